package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import java.util.Collection;

public class PriceRegenerationServiceWorkflowPTestC extends
		PriceRegenerationServicePTestC {

	/**
	 * Test correctness of pending regeneration count for fixed-amount regeneration.
	 *
	 */
	public void testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount() {
		// init() prepares the organisations, parameters and service used below, so it must run
		// before anything else in the test.
		init();
		
		double[] regenAmounts = {1122.34, 2300.56, 3000.00, 4000.00, 7878.98};
		double[] replenishAmounts = {3456.66, 4567.77, 3000.02, 4000.01, 4678.90};
		
		
		try {
			int size = regenAmounts.length;
			for (int i=0; i < size; i++) {
				log("Inside testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount");
				double regenAmt = regenAmounts[i];
				double replenishAmt = replenishAmounts[i];
				// The regeneration amount is passed as the last argument, and the amount per step
				// comes from regenAmounts[i]. regenAmounts and replenishAmounts must have the same
				// length.
				PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters("test", replenish, lowest, indepedent, 
						0, frequency, regenAmt);
			
				// The loop indexes currencyPairs with the same i, so currencyPairs must be at
				// least as long as regenAmounts. Each iteration then uses its own pair and its own
				// cache event.
				String ccyPair = currencyPairs[i];
				
				org1.setPriceRegenerationParameters(prcRegenParam);
			
				Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
			
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler handler = new TestRegenerationHandler();
				handler.setPriceRegenerationParameters(prcRegenParam);
				
				// The 0.001 is subtracted so that a trade that is an exact multiple of the
				// regeneration amount does not round up to an extra step. For example, 3456.66 /
				// 1122.34 ≈ 3.08 gives 4 pending regenerations, 4567.77 / 2300.56 ≈ 1.99 gives 2,
				// and 3000.02 / 3000.00 is just over 1, so it gives 2.
				int regenCount = (int) Math.ceil((replenishAmt - 0.001)/regenAmt);
				log("Calculated regen count : " + regenCount + " replenishAmt : " + replenishAmt + " regenAmt : " + regenAmt);
				
				Trade trade = prepareTrade(replenishAmt, true, ccyPair, org1, org1Tp1);
				// The trade takes the full replenish amount on the bid side. This must succeed,
				// since the quote was built with the standard tier limits.
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				
				PriceRegeneration prcRegen = handler.getPriceRegeneration();
				
				assertEquals("Check regen count. " + prcRegen.getPendingRegenerations(), new Integer(regenCount),
						new Integer(prcRegen.getPendingRegenerations()));
				
				//wait for all pending regenerations to ensure bid/offer trading limit is fully replenished
				sleepFor((regenCount * frequency * 1000) + 100);
				
				// The sleep above waits regenCount × frequency seconds plus 100 ms. It treats
				// frequency as seconds, so that every pending step has run before the limits and
				// the remaining count are read again.
				prcRegen = handler.getPriceRegeneration();
				// The object is fetched again rather than reusing the earlier reference, so the
				// checks read the handler's current regeneration state.
				log("prcRegen after 20 seconds. " + prcRegen);
				
				double availBidLimit = prcRegen.getBidLimit();
				// After full replenishment the available limit may not exceed the configured limit
				// by more than 0.001. This guards against the regeneration steps overshooting.
				assertEquals("availBidLimit " + availBidLimit, true, availBidLimit - getBidLimit() <= 0.001);
				
				double availOfferLimit = prcRegen.getOfferLimit();
				assertEquals("availOfferLimit " + availOfferLimit , true, availOfferLimit - getOfferLimit() <= 0.001);
				
				assertEquals("Check regen count. " + prcRegen.getPendingRegenerations(), new Integer(0),
						new Integer(prcRegen.getPendingRegenerations()));
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount");
		}
	}
	
	
	/**
	 * Test correctness of price regeneration cache
	 *
	 */
	public void testMultiQuotePriceRegenerationEventCache() {
		init();
		
		try {
			
			int size = currencyPairs.length;
			for (int i=0; i < size; i++) {
			
				String ccyPair = currencyPairs[i];
				
				// The same parameter object is set on each pass. Only the quote's currency pair
				// changes, and each pair adds one entry under org1/org1Tp1.
				org1.setPriceRegenerationParameters(noReplenishHighestNettingInterval);
			
				Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
			
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
			}
			
			for (int i=0; i < size; i++) {
				
				String ccyPair = currencyPairs[i];
				
				org2.setPriceRegenerationParameters(noReplenishHighestNettingAmt);
			
				Quote quote = prepareQuote(org2, ccyPair, getBidTierLimit(), getOfferTierLimit());
			
				svc.applyPriceRegenerationRules(quote, org2Tp1, isMultiTier());
				
			}
			
			
			// The cache is a singleton. The counts below assume it holds only what this test
			// added: two providers (org1 and org2), one trading party for org1, and one entry per
			// currency pair for each organisation.
			Collection providers = PriceRegenerationEventCacheC.getInstance().getProviders();
			log("providers : " + providers);
			assertEquals("Number of providers", new Integer(2), new Integer(providers.size()));
			
			Collection tradingParties = PriceRegenerationEventCacheC.getInstance().getTradingParties(org1.getShortName());
			log("trading parties : " + tradingParties);
			assertEquals("trading parties", new Integer(1), new Integer(tradingParties.size()));
			
			Collection org1CcyPairs = PriceRegenerationEventCacheC.getInstance().getCurrencyPairs(org1.getShortName(), org1Tp1.getShortName());
			Collection org2CcyPairs = PriceRegenerationEventCacheC.getInstance().getCurrencyPairs(org2.getShortName(), org2Tp1.getShortName());
			log("org1CcyPairs : " + org1CcyPairs + " org2CcyPairs : " + org2CcyPairs);
			assertEquals("Number of org1CcyPairs", new Integer(size), new Integer(org1CcyPairs.size()));
			assertEquals("Number of org2CcyPairs", new Integer(size), new Integer(org2CcyPairs.size()));
			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationEventCache");
		}
		
	}	

	
	
	/**
	 * Tests the cases of tier configurations not using netting and not replenishing during price regeneration.
	 * 
	 */
	public void testMultiQuotePriceRegenerationSingleTierNoNettingWithoutReplenishment() {
		init(); //init price regen data structures
		
		// Only a single tier is used, so the limit arithmetic below applies to one tier per side.
		setNumberOfTiers(1);
		
		try {
			log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
			for (int i=0; i < noNettingNoReplenishParams.size(); i++) { //for each price regen param
				
				PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(i);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[i];
				
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				double initialBidLimit = 10000000;
				double initialOfferLimit = 10000000;
				
				Quote quote = prepareQuote(org1, ccyPair, initialBidLimit, initialOfferLimit);
			
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler handler = new TestRegenerationHandler();
				handler.setPriceRegenerationParameters(prcRegenParam);
				
				/**
				 * Trade1 : take bid trading limit
				 */
				double tradeAmt1 = 4000000;
				Trade trade = prepareTrade(tradeAmt1, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				PriceRegeneration prcRegen = handler.getPriceRegeneration(); 
				log("After bid trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				// With these parameter sets, a bid-side trade lowers the offer limit by the same
				// amount, so both sides are expected to equal the initial limit minus the trade.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), new Double(prcRegen.getBidLimit()), new Double(initialBidLimit - tradeAmt1));
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), new Double(prcRegen.getOfferLimit()), new Double(initialOfferLimit - tradeAmt1));
				
				/**
				 * Trade2 : take more bid trading limit
				 */
				double tradeAmt2 = 2000000;
				Trade trade2 = prepareTrade(tradeAmt2, true, ccyPair, org1, org1Tp1);
				boolean taken2 = svc.startPriceRegeneration(trade2, handler);
				prcRegen = handler.getPriceRegeneration();
				
				log("After bid trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken2, true);
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), new Double(prcRegen.getBidLimit()), new Double(initialBidLimit - tradeAmt1 - tradeAmt2));
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), new Double(prcRegen.getOfferLimit()), new Double(initialOfferLimit - tradeAmt1 - tradeAmt2));
				
				/**
				 * Trade3 : take offer trading limit
				 */
				double tradeAmt3 = 3000000;
				Trade trade3 = prepareTrade(tradeAmt3, false, ccyPair, org1, org1Tp1);
				boolean taken3 = svc.startPriceRegeneration(trade3, handler);
				
				prcRegen = handler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen);
				
				assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken3, true);
				// An offer-side trade also lowers both sides, so after three trades each side is
				// 10,000,000 − 9,000,000 = 1,000,000.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), new Double(prcRegen.getBidLimit()), new Double(initialBidLimit - (tradeAmt1 + tradeAmt2 + tradeAmt3)));
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), new Double(prcRegen.getOfferLimit()), new Double(initialOfferLimit - (tradeAmt1 + tradeAmt2 + tradeAmt3)));
				 
				/**
				 * Decline trade1
				 */
				svc.stopPriceRegeneration(trade, handler);
				prcRegen = handler.getPriceRegeneration();
				log("After decline trade, prcRegen : " + prcRegen);
				
				// Stopping regeneration for trade1 gives back its 4,000,000 on both sides. This
				// leaves 10,000,000 − 2,000,000 − 3,000,000 = 5,000,000.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), new Double(prcRegen.getBidLimit()), new Double(initialBidLimit - tradeAmt2 - tradeAmt3));
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), new Double(prcRegen.getOfferLimit()), new Double(initialOfferLimit - tradeAmt2 - tradeAmt3));
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationSingleTierNoNettingWithoutReplenishment");
		}
		
		// This only runs when no assertion fails. A failed assertion raises an Error, which the
		// catch for Exception does not intercept, so the tier count is then not restored.
		setNumberOfTiers(3);
		
	}

	
    
    /**
     * This test will try to ensure that when the trading limit handler is triggered because the current trading limit size 
     * went below the new trading limit, it won't be invoked again even if the current trading limit goes lower.
     * 
     */ 
    public void testMultiQuotePriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit() {
    	init(); //init price regen params
    	
    	int numberOfTiers = 3;
    	setNumberOfTiers(numberOfTiers); //set number of cache tiers to 3
    	
    	//for each price regen parameter that is of type replenishment
    	try {
    		for (int i=0; i < replenishRegenParams.size(); i++) {
    			// toArray() is called on every iteration, so the test depends on the collection
    			// giving the same order each time it is called.
    			PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
    			// replenishRegenParams must not have more entries than currencyPairs.
    			String ccyPair = currencyPairs[i];
    			
    			org1.setPriceRegenerationParameters(prcRegenParam);
    			
    			//prepare Quote to initialize price regeneration event for org1 --> org1Tp1 with all limits at 5000.
    			double initialBidTierLimit = 5000;
    			double initialOfferTierLimit = 5000;
    			
    			Quote quote = prepareQuote(org1, ccyPair, initialBidTierLimit, initialOfferTierLimit);
    			
    			svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
    			
    			//prepare handler
    			TestRegenerationHandler handler = new TestRegenerationHandler();
    			handler.setPriceRegenerationParameters(prcRegenParam);
    			
    			//prepare trade
    			double tradeAmt = 2000;
    			Trade trade = prepareTrade(tradeAmt, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				
				//verify that handler was invoked
				assertEquals("Handler invocations. " + handler.getHandlerInvocations(), new Integer(handler.getHandlerInvocations()), new Integer(1));
				// Taking 2000 of a 5000 limit must leave regeneration steps pending after the
				// first handler call.
				assertEquals("Handler pending regens. " + handler.getPriceRegeneration().getPendingRegenerations(), handler.getPriceRegeneration().getPendingRegenerations() > 0, true);
				
				//prepare quote with lower tier bid and offer
				double lowerBidTierLimit = 3000;
				double lowerOfferTierLimit = 3000;
				
				// The new quote of 3000 is not above the 3000 that remains after the trade.
				// Applying it must neither clear the pending regenerations nor call the handler a
				// second time.
				Quote newQuote = prepareQuote(org1, ccyPair, lowerBidTierLimit, lowerOfferTierLimit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				//verify that there are still pending regens
				assertEquals("Handler pending regens. " + handler.getPriceRegeneration().getPendingRegenerations(), handler.getPriceRegeneration().getPendingRegenerations() > 0, true);
				
				//verify number of handler invocation
				assertEquals("Handler invocations. " + handler.getHandlerInvocations(), new Integer(handler.getHandlerInvocations()), new Integer(1));
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail("inside testMultiQuotePriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit");
    	}
    	
    	setNumberOfTiers(3);
    }
    
    
    /**
     * This test attempts to verify that while price regeneration is being used but the number of cache tiers
     * changes, the trading limits and the available trading limits keep the same number of tiers. 
     */
    public void testMultiQuotePriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration() {
    	init();
    	
    	setNumberOfTiers(3); //set number of cache tiers to 3
    	
    	try {
    		//for each price regen param
    		for (int i=0; i < replenishRegenParams.size(); i++) {
    			PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
    			String ccyPair = currencyPairs[i];
    			
    			org1.setPriceRegenerationParameters(prcRegenParam);
    			
    			//prepare Quote to initialize price regeneration event for org1 --> org1Tp1 with all limits at 5000.
    			double initialBidTierLimit = 5000;
				double initialOfferTierLimit = 5000;
				
				Quote quote = prepareQuote(org1, ccyPair, initialBidTierLimit, initialOfferTierLimit);
				
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
    			
    			//prepare handler
    			TestRegenerationHandler handler = new TestRegenerationHandler();
    			handler.setPriceRegenerationParameters(prcRegenParam);
    			
    			//prepare trade
    			double tradeAmt = 4000;
    			Trade trade = prepareTrade(tradeAmt, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				
				//set one less tier
				setNumberOfTiers(2);
				Quote newQuote1 = prepareQuote(org1, ccyPair, 4000, 4000);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				
				// The event is read again from the cache after each quote, so that the tier arrays
				// reflect the latest rules applied.
				PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				
				// Trading limits and available limits must be resized together when the quote's
				// tier count changes.
				assertEquals("event should have exact number of bid tiers in trading and available.", event.getTradingLimits().getBidTiers().length, event.getAvailableTradingLimits().getBidTiers().length);
				assertEquals("event should have exact number of offer tiers in trading and available.", event.getTradingLimits().getOfferTiers().length, event.getAvailableTradingLimits().getOfferTiers().length);
				
				//set more tiers
				setNumberOfTiers(4);
				Quote newQuote2 = prepareQuote(org1, ccyPair, 3000, 3000);
				svc.applyPriceRegenerationRules(newQuote2, org1Tp1, isMultiTier());
				
				event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				
				assertEquals("event should have exact number of bid tiers in trading and available.", event.getTradingLimits().getBidTiers().length, event.getAvailableTradingLimits().getBidTiers().length);
				assertEquals("event should have exact number of offer tiers in trading and available.", event.getTradingLimits().getOfferTiers().length, event.getAvailableTradingLimits().getOfferTiers().length);
    			
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail("inside testMultiQuotePriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration");
    	}

    	// Restores the default of three tiers for later tests. As above, this is skipped if an
    	// assertion fails.
    	setNumberOfTiers(3);
    }
    
    
    /**
     * This test should verify the functions dealing with rapid-fire price regeneration periods.
     */
    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit() {
    	init();
    	
    	try {
	    	//for each price regen param
			for (int i=0; i < replenishRegenParams.size(); i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
				// These calls change the shared parameter objects in replenishRegenParams. They
				// stay rapid-fire enabled with a 5000 ms period for anything that uses them later
				// in this instance.
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare Quote to initialize price regeneration event for org1 --> org1Tp1 with all limits at 5000.
				double initialBidTierLimit = 5000;
				double initialOfferTierLimit = 5000;
				double tradeAmt = 4000;
				
				Quote quote = prepareQuote(org1, ccyPair, initialBidTierLimit, initialOfferTierLimit);
				
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				//prepare handler
				TestRegenerationHandler handler = new TestRegenerationHandler();
				handler.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare trade
				Trade trade = prepareTrade(tradeAmt, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				PriceRegeneration prcRegen = handler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				// Taking the limit with rapid fire enabled must start the period at once. Both the
				// regeneration object and the service must report it.
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				// During the period, at most the initial handler call may have occurred.
				assertEquals("Handler invocations should not be more than 1. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() < 2, true);
				
				sleepFor(200 + rapidFirePeriod/2);
				
				assertEquals("Handler invocations should not be more than 1. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() < 2, true);
				
				// Together with the earlier sleep this gives 5400 ms in total, just past the 5000
				// ms rapid-fire period. The first sleep of 2700 ms falls inside the period, where
				// no second handler call is expected.
				sleepFor(200 + rapidFirePeriod/2);	
				
				prcRegen = handler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				
				// Once the rapid-fire period has ended, the handler must have been called exactly
				// twice: once when the limit was taken and once when the period closed.
				assertEquals("Handler invocations should not be 2. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() == 2, true); 
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit");
    	}
		
    }
    
    /**
     * This test should verify the expectation that while undoing a trade with trading limit taken while rapid-fire period is activated, that also 
     * the rapid-fire period is cancelled.
     */
    public void testMultiQuotePriceRegenerationWithRapidFireUndoTakingTradingLimit() {
    	init();
    	
    	try {
	    	//for each price regen param
			for (int i=0; i < replenishRegenParams.size(); i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare Quote to initialize price regeneration event for org1 --> org1Tp1 with all limits at 5000000.
				double initialBidTierLimit = 5000000;
				double initialOfferTierLimit = 5000000;
				// Amounts here are a thousand times larger than in the rapid-fire test above. The
				// expected state still does not depend on timing, because the undo happens before
				// the period ends.
				double tradeAmt = 4000000;
				
				Quote quote = prepareQuote(org1, ccyPair, initialBidTierLimit, initialOfferTierLimit);
				
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				//prepare handler
				TestRegenerationHandler handler = new TestRegenerationHandler();
				handler.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare trade
				Trade trade = prepareTrade(tradeAmt, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				PriceRegeneration prcRegen = handler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				assertEquals("Handler invocations should not be more than 1. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() < 2, true);
				
				sleepFor(200 + rapidFirePeriod/2);
				
				assertEquals("Handler invocations should not be more than 1. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() < 2, true);
				
				// Undoing the trade midway through the period must end rapid fire at once, without
				// waiting for the period to elapse.
				svc.stopPriceRegeneration(trade, handler);
				
				prcRegen = handler.getPriceRegeneration();
				log("Undo Taking Trading limit. prcRegen=" + prcRegen + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				
				// The undo itself accounts for the second handler call. No sleep past the period
				// happens before this check.
				assertEquals("Handler invocations should not be 2. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() == 2, true);
				
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail("inside testMultiQuotePriceRegenerationWithRapidFireUndoTakingTradingLimit");
    	}
		
    }
}
