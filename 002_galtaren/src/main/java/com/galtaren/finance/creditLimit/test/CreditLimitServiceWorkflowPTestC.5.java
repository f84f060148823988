package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageStatus;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Credit workflow test cases covering bilateral credit undo, swap credit utilization updates
 * and multi-fill credit utilization.
 */
public class CreditLimitServiceWorkflowPTestC extends CreditLimitServicePTestC
{
	/**
	 * Takes credit with both orgs and both counterparty credit settings disabled, then expects the
	 * undo to be rejected. The take still reports success, but nothing is recorded, so there is no
	 * workflow state to undo.
	 */
	public void testUndoBilateralCreditWithBothCreditDisabled()
	{
		try
		{
			init(lpUser);

			// remove test data
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			// disable all credit
			creditAdminSvc.setCreditEnabled(lpOrg, false);
			// Org-level and counterparty-level switches are set separately. Both must be off on
			// each side, or a utilization could still be recorded and the undo would succeed.
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, false);
			creditAdminSvc.setCreditEnabled(fiOrg, false);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, false);

			double tradeAmt = 1000.0d;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// prebook trade
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade);

			assertEquals("Undo Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			// undo prebook
			CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(lpLe, fiLe, trade);

			// Here FAILURE is the expected outcome. A successful undo would mean credit had been
			// recorded while credit was disabled.
			assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.FAILURE);

			// Only the first error is checked. The toArray()[0] call needs at least one error in
			// the failed message, or it throws and the catch block fails the test.
			assertEquals("Message error.", ((ErrorMessage)cwm1.getErrors().toArray()[0]).getCode(), "CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE");

		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
		finally
		{
			// Re-enables all four credit switches even when an assertion fails. Other tests in
			// this class assume credit is on and do not always enable it themselves.
			creditAdminSvc.setCreditEnabled(lpOrg, true);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
			creditAdminSvc.setCreditEnabled(fiOrg, true);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);
		}
	}

	/**
	 * Takes credit for a EUR/USD swap, raises both leg amounts and updates the utilization in
	 * place. The available limit on each value date should then fall by about that leg's increase.
	 */
	public void testCreditUtilizationAmountUpdateOnSwap()
	{
		try
		{
			init(lpUser);

			// remove test data
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			// enable all credit
			creditAdminSvc.setCreditEnabled(lpOrg, true);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
			creditAdminSvc.setCreditEnabled(fiOrg, true);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);

			// define limits
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000.0);
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000.0);
			setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000.0);
			setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000.0);

			// The bilateral subscriptions for EUR/USD and GBP/JPY are registered before credit is
			// taken. The finally block removes subscriptions for both legal entities whether or
			// not the test passes.
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

			double nearTradeAmt = 1000.0d;
			double farTradeAmt = 2000.0d;
			// The near leg settles on spotDate and the far leg two days later. The daily
			// settlement limit is therefore checked separately for each date below.
			Trade trade = prepareSwapTrade(nearTradeAmt, farTradeAmt, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0],
				spotDate, spotDate.addDays(2));

			// take bilateral credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

			DealingLimitCollection col = cwm.getCreditLimitCollection();
			log("col=" + col);

			// Two dealing limits are expected: one for the lp side and one for the fi side of the
			// bilateral check.
			assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			// These pre-update values are the baseline for the differences asserted after the
			// update.
			double availableLpNearLimit = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double availableFiNearLimit = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpNearLimit=" + availableLpNearLimit + ",availableFiNearLimit=" + availableFiNearLimit + ",availableLimit=" + availableLimit);

			// far
			double availableLpFarLimit = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);
			double availableFiFarLimit = getAvailableCreditLimit(fiTpForLp, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);

			log("availableLpFarLimit=" + availableLpFarLimit + ",availableFiFarLimit=" + availableFiFarLimit);

			double nearLegOffset = 1000.0d;
			double farLegOffset = 2000.0d;

			// Raises near 1000 to 2000 and far 2000 to 4000. The expected drop in available credit
			// is 1000 on the near date and 2000 on the far date.
			updateSwapTradeAmount(trade, nearTradeAmt + nearLegOffset, farTradeAmt + farLegOffset, true, false);

			FXMarketDataElement fxMde = staticMds.findSpotConversionMarketDataElement(CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"),
				true);

			// The spread is the offer-bid gap of the EUR/USD spot rate. The updated amounts may be
			// converted at a different side than the original ones, so the assertions tolerate
			// this gap.
			double spread = fxMde.getFXPrice().getOfferFXRate().getSpotRate() - fxMde.getFXPrice().getBidFXRate().getSpotRate();
			// Example: far amount 4000 and a spread of 0.0002 give a tolerance of 0.8, added to
			// CREDIT_CALCULATION_MINIMUM. The far-leg tolerance is also applied to the near leg.
			double spreadOffset = (farTradeAmt + farLegOffset) * spread;
			log("spreadOffset=" + spreadOffset);

			// update bilateral credit
			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralCreditUtilizationAmount(fiLe, lpLe, trade);

			assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

			double availableLpNearLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double availableFiNearLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpNearLimit1=" + availableLpNearLimit1 + ",availableFiNearLimit1=" + availableFiNearLimit1 + ",availableLimit1=" +
				availableLimit1);

			// Checks that (before - after) is close to nearLegOffset, so the limit shrank by the
			// near increase and not by the whole new amount. The message text describes the
			// opposite outcome to what is actually asserted.
			assertEquals("availableLpNearLimit should not be same.",
				Math.abs(availableLpNearLimit - availableLpNearLimit1 - nearLegOffset) < CREDIT_CALCULATION_MINIMUM + spreadOffset, true);

			assertEquals("availableFiLimit should not be same.", 
				Math.abs(availableFiNearLimit - availableFiNearLimit1 - nearLegOffset) < CREDIT_CALCULATION_MINIMUM + spreadOffset, true);

			// far
			double availableLpFarLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);
			double availableFiFarLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);

			log("availableLpFarLimit1=" + availableLpFarLimit1 + ",availableFiFarLimit1=" + availableFiFarLimit1);

			// Same rule on the far value date, where the expected drop is farLegOffset (2000).
			assertEquals("availableLpFarLimit should not be same.",
				Math.abs(availableLpFarLimit - availableLpFarLimit1 - farLegOffset) < CREDIT_CALCULATION_MINIMUM + spreadOffset, true);

			assertEquals("availableFiFarLimit should not be same.",
				Math.abs(availableFiFarLimit - availableFiFarLimit1 - farLegOffset) < CREDIT_CALCULATION_MINIMUM + spreadOffset, true);

			// Only asserts that the bilateral figure moved by more than the minimum, because its
			// currency and the side it reports are not pinned down here.
			assertEquals(
				"availableLimit should not be same.",
				Math.abs(availableLimit.getAmount() - availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
		finally
		{
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}

	/**
	 * The original 1000 trade is replaced by two fills of 200 that are passed separately, so the
	 * original is not part of the fill collection. Utilization should end at 400, freeing 600.
	 */
	public void testMultiFillCreditUtilizationExclTradeInDealCollection()
	{
		try
		{
			init(lpUser);

			// remove test data
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			// define limits
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000.0,
				CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000.0);

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

			// the original trade is excluded from the fill trade collection
			double tradeAmt = 1000.0d;
			Trade originalTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// take bilateral credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, originalTrade);

			DealingLimitCollection col = cwm.getCreditLimitCollection();
			log("col=" + col);

			assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			double avaliableLpAggLimit = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				lpLe, lpTpForFi, fiOrg, spotDate);

			AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				fiLe, fiTpForLp, lpOrg, spotDate);

			AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpLimit=" + availableLpLimit + ",availableFiLimit=" + availableFiLimit + ",availableLimit=" + availableLimit);
			log("avaliableLpAggLimit=" + avaliableLpAggLimit + ",avaliableFiAggLimit=" + avaliableFiAggLimit);

			double fillAmt1 = 200.0d;
			double fillAmt2 = 200.0d;

			Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// The original trade is deliberately left out of this collection. The manager must
			// release its full 1000 and then take only the fills.
			Collection<Trade> fillTradeColl = new ArrayList<Trade>();
			fillTradeColl.add(fillTrade1);
			fillTradeColl.add(fillTrade2);

			// update bilateral credit
			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralMultiFillCredit(fiLe, lpLe, originalTrade, fillTradeColl);

			assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

			// assert credit utilization
			double avaliableLpAggLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				lpLe, lpTpForFi, fiOrg, spotDate);

			AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				fiLe, fiTpForLp, lpOrg, spotDate);

			AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1=" + availableFiLimit1 + ",availableLimit1=" +
				availableLimit1);

			log("avaliableLpAggLimit1=" + avaliableLpAggLimit1 + ",avaliableFiAggLimit1=" +
				avaliableFiAggLimit1);

			assertEquals("availableLpLimit should not be same.",
				Math.abs(availableLpLimit.getAmount() - availableLpLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);

			assertEquals("availableFiLimit should not be same.",
				Math.abs(availableFiLimit.getAmount() - availableFiLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);

			assertEquals(
				"availableLimit should not be same.",
				Math.abs(availableLimit.getAmount() - availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);

			// Expected after = before + (1000 - 200 - 200) = before + 600. Available credit grows
			// because the fills total less than the original. The message text does not match what
			// this assertion checks.
			assertEquals(
				"availableLpLimit should not be same.",
				Math.abs(availableLpLimit.getAmount() + (tradeAmt - fillAmt1 - fillAmt2) - availableLpLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
				true);

			assertEquals(
				"availableFiLimit should not be same.",
				Math.abs(availableFiLimit.getAmount() + (tradeAmt - fillAmt1 - fillAmt2) - availableFiLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
				true);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
		finally
		{
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}

	/**
	 * Same scenario, except the original trade is resized to the first fill and included in the
	 * collection. The result must equal the excluded case: 600 freed.
	 */
	public void testMultiFillCreditUtilizationInclTradeInDealCollection()
	{
		try
		{
			init(lpUser);

			// remove test data
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			// define limits
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000.0,
				CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000.0);

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

			double tradeAmt = 1000.0d;
			Trade originalTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// take bilateral credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, originalTrade);

			DealingLimitCollection col = cwm.getCreditLimitCollection();
			log("col=" + col);

			assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			double avaliableLpAggLimit = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				lpLe, lpTpForFi, fiOrg, spotDate);

			AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				fiLe, fiTpForLp, lpOrg, spotDate);

			AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpLimit=" + availableLpLimit + ",availableFiLimit=" + availableFiLimit + ",availableLimit=" + availableLimit);
			log("avaliableLpAggLimit=" + avaliableLpAggLimit + ",avaliableFiAggLimit=" + avaliableFiAggLimit);

			double fillAmt1 = 200.0d;
			double fillAmt2 = 200.0d;

			// Resizes the original to 200 before the update. The manager must therefore treat the
			// original as one fill and not count its old 1000 again.
			updateTradeAmount(originalTrade, fillAmt1, true, false);

			Trade fillTrade1 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			Collection<Trade> fillTradeColl = new ArrayList<Trade>();
			// The original trade appears both as the trade being filled and inside the fill list.
			// This is the case that separates this test from the excluded one.
			fillTradeColl.add(originalTrade);
			fillTradeColl.add(fillTrade1);

			// update bilateral credit
			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralMultiFillCredit(fiLe, lpLe, originalTrade, fillTradeColl);

			assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

			// assert credit utilization
			double avaliableLpAggLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				lpLe, lpTpForFi, fiOrg, spotDate);

			AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				fiLe, fiTpForLp, lpOrg, spotDate);

			AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1=" + availableFiLimit1 + ",availableLimit1=" +
				availableLimit1);

			log("avaliableLpAggLimit1=" + avaliableLpAggLimit1 + ",avaliableFiAggLimit1=" + avaliableFiAggLimit1);

			assertEquals(
				"availableLpLimit should not be same.",
				Math.abs(availableLpLimit.getAmount() - availableLpLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);

			assertEquals(
				"availableFiLimit should not be same.",
				Math.abs(availableFiLimit.getAmount() - availableFiLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);

			assertEquals(
				"availableLimit should not be same.",
				Math.abs(availableLimit.getAmount() - availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);

			// The same 600 release is expected as when the original is excluded. Any double
			// counting of the original trade would break this.
			assertEquals(
					"availableLpLimit should not be same.",
					Math.abs(availableLpLimit.getAmount() + (tradeAmt - fillAmt1 - fillAmt2) - availableLpLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
					true);

				assertEquals(
					"availableFiLimit should not be same.",
					Math.abs(availableFiLimit.getAmount() + (tradeAmt - fillAmt1 - fillAmt2) - availableFiLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
					true);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
		finally
		{
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}
}
