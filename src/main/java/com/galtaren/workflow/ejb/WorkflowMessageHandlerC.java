package com.galtaren.workflow.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.rule.ejb.RuleBasedWorkflowServiceC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;

import java.util.Enumeration;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * This bean does very little but act as a starting point for a workflow
 * event process chain.
 * All that it does is pass messages on to a destination based on the rules
 * provided to it.
 *
 */
public class WorkflowMessageHandlerC
		extends RuleBasedWorkflowServiceC
		implements MessageDrivenBean, MessageListener {
	private MessageDrivenContext m_context;

	// jndi name of the user mapped to an instance of a message-driven bean
	private String _userPath = null;

	// IdcSessionContext instance that represents the user configured in
	// ejb-jar.xml
	private IdcSessionContext _sessionContext = null;

	/**
	 * Reads the configured user and creates the session context for it.
	 */
	public void ejbCreate() {
		// The user path must be read before the session context is built from it.
		super.ejbCreate();
		_userPath = _getUserPath();
		createSessionContext();
	}

	protected void createSessionContext() {
		try {
			// If the user is not found the context stays null and every message is later dropped
			// with a warning.
			_sessionContext = IdcSessionManager.getInstance().getSessionContextFromUserNamespacePath(_userPath);
		} catch (IdcNoSuchObjectException e) {
			log.error("WorkflowMessgeHandlerC : Error Creating session context for the user configured " + _userPath, e);
		}
	}

	/**
	 * Sets the message-driven context.
	 *
	 * @param ctx  the MessageDrivenContext for this instance of this bean.
	 */
	public void setMessageDrivenContext(MessageDrivenContext ctx) {
		if (log.isDebugEnabled()) {
			log.debug("WorkflowMessageHandlerC: setMessageDrivenContext()");
		}

		m_context = ctx;
	}

	/**
	 * Processes messages that it receives from the JMS queue.
	 *
	 * @param jmsMsg the JMS message to handle.
	 */
	public void onMessage(javax.jms.Message jmsMsg) {
	    // Without a session context no message can run under the configured user, so it is skipped
	    // rather than processed.
	    if(_sessionContext == null) {
	        log.warn("WorkflowMessageHandlerC.onMessage: _sessionContext is null for _userpath" + _userPath);
	        return;
	    }
		try {
			// Configure the ThreadLocal Session Context for this MDB thread
			IdcSessionManager.getInstance().setSessionContext(_sessionContext);

			// Non business-event messages are rejected; at debug level their string properties are
			// dumped to help trace the sender.
			if (!BusinessEventsManager.getInstance().isBusinessEvent(jmsMsg)) {
				log.error("WorkflowMessageHandlerC.onMessage: Only business event WorkflowMessages can be handled by this handler. Rejecting message of type: "
						+ jmsMsg.getClass().getName());
				if (log.isDebugEnabled()) {
					Enumeration names = jmsMsg.getPropertyNames();
					while (names.hasMoreElements()) {
						String name = (String) names.nextElement();
						try {
							Object value = jmsMsg.getStringProperty(name);
							log.debug("\twith jms property " + name + ": " + value);
						} catch (Exception ex) {
							log.debug("\twith jms property " + name + ": <unknown>");
						}
					}
				}
				return;
			}

			WorkflowMessage wfMsg = BusinessEventsManager.getInstance().processMessage(jmsMsg);
			if (log.isDebugEnabled()) {
				log.debug("WorkflowMessageHandlerC.onMessage: Processing BusinessEvent: " + wfMsg.toString());
			}

			// Routing to a destination is left to the rule-based parent.
			super.process(wfMsg);

		} catch (IdcNoSuchObjectException e1) {
			// All failures are logged and thrown on to the container, which rolls back and
			// redelivers the message.
			log.error("WorkflowMessageHandlerC.onMessage: ", e1);
			throw new EJBException(e1);
		} catch (Exception e1) {
			log.error("WorkflowMessageHandlerC.onMessage: ", e1);
			throw new EJBException(e1);
		}
	}

	/**
	 * get the user to use to run the ejb via the env-entry user in ejb-jar.xml
	 *
	 * @return String
	 */
	protected java.lang.String _getUserPath() {
		// Reads the "user" env entry; a non-String value would fail the cast.
		Object val = getContextVariable("user");
		return (String) val;
	}

}
