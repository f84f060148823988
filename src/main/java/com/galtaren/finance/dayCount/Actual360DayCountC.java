package com.galtaren.finance.dayCount;

/**
 * Act/360 Day Count Implementation
 * <p>
 * The fraction of a year is the number of actual days between the dates divided by 360.
 */
public class Actual360DayCountC extends FixedBasisDayCountC {

	/**
	 * Constructs the instance of Actual360DayCount.
	 */
	public Actual360DayCountC() {
		setName("Act/360");
	}

	/**
	 * Get the number of days in a year.
	 * 
	 * @return 360, for this convention.
	 */
	@Override
	public int getNumberOfDaysInYear() {
		// Example: 90 actual days give 90 / 360 = 0.25.
		return 360;
	}
}
