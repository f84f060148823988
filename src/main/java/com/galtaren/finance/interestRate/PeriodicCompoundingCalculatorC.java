/*
 * Compound-interest calculator for m periods per year: a rate r over a year fraction t grows by (1
 * + r/m)^(m t), and each method applies that power, inverts it or takes its derivative with
 * respect to the yield.
 */
package com.galtaren.finance.interestRate;

/**
 * Compounding calculator for a given number of compounding periods per year.
 * 
 */
public class PeriodicCompoundingCalculatorC extends CompoundingCalculatorC {

	public PeriodicCompoundingCalculatorC() {
		super("PERIODIC");
	}

	@Override
	public double annualizedRateFromWealthFactor(double wealthFactor, double fractionOfYear,
			int compoundingPeriodsPerYear) {
		// Inverts the growth formula by taking the (m t)-th root of the wealth factor, subtracting
		// one and scaling by m; wealth 1.0609 with m = 2 and t = 1 gives 2 * (1.03 - 1) = 0.06.
		return compoundingPeriodsPerYear
				* (Math.pow(wealthFactor, 1.0 / (compoundingPeriodsPerYear * fractionOfYear)) - 1.0);
	}

	@Override
	public double effectiveRateFromAnnualizedRate(double annualizedRate, double fractionOfYear,
			int compoundingPeriodsPerYear) {
		return Math.pow(1.0 + annualizedRate / compoundingPeriodsPerYear, compoundingPeriodsPerYear * fractionOfYear)
				- 1.0;
	}

	@Override
	public double sensitivityOfDiscountFactorToYield(double yield, double fractionOfYear, int compoundingPeriodsPerYear) {
		// Derivative of (1 + y/m)^(-m t) with respect to y; the factors m and 1/m cancel, leaving
		// -t times the power with its exponent lowered by one.
		return -fractionOfYear
				* Math.pow((1.0 + yield / compoundingPeriodsPerYear), -compoundingPeriodsPerYear * fractionOfYear - 1.0);
	}

	@Override
	public double sensitivityOfWealthFactorToYield(double yield, double fractionOfYear, int compoundingPeriodsPerYear) {
		return fractionOfYear
				* Math.pow((1. + yield / compoundingPeriodsPerYear), compoundingPeriodsPerYear * fractionOfYear - 1.0);
	}

}
