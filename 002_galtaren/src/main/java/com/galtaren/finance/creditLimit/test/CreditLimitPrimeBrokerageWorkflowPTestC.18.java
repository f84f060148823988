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
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDate;
import com.galtaren.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

    public void testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB1LP() {
        try {
            init(fiUser);
            // Utilization updates must be enabled so the reply message carries the event snapshot;
            // the finally block turns them off again.
            creditMgr.setSendCreditUtilizationUpdates(true);
            setupTakerPBOnly();
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            // Every supported aggregate methodology is crossed with every supported daily
            // methodology, so each pair goes through the whole take, replay and compare sequence.
            for (final CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (final CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Events are cleared on all four organizations each iteration so utilizations
                    // start empty for every calculator combination.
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
                    // Every relationship gets the same 100000 limit for both classifications; the
                    // 1000 trade stays well inside it, so every take succeeds and produces events.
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
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker,
                            bidRates[0], spotDate);
                    // A nanosecond-based transaction ID keeps each iteration's trade distinct,
                    // because replay is keyed by transaction ID.
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(makerLe, takerLe, trade1);
                    @SuppressWarnings("unchecked")
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
                    final Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple =
                                new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    // The reply message is read only after this pause, so the test relies on it
                    // being populated within one second; shortening the pause can make the reply
                    // or its "es" parameter missing.
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    // The "es" parameter carries the event snapshot that the synchronization
                    // handler replays, keyed by the trade's transaction ID and trade date.
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1
                            .getTransactionID(), tradeDate);
                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        // Each utilization touched by the take must end with identical currency
                        // positions whether updated by the workflow or rebuilt from the snapshot.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1);
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1
                            .getTransactionID(), tradeDate1);

                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // The same trade is re-taken against a different maker legal entity, modelling
                    // a counterparty amendment after the undo.
                    final LegalEntity newMakerLe = lpLe;
                    // The counterparty is changed on the trade before the take so the new credit
                    // lines are resolved from the amended trade.
                    trade1.setCounterpartyA(newMakerLe);
                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(takerLe, newMakerLe, trade1);
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage) cwm2.getReplyMessage();
                    String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();
                    // Only utilizations from the initial take's events are restored and compared;
                    // lines first touched by the new maker are not in the map and are not checked.
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event2, eventSnapshot2, trade1
                            .getTransactionID(), tradeDate2);

                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clearing the cache between combinations keeps utilizations built under one
                    // calculator pair from being reused by the next.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // The longer pause lets pending asynchronous updates from this combination
                    // settle before the next combination clears events.
                    sleepFor(2000L);
                }
            }
        } catch (Exception ex) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB1LP", ex);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
            // The test runs with only the taker prime broker set up, so the default
            // two-prime-broker setup is restored for the tests that follow.
            setupBothPBs();
        }
    }

    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB1LP() {
        try {
            // This test initializes as the taker user, unlike the amend test, which uses the FI
            // user.
            init(takerUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            setupTakerPBOnly();
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (final CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (final CreditUtilizationCalculator dailyCalc : dailyCalcs) {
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
                    final double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker,
                            bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    @SuppressWarnings("unchecked")
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                    final Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple =
                                new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1
                            .getTransactionID(), tradeDate);
                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // The two fills of 500 add up to the 1000 original amount, so this exercises a
                    // fully filled multi-fill update.
                    double fillAmt1 = 500d;
                    double fillAmt2 = 500d;
                    // The fills are priced at the same rate and built against the lp organization,
                    // while credit is still updated for the original taker and maker entities.
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                            bidRates[0], spotDate);
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                            bidRates[0], spotDate);
                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    // Unlike the amend test, no undo runs before the multi-fill update; it
                    // replaces the original trade's utilization with the fills.
                    CreditWorkflowMessage cwm1 =
                            creditMgr.updateBilateralMultiFillCredit(takerLe, makerLe, trade1, fillTradeColl);
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1
                            .getTransactionID(), tradeDate1);

                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        // Positions must match after the fills as well, not just after the first
                        // take.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000L);
                }
            }
        } catch (Exception ex) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB1LP", ex);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
            // Cleanup runs even when an assertion fails, so later tests never inherit the
            // taker-only setup or enabled updates.
            setupBothPBs();
        }
    }

}
