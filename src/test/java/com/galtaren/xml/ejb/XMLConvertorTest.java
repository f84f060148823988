package com.galtaren.xml.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.StarterData;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.EjbFactory;
import com.galtaren.xml.mapping.XMLException;
import com.galtaren.xml.mapping.XMLMappingLoaderC;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The XML convertor bean, reached through EjbFactory as the workflow handler reaches it: objects
 * are converted to XML and back through the mapping IFS (XMLMapping.properties), which the
 * command-line tools' preload caches; the transaction elements are taken out of a workflow
 * message before it is converted, and handed back apart. A message's date time goes as one value,
 * an entity of the database (its object) and a rule set with its rules as their properties, with
 * no date time that Castor would walk without end.
 */
public class XMLConvertorTest {

    @BeforeClass
    public static void preloadMappings() {
        // Mappings are loaded once for the class, before any bean converts.
        new XMLMappingLoaderC().preload();
    }

    @Test
    public void beanConvertsAWorkflowMessageToXMLAndBack() throws Exception {
        XMLConvertor convertor = (XMLConvertor) EjbFactory.getObject(XMLConvertor.JNDI_NAME);
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setEventName("verify");
        message.setTopic("Trade");
        message.setNote("first trade of the day");

        StringWriter xml = new StringWriter();
        // IFS names the mapping both ways, so the XML read back is the XML that this mapping
        // wrote.
        convertor.convertToXML(xml, message, "IFS");
        WorkflowMessage back = (WorkflowMessage) convertor.convertFromXML(new StringReader(xml.toString()), "IFS");

        // The XML itself is the assertion message, so a failure shows what was written.
        assertTrue(xml.toString(), xml.toString().contains("<workflowMessage"));
        assertEquals("verify", back.getEventName());
        assertEquals("Trade", back.getTopic());
        assertEquals("first trade of the day", back.getNote());
    }

    @Test
    public void beanConvertsAMessageWithItsDateTimeAndAnEntityOfTheDatabase() throws Exception {
        // Finding the MAIN namespace needs the starter data and a session as its user.
        StarterData.beginAsTheStarterUser();
        XMLConvertor convertor = (XMLConvertor) EjbFactory.getObject(XMLConvertor.JNDI_NAME);
        Namespace main = (Namespace) QueryFactory.getQueryService().find(NamespaceC.class, "MAIN");
        // The instant is compared only as a JDK date, so only that instant has to survive the
        // round trip.
        IdcDateTime sent = DateTimeFactory.newDateTime(1767261600000L);
        WorkflowMessage message = MessageFactory.newWorkflowMessage();
        message.setEventName("verify");
        message.setDateTime(sent);
        message.setObject(main);

        StringWriter xml = new StringWriter();
        convertor.convertToXML(xml, message, "IFS");
        WorkflowMessage back = (WorkflowMessage) convertor.convertFromXML(new StringReader(xml.toString()), "IFS");

        assertEquals(sent.asJdkDate(), back.getDateTime().asJdkDate());
        Namespace object = (Namespace) back.getObject();
        // The entity read back must carry the same object ID, short name and created time as the
        // one found in the database.
        assertEquals(main.getObjectID(), object.getObjectID());
        assertEquals("MAIN", object.getShortName());
        assertEquals(main.getCreatedDateTime().asJdkDate(), object.getCreatedDateTime().asJdkDate());
    }

    @Test
    public void beanConvertsARuleSetWithItsRulesToXMLAndBack() throws Exception {
        XMLConvertor convertor = (XMLConvertor) EjbFactory.getObject(XMLConvertor.JNDI_NAME);
        RuleSet ruleSet = RuleFactory.newRuleSet();
        ruleSet.setShortName("TradeRules");
        for (String name : new String[] {"first", "second"}) {
            Rule rule = RuleFactory.newRule();
            rule.setShortName(name);
            ruleSet.addRule(rule);
        }

        StringWriter xml = new StringWriter();
        convertor.convertToXML(xml, ruleSet, "IFS");
        RuleSet back = (RuleSet) convertor.convertFromXML(new StringReader(xml.toString()), "IFS");

        assertEquals("TradeRules", back.getShortName());
        // The rules come back in the order they were added: first, then second.
        assertEquals(2, back.getRules().size());
        Iterator rules = back.getRules().iterator();
        assertEquals("first", ((Rule) rules.next()).getShortName());
        assertEquals("second", ((Rule) rules.next()).getShortName());
    }

    @Test
    public void beanTakesTheTransactionElementsOutOfTheMessage() throws Exception {
        XMLConvertor convertor = (XMLConvertor) EjbFactory.getObject(XMLConvertor.JNDI_NAME);
        List removed = new ArrayList();

        // Only top-level transaction elements are taken out, and each adds its content without its
        // own tags to removed. The outer element gives its nested <transaction>T1</transaction>,
        // and the second gives T2.
        String pruned = convertor.removeElements("<workflowMessage><transaction><transaction>T1</transaction>"
                + "</transaction><event>verify</event><transaction>T2</transaction></workflowMessage>",
                "transaction", false, removed);

        assertEquals("<workflowMessage><event>verify</event></workflowMessage>", pruned);
        assertEquals(2, removed.size());
        assertEquals("<transaction>T1</transaction>", removed.get(0));
        assertEquals("T2", removed.get(1));
    }

    @Test
    public void aMappingOfAnUnknownNameIsRefused() throws Exception {
        XMLConvertor convertor = (XMLConvertor) EjbFactory.getObject(XMLConvertor.JNDI_NAME);
        try {
            convertor.convertToXML(new StringWriter(), MessageFactory.newWorkflowMessage(), "Unknown");
            fail("converted through no mapping");
        } catch (XMLException expected) {
            // the binder's refusal, nested in the exception that its marshaller look-up wraps it in
            assertEquals("No mapping of the name Unknown", ((XMLException) expected.getNestedException()).getDetailMessage());
        }
    }
}
