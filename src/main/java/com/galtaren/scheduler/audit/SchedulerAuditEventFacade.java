/*
 * Declares typed accessors for scheduler audit events (event name, user name, virtual server,
 * description and time zone) on top of the generic audit event facade.
 */
package com.galtaren.scheduler.audit;

import com.galtaren.audit.AuditEventFacade;

/**
 * Provides Scheduler audit event facade methods
 */
public interface SchedulerAuditEventFacade extends AuditEventFacade
{
   /**
    * SchedulerStartupC registers the implementation under this key, and
    * SchedulerAuditEventManagerC looks the facade up by it.
    */
   public static final String FACADE_NAME = "SCHEDULER_AUDIT_EVENT_FACADE";

   public String getEventName();

   public void setEventName(String eventName);

   public String getUserName();

   public void setUserName(String userName);

   public String getVirtualServer();

   public void setVirtualServer(String serverName);

   public String getEventDescription();

   public void setEventDescription(String description);

   public String getTimeZone();

   public void setTimeZone(String timeZone);
}
