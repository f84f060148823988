package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.util.StopWatchC;
import com.galtaren.xml.XMLConvertorFactory;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An action that sends a JMS message with a body of a java object
 * or string.
 */
public class SendMessageActionC extends SetPropertiesActionC
        implements SendMessageAction
{
    protected String messageType = SendMessageAction.MESSAGE_TYPE_XML;
    protected AttributeConstant constant;
    protected String propertyName;
    protected String destination;
    protected String topic;
    protected String mapping = "IFS";
    protected String stylesheet;
    protected ValueHolderInterface propertyActions;
    private transient OwnedEntityCollectionC oActions;

    /**
     * Constructs an instance of SendMessageActionC
     */
    public SendMessageActionC()
    {
        // Starts with an empty sorted set, so the property actions are ordered by their natural
        // ordering when executed.
        propertyActions = new ValueHolder(new TreeSet());
    }

    /**
     * Reset non-persistent fields to the state they were in when
     * newly instantiated.  This method is called to avoid storing
     * redundant information when this object is cached.
     */
    @Override
    public void resetTransients()
    {
        super.resetTransients();
        // The wrapper is rebuilt lazily from propertyActions by getPropertyActions.
        oActions = null;
    }

    /**
     * Get the action to set the message properties
     *
     * @return PropertyActions collection
     */
    @Override
    public Collection getPropertyActions()
    {
        // The owning wrapper is created once and reused until resetTransients clears it.
        if (oActions == null)
        {
            oActions = new OwnedEntityCollectionC(this, propertyActions);
        }

        return oActions;
    }

    /**
     * Set the action to set the message properties
     *
     * @param actions PropertyActions collection
     */
    @Override
    public void setPropertyActions(Collection actions)
    {
        // The existing actions are cleared before the new ones are added. A null argument just
        // empties the collection.
        getPropertyActions().clear();

        if (actions != null)
        {
            getPropertyActions().addAll(actions);
        }
    }

    /**
     * Get the constant associated with this action
     *
     * @return The AttributeConstant or null if not used
     */
    @Override
    public AttributeConstant getConstant()
    {
        return constant;
    }

    /**
     * Set the constant associated with this action
     *
     * @param aconst The AttributeConstant or null if not used
     */
    @Override
    public void setConstant(AttributeConstant aconst)
    {
        constant = aconst;
    }

    /**
     * Get the message type that should be sent.
     *
     * @return The messageType
     */
    @Override
    public String getMessageType()
    {
        return messageType;
    }

    /**
     * Set the message type that should be sent.<br>
     * Where: <br>
     * <i>xml</i> - XML Document
     * <i>text</i> - String
     * <i>map</i> - Map
     *
     * @param type The message type
     */
    @Override
    public void setMessageType(String type)
    {
        messageType = type;
    }

    /**
     * Get the property name that is validated.
     *
     * @return The propertyName
     */
    @Override
    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * Set the property name that is validated.
     *
     * @param name The name of the property to be validated.
     */
    @Override
    public void setPropertyName(String name)
    {
        propertyName = name;
    }

    /**
     * Get the name of the destination to send the message to.
     *
     * @return The destination
     */
    @Override
    public String getDestination()
    {
        return destination;
    }

    /**
     * Set the name of the destination to send the message to.
     *
     * @param name The destination
     */
    @Override
    public void setDestination(String name)
    {
        destination = name;
    }

    /**
     * Get the value of the name of the destination to send the message to.
     *
     * @param subject the subject of the rule
     *
     * @return The value of the destination
     */
    @Override
    public String getDestinationValue(Object subject)
    {
        String string = getDestination();

        // A destination of "$prop" is read from the subject and must be a String. A null
        // destination throws NullPointerException and an empty one throws
        // StringIndexOutOfBoundsException.
        if (string.charAt(0) == '$')
        {
            return (String) getParameter(subject, string.substring(1));
        }
        else
        {
            return string;
        }
    }

    /**
     * Get the name of the topic to send the message to.
     *
     * @return The topic
     */
    @Override
    public String getTopic()
    {
        return topic;
    }

    /**
     * Set the name of the topic to send the message to.
     *
     * @param name The topic
     */
    @Override
    public void setTopic(String name)
    {
        topic = name;
    }

    /**
     * Get the value of the name of the topic to send the message to.
     *
     * @param subject the subject of the rule
     *
     * @return The value of the topic
     */
    @Override
    public String getTopicValue(Object subject)
    {
        String string = getTopic();

        // Same resolution as getDestinationValue, applied to the topic.
        if (string.charAt(0) == '$')
        {
            return (String) getParameter(subject, string.substring(1));
        }
        else
        {
            return string;
        }
    }

    /**
     * Get the mapping name to use on XML conversion
     *
     * @return mapping name
     */
    @Override
    public String getMapping()
    {
        return mapping;
    }

    /**
     * Set the mapping name to use on XML conversion
     *
     * @param name mapping name
     */
    @Override
    public void setMapping(String name)
    {
        mapping = name;
    }

    /**
     * Get the stylesheet to use on XML conversion
     *
     * @return stylesheet name (full path)
     */
    @Override
    public String getStylesheet()
    {
        return stylesheet;
    }

    /**
     * Set the stylesheet to use on XML conversion
     *
     * @param name stylesheet name (full path)
     */
    @Override
    public void setStylesheet(String name)
    {
        stylesheet = name;
    }

    /**
     * Return the message body given the subject passed from the ruleengine.
     *
     * @param subject the current persistent object
     *
     * @return The message body
     */
    protected Object getBody(Object subject)
    {
        // A constant takes precedence over reading propertyName from the subject.
        if (getConstant() != null)
        {
            return getConstant().getObject();
        }
        else
        {
            return getParameter(subject, getPropertyName());
        }
    }

    private static long NUM = 0;
    private long num = 0;

    /**
     * Execute this rule action
     */
    @Override
    public void execute(Object subject) throws IdcException
    {
        Message jmsMessage;
        String destName;
        String topicName;
        // The shared counter is incremented without synchronization, so concurrent executions may
        // get the same number. It only labels timing logs and the PERF_TRACE property.
        num = NUM++;
        StopWatchC watch = null;

        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(getClass(),
                                            "SendMessageAction: preparing JMS message #" + num);
        }

        try
        {
            // A "$prop" destination or topic is read from the subject; a null or empty one is
            // passed on as is.
            destName = (destination == null || destination.length() == 0)
                    ? destination : getDestinationValue(subject);
            topicName = (getTopic() == null || getTopic().length() == 0)
                    ? getTopic() : getTopicValue(subject);
            // Type matching ignores case. Any unrecognised type is sent as an ObjectMessage, whose
            // body must be Serializable.
            if (getMessageType().equalsIgnoreCase(
                        SendMessageAction.MESSAGE_TYPE_TEXT))
            {
                TextMessage textMessage = JMSManager.getInstance().createTextMessage(destName);
                textMessage.setText((String) getBody(subject));
                jmsMessage = textMessage;
            }
            else if (getMessageType().equalsIgnoreCase(
                         SendMessageAction.MESSAGE_TYPE_MAP))
            {
                // A map message is created without a body; only the properties set below are
                // populated.
                jmsMessage = JMSManager.getInstance().createMapMessage(
                        destName);
            }
            else if (getMessageType().equalsIgnoreCase(
                         SendMessageAction.MESSAGE_TYPE_XML))
            {
                TextMessage textMessage = JMSManager.getInstance().createTextMessage(destName);
                Object object = getBody(subject);
                StringWriter writer = new StringWriter(1024);

                try
                {
                    if (getStylesheet() == null)
                    {
                        XMLConvertorFactory.getXMLConvertor().convertToXML(writer,
                                                                           object, getMapping());
                    }
                    else
                    {
                        XMLConvertorFactory.getXMLConvertor().convertToXML(writer, object, getMapping(), getStylesheet());
                    }
                }
                catch (Exception e)
                {
                    log.error("SendMessageAction: Convert to XML", e);
                    throw e;
                }

                if (log.isDebugEnabled())
                {
                    log.debug("SendMessageAction: Converted XML for Message\n" +
                              writer.toString() + "\n");
                }

                textMessage.setText(writer.toString());
                jmsMessage = textMessage;
            }
            else
            {
                ObjectMessage oMsg = JMSManager.getInstance().createObjectMessage(destName);
                oMsg.setObject((Serializable) getBody(subject));
                jmsMessage = oMsg;
            }

            // Properties are set only after the body is in place. Message-channel headers are
            // applied after the property actions, so they override any properties with the same
            // names.
            setProperties(subject, jmsMessage);
            
            /* If the subject of the action is an Integral Message 
             * Then set the appropriate to/from channels onto the jms message
             */
            if(subject instanceof com.galtaren.message.Message)
                this.convertMessage( (com.galtaren.message.Message) subject, jmsMessage);
        }
        catch (Exception e)
        {
            // A RuleExecutionException is rethrown as is, so it is not wrapped twice.
            if (!(e instanceof RuleExecutionException))
            {
                throw new RuleExecutionException(e, getCurrentRule(), this,
                                                 subject);
            }
            else
            {
                throw (RuleExecutionException) e;
            }
        }

        if (log.isDebugEnabled())
        {
            log.debug("SendMessageAction: Send message: " + jmsMessage +
                      " to " + getDestination() + " and " + getTopic());
        }

        if (watch != null)
        {
            watch.stopAndLog();
            watch.start("SendMessageAction: sending JMS message #" + num);

            try
            {
                // The tag is added only when timing is enabled. A failure to set it does not stop
                // the send.
                jmsMessage.setLongProperty("PERF_TRACE", num);
            }
            catch (Exception ignored)
            {
            }
        }

        // Send message to queue
        try
        {
            JMSManager.getInstance().sendMessageToSubTopic(destName, topicName, jmsMessage);
        }
        catch (JMSException e)
        {
            log.error("SendMessageAction: Exception: ", e);
            throw new IdcException(e);
        }

        if (watch != null)
        {
            watch.stopAndLog();
        }
    }

    /**
     * Helper that sets all of the properties on the message.
     *
     * @param subject   The persistent object to be used.
     * @param msg       The JMS message that the properties will be set on.
     *
     * @throws IdcException   Exception
     */
    protected void setProperties(Object subject, Message msg)
            throws IdcException
    {
        StopWatchC watch = null;

        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(this.getClass(),
                                            "SendMessageAction: setting properties");
        }

        // The current message is published as the "message" property so nested actions can reach
        // it. The previous value is restored on every exit path, so nested sends do not leak their
        // message.
        Object oldMessage =
                RuleExecutionMonitor.getProperty("message");
        RuleExecutionMonitor.setProperty("message", msg);

        try
        {
            // Custom fields are applied to the subject first, then each property action runs in
            // collection order.
            super.execute(subject);

            // Loop over the property actions
            for (Iterator i = getPropertyActions().iterator();
                     i.hasNext();)
            {
                RuleAction action = (RuleAction) i.next();
                RuleExecutionMonitor.executeAction(action, subject);
            }
        }
        catch (RuleExecutionException re)
        {
            RuleExecutionMonitor.setProperty("message",
                                             oldMessage);
            throw re;
        }
        catch (Exception e)
        {
            RuleExecutionMonitor.setProperty("message",
                                             oldMessage);
            throw new RuleExecutionException(e, getCurrentRule(), this, subject);
        }

        RuleExecutionMonitor.setProperty("message",
                                         oldMessage);

        if (watch != null)
        {
            watch.stopAndLog();
        }
    }

    /**
     * Helper that copies the properties from one messages to another.
     *
     * @param fromMessage Message to copy properties from.
     * @param toMessage Message to copy properties to.
     */
    protected void copyProperties(Message fromMessage, Message toMessage)
    {
        StopWatchC watch = null;

        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(this.getClass(),
                                            "SendMessageAction: copy properties");
        }

        Enumeration props;

        try
        {
            props = fromMessage.getPropertyNames();
        }
        catch (JMSException jmsException)
        {
            log.error("SendMessageAction: Cannot access JMS Properties" +
                      jmsException);

            return;
        }

        // A property that fails to copy is logged and skipped, so the rest are still copied.
        while (props.hasMoreElements())
        {
            String name = (String) props.nextElement();

            try
            {
                toMessage.setObjectProperty(name,
                                            fromMessage.getObjectProperty(name));
            }
            catch (JMSException jmsException)
            {
                log.error("SendMessageAction: Cannot access JMS Property" +
                          name, jmsException);
            }
        }

        if (watch != null)
        {
            watch.stopAndLog();
        }
    }

    /**
     * Channel failures are only logged, so the message is still sent without these headers.
     */
    protected void convertMessage(com.galtaren.message.Message integralMsg, Message jmsMsg)
    {
        if(integralMsg == null || jmsMsg == null)
            return;
        
        try
        {
            setFromChannel(integralMsg.getFromChannel(), jmsMsg);
            setToChannel(integralMsg.getToChannel(), jmsMsg);
        }
        catch (JMSException e)
        {
            log.error("Unable to set Integral Message properties onto JMS Message properties", e);
        }
    }
    
    protected void setFromChannel(Entity from, Message jmsMsg) throws JMSException
    {
        if(from != null)
        {
            jmsMsg.setStringProperty(MSG_FROM_CLASSNAME, from.getClass().getName());
            // The namespace must be non-null, or a NullPointerException escapes, because only
            // JMSException is caught.
            jmsMsg.setStringProperty(MSG_FROM_NAMESPACE, from.getNamespace().getShortName());
            if(from instanceof NamedEntity)
                jmsMsg.setStringProperty(MSG_FROM_SHORTNAME, ((NamedEntity) from).getShortName());
        }
    }
    
    protected void setToChannel(Entity to, Message jmsMsg) throws JMSException
    {
        // Skips only a null channel. A non-null channel gets its class and namespace headers, and
        // its short name when it is a NamedEntity.
        if(to == null || to == null)
            return;

        jmsMsg.setStringProperty(MSG_TO_CLASSNAME, to.getClass().getName());
        jmsMsg.setStringProperty(MSG_TO_NAMESPACE, to.getNamespace().getShortName());
        if(to instanceof NamedEntity)
            jmsMsg.setStringProperty(MSG_TO_SHORTNAME, ((NamedEntity) to).getShortName());
    }    
}
