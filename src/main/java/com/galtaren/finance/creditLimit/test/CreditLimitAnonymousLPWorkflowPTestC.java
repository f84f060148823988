package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.LegalEntity;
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
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Tuple;
import com.galtaren.workflow.dealing.DealingLimit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** The persistent test class for testing credit limits workflow for trading through anonymous LPs */

public class CreditLimitAnonymousLPWorkflowPTestC extends CreditLimitServicePTestC {
    /**
     * Descriptive name for the suite; the constructor below forwards its own argument to the
     * superclass rather than this value.
     */
    static String name = "Credit Limit Anonymous LP Workflow  Test";


    /**
     * Passes the test name to CreditLimitServicePTestC, whose fields and helpers every test here
     * relies on.
     */
    public CreditLimitAnonymousLPWorkflowPTestC(String name) {
        super(name);
    }

    /****** Anonymous/Wholesale Mask - LP tests ********/
   /**
    * Testing affect of anonymous trading on available limits.
    *
    */
   public void testTakerMakerCreditOrgForAnonymousWorkflow() {
      // All checks run inside one try, so any exception fails the test under its name, and the
      // finally block still refreshes the changed objects when an assertion or lookup fails.
      try {
          final Currency eur = CurrencyFactory.getCurrency("EUR");
          final Currency usd = CurrencyFactory.getCurrency("USD");
          // Makes XLPOrg the real LP behind AXLPOrg; the lookups below are made against AXLPLe,
          // while the credit setup that follows touches only the DFI1, XLP and XPB orgs.
          AXLPOrg.setRealLP(XLPOrg);
          // Credit is enabled at org level for all three orgs and then for each of the four
          // trading-party relationships between DFI1, XPB and XLP; no relationship involving AXLP
          // is enabled directly.
          creditAdminSvc.setCreditEnabled(DFI1Org, true);
          creditAdminSvc.setCreditEnabled(XLPOrg, true);
          creditAdminSvc.setCreditEnabled(XPBOrg, true);
          creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
          creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
          creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
          creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);

          // Each enabled relationship gets a gross aggregate notional limit and a gross daily
          // settlement limit, each 2e+7, that is 20,000,000.
          setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e+7);
          setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e+7);

          setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e+7);
          setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e+7);

          setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e+7);
          setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e+7);

          // On XPB's side facing XLP the daily limit is set before the aggregate one; the order
          // differs from the blocks above, but both classifications end up configured.
          setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e+7);
          setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e+7);


          // The four blocks below try every combination of the two flags: a limit comes back only
          // when DFI1TpForAXLP's flag is true, whatever AXLPTpForDFI1's flag is, and in both call
          // directions.
          AXLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
          DFI1TpForAXLP.setPrimeBrokerageCreditUsed(true);

          // Looks up the limit with DFI1Le first and AXLPLe second, passing false as the last
          // argument; with both flags true, both the taker and maker PB legal entities resolve to
          // XPBLe.
          DealingLimit dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(DFI1Le, AXLPLe, spotDate, eur, usd, false);
          assertNotNull(dl);
          assertEquals(dl.getTakerPBLegalEntity(), XPBLe);
          assertEquals(dl.getMakerPBLegalEntity(), XPBLe);

          // Same lookup with the parties swapped and the last argument true; both PB entities are
          // still XPBLe.
          DealingLimit dl1 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(AXLPLe, DFI1Le, spotDate, eur, usd, true);
          assertNotNull(dl1);
          assertEquals(dl1.getTakerPBLegalEntity(), XPBLe);
          assertEquals(dl1.getMakerPBLegalEntity(), XPBLe);

          // Case AXLP flag true and DFI1 flag false: both directions must return null.
          AXLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
          DFI1TpForAXLP.setPrimeBrokerageCreditUsed(false);

          DealingLimit dl2 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(DFI1Le, AXLPLe, spotDate, eur, usd, false);
          assertNull(dl2);

          DealingLimit dl3 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(AXLPLe, DFI1Le, spotDate, eur, usd, true);
          assertNull(dl3);

          // Case AXLP flag false and DFI1 flag true: both directions return a limit with XPBLe on
          // both PB sides, the same as the all-true case.
          AXLPTpForDFI1.setPrimeBrokerageCreditUsed(false);
          DFI1TpForAXLP.setPrimeBrokerageCreditUsed(true);

          DealingLimit dl4 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(DFI1Le, AXLPLe, spotDate, eur, usd, false);
          assertNotNull(dl4);
          assertEquals(dl4.getTakerPBLegalEntity(), XPBLe);
          assertEquals(dl4.getMakerPBLegalEntity(), XPBLe);

          DealingLimit dl5 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(AXLPLe, DFI1Le, spotDate, eur, usd, true);
          assertNotNull(dl5);
          assertEquals(dl5.getTakerPBLegalEntity(), XPBLe);
          assertEquals(dl5.getMakerPBLegalEntity(), XPBLe);

          // Case both flags false: both directions return null, as when only DFI1TpForAXLP's flag
          // was false.
          AXLPTpForDFI1.setPrimeBrokerageCreditUsed(false);
          DFI1TpForAXLP.setPrimeBrokerageCreditUsed(false);

          DealingLimit dl6 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(DFI1Le, AXLPLe, spotDate, eur, usd, false);
          assertNull(dl6);

          DealingLimit dl7 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(AXLPLe, DFI1Le, spotDate, eur, usd, true);
          assertNull(dl7);


      } catch (Exception e) {
         // The inherited fail overload receives the test name and the caught exception.
         fail("testTakerMakerCreditOrgForAnonymousWorkflow", e);
      } finally {
         // Each org and trading party whose settings this test changed is passed to refreshObject,
         // whether or not the assertions passed.
         IdcUtilC.refreshObject(XLPOrg);
         IdcUtilC.refreshObject(XPBOrg);
         IdcUtilC.refreshObject(DFI1Org);
         IdcUtilC.refreshObject(DFI1TpForAXLP);
         IdcUtilC.refreshObject(AXLPTpForDFI1);
      }
   }

   /**
    * Testing cache synchronization logic for bilateral credit take and undo
    * through anonymous LPs.
    */
   public void testCreditUtilizationUpdatesOnBilateralTakeUndoMaskLP() {
      // Same try/finally shape as the first test; here the finally block also switches utilization
      // updates back off.
      try {
         init(fiUser);
         // Update sending stays on for the whole test, across every calculator pair, and is turned
         // off only in the finally block.
         creditMgr.setSendCreditUtilizationUpdates(true);
         // The anonymous link and both flags are set once, to true, outside the loops; the first
         // test shows that this combination gives a limit through XPBLe.
         AXLPOrg.setRealLP(XLPOrg);
         AXLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
         DFI1TpForAXLP.setPrimeBrokerageCreditUsed(true);

         // The loops run the whole take and undo cycle once for every aggregate calculator paired
         // with every daily calculator; with A aggregate and D daily methodologies that is A times
         // D iterations, each spending 1000 + 1000 + 2000 = 4000 ms in sleepFor.
         Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
      Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
         // Every iteration books the same 1000-unit EUR/GBP trade.
         double tradeAmt = 1000d;
         for (CreditUtilizationCalculator aggCalc : aggCalcs) {
            for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
               // Each iteration first removes stored utilization events for the three orgs and
               // re-enables credit, so the state left by the previous calculator pair is replaced
               // before the new trade.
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

               // Limits of 2e+7 are applied again with this iteration's calculators: aggCalc on
               // the gross notional classification and dailyCalc on the daily settlement one, for
               // all four relationships.
               setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);

               // Builds the trade on AXLPOrg facing AXLPTpForDFI1 at the first bid rate for the
               // spot date; the two booleans are the same in every trade built in this file.
               Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               // A fresh id per iteration, made from the "FXI" prefix and a System.nanoTime()
               // reading; the same id is passed to every replay for this trade.
               trade1.setTransactionID("FXI" + System.nanoTime());
               // Takes credit with DFI1Le first and AXLPLe second; the utilizations inside the
               // returned message's events are the ones the rest of the iteration tracks.
               CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(DFI1Le, AXLPLe, trade1);
                Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                // Maps each utilization's object id to a pair: first is the collection attached to
                // the utilization right after the take, second is cps.copy(false). If two events
                // share a utilization, put keeps only the last pair built for it.
                Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                for (CreditUtilizationEvent cue : cues) {
                    CreditUtilization cu = cue.getCreditUtilization();
                    CurrencyPositionCollection cps = cu.getCurrencyPositions();
                    Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                    cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                }

                // Waits one second before reading the reply; each later credit call in the
                // iteration is followed by the same wait.
                sleepFor(1000);

               // Reads the event name, the string stored under "es" and the trade date from the
               // reply; these three plus the transaction id are all that applyUtilizationEvents
               // receives.
               CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
               String eventSnapshot = (String) replyMsg.getParameterValue("es");
               String event = replyMsg.getEventName();
               IdcDate tradeDate = replyMsg.getTradeDate();
                // Points each tracked utilization at the second collection of its pair before the
                // replay; the cast to CreditUtilizationC is how the test reaches
                // setCurrencyPositions.
                for (CreditUtilizationEvent cue : cues) {
                    CreditUtilization cu = cue.getCreditUtilization();
                    ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                }
               // Replays the take's events; each pair and the two calculators are then logged at
               // warn level before the assertion, so a failure can be traced to its calculator
               // pair.
               CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                for (Long cuId : cuCcyPosMap.keySet()) {
                    Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                    log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                    assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                }

                // Undoes credit for the same parties and trade; at this point the utilizations are
                // still attached to the second collections.
                CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(DFI1Le, AXLPLe, trade1);
                sleepFor(1000);
                CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                String event1 = replyMsg1.getEventName();
                IdcDate tradeDate1 = replyMsg1.getTradeDate();

                // Switches the utilizations back to the first collections before replaying the
                // undo, so the two replays alternate between the collections of each pair.
                for (CreditUtilizationEvent cue : cues) {
                    CreditUtilization cu = cue.getCreditUtilization();
                    ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                }
                // After the undo replay every pair must match again.
                CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                for (Long cuId : cuCcyPosMap.keySet()) {
                    Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                    log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                    assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                }
               // Empties the utilization cache and sleeps two seconds before the next calculator
               // pair.
               CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);

                sleepFor(2000);
            }
         }
      } catch (Exception e) {
         fail("testCreditUtilizationUpdatesOnBilateralTakeUndoMaskLP", e);
      } finally {
         // Turns updates off and refreshes the changed orgs and trading parties even when an
         // iteration failed.
         creditMgr.setSendCreditUtilizationUpdates(false);
         IdcUtilC.refreshObject(XLPOrg);
         IdcUtilC.refreshObject(XPBOrg);
         IdcUtilC.refreshObject(DFI1Org);
         IdcUtilC.refreshObject(DFI1TpForAXLP);
         IdcUtilC.refreshObject(AXLPTpForDFI1);
      }
   }

   /**
    * Testing cache synchronization logic for bilateral credit amendment
    * through anonymous LPs.
    */
   public void testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountMaskLP() {
      // Runs the same take-and-replay cycle as the undo test, but the second step is an amount
      // update that relies on a cover trade held in TradeCacheC.
      try {
         init(fiUser);
         creditMgr.setSendCreditUtilizationUpdates(true);
         AXLPOrg.setRealLP(XLPOrg);
         AXLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
         DFI1TpForAXLP.setPrimeBrokerageCreditUsed(true);

         // Same calculator pairs, trade amount and per-iteration reset as the undo test.
         Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
      Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
         double tradeAmt = 1000d;
         for (CreditUtilizationCalculator aggCalc : aggCalcs) {
            for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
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

               setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);

               Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               trade1.setTransactionID("FXI" + System.nanoTime());
               // The take is made with DFI1Le first and AXLPLe second, as in the undo test.
               CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(DFI1Le, AXLPLe, trade1);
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
                // First replay runs against the second collections, as in the undo test.
                for (CreditUtilizationEvent cue : cues) {
                    CreditUtilization cu = cue.getCreditUtilization();
                    ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                }
               CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                for (Long cuId : cuCcyPosMap.keySet()) {
                    Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                    log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                    assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                }
                // Halves both payment amounts on trade1 in place; with the 1000 trade amount,
                // currency 1 goes from 1000 to 500 and currency 2 to half of what the first bid
                // rate gave.
                FXPaymentParameters fxPmt = ((FXSingleLeg) trade1).getFXLeg().getFXPayment();
                fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount() / 2);
                fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount() / 2);
                // The cover trade is built on XLPOrg facing XLPTpForXPB from a quarter of the
                // original amount, 500 / 2 = 250, but its amounts are overwritten below, so its
                // final size equals the halved trade1.
                Trade pbCoverTrade = prepareSingleLegTrade(fxPmt.getCurrency1Amount() / 2, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
                // Appending the char 'C' to the String id adds the letter C, so an id "FXI"
                // followed by a nanoTime reading gets a trailing C.
                pbCoverTrade.setTransactionID(trade1.getTransactionID() + 'C');
                // Records the cover id on trade1, then adds both trades to TradeCacheC before the
                // update is called.
                trade1.setCoverTradeTxIds(pbCoverTrade.getTransactionID());
                TradeCacheC.getInstance().add(trade1);
                TradeCacheC.getInstance().add(pbCoverTrade);
                FXPaymentParameters fxPmt1 = ((FXSingleLeg) pbCoverTrade).getFXLeg().getFXPayment();
                // Copies trade1's halved amounts onto the cover's payment, so currency 1 becomes
                // 500 rather than the 250 it was built with.
                fxPmt1.setCurrency1Amount(fxPmt.getCurrency1Amount());
                fxPmt1.setCurrency2Amount(fxPmt.getCurrency2Amount());
                // Updates the utilization amount with AXLPLe first and DFI1Le second, the reverse
                // of the order used for the take in this test.
                CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(AXLPLe, DFI1Le, trade1);
                sleepFor(1000);
                CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                String event1 = replyMsg1.getEventName();
                IdcDate tradeDate1 = replyMsg1.getTradeDate();

                // As in the undo test, the update is replayed against the first collections, and
                // every pair must match afterwards.
                for (CreditUtilizationEvent cue : cues) {
                    CreditUtilization cu = cue.getCreditUtilization();
                    ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                }
                CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                for (Long cuId : cuCcyPosMap.keySet()) {
                    Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                    log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                    assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                }
               // Cache is emptied and the loop waits two seconds before the next calculator pair.
               CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);

                sleepFor(2000);
            }
         }
      } catch (Exception e) {
         fail("testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountMaskLP", e);
      } finally {
         // Only the update flag is reset here; the org and trading-party settings changed by this
         // test are not refreshed, so each test in this file sets them again at its start.
         creditMgr.setSendCreditUtilizationUpdates(false);
      }
   }

   /**
    * Testing cache synchronization logic for amending counterparty of a bilateral credit.
    * through anonymous LPs.
    */
   public void testCreditUtilizationUpdatesOnBilateralTakeAmendCptyMaskLP() {
      // Runs a take, an undo and then a new take against a different counterparty, replaying and
      // comparing after each of the three steps.
      try {
         init(fiUser);
         creditMgr.setSendCreditUtilizationUpdates(true);
         AXLPOrg.setRealLP(XLPOrg);
         AXLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
         DFI1TpForAXLP.setPrimeBrokerageCreditUsed(true);

         // Same calculator pairs, trade amount and per-iteration reset as the tests above.
         Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
      Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
         double tradeAmt = 1000d;
         for (CreditUtilizationCalculator aggCalc : aggCalcs) {
            for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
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

               setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);

               Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               trade1.setTransactionID("FXI" + System.nanoTime());
               // Unlike the two tests above, the take is made with AXLPLe first and DFI1Le second,
               // and the tracked events come from getCreditUtilizationEventsForNotification.
               CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(AXLPLe, DFI1Le, trade1);
                Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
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
               // First replay, against the second collections.
               CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                for (Long cuId : cuCcyPosMap.keySet()) {
                    Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                    log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                    assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                }

                // Undo uses the same party order as the take in this test.
                CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(AXLPLe, DFI1Le, trade1);
                sleepFor(1000);
                CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                String event1 = replyMsg1.getEventName();
                IdcDate tradeDate1 = replyMsg1.getTradeDate();

                // Second replay, against the first collections.
                for (CreditUtilizationEvent cue : cues) {
                    CreditUtilization cu = cue.getCreditUtilization();
                    ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                }
                CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                for (Long cuId : cuCcyPosMap.keySet()) {
                    Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                    log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                    assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                }
               // Makes XPBLe counterparty B on trade1 and takes credit again for DFI1Le against
               // XPBLe, reusing trade1's transaction id.
               LegalEntity newLPLe = XPBLe;
               trade1.setCounterpartyB(newLPLe);
               CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(DFI1Le, newLPLe, trade1);
               sleepFor(1000);
               CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage) cwm2.getReplyMessage();
               String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
               String event2 = replyMsg2.getEventName();
               IdcDate tradeDate2 = replyMsg2.getTradeDate();
                // Only the utilizations from the first take's events are switched, back to the
                // second collections; any utilization that is not in cuCcyPosMap is not compared.
                for (CreditUtilizationEvent cue : cues) {
                    CreditUtilization cu = cue.getCreditUtilization();
                    ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                }
               // Third replay; across the three replays the collections used are second, first,
               // second.
               CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event2, eventSnapshot2, trade1.getTransactionID(), tradeDate2);
                for (Long cuId : cuCcyPosMap.keySet()) {
                    Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                    log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                    assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                }
               // Cache is emptied and the loop waits two seconds before the next calculator pair.
               CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);

                sleepFor(2000);
            }
         }
      } catch (Exception e) {
         fail("testCreditUtilizationUpdatesOnBilateralTakeAmendCptyMaskLP", e);
      } finally {
         creditMgr.setSendCreditUtilizationUpdates(false);
      }
   }

   /**
    * Testing cache synchronization logic for taking a multi-fill bilateral credit.
    * through anonymous LPs.
    */
   public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillMaskLP() {
      // Takes credit for one 1000 trade, then replaces it with two fills of 500 each, 500 + 500 =
      // 1000, through updateBilateralMultiFillCredit.
      try {
         init(fiUser);
         creditMgr.setSendCreditUtilizationUpdates(true);
         AXLPOrg.setRealLP(XLPOrg);
         AXLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
         DFI1TpForAXLP.setPrimeBrokerageCreditUsed(true);

         // Same calculator pairs, trade amount and per-iteration reset as the tests above.
         Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
      Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
         double tradeAmt = 1000d;
         for (CreditUtilizationCalculator aggCalc : aggCalcs) {
            for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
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

               setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);

               Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               trade1.setTransactionID("FXI" + System.nanoTime());
               // Take with AXLPLe first and DFI1Le second, tracked through the notification
               // events, as in the counterparty test.
               CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(AXLPLe, DFI1Le, trade1);
                Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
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
                // First replay, against the second collections.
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
               // The fill amounts add up to the original 1000, which sets this full-fill case
               // apart from the partial-fill test.
               double fillAmt1 = 500d;
               double fillAmt2 = 500d;
               // Both fills are built like trade1, on AXLPOrg facing AXLPTpForDFI1, and each gets
               // its own nanoTime-based id.
               Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               fillTrade1.setTransactionID("FXI" + System.nanoTime());
               fillTrade2.setTransactionID("FXI" + System.nanoTime());

               // Each fill gets a cover trade on XLPOrg at the fill's own amount, with an id equal
               // to the fill's id plus C, and both fill and cover are added to TradeCacheC; trade1
               // itself is not added in this test.
               Trade pbCoverTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
               pbCoverTrade1.setTransactionID(fillTrade1.getTransactionID() + 'C');
               fillTrade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());
               TradeCacheC.getInstance().add(fillTrade1);
               TradeCacheC.getInstance().add(pbCoverTrade1);

               Trade pbCoverTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
               pbCoverTrade2.setTransactionID(fillTrade2.getTransactionID() + 'C');
               fillTrade2.setCoverTradeTxIds(pbCoverTrade2.getTransactionID());
               TradeCacheC.getInstance().add(fillTrade2);
               TradeCacheC.getInstance().add(pbCoverTrade2);
               // The fills are passed in the order added: the 500 fill made first, then the second
               // 500 fill.
               Collection<Trade> fillTradeColl = new ArrayList<Trade>();
               fillTradeColl.add(fillTrade1);
               fillTradeColl.add(fillTrade2);
               // Passes the original trade and both fills, with AXLPLe first and DFI1Le second.
               CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(AXLPLe, DFI1Le, trade1, fillTradeColl);
               sleepFor(1000);
               CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
               String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
               String event1 = replyMsg1.getEventName();
               IdcDate tradeDate1 = replyMsg1.getTradeDate();

               // The multi-fill update is replayed against the first collections, then every pair
               // must match.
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
               // Cache is emptied and the loop waits two seconds before the next calculator pair.
               CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);

                sleepFor(2000);
            }
         }
      } catch (Exception e) {
         fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillMaskLP", e);
      } finally {
         creditMgr.setSendCreditUtilizationUpdates(false);
      }
   }

   /**
    * Testing cache synchronization logic for taking a multi-fill bilateral credit with same trade.
    * through anonymous LPs.
    */
   public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillMaskLPWithSameTrade() {
      // Same as the full-fill test, except that the only fill is trade1 itself, 1000 against 1000.
      try {
         init(fiUser);
         creditMgr.setSendCreditUtilizationUpdates(true);
         AXLPOrg.setRealLP(XLPOrg);
         AXLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
         DFI1TpForAXLP.setPrimeBrokerageCreditUsed(true);

         // Same calculator pairs, trade amount and per-iteration reset as the tests above.
         Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
      Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
         double tradeAmt = 1000d;
         for (CreditUtilizationCalculator aggCalc : aggCalcs) {
            for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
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

               setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);

               Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               trade1.setTransactionID("FXI" + System.nanoTime());
               // Take with AXLPLe first and DFI1Le second, tracked through the notification
               // events.
               CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(AXLPLe, DFI1Le, trade1);
                Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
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
                // First replay, against the second collections.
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

               // The cover trade uses the full 1000 and trade1 records its id; trade1 and its
               // cover are both added to TradeCacheC.
               Trade pbCoverTrade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
               pbCoverTrade1.setTransactionID(trade1.getTransactionID() + 'C');
               trade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());
               TradeCacheC.getInstance().add(trade1);
               TradeCacheC.getInstance().add(pbCoverTrade1);

               // The fill list holds trade1 alone, so the original trade and its only fill are the
               // same object.
               Collection<Trade> fillTradeColl = new ArrayList<Trade>();
               fillTradeColl.add(trade1);

               // The update receives trade1 both as the original and inside the fill collection.
               CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(AXLPLe, DFI1Le, trade1, fillTradeColl);
               sleepFor(1000);

               CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
               String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
               String event1 = replyMsg1.getEventName();
               IdcDate tradeDate1 = replyMsg1.getTradeDate();

               // The update is replayed against the first collections, then every pair must match.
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
               // Cache is emptied and the loop waits two seconds before the next calculator pair.
               CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);

                sleepFor(2000);
            }
         }
      } catch (Exception e) {
         fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillMaskLPWithSameTrade", e);
      } finally {
         creditMgr.setSendCreditUtilizationUpdates(false);
      }
   }

   /**
    * Testing cache synchronization logic for taking a multi-fill bilateral credit with partial fills.
    * through anonymous LPs.
    */
   public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillMaskLP() {
      // Same shape as the full-fill test, but the fills total 100 + 500 = 600 against the original
      // 1000, leaving 400 unfilled.
      try {
         init(fiUser);
         creditMgr.setSendCreditUtilizationUpdates(true);
         AXLPOrg.setRealLP(XLPOrg);
         AXLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
         DFI1TpForAXLP.setPrimeBrokerageCreditUsed(true);

         // Same calculator pairs, trade amount and per-iteration reset as the tests above.
         Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
      Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
         double tradeAmt = 1000d;
         for (CreditUtilizationCalculator aggCalc : aggCalcs) {
            for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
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

               setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);
               setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);

               setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2e+7);
               setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2e+7);

               Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               trade1.setTransactionID("FXI" + System.nanoTime());
               // Take with AXLPLe first and DFI1Le second, tracked through the notification
               // events.
               CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(AXLPLe, DFI1Le, trade1);
                Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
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
                // First replay, against the second collections.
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
               // Fill amounts of 100 and 500 make this the partial case; they are the only values
               // that differ from the full-fill test.
               double fillAmt1 = 100d;
               double fillAmt2 = 500d;
               Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", AXLPOrg, AXLPTpForDFI1, bidRates[0], spotDate);
               fillTrade1.setTransactionID("FXI" + System.nanoTime());
               fillTrade2.setTransactionID("FXI" + System.nanoTime());

               // Covers are sized to each fill, take the fill's id with a trailing C, and are
               // added to TradeCacheC along with their fills.
               Trade pbCoverTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
               pbCoverTrade1.setTransactionID(fillTrade1.getTransactionID() + 'C');
               fillTrade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());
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

               // Passes trade1 and the two fills, whose 600 total is less than trade1's 1000.
               CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(AXLPLe, DFI1Le, trade1, fillTradeColl);
               sleepFor(1000);
               CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
               String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
               String event1 = replyMsg1.getEventName();
               IdcDate tradeDate1 = replyMsg1.getTradeDate();
               // Replay against the first collections; the pairs must match even though the fills
               // do not cover the whole trade.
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
               // Cache is emptied and the loop waits two seconds before the next calculator pair.
               CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);

                sleepFor(2000);
            }
         }
      } catch (Exception e) {
         fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillMaskLP", e);
      } finally {
         // As in the other multi-fill tests, only the update flag is reset on exit.
         creditMgr.setSendCreditUtilizationUpdates(false);
      }
   }
}
