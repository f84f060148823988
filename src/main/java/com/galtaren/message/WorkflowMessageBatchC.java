/*
 * Represents a batch of workflow messages kept in MessageC's message list, plus a flag saying
 * whether the batch runs in a single transaction.
 */
package com.galtaren.message;

import java.util.List;

/**
 * A class to represent a batch of messages.
 */
public class WorkflowMessageBatchC extends MessageC implements WorkflowMessageBatch
{
    /**
     * Defaults to false; this class only stores the flag and does not act on it.
     */
    private boolean singleTransaction = false;

    public WorkflowMessageBatchC()
    {
        super();
    }

    public List getWorkflowMessages()
    {
        return getMessages();
    }

    public void setWorkflowMessages(List msgs)
    {
        setMessages(msgs);
    }

    public void addWorkflowMessage(WorkflowMessage msg)
    {
        addMessage(msg);
    }
    public boolean isSingleTransaction()
    {
        return this.singleTransaction;
    }

    public void setSingleTransaction(boolean st)
    {
        this.singleTransaction = st;
    }
}
