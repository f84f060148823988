/*
 * Holds one rate's bid and offer liquidity: per-tier arrays, aggregate bid and offer limits, net
 * taken positions, and regeneration flags such as state, pending count, rapid-fire and blackout.
 * calculateLimit adds the tier arrays into the aggregates, updateLimit moves amounts between an
 * aggregate and its net position, and the cumulative getters sum tiers from index 0. isSameAs
 * compares tier arrays with a rounding tolerance, and copy builds a fresh instance through
 * PriceRegenerationFactory. The tier arrays start null, so setBidTiers and setOfferTiers must run
 * before the tier accessors, calculateLimit, isSameAs, toString or copy.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.math.MathUtil;

/**
 * A default implementation of the PriceRegeneration interface.
 *
 */

public class PriceRegenerationC implements PriceRegeneration {

    /**
     * Computed once when the class loads, from the configured tier limit rounding factor, and
     * shared by every instance; isSameAs uses it both as the threshold between tolerance modes and
     * as the rounding unit.
     */
    static double roundingAmount =
        MathUtil.pow10(PriceRegenerationConfigurationFactory.
                                getPriceRegenerationConfigurationMBean().
                                getTierLimitRoundingFactor());

    /**
     * The setters store the caller's array reference and the getters return it, so changes the
     * caller makes to the array show through here.
     */
    private double[] bidLimits = null;
    private double[] offerLimits = null;
    /**
     * Aggregate limits; calculateLimit adds tier totals into them, and updateLimit and setLimit
     * adjust or replace them.
     */
    private double bidLimit = 0.0;
    private double offerLimit = 0.0;
    /**
     * Net taken amounts; updateLimit moves amounts in here, and setLimit resets them to zero.
     */
    private double netBidPosition = 0.0;
    private double netOfferPosition = 0.0;

    private int pendingRegenerations = 0;
    private boolean inRapidFirePeriod = false;
    /**
     * Starts at INITIAL (0) until setState is called.
     */
    private int state = PriceRegenerationConstants.INITIAL;
    private boolean blackoutUntilNextQuote = false;
    private String quoteProviderRateId;
    private double acceptedTierLimit;
    /**
     * Stays -1 until setPriceRegenType is called.
     */
    private int priceRegenType = -1;

    /**
     * {@inheritDoc}
     */
    public double[] getBidTiers() {
        return bidLimits;
    }

    /**
     * {@inheritDoc}
     */
    public void setBidTiers(double[] tiers) {
        bidLimits = tiers;
    }

    /**
     * {@inheritDoc}
     */
    public double[] getOfferTiers() {
        return offerLimits;
    }

    /**
     * {@inheritDoc}
     */
    public void setOfferTiers(double[] tiers) {
        offerLimits = tiers;
    }

    /**
     {@inheritDoc}
     */
    public double getBidTierLimit(int tier) {
        // Throws ArrayIndexOutOfBoundsException for a tier outside the array.
        return bidLimits[tier];
    }

    /**
     {@inheritDoc}
     */
    public void updateTierLimit(int tier, double amt, boolean isBid) {
        if (isBid) {
            // Adds amt to the tier, so a negative amt lowers it; it does not touch bidLimit or the
            // net positions.
            bidLimits[tier] += amt;
        } else {
            offerLimits[tier] += amt;
        }
    }

    /**
     {@inheritDoc}
     */
    public double getOfferTierLimit(int tier) {
        return offerLimits[tier];
    }

    /**
     {@inheritDoc}
     */
    public void setTierLimit(int tier, double amt, boolean isBid) {
        if (isBid) {
            bidLimits[tier] =  amt;
        } else {
           offerLimits[tier] = amt;
        }
    }


    /**
     {@inheritDoc}
     */
    public double getBidLimit() {
        return bidLimit;
    }

    /**
     {@inheritDoc}
     */
    public void setLimit(double limit, boolean isBid) {
        if (isBid) {
            bidLimit = limit;
            // Replacing a limit also zeroes that side's net position, so a limit set through
            // copy() starts with no position.
            netBidPosition = 0.0;
        } else {
            offerLimit = limit;
            netOfferPosition = 0.0;
        }
    }

    /**
     {@inheritDoc}
     */
    public void updateLimit(double amt, boolean isBid) {
        if (isBid) {
            bidLimit += amt;
            // The amount added to the limit is subtracted from the net position, so limit plus
            // position stays the same: bidLimit 5 and netBid 0, after updateLimit(-2, true),
            // become 3 and 2.
            netBidPosition -= amt;
        } else {
            offerLimit += amt;
            netOfferPosition -= amt;
        }
    }

    /**
     {@inheritDoc}
     */
    public double getOfferLimit() {
        return offerLimit;
    }

    /**
     {@inheritDoc}
     */
    public double getTradingLimit() {
        // Returns the smaller of the two; when they are equal, the bid value is returned.
        return bidLimit > offerLimit ? offerLimit : bidLimit;
    }

    /**
     * {@inheritDoc}
     */
    public double getNetPosition(boolean isNetting) {
        // With netBid 3 and netOffer 1, netting gives 3 - 1 = 2 and no netting gives 3 + 1 = 4.
        return isNetting ? (netBidPosition - netOfferPosition) : (netBidPosition + netOfferPosition);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSameAs(PriceRegeneration prcRegen) {
        // Compares only the tier arrays; aggregate limits, positions and flags are ignored.
        return isSameAs(prcRegen.getBidTiers(), prcRegen.getOfferTiers());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSameAs(double[] bidLimits, double[] offerLimits) {
        // Returns false when either side's array lengths differ; a null argument array throws
        // NullPointerException.
        if (getBidTiers().length == bidLimits.length  && getOfferTiers().length == offerLimits.length) {

            for (int index = 0; index < getBidTiers().length; index++) {
                double bidTierAmt = getBidTiers()[index];
                double otherBidTierAmt = bidLimits[index];
                // The mode depends only on this object's tier value. Above roundingAmount, both
                // values are divided by it and rounded; with 1000, 250400 and 250499 both give 250
                // and match, while 251000 gives 251 and differs. Otherwise the two values must lie
                // within MINIMUM (0.001).
                if (bidTierAmt > roundingAmount) {
                    if ((int) Math.round(bidTierAmt / roundingAmount) !=
                        (int) Math.round(otherBidTierAmt / roundingAmount)) {
                        return false;
                    }
                } else {
                    if (Math.abs(bidTierAmt - otherBidTierAmt) > PriceRegenerationConstants.MINIMUM) {
                        return false;
                    }
                }
            }
            // Offers use the same two-mode comparison as bids.
            for (int index = 0; index < getOfferTiers().length; index++) {
                double offerTierAmt = getOfferTiers()[index];
                double otherOfferTierAmt = offerLimits[index];
                if (offerTierAmt > roundingAmount) {
                    if ((int) Math.round(offerTierAmt / roundingAmount) !=
                        (int) Math.round(otherOfferTierAmt / roundingAmount)) {
                        return false;
                    }
                } else {
                    if (Math.abs(offerTierAmt - otherOfferTierAmt) > PriceRegenerationConstants.MINIMUM) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
    * {@inheritDoc}
     */
    public String toString() {
        StringBuilder buf = new StringBuilder(200);
        buf.append("bLimits=");
        for (int index = 0; index < bidLimits.length; index++) {
            buf.append(bidLimits[index]).append(',');
        }

        buf.append("oLimits=");
        for (int index = 0; index < offerLimits.length; index++) {
            buf.append(offerLimits[index]).append(',');
        }

        // The three flag values are appended with no separators, for example "false0false" for no
        // rapid fire, zero pending and no blackout.
        buf.append("BL=").append(bidLimit).append(",OL=").append(offerLimit).
            append(",netB=").append(netBidPosition).
            append(",netO=").append(netOfferPosition).
            append(",flags=").append(inRapidFirePeriod).
            append(pendingRegenerations).append(blackoutUntilNextQuote);

        return buf.toString();
    }

    /**
    * {@inheritDoc}
     */
    public String toString(PriceRegeneration prcRegen) {
        double[] bidTiers2 = prcRegen.getBidTiers();
        double[] offerTiers2 = prcRegen.getOfferTiers();
        StringBuilder buf = new StringBuilder(200);
        buf.append("bTiers=");
        for (int index = 0; index < Math.min(bidTiers2.length, bidLimits.length); index++) {
            // This loop reads both objects' bid arrays and runs over the shorter of the two. The
            // offer loop does the same.
            buf.append(bidLimits[index]).append('(').append(bidTiers2[index]).append("),");
        }

        buf.append("oTiers=");
        for (int index = 0; index < Math.min(offerTiers2.length, offerLimits.length); index++) {
            buf.append(offerLimits[index]).append('(').append(offerTiers2[index]).append("),");
        }

        // Each value from this object is followed by the argument's value in parentheses.
        buf.append("BL=").append(getBidLimit()).append('(').append(prcRegen.getBidLimit()).
            append("),OL=").append(getOfferLimit()).append('(').append(prcRegen.getOfferLimit()).
            append("),netB=").append(netBidPosition).append('(').append(prcRegen.getNetBidPosition()).
            append("),netO=").append(netOfferPosition).append('(').append(prcRegen.getNetOfferPosition()).
            append(')');

        return buf.toString();
    }

    /**
    * {@inheritDoc}
     */
    public double getNetBidPosition() {
        return netBidPosition;
    }

    /**
    * {@inheritDoc}
     */
    public void setNetBidPosition(double amt) {
        netBidPosition = amt;
    }

    /**
    * {@inheritDoc}
     */
    public double getNetOfferPosition() {
        return netOfferPosition;
    }

    /**
    * {@inheritDoc}
     */
    public void setNetOfferPosition(double amt) {
        netOfferPosition = amt;
    }

    /**
    * {@inheritDoc}
     */
    public PriceRegeneration copy() {
        return copy(true);
    }

    /**
    * {@inheritDoc}
     */
    public PriceRegeneration copy(boolean includeLimits) {
        // The copy gets new arrays of the same lengths. Without includeLimits, its tiers are all
        // zero and its aggregate limits keep whatever the factory set. Net positions, state,
        // flags, pending count, rate id and regen type are never copied.
        PriceRegeneration copy = PriceRegenerationFactory.newPriceRegeneration();
        double[] bidTiers = new double[bidLimits.length];
        double[] offerTiers = new double[offerLimits.length];
        if (includeLimits) {
            for (int index = 0; index < bidLimits.length; index++) {
                bidTiers[index] = bidLimits[index];
            }
            for (int index = 0; index < offerLimits.length; index++) {
                offerTiers[index] = offerLimits[index];
            }
        }
        copy.setBidTiers(bidTiers);
        copy.setOfferTiers(offerTiers);
        if (includeLimits) {
            // setLimit also zeroes the copy's net positions.
            copy.setLimit(bidLimit, true);
            copy.setLimit(offerLimit, false);
        }
        return copy;
    }

    /**
    * {@inheritDoc}
     */
    public int getPendingRegenerations() {
        return pendingRegenerations;
    }

    /**
    * {@inheritDoc}
     */
    public void setPendingRegenerations(int regens) {
        pendingRegenerations = regens;
    }

    /**
    * {@inheritDoc}
     */
    public boolean isRapidFirePeriod() {
        return inRapidFirePeriod;
    }

    /**
    * {@inheritDoc}
     */
    public void setRapidFirePeriod(boolean rapidFire) {
        inRapidFirePeriod = rapidFire;
    }

    /**
    * {@inheritDoc}
     */
    public void calculateLimit() {
        // Tier sums are added onto the current aggregates rather than replacing them: bid tiers
        // {1, 2} with bidLimit 0 give 3, and a second call gives 6.
        for (int index = 0; index < bidLimits.length; index++) {
            bidLimit += bidLimits[index];
        }
        for (int index = 0; index < offerLimits.length; index++) {
            offerLimit += offerLimits[index];
        }
    }

    /**
    * {@inheritDoc}
     */
    public int getState() {
        return state;
    }

    /**
    * {@inheritDoc}
     */
    public void setState(int aState) {
        this.state = aState;
    }

    /**
    * {@inheritDoc}
     */
    public boolean isBlackoutUntilNextQuote() {
        return blackoutUntilNextQuote;
    }

    /**
    * {@inheritDoc}
     */
    public void setBlackoutUntilNextQuote(boolean blackout) {
        this.blackoutUntilNextQuote = blackout;
    }

    /**
     * Gets the QuoteProviderRateId for the Organization and TradingParty associated with the PriceRegeneration.
     *
     * @return QuoteProviderRateId.
     */
    public String getQuoteProviderRateId() {
        return this.quoteProviderRateId;
    }

    /**
     * Sets the QuoteProviderRateId for the Organization and TradingParty associated with the PriceRegeneration.
     *
     * @param rateId QuoteProviderRateId.
     */
    public void setQuoteProviderRateId (String rateId) {
        this.quoteProviderRateId = rateId;
    }


    /**
     * Gets the cumulative bid tier limit.
     * @param tier Last tier level to include in the total.
     * @return cumulative bid tier limit.
     */
    public double getCumulativeBidTierLimit(int tier) {
        // Delegates to getCumulativeTierLimit for the bid side.
        return getCumulativeTierLimit(tier, true);
    }

    /**
     * Gets the cumulative offer tier limit.
     * @param tier Last tier level to include in the total.
     * @return cumulative offer tier limit.
     */
    public double getCumulativeOfferTierLimit(int tier) {
        // Delegates to getCumulativeTierLimit for the offer side.
        return getCumulativeTierLimit(tier, false);
    }

    /**
     * Gets the cumulative tier limit.
     * @param tier Last tier level to include in the total.
     * @param isBid Flag that indicates if the limit is the bid (true) or offer (false) side.
     * @return cumulative tier limit.
     */
    public double getCumulativeTierLimit(int tier, boolean isBid) {
        // Sums tiers 0 through tier inclusive: with tiers {1, 2, 4}, tier 1 gives 3 and tier 5
        // clamps to index 2, giving 7. A negative tier or an empty array skips the loop and
        // returns 0.
        double[] limits = isBid ? bidLimits : offerLimits;
        // clamp to the last available tier index
        int numOfTiers = tier >= limits.length ? limits.length - 1 : tier;
        double limit = 0.0;
        for (int i = 0; i <= numOfTiers; i++) {
            limit += limits[i];
        }
        return limit;
    }

    /**
     * Is price regeneration a normal or fixed dealt amt liquidity regeneration.
     *
     * @return Normal or fixed dealt amt liquidity regenration.
     */
    public int getPriceRegenType() {
        return priceRegenType;
    }

    /**
     * Set if price regeneration is a normal or fixed dealt amt liquidity regeneration.
     *
     * @param priceRegenType Normal or fixed dealt amt liquidity regeneration.
     */
    public void setPriceRegenType(int priceRegenType) {
        // Accepts any int; no range check is made here.
        this.priceRegenType = priceRegenType;
    }
}
