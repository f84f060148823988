/*
 * Loads fixed date rules from a file inside one transaction. Each record's Months, Day and Weekday
 * values, together with the default year rule, build a week-day-in-month rule, which is then
 * registered and given the record's named-entity attributes. Records are processed through
 * loadNewObjects, which is given the name of loadFixedDateRule.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.WeekDayInMonthDateRule;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FixedDateRuleLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Fixed Date Rule Loader";
	public static final String MONTHS_KEY = "Months";
	public static final String DAY_KEY = "Day";
	public static final String WEEKDAY_KEY = "Weekday";

	public FixedDateRuleLoaderC()
	{
		super(NAME);
	}

	public boolean load(String aFileName)
	{
		boolean passed = true;
		startTransaction();
		passed &= loadFixedDateRules4_0(aFileName);
		endTransaction(passed);
		return passed;		
	}

	public Object loadFixedDateRule(HashMap props)
	{
		WeekDayInMonthDateRule imm = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		List months = (List) props.get(MONTHS_KEY);
		List day = (List) props.get(DAY_KEY);
		List weekday = (List) props.get(WEEKDAY_KEY);
		try
		{
			// A record without a ShortName produces no rule and returns null.
			if (shortName != null)
			{
				List monthList = new ArrayList();
				// Each Months entry is parsed as an integer string, so ["3", "6", "9", "12"]
				// becomes [3, 6, 9, 12]; Day and Weekday use only their first element.
				for(int i = 0; i < months.size(); i++)
					monthList.add(new Integer((String) months.get(i)));
				int d = new Integer((String) day.get(0)).intValue();
				int wd = new Integer((String) weekday.get(0)).intValue();
				imm = DateGenerationFactory.newWeekDayInMonthDateRule(monthList, d, Util.defaultYearRule(), wd, true);
				imm = (WeekDayInMonthDateRule) getTransaction().registerObject(imm);
				setNamedEntityAttributes(imm, props);
			}
		}
		catch (Exception e)
		{
		    // A missing list or a non-numeric entry throws inside the try, so the record is logged
		    // by ShortName and yields null.
		    logError("Error processing FixedDateRule " + shortName, e);
		    imm = null;
		}
		
		return imm;
	}
	
	public boolean loadFixedDateRules4_0(String aFileName)
	{
		return loadNewObjects("Fixed Date Rule", aFileName, "loadFixedDateRule");
	}

	public static void main(String[] args)
	{
		FixedDateRuleLoaderC loader = new FixedDateRuleLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading fixed date rules", e);
		}
	}	
}
