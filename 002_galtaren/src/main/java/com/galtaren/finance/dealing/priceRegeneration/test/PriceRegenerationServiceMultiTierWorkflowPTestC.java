package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-tier variants of the price regeneration tests. Each test loops over one group of parameter
 * sets from the superclass and drives the shared service with quotes and trades for org1 and
 * org1Tp1.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC
{
	static String name = "Price Regen Service MultiTier Workflow Test";	
	
	public PriceRegenerationServiceMultiTierWorkflowPTestC(String name)
	{
		super(name);
	}

	public void testMultiTierPriceRegenerationTakingTradeLimits()
	{
		// Called at the start of every test so that each one builds its own parameter groups and
		// service state.
		init();
		try
		{
			for (int index = 0; index < regenParams.size(); index++)
			{

				// toArray() builds a new array on each pass. The same index also selects
				// currencyPairs[index], so currencyPairs must hold at least as many entries as
				// regenParams.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

				// Parameter sets of type 0 are skipped, so no trade is tried for them.
				if (0 == prcRegenParam.getType())
				{					
					continue;
				}
				String ccyPair = currencyPairs[index];

				// org1 is shared by all iterations, so its parameters are replaced before each
				// quote. A quote priced under the previous set would be checked against the wrong
				// rules.
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

				// The quote has to go through the rules before any trade, so that the service has
				// tier limits to take the trade from.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// This trade is on the bid side (true). The handler receives the regeneration
				// state, which is read back on the next line.
				boolean result1 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1), testHandler);
				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				
				log("Handler invocation price regeneration="+prcRegen);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
				
			    // check handler field values for trading limits 
				assertEquals("Handler invocation price regen bid limit should be zero. "+prcRegen.getBidLimit(), prcRegen.getBidLimit() == 0.0d, true);	

				// This picks the tier index to inspect. With 3 tiers it is 2. With 1 tier it is 1,
				// not 0.
				int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
				double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
				// This check is one-sided. It passes when the tier limit is at most 0.001 above
				// the offer limit, and also whenever the tier limit is lower.
				assertEquals("Handler invocation price regen offer final tier should contain the offer limit. "+lastOfferTier, (lastOfferTier - prcRegen.getOfferLimit()) < 0.001,  true);
				
				// The over-limit trade is only tried when the parameters allow regeneration.
				if(!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration())
				{
					// This asks for 2,000,000 more than the full bid limit, so it is expected to
					// be refused.
					boolean result3 = svc.startPriceRegeneration(prepareTrade(getBidLimit() + 2000000, true, ccyPair, org1, org1Tp1), testHandler);				
					assertEquals("FailedToTakeTradingLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, false);
				}		
			}

		}
		catch (Exception e)
		{
			// Only Exceptions are caught here. JUnit assertion failures are Errors, so they pass
			// through and keep their own message.
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationTakingTradeLimits");
		}
	}

	public void testMultiTierPriceRegenerationUndoTakingTradeLimits()
	{
		init();
		try
		{
			for (int index = 0; index < regenParams.size(); index++)
			{

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

				if (0 == prcRegenParam.getType())
				{					
					continue;
				}
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// The trade is kept in a variable because the same object is passed to
				// stopPriceRegeneration later.
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);

				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();				
				log("Handler invocation price regeneration="+prcRegen1);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
				
			    // check handler field values for trading limits 
				assertEquals("Handler invocation price regen bid limit should be zero. "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit() == 0.0d, true);	

				int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
				double lastOfferTier1 = prcRegen1.getOfferTierLimit(lastTier);
				assertEquals("Trade done. Handler invocation price regen offer final tier should contain the offer limit. "+lastOfferTier1, (lastOfferTier1 - prcRegen1.getOfferLimit()) < 0.001,  true);
				
				// Stopping with the same trade and handler should end regeneration for this org,
				// counterparty and currency pair. The limits are then re-read from the handler.
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();		
				log("Handler invocation price regeneration="+prcRegen2);
				
				// After the stop, the pair must no longer be in regeneration.
				assertEquals("IsInPriceRegen. PrcRegenParam : "+prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);					
				
			    // check handler field values for trading limits 
				double lastBidTier2 = prcRegen2.getBidTierLimit(lastTier);
				assertEquals("Trade rejected. Handler invocation price regen bid final tier should contain the bid limit. "+lastBidTier2, (lastBidTier2 - prcRegen2.getBidLimit()) < 0.001, true);

				double lastOfferTier2 = prcRegen2.getOfferTierLimit(lastTier);
				assertEquals("Trade rejected. Handler invocation price regen offer final tier should contain the offer limit. "+lastOfferTier2, (lastOfferTier2 - prcRegen2.getOfferLimit()) < 0.001, true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationUndoTakingTradeLimits");
		}
	}
	

	public void testMultiTierPriceRegenerationWithoutReplenishment()
	{
		init();
		
		// The list keeps every handler so their invocation counts can be checked after the wait.
		// 15 is only the initial capacity, and the list grows beyond it.
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		
		try
		{
			for (int index = 0; index < noReplenishRegenParams.size(); index++)
			{

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				handlers.add(testHandler);

				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

				// Increase bid limit to a value more than possible to check trading limits
				sleepFor(2000);
				// Example: with bid limit 5,000,000 and trading limit 1,000,000, this requests
				// 6,000,000. That is 2,000,000 more than the 4,000,000 left after the first trade.
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit() - getTradingLimit() + 2000000, true, ccyPair, org1, org1Tp1), testHandler);				
				assertEquals("Failed to take trading limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);
				
				// Issue a same quote to replenish the trading limits and check trading limits again
				Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				// A fresh quote with the same tier limits is sent so that the limits are
				// replenished before the next check.
				svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());

				// check trading limits again
				boolean result3 = svc.startPriceRegeneration(trade, testHandler);				
				assertEquals("TakenTradeLimit after next quote replenishes the limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, true);
				int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
				
				// Directly check handle invocation in a single threaded call
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				log("Handler invocation price regeneration="+prcRegen);

				assertEquals("IsInPriceRegen. PrcRegenParam : "+prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);				
				double lastBidTier = prcRegen.getBidTierLimit(lastTier);
				// In this group the last bid tier must be exactly 0 after the replenished trade.
				assertEquals("Handler invocation price regen bid final tier should contain the bid limit. "+lastBidTier, lastBidTier == 0.0d, true);

				double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
				assertEquals("Handler invocation price regen offer final tier should contain the offer limit. "+lastOfferTier, (lastOfferTier - prcRegen.getOfferLimit()) < 0.001,  true);
			}

			// wait 20 seconds for pending price regeneration completion events to arrive		
			sleepFor(20000);
			
			// After 20 seconds, the handler should already have got the events
			for (MessageHandler handler : handlers)
			{
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				
				// Handler invocation depends on how fast events arrive from svc
				log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations()+" PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+ " PrcRegen : "+hndler.getPriceRegeneration());
				// The accepted range is 1 or 2 invocations (more than 0 and fewer than 3).
				assertEquals("Handler Invocation should be less than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() < 3, true);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithoutReplenishment");
		}
	}
	

	public void testMultiTierPriceRegenerationWithReplenishment()
	{
		init();
		
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		
		try
		{
			for (int index = 0; index < replenishRegenParams.size(); index++)
			{

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				handlers.add(testHandler);

				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();			
				
				Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				assertEquals("Check quote with price regeneration values.", checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen), true);
				
				// The 2100 ms pause places the next trade after the first one in time. Its length
				// affects whether the limit has regenerated.
				sleepFor(2100);
				
				// A fixed 1,000,000 trade is expected to succeed once the pause has passed.
				boolean result2 = svc.startPriceRegeneration(prepareTrade(1000000, true, ccyPair, org1, org1Tp1), testHandler);				
				assertEquals("Able take trading limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
				
				// Issue a same quote to replenish the trading limits and check trading limits again				
				Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());

				
				// The first trade object is reused against the newly applied quote, and this time
				// it must be refused.
				boolean result3 = svc.startPriceRegeneration(trade, testHandler);				
				assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, false);	
			}

			// wait 20 seconds for pending price regeneration completion events to arrive		
			sleepFor(20000);
			
			// After 20 seconds, the handler should already have got the events
			for (MessageHandler handler : handlers)
			{
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				
				// Handler invocation depends on how fast events arrive from svc
				log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : "+hndler.getHandlerInvocations()+" PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+ " PrcRegen : "+hndler.getPriceRegeneration());
				// This group requires more than 3 invocations per handler, unlike the group
				// without replenishment.
				assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 3, true);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithReplenishment");
		}
	}

	public void testMultiTierPriceRegenerationWithNetting()
	{
		init();
		
		try
		{
			log("testMultiTierPriceRegenerationWithNetting - nettingRegenParams size : "+nettingRegenParams.size());
			
			for (int index = 0; index < nettingRegenParams.size(); index++)
			{

				PriceRegenerationParameters prcRegenParam = nettingRegenParams.get(index);
				
				log("testMultiTierPriceRegenerationWithNetting - prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// The trade is for the full bid limit, so the bid side should drop to 0.
				Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();				
				log("After bid trade, prcRegen : "+prcRegen1);				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);				
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(0.0d));
				// Right after the bid trade, the offer side is expected to be untouched.
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// issue offer trade as well
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1), testHandler);				
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();				
				log("After offer trade, prcRegen : "+prcRegen2);				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);				
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit()));
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit()));
			}
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithNetting");
		}
	}
	

	public void testMultiTierPriceRegenerationWithoutNetting()
	{
		init();
		
		try
		{
			log("testMultiTierPriceRegenerationWithoutNetting - nettingRegenParams size : "+noNettingRegenParams.size());
			
			for (int index = 0; index < noNettingRegenParams.size(); index++)
			{

				PriceRegenerationParameters prcRegenParam = noNettingRegenParams.get(index);
				
				log("testMultiTierPriceRegenerationWithoutNetting - prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();				
				log("After bid trade, prcRegen : "+prcRegen1);				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);				
				// Without netting, a bid trade reduces both sides by the traded amount. Example:
				// limits 5,000,000 and trade 1,000,000 leave 4,000,000 on each side.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - getTradingLimit()));
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - getTradingLimit()));
				
				// issue offer trade as well
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), false, ccyPair, org1, org1Tp1), testHandler);				
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();				
				log("After offer trade, prcRegen : "+prcRegen2);				
				assertEquals("Failed taking trading limit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);				
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - getTradingLimit()));
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - getTradingLimit()));
			}
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithoutNetting");
		}
	}
	
	public void testMultiTierPriceRegenerationIndependentBidOfferLiquidity()
	{
		init();
		
		try
		{
			log("testMultiTierPriceRegenerationIndependentBidOfferLiquidity - nettingRegenParams size : "+independentRegenParams.size());
			
			for (int index = 0; index < independentRegenParams.size(); index++)
			{

				PriceRegenerationParameters prcRegenParam = independentRegenParams.get(index);
				
				log("testMultiTierPriceRegenerationIndependentBidOfferLiquidity - prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// With independent bid and offer liquidity, a full bid trade empties only the bid
				// side.
				Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();				
				log("After bid trade, prcRegen : "+prcRegen1);				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);				
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(0.0d));
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// issue offer trade for full offer limit
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getOfferLimit(), false, ccyPair, org1, org1Tp1), testHandler);				
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();				
				log("After offer trade, prcRegen : "+prcRegen2);				
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
				
				// Both bid/offer limits should be 0
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(0.0d));
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(0.0d));
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationIndependentBidOfferLiquidity");
		}
	}
    
}
