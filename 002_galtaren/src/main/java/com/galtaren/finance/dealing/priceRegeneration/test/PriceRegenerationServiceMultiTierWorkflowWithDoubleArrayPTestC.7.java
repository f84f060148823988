package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import java.util.Collection;

/**
 * Multi-tier variant of the price regeneration service tests; quote limits are built as double
 * arrays by prepareQuoteLimits and passed as separate bid and offer arrays to
 * applyPriceRegenerationRules.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC
{
	
    /**
     * Test Fixed Interval Regen
     *
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseIndependentInterval()
    {
        init();
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());

            for (int index = 0; index < independentReplenishParams.size(); index++)
            {
            	PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
            	PriceRegenerationParametersFacade	facade	= (PriceRegenerationParametersFacade)prcRegenParam.getFacade ("PRICE_REGENERATION_PARAMETERS_FACADE");
            	// Only fixed-interval parameter sets are used here; fixed-amount sets are covered
            	// by the ...IndependentAmount tests.
            	if(facade.isPeriodicFixedAmountRegeneration()) continue;
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                // currencyPairs is indexed in step with the parameter list, so it must hold at
                // least as many pairs as there are parameter sets. Each set then gets its own
                // cache entry.
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Alternates sides across parameter sets, so bid and offer trades are both
                // covered.
                boolean isBid = (index % 2 == 0);

                // Take a trade to reduce available limit from trading limit
                double offset = 2000.0;
                // With more than one tier the trade exceeds the first tier limit by 2000 so it
                // spans into the next tier; with a single tier it stays 2000 under, since a trade
                // above the only tier's limit would not fit. For example, a tier limit of 10000
                // gives 12000 multi-tier and 8000 single-tier.
                double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset)): (isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset));
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : "  +isBid);
                // startPriceRegeneration must accept a trade that fits the available limit.
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                // Sleep to trigger one regen. Or it might trigger multiple ones
                int regenCount = interval/frequency;
                // This rounds up to the larger half of the intervals, so that some regeneration
                // has run before the limit changes. For example, interval 10 and frequency 2 give
                // regenCount 5, and 5 - 2 = 3 regenerations are done first.
                int initialRegenDone = regenCount-(regenCount/2);
                // Seconds are turned into milliseconds, and the extra 100 ms leaves room for the
                // last scheduled regeneration to finish before the limit changes.
                int sleep = (initialRegenDone*frequency*1000)+100;
                sleepFor(sleep);

                // Reduce the trading limit
                double newBidTierLimit = getBidTierLimit()-(2000);
                double newOfferTierLimit = getOfferTierLimit()-(2000);
                limits = prepareQuoteLimits(newBidTierLimit,  newOfferTierLimit);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                // Sleep till the full regen interval
                int remainingWait = (regenCount-initialRegenDone)*frequency*1000+150;
                sleepFor(remainingWait);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                    org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit  = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                // Full regeneration is expected to cap the available limit at the reduced trading
                // limit, as mapped by getLimit, and not at the original one.
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

                // Stopping the regeneration for the original trade must not restore the amount it
                // consumed above the already reduced limit.
                svc.stopPriceRegeneration(trade, testHandler);

                log("After declining the original trade. Event : " + prcRegenEvent);

                // These re-check the values captured before stopping, not a fresh read from the
                // event.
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
        init();
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());

            for (int index = 0; index < independentReplenishParams.size(); index++)
            {
            	PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
            	PriceRegenerationParametersFacade	facade	= (PriceRegenerationParametersFacade)prcRegenParam.getFacade ("PRICE_REGENERATION_PARAMETERS_FACADE");
            	// Only fixed-amount parameter sets are used here; fixed-time sets are skipped.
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

                // Increase the trading limit
                double newBidTierLimit = getBidTierLimit()+(2000);
                double newOfferTierLimit = getOfferTierLimit()+(2000);
                // This overload takes a prepared quote, not separate limit arrays, so both forms
                // of applyPriceRegenerationRules are covered across the tests.
                svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());

                // Sleep
                sleepFor(20000L);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                    org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit  = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                // After an increase, full regeneration is expected to reach the new, higher limit.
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
        init();
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());

            for (int index = 0; index < independentReplenishParams.size(); index++)
            {
            	PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
            	PriceRegenerationParametersFacade	facade	= (PriceRegenerationParametersFacade)prcRegenParam.getFacade ("PRICE_REGENERATION_PARAMETERS_FACADE");
            	// Same filter as the increase test; only fixed-amount parameter sets are used.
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
                // Lowers the limit 2000 below the original through the quote-based overload.
                svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());

                // Sleep
                sleepFor(20000L);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                    org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit  = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                // The regenerated limit must not exceed the reduced trading limit.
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
        init();
        try
        {
            log("Inside testMultiTierPriceRegenerationWithGreaterAmount");

            // The regeneration amount of 10,000,000 is far above any consumed amount here, so a
            // single regeneration step restores the full limit.
            PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters("test", replenish, lowest,
            																		indepedent, 0, frequency, (double) 10000000);

            String ccyPair = currencyPairs[0];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);

            // Take a trade to reduce available limit from trading limit
            double offset = 2000000;
            // Uses a larger offset of 2,000,000 so the trade spans tiers by a wide margin when
            // there are several tiers. It is always a bid trade.
            double amt1 = (numberOfTiers > 1) ? getBidTierLimit() + offset : getBidTierLimit() - offset;
            Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
            boolean result1 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            // Because one step exceeds the consumed amount, exactly one pending regeneration is
            // expected.
            assertEquals("Check regen count. It should be at least one. " + prcRegen1.getPendingRegenerations(),
                new Integer(1), new Integer(prcRegen1.getPendingRegenerations()));

            // Sleep
            sleepFor(20000L);
            PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
            log("prcRegen after 20 seconds. " + prcRegen2);
            // After 20 s the regeneration is expected back at the full bid and offer limits from
            // getBidLimit and getOfferLimit.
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
        init();
        try
        {
            // The log names noNettingRegenParams, but the loop below iterates over
            // noReplenishRegenParams.
            log("nettingRegenParams size : " + noNettingRegenParams.size());

            for (int index = 0; index < noReplenishRegenParams.size(); index++)
            {

                // Indexes into toArray(), so the order follows the collection's iteration order.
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
                svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                // Without replenishment, nothing should be scheduled, so the count must be zero.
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
        init();
        // regenAmounts and replenishAmounts are paired by index and must have the same length.
        // That length must not exceed currencyPairs.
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
                log("Calculated regen count : " + regenCount + " replenishAmt : " + replenishAmt + " regenAmt : " +
                    regenAmt);

                Trade trade = prepareTrade(replenishAmt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                // The pending count set when the trade is taken must equal the computed step
                // count.
                assertEquals("Check regen count. " + prcRegen1.getPendingRegenerations(), new Integer(regenCount),
                    new Integer(prcRegen1.getPendingRegenerations()));

                // Wait for full regeneration
                int wait = regenCount*frequency*1000+100;
                sleepFor(wait);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("prcRegen after 20 seconds. " + prcRegen2);
                // A tolerance is used because repeated fractional regeneration amounts may not sum
                // exactly in double arithmetic. The check is only one-sided, meaning not above the
                // full limit by more than 0.001.
                assertEquals("availBidLimit " + prcRegen2.getBidLimit(), true,  prcRegen2.getBidLimit() -
                    getBidLimit() <= 0.001);
                assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), true,  prcRegen2.getOfferLimit() -
                    getOfferLimit() <= 0.001);
                // Once fully regenerated, no steps should remain pending.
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


    /**
     * Checks the provider, trading party and currency pair structure of
     * PriceRegenerationEventCacheC after rules are applied for two orgs.
     */
    public void testMultiTierPriceRegenerationEventCache()
    {
        init();
        try
        {
            // First set of parameters
            int size = currencyPairs.length;
            for (int index = 0; index < size; index++)
            {
                String ccyPair = currencyPairs[index];
                // noReplenishHighestNettingInterval means no trade or sleep is needed. Applying
                // rules alone is expected to create the cache entries.
                org1.setPriceRegenerationParameters(noReplenishHighestNettingInterval);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            }

            // Second set of parameters
            for (int index = 0; index < size; index++)
            {
                String ccyPair = currencyPairs[index];
                org2.setPriceRegenerationParameters(noReplenishHighestNettingAmt);
                double[][] limits = prepareQuoteLimits( getBidTierLimit(),  getOfferTierLimit());
                svc.applyPriceRegenerationRules(org2, org2Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            }

            // Assert at provider level
            Collection providers = PriceRegenerationEventCacheC.getInstance().getProviders();
            log("providers : " + providers);
            // Two providers are expected, org1 and org2. This assumes init() leaves the cache
            // holding no other providers.
            assertEquals("Number of providers", new Integer(2), new Integer(providers.size()));

            // Assert at the trading parties
            Collection tradingParties = PriceRegenerationEventCacheC.getInstance().getTradingParties(org1.getShortName());
            log("trading parties : " + tradingParties);
            // org1 applied rules only with org1Tp1, so it is expected to have exactly one trading
            // party.
            assertEquals("trading parties", new Integer(1), new Integer(tradingParties.size()));

            // Assert at trading party level
            Collection org1CcyPairs = PriceRegenerationEventCacheC.getInstance().getCurrencyPairs(
                org1.getShortName(), org1Tp1.getShortName());
            Collection org2CcyPairs = PriceRegenerationEventCacheC.getInstance().getCurrencyPairs(
                org2.getShortName(), org2Tp1.getShortName());
            log("org1CcyPairs : " + org1CcyPairs + " org2CcyPairs : " + org2CcyPairs);
            // Each org applied rules once per currency pair, so each is expected to have one cache
            // entry per pair.
            assertEquals("Number of org1CcyPairs", new Integer(size), new Integer(org1CcyPairs.size()));
            assertEquals("Number of org2CcyPairs", new Integer(size), new Integer(org2CcyPairs.size()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationEventCache");
        }
    }

}
