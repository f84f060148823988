package com.galtaren.util.hashbelt;

import com.galtaren.util.hashbelt.containers.FastIteratingHashbeltContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Entries leave the belt after as many rotations as it has containers, unless put again (or, in
 * an updating system, read) in between.
 */
public class HashbeltTest {

    private static class Belt extends UpdatingHashbeltExpirationSystem {
        Belt(ExpirationHandler handler) {
            // Two containers: an entry neither put again nor read expires on the second rotation.
            super(2, 3600000L, handler);
        }

        protected HashbeltContainer getNewContainer() {
            return new FastIteratingHashbeltContainer();
        }
    }

    @Test
    public void readEntryLivesOnAndUnreadEntryExpires() {
        final List<Object> expired = new ArrayList<Object>();
        Belt belt = new Belt(new ExpirationHandler() {
            public void handleExpiredContainer(HashbeltContainer container) {
                // The handler gets the whole expired container; its values are copied out.
                for (Iterator it = container.getValues(); it.hasNext(); ) {
                    expired.add(it.next());
                }
            }
        });
        belt.put("a", "A");
        belt.put("b", "B");
        belt.rotate();
        // In an updating system this read moves "a" into the newest container, so it survives the
        // next rotation.
        assertEquals("A", belt.get("a"));
        belt.rotate();
        // The second rotation expires the container that now holds only "b".
        assertEquals(1, expired.size());
        assertEquals("B", expired.get(0));
        // An expired entry is no longer found.
        assertNull(belt.get("b"));
        assertEquals("A", belt.get("a"));
    }
}
