package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    /**
     * Test that a new quote with lower limits does not invoke the handler again while regeneration is pending.
     */
    public void testMultiQuotePriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit() {
        init();
        // Three tiers per side, so each limit array from prepareQuoteLimits carries three tier
        // values.
        setNumberOfTiers(3);
        int index = 0;
        try {
            // The same index selects both the parameters and the currency pair. currencyPairs must
            // therefore hold at least as many entries as replenishRegenParams, and each parameter
            // set runs on its own pair with its own cached event.
            for(;index < replenishRegenParams.size();index++) {
                /*
                 * 1. 1st Quote comes. Bid Limit = 5000. Offer Limit = 5000.
                 * 2. A trade takes 2000.
                 * 3. New Quote comes with lower limits. e.g. 3000.
                 */
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(5000d, 5000d);
                // 1st Quote comes.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                // A new handler for each parameter set keeps the invocation counts separate across
                // loop passes.
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
            
                
                /*
                 * 2. A trade takes 2000.
                 */
                Trade trade = prepareTrade(2000d, /*Mine=*/true, ccyPair,org1,org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
                // The handler is invoked exactly once, at the moment the 2000 take starts
                // regeneration.
                assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(), new Integer(testHandler.getHandlerInvocations()),new Integer(1));
                assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(), testHandler.getPriceRegeneration().getPendingRegenerations() > 0, true);
               
                /*
                 * 3. New Quote comes with lower limits. e.g. 3000.
                 */
                double[][] limits1 = prepareQuoteLimits(3000d, 3000d);
                // The quote drops from 5000 to 3000 while 2000 of the earlier 5000 is still being
                // regenerated. The handler count must stay at 1, because a lower quote must not
                // fire a second invocation while regeneration is pending.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(), testHandler.getPriceRegeneration().getPendingRegenerations() > 0, true);
                assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(),new Integer(testHandler.getHandlerInvocations()),new Integer(1));
          
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit");
        } 
        // The tier count goes back to 3 on the normal exit path.
        setNumberOfTiers(3);
    }

    /**
     * Test that the event keeps matching tier counts in trading and available limits when the number of tiers changes.
     */
    public void testMultiQuotePriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration() {
        init();
        setNumberOfTiers(3);
        int index = 0;
        try {
            for(;index < replenishRegenParams.size();index++) {
                /*
                 * 1. 1st Quote comes. Bid Limit = 5000. Offer Limit = 5000.
                 * 2. A trade takes 4000.
                 * 3. Another Quote comes with a different number of tiers.
                 */
                
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(5000d, 5000d);
                // 1st Quote comes.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
            
                
                /*
                 * 2. A trade takes 4000.
                 */
                Trade trade = prepareTrade(4000d, /*Mine=*/true, ccyPair,org1,org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
               
                /*
                 * 3. New Quote comes with the number of tiers changed to 2.
                 */

                // Re-Apply Trading limits again.
                setNumberOfTiers(2);
                double[][] limits1 = prepareQuoteLimits(4000d, 4000d);
                svc.applyPriceRegenerationRules(org1, org1Tp1,ccyPair, limits1[0], limits1[1], isMultiTier());
                // The event is looked up by org short name, counterparty short name and currency
                // pair, the same key used by the rules call just above.
                PriceRegenerationEvent prcRegenEvent1 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                // Check that the tiers is changed correctly.
                assertEquals("event should have exact number of bid tiers in trading and available.", prcRegenEvent1.getTradingLimits().getBidTiers().length, prcRegenEvent1.getAvailableTradingLimits().getBidTiers().length);
                assertEquals("event should have exact number of offer tiers in trading and available.", prcRegenEvent1.getTradingLimits().getOfferTiers().length, prcRegenEvent1.getAvailableTradingLimits().getOfferTiers().length);
                
                /*
                 * 4. New Quote comes with the number of tiers changed to 4.
                 */
                // Re-Apply Trading limits again.
                setNumberOfTiers(4);
                double[][] limits2 = prepareQuoteLimits(3000d, 3000d);
                svc.applyPriceRegenerationRules(org1, org1Tp1,ccyPair, limits2[0], limits2[1], isMultiTier());
                PriceRegenerationEvent prcRegenEvent2 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                // Check that the tiers is changed correctly.
                assertEquals("event should have exact number of bid tiers in trading and available.", prcRegenEvent2.getTradingLimits().getBidTiers().length, prcRegenEvent2.getAvailableTradingLimits().getBidTiers().length);
                assertEquals("event should have exact number of offer tiers in trading and available.", prcRegenEvent2.getTradingLimits().getOfferTiers().length, prcRegenEvent2.getAvailableTradingLimits().getOfferTiers().length);
                
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration");
        } finally {
            // The tier count goes back to 3 even when an assert fails, so that later tests that
            // rely on the base class setting start from the usual state.
            setNumberOfTiers(3);
        }
    }
    
    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit() {
        init();
        int index = 0;
        try {
            for(;index < replenishRegenParams.size();index++) {
                int rapidFirePeriod = 5000;
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                // Rapid fire is turned on directly on the shared parameter object, so the change
                // stays in place for whatever else uses this object later.
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // 1st Quote comes.
                double[][] limits = prepareQuoteLimits(5000d, 5000d);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
               
                // Create a New Handler.
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                
                Trade trade = prepareTrade(4000d, /*Mine=*/true, ccyPair,org1,org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();              
                log("Taken Trading limit. " + "prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
                // Right after the 4000 take from the 5000 quote, both the regeneration and the
                // service must report the rapid fire period.
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                // During the period the handler may have run at most once.
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Wait for that rapid fire period should be half done.
                sleepFor(200 + (rapidFirePeriod/2));
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Wait for that rapid fire period should be over.
                sleepFor(200 + (rapidFirePeriod/2));
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                assertEquals("Handler invocations should not be 2. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit");
        }
    }
    
    public void testMultiQuotePriceRegenerationWithRapidFireUndoTakingTradingLimit() {
        init();
        int index = 0;
        try {
            for(;index < replenishRegenParams.size();index++) {
                int rapidFirePeriod = 5000;
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // 1st Quote comes.
                double[][] limits = prepareQuoteLimits(5000000d, 5000000d);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
               
                // Create a New Handler.
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                
                Trade trade = prepareTrade(4000000d, /*Mine=*/true, ccyPair,org1,org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();              
                log("Taken Trading limit. " + "prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Wait for that rapid fire period should be half done.
                sleepFor(200 + (rapidFirePeriod/2));
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Undo the Trade
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("Undo Taking Trading limit. " + "prcRegen=" + prcRegen2 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                assertEquals("Handler invocations should not be 2. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireUndoTakingTradingLimit");
        }
    }
    
    /**
     * Test regeneration with replenishment when a new quote raises and then restores the trading limits.
     */
    public void testMultiQuotePriceRegenerationWithReplenishmentWithTradingLimitChange() {
        init();
        // The initial capacity of 15 only presizes the list. Any number of parameter sets still
        // fits.
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for(int index = 0;index < replenishRegenParams.size();index++) {
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // The handlers are kept so their invocation counts can be checked after the long
                // wait that follows the loop.
                handlers.add(testHandler);
            
                Trade trade = prepareTrade(getTradingLimit(), /*Mine=*/true, ccyPair,org1,org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
               
                // Next quote comes with higher limits.
                double[][] limits1 = prepareQuoteLimits(getBidTierLimit() + 10*1000, getOfferTierLimit() + 10*1000);
                svc.applyPriceRegenerationRules(org1, org1Tp1,ccyPair, limits1[0], limits1[1], isMultiTier());
                
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                PriceRegeneration prcRegen = preparePriceRegeneration(prcRegenEvent);
                // The limits reported by the regeneration are checked against the raised quote
                // limits, not the first quote's limits.
                assertEquals("Check quote with price regeneration values.", checkQuoteLimitsAfterApplyingRegeneratedLimits(limits1, prcRegen),true);
                
                // Wait for 2 Seconds.
                sleepFor(2100);
                // The total limit should be back by now. So that we can take another trade.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(1000000, /*Mine=*/true, ccyPair,org1,org1Tp1), testHandler);
                assertEquals("Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                
                double[][] limits2 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits2[0], limits2[1], isMultiTier());
                // The first trade object is reused here. After the quote drops back to the
                // original limits and the 1,000,000 take, starting it again must be refused.
                boolean result3 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result3,false);                          
            }  
            // Check to see the number of handler invocations.
            sleepFor(20000);
            for(MessageHandler handler : handlers) {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log("testMultiQuotePriceRegenerationWithReplenishmentWithTradingLimitChange - handler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                assertEquals("testMultiQuotePriceRegenerationWithReplenishmentWithTradingLimitChange - Handler Invocation should be less than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 3, true);
            }           
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithReplenishmentWithTradingLimitChange");
        } 
    }

    /**
     * Test that without replenishment no rapid fire period is shown and the handler is invoked just once.
     */
    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment() {
        init();
        int index = 0;
        try {
            for(;index < noReplenishRegenParams.size();index++) {
                int rapidFirePeriod = 5000;
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                // Rapid fire is turned on, yet with these non-replenishing parameters no rapid
                // fire period must show at any point.
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // 1st Quote comes.
                double[][] limits = prepareQuoteLimits(5000d, 5000d);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
               
                // Create a New Handler.
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                
                Trade trade = prepareTrade(4000d, /*Mine=*/true, ccyPair,org1,org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();              
                log("Taken Trading limit. " + "prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // The waits match the rapid fire test with replenishment, 2700 ms twice for 5400
                // ms in total, so the handler count can be compared over the same window. Without
                // replenishment the count stays at one throughout.
                sleepFor(200 + (rapidFirePeriod/2));
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                sleepFor(200 + (rapidFirePeriod/2));
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // With no replenishment there is no second invocation, even after the full 5400
                // ms.
                assertEquals("Handler invocations should be just 1. " + testHandler.getHandlerInvocations(),testHandler.getHandlerInvocations() == 1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment");
        }
    }

}
