package com.galtaren.finance.settlement;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Custom field for settlements entities.
 */
public class SettlementsCustomFieldC extends CustomFieldC implements CustomField {
    /**
     * Constructor for SettlementsCustomFieldC
     */
    public SettlementsCustomFieldC() {
        // Needed for reflective construction; does nothing beyond the superclass.
        super();
    }

    /**
     * Usual constructor for SettlementsCustomFieldC
     * @param aKey Key for custom field
     * @param aValue Value for custom field
     */
    public SettlementsCustomFieldC(String aKey, Object aValue) {
        // Built by SettlementsFactory for all settlements entities.
        super(aKey, aValue);
    }
}
