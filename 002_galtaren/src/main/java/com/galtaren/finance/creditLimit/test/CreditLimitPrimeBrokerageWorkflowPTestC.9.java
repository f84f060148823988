package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.workflow.dealing.DealingLimit;

/**
 * Tests of the prime brokerage credit workflow: credit limits are set up across the taker,
 * maker and prime brokerage organisations, available limits are checked before and after
 * taking and undoing a bilateral credit, and the credit enablement flags are restored.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

/**
	 * Tests prime brokerage credit with the credit of the LP side disabled.
	 */
	public void testSimplePrimeBrokerageCreditLPSideDisabled() {
		try {
			init(fiUser);
			// Existing utilization events are cleared for all four organisations, so available
			// limits start from the configured values and are not reduced by earlier runs.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
			double dailyLimit = 1000000.D;
			double aggregateLimit = 1000000.D;
			//setup flags.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
			//Need to setup limit currencies, in order to ensure they are all USD
			Currency usd = CurrencyFactory.getCurrency("USD");
			Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
			// Each limit currency is forced to USD, so that the USD limits set below and the
			// amounts compared later are all in one currency. Only the owning organisation is
			// changed and reinitialized, and only when it differs.
			if (!limitCcy0.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
				creditAdminSvc.reinitialize(takerOrg);
			}
			Currency limitCcy1 =
					CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!limitCcy1.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			// takerPbOrg may already have been switched by the previous check. In that case this
			// comparison finds USD and skips the second reinitialize.
			Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
			if (!limitCcy2.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			Currency limitCcy3 =
					CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
			if (!limitCcy3.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
				creditAdminSvc.reinitialize(makerPbOrg);
			}
			Currency limitCcy4 =
					CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
			if (!limitCcy4.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
				creditAdminSvc.reinitialize(makerOrg);
			}
			// Most relationships get 100000. The maker-side chain is given larger limits:
			// makerPbTpForMaker 3000000, makerTpForMakerPb 2000000 and takerTpForMaker 1000000.
			// This keeps the trade amount well within every limit.
			setCalcAndLimit(takerOrg,
					takerTpForTakerPb,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerOrg,
					takerTpForTakerPb,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForTaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForTaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForMakerPb,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForMakerPb,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForTakerPb,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForTakerPb,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForMaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit * 3);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForMaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit * 3);
			setCalcAndLimit(makerOrg,
					makerTpForMakerPb,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit * 2);
			setCalcAndLimit(makerOrg,
					makerTpForMakerPb,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit * 2);
			setCalcAndLimit(takerOrg,
					takerTpForMaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit);
			// The aggregate limit for takerTpForMaker uses dailyLimit. Since both values are
			// 1000000, the result is the same as using aggregateLimit.
			setCalcAndLimit(takerOrg,
					takerTpForMaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					dailyLimit);
			setCalcAndLimit(makerOrg,
					makerTpForTaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerOrg,
					makerTpForTaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForMaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForMaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForTaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForTaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			// The trade amount stays far below the smallest limit of 100000, so the take is
			// expected to succeed and the decrease to equal the amount exactly.
			double tradeAmt = 1000.d;
			// These snapshots are taken after all limits are set and before setupTakerPBOnly and
			// the trade. All later checks are measured relative to them.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitBefore0 =
					getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 =
					getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 =
					getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 =
					getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			//set up the flags.
			setupTakerPBOnly();
			//The bilateral limit between takerLe and makerLe in USD/CHF shall be the minimum of each
			//counterparty limit.
			Currency chf = CurrencyFactory.getCurrency("CHF");
			DealingLimit dealingLimit =
					CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, usd, chf, false);
			DealingLimit takerCreditForTakerPb =
					CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(takerLe, takerTpForTakerPb, takerPbOrg, spotDate, usd, chf, false);
			DealingLimit takerPbCreditForMaker =
					CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(takerPbLe, takerPbTpForMaker, makerOrg, spotDate, usd, chf, false);
			DealingLimit makerCreditForTaker =
					CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(makerLe, makerTpForTaker, takerOrg, spotDate, usd, chf, false);
			log("dealingLimit=" + dealingLimit +
					",takerCreditForTakerPb=" + takerCreditForTakerPb +
					",takerPbCreditForMaker=" + takerPbCreditForMaker +
					",makerCreditForTaker" + makerCreditForTaker);
			// This is the smaller of the taker-to-prime-broker and prime-broker-to-maker bid
			// limits. It is combined with the maker's limit next, so the result is the minimum of
			// all three.
			double minBidLimit1
					= takerCreditForTakerPb.getBidLimit() > takerPbCreditForMaker.getBidLimit() ?
					takerPbCreditForMaker.getBidLimit() : takerCreditForTakerPb.getBidLimit();
			double minBidLimit = minBidLimit1 > makerCreditForTaker.getBidLimit() ?
					makerCreditForTaker.getBidLimit() : minBidLimit1;
			double minOfferLimit1
					= takerCreditForTakerPb.getOfferLimit() > takerPbCreditForMaker.getOfferLimit() ?
					takerPbCreditForMaker.getOfferLimit() : takerCreditForTakerPb.getOfferLimit();
			double minOfferLimit =
					minOfferLimit1 > makerCreditForTaker.getOfferLimit() ? makerCreditForTaker.getOfferLimit() : minOfferLimit1;
			// The bilateral dealing limit for USD/CHF must equal the minimum of the three
			// one-sided limits, separately for bid and offer. Both sides compare exact doubles,
			// without the tolerance used below.
			assertEquals(
					"bid limit should be equal to min of three limits.",
					Double.valueOf(dealingLimit.getBidLimit()),
					Double.valueOf(minBidLimit));
			assertEquals(
					"offer limit should be equal to min of three limits.",
					Double.valueOf(dealingLimit.getOfferLimit()),
					Double.valueOf(minOfferLimit));
			//now, an actual trade in EUR/USD.
			Trade trade =
					prepareSingleLegTrade(
							tradeAmt,
							true,
							false,
							"EUR/USD",
							takerOrg,
							takerTpForMaker,
							bidRates[0],
							spotDate);
			// Credit is taken bilaterally between the two legal entities. The status must be
			// SUCCESS for the limit deltas below to be meaningful.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
			assertEquals(
					"Message success status=" + cwm.getStatus(),
					cwm.getStatus(),
					MessageStatus.SUCCESS);
			double aggregateLimitAfter0
					= getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1
					= getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2
					= getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3
					= getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4
					= getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5
					= getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter6
					= getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter7
					= getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter8
					= getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter9
					= getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfter0
					= getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1
					= getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2
					= getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3
					= getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4
					= getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5
					= getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter6
					= getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter7
					= getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter8
					= getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter9
					= getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// After the trade only three relationships are expected to lose exactly tradeAmt:
			// takerTpForTakerPb (index 0), makerTpForTaker (index 7) and takerPbTpForMaker (index
			// 8). Every other pair must stay unchanged, for both the aggregate and the daily
			// classification. Example: if aggregateLimitBefore0 is 100000, aggregateLimitAfter0
			// must be 99000 within CREDIT_CALCULATION_MINIMUM.
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 +
					",aggregateLimitAfter0=" + aggregateLimitAfter0 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// The taker prime broker's limit against the taker is expected to stay untouched by
			// this bilateral take. Only its limit against the maker (index 8) moves.
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 +
					",aggregateLimitAfter1=" + aggregateLimitAfter1 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 +
					",aggregateLimitAfter2=" + aggregateLimitAfter2 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 +
					",aggregateLimitAfter3=" + aggregateLimitAfter3 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			// The maker prime broker relationships (indexes 3, 4 and 9) and the maker's limit to
			// its prime broker (index 5) are asserted unchanged. Changing which relationships take
			// credit would break these assertions.
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 +
					",aggregateLimitAfter4=" + aggregateLimitAfter4 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 +
					",aggregateLimitAfter5=" + aggregateLimitAfter5 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 +
					",aggregateLimitAfter6=" + aggregateLimitAfter6 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 +
					",aggregateLimitAfter7=" + aggregateLimitAfter7 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 +
					",aggregateLimitAfter8=" + aggregateLimitAfter8 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore8 - aggregateLimitAfter8 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 +
					",aggregateLimitAfter9=" + aggregateLimitAfter9 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore9 - aggregateLimitAfter9) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 +
					",dailyLimitAfter0=" + dailyLimitAfter0 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 +
					",dailyLimitAfter1=" + dailyLimitAfter1 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 +
					",dailyLimitAfter2=" + dailyLimitAfter2 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 +
					",dailyLimitAfter3=" + dailyLimitAfter3 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 +
					",dailyLimitAfter4=" + dailyLimitAfter4 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 +
					",dailyLimitAfter5=" + dailyLimitAfter5 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 +
					",dailyLimitAfter6=" + dailyLimitAfter6 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore6 - dailyLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 +
					",dailyLimitAfter7=" + dailyLimitAfter7 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 +
					",dailyLimitAfter8=" + dailyLimitAfter8 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore8 - dailyLimitAfter8 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 +
					",dailyLimitAfter9=" + dailyLimitAfter9 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore9 - dailyLimitAfter9) < CREDIT_CALCULATION_MINIMUM);
			//Undo the trade, which shall recover the limits at the same time.
			CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
			log("Message status after undo credit=" + undoCwm.getStatus());
			assertEquals(
					"Message status after undo credit should be success.",
					undoCwm.getStatus() == MessageStatus.SUCCESS,
					true);
			double aggregateLimitAfterUndo0
					= getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo1
					= getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo2
					= getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo3
					= getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo4
					= getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo5
					= getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo6
					= getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo7
					= getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo8
					= getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo9
					= getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfterUndo0
					= getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo1
					= getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo2
					= getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo3
					= getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo4
					= getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo5
					= getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo6
					= getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo7
					= getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo8
					= getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo9
					= getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// The undo checks compare against the Before values, not the After values named in the
			// message. This requires every pair, including the three that moved, to be fully
			// restored.
			assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 +
					",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 +
					",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 +
					",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 +
					",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 +
					",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 +
					",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 +
					",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 +
					",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 +
					",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 +
					",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 +
					",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 +
					",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 +
					",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 +
					",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 +
					",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 +
					",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 +
					",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 +
					",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter8=" + dailyLimitAfter8 +
					",dailyLimitAfterUndo8=" + dailyLimitAfterUndo8 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore8 - dailyLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter9=" + dailyLimitAfter9 +
					",dailyLimitAfterUndo9=" + dailyLimitAfterUndo9 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore9 - dailyLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);
			//Disable the LP side flags.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, false);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, false);
			boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
			log("enabled1=" + enabled1);
			assertEquals("enabled1 should be false. enabled1=" + enabled1, enabled1, false);
			//TP and TPPB Enabled.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
			log("enabled2=" + enabled2);
			assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);
			//set the LE TP TPPB relationship back to where it was
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		} finally {
			// The three flags are re-enabled here as well. If an assertion fails between disabling
			// and restoring, they would otherwise stay off for later tests that share these
			// organisations.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
		}
	}

}
