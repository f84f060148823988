package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * JUnit to test credit limits workflows
 *
 */

public class CreditLimitPBCoverPTestC
	extends CreditLimitServicePTestC
{
	
	/**
	 * Takes credit for one 1000 EUR/USD trade between fiLe and lpLe, then undoes it. Only
	 * takerTpForLp has prime brokerage credit switched on. The test checks which of twelve
	 * counterparty lines move, on both the gross notional (aggregate) and daily settlement
	 * classifications. Lines 0, 1, 8 and 10 must each drop by exactly the trade amount. The other
	 * eight must stay as they were. After the undo, all twelve must be back at their pre-trade
	 * values.
	 */
	public void testMaskedLPTakeCreditWithTakerPBOnlyEnabled(
		)
	{
		
		try
		{

			// The masked org setup runs before init(fiUser), which sets up the user context for
			// the rest of the test.
			initMaskedOrg();

			init(fiUser);
			
			// Utilization events from earlier runs are removed on all four orgs. This keeps
			// existing utilization from reducing the available amounts that the limits set below
			// are meant to provide.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
			
			// Create credit data
			
			final double tradeDailyLimit = 1000000;
			// Daily and aggregate limits are both 1,000,000, which is far above the 1000 trade. No
			// line can run out of credit, so every moved line must move by exactly tradeAmt.
			final double dailyLimit = tradeDailyLimit;
			final double aggregateLimit = dailyLimit;
			
			// Credit is enabled at org level here. The relationship-level enables that follow are
			// set per trading party for each org.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			
			// Bilateral Relationship
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			// The taker's relationship toward its prime broker is enabled here. The limits set on
			// takerTpForTakerPb below are checked as line 0.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			
			// Taker PB Relationship
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			// The relationship from the taker prime broker to the maker prime broker is enabled
			// here. It is checked as line 2 and must not move.
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

			// Maker PB Relationship
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
			// The relationship from the maker prime broker toward the taker is enabled here. It is
			// checked as line 9 and must not move.
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);

			// Bilateral Relationship
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			// The maker's relationship toward its prime broker is enabled here. It is checked as
			// line 5 and must not move.
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
			
			// Taker Limits for Taker PB
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			// Each relationship gets a daily limit on DAILY_SETTLEMENT_CLASSIFICATION and an
			// aggregate limit on GROSS_NOTIONAL_CLASSIFICATION. Both classifications are asserted
			// for every line.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// Taker PB Limits
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			// The taker prime broker's line toward the taker is checked as line 1. It is expected
			// to drop by the trade amount.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			// The taker prime broker's line toward the maker is checked as line 8. It is expected
			// to drop by the trade amount.
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// Maker PB Limits
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			
			// Maker Limits
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(makerOrg, makerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			// The maker's line toward the taker prime broker is checked as line 10. It is expected
			// to drop by the trade amount.
			setCalcAndLimit(makerOrg, makerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// Taker Limits for Maker PB
			setCalcAndLimit(takerOrg, takerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			// The taker's line toward the maker prime broker is checked as line 11. It must stay
			// unchanged.
			setCalcAndLimit(takerOrg, takerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// Both flags are written in a separate unit of work so they are committed before any
			// credit is taken. The taker side has prime brokerage credit used set to true and the
			// provider side set to false. That one-sided setup is the case this test exercises, so
			// changing either flag changes which lines are expected to move.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			// TradingPartyC objects come back read-only unless that class is removed from the
			// read-only set. Registering them while still read-only would not let the flag changes
			// be committed.
			uow.removeReadOnlyClass(TradingPartyC.class);
			// The edits go on the registered clone returned by registerObject, not on takerTpForLp
			// itself. Setting the flag on the original object would not be part of what the commit
			// writes.
			TradingParty tpu = (TradingParty) uow.registerObject(takerTpForLp);
			tpu.setPrimeBrokerageCreditUsed(true);
			tpu = (TradingParty) uow.registerObject(lpTpForTaker);
			tpu.setPrimeBrokerageCreditUsed(false);
			uow.commit();
			
			// Make sure available credit is in USD since the trades done will be in that currency.
			
			Currency usdCurrency = CurrencyFactory.getCurrency("USD");
			
			// Available amounts are compared directly against tradeAmt. That only holds if every
			// line on the traded path keeps its limit in USD. Each org whose limit currency is not
			// USD gets USD as its default limit currency.
			Currency currency0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
			if (!currency0.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usdCurrency);
				// Reinitialize runs after changing the default currency so the new currency is
				// used by the credit calculations that follow.
				creditAdminSvc.reinitialize(takerOrg);
			}
			Currency currency1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!currency1.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usdCurrency);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			// This is the second check against takerPbOrg, made from its relationship with
			// makerPbOrg. If the first check already switched the org to USD, this condition is
			// false and nothing more happens.
			Currency currency2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
			if (!currency2.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usdCurrency);
				creditAdminSvc.reinitialize(takerPbOrg);
			}			
			Currency currency3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
			if (!currency3.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usdCurrency);
				creditAdminSvc.reinitialize(makerPbOrg);
			}
			Currency currency4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
			if (!currency4.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(makerOrg, usdCurrency);
				creditAdminSvc.reinitialize(makerOrg);
			}
						
			// Start of testing workflows
			
			// FI take limit. First get available limits
			double tradeAmt = 1000.0;
			
			// Every value is captured before the trade, and later asserts compare differences
			// against it. The checks therefore hold whatever the configured starting limits are.
			// For example, 1,000,000 before and 999,000 after gives a difference of exactly
			// tradeAmt.
			double tpULtoTPaggr0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoTPaggr2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoMaggr4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoTPaggr5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoULaggr6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoULaggr7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoTPaggr10 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpaggr11 = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			// Daily values are read for spotDate, the same date the trade is prepared with. The
			// daily snapshot has the same twelve lines, in the same order, as the aggregate one
			// above.
			double tpULtoTPdaily0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoTPdaily2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoMdaily4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoTPdaily5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoULdaily6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoULdaily7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoTPdaily10 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpdaily11 = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// The trade value date is spotDate, which is the date every snapshot reads. A trade on
			// a different date would leave the spotDate daily readings unchanged.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false,
				 "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);		
			// The call must report MessageStatus.SUCCESS. The per-line checks below are only
			// meaningful if credit was actually taken.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
			
			// The post-trade snapshot must read the same lines in the same order as the pre-trade
			// snapshot. The asserts pair values by index.
			double tpULtoTPaggr0After = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr1After = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoTPaggr2After = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr3After = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoMaggr4After = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoTPaggr5After = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoULaggr6After = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoULaggr7After = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr8After = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr9After = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoTPaggr10After = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpaggr11After = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double tpULtoTPdaily0After = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily1After = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoTPdaily2After = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily3After = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoMdaily4After = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoTPdaily5After = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoULdaily6After = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoULdaily7After = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily8After = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily9After = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoTPdaily10After = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpdaily11After = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// ULtoTP maker to FI decrease that match trade
			assertEquals("aggregateLimitBefore0=" + tpULtoTPaggr0 + ",aggregateLimitAfter0=" + tpULtoTPaggr0After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPaggr0 - tpULtoTPaggr0After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI decrease that match trade
			assertEquals("aggregateLimitBefore1=" + tpPBtoUaggr1 + ",aggregateLimitAfter1=" + tpPBtoUaggr1After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUaggr1 - tpPBtoUaggr1After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing change
			assertEquals("aggregateLimitBefore2=" + tpPBtoTPaggr2 + ",aggregateLimitAfter2=" + tpPBtoTPaggr2After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoTPaggr2 - tpPBtoTPaggr2After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing change
			assertEquals("aggregateLimitBefore3=" + tpPBtoUaggr3 + ",aggregateLimitAfter3=" + tpPBtoUaggr3After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUaggr3 - tpPBtoUaggr3After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing change
			assertEquals("aggregateLimitBefore4=" + tpULtoMaggr4 + ",aggregateLimitAfter4=" + tpULtoMaggr4After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoMaggr4 - tpULtoMaggr4After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing change
			assertEquals("aggregateLimitBefore5=" + tpMLtoTPaggr5 + ",aggregateLimitAfter5=" + tpMLtoTPaggr5After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoTPaggr5 - tpMLtoTPaggr5After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitBefore6=" + tpULtoULaggr6 + ",aggregateLimitAfter6=" + tpULtoULaggr6After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoULaggr6 - tpULtoULaggr6After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitBefore7=" + tpMLtoULaggr7 + ",aggregateLimitAfter7=" + tpMLtoULaggr7After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoULaggr7 - tpMLtoULaggr7After) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI decrease that match trade
			assertEquals("aggregateLimitBefore8=" + tpPBtoPBaggr8 + ",aggregateLimitAfter8=" + tpPBtoPBaggr8After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBaggr8 - tpPBtoPBaggr8After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitBefore9=" + tpPBtoPBaggr9 + ",aggregateLimitAfter9=" + tpPBtoPBaggr9After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBaggr9 - tpPBtoPBaggr9After) < CREDIT_CALCULATION_MINIMUM);
			// ULtoTP maker to FI decrease that match trade
			assertEquals("aggregateLimitBefore10=" + tpULtoTPaggr10 + ",aggregateLimitAfter10=" + tpULtoTPaggr10After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPaggr10 - tpULtoTPaggr10After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitBefore11=" + tpaggr11 + ",aggregateLimitAfter11=" + tpaggr11After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpaggr11 - tpaggr11After) < CREDIT_CALCULATION_MINIMUM);


			// ULtoTP maker to FI decrease that match trade
			assertEquals("dailyLimitBefore0=" + tpULtoTPdaily0 + ",dailyLimitAfter0=" + tpULtoTPdaily0After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPdaily0 - tpULtoTPdaily0After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI decrease that match trade
			assertEquals("dailyLimitBefore1=" + tpPBtoUdaily1 + ",dailyLimitAfter1=" + tpPBtoUdaily1After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUdaily1 - tpPBtoUdaily1After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// PBtoTP "taker" to "maker" nothing
			assertEquals("dailyLimitBefore2=" + tpPBtoTPdaily2 + ",dailyLimitAfter2=" + tpPBtoTPdaily2After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoTPdaily2 - tpPBtoTPdaily2After) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU "maker" to "taker" nothing
			assertEquals("dailyLimitBefore3=" + tpPBtoUdaily3 + ",dailyLimitAfter3=" + tpPBtoUdaily3After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUdaily3 - tpPBtoUdaily3After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore4=" + tpULtoMdaily4 + ",dailyLimitAfter4=" + tpULtoMdaily4After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoMdaily4 - tpULtoMdaily4After) < CREDIT_CALCULATION_MINIMUM);
			// MLtoTP "taker" to "maker" nothing
			assertEquals("dailyLimitBefore5=" + tpMLtoTPdaily5 + ",dailyLimitAfter5=" + tpMLtoTPdaily5After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoTPdaily5 - tpMLtoTPdaily5After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore6=" + tpULtoULdaily6 + ",dailyLimitAfter6=" + tpULtoULdaily6After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoULdaily6 - tpULtoULdaily6After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore7=" + tpMLtoULdaily7 + ",dailyLimitAfter7=" + tpMLtoULdaily7After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoULdaily7 - tpMLtoULdaily7After) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI decrease that match trade
			assertEquals("dailyLimitBefore8=" + tpPBtoPBdaily8 + ",dailyLimitAfter8=" + tpPBtoPBdaily8After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBdaily8 - tpPBtoPBdaily8After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore9=" + tpPBtoPBdaily9 + ",dailyLimitAfter9=" + tpPBtoPBdaily9After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBdaily9 - tpPBtoPBdaily9After) < CREDIT_CALCULATION_MINIMUM);
			// ULtoTP maker to FI decrease that match trade
			assertEquals("dailyLimitBefore10=" + tpULtoTPdaily10 + ",dailyLimitAfter10=" + tpULtoTPdaily10After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPdaily10 - tpULtoTPdaily10After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore11=" + tpdaily11 + ",dailyLimitAfter11=" + tpdaily11After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpdaily11 - tpdaily11After) < CREDIT_CALCULATION_MINIMUM);
			
			// The undo status is only logged, not asserted. A failed undo shows up through the
			// restore checks that follow.
			cwm = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
			log("Message status after undo credit=" + cwm.getStatus());
		
			// The restore asserts compare these values with the original pre-trade values, not
			// with the post-trade ones. The failure messages print the After and AfterUndo values.
			// For example, 1,000,000 before and 999,000 after must return to within
			// CREDIT_CALCULATION_MINIMUM of 1,000,000.
			double tpULtoTPaggr0AfterUndo = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr1AfterUndo = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoTPaggr2AfterUndo = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr3AfterUndo = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoMaggr4AfterUndo = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoTPaggr5AfterUndo = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoULaggr6AfterUndo = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoULaggr7AfterUndo = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr8AfterUndo = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr9AfterUndo = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoTPaggr10AfterUndo = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpaggr11AfterUndo = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			// If the undo did not release the daily settlement amount, lines 0, 1, 8 and 10 would
			// still be 1000 below their starting values here.
			double tpULtoTPdaily0AfterUndo = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily1AfterUndo = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoTPdaily2AfterUndo = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily3AfterUndo = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoMdaily4AfterUndo = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoTPdaily5AfterUndo = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoULdaily6AfterUndo = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoULdaily7AfterUndo = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily8AfterUndo = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily9AfterUndo = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoTPdaily10AfterUndo = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpdaily11AfterUndo = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		
			// ULtoTP to FI should equal before
			assertEquals("aggregateLimitAfter0=" + tpULtoTPaggr0After + ",aggregateLimitAfterUndo0=" + tpULtoTPaggr0AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPaggr0 - tpULtoTPaggr0AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU  to FI should equal before
			assertEquals("aggregateLimitAfter1=" + tpPBtoUaggr1After + ",aggregateLimitAfterUndo1=" + tpPBtoUaggr1AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUaggr1 - tpPBtoUaggr1AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoTP "taker" to "maker" Nothing
			assertEquals("aggregateLimitAfter2=" + tpPBtoTPaggr2After + ",aggregateLimitAfterUndo2=" + tpPBtoTPaggr2AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoTPaggr2 - tpPBtoTPaggr2AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU "maker" to "taker" Nothing
			assertEquals("aggregateLimitAfter3=" + tpPBtoUaggr3After + ",aggregateLimitAfterUndo3=" + tpPBtoUaggr3AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUaggr3 - tpPBtoUaggr3AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitAfter4=" + tpULtoMaggr4After + ",aggregateLimitAfterUndo4=" + tpULtoMaggr4AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoMaggr4 - tpULtoMaggr4AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// MLtoTP "taker" to "maker" Nothing
			assertEquals("aggregateLimitAfter5=" + tpMLtoTPaggr5After + ",aggregateLimitAfterUndo5=" + tpMLtoTPaggr5AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoTPaggr5 - tpMLtoTPaggr5AfterUndo) < CREDIT_CALCULATION_MINIMUM);

			// Nothing changed
			assertEquals("aggregateLimitAfter6=" + tpULtoULaggr6After + ",aggregateLimitAfterUndo6=" + tpULtoULaggr6AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoULaggr6 - tpULtoULaggr6AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing changed
			assertEquals("aggregateLimitAfter7=" + tpMLtoULaggr7After + ",aggregateLimitAfterUndo7=" + tpMLtoULaggr7AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoULaggr7 - tpMLtoULaggr7AfterUndo) < CREDIT_CALCULATION_MINIMUM);

			// PBto PB should be reset
			assertEquals("aggregateLimitAfter8=" + tpPBtoPBaggr8After + ",aggregateLimitAfterUndo8=" + tpPBtoPBaggr8AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBaggr8 - tpPBtoPBaggr8AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBto PB BtoU - should be reset
			assertEquals("aggregateLimitAfter9=" + tpPBtoPBaggr9After + ",aggregateLimitAfterUndo9=" + tpPBtoPBaggr9AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBaggr9 - tpPBtoPBaggr9AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// ULtoTP should go back up during undo
			assertEquals("aggregateLimitAfter10=" + tpULtoTPaggr10After + ",aggregateLimitAfterUndo10=" + tpULtoTPaggr10AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPaggr10 - tpULtoTPaggr10AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitAfter11=" + tpaggr11After + ",aggregateLimitAfterUndo11=" + tpaggr11AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpaggr11 - tpaggr11AfterUndo) < CREDIT_CALCULATION_MINIMUM);

			// ULtoTP maker to FI should equal before
			assertEquals("dailyLimitAfter0=" + tpULtoTPdaily0After + ",dailyLimitAfterUndo0=" + tpULtoTPdaily0AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPdaily0 - tpULtoTPdaily0AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI should equal before
			assertEquals("dailyLimitAfter1=" + tpPBtoUdaily1After + ",dailyLimitAfterUndo1=" + tpPBtoUdaily1AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUdaily1 - tpPBtoUdaily1AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoTP "taker" to "maker" should equal before
			assertEquals("dailyLimitAfter2=" + tpPBtoTPdaily2After + ",dailyLimitAfterUndo2=" + tpPBtoTPdaily2AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoTPdaily2 - tpPBtoTPdaily2AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU "maker" to "taker" Nothing
			assertEquals("dailyLimitAfter3=" + tpPBtoUdaily3After + ",dailyLimitAfterUndo3=" + tpPBtoUdaily3AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUdaily3 - tpPBtoUdaily3AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter4=" + tpULtoMdaily4After + ",dailyLimitAfterUndo4=" + tpULtoMdaily4AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoMdaily4 - tpULtoMdaily4AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// MLtoTP "taker" to "maker" Nothing
			assertEquals("dailyLimitAfter5=" + tpMLtoTPdaily5After + ",dailyLimitAfterUndo5=" + tpMLtoTPdaily5AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoTPdaily5 - tpMLtoTPdaily5AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter6=" + tpULtoULdaily6After + ",dailyLimitAfterUndo6=" + tpULtoULdaily6AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoULdaily6 - tpULtoULdaily6AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter7=" + tpMLtoULdaily7After + ",dailyLimitAfterUndo7=" + tpMLtoULdaily7AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoULdaily7 - tpMLtoULdaily7AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBto PB should equal before
			assertEquals("dailyLimitAfter8=" + tpPBtoPBdaily8After + ",dailyLimitAfterUndo8=" + tpPBtoPBdaily8AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBdaily8 - tpPBtoPBdaily8AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter9=" + tpPBtoPBdaily9After + ",dailyLimitAfterUndo9=" + tpPBtoPBdaily9AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBdaily9 - tpPBtoPBdaily9AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// ULtoTP maker to FI should equal before
			assertEquals("dailyLimitAfter10=" + tpULtoTPdaily10After + ",dailyLimitAfterUndo10=" + tpULtoTPdaily10AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPdaily10 - tpULtoTPdaily10AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter11=" + tpdaily11After + ",dailyLimitAfterUndo11=" + tpdaily11AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpdaily11 - tpdaily11AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			
		}
		catch (Exception e)
		{
			// Any exception, including one from setup, fails the test. The stack trace is printed
			// first so the cause is visible.
			e.printStackTrace();
			fail();
		}
	}
		
}
