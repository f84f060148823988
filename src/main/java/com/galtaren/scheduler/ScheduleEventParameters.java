package com.galtaren.scheduler;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.persistence.Dependent;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.time.DaysOfWeekBitSet;
import com.galtaren.time.IdcDateTime;

/**
 * Schedule Event Parameters
 * 
 */
public interface ScheduleEventParameters extends Dependent {

	/**
	 * Default JNDI name for the bean that executes the event. It is not applied by
	 * ScheduleEventParametersC, which starts with a null JNDI name.
	 */
	static String DEFAULT_JNDI_NAME = "Scheduler.Default";

	/**
	 * Gets the rule set attribute of the ScheduleEvent C
	 * 
	 * @return The ruleSet value
	 */
	public RuleSet getRuleSet();

	/**
	 * Sets the ruleSet attribute of the ScheduleEvent object
	 * 
	 * @param rs
	 *            the new ruleSet value
	 */
	public void setRuleSet(RuleSet rs);

	/**
	 * Gets the scheduleFunctor attribute of the ScheduleEvent C
	 * 
	 * @return The functor class
	 */
	public Class getScheduleFunctor();

	/**
	 * Sets the functor attribute of the ScheduleEvent object
	 * 
	 * @param clz
	 *            the new functor class value
	 * @throws IdcIllegalArgumentException
	 */
	public void setScheduleFunctor(Class clz) throws IdcIllegalArgumentException;

	/**
	 * Gets the eventTime attribute of the ScheduleEvent object
	 * 
	 * @return The eventTime value
	 */
	public IdcDateTime getEventTime();

	/**
	 * Sets the eventTime attribute of the ScheduleEvent object. Event time is
	 * specified as an instance of IdcDateTime.
	 * 
	 * @param eventTime
	 *            the new eventTime value
	 */
	public void setEventTime(IdcDateTime eventTime);

	/**
	 * Sets the eventTime attribute of the ScheduleEvent object. Event time is
	 * specified as the number of seconds of delay from the current system time
	 * 
	 * @param offset
	 *            the new eventTime value, specified as a number of seconds
	 *            delay from the current time
	 */
	public void setEventTime(int offset);

	/**
	 * Sets the eventTime and the period of the ScheduleEvent object.
	 * 
	 * @param eventTime
	 *            the new eventTime value, specified as an instance of
	 *            IdcDateTime
	 * @param period
	 *            frequency, specified as a number of seconds
	 */
	public void setEventTime(IdcDateTime eventTime, int period);

	/**
	 * Gets the number of seconds period value for this event
	 * 
	 * @return The period value
	 */
	public int getPeriod();

	/**
	 * Sets the number of seconds period for this event
	 * 
	 * @param offset
	 *            the new period value as a number of seconds
	 */
	public void setPeriod(int offset);

	/**
	 * Is this a periodic event
	 * 
	 * @return event executes at regular intervals
	 */
	public boolean isPeriodic();

	/**
	 * Gets the the absolute time for the next execution of this event. This is
	 * the same as making a call to getNextEventTime(1)
	 * 
	 * @return The next event date time 
	 */
	public IdcDateTime getNextEventTime();

	/**
	 * Gets the the absolute time for the next execution of this event.
	 * @param  partialPeriod factor to reduce period used to calculate this
	 * 		   time. For example, if the event occurs every 30s and the
	 * 		   scheduler is handling events every 2s, then events should be
	 * 		   executed in the 2s right before the anticipated eventTime+30.
	 *         Thus if the event time starts at 11:00:00 and the event period
	 *         is 30 and the scheduler grain size is 2s, then the next event
	 *         will be scheduled for 11:00:28 which will place it in the
	 *         event queue where it will be started at the next execution of
	 *         the thread scheduler. The partial period would be used to do the
	 *         calculation of the absolute just until the time when the event
	 *         should be scheduled - for the example then,
	 *         nextEventDateTime = getNextEventTime(30/2).
	 *
	 * @return The next event date time 
	 */
	public IdcDateTime getNextEventTime(int partialPeriod);

	/**
	 * Gets the name of the event
	 * 
	 * @return The event name value
	 */
	public String getEventName();

	/**
	 * Sets the event name
	 * 
	 * @param name
	 *            the new eventName value
	 */
	public void setEventName(String name);

	/**
	 * Sets the JNDI name of the bean that will execute the event
	 * 
	 * @param jndiName
	 *            the JNDI name of the bean
	 */
	public void setJNDIName(String jndiName);

	/**
	 * Gets the JNDI name of the bean that will execute the event
	 * 
	 * @return JNDI name the JNDI name of the bean
	 */
	public String getJNDIName();

	/**
	 * gets the topic of the scheduled event
	 * @return the topic value
	 */
	public String getTopic();

	/**
	 * sets the topic of the scheduled event
	 * @param topic
	 */
	public void setTopic(String topic);

	/**
	 * gets the status of the scheduled event
	 * @return status of the scheduled event
	 */
	public String getStatus();

	/**
	 * sets the status of the scheduled event
	 * @param status
	 */
	public void setStatus(String status);

	/**
	 * @return the scheduleFunctorDetails
	 */
	public String getScheduleFunctorDetails();

	/**
	 * @param scheduleFunctorDetails the scheduleFunctorDetails to set
	 */
	public void setScheduleFunctorDetails(String scheduleFunctorDetails);
    
    /**
     * @return the virtualServer
     */
    public VirtualServer getVirtualServer();

    /**
     * @param virtualServer the virtualServer to set
     */
    public void setVirtualServer(VirtualServer virtualServer);
    
    /**
     * Days of the week on which the event may run. When no day is set, the executor treats the
     * event as runnable on every day.
     */
    public void setExecutionDays(DaysOfWeekBitSet executionDays);
    
    /**
     * Implementations may lazily create an empty day set, so callers can expect a non-null result.
     */
    public DaysOfWeekBitSet getExecutionDays();
    
    /**
     * Time zone ID used to decide the execution day and, when persisted time zones are enabled, to
     * compute the next event time. It may be null.
     */
    public String getTimeZone();
    
    /**
     * Expects a time zone ID understood by java.util.TimeZone. Unknown IDs are resolved as GMT
     * wherever they are used.
     */
    public void setTimeZone(String timeZone);
}
