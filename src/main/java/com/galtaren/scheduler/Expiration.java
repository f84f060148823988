package com.galtaren.scheduler;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.dealing.calculator.ExpiryTimeCalculator;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.rule.RuleSet;
import com.galtaren.time.IdcDateTime;

/**
 * Models an expiration that has to be scheduled and can be started and stopped without being deleted
 *
 */
public interface Expiration extends Dependent
{
  /**
   * The start date time that the seconds offset is added to.
   */
  public IdcDateTime getDateTime();

  public IdcDateTime getExpirationDate();

  /**
   * Start date time plus the seconds offset; if no start is set, the current time is used instead.
   */
  public IdcDateTime getExpirationDateTime();

  /**
   * Gets the number of seconds to the Expiration from the Start Date Time
   *
   * @return int
   */
  public int getSeconds();

  /**
   * Gets the number of milliseconds to the Expiration from the Start Date Time
   *
   * @return int
   */
  public int getMilliSeconds();

  /**
   * Business center and expiry time calculator are stored with the expiration.
   */
  BusinessCenter getBusinessCenter();

  ExpiryTimeCalculator getExpiryTimeCalculator();

  /**
   * Changes the start point that later expiration times are computed from.
   */
  public void setDateTime(IdcDateTime dt);

  /**
   * Sets the number of seconds to the Expiration from the Start Date Time
   *
   * @param seconds int
   */
  public void setSeconds(int seconds);

  /**
   * Sets the number of milliSeconds to the Expiration from the Start Date Time
   *
   * @param milliSeconds int
   */
  public void setMilliSeconds(int milliSeconds);

  void setBusinessCenter(BusinessCenter businessCenter);

  void setExpiryTimeCalculator(ExpiryTimeCalculator expiryTimeCalculator);

  /**
   * Gets the schedule event for the Expiration.
   * @return ScheduleEvent
   */
  public ScheduleEvent getScheduleEvent();

  /**
   * Sets the schedule event for the Expiration.
   * @param scheduleEvent the schedule event for the Expiration
   */
  public void setScheduleEvent(ScheduleEvent scheduleEvent);

  /**
   * Set the schedule event for the Expiration.
   * @param owner the entity that owns this Expiration
   * @param ruleSet optional rule set of the Expiration
   */
  public void setScheduleEvent(Entity owner, RuleSet ruleSet);

  /**
   * Set the schedule event for the Expiration.
   *
   * @param owner the entity that owns this Expiration
   * @param ruleSet optional rule set of the Expiration
   * @param eventName the event name of the Expiration
   *
   */
  public void setScheduleEvent(Entity owner, RuleSet ruleSet, String eventName);

  /**
   * Schedules the event to execute after a number of seconds from the Starting Date Time
   */
  public boolean start();
  
  /**
   * Register the expiration for execution during tx commit
   */
  public boolean startTransactional();

  /**
   * Stops the scheduling of this event
   */
  public void stop();
  
  /**
   * Unregister the expiration to prevent execution during tx commit
   */
  public boolean stopTransactional();

  /**
   * Pauses the event scheduling
   */
  public void pause();

  /**
   * Resumes the event scheduling
   */
  public void resume();

  /**
   * Deletes the scheduled event
   */
  public void deleteEvent();

  /**
   * True when the scheduler currently holds this expiration's schedule event.
   */
  boolean isStarted();
}
