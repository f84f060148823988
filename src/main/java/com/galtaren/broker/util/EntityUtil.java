/*
 * Holds helpers for broker workflow code: predicates that classify messages by event and topic,
 * checks on quote tradability and request fill state, extraction of a trade from a workflow
 * message, and lookups of users and organizations from a configuration or the reference data
 * cache. One shared instance is created when the class loads and is returned by getInstance. The
 * tradable quote classification is read once during class initialization, so it must be readable
 * at that point.
 */
package com.galtaren.broker.util;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Stream;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteClassification;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.facade.RequestStateFacade;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

public class EntityUtil {
	
	private static EntityUtil                  _current = new EntityUtil();
	
	private static final ReadNamedEntityC entityReader = new ReadNamedEntityC();
	
	public static final String TRADABLE = "TRADEABLE";
	
	public static final String MSG_TOPIC_REQUEST = "REQUEST";
	public static final String MSG_TOPIC_QUOTE = "QUOTE";
	public static final String MSG_TOPIC_TRADE = "TRADE";
	public static final String MSG_TOPIC_ORDER = "ORDER";
	
	public static final String MSG_EVENT_PENDING = "PENDING";
	
	/**
	 * Resolved once by short name; isTradable compares against this exact object reference.
	 */
	public static final QuoteClassification TRADABLE_QUOTE_CLASSIFICATION = (QuoteClassification)entityReader.execute(QuoteClassification.class,TRADABLE);
	
	public static final String DEFAULT_DEALING_USER = "DirectFX_DefaultDealingUser";
	
	private static ReferenceDataCacheC          refCache = ReferenceDataCacheC.getInstance();
	
	private Log                                 log          = LogFactory.getLog(EntityUtil.class);

	
	public static EntityUtil getInstance(){
		return _current;
	}
	
	/**
	 * Uses == rather than equals, so a quote counts as tradable only when it holds this same
	 * classification instance.
	 */
	public boolean isTradable(Quote quote){
		return (quote.getQuoteClassification() == TRADABLE_QUOTE_CLASSIFICATION);
	}
	
	/**
	 * True only for a CREATE event on the TRADE topic.
	 */
	public boolean isVerify(com.galtaren.message.Message message){
		if(MessageEvent.CREATE.equals(message.getEvent()) && MSG_TOPIC_TRADE.equals(message.getTopic()))
			return true;
		return false;
	}
	
	public boolean isReject(com.galtaren.message.Message message){
		if(MessageEvent.REJECT.equals(message.getEvent()) && MSG_TOPIC_REQUEST.equals(message.getTopic()))
			return true;
		return false;
	}
	
	public boolean isPending(com.galtaren.message.Message message){
		// Matches on the event name string, unlike the other predicates, which compare event
		// objects.
		if(MSG_EVENT_PENDING.equals(message.getEventName()) && MSG_TOPIC_TRADE.equals(message.getTopic()))
			return true;
		return false;
	}
	
	public boolean isExpire(com.galtaren.message.Message msg){
		if(MessageEvent.EXPIRE.equals(msg.getEvent()) && MSG_TOPIC_ORDER.equals(msg.getTopic()))
			return true;
		return false;
	}
	
	public boolean isRequestFilled(Request request){
		// The facade is fetched by name and cast; the fill state is whatever isAcceptVerified
		// reports.
		RequestStateFacade facade = (RequestStateFacade)request.getFacade("RequestStateFacade");
		return facade.isAcceptVerified();
	}
	
	/**
	 * Returns null unless the message is a WorkflowMessage whose payload is an FXTrade.
	 */
	public FXTrade getTrade(Message message){
		FXTrade trade = null;
		
		if(message instanceof WorkflowMessage){
			WorkflowMessage wfMsg = (WorkflowMessage)message;
			Object obj = wfMsg.getObject();
			if(obj instanceof FXTrade)
				trade = (FXTrade)obj;
		}
		
		return trade;
	}
	
	public Organization getOrganization(String organization){
		// Looks up the organization by short name in the shared reference data cache and casts the
		// result to Organization.
		Organization retOrganization = (Organization) refCache.getEntityByShortName(organization, Organization.class, null, 'A');
		return retOrganization;
	}
	
	public User getStreamUser(Configuration configuration){
		Stream stream = configuration.getStream();
		User streamUser = stream.getUser();
		return streamUser;	
	}
	
	/**
	 * Walks stream, broker organization function, organization and then default dealing user; a
	 * null at any step raises NullPointerException.
	 */
	public User getBrokerDefaultDealingUser(Configuration configuration){
		Stream stream = configuration.getStream();
		BrokerOrganizationFunction organizationFunction=stream.getBrokerOrganizationFunction();
		Organization organization = organizationFunction.getOrganization();
		User defaultDealingUser = organization.getDefaultDealingUser();
		return defaultDealingUser;
	}
	
	public long getQuoteCreationTime(Quote quote){
		long time = quote.getEventTimes().quoteCreatedByApp;
		// A time of zero or less only logs a warning, and the value is still returned to the
		// caller.
		if(time <=0){
			log.warn("EntityUtil.getQuoteCreationTime: send time not set on quote " + quote.getGUID() + " " + time);
		}
		return time;
	}
}
