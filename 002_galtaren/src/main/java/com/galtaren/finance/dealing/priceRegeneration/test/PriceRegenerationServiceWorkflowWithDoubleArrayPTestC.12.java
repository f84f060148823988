package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfiguration;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    /**
     * Runs only the parameter sets whose regeneration model is 2. The companion test below runs
     * every other model against the same trade sequence but expects different outcomes for the
     * repeat tier-0 trade and the double-size tier-1 trade.
     */
    public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer() {
        init();
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            // Each parameter set is paired by position with currencyPairs, so currencyPairs must
            // have at least as many entries as noReplenishRegenParams. Giving each set its own
            // pair keeps the regeneration state of one iteration from affecting the next.
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                // Takes the element by its position in toArray(), so the pairing with
                // currencyPairs depends on the collection's iteration order staying the same
                // across calls.
                final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                if (prcRegenParam.getRegenerationModel() != 2) {
                    continue;
                }
                final String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                // Registers the tier limits for this pair before any trade, with the tier-level
                // flag set to true. Every later startPriceRegeneration call is checked against
                // these amounts.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                        limits[0]/*bidQuotedLimitAmounts*/,
                        limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                // The trade consumes tier 0 of quote Q100 for the full tier amount. With a
                // 5,000,000 bid tier limit, that tier is now used up.
                trade.setAcceptedQuoteTier(0);
                final Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result/* actual */,
                        true/* expected */);
                // Gives the regeneration work started by the first trade time to run, and lets the
                // handler be invoked, before more trades hit the same quote.
                sleepFor(2000);

                // A second full-size tier-0 trade on the same quote Q100. Under this model, tier 0
                // has no liquidity left and nothing is replenished, so it must be rejected.
                final Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                final Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result1/* actual */,
                        false/* expected */);
                // Passing true makes this a bid-side trade. It is expected to succeed, which shows
                // the offer-side depletion does not reduce bid liquidity.
                final Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                tradeBid.setAcceptedQuoteTier(0);
                final Request reqBid = DealingFactory.newRequest();
                reqBid.setAcceptedQuote(newQuote);
                tradeBid.setRequest(reqBid);
                boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
                assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, resultBid/* actual */,
                        true/* expected */);

                // Tier 1 is tracked separately from tier 0, so a trade of the tier amount there
                // still succeeds.
                final Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                final Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result2/* actual */,
                        true/* expected */);

                // A trade of twice the tier amount at tier 1, placed after tier 1 has already been
                // partly used, must be rejected under this model.
                final Trade trade3 = prepareTrade(amt * 2, false, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                final Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result3/* actual */,
                        false/* expected */);

                // A fresh quote with rate id Q101 and newly applied rules should restore
                // liquidity. A tier-0 trade that failed on Q100 then succeeds on Q101.
                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                        limits[0]/*bidQuotedLimitAmounts*/,
                        limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final Trade trade4 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                final Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result4/* actual */, true/* expected */);            
            }

            // Waits for pending handler callbacks from every iteration before the invocation
            // counts are checked.
            sleepFor(2000);

            for (MessageHandler handler1 : handlers) {
                final TestRegenerationHandler hndler = (TestRegenerationHandler) handler1;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
                        + hndler.getPriceRegeneration());
                // The combined condition reduces to more than 2, so each handler must have been
                // invoked at least three times.
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
                            + hndler.getPriceRegenerationParameters().getDisplayKey()/* message */,
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2 /* actual */,
                        true/* expected */);                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer");
        }
    }

    /**
     * Covers every regeneration model except 2. It uses the same sequence as the high-to-low test,
     * but the repeat tier-0 trade and the double-size tier-1 trade are both expected to succeed.
     */
    public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer() {
        init();
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                if (prcRegenParam.getRegenerationModel() == 2) {
                    continue;
                }
                final String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                final Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result/* actual */, true/* expected */);
                sleepFor(2000);

                final Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                final Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                // Unlike model 2, a second full-size tier-0 trade on the same quote is accepted
                // here.
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result1/* actual */,
                true/* expected */);
                final Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                tradeBid.setAcceptedQuoteTier(0);
                final Request reqBid = DealingFactory.newRequest();
                reqBid.setAcceptedQuote(newQuote);
                tradeBid.setRequest(reqBid);
                boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
                assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, resultBid/* actual */,
                true/* expected */);

                final Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                final Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result2/* actual */,
                true/* expected */);

                final Trade trade3 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                final Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                // A trade of twice the tier limit at tier 1 is accepted under these models.
                assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result3/* actual */,
                true/* expected */);

                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                // On the new quote, the tier-0 trade is sized at getBidLimit(), which is the
                // weighted total across all tiers. With 3 tiers, for example, that is 30,000,000,
                // and the trade is still expected to succeed.
                final Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                final Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result4/* actual */, true/* expected */);            
            }

            sleepFor(2000);

            for (MessageHandler handler1 : handlers) {
                final TestRegenerationHandler hndler = (TestRegenerationHandler) handler1;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
                        + hndler.getPriceRegeneration());
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
                            + hndler.getPriceRegenerationParameters().getDisplayKey()/* message */,
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2 /* actual */,
                        true/* expected */);                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer");
        }
    }

    /**
     * Turns tier-level liquidity validation off for the whole configuration, then runs every
     * no-replenish parameter set with no model filter. Every trade is expected to succeed,
     * including the ones that fail in the model-2 test.
     */
    public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled() {
        init();
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15); 
        // This configuration MBean is shared. The property changed below must be set back in
        // finally, or later tests would run with tier validation still disabled.
        final PriceRegenerationConfiguration confi =
                (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean(); 
        try {
            // Property changes are made through setProperty with the arguments 0 and null, the
            // same call used to restore the value.
            confi.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);
            for (int index =0; index < noReplenishRegenParams.size(); index++) {
                final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[index];
                final String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                final Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                
                sleepFor(2000);

                final Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                final Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                final Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                tradeBid.setAcceptedQuoteTier(0);
                final Request reqBid = DealingFactory.newRequest();
                reqBid.setAcceptedQuote(newQuote);
                tradeBid.setRequest(reqBid);
                boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
                assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, resultBid/* actual */,
                true/* expected */);

                final Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                final Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                
                final Trade trade3 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                final Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
                
                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                final Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);            
            }
            
            sleepFor(2000);

            for (MessageHandler handler1 : handlers) {
                final TestRegenerationHandler hndler = (TestRegenerationHandler) handler1;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
                        + hndler.getPriceRegeneration());
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2 /* actual */, true /* expected */);                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled");
        }
        finally {
            // Restores tier validation even when an assertion or an exception ends the test early.
            confi.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
        }
    }

    //testing price type change
    public void testPriceRegenerationWithPriceTypeChange()
    {
        init();
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15); 
        try {
            // Iterates the replenishing parameter sets. Like the other tests, it pairs each set
            // with currencyPairs by position.
            for (int index =0; index < replenishRegenParams.size(); index++) {
                final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[index];
                final String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // Three tiers of 10,000, 20,000 and 30,000 on each side.
                double[][] limits = prepareQuoteLimits(new double[] {10000.00, 20000.00, 30000.00}, 
                        new double[] {10000.00, 20000.00, 30000.00});
                // This overload takes no tier-level flag before the limit arrays. Only the final
                // boolean differs between the two calls in this test.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, false);
                
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = 10000.00;
                // A bid trade of 10,000, which fits in the first tier, so it must be accepted.
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result1/* actual */, true/* expected */);
                
                // Slightly longer than the 2,000 ms used elsewhere, so the regeneration started by
                // the first trade has finished before the rules are reapplied.
                sleepFor(2100L);
                
                limits = prepareQuoteLimits(new double[] {10000.00, 20000.00, 30000.00}, 
                        new double[] {10000.00, 20000.00, 30000.00});
                // Reapplies the same limits with the final flag set to true. After this, the
                // 30,000 figure is treated as the total available, not as a per-tier amount.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, true);
                
                // 50,000 exceeds the 30,000 total stated in the assertion message, so the trade
                // must be rejected.
                final Trade trade1 = prepareTrade(50000.00, true, ccyPair, org1, org1Tp1);
                boolean result2 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("should be rejected as there is only 30k total available. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */,
                        result2/* actual */, false/* expected */);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testPriceRegenerationWithPriceTypeChange");
        }
    }

    /**
     * The per-tier amount used for bid quotes. Single-tier trades in these tests are sized from
     * this value.
     */
    private double getBidTierLimit() {
        return 5000000;
    }

    /**
     * The offer-side tier amount is larger than the bid-side one. Quotes are built with both
     * values, but trades are sized from the bid value.
     */
    private double getOfferTierLimit() {
        return 6000000;
    }

    private double getBidLimit() {
        return getLimit(getBidTierLimit());
    }

    private double getOfferLimit() {
        return getLimit(getOfferTierLimit());
    }

    /**
     * Sums the tier amount weighted by tier number, assuming tier i holds (i + 1) times the base
     * amount. With numberOfTiers = 3 and 5,000,000 this gives 5M + 10M + 15M = 30,000,000. With
     * zero tiers it returns 0.
     */
    private double getLimit(double tierLimit) {
        double limit = 0;
        for (int index = 0; index < numberOfTiers; index ++) {
            limit += (index + 1) * tierLimit;
        }
        return limit;
    }

    /**
     * Returns the smaller of the two weighted totals, which is the bid total while the bid tier
     * amount is the lower of the two.
     */
    private double getTradingLimit() {
        return getBidLimit() < getOfferLimit() ? getBidLimit() : getOfferLimit();
    }

}
