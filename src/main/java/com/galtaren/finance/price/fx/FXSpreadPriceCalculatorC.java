/*
 * Applies absolute spreads to FX prices by moving the bid side down and the offer side up, or the
 * other way round when the base price's calculator reports a reversed price. The generic
 * addSpread(Price, Price, Price) picks an overload from the spread's runtime type: a DoublePrice
 * holds plain spot amounts, and an FXPrice carries spot rates and forward points per side.
 * Subclasses override those two typed overloads and inherit the dispatch, so the same entry point
 * serves every spread style. The FXPrice overload works on the target in place: it copies the base
 * rates in, inverts the target if the spread uses another base currency, applies the spread and
 * inverts back. addPrice either applies a spread to an outright price or combines two spreads
 * through the superclass.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.SpreadPriceTypeCalculator;
import com.galtaren.math.MathUtil;

@SuppressWarnings("serial")
public class FXSpreadPriceCalculatorC extends FXPriceTypeCalculatorC implements SpreadPriceTypeCalculator {

	/**
	 * This calculator always handles spread prices.
	 */
	public boolean isSpreadType() {
		return true;
	}

	/**
	 * addSpread() method for Absolute FX Spreads. If the DoublePrice has a mid value, it is used for both sides;
	 * otherwise the bid and offer values are used. The bid is lowered and the offer raised (the other way round
	 * for a reversed base price).
	 * 
	 * @param target
	 * @param base
	 * @param source
	 */
	public void addSpread(FXPrice target, FXPrice base, DoublePrice source) {
		boolean isBasePrcReversed = base.getPriceTypeCalculator() != null ? base
				.getPriceTypeCalculator().isPriceReversed() : false;

		if (base.getBid() != null) {
			// A mid value wins over the side value, so one number widens both sides. For example,
			// mid 0.0002 on a bid of 1.2345 gives 1.2343 before rounding, or 1.2347 for a reversed
			// base.
			double spread = source.getMid() == null ? ((Double) source.getBid())
					.doubleValue() : ((Double) source.getMid()).doubleValue();
			FXRateBasis rb = target.getBidFXRate().getFXRateBasis();
			double spotRate;
			if (isBasePrcReversed) {
				spotRate = base.getBidFXRate().getSpotRate() + spread;
				// The bid and offer branches pass opposite rounding-mode arguments, and reversal
				// swaps them along with the sign of the spread.
				spotRate = MathUtil.round(spotRate, rb.getSpotPrecision(), 0);
			} else {
				spotRate = base.getBidFXRate().getSpotRate() - spread;
				spotRate = MathUtil.round(spotRate, rb.getSpotPrecision(), 1);
			}
			target.getBidFXRate().setSpotRate(spotRate);
		}
		if (base.getOffer() != null) {
			double spread = source.getMid() == null ? ((Double) source.getOffer())
					.doubleValue() : ((Double) source.getMid()).doubleValue();
			FXRateBasis rb = target.getOfferFXRate().getFXRateBasis();
			double spotRate;
			if (isBasePrcReversed) {
				spotRate = base.getOfferFXRate().getSpotRate() - spread;
				spotRate = MathUtil.round(spotRate, rb.getSpotPrecision(), 1);
			} else {
				spotRate = base.getOfferFXRate().getSpotRate() + spread;
				spotRate = MathUtil.round(spotRate, rb.getSpotPrecision(), 0);
			}
			target.getOfferFXRate().setSpotRate(spotRate);
		}
		// The mid side is neither rounded nor reversed, and it reads source.getMid() even when the
		// sides were taken from bid and offer.
		if (base.getMid() != null) {
			((FXRate) target.getMid()).setSpotRate(((FXRate) base.getMid())
					.getSpotRate() + (Double) source.getMid());
		}
	}

	/**
	 * addSpread() method for Absolute FX Price Spreads. The base rates are copied into the target, then the
	 * spread's bid and offer rates (or its mid rate where a side is missing) are applied to the target.
	 * 
	 * @param target
	 * @param base
	 * @param spread
	 */
	public void addSpread(FXPrice target, FXPrice base, FXPrice spread) {
		// The base rates are copied into the target first, so every later read of the target's
		// rates sees base values rather than whatever the target held before.
		transferFXPriceRates(base, target);
		
		// If either price has no base currency, it counts as the same currency and no inversion
		// happens.
		boolean invertPrice = !isSameFXPriceBaseCurrency(spread, target);
		if (invertPrice) 
			target.invert();
		
		boolean isBasePrcReversed = base.getPriceTypeCalculator() != null ? base.getPriceTypeCalculator().isPriceReversed() : false;

		if (target.getBid() != null) {
			FXRate spreadFXRate = spread.getBid() != null ? spread.getBidFXRate() : spread.getMidFXRate();
			FXRateBasis rb = target.getBidFXRate().getFXRateBasis();
			// After an inversion the target's base currency may no longer match the rate basis, so
			// the inverse precisions are chosen for rounding.
			boolean isInvert = !target.getBaseCurrency().equals(rb.getBaseCurrency());
			int spotPrecision = isInvert ? rb.getInverseSpotPrecision() : rb.getSpotPrecision();
			int forwardRatePrecision = isInvert ? rb.getInverseForwardRatePrecision() : rb.getForwardRatePrecision();
			
			double spotRate;
			if (isBasePrcReversed) {
				spotRate = target.getBidFXRate().getSpotRate() + spreadFXRate.getSpotRate();
				spotRate = MathUtil.round(spotRate, spotPrecision, 0);
			} else {
				spotRate = target.getBidFXRate().getSpotRate() - spreadFXRate.getSpotRate();
				spotRate = MathUtil.round(spotRate, spotPrecision, 1);
			}
			// Forward points always fall on the bid and rise on the offer; the base's reversal
			// flag affects only the spot rate.
			double fwdPoints = target.getBidFXRate().getForwardPoints() - spreadFXRate.getForwardPoints();
			fwdPoints = MathUtil.round(fwdPoints, forwardRatePrecision, 1);
			
			target.getBidFXRate().setSpotRate(spotRate);
			target.getBidFXRate().setForwardPoints(fwdPoints);
		}
		
		if (target.getOffer() != null) {
			FXRate spreadFXRate = spread.getOffer() != null ? spread.getOfferFXRate() : spread.getMidFXRate();
			FXRateBasis rb = target.getOfferFXRate().getFXRateBasis();
			boolean isInvert = !target.getBaseCurrency().equals(rb.getBaseCurrency());
			int spotPrecision = isInvert ? rb.getInverseSpotPrecision() : rb.getSpotPrecision();
			int forwardRatePrecision = isInvert ? rb.getInverseForwardRatePrecision() : rb.getForwardRatePrecision();
			
			double spotRate;
			if (isBasePrcReversed) {
				spotRate = target.getOfferFXRate().getSpotRate() - spreadFXRate.getSpotRate();
				spotRate = MathUtil.round(spotRate, spotPrecision, 1);
			} else {
				spotRate = target.getOfferFXRate().getSpotRate() + spreadFXRate.getSpotRate();
				spotRate = MathUtil.round(spotRate, spotPrecision, 0);
			}
			double fwdPoints = target.getOfferFXRate().getForwardPoints() + spreadFXRate.getForwardPoints();
			fwdPoints = MathUtil.round(fwdPoints, forwardRatePrecision, 0);
			
			target.getOfferFXRate().setSpotRate(spotRate);
			target.getOfferFXRate().setForwardPoints(fwdPoints);
		}
		if (target.getMid() != null) {
			((FXRate) target.getMid()).setSpotRate(((FXRate) target.getMid()).getSpotRate() + ((FXRate) spread.getMid()).getSpotRate());
			((FXRate) target.getMid()).setForwardPoints(((FXRate) target.getMid()).getForwardPoints() + ((FXRate) spread.getMid()).getForwardPoints());
		}
		
		// The second inversion restores the target's orientation, so callers get the result in the
		// currency order they passed in.
		if (invertPrice)
			target.invert();
	}
	
	/**
	 * This call is typed statically, so it resolves to the two-argument-type overloads that
	 * subclasses override, and the runtime class chooses the arithmetic.
	 */
	public void addSpread(Price target, Price base, Price spread) {
		if (spread instanceof DoublePrice)
			addSpread((FXPrice) target, (FXPrice) base, (DoublePrice) spread);
		else
			addSpread((FXPrice) target, (FXPrice) base, (FXPrice) spread);
	}

	/**
	 * Handles addition of two prices taking in account whether the first is a spread (regular method) or not (addSpread)
	 */
	public void addPrice(Price target, Price base, Price spread) {
		// A base that is not itself a spread gets the spread applied to it. Two spreads are
		// combined by the superclass only when both have calculators of exactly the same class;
		// otherwise the call logs and throws.
		if (!base.isSpread()) {
			addSpread(target, base, spread);
		} else {
			if (base.getPriceTypeCalculator().getClass() == spread
					.getPriceTypeCalculator().getClass()) {
				if (spread instanceof DoublePrice)
					super.addPrice((FXPrice) target, (FXPrice) base,
							(DoublePrice) spread);
				else
					super.addPrice((FXPrice) target, (FXPrice) base,
							(FXPrice) spread);
			} else {
				log.error("FXSpreadPriceCalculatorC: Base and spread are not of the same type");
				throw new IdcIllegalArgumentException(
						"FXSpreadPriceCalculatorC");
			}
		}
	}
	
	protected boolean isSameFXPriceBaseCurrency(FXPrice price1, FXPrice price2) {
		if (price1.getBaseCurrency() == null || price2.getBaseCurrency() == null) {
			return true;
		} else {
			return price1.getBaseCurrency().isSameAs(price2.getBaseCurrency());
		}
	}
	
	/**
	 * Spot rate and forward points are copied separately for each side, and only where both prices
	 * have that side. Null prices are ignored.
	 */
	protected void transferFXPriceRates(FXPrice sourcePrice, FXPrice targetPrice) {
		if (sourcePrice == null || targetPrice == null)
			return;
		
		if (sourcePrice.getBidFXRate() != null && targetPrice.getBidFXRate() != null) {
			targetPrice.getBidFXRate().setSpotRate(sourcePrice.getBidFXRate().getSpotRate());
			targetPrice.getBidFXRate().setForwardPoints(sourcePrice.getBidFXRate().getForwardPoints());
		}
		if (sourcePrice.getOfferFXRate() != null && targetPrice.getOfferFXRate() != null) {
			targetPrice.getOfferFXRate().setSpotRate(sourcePrice.getOfferFXRate().getSpotRate());
			targetPrice.getOfferFXRate().setForwardPoints(sourcePrice.getOfferFXRate().getForwardPoints());
		}
		if (sourcePrice.getMidFXRate() != null && targetPrice.getMidFXRate() != null) {
			targetPrice.getMidFXRate().setSpotRate(sourcePrice.getMidFXRate().getSpotRate());
			targetPrice.getMidFXRate().setForwardPoints(sourcePrice.getMidFXRate().getForwardPoints());
		}
	}
}
