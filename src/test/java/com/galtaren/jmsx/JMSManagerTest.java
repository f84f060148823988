package com.galtaren.jmsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.jmsx.transactional.TransactionalJMSManager;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JMS layer on the embedded broker, configured by the shipped JMSMBean.xml and
 * JMSPropertiesMBeanC.properties: JNDI destinations, broker topics, sub-topics and the
 * transactional manager's commit.
 */
public class JMSManagerTest {

    private static IJMSManager jms;

    @BeforeClass
    public static void setUp() {
        // Configuration comes from the shipped files, not from the database.
        IdcMBeanC.setShouldReadFromDB(false);
        jms = JMSManagerFactory.getNonTransactionalJMSManager();
    }

    @AfterClass
    public static void tearDown() {
        // The embedded broker is shut down once, after all tests.
        new JMSShutdown().shutdown(null, null);
    }

    private static class Collector implements MessageListener {
        /**
         * Filled on the JMS delivery thread and drained by the test thread, so the queue must be a
         * thread-safe one.
         */
        final BlockingQueue<String> texts = new LinkedBlockingQueue<String>();

        public void onMessage(Message message) {
            try {
                texts.add(((TextMessage) message).getText());
            } catch (JMSException e) {
                // A failed read is queued as text, so the test fails on a mismatch instead of
                // waiting out the timeout.
                texts.add("error " + e);
            }
        }

        String next() throws InterruptedException {
            // Returns null after 10 seconds with nothing delivered, which fails the assertEquals
            // that follows.
            return texts.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void sendsToJndiDestinationAndStopsAfterUnsubscribe() throws Exception {
        Collector listener = new Collector();
        jms.setMessageListenerForDestination("TestTopic", listener, null);
        jms.sendMessage("TestTopic", "ping 1");
        assertEquals("ping 1", listener.next());

        jms.unsubscribe(listener);
        jms.sendMessage("TestTopic", "ping 2");
        // Success here means nothing arrives, so a short one-second wait is enough.
        assertNull(listener.texts.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void subTopicReachesBrokerTopicListener() throws Exception {
        Collector listener = new Collector();
        // The listener subscribes on the GlobalBroker topic that the sub-topic EUR of TestTopic is
        // sent to.
        jms.setMessageListenerForTopic("GlobalBroker", "TestTopic.EUR", listener, null);
        TextMessage msg = jms.createTextMessage("TestTopic");
        msg.setText("EUR/USD");
        jms.sendMessageToSubTopic("TestTopic", "EUR", msg);
        assertEquals("EUR/USD", listener.next());
        jms.unsubscribe(listener);
    }

    @Test
    public void commitSendsQueuedDescriptorsOnce() throws Exception {
        Collector listener = new Collector();
        // The selector kind = 'test' lets through only the message built below.
        jms.setMessageListenerForDestination("Scheduler.Default", listener, "kind = 'test'");
        TextMessage msg = jms.createTextMessage("Scheduler.Default");
        msg.setText("G42");
        msg.setStringProperty("kind", "test");
        Vector table = new Vector();
        table.add(new DefaultMessageDescriptor("Scheduler.Default", null, null, null, null, msg));

        // The commit sends every queued descriptor and empties the table, so a second commit would
        // send nothing.
        TransactionalJMSManager.getInstance().commit(table);
        assertEquals("G42", listener.next());
        assertEquals(0, table.size());
        jms.unsubscribe(listener);
    }

    @Test
    public void topicSendKeepsTheGivenDeliveryModeAndPriority() throws Exception {
        final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
        MessageListener listener = new MessageListener() {
            public void onMessage(Message message) {
                received.add(message);
            }
        };
        jms.setMessageListenerForTopic("GlobalBroker", "TestTopic.GBP", listener, null);
        jms.sendMessageToTopic("GlobalBroker", "TestTopic.GBP", "GBP/USD", null, DeliveryMode.NON_PERSISTENT, 7, 0L);
        Message msg = received.poll(10, TimeUnit.SECONDS);
        assertEquals(DeliveryMode.NON_PERSISTENT, msg.getJMSDeliveryMode());
        // Priority 7 must survive the send, not be replaced by a default.
        assertEquals(7, msg.getJMSPriority());
        jms.unsubscribe(listener);
    }

    @Test
    public void unknownDestinationFails() {
        try {
            // An unknown destination throws JMSException instead of dropping the message.
            jms.sendMessage("No.Such.Destination", "x");
            fail("sent to an unknown destination");
        } catch (JMSException expected) {
        }
    }
}
