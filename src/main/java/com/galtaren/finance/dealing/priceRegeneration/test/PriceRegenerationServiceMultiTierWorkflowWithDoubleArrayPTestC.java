/*
 * Runs the price regeneration service through multi-tier scenarios and checks the limits it
 * reports after each step. A typical test installs a parameter set on org1 and applies bid and
 * offer tier limits for one currency pair with applyPriceRegenerationRules. It then takes limit
 * with startPriceRegeneration, undoes a take with stopPriceRegeneration, and reads the result from
 * a TestRegenerationHandler or from the PriceRegenerationEventCacheC singleton. Expected amounts
 * come from the private helpers at the bottom: a 5e6 bid tier, a 6e6 offer tier, and side totals
 * of three tiers' worth for each tier after the first. Timer-driven regeneration is awaited with
 * sleepFor pauses, so many expectations depend on elapsed time. Configuration flags, parameter
 * flags and the tier count are restored afterwards where a test changes them.
 */
package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import java.util.Collection;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculator;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculatorFactory;
import com.galtaren.finance.fx.FXTradeC;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfiguration;

/*
 * Test methods that exercise multi-tier price regeneration with trade limits, replenishment,
 * netting and independent bid/offer liquidity.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {
    static String name = "Price Regen Service MultiTier Workflow Test";

    /**
     * Only forwards the name to the superclass constructor. Shared fixtures such as svc, org1 and
     * the parameter lists are not built here; each test calls init() before using them.
     */
    public PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC(String name) {
        super(name);
    }


    /**
     * Takes the full trading limit on the bid side for every parameter set whose type is not 0. It
     * expects the bid limit to reach zero and the last offer tier to still carry the offer total.
     * When regeneration is not switched off for the set, a second bid trade larger than the bid
     * total must then be refused.
     */
    public void testMultiTierPriceRegenerationTakingTradeLimits() {
        init();

        try {
            // The collection is turned into an array on each pass and read by position, so
            // parameter set N is paired with currencyPairs[N]. The collection must therefore hold
            // no more entries than there are currency pairs, or the lookup throws and the catch
            // below reports a failure.
            for (int index = 0; index < regenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

                // Parameter sets of type 0 are left out because the expectations below are not
                // checked for them. Every other set runs the full sequence.
                if (0 == prcRegenParam.getType()) continue;

                String ccyPair = currencyPairs[index];
                // The parameters are stored on org1 itself, and later rule and trade calls for
                // org1 are made with the set chosen in this iteration.
                org1.setPriceRegenerationParameters(prcRegenParam);


                // The first array is passed in the bid position and the second in the offer
                // position. Both are built from the fixed tier sizes, so the bid side starts at
                // getBidLimit() and the offer side at getOfferLimit().
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits[0],
                        limits[1], isMultiTier());
                // A new handler is made for each parameter set so its captured PriceRegeneration
                // and invocation count describe only this pair's trades.
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // getTradingLimit() is the smaller side total and is always the bid total here.
                // With three tiers that is 5e6 * 2 * 3 = 3e7, so this trade uses up the bid side,
                // which is why the bid limit is then asserted to be exactly 0.0.
                boolean result = svc.startPriceRegeneration(
                        prepareTrade(getTradingLimit(),
                                true, ccyPair, org1, org1Tp1), testHandler);

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertEquals("Handler invocation price regen bid limit should be zero. " + prcRegen.getBidLimit(),
                        (prcRegen.getBidLimit() == 0.0), true);

                // Index of the last tier. With three tiers it is 2. With one or two tiers the
                // expression falls back to 1, so the tier getters must accept index 1 in those
                // cases.
                int lastTier = (numberOfTiers > 1)? (numberOfTiers - 1): 1;

                double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
                // This check passes whenever the last offer tier is not more than 0.001 above the
                // offer limit, so a tier that matches the limit within rounding is accepted.
                assertEquals("Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier, (lastOfferTier - prcRegen.getOfferLimit()) < 0.001, true);

                // The second trade asks for the bid total plus 2e6, which is 3.2e7 with three
                // tiers. The bid side is already empty, so refusal is expected. Parameter sets
                // whose facade reports no regeneration skip this step.
                if (!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration()) {
                    boolean result1 = svc.startPriceRegeneration(
                            prepareTrade((getBidLimit() + 2000000.0),
                                    true, ccyPair, org1, org1Tp1), testHandler);

                    assertEquals("FailedToTakeTradingLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
                }
            }
        } catch (Exception e) {
            // Assertion failures are Errors rather than Exceptions, so they pass through this
            // catch unchanged. Only unexpected exceptions arrive here: the stack trace is printed
            // and the test is failed under its own name.
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTakingTradeLimits");
        }
    }

    /**
     * Takes the full trading limit as in the test above. It then undoes the take by calling
     * stopPriceRegeneration with the very same trade object. Afterwards the service must no longer
     * report regeneration for the pair, and both last tiers must again carry their side totals.
     */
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

                // Kept in a local variable so the identical trade object can be handed to
                // stopPriceRegeneration further down.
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

                // The handler's PriceRegeneration is fetched again rather than reusing prcRegen1,
                // so the assertions below read whatever the handler holds after the undo.
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen2);

                // Undoing the only take is expected to end regeneration for org1, org1Tp1 and this
                // currency pair, so isInPriceRegeneration must return false.
                assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(),
                        svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);

                double lastBidTier2 = prcRegen2.getBidTierLimit(lastTier);
                // Both the bid and the offer side are checked, because the undo should restore the
                // bid side that the trade had emptied.
                assertEquals("Trade rejected. Handler invocation price regen bid final tier should contain the bid limit. " + lastBidTier2, (lastBidTier2 - prcRegen2.getBidLimit()) < 0.001, true);

                double lastOfferTier2 = prcRegen2.getOfferTierLimit(lastTier);
                assertEquals("Trade rejected. Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier2, (lastOfferTier2 - prcRegen2.getOfferLimit()) < 0.001, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationUndoTakingTradeLimits");
        }
    }

    /**
     * Parameter sets without replenishment: after the full trading limit is taken, waiting alone
     * does not free limit, so a second trade is refused. A fresh quote then restores the limit and
     * the original trade succeeds again. Finally, every handler must have been called once or
     * twice.
     */
    public void testMultiTierPriceRegenerationWithoutReplenishment() {
        init();

        // Handlers are kept across iterations so that, after one long wait at the end, the
        // invocation count of each can be checked together. The capacity of 15 is only an initial
        // size.
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            // No type filter is applied here, unlike the tests over regenParams; every set in
            // noReplenishRegenParams is exercised.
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
                // Added before any trade, so the closing loop sees handlers for every parameter
                // set even if later steps change them.
                handlers.add(testHandler);

                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                // The two second pause leaves time in which a replenishing set would start
                // refilling. The refusal asserted next shows that nothing refills for these sets.
                sleepFor(2000L);

                // Requested amount is bid total minus trading limit plus 2e6. With three tiers
                // that is 3e7 - 3e7 + 2e6 = 2e6, while the bid side is empty, so refusal is
                // expected.
                boolean result1 = svc.startPriceRegeneration(
                        prepareTrade((getBidLimit() - getTradingLimit() + 2000000.0),
                                true, ccyPair, org1, org1Tp1), testHandler);

                assertEquals("Failed to take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);

                // A quote built from the same tier sizes is applied through the quote form of
                // applyPriceRegenerationRules. The original trade is expected to succeed
                // afterwards, so the new quote is what restores the limit here.
                Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());

                // The same trade object is reused to take the full trading limit a second time.
                boolean result3 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit after next quote replenishes the limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);

                int lastTier = (numberOfTiers > 1)? (numberOfTiers - 1): 1;

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen);

                // After the retake the service is expected not to report the pair as regenerating.
                assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(),
                        svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);

                // The bid side has been emptied again by the retake, so its last tier must be
                // exactly 0.0. The offer side was never traded, so its last tier is compared with
                // the offer limit.
                double lastBidTier = prcRegen.getBidTierLimit(lastTier);
                assertEquals("Handler invocation price regen bid final tier should contain the bid limit. " + lastBidTier, (lastBidTier == 0.0), true);

                double lastOfferTier = prcRegen.getOfferTierLimit(lastTier);
                assertEquals("Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier, (lastOfferTier - prcRegen.getOfferLimit()) < 0.001, true);
            }

            // The 20 second wait lets any delayed handler calls arrive before counting. Each
            // handler must then show one or two invocations: one per successful take, and no
            // periodic updates.
            sleepFor(20000L);
            for (final MessageHandler handler : handlers) {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());

                assertEquals("Handler Invocation should be less than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() < 3), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithoutReplenishment");
        }
    }

    /**
     * Parameter sets with replenishment: after the full trading limit is taken, the next quote
     * must carry the reduced limits. After about two seconds a 1e6 trade succeeds on the limit
     * regenerated so far. Re-applying the original limits does not let the full trade through
     * again. After a long wait each handler must show more than three invocations.
     */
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

                // Captured straight after the take so the quote comparison below is made against
                // the reduced limits.
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();

                // The quote is built at full tier sizes and then passed through the rules; the
                // inherited check is expected to find that it now agrees with prcRegen rather than
                // with the sizes it was built from.
                Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
                boolean result1 = checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen);

                assertEquals("Check quote with price regeneration values.", result1, true);

                // 2.1 seconds gives regeneration time to return some limit. The 1e6 trade below
                // depends on that, because the take left the bid side empty.
                sleepFor(2100L);

                boolean result2 = svc.startPriceRegeneration(
                        prepareTrade(1000000.0, true, ccyPair, org1, org1Tp1), testHandler);
                assertEquals("Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

                // The original tier sizes are applied again while regeneration is under way. The
                // full-limit trade is still expected to fail, so fresh limits do not override what
                // is being regenerated.
                double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1,
                        ccyPair,
                        limits1[0],
                        limits1[1], isMultiTier());

                boolean result3 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
            }

            // After 20 seconds every handler must exceed three invocations: the takes plus the
            // regeneration steps that followed them.
            sleepFor(20000L);

            for (final MessageHandler handler : handlers) {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " + hndler.getHandlerInvocations()
                        + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey()
                        + " PrcRegen : " + hndler.getPriceRegeneration());
                assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 3), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithReplenishment");
        }
    }

    /**
     * With netting, a bid trade of the whole bid total empties the bid side and leaves the offer
     * side alone. An offer trade of the same size then cancels it, so both sides return to their
     * totals.
     */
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

                // The amount is getBidLimit(), 3e7 with three tiers, and not getTradingLimit().
                // The two are equal with these tier sizes.
                Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                // Exact comparisons: bid must be 0.0, and offer must still be the full offer
                // total, 3.6e7 with three tiers.
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0);
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit());

                // The offer trade is also 3e7 with three tiers, less than the 3.6e7 offer total.
                // Netting is expected to cancel the open bid take, returning the bid side to 3e7
                // while the offer side stays at 3.6e7.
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

    /**
     * Without netting, a trade reduces both sides by its amount. A following offer trade of the
     * same size is refused, and neither side changes.
     */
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

                // With three tiers the take is 3e7. The expected bid is 3e7 - 3e7 = 0, and the
                // expected offer is 3.6e7 - 3e7 = 6e6.
                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), (getBidLimit() - getTradingLimit()));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), (getOfferLimit() - getTradingLimit()));

                // Only 6e6 is left on the offer side and nothing on the bid side, so an offer
                // trade of 3e7 must be refused. Both limits must keep the values they had after
                // the first trade.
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

    /**
     * With independent bid and offer liquidity, each side is drawn down only by trades on that
     * side. Emptying the bid side leaves the offer total untouched. Emptying the offer side
     * afterwards leaves both sides at zero, with no netting between them.
     */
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

                Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0);
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit());

                // The offer trade takes the whole offer total, 3.6e7 with three tiers, which is
                // more than the trading limit; this side keeps its own, larger total.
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



    /**
     * Netting with replenishment. Equal bid and offer trades cancel each other. A larger bid
     * followed by an even larger offer leaves only the 2000 excess on the offer side. Within 2.5
     * seconds that excess starts to regenerate, and after about 12.5 seconds both sides are back
     * to their full totals.
     */
    public void testMultiTierPriceRegenerationNettingWithReplenishment() {
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // With more than one tier the trade is a third of the bid total: 3e7 / 3 = 1e7 for
                // three tiers. With one tier it is the tier size less 3e6, so 5e6 - 3e6 = 2e6.
                double amt = numberOfTiers > 1 ? getBidLimit() / 3 : getBidTierLimit() - 3000000;
                //Taking bid limit
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                // The first bid take is expected to lower only the bid side, to the bid total
                // minus amt, 2e7 with three tiers. The offer side stays at its total.
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Math.abs(prcRegen1.getBidLimit() - (getBidLimit() - amt)) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Math.abs(prcRegen1.getOfferLimit() - getOfferLimit()) < 0.001, true);

                //Taking offer trading limit
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), testHandler);
                // After an offer of the same amount the open bid amount is cancelled, so the state
                // is read again before comparing both sides with their full totals.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // Tolerance checks with Math.abs and 0.001 are used here, so small rounding from
                // the division by three does not fail the assertion.
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Math.abs(prcRegen2.getBidLimit() - (getBidLimit())) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Math.abs(prcRegen2.getOfferLimit() - getOfferLimit()) < 0.001, true);

                //Step 2 -Taking second trade to reduce buy side limit
                double amt1 = amt + 1000;
                // amt1 is amt plus 1000, which is 10,001,000 with three tiers. The bid side should
                // then be the bid total minus 10,001,000, and the offer side untouched.
                boolean result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), testHandler);
                //Assert that bid limit is reduced by amount1.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen3);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), Math.abs(prcRegen3.getBidLimit() - (getBidLimit() - amt1)) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), Math.abs(prcRegen3.getOfferLimit() - (getOfferLimit())) < 0.001, true);

                // amt2 is amt1 plus 2000. Netting it against the open amt1 bid returns the bid
                // side to its total and leaves only amt2 - amt1 = 2000 taken from the offer side.
                double amt2 = amt1 + 2000;
                //Step 3 - Taking offer trade to reduce sell side limit
                boolean result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                //Assert that trading limit sell is reduced by (amount2 - amount1).
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
                // Saved now so the check after the pause can show that regeneration has raised the
                // offer limit.
                double offerLimit = prcRegen4.getOfferLimit();
                log("After offer trade, prcRegen : " + prcRegen4);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
                assertEquals("Bid limit : " + prcRegen4.getBidLimit(), Math.abs(prcRegen4.getBidLimit() - getBidLimit()) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), Math.abs(prcRegen4.getOfferLimit() - (getOfferLimit() - (amt2 - amt1))) < 0.001, true);

                // 2.5 seconds is long enough for regeneration to start, so the offer limit must
                // now be strictly greater than the saved value.
                sleepFor(2500L);     //sleeping for pre regeneration.
                PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();
                log("Offer limit 2 seconds ago : " + offerLimit + " now : " + prcRegen5.getOfferLimit());
                assertEquals("Offer limit : " + prcRegen5.getOfferLimit(), prcRegen5.getOfferLimit() > offerLimit, true);

                //Sleep until price regeneration
                sleepFor(10000L);
                // After a further 10 seconds both sides are expected to be fully regenerated. The
                // values are boxed with Double.valueOf, so the comparison is exact through
                // Double.equals and any rounding residue would fail it.
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After sleeping for all regenerations, prcRegen : " + prcRegen);
                assertEquals("Bid limit : " + prcRegen.getBidLimit(), Double.valueOf(prcRegen.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + prcRegen.getOfferLimit(), Double.valueOf(prcRegen.getOfferLimit()), Double.valueOf(getOfferLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationNettingWithReplenishment");
        }
    }


    /**
     * No netting with replenishment. Two trades on opposite sides both reduce both limits. Three
     * seconds later both sides have recovered by the same amount. After a further 26 seconds both
     * are back at their totals.
     */
    public void testMultiTierPriceRegenerationNoNettingWithReplenishment() {
        init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // amt1 is 40% of the trading limit, 1.2e7 with three tiers. Without netting, both
                // sides drop by it: bid to 1.8e7 and offer to 2.4e7.
                double amt1 = getTradingLimit() * .4;

                //Taking bid trading limit
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - amt1));

                //Taking offer trading limit
                double amt2 = getTradingLimit() * .5;
                // amt2 is 50% of the trading limit, 1.5e7 with three tiers. Both sides then lose
                // amt1 + amt2 = 2.7e7, leaving bid at 3e6 and offer at 9e6.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("Successful taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - (amt1 + amt2)));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt1 + amt2)));

                // After three seconds the assertion compares increases rather than fixed values:
                // the offer side must have risen by exactly as much as the bid side since
                // prcRegen2.
                sleepFor(3000L);    //sleeping for post limit regeneration.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("Price Regeneration after 3 seconds.  " + prcRegen3);
                assertEquals("bidLimit : " + prcRegen3.getBidLimit() + " offerLimit : " + prcRegen3.getOfferLimit(), Double.valueOf(prcRegen3.getOfferLimit() - prcRegen2.getOfferLimit()), Double.valueOf(prcRegen3.getBidLimit() - prcRegen2.getBidLimit()));

                //Sleep until price regeneration
                sleepFor(26000L);
                // After 26 more seconds the same equal-increase check is repeated against
                // prcRegen3. Both sides must then equal their full totals exactly.
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
                log("Price Regeneration after 16 seconds.  " + prcRegen4);
                assertEquals("Check bid and offer are equal. bidLimit : " + prcRegen4.getBidLimit() + " offerLimit : " + prcRegen4.getOfferLimit(), Double.valueOf(prcRegen4.getOfferLimit() - prcRegen3.getOfferLimit()), Double.valueOf(prcRegen4.getBidLimit() - prcRegen3.getBidLimit()));
                assertEquals("Check bidLimit is trading limit are equal.", Double.valueOf(prcRegen4.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Check offerLimit is trading limit are equal.", Double.valueOf(prcRegen4.getOfferLimit()), Double.valueOf(getOfferLimit()));

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationNoNettingWithReplenishment");
        }
    }


    /**
     * Independent liquidity with replenishment. A bid trade lowers only the bid side, and a
     * smaller offer trade lowers only the offer side. After 2.5 seconds both sides have started to
     * refill, and after 12 more seconds both are full again.
     */
    public void testMultiTierPriceRegenerationIndependentWithReplenishment() {
        init();
        try {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            //Running the test for each parameter.
            for (int index = 0; index < independentReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                //Taking bid trade based on the bid tier limit
                double amt1 = numberOfTiers > 1 ? getBidTierLimit() + 3000000 : getBidTierLimit() - 2000000;
                // The amount comes from the line above. With more than one tier it is 5e6 + 3e6 =
                // 8e6, larger than one tier; with one tier it is 5e6 - 2e6 = 3e6. With three tiers
                // the bid side is expected at 3e7 - 8e6 = 2.2e7.
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));

                //Taking offer trade smaller than the bid trade
                double amt2 = amt1 - 2000000;
                // The offer trade is 2e6 smaller, 6e6 with three tiers. It reduces only the offer
                // side, to 3.6e7 - 6e6 = 3e7, while the bid side stays at 2.2e7.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - amt2));
                // Each side is expected to be strictly above its post-trade value after this
                // pause, which shows that both sides regenerate separately.
                sleepFor(2500L);     //sleeping for pre regeneration.
                //Checking if the bid and offer side regeneration has started.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen3);
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), prcRegen3.getBidLimit() > (getBidLimit() - amt1), true);
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), prcRegen3.getOfferLimit() > (getOfferLimit() - amt2), true);

                //Sleep until price regeneration
                sleepFor(12000L);
                // After the 12 second sleep both sides must equal their full totals exactly.
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();


                log("Price Regeneration after 12 seconds.  " + prcRegen4);
                assertEquals("Check bidLimit is trading limit are equal.", Double.valueOf(prcRegen4.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Check offerLimit is trading limit are equal.", Double.valueOf(prcRegen4.getOfferLimit()), Double.valueOf(getOfferLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationIndependentWithReplenishment");
        }
    }


    /**
     * Netting without replenishment. Equal bid and offer trades cancel. A larger offer than the
     * open bid leaves only its excess on the offer side. Declining the first trade, which had
     * already been netted away, is then expected to lower the offer side further.
     */
    public void testMultiTierPriceRegenerationNettingWithoutReplenishment() {
        init();
        try {
            log("nettingNoReplenishParams size : " + nettingNoReplenishParams.size());
            for (int index = 0; index < nettingNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingNoReplenishParams.get(index);
                log("testPriceRegenerationNettingWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                //Step 1 - Taking bid tier limit
                double amt = getBidTierLimit();
                // One bid tier, 5e6, is taken. The bid side falls to the bid total minus 5e6,
                // 2.5e7 with three tiers, and the offer side is unchanged.
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));

                //Step 2 - Taking offer tier limit.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), testHandler);
                // The offer trade of the same 5e6 nets the bid take away, so both sides must again
                // equal their full totals.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit()));

                //Step 3 - Taking bid limit/2
                double amt1 = getBidLimit() * .5;
                // Half the bid total, 1.5e7 with three tiers, is taken on the bid side, leaving
                // 1.5e7 there.
                boolean result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen3);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), Double.valueOf(prcRegen3.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), Double.valueOf(prcRegen3.getOfferLimit()), Double.valueOf(getOfferLimit()));

                //Step 4 - Taking offer (bid limit/2 + bid limit/5), reducing sell side limit by bid limit/5
                double amt2 = amt1 + getBidLimit() * .2;
                // amt2 = amt1 plus a fifth of the bid total: 1.5e7 + 6e6 = 2.1e7 with three tiers.
                // Netting cancels the 1.5e7 bid, so bid returns to 3e7, and offer loses the 6e6
                // excess, to 3e7.
                boolean result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen4);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
                assertEquals("Bid limit : " + prcRegen4.getBidLimit(), Double.valueOf(prcRegen4.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), Double.valueOf(prcRegen4.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt2 - amt1)));

                //Step 5 - Declining first trade
                svc.stopPriceRegeneration(trade, testHandler);
                // After declining the first trade the expected offer side is its total minus amt
                // and minus the earlier excess: 3.6e7 - (5e6 + 6e6) = 2.5e7 with three tiers. The
                // bid side stays full.
                PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();
                log("After declining first trade. prcRegen : " + prcRegen5);
                assertEquals("Bid limit : " + prcRegen5.getBidLimit(), Double.valueOf(prcRegen5.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + prcRegen5.getOfferLimit(), Double.valueOf(prcRegen5.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt + (amt2 - amt1))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationNettingWithoutReplenishment");
        }
    }


	
	
	/**
	 * No netting, no replenishment. Two trades on opposite sides both reduce both sides. Declining
	 * the first trade gives its amount back to both sides, leaving only the second trade's
	 * reduction.
	 */
	public void testMultiTierPriceRegenerationNoNettingWithoutReplenishment(){
		init();
		try{ 			
			log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());			
			for (int j = 0; j < noNettingNoReplenishParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// 40% of the trading limit: 1.2e7 with three tiers. The expected bid is 3e7 -
				// 1.2e7 = 1.8e7 and the expected offer is 3.6e7 - 1.2e7 = 2.4e7.
				double tradeAmt1 = getTradingLimit() * 0.40d;
				Trade trade = prepareTrade(tradeAmt1, true, currencyPair, org1, org1Tp1);
				
				boolean b = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						b, true);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), prcRegen.getBidLimit(),
						getBidLimit() - tradeAmt1);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), prcRegen.getOfferLimit(),
						getOfferLimit() - tradeAmt1);
				
				// 60% of the trading limit: 1.8e7 with three tiers. The two trades together are
				// 3e7, so bid reaches 0 and offer reaches 6e6.
				double tradeAmt2 = getTradingLimit() * 0.60d;
				b = svc.startPriceRegeneration(prepareTrade(tradeAmt2, false, currencyPair, org1, org1Tp1),
						testHandler);
				
				prcRegen = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen);
				
				assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						b, true);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), prcRegen.getBidLimit(),
						getBidLimit() - (tradeAmt1 + tradeAmt2));
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), prcRegen.getOfferLimit(),
						getOfferLimit() - (tradeAmt1 + tradeAmt2));				
				
				//Now declining the first trade.
				svc.stopPriceRegeneration(trade, testHandler);
				
				// After the first trade is declined only tradeAmt2 remains taken: bid 3e7 - 1.8e7
				// = 1.2e7 and offer 3.6e7 - 1.8e7 = 1.8e7 with three tiers.
				prcRegen = testHandler.getPriceRegeneration();
				log("After decline trade, prcRegen : " + prcRegen);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), prcRegen.getBidLimit(),
						getBidLimit() - tradeAmt2);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), prcRegen.getOfferLimit(),
						getOfferLimit() - tradeAmt2);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNoNettingWithoutReplenishment");
		}
	}

	
	/**
	 * Independent liquidity without replenishment. A bid trade and a slightly smaller offer trade
	 * each lower only their own side. Declining the bid trade restores the bid side and leaves the
	 * offer reduction in place.
	 */
	public void testMultiTierPriceRegenerationIndependentWithoutReplenishment(){
		init();
		try{ 			
			log("independentNoReplenishParams size : " + independentNoReplenishParams.size());	
			for (int j = 0; j < independentNoReplenishParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = independentNoReplenishParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());	
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				//Taking a trade of amount > 1st tier bid limit when tiered
				double tradeAmt1 = numberOfTiers > 1 ? getBidTierLimit() + 3000 : getBidTierLimit() - 1000;
				// The amount comes from the line above. With more than one tier it is 5e6 + 3000 =
				// 5,003,000, which spills past one tier; with one tier it is 4,999,000. Results
				// are compared within 0.001 with Math.abs.
				Trade trade = prepareTrade(tradeAmt1, true, currencyPair, org1, org1Tp1);
				
				boolean b = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						b, true);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), 
						Math.abs(prcRegen.getBidLimit() - (getBidLimit() - tradeAmt1)) < 0.001, true);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), 
						Math.abs(prcRegen.getOfferLimit() - getOfferLimit()) < 0.001, true);
				
				//Taking an offer trade of amount < bid tier taken
				double tradeAmt2 = tradeAmt1 - 2000;
				// The offer amount is 2000 less than the bid trade, 5,001,000 with three tiers. It
				// is taken only from the offer side.
				b = svc.startPriceRegeneration(prepareTrade(tradeAmt2, false, currencyPair, org1, org1Tp1),
						testHandler);
				
				prcRegen = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						b, true);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), 
						Math.abs(prcRegen.getBidLimit() - (getBidLimit() - tradeAmt1)) < 0.001, true);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), 
						Math.abs(prcRegen.getOfferLimit() - (getOfferLimit() - tradeAmt2)) < 0.001, true);

				
				//Now declining the bid trade of amount tradeAmt1.
				svc.stopPriceRegeneration(trade, testHandler);
				
				// Only the bid trade is declined. The bid side returns to its total, and the offer
				// side keeps its loss of tradeAmt2 because the two sides are tracked separately.
				prcRegen = testHandler.getPriceRegeneration();
				log("After declining trade, prcRegen : " + prcRegen);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(),
						Math.abs(prcRegen.getBidLimit() - (getBidLimit())) < 0.001, true);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
						Math.abs(prcRegen.getOfferLimit() - (getOfferLimit() - tradeAmt2)) < 0.001, true);

			}
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationIndependentWithoutReplenishment");
		}
	}

	

	
	/**
	 * Runs only with exactly three tiers. Even positions trade bid and odd positions trade offer.
	 * After a trade just over three tier sizes, tier 0 is expected to keep its size, and tiers 1
	 * and 2 are both expected to show what remains of the side total.
	 */
	public void testMultiTierPriceRegenerationFromLowestTier(){
		init();
		try{
			// The expected tier values below are worked out for tier indexes 0, 1 and 2, so any
			// other tier count returns without checking anything.
			if(numberOfTiers != 3)
				return;
			
			log("lowestParams size : " + lowestParams.size());	
			
			if(numberOfTiers != 3)
				return;
			
			for (int j = 0; j < lowestParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = lowestParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());	
				//Making quotes for the currency pair.
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// Alternating sides by position means each parameter set is checked on one side
				// only.
				if(j % 2 == 0){
					//even trade - bid
					//taking trade more than bid tier limit
					double tradeAmt1 = getBidTierLimit() * 3 + 1000;
					// 3 * 5e6 + 1000 = 15,001,000. What remains of the bid side is 3e7 -
					// 15,001,000 = 14,999,000, which is getBidLimit(2) - 1000 because
					// getBidLimit(2) is 1.5e7.
					Trade trade = prepareTrade(tradeAmt1, true, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					// Tier 0 must still read the full 5e6 tier size, while tiers 1 and 2 must both
					// read the 14,999,000 remainder.
					assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0),
							getBidTierLimit());	
					
					assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1),
							getBidLimit(2) - 1000);		
					
					assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2),
							getBidLimit(2) - 1000);		
				}else{
					//odd trade - offer
					//taking trade more than offer tier limit
					double tradeAmt1 = getOfferTierLimit() * 3 + 1000;
					// 3 * 6e6 + 1000 = 18,001,000. What remains of the offer side is 3.6e7 -
					// 18,001,000 = 17,999,000, which is getOfferLimit(2) - 1000.
					Trade trade = prepareTrade(tradeAmt1, false, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					// Same pattern as the bid branch: tier 0 keeps 6e6, and tiers 1 and 2 show the
					// 17,999,000 remainder.
					assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0),
							getOfferTierLimit());	
					
					assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1),
							getOfferLimit(2) - 1000);		
					
					assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2),
							getOfferLimit(2) - 1000);					
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromLowestTier");
		}
	}

	
	/**
	 * Three tiers only. After a trade just over three tier sizes, tiers 0 and 1 are expected to
	 * read zero, and tier 2 is expected to hold what is left of the side total.
	 */
	public void testMultiTierPriceRegenerationFromHighestTier(){
		init();
		try{
			log("highestParams size : " + highestParams.size());	
			if(numberOfTiers != 3)
				return;
			
			for (int j = 0; j < highestParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = highestParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());	
				//Making quotes for the currency pair.
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// Even positions trade bid and odd positions trade offer, so each parameter set is
				// checked on one side.
				if(j % 2 == 0){
					// even trade - bid
					// taking trade more than bid tier limit
					double tradeAmt1 = getBidTierLimit() * 3 + 2000;
					// 3 * 5e6 + 2000 = 15,002,000. The remaining bid total is 3e7 - 15,002,000 =
					// 14,998,000, which is the 3 * 5e6 - 2000 expected in tier 2.
					Trade trade = prepareTrade(tradeAmt1, true, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					// Both lower tiers are compared exactly with 0d, so any leftover in them fails
					// the test.
					assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0),
							0d);	
					
					assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1),
							0d);		
					
					assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2),
							getBidTierLimit() * 3 - 2000);		
				}else{
					//odd trade - offer
					//taking trade more than offer tier limit
					double tradeAmt1 = getOfferTierLimit() * 3 + 2000;
					// 3 * 6e6 + 2000 = 18,002,000. The remaining offer total is 3.6e7 - 18,002,000
					// = 17,998,000, which is the value expected in tier 2.
					Trade trade = prepareTrade(tradeAmt1, false, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0),
							0d);	
					
					assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1),
							0d);		
					
					assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2),
							getOfferTierLimit() * 3 - 2000);					
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromHighestTier");
		}
	}

	
	
	
	
	/**
	 * Three tiers, with replenishment. A trade of four tier sizes plus 2e6 leaves tier 0 full and
	 * tiers 1 and 2 at the remainder. After 2.2 seconds tier 1 has grown, tier 2 matches tier 1,
	 * and tier 0 is unchanged.
	 */
	public void testMultiTierPriceRegenerationFromLowestTierWithReplenishment(){
		init();
		try{
			log("lowestReplenishParams size : " + lowestReplenishParams.size());
			// The expected values below are derived for three tiers; other tier counts return
			// before any trade.
			if(numberOfTiers != 3)
				return;
			for (int j = 0; j < lowestReplenishParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = lowestReplenishParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());	
				//Making quotes for the currency pair.
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// With the fixed tier sizes: bid trade 4 * 5e6 + 2e6 = 2.2e7, leaving 3e7 - 2.2e7
				// = 8e6, and offer trade 4 * 6e6 + 2e6 = 2.6e7, leaving 3.6e7 - 2.6e7 = 1e7.
				double tradeAmt = getBidTierLimit() * 4 + 2e+06;
				double ofrTradeAmt = getOfferTierLimit() * 4 + 2e+06;

				// Even positions trade bid and odd positions trade offer. The same parity picks
				// the matching branch of checks after the pause.
				if(j % 2 == 0){
					//even trade means bid
					Trade trade = prepareTrade(tradeAmt, true, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					// Tier 0 keeps its 5e6 size, while tiers 1 and 2 both show the 8e6 remainder
					// of the bid side.
					assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0),
							getBidTierLimit());
					
					assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1),
							getBidLimit() - tradeAmt);	
					
					assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2),
							getBidLimit() - tradeAmt);						
				}else{
					//odd trade means offer
					Trade trade = prepareTrade(ofrTradeAmt, false, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					// Tier 0 keeps its 6e6 size, while tiers 1 and 2 both show the 1e7 remainder
					// of the offer side.
					assertEquals("offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0),
							getOfferTierLimit());
					
					assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1),
							getOfferLimit() - ofrTradeAmt);	
					
					assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2),
							getOfferLimit() - ofrTradeAmt);						
				}
				
				//waiting 2.2 seconds for regeneration
				sleepFor(2200L);
				
				// The parity must match the trading branch above so the checks read the side that
				// was traded.
				if(j % 2 == 0){
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After 2 seconds of regen, prcRegen : " + prcRegen);
					
					// After the first regeneration step tier 0 is still exactly its size, tier 1
					// must be strictly above the post-trade remainder, and tier 2 must equal tier
					// 1 exactly.
					assertEquals("After first regen, Tier1 bid limit : " + prcRegen.getBidTierLimit(0), 
							prcRegen.getBidTierLimit(0), getBidTierLimit());
					
					assertEquals("After first regen, Tier2 bid limit : " + prcRegen.getBidTierLimit(1), 
							prcRegen.getBidTierLimit(1) > getBidLimit() - tradeAmt, true);	
					
					assertEquals("After first regen, Tier3 bid limit : " + prcRegen.getBidTierLimit(2), 
							prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(1));						
				}else{
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After 2 seconds of regen, prcRegen : " + prcRegen);
					
					// Offer mirror of the bid checks: tier 0 still 6e6, tier 1 above 1e7, and tier
					// 2 equal to tier 1.
					assertEquals("After first regen, Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), 
							prcRegen.getOfferTierLimit(0), getOfferTierLimit());
					
					assertEquals("After first regen, Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), 
							prcRegen.getOfferTierLimit(1) > getOfferLimit() - ofrTradeAmt, true);	
					
					assertEquals("After first regen, Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), 
							prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(1));						
				}

			}
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromLowestTierWithReplenishment");
		}
	}


    /**
     * Three tiers, with replenishment. A trade of four tier sizes plus 2e6 empties tiers 0 and 1
     * and leaves the remainder in tier 2. After 2.2 seconds only tier 2 has grown and the two
     * lower tiers still read zero.
     */
    public void testMultiTierPriceRegenerationFromHighestTierWithReplenishment()
    {
        init() ;
        try
        {

            log("highestReplenishParams size : " + highestReplenishParams.size()) ;
            // Returns for any tier count other than three, because the expectations name tier
            // indexes 0 to 2.
            if (numberOfTiers != 3)
                return ;

            for (int i = 0; i < highestReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = highestReplenishParams.get(i) ;
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[i] ;

                org1.setPriceRegenerationParameters(prcRegenParam) ;
                double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit()) ;
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier()) ;

                // keep a regeneration handler in the test case to verify BIDs/OFRs after trades
                TestRegenerationHandler testHandler = new TestRegenerationHandler() ;
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Added on top of four tier sizes, so the trades are 2.2e7 on the bid side and
                // 2.6e7 on the offer side.
                double offset = 2000000;

                // Even positions trade bid and odd positions trade offer.
                if (i % 2 == 0)
                {
                    // 4 * 5e6 + 2e6 = 2.2e7. The bid remainder, 3e7 - 2.2e7 = 8e6, equals the 2 *
                    // 5e6 - 2e6 expected in tier 2.
                    Trade trade = prepareTrade(getBidTierLimit() * 4 + offset, true, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;

                    // Tiers 0 and 1 must be exactly zero after the trade.
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), 0d) ;
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), 0d) ;
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), getBidTierLimit() * 2 - offset) ;

                }
                else
                {
                    // 4 * 6e6 + 2e6 = 2.6e7. The offer remainder, 3.6e7 - 2.6e7 = 1e7, equals the
                    // 2 * 6e6 - 2e6 expected in tier 2.
                    Trade trade = prepareTrade(getOfferTierLimit() * 4 + offset, false, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;

                     assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), 0d) ;
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), 0d) ;
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), getOfferTierLimit() * 2 - offset) ;
                }

                // A 2.2 second wait, the same as in the lowest-tier variant, so at least one
                // regeneration step can run before the checks.
                sleepFor(2200) ;

                if (i % 2 == 0)
                {
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);

                    // The lower tiers must still be exactly zero while tier 2 is strictly above
                    // its post-trade value, so any regenerated limit is expected to appear in tier
                    // 2 only.
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), 0d) ;
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), 0d) ;
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2) > getBidTierLimit() * 2 - offset, true) ;
                }
                else
                {
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);

                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), 0d) ;
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), 0d) ;
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2) > getOfferTierLimit() * 2 - offset, true) ;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace() ;
            fail("inside testMultiTierPriceRegenerationFromHighestTierWithReplenishment") ;
        }
    }



    public void testMultiTierPriceRegenerationFromLowestTierWithoutReplenishment()
    {
        init() ;
        try
        {
            log("lowestNoReplenishParams size : " + lowestNoReplenishParams.size()) ;

            // only handle this kind of tests when number of tiers are three
            if (numberOfTiers != 3)
                return;

            // Three tiers, no replenishment. Two trades on one side, the first just over three
            // tier sizes and the second one tier size. Declining the first trade is then expected
            // to split the returned amount between tiers 1 and 2 as the assertions state.
            for (int i = 0; i < lowestNoReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = lowestNoReplenishParams.get(i) ;
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[i] ;

                org1.setPriceRegenerationParameters(prcRegenParam) ;
                double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit()) ;
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier()) ;

                // keep a regeneration handler in the test case to verify BIDs/OFRs after trades
                TestRegenerationHandler testHandler = new TestRegenerationHandler() ;
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // offset 3000 gives bidAmt = 15,003,000 and offerAmt = 18,003,000.
                double offset = 3000;
                double bidAmt = getBidTierLimit() * 3 + offset ;
                double offerAmt = getOfferTierLimit() * 3 + offset ;

                if (i % 2 == 0)
                {
                    // Even positions trade bid and odd positions trade offer. Both branches take,
                    // take again and then decline the first trade.
                    Trade trade1 = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;

                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), getBidTierLimit()) ;
                    // The bid remainder is 3e7 - 15,003,000 = 14,997,000, expected in both tiers 1
                    // and 2, while tier 0 keeps 5e6.
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), getBidLimit() - bidAmt) ;
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), getBidLimit() - bidAmt) ;

                    // A second bid trade of one tier size, 5e6.
                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1) ;
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler) ;

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration() ;
                    log("After  second bid trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true) ;

                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0), prcRegen2.getBidTierLimit(0), getBidTierLimit()) ;
                    // Both upper tiers drop by the second trade, to 14,997,000 - 5e6 = 9,997,000,
                    // and tier 0 is still 5e6.
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1), prcRegen2.getBidTierLimit(1), getBidLimit() - bidAmt - getBidTierLimit()) ;  // second trade
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2), prcRegen2.getBidTierLimit(2), getBidLimit() - bidAmt - getBidTierLimit()) ;

                    // Declining the first trade, the larger one, while the second stays open.
                    svc.stopPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration() ;
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    // Expected after the decline: tier 0 at 5e6, tier 1 at getBidLimit(2) = 1.5e7,
                    // and tier 2 at 3e7 - 5e6 = 2.5e7, the total less the open second trade.
                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0), prcRegen3.getBidTierLimit(0), getBidTierLimit()) ;
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1), prcRegen3.getBidTierLimit(1), getBidLimit(2)) ;
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2), prcRegen3.getBidTierLimit(2), getBidLimit() - getBidTierLimit()) ;
                }
                else
                {
                    // Offer mirror: 18,003,000 taken leaves 3.6e7 - 18,003,000 = 17,997,000 in
                    // tiers 1 and 2, and tier 0 keeps 6e6.
                    Trade trade1 = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;

                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), getOfferTierLimit()) ;
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), getOfferLimit() - offerAmt) ;
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), getOfferLimit() - offerAmt) ;

                    // A second offer trade of one offer tier size, 6e6, leaving 11,997,000 in
                    // tiers 1 and 2.
                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1) ;
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler) ;

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration() ;
                    log("After  second offer trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true) ;

                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0), prcRegen2.getOfferTierLimit(0), getOfferTierLimit()) ;
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1), prcRegen2.getOfferTierLimit(1), getOfferLimit() - offerAmt - getOfferTierLimit()) ;  // second trade
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2), prcRegen2.getOfferTierLimit(2), getOfferLimit() - offerAmt - getOfferTierLimit()) ;

                    svc.stopPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration() ;
                    log("After declining first offer trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0), prcRegen3.getOfferTierLimit(0), getOfferTierLimit()) ;
                    // After declining the first offer trade: tier 1 at getOfferLimit(2) = 1.8e7
                    // and tier 2 at 3.6e7 - 6e6 = 3e7.
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1), prcRegen3.getOfferTierLimit(1), getOfferLimit(2)) ;
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2), prcRegen3.getOfferTierLimit(2), getOfferLimit() - getOfferTierLimit()) ;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace() ;
            fail("inside testMultiTierPriceRegenerationFromLowestTierWithoutReplenishment") ;
        }
    }



    public void testMultiTierPriceRegenerationFromHighestTierWithoutReplenishment()
    {
        init() ;
        try
        {
            log("highestNoReplenishParams size : " + highestNoReplenishParams.size()) ;

            // only handle this kind of tests when number of tiers are three
            if (numberOfTiers != 3)
                return;

            // Three tiers, no replenishment, highest tier first. Each trade empties tiers 0 and 1
            // and leaves the remainder in tier 2. Declining the first trade is then expected to
            // refill tiers 1 and 2 to the values stated below.
            for (int i = 0; i < highestNoReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = highestNoReplenishParams.get(i) ;
                log("testPriceRegenerationFromHighestTierWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[i] ;

                org1.setPriceRegenerationParameters(prcRegenParam) ;
                double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit()) ;
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier()) ;

                // keep a regeneration handler in the test case to verify BIDs/OFRs after trades
                TestRegenerationHandler testHandler = new TestRegenerationHandler() ;
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // offset is one bid tier less 2000, 4,998,000. The bid trade is 1.5e7 + 4,998,000
                // = 19,998,000. The offer trade uses the same bid-based offset: 1.8e7 + 4,998,000
                // = 22,998,000.
                double offset = getBidTierLimit() - 2000;
                double bidAmt = getBidTierLimit() * 3 + offset ;
                double offerAmt = getOfferTierLimit() * 3 + offset ;

                if (i % 2 == 0)
                {
                     // Even positions trade bid and odd positions trade offer.
                     Trade trade1 = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), 0d) ;
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), 0d) ;
                    // The bid remainder 3e7 - 19,998,000 = 10,002,000 equals 3 * 5e6 - offset and
                    // is expected entirely in tier 2.
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), getBidTierLimit() * 3 - offset) ;


                    // A second bid trade of one tier size, 5e6. Tier 2 should fall to 2 * 5e6 -
                    // offset = 5,002,000.
                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1) ;
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler) ;

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration() ;
                    log("After  second bid trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true) ;
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0), prcRegen2.getBidTierLimit(0), 0d) ;
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1), prcRegen2.getBidTierLimit(1), 0d) ;
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2), prcRegen2.getBidTierLimit(2), getBidTierLimit() * 2 - offset) ;

                    // The first, larger trade is declined while the 5e6 trade stays open.
                    svc.stopPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration() ;
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0), prcRegen3.getBidTierLimit(0), 0d) ;
                    // Expected after the decline: tier 0 at 0, tier 1 at 2 * 5e6 = 1e7, and tier 2
                    // at 5 * 5e6 = 2.5e7, which is the bid total less the open 5e6 trade.
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1), prcRegen3.getBidTierLimit(1), getBidTierLimit() * 2) ;
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2), prcRegen3.getBidTierLimit(2), getBidTierLimit() * 5) ;
                }
                else
                {
                    // Offer mirror: 22,998,000 taken leaves 3.6e7 - 22,998,000 = 13,002,000, which
                    // is 3 * 6e6 - offset, all in tier 2.
                    Trade trade1 = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), 0d) ;
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), 0d) ;
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), getOfferTierLimit() * 3 - offset) ;


                    // A second offer trade of 6e6 takes tier 2 down to 2 * 6e6 - offset =
                    // 7,002,000.
                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1) ;
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler) ;

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration() ;
                    log("After  second offer trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true) ;
                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0), prcRegen2.getOfferTierLimit(0), 0d) ;
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1), prcRegen2.getOfferTierLimit(1), 0d) ;
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2), prcRegen2.getOfferTierLimit(2), getOfferTierLimit() * 2 - offset) ;

                    svc.stopPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration() ;
                    log("After declining first offer trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0), prcRegen3.getOfferTierLimit(0), 0d) ;
                    // After the decline: tier 1 at 2 * 6e6 = 1.2e7 and tier 2 at 5 * 6e6 = 3e7,
                    // which is the offer total less the open 6e6 trade.
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1), prcRegen3.getOfferTierLimit(1), getOfferTierLimit() * 2) ;
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2), prcRegen3.getOfferTierLimit(2), getOfferTierLimit() * 5) ;

                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace() ;
            fail("inside testMultiTierPriceRegenerationFromHighestTierWithoutReplenishment") ;
        }
    }


    //------------------------------------------------------------------------
    // Test Cases - fixedamount workflows
    //------------------------------------------------------------------------

    public void testMultiTierPriceRegenerationFixedAmount() {
        // Fixed-amount replenishment. Even positions trade bid and odd positions trade offer, each
        // for 1e6 less than the trading limit. After each roughly two second pause the traded side
        // must have regained exactly one more step of the inherited amount.
        init();
        try {
            log("testPriceRegenerationFixedAmount - nettingRegenParams size : " + fixedAmountReplenishParams.size());
            for (int idx = 0; idx < fixedAmountReplenishParams.size(); idx++) {
                final PriceRegenerationParameters prcRegenParam = fixedAmountReplenishParams.get(idx);
                log("testPriceRegenerationFixedAmount - prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[idx];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Side chosen by position; tradingLimit below is then that side's full total.
                final boolean isBid = (idx % 2 == 0);
                // 1e6 below the trading limit, 2.9e7 with three tiers, so the traded side keeps
                // 1e6 on the bid side and more on the offer side.
                double amt1 = getTradingLimit() - 1E06;
                double tradingLimit = isBid ? getBidLimit() : getOfferLimit();
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // 2.05 seconds is expected to let exactly one step run. The limit must equal the
                // side total minus amt1 plus one amount. With three tiers on the bid side that is
                // 1e6 + amount.
                sleepFor(2050L);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen2);
                double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit();
                assertEquals("limit : " + limit, limit, tradingLimit + amount - amt1);

                // Another 2.05 seconds must add exactly one more step, giving total - amt1 + 2 *
                // amount.
                sleepFor(2050L);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit();
                log("After 2 more seconds : " + prcRegen3);
                assertEquals("limit : " + limit, limit, tradingLimit + amount * 2  - amt1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFixedAmount");
        }
    }


    //------------------------------------------------------------------------
    // Test Cases - fixed time workflows
    //------------------------------------------------------------------------

    public void testMultiTierPriceRegenerationFixedTime() {
        // Fixed-time replenishment. The traded amount is spread evenly over the steps in the
        // interval. After each roughly two second pause the traded side must have regained exactly
        // one more equal share.
        init();
        try {
            log("fixedTimeReplenishParams size : " + fixedTimeReplenishParams.size());
            for (int idx = 0; idx < fixedTimeReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = fixedTimeReplenishParams.get(idx);
                // The facade is fetched from the parameters by a string key and cast; it supplies
                // the frequency that decides how many steps the interval holds.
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
                // 1000 below the trading limit, 29,999,000 with three tiers.
                double amt1 = (getTradingLimit() - 1000);
                // The number of steps is interval / frequency, and each step returns amt1 divided
                // by that number. For example, with ten steps and three tiers each step returns
                // 2,999,900.
                double replenishAmt = amt1 / (prcRegenParam.getInterval() / facade.getPeriodicFixedTimeRegenerationFrequency());
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // After 2.05 seconds exactly one share must have returned: total + replenishAmt -
                // amt1.
                sleepFor(2050L);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen2);
                double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit();
                assertEquals("limit : " + limit + " prcRegenParam : " + prcRegenParam.getDisplayKey()
                        + " replenishAmt : " + replenishAmt,
                        limit, tradingLimit + replenishAmt - amt1);
                // Another 2.05 seconds must add a second share, giving total + 2 * replenishAmt -
                // amt1.
                sleepFor(2050L);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit();
                log("After 2 more seconds : " + prcRegen3);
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
        // Netting with interval replenishment. A trade is taken, the tier sizes are raised by 2000
        // part way through regeneration, and after the full interval the cached event must show
        // the new, higher totals on both sides. Declining the original trade afterwards is
        // expected to leave those totals in place.
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int idx = 0; idx < nettingReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(idx);
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-amount sets are left out because the waits below count steps of interval /
                // frequency, which only applies to interval-based regeneration.
                if (!facade.isPeriodicFixedAmountRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    final String ccyPair = currencyPairs[idx];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                    // A separate handler per parameter set keeps each pair's captured regeneration
                    // apart.
                    final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    final boolean isBid = (idx % 2 == 0);


                    double offset = 2000.0;
                    // With more than one tier the trade is one tier size plus 2000, so 5,002,000
                    // on the bid side or 6,002,000 on the offer side; with one tier it is the tier
                    // size minus 2000.
                    double amt1 = ((numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset)));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    // Steps in one interval, with integer division of the inherited ints.
                    // initialRegenDone is the larger half: 5 steps give 5 - 2 = 3, and 4 steps
                    // give 2.
                    int regenCount = interval / frequency;
                    int initialRegenDone = regenCount - (regenCount / 2);

                    // Frequency is multiplied by 1000 to give milliseconds. The extra 100 ms lets
                    // the last of these steps finish before the limits change.
                    sleepFor((initialRegenDone * frequency * 1000) + 100);

                    // The new tier sizes are 2000 larger, 5,002,000 and 6,002,000.
                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    final double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                    // The remaining steps plus 150 ms, so that together with the first sleep the
                    // whole interval has passed.
                    sleepFor(((regenCount - initialRegenDone) * frequency * 1000) + 150);
                    // The event is read straight from the singleton cache, keyed by the two short
                    // names and the currency pair, instead of through the handler.
                    PriceRegenerationEvent prcRegenEvent =
                            PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // getLimit scales the new tier size by the same factor as the totals: with
                    // three tiers, 6 * 5,002,000 = 30,012,000 for bid and 6 * 6,002,000 =
                    // 36,012,000 for offer.
                    assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

                    // The trade that started regeneration is declined only after the raised limits
                    // have fully regenerated.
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
        // Same scenario as the interval increase test, but the tier sizes drop by 2000. After the
        // full interval the cached event must show the lower totals, with no leftover from the
        // trade or from the higher starting limits.
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int idx = 0; idx < nettingReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(idx);
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // As in the increase test, only sets that are not fixed-amount are used, because
                // the sleep arithmetic is based on steps.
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
                    // The same trade size rule as in the increase test: one tier plus 2000 when
                    // tiered, one tier minus 2000 otherwise.
                    double amt1 = ((numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset)));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = interval / frequency;
                    // With integer division, 3 steps give 3 - 1 = 2 initial steps before the
                    // limits are lowered.
                    int initialRegenDone = regenCount - (regenCount / 2);

                    sleepFor((initialRegenDone * frequency * 1000) + 100);

                    // Lowered tier sizes: 4,998,000 and 5,998,000.
                    double newBidTierLimit = getBidTierLimit() - 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() - 2000.0;
                    final double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                    // Waits out the remaining steps plus 150 ms so regeneration is complete before
                    // the event is read.
                    sleepFor(((regenCount - initialRegenDone) * frequency * 1000) + 150);

                    PriceRegenerationEvent prcRegenEvent =
                            PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("event : " + prcRegenEvent);
                    // With three tiers the expected totals are 6 * 4,998,000 = 29,988,000 for bid
                    // and 6 * 5,998,000 = 35,988,000 for offer.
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
        // Netting with amount-based replenishment. The tier sizes are raised by 2000 part way
        // through, then a flat 20 second wait replaces the step arithmetic. The cached event must
        // end at the raised totals.
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int idx = 0; idx < nettingReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(idx);
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Here fixed-time sets are excluded instead, so only amount-based sets run.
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
                    // The same trade size rule as in the interval tests.
                    double amt1 = ((numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)) : (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset)));
                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    final boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    int regenCount = interval / frequency;
                    int initialRegenDone = regenCount - (regenCount / 2);

                    // Still sleeps through the larger half of interval / frequency steps before
                    // raising the limits, so the change lands part way through regeneration.
                    sleepFor((initialRegenDone * frequency * 1000) + 100);

                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    final double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                    // A flat 20 seconds, because the number of amount-based steps depends on the
                    // replenishment amount, not on the interval.
                    sleepFor(20000);

                    PriceRegenerationEvent prcRegenEvent =
                            PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // Both sides must end at getLimit of the raised tier sizes, 30,012,000 and
                    // 36,012,000 with three tiers.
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
        // Netting with amount-based replenishment and tier sizes lowered by 2000 part way through.
        // After 20 seconds the cached event must show the lowered totals on both sides.
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int idx = 0; idx < nettingReplenishParams.size(); idx++) {

                final PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(idx);
                PriceRegenerationParametersFacade facade =
                        (PriceRegenerationParametersFacade) prcRegenParam.
                        getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-time sets are skipped, as in the amount increase test.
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
                    // The lowered limits are applied while the trade's regeneration is still
                    // running.
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                    sleepFor(20000);

                    PriceRegenerationEvent prcRegenEvent =
                            PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // Expected: 29,988,000 for bid and 35,988,000 for offer with three tiers.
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
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNettingAmount");
        }
    }


    /**
     * No netting with interval replenishment and tier sizes raised by 2000 part way through. The
     * cached event must end at the raised totals, and declining the trade is expected to leave
     * them unchanged.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingInterval() {
        init();
        try {
            log("noNettingReplenishParams size : "+noNettingReplenishParams.size());

            for (int index = 0; index < noNettingReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // Fixed-amount sets are skipped because the waits count steps of the interval.
                if (!facade.isPeriodicFixedAmountRegeneration()) { // only the interval type
                    log("prcRegenParam : "+prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1]
                        , isMultiTier());
                    // Uses the inherited nested handler type by its qualified name; it is the same
                    // TestRegenerationHandler used elsewhere.
                    PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index%2 == 0;
                    double offset = 2000.0;
                    // Bid for even positions and offer for odd positions, with a trade just above
                    // one tier when tiered or just below it when not.
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    // Sleeps through the larger half of the steps plus 100 ms before changing the
                    // limits.
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // Then sleeps through the rest of the interval plus 150 ms.
                    sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // With three tiers the expected totals are 30,012,000 for bid and 36,012,000
                    // for offer.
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
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingInterval");
        }
    }


    /**
     * No netting with interval replenishment and tier sizes lowered by 2000 part way through. Both
     * sides must end at the lowered totals.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingInterval() {
        init();
        try {
            log("noNettingReplenishParams size : "+noNettingReplenishParams.size());

            for (int index = 0; index < noNettingReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // The interval-only filter used by the interval variants.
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
                    // The same trade size rule: one tier plus or minus 2000 depending on whether
                    // tiers are in use.
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    // Lowered sizes: 4,998,000 for bid and 5,998,000 for offer.
                    double newBidTierLimit = getBidTierLimit() - 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() - 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // The rest of the interval plus 150 ms, after which regeneration must be
                    // complete.
                    sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // With three tiers the expected totals are 29,988,000 for bid and 35,988,000
                    // for offer.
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
     * No netting with amount-based replenishment, tier sizes raised by 2000 part way through, then
     * a flat 20 second wait. The cached event must show the raised totals.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseNoNettingAmount() {
        init();
        try {
            log("noNettingReplenishParams size : "+noNettingReplenishParams.size());

            for (int index = 0; index < noNettingReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // Only sets that are not fixed-time run, so the amount-based path is exercised.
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
                    // The same trade size rule as the other limit-change tests.
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    // The first wait still uses the interval step count so the change comes part
                    // way through regeneration.
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // A flat 20 seconds lets amount-based steps finish whatever their count.
                    sleepFor(20000);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // The raised totals again: 30,012,000 and 36,012,000 with three tiers.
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
     * No netting with amount-based replenishment and tier sizes lowered by 2000 part way through.
     * After 20 seconds the event must show the lowered totals.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseNoNettingAmount() {
        init();
        try {
            log("noNettingReplenishParams size : "+noNettingReplenishParams.size());

            for (int index = 0; index < noNettingReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // Only sets that are not fixed-time.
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
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    // Lowered sizes 4,998,000 and 5,998,000, applied while regeneration is
                    // running.
                    double newBidTierLimit = getBidTierLimit() - 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() - 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    sleepFor(20000);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // Expected totals are 29,988,000 and 35,988,000 with three tiers.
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
     * Independent liquidity with interval replenishment and tier sizes raised by 2000 part way
     * through. The event must end at the raised totals after the full interval.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseIndependentInterval() {
        init();
        try {
            log("independentReplenishParams size : "+independentReplenishParams.size());

            for (int index = 0; index < independentReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");

                // Interval-based sets only, because the waits are computed from interval /
                // frequency.
                if (!facade.isPeriodicFixedAmountRegeneration()) { // only the interval type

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
                    // Bid for even positions and offer for odd ones. Only the traded side is
                    // reduced because the sides are independent.
                    double amt1 = (numberOfTiers > 1) ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) : (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

                    Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : "+prcRegen1+" isBid : "+isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

                    int regenCount = interval/frequency;
                    int initialRegenDone = regenCount - regenCount/2;
                    // Larger half of the steps plus 100 ms before the change.
                    sleepFor(initialRegenDone * frequency * 1000 + 100);
                    double newBidTierLimit = getBidTierLimit() + 2000.0;
                    double newOfferTierLimit = getOfferTierLimit() + 2000.0;
                    double[][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1]
                        , isMultiTier());
                    // Remaining steps plus 150 ms.
                    sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                    log("After full regeneration. event : " + prcRegenEvent);
                    // Both sides, including the side that was never traded, must equal getLimit of
                    // the raised tier size.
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

	
    /**
     * Test Fixed Interval Regen
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseIndependentInterval()
    {
        // Independent liquidity with interval replenishment and tier sizes lowered by 2000 part
        // way through. After the full interval the event must show the lowered totals.
        init();
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());

            for (int index = 0; index < independentReplenishParams.size(); index++)
            {
            	PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
            	PriceRegenerationParametersFacade	facade	= (PriceRegenerationParametersFacade)prcRegenParam.getFacade ("PRICE_REGENERATION_PARAMETERS_FACADE");
            	// Here the filter skips with continue instead of wrapping the body in an if;
            	// fixed-amount sets are still the ones left out.
            	if(facade.isPeriodicFixedAmountRegeneration()) continue;
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                boolean isBid = (index % 2 == 0);

                // Take a trade to reduce available limit from trading limit
                double offset = 2000.0;
                // The same trade size rule: one tier plus 2000 when tiered, minus 2000 otherwise.
                double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)): (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : "  +isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                // Sleep to trigger one regen. Or it might trigger multiple ones
                int regenCount = interval/frequency;
                int initialRegenDone = regenCount-(regenCount/2);
                // For example, 5 steps at a frequency of 1 give (5 - 2) * 1 * 1000 + 100 = 3100
                // ms.
                int sleep = (initialRegenDone*frequency*1000)+100;
                sleepFor(sleep);

                // Reduce the trading limit
                double newBidTierLimit = getBidTierLimit()-(2000);
                double newOfferTierLimit = getOfferTierLimit()-(2000);
                // The limits array is reused for the lowered sizes, 4,998,000 and 5,998,000.
                limits = prepareQuoteLimits(newBidTierLimit,  newOfferTierLimit);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                // Sleep till the full regen interval
                int remainingWait = (regenCount-initialRegenDone)*frequency*1000+150;
                // With 5 steps at a frequency of 1: (5 - 3) * 1 * 1000 + 150 = 2150 ms, completing
                // the interval.
                sleepFor(remainingWait);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                    org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit  = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                // Boxed comparisons are exact, so 29,988,000 and 35,988,000 with three tiers must
                // match to the last bit.
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

                svc.stopPriceRegeneration(trade, testHandler);

                log("After declining the original trade. Event : " + prcRegenEvent);

                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseIndependentInterval");
        }
    }


    /**
     * Test Fixed Amount Regen
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseIndependentAmount()
    {
        // Independent liquidity with amount-based replenishment. The raised tier sizes arrive
        // through a quote rather than as bare limit arrays. After 20 seconds both sides must show
        // the raised totals.
        init();
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());

            for (int index = 0; index < independentReplenishParams.size(); index++)
            {
            	PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
            	PriceRegenerationParametersFacade	facade	= (PriceRegenerationParametersFacade)prcRegenParam.getFacade ("PRICE_REGENERATION_PARAMETERS_FACADE");
            	// Fixed-time sets are skipped so only amount-based ones run.
            	if(facade.isPeriodicFixedTimeRegeneration()) continue;
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                boolean isBid = (index % 2 == 0);

                // Take a trade to reduce available limit from trading limit
                double offset = 2000.0;
                // The same trade size rule as the other limit-change tests.
                double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)): (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : "  +isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                // Sleep to trigger one regen. Or it might trigger multiple ones
                int regenCount = interval/frequency;
                int initialRegenDone = regenCount-(regenCount/2);
                int sleep = (initialRegenDone*frequency*1000)+100;
                // The larger half of the interval steps plus 100 ms before the new limits come in.
                sleepFor(sleep);

                // Increase the trading limit
                double newBidTierLimit = getBidTierLimit()+(2000);
                double newOfferTierLimit = getOfferTierLimit()+(2000);
                // Unlike the interval variants, the new sizes are delivered as a prepared quote
                // through the quote form of applyPriceRegenerationRules.
                svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());

                // Sleep
                sleepFor(20000L);

                // After the 20 second wait the event is read from the cache and both sides must
                // equal getLimit of the raised sizes.
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                    org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit  = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

                svc.stopPriceRegeneration(trade, testHandler);

                log("After declining the original trade. Event : " + prcRegenEvent);

                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseIndependentAmount");
        }
    }


    /**
     * Test Fixed Amount Regen
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseIndependentAmount()
    {
        // Independent liquidity with amount-based replenishment and tier sizes lowered by 2000
        // through a quote. After 20 seconds both sides must show the lowered totals.
        init();
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());

            for (int index = 0; index < independentReplenishParams.size(); index++)
            {
            	PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
            	PriceRegenerationParametersFacade	facade	= (PriceRegenerationParametersFacade)prcRegenParam.getFacade ("PRICE_REGENERATION_PARAMETERS_FACADE");
            	// Only sets that are not fixed-time are used.
            	if(facade.isPeriodicFixedTimeRegeneration()) continue;
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                boolean isBid = (index % 2 == 0);

                // Take a trade to reduce available limit from trading limit
                double offset = 2000.0;
                // The same trade size rule as the other limit-change tests.
                double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)): (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : "  +isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                // Sleep to trigger one regen. Or it might trigger multiple ones
                int regenCount = interval/frequency;
                int initialRegenDone = regenCount-(regenCount/2);
                int sleep = (initialRegenDone*frequency*1000)+100;
                sleepFor(sleep);

                // Decrease the trading limit
                double newBidTierLimit = getBidTierLimit()-2000;
                double newOfferTierLimit = getOfferTierLimit()-2000;
                // The lowered sizes, 4,998,000 and 5,998,000, are delivered as a quote rather than
                // as bare arrays.
                svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());

                // Sleep
                sleepFor(20000L);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                    org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit  = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                // With three tiers both sides must equal exactly 29,988,000 and 35,988,000.
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

                svc.stopPriceRegeneration(trade, testHandler);

                log("After declining the original trade. Event : " + prcRegenEvent);

                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseIndependentAmount");
        }
    }



    public void testMultiTierPriceRegenerationWithGreaterAmount()
    {
        // Builds its own parameter set with a replenishment amount of 1e7, larger than the trade.
        // One regeneration step must therefore be pending after the take, and after 20 seconds
        // both sides must be full.
        init();
        try
        {
            log("Inside testMultiTierPriceRegenerationWithGreaterAmount");

            // Made from inherited flags (replenish, lowest, indepedent), a 0, the inherited
            // frequency, and an amount of 1e7.
            PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters("test", replenish, lowest,
            																		indepedent, 0, frequency, (double) 10000000);

            // Only the first currency pair is used, since there is a single parameter set.
            String ccyPair = currencyPairs[0];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);

            // Take a trade to reduce available limit from trading limit
            double offset = 2000000;
            // 5e6 + 2e6 = 7e6 when tiered, or 5e6 - 2e6 = 3e6 with one tier.
            double amt1 = (numberOfTiers > 1) ? getBidTierLimit() + offset : getBidTierLimit() - offset;
            Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
            boolean result1 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            // ceil(7e6 / 1e7) = 1, so a single pending regeneration is expected even though the
            // step is larger than the trade.
            assertEquals("Check regen count. It should be at least one. " + prcRegen1.getPendingRegenerations(),
                new Integer(1), new Integer(prcRegen1.getPendingRegenerations()));

            // Sleep
            sleepFor(20000L);
            // After 20 seconds both sides must equal their full totals exactly.
            PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
            log("prcRegen after 20 seconds. " + prcRegen2);
            assertEquals("availBidLimit " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit()));
            assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithGreaterAmount");
        }
    }


    /**
     * Test Pending Regenerations Count without replenishment
     */
    public void testMultiTierPriceRegenerationPendingRegenerationsCountWithoutReplenishment()
    {
        // For every set without replenishment, a one-tier bid trade must leave zero pending
        // regenerations.
        init();
        try
        {
            log("nettingRegenParams size : " + noNettingRegenParams.size());

            // The loop runs over noReplenishRegenParams, taking each set by position from a
            // freshly built array.
            for (int index = 0; index < noReplenishRegenParams.size(); index++)
            {

                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[index];

                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Take a trade to reduce available limit
                Trade trade = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                // The boolean result is not asserted here; only the pending regeneration count is
                // checked.
                svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                // Boxed with new Integer so the Object form of assertEquals compares the values.
                assertEquals("Pending Regenerations count should be zero.  " + prcRegen1.getPendingRegenerations(),
                    new Integer(0), new Integer(prcRegen1.getPendingRegenerations()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationPendingRegenerationsCountWithoutReplenishment");
        }
    }



    /**
     * Test Pending Regenerations Count for Fixed Amount Regen
     */
    public void testMultiTierPriceRegenerationFixedAmountPendingRegenerationsCount()
    {
        // Fixed-amount replenishment with five pairs of step and trade amounts. The pending count
        // must equal the number of steps needed to give the trade back, and it must fall to zero
        // after that many periods.
        init();
        // Parallel arrays: entry N of each is used together, with currencyPairs[N], so at least
        // five currency pairs are needed.
        double[] regenAmounts = new double[] {1122.34, 2300.56, 3000, 4000, 7878.98};
        double[] replenishAmounts = new double[] {3456.66, 4567.77, 3000.02, 4000.01, 4678.9};
        try
        {
            // Loop for all amounts
            for (int index = 0; index < regenAmounts.length; index++)
            {
                log("Inside testMultiTierPriceRegenerationFixedAmountPendingRegenerationsCount");
                double regenAmt = regenAmounts[index];
                double replenishAmt = replenishAmounts[index];
                // Each pass builds a fresh parameter set whose fixed replenishment step is
                // regenAmt.
                PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters("test", replenish, lowest,
                    indepedent, 0, frequency, regenAmt);

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Take a trade
                int regenCount = (int)Math.ceil((replenishAmt-0.001)/regenAmt);
                // regenCount is ceil((trade - 0.001) / step). For the five pairs: 3456.659 /
                // 1122.34 = 3.08 gives 4; 4567.769 / 2300.56 = 1.99 gives 2; 3000.019 / 3000 gives
                // 2; 4000.009 / 4000 gives 2; 4678.899 / 7878.98 = 0.59 gives 1. The 0.001 stops
                // an exact multiple rounding up: 3000.0 / 3000 would give 1.
                log("Calculated regen count : " + regenCount + " replenishAmt : " + replenishAmt + " regenAmt : " +
                    regenAmt);

                // The trade amount is the replenishment amount, so the whole of it must be
                // regenerated.
                Trade trade = prepareTrade(replenishAmt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                // The pending count reported straight after the take must equal the ceiling
                // computed above.
                assertEquals("Check regen count. " + prcRegen1.getPendingRegenerations(), new Integer(regenCount),
                    new Integer(prcRegen1.getPendingRegenerations()));

                // Wait for full regeneration
                int wait = regenCount*frequency*1000+100;
                // One frequency period per step, in milliseconds, plus 100 ms; for example 4 steps
                // at a frequency of 1 give 4100 ms.
                sleepFor(wait);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("prcRegen after 20 seconds. " + prcRegen2);
                // Passes as long as each side is not more than 0.001 above its full total,
                // allowing for the fractional step amounts.
                assertEquals("availBidLimit " + prcRegen2.getBidLimit(), true,  prcRegen2.getBidLimit() -
                    getBidLimit() <= 0.001);
                assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), true,  prcRegen2.getOfferLimit() -
                    getOfferLimit() <= 0.001);
                // Once every step has run, no regeneration may remain pending.
                assertEquals("Check regen count. " + prcRegen2.getPendingRegenerations(), new Integer(0),
                    new Integer(prcRegen2.getPendingRegenerations()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFixedAmountPendingRegenerationsCount");
        }

    }



    public void testMultiTierPriceRegenerationEventCache()
    {
        // Registers every currency pair under two organisations with their own trading parties.
        // The cache must then show two providers, one trading party for org1, and one currency
        // pair entry per pair for each organisation.
        init();
        try
        {
            // First set of parameters
            int size = currencyPairs.length;
            // org1 gets one fixed parameter set, from the inherited fields, for every currency
            // pair.
            for (int index = 0; index < size; index++)
            {
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(noReplenishHighestNettingInterval);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            }

            // Second set of parameters
            for (int index = 0; index < size; index++)
            {
                String ccyPair = currencyPairs[index];
                // org2 gets a different set, so the cache holds entries under two providers.
                org2.setPriceRegenerationParameters(noReplenishHighestNettingAmt);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org2, org2Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            }

            // Assert at provider level
            Collection providers = PriceRegenerationEventCacheC.getInstance().getProviders();
            // getProviders must return exactly two entries, one for each organisation used above.
            log("providers : " + providers);
            assertEquals("Number of providers", new Integer(2), new Integer(providers.size()));

            // Assert at the trading parties
            Collection tradingParties = PriceRegenerationEventCacheC.getInstance().getTradingParties(org1.getShortName());
            log("trading parties : " + tradingParties);
            // org1 traded only against org1Tp1, so it must have a single trading party.
            assertEquals("trading parties", new Integer(1), new Integer(tradingParties.size()));

            // Assert at trading party level
            Collection org1CcyPairs = PriceRegenerationEventCacheC.getInstance().getCurrencyPairs(
                org1.getShortName(), org1Tp1.getShortName());
            Collection org2CcyPairs = PriceRegenerationEventCacheC.getInstance().getCurrencyPairs(
                org2.getShortName(), org2Tp1.getShortName());
            log("org1CcyPairs : " + org1CcyPairs + " org2CcyPairs : " + org2CcyPairs);
            // Each organisation must hold one entry per currency pair, since the loops above
            // covered all of them.
            assertEquals("Number of org1CcyPairs", new Integer(size), new Integer(org1CcyPairs.size()));
            assertEquals("Number of org2CcyPairs", new Integer(size), new Integer(org2CcyPairs.size()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationEventCache");
        }
    }


    public void testMultiTierPriceRegenerationSingleTierNoNettingWithoutReplenishment()
    {
        // Switches to one tier, then checks no-netting arithmetic with explicit amounts: three
        // trades reduce both sides, and declining the first gives its amount back to both.
        init();

        // The tier count is lowered for this test only and set back to three at the end.
        setNumberOfTiers(1);
        try
        {
            log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
            for(int i=0; i < noNettingNoReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                // A limit of 1e7 is passed for both sides as the tier size, so with one tier both
                // totals start at 1e7.
                double limit = 10000000;
                double[][] limits = prepareQuoteLimits(limit, limit);

                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                //Take bid side trading limit
                double amt1 = 4000000;
                // 4e6 on the bid side: both sides fall to 1e7 - 4e6 = 6e6.
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result1, true);

                assertEquals("Bid limit : " + prcRegen1.getBidLimit(),
                        prcRegen1.getBidLimit(), limit - amt1);

                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(),
                        prcRegen1.getOfferLimit(), limit - amt1);

                //Take bid side trading limit
                double amt2 = 2000000;
                // A second bid trade of 2e6 leaves both sides at 4e6.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, true, ccyPair, org1, org1Tp1), testHandler);

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();

                log("After bid trade, prcRegen : " + prcRegen2);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result2, true);

                assertEquals("Bid limit : " + prcRegen2.getBidLimit(),
                        prcRegen2.getBidLimit(), limit - amt1 - amt2);

                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(),
                        prcRegen2.getOfferLimit(), limit - amt1 - amt2);

                //Take Offer side trading limit
                double amt3 = 3000000;
                // An offer trade of 3e6 still lowers both sides without netting, leaving 1e6.
                boolean result3 = svc.startPriceRegeneration(prepareTrade(amt3, false, ccyPair, org1, org1Tp1), testHandler);

                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();

                log("After offer trade, prcRegen : " + prcRegen3);

                assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result3, true);

                assertEquals("Bid limit : " + prcRegen3.getBidLimit(),
                        prcRegen3.getBidLimit(), limit - (amt1 + amt2 + amt3));

                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(),
                        prcRegen3.getOfferLimit(), limit - (amt1 + amt2 + amt3));

                // Declining the first 4e6 trade returns it to both sides: 1e7 - 2e6 - 3e6 = 5e6.
                svc.stopPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();

                log("After decline trade, prcRegen : " + prcRegen4);

                assertEquals("Bid limit : " + prcRegen4.getBidLimit(),
                        prcRegen4.getBidLimit(), limit - amt2 - amt3);

                assertEquals("Offer limit : " + prcRegen4.getOfferLimit(),
                        prcRegen4.getOfferLimit(), limit - amt2 - amt3);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationSingleTierNoNettingWithoutReplenishment");
        }
        // Restores three tiers for later tests. The statement sits after the try and catch, so it
        // runs on normal completion and after a caught exception.
        setNumberOfTiers(3);
    }


    public void testMultiTierPriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit()
    {
        // Lowering the limits while regeneration is pending must neither call the handler again
        // nor cancel the pending regeneration.
        init();

        // Sets three tiers explicitly so the small limits below are split over a known number of
        // tiers.
        setNumberOfTiers(3);

        int i=0;
        try
        {
            for(; i < replenishRegenParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];

                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                // A small tier size of 5000 keeps the numbers readable: a 2000 trade leaves room
                // on the side.
                double[][] limits = prepareQuoteLimits(5000, 5000);
                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Trade trade = prepareTrade(2000, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result1, true);
                // Exactly one handler call is expected for the take itself.
                assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(),
                        new Integer(testHandler.getHandlerInvocations()), new Integer(1));

                assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(),
                        testHandler.getPriceRegeneration().getPendingRegenerations() > 0, true);

                // Tier size lowered to 3000 while regeneration from the 2000 take is still
                // pending.
                double[][] limits1 = prepareQuoteLimits(3000, 3000);
                // apply lower limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

                assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(),
                        testHandler.getPriceRegeneration().getPendingRegenerations() > 0, true);
                // Still one invocation: the limit change alone must not reach the handler.
                assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(),
                        new Integer(testHandler.getHandlerInvocations()), new Integer(1));

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit");
        }
        setNumberOfTiers(3);
    }


    public void testMultiTierPriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration()
    {
        // Changes the tier count while regeneration is running and checks that the cached event
        // keeps its trading and available tier arrays the same length on each side.
        init();

        setNumberOfTiers(3);

        int i=0;
        try
        {
            for(; i < replenishRegenParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];

                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(5000, 5000);
                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // 4000 of a 5000 tier size is taken so regeneration is in progress when the tier
                // count changes.
                Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result1, true);

                // Drops to two tiers and applies 4000 sizes, so the event must resize its tier
                // arrays.
                setNumberOfTiers(2);

                double[][] limits1 = prepareQuoteLimits(4000, 4000);
                // apply new limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

                // Read from the singleton cache after the change rather than through the handler.
                PriceRegenerationEvent prcRegenEvent1 = PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                // The lengths of the trading and available bid tier arrays are compared with each
                // other, not with a fixed number; the offer arrays are compared the same way next.
                assertEquals("event should have exact number of bid tiers in trading and available.",
                        prcRegenEvent1.getTradingLimits().getBidTiers().length,
                        prcRegenEvent1.getAvailableTradingLimits().getBidTiers().length);
                assertEquals("event should have exact number of offer tiers in trading and available.",
                        prcRegenEvent1.getTradingLimits().getOfferTiers().length,
                        prcRegenEvent1.getAvailableTradingLimits().getOfferTiers().length);

                // Then grows to four tiers with 3000 sizes, and the same length checks are
                // repeated.
                setNumberOfTiers(4);

                double[][] limits2 = prepareQuoteLimits(3000, 3000);
                // apply new limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits2[0], limits2[1], isMultiTier());

                PriceRegenerationEvent prcRegenEvent2 = PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                assertEquals("event should have exact number of bid tiers in trading and available.",
                        prcRegenEvent2.getTradingLimits().getBidTiers().length,
                        prcRegenEvent2.getAvailableTradingLimits().getBidTiers().length);
                assertEquals("event should have exact number of offer tiers in trading and available.",
                        prcRegenEvent2.getTradingLimits().getOfferTiers().length,
                        prcRegenEvent2.getAvailableTradingLimits().getOfferTiers().length);

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration");
        }
        // Sets three tiers again so later tests see the usual count.
        setNumberOfTiers(3);

    }


    /**
     * Rapid fire with replenishment. Right after a take the regeneration reports a rapid fire
     * period and the handler has been called at most once. Half-way through the period that is
     * still so. Once the 5000 ms period ends, rapid fire is off and the handler has been called
     * exactly twice.
     */
    public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimit() {
        init();

        int i=0;
        try
        {
            // The rapid fire period is 5000, matched below by sleeps of 200 plus half the period,
            // in milliseconds.
            int rapidFirePeriod = 5000;
            for(; i < replenishRegenParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];

                // Sets flags on the parameter object held in replenishRegenParams itself, not on a
                // copy.
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);

                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                // A tier size of 5000 with a 4000 trade leaves a small remainder on the bid side.
                double[][] limits = prepareQuoteLimits(5000, 5000);
                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                		result1, true);

                // Both the captured regeneration and the service must report rapid fire straight
                // after the take.
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                		prcRegen1.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                		svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                // At most one handler call so far, the one for the take.
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() < 2, true);


                // 200 + 2500 = 2700 ms, still inside the 5000 ms period, so no further calls are
                // expected yet.
                sleepFor(200+rapidFirePeriod/2); // sleep for half of the rapid fire period
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() < 2, true);

                // Another 2700 ms brings the total to 5400 ms, past the end of the period.
                sleepFor(200+rapidFirePeriod/2); // sleep for another half and let rapid fire period expire

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                		prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                		svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
           		// Exactly two calls: one at the take and one after the period ended.
           		assertEquals("Handler invocations should not be 2. " + testHandler.getHandlerInvocations(),
           				testHandler.getHandlerInvocations()  == 2, true);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimit");
        }
    }


    public void testMultiTierPriceRegenerationWithRapidFireUndoTakingTradingLimit() {
        init();

        int i=0;
        try
        {
            // The rapid fire period for the undo test, 5000 as before.
            int rapidFirePeriod = 5000;
            for(; i < replenishRegenParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];

                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);

                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                // Larger limits than in the taking test: 5e6 tiers with a 4e6 trade.
                double[][] limits = prepareQuoteLimits(5000000, 5000000);
                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Trade trade = prepareTrade(4000000, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                		result1, true);

                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                		prcRegen1.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                		svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() < 2, true);


                // Half-way through the period, still at most one handler call.
                sleepFor(200+rapidFirePeriod/2); // sleep for half of the rapid fire period
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() < 2, true);

                // Undoing the take before the period ends must end rapid fire at once.
                svc.stopPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("Undo Taking Trading limit. prcRegen=" + prcRegen2 + " prcRegenParam = " + prcRegenParam.getDisplayKey());

                // Both the captured regeneration and the service must report rapid fire as over.
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                		prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                		svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);

           		// Exactly two calls: the take and the undo.
           		assertEquals("Handler invocations should not be 2. " + testHandler.getHandlerInvocations(),
           				testHandler.getHandlerInvocations()  == 2, true);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithRapidFireUndoTakingTradingLimit");
        }
    }


    /**
     * Replenishment where the limits rise and then fall back during regeneration. A quote must
     * reflect the cached event. A 1e6 trade succeeds after 2.1 seconds, the full trade is refused
     * after the original limits return, and every handler shows more than three calls after 20
     * seconds.
     */
    public void testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitChange()
    {
        init();

        // Handlers collected for the invocation check after the loop.
        List<MessageHandler> handlers = new ArrayList<>(15);
        int i=0;
        try
        {
            for(; i < replenishRegenParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];

                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);

                // Takes the full trading limit, 3e7 with three tiers.
                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);

                //Prepare quote with limits above the tier limits
                Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit() + 10000, getOfferTierLimit() + 10000);
                // The quote was built before the take, with tier sizes 10000 above the configured
                // ones; it is applied only after the take.
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                result1, true);

                // The quote is passed through the rules after the take, so the cached event's
                // values can be compared with it.
                svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());

                //Change the limits of the organization and counterparty
                double[][] limits1 = prepareQuoteLimits(getBidTierLimit() + 10000, getOfferTierLimit() + 10000);
                // The configured limits are raised by the same 10000 per tier.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

                PriceRegenerationEvent prcRegenEvent =  PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                // Builds a PriceRegeneration from the cached event, so the quote is checked
                // against the event rather than against the handler's copy.
                PriceRegeneration prcRegen = preparePriceRegeneration(prcRegenEvent);

                //Check if price regeneration event values are present in quote
                assertEquals("Check quote with price regeneration values.",
                        checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen), true);

                // 2.1 seconds lets regeneration return some limit before the next trade.
                sleepFor(2100);

                // A 1e6 trade must succeed on the limit regenerated so far.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(1000000, true, ccyPair, org1, org1Tp1), testHandler);

                assertEquals("Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result2, true);

                // The original tier sizes are applied again before the retake.
                double[][] limits2 = prepareQuoteLimits(getBidTierLimit() , getOfferTierLimit() );
                // apply the original limits to Organization and Counterparty again
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits2[0], limits2[1], isMultiTier());

                //Taking the same trade would fail now
                boolean result3 = svc.startPriceRegeneration(trade, testHandler);
                // The full-limit trade must be refused now.
                assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result3, false);
            }
            // After 20 seconds each handler must show more than three calls.
            sleepFor(20000);

            for(MessageHandler handler : handlers)
            {

                TestRegenerationHandler hndler = (TestRegenerationHandler)handler;

                log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " +
                        hndler.getHandlerInvocations() + " PrcRegenParam : " +
                        hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " +
                        hndler.getPriceRegeneration());

                assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : " +
                        hndler.getPriceRegenerationParameters().getDisplayKey(),
                        hndler.getHandlerInvocations() > 3, true);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithReplenishment");
        }
    }

    /**
     * Rapid fire on sets without replenishment. Even with the flag set, no rapid fire period is
     * reported, and the handler is called only once across the whole period.
     */
    public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment() {
        init();
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                // A 5000 ms period, declared inside the loop so each set uses the same value.
                int rapidFirePeriod = 5 * 1000;
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)
                        noReplenishRegenParams.toArray()[index];
                // Mutates the shared parameter object held in noReplenishRegenParams.
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double limits[][] = prepareQuoteLimits(5000, 5000);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // 4000 taken of a 5000 tier size.
                Trade trade = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // Rapid fire must not be reported for these sets, either by the captured
                // regeneration or by the service.
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                // 2700 ms in, still at most one call.
                sleepFor(200 + rapidFirePeriod / 2);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                sleepFor(200 + rapidFirePeriod / 2);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // After 5400 ms there must still be exactly one call: no second update follows the
                // period for these sets.
                assertEquals("Handler invocations should be just 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment");
        }
    }


    /**
     * Checks the acceptance tolerance: a bid trade 10 over the trading limit plus
     * acceptanceToleranceAmount is refused, and an offer trade 10 under it succeeds.
     */
    public void testMultiTierAcceptanceTolerance() {
        init();
        try {
            log("testMultiTierAcceptanceTolerance - regenParams size : " + regenParams.size());
            for (int index = 0; index < regenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)
                        regenParams.toArray()[index];
                // Type 0 sets are skipped, as in the other regenParams loops.
                if (0 == prcRegenParam.getType())
                    continue;
                log("testMultiTierAcceptanceTolerance - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double limits[][] = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Trigger a trade with amount more than acceptance limits.
                Trade trade = prepareTrade(getTradingLimit() + acceptanceToleranceAmount + 10, true, ccyPair, org1, org1Tp1);
                // The bid trade is the trading limit plus the tolerance plus 10, just past the
                // accepted amount, so it must be refused.
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                // The refusal leaves the bid side untouched; the next trade is on the offer side
                // anyway.
                assertEquals("TakenTradeLimit should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
                // Trigger a trade with amount less than acceptance limits.
                boolean result2 = svc.startPriceRegeneration(
                        prepareTrade(getTradingLimit() + acceptanceToleranceAmount - 10, false, ccyPair, org1, org1Tp1),
                        testHandler);
                // The offer trade is the trading limit plus the tolerance minus 10, so it must be
                // accepted.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradeLimit should succeed. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierAcceptanceTolerance");
        }
    }


    /**
     * Converts a quote into a PriceRegeneration three times with altered dealt amounts in the top
     * tiers. No bid or offer tier may come out negative.
     */
    public void testMultiTierQuoteConversion() {
        init();
        try {
            // Installs the first netting set on org1 before the quote is built.
            org1.setPriceRegenerationParameters((PriceRegenerationParameters) nettingRegenParams.toArray()[0]);
            Quote newQuote = prepareQuote(org1, currencyPairs[0], getBidTierLimit(), getOfferTierLimit());
            // The calculator is looked up for the quote's organisation, org1Tp1 and the FXTradeC
            // trade class.
            PriceRegenerationCalculator prcRegenCalc =
                    PriceRegenerationCalculatorFactory.
                    getPriceRegenerationCalculator(newQuote.getOrganization(), org1Tp1, FXTradeC.class);
            // Only logged; the checks use the conversions after the dealt amounts are changed.
            PriceRegeneration prcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
            log("prcRegen="+ prcRegen);
            Collection dps = newQuote.getQuotePrices();
            // Half of the quote prices are bids and half offers, so tierSize is the tier count per
            // side. Prices are found by name: six prices give tierSize 3 and the last names BID2
            // and OFFER2.
            int tierSize = dps.size() / 2;
            FXLegDealingPrice lastBidTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("BID" + (tierSize-1));
            // Zeroing the top tier's dealt amount on both sides, then converting again.
            lastBidTierPrice.setDealtAmount(0.0);
            FXLegDealingPrice lastOfferTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("OFFER" + (tierSize-1));
            lastOfferTierPrice.setDealtAmount(0.0);
            PriceRegeneration newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
            log("newPrcRegen="+ newPrcRegen);
            // Every bid tier must be zero or above, and the offer tiers are checked the same way.
            double[] bids = newPrcRegen.getBidTiers();
            for (double bid : bids) {
                assertEquals("tier size should be positive. tierSize="+ bid,(bid >= 0.0) , true);
            }
            double[] offers = newPrcRegen.getOfferTiers();
            for (double offer : offers) {
                assertEquals("tier size should be positive. tierSize="+ offer,(offer >= 0.0) , true);
            }

            // Top tiers set to getBidLimit(2) - 1000 = 14,999,000 and getOfferLimit(2) - 1000 =
            // 17,999,000.
            lastBidTierPrice.setDealtAmount(getBidLimit(2) - 1000);
            lastOfferTierPrice.setDealtAmount(getOfferLimit(2) - 1000);
            newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
            log("newPrcRegen="+ newPrcRegen);
            double[] bids1 = newPrcRegen.getBidTiers();
            for (double aBids1 : bids1) assertEquals("tier size should be positive. tierSize=" + aBids1, (aBids1 >= 0), true);
            double[] offers1 = newPrcRegen.getOfferTiers();
            for (double anOffers1 : offers1) assertEquals("tier size should be positive. tierSize=" + anOffers1, (anOffers1 >= 0), true);

            // Top tiers set to the full side totals and the tier below them to a single tier size,
            // then converted again.
            lastBidTierPrice.setDealtAmount(getBidLimit());
            lastOfferTierPrice.setDealtAmount(getOfferLimit());
            // The tier next to the top one, found by name at index tierSize - 2.
            FXLegDealingPrice lastButOneBidTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("BID" + (tierSize - 2));
            FXLegDealingPrice lastButOneOfferTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("OFFER" + (tierSize - 2));
            lastButOneBidTierPrice.setDealtAmount(getBidTierLimit());
            lastButOneOfferTierPrice.setDealtAmount(getOfferTierLimit());
            newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
            log("newPrcRegen="+ newPrcRegen);
            double[] bids2 = newPrcRegen.getBidTiers();
            for (double aBids2 : bids2) assertEquals("tier size should be positive. tierSize=" + aBids2, (aBids2 >= 0), true);
            double[] offers2 = newPrcRegen.getOfferTiers();
            for (double anOffers2 : offers2) assertEquals("tier size should be positive. tierSize=" + anOffers2, anOffers2 >= 0, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Reports a failure without a message for any unexpected exception.
            fail();
        }
    }


    /**
     * Rapid fire with orders. A second trade on the same order is allowed during rapid fire, a
     * trade on a different order is refused, and after the period ends the handler has been called
     * exactly three times.
     */
    public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder() {
        init();
        try {
            for (int index = 0; index < replenishRegenParams.size(); index++) {
                // 5 * 1000 = 5000 ms, redeclared for each parameter set.
                int rapidFirePeriod = 5 * 1000;
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)
                        replenishRegenParams.toArray()[index];
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double limits[][] = prepareQuoteLimits(5000, 5000);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // 4000 taken of a 5000 tier size.
                Trade trade = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                // Link the trade to a request under an order.
                Quote q = DealingFactory.newQuote();
                // One bare quote with rate id "G100" is accepted by every request in this
                // scenario.
                q.setRateId("G100");
                // The request carries order id "1000" and points both ways to the trade.
                Request request = new RequestC();
                request.setAcceptedQuote(q);
                request.setOrderId("1000");
                request.setTrade(trade);
                trade.setRequest(request);
                // The parent order has the same id and is linked through setParentOCORequest.
                Request order  = new RequestC();
                order.addChildRequest(request);
                request.setParentOCORequest(order);
                order.setOrderId("1000");
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // Rapid fire must start with the first trade on the order.
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                // The second trade goes into a new request under the same order.
                Trade trade1 = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                // Second trade on the same order.
                Request request1 = new RequestC();
                request1.setAcceptedQuote(q);
                request1.setOrderId("1000");
                request1.setTrade(trade1);
                trade1.setRequest(request1);
                order.addChildRequest(request1);
                // The second request is linked with setParentRequest, not setParentOCORequest;
                // both requests still carry order id "1000".
                request1.setParentRequest(order);
                request1.setAcceptedQuote(q);

                // This trade must be allowed because it belongs to the same order that started
                // rapid fire.
                boolean result2 = svc.startPriceRegeneration(trade1, testHandler);

                PriceRegeneration prcRegenx = testHandler.getPriceRegeneration();
                log("Taken trading limit. prcRegen=" + prcRegenx);
                assertEquals("Should allow the trade. result2=" + result2, result2, true);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegenx.isRapidFirePeriod(), prcRegenx.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                // Up to two handler calls are allowed by now.
                assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 3, true);

                // The third trade belongs to a different order, "1001", built the same way as the
                // first.
                Trade differentTrade = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                // Trade on a different order.
                Request differentRequest = new RequestC();
                differentRequest.setAcceptedQuote(q);
                differentRequest.setOrderId("1001");
                differentRequest.setTrade(differentTrade);
                differentTrade.setRequest(differentRequest);
                Request differentOrder  = new RequestC();
                differentOrder.addChildRequest(differentRequest);
                differentRequest.setParentOCORequest(differentOrder);
                differentOrder.setOrderId("1001");
                boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
                PriceRegeneration prcRegeny = testHandler.getPriceRegeneration();
                log("Taken trading limit. prcRegen=" + prcRegeny);
                // A trade on a different order must be refused while rapid fire lasts.
                assertEquals("Should not allow the trade. result3=" + result3, result3, false);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegeny.isRapidFirePeriod(), prcRegeny.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 3, true);
                // 2700 ms in, no more than two calls.
                sleepFor(200 + rapidFirePeriod / 2);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 3, true);
                sleepFor(200 + rapidFirePeriod / 2);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // After 5400 ms: the period has ended, and there must be exactly three calls.
                assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 3, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit");
        }
    }


    /**
     * Undoes a full-limit take after the trade has been switched to org2 and org2Tp1. The service
     * must still clear regeneration for org1 and org1Tp1 and restore both last tiers.
     */
    public void testMultiTierPriceRegenerationUndoTakingTradeLimitsWithTradeParametersChange() {
        init();
        try {
            for (int index = 0; index < regenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)
                        regenParams.toArray()[index];
                // Type 0 sets are skipped, as in the other regenParams tests.
                if (0 == prcRegenParam.getType()) continue;
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double limits[][] = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Trigger a trade with limit
                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
                // The full trading limit is taken while the trade still names org1 and org1Tp1.
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen1);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Handler invocation price regen bid limit should be zero. " + prcRegen1.getBidLimit(), (prcRegen1.getBidLimit() == 0.0), true);
                // Last tier index: 2 with three tiers, and 1 otherwise.
                int lastTier =  (numberOfTiers > 1 ? (numberOfTiers - 1) : 1);
                double lastOfferTier1 = prcRegen1.getOfferTierLimit(lastTier);
                assertEquals("Trade done. Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier1, ((lastOfferTier1 - prcRegen1.getOfferLimit()) < 0.001), true);
                // Change trade parameters
                trade.setCounterpartyB(org2Tp1);
                // Counterparty A, counterparty B and the organisation all move to org2's side, and
                // org2 gets the same parameters.
                trade.setCounterpartyA(org2Tp1);
                trade.setOrganization(org2);
                org2.setPriceRegenerationParameters(prcRegenParam);
                // Reject the trade
                svc.stopPriceRegeneration(trade, testHandler);
                // The regeneration is read again after the undo made with the changed trade.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen2);
                // The original org1 pair must no longer be regenerating, even though the trade now
                // names org2.
                assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);
                double lastBidTier2 = prcRegen2.getBidTierLimit(lastTier);
                assertEquals("Trade rejected. Handler invocation price regen bid final tier should contain the bid limit. " + lastBidTier2, ((lastBidTier2 - prcRegen2.getBidLimit()) < 0.001), true);
                double lastOfferTier2 = prcRegen2.getOfferTierLimit(lastTier);
                assertEquals("Trade rejected. Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier2, ((lastOfferTier2 - prcRegen2.getOfferLimit()) < 0.001), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationUndoTakingTradeLimits");
        }
    }

	
	/**
	 * Rapid fire when the timers have been cancelled. With the bid, offer and rapid fire timer
	 * tasks stopped, the event must still report rapid fire after the period has passed, and a
	 * further trade must be accepted.
	 */
	public  void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer() {
		init();
		
		int i = 0;
		try{
			for (; i<replenishRegenParams.size(); i++) {
				// A 5000 ms period for each parameter set.
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = 
						(PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i]; 
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				// Tier sizes of 5000 on both sides.
				double bidAvail = 5000;
				double offerAvail = 5000;
				double[][] avails = prepareQuoteLimits(bidAvail, offerAvail);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						avails[0], avails[1], isMultiTier());
		        
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				Trade trade = null;
				
				// 4000 per trade, used for both takes.
				double trdAmount = 4000;
				trade = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen="+prcRegen1 +
						" prcRegenParam = "+prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result1, true);
				// Rapid fire must be on after the first take.
				assertEquals("PriceRegen should show in rapid fire period. " +
						prcRegen1.isRapidFirePeriod(), 
						prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " +
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				//Check Regen handler update
				assertEquals("Handler invocations should not be more than 1. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() < 2, true);
				
				// 2700 ms in, still at most one handler call.
				sleepFor(200+(rapidFirePeriod/2));
				//Check Regen handler update
				assertEquals("Handler invocations should not be more than 1. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() < 2, true);
				
				// The event is reached through the cache so its timer tasks can be cancelled
				// directly.
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance()
						.getPriceRegenerationEvent(org1.getShortName(), 
								org1Tp1.getShortName(), ccyPair);
				// Each task is cancelled only if present; TimerTask.cancel stops its later runs.
				if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				
				if (prcRegenEvent.getRapidFireTimerTask() != null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				
				// 5200 ms, past the period. With its timer cancelled, the event must still report
				// rapid fire.
				sleepFor(200+rapidFirePeriod);
				//Check if event still in rapid fire period
				assertEquals("PriceRegen should be still in rapid fire period. " +
						prcRegenEvent.isRapidFirePeriod(), 
						prcRegenEvent.isRapidFirePeriod(), true);
				
				//take another trade while the timer tasks are cancelled
				trade = prepareTrade(trdAmount, true, ccyPair, org1, org1Tp1);
				// A second 4000 trade while rapid fire continues.
				boolean result2 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
								
				//Check if event still in rapid fire period
				assertEquals("PriceRegen should be in rapid fire period. " +
						prcRegen2.isRapidFirePeriod(), 
						prcRegen2.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service should be in rapid fire period. " +
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				//No rejection should happen
				assertEquals("Trade should not be rejected.", result2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer");
		}
	}

	
	/**
	 * Rapid fire cleared by the monitoring thread. The timers are cancelled so rapid fire stays
	 * on, then after two monitoring intervals plus a second it must be off.
	 */
	public void testMultiTierPriceRegenerationRapidFireWithMonitoringThread() {
		init();
		
		try{
			// Only the first parameter set runs, because of i < 1.
			for (int i=0; i<replenishRegenParams.size() && i<1; i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = 
						(PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i]; 
				org1.setPriceRegenerationParameters(prcRegenParam);
				// Full tier sizes rather than 5000, so a 4000 trade is small against the side.
				double bidAvail = getBidTierLimit();
				double offerAvail = getOfferTierLimit();
				double[][] avails = prepareQuoteLimits(bidAvail, offerAvail);
				
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						avails[0], avails[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				double trdAmount = 4000;
				Trade trade = null;
				
				//take trade to enable rapid fire period
				trade = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				// Takes 4000 to start the rapid fire period.
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen="+prcRegen1 +
						" prcRegenParam = "+prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " +
						prcRegen1.isRapidFirePeriod(), 
						prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " +
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				//Check Regen handler update
				assertEquals("Handler invocations should not be more than 1. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() < 2, true);
				
				// 2700 ms in, at most one call.
				sleepFor(200+(rapidFirePeriod/2));
				//Check Regen handler update
				assertEquals("Handler invocations should not be more than 1. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() < 2, true);
				
				// The bid, offer and rapid fire timer tasks are cancelled, so only the monitoring
				// pass can end rapid fire.
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance()
						.getPriceRegenerationEvent(org1.getShortName(), 
								org1Tp1.getShortName(), ccyPair);
				if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				
				if (prcRegenEvent.getRapidFireTimerTask() != null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				
				// After 5200 ms the period has passed, yet rapid fire must still be on.
				sleepFor(200+rapidFirePeriod);
				//Check if event still in rapid fire period
				assertEquals("PriceRegen should be still in rapid fire period. " +
						prcRegenEvent.isRapidFirePeriod(), 
						prcRegenEvent.isRapidFirePeriod(), true);
				
				//wait for two monitoring intervals so the monitoring thread runs
				long pricingDelay = PriceRegenerationConfigurationFactory
						.getPriceRegenerationConfigurationMBean()
							.getPriceRegenerationEventMonitoringInterval();
				
				// The monitoring interval comes from the configuration MBean. Twice that plus 1000
				// ms gives the monitor time to run at least once after the period has expired.
				sleepFor(2 * pricingDelay+1000);
				
				//Check that the event is no longer in rapid fire period
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				// The monitor must have ended rapid fire, as seen by both the captured
				// regeneration and the service.
				assertEquals("PriceRegen should not be in rapid fire period. " +
						prcRegen2.isRapidFirePeriod(), 
						prcRegen2.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should be in rapid fire period. " +
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);		
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationRapidFireWithMonitoringThread");
		}
	}

	
	/**
	 * With replenishment timers cancelled, the monitoring thread alone must produce further
	 * handler calls within two monitoring intervals.
	 */
	public void testMultiTierPriceRegenerationWithMonitoringThread() {
		init();
		
		try{
			// First parameter set only.
			for (int i=0; i<replenishRegenParams.size() && i<1; i++) {
				PriceRegenerationParameters prcRegenParam = 
						(PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				String ccyPair = currencyPairs[i]; 
				org1.setPriceRegenerationParameters(prcRegenParam);
				// 5000 tier sizes with a 4000 trade.
				double bidAvail = 5000;
				double offerAvail = 5000;
				double[][] avails = prepareQuoteLimits(bidAvail, offerAvail);
				
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						avails[0], avails[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				double trdAmount = 4000;
				
				Trade trade = null;
				
				trade = prepareTrade(trdAmount, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen="+prcRegen1 +
						" prcRegenParam = "+prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result1, true);
				
				// The invocation count is saved before the timers are cancelled so growth can be
				// measured.
				int handlerInvocations = testHandler.getHandlerInvocations();
				assertEquals("Handler invocations should not be more than 1. " +
						handlerInvocations, 
						handlerInvocations < 2, true);
				
				// All three timer tasks are cancelled where present, leaving the monitor as the
				// only source of updates.
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance()
						.getPriceRegenerationEvent(org1.getShortName(), 
								org1Tp1.getShortName(), ccyPair);
				if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				
				if (prcRegenEvent.getRapidFireTimerTask() != null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				
				//wait for two monitoring intervals so the monitoring thread runs
				long pricingDelay = PriceRegenerationConfigurationFactory
						.getPriceRegenerationConfigurationMBean()
							.getPriceRegenerationEventMonitoringInterval();
				
				// Exactly two monitoring intervals, with no extra margin.
				sleepFor(2 * pricingDelay);
				
				// The count must be strictly above the saved value.
				assertEquals("Handler invocations should be more than earlier handler invocations. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() > handlerInvocations, 
						true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithMonitoringThread");
		}
	}
	
	
	
	/**
	 * Blackout until the next quote, for sets without replenishment. After a trade on quote Q100,
	 * another trade on Q100 is refused. A trade on a different quote is accepted, and reapplying
	 * the rules ends the blackout. A quote that was already matched is refused again.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled() {
		init();
		
		// Declared outside the loop so the finally block can reuse prcRegenParam.
		int i =0;
		PriceRegenerationParameters prcRegenParam;
		// 5 * 3 = 15 as the initial capacity.
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(5 * 3);
		try{
			for (i=0; i < noReplenishRegenParams.size(); i++) {
				prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[i];
				// Enables one match per quote on the shared parameter object; the finally block
				// turns it off again for every set in the list.
				prcRegenParam.setAllowOnlyOneMatchPerQuote(true);
				String ccyPair = currencyPairs[i]; 
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare a Quote
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				// Rate id of the first quote; later quotes use Q101 and Q102 so the service can
				// tell them apart.
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double bidAvail = getBidTierLimit();
				double offerAvail = getOfferTierLimit();
				double[][] avails = prepareQuoteLimits(bidAvail, offerAvail);
				
				// The form with an extra true argument. No blackout must be in force straight
				// after.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						true, avails[0], avails[1], isMultiTier());
				
				assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
				
				
				// A tenth of the trading limit, 3e6 with three tiers, so the limit itself never
				// refuses these trades.
				double trdAmount =
					getTradingLimit()/10;
				Trade trade = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				
				// The request carries the accepted quote, which is how the service sees which
				// quote was matched.
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				
				boolean result = svc.startPriceRegeneration(trade, testHandler);
						
				//first trade should not be rejected
				assertEquals("TakenTradeLimit. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result, true);
				
				// Blackout must be on after the first match, both on the regeneration and in the
				// service.
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
				// Two seconds later a second trade on the same quote is made.
				sleepFor(2 * 1000);
				Trade trade1 = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				
				// It must be refused because Q100 has already been matched.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				
				assertEquals("Failed due to blackout until next quote. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result1, false);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
								
				// A second quote, Q101, is built but not applied through the rules.
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				
				Trade trade2 = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote1);
				trade2.setRequest(req2);
				// A trade on Q101 is accepted because it is a different quote, and blackout stays
				// on.
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				
				assertEquals("trade success due to a different accepted quote id. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result2, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
				//prepare a Quote
				Quote newQuote2 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				// A third quote, Q102, comes with a fresh application of the rules.
				String provRateId2 = "Q102";
				newQuote2.setRateId(provRateId2);
				double bidAvail2 = getBidTierLimit();
				double offerAvail2 = getOfferTierLimit();
				double[][] avails2 = prepareQuoteLimits(bidAvail2, offerAvail2);
				
				// Reapplying the rules with the true flag must end the blackout.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						true, avails2[0], avails2[1], isMultiTier());
				
				assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
				Trade trade3 = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote2);
				trade3.setRequest(req3);
				// A trade on the newest quote is accepted and blackout starts again.
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				
				assertEquals("trade success due to newer quote. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result3, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				

				Trade trade4 = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				// A trade on Q101, which was already matched, must be refused.
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
								
				assertEquals("trade failed due to re-attempt on already accepted quote. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result4, false);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
			}
			
			// Two seconds for the remaining handler calls to arrive.
			sleepFor(2 * 1000);
			
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler)handler;
				log("TestRegenerationHandler invocations : "+
						hndler.getHandlerInvocations()+
						" PrcRegenParam : "+
						hndler.getPriceRegenerationParameters().getDisplayKey()+
						" PrcRegen : "+
						hndler.getPriceRegeneration());
				
				// Each handler must show more than two calls.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " +
						hndler.getPriceRegenerationParameters().getDisplayKey(), 
						(hndler.getHandlerInvocations() > 0 && 
								hndler.getHandlerInvocations() > 2), 
						true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled");
		} finally {
			// Resets the one-match flag on every set in the list, whether the test passed or
			// failed.
			for (int j=0; j<noReplenishRegenParams.size(); j++) {
				prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[j];
				prcRegenParam.setAllowOnlyOneMatchPerQuote(false);
			}
		}
	}


	/**
	 * Replenishment with the tier limits switching back and forth while regeneration runs.
	 */
	public void testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitAlternating() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// Three parameter sets built here, with replenish and highest and a step amount of 1000,
		// differing only in netting mode.
		Collection<PriceRegenerationParameters> params = new ArrayList<PriceRegenerationParameters>();
		params.add(preparePriceRegenerationParameters("replenishHighestNoNettingAmt", replenish, highest, noNetting, 0, frequency, 1000.0));
		params.add(preparePriceRegenerationParameters("replenishHighestNettingAmt", replenish, highest, netting, 0, frequency, 1000.0));
		params.add(preparePriceRegenerationParameters("replenishHighestIndependentAmt", replenish, highest, indepedent, 0, frequency, 1000.0));
		try {			
			for (PriceRegenerationParameters prcRegenParam : params) {
				// All three sets use the first currency pair, one after another.
				String ccyPair = currencyPairs[0];
				org1.setPriceRegenerationParameters(prcRegenParam);
				// This overload takes explicit per-tier arrays, 10000, 30000 and 60000. The last
				// argument is false, not isMultiTier().
				double[][] lowerLimits = prepareQuoteLimits(new double[] {10000, 30000, 60000}, new double[] {10000, 30000, 60000});
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, lowerLimits[0], lowerLimits[1], false);
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
				
				// A 15000 bid trade starts regeneration.
				Trade trade = prepareTrade(15000, true, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertTrue(result);
				
				// The two layouts, {10000, 40000, 50000} and {10000, 30000, 60000}, both add up to
				// 100000, so only the split across tiers changes.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 40000, 50000}, new double[] {10000, 40000, 50000}, false);
				sleepFor(100);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 30000, 60000}, new double[] {10000, 30000, 60000}, false);
				sleepFor(100);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 40000, 50000}, new double[] {10000, 40000, 50000}, false);
				
				// 100 flips 900 ms apart, about 90 seconds of alternation.
				for (int i = 0; i < 100; i++) {
					sleepFor(900);
					if (i % 2 == 0) {
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 40000, 50000}, new double[] {10000, 40000, 50000}, false);
					} else {
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 30000, 60000}, new double[] {10000, 30000, 60000}, false);
					}
				}
				// 100 more seconds for regeneration to settle before counting.
				sleepFor(100000);
				
				// This check sits inside the parameter loop, so handlers from earlier sets are
				// checked again on later passes.
				for (MessageHandler handler1 : handlers) {
					TestRegenerationHandler hndler = (TestRegenerationHandler)handler1;
					log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " + hndler.getHandlerInvocations() +
							" PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
					// Fewer than 20 calls per handler, so the flipping must not call the handler
					// on every change.
					assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should not be more than 15. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
							hndler.getHandlerInvocations() < 20, true);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitAlternating");
		}
	}


	/**
	 * Tier level liquidity validation without replenishment, for regeneration model 2 only.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid() {
		// Tier-level liquidity, regeneration model 2, bid side. Taking tier 0 of a quote empties
		// that tier, so a repeat on tier 0 is refused. Tier 1 accepts one tier size but not three.
		// A newer quote restores tier 0.
		init();
		// Handlers collected for the invocation check after the loop.
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		
		try {
			
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams
				.toArray()[index];
				
				// Only model 2 sets take part.
				if (prcRegenParam.getRegenerationModel() == 2) {
					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);
					// Rate id Q100 is used by all trades until the newer quote.
					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					
					// Applied with the true flag, as in the blackout test.
					double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
					
					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);
					
					// One bid tier size, 5e6.
					double amt = getBidTierLimit();
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					// The trade names tier 0 of the accepted quote, so that tier's liquidity is
					// checked.
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);
					boolean result = svc.startPriceRegeneration(trade, testHandler);
					assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
					
					// Two seconds pass without replenishment.
					sleepFor(2000);
					
					Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);
					// The second trade on tier 0 of the same quote must be refused, because that
					// tier is used up.
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
					
					// The offer tier 0 is untouched, so an offer trade there succeeds.
					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);
					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
					
					// Tier 1 accepts one tier size, 5e6.
					Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
					
					// Three tier sizes, 1.5e7, on tier 1 must be refused.
					Trade trade3 = prepareTrade(amt * 3, true, ccyPair, org1, org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
					assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
					
					// A newer quote, Q101, and the rules applied again.
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);
					double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
					
					Trade trade4 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);
					// Tier 0 of the newer quote must accept the trade.
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
				}
			}
			// Two seconds for outstanding handler calls, then each handler must show more than
			// two.
			sleepFor(2000);
			for (MessageHandler handler1 : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler)handler1;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() 
						+ " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
						(hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid");
		}
	}

		
	/**
	 * Tier level liquidity validation without replenishment, for every regeneration model except 2.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid() {
		// Tier-level liquidity for every model except 2, bid side. Repeated tier-0 trades and
		// larger tier-1 trades must all succeed, including a full bid total on a newer quote.
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);

		try {
			
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams
				.toArray()[index];
				
				// Only sets whose model is not 2.
				if (prcRegenParam.getRegenerationModel() != 2) {
					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);
					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					
					double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
					
					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);
					
					// One bid tier size per trade to start with.
					double amt = getBidTierLimit();
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);
					boolean result = svc.startPriceRegeneration(trade, testHandler);
					assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
					
					sleepFor(2000);
					
					Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);
					// Unlike model 2, a second tier-0 trade on the same quote must succeed.
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
					
					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);
					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
					
					// One tier size on tier 1.
					Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
					
					// Two tier sizes, 1e7, on tier 1 must also succeed.
					Trade trade3 = prepareTrade(getBidTierLimit() * 2, true, ccyPair, org1, org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
					assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
					
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);
					double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
					
					// The whole bid total, 3e7 with three tiers, on tier 0 of the newer quote.
					Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
				}
			}
			sleepFor(2000);
			// Each handler must show more than two calls.
			for (MessageHandler handler1 : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler)handler1;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() 
						+ " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
						(hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid");
		}
	}

	
	/**
	 * Without replenishment and with tier level liquidity validation switched off for the
	 * duration of the test; it is switched back on afterwards.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled() {
		
		// The model 2 bid sequence with the tier liquidity validation property switched off. Every
		// trade must succeed for every set without replenishment. The property is switched back on
		// in finally.
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// The configuration MBean is cast to PriceRegenerationConfiguration so the property can be
		// set.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration)PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
		
		try {
			
			// Turns tier-level liquidity validation off before any trade.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);
			
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams
				.toArray()[index];
				
				// No model filter: all sets without replenishment run.
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId = "Q" + 100;
				newQuote.setRateId(provRateId);
				
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
				
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
				
				sleepFor(2000);
				
				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				// With validation off, the repeat on tier 0 must succeed.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				tradeOffer.setAcceptedQuoteTier(0);
				Request reqOffer = DealingFactory.newRequest();
				reqOffer.setAcceptedQuote(newQuote);
				tradeOffer.setRequest(reqOffer);
				boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
				assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
				
				Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				
				// Two tier sizes on tier 1 must succeed as well.
				Trade trade3 = prepareTrade(getBidTierLimit() * 2, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
				
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1 = "Q" + 101;
				newQuote1.setRateId(provRateId1);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
				
				// The full bid total on tier 0 of the newer quote.
				Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
				
			}
			sleepFor(2000);
			for (MessageHandler handler1 : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler)handler1;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() 
						+ " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
						(hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled");
		} finally {
			// The property is set back to true whatever the outcome, so later tests run with
			// validation on.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
		} 
	}


    /**
     * Tier-level liquidity, model 2, offer side. A repeat on offer tier 0 is refused, a bid trade
     * on tier 0 succeeds, tier 1 takes one size but not three, and a newer quote restores tier 0.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer() {
        init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try{
			for(int index = 0; index < this.noReplenishRegenParams.size()  ; index++){
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)this.noReplenishRegenParams.toArray()[index];
                // Model 2 sets only.
                if(prcRegenParam.getRegenerationModel() == 2) {
				    String ccyPair = this.currencyPairs[index];
					this.org1.setPriceRegenerationParameters(prcRegenParam);
					//fix the quote
					Quote newQuote = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q100";
					newQuote.setRateId(provRateId);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
					//regenerate price
					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);
                    // One bid tier size, 5e6, is used as the offer trade amount as well.
                    double amt = getBidTierLimit();
					// Offer trade on tier 0.
					Trade trade = this.prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);
					//take the trade (max quantity)
					boolean result = svc.startPriceRegeneration(trade, testHandler);
					this.assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
					//wait for 2 secs
					this.sleepFor(2000L);
					//take the trade
					Trade trade1 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);
					//take the trade
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					// A repeat on tier 0 of the same quote must be refused.
					this.assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, false);

					//take a bid trade
					Trade tradeBid = prepareTrade(amt, true, ccyPair, this.org1, this.org1Tp1);
					tradeBid.setAcceptedQuoteTier(0);
					Request reqBid = DealingFactory.newRequest();
					reqBid.setAcceptedQuote(newQuote);
					tradeBid.setRequest(reqBid);
					//take the trade
					boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
					// The bid side of tier 0 is still free.
					this.assertEquals("bid trade should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), resultBid, true);

					//take the trade (max quantity)
					Trade trade2 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					// One size on offer tier 1.
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);
					//take the trade (max quantity)
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
					//take the trade (more than the second tier holds)
					Trade trade3 = prepareTrade(amt * 3, false, ccyPair, this.org1, this.org1Tp1);
					// Three sizes, 1.5e7, on tier 1 must be refused.
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);
					//take the trade
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
					this.assertEquals("Should fail. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, false);
					//depositNewQuote
					Quote newQuote1 = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					// A newer quote, Q101, with the rules applied again.
					String provRateId1 = "Q101";
					newQuote1.setRateId(provRateId1);
                    double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
					//take the trade (max limit)
					Trade trade4 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					// Offer tier 0 on the newer quote.
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);
					//take the trade
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					this.assertEquals("trade success due to a newer quote. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result4, true);
				}
			}
			// wait for 2 sec so that handlers are executed.
			this.sleepFor(2000L);
			// Each handler must show more than two calls.
			for(MessageHandler hndler : handlers){
				TestRegenerationHandler testHandler = (TestRegenerationHandler)hndler;
				log("TestRegenerationHandler invocations : "+testHandler.getHandlerInvocations()+" PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+testHandler.getPriceRegeneration());
				this.assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey(), (testHandler.getHandlerInvocations() > 0) && (testHandler.getHandlerInvocations() > 2), true);
			}

        }catch(Exception e){
            e.printStackTrace();
            fail("inside " + "testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer");
        }
    }


    /**
     * Tier-level liquidity for models other than 2, offer side. Every trade, including the repeat
     * on tier 0 and the larger trades on tier 1, must succeed.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer() {
        init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try{
			for(int index = 0; index < this.noReplenishRegenParams.size()  ; index++){
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)this.noReplenishRegenParams.toArray()[index];
                // Every model except 2.
                if(prcRegenParam.getRegenerationModel() != 2) {
				    String ccyPair = this.currencyPairs[index];
					this.org1.setPriceRegenerationParameters(prcRegenParam);
					//fix the quote
					Quote newQuote = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q100";
					newQuote.setRateId(provRateId);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());

					//regenerate price
					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);
                    double amt = getBidTierLimit();
					//take the trade (max quantity)
					Trade trade = this.prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					// Offer trade on tier 0.
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);
					//take the trade
					boolean result = svc.startPriceRegeneration(trade, testHandler);
					this.assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
					//wait for 2 secs
					this.sleepFor(2000L);
					//take the trade
					Trade trade1 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);
					//take the trade
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					// Here the repeat on tier 0 must succeed.
					this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
					//take a bid trade
					Trade tradeBid = prepareTrade(amt, true, ccyPair, this.org1, this.org1Tp1);
					tradeBid.setAcceptedQuoteTier(0);
					Request reqBid = DealingFactory.newRequest();
					reqBid.setAcceptedQuote(newQuote);
					tradeBid.setRequest(reqBid);
					//take the trade
					boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
					this.assertEquals("bid trade should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), resultBid, true);

					//take the trade (second tier)
					Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, this.org1, this.org1Tp1);
					// One tier size on offer tier 1.
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);
					//take the trade (max quantity)
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
					//take the trade (twice the tier limit)
					Trade trade3 = prepareTrade(getBidTierLimit()*2, false, ccyPair, this.org1, this.org1Tp1);
					// Two tier sizes on tier 1 must succeed.
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);
					//take the trade
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
					this.assertEquals("should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, true);
					//depositNewQuote
					Quote newQuote1 = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q101";
					newQuote1.setRateId(provRateId1);
                    double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
					//take the trade (max limit)
					Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, this.org1, this.org1Tp1);
					// The whole bid total, 3e7 with three tiers, as an offer trade on the newer
					// quote.
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);
					//take the trade
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					this.assertEquals("trade success due to a newer quote. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result4, true);
				}
			}
			// wait for 2 sec so that handlers are executed.
			this.sleepFor(2000L);
			// Each handler must show more than two calls.
			for(MessageHandler hndler : handlers){
				TestRegenerationHandler testHandler = (TestRegenerationHandler)hndler;
				log("TestRegenerationHandler invocations : "+testHandler.getHandlerInvocations()+" PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+testHandler.getPriceRegeneration());
				this.assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey(), (testHandler.getHandlerInvocations() > 0) && (testHandler.getHandlerInvocations() > 2), true);
			}

        }catch(Exception e){
            e.printStackTrace();
            fail("inside " + "testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer");
        }
    }


    /**
     * The model 2 offer sequence with tier liquidity validation off. All trades on all sets
     * without replenishment must succeed. The property is set back to true in finally.
     */
    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled() {
        init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// The configuration MBean cast so the property can be set.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration)PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
        try{
			// Validation is switched off before the loop.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);
			for(int index = 0; index < this.noReplenishRegenParams.size()  ; index++){
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)this.noReplenishRegenParams.toArray()[index];
				// No model filter.
				String ccyPair = this.currencyPairs[index];
				this.org1.setPriceRegenerationParameters(prcRegenParam);
				//fix the quote
				Quote newQuote = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
				//regenerate price
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
                double amt = getBidTierLimit();
				// Offer trade on tier 0 of Q100.
				Trade trade = this.prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				//take the trade (max quantity)
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				this.assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
				//wait for 2 secs
				this.sleepFor(2000L);
				//take the trade
				Trade trade1 = prepareTrade(amt, false, ccyPair, this.org1, this.org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				//take the trade
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				// With validation off the repeat must succeed.
				this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);
				//take a bid trade
				Trade tradeBid = prepareTrade(amt, true, ccyPair, this.org1, this.org1Tp1);
				tradeBid.setAcceptedQuoteTier(0);
				Request reqBid = DealingFactory.newRequest();
				reqBid.setAcceptedQuote(newQuote);
				tradeBid.setRequest(reqBid);
				//take the trade
				boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
				this.assertEquals("bid trade should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), resultBid, true);

				//take the trade (max quantity)
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, this.org1, this.org1Tp1);
				// One size on tier 1.
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				//take the trade (max quantity)
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				this.assertEquals("Taken trade limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
				//take the trade (twice the tier limit)
				Trade trade3 = prepareTrade(getBidTierLimit()*2, false, ccyPair, this.org1, this.org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				//take the trade
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				// Two sizes on tier 1 must succeed.
				this.assertEquals("should be successful. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, true);
				//depositNewQuote
				Quote newQuote1 = prepareQuote(this.org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
                double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(this.org1, this.org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
				//take the trade (max limit)
				Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, this.org1, this.org1Tp1);
				// The whole bid total on tier 0 of the newer quote.
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				//take the trade
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				// Must succeed.
				this.assertEquals("trade success due to a newer quote. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result4, true);

			}
			// wait for 2 sec so that handlers are executed.
			this.sleepFor(2000L);
			for(MessageHandler hndler : handlers){
				TestRegenerationHandler testHandler = (TestRegenerationHandler)hndler;
				log("TestRegenerationHandler invocations : "+testHandler.getHandlerInvocations()+" PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+testHandler.getPriceRegeneration());
				this.assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+testHandler.getPriceRegenerationParameters().getDisplayKey(), (testHandler.getHandlerInvocations() > 0) && (testHandler.getHandlerInvocations() > 2), true);
			}

        }catch(Exception e){
            e.printStackTrace();
            fail("inside " + "testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled");
        }finally{
			// Validation is switched back on even if the test failed.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
		}
    }


	/**
	 * Always true here, so every applyPriceRegenerationRules and getPriceRegeneration call that
	 * passes isMultiTier() works in multi-tier mode. The alternating test passes a literal false
	 * instead.
	 */
	@Override
	protected boolean isMultiTier(){
		return true;
	}


	/**
	 * Fixed bid tier size of 5e6 used by nearly every expectation.
	 */
	private double getBidTierLimit(){
	    return 5e6;
    }


	/**
	 * Fixed offer tier size of 6e6, always larger than the bid tier.
	 */
	private double getOfferTierLimit(){
	    return 6e6;
    }


	/**
	 * The bid total is the tier size times three for each tier after the first, with at least one
	 * counted. Three tiers give 5e6 * 2 * 3 = 3e7; one or two tiers give 1.5e7.
	 */
	private double getBidLimit(){
		int tiers = (this.numberOfTiers > 1) ? this.numberOfTiers - 1 : 1;
		return getBidTierLimit() * tiers * 3;
	}


	/**
	 * Offer mirror: three tiers give 6e6 * 2 * 3 = 3.6e7; one or two tiers give 1.8e7.
	 */
	private double getOfferLimit(){
		int tiers = (this.numberOfTiers > 1) ? this.numberOfTiers - 1 : 1;
		return getOfferTierLimit() * tiers * 3;
	}


	/**
	 * Same formula, but for the tier count given as the argument. getBidLimit(2) = 5e6 * 1 * 3 =
	 * 1.5e7.
	 */
	private double getBidLimit(int tier){
		int tiers = (tier > 1) ? tier - 1 : 1;
		return getBidTierLimit() * tiers * 3;
	}


	/**
	 * getOfferLimit(2) = 6e6 * 1 * 3 = 1.8e7.
	 */
	private double getOfferLimit(int tier){
		int tiers = (tier > 1) ? tier - 1 : 1;
		return getOfferTierLimit() * tiers * 3;
	}


	/**
	 * Scales any tier size by the current total factor. For example, with three tiers
	 * getLimit(5,002,000) = 30,012,000.
	 */
	private double getLimit(double tierLimit){
		int tiers = (this.numberOfTiers > 1) ? this.numberOfTiers - 1 : 1;
		return tiers * 3 * tierLimit;
	}


	/**
	 * The smaller of the two side totals. Both share the same multiplier and 5e6 < 6e6, so this is
	 * always the bid total.
	 */
	private double getTradingLimit(){
		return (getBidLimit() < getOfferLimit()) ? getBidLimit() : getOfferLimit();
	}
}
