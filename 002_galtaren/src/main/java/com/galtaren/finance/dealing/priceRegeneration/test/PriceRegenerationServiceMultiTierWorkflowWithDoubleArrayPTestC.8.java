package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

// Test methods that drive multi-tier price regeneration workflows: taking and releasing
// trading limits, replenishment, tier changes and rapid-fire periods.
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC
{

    /**
     * Single tier with no netting and no replenishment: every accepted trade lowers both the bid
     * and the offer limit by its amount, whichever side it takes. Worked numbers: 10,000,000 less
     * 4,000,000 is 6,000,000, less 2,000,000 is 4,000,000, and less 3,000,000 is 1,000,000.
     */
    public void testMultiTierPriceRegenerationSingleTierNoNettingWithoutReplenishment()
    {
        // Each test calls init first so that the organizations, parameter lists and service are
        // set up before the loop uses them.
        init();

        // The tier count is shared by the whole class, so it is set here and put back to 3 at the
        // end for the tests that follow.
        setNumberOfTiers(1);
        try
        {
            log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
            // The index also selects currencyPairs[i], so currencyPairs needs at least as many
            // entries as there are parameter sets. A shorter array throws inside the try, and the
            // catch turns that into a failure.
            for(int i=0; i < noNettingNoReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double limit = 10000000;
                double[][] limits = prepareQuoteLimits(limit, limit);

                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                // A new handler for each parameter set keeps the invocation counts and the
                // regeneration state of one iteration from carrying into the next.
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                //Take bid side trading limit
                double amt1 = 4000000;
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);

                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result1, true);

                assertEquals("Bid limit : " + prcRegen1.getBidLimit(),
                        prcRegen1.getBidLimit(), limit - amt1);

                // The offer limit drops on a bid trade because there is no netting, so both sides
                // are consumed together.
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(),
                        prcRegen1.getOfferLimit(), limit - amt1);

                //Take bid side trading limit
                double amt2 = 2000000;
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
                boolean result3 = svc.startPriceRegeneration(prepareTrade(amt3, false, ccyPair, org1, org1Tp1), testHandler);

                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();

                log("After offer trade, prcRegen : " + prcRegen3);

                assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result3, true);

                assertEquals("Bid limit : " + prcRegen3.getBidLimit(),
                        prcRegen3.getBidLimit(), limit - (amt1 + amt2 + amt3));

                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(),
                        prcRegen3.getOfferLimit(), limit - (amt1 + amt2 + amt3));

                // Stopping the first trade gives back only its own 4,000,000, so both sides go to
                // 10,000,000 - 2,000,000 - 3,000,000 = 5,000,000. The other two trades stay taken.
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
        setNumberOfTiers(3);
    }

    /**
     * With replenishment, after 2,000 of a 5,000 limit is taken, applying a lower limit of 3,000
     * must not call the handler again. The invocation count stays at 1 and a regeneration is still
     * pending.
     */
    public void testMultiTierPriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit()
    {
        init();

        setNumberOfTiers(3);

        int i=0;
        try
        {
            for(; i < replenishRegenParams.size(); i++)
            {
                // The collection is turned into an array on each pass, so the parameter set for
                // index i follows the collection's iteration order.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];

                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(5000, 5000);
                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                Trade trade = prepareTrade(2000, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result1, true);
                assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(),
                        new Integer(testHandler.getHandlerInvocations()), new Integer(1));

                // A pending count above zero shows the replenishment of the taken 2,000 has been
                // scheduled and not yet done.
                assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(),
                        testHandler.getPriceRegeneration().getPendingRegenerations() > 0, true);

                double[][] limits1 = prepareQuoteLimits(3000, 3000);
                // apply lower limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

                assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(),
                        testHandler.getPriceRegeneration().getPendingRegenerations() > 0, true);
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

    /**
     * Changing the tier count while a regeneration is running must keep the trading and available
     * limits of the cached event in step. Their bid tier arrays must be the same length, and so
     * must their offer tier arrays, after moving to 2 tiers and then to 4.
     */
    public void testMultiTierPriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration()
    {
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

                Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result1, true);

                // The next limits applied are built with two tiers while the event still holds the
                // three-tier state from the trade above.
                setNumberOfTiers(2);

                double[][] limits1 = prepareQuoteLimits(4000, 4000);
                // apply new limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

                // The event is looked up again after each apply, keyed by organization short name,
                // counterparty short name and currency pair.
                PriceRegenerationEvent prcRegenEvent1 = PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                assertEquals("event should have exact number of bid tiers in trading and available.",
                        prcRegenEvent1.getTradingLimits().getBidTiers().length,
                        prcRegenEvent1.getAvailableTradingLimits().getBidTiers().length);
                assertEquals("event should have exact number of offer tiers in trading and available.",
                        prcRegenEvent1.getTradingLimits().getOfferTiers().length,
                        prcRegenEvent1.getAvailableTradingLimits().getOfferTiers().length);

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
        setNumberOfTiers(3);

    }

    /**
     * With rapid fire enabled, taking a limit opens a rapid fire period of 5,000 ms. During that
     * period the handler is called at most once, and it has been called exactly twice once the
     * period has run out.
     */
    public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimit() {
        init();

        int i=0;
        try
        {
            int rapidFirePeriod = 5000;
            for(; i < replenishRegenParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];

                // These setters change the shared parameter objects, so rapid fire stays enabled
                // on them for any later use in this class.
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);

                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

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

                // Both the regeneration and the service are checked, since each reports the period
                // separately.
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                		prcRegen1.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                		svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() < 2, true);


                // 200 + 5000/2 = 2,700 ms, still inside the period.
                sleepFor(200+rapidFirePeriod/2); // sleep for half of the rapid fire period
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() < 2, true);

                // Together with the first sleep this is 5,400 ms, which passes the 5,000 ms period
                // with a 400 ms margin.
                sleepFor(200+rapidFirePeriod/2); // sleep for another half and let rapid fire period expire

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                		prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                		svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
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

    /**
     * Stopping the taken trade partway through the rapid fire period ends the period at once,
     * without waiting out the remaining time. The handler has then been called exactly twice.
     */
    public void testMultiTierPriceRegenerationWithRapidFireUndoTakingTradingLimit() {
        init();

        int i=0;
        try
        {
            int rapidFirePeriod = 5000;
            for(; i < replenishRegenParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];

                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);

                //Get one of the currency pairs from the list
                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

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


                sleepFor(200+rapidFirePeriod/2); // sleep for half of the rapid fire period
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                        testHandler.getHandlerInvocations() < 2, true);

                // This runs about 2,700 ms into the 5,000 ms period, so the period has not yet
                // expired on its own when it is checked next.
                svc.stopPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("Undo Taking Trading limit. prcRegen=" + prcRegen2 + " prcRegenParam = " + prcRegenParam.getDisplayKey());

                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                		prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                		svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);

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
     * With replenishment, the test takes a limit, raises the limits by 10,000 on both the quote
     * and the organization, takes more, and then restores the original limits. After that the
     * first trade must be refused. Each handler must finally show more than three invocations.
     */
    public void testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitChange()
    {
        init();

        // The handlers are kept across iterations so their final invocation counts can be checked
        // after every replenishment has had time to run.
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

                // The starting limits come from the class's tier limit values, so this test scales
                // with whatever those return.
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                // apply initial limits to Organization and Counterparty
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);

                Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);

                //Prepare quote with limits above the tier limits
                Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit() + 10000, getOfferTierLimit() + 10000);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                result1, true);

                // This applies the rules to the quote itself, which is then compared against the
                // regeneration built from the cached event.
                svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());

                //Change the limits of the organization and counterparty
                double[][] limits1 = prepareQuoteLimits(getBidTierLimit() + 10000, getOfferTierLimit() + 10000);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

                PriceRegenerationEvent prcRegenEvent =  PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                PriceRegeneration prcRegen = preparePriceRegeneration(prcRegenEvent);

                //Check if price regeneration event values are present in quote
                assertEquals("Check quote with price regeneration values.",
                        checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen), true);

                // Waits 2,100 ms so scheduled regeneration can run before the next limit is taken.
                sleepFor(2100);

                boolean result2 = svc.startPriceRegeneration(prepareTrade(1000000, true, ccyPair, org1, org1Tp1), testHandler);

                assertEquals("Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result2, true);

                double[][] limits2 = prepareQuoteLimits(getBidTierLimit() , getOfferTierLimit() );
                // apply the original limits to Organization and Counterparty again
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits2[0], limits2[1], isMultiTier());

                //Taking the same trade would fail now
                boolean result3 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        result3, false);
            }
            // A 20,000 ms wait after the loop lets replenishment finish for every handler before
            // the counts are read.
            sleepFor(20000);

            for(MessageHandler handler : handlers)
            {

                TestRegenerationHandler hndler = (TestRegenerationHandler)handler;

                log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " +
                        hndler.getHandlerInvocations() + " PrcRegenParam : " +
                        hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " +
                        hndler.getPriceRegeneration());

                // Each handler is required to have been invoked more than three times.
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

}
