/*
 * Receives a JMS text message, has a MessageConsumer chosen by a subclass-supplied key expand the
 * compacted text into XML, and binds that XML into a WorkflowMessage through the XML convertor.
 * Each JMS property is then copied into the workflow message as a "jms."-prefixed parameter, and
 * the result goes to the subclass's processMessage. Subclasses supply the consumer key and the
 * processing step. Failures after the TextMessage cast are logged and not rethrown, so
 * processMessage is skipped for that message.
 */
package com.galtaren.xml.compact.ejb;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.xml.XMLConvertorFactory;
import com.galtaren.xml.compact.MessageConsumer;
import com.galtaren.xml.compact.XMLCompactMBean;

import java.io.StringReader;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * This class takes in compacted messages and expands them into a object graph.
 * 
 */

public abstract class CompactMessageHandlerC extends IdcSessionC implements MessageListener
{
    /**
     * Uses the runtime class, so log output carries the concrete subclass's name.
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * One instance per handler; it creates a fresh consumer for every incoming message.
     */
    XMLCompactMBean mbean = new XMLCompactMBean();
 
    public void onMessage(Message message)
    {
        // Get the consumer to expand the message into an
        // unmarshalled object graph.
        String key = getIncrementalDataKey();
        // The key from the subclass decides which consumer expands the text.
        MessageConsumer consumer = mbean.newMessageConsumer(key);
        
        TextMessage txtMessage = (TextMessage) message;
        try
        {
            String mapping = txtMessage.getStringProperty("mapping");
            String stylesheet = txtMessage.getStringProperty("stylesheet");
            // A missing "mapping" property falls back to "Integral"; stylesheet stays null when
            // absent, and that choice picks the overload below.
            if ( null == mapping )
                mapping = "Integral";
            String msgText = txtMessage.getText();
            if ( log.isDebugEnabled() )
            {
                log.debug("CompactMessageHandlerC.onMessage: mapping="+mapping);
                log.debug("CompactMessageHandlerC.onMessage: stylesheet="+stylesheet);
                log.debug("CompactMessageHandlerC.onMessage: message="+msgText);
            }
            
            // The expanded XML, not the raw message text, is what the convertor parses.
            String wfMsgText = consumer.consumeMessage(msgText);
            
            com.galtaren.message.Message errorMessageHolder = MessageFactory.newMessage();
            StringReader strReader = new StringReader(wfMsgText);
            if (log.isDebugEnabled())
                log.debug("BusinessEventsManager.processMessage: Converted from Xml to Object using mapping=" + mapping + " stylesheet=" + stylesheet);
            WorkflowMessage msg;
            // With no stylesheet the three-argument overload binds by mapping alone; otherwise the
            // stylesheet name is passed ahead of the mapping.
            if (stylesheet == null)
            {
                msg = (WorkflowMessage) XMLConvertorFactory.getXMLConvertor().convertFromXML(strReader, mapping, errorMessageHolder);
            }
            else
            {
                msg = (WorkflowMessage) XMLConvertorFactory.getXMLConvertor().convertFromXML(strReader, stylesheet, mapping, errorMessageHolder);
            }
            
            // Set the JMS Parameters in the workflow message params
            _setWorkflowParams(message, msg);
            
            // Runs only after conversion and parameter copying have succeeded.
            processMessage(msg);

        }
        catch (Exception e)
        {
            // The exception is swallowed here, so onMessage returns normally to the caller.
            log.error("Exception: " + e.getMessage(), e);
        }

    }

    protected abstract String getIncrementalDataKey();

    public abstract void processMessage(WorkflowMessage wfMessage);

    /**
     * Each property is read as a string and stored under "jms." plus its name, so a property
     * "mapping" becomes parameter "jms.mapping".
     */
    private void _setWorkflowParams(Message jmsMsg, WorkflowMessage wfMsg)
    {
        try
        {            
            Enumeration jmsPropertyNames = jmsMsg.getPropertyNames();
            while (jmsPropertyNames.hasMoreElements())
            {
                String name = (String) jmsPropertyNames.nextElement();                
                String value = jmsMsg.getStringProperty(name);
                wfMsg.setParameterValue("jms." + name, value);
            }            
        }
        catch (JMSException e)
        {
            // Parameters already copied stay set, and onMessage still goes on to processMessage.
            log.error("Exception: "+e.getMessage(), e);
        }
    }

    
}
