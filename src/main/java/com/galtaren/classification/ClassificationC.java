/*
 * Base Classification that keeps a sort order and a type string, and turns on custom fields whose
 * instances it gets from ClassificationFactory.
 */
package com.galtaren.classification;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;

public abstract class ClassificationC extends NamedEntityC
        implements Classification {

    private int sortOrder;
    private String type;

    public ClassificationC() {
        super();
        // This call is bound at compile time to ClassificationC's static getClassificationType, so
        // type starts as "Classification" even in subclasses that declare their own static
        // version.
        type = getClassificationType();
    }

    public static String getClassificationType() {
        return "Classification";
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int anIndex) {
        sortOrder = anIndex;
    }

    public String getType() {
        return type;
    }

    public void setType(String name) {
        type = name;
    }

    protected boolean supportsCustomFieldFeature() {
        return true;
    }

    public CustomField newCustomField(String aKey, Object aValue) {
        return ClassificationFactory.newClassificationCustomField(aKey, aValue);
    }

}
