package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Checks simple prime brokerage credit: it enables credit across the counterparty chain,
 * sets limits, books and undoes a trade, and verifies the available limits move
 * as expected before and after. It then disables credit and checks that credit is
 * reported as disabled, and enabled again once the maker PB enables it.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * The test takes bilateral credit between the taker and maker through both prime brokers,
     * undoes it, and then checks how isCreditEnabled reacts to settings at the organization and
     * relationship levels.
     */
    public void testSimplePrimeBrokerageCredit() {

        try {
            init(fiUser);
            // Utilization events left over from earlier runs are cleared for all four
            // organizations. Without this, the "before" limits would already be reduced and the
            // trade would be measured against stale usage.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // The daily and aggregate limits are both 1,000,000, far above the trade amount. The
            // trade therefore succeeds on every hop and is measured as a plain drawdown, with no
            // breach.
            double dailyLimit = 1000000d;
            double aggregateLimit = 1000000d;

            // What we want is credit should be enabled every counterparty relationship

            // enable credit for all orgs
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Credit is switched on both at the organization level and for each trading party
            // relationship below. A bilateral take needs both levels enabled along the whole
            // chain.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            // enable credit for org and all TPs for entire chain
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);

            // set limits for each counterparty
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            // This runs after credit is enabled and limits are set. The checks that follow read
            // available limits across both prime broker hops.
            setupBothPBs();

            // use USD as the limit currency
            Currency usd = CurrencyFactory.getCurrency("USD");


            // Set limit currency and reinitialize, if necessary.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            // The expected drawdowns assume the limit is kept in USD. Each relationship whose
            // limit currency differs has its organization's default switched to USD and
            // reinitialized, so the new currency takes effect before any limit is read.
            if (!limitCcy0.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy1.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            // This checks the same organization as the previous block, but through its
            // relationship with the maker PB. A second reinitialize happens only if this
            // relationship still reports a currency other than USD.
            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if (!limitCcy2.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if (!limitCcy3.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }

            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if (!limitCcy4.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }


            // The trade amount is in the EUR/USD base currency. Because the limit currency is USD,
            // it is expected to reduce each available limit by exactly this value.
            double tradeAmt = 1000;

            // check available limits before the trade
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);


            // The trade is a single-leg EUR/USD spot trade booked from the maker's side against
            // the taker, at the first bid rate.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
            // Taking credit bilaterally between the taker and maker legal entities is expected to
            // draw on every intermediate PB relationship, not only on the direct pair.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            // If the take fails, none of the limit deltas below would hold, so the status is
            // asserted first.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // These are the same twelve readings taken after the take, in the same order as the
            // snapshots from before the trade.
            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);

            // Each aggregate check passes when the trade drew exactly tradeAmt from the gross
            // notional limit on that hop. For example, 1,000,000 before and 999,000 after gives
            // 1,000,000 - 999,000 - 1000 = 0, which is below CREDIT_CALCULATION_MINIMUM. The check
            // is a tolerance rather than plain equality because the amounts are doubles. It only
            // holds because every limit currency was forced to USD above, so a EUR/USD trade of
            // 1000 is drawn as 1000 in the limit currency.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);


            // The daily settlement checks use the same rule as the aggregate ones. The trade is
            // priced for spotDate and the limits are read for spotDate, so the full tradeAmt is
            // expected to come off that day's available daily limit on all six hops.
            assertEquals("dailyLimitBefore0=" +  dailyLimitBefore0 + ",dailyLimitAfter0=" +  dailyLimitAfter0 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" +  dailyLimitBefore1 + ",dailyLimitAfter1=" +  dailyLimitAfter1 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" +  dailyLimitBefore2 + ",dailyLimitAfter2=" +  dailyLimitAfter2 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" +  dailyLimitBefore3 + ",dailyLimitAfter3=" +  dailyLimitAfter3 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" +  dailyLimitBefore4 + ",dailyLimitAfter4=" +  dailyLimitAfter4 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" +  dailyLimitBefore5 + ",dailyLimitAfter5=" +  dailyLimitAfter5 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

            // Undoing the credit for the same trade should release the utilization recorded by the
            // take. The status is only logged; the restoration itself is asserted through the
            // limit values below.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());

            // check available limits after undo
            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);

            // available credit limit before the trade and after undo should now match
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" +  aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            // After the undo, each available limit is compared with its value before the trade,
            // not with its value after it. Restoring to within CREDIT_CALCULATION_MINIMUM shows
            // that the undo released exactly what the take consumed on every hop.
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" +  aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" +  aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" +  aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" +  aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" +  aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);


            // The daily limits after the undo must likewise return to their values from before the
            // trade.
            assertEquals("dailyLimitAfter0=" +  dailyLimitAfter0 + ",dailyLimitAfterUndo0=" +  dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" +  dailyLimitAfter1 + ",dailyLimitAfterUndo1=" +  dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" +  dailyLimitAfter2 + ",dailyLimitAfterUndo2=" +  dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" +  dailyLimitAfter3 + ",dailyLimitAfterUndo3=" +  dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" +  dailyLimitAfter4 + ",dailyLimitAfterUndo4=" +  dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" +  dailyLimitAfter5 + ",dailyLimitAfterUndo5=" +  dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);

            // Now disable credit checking and ensure that credit is disabled

            // disable credit for all orgs
            creditAdminSvc.setCreditEnabled(takerOrg, false);
            creditAdminSvc.setCreditEnabled(makerOrg, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, false);

            // disable credit for org and all TPs for all chain
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, false);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, false);

            // Every organization and every relationship in the chain is disabled at this point.
            // The bilateral check between the taker and maker legal entities must therefore report
            // credit as off.
            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled1=" + enabled1);
            assertEquals("enabled1 should be false. enabled1=" + enabled1, enabled1, false);

            // Credit is switched back on only at the maker PB organization and its relationship
            // toward the taker PB, while everything else stays disabled. The next assertion
            // expects isCreditEnabled for the taker and maker entities to report true from that
            // single hop being enabled.
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);


            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled2=" + enabled2);
            assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);
        }
        catch (Exception e) {
            // Any exception in the flow fails the test, after printing the stack trace for
            // diagnosis.
            e.printStackTrace();
            fail();
        }
        finally {
            // re-enable credit for all orgs
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Credit is re-enabled at every level whether the test passes or fails. This keeps the
            // shared organizations enabled for other tests that rely on them.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            // re-enable credit for org and all TPs for all chain
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
        }
    }
}
