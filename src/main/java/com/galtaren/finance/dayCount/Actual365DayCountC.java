package com.galtaren.finance.dayCount;

/**
 * Act/365 Day Count Implementation
 * <p>
 * The fraction of a year is the number of actual days between the dates divided by 365.
 */
public class Actual365DayCountC extends FixedBasisDayCountC {

	/**
	 * Constructs the instance of Actual365DayCount.
	 */
	public Actual365DayCountC() {
		setName("Act/365");
	}

	/**
	 * Get the number of days in a year.
	 * 
	 * @return 365, for this convention.
	 */
	@Override
	public int getNumberOfDaysInYear() {
		// Example: 73 actual days give 73 / 365 = 0.2.
		return 365;
	}
}
