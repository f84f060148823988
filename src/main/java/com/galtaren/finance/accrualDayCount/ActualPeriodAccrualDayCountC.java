/*
 * Computes year fractions whose divisor depends on whether a whole coupon period contains 29
 * February: 366 if it does, 365 otherwise. For the first and last fractions, the period is the one
 * findInterval builds around the relevant date, while the numerator covers only part of it.
 * getFractionOfYear uses the PeriodParameter's anchor-to-end span as the period.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.IdcDate;

public class ActualPeriodAccrualDayCountC extends ActualYearAccrualDayCountC {

    @Override
    public double getFirstYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
            throws IllegalArgumentException, AccrualDayCountException {
        if (startDate == null)
            throw new IllegalArgumentException("Null date.");
        if (period.getCouponPaymentDates().length == 0)
            throw new IllegalArgumentException("Coupon Payment Dates not set.");
        IdcDate[] interval = findInterval(startDate, period);

        int days = getDayCountCalculator().daysBetween(startDate, interval[1]);
        // The leap-day test covers the whole period from previous to next coupon, not just the
        // days counted. So starting on 1 Apr 2024 inside a period from 15 Jan 2024 to 15 Jul 2024
        // still uses 366.
        int denominator = (containsFeb29(interval[0], interval[1])) ? 366 : 365;
        double fraction = (double) days / denominator;
        return fraction;
    }
    
    @Override
	public double getFractionOfYear(IdcDate startDate, IdcDate endDate, PeriodParameter period)
			throws IllegalArgumentException {
    	// Both anchor and end dates are required, because containsFeb29 reads the year, month and
    	// day of each.
    	if(startDate==null||endDate==null||period.getAnchorDate()== null||period.getEndDate()==null)
    		throw new IllegalArgumentException("Null dates");
    	int days = getDayCountCalculator().daysBetween(startDate, endDate);
        int denominator = containsFeb29(period.getAnchorDate(), period.getEndDate()) ? 366 : 365;
    	double fraction = ((double)days) / ((double) denominator);
    	return fraction;
	}
    
    @Override
	public double getLastYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
			throws IllegalArgumentException, AccrualDayCountException {
    	if(endDate==null)
    		throw new IllegalArgumentException("Null date.");
    	 if (period.getCouponPaymentDates().length==0 )
         	throw new IllegalArgumentException("Coupon Payment Dates not set.");
        IdcDate[] interval = findInterval(endDate, period);
        int days = getDayCountCalculator().daysBetween(interval[0], endDate);
        int denominator;
        // As in the first-year fraction, the whole enclosing coupon period decides the divisor.
        if (containsFeb29(interval[0], interval[1]))
            denominator = 366;
        else
            denominator = 365;
        double fraction = (double) days / denominator;
        return fraction;
    }
}
