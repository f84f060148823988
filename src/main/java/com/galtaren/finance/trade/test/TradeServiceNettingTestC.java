/*
 * Integration tests for trade netting that persist FX single-leg trades through a unit of work and
 * then check what the netting service builds from them. Each test clears the dealing data, creates
 * trades with the helper methods of the superclass, clones counterparty trades, commits and only
 * then queries. getAllTradeNettedGroups is checked for how many groups it returns and how many
 * trades each holds. netTrades is checked for the net trade it persists. The last test checks the
 * two-way link between original trades and their net trade, both in the database and through an
 * XML round trip.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.positions.NettingPosition;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.finance.trade.TradeNettingServiceC;
import com.galtaren.finance.trade.TradeServiceFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.User;
import com.galtaren.xml.binding.JavaXMLBinderFactory;
import com.galtaren.xml.mapping.XMLMappingLoaderC;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Tests for the Netting Trade Service.
 */
public class TradeServiceNettingTestC extends TradeServiceTestC {
	/** Trade Netting Service */
	TradeNettingServiceC inettingservice;

	/**
	 * The service is created directly, but most tests below use the instance from
	 * TradeServiceFactory instead. Config, facades and the netting property are set here, so every
	 * test method runs with them.
	 */
	public TradeServiceNettingTestC(String name) throws Exception {
		super(name);
		inettingservice = new TradeNettingServiceC();
		// Turns off the CANCEL and CONFIRM audit flags on the superclass's trade service config
		// before any test runs.
		ts.getConfig().setAuditFlag("CANCEL", "false");
		ts.getConfig().setAuditFlag("CONFIRM", "false");
		// Binds the facade names to implementation classes so that lookups made during trade
		// processing find them.
		FacadeFactory.setFacade("TradeStateFacade", Trade.class, TradeStateFacadeC.class);
		FacadeFactory.setFacade("fx_audit_FXTradeAuditEventFacade", FXSingleLegC.class, AuditEventFacadeC.class);
		// Sets the done-deals data-warehouse time property to "0" before any netting query runs.
		TradeConfigurationFactory.getTradeConfigurationMBean().setProperty(
				"Idc.Netting.DoneDeals.DataWarehouse.Time", "0", 0, null);
	}

	/**
	 * Two trades are built with the second helper argument true and two with it false. The test
	 * expects two groups of two trades each, one group per value of that argument.
	 */
	public void testFirstPageGroupingNoDisplay() throws Exception {

		IdcTransaction idctransaction = initTransaction();
		UnitOfWork uow = idctransaction.getUOW();
		// With EclipseLink, instances of read-only classes are not written on commit, so only the
		// trades created here get persisted.
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		// Clearing earlier dealing data keeps group and trade counts limited to the trades made in
		// this test.
		deleteAllDealingData(idctransaction.getUOW());

		// create two deals
		FXSingleLeg trade1 = prepareSingleLegTrade(1000, true, false, "EUR/USD",
				makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
		// put the trade1 entry user into the session
		IdcSessionManager.getInstance().setSessionContext(
				IdcSessionManager.getInstance().getSessionContext(
						trade1.getEntryUser().getFullyQualifiedName()));
		// This trade is created after the session context is switched, and trade1's entry user is
		// the user later passed to getAllTradeNettedGroups.
		FXSingleLeg trade2 = prepareSingleLegTrade(1000, true, false, "EUR/USD",
				makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));

		// Each trade has its request prepared before its counterparty trades are cloned from it.
		// Every test in this file keeps that order.
		prepareSingleLegRequest(trade1);
		TradeCloneServiceC.createCptyTrades(trade1);
		prepareSingleLegRequest(trade2);
		TradeCloneServiceC.createCptyTrades(trade2);

		// create two more deals
		FXSingleLeg trade3 = prepareSingleLegTrade(1000, false, false,
				"EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
		FXSingleLeg trade4 = prepareSingleLegTrade(1000, false, false,
				"EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));

		prepareSingleLegRequest(trade3);
		TradeCloneServiceC.createCptyTrades(trade3);
		prepareSingleLegRequest(trade4);
		TradeCloneServiceC.createCptyTrades(trade4);
		// The commit must come before the netting query, because getAllTradeNettedGroups reads
		// persisted trades and not the unit of work.
		uow.commit();
		idctransaction.release();

		TradeNettingServiceC tradeService = TradeServiceFactory.getTradeNettingService();

		// Groups are looked up by trade1's trade date and entry user, which all trades in this
		// test share.
		List<NettingPosition> nettedGroings = tradeService.getAllTradeNettedGroups(
				trade1.getTradeDate(), trade1.getEntryUser());

		assertEquals(nettedGroings.size(), 2);
		assertEquals(nettedGroings.get(0).getNoOfTrades(), 2);
		assertEquals(nettedGroings.get(1).getNoOfTrades(), 2);
	}

	/**
	 * Only one trade of each argument value is created. Two trades that differ in that argument
	 * are expected to form no netted group at all.
	 */
	public void testFirstPageGroupingNoDisplayNegative() throws Exception {
		IdcTransaction idctransaction = initTransaction();
		UnitOfWork uow = idctransaction.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		deleteAllDealingData(idctransaction.getUOW());

		// create two deals
		FXSingleLeg trade1 = prepareSingleLegTrade(1000, true, false, "EUR/USD",
				makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
		// put the trade1 entry user into the session
		IdcSessionManager.getInstance().setSessionContext(
				IdcSessionManager.getInstance().getSessionContext(
						trade1.getEntryUser().getFullyQualifiedName()));
		FXSingleLeg trade2 = prepareSingleLegTrade(1000, false, false,
				"EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));

		prepareSingleLegRequest(trade1);
		TradeCloneServiceC.createCptyTrades(trade1);
		prepareSingleLegRequest(trade2);
		TradeCloneServiceC.createCptyTrades(trade2);

		uow.commit();
		idctransaction.release();

		TradeNettingServiceC tradeService = TradeServiceFactory.getTradeNettingService();

		List<NettingPosition> nettedGroings = tradeService.getAllTradeNettedGroups(
				trade1.getTradeDate(), trade1.getEntryUser());

		assertEquals(nettedGroings.size(), 0);
	}

	/**
	 * Both trades share the same second argument, but the second trade takes the opposite side
	 * with swapped counterparties and flipped direction. Both are still expected to land in one
	 * group.
	 */
	public void testFirstPageGroupingDisplay() throws Exception {
		IdcTransaction idctransaction = initTransaction();
		UnitOfWork uow = idctransaction.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		deleteAllDealingData(idctransaction.getUOW());

		// create two deals
		FXSingleLeg trade1 = prepareSingleLegTrade(1000, true, false, "EUR/USD",
				makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
		// put the trade1 entry user into the session
		IdcSessionManager.getInstance().setSessionContext(
				IdcSessionManager.getInstance().getSessionContext(
						trade1.getEntryUser().getFullyQualifiedName()));
		FXSingleLeg trade2 = prepareSingleLegTrade(1000, true, false, "EUR/USD",
				makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));

		// Counterparties A and B are swapped, and the namespace follows the organization that is
		// now counterparty A.
		trade2.setCounterpartyA(trade1.getCounterpartyB());
		trade2.setCounterpartyB(trade1.getCounterpartyA());
		trade2.setNamespace(trade1.getCounterpartyB().getOrganization().getNamespace());

		// flip the buy/sell direction of the second trade
		FXPaymentParameters trade1FXPaymentParameters = trade1.getFXLeg()
				.getFXPayment();
		FXPaymentParameters trade2FXPaymentParameters = trade2.getFXLeg()
				.getFXPayment();

		// The direction is set to the opposite of trade1's, whatever trade1's value is.
		trade2FXPaymentParameters.setBuyingCurrency1(!trade1FXPaymentParameters.isBuyingCurrency1());

		prepareSingleLegRequest(trade1);
		TradeCloneServiceC.createCptyTrades(trade1);
		prepareSingleLegRequest(trade2);
		TradeCloneServiceC.createCptyTrades(trade2);

		uow.commit();
		idctransaction.release();

		TradeNettingServiceC tradeService = TradeServiceFactory.getTradeNettingService();

		List<NettingPosition> nettedGroings = tradeService.getAllTradeNettedGroups(
				trade1.getTradeDate(), trade1.getEntryUser());

		// Exactly one group holding both trades is expected.
		assertEquals(nettedGroings.size(), 1);
		assertEquals(nettedGroings.get(0).getNoOfTrades(), 2);
	}

	/**
	 * Uses today's date and the current session user. It makes no assertion, so it passes unless
	 * the call throws.
	 */
	public void testGetAllTradeNettedGroups() throws Exception {
		IdcDate tradeDate = DateTimeFactory.newDate();
		Collection nettedTrades = inettingservice.getAllTradeNettedGroups(
				tradeDate, (User) IdcSessionManager.getInstance().getSessionContext().getUser());
		System.out.println(nettedTrades.size());
	}

	/**
	 * LEIs are set first so the final assertions can check that the net trade carries counterparty
	 * LEIs taken from these legal entities.
	 */
	public void testNetTrades() throws Exception {

		// Set the LEI of the legal entities
		UnitOfWork uowle = PersistenceFactory.getActiveServerSession()
				.acquireUnitOfWork();
		// registerObject returns the working copy, so the LEI setters must act on le1 and le2, not
		// on the objects passed in.
		LegalEntity le1 = (LegalEntity) uowle.registerObject(makerOrg.getDefaultDealingEntity());
		LegalEntity le2 = (LegalEntity) uowle.registerObject(makerTpForTaker.getLegalEntity());
		le1.setLEI("LE 1");
		le2.setLEI("LE 2");
		// This unit of work is committed separately, before the dealing transaction starts, so the
		// LEIs are already in the database when the trades are created.
		uowle.commit();

		IdcTransaction idctransaction = initTransaction();
		UnitOfWork uow = idctransaction.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		deleteAllDealingData(idctransaction.getUOW());
		// Looks up the "FXSpot" classification by name. All four trades get it together with the
		// spot tenor.
		TradeClassification classification = (TradeClassification) namedEntityReader
				.execute(TradeClassification.class, "FXSpot");

		// create two spot deals
		FXSingleLeg trade1 = prepareSingleLegTrade(1000, true, false, "EUR/USD",
				makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
		trade1.setTradeClassification(classification);
		trade1.getFXLeg().getFXPayment().setTenor(Tenor.SPOT_TENOR);

		// put the trade1 entry user into the session
		IdcSessionManager.getInstance().setSessionContext(
				IdcSessionManager.getInstance().getSessionContext(
						trade1.getEntryUser().getFullyQualifiedName()));
		FXSingleLeg trade2 = prepareSingleLegTrade(1000, true, false, "EUR/USD",
				makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
		trade2.setTradeClassification(classification);
		trade2.getFXLeg().getFXPayment().setTenor(Tenor.SPOT_TENOR);

		prepareSingleLegRequest(trade1);
		TradeCloneServiceC.createCptyTrades(trade1);
		prepareSingleLegRequest(trade2);
		TradeCloneServiceC.createCptyTrades(trade2);

		// create two more spot deals
		FXSingleLeg trade3 = prepareSingleLegTrade(1000, false, false,
				"EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
		trade3.setTradeClassification(classification);
		trade3.getFXLeg().getFXPayment().setTenor(Tenor.SPOT_TENOR);
		FXSingleLeg trade4 = prepareSingleLegTrade(1000, false, false,
				"EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
		trade4.setTradeClassification(classification);
		trade4.getFXLeg().getFXPayment().setTenor(Tenor.SPOT_TENOR);
		prepareSingleLegRequest(trade3);
		TradeCloneServiceC.createCptyTrades(trade3);
		prepareSingleLegRequest(trade4);
		TradeCloneServiceC.createCptyTrades(trade4);
		// All four trades get trade1's execution time as their business execution date, so they
		// share one timestamp even though they were executed at different moments.
		trade1.setBusinessExecutionDate(new Timestamp(trade1.getExecutionDateTime().getTime()));
		trade2.setBusinessExecutionDate(new Timestamp(trade1.getExecutionDateTime().getTime()));
		trade3.setBusinessExecutionDate(new Timestamp(trade1.getExecutionDateTime().getTime()));
		trade4.setBusinessExecutionDate(new Timestamp(trade1.getExecutionDateTime().getTime()));
		uow.commit();
		idctransaction.release();

		// The trades are collected in creation order and passed to netTrades as the message
		// object.
		List trades = new ArrayList(4);
		trades.add(trade1);
		trades.add(trade2);
		trades.add(trade3);
		trades.add(trade4);

		WorkflowMessage workflowmessage = MessageFactory.newWorkflowMessage();
		workflowmessage.setObject(trades);

		// The two null arguments are passed as they are. The user comes from the session context
		// set to trade1's entry user.
		inettingservice.netTrades(workflowmessage, null,	null,
				(User) IdcSessionManager.getInstance().getSessionContext()
						.getUser());
		String detailstatus = ((String) workflowmessage.getMap().get("DetailedStatus"));
		// Only the part of the detailed status before the first ";" is used.
		String[] token = detailstatus.split(";");
		// Splitting on the regex word boundary puts words and the separators between them into
		// separate elements. The index 13 below therefore counts both words and separators in that
		// first part.
		String[] txtoken = token[0].split("\\b");

		// The element at index 13 is used as the net trade's transaction ID to look it up.
		Expression query_exp = new ExpressionBuilder().get("transactionID").equal(txtoken[13]);
		ReadObjectQuery objQuery = new ReadObjectQuery(FXTrade.class);
		objQuery.setSelectionCriteria(query_exp);
		// The query runs on the active server session after the netting transaction, so it reads
		// what netTrades persisted.
		Trade nettrdnetwrk = (Trade) PersistenceFactory
				.getActiveServerSession().executeQuery(objQuery);
		assertNotNull(nettrdnetwrk);
		assertNotNull(nettrdnetwrk.getUPI());
		assertNotNull(nettrdnetwrk.getCounterpartyALEI());
		assertNotNull(nettrdnetwrk.getCounterpartyBLEI());
	}

	/**
	 * Empty body, so this test always passes.
	 */
	public void testPrivateMethods() throws Exception {
	}

	/**
	 * Tests the netting relationship between original trades and their net trade,
	 * and its XML round trip.
	 */
	public void testNettingRelationship() {
		// Any exception in the block below is printed and turned into a test failure by the catch
		// at the end.
		try {
			// A new session is used, separate from the active server session the other tests use.
			Session session = PersistenceFactory.newSession();
			UnitOfWork uow = session.acquireUnitOfWork();

			// the two original trades
			Trade origTrade1 = FXFactory.newFXSingleLeg();
			Trade registeredOrigTrade1 = (Trade) uow.registerObject(origTrade1);
			// The 1, 2 and 3 prefixes keep the three IDs distinct even when all three calls return
			// the same millisecond. For example, 1700 gives "1FXI1700", "2FXI1700" and "3FXI1700".
			registeredOrigTrade1.setTransactionID("1FXI"+String.valueOf(System.currentTimeMillis()));
			Trade origTrade2 = FXFactory.newFXSingleLeg();
			Trade registeredOrigTrade2 = (Trade) uow.registerObject(origTrade2);
			registeredOrigTrade2.setTransactionID("2FXI"+String.valueOf(System.currentTimeMillis()));
			
			//the netted trade
			Trade netTrade = FXFactory.newFXSingleLeg();
			Trade registeredNetTrade = (Trade) uow.registerObject(netTrade);
			registeredNetTrade.setTransactionID("3FXI"+String.valueOf(System.currentTimeMillis()));
			
			// build the netting relationship
			registeredOrigTrade1.setNetTrade(registeredNetTrade);
			registeredOrigTrade2.setNetTrade(registeredNetTrade);
			registeredNetTrade.getNettedTrades().add(
					registeredOrigTrade1);
			registeredNetTrade.getNettedTrades().add(
					registeredOrigTrade2);
			
			// commit all
			uow.commit();

			// validate
			Trade refreshedOrigTrade1 = (Trade) session.refreshObject(origTrade1);
			Trade refreshedOrigTrade2 = (Trade) session.refreshObject(origTrade2);
			Trade refreshedNetTrade = (Trade) session.refreshObject(netTrade);
			log("refreshedOrigTrade1=" + refreshedOrigTrade1);
			log("refreshedOrigTrade2=" + refreshedOrigTrade2);
			log("refreshedNetTrade=" + refreshedNetTrade);
			log("refreshedOrigTrade1.getnetTrade()="
					+ refreshedOrigTrade1.getNetTrade());
			log("refreshedOrigTrade2.getnetTrade()="
					+ refreshedOrigTrade2.getNetTrade());
			log("refreshedNetTrade.getNettedTrades()="
					+ refreshedNetTrade.getNettedTrades());
			// isSameAs is used instead of equals to compare the refreshed net trade with each
			// original's reference.
			assertEquals("original trades1.netTrade should be net trade.",
					refreshedNetTrade
							.isSameAs(refreshedOrigTrade1.getNetTrade()), true);
			assertEquals("original trades2.netTrade should be net trade.",
					refreshedNetTrade
							.isSameAs(refreshedOrigTrade2.getNetTrade()), true);
			
			Collection<Trade> nettedTrades = refreshedNetTrade
					.getNettedTrades();
			Iterator<Trade> itr = nettedTrades.iterator();
			// Every trade in the net trade's collection must point back to that same net trade.
			while (itr.hasNext()) {
				Trade trade = itr.next();
				log("netted trades list trade=" + trade);
				assertEquals("nettedTrade should have the correct net trade.",
						trade.getNetTrade().isSameAs(refreshedNetTrade), true);
			}
			
			log("containing  trades."
					+ refreshedNetTrade.getContainedTrades().size());
			log("contained trade1=" + refreshedOrigTrade1.getContainingTrade());
			log("contained trade2=" + refreshedOrigTrade2.getContainingTrade());
			// Netting must not fill the containment relationship: the net trade holds no contained
			// trades, and neither original has a containing trade.
			assertEquals("containing  trades should be empty", refreshedNetTrade
					.getContainedTrades().size(), 0);
			assertEquals("contained trade1 is null.", refreshedOrigTrade1
					.getContainingTrade(), null);
			assertEquals("contained trade2 is null.", refreshedOrigTrade2
					.getContainingTrade(), null);

			// marshall to xml orig trade 1
			XMLMappingLoaderC mappingLoader = new XMLMappingLoaderC();
			mappingLoader.preload(getClass().getClassLoader());

			StringWriter sw1 = new StringWriter();
			// Each trade is written using the "TradeDownload" mapping and read back with the same
			// mapping.
			JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(sw1,
					refreshedOrigTrade1, "TradeDownload");
			log("xml output for orig trade1=" + sw1.toString());
			
			StringReader reader1 = new StringReader(sw1.toString());
			Trade unmarshalledOrigTrade1 = (Trade) JavaXMLBinderFactory
					.newJavaXMLBinder().convertFromXML(reader1, "TradeDownload");
			log("converted origTrade1=" + unmarshalledOrigTrade1);
			assertEquals("converted trade should not be null",
					unmarshalledOrigTrade1 != null, true);
			// For the originals, the round trip must keep the reference to the net trade.
			assertEquals("converted trade should have net trade info",
					unmarshalledOrigTrade1.getNetTrade() != null, true);

			// marshall to xml orig trade 2
			StringWriter sw2 = new StringWriter();
			JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(sw2,
					refreshedOrigTrade2, "TradeDownload");
			log("xml output for orig trade2=" + sw2.toString());
			
			StringReader reader2 = new StringReader(sw2.toString());
			Trade unmarshalledOrigTrade2 = (Trade) JavaXMLBinderFactory
					.newJavaXMLBinder().convertFromXML(reader2, "TradeDownload");
			log("converted origTrade2=" + unmarshalledOrigTrade2);
			assertEquals("converted trade should not be null",
					unmarshalledOrigTrade2 != null, true);
			assertEquals("converted trade should have net trade info",
					unmarshalledOrigTrade2.getNetTrade() != null, true);
			
			// marshall to xml the netTrade
			StringWriter sw3 = new StringWriter();
			JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(sw3,
					refreshedNetTrade, "TradeDownload");
			log("xml output for net trade=" + sw3.toString());
			
			StringReader reader3 = new StringReader(sw3.toString());
			Trade unmarshalledNetTrade = (Trade) JavaXMLBinderFactory
					.newJavaXMLBinder().convertFromXML(reader3, "TradeDownload");
			log("converted unmarshalledNetTrade=" + unmarshalledNetTrade);
			assertEquals("converted trade should not be null",
					unmarshalledNetTrade != null, true);
			// For the net trade, the round trip must keep both netted trades: exactly two, no more
			// and no fewer.
			assertEquals("converted trade should have net trade info",
					unmarshalledNetTrade.getNettedTrades().size() == 2, true);
			
			// marshall to xml cpty trade
			CptyTrade cptyTrade = TradeFactory.newCptyTrade();
			
			// The counterparty trade is persisted in its own unit of work, because the first one
			// was already committed.
			UnitOfWork uow3 = session.acquireUnitOfWork();
			CptyTrade regCptyTrade = (CptyTrade)uow3.registerObject(cptyTrade);
			regCptyTrade.setCoveredTradeTxId("FXI1000000");
			// The cover transaction IDs are given as one comma-separated string.
			regCptyTrade.setCoverTradeTxIds("FXI1000001,FXI1000002");
			uow3.commit();
			
			CptyTrade refCptyTrade = (CptyTrade)session.refreshObject(cptyTrade);
			
			StringWriter sw4 = new StringWriter();
			// The counterparty trade's XML is only logged, and no assertion checks it.
			JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(sw4,
					refCptyTrade, "TradeDownload");
			log("xml output for cpty trade=" + sw4.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
}
