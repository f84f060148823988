package com.galtaren.cache.distributed;

import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The distributed cache on the embedded broker: its put, remove and sendMessage reach the
 * listeners that its selectors name, which apply them to the local replica; a message without
 * the object type is ignored.
 */
public class CacheListenerTest {

    @After
    public void tearDown() {
        // The JMS manager is shut down after each test so the next one starts on a fresh one.
        new JMSShutdown().shutdown(null, null);
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, and returns quietly on timeout; the
     * caller's assertion reports the failure.
     */
    private static void waitFor(DistributedCache cache, String key, boolean present) throws InterruptedException {
        for (int i = 0; i < 100 && (cache.get(key) != null) != present; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void putRemoveAndMessageReachTheListeners() throws Exception {
        // Set before the JMS manager is first obtained.
        IdcMBeanC.setShouldReadFromDB(false);
        JMSManagerFactory.getNonTransactionalJMSManager();
        // The cache publishes to and listens on TestTopic.
        DistributedCache cache = new DistributedCache(new DistributedCacheMBean() {
            public String getJndiName() {
                return "TestTopic";
            }
        }, ConfigurationFactory.getServerMBean());
        final List<String> received = new ArrayList<String>();
        cache.registerMessageHandler(new MessageHandler() {
            public void onMessage(Message msg) {
                received.add(msg.getMessageType());
            }
        });
        cache.start();

        Map<String, String> values = new HashMap<String, String>();
        values.put("bid", "1.1012");
        cache.put("EUR/USD", values);
        // Both puts travel the same topic in order, so once USD/JPY has arrived, EUR/USD has been
        // applied too.
        cache.put("USD/JPY", new HashMap<String, String>());
        waitFor(cache, "USD/JPY", true);
        assertEquals("1.1012", cache.get("EUR/USD").get("bid"));

        cache.remove("EUR/USD");
        waitFor(cache, "EUR/USD", false);
        assertNull(cache.get("EUR/USD"));

        // A plain message goes to the registered handler and does not change the replica.
        cache.sendMessage(new Message(Message.MESSAGE_TYPE_REMOVE_TRADE, values));
        // Waits up to about 10 seconds for the handler to be called.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("[" + Message.MESSAGE_TYPE_REMOVE_TRADE + "]", received.toString());
        // Stopped first so nothing from the topic reaches the replica while the listener is called
        // directly.
        cache.stop();

        // a message without the object type is ignored
        PutMessage put = new PutMessage();
        put.key = "GBP/USD";
        put.values = values;
        ActiveMQTextMessage untyped = new ActiveMQTextMessage();
        untyped.setText(SerializerFactory.toString(put));
        // A text message with the serialized put but no object type property; the listener applies
        // nothing.
        new CacheListener(cache).onMessage(untyped);
        assertNull(cache.get("GBP/USD"));
    }
}
