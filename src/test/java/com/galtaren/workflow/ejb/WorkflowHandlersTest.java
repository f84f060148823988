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
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetC;
import com.galtaren.rule.SetPropertyActionC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.ObjectMessage;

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
 * The workflow beans as the server deploys them (JMSMDB.xml, META-INF/ejb-jar.xml), behind the
 * licence check: the business events that the audit service sends to the audit topic reach the
 * workflow message handler, which runs them as the user of its deployment, read from the database,
 * by the rule set that its deployment names (RuleSetName), read from the database;
 * the workflow messages on the subtopics of the workflow topic reach the workflow handler, which
 * reads their receiver and object from the database and runs them, as the receiver, by the rule
 * set of the receiver's organization. The starter package, an organization FI1 with the users
 * trader1 and trader2 are loaded by the package loader; FI1's rule set and the message handler's
 * (one rule each: the message's event name becomes its note) are written in a transaction.
 */
public class WorkflowHandlersTest {

    /**
     * Object ids read once in the set-up, matched against the "(userId,N)" text of the logged
     * events.
     */
    private static long trader1;
    private static long trader2;
    private static long integral;

    /**
     * Events are logged on the thread that delivers the message; the test thread waits on this
     * queue with a timeout.
     */
    private final BlockingQueue<ILoggingEvent> logged = new LinkedBlockingQueue<ILoggingEvent>();
    private final AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
        protected void append(ILoggingEvent event) {
            // the event's MDC (the session user) is taken on the thread that logs it
            event.prepareForDeferredProcessing();
            logged.add(event);
        }
    };
    /**
     * Indexed by the tests: 0 is the message handler, 1 the workflow handler, 2 the rule set.
     */
    private final Logger[] logs = {(Logger) LoggerFactory.getLogger(WorkflowMessageHandlerC.class),
            (Logger) LoggerFactory.getLogger(WorkflowHandlerC.class), (Logger) LoggerFactory.getLogger(RuleSetC.class)};

    @BeforeClass
    public static void loadUsersAndRuleSet() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        Path folder = Files.createTempDirectory("users");
        Files.write(folder.resolve("manifest.txt"), "Namespace\nOrganization\nUser\n".getBytes());
        Files.write(folder.resolve("Namespace.csv"), "ShortName,LongName,Description\nFI1,Bank One,A customer's namespace\n".getBytes());
        Files.write(folder.resolve("Organization.csv"), "ShortName,LongName,Description,Namespace\nFI1,Bank One,A customer,FI1\n".getBytes());
        Files.write(folder.resolve("User.csv"), "ShortName,LongName,Description,Namespace,Organization\ntrader1,Trader One,A trader,FI1,FI1\ntrader2,Trader Two,A trader,FI1,FI1\n".getBytes());
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
        // read as a server that starts on these rows reads them
        PersistenceTestSupport.beginBehindLicenceCheck().getIdentityMapAccessor().initializeAllIdentityMaps();

        User user = UserFactory.getUser("Integral@MAIN");
        integral = user.getObjectID();
        trader1 = UserFactory.getUser("trader1@FI1").getObjectID();
        trader2 = UserFactory.getUser("trader2@FI1").getObjectID();
        // The rule sets are written as the starter package's user in MAIN; the context is cleared
        // after the commit so nothing later runs as it.
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(user));
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
        // FI1 is registered in the transaction's unit of work so that setting its rule set is
        // committed.
        Organization fi1 = (Organization) tx.getUOW().registerObject(QueryFactory.getQueryService().find(OrganizationC.class, "FI1"));
        fi1.setRuleSet(newRuleSet(tx, "FI1Workflow"));
        // Attached to no organization; the message handler finds it by the name its deployment
        // gives.
        newRuleSet(tx, "WorkflowMessageHandlerRuleSet");
        tx.commit();
        IdcSessionManager.getInstance().setSessionContext(null);
    }

    /** @return a new rule set of one rule: the message's event name becomes its note */
    private static RuleSet newRuleSet(IdcTransaction tx, String name) throws Exception {
        // Every object is registered so the commit writes it, and the rule is tied to the set from
        // both ends.
        RuleSet ruleSet = (RuleSet) tx.getUOW().registerObject(new RuleSetC());
        ruleSet.setShortName(name);
        Rule rule = (Rule) tx.getUOW().registerObject(new RuleC());
        rule.setName("note");
        rule.setRuleSet(ruleSet);
        SetPropertyActionC action = (SetPropertyActionC) tx.getUOW().registerObject(new SetPropertyActionC());
        action.setFromProperty("eventName");
        action.setToProperty("note");
        rule.addAction(action);
        ruleSet.addRule(rule);
        return ruleSet;
    }

    @Before
    public void deployBeans() {
        IdcMBeanC.setShouldReadFromDB(false);
        // Delivery still running from an earlier test is stopped before the beans are deployed
        // again.
        JBossMDBHandlerC.stopDelivery();
        new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());
        // Started before it is attached; a stopped appender drops events.
        appender.start();
        for (Logger log : logs) {
            log.addAppender(appender);
        }
    }

    @After
    public void tearDown() {
        for (Logger log : logs) {
            log.detachAppender(appender);
        }
        // Delivery stops before JMS is shut down.
        JBossMDBHandlerC.stopDelivery();
        new JMSShutdown().shutdown(null, null);
    }

    /**
     * @return the next event logged (on the thread that delivers the message) that holds all the
     * texts, or null; the business events of the set-up's own commit may come in between
     */
    private ILoggingEvent deliveredEvent(String... texts) throws InterruptedException {
        // Waits up to 10 seconds for each event and discards those that don't match, so calls must
        // ask for events in the order they are logged.
        for (ILoggingEvent event; (event = logged.poll(10, TimeUnit.SECONDS)) != null; ) {
            boolean all = true;
            for (String text : texts) {
                // An event matches only if it holds every text.
                all &= event.getFormattedMessage().contains(text);
            }
            if (all) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void auditEventReachesTheMessageHandlerWhichRunsItByTheRuleSetOfItsDeployment() throws Exception {
        Logger handlerLog = logs[0];
        Level handlerLevel = handlerLog.getLevel();
        // onMessage is logged at debug; the old level is put back afterwards.
        handlerLog.setLevel(Level.DEBUG);
        Level ruleSetLevel = logs[2].getLevel();
        logs[2].setLevel(Level.DEBUG);
        IdcMBeanC audit = (IdcMBeanC) AuditConfigurationFactory.getAuditConfigurationMBean();
        // The audit event goes to JMS only, not to the database; the finally restores both
        // settings.
        audit.setProperty(AuditConfigurationMBean.DATABASE_COMMIT_ENABLED, "false", ConfigurationProperty.DYNAMIC_SCOPE, null);
        audit.setProperty(AuditConfigurationMBean.JMS_MESSAGE_SEND_ENABLED, "true", ConfigurationProperty.DYNAMIC_SCOPE, null);
        try {
            AuditEvent event = AuditFactory.newAuditEvent();
            event.setComponent("TRADECHANNEL");
            event.setAction("CREATE");
            event.setUser(UserFactory.getUser("trader1@FI1"));
            event.setNamespace(UserFactory.getNamespace("FI1"));
            AuditServiceFactory.getDbAuditService().audit(event);
        } finally {
            audit.setProperty(AuditConfigurationMBean.DATABASE_COMMIT_ENABLED, "true", ConfigurationProperty.DYNAMIC_SCOPE, null);
            audit.setProperty(AuditConfigurationMBean.JMS_MESSAGE_SEND_ENABLED, "false", ConfigurationProperty.DYNAMIC_SCOPE, null);
        }

        // The user id text comes from the event's fields, which name trader1.
        ILoggingEvent handled = deliveredEvent("WorkflowMessageHandlerC.onMessage", "(userId," + trader1 + ")");
        ILoggingEvent finished = deliveredEvent("Finish RuleSet", "(userId," + trader1 + ")");
        // The levels are restored only after both waits, since the debug lines are logged on the
        // delivering thread while the test waits.
        handlerLog.setLevel(handlerLevel);
        logs[2].setLevel(ruleSetLevel);
        assertNotNull(handled);
        String message = handled.getFormattedMessage();
        assertTrue(message, message.startsWith("WorkflowMessageHandlerC.onMessage: Processing BusinessEvent"));
        assertTrue(message, message.contains("topic    = AUDIT") && message.contains("event    = CREATE"));
        // the session user, as the log tells it
        assertTrue(handled.getMDCPropertyMap().get("userName").startsWith("Integral@MAIN"));
        // the rule set WorkflowMessageHandlerRuleSet (ejb-jar.xml) ran on it
        assertNotNull(finished);
        // The rule wrote the event name into the note.
        assertTrue(finished.getFormattedMessage(), finished.getFormattedMessage().contains("note     = CREATE"));
    }

    /** sets the property that the rule of the message handler's rule set writes the event name to */
    private static void setNoteProperty(String property) throws Exception {
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(UserFactory.getUser("Integral@MAIN")));
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
        // Found by its name, as the message handler finds it.
        RuleSet ruleSet = (RuleSet) QueryFactory.getQueryService().find(RuleSet.class, "WorkflowMessageHandlerRuleSet");
        Rule rule = (Rule) ruleSet.getRules().iterator().next();
        // The action is registered in the transaction so its new property is committed.
        SetPropertyActionC action = (SetPropertyActionC) tx.getUOW().registerObject(rule.getActions().iterator().next());
        action.setToProperty(property);
        tx.commit();
        IdcSessionManager.getInstance().setSessionContext(null);
    }

    @Test
    public void businessEventWhoseRuleSetFailsIsDeliveredAgain() throws Exception {
        Logger handlerLog = logs[0];
        Level handlerLevel = handlerLog.getLevel();
        handlerLog.setLevel(Level.DEBUG);
        IdcMBeanC audit = (IdcMBeanC) AuditConfigurationFactory.getAuditConfigurationMBean();
        // the rule set's one rule now fails: a workflow message has no property noSuchProperty
        setNoteProperty("noSuchProperty");
        audit.setProperty(AuditConfigurationMBean.DATABASE_COMMIT_ENABLED, "false", ConfigurationProperty.DYNAMIC_SCOPE, null);
        audit.setProperty(AuditConfigurationMBean.JMS_MESSAGE_SEND_ENABLED, "true", ConfigurationProperty.DYNAMIC_SCOPE, null);
        try {
            AuditEvent event = AuditFactory.newAuditEvent();
            event.setComponent("TRADECHANNEL");
            event.setAction("UPDATE");
            event.setUser(UserFactory.getUser("trader2@FI1"));
            event.setNamespace(UserFactory.getNamespace("FI1"));
            AuditServiceFactory.getDbAuditService().audit(event);

            // its first delivery fails in the rule set; the event is delivered again, not lost
            assertNotNull(deliveredEvent("Processing BusinessEvent", "(action,UPDATE)", "(userId," + trader2 + ")"));
            // A second matching event shows the failed delivery was made again.
            assertNotNull(deliveredEvent("Processing BusinessEvent", "(action,UPDATE)", "(userId," + trader2 + ")"));
        } finally {
            audit.setProperty(AuditConfigurationMBean.DATABASE_COMMIT_ENABLED, "true", ConfigurationProperty.DYNAMIC_SCOPE, null);
            audit.setProperty(AuditConfigurationMBean.JMS_MESSAGE_SEND_ENABLED, "false", ConfigurationProperty.DYNAMIC_SCOPE, null);
            handlerLog.setLevel(handlerLevel);
            // Restored in the finally so the next test's rule set writes the note again.
            setNoteProperty("note");
        }
    }

    private static void send(long to, long object) throws Exception {
        // the map of a workflow message as WorkflowMessageSender makes it, on its subtopic
        HashMap map = new HashMap();
        map.put(WorkflowMessageSender.EVENT, "verify");
        map.put(WorkflowMessageSender.TOPIC, "Trade");
        map.put(WorkflowMessageSender.TO_CLASS_NAME, UserC.class.getName());
        // Ids are put as Long objects.
        map.put(WorkflowMessageSender.TO_OBJECT_ID, Long.valueOf(to));
        map.put(WorkflowMessageSender.OBJECT_CLASS_NAME, UserC.class.getName());
        map.put(WorkflowMessageSender.OBJECT_OBJECT_ID, Long.valueOf(object));
        ObjectMessage message = JMSManager.getInstance().createObjectMessage(WorkflowMessageSender.DESTINATION_WORKFLOW);
        message.setObject(map);
        // Every send uses this subtopic; the receiver is the map's TO_OBJECT_ID, not the subtopic.
        JMSManager.getInstance().sendMessageToSubTopic(WorkflowMessageSender.DESTINATION_WORKFLOW, "verify.user.FI1.trader1", message);
    }

    @Test
    public void workflowMapsRunByTheRuleSetOfTheReceiversOrganizationOrAreRefused() throws Exception {
        Logger ruleSetLog = logs[2];
        Level ruleSetLevel = ruleSetLog.getLevel();
        ruleSetLog.setLevel(Level.DEBUG);
        try {
            // trader1 receives, trader2 is the object.
            send(trader1, trader2);
            ILoggingEvent finished = deliveredEvent("Finish RuleSet", "event    = verify");
            assertNotNull(finished);
            String message = finished.getFormattedMessage();
            assertTrue(message, message.contains("note     = verify"));
            // Run as the receiver, whose namespace path is MAIN.FI1.
            assertTrue(finished.getMDCPropertyMap().get("userName").startsWith("trader1@MAIN.FI1"));

            // Integral's organization has no rule set; no receiver 999
            send(integral, trader2);
            // Only the message text is compared.
            assertEquals("WorkflowHandler: processWorkflowMessage(): no rule set found to process the workflow message.",
                    deliveredEvent("no rule set").getFormattedMessage());
            send(999, trader2);
            assertEquals("WorkflowHandler: processWorkflowMessage(Map): cannot find message toChannel",
                    deliveredEvent("toChannel").getFormattedMessage());
        } finally {
            ruleSetLog.setLevel(ruleSetLevel);
        }
    }
}
