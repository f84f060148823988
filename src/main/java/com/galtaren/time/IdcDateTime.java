/*
 * Contract for a calendar date-time value: arithmetic by days, months, years, seconds and
 * DatePeriod, ordering and equality tests, calendar queries, time-zone-aware views, and
 * conversions to JDK Date, SQL Timestamp and Time, and Excel day numbers. It inherits
 * IdcDateConstants, so implementers see the fixed-length day, month and year constants as well as
 * the month, weekday and time constants declared here. Months run 1 to 12, unlike Calendar's
 * zero-based months, and weekdays are renumbered so that MONDAY is 0 and SUNDAY is 6.
 */
package com.galtaren.time;

import com.galtaren.exception.IdcIllegalArgumentException;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Extends raw Comparable, so an implementer must also supply compareTo(Object); the compare
 * overloads below do not satisfy it.
 */
public interface IdcDateTime extends IdcDateConstants, Comparable {
  // Public constants used for months:
	static final int JANUARY = 1;
	static final int FEBRUARY = 2;
	static final int MARCH = 3;
	static final int APRIL = 4;
	static final int MAY = 5;
	static final int JUNE = 6;
	static final int JULY = 7;
	static final int AUGUST = 8;
	static final int SEPTEMBER = 9;
	static final int OCTOBER = 10;
	static final int NOVEMBER = 11;
	static final int DECEMBER = 12;
  
  // Public wrapper provided to expose DayOfWeek properties
  public static final int MONDAY = (Calendar.MONDAY - 2) % 7;
  public static final int TUESDAY = (Calendar.TUESDAY - 2) % 7;
  public static final int WEDNESDAY = (Calendar.WEDNESDAY - 2) % 7;
  public static final int THURSDAY = (Calendar.THURSDAY - 2) % 7;
  public static final int FRIDAY = (Calendar.FRIDAY - 2) % 7;
  public static final int SATURDAY = (Calendar.SATURDAY - 2) % 7;
  /**
   * The added 7 keeps the result non-negative: Calendar.SUNDAY is 1 and Java's % keeps the
   * dividend's sign, so (1 - 2) % 7 would be -1, while (1 - 2 + 7) % 7 gives 6.
   */
  public static final int SUNDAY = (Calendar.SUNDAY - 2 + 7) % 7;
  
  public static final byte FIRST_DAY_OF_MONTH = 1;
  
  /**
   * Yields 0 (Calendar.SUNDAY 1 minus 1); with MAX_WEEKDAY_INDEX at 6 (Calendar.SATURDAY 7 minus
   * 1) it spans the same 0 to 6 range as the weekday constants, though counted from Sunday.
   */
  public static final byte MIN_WEEKDAY_INDEX = (Calendar.SUNDAY - 1) % 7;
  public static final byte MAX_WEEKDAY_INDEX = (Calendar.SATURDAY - 1) % 7;
  
  // Constants used in computing time:
  static final short SECONDS_PER_HOUR = 60 * 60;
  static final short SECONDS_PER_MINUTE = 60;

  // Public methods provided to do operations on date time values.
  public IdcDateTime addDatePeriod(DatePeriod datePeriod);
  public IdcDateTime addDays(int days);
  public IdcDateTime addMonths(int months);
  public IdcDateTime addSeconds(int seconds);
  public IdcDateTime addYears(int years);
  public int asDays();
  public long getGmtSeconds();
  public long asSeconds();
  public int asExcelDate();
  public Date asJdkDate();
  public Timestamp asTimestamp();
  public int compare(IdcDateTime other);
  public int compare(Object other);
  public int dayOfMonth();
  public int getDayOfMonth();
  public int dayOfWeek();
  public int getDayOfWeek();
  public int dayOfYear();
  public int getDayOfYear();
  public int daysInMonth();
  public int getDaysInMonth();
  public int daysInYear();
  public int getDaysInYear();
  public int daysTo(IdcDateTime other);
  /**
   * Declaring equals here adds no obligation, since every class already inherits one from Object.
   */
  public boolean equals(Object obj);
  public IdcDateTime firstDateOfMonth();
  public IdcDateTime firstDateOfYear();
  public int firstDateOfYearAsExcelDate();
  public IdcDate getDate();
  public IdcDate getDate(TimeZone timeZone);
  public IdcDate getDate(String timeZoneId);
  public int getHours();
  public int getMinutes();
  public int getSeconds();
  public boolean isEarlierThan(IdcDateTime other);
  public boolean isEarlierThanOrEqualTo(IdcDateTime other);
  public boolean isLaterThan(IdcDateTime other);
  public boolean isLaterThanOrEqualTo(IdcDateTime other);
  public boolean isLeapYear();
  public boolean isSameAs(IdcDateTime other);
  public IdcDateTime lastDateOfMonth();
  public IdcDateTime maximum(IdcDateTime other);
  public long millisecondsFrom(IdcDateTime other);
  public IdcDateTime minimum(IdcDateTime other);
  public int month();
  public int getMonth();
  public IdcDateTime nextDate();
  public IdcDateTime previousDate();
  public IdcDateTime rollToDay(int day);
  public IdcDateTime rollToDayOfMonth(IdcDateTime dateTime);
  /**
   * The only operation here declared to throw IdcIllegalArgumentException.
   */
  public IdcDateTime rollToWeekday(int weekday) throws IdcIllegalArgumentException;
  public int secondOfDay();
  public int getSecondOfDay();
  public long secondsTo(IdcDateTime other);
  public IdcDateTime subtractDatePeriod(DatePeriod datePeriod);
  public IdcDateTime subtractDays(int days);
  public IdcDateTime subtractMonths(int months);
  public IdcDateTime subtractSeconds(int seconds);
  public IdcDateTime subtractYears(int years);
  public String toString();
  public int year();
  public int getYear();
  public TimeZone getTimeZone();
  /**
   * The only void mutator declared; the arithmetic and roll methods return an IdcDateTime instead.
   */
  public void setTimeZone(TimeZone timeZone);
  public IdcDateTime getDateTime(TimeZone tz);
  
/**
 * This method is used to compute the First Date Of the Month.
 */
	public IdcDateTime getFirstDateOfMonth();

	/**
	 * This method is used to compute the First Date Of the Year.
	 */
	public IdcDateTime getFirstDateOfYear();
  
  /**
   * Method to get jdbc java sql Time.
   * @return the jdbc java sql Time object.
   */
  public Time getTime();
}
