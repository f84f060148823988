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

public class CreditLimitPrimeBrokerageWorkflowPTestC
        extends CreditLimitServicePTestC {

    /**
     * Takes bilateral credit on a trade and then updates its amount, checking for every combination of
     * aggregate and daily netting methodology that the currency positions rebuilt from the reply message
     * event snapshots match the ones computed locally.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB1PB2LP() {
        try {
            init(takerUser);
            // Utilization updates must be turned on for the reply message to carry the "es" event
            // snapshot; the finally block turns them off again so later tests are unaffected.
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            // Every aggregate methodology is paired with every daily one, so the body runs once
            // per combination, and each run must start from cleared utilizations and fresh limits.
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {

                    // After each run remove any credit utilizations created
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    // Enable credit new checks
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // Create all CU for each scenario Set the CU limit to 100K
                    // for all the LE involved
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    double tradeAmt = 1000;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker, bidRates[0], spotDate);
                    // A nanosecond-based transaction ID keeps each run's trade distinct, since the
                    // snapshot replay is keyed by this ID.
                    trade1.setTransactionID("FXI" + System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();

                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        // Keep the live collection as first and an independent copy as second; the
                        // copy is what the snapshot replay must rebuild, so both start equal and
                        // must still be equal after the events are applied.
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        // Keyed by object ID, so two events on the same credit utilization share
                        // one tuple and the later put replaces the earlier one with an equal pair.
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    // The reply message and its "es" snapshot parameter are read only after this
                    // pause, so the test depends on the reply being ready within one second.
                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // The handler is called directly with the reply's event name, snapshot string
                    // and trade date, standing in for a receiving node that learns of utilization
                    // changes only through the message.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event,
                            eventSnapshot,
                            trade1.getTransactionID(),
                            tradeDate);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        // A mismatch here means the snapshot in the reply cannot reproduce the
                        // locally netted positions for this pair of aggregate and daily
                        // methodologies, which the log line above names.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Now update the amount
                    FXPaymentParameters fxPmt = ((FXSingleLeg) trade1).getFXLeg().getFXPayment();
                    fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount() / 2);
                    fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount() / 2);

                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(takerLe, makerLe, trade1);

                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        // The same event collection from the first take is reused, so only
                        // utilizations touched by that take are checked after the amount update.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event1,
                            eventSnapshot1,
                            trade1.getTransactionID(),
                            tradeDate1);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clearing the cache stops utilizations from this combination from leaking
                    // into the next run, which will use different calculators.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // The longer pause gives pending asynchronous credit work time to finish
                    // before the next combination clears events and resets limits.
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a failed reply cast or a missing map entry, fails
            // the test under this test's name instead of propagating.
            fail("testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB1PB2LP", e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }


    /**
     * Takes bilateral credit on a trade, undoes it and takes it again against a new maker legal entity,
     * checking for every combination of aggregate and daily netting methodology that the currency positions
     * rebuilt from the reply message event snapshots match the ones computed locally.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB1PB2LP() {
        try {
            // This test runs as the FI user, unlike the amount update test, which runs as the
            // taker user.
            init(fiUser);

            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // After each run remove any credit utilizations created
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    // Enable credit new checks
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // Create all CU for each scenario Set the CU limit to 100K
                    // for all the LE involved
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    double tradeAmt = 1000;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());

                    // Note the inversion ..taker/maker
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(makerLe, takerLe, trade1);
                    // Only the events meant for notification are tracked here, so the map covers
                    // just the utilizations whose updates are sent out.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event,
                            eventSnapshot,
                            trade1.getTransactionID(),
                            tradeDate);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Now undo the credit
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1);

                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event1,
                            eventSnapshot1,
                            trade1.getTransactionID(),
                            tradeDate1);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Now update the makerLe to LP within the CM
                    LegalEntity newMakerLe = lpLe;
                    // Counterparty A is changed on the trade before the retake so the credit taken
                    // matches the new legal entity passed to the credit manager.
                    trade1.setCounterpartyA(newMakerLe);
                    // The retake reuses the same transaction ID, so the replay must treat it as a
                    // new take after the undo and not as a duplicate.
                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(takerLe, newMakerLe, trade1);

                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage) cwm2.getReplyMessage();
                    String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();

                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event2,
                            eventSnapshot2,
                            trade1.getTransactionID(),
                            tradeDate2);

                    // Assert the two sets of currency positions match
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
            fail("testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB1PB2LP", e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }


}
