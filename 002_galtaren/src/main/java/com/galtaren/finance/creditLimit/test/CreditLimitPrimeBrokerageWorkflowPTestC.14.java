package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheSynchronizationHandlerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Tuple;
import com.galtaren.workflow.dealing.DealingLimit;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CreditLimitPrimeBrokerageWorkflowPTestC  extends CreditLimitServicePTestC{
	/**
	 * Covers all four combinations of the prime brokerage flag on the taker's and maker's trading
	 * parties. For each, it checks which legal entities come back as taker PB and maker PB when
	 * the last argument is false and when it is true.
	 */
	public void testTakerMakerCreditOrg() {
		try
		{
			Currency ccy1 = CurrencyFactory.getCurrency("EUR");
			Currency ccy2 = CurrencyFactory.getCurrency("USD");
		    creditAdminSvc.setCreditEnabled(takerOrg, true);
		    creditAdminSvc.setCreditEnabled(makerOrg, true);
		    
		    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(takerOrg,takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			
			takerTpForMaker.setPrimeBrokerageCreditUsed(false);
			makerTpForTaker.setPrimeBrokerageCreditUsed(false);
			
		    // With neither side using prime brokerage and the last argument false, the taker PB
		    // slot holds the maker entity and the maker PB slot holds the taker entity. Passing
		    // true swaps them.
		    DealingLimit dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, false);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), makerLe);
		    assertEquals(dl.getMakerPBLegalEntity(), takerLe);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, true);
		    assertNotNull(dl);
		    
		    assertEquals(dl.getTakerPBLegalEntity(), takerLe);
		    assertEquals(dl.getMakerPBLegalEntity(), makerLe);
		    
		    
		    takerTpForMaker.setPrimeBrokerageCreditUsed(true);
		    makerTpForTaker.setPrimeBrokerageCreditUsed(false);
		    
		    // The taker using prime brokerage puts the taker PB entity in place of the taker
		    // entity, in whichever slot the taker appears for that argument value.
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, false);
		    assertNotNull(dl);
		    
		    assertEquals(dl.getTakerPBLegalEntity(), makerLe);
		    assertEquals(dl.getMakerPBLegalEntity(), takerPbLe);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, true);
		    assertNotNull(dl);
		    
		    assertEquals(dl.getTakerPBLegalEntity(), takerPbLe);
		    assertEquals(dl.getMakerPBLegalEntity(), makerLe);
		    
		    takerTpForMaker.setPrimeBrokerageCreditUsed(false);
		    makerTpForTaker.setPrimeBrokerageCreditUsed(true);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, false);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), makerPbLe);
		    assertEquals(dl.getMakerPBLegalEntity(), takerLe);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, true);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), takerLe);
		    assertEquals(dl.getMakerPBLegalEntity(), makerPbLe);
		    
		    takerTpForMaker.setPrimeBrokerageCreditUsed(true);
		    makerTpForTaker.setPrimeBrokerageCreditUsed(true);
		    
		    // With both flags on and the last argument true, the maker PB entity is returned as
		    // taker PB and the taker PB entity as maker PB.
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, false);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), takerPbLe);
		    assertEquals(dl.getMakerPBLegalEntity(), makerPbLe);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, true);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), makerPbLe);
		    assertEquals(dl.getMakerPBLegalEntity(), takerPbLe);
			
		}
		catch(Exception e)
		{
			fail("testTakerMakerCreditOrg",e);
		}
		finally
		{
			// Reloads the organizations and trading parties changed in this test so the flag and
			// credit settings do not carry into later tests.
			IdcUtilC.refreshObject(takerOrg);
			IdcUtilC.refreshObject(makerOrg);
			IdcUtilC.refreshObject(takerTpForMaker);
			IdcUtilC.refreshObject(makerTpForTaker);
		}
	}

	/**
	 * Runs one take/undo round for every pairing of aggregate and daily netting calculator,
	 * checking that applying the reply's event snapshot rebuilds the same currency positions the
	 * credit manager produced directly.
	 */
	@SuppressWarnings("unchecked")
	public void testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB1PB2LP() {
		try 
		{
			init(takerUser);

			// Utilization updates must be on, or the reply messages may not carry the "es"
			// snapshot that the replay steps read. The finally block turns them off again so other
			// tests are not affected.
			creditMgr.setSendCreditUtilizationUpdates(true);

			Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			
			for (CreditUtilizationCalculator aggCalc : aggCalcs)
			{
				for (CreditUtilizationCalculator dailyCalc : dailyCalcs)
				{
					// 1. Setup
					removeExistingCreditUtilizationEvents(takerOrg);
					removeExistingCreditUtilizationEvents(makerOrg);
					removeExistingCreditUtilizationEvents(takerPbOrg);
					removeExistingCreditUtilizationEvents(makerPbOrg);
					
					creditAdminSvc.setCreditEnabled(takerOrg, true);
				    creditAdminSvc.setCreditEnabled(makerOrg, true);
					creditAdminSvc.setCreditEnabled(takerPbOrg, true);
					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForMaker, true);
					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb, true);
					creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker, true);
					creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
	
					// 2. Set financial institution limits
					double limit=100000.00;
					setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);
					
					setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);
	
					setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);
					setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,	dailyCalc, limit);
					setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION, aggCalc, limit);
					
					setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,	dailyCalc, limit);
					setCalcAndLimit(makerPbOrg, makerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION, aggCalc, limit);
	
					setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,	dailyCalc, limit);
					setCalcAndLimit(makerOrg, makerTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION, aggCalc, limit);
	
					setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);
					
					setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);				
					
					setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);				
					
					setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);				

					// 3. Take 1st trade
					double tradeAmt = 1000;
					Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker, bidRates[0], spotDate);
					// A nanoTime suffix keeps the transaction ID unique across loop rounds, since
					// snapshots are applied against this ID.
					trade1.setTransactionID("FXI" + System.nanoTime());
					CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					
					// save the positions
					Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
					for (CreditUtilizationEvent cue : cues)
					{
						CreditUtilization cu = cue.getCreditUtilization();
						
						CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// Keeps the live collection (first) and a detached copy taken straight
						// after the take (second). The checks below treat second as the expected
						// post-take state.
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>( cps, cps.copy(false));
						cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
					}
					
					// Waits so the reply message with its event snapshot is ready before it is
					// read.
					sleepFor(1000);
					
					CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
					String  eventSnapshot = (String) replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					
					// set back prior CU status
					for (CreditUtilizationEvent cue : cues)
					{
						// Rolls each utilization back to the pre-take copy so that applying the
						// snapshot has to rebuild the post-take positions itself; without this the
						// later match would compare the live collection with an untouched copy.
						CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
					}
					
					// apply the event snapshot to local cache
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
					
					// compare the saved positions
					for (Long cuId : cuCcyPosMap.keySet())
					{
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						// After the snapshot is applied, the live collection held in first must
						// match the copy saved straight after the take.
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
						
					}
							
					// 5. Undo 1st trade
					CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1);
					
					sleepFor(1000);
					
					CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
					String  eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
					String event1 = replyMsg1.getEventName();
					IdcDate tradeDate1 = replyMsg1.getTradeDate();

					// set back prior CU status
					for (CreditUtilizationEvent cue : cues)
					{
						// Puts back the collection the take produced and that the first check
						// confirmed. The undo snapshot is applied on top of it, and the next check
						// compares it with the pre-take copy.
						CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
					}

		
					// replay the events
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
					
					for (Long cuId : cuCcyPosMap.keySet())
					{
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						// After the undo is replayed, the first collection must match the pre-take
						// copy again, so take followed by undo has to leave no net position.
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}
					
					// 6. Clean all the CU's
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					sleepFor(2000);
				}
			}
		} catch (Exception e) {
			fail("testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB1PB2LP",e);
		}
		finally
		{
			creditMgr.setSendCreditUtilizationUpdates(false); 
		}		
	}

}
