package com.galtaren.finance.interestRate;

/**
 * Compounding calculator for continuous compounding; compoundingPeriodsPerYear is ignored by every
 * method here.
 */
public class ContinuousCompoundingCalculatorC
	extends CompoundingCalculatorC {


/**
 * Default constructor
 */
public ContinuousCompoundingCalculatorC ()
{
	super(InterestRateFactory.CONTINUOUS_COMPOUNDING_CALCULATOR_NAME);
}


/**
 * Given a wealth factor, calculate the annualized rate.
 *
 * @param wealthFactor The wealth factor.
 * @param fractionOfYear Fraction of the year represented by the wealth factor.
 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
 * @return double calculated annualized rate.
 */
public double annualizedRateFromWealthFactor (double wealthFactor, double fractionOfYear, int compoundingPeriodsPerYear)
{
	// The inverse of exp(r*t): a wealth factor of e over half a year gives 2.0. A zero
	// fractionOfYear divides by zero and gives infinity or NaN.
	return Math.log(wealthFactor) / fractionOfYear;
}

/**
 * Calculate the effective interest rate amount for the given annualized rate.
 * The effective rate is calculated as e raised to the annualized rate times
 * the year fraction, minus one.
 *
 * @param annualizedRate The annualized rate
 * @param fractionOfYear Fraction of the year represented by the wealth factor.
 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
 * @return Calculated effective interest rate amount.
 */
public double effectiveRateFromAnnualizedRate (double annualizedRate, double fractionOfYear, int compoundingPeriodsPerYear)
{
	// For example, a rate of 0.05 over one year gives exp(0.05) - 1, about 0.05127.
	return Math.exp(annualizedRate * fractionOfYear) - 1;
}


/**
 * Given an discount factor and an annualized yield value, calculate the sensitivity of the discount factor to the annualized yield value.
 * @param yield The annualized yield value.
 * @param fractionOfYear Fraction of the year represented by the discount factor.
 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
 * @return The sensitivity of the discount factor.
 */
public double sensitivityOfDiscountFactorToYield (double yield, double fractionOfYear, int compoundingPeriodsPerYear)
{
	// The derivative of exp(-y*t) with respect to y; it is negative, because a higher yield lowers
	// the discount factor.
	return -fractionOfYear * Math.exp(-yield * fractionOfYear);
}


/**
 * Given an wealth factor and an annualized yield value, calculate the sensitivity of the wealth factor to the annualized yield value.
 * @param yield The annualized yield value.
 * @param fractionOfYear Fraction of the year represented by the wealth factor.
 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
 * @return The sensitivity of the wealth factor.
 */
public double sensitivityOfWealthFactorToYield (double yield, double fractionOfYear, int compoundingPeriodsPerYear)
{
	// The derivative of exp(y*t) with respect to y, e.g. y = 0 and t = 0.5 gives 0.5.
	return fractionOfYear * Math.exp(yield * fractionOfYear);
}

} // ContinuousCompoundingCalculatorC
