/*
 * Zero curve form of a perturbed element: it exposes the original curve and an interpolator, which
 * the factory makes linear unless one is given.
 */
package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.interpolator.Interpolator;
import com.galtaren.finance.zeroCurve.ZeroCurve;

/**
 * A Perturbed Zero Curve.
 *
 */
public interface PerturbedZeroCurve extends PerturbedMarketDataElement
{
	public Interpolator		getModifierInterpolator();
	public ZeroCurve		getOriginalZeroCurve();
	public void				setModifierInterpolator(Interpolator newValue);
}
