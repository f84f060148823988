/*
 * Delivers notification messages in-process by handing each one straight to the MessageHandler
 * given at construction. NotificationFactory creates it, and a listener profile carries it as the
 * transport that NotificationEventListenerC calls.
 */
package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;

/**
 * Provides a class for local message transport to a subscriber.
 */
public class HandlerTransportC implements Transport {
    private MessageHandler handler = null;
    protected Log log = LogFactory.getLog(getClass());
    
    public HandlerTransportC(MessageHandler handler) {
        this.handler = handler;
    }    
    
    /**
     * @see Transport#sendMessage(WorkflowMessage)
     */
    public void sendMessage(WorkflowMessage message)  {
        if(log.isDebugEnabled()) {
            log.debug("HandlerTransportC.sendMessage.DEBUG : Message :" + message);
        }
        // With no handler, the message is dropped after the debug log, and no error is raised.
        if(handler != null) {
            try {
                handler.handle(message);
            } catch(Exception e) {
                log.error("HandlerTransportC.sendMessage.ERROR : Handler : " + this + " Message : " + message,e);				
            }
        }
    }
}
