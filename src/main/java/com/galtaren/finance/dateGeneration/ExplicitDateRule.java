package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

/**
 * An ExplicitDateRule describes rules for generating specific dates in a region bounded by
 * a set of year rules. <p>
 * Methods begin with the operation name, e.g. "dateAfter" or "isLastDateInSequence",
 * followed by the "nounWarrant," which may be "Year," "Month," "Day" or a combination, such as
 * "YearAndMonth."  The noun warrant specifies a kind of date pattern that describes the date.
 * For instance, "YearAndMonth" refers to a pattern of dates that are all in the given
 * month/year of the given date. <p>
 */
public interface ExplicitDateRule extends DateRule {
/**
 * @return SimpleIntervalYearRule
 */
SimpleIntervalYearRule getYearRule();
/**
 * @return true if the given date meets the criteria of this DateRule
 */
boolean isSatisfiedByDate(IdcDate aDate);
/**
 * @param aRule SimpleIntervalYearRule
 */
void setYearRule(SimpleIntervalYearRule aRule);
}
