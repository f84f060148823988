package com.galtaren.finance.trade.test;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.calculator.TradeDownloadKondorMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadTOFMessageBuilderC;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;
import com.galtaren.workflow.RequestWorkflowStateMapDependentC;

import electric.xml.Document;
import electric.xml.XPath;

import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 *  These are the set of Junit tests to test the cover trade workflow
 */
public class TradeServicePBCoverTradeTestC extends TradeServiceTestC {

  public static final String singleLeg = "SingleLeg";
  public static final String swap = "Swap";

  /**
   * Creates a new instance
   *
   * @param s  the test name
   */
  public TradeServicePBCoverTradeTestC(String s) throws Exception {
    super(s);

    // The taker prime broker must exist as an external system; it is created once under the admin
    // user when the reference data cache has no entry for it.
    ExternalSystem extSys = (ExternalSystem)ReferenceDataCacheC.getInstance()
        .getEntityByShortName(takerPbName, ExternalSystemC.class, null, 'A');
    if (extSys == null) {
      init(adminUser);
      IdcTransaction tx = initTransaction();
      ExternalSystem extSysNew = (ExternalSystem)new ExternalSystemC().getRegisteredObject();
      extSysNew.setShortName(takerPbName);
      tx.commit();
    }
  }

  /**
   * This test is to ensure that we are calling the prime workflow.
   */
  public void testPrimeWorkflowGettingExecuted() throws Exception {
    // The same unit of work is used for every event below; each event is called once with the
    // message, then the message is processed, then called once more without it.
    IdcTransaction tx = initTransaction();
    UnitOfWork uow = tx.getUOW();
    uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
    FXSingleLeg trade = prepareSingleLegTrade(100d, true, true, "EUR/USD", makerOrg,
          makerTpForTaker, 1.2334, spotDate);
    prepareSingleLegRequest(trade);
    TradeCloneServiceC.createCptyTrades(trade);

    WorkflowMessage msg = MessageFactory.newWorkflowMessage();
    msg.setEventName("VERIFY");
    msg.setTopic("TRADE");
    msg.setProperty("WORKFLOW_CODE", "2");
    msg.setObject(trade);
    msg.setProperty("WORKFLOW_CODE_ARG", "TEST");

    ts.verifyTrade(trade, msg);
    ts.process(msg);
    ts.verifyTrade(trade, null);

    msg.setEventName("FAIL");
    // The workflow code is set again after each fail or reject call, so every process call runs
    // with workflow code "2".
    ts.failTrade(trade, 0, "TEST", msg);
    msg.setProperty("WORKFLOW_CODE", "2");
    ts.process(msg);
    ts.failTrade(trade, 0, "TEST", null);

    msg.setEventName("REJECT");
    ts.rejectTrade(trade, 0, "", msg);
    msg.setProperty("WORKFLOW_CODE", "2");
    ts.process(msg);
    ts.rejectTrade(trade, 0, "", null);

    tx.release();
  }

   /**
    * Creates a quote based on the provided trade
    */
  private Quote createQuote(Trade trade) {
    Quote emptyQuote = DealingFactory.newQuote();

    assertNull(emptyQuote.getBidQuotePrices());
    assertNull(emptyQuote.getOfferQuotePrices());

    Currency ccy1 = CurrencyFactory.getCurrency("EUR");
    Currency ccy2 = CurrencyFactory.getCurrency("USD");

    double[] bidRates = new double[] {1.2345, 1.2346, 1.2347};
    double[] offerRates = new double[] {1.2355, 1.2356};
    double[] bidLimits = new double[] {1000d, 2000d, 3000d};
    double[] offerLimits = new double[] {1000d, 2000d};

    Quote quote = DealingTestUtilC.createTestMultipleTierSpotQuote(null, ccy1, ccy2, bidRates,
        offerRates, bidLimits, offerLimits, false);
    quote.setExternalTradeId(trade.getCounterpartyB().getShortName()+trade.getTransactionID());
    return quote;
  }

  /**
  * Generic method to perform the events on the trade. It just takes a "event" argument then
  * depending on the event argument it executes verifyTrade(), rejectTrade() or failTrade().
  */
  private WorkflowMessage execute(String event, String type,
      Trade trdArgument, String testCaseName) {

    // Switches on the cover trade workflow for the counterparty key used by these tests; without
    // it the service calls below return no "CoverTrade" parameter.
    TradeConfigurationFactory.getTradeConfigurationMBean().setProperty(
        "Idc.PrimeBroker.EnableCoverTradeWorkflow.FICpty12", "true", 0, null);

    WorkflowMessage msg = null;
    IdcTransaction tx;
    UnitOfWork uow;
    try {
      tx = initTransaction();
      uow = tx.getUOW();
      uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    Trade trd;

    if (type.equals(singleLeg)) {
      trd =  prepareSingleLegTrade(1000d, true, false, "EUR/USD", makerOrg,
          makerTpForTaker, bidRates[0], spotDate);
      // The request is only built when no earlier trade is given; with an earlier trade the
      // request is borrowed from it further down.
      if (trdArgument == null) // if there is a trade passed as argument,
      // the request is already created/attached, so we don't need to attach them again.
      {
        prepareSingleLegRequest((FXSingleLeg)trd);
      }
    }
    else {
      trd = prepareSwapTrade(1000d, 2000d,
          true, false, false, false,
          "EUR/USD", makerOrg, makerTpForTaker,
          bidRates[0], bidRates[0],
          spotDate, spotDate.addDays(2));

      // Same rule as for the single leg: a request is built only when no earlier trade is given.
      if (trdArgument == null) {
        // if there is a trade passed as argument,
        // the request is already created/attached, so we don't need to attach them again.
        prepareSwapRequest((FXSwap)trd);
      }
    }
    // In the partial fill case the fresh trade takes over the request of the trade passed in, and
    // the request is pointed back at the fresh trade so both directions of the link agree inside
    // this unit of work.
    if (trdArgument != null) {
      // use the request trade of the passed trade.
      // happens when more trades are created for the same request. (partial fill case)
      trdArgument = (Trade)((Trade)uow.refreshObject(trdArgument)).getRegisteredObject();
      trd.setRequest(trdArgument.getRequest());
      trd.getRequest().setTrade(trd);
    }

    // setting the cptyTrade to a particular External system
    trd.setCptyTrade(trd.getCptyTrade('A'));
    Counterparty cptyA = trd.getCounterpartyA();
    Counterparty cptyB = trd.getCounterpartyB();

    // Saved before the service call so the namespace of the original trade can be shown to stay
    // unchanged afterwards.
    String origNamespace = trd.getNamespace().getShortName();

    // If we want the trade to be a warmup trade.
    if(testCaseName.equals("testVerifyEventSingleLegWarmupTrade")) {
      IdcUtilC.setAsWarmUpObject(trd);
      IdcUtilC.setAsWarmUpObject(trd.getRequest());
    }

    ts.newTrade(trd, null);

    // Counterparty C holds the prime broker trading party after newTrade; it is copied onto the
    // request before the event so the cover trade can be built against it.
    TradingParty cptyC = (TradingParty)trd.getCounterpartyC();
    trd.getRequest().setPrimeBrokerTradingParty(cptyC);

    // Users are captured before the event so the assertions can show how the prime broker default
    // user is swapped in on each side of both trades.
    User defaultPBUser = cptyC.getLegalEntityOrganization().getDefaultDealingUser();
    User originalTakerUser = trd.getEntryUser();
    User originalMakerUser = trd.getMakerUser();

    if (event.equals("VERIFY")) {
      msg = ts.verifyTrade(trd, null);
    }
    else if(event.equals("REJECT")) {
      msg = ts.rejectTrade(trd, 1, "TEST", null);
    }
    else if(event.equals("FAIL")) {
      msg = ts.failTrade(trd, 1, "TEST", null);
    }
    // The event must be "VERIFY", "REJECT" or "FAIL"; any other value leaves msg null and this
    // line throws. The cover trade is only read from the message returned by the service call,
    // never from the trade itself.
    Trade coverTrade = (Trade)msg.getParameterValue("CoverTrade");

    // Commits so the cover trade created by the service call is persisted, and keeps the unit of
    // work open so both trades can be refreshed from storage before the assertions below.
    tx.commitAndResume();

    // The refreshed copies are the ones asserted on, so the checks test what was persisted and not
    // only what is in memory.
    coverTrade = (Trade)uow.refreshObject(coverTrade);
    trd = (Trade)uow.refreshObject(trd);

    // The transaction is released before the assertions, so a failed assertion cannot leave it
    // open.
    tx.release();

    // Original trade keeps cptyA and is now done against the prime broker's legal entity.
    assertEquals(trd.getCounterpartyA().getObjectID(), cptyA.getObjectID());
    assertEquals(trd.getCounterpartyB().getObjectID(), CounterpartyUtilC.getLegalEntity(cptyC).getObjectID());
    assertEquals(trd.getCounterpartyC(), null);
    assertEquals(trd.getCounterpartyD(), null);
    assertEquals(CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()),
                 trd.getCptyTrade('A').getLegalEntity());
    assertEquals(CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()),
                 trd.getCptyTrade('B').getLegalEntity());
    assertEquals(
      CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()),
        CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()).getOrganization()),
      trd.getCptyTrade('A').getTradingParty());
    assertEquals(
      CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()),
        CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()).getOrganization()),
      trd.getCptyTrade('B').getTradingParty());
    assertEquals(trd.getMakerUser(), defaultPBUser);
    assertEquals(trd.getEntryUser(), originalTakerUser);
    assertEquals(trd.getCptyTrade('A').getUser(), originalTakerUser);
    assertEquals(trd.getCptyTrade('B').getUser(), defaultPBUser);
    assertEquals(trd.getCptyTrade('A').getTradingPartyUser(), defaultPBUser);
    assertEquals(trd.getCptyTrade('B').getTradingPartyUser(), originalTakerUser);

    // The cover trade mirrors the original: the prime broker default user enters it and the
    // original maker user stays the maker.
    assertEquals(coverTrade.getMakerUser(), originalMakerUser);
    assertEquals(coverTrade.getEntryUser(), defaultPBUser);
    assertEquals(coverTrade.getCptyTrade('A').getUser(), defaultPBUser);
    assertEquals(coverTrade.getCptyTrade('B').getUser(), originalMakerUser);
    assertEquals(coverTrade.getCptyTrade('A').getTradingPartyUser(), originalMakerUser);
    assertEquals(coverTrade.getCptyTrade('B').getTradingPartyUser(), defaultPBUser);

    // Cover trade counterparty A should be cPtyC (reverse of original trade)
    // And Cover trade counterparty B should be same as original trade
    assertEquals(coverTrade.getCounterpartyA(), CounterpartyUtilC.getLegalEntity(cptyC));
     assertEquals(coverTrade.getCounterpartyC(), null);
     assertEquals(coverTrade.getCounterpartyD(), null);

    assertEquals(CounterpartyUtilC.getLegalEntity(coverTrade.getCounterpartyA()),
                 coverTrade.getCptyTrade('A').getLegalEntity());

    assertEquals(CounterpartyUtilC.getLegalEntity(coverTrade.getCounterpartyB()),
                 coverTrade.getCptyTrade('B').getLegalEntity());

    assertEquals(
      CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(coverTrade.getCounterpartyB()),
       CounterpartyUtilC.getLegalEntity(coverTrade.getCounterpartyA()).getOrganization()),
      coverTrade.getCptyTrade('A').getTradingParty());

    assertEquals(
      CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(coverTrade.getCounterpartyA()),
        CounterpartyUtilC.getLegalEntity(coverTrade.getCounterpartyB()).getOrganization()),
      coverTrade.getCptyTrade('B').getTradingParty());

    // Namespace of cptyTrade A of original trade should be the namespace of cptyA.
    assertEquals( trd.getCptyTrade('A').getNamespace().getShortName(),
           CounterpartyUtilC.getLegalEntity(cptyA).getNamespace().getShortName());

    // Namespace of cptyTrade B of original trade and cptyTrade A of cover trade
    // should be the namespace of the prime broker.
    assertEquals( trd.getCptyTrade('B').getNamespace().getShortName(),
           cptyC.getLegalEntity().getNamespace().getShortName());
    assertEquals( coverTrade.getCptyTrade('A').getNamespace().getShortName(),
           cptyC.getLegalEntity().getNamespace().getShortName());
    // With an anonymous LP the cover trade is booked against the real LP, so counterparty B and
    // its namespace differ from the original cptyB and these checks are skipped.
    if(!testCaseName.equals("testVerifyEventAnnonymousLP")) {
      //  Namespace of cptyTrade B of the cover trade should be the namespace of the original cptyB.
      assertEquals( coverTrade.getCptyTrade('B').getNamespace().getShortName(),
             CounterpartyUtilC.getLegalEntity(cptyB).getNamespace().getShortName());

      // Maker counterparty of the cover trade should be the trading party of its counterparty B.
      assertEquals(coverTrade.getMakerCounterparty(),
            CounterpartyUtilC.getTradingParty(coverTrade.getCounterpartyB(),
            CounterpartyUtilC.getLegalEntity(coverTrade.getCounterpartyA()).getOrganization()));

      // Counterparty B of the cover trade should same as original trades cptyB
      assertEquals(coverTrade.getCounterpartyB().getObjectID(), cptyB.getObjectID());
    }
    // The back to back case checks cpty trades itself, twice, with the prime broker set at the
    // trading party level.
    if(!testCaseName.equals("testBackToBackPB")) {
      // Cover trade should have cptytrades
      assertTrue(coverTrade.getCptyTrades().size() > 0);
      assertTrue(trd.getCptyTrades().size() > 0);
    }
    // Transaction ID of cover trade should be original transaction ID with suffix of 'C'
    assertEquals(trd.getTransactionID() + 'C', coverTrade.getTransactionID());
    // Request transaction ID of cover trade should be original transaction ID, with suffix of 'C'
    if(trdArgument == null)
      assertEquals(trd.getRequest().getTransactionID() + 'C', coverTrade.getRequest().getTransactionID());

    // Namespace of original trade is same as before
    assertEquals(trd.getNamespace().getShortName(),origNamespace );

    // Namespace of cover trade should be same as that of the Cpty
    assertEquals(coverTrade.getNamespace().getShortName(),
      cptyC.getLegalEntity().getNamespace().getShortName());

    // namespace of cover trade request must be same as that of cover trade
    assertEquals(coverTrade.getRequest().getNamespace().getShortName(),
      cptyC.getLegalEntity().getNamespace().getShortName());
    // taker counterparty of the original trade should be same as counterparty A
    assertEquals(trd.getTakerCounterparty(), trd.getCounterpartyA());
    // maker counterparty of the original trade should be same countparty B
    assertEquals(trd.getMakerCounterparty(),
        CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(),
        CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()).getOrganization()));
    // taker counterparty of the cover  trade should be same as counterparty A
    assertEquals(coverTrade.getTakerCounterparty(), coverTrade.getCounterpartyA());

   // The request of the cover trade should use a dependent workflow.
    assertEquals(coverTrade.getRequest().getWorkflowStateMap()
        instanceof RequestWorkflowStateMapDependentC, true);

    // Returns the message from the service call; its object is the original trade and its
    // "CoverTrade" parameter is the cover trade.
    return msg;
}



  /**
  *  Tests the STP fxml downloads
  */
  public void testSTPFinXMLDownloads() throws Exception {

    WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testSTPFinXMLDownloads");

    Trade origTrade = (Trade)msg.getObject();
    msg.setProperty("organization",origTrade.getCounterpartyA().getOrganization());
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");

    // Attach the request to the message.
    msg.setEntity("request", origTrade.getRequest());
    EntityReference entRef = msg.getEntityReference("request");
    entRef.setReferenceOnly(false);


    log("********************** Original trade *************");
    String xml = new TradeDownloadMessageBuilderC().buildDownloadMessage(msg, null);
    xml = applyStleSheetOnXML(xml, "FinXML51v20");
    Document xmlDoc = new Document(xml);

    // Reading the request state from the download.
    String requestStateOrig = xmlDoc.getElement(
        new XPath("/workflowMessage/entityProperty[@key='request']" +
          "/request/workflowStateMap/state")).getTextString();

    log("********************** Cover trade created*************");
    msg.setObject(newTrade);
    // setting the cptyTrade to a particular External system
    newTrade.setCptyTrade(newTrade.getCptyTrade('A'));
    msg.setEntity("request",newTrade.getRequest());
    xml = new TradeDownloadMessageBuilderC().buildDownloadMessage(msg, null);
    xml = applyStleSheetOnXML(xml, "FinXML51v20");
    xmlDoc = new Document(xml);

    // Reading the request state from the download.
    String requestStateNew = xmlDoc.getElement(
        new XPath("/workflowMessage/entityProperty[@key='request']" +
          "/request/workflowStateMap/state")).getTextString();

    // Settlement date rule of the download should be the same as the original.

    String settlementDateRule = xmlDoc.getElement(
          new XPath("/workflowMessage/fxSingleLeg/settlementDateRule")).getTextString();

    // Both downloads must show the same request state, and the cover trade settlement date rule
    // must match the original.
    assertEquals(requestStateOrig, requestStateNew);
    assertEquals(settlementDateRule, origTrade.getSettlementDateRule().getShortName());
  }

  /**
  *  Tests the STP Kondor downloads
  */
  public void testSTPKondorDownloadsSingleLeg() throws Exception {

    WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testSTPKondorDownloadsSingleLeg");

    Trade origTrade = (Trade)msg.getObject();
    msg.setProperty("organization",origTrade.getCounterpartyA().getOrganization());
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");

    // setting the cptyTrade to a particular External system
    newTrade.setCptyTrade(newTrade.getCptyTrade('A'));
    origTrade.setCptyTrade(origTrade.getCptyTrade('A'));

    msg.setEntity("request", origTrade.getRequest());
    EntityReference entRef = msg.getEntityReference("request");
    entRef.setReferenceOnly(false);
    String xml = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(msg, null);
    log("Original trade in kondor format is "+ xml);

    msg.setObject(newTrade);
    msg.setEntity("request",newTrade.getRequest());
    xml = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(msg, null);
    log("Cover trade in kondor format is "+ xml);
  }

  /**
  *  Tests the STP Kondor downloads
  */
  public void testSTPKondorDownloadsSwap() throws Exception {

    WorkflowMessage msg = execute("VERIFY", swap, null, "testSTPKondorDownloadsSwap");

    Trade origTrade = (Trade)msg.getObject();
    msg.setProperty("organization",origTrade.getCounterpartyA().getOrganization());
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
    // setting the cptyTrade to a particular External system
    newTrade.setCptyTrade(newTrade.getCptyTrade('A'));
    origTrade.setCptyTrade(origTrade.getCptyTrade('A'));

    msg.setEntity("request", origTrade.getRequest());
    EntityReference entRef = msg.getEntityReference("request");
    entRef.setReferenceOnly(false);
    String xml = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(msg, null);
    log("Original trade in kondor format is "+ xml);

    msg.setObject(newTrade);
    msg.setEntity("request",newTrade.getRequest());
    xml = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(msg, null);
    log("Cover trade in kondor format is "+ xml);
  }

  /**
  *  Tests the STP TOF downloads
  */
  public void testSTPTOFDownloadsSingleLeg() throws Exception {

    WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testSTPTOFDownloadsSingleLeg");
    Trade origTrade = (Trade)msg.getObject();
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
    msg.setEntity("request", origTrade.getRequest());
    EntityReference entRef = msg.getEntityReference("request");
    entRef.setReferenceOnly(false);
    newTrade.setCptyTrade(newTrade.getCptyTrade('A'));
    origTrade.setCptyTrade(origTrade.getCptyTrade('A'));
    msg.setProperty("organization",origTrade.getCounterpartyA().getOrganization());
    log("********************** Original trade *************");
    String xml = new TradeDownloadTOFMessageBuilderC().buildDownloadMessage(msg, null);

    log("********************** Cover trade created*************");
    msg.setObject(newTrade);
    msg.setEntity("request",newTrade.getRequest());
    // setting the trade entry user to the taker user.
    newTrade.setEntryUser(takerUser);

    xml = new TradeDownloadTOFMessageBuilderC().buildDownloadMessage(msg, null);

  }

  /**
  *  Tests the STP TOF downloads
  */
  public void testSTPTOFDownloadsSwap() throws Exception {

    WorkflowMessage msg = execute("VERIFY", swap, null, "testSTPTOFDownloadsSwap");
    Trade origTrade = (Trade)msg.getObject();
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
    msg.setEntity("request", origTrade.getRequest());
    EntityReference entRef = msg.getEntityReference("request");
    entRef.setReferenceOnly(false);

    newTrade.setCptyTrade(newTrade.getCptyTrade('A'));
    origTrade.setCptyTrade(origTrade.getCptyTrade('A'));
    msg.setProperty("organization",origTrade.getCounterpartyA().getOrganization());
    log("********************** Original trade *************");
    String xml = new TradeDownloadTOFMessageBuilderC().buildDownloadMessage(msg, null);

    log("********************** Cover trade created*************");
    msg.setObject(newTrade);
    msg.setEntity("request",newTrade.getRequest());
    // setting the trade entry user to the taker user.
    newTrade.setEntryUser(takerUser);

    xml = new TradeDownloadTOFMessageBuilderC().buildDownloadMessage(msg, null);

  }

  /**
  * Multiple fills are being done for the same request.
  */
  public void testVerifyEventMultiFill() {
    WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testVerifyEventMultiFill");
    Trade origTrd = (Trade)msg.getObject();
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
    // The second fill passes the first original trade in, so both fills must share one original
    // request and one cover request.
    msg = execute("VERIFY", singleLeg, origTrd, "testVerifyEventMultiFill");
    Trade origTrd2 = (Trade)msg.getObject();
    Trade newTrade2 = (Trade)msg.getParameterValue("CoverTrade");
    assertEquals(origTrd.getRequest().getOrganization(), origTrd2.getRequest().getOrganization());
    assertEquals(newTrade.getRequest().getOrganization(), newTrade2.getRequest().getOrganization());
    assertEquals(origTrd.getRequest().getObjectID(), origTrd2.getRequest().getObjectID());
    assertEquals(newTrade.getRequest().getObjectID(), newTrade2.getRequest().getObjectID());
  }

  /**
  * Back to back PB test case. Cover trade should have Cpty Trades, as prime broker
  * is defined at the trading party level.
  */
  public void testBackToBackPB() {

    WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testBackToBackPB");
    Trade origTrade = (Trade)msg.getObject();
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");

    assertTrue(origTrade.getCptyTrades().size() > 0);
    assertTrue(newTrade.getCptyTrades().size() > 0);

    TradingParty tpA = CounterpartyUtilC.getTradingParty(
        CounterpartyUtilC.getLegalEntity(origTrade.getCounterpartyB()),
        CounterpartyUtilC.getLegalEntity(origTrade.getCounterpartyA()).getOrganization());

    TradingParty tpB = CounterpartyUtilC.getTradingParty(
        CounterpartyUtilC.getLegalEntity(origTrade.getCounterpartyA()),
        CounterpartyUtilC.getLegalEntity(origTrade.getCounterpartyB()).getOrganization());

    TradingParty newTradeTpA = CounterpartyUtilC.getTradingParty(
        CounterpartyUtilC.getLegalEntity(newTrade.getCounterpartyB()),
        CounterpartyUtilC.getLegalEntity(newTrade.getCounterpartyA()).getOrganization());

    TradingParty newTradeTpB = CounterpartyUtilC.getTradingParty(
        CounterpartyUtilC.getLegalEntity(newTrade.getCounterpartyA()),
        CounterpartyUtilC.getLegalEntity(newTrade.getCounterpartyB()).getOrganization());

    // The prime broker organizations are set on the trading parties only for the second run and
    // are always cleared in finally, so other tests see the trading parties unchanged.
    try {

      tpA.setPrimeBrokerOrganization(cptyOrg);
      tpB.setPrimeBrokerOrganization(ddOrg);
      newTradeTpA.setPrimeBrokerOrganization(cptyOrg);
      newTradeTpB.setPrimeBrokerOrganization(ddOrg);

      msg = execute("VERIFY", singleLeg, null, "testBackToBackPB");
      origTrade = (Trade)msg.getObject();
      newTrade = (Trade)msg.getParameterValue("CoverTrade");

      assertTrue(origTrade.getCptyTrades().size() > 0);
      assertTrue(newTrade.getCptyTrades().size() > 0);
    } finally {
      tpA.setPrimeBrokerOrganization(null);
      tpB.setPrimeBrokerOrganization(null);
      newTradeTpA.setPrimeBrokerOrganization(null);
      newTradeTpB.setPrimeBrokerOrganization(null);
    }
  }

  public void testVerifyEventBrokerCoverTrades() {
    WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testVerifyEventBrokerCoverTrades");
    Trade origTrd = (Trade)msg.getObject();
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
  }

  /**
  * testing the confirm event for both the trades at the same time
  */
  public void testConfirmEventSingleLeg() throws Exception {
    WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testConfirmEventSingleLeg");
    Trade origTrd = (Trade)msg.getObject();
    Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");

    IdcTransaction tx = initTransaction();
    UnitOfWork uow = tx.getUOW();
    uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
    // Both trades are refreshed into the new unit of work; confirming only the original must also
    // confirm the cover trade.
    origTrd = (Trade)tx.getUOW().refreshObject(origTrd);
    newTrade = (Trade)tx.getUOW().refreshObject(newTrade);
    ts.confirmTrade(origTrd, null);
    tx.commit();
    TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.
      newEntityFacade("TradeStateFacade", origTrd);
    TradeStateFacade tradeFacade2 = (TradeStateFacade)FacadeFactory.
      newEntityFacade("TradeStateFacade", newTrade);

    assertEquals(tradeFacade.isConfirmed(), true);
    assertEquals(tradeFacade2.isConfirmed(), true);
  }

  /**
  * testing the verify event with an anonymous LP
  * 1. Setting ddOrg as the real LP of the maker and masking DD1 under another name.
  * 2. Performing the trade verify operation.
  * 3. Testing that counterparty B of the cover trade is the default dealing entity of DD1
  * and that cpty trade B of the cover trade is in the DD1 namespace.
  */
   public void testVerifyEventAnnonymousLP() throws Exception {
      try {
        // ddOrg is the real LP behind the maker and DD1 is shown under a masked name.
        makerOrg.setRealLP(ddOrg);
        TradeConfigurationFactory.getTradeConfigurationMBean().setProperty(
          "IDC.LP.DD1.Masked", "true", 0, null);
        TradeConfigurationFactory.getTradeConfigurationMBean().setProperty(
          "IDC.LP.DD1.Masked.Name", "FI2", 0, null);
        WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testVerifyEventAnnonymousLP");
        Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");

        ReadAllQuery raq = new ReadAllQuery();
        raq.setReferenceClass(Organization.class);
        Expression expr = (new ExpressionBuilder()).get("shortName").equal("DD1");
        raq.setSelectionCriteria(expr);

        // Takes the first organization whose short name is "DD1"; an empty result throws here.
        Organization obj =(Organization)((Vector) PersistenceFactory.newSession().executeQuery(raq)).
          get(0);

        // The masking properties are removed before the assertions, so a failed assertion does not
        // leave DD1 masked; they are not removed if execute throws.
        TradeConfigurationFactory.getTradeConfigurationMBean().removeProperty(
          "IDC.LP.DD1.Masked",   0);
        TradeConfigurationFactory.getTradeConfigurationMBean().removeProperty(
         "IDC.LP.DD1.Masked.Name",   0);

        // Counterparty B of the cover trade must be the default dealing entity stored in DD1's
        // custom field, and cpty trade B must sit in the DD1 namespace.
        assertEquals(newTrade.getCounterpartyB(),
          obj.getCustomFieldValue("DirectFX_DefaultDealingEntity"));
        assertEquals(newTrade.getCptyTrade('B').getNamespace().getShortName(), "DD1");
      } finally {
        makerOrg.setRealLP(null);
      }
    }

  /**
  *  Here the trade will be a warmup trade.
  */
   public void testVerifyEventSingleLegWarmupTrade() {
      WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testVerifyEventSingleLegWarmupTrade");
      Trade origTrd = (Trade)msg.getObject();
      Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
      TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", origTrd);

      assertEquals(tradeFacade.isVerified(), true);

      tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", newTrade);
      // New trade should also be in the verify state.
      assertEquals(tradeFacade.isVerified(), true);
  }

  /**
  * Here the trade will be a normal trade.
  * Taker reference ID of the original trade and maker reference ID of the cover trade should be null.
  * Cover trade of the original Transaction id and Original trade of the cover trade should be same.
  */
   public void testVerifyEventSingleLeg() {
      WorkflowMessage msg = execute("VERIFY", singleLeg, null, "testVerifyEventSingleLeg");
      Trade origTrd = (Trade)msg.getObject();
      Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
      TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", origTrd);

      assertEquals(tradeFacade.isVerified(), true);

      tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", newTrade);
      // Maker reference ID on Taker trade should be the transactionID of the cover trade.
      assertEquals(origTrd.getMakerReferenceId(), newTrade.getTransactionID());
      assertEquals(origTrd.getTakerReferenceId(), null);
      assertEquals(newTrade.getMakerReferenceId(), null);
      // External system ID of the original trade for the counterparty B organization
      // should be the cover trade transaction ID.
      assertEquals(origTrd.getExternalSystemId(CounterpartyUtilC.getLegalEntity(
          origTrd.getCounterpartyB()).getOrganization().getShortName()).getSystemId(),
          newTrade.getTransactionID());
      // Covered trade ID of the cover trade should be the original transaction ID.
      assertEquals(newTrade.getExternalSystemId("CoveredTrade").getSystemId(),
          origTrd.getTransactionID());
      assertEquals(tradeFacade.isVerified(), true);
  }

  public void testVerifyEventSwap() {
      WorkflowMessage msg = execute("VERIFY", swap, null, "testVerifyEventSwap");
      Trade origTrd = (Trade)msg.getObject();
      Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
      TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", origTrd);

      assertEquals(tradeFacade.isVerified(), true);
      tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", newTrade);
      assertEquals(tradeFacade.isVerified(), true);
  }


  public void testRejectEventSingleLeg() {
      WorkflowMessage msg = execute("REJECT", singleLeg, null, "testRejectEventSingleLeg");
      Trade origTrd = (Trade)msg.getObject();
      Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
      TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", origTrd);

      assertEquals(tradeFacade.isRejected(), true);
      tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", newTrade);
      assertEquals(tradeFacade.isRejected(), true);
  }

  public void testRejectEventSwap() {
      WorkflowMessage msg = execute("REJECT", swap, null, "testRejectEventSwap");
      Trade origTrd = (Trade)msg.getObject();
      Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
      TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", origTrd);

      assertEquals(tradeFacade.isRejected(), true);
      tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", newTrade);
      assertEquals(tradeFacade.isRejected(), true);
  }


  public void testFailEventSingleLeg() {
      WorkflowMessage msg = execute("FAIL", singleLeg, null, "testFailEventSingleLeg");
      Trade origTrd = (Trade)msg.getObject();
      Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
      TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", origTrd);

      assertEquals(tradeFacade.isFailed(), true);
      tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", newTrade);
      assertEquals(tradeFacade.isFailed(), true);
  }


  public void testFailEventSwap() {
      WorkflowMessage msg = execute("FAIL", swap, null, "testFailEventSwap");
      Trade origTrd = (Trade)msg.getObject();
      Trade newTrade = (Trade)msg.getParameterValue("CoverTrade");
      TradeStateFacade tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", origTrd);

      assertEquals(tradeFacade.isFailed(), true);
      tradeFacade = (TradeStateFacade)FacadeFactory.
          newEntityFacade("TradeStateFacade", newTrade);
      assertEquals(tradeFacade.isFailed(), true);
  }


  public void testPBTakerMakerReferenceID() {

    // Runs the maker reference check twice: with the maker reference property off the cover trade
    // reuses its own transaction ID, with it on the cover trade takes the accepted quote external
    // trade ID.
    TradeConfigurationFactory.getTradeConfigurationMBean().setProperty(
        "Idc.PrimeBroker.EnableCoverTradeWorkflow.FICpty12", "true", 0, null);
    TradeConfigurationFactory.getTradeConfigurationMBean().setProperty(
        "Idc.PB.CoverTrade.Maker.Reference.Id.Enabled", "false", 0, null);
    verifyPBMakerRefid(true);

    TradeConfigurationFactory.getTradeConfigurationMBean().setProperty(
        "Idc.PB.CoverTrade.Maker.Reference.Id.Enabled", "true", 0, null);
    verifyPBMakerRefid(false);
  }

  private void verifyPBMakerRefid(boolean testEqual) {
    WorkflowMessage msg = null;

    try {

      IdcTransaction tx = initTransaction();
      UnitOfWork uow = tx.getUOW();
      uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
      Trade trd =  prepareSingleLegTrade(1000d, true, false, "EUR/USD", makerOrg,
          makerTpForTaker, bidRates[0], spotDate);
      prepareSingleLegRequest((FXSingleLeg)trd);

      trd.setCptyTrade(trd.getCptyTrade('A'));
      trd.getRequest().setAcceptedQuote(createQuote(trd));
      String orderId = "123456";
      // The order ID is expected as the taker reference ID of both trades when the maker reference
      // property is off.
      trd.getRequest().setOrderId(orderId);
      ts.newTrade(trd, null);
      TradingParty cptyC = (TradingParty)trd.getCounterpartyC();
      trd.getRequest().setPrimeBrokerTradingParty(cptyC);
      // Read before the event so it can be compared with the cover trade maker reference ID when
      // the property is on.
      String makerReferenceId = trd.getRequest().getAcceptedQuote().getExternalTradeId();

      msg = ts.verifyTrade(trd, null);
      Trade coverTrade = (Trade)msg.getParameterValue("CoverTrade");
      tx.commitAndResume();
      coverTrade = (Trade)uow.refreshObject(coverTrade);
      trd = (Trade)uow.refreshObject(trd);
      tx.release();

      assertNotNull(trd.getMakerReferenceId());
      assertNotNull(coverTrade.getMakerReferenceId());
      assertNotNull(trd.getTakerReferenceId());
      assertNotNull(coverTrade.getTakerReferenceId());

      if (testEqual) {
        // In both branches the original trade maker reference ID is the cover trade transaction
        // ID; only the cover trade's own maker reference ID depends on the property.
        assertEquals(trd.getMakerReferenceId(), coverTrade.getTransactionID());
        assertEquals(coverTrade.getMakerReferenceId(), coverTrade.getTransactionID());
        assertEquals(trd.getTakerReferenceId(), orderId);
        assertEquals(coverTrade.getTakerReferenceId(), orderId);
      } else {
        assertEquals(trd.getMakerReferenceId(), coverTrade.getTransactionID());
        assertEquals(coverTrade.getMakerReferenceId(), makerReferenceId);
      }

    } catch (Exception e) {
      // Any exception during setup or the service calls is reported as a test failure under the
      // outer test name.
      fail("testPBTakerMakerReferenceID", e);
    }
  }

}
