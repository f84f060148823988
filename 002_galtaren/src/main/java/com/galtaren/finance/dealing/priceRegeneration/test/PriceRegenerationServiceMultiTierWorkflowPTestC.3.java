package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/**
 * Multi-tier price regeneration test workflows, which drive trades through the
 * regeneration service and check the resulting bid and offer limits for each tier.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {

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
        init();

        try {
            log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());

            for (int index = 0; index < noNettingNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                // currencyPairs is indexed in step with the parameter list, so it needs at least
                // as many entries. Each parameter set then trades its own pair instead of reusing
                // limits already consumed in an earlier iteration.
                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

                // Rules are applied to the quote before any trade, so the limits under test are
                // set up for this pair and these parameters.
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // A fresh handler per parameter set keeps regeneration state from leaking between
                // iterations. getPriceRegeneration is read after each service call to see the
                // state that call produced.
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                //1)  Taking Trade
                double amt1 = getTradingLimit() * 0.4;
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // Without netting, a bid trade lowers both the bid and the offer limit by its full
                // amount. With a tradingLimit of 1,000,000, amt1 is 400,000 and both limits drop
                // by 400,000.
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - amt1));

                // taking remaining trade
                double amt2 = getTradingLimit() * 0.6;
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);

                assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // The two trades together use the whole tradingLimit (40% + 60%). Both sides are
                // therefore reduced by the full limit, e.g. 400,000 + 600,000 = 1,000,000.
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - (amt1 + amt2)));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt1 + amt2)));

                // Declining the first (bid) trade
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After decline trade, prcRegen : " + prcRegen3);
                // Declining the bid trade gives back amt1 on both sides, so only the offer trade's
                // amt2 is still deducted. In the example that leaves each side down by 600,000.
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
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // Independent mode: the bid trade lowers only the bid limit and leaves the offer
                // limit untouched. The checks allow a 0.001 tolerance because the expected values
                // come from double arithmetic.
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), (Math.abs(prcRegen1.getBidLimit() -(getBidLimit() - amt1)) < 0.001), true);
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), (Math.abs(prcRegen1.getOfferLimit() - (getOfferLimit())) < 0.001), true);


                // Take an offer trade 2000 less than the bid trade.
                double amt2 = amt1 - 2000;
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // The offer trade must not change the bid side, which is still reduced only by
                // amt1.
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), (Math.abs(prcRegen2.getBidLimit() - (getBidLimit() - amt1)) < 0.001), true);
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), (Math.abs(prcRegen2.getOfferLimit() - (getOfferLimit() - amt2)) < 0.001), true);

                // Declining the bid trade which was taken
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After declining trade, prcRegen : " + prcRegen3);
                // After the decline the bid side is back to its full limit, while the offer side
                // still carries amt2.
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
        init();

        try {
            // The tier assertions below read tier indexes 0, 1 and 2, so this test only runs with
            // exactly three tiers and returns without checks otherwise.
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

                // Even indexes exercise the bid side and odd indexes the offer side, so both sides
                // are covered across the parameter list.
                if (index % 2 == 0) {
                    // Take a bid trade more than bidTierLimit
                    double amt = 1000;
                    // The trade is three tier limits plus 1000. Taking from the lowest tier, tier
                    // 1 keeps its full limit, and tiers 2 and 3 both expect getBidLimit(2) less
                    // the 1000 excess.
                    double amt1 = (getBidTierLimit() * 3) + amt;
                    Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(getBidLimit(2) - amt));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(getBidLimit(2) - amt));
                } else {
                    // Take an offer trade more than offerTierLimit
                    double amt = 1000;
                    // This mirrors the bid case on the offer side: three offer tier limits plus
                    // 1000, with tier 1 unchanged.
                    double amt1 = (getOfferTierLimit() * 3) + amt;
                    Trade trade = prepareTrade(amt1, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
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
        init();

        try {
            log("highestParams size : " + highestParams.size());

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
                    // The trade is three tier limits plus 2000, taken from the highest tier. Tiers
                    // 1 and 2 drop to zero, and tier 3 expects three tier limits less 2000. With a
                    // tier limit of 1,000,000 the trade is 3,002,000 and tier 3 expects 2,998,000.
                    double amt1 = (getBidTierLimit() * 3) + amt;
                    Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0.0));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0.0));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf((getBidTierLimit() * 3) - amt));
                } else {
                    // Take an offer trade more than offerTierLimit
                    double amt = 2000;
                    // This mirrors the bid case on the offer side: tiers 1 and 2 go to zero, and
                    // tier 3 is three offer tier limits less 2000.
                    double amt1 = (getOfferTierLimit() * 3) + amt;
                    Trade trade = prepareTrade(amt1, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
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
        init();

        try {
            log("lowestReplenishParams size : " + lowestReplenishParams.size());

            // Only the three-tier setup is checked, since tier indexes 0 to 2 are asserted.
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

                // Both amounts are four tier limits plus 2,000,000, well past the lowest tier.
                // With a tier limit of 1,000,000 the trade is 6,000,000.
                double amt = 2000000;
                double bidAmt = (getBidTierLimit() * 4) + amt;

                double offerAmt = (getOfferTierLimit() * 4) + amt;

                if (index % 2 == 0) {
                    // Taking Bid first Trade for amount above lowest tierBidLimit
                    Trade trade = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // Tier 1 keeps its limit, while tiers 2 and 3 are both reduced to the overall
                    // limit less the whole trade amount.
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
                    assertEquals("offer limit : " + prcRegen1.getOfferTierLimit(0), Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(getOfferLimit() - offerAmt));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(getOfferLimit() - offerAmt));
                }

                // Wait a little over 2 seconds
                sleepFor(2200);

                if (index % 2 == 0) {
                    // Regeneration with bid trade which took tier Limits
					// Tier1 keeps its limit; Tier2 regenerates and Tier3 follows it
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // Only a strict increase over the post-trade value is required. The exact
                    // regenerated amount depends on timing, so it is not pinned.
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), (prcRegen1.getBidTierLimit(1) > (getBidLimit() - bidAmt)), true);
                    // Tier 3 is expected to follow tier 2 exactly after regeneration.
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(prcRegen1.getBidTierLimit(1)));

                } else {
                    // Regeneration with offer trade which took tier Limits
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);
                    // This is the offer-side counterpart: tier 1 unchanged, tier 2 grown past its
                    // post-trade value, and tier 3 equal to tier 2.
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), (prcRegen1.getOfferTierLimit(1) > (getOfferLimit() - offerAmt)), true);
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(prcRegen1.getOfferTierLimit(1)));
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromLowestTierWithReplenishment");
		}
    }

}
