package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.message.MessageHandler;
import com.galtaren.user.Organization;

import java.util.Date;

/**
 * PriceRegenerationEvent defines the operations for an interface that will manage bid and offer
 * timer tasks and managing the current limits and pending limits that need to be send for each
 * organizational node.
 *
 */
public interface PriceRegenerationEvent {

    /**
     * Gets the name of the event.
     *
     * @return Name of the event
     */
    public String getName();

    /**
     * Sets the name of the event.
     *
     * @param name The name to use for the event
     */
    public void setName(String name);

    /**
     * Gets the PriceRegenerationParameters.
     *
     * @return PriceRegenerationParametres
     */
    public PriceRegenerationParameters getPriceRegenerationParameters();

    /**
     * Sets the PriceRegenerationParameters.
     *
     * @param prcRegenParams PriceRegenerationParameters for handling limit events.
     */
    public void setPriceRegenerationParameters(PriceRegenerationParameters prcRegenParams);

    /**
     * Gets all pending bid regeneration events.
     *
     * @return Pending bids to be regenerated.
     */
    public PriceRegenerationEventParameters getBidPriceRegenerationEventParameters();

    /**
     * Sets the pending bid events to be regenerated.
     *
     * @param prcRegenEventParams Pending bid limits to regenerate.
     */
    public void setBidPriceRegenerationEventParameters(PriceRegenerationEventParameters prcRegenEventParams);

    /**
     * Gets the pending offer events to be regenerated.
     *
     * @return Pending offer limits to regenerated.
     */
    public PriceRegenerationEventParameters getOfferPriceRegenerationEventParameters();

    /**
     * Sets the pending offer events to be regenerated.
     *
     * @param prcRegenEventParams Pending offer events to regenerate.
     */
    public void setOfferPriceRegenerationEventParameters(PriceRegenerationEventParameters prcRegenEventParams);

    /**
     * Gets the current limits that will be regenerated under the current limits. If there are
     * pending regenrations that cause limits to be deducted, then those take-away events will
     * be processed before generating the new limits.
     *
     * @return Current limits before regenerating any pending takes.
     */
    public PriceRegeneration getAvailableTradingLimits();

    /**
     * Sets the new limit values.
     *
     * @param limits Current limits.
     */
    public void setAvailableTradingLimits(PriceRegeneration limits);

    /**
     * Gets the limits regenerated for the current organization node.
     *
     * @return Limits regenerated for the current organization node.
     */
    public PriceRegeneration getTradingLimits();

    /**
     * Sets the new limit values.
     *
     * @param limits Limits regnerated for the current organization node
     */
    public void setTradingLimits(PriceRegeneration limits);


    /**
     * Gets the accepted tier limits for price regeneration.
     *
     * @return Accepted tier limits for price regeneration.
     */
    public PriceRegeneration getAcceptedTierLimits();

    /**
     * Sets the accepted tier for price regeneration.
     *
     * @param limits Accepted tier limits for price regeneration
     */
    public void setAcceptedTierLimits(PriceRegeneration limits);

    /**
     * Gets the handler that will process the Quotes.
     *
     * @return MessageHandler
     */
    public MessageHandler getPriceRegenerationHandler();

    /**
     * Sets the handler that will be the target of the PriceRegneration events.
     *
     * @param handler MessageHandler that the PriceRegenerationEvent will send messages to.
     */
    public void setPriceRegenerationHandler(MessageHandler handler);

    /**
     * Gets the trade type that this event should be used with.
     *
     * @return Trade type.
     */
    public Class getTradeType();

    /**
     * Sets the trade type a PriceRegenerationEvent is associated with.
     *
     * @param tradeType Type of trade.
     */
    public void setTradeType(Class tradeType);

    /**
     * Is regeneration limits based on a tier level from the trade.
     *
     * @return Indicator if multi-tier.
     */
    public boolean isMultiTier();

    /**
     * Set the multi-tier flag.
     *
     * @param multiTier Is multi-tier.
     */
    public void setMultiTier(boolean multiTier);

    /**
     * Is rapid fire period enabled for this event.
     *
     * @return Rapid fire period is enabled.
     */
    public boolean isRapidFirePeriod();

    /**
     * Set the state of the rapid fire period.
     *
     * @param rapidFire is the rapid fire limit enabled.
     */
    public void setRapidFirePeriod(boolean rapidFire);

    /**
     * Gets the order id of the order that triggers the rapid fire period.
     *
     * @return OrderId of the order that triggered the rapid fire period.
     */
    public String getRapidFireOrderId();

    /**
     * Sets the order id of the order that triggers the rapid fire period.
     * @param orderId OrderId of the order that triggered the rapid fire period.
     */
    public void setRapidFireOrderId(String orderId);

    /**
     * Gets the time the rapid fire period was triggered.
     * @return Time the rapid fire period was triggered.
     */
    public Date getRapidFireTriggeredTime();

    /**
     * Sets the time the rapid fire period was triggered.
     * @param triggeredTime Time the rapid fire period was triggered.
     */
    public void setRapidFireTriggeredTime(Date triggeredTime);

    /**
     * Gets the transaction id of the trade that triggers the rapid fire period.
     *
     * @return Transaction id of the trade that triggered the rapid fire period.
     */
    public String getRapidFireTransactionId();

    /**
     * Sets the transaction id of the trade that triggered the rapid fire period.
     *
     * @param transactionId Transaction id of the trade that triggered the rapid fire period.
     */
    public void setRapidFireTransactionId(String transactionId);

    /**
     * Gets the timer task that is controlling when bids (and) offers limits will get regenerated.
     *
     * @return Timer task controlling regeneration of bid limits
     */
    public PriceRegenerationTimerTask getBidPriceRegenerationTimerTask();

    /**
     * Sets the timer task that is controlling when bids (and offer) limits will get regenerated.
     *
     * @param timerTask Task controlling regeneration of bid limits
     */
    public void setBidPriceRegenerationTimerTask(PriceRegenerationTimerTask timerTask);

    /**
     * Gets the timer task that is controlling when offer limits will get regenerated.
     *
     * @return Task controlling regeneration of offer limits
     */
    public PriceRegenerationTimerTask getOfferPriceRegenerationTimerTask();

    /**
     * Sets the timer task that is controlling when offer limits will get regenerated.
     *
     * @param timTask Task controlling regeneration of offer limits
     */
    public void setOfferPriceRegenerationTimerTask(PriceRegenerationTimerTask timTask);

    /**
     * Gets the timer task that is controlling the rapid fire event
     *
     * @return Timer task controlling rapid fire
     */
    public PriceRegenerationTimerTask getRapidFireTimerTask();

    /**
     * Sets the timer task that is controlling the rapid fire period.
     *
     * @param timerTask Task controlling the event
     */
    public void setRapidFireTimerTask(PriceRegenerationTimerTask timerTask);

    /**
     * Gets the provider organization whoes limits the regeneration is based on.
     *
     * @return Provider organization
     */
    public Organization getProviderOrganization();

    /**
     * Sets the provider organization whoes limits are being regenerated
     *
     * @param org Provider organization to regenerate limits for
     */
    public void setProviderOrganization(Organization org);

    /**
     * Gets the quote guid used for the last price regeneration payload
     *
     * @return Last quoteguid used for a payload
     */
    public String getLastQuoteGUID();

    /**
     * Sets the quote guid used for the last price regeneration payload
     *
     * @param guid Last quote guid used for a payload
     */
    public void setLastQuoteGUID(String guid);

    /**
     * Gets the transactionid of the last trade that occured.
     *
     * @return Transaction id of the last trade
     */
    public String getLastTradeTransactionId();

    /**
     * Sets the transaction id of the trade that has occured.
     *
     * @param transactionId Transaction id of the trade
     */
    public void setLastTradeTransactionId(String transactionId);

    /**
     * Adds a id of quote that was accepted.
     *
     * @param quoteId QuoteID of the quote that was accepted.
     *
     * @return pre-addition state
     */
    public boolean addAcceptedQuoteId(String quoteId);

    /**
     * If current price is frozen until the next rate is received.
     *
     * @return True if price is in blackout until next rate is received.
     */
    public boolean isBlackoutUntilNextQuote();

    /**
     * Sets the flag that the price regeneration currently freezes current price until rate is received.
     *
     * @param blackout Blackout until next rate
     */
    public void setBlackoutUntilNextQuote(boolean blackout);

    /**
     * Gets the last QuoteProviderRateId of the current price regeneration event.
     *
     * @return Last QuoteProviderRateId of the current price regeneration event.
     */
    public String getLastQuoteProviderRateId();

    /**
     * Sets the last QuoteProviderRateId of the current price regeneration event.
     *
     * @param lastQuoteProviderRateId Last QuoteProviderRateId of the current price regeneration event.
     */
    public void setLastQuoteProviderRateId(String lastQuoteProviderRateId);

    /**
     * Is the requested tier limit available.
     * @param amt Requested amt.
     * @param tier Requested tier level.
     * @param isBid Requested tier level is for a bid or offer.
     * @return True is requested tier amount is available
     */
    public boolean isTierLimitAvailable(double amt, int tier, boolean isBid);

    /**
     * Add amount to accepted tier limits.
     * @param amt amount of accepted tier limit.
     * @param tier Tier level of accepted tier limit.
     * @param isBid Bid or offer level for tier limit.
     * @return cumulative limit.
     */
    public double addAcceptedTierLimit(double amt, int tier, boolean isBid);

    /**
     * Remove an accepted tier limit for a specified tier level.
     * @param amt Amount to remove.
     * @param tier Tier level.
     * @param isBid Bid/Offer level.
     */
    public void removeAcceptedTierLimit(double amt, int tier, boolean isBid);

    /**
     * Gets accepted tiered limit for a tier level.
     * @param tier Tier level.
     * @param isBid Bid/Offer level.
     * @return Accepted tiered limit amt.
     */
    public double getAcceptedTierLimit(int tier, boolean isBid);
}
