package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.FXCreditUtilizationEvent;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CreditLimitServiceWorkflowPTestC extends CreditLimitServicePTestC {

	public void testObsoleteMaturityDates() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			double newDailyLimit = 1e6;
			double newGrossLimit = 2e6;
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, newDailyLimit);
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, newGrossLimit);

			double tradeAmt = 1000.0;

			// take credit on obsolete maturity date
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate.subtractDays(10));
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);
		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}

	}

	public void testMultiCreditRuleTakeCreditOnSwapTrade() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1e6);
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1e6);

			double limitOnNearDate = getAvailableCreditLimit(lpTpForFi, spotDate);
			double limitOnFarDate = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(2));
			log("near date credit limit before take Credit: " + limitOnNearDate);
			log("far date credit limit before take Credit : " + limitOnFarDate);

			double tradeAmt = 1000.0;

			// take credit on a swap trade
			Trade trade = prepareSwapTrade(tradeAmt, tradeAmt, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);

			// the credit limit should be changed correctly on near/far date
			// after take Credit
			double limit1OnNearDate = getAvailableCreditLimit(lpTpForFi, spotDate);
			double limit1OnFarDate = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(2));
			log("near date credit limit  after take Credit : " + limit1OnNearDate + " success : " + cwm.getStatus());
			log("far date credit limit  after take Credit : " + limit1OnFarDate + " success : " + cwm.getStatus());

			assertEquals("success=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
			// A swap takes tradeAmt once under each of the two rules. With both limits at 1e6 and
			// a 1000 amount on each leg, the available amount on each date is expected to drop by
			// 2 * 1000 = 2000.
			assertEquals("1000 was taken :", true, Math.abs(limitOnNearDate - limit1OnNearDate - tradeAmt - tradeAmt) < 1E-5);
			assertEquals("1000 was taken :", true, Math.abs(limitOnFarDate - limit1OnFarDate - tradeAmt - tradeAmt) < 1E-5);
			// 4 credit utilization events. 2 for daily settlement, 2 for gross
			// notional
			log("credit utilization events=" + cwm.getCreditUtilizationEvents());
			// There are two legs and two rules, daily settlement and gross notional, so 2 * 2 = 4
			// events.
			assertEquals("There should be 4 credit utilization events.", cwm.getCreditUtilizationEvents().size(), 4);
			validateCreditUtilizationEvents(cwm);

			// wait to make sure everything is done.
			sleepFor(2000);

			// refresh all credit utilization and verify the used amounts
			// should
			// be
			// equal to calculated value based on the currency positions
			Set<CreditUtilization> utils = new HashSet<CreditUtilization>(4);
			for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
				utils.add(cue.getCreditUtilization());
			}
			for (CreditUtilization cu : utils) {
				log("before refresh cu=" + cu + ",ccyPos=" + cu.getCurrencyPositions() + ",cu.usedAmt=" + cu.getUsedAmount());
				double realtimeUsed = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu);
				log("before refresh, realtime used amt=" + realtimeUsed + ",usedAmt=" + cu.getUsedAmount());
				assertEquals("before refresh, realtime used amt and used amt should be equal.", Math.abs(realtimeUsed - cu.getUsedAmount()) < 1E-5, true);

				// reset the used amount, then refresh it.
				cu.resetCurrencyPositions("Test", true);
				// refreshObject may return a different instance, so cu is reassigned before it is
				// read again.
				cu = (CreditUtilization) PersistenceFactory.newSession().refreshObject(cu);
				log("after refresh cu=" + cu + ",ccyPos=" + cu.getCurrencyPositions() + ",cu.usedAmt=" + cu.getUsedAmount());

				// verify the used amt is equal to recalculated value after
				// refresh
				double realtimeUsed1 = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu);
				log("after refresh, realtime used amt1=" + realtimeUsed1 + ",usedAmt=" + cu.getUsedAmount());
				assertEquals("after refresh, realtime used amt and used amt should be equal.", Math.abs(realtimeUsed1 - cu.getUsedAmount()) < 1E-5, true);

			}

		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}

	}

	public void testCreditUtilizationEventReadObject() {
		Collection cues = new ArrayList();
		try {
			init(lpUser);
			// create a FXCreditUtilizationEvent and put it into persistence
			// database.
			IdcTransaction tx = initTransaction(true);
			FXCreditUtilizationEvent cue = (FXCreditUtilizationEvent) CreditLimitFactory.newFXCreditUtilizationEvent().getRegisteredObject();
			cue.setUsedAmount(1000);
			cues.add(cue);
			commitTransaction(tx);

			// get the CreditUtilizationEvent from the collection;
			CreditUtilizationEvent cue1 = (CreditUtilizationEvent) cues.toArray()[0];
			log("cue from cache=" + cue1);
			CreditUtilizationEvent cue2 = (CreditUtilizationEvent) CreditUtilC.readObject(cue1);
			log("cue after read object=" + cue2);

			// now modify the cue from registered cue
			IdcTransaction tx1 = initTransaction(true);
			// Changes go through the registered copy inside a new transaction, not through cue2
			// directly; cue2 is logged after the commit.
			CreditUtilizationEvent registeredCue = (CreditUtilizationEvent) cue2.getRegisteredObject();
			registeredCue.setUsedAmount(2000);
			commitTransaction(tx1);
			log("cue after commit=" + cue2);

		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	public void testBilateralCreditTakeWithExcessCreditUtilizationAllowed() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1.0e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2.0e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

			// assumes outstandings are zero

			// register for bilateral credit limit updates
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

			// prepare a trade larger than the limits
			Trade trade = prepareSingleLegTrade(3.0e7, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// take the credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade, true, true);

			// get the credit limits from the message
			DealingLimitCollection col = cwm.getCreditLimitCollection();

			log("col=" + col);

			// The two limits are expected to match the two currency pairs subscribed above,
			// EUR/USD and GBP/JPY.
			assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		finally {
			// The subscriptions are removed even on failure so later bilateral tests do not
			// receive updates from this one.
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}

	public void testBilateralCreditTradingPartyValidation() {
		try {
			// login as a user belonging to FI.
			init(fiUser);

			// The trade is booked against lpTpForFi, but credit is requested between fiLe and
			// ddLe. That mismatch makes take, undo and update all expected to fail, with take and
			// update reporting INVALID_TRADING_PARTY.
			Trade trade = prepareSingleLegTrade(3.0e7, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, ddLe, trade);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);
			assertEquals("Message error.", ((ErrorMessage) cwm.getErrors().toArray()[0]).getCode(), "INVALID_TRADING_PARTY");

			CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(fiLe, ddLe, trade);

			assertEquals("Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.FAILURE);

			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralCredit(fiLe, ddLe, trade);

			assertEquals("Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.FAILURE);
			assertEquals("Message error.", ((ErrorMessage) cwm2.getErrors().toArray()[0]).getCode(), "INVALID_TRADING_PARTY");
		}
		catch (Exception e) {
			fail("testBilateralCreditTradingPartyValidation", e);
		}
	}

	public void testBilateralCreditMaxTenorValidationFailure() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setMaximumTenor(lpOrg, lpTpForFi, new Tenor("5D"));

			// assumes outstandings are zero
			double limitBefore = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("credit limit before take Credit: " + limitBefore);

			// prepare a trade beyond the maximum tenor
			Trade trade = prepareSingleLegTrade(1.0e4, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate.addDays(10));

			// take the credit, which should fail credit checks
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

			// check credit limit
			double limitAfter = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("credit limit after take Credit: " + limitAfter);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);

			assertEquals("The credit limit should not be changed.", true, Math.abs(limitBefore - limitAfter) < 1E-5);

		}
		catch (Exception e) {
			fail("testBilateralCreditMaxTenorValidationFailure", e);
		}
		finally {
			// The maximum tenor is cleared to null here so later tests are not constrained by this
			// test's 5D setting.
			creditAdminSvc.setMaximumTenor(lpOrg, lpTpForFi, null);
		}
	}

	public void testBilateralCreditMinTenorValidationFailure() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setMinimumTenor(lpOrg, lpTpForFi, new Tenor("5D"));

			// assumes outstandings are zero
			double limitBefore = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("credit limit before take Credit: " + limitBefore);

			// prepare a trade below the minimum tenor
			Trade trade = prepareSingleLegTrade(1.0e4, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// take the credit, which should fail credit checks
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

			// check credit limit
			double limitAfter = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("credit limit after take Credit: " + limitAfter);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);

			assertEquals("The credit limit should not be changed.", true, Math.abs(limitBefore - limitAfter) < 1E-5);

		}
		catch (Exception e) {
			fail("testBilateralCreditMaxTenorValidationFailure", e);
		}
		finally {
			// The minimum tenor is cleared to null here so later tests are not constrained by this
			// test's 5D setting.
			creditAdminSvc.setMinimumTenor(lpOrg, lpTpForFi, null);
		}
	}

	public void testBilateralCreditTakeSubscriptionsWithOptimization() {
		try {
			// The enabled run goes first and the disabled run second. The pause between them lets
			// the first run's unsubscribes and re-enabling settle. Any exception, including an
			// assertion failure from either run, is swallowed by the empty catch below.
			testBilateralCreditTakeSubscriptionsWithOptimization(true);
			Thread.sleep(5000);
			testBilateralCreditTakeSubscriptionsWithOptimization(false);
		}
		catch (Exception e) {
		}
	}

	private void testBilateralCreditTakeSubscriptionsWithOptimization(boolean creditEnabled) {
		Currency EUR = CurrencyFactory.getCurrency("EUR");
		Currency USD = CurrencyFactory.getCurrency("USD");
		Currency CAD = CurrencyFactory.getCurrency("CAD");
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);

			// Credit is switched at both the organization level and the trading-party level for
			// each side, so the enabled flag returned by the limit query is expected to match
			// creditEnabled exactly.
			creditAdminSvc.setCreditEnabled(lpOrg, creditEnabled);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, creditEnabled);
			creditAdminSvc.setCreditEnabled(fiOrg, creditEnabled);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, creditEnabled);

			// assumes outstandings are zero
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1.0e8, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2.0e8, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

			// register for bilateral credit limit updates
			// eurusd
			IdcDate eurUSDSpotDate = (CreditUtilC.getSpotDate(EUR, USD) == null) ? spotDate : CreditUtilC.getSpotDate(EUR, USD);
			IdcDate usdCADSpotDate = (CreditUtilC.getSpotDate(USD, CAD) == null) ? spotDate : CreditUtilC.getSpotDate(USD, CAD);
			
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, EUR, USD, true, true);
			// usdcad
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, USD, CAD, true, true);

			// The subscriptions above are only registered here; the limit queries below read their
			// results, so this pause gives the subscriptions time to populate before the first
			// check.
			Thread.sleep(10000);
			// get available bilateral eurusd limit with a small ticket
			double[] bidLimit = new double[] { 1.0e5 };
			double[] offerLimit = new double[] { 1.0e5 };
			double origBidLimit = bidLimit[0];
			double origOfferLimit = offerLimit[0];
			// bidLimit and offerLimit are one-element arrays so the call can write the available
			// amounts back into them; origBidLimit and origOfferLimit keep the requested amounts
			// for comparison.
			boolean enable = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit, true);
			assertEquals("The bilateral credit enabled should match.", enable, creditEnabled);
			// A 1e5 ticket is well under the 1e8 daily and 2e8 gross limits set above, so the
			// amount is expected to come back unchanged whether credit is enabled or not.
			assertEquals("The available bid limit for EUR/USD should be same as quote limits.", origBidLimit == bidLimit[0], true);
			assertEquals("The available offer limit for EUR/USD should be same as quote limits.", origOfferLimit == offerLimit[0], true);

			// get available limit eurusd with a huge ticket

			bidLimit = new double[] { 1.0e7 };
			offerLimit = new double[] { 1.0e7 };
			origBidLimit = bidLimit[0];
			origOfferLimit = offerLimit[0];
			enable = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit, true);
			assertEquals("The bilateral credit enabled should match.", enable, creditEnabled);
			// With credit enabled, a 1e7 ticket is expected to come back reduced, so equality must
			// be false; with credit disabled the amount is expected to come back untouched, so
			// equality must be true. The expected value is therefore !creditEnabled.
			assertEquals("The available bid limit for EUR/USD should not be same as quote limits.", origBidLimit == bidLimit[0], !creditEnabled);
			assertEquals("The available offer limit for EUR/USD should not be same as quote limits.", origOfferLimit == offerLimit[0], !creditEnabled);

			// and now again for usdcad which we had also subscribed
			bidLimit = new double[] { 1.0e5 };
			offerLimit = new double[] { 1.0e5 };
			origBidLimit = bidLimit[0];
			origOfferLimit = offerLimit[0];
			enable = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, usdCADSpotDate, USD, CAD, true, bidLimit, offerLimit, true);
			assertEquals("The bilateral credit enabled should match.", enable, creditEnabled);
			assertEquals("The available bid limit for USD/CAD should be same as quote limits.", origBidLimit == bidLimit[0], true);
			assertEquals("The available offer limit for USD/CAD should be same as quote limits.", origOfferLimit == offerLimit[0], true);

			// get available limit usdcad with a huge ticket

			bidLimit = new double[] { 1.0e7 };
			offerLimit = new double[] { 1.0e7 };
			origBidLimit = bidLimit[0];
			origOfferLimit = offerLimit[0];
			enable = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, usdCADSpotDate, USD, CAD, true, bidLimit, offerLimit, true);
			assertEquals("The bilateral credit enabled should match.", enable, creditEnabled);
			assertEquals("The available bid limit for USD/CAD should not be same as quote limits.", origBidLimit == bidLimit[0], !creditEnabled);
			assertEquals("The available offer limit for USD/CAD should not be same as quote limits.", origOfferLimit == offerLimit[0], !creditEnabled);
		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		finally {
			// Every switch made above is undone here, even when an assertion fails: subscriptions
			// are removed and credit is enabled again at both levels. Otherwise a later test would
			// start with credit disabled or with stale subscriptions.
			CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe, fiLe, EUR, USD, true, true);
			CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe, fiLe, USD, CAD, true, true);

			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
			creditAdminSvc.setCreditEnabled(lpOrg, true);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
			creditAdminSvc.setCreditEnabled(fiOrg, true);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);
		}
	}

}
