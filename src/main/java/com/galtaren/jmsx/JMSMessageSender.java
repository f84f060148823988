package com.galtaren.jmsx;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * Sends messages to one JNDI destination through the JMS manager.
 */
public class JMSMessageSender {

    private final String destination;

    /**
     * @param destination the JNDI name of the destination
     */
    public JMSMessageSender(String destination) {
        this.destination = destination;
    }

    public TextMessage createTextMessage() throws JMSException {
        // The manager is looked up on every call, so a sender keeps working after stopInstance
        // replaces the manager.
        return JMSManager.getInstance().createTextMessage(destination);
    }

    public void sendMessage(Message message) throws JMSException {
        JMSManager.getInstance().sendMessage(destination, message);
    }
}
