package com.galtaren.finance.maturityBand;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Owns maturity band definitions and builds contiguous date ranges from them.
 */
public class MaturityBandDefinitionSetC extends NamedEntityC implements MaturityBandDefinitionSet
{
	private ValueHolderInterface maturityBandDefinitions = new ValueHolder(new Vector());
	/**
	 * A one-day period used to step the start label after a day- or week-based end.
	 */
	private DatePeriod datePeriodFor1D = DateTimeFactory.newDatePeriod(0, 0, 1);

	public MaturityBandDefinitionSetC()
	{
		super();
	}

	/**
	 * Adds a MaturityDateBandMap to this.
	 * This method does nto allow duplicate maturityBandDefinition regardless of ID.
	 * @return boolean true if this collection changed.
	 */
	public boolean addMaturityBandDefinition(MaturityBandDefinition maturityBandDefinition)
	{
		//If you already have a similar this is ok.
		if (!this.contains(maturityBandDefinition))
		{
			// The back reference is set only when the definition is actually added.
			maturityBandDefinition.setMaturityBandDefinitionSet(this);
			((Vector) getMaturityBandDefinitionsHolder().getValue())
					.addElement(maturityBandDefinition);
			return true;
		}
		return false;
	}

	public MaturityBand constructMaturityBand(IdcDate anchorDate)
	{
		// Time is stripped so every end date lands on a whole day.
		IdcDate newAnchorDate = DateRangeC.getTimelessDate(anchorDate);
		ListIterator mbDefinitions = getMaturityBandDefinitions();

		Vector v = new Vector();
		MaturityBandDefinition currentMatBandDef = null;

		// Insertion sort by computed end date; a definition whose end date matches one already
		// placed is dropped, the earlier one kept.
		while (mbDefinitions.hasNext())
		{
			boolean inserted = false;
			currentMatBandDef = (MaturityBandDefinition) mbDefinitions.next();
			//Compare the two dates and add them in increasing order of maturity dates, skipping duplicates.
			IdcDate dNew = currentMatBandDef.getDate(newAnchorDate);
			for (int i = 0; i < v.size(); i++)
			{
				MaturityBandDefinition sExisting = (MaturityBandDefinition) v.get(i);
				int compare = dNew.compareTo(sExisting.getDate(newAnchorDate));
				if (compare < 0)
				{
					v.insertElementAt(currentMatBandDef, i);
					inserted = true;
					break;
				}
				else if (compare == 0)
				{
					inserted = true;
					break;
				}
			}
			if (!inserted)
			{
				v.addElement(currentMatBandDef);
			}
		}

		MaturityBand mb = MaturityBandFactory.newMaturityBand();
		mb.setMaturityBandDefinitionSet(this);
		ListIterator it = v.listIterator();
		// The first range starts on the anchor itself, and each later one starts the day after the
		// previous end, so there are no gaps.
		IdcDate startDate = newAnchorDate;

		// Display string for the start of the first date range.
		String startDateDisplayString = "1D";
		String endDateDisplayString = null;
		while (it.hasNext())
		{
			currentMatBandDef = (MaturityBandDefinition) it.next();
			endDateDisplayString = getDatePeriodString(currentMatBandDef.getDatePeriod());
			DateRange dr = currentMatBandDef.createDateRange(newAnchorDate, startDate,
					startDateDisplayString, endDateDisplayString);
			// With anchor 1 Jan and periods 1W and 2W, ranges run 1 to 7 Jan and 8 to 14 Jan.
			startDate = dr.getEndDate().nextDate();

			// If the endDateDisplay string ends with either "M"(months) or "Y"(Year), then
			// set that as the startDate for the next DateRange
			if (endDateDisplayString.endsWith("M") || endDateDisplayString.endsWith("Y"))
			{
				// A month or year end label carries over as the next start label, so 1M is
				// followed by a range starting at 1M.
				startDateDisplayString = endDateDisplayString;
			}
			else
			{
				// increment it by one day, this could be 2D, 3D all the way till it hits 1M.
				startDateDisplayString = getDatePeriodString(currentMatBandDef.getDatePeriod().add(
						datePeriodFor1D));
			}
			mb.addDateRange(dr);
		}

		return mb;
	}

	/** Method to generate the different DateRange Strings(startDateString or endDateString or SpotDateString)
	 *  based on number of Months/Years.It converts into Year/Month if its divisible by 12
	 *  Example----> for 1 Year ,2 Year rather than showing the Day Dimension E.g:366 D (Year), 731 D (Year) etc.
	 * @param datePeriod : DatePeriod
	 */
	private String getDatePeriodString(DatePeriod datePeriod)
	{
		// Whole years with no months print as years, for example "2Y"; a year-and-month period
		// prints as total months, so 1 year 6 months gives "18M".
		int years = datePeriod.getYears();
		int months = datePeriod.getMonths();
		int days = datePeriod.asDays();

		if (years > 0)
		{
			if (months == 0)
			{
				if (years > 0)
					return (String.valueOf(years)) + 'Y';
			}
			else
			{
				return (String.valueOf(datePeriod.getMonthsAmount())) + 'M';
			}
		}

		months = datePeriod.getMonthsAmount();

		if (months > 0)
		{
			return (String.valueOf(months)) + 'M';
		}

		// Periods with no months or years print as days, for example a 1W period as "7D".
		return String.valueOf(days) + 'D';
	}

	/**
	 * Determines whether this contains the passed MaturityBandDefinition.
	 * Note that the implementation must correctly define equals() to support this.
	 * @return true if this set contains the MaturityBandDefinition argument
	 */
	public boolean contains(MaturityBandDefinition maturityBandDefinition)
	{
		ListIterator contents = getMaturityBandDefinitions();

		while (contents.hasNext())
			if (maturityBandDefinition.equals((MaturityBandDefinition) contents.next()))
				return true;
		return false;
	}

	/**
	 * If the passed maturityBandDefinition is already in this, returns its index, else -1.
	 * @param maturityBandDefinition MaturityBandDefinition
	 */
	private int getContextIndex(MaturityBandDefinition maturityBandDefinition)
	{
		Vector contexts = (Vector) getMaturityBandDefinitionsHolder().getValue();
		for (int index = 0; index < contexts.size(); index++)
		{
			MaturityBandDefinition context = (MaturityBandDefinition) contexts.elementAt(index);
			if (context.equals(maturityBandDefinition))
				return index;
		}
		return -1;
	}

	/**
	 * Returns the maturityBandDefinitions contained in the set.
	 */
	public ListIterator getMaturityBandDefinitions()
	{
		Vector contextsVector = (Vector) getMaturityBandDefinitionsHolder().getValue();
		return IdcUtilC.getListIteratorFromJUVector(contextsVector);
	}

	/**
	 * Getter for <code>ValueHolder</code>
	 */
	public ValueHolderInterface getMaturityBandDefinitionsHolder()
	{
		return maturityBandDefinitions;
	}

	/**
	 * Removes the passed maturityBandDefinition from this.
	 * @return boolean true if this collection changed.
	 */
	public boolean removeMaturityBandDefinition(MaturityBandDefinition maturityBandDefinition)
	{
		int index = getContextIndex(maturityBandDefinition);
		if (index > -1)
		{
			Vector contexts = (Vector) getMaturityBandDefinitionsHolder().getValue();
			contexts.removeElementAt(index);
			return true;
		}
		return false;
	}

	/**
	 * Removes the MaturityBandDefinition at the passed datePeriod in this from
	 * this.
	 * @return boolean true if this collection changed.
	 */
	public boolean removeMaturityBandDefinition(DatePeriod datePeriod)
	{
		// Works only if MaturityBandDefinition equality matches on the date period, since the
		// probe carries nothing else.
		MaturityBandDefinition maturityBandDefinition = MaturityBandFactory
				.newMaturityBandDefinition();
		maturityBandDefinition.setDatePeriod(datePeriod);
		return this.removeMaturityBandDefinition(maturityBandDefinition);
	}

	/**
	 * Setter for <code>ValueHolder</code>
	 */
	public void setMaturityBandDefinitionsHolder(ValueHolderInterface aValueHolder)
	{
		this.maturityBandDefinitions = aValueHolder;
	}
}
