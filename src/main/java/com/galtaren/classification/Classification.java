/*
 * Named entity contract adding an integer sort order and a free-form type string.
 */
package com.galtaren.classification;

import com.galtaren.persistence.NamedEntity;

public interface Classification extends NamedEntity {
    public int getSortOrder();
    public void setSortOrder(int anIndex);
    public String getType();
    public void setType(String name);
}
