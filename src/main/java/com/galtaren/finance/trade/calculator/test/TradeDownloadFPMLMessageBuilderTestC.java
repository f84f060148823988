/*
 * Drives TradeDownloadFPMLMessageBuilderC against FX trades built from the test data set and
 * checks the FpML it produces. Each test reads organizations, legal entities and trading parties
 * by name and starts a transaction. It then builds a single-leg or swap trade with the inherited
 * helpers and creates its counterparty trades. For single-leg trades it adds clearing members, a
 * clearing house, SEF organization and UPI, then wraps the trade in a VERIFY workflow message and
 * calls buildDownloadMessage. One test also unmarshals the output with a schema-validating JAXB
 * unmarshaller set up in the constructor, then checks the clearing account ids written for each
 * party.
 */
package com.galtaren.finance.trade.calculator.test;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.calculator.TradeDownloadFPMLMessageBuilderC;
import com.galtaren.finance.trade.calculator.fpml.FPMLUtilsC;
import com.galtaren.finance.trade.calculator.fpml.schema.Acknowledgement;
import com.galtaren.finance.trade.calculator.fpml.schema.NonpublicExecutionReport;
import com.galtaren.finance.trade.calculator.fpml.schema.NonpublicExecutionReportRetracted;
import com.galtaren.finance.trade.calculator.fpml.schema.Party;
import com.galtaren.finance.trade.calculator.fpml.schema.PartyId;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The tests use fields and trade helpers inherited from DealingPTestCaseC, such as cptyName,
 * fiOrg, bidRates and spotDate. Every test writes the name fields itself before reading entities,
 * so none depends on values left by another test.
 */
public class TradeDownloadFPMLMessageBuilderTestC 
extends DealingPTestCaseC
{	
	/**
	 * Carries the FpML schema, so unmarshal throws on any message that does not conform; both
	 * fields are set only in initJAXB.
	 */
	Unmarshaller unmarshaller;
	JAXBContext jaxbContext;
	
	public TradeDownloadFPMLMessageBuilderTestC(String theName)
	{
		super(theName);
		try
		{
			// Any exception from JAXB setup, for example a schema resource that cannot be loaded,
			// is reported through fail and its cause is dropped.
			initJAXB();
		}
		catch (Exception e)
		{
			fail("Error in initiating JAXB");
		}
	}

	/**
	 * Finds the trading party that stands for cptyB's legal entity inside cptyA's organization and
	 * returns the legal entity of that trading party's prime broker. The tests call it twice with
	 * the arguments swapped, giving one clearing member per side.
	 */
	public static Counterparty getClearingMember(Counterparty cptyA,Counterparty cptyB)
	{
		LegalEntity legalEntity=CounterpartyUtilC.getLegalEntity(cptyA);
		LegalEntity otherCptyLe=CounterpartyUtilC.getLegalEntity(cptyB);
		TradingParty tp =CounterpartyUtilC.getTradingParty(otherCptyLe,legalEntity.getOrganization());
		return tp.getPrimeBrokerTradingParty().getLegalEntity();
	}
		
	private void initJAXB() throws Exception
	{
		// Lists the four FpML root types so any of them can be unmarshalled; the schema's
		// Exception class is fully qualified because the bare name would mean java.lang.Exception.
		jaxbContext = JAXBContext.newInstance(NonpublicExecutionReport.class, NonpublicExecutionReportRetracted.class,Acknowledgement.class,com.galtaren.finance.trade.calculator.fpml.schema.Exception.class);
		unmarshaller = jaxbContext.createUnmarshaller();
		SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// The schema is loaded from the classpath root through a class in the schema package.
		Schema schema = schemaFactory.newSchema(NonpublicExecutionReport.class.getResource("/schema/fpml-main.xsd"));
		unmarshaller.setSchema(schema);
	}
	
	public void testFPMLDownloadMessage()
	{
		try
		{
			cptyName = "FI2";
			cptyLeName = "FI2-le1";
			fiName = "FI1";
			fiLeName = "FI1-le1";
			String INFXName = "INFXSEF";
			String ICEName = "ICE";
			// Declared as a local here, so the inherited fiTpforCpty field that the later tests
			// assign is left unchanged by this test.
			TradingParty fiTpforCpty = (TradingParty)namedEntityReader.execute(TradingPartyC.class, cptyLeName, fiName);
			com.galtaren.user.Organization INFXOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, INFXName);
			com.galtaren.user.Organization ICEOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, ICEName);

			double tradeAmt = 1000;
			IdcTransaction tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt,
					true, false,
					"EUR/USD", fiOrg, fiTpforCpty,
					bidRates[0], spotDate);


			// The counterparty trades and the request are prepared on the bare trade; clearing
			// members, clearing house, SEF organization and UPI are set afterwards and only on
			// this trade object.
			TradeCloneServiceC.createCptyTrades(trade);
			prepareSingleLegRequest(trade);
			
			// Read before counterparties C and D are set; counterparty B's organization is stored
			// as the message's organization property.
			com.galtaren.user.Organization organization=trade.getCounterpartyB().getOrganization();
			// C is the prime broker legal entity that A's organization configures for B, and D is
			// the one that B's organization configures for A.
			trade.setCounterpartyC(getClearingMember(trade.getCounterpartyA(),trade.getCounterpartyB()));
			trade.setCounterpartyD(getClearingMember(trade.getCounterpartyB(),trade.getCounterpartyA()));
			trade.setClearingHouse(ICEOrg);
			trade.setSEFOrg(INFXOrg);
			trade.setUPI("USD_INR_3M");
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization",organization);
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);
			wfm.setParameterValue("downloadFormat", "FpML53");
			
			TradeDownloadFPMLMessageBuilderC builder = new TradeDownloadFPMLMessageBuilderC();
			// The null second argument is passed in every test. The output is only logged, so the
			// test passes whenever no exception is thrown.
			String downloadMessage = builder.buildDownloadMessage(wfm, null);
			wfm.setParameterValue("downloadFormat", "FpML53");
			log.info(downloadMessage);	    		
			tx.release();
		}
		catch(Exception e)
		{
			fail("testFPMLDownloadMessage()", e);
		}
	}

	public void testCH_AccountIDFPMLDownloadMessage()
	{
		try
		{
			cptyName = "FI2";
			cptyLeName = "FI2-le1";
			fiName = "FI1";
			fiLeName = "FI1-le1";
			String INFXName = "INFXSEF";
			String ICEName = "ICE";
			fiTpforCpty = (TradingParty)namedEntityReader.execute(TradingPartyC.class, cptyLeName, fiName);
			cptyTpForFI = (TradingParty)namedEntityReader.execute(TradingPartyC.class, fiLeName, cptyName);
			cptyLe = (LegalEntity)namedEntityReader.execute(LegalEntity.class, cptyLeName);
			fiLe = (LegalEntity)namedEntityReader.execute(LegalEntity.class, fiLeName);
			com.galtaren.user.Organization INFXOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, INFXName);
			com.galtaren.user.Organization ICEOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, ICEName);

			// One external system object is shared by both ICE ids. The ids are added to the
			// entities read above in memory only, which is why the finally block refreshes both
			// legal entities.
			ExternalSystem es = new ExternalSystemC("ICE_CHAccountId");

			ExternalSystemId exId = new ExternalSystemIdC();
			exId.setExternalSystem(es);
			exId.setSystemId("FI2_ICE01");		
			cptyLe.addExternalSystemId(exId);

			ExternalSystemId exId2 = new ExternalSystemIdC();
			exId2.setExternalSystem(es);
			exId2.setSystemId("FI1_ICE01");			
			fiLe.addExternalSystemId(exId2);

			// The variable is reused for a second system. The DTCC ids give each party a second
			// external id besides the ICE one, which the loop below must not mistake for the
			// CH_AccountID entry.
			es = new ExternalSystemC("DTCC_SDRAccountId");

			ExternalSystemId exIdd = new ExternalSystemIdC();
			exIdd.setExternalSystem(es);
			exIdd.setSystemId("FI2_DTCC01");		
			cptyLe.addExternalSystemId(exIdd);

			ExternalSystemId exIdd2 = new ExternalSystemIdC();
			exIdd2.setExternalSystem(es);
			exIdd2.setSystemId("FI1_DTCC01");			
			fiLe.addExternalSystemId(exIdd2);

			double tradeAmt = 1000;
			IdcTransaction tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt,
					true, false,
					"EUR/USD", fiOrg, fiTpforCpty,
					bidRates[0], spotDate);


			TradeCloneServiceC.createCptyTrades(trade);
			prepareSingleLegRequest(trade);

			com.galtaren.user.Organization organization=trade.getCounterpartyB().getOrganization();
			trade.setCounterpartyC(getClearingMember(trade.getCounterpartyA(),trade.getCounterpartyB()));
			trade.setCounterpartyD(getClearingMember(trade.getCounterpartyB(),trade.getCounterpartyA()));
			trade.setClearingHouse(ICEOrg);
			trade.setSEFOrg(INFXOrg);
			trade.setUPI("USD_INR_3M");
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization",organization);
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);
			wfm.setParameterValue("downloadFormat", "FpML53");

			TradeDownloadFPMLMessageBuilderC builder = new TradeDownloadFPMLMessageBuilderC();
			String downloadMessage = builder.buildDownloadMessage(wfm, null);			
			
			NonpublicExecutionReport report = null;

			try
			{
				// Validation happens during unmarshal; the root comes back wrapped in a
				// JAXBElement, so the value is taken out with an unchecked cast.
				Object object = unmarshaller.unmarshal(new StreamSource(new StringReader(downloadMessage)));
				report = ((JAXBElement<NonpublicExecutionReport>)object).getValue();
			}
			catch(Exception e)
			{
				fail("Could not validate downloaded xml");
			}
			
			// assert that the correct FI2 and FI1 values are written to the xml for the custom tag http:://www.fpml.org/ext/CH_AccountID
			boolean isFi1ValueSet = false;
			boolean isFi2ValueSet = false;
			// A party matches a legal entity when its id equals "ORG_" plus organization short
			// name plus "_" plus legal entity short name, passed through replaceSpecialChars. Each
			// CH_AccountID entry inside a matched party is asserted, and a flag is set only when
			// one is found.
			for(Party party : report.getParty())
			{
				if(party.getId().equals(FPMLUtilsC.replaceSpecialChars("ORG_"+fiLe.getOrganization().getShortName()+"_"+fiLe.getShortName())))
				{
					for(PartyId partyId : party.getPartyId())
					{
						if(partyId.getPartyIdScheme().equals("http:://www.fpml.org/ext/CH_AccountID"))
						{
							assertEquals("FI1_ICE01", partyId.getValue());
							isFi1ValueSet = true;
						}
					}
				}
				if(party.getId().equals(FPMLUtilsC.replaceSpecialChars("ORG_"+cptyLe.getOrganization().getShortName()+"_"+cptyLe.getShortName())))
				{
					for(PartyId partyId : party.getPartyId())
					{
						if(partyId.getPartyIdScheme().equals("http:://www.fpml.org/ext/CH_AccountID"))
						{
							assertEquals("FI2_ICE01", partyId.getValue());
							isFi2ValueSet = true;
						}
					}
				}
			}
			
			// Both flags must be set, so the test fails if either party or its CH_AccountID entry
			// is absent, not only when a value is wrong.
			assertTrue(isFi1ValueSet && isFi2ValueSet);
			log.info(downloadMessage);
			tx.release();
		}
		catch(Exception e)
		{
			fail("testFPMLDownloadMessage()", e);
		}
		finally{
			// Runs whether or not an assertion failed, discarding the in-memory external ids from
			// both legal entities.
			IdcUtilC.refreshObject(fiLe);
			IdcUtilC.refreshObject(cptyLe);
		}
	}

	public void testFXSwapFPMLDownloadMessage()
	{
		try
		{
			cptyName = "FI2";
			cptyLeName = "FI2-le1";
			fiName = "FI1";
			fiLeName = "FI1-le1";
			String INFXName = "INFXSEF";

			com.galtaren.user.Organization INFXOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, INFXName);

			IdcTransaction tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());			
			// Uses the liquidity provider organization and trading party rather than FI2. It
			// passes the amounts 1000.0 and 2000.0, bidRates[0] twice, and the dates spotDate and
			// spotDate plus two days.
			FXSwap swapTrade = prepareSwapTrade(1000.0, 2000.0, 
					true, false, 
					false, false,
					"EUR/USD", lpOrg, lpTpForFi, 
					bidRates[0], bidRates[0], 
					spotDate, spotDate.addDays(2));

			TradeCloneServiceC.createCptyTrades(swapTrade);
			prepareSwapRequest(swapTrade);
			
			com.galtaren.user.Organization organization=swapTrade.getCounterpartyB().getOrganization();
			// Unlike the single-leg tests, no clearing members or clearing house are set; only the
			// SEF organization and UPI are.
			swapTrade.setSEFOrg(INFXOrg);
			swapTrade.setUPI("USD_INR_3M");
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization",organization);
			wfm.setEventName("VERIFY");
			wfm.setObject(swapTrade);
			wfm.setParameterValue("downloadFormat", "FpML53");
			
			TradeDownloadFPMLMessageBuilderC builder = new TradeDownloadFPMLMessageBuilderC();
			String downloadMessage = builder.buildDownloadMessage(wfm, null);
			wfm.setParameterValue("downloadFormat", "FpML53");
			log.info(downloadMessage);			
			tx.release();
		}
		catch(Exception e)
		{
			fail("testFXSwapFPMLDownloadMessage()", e);
		}
	}
	
	/**
	 * Skips the tag name plus one more character and returns the text up to the next newline. For
	 * "<UPI>ABC\n" and tag "<UPI", start = 0+4+1 = 5 and the newline is at 8, giving "ABC". If no
	 * newline follows, substring gets -1 and throws StringIndexOutOfBoundsException.
	 */
	private static String getTagValue(String downloadMessage,String tagName)
	{
		int tagIndex=downloadMessage.indexOf(tagName)+tagName.length()+1;
		return (downloadMessage.substring(tagIndex,downloadMessage.indexOf("\n",tagIndex+1)));
	}

	
	public void testNDFFPML()
	{
		try{
			double tradeAmt = 1000;
			double spread = 0.05;
			IdcTransaction tx;
			try
			{
				// If the transaction cannot be started, the stack trace is printed and the test
				// returns without failing.
				tx = initTransaction();
				UnitOfWork uow = tx.getUOW();
				uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			String INFXName = "INFXSEF";
			String ICEName = "ICE";
			cptyName = "FI2";
			cptyLeName = "FI2-le1";
			fiName = "FI1";
			fiLeName = "FI1-le1";
			// All entity fields are reloaded here rather than relying on assignments made in other
			// tests.
			cptyOrg = (Organization)namedEntityReader.execute(Organization.class, cptyName);
			fiOrg = (Organization)namedEntityReader.execute(Organization.class, fiName);
			cptyLe = (LegalEntity)namedEntityReader.execute(LegalEntity.class, cptyLeName);
			fiLe = (LegalEntity)namedEntityReader.execute(LegalEntity.class, fiLeName);
			cptyTpForFI = (TradingParty)namedEntityReader.execute(TradingPartyC.class, fiLeName, cptyName);
			fiTpforCpty = (TradingParty)namedEntityReader.execute(TradingPartyC.class, cptyLeName, fiName);
			com.galtaren.user.Organization INFXOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, INFXName);
			com.galtaren.user.Organization ICEOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, ICEName);
			
			// The fixing date is today plus two days, and it is passed with the spot tenor; the
			// FPML tests above supply neither.
			IdcDate fixingDate = DateTimeFactory.newDate().addDays(2);

			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt,
					true, false,
					"EUR/USD", fiOrg, fiTpforCpty,
					bidRates[0], spotDate,fixingDate, Tenor.SPOT_TENOR);

			TradeCloneServiceC.createCptyTrades(trade);
			prepareSingleLegRequest(trade);
			
			trade.setCounterpartyC(getClearingMember(trade.getCounterpartyA(),trade.getCounterpartyB()));
			trade.setCounterpartyD(getClearingMember(trade.getCounterpartyB(),trade.getCounterpartyA()));
			trade.setClearingHouse(ICEOrg);
			trade.setSEFOrg(INFXOrg);
			trade.setUPI("USD_INR_3M");
			// No downloadFormat parameter is set on this message, unlike the earlier tests.
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization",trade.getCounterpartyB().getOrganization());
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);

			TradeDownloadFPMLMessageBuilderC builder = new TradeDownloadFPMLMessageBuilderC();
			String downloadMessage = "";
			try
			{
				downloadMessage = builder.buildDownloadMessage(wfm, null);
				// Always true; the only real check is that buildDownloadMessage does not throw.
				assertEquals(true,true);
				log(downloadMessage);
			}
			catch(Exception exc)
			{
				fail("Error while building a download message.",exc);
			}	
			
			log(downloadMessage);
			tx.release();
		}
		catch(Exception e)
		{
			fail("testNDFFPML",e);
		}
	}
	/**
	 * Builds a download message for a trade whose taker user has a changed first name.
	 */
	public void testBug54373()
	{
		try{
			double tradeAmt = 1000;
			double spread = 0.05;
			IdcTransaction tx;
			try
			{
				tx = initTransaction();
				UnitOfWork uow = tx.getUOW();
				uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			String INFXName = "INFXSEF";
			String ICEName = "ICE";
			cptyName = "FI2";
			cptyLeName = "FI2-le1";
			fiName = "FI1";
			takerUserName = "fi1mm1";
			fiLeName = "FI1-le1";
			cptyOrg = (Organization)namedEntityReader.execute(Organization.class, cptyName);
			fiOrg = (Organization)namedEntityReader.execute(Organization.class, fiName);
			cptyLe = (LegalEntity)namedEntityReader.execute(LegalEntity.class, cptyLeName);
			fiLe = (LegalEntity)namedEntityReader.execute(LegalEntity.class, fiLeName);
			cptyTpForFI = (TradingParty)namedEntityReader.execute(TradingPartyC.class, fiLeName, cptyName);
			fiTpforCpty = (TradingParty)namedEntityReader.execute(TradingPartyC.class, cptyLeName, fiName);
			com.galtaren.user.Organization INFXOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, INFXName);
			com.galtaren.user.Organization ICEOrg = (com.galtaren.user.Organization)namedEntityReader.execute(com.galtaren.user.Organization.class, ICEName);
			User takerUser = (User)namedEntityReader.execute(User.class, takerUserName);
			
			// Changes the taker user's contact in memory before the trade is built, so the message
			// is built from the changed first name.
			takerUser.getContact().setFirstName("fi1mm1");
			
			IdcDate fixingDate = DateTimeFactory.newDate().addDays(2);

			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt,
					true, false,
					"EUR/USD", fiOrg, fiTpforCpty,
					bidRates[0], spotDate,fixingDate, Tenor.SPOT_TENOR);

			TradeCloneServiceC.createCptyTrades(trade);
			prepareSingleLegRequest(trade);
			
			trade.setCounterpartyC(getClearingMember(trade.getCounterpartyA(),trade.getCounterpartyB()));
			trade.setCounterpartyD(getClearingMember(trade.getCounterpartyB(),trade.getCounterpartyA()));
			trade.setClearingHouse(ICEOrg);
			trade.setSEFOrg(INFXOrg);
			trade.setUPI("USD_INR_3M");
			WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
			wfm.setProperty("organization",trade.getCounterpartyB().getOrganization());
			wfm.setEventName("VERIFY");
			wfm.setObject(trade);

			TradeDownloadFPMLMessageBuilderC builder = new TradeDownloadFPMLMessageBuilderC();
			String downloadMessage = "";
			try
			{
				downloadMessage = builder.buildDownloadMessage(wfm, null);
				assertEquals(true,true);
				log(downloadMessage);
			}
			catch(Exception exc)
			{
				fail("Error while building a download message.",exc);
			}	
			
			log(downloadMessage);
			tx.release();
		}
		catch(Exception e)
		{
			fail("testNDFFPML",e);
		}finally{
			IdcUtilC.refreshObject(TradeDownloadFPMLMessageBuilderTestC.takerUser);
		}
	}
}
