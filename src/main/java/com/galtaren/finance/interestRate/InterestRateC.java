package com.galtaren.finance.interestRate;

import com.galtaren.persistence.DependentC;

import java.text.DecimalFormat;

/**
 * Base class in which rounding and formatting both come from the subclass's units; with no units,
 * amounts pass through unchanged.
 */
public abstract class InterestRateC extends DependentC implements InterestRate
{

	/**
	 * Round the interest rate amount to the rounding precision (number of decimal places)
	 * using the rounding type defined by this interest rate object.
	 *
	 * @param amount Amount to be rounded.
	 * @return 	 Rounded result.
	 */
	public double round (double amount)
	{
		// The units getter is called twice; for fixed rates the first call may already create
		// default units.
		if ( getInterestRateUnits() != null ) {
			return getInterestRateUnits().round (amount);
		}
		return amount;
	}

	/**
	 * Return the decimal format.
	 * 
	 * @return the decimal format.
	 */
	protected DecimalFormat getDecimalFormat (Object format)
	{
	   	// Any other argument type, including null, falls back to the one-decimal default.
	   	if (format instanceof String)
	    	return new DecimalFormat ((String) format);
	    else if (format instanceof DecimalFormat)
	    	return (DecimalFormat) format;

	    return new DecimalFormat ("#.0"); // default format with one digit after the dot
	}
	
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
	public DecimalFormat getInterestRateFormat (Object format)
	{
		DecimalFormat df = getDecimalFormat (format);
		if (getInterestRateUnits() != null) {
			// A DecimalFormat passed in is changed in place, not copied, so the caller's instance
			// also gets the new precision.
			df.setMaximumFractionDigits(getInterestRateUnits().getRoundingPrecision());
		}
		return df;
	}
}
