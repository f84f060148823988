package com.galtaren.finance.interestRate;

import com.galtaren.time.IdcDate;

/**
 * A rate with a single fixed amount quoted in given InterestRateUnits. Conversions and discounting
 * depend on those units and, for the date overloads, on the period between the two dates.
 */
public interface FixedInterestRate extends InterestRate, Cloneable {

	/**
	 * Add a spread to the current rate.
	 * The spread must use the same interest rate units as this rate.
	 * This rate's current value is still quoted in the current units
	 * after the addition operation.
	 * @param spread the spread to add.
	 */
	public void add (double spread);

  /**
	 * Add a compatible rate to the current rate.
	 * The fixed rate being added must use compatible interest rate units as this rate.
	 * This rate's current value is still quoted in the current units
	 * after the addition operation.
	 * @param fixedInterestRate The fixed interest rate to add
	   @param beginDate 
	   @param	endDate
	 */
	public void add (FixedInterestRate fixedInterestRate, IdcDate beginDate, IdcDate endDate);

	/**
	 * Get an equivalent FixedInterestRate expressed in the given InterestRateUnits.
	 * The returned rate must have the indicated interest rate units.
	 * The return value can be 'this' if this rate contains the same units.
	 * This rate will not be modified.
	 *
	 * @param newInterestRateUnits The InterestRateUnits for the returned rate
	 * @param beginDate The begin date of the construction period
	 * @param endDate The end date of the construction period.
	 * @return a FixedInterestRate in the given units.
	 */
	public FixedInterestRate convertToInterestRateUnits (InterestRateUnits newInterestRateUnits, IdcDate beginDate, IdcDate endDate);

	/**
	 * Get the value of this object after conversion to the indicated interest rate units.
     * This rate will not be modified.
	 *
	 * @param newInterestRateUnits Destination interest rate units for the conversion.
	 * @param beginDate The begin date of the construction period
	 * @param endDate The end date of the construction period.
	 * @return the converted value.
	 */
	public double getInterestRateAmount (InterestRateUnits newInterestRateUnits, IdcDate beginDate, IdcDate endDate);

	/**
	 * Get the discount factor at the indicated future date.
	 * The discount factor is calculated using the fractionOfYear.
	 *
	 * @param fractionOfYear the fraction of a year, as measured by the the day count convention,
	 * 	      of the date for which we want to calculate the discount factor
	 * @return the discount factor
	 */
	public double getDiscountFactor (double fractionOfYear);

	/**
	 * Get the discount factor at the indicated future date.
	 * The discount factor calculation will use the day count
	 * convention of the IR units.
	 *
	 * @param beginDate the begin date of the construction period
	 * @param endDate the end date of the construction period
	 * @return the discount factor
	 */
	public double getDiscountFactor (IdcDate beginDate, IdcDate endDate);

	/**
	 * Get the effective interest rate amount for the date calculated with the indicated year fraction.
	 * The rate is calculated using both the interest rate amount and the fractionOfYear.
	 * The rate returned will be quoted in the same InterestRateUnits as this object's rate.
	 * Efective rate is defined as discountFactor - 1 or the summation of the interest over the year fraction.
	 *
	 * @param fractionOfYear the fraction of a year, as measured by the the day count convention,
	 * 	      of the date for which we want to calculate the effective interest rate amount
	 * @return the effective interest rate amount
	 */
	public double getEffectiveInterestRateAmount (double fractionOfYear);

	/**
	 * Get the effective interest rate amount for the date calculated with the given day count.
	 *
	 * @param beginDate the begin date of the construction period
	 * @param endDate the end date of the construction period
	 * @return the effective interest rate amount
	 */
	public double getEffectiveInterestRateAmount (IdcDate beginDate, IdcDate endDate);

	/**
	 * Get the fixed interest rate amount as a number.
	 *
	 * @return The fixed interest rate amount
	 */
	public double getInterestRateAmount ();

	/**
	 * Set the fixed interest rate amount as a number.
	 *
	 * @param (double) rateAmount The fixed interest rate value to set.
	 */
	public void setInterestRateAmount (double rateAmount);

	/**
	 * Set the fixed interest rate units.
	 *
	 * @param (InterestRateUnits) rateUnits The fixed interest rate units to set.
	 */
	public void setInterestRateUnits (InterestRateUnits rateUnits);

	/**
	 * Return a copy of this FixedInterestRate.
	 * The copy is not rounded to match the original object's rounding type
	 * or precision.
	 *
	 * @return the copied FixedInterestRate.
	 */
	public Object clone ();

}
