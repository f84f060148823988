package com.galtaren.finance.interestRate;

import com.galtaren.finance.calculator.Calculator;

/**
 * An interface for an object that can perform compounding calculations for a variety of compounding styles and conventions.
 */
public interface CompoundingCalculator extends Calculator {

	/**
	 * Given a discount factor, calculate the annualized rate.
	 * @param discountFactor The discount factor.
	 * @param fractionOfYear Fraction of the year represented by the discount factor.
	 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
	 * @return Calculated annualized rate.
	 */
	public double annualizedRateFromDiscountFactor (double discountFactor, double fractionOfYear, int compoundingPeriodsPerYear);


	/**
	 * Given a wealth factor, calculate the annualized rate.
	 * @param wealthFactor The wealth factor.
	 * @param fractionOfYear Fraction of the year represented by the wealth factor.
	 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
	 * @return Calculated annualized rate.
	 */
	public double annualizedRateFromWealthFactor (double wealthFactor, double fractionOfYear, int compoundingPeriodsPerYear);


	/**
	 * Calculate the effective interest rate amount for the given annualized rate.
	 * The effective rate is calculated by taking the annualized rate to the power of
	 * the year fraction then subtracting one.
	 *
	 * @param annualizedRate The annualized rate
	 * @param fractionOfYear Fraction of the year represented by the wealth factor.
	 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
	 * @return Calculated effective interest rate amount.
	 */
	public double effectiveRateFromAnnualizedRate (double annualizedRate, double fractionOfYear, int compoundingPeriodsPerYear);


	/**
	 * Given an discount factor and an annualized yield value, calculate the sensitivity of the discount factor to the annualized yield value.
	 * @param yield The annualized yield value.
	 * @param fractionOfYear Fraction of the year represented by the discount factor.
	 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
	 * @return The sensitivity of the discount factor.
	 */
	public double sensitivityOfDiscountFactorToYield (double yield, double fractionOfYear, int compoundingPeriodsPerYear);


	/**
	 * Given an wealth factor and an annualized yield value, calculate the sensitivity of the wealth factor to the annualized yield value.
	 * @param yield The annualized yield value.
	 * @param fractionOfYear Fraction of the year represented by the wealth factor.
	 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
	 * @return The sensitivity of the wealth factor.
	 */
	public double sensitivityOfWealthFactorToYield (double yield, double fractionOfYear, int compoundingPeriodsPerYear);


	/**
	 * Calculate the wealth factor that results from an investment at the given annualized rate.
	 * Users should assume the beginning wealth (principal) is 1 unit as only the wealth factor is returned.
	 *
	 * @param annualizedRate The annualized rate.
	 * @param fractionOfYear Fraction of the year represented by the wealth factor.
	 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
	 * @return The wealth factor.
	 */
	public double wealthFactor (double annualizedRate, double fractionOfYear, int compoundingPeriodsPerYear);
}
