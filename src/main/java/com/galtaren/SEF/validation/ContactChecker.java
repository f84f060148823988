package com.galtaren.SEF.validation;

import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.persistence.NamedEntity;

/**
 * Contact validator that only logs warnings keyed by transaction id, with no reply message or
 * error codes.
 */
public class ContactChecker extends ContactValidator {

    private Trade trade;

    public ContactChecker(Trade trade, NamedEntity entity, String entityTypeName, Log log) {
        // Error codes, request and reply are null, so the parent's handlers must stay overridden
        // here or they would dereference null.
        super(entity, entityTypeName, null, null, log, null, null);
        this.trade = trade;
    }

    /**
     * Logs instead of failing, so a missing contact never stops the trade.
     */
    @Override
    protected void handleContactError() {
        StringBuilder message = new StringBuilder(500);
        message.append("CC.validate : ").append(entityTypeName).append(" contact details not defined for ")
                .append(entity.getShortName()).append(" . transactionId -> ").append(trade.getTransactionID());
        log.warn(message.toString());
    }

    @Override
    protected void handleFieldError(String fieldName) {
        StringBuilder message = new StringBuilder(500);
        message.append("CC.validate : ").append(fieldName).append(" not defined for ").append(entityTypeName)
                .append(" ").append(entity.getShortName()).append(" . transactionId -> ")
                .append(trade.getTransactionID());
        log.warn(message.toString());
    }
}
