/*
 * Generates dates by stepping a fixed date period forward or backward from a start date, moving
 * each result to the last day of its month when the end-of-month flag is set. The n-step methods
 * multiply the period before adding or subtracting it. The list methods compute the k-th date from
 * the original start rather than from the previous result. inclusiveDatesBetween builds on
 * exclusiveDatesBetween.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

public class PeriodicDateRuleC extends DateRuleC implements com.galtaren.finance.dateGeneration.PeriodicDateRule {


private DatePeriod datePeriod;                                                                                 private boolean endOfMonth;
public PeriodicDateRuleC() {

    super();
	setShared(true);
}
public IdcDate dateAfter(IdcDate aDate) {

    IdcDate dateAfter;

	dateAfter = aDate.addDatePeriod(getDatePeriod());

	if (getEndOfMonth())
	    dateAfter = dateAfter.lastDateOfMonth();

	return dateAfter;
}
/**
 * Returns the date n periods after the specified date.
 */
public IdcDate dateAfter(IdcDate aDate, int n) {

    IdcDate dateAfter;

	dateAfter = aDate.addDatePeriod(getDatePeriod().multiplyDatePeriod(n));

	if (getEndOfMonth())
 	    dateAfter = dateAfter.lastDateOfMonth();

	return dateAfter;
}
public IdcDate dateBefore(IdcDate aDate) {

    IdcDate dateBefore;

	dateBefore = aDate.subtractDatePeriod(getDatePeriod());

	if (getEndOfMonth())
	    dateBefore = dateBefore.lastDateOfMonth();

	return dateBefore;
}
/**
 * Returns the date n periods before the specified date.
 */
public IdcDate dateBefore(IdcDate aDate, int n) {

    IdcDate dateBefore;

	dateBefore = aDate.subtractDatePeriod(getDatePeriod().multiplyDatePeriod(n));

	if (getEndOfMonth())
	    dateBefore = dateBefore.lastDateOfMonth();

	return dateBefore;
}
public List exclusiveDatesBetween(IdcDate fromDate, IdcDate toDate) {

    int n;
	IdcDate d = null;
	DatePeriod dp = getDatePeriod();
	List dates = new ArrayList();

	// The first date is one period from fromDate, so the counter for the next date starts at 2.
	n = 2;

	if (fromDate.isEarlierThanOrEqualTo(toDate)){
	    d = dateAfter (fromDate);
	    // Stops at the first date not strictly before toDate, so toDate itself is never added
	    // here.
	    while (d.isEarlierThan (toDate)) {
            dates.add(d);
        	d = dateAfter (fromDate,n);
	        n++;
        }
	}
	else {
	    d = dateBefore(fromDate);
	    // Backward mirror of the forward loop: it collects dates strictly after toDate.
	    while (d.isLaterThan (toDate)){
            dates.add (d);
    	    d = dateBefore (fromDate,n);
	        n++;
        }
	}

	return dates;
}
public DatePeriod getDatePeriod() {

    return datePeriod;
}
public boolean getEndOfMonth() {

    return endOfMonth;
}
public List inclusiveDatesBetween(IdcDate fromDate, IdcDate toDate) {

    IdcDate d;
	List dates;
	DatePeriod dp;

	dates = exclusiveDatesBetween(fromDate,toDate);

	// Tries the step just past the last exclusive date: with 3 exclusive dates it builds fromDate
	// plus 4 periods. That date is added only if it falls on toDate.
	dp = getDatePeriod().multiplyDatePeriod(dates.size()+1);

	d = (fromDate.isEarlierThanOrEqualTo(toDate)) ? fromDate.addDatePeriod(dp) : fromDate.subtractDatePeriod(dp);


	if (getEndOfMonth())
	    d = d.lastDateOfMonth();

	if (d.isSameAs (toDate))
	    dates.add(d);
	// fromDate is always put first, so the list holds at least one date.
	dates.add(0,fromDate);
	return dates;
}
public boolean isPeriodic() {

    return true;
}
public void setDatePeriod(DatePeriod newDatePeriod) {

    datePeriod = newDatePeriod;
}
public void setEndOfMonth(boolean newEndOfMonth) {

    endOfMonth = newEndOfMonth;
}
}
