package com.galtaren.jmsx.proxy.ejb;

import com.galtaren.jmsx.proxy.MessageHandler;
import com.galtaren.session.ejb.IdcSession;

import java.rmi.RemoteException;

import javax.jms.JMSException;
import javax.servlet.http.HttpServletRequest;

/**
 * Remote session interface for fetching JMS message handlers, either by an explicit session id or
 * by the session id carried in an HTTP request cookie.
 */
public interface JMSProxyService extends IdcSession {
    /**
        See {@link com.galtaren.jmsx.proxy.MessageProxy#getMessageHandler(SubscriptionInfo,String) javadoc}
    */
    public MessageHandler getMessageHandler(String sessionId, String subscriptionId, String destination, String brokerName,
					    String mStartTopic, String mEndTopic, String msgSelector, String startTag) throws JMSException, RemoteException;

    /**
        Looks at the session id in request object, gets the corresponding JMS Message
	proxy object and calls {@link com.galtaren.jmsx.proxy.MessageProxy#getMessageHandler(SubscriptionInfo,String) its getMessageHandler} 
	method.
    */
    public MessageHandler getMessageHandler(HttpServletRequest req, String subscriptionId, String destination, String brokerName,
					    String mStartTopic, String mEndTopic, String msgSelector, String startTag) throws JMSException, RemoteException;

}
