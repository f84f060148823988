package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheSynchronizationHandlerC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDate;
import com.galtaren.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each test runs a bilateral take on an FI-PB1-PB2-LP chain. It replays the events sent to clients
 * and asserts that the replayed currency positions equal the ones the credit manager produced.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC{

	/**
	 * This method tests updation of credit utilization on multi-fill bilateral take fully filled
	 * for the case: FI-PB1-PB2-LP. Here PB1 and PB2 are Prime Brokers/members and LP is the ultimate
	 * liquidity provider in the middle-tier. 
	 */
	public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB1PB2LP() {
		try{
			init(takerUser);

			// Updates are turned on so the reply messages carry an event snapshot under "es". The
			// finally block turns them off again, even when an assertion fails.
			creditMgr.setSendCreditUtilizationUpdates(true);

			final Collection<CreditUtilizationCalculator>  aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			final Collection<CreditUtilizationCalculator>  dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			// Every aggregate netting methodology is paired with every daily one, so the body runs
			// once for each pair.
			for(final CreditUtilizationCalculator aggCalc : aggCalcs){
				for(final CreditUtilizationCalculator dailyCalc : dailyCalcs){
					// Delete existing Credit Utils
					removeExistingCreditUtilizationEvents(takerOrg);
					// Utilization events from the earlier pair are removed so each pair starts
					// from empty positions.
					removeExistingCreditUtilizationEvents(makerOrg);
					removeExistingCreditUtilizationEvents(takerPbOrg);
					removeExistingCreditUtilizationEvents(makerPbOrg);

					// Enable Credit Checks for all traders
					creditAdminSvc.setCreditEnabled(takerOrg,true);
					creditAdminSvc.setCreditEnabled(makerOrg,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,true);

					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForMaker,true);
					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForMaker,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker,true);
					creditAdminSvc.setCreditEnabled(makerOrg,makerTpForTaker,true);

					//Set Position Calculator and Credit Limits
					setCalcAndLimit(takerOrg,takerTpForTakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					// All limits are 100000, far above the 1000 trade, so no take or fill in this
					// test should be refused for lack of credit.
					setCalcAndLimit(takerOrg,takerTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(takerPbOrg,takerPbTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(takerPbOrg,takerPbTpForMakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
				
					setCalcAndLimit(makerPbOrg,makerPbTpForTakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(makerPbOrg,makerPbTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
				
					setCalcAndLimit(makerOrg,makerTpForMakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerOrg,makerTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(takerOrg,takerTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerOrg,takerTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(makerOrg,makerTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerOrg,makerTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(takerPbOrg,takerPbTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					// Bilateral Aggregate Take
					final double tradeAmt = 1000;
					final Trade trade1 = prepareSingleLegTrade(tradeAmt,true,false,"EUR/GBP",makerOrg,makerTpForTaker,bidRates[0] ,spotDate);
					// The transaction ID includes System.nanoTime(), so each pair's trade gets its
					// own ID. The same ID is passed to both replays below.
					trade1.setTransactionID("FXI"+System.nanoTime());
					final CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe,makerLe,trade1);
					final Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					// The map is keyed by credit utilization object ID. first is the collection
					// the take left on the utilization, and second is a copy taken right after the
					// take. If two events carry the same utilization, they share one entry.
					final Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap = new  HashMap<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>>();
					for(final CreditUtilizationEvent cue : cues){
						final CreditUtilization cu = cue.getCreditUtilization();
						final CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// The copy must be made now, before the replay, so that it holds the
						// positions as they stood after the take.
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,(CurrencyPositionCollection)(cps.copy(false)));
						cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
					}

					// This pause waits for the take to settle before the reply message is read.
					sleepFor(1000); 
					// Apply CU Events
					final CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
					final String eventSnapshot = (String)replyMsg.getParameterValue("es");
					final String event = replyMsg.getEventName();
					final IdcDate tradeDate = replyMsg.getTradeDate();
					for(final CreditUtilizationEvent cue : cues){
						// The copy is attached to each utilization before the replay. The replay
						// then works against a separate collection, and the assertion below
						// compares the two collections.
						final CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second); 
					}
					// Simulate parsing of events sent to client
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
					// Match Currency Positions
					for(final Long cuId : cuCcyPosMap.keySet()){
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						// Fails when replaying the snapshot does not give the same positions as
						// the credit manager for this calculator pair. The log line above names
						// the pair.
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}

					// The fills add up to 500 + 500 = 1000, which equals tradeAmt, so the order is
					// fully filled.
					final double fillAmt1 = 500;
					final double fillAmt2 = 500;

					// Fills are booked against the LP organization, not the maker that the order
					// was taken against.
					final Trade fillTrade1 = prepareSingleLegTrade(fillAmt1,true,false,"EUR/GBP",lpOrg,lpTpForFi,bidRates[0],spotDate);
					final Trade fillTrade2 = prepareSingleLegTrade(fillAmt2,true,false,"EUR/GBP",lpOrg,lpTpForFi,bidRates[0],spotDate);

					final Collection<Trade> fillTradeColl = new ArrayList<Trade>();
					fillTradeColl.add(fillTrade1);
					fillTradeColl.add(fillTrade2);

					// Multi-Fill Take
					final CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(takerLe,makerLe,trade1,fillTradeColl);
					sleepFor(1000); 
					// Apply CU Events
					final CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
					final String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
					final String event1 = replyMsg1.getEventName();
					final IdcDate tradeDate1 = replyMsg1.getTradeDate();
					// This loop walks the events of the first take, not the multi-fill reply. Only
					// utilizations touched by the take are swapped and checked.
					for(final CreditUtilizationEvent cue : cues){
						// Here the original collection is attached again, the reverse of the first
						// replay.
						final CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first); // First is the original currency position collection
					}
					// Simulate parsing of events sent to client
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

					// Match Currency Positions
					for(final Long cuId : cuCcyPosMap.keySet()){
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}

					// The cache is cleared so utilizations from this pair cannot carry over into
					// the next pair. The pause after the log line gives the clear time to finish.
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					sleepFor(2000); 
				}
			}

		}catch(final Exception e){
			// Any exception, including one from the services, fails the test under its own name
			// instead of being rethrown.
			fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB1PB2LP",e);
		}finally{
			creditMgr.setSendCreditUtilizationUpdates(false);
		}
	}

	/**
	 * This method tests updation of credit utilization on multi-fill bilateral take partially filled
	 * for the case: FI-PB1-PB2-LP. Here PB1 and PB2 are Prime Brokers/members and LP is the ultimate
	 * liquidity provider in the middle-tier. 
	 */
	public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB1PB2LP() {
		// This is the same flow as the full-fill test, except that the fills cover only part of
		// the order.
		try{
			init(takerUser);

			// Updates are turned on so the reply messages carry an event snapshot under "es". The
			// finally block turns them off again.
			creditMgr.setSendCreditUtilizationUpdates(true);

			final Collection<CreditUtilizationCalculator>  aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			final Collection<CreditUtilizationCalculator>  dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

			for(final CreditUtilizationCalculator aggCalc : aggCalcs){
				for(final CreditUtilizationCalculator dailyCalc : dailyCalcs){
					// Delete existing Credit Utils
					removeExistingCreditUtilizationEvents(takerOrg);
					// Utilization events from the earlier pair are removed so each pair starts
					// from empty positions.
					removeExistingCreditUtilizationEvents(makerOrg);
					removeExistingCreditUtilizationEvents(takerPbOrg);
					removeExistingCreditUtilizationEvents(makerPbOrg);

					// Enable Credit Checks for all traders
					creditAdminSvc.setCreditEnabled(takerOrg,true);
					creditAdminSvc.setCreditEnabled(makerOrg,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,true);

					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForMaker,true);
					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForMaker,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker,true);
					creditAdminSvc.setCreditEnabled(makerOrg,makerTpForTaker,true);

					//Set Position Calculator and Credit Limits
					setCalcAndLimit(takerOrg,takerTpForTakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerOrg,takerTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(takerPbOrg,takerPbTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(takerPbOrg,takerPbTpForMakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
				
					setCalcAndLimit(makerPbOrg,makerPbTpForTakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(makerPbOrg,makerPbTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
				
					setCalcAndLimit(makerOrg,makerTpForMakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerOrg,makerTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(takerOrg,takerTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerOrg,takerTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(makerOrg,makerTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerOrg,makerTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(takerPbOrg,takerPbTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					// Bilateral Aggregate Take
					final double tradeAmt = 1000;
					final Trade trade1 = prepareSingleLegTrade(tradeAmt,true,false,"EUR/GBP",makerOrg,makerTpForTaker,bidRates[0] ,spotDate);
					trade1.setTransactionID("FXI"+System.nanoTime());
					// The take happens before any fills, and the fills below reference this trade.
					final CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe,makerLe,trade1);
					final Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					final Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap = new  HashMap<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>>();
					for(final CreditUtilizationEvent cue : cues){
						final CreditUtilization cu = cue.getCreditUtilization();
						final CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// The copy holds the positions as they stood after the take, before the
						// replay changes anything.
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,(CurrencyPositionCollection)(cps.copy(false)));
						cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
					}

					sleepFor(1000); 
					// Apply CU Events
					final CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
					final String eventSnapshot = (String)replyMsg.getParameterValue("es");
					final String event = replyMsg.getEventName();
					final IdcDate tradeDate = replyMsg.getTradeDate();
					for(final CreditUtilizationEvent cue : cues){
						final CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second); 
					}
					// Simulate parsing of events sent to client
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
					// Match Currency Positions
					for(final Long cuId : cuCcyPosMap.keySet()){
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}

					// The fills add up to 100 + 500 = 600 against an order of 1000, which leaves
					// 400 unfilled.
					final double fillAmt1 = 100;
					final double fillAmt2 = 500;

					final Trade fillTrade1 = prepareSingleLegTrade(fillAmt1,true,false,"EUR/GBP",lpOrg,lpTpForFi,bidRates[0],spotDate);
					final Trade fillTrade2 = prepareSingleLegTrade(fillAmt2,true,false,"EUR/GBP",lpOrg,lpTpForFi,bidRates[0],spotDate);

					final Collection<Trade> fillTradeColl = new ArrayList<Trade>();
					fillTradeColl.add(fillTrade1);
					fillTradeColl.add(fillTrade2);

					// Multi-Fill Take
					final CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(takerLe,makerLe,trade1,fillTradeColl);
					sleepFor(1000); 
					// Apply CU Events
					final CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
					final String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
					final String event1 = replyMsg1.getEventName();
					final IdcDate tradeDate1 = replyMsg1.getTradeDate();
					// Only utilizations from the first take's events are swapped back and
					// compared.
					for(final CreditUtilizationEvent cue : cues){
						final CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first); // First is the original currency position collection
					}
					// Simulate parsing of events sent to client
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

					// Match Currency Positions
					for(final Long cuId : cuCcyPosMap.keySet()){
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}

					// The cache is cleared so the next calculator pair starts without utilizations
					// from this one.
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					sleepFor(2000); 
				}
			}

		}catch(final Exception e){
			// Any exception fails the test under its own name.
			fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB1PB2LP",e);
		}finally{
			creditMgr.setSendCreditUtilizationUpdates(false);
		}
	}

}
