/*
 * Measures spans between two dates as fractions of coupon periods and years, dividing day counts
 * by the actual number of days in the coupon period that holds each end date. Partial periods use
 * the two bounding dates from findInterval, and whole periods come from rebuilding each coupon
 * date's month and day in successive years. Totals add the first fraction, the whole count and the
 * last fraction in that order.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

public abstract class ActualYearAccrualDayCountC extends AccrualDayCountC {
	public double getFirstPeriodFraction (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		if (period.getCouponPaymentDates().length == 0) throw new IllegalArgumentException("Attributes of PeriodParameter not set.");
		
		if (d1 == null) throw new IllegalArgumentException("Null date.");
		
		IdcDate[] interval = this.findInterval(d1, period);
		// A null bound means findInterval could not place d1, and this is reported before any day
		// count is taken.
		if (interval[0] == null || interval[1] == null) {
			throw new PeriodComputationException("Failed to locate the period.");	
		}
				
		// Days left from d1 to the period's end, over the period's actual length: 91 days in a
		// 182-day period gives 0.5.
		int d = this.getDayCountCalculator().daysBetween(d1, interval[1]);
		int b = this.getActualDaysBetween(interval[0], interval[1]);
		
		double f = (double) d / (double) b;
		return f;
	}

	public double getFractionOfPeriod (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException {
		if (d1 == null || d2 == null || period.getAnchorDate() == null || period.getEndDate() == null) throw new IllegalArgumentException("Null dates.");
		
		int d = this.getDayCountCalculator().daysBetween(d1, d2);
		// The anchor and end dates of the PeriodParameter serve as the period here, so no interval
		// lookup is made.
		int b = this.getActualDaysBetween(period.getAnchorDate(), period.getEndDate());
		
		double f = (double) d / (double) b;
		return f;
	}

	public double getLastPeriodFraction (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		if (period.getCouponPaymentDates().length == 0) throw new IllegalArgumentException("Attributes of PeriodParameter not set.");
		
		if (d2 == null) throw new IllegalArgumentException("Null date.");
		
		IdcDate[] interval = this.findInterval(d2, period);
		if (interval[0] == null || interval[1] == null) {
			throw new PeriodComputationException("Failed to locate the period.");
		}
				
		// Days from the period's start up to d2, over the period's actual length.
		int d = this.getDayCountCalculator().daysBetween(interval[0], d2);
		int b = this.getActualDaysBetween(interval[0], interval[1]);
		
		double f = (double) d / (double) b;
		return f;
	}
	
	public double getNumberOfPeriodsBetween (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		double f1 = this.getFirstPeriodFraction(d1, d2, period);
		int p = this.getNumberOfWholePeriodsBetween(d1, d2, period);
		double f2 = this.getLastPeriodFraction(d1, d2, period);
		return f1 + p + f2;
	}
	
	/**
	 * With coupon dates of 1 Jan and 1 Jul, d1 = 1 Mar 2020 and d2 = 1 Mar 2021, the dates 1 Jul
	 * 2020 and 1 Jan 2021 fall strictly inside, so periodCount goes -1, 0, 1 and 1 is returned.
	 */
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
		
		// The test reads the last date built in the previous year's pass against the start of d2's
		// period. If periodStart is not before periodEnd, no year is scanned.
		for (IdcDate tmp = periodStart; tmp.isEarlierThan(periodEnd); i++) {
			for (int j = 0; j < array.length; j++) {
				tmp = DateTimeFactory.newDate(array[j].month(), array[j].dayOfMonth(), d1.year() + i);
				
				// Leaving on the first date past d2 skips any later array entries for that year.
				if (tmp.isLaterThan(d2))
					break;
		
				if (tmp.isLaterThan(d1) && tmp.isEarlierThan(d2)) {
					periodCount++;
				}
			}            
		}

		// Starting at -1 counts the gaps between coupon dates, so zero or one date inside both
		// give 0.
		if (periodCount == -1) periodCount++;
		return periodCount;
	}
	
	public int getNumberOfWholeYearsBetween (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		if (d1 == null || d2 == null) throw new IllegalArgumentException("Null dates.");
	
		if (period.getFrequency() == -1) throw new IllegalArgumentException("Frequency not set.");
		
		// Both operands are int, so the quotient is truncated before it becomes a double: 5
		// periods at frequency 2 gives 2. A frequency of 0 throws ArithmeticException.
		double f = this.getNumberOfWholePeriodsBetween(d1, d2, period) / period.getFrequency();
		int y = (int) Math.floor(f);
		return y;		
	}
	
	public double getNumberOfYearsBetween (IdcDate d1, IdcDate d2, PeriodParameter period) throws IllegalArgumentException, AccrualDayCountException {
		double f1 = this.getFirstYearFraction(d1, d2, period);
		int y = this.getNumberOfWholeYearsBetween(d1, d2, period);
		double f2 = this.getLastYearFraction(d1, d2, period);
		return f1 + y + f2;
	}
	
	/**
	 * Period lengths come from the dates, so the value passed in is discarded.
	 */
	public void setNumberOfDaysInYear (int numberOfDays) {
		// do nothing
	}
}
