package com.galtaren.scheduler.test;

import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleEventTestHelperC
{
  public ScheduleEventTestHelperC()
  {
  }

   /**
   * Calendar at midnight on the first Sunday of November of next year,
   * the day daylight saving ends and an hour is GAINED.
   * @return a calendar for the first Sunday of November of next year.
   */
  public static Calendar getCalendarGainHour()
  {
    Calendar toRet = Calendar.getInstance(TimeZone.getTimeZone("America/New_York")); //Use one of the US timezones for testing DST
    int year = toRet.get(Calendar.YEAR);
    year++;

    toRet.set(Calendar.DATE, 1);
    // MONTH is zero-based, so 10 is November.
    toRet.set(Calendar.MONTH, 10);
    toRet.set(Calendar.YEAR, year);
    toRet.set(Calendar.HOUR_OF_DAY, 0);
    toRet.set(Calendar.MINUTE, 0);
    toRet.set(Calendar.SECOND, 0);

    // DAY_OF_WEEK 1 is Sunday. Otherwise the first Sunday is 9 - dow: e.g. a Wednesday (4) on the
    // 1st gives 9 - 4 = 5.
    int date = 0;
    if(toRet.get(Calendar.DAY_OF_WEEK) == 1)
      date = 1;
    else
      date = 9 - toRet.get(Calendar.DAY_OF_WEEK);

    toRet.set(Calendar.DATE, date);

    return toRet;
  }

   /**
   * Calendar at midnight on the second Sunday of March of next year,
   * the day daylight saving starts and an hour is SKIPPED.
   * @return a calendar for the second Sunday of March of next year.
   */
  public static Calendar getCalendarSkipHour()
  {
    Calendar toRet = Calendar.getInstance(TimeZone.getTimeZone("America/New_York")); //Use one of the US timezones for testing DST
    int year = toRet.get(Calendar.YEAR);
    year++;

    toRet.set(Calendar.DATE, 1);
    // Zero-based, so 2 is March.
    toRet.set(Calendar.MONTH, 2);
    toRet.set(Calendar.YEAR, year);
    toRet.set(Calendar.HOUR_OF_DAY, 0);
    toRet.set(Calendar.MINUTE, 0);
    toRet.set(Calendar.SECOND, 0);

    int date = 0;
    // The second Sunday is a week after the first: a Monday (2) on the 1st gives 16 - 2 = 14.
    if(toRet.get(Calendar.DAY_OF_WEEK) == 1)
      date = 8;
    else
      date = 16 - toRet.get(Calendar.DAY_OF_WEEK);

    toRet.set(Calendar.DATE, date);

    return toRet;
  }
}
