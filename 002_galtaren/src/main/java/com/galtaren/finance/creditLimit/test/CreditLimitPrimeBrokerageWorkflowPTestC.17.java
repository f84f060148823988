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
import com.galtaren.time.IdcDate;
import com.galtaren.util.Tuple;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

    public void testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB1LP() {
        try {
            init(takerUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            setupTakerPBOnly();
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            // Runs the whole take, replay and compare cycle once for every pairing of supported
            // aggregate and daily netting calculators, so any calculator whose replayed positions
            // diverge is caught and named in the log.
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Earlier events for all four organisations are removed first, so positions
                    // left over from a previous calculator pair do not add to this pass.
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // Each relationship used by the trade gets a daily settlement limit and a
                    // gross notional limit of 100000, with the calculators under test; the 1000
                    // trade stays well inside both, so credit is always taken.
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker, bidRates[0], spotDate);
                    // The nanosecond suffix gives every pass its own transaction id; the replay is
                    // keyed by this id, so reusing one across passes could mix events from
                    // different trades.
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                    // Maps each utilization id to its live positions (first) and a copy taken
                    // right after the take (second), so the live state and a replayed state can be
                    // compared after each step.
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        // The copy is made at this point, after the take has been applied, so
                        // second starts equal to first.
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000);
                    // The reply message is read only after the sleep, so the one-second pause is
                    // what gives the take time to produce it; a shorter wait can leave the reply
                    // missing and fail the test with an exception.
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    // Replays the take's event snapshot the way a receiving cache would; if the
                    // rebuilt copy differs from the live positions for any utilization, the assert
                    // below fails for that calculator pair.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                    // Every utilization touched by the take is checked, keyed by object id; a
                    // utilization that appears in two events is stored once, the later put
                    // replacing the earlier tuple.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    // perform undo of the trade
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1);
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    // The utilization cache is emptied so the next calculator pair loads fresh
                    // utilizations and does not reuse the position collections swapped in above.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // Pause before the next pass, presumably so outstanding update messages from
                    // this pass have arrived before the next setup begins.
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            // Any exception from the take, the undo or the replay fails the test and names it.
            fail("testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB1LP", e);
        } finally {
            // Always turns update sending back off and restores both prime brokers, since
            // setupTakerPBOnly changed a setup that later tests in this class rely on.
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

    /**
     * Same cycle as the undo test, but the second step halves the trade amounts and updates the
     * credit amount instead of undoing the trade.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB1LP() {
        try {
            init(takerUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            setupTakerPBOnly();
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    double tradeAmt = 1000d;
                    // Unlike the undo test, this trade is prepared against the taker organisation
                    // and its counterparty for the maker.
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", takerOrg, takerTpForMaker, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    // perform update amount of the trade
                    FXPaymentParameters fxPmt = ((FXSingleLeg) trade1).getFXLeg().getFXPayment();
                    // Halving both currency amounts keeps the rate unchanged; for example 1000
                    // becomes 500, and the update releases the difference from each utilization.
                    fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount() / 2);
                    fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount() / 2);
                    // The amount update is sent for the halved trade; its reply is read after the
                    // sleep, as with the take.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(takerLe, makerLe, trade1);
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB1LP", e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

}
