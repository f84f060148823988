/*
 * Declares the accrual day-count operations as a Calculator: day counts between two dates, both
 * plain and inclusive of both ends, fractions of a period or year, and first, last and
 * whole-period figures measured against a PeriodParameter's coupon schedule. AccrualDayCountC
 * implements the day-count and period-fraction methods. The subclasses shown override the three
 * year-fraction methods that take a PeriodParameter. Methods that take a PeriodParameter may throw
 * IllegalArgumentException for missing input, and some may also throw AccrualDayCountException
 * when no enclosing coupon period can be built.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.time.IdcDate;

public interface AccrualDayCount extends Calculator {
    
    public double accrualFraction(IdcDate startDate, IdcDate endDate, IdcDate periodStartDate, IdcDate periodEndDate) throws java.lang.ArithmeticException;
    
    /**
     * In AccrualDayCountC the result is the absolute day difference, so the order of the two dates
     * does not change it.
     */
    public int daysBetween(IdcDate startDate, IdcDate endDate);

    public double fractionOfPeriod(IdcDate startDate, IdcDate endDate, IdcDate periodStartDate, IdcDate periodEndDate) throws java.lang.ArithmeticException;
    
    public double fractionOfYear(IdcDate startDate, IdcDate endDate ) throws java.lang.ArithmeticException;
    
    public int getActualDaysBetween(IdcDate startDate, IdcDate endDate);
    
    /**
     * The year-fraction implementations shown take their numerator day counts from this DayCount,
     * not from daysBetween.
     */
    public DayCount getDayCountCalculator();
    
    public double getFirstPeriodFraction(IdcDate firstApplicableDate, IdcDate valueDate, PeriodParameter couponPaymentPeriod) throws java.lang.IllegalArgumentException, AccrualDayCountException;
    
    /**
     * The implementations shown measure from firstApplicableDate forward to the first coupon date
     * after it.
     */
    public double getFirstYearFraction(IdcDate firstApplicableDate, IdcDate valueDate, PeriodParameter couponPaymentPeriod) throws java.lang.IllegalArgumentException, AccrualDayCountException;
    
    public double getFractionOfPeriod(IdcDate couponIssueDate, IdcDate couponPaymentDate, PeriodParameter couponPaymentPeriod) throws java.lang.IllegalArgumentException;
    
    public double getFractionOfYear(IdcDate periodStartDate, IdcDate periodEndDate, PeriodParameter cpdt) throws java.lang.IllegalArgumentException;
    
    public double getLastPeriodFraction(IdcDate firstApplicableDate, IdcDate valueDate, PeriodParameter couponPaymentPeriod) throws java.lang.IllegalArgumentException, AccrualDayCountException;
    
    /**
     * The implementations shown measure from the coupon date on or before accrualEndDate up to
     * accrualEndDate.
     */
    public double getLastYearFraction(IdcDate settleDate, IdcDate accrualEndDate, PeriodParameter couponPaymentPeriod) throws java.lang.IllegalArgumentException, AccrualDayCountException;
    
    /**
     * AccrualDayCountC returns a fixed 365.
     */
    public int getNumberOfDaysInYear();
    
    public double getNumberOfPeriodsBetween(IdcDate startDate, IdcDate endDate, PeriodParameter period) throws java.lang.IllegalArgumentException, AccrualDayCountException;
    
    public int getNumberOfWholePeriodsBetween(IdcDate firstApplicableDate, IdcDate valueDate, PeriodParameter couponPaymentPeriod) throws java.lang.IllegalArgumentException, AccrualDayCountException;
    
    public int getNumberOfWholeYearsBetween(IdcDate firstApplicableDate, IdcDate valueDate, PeriodParameter couponPaymentPeriod) throws java.lang.IllegalArgumentException, AccrualDayCountException;
    
    public double getNumberOfYearsBetween(IdcDate firstApplicableDate, IdcDate valueDate, PeriodParameter couponPaymentPeriod) throws java.lang.IllegalArgumentException, AccrualDayCountException;
    
    public double inclusiveAccrualFraction(IdcDate startDate, IdcDate endDate, IdcDate periodStartDate, IdcDate periodEndDate) throws java.lang.ArithmeticException;
    
    /**
     * AccrualDayCountC counts both end dates, giving one more than daysBetween.
     */
    public int inclusiveDaysBetween(IdcDate startDate, IdcDate endDate);
    
    public double inclusiveFractionOfPeriod(IdcDate startDate, IdcDate endDate, IdcDate periodStartDate, IdcDate periodEndDate) throws java.lang.ArithmeticException;
    
    public double inclusiveFractionOfYear(IdcDate startDate, IdcDate endDate) throws java.lang.ArithmeticException;
    
}
