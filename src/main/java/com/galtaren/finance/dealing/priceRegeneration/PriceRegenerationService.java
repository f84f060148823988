package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.user.Organization;

/**
 * The interface for the price regeneration service.
 *
 */
public interface PriceRegenerationService {

    /**
     * Applies the applicable price regeneration rules on the quote.
     *
     * @param quote         the quote
     * @param tp            the trading party
     * @param isMultiTier   whether the event is for the multi tier case.
     */
    public void applyPriceRegenerationRules(Quote quote, TradingParty tp, boolean isMultiTier);

    /**
     * Applies the applicable price regeneration rules on the quote.
     *
     * @param quote             the quote
     * @param tp                the trading party
     * @param isMultiTier       whether the event is for the tiered case.
     * @param applyLimitOnQuote whether applying limit on an internal quote
     */
    public void applyPriceRegenerationRules(Quote quote, TradingParty tp, boolean isMultiTier, boolean applyLimitOnQuote);

    /**
     * Applies the applicable price regeneration rules on the given
     * bid and offer limits, registering the limits.
     *
     * @param org           the organization
     * @param tp            the trading party
     * @param ccyPair       the currency pair
     * @param bids          the bid limits
     * @param offers        the offer limits
     * @param isMultiTier   whether the event is for the multi tier case.
     */
    public void applyPriceRegenerationRules(Organization org, TradingParty tp, String ccyPair, double bids[], double offers[], boolean isMultiTier);

    /**
     * Applies the applicable price regeneration rules on the given
     * bid and offer limits.
     *
     * @param registerLimits whether the limits are to be registered
     */
    public void applyPriceRegenerationRules(Organization org, TradingParty tp, String ccyPair, boolean registerLimits, double bids[], double offers[], boolean isMultiTier);

    /**
     * Start price regeneration for the given trade.
     *
     * @param trade         the trade
     * @param handler       the message handler
     * @return true if the regeneration proceeds, false if price regeneration start was rejected
     */
    public boolean startPriceRegeneration(PriceRegenerationTrade trade, MessageHandler handler);

    /**
     * Starts price regeneration for the given trade.
     *
     * @param trade   the trade - setPriceRegenerationKey and setPriceRegenerationState will be called on this object
     * @param handler the message handler
     * @return true if the regeneration proceeds, false if price regeneration start was rejected
     * @see #startPriceRegeneration(PriceRegenerationTrade, MessageHandler)
     */
    public boolean startPriceRegeneration(Trade trade, MessageHandler handler);

    /**
     * Starts price regeneration for the given trade.
     *
     * @param trade   the trade - the regeneration key and state will be set on its match event
     * @param handler the message handler
     * @return true if the regeneration proceeds, false if price regeneration start was rejected
     * @see #startPriceRegeneration(PriceRegenerationTrade, MessageHandler)
     */
    public boolean startPriceRegeneration(SingleLegTrade trade, MessageHandler handler);

    /**
     * Start price regeneration for the given trade.
     *
     * @param trade         the trade
     * @param handler       the message handler
     * @param priceRegenTradingParty the trading party for which price generation is to be done
     * @return true if the regeneration proceeds, false if price regeneration start was rejected
     */
    public boolean startPriceRegeneration(PriceRegenerationTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty);

    /**
     * Starts price regeneration for the given trade.
     *
     * @param trade   the trade - setPriceRegenerationKey and setPriceRegenerationState will be called on this object
     * @param handler the message handler
     * @param priceRegenTradingParty the trading party for which price generation is to be done
     * @return true if the regeneration proceeds, false if price regeneration start was rejected
     * @see #startPriceRegeneration(PriceRegenerationTrade, MessageHandler, TradingParty)
     */
    public boolean startPriceRegeneration(Trade trade, MessageHandler handler, TradingParty priceRegenTradingParty);

    /**
     * Starts price regeneration for the given trade.
     *
     * @param trade   the trade - the regeneration key and state will be set on its match event
     * @param handler the message handler
     * @param priceRegenTradingParty the trading party for which price generation is to be done
     * @return true if the regeneration proceeds, false if price regeneration start was rejected
     * @see #startPriceRegeneration(PriceRegenerationTrade, MessageHandler, TradingParty)
     */
    public boolean startPriceRegeneration(SingleLegTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty);

    /**
     * Stops the price regeneration associated with the given trade.
     * If no price regeneration is associated with the trade, then a no-op will occur.
     *
     * @param trade   the trade
     * @param handler the message handler
     */
    public void stopPriceRegeneration(PriceRegenerationTrade trade, MessageHandler handler);

    /**
     * Stops the price regeneration associated with the given trade.
     * If no price regeneration is associated with the trade, then a no-op will occur.
     *
     * @param trade   the trade
     * @param handler the message handler
     * @param priceRegenTradingParty the trading party for which price generation is to be done
     */
    public void stopPriceRegeneration(PriceRegenerationTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty);

    /**
     * Stops the price regeneration associated with the given trade.
     * If no price regeneration is associated with the trade, then a no-op will occur.
     * @param trade   the trade
     * @param handler the message handler
     */
    public void stopPriceRegeneration(Trade trade, MessageHandler handler);

    /**
     * Stops the price regeneration associated with the given trade.
     * If no price regeneration is associated with the trade, then a no-op will occur.
     * @param trade   the trade
     * @param handler the message handler
     * @param priceRegenTradingParty the trading party for which price generation is to be done
     */
    public void stopPriceRegeneration(Trade trade, MessageHandler handler, TradingParty priceRegenTradingParty);

    /**
     * Stops the price regeneration associated with the given trade.
     * If no price regeneration is associated with the trade, then a no-op will occur.
     * @param trade   the trade
     * @param handler the message handler
     */
    public void stopPriceRegeneration(SingleLegTrade trade, MessageHandler handler);

    /**
     * Stops the price regeneration associated with the given trade.
     * If no price regeneration is associated with the trade, then a no-op will occur.
     * @param trade   the trade
     * @param handler the message handler
     * @param priceRegenTradingParty the trading party for which price generation is to be done
     */
    public void stopPriceRegeneration(SingleLegTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty);

    /**
     * Whether the trading party is in price regeneration
     *
     * @param org      the organization
     * @param tp       the trading party
     * @param ccyPair  the currency pair
     * @return boolean to represent whether or not we are in price regeneration
     */
    public boolean isInPriceRegeneration(Organization org, TradingParty tp, String ccyPair);

    /**
     * Whether the price regeneration is enabled
     *
     * @param org the organization
     * @param tp  the trading party
     * @return whether the price regeneration is enabled
     */

    public boolean isPriceRegenerationEnabled(Organization org, TradingParty tp);


    /**
     * Whether price regeneration for the trading party is configured
     * without replenishment.
     *
     * @param org the organization
     * @param tp  the trading party
     * @return true if price regeneration for this (org,tp) is without replenishment.
     *
     */

    public boolean isPriceRegenerationWithoutReplenishment(Organization org, TradingParty tp);

    /**
     * Whether the trading party is in rapid fire period
     *
     * @param org      the organization
     * @param tp       the trading party
     * @param ccyPair  the currency pair
     * @return boolean to represent the whether or not we are in rapid fire period
     */
    public boolean isInRapidFirePeriod(Organization org, TradingParty tp, String ccyPair);


    /**
     * Whether the trading party is in blackouts until next quote
     *
     * @param org      the organization
     * @param tp       the trading party
     * @param ccyPair  the currency pair
     * @return boolean to represent the whether or not we are in blackout until next quote
     */
    public boolean isInBlackoutUntilNextQuote(Organization org, TradingParty tp, String ccyPair);

}
