package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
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

import org.eclipse.persistence.sessions.UnitOfWork;

@SuppressWarnings("unchecked")


public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB2LP() {
        try {
            init(takerUser);

            // Set credit manager to send out credit util updates
            creditMgr.setSendCreditUtilizationUpdates(true);
            
            // Prime brokerage is on the maker side only, and the finally block puts both back. The
            // test methods therefore leave shared trading-party state as they found it, even when
            // an iteration fails.
            setupMakerPBOnly();

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            // Every supported aggregate calculator is run against every supported daily
            // calculator. Each combination repeats the full take-then-fill cycle, so the run time
            // grows with the product of the two collection sizes.
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {

                    // Remove all existing credit utilization events
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    // Enable what needs to be enabled

                    // Organization-level
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);

                    // LE-level
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // General setup
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    double tradeAmt = 1000.0;
                    // Both limits are 100000.0, so this 1000.0 trade stays well inside every limit
                    // and the take is expected to succeed. If credit were rejected, there would be
                    // no utilization events for the checks to compare.
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker,
                                                         bidRates[0], spotDate);
                    // The nanoTime suffix gives each iteration its own transaction ID. The handler
                    // is passed this ID with each replayed event, and the fill step reuses it to
                    // refer to the same trade.
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    // Taker takes request with price on trade1
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                					
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					
					// Create a map of CU Ids with old and new collections
					Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
					
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();
						// Keep the current currency positions together with a copy of them
						CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// first holds the live positions that the take has just updated, and
						// second holds a detached copy of them. Both are keyed by utilization
						// object ID so that later loops can find the pair again from each event's
						// utilization.
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));						
						cuCcyPosMap.put(cu.getObjectID(), cpcTuple);												
					}
										
					//Let the reply message come back to the taker.
					sleepFor(1000);									
			        CreditWorkflowMessage replyMsg =(CreditWorkflowMessage) cwm.getReplyMessage();
					String eventSnapshot =(String)replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					
					// Set old current values here first so that its insync
					for(CreditUtilizationEvent cue : cues){
						// Put the copy, not the live collection, on each utilization before the
						// handler replays the event. The handler then rebuilds its positions from
						// the event snapshot, and the assertion below checks that the replayed
						// copy ends up equal to the positions the take actually produced. If the
						// live collection stayed in place, the handler would mutate the very
						// object it is compared against.
						CreditUtilization cu = cue.getCreditUtilization();						
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
					}
					
					// Now apply the new credit utilization events to the utilization cache, simulating the message handler.
		        	CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);					
		        	
		        	for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
	        			log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
	        			// A mismatch means the snapshot carried in the reply message ("es") does
	        			// not rebuild the same currency positions as the direct credit take did,
	        			// for this pair of netting calculators.
	        			assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
	        		}	                   
        		

                    // The two fills of 500.0 add up to the full 1000.0 traded amount, which is the
                    // full-fill case.
                    double fillAmt1 = 500.0;
                    double fillAmt2 = 500.0;

                    // LP fill for $fillAmt1
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                                                             bidRates[0], spotDate);

                    // LP fill for $fillAmt2
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                                                             bidRates[0], spotDate);

                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    // The fill trades are booked from the LP organization, while credit is updated
                    // for the original taker/maker pair against trade1.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(takerLe, makerLe, trade1,
                                                                                          fillTradeColl);
                    
                    // Wait for the multi-fill reply in the same way, before reading its event
                    // snapshot.
                    sleepFor(1000);                    
	                CreditWorkflowMessage replyMsg1 =(CreditWorkflowMessage) cwm1.getReplyMessage();	               
	                String eventSnapshot1 =(String)replyMsg1.getParameterValue("es");
					String event1 = replyMsg1.getEventName();
					IdcDate tradeDate1 = replyMsg1.getTradeDate();		
					// Set old current values here first so that its insync
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();						
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
					}
					
					// Now apply the new credit utilization events to the utilization cache, simulating the message handler.
		        	CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
		        	
		        	for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
	        			log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
	        			// Only utilizations touched by the original take are checked here. A
	        			// utilization that shows up only in the fill reply is not in the map, so
	        			// it is not compared.
	        			assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
	        		}   
					
					// Remove all credit utilizations from the cache
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					// The wait comes before the next iteration removes events and resets limits.
					// That way the updates still pending from this combination are not processed
					// against the next combination's setup.
					sleepFor(2000);  // Let the event listener process the events before the next iteration.
                }
            }
        }
        catch (Exception e) {
            // Any exception, including a null reply after the sleep, is turned into a test failure
            // named after this method.
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB2LP", e);
        }
        finally {
            // Reset credit manager to stop sending out credit util updates
            creditMgr.setSendCreditUtilizationUpdates(false);
            // Restore prime brokerage on both trading parties
            setupBothPBs();
        }

    }

    /**
     * This is the same flow as the full-fill test, except that the fills cover only part of the
     * trade.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB2LP() {
        try {
            init(takerUser);

            // Set credit manager to send out credit util updates
            creditMgr.setSendCreditUtilizationUpdates(true);
            
            setupMakerPBOnly();

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {

                    // Remove all existing credit utilization events
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    // Enable what needs to be enabled

                    // Organization-level
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);

                    // LE-level
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // General setup
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    double tradeAmt = 1000.0;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker,
                                                         bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    // Taker takes request with price on trade1
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    
					
			        
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					
					// Create a map of CU Ids with old and new collections
					Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
					
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();
						// Keep the current currency positions together with a copy of them
						CurrencyPositionCollection cps = cu.getCurrencyPositions();
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));						
						cuCcyPosMap.put(cu.getObjectID(), cpcTuple);												
					}
										
					//Let the reply message come back to the taker.
					sleepFor(1000);									
			        CreditWorkflowMessage replyMsg =(CreditWorkflowMessage) cwm.getReplyMessage();
					String eventSnapshot =(String)replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					
					// Set old current values here first so that its insync
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();						
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
					}
					
					// Now apply the new credit utilization events to the utilization cache, simulating the message handler.
		        	CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);					
		        	
		        	for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
	        			log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
	        			assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
	        		}	                   
        		

                    // 100.0 plus 500.0 is 600.0, which fills 600 of the 1000.0 trade and leaves
                    // 400 unfilled. That is the partial-fill case.
                    double fillAmt1 = 100.0;
                    double fillAmt2 = 500.0;

                    // LP fill for $fillAmt1
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                                                             bidRates[0], spotDate);

                    // LP fill for $fillAmt2
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                                                             bidRates[0], spotDate);

                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(takerLe, makerLe, trade1,
                                                                                          fillTradeColl);
                    
                    sleepFor(1000);                    
	                CreditWorkflowMessage replyMsg1 =(CreditWorkflowMessage) cwm1.getReplyMessage();	               
	                String eventSnapshot1 =(String)replyMsg1.getParameterValue("es");
					String event1 = replyMsg1.getEventName();
					IdcDate tradeDate1 = replyMsg1.getTradeDate();		
					// Set old current values here first so that its insync
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();						
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
					}
					
					// Now apply the new credit utilization events to the utilization cache, simulating the message handler.
		        	CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
		        	
		        	for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
	        			log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
	        			assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
	        		}   
					
					// Remove all credit utilizations from the cache
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					sleepFor(2000);  // Let the event listener process the events before the next iteration.
                } 
            }
        }
        catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB2LP", e);
        }
        finally {
            // Reset credit manager to stop sending out credit util updates
            creditMgr.setSendCreditUtilizationUpdates(false);
            // Restore prime brokerage on both trading parties
            setupBothPBs();
        }

    }

    /**
     * This turns on prime-brokerage credit for both the taker-for-maker and maker-for-taker
     * trading parties. It does nothing if both already resolve to a prime-broker trading party.
     */
    protected void setupBothPBs() {
        if(CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker) != null && CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker) != null){
            return;
        }
                
        UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
        // Trading parties are registered as read-only on the session. Removing that flag for this
        // unit of work is what lets the changes to the registered clones be committed.
        uow.removeReadOnlyClass(TradingPartyC.class);
        TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
        // Only the registered clone may be changed. The commit then merges the change back into
        // the shared cached objects that the test fields refer to.
        registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
        TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
        registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
        uow.commit();
    }

}
