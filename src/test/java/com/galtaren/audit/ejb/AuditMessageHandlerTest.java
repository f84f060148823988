package com.galtaren.audit.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.query.QueryServiceC;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.MapMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

/**
 * The audit message handler as the server deploys it on the audit topic (JMSMDB.xml): an audit
 * message that was never stored (objectId 0) is rebuilt from its properties, starting with its
 * user, which is read through the query service from the database, refused here.
 */
public class AuditMessageHandlerTest {

    private final Logger queryLog = (Logger) LoggerFactory.getLogger(QueryServiceC.class);
    private Level queryLevel;
    private final BlockingQueue<ILoggingEvent> logged = new LinkedBlockingQueue<ILoggingEvent>();
    private final AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
        protected void append(ILoggingEvent event) {
            logged.add(event);
        }
    };

    @Before
    public void deployBeans() {
        IdcMBeanC.setShouldReadFromDB(false);
        JBossMDBHandlerC.stopDelivery();
        new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());
        queryLevel = queryLog.getLevel();
        queryLog.setLevel(Level.DEBUG);
        appender.start();
        queryLog.addAppender(appender);
    }

    @After
    public void tearDown() {
        queryLog.detachAppender(appender);
        queryLog.setLevel(queryLevel);
        JBossMDBHandlerC.stopDelivery();
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void unstoredAuditMessageIsRebuiltFromItsUserInTheDatabase() throws Exception {
        MapMessage message = JMSManager.getInstance().createMapMessage("TOPIC.AUDIT");
        message.setLongProperty("objectId", 0);
        message.setStringProperty("action", "CREATE");
        message.setStringProperty("component", "TRADECHANNEL");
        message.setLongProperty("userId", 7);
        message.setLongProperty("namespaceId", 3);
        message.setString("stringArg1", "trader1");
        JMSManager.getInstance().sendMessage("TOPIC.AUDIT", message);

        ILoggingEvent handled = logged.poll(10, TimeUnit.SECONDS);
        assertNotNull(handled);
        assertTrue(handled.getFormattedMessage(), handled.getFormattedMessage().startsWith("QS.getNewPersistenceSession : Error getting a new persistence session"));
        assertEquals(PersistenceException.class.getName(), handled.getThrowableProxy().getClassName());
    }
}
