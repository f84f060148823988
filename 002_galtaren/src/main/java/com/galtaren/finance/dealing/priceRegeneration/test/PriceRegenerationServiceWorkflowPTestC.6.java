package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/**
 * Tests the deal workflow from trade to price regeneration, run for several price regeneration parameters
 * and currency pairs.
 */
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {

	/**
	 * Takes each netting parameter set in turn, except fixed-time ones. It trades, lets about half
	 * the regeneration run, then lowers the tier limits by 2000. It checks that the available
	 * limits settle at the lowered values and stay there after the trade is stopped.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNettingAmount() {
		init();
		try {
			log("nettingReplenishParams size : " + nettingReplenishParams.size());

			for (int index = 0; index < nettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Skipped entries still use up an index, so the currency pair and the bid/offer
				// side follow each parameter's position in the list, not how many entries have
				// run.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				// currencyPairs must have at least as many entries as the parameter list, or this
				// lookup throws ArrayIndexOutOfBoundsException.
				String ccyPair = currencyPairs[index];

				// The parameters are set on the organization before the quote is built and the
				// rules are applied, so this iteration's quote runs under this parameter set.
				org1.setPriceRegenerationParameters(prcRegenParam);

				// The first quote at the base tier limits gives the starting limits that the trade
				// then draws down.
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// A new handler for each iteration means getPriceRegeneration returns the
				// regeneration started by this trade, not one left over from an earlier iteration.
				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				// With a bid tier limit of 10000, the trade is 12000 when there are several tiers,
				// so it spills past the first tier. With a single tier it is 8000, so it stays
				// inside that tier.
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				// The trade must start regeneration, which the assertion below checks. Otherwise
				// the limit checks that follow would not test regeneration at all.
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				// Rounds half up. With interval 10 and frequency 3, regenCount is 3 and two ticks
				// are waited for, which is 2*3*1000+100 = 6100 ms. The integer division throws
				// ArithmeticException if frequency is 0.
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				// The extra 100 ms lets the last of these ticks finish before the limits change.
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// decrease trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() - 2000;
				// The new limits are 2000 below the originals. That is the same size as the trade
				// offset, so the expected values stay positive only while the base tier limits
				// exceed 2000.
				double newOfferTierLimit = getOfferTierLimit() - 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				// Re-applying the rules while regeneration is still running is the case under
				// test. The limit change must reach the regeneration already in progress.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait long enough for the regeneration to complete
				sleepFor(20000);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// The event is looked up by organization short name, counterparty short name and
				// currency pair, so each iteration's pair keeps its state apart from the others.
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				// The expected value goes through getLimit, so it follows the same tier conversion
				// as the available limits reported by the event.
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				// These asserts reuse the values read before the stop, and the log line prints the
				// same event object.
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			// Exceptions are printed and then turned into a test failure named after this method,
			// which ends the whole loop at the first failing parameter set.
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNettingAmount");
		}


	}

	// No netting, interval priceRegeneration parameter tests
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingInterval() {
		init();
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());

			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// In the interval tests, fixed-amount parameter sets are left out, while the
				// amount tests leave out fixed-time sets.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// periodic fixed amount parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				// Same half-up split as the netting test. For example, regenCount 5 gives 3 ticks
				// before the change and 2 after it.
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// increase trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() + 2000;
				// Raising the limits by 2000 checks that regeneration fills up to the new, higher
				// limit rather than stopping at the original one.
				double newOfferTierLimit = getOfferTierLimit() + 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait for the remaining regeneration ticks
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingInterval");
		}
	}

	/**
	 * Non-netting interval parameters with the tier limits lowered by 2000 halfway through
	 * regeneration.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingInterval() {
		init();
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());

			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// periodic fixed amount parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// decrease trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() - 2000;
				double newOfferTierLimit = getOfferTierLimit() - 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait for the remaining regeneration ticks
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingInterval");
		}

	}

	// No netting, amount priceRegeneration parameter tests
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingAmount() {
		init();
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());

			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// increase trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() + 2000;
				double newOfferTierLimit = getOfferTierLimit() + 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait long enough for the regeneration to complete
				sleepFor(20000);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingAmount");
		}
	}

	/**
	 * Non-netting amount parameters with the tier limits lowered by 2000 during regeneration.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingAmount() {
		init();
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());

			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// decrease trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() - 2000;
				double newOfferTierLimit = getOfferTierLimit() - 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait long enough for the regeneration to complete
				sleepFor(20000);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingAmount");
		}
	}

}
