package com.galtaren.rule.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.PredicateConditionC;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetC;
import com.galtaren.rule.SetPropertyActionC;
import com.galtaren.rule.TimeConditionC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.UserFactory;
import com.galtaren.util.EjbFactory;
import com.galtaren.xml.mapping.XMLMappingLoaderC;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Time;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rule engine bean, reached through EjbFactory as the workflow handler reaches it, behind the
 * licence check: it runs a rule set read from the database, or loaded from an XML file through the
 * mapping IFS, on a workflow message, each rule's actions in turn. The rule sets (two rules, each
 * copying one property of the message to another) are written in a transaction of the starter
 * package's user, and in a file.
 */
public class RuleEngineTest {

    @BeforeClass
    public static void writeRuleSet() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(UserFactory.getUser("Integral@MAIN")));
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
        RuleSet ruleSet = (RuleSet) tx.getUOW().registerObject(new RuleSetC());
        ruleSet.setShortName("Verify");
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
        PersistenceTestSupport.beginBehindLicenceCheck().getIdentityMapAccessor().initializeAllIdentityMaps();
    }

    @Test
    public void beanRunsTheRulesOfARuleSetReadFromTheDatabase() throws Exception {
        RuleSet ruleSet = (RuleSet) QueryFactory.getQueryService().find(RuleSetC.class, "Verify");
        assertEquals(2, ruleSet.getRules().size());
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setEventName("verify");
        message.setTopic("Trade");

        ((RuleEngine) EjbFactory.getObject(RuleEngine.JNDI_NAME)).execute(ruleSet, message);

        assertEquals("verify", message.getNote());
        assertEquals("Trade", message.getStatusName());
    }

    /** A rule moved before another keeps its place in its rule set, so taking it out by name stops it running. */
    @Test
    public void aRuleMovedBeforeAnotherIsTakenOutOfItsRuleSetByName() throws Exception {
        RuleSet ruleSet = new RuleSetC();
        String[][] copies = {{"eventName", "note"}, {"topic", "statusName"}};
        for (String[] copy : copies) {
            Rule rule = new RuleC();
            rule.setName(copy[1]);
            rule.setRuleSet(ruleSet);
            SetPropertyActionC action = new SetPropertyActionC();
            action.setFromProperty(copy[0]);
            action.setToProperty(copy[1]);
            rule.addAction(action);
            ruleSet.addRule(rule);
        }
        ruleSet.getRule("statusName").setSortOrder(-10);
        ruleSet.setRule("statusName", null);
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setEventName("verify");
        message.setTopic("Trade");

        ((RuleEngine) EjbFactory.getObject(RuleEngine.JNDI_NAME)).execute(ruleSet, message);

        assertEquals(1, ruleSet.getRules().size());
        assertEquals("verify", message.getNote());
        assertNull(message.getStatusName());
    }

    /** An action reads "$time.GMT" as the time now in that zone. */
    @Test
    public void anActionCopiesTheTimeInANamedZone() throws Exception {
        RuleSet ruleSet = new RuleSetC();
        Rule rule = new RuleC();
        rule.setName("stamp");
        rule.setRuleSet(ruleSet);
        SetPropertyActionC action = new SetPropertyActionC();
        action.setFromProperty("$time.GMT");
        action.setToProperty("object");
        rule.addAction(action);
        ruleSet.addRule(rule);
        WorkflowMessage message = MessageFactory.newWorkflowMessage();

        ((RuleEngine) EjbFactory.getObject(RuleEngine.JNDI_NAME)).execute(ruleSet, message);

        assertTrue(String.valueOf(message.getObject()), message.getObject() instanceof java.sql.Time);
    }

    /** A null value is copied as it is when the action has a format pattern. */
    @Test
    public void anActionWithAFormatPatternCopiesANullValue() throws Exception {
        SetPropertyActionC action = new SetPropertyActionC();
        action.setFromProperty("note");
        action.setFormatPattern("{0}");
        action.setToProperty("statusName");
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setStatusName("verify");

        action.execute(message);

        assertNull(message.getStatusName());
    }

    /** A rule's time conditions are sorted when one of them has no start time, which means now. */
    @Test
    public void aRuleRunsWhoseConditionsHoldATimeConditionWithoutAStartTime() throws Exception {
        TimeConditionC untilNow = new TimeConditionC();
        untilNow.setPropertyName("$time");
        untilNow.setOp1("LE");
        TimeConditionC atNoon = new TimeConditionC();
        atNoon.setPropertyName("$time");
        atNoon.setOp1("EQ");
        atNoon.setTime1(Time.valueOf("12:00:00"));
        PredicateConditionC either = new PredicateConditionC();
        either.setMethod("OR");
        either.setOwnedConditions(Arrays.asList(untilNow, atNoon));
        RuleSet ruleSet = new RuleSetC();
        Rule rule = new RuleC();
        rule.setName("note");
        rule.setRuleSet(ruleSet);
        rule.setCondition(either);
        SetPropertyActionC action = new SetPropertyActionC();
        action.setFromProperty("eventName");
        action.setToProperty("note");
        rule.addAction(action);
        ruleSet.addRule(rule);
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setEventName("verify");

        ((RuleEngine) EjbFactory.getObject(RuleEngine.JNDI_NAME)).execute(ruleSet, message);

        assertEquals("verify", message.getNote());
    }

    @Test
    public void beanRunsARuleSetLoadedFromAnXMLFileThroughTheMappingIFS() throws Exception {
        new XMLMappingLoaderC().preload();
        Path file = Files.createTempFile("VerifyRuleSet", ".xml");
        Files.write(file, ("<ruleSet short-name=\"Verify\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<rule name=\"note\"><action xsi:type=\"java:com.galtaren.rule.SetPropertyActionC\" from-property=\"eventName\" to-property=\"note\"/></rule>"
                + "<rule name=\"status\"><action xsi:type=\"java:com.galtaren.rule.SetPropertyActionC\" from-property=\"topic\" to-property=\"statusName\"/></rule>"
                + "</ruleSet>").getBytes());
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setEventName("verify");
        message.setTopic("Trade");
        RuleEngine engine = (RuleEngine) EjbFactory.getObject(RuleEngine.JNDI_NAME);

        engine.execute(file.toString(), message);

        assertEquals("verify", message.getNote());
        assertEquals("Trade", message.getStatusName());
        WorkflowMessage unrun = MessageFactory.newWorkflowMessage();
        try {
            engine.execute("com/galtaren/rule/Unknown.xml", unrun);
            fail("a rule set was run from no resource");
        } catch (Exception expected) {
            assertTrue(String.valueOf(expected), String.valueOf(expected).contains("Error loading XML Resource com/galtaren/rule/Unknown.xml"));
        }
        assertNull(unrun.getNote());
    }
}
