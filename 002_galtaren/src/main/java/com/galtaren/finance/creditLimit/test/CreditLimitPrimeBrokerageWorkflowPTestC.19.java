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

public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * Walks every pairing of supported aggregate and daily netting calculators, with only the
     * taker side using a prime broker. For each pairing it takes credit for one trade and then
     * updates it with two partial fills. After each step it checks that replaying the reply's
     * event snapshot yields the same currency positions.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB1LP() {
        try {
            init(takerUser);

            // Utilization updates are switched on here because the reply messages read later must
            // carry the event name and the "es" snapshot.
            creditMgr.setSendCreditUtilizationUpdates(true);

            // Only the taker goes through a prime broker in this test. The finally block restores
            // the setup with both prime brokers.
            setupTakerPBOnly();

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC
                    .getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Earlier events are cleared for all four organisations at the start of each
                    // pairing, so utilizations from a previous calculator pairing do not carry
                    // into this one.
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);

                    // taker-maker relationship
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);

                    // taker-takerPB relationship
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

                    // takerPB-maker relationship
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);

                    // takerPB-fi relationship
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

                    // maker-fi relationship
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // Every relationship gets the same limits: 100000 for daily settlement with
                    // the current daily calculator, and 100000 for gross notional with the current
                    // aggregate calculator. Trades of 1000 or less therefore stay well inside
                    // every limit.
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                            DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                            GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                            DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                            GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    double tradeAmt = 1000.d;

                    Trade tr = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg,
                            makerTpForTaker, bidRates[0], spotDate);

                    // Suffixing the ID with System.nanoTime() gives each iteration a distinct
                    // transaction ID. That ID is handed to applyUtilizationEvents, so each replay
                    // is tied to this iteration's trade.
                    tr.setTransactionID("FXI" + System.nanoTime());

                    // The events returned here identify every utilization touched by the take, and
                    // their positions are captured right away, before any replay runs.
                    CreditWorkflowMessage msg = creditMgr.takeBilateralCredit(takerLe, makerLe, tr);
                    Collection<CreditUtilizationEvent> cues = msg.getCreditUtilizationEvents();

                    // Keep each utilization's ccy positions together with a copy of them
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();

                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        // The tuple holds the live collection itself as first and an independent
                        // copy taken right after the take as second. Both are later attached to
                        // the utilization in turn.
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
                                cps, cps.copy(false));
                        // Entries are keyed by utilization object ID, so several events on the
                        // same utilization share one entry. A later event for the same ID replaces
                        // the earlier tuple with a fresh copy.
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);

                    }

                    // The reply message, its event name and its snapshot are read only after this
                    // pause.
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) msg.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // Point each utilization at the copied positions before applying the events
                    for (CreditUtilizationEvent cue : cues) {
                        // The cast is needed because setCurrencyPositions is called on
                        // CreditUtilizationC, not on the CreditUtilization interface. Every
                        // utilization in the events must be re-pointed, otherwise the replay would
                        // land on the live positions and the assertion below would compare a
                        // collection with an untouched copy.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu
                                .getObjectID()).second);
                    }

                    // The listener that normally applies these events is bypassed: the
                    // synchronization handler is called directly with the reply's event name and
                    // "es" snapshot, and its result lands in whichever position collection each
                    // utilization currently points at. Here that is the copy, so the take is
                    // replayed onto positions it has not touched yet.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event,
                            eventSnapshot, tr.getTransactionID(), tradeDate);

                    // Check Ccy pos for all existing CreditUtilizations
                    for (Long cuId : cuCcyPosMap.keySet()) {

                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap
                                .get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second
                                + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        // The live positions (first) were moved by takeBilateralCredit itself,
                        // while the copy (second) was moved only by replaying the snapshot. A
                        // match shows that the snapshot alone reproduces the take for this pair of
                        // calculators.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // The two fills come to 100 + 500 = 600 of the 1000 taken, so the trade is
                    // only partly filled and 400 stays unfilled.
                    double fillAmt1 = 100.d;
                    double fillAmt2 = 500.d;

                    // The fills are priced at the same EUR/GBP bid rate and spot date as the
                    // parent trade but are booked with the LP organisation. They are then passed
                    // together with the parent trade.
                    Trade subTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP",
                            lpOrg, lpTpForFi, bidRates[0], spotDate);

                    Trade subTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP",
                            lpOrg, lpTpForFi, bidRates[0], spotDate);

                    Collection<Trade> subTrades = new ArrayList<Trade>();
                    subTrades.add(subTrade1);
                    subTrades.add(subTrade2);

                    // Update credit with the partial fills
                    CreditWorkflowMessage msg1 = creditMgr.updateBilateralMultiFillCredit(takerLe,
                            makerLe, tr, subTrades);
                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) msg1
                            .getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // Point each utilization at the original positions before applying the events
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(
                                cu.getObjectID()).first);
                    }

                    // The multi-fill events are applied onto the collections stored as first,
                    // which the next loop then compares with the collections stored as second.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1,
                            eventSnapshot1, tr.getTransactionID(), tradeDate1);

                    // Check Ccy pos for all existing CreditUtilizations
                    for (Long cuId : cuCcyPosMap.keySet()) {

                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap
                                .get(cuId);

                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second
                                + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);

                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Emptying the utilization cache at the end of each pairing means the next
                    // pairing builds its utilizations afresh under its new calculators.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                            .removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // This longer pause ends each pairing before the next one clears events and
                    // resets limits.
                    sleepFor(2000);
                }

            }
        }
        catch (Exception e) {
            // Any exception in any pairing fails the test under its own name, and the remaining
            // pairings are not run.
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB1LP", e);
        }
        finally {
            // These steps run even after a failure, so later tests start with utilization updates
            // switched off and with both prime brokers set up.
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

    /**
     * Same replay check as the multi-fill test, but with only the maker side using a prime broker.
     * The second step undoes the whole trade instead of filling it partially.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB2LP() {
        try {
            init(takerUser);

            creditMgr.setSendCreditUtilizationUpdates(true);

            // Only the maker goes through a prime broker in this test. The finally block restores
            // the setup with both prime brokers.
            setupMakerPBOnly();

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC
                    .getSupportedAggregateNettingMethodologies();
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

                    // taker-maker relationship
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);

                    // taker-takerPB relationship
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

                    // takerPB-maker relationship
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);

                    // takerPB-fi relationship
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

                    // maker-fi relationship
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                            DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                            GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                            DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                            GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);


                    double tradeAmt = 1000.d;

                    Trade tr = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg,
                            makerTpForTaker, bidRates[0], spotDate);

                    tr.setTransactionID("FXI" + System.nanoTime());

                    CreditWorkflowMessage msg = creditMgr.takeBilateralCredit(takerLe, makerLe, tr);
                    Collection<CreditUtilizationEvent> cues = msg.getCreditUtilizationEvents();

                    // Keep each utilization's ccy positions together with a copy of them
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();

                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
                                cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);

                    }

                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) msg.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // Point each utilization at the copied positions before applying the events
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(
                                cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event,
                            eventSnapshot, tr.getTransactionID(), tradeDate);

                    // Check Ccy pos for all existing CreditUtilizations
                    for (Long cuId : cuCcyPosMap.keySet()) {

                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap
                                .get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second
                                + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    // Undo this trade
                    CreditWorkflowMessage msg1 = creditMgr.undoBilateralCredit(takerLe, makerLe, tr);
                    // The undo reply is read only after this pause, as with the take reply. Its
                    // event is then replayed against the collections stored as first.
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) msg1
                            .getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // Point each utilization at the original positions before applying the events
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(
                                cu.getObjectID()).first);
                    }

                    // The undo events are applied onto the collections stored as first, which are
                    // then compared with the collections stored as second.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1,
                            eventSnapshot1, tr.getTransactionID(), tradeDate1);

                    // Check Ccy pos for all existing CreditUtilizations
                    for (Long cuId : cuCcyPosMap.keySet()) {

                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap
                                .get(cuId);

                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second
                                + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);

                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                            .removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000);
                }

            }
        }
        catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB2LP", e);
        }
        finally {
            // These steps run even after a failure, so later tests start with updates switched off
            // and with both prime brokers set up.
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

}
