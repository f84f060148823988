/*
 * Message-driven bean form of the handler: it stores the container's context and reads the
 * consumer key from the context variable "incrementalDataKey", leaving processMessage abstract.
 */
package com.galtaren.xml.compact.ejb;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;

/**
 * This MDB takes in compacted messages and expands them into a object graph.
 * 
 */
public abstract class CompactMessageHandlerMDB extends CompactMessageHandlerC implements MessageDrivenBean
{
    MessageDrivenContext context = null;

    public void onMessage(Message message)
    {
        super.onMessage(message);
    }

    public void setMessageDrivenContext(MessageDrivenContext messageDrivenContext) throws EJBException
    {
        context = messageDrivenContext;
    }

    protected String getIncrementalDataKey()
    {
        // Cast to String, so a non-String value fails with ClassCastException; onMessage calls
        // this before its try block, so that failure is not caught there.
        Object val = getContextVariable("incrementalDataKey");
        return (String) val;
    }

}
