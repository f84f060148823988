/*
 * Computes year fractions that divide DayCount days by 365 or 366. The divisor is chosen by
 * whether a reference date falls in a leap year. For the first and last fractions, that reference
 * is the next coupon date after the relevant date, found with findInterval. For getFractionOfYear,
 * it is the PeriodParameter's end date.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.IdcDate;

public class ActualEuroAccrualDayCountC extends ActualYearAccrualDayCountC {

    @Override
    public double getFirstYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
            throws IllegalArgumentException, AccrualDayCountException {
        if (startDate == null)
            throw new IllegalArgumentException("Null date.");
        if (period.getCouponPaymentDates().length == 0)
            throw new IllegalArgumentException("Coupon Payment Dates not set.");
        // interval[1] is the first coupon after startDate; both the numerator's end point and the
        // leap-year test use it.
        IdcDate[] interval = findInterval(startDate, period);
        int days = getDayCountCalculator().daysBetween(startDate, interval[1]);
        int denominator;

        if (interval[1].isLeapYear())
            denominator = 366;
        else
            denominator = 365;
        // For example, 91 days with the next coupon in a leap year gives 91/366, about 0.249.
        double fraction = (double) days / denominator;
        return fraction;
    }
    
    @Override
	public double getFractionOfYear(IdcDate startDate, IdcDate endDate, PeriodParameter period)
			throws IllegalArgumentException {
    	// period.getEndDate() is checked for null as well, because it alone decides the divisor
    	// below.
    	if(startDate==null||endDate==null||period.getEndDate()==null)
    		throw new IllegalArgumentException("Null dates.");
    	int days = getDayCountCalculator().daysBetween(startDate, endDate);
        int denominator = 365;
        if (period.getEndDate().isLeapYear())
            denominator = 366;
    	double fraction = ((double)days) / ((double) denominator);
    	return fraction;
	}
    
    @Override
	public double getLastYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
			throws IllegalArgumentException, AccrualDayCountException {
    	if(endDate==null)
    		throw new IllegalArgumentException("Null date.");
        if (period.getCouponPaymentDates().length == 0)
            throw new IllegalArgumentException("Coupon Payment Dates not set.");
        // startDate is not used; only endDate and the coupon schedule shape the result.
        IdcDate[] interval = findInterval(endDate, period);
        // Days are measured from the coupon before endDate to endDate.
        int days = getDayCountCalculator().daysBetween(interval[0], endDate);
        int denominator;
        // The divisor follows the next coupon's year even though the numerator ends at endDate.
        if (interval[1].isLeapYear())
            denominator = 366;
        else
            denominator = 365;
        double fraction = (double) days / (double)denominator;
        return fraction;
    }

}
