package com.galtaren.persistence;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The database session of every data job: the factory refuses it while the mapping tool's licence
 * key is not configured, as the shipped configuration leaves it.
 */
public class PersistenceFactoryTest {

    @Test
    public void sessionIsRefusedWithoutTheLicenceKey() throws Exception {
        try {
            PersistenceFactory.newSession();
            fail("a session opened without a licence key");
        } catch (PersistenceException e) {
            assertTrue(Arrays.asList(e.getMessageParameters()).contains("TOPLink license key is missing"));
        }
    }
}
