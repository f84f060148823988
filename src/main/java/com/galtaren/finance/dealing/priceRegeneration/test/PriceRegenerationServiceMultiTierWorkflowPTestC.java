/*
 * Exercises the price regeneration service against quotes that carry several tiers of bid and
 * offer liquidity. Most tests set a parameter set on org1, apply a quote built from fixed tier
 * amounts to seed the limits for org1, a trading party and one currency pair, and then start and
 * stop price regeneration for trades. They check the boolean the service returns, the
 * PriceRegeneration exposed by a TestRegenerationHandler, or the PriceRegenerationEvent held in
 * the shared event cache. Timed tests sleep so that scheduled replenishment, rapid-fire and
 * blackout periods can run before they read the limits again. Private helpers at the end derive
 * the expected tier and total limits from the inherited tier count.
 */
package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import java.util.Collection;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculator;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculatorFactory;
import com.galtaren.finance.fx.FXTradeC;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfiguration;
import java.util.Iterator;

/**
 * Inherits the service under test (svc), the organizations and trading parties, the parameter
 * lists, currencyPairs, numberOfTiers, interval, frequency, amount and the quote, trade and
 * handler helpers; none of these are declared here. This class adds only the multi-tier scenarios
 * and the limit helpers at the bottom.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC
{
	/**
	 * Static display name. The constructor parameter of the same name shadows it, so super
	 * receives whatever the caller passes and not this value.
	 */
	static String name = "Price Regen Service MultiTier Workflow Test";	
	
	/**
	 * Takes the test name and passes it unchanged to the superclass constructor.
	 */
	public PriceRegenerationServiceMultiTierWorkflowPTestC(String name)
	{
		super(name);
	}

	/**
	 * For each parameter set except type 0, takes the whole trading limit on the bid side and
	 * checks that the bid is emptied while the offer tiers stay intact. Where the parameters
	 * regenerate, an oversized follow-up bid must then be refused.
	 */
	public void testMultiTierPriceRegenerationTakingTradeLimits()
	{
		// Inherited setup. Every test calls it first, before reading svc, org1 or any parameter
		// list.
		init();
		try
		{
			// Each pass uses its own parameter set and, through the same index, its own currency
			// pair. Regeneration state is looked up per organization, trading party and pair, so
			// one pass cannot disturb the next. currencyPairs must have at least
			// regenParams.size() entries.
			for (int index = 0; index < regenParams.size(); index++)
			{

				// regenParams is read by position through toArray(), which builds a new array on
				// every pass. The index matches currencyPairs only while the collection keeps the
				// same order between calls.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

				// Parameter sets of type 0 are left out of this test, so none of the limit
				// assertions below are made for them.
				if (0 == prcRegenParam.getType())
				{					
					continue;
				}
				String ccyPair = currencyPairs[index];

				// The parameters go on org1 before the quote is applied, an order every test here
				// keeps, so the limits seeded by the quote come under this pass's parameters.
				org1.setPriceRegenerationParameters(prcRegenParam);
				// Builds a quote whose tiers carry getBidTierLimit() = 5e6 on the bid and
				// getOfferTierLimit() = 6e6 on the offer. With three tiers the helpers below put
				// the totals at 30e6 bid and 36e6 offer.
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

				// Applying the quote seeds the available limits that later trades are checked
				// against. isMultiTier() is always true in this class, so the quote is handled as
				// multi-tier.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				// The handler keeps the parameters so that later checks and log lines can name
				// them. It also exposes the last PriceRegeneration it received and how many times
				// it was invoked.
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// Trades getTradingLimit(), the smaller of the two side totals. With three tiers
				// that is 30e6 against 36e6, so this single bid trade uses up every bid tier. The
				// returned flag tells whether the limit could be taken.
				boolean result1 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1), testHandler);
				
				// Read straight after the call. The assertions rely on the handler having been
				// updated before startPriceRegeneration returned.
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				
				log("Handler invocation price regeneration="+prcRegen);
				
				// The trade must succeed. Because it equalled the whole bid total, the next check
				// expects the bid side to be exactly 0.0.
				assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
				
			    // check handler field values for trading limits 
				assertEquals("Handler invocation price regen bid limit should be zero. "+prcRegen.getBidLimit(), prcRegen.getBidLimit() == 0.0d, true);	

				// Index of the tier compared below. With three tiers it is 2, the top tier; a
				// single-tier setup gives 1, not 0.
				int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
				double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
				// The top offer tier should hold the offer total, which means tiers are
				// cumulative. The check is one-sided: it passes whenever the tier is no more than
				// 0.001 above the total.
				assertEquals("Handler invocation price regen offer final tier should contain the offer limit. "+lastOfferTier, (lastOfferTier - prcRegen.getOfferLimit()) < 0.001,  true);
				
				// Only parameter sets that regenerate are expected to refuse the next trade.
				if(!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration())
				{
					// Asks for getBidLimit() + 2e6 (32e6 with three tiers) on a bid side that is
					// already at zero, so the service must return false.
					boolean result3 = svc.startPriceRegeneration(prepareTrade(getBidLimit() + 2000000, true, ccyPair, org1, org1Tp1), testHandler);				
					assertEquals("FailedToTakeTradingLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, false);
				}		
			}

		}
		catch (Exception e)
		{
			// Any exception is printed and turned into a test failure that names the test, which
			// also ends the loop at the first error.
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationTakingTradeLimits");
		}
	}

	/**
	 * Takes the full bid trading limit as in the previous test, then undoes that same trade. The
	 * service must drop the pair out of price regeneration and restore both top tiers.
	 */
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

				// The trade is held in a variable because the same Trade instance is handed to
				// stopPriceRegeneration later.
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);

				// Snapshot taken while the limit is held. It is checked before the undo replaces
				// the handler's state.
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();				
				log("Handler invocation price regeneration="+prcRegen1);
				
				// The first trade takes all 30e6 of the bid side (three tiers), exactly as in the
				// taking test.
				assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
				
			    // check handler field values for trading limits 
				assertEquals("Handler invocation price regen bid limit should be zero. "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit() == 0.0d, true);	

				// Same tier index rule as above: 2 with three tiers, 1 with a single tier.
				int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
				double lastOfferTier1 = prcRegen1.getOfferTierLimit(lastTier);
				assertEquals("Trade done. Handler invocation price regen offer final tier should contain the offer limit. "+lastOfferTier1, (lastOfferTier1 - prcRegen1.getOfferLimit()) < 0.001,  true);
				
				// Undoes the earlier trade. Passing the same handler means the restored
				// PriceRegeneration lands in testHandler.
				svc.stopPriceRegeneration(trade, testHandler);
				// Fresh read after the undo; prcRegen1 still refers to the earlier state.
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();		
				log("Handler invocation price regeneration="+prcRegen2);
				
				// After the undo, no regeneration may be running for org1, org1Tp1 and this pair.
				assertEquals("IsInPriceRegen. PrcRegenParam : "+prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);					
				
			    // check handler field values for trading limits 
				double lastBidTier2 = prcRegen2.getBidTierLimit(lastTier);
				// After the undo, the top bid tier must again hold the whole bid total (30e6 with
				// three tiers), within the same one-sided 0.001 tolerance.
				assertEquals("Trade rejected. Handler invocation price regen bid final tier should contain the bid limit. "+lastBidTier2, (lastBidTier2 - prcRegen2.getBidLimit()) < 0.001, true);

				double lastOfferTier2 = prcRegen2.getOfferTierLimit(lastTier);
				// The offer side was never touched, so its top tier still holds the offer total.
				assertEquals("Trade rejected. Handler invocation price regen offer final tier should contain the offer limit. "+lastOfferTier2, (lastOfferTier2 - prcRegen2.getOfferLimit()) < 0.001, true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationUndoTakingTradeLimits");
		}
	}
	

	/**
	 * Runs each non-replenishing parameter set through four steps: take the whole trading limit,
	 * fail a further bid, replenish by reapplying the same quote, and take the limit again. After
	 * a 20 s wait, each handler must have been invoked once or twice.
	 */
	public void testMultiTierPriceRegenerationWithoutReplenishment()
	{
		init();
		
		// Collects one handler per parameter set so their invocation counts can be checked after
		// all passes and the long wait. The 15 is only an initial capacity.
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		
		try
		{
			for (int index = 0; index < noReplenishRegenParams.size(); index++)
			{

				// Positional read of the non-replenishing set, so its index also picks the
				// currency pair.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// Registered before the trades so that asynchronous invocations arriving later are
				// still counted at the end.
				handlers.add(testHandler);

				// Trade of the full trading limit (30e6 with three tiers), kept so that it can be
				// offered again after the quote refresh.
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

				// Increase bid limit to a value more than possible to check trading limits
				sleepFor(2000);
				// Bid amount getBidLimit() - getTradingLimit() + 2e6, which is 2e6 with three
				// tiers. The bid side is already at zero and nothing replenishes it, so the trade
				// must fail. The 2000 ms wait before it is meant to show that time alone restores
				// nothing.
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit() - getTradingLimit() + 2000000, true, ccyPair, org1, org1Tp1), testHandler);				
				assertEquals("Failed to take trading limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);
				
				// Issue a same quote to replenish the trading limits and check trading limits again
				Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				// Reapplying a quote with the same tier amounts is the only thing that refills the
				// limit for these parameters; no timer does.
				svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());

				// check trading limits again
				boolean result3 = svc.startPriceRegeneration(trade, testHandler);				
				// The original full-size trade now succeeds again, which proves the quote restored
				// the whole bid limit.
				assertEquals("TakenTradeLimit after next quote replenishes the limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, true);
				// Top-tier index, 2 with three tiers.
				int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
				
				// Directly check handle invocation in a single threaded call
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				// Read synchronously after the third start, so the state reflects the limit that
				// was just retaken.
				log("Handler invocation price regeneration="+prcRegen);

				// Without replenishment the pair is not in price regeneration even though the
				// limit has been taken.
				assertEquals("IsInPriceRegen. PrcRegenParam : "+prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);				
				double lastBidTier = prcRegen.getBidTierLimit(lastTier);
				// The third trade took the whole bid again, so the top bid tier must be exactly
				// zero, whatever the message text says.
				assertEquals("Handler invocation price regen bid final tier should contain the bid limit. "+lastBidTier, lastBidTier == 0.0d, true);

				double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
				// The offer side is untouched, so the top offer tier still holds the offer total.
				assertEquals("Handler invocation price regen offer final tier should contain the offer limit. "+lastOfferTier, (lastOfferTier - prcRegen.getOfferLimit()) < 0.001,  true);
			}

			// wait 20 seconds for pending price regeneration completion events to arrive		
			sleepFor(20000);
			
			// After 20 seconds, the handler should already have got the events
			for (MessageHandler handler : handlers)
			{
				// Handlers were stored through their MessageHandler type and are cast back to read
				// the test counters.
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				
				// Handler invocation depends on how fast events arrive from svc
				log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations()+" PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+ " PrcRegen : "+hndler.getPriceRegeneration());
				// After the 20 s wait the count must be 1 or 2 (greater than 0 and less than 3).
				// How many arrive depends on how fast the service delivers events.
				assertEquals("Handler Invocation should be less than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() < 3, true);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithoutReplenishment");
		}
	}
	

	/**
	 * Runs each replenishing parameter set: take the whole limit, check that a refreshed quote is
	 * adjusted by the regenerated values, let replenishment free 1e6, and check that a same-limit
	 * quote does not refill the limit. Each handler must see more than three invocations within 20
	 * s.
	 */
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
				
				// Stored for the invocation check after the loop, since replenishment keeps
				// invoking the handler in the background.
				handlers.add(testHandler);

				// Full trading limit, 30e6 with three tiers, reused later to show that the quote
				// does not refill the limit.
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
				
				// State right after the limit was taken. It is used to check the next quote.
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();			
				
				Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				// A quote with the original tier amounts arrives while regeneration is running.
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				// Inherited check that the quote's tier amounts now reflect the regenerated limits
				// in prcRegen rather than the quoted 5e6 and 6e6.
				assertEquals("Check quote with price regeneration values.", checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen), true);
				
				// 2100 ms gives the replenishment timer time to free at least 1e6 on the bid side.
				sleepFor(2100);
				
				// A 1e6 bid fits only because replenishment has run, since the first trade emptied
				// the bid side.
				boolean result2 = svc.startPriceRegeneration(prepareTrade(1000000, true, ccyPair, org1, org1Tp1), testHandler);				
				assertEquals("Able take trading limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
				
				// Issue a same quote to replenish the trading limits and check trading limits again				
				Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				// Same tier amounts once more. For replenishing parameters this does not restore
				// the full limit.
				svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());

				
				// Offering the full 30e6 trade again must fail, unlike the non-replenishing test,
				// where a quote did refill the limit.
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
				// Replenishment steps keep invoking the handler, so after 20 s more than three
				// invocations are expected; the message text reads otherwise.
				assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 3, true);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithReplenishment");
		}
	}

	/**
	 * With netting parameters, a bid trade of the whole bid total followed by an offer trade of
	 * the same amount should cancel out. The bid returns to full and the offer is unchanged.
	 */
	public void testMultiTierPriceRegenerationWithNetting()
	{
		init();
		
		try
		{
			log("testMultiTierPriceRegenerationWithNetting - nettingRegenParams size : "+nettingRegenParams.size());
			
			for (int index = 0; index < nettingRegenParams.size(); index++)
			{

				// nettingRegenParams is a List, so get(index) gives the same positional pairing
				// with currencyPairs.
				PriceRegenerationParameters prcRegenParam = nettingRegenParams.get(index);
				
				log("testMultiTierPriceRegenerationWithNetting - prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// register invocation handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// Bid trade of getBidLimit(), 30e6 with three tiers, which empties the bid side.
				Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();				
				log("After bid trade, prcRegen : "+prcRegen1);				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);				
				// Exact equality through Double.valueOf: the bid must be 0.0 and the offer still
				// the full 36e6.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(0.0d));
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// issue offer trade as well
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1), testHandler);				
				// Read after an offer trade of the same 30e6. With netting, the opposite-side
				// trade gives the bid back instead of reducing the offer.
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();				
				log("After offer trade, prcRegen : "+prcRegen2);				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);				
				// Expected after netting: bid back to 30e6 and offer still 36e6, both compared
				// exactly.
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
	

	/**
	 * Without netting, a trade reduces both sides. A bid of the full trading limit therefore
	 * leaves too little offer for a matching offer trade, which must fail and leave the limits
	 * unchanged.
	 */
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
				
				// Trades getTradingLimit() = 30e6 (three tiers) on the bid side.
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();				
				log("After bid trade, prcRegen : "+prcRegen1);				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);				
				// Both sides drop by the trade: bid 30e6 - 30e6 = 0 and offer 36e6 - 30e6 = 6e6.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - getTradingLimit()));
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - getTradingLimit()));
				
				// issue offer trade as well
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), false, ccyPair, org1, org1Tp1), testHandler);				
				// Read after an offer trade of another 30e6. Only 6e6 of offer is left, so the
				// service refuses it.
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();				
				log("After offer trade, prcRegen : "+prcRegen2);				
				assertEquals("Failed taking trading limit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);				
				// A refused trade changes nothing: bid stays 0 and offer stays 6e6.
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
	
	/**
	 * Independent bid and offer liquidity: a full bid trade touches only the bid, and a full offer
	 * trade then empties the offer, leaving both sides at zero.
	 */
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
				
				// Bid trade of the whole bid total, 30e6 with three tiers.
				Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();				
				log("After bid trade, prcRegen : "+prcRegen1);				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);				
				// Only the bid side moves: bid 0.0, offer still the full 36e6.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(0.0d));
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// issue offer trade for full offer limit
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getOfferLimit(), false, ccyPair, org1, org1Tp1), testHandler);				
				// Read after an offer trade of getOfferLimit() (36e6). The sides do not net, so
				// this simply uses up the offer side.
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();				
				log("After offer trade, prcRegen : "+prcRegen2);				
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
				
				// Both bid/offer limits should be 0
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(0.0d));
				// With no netting between sides, the earlier bid trade is not given back, so both
				// limits end at 0.0.
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(0.0d));
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationIndependentBidOfferLiquidity");
		}
	}

	/**
	 * Netting with replenishment: opposite trades of equal size cancel out, a small imbalance is
	 * left, and after waiting, replenishment brings both sides back to their full totals.
	 */
	public void testMultiTierPriceRegenerationNettingWithReplenishment() {
		init();
		try {
			log("nettingReplenishParams size : "+nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index ++) {
				PriceRegenerationParameters prcRegenParam = 
						nettingReplenishParams.get(index);
				log("prcRegenParam : "+prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Trade size: a third of the bid total with several tiers (30e6 / 3 = 10e6 for
				// three tiers), otherwise 5e6 - 3e6 = 2e6 for a single tier.
				double amt = numberOfTiers > 1 ? (getBidLimit() /3d) : (getBidTierLimit() - 3000000);
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result1, true);
				// Limits are compared within 0.001. After the bid trade the bid should be 30e6 -
				// 10e6 = 20e6 and the offer the untouched 36e6.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), (Math.abs(prcRegen1.getBidLimit()-(getBidLimit()-amt)) < 0.001),
						true);
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), (Math.abs(prcRegen1.getOfferLimit()-getOfferLimit()) < 0.001),
						true);
				// An offer trade of the same amount nets against the bid trade, restoring the bid
				// to 30e6 without lowering the offer.
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen2);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), (Math.abs(prcRegen2.getBidLimit()-getBidLimit()) < 0.001),
						true);
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), (Math.abs(prcRegen2.getOfferLimit()-getOfferLimit()) < 0.001),
						true);
				// Slightly larger bid trade: 10,001,000 with three tiers, leaving bid 19,999,000.
				double amt1 = amt+1000d;
				boolean result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen3);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result3, true);
				assertEquals("Bid limit : "+prcRegen3.getBidLimit(), (Math.abs(prcRegen3.getBidLimit()-(getBidLimit()-amt1)) < 0.001),
						true);
				assertEquals("Offer limit : "+prcRegen3.getOfferLimit(), (Math.abs(prcRegen3.getOfferLimit()-getOfferLimit()) < 0.001),
						true);
				// Offer trade of 10,003,000. It nets the 10,001,000 back to the bid and takes only
				// the 2000 difference from the offer, leaving 35,998,000.
				double amt2 = amt1+2000d;
				boolean result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				// Offer limit before any replenishment, kept to compare against the value after
				// waiting.
				double offerLimit = prcRegen4.getOfferLimit();
				log("After offer trade, prcRegen : "+prcRegen4);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result4, true);
				assertEquals("Bid limit : "+prcRegen4.getBidLimit(), (Math.abs(prcRegen4.getBidLimit()-getBidLimit()) < 0.001),
						true);
				assertEquals("Offer limit : "+prcRegen4.getOfferLimit(), (Math.abs(prcRegen4.getOfferLimit()-(getOfferLimit()-(amt2-amt1))) < 0.001),
						true);				
				// After 2500 ms, at least one replenishment step should have raised the offer
				// above the captured value.
				sleepFor(2500);
				PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();
				log("Offer limit 2 seconds ago : "+offerLimit+" now : "+prcRegen5.getOfferLimit());
				assertEquals("Offer limit : "+prcRegen5.getOfferLimit(), prcRegen5.getOfferLimit()>offerLimit,
						true);
				// A further 10 s lets every pending regeneration finish.
				sleepFor(10000);
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				log("After sleeping for all regenerations, prcRegen : "+prcRegen);
				// Exact comparison (the doubles are boxed): both sides must be back to the full
				// 30e6 and 36e6.
				assertEquals("Bid limit : "+prcRegen.getBidLimit(), prcRegen.getBidLimit(), getBidLimit());
				assertEquals("Offer limit : "+prcRegen.getOfferLimit(), prcRegen.getOfferLimit(), getOfferLimit());

			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNettingWithReplenishment");
		}
	}

	
	/**
	 * No netting with replenishment: bid and offer trades both reduce both sides, replenishment
	 * then raises both sides by equal amounts, and finally restores them fully.
	 */
	public void testMultiTierPriceRegenerationNoNettingWithReplenishment() {
		init();
		try {
			log("noNettingReplenishParams size : "+noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = 
						noNettingReplenishParams.get(index);
				log("prcRegenParam : "+prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// 40% of the trading limit, 12e6 with three tiers. Both sides drop: bid 18e6,
				// offer 24e6.
				double amt1 = getTradingLimit()*0.4d;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(),
						getBidLimit()-amt1);
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(),
						getOfferLimit()-amt1);

				// 50% of the trading limit, 15e6, this time on the offer side. Without netting,
				// both sides drop again: bid 3e6, offer 9e6.
				double amt2 = getTradingLimit()*0.5d;
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen2);
				assertEquals("Successful taking trading limit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), prcRegen2.getBidLimit(),
						getBidLimit()-(amt1+amt2));
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(),
						getOfferLimit()-(amt1+amt2));
				// Three seconds of replenishment before the next read.
				sleepFor(3000);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 3 seconds.  "+prcRegen3);
				// Replenishment adds the same amount to each side, so the offer gain since
				// prcRegen2 must equal the bid gain, compared exactly.
				assertEquals("bidLimit : "+prcRegen3.getBidLimit()+" offerLimit : "+prcRegen3.getOfferLimit(),
						(prcRegen3.getOfferLimit()-prcRegen2.getOfferLimit()), (prcRegen3.getBidLimit()-prcRegen2.getBidLimit()));

				// A further 26 s, enough for the remaining regenerations in this setup.
				sleepFor(26000);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 16 seconds.  "+prcRegen4);
				// The gains since prcRegen3 must again match on both sides, and both limits must
				// be back at their full totals.
				assertEquals("Check bid and offer are equal. bidLimit : "+prcRegen4.getBidLimit()+
						" offerLimit : "+prcRegen4.getOfferLimit(), 
						(prcRegen4.getOfferLimit()-prcRegen3.getOfferLimit()), 
						(prcRegen4.getBidLimit()-prcRegen3.getBidLimit()));
				assertEquals("Check bidLimit is trading limit are equal.", prcRegen4.getBidLimit(), 
						getBidLimit());
				assertEquals("Check offerLimit is trading limit are equal.", prcRegen4.getOfferLimit(), 
						getOfferLimit());
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNoNettingWithReplenishment");
		}
	}


	/**
	 * Independent sides with replenishment: a bid trade and a smaller offer trade each reduce only
	 * their own side, and both sides then replenish independently back to full.
	 */
	public void testMultiTierPriceRegenerationIndependentWithReplenishment() {
		init();
		try {
			log("independentReplenishParams size : "+independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = 
						independentReplenishParams.get(index);
				log("prcRegenParam : "+prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// Bid trade size: 5e6 + 3e6 = 8e6 with several tiers, enough to reach past the
				// first tier; 5e6 - 2e6 = 3e6 with one tier.
				double amt1 = numberOfTiers > 1 ? getBidTierLimit()+3000000 : getBidTierLimit()-2000000;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result1, true);
				// Only the bid moves: with three tiers, bid 30e6 - 8e6 = 22e6 and offer still
				// 36e6.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(),
						getBidLimit()-amt1);
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(),
						getOfferLimit());
				
				// Offer trade 2e6 smaller than the bid trade, 6e6 with three tiers. It reduces
				// only the offer, to 30e6.
				double amt2 = amt1-2000000;
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), 
						testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen2);
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), prcRegen2.getBidLimit(),
						getBidLimit()-amt1);
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(),
						getOfferLimit()-amt2);
				
				// After 2500 ms both sides must already be above their post-trade values. The
				// check is strict, so it needs at least one replenishment step on each side.
				sleepFor(2500);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After 2 seconds : "+prcRegen3);
				assertEquals("Bid limit : "+prcRegen3.getBidLimit(), prcRegen3.getBidLimit()>getBidLimit()-amt1,
						true);
				assertEquals("Offer limit : "+prcRegen3.getOfferLimit(), prcRegen3.getOfferLimit()>getOfferLimit()-amt2,
						true);

				// After 12 s more, both sides must equal their full totals exactly.
				sleepFor(12000);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 12 seconds.  "+prcRegen4);
				assertEquals("Check bidLimit is trading limit are equal.", prcRegen4.getBidLimit(), 
						getBidLimit());
				assertEquals("Check offerLimit is trading limit are equal.", prcRegen4.getOfferLimit(), 
						getOfferLimit());
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationIndependentWithReplenishment");
		}
	}

	/**
	 * Netting without replenishment: opposite trades cancel out, larger trades leave an imbalance,
	 * and undoing the first trade afterwards changes only the offer side.
	 */
	public void testMultiTierPriceRegenerationNettingWithoutReplenishment() {
		init();

		try {
			log("nettingNoReplenishParams size : "+nettingNoReplenishParams.size());
			for (int index = 0; index < nettingNoReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = 
						nettingNoReplenishParams.get(index);
				log("testPriceRegenerationNettingWithoutReplenishment - prcRegenParam : "+prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Trade size equal to one bid tier, 5e6.
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result1, true);
				// Bid 30e6 - 5e6 = 25e6 with three tiers; the offer is untouched at 36e6.
				assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(),
						getBidLimit()-amt);
				assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(),
						getOfferLimit());
				// An equal offer trade nets the bid back to 30e6 and leaves the offer at 36e6.
				boolean result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1),
						testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen2);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("Bid limit : "+prcRegen2.getBidLimit(), prcRegen2.getBidLimit(),
						getBidLimit());
				assertEquals("Offer limit : "+prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(),
						getOfferLimit());

				// Half the bid total, 15e6 with three tiers; the bid drops to 15e6.
				double amt1 = getBidLimit() * 0.5d;
				boolean result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1),
						testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : "+prcRegen3);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result3, true);
				assertEquals("Bid limit : "+prcRegen3.getBidLimit(), prcRegen3.getBidLimit(),
						getBidLimit()-amt1);
				assertEquals("Offer limit : "+prcRegen3.getOfferLimit(), prcRegen3.getOfferLimit(),
						getOfferLimit());

				// Offer trade of amt1 plus a fifth of the bid total, 15e6 + 6e6 = 21e6. It nets
				// 15e6 back to the bid and takes the 6e6 remainder from the offer, which ends at
				// 30e6.
				double amt2 = amt1+getBidLimit() * 0.2d;
				boolean result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1),
						testHandler);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : "+prcRegen4);
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+
						prcRegenParam.getDisplayKey(), result4, true);
				assertEquals("Bid limit : "+prcRegen4.getBidLimit(), prcRegen4.getBidLimit(),
						getBidLimit());
				assertEquals("Offer limit : "+prcRegen4.getOfferLimit(), prcRegen4.getOfferLimit(),
						getOfferLimit()-(amt2-amt1));
				// Undoes the first 5e6 bid trade, which had been netted away. The assertions
				// expect the bid to stay at 30e6 and the offer to fall by that 5e6, to 36e6 - (5e6
				// + 6e6) = 25e6.
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();
				log("After declining first trade. prcRegen : "+prcRegen5);
				assertEquals("Bid limit : "+prcRegen5.getBidLimit(), prcRegen5.getBidLimit(),
						getBidLimit());
				assertEquals("Offer limit : "+prcRegen5.getOfferLimit(), prcRegen5.getOfferLimit(),
						getOfferLimit()-(amt+(amt2-amt1)));
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNettingWithoutReplenishment");
		}
	}


    /**
     * Test multi tier price Regeneration flow for noNettingNoReplenishParams.
     *
     * Taking trades that together use the whole tradingLimit for a currencyPair.
     * Take Trades:
     * 1)Bid Trade for 40% of the tradingLimit
     * 2)Offer Trade for the remaining 60% of the tradingLimit
     * 3)Decline the bid trade which was taken
     */
    public void testMultiTierPriceRegenerationNoNettingWithoutReplenishment() {
        // Runs each parameter set with neither netting nor replenishment. Exact expected values
        // are in the comments that follow, assuming three tiers (bid total 30e6, offer total
        // 36e6).
        init();

        try {
            log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());

            for (int index = 0; index < noNettingNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // The handler type is named through the superclass here; it is the same class as
                // the unqualified TestRegenerationHandler used elsewhere.
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                //1)  Taking Trade
                double amt1 = getTradingLimit() * 0.4;
                // amt1 = 0.4 × 30e6 = 12e6. Without netting, the bid trade takes it from both
                // sides.
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // Bid 30e6 - 12e6 = 18e6 and offer 36e6 - 12e6 = 24e6, compared exactly.
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - amt1));

                // taking remaining trade
                double amt2 = getTradingLimit() * 0.6;
                // amt2 = 0.6 × 30e6 = 18e6 on the offer side, which together with amt1 uses the
                // whole trading limit.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);

                assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // Both sides have lost 30e6: bid 0 and offer 6e6.
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - (amt1 + amt2)));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt1 + amt2)));

                // Declining the first (bid) trade
                svc.stopPriceRegeneration(trade, testHandler);
                // After the bid trade is declined, only the offer trade's 18e6 remains taken: bid
                // 12e6, offer 18e6.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After decline trade, prcRegen : " + prcRegen3);
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), Double.valueOf(prcRegen3.getBidLimit()), Double.valueOf(getBidLimit() - amt2));
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), Double.valueOf(prcRegen3.getOfferLimit()), Double.valueOf(getOfferLimit() - amt2));                             
            } 

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNoNettingWithoutReplenishment");
		}
    }


    /**
     * Test multi tier price Regeneration flow for independentNoReplenishParams.
     *
     * Taking trades amount higher than single tier bidTierLimit when there are several tiers
     * Take Trades:
     * 1) Taking bid trade of amount > bidTierLimit (below it with a single tier)
     * 2) Taking offer trade of amount 2000 less than the bid trade
     * 3) Declining bid trade which was taken.
     */
    public void testMultiTierPriceRegenerationIndependentWithoutReplenishment() {
        // Runs each parameter set with independent sides and no replenishment. A bid trade crosses
        // a tier boundary, a smaller offer trade follows, and undoing the bid restores only the
        // bid.
        init();

        try {
            log("independentNoReplenishParams size : " + independentNoReplenishParams.size());

            for (int index = 0; index < independentNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = independentNoReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Take the trade more than one tierBidLimit when there are several tiers
                double amt1 = (numberOfTiers > 1) ? getBidTierLimit() + 3000 : getBidTierLimit() - 1000;
                // amt1 is 5e6 + 3000 = 5,003,000 with several tiers (just past the first tier), or
                // 5e6 - 1000 = 4,999,000 with one tier.
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // Limits are compared within 0.001. With three tiers the bid becomes 30e6 -
                // 5,003,000 = 24,997,000 and the offer stays 36e6.
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), (Math.abs(prcRegen1.getBidLimit() -(getBidLimit() - amt1)) < 0.001), true);
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), (Math.abs(prcRegen1.getOfferLimit() - (getOfferLimit())) < 0.001), true);


                // Take an offer trade 2000 less than the bid trade.
                double amt2 = amt1 - 2000;
                // Offer trade of amt1 - 2000 (5,001,000 with several tiers), taken only from the
                // offer side.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), (Math.abs(prcRegen2.getBidLimit() - (getBidLimit() - amt1)) < 0.001), true);
                // Offer 36e6 - 5,001,000 = 30,999,000, while the bid stays as it was after the
                // first trade.
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), (Math.abs(prcRegen2.getOfferLimit() - (getOfferLimit() - amt2)) < 0.001), true);

                // Declining the bid trade which was taken
                svc.stopPriceRegeneration(trade, testHandler);
                // After the bid trade is undone, the bid is back to 30e6 and the offer still
                // carries the offer trade.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After declining trade, prcRegen : " + prcRegen3);
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), (Math.abs(prcRegen3.getBidLimit() - (getBidLimit())) < 0.001), true);
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), (Math.abs(prcRegen3.getOfferLimit() - (getOfferLimit() - amt2)) < 0.001), true);
            }

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationIndependentWithoutReplenishment");
		}
    }


    /**
     * Test multi tier price Regeneration flow for lowestParams.
     *
     * Taking trade of amount which is over the tierLimit
     * Take Trades:
     * 1) For even indexes, taking a bid trade more than tierBidLimit and test the bid limits for all tiers
     * 2) For odd indexes, taking an offer trade more than tierOfferLimit and test the offer limits for all tiers
     */
    public void testMultiTierPriceRegenerationFromLowestTier() {
        // With three tiers only: alternating by index, takes a bid or offer trade just over three
        // tiers' worth and checks each tier of that side.
        init();

        try {
            // The tier assertions below index tiers 0 to 2 and use totals derived for three tiers,
            // so the test returns at once for any other tier count.
            if (numberOfTiers != 3) {
                return;
            }

            log("lowestParams size : " + lowestParams.size());

            if (numberOfTiers != 3) {
                return;
            }

            for (int index = 0; index < lowestParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = lowestParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Even indexes test the bid side and odd indexes test the offer side, so both
                // sides are covered across the parameter list.
                if (index % 2 == 0) {
                    // Take a bid trade more than bidTierLimit
                    double amt = 1000;
                    // 3 × 5e6 + 1000 = 15,001,000 on the bid side.
                    double amt1 = (getBidTierLimit() * 3) + amt;
                    Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // The lowest tier keeps its 5e6. getBidLimit(2) treats 2 as a tier count,
                    // giving (2 - 1) × 3 × 5e6 = 15e6, so tiers 2 and 3 must each be 15e6 - 1000 =
                    // 14,999,000.
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(getBidLimit(2) - amt));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(getBidLimit(2) - amt));
                } else {
                    // Take an offer trade more than offerTierLimit
                    double amt = 1000;
                    // 3 × 6e6 + 1000 = 18,001,000 on the offer side.
                    double amt1 = (getOfferTierLimit() * 3) + amt;
                    Trade trade = prepareTrade(amt1, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // The lowest offer tier keeps 6e6. getOfferLimit(2) = 18e6, so tiers 2 and 3
                    // must each be 17,999,000.
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(getOfferLimit(2) - amt));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(getOfferLimit(2) - amt));
                }               
            }

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromLowestTier");
		}
    }


    /**
     * Test multi tier price Regeneration flow for highestParams.
     *
     * Taking trade of amount which is over the tierLimit
     * Take Trades:
     * 1) For even indexes, taking a bid trade more than tierBidLimit and test the bid limits for all tiers
     * 2) For odd indexes, taking an offer trade more than tierOfferLimit and test the offer limits for all tiers
     */
    public void testMultiTierPriceRegenerationFromHighestTier() {
        // Same trades as the lowest-tier test, against highest-tier parameter sets: the lower
        // tiers empty and only the top tier keeps what is left.
        init();

        try {
            log("highestParams size : " + highestParams.size());

            // The tier indexes and expected values assume three tiers, so other setups return
            // early.
            if (numberOfTiers != 3) {
                return;
            }

            for (int index = 0; index < highestParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = highestParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                if (index % 2 == 0) {
                    // Take a bid trade more than bidTierLimit
                    double amt = 2000;
                    // 3 × 5e6 + 2000 = 15,002,000 on the bid side.
                    double amt1 = (getBidTierLimit() * 3) + amt;
                    Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // Tiers 1 and 2 must be exactly 0, and tier 3 must be 15e6 - 2000 =
                    // 14,998,000.
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0.0));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0.0));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf((getBidTierLimit() * 3) - amt));
                } else {
                    // Take an offer trade more than offerTierLimit
                    double amt = 2000;
                    // 3 × 6e6 + 2000 = 18,002,000 on the offer side.
                    double amt1 = (getOfferTierLimit() * 3) + amt;
                    Trade trade = prepareTrade(amt1, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // Offer tiers 1 and 2 must be 0, and tier 3 must be 18e6 - 2000 = 17,998,000.
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0.0));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0.0));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf((getOfferTierLimit() * 3) - amt));
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromHighestTier");
		}
    }


    /**
     * Test multi tier price Regeneration flow for lowestReplenishParams, followed by regeneration.
     *
     * Take trades more than initial tierLimit for a currencyPair and regenerate.
     * Take Trades:
     * 1) For even indexes, taking a bid trade more than bidTierLimit, wait a little over 2 seconds
     * 2) For odd indexes, taking an offer trade more than initial offerTierLimit, wait a little over 2 seconds
     */
    public void testMultiTierPriceRegenerationFromLowestTierWithReplenishment() {
        // Lowest-tier parameter sets with replenishment: a trade of four tiers plus 2e6 leaves the
        // first tier whole. After just over two seconds the middle tier must have grown, and the
        // top tier must still equal it.
        init();

        try {
            log("lowestReplenishParams size : " + lowestReplenishParams.size());

            // Three tiers are required by the tier indexes below.
            if (numberOfTiers != 3) {
                return;
            }

            for (int index = 0; index < lowestReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = lowestReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                double amt = 2000000;
                // Bid trade 4 × 5e6 + 2e6 = 22e6; the offer counterpart is 4 × 6e6 + 2e6 = 26e6.
                double bidAmt = (getBidTierLimit() * 4) + amt;

                double offerAmt = (getOfferTierLimit() * 4) + amt;

                // Even index trades the bid and odd index trades the offer. The same parity picks
                // the checks after the wait.
                if (index % 2 == 0) {
                    // Taking Bid first Trade for amount above lowest tierBidLimit
                    Trade trade = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // Tier 1 keeps 5e6, and tiers 2 and 3 both drop to 30e6 - 22e6 = 8e6 (three
                    // tiers).
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(getBidLimit() - bidAmt));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(getBidLimit() - bidAmt));
                } else {
                    // Taking Offer first Trade for amount above lowest tierOfferLimit
                    Trade trade = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // Offer tier 1 keeps 6e6, and tiers 2 and 3 drop to 36e6 - 26e6 = 10e6.
                    assertEquals("offer limit : " + prcRegen1.getOfferTierLimit(0), Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(getOfferLimit() - offerAmt));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(getOfferLimit() - offerAmt));
                }

                // Wait a little over 2 seconds
                sleepFor(2200);

                // Same parity as above, so each pass checks the side it traded.
                if (index % 2 == 0) {
                    // Regeneration with bid trade which took tier Limits
					// Tier1 keeps its limit; Tier2 regenerates and Tier3 follows it
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // Strictly above 8e6 after about 2.2 s, which needs at least one replenishment
                    // step on this side.
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), (prcRegen1.getBidTierLimit(1) > (getBidLimit() - bidAmt)), true);
                    // Tier 3 must equal the regenerated tier 2 exactly, so the top tier tracks the
                    // tier below it.
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(prcRegen1.getBidTierLimit(1)));

                } else {
                    // Regeneration with offer trade which took tier Limits
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    // The offer side must likewise have regenerated above 10e6 in tier 2, with
                    // tier 3 equal to it.
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), (prcRegen1.getOfferTierLimit(1) > (getOfferLimit() - offerAmt)), true);
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(prcRegen1.getOfferTierLimit(1)));
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromLowestTierWithReplenishment");
		}
    }


    /**
     * Highest-tier parameter sets with replenishment: a trade of four tiers plus 2e6 empties tiers
     * 1 and 2, and after just over two seconds only tier 3 has regenerated.
     */
    public void testMultiTierPriceRegenerationFromHighestTierWithReplenishment() {
        init();
        try {
            log("highestReplenishParams size : " + highestReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int index = 0; index < highestReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = highestReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Extra amount on top of four tiers, 2e6.
                double offset = 2e6;

                // Even indexes use the bid side and odd indexes the offer side.
                if (index % 2 == 0) {
                    // Bid trade 4 × 5e6 + 2e6 = 22e6.
                    Trade trade = prepareTrade(4 * getBidTierLimit() + offset, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0d));
                    // Tiers 1 and 2 are emptied and tier 3 keeps 2 × 5e6 - 2e6 = 8e6, so 30e6 -
                    // 22e6 is all in the top tier.
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(2 * getBidTierLimit() - offset));
                }
                else {
                    // Offer trade 4 × 6e6 + 2e6 = 26e6.
                    Trade trade = prepareTrade(4 * getOfferTierLimit() + offset, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0d));
                    // Offer tier 3 keeps 2 × 6e6 - 2e6 = 10e6, and the lower offer tiers are zero.
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(2 * getOfferTierLimit() - offset));

                }

                sleepFor(2200L); // waiting 2.2 secs should cause some replenishment
                if (index % 2 == 0) {
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0d));
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0d));
                    // Tiers 1 and 2 stay exactly 0, while tier 3 must be strictly above 8e6, so
                    // replenishment only fills the top tier.
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            prcRegen1.getBidTierLimit(2) > (2 * getBidTierLimit() - offset), true);
                }
                else {
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0d));
                    // Same pattern on the offer side: lower tiers still 0, and tier 3 above 10e6.
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            prcRegen1.getOfferTierLimit(2) > (2 * getOfferTierLimit() - offset), true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFromHighestTierWithReplenishment");
        }
    }


    /**
     * Lowest-tier parameter sets without replenishment: two trades on one side, then the first is
     * declined. The checks trace how each tier moves.
     */
    public void testMultiTierPriceRegenerationFromLowestTierWithoutReplenishment() {
        init();
        try {
            log("lowestNoReplenishParams size : " + lowestNoReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int index = 0; index < lowestNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = lowestNoReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Small overshoot of 3000 above three tiers.
                double offset = 3e3;
                // Bid trade 15,003,000; the offer counterpart is 18,003,000.
                double bidAmt = getBidTierLimit() * 3 + offset;
                double offerAmt = getOfferTierLimit() * 3 + offset;

                // Parity picks the side, as in the other tier tests.
                if (index % 2 == 0) { // bids

                    Trade trade1 = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // Tier 1 keeps 5e6, and tiers 2 and 3 become 30e6 - 15,003,000 = 14,997,000.
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(getBidLimit() - bidAmt));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(getBidLimit() - bidAmt));

                    // re-use testHandler to avoid overriding earlier data

                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);

                    // Second bid trade of one tier (5e6) on the same handler, so prcRegen2
                    // reflects both trades.
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0),
                            Double.valueOf(prcRegen2.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // Tiers 2 and 3 drop by another 5e6, to 9,997,000, while tier 1 still holds
                    // 5e6.
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1),
                            Double.valueOf(prcRegen2.getBidTierLimit(1)), Double.valueOf(getBidLimit() - bidAmt - getBidTierLimit()));
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2),
                            Double.valueOf(prcRegen2.getBidTierLimit(2)), Double.valueOf(getBidLimit() - bidAmt - getBidTierLimit()));

                    // decline first bid trade

                    svc.stopPriceRegeneration(trade1, testHandler);

                    // Read after the first bid trade is declined.
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0),
                            Double.valueOf(prcRegen3.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));

                    // Tier 2 returns to getBidLimit(2) = 15e6, while tier 3 becomes 30e6 - 5e6 =
                    // 25e6, the bid total less the second trade.
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1),
                            Double.valueOf(prcRegen3.getBidTierLimit(1)), Double.valueOf(getBidLimit(2)));

                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2),
                            Double.valueOf(prcRegen3.getBidTierLimit(2)), Double.valueOf(getBidLimit() - getBidTierLimit()));
                }
                else { // offers
                    // Offer trade 18,003,000.
                    Trade trade1 = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    // Tier 1 keeps 6e6, and tiers 2 and 3 become 36e6 - 18,003,000 = 17,997,000.
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(getOfferLimit() - offerAmt));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(getOfferLimit() - offerAmt));

                    // re-use testHandler to avoid overriding earlier data

                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1);

                    // Second offer trade of one tier (6e6) on the same handler.
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second offer trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result2, true);
                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0),
                            Double.valueOf(prcRegen2.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    // Tiers 2 and 3 drop to 11,997,000.
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1),
                            Double.valueOf(prcRegen2.getOfferTierLimit(1)), Double.valueOf(getOfferLimit() - offerAmt - getOfferTierLimit()));
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2),
                            Double.valueOf(prcRegen2.getOfferTierLimit(2)), Double.valueOf(getOfferLimit() - offerAmt - getOfferTierLimit()));

                    // decline first offer trade
                    svc.stopPriceRegeneration(trade1, testHandler);

                    // Read after the first offer trade is declined.
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first offer trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0),
                            Double.valueOf(prcRegen3.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    // Tier 2 returns to getOfferLimit(2) = 18e6, and tier 3 becomes 36e6 - 6e6 =
                    // 30e6.
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1),
                            Double.valueOf(prcRegen3.getOfferTierLimit(1)), Double.valueOf(getOfferLimit(2)));
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2),
                            Double.valueOf(prcRegen3.getOfferTierLimit(2)), Double.valueOf(getOfferLimit() - getOfferTierLimit()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFromLowestTierWithoutReplenishment");
        }
    }


    /**
     * Highest-tier parameter sets without replenishment: the same two-trades-then-decline pattern,
     * with an overshoot just under a whole tier.
     */
    public void testMultiTierPriceRegenerationFromHighestTierWithoutReplenishment() {
        init();
        try {
            log("highestNoReplenishParams size : " + highestNoReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int index = 0; index < highestNoReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = highestNoReplenishParams.get(index);
                log("testPriceRegenerationFromHighestTierWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Overshoot is one bid tier less 2000, 4,998,000. It is taken from the bid tier
                // size even on the offer side.
                double offset = getBidTierLimit() - 2e3;
                // Bid trade 15e6 + 4,998,000 = 19,998,000; the offer counterpart is 18e6 +
                // 4,998,000 = 22,998,000.
                double bidAmt = getBidTierLimit() * 3 + offset;
                double offerAmt = getOfferTierLimit() * 3 + offset;

                if (index % 2 == 0) { // bids

                    Trade trade1 = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0d));
                    // Tiers 1 and 2 are 0, and tier 3 is 3 × 5e6 - 4,998,000 = 10,002,000, which
                    // is 30e6 less the trade.
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(3 * getBidTierLimit() - offset));

                    // re-use testHandler to avoid overriding earlier data

                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                    // Second bid trade of 5e6.
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0),
                            Double.valueOf(prcRegen2.getBidTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1),
                            Double.valueOf(prcRegen2.getBidTierLimit(1)), Double.valueOf(0d));

                    // Tier 3 drops to 2 × 5e6 - 4,998,000 = 5,002,000.
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2),
                            Double.valueOf(prcRegen2.getBidTierLimit(2)), Double.valueOf(2 * getBidTierLimit() - offset));

                    // decline first bid trade

                    svc.stopPriceRegeneration(trade1, testHandler);
                    // Read after the first bid trade is declined.
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0),
                            Double.valueOf(prcRegen3.getBidTierLimit(0)), Double.valueOf(0d));

                    // Tier 2 becomes 2 × 5e6 = 10e6 and tier 3 becomes 5 × 5e6 = 25e6, the total
                    // less the remaining 5e6 trade, while tier 1 stays empty.
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1),
                            Double.valueOf(prcRegen3.getBidTierLimit(1)), Double.valueOf(2 * getBidTierLimit()));

                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2),
                            Double.valueOf(prcRegen3.getBidTierLimit(2)), Double.valueOf(5 * getBidTierLimit()));
                }
                else { // offers

                    // Offer trade 22,998,000.
                    Trade trade1 = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0d));
                    // Offer tier 3 is 18e6 - 4,998,000 = 13,002,000, with the lower offer tiers at
                    // 0.
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(3 * getOfferTierLimit() - offset));

                    // re-use testHandler to avoid overriding earlier data

                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1);

                    // Second offer trade of one offer tier, 6e6.
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second offer trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result2, true);
                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0),
                            Double.valueOf(prcRegen2.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1),
                            Double.valueOf(prcRegen2.getOfferTierLimit(1)), Double.valueOf(0d));

                    // Offer tier 3 drops to 12e6 - 4,998,000 = 7,002,000.
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2),
                            Double.valueOf(prcRegen2.getOfferTierLimit(2)), Double.valueOf(2 * getOfferTierLimit() - offset));

                    // decline first offer trade
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first offer trade, prcRegen : " + prcRegen3);
                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0),
                            Double.valueOf(prcRegen3.getOfferTierLimit(0)), Double.valueOf(0d));
                    // After the decline, offer tier 2 is 12e6 and tier 3 is 30e6 (36e6 less the
                    // 6e6 trade).
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1),
                            Double.valueOf(prcRegen3.getOfferTierLimit(1)), Double.valueOf(2 * getOfferTierLimit()));
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2),
                            Double.valueOf(prcRegen3.getOfferTierLimit(2)), Double.valueOf(5 * getOfferTierLimit()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFromHighestTierWithoutReplenishment");
        }
    }


    /**
     * Fixed-amount replenishment: after a large trade, each wait of just over two seconds should
     * add exactly the inherited amount to the traded side.
     */
    public void testMultiTierPriceRegenerationFixedAmount() {
        init();
        try {
            log("testPriceRegenerationFixedAmount - nettingRegenParams size : "
                            + fixedAmountReplenishParams.size());
            for (int index = 0; index < fixedAmountReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = fixedAmountReplenishParams
                                .get(index);
                log("testPriceRegenerationFixedAmount - prcRegenParam : "
                                + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Even indexes trade the bid and odd indexes the offer.
                boolean isBid = false;
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double amt1 = getTradingLimit() - 1000000;
                // The trade is the trading limit less 1e6 (29e6 with three tiers). tradingLimit
                // holds the total of the traded side: 30e6 bid or 36e6 offer.
                double tradingLimit = (isBid) ? getBidLimit() : getOfferLimit();
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                // Only the traded side is checked later, so netting and independence do not affect
                // the expected values.
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                // Waits just over 2 s, expected to cover exactly one fixed-amount step.
                sleepFor(2050);

                prcRegen = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen);
                double limit = 0;
                if (isBid)
                    limit = prcRegen.getBidLimit();
                else
                    limit = prcRegen.getOfferLimit();
                // One step: e.g. bid 30e6 + amount - 29e6 = 1e6 + amount, compared exactly.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit
                                + amount - amt1));

                // Second step after another 2050 ms.
                sleepFor(2050);
                prcRegen = testHandler.getPriceRegeneration();
                if (isBid)
                    limit = prcRegen.getBidLimit();
                else
                    limit = prcRegen.getOfferLimit();

                log("After 2 more seconds : " + prcRegen);
                // Two steps: the traded side's total + 2 × amount - 29e6.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit
                                + amount * 2 - amt1));

            }

        } catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationFixedAmount");
        }
    }


    /**
     * Fixed-time replenishment: the traded amount is spread evenly over the interval, so each step
     * adds amt1 divided by the number of steps.
     */
    public void testMultiTierPriceRegenerationFixedTime() {
        init();
        try {
            log("fixedTimeReplenishParams size : " + fixedTimeReplenishParams.size());
            for (int index = 0; index < fixedTimeReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = fixedTimeReplenishParams
                                .get(index);
                // The facade is fetched by its string key and supplies the periodic frequency used
                // in the step count.
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam
                                .getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double tradingLimit = (isBid) ? getBidLimit() : getOfferLimit();
                // Trade of the trading limit less 1000, 29,999,000 with three tiers.
                double amt1 = getTradingLimit() - 1000;
                // Steps = interval / frequency, and each step restores amt1 / steps. For example,
                // with 10 steps each step restores 2,999,900.
                double replenishAmt = amt1
                                / (prcRegenParam.getInterval() / facade
                                                .getPeriodicFixedTimeRegenerationFrequency());
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                // Just over 2 s, expected to be one step.
                sleepFor(2050);

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen);
                double limit = (isBid) ? prcRegen.getBidLimit() : prcRegen.getOfferLimit();
                // One step: side total + replenishAmt - amt1, compared exactly.
                assertEquals("limit : " + limit + " prcRegenParam : "
                                + prcRegenParam.getDisplayKey() + " replenishAmt : " + replenishAmt,
                                Double.valueOf(limit), Double.valueOf(tradingLimit + replenishAmt - amt1));

                sleepFor(2050);
                prcRegen = testHandler.getPriceRegeneration();
                limit = (isBid) ? prcRegen.getBidLimit() : prcRegen.getOfferLimit();
                log("After 2 more seconds : " + prcRegen);
                // Two steps: side total + 2 × replenishAmt - amt1.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit
                                + replenishAmt * 2 - amt1));

            }

        } catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationFixedTime");
        }
    }


    /**
     * Netting parameters with interval-based replenishment: halfway through regeneration the tier
     * limits are raised by 2000. After the remaining steps, the cached available limits must match
     * the raised totals.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseNettingInterval() {
        this.init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams
                                .get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam
                                .getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-amount sets are skipped; this test relies on the interval-based step count
                // below.
                if ((facade.isPeriodicFixedAmountRegeneration())) {
                    continue;
                }
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                // Parity picks the traded side, as in the other tests.
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double offset = 2000;
                double amt1;
                // With several tiers the trade is one tier plus 2000 (5,002,000 bid or 6,002,000
                // offer), which crosses into the second tier. With one tier it is the tier less
                // 2000.
                if (numberOfTiers > 1) {
                    amt1 = (isBid) ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset);
                } else {
                    amt1 = (isBid) ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset);
                }
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                // Number of regeneration steps. The result is stored in an int, so the division
                // truncates; e.g. interval 10 and frequency 2 give 5.
                int regenCount = interval / frequency;

                // The larger half of the steps runs first: 5 - 5/2 = 3.
                int initialRegenDone = (regenCount - regenCount / 2);
                // Each step lasts frequency seconds, so the first wait is frequency × 1000 ×
                // initialRegenDone ms, e.g. 6000 ms.
                double taken = frequency * 1000 * initialRegenDone;
                // An extra 100 ms makes sure the last step of this half has run.
                sleepFor((int) taken + 100); // regeneration of half the trade

                // Raised tier limits: 5,002,000 bid and 6,002,000 offer.
                double newBidTierLimit = getBidTierLimit() + 2000;
                double newOfferTierLimit = getOfferTierLimit() + 2000;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                // The new quote arrives while regeneration is still in progress.
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // check event
                taken = frequency * 1000 * (regenCount - initialRegenDone);
                // Remaining steps (e.g. 2 × 2000 ms), plus 150 ms.
                sleepFor((int) taken + 150);

                // Reads the event cached for this organization, trading party and pair, rather
                // than the handler's copy.
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                .getPriceRegenerationEvent(org1.getShortName(),
                                                org1Tp1.getShortName(), ccyPair);

                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                // getLimit scales a tier to a side total: with three tiers, 6 × 5,002,000 =
                // 30,012,000 bid and 6 × 6,002,000 = 36,012,000 offer. The comparison is exact.
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

                // check status of event when the deal is declined
                svc.stopPriceRegeneration(trade, testHandler);
                log("After declining the original trade. Event : " + prcRegenEvent);
                // Declining the original trade comes after the limits were read; the same expected
                // totals are asserted again.
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

            }

        }

        catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNettingInterval");
        }
    }


    /**
     * Same flow as the increase test, but the tiers are lowered by 2000 halfway through
     * regeneration.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNettingInterval() {
        this.init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams
                                .get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam
                                .getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-amount sets are skipped, as in the increase variant.
                if ((facade.isPeriodicFixedAmountRegeneration())) {
                    continue;
                }
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double offset = 2000;
                double amt1 = 0;
                // Tier-crossing trade with several tiers, one tier less 2000 with a single tier.
                if (numberOfTiers > 1)
                    amt1 = (isBid) ? getBidTierLimit() + offset : getOfferTierLimit() + offset;
                else
                    amt1 = (isBid) ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                // Step count, truncated by the int division.
                int regenCount = interval / frequency;

                // The first portion is the larger half, e.g. 3 of 5 steps.
                int initialRegenDone = (regenCount - regenCount / 2);
                double taken = frequency * 1000 * initialRegenDone;
                sleepFor((int) taken + 100); // regeneration of half the trade

                // Lowered tier limits: 4,998,000 bid and 5,998,000 offer.
                double newBidTierLimit = getBidTierLimit() - 2000;
                double newOfferTierLimit = getOfferTierLimit() - 2000;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // check event
                taken = frequency * 1000 * (regenCount - initialRegenDone);
                // Waits out the remaining steps plus 150 ms.
                sleepFor((int) taken + 150);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                .getPriceRegenerationEvent(org1.getShortName(),
                                                org1Tp1.getShortName(), ccyPair);

                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("event : " + prcRegenEvent);

                // With three tiers the expected totals are 6 × 4,998,000 = 29,988,000 bid and 6 ×
                // 5,998,000 = 35,988,000 offer.
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

                // check status of event when the deal is declined
                svc.stopPriceRegeneration(trade, testHandler);
                log("After declining the original trade. Event : " + prcRegenEvent);
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

            }
        } catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNettingInterval");
        }

    }


    /**
     * Netting parameters with amount-based replenishment: raises the tiers mid-regeneration and
     * waits a flat 20 s, because the timing of amount steps is not derived here.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseNettingAmount() {
        this.init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams
                                .get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam
                                .getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time sets are skipped; only the other types are checked here.
                if ((facade.isPeriodicFixedTimeRegeneration())) {
                    continue;
                }
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double offset = 2000;
                double amt1;
                // Same trade sizing as the interval variants.
                if (numberOfTiers > 1)
                    amt1 = isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset;
                else
                    amt1 = isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;

                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                // Only the first wait uses the step count; after the new quote the test waits a
                // flat 20 s.
                int regenCount = interval / frequency;

                int initialRegenDone = (regenCount - regenCount / 2);
                double taken = frequency * 1000 * initialRegenDone;
                sleepFor((int) taken + 100); // regeneration of half the trade

                // Raised tiers, 5,002,000 and 6,002,000.
                double newBidTierLimit = getBidTierLimit() + 2000;
                double newOfferTierLimit = getOfferTierLimit() + 2000;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // check event
                sleepFor(20000);
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                .getPriceRegenerationEvent(org1.getShortName(),
                                                org1Tp1.getShortName(), ccyPair);

                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                // Expected totals 30,012,000 bid and 36,012,000 offer with three tiers.
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

                // check status of event when the deal is declined
                svc.stopPriceRegeneration(trade, testHandler);
                log("After declining the original trade. Event : " + prcRegenEvent);
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNettingAmount");
        }

    }


    /*
     * 1. Test tier decrease for netting Prc Regen parameters 2. Check the
     * available limits match the reduced tier limits 3. Unwind the trade and
     * check the limits again
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNettingAmount() {
    	// Netting sets that are not fixed-time: lowers the tiers by 2000 halfway through and
    	// expects the lowered totals after 20 s.
    	init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time sets are excluded by wrapping the body instead of using continue.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    // Even index trades the bid side.
                    boolean isBid = (index % 2) == 0;
                    double offset = 2000.0;
                    // Outer choice on tier count, inner choice on side: 5,002,000 or 6,002,000
                    // with several tiers, and 4,998,000 or 5,998,000 with one.
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // Integer step count, e.g. 5.
                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);
                    // Larger half of the steps, each frequency seconds long, plus 100 ms.
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() - 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() - 2000.0);
                    // The lowered quote is applied in place without keeping a reference.
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    // A flat 20 s for the amount-based steps to finish.
                    sleepFor(20000L);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // assertEquals with two doubles and a message boxes them, so this is an exact
                    // comparison with 29,988,000 (three tiers).
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                    // Declines the original trade after the limits have been read.
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNettingAmount");
        }
    }


    /*
     * 1. Test tier increase for No netting Prc Regen parameters 2. Check the
     * available limits match the increased tier limits after full regeneration
     * 3. Unwind the trade and check the limits again
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingInterval() {
    	// No-netting sets that are not fixed-amount: raises the tiers halfway through the interval
    	// and expects the raised totals once the interval ends.
    	init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Skips fixed-amount sets, since the waits below are derived from the interval.
                if (!facade.isPeriodicFixedAmountRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    boolean isBid = (index % 2) == 0;
                    double offset = 2000.0;
                    // Tier-crossing trade sizing, as in the netting variants.
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // Step count from the inherited interval and frequency.
                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);
                    // First wait covers the larger half of the steps.
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() + 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() + 2000.0);
                    // Tiers raised by 2000 while regeneration runs.
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    // Remaining steps plus 150 ms.
                    sleepFor(((regenCount - initialRegenDone) * (frequency * 1000)) + 150);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // Expected 30,012,000 bid and 36,012,000 offer with three tiers.
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingInterval");
        }
    }


    /*
     * 1. Test tier decrease for No netting Prc Regen parameters 2. Check the
     * available limits match the reduced tier limits after full regeneration
     * 3. Unwind the trade and check the limits again
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingInterval() {
    	// No-netting sets that are not fixed-amount: the tiers are lowered by 2000 mid-interval.
    	init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-amount sets are excluded.
                if (!facade.isPeriodicFixedAmountRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    boolean isBid = (index % 2) == 0;
                    double offset = 2000.0;
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = (interval / frequency);
                    // Larger half first, e.g. 3 of 5 steps.
                    int initialRegenDone = regenCount - (regenCount / 2);
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() - 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() - 2000.0);
                    // Lowered tiers, 4,998,000 and 5,998,000.
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    sleepFor(((regenCount - initialRegenDone) * (frequency * 1000)) + 150);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // Expected 29,988,000 bid and 35,988,000 offer with three tiers.
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingInterval");
        }
    }


    /*
     * 1. Test tier increase for No netting Prc Regen parameters 2. Check the
     * available limits match the increased tier limits 3. Unwind the trade and
     * check the limits again
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingAmount() {
    	// No-netting sets that are not fixed-time: tiers raised mid-regeneration, then a flat 20 s
    	// wait.
    	init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time sets are excluded.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    boolean isBid = (index % 2) == 0;
                    double offset = 2000.0;
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);
                    // Only the first wait follows the step count.
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() + 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() + 2000.0);
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    // Flat 20 s for the amount-based steps.
                    sleepFor(20000L);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // Expected 30,012,000 bid and 36,012,000 offer with three tiers.
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingAmount");
        }
    }


    /*
     * 1. Test tier decrease for No netting Prc Regen parameters 2. Check the
     * available limits match the reduced tier limits 3. Unwind the trade and
     * check the limits again
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingAmount() {
    	// No-netting sets that are not fixed-time: tiers lowered mid-regeneration, then a flat 20
    	// s wait.
    	init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time sets are excluded.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    boolean isBid = (index % 2) == 0;
                    double offset = 2000.0;
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() - 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() - 2000.0);
                    // Lowered quote, 4,998,000 and 5,998,000 per tier.
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    sleepFor(20000L);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // Expected 29,988,000 bid and 35,988,000 offer with three tiers.
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingAmount");
        }
    }

    /**
     * Independent sides with interval-based replenishment: tiers raised by the same 2000 offset
     * mid-interval, and the raised totals expected at the end.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseIndependentInterval()
    {
        init();
        
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            
            for (int i=0; i< independentReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(i);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-amount sets are skipped.
                if (facade.isPeriodicFixedAmountRegeneration()) continue;
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Even index trades the bid side.
                boolean isBid = (i % 2 == 0) ? true : false;
                double offset = 2000.0D;
                // Unbracketed nested conditional, read as tiers > 1 ? (bid or offer tier + 2000) :
                // (bid or offer tier - 2000).
                double amt1 = numberOfTiers>1 ? isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset : isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 +" isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                // sleep for few regenerations
                int totalRegenCount = (interval / frequency);
                // Larger half of the steps runs before the new quote.
                int regenCount1            = totalRegenCount - (totalRegenCount /2);
                // frequency seconds per step plus 100 ms.
                sleepFor(regenCount1 * frequency * 1000 + 100);
                
                // Apply new quote with raised limits
                double newBidTierLimit    = getBidTierLimit() + offset;
                // The offset doubles as the tier increase: 6,002,000 offer and 5,002,000 bid.
                double newOfferTierLimit = getOfferTierLimit() + offset;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
                // Let more regenerations happen
                int regenCount2 = totalRegenCount - regenCount1;
                // The remaining steps, plus 150 ms.
                sleepFor(regenCount2 * frequency * 1000 + 150);
                
                // After all periods are over, get the regenerated limits
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit     = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                
                log("After full regeneration. event : " + prcRegenEvent);
                
                // Expected 30,012,000 bid and 36,012,000 offer with three tiers, compared exactly
                // as boxed Doubles.
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
                
                // Declines the original trade once the limits have been read.
                svc.stopPriceRegeneration(trade, testHandler);
                
                log("After declining the original trade. Event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseIndependentInterval");
        }
    }

    
    
    /**
     * Independent sides with interval-based replenishment, tiers lowered by 2000 mid-interval.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseIndependentInterval()
    {
        init();
        
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            
            for (int i=0; i< independentReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(i);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-amount sets are skipped.
                if (facade.isPeriodicFixedAmountRegeneration()) continue;
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = (i % 2 == 0) ? true : false;
                double offset = 2000.0D;
                // Same nested sizing as the increase variant.
                double amt1 = numberOfTiers>1 ? isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset : isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 +" isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                // sleep for few regenerations
                int totalRegenCount = (interval / frequency);
                // First half of the steps, rounded up.
                int regenCount1            = totalRegenCount - (totalRegenCount /2);
                sleepFor(regenCount1 * frequency * 1000 + 100);
                
                // Apply new quote with lowered limits
                double newBidTierLimit    = getBidTierLimit() - offset;
                // Lowered tiers, 4,998,000 bid and 5,998,000 offer.
                double newOfferTierLimit = getOfferTierLimit() - offset;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
                // Let more regenerations happen
                int regenCount2 = totalRegenCount - regenCount1;
                // Rest of the interval plus 150 ms.
                sleepFor(regenCount2 * frequency * 1000 + 150);
                
                // After all periods are over, get the regenerated limits
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit     = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                
                log("After full regeneration. event : " + prcRegenEvent);
                
                // Expected 29,988,000 bid and 35,988,000 offer with three tiers.
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
                
                svc.stopPriceRegeneration(trade, testHandler);
                
                log("After declining the original trade. Event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseIndependentInterval");
        }
    }


    
    /**
     * Independent sides with amount-based replenishment: tiers raised mid-regeneration, then a
     * flat 20 s wait.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseIndependentAmount()
    {
        init();
        
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            
            for (int i=0; i< independentReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(i);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time sets are skipped.
                if (facade.isPeriodicFixedTimeRegeneration()) continue;
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = (i % 2 == 0) ? true : false;
                double offset = 2000.0D;
                double amt1 = numberOfTiers>1 ? isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset : isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 +" isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                // sleep for few regenerations
                int totalRegenCount = (interval / frequency);
                int regenCount1            = totalRegenCount - (totalRegenCount /2);
                // Only this first wait uses the step count.
                sleepFor(regenCount1 * frequency * 1000 + 100);
                
                // Apply new quote with raised limits
                double newBidTierLimit    = getBidTierLimit() + offset;
                // Raised tiers, 5,002,000 and 6,002,000.
                double newOfferTierLimit = getOfferTierLimit() + offset;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
                // Wait 20 secs for the amount replenishment
                sleepFor(20000);
                
                // After all periods are over, get the regenerated limits
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit     = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                
                log("After full regeneration. event : " + prcRegenEvent);
                
                // Expected 30,012,000 bid and 36,012,000 offer with three tiers.
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
                
                svc.stopPriceRegeneration(trade, testHandler);
                
                log("After declining the original trade. Event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseIndependentAmount");
        }
    }

    
    
    /**
     * Independent sides with amount-based replenishment: tiers lowered mid-regeneration, then a
     * flat 20 s wait.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseIndependentAmount()
    {
        init();
        
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            
            for (int i=0; i< independentReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(i);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time sets are skipped.
                if (facade.isPeriodicFixedTimeRegeneration()) continue;
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = (i % 2 == 0) ? true : false;
                double offset = 2000.0D;
                double amt1 = numberOfTiers>1 ? isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset : isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 +" isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                // sleep for few regenerations
                int totalRegenCount = (interval / frequency);
                int regenCount1            = totalRegenCount - (totalRegenCount /2);
                sleepFor(regenCount1 * frequency * 1000 + 100);
                
                // Apply new quote with lowered limits
                double newBidTierLimit    = getBidTierLimit() - offset;
                // Lowered tiers, 4,998,000 and 5,998,000.
                double newOfferTierLimit = getOfferTierLimit() - offset;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
                // Wait 20 secs for the amount replenishment
                sleepFor(20000);
                
                // After all periods are over, get the regenerated limits
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit     = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                
                log("After full regeneration. event : " + prcRegenEvent);
                
                // Expected 29,988,000 bid and 35,988,000 offer with three tiers.
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
                
                svc.stopPriceRegeneration(trade, testHandler);
                
                log("After declining the original trade. Event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseIndependentAmount");
        }
    }

    
    
    /**
     * A single parameter set whose regeneration amount (10e6) exceeds the trade: one pending
     * regeneration should cover the whole trade and restore both sides within 20 s.
     */
    public void testMultiTierPriceRegenerationWithGreaterAmount()
    {
        init();
        
        try
        {
            log("Inside testMultiTierPriceRegenerationWithGreaterAmount");
            
            // Built from inherited settings, with 10e6 as the final amount argument and 0 in the
            // fifth position.
            PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters("test", replenish, 
                                                                                                                                lowest,
                                                                                                                                indepedent,
                                                                                                                                0, frequency, 10000000.0D);
                    
            // Only the first currency pair is used, since there is a single parameter set.
            String ccyPair = currencyPairs[0];
            org1.setPriceRegenerationParameters(prcRegenParam);
            
            // Apply the quote
            Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
            // Apply the trade
            PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            double offset = 2000000.0D;
            // With several tiers 5e6 + 2e6 = 7e6, past the first tier; with one tier 5e6 - 2e6 =
            // 3e6.
            double amt1 = numberOfTiers>1 ? getBidTierLimit() + offset :getBidTierLimit() - offset ;
            Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
            boolean result1 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
            
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            // 7e6 fits inside one 10e6 step, so exactly one regeneration is pending.
            assertEquals("Check regen count. It should be at least one. " + prcRegen1.getPendingRegenerations(), new Integer(1), new Integer(prcRegen1.getPendingRegenerations()));
        
            // 20 secs for regeneration
            sleepFor(20000);
            
            // State after 20 s, by which time the single step must have run.
            PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
            log("prcRegen after 20 seconds. " + prcRegen2);
            
            // Both sides must be back at their full totals (30e6 and 36e6 with three tiers),
            // compared exactly.
            assertEquals("availBidLimit " + prcRegen2.getBidLimit(), new Double(prcRegen2.getBidLimit()), new Double(getBidLimit()));
            assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), new Double(prcRegen2.getOfferLimit()), new Double(getOfferLimit()));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithGreaterAmount");
        }
    }

    
    
    /**
     * For parameters without replenishment, taking a one-tier bid must leave no pending
     * regenerations.
     */
    public void testMultiTierPriceRegenerationPendingRegenerationsCountWithoutReplenishment()
    {
        init();
        
        try
        {
            log("nettingRegenParams size : " + noNettingRegenParams.size());
            
            for (int i=0; i< noReplenishRegenParams.size(); i++)
            {
                // Positional read from the non-replenishing list, paired with the pair at the same
                // index.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[i];
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // One bid tier, 5e6. The return value is not checked here.
                Trade trade = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                svc.startPriceRegeneration(trade, testHandler);
                
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                
                // Nothing is scheduled without replenishment, so the pending count must be exactly
                // 0.
                assertEquals("Pending Regenerations count should be zero.  " + prcRegen1.getPendingRegenerations(), new Integer(0), new Integer(prcRegen1.getPendingRegenerations()));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationPendingRegenerationsCountWithoutReplenishment");
        }
    }

	//------------------------------------------------------------------------
	/**
	 * Fixed regeneration amount: after taking the trading limit the pending regeneration count
	 * should match the replenish amount divided by the regen amount, and once all regenerations
	 * have run the limit should be fully replenished with no pending regenerations left.
	 */
	public void testMultiTierPriceRegenerationFixedAmountPendingRegenerationsCount() 
	{
		// Each pass builds its own parameter set, one per amount pair, so the shared parameter
		// lists are not used.
		this.init();
		
		// Per-step regeneration amounts; entry i pairs with replenishAmounts[i] and
		// currencyPairs[i], so at least five pairs are needed.
		double[] regenAmounts = new double[] {1122.34, 2300.56, 3000, 4000 , 7878.98};
		// Trade sizes chosen just above, below or slightly above multiples of the matching step.
		double[] replenishAmounts = new double[] {3456.66, 4567.77, 3000.02, 4000.01, 4678.90};
		
		try
		{
			for (int index = 0; index < regenAmounts.length; index++) 
			{
				log("Inside testMultiTierPriceRegenerationFixedAmountPendingRegenerationsCount");
				
				double regenAmt = regenAmounts[index];
				double replenishAmt = replenishAmounts[index];
				// Same shape as the greater-amount test, with regenAmt as the step size.
				PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters(
						"test", replenish, lowest, indepedent, 0, frequency, regenAmt);		

				//pick up a currency pair
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(prcRegenParam);
				// Quote seeded after the new parameters are set, as in every pass.
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
							
				// create a test regen handler
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// expected number of scheduled regenerations for the replenish amount
				int regenCount = (int) Math.ceil((replenishAmt - 0.001) / regenAmt);
				// Pending count is ceil((replenishAmt - 0.001) / regenAmt): 3456.66/1122.34 gives
				// 4, 4567.77/2300.56 gives 2, 3000.02/3000 gives 2, 4000.01/4000 gives 2 and
				// 4678.90/7878.98 gives 1. The 0.001 stops tiny rounding excess in the division
				// from adding a step.
				log("Calculated regen count : " + regenCount + " replenishAmt : " + replenishAmt + " regenAmt : " + regenAmt);
				// Trade size equals the replenish amount, so regenCount steps are needed to
				// restore it.
				Trade trade = prepareTrade(replenishAmt, true, ccyPair, org1, org1Tp1);
						
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);

				// check the regen counts ..==regenCount
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				// The service must schedule exactly the computed number of steps.
				assertEquals("Check regen count. " + prcRegen1.getPendingRegenerations(), new Integer(regenCount), new Integer(
						prcRegen1.getPendingRegenerations()));

				//Go for sleep..
				this.sleepFor(((regenCount * frequency * 1000) + 100));
				// Read after regenCount × frequency seconds plus 100 ms, the time all steps need.
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				
				log("prcRegen after 20 seconds. " + prcRegen2);
                
                // ensure that limit is fully replenished after all regenerations
                assertEquals("availBidLimit " + prcRegen2.getBidLimit(),
                		true,
                          (prcRegen2.getBidLimit() - getBidLimit()) <= 0.001);
                // One-sided checks: each side must be no more than 0.001 above its total. The
                // pending count must then be 0.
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
		// Fills the event cache for two providers across every currency pair and checks the
		// provider, trading-party and pair counts it reports.
		this.init();
		
		try 
		{
			// Every pair is used for both providers, so the expected pair counts equal this
			// length.
			int size = currencyPairs.length;

			// first update event cache for org1
			for (int index = 0; index < size; index++) 
			{ 
				//pick up a currency pair
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(noReplenishHighestNettingInterval);
				
				// One quote per pair for org1 with the interval-netting, non-replenishing
				// parameters.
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
				
				// Same for org2 with its own trading party and the amount-netting parameters.
				Quote newQuote = prepareQuote(org2, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org2Tp1, isMultiTier());
			}

			// then get eventcache all providers
			Collection providers = com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.getInstance()
					.getProviders();
			log("providers : " + providers);
			// Exactly two providers must be cached, which assumes the cache holds nothing else at
			// this point.
			assertEquals("Number of providers", new Integer(2), new Integer(providers.size()));

			// then get trading parties for org1
			Collection tradingParties = com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.getInstance()
					.getTradingParties(org1.getShortName());
			log("trading parties : " + tradingParties);
			// org1 quoted only to org1Tp1, so one trading party is expected.
			assertEquals("trading parties", new Integer(1), new Integer(tradingParties.size()));

			// test for ccy pairs for ((org1-org1Tp1) and (org2-org2Tp1)) 
			Collection org1CcyPairs = com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.getInstance()
					.getCurrencyPairs(org1.getShortName(), org1Tp1.getShortName());
			// Pair lists are looked up per provider and trading party.
			Collection org2CcyPairs = com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.getInstance()
					.getCurrencyPairs(org2.getShortName(), org2Tp1.getShortName());

			log("org1CcyPairs : " + org1CcyPairs + " org2CcyPairs : " + org2CcyPairs);

			// Each provider must list every pair it was quoted for.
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
		// Single-tier variant of the no-netting, no-replenishment flow with a 10e6 tier. The tier
		// count is switched to 1 for this test and set back to 3 at the end.
		init();
		
		// setup number of tiers
		setNumberOfTiers(1);
		
		// The tier count was changed before this block, so every quote below has one tier.
		try
		{
			log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
			for (int index = 0; index < noNettingNoReplenishParams.size(); index++)
			{
				PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(index);
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				
				//set this param to org1
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				// prepare quote
				double limit = 10000000;
				// A single 10e6 tier on each side, passed explicitly rather than through the
				// helpers.
				Quote newQuote = prepareQuote(org1, ccyPair, limit, limit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// First bid trade of 4e6.
				double amt1 = 4000000;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);			
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
				
				// Without netting both sides drop: 10e6 - 4e6 = 6e6 each.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), 
						new Double(prcRegen1.getBidLimit()),
						new Double(limit - (amt1)));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), 
						new Double(prcRegen1.getOfferLimit()),
						new Double(limit - (amt1)));
				
				// Second bid trade of 2e6; both sides fall to 4e6.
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
				
				// Offer trade of 3e6. Both sides fall again, to 1e6, because sides do not net.
				double amt3 = 3000000;
				boolean result3 = svc.startPriceRegeneration(prepareTrade(amt3, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen3);
				
				assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result3, true);
				
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), 
							  new Double(prcRegen3.getBidLimit()),
							  new Double(limit - (amt1 + amt2 + amt3)));
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), 
						      new Double(prcRegen3.getOfferLimit()),
							  new Double(limit - (amt1 + amt2 + amt3)));
				
				// Declines the first 4e6 trade only.
				svc.stopPriceRegeneration(trade,testHandler);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("After decline trade, prcRegen : " + prcRegen4);
				
				// 10e6 - (2e6 + 3e6) = 5e6 on both sides.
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
		// With replenishment, taking 2000 of a 5000 quote invokes the handler once with pending
		// regenerations. A later quote with a lower 3000 limit must not invoke it again.
		init();
		
		// setup number of tiers
		setNumberOfTiers(3);
		
		// Positional read from the replenishing list.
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
				// Quote with 5000 per tier on each side.
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				 
				// Bid trade of 2000.
				Trade trade = prepareTrade(2000, true, ccyPair, org1, org1Tp1);			
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
				
				// Exactly one invocation so far, compared as boxed Integers.
				assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(),
						  new Integer(testHandler.getHandlerInvocations()),
						  new Integer(1)); 
				
				
				// Replenishment has been scheduled, so pending must be positive.
				assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(),
						testHandler.getPriceRegeneration().getPendingRegenerations() > 0,
						true);
				
				// The lower 3000 limit arrives while regeneration is still pending.
				Quote quote1 = prepareQuote(org1, ccyPair, 3000, 3000);
				svc.applyPriceRegenerationRules(quote1, org1Tp1, isMultiTier());
				
				assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(),
						testHandler.getPriceRegeneration().getPendingRegenerations() > 0,
						true);
				
				// Still exactly one invocation: the lower quote must not notify the handler.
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
		// Changes the tier count mid-regeneration, first to 2 and then to 4, and checks that the
		// cached trading and available limits always have the same number of tiers.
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
				// Seeded with three tiers at 5000 per tier.
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				 
				// Bid trade of 4000, leaving regeneration in progress.
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);			
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
				
				// change number of tiers to 2
				setNumberOfTiers(2);				
				// The tier count is now 2, so this 4000 quote is built with two tiers.
				Quote quote1 = prepareQuote(org1, ccyPair, 4000, 4000);
				svc.applyPriceRegenerationRules(quote1, org1Tp1, isMultiTier());
				
				// Reads the cached event directly, since the handler is not updated by a quote.
				PriceRegenerationEvent prcRegenEvent1 = 
					com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC.
						getInstance().getPriceRegenerationEvent(org1.getShortName(),
															   org1Tp1.getShortName(),
															   ccyPair);
				
				// assert trading and available tier counts match
				assertEquals("event should have exact number of bid tiers in trading and available.",
						     prcRegenEvent1.getTradingLimits().getBidTiers().length,
						     prcRegenEvent1.getAvailableTradingLimits().getBidTiers().length);
				
				// The offer arrays must match in length just as the bid arrays do.
				assertEquals("event should have exact number of offer tiers in trading and available.",
					    	 prcRegenEvent1.getTradingLimits().getOfferTiers().length,
						     prcRegenEvent1.getAvailableTradingLimits().getOfferTiers().length);			
				
				// change to 4
				setNumberOfTiers(4);				
				// The tier count is now 4, quoted at 3000.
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
				
				// Trading and available offer arrays must still be the same length after growing.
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
		// Enables rapid fire with a 5000 ms period on each replenishing parameter set. Taking a
		// limit must start the period, and the handler must be invoked a second time when it ends.
		init();
		
		try
		{
			for (int index = 0; index < replenishRegenParams.size(); index++)
			{
				// Rapid-fire period in milliseconds, also used to size the waits below.
				int rapidFirePeriod = 5000;
				// The shared parameter object is changed in place; rapid fire stays enabled on it
				// after this test.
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
				 
				// 4000 of a 5000 limit on the bid side.
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);		
				
				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				// check notices sent to testhandler
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result1, true);
								
				// Both the handler's copy and the service must report the rapid-fire period right
				// after the trade.
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
						      prcRegen1.isRapidFirePeriod(),
						      true);
				
				assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						true);
				
				// At most one invocation so far.
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						     testHandler.getHandlerInvocations() < 2,
						     true);
				
				// wait for half the rapid fire period
				sleepFor(200 + (rapidFirePeriod/2));
				
				// After 200 + 2500 ms, still inside the period, no further invocation may have
				// arrived.
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
					     testHandler.getHandlerInvocations() < 2,
					     true);
				
				// now wait for rapid fire to get over
				sleepFor(200 + (rapidFirePeriod/2));
				
				// check notices sent to testhandler
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				
				// After a second 2700 ms wait (5400 ms in all), the 5000 ms period has ended.
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
					      prcRegen2.isRapidFirePeriod(),
					      false);
				
				assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						false);
				
				// Exactly two invocations: one for the trade and one for the end of the period.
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
		// Rapid fire on replenishing parameters with limits of 5e6 per tier. Undoing the trade
		// halfway through the period must end rapid fire at once and invoke the handler a second
		// time.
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
				// 5e6 per tier, so this test uses million-sized amounts.
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				// create a test regen handler & apply
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				 
				// 4e6 bid trade.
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
				
				// Halfway through the period, still at most one invocation.
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
					     testHandler.getHandlerInvocations() < 2,
					     true);
				
				// Undoing the trade ends the period early, without waiting for its timer.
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
				
				// Exactly two invocations: the trade and the undo.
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


	/**
	 * Replays the replenishment flow, but the quote that arrives after the trade raises each tier
	 * by 10000. The quote check uses a regeneration built from the cached event instead of the
	 * handler's copy.
	 */
	public void testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitChange() {
		init();
		List<MessageHandler> handlers = new ArrayList<>(15);
		try {
			for (int index = 0; index < replenishRegenParams.size(); index++) {
				final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				final String ccyPair = currencyPairs[index];
				// Creating a Quote for which regeneration
				// rules is to be applied.
				org1.setPriceRegenerationParameters(prcRegenParam);
				final Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Kept for the invocation check after all passes.
				handlers.add(testHandler);
				// Test1 : Call with a Trade which takes up complete trading limits. 
				final Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				// Prepared before the trade but applied only after it, so the raised limits arrive
				// mid-regeneration.
				final Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit() + 10000, getOfferTierLimit() + 10000);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				// Tiers 10000 higher than the original quote.
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
						org1Tp1.getShortName(), ccyPair);
				// Inherited helper that turns the cached event into a PriceRegeneration for the
				// quote comparison.
				PriceRegeneration prcRegen = preparePriceRegeneration(prcRegenEvent);
				assertEquals("Check quote with price regeneration values.",
						checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen), true);
				// Gives replenishment time to free 1e6.
				sleepFor(2100);
				// 1e6 bid that depends on replenishment having run.
				boolean result2 = svc.startPriceRegeneration(prepareTrade(1000000, true, ccyPair, org1, org1Tp1), testHandler);
				assertEquals("Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

				final Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				// Back to the original tier amounts.
				svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());
				// The full trade must now fail, as in the plain replenishment test.
				boolean result3 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
			}
			// 20 s for background replenishment to invoke every handler.
			sleepFor(20000);
			for (MessageHandler handler : handlers) {
				final TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
				// Each handler must have more than three invocations.
				assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 3, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithReplenishment");
		}
	}


	/**
	 * Non-replenishing parameter sets with rapid fire enabled: taking a limit must not start a
	 * rapid-fire period, and only the trade itself invokes the handler.
	 */
	public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment() {
		init();
		// The index is declared outside the loop but only used inside it.
		int index = 0;
		try {
			for (; index < noReplenishRegenParams.size(); index++) {
				final int rapidFirePeriod = 5000;
				final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				// The shared non-replenishing parameters are changed in place.
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				final String ccyPair = currencyPairs[index];
				// Creating a Quote for which regeneration
				// rules is to be applied.
				org1.setPriceRegenerationParameters(prcRegenParam);
				final Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Test1 : Call with a Trade to any one side (say bid).
				final Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				// The message text says otherwise, but the expected value is false: these
				// parameters never enter rapid fire.
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				// At most one invocation immediately after the trade.
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 2, true);
				sleepFor(200 + (rapidFirePeriod / 2));
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 2, true);
				// After 5400 ms in all, past the configured period.
				sleepFor(200 + (rapidFirePeriod / 2));
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				// Exactly one invocation, since no period end is signalled.
				assertEquals("Handler invocations should be just 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() == 1, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment");
		}
	}


	/**
	 * The acceptance tolerance decides whether a trade just over the trading limit can still be
	 * taken: 10 beyond it fails, and 10 inside it succeeds.
	 */
	public void testMultiTierAcceptanceTolerance() {
		init();
		try {
			log("testMultiTierAcceptanceTolerance - regenParams size : " + regenParams.size());
			for (int index = 0; index < regenParams.size(); index++) {
				final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];
				// Parameters of type 0 are skipped.
				if (0 == prcRegenParam.getType()) {
					// Type 0 sets are skipped, as in the other tests over regenParams.
					continue;
				}
				log("testMultiTierAcceptanceTolerance - prcRegenParam : " + prcRegenParam.getDisplayKey());
				final String ccyPair = currencyPairs[index];
				// Creating a Quote for which regeneration
				// rules is to be applied.
				org1.setPriceRegenerationParameters(prcRegenParam);
				final Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Test1: Test CLIENT_BUY .. 
				final Trade trade = prepareTrade(getTradingLimit() + (acceptanceToleranceAmount) + 10, true, ccyPair, org1, org1Tp1);
				// Bid trade of the trading limit + acceptanceToleranceAmount + 10, 10 over what
				// the tolerance allows, so it must be refused.
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				assertEquals("TakenTradeLimit should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
				// Test2: Test CLIENT_SELL
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getTradingLimit() + (acceptanceToleranceAmount) - 10, false, ccyPair, org1, org1Tp1), testHandler);
				// Offer trade of the trading limit + acceptanceToleranceAmount - 10, within the
				// tolerance and checked against the larger offer total, so it must succeed.
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen2);
				assertEquals("TakenTradeLimit should succeed. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierAcceptanceTolerance");
		}
	}


	/**
	 * Tests the conversion of a multi-tier quote into a <code>PriceRegeneration</code>.
	 */
	public void testMultiTierQuoteConversion() {
		// Builds PriceRegenerations straight from a multi-tier quote with a calculator, changes
		// the dealt amounts of the top two tiers, and checks that no tier ever comes out negative.
		init();
		// Test1 : When netting is enabled. Regenerate netting tiers.	
		try {
			// First netting parameter set, read by position.
			org1.setPriceRegenerationParameters((PriceRegenerationParameters) nettingRegenParams.toArray()[0]);
			final Quote newQuote = prepareQuote(org1, currencyPairs[0], getBidTierLimit(), getOfferTierLimit());
			// Calculator for the quote's organization, org1Tp1 and FX trades.
			final PriceRegenerationCalculator prcRegenCalc = PriceRegenerationCalculatorFactory.getPriceRegenerationCalculator(newQuote.getOrganization(),
					org1Tp1, FXTradeC.class);
			// Baseline conversion, logged but not asserted.
			PriceRegeneration prcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
			log("prcRegen=" + prcRegen);

			Collection dps = newQuote.getQuotePrices();
			// Assumes one BID and one OFFER price per tier, so 6 prices mean 3 tiers.
			int tierSize = dps.size() / 2;
			// Prices are named "BID" or "OFFER" plus a zero-based tier index, so with three tiers
			// this is BID2.
			FXLegDealingPrice lastBidTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("BID" + (tierSize - 1));
			// A zero dealt amount on the top tier is the first edge case.
			lastBidTierPrice.setDealtAmount(0);
			FXLegDealingPrice lastOfferTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("OFFER" + (tierSize - 1));
			lastOfferTierPrice.setDealtAmount(0);
			// Reconverts after the change; the quote's prices are changed in place.
			PriceRegeneration newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
			log("newPrcRegen=" + newPrcRegen);
			double bids[] = newPrcRegen.getBidTiers();
			for (double aBids : bids) {
				// Every bid tier size must be zero or more.
				assertEquals("tier size should be positive. tierSize=" + aBids, aBids >= 0, true);
			}
			double offers[] = newPrcRegen.getOfferTiers();
			for (double anOffers : offers) {
				assertEquals("tier size should be positive. tierSize=" + anOffers, anOffers >= 0, true);
			}

			// Top tier set to getBidLimit(2) - 1000 = 14,999,000 bid and 17,999,000 offer.
			lastBidTierPrice.setDealtAmount(getBidLimit(2) - 1000);
			lastOfferTierPrice.setDealtAmount(getOfferLimit(2) - 1000);
			newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
			log("newPrcRegen=" + newPrcRegen);
			bids = newPrcRegen.getBidTiers();
			for (double aBids : bids) {
				assertEquals("tier size should be positive. tierSize=" + aBids, aBids >= 0, true);
			}
			offers = newPrcRegen.getOfferTiers();
			for (double anOffers : offers) {
				assertEquals("tier size should be positive. tierSize=" + anOffers, anOffers >= 0, true);
			}

			// Top tier back at the full totals (30e6 and 36e6) while the tier below it is set to a
			// single tier.
			lastBidTierPrice.setDealtAmount(getBidLimit());
			lastOfferTierPrice.setDealtAmount(getOfferLimit());
			// Index tierSize - 2, the second-highest tier, e.g. BID1.
			final FXLegDealingPrice lastButOneBidTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("BID" + (tierSize - 2));
			final FXLegDealingPrice lastButOneOfferTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("OFFER" + (tierSize - 2));
			lastButOneBidTierPrice.setDealtAmount(getBidTierLimit());
			lastButOneOfferTierPrice.setDealtAmount(getOfferTierLimit());
			newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
			log("newPrcRegen=" + newPrcRegen);
			bids = newPrcRegen.getBidTiers();
			for (double aBids : bids) {
				assertEquals("tier size should be positive. tierSize=" + aBids, aBids >= 0, true);
			}
			offers = newPrcRegen.getOfferTiers();
			for (double anOffers : offers) {
				assertEquals("tier size should be positive. tierSize=" + anOffers, anOffers >= 0, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reported without a message.
			fail();
		}
	}


	/**
	 * Inside a rapid-fire period, a second trade from the same order (order id 1000) is still
	 * accepted, while a trade from a different order (1001) is refused. Once the period ends, the
	 * handler has been invoked three times.
	 */
	public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder() {
		init();
		int index = 0;
		try {
			for (; index < replenishRegenParams.size(); index++) {
				final int rapidFirePeriod = 5000;
				final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				final String ccyPair = currencyPairs[index];
				// Creating a Quote for which regeneration rules is to be applied.
				org1.setPriceRegenerationParameters(prcRegenParam);
				final Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				// The rate id is set after the rules are applied; the quote is only used here as
				// the accepted quote of each request.
				quote0.setRateId("G100");
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// Test1 : Call with a Trade to any one side (say bid).
				final Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// Links quote, request, trade and parent order, giving the service an order id to
				// compare.
				final Request request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);
				trade.setRequest(request);
				final Request order = new RequestC();
				order.addChildRequest(request);
				// The first request is tied to its order through the OCO parent link.
				request.setParentOCORequest(order);
				order.setOrderId("1000");

				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				final PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 2, true);

				// Test2 : respond with same quote.
				final Trade trade1 = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// Second request on the same quote, also carrying order id 1000.
				final Request request1 = new RequestC();
				request1.setAcceptedQuote(quote0);
				request1.getToOrganizations().add(org1);
				request1.setOrderId("1000");
				request1.setTrade(trade1);
				trade1.setRequest(request1);
				order.addChildRequest(request1);
				// Tied to the same order, through the plain parent link this time.
				request1.setParentRequest(order);

				// Same order inside the period, so it must be allowed.
				boolean result2 = svc.startPriceRegeneration(trade1, testHandler);
				PriceRegeneration prcRegenx = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegenx);
				assertEquals("Should allow the trade. result2=" + result2, result2, true);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegenx.isRapidFirePeriod(), prcRegenx.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				// Up to two invocations by now.
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 3, true);

				// Test3 : respond with same quote but different order.
				final Trade differentTrade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// Third trade from a separate order, id 1001.
				final Request differentRequest = new RequestC();
				differentRequest.setAcceptedQuote(quote0);
				differentRequest.getToOrganizations().add(org1);
				differentRequest.setOrderId("1001");
				differentRequest.setTrade(differentTrade);
				differentTrade.setRequest(differentRequest);
				final Request differentOrder = new RequestC();
				differentOrder.addChildRequest(differentRequest);
				differentRequest.setParentOCORequest(differentOrder);
				differentOrder.setOrderId("1001");

				// A different order inside the rapid-fire period must be refused.
				final boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
				final PriceRegeneration prcRegeny = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegeny);
				assertEquals("Should not allow the trade. result3=" + result3, result3, false);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegeny.isRapidFirePeriod(), prcRegeny.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				// The refusal adds no invocation.
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 3, true);

				sleepFor(200 + (rapidFirePeriod / 2));
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 3, true);
				sleepFor(200 + (rapidFirePeriod / 2));
				final PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				// Exactly three invocations once the period ends: two trades and the period end.
				assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() == 3, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder");
		}
	}



 /**
  * Same-order rapid fire with trade states. Rejecting and undoing a trade lifts the period, a
  * later trade restarts it, and rejecting a trade while another from the order is New keeps the
  * period active. Six invocations are expected in all.
  */
 public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrderWithPendingTrade() {
    init();
     int i=0;
     try {
          for(;i < replenishRegenParams.size(); i++ ) {
               int rapidFirePeriod = 5000;
              PriceRegenerationParameters prcRegenParam =
                (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
              prcRegenParam.setRapidFireEnabled(true);
              prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
              String ccyPair = currencyPairs[i];
              org1.setPriceRegenerationParameters(prcRegenParam);
              // Rate id set before the rules are applied in this variant.
              Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
              quote0.setRateId("G100");
              svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier() );
              TestRegenerationHandler testHandler = new TestRegenerationHandler();
              testHandler.setPriceRegenerationParameters(prcRegenParam);
              //Set initial trading limit
              Trade trade  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              // Request and order wiring as in the previous test, with order id 1000.
              Request request = new RequestC();
              request.setAcceptedQuote(quote0);
              request.getToOrganizations().add(org1);
              request.setOrderId("1000");
              request.setTrade(trade);
              trade.setRequest(request);
              Request order = new RequestC();
              order.addChildRequest(request);
              request.setParentOCORequest(order);
              order.setOrderId("1000");
              boolean result1 = svc.startPriceRegeneration(trade, testHandler);
              PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
              log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                prcRegen1.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              assertEquals("Handler invocations should not be more than 1. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);

              // The trade state facade is looked up by the simple class name as its key.
              TradeStateFacade tsf = (TradeStateFacade) trade.getFacade(TradeStateFacade.class.getSimpleName());
              //mimic trade rejection externally
              tsf.setRejected();

              //release the limit as trade was rejected
              svc.stopPriceRegeneration(trade, testHandler);

              // After the first trade is rejected and its limit released, the service must no
              // longer be in rapid fire.
              assertEquals("PriceRegen service should lift blackout period." +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);

              //take another trading limit for the new trade in the pending order
              Trade trade1  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              // A new trade in the same order (1000), linked through the plain parent link.
              Request request1 = new RequestC();
              request1.setAcceptedQuote(quote0);
              request1.getToOrganizations().add(org1);
              request1.setOrderId("1000");
              request1.setTrade(trade1);
              trade1.setRequest(request1);
              order.addChildRequest(request1);
              request1.setParentRequest(order);
              // Allowed, and it starts a fresh rapid-fire period.
              boolean result2 = svc.startPriceRegeneration(trade1, testHandler);
              PriceRegeneration prcRegenx = testHandler.getPriceRegeneration();
              log("Taken trading limit. prcRegen=" + prcRegenx);
              assertEquals("Should allow the new trade. result2=" + result2, result2, true);
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegenx.isRapidFirePeriod(),
                prcRegenx.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              // Fewer than four invocations at this point.
              assertEquals("Handler invocations should not be more than 2. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 4, true);

              // This trade is marked New below, so it stays live.
              TradeStateFacade tsf1 = (TradeStateFacade) trade1.getFacade(TradeStateFacade.class.getSimpleName());
              //mimic trade acceptance
              tsf1.setNew();

              // Third trade, also in order 1000, linked through the OCO parent link.
              Trade differentTrade  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              Request differentRequest = new RequestC();
              differentRequest.setAcceptedQuote(quote0);
              differentRequest.getToOrganizations().add(org1);
              differentRequest.setOrderId("1000");
              differentRequest.setTrade(differentTrade);
              differentTrade.setRequest(differentRequest);
              order.addChildRequest(differentRequest);
              differentRequest.setParentOCORequest(order);
              order.setOrderId("1000");
              // Same order, so it is allowed during the period.
              boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
              PriceRegeneration prcRegeny = testHandler.getPriceRegeneration();
              log("Taken trading limit. prcRegen=" + prcRegeny);
              assertEquals("Should allow the trade. result3=" + result3, result3, true);
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegeny.isRapidFirePeriod(),
                prcRegeny.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              assertEquals("Handler invocations should not be more than 2. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 5, true);

              // This trade is rejected and released below.
              TradeStateFacade tsf2 = (TradeStateFacade) differentTrade.getFacade(TradeStateFacade.class.getSimpleName());
              //mimic trade rejection externally
              tsf2.setRejected();
              //release the limit as trade was rejected
              svc.stopPriceRegeneration(differentTrade, testHandler);
              PriceRegeneration prcRegenz = testHandler.getPriceRegeneration();
              log("put back trading limit. prcRegen=" + prcRegenz);
              // trade1 is still New, so rapid fire must remain after this release.
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegenz.isRapidFirePeriod(),
               prcRegenz.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                 svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              //sleep till within the rapid fire period
              sleepFor(200 + rapidFirePeriod/2);
              // Still inside the period, fewer than six invocations.
              assertEquals("Handler invocations should not be more than 6. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 6, true);
              //sleep till beyond the rapid fire period
              sleepFor(200 + rapidFirePeriod/2);
              PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
              assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                prcRegen2.isRapidFirePeriod(), false);
              assertEquals("PriceRegen service not show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
              // Exactly six once the period has ended; the message text says three.
              assertEquals("Handler invocations should be 3. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() == 6, true);
          }
    }
    catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrderWithPendingTrade");
    }
 }

 
  /**
      * Stopping regeneration after the trade's parties were changed should restore the tier limits.
      */
     public void testMultiTierPriceRegenerationUndoTakingTradeLimitsWithTradeParametersChange() {
         // Before the undo, the trade's counterparties and organization are switched to org2.
         // org1's limits must still be released.
         init();
         int i=0;
          try {
              for(;i < regenParams.size(); i++ ) {
                   PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[i];
                   // Type 0 sets are skipped by wrapping the body.
                   if (0 != prcRegenParam.getType()) {
                       String ccyPair = currencyPairs[i];
                       org1.setPriceRegenerationParameters(prcRegenParam);
                       Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                       svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier() );
                       TestRegenerationHandler testHandler = new TestRegenerationHandler();
                       testHandler.setPriceRegenerationParameters(prcRegenParam);
                       //Set initial trading limit
                       Trade trade  = prepareTrade(getTradingLimit(),
                                      true,
                                      ccyPair,
                                      org1,
                                      org1Tp1 );
                       // Takes the full trading limit under org1 and org1Tp1.
                       boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                       PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                       log("Handler invocation price regeneration=" + prcRegen1);

                       assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                       assertEquals("Handler invocation price regen bid limit should be zero. " + prcRegen1.getBidLimit(),
                           prcRegen1.getBidLimit() == 0, true);

                       int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
                       double lastOfferTier1 = prcRegen1.getOfferTierLimit(lastTier);
                       assertEquals("Trade done. Handler invocation price regen offer final tier should contain the offer limit. " +
                         lastOfferTier1,
                        lastOfferTier1 - prcRegen1.getOfferLimit() < 0.001, true);
                       // Both counterparties and the organization now point at org2 and its
                       // trading party.
                       trade.setCounterpartyB(org2Tp1);
                       trade.setCounterpartyA(org2Tp1);
                       trade.setOrganization(org2);

                       // org2 gets the same parameters so that it has regeneration settings too.
                       org2.setPriceRegenerationParameters(prcRegenParam);
                       //release the limit as trade was rejected
                       svc.stopPriceRegeneration(trade, testHandler);
                       PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                       log("Handler invocation price regeneration=" + prcRegen2);

                       // org1 must no longer be in regeneration, so the undo was matched to the
                       // original parties.
                       assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(),
                                    svc.isInPriceRegeneration(org1,org1Tp1,ccyPair),false);

                       double lastBidTier2 = prcRegen2.getBidTierLimit(lastTier);
                       // Top bid tier again holds the bid total within 0.001.
                       assertEquals("Trade rejected. Handler invocation price regen bid final tier should contain the bid limit. " + lastBidTier2,
                         lastBidTier2 - prcRegen2.getBidLimit() < 0.001, true);
                       double lastOfferTier2 = prcRegen2.getOfferTierLimit(lastTier);
                       assertEquals("Trade rejected. Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier2,
                        lastOfferTier2 - prcRegen2.getOfferLimit() < 0.001, true);

                    }
              }
          }
          catch(Exception e) {
               e.printStackTrace();
               fail("inside testMultiTierPriceRegenerationUndoTakingTradeLimits");
          }
     }





 /**
  * Cancels the regeneration and rapid-fire timer tasks halfway through the period. The event then
  * stays in rapid fire, and a further trade in that state is still accepted.
  */
 public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer() {

    init();
     int i=0;
     try {
          for(;i < replenishRegenParams.size(); i++ ) {
               int rapidFirePeriod = 5000;
              PriceRegenerationParameters prcRegenParam =
                (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
              prcRegenParam.setRapidFireEnabled(true);
              prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
              String ccyPair = currencyPairs[i];
              org1.setPriceRegenerationParameters(prcRegenParam);
              Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
              svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier() );
              TestRegenerationHandler testHandler = new TestRegenerationHandler();
              testHandler.setPriceRegenerationParameters(prcRegenParam);
              Trade trade  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              boolean result1 = svc.startPriceRegeneration(trade, testHandler);
              PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
              log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                prcRegen1.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              
              assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);
              // Halfway point of the 5000 ms period.
              sleepFor(200 + rapidFirePeriod/2);

              assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);

            // The timer tasks sit on the cached event, so they are fetched from there.
            PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                                    .getPriceRegenerationEvent(org1.getShortName(),
                                                    org1Tp1.getShortName(), ccyPair);
            //cancel the regeneration and rapid fire timers
            if(prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
                // Each task may be null, so each is cancelled only when present.
                prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
            }
            if(prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
                prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
            }
            if(prcRegenEvent.getRapidFireTimerTask() != null) {
                prcRegenEvent.getRapidFireTimerTask().cancel();
            }            
            
            // Waits a full period plus 200 ms. Without its timer, nothing ends the rapid-fire
            // state.
            sleepFor(200+rapidFirePeriod);

              // The event itself must still report rapid fire.
              assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(),
                prcRegenEvent.isRapidFirePeriod(), true);
              Trade trade1  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              boolean result2 = svc.startPriceRegeneration(trade1, testHandler);

              PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
              assertEquals("PriceRegen should be in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                prcRegen2.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service should be in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              // The second trade is accepted even though rapid fire is still on.
              assertEquals("Trade should not be rejected.", result2, true);
          }
     }
     catch(Exception e) {
          e.printStackTrace();
          fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer");
     }
 }



 /**
  * Like the suspended-timer test, but then waits for the monitoring thread, which must end the
  * stuck rapid-fire period on its own.
  */
 public void testMultiTierPriceRegenerationRapidFireWithMonitoringThread() {

    init();
     int i=0;
      try {
          // only the first parameter set is tested
           if(i < replenishRegenParams.size()) {
               // Only the first replenishing parameter set is used, since the index is fixed at 0.
               int rapidFirePeriod = 5000;
              PriceRegenerationParameters prcRegenParam =
                (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
              prcRegenParam.setRapidFireEnabled(true);
              prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
              String ccyPair = currencyPairs[i];
              org1.setPriceRegenerationParameters(prcRegenParam);
              Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
              svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier() );
              TestRegenerationHandler testHandler = new TestRegenerationHandler();
              testHandler.setPriceRegenerationParameters(prcRegenParam);
              Trade trade  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              boolean result1 = svc.startPriceRegeneration(trade, testHandler);
              PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
              log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                prcRegen1.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);
              sleepFor(200 + rapidFirePeriod/2);
              assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);
            PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                                    .getPriceRegenerationEvent(org1.getShortName(),
                                                    org1Tp1.getShortName(), ccyPair);
            //cancel the regeneration and rapid fire timers
            if(prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
                // Cancels the scheduled tasks so that only the monitor can end the period.
                prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
            }
            if(prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
                prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
            }
            if(prcRegenEvent.getRapidFireTimerTask() != null) {
                prcRegenEvent.getRapidFireTimerTask().cancel();
            }
            sleepFor(200+rapidFirePeriod);
              // Still in rapid fire after a full period with no timer.
              assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(),
                prcRegenEvent.isRapidFirePeriod(), true);

            // wait for the monitoring thread to end the rapid fire period
            long sleepDelay = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().
                getPriceRegenerationEventMonitoringInterval() * 2;

            // Twice the configured monitoring interval plus 1000 ms, so at least one monitor pass
            // has run.
            sleepFor(sleepDelay + 1000);

            PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
            // The handler and the service must both report the period as over.
            assertEquals("PriceRegen should not be in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                prcRegen2.isRapidFirePeriod(), false);
            assertEquals("PriceRegen service should be in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
          }
     }
     catch(Exception e) {
          e.printStackTrace();
          fail("inside testMultiTierPriceRegenerationRapidFireWithMonitoringThread");
     }
 }

    /**
     * Cancels the regeneration timers and expects the monitoring thread alone to invoke the
     * handler again within two monitoring intervals.
     */
    public void testMultiTierPriceRegenerationWithMonitoringThread() {
        init();

        try {
            for (int i = 0; i < replenishRegenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam =
                        (PriceRegenerationParameters) replenishRegenParams.toArray()[i];

                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote q = prepareQuote(org1, ccyPair, 5000, 5000);
                svc.applyPriceRegenerationRules(q, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler =
                        new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen
                        + " prcRegenParam = " + prcRegenParam.getDisplayKey());

                assertEquals(
                        "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result, true);

                // Baseline count before the timers are cancelled.
                int handlerInvocations = testHandler.getHandlerInvocations();

                assertEquals(
                        "Handler invocations should not be more than 1. " + handlerInvocations,
                        handlerInvocations < 2, true);

                PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance()
                        .getPriceRegenerationEvent(
                                org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                // Disable the regen timer
                if (event.getBidPriceRegenerationTimerTask() != null) {
                    // Tasks are cancelled only when present.
                    event.getBidPriceRegenerationTimerTask().cancel();
                }
                if (event.getOfferPriceRegenerationTimerTask() != null) {
                    event.getOfferPriceRegenerationTimerTask().cancel();
                }
                if (event.getRapidFireTimerTask() != null) {
                    event.getRapidFireTimerTask().cancel();
                }

                // Two monitoring intervals, long enough for at least one monitor pass.
                sleepFor(2 * PriceRegenerationConfigurationFactory
                        .getPriceRegenerationConfigurationMBean()
                        .getPriceRegenerationEventMonitoringInterval());

                // A higher count shows the monitor pushed an update.
                assertEquals(
                        "Handler invocations should be more than earlier handler invocations. "
                        + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() > handlerInvocations, true);
                // Ends after the first parameter set.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithMonitoringThread");
        }
    }


    /**
     * The taking test run against a second trading party, org1Tp2, including the three-argument
     * start that names that party.
     */
    public void testMultiTierPriceRegenerationTakingTradeLimitsForSpecificLegalEntity() {
        init();

        try {
            for (int i = 0; i < regenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam =
                        (PriceRegenerationParameters) regenParams.toArray()[i];

                if (0 == prcRegenParam.getType()) {
                    continue;
                }

                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                // Limits are seeded for org1Tp2 instead of org1Tp1.
                svc.applyPriceRegenerationRules(q, org1Tp2, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler =
                        new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                boolean result = svc.startPriceRegeneration(
                        prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp2),
                        testHandler);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen);

                assertEquals(
                        "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result, true);

                // The full 30e6 bid is taken (three tiers), so the bid is exactly 0.
                assertEquals(
                        "Handler invocation price regen bid limit should be zero. "
                        + prcRegen.getBidLimit(), prcRegen.getBidLimit() == 0, true);

                final int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
                double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
                assertEquals(
                        "Handler invocation price regen offer final tier should contain the offer limit. "
                        + lastOfferTier, lastOfferTier - prcRegen.getOfferLimit() < 0.001, true);

                if (!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration()) {
                    // Passes org1Tp2 as a third argument. 32e6 against an empty bid must fail.
                    result = svc.startPriceRegeneration(
                            prepareTrade(getBidLimit() + 2000000, true, ccyPair, org1, org1Tp2),
                            testHandler, org1Tp2);

                    assertEquals(
                            "FailedToTakeTradingLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTakingTradeLimitsForSpecificLegalEntity");
        }
    }


    /**
     * The undo test for org1Tp2.
     */
    public void testMultiTierPriceRegenerationUndoTakingTradeLimitsForSpecificLegalEntity() {
        init();

        try {
            for (int i = 0; i < regenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam =
                        (PriceRegenerationParameters) regenParams.toArray()[i];

                if (0 == prcRegenParam.getType()) {
                    continue;
                }

                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(q, org1Tp2, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler =
                        new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp2);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen);

                assertEquals(
                        "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result, true);

                assertEquals(
                        "Handler invocation price regen bid limit should be zero. "
                        + prcRegen.getBidLimit(), prcRegen.getBidLimit() == 0, true);

                final int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
                double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
                assertEquals(
                        "Trade done. Handler invocation price regen offer final tier should contain the offer limit. "
                        + lastOfferTier, lastOfferTier - prcRegen.getOfferLimit() < 0.001, true);

                // Undoes the trade on org1Tp2.
                svc.stopPriceRegeneration(trade, testHandler);

                prcRegen = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen);

                // Regeneration must be over for org1Tp2 specifically.
                assertEquals(
                        "IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(),
                        svc.isInPriceRegeneration(org1, org1Tp2, ccyPair), false);

                // Top bid tier restored to the bid total.
                double lastBidTier = prcRegen.getBidTierLimit(lastTier);
                assertEquals(
                        "Trade rejected. Handler invocation price regen bid final tier should contain the bid limit. "
                        + lastBidTier, lastBidTier - prcRegen.getBidLimit() < 0.001, true);

                lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
                assertEquals(
                        "Trade rejected. Handler invocation price regen offer final tier should contain the offer limit. "
                        + lastOfferTier, lastOfferTier - prcRegen.getOfferLimit() < 0.001, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationUndoTakingTradeLimits");
        }
    }


    /**
     * With only one match allowed per quote, each accepted quote id can fill once and then the
     * pair is blacked out. A quote with a new id, or a newly applied quote, lifts the block;
     * reusing an already accepted quote fails.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int i = 0; i < noReplenishRegenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[i];

                // Turned on for the shared parameter object; the finally block turns it off again.
                prcRegenParam.setAllowOnlyOneMatchPerQuote(true);

                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                String provRateId = "Q100";
                // The provider rate id identifies the quote for the one-match rule.
                q.setRateId(provRateId);
                svc.applyPriceRegenerationRules(q, org1Tp1, isMultiTier());

                // No blackout before any trade.
                assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);

                // A tenth of the trading limit, 3e6 with three tiers, which leaves plenty of limit
                // so that only the blackout can refuse.
                double amt = getTradingLimit() / 10;
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                // The request carries the accepted quote, which the service checks.
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals(
                        "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result, true);
                // The match puts the pair into blackout.
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                sleepFor(2000);

                trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                // Same accepted quote Q100 again, refused while the blackout holds.
                result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals(
                        "Failed due to blackout until next quote. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result, false);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                // create a new quote with new provider rate id.
                q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                // Q101 is built but not applied; it is only used as the accepted quote.
                provRateId = "Q101";
                q.setRateId(provRateId);

                trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                // An accepted quote id not yet matched goes through.
                result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals(
                        "trade success due to a different accepted quote id. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result, true);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                // Kept to retry an already matched quote later.
                Quote acceptedQuote = q;

                // apply newer quotes
                q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                provRateId = "Q102";
                q.setRateId(provRateId);
                // Applying Q102 counts as the next quote.
                svc.applyPriceRegenerationRules(q, org1Tp1, isMultiTier());

                // The blackout clears when the next quote is applied.
                assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                // The trade on Q102 succeeds and starts a new blackout.
                result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals(
                        "trade success due to newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result, true);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                // re-attempt the trade for old quote id.
                trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                req = DealingFactory.newRequest();
                req.setAcceptedQuote(acceptedQuote);
                trade.setRequest(req);

                // Q101 has already matched once, so it is refused.
                result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals(
                        "trade failed due to re-attempt on already accepted quote. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result, false);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
            }

            // Lets pending events reach the handlers.
            sleepFor(2000);
            for (MessageHandler handler : handlers) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler =
                        (PriceRegenerationServicePTestC.TestRegenerationHandler) handler;

                log("TestRegenerationHandler invocations : "
                        + hndler.getHandlerInvocations()
                        + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey()
                        + " PrcRegen : " + hndler.getPriceRegeneration());

                // More than two invocations per handler.
                assertEquals(
                        "Handler Invocation should be greater than 2. PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey(),
                        hndler.getHandlerInvocations() > 0
                        && hndler.getHandlerInvocations() > 2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled");
        }
        finally {
            // reset the regen parameters back to false
            for (int i = 0; i < noReplenishRegenParams.size(); i++) {
                // Restores the flag on every shared parameter set, even when the test fails.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[i];

                prcRegenParam.setAllowOnlyOneMatchPerQuote(false);
            }
        }
    }


    /**
     * Tier-level liquidity for regeneration model 2 on the bid: each tier of a quote can be filled
     * once. A second fill on the same tier fails, while other tiers, the offer side and a newer
     * quote still work.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int i = 0; i < noReplenishRegenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[i];

                // Only regeneration model 2 is exercised; the other models are covered by the
                // low-to-high test.
                if (prcRegenParam.getRegenerationModel() != 2) {
                    continue;
                }

                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                String provRateId = "Q100";
                q.setRateId(provRateId);
                svc.applyPriceRegenerationRules(q, org1Tp1, isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);

                // One bid tier, 5e6.
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                // Accepted at tier 0.
                trade.setAcceptedQuoteTier(0);

                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals(
                        "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result, true);

                sleepFor(2000);

                trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);

                req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                // Same tier on the same quote, so this fails for lack of tier liquidity.
                result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals(
                        "Failed due to insufficient liquidity at tier level. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result, false);

                // Do  offer trade and it should be successful
                Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(0);
                Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(q);
                trade2.setRequest(req2);
                // Offer tier 0 is separate and succeeds.
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals(
                        "offer trade should be successful. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result2, true);


                // Succeed the bid trade on tier 1.
                trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                // Bid tier 1 still has liquidity.
                trade2.setAcceptedQuoteTier(1);

                req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(q);
                trade2.setRequest(req2);
                result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals(
                        "Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result2, true);

                // on tier2, trying to attempt > (2* tieramt ) should fail.
                trade2 = prepareTrade(amt * 3, true, ccyPair, org1, org1Tp1);
                // 3 × 5e6 = 15e6 on tier 1 exceeds what is left there.
                trade2.setAcceptedQuoteTier(1);

                req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(q);
                trade2.setRequest(req2);
                result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result2, false);


                // New quote and successful bid trade of tier0 as well
                q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                provRateId = "Q101";
                q.setRateId(provRateId);
                // Applying a new quote Q101 restores the tier liquidity.
                svc.applyPriceRegenerationRules(q, org1Tp1, isMultiTier());
                trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(0);

                req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(q);
                trade2.setRequest(req2);

                result2 = svc.startPriceRegeneration(trade2, testHandler);

                assertEquals(
                        "trade success due to a newer quote. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result2, true);
            }

            sleepFor(2000);
            for (MessageHandler handler : handlers) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler =
                        (PriceRegenerationServicePTestC.TestRegenerationHandler) handler;

                log("TestRegenerationHandler invocations : "
                        + hndler.getHandlerInvocations()
                        + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey()
                        + " PrcRegen : " + hndler.getPriceRegeneration());

                assertEquals(
                        "Handler Invocation should be greater than 2. PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey(),
                        hndler.getHandlerInvocations() > 0
                        && hndler.getHandlerInvocations() > 2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid");
        }
    }


    /**
     * The other regeneration models: repeated tier-0 fills, a double-size fill on tier 1 and,
     * after a new quote, a full bid on tier 0 all succeed.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[index];
                // regeneration model 2 is covered by the offer test
                if (prcRegenParam.getRegenerationModel() == 2) {
                    // Skips model 2, which the high-to-low bid test covers.
                    continue;
                }
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result,
                        true);
                sleepFor(2000);
                Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                // A second tier-0 fill succeeds for these models.
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                tradeOffer.setAcceptedQuoteTier(0);
                Request reqOffer = DealingFactory.newRequest();
                reqOffer.setAcceptedQuote(newQuote);
                tradeOffer.setRequest(reqOffer);
                boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
                assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
                Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // Double tier (10e6) on tier 1 succeeds.
                Trade trade3 = prepareTrade(2 * getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);

                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
                // The whole bid total (30e6) on tier 0 after the new quote.
                Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
            }
            sleepFor(2000);
            Iterator<MessageHandler> it = handlers.iterator();
            while (it.hasNext()) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler = (PriceRegenerationServicePTestC.TestRegenerationHandler) it.next();
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid");
        }
    }


    /**
     * With tier-liquidity validation switched off in the shared configuration, every
     * non-replenishing set, model 2 included, accepts the trade sequence that model 2 otherwise
     * refuses.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        // Configuration read through the MBean factory and cast to allow setProperty.
        PriceRegenerationConfiguration config = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
        try {
            // Switches off the tier liquidity validation property for the whole configuration; the
            // finally block switches it back on.
            config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED",
                    "false",
                    0,
                    null);
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result,
                        true);
                sleepFor(2000);
                Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                // Without validation, the second tier-0 fill passes for model 2 as well.
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                tradeOffer.setAcceptedQuoteTier(0);
                Request reqOffer = DealingFactory.newRequest();
                reqOffer.setAcceptedQuote(newQuote);
                tradeOffer.setRequest(reqOffer);
                boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
                assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
                Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                Trade trade3 = prepareTrade(2 * getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                // Double tier on tier 1 passes.
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);

                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
                Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
            }
            sleepFor(2000);
            Iterator<MessageHandler> it = handlers.iterator();
            while (it.hasNext()) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler = (PriceRegenerationServicePTestC.TestRegenerationHandler) it.next();
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled");
        } finally {
            // Restores validation so that later tests run with it on.
            config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED",
                    "true",
                    0,
                    null);
        }
    }


    /**
     * The high-to-low test mirrored onto the offer side for model 2. The amounts still come from
     * the bid tier size.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[index];
                // only regeneration model 2 is exercised here
                if (prcRegenParam.getRegenerationModel() != 2) {
                    // Only model 2.
                    continue;
                }
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                // Uses the bid tier size, 5e6, for offer trades.
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result,
                        true);
                sleepFor(2000);
                Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                // A second offer fill on tier 0 fails.
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : " + prcRegenParam.getDisplayKey(), 
                        result1, false);
                Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                tradeBid.setAcceptedQuoteTier(0);
                Request reqBid = DealingFactory.newRequest();
                reqBid.setAcceptedQuote(newQuote);
                tradeBid.setRequest(reqBid);
                // A bid fill on tier 0 is independent and succeeds.
                boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
                assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultBid, true);
                Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                Trade trade3 = prepareTrade(3 * amt, false, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                // 3 × 5e6 on offer tier 1 fails.
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);

                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
                Trade trade4 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                // Offer tier 0 fills again after quote Q101.
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
            }
            sleepFor(2000);
            Iterator<MessageHandler> it = handlers.iterator();
            while (it.hasNext()) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler = (PriceRegenerationServicePTestC.TestRegenerationHandler) it.next();
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer");
        }
    }

	

	/**
	 * The low-to-high test on the offer side for the other models; all fills succeed.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];

				// regeneration model 2 is skipped in this test
				if(prcRegenParam.getRegenerationModel() == 2)
					continue;

				// Model 2 has already been skipped at this point.
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId="Q100";
				newQuote.setRateId(provRateId);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// Bid tier size (5e6), used on the offer side.
				double amt = getBidTierLimit();

				// Trade 1
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				// Offer at tier 0.
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				// wait so trade is processed
				sleepFor(2000);

				// Trade 2
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				// A second tier-0 offer fill succeeds for these models.
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// Trade another side
				Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				tradeBid.setAcceptedQuoteTier(0);
				Request reqBid = DealingFactory.newRequest();
				reqBid.setAcceptedQuote(newQuote);
				tradeBid.setRequest(reqBid);
				boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultBid, true);

				// trade on tier 2
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				// Offer tier 1 fill of one tier.
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);



				// trade double tier limit on higher tier 2
				Trade trade3 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				// Double tier on offer tier 1.
				assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);


				// fully take out tier level limits after a LP quote
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1="Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				// 30e6 offer on tier 0 after the new quote.
				Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);

			}
			sleepFor(2000);
			// check if handler has been invoked more than twice (at initial quote and on trades)
			for (MessageHandler handler : handlers) {
				// Each handler must have more than two invocations.
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer");
		}
	}



	/**
	 * The offer sequence with tier liquidity validation switched off, run for every
	 * non-replenishing set.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// Same configuration object as the bid variant.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory
				.getPriceRegenerationConfigurationMBean();
		try {
			// Validation off until the finally block.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);

			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId="Q100";
				newQuote.setRateId(provRateId);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				double amt = getBidTierLimit();

				// Trade 1
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				// wait so trade is processed
				sleepFor(2000);

				// Trade 2
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				// The second tier-0 offer fill passes with validation off.
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// Trade another side
				Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				tradeBid.setAcceptedQuoteTier(0);
				Request reqBid = DealingFactory.newRequest();
				reqBid.setAcceptedQuote(newQuote);
				tradeBid.setRequest(reqBid);
				boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultBid, true);

				// trade on tier 2
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);



				// trade double tier limit on higher tier 2
				Trade trade3 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);


				// fully take out tier level limits after a LP quote
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1="Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);

			}
			sleepFor(2000);
			// check if handler has been invoked more than twice (at initial quote and on trades)
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled");
		} finally {
			// Validation restored.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
		}
	}




	// Tier limits
	private double getBidTierLimit() {
		// Bid amount per tier in every prepared quote. All bid totals below derive from it.
		return 5e6;
	}


	/**
	 * Offer amount per tier, 6e6, larger than the bid tier, so the bid side sets the trading
	 * limit.
	 */
	private double getOfferTierLimit() {
		return 6e6;
	}


	/**
	 * Bid total: tier × (numberOfTiers - 1, at least 1) × 3. Three tiers give 5e6 × 2 × 3 = 30e6,
	 * and one tier gives 15e6.
	 */
	private double getBidLimit() {
		int tiers = numberOfTiers > 1? numberOfTiers - 1: 1;
		return getBidTierLimit() * tiers * 3;
	}


	/**
	 * Offer total on the same rule: 36e6 with three tiers, 18e6 with one.
	 */
	private double getOfferLimit() {
		int tiers = numberOfTiers > 1? numberOfTiers - 1: 1;
		return getOfferTierLimit() * tiers * 3;
	}


	/**
	 * Same formula with an explicit tier count: getBidLimit(2) = 5e6 × 1 × 3 = 15e6.
	 */
	private double getBidLimit(int tier) {
		int tiers = tier > 1? tier - 1: 1;
		return getBidTierLimit() * tiers * 3;
	}



	/**
	 * getOfferLimit(2) = 18e6.
	 */
	private double getOfferLimit(int tier) {
		int tiers = tier > 1? tier - 1: 1;
		return getOfferTierLimit() * tiers * 3;
	}


	/**
	 * Scales any per-tier amount to a side total with the current tier count, e.g. 6 × 5,002,000 =
	 * 30,012,000 with three tiers.
	 */
	private double getLimit(double tierLimit) {
		int tiers = numberOfTiers > 1? numberOfTiers - 1: 1;
		return tiers * 3 * tierLimit;
	}


	/**
	 * The smaller of the two side totals, which is always the bid total because the bid tier is
	 * smaller: 30e6 with three tiers.
	 */
	private double getTradingLimit() {
		return getBidLimit() < getOfferLimit()? getBidLimit() : getOfferLimit();
	}


	/**
	 * Every quote and rule application in this class passes this true flag, so all of them are
	 * handled as multi-tier.
	 */
	@Override
	protected boolean isMultiTier() {
		return true;
	}
}
