package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculator;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculatorFactory;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.fx.FXTradeC;
import com.galtaren.finance.trade.Trade;
import java.util.Collection;

/**
 * Multi-tier price regeneration tests covering rapid fire periods, acceptance tolerance,
 * quote conversion, and undoing trade limits after a parameter change.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {
    public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment() {
        init();
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                int rapidFirePeriod = 5 * 1000;
                // Collection order decides which parameters go with which currency pair, since
                // both use the same index.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)
                        noReplenishRegenParams.toArray()[index];
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // The two rows are the bid and the offer limits, 5000 each.
                double limits[][] = prepareQuoteLimits(5000, 5000);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // 4000 stays below the 5000 per side set just above, so the trade is accepted.
                Trade trade = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // Without replenishment, taking the limit is expected not to report a rapid fire
                // period, even though rapid fire is enabled.
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                // Two sleeps of 200 ms plus half the 5000 ms period each add up to 5400 ms, so the
                // second check runs after the rapid fire period has passed; the first check lands
                // at 2700 ms, still inside it.
                sleepFor(200 + rapidFirePeriod / 2);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                sleepFor(200 + rapidFirePeriod / 2);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                assertEquals("Handler invocations should be just 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment");
        }
    }

    public void testMultiTierAcceptanceTolerance() {
        init();
        try {
            log("testMultiTierAcceptanceTolerance - regenParams size : " + regenParams.size());
            for (int index = 0; index < regenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)
                        regenParams.toArray()[index];
                // Parameters of type 0 are skipped here; the tolerance and undo checks are run
                // only on the other types.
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
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
                // Trigger a trade with amount less than acceptance limits.
                boolean result2 = svc.startPriceRegeneration(
                        prepareTrade(getTradingLimit() + acceptanceToleranceAmount - 10, false, ccyPair, org1, org1Tp1),
                        testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradeLimit should succeed. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierAcceptanceTolerance");
        }
    }

    public void testMultiTierQuoteConversion() {
        init();
        try {
            // Only the first netting parameter set is used for the conversion checks.
            org1.setPriceRegenerationParameters((PriceRegenerationParameters) nettingRegenParams.toArray()[0]);
            Quote newQuote = prepareQuote(org1, currencyPairs[0], getBidTierLimit(), getOfferTierLimit());
            PriceRegenerationCalculator prcRegenCalc =
                    PriceRegenerationCalculatorFactory.
                    getPriceRegenerationCalculator(newQuote.getOrganization(), org1Tp1, FXTradeC.class);
            PriceRegeneration prcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
            log("prcRegen="+ prcRegen);
            Collection dps = newQuote.getQuotePrices();
            // Quote prices hold one bid and one offer per tier, so half their count is the number
            // of tiers; the last tier is named with index tierSize - 1.
            int tierSize = dps.size() / 2;
            FXLegDealingPrice lastBidTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("BID" + (tierSize-1));
            // A zero dealt amount on the last tier must still yield tiers that are all zero or
            // more.
            lastBidTierPrice.setDealtAmount(0.0);
            FXLegDealingPrice lastOfferTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("OFFER" + (tierSize-1));
            lastOfferTierPrice.setDealtAmount(0.0);
            PriceRegeneration newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
            log("newPrcRegen="+ newPrcRegen);
            double[] bids = newPrcRegen.getBidTiers();
            for (double bid : bids) {
                assertEquals("tier size should be positive. tierSize="+ bid,(bid >= 0.0) , true);
            }
            double[] offers = newPrcRegen.getOfferTiers();
            for (double offer : offers) {
                assertEquals("tier size should be positive. tierSize="+ offer,(offer >= 0.0) , true);
            }

            // The last tier is set 1000 below the limit from getBidLimit(2), and the tiers must
            // still not go negative.
            lastBidTierPrice.setDealtAmount(getBidLimit(2) - 1000);
            lastOfferTierPrice.setDealtAmount(getOfferLimit(2) - 1000);
            newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
            log("newPrcRegen="+ newPrcRegen);
            double[] bids1 = newPrcRegen.getBidTiers();
            for (double aBids1 : bids1) assertEquals("tier size should be positive. tierSize=" + aBids1, (aBids1 >= 0), true);
            double[] offers1 = newPrcRegen.getOfferTiers();
            for (double anOffers1 : offers1) assertEquals("tier size should be positive. tierSize=" + anOffers1, (anOffers1 >= 0), true);

            // The last tier takes the whole limit and the tier before it takes a full tier limit;
            // tierSize - 2 needs at least two tiers.
            lastBidTierPrice.setDealtAmount(getBidLimit());
            lastOfferTierPrice.setDealtAmount(getOfferLimit());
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
            fail();
        }
    }

    public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder() {
        init();
        try {
            for (int index = 0; index < replenishRegenParams.size(); index++) {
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
                Trade trade = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                // Link the trade to a request under an order.
                Quote q = DealingFactory.newQuote();
                q.setRateId("G100");
                Request request = new RequestC();
                request.setAcceptedQuote(q);
                request.setOrderId("1000");
                request.setTrade(trade);
                trade.setRequest(request);
                Request order  = new RequestC();
                order.addChildRequest(request);
                request.setParentOCORequest(order);
                order.setOrderId("1000");
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // With replenishment and rapid fire enabled, taking the limit starts a rapid fire
                // period for this organization, provider and currency pair.
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                // Same amount, side and currency pair as the first trade, so the only thing under
                // test is the shared order.
                Trade trade1 = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                // Second trade on the same order.
                Request request1 = new RequestC();
                request1.setAcceptedQuote(q);
                request1.setOrderId("1000");
                request1.setTrade(trade1);
                trade1.setRequest(request1);
                order.addChildRequest(request1);
                request1.setParentRequest(order);
                request1.setAcceptedQuote(q);

                // Both requests share order id "1000", so this trade goes through even though the
                // rapid fire period is active and 4000 of the 5000 limit is already taken.
                boolean result2 = svc.startPriceRegeneration(trade1, testHandler);

                PriceRegeneration prcRegenx = testHandler.getPriceRegeneration();
                log("Taken trading limit. prcRegen=" + prcRegenx);
                assertEquals("Should allow the trade. result2=" + result2, result2, true);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegenx.isRapidFirePeriod(), prcRegenx.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 3, true);

                // Built like the first request, with its own parent order, so only the order id
                // tells it apart.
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
                // Order id "1001" differs from the order that opened the rapid fire period, so
                // this 4000 trade is expected to be refused while the period runs.
                boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
                PriceRegeneration prcRegeny = testHandler.getPriceRegeneration();
                log("Taken trading limit. prcRegen=" + prcRegeny);
                assertEquals("Should not allow the trade. result3=" + result3, result3, false);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegeny.isRapidFirePeriod(), prcRegeny.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 3, true);
                // The same two 2700 ms sleeps total 5400 ms, past the 5000 ms rapid fire period,
                // so the final checks see the period over and the handler invoked three times.
                sleepFor(200 + rapidFirePeriod / 2);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 3, true);
                sleepFor(200 + rapidFirePeriod / 2);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // One invocation per started regeneration: the first trade, the second trade on
                // the same order, and the refused trade on the other order.
                assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 3, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit");
        }
    }

    public void testMultiTierPriceRegenerationUndoTakingTradeLimitsWithTradeParametersChange() {
        init();
        try {
            for (int index = 0; index < regenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)
                        regenParams.toArray()[index];
                if (0 == prcRegenParam.getType()) continue;
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double limits[][] = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Trigger a trade with limit
                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen1);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // A trade for the full trading limit on the bid side leaves no bid limit.
                assertEquals("Handler invocation price regen bid limit should be zero. " + prcRegen1.getBidLimit(), (prcRegen1.getBidLimit() == 0.0), true);
                // With one tier the index used is 1, not 0; with more tiers it is the last index,
                // numberOfTiers - 1.
                int lastTier =  (numberOfTiers > 1 ? (numberOfTiers - 1) : 1);
                double lastOfferTier1 = prcRegen1.getOfferTierLimit(lastTier);
                // Only the difference in one direction is checked, so the final offer tier may
                // hold less than the offer limit but not more.
                assertEquals("Trade done. Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier1, ((lastOfferTier1 - prcRegen1.getOfferLimit()) < 0.001), true);
                // Change trade parameters
                trade.setCounterpartyB(org2Tp1);
                trade.setCounterpartyA(org2Tp1);
                trade.setOrganization(org2);
                org2.setPriceRegenerationParameters(prcRegenParam);
                // Reject the trade
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("Handler invocation price regeneration=" + prcRegen2);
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
}
