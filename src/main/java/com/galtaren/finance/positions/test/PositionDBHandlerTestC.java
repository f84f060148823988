/*
 * Tests for storing, looking up and end-of-day handling of net FX positions, built on the trade
 * fixtures of TradeServiceTestC. Most tests clear dealing data inside the unit of work of a fresh
 * IdcTransaction. They then build spot or swap trades, create their counterparty trades and
 * commit. Next they query PositionsDBHandlerC.getPositions, or read FXNetPositionC rows directly,
 * and compare position amounts with trade amounts. Several tests first set
 * IDC.POSSERVICE.SEND.JMS.MESG to false on the shared position service configuration, and that
 * setting stays in place for the tests that follow. The public methods that take arguments build
 * trades or check totals, and none of the no-argument test methods calls them.
 */
package com.galtaren.finance.positions.test;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.FXNetPositionVOBC;
import com.galtaren.finance.positions.NetPosition;
import com.galtaren.finance.positions.NetPositionC;
import com.galtaren.finance.positions.NetPositionPersistenceManagerC;
import com.galtaren.finance.positions.PositionSubscriptionResult;
import com.galtaren.finance.positions.PositionsDBHandlerC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.db.PositionTableHandlerC;
import com.galtaren.finance.positions.fx.FXNetPosition;
import com.galtaren.finance.positions.fx.FXNetPositionC;
import com.galtaren.finance.positions.handlers.ReceivePositionsThreadC;
import com.galtaren.finance.positions.handlers.SendRemoteNotificationsHandlerC;
import com.galtaren.finance.positions.service.PositionSubscriptionInfo;
import com.galtaren.finance.positions.service.PositionSubscriptionInfoC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.test.TradeServiceTestC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Fixture fields such as makerOrg, takerOrg, makerLe, makerTpForTaker, bidRates, spotDate, ts and
 * log are not declared here and are reached through TradeServiceTestC, as are helpers such as
 * initTransaction, prepareSingleLegTrade and deleteAllDealingData. Every test writes to the same
 * database, so the positions a test reads include rows left by earlier tests unless it calls
 * deleteAllDealingData first.
 */
@SuppressWarnings("all")
public class PositionDBHandlerTestC extends TradeServiceTestC {
	
	/** 
     * Creates the test and makes sure the position table exists.
     * 
     * @param name 
     * the test name.
     * 
     */
    public PositionDBHandlerTestC(String name) {
    	super(name);
    	
    	//start the persistence task and create the position table if it is missing
		NetPositionPersistenceManagerC.getInstance().initializeNetPositionPersistenceTask();
		// A failure to create the table is only logged, so construction still succeeds and the
		// problem shows up later when a test touches the table.
		if(PositionTableHandlerC.isTableExist() == false){
			try {
				PositionTableHandlerC.createTable();
			} catch (Exception e) {
				log.error("PositionDBHandlerTestC", e);
			}
		}
    }

	/**
	 * Round-trips trades through the map built by SendRemoteNotificationsHandlerC.getTradeAsMap
	 * with the VERIFY argument, rebuilds them with ReceivePositionsThreadC.getTrade, and lets
	 * compareTrades check each copy against its original. The four spot trades cover all four
	 * combinations of the second and third arguments of prepareSingleLegTrade. The four swaps use
	 * value dates of spot plus one and spot plus five days.
	 */
	public void testMessagingTradeSerializationAndDeserialization() throws Exception {
		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true,
                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
		 
		FXSingleLeg singleLeg2 = prepareSingleLegTrade(1000, false,
                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
		 
		FXSingleLeg singleLeg3 = prepareSingleLegTrade(1000, true,
                true, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
		 
		FXSingleLeg singleLeg4 = prepareSingleLegTrade(1000, false,
                true, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
		
		
		 // Counterparty trades are created before the conversion because compareTrades reads and
		 // dereferences the original's 'A' and 'B' counterparty trades.
		 TradeCloneServiceC.createCptyTrades(singleLeg1);
		 TradeCloneServiceC.createCptyTrades(singleLeg2);
		 TradeCloneServiceC.createCptyTrades(singleLeg3);
		 TradeCloneServiceC.createCptyTrades(singleLeg4);
		
		// The receiver is built with a null argument and is used only for its getTrade conversion;
		// the same instance serves every trade below.
		ReceivePositionsThreadC obj = new ReceivePositionsThreadC(null);
		
		compareTrades(singleLeg1, obj.getTrade(SendRemoteNotificationsHandlerC.getTradeAsMap(singleLeg1, "VERIFY", null, false)));
		compareTrades(singleLeg2, obj.getTrade(SendRemoteNotificationsHandlerC.getTradeAsMap(singleLeg2, "VERIFY", null, false)));
		compareTrades(singleLeg3, obj.getTrade(SendRemoteNotificationsHandlerC.getTradeAsMap(singleLeg3, "VERIFY", null, false)));
		compareTrades(singleLeg4, obj.getTrade(SendRemoteNotificationsHandlerC.getTradeAsMap(singleLeg4, "VERIFY", null, false)));
		
		
		 FXSwap swapTrd1 = prepareSwapTrade(1000, 2000, true,
                true, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
		 
		 FXSwap swapTrd2 = prepareSwapTrade(1000, 2000, false,
	                false, true, true, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
	                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));

		 FXSwap swapTrd3 = prepareSwapTrade(1000, 2000, true,
	                false, false, true, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
	                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
		 
		 FXSwap swapTrd4 = prepareSwapTrade(1000, 2000, false,
	                true, false, true, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
	                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
		 
		 TradeCloneServiceC.createCptyTrades(swapTrd1);
		 TradeCloneServiceC.createCptyTrades(swapTrd2);
		 TradeCloneServiceC.createCptyTrades(swapTrd3);
		 TradeCloneServiceC.createCptyTrades(swapTrd4);
		
		compareTrades(swapTrd1, obj.getTrade(SendRemoteNotificationsHandlerC.getTradeAsMap(swapTrd1, "VERIFY", null, false)));
		compareTrades(swapTrd2, obj.getTrade(SendRemoteNotificationsHandlerC.getTradeAsMap(swapTrd2, "VERIFY", null, false)));
		compareTrades(swapTrd3, obj.getTrade(SendRemoteNotificationsHandlerC.getTradeAsMap(swapTrd3, "VERIFY", null, false)));
		compareTrades(swapTrd4, obj.getTrade(SendRemoteNotificationsHandlerC.getTradeAsMap(swapTrd4, "VERIFY", null, false)));
	}
	
	/**
	 * Counterparties, legal entities, trading parties, users and namespaces are compared by object
	 * ID, so the copy may hold different instances as long as they point to the same persisted
	 * objects. Header fields and the leg count are checked first, then the two counterparty
	 * trades, then each leg's payment. The rate value itself is not compared, only the currencies
	 * on the rate.
	 */
	private void compareTrades(Trade origTrd, Trade newTrd) {
		assertEquals(origTrd.getCounterpartyA().getObjectID(), newTrd.getCounterpartyA().getObjectID());
		assertEquals(origTrd.getCounterpartyB().getObjectID(), newTrd.getCounterpartyB().getObjectID());
		assertEquals(origTrd.getTradeDate(), newTrd.getTradeDate());
		assertEquals(origTrd.getEntryUser(), newTrd.getEntryUser());
		assertEquals(origTrd.getMakerUser(), newTrd.getMakerUser());
		assertEquals(origTrd.getTransactionID(), newTrd.getTransactionID());
		assertEquals(origTrd.getTradeDate(), newTrd.getTradeDate());
		assertEquals(origTrd.getTradeLegs().size(), newTrd.getTradeLegs().size());

		// Only the 'A' and 'B' counterparty trades are checked, and each one is found on the copy
		// by its own owning reference, not by its place in a list.
		CptyTrade[] array = {origTrd.getCptyTrade('A'), origTrd.getCptyTrade('B')};
		
		for(CptyTrade ctrd: array) {
			assertEquals(ctrd.getLegalEntity().getObjectID(), newTrd.getCptyTrade(ctrd.getOwningCptyRef()).getLegalEntity().getObjectID());
			assertEquals(ctrd.getTradingParty().getObjectID(), newTrd.getCptyTrade(ctrd.getOwningCptyRef()).getTradingParty().getObjectID());
			assertEquals(ctrd.getUser().getObjectID(), newTrd.getCptyTrade(ctrd.getOwningCptyRef()).getUser().getObjectID());
			assertEquals(ctrd.getTradingPartyUser().getObjectID(), newTrd.getCptyTrade(ctrd.getOwningCptyRef()).getTradingPartyUser().getObjectID());
			assertEquals(ctrd.getNamespace().getObjectID(), newTrd.getCptyTrade(ctrd.getOwningCptyRef()).getNamespace().getObjectID());
			assertEquals(ctrd.getTradeDate(), newTrd.getCptyTrade(ctrd.getOwningCptyRef()).getTradeDate());
		}
		
		// Legs are paired by name rather than by order, so a copy whose legs come back in a
		// different order still matches.
		for(Object obj: origTrd.getTradeLegs()) {
			FXLeg trdLeg = (FXLeg)obj;
			FXPaymentParameters params = trdLeg.getFXPayment();
			
			FXPaymentParameters params2 = ((FXLeg)newTrd.getTradeLeg(trdLeg.getName())).getFXPayment();
			
			assertEquals(params.getBaseCurrencyAmount(), params2.getBaseCurrencyAmount());
			assertEquals(params.getVariableCurrencyAmount(), params2.getVariableCurrencyAmount());
			assertEquals(params.isBuyingBaseCurrency(), params2.isBuyingBaseCurrency());
			assertEquals(params.isBuyingCurrency1(), params2.isBuyingCurrency1());
			assertEquals(params.getCurrency1(), params2.getCurrency1());
			assertEquals(params.getCurrency2(), params2.getCurrency2());
			assertEquals(params.getValueDate(), params2.getValueDate());
			
			assertEquals(params.getFXRate().getBaseCurrency(), params2.getFXRate().getBaseCurrency());
			assertEquals(params.getFXRate().getCurrencyPair(), params2.getFXRate().getCurrencyPair());
			assertEquals(params.getFXRate().getVariableCurrency(), params2.getFXRate().getVariableCurrency());
			
		}
	}
	
    /**
     * Persists one hand-built EUR/USD position and reads it back. The insert happens only when no
     * NetPositionC row already has the same key. A rerun that finds the row present releases the
     * unit of work without writing or asserting anything.
     */
    public void testInsert() {
    	final UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();

		// Marking the dealing classes read-only keeps the unit of work from writing the
		// organizations, entities and users that the position points to when it commits.
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        FXNetPositionC pos = new FXNetPositionC();
        
        // The setters are applied to the clone returned by registerObject, because the unit of
        // work tracks changes on that clone and not on the original object.
        pos = (FXNetPositionC)uow.registerObject(pos);
        
        pos.setOrganization(makerOrg);
        pos.setTradingPartyOrganization(takerOrg);
        pos.setTradingParty(takerLe);
        pos.setLegalEntity(makerLe);
        pos.setUser(takerUser);
        pos.setTradingPartyUser(makerUser);
        pos.setPrincipalInstrument(CurrencyFactory.getCurrency("EUR"));
        pos.setSettlementInstrument(CurrencyFactory.getCurrency("USD"));
        pos.setTradeDate(DateTimeFactory.newDate());
        pos.setSettlementDate(DateTimeFactory.newDate().addDays(6));
        // The key is set only once the fields above are filled, and is then used to look for an
        // existing row. The EOD tests below also expect setKey to rebuild a stored key from a
        // position's fields.
        pos.setKey();
        pos.setHedged(true);
        pos.setSDUserOrg(makerOrg);
        pos.setSdUser(makerUser);
        String key=pos.getKey();
        final Expression expr = new ExpressionBuilder().get("key").equal(key); 
        // The lookup goes through the session, not the unit of work, so it finds committed rows
        // and not the uncommitted position registered above.
        NetPosition np = (NetPosition)getPersistenceSession().readObject(NetPositionC.class,expr);
        if(np==null)
        {
        	uow.commit();
        
        // refreshObject rereads the committed row, so the assertions below check what the database
        // stored rather than the values set in memory.
        FXNetPositionC readPos = (FXNetPositionC)getPersistenceSession().refreshObject(pos);
        
        // Test fetch the object.
        assertNotNull(readPos.getKey());
        assertEquals(readPos.getTradingParty(), takerLe);
        assertEquals(readPos.getLegalEntity(), makerLe);
        assertEquals(readPos.getUser(), takerUser);
        assertEquals(readPos.getTradingPartyUser(), makerUser);
        assertEquals(readPos.getPrincipalInstrument().getShortName(), "EUR");
        assertEquals(readPos.getSettlementInstrument().getShortName(), "USD");
        assertEquals(readPos.getTradeDate(), DateTimeFactory.newDate());
        assertEquals(readPos.isHedged(), true);
        assertEquals(readPos.getSDUserOrg() , makerOrg);
        assertEquals(readPos.getSDUser(), makerUser);
        }
        else
        {
        	uow.release();
        }
    }
  

	/**
	 * Two identical spot trades for the same counterparties and value date must fold into one
	 * position per side. For the 'A' and 'B' counterparty trades of the second trade, a query
	 * pinned to its value date and trade date must return one result with two transaction IDs and
	 * doubled amounts; a base amount of 1000, for example, must show as 2000. 'A' sees the amounts
	 * as principal receivable and settlement payable, 'B' sees them as principal payable and
	 * settlement receivable, and the other two fields are zero.
	 */
	public void testSubscription1() throws Exception {
		PositionServiceConfigurationC config = (PositionServiceConfigurationC)PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
		config.setProperty("IDC.POSSERVICE.SEND.JMS.MESG", "false", 0, null);
		
		IdcTransaction tx = initTransaction();
		
		UnitOfWork uow = tx.getUOW();
	    uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());  
		
		deleteAllDealingData(tx.getUOW());
		
		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true,
                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
		 
		prepareSingleLegRequest(singleLeg1);
		
		 TradeCloneServiceC.createCptyTrades(singleLeg1);
		 
		 // Reassigning singleLeg1 means the loop below sees only the second trade's counterparty
		 // trades; the first trade is reached only through the stored position.
		 singleLeg1 = prepareSingleLegTrade(1000, true,
	                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
			 
		 prepareSingleLegRequest(singleLeg1);
			
		 TradeCloneServiceC.createCptyTrades(singleLeg1);
		 
		// commitAndResume writes both trades but keeps the unit of work open; the tx.commit at the
		// end closes it.
		uow.commitAndResume();
		 
		CptyTrade cptyTrdTemp = null;
		
		for(CptyTrade cptyTrd : singleLeg1.getCptyTrades()) {
			// Counterparty trades with any owning reference other than 'A' or 'B' are skipped.
			if (!(cptyTrd.getOwningCptyRef() == 'A' || cptyTrd.getOwningCptyRef() == 'B')) continue;
		
			FXPaymentParameters params = ((FXSingleLeg)cptyTrd.getTrade()).getFXLeg().getFXPayment();
			
			// The value date and the trade date are each passed twice. testSubscription3 shows
			// that putting null in these four slots stops the query being tied to one value date,
			// so these slots act as date filters.
			PositionSubscriptionInfo subscribe = new PositionSubscriptionInfoC(
					cptyTrd.getLegalEntity(),
					cptyTrd.getLegalEntity().getOrganization(),
					cptyTrd.getUser(),
					cptyTrd.getTradingParty().getLegalEntity(),
					cptyTrd.getTradingParty().getLegalEntityOrganization(),
					params.getValueDate(),
					params.getValueDate(),
					singleLeg1.getTradeDate(),	
					singleLeg1.getTradeDate(),
					cptyTrd.getTradingPartyUser(),
					params.getFXRate().getBaseCurrency() + "/" + params.getFXRate().getVariableCurrency(),//currency pair
					params.getFXRate().getBaseCurrency()); //principalCurrency 
			
			subscribe.setSettledOpenPositions(0);
			
			// getPositions returns one result per matching position, and getTxIds lists the
			// transactions folded into it, one per booked trade in these tests.
			Collection<PositionSubscriptionResult> netPositions = 
					PositionsDBHandlerC.getPositions(subscribe);

			assertEquals(netPositions.size(), 1);
			assertEquals(netPositions.iterator().next().getTxIds().size(), 2);
			
			if (cptyTrd.getOwningCptyRef() == 'A') {
				assertEquals(params.getBaseCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getPrincipalReceivable());
				assertEquals(params.getVariableCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getSettlementPayable());
				assertEquals(0.0, netPositions.iterator().next().getPosition().getPrincipalPayable());
				assertEquals(0.0, netPositions.iterator().next().getPosition().getSettlementReceivable());
			}
			else {
				assertEquals(0.0, netPositions.iterator().next().getPosition().getPrincipalReceivable());
				assertEquals(0.0, netPositions.iterator().next().getPosition().getSettlementPayable());
				assertEquals(params.getBaseCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getPrincipalPayable());
				assertEquals(params.getVariableCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getSettlementReceivable());
			}
			
			cptyTrdTemp = cptyTrd;
		}
		
		
		// A query on the organization alone must return one position, even though the loop found
		// separate positions for 'A' and 'B' with different amounts. So only one side's position
		// counts under singleLeg1's organization.
		PositionSubscriptionInfoC psi = new PositionSubscriptionInfoC();
		psi.setOrganization(singleLeg1.getOrganization());
		psi.setSettledOpenPositions(0);
		Collection<PositionSubscriptionResult> netPositions = 
				PositionsDBHandlerC.getPositions(psi);

		assertEquals(netPositions.size(), 1);

		// This is the same query as for the last side checked, except that the fifth argument is
		// that side's own organization instead of the counterparty's. No position may match, which
		// shows that this argument filters results.
		PositionSubscriptionInfo subscribe = new PositionSubscriptionInfoC(
    			cptyTrdTemp.getLegalEntity(),
    			cptyTrdTemp.getLegalEntity().getOrganization(),
    			cptyTrdTemp.getUser(),
    			cptyTrdTemp.getTradingParty().getLegalEntity(),
    			cptyTrdTemp.getLegalEntity().getOrganization(),
    			((FXSingleLeg)cptyTrdTemp.getTrade()).getFXLeg().getFXPayment().getValueDate(),
    			((FXSingleLeg)cptyTrdTemp.getTrade()).getFXLeg().getFXPayment().getValueDate(),
    			cptyTrdTemp.getTrade().getTradeDate(),	
    			cptyTrdTemp.getTrade().getTradeDate(),
    			cptyTrdTemp.getTradingPartyUser(),
    			((FXSingleLeg)cptyTrdTemp.getTrade()).getFXLeg().getFXPayment().getFXRate().getBaseCurrency() + "/" + ((FXSingleLeg)cptyTrdTemp.getTrade()).getFXLeg().getFXPayment().getFXRate().getVariableCurrency(),//currency pair
    			((FXSingleLeg)cptyTrdTemp.getTrade()).getFXLeg().getFXPayment().getFXRate().getBaseCurrency()  //principalCurrency 
    			);
		subscribe.setSettledOpenPositions(0);

		netPositions = 
    			PositionsDBHandlerC.getPositions(subscribe);
		
		assertEquals(netPositions.size(), 0);
		
		tx.commit();
	}
	
	/**
	 * Four spot trades alternate the second argument of prepareSingleLegTrade between true and
	 * false, so each direction occurs twice. The single position per side must hold all four
	 * transaction IDs, with receivable and payable both at twice the trade amounts. So opposite
	 * trades build up on separate fields instead of cancelling out. No configuration property is
	 * set here, so whatever an earlier test left in place applies.
	 */
	public void testSubscription2() throws Exception {
		IdcTransaction tx = initTransaction();
		
		UnitOfWork uow = tx.getUOW();
	    uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		
		deleteAllDealingData(tx.getUOW());
		
		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true,
                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
		 
		prepareSingleLegRequest(singleLeg1);
		
		 TradeCloneServiceC.createCptyTrades(singleLeg1);
		 
		 // From here on singleLeg1 points at a new trade, and only the last one's counterparty
		 // trades drive the loop below.
		 singleLeg1 = prepareSingleLegTrade(1000, false,
	                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
			 
		 prepareSingleLegRequest(singleLeg1);
		 
		 TradeCloneServiceC.createCptyTrades(singleLeg1);
		 
		 singleLeg1 = prepareSingleLegTrade(1000, true,
	                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
			 
		 prepareSingleLegRequest(singleLeg1);
		 
		 TradeCloneServiceC.createCptyTrades(singleLeg1);
		 
		 singleLeg1 = prepareSingleLegTrade(1000, false,
	                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
			 
		 prepareSingleLegRequest(singleLeg1);
		
		 TradeCloneServiceC.createCptyTrades(singleLeg1);
		 
		uow.commitAndResume();
		 
		for(CptyTrade cptyTrd : singleLeg1.getCptyTrades()) {
			if (!(cptyTrd.getOwningCptyRef() == 'A' || cptyTrd.getOwningCptyRef() == 'B')) continue;
		
			FXPaymentParameters params = ((FXSingleLeg)cptyTrd.getTrade()).getFXLeg().getFXPayment();
			
			PositionSubscriptionInfo subscribe = new PositionSubscriptionInfoC(
					cptyTrd.getLegalEntity(),
					cptyTrd.getLegalEntity().getOrganization(),
					cptyTrd.getUser(),
					cptyTrd.getTradingParty().getLegalEntity(),
					cptyTrd.getTradingParty().getLegalEntityOrganization(),
					params.getValueDate(),
					params.getValueDate(),
					singleLeg1.getTradeDate(),	
					singleLeg1.getTradeDate(),
					cptyTrd.getTradingPartyUser(),
					params.getFXRate().getBaseCurrency() + "/" + params.getFXRate().getVariableCurrency(),//currency pair
					params.getFXRate().getBaseCurrency()); //principalCurrency 

			subscribe.setSettledOpenPositions(0);
			
			Collection<PositionSubscriptionResult> netPositions = 
					PositionsDBHandlerC.getPositions(subscribe);

			assertEquals(netPositions.size(), 1);
			assertEquals(netPositions.iterator().next().getTxIds().size(), 4);
			
			assertEquals(params.getBaseCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getPrincipalReceivable());
			assertEquals(params.getVariableCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getSettlementPayable());
			assertEquals(params.getBaseCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getPrincipalPayable());
			assertEquals(params.getVariableCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getSettlementReceivable());
		}
		
		
		// As in testSubscription1, the query on the organization alone returns one position.
		PositionSubscriptionInfoC psi = new PositionSubscriptionInfoC();
		psi.setOrganization(singleLeg1.getOrganization());
		psi.setSettledOpenPositions(0);
		Collection<PositionSubscriptionResult> netPositions = 
				PositionsDBHandlerC.getPositions(psi);

		assertEquals(netPositions.size(), 1);
		
		tx.commit();
	}
	
	/**
	 * Books two identical swaps with legs at spot plus one and plus five days. A query pinned to
	 * one leg's value date finds one position with both swaps' transaction IDs and doubled
	 * amounts. The same query with null in the four date slots finds two positions, one per leg
	 * value date. The query on the organization alone also finds two.
	 */
	public void testSubscription3() throws Exception {
		PositionServiceConfigurationC config = (PositionServiceConfigurationC)PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
		config.setProperty("IDC.POSSERVICE.SEND.JMS.MESG", "false", 0, null);
		IdcTransaction tx = initTransaction();
		
		UnitOfWork uow = tx.getUOW();
	    uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		
		deleteAllDealingData(tx.getUOW());
		
		FXSwap trd = prepareSwapTrade(1000, 2000, true,
                true, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
		 
		prepareSwapRequest(trd);
		
		 TradeCloneServiceC.createCptyTrades(trd);
		 
		 trd = prepareSwapTrade(1000, 2000, true,
	                true, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
	                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
			 
		 prepareSwapRequest(trd);
		 
		 TradeCloneServiceC.createCptyTrades(trd);
		 
		uow.commitAndResume();
				 
		// trd holds the second swap here, so its counterparty trades and legs drive the loop.
		for(CptyTrade cptyTrd : trd.getCptyTrades()) {
			if (!(cptyTrd.getOwningCptyRef() == 'A' || cptyTrd.getOwningCptyRef() == 'B')) continue;
		
			for(Object obj: cptyTrd.getTrade().getTradeLegs()) {
				FXLeg fxLeg = (FXLeg)obj;
			
				FXPaymentParameters params = fxLeg.getFXPayment();
			
				PositionSubscriptionInfo subscribe = new PositionSubscriptionInfoC(
						cptyTrd.getLegalEntity(),
						cptyTrd.getLegalEntity().getOrganization(),
						cptyTrd.getUser(),
						cptyTrd.getTradingParty().getLegalEntity(),
						cptyTrd.getTradingParty().getLegalEntityOrganization(),
						params.getValueDate(),
						params.getValueDate(),
						trd.getTradeDate(),	
						trd.getTradeDate(),
						cptyTrd.getTradingPartyUser(),
						params.getFXRate().getBaseCurrency() + "/" + params.getFXRate().getVariableCurrency(),//currency pair
						params.getFXRate().getBaseCurrency()); //principalCurrency 
			
				subscribe.setSettledOpenPositions(0);
			
				Collection<PositionSubscriptionResult> netPositions = 
						PositionsDBHandlerC.getPositions(subscribe);

				assertEquals(netPositions.size(), 1);
				assertEquals(netPositions.iterator().next().getTxIds().size(), 2);
			
				if (cptyTrd.getOwningCptyRef() == 'A') {
					assertEquals(params.getBaseCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getPrincipalReceivable());
					assertEquals(params.getVariableCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getSettlementPayable());
					assertEquals(0.0, netPositions.iterator().next().getPosition().getPrincipalPayable());
					assertEquals(0.0, netPositions.iterator().next().getPosition().getSettlementReceivable());
				}
				else {
					assertEquals(0.0, netPositions.iterator().next().getPosition().getPrincipalReceivable());
					assertEquals(0.0, netPositions.iterator().next().getPosition().getSettlementPayable());
					assertEquals(params.getBaseCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getPrincipalPayable());
					assertEquals(params.getVariableCurrencyAmount() * 2, netPositions.iterator().next().getPosition().getSettlementReceivable());
				}

				// With null in the four date slots the query is no longer tied to this leg's value
				// date, so the positions for both legs match.
				subscribe = new PositionSubscriptionInfoC(
						cptyTrd.getLegalEntity(),
						cptyTrd.getLegalEntity().getOrganization(),
						cptyTrd.getUser(),
						cptyTrd.getTradingParty().getLegalEntity(),
						cptyTrd.getTradingParty().getLegalEntityOrganization(),
						null,	
						null,
						null,
						null,
						cptyTrd.getTradingPartyUser(),
						params.getFXRate().getBaseCurrency() + "/" + params.getFXRate().getVariableCurrency(),//currency pair
						params.getFXRate().getBaseCurrency()); //principalCurrency 
				
				subscribe.setSettledOpenPositions(0);
				
				assertEquals(PositionsDBHandlerC.getPositions(subscribe).size(), 2);
			}
		}
		
		PositionSubscriptionInfoC psi = new PositionSubscriptionInfoC();
		psi.setOrganization(trd.getOrganization());
		psi.setSettledOpenPositions(0);
		Collection<PositionSubscriptionResult> netPositions = 
				PositionsDBHandlerC.getPositions(psi);

		assertEquals(netPositions.size(), 2);
		
		tx.commit();
	}
	
	/**
	 * Four swaps share the pair, counterparties and leg dates. The first two pass true for the
	 * third and fourth arguments of prepareSwapTrade, and the last two pass false. A query pinned
	 * to one leg's value date must find one position with all four transaction IDs, so those
	 * differing arguments do not split positions. Amounts are not checked in this test.
	 */
	public void testSubscription4() throws Exception {
		PositionServiceConfigurationC config = (PositionServiceConfigurationC)PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
		config.setProperty("IDC.POSSERVICE.SEND.JMS.MESG", "false", 0, null);
		IdcTransaction tx = initTransaction();
		
		UnitOfWork uow = tx.getUOW();
	    uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		
		deleteAllDealingData(tx.getUOW());
		
		FXSwap trd = prepareSwapTrade(1000, 2000, true,
                true, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
		 
		prepareSwapRequest(trd);
		
		 TradeCloneServiceC.createCptyTrades(trd);
		 
		FXSwap trd2 = prepareSwapTrade(1000, 2000, true,
		                true, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
		                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
			 
		prepareSwapRequest(trd2);
		 
		TradeCloneServiceC.createCptyTrades(trd2);
		 
		FXSwap trd3 = prepareSwapTrade(1000, 2000, false,
		                false, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
		                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
		
		prepareSwapRequest(trd3);
		 
		 TradeCloneServiceC.createCptyTrades(trd3);
		 
		FXSwap trd4 = prepareSwapTrade(1000, 2000, false,
				                false, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
				                bidRates[3], spotDate.addDays(1), spotDate.addDays(5));
				
		prepareSwapRequest(trd4);
				 
		TradeCloneServiceC.createCptyTrades(trd4);
		 
		uow.commitAndResume();	
	
		for(CptyTrade cptyTrd : trd.getCptyTrades()) {
			if (!(cptyTrd.getOwningCptyRef() == 'A' || cptyTrd.getOwningCptyRef() == 'B')) continue;
		
			for(Object obj: cptyTrd.getTrade().getTradeLegs()) {
				FXLeg fxLeg = (FXLeg)obj;
			
				FXPaymentParameters params = fxLeg.getFXPayment();
			
				PositionSubscriptionInfo subscribe = new PositionSubscriptionInfoC(
						cptyTrd.getLegalEntity(),
						cptyTrd.getLegalEntity().getOrganization(),
						cptyTrd.getUser(),
						cptyTrd.getTradingParty().getLegalEntity(),
						cptyTrd.getTradingParty().getLegalEntityOrganization(),
						params.getValueDate(),
						params.getValueDate(),
						trd.getTradeDate(),	
						trd.getTradeDate(),
						cptyTrd.getTradingPartyUser(),
						params.getFXRate().getBaseCurrency() + "/" + params.getFXRate().getVariableCurrency(),//currency pair
						params.getFXRate().getBaseCurrency()); //principalCurrency 
			
				subscribe.setSettledOpenPositions(0);					
				
				Collection<PositionSubscriptionResult> netPositions = 
						PositionsDBHandlerC.getPositions(subscribe);

				assertEquals(netPositions.size(), 1);
				assertEquals(netPositions.iterator().next().getTxIds().size(), 4);

				subscribe = new PositionSubscriptionInfoC(
						cptyTrd.getLegalEntity(),
						cptyTrd.getLegalEntity().getOrganization(),
						cptyTrd.getUser(),
						cptyTrd.getTradingParty().getLegalEntity(),
						cptyTrd.getTradingParty().getLegalEntityOrganization(),
						null,	
						null,
						null,
						null,
						cptyTrd.getTradingPartyUser(),
						params.getFXRate().getBaseCurrency() + "/" + params.getFXRate().getVariableCurrency(),//currency pair
						params.getFXRate().getBaseCurrency()); //principalCurrency 
				
				subscribe.setSettledOpenPositions(0);					
				assertEquals(PositionsDBHandlerC.getPositions(subscribe).size(), 2);
			}
		}

		PositionSubscriptionInfoC psi = new PositionSubscriptionInfoC();
		psi.setOrganization(trd.getOrganization());
		psi.setSettledOpenPositions(0);					
		Collection<PositionSubscriptionResult> netPositions = 
				PositionsDBHandlerC.getPositions(psi);

		assertEquals(netPositions.size(), 2);
		
		tx.commit();
	}
	
    /**
     * Books twelve verified spot trades, commits, reads every FXNetPositionC row through a new
     * session and sums six amount fields. It then checks that each stored key can be rebuilt with
     * setKey, runs executeLocalWeeklyEOD, and requires the same six totals afterwards. The totals
     * are compared with exact double equality, so EOD may move or merge rows but must not change
     * any total by even a rounding step.
     */
    public void testDailyEOD() throws Exception {
    	PositionServiceConfigurationC config = (PositionServiceConfigurationC)PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
		config.setProperty("IDC.POSSERVICE.SEND.JMS.MESG", "false", 0, null);
		
		IdcTransaction tx = initTransaction();
		
		UnitOfWork uow = tx.getUOW();
	    uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());  
		
		deleteAllDealingData(tx.getUOW());
		
		// i runs from 2 down to -9, which gives twelve trades with value dates from spot plus two
		// days down to spot minus nine days.
		for (int i=2 ; i > -10 ; i--) {
			FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true,
	                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(i));
			 
			prepareSingleLegRequest(singleLeg1);

			FXSingleLeg fXSingleLegTrade = singleLeg1;

			TradeCloneServiceC.createCptyTrades(fXSingleLegTrade);
			
			ts.verifyTrade(singleLeg1);			
		}
		
		tx.commit();
		
		// Rows are read only after a fixed ten-second pause; nothing else here waits for the
		// positions to be written.
		Thread.sleep(10000);
		
		// A new session plus refreshObject on each row reads the stored values, so objects cached
		// by the committing unit of work cannot hide what the database holds.
		Session session = PersistenceFactory.newSession();
		List<FXNetPositionC> coll = session.readAllObjects(FXNetPositionC.class);
		Collection<FXNetPositionC> netPositions = new ArrayList<FXNetPositionC>();
		
		double sp=0.0, sr=0.0, pp=0.0, pr=0.0, smp=0.0, smr=0.0;
		
		for (Iterator iterator = coll.iterator(); iterator.hasNext();) {
			FXNetPosition netPos = (FXNetPositionC) iterator.next();
			
			// Rows whose refresh returns null are left out of both the list and the sums.
			if ((netPos = (FXNetPosition)session.refreshObject(netPos)) != null) {
				netPositions.add((FXNetPositionC)netPos);
				sp += netPos.getSettlementPayable();
				sr += netPos.getSettlementReceivable();
				pp += netPos.getPrincipalPayable();
				pr += netPos.getPrincipalReceivable();
				smp += netPos.getSettlementMarketPayable();
				smr += netPos.getSettlementMarketReceivable();
			}
		}
		
		assertEquals(netPositions.size() > 5, true);
		
		System.out.println("No. of positions before eod " + netPositions.size());
		
		for (FXNetPositionC netPos : netPositions) {
			// Each fetched position's stored key must equal the key setKey derives from its
			// current fields.
			String actualKeyInDB = netPos.getKey();
			netPos.setKey();
			assertEquals(actualKeyInDB, netPos.getKey());
		}
		
		PositionsDBHandlerC.executeLocalWeeklyEOD();
		
		// After EOD, all rows are read and summed again the same way through another new session.
		session = PersistenceFactory.newSession();
		coll = session.readAllObjects(FXNetPositionC.class);
		netPositions = new ArrayList<FXNetPositionC>();
		
		System.out.println("No. of positions after eod " + netPositions.size());
		
		double spN=0.0, srN=0.0, ppN=0.0, prN=0.0, smpN=0.0, smrN=0.0;
		
		for (Iterator iterator = coll.iterator(); iterator.hasNext();) {
			FXNetPosition netPos = (FXNetPositionC) iterator.next();
			if ((netPos = (FXNetPosition)session.refreshObject(netPos)) != null ) {
				netPositions.add((FXNetPositionC)netPos);
				spN += netPos.getSettlementPayable();
				srN += netPos.getSettlementReceivable();
				ppN += netPos.getPrincipalPayable();
				prN += netPos.getPrincipalReceivable();
				smpN += netPos.getSettlementMarketPayable();
				smrN += netPos.getSettlementMarketReceivable();
			}
		}
		
		assertEquals(sp, spN);
    	assertEquals(srN, sr);
    	assertEquals(ppN, pp);
    	assertEquals(prN, pr);
    	assertEquals(smpN, smp);
    	assertEquals(smrN, smr);
    	
    	tx.release();
    }

	/**
	 * Runs weeklyEODHelper, then executeEOD, then weeklyEODHelper again, so the second pass adds
	 * trades on top of what the first EOD left. Any exception becomes a test failure, and the
	 * outer transaction is released only if it is still active.
	 */
	public void testWeeklyEOD() throws Exception {
		PositionServiceConfigurationC config = (PositionServiceConfigurationC)PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
		config.setProperty("IDC.POSSERVICE.SEND.JMS.MESG", "false", 0, null);		
		
		IdcTransaction tx = null;
		try {
			tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			deleteAllDealingData(tx.getUOW());			
			
			weeklyEODHelper();
			PositionsDBHandlerC.executeEOD();
			weeklyEODHelper();
		}catch(Exception e){
			fail("testWeeklyEOD", e);
		}finally{
			if (tx != null && tx.isActive()) tx.release();
		}
	}
	
	/**
	 * Books four verified spot trades, waits 100 seconds, sums the active positions, runs
	 * executeLocalWeeklyEOD and rereads every row through a new session. Afterwards, every
	 * position with a settlement date must settle strictly after the current trade date from the
	 * end-of-day service. Every active key must be reproducible with setKey, and the four active
	 * totals must match the earlier totals within half a percent. Exceptions are turned into
	 * failures here, so they never reach the handler in testWeeklyEOD.
	 */
	private void weeklyEODHelper()throws Exception{
		IdcTransaction tx = null;
		try {
			tx = initTransaction();
			UnitOfWork uow = tx.getUOW();
			
			uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
			
			//create trades with value dates from two days after spot to one day before spot
			for (int i = 2 ; i > -2 ; i--) {
				IdcDate valueDate = spotDate.addDays(i);
				FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true,
		                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], valueDate);
				
				// Each trade date is set two days before its value date; for example, value date
				// spot minus one gives trade date spot minus three.
				singleLeg1.setTradeDate(valueDate.subtractDays(2));
				prepareSingleLegRequest(singleLeg1);
				
				FXSingleLeg fXSingleLegTrade = singleLeg1;

				TradeCloneServiceC.createCptyTrades(fXSingleLegTrade);
				
				ts.verifyTrade(singleLeg1);
			}
			tx.commit();
			// A fixed 100-second pause comes before the reads below; nothing else here waits for
			// the positions.
			Thread.sleep(100000);
			
			// A second transaction is opened for the reads, and tx now refers to it, so the
			// finally block can release only this one; the first was committed above.
			tx = initTransaction();
			uow = tx.getUOW();
			
			//get from db after creating all positions.
			IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
			// The current trade date is taken before EOD runs, so the settlement-date check below
			// compares against the trade date in force at this point.
			List<FXNetPositionC> netPositionsInitial = uow.readAllObjects(FXNetPositionC.class);
			double netPrincPayable = 0.0;
			double netPrincReceivable = 0.0;
			double netSettlPayable = 0.0;
			double netSettlReceivable = 0.0;
			for (FXNetPositionC netPos : netPositionsInitial) {
				// Only active positions count toward the totals, both here and after EOD.
				if (netPos.isActive()) {
					netPrincPayable += netPos.getPrincipalPayable();
					netPrincReceivable += netPos.getPrincipalReceivable();
					netSettlPayable += netPos.getSettlementPayable();
					netSettlReceivable += netPos.getSettlementReceivable();
				}
			}//end - get from db after creating all positions.
						
			System.out.println("netPositionsInitial size is  " + netPositionsInitial.size() + 
					", netPrincPayable =  " +netPrincPayable);
			

			PositionsDBHandlerC.executeLocalWeeklyEOD();
			
			//read the positions again through a fresh session
			final Session session = PersistenceFactory.newSession();
			// The rows are reread through a session separate from the unit of work opened above,
			// so they reflect what EOD stored.
			List<FXNetPositionC> coll = session.readAllObjects(FXNetPositionC.class);
			Collection<FXNetPositionC> netPositions = new ArrayList<FXNetPositionC>();

			for (Iterator iterator = coll.iterator(); iterator.hasNext();) {
				FXNetPosition netPos = (FXNetPositionC) iterator.next();
				if ((netPos = (FXNetPosition)session.refreshObject(netPos)) != null ) {
					netPositions.add((FXNetPositionC) netPos);
				}
			}
			
			assertEquals(netPositions.size() > 5, true);
			
			double netPrincPayable2 = 0.0;
			double netPrincReceivable2 = 0.0;
			double netSettlPayable2 = 0.0;
			double netSettlReceivable2 = 0.0;
			
			for (FXNetPositionC netPos : netPositions) {
				// Positions without a settlement date skip the date check. isLaterThan is strict,
				// so a position settling on the current trade date fails.
				if ( netPos.getSettlementDate() != null )
					assertEquals(netPos.getSettlementDate().isLaterThan(currentTradeDate), true);
				
				if ( netPos.isActive() ) {
					String actualKeyInDB = netPos.getKey();
					netPos.setKey();
					assertEquals(actualKeyInDB, netPos.getKey());
					
					netPrincPayable2 += netPos.getPrincipalPayable();
					netPrincReceivable2 += netPos.getPrincipalReceivable();
					netSettlPayable2 += netPos.getSettlementPayable();
					netSettlReceivable2 += netPos.getSettlementReceivable();
				}
			}
			System.out.println("netPositionsInitial size is " + netPositions.size() + 
					", netPrincPayable =  " +netPrincPayable2);
			
			// This is a half-percent band: if the after-EOD total is 2000, the before total must
			// lie between 1990 and 2010. The principal checks bound the before total by the after
			// total, while the settlement checks bound the after total by the before total. Two
			// zero totals pass, since 0 lies within 0 to 0.
			assertEquals(netPrincPayable >= 0.995 * netPrincPayable2  && netPrincPayable <= 1.005 * netPrincPayable2, true);
			assertEquals(netPrincReceivable >= 0.995 * netPrincReceivable2  && netPrincReceivable <= 1.005 * netPrincReceivable2, true);
			assertEquals(netSettlPayable2 >= 0.995 * netSettlPayable  && netSettlPayable2 <= 1.005 * netSettlPayable, true);
			assertEquals(netSettlReceivable2 >= 0.995 * netSettlReceivable  && netSettlReceivable2 <= 1.005 * netSettlReceivable, true);
			
		}catch(Exception e){
			fail("testWeeklyEOD", e);
		}finally{
			if (tx != null && tx.isActive()) tx.release();
		}
	}

    
	/**
	 * Only clears dealing data and commits it. The read-only classes keep the referenced
	 * organizations and users out of the commit.
	 */
	public void testDeleteAllDealingData() throws Exception {
		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		deleteAllDealingData(tx.getUOW());
		tx.commit();
    }
    
	/**
	 * Only checks that two back-to-back clock readings are less than ten seconds apart. The
	 * finally block releases whatever transaction IdcSessionManager currently holds and clears it,
	 * so an open transaction does not carry into the next test.
	 */
	public void testEODOnProdDB() throws Exception {
        try {                   	
                	
          	long now = System.currentTimeMillis();
    		
    		long now2 = System.currentTimeMillis();
    		
    		assertEquals(now2 - now < 10000, true);
            
        } catch (Exception e) {
            fail("testEODOnProdDB", e);
        } finally {
        	IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
        	
        	if(tx != null){
	        	tx.release();
	        	IdcSessionManager.getInstance().setTransaction(null);
        	}
        }
    }
    
	/**
	 * Asserts that a position's value object has every party, user, organization and instrument
	 * reference, and that its trading party is a LegalEntity.
	 */
	private void checkIfNull(FXNetPositionVOB pos) {
		assertNotNull(pos.getLegalEntity());
		assertNotNull(pos.getTradingParty());
		assertEquals(pos.getTradingParty() instanceof LegalEntity, true);
		assertNotNull(pos.getUser());
		assertNotNull(pos.getTradingPartyUser());
		assertNotNull(pos.getOrganization());
		assertNotNull(pos.getTradingPartyOrganization());
		assertNotNull(pos.getSettlementInstrument());
		assertNotNull(pos.getPrincipalInstrument());
	}
	
	/**
	 * Books one spot trade whose counterparty B is set to counterparty A, runs executeEOD, and
	 * expects exactly two positions. Each must convert to FXNetPositionVOBC with no missing
	 * references. Unlike the other test methods, its name has no test prefix.
	 */
	public void temporaryIntraFloorTradeEODPositions39186() throws Exception {
		IdcTransaction tx = initTransaction();
		
		UnitOfWork uow = tx.getUOW();
	    uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		
		deleteAllDealingData(tx.getUOW());
		
		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true,
                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
		
		// Both sides become the same counterparty before the request and the counterparty trades
		// are built.
		singleLeg1.setCounterpartyB(singleLeg1.getCounterpartyA());
		prepareSingleLegRequest(singleLeg1);
		
		 TradeCloneServiceC.createCptyTrades(singleLeg1);
		 
		tx.commitAndResume();
		 
		PositionsDBHandlerC.executeEOD();
		 
		// The rows read are FXNetPositionC objects despite the declared element type, hence the
		// casts when iterating.
		Collection<PositionSubscriptionResult> netPositions = 
				uow.readAllObjects(FXNetPositionC.class);

		assertEquals(netPositions.size(), 2);
		
		Iterator it = netPositions.iterator();
		checkIfNull(new FXNetPositionVOBC((FXNetPositionC)it.next()));
		checkIfNull(new FXNetPositionVOBC((FXNetPositionC)it.next()));
		
		tx.commit();
	}
	
	/**
	 * Cross-checks stored positions against trades. It sums the four amount fields over every
	 * FXNetPositionC row and sums leg amounts by direction over every 'A' and 'B' counterparty
	 * trade. Each pair of totals must then agree within half a percent. A totalPositions of zero
	 * skips the row-count check.
	 */
	public void testExecuteUpdatePositionsTesting(int totalPositions, int cptyTradesSize) throws Exception {
		
		// The transaction is fetched back from IdcSessionManager, which relies on initTransaction
		// having made it the current one.
		initTransaction();
		IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();

		List<FXNetPositionC> netPositions = tx.getUOW().readAllObjects(FXNetPositionC.class);
		if (totalPositions != 0) assertEquals(netPositions.size(), totalPositions);
		
		double baseBuyAmt=0.0, termSellAmt=0.0, baseSellAmt=0.0, termBuyAmt=0.0;
		double posPrincipalReceivable=0.0,posPrincipalPayable=0.0,posSettlementReceivable=0.0;
		double posSettlementPayable=0.0;

		//get sum for positions in db in all currency pairs and principal instruments
		for(FXNetPositionC position : netPositions) {
			// Trades on different pairs would be mixed into these totals; createTrades books
			// EUR/USD only.
			posPrincipalReceivable += position.getPrincipalReceivable();
			posPrincipalPayable += position.getPrincipalPayable();
			posSettlementReceivable += position.getSettlementReceivable();
			posSettlementPayable += position.getSettlementPayable();
			
			if (position.getSettlementDate() != null) 
			{
			}
		}
		
		//get sum for trades of both counterparties
		List<CptyTrade> cptyTrades = tx.getUOW().readAllObjects(CptyTradeC.class);
		for(CptyTrade cptyTrade : cptyTrades) {
			if (!(cptyTrade.getOwningCptyRef() == 'A' || cptyTrade.getOwningCptyRef() == 'B')) continue;
					
			for(Object object :cptyTrade.getTrade().getTradeLegs()){
				FXLeg trdLeg = (FXLeg)object;
					
				FXPaymentParameters params = trdLeg.getFXPayment();
				                                          

				// Side B takes the opposite direction to the payment parameters. For a leg buying
				// 1000 base, side A adds 1000 to baseBuyAmt and the variable amount to
				// termSellAmt. Side B adds 1000 to baseSellAmt and the variable amount to
				// termBuyAmt.
				if (cptyTrade.getOwningCptyRef() == 'A' ? params.isBuyingBaseCurrency() 
						: !params.isBuyingBaseCurrency() /*counterparty B trades the opposite side*/) {
					baseBuyAmt += params.getBaseCurrencyAmount();
					termSellAmt += params.getVariableCurrencyAmount();
				}
				else {
					baseSellAmt += params.getBaseCurrencyAmount();
					termBuyAmt += params.getVariableCurrencyAmount();
				}
			}
		}
		
		// The commit comes before the comparisons, so a failing assertion leaves no open
		// transaction. The comparisons pair base bought with principal receivable, term sold with
		// settlement payable, base sold with principal payable and term bought with settlement
		// receivable. Each must fall within the same half-percent band used in weeklyEODHelper.
		tx.commit();
		
		//assert if buy and sell matches in both base and term
		assertEquals(baseBuyAmt >= 0.995 * posPrincipalReceivable  && 
				baseBuyAmt <= 1.005 * posPrincipalReceivable, true);
		assertEquals(termSellAmt >= 0.995 * posSettlementPayable  && 
				termSellAmt <= 1.005 * posSettlementPayable, true);
		assertEquals(baseSellAmt >= 0.995 * posPrincipalPayable  && 
				baseSellAmt <= 1.005 * posPrincipalPayable, true);
		assertEquals(termBuyAmt >= 0.995 * posSettlementReceivable  && 
				termBuyAmt <= 1.005 * posSettlementReceivable, true);
	}
	
	/**
	 * Books fourteen EUR/USD spot trades across several organization and trading-party pairs,
	 * eight of 1000 and six of 1500. Each has value date spotDate.addDays(tradeDaysBeforeToday),
	 * so a negative argument gives value dates before spot. With createSwapTrades set, four swaps
	 * are added, with the near leg on spot and the far leg two days after the spot trades' value
	 * date, for eighteen trades in all. Each trade goes through createCptyTradesRequestDeal, so
	 * all come back with counterparty trades and a deal.
	 */
	public List createTrades(int tradeDaysBeforeToday, boolean createSwapTrades) throws Exception {
				
		// The initial capacity of 10 is only a sizing hint; the list grows to hold 14 or 18
		// trades.
		List<Trade> out = new ArrayList<Trade>(10);
		
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1000, true,
                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1000, true,
                false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1000, true,
                false, "EUR/USD", takerOrg, takerTpForTakerPb, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1000, true,
                false, "EUR/USD", ddOrg, ddTpForLp, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1000, true,
                false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1000, true,
                false, "EUR/USD", fiOrg, fiTpForLp, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1000, true,
                false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1500, true,
                false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1500, true,
                false, "EUR/USD", takerOrg, takerTpForTakerPb, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1500, true,
                false, "EUR/USD", ddOrg, ddTpForLp, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1500, true,
                false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1500, true,
                false, "EUR/USD", fiOrg, fiTpForLp, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1500, true,
                false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));
		out.add(createCptyTradesRequestDeal(prepareSingleLegTrade(1000, true,
                false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(tradeDaysBeforeToday))));

		if(createSwapTrades) {
			 // The swaps use two rate pairs, bidRates[2] with bidRates[3] and bidRates[4] with
			 // bidRates[5], for each of two organizations.
			 out.add(createCptyTradesRequestDeal(prepareSwapTrade(1000, 2000, true,
		                false, false, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[2],
		                bidRates[3], spotDate, spotDate.addDays(2 + tradeDaysBeforeToday))));
			 
			 out.add(createCptyTradesRequestDeal(prepareSwapTrade(1000, 2000, true,
		                false, false, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[4],
		                bidRates[5], spotDate, spotDate.addDays(2 + tradeDaysBeforeToday))));
			 
			 out.add(createCptyTradesRequestDeal(prepareSwapTrade(1000, 2000, true,
		                false, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[2],
		                bidRates[3], spotDate, spotDate.addDays(2 + tradeDaysBeforeToday))));
			 
			 out.add(createCptyTradesRequestDeal(prepareSwapTrade(1000, 2000, true,
		                false, false, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[4],
		                bidRates[5], spotDate, spotDate.addDays(2 + tradeDaysBeforeToday))));
		}		
		
		return out;
	}
	
	/**
	 * Prepares the request according to trade type, creates counterparty trades, then creates a
	 * deal through PositionsMigrationTestC.createDeal. The deal is discarded and the same trade is
	 * returned. Any trade that is not an FXSingleLeg is cast to FXSwap, so other trade types throw
	 * ClassCastException.
	 */
	public Trade createCptyTradesRequestDeal(Trade trd) throws Exception {
		if(trd instanceof FXSingleLeg) {
			prepareSingleLegRequest((FXSingleLeg)trd);
		}
		else {
			prepareSwapRequest((FXSwap)trd);
		}
		
		// The steps run in the same order as in createDealTrades: request first, then counterparty
		// trades, then the deal.
		TradeCloneServiceC.createCptyTrades(trd);		
		
		PositionsMigrationTestC.createDeal(trd, true);
		
		return trd;
	}
	
	/**
	 * Takes the same steps as createCptyTradesRequestDeal, with the same cast to FXSwap for
	 * non-spot trades, but returns the Deal from PositionsMigrationTestC.createDeal instead of the
	 * trade.
	 */
	public Deal createDealTrades(Trade trd) throws Exception {
		if(trd instanceof FXSingleLeg) {
			prepareSingleLegRequest((FXSingleLeg)trd);
		}
		else {
			prepareSwapRequest((FXSwap)trd);
		}
		
		TradeCloneServiceC.createCptyTrades(trd);
		
		return PositionsMigrationTestC.createDeal(trd, true);
	}
	
}
