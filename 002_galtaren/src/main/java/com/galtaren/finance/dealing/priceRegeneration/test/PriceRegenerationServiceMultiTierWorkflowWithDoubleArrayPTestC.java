package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * Test methods that exercise multi-tier price regeneration with trade limits, replenishment,
 * netting and independent bid/offer liquidity.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {
    static String name = "Price Regen Service MultiTier Workflow Test";

    public PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC(String name) {
        super(name);
    }


    public void testMultiTierPriceRegenerationTakingTradeLimits() {
        init();

        try {
            for (int index = 0; index < regenParams.size(); index++) {
                // Each parameter set is paired by position with currencyPairs[index]. The array
                // must therefore have at least as many entries as the parameter collection.
                // toArray() is rebuilt on every pass, so the iteration order of the collection
                // decides which pair goes with which parameter set.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

                // Parameters whose type is 0 are skipped. The remaining types are the ones
                // expected to consume limits in these assertions.
                if (0 == prcRegenParam.getType()) continue;

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);


                // prepareQuoteLimits returns the bid tiers in row 0 and the offer tiers in row 1.
                // Applying them resets the service state for this org, counterparty and pair
                // before each case.
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits[0],
                        limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                boolean result = svc.startPriceRegeneration(
                        prepareTrade(getTradingLimit(),
                                true, ccyPair, org1, org1Tp1), testHandler);

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertEquals("Handler invocation price regen bid limit should be zero. " + prcRegen.getBidLimit(),
                        (prcRegen.getBidLimit() == 0.0), true);

                // Index of the final tier. With a single tier this uses index 1 instead of 0, so
                // tier lookups depend on how PriceRegeneration indexes a one-tier book.
                int lastTier = (numberOfTiers > 1)? (numberOfTiers - 1): 1;

                double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
                // The final offer tier is treated as the cumulative total. It must not exceed the
                // side limit by more than 0.001, which allows for floating-point error.
                assertEquals("Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier, (lastOfferTier - prcRegen.getOfferLimit()) < 0.001, true);

                // A second bid trade larger than the bid limit by 2,000,000 must be rejected
                // whenever regeneration is active. For no-regeneration parameters the outcome is
                // not defined, so no check is made.
                if (!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration()) {
                    boolean result1 = svc.startPriceRegeneration(
                            prepareTrade((getBidLimit() + 2000000.0),
                                    true, ccyPair, org1, org1Tp1), testHandler);

                    assertEquals("FailedToTakeTradingLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTakingTradeLimits");
        }
    }

    public void testMultiTierPriceRegenerationUndoTakingTradeLimits() {
        init();

        try {
            for (int index = 0; index < regenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

                if (0 == prcRegenParam.getType()) continue;

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);


                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits[0],
                        limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Trade trade = prepareTrade(getTradingLimit(),
                        true, ccyPair, org1, org1Tp1);

                boolean result = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen1);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertEquals("Handler invocation price regen bid limit should be zero. " + prcRegen1.getBidLimit(),
                        (prcRegen1.getBidLimit() == 0.0), true);

                int lastTier = (numberOfTiers > 1)? (numberOfTiers - 1): 1;

                double lastOfferTier1 = prcRegen1.getOfferTierLimit(lastTier);
                assertEquals("Trade done. Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier1, (lastOfferTier1 - prcRegen1.getOfferLimit()) < 0.001, true);

                // Stopping regeneration for the same trade undoes the take. Both sides should then
                // return to their full limits and the pair should leave regeneration.
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen2);

                assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(),
                        svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);

                // After the undo, the final bid tier must again match the restored bid limit.
                double lastBidTier2 = prcRegen2.getBidTierLimit(lastTier);
                assertEquals("Trade rejected. Handler invocation price regen bid final tier should contain the bid limit. " + lastBidTier2, (lastBidTier2 - prcRegen2.getBidLimit()) < 0.001, true);

                double lastOfferTier2 = prcRegen2.getOfferTierLimit(lastTier);
                assertEquals("Trade rejected. Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier2, (lastOfferTier2 - prcRegen2.getOfferLimit()) < 0.001, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationUndoTakingTradeLimits");
        }
    }

    public void testMultiTierPriceRegenerationWithoutReplenishment() {
        init();

        // Handlers are kept so their invocation counts can be checked after the final wait. This
        // covers calls made asynchronously after each start.
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);


                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits[0],
                        limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);

                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                sleepFor(2000L);

                // The first trade has already used the trading limit. Asking for the remaining bid
                // limit plus 2,000,000 must therefore be refused until a new quote arrives, since
                // this parameter set does not replenish on a timer.
                boolean result1 = svc.startPriceRegeneration(
                        prepareTrade((getBidLimit() - getTradingLimit() + 2000000.0),
                                true, ccyPair, org1, org1Tp1), testHandler);

                assertEquals("Failed to take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);

                // Only a fresh quote restores the limits when replenishment is off. That is why
                // the same trade that was refused above must succeed once this quote is applied.
                Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());

                boolean result3 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit after next quote replenishes the limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);

                int lastTier = (numberOfTiers > 1)? (numberOfTiers - 1): 1;

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen);

                // Once the new quote has been applied, the pair is no longer in regeneration, even
                // though a trade was just taken against it.
                assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(),
                        svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);

                // The new quote set the tiers again and the repeated bid trade then used up the
                // bid side, so the last bid tier is expected to be exactly zero.
                double lastBidTier = prcRegen.getBidTierLimit(lastTier);
                assertEquals("Handler invocation price regen bid final tier should contain the bid limit. " + lastBidTier, (lastBidTier == 0.0), true);

                double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
                assertEquals("Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier, (lastOfferTier - prcRegen.getOfferLimit()) < 0.001, true);
            }

            // The wait lets any scheduled regeneration callbacks fire before invocation counts are
            // checked. A shorter wait could let the count assertions pass or fail only because of
            // timing.
            sleepFor(20000L);
            for (final MessageHandler handler : handlers) {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());

                // After the 20 second wait, each handler without replenishment must have been
                // invoked at least once and at most twice. More calls would mean the service kept
                // regenerating without a new quote.
                assertEquals("Handler Invocation should be less than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() < 3), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithoutReplenishment");
        }
    }

    public void testMultiTierPriceRegenerationWithReplenishment() {
        init();

        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);

        try {
            for (int index = 0; index < replenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits[0],
                        limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);

                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();

                Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
                boolean result1 = checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen);

                assertEquals("Check quote with price regeneration values.", result1, true);

                // This wait is a little longer than the 2000 ms used in the no-replenishment test.
                // It gives at least one replenishment cycle time to run before the next trade.
                sleepFor(2100L);

                boolean result2 = svc.startPriceRegeneration(
                        prepareTrade(1000000.0, true, ccyPair, org1, org1Tp1), testHandler);
                assertEquals("Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

                double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits1[0],
                        limits1[1], isMultiTier());

                // Limits were applied again with the same values and no cycle has run since.
                // Retaking the full trading limit must be refused here, unlike the smaller
                // 1,000,000 trade taken above.
                boolean result3 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
            }

            sleepFor(20000L);

            for (final MessageHandler handler : handlers) {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " + hndler.getHandlerInvocations()
                        + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey()
                        + " PrcRegen : " + hndler.getPriceRegeneration());
                // With replenishment, the 20 second wait should let the service call every handler
                // more than three times. A count of three or fewer means scheduled replenishment
                // did not run for that parameter set.
                assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 3), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithReplenishment");
        }
    }

    public void testMultiTierPriceRegenerationWithNetting() {
        init();

        try {
            log("testMultiTierPriceRegenerationWithNetting - nettingRegenParams size : " + nettingRegenParams.size());
            for (int index = 0; index < nettingRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingRegenParams.get(index);
                log("testMultiTierPriceRegenerationWithNetting - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);


                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits[0],
                        limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // With netting, a bid trade for the whole bid limit leaves 0 on the bid side and
                // leaves the offer side untouched.
                Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0);
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit());

                // The opposite trade of the same size nets off the earlier bid trade. Both sides
                // should end at their original limits, for example bid 0 back to getBidLimit().
                boolean result1 = svc.startPriceRegeneration(prepareTrade(getBidLimit(),
                        false, ccyPair, org1, org1Tp1), testHandler);

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);

                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), getBidLimit());
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), getOfferLimit());
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithNetting");
        }
    }

    public void testMultiTierPriceRegenerationWithoutNetting() {
        init();

        try {
            log("testMultiTierPriceRegenerationWithoutNetting - nettingRegenParams size : " + noNettingRegenParams.size());
            for (int index = 0; index < noNettingRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingRegenParams.get(index);
                log("testMultiTierPriceRegenerationWithoutNetting - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);


                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits[0],
                        limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Without netting, a bid trade of the trading limit reduces both sides by the same
                // amount. For example, limits of 5,000,000 and a trading limit of 2,000,000 leave
                // 3,000,000 on each side.
                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), (getBidLimit() - getTradingLimit()));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), (getOfferLimit() - getTradingLimit()));

                // The opposite trade must be refused, and refusal must leave both remaining limits
                // unchanged.
                boolean result1 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(),
                        false, ccyPair, org1, org1Tp1), testHandler);

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);

                assertEquals("Failed taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), (getBidLimit() - getTradingLimit()));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), (getOfferLimit() - getTradingLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithoutNetting");
        }
    }

    public void testMultiTierPriceRegenerationIndependentBidOfferLiquidity() {
        init();

        try {
            log("testMultiTierPriceRegenerationIndependentBidOfferLiquidity - nettingRegenParams size : " + independentRegenParams.size());
            for (int index = 0; index < independentRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = independentRegenParams.get(index);
                log("testMultiTierPriceRegenerationIndependentBidOfferLiquidity - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);


                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits[0],
                        limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // With independent liquidity, the bid trade empties only the bid side. The later
                // offer trade for the full offer limit then empties only the offer side, so both
                // end at 0.
                Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0);
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit());

                boolean result1 = svc.startPriceRegeneration(prepareTrade(getOfferLimit(),
                        false, ccyPair, org1, org1Tp1), testHandler);

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);

                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), 0.0);
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), 0.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationIndependentBidOfferLiquidity");
        }
    }
}
