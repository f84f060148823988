/*
 * A fixed message descriptor for tests that names the JNDI destination "TestTopic" and builds one
 * text message for it. Every other routing, delivery and timing value is null or zero, and
 * handleError ignores the exception it is given.
 */
package com.galtaren.jmsx.transactional.test;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.MessageDescriptor;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * Test MessageDescriptor
 *
 */
public class TestMessageDescriptor implements MessageDescriptor
{
    public TestMessageDescriptor(){
    }

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getJndiDestination()
	 */
	public String getJndiDestination()
	{
		// The same destination name is passed to createTextMessage in getJMSMessage and shown by
		// toString.
		return "TestTopic";
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getQueue()
	 */
	public String getQueue()
	{
		return null;
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getTopic()
	 */
	public String getTopic()
	{
		return null;
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#handleError(Exception)
	 */
	public void handleError(Exception e)
	{
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getBrokerId()
	 */
	public String getBrokerId()
	{
		return null;
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getDeliveryMode()
	 */
	public int getDeliveryMode()
	{
		return 0;
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getJMSMessage()
	 */
	public Message getJMSMessage()
	{
    	// Starts as null, so a JMSException thrown by createTextMessage makes this method return
    	// null. If setText fails instead, the message comes back without its text.
    	TextMessage msg=null;
        try
        {
        	msg = JMSManager.getInstance().createTextMessage("TestTopic");
            msg.setText("Hello World from TestMessageDescriptor");
        }
        catch (JMSException e)
        {
            // The exception is only printed and not rethrown, so callers must cope with a null or
            // empty message.
            e.printStackTrace();
        }
        return msg;
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getPriority()
	 */
	public int getPriority()
	{
		return 0;
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getTimeToLive()
	 */
	public long getTimeToLive()
	{
		return 0;
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getDestination()
	 */
	public Destination getDestination()
	{
		return null;
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Prints as "Destination=TestTopic : " followed by Object's default class-and-hash text,
		// which is what printMsgDescTable writes for each entry.
		return "Destination="+getJndiDestination()+" : "+super.toString();
	}

	/**
	 * @see com.galtaren.jmsx.MessageDescriptor#getSubTopic()
	 */
	public String getSubTopic()
	{
		return null;
	}

}
