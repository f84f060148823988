package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/**
 * Multi-tier price regeneration tests that check the available trading limits
 * after the limits are raised or lowered while a regeneration is running.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    /**
     * Raises the bid and offer tier limits by 2000 midway through an interval-type regeneration,
     * then checks that full regeneration reaches the raised limits and that stopping the
     * regeneration leaves them there.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingInterval() {
        init();
        try {
            log("noNettingReplenishParams size : "+noNettingReplenishParams.size());

            for (int index = 0; index < noNettingReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // Skips fixed-amount parameters, so the tick-based waits below only run against
                // interval-type regeneration.
                if (!facade.isPeriodicFixedAmountRegeneration()) { // only the interval type
                    log("prcRegenParam : "+prcRegenParam.getDisplayKey());
                    // The same index picks the currency pair, so currencyPairs needs at least as
                    // many entries as the parameter list.
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    // Sets the starting limits before the trade, so the trade consumes from known
                    // amounts.
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1]
                        , isMultiTier());
                    PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    // Even indices trade on the bid and odd indices on the offer, so both sides
                    // get exercised across the parameter list.
                    boolean isBid = index%2 == 0;
                    double offset = 2000.0;
                    // With several tiers the trade is 2000 above the tier limit, so it takes more
                    // than that limit. With one tier it is 2000 below the limit, so a single tier
                    // can absorb it. For example, a bid tier limit of 10000 gives 12000 with
                    // several tiers and 8000 with one.
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    // The regeneration has to start for this parameter set. Otherwise the later
                    // limit checks would not test anything.
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    // Integer division gives the number of regeneration ticks in one interval. If
                    // interval is smaller than frequency this is 0, and both waits shrink to their
                    // small margins.
                    int regenCount = interval/frequency;
                    // This is the larger half of the ticks, rounded up. For example, regenCount 5
                    // gives 5 - 2 = 3, so the limit change lands after three of the five ticks.
                    int initialRegenDone = regenCount - regenCount/2;
                    // Converts whole ticks of frequency seconds to milliseconds and adds 100 ms of
                    // slack. For example, 3 ticks at frequency 2 gives 3 * 2 * 1000 + 100 = 6100
                    // ms, so the new limits arrive after those ticks have run.
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // Waits out the remaining ticks plus 150 ms. With the numbers above that is (5
                    // - 3) * 2 * 1000 + 150 = 4150 ms. Together with the first wait this covers
                    // the whole interval, so the event should be fully regenerated before it is
                    // read.
                    sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

                    // The event is looked up by organization, trading party and currency pair,
                    // which are the same keys used when the rules were applied.
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // getLimit turns the new tier limit into the amount the event is expected to
                    // report as available.
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

                    // Now decline the trade and see if the same available limit is derived or not.
                    svc.stopPriceRegeneration(trade, testHandler);
                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            // Any exception in any iteration fails the whole test, and the stack trace is printed
            // first.
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingInterval");
        }
    }

    /**
     * Lowers the bid and offer tier limits by 2000 midway through an interval-type regeneration.
     * The limits must then settle at the lowered values and stay there after the regeneration is
     * stopped.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingInterval() {
        init();
        try {
            log("noNettingReplenishParams size : "+noNettingReplenishParams.size());

            for (int index = 0; index < noNettingReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                if (!facade.isPeriodicFixedAmountRegeneration()) { // only the interval type

                    log("prcRegenParam : "+prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1]
                        ,  isMultiTier());
                    PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index%2 == 0;
                    double offset = 2000.0;
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    // Uses the same tick split as the increase case. The rounded-up half runs
                    // before the limits change.
                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    // The cut is 2000, the same size as the trade offset. In the single-tier case
                    // the trade therefore equals the new limit.
                    double newBidTierLimit = getBidTierLimit() - 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() - 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // Waits for the ticks that remain after the cut, plus 150 ms of slack.
                    sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

                    // Now decline the trade and see if the same available limit is derived or not.
                    svc.stopPriceRegeneration(trade, testHandler);
                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingInterval");
        }
    }

    /**
     * Raises the limits during an amount-type regeneration and expects the event to reach the
     * raised limits within a fixed wait.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingAmount() {
        init();
        try {
            log("noNettingReplenishParams size : "+noNettingReplenishParams.size());

            for (int index = 0; index < noNettingReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // Skips fixed-time parameters, so only amount-type regeneration is exercised here.
                if (!facade.isPeriodicFixedTimeRegeneration()) { // only the amount type

                    log("prcRegenParam : "+prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1]
                        , isMultiTier());
                    PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index%2 == 0;
                    double offset = 2000.0;
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    // These tick numbers only size the first wait. The amount-type wait after the
                    // limit change is a fixed length.
                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // Waits a fixed 20000 ms rather than a tick count, so amount-type regeneration
                    // has time to finish before the event is read.
                    sleepFor(20000);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

                    // Now decline the trade and see if the same available limit is derived or not.
                    svc.stopPriceRegeneration(trade, testHandler);
                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingAmount");
        }
    }

    /**
     * Lowers the limits by 2000 during an amount-type regeneration and expects the event to settle
     * at the lowered values.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingAmount() {
        init();
        try {
            log("noNettingReplenishParams size : "+noNettingReplenishParams.size());

            for (int index = 0; index < noNettingReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // Skips fixed-time parameters, so only amount-type regeneration is exercised here.
                if (!facade.isPeriodicFixedTimeRegeneration()) { // only the amount type

                    log("prcRegenParam : "+prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1]
                        , isMultiTier());
                    PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index%2 == 0;
                    double offset = 2000.0;
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() - 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() - 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // Waits a fixed 20000 ms after lowering the limits, so regeneration can finish
                    // before the assertions.
                    sleepFor(20000);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

                    // Now decline the trade and see if the same available limit is derived or not.
                    svc.stopPriceRegeneration(trade, testHandler);
                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingAmount");
        }
    }

    /**
     * This is the increase scenario run over the independent parameter list instead of the
     * no-netting list. It uses the same tick-based waits.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseIndependentInterval() {
        init();
        try {
            log("independentReplenishParams size : "+independentReplenishParams.size());

            for (int index = 0; index < independentReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) independentReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // Skips fixed-amount parameters, so only interval-type regeneration is exercised
                // here.
                if (!facade.isPeriodicFixedAmountRegeneration()) { // only the interval type

                    log("prcRegenParam : "+prcRegenParam.getDisplayKey());
                    // The currency pair is chosen by the index into the independent list, so
                    // currencyPairs needs at least as many entries as that list.
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1]
                        , isMultiTier());
                    PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index%2 == 0;
                    double offset = 2000.0;
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    // Splits the interval into ticks the same way as the no-netting interval
                    // tests.
                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // Waits for the remaining ticks plus 150 ms, so the whole interval has elapsed
                    // before the event is read.
                    sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

                    // Now decline the trade and see if the same available limit is derived or not.
                    svc.stopPriceRegeneration(trade, testHandler);
                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit "+availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit "+availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseIndependentInterval");
        }
    }

}
