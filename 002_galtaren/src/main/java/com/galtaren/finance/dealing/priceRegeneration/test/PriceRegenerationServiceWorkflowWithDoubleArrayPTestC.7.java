package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import java.util.Collection;

public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    /**
     * Takes a limit with a trade, raises the tier limits by 2000 partway through regeneration, and
     * checks that the available limits end at the raised values. Declining the trade afterwards
     * must not move them.
     */
    public void testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentAmount() {
        init();
        try {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            // Each parameter set is paired with currencyPairs[index], so there must be at least as
            // many currency pairs as parameter sets.
            for (int index = 0; index < independentReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
                PriceRegenerationParametersFacade facade =
                    (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                        "PRICE_REGENERATION_PARAMETERS_FACADE");
                // Periodic fixed-time parameter sets are skipped, because this test relies on
                // regeneration happening every frequency seconds.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index % 2 == 0; // Even numbered indexes are bid side trades
                    double offset = 2000d; // Difference between the tier limit and the traded amount

                    // Take a trading limit
                    double limitAmount;
                    // With more than one tier, the trade goes 2000 past the tier limit, so it uses
                    // more than the first tier. With a single tier, it stays 2000 below the tier
                    // limit.
                    if (numberOfTiers > 1) {
                        limitAmount = isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset);
                    } else {
                        limitAmount = isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset);
                    }

                    Trade trade = prepareTrade(limitAmount, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                    // Wait for about half of the regenerations, then raise the limits

                    int regenCount = (interval / frequency);
                    // This is regenCount rounded up by half. For example, regenCount 5 gives 5 - 2
                    // = 3, and regenCount 4 gives 2. The sleep below waits until that many
                    // regenerations have run.
                    int initialRegenDone = regenCount - (regenCount / 2);

                    // Seconds are converted to milliseconds. The extra 100 ms lets the last of
                    // these regenerations finish before the limits change.
                    sleepFor((initialRegenDone * frequency) * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() + 2000d;
                    double newOfferTierLimit = getOfferTierLimit() + 2000d;

                    // Apply the raised limits
                    limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                    // Assumes 20 seconds is long enough for regeneration to complete against the
                    // newly applied limits.
                    sleepFor(20000);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit,
                        availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit,
                        getLimit(newOfferTierLimit));

                    // Decline the original trade
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    // These compare the limits read from the event before the decline, so after
                    // the decline they must still equal the new tier limits.
                    assertEquals("availBidLimit " + availBidLimit,
                        availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit,
                        getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            // Any exception becomes a test failure naming this test, with the stack trace printed
            // first.
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentAmount");
        }
    }

    /**
     * Mirror of the increase test. The tier limits are lowered by 2000 partway through
     * regeneration, and the available limits must end at the lowered values.
     */
    public void testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentAmount() {
        init();
        try {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            for (int index = 0; index < independentReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
                PriceRegenerationParametersFacade facade =
                    (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                        "PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time periodic parameter sets are skipped for the same reason as in the
                // increase test.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index % 2 == 0; // Even numbered indexes are bid side trades
                    double offset = 2000d; // Difference between the tier limit and the traded amount

                    // Take a trading limit
                    double limitAmount;
                    // Same sizing as the increase test: 2000 past the tier limit when multi-tier,
                    // 2000 under it when single-tier.
                    if (numberOfTiers > 1) {
                        limitAmount = isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset);
                    } else {
                        limitAmount = isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset);
                    }

                    Trade trade = prepareTrade(limitAmount, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                    // Wait for about half of the regenerations, then lower the limits

                    int regenCount = (interval / frequency);
                    // Same halfway point as the increase test: regenCount rounded up by half, e.g.
                    // 5 gives 3.
                    int initialRegenDone = regenCount - (regenCount / 2);

                    // Waits for the first half of the regenerations in milliseconds, plus a 100 ms
                    // margin.
                    sleepFor((initialRegenDone * frequency) * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() - 2000d;
                    double newOfferTierLimit = getOfferTierLimit() - 2000d;

                    // Apply the lowered limits
                    limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                    // Assumes 20 seconds is long enough for regeneration to settle against the
                    // lowered limits.
                    sleepFor(20000);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit,
                        availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit,
                        getLimit(newOfferTierLimit));

                    // Decline the original trade
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    // The values compared were read before the decline, so they must still match
                    // the lowered tier limits.
                    assertEquals("availBidLimit " + availBidLimit,
                        availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit,
                        getLimit(newOfferTierLimit));


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentAmount");
        }
    }
    
    /**
     * Checks that a regeneration amount larger than the traded amount restores both limits fully
     * within 20 seconds.
     */
    public void testMultiQuotePriceRegenerationWithGreaterAmount() {
        init();
        try {
            log("Inside testMultiQuotePriceRegenerationWithGreaterAmount");
            // Independent replenishment with a regeneration amount of 1E7
            PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters(
                "test", replenish, lowest, indepedent, 0, frequency, 1E7);
            
            String ccyPair = currencyPairs[0];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            // The offset is 2,000,000 here, against 2000 in the increase and decrease tests. It
            // still keeps the single-tier trade under the tier limit and pushes the multi-tier one
            // past it.
            double offset = 2000000d;
            // Take a trading limit
            double limitAmount;
            if (numberOfTiers > 1 ) {
                limitAmount = getBidTierLimit() + offset;
            } else {
                limitAmount = getBidTierLimit() - offset;
            }

            Trade trade = prepareTrade(limitAmount, true, ccyPair, org1, org1Tp1);
            boolean result1 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            // A regeneration amount of 1E7 is expected to restore the whole traded amount in one
            // step, so exactly one regeneration must be pending.
            assertEquals("Check regen count. It should be at least one. " + prcRegen1.getPendingRegenerations(),
            new Integer(1), new Integer(prcRegen1.getPendingRegenerations()));

            // After twenty seconds the limits should be fully regenerated
            sleepFor(20000);
            PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
            log("prcRegen after 20 seconds. " + prcRegen2);
            assertEquals("availBidLimit " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), getBidLimit());
            assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), getOfferLimit());
            
            
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithGreaterAmount");
        }
    }

    /**
     * For each no-replenishment parameter set, a bid trade of one full tier must leave the pending
     * regeneration count at 0.
     */
    public void testMultiQuotePriceRegenerationPendingRegenerationsCountWithoutReplenishment() {
        init();
        try {
            log("nettingRegenParams size : " + noNettingRegenParams.size());
            // The count is taken from noReplenishRegenParams, which is the collection iterated.
            // Each index also picks currencyPairs[index], so there must be at least as many pairs
            // as parameter sets.
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam =
                    (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];

                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Trade trade = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                // Without replenishment, a trade must leave no regenerations pending.
                assertEquals("Pending Regenerations count should be zero.  " + prcRegen1.getPendingRegenerations(),
                    new Integer(0), new Integer(prcRegen1.getPendingRegenerations()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationPendingRegenerationsCountWithoutReplenishment");
        }
    }

    /**
     * Checks that the pending regeneration count matches the rounded-up ratio of traded to
     * regeneration amount, and that it drains to 0.
     */
    public void testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount() {
        init();
        // The two arrays are paired by index, so they must stay the same length. currencyPairs
        // needs at least this many entries, since each index also picks a pair.
        double[] regenAmounts = {1122.34, 2300.56, 3000d, 4000d, 7878.98};
        double[] replenishAmounts = {3456.66, 4567.77, 3000.02, 4000.01, 4678.9};
        try {
            for (int index = 0; index < regenAmounts.length; index++) {
                log("Inside testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount");
                double regenAmt = regenAmounts[index];
                double replenishAmt = replenishAmounts[index];
                PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters(
                    "test", replenish, lowest, indepedent, 0, frequency, regenAmt);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Expected pending count is the traded amount divided by the regeneration amount,
                // rounded up. The 0.001 is taken off first so an amount within a thousandth of an
                // exact multiple does not add an extra step. Examples: 3456.66 / 1122.34 ≈ 3.08
                // gives 4; 3000.02 / 3000 is just over 1 and gives 2; 4678.9 / 7878.98 ≈ 0.59
                // gives 1.
                int regenCount = (int) Math.ceil((replenishAmt - 0.001)/ regenAmt);
                log("Calculated regen count : " + regenCount
                    + " replenishAmt : " + replenishAmt + " regenAmt : " + regenAmt);
                Trade trade = prepareTrade(replenishAmt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                assertEquals("Check regen count. " + prcRegen1.getPendingRegenerations(), new Integer(regenCount),
                new Integer(prcRegen1.getPendingRegenerations()));
                // Waits for every expected regeneration (regenCount times frequency, in ms) plus
                // 100 ms. After that the pending count must be 0.
                sleepFor(regenCount * frequency * 1000 + 100);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("prcRegen after 20 seconds. " + prcRegen2);
                // This check is one-sided. It only fails if the regenerated bid limit goes more
                // than 0.001 above the original.
                assertEquals("availBidLimit " + prcRegen2.getBidLimit(), true, (prcRegen2.getBidLimit() -
                    getBidLimit()) <= 0.001);
                assertEquals("availOfferLimit " +
                    prcRegen2.getOfferLimit(), true, (prcRegen2.getOfferLimit() - getOfferLimit()) <= 0.001);
                assertEquals("Check regen count. " + prcRegen2.getPendingRegenerations(), new Integer(0),
                    new Integer(prcRegen2.getPendingRegenerations()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount");
        }
    }

    /**
     * Two providers (org1 and org2), each with one trading party and all currency pairs, must
     * produce exactly that shape in the event cache.
     */
    public void testMultiQuotePriceRegenerationEventCache() {
        init();
        try {
            int size = currencyPairs.length;
            for (int index = 0; index < size; index++) {
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(noReplenishHighestNettingInterval);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            }

            for (int index = 0; index < size; index++) {
                String ccyPair = currencyPairs[index];
                org2.setPriceRegenerationParameters(noReplenishHighestNettingAmt);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org2, org2Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            }

            Collection providers = PriceRegenerationEventCacheC.getInstance().getProviders();
            log("providers : " + providers);
            // One entry is expected per provider org used above.
            assertEquals("Number of providers", new Integer(2), new Integer(providers.size()));

            Collection tradingParties = PriceRegenerationEventCacheC.getInstance().getTradingParties(org1.getShortName());
            log("trading parties : " + tradingParties);
            assertEquals("trading parties", new Integer(1), new Integer(tradingParties.size()));

            Collection org1CcyPairs = PriceRegenerationEventCacheC.getInstance().
                getCurrencyPairs(org1.getShortName(), org1Tp1.getShortName());
            Collection org2CcyPairs = PriceRegenerationEventCacheC.getInstance().
                getCurrencyPairs(org2.getShortName(), org2Tp1.getShortName());
            log("org1CcyPairs : " + org1CcyPairs + " org2CcyPairs : " + org2CcyPairs);
            // Every currency pair was applied for both provider and trading party pairs, so each
            // must list all of them.
            assertEquals("Number of org1CcyPairs", new Integer(size), new Integer(org1CcyPairs.size()));
            assertEquals("Number of org2CcyPairs", new Integer(size), new Integer(org2CcyPairs.size()));
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationEventCache");
        }
    }

    /**
     * With a single tier and no netting, a trade on either side reduces both the bid and the offer
     * limit by the same amount.
     */
    public void testMultiQuotePriceRegenerationSingleTierNoNettingWithoutReplenishment() {
        init();
        setNumberOfTiers(1);
        try {
            log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
            for (int index = 0; index < noNettingNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(index);

                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                double limit = 1E7;
                double[][] limits = prepareQuoteLimits(limit, limit);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                //deduct 4 million from one side
                double amt1 = 4E6;
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);

                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                    result1, true);
                // The bid trade also reduces the offer limit: 1E7 - 4E6 = 6E6 on both sides.
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), (limit - amt1));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), (limit - amt1));


                //Now deduct another 2 million from bid side
                double amt2 = 2E6;
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, true, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                    result2, true);
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), (limit - amt1 - amt2));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(),
                    (limit - amt1 - amt2));

                //deduct 3 million from offer
                double amt3 = 3E6;
                boolean result3 = svc.startPriceRegeneration(prepareTrade(amt3, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen3);
                assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : "
                    + prcRegenParam.getDisplayKey(), result3, true);
                // The offer-side trade also reduces the bid: 1E7 - (4E6 + 2E6 + 3E6) = 1E6 on both
                // sides.
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), prcRegen3.getBidLimit(), (limit - (amt1 + amt2 + amt3)));
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), prcRegen3.getOfferLimit(), (limit - (amt1 + amt2 + amt3)));

                // Declining the first trade gives its 4E6 back to both sides, leaving 1E7 - 2E6 -
                // 3E6 = 5E6.
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
                log("After decline trade, prcRegen : " + prcRegen4);
                assertEquals("Bid limit : " + prcRegen4.getBidLimit(), prcRegen4.getBidLimit(), (limit - amt2 - amt3));
                assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), prcRegen4.getOfferLimit(), (limit - amt2 - amt3));

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationSingleTierNoNettingWithoutReplenishment");
        }
        // Restores the three-tier setup that the other tests use.
        setNumberOfTiers(3);
    }
}
