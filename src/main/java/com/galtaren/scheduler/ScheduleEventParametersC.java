package com.galtaren.scheduler;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.persistence.DependentC;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.DaysOfWeekBitSet;
import com.galtaren.time.DaysOfWeekBitSetC;
import com.galtaren.time.IdcDateTime;

import java.util.TimeZone;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This object defines the parameters required to execute a given ruleset at
 * a specified time and optionally at a given interval
 */
public class ScheduleEventParametersC
	extends DependentC
	implements ScheduleEventParameters {

	/** the ruleset name for this schedule */
	private ValueHolderInterface ruleSet;

	/**
	 * Only the class name is stored. The class is resolved on each call to getScheduleFunctor, so
	 * a rename makes the lookup fail with a warning and return null.
	 */
	private String scheduleFunctorClassname;
	
	/**
	 * Opaque functor state. The executor hands it to the functor before each run and stores the
	 * functor's returned state after the run.
	 */
	private String scheduleFunctorDetails;

	/** schedule event time */
	private IdcDateTime eventDateTime;

	/** schedule event name */
	private String eventName;

	/** schedule period; the frequency for this event */
	private int period;

	/** jndi name of the session bean */
	private String JNDIName = null;

	/** schedule event topic */
	private String topic;

	/** schedule event status */
	private String status;
	
	/** specifying wether the event has to be scheduled on a particular Virtual Server */
	private ValueHolderInterface virtualServer;
    
    /** specifying date/day of the week when event is to be triggered */
    private DaysOfWeekBitSet executionDays;
    
    /** specifying time zone for the same */
    private String timeZone;

	/**
	 * Default constructor
	 */
	public ScheduleEventParametersC() {
		// The value holders are created eagerly, so getRuleSet and getVirtualServer can
		// dereference them without a null check.
		ruleSet = new ValueHolder();
		eventName = null;
		eventDateTime = null;
		period = 0;
        virtualServer = new ValueHolder();
	}

	/**
	 * Construct schedule set with the specified ruleset, eventName,
	 * schedule event time, period and JNDI name of the bean that will execute
	 * the event.
	 *
	 * @param	aRuleSet		ruleset to schedule
	 * @param	anEventName		name of the schedule event
	 * @param	anEventDateTime	date-time the schedule event will execute at
	 * @param	aPeriod	how often to execute this namd event
	 * @param	aJNDIName		the JNDI name of the bean
	 */
	public ScheduleEventParametersC(
		RuleSet aRuleSet, String anEventName, IdcDateTime anEventDateTime,
		int aPeriod, String aJNDIName) {
	    this(aRuleSet, anEventName, anEventDateTime,
	        aPeriod, aJNDIName, null, null);
	}

	/**
	 * Construct schedule set with the specified ruleset, eventName,
	 * schedule event time, period, JNDI name of the bean and topic
	 *
	 * @param	aRuleSet		ruleset to schedule
	 * @param	anEventName		name of the schedule event
	 * @param	anEventDateTime	date-time the schedule event will execute at
	 * @param	aPeriod	how often to execute this namd event
	 * @param	aJNDIName		the JNDI name of the bean
	 */
	public ScheduleEventParametersC(
		RuleSet aRuleSet, String anEventName, IdcDateTime anEventDateTime,
		int aPeriod, String aJNDIName, String aTopic, String aStatus) {
		// The holder must exist before setRuleSet, which writes into it.
		ruleSet = new ValueHolder();
			setRuleSet(aRuleSet);
			eventName = anEventName;
			eventDateTime = anEventDateTime;
			period = aPeriod;
			JNDIName = aJNDIName;
			topic = aTopic;
			status = aStatus;
            virtualServer = new ValueHolder();
	}


	/**
	 * Gets the rule set attribute of the ScheduleEvent C
	 *
	 * @return	The ruleSet value
	 */
	public RuleSet getRuleSet() {
		return (RuleSet) ruleSet.getValue();
	}

	/**
	 * Sets the ruleSet attribute of the ScheduleEvent object
	 *
	 * @param	rs		the new ruleSet value
	 */
	public void setRuleSet(RuleSet rs) {
			ruleSet.setValue(rs);
	}

	/**
	 * Gets the scheduleFunctor attribute of the ScheduleEvent C
	 *
	 * @return	The functor class
	 */
	public Class getScheduleFunctor() {
		Class clz = null;
		try {
			if (scheduleFunctorClassname != null) {
				// Loaded with the caller's class loader. A missing class returns null with a
				// warning instead of throwing.
				clz = Class.forName(scheduleFunctorClassname);
			}
		}
		catch (Exception e) {
			log.warn(
					"ScheduleEventParamters: illegal " +
					"schedule functor class " + scheduleFunctorClassname +
					" specified. Class not found.");
		}
		return clz;
	}

	/**
	 * Sets the functor attribute of the ScheduleEvent object
	 *
	 * @param	clz		the new functor class value
	 * @throws 	IdcIllegalArgumentException
	 */
	public void setScheduleFunctor(Class clz)
		throws IdcIllegalArgumentException {
		if (clz != null) {
			// The interface check happens here so the executor's cast to ScheduleFunctor after
			// newInstance is expected to succeed for any class set through this method.
			if (!ScheduleFunctor.class.isAssignableFrom(clz)) {
				log.warn("ScheduleEventParamters: Class "
								+ clz.getName()
								+ " is not implementing the ScheduleFunctor interface");
				throw new IdcIllegalArgumentException(
						"Class "
								+ clz.getName()
								+ " is not implementing the ScheduleFunctor interface");
			}
			this.scheduleFunctorClassname = clz.getName();
		}
		else {
			this.scheduleFunctorClassname = null;
		}
	}


	/**
	 * Gets the eventTime attribute of the ScheduleEvent object
	 *
	 * @return	The eventTime value
	 */
	public IdcDateTime getEventTime() {
		return eventDateTime;
	}

	/**
	 * Sets the eventTime attribute of the ScheduleEvent object.
	 * Event time is specified as an instance of IdcDateTime.
	 *
	 * @param	time		the new eventTime value
	 */
	public void setEventTime(IdcDateTime time) {
		eventDateTime = time;
	}

	/**
	 * Sets the eventTime attribute of the ScheduleEvent object.
	 * Event time is specified as the number of seconds of
	 * delay from the current system time
	 *
	 * @param	offset		the new eventTime value, specified
	 *	as a number of seconds delay from the current time
	 */
	public void setEventTime(int offset) {
		IdcDateTime dt = DateTimeFactory.newDateTime();
		// Relative to the current time when called. For example, an offset of 60 means one minute
		// from now.
		eventDateTime = dt.addSeconds(offset);
	}

	/**
	 * Sets the eventTime and the period of the ScheduleEvent object.
	 *
	 * @param	time		the new eventTime value, specified
	 *	as an instance of IdcDateTime
	 * @param	period		frequency, specified
	 *	as a number of seconds
	 */
	public void setEventTime(IdcDateTime time, int period) {
		eventDateTime = time;
		this.period = period;
	}

	/**
	 * Gets the number of seconds period value for this event
	 *
	 * @return	The period value
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * Sets the number of seconds period for this event
	 *
	 * @param	offset	the new period value as a number of seconds
	 */
	public void setPeriod(int offset) {
		this.period = offset;
	}

	/**
	 * Is this a periodic event
	 *
	 * @return	event executes at regular intervals
	 */
	public boolean isPeriodic() {
		// A period of zero or less means a one-shot event, and getNextEventTime then returns the
		// base time unchanged.
		return (period > 0);
	}

	/**
	 * Gets the the absolute time for the next execution of this event.
	 * This is the same as making a call to getNextEventTime(1)
	 *
	 * @return	The next event date time
	 */
	public IdcDateTime getNextEventTime() {
		return getNextEventTime(1);
	 }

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
	public IdcDateTime getNextEventTime(int partialPeriod) {
		// start at the base event time
		if(!isPeriodic()) {
			// A non-periodic event returns its stored time as it is, even if that time is in the
			// past.
			return eventDateTime;
		}

		IdcDateTime nextEventDateTime =null;
        if(ConfigurationFactory.getTimerMBean().isPersistedTimeZoneEnabled()){
            // With persisted time zones enabled, the base time is first viewed in the event's
            // zone, which defaults to Etc/Greenwich, before the period is added.
            nextEventDateTime = eventDateTime.getDateTime(TimeZone.getTimeZone(getTimeZone())).addSeconds(period/partialPeriod);
        }
        else{
            // Integer division. For example, period 30 and partialPeriod 2 give steps of 15
            // seconds. A partialPeriod of 0 throws ArithmeticException.
            nextEventDateTime = eventDateTime.addSeconds(period/partialPeriod);    
        }
		IdcDateTime now = DateTimeFactory.newDateTime();

		// we should not be scheduling any events in the past
		while (now.isLaterThan(nextEventDateTime)) {
			// If partialPeriod exceeds period, the step would be zero and the loop would never
			// end, so this branch steps by the full period instead.
			if(period>=partialPeriod) {
				nextEventDateTime = nextEventDateTime.addSeconds(period/partialPeriod);
			}
			else {
				// Bad configuration data: the partial period would be zero, step by the full period.
				log.warn(new StringBuilder(200)
						.append("ScheduleEventParameters.getNextEventDateTime : Invalid period. ")
						.append("eventTime=").append(eventDateTime)
						.append(",nextEventTime=").append(nextEventDateTime)
						.append(",event=").append(eventName)
						.append(",period=").append(period)
						.append(",partialPeriod=").append(partialPeriod).toString());
				// Still steps by the full period, so the loop always advances past now.
				nextEventDateTime = nextEventDateTime.addSeconds(period);
			}
		}

    	if(log.isDebugEnabled()) {
	 		log.debug(new StringBuilder(200)
	    			.append("ScheduleEventParameters.getNextEventDateTime.DEBUG : eventTime=")
	     			.append(eventDateTime)
	     			.append(",nextEventTime=").append(nextEventDateTime)
	     			.append(",event=").append(eventName)
	     			.append(",period=").append(period/partialPeriod).toString());

	     }

		return nextEventDateTime;
	 }

	/**
	 * Gets the name of the event
	 *
	 * @return	The event name value
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * Sets the event name
	 *
	 * @param	name		the new eventName value
	 */
	public void setEventName(String name) {
		eventName = name;
	}

	/**
	 * Sets the JNDI name of the bean that will execute the event
	 *
	 * @param	jndiName		the JNDI name of the bean
	 */
	public void setJNDIName(String jndiName) {
		JNDIName = jndiName;
	}

	/**
	 * Gets the JNDI name of the bean that will execute the event
	 *
	 * @return	JNDI name		the JNDI name of the bean
	 */
	public String getJNDIName() {
		return JNDIName;
	}

	/**
	 * Gets the topic of the event
	 *
	 * @return	Returns the topic
	 */
	public String getTopic() {
		return topic;
	}

	/**
	 * set the topic for the event
	 * @param topic The topic to set.
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * Gets the status of the event
	 *
	 * @return	Returns the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * set the status for the event
	 * @param status The status to set.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the scheduleFunctorDetails
	 */
	public String getScheduleFunctorDetails() {
		return scheduleFunctorDetails;
	}

	/**
	 * @param scheduleFunctorDetails the scheduleFunctorDetails to set
	 */
	public void setScheduleFunctorDetails(String scheduleFunctorDetails) {
		this.scheduleFunctorDetails = scheduleFunctorDetails;
	}

    
    /**
     * @return the virtualServer
     */
    public VirtualServer getVirtualServer() {
        return (VirtualServer)virtualServer.getValue();
    }

    /**
     * @param virtualServer the virtualServer to set
     */
    public void setVirtualServer(VirtualServer virtualServer) {
        this.virtualServer.setValue(virtualServer);
    }
    
    public void setExecutionDays(DaysOfWeekBitSet executionDays) {
    	this.executionDays = executionDays;
    }
    
    public DaysOfWeekBitSet getExecutionDays() {
    	if(this.executionDays == null) {
    		this.executionDays = new DaysOfWeekBitSetC();
    	}
    	
    	return this.executionDays;
    }

	public String getTimeZone() {
       if(ConfigurationFactory.getTimerMBean().isPersistedTimeZoneEnabled()) {
           return ((timeZone == null || "".equals(timeZone)) ?
                   "Etc/Greenwich" : timeZone);
       }
        return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
