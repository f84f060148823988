package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import org.eclipse.persistence.sessions.UnitOfWork;

public class CreditLimitPBCoverPTestC extends CreditLimitServicePTestC {

    public void testMaskedLPTakeCreditWithBothPBEnabled() {
        try {
            initMaskedOrg();
            init(fiUser);

            // Utilization events left from earlier runs are cleared for all four organizations so
            // the available limits start from the configured amounts and the before/after
            // differences reflect only this trade.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Both limits are set to 1,000,000, far above the 1000 trade, so the take cannot be
            // rejected for lack of credit. A limit below 1000 would turn the SUCCESS check into a
            // failure.
            double dailyLimit = 1e6;
            double aggregateLimit = 1e6;

            // Credit is enabled at organization level first and then per counterparty
            // relationship. A relationship left disabled here would not take utilization, and its
            // before and after values would be equal, failing the matching check.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTakerPb, true);
            // Each of the six relationships in the chain gets both a daily settlement limit and a
            // gross aggregate limit. These are the same six relationships read before and after
            // the trade, so adding or removing one here needs the matching reads and checks
            // changed too.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);

            // The trading parties are registered in a unit of work with their read-only class
            // lifted, because otherwise the prime brokerage flag set on them would not be written
            // back. The commit must happen before the trade is taken, or the credit call would
            // still see both sides without prime brokerage credit.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForLp = (TradingParty)uow.registerObject(takerTpForLp);
            // Marking the taker side for prime brokerage credit routes its credit through the
            // taker's prime broker, which is what makes the taker prime broker relationships below
            // take part at all.
            registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);

            TradingParty registeredLpTpForTaker = (TradingParty)uow.registerObject(lpTpForTaker);
            // The maker side is marked in the same way, so the maker prime broker chain is used as
            // well and all six relationships checked below carry the trade.
            registeredLpTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();

            Currency usd = CurrencyFactory.getCurrency("USD");
            // Each limit relationship is forced to a USD limit currency because the trade is 1000
            // of a USD/CHF pair. With USD limits the expected drop is exactly the trade amount; in
            // another currency the utilization would be converted and the checks against tradeAmt
            // would not hold.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);

            if (!limitCcy0.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                // Reinitializing after the change makes the new default currency take effect
                // before the "before" limits are read. If the limits are read first, the before
                // and after values would be in different currencies.
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);

            if (!limitCcy1.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            // This relationship belongs to the same organization as the one just above, so it may
            // already be USD by the time it is checked.
            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);

            if (!limitCcy2.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);

            if (!limitCcy3.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }
            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);

            if (!limitCcy4.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }
            // The trade amount is in the base currency, USD, which matches the limit currency set
            // above. For example, with 1,000,000 available before the trade, 999,000 is expected
            // afterwards.
            double tradeAmt = 1000;

            // The available amounts are captured before the trade for both classifications on the
            // spot date. The trade below uses the same spot date, so the daily settlement limit it
            // consumes is the one read here.
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                                                                   GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                                                                   GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,
                                                                   GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,
                                                                   GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,
                                                                   GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,
                                                                   GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                                                               DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                                                               DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,
                                                               DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,
                                                               DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,
                                                               DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,
                                                               DAILY_SETTLEMENT_CLASSIFICATION);

            // This builds a single-leg USD/CHF trade of tradeAmt at one of the prepared bid rates,
            // valued on spotDate, with the liquidity provider as the other side.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "USD/CHF", lpOrg, lpTpForFi, bidRates[8], spotDate);
            // Bilateral credit is taken for the taker and provider legal entities. With prime
            // brokerage enabled on both sides, the expected effect is that every relationship in
            // the chain, taker to taker PB, taker PB to maker PB, and maker PB to maker, is
            // utilized by the trade amount.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

            // The pause gives the credit take time to settle before the available limits are read
            // again, so shortening or removing it can make the after-trade reads see the old
            // values and fail the checks below.
            sleepFor(2000L);

            // The take must report SUCCESS before any limit difference is meaningful. A failed
            // take leaves the limits unchanged, and each check below would report a shortfall of
            // exactly 1000.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                                                                  GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                                                                  GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,
                                                                  GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,
                                                                  GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,
                                                                  GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,
                                                                  GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                                                              DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                                                              DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,
                                                              DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,
                                                              DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,
                                                              DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,
                                                              DAILY_SETTLEMENT_CLASSIFICATION);

            // Each check allows a difference no larger than CREDIT_CALCULATION_MINIMUM rather than
            // exact equality, because the limits are doubles. For example, a before value of
            // 1,000,000 and an after value of 999,000 leave a remainder of 0, which passes.
            assertEquals(
                         "aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0="
                                 + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1="
                                 + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2="
                                 + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3="
                                 + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4="
                                 + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5="
                                 + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // Daily settlement utilization is expected to match the gross amount as well, because
            // the trade settles on the spot date whose daily limit was read.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

            // Undoing the credit for the same trade and legal entities should release every
            // utilization taken above.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());

            // The same pause follows the undo, so the after-undo reads see the released amounts
            // rather than the state left by the take.
            sleepFor(2000L);

            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                                                                      GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                                                                      GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,
                                                                      GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,
                                                                      GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,
                                                                      GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,
                                                                      GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                                                                  DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                                                                  DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,
                                                                  DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,
                                                                  DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,
                                                                  DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,
                                                                  DAILY_SETTLEMENT_CLASSIFICATION);

            // After the undo, each relationship is compared with its value before the trade rather
            // than after it, so any amount the undo leaves behind shows up as a mismatch. For
            // example, 1,000,000 before and 1,000,000 after the undo gives a difference of 0.
            assertEquals(
                         "aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0="
                                 + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1="
                                 + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2="
                                 + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3="
                                 + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4="
                                 + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5="
                                 + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            // Any exception during setup, the take, or the undo is printed and the test is failed,
            // so an error does not pass silently through the catch.
            e.printStackTrace();
            fail();
        }
    }
}
