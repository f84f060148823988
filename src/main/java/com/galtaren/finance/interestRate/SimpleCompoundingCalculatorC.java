/*
 * Simple-interest calculator: a rate r over a year fraction t grows by 1 + r t, and the period
 * count passed to each method is never read.
 */
package com.galtaren.finance.interestRate;

/**
 * Simple (non-compounding) interest calculator.
 */
public class SimpleCompoundingCalculatorC extends CompoundingCalculatorC {

	public SimpleCompoundingCalculatorC() {
		super("SIMPLE");
	}

	@Override
	public double annualizedRateFromWealthFactor(double wealthFactor, double fractionOfYear,
			int compoundingPeriodsPerYear) {
		// A zero year fraction makes this a double division by zero, which gives infinity or NaN
		// rather than throwing.
		return (wealthFactor - 1.0) / fractionOfYear;
	}

	@Override
	public double effectiveRateFromAnnualizedRate(double annualizedRate, double fractionOfYear,
			int compoundingPeriodsPerYear) {
		return annualizedRate * fractionOfYear;
	}

	@Override
	public double sensitivityOfDiscountFactorToYield(double yield, double fractionOfYear, int compoundingPeriodsPerYear) {
		// Derivative of the discount factor 1 / (1 + y t) with respect to y; for y = 0.06 and t =
		// 0.5 it gives -0.5 / 1.03^2, about -0.4713.
		return -fractionOfYear * Math.pow((1. + yield * fractionOfYear), -2.0);
	}

	@Override
	public double sensitivityOfWealthFactorToYield(double yield, double fractionOfYear, int compoundingPeriodsPerYear) {
		return fractionOfYear;
	}

}
