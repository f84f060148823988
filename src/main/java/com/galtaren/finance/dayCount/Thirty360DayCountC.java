package com.galtaren.finance.dayCount;

import com.galtaren.exception.IdcAssertionException;
import com.galtaren.time.IdcDate;

/**
 * 30/360 Day Count Implementation
 * <p>
 * The algorithm is based on the assumption that every month has 30 days and
 * every year has 360 days. A start date on the last day of February is
 * counted as the 30th; an end date on the last day of February is counted as
 * the 30th only if the start date is also on the last day of February.
 */
public class Thirty360DayCountC extends FixedBasisDayCountC {

	/**
	 * Constructs the instance of Thirty360DayCount.
	 */
	public Thirty360DayCountC() {
		// This name is the label that identifies the 30/360 convention; the other 30/360 variants
		// use different labels.
		setName("30/360");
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
		// Dates may come in either order. The count is always taken from the earlier date to the
		// later one, so the result is never negative. Equal dates take the else branch and give 0.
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

		// The end date is moved to the 30th only when the start date is also the last day of
		// February. Example: 28 Feb 2023 to 28 Feb 2024 gives 1*360 + 0 + (28 - 30) = 358.
		if (isLastDayOfFebruary(startDate)) {
			day1 = 30;

			if (isLastDayOfFebruary(endDate)) {
				day2 = 30;
			}
		}

		// This check must run before day1 is clamped below. It still sees day1 as 31 here, and 31
		// satisfies day1 >= 30. Example: 31 Jan to 31 Mar gives 0 + 2*30 + (30 - 30) = 60.
		if (day2 == 31 && day1 >= 30) {
			day2 = 30;
		}

		if (day1 == 31) {
			day1 = 30;
		}

		// Each year counts as 360 days and each month as 30. The day difference may be negative,
		// as in 15 Jan to 1 Feb, which gives 30 + (1 - 15) = 16.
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

	private boolean isLastDayOfFebruary(IdcDate aDate) {
		return (aDate.month() == 2)
				&& (aDate.dayOfMonth() == aDate.daysInMonth());
	}
}
