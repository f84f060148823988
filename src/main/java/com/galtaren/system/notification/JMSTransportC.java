/*
 * Delivers notification messages over JMS by passing each one, together with the stored
 * destination name, to the shared JMSManager instance. The destination can be replaced through the
 * setter, and every send reads its current value.
 */
package com.galtaren.system.notification;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;

/**
 * Provides a class for JMS message transport to a subscriber.
 */
public class JMSTransportC implements Transport {
    private String destinationName = null;
    protected Log log = LogFactory.getLog(getClass());
    
    public JMSTransportC(String destinationName) {
        this.destinationName = destinationName;
    }
    
    public String getDestinationName() {
        return destinationName;
    }
    
    public void setDestinationName(String destination) {
        this.destinationName = destination;
    }
    
    /**
     * @see Transport#sendMessage(WorkflowMessage)
     */
    public void sendMessage(WorkflowMessage message) {
        if(log.isDebugEnabled()) {
            log.debug("JMSTransport.sendMessage.DEBUG : Message : " + message + " Destination" + destinationName);
        }
        try {
            // The remaining arguments are fixed values. Any exception from the manager is logged
            // below and not rethrown, so the caller cannot tell that a send failed.
            JMSManager.getInstance().sendMessage(destinationName,message,null,-1,-1,-1L);
        } catch(Exception e) {
            log.error("JMSTransport.sendMessage.ERROR : Message : " + message + " Destination" + destinationName, e);
        }		    
    }
}
