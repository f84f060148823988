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

public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC
{
    /**
     * Main test case to check the prime brokerage credit functionality when both taker and maker LE has credit control enabled.
     */
    public void testPrimeBrokerageCreditBothSidesEnabledWithNettingAndSubscriptions()
    {
    	try {

			init(fiUser);

			// clear existing credit utilization events for all participants
    		removeExistingCreditUtilizationEvents(takerOrg);
    		removeExistingCreditUtilizationEvents(makerOrg);
    		removeExistingCreditUtilizationEvents(takerPbOrg);
    		removeExistingCreditUtilizationEvents(makerPbOrg);

    		// set limits
    		double dailyLimit = 1000000.0;
    		double aggregateLimit = 1000000.0;
    		double dailyLimitOffset = 1000000.0;
    		double aggregateLimitOffset = 1000000.0;

    		// enable credit for all participants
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

    		// set up Prime Brokerage structures
    		setupBothPBs();

    		// set limit currencies to USD if not USD already
    		Currency usd = CurrencyFactory.getCurrency("USD");

    		// Check each credit line's limit currency before setting limits, so the limit amounts
    		// below and the trade amount are read as USD amounts.
    		Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
    		if(!limitCcy0.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(takerOrg);
    		}

    		Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
    		if(!limitCcy1.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(takerPbOrg);
    		}

    		// When the taker PB's limit currency is not USD, this branch sets takerPbOrg's default
    		// currency to USD a second time and reinitializes it again.
    		Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
    		if(!limitCcy2.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(takerPbOrg);
    		}

    		Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
    		if(!limitCcy3.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(makerPbOrg);
    		}

    		Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
    		if(!limitCcy4.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(makerOrg);
    		}

    		// set limits of different types

    		setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit);
    		// Each credit line gets both a daily settlement limit and a gross notional aggregate
    		// limit, so one trade must reduce two separate utilizations on every line.
    		setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

    		// Each credit line in the chain gets its own limit, one offset higher than the line
    		// before: 1,000,000 on the taker line, then 2,000,000, 3,000,000, 4,000,000, 5,000,000
    		// and 6,000,000 on the maker line. Distinct values make it obvious in the failure
    		// messages which line did not change.
    		setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset);
    		setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset);

    		setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*2));
    		setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*2));

    		setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*3));
    		setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*3));

    		setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*4));
    		setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*4));

    		setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*5));
    		setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*5));

    		// Subscribe to credit limit updates
    		Collection<String> ccyPairs = new ArrayList<String>();
    		ccyPairs.add("EUR/USD");
    		ccyPairs.add("EUR/GBP");
    		ccyPairs.add("USD/CHF");
    		ccyPairs.add("CAD/JPY");
    		// USD/CHF is added twice on purpose. The subscription must accept a duplicate currency
    		// pair, and the USD/CHF limit checked below has to appear in the response either way.
    		ccyPairs.add("USD/CHF");
    		// The subscription is for the taker/maker pair and covers pairs other than the one
    		// traded. This lets the response collection carry USD/CHF limits even though the trade
    		// is in EUR/USD.
    		CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);

    		DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().
    				getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);

    		log("subscriptions="+subscriptions);

    		assertEquals("Subscriptions should not be null.", subscriptions != null, true);


    		double tradeAmt = 1000;
			// Available credit is taken on all six credit lines before any trade. Every later
			// check is made relative to these values and not to the configured limits, so leftover
			// utilization that survived the cleanup does not break the test.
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

    		// first trade
    		Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
    				makerOrg, makerTpForTaker, bidRates[0], spotDate);

    		// Bilateral credit is taken between the taker and maker legal entities only. The
    		// asserts below expect it to reach every line in the prime brokerage chain: taker to
    		// takerPB, takerPB to makerPB, makerPB to maker, and both reverse lines.
    		CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);

    		log("cwm.status="+cwm.getStatus()+",dealingLimitCollection="+cwm.getCreditLimitCollection());

        	assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus() , MessageStatus.SUCCESS);

        	// check if correct dealing limit collection is sent as response
        	assertEquals("Dealing Limit Collection should not be empty.", cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null, true);

        	// The USD/CHF limit in the response must equal a fresh query of the available limit,
        	// bid and offer alike. That shows the subscription response reflects state after the
        	// trade. The query is made in the maker-to-taker direction.
        	FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"),
        			CurrencyFactory.getCurrency("CHF"));

        	DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().
        			getAvailableBaseCurrencyBilateralCreditLimit(makerLe, takerLe, spotDate, CurrencyFactory.getCurrency("USD"),
        					CurrencyFactory.getCurrency("CHF"), true);

        	log("USD/CHF limit="+usdChfLimit+"queriedUsdChfLimit="+usdChfQueriedLimit);

        	assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);

        	assertEquals("USD/CHF limit should have the same available bid limit. bidLimit="+usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));

        	assertEquals("USD/CHF limit should have the same available offer limit. offerLimit="+usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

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


			// check available limits decremented
			assertEquals("aggregateLimitBefore0="+aggregateLimitBefore0+",aggregateLimitAfter0="+aggregateLimitAfter0+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore0-aggregateLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore1="+aggregateLimitBefore1+",aggregateLimitAfter1="+aggregateLimitAfter1+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore1-aggregateLimitAfter1-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore2="+aggregateLimitBefore2+",aggregateLimitAfter2="+aggregateLimitAfter2+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore2-aggregateLimitAfter2-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore3="+aggregateLimitBefore3+",aggregateLimitAfter3="+aggregateLimitAfter3+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore3-aggregateLimitAfter3-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore4="+aggregateLimitBefore4+",aggregateLimitAfter4="+aggregateLimitAfter4+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore4-aggregateLimitAfter4-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore5="+aggregateLimitBefore5+",aggregateLimitAfter5="+aggregateLimitAfter5+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore5-aggregateLimitAfter5-tradeAmt) < CREDIT_CALCULATION_MINIMUM));

			assertEquals("dailyLimitBefore0="+dailyLimitBefore0+",dailyLimitAfter0="+dailyLimitAfter0+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore0-dailyLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore1="+dailyLimitBefore1+",dailyLimitAfter1="+dailyLimitAfter1+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore1-dailyLimitAfter1-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore2="+dailyLimitBefore2+",dailyLimitAfter2="+dailyLimitAfter2+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore2-dailyLimitAfter2-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore3="+dailyLimitBefore3+",dailyLimitAfter3="+dailyLimitAfter3+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore3-dailyLimitAfter3-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore4="+dailyLimitBefore4+",dailyLimitAfter4="+dailyLimitAfter4+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore4-dailyLimitAfter4-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore5="+dailyLimitBefore5+",dailyLimitAfter5="+dailyLimitAfter5+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore5-dailyLimitAfter5-tradeAmt) < CREDIT_CALCULATION_MINIMUM));

			// trade in the opposite direction
    		Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD",
    				makerOrg, makerTpForTaker, bidRates[0], spotDate);

    		CreditWorkflowMessage cwm1 = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);

    		log("cwm1.status="+cwm1.getStatus()+",dealingLimitCollection="+cwm1.getCreditLimitCollection());

        	assertEquals("Message success status="+cwm1.getStatus(), cwm1.getStatus() , MessageStatus.SUCCESS);

        	// check if correct dealing limit collection is sent as response
        	assertEquals("Dealing Limit Collection should not be empty.", cwm1.getCreditLimitCollection() != null &&
        			cwm1.getCreditLimitCollection().getDealingLimits() != null, true);

			double aggregateLimitAfterOppositeTrade0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfterOppositeTrade0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// check available limits are back to the values before the first trade
			assertEquals("aggregateLimitAfter0="+aggregateLimitAfter0+",aggregateLimitAfterOppositeTrade0="+aggregateLimitAfterOppositeTrade0+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore0-aggregateLimitAfterOppositeTrade0) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter1="+aggregateLimitAfter1+",aggregateLimitAfterOppositeTrade1="+aggregateLimitAfterOppositeTrade1+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore1-aggregateLimitAfterOppositeTrade1) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter2="+aggregateLimitAfter2+",aggregateLimitAfterOppositeTrade2="+aggregateLimitAfterOppositeTrade2+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore2-aggregateLimitAfterOppositeTrade2) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter3="+aggregateLimitAfter3+",aggregateLimitAfterOppositeTrade3="+aggregateLimitAfterOppositeTrade3+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore3-aggregateLimitAfterOppositeTrade3) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter4="+aggregateLimitAfter4+",aggregateLimitAfterOppositeTrade4="+aggregateLimitAfterOppositeTrade4+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore4-aggregateLimitAfterOppositeTrade4) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter5="+aggregateLimitAfter5+",aggregateLimitAfterOppositeTrade5="+aggregateLimitAfterOppositeTrade5+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore5-aggregateLimitAfterOppositeTrade5) < CREDIT_CALCULATION_MINIMUM));

			// The daily settlement limit must also net back to its starting value. This requires
			// both trades to fall on the same settlement date, spotDate.
			assertEquals("dailyLimitAfter0="+dailyLimitAfter0+",dailyLimitAfterOppositeTrade0="+dailyLimitAfterOppositeTrade0+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore0-dailyLimitAfterOppositeTrade0) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter1="+dailyLimitAfter1+",dailyLimitAfterOppositeTrade1="+dailyLimitAfterOppositeTrade1+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore1-dailyLimitAfterOppositeTrade1) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter2="+dailyLimitAfter2+",dailyLimitAfterOppositeTrade2="+dailyLimitAfterOppositeTrade2+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore2-dailyLimitAfterOppositeTrade2) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter3="+dailyLimitAfter3+",dailyLimitAfterOppositeTrade3="+dailyLimitAfterOppositeTrade3+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore3-dailyLimitAfterOppositeTrade3) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter4="+dailyLimitAfter4+",dailyLimitAfterOppositeTrade4="+dailyLimitAfterOppositeTrade4+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore4-dailyLimitAfterOppositeTrade4) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter5="+dailyLimitAfter5+",dailyLimitAfterOppositeTrade5="+dailyLimitAfterOppositeTrade5+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore5-dailyLimitAfterOppositeTrade5) < CREDIT_CALCULATION_MINIMUM));

		}
		catch(Exception e)
		{
			// Any exception, including one from the setup calls, is turned into a plain test
			// failure. The stack trace printed here is the only record of the cause.
			e.printStackTrace();
			fail();
		}
    }
}
