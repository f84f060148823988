/*
 * Startup task that registers the scheduler audit event facade and then loads the stored scheduled
 * events through ScheduleEventDBLoader, reporting the outcome as a returned string.
 */
package com.galtaren.scheduler;

import com.galtaren.audit.AuditEvent;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.scheduler.audit.SchedulerAuditEventFacade;
import com.galtaren.scheduler.audit.SchedulerAuditEventFacadeC;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

public class SchedulerStartupC implements StartupTask
{
   protected Log log = LogFactory.getLog(getClass());

   public String startup(String aName, Hashtable args)
   {
      try
      {
         // register Scheduler audit event facade
         FacadeFactory.setFacade(SchedulerAuditEventFacade.FACADE_NAME,AuditEvent.class, SchedulerAuditEventFacadeC.class);

         ScheduleEventDBLoader.loadEvents(new Boolean(true));

         return "loaded events";
      } 
      catch (Exception e)
      {
         // A failure in either step is logged and reported through the return value rather than
         // thrown.
         String msg = "Error in SchedulerStartup";
         log.error(msg, e);
         return msg;
      }
   }
   
   

}
