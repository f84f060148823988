/*
 * Creates IdcDate, IdcDateTime, DatePeriod, format-symbol and date-format objects. Each public
 * static method forwards to a protected underscore method on the shared current factory, so
 * replacing current redirects every static call. Most instance methods delegate directly to
 * IdcDateC, IdcDateTimeC or DatePeriodC. Parsing a string with a pattern string goes through a
 * two-level concurrent cache, keyed first by the input text and then by the pattern; each level is
 * cleared wholesale when it outgrows its cap. Symbols are cached per locale in a static map under
 * the class lock, and the default zone is read once per instance.
 */
package com.galtaren.time;

import com.galtaren.util.Factory;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
* Factory for creating date and time instances.
* Static methods delegate to the current factory instance.
*/
public class DateTimeFactory extends Factory implements IdcDateConstants {
    /**
     * Single instance that every public static method forwards to. It is built at class load, so
     * its constructor runs here once. A subclass instance assigned to it takes over all static
     * creation calls.
     */
    protected static DateTimeFactory current = new DateTimeFactory();
    /**
     * Per-locale IdcDateFormatSymbols cache keyed by Locale, with null allowed as a key. It is
     * static but is reassigned in the constructor, so each new DateTimeFactory empties it for all
     * callers.
     */
    static HashMap IdcDateFormatSymbolsList;

    // default date parsing format
    private static String DEFAULT_DATE_PARSING_FORMAT = "yyyy-MM-dd";

    // shared DateFormat for the default parsing format;
    // note that a SimpleDateFormat object is not threadsafe
    private static DateFormat s_defaultDateParsingFormat = new SimpleDateFormat(DateTimeFactory.DEFAULT_DATE_PARSING_FORMAT);
    
    // Maximum size of date cache. DateFormatCache will be reset when the maximum size is exceeded
    private static int DATE_CACHE_SIZE = 1000;
    /**
     * Per-text cap on cached patterns. The inner map for one text is cleared once its size exceeds
     * this value, just before another pattern for that text is parsed and stored.
     */
    private static int DATE_FORMAT_CACHE_SIZE = 50;
    
    /** 
     * Cache for storing IdcDate objects. A ConcurrentHashMap {date_string, DateFormatCache {date_format, IdcDate}}
     * is used for Concurrent access since HashMap is not thread safe
     * The cache will be cleared when the size of cache is more than DATE_CACHE_SIZE records
     */
    private ConcurrentHashMap dateFormatCache;

    
    /**
     * Filled lazily by _getDefaultTimeZone; null means the default zone has not been read yet.
     */
    private TimeZone DEFAULT_TIMEZONE = null;
    
    
    public DateTimeFactory()
    {
    	// Replaces the shared static symbols map, discarding any symbols cached through an earlier
    	// instance.
    	IdcDateFormatSymbolsList = new HashMap();
    	// The argument is only the initial capacity; the DATE_CACHE_SIZE bound is enforced in
    	// _newDate(String, String).
    	dateFormatCache = new ConcurrentHashMap(DATE_CACHE_SIZE);
    }

    /**
     * Arguments follow the month, day, year order of IdcDateC.newDate, so this is month 1, day 1
     * of year 1900.
     */
    protected IdcDate _earliestPossibleDate() {
        return IdcDateC.newDate(1,1,1900);
    }

    protected IdcDateTime _earliestPossibleDateTime() {
        return new IdcDateTimeC(newDate(1,1,1900));
    }
    
    protected IdcDate _newDate() {
        return IdcDateC.newDate(new Date());
    }

    protected IdcDate _newDate(int dateAsDays) {
        return IdcDateC.newDate(dateAsDays);
    }
    
    protected IdcDate _newDate(int newMonth, int newDay, int newYear) {
        return IdcDateC.newDate(newMonth, newDay, newYear);
    }

    protected IdcDate _newDate(String dateAsString) throws ParseException {
        // Uses the yyyy-MM-dd pattern, so results share the cache with explicit calls that pass
        // that same pattern.
        return _newDate(dateAsString, DEFAULT_DATE_PARSING_FORMAT);
    }

    /**
     * Returns the cached IdcDate when this text was parsed before with this pattern, so callers
     * share one instance per text and pattern pair. A null string yields today's date instead of
     * an exception. A fresh SimpleDateFormat is built for every parse, so no format object is
     * shared between threads.
     */
    protected IdcDate _newDate(String dateAsString, String dateFormatString) 
                                          throws ParseException {
        IdcDate result = null;
        
        if (dateAsString == null)
            return newDate();            
      
        try {           
            ConcurrentHashMap map = (ConcurrentHashMap)dateFormatCache.get(dateAsString);
            // First sighting of this text: the whole outer cache is cleared if it holds more than
            // DATE_CACHE_SIZE texts, then the text is parsed and stored in a new inner map that
            // holds only this pattern.
            if( map == null )
            {
                /*
                 * If the size of the dateCache is more than DATE_CACHE_SIZE entries,we will
                 * reset it
                 */
                if (dateFormatCache.size() > DATE_CACHE_SIZE) {
                    resetCache();
                }
                
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
                // The parse runs before anything is stored, so a ParseException leaves the cache
                // untouched and jumps to the fallback below.
                result = IdcDateC.newDate(dateFormat.parse(dateAsString)); 
                map = new ConcurrentHashMap(DATE_FORMAT_CACHE_SIZE); 
                map.put(dateFormatString,result);
                dateFormatCache.put(dateAsString,map);
                if(log.isDebugEnabled())
                    log.debug("DateTimeFactory: added date " + dateAsString + " using format " + dateFormatString + " to cache");
                
            } else {
                result = (IdcDate)map.get(dateFormatString);
                // The text is known but not with this pattern. The inner map is cleared if it
                // exceeds DATE_FORMAT_CACHE_SIZE, then the same parse-then-store steps run on the
                // inner map.
                if( result == null ) {
                    /*
                     * If the size of the format cache is more than DATE_FORMAT_CACHE_SIZE entries,we will
                     * reset it
                     */
                    if (map.size() > DATE_FORMAT_CACHE_SIZE) {
                        try {
                            log.info("DateTimeFactory: reset date format cache for " + dateAsString + " since there are more than 100 format entries");
                            map.clear();
                        } catch (Exception e) {
                            log.warn("DateTimeFactory: error resetting date format cache for " + dateAsString + " since there are more than 100 format entries", e);
                        }
                    }
                    
                    SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
                    result = IdcDateC.newDate(dateFormat.parse(dateAsString));
                    map.put(dateFormatString,result);
                    if(log.isDebugEnabled())            
                        log.debug("DateTimeFactory: added date " + dateAsString + " using format " + dateFormatString + " to cache");
                } else {
                    if(log.isDebugEnabled())
                        log.debug("DateTimeFactory: retrieved date " + dateAsString + " using format " + dateFormatString + " from cache");
                }
            }
        } catch (Exception e) {
            // Any failure in the cache path, including a parse error, is logged and the parse is
            // retried once without the cache. A second ParseException is not caught here and
            // propagates to the caller. A RuntimeException is logged again and rethrown.
            log.warn("DateTimeFactory: error when creating date from cache for " +dateAsString + '/' + dateFormatString, e); 
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
                result = IdcDateC.newDate(dateFormat.parse(dateAsString));
            } catch (RuntimeException e2) {
                // worst case scenario
                log.warn("DateTimeFactory: error when creating direct date after cache access failed for " +dateAsString + '/' + dateFormatString, e2);
                throw e2;
            }
        } 
        return result;
    }

    /**
     * Clears the date cache.
     *
     */
    public void resetCache() {
                // Drops every cached text and every pattern under it at once. _newDate(String,
                // String) calls this before adding a new text when the outer map holds more than
                // DATE_CACHE_SIZE entries.
                try {
                    log.info("DateTimeFactory: reset date cache since there are more than 1000 entries");
                    dateFormatCache.clear();
                } catch (Exception e) {
                    log.warn("DateTimeFactory: error resetting date cache since there are more than 1000 entries", e);
                }
    }

    protected IdcDate _newDate(String dateAsString, DateFormat dateFormat) throws ParseException {
        // Bypasses the cache and parses with the caller's DateFormat object as given.
        return IdcDateC.newDate(dateFormat.parse(dateAsString));
    }

    protected IdcDate _newDate(Date jdkDate) {
        return IdcDateC.newDate(jdkDate);
    }

    protected IdcDate _newDate(Date jdkDate, TimeZone tz) {
        return IdcDateC.newDate(jdkDate, tz);
    }

    protected IdcDate _newDateFromExcelDate(int excelDate) {
        return IdcDateC.newDateFromExcelDate(excelDate);
    }

    protected IdcDateTime _newDateTimeFromExcelDate(int excelDate) {
        return new IdcDateTimeC(newDateFromExcelDate(excelDate));
    }

    protected DatePeriod _newDatePeriod() {
        return new DatePeriodC();
    }

    protected DatePeriod _newDatePeriod(int newMonths, int newDays) {
        // The day count is multiplied by SECONDS_PER_DAY before it reaches DatePeriodC. For
        // example, 2 days becomes 2 * SECONDS_PER_DAY.
        return new DatePeriodC(newMonths, newDays * SECONDS_PER_DAY);
    }

    protected DatePeriod _newDatePeriod(int years, int months, int days) { 
        // Unlike the two-argument form, days pass unscaled to the three-argument DatePeriodC
        // constructor.
        return new DatePeriodC(years, months, days);
    }

    protected DatePeriod _newDatePeriod(String term) throws ParseException {
        return new DatePeriodC(term);
    }

    protected DatePeriod _newDatePeriodFromDaysBetweenDates(IdcDate firstDate, 
                                                            IdcDate secondDate) {
        return DatePeriodC.fromDaysBetweenDates(firstDate, secondDate);
    }

    protected IdcDateTime _newDateTime() {
        return new IdcDateTimeC(new Date());
    }

    protected IdcDateTime _newDateTime(int dateAsDays)  {
        // Goes through the static newDate, so a replaced current factory also controls how the
        // date part is built.
        return new IdcDateTimeC(newDate(dateAsDays));
    }

    protected IdcDateTime _newDateTime(int newMonth, int newDay, int newYear) {
        return new IdcDateTimeC(newDate(newMonth, newDay, newYear));
    }

    protected IdcDateTime _newDateTime(long millisec) {
        // Wraps the millisecond instant in a java.sql.Date, which is a java.util.Date subclass,
        // and hands it to the Date overload through the static entry point.
        java.sql.Date jdkDate = new java.sql.Date(millisec); 
        return newDateTime(jdkDate);
    }
    
    protected IdcDateTime _newDateTime(String dateAsString) throws java.text.ParseException {
        // Parses with the fixed pattern yyyy-MM-dd HH:mm z. A new format is built per call, and
        // the result is never cached.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm z");
        Date jdkDate = df.parse(dateAsString);
        return newDateTime(jdkDate);
    }

    protected IdcDateTime _newDateTime(String dateAsString, DateFormat dateFormat) 
                                           throws ParseException {
        // The caller's DateFormat is passed to IdcDateC.flipOverDateFormat first, and that same
        // object then performs the parse.
        IdcDateC.flipOverDateFormat(dateFormat);
        return new IdcDateTimeC(dateFormat.parse(dateAsString));
    }
    
    protected IdcDateTime _newDateTime(Date jdkDate){
        return new IdcDateTimeC(jdkDate);
    }

    protected IdcDateTime _newDateTime(Date jdkDate, TimeZone tz) {
        // A null zone is tolerated. An exception is created and caught only so that the warning
        // carries a stack trace, and the date-time is then built without a zone.
        if(tz == null) {
            try {
                throw new Exception("DateTimeFactory.newDateTime(date,tz): timezone is null");
            } catch (Exception e) {
                log.warn("DateTimeFactory.newDateTime(date,tz): timezone is null for date " + jdkDate, e);
                return new IdcDateTimeC(jdkDate);
            }
        }
        return new IdcDateTimeC(jdkDate, tz);
    }

    protected IdcDateTime _newDateTime(IdcDate aDate, Time aTime, TimeZone tz) {
        return new IdcDateTimeC(aDate, aTime, tz);
    }

    protected IdcDate _newYYMMDDHHMMSS(int newYear, int newMonth, int newDay, 
                                 int newHour, int newMinute, int newSecond) {
        // Folds the clock fields into seconds of the day, for example 13:45:30 gives 13*3600 +
        // 45*60 + 30 = 49530. The date fields are reordered to month, day, year for IdcDateC.
        return IdcDateC.newDate(newMonth, newDay, newYear, 
                                newHour * 3600 + 
                                newMinute * 60 +
                                newSecond);
     }

    protected IdcDateTime _newYYMMDDHHMMSSTime(int newYear, int newMonth, int newDay, 
                                                 int newHour, int newMinute, int newSecond
                                                 ) {
        // Uses the same seconds-of-day sum, but the date part comes from the static newDate and
        // the seconds go to IdcDateTimeC as a separate argument.
        return new IdcDateTimeC(newDate(newMonth, newDay, newYear),
                                newHour * 3600 + 
                                newMinute * 60 +
                                newSecond);
     }

    protected IdcDate _timeNow() {
    	return IdcDateC.newDate(new Date());
    }

    protected IdcDateTime _timeNowTime() {
    	return new IdcDateTimeC(new Date());
    }
    
    public static IdcDate earliestPossibleDate() {
        return current._earliestPossibleDate();
    }

    public static IdcDateTime earliestPossibleDateTime() {
        return current._earliestPossibleDateTime();
    }
    
    public static IdcDate newDate() {
        return current._newDate();
    }

    public static IdcDate newDate(TimeZone tz) {
        // Pairs the current instant with the given zone and passes both to _newDate(Date,
        // TimeZone).
        return current._newDate(new java.util.Date(), tz);
    }
    
    public static IdcDate newDate(int dateAsDays) {
        return current._newDate(dateAsDays);
    }
    
    public static IdcDate newDate(int newMonth, int newDay, int newYear) {
        return current._newDate(newMonth, newDay, newYear);
    }

    public static IdcDate newDate(String dateAsString) throws ParseException {
        return current._newDate(dateAsString);
    }

    public static IdcDate newDate(String dateAsString, String dateFormatString) 
                                       throws ParseException {
        return current._newDate(dateAsString, dateFormatString);
    }

    public static IdcDate newDate(String dateAsString, DateFormat dateFormat) 
                                       throws ParseException {
        return current._newDate(dateAsString, dateFormat);
    }
    
    public static IdcDate newDate(Date jdkDate) {
        return current._newDate(jdkDate);
    }
    
    public static IdcDate newDate(Date jdkDate, TimeZone tz) {
        return current._newDate(jdkDate, tz);
    }

    public static IdcDate newDateFromExcelDate(int excelDate) {
        return current._newDateFromExcelDate(excelDate);
    }

    public static IdcDateTime newDateTimeFromExcelDate(int excelDate) {
        return current._newDateTimeFromExcelDate(excelDate);
    }

    public static DatePeriod newDatePeriod(int newMonths, int newDays) {
        return current._newDatePeriod(newMonths,newDays);
    }

    public static DatePeriod newDatePeriod() {
        return current._newDatePeriod();
    }

    public static DatePeriod newDatePeriod(int years, int months, int days) {
        return current._newDatePeriod(years, months, days);
    }
    
    public static DatePeriod newDatePeriod(String term) throws ParseException {
        return current._newDatePeriod(term);
    }

    public static DatePeriod newDatePeriodFromDaysBetweenDates
           (IdcDate firstDate, IdcDate secondDate) {
        return current._newDatePeriodFromDaysBetweenDates(firstDate, secondDate);
    }
    
    public static IdcDateTime newDateTime(TimeZone tz) {
        return current._newDateTime(new java.util.Date(), tz);
    }

    public static IdcDateTime newDateTime() {
        return current._newDateTime();
    }

    public static IdcDateTime newDateTime(int dateAsDays) {
        return current._newDateTime(dateAsDays);
    }

    public static IdcDateTime newDateTime(int newMonth, int newDay, int newYear) {
        return current._newDateTime(newMonth, newDay, newYear);
    }
    
    public static IdcDateTime newDateTime(long msec) {
        return current._newDateTime(msec);
    }

    public static IdcDateTime newDateTime(String dateAsString) 
                                       throws ParseException {
        return current._newDateTime(dateAsString);
    }

    public static IdcDateTime newDateTime(String dateAsString, DateFormat dateFormat) 
                                      throws ParseException {
        return current._newDateTime(dateAsString, dateFormat);
    }

    public static IdcDateTime newDateTime(Date jdkDate, TimeZone tz) {
        return current._newDateTime(jdkDate, tz);
    }
    
    public static IdcDateTime newDateTime(IdcDate aDate, Time aTime, TimeZone tz) {
        return current._newDateTime(aDate, aTime, tz);
    }
    
    public static IdcDateTime newDateTime(Date jdkDate) {
        return current._newDateTime(jdkDate);
    }
    
    public static IdcDate newYYMMDDHHMMSS(int newYear, int newMonth, int newDay, 
                                                int newHour, int newMinute, int newSecond) {
        return current._newYYMMDDHHMMSS(newYear, newMonth, newDay, 
                                        newHour, newMinute, newSecond);
    }

    public static IdcDateTime newYYMMDDHHMMSSTime(int newYear, int newMonth, int newDay, 
               int newHour, int newMinute, int newSecond) {
        return current._newYYMMDDHHMMSSTime(newYear, newMonth, newDay, 
                                            newHour, newMinute, newSecond);
    }

    /**
     * Symbols are cached per locale; a null locale is a valid key and stands for the default
     * symbols. Access to the shared HashMap is guarded by the class lock.
     */
    protected IdcDateFormatSymbols _newIdcDateFormatSymbols(Locale locale) {
        synchronized (DateTimeFactory.class) {
        IdcDateFormatSymbols symbols = (IdcDateFormatSymbols) IdcDateFormatSymbolsList.get(locale);
        if(null == symbols) {
            if(null == locale)
            {
                symbols = new IdcDateFormatSymbols();
            } else {
                symbols = new IdcDateFormatSymbols(locale);
            }
            // On a miss the new symbols are stored, so later calls for the same locale, or for
            // null, return this instance until a constructor replaces the map.
            IdcDateFormatSymbolsList.put(locale, symbols);
        }
        return symbols;
        }
    }
    
    public static IdcDateFormatSymbols newIdcDateFormatSymbols(Locale locale) {
        return current._newIdcDateFormatSymbols(locale);
    }
    
    public static IdcDateFormatSymbols newIdcDateFormatSymbols() {
        return current._newIdcDateFormatSymbols(null);
    }
    
    protected IdcSimpleDateFormat _newIdcSimpleDateFormat(String formatPattern, Locale locale) { 
        // A null locale selects the single-argument IdcSimpleDateFormat constructor. A new object
        // is returned on every call.
        if(null == locale) {
            return new IdcSimpleDateFormat(formatPattern);
        }
        return new IdcSimpleDateFormat(formatPattern, locale);
    }
    
    public static IdcSimpleDateFormat newIdcSimpleDateFormat(String formatPattern, Locale locale) {
        return current._newIdcSimpleDateFormat(formatPattern, locale);
    }
    
    public static IdcSimpleDateFormat newIdcSimpleDateFormat(String formatPattern) {
        return current._newIdcSimpleDateFormat(formatPattern, null);
    }

	public static IdcDate timeNow() {
		return current._timeNow();
	}
    
    public static IdcDateTime timeNowTime() {
        return current._timeNowTime();
    }
    
	/**
	 * Static, unlike the other underscore methods, so a replacement current factory cannot
	 * override it. newDatePeriod(int, char) calls it directly.
	 */
	public static DatePeriod _newDatePeriod(int length, char unit) {
		return new DatePeriodC(length, unit);
	}
	
	public static DatePeriod newDatePeriod(int length, char unit) {
        DateTimeFactory current = DateTimeFactory.current;
        return _newDatePeriod(length, unit);
    }

	public static TimeZone getDefaultTimeZone() {
	    return current._getDefaultTimeZone();
	}
	
	protected TimeZone _getDefaultTimeZone() {
	    // Read once per instance and then kept, so later changes made through TimeZone.setDefault
	    // are not seen by this factory.
	    if(DEFAULT_TIMEZONE == null) {
	        DEFAULT_TIMEZONE = TimeZone.getDefault();
	    }
	    return DEFAULT_TIMEZONE;
	}
}
