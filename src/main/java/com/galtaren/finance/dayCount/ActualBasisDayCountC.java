package com.galtaren.finance.dayCount;

import com.galtaren.exception.IdcAssertionException;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.time.IdcDate;

/**
 * Base of the day counts on an actual year basis: days are actual calendar days, and the days that
 * fall in each calendar year are divided by the actual length of that year (365 or 366).
 */
public abstract class ActualBasisDayCountC extends CalculatorC implements DayCount {

    /**
     * Returns the actual number of calendar days between two dates, in either order.
     */
    public int daysBetween(IdcDate date1, IdcDate date2) {
        IdcAssertionException.assertTrue(date1 != null && date2 != null, "Date shouldn't be null");
        return Math.abs(date1.daysTo(date2));
    }

    /**
     * Returns daysBetween plus one, so that both dates count.
     */
    public int inclusiveDaysBetween(IdcDate date1, IdcDate date2) {
        // Example: the same date passed twice gives 1.
        return daysBetween(date1, date2) + 1;
    }

    /**
     * Returns the fraction of a year between two dates: the days in the first and last calendar
     * years over the length of those years, plus one for each whole year between them.
     */
    public double fractionOfYear(IdcDate date1, IdcDate date2) {
        IdcAssertionException.assertTrue(date1 != null && date2 != null, "Date shouldn't be null");
        IdcDate start = date1.minimum(date2);
        IdcDate end = date1.maximum(date2);
        // Example: 1 Jan 2024 to 1 Jul 2024 gives 182 / 366.
        if (start.year() == end.year()) {
            return start.daysTo(end) / (double) start.daysInYear();
        }
        // Example: 1 Jul 2023 to 1 Jul 2025 gives 184/365 + 1 + 181/365 = 2.0, where the 1 stands
        // for the whole year 2024.
        IdcDate startOfNextYear = start.firstDateOfYear().addYears(1);
        return start.daysTo(startOfNextYear) / (double) start.daysInYear()
                + (end.year() - start.year() - 1)
                + end.firstDateOfYear().daysTo(end) / (double) end.daysInYear();
    }

    /**
     * Returns the fraction of a year between two dates with the later date included.
     */
    public double inclusiveFractionOfYear(IdcDate date1, IdcDate date2) {
        IdcAssertionException.assertTrue(date1 != null && date2 != null, "Date shouldn't be null");
        // Moving the later date on by one day counts that day in full. The same date passed twice
        // gives 1 / 365 in a common year.
        return fractionOfYear(date1.minimum(date2), date1.maximum(date2).nextDate());
    }

    /**
     * Get the nominal number of days in a year, 365; fractionOfYear itself takes the actual
     * length of each calendar year.
     */
    public int getNumberOfDaysInYear() {
        return 365;
    }
}
