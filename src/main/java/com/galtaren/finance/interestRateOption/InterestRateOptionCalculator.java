/*
 * Calculator that maps a base rate and an option event to an effective rate, and reports whether
 * it is a cap, floor or collar.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.calculator.Calculator;

public interface InterestRateOptionCalculator extends Calculator {

	public double effectiveRate(double baseRate, InterestRateOptionCalculationEvent intOptionCalculationEvent);

	public boolean isCap();

	public boolean isFloor();

	public boolean isCollar();

}
