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
import java.util.Iterator;
import java.util.List;

/**
 * Multi-tier price regeneration tests without replenishment at tier level.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC
    extends PriceRegenerationServicePTestC {

    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                // noReplenishRegenParams is converted to an array on every pass, so index relies
                // on that conversion keeping the same order each time; index also selects
                // currencyPairs[index], so that array must be at least as long as the parameter
                // collection.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[index];
                // regeneration model 2 is covered by the offer test
                if (prcRegenParam.getRegenerationModel() == 2) {
                    continue;
                }
                String ccyPair = currencyPairs[index];
                // The parameters are set on org1 before prepareQuote and
                // applyPriceRegenerationRules run, so the quote is built and regenerated under the
                // parameter set for this pass.
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                // The rules are applied once to the quote, and every trade below is checked
                // against that same regenerated quote until newQuote1 replaces it.
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                // There is one handler per parameter set, and each is kept in handlers so its
                // invocation count can be checked after the loop ends.
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result,
                        true);
                // The pause between the first and second tier-0 bid lets time-based regeneration
                // act before the same tier is hit again; shortening it can change which later
                // assertions hold.
                sleepFor(2000);
                Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // This offer trade uses the same quote and tier as the bids, so its success shows
                // that taking bid liquidity does not use up the offer side.
                Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                tradeOffer.setAcceptedQuoteTier(0);
                Request reqOffer = DealingFactory.newRequest();
                reqOffer.setAcceptedQuote(newQuote);
                tradeOffer.setRequest(reqOffer);
                boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
                assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
                // This is the first trade against tier 1. Tier 0 has already taken two bid trades
                // of the bid tier limit, and tier 1 still accepts a trade of that size.
                Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // Here the amount is twice the bid tier limit on tier 1, and it is still expected
                // to succeed in this low-to-high bid case.
                Trade trade3 = prepareTrade(2 * getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);

                // This second quote is given a different rate id, "Q101", and regeneration is
                // applied to it. Trades accepted against it are tracked apart from those on
                // "Q100".
                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
                // This trade uses the full bid limit rather than the tier limit, and it succeeds
                // because it is accepted on the newer quote.
                Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
            }
            // Handler callbacks can arrive after startPriceRegeneration returns, so this wait runs
            // before the invocation counts are read.
            sleepFor(2000);
            Iterator<MessageHandler> it = handlers.iterator();
            while (it.hasNext()) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler = (PriceRegenerationServicePTestC.TestRegenerationHandler) it.next();
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                // The first clause is implied by the second, so the check only needs more than two
                // invocations per handler.
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
            }
        }
        catch (Exception e) {
            // Any exception, including one from an assertion inside the try, is turned into a
            // failure that names the test.
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid");
        }
    }

    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        // The configuration MBean is shared beyond this test, so the flag changed below is
        // restored in finally.
        PriceRegenerationConfiguration config = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
        try {
            // Tier liquidity validation is switched off here, which is why this test runs the bid
            // sequence for every regeneration model with no skip.
            config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED",
                    "false",
                    0,
                    null);
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result,
                        true);
                // This pause matches the one in the low-to-high bid test, so both tests see the
                // same timing for the second tier-0 bid.
                sleepFor(2000);
                Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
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
                // Trade3 is twice the bid tier limit on tier 1, and it is expected to pass while
                // tier-level validation is disabled.
                Trade trade3 = prepareTrade(2 * getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);

                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
                Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
            }
            sleepFor(2000);
            Iterator<MessageHandler> it = handlers.iterator();
            while (it.hasNext()) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler = (PriceRegenerationServicePTestC.TestRegenerationHandler) it.next();
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled");
        } finally {
            // The third and fourth arguments are passed the same as in the disabling call, so the
            // restore reaches the same scope that was changed.
            config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED",
                    "true",
                    0,
                    null);
        }
    }

    public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
                        .toArray()[index];
                // only regeneration model 2 is exercised here
                if (prcRegenParam.getRegenerationModel() != 2) {
                    continue;
                }
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                // In this offer-side run, the first tier-0 offer takes the tier's liquidity, and
                // nothing is replenished at tier level.
                Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result,
                        true);
                sleepFor(2000);
                Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                // After the tier-0 offer is used up, a second offer of the same size on that tier
                // is expected to be rejected, even after the pause.
                assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : " + prcRegenParam.getDisplayKey(), 
                        result1, false);
                // The bid side of the same quote and tier is still expected to succeed, because
                // the depletion is tracked per side.
                Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                tradeBid.setAcceptedQuoteTier(0);
                Request reqBid = DealingFactory.newRequest();
                reqBid.setAcceptedQuote(newQuote);
                tradeBid.setRequest(reqBid);
                boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
                assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultBid, true);
                Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // Three times the tier amount on tier 1, following trade2 on that tier, is
                // expected to exceed what the tier has left.
                Trade trade3 = prepareTrade(3 * amt, false, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);

                // A newer quote starts fresh tier tracking, so a tier-0 offer that was rejected on
                // "Q100" succeeds on "Q101".
                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
                Trade trade4 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
            }
            sleepFor(2000);
            Iterator<MessageHandler> it = handlers.iterator();
            while (it.hasNext()) {
                PriceRegenerationServicePTestC.TestRegenerationHandler hndler = (PriceRegenerationServicePTestC.TestRegenerationHandler) it.next();
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                // Each model-2 handler must be called more than twice; handlers for the models
                // skipped above were never created, so they are not checked.
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer");
        }
    }

}
