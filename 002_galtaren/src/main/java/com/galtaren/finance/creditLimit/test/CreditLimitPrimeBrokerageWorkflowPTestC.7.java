package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Exercises bilateral credit between taker and maker when only the maker side routes through a
 * prime broker, and checks that a take and its undo move exactly the expected credit lines.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC
{
	// FI side disabled - Bilateral prime brokerage credit with subscriptions
	public void testPrimeBrokerageCreditFISideDisabledWithSubscriptions()
	{
		try{


			// Utilization events from earlier runs are cleared for all four orgs so that every
			// before/after difference below comes only from this test's trade.
			init(fiUser);
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			// Each line below gets its own limit by adding a different multiple of the offset, so
			// a failing assertion shows from the printed value which line was hit: 1M, 2M, 3M, up
			// to 7M.
			double dailyLimit = 1000000d, aggregateLimit = 1000000d;
			double dailyLimitOffset = 1000000d, aggregateLimitOffset = 1000000d;

			// Credit is switched on both per org and per counterparty; a line that stays disabled
			// would not be utilized and would wrongly pass the "unchanged" checks.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			// Every relationship read back below is enabled here, including both prime broker
			// legs, so "unchanged" results come from the workflow, not from disabled credit.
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

			// Switches to the maker-only prime broker arrangement this test is about; the finally
			// block puts both prime brokers back so later tests in the suite see the usual setup.
			setupMakerPBOnly();

			Currency usd = CurrencyFactory.getCurrency("USD");

			// The assertions compare available limits against tradeAmt directly, which relies on
			// every limit being in USD. Each line whose limit currency differs gets USD as its org
			// default, and the org is reinitialized so the change takes effect.
			Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
			if(!limitCcy0.isSameAs(usd)){
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
				creditAdminSvc.reinitialize(takerOrg);
			}

			Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if(!limitCcy1.isSameAs(usd)){
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}

			// The takerPb org was already switched to USD above if needed, so this branch only
			// runs if that line still reports another currency.
			Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
			if(!limitCcy2.isSameAs(usd)){
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}

			Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
			if(!limitCcy3.isSameAs(usd)){
				creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
				creditAdminSvc.reinitialize(makerPbOrg);
			}

			Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
			if(!limitCcy4.isSameAs(usd)){
				creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
				creditAdminSvc.reinitialize(makerOrg);
			}

			//taker setup
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			// Taker to its prime broker: 1M daily and 1M aggregate. Both classifications are set
			// on every line so the daily and aggregate checks each have a known starting point.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			//taker pb setup
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset);
			// Taker prime broker lines: 2M toward the taker and 3M toward the maker prime broker.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 2);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 2);

			//maker pb setup
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 3);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 3);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 4);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 4);

			//maker setup
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 5);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 5);

			// The prime broker lines toward the opposite end customer share the 6x offset, giving
			// 7M on both sides.
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 6);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 6);
			setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 6);
			setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 6);

			// Direct taker/maker lines keep the base 1M for both daily and aggregate, so they
			// differ from every prime broker line.
			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit);
			setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit);

			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					aggregateLimit);
			setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					aggregateLimit);
			
			Collection<String> ccyPairs = new ArrayList<String>();
			ccyPairs.add("EUR/USD");
			ccyPairs.add("EUR/GBP");
			ccyPairs.add("USD/CHF");
			ccyPairs.add("CAD/JPY");
			
			//same pair as above, added again as a duplicate
			ccyPairs.add("USD/CHF");

			// USD/CHF is listed twice on purpose; subscribing must accept a duplicate pair, and
			// the only check made is that subscriptions come back non-null.
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);

			DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance()
				.getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);

			log("subscriptions=" + subscriptions);

			// Comparing the condition to true only checks that the value is present; the contents
			// are logged, not asserted.
			assertEquals("Subscriptions should not be null.", subscriptions != null, true);

			double tradeAmt = 1000d;

			// The before values are taken for the spot date, the same date the trade settles on,
			// so that the daily settlement lines can see the trade.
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

			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// A 1000 EUR/USD single-leg trade with the maker, at the first bid rate, settling on
			// spot date.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm =	creditMgr.takeBilateralCredit(takerLe, makerLe, trade);

			log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
			// A take that does not return SUCCESS stops the test here, before any limit is
			// compared.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
			assertEquals("Dealing Limit Collection should not be empty.",
					cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null, true);

			// USD/CHF is a subscribed pair but not the traded one. The limit carried in the
			// workflow message must match a fresh query for the same pair, so the message reflects
			// current availability and not a cached copy.
			FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));

			DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance()
				.getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe,
				spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);

			log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);

			assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);
			// Exact equality on doubles: both values are expected to come from the same
			// calculation, so no tolerance is applied.
			assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(),
					Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
			assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(),
					Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// Lines 0 to 4, 7 and 8 must not move after the trade: neither the taker's own prime
			// broker lines nor the maker's direct line to the taker take any utilization in this
			// setup.
			assertEquals("aggregateLimitBefore0="+aggregateLimitBefore0+",aggregateLimitAfter0="+aggregateLimitAfter0+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore0-aggregateLimitAfter0)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore1="+aggregateLimitBefore1+",aggregateLimitAfter1="+aggregateLimitAfter1+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore1-aggregateLimitAfter1)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore2="+aggregateLimitBefore2+",aggregateLimitAfter2="+aggregateLimitAfter2+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore2-aggregateLimitAfter2)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore3="+aggregateLimitBefore3+",aggregateLimitAfter3="+aggregateLimitAfter3+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore3-aggregateLimitAfter3)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore4="+aggregateLimitBefore4+",aggregateLimitAfter4="+aggregateLimitAfter4+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore4-aggregateLimitAfter4)<CREDIT_CALCULATION_MINIMUM);

			// Only lines 5, 6 and 9 must drop by exactly tradeAmt: maker toward its prime broker,
			// taker toward maker, and the maker prime broker toward the taker.
			// CREDIT_CALCULATION_MINIMUM absorbs floating point error. For example, 6,000,000
			// before gives 5,999,000 after.
			assertEquals("aggregateLimitBefore5="+aggregateLimitBefore5+",aggregateLimitAfter5="+aggregateLimitAfter5+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore5-aggregateLimitAfter5-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore6="+aggregateLimitBefore6+",aggregateLimitAfter6="+aggregateLimitAfter6+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore6-aggregateLimitAfter6-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore7="+aggregateLimitBefore7+",aggregateLimitAfter7="+aggregateLimitAfter7+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore7-aggregateLimitAfter7)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore8="+aggregateLimitBefore8+",aggregateLimitAfter8="+aggregateLimitAfter8+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore8-aggregateLimitAfter8)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore9="+aggregateLimitBefore9+",aggregateLimitAfter9="+aggregateLimitAfter9+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore9-aggregateLimitAfter9-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0="+dailyLimitBefore0+",dailyLimitAfter0="+dailyLimitAfter0+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore0-dailyLimitAfter0)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore1="+dailyLimitBefore1+",dailyLimitAfter1="+dailyLimitAfter1+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore1-dailyLimitAfter1)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore2="+dailyLimitBefore2+",dailyLimitAfter2="+dailyLimitAfter2+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore2-dailyLimitAfter2)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore3="+dailyLimitBefore3+",dailyLimitAfter3="+dailyLimitAfter3+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore3-dailyLimitAfter3)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore4="+dailyLimitBefore4+",dailyLimitAfter4="+dailyLimitAfter4+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore4-dailyLimitAfter4)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore5="+dailyLimitBefore5+",dailyLimitAfter5="+dailyLimitAfter5+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore5-dailyLimitAfter5-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore6="+dailyLimitBefore6+",dailyLimitAfter6="+dailyLimitAfter6+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore6-dailyLimitAfter6-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore7="+dailyLimitBefore7+",dailyLimitAfter7="+dailyLimitAfter7+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore7-dailyLimitAfter7)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore8="+dailyLimitBefore8+",dailyLimitAfter8="+dailyLimitAfter8+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore8-dailyLimitAfter8)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore9="+dailyLimitBefore9+",dailyLimitAfter9="+dailyLimitAfter9+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore9-dailyLimitAfter9-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			// The undo must give back exactly what the take used on the same trade object. The
			// USD/CHF message limit is checked against a fresh query again.
			CreditWorkflowMessage undoCwm =	creditMgr.undoBilateralCredit(takerLe, makerLe, trade);

			log("undoCwm.status=" + undoCwm.getStatus() + ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
			assertEquals("Message success status=" + undoCwm.getStatus(), undoCwm.getStatus(), MessageStatus.SUCCESS);
			assertEquals("Dealing Limit Collection should not be empty.",
					undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null, true);

			FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection)undoCwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"),
					CurrencyFactory.getCurrency("CHF"));

			DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance()
				.getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe,
				spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);

			log("USD/CHF limit after undo=" + usdChfLimit1 + "queriedUsdChfLimitAfterUndo=" + usdChfQueriedLimit1);

			assertEquals("USD/CHF limit should be not null", usdChfLimit1 != null, true);
			assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit=" + usdChfLimit1.getBidLimit(),
					Double.valueOf(usdChfLimit1.getBidLimit()), Double.valueOf(usdChfQueriedLimit1.getBidLimit()));
			assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit=" + usdChfLimit1.getOfferLimit(),
					Double.valueOf(usdChfLimit1.getOfferLimit()), Double.valueOf(usdChfQueriedLimit1.getOfferLimit()));

			double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// Each check compares the state after undo with the state before the trade, not after
			// it, so every line must return to its original value. The messages print the
			// after-trade value for diagnosis.
			assertEquals("aggregateLimitAfter0="+aggregateLimitAfter0+",aggregateLimitAfterUndo0="+aggregateLimitAfterUndo0+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore0-aggregateLimitAfterUndo0)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter1="+aggregateLimitAfter1+",aggregateLimitAfterUndo1="+aggregateLimitAfterUndo1+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore1-aggregateLimitAfterUndo1)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter2="+aggregateLimitAfter2+",aggregateLimitAfterUndo2="+aggregateLimitAfterUndo2+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore2-aggregateLimitAfterUndo2)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter3="+aggregateLimitAfter3+",aggregateLimitAfterUndo3="+aggregateLimitAfterUndo3+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore3-aggregateLimitAfterUndo3)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter4="+aggregateLimitAfter4+",aggregateLimitAfterUndo4="+aggregateLimitAfterUndo4+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore4-aggregateLimitAfterUndo4)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter5="+aggregateLimitAfter5+",aggregateLimitAfterUndo5="+aggregateLimitAfterUndo5+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore5-aggregateLimitAfterUndo5)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter6="+aggregateLimitAfter6+",aggregateLimitAfterUndo6="+aggregateLimitAfterUndo6+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore6-aggregateLimitAfterUndo6)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter7="+aggregateLimitAfter7+",aggregateLimitAfterUndo7="+aggregateLimitAfterUndo7+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore7-aggregateLimitAfterUndo7)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter8="+aggregateLimitAfter8+",aggregateLimitAfterUndo8="+aggregateLimitAfterUndo8+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore8-aggregateLimitAfterUndo8)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter9="+aggregateLimitAfter9+",aggregateLimitAfterUndo9="+aggregateLimitAfterUndo9+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore9-aggregateLimitAfterUndo9)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter0="+dailyLimitAfter0+",dailyLimitAfterUndo0="+dailyLimitAfterUndo0+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore0-dailyLimitAfterUndo0)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter1="+dailyLimitAfter1+",dailyLimitAfterUndo1="+dailyLimitAfterUndo1+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore1-dailyLimitAfterUndo1)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter2="+dailyLimitAfter2+",dailyLimitAfterUndo2="+dailyLimitAfterUndo2+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore2-dailyLimitAfterUndo2)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter3="+dailyLimitAfter3+",dailyLimitAfterUndo3="+dailyLimitAfterUndo3+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore3-dailyLimitAfterUndo3)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter4="+dailyLimitAfter4+",dailyLimitAfterUndo4="+dailyLimitAfterUndo4+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore4-dailyLimitAfterUndo4)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter5="+dailyLimitAfter5+",dailyLimitAfterUndo5="+dailyLimitAfterUndo5+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore5-dailyLimitAfterUndo5)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter6="+dailyLimitAfter6+",dailyLimitAfterUndo6="+dailyLimitAfterUndo6+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore6-dailyLimitAfterUndo6)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter7="+dailyLimitAfter7+",dailyLimitAfterUndo7="+dailyLimitAfterUndo7+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore7-dailyLimitAfterUndo7)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter8="+dailyLimitAfter8+",dailyLimitAfterUndo8="+dailyLimitAfterUndo8+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore8-dailyLimitAfterUndo8)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter9="+dailyLimitAfter9+",dailyLimitAfterUndo9="+dailyLimitAfterUndo9+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore9-dailyLimitAfterUndo9)<CREDIT_CALCULATION_MINIMUM);


		}catch(Exception e){
			// Any exception, including one thrown during setup, fails the test after its stack
			// trace is printed.
			e.printStackTrace();
			fail();
			
		}finally{
			// Runs even on failure, so the maker-only prime broker setup never leaks into other
			// tests.
			setupBothPBs();
			
		}
	}
}
