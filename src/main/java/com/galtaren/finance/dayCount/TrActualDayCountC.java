package com.galtaren.finance.dayCount;

import com.galtaren.time.IdcDate;

/**
 * Tr/ACT Day Count Implementation
 * <p>
 * The fraction of a year is the number of days between two dates divided by
 * the number of days in the year.
 */
public class TrActualDayCountC extends ActualBasisDayCountC {

	/**
	 * Constructs the instance of TrActualDayCount.
	 */
	public TrActualDayCountC() {
		// This name is the label that identifies the Tr/ACT convention.
		setName("Tr/ACT");
	}

	/**
	 * Returns a double value corresponding to the fraction between two dates in
	 * a year.
	 * 
	 * @param date1
	 *            The first date to start calculations
	 * @param date2
	 *            The second date to finish calculations
	 * @return A double value corresponding to the fraction between two dates in
	 *         a year. If both arguments are the same object, an arithmetic
	 *         exception is thrown.
	 */
	@Override
	public double fractionOfYear(IdcDate date1, IdcDate date2) {
		double t = 0.0;

		// This is a reference comparison. Two distinct but equal date objects pass it, daysBetween
		// returns 0, t becomes Infinity, and the result is 0.0.
		if (date1 == date2) {
			throw new ArithmeticException("Possible division by zero");
		} else {
			// Taking 1/t gives daysBetween / daysInYear. Example: 90 days in a 360-day year gives
			// t = 4 and a result of 0.25.
			t = getNumberOfDaysInYear() / (double) daysBetween(date1, date2);
		}

		return 1 / t;
	}

	/**
	 * Returns a double value corresponding to the inclusive fraction between
	 * two dates in a year. Inclusive means that the fraction value returned
	 * considers the fact that date2 is included in the interval [date1, date2]
	 * and not only date1 up to, but not including date2.
	 * 
	 * @param date1
	 *            The first date to start calculations
	 * @param date2
	 *            The second date to finish calculations
	 * @return A double value corresponding to the inclusive fraction between
	 *         two dates in a year.
	 */
	@Override
	public double inclusiveFractionOfYear(IdcDate date1, IdcDate date2) {
		double t = 0.0;
		// There is no identity guard here, because the inclusive count is never expected to be
		// zero. The result is inclusiveDays / daysInYear.
		t = getNumberOfDaysInYear()
				/ (double) inclusiveDaysBetween(date1, date2);
		return 1 / t;
	}

}
