/*
 * Runs intra-floor trades through the trade service and checks the STP messages it produces for
 * each side. The four tests follow the same steps: open a transaction and mark the dealing classes
 * read-only in its unit of work, then set the taker organisation's STP format (FIX, TOF, Kondor+
 * or Kondor+V20) and its intra-floor STP flag. Next they build a 1000 EUR/USD single-leg trade
 * whose counterparty B is the FI1-le2 legal entity, call newTrade and then verifyTrade, and read
 * the downloaded message of counterparty trades A and B. Only the two Kondor tests assert on field
 * values; the FIX and TOF tests only log the messages. In each test the finally block refreshes
 * takerOrg.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.UserFactory;
import com.galtaren.util.IdcUtilC;

/**
 * Inherits the fixtures used here, such as takerOrg, makerOrg, makerTpForTaker, bidRates, spotDate
 * and the trade service ts.
 */
public class IntrafloorTradeDownloadServiceTestC extends TradeServiceTestC{

	public IntrafloorTradeDownloadServiceTestC(String name) throws Exception
	{
		super(name);
	}
	
	/** 
	* Checks the IntraFloor outgoing message.
	*/

	public void testIntraFloorFIXSTPDownload () throws Exception
	{
		try
		{
			// Each test opens its own transaction; tx.release() runs only on the path where no
			// exception is thrown.
			IdcTransaction tx = initTransaction();
			tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			// Prepare STP data for taker
			// set takerOrg STP format to FIX
			setSTPFormat(takerOrg, "FIX");
			// Only this FIX test turns on order-ID inclusion and sets the request's order ID, so
			// only the FIX messages can carry it.
			takerOrg.setIncludeOrderIdInSTP(true);
			takerOrg.setIntraFloorSTPFlag(1);

			Trade trd = prepareSingleLegTrade(1000d, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
			// Pointing counterparty B at FI1-le2, with a maker user from FI1, sets up the
			// intra-floor case that the flag set above enables.
			trd.setCounterpartyB((LegalEntity)ReferenceDataCacheC.getInstance().getEntityByShortName("FI1-le2",  LegalEntityC.class, null, null));
			trd.setMakerUser(UserFactory.getUser("fi1mm2@FI1"));
			prepareSingleLegRequest((FXSingleLeg)trd);
			trd.setCoveredTradeTxId("FXI100");
			trd.setCoverTradeTxIds("FXI101-FXI102");
			trd.getRequest().setOrderId("1000");
			// newTrade must come before verifyTrade, and the downloaded messages are read only
			// after verification.
			ts.newTrade(trd, null);
			ts.verifyTrade(trd, null);
			
			// 'A' and 'B' pick the taker-side and maker-side counterparty trades, whose messages
			// are compared side by side.
			String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
			String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
			
			log("takerSTPMessage in format=FIX : " + takerSTPMessage);
			log("makerSTPMessage in format=FIX : " + makerSTPMessage);
			tx.release();
			
		}
		catch (Exception e) 
		{
			fail("testIntraFloorFIXSTPDownload",e);
		}
		finally
		{
			// Runs in finally, so takerOrg is refreshed whether the test passes or fails after
			// changing its STP format and flags.
			IdcUtilC.refreshObject(takerOrg);
		}		
	}

	public void testIntraFloorTOFSTPDownload () throws Exception
	{
		try
		{
			IdcTransaction tx = initTransaction();
			tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			// Prepare STP data for taker
			// set takerOrg STP format to TOF
			setSTPFormat(takerOrg, "TOF");
			takerOrg.setIntraFloorSTPFlag(1);

			Trade trd = prepareSingleLegTrade(1000d, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
			trd.setCounterpartyB((LegalEntity)ReferenceDataCacheC.getInstance().getEntityByShortName("FI1-le2",  LegalEntityC.class, null, null));
			trd.setMakerUser(UserFactory.getUser("fi1mm2@FI1"));
			prepareSingleLegRequest((FXSingleLeg)trd);
			trd.setCoveredTradeTxId("FXI100");
			trd.setCoverTradeTxIds("FXI101-FXI102");

			ts.newTrade(trd, null);
			ts.verifyTrade(trd, null);
			
			// Logs whether counterparty display order is flipped for this trade, which helps read
			// which side each message describes.
			log("displayFlipNeeded=" + CounterpartyUtilC.isDisplayOrderFlipNeeded(trd));
			
			String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
			String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
			
			log("takerSTPMessage in format=TOF : " + takerSTPMessage);
			log("makerSTPMessage in format=TOF : " + makerSTPMessage);
			tx.release();
			
		}
		catch (Exception e) 
		{
			fail("testIntraFloorTOFSTPDownload",e);
		}
		finally
		{
			IdcUtilC.refreshObject(takerOrg);
		}		
	}

	/**
	 * Pins the Kondor+ output: each side's Cpty.Ref names the other side's legal entity, and
	 * Cpty_Name is left empty.
	 */
	public void testIntraFloorKondorSTPDownload () throws Exception
	{
		try
		{
			IdcTransaction tx = initTransaction();
			tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			// Prepare STP data for taker
			// set takerOrg STP format to Kondor+
			setSTPFormat(takerOrg, "Kondor+");
			takerOrg.setIntraFloorSTPFlag(1);

			Trade trd = prepareSingleLegTrade(1000d, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
			trd.setCounterpartyB((LegalEntity)ReferenceDataCacheC.getInstance().getEntityByShortName("FI1-le2",  LegalEntityC.class, null, null));
			trd.setMakerUser(UserFactory.getUser("fi1mm2@FI1"));
			prepareSingleLegRequest((FXSingleLeg)trd);
			trd.setCoveredTradeTxId("FXI100");
			trd.setCoverTradeTxIds("FXI101-FXI102");

			ts.newTrade(trd, null);
			ts.verifyTrade(trd, null);
			
			log("displayFlipNeeded=" + CounterpartyUtilC.isDisplayOrderFlipNeeded(trd));
			
			String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
			String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
			
			log("takerSTPMessage in format=Kondor+ : " + takerSTPMessage);
			log("makerSTPMessage in format=Kondor+ : " + makerSTPMessage);
			
			String cptyRefValueForTaker = getKondorValue(takerSTPMessage, "Cpty.Ref");
			log("cptyRefValueForTaker" + cptyRefValueForTaker);
			// The taker's message refers to FI1-le2, the entity set as counterparty B above, while
			// the maker's message refers to FI1-le1.
			assertEquals("FI1-le2", cptyRefValueForTaker);
			
			String cptyRefValueForMaker = getKondorValue(makerSTPMessage, "Cpty.Ref");
			log("cptyRefValueForMaker" + cptyRefValueForMaker);
			assertEquals("FI1-le1", cptyRefValueForMaker);
			
			String cptyNameValueForTaker = getKondorValue(takerSTPMessage, "Cpty_Name");
			log("cptyNameValueForTaker" + cptyNameValueForTaker);
			// Plain Kondor+ leaves Cpty_Name empty; the V20 test below expects it filled, and that
			// is the difference between the two formats.
			assertEquals("", cptyNameValueForTaker);
			
			String cptyNameValueForMaker = getKondorValue(makerSTPMessage, "Cpty_Name");
			log("cptyNameValueForMaker" + cptyNameValueForMaker);
			assertEquals("", cptyNameValueForMaker);			
			
			FXLeg fxLeg = (FXLeg)trd.getTradeLeg("fxLeg");
			// The two formatted amounts are computed and thrown away; the Amount1 and Amount2
			// values read below are logged but not asserted.
			fxLeg.getFXPayment().getCurrency1().getDecimalFormat("0.00")
					.format(fxLeg.getFXPayment().getCurrency1Amount());
			fxLeg.getFXPayment().getCurrency1().getDecimalFormat("0.00")
					.format(fxLeg.getFXPayment().getCurrency2Amount());
			
			String amt1ForTaker = getKondorValue(takerSTPMessage, "Amount1");
			String amt2ForTaker = getKondorValue(takerSTPMessage, "Amount2");
			String amt1ForMaker = getKondorValue(makerSTPMessage, "Amount1");
			String amt2ForMaker = getKondorValue(makerSTPMessage, "Amount2");
			
			log("amt1ForTaker=" + amt1ForTaker);
			log("amt2ForTaker=" + amt2ForTaker);
			log("amt1ForMaker=" + amt1ForMaker);
			log("amt2ForMaker=" + amt2ForMaker);
			tx.release();
			
		}
		catch (Exception e) 
		{
			fail("testIntraFloorKondorSTPDownload",e);
		}
		finally
		{
			IdcUtilC.refreshObject(takerOrg);
		}		
	}

	/**
	 * Same setup as the Kondor+ test, but with the Kondor+V20 format, where Cpty_Name must carry
	 * the same legal entity short names as Cpty.Ref.
	 */
	public void testIntraFloorKondorV20STPDownload () throws Exception
	{
		try
		{
			IdcTransaction tx = initTransaction();
			tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			// Prepare STP data for taker
			// set takerOrg STP format to Kondor+V20
			setSTPFormat(takerOrg, "Kondor+V20");
			takerOrg.setIntraFloorSTPFlag(1);

			Trade trd = prepareSingleLegTrade(1000d, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
			LegalEntity le2fi1 = (LegalEntity)ReferenceDataCacheC.getInstance().getEntityByShortName("FI1-le2",  LegalEntityC.class, null, null);
			trd.setCounterpartyB(le2fi1);
			trd.setMakerUser(UserFactory.getUser("fi1mm2@FI1"));
			prepareSingleLegRequest((FXSingleLeg)trd);
			trd.setCoveredTradeTxId("FXI100");
			trd.setCoverTradeTxIds("FXI101-FXI102");

			ts.newTrade(trd, null);
			ts.verifyTrade(trd, null);
			
			log("displayFlipNeeded=" + CounterpartyUtilC.isDisplayOrderFlipNeeded(trd));
			
			String takerSTPMessage = trd.getCptyTrade('A').getDownloadedMessage();
			String makerSTPMessage = trd.getCptyTrade('B').getDownloadedMessage();
			
			log("takerSTPMessage in format=Kondor+V20 : " + takerSTPMessage);
			log("makerSTPMessage in format=Kondor+V20 : " + makerSTPMessage);
			
			String cptyRefValueForTaker = getKondorValue(takerSTPMessage, "Cpty.Ref");
			log("cptyRefValueForTaker" + cptyRefValueForTaker);
			assertEquals("FI1-le2", cptyRefValueForTaker);
			
			String cptyRefValueForMaker = getKondorValue(makerSTPMessage, "Cpty.Ref");
			log("cptyRefValueForMaker" + cptyRefValueForMaker);
			assertEquals("FI1-le1", cptyRefValueForMaker);
			
			String cptyNameValueForTaker = getKondorValue(takerSTPMessage, "Cpty_Name");
			log("cptyNameValueForTaker" + cptyNameValueForTaker);
			// With V20 the taker's Cpty_Name is FI1-le2, unlike the empty value expected from
			// plain Kondor+.
			assertEquals("FI1-le2", cptyNameValueForTaker);
			
			String cptyNameValueForMaker = getKondorValue(makerSTPMessage, "Cpty_Name");
			log("cptyNameValueForMaker" + cptyNameValueForMaker);
			assertEquals("FI1-le1", cptyNameValueForMaker);			
			tx.release();
			
		}
		catch (Exception e) 
		{
			fail("testIntraFloorKondorV20STPDownload",e);
		}
		finally
		{
			IdcUtilC.refreshObject(takerOrg);
		}		
	}
	
}
