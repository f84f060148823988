/*
 * Drives quotes and quote requests through rule sets, using one named rule set per operation such
 * as create, price, accept, decline, expire, withdraw and execute. Each operation builds a
 * workflow message from its object, topic and event, adds five shared rule sets to the message
 * map, and runs the rule set named by its context variable. process(WorkflowMessage) maps an
 * incoming topic and event pair to the matching operation. Handlers are attached as service
 * subscriptions, returned in the message's subscription parameter. The organization and legal
 * entity come from context variables and are cached after the first successful lookup.
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.Organization;
import com.galtaren.util.StopWatchC;

import java.util.HashMap;
import java.util.Map;

/**
 * The quote service session bean.
 */
public class PricingQuoteServiceC extends QuoteServiceC  {

	/**
	 * Parameter name under which the subscription is handed back in the workflow message.
	 */
	protected static String SUBSCRIPTION = "subscription";

	/**
	 * Each of these names a context variable whose rule set getRuleSet looks up for one operation.
	 */
	protected static String QUOTE_WORKFLOW_RULE_SET =
			"RuleSetName";
	protected static String ACCEPT_QUOTE_RULE_SET =
		"AcceptQuoteRuleSet";
	protected static String CREATE_QUOTE_RULE_SET =
		"CreateQuoteRuleSet";
	protected static String DECLINE_QUOTE_RULE_SET =
		"DeclineQuoteRuleSet";
	protected static String EXECUTE_QUOTE_RULE_SET =
		"ExecuteQuoteRuleSet";
	protected static String EXPIRE_QUOTE_RULE_SET =
		"ExpireQuoteRuleSet";
	protected static String EXPIRE_REQUEST_RULE_SET =
		"ExpireRequestRuleSet";
	protected static String PRICE_QUOTE_RULE_SET =
		"PriceQuoteRuleSet";
	protected static String PRICE_REQUEST_RULE_SET =
		"PriceRequestRuleSet";
	protected static String WITHDRAW_QUOTE_RULE_SET =
		"WithdrawQuoteRuleSet";
	protected static String WITHDRAW_REQUEST_RULE_SET =
		"WithdrawRequestRuleSet";
	/**
	 * These five are loaded together by getRuleSetMap and added to every processed message under
	 * these names.
	 */
	protected static String QUOTE_STATE_RULE_SET =
		"QuoteStateRuleSet";
	protected static String QUOTE_EXPIRY_RULE_SET =
		"QuoteExpiryRuleSet";
	protected static String QUOTE_AUDIT_RULE_SET =
		"QuoteAuditRuleSet";
	protected static String QUOTE_CREDIT_RULE_SET =
		"QuoteCreditRuleSet";
	protected static String QUOTE_VALIDATION_RULE_SET =
		"QuoteValidationRuleSet";
	/**
	 * Built once by getRuleSetMap and shared by all calls on this instance.
	 */
	private transient Map ruleSetMap = null;
	/**
	 * org and le are looked up on first use and cached. While they are null, because the context
	 * variable is unset or no entity was found, the lookup is repeated on the next call.
	 */
	private transient Organization org = null;
	private transient LegalEntity le = null;

	public Organization getOrganization() {
		if (org == null) {
			String orgName = (String) getContextVariable("organization");
			if (orgName != null) {
				org = (Organization) this.getEntity(Organization.class, orgName);
			}
		}
		return org;
	}

	public LegalEntity getLegalEntity() {
		if (le == null) {
			String leName = (String) getContextVariable("legalEntity");
			if (leName != null) {
				le = (LegalEntity) this.getEntity(LegalEntity.class, leName);
			}
		}
		return le;
	}

	/**
	 * @param request		The quote request.
	 * @param organization	The creating organization.
	 * @param handler		The message handler
	 * @return 				The workflow message for the created quote.
	 */
	public WorkflowMessage createQuote(
		Request request,
		Organization organization,
		MessageHandler handler) {
		// Inside a transaction the quote is replaced by the object returned by
		// getRegisteredObject, and every later change below goes to that object.
		Quote quote = DealingFactory.newQuote();
		if (getTransaction() != null) {
			quote = (Quote) quote.getRegisteredObject();
		}
		LegalEntity legalEntity = getLegalEntity();
		// Links both ways: the request records the quote for this organization, and the quote
		// points back to the request.
		request.setQuote(organization, quote);
		quote.setRequest(request);
		quote.setOrganization(organization);
		// A null organization is still stored on the quote but leaves its namespace unset.
		if (organization != null) {
			quote.setNamespace(organization.getNamespace());
		}
		quote.setLegalEntity(legalEntity);
		// Subscribes before the create rule set runs. If the subscription fails, null is stored in
		// the SUBSCRIPTION parameter.
		ServiceSubscription subscription = subscribe(quote, handler);
		WorkflowMessage msg =
			process(quote, "QUOTE", MessageEvent.CREATE, CREATE_QUOTE_RULE_SET);
		msg.setParameterValue(SUBSCRIPTION, subscription);
		return msg;
	}

	/**
	 * Subscribe to notifications for quote changes.
	 * 
	 * @param quote		The quote to subscribe to.
	 * @param handler	The message handler.
	 * @return		 	A new subscriber to the quote service topic.
	 */
	public ServiceSubscription subscribe(Quote quote, MessageHandler handler) {
		return subscribe((Entity) quote, handler);
	}

	/**
	 * Any exception while creating the subscription is logged and turned into a null return, so
	 * the calling operation still proceeds.
	 */
	protected ServiceSubscription subscribe(Entity entity, MessageHandler handler) {
		EntityService es = EntityServiceFactory.getEntityService();
		try {
			return es.createServiceSubscription(entity, handler);
		} catch (Exception re) {
			log.error("PricingQuoteServiceC: subscribe error: ", re);
			return null;
		}
	}

	/**
	 * @param request 		The quote request to price.
	 */
	public WorkflowMessage priceRequest(Request request) {
		return process(request, "REQUEST", MessageEvent.PRICE, PRICE_REQUEST_RULE_SET);
	}

	/**
	 * @param quote 		The quote to price.
	 */
	public WorkflowMessage priceQuote(Quote quote) {
		return process(quote, "QUOTE", MessageEvent.PRICE, PRICE_QUOTE_RULE_SET);
	}

	/**
	 * @param quote 		The quote to accept.
	 */
	public WorkflowMessage acceptQuote(Quote quote) {
		return process(quote, "QUOTE", MessageEvent.ACCEPT, ACCEPT_QUOTE_RULE_SET);
	}

	/**
	 * @param acceptedQuote		The AcceptedQuoteReference message whose quote is to accept.
	 */
	public WorkflowMessage acceptQuote(AcceptedQuoteReference acceptedQuote) {
		// The reference message, not a Quote, becomes the workflow object and goes to the same
		// accept rule set.
		return process(acceptedQuote, "QUOTE", MessageEvent.ACCEPT, ACCEPT_QUOTE_RULE_SET);
	}

	/**
	 * @param quote 		The quote to decline.
	 */
	public WorkflowMessage declineQuote(Quote quote) {
		// Declining without a note passes a null note through to the workflow message.
		return declineQuote(quote, null);
	}

	/**
	 * @param quote 		The quote to decline.
	 * @param note			A note regarding the declination.
	 */
	@Override
	public WorkflowMessage declineQuote(Quote quote, String note) {
		return process(quote, "QUOTE", MessageEvent.DECLINE, note, DECLINE_QUOTE_RULE_SET);
	}

	/**
	 * @param quote 		The quote to expire.
	 */
	public WorkflowMessage expireQuote(Quote quote) {
		return process(quote, "QUOTE", MessageEvent.EXPIRE, EXPIRE_QUOTE_RULE_SET);
	}

	/**
	 * @param request 		The quote request to expire.
	 */
	public WorkflowMessage expireRequest(Request request) {
		return process(request, "REQUEST", MessageEvent.EXPIRE, EXPIRE_REQUEST_RULE_SET);
	}

	/**
	 * @param quote 		The quote to withdraw.
	 */
	public WorkflowMessage withdrawQuote(Quote quote) {
		return process(quote, "QUOTE", MessageEvent.WITHDRAW, WITHDRAW_QUOTE_RULE_SET);
	}

	/**
	 * @param quote 		The quote to execute.
	 */
	public WorkflowMessage executeQuote(Quote quote) {
		return process(quote, "QUOTE", MessageEvent.EXECUTE, EXECUTE_QUOTE_RULE_SET);
	}

	/**
	 * @param request 		The request to withdraw.
	 */
	public WorkflowMessage withdrawRequest(Request request) {
		return process(request, "REQUEST", MessageEvent.WITHDRAW, WITHDRAW_REQUEST_RULE_SET);
	}

	/**
	 * @param inputMsg	The input workflow message containing a quote or quote request.
	 */
	@Override
	public WorkflowMessage process(WorkflowMessage inputMsg) {
		WorkflowMessage outputMessage = null;
		if (inputMsg != null) {
			String topic = inputMsg.getTopic();
			MessageEvent event = inputMsg.getEvent();

			Object object = inputMsg.getObject();

			// Topic and event pairs are checked in order, and the object is cast to the type the
			// matching operation expects, so QUOTE/CREATE must carry a Request. Any pair not
			// listed goes to process with a null rule-set variable. A null input returns null.
			if ("QUOTE".equals(topic) && MessageEvent.CREATE.equals(event)) {
				// Uses the cached organization and passes a null handler to createQuote.
				outputMessage = createQuote((Request) object, getOrganization(), null);
			} else if ("QUOTE".equals(topic) && MessageEvent.PRICE.equals(event)) {
				outputMessage = priceQuote((Quote) object);
			} else if ("QUOTE".equals(topic) && MessageEvent.ACCEPT.equals(event)) {
				outputMessage = acceptQuote((Quote) object);
			} else if ("QUOTE".equals(topic) && MessageEvent.DECLINE.equals(event)) {
				outputMessage = declineQuote((Quote) object);
			} else if ("QUOTE".equals(topic) && MessageEvent.EXPIRE.equals(event)) {
				outputMessage = expireQuote((Quote) object);
			} else if ("QUOTE".equals(topic) && MessageEvent.WITHDRAW.equals(event)) {
				outputMessage = withdrawQuote((Quote) object);
			} else if ("QUOTE".equals(topic) && MessageEvent.EXECUTE.equals(event)) {
				outputMessage = executeQuote((Quote) object);
			} else if ("REQUEST".equals(topic) && MessageEvent.PRICE.equals(event)) {
				outputMessage = priceRequest((Request) object);
			} else if ("REQUEST".equals(topic) && MessageEvent.EXPIRE.equals(event)) {
				outputMessage = expireRequest((Request) object);
			} else if ("REQUEST".equals(topic) && MessageEvent.WITHDRAW.equals(event)) {
				outputMessage = withdrawRequest((Request) object);
			} else {
				outputMessage = process(inputMsg, (String) null);
			}
		}
		return outputMessage;
	}

	/**
	 * Only entity objects are subscribed, and their subscription is set on the message before it
	 * is dispatched by topic and event.
	 */
	public WorkflowMessage process(WorkflowMessage msg, MessageHandler handler) {
		Object obj = msg.getObject();

		if (obj instanceof Entity) {
			ServiceSubscription subscription = subscribe((Entity) obj, handler);
			msg.setParameterValue(SUBSCRIPTION, subscription);
		}

		return process(msg);
	}

	protected WorkflowMessage process(
		Object object,
		String topic,
		MessageEvent event,
		String ruleSetContextVariable) {
		return process(object, topic, event, null, ruleSetContextVariable);
	}

	/**
	 * The note is carried into the workflow message; among the operations here, only declineQuote
	 * supplies one.
	 */
	protected WorkflowMessage process(
		Object object,
		String topic,
		MessageEvent event,
		String note,
		String ruleSetContextVariable) {
		WorkflowMessage inputMsg = this.getWorkflowMessage(object, topic, event, note);
		return process(inputMsg, ruleSetContextVariable);
	}

	/**
	 * Debug logging and timing are both optional. A started stop watch is always stopped, because
	 * an IdcException is caught before that point.
	 */
	protected WorkflowMessage process(WorkflowMessage inputMsg, String ruleSetContextVariable) {

		StopWatchC watch = null;

		if (log.isDebugEnabled()) {
			log.debug("PricingQuoteServiceC.DEBUG - begin \n" + inputMsg);
		}
		if (LogFactory.isTimingEnabled(this.getClass())) {
			watch =
				LogFactory.getStopWatch(this.getClass(), "PricingQuoteServiceC.TIMING \n" + inputMsg);
		}

		WorkflowMessage outputMessage = null;
		try {
			// Adds the five shared rule sets to the message map before running the operation's
			// rule set, which getRuleSet finds by the given context-variable name. For example,
			// priceQuote passes PriceQuoteRuleSet. An IdcException is logged and null is returned.
			Map msgMap = inputMsg.getMap();
			Map ruleSetMap = getRuleSetMap();
			msgMap.putAll(ruleSetMap);

			RuleSet ruleSet = getRuleSet(ruleSetContextVariable);
			outputMessage = process(inputMsg, ruleSet);
		} catch (IdcException ie) {
			log.error("PricingQuoteServiceC: IdcException", ie);
		}
		
		if (watch != null) {
			watch.stopAndLog();
		}
		if (log.isDebugEnabled()) {
			log.debug("PricingQuoteServiceC.DEBUG - end \n" + inputMsg);
		}
		return outputMessage;
	}

	/**
	 * Loads the five shared rule sets on the first call; later calls reuse the same map.
	 */
	protected Map getRuleSetMap() {
		if (ruleSetMap == null) {
			addRuleSetMap(QUOTE_STATE_RULE_SET);
			addRuleSetMap(QUOTE_EXPIRY_RULE_SET);
			addRuleSetMap(QUOTE_AUDIT_RULE_SET);
			addRuleSetMap(QUOTE_CREDIT_RULE_SET);
			addRuleSetMap(QUOTE_VALIDATION_RULE_SET);
		}
		return ruleSetMap;
	}

	/**
	 * Creates the map if needed; a repeated key replaces the earlier rule set.
	 */
	protected void addRuleSetMap(String ruleSetKey) {
		if (ruleSetMap == null) {
			ruleSetMap = new HashMap();
		}
		RuleSet ruleSetValue = getRuleSet(ruleSetKey);
		ruleSetMap.put(ruleSetKey, ruleSetValue);
	}
}
