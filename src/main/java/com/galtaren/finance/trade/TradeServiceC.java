package com.galtaren.finance.trade;

import com.galtaren.SEF.SEFUtilC;
import com.galtaren.SEF.log.SEFTradeLogger;
import com.galtaren.SEF.validation.SEFValidator;
import com.galtaren.USI.USIUtilC;
import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRuleService;
import com.galtaren.finance.creditLimit.CreditLimitRuleServiceFactory;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.DealC;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.facade.RequestPriceFacade;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXCoverRate;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXSSPTrade;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.fx.FXTradeC;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.finance.trade.configuration.TradeServiceConstants;
import com.galtaren.finance.trade.ejb.TradeDownloadServiceC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.trade.functor.TradeServiceTransactionFunctor;
import com.galtaren.finance.trade.query.DoneCptyTradesNamedQueryC;
import com.galtaren.finance.trade.query.DoneTradesNamedQueryC;
import com.galtaren.finance.trade.validation.TradeAllocationValidatorC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.ParameterReference;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryResult;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.persistence.ejb.TransactionIdFacadeC;
import com.galtaren.query.NamedQuery;
import com.galtaren.query.PageQueryService;
import com.galtaren.query.PageQueryServiceC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryResultC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.DisplayPreferenceC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.StopWatchC;
import com.galtaren.util.StringUtilC;
import com.galtaren.workflow.ChangeSetC;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Service object for doing any state transitions for <code>Trade</code>.
 */

public class TradeServiceC implements TradeService {
    protected Log log = LogFactory.getLog(getClass());
    
    /**
     * Holds whatever organization setOrg last stored; getOrganization returns it, and none of the
     * workflow methods in this class read it. Being transient, Java serialization leaves it out.
     */
    private transient  Organization organization = null;
    /**
     * Read once when the service is built; it names the TradeStateFacade and TransactionIdFacade
     * used here and supplies the credit switches, the tolerated credit error codes, the done-trade
     * limits, the UPI product, and the entity-update and NZD roll switches.
     */
    private TradeConfigurationMBean config = TradeConfigurationFactory.getTradeConfigurationMBean();
    /**
     * Used by sendEntityUpdate to publish trade updates and by allocateTrade to clone the trade
     * for each allocation.
     */
    private EntityService entityService = EntityServiceFactory.getEntityService();
    /**
     * When false, sendTradeDownloadMessage skips the call to the download service and returns the
     * message it was given; setSendDownloadMessageEnabled changes it.
     */
    private boolean enableSendDownloadMessage = true;
    /**
     * Looked up once from the reference data cache by the short name CoveredTrade;
     * executePrimeBrokerCoverTradeWorkflow attaches it to the new ExternalSystemId it creates on a
     * cover trade that has no CoveredTrade id yet.
     */
    private ExternalSystem coveredTradeExtSys = (ExternalSystem)ReferenceDataCacheC.getInstance().getEntityByShortName("CoveredTrade", ExternalSystemC.class, null, 'A');
            
    /**
     * @return the config
     */
    public TradeConfigurationMBean getConfig() {
        return config;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.trade.TradeService#getOrganization()
     */
    public Organization getOrganization() {
        return organization;
    }

    public void setOrg(Organization org) {
        organization = org;
    }
    /**
     * Performs the CREATE state transition for the trade of this <code>WorkflowMessage</code>,
     * processes each counterparty and sends the entity updates.
     * If the status is FAILURE then an error was encountered while processing the trade.
     */

    public WorkflowMessage createTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
    	// Transaction state is read once; when a non-fake session transaction is open, the trade
    	// is replaced by its registered object before updateTradeAttributes runs, so the changes
    	// below land on that object.
    	boolean isInTransaction = isInTransaction();
        // The request's quotes are replaced by a one-element list holding only the accepted quote;
        // a request without an accepted quote keeps its quotes unchanged.
        List<Quote> quotes = new ArrayList<Quote>(1);
         if( trade.getRequest() != null && trade.getRequest().getAcceptedQuote() != null ) {
            quotes.add( trade.getRequest().getAcceptedQuote() );
            trade.getRequest().setQuotes( quotes );
        }
        // DisplayPreferenceC and ChangeSetC are added as read-only classes to the transaction's
        // EclipseLink UnitOfWork, so changes to them are not written on commit; an
        // IdcNoSuchObjectException here is only logged and creation goes on.
        if (isInTransaction){
        	try{
        		UnitOfWork uow = IdcSessionManager.getInstance().getTransaction().getUOW();
        		uow.addReadOnlyClass(DisplayPreferenceC.class);
        		uow.addReadOnlyClass(ChangeSetC.class);
        	} catch (IdcNoSuchObjectException e) {
                log.warn("TS.createTrade : Exception while creating trade="+  trade, e);               
            }
        }
        if (isInTransaction)
        	trade = (Trade)trade.getRegisteredObject();
        WorkflowMessage workflowMessage = null;
        try {
        	// CREATE is the one event for which updateTradeAttributes skips updateCounterparties,
        	// so counterparties A and B stay as the caller set them; status, references, symbol,
        	// maker user and SEF attributes are still set.
        	trade = updateTradeAttributes( trade , "CREATE");
        	// The steps run in a fixed order: attributes and business execution date, a fresh
        	// CREATE message, the created state, counterparty processing without new cpty trades
        	// but with downloads, and last the entity update, which sees the state just set.
        	processedByAllStates(trade);
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_CREATE_EVENT, sourceWfMsg );
            workflowMessage = doTradeStateTransition(workflowMessage);
            workflowMessage = processEachCpty(workflowMessage, false , true);
            if (log.isDebugEnabled()) {
            log.debug( "TS.createTrade : Completed CreateTrade and begin send updates for trade guid : " + trade.getGUID());
            }
            sendEntityUpdate( trade, workflowMessage, null );
        } catch (Exception e) {
            // Any exception turns the message into a FAILURE; when the failure happens before
            // initializeWorkflowMessage returned, the caller gets null instead.
            log.warn("TS.createTrade : Error encountered for Trade="+  trade, e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }
    
    /**
     * Joins the errors of a credit or workflow message into one log string, one 'Code::
     * <code>,Exception is<exception>' chunk per error with no separator between chunks; a null or
     * empty error collection yields an empty string.
     */
    private String getErrors(WorkflowMessage wfMsg) {
        Collection<ErrorMessage> errors = wfMsg.getErrors();
        if (errors == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(100);
        for (ErrorMessage msg : errors) {
            sb.append("Code:: ");sb.append(msg.getErrorCode());sb.append(",Exception is");sb.append(msg.getException());
        }
        return sb.toString();
    }
    
    /**
     * Scans the configured valid credit error codes and returns false at the first one present on
     * the credit message, true when none is present. Callers fail a credit step only when its
     * status is FAILURE and this returns true, so a failure carrying one of the listed codes is
     * let through; with an empty code list every FAILURE counts.
     */
    private boolean isNotValidErrorMessage(CreditWorkflowMessage cwm) {
        String[] validCodes = config.getValidCreditErrorCodes();
        for (String errorCode:validCodes) {
            if ( cwm.getError(errorCode) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is a wrapper method, which implements <code>createTrade( trade, null )</code>, i,e.
     * calls <code>createTrade</code> with a second param as null.
     *
     * @param trade
     * @return WorkflowMessage
     */
    
    public WorkflowMessage createTrade( Trade trade ) {
        return createTrade(trade, null);
    }
    
    /**
     * Amends a net trade with the same steps as amendTrade but without undoing or taking credit,
     * and with the netted trades detached while counterparties are processed. OriginalCounterparty
     * and isCounterpartyA are read from sourceWfMsg itself, so a null source message throws after
     * the message is built and the call returns FAILURE.
     */
    public WorkflowMessage amendNetTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
            // Counterparty and timestamp changes go to the registered copy when in a transaction,
            // while the message, logging and netted-trade handling use the trade as passed in.
            Trade regTrade = (isInTransaction) ? (Trade)trade.getRegisteredObject() : trade;
            SEFTradeLogger.logTrade(trade, "AMEND");
            regTrade.setEtlTimestamp(new Timestamp(System.currentTimeMillis()));
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_AMEND_EVENT, sourceWfMsg );
            Counterparty oldCptyOnTrade = (Counterparty)sourceWfMsg.getParameterValue("OriginalCounterparty");
            Object temp     = sourceWfMsg.getParameterValue("isCounterpartyA");
            // isCounterpartyA defaults to true when the parameter is absent, meaning counterparty
            // A is taken to be the side whose counterparty was replaced.
            boolean isCptyAModified = true;
            if (temp != null) {
                isCptyAModified = (Boolean)temp;
            }
            // The AMEND transition is checked before anything is rewired: from a state that is not
            // verified, confirmed, amended, netted or net it marks the message FAILURE with
            // INVALID_TRADE_STATE and returns with the counterparties untouched.
            workflowMessage = doTradeStateTransition( workflowMessage);
            if( workflowMessage.getStatus().equals(MessageStatus.FAILURE)) {
                log.info("TS.amendNetTrade : Trade was NOT rebooked " + trade.getTransactionID() + ", returning.. status is failure");
                return workflowMessage;
            }
            // Only when an original counterparty was passed: the changed side's cpty trade gets
            // the new legal entity, the other side's cpty trade gets the trading party the new
            // entity has in the other side's organization, and the old short name is stored as
            // counterpartyA or counterpartyB for the download. Changing A also resets the taker;
            // changing B resets the maker.
            if (oldCptyOnTrade != null) {
                if (isCptyAModified) {
                    regTrade.getCptyTrade('A').setLegalEntity((LegalEntity)regTrade.getCounterpartyA());
                    regTrade.getCptyTrade('B').setTradingParty(CounterpartyUtilC.getTradingParty(regTrade.getCounterpartyA(), regTrade.getCounterpartyB().getOrganization()));
                    workflowMessage.setParameterValue("counterpartyA", oldCptyOnTrade.getShortName());
                    regTrade.setTakerCounterparty(regTrade.getCounterpartyA());
                } else {
                    regTrade.getCptyTrade('B').setLegalEntity((LegalEntity)regTrade.getCounterpartyB());
                    regTrade.getCptyTrade('A').setTradingParty(CounterpartyUtilC.getTradingParty(regTrade.getCounterpartyB(), regTrade.getCounterpartyA().getOrganization()));
                    workflowMessage.setParameterValue("counterpartyB", oldCptyOnTrade.getShortName());
                    regTrade.setMakerCounterparty(CounterpartyUtilC.getTradingParty(regTrade.getCounterpartyB(), regTrade.getCounterpartyA().getOrganization()));
                }
                
                // Runs after both cpty trades were updated so the refresh sees the final
                // counterparties.
                TradeCloneServiceC.refreshCptysOnCptyTrades(regTrade);
            }
            
            // LEIs and UPI are recomputed after rewiring because setLEIs reads counterparties A
            // and B and setUPI reads counterparty A's organization.
            setLEIs( regTrade);
            setUPI( regTrade );
            // The netted trades are copied before being cleared so they can be put back once
            // processEachCpty has run.
            Collection<Trade> nettedTrades = new ArrayList<Trade>(trade.getNettedTrades());
            trade.setNettedTrades(null);
            workflowMessage = processEachCpty(workflowMessage, false, true);
            trade.setNettedTrades(nettedTrades);
            sendEntityUpdate( trade, workflowMessage, null );
            // The functor is only called inside a real transaction; outside one the amend ends
            // after the entity update.
            if(isInTransaction) {
                TradeServiceTransactionFunctor.amendTrade(trade, sourceWfMsg);
            }
            log.info("TS.amendNetTrade : Trade was amended "+trade.getTransactionID()+ ", isCptyAModified = " + isCptyAModified+",oldCptyOnTrade = " +oldCptyOnTrade+ ", new cpty a "+ trade.getCounterpartyA() + ", cpty b is " + trade.getCounterpartyB()+ 
            ", taker cpty " + trade.getTakerCounterparty()+ ", maker cpty " + trade.getMakerCounterparty());
        } catch (Exception e) {
            log.warn("TS.amendNetTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }
    
    /**
     * Amends a trade that is verified, confirmed, amended, netted or net. It stamps the ETL
     * timestamp, moves the trade to amended, rewires the changed counterparty, moves credit from
     * the old counterparty pair to the new one while the trade is not past settlement, recomputes
     * LEIs and UPI, downloads and publishes. Any failing step returns the message with status
     * FAILURE and an error code.
     */
    public WorkflowMessage amendTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
            Trade regTrade = (isInTransaction) ? (Trade)trade.getRegisteredObject() : trade;
            SEFTradeLogger.logTrade(trade, "AMEND");
            regTrade.setEtlTimestamp(new Timestamp(System.currentTimeMillis()));
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_AMEND_EVENT, sourceWfMsg );
            // Parameters are read from the new message, which holds copies of the source message's
            // parameters; with a null source neither parameter is present and no counterparty
            // rewiring or credit swap for a changed party takes place.
            Counterparty oldCptyOnTrade = (Counterparty)workflowMessage.getParameterValue("OriginalCounterparty");
            Object temp     = workflowMessage.getParameterValue("isCounterpartyA");
            boolean isCptyAModified = true;
            if (temp != null) {
                isCptyAModified = (Boolean)temp;
            }

            workflowMessage = doTradeStateTransition( workflowMessage);
            if( workflowMessage.getStatus().equals(MessageStatus.FAILURE)) {
                log.info("TS.amendTrade : Trade was NOT rebooked " + trade.getTransactionID() + ", returning.. status is failure");
                return workflowMessage;
            }

            if (oldCptyOnTrade != null) {
                if (isCptyAModified) {
                    regTrade.getCptyTrade('A').setLegalEntity((LegalEntity)regTrade.getCounterpartyA());
                    regTrade.getCptyTrade('B').setTradingParty(CounterpartyUtilC.getTradingParty(regTrade.getCounterpartyA(), regTrade.getCounterpartyB().getOrganization()));
                    workflowMessage.setParameterValue("counterpartyA", oldCptyOnTrade.getShortName());
                    regTrade.setTakerCounterparty(regTrade.getCounterpartyA());
                } else {
                    regTrade.getCptyTrade('B').setLegalEntity((LegalEntity)regTrade.getCounterpartyB());
                    regTrade.getCptyTrade('A').setTradingParty(CounterpartyUtilC.getTradingParty(regTrade.getCounterpartyB(), regTrade.getCounterpartyA().getOrganization()));
                    workflowMessage.setParameterValue("counterpartyB", oldCptyOnTrade.getShortName());
                    regTrade.setMakerCounterparty(CounterpartyUtilC.getTradingParty(regTrade.getCounterpartyB(), regTrade.getCounterpartyA().getOrganization()));
                }
                
                TradeCloneServiceC.refreshCptysOnCptyTrades(regTrade);
            }
            // The settlement date is the single leg's value date, leg1's value date for an
            // FXSSPTrade, and the near leg's value date otherwise; any other trade type is cast to
            // FXSwap here.
            IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
            IdcDate tradeSettlementDate =  ( regTrade instanceof FXSingleLeg) ? ((FXSingleLeg)regTrade).getFXLeg().getFXPayment().getValueDate()
                              : ( regTrade instanceof FXSSPTrade) ? ((FXSSPTrade)regTrade).getFXLeg("leg1").getFXPayment().getValueDate()
                              : ((FXSwap)regTrade).getNearLeg().getFXPayment().getValueDate();
            // Credit is redone only when credit is enabled, the current trade date is on or before
            // the settlement date, and the avoid-credit-failures-on-cancel-rebook switch is off.
            // Example: a value date equal to the current trade date still redoes credit; a value
            // date one day earlier does not.
            if (config.isEnableCredit() && currentTradeDate.isEarlierThanOrEqualTo(tradeSettlementDate) && !config.isAvoidCreditFailuresOnCancelRebook()) {
                CreditLimitRuleService creditLimitSvc = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
                CreditWorkflowMessage cwm = null;
                Counterparty newCptyA = regTrade.getCounterpartyA();
                Counterparty newCptyB = regTrade.getCounterpartyB();
                // The finally block puts both new counterparties back whether or not
                // undoBilateralCredit throws, so the trade leaves this block holding the new ones.
                try {
                    // the old counterparty is put back on the trade while its credit is undone
                    if(isCptyAModified) {
                        regTrade.setCounterpartyA(oldCptyOnTrade);
                    } else {
                        regTrade.setCounterpartyB(oldCptyOnTrade);
                    }
                    // Credit is undone between the old legal entity and the legal entity behind
                    // the unchanged side's trading party: B's when A changed, A's when B changed.
                    cwm = creditLimitSvc.undoBilateralCredit((LegalEntity)oldCptyOnTrade, isCptyAModified ? ((TradingParty)regTrade.getCounterpartyB()).getLegalEntity():((TradingParty)regTrade.getCounterpartyA()).getLegalEntity(), regTrade );
                } finally {
                    regTrade.setCounterpartyA(newCptyA);
                    regTrade.setCounterpartyB(newCptyB);
                }
                // An undo failure ends the amend with UNDO_CREDIT_FAILED unless the credit message
                // carries one of the tolerated codes checked by isNotValidErrorMessage.
                if(cwm.getStatus().equals(MessageStatus.FAILURE) && isNotValidErrorMessage(cwm)) {
                    log.info("TS.amendTrade : Undoing credit failed for trade " +  regTrade.getTransactionID() +" for cpty1 " + oldCptyOnTrade + ", cpty2 "+ regTrade.getCounterpartyB()+", cwm "+ cwm +", errors " + getErrors(cwm));
                    workflowMessage.setStatus(MessageStatus.FAILURE);
                    workflowMessage.setError("UNDO_CREDIT_FAILED", null);
                    return workflowMessage;
                }
                 // This check runs after the old credit was undone, so returning here leaves the
                 // message FAILURE with INVALID_TRADING_RELATIONSHIP and no credit taken for the
                 // new pair.
                 if (!CounterpartyUtilC.isValidRelationShip((LegalEntity)regTrade.getCounterpartyA(), ((TradingParty)regTrade.getCounterpartyB()).getLegalEntity())) {
                    workflowMessage.setStatus(MessageStatus.FAILURE);
                    workflowMessage.setError("INVALID_TRADING_RELATIONSHIP", null);
                    log.info("TS.amendTrade : Trade was NOT rebooked " + trade.getTransactionID() + ", returning. Invalid relationship");
                    return workflowMessage;
                }
                // New credit is taken for counterparty A's legal entity against the legal entity
                // behind B's trading party; a FAILURE without a tolerated code ends the amend with
                // TAKE_CREDIT_FAILED.
                cwm = creditLimitSvc.takeBilateralCredit((LegalEntity)regTrade.getCounterpartyA(), ((TradingParty)regTrade.getCounterpartyB()).getLegalEntity(), regTrade,true, false);
                if (cwm.getStatus().equals(MessageStatus.FAILURE) && isNotValidErrorMessage(cwm)) {
                    log.info("TS.amendTrade : Taking credit failed for trade " +  regTrade.getTransactionID() +" for cpty1 " + regTrade.getCounterpartyA() + ", cpty2 "+ regTrade.getCounterpartyB()+", cwm "+ cwm +", errors " + getErrors(cwm));
                    workflowMessage.setStatus(MessageStatus.FAILURE);
                    workflowMessage.setError("TAKE_CREDIT_FAILED", null);
                    return workflowMessage;
                }
            }
            setLEIs( regTrade);
            setUPI( regTrade);
            // When the request has netting enabled, counterparty processing runs without sending
            // downloads; a trade without a request downloads as usual.
            boolean shouldNotSendSTP = (trade.getRequest()!=null)?trade.getRequest().isNettingEnabled():false;
            workflowMessage = processEachCpty(workflowMessage, false, !shouldNotSendSTP);
            sendEntityUpdate( trade, workflowMessage, null );
            if(isInTransaction) {
                TradeServiceTransactionFunctor.amendTrade(trade, sourceWfMsg);
            }
            log.info("TS.amendTrade : Trade was amended "+trade.getTransactionID()+ ", isCptyAModified = " + isCptyAModified+",oldCptyOnTrade = " +oldCptyOnTrade+ ", new cpty a "+ trade.getCounterpartyA() + ", cpty b is " + trade.getCounterpartyB()+ 
            ", taker cpty " + trade.getTakerCounterparty()+ ", maker cpty " + trade.getMakerCounterparty());
        } catch (Exception e) {
            log.warn("TS.amendTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }


    public WorkflowMessage amendTrade( Trade trade ) {
        return amendTrade(trade, null);
    }

    public WorkflowMessage confirmTrade( Trade trade ) {
        return confirmTrade( trade, null );
    }

    /**
     * Confirms the trade and, when it has one, its cover trade first. The cover trade then gets
     * the covered trade's VrfySentByApp, RjctSentByApp and CnfrmByUser values and is returned in
     * the CoverTrade parameter.
     */
    public WorkflowMessage confirmTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
            if(isInTransaction)
               trade = (Trade)trade.getRegisteredObject();
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_CONFIRM_EVENT, sourceWfMsg );
            // A cover-id string ending in C on a trade whose own id does not end in C marks a
            // covered trade; its cover trade is fetched from the trade cache with the whole string
            // as key, so only a single cover id is handled here.
            if( trade.getCoverTradeTxIds() != null && trade.getCoverTradeTxIds().endsWith("C") && !trade.getTransactionID().endsWith("C")) {
                Trade newTrade = TradeCacheC.getInstance().get(trade.getCoverTradeTxIds(),null);
                if( newTrade != null ) {
                    if(isInTransaction)
                       newTrade = (Trade)newTrade.getRegisteredObject();
                 // The nested message is built around the covered trade, but the nested
                 // confirmTrade builds its own message around the cover trade and only copies
                 // parameters and the map from this one.
                 final WorkflowMessage wfm = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_CONFIRM_EVENT, sourceWfMsg );
              
                  // The cover trade's own id ends in C, so the nested call does not look for a
                  // further cover trade.
                  confirmTrade(newTrade, wfm);
                  workflowMessage.setParameterValue("CoverTrade", newTrade);
                  newTrade.setVrfySentByApp( trade.getVrfySentByApp() );
                  newTrade.setRjctSentByApp( trade.getRjctSentByApp() );
                  newTrade.setCnfrmByUser( trade.getCnfrmByUser() );
                } else {
                    // A cover trade missing from the cache is only logged; the covered trade is
                    // still confirmed.
                    log.warn("TS.confirmTrade : Trade "+trade.getCoverTradeTxIds()+" not available in Database. It is fine if this error is happening on Trader server ");
                }
            }
            // The covered trade's state changes only after its cover trade was handled.
            workflowMessage = doTradeStateTransition(workflowMessage);
            sendEntityUpdate( trade, workflowMessage, null );
        } catch (Exception e) {
            log.warn("TS.confirmTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }

    public WorkflowMessage confirmNetTrade( Trade trade ) {
        return confirmNetTrade( trade, null );
    }

    /**
     * Confirms a net trade together with all its cover trades, which it returns as a list in the
     * CoverTrade parameter.
     */
    public WorkflowMessage confirmNetTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
            if(isInTransaction)
               trade = (Trade)trade.getRegisteredObject();
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_CONFIRM_EVENT, sourceWfMsg );
            List<Trade> coverTrades = new ArrayList<Trade>();
            if( trade.getCoverTradeTxIds() != null && trade.getCoverTradeTxIds().endsWith("C") && !trade.getTransactionID().endsWith("C")) {
                // The cover-id string is split on '-', so '100C-200C' gives '100C' and '200C', and
                // each one found in the trade cache is confirmed; the C-suffix test looks only at
                // the end of the whole string.
                String[] coverTradeTxIds = trade.getCoverTradeTxIds().split("-");
                for(String aCoverTradeTxId : coverTradeTxIds) {
                    Trade newTrade = TradeCacheC.getInstance().get(aCoverTradeTxId,null);
                    if( newTrade != null ) {
                        if(isInTransaction)
                           newTrade = (Trade)newTrade.getRegisteredObject();
                      final WorkflowMessage wfm = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_CONFIRM_EVENT, sourceWfMsg );
                  
                      confirmTrade(newTrade, wfm);
                      newTrade.setVrfySentByApp( trade.getVrfySentByApp() );
                      newTrade.setRjctSentByApp( trade.getRjctSentByApp() );
                      newTrade.setCnfrmByUser( trade.getCnfrmByUser() );  
                      coverTrades.add(newTrade);
                    } else {
                        log.warn("TS.confirmNetTrade : Trade "+trade.getCoverTradeTxIds()+" not available in Database. It is fine if this error is happening on Trader server ");
                    }
                }
            }
            workflowMessage = doTradeStateTransition(workflowMessage);
            sendEntityUpdate( trade, workflowMessage, null );
           // CoverTrade is set after the entity update and holds the cover trades found, possibly
           // an empty list.
           workflowMessage.setParameterValue("CoverTrade", coverTrades);
        } catch (Exception e) {
            log.warn("TS.confirmNetTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }

    public WorkflowMessage cancelTrade( Trade trade ) {
        return cancelTrade(trade, null);
    }

    /**
     * Cancels a trade: refuses a settled trade unless the maker organization allows it, moves the
     * trade to cancelled, refreshes request price averages, undoes bilateral credit for trades not
     * yet past settlement, then downloads and publishes.
     */
    public WorkflowMessage cancelTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
            Trade regTrade = (isInTransaction) ? (Trade)trade.getRegisteredObject() : trade;
            SEFTradeLogger.logTrade(trade, "CANCEL");
            workflowMessage = initializeWorkflowMessage( regTrade, TradeServiceConstants.MSG_EVT_CANCEL_EVENT, sourceWfMsg );
            IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
            // The trade counts as unsettled when a value date is strictly after the current trade
            // date: the single leg's, either swap leg's, or leg1's for an FXSSPTrade; any other
            // type stays false and is treated as settled. Example: current date the 10th and value
            // date the 10th gives settled, the 11th gives unsettled.
            boolean unSettledTrade=false;
            if (trade instanceof FXSingleLeg) {
                unSettledTrade = ((FXSingleLeg)trade).getFXLeg().getFXPayment().getValueDate().isLaterThan(currentTradeDate);
            } else if (trade instanceof FXSwap) {
                unSettledTrade = ((FXSwap)trade).getNearLeg().getFXPayment().getValueDate().isLaterThan(currentTradeDate) ||((FXSwap)trade).getFarLeg().getFXPayment().getValueDate().isLaterThan(currentTradeDate);
            } else if (trade instanceof FXSSPTrade) {
                unSettledTrade = ((FXSSPTrade)trade).getFXLeg("leg1").getFXPayment().getValueDate().isLaterThan(currentTradeDate);
            }
            // The maker organization is that of counterparty B's legal entity; its
            // allow-cancel-of-settled-trades flag decides whether a settled trade may go on.
            Organization makerOrg = CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB()).getOrganization();
            if (!unSettledTrade && !makerOrg.isAllowCancelOfSettledTrades()) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
                workflowMessage.setError("SETTLED_TRADE_NOT_CANCELLED", null);
                log.info("TS.cancelTrade : Trade was NOT cancelled "+trade.getTransactionID()+ ", returning. Settled trade cannot be cancelled ");
                return workflowMessage;
            }
            regTrade.setEtlTimestamp(new Timestamp(System.currentTimeMillis()));
            // CANCEL is accepted only from verified, confirmed, manual, net or netted; the status
            // is checked only after the request price refresh below, so those prices are refreshed
            // even when the transition failed.
            workflowMessage = doTradeStateTransition(workflowMessage);
            
            // For a single-leg trade with a request, the singleLeg dealing price takes the average
            // fill price and filled dealt amount from its REQUEST_PRICE_FACADE, and a parent
            // request's price takes the average fill price and verified amount; a missing price or
            // facade skips that update.
            if( trade instanceof FXSingleLeg && trade.getRequest() != null) {
            	 FXLegDealingPrice dealingPrice = (FXLegDealingPrice)trade.getRequest().getRequestPrice("singleLeg");
            	final  RequestPriceFacade rpf = dealingPrice == null ? null : (RequestPriceFacade) dealingPrice.getFacade("REQUEST_PRICE_FACADE");
            	if(dealingPrice != null && rpf != null ) {
            		dealingPrice.setAverageRate(rpf.getAverageFillPrice());
            		dealingPrice.setFilledAmount(rpf.getFilledDealtCurrencyAmount());
            	}
            	if(trade.getRequest().getParentRequest() != null){
            	
            		 FXLegDealingPrice dealingPriceLR = (FXLegDealingPrice)trade.getRequest().getParentRequest().getRequestPrice("singleLeg");
                     final  RequestPriceFacade rpfLR = dealingPriceLR == null ? null : (RequestPriceFacade) dealingPriceLR.getFacade("REQUEST_PRICE_FACADE");
                     if(dealingPriceLR != null && rpfLR != null ) {
                    	   dealingPriceLR.setAverageRate(rpfLR.getAverageFillPrice());
                           dealingPriceLR.setFilledAmount(rpfLR.getVerifiedAmount());
                     }
            		
            	}
            }
            
            if( workflowMessage.getStatus().equals(MessageStatus.FAILURE)) {
                log.info("TS.cancelTrade : Trade was NOT cancelled "+trade.getTransactionID()+ ", returning.. status is failure");
                return workflowMessage;
            }
            // For credit, a swap uses its far leg's value date, unlike the near-or-far test above,
            // and other types keep null.
            IdcDate tradeSettlementDate = null;
            if (regTrade instanceof FXSingleLeg) {
                tradeSettlementDate = ((FXSingleLeg)regTrade).getFXLeg().getFXPayment().getValueDate();
            }else if (regTrade instanceof FXSwap) {
                tradeSettlementDate = ((FXSwap)regTrade).getFarLeg().getFXPayment().getValueDate();
            } else if (regTrade instanceof FXSSPTrade) {
                tradeSettlementDate = ((FXSSPTrade)regTrade).getFXLeg("leg1").getFXPayment().getValueDate();
            }
            // Credit is undone only with credit enabled, on or before settlement, with the
            // avoid-credit-failures switch off, and only for trades that are not intra-floor.
            if(config.isEnableCredit() && currentTradeDate.isEarlierThanOrEqualTo(tradeSettlementDate) && !config.isAvoidCreditFailuresOnCancelRebook()) {
                CreditLimitRuleService creditLimitSvc = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
                if(!CounterpartyUtilC.isIntraFloorTrade(regTrade)) {
                    CreditWorkflowMessage cwm = creditLimitSvc.undoBilateralCredit((LegalEntity)regTrade.getCounterpartyA(), ((TradingParty)regTrade.getCounterpartyB()).getLegalEntity(), regTrade );
                    if(cwm.getStatus().equals(MessageStatus.FAILURE) && isNotValidErrorMessage(cwm)) {
                        log.info("TradeService.cancelTrade : Undoing credit failed for trade " +  regTrade.getTransactionID() + ", error is "+ cwm+", errors " + getErrors(cwm));
                        workflowMessage.setStatus(MessageStatus.FAILURE);
                        workflowMessage.setError("UNDO_CREDIT_FAILED", null);
                        return workflowMessage;
                    }
                }
            }
            // Netting-enabled requests suppress downloads; counterparty processing still records
            // which organizations would have qualified.
            boolean shouldNotDownload = (trade.getRequest()!=null)?trade.getRequest().isNettingEnabled():false;
            workflowMessage = processEachCpty(workflowMessage, false, !shouldNotDownload);
            sendEntityUpdate( regTrade, workflowMessage, null );
            // TradeServiceTransactionFunctor.cancelTrade gets the trade as passed, not the
            // registered copy.
            if(isInTransaction) {
                TradeServiceTransactionFunctor.cancelTrade(trade);
            } 
            log.info("TS.cancelTrade : Trade was cancelled "+trade.getTransactionID());
        } catch (Exception e) {
            log.warn("TS.cancelTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }

    /**
     * Cancels a net trade without the settled-trade check and without undoing credit; the netted
     * trades are detached while counterparties are processed and put back afterwards.
     */
    public WorkflowMessage cancelNetTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
            Trade regTrade = (isInTransaction) ? (Trade)trade.getRegisteredObject() : trade;
            SEFTradeLogger.logTrade(trade, "CANCEL");
            workflowMessage = initializeWorkflowMessage( regTrade, TradeServiceConstants.MSG_EVT_CANCEL_EVENT, sourceWfMsg );
            regTrade.setEtlTimestamp(new Timestamp(System.currentTimeMillis()));
            workflowMessage = doTradeStateTransition(workflowMessage);
            if( trade instanceof FXSingleLeg && trade.getRequest() != null) {
               FXLegDealingPrice dealingPrice = (FXLegDealingPrice)trade.getRequest().getRequestPrice("singleLeg");
             final  RequestPriceFacade rpf = dealingPrice == null ? null : (RequestPriceFacade) dealingPrice.getFacade("REQUEST_PRICE_FACADE");
             if(dealingPrice != null && rpf != null ) {
                 dealingPrice.setAverageRate(rpf.getAverageFillPrice());
                 dealingPrice.setFilledAmount(rpf.getFilledDealtCurrencyAmount());
             }
            }  
            if( workflowMessage.getStatus().equals(MessageStatus.FAILURE)) {
                log.info("TS.cancelTrade : Trade was NOT cancelled "+trade.getTransactionID()+ ", returning.. status is failure");
                return workflowMessage;
            }
            // Copying before clearing keeps the netted trades so they can be restored after
            // processEachCpty.
            Collection<Trade> nettedTrades = new ArrayList<Trade>(trade.getNettedTrades());
            trade.setNettedTrades(null);
            workflowMessage = processEachCpty(workflowMessage,false, true);
            trade.setNettedTrades(nettedTrades);
            sendEntityUpdate( regTrade, workflowMessage, null );
            if(isInTransaction) {
                TradeServiceTransactionFunctor.cancelTrade(trade);
            } 
            log.info("TS.cancelTrade : Trade was cancelled "+trade.getTransactionID());
        } catch (Exception e) {
            log.warn("TS.cancelTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }

    /** Net or Unnet */

    public WorkflowMessage netTrade( Trade trade, String stateName ) {
        // Moves the trade into the state named by stateName through a message event built from
        // that name. For NETTED the message is relabelled CANCEL and downloads go out without new
        // cpty trades; any other name relabels it CREATE, sets the virtual server if missing and
        // creates cpty trades. No source message is copied and no entity update is sent.
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
            Trade regTrade = (isInTransaction) ? (Trade)trade.getRegisteredObject() : trade;
            setLEIs( regTrade);
            setUPI( regTrade);
            workflowMessage = initializeWorkflowMessage( regTrade, MessageFactory.newMessageEvent( stateName ), null );
            workflowMessage = doTradeStateTransition(workflowMessage);
            // The relabelling happens after the state change, so processEachCpty and the download
            // service see CANCEL or CREATE rather than the state name.
            if( stateName.equals("NETTED") ) {
                workflowMessage.setEvent( TradeServiceConstants.MSG_EVT_CANCEL_EVENT );
                workflowMessage = processEachCpty( workflowMessage, false, true );
            } else {
                updateVirtualServerAndStream(regTrade);
                workflowMessage.setEvent( TradeServiceConstants.MSG_EVT_CREATE_EVENT );
                // A trade carrying the NetTradeAsVerified property adds PostTradeNetTrade, with an
                // empty string as value, to the message before downloads.
                if(trade.getProperty("NetTradeAsVerified")!= null) {
                    workflowMessage.setParameterValue("PostTradeNetTrade", "");
                }
                workflowMessage = processEachCpty( workflowMessage, true, true );
            }
        } catch (Exception e) {
            log.warn("TS.netTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }
    
    public WorkflowMessage acceptTrade( Trade trade ) {
        return acceptTrade(trade, null);
    }

    /**
     * Accepts the trade without switching to a registered object: state accepted, downloads
     * without new cpty trades, then the entity update.
     */
    public WorkflowMessage acceptTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
        WorkflowMessage workflowMessage = null;
        try {
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_ACCEPT_EVENT, sourceWfMsg );
            workflowMessage = doTradeStateTransition(workflowMessage);
            workflowMessage = processEachCpty(workflowMessage,false,true);
            sendEntityUpdate( trade, workflowMessage, null );
        } catch (Exception e) {
            log.warn("TS.acceptTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }

    /**
     * Handles the NEW event for a trade built from a request. The trade is cached, its quotes
     * trimmed to the accepted one and any existing cpty trades dropped, because processEachCpty is
     * later told to create the A and B cpty trades. No downloads are sent for NEW.
     */
    public WorkflowMessage newTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
    	boolean isInTransaction = isInTransaction();
        // The cache receives the object as passed, before the switch to the registered object
        // below.
        TradeCacheC.getInstance().add(trade);
        List<Quote> quotes = new ArrayList<Quote>(1);
        Request request = trade.getRequest();
        if( request != null && request.getAcceptedQuote() != null ) {
            quotes.add( request.getAcceptedQuote() );
            request.setQuotes( quotes );
        }
        // Existing cpty trades are cleared so that creating the A and B cpty trades below leaves
        // no stale ones behind; the case is logged.
        if (trade.getCptyTrades().size() > 0) {
            log.info("TS.newTrade : New Trade is called while trade has cptyTrades already set on it. Trade="+trade.getTransactionID());
            trade.getCptyTrades().clear();
        }
        if (isInTransaction)
        	trade = (Trade)trade.getRegisteredObject();
            
        WorkflowMessage workflowMessage = null;
        try {
            // The trade date may be rolled before attributes are set, so attributes and SEF fields
            // see the rolled date.
            rollTradeDate(trade);
            // The cvrTrdMkrIds parameter of the source message is copied before attributes are
            // set.
            updateTradeWfmParams( trade, sourceWfMsg);
            trade = updateTradeAttributes( trade, "NEW", sourceWfMsg);
            processedByAllStates(trade);
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_NEW_EVENT, sourceWfMsg );
            // These lines read the request without a null check; a trade without a request throws
            // here and the method returns a FAILURE message.
            trade.setOriginatingCptyId(trade.getRequest().getOriginatingCptyId());
            trade.setOriginatingUserId(trade.getRequest().getOriginatingUserId());

            workflowMessage = doTradeStateTransition(workflowMessage);
            // createCptyTrade is true and download false: NEW adds cpty trades and cover ids but
            // sends nothing.
            workflowMessage = processEachCpty(workflowMessage, true, false);
            if( log.isDebugEnabled() ) {
                log.debug( "TS.newTrade : Completed newTrade and begin send updates for trade=" + trade.getTransactionID() + ", maker sales dealer cpty "
                           + trade.getMakerSalesDealerCounterparty() +", maker SD User "+ trade.getMakerSalesDealerUser()+
                           ", makerUser "+ trade.getMakerUser()+", cptyB "+ trade.getCounterpartyB());
            }
            sendEntityUpdate( trade, workflowMessage, null );
        } catch (Exception e) {
            log.warn("TS.newTrade : Error encountered for trade="+ trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }

    /**
     * Copies the cvrTrdMkrIds parameter of the source message to the trade's CoverTrdMkrIds; a
     * null message or a missing parameter leaves the trade as it is.
     */
    private void updateTradeWfmParams(Trade trade, WorkflowMessage sourceWfMsg) {
        if (sourceWfMsg == null) {
            return;
        }
        String makerRefId = (String)sourceWfMsg.getParameterValue("cvrTrdMkrIds");
        if (makerRefId != null) {
            trade.setCoverTrdMkrIds(makerRefId);
        }
        
    }

    /**
     * Sets the rate on a cover trade leg from the original leg and recomputes its non-dealt
     * amount. With a cover rate on the original, the new leg takes that cover rate's cover-trade
     * cover rate and a clone of the cover rate's FXRate; otherwise a clone of the original leg's
     * FXRate. The dealt amount is kept: with currency 1 dealt the currency 2 amount is derived
     * from it, else currency 1 is derived from currency 2.
     */
    private void copyFXCoverRateUpdateAmounts(FXLeg origLeg, FXLeg newLeg, Namespace cptyCLEOrgNs) {
        FXPaymentParameters newParams = newLeg.getFXPayment();
        // An already set cover rate is only logged; it is replaced below whenever the original leg
        // has a cover rate.
        if (newParams.getFXCoverRate() != null) {
            log.info("TS.copyFXCoverRateUpdateAmounts : New cover trade " + newLeg.getTrade().getTransactionID()
                            + " already has fxcoverrate set ");
        }
        FXCoverRate coverRate = origLeg.getFXPayment().getFXCoverRate();
        if (coverRate != null) {
            FXCoverRate coverTradeCoverRate = coverRate.getCoverTradeFXCoverRate();
            if (coverTradeCoverRate == null) {
                log.info("TradeService.copyFXCoverRateUpdateAmounts New cover trade " + newLeg.getTrade().getTransactionID()
                        + " coverTrade FXCoverRate is null ");
            }
            newParams.setFXCoverRate(coverTradeCoverRate);
        }
        FXRate newRate = (coverRate == null) ? origLeg.getFXPayment().getFXRate() : coverRate.getFXRate();
        newParams.setFXRate((FXRate)newRate.clone()); // cloned it before setting the namespace on it below.
        if (coverRate != null) {
            coverRate.setNamespace(cptyCLEOrgNs);
        }
        // The amounts are derived from newRate, the source rate, while the leg keeps the cloned
        // copy.
        if (newParams.isDealtCurrency1()) {
            newParams.setCurrency2Amount(newRate.getAmountOfVariable(newParams.getCurrency1Amount()));
        } else {
            newParams.setCurrency1Amount(newRate.getAmountOfBase(newParams.getCurrency2Amount()));
        }
    }

    /**
     * Splits a prime-broker trade in two. The original trade's maker becomes the prime broker
     * (cptyC) and its counterparty B moves to the prime broker's side, while a cloned cover trade,
     * with C appended to its ids, is booked between the prime broker's legal entity and the
     * original maker. The two are linked by cover and covered ids, external system ids and request
     * attributes, then the source event (VERIFY, REJECT or FAIL) is run on the cover trade.
     * PrimeWorkflowExecuted goes on the source message first and the cover trade's message copies
     * it, so the nested call does not run this workflow again.
     */
    public void executePrimeBrokerCoverTradeWorkflow(Trade trade, WorkflowMessage sourceWfMsg) {
    	boolean isInTransaction = isInTransaction();
    	TradingParty cptyC = (TradingParty)trade.getCounterpartyC();
        sourceWfMsg.setParameterValue("PrimeWorkflowExecuted", true);
        // For a warm-up trade with no cptyC or no cpty trades, cptyC becomes the prime broker
        // trading party of B's legal entity seen from A's organization and cpty trades are
        // created; with no such trading party the method returns without change.
        if (IdcUtilC.isWarmUpObject(trade) && ((cptyC == null) || (trade.getCptyTrades().size() == 0))) {
            TradingParty tempTP = CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB()),
                                                                    CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA())
                                                                                     .getOrganization());
            if (tempTP == null) {
                return;
            }
            cptyC = tempTP.getPrimeBrokerTradingParty();
            //we need to create cptyTrades here. 
            TradeCloneServiceC.createCptyTrades(trade);
        }
        String eventName = sourceWfMsg.getEventName();
        if (log.isDebugEnabled()) {
            log.debug("TS.executePrimeBrokerCoverTradeWorkflow : cptyC is " + cptyC + ", trade txid is "
                       + trade.getTransactionID() + ", event is " + eventName+", "+ (cptyC == null ? "" : trade.getRequest()!=null && trade.getRequest().getPrimeBrokerTradingParty()!= null));
            log.debug("TS.executePrimeBrokerCoverTradeWorkflow : CoverTrade txIds " + trade.getCoverTradeTxIds() +
                        ", Covered Trade txid is "+trade.getCoveredTradeTxId());
        }
        // Nothing is split unless cptyC is known and the request names a prime broker trading
        // party; otherwise only the closing debug log runs.
        if ((cptyC != null) && (trade.getRequest()!=null && trade.getRequest().getPrimeBrokerTradingParty() != null )) {
            long now = System.currentTimeMillis();
            Organization cptyCLEOrg = cptyC.getLegalEntityOrganization();
            Counterparty cptyB = trade.getCounterpartyB(); // this is the maker

            trade.setCounterpartyC(null);
            trade.setCounterpartyD(null);

            // The request's trades are the fills of one order; with exactly one fill the clone is
            // asked for its own request, with more the cover trade later reuses the request of the
            // first fill's cover trade.
            Collection<Trade> allTradesForMultiFill = trade.getRequest().getTrades();
            
            Trade newTrade = TradeCloneServiceC.getClonedTrade(trade,false, allTradesForMultiFill.size()==1,false,true, true);
            // Sales dealer details go on neither trade, and the original trade loses its maker
            // order id, channel and dealt currency.
            newTrade.setSalesDealerCounterparty(null);
            newTrade.setSalesDealerUser(null);
            trade.setMakerSalesDealerCounterparty(null);
            trade.setMakerSalesDealerUser(null);
            trade.setPBCoverTrade(newTrade);
            trade.setMakerOrderId(null);
            trade.setMakerOrderUserChannel(null);
            trade.setMakerOrderDealtCurrency(null);
                                    
            // The client tag moves from the original trade to the cover trade.
            newTrade.setClientTag(trade.getClientTag());
            trade.setClientTag(null);
           
            // The cover trade's order id is the request's order id plus C, e.g. 'O1' becomes
            // 'O1C'; an id already ending in C is not set on the cover trade here.
            String orderId = trade.getRequest().getOrderId();
            if (orderId != null && !orderId.endsWith("C")) {
                newTrade.setOrderId(orderId+'C');
            }
            
            
            // the cover trade's order id is used as its taker reference id
            if ( config.isPBCoverTradeMakerRefEnabled() ) {
                newTrade.setTakerReferenceId(newTrade.getOrderId());
                if (log.isDebugEnabled()) {
                    log.debug("TradeServiceC: new Trade, takerReference ID : " + newTrade.getTakerReferenceId());
                }
            }
            if (log.isDebugEnabled()) {
                log.debug( new StringBuilder(128).append("TS.executePrimeBrokerCoverTradeWorkflow : getMakerReferenceId=").append(trade.getMakerReferenceId())
                    .append(" , getTakerReferenceId=").append(trade.getTakerReferenceId())
                    .append(", new.getMakerReferenceId= ").append(newTrade.getMakerReferenceId())
                    .append(",new.getTakerReferenceId= ").append(newTrade.getTakerReferenceId()).toString());
            }
            // For a multi-fill order only the first two trades of the request are looked at: the
            // other fill is the second one when this trade is the first, else the first. Its cover
            // trade comes from its PB cover trade link or, failing that, from the trade cache by
            // its cover ids. With a single fill the cloned request's transaction id gets C
            // appended instead.
            if(allTradesForMultiFill.size() > 1) {
                Iterator it = allTradesForMultiFill.iterator();
                Trade firstTrade = (Trade)it.next();
                Trade secondTrade = (Trade)it.next();
                Trade otherTrade = (firstTrade==trade ? secondTrade : firstTrade );
                Trade coverTradeCreatedForFirstFill = null;
                if(otherTrade.getPBCoverTrade()!= null) {
                    coverTradeCreatedForFirstFill = otherTrade.getPBCoverTrade();
                } 
                if (coverTradeCreatedForFirstFill==null) {
                    log.info("TS.executePrimeBrokerCoverTradeWorkflow : trade txid is " + trade.getTransactionID() + ", otherTrade txId is " + otherTrade.getTransactionID()
                            + ", otherTrade.getPBCoverTrade is null. Looking up in TradeCache ");
                    coverTradeCreatedForFirstFill = TradeCacheC.getInstance().get(otherTrade.getCoverTradeTxIds(), null);
                }
                if (coverTradeCreatedForFirstFill == null) {
                    log.warn("TS.executePrimeBrokerCoverTradeWorkflow : trade txid is " + trade.getTransactionID() + ", otherTrade txId is " + otherTrade.getTransactionID()
                                + ", otherTrade coverTxIds " + otherTrade.getCoverTradeTxIds());
                } else {
                    // When found, the cover trade takes that earlier cover trade's request,
                    // registered in a transaction, and the request points back to the new cover
                    // trade; when not found the clone keeps its own request.
                    Request originalCoverTradeReq;
                    if(isInTransaction)
                    	originalCoverTradeReq = (Request)coverTradeCreatedForFirstFill.getRequest().getRegisteredObject();
                    else
                    	originalCoverTradeReq = coverTradeCreatedForFirstFill.getRequest();
                     newTrade.setRequest(originalCoverTradeReq);
                     originalCoverTradeReq.setTrade(newTrade);
                }
            } else {
               ((TransactionIdFacadeC) newTrade.getRequest().getFacade("TransactionIdFacade")).setTransactionId( newTrade.getRequest().getTransactionID()+'C');
            }
            
            ((TransactionIdFacadeC) newTrade.getFacade("TransactionIdFacade")).setTransactionId(newTrade.getTransactionID()+'C');
            // The cover trade's transaction id has just had C appended, e.g. 'T100' becomes
            // 'T100C', and it is cached under that id so later lookups by cover id find it.
            TradeCacheC.getInstance().add(newTrade);
            
            // Without a default dealing user, the user is looked up by the name <short
            // name>Quoter@<short name>, e.g. 'ORGQuoter@ORG' for an organization short-named ORG.
            User defaultPBUser = cptyCLEOrg.getDefaultDealingUser();
            if (defaultPBUser == null) {
                String userName = new StringBuilder(cptyCLEOrg.getShortName()).append("Quoter").append('@').append(cptyCLEOrg.getShortName()).toString();
                defaultPBUser = UserFactory.getUser(userName);
            }
            
            // The A and B cpty trades are taken before counterparty B changes and are rewired to
            // the prime broker below.
            CptyTrade tradeCptyTradeA = trade.getCptyTrade('A');
            CptyTrade tradeCptyTradeB = trade.getCptyTrade('B');
            // the prime broker becomes the maker of the original trade
            trade.setMakerCounterparty(cptyC);
            // The prime broker's default user also becomes the maker user and the user on the B
            // cpty trade.
            trade.setMakerUser(defaultPBUser);
            // Counterparty B becomes either the prime broker organization's counterparty for A,
            // when the organization is configured to use its default entity, or cptyC's own legal
            // entity.
            if (ConfigurationFactory.getOrganizationMBean().isUsePBTradingPartyDefaultLE(cptyCLEOrg)){
            	trade.setCounterpartyB(CounterpartyUtilC.getCounterpartyB((LegalEntity)trade.getCounterpartyA(),CounterpartyUtilC.getLegalEntity(cptyC).getOrganization()));
            } else	
            	trade.setCounterpartyB(CounterpartyUtilC.getLegalEntity(cptyC));
            // tpA is the new B legal entity as a trading party of A's organization and tpB is A's
            // legal entity as a trading party of B's organization; both feed the cpty trades and
            // the back-to-back checks below.
            TradingParty tpA = CounterpartyUtilC.getTradingParty(
                                CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB()),
                                                   CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()).getOrganization()
                                                  );
            TradingParty tpB = CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()),
                                                                 CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB()).getOrganization()
                                                                 );
                tradeCptyTradeA.setLegalEntity((LegalEntity)trade.getCounterpartyA());
                tradeCptyTradeA.setTradingParty(tpA);
                tradeCptyTradeA.setTradingPartyUser(defaultPBUser);
                tradeCptyTradeB.setLegalEntity((LegalEntity)trade.getCounterpartyB());
                tradeCptyTradeB.setTradingParty(tpB);
                tradeCptyTradeB.setUser(defaultPBUser);
                tradeCptyTradeB.setNamespace(cptyCLEOrg.getNamespace());
                
                // Optional C and S cpty trades copy side A's values and optional M and D cpty
                // trades copy side B's, so they match the rewired A and B.
                CptyTrade tradeCptyTradeC = trade.getCptyTrade('C');
                CptyTrade tradeCptyTradeD = trade.getCptyTrade('D');
                CptyTrade tradeCptyTradeS = trade.getCptyTrade('S');
                CptyTrade tradeCptyTradeM = trade.getCptyTrade('M');
                if (tradeCptyTradeC != null) {
                    tradeCptyTradeC.setLegalEntity(tradeCptyTradeA.getLegalEntity());
                    tradeCptyTradeC.setTradingParty(tradeCptyTradeA.getTradingParty());
                    tradeCptyTradeC.setTradingPartyUser(tradeCptyTradeA.getTradingPartyUser());
                }
                if (tradeCptyTradeS != null) {
                    tradeCptyTradeS.setLegalEntity(tradeCptyTradeA.getLegalEntity());
                    tradeCptyTradeS.setTradingParty(tradeCptyTradeA.getTradingParty());
                    tradeCptyTradeS.setTradingPartyUser(tradeCptyTradeA.getTradingPartyUser());
                }
                if (tradeCptyTradeM != null) {
                    tradeCptyTradeM.setLegalEntity(tradeCptyTradeB.getLegalEntity());
                    tradeCptyTradeM.setTradingParty(tradeCptyTradeB.getTradingParty());
                    tradeCptyTradeM.setUser(tradeCptyTradeB.getUser());
                }
                if (tradeCptyTradeD != null) {
                    tradeCptyTradeD.setLegalEntity(tradeCptyTradeB.getLegalEntity());
                    tradeCptyTradeD.setTradingParty(tradeCptyTradeB.getTradingParty());
                    tradeCptyTradeD.setUser(tradeCptyTradeB.getUser());
                }

            // The cover trade has the same settings as the trade, with cptyC as counterparty A
            
            newTrade.setCounterpartyA(CounterpartyUtilC.getLegalEntity(cptyC));
            // updateCptyB defaults to true, can be switched off by the TrdUpdateCptyB parameter,
            // and is also off when the cover trade's masked LP differs from the maker
            // organization's short name and that organization uses the mask-LP default entity.
            Organization cptyBOrg = CounterpartyUtilC.getLegalEntity(cptyB).getOrganization();
                boolean updateCptyB = true;
                Boolean updateCptyBObj = (Boolean)sourceWfMsg.getParameterValue("TrdUpdateCptyB");
                if (updateCptyBObj  != null) {
                    updateCptyB = updateCptyBObj;
                }
                if (newTrade.getMaskedLP() != null && 
                        !newTrade.getMaskedLP().equals(cptyBOrg.getShortName()) &&
                        		ConfigurationFactory.getOrganizationMBean().isUseMaskLPDefaultLE( cptyBOrg )) {
                    updateCptyB = false;
                }
            	if (updateCptyB) {
	                // Counterparty B of the cover trade is resolved against the maker
	                // organization's real LP when it has one, else against the cover trade's
	                // current B organization; a failure is logged and B stays as cloned.
	                if(cptyBOrg.getRealLP() != null) {
                        try {
	                		newTrade.setCounterpartyB(CounterpartyUtilC.getCounterpartyB((LegalEntity)newTrade.getCounterpartyA(), cptyBOrg.getRealLP()));
                        } catch (Exception e) {
                            log.warn("TS.executePrimeBrokerCoverTradeWorkflow : Error while setting LE on cptyB of covertrade created");
                        }
                                } else {
	                	try {
	                		newTrade.setCounterpartyB(CounterpartyUtilC.getCounterpartyB((LegalEntity)newTrade.getCounterpartyA(), newTrade.getCounterpartyB().getOrganization()));
                        } catch (Exception e) {
                            log.warn("TS.executePrimeBrokerCoverTradeWorkflow : Error while setting LE on cptyB of covertrade created");
                        }
	                }
            	}
            // The cover trade and its request move to the prime broker organization: organization,
            // namespace, entry and request user, and the request's counterparty.
            newTrade.setOrganization(cptyCLEOrg);
            newTrade.setEntryUser(defaultPBUser);
            newTrade.getRequest().setOrganization(cptyCLEOrg);
            newTrade.getRequest().setCounterparty(cptyC.getLegalEntity());
            newTrade.getRequest().setUser(defaultPBUser);
            newTrade.getRequest().setNamespace(cptyCLEOrg.getNamespace());
            newTrade.setNamespace(cptyCLEOrg.getNamespace());
             
            // The cover trade's maker is the original maker's legal entity as a trading party of
            // the prime broker organization.
            newTrade.setMakerCounterparty(CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(cptyB), cptyCLEOrg));
            newTrade.setCoveredTradeTxId(trade.getTransactionID());

            // A netting-enabled order gives the cover trade the covered trade's net trade id.
            if(trade.getRequest().isNettingEnabled())
                newTrade.setCoveredTradesNetTradeId(trade.getRequest().getNetTradeId());
            //Need to create the cpty trades for that cover trade
            TradeCloneServiceC.createCptyTrades(newTrade);
            //Also, set the cover trade tx id for the covered trade
            if(trade.getCoverTradeTxIds() != null)
                newTrade.setCoverTradeTxIds(trade.getCoverTradeTxIds());
            // Cover ids the original trade already had were copied to the cover trade just above;
            // now the original's cover id list becomes the single new cover id.
            trade.setCoverTradeTxIds(newTrade.getTransactionID());
            
            // update the cover/covered tx ids on the cpty trades of both trades
            updateCoverTxIds(trade, tradeCptyTradeA, trade.getCounterpartyA(), CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()).getNamespace());
            // updateCoverTxIds picks by counterparty: the A cpty trade gets a covered id and the B
            // cpty trade gets the trade's cover ids.
            updateCoverTxIds(trade, tradeCptyTradeB, trade.getCounterpartyB(), CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB()).getNamespace());

            // The cover trade's A and B cpty trades come from createCptyTrades above, so they are
            // looked up by owning reference here.
            updateCoverTxIds(newTrade, newTrade.getCptyTrade('A'), newTrade.getCounterpartyA(), CounterpartyUtilC.getLegalEntity(newTrade.getCounterpartyA()).getNamespace());
            updateCoverTxIds(newTrade, newTrade.getCptyTrade('B'), newTrade.getCounterpartyB(), CounterpartyUtilC.getLegalEntity(newTrade.getCounterpartyB()).getNamespace());
            
            // Single-leg trades copy one leg's rate; any other trade is treated as a swap and both
            // near and far legs are copied.
            if( trade instanceof FXSingleLeg) {
                copyFXCoverRateUpdateAmounts(((FXSingleLeg)trade).getFXLeg(), ((FXSingleLeg)newTrade).getFXLeg(),cptyCLEOrg.getNamespace());
            } else {
                copyFXCoverRateUpdateAmounts(((FXSwap)trade).getNearLeg(), ((FXSwap)newTrade).getNearLeg(), cptyCLEOrg.getNamespace());
                copyFXCoverRateUpdateAmounts(((FXSwap)trade).getFarLeg(), ((FXSwap)newTrade).getFarLeg(), cptyCLEOrg.getNamespace());
            }
            
            // The cover trade's message reuses the source event and parameters and copies the
            // organization and organizationTo properties, so its downloads are aimed the same way.
            WorkflowMessage newWflMsg = initializeWorkflowMessage( newTrade, sourceWfMsg.getEvent(), sourceWfMsg );
            newWflMsg.setProperty("organization", sourceWfMsg.getProperty("organization"));
            newWflMsg.setProperty("organizationTo", sourceWfMsg.getProperty("organizationTo"));
            sourceWfMsg.setParameterValue("CoverTrade", newTrade);
            // Both trades' maker and taker counterparties are recomputed after rewiring.
            updateCounterparties(newTrade);
            updateCounterparties(trade);
            // verifyTrade, rejectTrade and failTrade on the cover trade read these attributes to
            // set its covered trade user and counterparty.
            newTrade.getRequest().getRequestAttributes().setCoveredTradeId(trade.getTransactionID());
            newTrade.getRequest().getRequestAttributes().setCoveredTradeLE(trade.getCounterpartyA().getShortName());
            newTrade.getRequest().getRequestAttributes().setCoveredTradeUser(trade.getEntryUser().getShortName());
            newTrade.getRequest().getRequestAttributes().setCoveredTradeOrganization(trade.getCounterpartyA().getOrganization().getShortName());


            // The original trade's maker reference id, and the external trade id of its accepted
            // quote, become the cover trade's id.
            trade.setMakerReferenceId(newTrade.getTransactionID());
            
            if (trade.getRequest() != null && trade.getRequest().getAcceptedQuote() != null) {
                trade.getRequest().getAcceptedQuote().setExternalTradeId(newTrade.getTransactionID());
            }
            
            // External ids are rewired: RequestId points at the cover id, the cover trade gets a
            // CoveredTrade id holding the original id, and the original drops one id and gets
            // another for the prime broker organization holding the cover id. Any exception here
            // is logged and the workflow goes on.
            try {
               if (trade.getExternalSystemId("RequestId") != null) {
                   trade.getExternalSystemId("RequestId").setSystemId(newTrade.getTransactionID());
                   trade.setRequestIdExtSys(newTrade.getTransactionID());
               }
                
                if (newTrade.getExternalSystemId("CoveredTrade") == null) {
                    ExternalSystemId extSys;
                    if(isInTransaction)
                    	extSys = (ExternalSystemId)TradeFactory.newExternalSystemId().getRegisteredObject();
                    else
                    	extSys = TradeFactory.newExternalSystemId();
                	extSys.setExternalSystem(coveredTradeExtSys);
                	newTrade.setExternalSystemId(extSys.getName(), extSys);
                }
                newTrade.getExternalSystemId("CoveredTrade").setSystemId(trade.getTransactionID());
                newTrade.setCoveredTradeExtSys(trade.getTransactionID());
           
                // The id removed is the one keyed by the short name of the cover trade's
                // counterparty B organization.
                ExternalSystemId idToBeRemoved =  trade.getExternalSystemId(CounterpartyUtilC.getLegalEntity(newTrade.getCounterpartyB()).getOrganization().getShortName());
                if (idToBeRemoved == null) {
                    log.info("TS.executePBCoverTrade : External system id to be removed is null for tid " + trade.getTransactionID()+ ", cpty B is "+trade.getCounterpartyB());
                } else {
                    trade.removeExternalSystemId(idToBeRemoved);// remove old provider id
                }
                
                ExternalSystemId extSys;
                if(isInTransaction)
                	extSys = (ExternalSystemId)TradeFactory.newExternalSystemId().getRegisteredObject();
                else
                	extSys = TradeFactory.newExternalSystemId();
                extSys.setExternalSystem( (ExternalSystem)ReferenceDataCacheC.getInstance().getEntityByShortName(cptyCLEOrg.getShortName(), ExternalSystemC.class, null, 'A'));
                extSys.setSystemId( newTrade.getTransactionID());
                trade.setExternalSystemId(extSys.getName(), extSys);
                // The provider string is '<B organization short name>~<cover id>', e.g.
                // 'ORG~T100C'.
                trade.setProviderExtSys( CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB()).getOrganization().getShortName()+ "~" + newTrade.getTransactionID());
            } catch (Exception e){
                 log.warn("TS.executePBCoverTrade : Error. trade="+trade.getTransactionID(), e);
             }
           
            
            // back to back prime broker cpty trades
           
            if((tpA!= null) && tpA.getPrimeBrokerOrganization() != null){
                // When a new trading party itself has a prime broker organization, a C cpty trade
                // for side A, or a D cpty trade for side B, is added in that broker's namespace.
                log.info("TS.executePrimeBrokerCoverTradeWorkflow : cptytrade for owningCptyRef C for back to back PB tid " + trade.getTransactionID()+", tpA is "+tpA);
                TradeCloneServiceC.addCptyTrade(trade, CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()), tpA, tpA.getPrimeBrokerOrganization().getNamespace(), true, 'C' );
            } 
            if((tpB!= null) && tpB.getPrimeBrokerOrganization() != null){
                log.info("TS.executePrimeBrokerCoverTradeWorkflow : cptytrade for owningCptyRef D for back to back PB tid " + trade.getTransactionID()+", tpB is "+tpB);
                TradeCloneServiceC.addCptyTrade(trade, CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB()), tpB, tpB.getPrimeBrokerOrganization().getNamespace(),false, 'D' );
            }
           
            // LEIs and UPI are recomputed on both trades after the counterparty changes.
            setLEIs( trade);
            setLEIs( newTrade);
            setUPI( trade);
            setUPI( newTrade);
            // REJECT and FAIL cast the WORKFLOW_CODE property to Integer, which rejectTrade and
            // failTrade store by autoboxing; any other event is only logged and the cover trade is
            // not moved to a new state.
            if( eventName.equals("VERIFY") ) {
                verifyTrade( newTrade, newWflMsg );
            } else if( eventName.equals("REJECT") ) {
                rejectTrade( newTrade, ((Integer)sourceWfMsg.getProperty("WORKFLOW_CODE")).intValue(), (String)sourceWfMsg.getProperty("WORKFLOW_CODE_ARG"), newWflMsg );
            } else if( eventName.equals("FAIL") ) {
                failTrade( newTrade,  ((Integer)sourceWfMsg.getProperty("WORKFLOW_CODE")).intValue(), (String)sourceWfMsg.getProperty("WORKFLOW_CODE_ARG"), newWflMsg );
            } else {
                log.warn("TS.executePrimeBrokerCoverTradeWorkflow : called with invalid event="+eventName);
            }
            // Object ids are passed as strings, e.g. 42 becomes '42'; OXOCoverTradeCptyC is set
            // only when the cover trade has a counterparty C.
            sourceWfMsg.setParameterValue("OXOCoverTradeCptyA", newTrade.getCounterpartyA().getObjectID()+"");
            if (newTrade.getCounterpartyC() != null) {
                sourceWfMsg.setParameterValue("OXOCoverTradeCptyC", newTrade.getCounterpartyC().getObjectID()+"");
            }
            sourceWfMsg.setParameterValue("OXOCoverTradeTID", newTrade.getTransactionID());
            
            // Runs over 50 ms are logged as warnings.
            long timeTaken =  System.currentTimeMillis() - now;
            if(timeTaken>50L) {
                log.warn("TS.executePrimeBrokerCoverTradeWorkflow : Time taken is  "+ timeTaken + " for trade "+trade.getTransactionID());
            }
        }
        
        if (log.isDebugEnabled()) {
            Trade coverTradeCreated = (Trade)sourceWfMsg.getParameterValue("CoverTrade");
             log.debug( "TS.executePrimeBrokerCoverTradeWorkflow : trade txid is " + trade.getTransactionID()+ ", event is "+ eventName+", cptya is "+ trade.getCounterpartyA()+", cptyb is " + trade.getCounterpartyB()+" , cptyTrades are " + trade.getCptyTrades().size());
           if (coverTradeCreated != null) {
               log.debug(new StringBuilder().append("TS.executePrimeBrokerCoverTradeWorkflow : ENDS. new trade created txid is ").append(coverTradeCreated.getTransactionID())
                       .append(" cptya is ").append(coverTradeCreated.getCounterpartyA()).append(',')
                       .append(" cptyb is  ").append(coverTradeCreated.getCounterpartyB()).toString());
           }
        }
    }


    public WorkflowMessage verifyTrade( Trade trade ) {
        return verifyTrade(trade,null );
    }

    /**
     * Verifies the trade and triggers the prime-broker split on first entry. It sets the maker
     * reference id from the accepted quote, runs executePrimeBrokerCoverTradeWorkflow unless the
     * message chain already did, fills covered-trade user and counterparty from request
     * attributes, then updates attributes, sets verified, processes counterparties, publishes and,
     * in a transaction, calls the functor.
     */
    public WorkflowMessage verifyTrade( Trade trade, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
            long t0 = System.currentTimeMillis();
            
            // The request is read first; a trade without a request throws before any message
            // exists, so the call returns null.
            String coveredTradeLE =trade.getRequest().getRequestAttributes().getCoveredTradeLE();
            String coveredTradeUserStr =trade.getRequest().getRequestAttributes().getCoveredTradeUser();
            String coveredTradeOrg = trade.getRequest().getRequestAttributes().getCoveredTradeOrganization();
            
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder(128);
                sb.append("TS.verifyTrade : Input is ").append(trade);
                sb.append(coveredTradeLE).append(',').append(coveredTradeUserStr).append(',').append(coveredTradeOrg);
                if (sourceWfMsg != null) {
                    for (Object param:sourceWfMsg.getParameters()) {
                        ParameterReference parameter = (ParameterReference)param;
                        sb.append( parameter.getKey() ).append('=').append(parameter.getValue());
                    }
                }
                log.debug(sb.toString());
            }
            // The trade as passed is cached before the registered copy is taken.
            TradeCacheC.getInstance().add(trade);
            // This runs before the prime broker workflow, which overwrites the original trade's
            // maker reference id with the cover trade's id when a split happens.
            if (trade.getRequest() != null && trade.getRequest().getAcceptedQuote() != null &&
                    trade.getRequest().getAcceptedQuote().getExternalTradeId() != null &&
                    trade.getRequest().getAcceptedQuote().getExternalTradeId().trim().length() > 0) {
                // with the config enabled, a cover trade keeps a maker reference id that is already set
                if ( config.isPBCoverTradeMakerRefEnabled() ) {
                    if (trade.getTransactionID().endsWith("C")) {
                        if ((trade.getMakerReferenceId() == null || trade.getMakerReferenceId().trim().length()==0)) {
                            trade.setMakerReferenceId(trade.getRequest().getAcceptedQuote().getExternalTradeId());
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("TradeServiceC :: setting maker ref id :" + trade.getMakerReferenceId());
                        }
                    } else {
                        trade.setMakerReferenceId(trade.getRequest().getAcceptedQuote().getExternalTradeId());
                    }
                } else { // Default value of the config
                    trade.setMakerReferenceId(trade.getRequest().getAcceptedQuote().getExternalTradeId());
                }
            }
            // The prime broker workflow runs once per message chain: a new VERIFY message copying
            // the source parameters is built, and the PrimeWorkflowExecuted flag set on it stops
            // nested calls from running the workflow again.
            if( (sourceWfMsg ==null) || (sourceWfMsg.getParameterValue("PrimeWorkflowExecuted") == null)){
                sourceWfMsg = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_VERIFY_EVENT, sourceWfMsg );
                executePrimeBrokerCoverTradeWorkflow(trade, sourceWfMsg);
            }

            // With all three attributes present, the covered trade user is looked up as
            // '<user>@<organization>', e.g. 'u1@ORG'; the counterparty is then looked up by legal
            // entity short name in that organization's namespace when the organization is found
            // and the name is not blank.
            if (coveredTradeUserStr != null && coveredTradeOrg != null && coveredTradeLE != null) {
                trade.setCoveredTradeUser(UserFactory.getUser(coveredTradeUserStr+'@'+coveredTradeOrg));
                if (coveredTradeLE != null && coveredTradeLE.trim().length() > 0) {
                    // set covered trade counterparty.
                    Organization coveredTrdOrg = ReferenceDataCacheC.getInstance().getOrganization(coveredTradeOrg);
                    if (coveredTrdOrg != null) {
                        trade.setCoveredTradeCounterparty((Counterparty)ReferenceDataCacheC.getInstance().getEntityByShortName(coveredTradeLE, LegalEntityC.class, coveredTrdOrg.getNamespace(), 'A'));
                    } else {
                        log.warn(new StringBuilder(300).append("TS.verifyTrade : covered trade org could not found. org=").append(coveredTradeOrg)
                                .append(",tid=").append(trade.getTransactionID()).toString());
                    }
                }
            } else {
                log.info("TS.verifyTrade : Covered trade info missing for tid="+trade.getTransactionID()+". Info: coveredTradeUserStr - "+coveredTradeUserStr+", coveredTradeOrg - "+coveredTradeOrg+", coveredTradeLE - "+coveredTradeLE);
            }
            // the request id of the trade is carried over to the registered copy
            ExternalSystemId extSys = trade.getExternalSystemId("RequestId");
            if (isInTransaction)
            	trade = (Trade)trade.getRegisteredObject();
            trade.setExternalSystemId("RequestId", extSys);
            
            
  
            // From here on the registered copy is used when in a transaction.
            updateTradeWfmParams( trade, sourceWfMsg);
            // VERIFY makes updateTradeAttributes set the maker user on the cpty trades and
            // recompute the counterparties.
            updateTradeAttributes( trade, "VERIFY");
            processedByAllStates(trade);
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_VERIFY_EVENT, sourceWfMsg);
            long t1 = System.currentTimeMillis();
            workflowMessage = doTradeStateTransition(workflowMessage);
            // Netting-enabled requests skip downloads; the request must be present here.
            workflowMessage = processEachCpty(workflowMessage, false, !trade.getRequest().isNettingEnabled());
            long t2 = System.currentTimeMillis();
            sendEntityUpdate( trade, workflowMessage, null );
            if(isInTransaction)
                TradeServiceTransactionFunctor.verifyTrade(trade);
            long t3 = System.currentTimeMillis();
            // The log splits the total time into message setup, counterparty processing, and
            // entity update plus functor.
            log.info(new StringBuilder(200).append("TS.verifyTrade : executed. Time taken is  ").append(t3-t0).append(" for trade ").append(trade.getTransactionID())
                           .append(",initialize=").append(t1-t0)
                           .append(",processEachCpty=").append(t2-t1)
                           .append(",entityUpdate=").append(t3-t2).toString());
        } catch (Exception e) {
            log.error("TS.verifyTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }

    public WorkflowMessage rejectTrade( Trade trade, int rejectCode, String rejectArg ) {
       return rejectTrade(trade, rejectCode, rejectArg, null);
    }

    /**
     * Rejects the trade with a code and argument. Unlike verifyTrade it does not call
     * updateTradeAttributes: it sets the virtual server and execution date, runs the prime broker
     * split once per chain, fills covered-trade data, records REJECT with the code, processes
     * counterparties without downloads, publishes and last updates SEF attributes for REJECT.
     */
    public WorkflowMessage rejectTrade( Trade trade, int rejectCode, String rejectArg, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
        	if(isInTransaction)
        		trade = (Trade) trade.getRegisteredObject();
            String coveredTradeLE =trade.getRequest().getRequestAttributes().getCoveredTradeLE();
            String coveredTradeUserStr =trade.getRequest().getRequestAttributes().getCoveredTradeUser();
            String coveredTradeOrg = trade.getRequest().getRequestAttributes().getCoveredTradeOrganization();
            updateVirtualServerAndStream(trade);
            processedByAllStates(trade);
            if ((sourceWfMsg == null) || (sourceWfMsg.getParameterValue("PrimeWorkflowExecuted") == null)) {
                sourceWfMsg = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_REJECT_EVENT, sourceWfMsg );
                // The code is stored autoboxed as Integer, which
                // executePrimeBrokerCoverTradeWorkflow casts back when it rejects the cover trade.
                sourceWfMsg.setProperty("WORKFLOW_CODE", rejectCode);
                sourceWfMsg.setProperty("WORKFLOW_CODE_ARG", rejectArg);
                executePrimeBrokerCoverTradeWorkflow(trade, sourceWfMsg);
            }
            if (coveredTradeUserStr != null && coveredTradeOrg != null && coveredTradeLE != null) {
                trade.setCoveredTradeUser(UserFactory.getUser(coveredTradeUserStr+'@'+coveredTradeOrg));
                if (coveredTradeLE != null && coveredTradeLE.trim().length() > 0) {
                    // set covered trade counterparty.
                    Organization coveredTrdOrg = ReferenceDataCacheC.getInstance().getOrganization(coveredTradeOrg);
                    if (coveredTrdOrg != null) {
                        trade.setCoveredTradeCounterparty((Counterparty)ReferenceDataCacheC.getInstance().getEntityByShortName(coveredTradeLE, LegalEntityC.class, coveredTrdOrg.getNamespace(), 'A'));
                    } else {
                        log.warn(new StringBuilder(300).append("TS.rejectTrade : covered trade org could not found. org=").append(coveredTradeOrg)
                                .append(",tid=").append(trade.getTransactionID()).toString());
                    }
                }
            } else {
                log.info("TS.rejectTrade : Covered trade info missing for tid="+trade.getTransactionID()+". Info: coveredTradeUserStr - "+coveredTradeUserStr+", coveredTradeOrg - "+coveredTradeOrg+", coveredTradeLE - "+coveredTradeLE);
            }

            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_REJECT_EVENT, sourceWfMsg );
            // The code and argument are written to the trade's workflow state map together with
            // the rejected state.
            workflowMessage = doTradeStateTransition( workflowMessage, rejectCode, rejectArg);
            // No cpty trades are created and no downloads sent; for REJECT the cover ids on the A
            // and B cpty trades are refreshed and sales dealer cpty trades are added.
            workflowMessage = processEachCpty(workflowMessage, false, false);

            sendEntityUpdate( trade, workflowMessage, null );

            // The sourceWfMsg passed here may be the one built above for the prime broker
            // workflow.
            updateSEFAttributes(trade, "REJECT", sourceWfMsg);
        } catch (Exception e) {
            log.error("TS.rejectTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }



    public WorkflowMessage failTrade( Trade trade, int failureCode, String failureArg ) {
       return failTrade(trade, failureCode, failureArg,null);
    }

    /**
     * Fails the trade with a code and argument. Unlike rejectTrade, the fail state and
     * counterparty processing come first and the prime broker split runs afterwards; the cover
     * trade it creates is copied into the returned message's CoverTrade parameter.
     */
    public WorkflowMessage failTrade( Trade trade, int failureCode, String failureArg, WorkflowMessage sourceWfMsg ) {
        boolean isInTransaction = isInTransaction();
        WorkflowMessage workflowMessage = null;
        try {
        	if(isInTransaction)
        		trade = (Trade)trade.getRegisteredObject();
            // updateTradeAttributes with FAIL skips the maker-user cpty trade update but still
            // recomputes counterparties and SEF attributes.
            updateTradeAttributes( trade, "FAIL");
            processedByAllStates(trade);
            String coveredTradeLE =trade.getRequest().getRequestAttributes().getCoveredTradeLE();
            String coveredTradeUserStr =trade.getRequest().getRequestAttributes().getCoveredTradeUser();
            String coveredTradeOrg = trade.getRequest().getRequestAttributes().getCoveredTradeOrganization();
            if (coveredTradeUserStr != null && coveredTradeOrg != null && coveredTradeLE != null) {
                trade.setCoveredTradeUser(UserFactory.getUser(coveredTradeUserStr+'@'+coveredTradeOrg));
                if (coveredTradeLE != null && coveredTradeLE.trim().length() > 0) {
                    // set covered trade counterparty.
                    Organization coveredTrdOrg = ReferenceDataCacheC.getInstance().getOrganization(coveredTradeOrg);
                    if (coveredTrdOrg != null) {
                        trade.setCoveredTradeCounterparty((Counterparty)ReferenceDataCacheC.getInstance().getEntityByShortName(coveredTradeLE, LegalEntityC.class, coveredTrdOrg.getNamespace(), 'A'));
                    } else {
                        log.warn(new StringBuilder(300).append("TS.failTrade : covered trade org could not found. org=").append(coveredTradeOrg)
                                .append(",tid=").append(trade.getTransactionID()).toString());
                    }
                }
            } else {
                log.info("TS.failTrade : Covered trade info missing for tid="+trade.getTransactionID()+". Info: coveredTradeUserStr - "+coveredTradeUserStr+", coveredTradeOrg - "+coveredTradeOrg+", coveredTradeLE - "+coveredTradeLE);
            }
            
            workflowMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_FAIL_EVENT, sourceWfMsg );
            workflowMessage = doTradeStateTransition(workflowMessage,failureCode, failureArg);
            // No downloads are sent for FAIL; sales dealer cpty trades are still added when a
            // sales dealer is set.
            workflowMessage = processEachCpty(workflowMessage, false, false);
            if ((sourceWfMsg == null) || (sourceWfMsg.getParameterValue("PrimeWorkflowExecuted") == null)) {
                sourceWfMsg = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_FAIL_EVENT, sourceWfMsg );
                sourceWfMsg.setProperty("WORKFLOW_CODE", failureCode);
                sourceWfMsg.setProperty("WORKFLOW_CODE_ARG", failureArg);
                executePrimeBrokerCoverTradeWorkflow(trade, sourceWfMsg);
                // CoverTrade is null here when no split happened.
                workflowMessage.setParameterValue("CoverTrade", sourceWfMsg.getParameterValue("CoverTrade"));
            }
            sendEntityUpdate( trade, workflowMessage, null );
        } catch (Exception e) {
            log.warn("TS.failTrade : error encountered for trade="+trade.getTransactionID(), e);
            if( workflowMessage != null ) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }
        return workflowMessage;
    }
    
    /**
     * Non-forcing form: ids already on the cpty trade are kept.
     */
    private void updateCoverTxIds(Trade trd, CptyTrade cptyTrade, Counterparty cpty, Namespace ns) {
        updateCoverTxIds(trd, cptyTrade, cpty, ns, false);
    }

    /**
     * Writes cover links onto one cpty trade. A null cpty trade is replaced by the first cpty
     * trade of the trade whose namespace matches ns; with none found the case is logged and
     * nothing changes. For counterparty A the cpty trade gets the covered trade id, from the trade
     * or else from its CoveredTrade external id; for another counterparty it gets the trade's
     * cover ids. Existing values are kept unless setCoverCoveredForcefully is true.
     */
    private void updateCoverTxIds(Trade trd, CptyTrade cptyTrade, Counterparty cpty, Namespace ns,
            boolean setCoverCoveredForcefully) {
        boolean isInTransaction = isInTransaction();
        if (cptyTrade == null) {
            for (CptyTrade ct : trd.getCptyTrades()) {
                if (ct.getNamespace().isSameAs(ns)) {
                    cptyTrade = ct;
                    break;
                }
            }
        }
        if (cptyTrade == null) {
            log.info("TS.updateCoverTxIds : Cpty Trade is null on trade " + trd.getTransactionID());
            return;
        }
        if (trd.getCounterpartyA().isSameAs(cpty)) {
            if ((cptyTrade.getCoveredTradeTxId() == null) || setCoverCoveredForcefully) {
                String coveredTradeTxId = trd.getCoveredTradeTxId();
                if (coveredTradeTxId == null) {
                    ExternalSystemId coveredTradeIDExtSys = trd.getExternalSystemId("CoveredTrade");
                    if (coveredTradeIDExtSys != null) {
                        coveredTradeTxId = coveredTradeIDExtSys.getSystemId();
                    }
                }
                // In a transaction the registered copy of the cpty trade is updated instead of the
                // object passed in.
                if (coveredTradeTxId != null)
                if (isInTransaction)
                	((CptyTrade)cptyTrade.getRegisteredObject()).setCoveredTradeTxId(coveredTradeTxId);
                else
                	cptyTrade.setCoveredTradeTxId(coveredTradeTxId);
            }
        } else {
            // Nothing is written when the trade itself has no cover ids, even when forced.
            if (((cptyTrade.getCoverTradeTxIds() == null) || setCoverCoveredForcefully) && (trd.getCoverTradeTxIds() != null)) {
                if(isInTransaction)
                ((CptyTrade) cptyTrade.getRegisteredObject()).setCoverTradeTxIds(trd.getCoverTradeTxIds());
                else
                	cptyTrade.setCoverTradeTxIds(trd.getCoverTradeTxIds());
            }
        }

    }

    /**
     * Resends downloads for a trade as a VERIFY event, which the download path sends as CREATE; no
     * organizationTo is set, so no organization filter applies.
     */
    public WorkflowMessage sendSTPDownloads( Trade trd ) {
        WorkflowMessage workflowMessage = initializeWorkflowMessage( trd, TradeServiceConstants.MSG_EVT_VERIFY_EVENT, null );
        return processEachCpty( workflowMessage,false, true );

    }

    public WorkflowMessage sendSTPDownload( WorkflowMessage wfMessage ) {
        return processEachCpty( wfMessage, false, true );
    }
   
    /**
     * Limits downloads to downloadToOrg; organizations not the same as it are skipped.
     */
    public WorkflowMessage sendSTPDownload( WorkflowMessage wfMessage, Organization downloadToOrg ) {
        return processEachCpty( wfMessage, false, true, downloadToOrg );
    }
    
    /**
     * Takes the organization filter from the message's organizationTo property; null means no
     * filter.
     */
    protected WorkflowMessage processEachCpty( WorkflowMessage workflowMessage, boolean createCptyTrade, boolean download ) {
        Organization downloadToOrg = (Organization)workflowMessage.getProperty("organizationTo");
        return processEachCpty(workflowMessage, createCptyTrade, download, downloadToOrg);
    }
    
    /**
     * Walks counterparty A then B and, for each side, may add cpty trades and sales dealer cpty
     * trades and download to the side's prime broker organization, its own organization and its
     * sales dealer organization; then it handles the SDR and clearing house organizations. Every
     * organization that qualifies is recorded in the Automatic property even when download is
     * false, which lets isDownloadEnabled probe without sending.
     */
    private WorkflowMessage processEachCpty( WorkflowMessage workflowMessage, 
                                            boolean createCptyTrade, 
                                            boolean download, Organization downloadToOrg) {
        long now = System.currentTimeMillis();
        StringBuilder timeStamp = new StringBuilder(128);
        String event = workflowMessage.getEventName();
        Trade trd = (Trade)workflowMessage.getObject();

        // The manual, cancelled and net-or-netted flags are read once from the trade state and
        // gate every download below.
        TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.newEntityFacade(config.getTradeStateFacade(),trd);
        boolean isTradeManual = tradeFacade.isManual();
        boolean isTradeCancel = tradeFacade.isCancelled();
        boolean isNetEvent = tradeFacade.isNetted() || tradeFacade.isNet();
        Map<String, Counterparty> allCptys = getAllCounterparties( trd );
        WorkflowMessage response = null;
        // orgsSTPSent and pbOrgsSTPSent keep an organization from receiving the same trade twice
        // within this call; totalSTPIfDownlodFlagTrue collects the id of each organization that
        // qualified, in the order met.
        List<Long> orgsSTPSent = new ArrayList<Long>(2);
        List<Long> pbOrgsSTPSent = new ArrayList<Long>(2);
        List<Long> totalSTPIfDownlodFlagTrue = new ArrayList<Long>(2);
        for( String owner : allCptys.keySet() ) {
            long nowCpty =  System.currentTimeMillis();
            Counterparty cpty = allCptys.get( owner );
            // A null counterparty is skipped entirely.
            if( cpty == null ) {continue;}
            // The current side's counterparty is put on the message so the download service and
            // setManualTradeDownload see it.
            workflowMessage.setProperty("counterparty", cpty);
            Organization org = getOwningOrganization( cpty );
            boolean isTaker = owner.equals("A");
            LegalEntity le = CounterpartyUtilC.getLegalEntity(cpty);
            // tp is the other side's legal entity as a trading party of this side's organization,
            // e.g. for the taker, B's entity as seen by A's organization; it may be null.
            LegalEntity otherCptyLe = isTaker ? CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()) :
                       CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA());
            TradingParty tp = CounterpartyUtilC.getTradingParty(otherCptyLe, le.getOrganization());
            // Sales dealer counterparty and user are per side: the taker's come from the trade's
            // sales dealer fields, the maker's from its maker sales dealer fields.
            Counterparty salesDealerCpty = isTaker ? trd.getSalesDealerCounterparty() :
                                           trd.getMakerSalesDealerCounterparty() ;
            User salesDealerUser = isTaker ? trd.getSalesDealerUser() : trd.getMakerSalesDealerUser();
            if( log.isDebugEnabled() ) {
                log.debug( new StringBuilder().append("TS.processEachCpty : Owner is ").append(owner)
                                .append(" Iterating on Cpty ").append(cpty)
                                .append(" OthercptyLE is ").append(otherCptyLe)
                                .append(". Resultant tp is ").append(tp)
                                .append(", while le is ").append(le)
                                .append(", CoverTradeTxIds are ").append(trd.getCoverTradeTxIds())
                                .append(", CoveredTxId is").append(trd.getCoveredTradeTxId())
                                .append(", Event is ").append(event)
                                .append(", ")
                                .append(" sales dealer user is ").append(trd.getSalesDealerUser())
                                .append(", sales dealer cpty is  ").append(trd.getSalesDealerCounterparty())
                                .append((tp==null) ? "": (tp.getPrimeBrokerOrganization()+"@@"+tp.getPrimeBrokerTradingParty()))
                                .append(" trade tid is ").append(trd.getTransactionID())
                                .append(", incoming orig cpty ").append(workflowMessage.getParameterValue("coveredTradeLE"))
                                .append(",incoming orig user ").append(workflowMessage.getParameterValue("coveredTradeUser"))
                                .append(", salesDealerCpty ").append(salesDealerCpty).append(",salesDealerUser = ").append(salesDealerUser).toString() );
            }
             // With createCptyTrade, an A or B cpty trade is added in this side's namespace and
             // given its cover ids; otherwise only VERIFY and REJECT refresh the cover ids on this
             // side's existing cpty trade.
             if( createCptyTrade ) {
                 CptyTrade cptyTrade = TradeCloneServiceC.addCptyTrade(trd, le, tp, le.getOrganization().getNamespace(), isTaker, isTaker ? 'A':'B'); 
                 updateCoverTxIds(trd, cptyTrade, cpty, le.getOrganization().getNamespace());
                 
            }  else if( event.equals("VERIFY") || event.equals("REJECT") ) {
                 updateCoverTxIds(trd, trd.getCptyTrade(owner.charAt(0)), cpty, le.getOrganization().getNamespace());
            }
            // sales dealer cpty trade
            if( (event.equals("VERIFY") || event.equals("REJECT") || event.equals("FAIL")) && (salesDealerCpty != null) && (salesDealerUser != null) ) {
                // The sales dealer cpty trade, S for the taker and M for the maker, lives in the
                // sales dealer's namespace with the sales dealer user as its user.
                CptyTrade ct = TradeCloneServiceC.addCptyTrade(trd, le, tp, salesDealerCpty.getNamespace(), isTaker, isTaker ? 'S':'M'); 
                ct.setUser(salesDealerUser);
                if( log.isDebugEnabled() ) {
                    log.debug("TS.processEachCpty : trade=" + trd.getTransactionID() + " creating sales dealer cpty trade for owner " + owner);
                }
            }
            // Per-side timings build up for the slow-call warning at the end, e.g.
            // 'A=2,PB=4,Ends=5,'.
            timeStamp.append(owner).append('=').append(System.currentTimeMillis() - nowCpty).append(',');
            if( tp != null ) {
                Organization pbOrg = tp.getPrimeBrokerOrganization();
                TradingParty pbTp = tp.getPrimeBrokerTradingParty();
                if( pbOrg != null ) {
                    if (pbTp == null) {
                        log.info(new StringBuilder(200).append("TS.processEachCpty : Prime broker trading party is null for tp=").append(tp).append(",le=").append(le)
                                        .append(",pbOrg=").append(pbOrg).append(",txId=").append(trd.getTransactionID()).toString());
                    }
                    boolean fxiPrimeEnabled = false;
                    // fxiPrimeEnabled is true when the request names a prime broker trading party;
                    // then no C or D cpty trade is added here.
                    if (trd.getRequest() != null && trd.getRequest().getPrimeBrokerTradingParty()!=null ) {
                        fxiPrimeEnabled = true;
                    }
                    TradingParty cptyTPInPBNamespace = le.getTradingParty(pbOrg);
                    // cpty trade in the prime broker namespace
                    if( createCptyTrade && !fxiPrimeEnabled) {
                        TradeCloneServiceC.addCptyTrade( trd, le, tp, pbOrg.getNamespace(), isTaker, isTaker ? 'C':'D');
                    }
                   
                    // The current cpty trade becomes C or D and counterparty C or D becomes the
                    // prime broker trading party before the prime broker download.
                    if (isTaker) {
                        trd.setCptyTrade(trd.getCptyTrade('C'));
                        trd.setCounterpartyC(pbTp);
                    } else {
                        trd.setCptyTrade(trd.getCptyTrade('D'));
                        trd.setCounterpartyD(pbTp);
                    }
                    Boolean downloadEnabled = doDownload(pbOrg,trd, cptyTPInPBNamespace);
                    // The prime broker download also needs prime broker STP enabled on the trading
                    // party and a matching organization filter; when those hold but download is
                    // off for the broker, the broker was already sent this trade, or the trade is
                    // cancelled and the broker takes no cancels, the side is marked
                    // download-pending instead.
                    if( (downloadEnabled != null) && tp.isPrimeBrokerSTPEnabled() && ((downloadToOrg == null) || downloadToOrg.isSameAs(pbOrg))) {
                        if(downloadEnabled && !pbOrgsSTPSent.contains(pbOrg.getObjectID()) && 
                                (!isTradeCancel || pbOrg.isDownloadEnabledForCancelTrade())) {
                            workflowMessage.setProperty("organization", pbOrg);
                            if( log.isDebugEnabled() ) {
                                log.debug( "TS.processEachCpty . Downloading Message for PB Org " + pbOrg.getShortName() + ", Trading Party is "+ tp.getShortName()+", trade state is manual " + tradeFacade.isManual()+
                                                ", isDownloadEnabledForManualTrade =  " +pbOrg.isDownloadEnabledForManualTrade());
                            }
                            // Operator precedence groups this as (not manual or manual allowed)
                            // and not net, or net and netting allowed. Example: a manual trade to
                            // an organization without manual downloads passes only if it is a net
                            // event and netting is allowed.
                            if ((!isTradeManual || pbOrg.isDownloadEnabledForManualTrade()) && !isNetEvent || isNetEvent && pbOrg.isDownloadEnabledForNetting()) {
                                totalSTPIfDownlodFlagTrue.add(pbOrg.getObjectID());
                                // With download false the id is recorded but nothing is sent.
                                if(download) {
                                    response = sendTradeDownloadMessage(workflowMessage, pbOrg, isTaker);
                                    pbOrgsSTPSent.add(pbOrg.getObjectID());
                                }
                            }
                        } else {
                            setManualTradeDownload(workflowMessage, cpty);
                        }
                    }
                    log.info(MessageFormat.format("TS.processEachCpty:: createCptyTrade = {0},fxiPrimeEnabled={1},cptyTPInPBNamespace{2} pbOrg = {3},isTaker={4}, totalSTPIfDownlodFlagTrue = {5},pbOrgsSTPSent = {6}",
                                                 createCptyTrade,
                                                 fxiPrimeEnabled,
                                                 cptyTPInPBNamespace,      
                                                 pbOrg,
                                                 isTaker,
                                                 totalSTPIfDownlodFlagTrue,
                                                 pbOrgsSTPSent));
                    timeStamp.append("PB=").append(System.currentTimeMillis() - nowCpty).append(',');
                }
            }
            // The side's own organization downloads when its mode allows, the filter matches, and
            // the cancel, manual and net rules pass; when mode or cancel rules refuse, the side is
            // marked download-pending.
            Boolean downloadEnabled = doDownload( org,trd, tp );
            if( (downloadEnabled != null) && ((downloadToOrg == null) || downloadToOrg.isSameAs(org)))  {
                if(downloadEnabled && 
                        (!isTradeCancel || org.isDownloadEnabledForCancelTrade() )) {
                    workflowMessage.setProperty("organization", org);
                    if ((!isTradeManual || org.isDownloadEnabledForManualTrade()) && !isNetEvent || isNetEvent && org.isDownloadEnabledForNetting()) {
                        // For intra-floor trades the organization's flag picks the side; with flag
                        // 0 or 3 the orgsSTPSent check stops a second send to the same
                        // organization, while flag 1 sends for each side, and any other
                        // combination sends nothing.
                        if(CounterpartyUtilC.isIntraFloorTrade(trd)) {
                            // intra floor STP flag: 1 sends for each side, 0 for the taker side only, 3 for the maker side only
                            if(org.getIntraFloorSTPFlag() == 1) {
                               totalSTPIfDownlodFlagTrue.add(org.getObjectID());
                               if(download) {
                                 trd.setCptyTrade(trd.getCptyTrade(isTaker ? 'A':'B'));
                                 response = sendTradeDownloadMessage(workflowMessage, org, isTaker);
                                 orgsSTPSent.add(org.getObjectID());
                               }
                            } else if (org.getIntraFloorSTPFlag() == 0 && isTaker){
                                if(!orgsSTPSent.contains(org.getObjectID())) {
                                	totalSTPIfDownlodFlagTrue.add(org.getObjectID());
                                    if(download) {
                                         trd.setCptyTrade(trd.getCptyTrade('A'));
                                         response = sendTradeDownloadMessage(workflowMessage, org, isTaker);
                                         orgsSTPSent.add(org.getObjectID());
                                    }
                                }
                            } else if (org.getIntraFloorSTPFlag() == 3 && !isTaker) {
                                if(!orgsSTPSent.contains(org.getObjectID())) {
                                	totalSTPIfDownlodFlagTrue.add(org.getObjectID());
                                    if(download) {
                                        trd.setCptyTrade(trd.getCptyTrade('B'));
                                        response = sendTradeDownloadMessage(workflowMessage, org, !isTaker);
                                        orgsSTPSent.add(org.getObjectID());
                                    }
                                }
                            }
                        } else if( !org.isIntraFloorTradeSingleDownload() || !orgsSTPSent.contains(org.getObjectID())) {
                        	// For other trades the organization is skipped only when it asks for a
                        	// single download and was already sent this trade in this call.
                        	totalSTPIfDownlodFlagTrue.add(org.getObjectID());
                            if(download) {
                              trd.setCptyTrade(trd.getCptyTrade(isTaker ? 'A':'B'));
                              response = sendTradeDownloadMessage(workflowMessage, org, isTaker);
                              orgsSTPSent.add(org.getObjectID());
                            }
                        }
                    }
                } else {
                    setManualTradeDownload(workflowMessage, cpty);
                }
            }
            // The sales dealer organization downloads under the same mode, filter, cancel, manual
            // and net rules, with tp recomputed from the sales dealer counterparty and its
            // organization; it is not tracked in orgsSTPSent and gets no download-pending mark.
            if( (salesDealerCpty != null) && (salesDealerUser != null) ) {
                org = salesDealerCpty.getOrganization();
                    tp = CounterpartyUtilC.getTradingParty(salesDealerCpty, org);
                 downloadEnabled = doDownload(org,trd, tp );
                 if( (downloadEnabled != null) && ((downloadToOrg == null) || downloadToOrg.isSameAs(org))) {
                    if(downloadEnabled && 
                            (!isTradeCancel || org.isDownloadEnabledForCancelTrade()) ) {
                        workflowMessage.setProperty("organization", org);
                        if ((!isTradeManual || org.isDownloadEnabledForManualTrade()) && !isNetEvent || isNetEvent && org.isDownloadEnabledForNetting()) {
                        	totalSTPIfDownlodFlagTrue.add(org.getObjectID());
                            if(download) {
                             trd.setCptyTrade(trd.getCptyTrade(isTaker ? 'A':'B'));
                             response = sendTradeDownloadMessage(workflowMessage, org, isTaker);
                            }
                       }
                    }
                 }
            }
            timeStamp.append("Ends").append('=').append(System.currentTimeMillis() - nowCpty).append(',');
        }

        // The SDR organization is handled once per call, after both sides, with cpty trade A
        // current and sent as taker; a cancelled allocation goes only when it has a parent USI.
        Organization sdr = null;
        if ((sdr = trd.getSDR()) != null ) {
            if(doDownloadSDR(sdr, trd) &&
                ((downloadToOrg == null) || downloadToOrg.isSameAs(sdr)) &&
                (!isNetEvent || sdr.isDownloadEnabledForNetting() ) &&
                (!isTradeCancel || sdr.isDownloadEnabledForCancelTrade()) &&
                (!isTradeManual || sdr.isDownloadEnabledForManualTrade()) && 
                    (!isTradeCancel || !trd.isAllocation() || trd.getParentUSI()!= null) ){
                workflowMessage.setProperty("organization", sdr);
                totalSTPIfDownlodFlagTrue.add(sdr.getObjectID());
                if(download) {
                trd.setCptyTrade(trd.getCptyTrade('A'));
                response = sendTradeDownloadMessage(workflowMessage, sdr, true);
               }
                
            }
        }
        // The clearing house organization follows the same rules without the allocation condition.
        Organization ch = null;
        if ((ch = trd.getClearingHouse()) != null ) {
            if(doDownloadCH(ch, trd) &&
                ((downloadToOrg == null) || downloadToOrg.isSameAs(ch)) &&  
                (!isNetEvent || ch.isDownloadEnabledForNetting() ) &&
                (!isTradeCancel || ch.isDownloadEnabledForCancelTrade())
                && (!isTradeManual || ch.isDownloadEnabledForManualTrade()) ){
                workflowMessage.setProperty("organization", ch);
                totalSTPIfDownlodFlagTrue.add(ch.getObjectID());
                if (download) {
                    trd.setCptyTrade(trd.getCptyTrade('A'));
                    response = sendTradeDownloadMessage(workflowMessage, ch, true);
                }
            }
        }
        
        // The qualifying ids are always put on the message as Automatic; for RESEND with a
        // download response, that response is returned instead, also carrying the list.
        workflowMessage.setProperty("Automatic", totalSTPIfDownlodFlagTrue);
        if(workflowMessage.getEventName().equals("RESEND") && (response!=null)) {
                response.setProperty("Automatic", totalSTPIfDownlodFlagTrue);
          return response;
        }

        long  timeTaken = (System.currentTimeMillis() - now);
        // Calls over 50 ms log the per-side timings.
        if(timeTaken > 50L) {
            log.warn( "TS.processEachCpty:: Trade = " + trd.getTransactionID() + ", Event = "+ workflowMessage.getEventName() + ", total Time = "+ timeTaken +"," + timeStamp);
        }
        return workflowMessage;
    }

    /**
     * Marks the download for cpty as pending on the trade state of the message's trade.
     */
    protected void setManualTradeDownload(WorkflowMessage msg, Counterparty cpty) {
        TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.newEntityFacade(config.getTradeStateFacade(),(Trade)msg.getObject());
        tradeFacade.setDownloadPending(cpty);
    }

    /**
     * Every message built here starts as SUCCESS with topic TRADE, the trade as object and the
     * given event; when there is a source message, its parameters and map are copied onto it.
     */
    private WorkflowMessage initializeWorkflowMessage( Trade trade, MessageEvent event, WorkflowMessage sourceWflMsg ) {
        WorkflowMessage workflowMessage = MessageFactory.newWorkflowMessage();
        workflowMessage.setStatus(MessageStatus.SUCCESS);
        workflowMessage.setObject( trade );
        workflowMessage.setEvent( event );
        workflowMessage.setTopic( "TRADE" );
        copyWorkflowMessageParameters(sourceWflMsg, workflowMessage);
        return workflowMessage;
    }

    /**
     * Sends one download to organization. A VERIFY message is renamed CREATE for the send and
     * renamed back in finally through wm, since workflowMessage is replaced by the service's
     * response. When an original counterparty parameter is present, the cpty trade legal entity or
     * trading party parameter is set to the changed counterparty's short name, depending on side.
     */
    private WorkflowMessage sendTradeDownloadMessage( WorkflowMessage workflowMessage, Organization organization, boolean isTaker ) {
    	WorkflowMessage wm = workflowMessage;
    	String initialWFEvent = workflowMessage.getEventName();
    	
        Trade trd = (Trade)workflowMessage.getObject();
        try {
            if (isSendDownloadMessageEnabled()) {
           	 if(initialWFEvent.equals("VERIFY") ) {
           	    	 // a verified trade is downloaded as CREATE; the event is restored afterwards
           		 workflowMessage.setEventName("CREATE");
           	 }
           	 TradeDownloadServiceC downloadService = TradeServiceFactory.getTradeDownloadService();
           	 // the cpty trade parameters are set according to the modified counterparty and side
           	 if( workflowMessage.getParameterValue("OriginalCounterparty") != null) {
           		 // isCounterpartyA counts as true unless it is Boolean.FALSE. Changed A: the taker
           		 // download gets it as legal entity, the maker download as trading party. Changed
           		 // B: the taker gets it as trading party, the maker as legal entity.
           		 boolean isCptyAModified = !Boolean.FALSE.equals(workflowMessage.getParameterValue("isCounterpartyA"));
           		workflowMessage.removeParameterValue("cptyTrade.tradingParty");
           		workflowMessage.removeParameterValue("cptyTrade.legalEntity");
           		if( isCptyAModified ) {
           			if(isTaker) {
           	   		 workflowMessage.setParameterValue("cptyTrade.legalEntity", trd.getCounterpartyA().getShortName());
           			} else {
           		   		 workflowMessage.setParameterValue("cptyTrade.tradingParty", trd.getCounterpartyA().getShortName());
           			}
           		} else {
           			if(isTaker) {
           	   		 workflowMessage.setParameterValue("cptyTrade.tradingParty", trd.getCounterpartyB().getShortName());
           			} else {
           		   		 workflowMessage.setParameterValue("cptyTrade.legalEntity", trd.getCounterpartyB().getShortName());
           			}
           		}
           	 }
           	 long t0 = System.currentTimeMillis();
           	// The download service's response replaces workflowMessage and is what the caller
           	// receives.
           	workflowMessage = downloadService.send(workflowMessage);
            // Each send is logged at warn level with the owning reference of the current cpty
            // trade and the time the send took.
            log.warn(new StringBuilder(200).append("TS.sendTradeDownloadMessage(Message): Sent trade ")
                    .append(trd.getTransactionID()).append(" for org ").append(organization.getShortName()).append(
                            trd.getCptyTrade() == null ? "" : "(" + trd.getCptyTrade().getOwningCptyRef() + ")")
                    .append(" took ").append(System.currentTimeMillis() - t0).toString());
            }
        } catch( Exception e ) {
            // FAILURE goes on workflowMessage, which is the caller's message when the send itself
            // threw.
            log.error( "Exception raised in sendTradeDownloadMessage", e );
            workflowMessage.setStatus(MessageStatus.FAILURE);
            return workflowMessage;
       } finally {
           // Restoring through wm puts the caller's message back to VERIFY even when the send
           // threw.
           if(initialWFEvent.equals("VERIFY") ) {
        	   wm.setEventName("VERIFY");
           }
       }
       return workflowMessage;
    }

    public WorkflowMessage matureTrade( Trade trade, WorkflowMessage workflowMessage ) {
        return null;
    }

    public WorkflowMessage matureTrade( Trade trade ) {
        return matureTrade( trade, null );
    }

    public WorkflowMessage newTrade( Trade trade ) {
        return newTrade( trade, null );
    }

    /**
     * The business execution date becomes the OrdMtchdByApp value when that is set; otherwise an
     * unset date becomes now and an existing one is kept.
     */
    private void processedByAllStates(Trade trd) {
        if (trd.getOrdMtchdByApp() != null) {
            trd.setBusinessExecutionDate(trd.getOrdMtchdByApp());  
        }
       if (trd.getBusinessExecutionDate() == null) 
            trd.setBusinessExecutionDate(new Timestamp(System.currentTimeMillis()));
    }
    /**
     * Routes a TRADE-topic message to the method for its event; another topic or an unlisted event
     * returns null. AMEND always goes to amendTrade, not amendNetTrade.
     */
    public WorkflowMessage process( WorkflowMessage msg ) {
        Trade trade = (Trade)msg.getObject();
        String event = msg.getEventName();

        if( "TRADE".equals( msg.getTopic() ) ) {

            if( "CREATE".equals( event ) ) {
                return createTrade( trade, msg );
            }
            else if( "CONFIRM".equals( event ) ) {
                return confirmTrade( trade, msg );
            }
            else if( "ACCEPT".equals( event ) ) {
                return acceptTrade( trade, msg );
            }
            else if( "AMEND".equals( event ) ) {
                return amendTrade( trade,  msg);
            }
            else if( "CANCEL".equals( event ) ) {
                return cancelTrade( trade, msg );
            }
            else if( "MATURE".equals( event ) ) {
                return matureTrade( trade, msg );
            }
            else if( "TEST_DOWNLOAD".equals( event ) ) {
               return invokeTestDownload( msg );
            }
            else if( "GENERATE_DOWNLOAD_XML".equals( event ) ) {
               return generateTradeDownloadMessage( msg );
            }
            else if( "RESEND".equals( event ) ) {
                return resendTradeDownloadMessage( msg );
            }
            else if( "ALLOCATE".equals( event ) ) {
                return allocateTrade(trade, (AllocationTable)msg.getParameterValue("allocationTable"));
            }
            else if( "NEW".equals( event ) ) {
                return newTrade( trade, msg );
            }
            else if( "VERIFY".equals( event ) ) {
                return verifyTrade( trade, msg );
            }
            else if( "REJECT".equals( event ) ) {
                // REJECT and FAIL expect WORKFLOW_CODE as a numeric String, e.g. '12' becomes 12;
                // a missing or non-numeric value makes parseInt throw NumberFormatException out of
                // process.
                String rejectCode = (String) msg.getProperty("WORKFLOW_CODE");
                String rejectArg = (String) msg.getProperty("WORKFLOW_CODE_ARG");
                int rejectCodeInt = Integer.parseInt(rejectCode);
                return rejectTrade( trade, rejectCodeInt, rejectArg, msg );
            }
            else if( "FAIL".equals( event ) ) {
                String failureCode = (String) msg.getProperty("WORKFLOW_CODE");
                String failureArg = (String) msg.getProperty("WORKFLOW_CODE_ARG");
                int failureCodeInt = Integer.parseInt(failureCode);
                return failTrade(trade, failureCodeInt, failureArg,msg);
            }
        }
        return null;
    }

    /**
     * Sends a test download of the trade to its own organization. A trade without cpty trades is
     * filled in first: counterparty A becomes the organization's default dealing entity, B the
     * legal entity of the first active trading party whose organization short name is not 'FXI',
     * with EUR and USD currencies, fresh cpty trades and a new transaction id.
     */
    private WorkflowMessage invokeTestDownload( WorkflowMessage workflowMessage ) {
        Trade trade = (Trade)workflowMessage.getObject();
        WorkflowMessage msg = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_TEST_DOWNLOAD_EVENT, workflowMessage );
        try {
            // Filling in casts to FXSingleLeg, so another trade type throws here and ends with a
            // FAILURE message carrying the exception.
            if( (trade.getCptyTrades() == null) || (trade.getCptyTrades().size() == 0) ) {
                    trade.setCounterpartyA(trade.getOrganization().getDefaultDealingEntity());
                    Collection<TradingParty> tps = trade.getCounterpartyA().getOrganization().getTradingParties();
                    for( TradingParty tp: tps ) {
                        if( tp.isActive() && !tp.getLegalEntityOrganization().getShortName().equals("FXI") ) {
                           trade.setCounterpartyB(tp.getLegalEntity());
                           break;
                        }
                    }
                    trade.setEntryDateTime(DateTimeFactory.newDateTime());
                    trade.setEntryUser((User)IdcSessionManager.getInstance().getSessionContext().getUser());
                    ((FXSingleLeg)trade).getFXLeg().getFXPayment().setCurrency1(CurrencyFactory.getCurrency("EUR"));
                    ((FXSingleLeg)trade).getFXLeg().getFXPayment().setCurrency2(CurrencyFactory.getCurrency("USD"));
                    TradeCloneServiceC.createCptyTrades(trade);
                    trade.setCptyTrade( trade.getCptyTrade('A') );
                    TransactionIdFacadeC transactionIdFacade = (TransactionIdFacadeC)FacadeFactory.newEntityFacade( "TransactionIdFacade", trade);
                    trade.setTransactionID( transactionIdFacade.newTransactionId() );
            }
            workflowMessage.setProperty("organization", trade.getOrganization());
            msg.setProperty("organization", trade.getOrganization());
            // Sent as the taker side; the response of the send is not kept.
            sendTradeDownloadMessage( msg, trade.getOrganization(), true );
        } catch( Exception e ) {
            log.error( "Exception occured in TradeServiceC.invokeTestDownload", e );
            msg.addError(e);
            msg.setStatus( MessageStatus.FAILURE );
        }
        return msg;
    }

    /**
     * Publishes one entity update per counterparty A and B, each tagged with that side's owning
     * organization short name; only String keys with String values from the message map are passed
     * on. Nothing happens when the configuration disables entity service updates; an IdcException
     * is logged and other exceptions reach the caller.
     */
    private void sendEntityUpdate( Entity entity, WorkflowMessage msg, String workflowStateProp ) {
        if( !config.isTradeEntityServiceUpdateEnabled() ) {
            return;
        }
        try {
            String logInfoMsg = TradeServiceLoggerC.getInstance().createTradeInfoLogMessage(msg, "TS.sendEntityUpdate.INFO");
            Trade trade = (Trade)msg.getObject();
            Map<String, Counterparty> allCptys = getAllCounterparties(trade);
            for (Counterparty cpty : allCptys.values()) {
                Organization org = getOwningOrganization(cpty);
                    // only the String entries of the message map are passed on
                    Map<Object,Object> propertyMap = new HashMap<Object, Object>();
                    for( Object key : msg.getMap().keySet() ) {
                        Object value = msg.getMap().get(key);
                        if (key instanceof String && value instanceof String) {
                            propertyMap.put(key, value);
                        }
                    }
                    // Organization is added after the copy, so it overrides any String value the
                    // message map had under that key.
                    propertyMap.put("Organization", org.getShortName());
                    entityService.update(msg.getTopic(), msg.getEventName(), entity, workflowStateProp, (User) IdcSessionManager.getInstance().getSessionContext().getUser(),
                            null, null, propertyMap);

                    TradeServiceLoggerC.getInstance().logInfoTradeEntityUpdateSent(org, logInfoMsg);
            }
        } catch( IdcException e ) {
            log.error( "IdcException encountered during TradeServiceC.sendEntityUpdate()", e );
        }
    }
    // Only counterparties A and B are included
    private Map<String, Counterparty> getAllCounterparties( Trade trade ) {
        // LinkedHashMap keeps A before B for processEachCpty; a missing counterparty is stored as
        // null.
        Map<String, Counterparty> counterparties = new LinkedHashMap<String, Counterparty>(2);
        counterparties.put("A", trade.getCounterpartyA());
        counterparties.put("B", trade.getCounterpartyB());
        return counterparties;
    }
  
    /**
     * A legal entity yields its own organization, a trading party its legal entity's organization,
     * and any other counterparty type null.
     */
    private Organization getOwningOrganization( Counterparty cpty ) {
        Organization org = null;
        if( cpty instanceof LegalEntity ) {
            org = cpty.getOrganization();
        } else if( cpty instanceof TradingParty ) {
            TradingParty tp = (TradingParty)cpty;
            org = tp.getLegalEntity().getOrganization();
        }
        return org;
    }

    private Trade updateTradeAttributes( Trade trade, String event ) {
        return updateTradeAttributes( trade, event, null );
    }

    /**
     * Sets the common attributes of a trade for event: status, virtual server, taker and maker
     * reference ids, order and portfolio ids, symbol and maker user; then for VERIFY and REJECT
     * the maker user on cpty trades, counterparties for any event but CREATE, and SEF attributes.
     * It returns the trade it was given.
     */
    private Trade updateTradeAttributes( Trade trade, String event, WorkflowMessage sourceWfMsg ) {
    	boolean isInTransaction = isInTransaction();
    	// Warm-up objects keep their status; others get status 'A'.
    	if(!IdcUtilC.isWarmUpObject(trade))
            trade.setStatus('A');
        updateVirtualServerAndStream(trade);

        Request request = trade.getRequest();
        if( request != null ) {
            // A blank taker reference id is filled from the order id when that is non-blank, else
            // from the external request id.
            if (trade.getTakerReferenceId() == null || trade.getTakerReferenceId().trim().length() == 0) {
                trade.setTakerReferenceId(request.getOrderId()!= null && request.getOrderId().trim().length() != 0 ? 
                                                request.getOrderId() : request.getExternalRequestId());
            }
            //maker ref id should be set on the trade object which in cases of multifills can be different from the trade
            //on the request object
            if( request.getAcceptedQuote() != null && 
                        (request.getAcceptedQuote().getExternalTradeId() != null && request.getAcceptedQuote().getExternalTradeId().trim().length() > 0)) {
                // with the config enabled, a cover trade keeps a maker reference id that is already set
                if ( config.isPBCoverTradeMakerRefEnabled() ) {
                    if (trade.getTransactionID().endsWith("C")) {
                        if ((trade.getMakerReferenceId() == null || trade.getMakerReferenceId().trim().length()==0)) {
                            trade.setMakerReferenceId(request.getAcceptedQuote().getExternalTradeId());
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("TradeServiceC :: setting maker ref id :" + trade.getMakerReferenceId());
                        }
                    } else {
                        trade.setMakerReferenceId(trade.getRequest().getAcceptedQuote().getExternalTradeId());
                    }
                } else { // Default value of the config
                    trade.setMakerReferenceId(request.getAcceptedQuote().getExternalTradeId());
                }
            }
          if( log.isDebugEnabled() ) {
               log.debug( new StringBuilder(128).append("TS.updateTradeAttributes getTakerReferenceId=").append(trade.getTakerReferenceId())
                       .append(", getExternalRequestId=").append(request.getExternalRequestId())
                       .append(" orderId = ").append(request.getOrderId()) 
                       .append(", getExternalTradeId=").append((request.getAcceptedQuote() == null) ? " NULL " : request.getAcceptedQuote().getExternalTradeId())
                       .append(",getMakerReferenceId= ").append(trade.getMakerReferenceId())
                       .append(",event= ").append(event)
                       .append(",tid=").append(trade.getTransactionID()).toString() );
           }
           // Order id and portfolio ref id are copied from the request on each call, overwriting
           // earlier values.
           trade.setOrderId(request.getOrderId());
           trade.setPortfolioRefId(request.getPortfolioRefId());
       }
       
       // A missing symbol comes from the request's currency pair name, else for FX trades from the
       // rate basis's pair string; with neither it stays null.
       if( trade.getSymbol() == null ) {
            if( request != null && request.getCurrencyPair() != null ) {
                trade.setSymbol(request.getCurrencyPair().getName());
            } else if( trade instanceof FXTrade ) {
                FXRateBasis rb = ((FXTrade)trade).getFXRateBasis();
                if( rb != null ) {
                   trade.setSymbol(rb.getCurrencyPairString());
                }
            }
       }
      
        // The maker user is captured before the quote default below, so the cpty trade update runs
        // only when the trade already had a maker user on entry.
        User finalMakerUserOnTrd = trade.getMakerUser();
       if (finalMakerUserOnTrd == null) {
            if ((request != null) && (request.getAcceptedQuote() != null)) {
                trade.setMakerUser(request.getAcceptedQuote().getUser());
            }
        }
        // For VERIFY and REJECT each cpty trade is re-read from a new persistence session when it
        // is persisted (object id not 0), then registered in a transaction; a read error is logged
        // and the object held so far is used. Maker-side cpty trades get the maker user,
        // taker-side ones get it as trading party user.
        if (finalMakerUserOnTrd != null && ("VERIFY".equals(event) || "REJECT".equals(event))) {   
            Collection<CptyTrade> cptyTrades = trade.getCptyTrades();
            for (CptyTrade cptyTrade : cptyTrades) {
            	try{
            		if(cptyTrade.getObjectID() != 0)
            			cptyTrade = (CptyTrade)PersistenceFactory.newSession().readObject(cptyTrade);
            		if(isInTransaction)
            			cptyTrade = (CptyTrade) cptyTrade.getRegisteredObject();
            	} catch(Exception e){
            		log.error("TradeService.updateTradeAttributes Error while reading the cptyTrade again");
            	}
                if (!cptyTrade.isTaker()) {
                    if (cptyTrade.getUser() == null || !cptyTrade.getUser().isSameAs(finalMakerUserOnTrd)) {
                        cptyTrade.setUser(finalMakerUserOnTrd);
                        if (log.isDebugEnabled()) {
                            log.debug("Setting makerUser during verifyTrade. Trade txId is " + trade.getTransactionID()+", makerUser is "+ finalMakerUserOnTrd);
                        }
                    }
                } else {
                    cptyTrade.setTradingPartyUser(finalMakerUserOnTrd);
                }
            }
        }
        // CREATE keeps the counterparties as given; other events normalize them through
        // updateCounterparties, which reads the trade's request.
        if( !"CREATE".equals(event) ) {
            updateCounterparties(trade);
        }
        
        updateSEFAttributes(trade, event, sourceWfMsg);
        return trade;
    }
    
    /**
     * Used to set SEF related attributes.
     * @param trade Incoming Trade object. Should have had request on it
     * @param event the event being processed
     * @param sourceWfMsg the source workflow message
     */
    public void updateSEFAttributes(Trade trade,  String event, WorkflowMessage sourceWfMsg) {
      // Treats the trade as not manual.
      updateSEFAttributes(trade, false, event,sourceWfMsg);
    }

    /**
     * No event or source message; createManualTrade calls this with true.
     */
    public void updateSEFAttributes(Trade trade, boolean isManualTrade) {
           updateSEFAttributes(trade, isManualTrade, null, null);
    }

    /**
     * Runs in this order: LEIs and UPI, contract id, USI, SDR, SEF organization, order session
     * (true only for NEW), clearing house, and last the SEF LP user validation.
     */
    public void updateSEFAttributes(Trade trade, boolean isManualTrade, String event, WorkflowMessage sourceWfMsg) {
    	setLEIs(trade);
    	setUPI(trade);
    	SEFUtilC.setContractId(trade, isManualTrade);
    	USIUtilC.updateUSI(trade, isManualTrade, event, sourceWfMsg);
    	SEFUtilC.setSDR(trade, isManualTrade);
    	SEFUtilC.setSEFOrg(trade);
    	SEFUtilC.setOrderSession(trade, !StringUtilC.isNullOrEmpty(event) && "NEW".equals(event));    	
    	SEFUtilC.setTradeClearingHouse(trade);
    	SEFValidator.validateSEFLPUser(trade,event, isManualTrade);
    }
    
    /**
     * Normalizes counterparties from the request: A becomes the request counterparty's legal
     * entity when it is not already a LegalEntity, and B becomes tp when it is not already a
     * TradingParty and tp exists. The maker is tp or, without one, counterparty B; the taker is
     * A's legal entity. A request without a counterparty leaves everything as it is.
     */
    public void updateCounterparties( Trade trade ) {
        if( trade.getRequest().getCounterparty() == null ) return;
        LegalEntity le = CounterpartyUtilC.getLegalEntity(trade.getRequest().getCounterparty());
        // tp is counterparty B as a trading party of A's organization, computed from the
        // counterparties as they were on entry.
        TradingParty tp = CounterpartyUtilC.getTradingParty(trade.getCounterpartyB(), CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()).getOrganization());
        
        if (!(trade.getCounterpartyA() instanceof LegalEntity)) {
            trade.setCounterpartyA(le);	
        }
        if (!(trade.getCounterpartyB() instanceof TradingParty)) {
            if(tp!= null)
                trade.setCounterpartyB(tp);
        }
        if (tp == null) {
            trade.setMakerCounterparty(trade.getCounterpartyB());
        } else {
            trade.setMakerCounterparty(tp);
        }
        trade.setTakerCounterparty(CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()));
    }

    /**
     * Builds the download message for the organization on the incoming message as a CREATE event
     * without sending it; on an exception the incoming message is marked FAILURE and null is
     * returned.
     */
    protected WorkflowMessage generateTradeDownloadMessage( WorkflowMessage workflowMessage ) {
        Trade trade = (Trade)workflowMessage.getObject();
        WorkflowMessage msg = initializeWorkflowMessage( trade,
                                                         TradeServiceConstants.MSG_EVT_CREATE_EVENT, workflowMessage);
        msg.setProperty("organization", workflowMessage.getProperty("organization"));
        WorkflowMessage respMessage = null;
        try {
            respMessage = TradeServiceFactory.getTradeDownloadService().generateMessage(msg);
        } catch( Exception e ) {
            log.error( "Exception raised in generateTradeDownloadMessage", e );
            workflowMessage.setStatus(MessageStatus.FAILURE);
        }
        return respMessage;
    }
    
    /**
     * Tells whether the trade of the message can be downloaded to the organization set on the message.
     * The returned message has status FAILURE with an error if the download will not happen.
     */
    public WorkflowMessage isDownloadEnabled(WorkflowMessage workflowMessage) {
        Trade trade = (Trade)workflowMessage.getObject();
        TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.newEntityFacade(config.getTradeStateFacade(),trade);
        Organization org = (Organization)workflowMessage.getProperty("organization");
        WorkflowMessage msg = initializeWorkflowMessage( trade ,
                                                         TradeServiceConstants.MSG_EVT_RESEND_EVENT, workflowMessage );
        // A trade with a net trade or with netted trades needs the organization to allow downloads
        // for netting.
        if (trade.getNetTrade() != null || (trade.getNettedTrades() !=null && trade.getNettedTrades().size() > 0)) {
            if (!org.isDownloadEnabledForNetting()) {
                 msg.setStatus(MessageStatus.FAILURE);
                 msg.setError("Organization "+ org.getShortName() + " is not configured for STP Download for Netting trades ",null);
                 return msg;
            }
        }
        // Only trades that are confirmed, verified, manual, cancelled or net count as done.
        if(!tradeFacade.isConfirmed() && !tradeFacade.isVerified() && !tradeFacade.isManual() && !tradeFacade.isCancelled() && !tradeFacade.isNet()) {
             msg.setStatus(MessageStatus.FAILURE);
             msg.setError("NOT_A_DONE_TRADE", null);
             return msg;
        }
        // Manual trades need both the system-wide manual STP switch and the organization's manual
        // download flag.
        if(tradeFacade.isManual() && !(TradeConfigurationFactory.getTradeConfigurationMBean().isSTPDownloadEnabledForManualTrade() && org.isDownloadEnabledForManualTrade())) {

            msg.setStatus(MessageStatus.FAILURE);
            msg.setError("SYSTEM_STP_DISABLED_FOR_MANUAL", null);
            return msg;
        }
        // callers that have already validated the organization skip the per counterparty check
        if (workflowMessage.getProperty("NoProcessEachCptyValidation") != null) {
            return msg;
        }
        msg.setProperty("organization", org);
        msg.setProperty("organizationTo", org);
        
        // A dry run: organizationTo is the requested organization and download is false, so
        // processEachCpty only records the ids of organizations that qualified.
        WorkflowMessage respMessage = processEachCpty(msg, false, false);
        List<Long> totalSTPIfDownlodFlagTrue = (List<Long>)respMessage.getProperty("Automatic");
        // Success needs a non-empty list whose first recorded id matches the organization's id.
        if (totalSTPIfDownlodFlagTrue != null && totalSTPIfDownlodFlagTrue.size() > 0 && totalSTPIfDownlodFlagTrue.get(0) == org.getObjectID()) {
            return msg;
        }
        msg.setStatus(MessageStatus.FAILURE);
        msg.setError("STP Download will not happen because one of condition fails" ,null);
        return msg;
    }

    /**
     * Sends the trade download to the organization set on the message after validating it.
     * @see com.galtaren.finance.trade.TradeService#isDownloadEnabled(com.galtaren.message.WorkflowMessage)
     */
   protected WorkflowMessage resendTradeDownloadMessage( WorkflowMessage workflowMessage ) {
       Trade trade = (Trade)workflowMessage.getObject();
       Organization org = (Organization)workflowMessage.getProperty("organization");
       WorkflowMessage msg = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_RESEND_EVENT, workflowMessage );
       msg.setProperty("organization", org);
       msg.setProperty("organizationTo", org);
       msg.setProperty("NoProcessEachCptyValidation", true);
       // Validation runs on the incoming message, and its failure message is returned as is; only
       // then does processEachCpty send, limited to the organization.
       WorkflowMessage validation = isDownloadEnabled(workflowMessage);
       if (validation.getStatus().equals(MessageStatus.FAILURE)) {
           return validation;
       }   
       // As a RESEND, processEachCpty returns the download response when a send happened, else
       // msg.
       WorkflowMessage respMessage = processEachCpty(msg, false, true);

       if( log.isDebugEnabled() ) {
            log.debug("TS.resendTradeDownloadMessage : Completed resend trade for trade guid : "  + trade.getGUID() + ", tid is " + trade.getTransactionID());
       }
       return respMessage;
    }

    /**
     * Uses workflow code 0 and a null argument.
     */
    private WorkflowMessage doTradeStateTransition( WorkflowMessage msg ) {
        return doTradeStateTransition( msg, 0, null);
    }

    /**
     * Maps the message's event name to a TradeStateFacade setter. AMEND and CANCEL first check the
     * current state and, when it does not fit, leave the state, mark the message FAILURE and add
     * INVALID_TRADE_STATE; REJECT and FAIL also record the code and argument on the workflow state
     * map. Unknown event names change nothing, and the message is returned in each case.
     */
    private WorkflowMessage doTradeStateTransition( WorkflowMessage msg, int workflowCode, String workflowCodeArg ) {
        Trade trade = (Trade)msg.getObject();
        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(config.getTradeStateFacade(), trade);
        String eventName = msg.getEventName();
        if( "CREATE".equals( eventName ) ) {
            tradeFacade.setCreated();
        } else if( "AMEND".equals(eventName) ) {
            // AMEND needs verified, confirmed, amended, netted or net.
            if(!tradeFacade.isVerified() && !tradeFacade.isConfirmed() && !tradeFacade.isAmended()
                                                && !tradeFacade.isNetted() && !tradeFacade.isNet()) {
               msg.setStatus(MessageStatus.FAILURE);
               msg.setError("INVALID_TRADE_STATE", null);
               return msg;
            } else {
               tradeFacade.setAmended();
            }
        } else if( "ACCEPT".equals( eventName ) ) {
            tradeFacade.setAccepted();
        } else if ( "CANCEL".equals( eventName ) ) {
            // CANCEL needs verified, confirmed, manual, net or netted.
            if(!tradeFacade.isVerified() && !tradeFacade.isConfirmed() && !tradeFacade.isManual() &&
                                              !tradeFacade.isNet() && !tradeFacade.isNetted()) {
               msg.setStatus(MessageStatus.FAILURE);
               msg.setError("INVALID_TRADE_STATE", null);

               return msg;
            } else {
               tradeFacade.setCancelled();
            }
        } else if( "CONFIRM".equals( eventName ) ) {
            tradeFacade.setConfirmed();
        } else if( "NEW".equals(eventName) ) {
            tradeFacade.setNew();
        } else if( "VERIFY".equals( eventName ) ) {
            tradeFacade.setVerified();
        } else if( "NET".equals( eventName ) ) {
            tradeFacade.setNet();
        } else if( "NETTED".equals( eventName ) ) {
            tradeFacade.setNetted();
        } else if( "REJECT".equals( eventName ) ) {
            tradeFacade.setRejected();
            trade.getWorkflowStateMap().setWorkflowCode( workflowCode);
            trade.getWorkflowStateMap().setWorkflowCodeArgument(workflowCodeArg);
        } else if( "FAIL".equals( eventName ) ) {
            tradeFacade.setFailed();
            trade.getWorkflowStateMap().setWorkflowCode( workflowCode);
            trade.getWorkflowStateMap().setWorkflowCodeArgument(workflowCodeArg);
        } else if( "MANUAL".equals( eventName ) ) {
            tradeFacade.setManual();
        }

        return msg;
    }

    /**
     * Queries done trades, or done cpty trades mapped to their trades, for the criteria in the
     * query message, up to a per-organization limit. Results are sorted by object id and numbered
     * from 1; exceeding the limit, an invalid query or an error gives a FAILURE response, while no
     * match gives an empty SUCCESS.
     */
    public QueryMessage getDoneTrades(QueryMessage mesg) {
        if (log.isDebugEnabled()){
            log.debug("TS.getDoneTrades : Trades/CptyTrades " + mesg.getProperty("GetDoneCptyTrades"));
        }
        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(getClass())) {
            watch = LogFactory.getStopWatch(getClass());
            watch.start ("TradeService::getDoneTrades() OverallExecution ");
         }
        NamedQuery qry;
        // The user comes from the sessionUser property when set, otherwise from the session
        // context; it scopes the query and picks the limit.
        User originalUser = (User) mesg.getProperty("sessionUser");
        if (originalUser == null)
            originalUser = IdcUtilC.getSessionContextUser();
        // The GetDoneCptyTrades property chooses the cpty trade query.
        if(mesg.getProperty("GetDoneCptyTrades") == null) {
        	qry = new DoneTradesNamedQueryC(mesg.getQueryCriteria().getNamedCriteria(), originalUser);
        } else {
        	qry = new DoneCptyTradesNamedQueryC(mesg.getQueryCriteria().getNamedCriteria(), originalUser);
        }
        PageQueryService queryService = new PageQueryServiceC();
        QueryResult result = QueryMessageFactory.newQueryResult();
        QueryMessage response = QueryMessageFactory.newQueryMessage();
        try {
            DatabaseQuery query = qry.getQuery();
            if (query == null) {
                ErrorMessage errorMsg = MessageFactory.newErrorMessage();
                response.setStatus(MessageStatus.FAILURE);
                errorMsg.setCode("TRADESERVICE_GETDONETRADES_INVALIDQUERYPARAMETERS");
                response.addError(errorMsg);
                return response;
            }
            long time = System.currentTimeMillis();
            // A limit of 0 means no paging: the whole result is read and counted.
            int maxCount = (originalUser != null) ? config.getMaxNumDoneTrades(originalUser.getOrganization()) : config.getMaxNumDoneTrades();
            com.galtaren.query.QueryResult queryResult = null;
            if (maxCount == 0) {
                // No pagination
                Collection coll = (Collection)QueryFactory.getQueryService().find(query);
                if (coll == null ) {
                    coll = new ArrayList();
                }
                queryResult = new QueryResultC();
                queryResult.setResultCollection(coll);
                queryResult.setTotalCount(coll.size());
            } else {
                // Otherwise the first page of maxCount rows is read along with the total count.
                queryResult = queryService.find(query, 1, maxCount, true);
            }
            if (log.isDebugEnabled()){
                log.debug("TS.getDoneTrades : Time taken to execute query is " + (System.currentTimeMillis() - time));
            }
            long totalCount = queryResult.getTotalCount();
            int count = queryResult.getResultCollection().size();
            response.setQueryResult(result);
            // Example: with a limit of 500 and 600 matches, the response fails with 'Large number
            // of records (600) exist...' set as the error code.
            if (totalCount > count) {
                String errorMessage = "Large number of records ("+totalCount+") exist, please narrow your search parameters. Max. allowed results are " + maxCount;
                log.info("TS.getDoneTrades : exceeded the configured limit of number of trades. reasonString="+errorMessage);
                ErrorMessage errorMsg = MessageFactory.newErrorMessage();
                response.setStatus(MessageStatus.FAILURE);
                errorMsg.setCode(errorMessage);
                errorMsg.setStatus(MessageStatus.FAILURE);
                response.addError(errorMsg);
                return response;
            }
            List collectionAsList = new ArrayList(queryResult.getResultCollection());
            // Results are ordered by object id ascending before numbering.
            Collections.sort(collectionAsList, new Comparator() {
                public int compare( Object obj1, Object obj2 ) {
                    return (int)(((Entity)obj1).getObjectID() - ((Entity)obj2).getObjectID());
                }
            });
            // For the cpty trade query each row is replaced by its trade, so the response holds
            // trades either way.
            if(mesg.getProperty("GetDoneCptyTrades") != null) {
            	List tempList = new ArrayList(collectionAsList.size());
            	 for(Object o : collectionAsList)
            		 tempList.add(((CptyTrade)o).getTrade());
            	 collectionAsList = tempList;
            }
            int resultNum = 0;
            // Each item is cast to FXTrade; numbering starts at 1.
            for( Object o : collectionAsList ) {
                FXTrade trade = (FXTrade)o;
                result.addResultItem(trade, ++resultNum);
            }
            result.setTotalCount(totalCount);
            result.setCount(count);
            response.setStatus(MessageStatus.SUCCESS);
            if (log.isDebugEnabled()){
                log.debug("TS.getDoneTrades : No. of Trades satisfying QueryMessage criterion are "  + totalCount + ", while those set on QueryResult are " + count);
            }
        } catch (IdcNoSuchObjectException nothingFound) {
            // No match is reported as SUCCESS with zero counts.
            result.setTotalCount(0);
            result.setCount(0);
            response.setStatus(MessageStatus.SUCCESS);
            log.info("TS.getDoneTrades : No matching done deals found.");
        } catch (Exception e) {
            log.warn("TS.getDoneTrades : Error while retrieving the trades.", e);
            ErrorMessage errorMsg = MessageFactory.newErrorMessage();
            response.setStatus(MessageStatus.FAILURE);
            errorMsg.setCode((e.getMessage() == null) ? "TRADESERVICE_GETDONETRADES_FAILED" : e.getMessage());
            errorMsg.setStatus(MessageStatus.FAILURE);
            errorMsg.setException(e);
            response.addError(errorMsg);
        }
        if (watch != null)
            watch.stopAndLog();

        return response;
    }
    

    /**
     * Builds a FAILURE error message whose error code is the given text; createManualTrade uses it
     * for readable error texts.
     */
    public ErrorMessage getErrorMessage(String errorCode) {
        ErrorMessage errorMsg = MessageFactory.newErrorMessage();
        errorMsg.setErrorCode(errorCode);
        errorMsg.setStatus(MessageStatus.FAILURE);
        return errorMsg;
    }
    
    /**
     * Splits a single-leg trade into allocation trades, one per counterparty allocation. Each
     * clone gets the allocation counterparty as A, its share of the amounts, a new transaction id
     * and a link back, takes credit where enabled and goes through createTrade; the original's
     * amounts shrink accordingly and its credit is updated. An original left with a zero dealt
     * amount is cancelled, otherwise it is downloaded and published.
     */
    public WorkflowMessage allocateTrade(Trade trade, AllocationTable allocTable) {
        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(getClass())) {
            watch = LogFactory.getStopWatch(getClass());
            watch.start("TradeService::allocateTrade() ");
        }
        WorkflowMessage respMessage = initializeWorkflowMessage( trade, TradeServiceConstants.MSG_EVT_ALLOCATE_EVENT, null );
        respMessage.setParameterValue("allocationTable", allocTable);
        respMessage.setParameterValue("tradeStateFacade", config.getTradeStateFacade());
        // Validation failures return the errors at once, before any trade is touched.
        Collection<ErrorMessage> errorMesgs = new TradeAllocationValidatorC().validate(respMessage, null);
        if(errorMesgs.size() > 0) {
            if (log.isDebugEnabled()) {
                log.debug("TS.allocateTrade : Trade with Id " + trade.getObjectID()+". Validations Failed. Errors are  "+ errorMesgs);
            }
            respMessage.setStatus(MessageStatus.FAILURE);
            respMessage.setErrors(errorMesgs);
            return respMessage;
        }
        CounterpartyAllocationTable cptyAllocs = allocTable.getCptyAllocationTable();
        CreditLimitRuleService creditLimitSvc = null;
        if (config.isEnableCredit()) {
            creditLimitSvc = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        } else {
            log.warn("TS.allocateTrade : Credit is disabled");
        }
        try {
            Counterparty trdCptyA = trade.getCounterpartyA();
            Counterparty trdCptyB = trade.getCounterpartyB();
            LegalEntity trdLegalEntityA = CounterpartyUtilC.getLegalEntity(trdCptyA);
            LegalEntity trdLegalEntityB = CounterpartyUtilC.getLegalEntity(trdCptyB);

            if (log.isDebugEnabled() ) {
                log.debug("TS.allocateTrade : Trade with Id "+ trade.getObjectID()+" , cptyA is " + trdCptyA+" , cptyB is "+ trdCptyB
                         +" , legalEntityA is " + trdLegalEntityA +", legalEntityB is "+ trdLegalEntityB);
            }
            // Only FXSingleLeg trades are handled; the rate and dealt amount are taken once before
            // the loop and do not change as allocations reduce the trade.
            FXPaymentParameters trdFXPayment = ((FXSingleLeg)trade).getFXLeg().getFXPayment();
            double rate = trdFXPayment.getFXRate().getRate();
            double origTrdAmount = trdFXPayment.isDealtCurrency1() ? trdFXPayment.getCurrency1Amount() : trdFXPayment.getCurrency2Amount();
            for (TradeCounterpartyAllocation trdCptyAlloc : cptyAllocs.getCounterpartyAllocations()) {
                if (log.isDebugEnabled()) {
                    log.debug( "TS.allocateTrade : Trade with Id "+ trade.getObjectID()+". Allocation for cpty  "+ trdCptyAlloc.getCounterparty() +", for amount "+ trdCptyAlloc.getAmount());
                }
                // The clone is taken from the original as reduced by earlier iterations; its
                // amounts are overwritten just below.
                Trade clonedTrade = (Trade) entityService.cloneObject(trade, false);
                TransactionIdFacadeC transactionIdFacade = (TransactionIdFacadeC)FacadeFactory.newEntityFacade(config.getTransactionIdFacadeName(), clonedTrade);
                Counterparty allocCpty = trdCptyAlloc.getCounterparty();
                LegalEntity alloLegalEntity = CounterpartyUtilC.getLegalEntity(allocCpty);
                clonedTrade.setCounterpartyA(allocCpty);
                FXPaymentParameters allocTradeFXPayment = ((FXSingleLeg)clonedTrade).getFXLeg().getFXPayment();
                double allocatedAmount;
                // amount type 0 is an absolute amount, otherwise a percentage of the trade amount
                if (cptyAllocs.getAmountType() == 0) {
                    allocatedAmount = trdCptyAlloc.getAmount();
                } else {
                    // Example: an allocation of 25 on a 1,000,000 dealt amount gives 25 / 100 *
                    // 1,000,000 = 250,000.
                    allocatedAmount = trdCptyAlloc.getAmount() / 100 * origTrdAmount;
                }
                // Example with currency 1 dealt at rate 1.25 and 250,000 allocated: the clone gets
                // 250,000 and 312,500, and the original drops by 250,000 and 312,500. A negative
                // allocation puts its absolute value on the clone and raises the original's
                // amounts.
                if (trdFXPayment.isDealtCurrency1()) {
                    allocTradeFXPayment.setCurrency1Amount(Math.abs(allocatedAmount));
                    allocTradeFXPayment.setCurrency2Amount(Math.abs(allocatedAmount) * rate);
                    trdFXPayment.setCurrency1Amount(trdFXPayment.getCurrency1Amount() - allocatedAmount);
                    trdFXPayment.setCurrency2Amount(trdFXPayment.getCurrency2Amount() - allocatedAmount * rate);
                } else {
                    allocTradeFXPayment.setCurrency1Amount(Math.abs(allocatedAmount) / rate);
                    allocTradeFXPayment.setCurrency2Amount(Math.abs(allocatedAmount));
                    trdFXPayment.setCurrency1Amount(trdFXPayment.getCurrency1Amount() - allocatedAmount / rate);
                    trdFXPayment.setCurrency2Amount(trdFXPayment.getCurrency2Amount() - allocatedAmount);
                }
                // A positive allocation keeps the original's buy/sell direction on the clone; zero
                // or negative flips it.
                if (trdCptyAlloc.getAmount() > 0) {
                    allocTradeFXPayment.setBuyingCurrency1(trdFXPayment.isBuyingCurrency1());
                } else {
                    allocTradeFXPayment.setBuyingCurrency1(!trdFXPayment.isBuyingCurrency1());
                }
                clonedTrade.setTransactionID(transactionIdFacade.newTransactionId());
                
                clonedTrade.setAllocatedTrade(trade);
                clonedTrade.setCounterpartyAllocation(trdCptyAlloc);
                trade.addAllocationTrade(clonedTrade);
                // Credit for the clone is taken for the allocation entity against B's trading
                // party, and for B's entity against the allocation entity as a trading party of
                // B's organization, each only when credit is enabled for that pair.
                if (config.isEnableCredit() && CreditUtilizationManagerC.getInstance().isCreditEnabled(alloLegalEntity.getOrganization(), (TradingParty)trdCptyB)) {
                    creditLimitSvc.takeCredit(clonedTrade, alloLegalEntity, ((TradingParty)trdCptyB).getLegalEntityOrganization(), (TradingParty)trdCptyB);
                }
                TradingParty alloTp = CounterpartyUtilC.getTradingParty(alloLegalEntity, trdLegalEntityB.getOrganization());
                if (config.isEnableCredit() && alloTp != null && CreditUtilizationManagerC.getInstance().isCreditEnabled(trdLegalEntityB.getOrganization(), alloTp)) {
                    creditLimitSvc.takeCredit(clonedTrade, trdLegalEntityB, alloTp.getLegalEntityOrganization(), alloTp);
                }
                // Each clone goes through createTrade with no source message.
                createTrade(clonedTrade, null);
                trdCptyAlloc.setTrade(clonedTrade);
            }
            // After the loop, credit on the reduced original is updated on both sides when
            // enabled.
            if (config.isEnableCredit() && CreditUtilizationManagerC.getInstance().isCreditEnabled(trdLegalEntityA.getOrganization(), (TradingParty)trdCptyB)) {
                creditLimitSvc.updateCredit(trade, trdLegalEntityA, ((TradingParty)trdCptyB).getLegalEntityOrganization(), (TradingParty)trdCptyB);
            }
            TradingParty trdTpA = CounterpartyUtilC.getTradingParty(trdLegalEntityA, trdLegalEntityB.getOrganization());
            if (config.isEnableCredit() && trdTpA != null && CreditUtilizationManagerC.getInstance().isCreditEnabled(trdLegalEntityB.getOrganization(), trdTpA)) {
                creditLimitSvc.updateCredit(trade, trdLegalEntityB, trdTpA.getLegalEntityOrganization(), trdTpA);
            }
            trade.addAllocationTable(allocTable);
            // The exact comparison with 0.0 decides cancellation, e.g. two 50 percent allocations
            // of 1,000,000 leave 0 and cancel the original.
            if ((trdFXPayment.isDealtCurrency1() ? trdFXPayment.getCurrency1Amount() : trdFXPayment.getCurrency2Amount()) == 0.0) {
                cancelTrade(trade, null);
            } else {
                respMessage = processEachCpty(respMessage, false, true);
                sendEntityUpdate(trade, respMessage, null);
            }
        } catch ( Exception e ) {
            log.warn("TS.allocateTrade : Exception occured", e);
            ErrorMessage errorMsg = MessageFactory.newErrorMessage();
            respMessage.setStatus(MessageStatus.FAILURE);
            errorMsg.setCode("TRADESERVICE_ALLOCATE_TRADE_FAILED");
            errorMsg.setStatus(MessageStatus.FAILURE);
            errorMsg.setException(e);
            respMessage.addError(errorMsg);
        }
        if (watch != null) {
            watch.stopAndLog();
        }
        return respMessage;
    }
    
    /**
     * Copies the parameters set on the source <code>WorkflowMessage</code> to
     * the target <code>WorkflowMessage</code>.
     *
     * @param sourceWfMsg the workflow message from which the parameters would be copied
     * @param targetWfMsg the workflow message to which the parameters would be copied
     */
    private void copyWorkflowMessageParameters( WorkflowMessage sourceWfMsg, WorkflowMessage targetWfMsg ) {
        // A null source or target does nothing; otherwise the target also gets the source's map
        // through setMap.
        if( (sourceWfMsg != null) && (targetWfMsg != null) ) {
            Collection parameters = sourceWfMsg.getParameters();
            for( Iterator parameterIterator = parameters.iterator(); parameterIterator.hasNext(); ) {
                ParameterReference parameter = (ParameterReference)parameterIterator.next();
                targetWfMsg.setParameterValue( parameter.getKey(), parameter.getValue() );
            }
            targetWfMsg.setMap( sourceWfMsg.getMap() );
        }
    }
    
    /**
     * Books the manual trade in the manual state.
     */
    public WorkflowMessage createManualTrade(Trade trd, boolean stpDownload) {
        return createManualTrade(trd, stpDownload, true);
    }
    
    /**
     * Loading from a manual trade message is handed to TradeLoaderC.
     */
    public WorkflowMessage createManualTrade(ManualTradeWorkflowMessage wm) {
        TradeLoaderC loader = new TradeLoaderC();
        return loader.loadTrade(wm);
    }


    /**
     * Books a manual trade: new transaction id, links to listed cover trades and to a covered
     * trade, prime broker counterparties C and D, SEF attributes, manual or verified state, cpty
     * trades with optional downloads and, when credit is enabled and the trade is not past its
     * value date, bilateral credit. Validation failures return a FAILURE message with a readable
     * error.
     */
    public WorkflowMessage createManualTrade(Trade trd, boolean stpDownload, boolean manualState) {
    	boolean isInTransaction = isInTransaction();
        WorkflowMessage wflMsg = initializeWorkflowMessage(trd, TradeServiceConstants.MSG_EVT_MANUAL_EVENT, null);
        try {
            processedByAllStates(trd);
            TransactionIdFacadeC transactionIdFacade = (TransactionIdFacadeC)FacadeFactory.newEntityFacade(config.getTransactionIdFacadeName(), trd);
            setUPI( trd);
            // The id is assigned before linking because cover and covered trades and their deals
            // store it.
            trd.setTransactionID(transactionIdFacade.newTransactionId());
            SEFTradeLogger.logTradeWithoutRequest(trd, "MANUAL");
            String coverTradeTxIds = trd.getCoverTradeTxIds();
            String coveredTxId = trd.getCoveredTradeTxId();
            List<String> coverTxIds = new ArrayList<String>(5);
            String originatingOrderIdCoverTrades = null;
            // Cover ids are split on '-' with blanks skipped. Example: 'T1-T2-T1' fails on the
            // second T1 as specified multiple times.
            if (coverTradeTxIds != null && coverTradeTxIds.trim().length() > 0)  {
                for (String coverTradeTxId : coverTradeTxIds.split("-")) {
                    if (coverTradeTxId.trim().length() > 0) {
                        if (coverTxIds.contains(coverTradeTxId)) {
                            wflMsg.addError(getErrorMessage(coverTradeTxId+" is specified multiple times in cover trades. <br>"));
                            wflMsg.setStatus(MessageStatus.FAILURE);
                            return wflMsg;
                        }
                        coverTxIds.add(coverTradeTxId);
                        // Cover trades are looked up by trimmed id in the trade cache.
                        Trade coverTrade = TradeCacheC.getInstance().get(coverTradeTxId.trim(), null);
                        // The originating order id comes from the first cover trade that has a
                        // non-blank one.
                        if (originatingOrderIdCoverTrades == null || originatingOrderIdCoverTrades.trim().length() == 0) {
                            originatingOrderIdCoverTrades = coverTrade.getOriginatingOrderId();
                        }
                        boolean confirmedCoveredTradePreExisting = false;
                        // A cover trade whose existing covered trade is not cancelled cannot be
                        // reused; one whose covered trade was cancelled can.
                        if( coverTrade.getCoveredTradeTxId() != null && coverTrade.getCoveredTradeTxId().trim().length() > 0) {
                            Trade coveredTradeOfCoverTrade = TradeCacheC.getInstance().get(coverTrade.getCoveredTradeTxId().trim(),null);
                            TradeStateFacade tradeState = (TradeStateFacade) coveredTradeOfCoverTrade.getFacade("TradeStateFacade");
                            if (!(tradeState.isCancelled())) {
                                confirmedCoveredTradePreExisting = true;
                            }
                        }
                        if (confirmedCoveredTradePreExisting) {
                            wflMsg.addError(getErrorMessage(coverTradeTxId + " already has covered trade " + coverTrade.getCoveredTradeTxId()+". <br>"));
                            wflMsg.setStatus(MessageStatus.FAILURE);
                            return wflMsg;
                        }
                        if(isInTransaction)
                          	coverTrade = (Trade)coverTrade.getRegisteredObject();
                        coverTrade.setEtlTimestamp(new Timestamp(System.currentTimeMillis()));
                        // The cover trade now points to this trade as its covered trade, and its A
                        // and B cpty trades are forced to take the new ids.
                        coverTrade.setCoveredTradeTxId(trd.getTransactionID());
                        updateCoverTxIds(coverTrade, coverTrade.getCptyTrade('A'), coverTrade.getCounterpartyA(),
                                         coverTrade.getCounterpartyA().getOrganization().getNamespace(), true);
                        updateCoverTxIds(coverTrade, coverTrade.getCptyTrade('B'), coverTrade.getCounterpartyB(), 
                                         coverTrade.getCounterpartyB().getOrganization().getNamespace(), true);
                         
                        
                        // Deals with the cover trade's transaction id are read through an
                        // EclipseLink ReadAllQuery and, as registered objects, get this trade's id
                        // as covered deal id.
                        ExpressionBuilder eb1 = new ExpressionBuilder();
                        ReadAllQuery query1 = new ReadAllQuery(eb1);
                        Expression txnIdIdExp = eb1.get("transactionId").equal(coverTradeTxId.trim());
                        query1.setSelectionCriteria(txnIdIdExp);
                        query1.setReferenceClass(Deal.class);
                        List<DealC> deals = (List<DealC>)PersistenceFactory.newSession().executeQuery(query1);
            
                        for (DealC deal: deals) {
                        	deal = (DealC)deal.getRegisteredObject();
                            deal.setCoveredDealId(trd.getTransactionID());
                        }
                    }
                }
            }
            String originatingOrderIdCoveredTrade = null;
            // A covered id that also appears among the cover ids is rejected.
            if (coveredTxId != null && coveredTxId.trim().length() > 0) {
                if (coverTxIds.contains(coveredTxId)) {
                    wflMsg.addError(getErrorMessage(coveredTxId + " is specified as cover as well as covered trade  <br>"));
                    wflMsg.setStatus(MessageStatus.FAILURE);
                    return wflMsg;                  
                }
                Trade coveredTrade = TradeCacheC.getInstance().get(coveredTxId, null);
                originatingOrderIdCoveredTrade = coveredTrade.getOriginatingOrderId();
                if (isInTransaction)
                	coveredTrade = (Trade)coveredTrade.getRegisteredObject();
                coveredTrade.setEtlTimestamp(new Timestamp(System.currentTimeMillis()));
                // The new id is appended with '-', e.g. existing 'T5' becomes 'T5-T9'; a null or
                // blank list becomes just 'T9'.
                coveredTrade.setCoverTradeTxIds(coveredTrade.getCoverTradeTxIds() != null && (coveredTrade.getCoverTradeTxIds().trim().length()!= 0) ? 
                                (coveredTrade.getCoverTradeTxIds()+'-'+trd.getTransactionID()): trd.getTransactionID());
                updateCoverTxIds(coveredTrade, coveredTrade.getCptyTrade('A'), coveredTrade.getCounterpartyA(), 
                               coveredTrade.getCounterpartyA().getOrganization().getNamespace(), true);
                updateCoverTxIds(coveredTrade, coveredTrade.getCptyTrade('B'), coveredTrade.getCounterpartyB(), 
                                coveredTrade.getCounterpartyB().getOrganization().getNamespace(), true);
            }
            // The covered trade's originating order id wins when non-blank; otherwise the cover
            // trades' one is used, possibly null.
            trd.setOriginatingOrderId( ((originatingOrderIdCoveredTrade != null) && (originatingOrderIdCoveredTrade.trim().length() != 0)) ? originatingOrderIdCoveredTrade : originatingOrderIdCoverTrades);
            
            // prime broker counterparties of a manual trade come from the trading parties
           
            TradingParty tpA = CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()),
                                                                                    CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()).getOrganization()
                                                                                    );
            TradingParty tpB = CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()),
                                                                                     CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()).getOrganization()
                                                                                     );
            // C and D are the prime broker trading parties of tpA and tpB, or null when those
            // trading parties are missing.
            trd.setCounterpartyC(tpA != null? tpA.getPrimeBrokerTradingParty(): null);
            trd.setCounterpartyD(tpB != null? tpB.getPrimeBrokerTradingParty():null);
            
            updateSEFAttributes(trd, true); 
            
            updateVirtualServerAndStream(trd);
            TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.newEntityFacade(config.getTradeStateFacade(), trd);
            // manualState chooses between the manual and verified states.
            if(manualState) {
                tradeFacade.setManual();
            } else {
                tradeFacade.setVerified();
            }
            // Cpty trades are created here; stpDownload decides whether downloads go out.
            wflMsg = processEachCpty(wflMsg, true, stpDownload);
            if (config.isEnableCredit()) {
                boolean isSwap = trd instanceof FXSwap; 
                // Credit is taken when the current trade date is on or before the value date of
                // the single leg, or of the near leg for a swap; a credit failure is only logged.
                if (!isSwap && EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().isEarlierThanOrEqualTo(((FXSingleLeg)trd).getFXLeg().getFXPayment().getValueDate()) 
                        || isSwap && EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().isEarlierThanOrEqualTo(((FXSwap)trd).getNearLeg().getFXPayment().getValueDate())) {
                    CreditLimitRuleService creditLimitSvc = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
                    CreditWorkflowMessage cwm = creditLimitSvc.takeBilateralCredit((LegalEntity)trd.getCounterpartyA(), ((TradingParty)trd.getCounterpartyB()).getLegalEntity(), trd,true,false);
                    if(cwm.getStatus().equals(MessageStatus.FAILURE)) {
                        log.warn("TS.createManualTrade : Bi-lateral credit failed for trade " + trd.getTransactionID());
                    }
                }
            } else {
                log.warn("TS.createManualTrade : Credit is disabled for "+trd.getTransactionID());
            }
    	 	// The functor is called only in a real transaction.
    	 	if(isInTransaction)
         		TradeServiceTransactionFunctor.createManualTrade(trd);
        } catch (Exception e) {
            log.warn("TS.createManualTrade : Error encountered for trade="+  trd.getTransactionID(), e);
            if( wflMsg != null ) {
                wflMsg.setStatus(MessageStatus.FAILURE);
            }           
        }
        return wflMsg;
    }
    /**
     * Sets the server's virtual server name only when none is set; an existing value is kept.
     */
    private void updateVirtualServerAndStream(Trade trade){
        if (trade.getVirtualServer() == null) {
                trade.setVirtualServer(ConfigurationFactory.getServerMBean().getVirtualServerName());
        }
    }
    
    /**
     * Reads the download mode through the DirectFX_DownloadExtSys custom field and its
     * DirectFX_TradeDownloadMode field; null when either is missing.
     */
    private String getDownloadMode(Organization organization) {
        Entity extSys = (Entity)organization.getCustomFieldValue("DirectFX_DownloadExtSys");
        String downloadMode = null;
        if (extSys != null) {
            downloadMode = (String)extSys.getCustomFieldValue("DirectFX_TradeDownloadMode");
        }
        return downloadMode;
    }

    /**
     * Download is allowed only in Automatic mode and when tp is null or its STP setting is 2 or 0.
     * Net requests and clearing-house organizations then get false, and the classification must be
     * enabled on the organization: FXSpot for spot, FXOutright for outright, FXFwdFwd, FXSpotFwd
     * and FXSwap for swap, FXNDF for NDF; other classifications pass. Example: an FXSwap trade to
     * an organization without swap downloads gives false.
     */
    public Boolean doDownload(Organization organization, Trade trd, TradingParty tp) {
        if ("Automatic".equals(getDownloadMode(organization)) &&
                        (( tp == null) ||(tp.getSTPEnabled() == 2 || tp.getSTPEnabled() == 0))) {
                    if (trd.getRequest()!= null && trd.getRequest().isNetRequest()) {
                        return Boolean.FALSE;
                    }
                    String trdClsf = trd.getTradeClassification().getShortName();
                    if (organization.isClearingHouse()) {
                        return false; 
                    }
                    return (!trdClsf.equalsIgnoreCase("FXSpot") || organization.isDownloadEnabledForSpot()) &&
                                    (!trdClsf.equalsIgnoreCase("FXOutright") || organization.isDownloadEnabledForOutright()) &&
                                    (!trdClsf.equalsIgnoreCase("FXFwdFwd") && !trdClsf.equalsIgnoreCase("FXSpotFwd") &&
                                     !trdClsf.equalsIgnoreCase("FXSwap") || organization.isDownloadEnabledForSwap()) && 
                                    (!trdClsf.equalsIgnoreCase("FXNDF") || organization.isDownloadEnabledForNDF());
        }
        return Boolean.FALSE;
    }
    
    /**
     * SDR download depends only on the SDR organization's mode being Automatic.
     */
    public Boolean doDownloadSDR(Organization sdr, Trade trd) {
  
        return "Automatic".equals(getDownloadMode(sdr));
            
    }
    
    /**
     * The clearing house follows the same Automatic-mode rule.
     */
    public Boolean doDownloadCH(Organization ch, Trade trd) {
        if ("Automatic".equals(getDownloadMode(ch))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    public boolean isSendDownloadMessageEnabled() {
        return enableSendDownloadMessage;
    }
    
    public void setSendDownloadMessageEnabled(boolean sendDownloadMessageEnabled) {
        this.enableSendDownloadMessage = sendDownloadMessageEnabled;
    }

    public WorkflowMessage downloadTrade(Trade trade) {
        return null;
    }
    
    /**
     * A real transaction is one that exists and is not fake; only then do the methods here switch
     * to registered objects and call the transaction functor.
     */
    protected boolean isInTransaction() {
        IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
        return (tx != null ) && !tx.isFakeTransaction();
    }
    
    /**
     * Modifies the trade date for some NZD trades if the configuration is on NZDRollTimeRollTradeDateEnabled
     * on this node
     * @param trade
     * @see TradeConfigurationMBean#isNZDRollTimeRollTradeDateEnabled()
     */
    protected void rollTradeDate(Trade trade) {
        // Only the first trade leg is looked at, and only when it is an FXLeg with a rate basis;
        // the date changes when the basis gives a different NZD trade date. Exceptions are logged
        // and the trade keeps its date.
        try {
            if (!config.isNZDRollTimeRollTradeDateEnabled()) {
                return;
            }
            TradeLeg tl = (TradeLeg)trade.getTradeLegs().iterator().next();
            if (tl instanceof FXLeg) {
                FXLeg fxLeg = (FXLeg)tl;
                FXRateBasis rb = fxLeg.getFXPayment().getFXRate().getFXRateBasis();
                if (rb != null) {
                    IdcDate tradeDate = trade.getTradeDate();
                    IdcDate nzdTradeDate = rb.getNZDTradeDate(tradeDate);
                    if (nzdTradeDate != null && !nzdTradeDate.isSameAs(tradeDate)) {
                        log.info(new StringBuilder(200).append("TS.rollTradeDate : Rolled trade date from ")
                                     .append(tradeDate.getFormattedDate(2)).append(" to ")
                                     .append(nzdTradeDate.getFormattedDate(2)).toString());
                        trade.setTradeDate(nzdTradeDate);
                    }
                } else {
                    log.warn("TS.rollTradeDate : Rate basis not set in the trade="+trade);
                }
            }
        } catch (Exception e) {
            String tid = (trade != null)?trade.getTransactionID() : null;
            log.error("TS.rollTradeDate : Exception while rolling trade date for trade="+trade+",tid="+tid, e);
        }
    }
    
   
   
    

    /**
     * LEIs come from counterparties A and B as they are at call time, so callers run this after
     * any counterparty change.
     */
    private void setLEIs( Trade trade ) {
        trade.setCounterpartyALEI( CounterpartyUtilC.getLEI( trade.getCounterpartyA() ) );
        trade.setCounterpartyBLEI( CounterpartyUtilC.getLEI( trade.getCounterpartyB() ) );
    }
        
    /**
     * Builds the UPI from the product configured for counterparty A's organization and trade
     * classification, plus base and term currencies. The currencies come from the request's
     * currency pair, else from the rate basis of an FXTradeC; a trade of neither kind logs an
     * error and keeps its UPI. Example: a EUR/USD pair gives base EUR and term USD.
     */
    private void setUPI( Trade trade ) {
        
        Counterparty cpty = trade.getCounterpartyA();
        
        Organization org = cpty.getOrganization();        
        

        String product = config.getUPIProduct( org, trade.getTradeClassification().getShortName());
        String baseCcy = "";
        String termCcy = "";
        
        Request request = trade.getRequest();
        CurrencyPair cp = SEFUtilC.getCurrencyPair( request );
        
        if ( cp != null ) {
            baseCcy = cp.getBaseCurrency().getShortName();
            termCcy = cp.getVariableCurrency().getShortName();
            
        } else {
            
            if ( !( trade instanceof FXTradeC ) ) {
                
                LogFactory.getLog( this.getClass() ).error( "TS.setUPI : unable to find currency pair in trade " + trade.getTransactionID() );
                return;
            }

            FXRateBasis rb = ( ( FXTradeC ) trade ).getFXRateBasis();
            baseCcy = rb.getBaseCurrency().getShortName();
            termCcy = rb.getVariableCurrency().getShortName();
        }
            
        trade.setUPI( SEFUtilC.getUPI( baseCcy, termCcy, product ) );
    }


}
