package com.galtaren.SEF.validation;

import com.galtaren.persistence.NamedEntity;

/**
 * Fail-fast validator that stops at the first missing item with an IllegalArgumentException, so
 * validate never returns false.
 */
public class ManualTradeContactValidator extends ContactValidatorBase {

    public ManualTradeContactValidator(NamedEntity entity, String entityTypeName) {
        super(entity, entityTypeName);
    }

    @Override
    protected void handleContactError() {
        throw new IllegalArgumentException("Contact details not defined for " + entity.getShortName());
    }

    @Override
    protected void handleFieldError(String fieldName) {
        throw new IllegalArgumentException(fieldName + " not defined for " + entityTypeName + " "
                + entity.getShortName());
    }
}
