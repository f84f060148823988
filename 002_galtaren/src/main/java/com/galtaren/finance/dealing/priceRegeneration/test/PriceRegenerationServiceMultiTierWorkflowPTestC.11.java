package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * JUnit test cases for testing PriceRegenerationServicePC.
 * Performance tests
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {
    /**
     * Performance-style check that the background monitoring thread re-invokes the regeneration
     * handler on its own. Only the first replenishing parameter set is exercised, because the loop
     * breaks after one pass.
     */
    public void testMultiTierPriceRegenerationWithMonitoringThread() {
        init();

        try {
            // replenishRegenParams is read by index through toArray(), so each i must have a
            // matching entry in currencyPairs or the lookup fails.
            for (int i = 0; i < replenishRegenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam =
                        (PriceRegenerationParameters) replenishRegenParams.toArray()[i];

                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote q = prepareQuote(org1, ccyPair, 5000, 5000);
                // Rules have to be applied to a quote before startPriceRegeneration, since the
                // trade below is checked against the limits that this quote sets up.
                svc.applyPriceRegenerationRules(q, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler =
                        new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // The trade amount of 4000 stays under the quote amount of 5000, so taking the
                // limit is expected to succeed.
                Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen
                        + " prcRegenParam = " + prcRegenParam.getDisplayKey());

                assertEquals(
                        "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result, true);

                int handlerInvocations = testHandler.getHandlerInvocations();

                // Right after the trade the handler may have been called at most once; this gives
                // the baseline that the monitoring thread must then exceed.
                assertEquals(
                        "Handler invocations should not be more than 1. " + handlerInvocations,
                        handlerInvocations < 2, true);

                // The event is expected in the cache for this org, counterparty and pair once the
                // trade has started regeneration; a missing entry would throw here and fail the
                // test.
                PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance()
                        .getPriceRegenerationEvent(
                                org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                // Disable the regen timer
                if (event.getBidPriceRegenerationTimerTask() != null) {
                    event.getBidPriceRegenerationTimerTask().cancel();
                }
                if (event.getOfferPriceRegenerationTimerTask() != null) {
                    event.getOfferPriceRegenerationTimerTask().cancel();
                }
                if (event.getRapidFireTimerTask() != null) {
                    event.getRapidFireTimerTask().cancel();
                }

                // Waiting two monitoring intervals gives the monitor at least one full cycle to
                // fire.
                sleepFor(2 * PriceRegenerationConfigurationFactory
                        .getPriceRegenerationConfigurationMBean()
                        .getPriceRegenerationEventMonitoringInterval());

                assertEquals(
                        "Handler invocations should be more than earlier handler invocations. "
                        + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() > handlerInvocations, true);
                // A single currency pair is enough to prove the monitor works, and it keeps the
                // test short.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithMonitoringThread");
        }
    }

    /**
     * Checks limit taking for the org1Tp2 counterparty: the first trade uses up the bid side
     * entirely, and a second, oversized trade must be refused.
     */
    public void testMultiTierPriceRegenerationTakingTradeLimitsForSpecificLegalEntity() {
        init();

        try {
            for (int i = 0; i < regenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam =
                        (PriceRegenerationParameters) regenParams.toArray()[i];

                // Parameter sets of type 0 are skipped here.
                if (0 == prcRegenParam.getType()) {
                    continue;
                }

                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                // This applies to org1Tp2 rather than org1Tp1, so the regeneration state is
                // tracked separately for that counterparty.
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

                // A trade of the full trading limit is expected to leave no bid limit.
                assertEquals(
                        "Handler invocation price regen bid limit should be zero. "
                        + prcRegen.getBidLimit(), prcRegen.getBidLimit() == 0, true);

                // With a single tier, index 1 is used rather than 0. For example, 3 tiers give
                // last index 2, and 1 tier gives 1.
                final int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
                double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
                // Doubles are compared with a tolerance of 0.001. Only lastOfferTier minus the
                // offer limit is tested, so any tier value below the limit also passes.
                assertEquals(
                        "Handler invocation price regen offer final tier should contain the offer limit. "
                        + lastOfferTier, lastOfferTier - prcRegen.getOfferLimit() < 0.001, true);

                // When no regeneration is configured, the exhausted limit may never be enforced in
                // the same way, so the rejection check runs only for regenerating parameters.
                if (!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration()) {
                    // Asking for the bid limit plus 2000000 must always exceed what is left. This
                    // uses the overload that takes the counterparty explicitly.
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
     * Same setup as the previous test, but the taken limit is then undone through
     * stopPriceRegeneration, and both sides are expected to be back at their limits.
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

                // Undoing with the same trade and handler must release the limit and end
                // regeneration for this org, counterparty and pair.
                svc.stopPriceRegeneration(trade, testHandler);

                // The handler is read again, because stopPriceRegeneration is expected to deliver
                // a refreshed PriceRegeneration to it.
                prcRegen = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen);

                assertEquals(
                        "IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(),
                        svc.isInPriceRegeneration(org1, org1Tp2, ccyPair), false);

                // After the undo, the last bid tier should again match the full bid limit, the
                // same rule that was checked for offers after the trade.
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
     * With allowOnlyOneMatchPerQuote on, a quote's rate id may be matched only once. The blackout
     * lifts only when a quote with a new rate id is applied through applyPriceRegenerationRules.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled() {
        init();
        // The handlers are kept so their invocation counts can be checked once all parameter sets
        // have run.
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int i = 0; i < noReplenishRegenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[i];

                // This mutates shared parameter objects, which is why the finally block switches
                // the flag back off for the other tests.
                prcRegenParam.setAllowOnlyOneMatchPerQuote(true);

                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                // The rate id is what the blackout compares, so each quote gets a distinct one.
                String provRateId = "Q100";
                q.setRateId(provRateId);
                svc.applyPriceRegenerationRules(q, org1Tp1, isMultiTier());

                // Applying a fresh quote alone must not start a blackout; only a trade does.
                assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);

                // One tenth of the trading limit, so the liquidity limit itself never causes a
                // rejection and any failure comes from the blackout.
                double amt = getTradingLimit() / 10;
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals(
                        "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result, true);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                // Sleeping between trades lets regeneration timers run, which also drives the
                // handler invocation count.
                sleepFor(2000);

                trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                // Same accepted quote Q100 as before, so this must be rejected while the blackout
                // lasts.
                result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals(
                        "Failed due to blackout until next quote. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result, false);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                // create a new quote with new provider rate id.
                q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                provRateId = "Q101";
                q.setRateId(provRateId);

                trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

                // Q101 was never passed to applyPriceRegenerationRules, yet a different accepted
                // rate id is enough to pass while still in blackout.
                result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals(
                        "trade success due to a different accepted quote id. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result, true);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                Quote acceptedQuote = q;

                // apply newer quotes
                q = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                provRateId = "Q102";
                q.setRateId(provRateId);
                // Applying a newer quote clears the blackout, as the assertion after this call
                // checks.
                svc.applyPriceRegenerationRules(q, org1Tp1, isMultiTier());

                assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                req = DealingFactory.newRequest();
                req.setAcceptedQuote(q);
                trade.setRequest(req);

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

                // Q101 was already matched, so retrying with it must fail even though a newer
                // quote exists.
                result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals(
                        "trade failed due to re-attempt on already accepted quote. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result, false);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
            }

            sleepFor(2000);
            for (MessageHandler handler : handlers) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler =
                        (PriceRegenerationServicePTestC.TestRegenerationHandler) handler;

                log("TestRegenerationHandler invocations : "
                        + hndler.getHandlerInvocations()
                        + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey()
                        + " PrcRegen : " + hndler.getPriceRegeneration());

                // The first condition is implied by the second; each handler needs at least 3
                // invocations.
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
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[i];

                prcRegenParam.setAllowOnlyOneMatchPerQuote(false);
            }
        }
    }

    /**
     * Tier-level liquidity without replenishment, run only for regeneration model 2. A bid at tier
     * 0 uses up that tier, while the offer side and higher bid tiers stay available.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int i = 0; i < noReplenishRegenParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[i];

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

                // The trade amount equals one full bid tier, so a single trade uses up tier 0.
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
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

                // A second bid on tier 0 of the same quote finds no liquidity left at that tier.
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
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals(
                        "offer trade should be successful. PrcRegenParm : " + prcRegenParam
                                .getDisplayKey(), result2, true);


                // Succeed the bid trade on tier 1.
                trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                // Tier 1 still has its own liquidity, so the same amount succeeds there.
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
                // A new quote resets the tier-level usage, so tier 0 can be traded again.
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
}
