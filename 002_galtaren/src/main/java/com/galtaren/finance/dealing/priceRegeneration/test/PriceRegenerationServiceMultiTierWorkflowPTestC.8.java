package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import java.util.Collection;

/**
 * This class performs all the unit tests for PriceRegenerationService for Multi Tier
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC
{
	//------------------------------------------------------------------------
	/**
	 * Fixed regeneration amount: after taking the trading limit the pending regeneration count
	 * should match the replenish amount divided by the regen amount, and once all regenerations
	 * have run the limit should be fully replenished with no pending regenerations left.
	 */
	public void testMultiTierPriceRegenerationFixedAmountPendingRegenerationsCount() 
	{
		this.init();
		
		// Each regen amount is paired by index with a replenish amount and a currency pair, so the
		// three arrays must stay at least as long as each other.
		double[] regenAmounts = new double[] {1122.34, 2300.56, 3000, 4000 , 7878.98};
		double[] replenishAmounts = new double[] {3456.66, 4567.77, 3000.02, 4000.01, 4678.90};
		
		try
		{
			for (int index = 0; index < regenAmounts.length; index++) 
			{
				log("Inside testMultiTierPriceRegenerationFixedAmountPendingRegenerationsCount");
				
				double regenAmt = regenAmounts[index];
				double replenishAmt = replenishAmounts[index];
				PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters(
						"test", replenish, lowest, indepedent, 0, frequency, regenAmt);		

				//pick up a currency pair
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
							
				// create a test regen handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// expected number of scheduled regenerations for the replenish amount
				int regenCount = (int) Math.ceil((replenishAmt - 0.001) / regenAmt);
				log("Calculated regen count : " + regenCount + " replenishAmt : " + replenishAmt + " regenAmt : " + regenAmt);
				Trade trade = prepareTrade(replenishAmt, true, ccyPair, org1, org1Tp1);
						
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);

				// check the regen counts ..==regenCount
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				assertEquals("Check regen count. " + prcRegen1.getPendingRegenerations(), new Integer(regenCount), new Integer(
						prcRegen1.getPendingRegenerations()));

				//Go for sleep..
				this.sleepFor(((regenCount * frequency * 1000) + 100));
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				
				log("prcRegen after 20 seconds. " + prcRegen2);
                
                // ensure that limit is fully replenished after all regenerations
                assertEquals("availBidLimit " + prcRegen2.getBidLimit(),
                		true,
                          (prcRegen2.getBidLimit() - getBidLimit()) <= 0.001);
                assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(),
                        true,
                        (prcRegen2.getOfferLimit() - getOfferLimit()) <= 0.001);
                
                // check pending regens ..==0
                assertEquals("Check regen count. " + prcRegen2.getPendingRegenerations(), new Integer(0), new Integer(
                        prcRegen2.getPendingRegenerations()));
			}//end for loop 
		} 
		catch (Exception e) 
		{
			// Any exception makes the test fail, with the stack trace printed first so the cause
			// can be found.
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFixedAmountPendingRegenerationsCount");
		}
	}
	
	//------------------------------------------------------------------------
	/**
	 * GIVEN there are price regeneration events for two providers, org1 and org2.
	 */
	public void testMultiTierPriceRegenerationEventCache() 
	{
		this.init();
		
		try 
		{
			// Both loops reuse the same currency pairs, so each provider ends up with exactly size
			// pairs under its single trading party.
			int size = currencyPairs.length;

			// first update event cache for org1
			for (int index = 0; index < size; index++) 
			{ 
				//pick up a currency pair
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(noReplenishHighestNettingInterval);
				
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
			}

			// update event cache for org2
			for (int index = 0; index < size; index++) 
			{ 
				//pick up a currency pair
				String ccyPair = currencyPairs[index];
				
				//set this param to org2
				org2.setPriceRegenerationParameters(noReplenishHighestNettingAmt);
				
				Quote newQuote = prepareQuote(org2, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org2Tp1, isMultiTier());
			}

			// then get eventcache all providers
			Collection providers = com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.getInstance()
					.getProviders();
			log("providers : " + providers);
			assertEquals("Number of providers", new Integer(2), new Integer(providers.size()));

			// then get trading parties for org1
			Collection tradingParties = com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.getInstance()
					.getTradingParties(org1.getShortName());
			log("trading parties : " + tradingParties);
			// Only org1Tp1 traded for org1, so exactly one trading party is expected.
			assertEquals("trading parties", new Integer(1), new Integer(tradingParties.size()));

			// test for ccy pairs for ((org1-org1Tp1) and (org2-org2Tp1)) 
			Collection org1CcyPairs = com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.getInstance()
					.getCurrencyPairs(org1.getShortName(), org1Tp1.getShortName());
			Collection org2CcyPairs = com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.getInstance()
					.getCurrencyPairs(org2.getShortName(), org2Tp1.getShortName());

			log("org1CcyPairs : " + org1CcyPairs + " org2CcyPairs : " + org2CcyPairs);

			assertEquals("Number of org1CcyPairs", new Integer(size), new Integer(org1CcyPairs.size()));
			assertEquals("Number of org2CcyPairs", new Integer(size), new Integer(org2CcyPairs.size()));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationEventCache");
		}
	}	
	
	/**
	 * Special Test case
	 * 
	 * GIVEN There are parameters with replenishment disabled.
	 * WHEN You apply regeneratios with a trade on bid side of ammount A 
	 * THEN Available bid trading limit should be equal trading limit - A
	 */
	public void testMultiTierPriceRegenerationSingleTierNoNettingWithoutReplenishment()
	{
		init();
		
		// setup number of tiers
		setNumberOfTiers(1);
		
		try
		{
			log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
			// Each no-netting, no-replenish parameter is used with its own currency pair, so the
			// cache keeps a separate event for each one.
			for (int index = 0; index < noNettingNoReplenishParams.size(); index++)
			{
				PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(index);
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				// prepare quote
				double limit = 10000000;
				Quote newQuote = prepareQuote(org1, ccyPair, limit, limit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				double amt1 = 4000000;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);			
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
				
				// With netting off, a bid-side trade also reduces the offer limit by the same
				// amount, so both sides are expected to be 10000000 - 4000000 = 6000000.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), 
						new Double(prcRegen1.getBidLimit()),
						new Double(limit - (amt1)));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), 
						new Double(prcRegen1.getOfferLimit()),
						new Double(limit - (amt1)));
				
				double amt2 = 2000000;
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, true, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen2);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result2, true);
				
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), 
							  new Double(prcRegen2.getBidLimit()),
							  new Double(limit - (amt1 + amt2)));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), 
						      new Double(prcRegen2.getOfferLimit()),
							  new Double(limit - (amt1 + amt2)));
				
				double amt3 = 3000000;
				// This trade is on the offer side (false), yet both limits are expected to drop by
				// amt3, so the two sides are reduced together and do not net against each other.
				boolean result3 = svc.startPriceRegeneration(prepareTrade(amt3, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen3);
				
				assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result3, true);
				
				// Cumulative taking: 10000000 - (4000000 + 2000000 + 3000000) = 1000000 on both
				// sides.
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), 
							  new Double(prcRegen3.getBidLimit()),
							  new Double(limit - (amt1 + amt2 + amt3)));
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), 
						      new Double(prcRegen3.getOfferLimit()),
							  new Double(limit - (amt1 + amt2 + amt3)));
				
				// Stopping the first trade hands back only amt1, so the expected limit becomes
				// limit - (amt2 + amt3); the later trades stay applied.
				svc.stopPriceRegeneration(trade,testHandler);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("After decline trade, prcRegen : " + prcRegen4);
				
				assertEquals("Bid limit : " + prcRegen4.getBidLimit(), 
							  new Double(prcRegen4.getBidLimit()),
							  new Double(limit - (amt2 + amt3)));
				assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), 
						      new Double(prcRegen4.getOfferLimit()),
							  new Double(limit -  (amt2 + amt3)));	
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationSingleTierNoNettingWithoutReplenishment");
		}
		
		// reset the number of tiers
		setNumberOfTiers(3);
	}
	
	/**
	 * GIVEN Each replenish parameter is used to trade with trading limit = 5000
	 * 		 and avail limit = 5000.
	 * WHEN apply regen rule with trade = 2000
	 * THEN Handler should be invoked once with pending regenerations
	 * AND Reapply rules with a lower trading limit
	 * THEN Handler should not be invoked again
	 */
	public void testMultiTierPriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit()
	{
		init();
		
		// setup number of tiers
		setNumberOfTiers(3);
		
		try
		{
			// Each parameter takes the currency pair at the same index, so currencyPairs must have
			// at least as many entries as replenishRegenParams.
			for (int index = 0; index < replenishRegenParams.size(); index++)
			{
				// toArray() is called on every pass and the result is indexed, so the order of the
				// collection decides which parameter is paired with which currency pair.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				// prepare quote
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				 
				// Taking 2000 of the 5000 limit leaves a shortfall that replenishment has to
				// restore, which is why pending regenerations are expected to be greater than 0.
				Trade trade = prepareTrade(2000, true, ccyPair, org1, org1Tp1);			
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
				
				// The handler is notified once when the limit is taken.
				assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(),
						  new Integer(testHandler.getHandlerInvocations()),
						  new Integer(1)); 
				
				
				assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(),
						testHandler.getPriceRegeneration().getPendingRegenerations() > 0,
						true);
				
				// The lower trading limit of 3000 is still above the 1000 available after the 2000
				// trade, so regeneration stays pending and the handler is not invoked again.
				Quote quote1 = prepareQuote(org1, ccyPair, 3000, 3000);
				svc.applyPriceRegenerationRules(quote1, org1Tp1, isMultiTier());
				
				assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(),
						testHandler.getPriceRegeneration().getPendingRegenerations() > 0,
						true);
				
				assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(),
						 new Integer(testHandler.getHandlerInvocations()),
						 new Integer(1)); 				  
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit");
		}
		
		// reset the number of tiers
		setNumberOfTiers(3);
	}
	
	/**
	 * GIVEN Each replenish parameter is used to trade with trading limit = 5000
	 * 		 and avail limit = 5000.
	 * WHEN apply regen rule with trade = 4000
	 * AND change the number of tiers to 2 & reapply rule & check for consistency
	 * 
	 * THEN trading & available limits should have the same number of tiers
	 * 
	 * AND change the number of tiers to 4 & reapply rule & check for consistency
	 * 
	 * THEN trading & available limits should have the same number of tiers
	 */
	public void testMultiTierPriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration()
	{
		init();
		
		// setup number of tiers
		setNumberOfTiers(3);
		
		try
		{
			for (int index = 0; index < replenishRegenParams.size(); index++)
			{
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				// prepare quote
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				 
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);			
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
				
				// change number of tiers to 2
				setNumberOfTiers(2);				
				// Changing the tier count while a regeneration is pending means the cached event
				// must rebuild its available limits with the same number of tiers as the new
				// trading limits.
				Quote quote1 = prepareQuote(org1, ccyPair, 4000, 4000);
				svc.applyPriceRegenerationRules(quote1, org1Tp1, isMultiTier());
				
				// The event is read from the shared cache, keyed by provider, trading party and
				// currency pair, after the rules have been reapplied.
				PriceRegenerationEvent prcRegenEvent1 = 
					com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.
						getInstance().getPriceRegenerationEvent(org1.getShortName(),
															   org1Tp1.getShortName(),
															   ccyPair);
				
				// assert trading and available tier counts match
				assertEquals("event should have exact number of bid tiers in trading and available.",
						     prcRegenEvent1.getTradingLimits().getBidTiers().length,
						     prcRegenEvent1.getAvailableTradingLimits().getBidTiers().length);
				
				assertEquals("event should have exact number of offer tiers in trading and available.",
					    	 prcRegenEvent1.getTradingLimits().getOfferTiers().length,
						     prcRegenEvent1.getAvailableTradingLimits().getOfferTiers().length);			
				
				// change to 4
				setNumberOfTiers(4);				
				Quote quote2 = prepareQuote(org1, ccyPair, 3000, 3000);
				svc.applyPriceRegenerationRules(quote2, org1Tp1, isMultiTier());
				
				PriceRegenerationEvent prcRegenEvent2 = 
					com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.
						getInstance().getPriceRegenerationEvent(org1.getShortName(),
															   org1Tp1.getShortName(),
															   ccyPair);
				
				// assert trading and available tier counts match
				assertEquals("event should have exact number of bid tiers in trading and available.",
						     prcRegenEvent2.getTradingLimits().getBidTiers().length,
						     prcRegenEvent2.getAvailableTradingLimits().getBidTiers().length);
				
				assertEquals("event should have exact number of offer tiers in trading and available.",
					    	 prcRegenEvent2.getTradingLimits().getOfferTiers().length,
						     prcRegenEvent2.getAvailableTradingLimits().getOfferTiers().length);	
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration");
		}
		
		// reset the number of tiers
		setNumberOfTiers(3);
	}

	/**
	 * GIVEN Each price regen parameters (with rapid fire enabled) is used to trade with trading limit = 5000
	 * 		 and avail limit = 5000
	 * WHEN apply regen rule which takes trading limit
	 * THEN Rapid firing enabled and handler invocations=1.
	 * WHEN wait for the rapid fire period to pass
	 * THEN rapid fire disabled and handler invocation = 2
	 */
	public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimit()
	{
		init();
		
		try
		{
			for (int index = 0; index < replenishRegenParams.size(); index++)
			{
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[index];
				
				// enable rapid firing at this point.
				prcRegenParam.setRapidFireEnabled(true); 
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				// prepare quote
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				 
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);		
				
				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				// check notices sent to testhandler
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
								
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
						      prcRegen1.isRapidFirePeriod(),
						      true);
				
				assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						true);
				
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						     testHandler.getHandlerInvocations() < 2,
						     true);
				
				// wait for half the rapid fire period
				sleepFor(200 + (rapidFirePeriod/2));
				
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
					     testHandler.getHandlerInvocations() < 2,
					     true);
				
				// now wait for rapid fire to get over
				sleepFor(200 + (rapidFirePeriod/2));
				
				// check notices sent to testhandler
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
					      prcRegen2.isRapidFirePeriod(),
					      false);
				
				assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						false);
				
				assertEquals("Handler invocations should not be 2. " + testHandler.getHandlerInvocations(),
					     testHandler.getHandlerInvocations() == 2,
					     true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimit");
		}
	}

	/**
	 * GIVEN Each price regen parameters (with rapid fire enabled) is used 
	 * 			to trade with trading limit = 5000000
	 * 		 	and avail limit = 5000000
	 * WHEN apply regen rule which takes trading limit 4000000
	 * THEN Rapid firing enabled and handler invocations=1.
	 * WHEN undo previous trade by cancelling it
	 * THEN rapid fire disabled and handler invocation = 2
	 */
	public void testMultiTierPriceRegenerationWithRapidFireUndoTakingTradingLimit()
	{
		init();
		
		try
		{
			for (int index = 0; index < replenishRegenParams.size(); index++)
			{
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[index];
				
				// enable rapid firing at this point.
				prcRegenParam.setRapidFireEnabled(true); 
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				// prepare quote
				Quote quote0 = prepareQuote(org1, ccyPair, 5000000, 5000000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				 
				Trade trade = prepareTrade(4000000, true, ccyPair, org1, org1Tp1);		
				
				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				// check notices sent to testhandler
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
								
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
						      prcRegen1.isRapidFirePeriod(),
						      true);
				
				assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						             svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						             true);
				
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						     testHandler.getHandlerInvocations() < 2,
						     true);
				
				// wait for half the rapid fire period
				sleepFor(200 + (rapidFirePeriod/2));
				
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
					     testHandler.getHandlerInvocations() < 2,
					     true);
				
				// Undoing the trade partway through the period ends rapid fire at once, without
				// waiting for the window to expire, and this counts as the second handler
				// invocation.
				svc.stopPriceRegeneration(trade,testHandler);
				
				// check notices sent to testhandler
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("Undo Taking Trading limit. prcRegen=" + prcRegen2 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
					      prcRegen2.isRapidFirePeriod(),
					      false);
				
				assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						              svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						              false);
				
				assertEquals("Handler invocations should not be 2. " + testHandler.getHandlerInvocations(),
					     testHandler.getHandlerInvocations() == 2,
					     true);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithRapidFireUndoTakingTradingLimit");
		}
	}
}
