package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/**
 * Multi-tier price regeneration workflow tests that apply trades and tier-limit changes,
 * then check the resulting available trading limits for each regeneration mode.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {

    /*
     * 1. Test tier decrease for netting Prc Regen parameters 2. Check the
     * available limits match the reduced tier limits 3. Unwind the trade and
     * check the limits again
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNettingAmount() {
    	// Each test follows the same sequence: set the base tiers, take a trade, let part of the
    	// regeneration run, move the tier limits by 2000, wait, then check the cached available
    	// limits. Only the parameter list, the skipped mode and the final wait differ between
    	// tests.
    	init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            // currencyPairs is indexed by the same index as the parameter list, so it needs at
            // least as many entries. A shorter array throws ArrayIndexOutOfBoundsException, which
            // the catch below turns into a failure.
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Amount-based tests skip fixed-time parameters, because those would not
                // regenerate within the fixed 20 second wait used below.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    // org1 is shared across loop iterations. Each pass overwrites its regeneration
                    // parameters, so the pass only sees its own prcRegenParam.
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    // Applying a quote at the base tier limits before the trade gives every pass
                    // the same starting available limits, whatever the previous pass left in the
                    // cache.
                    svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    // Even indexes trade the bid side and odd indexes trade the offer side, so a
                    // parameter list of two or more covers both sides.
                    boolean isBid = (index % 2) == 0;
                    double offset = 2000.0;
                    // With several tiers the trade exceeds the tier limit by offset, so it cannot
                    // be filled from that limit alone. With a single tier it stays offset below,
                    // so the one tier can take it. For example, a bid limit of 10000 gives 12000
                    // multi-tier or 8000 single-tier.
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    // startPriceRegeneration must accept the trade. A false result means the limit
                    // was not taken, and the later limit checks would be meaningless.
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // This is integer division, so a partial last cycle is dropped. For example,
                    // interval 10 and frequency 3 gives 3 cycles.
                    int regenCount = (interval / frequency);
                    // This runs the larger half of the cycles before the tier change. For example,
                    // 5 cycles gives 5 - 2 = 3 first, and 2 remain.
                    int initialRegenDone = regenCount - (regenCount / 2);
                    // frequency is in seconds. The extra 100 ms lets the last of these cycles
                    // finish before the tiers change. For example, 3 cycles at 2 s gives 6100 ms.
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() - 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() - 2000.0);
                    // The tier change lands mid-regeneration, so the test checks that the
                    // remaining regeneration targets the reduced limits rather than the original
                    // ones.
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    // This is a fixed wait instead of the computed remaining time used in the
                    // interval tests. It must stay long enough for amount-based regeneration to
                    // reach the new limits.
                    sleepFor(20000L);
                    // The event is looked up by organization short name, counterparty short name
                    // and currency pair. If no event exists, the next line throws
                    // NullPointerException, which the catch turns into a failure.
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // After full regeneration the available limit is expected to equal getLimit of
                    // the new tier limit on both sides, not only on the traded side.
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                    // Stopping regeneration for the trade must not push the limits away from the
                    // new tier values.
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            // Assertion failures are Errors rather than Exceptions, so they pass through this
            // catch unchanged. Only unexpected exceptions are reported through this fail.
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
    	init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Interval tests skip fixed-amount parameters, because the computed waits below
                // assume regeneration paced by interval and frequency.
                if (!facade.isPeriodicFixedAmountRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    // Resets the tier limits to the base values so the trade below starts from
                    // full limits.
                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    boolean isBid = (index % 2) == 0;
                    double offset = 2000.0;
                    // The trade size is chosen as in the other tests: it exceeds the tier limit by
                    // offset with several tiers, and sits offset below it with one tier.
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);
                    // Runs the larger half of the regeneration cycles before the tier increase.
                    // For example, interval 10 and frequency 2 gives 5 cycles, 3 of them here, so
                    // the wait is 6100 ms.
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() + 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() + 2000.0);
                    // The tier increase arrives while regeneration is still running. The remaining
                    // cycles should then fill up to the higher limits.
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    // This waits for the remaining cycles plus 150 ms. Continuing the example, 2
                    // cycles of 2 s gives 4150 ms, so together with the first wait all cycles have
                    // run.
                    sleepFor(((regenCount - initialRegenDone) * (frequency * 1000)) + 150);
                    // The lookup uses the same key as the regeneration started above. A missing
                    // event fails the test through the catch.
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // A tier increase must be reflected fully, so a limit stuck at the old tier
                    // value fails here.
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
    	init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-amount parameters are excluded, because the timing below is computed from
                // interval and frequency.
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
                    // The trade size is the same as in the other tests, so results are comparable
                    // across the increase and decrease cases.
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);
                    // Half, rounded up, of the regeneration cycles run before the tier decrease,
                    // plus 100 ms.
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() - 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() - 2000.0);
                    // Reducing the tiers mid-regeneration checks that available limits are capped
                    // at the new, lower values and do not refill to the old ones.
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    // The remaining cycles plus 150 ms must cover the rest of the interval before
                    // the limits are read.
                    sleepFor(((regenCount - initialRegenDone) * (frequency * 1000)) + 150);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // Both sides are expected at getLimit of the reduced tier, including the side
                    // the trade did not touch.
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
    	init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time parameters are skipped, because the fixed 20 second wait below is
                // sized for amount-based regeneration.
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
                    // The trade size depends on numberOfTiers in the same way as the other tests.
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);
                    // Only part of the regeneration has run when the tiers are raised.
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() + 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() + 2000.0);
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    // This is a fixed 20 second wait. It must exceed the time amount-based
                    // regeneration needs to reach the raised limits.
                    sleepFor(20000L);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // The raised tier limits, through getLimit, are the expected available limits
                    // after regeneration completes.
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
    	init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time parameters are excluded, as in the other amount-based test.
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
                    // The trade exceeds the tier limit by 2000 with several tiers and sits 2000
                    // below it with one tier.
                    double amt1 = numberOfTiers > 1 ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);
                    // The tier decrease is applied after the larger half of the regeneration
                    // cycles.
                    sleepFor(initialRegenDone * (frequency * 1000) + 100);
                    double newBidTierLimit = (getBidTierLimit() - 2000.0);
                    double newOfferTierLimit = (getOfferTierLimit() - 2000.0);
                    svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
                    // The fixed wait must be long enough for amount-based regeneration to settle
                    // at the reduced limits.
                    sleepFor(20000L);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // Available limits must not exceed the reduced tiers once regeneration is
                    // complete.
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
}
