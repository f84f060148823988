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
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Tests that replaying the event snapshot carried in a credit reply reproduces the currency
 * positions the credit manager computed directly. They cover prime brokerage cover flows between
 * DFI1, XLP and the prime broker XPB, for every pairing of supported aggregate and daily netting
 * calculators.
 */
public class CreditLimitPBCoverPTestC
extends CreditLimitServicePTestC {

    // Below test cases check that applying the event snapshot of the credit util updates reproduces the currency positions.
    public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeAmendCpty() {
        try {
            init(fiUser); // login as fiuser.

            // Explicitly turn on the flag to enable the broadcasting of the credit utilization updates.
            creditMgr.setSendCreditUtilizationUpdates(true);

            // These prime brokerage flags are changed only in memory here. The finally block
            // reloads both objects through refreshObject.
            XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            // Every aggregate calculator is paired with every daily calculator. Each pairing
            // starts by removing existing utilization events for all three orgs, so results from
            // one pairing do not leak into the next.
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Remove all credit utilizations for the org.
                    removeExistingCreditUtilizationEvents(DFI1Org);
                    removeExistingCreditUtilizationEvents(XLPOrg);
                    removeExistingCreditUtilizationEvents(XPBOrg);

                    // Enable credit for all tps.
                    creditAdminSvc.setCreditEnabled(DFI1Org, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, true);

                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
                    creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);

                    //For Gross_notional classification
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);

                    // Add xlp and dfi trade
                    double tradeAmt = 1000.0d;

                    // Take credit on the LP side; we always transact as of spot date.
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
                    // System.nanoTime gives each trade its own transaction ID across loop
                    // iterations.
                    trade1.setTransactionID("FXI" + System.nanoTime());

                    // Call takeBilateralCredit for the trade with the necessary mgmt layer calls.
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(XLPLe, DFI1Le, trade1);

                    // Get the cues so that we can update the snapshots.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    // Get the aggregate and daily utilization status.
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    // Each tuple's first element is the positions object the utilization currently
                    // holds. The second is a copy(false) taken right after the take. Entries are
                    // keyed by object ID, so two events for the same utilization share one entry.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, (CurrencyPositionCollection) cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    // Gives the reply time to arrive before getReplyMessage is read.
                    sleepFor(1000L);

                    // For the reply
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    // Get the snapshot and event.
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    // The event snapshot travels under the "es" parameter. Together with the event
                    // name, the transaction ID and the trade date, it is what
                    // applyUtilizationEvents replays.
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        // The copy is put onto the utilization so the replay writes into it. The
                        // directly computed positions in first are left alone for the comparison.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions((CurrencyPositionCollection) cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        // A mismatch means replaying the snapshot did not give the positions the
                        // take produced for this calculator pairing. The log line above names the
                        // pairing.
                        assertTrue(((CurrencyPositionCollection) tpl.first).isCurrencyPositionsMatch(tpl.second));
                    }

                    // Undo our workflow.
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(XLPLe, DFI1Le, trade1);
                    sleepFor(1000L);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        // Here the original positions object in first is put back, so the undo
                        // event is replayed into it and then compared against second.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions((CurrencyPositionCollection) cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(((CurrencyPositionCollection) tpl.first).isCurrencyPositionsMatch(tpl.second));
                    }

                    // Then alter trade CP.
                    LegalEntity newLPLe = XPBLe;
                    // Counterparty B is moved to XPB before credit is taken again. The legal
                    // entities are passed with DFI1 first, the reverse of the first take.
                    trade1.setCounterpartyB(newLPLe);

                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(DFI1Le, newLPLe, trade1);
                    // Give sometime for the updates to propagate.
                    sleepFor(1000L);

                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage) cwm2.getReplyMessage();
                    String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        // As after the first take, the copy in second becomes the replay target.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions((CurrencyPositionCollection) cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event2, eventSnapshot2, trade1.getTransactionID(), tradeDate2);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(((CurrencyPositionCollection) tpl.first).isCurrencyPositionsMatch(tpl.second));
                    }

                    // reset the state
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // The longer pause lets updates from this pairing settle before the next one
                    // starts.
                    sleepFor(2000L);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeAmendCpty", e);
        } finally {
            // Runs even when the test fails, so later tests do not inherit broadcasting or the
            // changed prime brokerage flags.
            creditMgr.setSendCreditUtilizationUpdates(false);//finally reset.
            IdcUtilC.refreshObject(XLPTpForDFI1);
            IdcUtilC.refreshObject(DFI1TpForXLP);
        }
    }

    /**
     * Takes credit for a 1,000 trade, then updates it with two 500 fills that sum to the full
     * amount. Each fill has its own XPB cover trade. The snapshots from both the take and the
     * multi-fill update must replay to the directly computed positions.
     */
    public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillFullFill() {
        try {
            init(fiUser); // login as fiuser.

            // Explicitly turn on the flag to enable the broadcasting of the credit utilization updates.
            creditMgr.setSendCreditUtilizationUpdates(true);

            XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            // Every aggregate and daily calculator pairing is run, with all three orgs reset
            // first.
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Remove all credit utilizations for the org.
                    removeExistingCreditUtilizationEvents(DFI1Org);
                    removeExistingCreditUtilizationEvents(XLPOrg);
                    removeExistingCreditUtilizationEvents(XPBOrg);

                    // Enable credit for all tps.
                    creditAdminSvc.setCreditEnabled(DFI1Org, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, true);

                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
                    creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);

                    //For Gross_notional classification
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);

                    // Bootstrap the setup by adding the initial trade.
                    double tradeAmt = 1000.0d;

                    // Take credit on the LP side; we always transact as of spot date.
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());

                    // Call takeBilateralCredit for the trade with the necessary mgmt layer calls.
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(XLPLe, DFI1Le, trade1);

                    // Get the cues so that we can update the snapshots.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    // Get the aggregate and daily utilization status.
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, (CurrencyPositionCollection) cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    // Waits for the take reply before reading its snapshot.
                    sleepFor(1000L);

                    // For the reply
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    // Get the snapshot and event.
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        // The copy becomes the replay target for the take event.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions((CurrencyPositionCollection) cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(((CurrencyPositionCollection) tpl.first).isCurrencyPositionsMatch(tpl.second));
                    }

                    // Add multiple fills that equal the total amount of the trade.
                    double fillAmt1 = 500.0d;
                    double fillAmt2 = 500.0d;

                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);

                    // The two nanoTime calls in a row are meant to give the fills different
                    // transaction IDs. Each cover trade's ID is built from its fill's ID.
                    fillTrade1.setTransactionID("FXI" + System.nanoTime());
                    fillTrade2.setTransactionID("FXI" + System.nanoTime());

                    // Create cover trades for both the fills.
                    Trade pbCoverTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
                    // Appending the char 'C' gives the cover trade ID "<fill id>C". The fill
                    // refers to its cover through setCoverTradeTxIds.
                    pbCoverTrade1.setTransactionID(fillTrade1.getTransactionID() + 'C');
                    fillTrade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());

                    // Fills and their cover trades are put into the trade cache before the
                    // multi-fill update is requested.
                    TradeCacheC.getInstance().add(fillTrade1);
                    TradeCacheC.getInstance().add(pbCoverTrade1);

                    Trade pbCoverTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
                    pbCoverTrade2.setTransactionID(fillTrade2.getTransactionID() + 'C');
                    fillTrade2.setCoverTradeTxIds(pbCoverTrade2.getTransactionID());
                    TradeCacheC.getInstance().add(fillTrade2);
                    TradeCacheC.getInstance().add(pbCoverTrade2);

                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    // The update gets the original trade and both fills together, so one reply
                    // carries the snapshot for the whole fill.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(XLPLe, DFI1Le, trade1, fillTradeColl);
                    sleepFor(1000L);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        // The original positions object goes back onto each utilization, and the
                        // multi-fill event is replayed into it. Only utilizations from the
                        // original take's events are restored and checked.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions((CurrencyPositionCollection) cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(((CurrencyPositionCollection) tpl.first).isCurrencyPositionsMatch(tpl.second));
                    }

                    // reset the state
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000L);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillFullFill", e);
        } finally {
            // Always turns broadcasting off and reloads the two trading party objects whose flags
            // were set at the start.
            creditMgr.setSendCreditUtilizationUpdates(false);//finally reset.
            IdcUtilC.refreshObject(XLPTpForDFI1);
            IdcUtilC.refreshObject(DFI1TpForXLP);
        }
    }

}
