package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Implementation for a Custom field for a <code>UserGroup</code>
 */
public class UserGroupCustomFieldC extends CustomFieldC implements CustomField {

    /**
     * Default constructor for UserGroupCustomFieldC.
     */
    public UserGroupCustomFieldC() {

    }

    /** 
     * The Constructor for the UserGroupCustomFieldC.
     *
     * @param aKey The key of the custom field
     * @param aValue The value of the custom field
     */
    public UserGroupCustomFieldC(String aKey, Object aValue) {
        // Key and value storage is handled entirely by the parent class.
        super(aKey, aValue);
    }
}
