package com.galtaren.time;

import com.galtaren.exception.IdcIllegalArgumentException;

import java.util.Date;

/**
 * Worldview compliant Date that also works with java.util.Date
 * and java.sql.Date.
 */

public interface IdcDate extends IdcDateConstants, Comparable {
    // Month constants.  Note: these values are the 1-based month numbers
    // as used by this class.
    public static final int JANUARY =  1;
    public static final int FEBRUARY = 2;
    public static final int MARCH =    3;
    public static final int APRIL =    4;
    public static final int MAY =      5;
    public static final int JUNE =     6;
    public static final int JULY =     7;
    public static final int AUGUST =   8;
    public static final int SEPTEMBER =9;
    public static final int OCTOBER = 10;
    public static final int NOVEMBER =11;
    public static final int DECEMBER =12;

    // Day of week constants, starting with Monday = 0.
    public static final int MONDAY =    0;
    public static final int TUESDAY =   1;
    public static final int WEDNESDAY = 2;
    public static final int THURSDAY =  3;
    public static final int FRIDAY =    4;
    public static final int SATURDAY =  5;
    public static final int SUNDAY =    6;
    
    // Useful constants
    public static final byte FIRST_DAY_OF_MONTH = 1;
    public static final byte MIN_WEEKDAY_INDEX = MONDAY;
    public static final byte MAX_WEEKDAY_INDEX = SUNDAY;
    
    // convenience constants.
    public static final short SECONDS_PER_HOUR =   60 * 60;
    public static final short SECONDS_PER_MINUTE = 60;
    
    // Date format flags
    public static final int DD_MM_YYYY_HYPHEN = 0; //dd-mm-yyyy
    public static final int DD_MM_YYYY_FORWARD_SLASH = 1; // dd/mm/yyyy
    public static final int DD_MMM_YYYY_HYPHEN = 2; // dd-mmm-yyyy
    public static final int DD_MMM_YYYY_FORWARD_SLASH = 3; // dd/mmm/yyyy
    
    public static final int MM_DD_YYYY_HYPHEN = 4; // mm-dd-yyyy
    public static final int MM_DD_YYYY_FORWARD_SLASH = 5;// mm/dd/yyyy
    public static final int MMM_DD_YYYY_HYPHEN = 6;// mmm-dd-yyyy
    public static final int MMM_DD_YYYY_FORWARD_SLASH = 7;// mmm/dd/yyyy

    /**
     * Unlike the neighbouring constants, the separator for this value is not stated; value 10 is
     * the hyphenated form.
     */
    public static final int YYYY_MM_DD = 8;
    public static final int DD_MMM_YYYY_SPACE = 9; // dd mmm yyyy
    public static final int YYYY_MM_DD_HYPHEN = 10;// yyyy-mm-dd
        
    /**
    * Create a new object with this date with 'dateperiod' number of time units 
    * added to this's time units.
    * This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate addDatePeriod(DatePeriod dateperiod);
    /**
    * Create a new object with this date with 'days' 
    * days added to this's day() count. This
    * method generates an exception if the resulting date is earlier than the 
    * earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate addDays(int days);
    /**
    * Create a new object with this date with 'months' number of months added. 
    * This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate addMonths(int months);
    
    /**
    * Create a new object with this date with 'years' number of years added. 
    * This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate addYears(int years);
    /**
    * Return this date as an int count of days since January 1 of 1900.  
    */
    public int asDays();
    
    /**
	 * Returns this date as a count of seconds since January 1 of 1900.
	 */
	public long asSeconds();

	/**
    * Return this date as a Microsoft Excel date, an int count of days
    * since January 1, 1900. 
    */
    public int asExcelDate();

    /**
    * Return this date as a java.util.Date.
    */
    public Date asJdkDate();

    /**
    * Return this date as a java.sql.Date.
    */
    public java.sql.Date asSqlDate();
    
    /**
    * Returns < 0 if this < date, 0 if this == date, and > 0 if this > date.
    */
    public int compare(IdcDate date);
    
    /**
    * Returns < 0 if this < date, 0 if this == date, and > 0 if this > date.
    * Will throw an exception if date is not an IdcDate.
    */
    public int compare(Object date);

    /**
     * Returns the DatePeriod between this date and a date given in the argument.
     */            
    public DatePeriod datePeriodTo(IdcDate date) throws IdcIllegalArgumentException;
    /**
    * Extract the date of month.
    */
    public int dayOfMonth();
    
    /**
    * Extract the day of week.
    * Note: use NUMBERs defined above (e.g., IdcDate.FRIDAY) for this.
    */
    public int dayOfWeek();
    
    /**
    * Return this date as the nth (not 0-based) day of the year.
    * For example, February 1 of a non-leap year returns 32.
    */
    public int dayOfYear();

    /**
    * Extract the number of days in the month.
    */
    public int daysInMonth();

    /**
    * Extract the number of days in the year.
    */
    public int daysInYear();
    
    /**
    * Count days from this date UNTIL given date.
    */
    public int daysTo(IdcDate date);

    public boolean equals(Object obj);

    /**
    * Return the first date of the month in which this date falls.
    */
    public IdcDate firstDateOfMonth();
    
    /**
    * Return the first date of the year in which this date falls.
    */
    public IdcDate firstDateOfYear();
    
    /**
    * Return the first date of the year in which this date falls
    * as an Excel date.
    */
    public int firstDateOfYearAsExcelDate();

    public boolean isEarlierThan(IdcDate date);
        
    public boolean isEarlierThanOrEqualTo(IdcDate date);  
    
    public boolean isLaterThan(IdcDate date); 
    
    public boolean isLaterThanOrEqualTo(IdcDate date); 
    
    public boolean isLeapYear();
    
    public boolean isSameAs(IdcDate date);
   
    /**
    * Return the last date of a month into which this date falls.
    */
    public IdcDate lastDateOfMonth();
    
    /**
    * Return the maximum of this and a given date.
    */
    public IdcDate maximum(IdcDate date);
    
    /**
    * Return the minimum of this and a given date.
    */
    public IdcDate minimum(IdcDate date);
    
    /**
    * Extract the month.
    */
    public int month();

    /**
    * Returns the next days date (this + 1 day).
    */
    public IdcDate nextDate();
    
    /**
    * Returns the previous days date (this - 1 day).
    */
    public IdcDate previousDate();

    /**
    * Return the date with the same month and year as this, but with the given
    * day-of-month.
    * This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate rollToDay(int aDay);
    
    /**
    * Return the date with the same year as this, but with the given
    * day-of-month and month-of-year.
    * This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate rollToDayAndMonth(int aDay, int aMonth);
    
    /**
    * Create a date in this month and year which has the same day-of-month
    * as 'aDate'.  This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate rollToDayOfMonth(IdcDate aDate);

    /**
    * Create a Date from this by rolling to given weekday. If given parameter
    * is not a valid weekday index, an IdcIllegalArgumentException is thrown.
    */
    public IdcDate rollToWeekday(int weekday) throws IdcIllegalArgumentException;
    
    /**
    * Create a new object with this date with 'dateperiod' number of time units 
    * subtracted from this's time units.
    * This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate subtractDatePeriod(DatePeriod dateperiod);
    /**
    * Create a new object with this date with 'days' number of days 
    * subtracted from this's day count.  This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate subtractDays(int days);
    
    /**
    * Create a new object with this date with 'months' number of months subtracted. 
    * This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate subtractMonths(int months);
    
    /**
    * Create a new object with this date with 'years' number of years
    * subtracted. This method generates an exception if the
    * resulting date is earlier than the earliest supported date or later than
    * the latest supported date. 
    */
    public IdcDate subtractYears(int years);
    
    /**
    * Convert to IdcDateTime.
    */
    public IdcDateTime toIdcDateTime();
    
    public String toString();
    
    /**
    * Extract the year.
    */
    public int year();

    /**
    * Note: All getter functions are here to assist those using the
    *       bean view of classes.
    */
    
    public int getYear();
    
    public int getMonth();

    /**
    * Same as asDays()
    */
    public int getDays();

    /**
    * Same as asExcelDate()
    */
    public int getExcelDate();
    
    public int getDayOfMonth();
    
    public int getDayOfWeek();
    
    /**
     * The name points to a Calendar-style day number, which differs from the Monday = 0 value
     * returned by getDayOfWeek.
     */
    public int getCalendarDayOfWeek();
    
    public int getDaysInMonth();
    
    public int getDaysInYear();
    
    /**
     * Returns the FirstDateOfMonth Date
     * 
     * @return IdcDate
     */
    public IdcDate getFirstDateOfMonth();
    
    /**
     * Returns the First Date of the Year
     * 
     * @return IdcDate
     */
    public IdcDate getFirstDateOfYear();
    
    /**
     * 
     * Returns the Last Date of the Month
     * @return IdcDate
     */
    public IdcDate getLastDateOfMonth();
    
    /**
     * 
     * Returns the last date of the year
     * 
     * @return IdcDate
     */
    public IdcDate getLastDateOfYear();

    /**
     * Takes one of the date format flag constants, 0 to 10, declared above.
     */
    public String getFormattedDate(int iDateFormatFlag);
    
    }
