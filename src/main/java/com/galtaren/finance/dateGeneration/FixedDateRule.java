package com.galtaren.finance.dateGeneration;

import java.util.List;

/**
 * A FixedDateRule describes rules for generating specific dates in a region bounded by
 * a set of Months. <p>
 * Methods begin with the operation name, e.g. "dateAfter" or "isLastDateInSequence",
 * followed by the "nounWarrant," which may be "Year," "Month," "Day" or a combination, such as
 * "YearAndMonth."  The noun warrant specifies a kind of date pattern that describes the date.
 * For instance, "YearAndMonth" refers to a pattern of dates that are all in the given
 * month/year of the given date. <p>
 *
 */
public interface FixedDateRule extends ExplicitDateRule {
/**
 * @return A List of Integers representing month numbers, 1 through 12
 */
List getMonths();
/**
 * Store the months in aList.  Each month must be 1 through 12.
 * @exception com.galtaren.finance.dateGeneration.InvalidMonthOfYearException if a month is out of range
 */
void setMonths(List aList) throws InvalidMonthOfYearException;
}
