package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/**
 * JUnit test for PriceRegeneration Workflow.
 * 
 */
public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends
		PriceRegenerationServicePTestC {
	
	/**
	 * For every netting parameter set that is not fixed-amount: take a trade, and wait about half
	 * the regeneration steps. Then apply tier limits raised by 2000, wait out the remaining steps,
	 * and expect the available limits to equal the new limits both before and after the trade is
	 * stopped.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNettingInterval() {
		init();
		try {
			log("nettingReplenishParams size : "+ nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {
				
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if(facade.isPeriodicFixedAmountRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				// currencyPairs is indexed by the parameter position, so it needs at least as many
				// entries as the parameter list. Skipped parameters still consume their index.
				String ccyPair = currencyPairs[index];
				// Setting the parameters on org1 before applying the rules makes the rules built
				// below use this parameter set. org1 is shared, so each loop iteration overwrites
				// the previous setting.
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				// Sets up the starting quote limits so the trade below has a baseline to consume
				// and regenerate from.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;
				double offset = 2000;
				// With more than one tier the trade is 2000 above the tier limit, so it spans into
				// the next tier. With a single tier it is 2000 below the limit, so it fits inside
				// it. For example, a bid tier limit of 10000 gives 12000 when multi-tier and 8000
				// when single-tier.
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);
				
				// startPriceRegeneration must accept the trade. Otherwise the later timing and
				// limit checks have nothing to measure.
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				// Regeneration steps per interval, using integer division. For example, interval
				// 60 and frequency 10 give regenCount 6 and initialRegenDone 3. With regenCount 5,
				// initialRegenDone is 5 - 2 = 3, so the first sleep covers the larger half of the
				// steps.
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);
				
				double newBidTierLimit = getBidTierLimit() + 2000;
				double newOfferTierLimit = getOfferTierLimit() + 2000;

				//APPLY THE RULES WITH SOME HIGHER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				// Applying new rules while regeneration is in progress is the condition under
				// test. The following wait covers the remaining steps plus 150 ms.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				
				// The event is looked up from the shared cache by organization short name,
				// counterparty short name and currency pair. It reflects whatever the service last
				// stored for that key, not a copy made by this test.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("After full regeneration. event : " + prcRegenEvent);
				// The expected value goes through getLimit on the raised tier limit. The assertion
				// therefore checks the limit after the new rules and the regeneration steps, not
				// the original limit minus the trade.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);
				// prcRegenEvent is the reference obtained before stopping, so this log prints that
				// object's state after the stop call.
				log("After declining the original trade. Event : " + prcRegenEvent);
				
				// availBidLimit and availOfferLimit were read before stopPriceRegeneration and are
				// not read again. These assertions compare the same values as the ones above, so
				// they do not observe anything the stop call changes.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			// Any exception is printed and turned into a failure, so errors inside the loop stop
			// the remaining parameter sets from running.
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNettingInterval");
		}
	}

	
	/**
	 * Same flow as the interval increase test, but the tier limits are lowered by 2000
	 * mid-regeneration. The available limits are expected to follow the lowered values.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNettingInterval() {
		init();
		try {
			log("nettingReplenishParams size : "+ nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {
				
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if(facade.isPeriodicFixedAmountRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];				
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;
				double offset = 2000;
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);
				
				// Lower limits are 2000 below the configured tier limits. Tier limits of 2000 or
				// less would make them zero or negative.
				double newBidTierLimit = getBidTierLimit() - 2000;
				double newOfferTierLimit = getOfferTierLimit() - 2000;

				//APPLY THE RULES WITH SOME LOWER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("event : " + prcRegenEvent);

				//ASSERT THE AVAILABLE LIMITS IN THE EVENT				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
				
				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);				
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNettingInterval");
		}
	}
	
	/**
	 * Same flow for netting parameter sets that are not fixed-time, using a fixed wait after
	 * raising the limits instead of the interval-based wait.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNettingAmount() {
		init();
		try {
			log("nettingReplenishParams size : "+ nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {		
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// These two amount-based tests skip fixed-time parameters. The interval-based
				// tests skip fixed-amount ones, so each parameter set only runs under the timing
				// model it uses.
				if(facade.isPeriodicFixedTimeRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];				
				org1.setPriceRegenerationParameters(prcRegenParam);			
				
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;			
				double offset = 2000;
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);				
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);

				double newBidTierLimit = getBidTierLimit() + 2000;
				double newOfferTierLimit = getOfferTierLimit() + 2000;

				//APPLY THE RULES WITH SOME HIGHER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor(1000 * 20);
				
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("After full regeneration. event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
				
				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);				
				log("After declining the original trade. Event : " + prcRegenEvent);
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNettingAmount");
		}
	}

	/**
	 * Amount-based counterpart of the decrease test: the limits are lowered by 2000 and a fixed
	 * wait follows.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNettingAmount() {
		init();
		try {
			log("nettingReplenishParams size : "+ nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {		
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if(facade.isPeriodicFixedTimeRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];				
				org1.setPriceRegenerationParameters(prcRegenParam);			
				
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;			
				double offset = 2000;
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);				
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);

				double newBidTierLimit = getBidTierLimit() - 2000;
				double newOfferTierLimit = getOfferTierLimit() - 2000;

				//APPLY THE RULES WITH SOME LOWER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor(1000 * 20);
				
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("After full regeneration. event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
				
				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);				
				log("After declining the original trade. Event : " + prcRegenEvent);
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNettingAmount");
		}
	}
	
	/**
	 * Interval increase flow run over the no-netting parameter sets instead of the netting ones.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingInterval() {
		
		init();
		try {
			log("noNettingReplenishParams size : "+ noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {		
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if(facade.isPeriodicFixedAmountRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];				
				org1.setPriceRegenerationParameters(prcRegenParam);			
				
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;			
				double offset = 2000;
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);				
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);

				double newBidTierLimit = getBidTierLimit() + 2000;
				double newOfferTierLimit = getOfferTierLimit() + 2000;

				//APPLY THE RULES WITH SOME HIGHER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("After full regeneration. event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
				
				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);				
				log("After declining the original trade. Event : " + prcRegenEvent);
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingInterval");
		}
	}

}
