package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Tests daily settlement limits for one provider/counterparty pair: each take or undo of credit
 * must move the available daily settlement limit by the netted amount. Every test also sets a
 * gross notional limit of the same size, so both classifications accept the trades.
 */
public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC{
    
    /**
     * Takes a bid and then an offer of the same EUR/USD amount on the same date, then undoes the
     * offer. The first trade uses tradeAmt of limit. The opposite trade nets it back to the
     * starting limit. Undoing the offer leaves only the bid, so tradeAmt is used again.
     */
    public void testDailySettlementUndoCredit(){
        try{
            init(lpUser);
            // Clears earlier utilization events so limit1 reflects only the limits set below, not
            // trades from earlier tests.
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit (lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit (lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);

            double limit1 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before first bid trade take Credit : " + limit1);
            double tradeAmt = 1000.0;
            Trade trade1 = prepareSingleLegTrade (tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit (trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // Worked numbers: with a limit of 10000 and a trade of 1000, limit1 - limit2 must
            // equal 1000, within the CREDIT_CALCULATION_MINIMUM tolerance.
            assertEquals ("before limit=" + limit1 + ",limit after=" + limit2, true, Math.abs (limit1-limit2-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm1);
            
            log ("Credit limit before second offer trade take Credit : " + limit2);
            // Same pair, amount, rate and date as trade1, with the side flag flipped, so its
            // settlement amounts offset trade1's exactly.
            Trade trade2 = prepareSingleLegTrade (tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            // After netting, the limit must match limit1, not limit2 minus another tradeAmt. Both
            // trades draw on the same currency amounts.
            assertEquals ("before limit=" + limit2 + ",limit after=" + limit3, true, Math.abs (limit3-limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm2);
            
            // Undoes only trade2. trade1's utilization stays, so the check that follows compares
            // against limit1 less tradeAmt, not against limit3.
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            assertEquals ("before limit=" + limit3 + ",limit after=" + limit4, true, Math.abs (limit1-limit4-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm3);
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Three bids on unrelated currency pairs, so no trade can net against another. Each must use
     * the limit by its own term-currency amount, converted into the limit currency.
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesBuyTerm(){
        try{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit (lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit (lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);
            
            double limit1 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before first bid trade take Credit : " + limit1);
            double tradeAmt = 1000.0;
            // With the base flag false, the amount is in the term currency. GBP is therefore the
            // currency measured for this trade.
            Trade trade1 = prepareSingleLegTrade (tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit (trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // Converts the trade's GBP amount into the limit currency. The true flag is passed
            // alike in every call in this class. The expected drop is this converted value, not
            // tradeAmt.
            double usedAmt1 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "GBP", getTradeAmount (trade1, "GBP"), true);
            assertEquals ("before limit=" + limit1 + ",limit after=" + limit2 +",usedAmt="+usedAmt1, true, Math.abs (limit1-limit2-usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm1);
            
            // Read again rather than reusing limit2, so each step is measured from the state just
            // before its own trade.
            double limit3 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit3);
            // bidRates[4] is used for this and later trades on pairs other than EUR/GBP. Only the
            // amount converted from the booked trade matters to the check.
            Trade trade2 = prepareSingleLegTrade (tradeAmt, true, false, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // JPY is the term currency of CHF/JPY, so it is the side counted for this bid.
            double usedAmt2 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "JPY", getTradeAmount (trade2, "JPY"), true);
            log ("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals ("before limit=" + limit3 + ",limit after=" + limit4 +",usedAmt="+usedAmt2, true, Math.abs (limit3-limit4-usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm2);
            
            double limit5 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade (tradeAmt, true, false, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit (trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt3 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "DKK", getTradeAmount (trade3, "DKK"), true);
            log ("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals ("before limit=" + limit5 + ",limit after=" + limit6 +",usedAmt="+usedAmt3, true, Math.abs (limit5-limit6-usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm3);
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Mirror of the buy-term test with offers. Here the base currency of each pair (EUR, CHF, AUD)
     * is the amount measured. This test uses larger limits and trades, and the
     * AGGREGATE_LIMIT_CALCULATOR for gross notional, unlike the other tests.
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesSellTerm(){
        try{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Limits of 100000 leave room for three trades of 10000 measured in base currency once
            // converted.
            setCalcAndLimit (lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit (lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 100000.0);
            
            double limit1 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before first bid trade take Credit : " + limit1);
            double tradeAmt = 10000.0;
            Trade trade1 = prepareSingleLegTrade (tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit (trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // For an offer in term terms, the measured currency is the base (EUR). Its amount
            // comes from the booked trade, not from tradeAmt, because tradeAmt is given in GBP.
            double usedAmt1 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "EUR", getTradeAmount (trade1, "EUR"), true);
            assertEquals ("before limit=" + limit1 + ",limit after=" + limit2 +",usedAmt="+usedAmt1, true, Math.abs (limit1-limit2-usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm1);
            
            double limit3 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit3);
            Trade trade2 = prepareSingleLegTrade (tradeAmt, false, false, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt2 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "CHF", getTradeAmount (trade2, "CHF"), true);
            log ("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals ("before limit=" + limit3 + ",limit after=" + limit4 +",usedAmt="+usedAmt2, true, Math.abs (limit3-limit4-usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm2);
            
            double limit5 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade (tradeAmt, false, false, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit (trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt3 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "AUD", getTradeAmount (trade3, "AUD"), true);
            log ("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals ("before limit=" + limit5 + ",limit after=" + limit6 +",usedAmt="+usedAmt3, true, Math.abs (limit5-limit6-usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm3);
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Bids with the amount given in the base currency. The measured currency is the base, and
     * tradeAmt itself is that currency's amount.
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesBuyBase(){
        try{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit (lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit (lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);
            double limit1 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before first bid trade take Credit : " + limit1);
            double tradeAmt = 1000.0;
            // The second flag true makes tradeAmt a base-currency amount, here 1000 EUR.
            Trade trade1 = prepareSingleLegTrade (tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit (trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // tradeAmt is passed directly, because the EUR side of the trade is exactly tradeAmt.
            // Only the conversion to the limit currency remains.
            double usedAmt1 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            assertEquals ("before limit=" + limit1 + ",limit after=" + limit2 +",usedAmt="+usedAmt1, true, Math.abs (limit1-limit2-usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm1);
            
            double limit3 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit3);
            Trade trade2 = prepareSingleLegTrade (tradeAmt, true, true, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Same reasoning with CHF as the base of CHF/JPY. The expected drop is 1000 CHF
            // converted to the limit currency.
            double usedAmt2 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log ("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals ("before limit=" + limit3 + ",limit after=" + limit4 +",usedAmt="+usedAmt2, true, Math.abs (limit3-limit4-usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm2);
            
            double limit5 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade (tradeAmt, true, true, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit (trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt3 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "AUD", tradeAmt, true);
            log ("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals ("before limit=" + limit5 + ",limit after=" + limit6 +",usedAmt="+usedAmt3, true, Math.abs (limit5-limit6-usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm3);
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }
    }
}
