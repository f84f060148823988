package com.galtaren.finance.businessCenter;

import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Local variant of EndOfDayServerC. It tracks the roll time using the
 * EndOfBusinessDayLocal schedule event and keeps its own set of end of day
 * handlers.
 */
public class LocalEndOfDayServerC extends EndOfDayServerC
{
    /**
     * Static, so all instances share one handler set. Keys are handler class names, so a second
     * handler of the same class replaces the first.
     */
    private static Map endOfDayLocalHandlers = new ConcurrentHashMap();
    public static final String ROLL_TIME_SCHEDULE_EVENT_NAME = "EndOfBusinessDayLocal";

    // local roll time schedule event
    private ScheduleEvent rollTimeScheduleEvent = null;

    /**
     * The simple class name prefixes log messages so subclasses identify themselves.
     */
    private final String className = this.getClass().getSimpleName();

    /** tracks the order in which end of day handlers should be executed */
    private int lastSortOrder = 0;
    
    /** Tracks the last execution date for roll time event */
    private static IdcDate lastLocalExecutedDate = null;
    
    /**
     * Read-only view, but it reflects later registrations and removals.
     */
    public static Map getEODLocalHandlers(){
        return Collections.unmodifiableMap(endOfDayLocalHandlers);
    }
    
    /**
     * Register an end of day handler. The handler will be invoked upon the end
     * of day roll time event. The handler gets the sort order following the
     * last one assigned by this method.
     * 
     * @param handler The end of day handler to register
     */
    public void addEndOfDayHandler(MessageHandler handler)
    {
        if(handler != null)
        {
            EndOfDayServerC.EndOfDayHandler rollTimeHandler = new EndOfDayServerC.EndOfDayHandler(
                            handler, ++lastSortOrder);
            endOfDayLocalHandlers.put(handler.getClass().getName(), rollTimeHandler);
            log.warn(new StringBuilder(100).append(className).append(
                            ".addLocalEndOfDayHandler.INFO : Adding end of day handler with default sort" +
                            " order. Handler=").append(handler).append(",sortOrder=").append(
                            lastSortOrder).toString());
        }
    }

    /*
     * register end of day handler with expected sort order. The sort order is
     * used to execute the end of day handlers in certain order. Lower number
     * will be executed before the higher number.
     */
    public void addEndOfDayHandler(MessageHandler handler, int sortOrder)
    {
        if(handler != null)
        {
            EndOfDayServerC.EndOfDayHandler eodHandler = new EndOfDayServerC.EndOfDayHandler(
                            handler, sortOrder);
            endOfDayLocalHandlers.put(handler.getClass().getName(), eodHandler);
            log.warn(new StringBuilder(100).append(className).append(
                            ".addLocalEndOfDayHandler.INFO : Adding end of day handler with explicit" +
                            " sort order. Handler=").append(handler).append(",sortOrder=").append(
                            sortOrder).toString());
        }
    }

    public void removeEndOfDayHandler(MessageHandler handler)
    {
        if(handler != null)
        {
            // Removal goes by class name, so it also drops a different instance of the same class
            // registered earlier.
            endOfDayLocalHandlers.remove(handler.getClass().getName());
        }
    }

    /**
     * The method is called from the parent class to obtain the end of day
     * handlers for each derived class.
     * 
     * @return end of day handlers
     */
    protected Map getEndOfDayHandlers()
    {
        return endOfDayLocalHandlers;
    }

    /**
     * The method is called from the parent class to obtain the configured
     * schedule event for each derived class. The schedule event is read from
     * persistence by its event name and cached.
     * 
     * @return end of day schedule event
     */
    @Override
    protected ScheduleEvent getEndOfBusinessDayScheduleEvent()
    {
        try
        {
            // Cached after the first successful read. A null result is not cached, so the lookup
            // runs again on the next call.
            if(rollTimeScheduleEvent == null)
            {
                ExpressionBuilder eb = new ExpressionBuilder();
                Expression expr = eb.get("scheduleEventParameters").get("eventName").equal(
                                                    ROLL_TIME_SCHEDULE_EVENT_NAME);

                // retrieve the configured rolltime schedule event
                rollTimeScheduleEvent = (ScheduleEvent) PersistenceFactory.newSession().readObject(
                                ScheduleEvent.class, expr);
            }
        }
        catch(Exception e)
        {
            // On failure the error is logged and null is returned; callers then pass null into the
            // module name lookup.
            log.error(new StringBuilder(120).append(className).append(
                            "LocalEndOfDayServerC.getRollTimeScheduleEvent.ERROR : Error while " +
                            "getting rolltime schedule event. ").toString(), e);
        }
        return rollTimeScheduleEvent;
    }

    /**
     * Method to validate the end of day schedule event
     */
    @Override
    protected void validateScheduleEvent()
    {
        ScheduleEvent eodEvent = getEndOfBusinessDayScheduleEvent();
        String moduleName = ScheduleEventC.getSchedulerModuleName(eodEvent);
        // The local event must not run on the global or default scheduler module; a mismatch is
        // only logged, not rejected.
        if("GLOBALVS".equals(moduleName) || 
           "Scheduler.Default".equals(moduleName))
        {
            log.warn(new StringBuilder(100).append(className).append(
                            ".validateScheduleEvent.WARN : Incorrect configuraiton. " +
                            "EndOfBusinessDayLocal schedule event JNDI should not be ").append(
                            "Scheduler.Default").append(" or ").append(
                            "GLOBALVS").toString());
        }
    }
    
    /**
     * Enabled only when the event's scheduler module is this virtual server or the configured
     * default module.
     */
    @Override
    public boolean isEndOfBusinessDayEnabled()
    {
        ScheduleEvent eodEvent = getEndOfBusinessDayScheduleEvent();
        String moduleName = ScheduleEventC.getSchedulerModuleName(eodEvent);
        String defaultSchedulerModule = ConfigurationFactory.getTimerMBean().getDefaultSchedulerModuleName();
        String virtualServerName = RuntimeFactory.getServerRuntimeMBean().getVirtualServer().getShortName();
        // Either name being null raises NullPointerException, which callers such as the timer task
        // catch and log.
        return (virtualServerName.equals(moduleName) || defaultSchedulerModule.equals(moduleName));
    }

    @Override
    protected boolean isLocal()
    {
        // The instance of an LocalEndOfDayServerC is always a Local EOD
        return true;
    }

    public IdcDate getLastExecutedDate()
    {
        return lastLocalExecutedDate;
    }

    /**
     * Updates shared static state, so one instance setting it affects every instance.
     */
    public void setLastExecutedDate(IdcDate date)
    {
        lastLocalExecutedDate=date;
    }

    public String getDescription()
    {
        return "Functor to trigger Local end of day tasks";
    }

}
