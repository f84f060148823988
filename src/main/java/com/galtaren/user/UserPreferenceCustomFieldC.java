package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Entity for <code>UserPreferenceCustomField</code> type custom field
 */
public class UserPreferenceCustomFieldC extends CustomFieldC implements CustomField {

    /**
     * Constructor.
     */
	public UserPreferenceCustomFieldC() {
        // No-argument form, leaving key and value to the superclass defaults.
        super();
    }

    /**
     * Constructor.
     * @param aKey The key.
     * @param aValue The value associated with the key.
     */
	public UserPreferenceCustomFieldC(String aKey, Object aValue) {
        // Key and value are handed unchanged to the superclass.
        super(aKey, aValue);
    }
}
