package com.galtaren.finance.settlement;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;

/**
 * Root class for a hierarchy of named settlements domain objects.
 * 
 * @see NamedSettlementsEntity
 */
public abstract class NamedSettlementsEntityC extends NamedEntityC implements NamedSettlementsEntity {
    /**
     * Build specific CustomField.
     * 
     * @param aKey Key for custom field
     * @param aValue Value for custom field
     * 
     * @return specific CustomField for this package
     */
    public CustomField newCustomField(String aKey, Object aValue) {
        // Named settlement entities build this subclass of custom field, not the one from
        // SettlementsFactory.
        return new NamedSettlementsCustomFieldC(aKey, aValue);
    }

    /**
     * Enables custom fields for every named settlements entity.
     */
    protected boolean supportsCustomFieldFeature() {
        return true;
    }
}
