package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;
import com.galtaren.workflow.dealing.DealingLimitCollection;

public class CreditLimitServiceWorkflowPTestC extends CreditLimitServicePTestC {

    public void testBilateralCreditUndoAfterSuccessfulTakeOnExternalTxFailure() {
        try {
            init(lpUser);

            // Clearing earlier utilization events and subscriptions for both organizations makes
            // the amounts start from zero. Without this, the greater-than-zero and equals-zero
            // checks would depend on leftovers from other tests.
            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
            //Arrange
            //Sets credit limits for LP towards FI.
            //Daily settlement limit = 10000000.
            //Gross notional limit = 20000000.
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
            1e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,
            2e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            //EUR/USD trade with amount 1000.
            double tradeAmt = 1000.0;

            // A single-leg EUR/USD trade of 1000 at spot, using the first bid rate, against the
            // LP's trading party for the FI.
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForFi,
                                                bidRates[0],
                                                spotDate);

            //Act
            //Takes the credit for the particular trade and updates the credit limits and events respectively.
            creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

            double fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            double fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            double lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            double lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After credit workflow. fiDailyUsedAmt=" + fiDailyUsedAmt +
            ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt +
            ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);

            // All four amounts are positive only because the take above booked the trade against
            // both the FI and the LP side.
            assertTrue(fiDailyUsedAmt > 0);
            assertTrue(fiAggregateUsedAmt > 0);
            assertTrue(lpDailyUsedAmt > 0);
            assertTrue(lpAggregateUsedAmt > 0);

            //now explicitly undo the credilimit event
            init(lpUser);

            //Induce failure of enclosing transaction
            IdcTransaction tx = initTransaction(true);

            // The undo itself reports SUCCESS even though its enclosing transaction will later
            // fail. The realtime amounts read right after show the undone state.
            CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.SUCCESS);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After Undo credit workflow. fiDailyUsedAmt=" +
            fiDailyUsedAmt + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt + ",lpAggregateUsedAmt=" +
            lpAggregateUsedAmt);

            //Assert
            assertEquals(fiDailyUsedAmt, 0.0);
            assertEquals(fiAggregateUsedAmt, 0.0);
            assertEquals(lpDailyUsedAmt, 0.0);
            assertEquals(lpAggregateUsedAmt, 0.0);

            // Releasing the transaction created with failure induced rolls back the undo, so the
            // utilization taken by the trade is expected to come back. The zero checks above only
            // hold inside the transaction.
            releaseTransaction(tx);

            // The pause gives the realtime utilization time to reflect the rollback before the
            // amounts are read again. Shortening it can make the following greater-than-zero
            // checks flaky.
            sleepFor(2000);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After transaction release. fiDailyUsedAmt=" + fiDailyUsedAmt +
            ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt +
            ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);

            // These checks prove the earlier undo was discarded together with its transaction. The
            // trade is therefore still holding credit on both sides, and the next undo has
            // something to release.
            assertTrue(fiDailyUsedAmt > 0);
            assertTrue(fiAggregateUsedAmt > 0);
            assertTrue(lpDailyUsedAmt > 0);
            assertTrue(lpAggregateUsedAmt > 0);

            // This undo runs with no induced-failure transaction, so it is expected to stick. It
            // returns all four utilizations to zero.
            CreditWorkflowMessage cwm2 = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After proper Undo credit workflow. fiDailyUsedAmt=" +
            fiDailyUsedAmt + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt + ",lpAggregateUsedAmt=" +
            lpAggregateUsedAmt);

            //Assert
            assertEquals(fiDailyUsedAmt, 0.0);
            assertEquals(fiAggregateUsedAmt, 0.0);
            assertEquals(lpDailyUsedAmt, 0.0);
            assertEquals(lpAggregateUsedAmt, 0.0);

            //reinduce failure
            //now explicitly undo the credilimit event
            init(lpUser);

            //Induce failure of enclosing transaction
            IdcTransaction tx1 = initTransaction(true);

            // The trade's credit has already been undone, so a further undo is expected to report
            // FAILURE rather than succeed a second time.
            CreditWorkflowMessage cwm3 = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            assertEquals("Undo Message failure status=" + cwm3.getStatus(), cwm3.getStatus(), MessageStatus.FAILURE);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After second Undo credit workflow. fiDailyUsedAmt=" +
            fiDailyUsedAmt + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt + ",lpAggregateUsedAmt=" +
            lpAggregateUsedAmt);

            //Assert
            assertEquals(fiDailyUsedAmt, 0.0);
            assertEquals(fiAggregateUsedAmt, 0.0);
            assertEquals(lpDailyUsedAmt, 0.0);
            assertEquals(lpAggregateUsedAmt, 0.0);

            // Releasing this transaction must not restore any utilization, because the failed undo
            // changed nothing. The amounts are expected to remain zero afterwards.
            releaseTransaction(tx1);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After second undo and release tx Undo credit workflow. fiDailyUsedAmt=" +
            fiDailyUsedAmt + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt + ",lpAggregateUsedAmt=" +
            lpAggregateUsedAmt);

            //Assert
            assertEquals(fiDailyUsedAmt, 0.0);
            assertEquals(fiAggregateUsedAmt, 0.0);
            assertEquals(lpDailyUsedAmt, 0.0);
            assertEquals(lpAggregateUsedAmt, 0.0);

        } catch (Exception e) {
            // Any exception is printed and turned into a test failure, so setup errors show up as
            // failures rather than as errors.
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests the bilateral credit update.
     * Takes bilateral credit for a trade, then updates the credit after
       the trade amount is increased.
     */
    public void testBilateralCreditUpdate() {
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            //setup the limit
            //daily settlement limit  = 10 mil
            creditAdminSvc.setCreditLimit(lpOrg,
                                          lpTpForFi,
                                          DAILY_SETTLEMENT_CLASSIFICATION,
                                          10e6,
                                          CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            //gross notional limit = 20 mil
            creditAdminSvc.setCreditLimit(lpOrg,
                                          lpTpForDd,
                                          GROSS_NOTIONAL_CLASSIFICATION,
                                          20e6,
                                          CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            // The bilateral limit update subscriptions are registered before the take so that the
            // take publishes limit updates for these currency pairs.
            CreditUtilizationManagerC.getInstance()
                    .subscribeBilateralCreditLimitUpdate(lpLe,
                                                         fiLe,
                                                         CurrencyFactory.getCurrency("EUR"),
                                                         CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance()
                    .subscribeBilateralCreditLimitUpdate(lpLe,
                                                         fiLe,
                                                         CurrencyFactory.getCurrency("GBP"),
                                                         CurrencyFactory.getCurrency("JPY"));

            double tradeAmt = 1e3;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForFi,
                                                bidRates[0],
                                                spotDate);

            //Act
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            //assertions
            //1. lp and fi will get one increase each i.e 2 updates
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            // Taking credit updates one limit for the LP and one for the FI, so exactly two
            // dealing limits are expected.
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // The available limits are captured after the take so they can be compared with the
            // values after the update.
            AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("availableLpLimit=" + availableLpLimit +
            ",availableFiLimit=" + availableFiLimit +
            ",availableLimit=" + availableLimit);

            double offset = 500.0;

            // The trade grows from 1000 to 1500 before the update. The available limits are then
            // expected to move by more than the calculation minimum.
            updateTradeAmount(trade, tradeAmt + offset, true, false);
            CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCredit(fiLe, lpLe, trade);

            assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.SUCCESS);

            AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("availableLpLimit1=" + availableLpLimit1 +
            ",availableFiLimit1=" + availableFiLimit1 +
            ",availableLimit1=" + availableLimit1);

            // These checks require only a change larger than CREDIT_CALCULATION_MINIMUM, not a
            // specific difference.
            assertEquals("availableLpLimit should not be same.",
                         Math.abs(availableLpLimit.getAmount() -
                                         availableLpLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);
            assertEquals("availableFiLimit should not be same.",
                         Math.abs(availableFiLimit.getAmount() -
                                         availableFiLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);
            assertEquals("availableLimit should not be same.",
                         Math.abs(availableLimit.getAmount() -
                                         availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // Subscriptions are removed in finally so they are cleared even when an assertion
            // fails.
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    /**
     * Runs the bilateral credit update test inside an external transaction.
     */

    public void testBilateralCreditUpdateExternalTx() {
        try {
            init(lpUser);
            // Passing true mirrors the setup in the undo test. Whether the commit below succeeds
            // therefore depends on how that flag is handled.
            IdcTransaction tx = initTransaction(true);
            // The whole update test runs inside an external transaction that is committed at the
            // end. Its own finally block removes the subscriptions before this commit happens.
            testBilateralCreditUpdate();
            commitTransaction(tx);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
     /**
     * Tests the take bilateral credit.
     * Test bi-lateral credit limit utilized amount update with gross
       notional aggregate method.
     */
    public void testBilateralCreditUtilizationAmountUpdate() {
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            //setup the limit
            //daily settlement limit  = 10 mil
            creditAdminSvc.setCreditLimit(lpOrg,
                                          lpTpForFi,
                                          DAILY_SETTLEMENT_CLASSIFICATION,
                                          10e6,
                                          CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            //gross notional limit = 20 mil with the gross aggregate calculator
            setCalcAndLimit(lpOrg,
                            lpTpForFi,
                            GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            20e6);

            // The bilateral limit update subscriptions cover EUR/USD and GBP/JPY. The finally
            // block removes the subscriptions again, so later tests do not inherit them.
            CreditUtilizationManagerC.getInstance()
                    .subscribeBilateralCreditLimitUpdate(lpLe,
                                                         fiLe,
                                                         CurrencyFactory.getCurrency("EUR"),
                                                         CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance()
                    .subscribeBilateralCreditLimitUpdate(lpLe,
                                                         fiLe,
                                                         CurrencyFactory.getCurrency("GBP"),
                                                         CurrencyFactory.getCurrency("JPY"));

            double tradeAmt = 1e3;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForFi,
                                                bidRates[0],
                                                spotDate);

            //Act
            //updating before any credit is taken is expected to fail
            CreditWorkflowMessage cwm1 = creditMgr
                    .updateBilateralCreditUtilizationAmount(fiLe, lpLe, trade);

            assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.FAILURE);

            // The take happens only after the failed update, so the failed call must leave nothing
            // behind that would block this take.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

            //Assert
            //lp and fi will get one update each i.e 2 updates
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            // One limit per side is updated by the take, LP and FI, so the collection is expected
            // to hold exactly two entries.
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            double avaliableLpAggLimit = getAvailableCreditLimit(lpTpForFi,
                                                                                spotDate,
                                                                                GROSS_NOTIONAL_CLASSIFICATION);

            double avaliableFiAggLimit = getAvailableCreditLimit(fiTpForLp,
                                                                                spotDate,
                                                                                GROSS_NOTIONAL_CLASSIFICATION);

            AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("availableLpLimit=" + availableLpLimit +
            ",availableFiLimit=" + availableFiLimit +
            ",availableLimit=" + availableLimit);
            log("avaliableLpAggLimit=" + avaliableLpAggLimit +
            ",avaliableFiAggLimit=" + avaliableFiAggLimit);

            // A negative offset shrinks the trade, so this exercises releasing part of the
            // utilization rather than taking more.
            double offset = -500.0;

            updateTradeAmount(trade, tradeAmt + offset, true, false);
            CreditWorkflowMessage cwm2 = creditMgr
                    .updateBilateralCreditUtilizationAmount(fiLe, lpLe, trade);

            assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

            double avaliableLpAggLimit1 = getAvailableCreditLimit(lpTpForFi,
                                                                                 spotDate,
                                                                                 GROSS_NOTIONAL_CLASSIFICATION);

            double avaliableFiAggLimit1 = getAvailableCreditLimit(fiTpForLp,
                                                                                 spotDate,
                                                                                 GROSS_NOTIONAL_CLASSIFICATION);

            AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("availableLpLimit1=" + availableLpLimit1 +
            ",availableFiLimit1=" + availableFiLimit1 +
            ",availableLimit1=" + availableLimit1);

            log("avaliableLpAggLimit1=" + avaliableLpAggLimit1 +
            ",avaliableFiAggLimit1=" + avaliableFiAggLimit1);

            // The trade amount went from 1000 to 500, so utilization fell by 500 and available
            // credit rose by 500. Before minus after is then -500, and subtracting the offset of
            // -500 gives roughly 0. For example, 19,999,000 before and 19,999,500 after gives -500
            // - (-500) = 0.
            assertEquals("aggregate LP limits should be sum of offset",
                                    Math.abs(avaliableLpAggLimit - avaliableLpAggLimit1 - offset) <
                                    CREDIT_CALCULATION_MINIMUM, true);
            assertEquals("aggregate FI limits should be sum of offset",
                                    Math.abs(avaliableFiAggLimit - avaliableFiAggLimit1 - offset) <
                                    CREDIT_CALCULATION_MINIMUM, true);

            // The assertions expect false, that is, the available amounts must differ by at least
            // the calculation minimum after the amount update.
            assertEquals("availableLpLimit should not be same.",
                         Math.abs(availableLpLimit.getAmount() -
                                         availableLpLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM, false);
            assertEquals("availableFiLimit should not be same.",
                         Math.abs(availableFiLimit.getAmount() -
                                         availableFiLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM, false);
            assertEquals("availableLimit should not be same.",
                         Math.abs(availableLimit.getAmount() -
                                         availableLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM, false);

            //limits should differ by the offset
            assertEquals("availableLpLimit should not be same.",
                         Math.abs(availableLpLimit.getAmount() -
                                         availableLpLimit1.getAmount() - offset) < CREDIT_CALCULATION_MINIMUM, true);
            assertEquals("availableFiLimit should not be same.",
                         Math.abs(availableFiLimit.getAmount() -
                                         availableFiLimit1.getAmount() - offset) < CREDIT_CALCULATION_MINIMUM, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    
}
