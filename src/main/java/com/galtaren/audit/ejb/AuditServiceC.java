/*
 * Records audit events by registering them with a unit of work for database commit and by
 * publishing them as workflow messages on the AUDIT topic through BusinessEventsManager. Session
 * context variables decide which paths run: commitToDatabase, cached per bean, and jmsSendMessage,
 * read on every call. If no transaction is active, one is opened and committed within the call; an
 * existing transaction is left to its owner.
 */
package com.galtaren.audit.ejb;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventFacade;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.WorkflowMessageC;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.persistence.EntityObserver;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.util.IdcUtilC;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The AuditServiceC sends message to audit topic or database.
 */

public class AuditServiceC extends IdcSessionC
{
	protected transient EntityObserver auditEntityObserver;
	/**
	 * Filled by getCommitToDatabase on its first call; transient, so it is not serialized with the
	 * bean.
	 */
	protected transient Boolean commitToDB;

	public void audit(AuditEvent anAuditEvent)
	{
		IdcTransaction tx = null;
		boolean newTX = false;
		try
		{
			// Warm-up objects are never registered for commit, though they may still be sent over
			// JMS.
			if (getCommitToDatabase() && !IdcUtilC.isWarmUpObject(anAuditEvent))
			{
				tx = IdcSessionManager.getInstance().getTransaction();
				if (tx == null)
				{
					newTX = true;
					tx = IdcSessionManager.getInstance().newTransaction();
				}
				tx.getUOW().registerObject(anAuditEvent);
			}
			if (getJMSSendMessage())
				jmsSend(anAuditEvent);
			// newTX is true only when this call opened the transaction, so a caller's transaction
			// is never committed here.
			if (newTX)
				tx.commit();
		}
		catch (IdcNoSuchObjectException e)
		{
			log.error("Exception while auditing - Problems getting unit of work", e);
		}

	}

	public void audit(AuditEvent[] someAuditEvents)
	{
		IdcTransaction tx = null;
		boolean newTX = false;
		try
		{
			// Opening the transaction before the loop lets every event share one unit of work,
			// committed once after the loop.
			if (getCommitToDatabase())
			{
				tx = IdcSessionManager.getInstance().getTransaction();
				if (tx == null)
				{
					newTX = true;
					tx = IdcSessionManager.getInstance().newTransaction();
				}
			}
			for (int i = 0; i < someAuditEvents.length; i++)
				audit(someAuditEvents[i]);
			if (newTX)
				tx.commit();
		}
		catch (IdcNoSuchObjectException e)
		{
			log.error("Exception while auditing - Problems getting unit of work", e);
		}
	}

	public void audit(AuditEventFacade aef)
	{
		audit(aef.getAuditEvent());
	}

	protected void jmsSend(AuditEvent ae)
	{
		WorkflowMessageC c = new WorkflowMessageC();
		if (IdcUtilC.isWarmUpObject(ae))
			IdcUtilC.setAsWarmUpObject(c);
		((WorkflowMessage)c).setTopic("AUDIT");
		((WorkflowMessage)c).setEventName("CREATE");

		String[] props = null;

		AuditEventFacade aef;
		Object o = ae;
		// A non-null facade name switches both the property list and the object the values are
		// read from to the facade.
		if (ae.getFacadeName() != null)
		{
			aef = (AuditEventFacade)ae.getFacade(ae.getFacadeName());
			o = aef;
		}
		else
			aef = null;

		if (aef == null)
			props = ae.getProperties();
		else
			props = aef.getProperties();

		Object jmsManager;
		IJMSManager jmsMgr = null;
		// With database commit on, the manager comes from JMSManagerFactory; otherwise the
		// JMSManager singleton is used.
		if (getCommitToDatabase())
		{
			jmsManager = JMSManagerFactory.getJMSManager();
		}
		else
			jmsManager = JMSManager.getInstance();
		try
		{
			ObjectMessage jmsOMsg = ((IJMSManager)jmsManager).createObjectMessage(getJMSDestination());

			((WorkflowMessage)c).setParameterValue("objectId",
					Long.toString(ae.getObjectID()));
			((WorkflowMessage)c).setParameterValue("action", ae.getAction());
			((WorkflowMessage)c).setParameterValue("component", ae.getComponent());
			((WorkflowMessage)c).setParameterValue("type", ae.getType());
			((WorkflowMessage)c).setParameterValue("facade", ae.getFacadeName());
			((WorkflowMessage)c).setParameterValue("userId", Long.toString(ae.getUserID()
					.longValue()));
			((WorkflowMessage)c).setParameterValue("namespaceId",
					Long.toString(ae.getNamespace().getObjectID()));
			// Outside a transaction, each listed property is copied as a parameter; inside one,
			// the event itself is attached as the entity.
			if (IdcSessionManager.getInstance().getTransaction() == null)
			{

				Object val;
				for (int i = 0; i < props.length; i++)
				{
					val = null;
					try
					{
						// Properties that cannot be read, or that read as null, are left out.
						val = PropertyUtils.getProperty(o, props[i]);
					}
					catch (Exception e)
					{/*can't access the property*/}
					if (val != null)
						((WorkflowMessage)c).setParameterValue(props[i], val);
				}
			}
			else
			{
				((WorkflowMessage)c).setEntity(((Object)ae).getClass().getName(), ae);
			}
			jmsOMsg.setObject((Serializable)c);
			HashMap jmsProperties = new HashMap();
			jmsProperties.put("topic", "AUDIT");
			jmsProperties.put("event", "CREATE");

			// Publishes under TOPIC.AUDIT, with the topic and event pair also set as JMS
			// properties.
			BusinessEventsManager.getInstance().update("TOPIC.AUDIT", (WorkflowMessage)c,
					jmsProperties,
					2, null, null);
		}
		catch (JMSException e)
		{ // TODO Need to handle these better
			log.error("Exception: ", e);
		}
		catch (IOException e)
		{ // TODO Need to handle these better
			log.error("Exception: ", e);
		}

	}


	protected boolean getCommitToDatabase()
	{
		// Looked up only once per bean; a missing context variable counts as true.
		if (commitToDB == null)
		{
			commitToDB = (Boolean)getContextVariable("commitToDatabase");
			if (commitToDB == null)
				commitToDB = Boolean.TRUE;
		}
		return commitToDB.booleanValue();
	}

	protected boolean getJMSSendMessage()
	{
		// A missing or non-Boolean value means send.
		Object val = getContextVariable("jmsSendMessage");

		if (val instanceof Boolean)
			return ((Boolean)val).booleanValue();

		return true;
	}

	protected int getJMSPriority()
	{
		// Priority defaults to 4 unless an Integer is set; time to live defaults to 0 unless a
		// Long is set.
		Object val = getContextVariable("jmsPriority");

		if (val instanceof Integer)
			return ((Integer)val).intValue();

		return 4;
	}

	protected long getJMSTimeToLive()
	{
		Object val = getContextVariable("jmsTimeToLive");

		if (val instanceof Long)
			return ((Long)val).longValue();

		return 0L;
	}

	protected int getJMSDeliveryMode()
	{
		Object val = getContextVariable("jmsDeliveryMode");

		// Example: "PERSISTENT" gives 2; any other string, or a non-string value, gives 1.
		if (val instanceof String)
		{
			if ("PERSISTENT".equals(val))
				return 2;
			else
				return 1;
		}

		return 1;
	}

	protected String getJMSDestination()
	{
		Object val = getContextVariable("jmsDestination");

		// A missing destination falls back to Topic.Audit; a non-String value fails the cast.
		if (val == null)
			return "Topic.Audit";

		return (String)val;
	}
}
