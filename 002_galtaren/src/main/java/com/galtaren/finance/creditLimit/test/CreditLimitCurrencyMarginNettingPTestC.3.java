package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Currency-level netting tests for the daily settlement and net open position calculators. Each
 * test resets the limits and clears existing utilization events, so no test depends on what an
 * earlier one consumed.
 */
public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC {

    /**
     * Three sell trades in unrelated currency pairs. None can offset another, so each one must
     * lower the available daily settlement limit by its own used amount.
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesSellBase() {
        try {
            init(lpUser);
            // Clearing prior utilization first makes limit0 the full configured amount, so each
            // later step can compare against it.
            removeExistingCreditUtilizationEvents(lpOrg);

            // Both classifications get a limit of 100000. A trade of 1000 is then far below either
            // limit, and every take credit call is expected to succeed.
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 100000.00);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.00);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 1000.00;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                              false,
                                              true,
                                              "EUR/GBP",
                                              lpOrg,
                                              lpTpForDd,
                                              bidRates[0],
                                              spotDate);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // The used amount is measured on the term currency leg (GBP here), taken from the
            // trade itself and converted into the limit currency. Changing the pair means changing
            // this currency too.
            double usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", getTradeAmount(trade, "GBP"), true);
            // Floating point amounts are compared within CREDIT_CALCULATION_MINIMUM rather than
            // for exact equality. For example, with 100000 before and 98850 after, usedAmt must be
            // 1150 within that tolerance.
            assertEquals("before limit=" + limit0 + ",limit after="+limit1+ ",usedAmt="+usedAmt, true, Math.abs(limit0 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            // Re-read instead of reusing limit1, so each trade's delta is checked against the
            // state left by the previous trade.
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit2);

            trade = prepareSingleLegTrade(tradeAmt,
                                    false,
                                    true,
                                    "CHF/JPY",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);

            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // The second pair's used amount is taken on its term currency, JPY.
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", getTradeAmount(trade, "JPY"), true);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit2 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            trade = prepareSingleLegTrade(tradeAmt,
                                    false,
                                    true,
                                    "AUD/DKK",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // The third pair's used amount is taken on its term currency, DKK.
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "DKK", getTradeAmount(trade, "DKK"), true);
            log("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after="+limit4+",usedAmt="+usedAmt, true, Math.abs(limit3 - limit4-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
        
    }



    /**
     * Three trades open positions in EUR/GBP, CHF/JPY and AUD/DKK. Three more with the second
     * argument flipped reverse them. After all six, the available limit must equal limit0.
     */
    public void testDailySettlementMultipleTradesCancelsOut() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);

            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 100000.00);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.00);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 1000.00;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                              true,
                                              true,
                                              "EUR/GBP",
                                              lpOrg,
                                              lpTpForDd,
                                              bidRates[0],
                                              spotDate);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // For the opening trades the used amount is tradeAmt in the base currency, converted
            // into the limit currency. The term currency is not used here.
            double usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            assertEquals("before limit=" + limit0 + ",limit after="+limit1+ ",usedAmt="+usedAmt, true, Math.abs(limit0 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit2);
            
            trade = prepareSingleLegTrade(tradeAmt,
                                    true,
                                    true,
                                    "CHF/JPY",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);

            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit2 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            trade = prepareSingleLegTrade(tradeAmt,
                                    true,
                                    true,
                                    "AUD/DKK",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "AUD", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // After the three opening trades, the limit has dropped by the sum of the three used
            // amounts.
            assertEquals("before limit=" + limit3 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit3 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit4);
            trade = prepareSingleLegTrade(tradeAmt,
                                        false,
                                        true,
                                        "EUR/GBP",
                                        lpOrg,
                                        lpTpForDd,
                                        bidRates[0],
                                        spotDate);
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            // The subtraction order is reversed from the opening trades. An opposite trade in the
            // same pair and value date nets against the earlier one, so the available limit rises
            // by usedAmt instead of falling. For example, 97000 before gives 98000 after when
            // usedAmt is 1000.
            assertEquals("before limit=" + limit4 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit1 - limit4-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit5);
            trade = prepareSingleLegTrade(tradeAmt,
                                    false,
                                    true,
                                    "CHF/JPY",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);

            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // Same reversed order as for EUR/GBP: the CHF/JPY position is released, not consumed.
            assertEquals("before limit=" + limit5 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit1 - limit5-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit6 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit6);
            trade = prepareSingleLegTrade(tradeAmt,
                                    false,
                                    true,
                                    "AUD/DKK",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // the opposite trades cancel out, so the limit is back at its starting value
            assertEquals("before limit=" + limit6 + ",limit after="+limit1, true, Math.abs(limit1 - limit0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Net open position netting on a single value date. A trade and its opposite in EUR/USD must
     * leave the gross notional limit where it started.
     */
    public void testSimpleNOPNetting() {
        try {
            init(lpUser);
            // The limits are set before utilization events are removed, which is the reverse of
            // the other tests. limit0 is read only after both steps.
            setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000.00);
            setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.00);

            removeExistingCreditUtilizationEvents(lpOrg);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            double tradeAmt = 1000.00;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForDd,
                                                bidRates[0],
                                                spotDate);

            // The expected utilization is the larger of the two legs in absolute terms. eurAmt is
            // tradeAmt divided by the rate, converted into the limit currency. For example,
            // tradeAmt 1000 and eurAmt 1100 give usedAmt 1100. This is computed before take
            // credit, so it does not depend on the trade's own state afterwards.
            double eurAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            double usedAmt = (Math.abs(eurAmt) > Math.abs(tradeAmt)) ? Math.abs(eurAmt): Math.abs(tradeAmt);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);

            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // The first trade alone must consume exactly usedAmt of the net open position limit.
            assertEquals("before limit=" + limit0+",limitAfter="+limit1, true, Math.abs(limit0 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);

            validateCreditUtilizationEvents(cwm);

            Trade trade1 = prepareSingleLegTrade(tradeAmt,
                                                false,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForDd,
                                                bidRates[0],
                                                spotDate);
            
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // The comparison is with limit0, not limit1. The opposite trade must fully net out the
            // first position and restore the starting limit, not just change it by some amount.
            assertEquals("before limit=" + limit1 + ",after limit="+limit2, true, Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * The same pair of opposite EUR/USD trades, but on spot and spot plus one day. Net open
     * position netting is expected to span the value dates, so the second trade still brings the
     * limit back to limit0.
     */
    public void testNOPNettingWithDifferentValueDates() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);

            // Here the daily settlement classification uses GROSS_DAILY_LIMIT_CALCULATOR instead
            // of the daily settlement calculator used elsewhere, paired with
            // NET_OPEN_POSITION_CALCULATOR for gross notional.
            setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.00);

            setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000.00);
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);

            log("On Spot date, credit limit before take Credit : " + limit0);
            double tradeAmt = 1000.00;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForDd,
                                                bidRates[0],
                                                spotDate);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            // usedAmt is derived after take credit here, but from the same inputs as in
            // testSimpleNOPNetting, so it does not depend on that call.
            double eurAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            double usedAmt = (Math.abs(eurAmt) > Math.abs(tradeAmt)) ? Math.abs(eurAmt): Math.abs(tradeAmt);

            log("On spot date, credit limit after take Credit : " + limit1 + " success : " + cwm.getStatus() + "eurAmt=" + eurAmt + ",utilizedAmt=" + usedAmt);
            assertEquals("before limit=" + limit0 + ",limit after="+limit1, true, Math.abs(limit0 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);

            validateCreditUtilizationEvents(cwm);

            // The limit is read on the next value date, where the second trade will settle.
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1),GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : " + limit2);
            
            Trade trade1 = prepareSingleLegTrade(tradeAmt,
                                                false,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForDd,
                                                bidRates[0],
                                                spotDate.addDays(1));
            
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1),GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            // limit3 is read on spot plus one but compared with limit0 from spot. This only holds
            // if the gross notional limit under net open position netting is shared across value
            // dates and the two opposite trades cancel.
            assertEquals("before limit=" + limit2 + ",limit after="+limit3, true, Math.abs(limit3 - limit0) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
}
