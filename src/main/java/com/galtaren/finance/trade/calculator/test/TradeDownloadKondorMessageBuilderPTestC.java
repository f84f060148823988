/*
 * Checks the text that TradeDownloadKondorMessageBuilderC produces for a trade by building real
 * trades with the DealingPTestCaseC helpers and scanning the returned message for tag lines. Each
 * test opens a transaction, marks the dealing classes read-only on its unit of work, prepares a
 * single-leg, swap or NDF trade, and creates the counterparty trades. It then wraps the trade in a
 * VERIFY workflow message whose "organization" property picks the side the message is built for.
 * The output is steered by external system ids on an organization or trading party, or by a
 * "downloadFormat" message parameter. Values are cut out of the message as the text between a tag
 * name and the next line feed ((char)10 or "\n"), and the private helpers share that extraction.
 */
package com.galtaren.finance.trade.calculator.test;

import com.galtaren.finance.counterparty.CounterpartyExternalSystemIdC;
import com.galtaren.finance.fx.FXCoverRate;
import com.galtaren.finance.fx.FXCoverRateC;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.calculator.TradeDownloadKondorMessageBuilderC;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.ExternalSystemClassification;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.text.SimpleDateFormat;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Test cases run inside the dealing fixture, so fiOrg, fiTpforCpty, lpOrg, lpTpForFi, bidRates,
 * spotDate and the inherited uow field come from DealingPTestCaseC.
 */
public class TradeDownloadKondorMessageBuilderPTestC extends DealingPTestCaseC {

    /**
     * Passes the test name to the fixture, which uses it to select the test method to run.
     */
    public TradeDownloadKondorMessageBuilderPTestC(String aName) {
        super(aName);
    }

    /**
     * Turns on the ClientDealId output through an external system id on counterparty B's
     * organization rather than through a message parameter, then turns it off by changing only the
     * id's system id value.
     */
    public void testKondorV20FormatExternalSystem() {
		try {
			double tradeAmt = 1000;
			
			IdcTransaction tx;
			tx = initTransaction();
			
			UnitOfWork uow = tx.getUOW();
			// Registering the dealing classes as read-only keeps the unit of work from tracking
			// and writing the reference data the trade helpers read.
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			
			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate);
			
				// The counterparty trades must exist before the message is built, because the
				// builder is asked for one side's view of the trade through the organization
				// property.
				TradeCloneServiceC.createCptyTrades(trade);
			prepareSingleLegRequest(trade);
			
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			// The organization set here is counterparty B's, so the message is built from B's side
			// of the trade.
			wfm.setProperty("organization", trade.getCounterpartyB().getOrganization());
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);
			
			TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
			EntityReference ef = MessageFactory.newEntityReference();		
			ef.setClassName(ExternalSystem.class.getName());
			ef.setShortName("KONDOR_V20");
			// Looks up an existing external system named "KONDOR_V20"; when none is found, the
			// block below registers a new one in this unit of work, with the "CounterpartyId"
			// classification and the "MAIN" namespace.
			ExternalSystem extSys = (ExternalSystem) ef.getEntity();
			
			// One EntityReference is reused for three lookups, so the class name must be set
			// before each short name or the lookup would run against the wrong entity type.
			if (extSys==null) {
				ef.setClassName(ExternalSystemClassification.class.getName());
				ef.setShortName("CounterpartyId");
				ExternalSystemClassification extSysClsf = (ExternalSystemClassification) ef.getEntity();

				ef.setClassName(Namespace.class.getName());
				ef.setShortName("MAIN");
				Namespace main = (Namespace) ef.getEntity();

				// Only the object returned by registerObject is edited, because that is the copy
				// the unit of work tracks.
				extSys = (ExternalSystem) uow.registerObject(new ExternalSystemC());
				extSys.setShortName("KONDOR_V20");
				extSys.setClassification(extSysClsf);
				extSys.setNamespace(main);
			}

			ExternalSystemId extSysId1 = new CounterpartyExternalSystemIdC();
			extSysId1.setExternalSystem(extSys);
			// The id is stored under the same "KONDOR_V20" key as the system's short name, and the
			// next line reads it back through that key to set its value.
			trade.getCounterpartyB().getOrganization().setExternalSystemId("KONDOR_V20", extSysId1);
			// The system id value "true" is what makes the first build below include a
			// ClientDealId line carrying the trade's transaction ID.
			trade.getCounterpartyB().getOrganization().getExternalSystemId("KONDOR_V20").setSystemId("true");
			
			// The second argument is passed as null in every call to buildDownloadMessage in this
			// class.
			String downloadMessage = builder.buildDownloadMessage(wfm, null);
			doV20Validations(downloadMessage, trade);

			// failure case we should use Kondor+ in this case
			trade.getCounterpartyB().getOrganization().getExternalSystemId("KONDOR_V20").setSystemId("false");
			// The builder and the workflow message are reused, so the only thing that changes
			// between the two builds is the "false" system id.
			downloadMessage = builder.buildDownloadMessage(wfm, null);
			
			// The test expects no ClientDealId tag anywhere in the message once the id value is
			// "false".
			assertEquals(downloadMessage.indexOf("ClientDealId") == -1, true);
			
			tx.release();
		} catch (Exception e) {
			fail("testKondorDateFormatExternalId", e);
		}
    }
    
    
    /**
     * Same check as the external-system test, but the format is chosen by the "downloadFormat"
     * parameter of the workflow message, with no external system id set up.
     */
    public void testKondorV20Format() {
		try {
			double tradeAmt = 1000;
			
			IdcTransaction tx;
			tx = initTransaction();
			
			UnitOfWork uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			
			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate);
				TradeCloneServiceC.createCptyTrades(trade);
			
			prepareSingleLegRequest(trade);
			Organization organization = trade.getCounterpartyB().getOrganization();
		
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization", organization);
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);
			// "Kondor+V20" is the parameter value under which the test expects a ClientDealId
			// line.
			wfm.setParameterValue("downloadFormat", "Kondor+V20");

			TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
			String downloadMessage = builder.buildDownloadMessage(wfm, null);
			doV20Validations(downloadMessage, trade);

			// failure case we should use Kondor+ in this case
			wfm.setParameterValue("downloadFormat", "Kondor+");
			// Reuses the same workflow message with the parameter switched to "Kondor+", and the
			// test expects the ClientDealId tag to be gone.
			downloadMessage = builder.buildDownloadMessage(wfm, null);
			assertEquals(downloadMessage.indexOf("ClientDealId") == -1, true);
			
			tx.release();
		} catch (Exception e) {
			fail("testKondorDateFormatExternalId", e);
		}
    }
    
    /**
     * Asserts that the message contains a ClientDealId tag and that its value equals the trade's
     * transaction ID.
     */
    private void doV20Validations(String downloadMessage, Trade trade){
		int cptyRefIndex = downloadMessage.indexOf("ClientDealId");
		assertEquals(cptyRefIndex >= 0, true);
		// The value starts two characters past the end of the tag name and stops one character
		// before the line feed, which drops the last character of the line. For a line such as
		// ClientDealId "T1", the start is the tag index plus 12 plus 2, landing on T, and the end
		// stops before the closing quote, leaving T1.
		String cptyRef = downloadMessage.substring(cptyRefIndex + "ClientDealId".length() + 2, downloadMessage.indexOf((char)10, cptyRefIndex)-1);
		assertEquals(cptyRef, trade.getTransactionID());
    }
    
    /**
     * Checks that the TradeDate line follows the date pattern held as the system id of
     * counterparty B's "KONDOR_DateFormat" external system id, and that dd/MM/yyyy is expected
     * when the pattern is "eeeeeeee" or "yyyy/MMM/dd".
     */
    public void testKondorDateFormatExternalId() {
		try {
			
			double tradeAmt = 1000;
			
			IdcTransaction tx;
			tx = initTransaction();
			
			UnitOfWork uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			
			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate);
			
			
			TradeCloneServiceC.createCptyTrades(trade);
	
			prepareSingleLegRequest(trade);
			
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization", trade.getCounterpartyB().getOrganization());
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);
			
			
			TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
			EntityReference ef = MessageFactory.newEntityReference();		
			ef.setClassName(ExternalSystem.class.getName());
			ef.setShortName("KONDOR_DateFormat");
			// Finds or registers the "KONDOR_DateFormat" external system in the same way the V20
			// test does for its own system.
			ExternalSystem extSys = (ExternalSystem) ef.getEntity();
			
			
			if (extSys==null) {
				ef.setClassName(ExternalSystemClassification.class.getName());
				ef.setShortName("CounterpartyId");
				ExternalSystemClassification extSysClsf = (ExternalSystemClassification) ef.getEntity();
		
				ef.setClassName(Namespace.class.getName());
				ef.setShortName("MAIN");
				Namespace main = (Namespace) ef.getEntity();
		
				extSys = (ExternalSystem) uow.registerObject(new ExternalSystemC());
				extSys.setShortName("KONDOR_DateFormat");
				extSys.setClassification(extSysClsf);
				extSys.setNamespace(main);
			}
	
		
			ExternalSystemId extSysId1 = new CounterpartyExternalSystemIdC();
			extSysId1.setExternalSystem(extSys);
			trade.getCounterpartyB().getOrganization().setExternalSystemId("SettlementCode", extSysId1);
			// The pattern is read from the id stored under "KONDOR_DateFormat" on counterparty B's
			// organization; "eeeeeeee" is the first value tried.
			trade.getCounterpartyB().getOrganization().getExternalSystemId("KONDOR_DateFormat").setSystemId("eeeeeeee");
			
			String downloadMessage = builder.buildDownloadMessage(wfm, null);
			int	tradeDateIndex = downloadMessage.indexOf("TradeDate");
			// The value starts one character past the tag name and runs up to the line feed, so
			// for TradeDate the start is the tag index plus 9 plus 1.
			String tradeDeate = downloadMessage.substring(tradeDateIndex + "TradeDate".length() + 1, downloadMessage.indexOf((char)10, tradeDateIndex));
			assertEquals(tradeDeate, (new SimpleDateFormat("dd/MM/yyyy")).format(trade.getTradeDate().asJdkDate()));
			
			// Replaces the pattern with "yyyy/MMM/dd" and builds again with the same workflow
			// message.
			trade.getCounterpartyB().getOrganization().getExternalSystemId("KONDOR_DateFormat").setSystemId("yyyy/MMM/dd");
			downloadMessage = builder.buildDownloadMessage(wfm, null);
			tradeDateIndex = downloadMessage.indexOf("TradeDate");
		    tradeDeate = downloadMessage.substring(tradeDateIndex + "TradeDate".length() + 1, downloadMessage.indexOf((char)10, tradeDateIndex));
		    // The expected text is still built with dd/MM/yyyy, so the test expects this pattern
		    // to give the same TradeDate text as the previous one.
		    assertEquals(tradeDeate, (new SimpleDateFormat("dd/MM/yyyy")).format(trade.getTradeDate().asJdkDate()));
		    
			// Each call below sets one pattern and expects the TradeDate line to match
			// SimpleDateFormat output for exactly that pattern; the "MMM" entry gives a month text
			// that depends on the default locale on both sides of the comparison.
			helperKondorDateFormat("yyyy/MM/dd", trade, wfm);
			helperKondorDateFormat("MM/dd/yy", trade, wfm);
			helperKondorDateFormat("MM/dd/yyyy", trade, wfm);
			helperKondorDateFormat("yy/MM/dd", trade, wfm);
			helperKondorDateFormat("dd/MM/yy", trade, wfm);
			helperKondorDateFormat("MM-dd-yy", trade, wfm);
			helperKondorDateFormat("yyyy-MM-dd", trade, wfm);
			helperKondorDateFormat("dd/MM/yyyy", trade, wfm);
			helperKondorDateFormat("MM-dd-yyyy", trade, wfm);
			helperKondorDateFormat("dd-MMM-yy", trade, wfm);
			helperKondorDateFormat("yy-MM-dd", trade, wfm);
			helperKondorDateFormat("dd-MM-yy", trade, wfm);
			helperKondorDateFormat("dd-MM-yyyy", trade, wfm);
			
			tx.release();
		} catch (Exception e) {
			fail("testKondorDateFormatExternalId", e);
		}
    }
    
    
    /**
     * Sets the organization's date pattern, builds a new message with a fresh builder, and
     * compares the TradeDate value with the trade date formatted by that same pattern.
     */
    private void helperKondorDateFormat(String dateFormat, FXSingleLeg trade, WorkflowMessage wfm) throws Exception{
		// The "KONDOR_DateFormat" id must already exist on counterparty B's organization; the
		// caller sets it up before the first call.
		trade.getCounterpartyB().getOrganization().getExternalSystemId("KONDOR_DateFormat").setSystemId(dateFormat);
		TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
		String downloadMessage = builder.buildDownloadMessage(wfm, null);
		int	tradeDateIndex = downloadMessage.indexOf("TradeDate");
		// Uses the same slicing as the main test, one character past the tag name up to the next
		// line feed, so the value keeps every character before the line end.
		String tradeDeate = downloadMessage.substring(tradeDateIndex + "TradeDate".length() + 1, downloadMessage.indexOf((char)10, tradeDateIndex));
		assertEquals(tradeDeate, (new SimpleDateFormat(dateFormat)).format(trade.getTradeDate().asJdkDate()));
    }
    
    
    /**
     * Builds a spot single-leg trade with a cover rate and checks spot and cover rates, the
     * counterparty reference, the trade date, the signs of both amounts, the IsCLS flag, and the
     * absence of the forward-only tags. It checks each of these from both sides of the trade.
     */
    public void testTradeDownloadKondorMessageBuilder() {
    	try {
			double tradeAmt = 1000;
			double spread = 0.05;
			IdcTransaction tx;
			// If the transaction cannot be started, the stack trace is printed and the method
			// returns, so the test ends without making any assertion.
			try {
				tx = initTransaction();
				UnitOfWork uow = tx.getUOW();
				uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			} catch (Exception e) {
				e.printStackTrace();
				return;
				}
			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate);
				TradeCloneServiceC.createCptyTrades(trade);
			prepareSingleLegRequest(trade);
	
			// The cover rate keeps the accepted spot rate but has forward points of 10 and an
			// all-in rate of spot plus 0.05, so the CoverSpotRate check compares against the cover
			// rate's own spot value.
			FXCoverRate coverRate = new FXCoverRateC();
			FXRate acceptedFXRate = trade.getFXLeg().getFXPayment().getFXRate();
			coverRate.setNamespace(trade.getCounterpartyB().getNamespace());
			coverRate.getFXRate().setSpotRate(acceptedFXRate.getSpotRate());
			coverRate.getFXRate().setForwardPoints(10);
			coverRate.getFXRate().setRate(acceptedFXRate.getSpotRate() + spread);
			trade.getFXLeg().getFXPayment().setFXCoverRate(coverRate);
	
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization", trade.getCounterpartyB().getOrganization());
			// An empty date pattern is set here, and the TradeDate assertion below expects the
			// dd/MM/yyyy layout for it.
			trade.getCounterpartyB().getOrganization().getExternalSystemId("KONDOR_DateFormat").setSystemId("");
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);
	
			TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
			String downloadMessage = "";
			try {
				downloadMessage = builder.buildDownloadMessage(wfm, null);
		
				// The search includes the leading newline so that "SpotRate" does not match inside
				// "CoverSpotRate", which contains it.
				String subStr = downloadMessage.substring(downloadMessage.indexOf("\nSpotRate"));
				// The substring begins at that newline, so skipping 8 (the tag length) plus 2
				// moves past the newline, the tag and one separator to land on the value at offset
				// 10; the end is the next line feed found from that same offset.
				double spotRate = Double.valueOf(subStr.substring("SpotRate".length() +2, subStr.indexOf((char)10, "SpotRate".length() +2)));
				// The rate parsed from the text is compared with == against the trade's spot rate,
				// so the message must print it in a form that parses back to the identical double.
				assertEquals("The spot rate obtained in msg should match the one in trade. ", (spotRate	== trade.getFXLeg().getFXPayment().getFXRate().getSpotRate()), true);
		
				subStr = downloadMessage.substring(downloadMessage.indexOf("\nCoverSpotRate"));
				// Same slicing as for SpotRate, with the tag length 13 plus 2 giving offset 15.
				double coverSpotRate = Double.valueOf(subStr.substring("CoverSpotRate".length() +2, subStr.indexOf((char)10, "CoverSpotRate".length() +2)));
				assertEquals("The cover spot rate obtained in msg should match the one in trade. ", (coverSpotRate	== trade.getFXLeg().getFXPayment().getFXCoverRate().getFXRate().getSpotRate()), true);
		
				int cptyRefIndex = downloadMessage.indexOf("Cpty.Ref");
				// The reference is sliced like ClientDealId; built for counterparty B's
				// organization, it must equal counterparty A's short name.
				String cptyRef = downloadMessage.substring(cptyRefIndex + "Cpty.Ref".length() + 2, downloadMessage.indexOf((char)10, cptyRefIndex)-1);
				assertEquals(cptyRef, trade.getCounterpartyA().getShortName());
		
				int tradeDateIndex = downloadMessage.indexOf("TradeDate");
				String tradeDeate = downloadMessage.substring(tradeDateIndex + "TradeDate".length() + 1, downloadMessage.indexOf((char)10, tradeDateIndex));
				assertEquals(tradeDeate, (new SimpleDateFormat("dd/MM/yyyy")).format(trade.getTradeDate().asJdkDate()));
				// Amount1 and Amount2 values run from one character past the tag to the line feed;
				// only the presence of a minus sign is checked, not the number.
				int amt1StrIndex = downloadMessage.indexOf("Amount1");
				String amt1Str = downloadMessage.substring(amt1StrIndex + "Amount1".length() + 1, downloadMessage.indexOf((char)10, amt1StrIndex));
				log("amount1 value=" + amt1Str);
				// From counterparty B's side, Amount1 is expected to be negative and Amount2 not.
				assertEquals(amt1Str.indexOf("-") != -1, true);
		
				int amt2StrIndex = downloadMessage.indexOf("Amount2");
				String amt2Str = downloadMessage.substring(amt2StrIndex + "Amount2".length() + 1, downloadMessage.indexOf((char)10, amt2StrIndex));
				log("amount2 value=" + amt2Str);
				assertEquals(amt2Str.indexOf("-") != -1, false);
		
				// Rebuilds the same trade for counterparty A's organization, and every
				// side-dependent value is expected to flip.
				wfm.setProperty("organization", trade.getCounterpartyA().getOrganization());
				downloadMessage = builder.buildDownloadMessage(wfm, null);
				cptyRefIndex = downloadMessage.indexOf("Cpty.Ref");
				cptyRef = downloadMessage.substring(cptyRefIndex + "Cpty.Ref".length() + 2, downloadMessage.indexOf((char)10, cptyRefIndex)-1);
				// From A's side the counterparty reference must be B's short name.
				assertEquals(cptyRef, trade.getCounterpartyB().getShortName());
		
				int amt1StrIndexCptyA = downloadMessage.indexOf("Amount1");
				String amt1StrCptyA = downloadMessage.substring(amt1StrIndexCptyA + "Amount1".length() + 1, downloadMessage.indexOf((char)10, amt1StrIndexCptyA));
				log("amount1 value=" + amt1StrCptyA);
				// For A, Amount1 is expected without a minus sign and Amount2 with one, the mirror
				// of B's message.
				assertEquals(amt1StrCptyA.indexOf("-") != -1, false);
		
				int amt2StrIndexCptyA = downloadMessage.indexOf("Amount2");
				String amt2StrCptyA = downloadMessage.substring(amt2StrIndexCptyA + "Amount2".length() + 1, downloadMessage.indexOf((char)10, amt2StrIndexCptyA));
				log("amount2 value=" + amt2StrCptyA);
				assertEquals(amt2StrCptyA.indexOf("-") != -1, true);
		
				// The start is one character past "IsCLS", and the end is the next "\n" searched
				// from one character later, so the value spans the rest of that line.
				int isClsIndex = downloadMessage.indexOf("IsCLS") + "IsCLS".length() + 1;
				// No CLS external system id is set up in this test, and the flag is expected to
				// read N "No".
				assertEquals((downloadMessage.substring(isClsIndex, downloadMessage.indexOf("\n", isClsIndex + 1))).equals("N \"No\""), true); 
		
				// Forward specific tag values should not come in the downloaded message
				int forwardTypeIndex = downloadMessage.indexOf("ForwardType");
				// A spot single-leg trade is expected to carry none of the forward tags, so each
				// indexOf must return -1.
				assertEquals(forwardTypeIndex, -1);
		
				int liquidationDateIndex = downloadMessage.indexOf("LiquidationDate");
				assertEquals(liquidationDateIndex, -1);
		
				int NDFFixingTypeIndex = downloadMessage.indexOf("NDFFixingType");
				assertEquals(NDFFixingTypeIndex, -1);
		
				log(downloadMessage);
			} catch (Exception exc) {
				fail("Error while building a download message.", exc);
			}
			log(downloadMessage );
			tx.release();
    	} catch (Exception e) {
    		fail("testTradeDownloadKondorMessageBuilder", e);
    	}
    }

    
    /**
     * Builds a spot-dated swap with cover rates on both legs, marks counterparty B's trading party
     * as a CLS counterparty, and checks the rates and the IsCLS flag.
     */
    public void testSwapTradeDownloadKondorMessageBuilder() throws Exception {
    	try {
			IdcTransaction tx = initTransaction();
			// This assigns the unit of work to the inherited uow field rather than to a local
			// variable.
			uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			// The near leg settles on spotDate and the far leg two days later, with amounts 1000
			// and 2000 and the same bid rate on both legs.
			FXSwap swapTrade = prepareSwapTrade(1000, 2000, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi,
		                bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
			TradeCloneServiceC.createCptyTrades(swapTrade);
		
			double spread = 0.05;
			// Create the cover rate with spot and spread
			FXCoverRate nearCoverRate = new FXCoverRateC();
			FXRate acceptedFXRate = swapTrade.getNearLeg().getFXPayment().getFXRate();
			nearCoverRate.setNamespace(swapTrade.getCounterpartyB().getNamespace());
			nearCoverRate.getFXRate().setSpotRate(acceptedFXRate.getSpotRate());
			nearCoverRate.getFXRate().setRate(acceptedFXRate.getSpotRate() + spread);
			// The near cover rate has no forward points set; only its spot rate and an all-in rate
			// of spot plus 0.05 are given.
			swapTrade.getNearLeg().getFXPayment().setFXCoverRate(nearCoverRate);
		
			// Create the cover rate with spot and spread
			FXCoverRate farCoverRate = new FXCoverRateC();
			acceptedFXRate = swapTrade.getFarLeg().getFXPayment().getFXRate();
			farCoverRate.setNamespace(swapTrade.getCounterpartyB().getNamespace());
			farCoverRate.getFXRate().setSpotRate(acceptedFXRate.getSpotRate());
			// The far cover rate gets 20 forward points and an all-in rate of spot plus 0.06,
			// which keeps it distinct from the near leg.
			farCoverRate.getFXRate().setForwardPoints(20);
			farCoverRate.getFXRate().setRate(acceptedFXRate.getSpotRate() + spread + 0.01);
			swapTrade.getFarLeg().getFXPayment().setFXCoverRate(farCoverRate);
		
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setEventName("VERIFY");
			wfm.setProperty("organization", swapTrade.getCounterpartyB().getOrganization());
			wfm.setObject(swapTrade);
		
			EntityReference ef = MessageFactory.newEntityReference();
			
			// External System Id : CLSCounterParty
			ef.setClassName(ExternalSystem.class.getName());
			ef.setShortName("CLSCounterparty");
			ExternalSystem extSys = (ExternalSystem)ef.getEntity();
			CounterpartyExternalSystemIdC extSysId1 = new CounterpartyExternalSystemIdC();
			extSysId1.setExternalSystem(extSys);
			extSysId1.setName("Y");
			// The "CLSCounterparty" id named "Y" is attached to the trading party of B's
			// counterparty trade, which is what the IsCLS assertion below expects to turn into Y
			// "Yes".
			swapTrade.getCptyTrade('B').getTradingParty().setExternalSystemId("CLSCounterparty", extSysId1);
			
			TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
			String downloadMessage = builder.buildDownloadMessage(wfm, null);
		
			String subStr = downloadMessage.substring(downloadMessage.indexOf("\nSpotRate"));
			double spotRate = Double.valueOf(subStr.substring("SpotRate".length() +2, subStr.indexOf((char)10, "SpotRate".length() +2)));
			// The SpotRate found first in the message is compared with the far leg's spot rate;
			// both legs share bidRates[0], so either leg's rate gives the same value.
			assertEquals("The spot rate obtained in msg should match the one in trade. ", (spotRate	== swapTrade.getFarLeg().getFXPayment().getFXRate().getSpotRate()), true);
		
			subStr = downloadMessage.substring(downloadMessage.indexOf("\nCoverSpotRate"));
			double coverSpotRate = Double.valueOf(subStr.substring("CoverSpotRate".length() +2, subStr.indexOf((char)10, "CoverSpotRate".length() +2)));
			assertEquals("The spot rate obtained in msg should match the one in trade. ", (coverSpotRate	== swapTrade.getFarLeg().getFXPayment().getFXCoverRate().getFXRate().getSpotRate()), true);
		
			int isClsIndex = downloadMessage.indexOf("IsCLS") + "IsCLS".length() + 1;
			// The IsCLS value is cut out with the same offsets as in the single-leg test and must
			// read Y "Yes".
			assertEquals((downloadMessage.substring(isClsIndex, downloadMessage.indexOf("\n", isClsIndex + 1))).equals("Y \"Yes\""), true); 
		
			log(downloadMessage);
			tx.release();
		} catch (Exception e) {
			fail("testSwapTradeDownloadKondorMessageBuilder", e);
		}
	}


	/**
	 * Builds three swaps that share a far date of spotDate plus two and have near dates one day
	 * before, on, and one day after spotDate. It expects the "Round Swap" text only when the near
	 * date is not after spot.
	 */
	public void testPreSpotSwapTradeDownloadKondorMessage() throws Exception {
		try {
			IdcTransaction tx = initTransaction();
			uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			// The near value date is spotDate minus one day, which makes the near leg settle
			// before spot.
			FXSwap preSpotSwapTrade = prepareSwapTrade(1000, 2000, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], 
					spotDate.subtractDays(1), spotDate.addDays(2));
			TradeCloneServiceC.createCptyTrades(preSpotSwapTrade);

			// Create the KONDOR download message for the pre spot swap trade.
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setEventName("VERIFY");
			wfm.setProperty("organization", preSpotSwapTrade.getCounterpartyB().getOrganization());
			wfm.setObject(preSpotSwapTrade);
		
			TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
			String downloadMessage = builder.buildDownloadMessage(wfm, null);
			log(downloadMessage);
		
			// Check for the existence of the Custom tag "Round Swap" in the first leg.
			assertEquals("It should be a round swap", downloadMessage.indexOf("Round Swap") != -1, true);

			// The same swap with the near leg on spotDate is still expected to contain "Round
			// Swap".
			FXSwap spotSwapTrade = prepareSwapTrade(1000, 2000, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
			TradeCloneServiceC.createCptyTrades(spotSwapTrade);

			WorkflowMessage wfm1 = MessageFactory.newWorkflowMessage();
			wfm1.setEventName("VERIFY");
			wfm1.setProperty("organization", spotSwapTrade.getCounterpartyB().getOrganization());
			wfm1.setObject(spotSwapTrade);
		
			String downloadMessage1 = builder.buildDownloadMessage(wfm1, null);
			log(downloadMessage1);

			// Check for the existence of the Custom tag "Round Swap" in the first leg.
			assertEquals("It should be a round swap", downloadMessage1.indexOf("Round Swap") != -1, true);
		
			// With the near leg one day after spot, the message is expected to contain no "Round
			// Swap" text at all.
			FXSwap postSpotSwapTrade = prepareSwapTrade(1000, 2000, true, false,
		                false, false, "EUR/USD", lpOrg, lpTpForFi,
		                bidRates[0], bidRates[0], spotDate.addDays(1), spotDate.addDays(2));
			TradeCloneServiceC.createCptyTrades(postSpotSwapTrade);

			// Create the KONDOR download message for the post spot swap trade.
			WorkflowMessage wfm2 = MessageFactory.newWorkflowMessage();
			wfm2.setEventName("VERIFY");
			wfm2.setProperty("organization", postSpotSwapTrade.getCounterpartyB().getOrganization());
			wfm2.setObject(postSpotSwapTrade);
			String downloadMessage2 = builder.buildDownloadMessage(wfm2, null);
			log(downloadMessage2);

			// Check for the existence of the Custom tag "Round Swap" in the first leg.
			assertEquals("It should be a round swap", downloadMessage2.indexOf("Round Swap") != -1, false);
			tx.release();
		} catch (Exception e) {
			fail("testPreSpotSwapTradeDownloadKondorMessage", e);
		}
	}


	/**
	 * Builds a single-leg trade with a fixing date and the spot tenor and checks the three forward
	 * tags that the spot single-leg test expects to be absent.
	 */
	public void testNDFTradeDownloadKondorMessageBuilder() {
    	try {
    		double tradeAmt = 1000;
			double spread = 0.05;
			IdcTransaction tx;
			try {
				tx = initTransaction();
				UnitOfWork uow = tx.getUOW();
				uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			} catch (Exception e) {
				e.printStackTrace();
				return;
				}
			// The fixing date is two days after today's date, not after spotDate, and the
			// LiquidationDate tag is expected to show this date.
			IdcDate fixingDate = DateTimeFactory.newDate().addDays(2);
			// This overload of prepareSingleLegTrade also takes a fixing date and a tenor; the
			// trade still uses spotDate as its value date.
			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate, fixingDate, Tenor.SPOT_TENOR);
				TradeCloneServiceC.createCptyTrades(trade);
			prepareSingleLegRequest(trade);
	
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization", trade.getCounterpartyB().getOrganization());
			// An empty date pattern is set again, and LiquidationDate is expected in the
			// dd/MM/yyyy layout.
			trade.getCounterpartyB().getOrganization().getExternalSystemId("KONDOR_DateFormat").setSystemId("");
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);
	
			TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
			String downloadMessage = "";
			try {
				downloadMessage = builder.buildDownloadMessage(wfm, null);
		
				// forward payment related tags should be checked here.
				checkTagValue(downloadMessage, "ForwardType", "N \"Non Deliverable\"");
				String liquidationDateStr = getTagValue(downloadMessage, "LiquidationDate");
				// The fixing date formatted as dd/MM/yyyy must equal the LiquidationDate value.
				assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(fixingDate.asJdkDate()), liquidationDateStr);
				// NDFFixingType must read F "Free".
				checkTagValue(downloadMessage, "NDFFixingType", "F \"Free\"");
		
				log(downloadMessage);
			} catch (Exception exc) {
				fail("Error while building a download message.", exc);
			}
			log(downloadMessage );
			tx.release();
    	} catch (Exception e) {
    		fail("testNDFTradeDownloadKondorMessageBuilder", e);
    	}
	}
    
    /**
     * Asserts that the value getTagValue extracts is exactly the expected text, with the expected
     * value given first.
     */
    private static void checkTagValue(String downloadMessage, String tagName, String tagValue) {
		String value = getTagValue(downloadMessage, tagName);
		assertEquals(tagValue, value);
	}


	/**
	 * Returns the text from one character past the first occurrence of the tag name up to the next
	 * "\n". It assumes that the tag is present and that its first occurrence is the tag line
	 * itself.
	 */
	private static String getTagValue(String downloadMessage, String tagName) {
		// For "ForwardType" (11 characters) found at index 100, the value starts at 112.
		int liquidationDateIndex = downloadMessage.indexOf(tagName) + tagName.length() + 1;
		// The line-end search starts one character after the value start, so a newline sitting
		// right at the start is not found.
		String value = downloadMessage.substring(liquidationDateIndex, downloadMessage.indexOf("\n", liquidationDateIndex + 1)); 
		return value;
	}
}
