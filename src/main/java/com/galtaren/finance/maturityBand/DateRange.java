package com.galtaren.finance.maturityBand;

import com.galtaren.persistence.Dependent;
import com.galtaren.time.IdcDate;

/**
 * Represents a contiguous date range between any two dates. A date range is either
 * explicitly created with a start and end date or is the last date range in a
 * MaturityBand in which case it only needs an end date.
 */
public interface DateRange extends Dependent, Comparable
{
	public IdcDate getEndDate();

	public IdcDate getStartDate();

	public int compareTo(Object other);

	/**
	 * Does this DateRange include the passed date?
	 * Both the start date and the end date are included, so that a MaturityDate
	 * can be included in the first date range if it falls on the trade date.
	 */
	public boolean includes(IdcDate date);

	public void setEndDate(IdcDate date);

	public void setStartDate(IdcDate date);

	/**
	 * Returns a String representation of the start and end dates of this. The
	 * dates are returned as start/end.
	 */
	public String toDatesString();

	public String toString();

	public void setEndDatePeriodString(String endDatePeriodString);

	public void setStartDatePeriodString(String startDatePeriodString);
}
