package com.galtaren.finance.dealing.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.workflow.ejb.WorkflowMessageHandlerC;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.MessageListener;

/**
 * <P>The quote message handler bean.  This class is a JMS receiver for
 * messages sent to the quote topic.
 */
public class QuoteMessageHandlerC extends WorkflowMessageHandlerC implements MessageDrivenBean, MessageListener {

    /**
     * Kept from the container callback. This class does not read it.
     */
    private MessageDrivenContext m_context;

	/* (non-Javadoc)
	 * @see javax.ejb.MessageDrivenBean#setMessageDrivenContext(javax.ejb.MessageDrivenContext)
	 */
    @Override
    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        if (log.isDebugEnabled()){
			// The log text names RequestMessageHandlerC even though it is emitted from
			// QuoteMessageHandlerC.
			log.debug("RequestMessageHandlerC: setMessageDrivenContext()");
		}
        m_context = ctx; 
    }

	/**
	 * Delegates the incoming message to the inherited workflow processing.
	 *
	 * @param msg 			The workflow message that wraps the
	 * 						incoming message.
	 * @return        		The workflow message that wraps the
	 * 						outgoing message.
	 */
	@Override
	public WorkflowMessage process(WorkflowMessage msg) throws IdcException {
		// Adds no behaviour of its own. Processing and exceptions come entirely from
		// WorkflowMessageHandlerC.
		return super.process(msg);
	}
}
