/*
 * Widens an FX price by a fixed number of spot points rather than a fraction. The bid moves down
 * and the offer up by their own spread value, or the spread's mid value when that side is missing;
 * a reversed price swaps these directions. The mid always gains the mid value. The FXPrice variant
 * copies base into target, inverts target when the spread's base currency differs, adjusts the
 * target in place and then inverts back.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.SpreadPriceTypeCalculator;

public class SpotPointsFXSpreadC extends FXSpreadPriceCalculatorC implements SpreadPriceTypeCalculator {
    /**
     * Default ctor.
     *
     */
    public SpotPointsFXSpreadC() {
    }

    /* Override */
    public void addSpread(final FXPrice target, final FXPrice base, final DoublePrice spread) {
        // A missing price type calculator counts as not reversed.
        boolean isBasePrcReversed = (base.getPriceTypeCalculator()!=null)?base.getPriceTypeCalculator().isPriceReversed():false;

        if(base.getBid()!=null) {
            double spreadVal;
            // A missing bid spread falls back to the mid spread; unboxing a null mid throws.
            if(spread.getBid()!=null) {
                spreadVal = (Double) spread.getBid();
            } else {
                spreadVal = (Double) spread.getMid();
            }
            // Example: base bid points 5 and spread 2 give 3 when not reversed, or 7 when
            // reversed.
            if(isBasePrcReversed) {
                target.getBidFXRate().setSpotPoints(base.getBidFXRate().getSpotPoints() + spreadVal);
            } else {
                target.getBidFXRate().setSpotPoints(base.getBidFXRate().getSpotPoints() - spreadVal);
            }
        }

        if(base.getOffer()!=null) {
            double spreadVal;
            if(spread.getOffer()!=null) {
                spreadVal = (Double) spread.getOffer();
            } else {
                spreadVal = (Double) spread.getMid();
            }
            // The offer moves opposite to the bid: down when reversed, up otherwise.
            if(isBasePrcReversed) {
                target.getOfferFXRate().setSpotPoints(base.getOfferFXRate().getSpotPoints()-spreadVal);
            } else {
                target.getOfferFXRate().setSpotPoints(base.getOfferFXRate().getSpotPoints()+spreadVal);
            }
        }
        // The mid gains the mid spread regardless of the reversal flag.
        if(base.getMid()!=null) {
        // Apply the spread to the mid price of the base price
            ((FXRate)target.getMid()).setSpotPoints(((FXRate)base.getMid()).getSpotPoints() + (Double)spread.getMid());
        }

     }

    /* Override */
    public void addSpread(final FXPrice target, final FXPrice base, final FXPrice spread) {
        //Transfer values of base price into the target price
        transferFXPriceRates(base,target);

        // Inversion puts the target in the spread's quotation; the invert at the end restores it.
        boolean invertPrice = !(isSameFXPriceBaseCurrency(spread, target));
        if (invertPrice) {
            target.invert();
        }

        // The reversal flag still comes from base, even though the rates are now read from the
        // target.
        boolean isBasePrcReversed = (base.getPriceTypeCalculator()!=null)?base.getPriceTypeCalculator().isPriceReversed():false;

        // Points are added to the target's own bid, which reflects any inversion done above,
        // and the result is written to the target.
        if(target.getBid()!=null) {
            double spreadVal;
            if(spread.getBid()!=null) {
                spreadVal = spread.getBidFXRate().getSpotPoints();
            } else {
                spreadVal = spread.getMidFXRate().getSpotPoints();
            }
            if(isBasePrcReversed) {
                target.getBidFXRate().setSpotPoints(target.getBidFXRate().getSpotPoints() + spreadVal);
            } else {
                target.getBidFXRate().setSpotPoints(target.getBidFXRate().getSpotPoints() - spreadVal);
            }

        }

        if(target.getOffer()!=null) {
            double spreadVal;
            if(spread.getOffer()!=null) {
                spreadVal = spread.getOfferFXRate().getSpotPoints();
            } else {
                spreadVal = spread.getMidFXRate().getSpotPoints();
            }
            if(isBasePrcReversed) {
                target.getOfferFXRate().setSpotPoints(target.getOfferFXRate().getSpotPoints() - spreadVal);
            } else {
                target.getOfferFXRate().setSpotPoints(target.getOfferFXRate().getSpotPoints() + spreadVal);
            }
        }
        // The mid spot points gain the spread's mid points, whatever the reversal flag.
        if(target.getMid()!=null) {
            ((FXRate)target.getMid()).setSpotPoints(((FXRate)target.getMid()).getSpotPoints() + ((FXRate)spread.getMid()).getSpotPoints());
        }
        // Restore the target's original quotation after the points are applied.
        if (invertPrice) {
            target.invert();
        }
    }
}
