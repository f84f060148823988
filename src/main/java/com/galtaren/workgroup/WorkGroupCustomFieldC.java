package com.galtaren.workgroup;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Custom field for work groups.
 */
public class WorkGroupCustomFieldC extends CustomFieldC
    implements CustomField {

    /**
     * Default constructor.
     */
    public WorkGroupCustomFieldC() {
    }

    /**
     * Constructs a custom field with the given key and value.
     *
     * @param aKey the key of the custom field, or null
     * @param aValue the value of the custom field, or null
     */
    public WorkGroupCustomFieldC(String aKey, Object aValue) {
        // Key and value are passed straight to the parent; either may be null.
        super(aKey, aValue);
    }

}
