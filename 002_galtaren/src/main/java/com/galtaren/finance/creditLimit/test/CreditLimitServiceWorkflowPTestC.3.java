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

/**
 * Bilateral credit take and undo test cases, along with their external transaction variants.
 */
public class CreditLimitServiceWorkflowPTestC extends CreditLimitServicePTestC {

    public void testBilateralCreditTakeWithBothSuccess() {
        try {
            init(lpUser);

            // Earlier utilization events are cleared so that later availability and utilization
            // readings reflect only this test's trades.
            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);

            // Limits are set only on the LP side here, so the FI side keeps whatever limits are
            // already configured.
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi,
                    DAILY_SETTLEMENT_CLASSIFICATION, 10000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi,
                    GROSS_NOTIONAL_CLASSIFICATION, 20000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            // Subscribe to the bilateral limit.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            // This compares a boolean with true, so on failure the message shows true/false rather
            // than the actual count.
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(),
                    MessageStatus.SUCCESS);

        } catch (Exception e) {
            // Any exception, including an assertion failure caught here, is printed and reported
            // through fail(), which loses the original failure message.
            e.printStackTrace();
            fail();
        } finally {
            // Subscriptions are removed even when an assertion fails, so later tests do not
            // inherit them.
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    public void testBilateralCreditTakeWitBothSuccessExternalTx() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            // The inner test runs inside the outer transaction. Its finally block removes the
            // subscriptions before this commit runs.
            testBilateralCreditTakeWithBothSuccess();
            commitTransaction(tx);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    public void testBilateralCreditTakeWithSecondFailure() {
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(fiOrg);
            removeExistingCreditUtilizationEvents(lpOrg);

            // The FI side gets half the LP limit, so FI is the tighter side. The trade is sized
            // against that gap, which makes the second check in the bilateral take the one that
            // fails.
            double lowerLimit = 1000000;
            double higherLimit = 2 * lowerLimit;
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
                    higherLimit, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg,
                            lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,
                    higherLimit, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg,
                            lpTpForFi));

            creditAdminSvc.setCreditLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION,
                    lowerLimit, CreditUtilC.getCounterpartyCreditLimitCurrency(fiOrg, lpOrg,
                            fiTpForLp));
            creditAdminSvc.setCreditLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION,
                    lowerLimit, CreditUtilC.getCounterpartyCreditLimitCurrency(fiOrg, lpOrg,
                            fiTpForLp));

            // Subscribe to limit.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

            // Available amounts are captured before the take so the assertions below can show that
            // a failed take leaves every limit untouched.
            AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            // The suspension percentage is read from the active rule instead of being assumed, so
            // the failing amount stays correct if the rule's configured percentage changes.
            Double suspensionPercent = CreditUtilC
                    .getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi)
                    .getSuspensionPercentage();
            Double totalLimit = getTotalCreditLimit(lpOrg, lpTpForFi);
            // The buffer is the part of the total limit below the suspension threshold: total * (1
            // - pct / 100). For example, a total of 1,000,000 with a suspension percentage of 10
            // gives 900,000.
            Double bufferLimitForLPCreditProvider = totalLimit * (1 - suspensionPercent / 100);
            suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(
                    fiOrg, fiTpForLp).getSuspensionPercentage();
            totalLimit = getTotalCreditLimit(fiOrg, fiTpForLp);
            Double bufferLimitForFICreditProvider = totalLimit * (1 - suspensionPercent / 100);

            // The buffer comes from whichever provider has less available, because that side's
            // check decides whether the bilateral take fails. If the smaller side's buffer were
            // not the one added, the trade could still fit and the failure assertion would break.
            Double bufferLimit = availableLpLimit.getAmount() < availableFiLimit.getAmount() ? bufferLimitForLPCreditProvider
                    : bufferLimitForFICreditProvider;
            // The amount is the bilateral available limit plus the suspension buffer plus 200, so
            // it goes past what either side can absorb even once the buffer is counted, and the
            // take must fail. For example, with 1,000,000 available and a 900,000 buffer, the
            // trade is 1,900,200.
            double tradeAmt = availableLimit.getAmount() + (bufferLimit + 200.0);
            log("availableLpLimit=" + availableLpLimit + ",availableFiLimit=" + availableFiLimit
                    + ",availableLimit=" + availableLimit + ",tradeAmt=" + tradeAmt);

            boolean isBilateralLimitInQuoteCCYofAmount;
            // The trade amount is expressed in the currency the bilateral limit is reported in. If
            // EUR is the limit currency, the amount is flagged so that prepareSingleLegTrade
            // treats it accordingly, and the comparison against availableLimit stays like for
            // like.
            isBilateralLimitInQuoteCCYofAmount = CurrencyFactory.getCurrency("EUR").isSameAs(
                    availableLimit.getInstrument());
            Trade trade = prepareSingleLegTrade(tradeAmt, false, isBilateralLimitInQuoteCCYofAmount, "EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
            // The sides are passed in the order lpLe, fiLe here, while the success tests use fiLe,
            // lpLe. That puts the tighter FI limit second.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade);
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message should have failure status=" + cwm.getStatus(), cwm.getStatus(),
                    MessageStatus.FAILURE);

            // Verify available limits are unchanged after message.
            AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);
            log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1="
                    + availableFiLimit1 + ",availableLimit1=" + availableLimit1);
            // These are exact double comparisons. Any partial utilization left behind by the
            // failed take, however small, fails them.
            assertEquals("availableLpLimit should be same.", Double.valueOf(availableLpLimit
                    .getAmount()), Double.valueOf(availableLpLimit1.getAmount()));
            assertEquals("availableFiLimit should be same.", Double.valueOf(availableFiLimit
                    .getAmount()), Double.valueOf(availableFiLimit1.getAmount()));
            assertEquals("availableLimit should be same.", Double.valueOf(availableLimit.getAmount()),
                    Double.valueOf(availableLimit1.getAmount()));

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    public void testBilateralCreditTakeWithSecondFailureExernalTx() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditTakeWithSecondFailure();
            commitTransaction(tx);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    public void testBilateralCreditUndo() {
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi,
                    DAILY_SETTLEMENT_CLASSIFICATION, 10000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi,
                    GROSS_NOTIONAL_CLASSIFICATION, 20000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            // Subscribe to the bilateral limit.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

            AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);
            log("availableLpLimit=" + availableLpLimit + ",availableFiLimit=" + availableFiLimit
                    + ",availableLimit=" + availableLimit);

            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(),
                    MessageStatus.SUCCESS);

            // Undo is called with the same party order and the same trade as the take, so it
            // reverses exactly that utilization.
            CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(),
                    MessageStatus.SUCCESS);

            // Verify available limits are unchanged after undo.
            AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);
            log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1="
                    + availableFiLimit1 + ",availableLimit1=" + availableLimit1);
            assertEquals("availableLpLimit should be same.", Double.valueOf(availableLpLimit
                    .getAmount()), Double.valueOf(availableLpLimit1.getAmount()));
            assertEquals("availableFiLimit should be same.", Double.valueOf(availableFiLimit
                    .getAmount()), Double.valueOf(availableFiLimit1.getAmount()));
            assertEquals("availableLimit should be same.", Double.valueOf(availableLimit.getAmount()),
                    Double.valueOf(availableLimit1.getAmount()));

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    public void testBilateralCreditUndoExternalTx() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditUndo();
            commitTransaction(tx);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    public void testBilateralCreditTakeWithBothSuccessOnExternalTxFailure() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            // This reuses the success test without committing, so the utilization it creates
            // exists only within tx.
            testBilateralCreditTakeWithBothSuccess();

            double fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            double fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            double lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            double lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After credit workflow. fiDailyUsedAmt=" + fiDailyUsedAmt + ",fiAggregateUsedAmt="
                    + fiAggregateUsedAmt + ",lpDailyUsedAmt=" + lpDailyUsedAmt
                    + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);
            // Check utilization is nonzero for all.
            assertTrue(fiDailyUsedAmt > 0);
            assertTrue(fiAggregateUsedAmt > 0);
            assertTrue(lpDailyUsedAmt > 0);
            assertTrue(lpAggregateUsedAmt > 0);

            releaseTransaction(tx);

            // The release is followed by a fixed wait before utilization is read again, so the
            // check depends on the rollback being visible within two seconds. A shorter wait can
            // make this test fail intermittently.
            sleepFor(2000);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            // Check utilization is zero for all.
            log("After transaction release. fiDailyUsedAmt=" + fiDailyUsedAmt
                    + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt + ",lpDailyUsedAmt="
                    + lpDailyUsedAmt + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);
            // Utilization drops to zero only if the credit taken inside the external transaction
            // is discarded when that transaction is released without a commit.
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    public void testBilateralCreditTakeWithSecondFailureOnExternalTxFailure() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditTakeWithSecondFailure();

            double fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            double fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            double lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            double lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After credit workflow. fiDailyUsedAmt=" + fiDailyUsedAmt + ",fiAggregateUsedAmt="
                    + fiAggregateUsedAmt + ",lpDailyUsedAmt=" + lpDailyUsedAmt
                    + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);

            // Check utilization is zero for all.
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));

            releaseTransaction(tx);

            sleepFor(2000);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            // Check utilization is still zero for all.
            log("After transaction release. fiDailyUsedAmt=" + fiDailyUsedAmt
                    + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt + ",lpDailyUsedAmt="
                    + lpDailyUsedAmt + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    public void testBilateralCreditUndoOnExternalTxFailure() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditUndo();

            double fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            double fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            double lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            double lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After credit workflow. fiDailyUsedAmt=" + fiDailyUsedAmt + ",fiAggregateUsedAmt="
                    + fiAggregateUsedAmt + ",lpDailyUsedAmt=" + lpDailyUsedAmt
                    + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);

            // Check utilization is zero for all.
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));

            releaseTransaction(tx);

            sleepFor(2000);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            // Check utilization is still zero for all.
            log("After transaction release. fiDailyUsedAmt=" + fiDailyUsedAmt
                    + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt + ",lpDailyUsedAmt="
                    + lpDailyUsedAmt + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

}
