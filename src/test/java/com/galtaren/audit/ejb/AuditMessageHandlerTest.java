package com.galtaren.audit.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventC;
import com.galtaren.audit.AuditFactory;
import com.galtaren.audit.AuditServiceFactory;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.MapMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

/**
 * The audit message handler as the server deploys it on the audit topic (JMSMDB.xml), behind the
 * licence check: a stored audit event (objectId) is read from the database, an unstored one
 * (objectId 0) is rebuilt from its properties, starting with its user and namespace, read from
 * the database; what isn't there is reported.
 */
public class AuditMessageHandlerTest {

    /**
     * This collects only WARN and above from the handler's logger. The queue blocks because
     * delivery is asynchronous, and the test polls it with a timeout.
     */
    private final BlockingQueue<ILoggingEvent> logged = new LinkedBlockingQueue<ILoggingEvent>();
    private final AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
        protected void append(ILoggingEvent event) {
            if (event.getLevel().isGreaterOrEqual(Level.WARN)) {
                logged.add(event);
            }
        }
    };

    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
    }

    @Before
    public void deployBeans() {
        // The beans' configuration is kept from being read from the database.
        IdcMBeanC.setShouldReadFromDB(false);
        // Delivery is stopped before startup so that handlers deployed by an earlier test no
        // longer receive messages.
        JBossMDBHandlerC.stopDelivery();
        new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());
        // A logback appender drops events until it is started, so it is started before being
        // attached.
        appender.start();
        ((Logger) LoggerFactory.getLogger(AuditMessageHandlerC.class)).addAppender(appender);
    }

    @After
    public void tearDown() {
        ((Logger) LoggerFactory.getLogger(AuditMessageHandlerC.class)).detachAppender(appender);
        // Delivery is stopped and JMS shut down, so the next test deploys against a fresh topic.
        JBossMDBHandlerC.stopDelivery();
        new JMSShutdown().shutdown(null, null);
    }

    /**
     * An objectId of 0 marks an unstored event that is rebuilt from these properties. stringArg1
     * travels in the map body rather than as a property.
     */
    private static void send(long objectId, long userId) throws Exception {
        MapMessage message = JMSManager.getInstance().createMapMessage("TOPIC.AUDIT");
        message.setLongProperty("objectId", objectId);
        message.setStringProperty("action", "CREATE");
        message.setStringProperty("component", "TRADECHANNEL");
        message.setLongProperty("userId", userId);
        message.setLongProperty("namespaceId", 1);
        message.setString("stringArg1", "ESP");
        JMSManager.getInstance().sendMessage("TOPIC.AUDIT", message);
    }

    @Test
    public void storedAndUnstoredEventsAreReadFromTheDatabaseAndWhatIsMissingIsReported() throws Exception {
        User integral = UserFactory.getUser("Integral@MAIN");
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(integral));
        AuditEvent stored = AuditFactory.newAuditEvent("TRADECHANNEL", "CREATE");
        stored.setUser(integral);
        AuditServiceFactory.getDbAuditService().audit(new AuditEvent[] {stored});
        // This is the id the database gave the event just stored.
        long storedId = ((AuditEvent) PersistenceFactory.newSession().readAllObjects(AuditEventC.class).get(0)).getObjectID();

        // in the order sent: the stored event and Integral are found, user 999 and event 999 aren't
        send(storedId, integral.getObjectID());
        send(0, integral.getObjectID());
        // No user 999 exists, so rebuilding this event fails at its user.
        send(0, 999);
        // No event is stored with id 999.
        send(999, integral.getObjectID());

        // Only two warnings are expected, in the order sent; the first two messages report
        // nothing. A null after 10 s means nothing was reported in time.
        ILoggingEvent first = logged.poll(10, TimeUnit.SECONDS);
        assertNotNull(first);
        assertEquals("AuditMessageHandlerC: user 999 not found.", first.getFormattedMessage());
        ILoggingEvent second = logged.poll(10, TimeUnit.SECONDS);
        assertNotNull(second);
        assertEquals("AuditMessageHandlerC: no audit found in db with id 999", second.getFormattedMessage());
    }
}
