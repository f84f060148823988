package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/**
 * Runs the price regeneration workflow tests of the parent class against quote limits passed as
 * bid and offer double arrays. Each test loops over a list of parameter sets and pairs entry i
 * with currencyPairs[i], so that array must have at least as many entries as the longest parameter
 * list.
 */
public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    /**
     * Independent mode without replenishment: a bid trade and then an offer trade each reduce only
     * their own side, and stopping the bid trade gives back only the bid amount while the offer
     * reduction stays in place.
     */
    public void testMultiQuotePriceRegenerationIndependentWithoutReplenishment() {
        init();
        try {
            log("independentNoReplenishParams size : " + independentNoReplenishParams.size());
            for (int i = 0; i < independentNoReplenishParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = independentNoReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // With more than one tier the trade exceeds one tier by 3000; with a single tier
                // it stays 1000 below the tier limit. Either way it must stay below the total bid
                // limit so that the check after the trade stays positive.
                final double amt1 = (numberOfTiers > 1) ? getBidTierLimit() + 3000 : getBidTierLimit() - 1000;
                final Trade trade =
                    prepareTrade(amt1, true, ccyPair, org1,
                            org1Tp1);
                boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                    tradeTakenLimitCheck, true);
                assertEquals("Bid limit : " + prcRegen.getBidLimit(),
                    Math.abs(prcRegen.getBidLimit() - (getBidLimit() - amt1)) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
                    Math.abs(prcRegen.getOfferLimit() - getOfferLimit()) < 0.001, true);

                // The offer trade is 2000 smaller than the bid trade, so that the offer side is
                // cut by a different amount from the bid side.
                final double amt2 = amt1 - 2000;
                final Trade trade1 =
                    prepareTrade(amt2, false, ccyPair, org1,
                            org1Tp1);
                tradeTakenLimitCheck = svc.startPriceRegeneration(trade1, testHandler);

                prcRegen = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen);
                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                    tradeTakenLimitCheck, true);
                assertEquals("Bid limit : " + prcRegen.getBidLimit(),
                    Math.abs(prcRegen.getBidLimit() - (getBidLimit() - amt1)) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
                    Math.abs(prcRegen.getOfferLimit() - (getOfferLimit() - amt2)) < 0.001, true);

                // Only the first (bid) trade is stopped. The assertions below expect the bid limit
                // to return to its full value and the offer limit to keep its amt2 reduction.
                svc.stopPriceRegeneration(trade, testHandler);

                prcRegen = testHandler.getPriceRegeneration();
                log("After declining trade, prcRegen : " + prcRegen);
                assertEquals("Bid limit : " + prcRegen.getBidLimit(),
                    Math.abs(prcRegen.getBidLimit() - getBidLimit()) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
                    Math.abs(prcRegen.getOfferLimit() - (getOfferLimit() - amt2)) < 0.001, true);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationIndependentWithoutReplenishment");
        }

    }

    /**
     * Consumption starts from the lowest tier. With a tier limit of L and a trade of 3L + 1000,
     * tier 3 is emptied and tier 2 ends at 2L - 1000, while tier 1 keeps L. This assumes the tiers
     * hold limits that grow with the tier index.
     */
    public void testMultiQuotePriceRegenerationFromLowestTier() {
        init();
        try {
            // The tier assertions index tiers 0 to 2, so the test does nothing unless exactly
            // three tiers are configured.
            if (numberOfTiers != 3) {
                return;
            }

            log("lowestParams size : " + lowestParams.size());
            // This repeats the check above and can never be reached with a different result.
            if (numberOfTiers != 3) {
                return;
            }
            for (int i = 0; i < lowestParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = lowestParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Even indexes trade on the bid side and odd indexes on the offer side, so each
                // side is covered by alternating parameter sets.
                if (i % 2 == 0) { // bid trade
                    final double diff = 1000;
                    final double amt1 = (getBidTierLimit() * 3) + diff;
                    final Trade trade =
                        prepareTrade(amt1, true, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf((getBidTierLimit() * 2) - diff));
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf(0));
                } else {
                    // offer trade
                    final double diff = 1000;
                    final double amt1 = (getOfferTierLimit() * 3) + diff;
                    final Trade trade =
                        prepareTrade(amt1, false, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf((getOfferTierLimit() * 2) - diff));
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf(0));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromLowestTier");
        }

    }

    /**
     * Consumption starts from the highest tier. A trade of 3L + 2000 leaves tier 3 at 3L - 2000
     * and empties tiers 1 and 2 completely.
     */
    public void testMultiQuotePriceRegenerationFromHighestTier() {
        init();
        try {
            log("highestParams size : " + highestParams.size());
            // The tier assertions assume exactly three tiers.
            if (numberOfTiers != 3) {
                return;
            }
            for (int i = 0; i < highestParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = highestParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                if (i % 2 == 0) { // bid trade
                    final double diff = 2000;
                    final double amt1 = (getBidTierLimit() * 3) + diff;
                    final Trade trade =
                        prepareTrade(amt1, true, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(0));
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf(0));
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf((getBidTierLimit() * 3) - diff));
                } else {
                    final double diff = 2000;
                    final double amt1 = (getOfferTierLimit() * 3) + diff;
                    final Trade trade =
                        prepareTrade(amt1, false, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(0));
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf(0));
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf((getOfferTierLimit() * 3) - diff));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTier");
        }

    }

    /**
     * Lowest-tier consumption with replenishment. A trade of 4L + 2000 empties tier 3 and leaves
     * tier 2 at L - 2000. After about two seconds, tier 2 must have risen above that value.
     */
    public void testMultiQuotePriceRegenerationFromLowestTierWithReplenishment() {
        init();
        try {
            log("lowestReplenishParams size : " + lowestReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int i = 0; i < lowestReplenishParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = lowestReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // The same diff is used to size the trade and to build the expected remainder, so
                // changing it changes both sides of every assertion in this loop.
                final double diff = 2000;
                if (i % 2 == 0) {

                    final double amt1 = (getBidTierLimit() * 4) + diff;
                    final Trade trade =
                        prepareTrade(amt1, true, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf(getBidTierLimit() - diff));
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf(0));
                } else {

                    final double amt1 = (getOfferTierLimit() * 4) + diff;
                    final Trade trade =
                        prepareTrade(amt1, false, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf(getOfferTierLimit() - diff));
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf(0));
                }

                // The wait has to be longer than the first replenishment interval configured in
                // lowestReplenishParams, or the "greater than" checks below fail. It is kept short
                // so that tier 2 has not yet been fully restored before the check.
                sleepFor(2200);

                if (i % 2 == 0) { // bid side second tier will come up
                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        prcRegen.getBidTierLimit(1) > (getBidTierLimit() - diff), true);
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf(0));
                } else { // offer side second tier will come up
                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        prcRegen.getOfferTierLimit(1) > (getOfferTierLimit() - diff), true);
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf(0));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromLowestTierWithReplenishment");
        }
    }

    /**
     * Highest-tier consumption with replenishment. A trade of 4L + 2000 empties tiers 1 and 2 and
     * leaves tier 3 at 2L - 2000. After the wait, only tier 3 is expected to grow.
     */
    public void testMultiQuotePriceRegenerationFromHighestTierWithReplenishment() {
        init();
        try {
            log("highestReplenishParams size : " + highestReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int i = 0; i < highestReplenishParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = highestReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                final double diff = 2000;
                if (i % 2 == 0) {
                    final double amt1 = (getBidTierLimit() * 4) + diff;
                    final Trade trade =
                        prepareTrade(amt1, true, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(0));
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf(0));
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf((getBidTierLimit() * 2) - diff));
                } else {
                    final double amt1 = (getOfferTierLimit() * 4) + diff;
                    final Trade trade =
                        prepareTrade(amt1, false, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(0));
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf(0));
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf((getOfferTierLimit() * 2) - diff));
                }

                // The wait must cover one replenishment step of highestReplenishParams. The lower
                // tiers are still asserted to be exactly 0 afterwards, so replenishment must not
                // spill into them within this window.
                sleepFor(2200);

                if (i % 2 == 0) { // bid side third tier will come up
                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(0));
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf(0));
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        prcRegen.getBidTierLimit(2) > (getBidTierLimit() * 2) - diff, true);
                } else { // offer side third tier will come up
                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(0));
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf(0));
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        prcRegen.getOfferTierLimit(2) > (getOfferTierLimit() * 2) - diff, true);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTierWithReplenishment");
        }
    }
}
