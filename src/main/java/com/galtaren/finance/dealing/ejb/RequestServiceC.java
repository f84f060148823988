/*
 * Request-side dealing service bean that forwards each request and quote operation unchanged to a
 * service obtained from RequestServiceFactory, so results come from that delegate. The
 * organization and channel are read lazily from the context variables "organization" and "channel"
 * through getEntity and cached in transient fields. The bean also builds, on first use, a map of
 * request rule sets keyed by rule set name via getRuleSet. The protected three-argument process
 * wraps a raw object into a WorkflowMessage and hands it to the delegate as well.
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestServiceFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.Organization;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>RequestServiceC</code> is the implementation of the remote
 * service interface for processing a <code>Request</code> message.
 *
 */
public class RequestServiceC extends DealingServiceC {

   /**
    * Cached after the first successful lookup; stays null while the context holds no organization
    * name, so each call retries.
    */
   private transient Organization org = null;

   private transient ExternalSystem channel = null;

   protected static String SUBSCRIPTION = "subscription";

   protected static String TOORG = "toOrg";

   protected static String MESSAGEHANDLER = "MessageHandler";

   protected static String QUOTEID = "quoteId";

   protected static String ACCEPTEDQUOTE = "acceptedQuote";

   protected static String REQUEST_WORKFLOW_RULE_SET = "RuleSetName";

   protected static String REQUEST_STATE_RULE_SET = "RequestStateRuleSet";

   protected static String REQUEST_EXPIRY_RULE_SET = "RequestExpiryRuleSet";

   protected static String REQUEST_EXPIRATION_RULE_SET = "RequestExpirationRuleSet";

   protected static String REQUEST_AUDIT_RULE_SET = "RequestAuditRuleSet";

   protected static String REQUEST_CREDIT_RULE_SET = "RequestCreditRuleSet";

   protected static String REQUEST_VALIDATION_RULE_SET =
      "RequestTradeValidationRuleSet";

   protected static String LEGALENTITY_VALIDATION_RULE_SET =
      "LegalEntityValidationRuleSet";

   protected static String USER_VALIDATION_RULE_SET = "UserValidationRuleSet";

   protected static String ORGANIZATION_VALIDATION_RULE_SET =
      "OrganizationValidationRuleSet";

   private transient Map ruleSetMap = null;

   /**
    * Obtained from RequestServiceFactory when the instance is built; every public request and
    * quote operation below forwards to it, so results and failures come from this delegate.
    */
   com.galtaren.finance.dealing.RequestService service = RequestServiceFactory.getRequestService();

   /**
    * Resolves the organization from the context variable "organization" via getEntity. With no
    * such variable it returns null and tries again on the next call, while a found entity is
    * served from the cache on later calls.
    */
   public Organization getOrganization() {

      if (org == null) {
         String orgName = (String) getContextVariable("organization");
         if (orgName != null) {
            org = (Organization) getEntity(Organization.class, orgName);
         }
      }
      return org;
   }

   /**
    * Same lazy lookup as getOrganization, using the context variable "channel" and ExternalSystem
    * entities.
    */
   public ExternalSystem getChannel() {

      if (channel == null) {
         String channelName = (String) getContextVariable("channel");
         if (channelName != null) {
            channel =
               (ExternalSystem) getEntity(ExternalSystem.class, channelName);
         }
      }
      return channel;
   }

   public WorkflowMessage createRequest(
      Request request,
      MessageHandler handler) {
      return service.createRequest(request, handler);
   }

   /**
    * Path for callers holding a raw object: it is first wrapped, with the topic and event, into a
    * WorkflowMessage.
    */
   protected WorkflowMessage process(
      Object object,
      String topic,
      MessageEvent event) {

      WorkflowMessage msg = getWorkflowMessage(object, topic, event);
      // Resolves to the one-argument override below, so the built message goes to the delegate
      // service.
      return process(msg);
   }

   /*
    * Lazily builds the map of request rule sets keyed by rule set name.
    */
   protected Map getRuleSetMap() {
      // The map is filled on the first call only: the first addRuleSetMap call creates it, so
      // later calls return it as is. It holds nine entries, and REQUEST_WORKFLOW_RULE_SET is not
      // among them.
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

   /*
    * Looks up the rule set for the given key and stores it in the map.
    */
   protected void addRuleSetMap(String ruleSetKey) {
      // Creates the map on demand, so this method also works before getRuleSetMap has run.
      if (ruleSetMap == null) {
          ruleSetMap = new HashMap();
      }
      RuleSet ruleSetValue = getRuleSet(ruleSetKey);
      // A key whose getRuleSet lookup yields null is still stored, with a null value. Adding the
      // same key again replaces the earlier entry.
      ruleSetMap.put(ruleSetKey, ruleSetValue);
  }
   /**
    * @see com.galtaren.finance.dealing.RequestService#process(WorkflowMessage,MessageHandler)
    */
   public WorkflowMessage process(WorkflowMessage msg,MessageHandler msgHandler) {
      return service.process(msg, msgHandler);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#subscribe(com.galtaren.finance.dealing.Request,
    * com.galtaren.message.MessageHandler)
    */
   public ServiceSubscription subscribe(
      Request request,
      MessageHandler messageHandler) {
      return service.subscribe(request, messageHandler);
   }

   /**
    *@see com.galtaren.finance.dealing.RequestService#withdrawRequest(Request)
    */
   public WorkflowMessage withdrawRequest(Request request) {
      return service.withdrawRequest(request);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#priceRequest(Request, Organization)
    */

   public WorkflowMessage priceRequest(Request request, Organization toOrg) {
      return service.priceRequest(request, toOrg);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#acceptQuote(Request)
    */
   public WorkflowMessage acceptQuote(Request request) {
      return service.acceptQuote(request);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#acceptQuote(AcceptedQuoteReference)
    */
   public WorkflowMessage acceptQuote(AcceptedQuoteReference acceptedQuote) {
       return service.acceptQuote(acceptedQuote);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#expireRequest(Request)
    */
   public WorkflowMessage expireRequest(Request request) {
      return service.expireRequest(request);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#declineQuote(Request, String)
    */
   public WorkflowMessage declineQuote(Request request, String quoteId) {
      return service.declineQuote(request, quoteId);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#createQuote(Quote)
    */
   public WorkflowMessage createQuote(Quote quote) {
      return service.createQuote(quote);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#priceQuote(Quote)
    */
   public WorkflowMessage priceQuote(Quote quote) {
      return service.priceQuote(quote);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#expireQuote(Quote)
    */
   public WorkflowMessage expireQuote(Quote quote) {
      return service.expireQuote(quote);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#withdrawQuote(Quote)
    */
   public WorkflowMessage withdrawQuote(Quote quote) {
      return service.withdrawQuote(quote);
   }

   /**
    * @see com.galtaren.finance.dealing.RequestService#executeQuote(Quote)
    */
   public WorkflowMessage executeQuote(Quote quote) {
      return service.executeQuote(quote);
   }
   
   /**
    * Overrides the DealingServiceC version, so plain messages, including those built by the
    * three-argument process, go to the delegate.
    */
   @Override
   public WorkflowMessage process(WorkflowMessage msg) {
      return service.process(msg);
   }

}
