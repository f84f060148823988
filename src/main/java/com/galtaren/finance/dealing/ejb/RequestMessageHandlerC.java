/*
 * Message-driven bean and JMS listener that handles incoming workflow messages through the
 * inherited WorkflowMessageHandlerC logic. It keeps the context the container supplies.
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.workflow.ejb.WorkflowMessageHandlerC;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.MessageListener;

public class RequestMessageHandlerC extends WorkflowMessageHandlerC implements MessageDrivenBean, MessageListener 
{
    private MessageDrivenContext m_context;
    @Override
    public void setMessageDrivenContext(MessageDrivenContext ctx){
        
        if(log.isDebugEnabled()){
            log.debug("RequestMessageHandlerC: setMessageDrivenContext()");
        }
        m_context=ctx;
    }
    @Override
    public WorkflowMessage process(WorkflowMessage msg) throws IdcException
    {
        return super.process(msg);
    }
}
