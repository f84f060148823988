package com.galtaren.finance.interestRate;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.persistence.Dependent;
import com.galtaren.time.IdcDate;

/**
 * Day count, compounding calculator and periods per year together define how a rate amount becomes
 * wealth and discount factors. Each calculation comes in two forms: one taking a year fraction,
 * and one taking a begin and end date measured with the day count.
 */
public interface InterestRateUnits extends Dependent, Cloneable {

	public double annualizedRateFromDiscountFactor (double discountFactor, double fractionOfYear);

	public double annualizedRateFromDiscountFactor (double discountFactor, IdcDate beginDate, IdcDate endDate);

	public double annualizedRateFromWealthFactor (double wealthFactor, double fractionOfYear);

	public double annualizedRateFromWealthFactor (double wealthFactor, IdcDate beginDate, IdcDate endDate);

	public double discountFactorFromAnnualizedRate (double annualizedRate, double fractionOfYear);

	public double discountFactorFromAnnualizedRate (double annualizedRate, IdcDate beginDate, IdcDate endDate);

	public double effectiveRateFromAnnualizedRate (double annualizedRate, double fractionOfYear);

	public double effectiveRateFromAnnualizedRate (double annualizedRate, IdcDate beginDate, IdcDate endDate);

	public CompoundingCalculator getCompoundingCalculator ();

	public int getCompoundingPeriodsPerYear ();

	public DayCount getDayCount ();

	public double sensitivityOfDiscountFactorToYield (double yield, double fractionOfYear);

	public double sensitivityOfDiscountFactorToYield (double yield, IdcDate beginDate, IdcDate endDate);

	public double sensitivityOfWealthFactorToYield (double yield, double fractionOfYear);

	public double sensitivityOfWealthFactorToYield (double yield, IdcDate beginDate, IdcDate endDate);

	public void setCompoundingCalculator (CompoundingCalculator compoundingCalculator);

	/**
	     * Set the value for the number of compounding periods per year.
	     *
	     * @param compoundingPeriodsPerYear The number of compounding periods per year
	     */
	public void setCompoundingPeriodsPerYear (int compoundingPeriodsPerYear);

	/**
	 * Set the value for the DayCount.
	 *
	 * @param dayCount The DayCount associated with these interest rate units.
	 */
	public void setDayCount (DayCount dayCount);

	/**
	 * The growth of one unit of principal at the annualized rate; the discount factor is its
	 * reciprocal.
	 */
	public double wealthFactor (double annualizedRate, double fractionOfYear);

	public double wealthFactor (double annualizedRate, IdcDate beginDate, IdcDate endDate);

	/**
	 * Callers cast the result to InterestRateUnits, as both rate classes do when cloning.
	 */
	public Object clone ();

	/**
	 * Get the rounding type for the interest rate units.
	 *
	 * @return int The rounding type
	 */
	public int getRoundingType ();

	/**
	 * Set the rounding type for the interest rate units.
	 *
	 * @param roundingType The type of rounding
	 */
	public void setRoundingType (int roundingType);

	/**
	 * Get the rounding precision for the interest rate units.
	 *
	 * @return int The rounding precision used to round the interest rate units.
	 */
	public int getRoundingPrecision ();

	/**
	 * Set the rounding precision for the interest rate units.
	 *
	 * @param roundingPrecision The rounding precision to use for rounding interest rate units
	 */
	public void setRoundingPrecision (int roundingPrecision);

	/**
	 * Compare the equivalence of this InterestRateUnits with another.
	 *
	 * @param other  the other InterestRateUnits object.
	 * @return boolean true if equal.
	 */
	public boolean isEquivalent (InterestRateUnits other);

	/**
	 * Round the interest rate amount to the rounding precision (number of decimal places)
	 * using the rounding type defined by this interest rate object.
	 *
	 * @param amount Amount to be rounded.
	 * @return 	 Rounded result.
	 */
	public double round (double amount);
}
