package com.galtaren.serialize;

import com.galtaren.cache.distributed.PutMessage;
import com.galtaren.cache.distributed.SerializerFactory;

import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A map written as JSON in a distributed cache message and read back, as the cache's listener
 * reads it.
 */
public class MapSerializerTest {

    /** An entry whose value is null comes back null, not as the text "null". */
    @Test
    public void anEntryWithANullValueComesBackNull() {
        // Serializes the message to JSON and reads it back, the way the listener receives it.
        PutMessage put = new PutMessage();
        put.key = "EUR/USD";
        put.values = new HashMap<String, String>();
        put.values.put("bid", "1.1012");
        // The null value is what is under test: it must come back as a null entry, not as a
        // dropped key or the text "null".
        put.values.put("ask", null);

        PutMessage back = SerializerFactory.putMessageFromString(SerializerFactory.toString(put));

        assertEquals("1.1012", back.values.get("bid"));
        // Map.get returns null for a missing key too, so this check tells a kept null apart from a
        // dropped entry.
        assertTrue(back.values.containsKey("ask"));
        assertNull(back.values.get("ask"));
    }
}
