/*
 * Computes the same period and year fractions on a fixed basis, where a year is numberOfDaysInYear
 * days (365 until set) and a coupon period is that length divided by the frequency. Only the day
 * count between dates comes from the calculator. Partial periods still use findInterval to find
 * where the periods of d1 and d2 end and start.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

public class FixedYearAccrualDayCountC extends AccrualDayCountC {	
	/**
	 * This default year length is replaced by setNumberOfDaysInYear, and every divisor in this
	 * class derives from it.
	 */
	private int numberOfDaysInYear = 365;

	public double getFirstPeriodFraction (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		if (d1 == null) throw new IllegalArgumentException("Null date.");

		if (period.getCouponPaymentDates().length == 0 || period.getFrequency() == -1) 
			throw new IllegalArgumentException("Attributes of PeriodParameter not set.");

		IdcDate[] interval = this.findInterval(d1, period);

		// Measures from d1 to the end of its coupon period, using the fixed period length as the
		// divisor.
		return this.getFractionOfPeriod(d1, interval[1], period);
	}
	
	public double getFirstYearFraction (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException {
		if (d1 == null || d2 == null) throw new IllegalArgumentException("Null dates.");
		
		int d = this.getDayCountCalculator().daysBetween(d1, d2);
		int b = this.getNumberOfDaysInYear();
		double f = (double) d / (double) b;
		// Keeps only the fractional part of the span in years: 400 days over 365 is 1.0959, which
		// leaves 0.0959.
		f -= Math.floor(f);
		return f;
	}
	
	public double getFractionOfPeriod (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException {
		if (d1 == null || d2 == null) throw new IllegalArgumentException("Null dates.");

		// -1 is the value that PeriodParameterC starts with before a frequency is set.
		if (period.getFrequency() == -1) throw new IllegalArgumentException("Null frequency.");
		
		int d = this.getDayCountCalculator().daysBetween(d1, d2);
		// Integer division means 365 / 2 gives 182, so 91 days yields 0.5. A frequency of 0 throws
		// ArithmeticException.
		int b = this.getNumberOfDaysInYear() / period.getFrequency();
		
		double f = (double) d / (double) b;
		return f;
	}
	
	public double getFractionOfYear (IdcDate d1, IdcDate d2, PeriodParameter periodt) throws IllegalArgumentException {
		int d = this.getDayCountCalculator().daysBetween(d1, d2);
		double f = (double) d / (double) this.getNumberOfDaysInYear();
		return f;
	}
	
	public double getLastPeriodFraction (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		if (d2 == null) throw new IllegalArgumentException("Null date.");
		
		if (period.getCouponPaymentDates().length == 0 || period.getFrequency() == -1) 
			throw new IllegalArgumentException("Attributes of PeriodParameter not set.");
		
		IdcDate[] interval = this.findInterval(d2, period);
		
		return this.getFractionOfPeriod(interval[0], d2, period);
	}
	
	public double getLastYearFraction (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException {
		// This reuses the remainder of the whole span, so for the same dates it returns the same
		// value as the first-year fraction.
		return this.getFirstYearFraction(d1, d2, period);
	}
	
	public int getNumberOfDaysInYear () {
		return this.numberOfDaysInYear;
	}
	
	public double getNumberOfPeriodsBetween (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		double f1 = this.getFirstPeriodFraction(d1, d2, period);
		int p = this.getNumberOfWholePeriodsBetween(d1, d2, period);
		double f2 = this.getLastPeriodFraction(d1, d2, period);
		return f1 + p + f2;
	}
	
	public int getNumberOfWholePeriodsBetween (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		if (d1 == null || d2 == null) throw new IllegalArgumentException("Null dates.");
	
		if (period.getCouponPaymentDates().length == 0) throw new IllegalArgumentException("Coupon payment dates not set.");
		
		IdcDate[] interval1 = this.findInterval(d1, period);
		IdcDate[] interval2 = this.findInterval(d2, period);
		IdcDate periodStart = interval1[1];
		IdcDate periodEnd = interval2[0];
		
		int i = 0;
		int periodCount = -1;
		IdcDate[] array = period.getCouponPaymentDates();
		// Each pass scans one calendar year from d1's year onward. The year is scanned to its end,
		// so the loop test sees the year's last generated date.
		for (IdcDate tmp = periodStart; tmp.isEarlierThan(periodEnd); i++) {
			for (int j = 0; j < array.length; j++) {
				tmp = DateTimeFactory.newDate(array[j].month(), array[j].dayOfMonth(), d1.year() + i);
				
				// Only dates after d1 and not after d2 are counted; later dates in the final
				// year scanned are skipped.
				if (tmp.isLaterThan(d1) && !tmp.isLaterThan(d2)) {
					periodCount++;
				}
			}
		}
		
		if (periodCount == -1) periodCount++;
		
		return periodCount;
	}
	
	public int getNumberOfWholeYearsBetween (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException {
		if (d1 == null || d2 == null) throw new IllegalArgumentException("Null dates.");

		int d = this.getDayCountCalculator().daysBetween(d1, d2);
		int b = this.getNumberOfDaysInYear();
		double f = (double) d / (double) b;
		// Whole years come from flooring days over the fixed year length: 800 days / 365 = 2.19
		// gives 2.
		int y = (int) Math.floor(f);
		
		return y;
	}
	
	public double getNumberOfYearsBetween (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException {
		if (d1 == null || d2 == null) throw new IllegalArgumentException("Null dates.");
		return 0.0;
	}
	
	/**
	 * There is no range check here. The value becomes the divisor for year fractions, and, once
	 * divided by the frequency, the divisor for period fractions.
	 */
	public void setNumberOfDaysInYear (int days) {
		this.numberOfDaysInYear = days;
	}
}
