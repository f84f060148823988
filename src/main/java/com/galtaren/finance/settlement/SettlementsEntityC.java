package com.galtaren.finance.settlement;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.ExternalSystemId;

/**
 * Root class for a hierarchy of settlements domain objects.
 * 
 * @see SettlementsEntity
 */
public abstract class SettlementsEntityC extends EntityC implements SettlementsEntity {
    /**
     * Build specific external system id.
     * 
     * @return specific ExternalSystemId for this package
     */
    public ExternalSystemId newExternalSystemId() {
        // Creation goes through the factory's current instance, so it can be replaced with a
        // subclass.
        return SettlementsFactory.newExternalSystemId();
    }

    /**
     * Build specific CustomField.
     * 
     * @param aKey Key for custom field
     * @param aValue Value for custom field
     * 
     * @return specific CustomField for this package
     */
    public CustomField newCustomField(String aKey, Object aValue) {
        // Goes through the factory, as newExternalSystemId does.
        return SettlementsFactory.newCustomField(aKey, aValue);
    }

    /**
     * Enables custom fields for every settlements entity.
     */
    protected boolean supportsCustomFieldFeature() {
        return true;
    }
}
