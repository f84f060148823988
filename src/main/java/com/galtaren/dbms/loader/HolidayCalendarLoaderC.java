/*
 * Loads holiday calendars from a file inside one transaction, turning each record's seven day
 * columns into a list of non-business day indexes. Any calendar already stored under the same
 * short name is reused. load must first read every stored HolidayCalendar into
 * existingHolidayCalendars, because loadHolidayCalendar consults that map. Each newly registered
 * calendar is also added to the map, so repeated short names within one file resolve to a single
 * calendar.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class HolidayCalendarLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Holiday Calendar Loader";
	public static final String MONDAY_KEY = "Monday";
	public static final String TUESDAY_KEY = "Tuesday";
	public static final String WEDNESDAY_KEY = "Wednesday";
	public static final String THURSDAY_KEY = "Thursday";
	public static final String FRIDAY_KEY = "Friday";
	public static final String SATURDAY_KEY = "Saturday";
	public static final String SUNDAY_KEY = "Sunday";
	/**
	 * Maps short name to calendar; filled from storage first, then by each new calendar created in
	 * this run.
	 */
	private HashMap existingHolidayCalendars = new HashMap();

	public HolidayCalendarLoaderC()
	{
		super(NAME);
	}

    private void conditionallyAddToList(List l, String booleanSelector, int nonBusinessDay)
    {
        // Only an explicit FALSE, in any case, marks a day as non-business; TRUE, other text or
        // null leave the day off the list.
        if ("FALSE".equalsIgnoreCase(booleanSelector))
        {
            l.add(new Integer(nonBusinessDay));
        }
    }

	public boolean load(String aFileName)
	{
		boolean passed = true;
		startTransaction();
		passed &= readExistingHolidayCalendars();
	    passed &= loadHolidayCalendars4_0(aFileName);
	    endTransaction(passed);
		return passed;		
	}
    		
	public Object loadHolidayCalendar(HashMap props)
	{
		HolidayCalendar hc = null;

		String shortName = (String) props.get("ShortName");
		String monday = (String)props.get(MONDAY_KEY);	
		String tuesday = (String)props.get(TUESDAY_KEY);
		String wednesday = (String)props.get(WEDNESDAY_KEY);
		String thursday = (String)props.get(THURSDAY_KEY);
		String friday = (String)props.get(FRIDAY_KEY);
		String saturday = (String)props.get(SATURDAY_KEY);
		String sunday = (String)props.get(SUNDAY_KEY);

		try
		{
			if (shortName != null && shortName.length() > 0)
			{	
				// Day indexes run from Monday (0) to Sunday (6)
				List nonBusinessDays = new ArrayList();
				// A record with Saturday and Sunday set to FALSE and the other days TRUE yields
				// [5, 6].
				conditionallyAddToList(nonBusinessDays, monday, 0);
				conditionallyAddToList(nonBusinessDays, tuesday, 1);
				conditionallyAddToList(nonBusinessDays, wednesday, 2);
				conditionallyAddToList(nonBusinessDays, thursday, 3);
				conditionallyAddToList(nonBusinessDays, friday, 4);
				conditionallyAddToList(nonBusinessDays, saturday, 5);
				conditionallyAddToList(nonBusinessDays, sunday, 6);

				if (existingHolidayCalendars.containsKey(shortName))
				{
					// A reused calendar keeps its stored non-business days; the list built above
					// is used only when a new calendar is created.
					hc = (HolidayCalendar) existingHolidayCalendars.get(shortName);
				}
				else
				{
					hc = DateGenerationFactory.newHolidayDateRuleCalendar(nonBusinessDays);
					hc = (HolidayCalendar) getTransaction().registerObject(hc);
					existingHolidayCalendars.put(shortName, hc);
				}

				// Named-entity attributes are copied from the record in both the reuse and the
				// create case.
				setNamedEntityAttributes(hc, props);
			}
		}
		catch (Exception e)
		{
		    logError("Error processing HolidayCalendar " + shortName, e);
		    hc = null;
		}

		return hc;
	}

	public boolean loadHolidayCalendars4_0(String aFileName)
	{
		return loadNewObjects("Holiday Calendars", aFileName, "loadHolidayCalendar");
	}
	
	protected boolean readExistingHolidayCalendars()
	{
		Vector objs = getTransaction().readAllObjects(HolidayCalendar.class);
		for (int i=0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			// A later calendar with the same short name replaces an earlier one in the map.
			existingHolidayCalendars.put(ne.getShortName(), ne);
		}
		return true;
	}

	public static void main(String[] args)
	{
		HolidayCalendarLoaderC loader = new HolidayCalendarLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading holiday calendars", e);
		}
	}
}
