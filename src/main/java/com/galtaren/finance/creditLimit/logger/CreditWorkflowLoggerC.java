package com.galtaren.finance.creditLimit.logger;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

/**
 * This class implements the CreditWorkflowLogger interface for the default implementation
 * It captures all of the basic logging needs of the credit workflow
 *
 */
public class CreditWorkflowLoggerC extends CreditLoggerC implements CreditWorkflowLogger {
    public static final String BEGIN_TAKE_CREDIT = "TakeCreditBegin ";
    public static final String END_TAKE_CREDIT = "TakeCredit ";
    public static final String BEGIN_UNDO_CREDIT = "UndoCreditBegin ";
    public static final String END_UNDO_CREDIT = "UndoCredit ";
    public static final String BEGIN_UPDATE_CREDIT = "UpdateCreditBegin ";
    public static final String BEGIN_UPDATE_AMOUNT_CREDIT = "UpdateAmountCreditBegin ";
    public static final String BEGIN_UPDATE_MULTI_FILL_CREDIT = "UpdateMultiFillCreditBegin ";
    public static final String END_UPDATE_CREDIT = "UpdateCredit ";
    public static final String END_UPDATE_AMOUNT_CREDIT = "UpdateCreditAmount ";
    public static final String END_UPDATE_MULTI_FILL_CREDIT = "UpdateMultiFillCredit ";
    public static final String BEGIN_RESERVE_CREDIT = "ReserveCreditBegin ";
    public static final String END_RESERVE_CREDIT = "ReserveCredit ";
    public static final String BEGIN_UNDO_RESERVE_CREDIT = "UndoReserveCreditBegin ";
    public static final String END_UNDO_RESERVE_CREDIT = "UndoReserveCredit ";


    /**
     * The log category is the runtime class, so subclasses log under their own class name rather
     * than this one.
     */
    public CreditWorkflowLoggerC() {
        super.setLog(this.getClass());
    }

    @Override
    public void logPreTakeCredit(CreditWorkflowMessage cwm) {
        // The level check comes first, so the message string is only built when it will be
        // written. Pre-step messages go out at debug level and post-step messages at info level.
        if (log.isDebugEnabled() && !isWarmUpEntity(cwm))
            log.debug(getPreCreditWorkflowLogMessage(cwm, BEGIN_TAKE_CREDIT));
    }

    @Override
    public void logPostTakeCredit(CreditWorkflowMessage cwm) {
        if (log.isInfoEnabled() && !isWarmUpEntity(cwm))
            log.info(getPostCreditWorkflowLogMessage(cwm, END_TAKE_CREDIT));
    }

    @Override
    public void logPreUndoCredit(CreditWorkflowMessage cwm) {
        if (log.isDebugEnabled() && !isWarmUpEntity(cwm))
            log.debug(getPreCreditWorkflowLogMessage(cwm, BEGIN_UNDO_CREDIT));
    }

    @Override
    public void logPostUndoCredit(CreditWorkflowMessage cwm) {
        if (log.isInfoEnabled() && !isWarmUpEntity(cwm))
            log.info(getPostCreditWorkflowLogMessage(cwm, END_UNDO_CREDIT));
    }

    @Override
    public void logPreUpdateCredit(CreditWorkflowMessage cwm) {
        if (log.isDebugEnabled() && !isWarmUpEntity(cwm))
            log.debug(getPreCreditWorkflowLogMessage(cwm, BEGIN_UPDATE_CREDIT));
    }

    @Override
    public void logPreUpdateAmountCredit(CreditWorkflowMessage cwm) {
        if (log.isDebugEnabled() && !isWarmUpEntity(cwm))
            log.debug(getPreCreditWorkflowLogMessage(cwm, BEGIN_UPDATE_AMOUNT_CREDIT));
    }

    @Override
    public void logPreUpdateMultiFillCredit(CreditWorkflowMessage cwm) {
        if (log.isDebugEnabled() && !isWarmUpEntity(cwm))
            log.debug(getPreCreditWorkflowLogMessage(cwm, BEGIN_UPDATE_MULTI_FILL_CREDIT));
    }

    @Override
    public void logPostUpdateCredit(CreditWorkflowMessage cwm) {
        if (log.isInfoEnabled() && !isWarmUpEntity(cwm))
            log.info(getPostCreditWorkflowLogMessage(cwm, END_UPDATE_CREDIT));
    }

    @Override
    public void logPostUpdateAmountCredit(CreditWorkflowMessage cwm) {
        if (log.isInfoEnabled() && !isWarmUpEntity(cwm))
            log.info(getPostCreditWorkflowLogMessage(cwm, END_UPDATE_AMOUNT_CREDIT));
    }

    @Override
    public void logPostUpdateMultiFillCredit(CreditWorkflowMessage cwm) {
        if (log.isInfoEnabled() && !isWarmUpEntity(cwm))
            log.info(getPostCreditWorkflowLogMessage(cwm, END_UPDATE_MULTI_FILL_CREDIT));
    }

    @Override
    public void logPreReserveCredit(CreditWorkflowMessage cwm) {
        if (log.isDebugEnabled() && !isWarmUpEntity(cwm))
            log.debug(getPreCreditWorkflowLogMessage(cwm, BEGIN_RESERVE_CREDIT));
    }

    @Override
    public void logPostReserveCredit(CreditWorkflowMessage cwm) {
        if (log.isInfoEnabled() && !isWarmUpEntity(cwm))
            log.info(getPostCreditWorkflowLogMessage(cwm, END_RESERVE_CREDIT));
    }

    @Override
    public void logPreUndoReserveCredit(CreditWorkflowMessage cwm) {
        if (log.isDebugEnabled() && !isWarmUpEntity(cwm))
            log.debug(getPreCreditWorkflowLogMessage(cwm, BEGIN_UNDO_RESERVE_CREDIT));
    }

    @Override
    public void logPostUndoReserveCredit(CreditWorkflowMessage cwm) {
        if (log.isInfoEnabled() && !isWarmUpEntity(cwm))
            log.info(getPostCreditWorkflowLogMessage(cwm, END_UNDO_RESERVE_CREDIT));
    }


    /*
    *
    * Generic utility methods.
    *
    */


    /**
     * Generic method to return External Request Id
     *
     * @return extReqId  The external request id for entity
     */
    protected String getExternalRequestId(Object creditEntity) {
        Request request = null;

        if (creditEntity instanceof Trade)
            request = ((Trade) creditEntity).getRequest();
        else if (creditEntity instanceof Request)
            request = (Request) creditEntity;
        else if (creditEntity instanceof Quote)
            request = ((Quote) creditEntity).getRequest();

        // Trade, Request and Quote are the only types that resolve a request. Any other object, or
        // a missing id, yields "NA".
        return (request != null && request.getExternalRequestId() != null) ? request.getExternalRequestId() : NA;
    }

    /**
     * Generic method to return transactionId
     *
     * @return transactionId Unique transaction Id corresponding to this entity
     */
    protected String getTransactionId(Object creditEntity) {
        // The entity is cast to Entity without a check, so a credit object that is not an Entity
        // throws ClassCastException here. The "NA" fallback covers only a null transaction id.
        String txId = CreditUtilC.getTransactionId((Entity) creditEntity);
        return (txId != null) ? txId : NA;
    }

    /**
     * Generic method to return the credit provider
     *
     * @param cwm The credit workflow manager message
     * @return creditProvider Credit Organization (Usually the credit provider)
     */
    protected String getCreditProvider(CreditWorkflowMessage cwm) {
        final Organization creditProviderOrg = cwm.getOrganization();
        return (creditProviderOrg != null) ? creditProviderOrg.getShortName() : NA;
    }

    /**
     * Generic method to return the credit counterparty
     *
     * @param cwm The credit workflow manager message
     * @return creditCounterparty The Trading Party on whom we want to take credit
     */
    protected String getCreditCounterparty(CreditWorkflowMessage cwm) {
        final TradingParty creditCpty = cwm.getTradingParty();
        return (creditCpty != null) ? creditCpty.getShortName() : NA;
    }

    /**
     * Generic method to return used / available Credit amounts
     *
     * @param cwm    The credit workflow manager message
     * @param isUsed flag to indicate whether used amounts or available margin reserve amounts are desired
     * @return creditAmts The creditAmounts desired
     */
    protected String getCreditAmounts(final CreditWorkflowMessage cwm, final boolean isUsed) {
        // The amounts are joined in event order with "/" and followed by a single currency code,
        // taken from the last event's utilization. For example, two events of 1000 and 250.5 in
        // USD give "1000/250.5 USD". If there are no events, the result is " null", because the
        // currency string is never set.
        final StringBuilder buf = new StringBuilder(50);
        String limitCcyStr = null;
        boolean isInitial = false;
        for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
            final CreditUtilization cu = cue.getCreditUtilization();
            limitCcyStr = cu.getCurrency().getShortName();
            // When isUsed is true, the amount is the event's used amount. Otherwise it is the
            // utilization's available margin reserve amount, so the two halves of a post message
            // can come from different objects.
            final double amt = (isUsed) ? cue.getUsedAmount() : cu.getAvailableMarginReserveAmount();
            // The flag becomes true after the first amount, so the delimiter goes only between
            // amounts, never before the first one.
            if (isInitial)
                buf.append(AMOUNT_DELIMITER);
            // Each amount is formatted with the currency's decimal format using "#.########". That
            // drops trailing zeros and rounds to at most eight decimal places, so 2.50000000
            // prints as "2.5".
            buf.append(cu.getCurrency().getDecimalFormat(AMOUNT_FORMAT).format(amt));
            isInitial = true;
        }
        buf.append(WHITE_SPACE).append(limitCcyStr);
        return buf.toString();
    }

    /**
     * Generic method to return the log message after a credit workflow step,
     * with used and available credit amounts and the status
     *
     * @param cwm         The credit workflow manager message
     * @param contextInfo The broader message settings
     * @return the log message
     */
    protected String getPostCreditWorkflowLogMessage(final CreditWorkflowMessage cwm, final String contextInfo) {
        // The field order is fixed: context tag, external request id, transaction id, provider,
        // counterparty, used amounts, available amounts, status. The tag constants carry their own
        // trailing space, so no separator follows them.
        return new StringBuilder(150)
                .append(contextInfo)
                .append(getExternalRequestId(cwm.getObject()))
                .append(WHITE_SPACE)
                .append(getTransactionId(cwm.getObject()))
                .append(WHITE_SPACE)
                .append(getCreditProvider(cwm))
                .append(WHITE_SPACE)
                .append(getCreditCounterparty(cwm))
                .append(WHITE_SPACE)
                .append(getCreditAmounts(cwm, true))
                .append(WHITE_SPACE)
                .append(getCreditAmounts(cwm, false))
                .append(WHITE_SPACE)
                .append(cwm.getStatus())
                .toString();
    }

    /**
     * Generic method to return the log message prior to a credit workflow step,
     * with available credit amounts
     *
     * @param cwm         The credit workflow manager message
     * @param contextInfo The broader message settings
     * @return the log message
     */
    protected String getPreCreditWorkflowLogMessage(final CreditWorkflowMessage cwm, final String contextInfo) {
        return new StringBuilder(150)
                .append(contextInfo)
                .append(getExternalRequestId(cwm.getObject()))
                .append(WHITE_SPACE)
                .append(getTransactionId(cwm.getObject()))
                .append(WHITE_SPACE)
                .append(getCreditProvider(cwm))
                .append(WHITE_SPACE)
                .append(getCreditCounterparty(cwm))
                .append(WHITE_SPACE)
                .append(getCreditAmounts(cwm, false))
                .toString();
    }

    private boolean isWarmUpEntity(CreditWorkflowMessage cwm) {
        // Warm-up objects are never logged by the workflow methods. A null message or null object
        // counts as not warm-up, so it still reaches the message builders.
        return (cwm != null && cwm.getObject() != null && IdcUtilC.isWarmUpObject(cwm.getObject()));
    }
}
