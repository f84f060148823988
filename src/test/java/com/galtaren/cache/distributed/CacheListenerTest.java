package com.galtaren.cache.distributed;

import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The distributed cache's JMS listener applies the put and remove messages that the cache's
 * members send.
 */
public class CacheListenerTest {

    private static ActiveMQTextMessage message(String objectType, String text) throws Exception {
        ActiveMQTextMessage msg = new ActiveMQTextMessage();
        msg.setText(text);
        if (objectType != null) {
            msg.setStringProperty(DistributedCache.OBJECT_TYPE_KEY, objectType);
        }
        return msg;
    }

    @Test
    public void putThenRemove() throws Exception {
        DistributedCache cache = new DistributedCache(null, null);
        CacheListener listener = new CacheListener(cache);

        PutMessage put = new PutMessage();
        put.key = "EUR/USD";
        Map<String, String> values = new HashMap<String, String>();
        values.put("bid", "1.1012");
        put.values = values;
        listener.onMessage(message(PutMessage.OBJECT_TYPE, SerializerFactory.toString(put)));
        assertEquals("1.1012", cache.get("EUR/USD").get("bid"));

        RemoveMessage remove = new RemoveMessage();
        remove.setKey("EUR/USD");
        listener.onMessage(message(RemoveMessage.OBJECT_TYPE, SerializerFactory.toString(remove)));
        assertNull(cache.get("EUR/USD"));

        // a message without the object type is ignored
        listener.onMessage(message(null, SerializerFactory.toString(put)));
        assertNull(cache.get("EUR/USD"));
    }
}
