/*
 * Drives the end-of-business-day roll. It loads the ROLLTIME business center and the
 * EndOfBusinessDay schedule event from persistence, keeps the event's time in line with the
 * center's roll time, and arms a local one-shot timer for the next roll. When a roll fires,
 * execute refreshes the cached trade date and default spot dates, runs the registered handlers in
 * sort order on one workflow message, then publishes that message to a JMS topic. A separate timer
 * task is armed for the NZD roll at a configured GMT time. The timers, handler maps, last executed
 * date and next execution time are static, so every instance shares them.
 */
package com.galtaren.finance.businessCenter;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.config.FinanceMBean;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventC;
import com.galtaren.scheduler.ScheduleEventRemoteNotificationFunctorC;
import com.galtaren.scheduler.ScheduleFunctorC;
import com.galtaren.scheduler.Scheduler;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;

import java.sql.Time;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Each instance keeps its own cached business center, schedule event, sort-order counter and spot
 * dates, while the timers, handler registries and execution markers are static.
 */
public class EndOfDayServerC extends ScheduleFunctorC
{
    /**
     * Short name of the business center whose roll time and time zone define the end of day;
     * getRollTimeBusinessCenter looks it up together with namespace ID 1.
     */
    public static final String ROLL_TIME_BUSINESS_CENTER_NAME = "ROLLTIME";
    /**
     * Event name that getEndOfBusinessDayScheduleEvent searches for in the schedule event
     * parameters.
     */
    public static final String ROLL_TIME_SCHEDULE_EVENT_NAME = "EndOfBusinessDay";
    /**
     * Set as the topic on the workflow message and as the "topic" JMS property in execute.
     */
    public static final String ROLL_TIME_TOPIC = "ROLLTIME";
    /**
     * Set as the event name on the workflow message and as the "event" JMS property in execute.
     */
    public static final String ROLL_TIME_EVENT = "ENDOFBUSINESSDAY";

    /**
     * One of the two module names validateScheduleEvent accepts; the other is GLOBALVS.
     */
    public static final String DEFAULT_SCHEDULE_EVENT_MODULE = "Scheduler.Default";
    /**
     * Destination passed to BusinessEventsManager.update once the handlers have run.
     */
    public static final String ROLL_TIME_EVENT_JMS_DESTINATION = "TOPIC.ENTITY";

    private final String className = getClass().getSimpleName();

    /**
     * Two-thread pool shared by the main roll timer and the NZD roll timer; each schedule call
     * arms a single run, not a repeating one.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    /**
     * Pending main roll task. scheduleNextEvent cancels it before arming a new one.
     */
    private static ScheduledFuture schFuture = null;

    /**
     * Trade date of the last roll, set in execute; isEndOfBusinessDayTriggered compares it with
     * the current trade date.
     */
    private static IdcDate lastExecutedDate = null; // global cache

    /**
     * Loaded lazily by getRollTimeBusinessCenter; stays null while the lookup fails.
     */
    private BusinessCenter rollTimeBusinessCenter = null;
    /**
     * Loaded lazily by getEndOfBusinessDayScheduleEvent; stays null while the lookup fails.
     */
    private ScheduleEvent rollTimeScheduleEvent = null;
    private static final long MAIN_NAMESPACEID = 1;

    /**
     * Half of this value, 30000 ms, is added to the delay in scheduleNextEvent, so the timer fires
     * 30 seconds after the roll time rather than on it.
     */
    private int timeOffset = 60000; // milliseconds

    /**
     * Counter for handlers added without an explicit order. It is pre-incremented, so the first
     * such handler gets 1. It is per instance, while the map it feeds is static.
     */
    private int lastSortOrder = 0;
    /**
     * Epoch millis of the next expected roll. scheduleNextEvent sets it before arming the timer,
     * and execute compares it with the current time to spot duplicate triggers.
     */
    private static long nextExecutionTime;

    /**
     * EndOfDayHandler wrappers keyed by handler class name, so registering a second instance of
     * the same class replaces the first.
     */
    private static Map endOfDayGlobalHandlers = new ConcurrentHashMap(10);
    /**
     * NZD handlers keyed by class name and stored unwrapped, with no sort order.
     */
    private static Map NZDEndOfDayHandlers = new ConcurrentHashMap(10);

    /**
     * Pending NZD roll task; updateNZDRollTime cancels it each time before it schedules a new one.
     */
    private static ScheduledFuture NZDSchFuture = null;
    private static String GMTTimeZoneId = "GMT";

    // cached trade dates, refreshed on each roll
    static IdcDate currentTradeDate = null;
    static IdcDate currentNZDTradeDate = null;

    /**
     * Property set to true on the workflow message when execute treats a trigger as a duplicate.
     * The handlers still run and can read it.
     */
    public static final String EOD_DUPLICATE_EXECUTION = "EODDupExecution";

    protected Log log = LogFactory.getLog(getClass());
    /**
     * Read once at construction; updateNZDRollTime takes the NZD roll time settings from it.
     */
    FinanceMBean financeMBean = FinanceConfigurationFactory.getFinanceMBean();
    // default spot dates, recalculated on each roll
    protected Set<IdcDate> defaultSpotDates;
    
    public EndOfDayServerC() 
    {
        super();
    }

    /**
     * A read-only view: changes go through the add and remove methods, and later registrations
     * show through it.
     */
    public static Map getEndOfDayGlobalHandlers() 
    {
        return Collections.unmodifiableMap(endOfDayGlobalHandlers);
    }

    /**
     * Aligns the persisted EndOfBusinessDay event with the business center's roll time and re-arms
     * the local timer. A null argument means startup, so the ROLLTIME center is loaded. Otherwise
     * the argument must be the ROLLTIME center. When the times differ, the event time is rewritten
     * to today's roll time in a transaction, and the commit handler reschedules the event.
     * Failures are logged and the transaction is released rather than rethrown.
     */
    public void updateRollTime(BusinessCenter businessCenter) 
    {
        IdcTransaction tx = null;
        try
        {
            boolean isStartup = (businessCenter ==null);
            if(businessCenter == null)
            {
                businessCenter = getRollTimeBusinessCenter();
            }
            else
            {
                // A change to any other business center is logged and ignored.
                if( !ROLL_TIME_BUSINESS_CENTER_NAME.equals(businessCenter.getShortName()) )
                {
                    log.warn(new StringBuilder(100).append(this.className).append(".updateRollTime.WARN : invalid business center : ")
                        .append(businessCenter).toString());
                    return;
                }
            }

            ScheduleEvent event = getEndOfBusinessDayScheduleEvent();
            // Without an event there is nothing to align. Without an owner, startTransaction could
            // not build a session context from it.
            if( event == null || event.getScheduleEventOwner() == null )
            {
                log.warn(new StringBuilder(100).append(this.className).append(".updateRollTime.WARN : No schedule event or no owner for the event : ")
                    .append(event).toString());
                return;
            }

            Time rollTime = businessCenter.getRollTime();
            TimeZone tz = businessCenter.getTimeZone();
            // Today's date in the center's zone combined with its roll time, for example today at
            // 17:00 in that zone for a 17:00 roll time.
            IdcDateTime currentRollTime = DateTimeFactory.newDateTime(DateTimeFactory.newDate(tz), rollTime, tz);
            // Both times are rebuilt from their JDK Dates so the comparisons below use the same
            // representation.
            IdcDateTime currentRollTimeInGMT = DateTimeFactory.newDateTime(currentRollTime.asJdkDate());
            IdcDateTime currentEventTimeInGMT = DateTimeFactory.newDateTime(event.getScheduleEventParameters().getEventTime().asJdkDate());
            log.warn(new StringBuilder(200).append(this.className).append(".updateRollTime.INFO : current eventTime=")
                .append(currentEventTimeInGMT).append(",currentRollTime=").append(currentRollTime)
                .append(",currentRollTimeInGMT=").append(currentRollTimeInGMT)
                .append(",businessCenter=").append(businessCenter).append(",isStartup=").append(isStartup)
                .append(",lastExecutionDate=").append(getLastExecutedDate()).toString());

            // The timer is re-armed whether or not the stored event time changes.
            scheduleNextEvent(rollTime);

            boolean adjustEventTime = false;
            // At startup the stored event can still carry an earlier day's date, so only the
            // second of day is compared. On a live change the exact instant must match. For
            // example, a stored event at yesterday 17:00 with a 17:00 roll time needs no
            // adjustment at startup, but it is rewritten on a change.
            if(isStartup)
            {
                adjustEventTime = (currentRollTimeInGMT.getSecondOfDay() != currentEventTimeInGMT.getSecondOfDay());
            }
            else
            {
                adjustEventTime = (currentRollTimeInGMT.asJdkDate().getTime() != currentEventTimeInGMT.asJdkDate().getTime());
            }

            if(adjustEventTime)
            {
                log.warn(new StringBuilder(100).append(this.className).append(".updateRollTime.INFO : Adjusting event time. New event time=")
                    .append(currentRollTime).toString());
                // startTransaction returns null when a transaction is already open. The commit
                // handler and functor then join that outer transaction, and endTransaction does
                // not commit it.
                tx = startTransaction();
                // The handler hands the updated event to the Scheduler. It is attached to the
                // current transaction's commit.
                IdcSessionManager.getInstance().getTransaction().addCommitHandler(new RollTimeScheduleEventCommitHandlerC());
                if(log.isInfoEnabled())
                {
                    log.info(new StringBuilder(100).append(this.className).append(".updateRollTime.INFO : New event time : ")
                            .append(currentRollTime).toString());
                }

                // The event is refreshed from the database and its registered copy is edited, so
                // the new time is written through the transaction.
                event = (ScheduleEvent) PersistenceFactory.newSession().refreshObject(event);
                event = (ScheduleEvent) event.getRegisteredObject();
                event.getScheduleEventParameters().setEventTime(currentRollTime);

                HashMap propertiesMap = new HashMap(2);
                // The remote notification functor is added with the event GUID as its only
                // property, before the commit.
                propertiesMap.put("SchedulerEventGUID",event.getGUID());
                IdcSessionManager.getInstance().getTransaction().addRemoteFunctor(ScheduleEventRemoteNotificationFunctorC.class.getName(), propertiesMap); // add txn before commit
                endTransaction(tx);

                // Only logs an error if the event's scheduler module is unexpected; the update
                // already committed stays.
                validateScheduleEvent();
            }
            else
            {
                if(log.isInfoEnabled())
                {
                    log.info(new StringBuilder(100).append(this.className).append(".updateRollTime.INFO : The current event time is as per the roll time. eventTime=")
                            .append(rollTime).toString());
                }
            }
        }
        catch(Exception e)
        {
            log.error(new StringBuilder(100).append(this.className).append(".updateRollTime.ERROR : Error updating roll time. businessCenter=")
                .append(businessCenter).toString());
            // On failure endTransaction may not have run, so the transaction is released here; a
            // null tx is ignored.
            releaseTransaction(tx);
        }
    }



    /**
     * Re-arms the NZD roll timer. It refreshes the cached NZD trade date, cancels any pending NZD
     * task, builds today's roll instant in GMT from the configured hour, minute and second, and
     * schedules NZDEndOfDayTimerTaskC for it. If that instant has passed, tomorrow's is used
     * instead.
     */
    public void updateNZDRollTime()
    {
        updateCurrentNZDTradeDate();
        if(NZDSchFuture != null)
        {
            NZDSchFuture.cancel(Boolean.FALSE); // clear it
        }

        TimeZone timeZone = TimeZone.getTimeZone(GMTTimeZoneId);
        int[] NZDRollTimeArr;
        // Without an NST setting the GMT value is used directly; otherwise the NST value converted
        // to GMT is used.
        if ( financeMBean.getNZDRollTimeInNST() == null)
        {
            NZDRollTimeArr = financeMBean.getNZDRollTimeInGMTIntValue();
        } else 
        {
            NZDRollTimeArr = financeMBean.getNZDRollTimeFromNSTInGMTIntValue();
        }
        IdcDate currentDate = DateTimeFactory.newDate();
        // hours, minutes and seconds to seconds of day
        long NZDRollTime = (long) ((NZDRollTimeArr[0] * 3600) + (NZDRollTimeArr[1] * 60) + NZDRollTimeArr[2]);

        // Seconds of day turned into millis. For example, {21, 30, 0} gives 77400 seconds, that is
        // Time(77400000), which is then combined with today's date in GMT.
        Time nzdCurrentDateRollTime = new Time(NZDRollTime * 1000);
        IdcDateTime currentNZDRollTime = DateTimeFactory.newDateTime(currentDate, nzdCurrentDateRollTime, timeZone);

        // Millis from now until today's NZD roll. At zero or below the roll has passed, so the
        // next day is used. For example, being 10 minutes late gives -600000 and then a delay of
        // about 23h50m.
        long delay = currentNZDRollTime.asTimestamp().getTime() - DateTimeFactory.newDateTime(new Date(),timeZone).asTimestamp().getTime();
        long originalDelay = delay;
        if(delay <= 0)
        {
            log.warn("EndOfDayServerC.updateNZDRollTime : Recalculating delay. Original delay " + delay);
            currentNZDRollTime = DateTimeFactory.newDateTime(currentDate.addDays(1), nzdCurrentDateRollTime, timeZone);
            delay = currentNZDRollTime.asTimestamp().getTime() - DateTimeFactory.newDateTime(new Date(),timeZone).asTimestamp().getTime();
        }

        log.warn(new StringBuilder(200).append("EndOfDayServerC.updateNZDRollTime.INFO : Scheduling the next NZD rolltime invocation after ")
                .append(delay).append(",currentRollTime=").append(currentNZDRollTime)
                .append(",originalDelay=").append(originalDelay)
                .toString());

        // If the delay is still not positive after the retry, it is logged and no task is armed.
        if(delay > 0)
        {
            NZDSchFuture = scheduler.schedule(new NZDEndOfDayTimerTaskC(), delay, TimeUnit.MILLISECONDS);
        }
        else
        {
            log.error("EndOfDayServerC.updateNZDRollTime.ERROR : Unable to schedule NZDEndOfDayTimerTaskC.");
        }
    }

    /**
     * True once a roll has run for the current trade date. A null last date, meaning no roll since
     * the class was loaded, gives false.
     */
    protected boolean isEndOfBusinessDayTriggered()
    {
        log.warn(new StringBuilder(200).append(this.className).append(".isEndOfBusinessDayTriggered.INFO : lastExecutedDate=")
            .append(getLastExecutedDate()).append(",currentTradeDate=").append(getCurrentTradeDate()).toString());

        return (getLastExecutedDate() != null && getLastExecutedDate().isLaterThanOrEqualTo(getCurrentTradeDate()));
    }

    /**
     * Hook for subclasses; it always returns true here.
     */
    protected boolean isEndOfBusinessDayEnabled()
    {
        return true;
    }

    /**
     * When a subclass returns true, scheduleNextEvent arms no timer and execute skips the
     * duplicate check.
     */
    protected boolean isLocal()
    {
        return false;
    }

    /**
     * The value is static, so every instance reads the same date.
     */
    public IdcDate getLastExecutedDate()
    {
        return EndOfDayServerC.lastExecutedDate;
    }

    /**
     * The value is static, so this replaces the date for every instance.
     */
    public void setLastExecutedDate(IdcDate date)
    {
        EndOfDayServerC.lastExecutedDate = date;
    }

    /**
     * Arms the one-shot timer for the next roll: today's roll time in the center's zone, or
     * tomorrow's if it has passed, plus 30 seconds. For example, with a 17:00 roll and the time
     * now 16:00, the delay is 3600000 and the task fires at 17:00:30.
     */
    protected void scheduleNextEvent(Time rollTime)
    {
        // Local instances never arm the timer.
        if(!isLocal())
        {
            TimeZone tz = getRollTimeBusinessCenter().getTimeZone();
            IdcDateTime currentRollTime = DateTimeFactory.newDateTime(DateTimeFactory.newDate(tz), rollTime, tz);
            if(schFuture != null)
            {
               // Passing false means a run already in progress is not interrupted.
               schFuture.cancel(Boolean.FALSE);
            }

            long offset = timeOffset/2;
            long delay = currentRollTime.asTimestamp().getTime() - DateTimeFactory.newDateTime(new Date(),tz).asTimestamp().getTime();
            
            long originalDelay = delay;
            if(delay < 0) 
            {
                currentRollTime = DateTimeFactory.newDateTime(DateTimeFactory.newDate(tz).addDays(1), rollTime,tz);
                delay = currentRollTime.asTimestamp().getTime() - DateTimeFactory.newDateTime(new Date(),tz).asTimestamp().getTime();
            }

            log.warn(new StringBuilder(200).append("EndOfDayServerC.scheduleNextEvent.INFO : Scheduling the next invocation after ")
                    .append(delay).append(",currentRollTime=").append(currentRollTime)
                    .append(",originalDelay=").append(originalDelay)
                    .append(",lastExecutedDate=").append(getLastExecutedDate()).toString());

            // The recorded time is the roll instant without the 30-second offset.
            long time = currentRollTime.asJdkDate().getTime(); //this needs to be set before it is scheduled
            setNextExecutionTime(time);
            log.info(this.className + ".updateRollTime : NextExecutionTime is set to time=" + time
                    + ",formatted=" + new Date(time));

            if(delay > 0)
            {
                schFuture = scheduler.schedule(new EndOfDayTimerTaskC(), delay+offset, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Uses the center's current roll time.
     */
    protected void scheduleNextEvent()
    {
        scheduleNextEvent(getRollTimeBusinessCenter().getRollTime());
    }

    public ScheduledFuture getScheduledFuture()
    {
        return schFuture;
    }

    public ScheduledFuture getNZDSchFuture()
    {
        return NZDSchFuture;
    }

    protected Map getEndOfDayHandlers()
    {
        return endOfDayGlobalHandlers;
    }

    public Map getNZDEndOfDayHandlers()
    {
        return NZDEndOfDayHandlers;
    }

    /**
     * Triggers a roll with a new, empty workflow message.
     */
    public void onRollTimeEvent()
    {
        execute(MessageFactory.newWorkflowMessage());
    }

    /**
     * Runs one roll. Outside local mode, a trigger that passes the duplicate check moves
     * nextExecutionTime to the event's time, and a trigger that fails it is only flagged on the
     * message. In both cases the trade date, spot dates and last executed date are refreshed, the
     * handlers run, and the message is published.
     */
    public void execute(WorkflowMessage wm)
    {
        // a trigger arriving before both the next roll time and the next execution time is flagged as a duplicate

        long ct = System.currentTimeMillis();
        // Time stored on the persisted event, which updateRollTime keeps at the roll time.
        long nrt = getNextRollTime().asJdkDate().getTime();

        // Captured before updateCurrentTradeDate so the log shows the trade date both before and
        // after the roll.
        IdcDate currentTrdDate = currentTradeDate;
        if(!isLocal())
        {
            // For example, ct at 16:59 with nrt and nextExecutionTime both at 17:00 is a
            // duplicate. ct at 17:00:30 is past both, so the roll proceeds and nextExecutionTime
            // becomes nrt.
            if ((ct < nrt) && (ct < nextExecutionTime )) //previous eod run finished prior to next EOD req coming in - duplicate case
            {
                StringBuilder msg = new StringBuilder(200).append(className).append(".execute.INFO : ")
                    .append("Received duplicate action for End of Day handlers,");
                msg.append(",currentTrdDate=").append(currentTrdDate);
                msg.append(",rolledOverDate=").append(getRollTimeBusinessCenter().getCurrentRolledDate());
                msg.append("ct,=").append(ct);
                msg.append("nrt,=").append(nrt);
                msg.append("nextExecutionTime,=").append(nextExecutionTime);

                log.error(msg.toString());
                wm.setProperty(EOD_DUPLICATE_EXECUTION, true);
            }
            else
            {
                StringBuilder msg = new StringBuilder(200).append(className).append(".execute.INFO : ")
                    .append("Updating next execution time and triggering roll,");

                msg.append(",currentTrdDate=").append(currentTrdDate);
                msg.append(",rolledOverDate=").append(getRollTimeBusinessCenter().getCurrentRolledDate());
                msg.append("ct,=").append(ct);
                msg.append("nrt,=").append(nrt);
                msg.append("old nextExecutionTime,=").append(nextExecutionTime);

                nextExecutionTime = nrt;

                msg.append("new nextExecutionTime,=").append(nextExecutionTime);

                log.info(msg.toString());
            }
        }

        // Reloads the static trade date from the center's current rolled date, so later
        // getCachedCurrentTradeDate calls see the new day.
        updateCurrentTradeDate(); // only do once
        // Readers then get this set from getDefaultSpotDates until the next roll.
        defaultSpotDates = CreditUtilC.calculateDefaultSpotDates(); // only once for the roll

        // Set before the handlers run, so isEndOfBusinessDayTriggered already reports true while
        // they execute.
        setLastExecutedDate(getCurrentTradeDate());
        log.warn(new StringBuilder(200).append(this.className).append(".execute.INFO : Roll time event triggered.")
            .append(" currentTrdDate=").append(currentTrdDate)
            .append(",newTradeDate=").append(currentTradeDate)
            .append(",lastExecutedDate=").append(getLastExecutedDate()).toString());

        try
        {
            // Every handler receives this same message instance, so properties one handler sets
            // are visible to later handlers and to the published message.
            wm.setTopic(ROLL_TIME_TOPIC);
            wm.setEventName(ROLL_TIME_EVENT);

            Map endOfDayHandlers = getEndOfDayHandlers();

            if( !endOfDayHandlers.isEmpty() )
            {
                // Ordering comes from EndOfDayHandler.compareTo. Two handlers with equal sort
                // orders are ordered by handler class name, so both are kept in this set and run.
                SortedSet sortedHandlers = new TreeSet();
                // The TreeSet is a copy taken at this point, so handlers registered during the run
                // are not included.
                sortedHandlers.addAll(endOfDayHandlers.values());
                Iterator iter = sortedHandlers.iterator();
                while(iter.hasNext())
                {
                    EndOfDayHandler rollTimeHandler = (EndOfDayHandler) iter.next();
                    log.warn(new StringBuilder(200).append(this.className).append(".execute.INFO : Start executing the end of day handler=")
                        .append(rollTimeHandler.getMessageHandler()).append(",sortOrder=")
                        .append(rollTimeHandler.getSortOrder())
                        .append(",lastExecutedDate=").append(getLastExecutedDate()).toString());
                    // Each handler is isolated: an exception is logged and the next handler still
                    // runs.
                    try
                    {
                        long t0 = System.currentTimeMillis();
                        // The message returned by the handler is ignored; only changes made to wm
                        // carry forward.
                        rollTimeHandler.getMessageHandler().handle(wm);
                        log.warn(new StringBuilder(200).append(this.className).append(".execute.INFO : Finished executing the end of day handler=")
                            .append(rollTimeHandler.getMessageHandler()).append(",sortOrder=")
                            .append(rollTimeHandler.getSortOrder())
                            .append(",lastExecutedDate=").append(getLastExecutedDate())
                            .append(" took ms=").append(System.currentTimeMillis() - t0)
                            .toString());
                    }
                    catch (Exception ex)
                    {
                        log.error(new StringBuilder(200).append(this.className).append(".execute.ERROR : Exception while executing the end of day handler=")
                            .append(rollTimeHandler.getMessageHandler()).toString());
                    }
                }
            }
            else
            {
                log.warn(new StringBuilder(100).append(this.className).append(".execute.WARN : There are no roll time event handlers registered.")
                    .toString());
            }

            // also publish the end of day event as a JMS message
            Map jmsProperties = new HashMap();
            jmsProperties.put("topic",ROLL_TIME_TOPIC);
            jmsProperties.put("event",ROLL_TIME_EVENT);
            // Published whether or not any handler ran.
            BusinessEventsManager.getInstance().update(ROLL_TIME_EVENT_JMS_DESTINATION, wm, jmsProperties, 2,null,null);
        }
        catch(Exception e)
        {
            // Only failures outside the per-handler try end up here, such as a failed publish.
            log.error(new StringBuilder(100).append(this.className).append(".execute.ERROR : Error while sending the end of business day message.")
                .toString(),e);
        }
    }

    public String getDescription()
    {
        return "Functor to Trigger End of day tasks";
    }

    /**
     * Registers a handler with the next default order, so three calls give 1, 2 and 3. Adding a
     * class already present replaces its entry with a new, higher order. Because the counter is
     * per instance and the map is static, orders from different instances can coincide, and then
     * class names break the tie.
     */
    public void addEndOfDayHandler(MessageHandler handler)
    {
        if(handler != null)
        {
            EndOfDayHandler rollTimeHandler = new EndOfDayHandler(handler,++lastSortOrder);
            endOfDayGlobalHandlers.put(handler.getClass().getName(), rollTimeHandler);

            log.warn(new StringBuilder(100).append(this.className)
                    .append(".addEndOfDayHandler.INFO : Adding end of day handler with default sort order. Handler=")
                    .append(handler).append(",sortOrder=")
                    .append(lastSortOrder)
                    .toString());
        }
    }

    /**
     * An instance of an already registered class replaces the earlier one.
     */
    public void addNZDEndOfDayHandler(MessageHandler handler)
    {
        if(handler != null)
        {
            NZDEndOfDayHandlers.put(handler.getClass().getName(), handler);
            log.warn(new StringBuilder(100).append(this.className).append(".addNZDEndOfDayHandler.INFO : Adding NZD end of day handler. Handler=")
                .append(handler).toString());
        }
    }

    /**
     * Removal is by class name, so any instance of the same class removes the registered one.
     */
    public void removeNZDEndOfDayHandler(MessageHandler handler)
    {
        if(handler != null)
        {
            NZDEndOfDayHandlers.remove(handler.getClass().getName());
        }
    }

    /**
     * Lower sort orders run first. lastSortOrder is not moved, so a later default registration can
     * take the same number.
     */
    public void addEndOfDayHandler(MessageHandler handler, int sortOrder)
    {
        if(handler != null)
        {
            EndOfDayHandler eodHandler = new EndOfDayHandler(handler,sortOrder);
            endOfDayGlobalHandlers.put(handler.getClass().getName(), eodHandler);
            log.warn(new StringBuilder(100).append(this.className).append(".addEndOfDayHandler.INFO : Adding end of day handler with explicit sort order. Handler=")
                .append(handler).append(",sortOrder=")
                .append(sortOrder)
                .toString());
        }
    }

    /**
     * Removal is by class name, so any instance of the same class removes the registered one.
     */
    public void removeEndOfDayHandler(MessageHandler handler)
    {
        if(handler != null)
        {
            endOfDayGlobalHandlers.remove(handler.getClass().getName());
        }
    }

    /**
     * Reads the business center on every call, unlike the cached static trade date.
     */
    public IdcDate getCurrentTradeDate()
    {
        return getRollTimeBusinessCenter().getCurrentRolledDate();
    }

    /**
     * Derived by the finance configuration from the current trade date.
     */
    public IdcDate getCurrentNZDTradeDate()
    {
        return FinanceConfigurationFactory.getFinanceMBean().getCurrentNZDTradeDate(getCurrentTradeDate());
    }
    
    /**
     * Looks up the ROLLTIME business center in namespace 1 once per instance. On failure it logs,
     * returns null, and the next call tries again.
     */
    public BusinessCenter getRollTimeBusinessCenter()
    {
        try
        {
            if(this.rollTimeBusinessCenter == null)
            {
                ExpressionBuilder eb = new ExpressionBuilder();
                Expression rollTimeExpr = eb.get("shortName").equal(ROLL_TIME_BUSINESS_CENTER_NAME);
                Expression mainNamespaceExpr = eb.get("namespace").get("objectID").equal(MAIN_NAMESPACEID);
                this.rollTimeBusinessCenter = (BusinessCenter) PersistenceFactory.newSession().readObject(BusinessCenter.class,
                    rollTimeExpr.and(mainNamespaceExpr));
            }
        }
        catch(Exception e)
        {
            log.error(new StringBuilder(100).append(this.className).append(".getRollTimeBusinessCenter.ERROR : Error while getting rolltime business center.")
                .toString(),e);
        }

        return this.rollTimeBusinessCenter;
    }

    /**
     * Falls back to a live lookup only while the static cache is empty. After that only
     * updateCurrentTradeDate replaces it, and execute calls that on each roll.
     */
    IdcDate getCachedCurrentTradeDate()
    {
        if(this.currentTradeDate == null)
        {
            this.currentTradeDate = getCurrentTradeDate();
        }

        return this.currentTradeDate;
    }

    /**
     * Falls back to a live lookup only while the static cache is empty. After that only
     * updateCurrentNZDTradeDate replaces it, and updateNZDRollTime calls that each time it runs.
     */
    IdcDate getCachedCurrentNZDTradeDate()
    {
        if(this.currentNZDTradeDate == null)
        {
            this.currentNZDTradeDate = getCurrentNZDTradeDate();
        }

        return this.currentNZDTradeDate;
    }
    
    void updateCurrentTradeDate()
    {
        this.currentTradeDate = getCurrentTradeDate();
    }

    void updateCurrentNZDTradeDate()
    {
        this.currentNZDTradeDate = getCurrentNZDTradeDate();
    }

    /**
     * Computed lazily if execute has not yet run on this instance; afterwards it returns the set
     * from the last roll or from setDefaultSpotDates.
     */
    public Set<IdcDate> getDefaultSpotDates()
    {
        if(defaultSpotDates == null)
        {
            defaultSpotDates = CreditUtilC.calculateDefaultSpotDates();
        }
        return defaultSpotDates;
    }

    public void setDefaultSpotDates(Set<IdcDate> dates)
    {
        defaultSpotDates = dates;
    }

    /**
     * Returns the time stored on the schedule event, which updateRollTime aligns with the roll
     * time. It is not the timer's target, which carries the 30-second offset.
     */
    public IdcDateTime getNextRollTime()
    {
        return getEndOfBusinessDayScheduleEvent().getScheduleEventParameters().getEventTime();
    }
    
    /**
     * Accepts GLOBALVS or the default module; anything else is only logged and nothing is changed.
     */
    protected  void validateScheduleEvent()
    {
        ScheduleEvent eodEvent = getEndOfBusinessDayScheduleEvent();
        String moduleName = ScheduleEventC.getSchedulerModuleName(eodEvent);

        if( !"GLOBALVS".equals(moduleName) && !DEFAULT_SCHEDULE_EVENT_MODULE.equals(moduleName) )
        {
            log.error(new StringBuilder(100).append(this.className).append(".validateScheduleEvent.ERROR : Incorrect configuraiton. EndOfBusinessDay schedule event JNDI should be ")
                .append(DEFAULT_SCHEDULE_EVENT_MODULE).toString());
        }
    }

    /**
     * Reads the event by name once per instance. On failure it logs, returns null, and the next
     * call tries again.
     */
    protected ScheduleEvent getEndOfBusinessDayScheduleEvent()
    {
        try
        {
            if(this.rollTimeScheduleEvent == null)
            {
                ExpressionBuilder eb = new ExpressionBuilder();
                Expression expr = eb.get("scheduleEventParameters").get("eventName").equal(ROLL_TIME_SCHEDULE_EVENT_NAME);
                this.rollTimeScheduleEvent = (ScheduleEvent) PersistenceFactory.newSession().readObject(ScheduleEvent.class, expr);
            }
        }
        catch(Exception e)
        {
            log.error(new StringBuilder(100).append(this.className).append(".getRollTimeScheduleEvent.ERROR : Error while getting rolltime schedule event. ")
                .toString(),e);
        }

        return this.rollTimeScheduleEvent;
    }

    /**
     * Returns null when a transaction is already open, which tells the caller not to commit.
     * Otherwise it makes sure a session context exists, using the event owner's context when none
     * is set. It then opens a transaction in which ScheduleEventC is no longer read-only, so the
     * event change can be written.
     */
    private IdcTransaction startTransaction()
    {
        IdcTransaction tx = null;
        try
        {
            if( IdcSessionManager.getInstance().getTransaction() != null )
            {
                return tx;
            }

            IdcSessionContext sessCtxt = IdcSessionManager.getInstance().getSessionContext();
            if (sessCtxt == null)
            {
                sessCtxt = IdcSessionManager.getInstance().getSessionContext((User) getEndOfBusinessDayScheduleEvent().getScheduleEventOwner());
                IdcSessionManager.getInstance().setSessionContext(sessCtxt);
            }

            tx = IdcSessionManager.getInstance().newTransaction();
            tx.getUOW().removeReadOnlyClass(ScheduleEventC.class);
        }
        catch(Exception e)
        {
            log.error(new StringBuilder(100).append(this.className).append(".startTransaction.ERROR").toString(), e);
        }

        return tx;
    }

    /**
     * Optimistic lock and database failures on commit are logged, not rethrown, so updateRollTime
     * goes on to validateScheduleEvent. Other exceptions reach its catch, which releases the
     * transaction.
     */
    private void endTransaction(IdcTransaction tx)
    {
        if(tx == null)
        {
            return;
        }

        try
        {
            tx.commit();
        }
        catch(IdcOptimisticLockException iole)
        {
            log.warn(new StringBuilder(100).append(this.className).append(".endTransaction.WARN - Optimistic lock occured.").toString(),iole);
        }
        catch (IdcDatabaseException dbe)
        {
            log.error(new StringBuilder(100).append(this.className).append(".endTransaction.ERROR - database exception.").toString(),dbe);
        }
    }

    /**
     * A null tx is ignored, and release errors are only logged, so the caller's error path always
     * finishes.
     */
    private void releaseTransaction(IdcTransaction tx)
    {
        if(tx == null)
        {
            return;
        }
        
        try
        {
            tx.release();
        }
        catch(Exception e)
        {
            log.error(new StringBuilder(100).append(this.className).append(".releaseTransaction.ERROR - exception.").toString(),e);
        }
    }

    /**
     * Post-commit step: the event goes to the Scheduler only when its module is the global virtual
     * server, this server's virtual server or a supported scheduler module. Otherwise the new time
     * is stored but not scheduled from here.
     */
    private class RollTimeScheduleEventCommitHandlerC implements MessageHandler
    {
        public Message handle(Message message)
        {
            if(log.isInfoEnabled())
            {
                log.info(new StringBuilder(120).append(className)
                    .append(".handle.INFO : Rescheduling the rolltime schedule event on roll time change. ")
                    .append(getEndOfBusinessDayScheduleEvent()).toString());
            }
            
            ScheduleEvent se = getEndOfBusinessDayScheduleEvent();
            String moduleName = ScheduleEventC.getSchedulerModuleName(se);
            Collection<String> moduleNames = ConfigurationFactory.getTimerMBean().getAllSupportedSchedulerModuleNames();
            String globalVSName = RuntimeFactory.getServerRuntimeMBean().getGlobalVirtualServer().getShortName();
            String thisVSName = RuntimeFactory.getServerRuntimeMBean().getVirtualServer().getShortName();
            
            if (globalVSName.equals(moduleName) || 
            		thisVSName.equals(moduleName) ||
            		moduleNames.contains(moduleName) 
                ) {
            	Scheduler.getInstance().schedule(se);
            }
            
            return null;
        }
    }

    /**
     * Called by scheduleNextEvent before the timer is armed; the value is shared by all instances.
     */
    public static synchronized void setNextExecutionTime(long nextExecutionTime)
    {
        EndOfDayServerC.nextExecutionTime = nextExecutionTime;
    }

    /**
     * Pairs a handler with its run order for the sorted run in execute.
     */
    protected class EndOfDayHandler implements Comparable
    {
        private int sortOrder;
        private MessageHandler handler;

        public EndOfDayHandler(MessageHandler aHandler, int order)
        {
            this.sortOrder = order;
            this.handler = aHandler;
        }

        public int getSortOrder()
        {
            return sortOrder;
        }

        public void setSortOrder(int order)
        {
            this.sortOrder = order;
        }

        public MessageHandler getMessageHandler()
        {
            return handler;
        }

        public void setMessageHandler(MessageHandler msgHandler)
        {
            this.handler = msgHandler;
        }

        /**
         * Orders by ascending sort order, then by handler class name. For example, orders 1 and 3
         * give -2, so the first runs earlier, while two handlers with order 2 fall back to
         * comparing class names. The same instance compares as 0.
         */
        public int compareTo(Object other)
        {
            if( other instanceof EndOfDayHandler )
            {
                EndOfDayHandler eodHandler = (EndOfDayHandler) other;
                if( this.equals(eodHandler) )
                {
                    return 0;
                }

                if( this.getSortOrder() != eodHandler.getSortOrder() )
                {
                    return (this.getSortOrder() - eodHandler.getSortOrder());
                }
                return this.handler.getClass().getName().compareTo(eodHandler.getMessageHandler().getClass().getName());
            }

            // An object of any other type compares as equal.
            return 0; // can't compare ...
        }
    }
}
