package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Map;

/**
 * Session bean implementation. Most operations delegate to a lazily created CreditWorkflowManagerC
 * configured from the bean's context variables. Utilization queries and maintenance go to the
 * CreditUtilizationManagerC singleton instead.
 */
public class CreditLimitRuleServiceC extends IdcSessionC {

    /**
     * Context variable names read once in initCreditWorkflowManager. Later changes to these
     * variables do not reach an already built manager.
     */
    protected static final String CREDIT_UTILIZATION_UPDATE_JMS_DESTINATION_TOPIC_PARAM =
        "jmsDestinationCreditUtilizationUpdates";
    protected static final String ALLOW_EXCESS_CREDIT_UTILIZATION_PARAM = "allowExcessCreditUtilization";
    protected static final String SEND_CREDIT_ENTITY_UPDATES = "sendCreditEntityUpdates";
    /**
     * Despite the name, this is a prefix: the credit event name is appended to form the context
     * variable name, e.g. "SuppressCreditActionFailure_TakeReserve".
     */
    protected static final String SUPPRESS_CREDIT_ACTION_FAILURE_PARAM_SUFFIX = "SuppressCreditActionFailure_";

    protected static final String CREDIT_UTILIZATION_UPDATE_DEFAULT_JMS_DESTINATION_TOPIC = "TOPIC.CREDIT";

    public static final String CREDIT_RULE_TYPE_PROPERTY = "creditType";
    public static final String CREDIT_HOLDER_ORGANIZATION_PROPERTY = "creditHolderOrganization";
    public static final String CREDIT_HOLDER_LEGALENTITY_PROPERTY = "creditHolderLegalEntity";
    public static final String CREDIT_REQUESTER_TRADINGPARTY_PROPERRTY = "creditRequesterTradingParty";
    public static final String CREDIT_REQUESTER_ORGANIZATION_PROPERTY = "creditRequesterOrganization";
    public static final String CREDIT_LIMIT_AVAILABLE_AMOUNT_PROPERTY = "availableReserveAmount";
    public static final String CREDIT_LIMIT_CURRENCY_PROPERTY = "creditLimitCurrency";
    public static final String CREDIT_UTILIZATION_PROPERTY = "creditUtilization";
    public static final String CREDIT_UTILIZATION_DATE_PROPERTY = "creditUtilizationDate";

    public static final String GROSS_NOTIONAL_CREDIT_RULE_SHORT_NAME = "GrossNotional";
    public static final String DAILY_SETTLEMENT_CREDIT_RULE_SHORT_NAME = "DailySettlement";

    protected static final String CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME = "DirectFX_CreditLimitRuleSet";
    protected static final String TAKE_RESERVE_CREDIT_EVENT_NAME = "TakeReserve";

    public static final String CREDIT_LIMIT_MODIFIED_EVENT_NAME = "Modified";
    public static final String CREDIT_LIMIT_MODIFIED_TOPIC_NAME = "Credit";

    /**
     * Retry count passed to the single-date utilization lookup only. The date-range lookup does
     * not take it.
     */
    protected static final int MAXIMUM_RETRY = 3;

    /**
     * Built on first use by getCreditWorkflowManager and kept for the bean's lifetime.
     */
    private CreditWorkflowManagerC creditWorkflowManager;

    /**
     * Always returns null; callers must not rely on this bean for an organization.
     */
    public Organization getOrganization() {
        return null;
    }

    /**
     * Reserves credit for the given credit entity from the given trading party.
     *
     * @param creditEntity the credit requester entity.
     * @param le           the credit holder legal entity.
     * @param org          the credit holder org.
     * @param tradingParty the trading party of which credit is being reserved from.
     *
     * @return CreditWorkflowMessage with the result of the reservation.
     */
    public CreditWorkflowMessage reserveCredit(Entity creditEntity, LegalEntity le, Organization org,
        TradingParty tradingParty) {

        return getCreditWorkflowManager().reserveCredit(creditEntity, le, org, tradingParty);
    }

    /**
     * Undoes a credit reservation for the given credit entity.
     *
     * @param creditEntity the credit requester entity.
     * @param le           the credit holder legal entity.
     * @param org          the credit holder org.
     * @param tradingParty the trading party of which credit was reserved from.
     *
     * @return CreditWorkflowMessage with the result of the undo.
     */
    public CreditWorkflowMessage undoReserve(Entity creditEntity, LegalEntity le, Organization org,
        TradingParty tradingParty) {

        return getCreditWorkflowManager().undoReserve(creditEntity, le, org, tradingParty);
    }

    /**
     * Takes credit from the credit provider for the given trade.
     *
     * @param trade        the trade taking credit on another entiy.
     * @param le           the credit holder legal entity taking credit on another entiy.
     * @param org          the credit holder org taking credit on behalf of  others.
     * @param tradingParty the trading party of which credit is being taken from.
     *
     * @return CreditWorkflowMessage with the result of the take credit.
     */
    public CreditWorkflowMessage takeCredit(Trade trade, LegalEntity le, Organization org, TradingParty tradingParty) {
        return getCreditWorkflowManager().takeCredit(trade, le, org, tradingParty);
    }

    /**
     * Undoes credit previously taken for the given trade.
     *
     * @param trade        the trade repaying credit from another other entiy.
     * @param le           the credit requester legal entity repaying credit from another entiy.
     * @param org          the credit holder org repaying credit from another entiy.
     * @param tradingParty the trading party of which credit is being repaid from.
     *
     * @return CreditWorkflowMessage with the result of the undo credit.
     */
    public CreditWorkflowMessage undoCredit(Trade trade, LegalEntity le, Organization org, TradingParty tradingParty) {

        return getCreditWorkflowManager().undoCredit(trade, le, org, tradingParty);
    }

    /**
     * Processes the updating of an existing credit utilization according to the updated trade.
     *
     * @param trade          the updated client trade.
     * @param le             the credit holder legal entity taking credit on another entiy.
     * @param org            the credit holder org taking credit for others.
     * @param newTradingPRty the trading party of which credit is being taken from.
     *
     * @return CreditWorkflowMessage with the updated exposure.
     */
    public CreditWorkflowMessage updateCredit(Trade trade, LegalEntity le, Organization org, TradingParty newTradingPRty) {
        return getCreditWorkflowManager().updateCredit(trade, le, org, newTradingPRty);
    }

    /**
     * Add credit is not supported.
     *
     * @param trade the trade taking credit.
     * @param le    the credit holder legal entity taking credit.
     * @param org   the credit holder organization.
     * @param tp    the trading party of which credit is being taken from.
     *
     * @return never returns normally.
     * @throws IdcRuntimeException always.
     */
    public CreditWorkflowMessage addCredit(Trade trade, LegalEntity le, Organization org, TradingParty tp) {
        throw new IdcRuntimeException(new UnsupportedOperationException("Add credit is not supported"));
    }

    /**
     * Takes a credit reservation for the given credit entity and trade.
     *
     * @param creditEntity the credit requester entity.
     * @param trade        the trade taking credit from an external entity.
     * @param le           the credit request legal entity.
     * @param org          the credit request org.
     * @param tradingParty the trading party of which credit is being reserved from.
     *
     * @return CreditWorkflowMessage with the result of the take reserve.
     */
    public CreditWorkflowMessage takeReserve(
        Entity creditEntity, Trade trade, LegalEntity le, Organization org, TradingParty tradingParty) {
        return getCreditWorkflowManager().takeReserve(creditEntity, trade, le, org, tradingParty);
    }

    /**
     * Checks the current credit utilization state for the given credit entity.
     *
     * @param creditEntity the credit requester entity.
     * @param le           the credit request legal entity.
     * @param org          the credit request org.
     * @param tradingParty the trading party of which credit is being checked.
     *
     * @return CreditWorkflowMessage with the result of the credit check.
     */
    public CreditWorkflowMessage checkCredit(Entity creditEntity, LegalEntity le, Organization org,
        TradingParty tradingParty) {
        return getCreditWorkflowManager().checkCredit(creditEntity, le, org, tradingParty);
    }

    /**
     * Returns credit utilization data at the counterparty or organization levels.
     *
     * @param le             the credit holder legal entity whose utilizations are being retrieved.
     * @param org            the credit holder org whose utilizations are being retrieved.
     * @param tradingParty   the trading party of whose credit exposure is being fetched.
     * @param settlementDate the settlement date.
     *
     * @return the collection of credit utilizations.
     */
    public Collection<CreditUtilization> getCreditUtilizations(LegalEntity le, Organization org,
        TradingParty tradingParty, IdcDate settlementDate) {

        // Passes MAXIMUM_RETRY (3) so the manager may retry the lookup up to that many times.
        return CreditUtilizationManagerC.getInstance()
            .getCreditUtilizations(le, org, tradingParty, settlementDate, MAXIMUM_RETRY);
    }

    /**
     * Returns credit utilizations at the counterparty or organization levels for a date range.
     *
     * @param le           the credit holder legal entity whose utilizations are being retrieved.
     * @param org          the credit holder org whose utilizations are being retrieved.
     * @param tradingParty the trading party of whose credit exposure is being fetched.
     * @param startDate    the start date for the range of exposures.
     * @param endDate      the end date for the range of exposures.
     *
     * @return the collection of credit utilizations.
     */
    public Collection<CreditUtilization>
    getCreditUtilizations(LegalEntity le, Organization org, TradingParty tradingParty, IdcDate startDate, IdcDate endDate) {

        return CreditUtilizationManagerC.getInstance().getCreditUtilizations(le, org, tradingParty, startDate, endDate);
    }

    /**
     * Processes a credit workflow request.
     *
     * @param cwm CreditWorkflowMessage with a CreditMessageEvent set.
     */
    public void perform(CreditWorkflowMessage cwm) {
        getCreditWorkflowManager().perform(cwm);
    }

    public CreditWorkflowMessage resetCreditUtilizations(LegalEntity le, Organization org, TradingParty tradingParty) {
        return CreditUtilizationManagerC.getInstance().resetCreditUtilizations(le, org, tradingParty);
    }

    /**
     * Always returns null here, even though the remote interface declares this method.
     */
    public CreditLimitRuleSet getCreditLimitRuleSet() {
        return null;
    }

    public CreditWorkflowMessage createCreditUtilizations(LegalEntity le, Organization tpOrg,
        TradingParty tradingParty, IdcDate startSettlementDate, IdcDate endSettlementDate) {

        return CreditUtilizationManagerC.getInstance().createCreditUtilizations(
            le, tpOrg, tradingParty, startSettlementDate, endSettlementDate);
    }

    public CreditWorkflowMessage removeCreditUtilizations(LegalEntity le, Organization tpOrg,
        TradingParty tradingParty, IdcDate settlementDate) {

        return CreditUtilizationManagerC.getInstance()
            .removeCreditUtilizations(le, tpOrg, tradingParty, settlementDate);
    }

    public CreditWorkflowMessage removeCreditUtilizationEvents(
        LegalEntity le, Organization tpOrg, TradingParty tradingParty, IdcDate settlementDate) {

        return CreditUtilizationManagerC.getInstance()
            .removeCreditUtilizationEvents(le, tpOrg, tradingParty, settlementDate);
    }

    public CreditWorkflowMessage reevaluateCreditUtilizationEvents(LegalEntity le, Organization tpOrg,
        TradingParty tradingParty, IdcDate businessDate) {

        return CreditUtilizationManagerC.getInstance()
            .reevaluateCreditUtilizationEvents(le, tpOrg, tradingParty, businessDate);
    }

    /**
     * Sends a credit utilization update for the specified counterparty.
     *
     * @param creditCpty        the counterparty whose credit utilization is being updated.
     * @param creditProviderOrg the credit provider/holder organization.
     * @param creditCptyOrg     the credit requester/counterparty organization.
     * @param jmsProperties     JMS properties to include in the JMS message.
     *
     * @return CreditWorkflowMessage containing updated credit utilization.
     */
    public CreditWorkflowMessage sendCreditUtilizationUpdate(
        TradingParty creditCpty, Organization creditProviderOrg, Organization creditCptyOrg, Map jmsProperties) {

        // The trailing null is the fifth argument of the manager's overload. This entry point
        // never supplies a value for it.
        return getCreditWorkflowManager()
            .sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, creditCptyOrg, jmsProperties, null);
    }

    /**
     * Takes credit bilaterally between the two legal entities for the given trade.
     *
     * @param trade The trade taking credit on another entiy.
     * @param le1   Credit holder legal entity taking credit on another entiy.
     * @param le2   Credit counter party legal entity whose credit is being used.
     *
     * @return CreditWorkflowMessage with the result of the take credit.
     */
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        return getCreditWorkflowManager().takeBilateralCredit(le1, le2, trade);
    }

    /**
     * Takes credit bilaterally between the two legal entities for the given trade, checking the suspended status.
     *
     * @param trade                       The trade taking credit on another entiy.
     * @param le1                         Credit holder legal entity taking credit on another entiy.
     * @param le2                         Credit counter party legal entity whose credit is being used.
     * @param allowExcessCreditUtilization a flag to indicate whether excess credit utilization is allowed.
     *
     * @return CreditWorkflowMessage with the result of the take credit.
     */
    public CreditWorkflowMessage takeBilateralCredit(
        LegalEntity le1, LegalEntity le2, Trade trade, boolean allowExcessCreditUtilization) {
        // This overload always checks suspended status by passing true. Use the five-argument form
        // to skip that check.
        return getCreditWorkflowManager()
            .takeBilateralCredit(le1, le2, trade, allowExcessCreditUtilization, true);
    }

    /**
     * Takes credit bilaterally between the two legal entities for the given trade.
     *
     * @param trade                       The trade taking credit on another entiy.
     * @param le1                         Credit holder legal entity taking credit on another entiy.
     * @param le2                         Credit counter party legal entity whose credit is being used.
     * @param allowExcessCreditUtilization a flag to indicate whether excess credit utilization is allowed.
     * @param checkSuspendedStatus         whether to check if the counterparty is suspended.
     *
     * @return CreditWorkflowMessage with the result of the take credit.
     */
    public CreditWorkflowMessage takeBilateralCredit(
        LegalEntity le1, LegalEntity le2, Trade trade, boolean allowExcessCreditUtilization,
        boolean checkSuspendedStatus) {
        return getCreditWorkflowManager()
            .takeBilateralCredit(le1, le2, trade, allowExcessCreditUtilization, checkSuspendedStatus);
    }

    /**
     * Undoes bilateral credit previously taken for the given trade.
     *
     * @param trade The trade repaying credit from another other entiy.
     * @param le1   the credit requester legal entity repaying credit from another entiy.
     * @param le2   Credit counter party legal entity whose credit was being used.
     *
     * @return CreditWorkflowMessage with the result of the undo credit.
     */
    public CreditWorkflowMessage undoBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        return getCreditWorkflowManager().undoBilateralCredit(le1, le2, trade);
    }

    /**
     * Processes the updating of an existing bilateral credit according to the updated trade.
     *
     * @param trade The updated client trade.
     * @param le1   Credit holder legal entity taking credit on another entiy.
     * @param le2   Credit counter party legal entity whose credit is being used.
     *
     * @return CreditWorkflowMessage with the updated exposure.
     */
    public CreditWorkflowMessage updateBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        return getCreditWorkflowManager().updateBilateralCredit(le1, le2, trade);
    }

    /**
     * Updates the credit utilization amount for the given trade.
     *
     * @param trade the trade.
     * @param le    Legal Entity under which the trade is booked.
     * @param tp    Trading Party under which the trade is booked.
     *
     * @return CreditWorkflowMessage.
     */
    public CreditWorkflowMessage updateCreditUtilizationAmount(Trade trade, LegalEntity le, TradingParty tp) {
        return getCreditWorkflowManager().updateCreditUtilizationAmount(trade, le, tp);
    }

    /**
     * Updates the bilateral credit utilization amount for the given trade.
     *
     * @param le1   first legal entity.
     * @param le2   second legal entity.
     * @param trade the trade.
     *
     * @return CreditWorkflowMessage.
     */
    public CreditWorkflowMessage updateBilateralCreditUtilizationAmount(LegalEntity le1, LegalEntity le2, Trade trade) {
        return getCreditWorkflowManager().updateBilateralCreditUtilizationAmount(le1, le2, trade);
    }

    /**
     * Updates credit utilization for a Multi-Fill trade.
     *
     * @param originalTrade The original trade corresponding to the Multi-Fill trade object.
     * @param fillTradeColl List of fillTrade objects
     * @param le            Credit holder legal entity taking credit on another entiy.
     * @param tp            Credit counter party.
     *
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage updateMultiFillCredit(
        Trade originalTrade, Collection<Trade> fillTradeColl, LegalEntity le, TradingParty tp) {
        return getCreditWorkflowManager().updateMultiFillCredit(originalTrade, fillTradeColl, le, tp);
    }

    /**
     * Updates bilateral credit utilization for a Multi-Fill trade.
     *
     * @param originalTrade The original trade corresponding to the Multi-Fill trade object.
     * @param fillTradeColl List of fillTrades Objects
     * @param le1           Credit holder legal entity taking credit on another entiy.
     * @param le2           Credit counter part legal entity whose credit is being used.
     *
     * @return CreditWorkflowMessage with the updated exposure.
     */
    public CreditWorkflowMessage updateBilateralMultiFillCredit(
        LegalEntity le1, LegalEntity le2, Trade originalTrade, Collection<Trade> fillTradeColl) {
        return getCreditWorkflowManager().updateBilateralMultiFillCredit(le1, le2, originalTrade, fillTradeColl);
    }

    /**
     * Double-checked lazy init, so concurrent first calls share one manager. The field is not
     * volatile, so safe publication depends on the memory model guarantees of the runtime rather
     * than on this code.
     */
    private CreditWorkflowManagerC getCreditWorkflowManager() {

        if (creditWorkflowManager == null) {
            synchronized (this) {
                if (creditWorkflowManager == null) {
                    creditWorkflowManager = initCreditWorkflowManager();
                }
            }
        }
        return creditWorkflowManager;
    }

    private CreditWorkflowManagerC initCreditWorkflowManager() {

        final CreditWorkflowManagerC mgr = new CreditWorkflowManagerC();
        // Passed through even when null, so the manager receives null when the context variable is
        // absent.
        mgr.setJMSDestinationForCreditUtilizationUpdates(
            (String)getContextVariable(CREDIT_UTILIZATION_UPDATE_JMS_DESTINATION_TOPIC_PARAM));
        final Boolean allowExcessCreditUtilization = (Boolean)getContextVariable(ALLOW_EXCESS_CREDIT_UTILIZATION_PARAM);
        // Only overrides the manager's own default when the variable is present; an absent
        // variable leaves that default in place.
        if (allowExcessCreditUtilization != null) {
            mgr.setExcessCreditUtilizationAllowed(allowExcessCreditUtilization);
        }
        // Only the USE event and TakeReserve can be suppressed through context variables. Other
        // credit events keep the manager's default failure handling.
        final Boolean suppressTakeCreditFailure =
            (Boolean)getContextVariable(SUPPRESS_CREDIT_ACTION_FAILURE_PARAM_SUFFIX + CreditMessageEvent.USE.getName());
        if (suppressTakeCreditFailure != null) {
            mgr.setSuppressCreditActionFailure(CreditMessageEvent.USE.getName(), suppressTakeCreditFailure);
        }
        final Boolean suppressTakeReserveFailure =
            (Boolean)getContextVariable(SUPPRESS_CREDIT_ACTION_FAILURE_PARAM_SUFFIX + TAKE_RESERVE_CREDIT_EVENT_NAME);
        if (suppressTakeReserveFailure != null) {
            mgr.setSuppressCreditActionFailure(TAKE_RESERVE_CREDIT_EVENT_NAME, suppressTakeReserveFailure);
        }
        return mgr;
    }

}
