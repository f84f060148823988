package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/**
 * Price regeneration workflow tests that replay trades against netting,
 * non-netting and independent parameter sets, with and without replenishment.
 */
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {

	/**
	 * Takes bid and offer trades of different sizes with netting and replenishment,
	 * then checks that both limits regenerate back to the trading limit.
	 */
	public void testMultiQuotePriceRegenerationNettingWithReplenishment() {
		// Each test calls init() first so org1, org1Tp1, svc and the parameter lists are in place
		// before any quote is built.
		init();
		
		try {
			log("nettingReplenishParams size : " + nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				
				// Parameter sets and currency pairs are paired by index, so currencyPairs must
				// hold at least as many entries as the parameter list; each set gets its own pair.
				String ccyPair = currencyPairs[index];
				// The parameters must be set on the organization before the quote is prepared and
				// the rules applied, so the regeneration state is built from this parameter set.
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				// A fresh handler per parameter set keeps regeneration state from one iteration
				// out of the next; the handler carries the same parameters that were applied to
				// the quote.
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				double amt = 0;
				boolean result1;
				// With several tiers a third of the total bid limit is used, otherwise the single
				// tier limit less 3000, so the trade always fits within the available bid limit.
				if (numberOfTiers > 1)
					amt = (getBidLimit()/3);
				else
					amt = (getBidTierLimit() - 3000);
	
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen1;
				prcRegen1 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1, true);
				// Limits are compared within 0.001 because the multi-tier amount is a division by
				// 3 and need not be exact in floating point.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), (Math.abs(prcRegen1.getBidLimit() - (getBidLimit() - amt)) < 0.001), true);
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), (Math.abs(prcRegen1.getOfferLimit() - getOfferLimit()) < 0.001), true);
				
				// Now simulate an offer trade of same size and expect the limits to get replenished.
				boolean result2;
				// An offer of the same size as the open bid nets it off completely, so both limits
				// are expected back at their full values.
				result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2;
				prcRegen2 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen2);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result2, true);
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), (Math.abs(prcRegen2.getBidLimit() - getBidLimit()) < 0.001), true);
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), (Math.abs(prcRegen2.getOfferLimit() - getOfferLimit()) < 0.001), true);
				
				// Simulate a bid trade of size amt + 1000. This should reduce the bid limit by that amount.
				
				double amt1 = amt + 1000;
				
				boolean result3;
				// Bid of amt + 1000; with amt = 10000 the bid limit drops by 11000 and the offer
				// limit stays unchanged.
				result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen3;
				prcRegen3 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen3);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result3, true);
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), (Math.abs(prcRegen3.getBidLimit() - (getBidLimit() - amt1)) < 0.001), true);
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), (Math.abs(prcRegen3.getOfferLimit() - getOfferLimit()) < 0.001), true);
				
				// Now simulate an offer trade of size (amt1 + 2000). It nets against the open bid,
				// so the bid limit is restored and the offer limit is reduced by (amt2 - amt1).
				
				double amt2 = amt1 + 2000;
				boolean result4;
				// Offer of amt1 + 2000 first cancels the open amt1 on the bid side, and only the
				// excess of 2000 is taken from the offer limit.
				result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen4;
				prcRegen4 = testHandler.getPriceRegeneration();
				
				// The offer limit is captured now so the later check can prove that regeneration
				// has started after the sleep.
				double offerLimit = prcRegen4.getOfferLimit();
						
				log("After offer trade, prcRegen : " + prcRegen4);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result4, true);
				assertEquals("Bid limit : " + prcRegen4.getBidLimit(), (Math.abs(prcRegen4.getBidLimit() - getBidLimit()) < 0.001), true);
				assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), (Math.abs(prcRegen4.getOfferLimit() - (getOfferLimit() - (amt2 - amt1))) < 0.001), true);
				
				// Sleep briefly and check that the offer limit has started regenerating
				
				sleepFor(2 * 1250);
				PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();

				log("Offer limit 2 seconds ago : " + offerLimit + " now : " + prcRegen5.getOfferLimit());
				// After 2 x 1250 ms the offer limit must be strictly above the captured value;
				// this relies on the parameter set regenerating within that interval.
				assertEquals("Offer limit : " + prcRegen5.getOfferLimit(), prcRegen5.getOfferLimit() > offerLimit, true);

				// The further 8 x 1250 ms wait must cover full regeneration of the 2000 shortfall,
				// after which both limits are compared exactly.
				sleepFor(8 * 1250);
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				
				log("After sleeping for all regenerations, prcRegen : " + prcRegen);

				assertEquals("Bid limit : " + prcRegen.getBidLimit(),
						Double.valueOf(prcRegen.getBidLimit()),
						Double.valueOf(getBidLimit()));

				assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
						Double.valueOf(prcRegen.getOfferLimit()),
						Double.valueOf(getOfferLimit()));
			}

		} catch (Exception e) {
			// Any exception fails the test by name, so a failure in one parameter set stops the
			// remaining sets from running.
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationNettingWithReplenishment");
		}
	}

	/**
	 * Taking trades without netting and with replenishment.
	 * Each trade reduces both limits, which then regenerate by equal amounts back to the trading limit.
	 */
	public void testMultiQuotePriceRegenerationNoNettingWithReplenishment() {
		init();
		
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// Without netting each trade is taken from both sides; with a trading limit of
				// 100000, 40000 leaves both bid and offer at 60000.
				double amt1 = (getTradingLimit() * 0.4);
				
				boolean result1;
	
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				result1 = svc.startPriceRegeneration(trade, testHandler);
			
				PriceRegeneration prcRegen1;
				prcRegen1 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1, true);
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - amt1));
				
				// Now simulate an offer trade; without netting both limits are reduced further
				
				double amt2 = (getTradingLimit() * 0.5);
				boolean result2;
				// An offer of half the trading limit reduces both limits again instead of netting;
				// with 100000, 40000 + 50000 leaves both at 10000.
				result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2;
				prcRegen2 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen2);
				
				assertEquals("Successful taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result2, true);
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - (amt1 + amt2)));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt1 + amt2)));
			
				// Now we sleep for 3 seconds; bid and offer limits should have regenerated by the same amount.
				
				sleepFor(3000);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 3 seconds.  " + prcRegen3);
				
				// Both sides must have regenerated by the same amount in the same interval, so the
				// deltas from the previous snapshot are compared rather than absolute values.
				assertEquals("bidLimit : " + prcRegen3.getBidLimit() + " offerLimit : " + prcRegen3.getOfferLimit(), 
						Double.valueOf(prcRegen3.getOfferLimit() - prcRegen2.getOfferLimit()), Double.valueOf(prcRegen3.getBidLimit() - prcRegen2.getBidLimit())
						);
				
				// The 26 second wait must be long enough for both sides to reach the full limits
				// before the exact equality checks.
				sleepFor(26000);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 16 seconds.  " + prcRegen4);
				
				assertEquals("Check bid and offer are equal. bidLimit : " + prcRegen4.getBidLimit() + " offerLimit : " + prcRegen4.getOfferLimit(), 
						Double.valueOf(prcRegen4.getOfferLimit() - prcRegen3.getOfferLimit()), Double.valueOf(prcRegen4.getBidLimit() - prcRegen3.getBidLimit())
						);
				
				assertEquals("Check bidLimit is trading limit are equal.",
						Double.valueOf(prcRegen4.getBidLimit()),
						Double.valueOf(getBidLimit()));

				assertEquals("Check offerLimit is trading limit are equal.",
						Double.valueOf(prcRegen4.getOfferLimit()),
						Double.valueOf(getOfferLimit()));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationNoNettingWithReplenishment");
		}
	}

	
	/**
	 * Trading without netting and with replenishment.
	 * Successfully taking trades on both sides and checking if both sides are regenerated independent of each other.
	 */
	public void testMultiQuotePriceRegenerationIndependentWithReplenishment() {
		init();
		
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				double amt1 = 0;
				boolean result1;
	
				// With several tiers the bid trade exceeds the first tier limit by 3000, which
				// spans more than one tier; with a single tier it stays 2000 under the tier limit.
				if (numberOfTiers > 1)
					amt1 = (getBidTierLimit() + 3000);
				else
					amt1 = (getBidTierLimit() - 2000);
				
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen1;
				prcRegen1 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1, true);
				// Independent regeneration keeps the sides apart, so a bid trade reduces only the
				// bid limit and leaves the offer limit untouched.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));
					
				
				// The offer trade is 2000 smaller than the bid trade, so the two sides hold
				// different shortfalls and any netting would show up in the checks.
				double amt2 = amt1 - 2000;
				
				boolean result2;
				result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2;
				prcRegen2 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen2);
				
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result2, true);
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - amt2));
				
				// Now sleep briefly and then check the bid and offer limits.
				// Both should have increased.

				sleepFor(2500);
				PriceRegeneration prcRegen3;
				prcRegen3 = testHandler.getPriceRegeneration();
				
				log("After 2 seconds : " + prcRegen3);
				// After 2500 ms each side must be above its post-trade value, showing both
				// regenerate on their own schedule.
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), (prcRegen3.getBidLimit() > (getBidLimit() - amt1)), true);
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), (prcRegen3.getOfferLimit() > (getOfferLimit() - amt2)), true);
				
				
				// The 12 second wait must be enough for the larger bid shortfall to regenerate
				// fully before exact comparison.
				sleepFor(12000);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 12 seconds.  " + prcRegen4);
				
				assertEquals("Check bidLimit is trading limit are equal.",
						Double.valueOf(prcRegen4.getBidLimit()),
						Double.valueOf(getBidLimit()));

				assertEquals("Check offerLimit is trading limit are equal.",
						Double.valueOf(prcRegen4.getOfferLimit()),
						Double.valueOf(getOfferLimit()));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationIndependentWithReplenishment");
		}
	}

	
	/**
	 * Trading without replenishment and with netting.
	 * Checks netting of trades in opposite directions and declining a taken trade.
	 */
	public void testMultiQuotePriceRegenerationNettingWithoutReplenishment() {
		init();
		
		try {
			log("nettingNoReplenishParams size : " + nettingNoReplenishParams.size());
			for (int index = 0; index < nettingNoReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = nettingNoReplenishParams.get(index);
				log("testPriceRegenerationNettingWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());
				
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// The whole bid tier limit is taken, so the bid limit drops by exactly the tier
				// limit and the offer side is unchanged.
				double amt = getBidTierLimit();
	
				boolean result1;
	
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				result1 = svc.startPriceRegeneration(trade, testHandler);
			
				PriceRegeneration prcRegen1;
				prcRegen1 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1, true);
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// Now simulate an offer trade for the same amount and the limits should get replenished.
				
				boolean result2;
				// Netting without replenishment: the equal offer cancels the bid, and both limits
				// return to full at once without waiting.
				result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2;
				prcRegen2 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen2);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result2, true);
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit()));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// Simulate a bid trade of half the bid limit and check that only the bid limit is reduced.
				
				double amt1 = (getBidLimit() * 0.5);
				
				boolean result3;
				result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen3;
				prcRegen3 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen3);
	
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), 
						Double.valueOf(prcRegen3.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), Double.valueOf(prcRegen3.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// Now simulate a larger offer trade. It nets against the open bid, so the bid
				// limit is restored and the offer limit is reduced by the excess (amt2 - amt1).
				
				double amt2 = (amt1 + (getBidLimit() * 0.2));
				boolean result4;
				result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen4;
				prcRegen4 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen4);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result4, true);
				assertEquals("Bid limit : " + prcRegen4.getBidLimit(), Double.valueOf(prcRegen4.getBidLimit()), Double.valueOf(getBidLimit()));
				assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), Double.valueOf(prcRegen4.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt2 - amt1)));
				
				// Now decline the first trade
				
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen5;
				prcRegen5 = testHandler.getPriceRegeneration();
				log("After declining first trade. prcRegen : " + prcRegen5);
				assertEquals("Bid limit : " + prcRegen5.getBidLimit(), Double.valueOf(prcRegen5.getBidLimit()), Double.valueOf(getBidLimit()));
				// No sleep precedes these checks because this parameter set does not replenish, so
				// the values are expected to be exact at once.
				assertEquals("Offer limit : " + prcRegen5.getOfferLimit(), Double.valueOf(prcRegen5.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt + (amt2 - amt1))));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationNettingWithoutReplenishment");
		}
	}
}
