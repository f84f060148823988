/*
 * Runs one scheduled event when the scheduler fires it, either executing its rule set or its
 * functor class as the event's user and then clearing transient and execute-now state. The
 * scheduler calls run(), which checks that the event is active and allowed on today's weekday,
 * wraps the work in audit start and end records, and drops one-shot transient events from the
 * cache. executeRule chooses between the rule and functor paths, binds the user's session context
 * and builds a workflow message named after the event. getDayOfWeek supplies the weekday in the
 * event's own time zone for the day filter.
 */
package com.galtaren.scheduler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.CacheFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.ejb.RuleEngine;
import com.galtaren.scheduler.audit.SchedulerAuditEventManagerC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;
import com.galtaren.util.EjbFactory;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class is scheduled for execution by the scheduler and
 * is responsable for executing the schedule event
 */
public class ScheduleEventExecutorC
    implements Runnable
{
	/**
	 * Logger for this class; lifecycle messages are logged at warn level so they appear in normal
	 * logs.
	 */
	private Log log = LogFactory.getLog(getClass());

    //the schedule event to execute
    ScheduleEvent scheduleEvent;

    //time the event will be triggered
    long triggeredTime;

    /**
     * Construct an executor for the specified schedule event.
     * @param  se           the schedule event to execute
     * @param  triggeredAt  time the event was triggered
     */
    public ScheduleEventExecutorC(ScheduleEventC se, long triggeredAt)
    {
        // The event and the trigger time are fixed per executor; each firing gets its own
        // instance.
        scheduleEvent = se;
        triggeredTime = triggeredAt;
    }

    /**
     * Runnable entry point used by the scheduler; passing false keeps the day-of-week filter
     * active.
     */
    public void run() {
		run(false);
	}

    /**
     * Execute the schedule event
     */
	public void run(boolean executeOnce)
    {
        // Start time used both as "now" in the begin log and to compute "took ms" in the finish
        // log.
        long t0 = System.currentTimeMillis();
		long eventTime = scheduleEvent.getScheduleEventParameters().getEventTime().asJdkDate().getTime();
		// triggerDelay is the gap between trigger and planned time, for example an event planned
		// at 1,000,000 ms and triggered at 1,001,500 ms logs 1500.
		log.warn(new StringBuilder(200).append("ScheduleEventExecutorC.run.INFO : Begin executing schedule event=")
				.append(scheduleEvent.getScheduleEventParameters().getEventName())
				.append(",eventTimeInMilli=").append(eventTime)
				.append(",eventTime=").append(scheduleEvent.getScheduleEventParameters().getEventTime())
				.append(",triggered=").append(triggeredTime)
				.append(",now=").append(t0)
				.append(",triggerDelay=").append(triggeredTime - eventTime).toString());
        try
        {
            if(scheduleEvent != null)
            {
            	ScheduleEventParameters sep = scheduleEvent.getScheduleEventParameters();

            	// Passive events return here; the finally block still resets the execute-now
            	// state, but the "Finished" log below is skipped.
            	if(scheduleEvent.isPassive()) {
					log.warn(new StringBuilder(200).append("ScheduleEventExecutorC.run.INFO : Not executing schedule event =")
							.append(scheduleEvent.getScheduleEventParameters().getEventName())
							.append(" as inactive event ").toString());
					return;
            	}

            	// Runs when forced once, when no weekday is set (meaning every day), or when
            	// today's weekday in the event's time zone is set; for example, a Monday-only
            	// event in a zone already on Monday runs even if the server's local day is Sunday.
            	if (executeOnce || !sep.getExecutionDays().isAnyDaySet()
            			|| sep.getExecutionDays().isDayOfWeekSet(getDayOfWeek(sep.getTimeZone()))) {

            		// Start and end audits bracket executeRule; because executeRule catches its
            		// own exceptions and returns early on a missing user, the end audit is written
            		// even when nothing ran or the run failed.
            		SchedulerAuditEventManagerC.getInstance().auditEventExecutionStart(scheduleEvent);
	                executeRule(scheduleEvent);
	                SchedulerAuditEventManagerC.getInstance().auditEventExecutionEnd(scheduleEvent);

            	}
            	else {
					log.warn(new StringBuilder(200).append("ScheduleEventExecutorC.run.INFO : Not executing schedule event =")
							.append(scheduleEvent.getScheduleEventParameters().getEventName())
							.append(" as day of week is not set ").toString());

            	}

                // if this was a transient (added dynamically) event then delete it from the cache
                if(scheduleEvent.isTransient() && !( scheduleEvent.getScheduleEventParameters().isPeriodic()))
                {
                    // Cache removal applies to transient, non-periodic events whether or not the
                    // day filter let them run; a removal failure is only logged so the reset in
                    // finally still happens.
                    try
                    {
                        CacheFactory.getCacheManager().remove(
                            scheduleEvent.getGUID());
                    }
                    catch (Exception je)
                    {
                    	log.error("ScheduleEventExecutorC:run "
                    					+ "exception when removing schedule event #"
                    					+ scheduleEvent.getObjectID()
                    					+ " from cache");
                    }
                }

            }
            else
            {
            	log.error("ScheduleEventExecutorC:run "
            						+ "unable to run schedule event "
            						+ "since schedule event was not set on "
            						+ "ScheduleEventExecutorC");
            }
        }
        catch(Exception e)
        {
            log.error("ScheduleEventExecutorC:run error when running schedule event",e );
        }
          finally
        {
            /**
             * Reset the execute-now trigger state and the user that
             * invoked the event once the event has finished executing.
             */
            if(scheduleEvent!=null)
            {
                // Runs after success, failure or the passive early return, so a later regular
                // firing is not treated as an execute-now run by a stale user.
                scheduleEvent.setTriggeredByExecuteNow(false);
                scheduleEvent.setExecuteNowUser(null);
            }
        }
		log.warn(new StringBuilder(200).append("ScheduleEventExecutorC.run.INFO : Finished executing schedule event=")
				.append(scheduleEvent.getScheduleEventParameters().getEventName())
				.append(",eventTime=").append(scheduleEvent.getScheduleEventParameters().getEventTime().getTime())
				.append(",triggeredTime=").append(triggeredTime)
				.append(",took ms=").append(System.currentTimeMillis() - t0).toString());

	}

    /**
     * Execute the rule-set associated with this schedule event
     * @param schEvent the schedule event
     */
    private void executeRule(ScheduleEvent schEvent)
    {
        // A rule set takes precedence; the functor class is consulted only when no rule set is
        // present.
        ScheduleEventParameters schParams =
        	schEvent.getScheduleEventParameters();
        RuleSet ruleset = null;
        User user = null;

        //get the ruleset and the user
        try
        {
        	// Is the schedule a rule or a functor?
            ruleset = schParams.getRuleSet();

            if(ruleset != null) {
                user = schEvent.getUser();
                log.warn("INFO: ScheduleEventExecutorC: executeRule, ruleset is "+ ruleset + " for user " + user);
                // Without a user no session can be bound, so the event is skipped, logged only at
                // debug level.
                if(null == user)
                {
                	if (log.isDebugEnabled()) {
						log.debug(
								"ScheduleEventExecutorC: executeRule - user is null, " +
								"returning without executing the rule");
                	}
                	return;
                }

                // Fetch Session Context for user.
                IdcSessionContext sessionContext = IdcSessionManager
						.getInstance().getSessionContext(user);

                // The user's session context is made current before the rule engine runs, so the
                // rule executes in that user's session.
                IdcSessionManager.getInstance().setSessionContext(sessionContext);

                //create a workflow message with the scheduled event name
                WorkflowMessage msg = MessageFactory.newWorkflowMessage();
                // The event owner, when present, becomes the message object; the message event
                // always carries the schedule event's name.
                if(schEvent.getScheduleEventOwner() != null) {
                    msg.setObject(schEvent.getScheduleEventOwner());
                }
                msg.setEvent(
                    MessageFactory.newMessageEvent(
                    schParams.getEventName()));

                //execute the ruleset with this message
                RuleEngine re = (RuleEngine)EjbFactory.getObject("RuleEngine");
                re.execute(ruleset, msg);
				log.warn("INFO: ScheduleEventExecutorC:executeRule - rule executed for event "
                            + schParams.getEventName());
            }
            else {
            	Class clz = schParams.getScheduleFunctor();

            	// Neither a rule set nor a resolvable functor class was configured;
            	// getScheduleFunctor also yields null when the stored class name cannot be loaded.
            	if (clz == null) {
            		log.error(
            			"ScheduleEventExecutorC:executeRule " +
            			"no rule set or functor was specified when " +
            			"scheduling event. Event : " +
						schParams.getEventName());
            		return;
            	}
            	// A fresh functor is built on every run through its no-argument constructor and
            	// restored from the serialized details string saved by the previous run.
            	ScheduleFunctor functor = (ScheduleFunctor)clz.newInstance();
            	functor.deSerializeFunctorState(schParams.getScheduleFunctorDetails());

               user = schEvent.getUser();
               log.warn("INFO: ScheduleEventExecutorC: executeRule, functor is "+ functor + " for user " + user);
               if(null == user)
               {
            	   if (log.isDebugEnabled()) {                     
                    	log.debug(
								"ScheduleEventExecutorC: executeRule - user is null, " +
								"returning without executing the functor");
                    }
                    return;
                }

               // Fetch Session Context for user.
               IdcSessionContext sessionContext = IdcSessionManager
						.getInstance().getSessionContext(user);

              // Same session binding as the rule path, so the functor runs in the event user's
              // session.
              IdcSessionManager.getInstance().setSessionContext(sessionContext);

               //create a workflow message with the scheduled event name
               WorkflowMessage msg = MessageFactory.newWorkflowMessage();
               if(schEvent.getScheduleEventOwner() != null) {
                   msg.setObject(schEvent.getScheduleEventOwner());
               }
               msg.setEvent(
                   MessageFactory.newMessageEvent(
                   schParams.getEventName()));

               //execute the functor with this message
               functor.setScheduleEvent(schEvent);
               functor.execute(msg);
               // The functor's state after execution is written back into the parameters, so the
               // next run deserializes the updated state.
               schParams.setScheduleFunctorDetails(functor.serializeFuntorState());            	
				log.warn("INFO: ScheduleEventExecutorC:executeRule functor executed for event "
                            + schParams.getEventName());
            }

        }
        catch(Exception e) {
        	// Exceptions are logged and not rethrown, so run continues to the end audit; on the
        	// functor path the logged rule set is null.
        	log.error("ScheduleEventExecutorC:executeRule " +
       	        		  "error executing ruleset " + ruleset +
				          " for user " + user + " in the scheduler",
                          e);
        }
    }

    // Gets the day of week (e.g Sun=1) in the given time zone.
    private static int getDayOfWeek(String timeZone) {
		// Without a zone ID the calendar uses the JVM default zone; an unrecognised ID resolves to
		// GMT through TimeZone.getTimeZone.
		Calendar calendar = Calendar.getInstance();
		if (timeZone != null) {
			calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, the values matched against the event's
		// execution-day set.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

}
