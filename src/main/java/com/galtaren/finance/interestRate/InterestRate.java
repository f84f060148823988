package com.galtaren.finance.interestRate;

import com.galtaren.persistence.Dependent;

import java.text.DecimalFormat;

/**
 * Common contract for fixed and floating rates: rounding and display formatting both follow the
 * rate's units.
 */
public interface InterestRate extends Dependent {

	/**
	 * Get the interest rate units.
	 *
	 * @return the interest rate units
	 */
	public InterestRateUnits getInterestRateUnits ();

	/**
	 * Round the interest rate amount to the rounding precision (number of decimal places)
	 * using the rounding type defined by this interest rate object.
	 *
	 * @param amount Amount to be rounded.
	 * @return  Rounded result.
	 */
	public double round (double amount);

	/**
	 * Return the interest rate format. If the argument <code>format<code>
	 * is not null, it will be a <code>String</code> or an instance of
	 * <code>DecimalFormat</code>. If no <code>format<code> is specified, a
	 * default format such as <code>#.0<code> will be used.
	 *
	 * The decimal format will be set so the maximum fraction digits match
	 * this interest rate's rounding precision.
	 *
	 * @param format The format
	 * @return The DecimalFormat for this object.
	 */
	public DecimalFormat getInterestRateFormat (Object format);
}
