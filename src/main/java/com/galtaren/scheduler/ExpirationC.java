/*
 * Keeps an expiration as an optional start instant plus a whole number of seconds, and turns it
 * into a schedule event handled by the process-wide Scheduler. The event, business center and
 * expiry calculator are held in EclipseLink value holders. Callers first attach an event with
 * setScheduleEvent(owner, ruleSet), which builds the event on first use. start then stamps the
 * current expiration time and schedules it, while stop, pause, resume and deleteEvent act on that
 * same event.
 */
package com.galtaren.scheduler;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.dealing.calculator.ExpiryTimeCalculator;
import com.galtaren.persistence.DependentC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.TransactionalExpirationEventAdapterC;
import com.galtaren.rule.RuleSet;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class models the Expiration
 *
 */
public class ExpirationC
  extends DependentC
  implements Expiration {

  /**
   * Null means there is no fixed start, so the expiration is counted from the moment it is
   * computed.
   */
  protected Timestamp dateTime;
  protected int seconds;
  private ValueHolderInterface scheduleEvent = new ValueHolder();
  protected ValueHolderInterface businessCenter = new ValueHolder();
  protected ValueHolderInterface expiryTimeCalculator = new ValueHolder();

  public ExpirationC() {
    seconds = 0;
    dateTime = null;
  }

  public IdcDateTime getDateTime() {
    if (dateTime == null)
    {
      return null;
    }
    return DateTimeFactory.newDateTime(dateTime);
  }

  public void setDateTime(IdcDateTime dt) {
    dateTime = new Timestamp( dt.asJdkDate().getTime() );
  }

  public int getSeconds() {
    return this.seconds;
  }

  public int getMilliSeconds() {
    // The result comes from whole seconds, so a value set as 1500 ms reads back as 1000.
    return (this.seconds * 1000);
  }

  public void setSeconds(int sec) {
    // Keeps an attached event's time in step: after setSeconds(60) the event fires 60 seconds
    // after dateTime, or after now if dateTime is null.
    ScheduleEvent se = getScheduleEvent();
    this.seconds = sec;
    if (se!=null) {
      se.getScheduleEventParameters().setEventTime(getExpirationDateTime());
    }
  }

  public void setMilliSeconds(int msec) {
    // Integer division truncates, so 1999 ms becomes 1 second and anything under 1000 ms becomes
    // 0.
    setSeconds(msec / 1000);
  }

  public BusinessCenter getBusinessCenter()
  {
    return (BusinessCenter)businessCenter.getValue();
  }

  public void setBusinessCenter(BusinessCenter bc)
  {
    this.businessCenter.setValue((bc));
  }

  public ExpiryTimeCalculator getExpiryTimeCalculator()
  {
    return (ExpiryTimeCalculator)expiryTimeCalculator.getValue();
  }

  public void setExpiryTimeCalculator(ExpiryTimeCalculator etc)
  {
    this.expiryTimeCalculator.setValue(etc);
  }

  protected ScheduleEventParameters newScheduleEventParameters() {
    ScheduleEventParameters params = ScheduleFactory.newScheduleEventParameters();
    params.setEventTime(getExpirationDateTime());
    params.setEventName("Expiration");
    return (params);
  }

  /**
   * Gets the schedule event for the Expiration.
   * @return ScheduleEvent
   */
  public ScheduleEvent getScheduleEvent() {
    return (ScheduleEvent)scheduleEvent.getValue();
  }

  /**
   * Sets the schedule event for the Expiration.
   * @param event the schedule event for the Expiration
   */
  public void setScheduleEvent(ScheduleEvent event) {
    scheduleEvent.setValue(event);
  }

  public void setScheduleEvent(Entity owner, RuleSet ruleSet)
  {
    ScheduleEvent se = getScheduleEvent();
    if(se==null) {
      setScheduleEvent(se = ScheduleFactory.newScheduleEvent());
      // The event is created only on the first call; later calls reuse it and replace only the
      // owner, rule set and time.
      se.setScheduleEventParameters(newScheduleEventParameters());
    }
    se.setScheduleEventOwner(owner);
    se.getScheduleEventParameters().setRuleSet(ruleSet);
    se.getScheduleEventParameters().setEventTime(getExpirationDateTime());
  }

  public void setScheduleEvent(Entity owner, RuleSet ruleSet, String eventName)
  {
    ScheduleEvent se = getScheduleEvent();
    if(se==null) {
      setScheduleEvent(se = ScheduleFactory.newScheduleEvent());
      se.setScheduleEventParameters(newScheduleEventParameters());
    }
    se.setScheduleEventOwner(owner);
    se.getScheduleEventParameters().setRuleSet(ruleSet);
    se.getScheduleEventParameters().setEventTime(getExpirationDate());
    se.getScheduleEventParameters().setEventName(eventName);
  }

  public IdcDateTime getExpirationDateTime() {
    if (getDateTime()==null) {
      // Without a start instant the result moves with the clock: with seconds = 30, a call at
      // 10:00:00 yields 10:00:30, and a later call yields a later time.
      return DateTimeFactory.newDateTime().addSeconds(getSeconds());
    }
    else {
      return getDateTime().addSeconds(getSeconds());
    }
  }

  public IdcDateTime getExpirationDate() {
    return getExpirationDateTime();
  }

  public boolean start() {   
    ScheduleEvent se = getScheduleEvent();
    // Returns false and schedules nothing until an event has been attached.
    if(se==null) return false;
    // Stamping the time here makes an expiration with no start instant fire seconds after start()
    // is called, not after it was set up.
    se.getScheduleEventParameters().setEventTime(getExpirationDateTime());
	Scheduler.getInstance().schedule(getScheduleEvent());
    return true;
  }
  
 /**
 * Registers the expiration object as a transactional listener for the 
 * current transaction
 */
  public boolean startTransactional() {
	    // Only registers this expiration with the transaction adapter; the return value is always
	    // true.
	    TransactionalExpirationEventAdapterC.registerTransactionalExpiration(this);
		return true;
  }
  
  public void stop() {
	if (getScheduleEvent()!=null) {
		Scheduler.getInstance().remove(getScheduleEvent());
	}
  }
  
  public boolean stopTransactional() {
	    TransactionalExpirationEventAdapterC.unregisterTransactionalExpiration(this);
		return true;
  }

  public void pause() {
    // Pausing removes the event from the Scheduler exactly as stop does.
    stop();
  }

  public void resume() {
	  if (getScheduleEvent()!=null) {
		  // Unlike start, resume reschedules with the event time already stored and does not
		  // recompute it.
		  Scheduler.getInstance().schedule(getScheduleEvent());
	  }
  }

  public void deleteEvent() {
	  // Code to delete the event
	  if (getScheduleEvent()==null) {
		  if(log.isDebugEnabled())
			  log.debug("Expiration.deleteEvent- No event to delete"); 
		  return;
	  }
	  
	  Scheduler.getInstance().delete(getScheduleEvent());
  }

  public static void deleteExpiredEvents (String className) {
  
  }

  public static void deleteExpiredEvents(List listOfClasses) {
    for (int i = 0; i < listOfClasses.size(); i++)
    {
      // Each element must be a String; any other type fails the cast with a ClassCastException.
      String aClass = (String) listOfClasses.get(i);
      deleteExpiredEvents(aClass);
    }
  }

  public boolean isStarted() {
	return Scheduler.getInstance().isScheduled(getScheduleEvent());
  }
  
}
