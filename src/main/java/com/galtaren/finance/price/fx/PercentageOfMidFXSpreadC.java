/*
 * Widens an FX price by a spread given as a fraction of the mid rate: each side moves by mid spot
 * times the fraction and mid forward points times the fraction. Two entry points exist. The
 * DoublePrice variant takes one plain fraction per side and reads rates from base. The FXPrice
 * variant first copies base into target, inverts target when the spread is quoted in the other
 * base currency, takes separate spot and forward-point fractions, and inverts back at the end.
 * Both fall back to the spread's mid value for a missing bid or offer value.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.SpreadPriceTypeCalculator;
import com.galtaren.math.MathUtil;

/**
 * Implementation of a spread price calculator that applies a spread to a base
 * price as a percentage of the mid price's spot rate and forward points.
 */
public class PercentageOfMidFXSpreadC extends FXSpreadPriceCalculatorC implements
        SpreadPriceTypeCalculator {

    /**
     * The default constructor
     *
     */
    public PercentageOfMidFXSpreadC() {
    }

    /* Override */
    public void addSpread(final FXPrice target, final FXPrice base, final DoublePrice spread) {
        // Apply the spread to the bid and offer of the base price
        FXRate mid = (FXRate) base.getMid();
        // When the base carries no explicit mid, the computed mid is used instead; every spread
        // amount below is scaled from this one rate.
        if(mid==null) {
            mid = (FXRate) base.getComputedMid();
        }
        // With no price type calculator the price is treated as not reversed; a reversed price
        // flips which way the spot rate moves on each side.
        boolean isBasePrcReversed = (base.getPriceTypeCalculator()!=null)?base.getPriceTypeCalculator().isPriceReversed():false;

        if(base.getBid()!=null) {
            double spreadVal;
            FXRateBasis rb = target.getBidFXRate().getFXRateBasis();
            // A missing bid spread falls back to the mid spread; if both are null, unboxing the
            // mid throws a NullPointerException.
            if(spread.getBid()!=null) {
                spreadVal = (Double) spread.getBid();
            } else {
                spreadVal = (Double) spread.getMid();
            }

            // Example: mid spot 1.2000 and spreadVal 0.001 give spotSpread 0.0012; mid forward
            // points 25 give fwdPointsSpread 0.025.
            double spotSpread = mid.getSpotRate()*spreadVal;
            double fwdPointsSpread = mid.getForwardPoints()*spreadVal;

            double spotRate;
            // The rate basis is compared by base currency so the precision matches the direction
            // the target is quoted in.
            boolean isInvert = !(target.getBaseCurrency().equals(rb.getBaseCurrency()));
            int forwardRatePrecision = ((isInvert)?rb.getInverseForwardRatePrecision():rb.getForwardRatePrecision());

            // Not reversed, the bid moves down: a base bid of 1.1995 becomes 1.1983 with the
            // example above; reversed, it moves up instead.
            if(isBasePrcReversed) {
                spotRate = base.getBidFXRate().getSpotRate() + spotSpread;
            } else {
                spotRate = base.getBidFXRate().getSpotRate() - spotSpread;
            }
            // Forward points always move down on the bid, whatever the reversal flag, and are
            // rounded with mode 1.
            double fwdPoints = base.getBidFXRate().getForwardPoints() - fwdPointsSpread;
            fwdPoints = MathUtil.round(fwdPoints, forwardRatePrecision, 1);
            target.getBidFXRate().setSpotRate(spotRate);
            target.getBidFXRate().setForwardPoints(fwdPoints);
        }

        if(base.getOffer()!=null) {
            double spreadVal;
            FXRateBasis rb = target.getBidFXRate().getFXRateBasis();
            if(spread.getOffer()!=null) {
                spreadVal = (Double) spread.getOffer();
            } else {
                spreadVal = (Double) spread.getMid();
            }

            double spotSpread = mid.getSpotRate()*spreadVal;
            double fwdPointsSpread = mid.getForwardPoints()*spreadVal;

            double spotRate;
            boolean isInvert = !(target.getBaseCurrency().equals(rb.getBaseCurrency()));
            int forwardRatePrecision = ((isInvert)?rb.getInverseForwardRatePrecision():rb.getForwardRatePrecision());

            if(isBasePrcReversed) {
                // The offer mirrors the bid: it moves up when not reversed and down when reversed.
                spotRate = base.getOfferFXRate().getSpotRate() - spotSpread;
            } else {
                spotRate = base.getOfferFXRate().getSpotRate() + spotSpread;
            }
            double fwdPoints = base.getOfferFXRate().getForwardPoints() + fwdPointsSpread;
            // Offer forward points always move up and are rounded with mode 0, the opposite mode
            // to the bid side.
            fwdPoints = MathUtil.round(fwdPoints, forwardRatePrecision, 0);
            target.getOfferFXRate().setSpotRate(spotRate);
            target.getOfferFXRate().setForwardPoints(fwdPoints);
        }

        // Apply the spread to the mid price of the base price
        if(base.getMid()!=null) {
            ((FXRate)target.getMid()).setSpotRate(((FXRate)base.getMid()).getSpotRate() + mid.getSpotRate()*((Double)spread.getMid()));
            ((FXRate)target.getMid()).setForwardPoints(((FXRate)base.getMid()).getForwardPoints() - mid.getForwardPoints()*((Double)spread.getMid()));
        }

    }

    /* Override */
    public void addSpread(final FXPrice target, final FXPrice base, final FXPrice spread) {

        // Transfer the base price rates into the target price
        transferFXPriceRates(base, target);
        
        // Inverting the target lets the spread be applied in the spread's own quotation; the
        // matching invert at the end restores the target's orientation.
        boolean invertPrice = !(isSameFXPriceBaseCurrency(spread, target));
        if (invertPrice) {
            target.invert();
        }

        // The mid is read from the target after transfer and any inversion, so the percentages are
        // taken of the rate in the spread's quotation.
        FXRate mid = (FXRate) target.getMid();
        if(mid==null) {
            mid = (FXRate) target.getComputedMid();
        }

        boolean isBasePrcReversed = (base.getPriceTypeCalculator()!=null)?base.getPriceTypeCalculator().isPriceReversed():false;

        if(target.getBid()!=null) {

            // The spread price's spot rate and forward points each hold a separate fraction; the
            // bid falls back to the spread's mid rate when it has no bid.
            FXRate spreadFXRate = (spread.getBid()!=null)?spread.getBidFXRate():spread.getMidFXRate();

            // Example: mid spot 1.2000 with a spot fraction 0.001 gives 0.0012, while mid points
            // 25 with a points fraction 0.002 give 0.05.
            double spotSpread = mid.getSpotRate()*spreadFXRate.getSpotRate();
            double fwdPointsSpread = mid.getForwardPoints()*spreadFXRate.getForwardPoints();

            FXRateBasis rb = target.getBidFXRate().getFXRateBasis();

            boolean isInvert = !(target.getBaseCurrency().equals(rb.getBaseCurrency()));
            int spotPrecision = ((isInvert)?rb.getInverseSpotPrecision():rb.getSpotPrecision());
            int forwardRatePrecision = ((isInvert)?rb.getInverseForwardRatePrecision():rb.getForwardRatePrecision());

            double spotRate;
            // Reversed, the bid rises and its spot rate is rounded with mode 0; otherwise it falls
            // and is rounded with mode 1.
            if(isBasePrcReversed) {
                spotRate = target.getBidFXRate().getSpotRate() + spotSpread;
                spotRate = MathUtil.round(spotRate, spotPrecision, 0);
            } else {
                spotRate = target.getBidFXRate().getSpotRate() - spotSpread;
                spotRate = MathUtil.round(spotRate, spotPrecision, 1);
            }
            double fwdPoints = target.getBidFXRate().getForwardPoints() - fwdPointsSpread;
            fwdPoints = MathUtil.round(fwdPoints, forwardRatePrecision, 1);

            //Register the spot rate and fwd points
            target.getBidFXRate().setSpotRate(spotRate);
            target.getBidFXRate().setForwardPoints(fwdPoints);
        }

        if(target.getOffer()!=null) {
            FXRate spreadFXRate = (spread.getOffer()!=null)?spread.getOfferFXRate():spread.getMidFXRate();

            double spotSpread = mid.getSpotRate()*spreadFXRate.getSpotRate();
            double fwdPointsSpread = mid.getForwardPoints()*spreadFXRate.getForwardPoints();

            FXRateBasis rb = target.getOfferFXRate().getFXRateBasis();
            boolean isInvert = !(target.getBaseCurrency().equals(rb.getBaseCurrency()));
            int spotPrecision = ((isInvert)?rb.getInverseSpotPrecision():rb.getSpotPrecision());
            int forwardRatePrecision = ((isInvert)?rb.getInverseForwardRatePrecision():rb.getForwardRatePrecision());

            double spotRate;
            // On the offer the modes swap: reversed it falls with mode 1, otherwise it rises with
            // mode 0.
            if(isBasePrcReversed) {
                spotRate = target.getOfferFXRate().getSpotRate() - spotSpread;
                spotRate = MathUtil.round(spotRate, spotPrecision, 1);
            } else {
                spotRate = target.getOfferFXRate().getSpotRate() + spotSpread;
                spotRate = MathUtil.round(spotRate, spotPrecision, 0);
            }
            double fwdPoints = target.getOfferFXRate().getForwardPoints() + fwdPointsSpread;
            fwdPoints = MathUtil.round(fwdPoints, forwardRatePrecision, 0);

            target.getOfferFXRate().setSpotRate(spotRate);
            target.getOfferFXRate().setForwardPoints(fwdPoints);
        }
        // Both the mid spot rate and the mid forward points are moved up by their fraction of the
        // mid.
        if(target.getMid()!=null) {
            //Register the spot rate and fwd points
            ((FXRate)target.getMid()).setSpotRate(((FXRate)target.getMid()).getSpotRate() + mid.getSpotRate()*((FXRate)spread.getMid()).getSpotRate());
            ((FXRate)target.getMid()).setForwardPoints(((FXRate)target.getMid()).getForwardPoints() + mid.getForwardPoints()*((FXRate)spread.getMid()).getForwardPoints());
        }
        // Undo the inversion so the target is returned in its original quotation.
        if (invertPrice) {
            target.invert();
        }
    }
}
