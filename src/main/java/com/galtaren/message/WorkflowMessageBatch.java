package com.galtaren.message;

import java.util.List;

/**
 * An interface for representing a batch of messages.
 */
public interface WorkflowMessageBatch extends Message
{
    public List getWorkflowMessages();
    public void addWorkflowMessage(WorkflowMessage msg);
    public void setWorkflowMessages(List msgs);

    /**
     * Whether all messages of the batch share one transaction.
     */
    public boolean isSingleTransaction();
    public void setSingleTransaction(boolean st);
}
