/*
 * Computes year fractions that divide DayCount days by 366 when the measured span contains a 29
 * February, and by 365 otherwise, using containsFeb29. The first and last fractions use
 * findInterval to measure up to the next coupon or from the previous coupon. getFractionOfYear
 * measures between the two given dates.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

public class ActualFRNAccrualDayCountC extends ActualYearAccrualDayCountC {

    @Override
    public double getFirstYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
            throws IllegalArgumentException, AccrualDayCountException {
        if (startDate == null)
            throw new IllegalArgumentException("Null date.");
        if (period.getCouponPaymentDates().length == 0)
            throw new IllegalArgumentException("Coupon Payment Dates not set.");
        IdcDate[] interval = findInterval(startDate, period);
        int days = getDayCountCalculator().daysBetween(startDate, interval[1]);
        interval[1].addDays(1);
        // For example, a span from 1 Dec 2023 to a coupon on 1 Mar 2024 takes in 29 Feb 2024, so
        // the divisor is 366.
        int denominator = containsFeb29(startDate, interval[1])? 366 : 365;
        double fraction = (double) days / denominator;
        return fraction;
    }
    
    @Override
	public double getFractionOfYear(IdcDate startDate, IdcDate endDate, PeriodParameter period)
			throws IllegalArgumentException {
    	if(startDate==null||endDate==null)
    		throw new IllegalArgumentException("Null dates.");
    	int days = getDayCountCalculator().daysBetween(startDate, endDate);
    	 // end is rebuilt from endDate's month, day and year, so endDate is not the receiver of
    	 // the addDays call below.
    	 IdcDate end = DateTimeFactory.newDate(endDate.month(),endDate.dayOfMonth(),
                 endDate.year());
    	end.addDays(1);
         int denominator = containsFeb29(startDate, end)? 366 : 365;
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
        // interval[0] is the coupon on or before endDate; days run from it to endDate.
        IdcDate[] interval = findInterval(endDate, period);
        int days = getDayCountCalculator().daysBetween(interval[0], endDate);

        interval[0].addDays(1);
        IdcDate end = DateTimeFactory.newDate(endDate.month(),endDate.dayOfMonth(),
                endDate.year());
        end.addDays(1);
   int denominator = containsFeb29(interval[0], end)? 366 : 365;
   double fraction = (double) days / (double)denominator;
        return fraction;
    }
}
