/*
 * Message-driven bean that rebuilds an audit event from a MapMessage and passes it, or its facade
 * when one exists, to the inherited workflow process. A zero objectId means the event is rebuilt
 * from message properties and map entries; any other id loads the stored event. JMS errors and
 * unknown ids are logged and the message is dropped.
 */
package com.galtaren.audit.ejb;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventFacade;
import com.galtaren.audit.AuditFactory;
import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.rule.ejb.RuleBasedWorkflowServiceC;
import com.galtaren.user.User;

import java.util.Enumeration;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.beanutils.PropertyUtils;

public class AuditMessageHandlerC extends RuleBasedWorkflowServiceC implements MessageDrivenBean,
		MessageListener
{
	private MessageDrivenContext m_context;
	
	public void setMessageDrivenContext( MessageDrivenContext ctx )
	{
		if (log.isDebugEnabled())
		    log.debug("AuditMessageHandlerC: setMessageDrivenContext()");
	    m_context = ctx;
	}
	
	public void onMessage( Message jmsMsg )
	{
	    // A message of any other type fails this cast with a ClassCastException.
	    MapMessage msg = (MapMessage) jmsMsg;
	    AuditEvent ae = null;
		AuditEventFacade aef = null;
		QueryService qs = QueryFactory.getQueryService();
		try
		{
			long objectId = msg.getLongProperty("objectId");
			// Example: objectId 0 builds a new event here; objectId 42 fetches stored AuditEvent
			// 42 through the query service.
			if (objectId == 0)
			{
				ae = AuditFactory.newAuditEvent();
				ae.setAction(msg.getStringProperty("action"));
				ae.setComponent(msg.getStringProperty("component"));
				ae.setType(msg.getStringProperty("type"));
				try
				{
					// A missing user or namespace is only logged, and the event continues with
					// that field unset.
					ae.setUser((User)qs.find(User.class,msg.getLongProperty("userId")));
				}
				catch (IdcNoSuchObjectException e)
				{
					log.error("AuditMessageHandlerC: user " + msg.getLongProperty("userId") + " not found.");
				}
				try
				{
					ae.setNamespace((Namespace)qs.find(Namespace.class,msg.getLongProperty("namespaceId")));
				}
				catch (IdcNoSuchObjectException e)
				{
					log.error("AuditMessageHandlerC: namespace " + msg.getLongProperty("namespaceId") + " not found.");
				}
				// The facade is fetched before the map entries are copied, so the entries land on
				// the facade when it exists and on the event otherwise.
				aef = ae.getAuditFacade();
				
				Enumeration em = msg.getMapNames();
				
				while (em.hasMoreElements())
				{
					String prop = (String)em.nextElement();
					try
					{
						// Each map name is treated as a bean property name; names with no matching
						// property are logged as warnings and skipped.
						PropertyUtils.setProperty((aef == null ? ae : aef),prop,msg.getObject(prop));
					}
					catch (Exception e)
					{
						log.warn("AuditMessageHandlerC audit property not found: " + prop);
					}
				}
			}
			else
			{
				try
				{
					ae = (AuditEvent)qs.find(AuditEvent.class,objectId);
				}
				catch (IdcNoSuchObjectException e)
				{
					log.error("AuditMessageHandlerC: no audit found in db with id " + objectId);
					// Returning here ends handling with no workflow processing.
					return;
				}
				aef = ae.getAuditFacade();
			}
		} catch (JMSException jmse)
		{
			log.error("AuditMessageHandlerC: Error processing jms audit message: " + msg, jmse);
			return;
		}
		
		MessageFactory.newWorkflowMessage();
		
		// The facade, when present, is processed instead of the bare event.
		if (aef != null)
		    handle(aef);
		else
		    handle(ae);
	}
	
	public void handle(AuditEvent ae)
	{
		// Each handle method wraps its object in a fresh WorkflowMessage; an IdcException from
		// process is logged, not rethrown.
		WorkflowMessage wfmsg = MessageFactory.newWorkflowMessage();
		wfmsg.setObject(ae);
		try{
			process(wfmsg);
		} catch (IdcException e){
			log.error("Error handling audit event.", e);
		}
	}
	
	public void handle(AuditEventFacade aef)
	{
		WorkflowMessage wfmsg = MessageFactory.newWorkflowMessage();
		wfmsg.setObject(aef);
		try 
		{
		    process(wfmsg);
		} 
		catch (IdcException e)
		{
			log.error("Error handling audit event facade.", e);
		}
	}
}
