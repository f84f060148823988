/*
 * Message-driven bean for the client service: the container supplies its context, which is kept in
 * m_context, and onMessage receives each JMS message.
 */
package com.galtaren.client.ejb;

import com.galtaren.session.ejb.IdcSessionC;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

public class ClientServiceHandlerC extends IdcSessionC implements MessageDrivenBean, MessageListener {
	private MessageDrivenContext m_context;
	
	@Override 
	public void ejbCreate() {
		super.ejbCreate();
	}
	@Override public void setMessageDrivenContext(MessageDrivenContext ctx) {
		if (log.isDebugEnabled()){
			log.debug("ClientServiceHandlerC: setMessageDrivenContext()");
		}
		m_context = ctx;
	}
	public void onMessage(Message jmsMsg) {
		Destination replyTo = null;
		try {
			// A JMSException while reading the reply-to destination is logged and not rethrown, so
			// onMessage still returns normally to the container.
			replyTo = jmsMsg.getJMSReplyTo();
		} catch (JMSException e) {
			log.error("ClientServiceHandlerC: cannot get reply to destination", e);
		}
	}
}
