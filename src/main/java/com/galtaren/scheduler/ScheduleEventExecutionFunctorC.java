package com.galtaren.scheduler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.util.Collection;
import java.util.HashMap;

/**
 * This is an implementation of an RemoteTransactionNotification functor
 */
public class ScheduleEventExecutionFunctorC
  implements RemoteTransactionNotification
{
  /**
   * The logger is named after a different functor class, so log output appears under that name.
   */
  protected Log log = LogFactory.getLog(ScheduleEventRemoteNotificationFunctorC.class);
  public static final String SchedulerEvent_GUID = "SchedulerEventGUID";
  public static final String SchedulerEvent_USER = "SchedulerEventUSER";


  public void onCommit(HashMap props)
  {
    // Events are never executed on a GridMonitor server.
    if(ConfigurationFactory.getServerMBean().getVirtualServerType().equals("GridMonitor")) {
      log.info("Skipping ScheduleEvents for GM");
      return;
    }

    // Get the guid of the ScheduleEvent that we should execute
    String schedulerEventGuid = (String) props.get(SchedulerEvent_GUID);

    // Get the current scheduleEvent object for the executing ScheduleEvent functor
    EntityReference ef = MessageFactory.newEntityReference();
    ef.setClassName(ScheduleEvent.class.getName());
    ef.setGuid(schedulerEventGuid);
    // The event is found by GUID; a missing GUID or entity is not handled here.
    ScheduleEvent scheduleEvent = (ScheduleEvent) ef.getEntity();

    // Get user from the props.
    String userName = (String) props.get(SchedulerEvent_USER);
    // A user name in the properties marks an execute-now request; an unknown user resets the
    // request flags.
    if (userName != null)
    {
      User user = UserFactory.getUser(userName);
      if (user == null)
      {
        log.error("ScheduleEventExecutionFunctorC.onCommit: Unable to retrive user " + userName);
        scheduleEvent.setTriggeredByExecuteNow(false);
        scheduleEvent.setExecuteNowUser(null);
      }
      else
      {
        // Mark schedule event object that it was triggered
        // by execute now and the user performing execute now operation.
        scheduleEvent.setTriggeredByExecuteNow(true);
        scheduleEvent.setExecuteNowUser(user);
      }
    }
    else
    {
      scheduleEvent.setTriggeredByExecuteNow(false);
      scheduleEvent.setExecuteNowUser(null);
    }
    String moduleName = ScheduleEventC.getSchedulerModuleName(scheduleEvent);
    Collection<String> moduleNames = ConfigurationFactory.getTimerMBean().getAllSupportedSchedulerModuleNames();
    // The event is local if its module is this virtual server, the global virtual server
    // or one of the supported scheduler modules.
    boolean isLocal = moduleName.equals(RuntimeFactory.getServerRuntimeMBean().getVirtualServer().getShortName())
    				 || moduleName.equals(RuntimeFactory.getServerRuntimeMBean().getGlobalVirtualServer().getShortName()) 
    				 || moduleNames.contains(moduleName);
    if (isLocal) {
      // Run it NOW, we are running on the virtual server whose scheduler
      // module is supposed to execute this scheduled event.
      String eventName = scheduleEvent.getScheduleEventParameters().getEventName();
      log.warn(new StringBuilder(200).append("ScheduleEventExecutionFunctorC.onCommit:").append(" Executing functor for event ").append(eventName).append(" with guid ").append(schedulerEventGuid).toString());
      // Runs the event once through the scheduler of its own module.
      ScheduleFactory.getScheduler(moduleName).scheduleSingleExecution(scheduleEvent);
    }
  }


  /**
   * Copies the parameters but sets the event time to now, for an immediate one-time run.
   */
  private ScheduleEventParameters createScheduleEventParameters(ScheduleEvent scheduleEvent) {

    //get current time
    IdcDateTime currentEventTime = DateTimeFactory.newDateTime();
    ScheduleEventParameters sep = new ScheduleEventParametersC();
    ScheduleEventParameters schedEventParams = scheduleEvent.getScheduleEventParameters();
    sep.setRuleSet(schedEventParams.getRuleSet());
    sep.setScheduleFunctor(schedEventParams.getScheduleFunctor());
    sep.setScheduleFunctorDetails(schedEventParams.getScheduleFunctorDetails());
    sep.setEventTime(currentEventTime);
    sep.setEventName(schedEventParams.getEventName());
    sep.setJNDIName(schedEventParams.getJNDIName());
    sep.setTopic(schedEventParams.getTopic());
    sep.setStatus(schedEventParams.getStatus());

    // Copy the virtual server; it stays null if none is set.
    sep.setVirtualServer(schedEventParams.getVirtualServer());
    sep.setTimeZone(schedEventParams.getTimeZone());

    return sep;


  }
}
