package com.galtaren.finance.price.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.SpreadPriceTypeCalculator;

/**
 * Forward-point spread: the spread values act on scaled forward points only; spot rates come from
 * the base unchanged by this class.
 */
@SuppressWarnings("serial")
public class ForwardPointsFXSpreadC extends FXSpreadPriceCalculatorC implements
		SpreadPriceTypeCalculator {

	/**
	 * addSpread() method for Relative (Forward Point) FX Spreads. The bid and offer spread values are applied to
	 * the scaled forward points where present, otherwise the mid spread value is used.
	 * 
	 * @param target
	 * @param base
	 * @param spread
	 */
	public void addSpread(FXPrice target, FXPrice base, DoublePrice spread) {
		// Bid points go down and offer points go up, with the spread mid used when a side value is
		// missing; reversal is not considered here.
		if (base.getBid() != null) {
			if (spread.getBid() != null) {
				((FXRate) target.getBid())
						.setScaledForwardPoints(((FXRate) base.getBid())
								.getScaledForwardPoints()
								- (Double) spread.getBid());
			} else {
				((FXRate) target.getBid())
						.setScaledForwardPoints(((FXRate) base.getBid())
								.getScaledForwardPoints()
								- (Double) spread.getMid());
			}
		}

		if (base.getOffer() != null) {
			if (spread.getOffer() != null) {
				((FXRate) target.getOffer())
						.setScaledForwardPoints(((FXRate) base.getOffer())
								.getScaledForwardPoints()
								+ (Double) spread.getOffer());
			} else {
				((FXRate) target.getOffer())
						.setScaledForwardPoints(((FXRate) base.getOffer())
								.getScaledForwardPoints()
								+ (Double) spread.getMid());
			}
		}

		// Uses the spread's mid directly, so a base with a mid needs a spread with a mid.
		if (base.getMid() != null) {
			((FXRate) target.getMid())
					.setScaledForwardPoints(((FXRate) base.getMid())
							.getScaledForwardPoints()
							+ (Double) spread.getMid());
		}
	}

	/**
	 * addSpread() method for Relative (Forward Point) FX Spreads. The spread's bid and offer scaled forward points
	 * are applied where present, otherwise its mid scaled forward points are used.
	 * 
	 * @param target
	 * @param base
	 * @param spread
	 */
	public void addSpread(FXPrice target, FXPrice base, FXPrice spread) {
		// Target gets the base rates first and is inverted to the spread's base currency if
		// needed; the trailing invert undoes it.
		transferFXPriceRates(base, target);
		boolean invertPrice = !isSameFXPriceBaseCurrency(spread, target);
		if (invertPrice) 
			target.invert();
		
		// Works on target's own points, already copied from base, rather than re-reading base.
		if (target.getBid() != null) {
			if (spread.getBid() != null) {
				((FXRate) target.getBid())
						.setScaledForwardPoints(((FXRate) target.getBid())
								.getScaledForwardPoints()
								- ((FXRate) spread.getBid())
										.getScaledForwardPoints());
			} else {
				((FXRate) target.getBid())
						.setScaledForwardPoints(((FXRate) target.getBid())
								.getScaledForwardPoints()
								- ((FXRate) spread.getMid())
										.getScaledForwardPoints());
			}
		}

		if (target.getOffer() != null) {
			if (spread.getOffer() != null) {
				((FXRate) target.getOffer())
						.setScaledForwardPoints(((FXRate) target.getOffer())
								.getScaledForwardPoints()
								+ ((FXRate) spread.getOffer())
										.getScaledForwardPoints());
			} else {
				((FXRate) target.getOffer())
						.setScaledForwardPoints(((FXRate) target.getOffer())
								.getScaledForwardPoints()
								+ ((FXRate) spread.getMid())
										.getScaledForwardPoints());
			}
		}

		if (target.getMid() != null) {
			((FXRate) target.getMid())
					.setScaledForwardPoints(((FXRate) target.getMid())
							.getScaledForwardPoints()
							+ ((FXRate) spread.getMid())
									.getScaledForwardPoints());
		}
		
		// Undoes the inversion done before the spread was applied.
		if (invertPrice)
			target.invert();
	}
}
