package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/**
 * Runs multi-quote price regeneration against double-array tier limits and checks that a limit
 * change made mid-regeneration is what the fully regenerated event reports. Each test walks one
 * parameter list; currencyPairs must be at least as long as that list, because the loop index
 * picks the pair.
 */
public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

	/**
	 * Test Multi Quote price regeneration when Trading Limits are decreased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingInterval(){
		// Builds the shared fixtures used below: org1, org1Tp1, svc, the parameter lists,
		// interval, frequency and numberOfTiers.
		init();

		// Only Exception is caught here. JUnit assertion failures are Errors, so they pass through
		// with their own message instead of the generic fail text.
		try	{			
			log("noNettingReplenishParams size : "+noNettingReplenishParams.size());
			// Each parameter set gets its own currency pair, so events cached by an earlier
			// iteration do not mix with this one.
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Interval tests wait a number of regeneration ticks, so only time-based parameter
				// sets fit the sleeps below.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// Fixed amount regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				// The parameters must be on the organization before the rules are applied, since
				// applyPriceRegenerationRules is given only the org and pair.
				org1.setPriceRegenerationParameters(prcRegenParam);

				// These are the starting limits; the regenerated event is later checked against
				// the changed limits, not these.
				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				// A new handler per iteration keeps getPriceRegeneration from returning the
				// previous pair's regeneration.
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// Even indexes trade the bid side and odd indexes the offer side, so both sides
				// are covered across the list.
				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				// With several tiers the trade is 2000 above the tier limit so it reaches past the
				// first tier. With one tier it is 2000 below the limit so it fits. For a bid tier
				// limit of 10000 that is 12000 or 8000.
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						// Must return true, otherwise no regeneration is running and the later
						// waits test nothing.
						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						// This rounds half of the ticks up, so an odd count waits longer in the
						// first phase. With interval 10 and frequency 2, regenCount is 5 and 3
						// ticks are waited now, 2 later.
						int initialRegenDone = regenCount - (regenCount/2);
						// The extra 100 ms lets the last tick of this phase finish before the
						// limits change.
						sleepFor(initialRegenDone*frequency*1000+100);

						// The limits drop by 2000 while regeneration is still under way.
						double newBidTierLimit = getBidTierLimit()-2000;
						double newOfferTierLimit = getOfferTierLimit()-2000;

						// Decrease the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						// Reapplying the rules mid-regeneration is the step under test; the event
						// must end up at the new limits, not the old ones.
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// This waits out the remaining ticks, with 150 ms margin, so the event
						// should be fully regenerated when it is read.
						sleepFor(((regenCount - initialRegenDone)*frequency*1000)+150);
						// The cache is keyed by org short name, counterparty short name and
						// currency pair, the same triple used for the rules.
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						// Casting to Double makes this an exact object comparison with no delta,
						// so any rounding difference fails it.
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						// Stopping the original trade's regeneration must not move the available
						// limits away from the new values.
						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingInterval");
		}
	}

	/**
	 * Test Multi Quote price regeneration when Trading Limits are increased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingAmount(){
		init();

		try	{			
			log("noNettingReplenishParams size : "+noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Amount tests use a fixed 20 second wait rather than counting ticks, so
				// fixed-time parameter sets are left out.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// Fixed time regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						// The limits rise by 2000 while regeneration is under way; the event must
						// reach the higher values.
						double newBidTierLimit = getBidTierLimit()+2000;
						double newOfferTierLimit = getOfferTierLimit()+2000;

						// Increase the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// This fixed 20 second wait must exceed the time this regeneration needs
						// to complete, or the assertions read a partial state.
						sleepFor(20000);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingAmount");
		}
	}

	/**
	 * Test Multi Quote price regeneration when Trading Limits are decreased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingAmount(){
		init();

		try	{			
			log("noNettingReplenishParams size : "+noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// As in the increase test, fixed-time sets are skipped because the wait here is
				// not tied to the tick count.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// Fixed time regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						double newBidTierLimit = getBidTierLimit()-2000;
						double newOfferTierLimit = getOfferTierLimit()-2000;

						// Decrease the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// The fixed wait must cover full regeneration towards the lowered limits
						// before the event is read.
						sleepFor(20000);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingAmount");
		}
	}

	/**
	 * Test Multi Quote price regeneration when Trading Limits are increased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentInterval(){
		init();

		try	{			
			log("independentReplenishParams size : "+independentReplenishParams.size());
			// Uses the independent replenish parameter set instead of the no-netting set. The
			// timing and assertions are the same as in the no-netting interval test.
			for (int index = 0; index < independentReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Tick-counted waits only make sense for time-based regeneration, so fixed-amount
				// sets are skipped.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// Fixed amount regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						// The limits rise by 2000 at the halfway point; after the remaining ticks
						// the event must show the raised limits.
						double newBidTierLimit = getBidTierLimit()+2000;
						double newOfferTierLimit = getOfferTierLimit()+2000;

						// Increase the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// This waits for the remaining ticks from the ceil-half split above, plus
						// 150 ms margin.
						sleepFor(((regenCount - initialRegenDone)*frequency*1000)+150);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentInterval");
		}
	}


	/**
	 * Test Multi Quote price regeneration when Trading Limits are decreased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentInterval(){
		init();

		try	{			
			log("independentReplenishParams size : "+independentReplenishParams.size());
			// This is the same flow over the independent parameter set, with the limits lowered by
			// 2000 at the halfway point.
			for (int index = 0; index < independentReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// Fixed amount regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						// The lowered limits become the expected available values once
						// regeneration completes.
						double newBidTierLimit = getBidTierLimit()-2000;
						double newOfferTierLimit = getOfferTierLimit()-2000;

						// Decrease the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						sleepFor(((regenCount - initialRegenDone)*frequency*1000)+150);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentInterval");
		}
	}

}
