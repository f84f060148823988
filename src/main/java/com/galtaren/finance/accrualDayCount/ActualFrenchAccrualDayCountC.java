/*
 * Computes year fractions that divide DayCount days by 365 or 366, with the choice made by the
 * leap status of the year before a reference date. The first fraction looks at the year before the
 * next coupon, and the last fraction at the year before the previous coupon, both found with
 * findInterval. getFractionOfYear uses the PeriodParameter's end date as its reference.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.IdcDate;

public class ActualFrenchAccrualDayCountC extends ActualYearAccrualDayCountC {

    @Override
    public double getFirstYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
            throws IllegalArgumentException, AccrualDayCountException {
        if (startDate == null)
            throw new IllegalArgumentException("Null date.");
        if (period.getCouponPaymentDates().length == 0)
            throw new IllegalArgumentException("Coupon Payment Dates not set.");
        // interval[1] is the first coupon after startDate; days are counted up to it.
        IdcDate[] interval = findInterval(startDate, period);
        int days = getDayCountCalculator().daysBetween(startDate, interval[1]);
        int denominator;

        // The value returned by addYears(-1) is tested, so interval[1] itself is not the receiver
        // of the leap-year check. For example, a next coupon on 1 Mar 2025 tests 2024 and gives
        // 366.
        if ((interval[1].addYears(-1)).isLeapYear())
            denominator = 366;
        else
            denominator = 365;
        double fraction = (double) days / denominator;
        return fraction;
    }
    
    @Override
	public double getFractionOfYear(IdcDate startDate, IdcDate endDate, PeriodParameter period)
			throws IllegalArgumentException {
    	// period.getEndDate() must be present, since the divisor is taken from it.
    	if(startDate==null||endDate==null||period.getEndDate()==null)
    		throw new IllegalArgumentException("Null dates.");
    	int days = getDayCountCalculator().daysBetween(startDate, endDate);
        int denominator = 365;
        IdcDate tmp = period.getEndDate();
        tmp.addYears(-1);
        if (tmp.isLeapYear())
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
        IdcDate[] interval = findInterval(endDate, period);
        int days = getDayCountCalculator().daysBetween(interval[0], endDate);
        int denominator;
        // This tests the year before the previous coupon, not before the next one as the
        // first-year fraction does.
        if ((interval[0].addYears(-1)).isLeapYear())
            denominator = 366;
        else
            denominator = 365;
        double fraction = (double) days /(double) denominator;
        return fraction;
    }
}
