package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.model.Tier;
import com.galtaren.broker.price.Price;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.util.MathUtilC;

/**
 * Applies Spread to prices.
 *
 */
public class PriceSpreaderC implements PriceSpreader {
    
    protected Log log = LogFactory.getLog(getClass());
    /**
     * A small delta value to account for rounding error.
     */
    protected static double MIN_DOUBLE = 0.000000001;
    
    @Override
    public void spread(FXRateBasis rateBasis, Price bid, Price offer, Tier tier) {
        // Writes the results back into the Price objects in place.
        double[] prices = spread(rateBasis, bid.getRate(), offer.getRate(), tier);
        bid.setRate(prices[0]);
        offer.setRate(prices[1]);
    }

    @Override
    public double[] spread(FXRateBasis rateBasis, double bid, double offer, Tier tier) {
        double minSpread = tier.getSpreadMinimum();
        // The bias comes from the tier's configuration, not from the tier itself as in
        // QuoteAggregatorC.
        SpreadBias bias = tier.getConfiguration().getSpreadMinimumBias();
        // centers around true mid market
        double mid = (bid + offer) / 2.0;
        return spread(rateBasis, bid, offer, mid, minSpread, bias);
    }

    @Override
    public void spreaded(FXRateBasis rateBasis, Price bid, Price offer, double mid, 
            double minSpread, SpreadBias bias) {
        
        double[] prices = spread(rateBasis, bid.getRate(), offer.getRate(), mid,
                minSpread, bias);
        bid.setRate(prices[0]);
        offer.setRate(prices[1]);
    }

    /**
     * Adjusts the bid and the offer to maintain the minimum spread around the
     * given mid rate.
     *
     * @param rateBasis
     * @param bid The bid rate.
     * @param offer The offer rate.
     * @param mid The mid-market rate (should be within the bid-offer range.)
     * @param minSpread The minimum spread to be applied.
     * @param bias The bias to use for rounding up/down results.
     * @return The bid and offer rates with the spread applied. [bid, offer].
     */
    @Override
    public double[] spread(FXRateBasis rateBasis, double bid, double offer, 
            double mid, double minSpread, SpreadBias bias) {
        
        double pipsFactor = rateBasis.getPipsFactor();
        int spotPrecision = rateBasis.getSpotPrecision();
        double spotFactor = MathUtil.pow10(spotPrecision);
                
        double rawBid = bid;
        double rawOffer = offer;
        // Always return the original prices if invalid or no spread requested.
        if (bid > 0 && offer > 0 && minSpread >= 0) {
            double spread = (offer - bid) * pipsFactor;
            if (spread < minSpread) {
                // Half the minimum spread, as a rate, is placed each side of the mid. For example,
                // 3 pips with a pips factor of 10000 gives bid = mid - 0.00015 and offer = mid +
                // 0.00015.
                double adjustment = (minSpread / pipsFactor) / 2;
                bid = mid - adjustment;
                offer = mid + adjustment;
                // Scaling by 10^spotPrecision lets ceil/floor round to whole spot units.
                bid*=spotFactor;
                offer*=spotFactor;
                bid = MathUtil.round(bid,MIN_DOUBLE, 5);
                offer = MathUtil.round(offer,MIN_DOUBLE, 5);
                // Both sides round the same way, so the result keeps roughly the minimum width
                // while shifting toward the bias. A null bias throws NullPointerException here.
                switch (bias) {
                    case Bid:
                        bid = Math.ceil(bid) / spotFactor;
                        offer = Math.ceil(offer) / spotFactor;
                        break;
                    case Offer:
                        bid = Math.floor(bid) / spotFactor;
                        offer = Math.floor(offer) / spotFactor;
                        break;
                    default:
                        // No rounding of up/down necessary.
                        break;
                }
            }
            // Runs even when no widening happened, and caps the result so the bid is no higher and
            // the offer no lower than the raw rates. A mid outside the bid-offer range therefore
            // ends up leaving one side at its raw rate.
            bid = adjustPrice(bid, rawBid, true/*isBid*/);
            offer = adjustPrice(offer, rawOffer, false/*isBid*/);
        }
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".spread ");
            s.append("{ bid = ").append(bid);
            s.append(", offer = ").append(offer);
            s.append(", minSpread = ").append(minSpread);
            s.append(", bias = ").append(bias);
            s.append(", pipsFactor = ").append(pipsFactor);
            s.append(", spotPrecision = ").append(spotPrecision);
            s.append(", spotFactor = ").append(spotFactor);
            s.append('}');
            log.debug(s.toString());
        }
        return new double[]{bid, offer};
    }
    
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
    @Override
    public double[] spread(FXRateBasis rateBasis, double bid, double offer, 
            double minSpread, SpreadBias bias) {
        
        double pipsFactor = rateBasis.getPipsFactor();
        int spotPrecision = rateBasis.getSpotPrecision();
        double spotFactor = MathUtil.pow10(spotPrecision);
                
        double rawBid = bid;
        double rawOffer = offer;
        // Always return the original prices if invalid or no spread requested.
        if (bid > 0 && offer > 0 && minSpread >= 0) {
            double spread = (offer - bid) * pipsFactor;
            if (spread < minSpread) {
                // The mid is computed here from the inputs, so it always lies between bid and
                // offer.
                double mid = MathUtilC.add(bid, offer) / 2.0;
                double adjustment = (minSpread / pipsFactor) / 2;
                bid = MathUtilC.subtract(mid, adjustment);
                offer = MathUtilC.add(mid, adjustment);
                bid*=spotFactor;
                offer*=spotFactor;
                bid = MathUtil.round(bid,MIN_DOUBLE, 5);
                offer = MathUtil.round(offer,MIN_DOUBLE, 5);
                
                switch (bias) {
                    case Bid:
                        bid = Math.ceil(bid) / spotFactor;
                        offer = Math.ceil(offer) / spotFactor;
                        break;
                    case Offer:
                        bid = Math.floor(bid) / spotFactor;
                        offer = Math.floor(offer) / spotFactor;
                        break;
                    default:
                        // No rounding of up/down necessary.
                        break;
                }
            }
            // Caps the result so it is never better than the raw rates. QuoteAggregatorC.spread
            // does not do this.
            bid = adjustPrice(bid, rawBid, true/*isBid*/);
            offer = adjustPrice(offer, rawOffer, false/*isBid*/);
        }
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".spread ");
            s.append("{ bid = ").append(bid);
            s.append(", offer = ").append(offer);
            s.append(", minSpread = ").append(minSpread);
            s.append(", bias = ").append(bias);
            s.append(", pipsFactor = ").append(pipsFactor);
            s.append(", spotPrecision = ").append(spotPrecision);
            s.append(", spotFactor = ").append(spotFactor);
            s.append('}');
            log.debug(s.toString());
        }
        return new double[]{bid, offer};
    }
    
    // A spread rate never improves on the raw rate: bids never go up, offers never go down.
    private double adjustPrice(double spreadRate, double rawRate, boolean isBid) {
        // For example, a raw bid of 1.2340 with a rounded spread bid of 1.2341 gives 1.2340.
        if (isBid && (spreadRate > rawRate)) {
            return rawRate;
        } else if (!isBid && (spreadRate < rawRate)) {
            return rawRate;
        } else {
            return spreadRate;
        }
    } // adjustPrice.
}
