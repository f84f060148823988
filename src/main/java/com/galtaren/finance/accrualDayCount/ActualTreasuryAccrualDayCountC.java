/*
 * Computes year fractions as DayCount days divided by the actual length of a coupon period times
 * the coupon frequency. A frequency of -1 is treated as not set. The first and last fractions size
 * their period with findInterval. getFractionOfYear uses the PeriodParameter's anchor and end
 * dates.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.IdcDate;

public class ActualTreasuryAccrualDayCountC extends ActualYearAccrualDayCountC {

    @Override
    public double getFirstYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
            throws IllegalArgumentException, AccrualDayCountException {
        if (startDate == null)
            throw new IllegalArgumentException("Null date.");
        if (period.getFrequency()==-1)
            throw new IllegalArgumentException("Frequency not set.");
        IdcDate[] interval = findInterval(startDate, period);
        int days = getDayCountCalculator().daysBetween(startDate, interval[1]);
        // For example, 90 days in a 181-day period with frequency 2 gives 90/362, about 0.249. A
        // frequency of 0 makes the divisor 0, and because the division is done in double it gives
        // Infinity or NaN rather than throwing.
        int denominator = getActualDaysBetween(interval[0], interval[1]) * period.getFrequency();
        double fraction =(double) days / denominator;
        return fraction;
    }
    
    @Override
	public double getFractionOfYear(IdcDate startDate, IdcDate endDate, PeriodParameter period)
			throws IllegalArgumentException {
    	if(period.getFrequency()==-1)
    		throw new IllegalArgumentException("PeriodParameter not set.");
    	int days= getDayCountCalculator().daysBetween(startDate, endDate);
    	// The anchor-to-end span of the PeriodParameter is the period.
    	int denominator =getActualDaysBetween(period.getAnchorDate(), period.getEndDate()) * period.getFrequency();
    	double fraction =(double) days /denominator;
    	return fraction;
	}
    
    @Override
	public double getLastYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
			throws IllegalArgumentException, AccrualDayCountException {
    	// Unlike the other two methods, this one makes no null or frequency check first. An empty
    	// coupon schedule or a null endDate fails inside findInterval.
    	IdcDate[] interval = findInterval(endDate, period);
    	 int days = getDayCountCalculator().daysBetween(interval[0], endDate);
    	 int denominator = getActualDaysBetween(interval[0], interval[1]) * period.getFrequency();
         double fraction = (double) days /(double)denominator;
         return fraction;
    }
}
