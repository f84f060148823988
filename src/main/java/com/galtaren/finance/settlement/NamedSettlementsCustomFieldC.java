package com.galtaren.finance.settlement;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Custom field for named settlements entities.
 */
public class NamedSettlementsCustomFieldC extends CustomFieldC implements CustomField {
    /**
     * Constructor for NamedSettlementsCustomFieldC
     */
    public NamedSettlementsCustomFieldC() {
        // Adds nothing to the superclass constructor; a no-argument form is kept for frameworks
        // that build instances reflectively.
        super();
    }

    /**
     * Usual constructor for NamedSettlementsCustomFieldC
     * @param aKey Key for custom field
     * @param aValue Value for custom field
     */
    public NamedSettlementsCustomFieldC(String aKey, Object aValue) {
        // Key and value are handed to CustomFieldC unchanged.
        super(aKey, aValue);
    }
}
