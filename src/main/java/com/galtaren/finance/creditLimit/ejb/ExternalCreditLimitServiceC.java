/*
 * Records a credit workflow state on a deal entity and forwards each credit request as a JMS text
 * message to an external credit system, rather than working out limits locally. Each public credit
 * operation first changes state through the entity's credit-limit facade where needed, and reserve
 * and check also set an expiry. It then builds a CreditWorkflowMessage around the entity's trade,
 * optionally expands its payload, and passes it to perform. perform builds the text with a
 * calculator and stylesheet named by context variables and sends it to the out destination of the
 * "CREDITSYSTEM" external system. Send failures are added to the message as errors instead of
 * being thrown, and the utilization and bilateral operations throw an unsupported-operation
 * runtime exception.
 */
package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcMissingArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcObjectNotFoundException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimit;
import com.galtaren.finance.creditLimit.CreditLimitEntityFacade;
import com.galtaren.finance.creditLimit.CreditLimitEntityFacadeC;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitService;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateFacade;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilder;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.query.QueryFactory;
import com.galtaren.scheduler.Expiration;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.security.Principal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * getTransaction, getUser and getContextVariable are not defined in this class; the stylesheet and
 * message builder names come from context variables, so a deployment that lacks them makes every
 * perform call record an error.
 */
public class ExternalCreditLimitServiceC extends IdcSessionC implements CreditLimit, CreditLimitService {

    /**
     * Organization custom field read by getExpirationTime; it must hold an Integer number of
     * milliseconds, or the expiry falls back to zero.
     */
    private static final String ORG_CUSTOM_FIELD_CREDIT_EXPIRY = "DirectFX_ExtCreditSystemExpiryTime";
    /**
     * JMS property names that perform attaches to each outgoing message, carrying the event name,
     * the topic and the trade's transaction ID.
     */
    private static final String MESSAGE_EVENT = "com_galtaren_message_event";
    private static final String MESSAGE_TOPIC = "com_galtaren_message_topic";
    private static final String MESSAGE_ID = "com_galtaren_message_messageId";
    /**
     * Context variable key whose value names the calculator that buildMessage asks
     * CalculatorFactory for.
     */
    private static final String DOWNLOAD_MESSAGE_BUILDER_CALC_KEY = "creditDownloadMessageBuilder";
    /**
     * Context variable key read by getStylesheetName; a missing value makes perform record an
     * IdcMissingArgumentException on the message.
     */
    private static final String STYLESHEET_NAME_KEY = "stylesheetName";

    /**
     * Built from getClass, so a subclass logs under its own class name.
     */
    protected Log log = LogFactory.getLog(this.getClass());

    @Override
    public Organization getOrganization() {
        Organization org = null;
        IdcSessionContext sessionContext = IdcSessionManager.getInstance().getSessionContext();
        Principal user = sessionContext.getUser();
        if (user instanceof User) {
            org = ((User) user).getOrganization();
        }
        return org;
    }

    @Override
    public CreditWorkflowMessage reserveCredit(Entity creditEntity, LegalEntity le, Organization org, TradingParty tp) {
        setStateCreditInitial(creditEntity, le, org, tp);
        setExpiration(creditEntity, getOrganization(le));
        CreditWorkflowMessage cwm = createMessage(CreditMessageEvent.RESERVE, "CREDIT", creditEntity, le, org, tp);
        expandPayload(cwm);
        perform(cwm);
        return cwm;
    }

    @Override
    public CreditWorkflowMessage undoReserve(Entity creditEntity, LegalEntity le, Organization org, TradingParty tp) {
        CreditWorkflowMessage cwm = null;
        if (!isCreditUndone(creditEntity, le, org, tp)) {
            setStateCreditUndone(creditEntity, le, org, tp);
            cwm = createMessage(CreditMessageEvent.RELEASE, "CREDIT", creditEntity, le, org, tp);
            perform(cwm);
        }
        return cwm;
    }

    @Override
    public CreditWorkflowMessage takeCredit(Trade trade, LegalEntity le, Organization org, TradingParty tp) {
        setStateCreditUsed(trade, le, org, tp);
        CreditWorkflowMessage cwm = createMessage(CreditMessageEvent.USE, "CREDIT", trade, le, org, tp);
        expandPayload(cwm);
        perform(cwm);
        return cwm;
    }

    @Override
    public CreditWorkflowMessage undoCredit(Trade trade, LegalEntity le, Organization org, TradingParty tp) {
        setStateCreditUndone(trade, le, org, tp);
        CreditWorkflowMessage cwm = createMessage(CreditMessageEvent.UNDO, "CREDIT", trade, le, org, tp);
        perform(cwm);
        return cwm;
    }

    @Override
    public CreditWorkflowMessage updateCredit(Trade trade, LegalEntity le, Organization org, TradingParty tp) {
        CreditWorkflowMessage cwm = createMessage(MessageEvent.UPDATE, "CREDIT", trade, le, org, tp);
        expandPayload(cwm);
        perform(cwm);
        return cwm;
    }

    @Override
    public CreditWorkflowMessage addCredit(Trade trade, LegalEntity le, Organization org, TradingParty tp) {
        CreditWorkflowMessage cwm = createMessage(CreditMessageEvent.ADD, "CREDIT", trade, le, org, tp);
        perform(cwm);
        return cwm;
    }

    @Override
    public CreditWorkflowMessage takeReserve(Entity creditEntity, Trade trade, LegalEntity le, Organization org, TradingParty tp) {
        CreditWorkflowMessage undoReserveMsg = undoReserve(creditEntity, le, org, tp);
        CreditWorkflowMessage takeCreditMsg = takeCredit(trade, le, org, tp);
        // This combined message is never passed to perform, so it triggers no third send.
        CreditWorkflowMessage msg = createMessage(CreditMessageEvent.USE, "CREDIT", creditEntity, le, org, tp);
        // undoReserve returns null when the reservation was already undone
        if (undoReserveMsg != null) {
            msg.addErrors(undoReserveMsg.getErrors());
        }
        msg.addErrors(takeCreditMsg.getErrors());
        return msg;
    }

    @Override
    public CreditWorkflowMessage checkCredit(Entity creditEntity, LegalEntity le, Organization org, TradingParty tp) {
        setExpiration(creditEntity, getOrganization(le));
        CreditWorkflowMessage cwm = createMessage(CreditMessageEvent.CHECK, "CREDIT", creditEntity, le, org, tp);
        expandPayload(cwm);
        perform(cwm);
        return cwm;
    }

    @Override
    public Collection getCreditUtilizations(LegalEntity le, Organization org, TradingParty tp, IdcDate settlementDate) {
        // Both overloads throw, wrapping an UnsupportedOperationException in an
        // IdcRuntimeException.
        throw new IdcRuntimeException(new UnsupportedOperationException("Get Credit Utilizations is not supported"));
    }

    @Override
    public Collection getCreditUtilizations(LegalEntity le, Organization org, TradingParty tp, IdcDate startDate, IdcDate endDate) {
        throw new IdcRuntimeException(new UnsupportedOperationException("Get Credit Utilizations is not supported"));
    }

    @Override
    public void perform(CreditWorkflowMessage cwm) {
        try {
            // A message with no trade, legal entity or trading party is skipped with no error
            // added. For example, a credit entity that is not a Trade, Request or Quote gives a
            // null object, and nothing is sent.
            if (isValidCreditWorkflowMessage(cwm)) {
                String text = buildMessage(cwm, getStylesheetName());
                // buildMessage returns null when the builder itself threw, so this turns that
                // failure into an error recorded on cwm.
                if (text == null) {
                    throw new IdcMissingArgumentException("Unable to build the download message.");
                }
                // The object is the Trade that createMessage resolved through getTrade, and
                // validation has already checked it is non-null.
                Trade trade = (Trade) cwm.getObject();
                String destinationJndiName = getDestinationJndiName();
                Map properties = new HashMap();
                properties.put(MESSAGE_EVENT, cwm.getEventName());
                properties.put(MESSAGE_TOPIC, cwm.getTopic());
                // The trade's transaction ID travels as the message-ID property and appears in the
                // info log that follows.
                String txId = trade.getTransactionID();
                properties.put(MESSAGE_ID, txId);
                sendMessage(destinationJndiName, text, properties);
                if (log.isInfoEnabled()) {
                    log.info("ExternalCreditLimitServiceC: Sent message to external system. TransactionId [" + txId +
                        "], id [" + trade.getObjectID() + "], topic [" + cwm.getTopic() + "], event [" + cwm.getEventName() + ']');
                }
            }
        } catch (Exception e) {
            // Every failure while sending is logged and added to the message as an error, so
            // callers see the send error. The state change made before perform stays in place.
            log.error("ExternalCreditLimitServiceC.perform : " + cwm, e);
            cwm.addError(e);
        }
    }

    @Override
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        throw new IdcRuntimeException(new UnsupportedOperationException("takeBilateralCredit is not supported"));
    }

    @Override
    public CreditWorkflowMessage undoBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        throw new IdcRuntimeException(new UnsupportedOperationException("undoBilateralCredit is not supported"));
    }

    @Override
    public CreditWorkflowMessage updateBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        throw new IdcRuntimeException(new UnsupportedOperationException("updateBilateralCredit is not supported"));
    }

    @Override
    public CreditWorkflowMessage updateCreditUtilizationAmount(Trade trade, LegalEntity le, TradingParty tp) {
        throw new IdcRuntimeException(new UnsupportedOperationException("updateCreditUtilizationAmount is not supported"));
    }

    @Override
    public CreditWorkflowMessage updateBilateralCreditUtilizationAmount(LegalEntity le1, LegalEntity le2, Trade trade) {
        throw new IdcRuntimeException(new UnsupportedOperationException("updateBilateralCreditUtilizationAmount is not supported"));
    }

    @Override
    public CreditWorkflowMessage updateMultiFillCredit(Trade originalTrade, Collection<Trade> fillTradeColl, LegalEntity le, TradingParty tp) {
        throw new IdcRuntimeException(new UnsupportedOperationException("updateMultiFillCredit is not supported"));
    }

    @Override
    public CreditWorkflowMessage updateBilateralMultiFillCredit(LegalEntity le1, LegalEntity le2, Trade originalTrade, Collection<Trade> fillTradeColl) {
        throw new IdcRuntimeException(new UnsupportedOperationException("updateBilateralMultiFillCredit is not supported"));
    }

    @Override
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, boolean excessCreditUtilizationAllowed) {
        throw new IdcRuntimeException(new UnsupportedOperationException("takeBilateralCredit is not supported"));
    }

    @Override
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, boolean excessCreditUtilizationAllowed, boolean isSplitTrade) {
        throw new IdcRuntimeException(new UnsupportedOperationException("takeBilateralCredit is not supported"));
    }

    /**
     * The org argument is only used to find a missing trading party. The message's organization is
     * the legal entity's own, and its channels run from the trading party to the legal entity. The
     * object is null when getTrade cannot resolve a trade, which later makes perform skip the
     * send.
     */
    protected CreditWorkflowMessage createMessage(MessageEvent event, String topic, Entity creditEntity, LegalEntity le, Organization org, TradingParty tp) {
        CreditWorkflowMessage cwm = CreditLimitFactory.newCreditWorkflowMessage();
        tp = getTradingParty(le, org, tp);
        cwm.setEvent(event);
        cwm.setTopic(topic);
        cwm.setObject(getTrade(creditEntity));
        cwm.setTradingParty(tp);
        cwm.setLegalEntity(le);
        cwm.setOrganization(getOrganization(le));
        cwm.setToChannel(le);
        cwm.setFromChannel(tp);
        cwm.setEnableAuditEvent(true);
        if (log.isDebugEnabled()) {
            log.debug("ExternalCreditLimitServiceC.createMessage : " + cwm);
        }
        return cwm;
    }

    /**
     * Resolves a Trade directly, through a Request's trade, or through a Quote's request's trade.
     * A null entity fails every instanceof check and yields null, and a quote with no request hits
     * the caught NullPointerException and also yields null.
     */
    private Trade getTrade(Entity creditEntity) {
        try {
            if (creditEntity instanceof Trade) {
                return (Trade)creditEntity;
            } else if (creditEntity instanceof Request) {
                return ((Request)creditEntity).getTrade();
            } else if (creditEntity instanceof Quote) {
                return ((Quote)creditEntity).getRequest().getTrade();
            } else {
                return null;
            }
        } catch (NullPointerException npe) {
           return null;
        }
    }

    /**
     * A trading party passed in is kept as it is; otherwise it is looked up from the legal entity
     * for org. The result is null when both are null.
     */
    private TradingParty getTradingParty(LegalEntity le, Organization org, TradingParty tp) {
        if (tp == null && le != null){
            tp = le.getTradingParty(org);
        }
        if (log.isDebugEnabled()) {
            log.debug("ExternalCreditLimitServiceC.getTradingParty : " + tp);
        }
        return tp;
    }

    /**
     * Returns null for a null legal entity, which leaves the message's organization unset and
     * makes setExpiration's org null.
     */
    private Organization getOrganization(LegalEntity le) {
        Organization org = null;
        if (le != null) {
            org = le.getOrganization();
        }
        if (log.isDebugEnabled()) {
            log.debug("ExternalCreditLimitServiceC.getOrganization : " + org);
        }
        return org;
    }

    /**
     * All four checks are needed before perform casts the object to Trade and reads the trading
     * party and legal entity.
     */
    private boolean isValidCreditWorkflowMessage(CreditWorkflowMessage cwm) {
        boolean isValidCreditWorkflowMessage = cwm != null && cwm.getObject() != null && cwm.getLegalEntity() != null && cwm.getTradingParty() != null;
        if (log.isDebugEnabled()) {
            log.debug("ExternalCreditLimitServiceC.isValidCreditWorkflowMessage : " + isValidCreditWorkflowMessage);
        }
        return isValidCreditWorkflowMessage;
    }

    /**
     * Clears the reference-only flag on the message's object reference. Reserve, take, update and
     * check call this, while release, undo and add keep the reference as it was.
     */
    private void expandPayload(WorkflowMessage wm) {
        if (wm != null) {
            EntityReference objRef = (EntityReference) wm.getObjectReference();
            if (objRef != null) {
               objRef.setReferenceOnly(false);
            }
        }
    }

    /**
     * Looks the destination up by the fixed name "CREDITSYSTEM" on every send, so a change to that
     * ExternalSystem's out destination applies to the next message.
     */
    private String getDestinationJndiName() throws IdcNoSuchObjectException {
        String destinationJndiName = null;
        ExternalSystem extSys = (ExternalSystem)QueryFactory.getQueryService().find(ExternalSystem.class, "CREDITSYSTEM");
        destinationJndiName = extSys.getOutDestination();
        if (log.isDebugEnabled()) {
            log.debug("ExternalCreditLimitServiceC.getDestinationJndiName : " + destinationJndiName);
        }
        return destinationJndiName;
    }

    /**
     * Sends with javax.jms.Message's default delivery mode, priority and time-to-live, so messages
     * never expire on the JMS side.
     */
    private void sendMessage(String destinationJndiName, String text, Map propertyMap) throws JMSException {
        JMSManagerFactory.getJMSManager().sendMessage(destinationJndiName, text, propertyMap, Message.DEFAULT_DELIVERY_MODE, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);
    }

    /**
     * Starts an expiry at the current time lasting the organization's configured milliseconds,
     * scheduling an EXPIRE_CREDIT event under the org's rule set for the session user. For
     * example, a field value of 30000 schedules expiry 30 seconds after the call. Entities without
     * custom fields give a null expiration and are skipped.
     */
    private void setExpiration(Entity anEntity, Organization org) {
        try {
            Expiration expiration = getExpiration(anEntity);
            if (expiration != null) {
                int ms = getExpirationTime(org);
                expiration.setDateTime(DateTimeFactory.newDateTime());
                expiration.setMilliSeconds(ms);
                expiration.setScheduleEvent(anEntity, org.getRuleSet(), "EXPIRE_CREDIT");
                expiration.getScheduleEvent().setUser(getUser());
                expiration.getScheduleEvent().setActive(true);
                // Started transactionally, so the schedule is tied to the current transaction
                // rather than started at once.
                expiration.startTransactional();
            }
            if (log.isDebugEnabled()) {
                log.debug("ExternalCreditLimitServiceC.setExpiration : " + expiration + " on entity:" + anEntity);
            }
        } catch (IdcObjectNotFoundException e) {
            // Only IdcObjectNotFoundException is caught here; the log message attributes it to the
            // user lookup.
            log.error("ExternalCreditLimitServiceC.setExpiration : unable to find user", e);
        }
    }

    /**
     * Reuses the expiration already stored in the entity's EXPIRE_CREDIT custom field, so calling
     * checkCredit after reserveCredit resets the same object. Any exception, such as an entity
     * without custom fields, leaves the result null.
     */
    private Expiration getExpiration(Entity anEntity) {
        Expiration expiration = null;
        try {
            expiration = (Expiration)anEntity.getCustomFieldValue("EXPIRE_CREDIT");
            if (expiration == null) {
                expiration = ScheduleFactory.newExpiration();
                anEntity.putCustomField("EXPIRE_CREDIT", expiration);
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("ExternalCreditLimitServiceC.getExpiration : entity " + anEntity + " does not support custom fields.");
            }
        }
        return expiration;
    }

    /**
     * A missing field unboxes null and a non-Integer value fails the cast; both are caught and
     * logged, and the method returns 0, giving an expiry of zero milliseconds.
     */
    private int getExpirationTime(Organization org) {
        int ms = 0;
        try {
            Integer milliseconds = (Integer)org.getCustomFieldValue(ORG_CUSTOM_FIELD_CREDIT_EXPIRY);
            ms = milliseconds;
            if (log.isDebugEnabled()) {
                log.debug("ExternalCreditLimitServiceC.getExpirationTime : " + ms);
            }
        } catch (Exception e) {
            log.error("ExternalCreditLimitServiceC.getExpirationTime : Error while getting expiration from organization : " + org, e);
        }
        return ms;
    }

    /**
     * The workflow state facade is fetched from the entity's CreditLimitEntityFacadeC facade for
     * the resolved legal entity and trading party, within the current transaction. The three
     * helpers below follow the same steps and differ only in the state they set or read.
     */
    private void setStateCreditInitial(Entity creditEntity, LegalEntity le, Organization org,
                                       TradingParty tp) {
        tp = getTradingParty(le, org, tp);
        IdcTransaction tx = getTransaction();
        // Get the WorkflowStateFacade from the Entity
        CreditLimitEntityFacade eFcd = (CreditLimitEntityFacade)creditEntity.getFacade(CreditLimitEntityFacadeC.class.getName());
        CreditLimitWorkflowStateFacade wsFcd =
            eFcd.getCreditLimitWorkflowStateFacade(le, tp, true, tx);
        // Set CreditInitial on the "state"
        wsFcd.setCreditInitial();
    }

    private void setStateCreditUsed(Entity creditEntity, LegalEntity le, Organization org,
        TradingParty tp) {
        tp = getTradingParty(le, org, tp);
        IdcTransaction tx = getTransaction();
        // Get the WorkflowStateFacade from the Entity
        CreditLimitEntityFacade eFcd = (CreditLimitEntityFacade)creditEntity.getFacade(CreditLimitEntityFacadeC.class.getName());
        CreditLimitWorkflowStateFacade wsFcd =
            eFcd.getCreditLimitWorkflowStateFacade(le, tp, true, tx);
        // Set CreditUsed on the "state"
        wsFcd.setCreditUsed();
    }

    private void setStateCreditUndone(Entity creditEntity, LegalEntity le, Organization org,
        TradingParty tp) {
        tp = getTradingParty(le, org, tp);
        IdcTransaction tx = getTransaction();
        // Get the WorkflowStateFacade from the Entity
        CreditLimitEntityFacade eFcd = (CreditLimitEntityFacade)creditEntity.getFacade(CreditLimitEntityFacadeC.class.getName());
        CreditLimitWorkflowStateFacade wsFcd =
            eFcd.getCreditLimitWorkflowStateFacade(le, tp, true, tx);
        // Set CreditUndone on the "state"
        wsFcd.setCreditUndone();
    }

    /**
     * Reads the state only. The facade lookup is the same as in the setters, so undoReserve checks
     * the same state it then marks undone.
     */
    private boolean isCreditUndone(Entity creditEntity, LegalEntity le, Organization org, TradingParty tp) {
        tp = getTradingParty(le, org, tp);
        IdcTransaction tx = getTransaction();
        // Get the WorkflowStateFacade from the Entity
        CreditLimitEntityFacade eFcd = (CreditLimitEntityFacade)creditEntity.getFacade(CreditLimitEntityFacadeC.class.getName());
        CreditLimitWorkflowStateFacade wsFcd =
            eFcd.getCreditLimitWorkflowStateFacade(le, tp, true, tx);
        return wsFcd.isCreditUndone();
    }


    /**
     * Get the name of stylesheet to build message for downloading to external system
     * @return the name of the stylesheet file
     * @throws com.galtaren.exception.IdcException if stylesheet name is not specified in
     * the deployment descriptor
     */
    protected String getStylesheetName() throws IdcException {
        // Read on every perform call, so a deployment change to the stylesheet applies without
        // rebuilding the service.
        String stylesheetName = (String)getContextVariable(STYLESHEET_NAME_KEY);
        if (stylesheetName == null) {
            throw new IdcMissingArgumentException("The stylesheet name has not been defined in the deployment descriptor.");
        }
        return stylesheetName;
    }

    /**
     * Build the message for downloading to the external system
     * @param wm the workflow message
     * @param stylesheet the name of stylesheet to build download message
     * @return the message in the downloadable format, or null if building it failed
     * @throws com.galtaren.exception.IdcNoSuchObjectException if no message builder can be found
     */
    protected String buildMessage(WorkflowMessage wm, String stylesheet) throws IdcNoSuchObjectException {
        String calculatorName = (String)getContextVariable(DOWNLOAD_MESSAGE_BUILDER_CALC_KEY);
        // The calculator is chosen by its configured name together with the message's object,
        // which is the trade resolved in createMessage.
        TradeDownloadMessageBuilder tradeDownloadMessageBuilder = (TradeDownloadMessageBuilder)CalculatorFactory.getCalculator(calculatorName, wm.getObject());
        String xml = null;
        if (tradeDownloadMessageBuilder != null) {
            try {
                // Exceptions from the builder are only logged here and become a null return.
                // perform then records a generic IdcMissingArgumentException, so the underlying
                // cause appears only in the log.
                xml = tradeDownloadMessageBuilder.buildDownloadMessage(wm, stylesheet);
            } catch (Exception exc) {
                log.error(" unable to build a download message ", exc);
            }
        } else {
            throw new IdcNoSuchObjectException("Unable to locate a message builder - " + calculatorName);
        }
        return xml;
    }
}
