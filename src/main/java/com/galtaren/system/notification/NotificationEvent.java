package com.galtaren.system.notification;

import com.galtaren.message.WorkflowMessage;

import java.io.Serializable;

/**
 * Represents the type of interface that a classes must implement in order accept a workflow message.
 */
public interface NotificationEvent extends Serializable {

    /**
     * The message the transport delivers to subscribers.
     */
    public void setMessage(WorkflowMessage aMsg);

    public WorkflowMessage getMessage();
}
