/*
 * Resolves a JMS message handler for a client session. The request overload reads the session id
 * from the "__JPW_SID__" cookie and passes it to the string overload. The string overload fetches
 * that session's MessageProxy from the shared MessageProxyManager and asks it for a handler.
 */
package com.galtaren.jmsx.proxy.ejb;

import com.galtaren.jmsx.proxy.MessageHandler;
import com.galtaren.jmsx.proxy.MessageProxy;
import com.galtaren.jmsx.proxy.MessageProxyManager;
import com.galtaren.jmsx.proxy.SubscriptionInfo;
import com.galtaren.session.ejb.IdcSessionC;

import javax.jms.JMSException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class JMSProxyServiceC extends IdcSessionC {

    public MessageHandler getMessageHandler(String sessionId, String subscriptionId, String destination, String brokerName,
					    String mStartTopic, String mEndTopic, String msgSelector, String startTag) throws JMSException {
	MessageProxy p = MessageProxyManager.getInstance().getMessageProxy(sessionId);
	// The six subscription fields go into one SubscriptionInfo, while startTag is passed to the
	// proxy separately.
	SubscriptionInfo info = new SubscriptionInfo(subscriptionId,destination,brokerName,mStartTopic,mEndTopic,msgSelector);
	return p.getMessageHandler(info,startTag);
    }
    
    public MessageHandler getMessageHandler(HttpServletRequest req, String subscriptionId, String destination, String brokerName,
					    String mStartTopic, String mEndTopic, String msgSelector, String startTag) throws JMSException {
	Cookie[] cookies = req.getCookies();
	Cookie c = null;
	// the request carries no cookie array at all when no cookies were sent
	for(int i=0;cookies != null && i<cookies.length;i++) {
	    c = cookies[i];
	    // Name matching is exact and case-sensitive, and the first matching cookie wins.
	    if (c.getName().equals("__JPW_SID__")) break;
	    c = null;
	}
	// Each non-matching pass resets c, so c is null here only when no cookie matched; the caller
	// then gets null rather than an exception.
	if (c == null) {
	    if (log.isDebugEnabled()) log.debug("JMSProxyServiceC.getMessageHandler: Couldnot find a cookie with name=__JPW_SID__");
	    return null;
	}
	String sessionId = c.getValue();
	return getMessageHandler(sessionId, subscriptionId, destination, brokerName, mStartTopic, mEndTopic, msgSelector,startTag);
    }
}
