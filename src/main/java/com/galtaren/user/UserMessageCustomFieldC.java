package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Entity for <code>UserMessageCustomField</code> type custom field
 */
public class UserMessageCustomFieldC extends CustomFieldC implements CustomField {

    /**
     * Constructor.
     */
	public UserMessageCustomFieldC() {
        // No-argument form, leaving key and value to the superclass defaults.
        super();
    }

    /**
     * Constructor.
     * @param aKey The key.
     * @param aValue The value associated with the key.
     */
	public UserMessageCustomFieldC(String aKey, Object aValue) {
        // Key and value are handed unchanged to the superclass.
        super(aKey, aValue);
    }
}
