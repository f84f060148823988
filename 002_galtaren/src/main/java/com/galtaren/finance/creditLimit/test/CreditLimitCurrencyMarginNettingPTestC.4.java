package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * <code>CreditLimitCurrencyMarginNettingPTestC</code> tests currency margin
 * netting functionality of Credit Limit Service.
 */
public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC {

	/* 
	 * 1. Bid EUR/USD trade for amount at rate
	 * 2. Validate utilization is the larger of the EUR and USD amounts on the spotDate
	 * 3. Offer trade for the same amount at the same rate
	 * 4. Validate credit limit is back to the original value
	 */
	public void testNOPNettingWithFXRateConversion() {
		
		try {
			// Each test starts from a clean state: events are cleared and the limits are set again
			// before the first reading, so earlier tests cannot skew limit0.
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			// The daily settlement limit is set as well, so the trade's daily settlement check
			// does not block the take; only the gross notional NOP value is asserted.
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);

			double tradeAmt = 1000d;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// The USD amount is used as is, with no limit currency conversion, so this expectation
			// holds only when the limit currency is USD.
			double usdAmt1 = tradeAmt * bidRates[0];
			double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);

			// Net open position utilization is the larger absolute leg in limit currency; at a
			// rate of 1.2, 1000 EUR against 1200 USD uses 1200 if the limit currency is USD.
			double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(usdAmt1)) ? Math.abs(eurAmt1) : Math.abs(usdAmt1); 
			log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt="+utilizedAmt);
			assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt, true, (Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm);
			
			// Same amount and rate on the opposite side, so the EUR and USD positions net to zero
			// and the full limit should come back.
			Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+limit2+ " success : " + cwm1.getStatus() );
			validateCreditUtilizationEvents(cwm1);
			// Compared against limit0 rather than limit1, since complete netting must restore the
			// starting limit; limit1 appears only in the message.
			assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true, (Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM));
		} catch (Exception e) {
			// Any exception fails the test rather than being rethrown, so the trace is the only
			// record of its cause.
			e.printStackTrace();
			fail();
		}
	}

	/* 
	 * 1. Bid EUR/GBP trade for 1000 at the first bid rate
	 * 2. Validate utilization is the larger of the EUR and GBP amounts in limit currency on the spotDate
	 * 3. Offer EUR/GBP trade for the same amount at the same rate
	 * 4. Validate credit limit is back to the original value
	 */
	public void testNOPNettingWithNoCreditLimitCurrency() {
		
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);

			double tradeAmt = 1000d;
			double eurGbp = bidRates[0];
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, eurGbp, spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// The GBP amount is tradeAmt times the EUR/GBP rate, converted into the limit
			// currency; neither leg is assumed to be in the limit currency here.
			double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt * eurGbp, false);
			double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);

			// Both legs are converted, so the larger converted leg is the expected utilization
			// whatever the limit currency is.
			double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(gbpAmt1)) ? Math.abs(eurAmt1) : Math.abs(gbpAmt1); 
			log("gbpAmt=" + gbpAmt1 + ",eurAmt=" + eurAmt1 + ",utilizedAmt=" + utilizedAmt);
			log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + utilizedAmt);
			printCurrencyPositions(cwm);
			assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt,true, (Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm);
			
			Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+limit2+ " success : " + cwm1.getStatus() );
			printCurrencyPositions(cwm1);
			validateCreditUtilizationEvents(cwm1);
			assertEquals("before limit=" + limit1 + ",limit after=" + limit2,true, (Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM));
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	
	/**
	 * Test NOP Calculator
	 * 1. Set Credit Limits 
	 * 2. Reserve for 1000
	 * 3. Validate utilization is the EUR amount in limit currency on the spotDate
	 * 4. Undo Reserve
	 * 5. Validate credit limit is back to the original value
	 */
	public void testNOPReserve() {
		
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid reserve Credit : " + limit0);

			/* reserve credit for a trade request */
			double tradeAmt = 1000d;
			double eurGbp = bidRates[0];
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, eurGbp, spotDate);
			Request request = prepareSingleLegRequest(trade);
			CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// Only the EUR amount is expected to be used for the reserve, not the larger of the
			// two legs as in the take-credit tests.
			double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);

			log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);
			printCurrencyPositions(cwm);
			assertEquals("before limit=" + limit0 + ",limit after="	+ limit1 + ",usedAmt=" + usedAmt1, true, (Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM));
			// The status is cast to Object so equals compares it with MessageStatus.SUCCESS as
			// objects.
			assertEquals("success=" + cwm.getStatusName(),((Object)cwm.getStatus()).equals(MessageStatus.SUCCESS), true);
			validateCreditUtilizationEvents(cwm);
			
			/* undo reserve and confirm that reserve amount was removed */
			CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after undoing reserve : "+limit2+ " success : " + cwm1.getStatus() );
			printCurrencyPositions(cwm1);
			// undoReserve must release the whole reservation; any leftover utilization would break
			// this comparison against limit0.
			assertEquals("Reserve amount should be zero. ",true, (Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("success=" + cwm1.getStatusName(),((Object)cwm1.getStatus()).equals(MessageStatus.SUCCESS), true);
								   	
		} catch (Exception e) {

			e.printStackTrace();
			fail();
		}
	}

	/** 
	 * Test NOP Calculator
	 * 
	 * 1. Set Credit Limits
	 * 2. Reserve for more than the credit limit.
	 * 3. Validate reserve fails and credit limit is unchanged.
	 */
	public void testNOPReserveFailure() {
		
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid reserve Credit : " + limit0);

			// Exceeds the available limit by 100000 whatever limit0 is, so the reserve must fail
			// regardless of conversion to the limit currency.
			double tradeAmt = limit0+100000D;
			double eurGbp = bidRates[0];
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, eurGbp, spotDate);
			Request request = prepareSingleLegRequest(trade);

			CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before="	+ limit0);
			printCurrencyPositions(cwm);
			// A failed reserve must not change the utilization, so the limit stays at limit0.
			assertEquals("before limit=" + limit0 + ",limit after=" + limit1,true, (Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM));
			// Expects a status other than SUCCESS; the assertion checks the failure.
			assertEquals("success=" + cwm.getStatusName(), ((Object)cwm.getStatus()).equals(MessageStatus.SUCCESS), false);
			validateCreditUtilizationEvents(cwm);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	} 
		
	/** 
	 * Test NOP Calculator undo credit
	 * 
	 * 1. Set Credit Limits.
	 * 2. Take credit of a trade.
	 * 3. Validate credit limit 1.
	 * 4. Take credit for an offsetting trade.
	 * 5. Validate credit limit has no change.
	 * 6. Undo credit one of the trades.
	 * 7. Validate credit limit 1 as other trade is still there.
	 */

	public void testNOPUndoCredit() {
		
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit1);

			double tradeAmt = 1000d;
			// The third flag is false here, so tradeAmt is the USD amount and the EUR side below
			// is tradeAmt / rate.
			Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", (tradeAmt / bidRates[0]), true);
			// The USD leg, tradeAmt, is compared without conversion, which assumes a USD limit
			// currency.
			double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(tradeAmt)) ? Math.abs(eurAmt1) : Math.abs(tradeAmt); 
			log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm.getStatus() + ",utilizedAmt="+utilizedAmt);
			printCurrencyPositions(cwm);
			assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",usedAmt=" + utilizedAmt,true, (Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm);
			
			Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+limit3+ " success : " + cwm1.getStatus() );
			printCurrencyPositions(cwm1);
			validateCreditUtilizationEvents(cwm1);
			// After the offsetting trade, positions net to zero and the limit returns to its
			// starting value.
			assertEquals("before limit=" + limit2 + ",limit after=" + limit3,true, (Math.abs(limit1 - limit3) < CREDIT_CALCULATION_MINIMUM));
		   	
			// Undoing only the offsetting trade leaves trade1 open, so the limit must fall back to
			// limit1 minus the first utilization.
			CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade undo Credit : "+limit4+ " success : " + cwm3.getStatus() );
			assertEquals("before limit=" + limit3 + ",limit after=" + limit4,true, (Math.abs(limit1 - limit4 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("Message Status=" + cwm3.getStatusName(), ((Object)cwm3.getStatus()).equals(MessageStatus.SUCCESS), true);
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
			
			/* test is always performed with limit currency USD */
			Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
			// The aggregate net-settlement expectations below are computed with
			// getLimitCurrencyAmount, so the limit currency is forced to USD first; reinitialize
			// follows so the credit service picks up the new default before any limit is set.
			if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
				creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
				creditAdminSvc.reinitialize(lpOrg);
			}
			
			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 1000d*10);
			// With current-date positions ignored, the trade-date take in step 1 must leave the
			// trade-date limit unchanged; without this flag step 1's assertion would see the
			// trade's utilization.
			creditAdminSvc.setIgnoreCurrDatePositions(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, true);
			
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000d*10);

			double tradeDateLimit0 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + tradeDateLimit0);

			/* 1. Bid EUR/USD trade on trade date */
			double tradeAmt = 1000d;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], tradeDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);

			/* current date positions are ignored, so the trade date limit is expected to be unchanged */
			double tradeDateLimit1 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit on trade date : " + tradeDateLimit1 + " success : " + cwm.getStatus());
			assertEquals("before limit=" + tradeDateLimit0 + ",limitAfter=" + tradeDateLimit1, true, (Math.abs(tradeDateLimit0 - tradeDateLimit1) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm);
			
			/* 2. Bid EUR/USD trade on spot date */
			double spotDateLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			// Computed before takeCredit; it relies only on the amount and rate, not on the state
			// after the take.
			double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt / bidRates[0], true);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double spotDateLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + spotDateLimit1 + " success : " + cwm1.getStatus());
			// Only the EUR amount is expected here even though the trade has a USD leg; under the
			// USD limit currency forced above, the USD leg is not counted.
			assertEquals("before limit=" + spotDateLimit0 + ",limitAfter=" + spotDateLimit1, true, (Math.abs(spotDateLimit0 - spotDateLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm1);
			
			/* 3. Offsetting offer EUR/USD trade on spot date, limit is back to the spot date starting value */
			Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			double spotDateLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+spotDateLimit2+ " success : " + cwm2.getStatus() );
			validateCreditUtilizationEvents(cwm2);
			// The offer nets the spot-date bid exactly, restoring spotDateLimit0; the trade-date
			// trade from step 1 does not enter this value.
			assertEquals("before limit=" + spotDateLimit1 + ",after limit=" + spotDateLimit2, true, (Math.abs(spotDateLimit0 - spotDateLimit2) < CREDIT_CALCULATION_MINIMUM));

			/* 4. Bid EUR/GBP trade on spot date, utilization is the sum of the EUR and GBP amounts */
			Trade trade3 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
			// The EUR side is tradeAmt / bidRates[0] because the trades in this test are prepared
			// with the third flag false, so tradeAmt is taken as the USD/GBP term amount; with a
			// rate of 1.25, 1000 gives 800 EUR.
			double eurAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt / bidRates[0], true);
			double gbpAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);

			// Under the aggregate net settlement calculator the EUR and GBP legs of a cross trade
			// are summed, unlike the NOP tests above, which take the larger of the two legs.
			double utilizedAmt3 = Math.abs(eurAmt3) + Math.abs(gbpAmt3); 
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			
			double spotDateLimit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + spotDateLimit3 + " success : " + cwm3.getStatus());
			assertEquals("before limit=" + spotDateLimit2 + ",limitAfter=" + spotDateLimit3, true, (Math.abs(spotDateLimit2 - spotDateLimit3 - utilizedAmt3) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm3);
			
			/* 5. Offsetting offer EUR/GBP trade on spot date, limit is back to the value before step 4 */
			Trade trade4 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade4, lpLe, ddOrg, lpTpForDd);
			
			double spotDateLimit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+spotDateLimit4+ " success : " + cwm4.getStatus() );
			validateCreditUtilizationEvents(cwm4);
			// Measured against spotDateLimit2, the value before step 4, because steps 2 and 3
			// already netted to zero.
			assertEquals("before limit=" + spotDateLimit3 + ",after limit=" + spotDateLimit4, true, (Math.abs(spotDateLimit2 - spotDateLimit4) < CREDIT_CALCULATION_MINIMUM));

		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
}
