package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetC;
import com.galtaren.rule.SetPropertyAction;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The XML loader, run as the README runs it, behind the licence check: a file that is no data set
 * is bound through the mapping IFS (a rule set with its rules and their actions) in a transaction
 * of the user given, and committed.
 */
public class XMLLoaderTest {

    private static Path file;

    @BeforeClass
    public static void writeFile() throws Exception {
        // The starter package gives the user Integral that the loader's transaction runs as.
        PersistenceTestSupport.loadStarterPackage();
        file = Files.createTempFile("LoadedRuleSet", ".xml");
        // Each action's xsi:type names, after java:, the class it is bound to; the two rules copy
        // different properties so the read-back can tell them apart.
        Files.write(file, ("<ruleSet xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><short-name>Loaded</short-name>"
                + "<rule><name>note</name><action xsi:type=\"java:com.galtaren.rule.SetPropertyActionC\" from-property=\"eventName\" to-property=\"note\"/></rule>"
                + "<rule><name>status</name><action xsi:type=\"java:com.galtaren.rule.SetPropertyActionC\" from-property=\"topic\" to-property=\"statusName\"/></rule>"
                + "</ruleSet>").getBytes());
    }

    @Test
    public void theRuleSetOfTheFileIsWrittenAndReadBack() throws Exception {
        // -user names the user of the transaction; the second test shows that an unknown one
        // writes nothing.
        XMLLoaderC.main(new String[] {"-standalone", "-user", "Integral", "-insert", "-f", file.toString()});

        // Cleared so the rule set is read from the database, not from the objects the loader
        // bound.
        PersistenceTestSupport.beginBehindLicenceCheck().getIdentityMapAccessor().initializeAllIdentityMaps();
        RuleSet ruleSet = (RuleSet) QueryFactory.getQueryService().find(RuleSetC.class, "Loaded");
        assertEquals(2, ruleSet.getRules().size());
        StringBuilder copies = new StringBuilder();
        for (Iterator rules = ruleSet.getRules().iterator(); rules.hasNext();) {
            Rule rule = (Rule) rules.next();
            SetPropertyAction action = (SetPropertyAction) rule.getActions().iterator().next();
            copies.append(rule.getName()).append(':').append(action.getFromProperty()).append(' ');
        }
        // contains on both pairs, as the order of the rules collection is not relied on.
        assertTrue(copies.toString(), copies.toString().contains("note:eventName") && copies.toString().contains("status:topic"));
    }

    @Test
    public void anUnknownUserIsReportedAndNothingIsWritten() throws Exception {
        // Counted first, as the other test may already have written Loaded; JUnit does not promise
        // the order of the tests.
        int ruleSets = QueryFactory.getQueryService().findAll(RuleSetC.class).size();
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger loadersLog = (Logger) LoggerFactory.getLogger("com.galtaren.dbms.loader");
        loadersLog.addAppender(logged);
        try {
            XMLLoaderC.main(new String[] {"-standalone", "-user", "Nobody", "-insert", "-f", file.toString()});
        } finally {
            loadersLog.detachAppender(logged);
        }

        boolean reported = false;
        for (ILoggingEvent event : logged.list) {
            // Checked by the logged exception's class name, not by its message.
            reported |= event.getThrowableProxy() != null
                    && IdcNoSuchObjectException.class.getName().equals(event.getThrowableProxy().getClassName());
        }
        assertTrue(reported);
        // The count is unchanged: nothing was committed.
        assertEquals(ruleSets, QueryFactory.getQueryService().findAll(RuleSetC.class).size());
    }
}
