package com.galtaren.time;

import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.persistence.Dependent;

import java.util.Comparator;

/**
 * A length of time expressed in some unit.
 */
public interface DatePeriod 
    extends IdcDateConstants,
        Comparable,
        Dependent

{
    /**
     * Unit letters. MINUTE is 'T' so that it does not clash with MONTH's 'M'.
     */
    public static final char YEAR   = 'Y';
    public static final char MONTH  = 'M';
    public static final char WEEK   = 'W';
    public static final char DAY    = 'D';
    public static final char HOUR   = 'H';
    public static final char MINUTE = 'T';
    public static final char SECOND = 'S';

    public static final int DAYS_PER_WEEK   = 7;
    /**
     * Conversions use a fixed 30-day month, so a year counts as 360 days. These are not calendar
     * lengths.
     */
    public static final int DAYS_PER_MONTH  = 30;
    /**
     * 3 x 30 = 90 days.
     */
    public static final int DAYS_PER_QUARTER_YEAR   = DAYS_PER_MONTH * 3;
    public static final int DAYS_PER_HALF_YEAR      = DAYS_PER_MONTH * 6;
    public static final int DAYS_PER_YEAR   = DAYS_PER_MONTH * 12;
    /**
     * Two months: 2 x 30 = 60 days.
     */
    public static final int DAYS_PER_BIM    = DAYS_PER_MONTH * 2;
    
    public static final int HOURS_PER_DAY  = 24;
    public static final int MINUTES_PER_HOUR  = 60;
    public static final int SECONDS_PER_HOUR  = 60 * 60;
    public static final int SECONDS_PER_MINUTE  = 60;
    public static final int SECONDS_PER_DAY  = SECONDS_PER_HOUR * 24 ;
    /**
     * 86,400 x 30 = 2,592,000 seconds.
     */
    public static final int SECONDS_PER_MONTH  = SECONDS_PER_DAY * DAYS_PER_MONTH;
    public static final int SECONDS_PER_WEEK  = SECONDS_PER_DAY * DAYS_PER_WEEK;
    /**
     * 86,400 x 360 = 31,104,000 seconds. This fits in an int, but multiplying it by a length above
     * 69 does not.
     */
    public static final int SECONDS_PER_YEAR  = SECONDS_PER_DAY * DAYS_PER_YEAR;
    /**
     * 24 x 30 = 720 hours.
     */
    public static final int HOURS_PER_MONTH = HOURS_PER_DAY * DAYS_PER_MONTH;
    public static final int HOURS_PER_WEEK = HOURS_PER_DAY * DAYS_PER_WEEK;
    /**
     * 24 x 360 = 8,640 hours.
     */
    public static final int HOURS_PER_YEAR = HOURS_PER_DAY * DAYS_PER_YEAR;
    
    public static final String Months   = "months"; 
    

    /** 
     * Adds a date period to this one.
     * 
     * @param aDatePeriod
     * @return DatePeriod
     */
    public DatePeriod add(DatePeriod aDatePeriod);
    /**
     * Adds the current date period to the date
     * @param aDate
     * @return IdcDate
     */
    public IdcDate add(IdcDate aDate);
    /**
     * Adds the current date period to the time
     * @param aDateTime
     * @return IdcDateTime
     */
    public IdcDateTime add(IdcDateTime aDateTime);

    /**
     * @return int
     */
    public int asDays();

    /**
     * @return double
     */
    public double asMonths();

    /**
     * @return int
     */
    public int asSeconds() throws IdcIllegalResultException;

    /**
     * @return double
     */
    public double asWeeks();

    /**
     * @return double
     */
    public double asYears();     

    /**  
     * @return Comparator
     */
    public Comparator getComparator();

    /**
     * @return Returns the hours.
     */
    public int getHours();

    /**
     * @return Returns the minutes.
     */
    public int getMinutes();

    /**
     * @return Returns the seconds.
     */
    public int getSeconds();

    /**
     * Compares the two periods by their converted length, not by unit and length.
     */
    public boolean isGreaterThan(DatePeriod otherDatePeriod);

    public boolean isLessThan(DatePeriod otherDatePeriod);

    /**
     * 
     * isSameAs
     * 
     * @param aDatePeriod
     * @return boolean
     */
    public boolean isSameAs(DatePeriod aDatePeriod);

    /**
     * Multiplies the length and keeps the unit, so 2M times 3 gives 6M.
     */
    public DatePeriod multiplyDatePeriod(int quantity);

    /**
     * 
     * subtract a date period from this one
     * 
     * @param aDatePeriod
     */
    public DatePeriod subtract(DatePeriod aDatePeriod);

    /**
     * @return IdcDate
     */
    public IdcDate subtract(IdcDate aDate);

    /**
     * @return IdcDateTime
     */
    public IdcDateTime subtract(IdcDateTime aDateTime);

    public String toString();
    /**
     * the whole number of months, e.g. 13 for a period of 13 months
     */
    public int getMonthsAmount();
    
    public double asHours();
    
    /**
     * The length is the raw count in the period's own unit, as in the 1 of 1M.
     */
    public int getLength();
    
    public char getUnit();
    
    /**
     * Converts this period into the given unit. The result may be fractional.
     */
    public double lengthAsUnit(char unit);
    
    public String toString(boolean full);
    
    public String toSegmentedString();

    double asMinutes();

    /** 
     * @return int
     */
    public int getDays();

    /**
     * @return Returns the months.
     */
    public int getMonths();
    
    /**
     * Returns the part of the period left over after whole months, expressed in seconds.
     */
    public int getSecondsAmount();

    /**
     * @return Returns the years.
     */
    public int getYears();

}
