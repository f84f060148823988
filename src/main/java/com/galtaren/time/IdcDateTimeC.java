package com.galtaren.time;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holder of a date, a second of the day and a time zone.
 * Conversions to {@link Date} and {@link Timestamp} are provided.
 */
public class IdcDateTimeC
    implements IdcDateTime, Serializable
{

    /** the date part - never null. */
    private IdcDate date;

    /** the time part as the second of the day.*/
    private int secondOfDay;

    /** the time zone of this date */
    private TimeZone timeZone;

    /**
     * Cached JDK date for asJdkDate(). It is transient, so it is rebuilt after deserialisation.
     * Anything that changes the time zone must reset it to null.
     */
    private transient Date jdkDate;

    /**
     * Cached SQL Time built from secondOfDay by getTime(). It is transient and reset wherever the
     * time zone changes.
     */
    private transient Time time;

    /** the calendar used to create JDK dates from IDC dates and times */
    protected static Calendar s_dateFactoryCalendar 
                                  = new GregorianCalendar(DateTimeFactory.getDefaultTimeZone());

    /**
     * Construction via a UNIX second, using the specified 
     * <code>TimeZone</code>. 
     * @param seconds the number of seconds since 1970
     * @param tz the time zone 
     */
    protected IdcDateTimeC(final long seconds,
                           final TimeZone tz)
    {
        // IdcDateC counts its seconds from 1900, which lies 25567 days before 1970.
        date = new IdcDateC(seconds + 25567L * SECONDS_PER_DAY);
        // The time of day is the remainder after whole days: 90061 seconds leaves 3661, which is
        // 01:01:01.
        secondOfDay = (int) (seconds % SECONDS_PER_DAY);
        time = null;
        timeZone = tz;
    }

    /**
     * Construction via a UNIX second, using the GMT time zone.
     * @param seconds the number of seconds since 1970
    */
    protected IdcDateTimeC(final long seconds)
    {
        // Whole days since 1970: 90061 seconds gives day 1 and a second of day of 3661. IdcDateC
        // counts its seconds from 1900, 25567 days earlier.
        this.date 
            = new IdcDateC(seconds + 25567L * SECONDS_PER_DAY);
        this.secondOfDay = (int) (seconds % SECONDS_PER_DAY);
        // This constructor always uses GMT, whatever the factory default zone is.
        timeZone = TimeZone.getTimeZone("GMT");
        time = null;
    }

    /**
     * Constructor with no time to the nearest second.
     * @param aDate a Date object
     */
    protected IdcDateTimeC(final IdcDate aDate)
    {
        date = aDate;
        secondOfDay = 0;
        // Midnight of the given date in the factory default time zone.
        timeZone = DateTimeFactory.getDefaultTimeZone();
        time = null;
    }
        
    /**
     * Construction via a Date and a second of the day.
     * If the second value is greater than a day's worth of seconds, the
     * extra seconds are added to the date.
     * @param aDate date
     * @param seconds second of the day
    */
    protected IdcDateTimeC(final IdcDate aDate, final int seconds)
    {
        date = aDate;
        secondOfDay = seconds;
        // Only values strictly above one day move the date forward, by whole days; for example,
        // 90000 adds one day.
        if (seconds > SECONDS_PER_DAY)
        {
            date = aDate.addDays(seconds / SECONDS_PER_DAY);
            secondOfDay = seconds % SECONDS_PER_DAY;
        }

        timeZone = DateTimeFactory.getDefaultTimeZone();
        time = null;

    }

    /**
     * Construction via a Date, a second of the day and a time zone.
     * @param aDate date
     * @param seconds second of the day
     * @param tz      time zone associated with this DateTime
    */
    protected IdcDateTimeC(final IdcDate aDate, 
                           final int seconds,
                           final TimeZone tz)
    {
        // No normalisation happens here, so callers pass a second of day within 0..86399. The
        // cached fields start out null.
        date = aDate;
        secondOfDay = seconds;
        timeZone  = tz;
    }

    /**
     * Construct using java.util.Date object and the default time zone.
     * @param jdkDate a Date object
     * @pre jdkDate != null
    */
    protected IdcDateTimeC(final Date jdkDate)
    {
        this(jdkDate, DateTimeFactory.getDefaultTimeZone());
    }

    /**
     * Construction via a Date and a time.
     * The second of the day is taken from the time, or is 0 if the time is null.
     * @param aDate date
     * @param aTime time, may be null
     * @param tz time zone associated with this DateTime
    */
    protected IdcDateTimeC(final IdcDate aDate, 
                           final Time aTime,
                           final TimeZone tz)
    {
        date = aDate;
        time = aTime;
        timeZone = tz;
        
        if (time != null) 
        {
            // Time holds milliseconds, so the value is divided by 1000: 3600000 ms gives 3600,
            // which is 01:00:00.
            secondOfDay = (int) (time.getTime() / 1000L);
        }
        else
        {
            secondOfDay = 0;
        }
    }

    /**
     * Construction via a jdk Date.
     * @param jdkDate the jdk Date
     * @param tz the time zone; the default time zone is used if null
     */
    protected IdcDateTimeC(final Date jdkDate,
                           TimeZone tz)
    {
        // A null zone is not rejected. A throwaway exception is created only so that the warning
        // carries a stack trace of the caller, and then the default zone is used.
        if (tz == null) 
        {
            try 
            {
                throw new Exception("IdcDateTimeC(date,tz): timezone is null");
            } 
            catch (Exception e) 
            {
                Log log = LogFactory.getLog(this.getClass());
                log.warn("IdcDateTimeC(date,tz): timezone is null for date "
                                   + jdkDate, e);
                tz = DateTimeFactory.getDefaultTimeZone();            
            }
        }
        // The shared calendar is locked for the whole read. Setting the instant and then the zone
        // makes the fields below come out as wall-clock values in tz.
        synchronized (s_dateFactoryCalendar)
        {
            s_dateFactoryCalendar.setTime(jdkDate);
            s_dateFactoryCalendar.setTimeZone(tz);

            // Calendar.MONTH is zero-based, and IdcDate months run from 1 to 12.
            int monthIndex = s_dateFactoryCalendar.get(Calendar.MONTH) + 1;
            int dayOfMonth = s_dateFactoryCalendar.get(Calendar.DAY_OF_MONTH);
            int year = s_dateFactoryCalendar.get(Calendar.YEAR);
            // For example, 13:05:09 gives 13*3600 + 5*60 + 9 = 47109.
            int theSecondOfDay = (s_dateFactoryCalendar.get(Calendar.HOUR_OF_DAY) * SECONDS_PER_HOUR)
                               + (s_dateFactoryCalendar.get(Calendar.MINUTE) * SECONDS_PER_MINUTE)
                               + s_dateFactoryCalendar.get(Calendar.SECOND);
            date = IdcDateC.newDate(monthIndex, dayOfMonth, year);
            secondOfDay = theSecondOfDay;
            time = null;
            timeZone = tz;
        }
    }

    /**
     * Get the time zone associated with this DateTime.
     * @return the time zone 
     */
    public TimeZone getTimeZone() 
    {
    	return timeZone;
    }

    /**
     * Set the time zone associated with this IdcDateTime.
     * @param tz time zone to be set 
     */
    public void setTimeZone(final TimeZone tz)
    {
    	// Both caches depend on the zone, so they are dropped and rebuilt on the next request.
    	timeZone = tz;
        jdkDate = null;
        time = null;
    }

    /**
     * Get the time associated with this DateTime.
     * @return the time 
     */
    public Time getTime()
    {
        if (time == null)
        {
            // The second of day is turned into milliseconds: 3661 gives 3661000.
            time = new Time(getSecondOfDay() * 1000L);
        }
        return time;
    }

    /**
     * Add a time duration, represented by an instance of <i>IdcDatePeriod</i>,
     * to this dateTime
     * @param deltaAsDatePeriod the date period to add to this date
     * @return the date
     * @pre deltaAsDatePeriod != null
     */
    public IdcDateTime addDatePeriod(final DatePeriod deltaAsDatePeriod)
    {
        return deltaAsDatePeriod.add(this);
    }

    /**
     * Add a number of days to this date.
     * @param deltaInDays number of days to add - may be negative
     * @return updated Date object
     */
    public IdcDateTime addDays(final int deltaInDays)
    {
        return new IdcDateTimeC(date.addDays(deltaInDays), 
                                secondOfDay,
                                timeZone);
    }

    /**
     * Add a number of months to this date, preserving the time.
     * @param deltaInMonths number of months to add - may be negative
     * @return the updated date
     */
    public IdcDateTime addMonths(final int deltaInMonths)
    {
        IdcDate newDate = date.addMonths(deltaInMonths);
        return new IdcDateTimeC(newDate, secondOfDay, timeZone);
    }

    /**
     * Add number of seconds onto this date
     * @param seconds number of seconds to add
     * @return the updated date
     */
    public IdcDateTime addSeconds(final int seconds)
    {
        // The sum may be negative or exceed one day. Java's / and % truncate toward zero, so a
        // negative remainder is moved up into 0..86399 by borrowing one day. For example, 100 +
        // (-200) = -100 gives 0 days, then -1 day and 86300 seconds.
        int deltaInSeconds = secondOfDay + seconds;
        int deltaInDays = deltaInSeconds / SECONDS_PER_DAY;
        deltaInSeconds %= SECONDS_PER_DAY;

        if (deltaInSeconds < 0)
        {
            deltaInDays--;
            deltaInSeconds += SECONDS_PER_DAY;
        }

        IdcDate newDate = date.addDays(deltaInDays);

        return new IdcDateTimeC(newDate, deltaInSeconds, timeZone);
    }

    /**
     * Add a number of years to this date, preserving the time.
     * @param deltaInYears number of years to add - may be negative
     * @return the updated date
     */
    public IdcDateTime addYears(final int deltaInYears)
    {
        // The time of day and the zone carry over unchanged. Only the date part moves.
        IdcDate newDate = date.addYears(deltaInYears);
        return new IdcDateTimeC(newDate, secondOfDay, timeZone);
    }

    /**
     * Get Excel date equivalent to this Idc Date
     * @return the equivalent symbol required by Excel
     */
    public int asExcelDate()
    {
        return this.date.asExcelDate();
    }

    public Date getJdkDate()
    {
        return asJdkDate();
    }
    /**
     * Get standard java.util.Date equivalent to this IdcDateTime object,
     * interpreted in this object's time zone
     * @return the equivalent JDK date
     */
    public Date asJdkDate()
    {
        // The result is computed once and reused. It stays valid only while the date, second of
        // day and zone are unchanged.
        if (jdkDate == null)
        {
            synchronized (s_dateFactoryCalendar)
            {
                // The six-argument set() leaves milliseconds untouched, so they are cleared first.
                // Without this, a value left over from an earlier use could leak into the result.
                s_dateFactoryCalendar.clear(Calendar.MILLISECOND);
                s_dateFactoryCalendar.setTimeZone(timeZone);
                s_dateFactoryCalendar.set(
                    date.year(),         // year --> 'yyyy'
                    date.month() - 1,    // month - 1 --> 'M'
                    date.dayOfMonth(),   // day of month --> 'd'
                    getHours(),          // hour of day --> 'HH'
                    getMinutes(),        // minute --> 'mm'
                    getSeconds());       // seconds --> 'ss'
    
                // getTime() interprets the fields as wall-clock time in this object's zone and
                // returns the matching instant.
                jdkDate = s_dateFactoryCalendar.getTime();
            }
        }
        return jdkDate;
    }

    /**
     * Get the number of seconds this date is using 1970 as base
     *
     * @return how many seconds has elapsed from January 1, 1970
    */
    public long asSeconds()
    {
        // This sum ignores the time zone. getGmtSeconds() gives the zone-adjusted instant instead.
        return date.asSeconds() + secondOfDay;
    }

    /**
     * Convert to a SQL Timestamp object.
     *
     * @return the date with time as a SQL Timestamp object
     */
    public Timestamp asTimestamp()
    {
        // This Timestamp constructor takes years since 1900 and a zero-based month. The
        // nanoseconds are 0, so the result has whole seconds.
        return new Timestamp ( date.year() - 1900,      // yyyy
                               date.month() - 1,        // M
                               date.dayOfMonth(),       // d
                               getHours(),              // HH
                               getMinutes(),            // mm
                               getSeconds(),            // ss
                               0);
    }
   
    /**
     * Ordering is by absolute instant through compareTo, so equal wall-clock times in different
     * zones can compare unequal.
     */
    public int compare(final IdcDateTime that)
    {
    	return this.compareTo(that);
    }

    /**
     * Compare with another object using this IdcDateTime.
     * @param other other object to compare with
     * @return a negative value, zero or a positive value as this IdcDateTime
     * is <b>earlier</b>, <b>equal</b> or <b>later</b> than the other date/time;
     * -1 for unsupported objects
     */
    public int compare(final Object other)
    {
    	// Any unsupported type, including null, yields -1, which means "earlier".
    	int result = -1;

    	
    	if (other instanceof IdcDate) 
    	{
    		// An IdcDate is compared as its JDK instant, re-expressed in this object's zone.
    		result = compare(new IdcDateTimeC(((IdcDate)other).asJdkDate(),
                                              getTimeZone()));
    	}
    	else if (other instanceof Date)
    	{
    		result = compare(new IdcDateTimeC((Date)other, getTimeZone()));
    	}
    	else if (other instanceof Time) 
    	{
    		result = compare(new IdcDateTimeC(time.getTime()));
    	}
    	else if (other instanceof IdcDateTime)
    	{
    		result = compare((IdcDateTime)other);
    	}
    	return result;
    }

    /**
     * An implementation of compareTo, which is done by comparing with the
     * underlying jdkDate. Only compatible comparisons supported.
     * @param otherObject to be compared
     * @return same as 'compare'
     * @pre object must be instanceof IdcDateTime
     */
    public int compareTo(final Object otherObject)
    {
        // An argument that is not an IdcDateTime throws ClassCastException. The comparison is
        // between absolute instants, so zones are taken into account.
        IdcDateTime dt = (IdcDateTime) otherObject;
        return asJdkDate().compareTo(dt.asJdkDate());
    }
    
    /**
     * Get the difference between this date and that provided in <i>IdcDatePeriod</i> form.
     * @param laterDate the later date
     * @return the number of seconds between this date and the given date,
     * expressed as a postive datePeriod
     * @throws IdcIllegalArgumentException if this date is later than laterDate
     */
    public DatePeriod datePeriodTo(final IdcDateTime laterDate)
    {
        // Equal instants are allowed and yield a zero-second period.
        if (this.isLaterThan(laterDate))
        {
            throw new IdcIllegalArgumentException("IdcDateTimeC.datePeriodTo(IdcDateTime) does not support negative date periods");
        }
        // The difference is between zone-adjusted instants. It is cast to int for a period in
        // seconds ('S'), which limits it to about 68 years.
        long seconds = laterDate.getGmtSeconds() - getGmtSeconds();
        return DateTimeFactory.newDatePeriod((int)seconds, 'S');
    }

    /**
     * Get day of month corresponding to this date.
     * @return an int between 1 and 31
     * @post result >= 1 && result <= 31
     */
    public int dayOfMonth()
    {
        return date.dayOfMonth();
    }

    /**
     * Get day of the week corresponding to this date.
     * @return the day of the week
     */
    public int dayOfWeek()
    {
        return date.dayOfWeek();
    }

    /**
     * Get day of the year corresponding to this date.
     * @return an integer from 1 to 366
     * @post result >= 1 && result <= 366
     */
    public int dayOfYear()
    {
        return date.dayOfYear();
    }

    /**
     * Get number of days in this month as represented by this date.
     * @return number of days in this month (either 28, 29, 30 or 31) 
     */
    public int daysInMonth()
    {
        return date.daysInMonth();
    }
    
    /**
     * Get day of month corresponding to this date.
     * @return an int between 1 and 31
     * @post result >= 1 && result <= 31
     */
    public int getDayOfMonth()
    {
        return date.dayOfMonth();
    }

    /**
     * Get day of the week corresponding to this date.
     * @return the day of the week
     */
    public int getDayOfWeek()
    {
        return date.dayOfWeek();
    }

    /**
     * Get day of the year corresponding to this date.
     * @return an integer from 1 to 366
     * @post result >= 1 && result <= 366
     */
    public int getDayOfYear()
    {
        return date.dayOfYear();
    }

    /**
     * Get number of days in this month as represented by this date.
     * @return number of days in this month (either 28, 29, 30 or 31)
     */
    public int getDaysInMonth()
    {
        return date.daysInMonth();
    }

    /**
     * Get number of days in the given month.
     * @param monthIndex an integer between 1 and 12
     * @param yearIndex an integer
     * @return number of days in the month (either 28, 29, 30 or 31)
     * @pre monthIndex >= 1 && monthIndex <= 12
     */
    public static int daysInMonth(final int monthIndex,
                                  final int yearIndex)
    {
        return IdcDateC.daysInMonth(monthIndex, yearIndex);
    }

    /**
     * Get number of days in year, wrt this date.
     * @return either 365 or 366
     */
    public int daysInYear()
    {
        return date.daysInYear();
    }
    
    /**
     * Get number of days in year, wrt this date.
     * @return either 365 or 366
     */
    public int getDaysInYear()
    {
        return date.daysInYear();
    }

    /**
     * Get number of days between the date part of this object and that of
     * the given date/time.
     * @param otherDate the other date
     * @return the number of days between this date and the given date
     */
    public int daysTo(final IdcDateTime otherDate)
    {
        // Only the date parts are compared. The time of day and the zones play no part.
        return date.daysTo(otherDate.getDate());
    }

    /**
     * Compare with given object, returning true if this IdcDateTime is the same 
     * as the other object, false otherwise.
     * @param otherObject object to be compared
     * @return result of compare(otherObject)==0 
     */
    public boolean equals(final Object otherObject)
    {
        // Equality follows compare(), so an IdcDate or Date at the same instant can count as
        // equal.
        return otherObject == null ? false : compare(otherObject)==0;
    }

    /**
     * Hash code based on the absolute instant, consistent with equals between IdcDateTime objects.
     * @return the hash code
     */
    public int hashCode()
    {
        return asJdkDate().hashCode();
    }

    /** 
     * get the first day of this month.
     * @return date object for first date of the given month.
     */
    public IdcDateTime firstDateOfMonth()
    {
        return new IdcDateTimeC(date.firstDateOfMonth(), secondOfDay, timeZone);
    }

    /**
     * Get the first day of this year.
     * @return date object for first date of the given year.
     */
    public IdcDateTime firstDateOfYear()
    {
        return new IdcDateTimeC(date.firstDateOfYear(), secondOfDay, timeZone);
    }

    /**
     * get the first day of this month.
     * @return date object for first date of the given month.
     */
    public IdcDateTime getFirstDateOfMonth()
    {
        return new IdcDateTimeC(date.firstDateOfMonth(), secondOfDay, timeZone);
    }

    /**
     * get the first day of this year.
     * @return date object for first date of the given year.
     */
    public IdcDateTime getFirstDateOfYear()
    {
        return new IdcDateTimeC(date.firstDateOfYear(), secondOfDay, timeZone);
    }

    /**
     * Get Excel date equivalent to first date of the year in which this date is set
     * @return the Excel date integer
     */
    public int firstDateOfYearAsExcelDate()
    {
        return this.firstDateOfYear().asExcelDate();
    }


    /**
     * Get a comparator that sorts dates as ascending order.
     * Can be used as an argument by methods in <i>java.util.Arrays</>
     * and <i>java.util.Collections</i>.
     * @return the comparator
    */
    public static Comparator getAscendingComparator()
    {
        return new Comparator()
        {
            public int compare(final Object o1, final Object o2)
            {
                // This relies on compare(Object), so an element that is not an IdcDateTime throws
                // ClassCastException.
                return ((IdcDateTime)o1).compare(o2);
            }
        };
    }

    /**
     * get the date part of this object - never null
     */
    public IdcDate getDate()
    {
        return date;
    }

    /**
     * get the date part of this object for the given TimeZone
     * @param tz TimeZone
     * @return the date converted according to tz
     */
    public IdcDate getDate(final TimeZone tz)
    {
        // The instant of this object is re-expressed as a calendar date in tz, which can fall on a
        // different day from getDate().
        return DateTimeFactory.newDate(this.asJdkDate(), tz);    
    }

    public IdcDate getDate(final String tz)
    {
        // The name is resolved by TimeZone.getTimeZone(String).
        return getDate(TimeZone.getTimeZone(tz));
    }

    /**
     * get a comparator that sorts dates as descending order.
     * Can be used as an argument by methods in <i>java.util.Arrays</>
     * and <i>java.util.Collections</i>.
     * @return the comparator
    */
    public static Comparator getDescendingComparator()
    {
        return new Comparator()
        {
            public int compare(final Object o1, final Object o2)
            {
                // The arguments are swapped relative to the ascending comparator, which reverses
                // the order.
                return ((IdcDateTime)o2).compare(o1);
            }
        };
    }

    /**
     * Get hour of the day for this date/time.
     * @return the hour part, in 24-hour format
     * @post result >= 0 && result <= 23
     */
    public int getHours()
    {
        // For example, a second of day of 47109 gives 13 hours, 5 minutes and 9 seconds.
        return secondOfDay / SECONDS_PER_HOUR;
    }

    /**
     * Get minute of the hour corresponding to this date/time.
     * @return the minute part, between 0 and 59
     * @post result >= 0 && result <= 59
     */
    public int getMinutes()
    {
        return (secondOfDay / SECONDS_PER_MINUTE) % 60;
    }

    /**
     * Get second of the minute corresponding to this date/time.
     * @return the second part, between 0 and 59
     * @post result >= 0 && result <= 59
     */
    public int getSeconds()
    {
        return secondOfDay % SECONDS_PER_MINUTE;
    }

    /**
     * Get second of the day, between 0 and 86399, for this date/time.
     * @return an integer between 0 and 86399
     * @post result >= 0 && result <= 86399
    */
    public int getSecondOfDay()
    {
        return secondOfDay;
    }

    /**
     * Get second of the day, between 0 and 86399, corresponding to this date/time.
     * @return an integer between 0 and 86399
     * @post result >= 0 && result <= 86399
    */
    public int secondOfDay()
    {
        return secondOfDay;
    }

    /**
     * Determine whether this date is earlier than some other date.
     * @param otherDate the date to compare with this one
     * @return true || false
     * @pre otherDate != null
     */    
    public boolean isEarlierThan(final IdcDateTime otherDate)
    {
        return compare(otherDate) < 0;
    }

    /**
     * Determine whether this date is earlier than or equal to some other date.
     * @param otherDate the date to compare with this one
     * @return true || false
     * @pre otherDate != null
     */    
    public boolean isEarlierThanOrEqualTo(final IdcDateTime otherDate)
    {
        return compare(otherDate) <= 0;
    }

    /**
     * Determine whether this date is later than some other date.
     * @param otherDate the date to compare with this one
     * @return true || false
     * @pre otherDate != null
     */    
    public boolean isLaterThan(final IdcDateTime otherDate)
    {
        return compare(otherDate) > 0;
    }
    
    /**
     * Determine whether this date is later than or equal to some other date.
     * @param otherDate the date to compare with this one
     * @return true || false
     * @pre otherDate != null
     */    
    public boolean isLaterThanOrEqualTo(final IdcDateTime otherDate)
    {
        return compare(otherDate) >=0;
    }

    /**
     * Determine if this date is in a leap year.
     * @return true if this date is in a leap year 
     */
    public boolean isLeapYear()
    {
        return date.isLeapYear();
    }
    
    /**
     * Determine whether this date is the same date, as the date
     * passed in the argument.
     * @param otherDate the date to compare with this one
     * @return true || false depending on whether this date is the
     *         same as the argument.
     * @pre otherDate != null
     */    
     public boolean isSameAs(final IdcDateTime otherDate)
     {
         return  compare(otherDate) == 0;
     }
     
    /**
     * Get the last date in the month corresponding to this date.
     * @return an IdcDateTime representing the last date in this month
     */
    public IdcDateTime lastDateOfMonth()
    {
        return new IdcDateTimeC(date.lastDateOfMonth(), secondOfDay, timeZone);
    }

    /**
     * Get the maximum of this date and the given otherDate.
     * @param otherDate date to compare with
     * @return the later of the two dates
     */
    public IdcDateTime maximum(final IdcDateTime otherDate)
    {
       // When the two are equal, the argument is returned.
       return isLaterThan(otherDate) ? this : otherDate;
    }

    /**
     * Get the number of milliseconds between this date/time and that given.
     * @param otherDate the other date/time
     * @return the number of milliseconds between this date/time and the given date/time
     */
    public long millisecondsFrom(final IdcDateTime otherDate)
    {
        // The sign is flipped from secondsTo, so the result is positive when this is later than
        // otherDate. Precision is whole seconds only.
        return -secondsTo(otherDate) * 1000;
    }
    /**
     * Get the minimum of this date and the given otherDate.
     * @param otherDate the date to compare with this one
     * @return the minimum date
     * @pre otherDate != null
     */
    public IdcDateTime minimum(final IdcDateTime otherDate)
    {
       // When the two are equal, the argument is returned.
       return isEarlierThan(otherDate) ? this : otherDate;
    }

    /**
     * Get the next day to this <i>IdcDateTime</i>.
     * @return the next day, as <i>IdcDateTime</i>
     */
    public IdcDateTime nextDate()
    {
        return this.addDays(1);
    }

    /**
     * Get the previous day to this <i>IdcDateTime</i>.
     * @return the previous day, as <i>IdcDateTime</i>
     */
    public IdcDateTime previousDate()
    {
        return this.addDays(-1);
    }
    
    /**
     * Change the day within the specified <i>month</i> part of this date. 
     * @param dayOfMonth proposed day
     * @return this date, rolled to that day 
     */
    public IdcDateTime rollToDay(final int dayOfMonth)
    {
        return new IdcDateTimeC(date.rollToDay(dayOfMonth), secondOfDay, timeZone);
    }

    /**
     * Change the day within the specified <i>month</i> to be the same as
     * that of the given <i>dateTime</i> argument, and return new
     * <i>IdcDateTime<i> object, without changing the old one.
     * @param dateTime proposed day
     * @return this date, rolled to that day 
     */
    public IdcDateTime rollToDayOfMonth(final IdcDateTime dateTime)
    {
        return new IdcDateTimeC(date.rollToDayOfMonth(dateTime.getDate()), secondOfDay, timeZone);
    }

    /**
     * Change the day within the specified <i>week</i> to be the value given.
     * @param weekdayIndex proposed weekday
     * @return the date with day set to given weekday
     * @throws IdcIllegalArgumentException if the weekday cannot be applied
     */
    public IdcDateTime rollToWeekday(final int weekdayIndex)
        throws IdcIllegalArgumentException
    {
        return new IdcDateTimeC(date.rollToWeekday(weekdayIndex), secondOfDay, timeZone);
    }

    /**
     * Get the number of seconds since January 1, 1970 GMT for this date/time.
     * @return the number of seconds since the epoch
     */
    public long getGmtSeconds()
    {
        // This is the absolute instant in this object's zone, truncated to whole seconds.
        return asJdkDate().getTime() / 1000L;
    }

    /**
     * Get the number of seconds between this date and that given.
     * @param that  the other date used to calculate the difference in seconds
     * @return the number of seconds between this date and the given date
     */
    public long secondsTo(final IdcDateTime that)
    {
        // The result is positive when that is later than this.
        return that.getGmtSeconds() - getGmtSeconds();
    }

    /**
     * Subtract a time duration, represented by an instance of <i>IdcDatePeriod</i>,
     * from this date
     * @param deltaAsDatePeriod the date period to subtract from this date
     * @return the date
     * @pre deltaAsDatePeriod != null
     */
     public IdcDateTime subtractDatePeriod(final DatePeriod deltaAsDatePeriod)
     {
         return deltaAsDatePeriod.subtract(this);   
     }

    /**
     * Subtract a number of days to this IdcDateTime.
     * @param deltaInDays number of days to subtract - may be negative
     * @return updated Date object
     */
    public IdcDateTime subtractDays(final int deltaInDays)
    {
        return new IdcDateTimeC(date.subtractDays(deltaInDays),
                                secondOfDay,
                                timeZone);
    }
    
    /**
     * Subtract a number of months to this date, preserving the time-of-day.
     * 
     * @param deltaInMonths number of months to subtract - may be negative
     * @return the updated date
     */
    public IdcDateTime subtractMonths(final int deltaInMonths)
    {
        // Both directions go through addMonths, so month-end handling is whatever
        // IdcDate.addMonths does.
        return addMonths(-deltaInMonths);
    }

    /**
     * Subtract number of seconds from this IdcDateTime.
     * @param deltaInSeconds number of seconds to subtract
     * @return the updated date
     */
    public IdcDateTime subtractSeconds(final int deltaInSeconds)
    {
        // Normalisation across day boundaries is done by addSeconds.
        return addSeconds(-deltaInSeconds);
    }

    /**
     * Subtract a number of years from this date, preserving the time.
     * @param deltaInYears number of years to subtract - may be negative
     * @return the updated date
     */
    public IdcDateTime subtractYears(final int deltaInYears)
    {
        return addYears(-deltaInYears);
    }

    
    /**
     * Convert to a String representation, in the long date and time format
     * of the default locale and the default time zone.
     * @return string in human format 
     */
    public String toString()
    { 
        // A new formatter is built on each call because DateFormat instances are not thread-safe.
        // The output always uses the factory default zone, not this object's own zone.
        DateFormat df
            = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                             DateFormat.LONG,
                                             Locale.getDefault());
        df.setTimeZone(DateTimeFactory.getDefaultTimeZone());
        return df.format(asJdkDate());    
    }
    
    /**
     * Get year corresponding to this IdcDateTime object
     * @return year as an int 
     */
    public int year()
    {
        return date.year();
    }

    
    /**
     *  Return the date part of this object as a number of days
     * 
     *  @return days for this date
     */
    public int asDays()
    {
        return date.asDays();
    }

     /**
     *  Return the date part of this object as a number of days
     * 
     *  @return days for this date
     */
    public int getDays()
    {
        return this.asDays();
    }

    /**
     * Get number of months corresponding to this IdcDateTime object
     * @return the months as an int, between 1 and 12 
     */
    public int month()
    {
        return date.month();
    }
    /**
     * Get number of months corresponding to this IdcDateTime object
     * @return the months as an int, between 1 and 12 
     */
    public int getMonth()
    {
        return date.getMonth();
    }

    /**
     * Get year corresponding to this IdcDateTime object
     * @return year as an int 
     */
    public int getYear()
    {
        return date.getYear();
    }

    /**
     * get the datetime part of this object for the given TimeZone
     * @param tz TimeZone
     * @return the date converted according to tz
     */
    public IdcDateTime getDateTime(final TimeZone tz)
    {
        // The same instant is re-expressed as date and time in tz.
        return new IdcDateTimeC(this.asJdkDate(), tz);    
    }

}
