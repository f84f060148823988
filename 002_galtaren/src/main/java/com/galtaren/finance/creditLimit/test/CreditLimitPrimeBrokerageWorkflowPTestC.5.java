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
 * Prime brokerage credit workflow tests. Each case sets up a taker and a maker that each deal
 * through their own prime broker, and checks the credit lines along the whole chain.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

	////////// test credit limit subscription ////////////////
	// ---- Prime Brokerage ON! ---- Gross limit calculators for both PBs, both sides enabled ------ subscribe USD/CHF limit ----- EUR/USD taker hit takerOrg/makerTP ========
	public void testPrimeBrokerageCreditBothSidesEnabledFailureWithNettingAndSubscriptions() {
		try {
			init(fiUser);

			// Clear earlier utilization events for all four organizations so that each available
			// limit starts at the full line set below, not at what earlier tests left behind.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			final double dailyLimit = 6000000;
			final double aggregateLimit = 6000000;
			final double dailyLimitOffset = 1000000;
			final double aggregateLimitOffset = 1000000;

			// Enable credit for all organizations and their trading party roles.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);

			// Credit must be enabled on each org-to-counterparty relationship, as well as on the
			// organizations above, for every leg in the chain to be checked.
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

			// Set up the prime brokerage network.
			setupBothPBs();

			Currency usd = CurrencyFactory.getCurrency("USD");

			// Make sure each organization uses USD as its limit currency, since the test limits are in USD.
			Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
			// The limits are plain USD amounts, so each org's limit currency must be USD.
			// Otherwise the configured values would be read in another currency. reinitialize
			// follows each change so the new default currency is applied.
			if (!limitCcy0.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
				creditAdminSvc.reinitialize(takerOrg);
			}

			Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!limitCcy1.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}

			// takerPbOrg is checked a second time against its maker-PB relationship. After the
			// change above this check normally passes, and nothing is done again.
			Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
			if (!limitCcy2.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}

			Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
			if (!limitCcy3.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
				creditAdminSvc.reinitialize(makerPbOrg);
			}

			Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
			if (!limitCcy4.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
				creditAdminSvc.reinitialize(makerOrg);
			}

			// Set the daily settlement and gross notional limits; each further counterparty gets one more offset less.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// The lines along the chain are 6M, 5M, 4M, 3M, 2M and 1M, in order from the taker's
			// line to the maker's line. Each value is dailyLimit or aggregateLimit minus n times
			// the offset.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset);

			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset*2);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset*2);

			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset*3);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset*3);

			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset*4);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset*4);

			// This is the smallest line in the chain: 6,000,000 - 5 * 1,000,000 = 1,000,000, which
			// is below the 2,000,000 trade amount used later.
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset*5);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset*5);

			// subscribe bilateral credit lines
			Collection<String> ccyPairs = new ArrayList<String>();
			ccyPairs.add("EUR/USD");
			ccyPairs.add("EUR/GBP");
			ccyPairs.add("USD/CHF");
			ccyPairs.add("CAD/JPY");
			// USD/CHF appears twice, so the subscription call also gets a duplicate currency pair.
			// The list is passed as it is.
			ccyPairs.add("USD/CHF");
			// Subscribe before taking credit, so the workflow message can return limits for all
			// the subscribed pairs.
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);
			DealingLimitCollection subscriptions = CreditUtilizationManagerC
					.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
			log("subscriptions=" + subscriptions);
			assertEquals("Subscriptions should not be null.", (subscriptions != null), true);

			double tradeAmt = 2000000.0;

			/* Before limit */
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// A 2,000,000 EUR/USD trade is larger than the 1,000,000 maker-to-maker-PB line, so
			// takeBilateralCredit is expected to fail at that step of the chain.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);

			// take bilateral credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
			log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
			// The take is expected to fail because of the 1,000,000 maker line.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);
			assertEquals("Dealing Limit Collection should not be empty.", (cwm.getCreditLimitCollection() != null) && (cwm.getCreditLimitCollection().getDealingLimits() != null), true);
			// Even when the take fails, the returned collection must still hold the subscribed
			// USD/CHF limit, not only the EUR/USD pair that was traded.
			FXDealingLimit usdChfLimit = ((FXDealingLimitCollection) cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
			DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance()
					.getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
			log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
			assertEquals("USD/CHF limit should be not null", (usdChfLimit != null), true);
			// The limit carried on the failed message must match a fresh query for the same pair
			// and date, on the bid side and on the offer side.
			assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()),
					Double.valueOf(usdChfQueriedLimit.getBidLimit()));
			assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()),
					Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

			/* After limit */
			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// A failed take must not use any credit. Every line, aggregate and daily, must stay at
			// its earlier value within CREDIT_CALCULATION_MINIMUM.
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore0 - dailyLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

}
