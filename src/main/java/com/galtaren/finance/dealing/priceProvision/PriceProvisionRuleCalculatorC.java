package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.util.StopWatchC;

import java.util.Collection;

public class PriceProvisionRuleCalculatorC {

    /**
     * Eagerly created single shared instance; the class has no per-call state beyond the logger,
     * so one instance serves all callers.
     */
    private static PriceProvisionRuleCalculatorC _priceProvisionCalculator = new PriceProvisionRuleCalculatorC();

    static public PriceProvisionRuleCalculatorC getInstance() {
        return _priceProvisionCalculator;
    }

    private Log log = LogFactory.getLog(getClass());

    /**
     * Accepts a quote and the quote provisional parameters. Caps the quote's
     * dealt amounts to the provisioned limits.
     *
     * @param quote      :Quote to which provisional limits need to be applied.
     * @param priceProvisionParams : Parameters indicating the provisioned limits
     */
    public void applySpread(Quote quote, PriceProvisionRuleParameters priceProvisionParams) {

        StopWatchC watch = null;

        if (LogFactory.isTimingEnabled(this.getClass())) {
            watch = LogFactory.getStopWatch(this.getClass());
        }

        if (watch != null) {
            watch.start(" Applying spread ");
        }

        // The quote must carry both a BID and an OFFER price of type FXLegDealingPrice, or the
        // cast fails.
        FXLegDealingPrice dpBid = (FXLegDealingPrice) quote.getQuotePrice("BID");
        FXRate bidFXRate = dpBid.getFXRate();
        FXLegDealingPrice dpOffer = (FXLegDealingPrice) quote.getQuotePrice("OFFER");
        FXRate offerFXRate = dpOffer.getFXRate();

        // The bid and offer dealt amounts are rounded up to whole amounts.
        double bidLimit = Math.ceil(dpBid.getDealtAmount());
        double offerLimit = Math.ceil(dpOffer.getDealtAmount());
        double bidRate = bidFXRate.getSpotRate();
        double offerRate = offerFXRate.getSpotRate();


        if (log.isDebugEnabled()) {
            log.debug("PriceProvisionCalculatorC.applySpread : Before Spread --> bidLimit : " + bidLimit + " offerLimit : " + offerLimit + " bidRate: " + bidRate + " offerRate: " + offerRate);
        }

        // Nothing is done to the rates here, so they are written back unchanged below.
        if (!priceProvisionParams.isBaseSpread()) {

        }
        // Cap the bid and offer amounts to the provisioned limits.
        if (!priceProvisionParams.isBaseLimit()) {
            double orgBidLimit = priceProvisionParams.getDoubleBidLimit(bidLimit);
            if (bidLimit > orgBidLimit) {
                bidLimit = orgBidLimit;
            }

            double orgOfferLimit = priceProvisionParams.getDoubleOfferLimit(offerLimit);
            if (offerLimit > orgOfferLimit) {
                offerLimit = orgOfferLimit;
            }
        }


        if (log.isDebugEnabled()) {
            log.debug("PriceProvisionCalculatorC.sendUpdate: After Spread --> bidLimit : " + bidLimit + " offerLimit : " + offerLimit + " bidRate: " + bidRate + " offerRate: " + offerRate);
        }

        dpBid.setDealtAmount(bidLimit);

        dpOffer.setDealtAmount(offerLimit);
        bidFXRate.setSpotRate(bidRate);
        bidFXRate.setRate(bidRate);
        offerFXRate.setSpotRate(offerRate);
        offerFXRate.setRate(offerRate);


        // The state is set only when both sides are at or below zero; a quote with one usable side
        // is left unmarked.
        if ((bidLimit <= 0) && (offerLimit <= 0)) {
            quote.putCustomField("QUOTE_STATE", "NO_LIMITS");
        }

        if (watch != null)
            watch.stopAndLog();

    }

    /**
     * Applies the provisional values per tier to bid and offer of each tier/slab
     *
     * @param ccyPair       :Currency pair based on which the pricing is being done
     * @param conv          :Convention to be used
     * @param bidTiers      : bid tiers as amount/rate pairs
     * @param offerTiers    : offer tiers as amount/rate pairs
     * @param priceProvisionParams : provisioning parameters to apply
     * @param isMultipleTierOrg : indicates if the price server handles multiple tiers.
     */
    public void applyPriceProvision(CurrencyPair ccyPair,
                                    FXRateConvention conv, double[][] bidTiers, double[][] offerTiers, PriceProvisionRuleParameters priceProvisionParams, boolean isMultipleTierOrg) {
        // Each side needs at least one tier, because the last tier's amount is read before the
        // loop. Tiers are processed in order and stop after the first tier reported as last.
        boolean isLastTier = false;
        int i;
        double minusBidLimit = 0.0;
        for (i = 0; (i < bidTiers.length && !isLastTier); i++) {
            // For single tier servers, the amount added to minusBidLimit is read after the call,
            // so it is the tier's adjusted amount. Example with an amount limit of 2.5M and tiers
            // 1M, 2M, 3M: tier 0 keeps 1M; tier 1 gets 2.5M - 1M = 1.5M and is last; tier 2 is
            // zeroed below.
            isLastTier = applyBidPriceProvision(bidTiers.length - 1, bidTiers[i], bidTiers[bidTiers.length - 1][0], priceProvisionParams, ccyPair, i, minusBidLimit, isMultipleTierOrg, conv);
            // For single tier servers the amounts of the earlier tiers are
            // deducted from the limit of the tiers which follow.
            if (!isMultipleTierOrg)
                minusBidLimit = minusBidLimit + bidTiers[i][0];
        }

        // Set the tiers after the last tier to zero, so that they remain unused.
        for (int j = i; j < bidTiers.length; j++) {
            // Here i is one past the last processed tier, so every tier beyond it gets amount and
            // rate 0.
            bidTiers[j][0] = 0.0;
            bidTiers[j][1] = 0.0;
        }

        double minusOfferLimit = 0.0;
        // For offer
        isLastTier = false;
        for (i = 0; (i < offerTiers.length && !isLastTier); i++) {
            isLastTier = applyOfferPriceProvision(offerTiers.length - 1, offerTiers[i], offerTiers[offerTiers.length - 1][0], priceProvisionParams, ccyPair, i, minusOfferLimit, isMultipleTierOrg, conv);
            if (!isMultipleTierOrg)
                minusOfferLimit = minusOfferLimit + offerTiers[i][0];
        }

        // Set the tiers after the last tier to zero, so that they remain unused.
        for (int j = i; j < offerTiers.length; j++) {
            offerTiers[j][0] = 0.0;
            offerTiers[j][1] = 0.0;
        }

    }

    /**
     * Uses the params passed and decides what the adjusted amount
     * of the bid slab/tier should be. Returns true if it is the last slab.
     *
     * @param maxTier        : Index of the last tier.
     * @return true if no further tiers should be used
     */
    public boolean applyBidPriceProvision(int maxTier, double[] bidTier, double maxTierBidLimit, PriceProvisionRuleParameters priceProvisionParams, CurrencyPair ccyPair, int tier, double minusBidLimit, boolean isMultipleTierOrg, FXRateConvention conv) {
        boolean isLastTier;
        double tierAmount = bidTier[0];
        double tierRate = bidTier[1];

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("PriceProvisionCalculatorC.applyBidPriceProvision() maxTier[").append(maxTier).append("], tierRate[").append(tierRate).append("], tierAmount[").append(tierAmount).append("], tier[").append(tier).append("]").toString());
        }

        // Get if the per slab limit type is percentage or amount.
        String maxProvisionLimitStr = priceProvisionParams.getBidLimit();
        // A limit string containing "%" is treated as a percentage; a null limit counts as an
        // amount limit.
        boolean isPercentage = maxProvisionLimitStr == null ? false : maxProvisionLimitStr.indexOf("%") != -1;

        double maxProvisionedTierLimit = priceProvisionParams.getDoubleBidLimit(tierAmount);

        // For an amount limit, deduct the amounts already given to earlier tiers,
        // not going below zero.
        if (maxProvisionedTierLimit != 0.0 && !isPercentage) {
            maxProvisionedTierLimit = maxProvisionedTierLimit - minusBidLimit;
            if (maxProvisionedTierLimit < 0)
                maxProvisionedTierLimit = 0.0;
        }

        // Find the minimum limit which needs to be passed to the client/UI.
        isLastTier = findMinimumLimit(maxTierBidLimit, priceProvisionParams, isPercentage, maxProvisionedTierLimit, bidTier, maxTier, isMultipleTierOrg, tier);

        // The rate is only read and written back unchanged, so the bid rate keeps its value
        // whatever spread tiers exist.
        if (!priceProvisionParams.isBaseSpread()) {
            if (tierRate != 0.0) {
                conv.getFXRateBasis(ccyPair);

                Collection<SpreadTier> spreadTiers = priceProvisionParams.getSpreadTiers();

                // Spread tiers are looked up, but no spread is applied to the bid rate.
                for (SpreadTier tierObj : spreadTiers) {
                    if ((maxTierBidLimit >= tierObj.getLowTierAmount()) && (maxTierBidLimit < tierObj.getHighTierAmount())) {
					}
                }

            }
        }

        bidTier[1] = tierRate;


        return isLastTier;

    }

    /**
     * Uses the params passed and decides what the adjusted amount
     * and spot rate value of the offer slab/tier should be. Returns true if it
     * is the last slab.
     *
     * @param maxTier        : Index of the last tier.
     * @return true if no further tiers should be used
     */
    public boolean applyOfferPriceProvision(int maxTier, double[] offerTier, double maxTierOffetLimit, PriceProvisionRuleParameters priceProvisionParams, CurrencyPair ccyPair, int tier, double minusOfferLimit, boolean isMultipleTierOrg, FXRateConvention conv) {
        boolean isLastTier;
        double dealtAmount = offerTier[0];
        double spotRate = offerTier[1];

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("PriceProvisionCalculatorC.applyOfferPriceProvision() maxTier[").append(maxTier).append("], spotRate[").append(spotRate).append("], dealtAmount[").append(dealtAmount).append("], tier[").append(tier).append("]").toString());
        }

        String offerLimit = priceProvisionParams.getOfferLimit();
        boolean isPercentage = offerLimit == null ? false : offerLimit.indexOf("%") != -1;

        // The dealt amount is passed in so that the parameters can resolve a percentage limit
        // against it.
        double orgLimit = priceProvisionParams.getDoubleOfferLimit(dealtAmount);


        // For an amount limit, deduct the amounts already given to earlier tiers,
        // not going below zero. This is not done for a percentage limit.
        if (orgLimit != 0.0 && !isPercentage) {
            orgLimit = orgLimit - minusOfferLimit;
            if (orgLimit < 0)
                orgLimit = 0.0;
        }

        isLastTier = findMinimumLimit(maxTierOffetLimit, priceProvisionParams, isPercentage, orgLimit, offerTier, maxTier, isMultipleTierOrg, tier);

        if (!priceProvisionParams.isBaseSpread()) {
            if (spotRate != 0.0) {
                FXRateBasis rateBasis;
                rateBasis = conv.getFXRateBasis(ccyPair);

                // Rounding type 2 adds 0.5 at the spot precision and then truncates. For example,
                // 1.234567 at precision 4 gives 1.2346.
                spotRate = MathUtil.round(spotRate, rateBasis.getSpotPrecision(), 2);

            }
        }

        offerTier[1] = spotRate;

        return isLastTier;

    }

    /**
     * Adjusts the amount of a tier to the allowed limit.
     *
     * @param maxTierAmount         :The amount of the last tier.
     * @param adjustedTierAmount:   The available/allowed adjusted tier amount.
     * @param tierAmountSpotRate[]: The amount/rate attributes for a tier/slab whose amount is adjusted.
     * @return true if no further tiers should be used
     */
    private boolean findMinimumLimit(double maxTierAmount, PriceProvisionRuleParameters priceProvisionParams, boolean isPercentage, double adjustedTierAmount, double[] tierAmountSpotRate, int maxTier, boolean isMultipleTierOrg, int tier) {
        boolean isLastTier = false;
        if (!priceProvisionParams.isBaseLimit()) {
            boolean isFixedCcyMax = priceProvisionParams.isOverrideLimitType();
            if (isFixedCcyMax) {
                // A percentage override always replaces the amount but never ends the tier walk.
                if (isPercentage) {
                    tierAmountSpotRate[0] = adjustedTierAmount;
                } else {
                    if (tierAmountSpotRate[0] >= adjustedTierAmount) {
                        tierAmountSpotRate[0] = adjustedTierAmount;
                        isLastTier = true;
                    } else if (tier == maxTier) {
                        tierAmountSpotRate[0] = adjustedTierAmount;
                        isLastTier = true;
                    }
                }
            } else {
                if (isPercentage) {
                    if (!isMultipleTierOrg) {
                        // For single tier based slabs take the minimum of the
                        // tier amount and the allowed limit.
                        if (adjustedTierAmount < tierAmountSpotRate[0]) {
                            tierAmountSpotRate[0] = adjustedTierAmount;
                        }
                    } else {
                        // For multiple tier based slabs compare against the amount
                        // of the last tier.
                        if (adjustedTierAmount < maxTierAmount) {
                            tierAmountSpotRate[0] = adjustedTierAmount;
                        } else {
                            tierAmountSpotRate[0] = maxTierAmount;
                            isLastTier = true;
                        }

                    }
                } else {
                    // An amount limit ends the walk at the first tier whose amount reaches the
                    // remaining limit.
                    if (tierAmountSpotRate[0] >= adjustedTierAmount) {
                        tierAmountSpotRate[0] = adjustedTierAmount;
                        isLastTier = true;
                    }
                }
            }
        }

        return isLastTier;

    }

    /**
     * Pads the rounded rate with zeros to exactly spotPrecision decimals. For example, 1.5 at
     * precision 4 gives "1.5000". A whole number at precision 0 gets no decimal point appended.
     */
    public String getFormattedRate(double spotRate, FXRateBasis rateBasis) {

        int spotPrecision = rateBasis.getSpotPrecision();
        spotRate = round(spotRate, spotPrecision, rateBasis.getRoundingType());
        String rateStr = String.valueOf(spotRate);
        StringBuffer buffer = new StringBuffer(rateStr);
        int decimalIndex = rateStr.indexOf(".");
        int spotDecimals = 0;
        if (decimalIndex != -1) {
            // Counts the digits after the point. For example, "1.25" gives 2.
            spotDecimals = rateStr.substring(decimalIndex).length() - 1;
        } else {
            if (spotPrecision != 0) {
                buffer.append(".");
            }
        }

        for (int i = spotDecimals; i < spotPrecision; i++) {
            buffer.append("0");
        }

        return buffer.toString();
    }

    /**
     * Rounds a double with the specified number of decimal places and using the
     * specified rounding format
     *
     * @param x     the <code>double</code> to round
     * @param p     the amount of precision <em>(i.e. decimal places)</em>
     * @param roundFormat the number <code>int</code> that represents the rounding format
     * @return the number, <code>x</code>, rounded up or down
     */
    public double round(double x, int p /* power */, int roundFormat) {
        // Converts decimal places to a step size. For example, p = 4 gives 0.0001.
        double decimals = Math.pow(10, -p);
        return round(x, decimals, roundFormat);
    }

    /**
     * Rounds a double to the closest "value" with the specified accuracy and
     * using the specified rounding format
     *
     * @param x     the <code>double</code> to round
     * @param acc   the desired accuracy of the rounded value
     * @param roundFormat the number <code>int</code> that represents the rounding format
     * @return the number, <code>x</code>, rounded up or down to the nearest "acc"
     * value.
     */
    public double round(double x, double acc, int roundFormat) {
        // For every format, f is the number of steps per unit, and the (long) casts truncate
        // toward zero. Examples assume acc = 0.01, so f = 100.
        int sign = (x < 0) ? -1 : 1;
        double f = Math.floor(1 / acc);
        switch (roundFormat) {
            case 0:
                // Format 0 leaves exact values alone and otherwise moves one step away from zero:
                // 1.231 becomes 1.24 and -1.231 becomes -1.24.
                if ((long) (x * f) == (x * f)) {
                    return x;
                } else {
                    return ((long) (x * f + sign)) / f;
                }
            case 1:
                // Format 1 truncates toward zero: 1.239 becomes 1.23.
                return ((long) (x * f)) / f;
            case 2:
                // Format 2 adds half a step before truncating. 1.235 becomes 1.24 for positive
                // values, but negatives move toward zero.
                return ((long) (x * f + 0.5)) / f;
            case 3:
                // Format 3 subtracts half a step before truncating. 1.235 becomes 1.22 because of
                // the truncation toward zero.
                return ((long) (x * f - 0.5)) / f;
            case 4:
                // Format 4 rounds half away from zero on both signs: -1.235 becomes -1.24.
                return ((long) (x * f + 0.5 * sign)) / f;
            case 5:
                // Format 5 rounds exact halves toward zero: 1.235 becomes 1.23 and 1.236 becomes
                // 1.24.
                double xx = Math.abs((x * f) - (long) (x * f));
                if (xx <= 0.5)
                    return ((long) (x * f)) / f;
                else
                    return ((long) (x * f + 0.5 * sign)) / f;
            case 6:
                // Format 6 rounds half to even through Math.rint: 0.125 becomes 0.12.
                return Math.rint(x * f) / f;
            case 7:
                return x;
            default:
                return x;
        }
    }

}
