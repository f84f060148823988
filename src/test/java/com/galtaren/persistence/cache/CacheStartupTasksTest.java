package com.galtaren.persistence.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.StarterData;
import com.galtaren.startup.PreloadDataC;
import com.galtaren.system.server.VirtualServerTypeC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.persistence.queries.InMemoryQueryIndirectionPolicy;
import org.eclipse.persistence.sessions.Session;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The cache startup tasks over the starter data, behind the licence check: the data preloader
 * reads the classes that the cache policy preloads into the cache and loads the reference data
 * cache; the database caching task sets Oracle's session optimizer settings, which H2 refuses.
 */
public class CacheStartupTasksTest {

    @BeforeClass
    public static void beginAsTheStarterUser() throws Exception {
        StarterData.beginAsTheStarterUser();
    }

    @Test
    public void preloaderFillsTheCacheWithThePreloadedClassesAndTheReferenceData() throws Exception {
        Session session = PersistenceFactory.newSession();
        // Clears the identity maps first, so the counts below show only what the preloader puts
        // there.
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        assertEquals("Data Preloader", new PreloadDataC().startup("PreloadData", new Hashtable()));

        // Exactly eight virtual server types are expected. Namespaces are only bounded below,
        // because other tests on the same starter data insert namespaces of their own.
        assertEquals(8, session.getIdentityMapAccessor().getAllFromIdentityMap(null, VirtualServerTypeC.class, null, new InMemoryQueryIndirectionPolicy()).size());
        assertTrue(session.getIdentityMapAccessor().getAllFromIdentityMap(null, NamespaceC.class, null, new InMemoryQueryIndirectionPolicy()).size() >= 1);
        assertTrue(PersistenceFactory.getPersistenceMBean().isPersistenceCacheDataPreloaded());
        assertEquals("MAIN", ReferenceDataCacheC.getInstance().getOrgMap().get("MAIN").getShortName());
    }

    @Test
    public void databaseCachingTaskLogsTheSettingsThatTheDatabaseRefuses() throws Exception {
        // An appender drops events until it is started, so it is started before being attached.
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger taskLog = (Logger) LoggerFactory.getLogger(DatabaseCacheStartupC.class);
        taskLog.addAppender(logged);
        try {
            assertEquals("Integral5 Persistence Database Caching Startup: ", new DatabaseCacheStartupC().startup("DatabaseCacheStartup", new Hashtable()));
        } finally {
            // Detached in finally, so a failing startup does not leave this appender collecting
            // the task's log for later tests.
            taskLog.detachAppender(logged);
        }
        List<String> refused = new ArrayList<String>();
        for (ILoggingEvent event : logged.list) {
            if (event.getFormattedMessage().startsWith("DatabaseCacheStartupC: error when executing SQL")) {
                // Keeps each message up to one character past its first '=', so a value of 10
                // would show as 1. A message without '=' would keep only its first character.
                refused.add(event.getFormattedMessage().substring(0, event.getFormattedMessage().indexOf('=') + 2));
            }
        }
        // the index caching setting is left out while its optimizer value is negative
        assertEquals("[DatabaseCacheStartupC: error when executing SQL  ALTER SESSION SET optimizer_index_cost_adj=1]", refused.toString());
    }
}
