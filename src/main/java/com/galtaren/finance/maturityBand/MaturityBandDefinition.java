package com.galtaren.finance.maturityBand;

import com.galtaren.persistence.Entity;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

/**
 * Maintains a single DatePeriod and represents the minimum set of information
 * required to create the DateRange. MaturityBandDefinition instances are owned
 * by MaturityBandDefinitionSet instances.
 */
public interface MaturityBandDefinition extends Entity
{
	/**
	 * Creates and returns a single DateRange instance based on the passed
	 * parameters
	 */
	public DateRange createDateRange(IdcDate anchorDate, IdcDate startDate, String startStr,
			String endStr);

	/**
	 * Returns the day before anchorDate plus datePeriod
	 */
	public IdcDate getDate(IdcDate anchorDate);

	/**
	 * Gets the date period for this map.
	 */
	public DatePeriod getDatePeriod();

	/**
	 * The maturity band definition set that created this map
	 */
	public MaturityBandDefinitionSet getMaturityBandDefinitionSet();

	/**
	 * Sets the date period for this map.
	 */
	public void setDatePeriod(DatePeriod aDatePeriod);

	/**
	 * The maturity band definition set that created this map
	 */
	public void setMaturityBandDefinitionSet(MaturityBandDefinitionSet aSet);
}
