package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/*
 * Test methods that run multi-tier price regeneration workflows: fixed amount,
 * fixed time, and trading limit changes over netting intervals and netting amounts.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    //------------------------------------------------------------------------
    // Test Cases - fixedamount workflows
    //------------------------------------------------------------------------

    public void testMultiTierPriceRegenerationFixedAmount() {
        init();
        try {
            log("testPriceRegenerationFixedAmount - nettingRegenParams size : " + fixedAmountReplenishParams.size());
            for (int idx = 0; idx < fixedAmountReplenishParams.size(); idx++) {
                final PriceRegenerationParameters prcRegenParam = fixedAmountReplenishParams.get(idx);
                log("testPriceRegenerationFixedAmount - prcRegenParam : " + prcRegenParam.getDisplayKey());
                // Each parameter set gets its own currency pair so its regeneration event is kept
                // apart from earlier iterations. currencyPairs must have at least as many entries
                // as the parameter list.
                final String ccyPair = currencyPairs[idx];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Even indexes trade the bid side and odd indexes the offer side, so both sides
                // are exercised across the parameter list.
                final boolean isBid = (idx % 2 == 0);
                // The trade takes all but one million of the trading limit, which leaves room on
                // that side after the trade is accepted.
                double amt1 = getTradingLimit() - 1E06;
                double tradingLimit = isBid ? getBidLimit() : getOfferLimit();
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // The 2050 ms wait allows one regeneration step plus 50 ms of slack. The asserts
                // below assume exactly one step has run in this window.
                sleepFor(2050L);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen2);
                double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit();
                // After one step the limit is the starting limit minus the trade plus one fixed
                // replenish amount. For example, with a limit of 5,000,000, a trade of 4,000,000
                // and an amount of 500,000, the expected limit is 1,500,000.
                assertEquals("limit : " + limit, limit, tradingLimit + amount - amt1);

                sleepFor(2050L);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit();
                log("After 2 more seconds : " + prcRegen3);
                // After a second step, two fixed amounts have been added back. In the same example
                // the expected limit is 2,000,000.
                assertEquals("limit : " + limit, limit, tradingLimit + amount * 2  - amt1);
            }
        } catch (Exception e) {
            // Any exception from the service is turned into a test failure rather than an error,
            // so the stack trace printed here is the only detail that survives.
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFixedAmount");
        }
    }

    //------------------------------------------------------------------------
    // Test Cases - fixed time workflows
    //------------------------------------------------------------------------

    public void testMultiTierPriceRegenerationFixedTime() {
        init();
        try {
            log("fixedTimeReplenishParams size : " + fixedTimeReplenishParams.size());
            for (int idx = 0; idx < fixedTimeReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = fixedTimeReplenishParams.get(idx);
                // The facade is looked up by its key and cast. It supplies the regeneration
                // frequency that the parameters object itself does not expose here.
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[idx];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                final boolean isBid = (idx % 2 == 0);

                double tradingLimit = isBid ? getBidLimit() : getOfferLimit();
                // The trade leaves only 1000 of the trading limit, so almost the whole amount must
                // be regenerated over the interval.
                double amt1 = (getTradingLimit() - 1000);
                // In fixed-time mode the traded amount is spread evenly over the number of steps
                // in the interval. For example, an interval of 10 and a frequency of 2 give 5
                // steps, so a trade of 9000 is replenished at 1800 per step.
                double replenishAmt = amt1 / (prcRegenParam.getInterval() / facade.getPeriodicFixedTimeRegenerationFrequency());
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // The wait covers one step plus slack, so exactly one replenishAmt is expected to
                // have been added back.
                sleepFor(2050L);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen2);
                double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit();
                assertEquals("limit : " + limit + " prcRegenParam : " + prcRegenParam.getDisplayKey()
                        + " replenishAmt : " + replenishAmt,
                        limit, tradingLimit + replenishAmt - amt1);
                sleepFor(2050L);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit();
                log("After 2 more seconds : " + prcRegen3);
                // After two steps, two shares have been added back.
                assertEquals("limit : " + limit, limit, tradingLimit + replenishAmt * 2  - amt1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFixedTime");
        }
    }


    //------------------------------------------------------------------------
    // Test Cases - netting interval workflows
    //------------------------------------------------------------------------

    public void testMultiTierPriceRegenerationTradingLimitIncreaseNettingInterval() {
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int idx = 0; idx < nettingReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(idx);
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Parameter sets using periodic fixed-amount regeneration are skipped. The timing
                // below assumes the trade is fully replenished within interval / frequency steps.
                if (!facade.isPeriodicFixedAmountRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    final String ccyPair = currencyPairs[idx];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                    final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    final boolean isBid = (idx % 2 == 0);


                    double offset = 2000.0;
                    // With more than one tier, the trade exceeds the first tier limit by 2000, so
                    // it consumes more than one tier. With a single tier it stays 2000 below the
                    // tier limit.
                    double amt1 = ((numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset)));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // regenCount is the number of regeneration steps in one interval, using
                    // integer division.
                    int regenCount = interval / frequency;
                    // About half of the steps are run before the limits change, rounded up. For
                    // example, 5 steps give 3 before the change and 2 after, while 4 steps give 2
                    // and 2.
                    int initialRegenDone = regenCount - (regenCount / 2);

                    // frequency is treated as seconds. The extra 100 ms makes the wait end just
                    // after the last step of the first half rather than racing it.
                    sleepFor((initialRegenDone * frequency * 1000) + 100);

                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    final double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    // Applying the raised tier limits mid-regeneration is the case under test. The
                    // remaining steps must regenerate toward the new limits, not the old ones.
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                    // This waits out the remaining steps, with 150 ms of slack, so regeneration
                    // should be complete when the event is read.
                    sleepFor(((regenCount - initialRegenDone) * frequency * 1000) + 150);
                    // The event is read from the shared cache, keyed by organization, counterparty
                    // short names and currency pair. It is the state the service keeps for this
                    // pair.
                    PriceRegenerationEvent prcRegenEvent =
                            PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // Once regeneration is complete, the available limits must match the raised
                    // tier limits on both sides, not only on the side that was traded.
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

                    // Stopping regeneration for the original trade after it has fully regenerated
                    // must leave the available limits at the new tier values.
                    svc.stopPriceRegeneration(trade, testHandler);
                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNettingInterval");
        }
    }

    public void testMultiTierPriceRegenerationTradingLimitDecreaseNettingInterval() {
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int idx = 0; idx < nettingReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(idx);
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // As in the increase case, fixed-amount parameter sets are excluded because the
                // step-based timing does not apply to them.
                if (!facade.isPeriodicFixedAmountRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    final String ccyPair = currencyPairs[idx];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                    final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    final boolean isBid = (idx % 2 == 0);


                    double offset = 2000.0;
                    double amt1 = ((numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset)));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = interval / frequency;
                    int initialRegenDone = regenCount - (regenCount / 2);

                    sleepFor((initialRegenDone * frequency * 1000) + 100);

                    // The tier limits are lowered by the same 2000 used for the offset. With a
                    // single tier this brings the new tier limit down to the size of the trade.
                    double newBidTierLimit = getBidTierLimit() - 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() - 2000.0;
                    final double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    // Applying the lowered limits mid-regeneration checks that the remaining steps
                    // stop at the new, smaller limits instead of refilling to the old ones.
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                    sleepFor(((regenCount - initialRegenDone) * frequency * 1000) + 150);

                    PriceRegenerationEvent prcRegenEvent =
                            PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("event : " + prcRegenEvent);
                    // The available limits must settle at the lowered tier limits once
                    // regeneration completes.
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
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNettingInterval");
        }
    }
    //------------------------------------------------------------------------
    // Test Cases - netting amount workflows
    //------------------------------------------------------------------------


    public void testMultiTierPriceRegenerationTradingLimitIncreaseNettingAmount() {
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int idx = 0; idx < nettingReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(idx);
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Netting-amount tests skip fixed-time parameter sets, which are covered by the
                // fixed-time workflow above.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    final String ccyPair = currencyPairs[idx];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                    final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    final boolean isBid = (idx % 2 == 0);

                    double offset = 2000.0;
                    double amt1 = ((numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset)));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = interval / frequency;
                    int initialRegenDone = regenCount - (regenCount / 2);

                    // The first wait reuses the step-based timing so the limit change lands
                    // partway through regeneration.
                    sleepFor((initialRegenDone * frequency * 1000) + 100);

                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    final double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                    // The final wait is a fixed 20 seconds rather than a count of steps. It must
                    // be long enough for every parameter set in the list to finish regenerating,
                    // so longer intervals here need a longer wait.
                    sleepFor(20000);

                    PriceRegenerationEvent prcRegenEvent =
                            PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // After the wait the available limits must equal the raised tier limits on
                    // both sides.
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
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNettingAmount");
        }
    }

    public void testMultiTierPriceRegenerationTradingLimitDecreaseNettingAmount() {
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int idx = 0; idx < nettingReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(idx);
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time parameter sets are excluded here as in the increase case.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    final String ccyPair = currencyPairs[idx];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                    final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    final boolean isBid = (idx % 2 == 0);


                    double offset = 2000.0;
                    double amt1 = ((numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset)));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = interval / frequency;
                    int initialRegenDone = regenCount - (regenCount / 2);

                    sleepFor((initialRegenDone * frequency * 1000) + 100);

                    double newBidTierLimit = getBidTierLimit() - 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() - 2000.0;
                    final double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    // The lowered limits are applied while regeneration is still in progress, so
                    // the remaining replenishment must be capped at the new values.
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                    // This fixed 20 second wait assumes every parameter set completes regeneration
                    // within that time.
                    sleepFor(20000);

                    PriceRegenerationEvent prcRegenEvent =
                            PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // The available limits must settle at the lowered tier limits.
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

                    // Stopping regeneration for the original trade must not move the limits back
                    // toward the old tier values.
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
}
