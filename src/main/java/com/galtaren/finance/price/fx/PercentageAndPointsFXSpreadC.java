package com.galtaren.finance.price.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.SpreadPriceTypeCalculator;

/**
 * Spot is scaled by a fractional spread while forward points are shifted additively. Example:
 * offer spot 1.2000 with spread 0.001 gives 1.2012.
 */
@SuppressWarnings("serial")
public class PercentageAndPointsFXSpreadC extends FXSpreadPriceCalculatorC implements
		SpreadPriceTypeCalculator {

	/**
	 * addSpread() method for Percentage and points FX Spreads. The spot rates are scaled by the bid and offer
	 * spread values where present, otherwise by the mid spread value.
	 * 
	 * @param target
	 * @param base
	 * @param spread
	 */
	public void addSpread(FXPrice target, FXPrice base, DoublePrice spread) {
		// A base without a type calculator counts as not reversed; reversal swaps which side is
		// scaled up.
		boolean isBasePrcReversed = base.getPriceTypeCalculator() != null ? base
				.getPriceTypeCalculator().isPriceReversed() : false;

		if (base.getBid() != null) {
			// Unlike the absolute calculator, a side value takes priority here and mid is only the
			// fallback.
			double spreadVal = spread.getBid() != null ? ((Double) spread.getBid())
					.doubleValue() : ((Double) spread.getMid()).doubleValue();

			if (isBasePrcReversed) {
				target.getBidFXRate().setSpotRate(
						base.getBidFXRate().getSpotRate() * (1 + spreadVal));
			} else {
				target.getBidFXRate().setSpotRate(
						base.getBidFXRate().getSpotRate() * (1 - spreadVal));
			}
		}
		if (base.getOffer() != null) {
			double spreadVal = spread.getOffer() != null ? ((Double) spread.getOffer())
					.doubleValue() : ((Double) spread.getMid()).doubleValue();

			if (isBasePrcReversed) {
				target.getOfferFXRate().setSpotRate(
						base.getOfferFXRate().getSpotRate() * (1 - spreadVal));
			} else {
				target.getOfferFXRate().setSpotRate(
						base.getOfferFXRate().getSpotRate() * (1 + spreadVal));
			}
		}
		// The mid is always scaled up by the spread mid; no rounding is applied anywhere in this
		// class.
		if (base.getMid() != null) {
			((FXRate) target.getMid())
					.setSpotRate(((FXRate) base.getMid()).getSpotRate()
							* (1 + (Double) spread.getMid()));
		}
	}

	/**
	 * addSpread() method for Percentage and points FX Spreads. Spot rates are scaled by the spread's spot rates
	 * and the spread's forward points are added to the forward points; the spread's mid rate is used where a
	 * side is missing.
	 * 
	 * @param target
	 * @param base
	 * @param spread
	 */
	public void addSpread(FXPrice target, FXPrice base, FXPrice spread) {
		// Base rates are copied into target and target inverted if the spread uses another base
		// currency; both inversions must stay paired.
		transferFXPriceRates(base, target);
		boolean invertPrice = !isSameFXPriceBaseCurrency(spread, target);
		if (invertPrice) 
			target.invert();
		
		boolean isBasePrcReversed = base.getPriceTypeCalculator() != null ? base
				.getPriceTypeCalculator().isPriceReversed() : false;

		if (target.getBid() != null) {
			// The spread's spot rate is read as a fraction and its forward points as an absolute
			// amount.
			FXRate spreadFXRate = spread.getBid() != null ? spread
					.getBidFXRate() : spread.getMidFXRate();
			double spotRate;
			if (isBasePrcReversed) {
				spotRate = target.getBidFXRate().getSpotRate() * (1 + spreadFXRate.getSpotRate());
			} else {
				spotRate = target.getBidFXRate().getSpotRate() * (1 - spreadFXRate.getSpotRate());
			}
			// Bid forward points always go down by the spread points, independent of reversal.
			double fwdPoints = target.getBidFXRate().getForwardPoints() - spreadFXRate.getForwardPoints();
			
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
			// Offer forward points always go up by the spread points.
			double fwdPoints = target.getOfferFXRate().getForwardPoints() + spreadFXRate.getForwardPoints();
			
			target.getOfferFXRate().setSpotRate(spotRate);
			target.getOfferFXRate().setForwardPoints(fwdPoints);
		}
		if (target.getMid() != null) {
			((FXRate) target.getMid()).setSpotRate(((FXRate) target.getMid()).getSpotRate()
					* (1 + ((FXRate) spread.getMid()).getSpotRate()));
			((FXRate) target.getMid()).setForwardPoints(((FXRate) target.getMid()).getForwardPoints()
					+ ((FXRate) spread.getMid()).getForwardPoints());
		}
		
		// Returns target to the quotation it had after the base rates were copied.
		if (invertPrice)
			target.invert();
	}
}
