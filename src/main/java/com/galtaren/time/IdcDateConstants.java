/*
 * Shared calendar constants: fixed approximations for second, day, week, month and year
 * arithmetic, plus codes that select which occurrence of a weekday within a month is wanted.
 */
package com.galtaren.time;

public interface IdcDateConstants {
  // Constants used in computing dates:
  static final int SECONDS_PER_DAY = 24 * 60 * 60;
  /**
   * Assumes a flat 30-day month: 86,400 × 30 = 2,592,000 seconds, which still fits in an int.
   */
  static final int SECONDS_PER_MONTH = SECONDS_PER_DAY * 30;
  static final long MILLISECONDS_PER_DAY = SECONDS_PER_DAY * 1000L;
  static final int MONTHS_PER_YEAR = 12;
  static final short DAYS_IN_NORMAL_YEAR = 365;
  static final short DAYS_IN_LEAP_YEAR = 366;
  static final int DAYS_PER_WEEK = 7;
  static final int DAYS_PER_MONTH = 30;
  static final int DAYS_PER_YEAR = 365;
  static final int WEEKS_PER_MONTH = 4;
  
  // Constants used to fetch nth occurrence of a weekday in a month.  
  public static final int FIRST_WEEKDAY_OCCURRENCE = 1;  
  public static final int SECOND_WEEKDAY_OCCURRENCE = 2;
  public static final int THIRD_WEEKDAY_OCCURRENCE = 3;
  public static final int FOURTH_WEEKDAY_OCCURRENCE = 4;
  public static final int LAST_WEEKDAY_OCCURRENCE = 5;
  public static final int LAST_DAY_OF_MONTH = 32;
};
