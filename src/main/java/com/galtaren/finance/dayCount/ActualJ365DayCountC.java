package com.galtaren.finance.dayCount;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

/**
 * Act/365J Day Count Implementation
 * <p>
 * Actual days between the dates, leaving out each 29 February, divided by 365.
 */
public class ActualJ365DayCountC extends FixedBasisDayCountC {

	/**
	 * Constructs the instance of ActualJ365DayCount.
	 */
	public ActualJ365DayCountC() {
		setName("Act/365J");
	}

	/**
	 * Returns the number of actual days between two dates, in either order, not counting a 29
	 * February that falls after the earlier date and on or before the later one.
	 */
	@Override
	public int daysBetween(IdcDate date1, IdcDate date2) {
		int days = super.daysBetween(date1, date2);
		IdcDate start = date1.minimum(date2);
		IdcDate end = date1.maximum(date2);
		// Example: 28 Feb 2024 to 1 Mar 2024 gives 1, not 2. A start on 29 Feb is kept, since
		// counting begins the day after the start.
		for (int year = start.year(); year <= end.year(); year++) {
			// 1 February is used only to test whether the year is a leap year.
			IdcDate feb = DateTimeFactory.newDate(2, 1, year);
			if (feb.isLeapYear()) {
				IdcDate feb29 = DateTimeFactory.newDate(2, 29, year);
				if (feb29.isLaterThan(start) && feb29.isEarlierThanOrEqualTo(end)) {
					days--;
				}
			}
		}
		return days;
	}

	/**
	 * Get the number of days in a year.
	 * 
	 * @return 365, for this convention.
	 */
	@Override
	public int getNumberOfDaysInYear() {
		return 365;
	}
}
