package com.galtaren.test.functor;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Listens on a JMS destination (by its JNDI name) from its creation on, with an optional message
 * selector, and hands out the first message received.
 */
public class ListenJMSMessage implements Functor, MessageListener {

    /** Logger instance. */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Time that {@link #execute()} waits for a message, in milliseconds.
     */
    private static final long DEFAULT_TIMEOUT = 10000L;

    private Message message;

    /**
     * Subscribes at once, so that a message sent after the construction is not missed.
     *
     * @param destination JNDI name of the topic or queue
     * @param selector JMS message selector, or null for all messages
     */
    public ListenJMSMessage(String destination, String selector) throws JMSException {
        JMSManager.getInstance().setMessageListenerForDestination(destination, this, selector);
    }

    /**
     * Only the first message is kept; later ones are dropped, so execute always returns the
     * earliest one. notifyAll wakes every thread waiting in execute.
     */
    public synchronized void onMessage(Message aMessage) {
        if (message == null) {
            message = aMessage;
            notifyAll();
        }
    }

    /**
     * Waits for the first message up to {@link #DEFAULT_TIMEOUT}.
     *
     * @return the message, or null when none came in time
     */
    public Message execute() {
        return execute(DEFAULT_TIMEOUT);
    }

    /**
     * Waits for the first message up to the given time.
     *
     * @param timeout milliseconds to wait at most
     * @return the message, or null when none came in time
     */
    public synchronized Message execute(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        long left = timeout;
        // A timeout of zero or less returns at once. This check matters because wait(0) would
        // block with no limit.
        while (message == null && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the result may then still be
                // null.
                Thread.currentThread().interrupt();
                break;
            }
            // The remaining time is worked out again because wait can return early, through a
            // spurious wakeup or a notify.
            left = end - System.currentTimeMillis();
        }
        if (message == null && log.isDebugEnabled()) {
            log.debug("ListenJMSMessage.execute: no message in " + timeout + "ms");
        }
        // The message is never cleared, so later calls return the same message without waiting.
        return message;
    }

    /**
     * Stops listening.
     */
    public void unsubscribe() {
        JMSManager.getInstance().unsubscribe(this);
    }
}
