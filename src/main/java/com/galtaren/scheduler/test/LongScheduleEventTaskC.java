/*
 * Logs a start time, sleeps about five milliseconds, then logs an end time, giving a task that
 * takes a measurable stretch of time.
 */
package com.galtaren.scheduler.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Date;

public class LongScheduleEventTaskC
{
  protected Log log = LogFactory.getLog(getClass());

  public void execute()
  {
    Date start = new java.util.Date();

    log.info("LongScheduleEventTaskC: start execute at " + start);

    try
    {
      // An interruption ends the sleep early; the exception is swallowed and the end time is still
      // logged.
      Thread.sleep(5);
    }
    catch(Exception e) {}

    Date end = new java.util.Date();

    log.info("LongScheduleEventTaskC: end   execute at " + end);
  }
}
