/*
 * Computes year fractions for an actual-days count that splits spans across calendar years. Each
 * method takes its day count from the DayCount calculator. When both input dates fall in the same
 * year, it divides that count by the length of that year. Otherwise it returns getSpecialb, which
 * adds the remaining fraction of the first year, the whole years in between and the elapsed
 * fraction of the last year. The first and last fractions use findInterval to pick the coupon date
 * bounding the accrual.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.IdcDate;

public class ActualAccrualDayCountC extends ActualYearAccrualDayCountC {

    @Override
    public double getFirstYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
            throws IllegalArgumentException, AccrualDayCountException {
        if (startDate == null || endDate == null)
            throw new IllegalArgumentException("Null date.");
        if (period.getCouponPaymentDates().length == 0)
            throw new IllegalArgumentException("Coupon Payment Dates not set.");
        // interval[1] is the first coupon after startDate, and it ends the first accrual period.
        IdcDate[] interval = findInterval(startDate, period);
        int days = getDayCountCalculator().daysBetween(startDate, interval[1]);
        double denominator;
        // The year check uses the caller's two dates, not the coupon date, to decide which branch
        // to take.
        if (startDate.year() == endDate.year())
            denominator = startDate.daysInYear();
        else {
            // In this branch the DayCount result above is not used; the fraction is built from
            // calendar-year lengths instead.
            return getSpecialb(startDate, interval[1]);
        }
        double fraction = days / denominator;
        return fraction;
    }
    
    @Override
    public double getFractionOfYear(IdcDate startDate, IdcDate endDate, PeriodParameter couponPaymentPeriod)
            throws IllegalArgumentException {
        if (startDate == null || endDate == null)
            throw new IllegalArgumentException("Null date.");
        int days = getDayCountCalculator().daysBetween(startDate, endDate);
        double denominator;
        if (startDate.year() == endDate.year())
            denominator = startDate.daysInYear();
        else {
            return getSpecialb(startDate, endDate);
        }
        double fraction = days / denominator;
        return fraction;
    }

    @Override
    public double getLastYearFraction(IdcDate startDate, IdcDate endDate, PeriodParameter period)
            throws IllegalArgumentException, AccrualDayCountException {
        if (startDate == null || endDate == null)
            throw new IllegalArgumentException("Null date.");
        if (period.getCouponPaymentDates().length == 0)
            throw new IllegalArgumentException("Coupon Payment Dates not set.");
        // interval[0] is the coupon on or before endDate, and it starts the last accrual period.
        IdcDate[] interval = findInterval(endDate, period);
        int days = getDayCountCalculator().daysBetween(interval[0], endDate);
        double denominator;
        if (startDate.year() == endDate.year())
            denominator = startDate.daysInYear();
        else {
            return getSpecialb(interval[0], endDate);
        }
        double fraction = days / denominator;
        return fraction;
    }

    /**
     * Splits a span over calendar years. For example, a start with dayOfYear 335 in a 365-day year
     * adds 30/365. An end two years later adds 1 whole year plus its dayOfYear over its year
     * length, such as 31/365, for a total of about 1.167.
     */
    private double getSpecialb(IdcDate startDate, IdcDate endDate) {
        double partialFirstYear = startDate.daysInYear() - startDate.dayOfYear();
        double wholeYears = partialFirstYear / startDate.daysInYear();
        // The count is 0 when the dates are in consecutive years; the caller's branch means they
        // never share a year.
        double fullYears = endDate.year() - startDate.year() - 1;
        double partialLastYear =(double) endDate.dayOfYear() / endDate.daysInYear();
        
        return wholeYears + fullYears + partialLastYear;
    }


}
