package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.LegalEntity;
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
import com.galtaren.time.IdcDate;
import com.galtaren.util.Tuple;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * Runs every aggregate and daily netting methodology pair through a take followed by an amount
     * update, with only the maker side routed via its prime broker, and checks that replaying each
     * reply's event snapshot into the cache gives the same currency positions as the direct
     * update.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB2LP() {
        try {
            init(takerUser);
            // turn on credit utilization update messages
            creditMgr.setSendCreditUtilizationUpdates(true);
            // set up PBs
            setupMakerPBOnly();
                        
            Collection<CreditUtilizationCalculator> aggCalcs = 
                CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = 
                CreditUtilC.getSupportedDailyNettingMethodologies();
            
            // Each pair starts from a clean state: existing utilization events are removed and
            // every organization and relationship is re-enabled with a 100000 limit, so results
            // from one pair cannot affect the next.
            for(CreditUtilizationCalculator aggCalc : aggCalcs)
                for(CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    
                    // remove all credit utilizations
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    
                    // enable all the organizations  
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    // enable all credit relationships
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
                    // set the calculators on both counterparty relationship
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerOrg, takerTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker,
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker,
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", 
                        takerOrg, takerTpForMaker, bidRates[0], spotDate);
                    // A nanosecond-based id keeps each iteration's trade distinct, so snapshots
                    // are applied against the right transaction.
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    
                    // debit the day1 trade
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    // Only the utilizations affected by this take are tracked; later steps compare
                    // only these ids.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                    // keep each utilization's ccy positions together with a copy of them
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =
                        new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple =
                            new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
                                cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000L);
                    // The sleep gives the reply message time to be populated before it is read;
                    // shortening it can leave the reply or its "es" snapshot unset.
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, 
                        eventSnapshot, trade1.getTransactionID(), tradeDate);
                    
                    // Every utilization touched by the take must end up with identical positions
                    // whether updated directly or rebuilt from the snapshot; a mismatch means the
                    // snapshot lost or misstated a currency position.
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // now update the credit utilization of the trade
                    FXPaymentParameters fxPmt = ((FXSingleLeg)trade1).getFXLeg().getFXPayment();
                    // Halving both currency amounts, e.g. 1000 EUR becomes 500, makes the update a
                    // reduction, so the snapshot must carry a decrease for each utilization.
                    fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount()/2d);
                    fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount()/2d);
                    
                    // call the update
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(
                        takerLe, makerLe, trade1); 
                    sleepFor(1000L);
                    
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, 
                        eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                    
                    // now let us check the ccyPositions are right
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // reset the cache
                    CreditUtilizationManagerC.getInstance().
                       getCreditUtilizationCache().removeAllCreditUtilizations();
                    
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000L);
                }
            
        } catch(Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB2LP", e);
        } finally {
            // turn off credit utilization update messages
            creditMgr.setSendCreditUtilizationUpdates(false);
            // Restores the two-PB setup that other tests in the suite expect, even when this test
            // fails part way.
            setupBothPBs();
        }
    }

    /**
     * Like the amount update test, but the trade is taken, undone, then taken again against a
     * different maker legal entity, as an amend of counterparty; after each step the snapshot
     * replay must match the direct result.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB2LP() {
        try {
            init(fiUser);
            // turn on credit utilization update messages
            creditMgr.setSendCreditUtilizationUpdates(true);
            // set up PBs
            setupMakerPBOnly();
                        
            Collection<CreditUtilizationCalculator> aggCalcs = 
                CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = 
                CreditUtilC.getSupportedDailyNettingMethodologies();
            
            for(CreditUtilizationCalculator aggCalc : aggCalcs)
                for(CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    
                    // remove all credit utilizations
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    
                    // enable all the organizations  
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    // enable all credit relationships
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
                    // set the calculators on both counterparty relationship
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerOrg, takerTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker,
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker,
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg,
                        makerTpForTaker, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    
                    // debit the day1 trade
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(makerLe, takerLe, trade1);
                    // Uses the notification events rather than all events, so only the
                    // utilizations that produce update messages are tracked and compared.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
                    
                    // keep each utilization's ccy positions together with a copy of them
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =
                        new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple =
                            new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
                                cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, 
                        eventSnapshot, trade1.getTransactionID(), tradeDate);
                    
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // now delete the credit utilization of the trade
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1); 
                    sleepFor(1000L);
                    
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, 
                        eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                    
                    // now let us check the ccyPositions are right
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // Now amend the trade with a new counterparty
                    LegalEntity newMakerLe = lpLe;
                    // The counterparty on the trade is changed before the new take so credit is
                    // drawn against the new maker entity rather than the original one.
                    trade1.setCounterpartyA(newMakerLe);
                    
                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(takerLe, newMakerLe, trade1);
                    sleepFor(1000L);

                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage)cwm2.getReplyMessage();
                    String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event2, 
                        eventSnapshot2, trade1.getTransactionID(), tradeDate2);
                    
                    // now let us check the ccyPositions are right
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // reset the cache
                    CreditUtilizationManagerC.getInstance().
                       getCreditUtilizationCache().removeAllCreditUtilizations();
                    
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // The longer pause lets pending update messages from this pair settle before
                    // the next pair's cleanup begins.
                    sleepFor(2000L);
                }
            
        } catch(Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB2LP", e);
        } finally {
            // turn off credit utilization update messages
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }
}
