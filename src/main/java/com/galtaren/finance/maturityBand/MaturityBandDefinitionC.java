package com.galtaren.finance.maturityBand;

import com.galtaren.persistence.EntityC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The minimum infomartion required to construct a date range. Specifies a date
 * period which is added to an anchor date.
 */
public class MaturityBandDefinitionC extends EntityC implements MaturityBandDefinition
{
	private DatePeriod datePeriod;

	private ValueHolderInterface maturityBandDefinitionSet = new ValueHolder();

	public MaturityBandDefinitionC()
	{
		super();
	}

	/**
	 * Creates and returns a single DateRange instance based on the passed
	 * parameters
	 * @param anchorDate IdcDate
	 * @param startDate IdcDate
	 */
	public DateRange createDateRange(IdcDate anchorDate, IdcDate startDate,
			String startDateDisplayString, String endDateDisplayString)
	{
		DateRange dr = MaturityBandFactory.newDateRange();
		dr.setStartDate(startDate);
		// The end is derived from the anchor, not the start; with anchor 1 Jan and a 1W period the
		// end is 7 Jan.
		dr.setEndDate(getDate(anchorDate));
		dr.setStartDatePeriodString(startDateDisplayString);
		dr.setEndDatePeriodString(endDateDisplayString);
		return dr;
	}

	/**
	 * @param anchorDate IdcDate
	 */
	public IdcDate getDate(IdcDate anchorDate)
	{
		return anchorDate.addDatePeriod(getDatePeriod()).previousDate();
	}

	/**
	 * Gets the date period for this map.
	 */
	public DatePeriod getDatePeriod()
	{
		return datePeriod;
	}

	/**
	 * The maturity band definition set that created this map
	 */
	public MaturityBandDefinitionSet getMaturityBandDefinitionSet()
	{
		// Reading through the value holder can trigger a lazy database load.
		return (MaturityBandDefinitionSet) getMaturityBandDefinitionSetHolder().getValue();
	}

	/**
	 * Getter for <code>ValueHolder</code>
	 */
	public ValueHolderInterface getMaturityBandDefinitionSetHolder()
	{
		return maturityBandDefinitionSet;
	}

	/**
	 * @param aDatePeriod : DatePeriod
	 */
	public void setDatePeriod(DatePeriod aDatePeriod)
	{
		datePeriod = aDatePeriod;
		return;
	}

	/**
	 * The maturity band definition set that created this map
	 */
	public void setMaturityBandDefinitionSet(MaturityBandDefinitionSet newValue)
	{
		getMaturityBandDefinitionSetHolder().setValue(newValue);
	}

	/**
	 * Setter for <code>ValueHolder</code>
	 */
	public void setMaturityBandDefinitionSetHolder(ValueHolderInterface aValueHolder)
	{
		maturityBandDefinitionSet = aValueHolder;
	}
}
