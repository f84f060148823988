package com.galtaren.finance.dayCount;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.time.IdcDate;

/**
 * A day count convention, such as Act/360 or 30/360: counts the days between two dates and turns
 * them into a fraction of a year. Day counts are persistent calculators, known by their short
 * name.
 */
public interface DayCount extends Calculator {

    /**
     * Returns the number of days between two dates under this convention, never negative.
     *
     * @param date1 The first date
     * @param date2 The second date
     * @return The number of days between the two dates.
     */
    public int daysBetween(IdcDate date1, IdcDate date2);

    /**
     * Returns the fraction of a year between two dates under this convention.
     *
     * @param date1 The first date
     * @param date2 The second date
     * @return The fraction of a year between the two dates.
     */
    public double fractionOfYear(IdcDate date1, IdcDate date2) throws java.lang.ArithmeticException;
}
