package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

// Price regeneration workflow tests: place bid and offer trades against regeneration parameters
// and check the remaining limits.
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {
	/**
	 * Each parameter set gets its own currency pair, so currencyPairs must have at least as many
	 * entries as noNettingNoReplenishParams.
	 */
	public void testMultiQuotePriceRegenerationNoNettingWithoutReplenishment() {
		init();
		try {
			log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
			for (int index = 0; index < noNettingNoReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				// A fresh handler per parameter set keeps the regeneration state of one pass from
				// leaking into the next.
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// The two trades take 0.4 and 0.6 of the trading limit, 1.0 in total; e.g. with a
				// limit of 1,000,000 that is 400,000 then 600,000.
				double amt1 = getTradingLimit() * 0.4;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()),
						Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(),
						Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - amt1));
				// After the second trade both limits are down by amt1 + amt2, the whole trading
				// limit, yet the trade is still expected to succeed.
				double amt2 = getTradingLimit() * 0.6;
				boolean result2 =
						svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen2);
				assertEquals(
						"Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result2, true);
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()),
						Double.valueOf(getBidLimit() - (amt1 + amt2)));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(),
						Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt1 + amt2)));
				// Stopping only the first trade must give back amt1 alone, leaving both sides
				// reduced by amt2.
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After decline trade, prcRegen : " + prcRegen3);
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), Double.valueOf(prcRegen3.getBidLimit()),
						Double.valueOf(getBidLimit() - amt2));
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(),
						Double.valueOf(prcRegen3.getOfferLimit()), Double.valueOf(getOfferLimit() - amt2));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationNoNettingWithoutReplenishment");
		}
	}

	/**
	 * Independent: a trade reduces only its own side, so the opposite side's limit stays
	 * untouched.
	 */
	public void testMultiQuotePriceRegenerationIndependentWithoutReplenishment() {
		init();
		try {
			log("independentNoReplenishParams size : " + independentNoReplenishParams.size());
			for (int index = 0; index < independentNoReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentNoReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// With several tiers the bid trade overruns one tier by 3000; with a single tier
				// it stays 1000 under it.
				double amt1 = numberOfTiers > 1 ? getBidTierLimit() + 3000 : getBidTierLimit() - 1000;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
						true);
				// These limits are compared within 0.001 instead of exactly, so small rounding in
				// the service does not fail the test.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(),
						Math.abs(prcRegen1.getBidLimit() - (getBidLimit() - amt1)) < 1d / 1000d, true);
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(),
						Math.abs(prcRegen1.getOfferLimit() - (getOfferLimit())) < 1d / 1000d, true);

				// The offer trade is 2000 smaller than the bid trade, so the two sides end up at
				// different, distinguishable levels.
				double amt2 = amt1 - 2000;
				boolean result2 =
						svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen2);
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result2, true);
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(),
						Math.abs(prcRegen2.getBidLimit() - (getBidLimit() - amt1)) < 1d / 1000d, true);
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(),
						Math.abs(prcRegen2.getOfferLimit() - (getOfferLimit() - amt2)) < 1d / 1000d, true);
				// Declining the bid trade restores the full bid limit while the offer side keeps
				// its amt2 reduction.
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After declining trade, prcRegen : " + prcRegen3);
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(),
						Math.abs(prcRegen3.getBidLimit() - (getBidLimit())) < 1d / 1000d, true);
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(),
						Math.abs(prcRegen3.getOfferLimit() - (getOfferLimit() - amt2)) < 1d / 1000d, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationIndependentWithoutReplenishment");
		}
	}

	/**
	 * Lowest-tier parameters: the taken amount is expected to come out of the back tiers, leaving
	 * tier 1 whole.
	 */
	public void testMultiQuotePriceRegenerationFromLowestTier() {
		init();
		try {
			// Every tier index used below assumes exactly three tiers; with any other count the
			// test passes without checking anything.
			if (numberOfTiers != 3)
				return;
			log("lowestParams size : " + lowestParams.size());
			if (numberOfTiers != 3)
				return;
			for (int index = 0; index < lowestParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = lowestParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Even indexes trade on the bid side and odd indexes on the offer side, so both
				// sides are covered across the parameter list.
				if (index % 2 == 0) {
					double offset = 1000;
					// amt = 3 x tier limit + 1000; e.g. with a tier limit of 10,000 that is
					// 31,000, and tier 2 is expected at 19,000 with tier 3 at 0.
					double amt = getBidTierLimit() * 3 + offset;
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					// Tier 1 keeps its full limit after the trade.
					assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
							Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
					assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
							Double.valueOf(prcRegen1.getBidTierLimit(1)),
							Double.valueOf(getBidTierLimit() * 2 - offset));
					assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
							Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(0d));
				} else {
					double offset = 1000;
					double amt = getOfferTierLimit() * 3 + offset;
					Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
							Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
					assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
							Double.valueOf(prcRegen1.getOfferTierLimit(1)),
							Double.valueOf(getOfferTierLimit() * 2 - offset));
					assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
							Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(0d));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationFromLowestTier");
		}
	}

	/**
	 * Highest-tier parameters: tiers 1 and 2 are expected to be emptied and the remainder left in
	 * tier 3.
	 */
	public void testMultiQuotePriceRegenerationFromHighestTier() {
		init();
		try {
			log("highestParams size : " + highestParams.size());
			if (numberOfTiers != 3)
				return;
			for (int index = 0; index < highestParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = highestParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				if (index % 2 == 0) {
					double offset = 2000;
					// amt = 3 x tier limit + 2000; e.g. with a tier limit of 10,000 that is
					// 32,000, and tier 3 is expected at 28,000.
					double amt = getBidTierLimit() * 3 + offset;
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
							Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0d));
					assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
							Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0d));
					assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
							Double.valueOf(prcRegen1.getBidTierLimit(2)),
							Double.valueOf(getBidTierLimit() * 3 - offset));
				} else {
					double offset = 2000;
					double amt = getOfferTierLimit() * 3 + offset;
					Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
							Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0d));
					assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
							Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0d));
					assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
							Double.valueOf(prcRegen1.getOfferTierLimit(2)),
							Double.valueOf(getOfferTierLimit() * 3 - offset));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationFromHighestTier");
		}
	}

	/**
	 * Lowest-tier parameters with replenishment: the limits are checked once right after the trade
	 * and once after time has passed.
	 */
	public void testMultiQuotePriceRegenerationFromLowestTierWithReplenishment() {
		init();
		try {
			log("lowestReplenishParams size : " + lowestReplenishParams.size());
			if (numberOfTiers != 3)
				return;
			for (int index = 0; index < lowestReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = lowestReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				double offset = 2000;
				if (index % 2 == 0) {
					// amt = 4 x tier limit + 2000; e.g. with a tier limit of 10,000 that is
					// 42,000, and tier 2 is expected at 8,000 with tier 3 at 0.
					double amt = getBidTierLimit() * 4 + offset;
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
							Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
					assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
							Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(getBidTierLimit() - offset));
					assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
							Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(0d));
				} else {
					double amt = getOfferTierLimit() * 4 + offset;
					Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("offer limit : " + prcRegen1.getOfferTierLimit(0),
							Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
					assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
							Double.valueOf(prcRegen1.getOfferTierLimit(1)),
							Double.valueOf(getOfferTierLimit() - offset));
					assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
							Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(0d));
				}
				// The wait lets replenishment run at least once; the checks below rely on it
				// happening within 2.2 seconds.
				sleepFor(2200L);
				if (index % 2 == 0) {
					// Only tier 2 is expected to grow back: it must be strictly above its level
					// just after the trade, while tier 1 stays full and tier 3 stays at zero.
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After 2 seconds of regen, prcRegen : " + prcRegen1);
					assertEquals("After first regen, Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
							Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
					assertEquals("After first regen, Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
							prcRegen1.getBidTierLimit(1) > getBidTierLimit() - offset, true);
					assertEquals("After first regen, Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
							Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(0d));
				} else {
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After 2 seconds of regen, prcRegen : " + prcRegen1);
					assertEquals("After first regen, Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
							Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
					assertEquals("After first regen, Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
							prcRegen1.getOfferTierLimit(1) > getOfferTierLimit() - offset, true);
					assertEquals("After first regen, Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
							Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(0d));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationFromLowestTierWithReplenishment");
		}
	}
}
