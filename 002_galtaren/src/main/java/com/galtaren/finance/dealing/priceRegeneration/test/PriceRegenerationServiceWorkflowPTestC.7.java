package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/**
 * Workflow tests for price regeneration under trading limit changes and pending regeneration counts.
 */
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {

	/**
	 * Test price regeneration with different quotes and on each quote test with a different indepedent price regeneration params which has different intervals.
	 * Midway through the interval, trading limits are increased and the available trading limits are verified.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentInterval() {
		init();
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Interval-based tests skip fixed-amount parameters, because their completion time
				// does not follow interval / frequency.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// periodic fixed amount regeneration is not covered here
					continue;
				}				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				// Each parameter set gets its own currency pair, so no two runs share a cached
				// event. currencyPairs must be at least as long as the parameter list, or the
				// index throws and the catch fails the test.
				String ccyPair = currencyPairs[index];

				// The parameters are set on the organisation before the quote is built and the
				// rules are applied, so the event for this pair is created under these parameters.
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Even indexes trade on the bid side and odd ones on the offer side, so a
				// parameter list of two or more exercises both sides.
				boolean isBid = ((index % 2) == 0) ? true : false;
				double offset = 2000.0;
				// multi tier: trade amount goes beyond the first tier
				// single tier: trade amount stays below the tier limit
				double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit()+offset) : (getOfferTierLimit()+offset)) : (isBid ? (getBidTierLimit()-offset) : (getOfferTierLimit()-offset));

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				// startPriceRegeneration must return true, meaning the trade amount was taken
				// against the available limit. The handler then holds the regeneration it
				// produced.
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2);
				// The wait covers the first half of the ticks, rounded up, plus 100 ms of slack so
				// the last of those ticks has fired before the limit changes. For example,
				// interval 10 and frequency 2 give regenCount 5 and initialRegenDone 3, so the
				// wait is 6100 ms. Integer division drops any remainder of interval / frequency,
				// and a frequency of zero throws ArithmeticException, which the catch turns into a
				// failure.
				sleepFor(initialRegenDone * frequency * 1000 + 100); // wait till initial replenishments are done.
				// Increase limit
				double newBidTierLimit = getBidTierLimit() + 2000.0;
				double newOfferTierLimit = getOfferTierLimit() + 2000.0;
				svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
				// Wait till the full interval replenishes are done
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				// The event is looked up by organisation short name, counterparty short name and
				// currency pair. That is the same key the rules were applied under.
				PriceRegenerationEvent prcRegenEvent = 
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit(); 
				log("After full regeneration. event : " + prcRegenEvent);
				// The expected value comes from the changed tier limit, not the original one. This
				// holds only if the rules applied mid-interval replace the cap the regeneration
				// replenishes towards.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				// Stopping the regeneration must leave the limits at the new quote's values. These
				// checks reuse the values read before the stop.
				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			// Only Exceptions land here. JUnit assertion failures are Errors, so they propagate
			// with their own messages.
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentInterval");
		}
	}

	/**
	 * Test price regeneration with different quotes and on each quote test with a different indepedent price regeneration params which has different intervals.
	 * Midway through the interval, trading limits are reduced and the available trading limits are verified.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentInterval() {
		init();
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// periodic fixed amount regeneration is not covered here
					continue;
				}				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				boolean isBid = ((index % 2) == 0) ? true : false;
				double offset = 2000.0;
				// multi tier: trade amount goes beyond the first tier
				// single tier: trade amount stays below the tier limit
				double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit()+offset) : (getOfferTierLimit()+offset)) : (isBid ? (getBidTierLimit()-offset) : (getOfferTierLimit()-offset));

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2);
				sleepFor(initialRegenDone * frequency * 1000 + 100); // wait till initial replenishments are done.
				// Decrease limit
				double newBidTierLimit = getBidTierLimit() - 2000.0;
				double newOfferTierLimit = getOfferTierLimit() - 2000.0;
				svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
				// Wait till the full interval replenishes are done
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				PriceRegenerationEvent prcRegenEvent = 
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit(); 
				log("After full regeneration. event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentInterval");
		}
	}

	/**
	 * Test price regeneration with different quotes and on each quote test with a different indepedent price regeneration params.
	 * After part of the regeneration, trading limits are increased and the available trading limits are verified.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentAmount() {
		init();
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Amount-based tests skip fixed-time parameters. Their waits below do not depend
				// on the interval.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time regeneration is not covered here
					continue;
				}				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				boolean isBid = ((index % 2) == 0) ? true : false;
				double offset = 2000.0;
				// multi tier: trade amount goes beyond the first tier
				// single tier: trade amount stays below the tier limit
				double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit()+offset) : (getOfferTierLimit()+offset)) : (isBid ? (getBidTierLimit()-offset) : (getOfferTierLimit()-offset));

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2);
				// The first wait still uses interval / frequency, so the limit changes after some
				// regeneration has happened. For example, interval 10 and frequency 2 give a wait
				// of 6100 ms.
				sleepFor(initialRegenDone * frequency * 1000 + 100); // wait till initial replenishments are done.
				// Increase limit
				double newBidTierLimit = getBidTierLimit() + 2000.0;
				double newOfferTierLimit = getOfferTierLimit() + 2000.0;
				// The limit is raised by 2000 on both sides while replenishment is still pending.
				svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
				// Wait till the full replenishes are done
				sleepFor(20000L);
				PriceRegenerationEvent prcRegenEvent = 
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit(); 
				log("After full regeneration. event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentAmount");
		}
	}

	/**
	 * Test price regeneration with different quotes and on each quote test with a different indepedent price regeneration params.
	 * After part of the regeneration, trading limits are reduced and the available trading limits are verified.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentAmount() {
		init();
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time regeneration is not covered here
					continue;
				}				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				boolean isBid = ((index % 2) == 0) ? true : false;
				double offset = 2000.0;
				// multi tier: trade amount goes beyond the first tier
				// single tier: trade amount stays below the tier limit
				double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit()+offset) : (getOfferTierLimit()+offset)) : (isBid ? (getBidTierLimit()-offset) : (getOfferTierLimit()-offset));
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2);
				sleepFor(initialRegenDone * frequency * 1000 + 100); // wait till initial replenishments are done.
				// Decrease limit
				double newBidTierLimit = getBidTierLimit() - 2000.0;
				double newOfferTierLimit = getOfferTierLimit() - 2000.0;
				// The limit is lowered by 2000 on both sides. The available limit must then settle
				// at the lower value and not at the original one.
				svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
				// Wait till the full replenishes are done
				sleepFor(20000L);
				PriceRegenerationEvent prcRegenEvent = 
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit(); 
				log("After full regeneration. event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentAmount");
		}
	}

	/**
	 * Test the price replenishment after a trade with a large amount. 
	 */
	public void testMultiQuotePriceRegenerationWithGreaterAmount() {
		init();
		try {
			log("Inside testMultiQuotePriceRegenerationWithGreaterAmount");
			PriceRegenerationParameters prcRegenParam = 
				preparePriceRegenerationParameters("test", replenish, lowest, indepedent, 0, frequency, 1E07);
			String ccyPair = currencyPairs[0];

			org1.setPriceRegenerationParameters(prcRegenParam);
			Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
			svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

			TestRegenerationHandler testHandler = new TestRegenerationHandler();
			testHandler.setPriceRegenerationParameters(prcRegenParam);
			// The offset of 2,000,000 makes the trade far larger than the usual 2000 offset, so
			// the single trade spans a large part of the limit.
			double offset = 2000000.0;
			double amt1 = (numberOfTiers > 1) ? (getBidTierLimit()+offset) : (getBidTierLimit()-offset);
			Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
			boolean result = svc.startPriceRegeneration(trade, testHandler);
			assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
			PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
			// Even a large trade must be handled by exactly one pending regeneration, not one per
			// chunk.
			assertEquals("Check regen count. It should be at least one. " + prcRegen1.getPendingRegenerations(), 
						 new Integer(1), new Integer(prcRegen1.getPendingRegenerations()));
			// After 20 s the limits are expected back at the base bid and offer limits. This holds
			// only if full replenishment completes within that time for these parameters.
			sleepFor(20000L);
			PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
			log("prcRegen after 20 seconds. " + prcRegen2);
			assertEquals("availBidLimit " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit()));
			assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit()));
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithGreaterAmount");
		}
	}

	/**
	 * Test the pending regeneration count when there is no replenishment. 
	 */
	public void testMultiQuotePriceRegenerationPendingRegenerationsCountWithoutReplenishment() {
		init();
		try {
			log("nettingRegenParams size : " + noNettingRegenParams.size());
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				// The collection is copied to an array on each pass to reach the element at index.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// The trade equals the bid tier limit, so the whole first tier is consumed.
				Trade trade = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
				svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				// Parameters without replenishment must schedule no regenerations, so the pending
				// count stays at zero right after the trade.
				assertEquals("Pending Regenerations count should be zero.  " + prcRegen1.getPendingRegenerations(), 
							 new Integer(0), new Integer(prcRegen1.getPendingRegenerations()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationPendingRegenerationsCountWithoutReplenishment");
		}
	}
}
