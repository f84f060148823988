package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.message.MessageHandler;
import com.galtaren.user.Organization;

/**
 * The PriceRegenerationCalculator interface defines the operations necessary to manage limits in a price regeneration
 * scenario.  Interface is dependent upon the implentation of the "liquidty committment" related to providing counterparty
 * liquidty. For example: the implemntation may seek to take away the liquidity an organization node from which it requested
 * or independently take away liquidity from the entire organization.
 *
 */
public interface PriceRegenerationCalculator extends Calculator {

   /**
    * Applies price regeneration that is coming from an organization node.
    *
    * @param event PriceRegenerationEvent which contains the quote and limit amounts that are being sent to the organization node.
    * @param quoteGuid QuoteGuid that is associated with the PriceRegenerationEvent.
    */
    public void regenerateLimit(PriceRegenerationEvent event, String quoteGuid);

    /**
     * Applies limits to the Quote based on limits set at the trading level.
     *
     * @param quote Quote to apply limits to.
     * @param tradingParty TradingParty that Quote is being limited for.
     * @param isCounterPartyPending CounterParty pending limit immediately after taking a Quote
     */
    public void applyTradingLimits(Quote quote, TradingParty tradingParty, boolean isCounterPartyPending);

    /**
     * Applies limits to the Quote based on limits set at the trading level.
     * <P>
     * In some instances, the failure of the take call may cause the Quote to be removed
     * before applyTradingLimits is called.  In this case, applyTradingLimits
     * will add its limits back to the system so the arbitrator can remove them and
     * send out appropriate price regeneration for a quote that is no longer live.
     * This only applies in the case of the combined liquidity with no netting calculator.
     *
     * @param quote Quote to apply limits to.
     * @param tradingParty TradingParty that Quote is being limited for.
     * @param addLiquidity Add back the taken liquidity to the organization node
     * @param isCounterPartyPending CounterParty pending limit immediately after taking a Quote
     */
    public void applyTradingLimits(Quote quote, TradingParty tradingParty, boolean addLiquidity, boolean isCounterPartyPending);

    /**
     * Applies limits to an OrganizationNodePricingRule.
     *
     * @param org Organization whoes limits are being set.
     * @param tradingParty TradingParty that Quote is being limited for.
     * @param rateId Rate to apply limits to.
     * @param bidLimits Bid limit amounts.
     * @param offerLimits Offer limit amounts.
     * @param resetLiability Reset net liability to zero.
     */
    public void applyTradingLimits(Organization org, TradingParty tradingParty, String rateId, double[] bidLimits, double[] offerLimits,
                            boolean resetLiability);

    /**
     * Applies limits to an OrganizationNodePricingRule.
     *
     * @param org Organization whoes limits are being set.
     * @param tradingParty TradingParty that Quote is being limited for.
     * @param rateId Rate to apply limits to.
     * @param isBid Apply limit for bids (true) or offers (false)
     * @param bidLimits Bid limit amounts.
     * @param offerLimits Offer limit amounts.
     * @param resetLiability Reset net liability to zero.
     */
    public void applyTradingLimits(Organization org, TradingParty tradingParty, String rateId, boolean isBid, double[] bidLimits, double[] offerLimits,
                            boolean resetLiability);

    /**
     * Takes limits from the an organization node.
     *
     * @param trade Trade that is causing the limit take.
     * @param update placeholder for any updates that are required.
     *
     * @return True if PriceRegeneration event was triggered causing limits to be sent.
     */
    public boolean takeTradingLimit(PriceRegenerationTrade trade, MessageHandler update);

    /**
     * Takes limits when the CounterParty is pending.
     *
     * @param trade Trade that is causing the limit take.
     * @param updates placeholder for any updates that are required.
     * @param tradingParty TradingParty to apply limit hit
     *
     * @return True if PriceRegeneration event was triggered causing limits to be sent.
     */
    public boolean takeTradingLimit(PriceRegenerationTrade trade, MessageHandler updates, TradingParty tradingParty);

    /**
     * Undos or returns the taken limits back to the organizational node.
     *
     * @param trade Trade that is causing the limit take.
     * @param updates placeholder for any updates that are required.
     *
     * @return True if PriceRegeneration event was triggered causing limits to be sent.
     */
    public boolean undoTakeTradingLimit(PriceRegenerationTrade trade, MessageHandler updates);

    /**
     * Gets the net position.
     *
     * @param quote Quote to return PriceRegeneration limits for.
     * @param isBid Bid (true) or offer (false) side.
     *
     * @return The PriceRegenerationI for the net position.
     */
    public PriceRegeneration getPriceRegeneration(Quote quote, boolean isBid);

    /**
     * Applies payloads to the quote.
     *
     * @param quote Quote that has PriceRegeneration set.
     * @param netPosition Net position object.
     * @param isSnapshot is the payload being updated to be a snapshot.
     */
    public void applyPriceRegeneration(Quote quote, PriceRegeneration netPosition, boolean isSnapshot);

    /**
     * Test if a regeneration type is scheduled to be sent for the Provider's Organization, Trading Party for the rate id.
     *
     * @param org Provider's organization.
     * @param tradingParty Provider's trading party.
     * @param rateId rate id associate with regeneration.
     *
     * @return True if regeneration is scheduled for the specific organization, trading party and rate id
     */
    public boolean isPriceRegenerationScheduled(Organization org, TradingParty tradingParty, String rateId);

    /**
     * Starts the rapid fire blackout period.
     *
     * @param event PriceRegenerationEvent that will manage the rapid fire.
     * @param trade Trade that triggers the rapid fire period.
     * @param priceRegenParameters Price regeneration parameters that will be used.
     *
     * @return True if the rapid fire period was started
     */
    public boolean startRapidFirePeriod(PriceRegenerationEvent event, PriceRegenerationTrade trade, PriceRegenerationParametersFacade priceRegenParameters);

    /**
     * End the rapid fire blackout period.
     *
     * @param event PriceRegenerationEvent that will manage the rapid fire.
     * @param isSystemTriggered Enab the rapid fire because it is time or the minimum match has been met.
     */
    public void endRapidFirePeriod(PriceRegenerationEvent event, boolean isSystemTriggered);

    /**
     * Is blackout rapid fire period is currently blacking out the rate ID.
     *
     * @param org Provider's Organization.
     * @param tradingParty Provider's Trading Party.
     * @param rateId Rate id that would be blacked out
     *
     * @return True if blackout event is scheduled.
     */
    public boolean isInRapidFirePeriod(Organization org, TradingParty tradingParty, String rateId);

    /**
     * Starts first match per quote blackout within the rapid fire period.
     *
     * @param event PriceRegenerationEvent that will manage the rapid fire.
     * @param trade Trade that triggers the blackout.
     * @param parameters Price regeneration parameters that will be used.
     *
     * @return True if blackout until next quote event was started.
     */
    public boolean startBlackoutUntilNextQuote(PriceRegenerationEvent event, PriceRegenerationTrade trade, PriceRegenerationParametersFacade parameters);

    /**
     * Ends a blackout until a new rate is received.
     *
     * @param event PriceRegenerationEvent that will manage the rapid fire.
     */
    public void endBlackoutUntilNextQuote(PriceRegenerationEvent event);

    /**
     * Is blackout until next quote period is currently blacking out the rate.
     *
     * @param org Provider's Organization.
     * @param tradingParty Provider's Trading Party.
     * @param rateId Rate id that would be blacked out
     *
     * @return True if blackout event is scheduled.
     */
    public boolean isInBlackoutUntilNextQuote(Organization org, TradingParty tradingParty, String rateId);
}
