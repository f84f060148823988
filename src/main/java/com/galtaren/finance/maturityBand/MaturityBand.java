package com.galtaren.finance.maturityBand;

import com.galtaren.time.IdcDate;

import java.util.ListIterator;

/**
 * Represents an interface for a collection of DateRange instances. These date
 * ranges are typically contiguous, e.g. spot, 1W, 2W etc.
 */
public interface MaturityBand
{
	/**
	 * Adds the passed dateRange to this
	 */
	public boolean addDateRange(DateRange dateRange);

	/**
	 * Locates the date range at which the passed date falls and returns the
	 * corresponding date range
	 */
	public DateRange getDateRange(IdcDate date);

	/**
	 * Returns an Iterator instance containing DateRange objects. These are
	 * deemed to be ordered in the "natural" order. How these objects are
	 * ordered is not assumed.
	 */
	public ListIterator getDateRanges();

	/**
	 * Returns the MaturityBandDefinitionSet that was specified to create this
	 * MaturityBand. This method can return null.
	 */
	public MaturityBandDefinitionSet getMaturityBandDefinitionSet();

	/**
	 * Returns the start date of this. This is retrieved from the earliest date
	 * ranges's startDate.
	 */
	public IdcDate getStartDate();

	/**
	 * Sets the maturityBandDefinitionSet that was specified to create this
	 * MaturityBand.
	 */
	public void setMaturityBandDefinitionSet(MaturityBandDefinitionSet maturityBandDefinitionSet);
}
