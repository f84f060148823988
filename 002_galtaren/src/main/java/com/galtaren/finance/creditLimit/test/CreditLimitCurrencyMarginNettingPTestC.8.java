package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Tests currency conversion of credit utilization under gross daily and gross aggregate
 * calculators. Each test sets both limits to 10000 and checks that the available daily settlement
 * limit moves by the expected limit-currency amount for take, reserve and undo operations.
 */
public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC
{
	
	public void testGrossDailyWithNoCreditLimitCurrency()
    {
        try
        {			
            // Each test clears earlier utilization events after init, so the available limit
            // starts from the configured value and does not carry over use from other tests.
            init(lpUser);
            
            // Clear past data
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set Credit Limit
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                DAILY_SETTLEMENT_CLASSIFICATION,
                GROSS_DAILY_LIMIT_CALCULATOR,
                10000);
            // Both the daily settlement and the gross notional classifications get a 10000 limit,
            // so every trade in the test is checked against both. The assertions read only the
            // daily settlement limit.
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                GROSS_NOTIONAL_CLASSIFICATION,
                GROSS_AGGREGATE_LIMIT_CALCULATOR,
                10000);
            
            double spotLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + spotLimit0);
            
            // Trade 1 : bid trade using EURGBP 
            double tradeAmt = 1000d;
            Trade  trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);            	
   
            // The expected utilization is computed before takeCredit, from the GBP amount of the
            // bid converted to the limit currency. It is then compared with the drop in the
            // spot-date limit.
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double spotLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + spotLimit1 + " success : " + cwm.getStatus());            
            // Available limit is a double, so the check allows a drift below
            // CREDIT_CALCULATION_MINIMUM instead of testing exact equality. With a 10000 daily
            // limit and a 1000 GBP trade converted to, say, 1150 in limit currency, the limit is
            // expected to go from 10000 to 8850.
            assertEquals("before limit=" + spotLimit0 + ",limitAfter=" + spotLimit1, true, Math.abs(spotLimit0 - spotLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
             // Validate credit utilization events
            validateCreditUtilizationEvents(cwm);            
            
            // Trade 2 : value date moved to the next day
            double spotNextLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            // This trade falls in the spot+1 daily bucket. Its drop is measured against
            // spotNextLimit0, and the spot-date bucket is not involved.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double spotNextLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);            
            log("Credit limit after second bid trade take Credit : " + spotNextLimit1 + " success : " + cwm1.getStatus());
            
            validateCreditUtilizationEvents(cwm1);            
            // The drop in the spot+1 bucket equals the same utilizedAmt as trade 1, because both
            // bids have the same amount, currency pair and rate.
            assertEquals("before limit=" + spotNextLimit0 + ",after limit=" + spotNextLimit1, true, Math.abs(spotNextLimit0 - spotNextLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // Trade 3 : Sell with same tenor
            utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt / bidRates[0], true); // EUR is the base currency here
            
            // A sell on the same spot+1 date as trade 2 does not net against it under the gross
            // calculator. The expected drop is the EUR leg, tradeAmt / bidRates[0], converted to
            // the limit currency.
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
                           
            double spotNextLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after third offer trade take Credit : " + spotNextLimit2 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);            
            // The comparison starts from spotNextLimit1, the level after trade 2, so only trade
            // 3's share of utilization is measured.
            assertEquals("before limit=" + spotNextLimit1 + ",after limit=" + spotNextLimit2, true, Math.abs(spotNextLimit1 - spotNextLimit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

            //Trade 4: Trade to sell offsetting first trade
            
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double spotLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after fourth offer trade take Credit : " + spotLimit2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);            
            // The offsetting sell on the spot date is checked against spotLimit1 and the EUR-based
            // utilizedAmt from trade 3. Under gross daily calculation, a buy and a sell on the
            // same date both add to utilization rather than cancelling, so the spot limit falls a
            // second time.
            assertEquals("before limit=" + spotLimit1 + ",after limit=" + spotLimit2, true, Math.abs(spotLimit1 - spotLimit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Any exception from setup or the credit calls fails the test after the stack trace is
            // printed, so errors are not reported as passing assertions.
            fail();
        }
    }  	
    	
     /*
    Reserve credit for a trade and check that the limit drops by the used amount.
    Undo the reserve and validate that the limit is back to its starting value.
    */
    public void testGrossDailyReserve()
    {
        try
        {			
            init(lpUser);
            // Clear past data
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set Credit Limit
            setCalcAndLimit(
                    lpOrg,
                    lpTpForDd,
                    DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR,
                    10000);
            setCalcAndLimit(
                    lpOrg,
                    lpTpForDd,
                    GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);

            double tradeAmt = 1000d;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Request request= prepareSingleLegRequest(trade);
            
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request,lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // The utilization used in the assertion is the EUR trade amount converted to the limit
            // currency. Its value is read after the reserve call.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);            
            printCurrencyPositions(cwm);
            
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, Math.abs(limit0 - limit1 -  usedAmt1) < CREDIT_CALCULATION_MINIMUM);
        
            // Reservation should succeed
            assertEquals("success=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
                            
            // Validate credit utilization events
            validateCreditUtilizationEvents(cwm);
            
            // Undo the reserve and validate that the credit is reset to its starting value

            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            
            // After undoReserve, the available limit must return to limit0 within
            // CREDIT_CALCULATION_MINIMUM. This shows the reserve is fully released, not partly
            // kept.
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            
            // Limit should be back to its starting value
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            // Undoing a reserve that succeeded is itself expected to succeed.
            assertEquals("success=" + cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
        }        
        catch (Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }
    
    // Try to reserve more than the whole limit
  	public void testGrossDailyReserveFailure()
    {
        try
        {
            init(lpUser);
            // Clear past data
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set Credit Limit
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                DAILY_SETTLEMENT_CLASSIFICATION,
                GROSS_DAILY_LIMIT_CALCULATOR,
                10000);
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                GROSS_NOTIONAL_CLASSIFICATION,
                GROSS_AGGREGATE_LIMIT_CALCULATOR,
                10000);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);

            // The amount exceeds the whole available limit by 1,000,000, so the reserve cannot
            // fit. With a 10000 limit the trade is 1,010,000.
            double tradeAmt = limit0 + 1000000; // intentionally put a very big number

            Trade trade = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Request request= prepareSingleLegRequest(trade);
            
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before=" + limit0);
            printCurrencyPositions(cwm);
            
            // A reserve that exceeds the limit must leave the available limit untouched. Any
            // partial utilization would make limit0 and limit1 differ.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true, Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
        
            // Reservation should fail
            assertEquals("success=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), false);
                            
            // Validate credit utilization events
            validateCreditUtilizationEvents(cwm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }
    
    // Undo credit.
    public void testGrossDailyUndoCredit()
    {
        try
        {			
            init(lpUser);
            
            // Clear past data
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set Credit Limit
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                DAILY_SETTLEMENT_CLASSIFICATION,
                GROSS_DAILY_LIMIT_CALCULATOR,
                10000);
            setCalcAndLimit( 
                lpOrg,
                lpTpForDd,
                GROSS_NOTIONAL_CLASSIFICATION,
                GROSS_AGGREGATE_LIMIT_CALCULATOR,
                10000);

            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            // Trade 1 : bid trade using EUR/USD             
            double tradeAmt = 1000d;
            Trade  trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd,
                bidRates[0], spotDate);            	
            
            // The first bid sets the baseline utilization that the later undo of trade 2 must
            // leave in place.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());            
            // The expected drop is tradeAmt with no conversion. This holds only when the
            // limit-currency amount of this bid equals tradeAmt.
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true, Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm1);
            
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // For a sell of EUR/USD, the utilization is the USD amount when the limit currency is
            // USD. Otherwise it is the EUR amount, tradeAmt / bidRates[0], converted to the limit
            // currency. The expected drop for trade 2 depends on which applies.
            double utilizationAmt = limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")) ? 
                tradeAmt :
                getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt / bidRates[0], true);

            // Trade 2 : same tenor
            
            log("Credit limit before second offer trade take Credit : " + limit2);
            Trade  trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
                           
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true, Math.abs(limit2 - limit3 - utilizationAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm2);

            //Undo credit.
            
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);

            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            // Undo is checked against limit2, the level before trade 2, not against limit3.
            // Undoing trade 2 must give back exactly what trade 2 used, and trade 1's utilization
            // must stay in place. The message text shows limit3 only for logging.
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4, true, Math.abs(limit2 - limit4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);

            validateCreditUtilizationEvents(cwm3);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }
}
