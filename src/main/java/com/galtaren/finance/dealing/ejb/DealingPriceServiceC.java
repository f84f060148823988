/*
 * Prepares and prices quotes through rule sets and reports each step to an optional message
 * handler. Initialization runs one rule set on the quote, then a second rule set on each dealing
 * price the quote holds afterwards. Each target is wrapped in a workflow message with a topic and
 * an OPEN event. Pricing calculates each dealing price with its own new pricing data map and
 * reports it under the DEALING_PRICE topic. The quote is then reported under QUOTE with a PRICE
 * event. All handler traffic goes through handle, which sends nothing when the handler is null.
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.rule.RuleExecutionException;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.ejb.RuleBasedWorkflowServiceC;

import java.util.Collection;
import java.util.Iterator;

/**
 * The dealing price service.
 */
public class DealingPriceServiceC extends RuleBasedWorkflowServiceC implements DealingPriceService {

	/**
	 * Topic for messages about a single dealing price; quote-level messages use the literal QUOTE
	 * instead.
	 */
	protected static String DEALING_PRICE_TOPIC = "DEALING_PRICE";
	/**
	 * These are context-variable names passed to getRuleSet, not rule sets themselves.
	 */
	protected static String QUOTE_DEALING_PRICE_CREATION_RULE_SET =
		"QuoteDealingPriceCreationRuleSet";
	protected static String QUOTE_DEALING_PRICE_ELEMENT_CREATION_RULE_SET =
		"QuoteDealingPriceElementCreationRuleSet";

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.ejb.DealingPriceService#initializeQuote(com.galtaren.finance.dealing.Quote, com.galtaren.message.MessageHandler)
	 */
	public void initializeQuote(Quote quote, MessageHandler handler) {
		// Prices are created before their elements because the second step iterates the prices the
		// quote holds after the first rule set has run. A RuleExecutionException in either step is
		// logged and skips the OPEN notification, so the handler is not told.
		try {
			createQuoteDealingPrices(quote);
			createQuoteDealingPriceElements(quote);
			handle(quote, handler, "QUOTE", MessageEvent.OPEN);
		} catch (RuleExecutionException e) {
			log.error("DealingPriceServiceC error in rule execution: ", e);
		}

	}

	/**
	 * @param quote		The quote to create dealing prices for.
	 * @throws RuleExecutionException
	 */
	protected void createQuoteDealingPrices(Quote quote) throws RuleExecutionException {
		// create the dealing prices for the quote
		RuleSet ruleSet = getRuleSet(QUOTE_DEALING_PRICE_CREATION_RULE_SET);
		WorkflowMessage msg = MessageFactory.newWorkflowMessage();
		msg.setObject(quote);
		msg.setTopic("QUOTE");
		msg.setEvent(MessageEvent.OPEN);
		ruleSet.execute(msg);
	}

	/**
	 * @param quote		The quote to create dealing price elements for.
	 * @throws RuleExecutionException
	 */
	protected void createQuoteDealingPriceElements(Quote quote) throws RuleExecutionException {
		// A quote with no price collection runs no element rule set; an empty collection runs it
		// zero times.
		Collection dealingPrices = quote.getQuotePrices();
		if (dealingPrices != null) {
			RuleSet ruleSet = getRuleSet(QUOTE_DEALING_PRICE_ELEMENT_CREATION_RULE_SET);
			Iterator iterator = dealingPrices.iterator();
			while (iterator.hasNext()) {
				DealingPrice dealingPrice = (DealingPrice) iterator.next();
				// create the dealing price elements for the quote
				WorkflowMessage msg = MessageFactory.newWorkflowMessage();
				// Each dealing price is sent in its own new message with the DEALING_PRICE topic
				// and OPEN event.
				msg.setObject(dealingPrice);
				msg.setTopic(DEALING_PRICE_TOPIC);
				msg.setEvent(MessageEvent.OPEN);
				ruleSet.execute(msg);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.ejb.DealingPriceService#computePrice(com.galtaren.finance.dealing.Quote, com.galtaren.message.MessageHandler)
	 */
	public void computePrice(Quote quote, MessageHandler handler) {

		// Every dealing price is computed and reported before the quote-level PRICE message, so
		// the handler sees the quote only after all of its prices.
		Collection dealingPrices = quote.getQuotePrices();
		Iterator iterator = dealingPrices.iterator();
		while (iterator.hasNext()) {
			DealingPrice dealingPrice = (DealingPrice) iterator.next();
			computePrice(dealingPrice, handler);
		}
		
		handle(quote, handler, "QUOTE", MessageEvent.PRICE);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.ejb.DealingPriceService#computePrice(com.galtaren.finance.dealing.DealingPrice, com.galtaren.message.MessageHandler)
	 */
	public void computePrice(DealingPrice dealingPrice, MessageHandler handler) {
		// A null dealing price skips the calculation but still reaches handle, so the handler can
		// receive a PRICE message whose object is null.
		if (dealingPrice != null) {
			// Each calculation gets its own newly created pricing data map.
			PricingDataMap pricingDataMap = PricingFactory.newPricingDataMap();
			dealingPrice.calculatePrice(pricingDataMap);
		}
		
		handle(dealingPrice, handler, DEALING_PRICE_TOPIC, MessageEvent.PRICE);		
	}
	
	/**
	 * Returns the handler's response, or null when the handler is null or throws IdcException,
	 * which is logged.
	 */
	protected Message handle(Entity entity, MessageHandler handler, String topic, MessageEvent event) {
		Message responseMessage = null;
		try {
			if( handler!= null ){
				WorkflowMessage msg = MessageFactory.newWorkflowMessage();
				msg.setObject(entity);
				msg.setTopic(topic);
				msg.setEvent(event);
				responseMessage = handler.handle(msg);
			}
		} catch (IdcException e) {
			log.error("Error in message handler", e);
		}
		return responseMessage;
	}	
}
