package com.galtaren.system.notification;

import com.galtaren.message.WorkflowMessage;

/**
 * Represents the type of interface that a notification system may use in order to exchange messages with subscribers.
 */
public interface Transport {
    /**
     * Implementations shown here log delivery errors and do not throw.
     */
    public void sendMessage(WorkflowMessage message);
}
