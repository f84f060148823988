/*
 * Loads per-currency holiday records from a file inside one transaction and attaches them to the
 * first holiday calendar of each currency's business calendar. load first caches stored holidays
 * and holiday date rules in maps keyed by getObjectID, and holiday calendars by short name. It
 * then passes each record to loadHolidayDateRecord through loadNewObjects. Each record's
 * EventDate, an eight-character year-month-day string, becomes a day-in-month holiday date rule;
 * when no rule results, the loader tries a single dated Holiday instead. New objects are
 * registered with the transaction and added to the caches, so repeated records in one file reuse
 * them.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dateGeneration.DateGenerationException;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.DayInMonthDateRule;
import com.galtaren.finance.dateGeneration.Holiday;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayDateRule;
import com.galtaren.finance.dateGeneration.HolidayDateRuleCalendar;
import com.galtaren.finance.dateGeneration.HolidayDateRuleCalendarC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class HolidayDateRuleForCcyLoaderC extends FileLoaderC implements DataLoader 
{
	public static final String NAME = "Integral5 Holiday Date Rule For Ccy Loader";
	public static final String CENTERID_KEY = "CenterID";
	public static final String ISOCurrencyCode_KEY = "ISOCurrencyCode";
	public static final String ISOCountryCode_KEY = "ISOCountryCode";
	public static final String RelatedFinancialCentre_KEY = "RelatedFinancialCentre";
	public static final String EVENTYEAR_KEY = "EventYear";
	public static final String EVENTDATE_KEY = "EventDate";
	public static final String EventDayOfWeek_KEY ="EventDayOfWeek";
	public static final String EventName_KEY ="EventName";
	public static final String FileType_KEY ="FileType";

    /**
     * Keyed on the calendar short name, a '-', then the holiday date's string form followed by its
     * name.
     */
    private HashMap existingHolidays = new HashMap();
    /**
     * Keyed on the calendar short name, a '-', then the rule short name, which is the record's
     * EventDate.
     */
    private HashMap existingHolidayDateRules = new HashMap();
    
    private HashMap holCals;

	public HolidayDateRuleForCcyLoaderC() 
	{
		super(NAME);
	}
	
	private HolidayDateRule getDayInMonthHDR(String shortName) 
	{   
	   // The short name is split by position, so it needs at least eight characters after
	   // trimming: "20241225" gives years "2024", month "12" and dayInMonth 25.
	   shortName = shortName.trim();
	   String years = shortName.substring(0,4);
	   String month = shortName.substring(4,6);
	   String day = shortName.substring(6,8);
	   int dayInMonth = new Integer(day).intValue();

	   DayInMonthDateRule dimdr = null;
	   
	   try
	   {
		   // The month and year strings pass through Util helpers to become the rule's month and
		   // year arguments.
		   dimdr = DateGenerationFactory.newWeekDayInMonthDateRule(Util.monthList(month), dayInMonth, Util.yearRule(years), 0, false);
	       dimdr.setShortName(shortName);
	       dimdr.setDescription("<<Owned by a Holiday Date Rule>>");
	   }
	   catch (DateGenerationException e)
	   {
		   logError("Error generating dates", e);
		   return null;
	   }
	   
	   // If the rule could not be built the error is logged and no holiday date rule is created.
	   return DateGenerationFactory.newHolidayDateRule(dimdr);
	 }
	
	private String getObjectID(String holidayCalendarShortName, String identifier)
	{
	   // For example, getObjectID("CAL", "20241225") returns "CAL-20241225".
	   return holidayCalendarShortName + '-' + identifier;
	}
	
    
	public boolean load(String aFileName)
	{
        boolean passed = true;
        log.setLevel(20000);
        // The holiday and holiday date rule caches must be filled before any record is read,
        // because the per-record methods look them up to reuse existing objects.
        startTransaction();
        passed &= loadExistingHolidays();
        passed &= loadExistingHolidayDateRules();
        passed &= loadHolidayCalendars();        
        passed &= loadHolidayDateRules5_4(aFileName);
        endTransaction(passed);
        return passed;	
	}
	
    /**
     * Preload all existing holiday Date Rules, keyed on the holiday calendar short name and the rule short name.
     */
    private boolean loadExistingHolidayDateRules()
    {
        Vector objs = getTransaction().readAllObjects(HolidayDateRule.class);
        for (int i = 0; i < objs.size(); i++)
        {
            HolidayDateRule hdr = (HolidayDateRule) objs.elementAt(i);
            HolidayCalendar hc =  hdr.getHolidayCalendar();
                // Rules with no holiday calendar are left out of the cache, because the key needs
                // the calendar's short name.
                if(hc != null)
                    existingHolidayDateRules.put(getObjectID(hc.getShortName(), hdr.getShortName()), hdr);
        }
        return true;
    }

    /**
     * Preload all existing holiday calendars, keyed on the short name of the holiday calendar.
     */
    protected boolean loadHolidayCalendars()
    {
        holCals = new HashMap();
        Vector objs = getTransaction().readAllObjects(HolidayCalendar.class);
        for (int i=0; i < objs.size(); i++)
        {
            HolidayCalendar ne = (HolidayCalendar) objs.elementAt(i);
            holCals.put(ne.getShortName(), ne);
        }
        return true;
    }

	public Object loadHolidayDateRecord(HashMap props)
	{
		HolidayDateRule hdr = null;
		Holiday singleDay = null;
        
		String ccyStr = (String) props.get(ISOCurrencyCode_KEY);
		Currency ccy = null;
		BusinessCalendar businessCalendar;

		log.info("Processing record : " + props.toString());
        // An absent or empty ISOCurrencyCode is logged and leaves ccy null, so the check below
        // then drops the record.
        if ((ccyStr !=null) && (ccyStr.length() != 0))
        {
            ccy = CurrencyFactory.getCurrency(ccyStr); 
        }
        else
        {
        	log.error("Unable to recognize the ISOCurrency Code. " + props.toString()); 	
        }
        
        if (ccy == null)
        {
        	log.error("Unable to get ccy object for given Currency : " + ccyStr  + " Hence not loading any Holidays for this ccy.");
        	return null;
        }
        
        businessCalendar = ccy.getBusinessCalendar();
        // A currency with no business calendar, or with no holiday calendars, contributes nothing
        // and returns null without logging.
        if (businessCalendar == null)
        {
        	return null;
        }
        
        Collection<HolidayDateRuleCalendarC> holidayCals = businessCalendar.getHolidayCalendars();
        if (holidayCals.size() <= 0)   // No holiday calendar
        {
          return null;
        }
        
        // Holiday calendar - fetch the first one
        try
        {
        	// The calendar is registered so the additions below are made on the object the
        	// transaction returns; which calendar comes first depends on the collection's
        	// iteration order.
        	HolidayDateRuleCalendarC holCalE = (HolidayDateRuleCalendarC) holidayCals.toArray()[0];
        	holCalE = (HolidayDateRuleCalendarC)getTransaction().registerObject(holCalE);
                   
            // getAHolidayDateRule returns null only when EventDate is empty or building the rule
            // threw, so the single-holiday path below runs only in those cases.
            hdr = getAHolidayDateRule(props, holCalE);
            if(hdr != null)
            {
            	holCalE.addHolidayDateRule(hdr);
            	return hdr;                
            }
            else 
            {
                singleDay = getASingleHoliday(props, holCalE);
                if(singleDay == null)
                {           
                	return null;
                }
                else
                {
                    log.debug(holCalE + " day= "+ singleDay.getDate()+ " name= " + (String) props.get("LongName") );
                    // The holiday is added to the registered calendar's holiday collection and
                    // returned as the record's result.
                    holCalE.getHolidays().add(singleDay);
                    return singleDay;
                }
           }
        }
        catch (Exception e)
        {
        	logError("Error processing HolidayDateRule for currency " + ccyStr, e);
        	return null;
        }
        
    }

    protected HolidayDateRule getAHolidayDateRule(HashMap props, HolidayDateRuleCalendar holCalE)
    {
        HolidayDateRule hdr = null;

        // The EventDate value serves as the rule's short name and as the second half of its cache
        // key.
        String shortName = (String) props.get(EVENTDATE_KEY);  
        
        try
        {
            if (shortName != null && shortName.length() > 0)
            {	
            	
            	String objectID = getObjectID(holCalE.getShortName(), shortName);                 
                if (existingHolidayDateRules.containsKey(objectID))
                {
                    hdr = (HolidayDateRule) existingHolidayDateRules.get(objectID);
                }
                else
                {
                	hdr = makeHolidayDateRule(props);
                	hdr = (HolidayDateRule)getTransaction().registerObject(hdr);
                    // Only new rules are linked to the calendar here; a cached rule is returned as
                    // found.
                    hdr.setHolidayCalendar(holCalE);
                    log.info("Adding " + holCalE.getShortName() + " with Holiday : " + (String)props.get(EVENTDATE_KEY) + " - " + (String) props.get(EventName_KEY));
                    // Caching the new rule makes a later record with the same EventDate for this
                    // calendar reuse it.
                    existingHolidayDateRules.put(objectID, hdr);                    
                 }       			
            }
        }
        catch (Exception e)
        {
        	logError("Error processing HolidayDateRule " + shortName, e);
        	hdr = null;
        }

        return hdr;
    }

    protected Holiday getASingleHoliday(HashMap props, HolidayDateRuleCalendar cal)
    {
    	try
    	{
		
	    	// The record is cloned so that blanking ShortName does not change the caller's map.
	    	HashMap clonedProps = (HashMap)props.clone();
	    	clonedProps.put("ShortName", "");
	
	        HolidayDateRule hdr = this.makeHolidayDateRule(clonedProps);
	    	
	        int beginYear =  hdr.getUnderlyingDateRule().getYearRule().getIntervalBegin();
	        int endYear =hdr.getUnderlyingDateRule().getYearRule().getIntervalEnd();        
	        // A rule whose year interval spans more than one year cannot name a single day, so it
	        // yields null.
	        if (beginYear != endYear)
	        	return null;
	
	
	        IdcDate firstDay = IdcDateC.newDate(1,1,beginYear);
	        IdcDate lastDay = IdcDateC.newDate(12,31,beginYear);
	        
	        // The rule must produce exactly one date between 1 January and 31 December of that
	        // year; zero dates or several dates yield null.
	        List dates = hdr.inclusiveDatesBetween(firstDay, lastDay);
	        if (dates == null || dates.size() != 1)
	        {
	        	return null;
	        }
	        
	        IdcDate theOnlyDate = (IdcDate)dates.get(0);
         
	        Holiday singleHoliday = null;
	        
	        // The key matches the one loadExistingHolidays builds, so a stored holiday with the
	        // same calendar, date and name is reused.
	        String objectID = getObjectID(cal.getShortName(), (theOnlyDate.toString()+hdr.getLongName()));                 
	        if (this.existingHolidays.containsKey(objectID))
	        {
	            singleHoliday = (Holiday) existingHolidays.get(objectID);
	        }
	        else
	        {
	        	singleHoliday = makeHoliday(theOnlyDate, hdr, cal, props);
	        	singleHoliday = (Holiday)getTransaction().registerObject(singleHoliday);
	        	
	        	this.existingHolidays.put(objectID, singleHoliday);
	        }
	        
	        return singleHoliday;
    	}
    	catch(Exception e)
    	{
           logError("Error processing Holiday ", e);
    	   return null;
    	}
      
    }
    
    private HolidayDateRule makeHolidayDateRule(HashMap props) throws Exception
    {
    	HolidayDateRule hdr = null;
    	
        String shortName = (String) props.get(EVENTDATE_KEY);
        
        // EventDate must be present; its value becomes both the rule's short name and, through
        // getDayInMonthHDR, its date.
        hdr = getDayInMonthHDR(shortName);
        hdr.setShortName(shortName);    
        hdr.setLongName((String) props.get(EventName_KEY));    
    	
        return hdr;        
    }

    
    private Holiday makeHoliday(IdcDate date, HolidayDateRule hdr, HolidayDateRuleCalendar cal, HashMap props) 
    {      
        Holiday hol = DateGenerationFactory.newHoliday(date, hdr, cal);
        // The holiday's name is the rule's long name, which came from the record's EventName.
        hol.setName(hdr.getLongName());
        setEntityAttributes(hol, props);        
        return hol;        
    }   


    
	public boolean loadHolidayDateRules5_4(String aFileName)
	{
		return loadNewObjects("Holiday Date Records", aFileName, "loadHolidayDateRecord");
	}

	private boolean loadExistingHolidays()
	{
		Vector objs = getTransaction().readAllObjects(Holiday.class);
		for (int i = 0; i < objs.size(); i++)
		{
			Holiday holidayDate = (Holiday) objs.elementAt(i);
			HolidayCalendar hc =  holidayDate.getHolidayCalendar();
			// Holidays with no calendar are skipped, because the cache key needs the calendar's
			// short name.
			if (hc != null)
			{	
				existingHolidays.put(getObjectID(hc.getShortName(), (holidayDate.getDate().toString()+holidayDate.getName())), holidayDate);
			}
		}	
		
		return true;
	}
	
	public static void main(String[] args)
	{
		HolidayDateRuleForCcyLoaderC loader = new HolidayDateRuleForCcyLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading holiday date rules", e);
		}
	}
}
