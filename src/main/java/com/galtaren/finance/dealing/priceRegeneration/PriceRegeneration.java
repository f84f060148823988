package com.galtaren.finance.dealing.priceRegeneration;

import java.io.Serializable;

/**
 * PriceRegeneration is the interface used to access tier-based liquidity limits a clearing organization manages. It
 * controls the interaction of regenerating limits and "locking" limits. The tier-based limits represent the specific
 * tranches of liquidity that have been allocated by a participant organization to make against.  If a quote is
 * completely taken then the amount that was consumed is removed from the liquidity limit.
 *
 */
public interface PriceRegeneration extends Serializable {

    /**
     * Gets the available tier-based bid liquidity limits.
     *
     * @return Tier-based bid liquidity limits.
     */
    public double[] getBidTiers();

    /**
     * Sets the available tier-based bid liquidity limits.
     * @param tiers Tier-based bid liquidity limits.
     */
    public void setBidTiers(double[] tiers);

    /**
     * Gets the available tier-based offer liquidity limits.
     *
     * @return Tier-based offer liquidity limits.
     */
    public double[] getOfferTiers();

    /**
     * Sets the available tier-based offer liquidity limits.
     * @param tiers Tier-based offer liquidity limits.
     */
    public void setOfferTiers(double[] tiers);

    /**
     * Gets the bid liquidity limit for the specified tier.
     * @param tier Tier level.
     * @return Bid liquidity limit.
     */
    public double getBidTierLimit(int tier);

    /**
     * Updates the bid or offer liquidity limit for the specified tier.
     * @param tier Tier level.
     * @param amt amount update liquidity limit.
     * @param isBid Flag indicating is the update is for a bid (true) or offer (false).
     */
    public void updateTierLimit(int tier, double amt, boolean isBid);

    /**
     * Gets the available offer liquidity limit for the specified tier.
     *
     * @param tier Tier level.
     * @return Tier-based offer liquidity limits.
     */
    public double getOfferTierLimit(int tier);

    /**
     * Sets the liquidity limit for a tier (bid or offer side).
     * @param tier Tier level.
     * @param amt amount update liquidity limit.
     * @param isBid Flag that indicates if the limit being set is the bid (true) or offer (false) side.
     */
    public void setTierLimit(int tier, double amt, boolean isBid);

    /**
     * Gets the bid liquidity limit.
     *
     * @return Bid liquidity limit that can be consumed.
     */
    public double getBidLimit();

    /**
     * Sets the bid or offer liquidity limit.
     * @param limit Liquidity limit to set for bid or offer.
     * @param isBid Specified if limit is based on a bid or offer.
     */
    public void setLimit(double limit, boolean isBid);

    /**
     * Updates the liquidity limit as a side effect of a "take".
     *
     * @param amt Amount to update liquidity limit with.
     * @param isBid Specifies if the amount is a bid (true) or offer (false) limit.
     */
    public void updateLimit(double amt, boolean isBid);

    /**
     * Gets the offer liquidity limit.
     *
     * @return Offer liquidity limit that can be consumed.
     */
    public double getOfferLimit();

    /**
     * Gets the trading limit.
     *
     * @return Lowest of bid limit and offer limit.
     */
    public double getTradingLimit();

    /**
     * Gets the net bid/offer position.
     *
     * @param isNetting Calculates position with netting set to true or false.
     *
     * @return Net bid/offer position.
     */
    public double getNetPosition(boolean isNetting);

    /**
     * Tests equality with the specified PriceRegeneration.
     *
     * @param prcRegen PriceRegeneration to compare against.
     *
     * @return True if the PriceRegenerations have the same limit amounts.
     */
    public boolean isSameAs(PriceRegeneration prcRegen);

    /**
     * Tests equality with the specified limit amounts.
     *
     * @param bidLimits Bid limit amounts.
     * @param offerLimits Offer limit amounts.
     *
     * @return True if the limits being compared to have the same limit amounts.
     */
    public boolean isSameAs(double[] bidLimits, double[] offerLimits);

    /**
     * Provides a textual respresentation of the current contents and the new limit amounts.
     *
     * @param prcRegen New limit amounts.
     *
     * @return Textual representation.
     */
    public String toString(PriceRegeneration prcRegen);

    /**
     * Gets the net bid position based on bid amounts "taken".
     *
     * @return Net bid limit position.
     */
    public double getNetBidPosition();

    /**
     * Sets the net bid position.
     *
     * @param amt Position to set.
     */
    public void setNetBidPosition(double amt);

    /**
     * Gets the net offer position based on offer amounts "taken".
     *
     * @return Net offer limit position.
     */
    public double getNetOfferPosition();

    /**
     * Sets the net offer position.
     *
     * @param amt Position to set.
     */
    public void setNetOfferPosition(double amt);

    /**
     * Copies this PriceRegeneration to a new PriceRegen.
     *
     * @return New copy of this PriceRegen.
     */
    public PriceRegeneration copy();

    /**
     * Makes a copy of this PRGen.
     *
     * @param includeLimits Include the "remaining" the limits.
     *
     * @return The copied PRGen.
     */
    public PriceRegeneration copy(boolean includeLimits);

    /**
     * Number of "takes" causing PriceRegeneration event to be scheduled.
     *
     * @return Number of pending regeneration.
     */
    public int getPendingRegenerations();

    /**
     * Sets the number of pending regenerations.
     *
     * @param regens Number of pending regenerations.
     */
    public void setPendingRegenerations(int regens);

    /**
     * Test if the limits are in a rapid fire period.
     *
     * @return True if limits are in a rapid fire period.
     */
    public boolean isRapidFirePeriod();

    /**
     * Sets the flag that specifies if the price regeneration is in a rapid fire period.
     *
     * @param rapidFire Is in rapid fire period.
     */
    public void setRapidFirePeriod(boolean rapidFire);

    /**
     * Calculate the remaining trading limit based on the tier-based liquidity limits.
     *
     */
    public void calculateLimit();

    /**
     * Gets the RegenerationStatus state.
     *
     * @return State.
     */
    public int getState();

    /**
     * Sets the RegenerationStatus state.
     *
     * @param aState State.
     */
    public void setState(int aState);

    /**
     * Is the current price frozen until the next rate is received.
     *
     * @return True if price is in blackout until next rate is received.
     */
    public boolean isBlackoutUntilNextQuote();

    /**
     * Sets the flag specifying if the price regeneration is in a temporary blackout until the next quote.
     *
     * @param blackout Blackout until next quote.
     */
    public void setBlackoutUntilNextQuote(boolean blackout);

    /**
     * Gets the QuoteProviderRateId for the Organization and TradingParty associated with the PriceRegeneration.
     *
     * @return QuoteProviderRateId.
     */
    public String getQuoteProviderRateId();

    /**
     * Sets the QuoteProviderRateId for the Organization and TradingParty associated with the PriceRegeneration.
     *
     * @param rateId QuoteProviderRateId.
     */
    public void setQuoteProviderRateId(String rateId);

    /**
     * Gets the cumulative bid tier limit.
     * @param tier Last tier level to include in the total.
     * @return cumulative bid tier limit.
     */
    public double getCumulativeBidTierLimit(int tier);

    /**
     * Gets the cumulative offer tier limit.
     * @param tier Last tier level to include in the total.
     * @return cumulative offer tier limit.
     */
    public double getCumulativeOfferTierLimit(int tier);

    /**
     * Gets the cumulative tier limit.
     * @param tier Last tier level to include in the total.
     * @param isBid Flag that indicates if the limit is the bid (true) or offer (false) side.
     * @return cumulative tier limit.
     */
    public double getCumulativeTierLimit(int tier, boolean isBid);


    /**
     * Is price regeneration a normal or fixed dealt amt liquidity regeneration.
     *
     * @return Normal or fixed dealt amt liquidity regenration.
     */
    public int getPriceRegenType();


    /**
     * Set if price regeneration is a normal or fixed dealt amt liquidity regeneration.
     *
     * @param priceRegenType Normal or fixed dealt amt liquidity regeneration.
     */
    public void setPriceRegenType(int priceRegenType);

}
