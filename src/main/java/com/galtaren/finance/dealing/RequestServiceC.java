/*
 * Routes dealing requests and quotes through a message workflow: each public operation wraps its
 * Request or Quote in a WorkflowMessage tagged with topic REQUEST or QUOTE and a MessageEvent,
 * adds any extra data the operation needs, and passes the message to process(WorkflowMessage).
 * That method copies the entries of the lazily built rule-set map into the message's map, hands
 * the message to the superclass and turns an IdcException into a message marked FAILURE. Creating
 * a request first asks the entity service for a ServiceSubscription tied to the caller's handler
 * and stores it on the message. Every operation logs begin and end at debug level and, when timing
 * is enabled for this class, times itself with a stop watch.
 */
package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcException;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.StopWatchC;

import java.util.HashMap;
import java.util.Map;

public class RequestServiceC extends DealingServiceC implements RequestService {

   /**
    * Transient, so this field and channel are not written when the service is serialized and come
    * back null after deserialization.
    */
   private transient Organization org = null;
   private transient ExternalSystem channel = null;
   /**
    * Key names for the values the operations attach to a message; they are protected static but
    * not final, so code in the package or a subclass can reassign them.
    */
   protected static String SUBSCRIPTION = "subscription";
   protected static String TOORG = "toOrg";
   protected static String MESSAGEHANDLER = "MessageHandler";
   protected static String QUOTEID = "quoteId";
   protected static String ACCEPTEDQUOTE = "acceptedQuote";
   protected static String REQUEST_WORKFLOW_RULE_SET = "RuleSetName";
   /**
    * Each of the following names is passed to addRuleSetMap when getRuleSetMap first builds the
    * map.
    */
   protected static String REQUEST_STATE_RULE_SET = "RequestStateRuleSet";
   protected static String REQUEST_EXPIRY_RULE_SET = "RequestExpiryRuleSet";
   protected static String REQUEST_EXPIRATION_RULE_SET =
      "RequestExpirationRuleSet";
   protected static String REQUEST_AUDIT_RULE_SET = "RequestAuditRuleSet";
   protected static String REQUEST_CREDIT_RULE_SET = "RequestCreditRuleSet";
   protected static String REQUEST_VALIDATION_RULE_SET =
      "RequestTradeValidationRuleSet";
   protected static String LEGALENTITY_VALIDATION_RULE_SET =
      "LegalEntityValidationRuleSet";
   protected static String USER_VALIDATION_RULE_SET = "UserValidationRuleSet";
   protected static String ORGANIZATION_VALIDATION_RULE_SET =
      "OrganizationValidationRuleSet";
   /**
    * Created on first use by addRuleSetMap and shared by every later process call on this
    * instance; being transient, it is null again after deserialization and is then rebuilt on the
    * next call.
    */
   private transient Map ruleSetMap = null;

   public RequestServiceC() {
      super();
   }

   public Organization getOrganization() {
      return org;
   }
   public void setOrganization(Organization org) {
      this.org = org;
   }

   public ExternalSystem getChannel() {
      return channel;
   }
   public void setChannel(ExternalSystem channel) {
      this.channel = channel;
   }

   /**
    * Subscribes the handler, builds a CREATE message on the REQUEST topic, records the session
    * user as sender, attaches the rule-set name, the handler and the subscription, and then
    * processes the message.
    */
   public WorkflowMessage createRequest(
      Request request,
      MessageHandler handler) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.createRequest.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.createRequest");
      // Runs before the message is built, so the subscription exists even if processing later
      // fails; when subscribe fails it returns null, and that null is what gets stored on the
      // message below.
      ServiceSubscription subscription = subscribe(request, handler);
      WorkflowMessage msg = getWorkflowMessage(request, "REQUEST", MessageEvent.CREATE);
      try {
         // Any failure here, including a session user that is not a User, is only logged, and the
         // request goes on to processing without this sender being set.
         msg.setSender((User) IdcSessionManager.getInstance()
            .getSessionContext()
            .getUser());
      } catch (Exception e) {
         log.error("RequestServiceC error: createRequest", e);
      }
      // RULE_SET_NAME and ruleSet come from the superclass; the handler is stored as a property
      // while the subscription is stored as a parameter value, so they sit in different parts of
      // the message.
      msg.setProperty(RULE_SET_NAME, ruleSet);
      msg.setProperty(MESSAGEHANDLER, handler);
      msg.setParameterValue(SUBSCRIPTION, subscription);
      // The caller gets the message returned by process, marked as failed when processing failed.
      msg = process(msg);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.createRequest.DEBUG - end");
      return msg;
   }

   /**
    * Builds the message and returns whatever process(WorkflowMessage) returns, which carries the
    * error and a failure status if an IdcException was caught.
    */
   protected WorkflowMessage process(
      Object object,
      String topic,
      MessageEvent event) {
      WorkflowMessage msg = getWorkflowMessage(object, topic, event);
      return process(msg);
   }

   /**
    * Builds the map at most once per instance: after the first call ruleSetMap is non-null and the
    * same map is returned to every caller, which process then copies into each message.
    */
   protected Map getRuleSetMap() {
      if (ruleSetMap == null) {
         addRuleSetMap(REQUEST_STATE_RULE_SET);
         addRuleSetMap(REQUEST_EXPIRY_RULE_SET);
         addRuleSetMap(REQUEST_EXPIRATION_RULE_SET);
         addRuleSetMap(REQUEST_AUDIT_RULE_SET);
         addRuleSetMap(REQUEST_CREDIT_RULE_SET);
         addRuleSetMap(REQUEST_VALIDATION_RULE_SET);
         addRuleSetMap(LEGALENTITY_VALIDATION_RULE_SET);
         addRuleSetMap(USER_VALIDATION_RULE_SET);
         addRuleSetMap(ORGANIZATION_VALIDATION_RULE_SET);
      }
      return ruleSetMap;
   }
   // Only makes sure the map exists; the key itself is not stored.
   protected void addRuleSetMap(String ruleSetKey) {
      if (ruleSetMap == null)
         ruleSetMap = new HashMap();
   }
   /**
    * Only a Request payload gets a fresh subscription for handler; any other payload, or a null
    * one, goes to process(msg) unchanged and handler is not used.
    */
   public WorkflowMessage process(WorkflowMessage msg, MessageHandler handler) {
      Object obj = msg.getObject();
      if (obj instanceof Request) {
         ServiceSubscription subscription = subscribe((Request) obj, handler);
         msg.setParameterValue(SUBSCRIPTION, subscription);
      }
      return process(msg);
   }

   public ServiceSubscription subscribe(
      Request request,
      MessageHandler handler) {
      // Any exception from the entity service, checked or not, is logged and turned into a null
      // return, so callers get no exception and must be ready for a null subscription.
      EntityService es = EntityServiceFactory.getEntityService();
      try {
         return es.createServiceSubscription(request, handler);
      } catch (Exception re) {
         log.error("RequestServiceC error: subscribe: ", re);
         return null;
      }
   }

   /**
    * Withdraw request.
    * @param request
    */
   public WorkflowMessage withdrawRequest(Request request) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.withdrawRequest.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.withdrawRequest");
      // Withdraw needs nothing beyond the request itself, so the three-argument process builds and
      // sends the message in one step.
      WorkflowMessage wm =
         process(request, "REQUEST", MessageEvent.WITHDRAW);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.withdrawRequest.DEBUG - end");
      return wm;
   }

   /**
    * Price request.
    * @param request
    *         Request to price.
    * @param toOrg
    *         If null, no target organization is set.
    */
   public WorkflowMessage priceRequest(Request request, Organization toOrg) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.priceRequest.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.priceRequest");
      // Built with getWorkflowMessage rather than the three-argument process because the target
      // organization has to be added before processing.
      WorkflowMessage wm =
         getWorkflowMessage(request, "REQUEST", MessageEvent.PRICE);
      if (toOrg != null)
         wm.setEntity(TOORG, toOrg);
      wm = process(wm);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.priceRequest.DEBUG - end");
      return wm;
   }

   /**
    * Accepts using only the request; the other overload also attaches a reference to the quote
    * that was accepted.
    */
   public WorkflowMessage acceptQuote(Request request) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.acceptQuote.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.acceptQuote");
      WorkflowMessage wm = process(request, "REQUEST", MessageEvent.ACCEPT);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.acceptQuote.DEBUG - end");
      return wm;
   }

   /**
    * Sends the same ACCEPT event on the REQUEST topic as the other overload, but the message
    * object is the request taken from the reference, and the reference itself is carried as the
    * object reference.
    */
   public WorkflowMessage acceptQuote(AcceptedQuoteReference acceptedQuote) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.acceptQuote.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.acceptQuote");
      // acceptedQuote must not be null, because its getRequest is called before any message
      // exists.
      Request request = acceptedQuote.getRequest();
      WorkflowMessage wm =
      getWorkflowMessage(request, "REQUEST", MessageEvent.ACCEPT);
      wm.setObjectReference(acceptedQuote);
      wm = process(wm);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.acceptQuote.DEBUG - end");
      return wm;
   }

   public com.galtaren.message.WorkflowMessage expireRequest(Request request) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.expireRequest.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.expireRequest");
      WorkflowMessage wm = process(request, "REQUEST", MessageEvent.EXPIRE);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.expireRequest.DEBUG - end");
      return wm;
   }

   /**
    * quoteId is stored as a property under the quoteId key before processing, so the decline
    * carries the quote it applies to.
    */
   public WorkflowMessage declineQuote(Request request, String quoteId) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.declineQuote.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.declineQuote");
      WorkflowMessage wm =
         getWorkflowMessage(request, "REQUEST", MessageEvent.DECLINE);
      wm.setProperty(QUOTEID, quoteId);
      wm = process(wm);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.declineQuote.DEBUG - end");
      return wm;
   }

   /**
    * The quote operations follow the request ones but use the QUOTE topic, with the Quote as the
    * message object and no extra data attached.
    */
   public WorkflowMessage createQuote(Quote quote) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.createQuote.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.createQuote");
      WorkflowMessage wm = process(quote, "QUOTE", MessageEvent.CREATE);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.createQuote.DEBUG - end");
      return wm;
   }

   public WorkflowMessage priceQuote(Quote quote) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.priceQuote.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.priceQuote");
      WorkflowMessage wm = process(quote, "QUOTE", MessageEvent.PRICE);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.priceQuote.DEBUG - end");
      return wm;
   }

   public WorkflowMessage expireQuote(Quote quote) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.expireQuote.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.expireQuote");
      WorkflowMessage wm = process(quote, "QUOTE", MessageEvent.EXPIRE);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.expireQuote.DEBUG - end");
      return wm;
   }

   public WorkflowMessage withdrawQuote(Quote quote) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.withdrawQuote.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.withdrawQuote");
      WorkflowMessage wm = process(quote, "QUOTE", MessageEvent.WITHDRAW);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.withdrawQuote.DEBUG - end");
      return wm;
   }

   /**
    * Execution, like the other quote events, differs from its sibling methods only in the
    * MessageEvent passed.
    */
   public WorkflowMessage executeQuote(Quote quote) {
      StopWatchC watch = null;
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.executeQuote.DEBUG - begin");
      if (LogFactory.isTimingEnabled(this.getClass()))
         watch =
            LogFactory.getStopWatch(this.getClass(),
               "RequestServiceC.executeQuote");
      WorkflowMessage wm = process(quote, "QUOTE", MessageEvent.EXECUTE);
      if (watch != null)
         watch.stopAndLog();
      if (log.isDebugEnabled())
         log.debug("RequestServiceC.executeQuote.DEBUG - end");
      return wm;
   }

/**
 * Common end point for every operation here; it returns the message processed by the superclass
 * or, on an IdcException, the input message itself marked as failed.
 */
public WorkflowMessage process(WorkflowMessage msg) {
   StopWatchC watch = null;
   if (log.isDebugEnabled())
      log.debug("RequestServiceC.process.DEBUG - begin");
   if (LogFactory.isTimingEnabled(this.getClass()))
      watch =
         LogFactory.getStopWatch(this.getClass(), "RequestServiceC.process");
   WorkflowMessage outputMessage = null;
   Map msgMap = msg.getMap();
   // The local ruleSetMap hides the field of the same name and holds what getRuleSetMap returned.
   Map ruleSetMap = getRuleSetMap();
   // putAll copies every rule-set entry into the map returned by getMap, so for a key present in
   // both, say K mapped to A in the message and to B in the rule-set map, the message map ends up
   // with K mapped to B.
   msgMap.putAll(ruleSetMap);
   try {
      // An IdcException is logged and put on the message as an error with a failure status, so
      // callers get the failed message rather than an exception. Other exceptions still propagate.
      outputMessage = super.process(msg);
   } catch (IdcException ie) {
      log.error("RequestServiceC: IdcException", ie);
      msg.addError(ie);
      msg.setStatus(MessageStatus.FAILURE);
      outputMessage = msg;
   }
   if (watch != null)
      watch.stopAndLog();
   if (log.isDebugEnabled())
      log.debug("RequestServiceC.process.DEBUG - end");
   return outputMessage;
}
}
