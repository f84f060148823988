package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.math.MathUtil;

/**
 * Price-regeneration workflow tests whose quote limits are passed to the service as separate bid
 * and offer double arrays, built by prepareQuoteLimits. Each test calls init() first so that
 * service and cache state from an earlier test does not carry over.
 */
public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    /**
     * Test price regeneration trading limit change with rounding during replenishment.
     */
    public void testMultiQuotePriceRegenerationTradingLimitChangeWithRoundingDuringReplenishment() {
        init();
        setNumberOfTiers(1);
        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;
        try {
            //test only replenish params       
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int i = 0; i < nettingReplenishParams.size(); i++) {

                prcRegenParam = nettingReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                // set price regen parameters
                org1.setPriceRegenerationParameters(prcRegenParam);

                // set trading limit
                double tierLimit = 5123434.00d;
                int roundingFactor = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().getTierLimitRoundingFactor();
                // Rounds the tier limit to the nearest multiple of 10^roundingFactor. For example,
                // with a factor of 3, 5123434 / 1000 = 5123.434, which rounds to 5123, giving
                // 5123000.
                double roundedTier = (Math.round(tierLimit / MathUtil.pow10(roundingFactor)) * MathUtil.pow10(roundingFactor));
                log("RoundedTier = " + roundedTier);
                // Picks a change that stays inside the rounding band. With a factor of 3 this is
                // (5123434 - 5123000) - 1000 = -566, so the new limit 5122868 still rounds to
                // 5123000 and the service should treat the quote as unchanged.
                double tierLimitChange = (tierLimit - roundedTier) - 1000;
                double newTierLimit = tierLimit + tierLimitChange;

                double[][] dealableLimits = prepareQuoteLimits(tierLimit, tierLimit);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, dealableLimits[0], dealableLimits[1], isMultiTier());

                // Take trade from limit

                // Test the reservation of the Trade Limit
                testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // even indexes trade on the bid side, odd ones on the offer side
                boolean isBid = (i % 2 == 0);
                // hit or lift half the tier
                double takenLimit = tierLimit / 2d;
                Trade trade = prepareTrade(takenLimit, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

                log("new quote tier = " + newTierLimit);
                double[][] newDealableLimits = prepareQuoteLimits(newTierLimit, newTierLimit);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], newDealableLimits[1], isMultiTier());

                //New quote limits are within rounding limits, so we verify that regeneration limits are unchanged.         
                PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1
                        .getShortName(), ccyPair);
                log("New quote limits within rounding limits event : " + event);
                // Only bid tier 0 is checked, because this test runs with a single tier. The limit
                // must still be the original unrounded value, not newTierLimit.
                assertEquals("Event limits should be unchanged.", Double.valueOf(tierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

                //New limit outside rounding limit boundaries
                newTierLimit = tierLimit + MathUtil.pow10(roundingFactor);
                log("new quote tier = " + newTierLimit);
                newDealableLimits = prepareQuoteLimits(newTierLimit, newTierLimit);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], newDealableLimits[1], isMultiTier());

                //as replenishment is in place, new limits should skip the old one and be set at newTierLimit
                event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                log("New quote limits within rounding limits event : " + event);
                // With a replenish parameter in place, the event takes the new quote limit
                // directly, rather than the old limit minus the amount already traded.
                assertEquals("Event limits should changed.", Double.valueOf(newTierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationTradingLimitChangeWithRoundingDuringReplenishment");
        }
        // Restores the tier count used by the other tests. This line is skipped if an assertion
        // error escapes the try block, because AssertionFailedError is an Error and is not caught
        // by catch (Exception).
        setNumberOfTiers(3);
    }

    /**
     * Test price regeneration frequent trading limit change with replenishment.
     */
    public void testMultiQuotePriceRegenerationFrequentTradingLimitChangeWithReplenishment() {
        init();

        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;

        try {

            // Uses a fixed replenish, lowest, no-netting parameter set. The 1000000 amount and the
            // frequency come from the shared fixture.
            prcRegenParam = preparePriceRegenerationParameters("replenishLowestNoNettingAmt", replenish, lowest, noNetting, 0, frequency, 1000000d);
            log("prcRegenParam : " + prcRegenParam.getDisplayKey());

            String ccyPair = currencyPairs[0];

            // set price regen parameters
            org1.setPriceRegenerationParameters(prcRegenParam);

            // set trading limit
            double tierLimit = 5123434.00d;

            double[][] dealableLimits = prepareQuoteLimits(tierLimit, tierLimit);
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, dealableLimits[0], dealableLimits[1], isMultiTier());

            // Take trade from limit

            // Test the reservation of the Trade Limit
            testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);

            // Half of the tier is taken on the bid side, so regeneration starts with headroom
            // still left on the tier.
            Trade trade = prepareTrade(tierLimit / 2d, true, ccyPair, org1, org1Tp1);

            boolean result = svc.startPriceRegeneration(trade, testHandler);
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After trade, prcRegen : " + prcRegen);
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

            int roudingFactor = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().getTierLimitRoundingFactor();

            // Every step of the loop raises the limit by one rounding unit, so each new quote
            // falls outside the rounding band of the one before it.
            double newTierLimit = tierLimit + MathUtil.pow10(roudingFactor);

            // set trading limit change
            // change the quote, should allow it and raise a new event
            for (int i = 0; i < 10; i++) {
                // The pause spaces the quote changes out in time; the test relies on each one
                // being applied as a separate change.
                sleepFor(300);

                log("new quote tier = " + newTierLimit);
                double[][] newDealableLimits = prepareQuoteLimits(newTierLimit, newTierLimit);

                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], newDealableLimits[1], isMultiTier());

                //as replenishment is in place, new limits should be applicable
                PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1
                        .getShortName(), ccyPair);
                log("New quote limits within rounding limits event : " + event);
                assertEquals("Event limits should changed.", Double.valueOf(newTierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

                newTierLimit = newTierLimit + MathUtil.pow10(roudingFactor);
            }

            // the repeated limit changes should have invoked the handler more than once
            assertEquals("Handler invocations." + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() > 1, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFrequentTradingLimitChangeWithReplenishment");
        }
    }

    /**
     * Test price regeneration with replenishment and unsupported quote received during price regeneration.
     */
    public void testMultiQuotePriceRegenerationUnsupportedTradingLimitChangeWithReplenishment() {
        init();

        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;

        try {

            prcRegenParam = preparePriceRegenerationParameters("replenishLowestNoNettingAmt", replenish, lowest, noNetting, 0, frequency, 1000000d);
            log("prcRegenParam : " + prcRegenParam.getDisplayKey());

            String ccyPair = currencyPairs[0];

            // set price regen parameters
            org1.setPriceRegenerationParameters(prcRegenParam);

            // set trading limit
            double tierLimit = 5123434.00d;

            double[][] dealableLimits = prepareQuoteLimits(tierLimit, tierLimit);
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, dealableLimits[0], dealableLimits[1], isMultiTier());

            // Take trade from limit

            // Test the reservation of the Trade Limit
            testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);

            Trade trade = prepareTrade(tierLimit / 2d, true, ccyPair, org1, org1Tp1);

            boolean result = svc.startPriceRegeneration(trade, testHandler);
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After trade, prcRegen : " + prcRegen);
            log("handler.invocations after trade =" + testHandler.getHandlerInvocations());
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

            // start price regeneration. Replenishment is in place.
            // Unsupported limits, 0 tier limit
            double[][] newDealableLimits = prepareQuoteLimits(0d, 0d);
            // The offer side deliberately reuses the original offer limits; only the bid tier is
            // set to 0, which is the unsupported case.
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], dealableLimits[1], isMultiTier());

            // Gives the service time to handle the zero-limit quote before the cache is read.
            sleepFor(300);

            PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
            log("New quote limits with unsupported quote : " + event);
            // The cached event does take the zero limit, even though the quote is treated as
            // unsupported.
            assertEquals("Event limits should changed.", Double.valueOf(0d), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

            log("handler.invocations after unsupported rates=" + testHandler.getHandlerInvocations());

            // number of invocations should one, one trade.
            assertEquals("Handler invocations." + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 1, true);

            newDealableLimits = prepareQuoteLimits(tierLimit, tierLimit);
            // A normal quote after the zero one has to restore the original tier limit.
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], newDealableLimits[1], isMultiTier());

            event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
            log("New quote limits with supported quote : " + event);
            assertEquals("Event limits should changed.", Double.valueOf(tierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

            log("handler.invocations after supported rates=" + testHandler.getHandlerInvocations());

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationUnsupportedTradingLimitChangeWithReplenishment");
        }
    }

    public void testMultiQuoteAcceptanceTolerance() {
        init();

        try {
            PriceRegenerationParameters prcRegenParam;
            TestRegenerationHandler testHandler;

            log("testMultiQuoteAcceptanceTolerance - regenParams size : " + this.regenParams.size());
            for (int i = 0; i < this.regenParams.size(); i++) {

                prcRegenParam = (PriceRegenerationParameters)this.regenParams.toArray()[i];
                // Parameters of type 0 are skipped. The trade amounts below assume the type
                // checked by the undo test; type 0 is the one it describes as replenish.
                if (0 != prcRegenParam.getType()) {
                    log("testMultiQuoteAcceptanceTolerance - prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[i];

                    // set price regen parameters
                    org1.setPriceRegenerationParameters(prcRegenParam);

                    // set trading limit
                    double[][] dealableLimits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, dealableLimits[0], dealableLimits[1], isMultiTier());

                    // Test the reservation of the Trade Limit
                    testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    // Take trade from limit
                    Trade trade = prepareTrade(getTradingLimit() + acceptanceToleranceAmount + 10d, true, ccyPair, org1, org1Tp1);
                    boolean result = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, false);

                    // Take trade from limit
                    trade = prepareTrade(getTradingLimit() + acceptanceToleranceAmount - 10d, false, ccyPair, org1, org1Tp1);
                    result = svc.startPriceRegeneration(trade, testHandler);
                    prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit should succeed. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuoteAcceptanceTolerance");
        }
    }

    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder() {
        init();

        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;

        try {

            for (int i = 0; i < replenishRegenParams.size(); i++) {

                // The sleeps further down are derived from this value: two waits of 200 plus half
                // the period add up to 400 ms more than the full period.
                int rapidFirePeriod = 5000; // 5 seconds
                prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);

                String ccyPair = currencyPairs[i];

                // set price regen parameters
                org1.setPriceRegenerationParameters(prcRegenParam);

                // set trading limit
                double[][] dealableLimits = prepareQuoteLimits(5000, 5000);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, dealableLimits[0], dealableLimits[1], isMultiTier());

                // Test the reservation of the Trade Limit
                testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Quote q = DealingFactory.newQuote();
                // The same accepted quote is shared by all three trades, so only the order id
                // tells them apart.
                q.setRateId("G100");

                // Take trade from limit first trade with same orderId
                Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                Request request = new RequestC();
                request.setAcceptedQuote(q);
                request.setOrderId("1000");
                request.setTrade(trade);
                trade.setRequest(request);
                Request order = new RequestC();
                order.addChildRequest(request);
                // The first trade links its request as an OCO child of the order, while the second
                // links its request through setParentRequest. Both use order id "1000".
                request.setParentOCORequest(order);
                order.setOrderId("1000");

                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

                // check rapid fire
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(
                        org1, org1Tp1, ccyPair), true);
                // less than 2. maybe this or the next check triggers the TN. but the other way should be false.
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler
                        .getHandlerInvocations() < 2, true);

                // Take trade from limit second trade with same orderId 
                trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                request = new RequestC();
                request.setAcceptedQuote(q);
                request.setOrderId("1000");
                request.setTrade(trade);
                trade.setRequest(request);
                order.addChildRequest(request);
                request.setParentRequest(order);

                // This trade carries the same order id during the rapid-fire period, so it must be
                // accepted even though the remaining limit is smaller than the trade.
                result = svc.startPriceRegeneration(trade, testHandler);
                prcRegen = testHandler.getPriceRegeneration();
                log("Taken trading limit. prcRegen=" + prcRegen);
                assertEquals("Should allow the trade. result2=" + result, result, true);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

                // check rapid fire
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(
                        org1, org1Tp1, ccyPair), true);

                assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(), testHandler
                        .getHandlerInvocations() < 3, true);

                // Take trade from limit third trade with different order id
                // this should fail, system in rapid fire
                Trade differentTrade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                Request differentRequest = new RequestC();
                differentRequest.setAcceptedQuote(q);
                differentRequest.setOrderId("1001");
                differentRequest.setTrade(differentTrade);
                differentTrade.setRequest(differentRequest);
                Request differentOrder = new RequestC();
                differentOrder.addChildRequest(differentRequest);
                differentRequest.setParentOCORequest(differentOrder);
                differentOrder.setOrderId("1001");

                // This trade carries a different order id, 1001, during rapid fire, so it must be
                // rejected.
                boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("Taken trading limit. prcRegen=" + prcRegen3);
                assertEquals("Should not allow the trade. result3=" + result3, result3, false);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);

                // check rapid fire
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen3.isRapidFirePeriod(), prcRegen3.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(
                        org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(), testHandler
                        .getHandlerInvocations() < 3, true);


                // Wait for half of the rapid fire period
                sleepFor(200 + (rapidFirePeriod / 2));

                // no trading limit change event should be available at this point.
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler
                        .getHandlerInvocations() < 3, true);

                // Wait for rapid fire period to elapse
                sleepFor(200 + (rapidFirePeriod / 2));

                // now there should be one more trading limit change event
                prcRegen = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc
                        .isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // Exactly three invocations are expected: the two accepted trades and the event
                // raised when the rapid-fire period ends. The rejected trade must not add one.
                assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 3, true);



            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit");
        }
    }

    public void testMultiQuotePriceRegenerationUndoTakingTradeLimitsWithTradeParametersChange() {
        init();

        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;

        try {
            for (int i = 0; i < this.regenParams.size(); i++) {

                prcRegenParam = (PriceRegenerationParameters)this.regenParams.toArray()[i];

                // replenish not allowed for undo
                if (0 == prcRegenParam.getType()) {
                    continue;
                }

                String ccyPair = currencyPairs[i];

                // set price regen parameters
                org1.setPriceRegenerationParameters(prcRegenParam);

                // set trading limit
                double[][] dealableLimits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, dealableLimits[0], dealableLimits[1], isMultiTier());

                // Test the reservation of the Trade Limit
                testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Take trade from limit
                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);

                boolean result = svc.startPriceRegeneration(trade, testHandler);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

                // Undo Trade limit

                trade.setCounterpartyB(org2Tp1);
                trade.setCounterpartyA(org2Tp1);
                trade.setOrganization(org2);
                org2.setPriceRegenerationParameters(prcRegenParam);

                svc.stopPriceRegeneration(trade, testHandler);

                assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationUndoTakingTradeLimits");
        }
    }
}
