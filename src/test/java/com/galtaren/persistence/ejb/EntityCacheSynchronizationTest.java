package com.galtaren.persistence.ejb;

import static org.junit.Assert.assertEquals;

import com.galtaren.audit.AuditFactory;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.persistence.ClusterCommitEventAdapterC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.startup.EntityServiceStartupC;
import com.galtaren.system.configuration.IdcMBeanC;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEvent;
import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The cache synchronization listeners that the entity service's startup task registers: the
 * notification of a committed dealing change reaches the entity cache listener, that of a
 * reference data change the reference data listener, through the embedded broker; on a server
 * that subscribes to the cache notifications each reads the changed entities, which stops at the
 * database's licence refusal. It runs once the broker's connection factory trusts the classes of
 * the notification.
 */
public class EntityCacheSynchronizationTest {
    private final ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
    private final Logger listenersLog = (Logger) LoggerFactory.getLogger("com.galtaren.persistence.ejb");

    @After
    public void tearDown() {
        listenersLog.detachAppender(logged);
        listenersLog.setLevel(null);
        ((IdcMBeanC) PersistenceFactory.getPersistenceMBean()).setProperty("IDC.Persistence.Cache.Subscribe.Mode", "none", 0, null);
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void commitNotificationsReachTheListenerOfTheirTopic() throws Exception {
        IdcMBeanC.setShouldReadFromDB(false);
        JMSManager.getInstance();
        ((IdcMBeanC) PersistenceFactory.getPersistenceMBean()).setProperty("IDC.Persistence.Cache.Subscribe.Mode", "all", 0, null);
        logged.start();
        listenersLog.addAppender(logged);
        listenersLog.setLevel(Level.DEBUG);
        new EntityServiceStartupC().startup("EntityServiceStartup", new Hashtable());

        notifyCommitOf(AuditFactory.newAuditEvent("Persistence", "ADD"));
        notifyCommitOf(EntityFactory.newNamespace("MAIN"));

        Map<String, String> failures = new TreeMap<String, String>();
        for (int i = 0; i < 100 && failures.size() < 2; i++) {
            Thread.sleep(100);
            synchronized (logged) {
                for (ILoggingEvent event : logged.list) {
                    if (event.getFormattedMessage().startsWith("PECS.processMessage : error when processing message")) {
                        failures.put(event.getLoggerName(), event.getThrowableProxy().getClassName());
                    }
                }
            }
        }
        Map<String, String> expected = new TreeMap<String, String>();
        expected.put(EntityCacheSynchronizationC.class.getName(), PersistenceException.class.getName());
        expected.put(ReferenceDataEntityCacheSynchronizationC.class.getName(), PersistenceException.class.getName());
        assertEquals(expected, failures);
    }

    /** What the persistence session does after a unit of work that modified the entity commits. */
    private static void notifyCommitOf(Entity modified) {
        Session session = new Project(new DatabaseLogin()).createDatabaseSession();
        ArrayList<Entity> modifications = new ArrayList<Entity>();
        modifications.add(modified);
        session.setProperty("IDC_MOD_OBJECTS", modifications);
        new ClusterCommitEventAdapterC().postCommitUnitOfWork(new SessionEvent(SessionEvent.PostCommitUnitOfWork, session));
    }
}
