package com.galtaren.finance.maturityBand;

import com.galtaren.persistence.DependentC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

/**
 * A contiguous set of dates. Note, this type is persisted in a MaturityBand in a collection.
 */
public class DateRangeC extends DependentC implements DateRange, Comparable
{
	private IdcDate endDate;
	private IdcDate startDate;
	private String endDatePeriodString;
	private String startDatePeriodString;

	/**
	 * So we can use hash maps based on the value of the composite object, not
	 * on the handle.
	 */
	public boolean equals(Object anObject)
	{
		return anObject != null && anObject instanceof DateRange
				&& isSameAs((DateRange) anObject);
	}

	/**
	 * @return IdcDate
	 */
	public IdcDate getEndDate()
	{
		return endDate;
	}

	public String getEndDatePeriodString()
	{
		return endDatePeriodString;
	}

	/**
	 * @return IdcDate
	 */
	public IdcDate getStartDate()
	{
		return startDate;
	}

	public String getStartDatePeriodString()
	{
		return startDatePeriodString;
	}

	/**
	 * Strips the time component out of the passed date and returns the new date.
	 */
	public static IdcDate getTimelessDate(IdcDate aDate)
	{
		return DateTimeFactory.newDate(aDate.month(), aDate.dayOfMonth(), aDate.year());
	}

	/**
	 * Combines the hash codes of the dates, the fields that equals compares.
	 */
	public int hashCode()
	{
		int hashcode = 0;
		if (endDate != null)
		{
			hashcode = endDate.hashCode();
		}
		if (startDate != null)
		{
			hashcode ^= startDate.hashCode();
		}

		return hashcode;
	}

	/**
	 * Determines whether this date falls within this MaturityBand's DateRange.
	 * Both the start date and the end date are included, so that a MaturityDate
	 * can be included in the first date range if it falls on the trade date.
	 */
	public boolean includes(IdcDate aDate)
	{
		// Ignore time.
		IdcDate date = getTimelessDate(aDate);
		// A null start or end date here depends on how IdcDate handles a null argument.
		return !date.isEarlierThan(getStartDate()) && !date.isLaterThan(getEndDate());
	}

	/**
	 * @param comparedTo : DateRange
	 */
	public int compareTo(Object comparedTo)
	{
		// Both end dates must be non-null.
		if (getEndDate().isEarlierThan(((DateRange) comparedTo).getEndDate()))
		{
			return -1;
		}

		if (getEndDate().isLaterThan(((DateRange) comparedTo).getEndDate()))
		{
			return 1;
		}

		return 0;
	}

	/**
	 * Does this equal the passed DateRange?
	 */
	protected boolean isSameAs(DateRange aDateRange)
	{
		// Each date matches when equal or when both are null.
		return (endDate != null && endDate.equals(aDateRange.getEndDate()) || endDate == aDateRange
				.getEndDate())
				&& (startDate != null && startDate.equals(aDateRange.getStartDate()) || startDate == aDateRange
						.getStartDate());
	}

	/**
	 * @param date : IdcDate
	 */
	public void setEndDate(IdcDate date)
	{
		endDate = date;
	}

	/**
	 *@param aString : String
	 */
	public void setEndDatePeriodString(String aString)
	{
		endDatePeriodString = aString;
	}

	/**
	 * @param date : IdcDate
	 */
	public void setStartDate(IdcDate date)
	{
		startDate = date;
	}

	/**
	 * @param aString : String
	 */
	public void setStartDatePeriodString(String aString)
	{
		startDatePeriodString = aString;
	}

	/**
	 * Returns a String representation of this DateRange. This is essentially
	 * startDatePeriodString-endDatePeriodString.
	 */
	public String toString()
	{
		// A missing string prints as "null", for example "null-1W".
		return startDatePeriodString + '-' + endDatePeriodString;
	}

	/**
	 * Returns a String representation of the start and end dates of this. The
	 * dates are returned as start/end.
	 */
	public String toDatesString()
	{
		return getStartDate().toString() + '/' + getEndDate().toString();
	}
}
