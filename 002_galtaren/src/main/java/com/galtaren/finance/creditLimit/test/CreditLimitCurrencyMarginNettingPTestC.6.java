package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Tests netting of the gross-notional aggregate limit between a credit provider and one
 * counterparty. Each test first clears existing utilization events and sets both the daily
 * settlement and aggregate limits to 10000, so results do not depend on earlier tests or run
 * order.
 */
public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC
{
	public void testSimpleAggregateLimitNetting()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			Trade trade = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			double limit1 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + limit1 + 
					" success : " + cwm.getStatus());

			// With no limit-currency conversion the trade amount is used as is. Example: 10000 -
			// 9000 - 1000 = 0, which is below the tolerance.
			assertEquals(
					"before limit=" + limit0 + ",limitAfter=" + limit1,
					true,
					Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM); 
			validateCreditUtilizationEvents(cwm);
			
			Trade trade1 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : " + limit2 + 
					" success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);

			// Opposite-side trades of equal size on the same value date net to zero. Example:
			// 10000 before, 9000 after the bid, and back to 10000 after the offer.
			assertEquals(
					"before limit=" + limit1 + ",after limit=" + limit2,
					true,
					Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}
	
	public void testAggregateLimitWithDifferentValueDates()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			Trade trade = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			double limit1 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + limit1 + 
					" success : " + cwm.getStatus());

			assertEquals(
					"before limit=" + limit0 + ",limitAfter=" + limit1,
					true,
					Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM); 
			validateCreditUtilizationEvents(cwm);
			
			Trade trade1 = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second bid trade take Credit : " + limit2 + 
					" success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);

			// The limit is always read on spotDate, but a trade on the next value date still
			// lowers it by the full amount. This shows the aggregate limit is not split per day.
			assertEquals(
					"before limit=" + limit1 + ",after limit=" + limit2,
					true,
					Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

			Trade trade2 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit3 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after third offer trade take Credit : " + limit3 + 
					" success : " + cwm2.getStatus());
			validateCreditUtilizationEvents(cwm2);

			// The offer only nets against the bid on the same value date, spotDate + 1. The limit
			// goes back to the level after the first trade and not to the start.
			assertEquals(
					"before limit=" + limit2 + ",after limit=" + limit3,
					true,
					Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);

			Trade trade3 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			double limit4 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after fourth offer trade take Credit : " + limit4 + 
					" success : " + cwm3.getStatus());
			validateCreditUtilizationEvents(cwm3);

			// The last offer nets the remaining spotDate bid, so the limit returns to its starting
			// value. Four trades with net zero leave no utilization.
			assertEquals(
					"before limit=" + limit3 + ",after limit=" + limit4,
					true,
					Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}
	
	public void testAggregateLimitWithFXRateConversion()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			Trade trade = 
				prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			// The expected utilization is the EUR amount converted into the limit currency. It is
			// worked out before takeCredit so the assertions do not depend on the trade itself.
			double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			double limit1 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + limit1 + 
					" success : " + cwm.getStatus());

			// Utilization is compared with the converted amount, not with tradeAmt, because the
			// limit is kept in the limit currency.
			assertEquals(
					"before limit=" + limit0 + ",limitAfter=" + limit1,
					true,
					Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM); 
			validateCreditUtilizationEvents(cwm);
			
			Trade trade1 = 
				prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second bid trade take Credit : " + limit2 + 
					" success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);

			assertEquals(
					"before limit=" + limit1 + ",after limit=" + limit2,
					true,
					Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

			Trade trade2 = 
				prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit3 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after third offer trade take Credit : " + limit3 + 
					" success : " + cwm2.getStatus());
			validateCreditUtilizationEvents(cwm2);

			assertEquals(
					"before limit=" + limit2 + ",after limit=" + limit3,
					true,
					Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);

			Trade trade3 = 
				prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			double limit4 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after fourth offer trade take Credit : " + limit4 + 
					" success : " + cwm3.getStatus());
			validateCreditUtilizationEvents(cwm3);

			assertEquals(
					"before limit=" + limit3 + ",after limit=" + limit4,
					true,
					Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}

	public void testAggregateLimitWithNoCreditLimitCurrency()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			// The limits are set in the opposite order from the earlier tests. This checks that
			// the result does not depend on the order in which they are configured.
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			Trade trade = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			// For EUR/GBP the expected utilization is based on the GBP leg converted into the
			// limit currency. Change the currency here if the pair or the netting leg changes.
			double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + limit1 + 
					" success : " + cwm.getStatus());

			assertEquals(
					"before limit=" + limit0 + ",limitAfter=" + limit1,
					true,
					Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM); 
			validateCreditUtilizationEvents(cwm);
			
			Trade trade1 = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second bid trade take Credit : " + limit2 + 
					" success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);

			assertEquals(
					"before limit=" + limit1 + ",after limit=" + limit2,
					true,
					Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

			Trade trade2 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit3 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after third offer trade take Credit : " + limit3 + 
					" success : " + cwm2.getStatus());
			validateCreditUtilizationEvents(cwm2);

			assertEquals(
					"before limit=" + limit2 + ",after limit=" + limit3,
					true,
					Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);

			Trade trade3 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			double limit4 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after fourth offer trade take Credit : " + limit4 + 
					" success : " + cwm3.getStatus());
			validateCreditUtilizationEvents(cwm3);

			assertEquals(
					"before limit=" + limit3 + ",after limit=" + limit4,
					true,
					Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}

	public void testAggregateLimitReserve()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid reserve Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			Request request = 
				prepareSingleLegRequest(
						prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, 
								bidRates[0], spotDate));
			CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			// This is computed after the reservation on the EUR leg. A failed reserve would show
			// up as a mismatch in the assertion below, not as an exception.
			double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
			log("Credit limit after first reserve Credit : " + limit1 + 
					" success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);
			printCurrencyPositions(cwm);

			assertEquals(
					"before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1,
					true,
					Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
			// In this file the expected and actual values are swapped in assertEquals. Only the
			// boolean result matters for the test.
			assertEquals("success=" + cwm.getStatusName(), 
					cwm.getStatus().equals(MessageStatus.SUCCESS), true);
			validateCreditUtilizationEvents(cwm);

			// Undoing the reserve must release all of the reserved amount, bringing the limit back
			// to limit0.
			CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
			printCurrencyPositions(cwm1);
			// The check uses limit0, not limit1, so any amount left over from the reserve would
			// fail it.
			assertEquals(
					"Reserve amount should be zero. ",
					true,
					Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("success=" + cwm1.getStatusName(), 
					cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}

	public void testAggregateLimitReserveFailure()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid reserve Credit : " + limit0);
			
			// The amount is set 1000 above the whole available limit so the reservation cannot
			// fit. Example: available 10000 gives a 11000 request.
			double tradeAmt = limit0 + 1000.0;
			Request request = 
				prepareSingleLegRequest(
						prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, 
								bidRates[0], spotDate));
			CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			log("Credit limit after first reserve Credit : " + limit1 + " success : " + 
					cwm.getStatus() + ",before=" + limit0);
			printCurrencyPositions(cwm);

			// A rejected reservation must leave the available limit unchanged; any partial
			// utilization left behind would fail this check.
			assertEquals(
					"before limit=" + limit0 + ",limit after=" + limit1,
					true,
					Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
			// The status is expected to be something other than SUCCESS. The checks on the limit
			// and the events still run against the returned message.
			assertEquals("success=" + cwm.getStatusName(), 
					cwm.getStatus().equals(MessageStatus.SUCCESS), false);
			validateCreditUtilizationEvents(cwm);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}
}
