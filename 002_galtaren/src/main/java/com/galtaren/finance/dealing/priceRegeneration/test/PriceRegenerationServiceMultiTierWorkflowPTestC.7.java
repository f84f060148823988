package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/**
 * Price regeneration service tests for multi tier quotes.
 * They change the quoted tier limits while a regeneration is running,
 * take a trade larger than the replenishment amount and check the
 * pending regenerations count for parameters without replenishment.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC 
extends
PriceRegenerationServicePTestC
{
    /**
     * Runs each independent-replenishment parameter set that is not fixed-amount. Each one gets a
     * quote, a trade and a half-interval wait. Then the tier limits are raised and the test waits
     * out the rest of the interval. Available limits must end at the raised limits.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseIndependentInterval()
    {
        init();
        
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            
            for (int i=0; i< independentReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)independentReplenishParams.get(i);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed-amount parameters are skipped because this test times its waits from
                // interval / frequency. The amount-based tests skip the opposite kind.
                if (facade.isPeriodicFixedAmountRegeneration()) continue;
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                // The currency pair is taken by the same index as the parameter, so each parameter
                // set runs on its own pair. currencyPairs must be at least as long as the
                // parameter list. If it is shorter, the index exception is caught below and the
                // test fails.
                String ccyPair = currencyPairs[i];
                // org1 is reused across iterations, so the current parameters must be set before
                // the quote is applied.
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                // The quote must be applied before the trade, because regeneration starts from the
                // limits this quote sets.
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Alternates the side by parameter index, so even positions take the bid and odd
                // positions take the offer.
                boolean isBid = (i % 2 == 0) ? true : false;
                double offset = 2000.0D;
                // The trade size depends on the tier count. With more than one tier it is offset
                // above the taken side's tier limit, so it goes past the first tier. With one tier
                // it is offset below, so it fits. Example: a tier limit of 1,000,000 gives
                // 1,002,000 multi-tier or 998,000 single-tier.
                double amt1 = numberOfTiers>1 ? isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset : isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 +" isBid : " + isBid);
                // The trade must be accepted, or no regeneration runs and the later limit checks
                // mean nothing.
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                // sleep for few regenerations
                int totalRegenCount = (int)(interval / frequency);
                // The first wait covers the rounded-up half of the regeneration ticks. Example:
                // interval 10 and frequency 2 give totalRegenCount 5, so regenCount1 is 5 - 2 = 3
                // and regenCount2 is 2.
                int regenCount1            = totalRegenCount - (int)(totalRegenCount /2);
                // The wait is in milliseconds. It covers regenCount1 full ticks plus 100 ms of
                // margin so the last of them has run before the new quote arrives. Example: 3
                // ticks at frequency 2 give 6100 ms.
                sleepFor(regenCount1 * frequency * 1000 + 100);
                
                // Apply new quote with raised limits
                double newBidTierLimit    = getBidTierLimit() + offset;
                double newOfferTierLimit = getOfferTierLimit() + offset;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
                // Let more regenerations happen
                int regenCount2 = totalRegenCount - regenCount1;
                // The margin here is 150 ms, larger than the first wait's 100, so the final tick
                // has completed before the event is read.
                sleepFor(regenCount2 * frequency * 1000 + 150);
                
                // After all periods are over, get the regenerated limits
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit     = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                
                log("After full regeneration. event : " + prcRegenEvent);
                
                // The expected limit comes from the new tier limit, not the original one.
                // Regeneration must end at the limits of the most recent quote.
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
                
                // The trade is stopped only after full regeneration. The limits must still match
                // the raised quote afterwards.
                svc.stopPriceRegeneration(trade, testHandler);
                
                log("After declining the original trade. Event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
            }
        }
        catch(Exception e)
        {
            // Any exception, including a failed lookup or cast, turns into a test failure after
            // its stack trace is printed.
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseIndependentInterval");
        }
    }
    
    
    /**
     * Same flow as the interval increase test, but the second quote lowers the tier limits by the
     * offset. Regeneration must settle at the lower limits.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseIndependentInterval()
    {
        init();
        
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            
            for (int i=0; i< independentReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)independentReplenishParams.get(i);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                if (facade.isPeriodicFixedAmountRegeneration()) continue;
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = (i % 2 == 0) ? true : false;
                double offset = 2000.0D;
                // Same sizing rule as the increase test. Note that on a single tier the trade
                // equals the lowered limit of the second quote.
                double amt1 = numberOfTiers>1 ? isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset : isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 +" isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                // sleep for few regenerations
                int totalRegenCount = (int)(interval / frequency);
                int regenCount1            = totalRegenCount - (int)(totalRegenCount /2);
                sleepFor(regenCount1 * frequency * 1000 + 100);
                
                // Apply new quote with lowered limits
                double newBidTierLimit    = getBidTierLimit() - offset;
                double newOfferTierLimit = getOfferTierLimit() - offset;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
                // Let more regenerations happen
                int regenCount2 = totalRegenCount - regenCount1;
                sleepFor(regenCount2 * frequency * 1000 + 150);
                
                // After all periods are over, get the regenerated limits
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit     = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                
                log("After full regeneration. event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
                
                svc.stopPriceRegeneration(trade, testHandler);
                
                log("After declining the original trade. Event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseIndependentInterval");
        }
    }

    
    /**
     * Covers amount-driven replenishment with raised limits. Fixed-time parameters are skipped
     * because the wait here is a fixed time, not one derived from the interval.
     */
    public void testMultiTierPriceRegenerationTradingLimitIncreaseIndependentAmount()
    {
        init();
        
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            
            for (int i=0; i< independentReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)independentReplenishParams.get(i);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                if (facade.isPeriodicFixedTimeRegeneration()) continue;
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = (i % 2 == 0) ? true : false;
                double offset = 2000.0D;
                double amt1 = numberOfTiers>1 ? isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset : isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 +" isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                // sleep for few regenerations
                int totalRegenCount = (int)(interval / frequency);
                int regenCount1            = totalRegenCount - (int)(totalRegenCount /2);
                sleepFor(regenCount1 * frequency * 1000 + 100);
                
                // Apply new quote with raised limits
                double newBidTierLimit    = getBidTierLimit() + offset;
                double newOfferTierLimit = getOfferTierLimit() + offset;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
                // Wait 20 secs for the amount replenishment
                sleepFor(20000);
                
                // After all periods are over, get the regenerated limits
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit     = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                
                log("After full regeneration. event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
                
                svc.stopPriceRegeneration(trade, testHandler);
                
                log("After declining the original trade. Event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseIndependentAmount");
        }
    }
    
    
    /**
     * Amount-driven replenishment with lowered limits. Available limits must end at the reduced
     * tier limits.
     */
    public void testMultiTierPriceRegenerationTradingLimitDecreaseIndependentAmount()
    {
        init();
        
        try
        {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            
            for (int i=0; i< independentReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)independentReplenishParams.get(i);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                if (facade.isPeriodicFixedTimeRegeneration()) continue;
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = (i % 2 == 0) ? true : false;
                double offset = 2000.0D;
                double amt1 = numberOfTiers>1 ? isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset : isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 +" isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                // sleep for few regenerations
                int totalRegenCount = (int)(interval / frequency);
                int regenCount1            = totalRegenCount - (int)(totalRegenCount /2);
                sleepFor(regenCount1 * frequency * 1000 + 100);
                
                // Apply new quote with lowered limits
                double newBidTierLimit    = getBidTierLimit() - offset;
                double newOfferTierLimit = getOfferTierLimit() - offset;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
                // Wait 20 secs for the amount replenishment
                sleepFor(20000);
                
                // After all periods are over, get the regenerated limits
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                double availBidLimit     = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                
                log("After full regeneration. event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
                
                svc.stopPriceRegeneration(trade, testHandler);
                
                log("After declining the original trade. Event : " + prcRegenEvent);
                
                assertEquals("availBidLimit " + availBidLimit, new Double(availBidLimit), new Double(getLimit(newBidTierLimit)));
                assertEquals("availOfferLimit " + availOfferLimit, new Double(availOfferLimit), new Double(getLimit(newOfferTierLimit)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseIndependentAmount");
        }
    }
    
    
    /**
     * A single bid trade is sized far beyond the tier limit. It must leave exactly one pending
     * regeneration and be fully restored within 20 seconds.
     */
    public void testMultiTierPriceRegenerationWithGreaterAmount()
    {
        init();
        
        try
        {
            log("Inside testMultiTierPriceRegenerationWithGreaterAmount");
            
            // The final argument, 10,000,000, is passed as-is to
            // preparePriceRegenerationParameters alongside the shared frequency.
            PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters("test", replenish, 
                                                                                                                                lowest,
                                                                                                                                indepedent,
                                                                                                                                0, frequency, 10000000.0D);
                    
            String ccyPair = currencyPairs[0];
            org1.setPriceRegenerationParameters(prcRegenParam);
            
            // Apply the quote
            Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                
            // Apply the trade
            PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            // The offset of 2,000,000 is far larger than the one used in the other tests. On a
            // single tier the trade is that much below the bid tier limit.
            double offset = 2000000.0D;
            double amt1 = numberOfTiers>1 ? getBidTierLimit() + offset :getBidTierLimit() - offset ;
            Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
            boolean result1 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
            
            PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
            // Right after the trade, exactly one pending regeneration is expected, not one per
            // tier crossed.
            assertEquals("Check regen count. It should be at least one. " + prcRegen1.getPendingRegenerations(), new Integer(1), new Integer(prcRegen1.getPendingRegenerations()));
        
            // 20 secs for regeneration
            sleepFor(20000);
            
            PriceRegeneration prcRegen2 = (PriceRegeneration)testHandler.getPriceRegeneration();
            log("prcRegen after 20 seconds. " + prcRegen2);
            
            // This compares against the full bid and offer limits rather than the tier limits.
            // After 20 seconds the whole amount must be back.
            assertEquals("availBidLimit " + prcRegen2.getBidLimit(), new Double(prcRegen2.getBidLimit()), new Double(getBidLimit()));
            assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), new Double(prcRegen2.getOfferLimit()), new Double(getOfferLimit()));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationWithGreaterAmount");
        }
    }
    
    
    /**
     * With parameters that do not replenish, taking a trade must leave no pending regenerations.
     */
    public void testMultiTierPriceRegenerationPendingRegenerationsCountWithoutReplenishment()
    {
        init();
        
        try
        {
            log("nettingRegenParams size : " + noNettingRegenParams.size());
            
            for (int i=0; i< noReplenishRegenParams.size(); i++)
            {
                // Parameters are picked by position from the collection's array form. Each pass
                // builds a fresh array, so the order comes from the collection's iterator.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[i];
                
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                
                String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                
                // Apply the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                    
                // Apply the trade
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // The trade is exactly the bid tier limit, always on the bid side.
                Trade trade = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                // The result is not checked here. Only the pending count is asserted.
                svc.startPriceRegeneration(trade, testHandler);
                
                PriceRegeneration prcRegen1 = (PriceRegeneration)testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                
                // Zero pending regenerations is the rule for parameters without replenishment.
                assertEquals("Pending Regenerations count should be zero.  " + prcRegen1.getPendingRegenerations(), new Integer(0), new Integer(prcRegen1.getPendingRegenerations()));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationPendingRegenerationsCountWithoutReplenishment");
        }
    }
}
