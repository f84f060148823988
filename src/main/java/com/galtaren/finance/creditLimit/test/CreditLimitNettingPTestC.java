package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import java.util.Collection;

/**
 * Validates various netting/reserve scenarios using the different implementation
 * of credit utilization calculators
 * 
 */
public class CreditLimitNettingPTestC extends CreditLimitServicePTestC {
    
    /**
     * This static field is not referenced by the shown code. The constructor passes its own
     * argument to the superclass.
     */
    static String name = "Credit Limit Netting Test";
    
    public CreditLimitNettingPTestC(String name) {
        super(name);
    }
    
    public void testSimpleDailySettlementNetting() {
        try {
            // Every test starts by clearing the organization's utilization events, so the
            // before-and-after limits reflect only the trades made here.
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            // do a trade and verify the limit
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // The limits are doubles, so every comparison uses a tolerance of
            // CREDIT_CALCULATION_MINIMUM rather than exact equality.
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1 - tradeAmt)
                    < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // A bid and offer of equal size in the same pair and date net to zero, so the limit
            // returns to limit0.
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2 , true, 
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            // Any exception fails the test after printing its stack trace, so setup errors are
            // reported as failures rather than errors.
            e.printStackTrace();
            fail();
        }
    }
    
    public void testDailySettlementNettingWithDifferentValueDates() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("On Spot date, credit limit before take Credit : " + limit0);
            
            // do a trade and verify the limit
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("On spot date, credit limit after take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true,
                    Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // Check the limit on the spot/next date
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : " + limit2);
            
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("On spot/next date, credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3 , true, 
                    Math.abs(limit2 - limit3  - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testDailySettlementNettingWithFXRateConversion() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // With the third flag true, the amount is in EUR, the base currency. The expected
            // utilization is that EUR amount converted into the limit currency.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() 
                    + ",utilizedAmt=" + usedAmt1);
            
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 , true, 
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testDailySettlementNettingWithNoCreditLimitCurrency() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // EUR/GBP contains no USD leg. The expected utilization is still the EUR amount
            // converted into the limit currency.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() 
                    + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 , true, 
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testDailySettlementReserve() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            double tradeAmt = 1000;
            // The reserve goes through a Request built from a trade rather than through
            // takeCredit. It is expected to consume limit the same way a taken trade does.
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg,
                    lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm);
            
            // undo the reserve
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            // Undoing the reserve must release exactly what was reserved, leaving the limit where
            // it started.
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm1.getStatusName(), cwm1.getStatus().equals(
                    MessageStatus.SUCCESS), true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testDailySettlementReserveFailure() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            // The reserve is set larger than anything available so that it is rejected. The checks
            // below require both a non-SUCCESS status and an unchanged limit.
            double tradeAmt = limit0 + 100000;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP",
                    lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before="
                    + limit0);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true, 
                    Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            
            validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testDailySettlementUndoCredit() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 1000;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true, 
                    Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(), 
                    cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);
            
            log("Credit limit before second offer trade take Credit : " + limit2);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true,
                    Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(),
                    cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
            
            // Undo the second trade
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4, true, 
                    Math.abs(limit1 - limit4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(),
                    cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Does 3 bid trades in different currency pairs: EUR/GBP, CHF/JPY and AUD/DKK,
     * with the amount in the term currency.
     *
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesBuyTerm() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 
                    10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 
                    10000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 1000;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // With the third flag false, the amount is taken to be in the term currency. The
            // expected utilization is then the term-currency amount read back from the trade and
            // converted into the limit currency.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", getTradeAmount(trade1, "GBP"), true);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit1 - limit2 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(),
                    cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);
            
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, true, false, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt2 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", getTradeAmount(trade2, "JPY"), true);
            log("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4 + ",usedAmt=" + usedAmt2, true, 
                    Math.abs(limit3 - limit4 - usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(),
                    cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
            
            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade(tradeAmt, true, false, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "DKK", getTradeAmount(trade3, "DKK"), true);
            log("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals("before limit=" + limit5 + ",limit after=" + limit6 + ",usedAmt=" + usedAmt3, true, 
                    Math.abs(limit5 - limit6 - usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(),
                    cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Does 3 offer trades in different currency pairs: EUR/GBP, CHF/JPY and AUD/DKK,
     * with the amount in the term currency.
     *
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesSellTerm() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR,
                    100000);
            // This test sets the aggregate limit calculator on gross notional, unlike the sibling
            // tests, which use the gross aggregate calculator. The assertions read only the daily
            // settlement classification.
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 100000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 10000;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", getTradeAmount(trade1, "EUR"), true);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit1 - limit2 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(),
                    cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);
            
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt2 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "CHF", getTradeAmount(trade2, "CHF"), true);
            log("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4 + ",usedAmt=" + usedAmt2, true, 
                    Math.abs(limit3 - limit4 - usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(),
                    cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
            
            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "AUD", getTradeAmount(trade3, "AUD"), true);
            log("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals("before limit=" + limit5 + ",limit after=" + limit6 + ",usedAmt=" + usedAmt3, true, 
                    Math.abs(limit5 - limit6 - usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(),
                    cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Does 3 bid trades in different currency pairs: EUR/GBP, CHF/JPY and AUD/DKK,
     * with the amount in the base currency.
     *
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesBuyBase() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 
                    10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 1000;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit1 - limit2 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(),
                    cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);
            
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, true, true, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt2 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4 + ",usedAmt=" + usedAmt2, true, 
                    Math.abs(limit3 - limit4 - usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(),
                    cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
            
            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade(tradeAmt, true, true, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "AUD", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals("before limit=" + limit5 + ",limit after=" + limit6 + ",usedAmt=" + usedAmt3, true, 
                    Math.abs(limit5 - limit6 - usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(),
                    cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Does 3 offer trades in different currency pairs: EUR/GBP, CHF/JPY and AUD/DKK,
     * with the amount in the base currency.
     *
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesSellBase() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR,
                    100000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    100000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 1000;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", getTradeAmount(trade1, "GBP"), true);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit1 - limit2 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(),
                    cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);
            
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, true, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt2 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", getTradeAmount(trade2, "JPY"), true);
            log("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4 + ",usedAmt=" + usedAmt2, true, 
                    Math.abs(limit3 - limit4 - usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(),
                    cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
            
            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, true, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "DKK", getTradeAmount(trade3, "DKK"), true);
            log("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals("before limit=" + limit5 + ",limit after=" + limit6 + ",usedAmt=" + usedAmt3, true, 
                    Math.abs(limit5 - limit6 - usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(),
                    cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Opens positions with bid trades in EUR/GBP, CHF/JPY and AUD/DKK and then
     * offsets them with offer trades of the same amount in the same currency pairs.
     *
     */
    public void testDailySettlementMultipleTradesCancelsOut() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR,
                    100000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 
                    100000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 1000;
            // Do the first set of opening trades
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit1 - limit2 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(),
                    cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);
            
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, true, true, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt2 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4 + ",usedAmt=" + usedAmt2, true, 
                    Math.abs(limit3 - limit4 - usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(),
                    cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
            
            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade(tradeAmt, true, true, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "AUD", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals("before limit=" + limit5 + ",limit after=" + limit6 + ",usedAmt=" + usedAmt3, true, 
                    Math.abs(limit5 - limit6 - usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(),
                    cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
            
            // Do the second set of cancelling out trades
            double limit7 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit7);
            Trade trade4 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade4, lpLe, ddOrg, lpTpForDd);
            double limit8 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit8 + " success : " + cwm4.getStatus());
            double usedAmt4 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            assertEquals("before limit=" + limit7 + ",limit after=" + limit8 + ",usedAmt=" + usedAmt4, true, 
                    Math.abs(limit8 - limit7 - usedAmt4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm4.getStatusName(),
                    cwm4.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm4);
            
            double limit9 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit9);
            Trade trade5 = prepareSingleLegTrade(tradeAmt, false, true, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm5 = creditMgr.takeCredit(trade5, lpLe, ddOrg, lpTpForDd);
            double limit10 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt5 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit10 + " success : " + cwm5.getStatus());
            assertEquals("before limit=" + limit9 + ",limit after=" + limit10 + ",usedAmt=" + usedAmt5, true, 
                    Math.abs(limit10 - limit9 - usedAmt5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm5.getStatusName(),
                    cwm5.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm5);
            
            double limit11 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit11);
            Trade trade6 = prepareSingleLegTrade(tradeAmt, false, true, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm6 = creditMgr.takeCredit(trade6, lpLe, ddOrg, lpTpForDd);
            
            double limit12 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second bid trade take Credit : " + limit12 + " success : " + cwm6.getStatus());
            assertEquals("before limit=" + limit11 + ",limit after=" + limit12, true,
                    Math.abs(limit12 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm6.getStatusName(),
                    cwm6.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm6);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testSimpleNOPNetting() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            // do a trade and verify the limit
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],spotDate);
            // The expected amount is computed before takeCredit, from the nominal amount and rate
            // rather than from the booked trade.
            double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            // The net open position expectation is the larger of the two legs in the limit
            // currency. The EUR leg is the USD amount divided by the rate. For example, 1000 USD
            // at 1.25 gives 800 EUR, which is compared against the 1000 USD leg.
            double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(tradeAmt))? Math.abs(eurAmt1) : Math.abs(tradeAmt);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1
                    - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2 , true, 
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testNOPNettingWithDifferentValueDates() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("On Spot date, credit limit before take Credit : " + limit0);
            
            // do a trade and verify the limit
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(tradeAmt))? Math.abs(eurAmt1) : Math.abs(tradeAmt);
            
            log("On spot date, credit limit after take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true,
                    Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // Check the limit on the spot/next date
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : " + limit2);
            
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), GROSS_NOTIONAL_CLASSIFICATION);
            
            log("On spot/next date, credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            // Under the net open position calculator, an opposite trade on the spot-next date
            // still offsets the spot-date bid. The spot-next limit must come back to the spot-date
            // starting value limit0.
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3 , true, 
                    Math.abs(limit3 - limit0) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testNOPNettingWithFXRateConversion() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double usdAmt1 = tradeAmt*bidRates[0];
            double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            // In this test the trade amount is in EUR. The USD leg is therefore the EUR amount
            // times the rate, and the expected drop is whichever absolute leg is larger.
            double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(usdAmt1)) ? Math.abs(eurAmt1) : Math.abs(usdAmt1);
            
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() 
                    + ",utilizedAmt=" + utilizedAmt);
            
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt, true, 
                    Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 , true, 
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testNOPNettingWithNoCreditLimitCurrency() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt*bidRates[0], false);
            double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            // For EUR/GBP, neither leg is in the limit currency. Both legs are converted and the
            // larger one is expected as the utilization.
            double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(gbpAmt1)) ? Math.abs(eurAmt1) : Math.abs(gbpAmt1);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + utilizedAmt);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt, true, 
                    Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 , true, 
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testNOPReserve() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            double tradeAmt = 1000;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg,
                    lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm);
            
            // undo the reserve
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm1.getStatusName(), cwm1.getStatus().equals(
                    MessageStatus.SUCCESS), true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testNOPReserveFailure() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            double tradeAmt = limit0 + 100000;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP",
                    lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before="
                    + limit0);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true, 
                    Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            
            validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testNOPUndoCredit() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // set the limit on the gross notional classification to be net open position calculator
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000);
            // set the limit on the daily settlement classification
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 1000;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(tradeAmt))? Math.abs(eurAmt1) : Math.abs(tradeAmt);
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + utilizedAmt);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",usedAmt=" + utilizedAmt, true, 
                    Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // Do the offsetting opposite trade in the same currency pair
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3 , true, 
                    Math.abs(limit1 - limit3) < CREDIT_CALCULATION_MINIMUM);
            
            // undo the second trade
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4, true, 
                    Math.abs(limit1 - limit4 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(),
                    cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testSimpleAggregateNetPRSettlementNetting() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            Boolean dailyPLAtCptyLevel = creditAdminSvc.isDailyPL(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION);
            Boolean dailyPLAtOrgLevel = creditAdminSvc.isDefaultDailyPL(lpOrg);
            
            // The skip check treats a null flag as disabled. Either the counterparty-level setting
            // or the organization default being true is enough to return early. This test sets
            // ignore-current-date positions, and with daily PL enabled the trade-date expectations
            // below would not hold.
            if (dailyPLAtCptyLevel != null && dailyPLAtCptyLevel
                    || dailyPLAtOrgLevel != null && dailyPLAtOrgLevel) {
                log("Skipping test as daily PL is enabled. TestName=testSimpleAggregateNetPRSettlementNetting");
                return;
            }
            
            // switch to USD limit currency
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
                creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
                creditAdminSvc.reinitialize(lpOrg);
            }
            
            // Set the credit limit calculators
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR,
                    10000);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR,
                    10000);
            
            // Set to ignore today's positions
            creditAdminSvc.setIgnoreCurrDatePositions(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, true);
            
            // check the limit
            double tradeDateLimit0 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + tradeDateLimit0);
            
            // do a trade and verify the limit
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    tradeDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double tradeDateLimit1 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit on trade date : " + tradeDateLimit1 + " success : "
                    + cwm.getStatus());
            // There is no utilized amount in this check: a trade-date trade must not move the
            // trade-date limit while current-date positions are ignored.
            assertEquals("before limit=" + tradeDateLimit0 + ",limitAfter=" + tradeDateLimit1, true,
                    Math.abs(tradeDateLimit0 - tradeDateLimit1) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            double spotDateLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // do the trade on the spot date a validate the netting
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            // The expected utilization is the EUR leg. It is derived from the USD amount by
            // dividing by the rate and is then expressed in the limit currency. For example, 1000
            // USD at a rate of 1.25 gives 800 EUR.
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double spotDateLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           
            log("Credit limit after first bid trade take Credit : " + spotDateLimit1 + " success : "
                    + cwm1.getStatus());
            assertEquals("before limit=" + spotDateLimit0 + ",limitAfter=" + spotDateLimit1, true,
                    Math.abs(spotDateLimit0 - spotDateLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);
            
            // take the opposite side in the same currency pair
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double spotDateLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           
            log("Credit limit after second offer trade take Credit : " + spotDateLimit2 + " success : "
                    + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            assertEquals("before limit=" + spotDateLimit1 + ",after limit=" + spotDateLimit2 , true, 
                    Math.abs(spotDateLimit0 - spotDateLimit2) < CREDIT_CALCULATION_MINIMUM);
            
            // create a balance bid in a new currency pair on the same date
            Trade trade3 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            double eurAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            double gbpAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            // When a second currency pair opens on the same date, both the EUR and GBP legs count
            // toward utilization. The expected drop is the sum of both legs' absolute values, not
            // the larger one.
            double utilizedAmt3 = (Math.abs(eurAmt3))+(Math.abs(gbpAmt3));
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double spotDateLimit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + spotDateLimit3 + " success : "
                    + cwm.getStatus());
            assertEquals("before limit=" + spotDateLimit2 + ",limitAfter=" + spotDateLimit3 , true, 
                    Math.abs(spotDateLimit2 - spotDateLimit3 - utilizedAmt3) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm3);
            
            // take the opposite side in the same currency pair
            Trade trade4 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade4, lpLe, ddOrg, lpTpForDd);
            double spotDateLimit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           
            log("Credit limit after second offer trade take Credit : " + spotDateLimit4 + " success : "
                    + cwm4.getStatus());
            validateCreditUtilizationEvents(cwm4);
            // After the opposite EUR/GBP trade, the limit must return to where it stood after the
            // EUR/USD trades netted out (spotDateLimit2), not to the value before any trade.
            assertEquals("before limit=" + spotDateLimit3 + ",after limit=" + spotDateLimit4 , true, 
                    Math.abs(spotDateLimit2 - spotDateLimit4) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateNetPRSettlementWithDifferentValueDates() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // switch to USD limit currency
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
                creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
                creditAdminSvc.reinitialize(lpOrg);
            }
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("On Spot date, credit limit before take Credit : " + limit0);
            
            // do a trade and verify the limit
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            log("On spot date, credit limit after take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true,
                    Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // Check the limit on the spot/next date
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : " + limit2);
            
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), GROSS_NOTIONAL_CLASSIFICATION);
            
            log("On spot/next date, credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            // Under the aggregate NPR settlement calculator, the spot-next offer is expected to
            // bring the limit back to limit0, the value before the spot bid.
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3 , true, 
                    Math.abs(limit3 - limit0) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateNetPRSettlementWithFXRateConversion() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // switch to USD limit currency
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
                creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
                creditAdminSvc.reinitialize(lpOrg);
            }
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4],
                    spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            double jpyAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", tradeAmt*bidRates[4], false);
            // For GBP/JPY the expected utilization adds both legs. The JPY leg is the GBP amount
            // times the rate. For example, 1000 GBP at 150 gives 150000 JPY, which is then
            // converted to the limit currency.
            double utilizedAmt =(Math.abs(jpyAmt1)+Math.abs(gbpAmt1));
            
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() 
                    + ",utilizedAmt=" + utilizedAmt);
            
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt, true, 
                    Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 , true, 
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
            
            // take an offer in the same currency pair on the trade date
            double tradeDateLimit0 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], tradeDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double tradeDateLimit1 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
           
            log("Credit limit after second offer trade take Credit : " + tradeDateLimit1 + " success : "
                    + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            // The calculator ignores current-date positions, so the trade-date offer leaves the
            // trade-date limit where it was.
            assertEquals("before limit=" + tradeDateLimit0 + ",limit after=" + tradeDateLimit1 , true, 
                    Math.abs(tradeDateLimit0 - tradeDateLimit1) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateNetPRSettlementWithCreditLimitCurrency() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // switch to USD limit currency
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
                creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
                creditAdminSvc.reinitialize(lpOrg);
            }
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR,
                    100000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 10000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double utilizedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() 
                    + ",utilizedAmt=" + utilizedAmt1);
            
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt1, true, 
                    Math.abs(limit0 - limit1 - utilizedAmt1) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take an offer in GBP/USD
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/USD", lpOrg, lpTpForDd, bidRates[1], spotDate);
            // The GBP amount is computed before takeCredit, from the nominal trade amount rather
            // than from the trade object.
            double gbpAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, false);
            // The EUR bid and the GBP offer do not share a currency pair, so nothing nets. The
            // expected total drop from limit0 is the EUR utilization plus the absolute GBP amount.
            double utilizedAmt2 = Math.abs(utilizedAmt1)+Math.abs(gbpAmt);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",gbpAmt=" + gbpAmt + ",eurAmt="
                    + utilizedAmt1, true, Math.abs(limit0 - limit2 - utilizedAmt2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateNetPRSettlementReserve() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // switch to USD limit currency
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
                creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
                creditAdminSvc.reinitialize(lpOrg);
            }
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            double tradeAmt = 1000;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg,
                    lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm);
            
            // undo the reserve
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm1.getStatusName(), cwm1.getStatus().equals(
                    MessageStatus.SUCCESS), true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateNetPRSettlementReserveFailure() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // switch to USD limit currency
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
                creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
                creditAdminSvc.reinitialize(lpOrg);
            }
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            double tradeAmt = limit0 + 100000;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP",
                    lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before="
                    + limit0);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true, 
                    Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            
            validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testSimpleAggregateLimitNetting() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1 - tradeAmt)
                    < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2 , true, 
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateLimitWithDifferentValueDates() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1 - tradeAmt)
                    < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take another bid on spot next date
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            // Both bids are read against the spot date. Under the aggregate limit calculator, a
            // trade on the spot-next date still lowers the spot-date figure by the full trade
            // amount.
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2 , true, 
                    Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after third offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            // The spot-next offer nets against the spot-next bid, so the limit returns to the
            // level it had after the first spot bid.
            assertEquals("before limit=" + limit2 + ",after limit=" + limit3 , true, 
                    Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after fourth offer trade take Credit : " + limit4 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            // The final spot offer nets the original spot bid, so the limit returns to limit0.
            assertEquals("before limit=" + limit3 + ",after limit=" + limit4 , true, 
                    Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateLimitWithFXRateConversion() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                    10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate);
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1 - utilizedAmt)
                    < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take another bid on spot next date
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // Both EUR/USD bids here carry the same EUR amount, so the spot-next bid is expected
            // to use the same converted utilization as the spot bid.
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2 , true, 
                    Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after third offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            assertEquals("before limit=" + limit2 + ",after limit=" + limit3 , true, 
                    Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after fourth offer trade take Credit : " + limit4 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            assertEquals("before limit=" + limit3 + ",after limit=" + limit4 , true, 
                    Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateLimitWithNoCreditLimitCurrency() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1 - utilizedAmt)
                    < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take another bid on spot next date
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // This reuses the GBP-based utilization from the first trade. The spot-next bid has
            // the same amount and pair, so the expected drop is identical.
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2 , true, 
                    Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after third offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            assertEquals("before limit=" + limit2 + ",after limit=" + limit3 , true, 
                    Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after fourth offer trade take Credit : " + limit4 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            assertEquals("before limit=" + limit3 + ",after limit=" + limit4 , true, 
                    Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateLimitReserve() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            double tradeAmt = 1000;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP",
                    lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm);
            
            // undo the reserve
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm1.getStatusName(), cwm1.getStatus().equals(
                    MessageStatus.SUCCESS), true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testAggregateLimitReserveFailure() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            // A margin of 1000 above the available limit is enough to make the aggregate limit
            // reserve fail.
            double tradeAmt = limit0 + 1000;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP",
                    lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before="
                    + limit0);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true, 
                    Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            
            validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Verify that, with current value date positions ignored, a trade on the trade date does not change
     * the spot date limit for each supported aggregate netting calculator
     * 
     */
    public void testIgnoreCurrentValueDatePositions() {
        try {
            init(fiUser);
            
            Boolean dailyPLAtCptyLevel = creditAdminSvc.isDailyPL(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION);
            Boolean dailyPLAtOrgLevel = creditAdminSvc.isDefaultDailyPL(fiOrg);
            
            // This is the same daily PL guard as in the aggregate NPR settlement test, but read
            // from the fi organization and its trading party, because this test runs as fiUser.
            // The log text still names the other test, so a skipped run shows that name.
            if (dailyPLAtCptyLevel != null && dailyPLAtCptyLevel
                    || dailyPLAtOrgLevel != null && dailyPLAtOrgLevel) {
                log("Skipping test as daily PL is enabled. TestName=testSimpleAggregateNetPRSettlementNetting");
                return;
            }
            
            Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC
                    .getSupportedAggregateNettingMethodologies();
            double tradeAmt = 1000;
            // Each supported aggregate netting calculator gets a fresh run. Events are removed and
            // the calculator and limit are set again on every pass, so no pass sees utilization
            // left by the one before.
            for (CreditUtilizationCalculator calculator : supportedCalcs) {
                removeExistingCreditUtilizationEvents(fiOrg);
                
                // Set the various credit limits and calculators
                setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, calculator, 10000);
                // This flag has to be set after setCalcAndLimit on each pass. The assertion below
                // only holds if trade-date positions are excluded from the spot date limit.
                creditAdminSvc.setIgnoreCurrDatePositions(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, true);
                
                // check the limit
                double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
                log("Credit limit before first trade take Credit for calculator type " + calculator.getShortName() 
                        + " is : " + limit0);
                
                // The trade is dated on tradeDate, but the limit is read on spotDate. With
                // current-date positions ignored, the spot limit must stay within 0.00001 of its
                // earlier value.
                Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0],
                        tradeDate);
                    CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
                    double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
                    
                    log("Credit limit after first trade take Credit for calculator type " + calculator.getShortName() 
                            + " is : " + limit1 + " success : " + cwm.getStatus() + ",events="
                                + cwm.getCreditUtilizationEvents());
                    assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, 
                            Math.abs(limit0 - limit1) < 0.00001);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // The finally block puts the gross notional classification back to the gross aggregate
            // calculator with a 10000 limit. It runs whether the loop passed, failed or returned
            // early, so later tests do not inherit whichever calculator the last pass set.
            setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
        }
    }
    
    public void testAggregateLimitUndoCredit() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                    10000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 1000;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true,
                    Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(),
                    cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);
            
            log("Credit limit before second offer trade take Credit : " + limit2);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true,
                    Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(),
                    cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
            
            // Undo the second trade
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            log("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4, true,
                    Math.abs(limit1 - limit4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(),
                    cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testSimpleGrossDaily() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // set the limit on the daily settlement classification to be gross daily limit calculator
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1 - tradeAmt)
                    < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take the opposite side in the same currency pair
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // The gross daily calculator does not net: an opposite trade on the same date consumes
            // more limit. When the limit currency is USD the USD amount is used as is. Otherwise
            // the EUR leg, found by dividing by the rate, is converted.
            double utilizedAmt = (limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))? tradeAmt :
                getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2 , true, 
                    Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testGrossDailyWithDifferentValueDates() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
            
            // check the limit
            double limitSpot0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limitSpot0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limitSpot1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limitSpot1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limitSpot0 + ",limitAfter=" + limitSpot1, true, Math.abs(limitSpot0 -
                    limitSpot1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take another bid on the spot-next date
            double limitSpotNext0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limitSpotNext1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second bid trade take Credit : " + limitSpotNext1 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + limitSpotNext0 + ",after limit=" + limitSpotNext1 , true, 
                    Math.abs(limitSpotNext0 - limitSpotNext1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limitSpotNext2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after third offer trade take Credit : " + limitSpotNext2 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // This is computed after the spot-next trades but applies to both opposite offers
            // below. Each one is expected to consume that amount under gross daily rules.
            double utilizedAmt = (limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))? tradeAmt :
                getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            assertEquals("before limit=" + limitSpotNext1 + ",after limit=" + limitSpotNext2 , true, 
                    Math.abs(limitSpotNext1 - limitSpotNext2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // take an offer on the spot date
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limitSpot2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after fourth offer trade take Credit : " + limitSpot2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            // The spot-date offer consumes limit on the spot date on top of the earlier bid,
            // rather than releasing it.
            assertEquals("before limit=" + limitSpot1 + ",after limit=" + limitSpot2 , true, 
                    Math.abs(limitSpot1 - limitSpot2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testGrossDailyWithFXRateConversion() {
        try {
            init(lpUser);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
            // Events are removed after the calculators are set, which is the reverse of most tests
            // here, so the starting limit is read with no prior utilization.
            removeExistingCreditUtilizationEvents(lpOrg);
            
            double spotLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + spotLimit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // The trade amount here is in EUR, so the USD equivalent is the amount times the rate.
            // For example, 1000 EUR at 1.25 gives 1250 USD when USD is the limit currency.
            double utilizedAmt = (limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))? tradeAmt*bidRates[0] : 
                getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double spotLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + spotLimit1 + " success : " + cwm.getStatus() 
                    + ",utilizedAmt=" + utilizedAmt);
            assertEquals("before limit=" + spotLimit0 + ",limitAfter=" + spotLimit1, true, Math.abs(spotLimit0 -
                    spotLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take a bid on next date
            double spotNextLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double spotNextLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second bid trade take Credit : " + spotNextLimit1 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + spotNextLimit0 + ",after limit=" + spotNextLimit1 , true, 
                    Math.abs(spotNextLimit0 - spotNextLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double spotNextLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after third offer trade take Credit : " + spotNextLimit2 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            assertEquals("before limit=" + spotNextLimit1 + ",after limit=" + spotNextLimit2 , true, 
                    Math.abs(spotNextLimit1 - spotNextLimit2 - tradeAmt*bidRates[0]) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair on the spot date
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double spotLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after fourth offer trade take Credit : " + spotLimit2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            assertEquals("before limit=" + spotLimit1 + ",after limit=" + spotLimit2 , true, 
                    Math.abs(spotLimit1 - spotLimit2 - tradeAmt*bidRates[0]) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testGrossDailyWithNoCreditLimitCurrency() {
        try {
            init(lpUser);
            
            // Set the various credit limits and calculators
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
            
            // As above, existing events are cleared after configuration and before the baseline
            // limit is read.
            removeExistingCreditUtilizationEvents(lpOrg);
            double spotLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + spotLimit0);
            
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            // For a EUR/GBP bid the GBP amount is converted to the limit currency, and this value
            // is expected as the spot-date drop.
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double spotLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + spotLimit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + spotLimit0 + ",limitAfter=" + spotLimit1, true, Math.abs(spotLimit0 -
                    spotLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            // take a bid on next date
            double spotNextLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double spotNextLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second bid trade take Credit : " + spotNextLimit1 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + spotNextLimit0 + ",after limit=" + spotNextLimit1 , true, 
                    Math.abs(spotNextLimit0 - spotNextLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair
            double utilizedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0],
                    spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double spotNextLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after third offer trade take Credit : " + spotNextLimit2 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            assertEquals("before limit=" + spotNextLimit1 + ",after limit=" + spotNextLimit2 , true, 
                    Math.abs(spotNextLimit1 - spotNextLimit2 - utilizedAmt1) < CREDIT_CALCULATION_MINIMUM);
            
            // take the opposite side in the same currency pair on the spot date
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], 
                    spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double spotLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after fourth offer trade take Credit : " + spotLimit2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            assertEquals("before limit=" + spotLimit1 + ",after limit=" + spotLimit2 , true, 
                    Math.abs(spotLimit1 - spotLimit2 - utilizedAmt1) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testGrossDailyReserve() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // set the limit on the daily settlement classification to be gross daily limit calculator
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            double tradeAmt = 1000;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg,
                    lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, 
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm);
            
            // undo the reserve
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm1.getStatusName(), cwm1.getStatus().equals(
                    MessageStatus.SUCCESS), true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testGrossDailyReserveFailure() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
            
            // check the limit
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);
            
            // The request exceeds the available limit by a wide margin, so the reserve must fail.
            // A failed reserve must also leave the available limit untouched.
            double tradeAmt = limit0 + 1000000;
            // This case uses an EUR/USD offer instead of the EUR/GBP bid used in the other
            // reserve-failure tests.
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD",
                    lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before="
                    + limit0);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true, 
                    Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success=" + cwm.getStatusName(),
                    cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            
            validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    public void testGrossDailyUndoCredit() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // set the limit on the daily settlement classification to be gross daily limit calculator
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            double tradeAmt = 1000;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true,
                    Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(),
                    cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);
            
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // The second trade is an offer in the same pair. Under gross daily it adds utilization
            // instead of netting, so the expected drop is the converted amount.
            double utilizationAmt = (limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))? tradeAmt :
                getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            
            log("Credit limit before second offer trade take Credit : " + limit2);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true,
                    Math.abs(limit2 - limit3 - utilizationAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(),
                    cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
            
            // Undo the second trade
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            log("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            // Undoing the offer must restore the limit to its value after the first bid alone
            // (limit2).
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4, true, Math.abs(limit2 - limit4)
                    < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(), cwm3.getStatus().equals(
                    MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
}
