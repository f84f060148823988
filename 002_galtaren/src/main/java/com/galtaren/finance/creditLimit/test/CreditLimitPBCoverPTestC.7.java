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
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Tuple;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CreditLimitPBCoverPTestC extends CreditLimitServicePTestC {
	
	/**
	 * This test checks that replaying the take and undo snapshots on a prime-broker setup
	 * reproduces the same currency positions that the live take and undo produced.
	 */
	public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeUndo() {
		try {
			init(fiUser);
			creditMgr.setSendCreditUtilizationUpdates(true);
	        // Prime brokerage credit is switched on for both counterparties, and cover trades are
	        // switched on for DFI1's view of XLP, so credit is routed through XPB.
	        XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
	        DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
	        DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);
			Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			// Every supported aggregate methodology is paired with every supported daily
			// methodology, so replay has to match for each pairing.
			for(CreditUtilizationCalculator aggCalc: aggCalcs) {  
				for(CreditUtilizationCalculator dailyCalc: dailyCalcs) { 
			        // Events left over from the previous calculator pairing are removed so that
			        // every pass starts with no utilization.
			        removeExistingCreditUtilizationEvents(DFI1Org);
			        removeExistingCreditUtilizationEvents(XLPOrg);
					removeExistingCreditUtilizationEvents(XPBOrg);
			    
					creditAdminSvc.setCreditEnabled(DFI1Org, true);
					creditAdminSvc.setCreditEnabled(XLPOrg, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
					
					creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
					creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);
			
					// All limits are 20,000,000, far above the 1000 trade, so no take is rejected
					// and only the position bookkeeping is being tested.
					setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					
					setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
			
					setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
	
					double tradeAmt = 1000;
					
					Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
					// The nanoTime suffix gives each calculator pairing a fresh transaction ID, so
					// an earlier pass's events are not mixed in with this one.
					trade1.setTransactionID("FXI"+System.nanoTime());
						
				    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(DFI1Le, XLPLe, trade1);
				    
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
				    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = 
				    	new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
				    for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        CurrencyPositionCollection cps = cu.getCurrencyPositions();  // start cps
				        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = 
				             new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
				        	cps, cps.copy(false));
				        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
				    }
					// The pause gives the reply message and its event snapshot time to be filled
					// before they are read.
					sleepFor(1000);
					
				    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
				    // "es" is the parameter that carries the serialized event snapshot, which the
				    // cache synchronization handler replays.
				    String eventSnapshot = (String)replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        ((CreditUtilizationC)cu).setCurrencyPositions(
				        	cuCcyPosMap.get(cu.getObjectID()).second);  // end cps
				    }
				    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot,
							trade1.getTransactionID(), tradeDate); 
				    
				    // check the start and end cps are the same
				    for(Long cuId: cuCcyPosMap.keySet()) {
				    	Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
				        log.warn("tpl.first=" + tpl.first + ",tpl.second="+tpl.second + 
				        		",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
				        // Both sides of each tuple are compared, so the replayed result on one
				        // collection must match the live result on the other for every utilization
				        // the take touched.
				        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
				    }
	
				    // now undo
				    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(DFI1Le, XLPLe, trade1);
					sleepFor(1000);
					
				    replyMsg = (CreditWorkflowMessage)cwm1.getReplyMessage();
				    eventSnapshot = (String)replyMsg.getParameterValue("es");
					event = replyMsg.getEventName();
					tradeDate = replyMsg.getTradeDate();
					for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        ((CreditUtilizationC)cu).setCurrencyPositions(
				        	cuCcyPosMap.get(cu.getObjectID()).first);   
				    }
				    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot,
							trade1.getTransactionID(), tradeDate); 
					
				    // check the start and end cps are the same
				    for(Long cuId: cuCcyPosMap.keySet()) {
				    	Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
				        log.warn("tpl.first=" + tpl.first + ",tpl.second="+tpl.second + 
				        		",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
				        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
				    }
				    
				    // The utilization cache is emptied so the next pairing loads fresh
				    // utilizations with its new calculators.
				    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
				    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
					// Waiting here lets asynchronous work from this pass finish before the next
					// pass clears events.
					sleepFor(2000);
                }
			}
		} catch(Exception e) {
	    	fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeUndo", e);
	    } finally {
	       // Utilization updates are turned off again and the changed organizations and
	       // counterparties are reloaded, so prime brokerage flags set here do not leak into other
	       // tests.
	       creditMgr.setSendCreditUtilizationUpdates(false);
	       IdcUtilC.refreshObject(XLPOrg);
	       IdcUtilC.refreshObject(XPBOrg);
	       IdcUtilC.refreshObject(DFI1Org);
	       IdcUtilC.refreshObject(DFI1TpForXLP);
	       IdcUtilC.refreshObject(XLPTpForDFI1);
	
	    }
	}
	  
	/**
	 * This test checks that replaying the amount update for a trade with a prime broker cover
	 * trade reproduces the live currency positions.
	 */
	public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeUpdateAmount() {
		try { 
			init(fiUser);
			creditMgr.setSendCreditUtilizationUpdates(true);
	        XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
	        DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
	        DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);
			Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			for(CreditUtilizationCalculator aggCalc: aggCalcs) {  
				for(CreditUtilizationCalculator dailyCalc: dailyCalcs) { 
			        removeExistingCreditUtilizationEvents(DFI1Org);
			        removeExistingCreditUtilizationEvents(XLPOrg);
					removeExistingCreditUtilizationEvents(XPBOrg);
			    
					creditAdminSvc.setCreditEnabled(DFI1Org, true);
					creditAdminSvc.setCreditEnabled(XLPOrg, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
					
					creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
					creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);
			
					setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					
					setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
			
					setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
	
					double tradeAmt = 1000;
					
					Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
					trade1.setTransactionID("FXI"+System.nanoTime());
						
				    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(DFI1Le, XLPLe, trade1);
				    
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
				    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = 
				    	new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
				    for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        CurrencyPositionCollection cps = cu.getCurrencyPositions();  // start cps
				        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = 
				             new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
				        	cps, cps.copy(false));
				        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
				    }
					sleepFor(1000);
					
				    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
				    String eventSnapshot = (String)replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        ((CreditUtilizationC)cu).setCurrencyPositions(
				        	cuCcyPosMap.get(cu.getObjectID()).second);  // end cps
				    }
				    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot,
							trade1.getTransactionID(), tradeDate); 
				    
				    // check the start and end cps are the same
				    for(Long cuId: cuCcyPosMap.keySet()) {
				    	Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
				        log.warn("tpl.first=" + tpl.first + ",tpl.second="+tpl.second + 
				        		",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
				        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
				    }
	
				    // Now create the cover trade
					FXPaymentParameters fxPmt = ((FXSingleLeg)trade1).getFXLeg().getFXPayment();
					// Halving both currency amounts in place changes trade1 itself, so the
					// following update applies a smaller amount than the one taken. For example, a
					// 1000 trade becomes 500.
					fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount()/2);
					fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount()/2);
					Trade pbCoverTrade = prepareSingleLegTrade(fxPmt.getCurrency1Amount()/2, true, false, 
							"EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
					// The cover trade ID is trade1's ID plus a suffix, and line 224 records it on
					// trade1, so the cover can be found from the original trade.
					pbCoverTrade.setTransactionID(trade1.getTransactionID() + (char)67);
					trade1.setCoverTradeTxIds(pbCoverTrade.getTransactionID());
					// Both trades go into the trade cache so the amount update can reach the cover
					// trade through trade1's cover trade IDs.
					TradeCacheC.getInstance().add(trade1);
					TradeCacheC.getInstance().add(pbCoverTrade);
					// Cover trade takes the halved amounts of the original trade
					FXPaymentParameters fxPmt1 = ((FXSingleLeg)pbCoverTrade).getFXLeg().getFXPayment();
					// These lines replace the amount given to prepareSingleLegTrade, so the cover
					// trade ends up with exactly trade1's halved amounts.
					fxPmt1.setCurrency1Amount(fxPmt.getCurrency1Amount());
					fxPmt1.setCurrency2Amount(fxPmt.getCurrency2Amount());

				
				    // now update
				    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(XLPLe, DFI1Le, trade1);
					sleepFor(1000);
					
				    replyMsg = (CreditWorkflowMessage)cwm1.getReplyMessage();
				    eventSnapshot = (String)replyMsg.getParameterValue("es");
					event = replyMsg.getEventName();
					tradeDate = replyMsg.getTradeDate();
					for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        ((CreditUtilizationC)cu).setCurrencyPositions(
				        	cuCcyPosMap.get(cu.getObjectID()).first);   
				    }
				    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot,
							trade1.getTransactionID(), tradeDate); 
					
				    // check the start and end cps are the same
				    for(Long cuId: cuCcyPosMap.keySet()) {
				    	Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
				        log.warn("tpl.first=" + tpl.first + ",tpl.second="+tpl.second + 
				        		",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
				        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
				    }
	
				    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
				    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
					
					sleepFor(2000);
                }
			}
		} catch(Exception e) {
	    	fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeUpdateAmount", e);
	    } finally {
	       creditMgr.setSendCreditUtilizationUpdates(false);
	       IdcUtilC.refreshObject(XLPTpForDFI1);
	       IdcUtilC.refreshObject(DFI1TpForXLP);
	
	    }
	}
}
