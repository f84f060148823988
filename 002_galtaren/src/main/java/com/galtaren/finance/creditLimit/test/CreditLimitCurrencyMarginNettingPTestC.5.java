package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Unit tests for counterparty credit limit Reserve, Take and Undo Credit behavior
 */

public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC
{
    public void testAggregateNetPRSettlementWithDifferentValueDates()
    {
    	try
    	{
    		init(lpUser);
            // Utilization events are cleared first so that the limit read next starts from a known
            // state. Otherwise, leftovers from earlier tests would shift every before/after
            // difference.
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		// The limit is reset to USD only when it differs, and reinitialize reloads the
    		// organization's credit setup. Later amounts are converted into this currency, so the
    		// assertions depend on it being USD.
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            // Both classifications get a limit. The daily settlement limit must be large enough
            // that it does not reject trades, since only the gross notional classification is
            // being measured.
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit before credit take
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("On Spot date, credit limit before take Credit : "+limit0);
            
            //Take credit on first bid trade
            double tradeAmt = 1000.0;
            
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Here the EUR amount is the notional divided by the rate, not the notional itself.
            // For example, 1000 at 1.25 gives 800 EUR, which is then converted into USD.
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            
            log("On spot date, credit limit after take Credit : "+limit1 + " success : "+cwm.getStatus());
            // Comparisons use CREDIT_CALCULATION_MINIMUM rather than exact equality because
            // currency conversion introduces rounding in the floating-point results.
            assertEquals("before limit="+limit0+",limit after="+limit1, true, Math.abs(limit0-limit1-utilizedAmt)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            //Take credit on first offer trade same amount different value date
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : "+limit2);
            
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit  after take Credit : "+limit3 + " success : "+cwm1.getStatus());
            // Available credit on spot+1 is compared with limit0, the spot-date figure before any
            // trade. Under aggregate net settlement, the offsetting EUR/USD sell on the next date
            // is expected to cancel the spot buy, so the limit returns to its untouched value
            // rather than dropping again.
            assertEquals("before limit="+limit2+",limit after="+limit3, true, Math.abs(limit3-limit0)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		// Any exception fails the test instead of being propagated, and the stack trace is
    		// printed for diagnosis.
    		this.fail();
    	}
    }
    
    public void testAggregateNetPRSettlementWithFXRateConversion()
    {
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit available before any trade
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : "+limit0);
            
            //Take credit on first bid trade
            double tradeAmt = 1000.0;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            // The JPY leg is the term amount, which is the notional multiplied by the bid rate.
            // For example, 1000 GBP at a rate of 150 gives 150000 JPY before it is converted into
            // the limit currency.
            double jpyAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", tradeAmt*bidRates[4], false);
            // Absolute values are summed because the buy leg and the sell leg come back from
            // getLimitCurrencyAmount with opposite signs. Aggregate net utilization counts the
            // size of each currency position, not their signed net.
            double utilizedAmt = Math.abs(jpyAmt1) + Math.abs(gbpAmt1);
            log("Credit limit after first bid trade take Credit : "+limit1 + " success : "+cwm.getStatus()+",utilizedAmt="+utilizedAmt);
            assertEquals("before limit="+limit0+",limit after="+limit1+",usedAmt="+utilizedAmt, true,  Math.abs(limit0-limit1-utilizedAmt)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            //Take credit on sell trade, no change to credit utilization
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : "+limit2 + " success : "+cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // The sell exactly reverses the earlier GBP/JPY buy at the same rate and value date.
            // Netting should therefore bring the available limit back to limit0, not leave it at
            // limit1 minus a second utilization.
            assertEquals("before limit="+limit1+",limit after="+limit2, true, Math.abs(limit0-limit2)<CREDIT_CALCULATION_MINIMUM);
            
            //Take credit on sell trade on trade date, no change to credit utilization
            double tradeDateLimit0 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], tradeDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double tradeDateLimit1 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : "+tradeDateLimit1 + " success : "+cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            // The check reuses limit0 and limit2 from the spot date, so the trade-date amounts
            // tradeDateLimit0 and tradeDateLimit1 only appear in the message text. What is
            // actually asserted is that the spot-date netting still holds.
            assertEquals("before limit="+tradeDateLimit0+",limit after="+limit2, true, Math.abs(limit0-limit2)<CREDIT_CALCULATION_MINIMUM);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
    
    public void testAggregateNetPRSettlementWithCreditLimitCurrency()
    {
    	try
    	{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            // The limits are raised to 100000 here because two 10000 notionals in different pairs,
            // once converted, must both fit without being rejected.
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 100000.0);
            
            //Check credit limit available before any trade
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : "+limit0);
            
            //Take credit on first bid trade
            double tradeAmt = 10000.0;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double utilizedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first bid trade take Credit : "+limit1 + " success : "+cwm.getStatus()+",utilizedAmt="+utilizedAmt1);
            assertEquals("before limit="+limit0+",limit after="+limit1+",usedAmt="+utilizedAmt1, true,  Math.abs(limit0-limit1-utilizedAmt1)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            //Take credit on sell trade in another currency pair, GBP amount adds to credit utilization
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/USD", lpOrg, lpTpForDd, bidRates[1], spotDate);
            // The GBP amount is computed before takeCredit runs, so it does not depend on whatever
            // the credit manager does to the trade.
            double gbpAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, false);
            double utilizedAmt2 = Math.abs(utilizedAmt1) + Math.abs(gbpAmt);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : "+limit2 + " success : "+cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // EUR/USD and GBP/USD do not offset each other, so both conversions add up. For
            // example, with a 10000 notional, the limit drops by EUR 10000 plus GBP 10000, each
            // converted into USD.
            assertEquals("before limit="+limit1+",limit after="+limit2+",gbpAmt="+gbpAmt+",eurAmt="+utilizedAmt1, true, Math.abs(limit0-limit2-utilizedAmt2)<CREDIT_CALCULATION_MINIMUM);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
    
    public void testAggregateNetPRSettlementReserve()
    {
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit available before any trade
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : "+limit0);
            
            //Reserve credit on first bid trade
            double tradeAmt = 1000.0;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Only EUR is counted for the EUR/GBP reserve. The assertion expects the limit to fall
            // by the converted EUR notional alone.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first reserve Credit : "+limit1 + " success : "+cwm.getStatus()+",utilizedAmt="+usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit="+limit0+",limit after="+limit1+",usedAmt="+usedAmt1, true,  Math.abs(limit0-limit1-usedAmt1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("success="+cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);
            
            //UndoReserve
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after undoing reserve : "+limit2 + " success : "+cwm1.getStatus());
            printCurrencyPositions(cwm1);
            // Undoing the reservation must bring the limit back to its value before the reserve,
            // within CREDIT_CALCULATION_MINIMUM.
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2-limit0)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("success="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
    
    public void testAggregateNetPRSettlementReserveFailure()
    {
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit before credit reserve
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : "+limit0);
            
            //Reserve credit on first bid trade, this will fail
            double tradeAmt = limit0 + 100000.0;
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            
            //Credit limit will not be changed.
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after first reserve Credit : "+limit1 + " success : "+cwm.getStatus()+",before="+limit0);
            printCurrencyPositions(cwm);
            // A failed reservation must leave the available limit unchanged, so no partial
            // utilization is allowed to remain.
            assertEquals("before limit="+limit0+",limit after="+limit1, true,  Math.abs(limit0-limit1)<CREDIT_CALCULATION_MINIMUM);
            // Here the status must not be SUCCESS, which is the reverse of the check made in the
            // successful reserve test.
            assertEquals("success="+cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            validateCreditUtilizationEvents(cwm);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
    
    //tests take credit and undo credit operations
    public void testAggregateNetPRSettlementUndoCredit()
    {
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit available before any trade
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : "+limit0);
            
            //Take credit on first bid trade
            double tradeAmt = 1000.0;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            double jpyAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", tradeAmt*bidRates[4], false);
            double utilizedAmt = Math.abs(jpyAmt1) + Math.abs(gbpAmt1);
            log("Credit limit after first bid trade take Credit : "+limit1 + " success : "+cwm.getStatus()+",utilizedAmt="+utilizedAmt);
            assertEquals("before limit="+limit0+",limit after="+limit1+",usedAmt="+utilizedAmt, true,  Math.abs(limit0-limit1-utilizedAmt)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            //Take credit on sell trade, no change to credit utilization
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : "+limit2 + " success : "+cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit="+limit1+",limit after="+limit2, true, Math.abs(limit0-limit2)<CREDIT_CALCULATION_MINIMUM);
            
            //undo credit on second offer
            CreditWorkflowMessage cwm2 = creditMgr.undoCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade undo Credit : "+limit3 + " success : "+cwm2.getStatus());
            // Undoing the offsetting sell removes the netting effect, so the limit should return
            // to limit1, the value after the first buy only.
            assertEquals("before limit="+limit2+",limit after="+limit3, true, Math.abs(limit3-limit1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
}
