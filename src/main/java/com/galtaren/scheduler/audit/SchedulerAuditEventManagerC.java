/*
 * Records the start and the end of a scheduled event's execution as audit events, each created and
 * committed in a fresh transaction. The start path binds the event owner's session context and
 * builds a description naming the event and, when a functor class is set, the functor's restored
 * properties. The end path uses whatever session context is current and records only the event
 * name. Both public entry points catch and log exceptions, so an audit failure does not reach the
 * caller; createAuditEvent fills the fields both paths share.
 */
package com.galtaren.scheduler.audit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditFactory;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventC;
import com.galtaren.scheduler.ScheduleFunctor;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * This class will store Scheduler audit events.
 * 
 * 
 */
public class SchedulerAuditEventManagerC
{
   protected Log log = LogFactory.getLog(getClass());

   /**
    * Created eagerly; the private constructor leaves getInstance as the only way to obtain it.
    */
   private static SchedulerAuditEventManagerC schedulerAuditEventManager = new SchedulerAuditEventManagerC();

   /**
    * The component and the two action codes are passed to AuditFactory.newAuditEvent to classify
    * each record.
    */
   public static final String SCHEDULER_COMPONENT = "SCHEDULERADMIN";

   public static final String ACTION_START_EXECUTION = "STARTEXECUTION";
   public static final String ACTION_STOP_EXECUTION = "STOPEXECUTION";

   /**
    * Return singleton instance
    */
   public static SchedulerAuditEventManagerC getInstance()
   {
      return schedulerAuditEventManager;
   }

   /**
    * Constructor
    */
   private SchedulerAuditEventManagerC()
   {
   }

   /**
    * This method will create audit event with AuditEvent start.
    * 
    * @param event
    */
   public void auditEventExecutionStart(ScheduleEvent event)
   {
      try
      {
         // Any exception from the audit work is logged here, so the event's execution itself is
         // unaffected.
         auditEventExecutionStartInternal(event);
      }
      catch (Exception ex)
      {
         log.error("SchedulerAuditEventManagerC.auditEventExecutionStart: audit failed. ", ex);
      }
   }

   private void auditEventExecutionStartInternal(ScheduleEvent event)
   {
      //
      // Create a transaction
      //
      IdcSessionContext sessionContext;
      IdcTransaction tx;
      try
      {
         // The transaction runs in the session context of the event's owning user, set as current
         // before the transaction is created.
         sessionContext = IdcSessionManager.getInstance().getSessionContext(event.getUser());
         IdcSessionManager.getInstance().setSessionContext(sessionContext);
         // Clears any transaction already set on the session manager, then creates a new one and
         // installs it.
         IdcSessionManager.getInstance().setTransaction(null);
         tx = IdcSessionManager.getInstance().newTransaction();
         // User, event, organization and namespace classes are added as read-only to the
         // transaction.
         tx.addReadOnlyClass(UserC.class);
         tx.addReadOnlyClass(ScheduleEventC.class);
         tx.addReadOnlyClass(OrganizationC.class);
         tx.addReadOnlyClass(NamespaceC.class);
         IdcSessionManager.getInstance().setTransaction(tx);
      }
      catch (IdcNoSuchObjectException e)
      {
         // If the user's session context cannot be obtained, nothing is audited for this start.
         log.error("Exception in starting transaction for audit execution start. ", e);
         return;
      }

      SchedulerAuditEventFacade auditEventFacade = createAuditEvent(event, ACTION_START_EXECUTION);
      StringBuilder builder = new StringBuilder();
      if (event.isTriggeredByExecuteNow())
      {
         builder.append("Execute Now: ");
      }
      builder.append("Started event execution for ").append(event.getScheduleEventParameters().getEventName()).append(". ");

      // Without a functor class, the description holds only the optional prefix and the event
      // name.
      Class functorClass = event.getScheduleEventParameters().getScheduleFunctor();
      if (functorClass != null)
      {
         ScheduleFunctor functor = null;
         try
         {
            // Needs a public no-argument constructor; on failure the method returns before commit,
            // so the audit event created above is not committed by this call.
            functor = (ScheduleFunctor) functorClass.newInstance();
         }
         catch (Exception e)
         {
            log.error("Exception in creating schedule functor instance. ", e);
            return;
         }
         // Restores the stored property values so the getters below report this event's
         // parameters.
         functor.deSerializeFunctorState(event.getScheduleEventParameters().getScheduleFunctorDetails());
         if (!functor.getFunctorProperties().isEmpty())
         {
            builder.append("Parameters: ");
         }
         boolean addComma = false;
         // Example: properties amount=5 and currency=USD give "Parameters: amount-5,currency-USD".
         // addComma is set only after a successful append, so a property whose read fails is
         // skipped without leaving a stray comma.
         for (String propertyName : functor.getFunctorProperties())
         {
            try
            {
               Object propertyValue = PropertyUtils.getSimpleProperty(functor, propertyName);
               if (addComma)
               {
                  builder.append(",");
               }
               builder.append(propertyName).append("-").append(propertyValue);
               addComma = true;
            }
            catch (Exception e)
            {
               log.error("Exception in creating list of schedule functor parameters. ", e);
            }
         }
      }

      auditEventFacade.setEventDescription(builder.toString());

      //
      // Commit changes
      //
      tx.commit();
   }

   /**
    * This method will create audit event with AuditEvent end.
    * 
    * @param event
    */
   public void auditEventExecutionEnd(ScheduleEvent event)
   {
      try
      {
         auditEventExecutionEndInternal(event);
      }
      catch (Exception ex)
      {
         log.error("SchedulerAuditEventManagerC.auditEventExecutionEnd: audit failed. ", ex);
      }
   }

   private void auditEventExecutionEndInternal(ScheduleEvent event)
   {
      //
      // Create a transaction
      //
      IdcTransaction tx;
      try
      {
         // No session context is bound here; the new transaction is created in whatever context is
         // already current.
         IdcSessionManager.getInstance().setTransaction(null);
         tx = IdcSessionManager.getInstance().newTransaction();
         tx.addReadOnlyClass(UserC.class);
         tx.addReadOnlyClass(ScheduleEventC.class);
         tx.addReadOnlyClass(OrganizationC.class);
         tx.addReadOnlyClass(NamespaceC.class);
      }
      catch (IdcNoSuchObjectException e)
      {
         log.error("Exception in starting transaction for audit execution stop. ", e);
         return;
      }

      SchedulerAuditEventFacade auditEventFacade = createAuditEvent(event, ACTION_STOP_EXECUTION);
      StringBuilder builder = new StringBuilder();
      if (event.isTriggeredByExecuteNow())
      {
         builder.append("Execute Now: ");
      }
      // Example: an execute-now run of an event named Nightly gives "Execute Now: Ended event
      // execution for Nightly. ".
      builder.append("Ended event execution for ").append(event.getScheduleEventParameters().getEventName()).append(". ");
      auditEventFacade.setEventDescription(builder.toString());

      //
      // Commit changes
      //
      tx.commit();
   }

   private static SchedulerAuditEventFacade createAuditEvent(ScheduleEvent event, String action)
   {
      //
      // Create audit event
      //
      AuditEvent newAuditEvent = AuditFactory.newAuditEvent(SCHEDULER_COMPONENT, action, "");
      // The facade is taken from the registered copy of the new audit event, looked up by
      // FACADE_NAME, and its class name is stored as the event's facade name.
      AuditEvent registeredEvent = (AuditEvent) newAuditEvent.getRegisteredObject();
      SchedulerAuditEventFacade auditEventFacade = (SchedulerAuditEventFacade) registeredEvent.getFacade(SchedulerAuditEventFacade.FACADE_NAME);
      registeredEvent.setFacadeName(auditEventFacade.getClass().getName());

      //
      // Initialize audit event
      //
      auditEventFacade.setEventName(event.getScheduleEventParameters().getEventName());

      // The user who pressed execute now is recorded when there is one; otherwise, including for
      // scheduled runs, the event's owner is recorded.
      if (event.isTriggeredByExecuteNow() && event.getExecuteNowUser() != null)
      {
         auditEventFacade.setUserName(event.getExecuteNowUser().getShortName());
      }
      else
      {
         auditEventFacade.setUserName(event.getUser().getShortName());
      }

      // The virtual server comes from the server configuration, not from the event's own
      // parameters.
      auditEventFacade.setVirtualServer(ConfigurationFactory.getServerMBean().getVirtualServerName());
      auditEventFacade.setTimeZone(event.getScheduleEventParameters().getTimeZone());

      return auditEventFacade;
   }

}
