package com.galtaren.finance.interestRate;

import com.galtaren.finance.calculator.CalculatorC;

/**
 * A skeleton implementation of the CompoundingCalculator interface.
 * The following methods must be implemented by subclasses:
	<ul>
	<li>annualizedRateFromWealthFactor</li>
	<li>effectiveRateFromAnnualizedRate</li>
	<li>sensitivityOfDiscountFactorToYield</li>
	<li>sensitivityOfWealthFactorToYield</li>
	</ul>
	Other methods may optionally be implemented if preferred to
	the default implementations provided here.
 */
public abstract class CompoundingCalculatorC extends CalculatorC implements CompoundingCalculator {

	/**
	 * Default constructor.
	 * Constructor is protected because instances of this class
	 * should only be created using a specific compounding calculator.
	 */
	protected CompoundingCalculatorC ()
	{
		super();
	}



	/**
	 * Basic constructor to create an object with this name.
	 *
	 * @param name
	 */
	protected CompoundingCalculatorC (String name)
	{
		super();
		setShortName(name);
	}

	/**
	 * Given a discount factor, calculate the annualized rate.
	 *
	 * The default implementation first calculates the wealth factor
	 * and then calls annualizedRateFromWealthFactor using the
	 * return wealth factor argument.
	 *
	 * @param discountFactor The discount factor.
	 * @param fractionOfYear Fraction of the year represented by the discount factor.
	 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
	 * @return double calculated annualized rate.
	 */
	public double annualizedRateFromDiscountFactor (double discountFactor, double fractionOfYear, int compoundingPeriodsPerYear)
	{
		// The wealth factor is the reciprocal of the discount factor, e.g. 0.8 gives 1.25; a zero
		// discount factor yields infinity.
		double wealthFactor = 1/ discountFactor;
		return annualizedRateFromWealthFactor (wealthFactor, fractionOfYear, compoundingPeriodsPerYear);
	}


	/**
	 * Calculate the wealth factor given an annualized rate.
	 *
	 * The default implementation calculates the wealth factor
	 * as 1 + effectiveRateFromAnnualizedRate().
	 *
	 * @param annualizedRate The annualized rate.
	 * @param fractionOfYear Fraction of the year represented by the wealth factor.
	 * @param compoundingPeriodsPerYear The number of compounding periods in one year.
	 * @return double calculated wealth factor.
	 */
	public double wealthFactor (double annualizedRate, double fractionOfYear, int compoundingPeriodsPerYear)
	{
		// For example, an effective rate of 0.05 gives a wealth factor of 1.05 on a principal of
		// one unit.
		return 1 + effectiveRateFromAnnualizedRate (annualizedRate, fractionOfYear, compoundingPeriodsPerYear);
	}
}
