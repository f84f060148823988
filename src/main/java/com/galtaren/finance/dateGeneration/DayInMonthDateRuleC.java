package com.galtaren.finance.dateGeneration;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

/**
 * Generates dates on a fixed day of each selected month, clamped to the month's length, within the
 * years allowed by the year rule.
 */
public class DayInMonthDateRuleC extends FixedDateRuleC implements DayInMonthDateRule {
	private int dayInMonth;

public DayInMonthDateRuleC() {
	this(false);
}

public DayInMonthDateRuleC(boolean aBoolean) {
	super(aBoolean);
}

public IdcDate dateAfter(IdcDate aDate) throws DateSequenceGenerationException {
	IdcDate dt = null;
	try {
		dt = aDate;
		int year = dt.year();
		int month = dt.month();
		// Jumps to the next selected month when the current month is not selected or its rule day
		// has been reached; landing on the 1st lets the rule day be recomputed for that month's
		// length.
		if (!isValidMonth(month) ||
			dt.dayOfMonth() >= daySpecifiedByDateRule(dt)) {
			month = nextValidMonth(month);
			// A month number no greater than the current one means the search wrapped past
			// December, so the year rolls forward.
			if (month <= dt.month()) {
				year++;
			}
			dt = DateTimeFactory.newDate(month, 1, year);
		}
		// The year is checked last, so a year the year rule rejects is replaced by its next valid
		// year while the month is kept.
		dt = DateTimeFactory.newDate(month, daySpecifiedByDateRule(dt), thisYearOrNextValidYear(year));
	} catch (DateGenerationException e) {
		throw new DateSequenceGenerationException(e);
	}
	return dt;
}

public IdcDate dateBefore(IdcDate aDate) throws DateSequenceGenerationException {
    IdcDate dt = null;
    try {
        dt = aDate;
        int year = dt.year();
        int month = dt.month();
        // Mirror of dateAfter: a date on or before the rule day moves back to the prior selected
        // month, and wrapping past January steps the year back.
        if (!isValidMonth(month) ||
                dt.dayOfMonth() <= daySpecifiedByDateRule(dt)) {
            month = priorValidMonth(month);
            if (month >= dt.month()) {
                year--;
            }
            dt = DateTimeFactory.newDate(month, 1, year);
        }
        dt = DateTimeFactory.newDate(month, daySpecifiedByDateRule(dt), thisYearOrPriorValidYear(year));
    } catch (DateGenerationException e) {
        throw new DateSequenceGenerationException(e);
    }
    return dt;
}

/**
 * Clamps the rule day to the month length, so a rule day of 31 gives 28 or 29 in February and 30
 * in April.
 */
protected int daySpecifiedByDateRule(IdcDate aDate) {
	// note dayOfMonth can be set to larger than the days in the given month
	return Math.min(getDayInMonth(), aDate.daysInMonth());
}
/**
 * @return the day specified in this rule
 */
@Override
public int getDayInMonth() {
	return dayInMonth;
}
/**
 * @return true if the given date meets the criteria of this DateRule
 */
@Override
public boolean isSatisfiedByDate(IdcDate aDate) {
	return 	isValidMonth(aDate.month()) &&
			isValidYear(aDate.year()) &&
			aDate.dayOfMonth() == daySpecifiedByDateRule(aDate);
}
/**
 * @param aMonth int
 * @return boolean
 */
protected boolean isValidMonth(int aMonth) {
	// Months are 1-based but bits are 0-based, so month 1 reads bit 0.
	return getMonthsBitSet().get(aMonth - 1);
}
/**
 * @param aYear int
 * @return boolean
 */
private boolean isValidYear(int aYear) {
	return getYearRule().isValidYear(aYear);
}
/**
 * @param aMonth int
 * @return int
 */
private int nextValidMonth(int aMonth) throws InvalidMonthOfYearException {
	// Without this guard the recursion below would never end when no month is selected.
	if (! hasMonths()) {
		throw new InvalidMonthOfYearException(aMonth);
	} else {
		int m = aMonth + 1;
		if (m > 12) {
			m = 1;
		}
		// Recursion terminates because at least one month is selected; the wrap from 12 to 1 makes
		// the search circular.
		return isValidMonth(m) ? m : nextValidMonth(m);
	}
}
/**
 * @param aMonth int
 * @return int
 */
private int priorValidMonth(int aMonth) throws InvalidMonthOfYearException {
    if (! hasMonths()) {
        throw new InvalidMonthOfYearException(aMonth);
    } else {
        int m = aMonth - 1;
        if (m < 1) {
            m = 12;
        }
        return isValidMonth(m) ? m : priorValidMonth(m);
    }
}
/**
 * Store dayInMonth.  It must be between 1 and 32, inclusive.
 * @param anInt int
 * @exception InvalidDayOfMonthException if anInt is out of range
 */
@Override
public void setDayInMonth(int anInt) throws InvalidDayOfMonthException {
	// 32 is accepted here, and the clamp in daySpecifiedByDateRule turns it into the month's last
	// day.
	if (anInt < 1 || anInt > 32) {
		throw new InvalidDayOfMonthException(anInt);
	} else {
		dayInMonth = anInt;
		updateDependencies();
	}
}
/**
 * @param aYear int
 * @return int
 */
protected int thisYearOrNextValidYear(int aYear) throws YearOutOfRangeException {
	return isValidYear(aYear) ? aYear : getYearRule().nextValidYear(aYear);
}
/**
 * @param aYear int
 * @return int
 */
private int thisYearOrPriorValidYear(int aYear) throws YearOutOfRangeException {
    return isValidYear(aYear) ? aYear : getYearRule().priorValidYear(aYear);
}
}
