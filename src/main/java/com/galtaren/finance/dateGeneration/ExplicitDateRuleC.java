package com.galtaren.finance.dateGeneration;

import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for rules that are limited by a year rule and can list the dates they produce between two
 * bounds.
 */
public abstract class ExplicitDateRuleC extends DateRuleC implements ExplicitDateRule {
    private SimpleIntervalYearRule yearRule;

public ExplicitDateRuleC() {
    this(false);
}

public ExplicitDateRuleC(boolean aBoolean) {
    super(aBoolean);
}

/**
 * Walks from firstDate toward secondDate in either direction and excludes both bounds. A
 * generation failure ends the walk and returns the dates found so far, so the list may be short
 * instead of an exception being thrown.
 */
private List datesBetween(IdcDate firstDate, IdcDate secondDate) {
	List dates = new ArrayList();
	IdcDate d;
	boolean forward = firstDate.isEarlierThan(secondDate);
	try {
		d = forward
				? dateAfter(firstDate)
				: dateBefore(firstDate);

		while (forward
			? d.isEarlierThan(secondDate)
			: d.isLaterThan(secondDate)) {
			dates.add(d);
			d = forward
					? dateAfter(d)
					: dateBefore(d);
		}
	}	catch (DateSequenceGenerationException e) {}
	return dates;
}
/**
 * @return A list of IdcDates describing the dates which satisfy this rule between (not including) the first and second dates,
 *	or an empty list if no such IdcDates
 */
public List exclusiveDatesBetween(IdcDate aDate, IdcDate anotherDate) {
	return datesBetween (aDate, anotherDate);
}
/**
 * @return SimpleIntervalYearRule
 */
public SimpleIntervalYearRule getYearRule() {
	return yearRule;
}
/**
 * @return A list of IdcDates describing the dates which satisfy this rule between (including) the first and second dates,
 *	or an empty list if no such IdcDates
 */
public List inclusiveDatesBetween(IdcDate aDate, IdcDate anotherDate) {
	// Adds a satisfying first date at the front, and a satisfying second date at the end unless it
	// is already last, which happens when both bounds are equal.
	List dates = datesBetween (aDate, anotherDate);
	if (isSatisfiedByDate(aDate)) {
		dates.add(0, aDate);
	}
	if ((dates.isEmpty() || ! (dates.get(dates.size() - 1)).equals(anotherDate)) && isSatisfiedByDate(anotherDate)) {
		dates.add(anotherDate);
	}
	return dates;
}
/**
 * @return true if the given date meets the criteria of this DateRule
 */
@Override
public abstract boolean isSatisfiedByDate(IdcDate aDate);
/**
 * @param aRule SimpleIntervalYearRule
 */
@Override
public void setYearRule(SimpleIntervalYearRule aRule) {
	if (aRule == null) {
		throw new IdcNullArgumentException(SimpleIntervalYearRule.class);
	} else {
		yearRule = aRule;
		updateDependencies();
	}
}

/**
 * Hook that setters call after the rule's state changes; subclasses override it to recompute
 * derived state.
 */
protected void updateDependencies() {
}
/**
 * @return true, since this is an ExplicitDateRule.
 */
public boolean isExplicit() {
	return true;
}
}
