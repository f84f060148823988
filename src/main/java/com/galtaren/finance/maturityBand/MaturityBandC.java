package com.galtaren.finance.maturityBand;

import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

/**
 * Keeps date ranges in insertion order; lookups and the start date rely on that order.
 */
public class MaturityBandC implements MaturityBand
{
	private Vector dateRanges = new Vector();
	private MaturityBandDefinitionSet maturityBandDefinitionSet;

	public MaturityBandC()
	{
		super();
	}

	/**
	 * Adds the passed dateRange to this
	 * @param dateRange DateRange
	 */
	public boolean addDateRange(DateRange dateRange)
	{
		// Duplicates are detected with DateRange.equals, so only the start and end dates count.
		if (!dateRanges.contains(dateRange))  //DONT add duplicate DR.
		{
			dateRanges.addElement(dateRange);
			return true;
		}
		return false;
	}

	/**
	 * Locates the date range at which the passed date falls and returns the
	 * corresponding date range
	 */
	public DateRange getDateRange(IdcDate date)
	{
		DateRange dr;
		// The first range that includes the date wins, so overlapping ranges resolve to the
		// earlier one added.
		ListIterator i = IdcUtilC.getListIteratorFromJUVector(dateRanges);

		while (i.hasNext())
		{
			dr = (DateRange) i.next();
			if (dr.includes(date))
			{
				return dr;
			}
		}

		return null;
	}

	/**
	 * Returns an Iterator instance containing DateRange objects. These are
	 * deemed to be ordered in the "natural" order. How these objects are
	 * ordered is not assumed.
	 */
	public ListIterator getDateRanges()
	{
		return IdcUtilC.getListIteratorFromJUVector(dateRanges);
	}

	/**
	 * Returns the MaturityBandDefinitionSet that was specified to create this
	 * MaturityBand. This method can return null.
	 */
	public MaturityBandDefinitionSet getMaturityBandDefinitionSet()
	{
		return maturityBandDefinitionSet;
	}

	/**
	 * Returns the start date of this. This is retrieved from the earliest date
	 * ranges's startDate.
	 */
	public IdcDate getStartDate()
	{
		// The first range added is taken as the earliest, so callers must add them in ascending
		// order.
		if (dateRanges.isEmpty())
		{
			return null;
		}

		DateRange dr = (DateRange) dateRanges.firstElement();

		if (dr != null)
		{
			return dr.getStartDate();
		}

		return null;
	}

	/**
	 * Sets the maturityBandDefinitionSet that was specified to create this
	 * MaturityBand.
	 */
	public void setMaturityBandDefinitionSet(MaturityBandDefinitionSet aSet)
	{
		maturityBandDefinitionSet = aSet;
	}
}
