package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.model.Tier;
import com.galtaren.broker.price.Price;
import com.galtaren.finance.fx.FXRateBasis;

/**
 * Applies Spread to prices. Interface for spreaders.
 *
 */
public interface PriceSpreader {

    /**
     * Adjusts the bid and the offer to enforce the minimum spreads of the tier.
     *
     * @param rateBasis
     * @param bid The bid rate.
     * @param offer The offer rate.
     * @param tier The tier.
     * @return The bid and offer rates with the spread applied. [bid, offer].
     */
    public double[] spread(FXRateBasis rateBasis, double bid, double offer, Tier tier);

    /**
     * Adjusts the bid and the offer to enforce the minimum spreads of the tier.
     *
     * @param rateBasis
     * @param bid The bid price.
     * @param offer The offer price.
     * @param tier The tier.
     */
    public void spread(FXRateBasis rateBasis, Price bid, Price offer, Tier tier);

    /**
     * Adjusts the bid and the offer to maintain the specified minimum spread
     * and center around the specified mid rate.
     *
     * @param rateBasis
     * @param bid The bid rate.
     * @param offer The offer rate.
     * @param mid The mid-market rate (should be within the bid-offer range.)
     * @param minSpread The minimum spread to be applied.
     * @param bias The bias to use for rounding up/down results.
     * @return The bid and offer rates with the spread applied. [bid, offer].
     */
    public double[] spread(FXRateBasis rateBasis, double bid, double offer, double mid,
            double minSpread, SpreadBias bias);

    /**
     * Adjusts the bid and the offer to maintain the specified minimum spread
     * and center around the specified mid rate.
     *
     * @param rateBasis
     * @param bid The bid price.
     * @param offer The offer price.
     * @param mid The mid-market rate.
     * @param minSpread The minimum spread to be applied.
     * @param bias The bias to use for rounding up/down results.
     */
    public void spreaded(FXRateBasis rateBasis, Price bid, Price offer, double mid,
            double minSpread, SpreadBias bias);

    /**
     * Adjusts the bid and the offer to enforce the spread.
     *
     * @param rateBasis
     * @param bid The bid rate.
     * @param offer The offer rate.
     * @param minSpread The minimum spread to be applied.
     * @param bias The bias to use for rounding up/down results.
     * @return The bid and offer rates with the spread applied. [bid, offer].
     */
    double[] spread(FXRateBasis rateBasis, double bid, double offer, double minSpread,
            SpreadBias bias);
}
