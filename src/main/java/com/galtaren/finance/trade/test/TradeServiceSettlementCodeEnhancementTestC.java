/*
 * Checks which counterparty labels the trade download builders emit: FinXML after a stylesheet,
 * Kondor and FIX. It compares the output when counterparties carry SettlementCode external system
 * ids with the output when those ids are blank. The constructor books and verifies one EUR/USD
 * single-leg trade with its counterparty trades, finds or creates the SettlementCode external
 * system, prepares eight unattached ids and builds four VERIFY workflow messages that differ only
 * in their organization property. Each test first calls setSettlementCode or clearSettlementCode,
 * then builds a message, cuts values out of its text and compares them with the expected codes or
 * short names.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.counterparty.CounterpartyExternalSystemIdC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.calculator.TradeDownloadFIXMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadKondorMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilderC;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.ExternalSystemClassification;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import electric.xml.Document;
import electric.xml.XPath;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The <code>TradeServiceSettlementCodeEnhancementTestC</code> class test all the trade download Workflow messages
 * with Settlement Code settings in counterparty setup
 */
public class TradeServiceSettlementCodeEnhancementTestC extends TradeServiceTestC {

    /**
     * The four messages all wrap the same trade and carry the event VERIFY; only the organization
     * property differs, and that property sets the point of view the builder renders for: taker,
     * maker, or one of the two organizations of counterparty trades 'C' and 'D'.
     */
    WorkflowMessage wmTaker;
    WorkflowMessage wmMaker;
    WorkflowMessage wmTakerPBOrg;
    WorkflowMessage wmMakerPBOrg;
    /**
     * The trade shared by every test; the constructor replaces it with its refreshed copy after
     * the commit.
     */
    Trade trd;

    // For setting the settlmentCode settings
    ExternalSystem extSys;
    /**
     * The eight ids all point at the SettlementCode system; setSettlementCode attaches each one to
     * a different counterparty or trading party and gives it its own code, so each code in the
     * output shows which attachment the builder read.
     */
    ExternalSystemId extSysId1;
    ExternalSystemId extSysId2;
    ExternalSystemId extSysId3;
    ExternalSystemId extSysId4;
    ExternalSystemId extSysId5;
    ExternalSystemId extSysId6;
    ExternalSystemId extSysId7;
    ExternalSystemId extSysId8;

    /**
     * Constructor for TradeServiceSettlementCodeEnhancementTestC.
     * @param name Test Method name
     * @throws Exception
     */
    public TradeServiceSettlementCodeEnhancementTestC(String name) throws Exception {
        // Setup runs in the constructor, so the trade and the messages are ready before any test
        // method runs on this instance.
        super(name);
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        // Marks the dealing classes read-only in this unit of work before the trade is prepared.
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = prepareSingleLegTrade(
        1000.0,
        true,
        false,
        "EUR/USD",
        makerOrg,
        makerTpForTaker,
        bidRates[0],
        spotDate);
        prepareSingleLegRequest((FXSingleLeg) trd);
        // Counterparty trades must exist before the verify step and the later lookups, since
        // getCptyTrade('C') and getCptyTrade('D') supply the organizations for the prime broker
        // messages and settlement codes.
        TradeCloneServiceC.createCptyTrades(trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);

        // Looking up the ExternalSystem named SettlementCode, creating it if absent
        EntityReference ef = MessageFactory.newEntityReference();
        ef.setClassName(ExternalSystem.class.getName());
        ef.setShortName("SettlementCode");
        // getEntity looks up the system by class name and short name; null means no SettlementCode
        // system exists yet.
        extSys = (ExternalSystem) ef.getEntity();
        if (extSys == null) {
            // The same reference object is reused for each lookup, so the class name and short
            // name are reset together before each getEntity call.
            ef.setClassName(ExternalSystemClassification.class.getName());
            ef.setShortName("CounterpartyId");
            ExternalSystemClassification extSysClsf = (ExternalSystemClassification) ef.getEntity();
            ef.setClassName(Namespace.class.getName());
            ef.setShortName("MAIN");
            Namespace main = (Namespace) ef.getEntity();
            // A new system is registered in this unit of work so that tx.commit below stores it
            // together with the trade.
            extSys = (ExternalSystem) uow.registerObject(new ExternalSystemC());
            extSys.setShortName("SettlementCode");
            extSys.setClassification(extSysClsf);
            extSys.setNamespace(main);
        }
        // The ids are only linked to the system here; the owning counterparty and the code string
        // are set later in setSettlementCode.
        extSysId1 = new CounterpartyExternalSystemIdC();
        extSysId1.setExternalSystem(extSys);
        extSysId2 = new CounterpartyExternalSystemIdC();
        extSysId2.setExternalSystem(extSys);
        extSysId3 = new CounterpartyExternalSystemIdC();
        extSysId3.setExternalSystem(extSys);
        extSysId4 = new CounterpartyExternalSystemIdC();
        extSysId4.setExternalSystem(extSys);
        extSysId5 = new CounterpartyExternalSystemIdC();
        extSysId5.setExternalSystem(extSys);
        extSysId6 = new CounterpartyExternalSystemIdC();
        extSysId6.setExternalSystem(extSys);
        extSysId7 = new CounterpartyExternalSystemIdC();
        extSysId7.setExternalSystem(extSys);
        extSysId8 = new CounterpartyExternalSystemIdC();
        extSysId8.setExternalSystem(extSys);

        // Commits the trade, its counterparty trades and any newly registered SettlementCode
        // system in one transaction.
        tx.commit();

        // Refreshing the trade with the commit
        tx = initTransaction();
        uow = tx.getUOW();
        // Reads the trade again in a fresh transaction so the field holds the committed state; the
        // transaction is released at once because only the read is needed.
        trd = (Trade) uow.refreshObject(trd);
        tx.release();

        wmTaker = MessageFactory.newWorkflowMessage();
        wmTaker.setObject(trd);
        wmTaker.setEventName("VERIFY");
        // The taker view uses counterparty A's own organization.
        wmTaker.setProperty("organization", trd.getCounterpartyA().getOrganization());
        wmMaker = MessageFactory.newWorkflowMessage();
        wmMaker.setObject(trd);
        // The maker view uses the organization of counterparty B's legal entity, reached through
        // the TradingParty cast.
        wmMaker.setProperty("organization", ((TradingParty) trd.getCounterpartyB()).getLegalEntityOrganization());
        wmMaker.setEventName("VERIFY");

        wmTakerPBOrg = MessageFactory.newWorkflowMessage();
        wmTakerPBOrg.setObject(trd);
        wmTakerPBOrg.setEventName("VERIFY");
        // The prime broker views take the first organization in the namespace of counterparty
        // trade 'C' (and 'D' below); with several organizations the result depends on the
        // iteration order of that collection.
        wmTakerPBOrg.setProperty("organization", trd.getCptyTrade('C').getNamespace().getOrganizations().iterator().next());

        wmMakerPBOrg = MessageFactory.newWorkflowMessage();
        wmMakerPBOrg.setObject(trd);
        wmMakerPBOrg.setEventName("VERIFY");
        wmMakerPBOrg.setProperty("organization", trd.getCptyTrade('D').getNamespace().getOrganizations().iterator().next());

    }

    /**
     * The function sets the settlmentCode system ID's in all the counterparties
     */

    private void setSettlementCode() {
        // Each pair of lines attaches one id and then reads it back by name to set its code, so
        // the code lands on the id object just attached. The taker pair sets A's own code and the
        // code of B's trading party as seen from A's organization.
        trd.getCounterpartyA().setExternalSystemId("SettlementCode", extSysId1);
        trd.getCounterpartyA().getExternalSystemId("SettlementCode").setSystemId("TestCptyATaker");
        CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(), trd.getCounterpartyA().getOrganization()).setExternalSystemId("SettlementCode", extSysId2);
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyB(), trd.getCounterpartyA().getOrganization())
            .getExternalSystemId("SettlementCode")
            .setSystemId("TestCptyBTaker");

        // The maker pair is the mirror image: B's own code, and the code of A's trading party as
        // seen from B's organization.
        trd.getCounterpartyB().setExternalSystemId("SettlementCode", extSysId3);
        trd.getCounterpartyB().getExternalSystemId("SettlementCode").setSystemId("TestCptyBMaker");
        CounterpartyUtilC.getTradingParty(trd.getCounterpartyA(), trd.getCounterpartyB().getOrganization()).setExternalSystemId("SettlementCode", extSysId4);
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyA(), trd.getCounterpartyB().getOrganization())
            .getExternalSystemId("SettlementCode")
            .setSystemId("TestCptyAMaker");

        // Prime broker codes go only on trading parties: A and B as seen from the organization of
        // counterparty trade 'C', then as seen from that of 'D'. Every lookup repeats the
        // namespace and iterator walk and gets the same first organization each time.
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyA(), (Organization) trd.getCptyTrade('C').getNamespace().getOrganizations().iterator().next())
            .setExternalSystemId("SettlementCode", extSysId5);
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyA(), (Organization) trd.getCptyTrade('C').getNamespace().getOrganizations().iterator().next())
            .getExternalSystemId("SettlementCode")
            .setSystemId("TestCptyATakerPB");
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyB(), (Organization) trd.getCptyTrade('C').getNamespace().getOrganizations().iterator().next())
            .setExternalSystemId("SettlementCode", extSysId6);
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyB(), (Organization) trd.getCptyTrade('C').getNamespace().getOrganizations().iterator().next())
            .getExternalSystemId("SettlementCode")
            .setSystemId("TestCptyBTakerPB");

        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyA(), (Organization) trd.getCptyTrade('D').getNamespace().getOrganizations().iterator().next())
            .setExternalSystemId("SettlementCode", extSysId7);
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyA(), (Organization) trd.getCptyTrade('D').getNamespace().getOrganizations().iterator().next())
            .getExternalSystemId("SettlementCode")
            .setSystemId("TestCptyAMakerPB");
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyB(), (Organization) trd.getCptyTrade('D').getNamespace().getOrganizations().iterator().next())
            .setExternalSystemId("SettlementCode", extSysId8);
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyB(), (Organization) trd.getCptyTrade('D').getNamespace().getOrganizations().iterator().next())
            .getExternalSystemId("SettlementCode")
            .setSystemId("TestCptyBMakerPB");
    }

    /**
     *
     * The function clears the settlmentCode system ID's of the taker and maker counterparties
     */

    private void clearSettlementCode() {
        // Returns early when A has no SettlementCode id, for example before setSettlementCode has
        // run on this trade. Otherwise the code for A is assumed to exist, and the other three
        // taker and maker ids are assumed to be attached too.
        if (trd.getCounterpartyA().getExternalSystemId("SettlementCode") == null)
            return;
        // Codes are blanked rather than removed, so the ids stay attached. The ShowingShortName
        // tests expect the builders to fall back to short names for blank codes. The four prime
        // broker ids keep their codes.
        trd.getCounterpartyA().getExternalSystemId("SettlementCode").setSystemId("");
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyB(), trd.getCounterpartyA().getOrganization())
            .getExternalSystemId("SettlementCode")
            .setSystemId("");
        trd.getCounterpartyB().getExternalSystemId("SettlementCode").setSystemId("");
        CounterpartyUtilC
            .getTradingParty(trd.getCounterpartyA(), trd.getCounterpartyB().getOrganization())
            .getExternalSystemId("SettlementCode")
            .setSystemId("");
    }

    public void testFinXMLDownload() throws Exception {
        setSettlementCode();

        // Testcase when the Run User is Taker User
        String xmlTaker = new TradeDownloadMessageBuilderC().buildDownloadMessage(wmTaker, null);
        // The raw FinXML text goes through the FinXML51v20 stylesheet before parsing, and the
        // XPath expressions below address the transformed layout.
        xmlTaker = applyStleSheetOnXML(xmlTaker, "FinXML51v20");
        Document xmlDoc = new Document(xmlTaker);
        String cptyTradeLegalEntity = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/cptyTrade/legalEntity")).getTextString();
        String cptyTradeTradingParty = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/cptyTrade/tradingParty")).getTextString();
        // For the taker, legalEntity holds A's own code and tradingParty holds the code of B as
        // seen from A.
        assertEquals(cptyTradeLegalEntity, "TestCptyATaker");
        assertEquals(cptyTradeTradingParty, "TestCptyBTaker");

        // Testcase when the Run User is Maker User
        String xmlMaker = new TradeDownloadMessageBuilderC().buildDownloadMessage(wmMaker, null);
        xmlMaker = applyStleSheetOnXML(xmlMaker, "FinXML51v20");
        xmlDoc = new Document(xmlMaker);
        cptyTradeLegalEntity = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/cptyTrade/legalEntity")).getTextString();
        cptyTradeTradingParty = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/cptyTrade/tradingParty")).getTextString();
        // For the maker the roles swap: legalEntity holds B's own code and tradingParty holds A's
        // code as seen from B.
        assertEquals(cptyTradeLegalEntity, "TestCptyBMaker");
        assertEquals(cptyTradeTradingParty, "TestCptyAMaker");

        clearSettlementCode();
    }

    public void testKondorDownload() throws Exception {
        setSettlementCode();

        String xmlTaker = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(wmTaker, null);
        // Kondor output is read as lines. The slice runs from the first double quote after
        // "Cpty.Ref" up to the next newline, so it includes both quotes, and a line ending in
        // "TestCptyBTaker" yields exactly the expected string.
        int index1 = xmlTaker.indexOf("Cpty.Ref");
        assertEquals(xmlTaker.substring(xmlTaker.indexOf('\"', index1), xmlTaker.indexOf('\n', index1)), "\"TestCptyBTaker\"");
        String xmlMaker = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(wmMaker, null);
        index1 = xmlMaker.indexOf("Cpty.Ref");
        // For the maker, the counterparty reference is A's code as seen from B.
        assertEquals(xmlMaker.substring(xmlMaker.indexOf('\"', index1), xmlMaker.indexOf('\n', index1)), "\"TestCptyAMaker\"");

        clearSettlementCode();
    }

    public void testFIXDownload() throws Exception {
        setSettlementCode();

        // Testcase when the Run User is Taker User
        String xmlTaker = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmTaker, null);
        // The value of a FIX field starts just after its tag: if "50=" starts at index 40, index1
        // is 43. It runs up to the next character with code 1, which ends each field in the FIX
        // text.
        int index1 = xmlTaker.indexOf("50=") + 3;
        String out1 = xmlTaker.substring(index1, xmlTaker.indexOf((char) 1, index1));
        // FIX keeps A in field 50 and B in field 57 for every view, so only the code variant
        // changes: taker codes here, maker codes below.
        assertEquals(out1, "TestCptyATaker");
        index1 = xmlTaker.indexOf("57=") + 3;
        // Field 57 carries the code of B as seen from the taker's organization.
        assertEquals(xmlTaker.substring(index1, xmlTaker.indexOf((char) 1, index1)), "TestCptyBTaker");

        // Testcase when the Run User is Maker User
        String xmlMaker = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmMaker, null);
        index1 = xmlMaker.indexOf("50=") + 3;
        out1 = xmlMaker.substring(index1, xmlMaker.indexOf((char) 1, index1));
        // In the maker view, field 50 is A's trading party code as seen from B and field 57 is B's
        // own code.
        assertEquals(out1, "TestCptyAMaker");
        index1 = xmlMaker.indexOf("57=") + 3;
        assertEquals(xmlMaker.substring(index1, xmlMaker.indexOf((char) 1, index1)), "TestCptyBMaker");

        // Testcase when the Run User is Taker User in a PB
        String xmlTakerPBC = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmTakerPBOrg, null);
        // The prime broker views read the trading party codes set for the organizations of
        // counterparty trades 'C' and 'D'.
        index1 = xmlTakerPBC.indexOf("50=") + 3;
        out1 = xmlTakerPBC.substring(index1, xmlTakerPBC.indexOf((char) 1, index1));
        assertEquals(out1, "TestCptyATakerPB");
        index1 = xmlTakerPBC.indexOf("57=") + 3;
        assertEquals(xmlTakerPBC.substring(index1, xmlTakerPBC.indexOf((char) 1, index1)), "TestCptyBTakerPB");

        // Testcase when the Run User is Maker User in a PB
        String xmlMakerPBD = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmMakerPBOrg, null);
        index1 = xmlMakerPBD.indexOf("50=") + 3;
        out1 = xmlMakerPBD.substring(index1, xmlMakerPBD.indexOf((char) 1, index1));
        assertEquals(out1, "TestCptyAMakerPB");
        index1 = xmlMakerPBD.indexOf("57=") + 3;
        assertEquals(xmlMakerPBD.substring(index1, xmlMakerPBD.indexOf((char) 1, index1)), "TestCptyBMakerPB");

        clearSettlementCode();
    }

    public void testFIXDownloadTrader() throws Exception {
        setSettlementCode();
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // This local trade shadows the field trd; it is booked with counterparty B replaced by B's
        // trading party as seen from A's organization.
        Trade trd = prepareSingleLegTrade(
        1000.0,
        true,
        false,
        "EUR/USD",
        makerOrg,
        makerTpForTaker,
        bidRates[0],
        spotDate);
        trd.setCounterpartyB(CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(), trd.getCounterpartyA().getOrganization()));
        prepareSingleLegRequest((FXSingleLeg) trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // wmTaker and wmMaker were built in the constructor around the field trade, so these
        // messages render that trade with the codes from setSettlementCode.
        String xmlTaker = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmTaker, null);
        int index1 = xmlTaker.indexOf("50=") + 3;
        String out1 = xmlTaker.substring(index1, xmlTaker.indexOf((char) 1, index1));
        assertEquals(out1, "TestCptyATaker");
        index1 = xmlTaker.indexOf("57=") + 3;
        assertEquals(xmlTaker.substring(index1, xmlTaker.indexOf((char) 1, index1)), "TestCptyBTaker");

        String xmlMaker = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmMaker, null);
        index1 = xmlMaker.indexOf("50=") + 3;
        out1 = xmlMaker.substring(index1, xmlMaker.indexOf((char) 1, index1));
        assertEquals(out1, "TestCptyAMaker");
        index1 = xmlMaker.indexOf("57=") + 3;
        assertEquals(xmlMaker.substring(index1, xmlMaker.indexOf((char) 1, index1)), "TestCptyBMaker");

        clearSettlementCode();

    }

    /**
     * Testing with no SettelementCode id's
     * @throws Exception
     */

    public void testFinXMLDownloadShowingShortName() throws Exception {
        // Blanks the taker and maker codes so the builders must fall back to short names.
        clearSettlementCode();

        // Testcase when the Run User is Taker User
        String xmlTaker = new TradeDownloadMessageBuilderC().buildDownloadMessage(wmTaker, null);
        xmlTaker = applyStleSheetOnXML(xmlTaker, "FinXML51v20");
        Document xmlDoc = new Document(xmlTaker);
        String cptyTradeLegalEntity = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/cptyTrade/legalEntity")).getTextString();
        String cptyTradeTradingParty = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/cptyTrade/tradingParty")).getTextString();
        // With blank codes the taker view shows A's and B's short names in the same places that
        // held their codes.
        assertEquals(cptyTradeLegalEntity, trd.getCounterpartyA().getShortName());
        assertEquals(cptyTradeTradingParty, trd.getCounterpartyB().getShortName());

        // Testcase when the Run User is Maker User
        String xmlMaker = new TradeDownloadMessageBuilderC().buildDownloadMessage(wmMaker, null);
        xmlMaker = applyStleSheetOnXML(xmlMaker, "FinXML51v20");
        xmlDoc = new Document(xmlMaker);
        cptyTradeLegalEntity = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/cptyTrade/legalEntity")).getTextString();
        cptyTradeTradingParty = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/cptyTrade/tradingParty")).getTextString();
        // The maker view swaps the elements again: B's short name under legalEntity, A's under
        // tradingParty.
        assertEquals(cptyTradeLegalEntity, trd.getCounterpartyB().getShortName());
        assertEquals(cptyTradeTradingParty, trd.getCounterpartyA().getShortName());

    }

    public void testKondorDownloadShowingShortName() throws Exception {
        clearSettlementCode();

        String xmlTaker = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(wmTaker, null);
        int index1 = xmlTaker.indexOf("Cpty.Ref");
        // The expected values are literal counterparty short names rather than trd getter calls:
        // "FI2-le1" for the taker and "FI1-le1" for the maker.
        assertEquals(xmlTaker.substring(xmlTaker.indexOf('\"', index1), xmlTaker.indexOf('\n', index1)), "\"FI2-le1\"");

        String xmlMaker = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(wmMaker, null);
        index1 = xmlMaker.indexOf("Cpty.Ref");
        assertEquals(xmlMaker.substring(xmlMaker.indexOf('\"', index1), xmlMaker.indexOf('\n', index1)), "\"FI1-le1\"");
    }

    public void testFIXDownloadShowingShortName() throws Exception {
        clearSettlementCode();

        String xmlTaker = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmTaker, null);
        int index1 = xmlTaker.indexOf("50=") + 3;
        String out1 = xmlTaker.substring(index1, xmlTaker.indexOf((char) 1, index1));
        // Without codes, field 50 holds A's short name and field 57 holds B's short name.
        assertEquals(out1, trd.getCounterpartyA().getShortName());
        index1 = xmlTaker.indexOf("57=") + 3;
        assertEquals(xmlTaker.substring(index1, xmlTaker.indexOf((char) 1, index1)), trd.getCounterpartyB().getShortName());

        String xmlMaker = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmMaker, null);
        index1 = xmlMaker.indexOf("50=") + 3;
        out1 = xmlMaker.substring(index1, xmlMaker.indexOf((char) 1, index1));
        // The maker view expects the same A and B short names as the taker, because FIX keeps the
        // A-then-B order.
        assertEquals(out1, trd.getCounterpartyA().getShortName());
        index1 = xmlMaker.indexOf("57=") + 3;
        assertEquals(xmlMaker.substring(index1, xmlMaker.indexOf((char) 1, index1)), trd.getCounterpartyB().getShortName());

    }

    public void testFIXDownloadShowingShortNameForTrader() throws Exception {
        clearSettlementCode();

        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // The same substitution as in testFIXDownloadTrader, but with the codes blank; the local
        // trade again shadows the field.
        Trade trd = prepareSingleLegTrade(
        1000.0,
        true,
        false,
        "EUR/USD",
        makerOrg,
        makerTpForTaker,
        bidRates[0],
        spotDate);
        trd.setCounterpartyB(CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(), trd.getCounterpartyA().getOrganization()));
        prepareSingleLegRequest((FXSingleLeg) trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        String xmlTaker = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmTaker, null);
        int index1 = xmlTaker.indexOf("50=") + 3;
        String out1 = xmlTaker.substring(index1, xmlTaker.indexOf((char) 1, index1));
        // The assertions read short names from the local trade, while the messages render the
        // field trade built in the constructor.
        assertEquals(out1, trd.getCounterpartyA().getShortName());
        index1 = xmlTaker.indexOf("57=") + 3;
        assertEquals(xmlTaker.substring(index1, xmlTaker.indexOf((char) 1, index1)), trd.getCounterpartyB().getShortName());

        String xmlMaker = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wmMaker, null);
        index1 = xmlMaker.indexOf("50=") + 3;
        out1 = xmlMaker.substring(index1, xmlMaker.indexOf((char) 1, index1));
        assertEquals(out1, trd.getCounterpartyA().getShortName());
        index1 = xmlMaker.indexOf("57=") + 3;
        assertEquals(xmlMaker.substring(index1, xmlMaker.indexOf((char) 1, index1)), trd.getCounterpartyB().getShortName());

    }
}
