package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEventC;
import com.galtaren.finance.businessCenter.EndOfDayService;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationMBean;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheSynchronizeNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationNotificationCommitHandlerC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.finance.creditLimit.logger.CreditLoggerManagerC;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.finance.dealing.fx.creditLimit.FXDealingPriceNotionalCreditUtilizationEventBuilderC;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.fx.FXPaymentParametersC;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.fx.creditLimit.FXLegNotionalCreditUtilizationEventBuilderC;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleSetC;
import com.galtaren.rule.RuleSetIndexC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;
import com.galtaren.util.IdcUtilC;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowErrors;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.xml.binding.JavaXMLBinderFactory;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The <code>CreditWorkflowManagerC</code> is used to manage the credit functionality.
 * This provides the methods to perform all the credit operations on
 * credit utilizations
 *
 */
public class CreditWorkflowManagerC {
    /**
     * Returned by getJMSDestinationForCreditUtilizationUpdates whenever no destination has been
     * set, and also stored by the setter when it is given null.
     */
    private static final String CREDIT_UTILIZATION_UPDATE_DEFAULT_JMS_DESTINATION_TOPIC = "TOPIC.CREDIT";
    /**
     * Short property keys shared with other code; within this class only CREDIT_EVENT_PROPERTY is
     * used, as a key in the remote functor properties, and MODIFIED_EVENT serves as the default
     * JMS "event" value.
     */
    public static final String CREDIT_RULE_TYPE_PROPERTY = "creditType";
    public static final String CREDIT_HOLDER_ORGANIZATION_PROPERTY = "cpo";
    public static final String CREDIT_HOLDER_LEGALENTITY_PROPERTY = "cpl";
    public static final String CREDIT_REQUESTER_TRADINGPARTY_PROPERRTY = "cc";
    public static final String CREDIT_REQUESTER_ORGANIZATION_PROPERTY = "cco";
    public static final String CREDIT_LIMIT_AVAILABLE_AMOUNT_PROPERTY = "avlAmt";
    public static final String CREDIT_LIMIT_CURRENCY_PROPERTY = "clc";
    public static final String CREDIT_UTILIZATION_DATE_PROPERTY = "cuDate";
    public static final String CREDIT_ENTITY_TRANSACTIONID_PROPERTY = "tid";
    public static final String CREDIT_EVENT_PROPERTY = "event";
    public static final String CREDIT_UTIL_EVENT_SNAPSHOT_PROPERTY = "es";
    public static final String TRADE_DATE_PROPERTY = "td";
    public static final String MODIFIED_EVENT = "Modified";
    public static final String VIRTUAL_SERVER_PROPERTY = "vs";
    //-------------------------------------------------------------------------
    // Member variables
    //-------------------------------------------------------------------------

    private boolean excessCreditUtilizationAllowed = false;
    /**
     * Keyed by credit event name; a true entry makes updateCredit or takeReserve keep their own
     * message status instead of folding in the errors and status of the inner undo and take calls.
     * Names with no entry count as not suppressed.
     */
    private Map<String, Boolean> suppressCreditActionFailureEventMap = new HashMap<String, Boolean>(6);
    /**
     * Checked by both sendCreditUtilizationUpdate and sendCreditUtilizationUpdates; when false,
     * neither sends anything.
     */
    private boolean sendCreditUtilizationUpdates = true;
    /**
     * Left null until the setter is called, so the getter falls back to the default topic.
     */
    private String jmsDestinationForCreditUtilizationUpdates;

    /**
     * Amount types stamped on the message and passed through cwm.getAmountType() to the event
     * builders: reserve and check use the first, takeCredit the second.
     */
    private static Character reserveAmountType = 'R';
    private static Character useAmountType = 'U';
    /**
     * Filled once by the static block below. Only the inner-transaction list is passed to
     * startTransaction; the initial capacities are hints, as Vector grows past them, ending at 20,
     * 14 and 24 entries.
     */
    private static Vector<Class> readOnlyClassesWithInnerTransaction = new Vector<Class>(16);
    private static Vector<Class> readOnlyClassesWithoutInnerTransaction = new Vector<Class>(18);
    private static Vector<Class> creditUtilTransactionReadOnlyClasses = new Vector<Class>(25);

    /**
     * Stateless-looking builders shared by every instance: the first turns request or quote
     * dealing prices into events, the second turns trade legs into events.
     */
    private static CreditUtilizationEventBuilder dealingPriceCreditUtilEventBldr = new FXDealingPriceNotionalCreditUtilizationEventBuilderC();
    private static CreditUtilizationEventBuilder tradeLegCreditUtilEventBldr = new FXLegNotionalCreditUtilizationEventBuilderC();
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Process-wide collaborators taken once at class load and shared by all instances; cuCache is
     * taken from cuManager, so both refer to the same cache.
     */
    protected static BilateralCreditWorkflowManagerC bilateralCreditWorkflowMgr = new BilateralCreditWorkflowManagerC();
    protected static CreditUtilizationManagerC cuManager = CreditUtilizationManagerC.getInstance();
    protected static CreditUtilizationCache cuCache = cuManager.getCreditUtilizationCache();
    protected static CreditNotificationManagerC notificationManager = CreditNotificationManagerC.getInstance();
    protected static CreditLoggerManagerC loggerManager = CreditLoggerManagerC.getInstance();
    protected static CreditConfigurationMBean configMBean = CreditConfigurationFactory.getCreditConfigurationMBean();
    protected static EndOfDayService eodSvc = EndOfDayServiceFactory.getEndOfDayService();
    protected static ServerRuntimeMBean serverMbean = RuntimeFactory.getServerRuntimeMBean();
    protected static CreditLimitWorkflowStateUtilC utils = new CreditLimitWorkflowStateUtilC();

    // initialize read-only classes lists
    static {
        // The other two lists copy readOnlyClassesWithoutInnerTransaction, so it is filled first.
        setReadOnlyClassesWithoutInnerTransaction();
        setReadOnlyClassesWithInnerTransaction();
        setCreditUtilizationTransactionReadOnlyClasses();
    }
    /**
     * Apply the reserved amount for reserving the credit
     * against the counterparty
     *
     * @param creditEntity Credit entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @return Credit workflow message
     */
    public CreditWorkflowMessage reserveCredit(Entity creditEntity, LegalEntity creditProviderLe,
                      Organization creditCptyOrg, TradingParty creditCpty) {
        // Convenience form that always sends utilization updates and writes to the credit workflow
        // logger.
        return reserveCredit(creditEntity, creditProviderLe, creditCptyOrg, creditCpty, true, true);
    }

    /**
     * Apply the reserved amount for reserving the credit
     * against the counterparty
     *
     * @param creditEntity Credit entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @return Credit workflow message
     */
    public CreditWorkflowMessage reserveCredit(Entity creditEntity, LegalEntity creditProviderLe,
                      Organization creditCptyOrg, TradingParty creditCpty, boolean sendUtilizationUpdate,
                      boolean loggerEnabled) {
        // Flow: validate, configure, build events, apply them inside a transaction, then record
        // the result on the entity's workflow state. Each early return leaves the message as
        // validation or configuration set it.
        IdcTransaction tx = null;
        CreditWorkflowMessage cwm = null;
        try {
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.reserveCredit : Begin.", creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            Organization creditProviderOrg = (creditProviderLe != null) ? creditProviderLe.getOrganization() : null;
            // Unlike takeCredit, a missing provider organization or counterparty yields a null
            // trading party here, which validateCreditRequest rejects with INSUFFICIENT_DATA.
            TradingParty creditTp = (creditProviderOrg != null && creditCpty != null) ?
                    CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg) : null;
            // The resolved trading party is passed both as the counterparty and as creditTp, so
            // validation and the initialised message use the provider-side trading party.
            cwm = validateCreditReserveRequest(creditEntity, creditProviderLe, creditTp, creditCptyOrg, creditTp);
            cwm.setEvent(CreditMessageEvent.RESERVE);
            cwm.setTopic("CREDIT");
            cwm.setObject(creditEntity);
            cwm.setTransactionId(CreditUtilC.getTransactionId(creditEntity));
            cwm.setTradeDate(CreditUtilC.getTradeDate(creditEntity));
            // The 'R' amount type tells the dealing-price and trade-leg builders that these events
            // carry reserved amounts.
            cwm.setAmountType(reserveAmountType);
            // check for credit alteady reserved
            if (!isSuccess(cwm))
                return cwm;

            Map<String, CreditUtilization> creditUtilMap = new HashMap<String, CreditUtilization>(4);
            // check for credit enabled
            if (!validateCreditConfiguration(cwm, creditProviderLe, creditCptyOrg, creditTp, creditEntity, creditUtilMap, !isExcessCreditUtilizationAllowed())) {
                // A false result without a failure status means credit is off for this pair, or
                // the warm-up skip applies, so the message returns as a success and no reject
                // email is sent.
                if (!isSuccess(cwm))
                    notificationManager.sendCreditRejectEmail(cwm);
                return cwm;
            }

            // Set by validateCreditConfiguration when a cache entry exempts the currency pair; no
            // events are built and no transaction is opened.
            if (cwm.isCreditExempt()) // Credit Exempted
                return cwm;
            // Now, persist the credit reserve event
            tx = CreditUtilC.startTransaction(getReadOnlyClasses());
            IdcTransaction currentTx = CreditUtilC.getTransaction();
            // Works on the object returned by getRegisteredObject after the transaction starts,
            // and puts that instance back on the message so later steps and handlers see it.
            creditEntity = creditEntity.getRegisteredObject();
            cwm.setObject(creditEntity);

            // Events are added to the message itself; validation then rejects any event that
            // carries an error code, or a count that does not match the number of utilizations
            // found in the cache.
            Collection<CreditUtilizationEvent> utilEvents = buildCreditUtilizationEvents(cwm, creditEntity, creditUtilMap, true);
            if (!isSuccess(validateNewCreditUtilizationEvents(cwm, utilEvents, creditUtilMap))) {
                CreditUtilC.releaseTransaction(tx);
                log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.reserveCredit : reserveCredit failed. ErrorCode=" + CreditUtilC.getErrorCode(cwm),
                        creditEntity, creditProviderLe, creditTp, creditCptyOrg));
                notificationManager.sendCreditRejectEmail(cwm);
                return cwm;
            }
            if(loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPreReserveCredit(cwm);
            MarketDataSet mds = CreditUtilC.getMarketDataSet(cwm.getOrganization());
            // Reserve always passes allowExcess false and isCreditProviderMaker true, recalculates
            // dealing limits, and takes market data from the message's organization.
            performCreditUtilizationTransaction (false, cwm, true, 0, false,
                sendUtilizationUpdate, true, mds, currentTx);
            //Get status and update workflow state
            CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                    creditProviderLe, creditEntity, creditTp, true, currentTx);
            setCreditWorkflowStateParameters(cwm, clws);


            if (isSuccess(cwm))
                CreditLimitWorkflowStateUtilC.setCreditReserved(clws);
            else {
                // Credit reserve failed
                if (log.isDebugEnabled())
                    log.debug ("CWM.reserveCredit : Credit reserved failed. Setting the failed state on credit entity.");
                CreditLimitWorkflowStateUtilC.setCreditCheckFailed(clws);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
                log.info(CreditUtilC.getCreditWorkflowLogMessage("CWM.reserveCredit : reserveCredit failed. ErrorCode=" + CreditUtilC.getErrorCode(cwm),
                            creditEntity, creditProviderLe, creditTp, creditCptyOrg));
                notificationManager.sendCreditRejectEmail(cwm);
            }
            // Warm-up objects take the release path used for failures instead of endTransaction,
            // even after a successful reserve.
            if(!IdcUtilC.isWarmUpObject(cwm.getObject()))
                CreditUtilC.endTransaction(tx);
            else
                CreditUtilC.releaseTransaction(tx);
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.reserveCredit : Credit reserved for ", creditEntity, creditProviderLe, creditTp, creditCptyOrg));
            if(loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPostReserveCredit(cwm);

        } catch (Exception e) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.reserveCredit", creditEntity, creditProviderLe, creditCpty, creditCptyOrg), e);
            CreditUtilC.releaseTransaction(tx);
            // When validation itself threw, there is no message yet, so a new error message is
            // built from the exception text; otherwise the exception is added and the status
            // forced to failure.
            if (cwm == null)
                cwm = CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
            else {
                cwm.addError(e);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            }
            notificationManager.sendCreditRejectEmail(cwm);
        }
        return cwm;
        }

    /**
     * Undo the reserve operation on the credit limit of a counterparty
     *
     * @param creditEntity Credit entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @return Credit workflow message
     */
    public CreditWorkflowMessage undoReserve(
         Entity creditEntity,LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty) {

        return performUndoReserve(creditEntity, creditProviderLe, creditCpty, creditCptyOrg, true, true, true, true);
    }

    /**
     * Apply the used amount on the credit limit of a counterparty
     *
     * @param trade Trade entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @return Credit workflow message
     */
    public CreditWorkflowMessage takeCredit(Trade trade, LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty) {
        // Defaults: updates sent, logging on, no preset dealing limits, and the maker flag worked
        // out from the trade and the provider legal entity.
        return takeCredit(trade, creditProviderLe, creditCptyOrg, creditCpty, true, true, null, CreditUtilC.isCreditProviderLeMaker(trade, creditProviderLe));
    }

    /**
     * Apply the used amount on the credit limit of a counterparty
     *
     * @param trade Trade entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @param sendUtilizationUpdate Send the credit utilization update.
     * @param loggerEnabled Write log to logger
     * @return Credit workflow message
     */
    public CreditWorkflowMessage takeCredit(Trade trade, LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty,
            boolean sendUtilizationUpdate, boolean loggerEnabled, Map <IdcDate, DealingLimitCollection> dealingLimits, boolean isCreditProviderMaker) {

        // Takes the instance-wide excess flag and always checks the suspended status.
        return takeCredit(trade, creditProviderLe, creditCptyOrg, creditCpty, isExcessCreditUtilizationAllowed(),
                sendUtilizationUpdate, loggerEnabled, dealingLimits, isCreditProviderMaker, true);
    }

    /**
     * Apply the used amount on the credit limit of a counterparty
     *
     * @param trade Trade entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @param isExcessCreditUtilizationAllowed whether excess credit utilization is still allowed
     * @param sendUtilizationUpdate Send the credit utilization update.
     * @param loggerEnabled Write log to logger
     * @return Credit workflow message
     */
    public CreditWorkflowMessage takeCredit(Trade trade, LegalEntity creditProviderLe, Organization creditCptyOrg,
            TradingParty creditCpty, boolean isExcessCreditUtilizationAllowed, boolean sendUtilizationUpdate,
            boolean loggerEnabled, Map <IdcDate, DealingLimitCollection> dealingLimits, boolean isCreditProviderMaker,
            boolean checkSuspendedStatus)
    {

        IdcTransaction tx = null;
        CreditWorkflowMessage cwm = null;
        try {
            // Nanosecond stamps fill event-time slots 0 to 6: 0 at entry, 1 after validation, 2
            // after the transaction starts, 3 to 5 inside performCreditUtilizationTransaction, and
            // 6 at the end; getEventsLog prints the gaps between them.
            long beginTakeCredit = System.nanoTime();
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.takeCredit : Begin.", trade, creditProviderLe, creditCpty, creditCptyOrg));

            Organization creditProviderOrg = (creditProviderLe != null) ? creditProviderLe.getOrganization() : null;
            // Here, unlike reserveCredit, the caller's counterparty is used as is when the
            // provider organization or counterparty is missing.
            TradingParty creditTp = (creditCpty != null && creditProviderOrg != null) ?
                    CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg) : creditCpty;
            // Validate if credit already taken
            cwm = validateCreditTakeRequest(trade, creditProviderLe, creditTp, creditCptyOrg, creditTp);
            long retrievedUtils = System.nanoTime();
            // check for credit already used
            if (!isSuccess(cwm))
                return cwm;

            Map<String, CreditUtilization> creditUtilMap = new HashMap<String, CreditUtilization>(4);
            // check for credit enabled
            if (!validateCreditConfiguration(cwm, creditProviderLe, creditCptyOrg, creditTp, trade, creditUtilMap, checkSuspendedStatus)) {
                // The entity fields are filled before returning so that a reject email built from
                // this message names the trade.
                cwm.setObject(trade);
                cwm.setTransactionId(trade.getTransactionID());
                cwm.setTradeDate(trade.getTradeDate());
                if (!isSuccess(cwm))
                    notificationManager.sendCreditRejectEmail(cwm);
                return cwm;
            }

            if (cwm.isCreditExempt()) // Credit Exempted
                return cwm;
            cwm.setEventTime(0, beginTakeCredit);
            cwm.setEventTime(1, retrievedUtils);
            // Now, persist the credit use event
            tx = CreditUtilC.startTransaction(getReadOnlyClasses());
            IdcTransaction currentTx = CreditUtilC.getTransaction();
            trade = (Trade)trade.getRegisteredObject();
            cwm.setObject (trade);
            cwm.setTransactionId(trade.getTransactionID());
            cwm.setTradeDate(trade.getTradeDate());
            cwm.setAmountType(useAmountType);
            cwm.setEvent(CreditMessageEvent.USE);
            cwm.setEventTime(2, System.nanoTime());

            Collection<CreditUtilizationEvent> utilEvents = buildCreditUtilizationEvents(cwm, trade, creditUtilMap, isCreditProviderMaker);
            // Every built event is stamped with the provider legal entity and the caller's
            // original counterparty, not the resolved trading party.
            if (utilEvents != null && !utilEvents.isEmpty()) {
                for (CreditUtilizationEvent cue : utilEvents) {
                    cue.setLegalEntity(creditProviderLe);
                    cue.setTradingParty(creditCpty);
                }
            }
            if (!isSuccess(validateNewCreditUtilizationEvents(cwm, utilEvents, creditUtilMap))) {
                CreditUtilC.releaseTransaction(tx);
                log.info(CreditUtilC.getCreditWorkflowLogMessage("CWM.takeCredit : takeCredit failed. ErrorCode=" + CreditUtilC.getErrorCode(cwm),
                            trade, creditProviderLe, creditTp, creditCptyOrg));
                notificationManager.sendCreditRejectEmail (cwm);
                return cwm;
            }
            if (loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPreTakeCredit(cwm);
            // Notification events are captured before the calculation, so they include events that
            // a later revert deactivates.
            cwm.getCreditUtilizationEventsForNotification().addAll(cwm.getCreditUtilizationEvents());

            // Per-settlement-date dealing limits from the caller; a null map makes perform fetch
            // subscriptions from the cache for each date.
            cwm.setCreditLimitCollectionMap(dealingLimits);
            performCreditUtilizationTransaction(false, cwm, true, 0, isExcessCreditUtilizationAllowed,
                sendUtilizationUpdate, isCreditProviderMaker, CreditUtilC.getMarketDataSet(creditProviderOrg), currentTx);

            //Get status and update workflow state
            CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                    creditProviderLe, trade, creditTp, true, currentTx);
            setCreditWorkflowStateParameters(cwm, clws);

            // The condition reduces to failure with excess not allowed. With excess allowed, a
            // failed message still marks the state as credit used and sends no reject email.
            if (!isSuccess(cwm) && (isSuccess(cwm) || !isExcessCreditUtilizationAllowed)) {
                CreditLimitWorkflowStateUtilC.setCreditCheckFailed(clws);
                if (log.isDebugEnabled())
                    log.debug(CreditUtilC.getCreditWorkflowLogMessage("CWM.takeCredit : takeCredit failed. ErrorCode=" + CreditUtilC.getErrorCode(cwm),
                            trade, creditProviderLe, creditTp, creditCptyOrg));
                notificationManager.sendCreditRejectEmail (cwm);
            }
            else
                CreditLimitWorkflowStateUtilC.setCreditUsed(clws);
            // As in reserveCredit, warm-up objects are released instead of ended.
            if(!IdcUtilC.isWarmUpObject(cwm.getObject()))
                CreditUtilC.endTransaction(tx);
            else
                CreditUtilC.releaseTransaction(tx);
            if (CreditLimit.creditCalcLog.isDebugEnabled()) {
                CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.takeCredit : Credit taken for ", trade, creditProviderLe, creditTp, creditCptyOrg));
            }
            if(loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPostTakeCredit(cwm);
            // Slot 6 closes the timing; the info line is written for every take that reaches here,
            // not only under debug.
            cwm.setEventTime(6, System.nanoTime());
            log.info(getEventsLog(cwm));
        } catch (Exception e) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.takeCredit", trade, creditProviderLe, creditCpty, creditCptyOrg), e);
            CreditUtilC.releaseTransaction(tx);
            if (cwm == null)
                cwm = CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
            else {
                cwm.addError(e);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            }
            notificationManager.sendCreditRejectEmail (cwm);
        } finally {
            // isSuccess treats a null message as success, so this line is skipped when no message
            // exists; it logs every failed take, including validation rejects returned early.
            if (!isSuccess(cwm)) {
                String tid = trade != null ? trade.getTransactionID(): null;
                String failureReason = cwm != null ? cwm.getErrorDescription() : null;
                log.info(new StringBuilder(200).append("CWM.takeCredit : credit check failure for txId=").append(tid)
                    .append(",reason=").append(failureReason).toString());
            }
        }
                return cwm;
            }

    /**
     * Undo the used amount on the credit limit of a counterparty.
     *
     * @param trade Trade entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @return Credit workflow message
     *
     */
    public CreditWorkflowMessage undoCredit(Trade trade, LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty) {
        // Convenience form: sends updates, logs, recalculates dealing limits, and works out the
        // maker flag from the trade.
        return undoCredit(trade, creditProviderLe, creditCptyOrg, creditCpty, true, true, null, CreditUtilC.isCreditProviderLeMaker(trade, creditProviderLe), true);
            }

    protected CreditWorkflowMessage undoCredit(Trade trade, LegalEntity creditProviderLe, Organization creditCptyOrg,
            TradingParty creditCpty, boolean sendUtilizationUpdate, boolean loggerEnabled, Map <IdcDate, DealingLimitCollection> dealingLimits,
            boolean isCreditProviderMaker, boolean calcDealingLimits) {
        // The undo events are the active events recorded on the workflow state by the earlier
        // take, not rebuilt ones, so the amounts removed match the amounts applied.
        IdcTransaction tx = null;
        CreditWorkflowMessage cwm = null;
        try {
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.undoCredit : Begin.", trade, creditProviderLe, creditCpty, creditCptyOrg));

            Organization creditProviderOrg = (creditProviderLe != null) ? creditProviderLe.getOrganization() : null;
            TradingParty creditTp = (creditProviderOrg != null && creditCpty != null) ?
                    CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg) : creditCpty;

            // Validate if credit already removed
            cwm = validateCreditUndoRequest(trade, creditProviderLe, creditTp, creditCptyOrg, creditTp);
            if (!isSuccess(cwm))
                return cwm;

            // Now, process the credit undo event
            tx = CreditUtilC.startTransaction(getReadOnlyClasses());
            IdcTransaction currentTx = CreditUtilC.getTransaction();
            trade = (Trade)trade.getRegisteredObject();
            // Initialise CreditWorkflowMessage
            cwm = CreditUtilC.initialiseCreditWorkflowMessage(creditTp, creditCptyOrg, creditProviderLe);
            cwm.setObject (trade);
            cwm.setTransactionId(trade.getTransactionID());
            cwm.setTradeDate(trade.getTradeDate());
            cwm.setEvent(CreditMessageEvent.REMOVE);
            CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                    creditProviderLe, trade, creditTp, false, currentTx);
            // With no state there is nothing to undo: this is an error only when credit is enabled
            // for the pair; otherwise the plain message returns as a success.
            if (clws == null) {
                log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.undoCredit : Credit limit workflow state not found.",
                            trade, creditProviderLe, creditTp, creditCptyOrg));
                CreditUtilC.releaseTransaction(tx);
                if (cuCache.isCreditEnabled(creditProviderOrg, creditTp))
                {
                    return CreditUtilC.getCreditWorkflowMessageWithError(cwm, "CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE");
                }
                else {
                    return cwm;
                }
            }

            cuManager.getCreditUtilizationCacheEntries(creditProviderLe, creditCptyOrg, creditTp, trade);
            if (loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPreUndoCredit(cwm);

            // Build credit events from the existing credit workflow state
            Collection<CreditUtilizationEvent> creditUtilEventsList = clws.getCreditUtilizationEvents();
            // Only active events are undone; events deactivated by an earlier revert or reset are
            // skipped.
            for (CreditUtilizationEvent cue : creditUtilEventsList) {
                if (cue.isActive())
                    cwm.getCreditUtilizationEvents().add(cue);
            }
            cwm.getCreditUtilizationEventsForNotification().addAll(cwm.getCreditUtilizationEvents());
            cwm.setCreditLimitCollectionMap(dealingLimits);
            // Undo always allows excess, so removing credit is not refused on limit grounds.
            performCreditUtilizationTransaction(false, cwm, calcDealingLimits, 0, true,
                sendUtilizationUpdate, isCreditProviderMaker, CreditUtilC.getMarketDataSet(creditProviderOrg), currentTx);
            // The state's events get status 'P' whether or not the undo succeeded; the state is
            // marked undone only on success.
            discardCreditUtilizationEvents(creditUtilEventsList);
            if (isSuccess(cwm))
                CreditLimitWorkflowStateUtilC.setCreditUndone(clws);
            if(!IdcUtilC.isWarmUpObject(cwm.getObject()))
                CreditUtilC.endTransaction(tx);
            else
                CreditUtilC.releaseTransaction(tx);
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.undoCredit : Credit removed for ", trade, creditProviderLe, creditTp, creditCptyOrg));

                if(loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPostUndoCredit(cwm);
        } catch (Exception e) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.undoCredit", trade, creditProviderLe, creditCpty, creditCptyOrg), e);
            CreditUtilC.releaseTransaction(tx);
            if (cwm == null)
                cwm = CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
            else {
                cwm.addError(e);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            }
        }
        return cwm;
        }

    /**
     * Update the credit for the counterparty if there
     * is a change in credit counterparty left or right
     *
     * @param trade Trade entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param newCreditCpty New credit counterparty
     * @return Credit workflow message
     */
    public CreditWorkflowMessage updateCredit(Trade trade, LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty newCreditCpty) {
        // Applies a counterparty change: undo on the trade's current counterparty A, then take on
        // the new one. Both calls run with their own transactions, updates and logging.
        CreditWorkflowMessage cwm = null;
        try {
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.updateCredit : Begin.", trade, creditProviderLe, newCreditCpty, creditCptyOrg));
            Organization creditProviderOrg = (creditProviderLe != null) ? creditProviderLe.getOrganization() : null;
            TradingParty newCreditTp = (creditProviderOrg != null && newCreditCpty != null) ?
                    CounterpartyUtilC.getTradingParty(newCreditCpty, creditProviderOrg) : null;
            cwm = validateCreditUpdateRequest(trade, creditProviderLe, newCreditCpty, creditCptyOrg, newCreditTp);
            if (!isSuccess(cwm))
                return cwm;
            cwm.setEvent(MessageEvent.UPDATE);
            cwm.setTopic("CREDIT");
            // Fetch the existing credit customer and undo credit for it
            CreditWorkflowMessage undoCreditCwm = null;
            // The old counterparty is read from the trade's counterparty A and cast to
            // TradingParty. If it is null, no undo runs and only the take counts.
            TradingParty existingCreditRequesterTp = (TradingParty)trade.getCounterpartyA();
            if (existingCreditRequesterTp != null) {
                Organization existingCreditRequesterOrg = existingCreditRequesterTp.getLegalEntity().getOrganization();
                if (log.isDebugEnabled())
                    log.debug("CWM.updateCredit : old tp : " + existingCreditRequesterTp +
                        " old customer org : " + existingCreditRequesterOrg + " new tp : " + newCreditTp);
                    undoCreditCwm = undoCredit(trade, creditProviderLe,
                        existingCreditRequesterOrg, existingCreditRequesterTp);
            }
            else {
                if (log.isDebugEnabled())
                    log.debug("CWM.updateCredit : Undo credit is not called since there is no existing trading party. Trade : " + trade);
            }
            // Make a best effort to take credit on new counterparty
            CreditWorkflowMessage takeCreditCwm = takeCredit(trade, creditProviderLe, creditCptyOrg, newCreditTp);
            // With suppression on for UPDATE, the message keeps the success status from validation
            // and the inner errors are not copied, even if both calls failed.
            if (!isSuppressCreditActionFailure(MessageEvent.UPDATE.getName())) {
                boolean undoCreditSuccess = true;
                if (undoCreditCwm != null) {
                    cwm.addErrors(undoCreditCwm.getErrors());
                    undoCreditSuccess = isSuccess(undoCreditCwm);
                }
                cwm.addErrors(takeCreditCwm.getErrors());
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, undoCreditSuccess && isSuccess(takeCreditCwm));
            }
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.updateCredit : Credit updated for ", trade, creditProviderLe, newCreditCpty, creditCptyOrg));
        }
        catch (Exception e) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.updateCredit", trade, creditProviderLe, newCreditCpty, creditCptyOrg), e);
            if (cwm == null)
                cwm = CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
            else {
                cwm.addError(e);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            }
        }
        return cwm;
    }

    /**
     * Take the credit reserved against the counterparty
     *
     * @param creditEntity Credit entity.
     * @param trade Trade entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @return Credit workflow message
     */
    public CreditWorkflowMessage takeReserve(Entity creditEntity, Trade trade, LegalEntity creditProviderLe, Organization creditCptyOrg,
            TradingParty creditCpty) {
        // Converts a reservation into usage: undo the reserve on creditEntity with no updates and
        // no logging, then take credit on the trade.
        CreditWorkflowMessage cwm = null;
        try {
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.takeReserve : Begin.", trade, creditProviderLe, creditCpty, creditCptyOrg));
            Organization creditProviderOrg = (creditProviderLe != null) ? creditProviderLe.getOrganization(): null;
            TradingParty creditTp = (creditProviderOrg != null && creditCpty != null) ?
                    CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg) : creditCpty;

            // The first argument is only checked for null; the full request validation runs
            // against the trade.
            cwm = validateCreditTakeReserveRequest(creditEntity, trade, creditProviderLe, creditCpty, creditCptyOrg, creditTp);
            if (!isSuccess(cwm))
                return cwm;
            cwm.setEvent(CreditMessageEvent.USE);
            cwm.setTopic("RESERVE");
            // Undo the credit reserved for the credit entity
            CreditWorkflowMessage unReserveCwm = performUndoReserve(creditEntity,
                            creditProviderLe, creditTp, creditCptyOrg, false, false, true, true);
            // Take credit for the trade
            CreditWorkflowMessage takeCwm = takeCredit(trade, creditProviderLe, creditCptyOrg, creditTp);
            // Suppression is keyed on the USE event name; when it is set, the outcome of the two
            // inner calls does not reach the returned message.
            if (!isSuppressCreditActionFailure(CreditMessageEvent.USE.getName())) {
                cwm.addErrors(unReserveCwm.getErrors());
                cwm.addErrors(takeCwm.getErrors());
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, isSuccess(unReserveCwm) && isSuccess(takeCwm));
            }
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.takeReserve : Credit updated for ", trade, creditProviderLe, creditCpty, creditCptyOrg));
        }
        catch (Exception e) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.takeReserve", trade, creditProviderLe, creditCpty, creditCptyOrg), e);
            if (cwm == null)
                cwm = CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
            else {
                cwm.addError(e);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            }
        }
        return cwm;
            }


    /**
     * Check if there is enough credit available against the
     * counterparty for the given entity
     *
     * @param creditEntity Credit entity.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCptyOrg Credit counterparty organization
     * @param creditCpty Credit counterparty
     * @return Credit workflow message
     */
    public CreditWorkflowMessage checkCredit(Entity creditEntity, LegalEntity creditProviderLe,
                      Organization creditCptyOrg, TradingParty creditCpty) {
        // Follows reserveCredit's path but with the CHECK event and the reserve amount type. It
        // calls perform directly, so no rule lock is held and no commit or release handlers are
        // added.
        IdcTransaction tx = null;
        CreditWorkflowMessage cwm = null;
        try {
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.checkCredit : Begin.", creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            Organization creditProviderOrg = (creditProviderLe != null) ? creditProviderLe.getOrganization() : null;
            TradingParty creditTp = (creditProviderOrg != null && creditCpty != null) ?
                    CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg) : creditCpty;
            cwm = validateCreditCheckRequest(creditEntity, creditProviderLe, creditTp, creditCptyOrg, creditTp);
            if (!isSuccess(cwm))
                return cwm;

            Map<String, CreditUtilization> creditUtilMap = new HashMap<String, CreditUtilization>(4);
            // check for credit enabled
            if (!validateCreditConfiguration(cwm, creditProviderLe, creditCptyOrg, creditTp, creditEntity, creditUtilMap, !isExcessCreditUtilizationAllowed()))
                return cwm;

            if (cwm.isCreditExempt()) // Credit Exempted
                return cwm;
            // Now, process the credit check event
            tx = CreditUtilC.startTransaction(getReadOnlyClasses());
            IdcTransaction currentTx = CreditUtilC.getTransaction();

            cwm.setObject(creditEntity);
            cwm.setTransactionId(CreditUtilC.getTransactionId(creditEntity));
            cwm.setTradeDate(CreditUtilC.getTradeDate(creditEntity));
            cwm.setEvent(CreditMessageEvent.CHECK);
            cwm.setAmountType(reserveAmountType);
            // Build credit events for the credit entity
            Collection<CreditUtilizationEvent> utilEvents = buildCreditUtilizationEvents(cwm, creditEntity, creditUtilMap, true);
            if (!isSuccess(validateNewCreditUtilizationEvents(cwm, utilEvents, creditUtilMap))) {
                CreditUtilC.releaseTransaction(tx);
                log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.checkCredit : checkCredit failed. ErrorCode=" + CreditUtilC.getErrorCode(cwm),
                        creditEntity, creditProviderLe, creditTp, creditCptyOrg));
                return cwm;
            }
            // The public one-argument perform uses the instance excess flag, maker true,
            // dealing-limit recalculation on, and the current transaction.
            perform(cwm);
            CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                    creditProviderLe, creditEntity, creditCpty, true, currentTx);
            if (isSuccess(cwm))
                CreditLimitWorkflowStateUtilC.setCreditCheckSucceeded(clws);
            else {
                CreditLimitWorkflowStateUtilC.setCreditCheckFailed(clws);
                log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.checkCredit : checkCredit failed. ErrorCode=" + CreditUtilC.getErrorCode(cwm),
                        creditEntity, creditProviderLe, creditTp, creditCptyOrg));
            }
            if(!IdcUtilC.isWarmUpObject(cwm.getObject()))
                CreditUtilC.endTransaction(tx);
            else
                CreditUtilC.releaseTransaction(tx);
            if (log.isDebugEnabled()) {
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.checkCredit : Credit checked for ", creditEntity, creditProviderLe, creditTp, creditCptyOrg));
            }
        } catch (Exception e) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.checkCredit", creditEntity, creditProviderLe, creditCpty, creditCptyOrg), e);
            CreditUtilC.releaseTransaction(tx);
            if (cwm == null)
                cwm = CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
            else {
                cwm.addError(e);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            }
        }
        return cwm;
            }

    public void perform(CreditWorkflowMessage cwm) {
        // Market data comes from the message's organization, and the transaction is whatever
        // CreditUtilC currently holds.
        perform(cwm, true, isExcessCreditUtilizationAllowed(), true, CreditUtilC.getMarketDataSet(cwm.getOrganization()), CreditUtilC.getTransaction());
    }

    /**
     * This method is used to perform the operations on the credit workflow
     * message
     * @param cwm Credit workflow message
     */
    protected void perform(CreditWorkflowMessage cwm, boolean isCreditProviderMaker, boolean excessCreditUtilizationAllowed,
            boolean calculateDealingLimits, MarketDataSet mds, IdcTransaction tx) {
        // Applies each active event to its utilization through the calculator of its rule, picking
        // the calculator call by the message event. It stops at the first failing event, reverts
        // the batch, and finally sets the message status from the combined result.
        boolean result = true;
        MessageEvent event = cwm.getEvent();
        final String eventName = cwm.getEventName();
        if (log.isDebugEnabled())
            log.debug("CWM.perform : event name " + eventName + " begin. ");
        // Every event except CHECK needs an active transaction; without one the message becomes a
        // TRANSACTION_UNAVAILABLE error and no event is touched.
        if (!tx.isActive() && !CreditMessageEvent.CHECK.equals(event)) {
            CreditUtilC.getCreditWorkflowMessageWithError(cwm, "TRANSACTION_UNAVAILABLE");
            return;
        }
        // Records the settlement dates already seen, so only the first reserve or use event for
        // each date gets its counterparty rule set.
        Map<IdcDate, Boolean> dateMap = new HashMap<IdcDate, Boolean>(2);
        // One map shared by every calculator call within this perform; it is never read here.
        Map rateMap = new HashMap();
        for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
            if (!cue.isActive())
                continue;
            CreditUtilization cu = cue.getCreditUtilization();
            final IdcDate posDate = cue.getSettlementDate();
            CreditUtilizationCalculator calc =
                cue.getCreditUtilization().getCreditLimitRule().getCreditUtilizationCalculator();
            // A missing calculator always fails the result. For REMOVE only this event is zeroed
            // and deactivated and the loop goes on; for other events every event is reset and the
            // method returns without reverting or setting the final status.
            if (null == calc) {
                result =  false;
                CreditUtilC.getCreditWorkflowMessageWithError(cwm, "UTILIZATION_CALCULATOR_UNAVAILABLE");
                log.warn("CWM.perform : Credit Utilization calculator not found");
                if (CreditMessageEvent.REMOVE.equals(event)) {
                    resetNewCreditUtilizationEvent(cue);
                    continue;
                }
                else {
                    resetNewCreditUtilizationEvents(cwm.getCreditUtilizationEvents());
                    return;
                }
            }
            boolean nextResult = true;

            // Dealing limits are worked out per settlement date. A date with no collection on the
            // message gets a reset copy of the cache subscriptions, and the current collection is
            // then switched to that date's, which may be null.
            if (calculateDealingLimits) {
                DealingLimitCollection dlc = cwm.getCreditLimitCollection(cue.getSettlementDate());
                if (dlc == null) {
                    dlc  = cuCache.getCreditLimitSubscriptions(cwm.getLegalEntity(),
                        cwm.getTradingParty(), cwm.getTradingPartyOrganization());
                    if (dlc != null) {
                        DealingLimitCollection dlcClone = dlc.copy();
                        dlcClone.reset();
                        cwm.addCreditLimitCollection(dlcClone, posDate);
                    }
                }
                cwm.setCreditLimitCollection(cwm.getCreditLimitCollection(posDate));
            }

            // The first event for each date gets the parent rule of its utilization's rule. For
            // example, two rules on one date: only the first event is stamped; a swap with legs on
            // two dates: one event per date.
            if (CreditMessageEvent.RESERVE.equals(event)) {
                if (dateMap.get(posDate)==null) {
                    cue.setCounterpartyCreditLimitRule(
                    (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule());
                    dateMap.put(posDate, Boolean.TRUE);
                }
                nextResult = calc.applyAmount(cu, cue, cwm.getCreditLimitCollection(),
                        mds, excessCreditUtilizationAllowed, rateMap, isCreditProviderMaker);
            }
            else if (CreditMessageEvent.USE.equals(event)) {
                if (dateMap.get(posDate)==null) {
                    cue.setCounterpartyCreditLimitRule(
                    (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule());
                    dateMap.put(posDate, Boolean.TRUE);
                }
                nextResult = calc.applyAmount(cu, cue, cwm.getCreditLimitCollection(),
                        mds, excessCreditUtilizationAllowed, rateMap, isCreditProviderMaker);
            }
            else if (CreditMessageEvent.REMOVE.equals(event)) {
                //The cue might be update, so take the latest cue
                cue = (CreditUtilizationEvent)cue.getRegisteredObject();

                //following code is added to deal with the limit lookup changed due to trading party exposure
                //get active creditUntil if the current credit util's ruleSet is not active, otherwise keep the original credit util.
                final CreditUtilization activeCu = getActiveCreditUtil(cwm, cue);
                // Non-null only when the recorded utilization's parent rule is no longer active.
                // The event is then moved to the matching active utilization and its calculator,
                // and a notification commit handler is added for it.
                if (activeCu != null){
                    log.warn("CWM.perform: Credit exposure changed, obtain active creditUtil "
                        +"activeCu="+activeCu+" cu="+cu);
                    cue.setCreditUtilization(activeCu);
                    calc = activeCu.getCreditLimitRule().getCreditUtilizationCalculator();
                    cu = activeCu;

                    //Add notification commit handler due to the creditUtilizationEvent is delayed to active.
                    Collection<CreditUtilization> cus = new ArrayList<CreditUtilization>();
                    cus.add(cu);
                    tx.addCommitHandler(new CreditUtilizationNotificationCommitHandlerC(
                        (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule(),
                        cus, (Entity)cwm.getObject()));
                }
                // Removal is done against the latest registered copy of the event and, when
                // exposure changed, against the newly active utilization.
                nextResult = calc.removeAmount (cu, cue, cwm.getCreditLimitCollection(), mds, rateMap, isCreditProviderMaker);
            }
            else if (CreditMessageEvent.UPDATE.equals(event)) {
                // Recomputes the used amount with the organization's market data; only when it
                // differs from the stored amount does the calculator update run, with 0.0.
                // Otherwise the event passes unchanged.
                double usedAmt = cue.getUsedAmount();
                double calcUsedAmt = cue.calculateUsedAmount(cue.getSettlementDate(),
                    CreditUtilC.getMarketDataSet(cwm.getOrganization()));
                if (usedAmt != calcUsedAmt) {
                    cue = (CreditUtilizationEvent)cue.getRegisteredObject();
                    nextResult = calc.updateAmount(cu, cue, 0.0, cwm.getCreditLimitCollection());
                }
            }
            else if (CreditMessageEvent.UPDATEAMOUNT.equals(event)) {
                // Unless spaces are enabled, the event is re-read first, keeping the old instance
                // if the read returns null; either way the registered copy is used.
                if (!ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled()) {
                    CreditUtilizationEvent cue1 = (CreditUtilizationEvent)CreditUtilC.readObject(cue);
                    if (cue1 != null)
                        cue = cue1;
                }
                cue = (CreditUtilizationEvent)cue.getRegisteredObject();
                Collection<TradeLeg> tradeLegs = ((Trade)cwm.getObject()).getTradeLegs();
                for (TradeLeg trdLeg : tradeLegs) {
                    FXLeg fxLeg = (FXLeg)trdLeg;
                    if (cue.getTradeLegName().equals(fxLeg.getName())) {
                        AmountOfInstrument principalAoi;
                        AmountOfInstrument priceAoi;
                        // The side whose currency matches the event's principal currency becomes
                        // the principal. For example, currency1 EUR 1,000,000 and currency2 USD
                        // 1,100,000 with an EUR principal gives principal EUR 1,000,000 and price
                        // USD 1,100,000; with a USD principal the two swap.
                        if (cue.getPrincipalCurrency().isSameAs(fxLeg.getFXPayment().getCurrency1())) {
                            principalAoi = InstrumentFactory.newAmountOfInstrument(
                                fxLeg.getFXPayment().getCurrency1Amount(), fxLeg.getFXPayment().getCurrency1());
                            priceAoi = InstrumentFactory.newAmountOfInstrument(
                                fxLeg.getFXPayment().getCurrency2Amount(), fxLeg.getFXPayment().getCurrency2());
                        }
                        else {
                            priceAoi = InstrumentFactory.newAmountOfInstrument(
                                fxLeg.getFXPayment().getCurrency1Amount(), fxLeg.getFXPayment().getCurrency1());
                            principalAoi = InstrumentFactory.newAmountOfInstrument(
                                fxLeg.getFXPayment().getCurrency2Amount(), fxLeg.getFXPayment().getCurrency2());
                        }
                        FXRate tradeFXRate = fxLeg.getFXPayment().getFXRate();
                        cue.setTradeRate(tradeFXRate.getRate());
                        cue.setTradeSpotRate(tradeFXRate.getSpotRate());
                        cue.setTradeFwdPoints(tradeFXRate.getForwardPoints());
                        cue.setBaseCurrency(tradeFXRate.getBaseCurrency());
                        cue.setVariableCurrency(tradeFXRate.getVariableCurrency());
                        cue.setFxRateConvention(tradeFXRate.getFXRateConvention());
                        nextResult = calc.updateUtilizedAmount(cu, cue, principalAoi, priceAoi, cwm.getCreditLimitCollection(),
                            mds, excessCreditUtilizationAllowed, rateMap, isCreditProviderMaker);
                        // Only the first leg whose name matches is used. If no leg matches, the
                        // event keeps nextResult true and nothing is updated.
                        break;
                    }
                }
            }
            else if (CreditMessageEvent.RESET.equals(event)) {
                // Reset recalculates with a 0.0 amount on the registered copy of the event.
                cue = (CreditUtilizationEvent)cue.getRegisteredObject();
                nextResult = calc.updateAmount(cu, cue, 0.0, cwm.getCreditLimitCollection());
            }
            else if (CreditMessageEvent.CHECK.equals(event))
                nextResult = calc.checkAmount(cue.getCreditUtilization(), cue);
            else {
                // An unknown event fails the message and returns at once, without reverting
                // amounts applied by earlier events in the loop.
                cwm.addError ("INVALID_EVENT", eventName);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
                return;
            }
            if (log.isDebugEnabled()) {
                StringBuilder bf = new StringBuilder(300);
                bf.append("CWM.perform : After perform credit utilization reserveAmt/used amt are ").
                    append(cu.getReservedAmount()).append('/').append(cu.getUsedAmount()).
                    append(" and utilization event reserve amount/used amount are  ").append(cue.getReservedAmount()).
                    append('/').append(cue.getUsedAmount()).append(" cu ").append(cu);
                log.debug(bf.toString());
            }

            // The event's own error code becomes the message error, falling back to "default" when
            // the calculator set none.
            if (!nextResult) {
                final String errCode = cue.getErrorCode();
                log.warn("CWM.perform : credit limit event " + eventName + " failed with error code " + errCode);
                cwm.addError(errCode != null ? errCode : "default", cue);
            }
            // The first failure ends the loop, so later events are neither applied nor checked.
            result &= nextResult;
            if (!result)
                break;
        }
        // Revert walks all events of the message, including those never reached, but changes
        // utilizations only for events whose last action marks them as applied.
        if (!result) {
            revertCreditAction(cwm.getCreditUtilizationEvents(), eventName);
        }
        CreditUtilC.setCreditWorkflowMessageStatus(cwm, result);
        if (log.isDebugEnabled())
            log.debug("CWM.perform : for event name " + eventName + " end. ");
    }

    /**
     * Get active credit utilization if current CU's parent rule set has been disabled
     * return null otherwise
     */
    private CreditUtilization getActiveCreditUtil(CreditWorkflowMessage cwm,
        CreditUtilizationEvent cue) {
        // Finds a replacement utilization when the counterparty rule behind the event's
        // utilization has become inactive. It returns the first active utilization for the event's
        // settlement date whose rule has the same classification and a calculator, and null
        // otherwise, including on any exception.
        try {
            final CreditUtilization cu = cue.getCreditUtilization();
            final CounterpartyCreditLimitRule cclr =
                (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule();
            // An active parent rule means the original utilization stays, so null is returned.
            if (!cclr.isActive()) {
                log.warn("CWM.getActiveCreditUtil : current CU is not active due to exposure change for "
                    + "creditProviderLe=" + cwm.getLegalEntity() + " ,creditCpty=" + cwm.getTradingParty());
                final CreditLimitClassification clsf = cu.getCreditLimitRule().getClassification();
                final Collection<CreditUtilization> activeCuList =
                    CreditLimitSubscriptionManagerC.getInstance().getCreditUtilizations(
                    cwm.getLegalEntity(), cwm.getTradingPartyOrganization(), cwm.getTradingParty(),
                    cue.getSettlementDate(), 1);
                if (activeCuList != null && !activeCuList.isEmpty()) {
                    for (CreditUtilization activeCu: activeCuList) {
                        final CreditLimitClassification activeRuleClsf =
                            activeCu.getCreditLimitRule().getClassification();
                        // Candidates are skipped when either classification is null, so an
                        // unclassified rule never matches.
                        if (clsf == null || activeRuleClsf == null)
                            continue;
                        if (clsf.isSameAs(activeCu.getCreditLimitRule().getClassification()) &&
                            activeCu.getCreditLimitRule().getCreditUtilizationCalculator() != null) {
                            return activeCu;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.warn ("CWM.getActiveCreditUtil : while obtaining active credit util object. cwm="+cwm, e);
        }
        return null;
    }

    /**
     *  Sends the credit utilization updates.
     *
     * @param creditCpty Trading party for which the credit is applied
     * @param creditProviderOrg Credit provider organization.
     * @param creditCptyOrg Credit counterparty organization.
     * @param jmsProperties Addition JMS properties that will be added to the JMS message
     * @param event The event type.
     */
    public CreditWorkflowMessage sendCreditUtilizationUpdate(TradingParty creditCpty, Organization creditProviderOrg, Organization creditCptyOrg,
                        Map jmsProperties, MessageEvent event) {
        // Returns null when updates are disabled or the provider organization is missing.
        // Otherwise it returns the MODIFIED message it built, even if sending failed, since the
        // exception is only logged.
        CreditWorkflowMessage cwm = null;
        if (!isSendCreditUtilizationUpdates()) {
            log.warn("CWM.sendCreditUtilizationUpdate : Credit Utilization update is disabled.");
            return cwm;
        }
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CWM.sendCreditUtilizationUpdate : Sending update for creditCpty=").append(creditCpty)
                .append(",creditProviderOrg=").append(creditProviderOrg).append(",creditCptyOrg=").append(creditCptyOrg)
                .append(",jmsProp=").append(jmsProperties).append(",event=").append(event).toString());
        try {
            if (creditProviderOrg != null) {
                Organization cptyOrg = creditCptyOrg;
                if (cptyOrg == null && creditCpty != null)
                    cptyOrg = creditCpty.getLegalEntityOrganization();
                // The message is addressed to the provider organization's default dealing entity.
                // When no counterparty organization is given, the counterparty's own organization
                // is used.
                cwm = CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, cptyOrg, creditProviderOrg.getDefaultDealingEntity());
                cwm.setEvent(CreditLimitConstants.MSG_EVENT_MODIFIED);
                // When the caller supplies a map, it is not replaced but gets the organization and
                // counterparty keys put into it, so the caller's map is changed by this call.
                if (jmsProperties == null) {
                    jmsProperties = new HashMap();
                    jmsProperties.put("event", MODIFIED_EVENT);
                    jmsProperties.put("topic", "Credit");
                }
                jmsProperties.put("Organization", creditProviderOrg.getShortName());
                jmsProperties.put("CreditProviderOrganization", creditProviderOrg.getShortName());
                if (cptyOrg != null)
                    jmsProperties.put("CreditCounterpartyOrganization", cptyOrg.getShortName());
                if (creditCpty != null) {
                    jmsProperties.put("CreditCounterparty", creditCpty.getShortName());
                    jmsProperties.put("TradingParty", creditCpty.getShortName());
                }
                // The message is bound to XML under a "Credit" root and the text read from the
                // StringWriter's buffer is sent to the configured destination with the configured
                // delivery mode.
                StringWriter swri = new StringWriter();
                BufferedWriter bwri = new BufferedWriter(swri);
                JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(bwri, cwm, "Credit");
                HiPerfJMSManager.getInstance().sendMessage(getJMSDestinationForCreditUtilizationUpdates(),
                      swri.getBuffer().toString(), jmsProperties, configMBean.getCreditMessageDeliveryMode(), -1, -1L);
            }
            else
                log.warn(new StringBuilder(200).
                    append("CWM.sendCreditUtilizationUpdate : Insufficient data for sending credit update. ").
                    append("creditProviderOrg=").append(creditProviderOrg).
                    append(",creditCpty=").append(creditCpty).append(",creditCptyOrg=").append(creditCptyOrg).toString());
        }
        catch (Exception e) {
            log.warn("CWM.sendCreditUtilizationUpdate : Error during sending credit utilization updates", e);
        }
        return cwm;
    }

    /**
     * Take credit for bilateral deals
     * @param le1 Legal Entity.
     * @param le2 Legal Entity.
     * @param trade Trade entity.
     */
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        // All bilateral public calls in this class delegate to the one static bilateral manager;
        // this class keeps no bilateral state of its own.
        return bilateralCreditWorkflowMgr.takeBilateralCredit(le1, le2, trade);
    }

    /**
     * Apply the used amount on the credit limit of a counterparty
     *
     * @param trade Trade entity.
     * @param le1 Legal Entity.
     * @param le2 Legal Entity.
     * @param excessCreditUtilizationAllowed Set to true to allow excess credit utilization.
     * @param checkSuspendedStatus if true, check if trading is suspended. otherwise, skip the check.
     * @return Credit workflow message
     *
     */
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, boolean excessCreditUtilizationAllowed, boolean checkSuspendedStatus) {
        return bilateralCreditWorkflowMgr.takeBilateralCredit(le1, le2, trade, excessCreditUtilizationAllowed, checkSuspendedStatus);
    }

    protected Map <IdcDate, DealingLimitCollection> initializeDealingLimits(LegalEntity le1, LegalEntity le2, Entity creditEntity) {
        // Builds one reset copy of the subscriptions per value date of the entity's FX legs or FX
        // dealing prices. Legs sharing a value date map to one entry, the last copy winning; a
        // swap with near and far legs on different dates gets two entries.
        Map <IdcDate, DealingLimitCollection> dateMap = null;
        DealingLimitCollection dealingLimits =  cuCache.getCreditLimitSubscriptions(le1, le2);
        if (dealingLimits != null) {
            dateMap = new HashMap<IdcDate, DealingLimitCollection> (2);
            if (creditEntity instanceof Trade) {
                Trade trade = (Trade) creditEntity;
                Collection<TradeLeg> trdLegs = trade.getTradeLegs();
                for (TradeLeg trdLeg : trdLegs) {
                    if (trdLeg instanceof FXLeg) {
                        DealingLimitCollection dlc = dealingLimits.copy();
                        dlc.reset();
                        dateMap.put(((FXLeg) trdLeg).getFXPayment().getValueDate(), dlc);
                    }
                }
            } else if (creditEntity instanceof Quote || creditEntity instanceof Request) {
                // A quote is handled through the prices of its request, so a quote and its request
                // give the same dates.
                Iterator<DealingPrice> dealingPriceIter = (creditEntity instanceof Quote) ?
                        ((Quote) creditEntity).getRequest().getRequestPrices().iterator() :
                        ((Request) creditEntity).getRequestPrices().iterator();
                while (dealingPriceIter.hasNext()) {
                    DealingPrice dp = dealingPriceIter.next();
                    if (dp instanceof FXLegDealingPrice) {
                        DealingLimitCollection dlc = dealingLimits.copy();
                        dlc.reset();
                        dateMap.put(((FXLegDealingPrice) dp).getFXPayment().getValueDate(), dlc);
                    }
                }
            }
        } else {
            // With no subscriptions the method returns null and, unless the server is warming up,
            // schedules a background synthetic subscription so later calls may find one.
            log.warn("CWM.initializeDealingLimits : No subscriptions for le1=" + le1 + " le2=" + le2);
            if (!serverMbean.isServerWarmingUp())
                doSyntheticSubscription(le1, le2);
        }
        return dateMap;
    }

    /**
     * Undo credit for bilateral deals
     * @param le1 Legal Entity.
     * @param le2 Legal Entity.
     * @param trade Trade entity.
     */
    public CreditWorkflowMessage undoBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        return bilateralCreditWorkflowMgr.undoBilateralCredit(le1, le2, trade);
    }

    /**
     * Update credit for bilateral deals
     * @param le1 Legal Entity.
     * @param le2 Legal Entity.
     * @param trade Trade entity.
     */
    public CreditWorkflowMessage updateBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        return bilateralCreditWorkflowMgr.updateBilateralCredit(le1, le2, trade);
    }

    /**
     * Update credit utilization amount for bilateral deals
     * @param le1 Legal Entity.
     * @param le2 Legal Entity.
     * @param trade Trade entity.
     */
    public CreditWorkflowMessage updateBilateralCreditUtilizationAmount(LegalEntity le1, LegalEntity le2, Trade trade) {
        return bilateralCreditWorkflowMgr.updateBilateralCreditUtilizationAmount(le1, le2, trade);
    }

    /**
     * Update multi fill deal credit utilization for bilateral deals
     * @param le1 Legal Entity.
     * @param le2 Legal Entity.
     * @param originalTrade original trade.
     * @param fillTradeColl Fill trades.
     */
    public CreditWorkflowMessage updateBilateralMultiFillCredit(LegalEntity le1, LegalEntity le2, Trade originalTrade,
                    Collection<Trade> fillTradeColl) {
        return bilateralCreditWorkflowMgr.updateBilateralMultiFillCredit(le1, le2, originalTrade,
            fillTradeColl);
    }

    protected CreditWorkflowMessage updateCredit(Trade trade, LegalEntity creditProviderLe, TradingParty creditCpty,
            boolean sendUtilizationUpdate, boolean loggerEnabled, Map <IdcDate, DealingLimitCollection> dealingLimits,
            boolean isCreditProviderMaker, boolean calcDealingLimits) {
        // Returns null when credit is not enabled for the pair, with nothing undone or taken.
        // Otherwise it returns the undo message when the undo failed, or the take message.
        boolean isCreditEnabled = cuCache.isCreditEnabled(creditProviderLe.getOrganization(), creditCpty);
        CreditWorkflowMessage cwm = null;
        final Organization creditCptyOrg = creditCpty.getLegalEntityOrganization();
        if (isCreditEnabled) {
            if(loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPreUpdateCredit(CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe));
            // The inner undo and take run with updates and logging off; this method sends one
            // combined update afterwards when asked.
            cwm = undoCredit(trade, creditProviderLe, creditCptyOrg, creditCpty,
               false, false, dealingLimits, isCreditProviderMaker, calcDealingLimits);
            if (isSuccess(cwm)) {
                // The eight-argument takeCredit uses the instance excess flag and checks the
                // suspended status.
                cwm = takeCredit(trade, creditProviderLe, creditCptyOrg, creditCpty, false, false, dealingLimits, isCreditProviderMaker);
            }
            if (loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPostUpdateCredit(cwm);
            if(sendUtilizationUpdate)
                sendCreditUpdates(cwm, creditCpty, creditCptyOrg);
        }
        return cwm;
    }

    /**
     * Update the credit utilization of a counterparty for the fills of a trade
     *
     * @param originalTrade original trade.
     * @param fillTradeColl Fill trades.
     * @param creditProviderLe Credit provider legalentity
     * @param creditCpty Credit counterparty
     * @return Credit workflow message
     */
    public CreditWorkflowMessage updateMultiFillCredit(Trade originalTrade, Collection<Trade> fillTradeColl,
            	LegalEntity creditProviderLe, TradingParty creditCpty) {
        return bilateralCreditWorkflowMgr.updateMultiFillCredit(originalTrade, fillTradeColl, creditProviderLe, creditCpty);
    }

    protected CreditWorkflowMessage updateMultiFillCredit(Trade originalTrade, Collection<Trade> fillTradeColl,
            LegalEntity creditProviderLe, TradingParty creditCpty,
            boolean sendUtilizationUpdate, boolean loggerEnabled, Map <IdcDate, DealingLimitCollection> dealingLimits,
            boolean isCreditProviderMaker, boolean calcDealingLimits) {

        // Replaces the original trade's utilization with utilization for each fill. Returns null
        // when credit is disabled for the pair; otherwise the undo message, carrying the combined
        // status.
        boolean isCreditEnabled = cuCache.isCreditEnabled(creditProviderLe.getOrganization(), creditCpty);
        CreditWorkflowMessage cwm = null;
        final Organization creditCptyOrg = creditCpty.getLegalEntityOrganization();
        if (isCreditEnabled) {
            if (loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPreUpdateMultiFillCredit(
                        CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe));

            // A set, so an event collected from both the undo and a fill is kept once.
            Collection<CreditUtilizationEvent> allEvents = new HashSet<CreditUtilizationEvent>();
            // undo original credit  utilization events
            cwm = undoCredit(originalTrade, creditProviderLe, creditCptyOrg, creditCpty,
                false, false, dealingLimits, isCreditProviderMaker, calcDealingLimits);

            if (isSuccess(cwm)) {
                // process fill trades
                if (cwm != null)
                    allEvents.addAll(cwm.getCreditUtilizationEventsForNotification());
                for (Trade fillTrade : fillTradeColl) {
                    // Each fill is swapped for its registered copy only when a transaction is
                    // current.
                    if (CreditUtilC.getTransaction() != null)
                        fillTrade = (Trade)fillTrade.getRegisteredObject();
                    // Fills are taken with excess allowed, no updates, no logging and no
                    // suspended-status check, so a fill is not refused on limit or suspension
                    // grounds.
                    CreditWorkflowMessage cwm1 = takeCredit(
                        fillTrade, creditProviderLe, creditCptyOrg, creditCpty, true, false, false, dealingLimits, isCreditProviderMaker, false);
                    if(cwm1 != null && isSuccess(cwm1)) {
                        allEvents.addAll(cwm1.getCreditUtilizationEventsForNotification());
                    }
                    cwm = (cwm != null) ? cwm : CreditLimitFactory.newCreditWorkflowMessage();
                    // The status is anded over the fills. For example, a successful undo with the
                    // first fill failing gives FAILURE, and later fills are still taken but cannot
                    // restore SUCCESS; only successful fills add notification events.
                    cwm.setStatus(isSuccess(cwm) && isSuccess(cwm1) ?
                        MessageStatus.SUCCESS : MessageStatus.FAILURE);
                }
                if (cwm != null)
                    cwm.setCreditUtilizationEventsForNotification(allEvents);
            }
            if(loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPostUpdateMultiFillCredit(cwm);
            if(sendUtilizationUpdate)
                sendCreditUpdates(cwm, creditCpty, creditCptyOrg);
        }
        return cwm;
    }

    public CreditWorkflowMessage updateCreditUtilizationAmount(Trade trade, LegalEntity creditProviderLe, TradingParty creditCpty) {
        // Convenience form: sends updates, logs, recalculates dealing limits, and works out the
        // maker flag from the trade.
        return updateCreditUtilizationAmount(trade, creditProviderLe, creditCpty, true, true, null, CreditUtilC.isCreditProviderLeMaker(trade, creditProviderLe), true);
    }

    protected CreditWorkflowMessage updateCreditUtilizationAmount(Trade trade, LegalEntity creditProviderLe,
            TradingParty creditCpty, boolean sendUtilizationUpdate, boolean loggerEnabled,
            Map <IdcDate, DealingLimitCollection> dealingLimits, boolean isCreditProviderMaker, boolean calcDealingLimits) {
        IdcTransaction tx = null;
        CreditWorkflowMessage cwm = null;
        // Evaluated before the try block, so a null provider legal entity or counterparty throws
        // to the caller instead of becoming an error message.
        boolean isCreditEnabled = cuCache.isCreditEnabled(creditProviderLe.getOrganization(), creditCpty);
        final Organization creditCptyOrg = creditCpty.getLegalEntityOrganization();
        try {
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.updateCreditUtilizationAmount : Begin.", trade, creditProviderLe, creditCpty, creditCptyOrg));

            Organization creditProviderOrg = (creditProviderLe != null) ? creditProviderLe.getOrganization() : null;
            TradingParty creditTp = (creditProviderOrg != null && creditCpty != null) ?
                    CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg) : creditCpty;

            // Validate the update request
            cwm = validateCreditUpdateRequest(trade, creditProviderLe, creditTp, creditCptyOrg, creditTp);
            if (!isSuccess(cwm))
                return cwm;
            // Disabled credit returns the validated, successful message without opening a
            // transaction.
            if (!isCreditEnabled)
                return cwm;

            // Now, process the credit udpate amount event
            tx = CreditUtilC.startTransaction(getReadOnlyClasses());
            IdcTransaction currentTx = CreditUtilC.getTransaction();
            trade = (Trade)trade.getRegisteredObject();
            cwm.setObject (trade);
            cwm.setTransactionId(trade.getTransactionID());
            cwm.setTradeDate(trade.getTradeDate());
            cwm.setEvent(CreditMessageEvent.UPDATEAMOUNT);
            CreditLimitWorkflowState clws = getCreditLimitWorkflowState(creditProviderLe, trade, creditTp, false, currentTx);
            // Re-pricing needs credit already used on the trade. A missing state, or one not
            // marked as used, releases the transaction and returns
            // CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE.
            if (clws != null && CreditLimitWorkflowStateUtilC.isCreditUsed(clws)) {
                if (loggerEnabled)
                    loggerManager.getCreditWorkflowLogger(cwm).logPreUpdateAmountCredit(cwm);
                // Build credit events from the existing credit workflow state
                Collection<CreditUtilizationEvent> creditUtilEventsList = clws.getCreditUtilizationEvents();
                for (CreditUtilizationEvent cue : creditUtilEventsList) {
                    if (cue.isActive())
                        cwm.getCreditUtilizationEvents().add(cue);
                }
                cwm.setCreditLimitCollectionMap(dealingLimits);
                cwm.getCreditUtilizationEventsForNotification().addAll(cwm.getCreditUtilizationEvents());
                // Runs the UPDATEAMOUNT branch of perform on the state's active events, with
                // excess allowed so a higher re-priced amount is not refused.
                performCreditUtilizationTransaction(false, cwm, calcDealingLimits, 0, true, sendUtilizationUpdate,
                    isCreditProviderMaker, CreditUtilC.getMarketDataSet(creditProviderOrg), currentTx);
                if(!IdcUtilC.isWarmUpObject(cwm.getObject()))
                    CreditUtilC.endTransaction(tx);
                else
                    CreditUtilC.releaseTransaction(tx);
                if (log.isDebugEnabled())
                    log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                        "CWM.updateCreditUtilizationAmount : Credit utilization amount updated for ", trade, creditProviderLe, creditTp, creditCptyOrg));
                if(loggerEnabled)
                    loggerManager.getCreditWorkflowLogger(cwm).logPostUpdateAmountCredit(cwm);
                if(sendUtilizationUpdate)
                    sendCreditUpdates(cwm, creditCpty, creditCptyOrg);
                return cwm;
            }
            else {
                log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.updateCreditUtilizationAmount : Credit limit workflow state not found.",
                            trade, creditProviderLe, creditTp, creditCptyOrg));
                CreditUtilC.releaseTransaction(tx);
                return CreditUtilC.getCreditWorkflowMessageWithError(cwm, "CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE");
            }
        } catch (Exception e) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.updateCreditUtilizationAmount", trade, creditProviderLe, creditCpty, creditCptyOrg), e);
            CreditUtilC.releaseTransaction(tx);
            if (cwm == null)
                return CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
            else {
                cwm.addError(e);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
                return cwm;
            }
        }
            }

    //----------------------------
    // configuration methods
    //----------------------------
    public String getJMSDestinationForCreditUtilizationUpdates() {
        // Null-safe read: an unset destination falls back to the default topic.
        return jmsDestinationForCreditUtilizationUpdates != null ? jmsDestinationForCreditUtilizationUpdates : CREDIT_UTILIZATION_UPDATE_DEFAULT_JMS_DESTINATION_TOPIC;
    }

    public void setJMSDestinationForCreditUtilizationUpdates(String jmsDestination) {
        // Passing null restores the default topic.
        this.jmsDestinationForCreditUtilizationUpdates = jmsDestination != null ? jmsDestination : CREDIT_UTILIZATION_UPDATE_DEFAULT_JMS_DESTINATION_TOPIC;
    }

    public boolean isSuppressCreditActionFailure(String creditEventName) {
        // Looks the name up in the suppression map; names with no entry are not suppressed.
        return suppressCreditActionFailureEventMap.get(creditEventName) != null ? suppressCreditActionFailureEventMap.get(creditEventName).booleanValue() : false;
    }

    public void setSuppressCreditActionFailure(String eventName, boolean suppressFailure) {
        suppressCreditActionFailureEventMap.put(eventName, suppressFailure);
    }

    /**
     * Returns whether the excess credit utilization is allowed or not.
     *
     * @return True if excess credit utilization is allowed, false otherwise.
     */
    public boolean isExcessCreditUtilizationAllowed() {
        return this.excessCreditUtilizationAllowed;
    }

    /**
     * Sets whether the excess credit is allowed or not.
     *
     * @param allowExcess Whether to allow excess credit.
     */
    public void setExcessCreditUtilizationAllowed(boolean allowExcess) {
        // Read by reserveCredit and checkCredit, which skip the suspended check when true, and by
        // the eight-argument takeCredit, which passes it on to perform.
        this.excessCreditUtilizationAllowed = allowExcess;
    }

    /**
     * Returns true if credit utilization update messages need to be sent.
     *
     * @return Returns true if credit utilization update messages need to be sent, false otherwise.
     */
    public boolean isSendCreditUtilizationUpdates() {
        // When false, both the direct update and the queued per-utilization updates are skipped.
        return sendCreditUtilizationUpdates;
    }

    /**
     * Sets the flag to true or false which indicates whether credit utilization update messages
     * need to be sent.
     *
     * @param flag True if credit utilization update messages neded to be sent, false otherwise.
     */
    public void setSendCreditUtilizationUpdates(boolean flag) {
        this.sendCreditUtilizationUpdates = flag;
    }

    //---------------------------------------------
    // Private methods
    //---------------------------------------------

    private CreditWorkflowMessage performUndoReserve(Entity creditEntity, LegalEntity creditProviderLe,
                      TradingParty creditCpty, Organization creditCptyOrg, boolean shouldSendUpdates, boolean loggerEnabled, boolean isCreditProviderMaker, boolean calcDealingLimits) {
        // Undoes a reservation: the state's active events are replayed as REMOVE with the reserve
        // amount type, then the state's events get status 'P' and the state is marked undone on
        // success.
        IdcTransaction tx = null;
        CreditWorkflowMessage cwm = null;
        try {
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.performUndoReserve : Begin.", creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            Organization creditProviderOrg = (creditProviderLe != null) ? creditProviderLe.getOrganization() : null;
            TradingParty creditTp = (creditProviderOrg != null && creditCpty != null) ?
                    CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg) : creditCpty;
            cwm = validateCreditUnreserveRequest(creditEntity, creditProviderLe, creditTp, creditCptyOrg, creditTp);
            if (!isSuccess(cwm))
                return cwm;

            tx = CreditUtilC.startTransaction(getReadOnlyClasses());
            IdcTransaction currentTx = CreditUtilC.getTransaction();
            creditEntity = creditEntity.getRegisteredObject();

            // Initialise CreditWorkflowMessage
            cwm = CreditUtilC.initialiseCreditWorkflowMessage(creditTp, creditCptyOrg, creditProviderLe);
            cwm.setObject(creditEntity);
            cwm.setTransactionId(CreditUtilC.getTransactionId(creditEntity));
            cwm.setTradeDate(CreditUtilC.getTradeDate(creditEntity));
            cwm.setEvent(CreditMessageEvent.REMOVE);
            cwm.setAmountType(reserveAmountType);
            // Read without creating one; validateCreditUnreserveRequest has already rejected a
            // missing state, so the events below can be read directly.
            CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                    creditProviderLe, creditEntity, creditTp, false, currentTx);

            // Build credit events from the existing credit workflow state
            Collection<CreditUtilizationEvent> creditUtilEventsList = clws.getCreditUtilizationEvents();
            for (CreditUtilizationEvent cue : creditUtilEventsList) {
                if (cue.isActive())
                    cwm.getCreditUtilizationEvents().add(cue);
            }
            if (loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPreUndoReserveCredit(cwm);
            performCreditUtilizationTransaction(false, cwm, calcDealingLimits, 0, true, shouldSendUpdates, isCreditProviderMaker,
                CreditUtilC.getMarketDataSet(creditProviderOrg), currentTx);
            // As in undoCredit, the recorded events get status 'P' whatever the outcome.
            discardCreditUtilizationEvents(creditUtilEventsList);

            if (isSuccess(cwm))
                CreditLimitWorkflowStateUtilC.setCreditUndone(clws);
            else {
                if (log.isDebugEnabled())
                    log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.performUndoReserve : Credit unreserve failed. ErrorCode=" + CreditUtilC.getErrorCode(cwm), creditEntity, creditProviderLe, creditTp, creditCptyOrg));
            }
            if(!IdcUtilC.isWarmUpObject(cwm.getObject()))
                CreditUtilC.endTransaction(tx);
            else
                CreditUtilC.releaseTransaction(tx);
            if (log.isDebugEnabled())
                log.debug (CreditUtilC.getCreditWorkflowLogMessage(
                    "CWM.performUndoReserve : Credit unreserved for ", creditEntity, creditProviderLe, creditTp, creditCptyOrg));
            if (loggerEnabled)
                loggerManager.getCreditWorkflowLogger(cwm).logPostUndoReserveCredit(cwm);
        } catch (Exception e) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.performUndoReserve", creditEntity, creditProviderLe, creditCpty, creditCptyOrg), e);
            CreditUtilC.releaseTransaction(tx);
            if (cwm == null)
                cwm = CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
            else {
                cwm.addError(e);
                CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            }
        }

        return cwm;
    }



    private Collection<CreditUtilizationEvent> buildCreditUtilizationEvents(CreditWorkflowMessage cwm,
        Entity creditEntity, Map<String, CreditUtilization> creditUtilMap, boolean isCreditProviderMaker) {
        try {
            // Builds one event per enabled rule and per trade leg or dealing price, adding each to
            // the message. It returns null with no rules, and the message's events so far when an
            // exception is caught.
            Collection<CreditLimitRule> rules = cwm.getCreditLimitRules();
            if (rules == null || rules.isEmpty()) {
                log.warn("CWM.buildCreditUtilizationEvents : No matched rules to build utilizations.");
                return null;
            }
            IdcDate currentTradeDate = eodSvc.getCurrentTradeDate();
            double usedAmt = 0;
            double reserveAmt = 0;
            // Only the very first event computes limit-currency amounts; every later event, across
            // legs and rules, copies its used and reserved amounts. For example, a two-leg swap
            // with two rules gives four events, three of them copying the first.
            boolean initial = true;
            for (CreditLimitRule clr : rules) {
                if (creditEntity instanceof Trade) {
                    final Trade trade = (Trade)creditEntity;
                    Collection<TradeLeg> trdLegs = trade.getTradeLegs();
                    for (TradeLeg trdLeg : trdLegs) {
                        // If the first event comes back null, the copied amounts stay 0 for every
                        // later event.
                        if (initial) {
                            final CreditUtilizationEvent cue = createCreditUtilizationEvent(
                                cwm, clr, tradeLegCreditUtilEventBldr, creditUtilMap, trdLeg, true, isCreditProviderMaker, currentTradeDate);
                            if (cue != null) {
                                cue.setTransactionId(trade.getTransactionID());
                                usedAmt = cue.getUsedAmount();
                                reserveAmt = cue.getReservedAmount();
                            }
                            initial = false;
                        }
                        else {
                            final CreditUtilizationEvent cue = createCreditUtilizationEvent(
                                cwm, clr, tradeLegCreditUtilEventBldr, creditUtilMap, trdLeg, false, isCreditProviderMaker, currentTradeDate);
                            if (cue != null) {
                                cue.setTransactionId(trade.getTransactionID());
                                cue.setUsedAmount(usedAmt);
                                cue.setReservedAmount(reserveAmt);
                            }
                        }
                    }
                }
                else if (creditEntity instanceof Request || creditEntity instanceof Quote) {
                    final Request request = (creditEntity instanceof Request) ? (Request)creditEntity : ((Quote)creditEntity).getRequest();
                    Collection<DealingPrice> requestPrices = request.getRequestPrices();
                    for (DealingPrice dp : requestPrices) {
                        if (initial) {
                            final CreditUtilizationEvent cue = createCreditUtilizationEvent(
                                cwm, clr, dealingPriceCreditUtilEventBldr, creditUtilMap, dp, true, isCreditProviderMaker, currentTradeDate);
                            if (cue != null) {
                                cue.setTransactionId(request.getTransactionID());
                                usedAmt = cue.getUsedAmount();
                                reserveAmt = cue.getReservedAmount();
                            }
                            initial = false;
                        }
                        else {
                            final CreditUtilizationEvent cue = createCreditUtilizationEvent(
                                cwm, clr, dealingPriceCreditUtilEventBldr, creditUtilMap, dp, false, isCreditProviderMaker, currentTradeDate);
                            if (cue != null) {
                                cue.setTransactionId(request.getTransactionID());
                                cue.setUsedAmount(usedAmt);
                                cue.setReservedAmount(reserveAmt);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.warn ("CWM.buildCreditUtilizationEvents : Error while doing the event: " +
                        cwm.getEventName() + " on credit entity object id : " +
                        creditEntity.getObjectID() + " of type : " +
                        creditEntity.getClass().getName(), e);

        }

        // Events of entities other than trades, requests and quotes are never built, so the list
        // returns as it was.
        return cwm.getCreditUtilizationEvents();
    }

    private CreditUtilizationEvent createCreditUtilizationEvent(CreditWorkflowMessage cwm, CreditLimitRule clr,
            CreditUtilizationEventBuilder bldr, Map<String, CreditUtilization> creditUtilMap, Entity aLegEntity,
            boolean calculateLimitCurrencyAmount, boolean isCreditProviderMaker, IdcDate currentTradeDate) {
        // The builder uses the message's provider organization, trading party and amount type.
        CreditUtilizationEvent cue = bldr.createCreditUtilizationEvent(cwm.getOrganization(),
                cwm.getTradingParty(), clr, cwm.getAmountType(), aLegEntity, calculateLimitCurrencyAmount, isCreditProviderMaker, currentTradeDate);
        if (cue != null) {
            // The key is the rule GUID followed by the settlement date in format 2, matching the
            // key validateCreditConfiguration writes; changing one side alone breaks the lookup.
            CreditUtilization cu = creditUtilMap.get(clr.getGUID() + cue.getSettlementDate().getFormattedDate(2));
            if (cu == null) {
                log.warn(new StringBuilder(200).append("CWM.createCreditUtilizationEvent : credit util not found in map.")
                    .append(clr).append(",date=").append(cue.getSettlementDate()).append(",creditUtilMap=").append(creditUtilMap).toString());
                // A miss falls back to the manager's lookup for the rule and date, and is logged
                // with the whole map.
                cu = cuManager.getCreditUtilizationForDate(clr, cue.getSettlementDate());
            }
            cue.setCreditUtilization(cu);
            cwm.getCreditUtilizationEvents().add(cue);
        }
        return cue;
    }


    private CreditLimitWorkflowState getCreditLimitWorkflowState(LegalEntity le, Entity creditEntity, TradingParty tp, boolean addIfNull, IdcTransaction tx) {
        // The lookup is keyed by entity, legal entity and trading party; addIfNull controls
        // whether a missing state is created.
        return CreditLimitWorkflowStateUtilC.getCreditLimitWorkflowState(creditEntity, le, tp, addIfNull, tx);
    }

    protected boolean isSuccess(CreditWorkflowMessage cwm) {
        // A null message counts as success, which callers such as the multi-fill loop and
        // takeCredit's finally block depend on.
        return cwm == null || MessageStatus.SUCCESS.getName().equals(cwm.getStatusName()) ;
    }

    protected String getErrorCode(CreditWorkflowMessage cwm) {
        return (cwm != null) ? cwm.getErrorCode() : null;
    }

    protected String getErrorDescription(CreditWorkflowMessage cwm) {
        return (cwm != null) ? cwm.getErrorDescription() : null;
    }

    protected void sendCreditUpdates (CreditWorkflowMessage cwm, TradingParty creditCpty, Organization creditCptyOrg) {
        // Sends one update per call: the first event on a daily utilization wins. Otherwise the
        // last event's utilization and date are used; with no events nothing is sent.
        CreditUtilization cu = null;
        IdcDate posDate = null;
        boolean updatesSent = false;
        if (log.isDebugEnabled())
            log.debug("CWM.sendCreditUpdates: cwm=" + cwm);
        for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
            posDate = cue.getSettlementDate();
            cu = cue.getCreditUtilization();
            if (cu instanceof DailyCreditUtilization) {
                if (log.isDebugEnabled())
                    log.debug("CWM.sendCreditUpdates: cu instance of DailyCreditUtilization");
                cwm.setCreditLimitCollection(cwm.getCreditLimitCollection(posDate));
                sendCreditUtilizationUpdates(cwm, cu, creditCpty, creditCptyOrg);
                updatesSent = true;
                break;
            }
        }
        // Reached only when no daily utilization was found; cu and posDate then hold the values
        // from the last event.
        if (!updatesSent && cu != null) {
            if (log.isDebugEnabled())
                log.debug("CWM.sendCreditUpdates: update not sent");
            cwm.setCreditLimitCollection(cwm.getCreditLimitCollection(posDate));
            sendCreditUtilizationUpdates(cwm, cu, creditCpty, creditCptyOrg);
        }
    }

    private void sendCreditUtilizationUpdates(CreditWorkflowMessage cwm, CreditUtilization cu, TradingParty creditCpty, Organization creditCptyOrg) {
        if (CreditLimit.creditCalcLog.isDebugEnabled())
                CreditLimit.creditCalcLog.debug(new StringBuilder(200).append("CWM.sendCreditUtilizationUpdates : Send JMS message. txId=")
                    .append(CreditUtilC.getTransactionId((Entity) cwm.getObject())).append(",creditProviderOrg=")
                    .append(cwm.getOrganization().getShortName())
                    .append(",creditCpty=").append(creditCpty.getShortName()).append(",col=")
                    .append(cwm.getCreditLimitCollection()).append(",txId=").append(CreditUtilC.getTransactionId((Entity) cwm.getObject()))
                    .append(",cu").append(cu).append(",event=").append(cwm.getEventName()).toString());
        // The debug line above runs even when updates are disabled.
        if (!isSendCreditUtilizationUpdates())
            return;
        if (cu == null) {
            log.warn("CWM.sendCreditUtilizationUpdates : No credit utilization for generating the update.");
            return;
        }
        try {
            // The update is a new message holding only the fields below, attached to the original
            // as its reply before it is handed off.
            CreditWorkflowMessage creditWorkflowMessage = CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, cwm.getLegalEntity());
            creditWorkflowMessage.setEvent(cwm.getEvent());
            creditWorkflowMessage.setCreditLimitCollection(cwm.getCreditLimitCollection());
            creditWorkflowMessage.setCreditUtilizationEventsForNotification(cwm.getCreditUtilizationEventsForNotification());
            creditWorkflowMessage.setStatus(cwm.getStatus());
            creditWorkflowMessage.setTransactionId(cwm.getTransactionId());
            creditWorkflowMessage.setTradeDate(cwm.getTradeDate());
            cwm.setReplyMessage(creditWorkflowMessage);
            // A successful message without an event gets a warning and a stack dump to trace the
            // caller; the update is still queued.
            if (cwm.getEvent() == null && isSuccess(cwm)) {
                log.warn("CWM.sendCreditUtilizationUpdates : DIAGNOSTIC LOGGING and stack trace - workflow event is not set.");
                Thread.dumpStack();
            }
            // The JMS send runs on the notification manager's pool, so this returns before the
            // message is sent and send errors do not reach the caller.
            notificationManager.getPooledExecutor().execute(
                    new CreditJmsUpdateThread(
                        creditWorkflowMessage,
                        cu,
                        creditCpty,
                        creditCptyOrg,
                        getJMSDestinationForCreditUtilizationUpdates()));
        } catch (Exception e) {
            log.warn("CWM.sendCreditUtilizationUpdates : Exception while sending credit utilization updates", e);
        }
    }


    private void setErrorsOnCreditWorkflowState(CreditWorkflowMessage cwm, CreditLimitWorkflowState clws) {
        // Existing workflow errors on the state are replaced only when the message has errors;
        // otherwise they are left as they were.
        Collection<ErrorMessage> creditErrors = cwm.getErrors();
        if (creditErrors != null && creditErrors.size() > 0) {
            WorkflowErrors errors = WorkflowFactory.newWorkflowErrors();
            for (ErrorMessage em : creditErrors)
                errors.addError(em.getErrorCode());

            clws.setWorkflowErrors(errors);
        }
    }

    private void setCreditWorkflowStateParameters(CreditWorkflowMessage cwm, CreditLimitWorkflowState clws) {
        // Appends the applied events to the state; undoCredit and performUndoReserve later replay
        // exactly these events.
        clws.getCreditUtilizationEvents().addAll(cwm.getCreditUtilizationEvents());
        //Set errors if any.
        setErrorsOnCreditWorkflowState(cwm, clws);
    }

    private void discardCreditUtilizationEvents(Collection<CreditUtilizationEvent> utilEvtList) {
        // Only the status changes; the events stay active and keep their amounts.
        for (CreditUtilizationEvent cue : utilEvtList) {
            cue.setStatus('P');
        }
    }

    private void resetNewCreditUtilizationEvents(Collection<CreditUtilizationEvent> eventsList) {
        for (CreditUtilizationEvent cue : eventsList)
            resetNewCreditUtilizationEvent(cue);
    }

    private void resetNewCreditUtilizationEvent(CreditUtilizationEvent cue) {
        // Zeroed and deactivated events are skipped by perform and by the undo replay.
        cue.setReservedAmount(0.0);
        cue.setUsedAmount(0.0);
        cue.setActive(false);
    }

    private Vector getReadOnlyClasses() {
        // Every transaction started by this class gets this list, not the other two.
        return readOnlyClassesWithInnerTransaction;
    }

    private boolean validateCreditRequest(Entity creditEntity, LegalEntity creditProviderLe,
                          TradingParty creditCpty, Organization creditCptyOrg, TradingParty creditTp) {
        // All five arguments must be non-null. Then the counterparty must belong to the provider
        // organization and to the given counterparty organization; the warning is logged only for
        // that second kind of mismatch.
        if (creditEntity != null && creditProviderLe != null && creditCpty != null && creditCptyOrg != null && creditTp != null) {
            Organization creditProviderOrg = creditProviderLe.getOrganization();
            if (creditProviderOrg != null && CreditUtilC.validateCreditCounterparty(creditProviderOrg, creditCpty) &&
                    CreditUtilC.validateCounterpartyOrganization(creditCpty, creditCptyOrg))
                return true;
            else {
                log.warn("CWM.validateCreditRequest : credit cpty is not associated with credit cpty org=" +
                creditCptyOrg + ",creditCpty=" + creditCpty);
                return false;
            }
        }
        return false;
    }

    private CreditWorkflowMessage validateCreditReserveRequest(Entity creditEntity, LegalEntity creditProviderLe,
                        TradingParty creditCpty, Organization creditCptyOrg, TradingParty creditTp) {
        if (!validateCreditRequest(creditEntity, creditProviderLe, creditCpty, creditCptyOrg, creditTp)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditReserveRequest : Credit parameters not specified.",
                    creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_DATA");
        }
        CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                    creditProviderLe, creditEntity, creditCpty, false, null);
        // A repeat reserve on an entity already marked reserved is rejected; lookups here pass a
        // null transaction and never create a state.
        if (clws != null && CreditLimitWorkflowStateUtilC.isCreditReserved(clws)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditReserveRequest : Credit already reserved.",
                    creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "CREDIT_ALREADY_RESERVED");
        }
        return CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe);
                    }

    private CreditWorkflowMessage validateCreditUnreserveRequest(Entity creditEntity, LegalEntity creditProviderLe,
             TradingParty creditCpty, Organization creditCptyOrg, TradingParty creditTp) {
        if (!validateCreditRequest(creditEntity, creditProviderLe, creditCpty, creditCptyOrg, creditTp)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditUnreserveRequest : Credit parameters not specified.",
                    creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_DATA");
                }
        CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                creditProviderLe, creditEntity, creditCpty, false, null);
        // Unreserve needs an existing state that is not already undone.
        if (clws == null) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditUnreserveRequest : Credit limit workflow state not found.",
                    creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE");
        }
        if (CreditLimitWorkflowStateUtilC.isCreditUndone(clws)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditUnreserveRequest : Credit already unreserved.",
                    creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_STATE_TRANSITION");
                }
        return CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe);
            }

    private CreditWorkflowMessage validateCreditTakeRequest(Trade trade, LegalEntity creditProviderLe,
                        TradingParty creditCpty, Organization creditCptyOrg, TradingParty creditTp) {

        if (!validateCreditRequest(trade, creditProviderLe, creditCpty, creditCptyOrg, creditTp)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditTakeRequest : Credit parameters not specified.",
                            trade, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_DATA");
        }
        CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                creditProviderLe, trade, creditCpty, false, null);
        // Prevents taking credit twice on the same trade.
        if (clws != null && CreditLimitWorkflowStateUtilC.isCreditUsed(clws)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditTakeRequest : Credit already used.",
                    trade, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "CREDIT_ALREADY_USED");
                }
        return CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe);
            }

    private CreditWorkflowMessage validateCreditUndoRequest(Trade trade, LegalEntity creditProviderLe,
               TradingParty creditCpty, Organization creditCptyOrg, TradingParty creditTp) {
        if (!validateCreditRequest(trade, creditProviderLe, creditCpty, creditCptyOrg, creditTp)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditUndoRequest : Credit parameters not specified.",
                    trade, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_DATA");
                }
        CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                            creditProviderLe, trade, creditCpty, false, null);

        // A missing state is not rejected here; undoCredit itself handles that case.
        if (clws != null && CreditLimitWorkflowStateUtilC.isCreditUndone(clws)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditUndoRequest : Credit already removed.",
                    trade, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "CREDIT_ALREADY_REMOVED");
                }
        return CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe);
            }

    private CreditWorkflowMessage validateCreditCheckRequest(Entity creditEntity, LegalEntity creditProviderLe,
               TradingParty creditCpty, Organization creditCptyOrg, TradingParty creditTp) {
        if (!validateCreditRequest(creditEntity, creditProviderLe, creditCpty, creditCptyOrg, creditTp)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditCheckRequest : Credit parameters not specified.",
                    creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_DATA");
                }
        CreditLimitWorkflowState clws = getCreditLimitWorkflowState(
                            creditProviderLe, creditEntity, creditCpty, false, null);

        // A check that has already succeeded is not repeated; the error code returned is
        // CREDIT_ALREADY_REMOVED.
        if (clws != null && CreditLimitWorkflowStateUtilC.isCreditCheckSucceeded(clws)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditCheckRequest : Credit already checked.",
                    creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "CREDIT_ALREADY_REMOVED");
                }
        return CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe);
            }

    private CreditWorkflowMessage validateCreditUpdateRequest(Entity creditEntity, LegalEntity creditProviderLe,
               TradingParty creditCpty, Organization creditCptyOrg, TradingParty creditTp) {
        if (!validateCreditRequest(creditEntity, creditProviderLe, creditCpty, creditCptyOrg, creditTp)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditUpdateRequest : Credit parameters not specified.",
                    creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_DATA");
                }
        return CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe);
            }

    private CreditWorkflowMessage validateCreditTakeReserveRequest(Entity request, Entity creditEntity, LegalEntity creditProviderLe,
                TradingParty creditCpty, Organization creditCptyOrg, TradingParty creditTp) {
        // The first entity is only required to be non-null; the remaining checks apply to the
        // second.
        if (request == null || !validateCreditRequest(creditEntity, creditProviderLe, creditCpty, creditCptyOrg, creditTp)) {
            log.warn(CreditUtilC.getCreditWorkflowLogMessage("CWM.validateCreditTakeReserveRequest : Credit parameters not specified.",
                            creditEntity, creditProviderLe, creditCpty, creditCptyOrg));
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_DATA");
            }
        return CreditUtilC.initialiseCreditWorkflowMessage(creditCpty, creditCptyOrg, creditProviderLe);
        }

    private CreditWorkflowMessage validateNewCreditUtilizationEvents(CreditWorkflowMessage cwm,
               Collection<CreditUtilizationEvent> utilEvents, Map<String, CreditUtilization> creditUtilMap) {
        // The first event carrying an error code fails the message and resets every new event, so
        // none is applied.
        if (utilEvents != null && !utilEvents.isEmpty()) {
            for (CreditUtilizationEvent cue : utilEvents) {
                String errCode = cue.getErrorCode();
                if (errCode != null) {
                    log.info("CWM.validateCreditUtilizationEvents : credit utilization with error code found." + errCode);
                    cwm.addError(errCode);
                    CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
                    resetNewCreditUtilizationEvents(utilEvents);
                    break;
                }
            }
        }
        // The event count must equal the number of utilizations found in the cache. For example, a
        // map with two entries (one rule, two dates) and only one built event fails with
        // INVALID_EVENT. A null list skips both checks.
        if (utilEvents != null && (creditUtilMap.size() != utilEvents.size())) {
            cwm.addError ("INVALID_EVENT");
            CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
        }
        return cwm;
            }


    protected void performCreditUtilizationTransaction(boolean refreshObject, CreditWorkflowMessage cwm,
            boolean calcDealingLimits, int retry, boolean allowExcess, boolean shouldSendUpdates,
            boolean isCreditProviderMaker, MarketDataSet mds, IdcTransaction tx) {
        // With no events the method returns at once, leaving the status as it was, and no handlers
        // are registered.
        Collection<CreditUtilizationEvent> utilEventsList = cwm.getCreditUtilizationEvents();
        if (utilEventsList.isEmpty()) {
            log.warn("CreditWorkflowManagerC.performCreditUtilizationTransaction.WARN : No credit utilization events in the credit workflow message.");
            return;
        }

        // Distinct utilizations touched by the events; the set is passed to both transaction
        // handlers.
        final Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(2);
        CreditUtilization cu;
        // Taken from the message, or from the first event's rule parent; the empty check above
        // makes sure that first event exists.
        final CounterpartyCreditLimitRule cclr = getCounterpartyCreditLimitRule(cwm);
        for (CreditUtilizationEvent cue : utilEventsList) {
            cu = cue.getCreditUtilization();
            creditUtils.add(cu);
            if (log.isDebugEnabled()) {
                StringBuilder bf = new StringBuilder(300);
                bf.append("CWM.performCreditUtilizationTransaction.DEBUG - credit utilization reserveAmt/used amt are ").
                    append(cu.getReservedAmount()).append('/').append(cu.getUsedAmount()).
                    append(" and utilization event reserve amount/used amount are  ").append(cue.getReservedAmount()).
                    append('/').append(cue.getUsedAmount()).append(" cu ").append(cu);
                log.debug(bf.toString());
            }
            cue.setCreditUtilization(cu);
        }

        // ------------------------------
        // Perform credit utilization now
        // ------------------------------
        boolean commitSuccess = false;
        cwm.setEventTime(3, System.nanoTime());

        // ---------------------------------------------
        // Calculate credit utilizations and persist now
        // ---------------------------------------------
        if (CreditLimitConstants.configMBean.isCreditUtilizationMemoryOnlyUpdateEnabled()) {
            // The counterparty rule's lock makes concurrent workflows on the same rule apply
            // amounts one at a time; finally releases it even if perform throws.
            try {
                cclr.getLock().lock();
                cwm.setEventTime(4, System.nanoTime());
                perform(cwm, isCreditProviderMaker, allowExcess, calcDealingLimits, mds, tx);
            } finally {
                cclr.getLock().unlock();
            }
            // When memory-only updates are disabled, no calculation runs here, commitSuccess stays
            // false and no handlers are added.
            if(isSuccess(cwm))
                commitSuccess = true;
        }

        // --------------------------------------------------
        // Send credit updates to registered credit observers
        // --------------------------------------------------
        if (shouldSendUpdates)
            sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
        // add credit utilization related handlers
        if (commitSuccess) {
            // Handlers are registered only after a successful calculation: a release handler to
            // recalculate the utilizations, a commit handler to notify, and the remote
            // synchronization functor.
            tx.addReleaseHandler(new CreditUtilizationRecalculationHandlerC(
                         utilEventsList, creditUtils, cwm.getEventName()));
            tx.addCommitHandler(new CreditUtilizationNotificationCommitHandlerC(
                        cclr, creditUtils, (Entity)cwm.getObject()));
            addRemoteCurrencyPairSynchronizationFunctor(cwm, tx);
        }
        cwm.setEventTime(5, System.nanoTime());

    }

    /**
     * Registers a remote functor on the transaction that synchronizes the credit utilization cache
     * with the credit utilization events of the workflow message.
     */
    private void addRemoteCurrencyPairSynchronizationFunctor(CreditWorkflowMessage cwm, IdcTransaction tx) {
        // Skipped only when remote position sync is disabled and the transaction is fake; in every
        // other combination the functor is added.
        if (!configMBean.isRemoteCurrencyPositionSyncEnabled() && tx.isFakeTransaction())
            return;
        HashMap<String, Object> propertiesMap = new HashMap<String, Object>(4);
        // The functor is addressed by class name with these properties, including the provider,
        // counterparty, event name and the ids added below.
        propertiesMap.put("idc_handler_remote_only", "1");
        propertiesMap.put("CreditProviderOrganization", cwm.getOrganization().getShortName());
        propertiesMap.put("CreditCounterparty", cwm.getTradingParty().getShortName());
        propertiesMap.put(CreditWorkflowManagerC.CREDIT_EVENT_PROPERTY, cwm.getEventName());
        setCreditUtilizationEventGuid(cwm, propertiesMap);
        tx.addRemoteFunctor (CreditUtilizationCacheSynchronizeNotificationFunctorC.class.getName(), propertiesMap);
    }

    private void setCreditUtilizationEventGuid(CreditWorkflowMessage cwm, Map<String, Object> propertiesMap) {
        // The id and GUID arrays are filled in the same iteration order, so index i of each refers
        // to the same event.
        int size = cwm.getCreditUtilizationEvents().size();
        long[] cuObjectIds = new long[size];
        String[] guids = new String[size];
        double[] ccySums = new double[size];
        double[] ccyAmtSums = new double[size];
        int index = 0;
        for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
            cuObjectIds[index] = cue.getCreditUtilization().getObjectID();
            guids[index] = cue.getGUID();
            double[] checksum = cue.getCreditUtilization().getCurrencyPositions().getCurrencyPositionChecksum();
            ccySums[index] = checksum[0];
            ccyAmtSums[index] = checksum[1];
            index++;
        }
        propertiesMap.put("CreditUtilization", cuObjectIds);
        propertiesMap.put("CreditUtilizationEvent", guids);
    }

    private void revertCreditAction(Collection<CreditUtilizationEvent> cueCollection, String creditEvent) {
        if (cueCollection == null || cueCollection.isEmpty()) {
            if (log.isDebugEnabled())
                log.debug("CWM.revertCreditAction : applied credit utilization event list is empty.");
            return;
            }
        else if (log.isDebugEnabled()) {
            log.debug("CWM.revertCreditAction : revert initiated for credit event: " +  creditEvent);
        }
        boolean isAppliedEvent;
        for (CreditUtilizationEvent cue : cueCollection) {
            CreditUtilization cu = cue.getCreditUtilization();
            // Only events whose last action is 'A' or 'E' changed their utilization and need it
            // put back; all others are just zeroed and deactivated.
            isAppliedEvent = 'A' == cue.getLastAction().charValue() ||
                            'E'  == cue.getLastAction().charValue();

            if (CreditMessageEvent.RESERVE.getName().equals(creditEvent)) {
                if (isAppliedEvent) {
                    // At most the utilization's current reserve is removed. For example, a
                    // utilization reserve of 500 with an event reserve of 800 reverts 500; a
                    // reserve of 1000 with an event of 300 reverts 300. The used amount is then
                    // recomputed by the calculator.
                    double revertAmt = (cu.getReservedAmount() > cue.getReservedAmount()) ?
                                                    cue.getReservedAmount() : cu.getReservedAmount();
                    // revert back the reserved amount
                    cu.updateReservedAmount(0.0 - revertAmt);
                    // revert back the used amount
                    cu.setUsedAmount(cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu));
                    }
                cue.setReservedAmount(0.0);
                cue.setUsedAmount(0.0);
                    }
            else if (CreditMessageEvent.USE.getName().equals(creditEvent)) {
                // A used amount is reverted by removing the event from the utilization's currency
                // positions and recomputing the used amount from what remains.
                if (isAppliedEvent) {
                    cu.getCurrencyPositions().removeCreditUtilizationEvent(cue);
                    cu.setUsedAmount(cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu));
                }
                cue.setUsedAmount(0.0);
                cue.setReservedAmount(0.0);
            }
            // Every event is deactivated, including those for events other than reserve and use,
            // whose amounts are left as they are.
            cue.setActive(false);
        }
        if (log.isDebugEnabled())
            log.debug("CWM.revertCreditAction : revert done for credit event: " +  creditEvent);
    }


    private static void setReadOnlyClassesWithoutInnerTransaction () {
        // The classes in this list are shared by both other lists, which copy it.
        readOnlyClassesWithoutInnerTransaction.add(CreditLimitRuleSetC.class);
        readOnlyClassesWithoutInnerTransaction.add(CounterpartyCreditLimitRuleC.class);
        readOnlyClassesWithoutInnerTransaction.add(CreditLimitClassificationC.class);
        readOnlyClassesWithoutInnerTransaction.add(UserC.class);
        readOnlyClassesWithoutInnerTransaction.add(OrganizationC.class);
        readOnlyClassesWithoutInnerTransaction.add(NamespaceC.class);
        readOnlyClassesWithoutInnerTransaction.add(StateC.class);
        readOnlyClassesWithoutInnerTransaction.add(TradingPartyC.class);
        readOnlyClassesWithoutInnerTransaction.add(LegalEntityC.class);
        readOnlyClassesWithoutInnerTransaction.add(FXPaymentParametersC.class);
        readOnlyClassesWithoutInnerTransaction.add(FXLegC.class);
        readOnlyClassesWithoutInnerTransaction.add(CreditLimitRuleC.class);
        readOnlyClassesWithoutInnerTransaction.add(RuleSetIndexC.class);
        readOnlyClassesWithoutInnerTransaction.add(FXMarketDataSetC.class);
        // Classes added only to the inner transaction list.
        readOnlyClassesWithInnerTransaction.add(MarketDataSetC.class);
        readOnlyClassesWithInnerTransaction.add(RuleC.class);
        readOnlyClassesWithInnerTransaction.add(RuleSetC.class);
        readOnlyClassesWithInnerTransaction.add(CreditUtilizationCalculatorC.class);
    }

    /**
     * The classes read-only without an inner transaction, and the credit utilizations.
     */
    private static void setReadOnlyClassesWithInnerTransaction () {
        // Copies the fourteen classes above and adds the two utilization types, so the list handed
        // to every transaction here holds twenty classes.
        readOnlyClassesWithInnerTransaction.addAll(readOnlyClassesWithoutInnerTransaction);
        readOnlyClassesWithInnerTransaction.add(CreditUtilizationC.class);
        readOnlyClassesWithInnerTransaction.add(DailyCreditUtilizationC.class);
    }


    protected Vector getCreditUtilizationTransactionReadOnlyClasses() {
        return creditUtilTransactionReadOnlyClasses;
    }

    private static void setCreditUtilizationTransactionReadOnlyClasses() {
        // This list reuses the base fourteen, then adds event, dealing, audit and workflow-state
        // classes; CreditUtilizationCalculatorC appears here and in the inner-transaction list.
        creditUtilTransactionReadOnlyClasses.addAll(readOnlyClassesWithoutInnerTransaction);
        creditUtilTransactionReadOnlyClasses.add(CreditUtilizationEventC.class);
        creditUtilTransactionReadOnlyClasses.add(FXCreditUtilizationEventC.class);
        creditUtilTransactionReadOnlyClasses.add(QuoteC.class);
        creditUtilTransactionReadOnlyClasses.add(RequestC.class);
        creditUtilTransactionReadOnlyClasses.add(FXSingleLegC.class);
        creditUtilTransactionReadOnlyClasses.add(FXSwapC.class);
        creditUtilTransactionReadOnlyClasses.add(FXLegDealingPriceC.class);
        creditUtilTransactionReadOnlyClasses.add(AuditEventC.class);
        creditUtilTransactionReadOnlyClasses.add(CreditLimitWorkflowStateC.class);
        creditUtilTransactionReadOnlyClasses.add(CreditUtilizationCalculatorC.class);
    }


    private boolean validateCreditConfiguration(CreditWorkflowMessage cwm, LegalEntity creditProviderLe,
                  Organization creditCptyOrg, TradingParty creditTp, Entity creditEntity,
                  Map<String, CreditUtilization> creditUtilMap, boolean checkTradingSuspendStatus) {
        boolean result = false;
        // A status above zero means credit is on for the pair; a status of 2 is rejected as
        // suspended when the check is asked for. A status of zero or below, or credit disabled in
        // configuration, skips straight to returning false with the status untouched.
        final int status = cuCache.getCreditStatus(cwm.getOrganization(), cwm.getTradingParty());
        if (configMBean.isCreditEnabled() && status > 0) {
            // During warm-up the workflow is skipped without failing, unless warm-up workflows are
            // enabled in configuration.
            boolean warmup = serverMbean.isServerWarmingUp() || IdcUtilC.isWarmUpObject(creditEntity);
            if (warmup && !configMBean.isCreditWorkflowWarmupEnabled()) {
                log.info("CWM.validateCreditConfiguration : Skipping credit workflow due to warm-up for entity=" + creditEntity);
                return false;
            }
            // The only configuration failure that depends on the caller's flag; every other
            // failure below applies whatever the flag.
            if (checkTradingSuspendStatus == true && 2 == status) {
                //Trading between le, tp is suspended.
                log.info("CWM.validateCreditConfiguration : trading is suspended between le=" + creditProviderLe
                    + " and tp=" + creditTp);
                cwm.setStatus(MessageStatus.FAILURE);
                cwm.addError("TRADING_SUSPENDED");
                return false;
            }
            CurrencyPair ccyPair = null;
            // Only FX trades supply a currency pair; requests, quotes and other entities pass null
            // to the exemption check.
            if (creditEntity instanceof FXTrade)
                ccyPair = ((FXTrade)creditEntity).getFXRateBasis().getCurrencyPair();
            Collection<CreditUtilizationCacheEntry> cces = cuManager.getCreditUtilizationCacheEntries (
                    creditProviderLe, creditCptyOrg, creditTp, creditEntity);
            if (cces == null || cces.isEmpty()) {
                log.info("CWM.validateCreditConfiguration : Credit Utilization is not available. cces=" + cces);
                cwm.setStatus(MessageStatus.FAILURE);
                cwm.addError("CREDIT_UTILIZATION_UNAVAILABLE");
                return false;
            }
            CounterpartyCreditLimitRule cclr = null;
            for (CreditUtilizationCacheEntry cce : cces) {
                // The first cache entry decides the counterparty rule and the enabled rule list
                // for the whole message; later entries only add utilizations.
                if (cclr == null) {
                    cclr = cce.getCounterpartyCreditLimitRule();
                    cwm.setCreditLimitRules(CreditUtilC.getEnabledCreditLimitRules(cclr));
                    cwm.setCounterpartyCreditLimitRule(cclr);
                    if (cwm.getCreditLimitRules().isEmpty()) {
                        log.warn ("CWM.validateCreditConfiguration : No credit methodologies are enabled. cce=" + cce);
                        cwm.setStatus(MessageStatus.FAILURE);
                        cwm.addError("CREDIT_METHODOLOGY_UNAVAILABLE");
                        return false;
                    }
                }
                // Any entry without valid utilizations fails the whole check, even if earlier
                // entries were fine.
                if (!cce.validateCreditUtilizations()) {
                    log.warn("CWM.validateCreditConfiguration : Credit Utilization is not available. cce=" + cce);
                    cwm.setStatus(MessageStatus.FAILURE);
                    cwm.addError("CREDIT_UTILIZATION_UNAVAILABLE");
                    return false;
                }
                for (CreditUtilization cu : cce.getCreditUtilizations()) {
                    // Written with the same rule-GUID-plus-formatted-date key that
                    // createCreditUtilizationEvent reads.
                    creditUtilMap.put(cu.getCreditLimitRule().getGUID() + cce.getDate().getFormattedDate(2), cu);
                }
                result = true;
                // An exempt currency pair ends the scan at once: the message is marked exempt, so
                // callers return success without building events.
                if (cce.isCurrencyPairExempted(ccyPair)) {
                    if (log.isInfoEnabled()) {
                        StringBuilder builder = new StringBuilder("CWM.validateCreditConfiguration : Currency Pair Exempted=");
                        builder.append(ccyPair).append(" for cpl=").append(cwm.getOrganization().getShortName());
                        log.info(builder.toString());
                    }
                    result = true;
                    cwm.setCreditExempt(true);
                    return result;
                }
            }
        }
        // Reaching here with false means credit was disabled or the pair's status was zero or
        // below, since every other false path returns earlier.
        if (!result && log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CWM.validateCreditConfiguration : Credit is not enabled for org=")
                .append(cwm.getOrganization()).append(",tp=").append(cwm.getTradingParty())
                .append(",creditCptyOrg=").append(cwm.getTradingPartyOrganization()).toString());
        return result;
    }


    private CounterpartyCreditLimitRule getCounterpartyCreditLimitRule (CreditWorkflowMessage cwm) {
        CounterpartyCreditLimitRule cclr = cwm.getCounterpartyCreditLimitRule();
        // Falls back to the parent rule of the first event's utilization rule when validation did
        // not set one, as in the undo paths that skip validateCreditConfiguration.
        if (cclr == null) {
            CreditUtilization cu = ((CreditUtilizationEvent)cwm.getCreditUtilizationEvents().toArray()[0]).getCreditUtilization();
            CreditLimitRule clr = cu.getCreditLimitRule();
            cclr = (CounterpartyCreditLimitRule)clr.getParentRule();
        }
        return cclr;
    }

    private String getEventsLog(CreditWorkflowMessage cwm) {
        try {
            final String cpo = (cwm.getOrganization() != null) ? cwm.getOrganization().getShortName() : null;
            final String cc = (cwm.getTradingParty() != null) ? cwm.getTradingParty().getShortName() : null;
            final String cco = (cwm.getTradingPartyOrganization() != null) ? cwm.getTradingPartyOrganization().getShortName() : null;
            StringBuilder buf = new StringBuilder(300).append("Credit event timing for TxId=").append(CreditUtilC.getTransactionId((Entity)cwm.getObject()));
            buf.append(",cr=").append(cpo).append('>').append(cc).append('@').append(cco);
            // Slot 0 prints its raw nanosecond stamp, and each later slot prints the gap from the
            // slot before it. For example, stamps 100, 160 and 250 print 100, 60 and 90.
            for (int i = 0; i < CreditWorkflowMessageC.TAKE_CREDIT_EVENTS.length; i++) {
                buf.append(',');
                buf.append(CreditWorkflowMessageC.TAKE_CREDIT_EVENTS[i]);
                buf.append('=');
                buf.append(i > 0 ? cwm.getEventTime(i) - cwm.getEventTime(i-1) : cwm.getEventTime(i));
            }
            // Total time from entry to end in microseconds: (t6 − t0) / 1000, so 1,450,000 ns
            // gives 1450.
            buf.append(",total micro=").append((cwm.getEventTime(6) - cwm.getEventTime(0))/1000);
            return buf.toString();
        }
        catch (Exception e) {
            log.warn ("CWM.getEventsLog : entity=" + cwm.getObject(), e);
        }
        return null;
    }

    private void doSyntheticSubscription(LegalEntity le1, LegalEntity le2) {
        try {
            // Builds subscription info for the two legal entities and queues a cache fetch task on
            // the notification pool, with the configured end-of-day rebuild delay as a parameter.
            CreditDealingLimitSubscriptionInfo subscriptionInfo =
                new CreditDealingLimitSubscriptionInfoC(le1, le2, false);
            Object[] params = new Object[]{
                subscriptionInfo, configMBean.getCreditEndOfDayCacheEntryRebuildDelay()};
            // The task runs on the pool thread; exceptions from building or queueing it are logged
            // and not passed on to the caller.
            CreditNotificationManagerC.getInstance().getPooledExecutor()
                .execute(new CreditUtilizationCacheFetchFromSubscriptionsC(3, params));
        }
        catch (Exception e) {
            log.error("CWM.doSyntheticSubscription "
                +": Exception while subscribing for le1=" + le1 + ",le2=" + le2, e);
        }
    }
}
