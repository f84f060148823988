package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interpolator.Interpolator;

/**
 * <code>ZeroRateDiscountFactorInterpolator</code> defines the behavior of an
 * interpolator used by a zero curve builder to convert between zero rates
 * and discount factors.
 */

public interface ZeroRateDiscountFactorInterpolator extends
		ZeroCurveDiscountFactorInterpolator {

	/**
	 * @return the interest rate units used in zero rate conversions
	 */
	public InterestRateUnits getInterestRateUnits();

	/**
	 * @return the interpolator applied to the zero rates
	 */
	public Interpolator getInterpolator();

	/**
	 * @return the zero rate point collection
	 */
	public DateDoubleCurvePointCollection getZeroRatePoints();

	/**
	 * Sets the interestRateUnits attribute of the
	 * ZeroRateDiscountFactorInterpolator object
	 * 
	 * @param interestRateUnits
	 *            The new interestRateUnits value
	 */
	public void setInterestRateUnits(
			InterestRateUnits interestRateUnits);

	/**
	 * Sets the interpolator attribute of the
	 * ZeroRateDiscountFactorInterpolator object
	 * 
	 * @param interpolator
	 *            The new interpolator value
	 */
	public void setInterpolator(
			Interpolator interpolator);

	/**
	 * Set the zero rate point collection.
	 * 
	 * @param newZeroRatePoints
	 *            com.galtaren.finance.curve.DateDoubleCurvePointCollection
	 */
	public void setZeroRatePoints(
			DateDoubleCurvePointCollection newZeroRatePoints);
}
