package com.galtaren.workflow.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditFactory;
import com.galtaren.audit.AuditServiceFactory;
import com.galtaren.audit.configuration.AuditConfigurationFactory;
import com.galtaren.audit.configuration.AuditConfigurationMBean;
import com.galtaren.finance.dealing.workflow.WorkflowMessageSender;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.ObjectMessage;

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
 * events that the audit service sends to the audit topic reach the workflow message handler,
 * which runs them as the user of its deployment; the workflow messages on the subtopics of the
 * workflow topic reach the workflow handler, which runs them as the user of their receiver, read
 * from the database, which refuses the session here.
 */
public class WorkflowHandlersTest {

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
        // the user of the message handler's deployment, as the reference data holds it
        Namespace main = EntityFactory.newNamespace("MAIN");
        main.setNamespace(main);
        Organization org = UserFactory.newOrganization();
        org.setShortName("MAIN");
        org.setNamespace(main);
        User integral = UserFactory.newUser("Integral");
        integral.setNamespace(main);
        integral.setOrganization(org);
        UserFactory.loadUser(integral);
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

    /** @return the next event logged (on the thread that delivers the message) that holds one of the texts, or null */
    private ILoggingEvent deliveredEvent(String... texts) throws InterruptedException {
        for (ILoggingEvent event; (event = logged.poll(10, TimeUnit.SECONDS)) != null; ) {
            for (String text : texts) {
                if (event.getFormattedMessage().contains(text)) {
                    return event;
                }
            }
        }
        return null;
    }

    @Test
    public void auditEventReachesTheMessageHandlerAsTheUserOfItsDeployment() throws Exception {
        Logger handlerLog = (Logger) LoggerFactory.getLogger(WorkflowMessageHandlerC.class);
        Level handlerLevel = handlerLog.getLevel();
        handlerLog.setLevel(Level.DEBUG);
        IdcMBeanC audit = (IdcMBeanC) AuditConfigurationFactory.getAuditConfigurationMBean();
        audit.setProperty(AuditConfigurationMBean.DATABASE_COMMIT_ENABLED, "false", 0, null);
        audit.setProperty(AuditConfigurationMBean.JMS_MESSAGE_SEND_ENABLED, "true", 0, null);
        // outside a transaction the event goes out at once (in one, at its commit)
        IdcTransaction open = IdcSessionManager.getInstance().getTransaction();
        IdcSessionManager.getInstance().setTransaction(null);
        try {
            AuditEvent event = AuditFactory.newAuditEvent();
            event.setComponent("TRADECHANNEL");
            event.setAction("CREATE");
            event.setUser(UserFactory.newUser("trader1"));
            event.setNamespace(new NamespaceC());
            AuditServiceFactory.getDbAuditService().audit(event);
        } finally {
            IdcSessionManager.getInstance().setTransaction(open);
            audit.setProperty(AuditConfigurationMBean.DATABASE_COMMIT_ENABLED, "true", 0, null);
            audit.setProperty(AuditConfigurationMBean.JMS_MESSAGE_SEND_ENABLED, "false", 0, null);
        }

        ILoggingEvent handled = deliveredEvent("WorkflowMessageHandlerC.onMessage");
        handlerLog.setLevel(handlerLevel);
        assertNotNull(handled);
        String message = handled.getFormattedMessage();
        assertTrue(message, message.startsWith("WorkflowMessageHandlerC.onMessage: Processing BusinessEvent"));
        assertTrue(message, message.contains("topic    = AUDIT") && message.contains("event    = CREATE"));
        // the session user, as the log tells it
        assertTrue(handled.getMDCPropertyMap().get("userName").startsWith("Integral@MAIN"));
    }

    @Test
    public void workflowMapOnASubtopicReachesTheHandlerWhichFindsNoReceiverWithoutTheDatabase() throws Exception {
        // the map of a workflow message as WorkflowMessageSender makes it, on its subtopic
        HashMap map = new HashMap();
        map.put(WorkflowMessageSender.EVENT, "verify");
        map.put(WorkflowMessageSender.TOPIC, "Trade");
        map.put(WorkflowMessageSender.TO_CLASS_NAME, UserC.class.getName());
        map.put(WorkflowMessageSender.TO_OBJECT_ID, Long.valueOf(42));
        map.put(WorkflowMessageSender.OBJECT_CLASS_NAME, UserC.class.getName());
        map.put(WorkflowMessageSender.OBJECT_OBJECT_ID, Long.valueOf(42));
        ObjectMessage message = JMSManager.getInstance().createObjectMessage(WorkflowMessageSender.DESTINATION_WORKFLOW);
        message.setObject(map);
        JMSManager.getInstance().sendMessageToSubTopic(WorkflowMessageSender.DESTINATION_WORKFLOW, "verify.user.FI1.trader1", message);

        ILoggingEvent handled = deliveredEvent("WorkflowHandler: processWorkflowMessage(Map)");
        assertNotNull(handled);
        assertEquals("WorkflowHandler: processWorkflowMessage(Map): cannot find message toChannel", handled.getFormattedMessage());
    }
}
