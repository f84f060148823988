/*
 * Widens an FX price by a fraction of the price's own bid/offer spread. Each public addSpread
 * measures the spot gap between offer and bid and the signed forward-point gap, multiplies them by
 * the spread's bid, offer and mid fractions, and passes the six amounts to a private helper. The
 * helper moves bid, offer and mid rates and rounds the bid and offer results. The FXPrice variant
 * first copies base into target, may invert target to match the spread's base currency, and runs
 * the helper on the target alone before inverting back.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.SpreadPriceTypeCalculator;
import com.galtaren.math.MathUtil;

/**
 * Implementation of a spread price calculator that applies a percentage of the base price's bid/offer spread to a
 * base price.
 */
public class PercentageOfSpreadFXSpreadC extends FXSpreadPriceCalculatorC implements SpreadPriceTypeCalculator {

    /**
     * Default ctor.
     */
    public PercentageOfSpreadFXSpreadC() {
    }

    /**
     * Add the specified spread by price type to the specified base price. The result is then set on the target price.
     *
     * @param target The price to contain the result of the spread operation
     * @param base   The base price to which the spread shall be added
     * @param spread The spread price to add to the base price
     */
    @Override
    public void addSpread(FXPrice target, FXPrice base, DoublePrice spread) {
        // The spot gap is taken as an absolute value, so it stays positive for reversed prices;
        // e.g. bid 1.1995 and offer 1.2005 give 0.0010.
        double spotSpread = Math.abs(((FXRate) base.getOffer()).getSpotRate() - ((FXRate) base.getBid()).getSpotRate());
        // The forward-point gap keeps its sign, offer minus bid.
        double forwardPointsSpread = ((FXRate) base.getOffer()).getForwardPoints() - ((FXRate) base.getBid()).getForwardPoints();

        double bidSpotSpread = 0.0, offerSpotSpread = 0.0, midSpotSpread = 0.0;
        double bidForwardPointsSpread = 0.0, offerForwardPointsSpread = 0.0, midForwardPointsSpread = 0.0;

        // Each amount stays 0.0 unless the spread supplies that side; a zero amount leaves the
        // side at its base value apart from rounding.
        if (spread.getMid() != null) {
            midSpotSpread = spotSpread * ((Double) spread.getMid());
            midForwardPointsSpread = forwardPointsSpread * ((Double) spread.getMid());
        }

        if (spread.getBid() != null) {
            bidSpotSpread = spotSpread * ((Double) spread.getBid());
            bidForwardPointsSpread = forwardPointsSpread * ((Double) spread.getBid());
        }

        if (spread.getOffer() != null) {
            offerSpotSpread = spotSpread * ((Double) spread.getOffer());
            offerForwardPointsSpread = forwardPointsSpread * ((Double) spread.getOffer());
        }

        // The base is passed on as the source of starting rates and the reversal flag.
        addSpread(target, base, spread, bidSpotSpread, offerSpotSpread, midSpotSpread, bidForwardPointsSpread, offerForwardPointsSpread, midForwardPointsSpread);
    }

    /**
     * Add the specified spread by price type to the specified base price. The result is then set on the target price.
     *
     * @param target The price to contain the result of the spread operation
     * @param base   The base price to which the spread shall be added
     * @param spread The spread price to add to the base price
     */
    @Override
    public void addSpread(FXPrice target, FXPrice base, FXPrice spread) {

        // Base rates are copied into target first, because everything below reads and writes only
        // the target.
        transferFXPriceRates(base, target);

        // Inverting here means the gap is measured in the spread's quotation; it is inverted back
        // after the helper runs.
        boolean invertPrice = !(isSameFXPriceBaseCurrency(spread, target));
        if (invertPrice) {
            target.invert();
        }

        double offerSpotRate = ((FXRate) target.getOffer()).getSpotRate();
        double bidSpotRate = ((FXRate) target.getBid()).getSpotRate();
        // Same absolute spot gap as the DoublePrice variant, written as a comparison.
        double spotSpread = ((offerSpotRate < bidSpotRate)?(bidSpotRate - offerSpotRate):(offerSpotRate - bidSpotRate));
        double forwardPointsSpread = ((FXRate) target.getOffer()).getForwardPoints() - ((FXRate) target.getBid()).getForwardPoints();

        double bidSpotSpread = 0.0, offerSpotSpread = 0.0, midSpotSpread = 0.0;
        double bidForwardPointsSpread = 0.0, offerForwardPointsSpread = 0.0, midForwardPointsSpread = 0.0;

        if (spread.getMid() != null) {
            // The spread price's spot rate scales the spot gap and its forward points scale the
            // points gap, so the two fractions can differ.
            midSpotSpread = spotSpread * ((FXRate) spread.getMid()).getSpotRate();
            midForwardPointsSpread = forwardPointsSpread * ((FXRate) spread.getMid()).getForwardPoints();
        }

        if (spread.getBid() != null) {
            bidSpotSpread = spotSpread * ((FXRate) spread.getBid()).getSpotRate();
            bidForwardPointsSpread = forwardPointsSpread * ((FXRate) spread.getBid()).getForwardPoints();
        }

        if (spread.getOffer() != null) {
            offerSpotSpread = spotSpread * ((FXRate) spread.getOffer()).getSpotRate();
            offerForwardPointsSpread = forwardPointsSpread * ((FXRate) spread.getOffer()).getForwardPoints();
        }

        // Target is passed as both target and base, so the starting rates and the reversal flag
        // come from the target's own, possibly inverted, state.
        addSpread(target, target, spread, bidSpotSpread, offerSpotSpread, midSpotSpread, bidForwardPointsSpread, offerForwardPointsSpread, midForwardPointsSpread);

        if (invertPrice) {
            target.invert();
        }

    }

    /**
     * Applies precomputed spread amounts to base and writes the results into target; the bid and
     * offer branches use the side's own amount when the spread supplies that side, and the mid
     * amount otherwise.
     */
    private void addSpread(FXPrice target, FXPrice base, Price spread, double bidSpotSpread, double offerSpotSpread, double midSpotSpread, double bidForwardPointsSpread, double offerForwardPointsSpread, double midForwardPointsSpread) {
        double spotSpread;
        double fwdPointsSpread;

        boolean isBasePrcReversed = (base.getPriceTypeCalculator()!=null)?base.getPriceTypeCalculator().isPriceReversed():false;

        if (base.getBid() != null) {

            spotSpread = (spread.getBid() != null) ? bidSpotSpread : midSpotSpread;
            fwdPointsSpread = (spread.getBid() != null) ? bidForwardPointsSpread : midForwardPointsSpread;

            FXRateBasis rb = target.getBidFXRate().getFXRateBasis();
            boolean isInvert = !(target.getBaseCurrency().equals(rb.getBaseCurrency()));
            int spotPrecision = ((isInvert) ? rb.getInverseSpotPrecision() : rb.getSpotPrecision());
            int forwardRatePrecision = ((isInvert) ? rb.getInverseForwardRatePrecision() : rb.getForwardRatePrecision());

            double spotRate;
            // Example: bid 1.1995 with a half-spread fraction gives spotSpread 0.0005, so the bid
            // becomes 1.1990 when not reversed; reversed, it becomes 1.2000 and is rounded with
            // mode 0.
            if(isBasePrcReversed) {
                spotRate = base.getBidFXRate().getSpotRate() + spotSpread;
                spotRate = MathUtil.round(spotRate, spotPrecision, 0);
            } else {
                spotRate = base.getBidFXRate().getSpotRate() - spotSpread;
                spotRate = MathUtil.round(spotRate, spotPrecision, 1);
            }
            // Bid forward points always move down and use rounding mode 1, whatever the reversal
            // flag.
            double fwdPoints = base.getBidFXRate().getForwardPoints() - fwdPointsSpread;
            fwdPoints = MathUtil.round(fwdPoints, forwardRatePrecision, 1);
            target.getBidFXRate().setSpotRate(spotRate);
            target.getBidFXRate().setForwardPoints(fwdPoints);
        }

        if (base.getOffer() != null) {
            spotSpread = (spread.getOffer() != null) ? offerSpotSpread : midSpotSpread;
            fwdPointsSpread = (spread.getOffer() != null) ? offerForwardPointsSpread : midForwardPointsSpread;

            FXRateBasis rb = target.getBidFXRate().getFXRateBasis();
            boolean isInvert = !(target.getBaseCurrency().equals(rb.getBaseCurrency()));
            int spotPrecision = ((isInvert) ? rb.getInverseSpotPrecision() : rb.getSpotPrecision());
            int forwardRatePrecision = ((isInvert) ? rb.getInverseForwardRatePrecision() : rb.getForwardRatePrecision());

            double spotRate;
            // The offer mirrors the bid: it falls with mode 1 when reversed and rises with mode 0
            // otherwise.
            if(isBasePrcReversed) {
                spotRate = base.getOfferFXRate().getSpotRate() - spotSpread;
                spotRate = MathUtil.round(spotRate, spotPrecision, 1);
            } else {
                spotRate = base.getOfferFXRate().getSpotRate() + spotSpread;
                spotRate = MathUtil.round(spotRate, spotPrecision, 0);
            }

            // Offer forward points always move up and use rounding mode 0.
            double fwdPoints = base.getOfferFXRate().getForwardPoints() + fwdPointsSpread;
            fwdPoints = MathUtil.round(fwdPoints, forwardRatePrecision, 0);
            target.getOfferFXRate().setSpotRate(spotRate);
            target.getOfferFXRate().setForwardPoints(fwdPoints);
        }

        // The mid moves up by the mid amounts only, and is not rounded.
        if(base.getMid()!=null) {
            ((FXRate)target.getMid()).setSpotRate(((FXRate)base.getMid()).getSpotRate() + midSpotSpread);
            ((FXRate)target.getMid()).setForwardPoints(((FXRate)base.getMid()).getForwardPoints() + midForwardPointsSpread);

        }
     }
}
