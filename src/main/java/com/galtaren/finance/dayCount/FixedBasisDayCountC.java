package com.galtaren.finance.dayCount;

import com.galtaren.exception.IdcAssertionException;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.time.IdcDate;

/**
 * Base of the day counts whose year has a fixed number of days (360 or 365): the fraction of a
 * year is the number of days between the dates divided by that number. Days are counted as actual
 * calendar days unless a subclass counts them another way.
 */
public abstract class FixedBasisDayCountC extends CalculatorC implements DayCount {

    /**
     * Returns the actual number of calendar days between two dates, in either order.
     */
    public int daysBetween(IdcDate date1, IdcDate date2) {
        IdcAssertionException.assertTrue(date1 != null && date2 != null, "Date shouldn't be null");
        return Math.abs(date1.daysTo(date2));
    }

    /**
     * Returns daysBetween over the number of days in the year.
     */
    public double fractionOfYear(IdcDate date1, IdcDate date2) {
        // Subclasses that override daysBetween feed their own count into this division. Example:
        // ThirtyE360DayCountC over 31 Jan to 31 Mar gives 60 / 360.
        return daysBetween(date1, date2) / (double) getNumberOfDaysInYear();
    }

    /**
     * Get the number of days in a year of this convention.
     */
    public abstract int getNumberOfDaysInYear();
}
