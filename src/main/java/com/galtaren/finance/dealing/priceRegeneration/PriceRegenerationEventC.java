/*
 * Holds the mutable price-regeneration state for one event: the separate bid and offer event
 * parameters, the trading limits and the tier amounts already accepted against them, the
 * rapid-fire period markers, three timer tasks, and the last quote and trade identifiers. Nearly
 * all members are plain accessors. The logic sits in the tier-limit methods and in
 * addAcceptedQuoteId. isTierLimitAvailable checks whether an amount still fits in a tier.
 * addAcceptedTierLimit records an amount, capped at the tier's limit. removeAcceptedTierLimit
 * releases an amount, floored at zero. getAcceptedTierLimit reads the recorded value back.
 * addAcceptedQuoteId keeps a bounded list of recent quote ids, newest first.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationMBean;
import com.galtaren.message.MessageHandler;
import com.galtaren.user.Organization;

import java.util.Date;
import java.util.LinkedList;

/**
 * Only addAcceptedQuoteId is synchronized; every other accessor and all tier-limit methods read
 * and write fields without taking a lock.
 */
public class PriceRegenerationEventC implements PriceRegenerationEvent {
	private Organization providerOrganization;
	private String name;
	private PriceRegenerationEventParameters bidPriceRegenerationEventParameters;
	private PriceRegenerationEventParameters offerPriceRegenerationEventParameters;
	/**
	 * Used here only by toString, which renders it through its toString(tradingLimits) overload,
	 * so both must be non-null before the event is printed.
	 */
	private PriceRegeneration availableTradingLimits;
	/**
	 * Source of the per-tier limit arrays and cumulative limits that the tier checks compare
	 * against; it must be set before any tier method except getAcceptedTierLimit runs.
	 */
	private PriceRegeneration tradingLimits;
	/**
	 * Per-tier amounts already accepted, one array per side; the tier methods write into the
	 * arrays returned by its getBidTiers and getOfferTiers.
	 */
	private PriceRegeneration acceptedTierLimits;
	private MessageHandler priceRegenerationHandler;
	private PriceRegenerationParameters priceRegenerationParameters;
	private Class tradeType;
	/**
	 * When true, the tier methods take a tier's limit from getCumulativeTierLimit instead of the
	 * single entry in the tier array.
	 */
	private boolean multiTier = false;
	private boolean rapidFirePeriod = false;
	private String rapidFireOrderId;		// order id of very first rapid fire order in rapid fire period
	private String rapidFireTransactionId;	// transaction id of very first rapid fire order in  rapid fire period
	private String lastQuoteGuid;
	private String lastTradeTransactionId;
	/**
	 * Stays null until set.
	 */
	private Date rapidFireTriggeredTime;
	private PriceRegenerationTimerTask bidPriceRegenerationTimerTask;
	private PriceRegenerationTimerTask offerPriceRegenerationTimerTask;
	private PriceRegenerationTimerTask rapidFireTimerTask;
	/**
	 * Newest id at the head; its length is capped by the configured accepted-quote list size.
	 */
	private LinkedList<String> acceptedQuoteIdList = new LinkedList<String>();
	private boolean blackoutUntilNextQuote = false;	//flag set to true indicating we need to blackout until next fresh quote arrives
	private String lastQuoteProviderRateId; //Last quote Id received from the provider
	
	/**
	 * Shared by every instance. addAcceptedQuoteId reads the list size from it on each call, so a
	 * changed setting applies on the next add.
	 */
	private static final PriceRegenerationConfigurationMBean config = 
		PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getName()
	 */
	public String getName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setName(java.lang.String)
	 */
	public void setName(String aName) {
		name = aName;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getPriceRegenerationParameters()
	 */
	public PriceRegenerationParameters getPriceRegenerationParameters() {
		return priceRegenerationParameters;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setPriceRegenerationParameters(com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters)
	 */
	public void setPriceRegenerationParameters(
			PriceRegenerationParameters param) {
		priceRegenerationParameters = param;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getBidPriceRegenerationEventParameters()
	 */
	public PriceRegenerationEventParameters getBidPriceRegenerationEventParameters() {
		return bidPriceRegenerationEventParameters;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setBidPriceRegenerationEventParameters(com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters)
	 */
	public void setBidPriceRegenerationEventParameters(
			PriceRegenerationEventParameters params) {
		bidPriceRegenerationEventParameters = params;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getOfferPriceRegenerationEventParameters()
	 */
	public PriceRegenerationEventParameters getOfferPriceRegenerationEventParameters() {
		return offerPriceRegenerationEventParameters;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setOfferPriceRegenerationEventParameters(com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters)
	 */
	public void setOfferPriceRegenerationEventParameters(
			PriceRegenerationEventParameters params) {
		offerPriceRegenerationEventParameters = params;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getAvailableTradingLimits()
	 */
	public PriceRegeneration getAvailableTradingLimits() {
		return availableTradingLimits;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setAvailableTradingLimits(com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration)
	 */
	public void setAvailableTradingLimits(PriceRegeneration regen) {
		availableTradingLimits = regen;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getTradingLimits()
	 */
	public PriceRegeneration getTradingLimits() {
		return tradingLimits;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setTradingLimits(com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration)
	 */
	public void setTradingLimits(PriceRegeneration regen) {
		tradingLimits = regen;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getAcceptedTierLimits()
	 */
	public PriceRegeneration getAcceptedTierLimits() {
		return acceptedTierLimits;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setAcceptedTierLimits(com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration)
	 */
	public void setAcceptedTierLimits(PriceRegeneration regen) {
		acceptedTierLimits = regen;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getPriceRegenerationHandler()
	 */
	public MessageHandler getPriceRegenerationHandler() {
		return priceRegenerationHandler;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setPriceRegenerationHandler(com.galtaren.message.MessageHandler)
	 */
	public void setPriceRegenerationHandler(MessageHandler handler) {
		priceRegenerationHandler = handler;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getTradeType()
	 */
	public Class getTradeType() {
		return tradeType;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setTradeType(java.lang.Class)
	 */
	public void setTradeType(Class type) {
		tradeType = type;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#isMultiTier()
	 */
	public boolean isMultiTier() {
		return multiTier;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setMultiTier(boolean)
	 */
	public void setMultiTier(boolean aMultiTier) {
		multiTier = aMultiTier;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#isRapidFirePeriod()
	 */
	public boolean isRapidFirePeriod() {
		return rapidFirePeriod;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setRapidFirePeriod(boolean)
	 */
	public void setRapidFirePeriod(boolean rapidFire) {
		rapidFirePeriod = rapidFire;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getRapidFireOrderId()
	 */
	public String getRapidFireOrderId() {
		return rapidFireOrderId;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setRapidFireOrderId(java.lang.String)
	 */
	public void setRapidFireOrderId(String orderId) {
		rapidFireOrderId = orderId;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getRapidFireTriggeredTime()
	 */
	public Date getRapidFireTriggeredTime() {
		return rapidFireTriggeredTime;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setRapidFireTriggeredTime(java.util.Date)
	 */
	public void setRapidFireTriggeredTime(Date date) {
		rapidFireTriggeredTime = date;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getRapidFireTransactionId()
	 */
	public String getRapidFireTransactionId() {
		return rapidFireTransactionId;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setRapidFireTransactionId(java.lang.String)
	 */
	public void setRapidFireTransactionId(String txId) {
		rapidFireTransactionId = txId;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getBidPriceRegenerationTimerTask()
	 */
	public PriceRegenerationTimerTask getBidPriceRegenerationTimerTask() {
		return bidPriceRegenerationTimerTask;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setBidPriceRegenerationTimerTask(com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTimerTask)
	 */
	public void setBidPriceRegenerationTimerTask(PriceRegenerationTimerTask timerTask) {
		bidPriceRegenerationTimerTask = timerTask;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getOfferPriceRegenerationTimerTask()
	 */
	public PriceRegenerationTimerTask getOfferPriceRegenerationTimerTask() {
		return offerPriceRegenerationTimerTask;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setOfferPriceRegenerationTimerTask(com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTimerTask)
	 */
	public void setOfferPriceRegenerationTimerTask(PriceRegenerationTimerTask timerTask) {
		offerPriceRegenerationTimerTask = timerTask;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getRapidFireTimerTask()
	 */
	public PriceRegenerationTimerTask getRapidFireTimerTask() {
		return rapidFireTimerTask;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setRapidFireTimerTask(com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTimerTask)
	 */
	public void setRapidFireTimerTask(PriceRegenerationTimerTask timerTask) {
		rapidFireTimerTask = timerTask;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getProviderOrganization()
	 */
	public Organization getProviderOrganization() {
		return providerOrganization;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setProviderOrganization(com.galtaren.user.Organization)
	 */
	public void setProviderOrganization(Organization org) {
		providerOrganization = org;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getLastQuoteGUID()
	 */
	public String getLastQuoteGUID() {
		return lastQuoteGuid;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setLastQuoteGUID(java.lang.String)
	 */
	public void setLastQuoteGUID(String guid) {
		lastQuoteGuid = guid;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getLastTradeTransactionId()
	 */
	public String getLastTradeTransactionId() {
		return lastTradeTransactionId;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setLastTradeTransactionId(java.lang.String)
	 */
	public void setLastTradeTransactionId(String txId) {
		lastTradeTransactionId = txId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#addAcceptedQuoteId(java.lang.String)
	 */
	public synchronized boolean addAcceptedQuoteId(String rateId) {
		// The contains check is a linear scan. A rateId already in the list leaves the list
		// unchanged and returns false, so callers can tell a repeated quote from a new one.
		if(!acceptedQuoteIdList.contains(rateId)) {
			// Adding at the head keeps the oldest id at the tail, which is the end the trimming
			// loop removes from.
			acceptedQuoteIdList.addFirst(rateId);
			int size = config.getAcceptedQuoteListSize();
			if (acceptedQuoteIdList.size() > size) {
				// With a size of 3 and a list of [c, b, a], adding d gives [d, c, b, a], and one
				// removeLast leaves [d, c, b]. Trimming runs after the insert, so the new id is
				// kept even when the list was already full.
				while (acceptedQuoteIdList.size() > size) {
					acceptedQuoteIdList.removeLast();
				}
			}
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#isBlackoutUntilNextQuote()
	 */
	
	public boolean isBlackoutUntilNextQuote() {
		return blackoutUntilNextQuote;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setBlackoutUntilNextQuote(boolean)
	 */
	public void setBlackoutUntilNextQuote(boolean blackout) {
		this.blackoutUntilNextQuote = blackout;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getLastQuoteProviderRateId()
	 */
	public String getLastQuoteProviderRateId() {
		return lastQuoteProviderRateId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#setLastQuoteProviderRateId(java.lang.String)
	 */
	public void setLastQuoteProviderRateId(String rateId) {
		lastQuoteProviderRateId = rateId;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#isTierLimitAvailable(double, int, boolean)
	 */
	public boolean isTierLimitAvailable(double amt, int tier, boolean isBid) {
		// The bid flag selects which side's arrays are used. getTradingLimits and
		// getAcceptedTierLimits are dereferenced without a null check.
		double[] limits = isBid? getTradingLimits().getBidTiers() : getTradingLimits().getOfferTiers();
		double[] acceptedLimits = isBid? getAcceptedTierLimits().getBidTiers() :
										 getAcceptedTierLimits().getOfferTiers(); 
		// The bound comes from the trading-limit array, so the accepted array needs at least as
		// many tiers. A tier outside the range skips the check and is reported as available.
		if (tier >= 0 && tier < limits.length) {
			double tierTradingLimit = isMultiTier()? getTradingLimits().getCumulativeTierLimit(tier, isBid) : limits[tier]; 
			double newUsedTierLimit = acceptedLimits[tier] + amt;
			//See if we will exceed client's tier trading limit
			//an extra threshold is added to prevent wrong delays caused by the precision error
			if (newUsedTierLimit - tierTradingLimit > 0.001) {
				return false;
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#addAcceptedTierLimit(double, int, boolean)
	 */
	public double addAcceptedTierLimit(double amt, int tier, boolean isBid) {
		// Uses the same side selection and tier bounds as isTierLimitAvailable, so calling that
		// method first with the same arguments tells whether this add will be capped.
		double[] limits = isBid? getTradingLimits().getBidTiers() : getTradingLimits().getOfferTiers();
		double[] acceptedLimits = isBid? getAcceptedTierLimits().getBidTiers() :
										 getAcceptedTierLimits().getOfferTiers(); 
		if (tier >= 0 && tier < limits.length) {
			double tierTradingLimit = isMultiTier()? getTradingLimits().getCumulativeTierLimit(tier, isBid) : limits[tier]; 
			double newUsedTierLimit = acceptedLimits[tier] + amt;
			//Add the amt to the accepted tier limit, but prevent accepted tier limit
			//from exceeding the trading limit
			acceptedLimits[tier] = newUsedTierLimit > tierTradingLimit? tierTradingLimit : newUsedTierLimit;
			// Returns the stored value after capping, not the uncapped sum.
			return acceptedLimits[tier];
		}
		// -1 marks an out-of-range tier; no array is changed in that case.
		return -1;
	}
	
	public void removeAcceptedTierLimit(double amt, int tier, boolean isBid)
	{
		// The trading-limit array here is used only for its length, to bound the tier index.
		double[] limits = isBid? getTradingLimits().getBidTiers() : getTradingLimits().getOfferTiers();
		double[] acceptedLimits = isBid? getAcceptedTierLimits().getBidTiers() :
										 getAcceptedTierLimits().getOfferTiers();
		if (tier >= 0 && tier < limits.length) {	        
			double newAcceptedTierLimit = acceptedLimits[tier] - amt;
			// Floored at zero: with 300,000 accepted, removing 500,000 stores 0. An out-of-range
			// tier leaves the arrays unchanged, and nothing reports it.
			acceptedLimits[tier] = newAcceptedTierLimit > 0 ? newAcceptedTierLimit : 0d;
		}	
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent#getAcceptedTierLimit(int, boolean)
	 */
	public double getAcceptedTierLimit(int tier, boolean isBid) {
		// Unlike the other tier methods, this one tolerates unset accepted limits and returns -1
		// instead of dereferencing null.
		PriceRegeneration accLimits = getAcceptedTierLimits();
		if (accLimits != null) {
			double[] acceptedLimits = isBid? accLimits.getBidTiers() :
											 accLimits.getOfferTiers();
			// The bound is checked against the accepted array itself, so -1 means either no
			// accepted limits or a tier outside 0 to length-1.
			return (tier >= 0 && tier < acceptedLimits.length)? acceptedLimits[tier] : -1;
		}
		return -1;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The 500 is only an initial capacity. Null fields append as "null", and the rapid-fire
		// order id, transaction id and triggered time are appended with no separators between
		// them.
		return new StringBuilder(500).append(name)
		.append(availableTradingLimits.toString(tradingLimits))
		.append(",param=").append(priceRegenerationParameters)
		.append(",bParam=").append(bidPriceRegenerationEventParameters)
		.append(",oParam=").append(offerPriceRegenerationEventParameters)
		.append(",multiTier=").append(multiTier).append(",rf=").append(rapidFirePeriod)
		.append(rapidFireOrderId).append(rapidFireTransactionId)
		.append(rapidFireTriggeredTime)
		.append(",timers=").append(bidPriceRegenerationTimerTask)
		.append(offerPriceRegenerationTimerTask).append(rapidFireTimerTask)
		.append(",lastQuote/Trade=").append(lastQuoteGuid).append('/').append(lastTradeTransactionId)
		.append(",blackoutUntilNextQuote=").append(blackoutUntilNextQuote)
		.append(",lastProvRateId=").append(lastQuoteProviderRateId)
		.append(",accTierLimits=").append(acceptedTierLimits).toString();
	}
}
