/*
 * Records audit events by registering them in a database unit of work and/or publishing them as
 * AUDIT/CREATE workflow messages, each path switched by the audit configuration MBean. The
 * single-event method reuses the caller's current transaction or opens and commits its own; the
 * array method does the same around a loop over the single-event method. jmsSend builds the
 * message from readable bean properties when no transaction is current, otherwise from the event
 * entity itself. The facade overload unwraps to the single-event path.
 */
package com.galtaren.audit;

import com.galtaren.audit.configuration.AuditConfigurationFactory;
import com.galtaren.audit.configuration.AuditConfigurationMBean;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.WorkflowMessageC;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.persistence.EntityObserver;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.util.IdcUtilC;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.apache.commons.beanutils.PropertyUtils;

/**
 *
 *  AuditServiceC - Concrete Audit Service. Audits to the database and as audit messages.
 *
 */
public class AuditServiceC implements AuditService {

  protected transient EntityObserver auditEntityObserver;
  protected transient Boolean commitToDB;

  private Log log = LogFactory.getLog(getClass());

  /**
   * Getters below query this MBean on each call rather than caching its values.
   */
  private AuditConfigurationMBean auditMBean = AuditConfigurationFactory.getAuditConfigurationMBean();

  public void audit(AuditEvent anAuditEvent) {
    IdcTransaction tx = null;
    boolean newTX = false;
    try {
      // Warm-up events are never registered for the database, but can still be sent as messages,
      // flagged as warm-up by jmsSend.
      if(getCommitToDatabase() && !IdcUtilC.isWarmUpObject(anAuditEvent)) {
        // newTX records whether this call opened the transaction, so a caller's transaction is
        // left for the caller to commit.
        if ((tx = IdcSessionManager.getInstance().getTransaction()) == null) {
          newTX = true;
          tx = IdcSessionManager.getInstance().newTransaction();
        }
        tx.getUOW().registerObject(anAuditEvent);
      }
      if (getJMSSendMessage()) {
        jmsSend(anAuditEvent);
      }

      // Commit comes after both registration and send, and only for a transaction opened here.
      if (newTX) {
        tx.commit();
      }
    }catch(IdcNoSuchObjectException e) {
      log.error("Exception while auditing - Problems getting unit of work", e);
    }
  }

  public void audit(AuditEvent[] someAuditEvents) {
    IdcTransaction tx = null;
    boolean newTX = false;
    try {
      // No warm-up check at this level; each event's own check applies inside the loop.
      if(getCommitToDatabase()) {
        if ((tx = IdcSessionManager.getInstance().getTransaction()) == null) {
          newTX = true;
          tx = IdcSessionManager.getInstance().newTransaction();
        }
      }
      for(AuditEvent someAuditEvent : someAuditEvents) {
        audit(someAuditEvent);
      }

      // A transaction opened here is committed once, after every event in the array is handled.
      if (newTX) {
        tx.commit();
      }
    }catch(IdcNoSuchObjectException e) {
      log.error("Exception while auditing - Problems getting unit of work", e);
    }
  }

  public void audit(AuditEventFacade aef) {
    audit(aef.getAuditEvent());
  }

  /**
   * Place an audit message on the JMS
   * @param ae the audit event
   */
  protected void jmsSend(AuditEvent ae) {
    WorkflowMessageC c = new WorkflowMessageC();
    if (IdcUtilC.isWarmUpObject(ae)) {
      IdcUtilC.setAsWarmUpObject(c);
    }
    c.setTopic("AUDIT");
    c.setEventName("CREATE");
    AuditEventFacade aef = null;
    //if no persistence facade is set, must have some properties on the audit event
    Object o = ae;
    // When a facade name is set, the facade rather than the event becomes the property source and
    // supplies the property list.
    if (ae.getFacadeName() != null) {
      aef = (AuditEventFacade)ae.getFacade(ae.getFacadeName());
      o = aef;
    }
    String[] props;
    if (aef == null) {
      props = ae.getProperties();
    } else {
      props = aef.getProperties();
    }

    IJMSManager jmsManager;
    // Manager choice follows the database-commit flag: factory-supplied when committing, the
    // JMSManager singleton otherwise.
    if (getCommitToDatabase()) {
      jmsManager = JMSManagerFactory.getJMSManager();
    } else {
      jmsManager = JMSManager.getInstance();
    }
    try {
      ObjectMessage jmsOMsg = jmsManager.createObjectMessage(getJMSDestination());
      c.setParameterValue("objectId", Long.toString(ae.getObjectID()));
      c.setParameterValue("action", ae.getAction());
      c.setParameterValue("component", ae.getComponent());
      c.setParameterValue("type", ae.getType());
      c.setParameterValue("facade", ae.getFacadeName());
      // Event must have a non-null user ID and namespace; the resulting NullPointerException is
      // not caught here.
      c.setParameterValue("userId", Long.toString(ae.getUserID().longValue()));
      c.setParameterValue("namespaceId", Long.toString(ae.getNamespace().getObjectID()));

      // Outside a transaction, each listed property is copied by name; a property that throws on
      // read or is null is left out of the message.
      if (IdcSessionManager.getInstance().getTransaction() == null) {
        for (String prop : props) {
          Object val = null;
          try {
            val = PropertyUtils.getProperty(o, prop);
          } catch (Exception e) {
          }
          if (val != null) {
            c.setParameterValue(prop, val);
          }
        }
      } else {
        // Inside a transaction, the whole event is attached under its class name instead of
        // separate property values.
        c.setEntity(ae.getClass().getName(), ae);
      }
      jmsOMsg.setObject((Serializable) c);
      HashMap jmsProperties = new HashMap();
      jmsProperties.put("topic", "AUDIT");
      jmsProperties.put("event", "CREATE");
      // Published on TOPIC.AUDIT with topic and event properties matching the message's own topic
      // and event name.
      BusinessEventsManager.getInstance().update("TOPIC.AUDIT", (WorkflowMessage) c, jmsProperties, 2, null, null);
    } catch (JMSException e) {
      // Send failures are logged, not rethrown, so auditing never fails the caller on a messaging
      // error.
      log.error("Exception: ", e);
    } catch (IOException e) {
      log.error("Exception: ", e);
    }
  }

  protected boolean getCommitToDatabase() {
    return auditMBean.isDatabaseCommitEnabled();
  }

  protected boolean getJMSSendMessage() {
    return auditMBean.isJMSMessageSendEnabled();
  }

  protected int getJMSPriority() {
    return auditMBean.getJMSMessagePriority();
  }

  protected long getJMSTimeToLive() {
    return auditMBean.getJMSMessageTimeToLive();
  }

  protected int getJMSDeliveryMode() {
    return auditMBean.getJMSMessageDeliveryMode();
  }

  /**
   * Destination passed to createObjectMessage in jmsSend.
   */
  protected String getJMSDestination() {
    return auditMBean.getJMSMessageDestination();
  }

}
