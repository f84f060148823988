/*
 * Serves as the shared base for accrual day counts. It holds the DayCount calculator in an
 * EclipseLink value holder, counts days between dates, and divides day counts into period
 * fractions. It also offers two helpers for subclasses: findInterval, which places a date between
 * the coupon dates surrounding it, and containsFeb29, which tells whether a span crosses a leap
 * day. Subclasses combine findInterval with getDayCountCalculator().daysBetween for their
 * numerators and use containsFeb29 or leap-year checks to choose a 365 or 366 denominator.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.exception.IdcAssertionException;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.io.Serializable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class AccrualDayCountC extends CalculatorC implements AccrualDayCount, AccrualDayCountAdmin, Serializable{
    
    /**
     * Wrapped in a ValueHolder so EclipseLink indirection can supply the DayCount lazily; the
     * getter and setter go through getValue and setValue.
     */
    private ValueHolderInterface dayCountCalculator = new ValueHolder(); 
    
    @Override
    public double accrualFraction(IdcDate startDate, IdcDate endDate, IdcDate periodStartDate, IdcDate periodEndDate) {
        return 0;
    }
    
    /**
     * Returns true when some February 29 falls within the span. It trims the start year and end
     * year to those whose leap day can lie in range, then tests each remaining year for a leap
     * year.
     */
    protected boolean containsFeb29(IdcDate startDate, IdcDate endDate) {
        int startYear = startDate.year();
        int endYear = endDate.year();
        // The start year's leap day counts only if that year is a leap year and startDate is not
        // past February. For example, a start of 1 March 2024 moves the search to 2025.
        if(!startDate.isLeapYear() || startDate.month()>2 ) startYear++;
        IdcDate day = DateTimeFactory.newDate(2, 1, endYear);
        IdcDate endofFeb = DateTimeFactory.newDate(2, day.daysInMonth(), endYear);
        // The end year counts only if it is a leap year and endDate is not before the last day of
        // February. For example, an end of 1 February 2025 drops the search back to 2024. With a
        // start of 1 March 2024, the loop then never runs and the result is false.
        if (!endDate.isLeapYear()||endDate.isEarlierThan(endofFeb)) endYear--;
        boolean foundFeb29 = false;
        IdcDate tempDate = DateTimeFactory.newDate(startDate.month(), startDate.dayOfMonth(), startYear);
        // Each pass tests the year held in tempDate and moves it on by the date returned from
        // addYears(1); the loop stops at the first leap year.
        for (; !foundFeb29 && startYear <= endYear; startYear++) {
            if (tempDate.isLeapYear()) {
                foundFeb29 = true;
            }
            tempDate = tempDate.addYears(1);
        }
        return foundFeb29;
    }
    
    @Override
    public int daysBetween(IdcDate startDate, IdcDate endDate) {
        // A null date fails the assertion before daysTo is called.
        IdcAssertionException.assertTrue(startDate != null && endDate != null, "Date shouldn't be null");
        return Math.abs(startDate.daysTo(endDate));
    }

    /**
     * Returns {previous, next}: the coupon dates just before and just after date. The coupon dates
     * supply only month and day and are placed in date's year. The first coupon later than date
     * becomes next, so the array must be in calendar order. A date equal to a coupon date becomes
     * that coupon's start. For example, with coupons on 15 Jan and 15 Jul, 10 Mar 2023 gives [15
     * Jan 2023, 15 Jul 2023], and 5 Jan 2023 gives [15 Jul 2022, 15 Jan 2023].
     */
    public IdcDate[] findInterval(IdcDate date, PeriodParameter period) throws AccrualDayCountException {

        // Callers check that this array is not empty, since index len - 1 would be -1.
        IdcDate[] CPDates = period.getCouponPaymentDates();
        IdcDate tmp = null;
        IdcDate previous = null, next = null;
        int len = CPDates.length;

        /*
         * Checks last coupon of Previous Year.
         */
        previous = DateTimeFactory.newDate(CPDates[len - 1].month(), CPDates[len - 1].dayOfMonth(),
                date.year() - 1);

        for (int i = 0; i < CPDates.length; i++) {
              tmp = DateTimeFactory.newDate(CPDates[i].month(), CPDates[i].dayOfMonth(), date.year());
            if (tmp.isLaterThan(date)) {
                next = tmp;
                break;
            }
            previous = tmp;
        }
       
        /*
         * Checks first coupon of NextYear
         */
        
        if (next == null) {
            // No coupon in date's year is later than date, so the period runs from this year's
            // last coupon to next year's first. For example, 1 Aug 2023 gives [15 Jul 2023, 15 Jan
            // 2024].
            previous = tmp;
            tmp = DateTimeFactory.newDate(CPDates[0].month(), CPDates[0].dayOfMonth(), date.year() + 1);
            if(tmp.isLaterThan(date))next=tmp;
        }

        // An unordered or unusable schedule ends here with PeriodComputationException rather than
        // returning a reversed interval.
        if (previous == null||next==null||previous.isLaterThan(next))
            throw new PeriodComputationException("Failed to construct the period enclosing given date.");

        IdcDate[] interval = new IdcDate[2];
        interval[0] = previous;
        interval[1] = next;
        return interval;
    }

    @Override
    public double fractionOfPeriod(IdcDate startDate, IdcDate endDate, IdcDate periodStartDate, IdcDate periodEndDate) {
        // For example, 30 days out of a 181-day period gives 30/181, about 0.166. The numerator is
        // a double, so the division is not integer division.
        double dayCount1 = daysBetween(startDate, endDate);
        int dayCount2  =  daysBetween(periodStartDate, periodEndDate);
       
        // A zero-length period, where the start and end are the same date, is reported as an
        // ArithmeticException instead of producing Infinity.
        if (dayCount2 == 0)
            throw new ArithmeticException("Attempt to divide by zero");
        return dayCount1 / dayCount2;
    }

    @Override
    public double fractionOfYear(IdcDate startDate, IdcDate endDate) {
        return 0;
    }
    
    @Override
    public int getActualDaysBetween(IdcDate startDate, IdcDate endDate) {
        IdcAssertionException.assertTrue(startDate!=null&&endDate!=null, "Date shouldn't be null");
        return Math.abs(startDate.daysTo(endDate));
    }

    @Override
    public DayCount getDayCountCalculator() {
        return (DayCount) dayCountCalculator.getValue();
    }

    @Override
    public int getNumberOfDaysInYear() {
        return 365;
    }

    @Override
    public double inclusiveAccrualFraction(IdcDate startDate, IdcDate endDate, IdcDate periodStartDate, IdcDate periodEndDate) {
        return 0;
    }

    @Override
    public int inclusiveDaysBetween(IdcDate startDate, IdcDate endDate) {
        // Both end dates are counted, so the same date twice gives 1.
        return daysBetween(startDate, endDate)+1;
    }

    @Override
    public double inclusiveFractionOfPeriod(IdcDate startDate, IdcDate endDate, IdcDate periodStartDate, IdcDate periodEndDate) {
        double dayCount1 = inclusiveDaysBetween(startDate,endDate);
        int dayCount2 = inclusiveDaysBetween(periodStartDate, periodEndDate );
       
        if (dayCount2 == 0)
            throw new ArithmeticException("Attempt to divide by zero");
        return dayCount1 / dayCount2;
    }

    @Override
    public double inclusiveFractionOfYear(IdcDate startDate, IdcDate endDate ) {
        return 0;
    }
    
    /**
     * Setters
     */
    
    @Override
    public void setDayCountCalculator(DayCount aDayCountCalculator) {
        dayCountCalculator.setValue(aDayCountCalculator);
    }
  

    
}
