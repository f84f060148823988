package com.galtaren.scheduler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.timer.TimerFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.util.TimeZone;

/**
 * Scheduler executes and manages scheduled events
 *
 */
public class Scheduler
{
   protected Log log = LogFactory.getLog(getClass());

   private String name = null;
   private int scheduleWithinSeconds;

   /**
    * Constructor
    * @param aName of the Scheduler
    */
   Scheduler(String aName)
   {
      this.name = aName;
      // Events due further ahead than this many seconds are not handed to the timer by
      // schedule(e).
      scheduleWithinSeconds = ConfigurationFactory.getTimerMBean().getScheduleWithinSeconds();
      if (log.isDebugEnabled())
         log.debug("Scheduler: scheduleWithinSeconds " + scheduleWithinSeconds);
   }
   
   public static Scheduler getInstance()
   {
	   return ScheduleFactory.getScheduler();
   }

   /**
    * Schedule a event for single execution
    *
    * @param e event to schedule
    */ 
   public void scheduleSingleExecution(ScheduleEvent e)
   {
      // Fires immediately, using the current time in the event's own time zone (the default one
      // when the event has none).
      String timeZone = e.getScheduleEventParameters().getTimeZone();
      IdcDateTime currentEventTime = DateTimeFactory.newDateTime( timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone) );   

      if (log.isDebugEnabled())
         log.debug("Scheduler: Scheduling single execution of event " + e + " in module " + name + " with time " + currentEventTime);
      
      TimerFactory.getTimer().executeSingleRequest(e, currentEventTime);
      
   }

   /**
    * Schedule a event
    *
    * @param e event to schedule
    * 
    */
   public void schedule(ScheduleEvent e)
   {
      schedule(e, false);
   }

   /**
    * Schedule a event
    *
    * @param e event to schedule
    * @param scheduleIrrespectiveOfTime ignore time source; always schedule the event
    */
   public void schedule(ScheduleEvent e, boolean scheduleIrrespectiveOfTime)
   {
      // The forced path skips both the time-window check and the active/passive check.
      if (scheduleIrrespectiveOfTime)
      {
         //
         // do not append name spaceName to the guid
         //
         if (log.isDebugEnabled())
            log.debug("Scheduler: Scheduling event " + e + " in module " + name + " irrespective of time , with event time " + e.getScheduleEventParameters().getEventTime());

         TimerFactory.getTimer().addRequest(e, e.getScheduleEventParameters().getEventTime(), getKey(e));
      }
      else if (shouldScheduleEvent(e))
      {
         // An event that is neither active nor passive is silently left alone.
         if (e.isActive())
         {
            if (log.isDebugEnabled())
               log.debug("Scheduler: Scheduling event " + e + "  in module " + name + " with event time " + e.getScheduleEventParameters().getEventTime());

            //
            // do not append name spaceName to the guid
            //
            TimerFactory.getTimer().addRequest(e, e.getScheduleEventParameters().getEventTime(), getKey(e));
         }
         else if (e.isPassive())
         {
            // A passive event is also removed from the timer in case it was queued earlier.
            cancel(e);
            log.warn("Scheduler: Not Schedule inactive event " + e + "  in module " + name);
         }
      }
      else 
      {
         if (log.isDebugEnabled())
            log.debug("Scheduler: Not Scheduling event " + e);
      }

   }
   
   /**
    * Returns true if 
    * 1. event is a transient event (only scheduled for a single execution) OR 
    * 2. eventtime is equals to or before endtime.
    * 
    * Otherwise false
    * 
    */
   private boolean shouldScheduleEvent(ScheduleEvent e)
   {
	   // Transient events bypass the window. For example, with a 3600-second window, an event at
	   // now+30 min is scheduled, while one at now+2 h is not.
	   if (e.isTransient())
		   return true;

      IdcDateTime date = e.getScheduleEventParameters().getEventTime();
      IdcDateTime endTime = DateTimeFactory.newDateTime();
      endTime = endTime.addSeconds(scheduleWithinSeconds); 
      
	   return date.isEarlierThanOrEqualTo(endTime);
   }
   
   /**
    * Cancel scheduled event
    *
    * @param e event to remove from schedule
    */ 
   public void cancel(ScheduleEvent e)
   {
      // The timer key is the event GUID alone, so removal matches the key used by addRequest.
      log.warn("Scheduler.cancel : Cancelling the schedule event=" + e);
      //
      // do not append name spaceName to the guid
      //
      TimerFactory.getTimer().removeRequest(e, getKey(e));
   }

   /**
    * Cancel scheduled event and mark the event as passive
    *
    * @param e event to remove from schedule
    */ 
   public void remove(ScheduleEvent e)
   {
      // Cancel comes first so the timer stops before the event state changes.
      this.cancel(e);
      e.passivateEvent();
   }

   /**
    * Cancel scheduled event and delete the event
    *
    * @param e event to remove from schedule
    */ 
   public void delete(ScheduleEvent e)
   {
      this.cancel(e);
      e.deleteEvent();
   }
   
   /**
    * Get schedule event key
    *
    * @param e 
    */ 
   private String getKey(ScheduleEvent e)
   {
      return e.getGUID();
   }
   
   /**
    * Check if event is currently scheduled
    * @param e event to check
    */
   public boolean isScheduled(ScheduleEvent e)
   {
      return TimerFactory.getTimer().hasRequest(getKey(e));
   }
   
}
