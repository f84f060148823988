/*
 * Reads a file of holiday records and turns each one into either a named holiday date rule added
 * to a holiday calendar, or, for a record without a ShortName, a single Holiday added to that
 * calendar's holidays. load works in one transaction. It first reads the stored Holidays,
 * HolidayDateRules, HolidayCalendars and MoveableFeasts into maps, then passes the file to
 * loadNewObjects, which calls loadHolidayDateRecord once per record. The maps are shared state:
 * each new object is added to them once registered, so a later record with the same key reuses it
 * instead of registering another.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.DateGenerationException;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.DayInMonthDateRule;
import com.galtaren.finance.dateGeneration.Holiday;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayDateRule;
import com.galtaren.finance.dateGeneration.HolidayDateRuleCalendar;
import com.galtaren.finance.dateGeneration.HolidayDateRuleCalendarC;
import com.galtaren.finance.dateGeneration.MoveableFeast;
import com.galtaren.finance.dateGeneration.MoveableFeastDateRule;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class HolidayDateRuleLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5 Holiday Date Rule Loader";

    public static final String HOL_CAL_KEY  = "HolidayCalendar";
    public static final String YEARS_KEY    = "Years";
    public static final String MONTH_KEY    = "Month";
    public static final String DAY_KEY      = "Day";
    public static final String WEEKDAY_KEY  = "Weekday";
    public static final String MF_KEY       = "MF";
    public static final String MF_OFFSET_KEY= "MFOffset";
    public static final String FRI_ROLL_KEY = "FriRoll";
    public static final String SAT_ROLL_KEY = "SatRoll";
    public static final String SUN_ROLL_KEY = "SunRoll";

    /**
     * Keyed by calendar short name, '-', then the date's toString followed by the holiday name;
     * filled by loadExistingHolidays and extended by getASingleHoliday.
     */
    private HashMap existingHolidays = new HashMap();
    /**
     * Keyed by calendar short name, '-', rule short name; filled from the store and extended by
     * getAHolidayDateRule.
     */
    private HashMap existingHolidayDateRules = new HashMap();

    /**
     * Short-name lookups rebuilt on each load: holCals serves the HolidayCalendar column,
     * movFeasts the MF column.
     */
    private HashMap holCals, movFeasts;

	public HolidayDateRuleLoaderC()
    {
        super(HolidayDateRuleLoaderC.NAME);
    }

    /**
     * Builds a fixed-date rule from the Day, Month and Years columns, converting Month and Years
     * through Util.monthList and Util.yearRule. Day must parse as an int; a null or non-numeric
     * Day throws NumberFormatException here, outside the try, and it reaches the callers' catch
     * blocks.
     */
    private HolidayDateRule getDayInMonthHDR(String weekday, String day, String month,
                                         String years, String fri_roll, String sat_roll,
                                         String sun_roll, String shortName)
    {
    	int dayInMonth = new Integer(day).intValue();
        int dayOfWeek;
        // 0 is only a filler: when Weekday is missing or empty the plain day-in-month factory
        // below is chosen and dayOfWeek is not passed.
        if (weekday != null && weekday.length() > 0)
        	dayOfWeek = new Integer(weekday).intValue();
        else
	 	    dayOfWeek = 0;

        DayInMonthDateRule dimdr = null;
        try
        {
            dimdr = (weekday != null && weekday.length() > 0) ?
                DateGenerationFactory.newWeekDayInMonthDateRule(
                    Util.monthList(month), dayInMonth, Util.yearRule(years), dayOfWeek, false) :
                DateGenerationFactory.newDayInMonthDateRule(
                    Util.monthList(month), dayInMonth, Util.yearRule(years), false);

            dimdr.setShortName(shortName);
            // Marks the inner rule as belonging to the holiday date rule wrapper built below.
            dimdr.setDescription("<<Owned by a Holiday Date Rule>>");
        }
        catch (DateGenerationException e)
        {
            // After this error no rule can be built, so the record is logged and skipped by the caller.
            logError("Error generating dates", e);
            throw new RuntimeException("Error generating dates", e);
        }

        return DateGenerationFactory.newHolidayDateRule(dimdr);
    }

    /**
     * Looks up the feast by the MF column's short name; a missing or empty MFOffset gives an
     * offset of 0, otherwise it must parse as an int.
     */
    private HolidayDateRule getMoveableFeastHDR(String mfString, String mf_offset,
                                            String years, String shortName)
    {
        MoveableFeast mfObject = (MoveableFeast) movFeasts.get(mfString);

        int roll = (mf_offset != null && mf_offset.length() > 0) ?
            new Integer(mf_offset).intValue(): 0;

	    MoveableFeastDateRule mfdr =
            DateGenerationFactory.newMoveableFeastDateRule(roll, mfObject, Util.yearRule(years), false);
        mfdr.setShortName(shortName);
        mfdr.setDescription("<<Owned by a Holiday Date Rule>>");

        return DateGenerationFactory.newHolidayDateRule(mfdr);
    }

    /**
     * For example calendar "ABC" and identifier "X1" give "ABC-X1"; both lookup maps use this
     * format.
     */
    private String getObjectID(String holidayCalendarShortName, String identifier)
    {
        return holidayCalendarShortName+'-'+identifier;
    }

    /**
     * The four lookup steps must run before the file, since record handling reads holCals,
     * movFeasts and both existing maps. The &= operator does not short-circuit, so every step
     * runs; any false makes endTransaction(false). The lookup steps always return true, so the
     * result rests on the file load.
     */
    public boolean load(String aFileName)
    {
        boolean passed = true;
        startTransaction();

        passed &= loadExistingHolidays();
        passed &= loadExistingHolidayDateRules();
        passed &= loadHolidayCalendars();
        passed &= loadMoveableFeasts();

        passed &= loadHolidayDateRules5_4(aFileName);
        
        endTransaction(passed);
        return passed;
    }

    /**
     * Rules with no holiday calendar are skipped, since their key needs the calendar's short name.
     */
    private boolean loadExistingHolidayDateRules(){
        Vector objs = getTransaction().readAllObjects(HolidayDateRule.class);
        for (int i=0; i<objs.size(); i++){
            HolidayDateRule hdr = (HolidayDateRule)objs.elementAt(i);
            HolidayCalendar hc = hdr.getHolidayCalendar();
            if (hc != null){
                existingHolidayDateRules.put(getObjectID(hc.getShortName(), hdr.getShortName()), hdr);
            }
        }
        return true;
    }

    /**
     * If two calendars share a short name, the later one read replaces the earlier in the map.
     */
    protected boolean loadHolidayCalendars()
    {
        holCals = new HashMap();
        Vector objs = getTransaction().readAllObjects(HolidayCalendar.class);
        for(int i=0; i<objs.size(); i++){
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            holCals.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Called by name from loadNewObjects for each record. A named rule is tried first; if one
     * comes back it is added to the calendar and returned. Otherwise the single-holiday path runs
     * and its Holiday goes into the calendar's holidays. A calendar name not in holCals leaves
     * holCalE null, and the record ends with a logged error and null.
     */
    public Object loadHolidayDateRecord(HashMap props)
    {
        HolidayDateRule hdr = null;
        Holiday singleDay = null;
        HolidayDateRuleCalendarC holCalE = null;
        String holCal = (String)props.get(HOL_CAL_KEY);
        try
        {
            // The stored calendar must be a HolidayDateRuleCalendarC; any other type throws
            // ClassCastException, caught below.
            holCalE = (HolidayDateRuleCalendarC)holCals.get(holCal);

            hdr = getAHolidayDateRule(props, holCalE);
                
            if (hdr != null)
            {
                holCalE.addHolidayDateRule(hdr);
                return hdr;
            }

            singleDay = getASingleHoliday(props, holCalE);
            if (singleDay == null)
                return null;
            
            log.debug(holCal+" day= "+singleDay.getDate()+" name= "+(String)props.get("LongName"));
            holCalE.getHolidays().add(singleDay);
            return singleDay;
        }
        catch(Exception e)
        {
            logError("Error processing HolidayDateRule "+holCal+(String)props.get("ShortName"), e);
            return null;
        }
    }

    /**
     * Returns null when ShortName is missing or empty, which sends loadHolidayDateRecord to the
     * single-holiday path; it is also null after a logged error. Otherwise the rule is taken from
     * the map by its ID, or built, registered and cached.
     */
    protected HolidayDateRule getAHolidayDateRule(HashMap props, HolidayDateRuleCalendar holCalE)
    {
        HolidayDateRule hdr = null;
        String shortName = (String)props.get("ShortName");
        try
        {
            if (shortName != null && shortName.length() > 0){
                String objectID = getObjectID(holCalE.getShortName(), shortName);
                if (existingHolidayDateRules.containsKey(objectID)){
                    hdr = (HolidayDateRule) existingHolidayDateRules.get(objectID);
                }else{
                    hdr = makeHolidayDateRule(props);
                    // The object returned by registerObject, not the one built, is cached and
                    // returned.
                    hdr = (HolidayDateRule)getTransaction().registerObject(hdr);
                    existingHolidayDateRules.put(objectID, hdr);
                }
            }
        }
        catch (Exception e)
        {
            logError("Error processing HolidayDateRule "+shortName, e);
            hdr = null;
        }
        return hdr;
    }
    
    
    /**
     * Handles records without a ShortName by building an unnamed rule and accepting it only if its
     * year interval begins and ends in the same year and the rule gives exactly one date in that
     * year. For example an interval from 2010 to 2010 with a fixed month and day yields one date;
     * an interval from 2010 to 2011 returns null at once.
     */
    protected Holiday getASingleHoliday(HashMap props, HolidayDateRuleCalendar cal)
    {
        try
        {
            // Make a hdr with no name.
            HashMap clonedProps = (HashMap)props.clone();
            clonedProps.put("ShortName", "");
            HolidayDateRule hdr = makeHolidayDateRule(clonedProps);
    
            int beginYear =hdr.getUnderlyingDateRule().getYearRule().getIntervalBegin();
            int endYear =hdr.getUnderlyingDateRule().getYearRule().getIntervalEnd();
    
            if (beginYear != endYear)
                return null;
    
            // Arguments run month, day, year, as the 12,31 pair shows, so this range is 1 January
            // to 31 December of beginYear.
            IdcDate firstDay =IdcDateC.newDate(1,1,beginYear);
            IdcDate lastDay =IdcDateC.newDate(12,31,beginYear);
            List dates = hdr.inclusiveDatesBetween(firstDay, lastDay);
            if (dates == null || dates.size() != 1)
                return null;
    
            IdcDate theOnlyDate = (IdcDate) dates.get(0);
    
            Holiday singleHoliday = null;
            // Date text plus the rule's long name matches the key loadExistingHolidays builds from
            // date and holiday name, since makeHoliday sets the name to that long name.
            String objectID = getObjectID(cal.getShortName(), theOnlyDate.toString() + hdr.getLongName());
            if(existingHolidays.containsKey(objectID)){
                singleHoliday = (Holiday) existingHolidays.get(objectID);
            }else{
                singleHoliday = makeHoliday(theOnlyDate, hdr, cal, props);
                singleHoliday = (Holiday)getTransaction().registerObject(singleHoliday);
                existingHolidays.put(objectID, singleHoliday);
            }
    
            return singleHoliday;
        }
        catch (Exception e)
        {
            logError("Error processing Holiday ", e);
            return null;
        }
    }

    /**
     * A non-empty MF column selects the moveable feast rule; otherwise the day-in-month rule is
     * built. Errors from either builder propagate to the caller.
     */
    private HolidayDateRule makeHolidayDateRule(HashMap props) throws Exception
    {
        HolidayDateRule hdr = null;
        String shortName =(String) props.get("ShortName");

        String holCal =(String) props.get(HOL_CAL_KEY);
        String years =(String) props.get(YEARS_KEY);
        String month =(String) props.get(MONTH_KEY);
        String day   =(String) props.get(DAY_KEY);
        String weekday = (String) props.get(WEEKDAY_KEY);
        String mf      = (String) props.get(MF_KEY);
        String mf_offset= (String) props.get(MF_OFFSET_KEY);
        String fri_roll= (String) props.get(FRI_ROLL_KEY);
        String sat_roll= (String) props.get(SAT_ROLL_KEY);
        String sun_roll= (String) props.get(SUN_ROLL_KEY);

        hdr = (mf != null && mf.length() > 0) ?
            getMoveableFeastHDR(mf, mf_offset, years, shortName) :
            getDayInMonthHDR(weekday, day, month, years, fri_roll, sat_roll, sun_roll, shortName);
            
        setNamedEntityAttributes(hdr, props);
        return hdr;
    }

    private Holiday makeHoliday(IdcDate date, HolidayDateRule hdr, HolidayDateRuleCalendar cal, HashMap props)
    {
        // The name is set to the rule's long name so it lines up with the existingHolidays key.
        Holiday hol = DateGenerationFactory.newHoliday(date, hdr, cal);
        hol.setName(hdr.getLongName());
        setEntityAttributes(hol, props);
        return hol;
    }

    /**
     * The record handler is given by its method name, so renaming loadHolidayDateRecord breaks
     * this call.
     */
    public boolean loadHolidayDateRules5_4(String aFileName)
    {
        return loadNewObjects("Holiday Date Records", aFileName, "loadHolidayDateRecord");
    }

    protected boolean loadMoveableFeasts()
    {
        movFeasts = new HashMap();
        Vector objs = getTransaction().readAllObjects(MoveableFeast.class);
        for(int i=0; i<objs.size(); i++){
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            movFeasts.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Holidays with no calendar are skipped, since their key needs the calendar's short name.
     */
    private boolean loadExistingHolidays(){
        Vector objs = getTransaction().readAllObjects(Holiday.class);
        for (int i=0; i<objs.size(); i++){
            Holiday holidayDate = (Holiday)objs.elementAt(i);
            HolidayCalendar hc = holidayDate.getHolidayCalendar();
            if (hc != null){
                existingHolidays.put(getObjectID(hc.getShortName(), holidayDate.getDate().toString() + holidayDate.getName()), holidayDate);
            }
        }
        return true;
    }

    /**
     * Command-line entry: options are set before run; any failure is logged, not rethrown.
     */
    public static void main(String[] args)
    {
        HolidayDateRuleLoaderC loader = new HolidayDateRuleLoaderC();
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
