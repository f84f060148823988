package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.price.Price;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;

/**
 * Clips prices so that the bid/offer spread does not exceed a maximum
 * spread, centered around the mid rate.
 *
 */
public class PriceClipperC {

    protected Log log = LogFactory.getLog(getClass());   
    /**
     * A small delta value to account for rounding error.
     */
    protected static double MIN_DOUBLE = 0.000000001;

    /**
     * Expects prices as [bid, offer].
     */
    public static double[] clipped(FXRateBasis rateBasis, double[] prices,
            double maxSpread, SpreadBias bias) {
        return clipped(rateBasis, prices[0], prices[1], maxSpread, bias);
    }

    public static double[] clipped(FXRateBasis rateBasis, double rawBid,
            double rawOffer, double maxSpread, SpreadBias bias) {
        // Zero rates or a zero max spread leave the prices unchanged.
        double[] clipped = {rawBid, rawOffer};
        if ((rawBid != 0.0 && rawOffer != 0.0) && (maxSpread != 0.0)) {
            double pipsFactor = rateBasis.getPipsFactor();
            // A spread already within the maximum is returned as is. For example, with a pips
            // factor of 10000, 1.2340/1.2350 is 10 pips, which passes a maximum of 10.
            if (((rawOffer - rawBid) * pipsFactor) <= maxSpread) {
                return clipped;
            }
            int spotPrecision = rateBasis.getSpotPrecision();
            double spotFactor = MathUtil.pow10(spotPrecision);
            double bid;
            double offer;
            double mid = (rawBid + rawOffer) / 2.0;
            // Half the maximum, as a rate, goes on each side of the mid. For example, a maximum of
            // 4 pips with a pips factor of 10000 gives 0.0002.
            double semiSpread = (maxSpread / 2.0) / pipsFactor;
            // Both sides round in the same direction, so the clipped spread can differ from the
            // maximum by up to one spot unit.
            bid = biased(mid - semiSpread, spotFactor, bias);
            offer = biased(mid + semiSpread, spotFactor, bias);
            return new double[]{bid, offer};
        }
        return clipped;
    }

    public static void clip(FXRateBasis rateBasis, Price rawBid, Price rawOffer, 
            double maxSpread, SpreadBias bias) {
        
        double[] prices = 
            clipped(rateBasis, rawBid.getRate(), rawOffer.getRate(), maxSpread, bias);
        rawBid.setRate(prices[0]);
        rawOffer.setRate(prices[1]);
    }

    /**
     * Rounds the rate to spot precision, up for a Bid bias and down otherwise.
     *
     * @param rate The rate to be rounded.
     * @param spotFactor
     * @param bias The spread bias (applied as the last step.)
     * @return The rate with bias applied.
     */
    public static double biased(double rate, double spotFactor,
            SpreadBias bias) {
        double scaled = rate * spotFactor;
        // Rounds off tiny floating error first so that ceil/floor do not jump a whole unit. For
        // example, 12344.999999999 should become 12345, not 12344.
        scaled = MathUtil.round(scaled, MIN_DOUBLE, 5);
        // Any bias other than Bid, including null, rounds down.
        if (SpreadBias.Bid == bias) {
            scaled = Math.ceil(scaled) / spotFactor;
        } else {
            scaled = Math.floor(scaled) / spotFactor;
        }
        return scaled;
    }
}
