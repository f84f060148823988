package com.galtaren.workflow.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetC;
import com.galtaren.rule.SetPropertyActionC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.UserFactory;
import com.galtaren.util.EjbFactory;


import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The workflow service bean, reached through EjbFactory, behind the licence check: a message is
 * processed by the rule set that its deployment names (RuleSetName), read from the database; while
 * no rule set of that name is there, the service says so and the message passes through untouched.
 */
public class WorkflowServiceTest {

    private static ServerSession database;

    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        database = PersistenceTestSupport.beginBehindLicenceCheck();
    }

    /**
     * Builds a fresh message with event name verify and topic Trade, and runs it through the bean
     * as any caller would. The rule set written below copies exactly these two values.
     */
    private static WorkflowMessage process() throws Exception {
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setEventName("verify");
        message.setTopic("Trade");
        ((WorkflowService) EjbFactory.getObject("WorkflowService")).process(message);
        return message;
    }

    @Test
    public void beanProcessesAMessageByTheRuleSetOfItsDeploymentOnceItIsWritten() throws Exception {
        // The appender catches the service's not-found line. It is detached in finally so that
        // later logging does not keep feeding this list.
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger serviceLog = (Logger) LoggerFactory.getLogger(XMLWorkflowServiceC.class);
        serviceLog.addAppender(logged);
        WorkflowMessage unprocessed;
        try {
            unprocessed = process();
        } finally {
            serviceLog.detachAppender(logged);
        }
        assertNull(unprocessed.getNote());
        // The test expects the not-found line to be the first event the service logs during this
        // call.
        assertEquals("RuleBasedServiceC: Ruleset WorkflowServiceRuleSet not found.", logged.list.get(0).getFormattedMessage());

        // Registering and committing objects needs the session context of a user. It is cleared
        // again after the commit.
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(UserFactory.getUser("Integral@MAIN")));
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
        RuleSet ruleSet = (RuleSet) tx.getUOW().registerObject(new RuleSetC());
        ruleSet.setShortName("WorkflowServiceRuleSet");
        // Each pair is {from, to}: eventName goes to note, and topic goes to statusName. Each rule
        // is named after the property it sets.
        String[][] copies = {{"eventName", "note"}, {"topic", "statusName"}};
        for (String[] copy : copies) {
            Rule rule = (Rule) tx.getUOW().registerObject(new RuleC());
            rule.setName(copy[1]);
            rule.setRuleSet(ruleSet);
            SetPropertyActionC action = (SetPropertyActionC) tx.getUOW().registerObject(new SetPropertyActionC());
            action.setFromProperty(copy[0]);
            action.setToProperty(copy[1]);
            rule.addAction(action);
            ruleSet.addRule(rule);
        }
        tx.commit();
        IdcSessionManager.getInstance().setSessionContext(null);
        // Clearing the identity maps makes the next look-up read the new rule set from the
        // database instead of from objects cached by the first call.
        database.getIdentityMapAccessor().initializeAllIdentityMaps();

        WorkflowMessage processed = process();
        assertEquals("verify", processed.getNote());
        assertEquals("Trade", processed.getStatusName());
        assertNull(processed.getErrors());
    }
}
