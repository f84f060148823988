package com.galtaren.system.notification;

import com.galtaren.message.WorkflowMessage;

/**
 * Implements a class that accepts a workflow message and exposes a means for the message to be retrieved
 */
public class NotificationEventC implements NotificationEvent {

    /**
     * Null until set; listeners pass it to the transport as is.
     */
    private WorkflowMessage message = null;

    public void setMessage(WorkflowMessage aMsg) {
        message = aMsg;
    }
    
    public WorkflowMessage getMessage() {
        return message;
    }
    
    /**
     * Provides a string representation of the event.
     * @return A <code>String</code> containing the string representation of the event.
     */
    public String toString() {
        // Includes the identity string from Object.toString, so two events with equal messages
        // still print differently.
        return super.toString() + " Message : " + getMessage();
    }
}
