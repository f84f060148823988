package com.galtaren.finance.creditLimit.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.handler.SessionControlHandler;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Handler subscribed to last user logout events of an organization.
 * The event properties are only logged at debug level.
 */
public class LogoutCreditUtilizationCacheResetHandlerC extends SessionControlHandler {
    private static final String SHORT_NAME = "shortName";
    
    /** Logger for this class */
    protected Log log = LogFactory.getLog(this.getClass());
    
    /** Logout event name */
    protected static String eventId = "LORGUSRLogout";
    
    /** Selector for logout events */
    protected static String MESSAGE_SELECTOR = "event = 'LORGUSRLogout'";
    
    /** Message property holding the event name */
    protected static String EVENT = "event";
    
    /** Message property holding the organization name */
    protected static String ORGANIZATION_NAME = "OrgName";
    
    /**
     * Subscribes for last user logout events.
     */
    public void init(final boolean isGlobal) throws Exception {
        // This subscribes with a selector, so only messages whose event property equals
        // LORGUSRLogout are delivered.
        if (this.log.isDebugEnabled()) {
            this.log.debug("LCRH.init : subscribing for last user logout updates.");
        }
        subscribe(LogoutCreditUtilizationCacheResetHandlerC.MESSAGE_SELECTOR, isGlobal);
    }
    
    /**
     * Handles a last user logout event.
     */
    public void handle(final Message message) throws JMSException {
        try {
            if (this.log.isDebugEnabled()) {
                // Properties are collected only when debug logging is on, because this loop reads
                // every message property.
                final Enumeration propertyNames = message.getPropertyNames();
                final StringBuilder buf = new StringBuilder(200);
                String propName;
                while (propertyNames.hasMoreElements()) {
                    propName = (String) propertyNames.nextElement();
                    // Name=value pairs are appended with no separator between them.
                    buf.append(propName).append('=').append(message.getStringProperty(propName));
                }
                this.log.debug("LCRH.handle : message properties : " + buf.toString());
            }
            final String event = message.getStringProperty(LogoutCreditUtilizationCacheResetHandlerC.EVENT);
            // A matching event currently takes no action; the handler only logs.
            if (eventId.equals(event)) {
            }
        } catch (final Exception e) {
            // Exceptions are logged as warnings and not rethrown, so the JMSException declared by
            // this method is never thrown from here.
            this.log.warn("LCRH.handle : Error handling org last user logout event.", e);
        }
    }
}
