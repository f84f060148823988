package com.galtaren.finance.dayCount;

import com.galtaren.exception.IdcAssertionException;
import com.galtaren.time.IdcDate;

/**
 * 30U/360 Day Count Implementation
 * <p>
 * The algorithm is based on the assumption that every month has 30 days and
 * every year has 360 days. An end date on the 31st is counted as the 30th
 * only if the start date is on the 30th or 31st.
 */
public class ThirtyU360DayCountC extends FixedBasisDayCountC {

	/**
	 * Constructs the instance of ThirtyU360DayCount.
	 */
	public ThirtyU360DayCountC() {
		// This name is the label that identifies the 30U/360 convention.
		setName("30U/360");
	}

	/**
	 * Returns the number of days between two dates.
	 * 
	 * @param date1
	 *            The first date to start calculations
	 * @param date2
	 *            The second date to finish calculations
	 * @return The number of days between two dates.
	 */
	@Override
	public int daysBetween(IdcDate date1, IdcDate date2) {
		IdcAssertionException.assertTrue((date1 != null) || (date2 != null),
				"Date shouldn't be null");
		IdcDate startDate = null;
		IdcDate endDate = null;
		int year1 = 0;
		int year2 = 0;
		int month1 = 0;
		int month2 = 0;
		int day1 = 0;
		int day2 = 0;

		// The dates are ordered so the result is never negative. Equal dates take the else branch
		// and give 0.
		if (date1.isEarlierThan(date2)) {
			startDate = date1;
			endDate = date2;
		} else {
			startDate = date2;
			endDate = date1;
		}

		year1 = startDate.year();
		year2 = endDate.year();
		month1 = startDate.month();
		month2 = endDate.month();
		day1 = startDate.dayOfMonth();
		day2 = endDate.dayOfMonth();

		// A start on the 31st is counted as the 30th. Example: 31 Jan to 28 Feb gives
		// 30 + (28 - 30) = 28. From 31 Jan to 31 Mar both days end up 30,
		// so the result is 60.
		if ((day1 == 30 || day1 == 31) && (day2 == 31)) {
			day2 = 30;
		}
		if (day1 == 31) {
			day1 = 30;
		}

		return (year2 - year1) * 360 + (month2 - month1) * 30
				+ (day2 - day1);
	}

	/**
	 * Get the number of days in a year.
	 * 
	 * @return the number of days in a year, which is always 360 for this
	 *         convention.
	 */
	@Override
	public int getNumberOfDaysInYear() {
		return 360;
	}

	private boolean isLastDayOfFebruary(IdcDate date) {
		return (date.month() == 2)
				&& (date.dayOfMonth() == date.daysInMonth());
	}

}
