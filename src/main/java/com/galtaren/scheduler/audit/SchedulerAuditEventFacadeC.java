/*
 * Maps the scheduler audit fields onto the generic string arguments of the wrapped audit event:
 * event name in arg 1, user in arg 2, virtual server in arg 3, description in arg 4 and time zone
 * in arg 5.
 */
package com.galtaren.scheduler.audit;

import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scheduler audit event facade implementation
 * 
 *
 */
public class SchedulerAuditEventFacadeC extends AuditEventFacadeC implements SchedulerAuditEventFacade
{
   
   public String getEventName()
   {
	 return this.getAuditEvent().getStringArg1();
   }

   public void setEventName(String eventName)
   {
	  // Each setter writes straight through to the audit event, and the facade holds no copy of
	  // its own.
	  this.getAuditEvent().setStringArg1(eventName);
   }

   public String getUserName()
   {
	  return this.getAuditEvent().getStringArg2();
   }

   public void setUserName(String userName)
   {
	  this.getAuditEvent().setStringArg2(userName);
   }

   public String getVirtualServer()
   {
	  return this.getAuditEvent().getStringArg3();
   }

   public void setVirtualServer(String serverName)
   {
	  this.getAuditEvent().setStringArg3(serverName);
   }

   public String getEventDescription()
   {
	  return this.getAuditEvent().getStringArg4();
   }

   public void setEventDescription(String description)
   {
	  this.getAuditEvent().setStringArg4(description);
   }

   public String getTimeZone()
   {
	  return this.getAuditEvent().getStringArg5();
   }

   public void setTimeZone(String timeZone)
   {
	  this.getAuditEvent().setStringArg5(timeZone);
   }

   /**
    * Formats, message properties and field mappings are all returned empty, so this facade adds
    * none of them to what the base class works with.
    */
   protected ArrayList getFormats(User user)
   {
      return new ArrayList();
   }

   protected ArrayList getMessageProperties()
   {
      return new ArrayList();
   }

   protected HashMap getFieldMappings()
   {
      return new HashMap();
   }

}
