/*
 * Applies percentage spreads: each rate is multiplied by one plus or minus a fraction instead of
 * having an amount added. For example, a spot of 1.2500 with a spread of 0.001 becomes 1.24875 on
 * the bid and 1.25125 on the offer; reversal swaps the two factors for spot only. None of the
 * results are rounded. The FXPrice overload follows the parent's copy, invert, apply and
 * invert-back order, and it treats the spread's spot rate and forward points as two separate
 * fractions.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.SpreadPriceTypeCalculator;

@SuppressWarnings("serial")
public class PercentageFXSpreadC extends FXSpreadPriceCalculatorC implements
		SpreadPriceTypeCalculator {

	/**
	 * addSpread() method for Percentage FX Spreads. If the DoublePrice has a mid value, spot rates and forward
	 * points are scaled by it; otherwise the bid and offer values are used.
	 * 
	 * @param target
	 * @param base
	 * @param source
	 */
	public void addSpread(FXPrice target, FXPrice base, DoublePrice source) {
		boolean isBasePrcReversed = base.getPriceTypeCalculator() != null ? base
				.getPriceTypeCalculator().isPriceReversed() : false;

		if (base.getBid() != null) {
			// As in the absolute form, a mid value takes precedence over the bid and offer values
			// when it is present.
			double spreadVal = source.getMid() == null ? ((Double) source.getBid())
					.doubleValue() : ((Double) source.getMid()).doubleValue();
			if (isBasePrcReversed) {
				target.getBidFXRate().setSpotRate(
						base.getBidFXRate().getSpotRate() * (1 + spreadVal));
			} else {
				target.getBidFXRate().setSpotRate(
						base.getBidFXRate().getSpotRate() * (1 - spreadVal));
			}
			// Forward points are scaled by (1 - v) on the bid and (1 + v) on the offer whatever
			// the reversal flag says, so a forward-points value of 20 with v = 0.05 becomes 19 and
			// 21.
			target.getBidFXRate().setForwardPoints(base.getBidFXRate().getForwardPoints() * (1 - spreadVal));
		}
		if (base.getOffer() != null) {
			double spreadVal = source.getMid() == null ? ((Double) source.getOffer())
					.doubleValue() : ((Double) source.getMid()).doubleValue();
			if (isBasePrcReversed) {
				target.getOfferFXRate().setSpotRate(
						base.getOfferFXRate().getSpotRate() * (1 - spreadVal));
			} else {
				target.getOfferFXRate().setSpotRate(
						base.getOfferFXRate().getSpotRate() * (1 + spreadVal));
			}
			target.getOfferFXRate().setForwardPoints(base.getOfferFXRate().getForwardPoints() * (1 + spreadVal));
		}
		// The mid side is always scaled up by the mid fraction.
		if (base.getMid() != null) {
			((FXRate) target.getMid()).setSpotRate(((FXRate) base.getMid())
					.getSpotRate() * (1 + (Double) source.getMid()));
			((FXRate) target.getMid()).setForwardPoints(((FXRate) base.getMid())
					.getForwardPoints() * (1 + (Double) source.getMid()));
		}
	}
	
	/**
	 * addSpread() method for Percentage FX Spreads. Spot rates and forward points are scaled by the spread's
	 * bid and offer rates, or by its mid rate where a side is missing.
	 * 
	 * @param target
	 * @param base
	 * @param spread
	 */
	public void addSpread(FXPrice target, FXPrice base, FXPrice spread) {
		transferFXPriceRates(base, target);
		boolean invertPrice = !isSameFXPriceBaseCurrency(spread, target);
		if (invertPrice) 
			target.invert();
		
		// The reversal flag is read from base, not from the target, so inverting the target does
		// not change which sign each side gets.
		boolean isBasePrcReversed = base.getPriceTypeCalculator() != null ? base
				.getPriceTypeCalculator().isPriceReversed() : false;

		if (target.getBid() != null) {
			FXRate spreadFXRate = spread.getBid() != null ? spread
					.getBidFXRate() : spread.getMidFXRate();
			double spotRate;
			if (isBasePrcReversed) {
				spotRate = target.getBidFXRate().getSpotRate() * (1 + spreadFXRate.getSpotRate());
			} else {
				spotRate = target.getBidFXRate().getSpotRate() * (1 - spreadFXRate.getSpotRate());
			}
			// Here the spread's forward points serve as a fraction of the target's forward points
			// instead of being added to them.
			double fwdPoints = target.getBidFXRate().getForwardPoints() * (1 - spreadFXRate.getForwardPoints());
			
			target.getBidFXRate().setSpotRate(spotRate);
			target.getBidFXRate().setForwardPoints(fwdPoints);
		}
		if (target.getOffer() != null) {
			FXRate spreadFXRate = spread.getOffer() != null ? spread
					.getOfferFXRate() : spread.getMidFXRate();

			double spotRate;
			if (isBasePrcReversed) {
				spotRate = target.getOfferFXRate().getSpotRate() * (1 - spreadFXRate.getSpotRate());
			} else {
				spotRate = target.getOfferFXRate().getSpotRate() * (1 + spreadFXRate.getSpotRate());
			}
			double fwdPoints = target.getOfferFXRate().getForwardPoints() * (1 + spreadFXRate.getForwardPoints());
			
			target.getOfferFXRate().setSpotRate(spotRate);
			target.getOfferFXRate().setForwardPoints(fwdPoints);
		}
		if (target.getMid() != null) {
			((FXRate) target.getMid()).setSpotRate(((FXRate) target.getMid()).getSpotRate()
					* (1 + ((FXRate) spread.getMid()).getSpotRate()));
			((FXRate) target.getMid()).setForwardPoints(((FXRate) target.getMid()).getForwardPoints()
					* (1 + ((FXRate) spread.getMid()).getForwardPoints()));
		}
		
		// The target is inverted back to the orientation the caller passed in.
		if (invertPrice)
			target.invert();
	}
}
