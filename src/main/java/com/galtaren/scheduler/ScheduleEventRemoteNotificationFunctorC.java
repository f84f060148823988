/*
 * Reacts to a committed transaction that touched a schedule event by rescheduling or cancelling
 * that event on this server. onCommit reads the event GUID from the notification properties, loads
 * the event and derives its scheduler module name. If that module is hosted here (the local or
 * global virtual server, or one of the configured scheduler modules), the event is handed to that
 * module's scheduler; otherwise it is cancelled on the module named in the properties. In both
 * cases, a workflow message whose topic is the event name is passed to the shared static handler
 * when one has been set.
 */
package com.galtaren.scheduler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.server.VirtualServer;

import java.util.Collection;
import java.util.HashMap;

/**
 * Notification Functor for intializing scheduler on every commit
 */
public class ScheduleEventRemoteNotificationFunctorC implements
		RemoteTransactionNotification {
    
    /**
     * Instance logger; every log call in onCommit goes through it.
     */
    protected Log log = LogFactory.
            getLog(ScheduleEventRemoteNotificationFunctorC.class);

	/**
	 * Property key under which the committed event's GUID arrives in the onCommit map.
	 */
	public static final String SchedulerEvent_GUID = "SchedulerEventGUID";
	/**
	 * Static and therefore shared by all instances; while it is null, onCommit skips the handler
	 * notification.
	 */
	public static MessageHandler schedulerHandler = null;

	/* (non-Javadoc)
	 * @see com.galtaren.session.RemoteTransactionNotification#onCommit(java.util.HashMap)
	 */
	public void onCommit(HashMap props) {
		// We have a new event registered in the cache. Initialize the scheduler
	    ScheduleEvent scheduleEvent = null;
	    String eventName= null;
	    String moduleName = null;
	    VirtualServer serverToExecuteOn = null;
	    try {
            // Servers of type "GridMonitor" do not run scheduled events, so the notification is
            // ignored there.
            if (ConfigurationFactory.getServerMBean().getVirtualServerType()
                    .equals("GridMonitor")){
                // Do not need to keep track of Schedule Events for GM.
                log.info("Skipping ScheduleEvents for GM");
                return;
            }
	        // Scheduler modules configured for this server, used below as the last test for
	        // whether the event is local.
	        Collection<String> moduleNames = ConfigurationFactory.getTimerMBean().getAllSupportedSchedulerModuleNames();
    		String schedulerEventGuid = (String) props.get(SchedulerEvent_GUID);
    		// Module the event was registered with, taken from the notification properties; used
    		// only for cancellation.
    		String existingVSName = (String)props.get("MODULE_NAME");
    		log.warn(new StringBuilder(200)
    							.append("ScheduleEventRemoteNotificationFunctorC.onCommit.INFO : Executing functor for schedule modules=")
    							.append(moduleNames)
    							.append(",scheduleEvent.guid=")
    							.append(schedulerEventGuid).toString());
    		// A notification without an event GUID carries nothing to schedule.
    		if (schedulerEventGuid == null)
                return;
    			    		
            EntityReference ef = MessageFactory.newEntityReference();
            ef.setClassName(ScheduleEvent.class.getName());
            ef.setGuid(schedulerEventGuid);
            // The event is loaded by class name and GUID; a null result means it was deleted
            // before this notification ran.
            scheduleEvent = (ScheduleEvent)ef.getEntity();		    			    		
            if(scheduleEvent != null) {
	            moduleName = ScheduleEventC.getSchedulerModuleName(scheduleEvent);
	            serverToExecuteOn = scheduleEvent.getScheduleEventParameters().getVirtualServer();
	            // Any one match is enough, for example a module name of "FX" that appears in
	            // moduleNames schedules the event here even if it is not this server's own virtual
	            // server.
	            boolean isLocal = moduleName.equals(RuntimeFactory.getServerRuntimeMBean().getVirtualServer().getShortName())||//local module
    						moduleName.equals(RuntimeFactory.getServerRuntimeMBean().getGlobalVirtualServer().getShortName()) ||//global module
    						moduleNames.contains(moduleName);//any other module on the server
	            eventName= scheduleEvent.getScheduleEventParameters().getEventName();  
	            if (isLocal) {
                    // Initialize
                    log.warn(new StringBuilder(200)
                                .append("ScheduleEventRemoteNotificationFunctorC.onCommit.INFO : Scheduling the schedule event=")
                                .append(eventName).append(",moduleName=").append(moduleName)
                                .append(",scheduleEvent=").append(scheduleEvent).append(",moduleNames=").append(moduleNames)
                                .append(",ThisVS=").append(RuntimeFactory.getServerRuntimeMBean().getVirtualServer())
                                .append(",ScheduleEvent VS=").append(serverToExecuteOn)
                                .append(",eventTime=").append(scheduleEvent.getScheduleEventParameters().getEventTime())
                                .toString());
                    // Schedules the event on the scheduler for its own module, not the one named
                    // in the properties.
                    ScheduleFactory.getScheduler(moduleName).schedule(scheduleEvent);
    			}
    			else {
    			    // not a module of this server: cancel the event on the module it was registered with
    			    log.warn(new StringBuilder(200)
    			                .append("ScheduleEventRemoteNotificationFunctorC.onCommit.INFO : Schedule task not set for this server schedule event=")
		    					.append(eventName).append(",moduleName=").append(moduleName)
		    					.append(",scheduleEvent=").append(scheduleEvent).append(",moduleNames=").append(moduleNames)
		    					.append(",This VS=").append(RuntimeFactory.getServerRuntimeMBean().getVirtualServer())
		    					.append(",ScheduleEvent module=").append(existingVSName)
		    					.append(",ScheduleEvent VS=").append(serverToExecuteOn)
		    					.append(",eventTime=").append(scheduleEvent.getScheduleEventParameters().getEventTime())
		    					.toString());
    			    // Cancels the event on the scheduler for the module from the properties, so it
    			    // stops firing where it was registered.
    			    ScheduleFactory.getScheduler(existingVSName).cancel(scheduleEvent);    			    
    			}
	            // The handler is notified whether the event was scheduled or cancelled, with the
	            // event name as topic.
	            if(schedulerHandler != null) {
		            WorkflowMessage wm = MessageFactory.newWorkflowMessage();
		            wm.setTopic(eventName);
		            schedulerHandler.handle(wm);
	            }	           
            }
            else {
            	log.warn(new StringBuilder(200)
            				.append("ScheduleEventRemoteNotificationFunctorC.onCommit.INFO : Event already deleted ")
            				.append(",scheduleEvent.guid=")
                            .append(schedulerEventGuid).toString());
            }
        }	    
	    catch(Exception e) {
	    	// Any failure, including lookup and scheduling errors, is logged with whatever context
	    	// has been gathered so far and not rethrown to the committing caller.
	    	log.error(new StringBuilder(200)
	    					.append("ScheduleEventRemoteNotificationFunctorC.onCommit.ERROR : Error while scheduling the schedule event=")
	    					.append(eventName).append(",moduleName=").append(moduleName)
	    					.append(", This VS=").append(RuntimeFactory.getServerRuntimeMBean().getVirtualServer())
	    					.append(", ScheduleEvent VS=").append(serverToExecuteOn)
	    					.append(",scheduleEvent=").append(scheduleEvent)
	    					.toString(), e);
	    }
	}

	/**
	 * Replaces the shared handler for every instance; passing null turns the notifications off.
	 */
	public static void setSchedulerHandler(MessageHandler messageHandler) {
		schedulerHandler = messageHandler;
	}
}
