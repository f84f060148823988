/*
 * JUnit tests that put single-leg EUR/USD trades through newTrade and verifyTrade on the inherited
 * ts and then check the downloaded message on counterparty trade 'A' (kept as the taker message)
 * and 'B' (kept as the maker message). Each test opens a transaction, marks the dealing classes
 * read-only, sets the STP download format on the orgs, and builds the trade and its request with
 * inherited helpers before any assertion runs. The tests change shared fixtures inherited from
 * TradeServiceTestC (orgs, legal entities, tradeConfig), so each finally block refreshes those
 * objects or removes the properties it set.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXMidRateC;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.UserFactory;
import com.galtaren.util.IdcUtilC;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Class to test SDT Download messages. Verifies that trade messages are
 * formatted per the download service and the configured STP formats.
 * Part 2 of Download Service test cases
 */
public class TradeDownloadService2TestC extends TradeServiceTestC
{
	/**
	 * Constructor for TradeDownloadService2TestC.
	 * @param name - Name of test case
	 * @throws Exception - If an exception occurs.
	 */
	public TradeDownloadService2TestC(String name) throws Exception
	{
		super(name);
	}

	/**
	 * Sets each message-id source 0, 1 and 2 in turn and runs every finxml format under it. It
	 * then parses the messageId element from both downloaded messages and checks it against the
	 * rule for the source that tradeConfig reports back.
	 */
	public void testFinxmlSTPDownloadsForMessageIdGeneration() throws Exception
	{
		try
		{
			IdcTransaction tx = initTransaction();
			// Read-only dealing classes are registered on the unit of work before any trade is
			// built, and every test repeats this step.
			tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			for (int i = 0; i < 3; i++)
			{
				// Loop index i is written as the property value, so the outer loop covers sources
				// "0", "1" and "2" in that order.
				tradeConfig.setProperty("Idc.Trade.STP.MessageId.Source", String.valueOf(i), 0, null);
				for (String format : getAllFinxmlDownloadFormats())
				{
					// Both orgs are given the same format before the trade is built, so the two
					// downloaded messages can be compared in that one format.
					setSTPFormat(takerOrg, format);
					setSTPFormat(makerOrg, format);
					Trade trd = prepareSingleLegTrade(1000.0, true, false, "EUR/USD", makerOrg, makerTpForTaker,
							bidRates[0], spotDate);
					prepareSingleLegRequest((FXSingleLeg)trd);
					// Covered trade, cover trade and maker reference ids are filled in so that the
					// finxml output has these fields to carry. The cvrTrdMkrIds parameter below
					// repeats the maker reference "FXI200".
					trd.setCoveredTradeTxId("FXI100");
					trd.setCoverTradeTxIds("FXI101-FXI102");
					trd.setMakerReferenceId("FXI200");
					ts.newTrade(trd, null);
					WorkflowMessage msg = MessageFactory.newWorkflowMessage();
					msg.setParameterValue("cvrTrdMkrIds", "FXI200");
					ts.verifyTrade(trd, msg);
					String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
					String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
					log.debug("takerSTPMessage in format=" + format + " : " + takerSTPMessage);
					log.debug("makerSTPMessage in format=" + format + " : " + makerSTPMessage);
					// Both messages are parsed as XML with the electric.xml Document, and
					// /workflowMessage/messageId must exist in each one. If the element is
					// missing, the exception is caught and reported through fail.
					Document xmlDoc = new Document(takerSTPMessage);
					String messageId1 = xmlDoc.getElement(new XPath("/workflowMessage/messageId"))
							.getTextString();
					xmlDoc = new Document(makerSTPMessage);
					String messageId2 = xmlDoc.getElement(new XPath("/workflowMessage/messageId"))
							.getTextString();
					log.debug("messageId of takerSTP=" + messageId1);
					log.debug("messageId of makerSTP=" + messageId2);
					// The switch follows the source the config reports, not loop index i. Any
					// value it does not list falls to default and is not checked.
					int msgIdGenCode = tradeConfig.getSTPMessageIdGenerationSource();
					long t0; 
					long t1;
					long t2;
					switch (msgIdGenCode)
					{
						case 0: // message id from current time in milliseconds
							// Source 0 reads the id as epoch milliseconds. With now = 5,000,000
							// and id = 4,995,000, the gap is 5,000, which is under 10,000 and
							// passes. Only an id more than 10 s older than now fails. A
							// non-numeric id makes parseLong throw, which ends in fail.
							t0 = System.currentTimeMillis();
							t1 = Long.parseLong(messageId1);
							t2 = Long.parseLong(messageId2);
							assertTrue(t0 - t1 < 10000L);
							assertTrue(t0 - t2 < 10000L);
							break;
						case 1: // message id from nano time
							// Source 1 compares against System.nanoTime, so the id must be no more
							// than 1,000,000,000 ns (one second) behind the time read here. As in
							// case 0, only the upper bound on the gap is checked.
							t0 = System.nanoTime();
							t1 = Long.parseLong(messageId1);
							t2 = Long.parseLong(messageId2);
							assertTrue(t0 - t1 < 1000000000L);
							assertTrue(t0 - t2 < 1000000000L);
							break;
						case 2: // generated id containing "G"
							// Source 2 ids are not parsed as numbers. The only check is that each
							// id contains "G".
							assertTrue(messageId1.contains("G"));
							assertTrue(messageId2.contains("G"));
							break;
						default:
							break;
					}

					// Pauses 100 between trades, so no two trades in the loop are created back to
					// back.
					sleepFor(100);
				}
			}
			tx.release();
		}
		catch (Exception e)
		{
			fail("testFinxmlSTPDownloadsForMessageIdGeneration", e);
		}
		finally
		{
			IdcUtilC.refreshObject(takerOrg);
			IdcUtilC.refreshObject(makerOrg);
			// Setting the property to null removes the message-id source override for the tests
			// that run after this one.
			tradeConfig.setProperty("Idc.Trade.STP.MessageId.Source", null, 0, null);
		}
	}

	/**
	 * One trade per finxml format, with only the taker org showing SEF identifiers. The taker
	 * message must therefore hold USI, UPI, SDR, SEF, reporting party and mid-rate data, and the
	 * maker message must lack them.
	 */
	public void testFinxmlSTPDownloadsForSEFIdentifiers() throws Exception
    {
    	// The transaction is opened before the try block so that the finally block can release it
    	// even when the loop fails.
    	IdcTransaction tx = initTransaction();

    	try
    	{
    		tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
    		for (String format : getAllFinxmlDownloadFormats())
    		{
    			setSTPFormat(takerOrg, format);
    			setSTPFormat(makerOrg, format);
    			// Taker on and maker off for the same trade gives both the positive and the
    			// negative case from one pair of messages.
    			takerOrg.setShowSEF(true);
    			makerOrg.setShowSEF(false);

    			// Outright download is turned on for both orgs, and the trade is classified
    			// FXOutright below.
    			takerOrg.setDownloadEnabledForOutright(true);
    			makerOrg.setDownloadEnabledForOutright(true);

    			Trade trd = prepareSingleLegTrade(1000.0, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
    					spotDate);

    			// The SDR and SEF org come from the SEFMBeanC singleton. Their shortName elements
    			// are asserted in the taker message further down.
    			trd.setSDR(SEFMBeanC.getInstance().getSDR());
    			trd.setSEFOrg(SEFMBeanC.getInstance().getINFXSEF());
    			trd.setTradeClassification((TradeClassification)namedEntityReader.execute(TradeClassification.class,
    					"FXOutright"));
    			prepareSingleLegRequest((FXSingleLeg)trd);
    			Request request = trd.getRequest();
    			// The request classification "RFQ" and the trade classification "FXOutright" are
    			// both read by name through namedEntityReader.
    			request.setRequestClassification((RequestClassificationC)namedEntityReader.execute(
    					RequestClassificationC.class, "RFQ"));
    			trd.setCoveredTradeTxId("FXI100");
    			trd.setCoverTradeTxIds("FXI101-FXI102");
    			trd.setMakerReferenceId("FXI200");
    			trd.setTransactionID("FXI300");

    			// The leg is looked up by the name "fxLeg" and is cast to FXLeg below, which
    			// assumes the single-leg trade returns an FXLeg for that name.
    			TradeLeg leg = trd.getTradeLeg("fxLeg");
    			leg.setUSI("TESTUSI12345");
    			leg.setUSINamespace("TESTUSI");
    			leg.setUSIIdentifier("12345");

    			// The mid rate is self-consistent: spot 1.001 plus forward points 0.0001 gives
    			// rate 1.0011. Only the presence of these elements is asserted, not their values.
    			FXRate midRate = new FXMidRateC();
    			midRate.setSpotRate(1.001);
    			midRate.setForwardPoints(0.0001);
    			midRate.setRate(1.0011);

    			((FXLeg)leg).getFXPayment().setFXMidRate(midRate);

    			ts.newTrade(trd, null);
    			WorkflowMessage msg = MessageFactory.newWorkflowMessage();
    			msg.setParameterValue("cvrTrdMkrIds", "FXI200");
    			ts.verifyTrade(trd, msg);
    			String STPMessageSEF = trd.getCptyTrade('A').getDownloadedMessage();
    			String STPMessage = trd.getCptyTrade('B').getDownloadedMessage();

    			log.debug("Taker's STPMessage with Show SEF Identifiers enabled in " + " " + format + " format : "
    					+ STPMessageSEF);
    			log.debug("Maker's STPMessage without Show SEF Identifiers disabled in " + format + " format : "
    					+ STPMessage);

    			// xmlDocSEF holds the taker (SEF shown) message and xmlDoc holds the maker
    			// message. The pairs of assertions below test the first for presence and the
    			// second for absence.
    			Document xmlDocSEF = new Document(STPMessageSEF);
    			Document xmlDoc = new Document(STPMessage);

    			Element USIEle = xmlDocSEF.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/USI"));
    			assertTrue(
    					"USI Tag should be present if Show SEF Identifiers is enabled",
    					USIEle != null && USIEle.getTextString() != null);
    			assertEquals(
    					"USI Tag should NOT be present if Show SEF Identifiers is NOT enabled",
    					xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/USI")), null);

    			// getAttribute is called on the fxSingleLeg element, so that element must be
    			// present in both messages for the UPI checks to reach their assertions.
    			Element fxSingleLegEle = xmlDocSEF.getElement(new XPath("/workflowMessage/fxSingleLeg"));

				assertNotNull("UPI Attribute should be present if Show SEF Identifiers is enabled",
    					fxSingleLegEle.getAttribute("UPI"));

    			fxSingleLegEle = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg"));

    			assertNull("UPI Attribute should NOT be present if Show SEF Identifiers is NOT enabled",
    					fxSingleLegEle.getAttribute("UPI"));

    			Element shortNameEle = xmlDocSEF.getElement(new XPath("/workflowMessage/fxSingleLeg/SDR" + "/" + "shortName"));
    			assertTrue(
    					"SDR Org Tags should be present if Show SEF Identifiers is enabled",
    					shortNameEle != null && shortNameEle.getTextString() != null);
    			assertEquals(
    					"SDR Org Tags should NOT be present if Show SEF Identifiers is NOT enabled",
    					xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/SDR" + "/" + "shortName")), null);

    			shortNameEle = xmlDocSEF.getElement(new XPath("/workflowMessage/fxSingleLeg/SEF" + "/" + "shortName"));
    			assertTrue(
    					"INFXSEF Org Tags should be present if Show SEF Identifiers is enabled",
    					shortNameEle != null && shortNameEle.getTextString() != null);
    			assertEquals(
    					"INFXSEF Org Tags should NOT be present if Show SEF Identifiers is NOT enabled",
    					xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/SEF" + "/" + "shortName")), null);

    			// The reporting party is never set in this test. Its shortName must still appear
    			// in the taker message, so the download derives it.
    			Element reportingPartyElement = xmlDocSEF.getElement(new XPath("/workflowMessage/fxSingleLeg"
    					+ "/" + "reportingParty" + "/" + "shortName"));
    			assertTrue(
    					"Reporting party tag should be present if Show SEF Identifiers is enabled",
    					reportingPartyElement != null && reportingPartyElement.getTextString() != null);
    			assertEquals(
    					"Reporting party tag should NOT be present if Show SEF Identifiers is NOT enabled",
    					xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg" + "/" + "reportingParty" + "/"
    							+ "shortName")), null);

    			Element USIElement = xmlDocSEF.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/USI"));
    			assertTrue(
    					"USI tag should be present if Show SEF Identifiers is enabled",
    					USIElement != null && USIElement.getTextString() != null);
    			assertEquals(
    					"USI tag should NOT be present if Show SEF Identifiers is NOT enabled",
    					xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/USI")), null);

    			Element USINamespaceElement = xmlDocSEF.getElement(new XPath(
    					"/workflowMessage/fxSingleLeg/fxLeg/USINamespace"));
    			assertTrue(
    					"USI namespace tag should be present if Show SEF Identifiers is enabled",
    					USINamespaceElement != null && USINamespaceElement.getTextString() != null);
    			assertEquals(
    					"USI namespace tag should NOT be present if Show SEF Identifiers is NOT enabled",
    					xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/USINamespace")), null);

    			Element USIIdentifierElement = xmlDocSEF.getElement(new XPath(
    					"/workflowMessage/fxSingleLeg/fxLeg/USIIdentifier"));
    			assertTrue(
    					"USI identifier tag should be present if Show SEF Identifiers is enabled",
    					USIIdentifierElement != null && USIIdentifierElement.getTextString() != null);
    			assertEquals(
    					"USI identifier tag should NOT be present if Show SEF Identifiers is NOT enabled",
    					xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/USIIdentifier")), null);

    			// The mid-rate parent and its rate, spotRate and forwardPoints children are all
    			// looked up in the taker message. Only the parent midRate element is checked for
    			// absence in the maker message.
    			Element midRateElement = xmlDocSEF.getElement(new XPath(
    					"/workflowMessage/fxSingleLeg/fxLeg/fxPayment/midRate"));
    			Element midRateValueElement = xmlDocSEF.getElement(new XPath(
    					"/workflowMessage/fxSingleLeg/fxLeg/fxPayment/midRate/rate"));
    			Element midRateSpotRateElement = xmlDocSEF.getElement(new XPath(
    					"/workflowMessage/fxSingleLeg/fxLeg/fxPayment/midRate/spotRate"));
    			Element midRateForwardPointsElement = xmlDocSEF.getElement(new XPath(
    					"/workflowMessage/fxSingleLeg/fxLeg/fxPayment/midRate/forwardPoints"));

    			assertTrue(
    					"Midrate tag should be present if Show SEF Identifiers is enabled",
    					midRateElement != null);
    			assertTrue(
    					"Midrate rate tag should be present if Show SEF Identifiers is enabled",
    					midRateValueElement != null && midRateValueElement.getTextString() != null);
    			assertTrue(
    					"Midrate spotRate tag should be present if Show SEF Identifiers is enabled",
    					midRateSpotRateElement != null && midRateSpotRateElement.getTextString() != null);
    			assertTrue(
    					"Midrate forwardPoints tag should be present if Show SEF Identifiers is enabled",
    					midRateForwardPointsElement != null && midRateForwardPointsElement.getTextString() != null);
    			assertEquals(
    					"Midrate tag should NOT be present if Show SEF Identifiers is NOT enabled",
    					xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/fxPayment/midRate")), null);
    		}
    	}
    	catch (Exception e)
    	{
    		fail("testFinxmlSTPDownloadsForSEFIdentifiers", e);
    	}
    	finally
    	{
    		// Releases the transaction, then refreshes both orgs after the format, SEF and
    		// outright download changes made in the loop.
    		tx.release();
    		IdcUtilC.refreshObject(takerOrg);
    		IdcUtilC.refreshObject(makerOrg);
    	}
    }

    /**
     * Sends one trade for every tenor in every download format. Only checks that both counterparty
     * trades end up with a non-null downloaded message.
     */
    public void testAllTenorsSTPDownloads() throws Exception
	{
		try
		{
			IdcTransaction tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			// Dealing data is deleted in a first transaction, and a fresh transaction is opened
			// for the trades that follow.
			deleteAllDealingData(uow);
			tx = initTransaction();
			uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			// The EUR/USD rate basis from the standard quote convention turns each tenor into a
			// value date. The same tenor is then set on the payment, so the date and the tenor
			// agree.
			FXRateBasis rb = stdQuoteConv.getFXRateBasis("EUR", "USD");

			Collection<Tenor> tenorList = getAllTenors();

			for (String format : getAllDownloadFormats())
			{
				setSTPFormat(takerOrg, format);
				setSTPFormat(makerOrg, format);
				for (Tenor tenor : tenorList)
				{
					FXSingleLeg trd = prepareSingleLegTrade(1000.0, true, false, "EUR/USD", makerOrg, makerTpForTaker,
							bidRates[0], rb.getValueDate(tradeDate, tenor));
					trd.getFXLeg().getFXPayment().setTenor(tenor);
					// The maker user is set to a fixed user looked up by name, as in the other
					// tests that use deleteAllDealingData.
					trd.setMakerUser(UserFactory.getUser("fi1mm2@FI1"));
					prepareSingleLegRequest(trd);
					ts.newTrade(trd, null);
					ts.verifyTrade(trd, null);
					String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
					String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
					log.debug("takerSTPMessage in format=" + format + " : " + takerSTPMessage + " : " + tenor);
					log.debug("makerSTPMessage in format=" + format + " : " + makerSTPMessage + " : " + tenor);

					assertNotNull(takerSTPMessage);
					assertNotNull(makerSTPMessage);
					// release is called on the transaction opened above once per tenor and format.
					tx.release();
					sleepFor(100);
				}
			}
		}
		catch (Exception e)
		{
			fail("testAllTenorsSTPDownloads", e);
		}
		finally
		{
			IdcUtilC.refreshObject(takerOrg);
			IdcUtilC.refreshObject(makerOrg);
		}
	}

	/**
	 * For each download format, puts the covered-trade legal entity, user and org short names on
	 * the request attributes. After verifyTrade, the trade must resolve them to the lpLe and
	 * lpUser objects.
	 */
	public void testCoverTradeCounterpartySetting() throws Exception
	{
		try
		{
			IdcTransaction tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			deleteAllDealingData(uow);
			tx = initTransaction();
			uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			for (String format : getAllDownloadFormats())
			{
				setSTPFormat(takerOrg, format);
				setSTPFormat(makerOrg, format);
				FXSingleLeg trd = prepareSingleLegTrade(1000.0, true, false, "EUR/USD", makerOrg, makerTpForTaker,
						bidRates[0], spotDate);
				trd.setMakerUser(UserFactory.getUser("fi1mm2@FI1"));
				prepareSingleLegRequest(trd);
				// Only short names are stored on the request attributes. The assertions below
				// expect the trade to return the matching entity objects.
				trd.getRequest().getRequestAttributes().setCoveredTradeLE(lpLe.getShortName());
				trd.getRequest().getRequestAttributes().setCoveredTradeUser(lpUser.getShortName());
				trd.getRequest().getRequestAttributes().setCoveredTradeOrganization(lpOrg.getShortName());
				ts.newTrade(trd, null);
				ts.verifyTrade(trd, null);
				String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
				String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
				log.debug("takerSTPMessage in format=" + format + " : " + takerSTPMessage);
				log.debug("makerSTPMessage in format=" + format + " : " + makerSTPMessage);
				assertNotNull(takerSTPMessage);
				assertNotNull(makerSTPMessage);

				// The covered trade org is set above but is not asserted here. Only the
				// counterparty (legal entity) and the user are compared.
				assertEquals(trd.getCoveredTradeCounterparty(), lpLe);
				assertEquals(trd.getCoveredTradeUser(), lpUser);
				tx.release();
				sleepFor(100);
			}
		}
		catch (Exception e)
		{
			fail("testCoverTradeCounterpartySetting", e);
		}
		finally
		{
			IdcUtilC.refreshObject(takerOrg);
			IdcUtilC.refreshObject(makerOrg);
		}
	}
	
	/**
	 * Checks that the LEIs set on the taker and maker legal entities are copied onto the trade as
	 * counterparty A and B LEIs after verification. Deprecated calls are allowed by the
	 * annotation.
	 */
	@SuppressWarnings("deprecation")
    public void testTradeLEIS() throws Exception
	{
		try
		{
			String takerLEI = "takerLEI";
			String makerLEI = "makerLEI";
			// The LEIs must be set on the legal entities before the trade is built so that
			// verification can pick them up. Both entities are refreshed in the finally block.
			takerLe.setLEI(takerLEI);
			makerLe.setLEI(makerLEI);
			IdcTransaction tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			FXSingleLeg trade = prepareSingleLegTrade(100.00, true, true, "EUR/USD", makerOrg, makerTpForTaker,
					1.23340, spotDate);
			prepareSingleLegRequest(trade);
			// The counterparty trades are created directly with TradeCloneServiceC instead of
			// through newTrade.
			TradeCloneServiceC.createCptyTrades(trade);
			WorkflowMessage msg2 = MessageFactory.newWorkflowMessage();
			// The message passed to verifyTrade carries event VERIFY, topic TRADE and the trade
			// itself as its object.
			msg2.setEventName("VERIFY");
			msg2.setTopic("TRADE");
			msg2.setObject(trade);

			ts.verifyTrade(trade, msg2);
			tx.release();
			// Counterparty A is expected to take the taker LEI and B the maker LEI, which matches
			// the A = taker and B = maker pairing used throughout this class.
			assertEquals(trade.getCounterpartyALEI(), takerLEI);
			assertEquals(trade.getCounterpartyBLEI(), makerLEI);
		}
		catch (Exception e)
		{
			fail("testTradeLEIS", e);
		}
		finally
		{
			IdcUtilC.refreshObject(takerLe);
			IdcUtilC.refreshObject(makerLe);
		}
	}

	/**
	 * Adds a product mapping for the maker-side legal entity's org. Then checks that a spot
	 * EUR/USD trade gets the UPI "EUR_USD_SPOTPRODUCT", which is the currency pair joined by
	 * underscores plus the product mapped from FXSpot.
	 */
	public void testTradeUPI() throws Exception
	{
	    // The org short name is read before the try block because the finally block needs it to
	    // remove the same property key.
	    String fibrOrgName = makerTpForTaker.getLegalEntityOrganization().getShortName();
		try
		{
	        // The value is a comma list of classification~product pairs. FXSpot maps to
	        // SPOTPRODUCT, the product that the assertion below expects for a spot-dated trade.
	        TradeConfigurationFactory.getTradeConfigurationMBean().setProperty("Idc.TradeClsf.Product.Mapping." + fibrOrgName,
                "FXSpot~SPOTPRODUCT,FXOutright~OUTRIGHT,FXNDF~NDF,FXSpotFwd~SWAP,FXFwdFwd~SWAP", 0, null);
		    // init(fiUser) runs after the mapping property is set, before the transaction is
		    // opened.
		    init(fiUser);
			IdcTransaction tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			FXSingleLeg trade = prepareSingleLegTrade(100.00, true, true, "EUR/USD", makerOrg, makerTpForTaker,
					1.23340, spotDate);
			prepareSingleLegRequest(trade);
			TradeCloneServiceC.createCptyTrades(trade);
			WorkflowMessage msg2 = MessageFactory.newWorkflowMessage();
			msg2.setEventName("VERIFY");
			msg2.setTopic("TRADE");
			msg2.setObject(trade);

			ts.verifyTrade(trade, msg2);
			tx.release();
			assertEquals("EUR_USD_SPOTPRODUCT", trade.getUPI());
		}
		catch (Exception ex)
		{
			fail("testTradeUPI ", ex);
		}
		finally
		{
		    // Removing the per-org mapping property keeps it from affecting later tests that run
		    // against the same org.
		    TradeConfigurationFactory.getTradeConfigurationMBean().removeProperty("Idc.TradeClsf.Product.Mapping." + 
		        fibrOrgName, 0);
		}
	}

	/**
	    * Test to verify that the intraFloor STP flag values on the taker Organization
	    * control which counterparties get an STP message for an intra-floor trade.
	    * Flag values:
	    * Other matching intraFloor STP flag - 0
	    * Always send SDT to formatter - 1
	    * Never send SDT to formatter - 2
	    * Only with the matching intraFloor STP flag - 3
	    * @throws Exception - If some unhandled error occurs.
	    */
	   public void testIntraFloorSTPDownloads() throws Exception
	   {
	       // Runs every intra-floor flag (0..3) against every originating-details value (0..3) in
	       // every download format. That makes 16 trades per format, each with counterparty B set
	       // equal to A.
	       try
	       {
	           IdcTransaction tx = initTransaction();
	           UnitOfWork uow = tx.getUOW();
	           deleteAllDealingData(uow);
	           tx = initTransaction();
	           uow = tx.getUOW();
	           uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
	
	           // IntraFloor STP flag values of taker
	           for (int i = 0; i < 4; i++)
	           {
	               // The flag is read back from takerOrg before the switch, so the expected
	               // outcome follows the stored flag, not i itself.
	               takerOrg.setIntraFloorSTPFlag(i);
	
	               // STP generate flag on maker not required as both counterparties will be same i.e. taker 
	                   for (int j = 0; j < 4; j++)
	                   {
	                       // STP originating details vary in the inner loop, but no assertion
	                       // depends on j. The expected messages are the same for all four values.
	                       takerOrg.setSTPOriginatingDetails(j);
	                       for (String format : getAllDownloadFormats())
	                       {
	                           setSTPFormat(takerOrg, format);
	
	                           // Prepare a single leg trade with counterparty B the same as
	                           // counterparty A to make it intra-floor
	                           Trade trd = prepareSingleLegTrade(1000.0, true, false, "EUR/USD", makerOrg,
	                               makerTpForTaker, bidRates[0], spotDate);
	                           // Making counterparty B the same as counterparty A is what makes
	                           // the trade intra-floor. Only takerOrg's flags are changed, and
	                           // only takerOrg is refreshed in the finally block.
	                           trd.setCounterpartyB(trd.getCounterpartyA());
	                           trd.setMakerUser(UserFactory.getUser("fi1mm2@FI1"));
	                           prepareSingleLegRequest((FXSingleLeg)trd);
	                           trd.setCoveredTradeTxId("FXI100");
	                           trd.setCoverTradeTxIds("FXI101-FXI102");
	                           ts.newTrade(trd, null);
	                           ts.verifyTrade(trd, null);
	                           String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
	                           String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
	                           log.debug("takerSTPMessage in format=" + format + " : " + takerSTPMessage);
	                           log.debug("makerSTPMessage in format=" + format + " : " + makerSTPMessage);
	                           int intrafloorFlags = takerOrg.getIntraFloorSTPFlag();
	                           // The expected outcomes by flag are: 0 gives a message for A only,
	                           // 1 for both, 2 for neither, and 3 for B only. There is no default
	                           // case, because the loop produces only these four values.
	                           switch (intrafloorFlags)
	                           {
	                           case 0: // Other user flag matching
	                               assertNotNull(takerSTPMessage);
	                               assertNull(makerSTPMessage);
	                               break;
	                           case 1:// Always send SDT to formatter 
	                               assertNotNull(takerSTPMessage);
	                               assertNotNull(makerSTPMessage);
	                               break;
	                           case 2: // Never send SDT to formatter
	                               assertNull(takerSTPMessage);
	                               assertNull(makerSTPMessage);
	                               break;
	                           case 3: // SDT to formatter only with matching flag
	                               assertNull(takerSTPMessage);
	                               assertNotNull(makerSTPMessage);  
	                               break;
	                           }
	                           sleepFor(100);
	                       }
	                   }
	           }
	           // The transaction is released once, after all 4 x 4 x format combinations have run.
	           tx.release();
	       }
	       catch (Exception e)
	       {
	           fail("testIntraFloorSTPDownloads", e);
	       }
	       finally
	       {
	           IdcUtilC.refreshObject(takerOrg);
	       }
	   }

/**
 * For each finxml format, finds where each workflow parameter's finxml string first appears in
 * both downloaded messages. Then asserts the fixed order tradeClassification,
 * originatingCounterparty, originatingUser, downloadFormat, cvrTrdMkrIds.
 */
public void testFinxmlSTPDownloadsForWorkflowMessageParametersOrdering() throws Exception
{
   try
   {
       IdcTransaction tx = initTransaction();
       tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
       for (String format : getAllFinxmlDownloadFormats())
       {
           setSTPFormat(takerOrg, format);
           setSTPFormat(makerOrg, format);
           Trade trd = prepareSingleLegTrade(1000.0, true, false, "EUR/USD", makerOrg, makerTpForTaker,
               bidRates[0], spotDate);
           prepareSingleLegRequest((FXSingleLeg)trd);
           trd.setCoveredTradeTxId("FXI100");
           trd.setCoverTradeTxIds("FXI101-FXI102");
           trd.setMakerReferenceId("FXI200");
           ts.newTrade(trd, null);
           WorkflowMessage msg = MessageFactory.newWorkflowMessage();
           // cvrTrdMkrIds is supplied only through the verify message. Its position is expected to
           // come last among the five parameters checked.
           msg.setParameterValue("cvrTrdMkrIds", "FXI200");
           ts.verifyTrade(trd, msg);
           String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
           String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
           log.debug("takerSTPMessage in format=" + format + " : " + takerSTPMessage);
           log.debug("makerSTPMessage in format=" + format + " : " + makerSTPMessage);
           // indexOf returns the first match or -1 when a parameter string is absent. A -1 value
           // takes part in the comparisons below like any other position.
           int takerMsgPos1 = takerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("originatingCounterparty"));
           int takerMsgPos2 = takerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("originatingUser"));
           int takerMsgPos3 = takerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("downloadFormat"));
           int takerMsgPos4 = takerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("tradeClassification"));
           int takerMsgPos5 = takerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("cvrTrdMkrIds"));
           log.debug("takerMsgPos1=" + takerMsgPos1);
           log.debug("takerMsgPos2=" + takerMsgPos2);
           log.debug("takerMsgPos3=" + takerMsgPos3);
           log.debug("takerMsgPos4=" + takerMsgPos4);
           log.debug("takerMsgPos5=" + takerMsgPos5);
           int makerMsgPos1 = makerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("originatingCounterparty"));
           int makerMsgPos2 = makerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("originatingUser"));
           int makerMsgPos3 = makerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("downloadFormat"));
           int makerMsgPos4 = makerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("tradeClassification"));
           int makerMsgPos5 = makerSTPMessage.indexOf(getWorkflowParameterStringInFinxml("cvrTrdMkrIds"));
           log.debug("makerMsgPos1=" + makerMsgPos1);
           log.debug("makerMsgPos2=" + makerMsgPos2);
           log.debug("makerMsgPos3=" + makerMsgPos3);
           log.debug("makerMsgPos4=" + makerMsgPos4);
           log.debug("makerMsgPos5=" + makerMsgPos5);
           // The positions must be strictly increasing in this order. For example, 120
           // (tradeClassification), 300, 410, 520 and 640 (cvrTrdMkrIds) pass, while swapping
           // originatingUser and downloadFormat would fail the third check.
           assertTrue(takerMsgPos4 < takerMsgPos1);
           assertTrue(takerMsgPos1 < takerMsgPos2);
           assertTrue(takerMsgPos2 < takerMsgPos3);
           assertTrue(takerMsgPos3 < takerMsgPos5);
           // The maker message must follow the same order as the taker message, checked
           // independently.
           assertTrue(makerMsgPos4 < makerMsgPos1);
           assertTrue(makerMsgPos1 < makerMsgPos2);
           assertTrue(makerMsgPos2 < makerMsgPos3);
           assertTrue(makerMsgPos3 < makerMsgPos5);
           sleepFor(100);
       }
       // Release is reached only when every format has passed. A failure goes straight to the
       // catch block, and the finally block still refreshes both orgs.
       tx.release();

   }
   catch (Exception e)
   {
       fail("testFinxmlSTPDownloadsForWorkflowMessageParametersOrdering", e);
   }
   finally
   {
       IdcUtilC.refreshObject(takerOrg);
       IdcUtilC.refreshObject(makerOrg);
   }
}
}
