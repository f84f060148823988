/*
 * Custom field with an accepted flag; ChangeSetC.applyChanges writes only accepted fields.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.CustomField;

public interface ChangeSetCustomField extends CustomField {
    public boolean isAccepted();
    public void setAccepted(boolean flag);
}
