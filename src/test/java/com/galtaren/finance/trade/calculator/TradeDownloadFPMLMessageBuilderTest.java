package com.galtaren.finance.trade.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.trade.calculator.fpml.schema.NonpublicExecutionReport;
import com.galtaren.finance.trade.calculator.fpml.schema.Party;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.SchemaFactory;

import org.junit.Test;

/**
 * The FpML trade download: a TEST event is built into the test execution report, marshalled
 * against the FpML schema, and reads back with the same schema.
 */
public class TradeDownloadFPMLMessageBuilderTest {

    @Test
    public void testEventDownloadsSchemaValidReport() throws Exception {
        WorkflowMessage wfMessage = MessageFactory.newWorkflowMessage();
        wfMessage.setEventName("TEST");

        // The TEST event yields the test execution report; the second argument is null.
        String download = new TradeDownloadFPMLMessageBuilderC().buildDownloadMessage(wfMessage, null);

        Unmarshaller unmarshaller = JAXBContext.newInstance(NonpublicExecutionReport.class).createUnmarshaller();
        // With the schema set, unmarshalling throws on a document that is not valid against
        // fpml-main.xsd, so a successful read is the validity check.
        unmarshaller.setSchema(SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema")
                .newSchema(getClass().getResource("/schema/fpml-main.xsd")));
        NonpublicExecutionReport report = (NonpublicExecutionReport)
                ((JAXBElement<?>) unmarshaller.unmarshal(new StringReader(download))).getValue();
        assertEquals(2, report.getParty().size());
        Party partyA = report.getParty().get(0);
        assertEquals("cptyA", partyA.getId());
        assertEquals("cptyALEI", partyA.getPartyId().get(0).getValue());
        // Party B appears only as a reference to the id cptyB, so the raw text is checked.
        assertTrue(download.contains("href=\"cptyB\""));
    }
}
