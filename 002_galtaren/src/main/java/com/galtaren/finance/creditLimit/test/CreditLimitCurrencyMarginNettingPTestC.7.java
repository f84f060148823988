package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import java.util.Collection;

/**
 * Each test resets the credit setup it needs before booking trades, so the checks do not depend on
 * earlier utilization. Limits are compared with a tolerance, not exact equality.
 */
public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC {

    /**
     * With ignore-current-date-positions on, a trade dated tradeDate must leave the spot-date
     * aggregate limit unchanged for every supported aggregate netting calculator.
     */
    public void testIgnoreCurrentValueDatePositions() {
        try {
            init(fiUser);
            Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            double tradeAmt = 1000.0;
            for (CreditUtilizationCalculator calculator : supportedCalcs) {

                // Events are cleared on every pass so utilization from the previous calculator
                // does not carry into this one.
                removeExistingCreditUtilizationEvents(fiOrg);
                setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, calculator, 10000.0);

                // The leverage factor and the ignore flag are set after setCalcAndLimit on each
                // pass, so every calculator runs under the same settings.
                creditAdminSvc.setLeverageFactor(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, 100.0);
                creditAdminSvc.setIgnoreCurrDatePositions(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, true);
                double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
                log("Credit limit before first trade take Credit for calculator type " + calculator.getShortName() + " is : " + limit0);

                Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], tradeDate);
                CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
                double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
                log("Credit limit after first trade take Credit for calculator type " + calculator.getShortName() + " is : " + limit1 + " success : " + cwm.getStatus() + ",events=" + cwm.getCreditUtilizationEvents());
                // The 1e-5 tolerance expects no utilization at all, not a reduction by the trade
                // amount.
                assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1) < 1e-5);

            }

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // The finally block restores the gross aggregate calculator with a 10000 limit, even
            // after a failure, so later tests see the usual setup.
            setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);

        }
    }

    /**
     * With the aggregate calculator, a bid and an opposite offer of the same size net to zero.
     * Undoing the offer brings back one trade's utilization.
     */
    public void testAggregateLimitUndoCredit() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000.0);
            // A daily settlement limit is also set, so credit is taken under both classifications.
            // Only the gross notional limit is checked here.
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);

            double tradeAmt = 1000.0;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // The first bid alone uses exactly tradeAmt of the aggregate limit. For example, 10000
            // available before leaves 9000 after.
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true, Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);

            log("Credit limit before second offer trade take Credit : " + limit2);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);

            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());

            // After the opposite offer, the limit must be back at its value before the first
            // trade, which shows the two trades netted.
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true, Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);

            // Only the offsetting trade is undone, so the first bid's utilization remains.
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            // After the undo, the limit must again be tradeAmt below the starting value, the same
            // as after the first bid.
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4, true, Math.abs(limit1 - limit4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * The gross daily calculator does not net opposite trades on the same value date. Each trade
     * reduces the daily limit.
     */
    public void testSimpleGrossDaily() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 1000.0;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // The first trade is measured in the limit currency as tradeAmt itself.
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // If the limit currency is USD, the utilization is tradeAmt. Otherwise the EUR amount
            // tradeAmt / bidRates[0] is converted into the limit currency. For example, at a rate
            // of 1.25 that EUR amount is 800.
            double utilizedAmt = limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")) ? tradeAmt : getLimitCurrencyAmount(lpOrg,
                    lpTpForDd, "EUR", tradeAmt / bidRates[0], true);
            //offset by second transaction of reverse sign
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());

            validateCreditUtilizationEvents(cwm1);
            // Even though it has the reverse sign, the second trade must reduce the daily limit
            // again by utilizedAmt, not restore it.
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2, true, Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Daily limits are kept per value date. Trades on spotDate and spotDate + 1 must only move the
     * limit of their own date.
     */
    public void testGrossDailyWithDifferentValueDates() {
        try {

            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);

            double limitSpot0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limitSpot0);

            double tradeAmt = 1000.0;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);

            double limitSpot1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limitSpot1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limitSpot0 + ",limitAfter=" + limitSpot1, true, Math.abs(limitSpot0 - limitSpot1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // The next-day limit is read before that day's first trade, so its change is measured
            // on its own and not against the spot-date figures.
            double limitSpotNext0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limitSpotNext1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second bid trade take Credit : " + limitSpotNext1 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // Booking on the next day must reduce only that day's limit by tradeAmt. The spot-date
            // limit stays as the earlier check left it.
            assertEquals("before limit=" + limitSpotNext0 + ",after limit=" + limitSpotNext1, true, Math.abs(limitSpotNext0 - limitSpotNext1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limitSpotNext2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after third offer trade take Credit : " + limitSpotNext2 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            //offset after second transaction is booked
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            double utilizedAmt = limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")) ? tradeAmt : getLimitCurrencyAmount(lpOrg,
                    lpTpForDd, "EUR", tradeAmt / bidRates[0], true);
            // The offsetting offer on the next day adds utilizedAmt to that day's utilization, as
            // in the same-date gross case.
            assertEquals("before limit=" + limitSpotNext1 + ",after limit=" + limitSpotNext2, true, Math.abs(limitSpotNext1 - limitSpotNext2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

            //offset the first transaction in this series. Here we expect to have offset the original transaction that was booked on
            //the spot date itself.
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limitSpot2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after fourth offer trade take Credit : " + limitSpot2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            // The offer on the spot date is compared with limitSpot1, so the next-day trades must
            // not have changed the spot-date limit.
            assertEquals("before limit=" + limitSpot1 + ",after limit=" + limitSpot2, true, Math.abs(limitSpot1 - limitSpot2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * When the third flag is true, the USD-limit case charges tradeAmt * bidRates[0] instead of
     * tradeAmt. The non-USD case converts tradeAmt as a EUR amount.
     */
    public void testGrossDailyWithFXRateConversion() {
        try {


            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);

            double spotLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + spotLimit0);

            double tradeAmt = 1000.0;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // utilizedAmt is worked out before takeCredit, from the same rate used to price the
            // trade.
            double utilizedAmt = limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")) ? tradeAmt * bidRates[0] : getLimitCurrencyAmount(lpOrg,
                    lpTpForDd, "EUR", tradeAmt, true);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);

            double spotLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + spotLimit1 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + utilizedAmt);

            assertEquals("before limit=" + spotLimit0 + ",limitAfter=" + spotLimit1, true, Math.abs(spotLimit0 - spotLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // As in the unconverted test, the next value date keeps its own limit, which is read
            // before its first trade.
            double spotNextLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double spotNextLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second bid trade take Credit : " + spotNextLimit1 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + spotNextLimit0 + ",after limit=" + spotNextLimit1, true, Math.abs(spotNextLimit0 - spotNextLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double spotNextLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after third offer trade take Credit : " + spotNextLimit2 + " success : " + cwm2.getStatus());

            validateCreditUtilizationEvents(cwm2);
            //offset after second transaction is booked
            assertEquals("before limit=" + spotNextLimit1 + ",after limit=" + spotNextLimit2, true, Math.abs(spotNextLimit1 - spotNextLimit2 - tradeAmt * bidRates[0]) < CREDIT_CALCULATION_MINIMUM);

            //offset the first transaction in this series. Here we expect to have offset the original transaction that was booked on
            //the spot date itself.
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double spotLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after fourth offer trade take Credit : " + spotLimit2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            assertEquals("before limit=" + spotLimit1 + ",after limit=" + spotLimit2, true, Math.abs(spotLimit1 - spotLimit2 - tradeAmt * bidRates[0]) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

  
}
