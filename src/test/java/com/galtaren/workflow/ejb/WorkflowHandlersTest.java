package com.galtaren.workflow.ejb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.configuration.JNDIEntryC;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

/**
 * The workflow beans as the server deploys them (JMSMDB.xml, META-INF/ejb-jar.xml): the business
 * events of the audit topic reach the workflow message handler, which runs them as the user of
 * its deployment; the workflow subtopics reach the workflow handler, which runs an XML message as
 * the Integral user. Both users are read from the database, which refuses the session here.
 */
public class WorkflowHandlersTest {

    private final BlockingQueue<ILoggingEvent> logged = new LinkedBlockingQueue<ILoggingEvent>();
    private final AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
        protected void append(ILoggingEvent event) {
            logged.add(event);
        }
    };

    /** Adds the destination to the JMS configuration where it doesn't name it yet. */
    static void destination(String jndiName, String jmsName) {
        JMSMBeanC jms = JMSMBeanC.getInstance();
        if (jms.getDestination(jndiName) == null) {
            JNDIEntryC entry = new JNDIEntryC();
            entry.setJndiName(jndiName);
            entry.setJmsName(jmsName);
            entry.setJmsBroker(jms.getDefaultBroker());
            jms.addJNDIEntry(entry);
        }
    }

    @Before
    public void deployBeans() {
        IdcMBeanC.setShouldReadFromDB(false);
        JBossMDBHandlerC.stopDelivery();
        destination("TOPIC.AUDIT", "TOPIC.AUDIT");
        destination("workflow", "WORKFLOW");
        destination("workflow.subtopics", "WORKFLOW.*.*.*.*");
        new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());
        appender.start();
        ((Logger) LoggerFactory.getLogger(WorkflowMessageHandlerC.class)).addAppender(appender);
        ((Logger) LoggerFactory.getLogger(WorkflowHandlerC.class)).addAppender(appender);
    }

    @After
    public void tearDown() {
        ((Logger) LoggerFactory.getLogger(WorkflowMessageHandlerC.class)).detachAppender(appender);
        ((Logger) LoggerFactory.getLogger(WorkflowHandlerC.class)).detachAppender(appender);
        JBossMDBHandlerC.stopDelivery();
        new JMSShutdown().shutdown(null, null);
    }

    /** @return the next warning or error logged on a thread of the broker's sessions, or null */
    private ILoggingEvent deliveredEvent() throws InterruptedException {
        for (ILoggingEvent event; (event = logged.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (event.getThreadName().startsWith("ActiveMQ") && event.getLevel().isGreaterOrEqual(Level.WARN)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void auditBusinessEventReachesTheMessageHandlerWhichFindsNoDeploymentUser() throws Exception {
        WorkflowMessage event = MessageFactory.newWorkflowMessage();
        event.setTopic("AUDIT");
        event.setEventName("CREATE");
        BusinessEventsManager.getInstance().update("TOPIC.AUDIT", event, new HashMap(),
                BusinessEventsManager.SERIALIZE_AS_BINARY, null, null);

        ILoggingEvent handled = deliveredEvent();
        assertNotNull(handled);
        assertTrue(handled.getFormattedMessage(), handled.getFormattedMessage().endsWith("_sessionContext is null for _userpathIntegral@MAIN"));
    }

    @Test
    public void xmlOnAWorkflowSubtopicReachesTheHandlerWhichStopsAtTheDatabase() throws Exception {
        TextMessage message = JMSManager.getInstance().createTextMessage("workflow");
        message.setText("<workflowMessage><event>verify</event></workflowMessage>");
        JMSManager.getInstance().sendMessageToSubTopic("workflow", "verify.user.FI1.trader1", message);

        ILoggingEvent handled = deliveredEvent();
        assertNotNull(handled);
        assertTrue(handled.getFormattedMessage(), handled.getFormattedMessage().startsWith("WorkflowHandler: onMessage(): exception"));
        assertTrue(handled.getFormattedMessage(), handled.getFormattedMessage().contains("license key is missing"));
    }
}
