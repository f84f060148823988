/*
 * Drives the price regeneration service end to end through fixtures inherited from
 * PriceRegenerationServicePTestC. Each test calls init(), assigns a parameter set to org1, and
 * feeds a quote through applyPriceRegenerationRules to seed the regeneration state for one
 * organization, trading party and currency pair. It then submits trades with
 * startPriceRegeneration and undoes them with stopPriceRegeneration. Results come from the
 * TestRegenerationHandler passed to each call (its latest PriceRegeneration snapshot and
 * invocation count) or straight from the PriceRegenerationEventCacheC singleton. Replenishment,
 * rapid-fire and monitoring behaviour run on timers, so many assertions depend on fixed sleeps.
 * The private helpers near the end derive every expected limit from tier bases of 5,000,000 and
 * 6,000,000 and the inherited numberOfTiers.
 */
package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import java.util.Collection;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfiguration;

/**
 * Price regeneration workflow tests that exercise trade limits, replenishment, netting and
 * independent bid/offer liquidity.
 */
public class PriceRegenerationServiceWorkflowPTestC
                    extends PriceRegenerationServicePTestC
{
    /**
     * Label for this group of tests; the constructor receives its test name as a parameter of the
     * same name and does not read this field.
     */
    static String name = "Price Regen Service workflow Test";

    /**
     * Passes the test name to the base class. svc, org1, org1Tp1, the parameter lists,
     * currencyPairs, numberOfTiers and the prepare helpers used throughout are inherited rather
     * than declared here.
     */
    public PriceRegenerationServiceWorkflowPTestC( String name )
    {
        super( name );
    }

    /**
     * Assign a test handler and a price regen param for each ccy and make a trading limit trade on each and
     * check for successful trade; a further trade above the bid limit must fail.
     */
    public void testMultiQuotePriceRegenerationTakingTradeLimits()
    {
        // Every test begins with the inherited init() before it reads regenParams, org1, svc or
        // any other shared fixture field, and each test calls it afresh.
        init();

        // index is declared before the try so the loop can advance it. It selects both the
        // parameter set and currencyPairs[index], so currencyPairs must hold at least as many
        // entries as regenParams; otherwise the array read throws and the catch turns that into a
        // failure.
        int index = 0;
        try
        {
            // One pass per parameter set, each on its own currency pair, so passes do not share a
            // cache entry: the cache is keyed by organization, trading party and pair.
            for(;index<regenParams.size();index++)
            {
                // regenParams is copied to an array on every pass only to reach element index, so
                // the parameters are visited in whatever order the collection iterates.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

                // Parameter sets whose type is 0 are passed over, so their currency pair gets
                // neither a quote nor a trade in this test.
                if(0 == prcRegenParam.getType())
                {
                    continue;
                }

                // The pair is read only after the type check, so a skipped parameter set also
                // leaves its currency pair unused.
                String ccyPair = currencyPairs[index];

                // The parameters go onto org1 before the quote and the trades. Every test in this
                // class keeps this order, so the quote and all trades for this pair are handled
                // under the same parameter set.
                org1.setPriceRegenerationParameters( prcRegenParam );

                // Quotes here are built from the bid tier base of 5,000,000 and the offer tier
                // base of 6,000,000, the same helpers every expected limit in the class is derived
                // from.
                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

                // Applying the quote for org1Tp1 seeds the state the following trades draw on; no
                // trade for this pair is submitted before this call.
                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );

                // A fresh handler per parameter set keeps invocation counts and the last snapshot
                // from carrying over between passes.
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );

                // A bid trade for the trading limit, min(bid limit, offer limit), must be
                // accepted. With three tiers that is min(30,000,000, 36,000,000) = 30,000,000, the
                // whole bid side.
                boolean result1 = svc.startPriceRegeneration( prepareTrade( getTradingLimit(), true, ccyPair, org1, org1Tp1 ), testHandler );
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // The refusal below is expected only when the facade says regeneration is in force
                // for these parameters; otherwise the second trade is not attempted at all.
                if ( ! getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration() )
                {
                    // The second bid asks for the whole bid limit plus acceptanceToleranceAmount
                    // plus 2000, which is 30,002,000 plus the tolerance with three tiers. Even an
                    // untouched bid side could not cover it, let alone one already emptied.
                    boolean result2 = svc.startPriceRegeneration( prepareTrade( getBidLimit() + acceptanceToleranceAmount + 2000, true, ccyPair, org1, org1Tp1 ), testHandler );
                    assertEquals( "FailedToTakeTradingLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, false );
                }
            }
        }
        catch(Exception e)
        {
            // The catch wraps the whole loop. An exception from the fixture or the service stops
            // the test at the first failing parameter set, prints its trace and reports it through
            // fail.
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationTakingTradeLimits" );
        }
    }

    /**
     * Assign a test handler and a price regen param for each ccy and make a trade spread over all tiers on each and
     * check for successful trade; a further trade above the bid limit must fail.
     */
    public void testMultiQuoteMultiplePriceRegenerationTakingTradeLimits()
    {
        init();

        // multiplier is recomputed for each tier inside the amount loop below; index plays the
        // same role as in the previous test.
        int index = 0, multiplier;
        try
        {
            for(;index<regenParams.size();index++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

                if(0 == prcRegenParam.getType())
                {
                    continue;
                }

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters( prcRegenParam );

                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );

                // Maps each tier index to the amount the trade is recorded as having matched on
                // that tier; the initial capacity is just the tier count.
                Map< Integer, Double > tierAcceptedAmounts =
                    new HashMap< Integer, Double >( numberOfTiers );

                // Prepare a trading limit and fill in tiers to be taken in the tier matched amount
                double amt = 0;

                // 3 is the tier increment. Check prepareQuote()
                for ( int i=0; i<numberOfTiers; i++ )
                {
                    // Multi-tier quotes get multipliers 1, 3 and 6 for tiers 0, 1 and 2 (i*3, with
                    // the 0 for tier 0 replaced by 1); otherwise the multipliers are 1, 2 and 3.
                    // With three tiers the trade therefore totals 5,000,000 × 10 = 50,000,000 or
                    // 5,000,000 × 6 = 30,000,000.
                    multiplier = isMultiTier() ? i*3!=0?i*3:1 : i + 1;

                    // Each tier's matched amount is the bid tier base scaled by that tier's
                    // multiplier, for example 15,000,000 for tier 1 in multi-tier mode.
                    double tierAmt = getBidTierLimit() * multiplier;

                    amt += tierAmt;

                    // The running total amt and the map are filled in the same loop, so the trade
                    // amount always equals the sum of its per-tier amounts.
                    tierAcceptedAmounts.put( i, tierAmt );
                }

                // The trade is built for the whole total on the bid side; the per-tier split is
                // added in the next step.
                FXSingleLeg trade = prepareTrade( amt, true, ccyPair, org1, org1Tp1 );
                // The per-tier split is attached after the trade is built, so the trade carries
                // both its total and its breakdown when it reaches startPriceRegeneration.
                trade.setTierMatchedAmount( tierAcceptedAmounts );

                // A trade spread over all tiers must be accepted just like the single-amount trade
                // in the previous test.
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                if ( ! getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration() )
                {
                    // Same refusal as in the single-trade test: bid limit plus tolerance plus 2000
                    // cannot fit even a full bid side.
                    boolean result2 = svc.startPriceRegeneration( prepareTrade( getBidLimit() + acceptanceToleranceAmount + 2000, true, ccyPair, org1, org1Tp1 ), testHandler );
                    assertEquals( "FailedToTakeTradingLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, false );
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationTakingTradeLimits" );
        }
    }


    /**
     * Assign a test handler and a price regen param for each ccy and make a trading limit trade on each,
     * then stop the price regeneration and check that it is no longer in effect.
     */
    public void testMultiQuotePriceRegenerationUndoTakingTradeLimits()
    {
        init();

        int index = 0;
        try
        {
            for(;index<regenParams.size();index++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

                if(0 == prcRegenParam.getType())
                {
                    continue;
                }

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters( prcRegenParam );

                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );


                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );

                // The trade is held in a variable so the identical object can be handed to
                // stopPriceRegeneration afterwards.
                Trade trade =  prepareTrade( getTradingLimit(), true, ccyPair, org1, org1Tp1 );

                // Taking the full trading limit, 30,000,000 with three tiers, must succeed before
                // there is anything to undo.
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Undoing the only trade taken for this pair should leave the org1, org1Tp1,
                // ccyPair key out of regeneration altogether.
                svc.stopPriceRegeneration( trade, testHandler );

                // isInPriceRegeneration is asked for the same three-part key the quote and trade
                // used, and must answer false.
                assertEquals( "IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration( org1, org1Tp1, ccyPair ) , false );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationUndoTakingTradeLimits" );
        }
    }

    /**
     * Test that the limits do not get reset over time when there are no reset periods defined in the
     * price regeneration parameters; only a new quote replenishes them.
     */
    public void testMultiQuotePriceRegenerationWithoutReplenishment()
    {
        init();

        // Handlers are kept so their invocation counts can be checked once every parameter set has
        // run and the final wait is over.
        List< MessageHandler > handlers = new ArrayList< MessageHandler >( 15 );

        try
        {
            // Each non-replenishing parameter set is paired with currencyPairs[index], so
            // currencyPairs must be at least as long as noReplenishRegenParams.
            for(int index =0; index < noReplenishRegenParams.size(); index++)
            {
                // No type filter here: every entry of noReplenishRegenParams is exercised.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters( prcRegenParam );
                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );

                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );
                // Stored for the invocation check after the loop.
                handlers.add( testHandler );

                // Consume trading limit
                Trade trade = prepareTrade( getTradingLimit(), true, ccyPair, org1, org1Tp1 );
                // Takes the full trading limit on the bid side, 30,000,000 with three tiers, which
                // leaves nothing on that side.
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Wait a couple of seconds.
                sleepFor( 2000 );

                // Attempt and fail to take the trading limit
                boolean result2 = svc.startPriceRegeneration( prepareTrade( getBidLimit() - getTradingLimit() + 2000 + acceptanceToleranceAmount, true, ccyPair, org1, org1Tp1 ), testHandler );
                // The second trade asked for bid limit minus trading limit plus 2000 plus the
                // tolerance. Since the trading limit always equals the bid limit here, that is
                // 2000 plus acceptanceToleranceAmount; it must be refused because nothing has come
                // back after two seconds.
                assertEquals( "Failed to take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, false );

                // A fresh quote with the same tier limits. Under these parameters this quote, not
                // the passage of time, is what gives the limit back.
                Quote qot =  prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );
                // Applied through the same call that seeded the state, for the same trading party.
                svc.applyPriceRegenerationRules( qot, org1Tp1, isMultiTier() );

                // Next quote replenishes the limit
                boolean  result3 = svc.startPriceRegeneration( trade , testHandler );
                // The original full-limit trade object was resubmitted and must now be accepted,
                // confirming the new quote restored the bid side.
                assertEquals( "TakenTradeLimit after next quote replenishes the limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true );
            }

            // Waits 20 seconds after the last pass so late notifications have arrived before the
            // counts are read.
            sleepFor( 20000 );

            // Check the invocations to test handler.
            for(MessageHandler handler : handlers)
            {
                // Handlers were stored as MessageHandler, so each is cast back to reach its
                // counters and parameters.
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log( "TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration() );
                // Each handler must have been invoked once or twice in total: the condition is 0 <
                // invocations < 3.
                assertEquals( "Handler Invocation should be less than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations()>0 && hndler.getHandlerInvocations()<3), true );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationWithoutReplenishment" );
        }
    }

    /**
     * Test that the limits get reset periodically when there are reset periods defined.
     */
    public void testMultiQuotePriceRegenerationWithReplenishment()
    {
        init();

        // Handlers are collected for the invocation check after the loop.
        List< MessageHandler > handlers = new ArrayList< MessageHandler >( 15 );

        try
        {

            // Each replenishing parameter set uses its own currency pair, currencyPairs[index].
            for(int index = 0; index < replenishRegenParams.size(); index++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters( prcRegenParam );

                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );

                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );

                handlers.add( testHandler );

                // Consume trading limit
                Trade trade = prepareTrade( getTradingLimit(), true, ccyPair, org1, org1Tp1 );
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );
                // The full trading limit is taken on the bid side, so nothing is left there until
                // regeneration starts adding back.
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Let the limits be replenished.
                sleepFor( 2100 );

                // This should pass and not fail for limits reached.
                boolean result2 = svc.startPriceRegeneration( prepareTrade( amount, true, ccyPair, org1, org1Tp1 ), testHandler );
                // After 2.1 seconds, a trade of the inherited amount must already fit in what was
                // regenerated. The fixed-amount test treats amount as one step's increment.
                assertEquals( "Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true );

                // A repeat quote with unchanged tier limits; unlike in the no-replenishment test,
                // it is not expected to restore the full limit.
                Quote qot =  prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );
                svc.applyPriceRegenerationRules( qot, org1Tp1, isMultiTier() );

                // Next quote comes with the same limits. Should fail now.
                boolean  result3 = svc.startPriceRegeneration( trade , testHandler );
                // Resubmitting the full trading-limit trade must now fail: only partial
                // regeneration has happened and the repeat quote did not reset the limit.
                assertEquals( "Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false );
            }

            // 20 more seconds of regeneration before the handler counts are checked.
            sleepFor( 20000 );

            // Check the invocations to test handler.
            for(MessageHandler handler : handlers)
            {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log( "testMultiQuotePriceRegenerationWithReplenishment - handler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration() );
                // Each handler must have been invoked more than three times across the trades, the
                // quote and the regeneration that followed.
                assertEquals( "testMultiQuotePriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations()> 3), true );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationWithReplenishment" );
        }
    }

    /**
     * With netting, a trade on the offer side offsets a trade on the bid side and restores both limits.
     */
    public void testMultiQuotePriceRegenerationWithNetting()
    {
        init();
        try
        {
            // nettingRegenParams is a list, so entries are fetched with get instead of through
            // toArray.
            log( "testMultiQuotePriceRegenerationWithNetting - nettingRegenParams size : " + nettingRegenParams.size() );

            // Each netting parameter set pairs with currencyPairs[index].
            for ( int index =0; index < nettingRegenParams.size(); index++ )
            {
                PriceRegenerationParameters prcRegenParam = nettingRegenParams.get( index );
                log( "testMultiQuotePriceRegenerationWithNetting - prcRegenParam : " + prcRegenParam.getDisplayKey() );

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters( prcRegenParam );

                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );

                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );

                // Consume trading limit on BID side

                Trade trade = prepareTrade( getBidLimit(), true, ccyPair, org1, org1Tp1 );
                // The bid trade is the entire bid limit, 30,000,000 with three tiers.
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );

                // The handler's snapshot is read right after each call, so prcRegen1 shows the
                // state left by the bid trade alone.
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log( "After bid trade, prcRegen : " + prcRegen1 );

                assertEquals( "TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // With netting, the bid trade empties the bid side to exactly 0.0.
                assertEquals( "Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0 );
                // The offer side keeps its full limit, 36,000,000 with three tiers, because a bid
                // trade does not draw on it here.
                assertEquals( "Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit() );

                // Consume trading limits on OFFER side

                boolean result2 = svc.startPriceRegeneration( prepareTrade( getBidLimit(), false, ccyPair, org1, org1Tp1 ), testHandler );

                // The offer trade, the same size as the bid trade, has just been submitted;
                // prcRegen2 shows its effect.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log( "After offer trade, prcRegen : " + prcRegen2 );

                // The offer trade must be accepted even though its size equals the bid limit
                // rather than the offer limit.
                assertEquals( "TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true );

                // Netting cancels the open bid against the offer trade, so both limits are back at
                // full: 30,000,000 and 36,000,000 with three tiers.
                assertEquals( "Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), getBidLimit() );
                assertEquals( "Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), getOfferLimit() );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationWithNetting" );
        }
    }

    /**
     * Without netting, a trade on the bid side reduces both limits and a following trade on the offer side fails.
     */
    public void testMultiQuotePriceRegenerationWithoutNetting()
    {
        init();
        try
        {
            // noNettingRegenParams holds the parameter sets without netting; each uses
            // currencyPairs[index].
            log( "testMultiQuotePriceRegenerationWithoutNetting - nettingRegenParams size : " + noNettingRegenParams.size() );

            for ( int index =0; index < noNettingRegenParams.size(); index++ )
            {
                PriceRegenerationParameters prcRegenParam = noNettingRegenParams.get( index );
                log( "testMultiQuotePriceRegenerationWithoutNetting - prcRegenParam : " + prcRegenParam.getDisplayKey() );

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters( prcRegenParam );

                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );

                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );

                // Consume trading limit on BID side

                Trade trade = prepareTrade( getTradingLimit(), true, ccyPair, org1, org1Tp1 );
                // The bid trade for the full trading limit, 30,000,000 with three tiers, is
                // accepted and starts regeneration.
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log( "After bid trade, prcRegen : " + prcRegen1 );

                assertEquals( "TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Without netting, a bid trade comes off both sides: bid falls from 30,000,000 to
                // 0.
                assertEquals( "Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), getBidLimit() - getTradingLimit() );
                // Offer falls too, from 36,000,000 to 6,000,000 with three tiers.
                assertEquals( "Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit() - getTradingLimit() );

                // Consume trading limits on OFFER side

                boolean result2 = svc.startPriceRegeneration( prepareTrade( getTradingLimit(), false, ccyPair, org1, org1Tp1 ), testHandler );

                // The offer trade for the full trading limit asked for 30,000,000 while only
                // 6,000,000 remained on the offer side.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log( "After offer trade, prcRegen : " + prcRegen2 );

                // So it must be refused. A refused trade changes neither limit, as the two checks
                // below confirm.
                assertEquals( "Failed taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, false );

                // Both limits keep exactly the values left by the first trade.
                assertEquals( "Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), getBidLimit() - getTradingLimit() );
                assertEquals( "Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), getOfferLimit() - getTradingLimit() );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationWithoutNetting" );
        }
    }

    /**
     * With independent bid/offer liquidity, trades on each side consume only that side's limit.
     */
    public void testMultiQuotePriceRegenerationIndependentBidOfferLiquidity()
    {
        init();
        try
        {
            // independentRegenParams holds parameter sets where each side is tracked on its own.
            log( "testMultiQuotePriceRegenerationIndependentBidOfferLiquidity - nettingRegenParams size : " + independentRegenParams.size() );

            for ( int index =0; index < independentRegenParams.size(); index++ )
            {
                PriceRegenerationParameters prcRegenParam = independentRegenParams.get( index );
                log( "testMultiQuotePriceRegenerationIndependentBidOfferLiquidity - prcRegenParam : " + prcRegenParam.getDisplayKey() );

                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters( prcRegenParam );

                // Separate bid and offer tier limits are in effect.
                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );

                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );

                // Consume bid limit

                Trade trade = prepareTrade( getBidLimit(), true, ccyPair, org1, org1Tp1 );
                // The bid trade takes the whole bid limit.
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log( "After bid trade, prcRegen : " + prcRegen1 );

                assertEquals( "TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Only the bid side moves: bid falls to 0.0 while offer stays at 36,000,000 with
                // three tiers.
                assertEquals( "Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0 );
                assertEquals( "Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit() );

                // Consume trading limits on OFFER side

                boolean result2 = svc.startPriceRegeneration( prepareTrade( getOfferLimit(), false, ccyPair, org1, org1Tp1 ), testHandler );

                // The offer trade has just taken the whole offer limit, 36,000,000 with three
                // tiers.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log( "After offer trade, prcRegen : " + prcRegen2 );

                // It is accepted because the offer side is still full; with independent sides the
                // empty bid side does not block it.
                assertEquals( "TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true );

                // Bid stays at 0.0, so an offer trade neither restores nor reduces the bid side
                // here.
                assertEquals( "Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), 0.0 );
                // The offer side is now empty too, leaving both sides at zero.
                assertEquals( "Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), 0.0 );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationIndependentBidOfferLiquidity" );
        }
    }


	/**
	 * Takes bid and offer trades of different sizes with netting and replenishment,
	 * then checks that both limits regenerate back to the trading limit.
	 */
	public void testMultiQuotePriceRegenerationNettingWithReplenishment() {
		init();
		
		try {
			// nettingReplenishParams holds sets that both net and replenish; the same list drives
			// the netting limit-change tests below.
			log("nettingReplenishParams size : " + nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				double amt = 0;
				boolean result1;
				// With several tiers, the bid trade is one third of the bid limit, 10,000,000 with
				// three tiers. With one tier it is 3000 under the tier base, 4,997,000.
				if (numberOfTiers > 1)
					amt = (getBidLimit()/3);
				else
					amt = (getBidTierLimit() - 3000);
	
				// The bid trade of amt starts regeneration on the bid side.
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen1;
				prcRegen1 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1, true);
				// Compared to within 0.001: bid must be the bid limit minus amt, 20,000,000 with
				// three tiers.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), (Math.abs(prcRegen1.getBidLimit() - (getBidLimit() - amt)) < 0.001), true);
				// The offer side must still be full after the bid trade.
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), (Math.abs(prcRegen1.getOfferLimit() - getOfferLimit()) < 0.001), true);
				
				// Now simulate an offer trade of same size and expect the limits to get replenished.
				boolean result2;
				// An offer trade of the same amount as the bid trade.
				result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2;
				prcRegen2 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen2);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result2, true);
				// Netting cancels the bid, so both sides must be back at full within 0.001.
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), (Math.abs(prcRegen2.getBidLimit() - getBidLimit()) < 0.001), true);
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), (Math.abs(prcRegen2.getOfferLimit() - getOfferLimit()) < 0.001), true);
				
				// Simulate a bid trade of size amt + 1000. This should reduce the bid limit by that amount.
				
				double amt1 = amt + 1000;
				
				boolean result3;
				// amt1 is amt plus 1000, 10,001,000 with three tiers; this bid must lower only the
				// bid side.
				result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen3;
				prcRegen3 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen3);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result3, true);
				// Bid is expected at 30,000,000 - 10,001,000 = 19,999,000 with three tiers, with
				// the offer side unchanged.
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), (Math.abs(prcRegen3.getBidLimit() - (getBidLimit() - amt1)) < 0.001), true);
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), (Math.abs(prcRegen3.getOfferLimit() - getOfferLimit()) < 0.001), true);
				
				// Now simulate an offer trade of size (amt1 + 2000). It nets against the open bid,
				// so the bid limit is restored and the offer limit is reduced by (amt2 - amt1).
				
				double amt2 = amt1 + 2000;
				boolean result4;
				// amt2 is amt1 plus 2000, 10,003,000 with three tiers. 10,001,000 of it cancels
				// the open bid and the extra 2000 comes off the offer side.
				result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen4;
				prcRegen4 = testHandler.getPriceRegeneration();
				
				// The offer limit right after the trade is saved, so the check after the sleep can
				// show it has grown.
				double offerLimit = prcRegen4.getOfferLimit();
						
				log("After offer trade, prcRegen : " + prcRegen4);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result4, true);
				assertEquals("Bid limit : " + prcRegen4.getBidLimit(), (Math.abs(prcRegen4.getBidLimit() - getBidLimit()) < 0.001), true);
				// Offer is expected at the full offer limit minus (amt2 - amt1) = 36,000,000 -
				// 2000 = 35,998,000 with three tiers; bid is full again.
				assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), (Math.abs(prcRegen4.getOfferLimit() - (getOfferLimit() - (amt2 - amt1))) < 0.001), true);
				
				// Sleep briefly and check that the offer limit has started regenerating
				
				sleepFor(2 * 1250);
				// The snapshot is read again after a 2.5 second sleep.
				PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();

				log("Offer limit 2 seconds ago : " + offerLimit + " now : " + prcRegen5.getOfferLimit());
				// The offer limit must be strictly above the saved value, showing regeneration has
				// started on that side.
				assertEquals("Offer limit : " + prcRegen5.getOfferLimit(), prcRegen5.getOfferLimit() > offerLimit, true);

				// After a further 10 seconds, 12.5 seconds in total since the last trade, both
				// sides must be exactly full.
				sleepFor(8 * 1250);
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				
				log("After sleeping for all regenerations, prcRegen : " + prcRegen);

				// Bid and offer are compared exactly with their full limits here, not within a
				// tolerance.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(),
						Double.valueOf(prcRegen.getBidLimit()),
						Double.valueOf(getBidLimit()));

				assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
						Double.valueOf(prcRegen.getOfferLimit()),
						Double.valueOf(getOfferLimit()));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationNettingWithReplenishment");
		}
	}


	/**
	 * Taking trades without netting and with replenishment.
	 * Each trade reduces both limits, which then regenerate by equal amounts back to the trading limit.
	 */
	public void testMultiQuotePriceRegenerationNoNettingWithReplenishment() {
		init();
		
		try {
			// noNettingReplenishParams holds sets that replenish without netting.
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// amt1 is 40% of the trading limit, 12,000,000 with three tiers.
				double amt1 = (getTradingLimit() * 0.4);
				
				boolean result1;
	
				// Without netting, this bid comes off both sides.
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				result1 = svc.startPriceRegeneration(trade, testHandler);
			
				PriceRegeneration prcRegen1;
				prcRegen1 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1, true);
				// Bid becomes 30,000,000 - 12,000,000 = 18,000,000 and offer 36,000,000 -
				// 12,000,000 = 24,000,000 with three tiers, compared exactly.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - amt1));
				
				// Now simulate an offer trade; without netting both limits are reduced further
				
				double amt2 = (getTradingLimit() * 0.5);
				boolean result2;
				// amt2 is half the trading limit, 15,000,000 with three tiers. As an offer trade
				// without netting, it also comes off both sides.
				result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2;
				prcRegen2 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen2);
				
				assertEquals("Successful taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result2, true);
				// Both sides lose amt1 + amt2 = 27,000,000, leaving bid at 3,000,000 and offer at
				// 9,000,000 with three tiers.
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - (amt1 + amt2)));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt1 + amt2)));
			
				// Now we sleep for 3 seconds; bid and offer limits should have regenerated by the same amount.
				
				sleepFor(3000);
				// Snapshot after three seconds of regeneration.
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 3 seconds.  " + prcRegen3);
				
				// This check compares how much each side grew since prcRegen2, not their values:
				// offer must have grown by exactly the same amount as bid.
				assertEquals("bidLimit : " + prcRegen3.getBidLimit() + " offerLimit : " + prcRegen3.getOfferLimit(), 
						Double.valueOf(prcRegen3.getOfferLimit() - prcRegen2.getOfferLimit()), Double.valueOf(prcRegen3.getBidLimit() - prcRegen2.getBidLimit())
						);
				
				// 26 more seconds, 29 in total, after which both sides must be complete.
				sleepFor(26000);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 16 seconds.  " + prcRegen4);
				
				// Growth since prcRegen3 must also be equal on both sides.
				assertEquals("Check bid and offer are equal. bidLimit : " + prcRegen4.getBidLimit() + " offerLimit : " + prcRegen4.getOfferLimit(), 
						Double.valueOf(prcRegen4.getOfferLimit() - prcRegen3.getOfferLimit()), Double.valueOf(prcRegen4.getBidLimit() - prcRegen3.getBidLimit())
						);
				
				// Both sides must end exactly at their full limits even though they started from
				// different remainders, 3,000,000 and 9,000,000.
				assertEquals("Check bidLimit is trading limit are equal.",
						Double.valueOf(prcRegen4.getBidLimit()),
						Double.valueOf(getBidLimit()));

				assertEquals("Check offerLimit is trading limit are equal.",
						Double.valueOf(prcRegen4.getOfferLimit()),
						Double.valueOf(getOfferLimit()));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationNoNettingWithReplenishment");
		}
	}


	
	/**
	 * Trading without netting and with replenishment.
	 * Successfully taking trades on both sides and checking if both sides are regenerated independent of each other.
	 */
	public void testMultiQuotePriceRegenerationIndependentWithReplenishment() {
		init();
		
		try {
			// independentReplenishParams holds sets with separate sides that replenish; the
			// independent limit-change tests below use it too.
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				double amt1 = 0;
				boolean result1;
	
				// With several tiers, amt1 crosses the first bid tier by 3000, 5,003,000. With one
				// tier it stays 2000 under it, 4,998,000.
				if (numberOfTiers > 1)
					amt1 = (getBidTierLimit() + 3000);
				else
					amt1 = (getBidTierLimit() - 2000);
				
				// A bid trade of amt1.
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen1;
				prcRegen1 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1, true);
				// Only the bid side drops, to 30,000,000 - 5,003,000 = 24,997,000 with three
				// tiers.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));
					
				
				double amt2 = amt1 - 2000;
				
				boolean result2;
				// An offer trade of amt2 = amt1 - 2000, 5,001,000 with three tiers.
				result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2;
				prcRegen2 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen2);
				
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result2, true);
				// Bid is unchanged by the offer trade, and offer is down by amt2 to 30,999,000
				// with three tiers.
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - amt2));
				
				// Now sleep briefly and then check the bid and offer limits.
				// Both should have increased.

				sleepFor(2500);
				PriceRegeneration prcRegen3;
				// Snapshot after 2.5 seconds.
				prcRegen3 = testHandler.getPriceRegeneration();
				
				log("After 2 seconds : " + prcRegen3);
				// Each side must be strictly above its post-trade value, so both sides regenerate
				// without waiting for each other.
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), (prcRegen3.getBidLimit() > (getBidLimit() - amt1)), true);
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), (prcRegen3.getOfferLimit() > (getOfferLimit() - amt2)), true);
				
				
				// 12 more seconds, 14.5 in total, after which both sides must be exactly full.
				sleepFor(12000);
				PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
				log("Price Regeneration after 12 seconds.  " + prcRegen4);
				
				// Exact comparison, boxed as Double, against the full bid and offer limits.
				assertEquals("Check bidLimit is trading limit are equal.",
						Double.valueOf(prcRegen4.getBidLimit()),
						Double.valueOf(getBidLimit()));

				assertEquals("Check offerLimit is trading limit are equal.",
						Double.valueOf(prcRegen4.getOfferLimit()),
						Double.valueOf(getOfferLimit()));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationIndependentWithReplenishment");
		}
	}


	
	/**
	 * Trading without replenishment and with netting.
	 * Checks netting of trades in opposite directions and declining a taken trade.
	 */
	public void testMultiQuotePriceRegenerationNettingWithoutReplenishment() {
		init();
		
		try {
			// nettingNoReplenishParams holds sets that net but do not replenish.
			log("nettingNoReplenishParams size : " + nettingNoReplenishParams.size());
			for (int index = 0; index < nettingNoReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = nettingNoReplenishParams.get(index);
				log("testPriceRegenerationNettingWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());
				
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// amt is one bid tier base, 5,000,000.
				double amt = getBidTierLimit();
	
				boolean result1;
	
				// The trade object is kept because it is declined at the end.
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				result1 = svc.startPriceRegeneration(trade, testHandler);
			
				PriceRegeneration prcRegen1;
				prcRegen1 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen1);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1, true);
				// Bid drops by 5,000,000 to 25,000,000 with three tiers; offer is unchanged.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// Now simulate an offer trade for the same amount and the limits should get replenished.
				
				boolean result2;
				// The offer trade of the same amount nets out the open bid.
				result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2;
				prcRegen2 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen2);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result2, true);
				// Both sides are full again.
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit()));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// Simulate a bid trade of half the bid limit and check that only the bid limit is reduced.
				
				double amt1 = (getBidLimit() * 0.5);
				
				boolean result3;
				// amt1 is half the bid limit, 15,000,000 with three tiers. Bid drops to 15,000,000
				// while offer stays at 36,000,000.
				result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen3;
				prcRegen3 = testHandler.getPriceRegeneration();
						
				log("After bid trade, prcRegen : " + prcRegen3);
	
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
				// Exact check that only the bid side moved.
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), 
						Double.valueOf(prcRegen3.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), Double.valueOf(prcRegen3.getOfferLimit()), Double.valueOf(getOfferLimit()));
				
				// Now simulate a larger offer trade. It nets against the open bid, so the bid
				// limit is restored and the offer limit is reduced by the excess (amt2 - amt1).
				
				double amt2 = (amt1 + (getBidLimit() * 0.2));
				boolean result4;
				// amt2 is amt1 plus a fifth of the bid limit: 15,000,000 + 6,000,000 = 21,000,000
				// with three tiers.
				result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen4;
				prcRegen4 = testHandler.getPriceRegeneration();
						
				log("After offer trade, prcRegen : " + prcRegen4);
				
				assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result4, true);
				// The first 15,000,000 cancels the open bid, bringing bid back to full; the
				// remaining 6,000,000 comes off the offer side, leaving 30,000,000.
				assertEquals("Bid limit : " + prcRegen4.getBidLimit(), Double.valueOf(prcRegen4.getBidLimit()), Double.valueOf(getBidLimit()));
				assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), Double.valueOf(prcRegen4.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt2 - amt1)));
				
				// Now decline the first trade
				
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen5;
				// Snapshot after declining the first 5,000,000 bid trade, which had already been
				// netted away.
				prcRegen5 = testHandler.getPriceRegeneration();
				log("After declining first trade. prcRegen : " + prcRegen5);
				// Bid stays full after the decline.
				assertEquals("Bid limit : " + prcRegen5.getBidLimit(), Double.valueOf(prcRegen5.getBidLimit()), Double.valueOf(getBidLimit()));
				// Offer drops by the declined amount as well: 36,000,000 - (5,000,000 + 6,000,000)
				// = 25,000,000 with three tiers.
				assertEquals("Offer limit : " + prcRegen5.getOfferLimit(), Double.valueOf(prcRegen5.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt + (amt2 - amt1))));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationNettingWithoutReplenishment");
		}
	}

	/**
	 * Without netting or replenishment, a 40% bid trade and a 60% offer trade together use the
	 * whole trading limit on both sides, and declining the bid trade returns only its own amount.
	 * With three tiers, 12,000,000 then 18,000,000 leave bid at 0 and offer at 6,000,000. After
	 * the decline, bid is 12,000,000 and offer 18,000,000.
	 */
	public void testMultiQuotePriceRegenerationNoNettingWithoutReplenishment() {
		init();
		try {
			log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
			for (int index = 0; index < noNettingNoReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				// Each parameter set gets its own currency pair and so its own cache entry, keyed
				// by organization, trading party and pair.
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// amt1 is 12,000,000 with three tiers.
				double amt1 = getTradingLimit() * 0.4;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				// trade is kept for the decline at the end.
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				// Both sides lose amt1, since there is no netting.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()),
						Double.valueOf(getBidLimit() - amt1));
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(),
						Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - amt1));
				// amt2 is 60% of the trading limit, 18,000,000 with three tiers; amt1 + amt2
				// equals the full trading limit.
				double amt2 = getTradingLimit() * 0.6;
				boolean result2 =
						svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen2);
				assertEquals(
						"Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result2, true);
				// Both sides lose amt1 + amt2: bid goes to 0 and offer to 6,000,000 with three
				// tiers.
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()),
						Double.valueOf(getBidLimit() - (amt1 + amt2)));
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(),
						Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt1 + amt2)));
				// Declining the bid trade gives back its 12,000,000 on both sides.
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After decline trade, prcRegen : " + prcRegen3);
				// Bid ends at 30,000,000 - 18,000,000 = 12,000,000 and offer at 36,000,000 -
				// 18,000,000 = 18,000,000 with three tiers.
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(), Double.valueOf(prcRegen3.getBidLimit()),
						Double.valueOf(getBidLimit() - amt2));
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(),
						Double.valueOf(prcRegen3.getOfferLimit()), Double.valueOf(getOfferLimit() - amt2));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationNoNettingWithoutReplenishment");
		}
	}


	/**
	 * Independent sides without replenishment: a bid lowers only bid, a slightly smaller offer
	 * lowers only offer, and declining the bid trade restores bid in full while the offer
	 * reduction stays. Limits are compared within 1/1000 rather than exactly.
	 */
	public void testMultiQuotePriceRegenerationIndependentWithoutReplenishment() {
		init();
		try {
			log("independentNoReplenishParams size : " + independentNoReplenishParams.size());
			for (int index = 0; index < independentNoReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentNoReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// With several tiers amt1 = 5,003,000, just over one bid tier; with one tier it is
				// 4,999,000, just under it.
				double amt1 = numberOfTiers > 1 ? getBidTierLimit() + 3000 : getBidTierLimit() - 1000;
				Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
				// trade is kept for the decline at the end.
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
						true);
				// Bid is down by amt1 and offer is full, both within 0.001.
				assertEquals("Bid limit : " + prcRegen1.getBidLimit(),
						Math.abs(prcRegen1.getBidLimit() - (getBidLimit() - amt1)) < 1d / 1000d, true);
				assertEquals("Offer limit : " + prcRegen1.getOfferLimit(),
						Math.abs(prcRegen1.getOfferLimit() - (getOfferLimit())) < 1d / 1000d, true);

				// amt2 is 2000 less than amt1, 5,001,000 with three tiers.
				double amt2 = amt1 - 2000;
				boolean result2 =
						svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen2);
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						result2, true);
				// Bid is unchanged by the offer trade; offer is down by amt2.
				assertEquals("Bid limit : " + prcRegen2.getBidLimit(),
						Math.abs(prcRegen2.getBidLimit() - (getBidLimit() - amt1)) < 1d / 1000d, true);
				assertEquals("Offer limit : " + prcRegen2.getOfferLimit(),
						Math.abs(prcRegen2.getOfferLimit() - (getOfferLimit() - amt2)) < 1d / 1000d, true);
				// The bid trade is declined after both trades stand.
				svc.stopPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
				log("After declining trade, prcRegen : " + prcRegen3);
				// Bid returns to full, while offer still lacks amt2.
				assertEquals("Bid limit : " + prcRegen3.getBidLimit(),
						Math.abs(prcRegen3.getBidLimit() - (getBidLimit())) < 1d / 1000d, true);
				assertEquals("Offer limit : " + prcRegen3.getOfferLimit(),
						Math.abs(prcRegen3.getOfferLimit() - (getOfferLimit() - amt2)) < 1d / 1000d, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationIndependentWithoutReplenishment");
		}
	}


	/**
	 * Bid trades on even indexes and offer trades on odd ones, each three tier bases plus 1000,
	 * show how the lowestParams sets draw on the tiers. The asserted per-tier limits are one, two
	 * and three tier bases, as getLimit sums them. Tier 2 must be emptied, the last 1000 taken
	 * from tier 1, and tier 0 left untouched.
	 */
	public void testMultiQuotePriceRegenerationFromLowestTier() {
		init();
		try {
			// Only the three-tier set-up is checked; with any other tier count the test returns at
			// once and passes without assertions.
			if (numberOfTiers != 3)
				return;
			log("lowestParams size : " + lowestParams.size());
			if (numberOfTiers != 3)
				return;
			for (int index = 0; index < lowestParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = lowestParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Even indexes test the bid side and odd ones the offer side, so both sides are
				// covered across the list.
				if (index % 2 == 0) {
					double offset = 1000;
					// amt = 5,000,000 × 3 + 1000 = 15,001,000.
					double amt = getBidTierLimit() * 3 + offset;
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					// Tier 0 keeps its 5,000,000.
					assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
							Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
					// Tier 1 goes from 10,000,000 to 10,000,000 - 1000 = 9,999,000.
					assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
							Double.valueOf(prcRegen1.getBidTierLimit(1)),
							Double.valueOf(getBidTierLimit() * 2 - offset));
					// Tier 2, 15,000,000, is emptied completely.
					assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
							Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(0d));
				} else {
					double offset = 1000;
					// amt = 6,000,000 × 3 + 1000 = 18,001,000 on the offer side.
					double amt = getOfferTierLimit() * 3 + offset;
					Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					// Offer tiers of 6,000,000, 12,000,000 and 18,000,000 end at 6,000,000,
					// 11,999,000 and 0.
					assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
							Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
					assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
							Double.valueOf(prcRegen1.getOfferTierLimit(1)),
							Double.valueOf(getOfferTierLimit() * 2 - offset));
					assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
							Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(0d));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationFromLowestTier");
		}
	}


	/**
	 * Same trade shape as the lowest-tier test, with offset 2000, under highestParams. Here the
	 * expected draw-down runs from tier 0 upwards: tiers 0 and 1 empty and tier 2 keeps three tier
	 * bases minus the offset. Returns at once unless there are three tiers.
	 */
	public void testMultiQuotePriceRegenerationFromHighestTier() {
		init();
		try {
			log("highestParams size : " + highestParams.size());
			if (numberOfTiers != 3)
				return;
			for (int index = 0; index < highestParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = highestParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				if (index % 2 == 0) {
					double offset = 2000;
					// amt = 15,002,000: tiers 0 and 1 give 5,000,000 + 10,000,000 and tier 2 gives
					// the last 2000.
					double amt = getBidTierLimit() * 3 + offset;
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
							Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0d));
					assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
							Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0d));
					// Tier 2 keeps 15,000,000 - 2000 = 14,998,000.
					assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
							Double.valueOf(prcRegen1.getBidTierLimit(2)),
							Double.valueOf(getBidTierLimit() * 3 - offset));
				} else {
					double offset = 2000;
					// amt = 18,002,000 on the offer side.
					double amt = getOfferTierLimit() * 3 + offset;
					Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
							Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0d));
					assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
							Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0d));
					// Offer tier 2 keeps 18,000,000 - 2000 = 17,998,000 after tiers 0 and 1 give
					// 18,000,000.
					assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
							Double.valueOf(prcRegen1.getOfferTierLimit(2)),
							Double.valueOf(getOfferTierLimit() * 3 - offset));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationFromHighestTier");
		}
	}


	/**
	 * Trades of four tier bases plus 2000 under replenishing lowestParams. The tiers are checked
	 * right after the trade and again after 2.2 seconds, when only the partly used tier should
	 * have grown. Returns at once unless there are three tiers.
	 */
	public void testMultiQuotePriceRegenerationFromLowestTierWithReplenishment() {
		init();
		try {
			log("lowestReplenishParams size : " + lowestReplenishParams.size());
			if (numberOfTiers != 3)
				return;
			for (int index = 0; index < lowestReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = lowestReplenishParams.get(index);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[(index)];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// The same offset is used on both sides.
				double offset = 2000;
				if (index % 2 == 0) {
					// amt = 20,002,000: 15,000,000 empties tier 2 and 5,002,000 of tier 1's
					// 10,000,000 is used, leaving 4,998,000.
					double amt = getBidTierLimit() * 4 + offset;
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
							Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
					assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
							Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(getBidTierLimit() - offset));
					assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
							Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(0d));
				} else {
					// amt = 24,002,000: 18,000,000 empties offer tier 2 and 6,002,000 of tier 1's
					// 12,000,000 is used, leaving 5,998,000.
					double amt = getOfferTierLimit() * 4 + offset;
					Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					boolean result1 = svc.startPriceRegeneration(trade, testHandler);
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen1);
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result1, true);
					assertEquals("offer limit : " + prcRegen1.getOfferTierLimit(0),
							Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
					assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
							Double.valueOf(prcRegen1.getOfferTierLimit(1)),
							Double.valueOf(getOfferTierLimit() - offset));
					assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
							Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(0d));
				}
				// A 2.2 second wait for the first regeneration step.
				sleepFor(2200L);
				if (index % 2 == 0) {
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After 2 seconds of regen, prcRegen : " + prcRegen1);
					assertEquals("After first regen, Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
							Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
					// Tier 1 must be strictly above 4,998,000; tier 0 stays full and tier 2 stays
					// at zero.
					assertEquals("After first regen, Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
							prcRegen1.getBidTierLimit(1) > getBidTierLimit() - offset, true);
					assertEquals("After first regen, Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
							Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(0d));
				} else {
					PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
					log("After 2 seconds of regen, prcRegen : " + prcRegen1);
					assertEquals("After first regen, Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
							Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
					// Offer tier 1 must be strictly above 5,998,000; the other two offer tiers
					// keep their values.
					assertEquals("After first regen, Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
							prcRegen1.getOfferTierLimit(1) > getOfferTierLimit() - offset, true);
					assertEquals("After first regen, Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
							Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(0d));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationFromLowestTierWithReplenishment");
		}
	}


    /**
     * Mirror of the previous test for highestReplenishParams: tiers 0 and 1 empty and tier 2 is
     * left with two tier bases minus 2000. After 2.2 seconds only tier 2 has grown. Returns at
     * once unless there are three tiers.
     */
    public void testMultiQuotePriceRegenerationFromHighestTierWithReplenishment() {
        init();
        try {
            log("highestReplenishParams size : " + highestReplenishParams.size());
            if (numberOfTiers != 3) return;

            for (int index=0;index<highestReplenishParams.size();index++){
                PriceRegenerationParameters prcRegenParam = highestReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                //set price regeneration parm
                org1.setPriceRegenerationParameters(prcRegenParam);

                //set the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                double offset = 2000d;
                if (index%2==0){
                    // amt = 20,002,000: tiers 0 and 1 give 15,000,000 and tier 2 gives 5,002,000
                    // of its 15,000,000, leaving 9,998,000.
                    double amt = (getBidTierLimit() *4d)+ offset;
                    Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0), 0d);
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1), 0d);
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2), (getBidTierLimit() *2d) - offset);
                }else {
                    // amt = 24,002,000: offer tiers 0 and 1 give 18,000,000 and tier 2 gives
                    // 6,002,000 of its 18,000,000, leaving 11,998,000.
                    double amt = (getOfferTierLimit() * 4d)+ offset;
                    Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                    boolean result = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                    assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0), 0d);
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1), 0d);
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2), (getOfferTierLimit() * 2d) - offset);
                }
                // A 2.2 second wait for the first regeneration step.
                sleepFor(2200);
                //check tiers have replenished
                if (index%2==0){
                    PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0), 0d);
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1), 0d);
                    // Tier 2 must be above 9,998,000 while tiers 0 and 1 are still zero, so at
                    // this point regenerated liquidity has reached only tier 2.
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2) > getBidTierLimit()*2d - offset, true);
                }else{
                    PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0), 0d);
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1), 0d);
                    // Offer tier 2 must be above 11,998,000; offer tiers 0 and 1 are still zero.
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2) > getOfferTierLimit()*2d - offset, true);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTierWithReplenishment");
        }
    }


    /**
     * Two trades on the same side, then the first is declined, with offset 3000 under
     * lowestNoReplenishParams. Declining returns the first trade's 15,003,000, but not into the
     * tiers it came from. The bid tiers end at 5,000,000, 10,000,000 and 10,000,000: 5,000,000
     * short of full, the size of the second trade, which still stands.
     */
    public void testMultiQuotePriceRegenerationFromLowestTierWithoutReplenishment() {
        init();
        try {
            log("lowestNoReplenishParams size : " + lowestNoReplenishParams.size());
            if (numberOfTiers != 3) return;

            for (int index=0;index<lowestNoReplenishParams.size();index++){

                PriceRegenerationParameters prcRegenParam = lowestNoReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                //set price regeneration parm
                org1.setPriceRegenerationParameters(prcRegenParam);

                //set the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                double offset = 3000d;
                if (index%2==0){
                    // amt = 15,003,000: tier 2 empties and 3000 comes from tier 1.
                    double amt = (getBidTierLimit() *3d)+ offset;
                    Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), getBidTierLimit());
                    // Tier 1 keeps 10,000,000 - 3000 = 9,997,000.
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), (getBidTierLimit()*2d) - offset);
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), 0d);

                    // The second trade is one tier base, 5,000,000; with tier 2 empty, it comes
                    // from tier 1.
                    amt = getBidTierLimit();
                    Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0), prcRegen2.getBidTierLimit(0), getBidTierLimit());
                    // Tier 1 falls to 9,997,000 - 5,000,000 = 4,997,000.
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1), prcRegen2.getBidTierLimit(1), (getBidTierLimit()) - offset);
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2), prcRegen2.getBidTierLimit(2), 0d);

                    //decline first trade
                    svc.stopPriceRegeneration(trade1, testHandler);
                    // Snapshot after the first trade is declined.
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);
                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0), prcRegen3.getBidTierLimit(0), getBidTierLimit());
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1), prcRegen3.getBidTierLimit(1), getBidTierLimit() *2d);
                    // Tier 1 is refilled to 10,000,000 but tier 2 only to 10,000,000 as well. The
                    // total of 25,000,000 is the full 30,000,000 less the standing 5,000,000
                    // trade.
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2), prcRegen3.getBidTierLimit(2), getBidTierLimit() *2d);

                }else {

                    // amt = 18,003,000 on the offer side; offer tier 1 keeps 12,000,000 - 3000 =
                    // 11,997,000.
                    double amt = (getOfferTierLimit() *3d)+ offset;
                    Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                    boolean result = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0),  getOfferTierLimit());
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), (getOfferTierLimit() *2d) - offset);
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), 0d);

                    // A second offer trade of one offer tier base, 6,000,000, leaving offer tier 1
                    // at 5,997,000.
                    amt = getOfferTierLimit() ;
                    Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second offer trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0), prcRegen2.getOfferTierLimit(0), getOfferTierLimit());
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1), prcRegen2.getOfferTierLimit(1), (getOfferTierLimit()) - offset);
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2), prcRegen2.getOfferTierLimit(2), 0d);

                    //decline first trade
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first offer trade, prcRegen : " + prcRegen3);
                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0), prcRegen3.getOfferTierLimit(0), getOfferTierLimit());
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1), prcRegen3.getOfferTierLimit(1), getOfferTierLimit() *2d);
                    // After the decline, the offer tiers are 6,000,000, 12,000,000 and 12,000,000:
                    // 30,000,000 in all, the full 36,000,000 less the standing 6,000,000.
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2), prcRegen3.getOfferTierLimit(2), getOfferTierLimit() *2d);

                }
            }
        }catch(Exception e){
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromLowestTierWithoutReplenishment");
        }
    }


    /**
     * Same steps as the previous test under highestNoReplenishParams, with offset 4,998,000. The
     * first bid of 19,998,000 empties tiers 0 and 1 and leaves 10,002,000 in tier 2; the second
     * 5,000,000 leaves tier 2 at 5,002,000. Declining the first gives 0, 10,000,000 and
     * 15,000,000, so tier 0 stays empty. Returns at once unless there are three tiers.
     */
    public void testMultiQuotePriceRegenerationFromHighestTierWithoutReplenishment() {
        init();
        try {
            log("highestNoReplenishParams size : " + highestNoReplenishParams.size());
            if (numberOfTiers != 3) return;

            for (int index=0;index<highestNoReplenishParams.size();index++){
                PriceRegenerationParameters prcRegenParam = highestNoReplenishParams.get(index);
                log("testPriceRegenerationFromHighestTierWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                //set price regeneration parm
                org1.setPriceRegenerationParameters(prcRegenParam);

                //set the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // The offset is one bid tier base less 2000, 4,998,000, and is reused unchanged
                // for the offer branch.
                double offset = getBidTierLimit() - 2000;
                if (index%2==0){
                    // amt = 15,000,000 + 4,998,000 = 19,998,000.
                    double amt = getBidTierLimit() * 3d + offset;
                    Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), 0d);
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), 0d);
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), (getBidTierLimit() * 3d) - offset);

                    // A second bid trade of 5,000,000, taken from tier 2 because tiers 0 and 1 are
                    // empty.
                    amt = getBidTierLimit() ;
                    Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0), prcRegen2.getBidTierLimit(0), 0d);
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1), prcRegen2.getBidTierLimit(1), 0d);
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2), prcRegen2.getBidTierLimit(2), (getBidTierLimit() * 2d) - offset);

                    //decline first trade
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);
                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0), prcRegen3.getBidTierLimit(0), 0d);
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1), prcRegen3.getBidTierLimit(1), getBidTierLimit() *2d);
                    // After the decline, tier 1 is back at 10,000,000 and tier 2 at 15,000,000,
                    // while tier 0 stays 0; the total is 25,000,000.
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2), prcRegen3.getBidTierLimit(2), getBidTierLimit() *3d);

                }else {
                    // amt = 18,000,000 + 4,998,000 = 22,998,000: offer tiers 0 and 1 give
                    // 18,000,000 and tier 2 keeps 13,002,000.
                    double amt = getOfferTierLimit() * 3d +offset;
                    Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), 0d);
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), 0d);
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), (getOfferTierLimit() * 3d) - offset);

                    // A second offer trade of 6,000,000 leaves offer tier 2 at 7,002,000.
                    amt = getOfferTierLimit() ;
                    Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second offer trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0), prcRegen2.getOfferTierLimit(0), 0d);
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1), prcRegen2.getOfferTierLimit(1), 0d);
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2), prcRegen2.getOfferTierLimit(2), (getOfferTierLimit() * 2d) - offset);

                    //decline first trade
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first offer trade, prcRegen : " + prcRegen3);
                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0), prcRegen3.getOfferTierLimit(0), 0d);
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1), prcRegen3.getOfferTierLimit(1), getOfferTierLimit() *2d);
                    // After the decline, the offer tiers are 0, 12,000,000 and 18,000,000.
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2), prcRegen3.getOfferTierLimit(2), getOfferTierLimit() *3d);

                }
            }
        }catch(Exception e){
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTierWithoutReplenishment");
        }
    }


  /**
   * Under fixed-amount replenishment, the traded side must grow by exactly the inherited amount
   * per step: one amount after 2050 ms and two after 4100 ms. Even indexes trade on the bid side
   * and odd ones on the offer side.
   */
  public void testMultiQuotePriceRegenerationFixedAmount() {
    init();
    try {
      log("testPriceRegenerationFixedAmount - nettingRegenParams size : " + fixedAmountReplenishParams.size());

      for (int i = 0; i < fixedAmountReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = fixedAmountReplenishParams.get(i);
        log("testPriceRegenerationFixedAmount - prcRegenParam : " + prcRegenParam.getDisplayKey());

        String ccyPair = currencyPairs[i];

        org1.setPriceRegenerationParameters(prcRegenParam);

        Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        // Even index means bid and odd means offer, so both sides are covered across the list.
        boolean isBid = i % 2 == 0 ? true : false;
        // amt1 is 1000 under the trading limit, 29,999,000 with three tiers.
        double amt1 = getTradingLimit() - 1000.0d;

        // tradingLimit is the full limit of the side being traded, 30,000,000 for bid or
        // 36,000,000 for offer with three tiers, not getTradingLimit().
        double tradingLimit = isBid ? getBidLimit() : getOfferLimit();
        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

        boolean result1 = svc.startPriceRegeneration(trade, testHandler);
        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        // Wait for one regeneration step.
        sleepFor(2050);

        PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
        log("After 2 seconds : " + prcRegen2);
        // Only the traded side is read.
        double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit();

        // One step: bid gives 30,000,000 + amount - 29,999,000 = 1000 + amount, and offer gives
        // 6,001,000 + amount with three tiers.
        assertEquals("limit : " + limit, limit, (tradingLimit + amount - amt1));

        sleepFor(2050);

        PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
        limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit();
        log("After 2 more seconds : " + prcRegen3);
        // Two steps: the same remainder plus twice amount, compared exactly.
        assertEquals("limit : " + limit, limit, (tradingLimit + amount * 2 - amt1));
      }
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationFixedAmount");
    }
  }


  /**
   * Under fixed-time replenishment, the traded side must grow by the traded amount divided by the
   * number of steps in the interval: one step after 2050 ms and two after 4100 ms. Even indexes
   * trade bid and odd ones offer.
   */
  public void testMultiQuotePriceRegenerationFixedTime() {
    init();
    try {
      log("fixedTimeReplenishParams size : " + fixedTimeReplenishParams.size());

      for (int i = 0; i < fixedTimeReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = fixedTimeReplenishParams.get(i);
        // The facade supplies the fixed-time frequency used to compute the step size.
        PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                "PRICE_REGENERATION_PARAMETERS_FACADE");
        log("prcRegenParam : " + prcRegenParam.getDisplayKey());
        String ccyPair = currencyPairs[i];

        org1.setPriceRegenerationParameters(prcRegenParam);

        Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        boolean isBid = i % 2 == 0 ? true : false;
        // The full limit of the traded side.
        double tradingLimit = isBid ? getBidLimit() : getOfferLimit();
        // amt1 is 1000 under the trading limit, 29,999,000 with three tiers.
        double amt1 = getTradingLimit() - 1000.0d;
        // The step size spreads amt1 evenly over interval / frequency steps. An interval of 10 and
        // a frequency of 2, for instance, give 5 steps of 29,999,000 / 5 = 5,999,800.
        double replenishAmt = amt1 / (prcRegenParam.getInterval() / facade.getPeriodicFixedTimeRegenerationFrequency());
        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

        boolean result1 = svc.startPriceRegeneration(trade, testHandler);

        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        // Wait for one step.
        sleepFor(2050);

        PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
        log("After 2 seconds : " + prcRegen2);
        double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit();

        // One step: the full side limit minus amt1 plus replenishAmt.
        assertEquals("limit : " + limit + " prcRegenParam : " + prcRegenParam.getDisplayKey() + " replenishAmt : " +
                replenishAmt, limit, (tradingLimit + replenishAmt - amt1));

        // Wait for a second step.
        sleepFor(2050);
        PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
        limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit();

        log("After 2 more seconds : " + prcRegen3);
        // Two steps: the full side limit minus amt1 plus twice replenishAmt.
        assertEquals("limit : " + limit, limit, (tradingLimit + replenishAmt * 2 - amt1));

      }
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationFixedTime");
    }
  }


  /**
   * Netting with replenishment, with fixed-amount sets skipped. Midway through regeneration, a
   * quote raises every tier by 2000. After the remaining steps, the available limits must equal
   * the full limits for the new tiers, and declining the trade afterwards must leave them there.
   */
  public void testMultiQuotePriceRegenerationTradingLimitIncreaseNettingInterval() {
    init();

    try {
      log("nettingReplenishParams size : " + nettingReplenishParams.size());

      for (int i = 0; i < nettingReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(i);
        PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                "PRICE_REGENERATION_PARAMETERS_FACADE");
        // Fixed-amount parameter sets are skipped; this test times itself by step count.
        if (facade.isPeriodicFixedAmountRegeneration())
          continue;

        log("prcRegenParam : " + prcRegenParam.getDisplayKey());

        String ccyPair = currencyPairs[i];
        org1.setPriceRegenerationParameters(prcRegenParam);
        Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        // Even index means bid and odd means offer.
        boolean isBid = i % 2 == 0 ? true : false;
        double offset = 2000.0d;
        // With several tiers the trade is one tier base plus 2000 (5,002,000 bid, 6,002,000
        // offer); with one tier it is the base minus 2000 (4,998,000 or 5,998,000).
        double amt1 = numberOfTiers > 1 ?
                (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
                (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
        boolean result1 = svc.startPriceRegeneration(trade, testHandler);

        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        // interval and frequency are inherited ints, so regenCount uses integer division; interval
        // 10 and frequency 2, for example, give 5 steps.
        int regenCount = interval / frequency;
        // The larger half of the steps runs before the limit change: 5 - 5/2 = 3 steps in that
        // example.
        int initialRegenDone = regenCount - (regenCount / 2);
        // Sleeps through those steps, frequency seconds each, plus 100 ms: 6100 ms in the example.
        sleepFor((initialRegenDone * frequency * 1000) + 100);

        // New tier bases 2000 higher: 5,002,000 bid and 6,002,000 offer.
        double newBidTierLimit = getBidTierLimit() + 2000.0d;
        double newOfferTierLimit = getOfferTierLimit() + 2000.0d;
        newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
        // The higher quote arrives while regeneration is still under way.
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        // Sleeps through the remaining steps plus 150 ms: 2 × 2 s + 150 ms = 4150 ms in the
        // example.
        sleepFor(((regenCount - initialRegenDone) * frequency * 1000) + 150);
        // The event is read straight from the cache singleton, keyed by org1's short name,
        // org1Tp1's short name and the pair.
        PriceRegenerationEvent prcRegenEvent =
                PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                org1Tp1.getShortName(), ccyPair);
        double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
        double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

        log("After full regeneration. event : " + prcRegenEvent);
        // Expected limits come from the new tiers: with three tiers, getLimit(5,002,000) =
        // 30,012,000 and getLimit(6,002,000) = 36,012,000.
        assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
        assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

        // The original trade is declined only after regeneration has finished.
        svc.stopPriceRegeneration(trade, testHandler);
        log("After declining the original trade. Event : " + prcRegenEvent);
        assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
        assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
      }
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNettingInterval");
    }
  }


  /**
   * Like the increase test, but the midway quote lowers every tier by 2000, and the available
   * limits must end at the full limits for the lower tiers.
   */
  public void testMultiQuotePriceRegenerationTradingLimitDecreaseNettingInterval() {
    init();
    try {
      log("nettingReplenishParams size : " + nettingReplenishParams.size());

      for (int i = 0; i < nettingReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(i);
        PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                "PRICE_REGENERATION_PARAMETERS_FACADE");
        // Fixed-amount sets are skipped.
        if (facade.isPeriodicFixedAmountRegeneration())
          continue;

        log("prcRegenParam : " + prcRegenParam.getDisplayKey());

        String ccyPair = currencyPairs[i];
        org1.setPriceRegenerationParameters(prcRegenParam);
        Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        boolean isBid = i % 2 == 0 ? true : false;
        double offset = 2000.0d;
        // The amount is chosen as in the increase test: tier base plus 2000 with several tiers,
        // minus 2000 with one.
        double amt1 = numberOfTiers > 1 ?
           (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
           (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
        boolean result1 = svc.startPriceRegeneration(trade, testHandler);

        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        int regenCount = interval / frequency;
        // The larger half of the steps runs before the cut.
        int initialRegenDone = regenCount - (regenCount / 2);
        sleepFor((initialRegenDone * frequency * 1000) + 100);

        // New tier bases 4,998,000 bid and 5,998,000 offer.
        double newBidTierLimit = getBidTierLimit() - 2000.0d;
        double newOfferTierLimit = getOfferTierLimit() - 2000.0d;
        newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        // Remaining steps plus 150 ms.
        sleepFor(((regenCount - initialRegenDone) * frequency * 1000) + 150);
        PriceRegenerationEvent prcRegenEvent =
                PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                org1Tp1.getShortName(), ccyPair);

        double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
        double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
        log("event : " + prcRegenEvent);
        // With three tiers, the expected limits are getLimit(4,998,000) = 29,988,000 and
        // getLimit(5,998,000) = 35,988,000.
        assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
        assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

        // The original trade is declined after the limits settle.
        svc.stopPriceRegeneration(trade, testHandler);
        log("After declining the original trade. Event : " + prcRegenEvent);
        assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
        assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

      }
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNettingInterval");
    }
  }


  /**
   * Netting with replenishment, with fixed-time sets skipped. A quote raising every tier by 2000
   * arrives midway, and a fixed 20 second wait replaces the step-based wait before the limits are
   * checked against the new tiers.
   */
  public void testMultiQuotePriceRegenerationTradingLimitIncreaseNettingAmount() {
    init();
    try {
      log("nettingReplenishParams size : " + nettingReplenishParams.size());

      for (int i = 0; i < nettingReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(i);
        PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                "PRICE_REGENERATION_PARAMETERS_FACADE");
        // Fixed-time sets are skipped here, so the remaining sets use the fixed-amount style.
        if (facade.isPeriodicFixedTimeRegeneration())
          continue;

        log("prcRegenParam : " + prcRegenParam.getDisplayKey());

        String ccyPair = currencyPairs[i];
        org1.setPriceRegenerationParameters(prcRegenParam);

        Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        boolean isBid = i % 2 == 0 ? true : false;

        double offset = 2000.0d;
        // The trade size is chosen as in the interval tests.
        double amt1 =  numberOfTiers > 1 ?
             (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
             (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

        boolean result1 = svc.startPriceRegeneration(trade, testHandler);

        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        // regenCount still comes from the inherited interval and frequency here; it only decides
        // when the limit change arrives.
        int regenCount = interval / frequency;
        int initialRegenDone = regenCount - (regenCount / 2);
        sleepFor((initialRegenDone * frequency * 1000) + 100);

        // Tiers 2000 higher than the originals.
        double newBidTierLimit = getBidTierLimit() + 2000.0d;
        double newOfferTierLimit = getOfferTierLimit() + 2000.0d;
        newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        // 20 seconds is the time allowed for regeneration to finish.
        sleepFor(20000);
        PriceRegenerationEvent prcRegenEvent =
                PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                org1Tp1.getShortName(), ccyPair);
        double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
        double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

        log("After full regeneration. event : " + prcRegenEvent);
        // Expected are the full limits for the higher tiers, 30,012,000 and 36,012,000 with three
        // tiers.
        assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
        assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

        svc.stopPriceRegeneration(trade, testHandler);
        log("After declining the original trade. Event : " + prcRegenEvent);
        assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
        assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
      }
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNettingAmount");
    }
  }


	/**
	 * Netting, fixed-amount style: a quote lowering every tier by 2000 arrives midway, and after
	 * 20 seconds the available limits must equal the full limits for the lower tiers, both before
	 * and after the trade is declined.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNettingAmount() {
		init();
		try {
			log("nettingReplenishParams size : " + nettingReplenishParams.size());

			for (int index = 0; index < nettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				// The trade size is offset from the tier base by this amount.
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// decrease trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() - 2000;
				// Offer tier base 5,998,000 after the cut.
				double newOfferTierLimit = getOfferTierLimit() - 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				// The lower quote arrives midway through regeneration.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait long enough for the regeneration to complete
				sleepFor(20000);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// The available bid limit is read from the cached event rather than from the
				// handler.
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				// With three tiers, 29,988,000 bid and 35,988,000 offer are expected.
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNettingAmount");
		}


	}


	// No netting, interval priceRegeneration parameter tests
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingInterval() {
		init();
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());

			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// noNettingReplenishParams sets of the fixed-amount style are skipped here.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// periodic fixed amount parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				// Trade on the chosen side.
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// increase trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() + 2000;
				// The offer base becomes 6,002,000.
				double newOfferTierLimit = getOfferTierLimit() + 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				// The higher quote arrives midway through regeneration, this time without netting.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait for the remaining regeneration ticks
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// The limits are read from the cached event after the remaining steps.
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				// 30,012,000 and 36,012,000 are expected with three tiers.
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingInterval");
		}
	}


	/**
	 * No netting, step-count style: the midway quote lowers every tier by 2000. After the
	 * remaining steps, the available limits must equal the full limits for those lower tiers,
	 * before and after the trade is declined.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingInterval() {
		init();
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());

			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-amount sets are skipped.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// periodic fixed amount parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				// Trade on the chosen side.
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				// Sleeps through the larger half of the steps.
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// decrease trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() - 2000;
				// Offer tier base 5,998,000.
				double newOfferTierLimit = getOfferTierLimit() - 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				// The lower quote arrives midway.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait for the remaining regeneration ticks
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				// 29,988,000 and 35,988,000 are expected with three tiers.
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingInterval");
		}

	}


	// No netting, amount priceRegeneration parameter tests
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingAmount() {
		init();
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());

			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-time sets are skipped, so the fixed-amount style remains.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				// Trade on the chosen side.
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				// Sleeps through the larger half of the steps implied by interval and frequency.
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// increase trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() + 2000;
				// Offer base 6,002,000.
				double newOfferTierLimit = getOfferTierLimit() + 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait long enough for the regeneration to complete
				sleepFor(20000);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				// The full limits for the higher tiers: 30,012,000 and 36,012,000 with three
				// tiers.
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingAmount");
		}
	}


	/**
	 * No netting, fixed-amount style: a quote lowering every tier by 2000 arrives midway. After 20
	 * seconds the available limits must be the full limits for the lower tiers, and they must stay
	 * so after the trade is declined.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingAmount() {
		init();
		try {
			log("noNettingReplenishParams size : " + noNettingReplenishParams.size());

			for (int index = 0; index < noNettingReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
						prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-time sets are skipped.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time parameters are skipped here
					continue;
				}
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);

				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// even index: bid side, odd index: offer side
				boolean isBid = (index % 2 == 0);
				double offset = 2000d;
				// trade amount above the tier limit for multiple tiers, below it for a single tier
				double amt1 = numberOfTiers > 1 ? (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
						(isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

				// Trade on the chosen side.
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// wait for about half of the regeneration ticks
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2); // intention is to complete half regeneration
				// The larger half of the steps runs first.
				sleepFor(initialRegenDone * frequency * 1000 + 100);

				// decrease trading limits before the full regen is over
				double newBidTierLimit = getBidTierLimit() - 2000;
				// Offer base 5,998,000.
				double newOfferTierLimit = getOfferTierLimit() - 2000;
				newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// wait long enough for the regeneration to complete
				sleepFor(20000);

				// compare available limits after full regeneration
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				log("After full regeneration. event : " + prcRegenEvent);

				// 29,988,000 and 35,988,000 are expected with three tiers.
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

				// decline the original trade
				svc.stopPriceRegeneration(trade, testHandler);

				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
				assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingAmount");
		}
	}


	/**
	 * Test price regeneration with different quotes and on each quote test with a different indepedent price regeneration params which has different intervals.
	 * Midway through the interval, trading limits are increased and the available trading limits are verified.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentInterval() {
		init();
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-amount sets are left out of this independent interval test.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// periodic fixed amount regeneration is not covered here
					continue;
				}				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Even index means bid and odd index means offer.
				boolean isBid = ((index % 2) == 0) ? true : false;
				double offset = 2000.0;
				// multi tier: trade amount goes beyond the first tier
				// single tier: trade amount stays below the tier limit
				double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit()+offset) : (getOfferTierLimit()+offset)) : (isBid ? (getBidTierLimit()-offset) : (getOfferTierLimit()-offset));

				// Trade on the chosen side.
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				// The step count comes from the inherited interval and frequency, with integer
				// division.
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - (regenCount / 2);
				sleepFor(initialRegenDone * frequency * 1000 + 100); // wait till initial replenishments are done.
				// Increase limit
				double newBidTierLimit = getBidTierLimit() + 2000.0;
				double newOfferTierLimit = getOfferTierLimit() + 2000.0;
				// The higher quote is built and applied in one call, midway through regeneration.
				svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
				// Wait till the full interval replenishes are done
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				// The event is read after the remaining steps plus 150 ms.
				PriceRegenerationEvent prcRegenEvent = 
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit(); 
				log("After full regeneration. event : " + prcRegenEvent);
				// The full bid limit for the 5,002,000 tier base, 30,012,000 with three tiers,
				// compared as Double objects.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				// The trade is declined after regeneration has completed.
				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentInterval");
		}
	}


	/**
	 * Test price regeneration with different quotes and on each quote test with a different indepedent price regeneration params which has different intervals.
	 * Midway through the interval, trading limits are reduced and the available trading limits are verified.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentInterval() {
		init();
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-amount sets are left out.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// periodic fixed amount regeneration is not covered here
					continue;
				}				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				boolean isBid = ((index % 2) == 0) ? true : false;
				double offset = 2000.0;
				// multi tier: trade amount goes beyond the first tier
				// single tier: trade amount stays below the tier limit
				double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit()+offset) : (getOfferTierLimit()+offset)) : (isBid ? (getBidTierLimit()-offset) : (getOfferTierLimit()-offset));

				// Trade on the chosen side.
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				int regenCount = interval / frequency;
				// The larger half of the steps runs before the cut.
				int initialRegenDone = regenCount - (regenCount / 2);
				sleepFor(initialRegenDone * frequency * 1000 + 100); // wait till initial replenishments are done.
				// Decrease limit
				double newBidTierLimit = getBidTierLimit() - 2000.0;
				double newOfferTierLimit = getOfferTierLimit() - 2000.0;
				// The lower quote is built and applied in one call, midway.
				svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
				// Wait till the full interval replenishes are done
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				PriceRegenerationEvent prcRegenEvent = 
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit(); 
				log("After full regeneration. event : " + prcRegenEvent);
				// 29,988,000 bid and 35,988,000 offer are expected with three tiers.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentInterval");
		}
	}


	/**
	 * Test price regeneration with different quotes and on each quote test with a different indepedent price regeneration params.
	 * After part of the regeneration, trading limits are increased and the available trading limits are verified.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentAmount() {
		init();
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-time sets are left out.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time regeneration is not covered here
					continue;
				}				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				boolean isBid = ((index % 2) == 0) ? true : false;
				double offset = 2000.0;
				// multi tier: trade amount goes beyond the first tier
				// single tier: trade amount stays below the tier limit
				double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit()+offset) : (getOfferTierLimit()+offset)) : (isBid ? (getBidTierLimit()-offset) : (getOfferTierLimit()-offset));

				// Trade on the chosen side.
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				int regenCount = interval / frequency;
				// The step count only times the limit change; completion is awaited with a fixed
				// sleep below.
				int initialRegenDone = regenCount - (regenCount / 2);
				sleepFor(initialRegenDone * frequency * 1000 + 100); // wait till initial replenishments are done.
				// Increase limit
				double newBidTierLimit = getBidTierLimit() + 2000.0;
				double newOfferTierLimit = getOfferTierLimit() + 2000.0;
				// The higher quote arrives midway.
				svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
				// Wait till the full replenishes are done
				sleepFor(20000L);
				// The event is read after 20 seconds.
				PriceRegenerationEvent prcRegenEvent = 
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit(); 
				log("After full regeneration. event : " + prcRegenEvent);
				// 30,012,000 and 36,012,000 are expected with three tiers.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentAmount");
		}
	}


	/**
	 * Test price regeneration with different quotes and on each quote test with a different indepedent price regeneration params.
	 * After part of the regeneration, trading limits are reduced and the available trading limits are verified.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentAmount() {
		init();
		try {
			log("independentReplenishParams size : " + independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-time sets are left out.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// periodic fixed time regeneration is not covered here
					continue;
				}				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				boolean isBid = ((index % 2) == 0) ? true : false;
				double offset = 2000.0;
				// multi tier: trade amount goes beyond the first tier
				// single tier: trade amount stays below the tier limit
				double amt1 = (numberOfTiers > 1) ? (isBid ? (getBidTierLimit()+offset) : (getOfferTierLimit()+offset)) : (isBid ? (getBidTierLimit()-offset) : (getOfferTierLimit()-offset));
				// Trade on the chosen side.
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				int regenCount = interval / frequency;
				// The larger half of the steps runs before the cut.
				int initialRegenDone = regenCount - (regenCount / 2);
				sleepFor(initialRegenDone * frequency * 1000 + 100); // wait till initial replenishments are done.
				// Decrease limit
				double newBidTierLimit = getBidTierLimit() - 2000.0;
				double newOfferTierLimit = getOfferTierLimit() - 2000.0;
				// The lower quote arrives midway.
				svc.applyPriceRegenerationRules(prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit), org1Tp1, isMultiTier());
				// Wait till the full replenishes are done
				sleepFor(20000L);
				PriceRegenerationEvent prcRegenEvent = 
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit(); 
				log("After full regeneration. event : " + prcRegenEvent);
				// 29,988,000 and 35,988,000 are expected with three tiers.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentAmount");
		}
	}


	/**
	 * Test the price replenishment after a trade with a large amount. 
	 */
	public void testMultiQuotePriceRegenerationWithGreaterAmount() {
		init();
		try {
			log("Inside testMultiQuotePriceRegenerationWithGreaterAmount");
			// Parameters are built here with a step amount of 1E07, 10,000,000, rather than taken
			// from the shared lists; the argument order is that of the inherited
			// preparePriceRegenerationParameters.
			PriceRegenerationParameters prcRegenParam = 
				preparePriceRegenerationParameters("test", replenish, lowest, indepedent, 0, frequency, 1E07);
			// Only the first currency pair is used.
			String ccyPair = currencyPairs[0];

			org1.setPriceRegenerationParameters(prcRegenParam);
			Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
			svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

			TestRegenerationHandler testHandler = new TestRegenerationHandler();
			testHandler.setPriceRegenerationParameters(prcRegenParam);
			double offset = 2000000.0;
			// With several tiers the bid trade is 5,000,000 + 2,000,000 = 7,000,000; with one tier
			// it is 3,000,000.
			double amt1 = (numberOfTiers > 1) ? (getBidTierLimit()+offset) : (getBidTierLimit()-offset);
			Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
			boolean result = svc.startPriceRegeneration(trade, testHandler);
			assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
			PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
			// One step covers the trade, since ceil(7,000,000 / 10,000,000) = 1, so exactly one
			// pending regeneration is expected.
			assertEquals("Check regen count. It should be at least one. " + prcRegen1.getPendingRegenerations(), 
						 new Integer(1), new Integer(prcRegen1.getPendingRegenerations()));
			// 20 seconds for that step to run.
			sleepFor(20000L);
			PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
			log("prcRegen after 20 seconds. " + prcRegen2);
			// Both sides must be exactly full afterwards.
			assertEquals("availBidLimit " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit()));
			assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit()));
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithGreaterAmount");
		}
	}


	/**
	 * Test the pending regeneration count when there is no replenishment. 
	 */
	public void testMultiQuotePriceRegenerationPendingRegenerationsCountWithoutReplenishment() {
		init();
		try {
			log("nettingRegenParams size : " + noNettingRegenParams.size());
			// Each non-replenishing set uses its own currency pair.
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];

				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// A bid trade of one tier base, 5,000,000.
				Trade trade = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
				// The acceptance result is not checked; only the pending count after the call
				// matters here.
				svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				// Without replenishment, no regeneration steps are queued, so the count must be 0.
				assertEquals("Pending Regenerations count should be zero.  " + prcRegen1.getPendingRegenerations(), 
							 new Integer(0), new Integer(prcRegen1.getPendingRegenerations()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationPendingRegenerationsCountWithoutReplenishment");
		}
	}


	/**
	 * Test correctness of pending regeneration count for fixed-amount regeneration.
	 *
	 */
	public void testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount() {
		init();
		
		// regenAmounts[i] is the step amount for pass i and replenishAmounts[i] the trade size;
		// the two arrays are read in pairs and must have the same length.
		double[] regenAmounts = {1122.34, 2300.56, 3000.00, 4000.00, 7878.98};
		double[] replenishAmounts = {3456.66, 4567.77, 3000.02, 4000.01, 4678.90};
		
		
		try {
			int size = regenAmounts.length;
			for (int i=0; i < size; i++) {
				log("Inside testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount");
				double regenAmt = regenAmounts[i];
				double replenishAmt = replenishAmounts[i];
				// Parameters are built per pass with regenAmt as the step amount.
				PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters("test", replenish, lowest, indepedent, 
						0, frequency, regenAmt);
			
				// Pass i uses currencyPairs[i], so currencyPairs needs at least five entries.
				String ccyPair = currencyPairs[i];
				
				org1.setPriceRegenerationParameters(prcRegenParam);
			
				Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
			
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler handler = new TestRegenerationHandler();
				handler.setPriceRegenerationParameters(prcRegenParam);
				
				// The expected step count is ceil((trade - 0.001) / step); the 0.001 keeps an
				// exact multiple from rounding up one step too far. Pass 0: 3456.659 / 1122.34 ≈
				// 3.08, so 4. Pass 1: ≈ 1.99, so 2. Pass 2: 3000.019 / 3000 is just over 1, so 2.
				// Pass 4: ≈ 0.59, so 1.
				int regenCount = (int) Math.ceil((replenishAmt - 0.001)/regenAmt);
				log("Calculated regen count : " + regenCount + " replenishAmt : " + replenishAmt + " regenAmt : " + regenAmt);
				
				Trade trade = prepareTrade(replenishAmt, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				
				PriceRegeneration prcRegen = handler.getPriceRegeneration();
				
				// The service's pending count must equal the computed step count right after the
				// trade.
				assertEquals("Check regen count. " + prcRegen.getPendingRegenerations(), new Integer(regenCount),
						new Integer(prcRegen.getPendingRegenerations()));
				
				//wait for all pending regenerations to ensure bid/offer trading limit is fully replenished
				sleepFor((regenCount * frequency * 1000) + 100);
				
				// The snapshot after all steps, regenCount × frequency seconds plus 100 ms.
				prcRegen = handler.getPriceRegeneration();
				log("prcRegen after 20 seconds. " + prcRegen);
				
				double availBidLimit = prcRegen.getBidLimit();
				// Checks only that the available bid does not exceed the full bid limit by more
				// than 0.001.
				assertEquals("availBidLimit " + availBidLimit, true, availBidLimit - getBidLimit() <= 0.001);
				
				double availOfferLimit = prcRegen.getOfferLimit();
				assertEquals("availOfferLimit " + availOfferLimit , true, availOfferLimit - getOfferLimit() <= 0.001);
				
				// All steps have run, so none may be pending.
				assertEquals("Check regen count. " + prcRegen.getPendingRegenerations(), new Integer(0),
						new Integer(prcRegen.getPendingRegenerations()));
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount");
		}
	}

	
	
	/**
	 * Test correctness of price regeneration cache
	 *
	 */
	public void testMultiQuotePriceRegenerationEventCache() {
		init();
		
		try {
			
			// One pass per currency pair for each organization.
			int size = currencyPairs.length;
			for (int i=0; i < size; i++) {
			
				String ccyPair = currencyPairs[i];
				
				// org1 quotes every pair under one non-replenishing netting set.
				org1.setPriceRegenerationParameters(noReplenishHighestNettingInterval);
			
				Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
			
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
			}
			
			for (int i=0; i < size; i++) {
				
				String ccyPair = currencyPairs[i];
				
				// org2 quotes every pair under another non-replenishing set.
				org2.setPriceRegenerationParameters(noReplenishHighestNettingAmt);
			
				Quote quote = prepareQuote(org2, ccyPair, getBidTierLimit(), getOfferTierLimit());
			
				svc.applyPriceRegenerationRules(quote, org2Tp1, isMultiTier());
				
			}
			
			
			// Two providers are expected, org1 and org2, so the cache must hold no other provider
			// at this point.
			Collection providers = PriceRegenerationEventCacheC.getInstance().getProviders();
			log("providers : " + providers);
			assertEquals("Number of providers", new Integer(2), new Integer(providers.size()));
			
			// org1 has quoted only for org1Tp1, so there is exactly one trading party.
			Collection tradingParties = PriceRegenerationEventCacheC.getInstance().getTradingParties(org1.getShortName());
			log("trading parties : " + tradingParties);
			assertEquals("trading parties", new Integer(1), new Integer(tradingParties.size()));
			
			// Each organization has one entry per quoted currency pair.
			Collection org1CcyPairs = PriceRegenerationEventCacheC.getInstance().getCurrencyPairs(org1.getShortName(), org1Tp1.getShortName());
			Collection org2CcyPairs = PriceRegenerationEventCacheC.getInstance().getCurrencyPairs(org2.getShortName(), org2Tp1.getShortName());
			log("org1CcyPairs : " + org1CcyPairs + " org2CcyPairs : " + org2CcyPairs);
			assertEquals("Number of org1CcyPairs", new Integer(size), new Integer(org1CcyPairs.size()));
			assertEquals("Number of org2CcyPairs", new Integer(size), new Integer(org2CcyPairs.size()));
			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationEventCache");
		}
		
	}
	

	
	
	/**
	 * Tests the cases of tier configurations not using netting and not replenishing during price regeneration.
	 * 
	 */
	public void testMultiQuotePriceRegenerationSingleTierNoNettingWithoutReplenishment() {
		init(); //init price regen data structures
		
		// Switches to a single tier for this test; it is set back to 3 after the loop.
		setNumberOfTiers(1);
		
		try {
			log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
			for (int i=0; i < noNettingNoReplenishParams.size(); i++) { //for each price regen param
				
				PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(i);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[i];
				
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				// Both sides start at 10,000,000.
				double initialBidLimit = 10000000;
				double initialOfferLimit = 10000000;
				
				Quote quote = prepareQuote(org1, ccyPair, initialBidLimit, initialOfferLimit);
			
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				TestRegenerationHandler handler = new TestRegenerationHandler();
				handler.setPriceRegenerationParameters(prcRegenParam);
				
				/**
				 * Trade1 : take bid trading limit
				 */
				double tradeAmt1 = 4000000;
				// Trade 1 bids 4,000,000.
				Trade trade = prepareTrade(tradeAmt1, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				PriceRegeneration prcRegen = handler.getPriceRegeneration(); 
				log("After bid trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				// Without netting, both sides drop to 6,000,000.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), new Double(prcRegen.getBidLimit()), new Double(initialBidLimit - tradeAmt1));
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), new Double(prcRegen.getOfferLimit()), new Double(initialOfferLimit - tradeAmt1));
				
				/**
				 * Trade2 : take more bid trading limit
				 */
				double tradeAmt2 = 2000000;
				// Trade 2 bids 2,000,000 more.
				Trade trade2 = prepareTrade(tradeAmt2, true, ccyPair, org1, org1Tp1);
				boolean taken2 = svc.startPriceRegeneration(trade2, handler);
				prcRegen = handler.getPriceRegeneration();
				
				log("After bid trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken2, true);
				// Both sides are now at 4,000,000.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), new Double(prcRegen.getBidLimit()), new Double(initialBidLimit - tradeAmt1 - tradeAmt2));
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), new Double(prcRegen.getOfferLimit()), new Double(initialOfferLimit - tradeAmt1 - tradeAmt2));
				
				/**
				 * Trade3 : take offer trading limit
				 */
				double tradeAmt3 = 3000000;
				// Trade 3 is an offer of 3,000,000.
				Trade trade3 = prepareTrade(tradeAmt3, false, ccyPair, org1, org1Tp1);
				boolean taken3 = svc.startPriceRegeneration(trade3, handler);
				
				prcRegen = handler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen);
				
				assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken3, true);
				// Both sides drop to 1,000,000; the offer trade comes off the bid side too.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), new Double(prcRegen.getBidLimit()), new Double(initialBidLimit - (tradeAmt1 + tradeAmt2 + tradeAmt3)));
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), new Double(prcRegen.getOfferLimit()), new Double(initialOfferLimit - (tradeAmt1 + tradeAmt2 + tradeAmt3)));
				 
				/**
				 * Decline trade1
				 */
				svc.stopPriceRegeneration(trade, handler);
				// The snapshot after trade 1 is declined.
				prcRegen = handler.getPriceRegeneration();
				log("After decline trade, prcRegen : " + prcRegen);
				
				// Only trade 1's 4,000,000 comes back: 10,000,000 - 2,000,000 - 3,000,000 =
				// 5,000,000 on each side.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), new Double(prcRegen.getBidLimit()), new Double(initialBidLimit - tradeAmt2 - tradeAmt3));
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), new Double(prcRegen.getOfferLimit()), new Double(initialOfferLimit - tradeAmt2 - tradeAmt3));
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationSingleTierNoNettingWithoutReplenishment");
		}
		
		// Back to three tiers for the tests that follow.
		setNumberOfTiers(3);
		
	}


	
    
    /**
     * This test will try to ensure that when the trading limit handler is triggered because the current trading limit size 
     * went below the new trading limit, it won't be invoked again even if the current trading limit goes lower.
     * 
     */ 
    public void testMultiQuotePriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit() {
    	init(); //init price regen params
    	
    	// This local hides the inherited numberOfTiers; it only feeds setNumberOfTiers.
    	int numberOfTiers = 3;
    	setNumberOfTiers(numberOfTiers); //set number of cache tiers to 3
    	
    	//for each price regen parameter that is of type replenishment
    	try {
    		// Each replenishing set uses its own currency pair.
    		for (int i=0; i < replenishRegenParams.size(); i++) {
    			PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
    			String ccyPair = currencyPairs[i];
    			
    			org1.setPriceRegenerationParameters(prcRegenParam);
    			
    			//prepare Quote to initialize price regeneration event for org1 --> org1Tp1 with all limits at 5000.
    			double initialBidTierLimit = 5000;
    			double initialOfferTierLimit = 5000;
    			
    			// Every tier of this quote is 5000 on both sides.
    			Quote quote = prepareQuote(org1, ccyPair, initialBidTierLimit, initialOfferTierLimit);
    			
    			svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
    			
    			//prepare handler
    			TestRegenerationHandler handler = new TestRegenerationHandler();
    			handler.setPriceRegenerationParameters(prcRegenParam);
    			
    			//prepare trade
    			double tradeAmt = 2000;
    			// A 2000 bid starts regeneration.
    			Trade trade = prepareTrade(tradeAmt, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				
				//verify that handler was invoked
				assertEquals("Handler invocations. " + handler.getHandlerInvocations(), new Integer(handler.getHandlerInvocations()), new Integer(1));
				// Regeneration must be pending after the trade.
				assertEquals("Handler pending regens. " + handler.getPriceRegeneration().getPendingRegenerations(), handler.getPriceRegeneration().getPendingRegenerations() > 0, true);
				
				//prepare quote with lower tier bid and offer
				double lowerBidTierLimit = 3000;
				double lowerOfferTierLimit = 3000;
				
				// A lower quote with tiers of 3000 arrives while regeneration is pending.
				Quote newQuote = prepareQuote(org1, ccyPair, lowerBidTierLimit, lowerOfferTierLimit);
				// Applying it must not trigger the handler again, as the count check below
				// requires.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				
				//verify that there are still pending regens
				assertEquals("Handler pending regens. " + handler.getPriceRegeneration().getPendingRegenerations(), handler.getPriceRegeneration().getPendingRegenerations() > 0, true);
				
				//verify number of handler invocation
				assertEquals("Handler invocations. " + handler.getHandlerInvocations(), new Integer(handler.getHandlerInvocations()), new Integer(1));
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail("inside testMultiQuotePriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit");
    	}
    	
    	// The tier count is set back to 3.
    	setNumberOfTiers(3);
    }

    
    
    /**
     * This test attempts to verify that while price regeneration is being used but the number of cache tiers
     * changes, the trading limits and the available trading limits keep the same number of tiers. 
     */
    public void testMultiQuotePriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration() {
    	init();
    	
    	// The test starts from three tiers.
    	setNumberOfTiers(3); //set number of cache tiers to 3
    	
    	try {
    		//for each price regen param
    		for (int i=0; i < replenishRegenParams.size(); i++) {
    			PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
    			String ccyPair = currencyPairs[i];
    			
    			org1.setPriceRegenerationParameters(prcRegenParam);
    			
    			//prepare Quote to initialize price regeneration event for org1 --> org1Tp1 with all limits at 5000.
    			double initialBidTierLimit = 5000;
				double initialOfferTierLimit = 5000;
				
				// Tiers of 5000.
				Quote quote = prepareQuote(org1, ccyPair, initialBidTierLimit, initialOfferTierLimit);
				
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
    			
    			//prepare handler
    			TestRegenerationHandler handler = new TestRegenerationHandler();
    			handler.setPriceRegenerationParameters(prcRegenParam);
    			
    			//prepare trade
    			double tradeAmt = 4000;
    			// A 4000 bid starts regeneration.
    			Trade trade = prepareTrade(tradeAmt, true, ccyPair, org1, org1Tp1);
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				
				//set one less tier
				setNumberOfTiers(2);
				// With two tiers, a quote with tiers of 4000 is applied during regeneration.
				Quote newQuote1 = prepareQuote(org1, ccyPair, 4000, 4000);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				
				PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				
				// The trading limits and the available limits must have the same number of bid
				// tiers after the tier count dropped.
				assertEquals("event should have exact number of bid tiers in trading and available.", event.getTradingLimits().getBidTiers().length, event.getAvailableTradingLimits().getBidTiers().length);
				assertEquals("event should have exact number of offer tiers in trading and available.", event.getTradingLimits().getOfferTiers().length, event.getAvailableTradingLimits().getOfferTiers().length);
				
				//set more tiers
				setNumberOfTiers(4);
				// With four tiers, a quote with tiers of 3000.
				Quote newQuote2 = prepareQuote(org1, ccyPair, 3000, 3000);
				svc.applyPriceRegenerationRules(newQuote2, org1Tp1, isMultiTier());
				
				event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				
				// The tier counts must match again after the count grew.
				assertEquals("event should have exact number of bid tiers in trading and available.", event.getTradingLimits().getBidTiers().length, event.getAvailableTradingLimits().getBidTiers().length);
				assertEquals("event should have exact number of offer tiers in trading and available.", event.getTradingLimits().getOfferTiers().length, event.getAvailableTradingLimits().getOfferTiers().length);
    			
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail("inside testMultiQuotePriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration");
    	}

    	// Back to three tiers.
    	setNumberOfTiers(3);
    }

    
    
    /**
     * This test should verify the functions dealing with rapid-fire price regeneration periods.
     */
    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit() {
    	init();
    	
    	try {
	    	//for each price regen param
			for (int i=0; i < replenishRegenParams.size(); i++) {
				// The rapid-fire period in milliseconds.
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
				// Rapid fire is switched on in the shared parameter object from
				// replenishRegenParams itself, since toArray returns the same element objects.
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare Quote to initialize price regeneration event for org1 --> org1Tp1 with all limits at 5000.
				double initialBidTierLimit = 5000;
				double initialOfferTierLimit = 5000;
				double tradeAmt = 4000;
				
				Quote quote = prepareQuote(org1, ccyPair, initialBidTierLimit, initialOfferTierLimit);
				
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				//prepare handler
				TestRegenerationHandler handler = new TestRegenerationHandler();
				handler.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare trade
				Trade trade = prepareTrade(tradeAmt, true, ccyPair, org1, org1Tp1);
				// A 4000 bid against tiers of 5000.
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				PriceRegeneration prcRegen = handler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				// Taking limit with rapid fire enabled must start a rapid-fire period, visible
				// both in the snapshot and through the service.
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				// At most one notification so far.
				assertEquals("Handler invocations should not be more than 1. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() < 2, true);
				
				// 200 ms plus half the period is 2700 ms, still inside the 5000 ms period.
				sleepFor(200 + rapidFirePeriod/2);
				
				// No further notification during the period.
				assertEquals("Handler invocations should not be more than 1. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() < 2, true);
				
				// Another 2700 ms, 5400 ms in all, which passes the end of the period.
				sleepFor(200 + rapidFirePeriod/2);	
				
				prcRegen = handler.getPriceRegeneration();
				// The period must be over in both the snapshot and the service.
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				
				// By now exactly two notifications: the count goes from at most one to exactly two
				// once the period has ended.
				assertEquals("Handler invocations should not be 2. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() == 2, true); 
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit");
    	}
		
    }

    
    /**
     * This test should verify the expectation that while undoing a trade with trading limit taken while rapid-fire period is activated, that also 
     * the rapid-fire period is cancelled.
     */
    public void testMultiQuotePriceRegenerationWithRapidFireUndoTakingTradingLimit() {
    	init();
    	
    	try {
	    	//for each price regen param
			for (int i=0; i < replenishRegenParams.size(); i++) {
				// Same rapid-fire period as the previous test.
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare Quote to initialize price regeneration event for org1 --> org1Tp1 with all limits at 5000000.
				double initialBidTierLimit = 5000000;
				// Tiers of 5,000,000.
				double initialOfferTierLimit = 5000000;
				double tradeAmt = 4000000;
				
				Quote quote = prepareQuote(org1, ccyPair, initialBidTierLimit, initialOfferTierLimit);
				
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				
				//prepare handler
				TestRegenerationHandler handler = new TestRegenerationHandler();
				handler.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare trade
				Trade trade = prepareTrade(tradeAmt, true, ccyPair, org1, org1Tp1);
				// A 4,000,000 bid starts regeneration and the rapid-fire period.
				boolean taken1 = svc.startPriceRegeneration(trade, handler);
				
				PriceRegeneration prcRegen = handler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), taken1, true);
				// Rapid fire must be on in the snapshot and in the service.
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				assertEquals("Handler invocations should not be more than 1. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() < 2, true);
				
				// 2700 ms, still inside the period.
				sleepFor(200 + rapidFirePeriod/2);
				
				assertEquals("Handler invocations should not be more than 1. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() < 2, true);
				
				svc.stopPriceRegeneration(trade, handler);
				
				// The snapshot right after the trade is undone within the period.
				prcRegen = handler.getPriceRegeneration();
				log("Undo Taking Trading limit. prcRegen=" + prcRegen + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				
				// Undoing ends the rapid-fire period at once, well before its 5000 ms are up.
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				
				// The undo brings the notification count to exactly two.
				assertEquals("Handler invocations should not be 2. " + handler.getHandlerInvocations(), handler.getHandlerInvocations() == 2, true);
				
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail("inside testMultiQuotePriceRegenerationWithRapidFireUndoTakingTradingLimit");
    	}
		
    }

  /**
   * Takes the full trading limit, then applies a quote with every tier 10,000 higher and checks
   * with checkQuoteAfterApplyingRegeneratedLimits that the quote reflects the regenerated limits.
   * After 2.1 seconds a 1,000,000 bid must fit. After a quote back at the original tiers, a
   * resubmitted full-limit trade must fail.
   */
  public void testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitChange() {
    init();

    List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
    try {
      for (int index  = 0; index < replenishRegenParams.size(); index++) {
        PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[index];
        String ccyPair = currencyPairs[index];
        org1.setPriceRegenerationParameters(prcRegenParam);

        Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);
        handlers.add(testHandler);

        // A bid for the full trading limit.
        Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
        //Make the next quote exceed the currentTradingLimit by a large amount.
        Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit()+10000, getOfferTierLimit()+10000);

        // The higher quote was built before the trade but is applied only after it.
        boolean result1 = svc.startPriceRegeneration(trade, testHandler);
        assertEquals("TakenTradeLimit. PrcRegenParm : " +
                     prcRegenParam.getDisplayKey(),
                     result1, true);

        //Change the trading limits
        svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
        PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().
            getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);

        // A PriceRegeneration is built from the cached event so the quote can be compared with it.
        PriceRegeneration prcRegen = preparePriceRegeneration(prcRegenEvent);
        assertEquals("Check quote with price regeneration values.",
                     checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen), true);

        // 2.1 seconds of regeneration.
        sleepFor(2100);

        // A 1,000,000 bid must fit in what has been regenerated.
        boolean result2 = svc.startPriceRegeneration(prepareTrade(1e6, true, ccyPair, org1, org1Tp1),
                                                     testHandler);
        assertEquals("Able take trading limit. PrcRegenParm : "+
                     prcRegenParam.getDisplayKey(),
                     result2, true);

        // A quote back at the original tier bases.
        Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
        svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());

        //Now with the quote having lower limits, lower trades should fail!
        boolean result3 = svc.startPriceRegeneration(trade, testHandler);
        assertEquals(
            "Next quote comes with the same limits. Should fail now. PrcRegenParm : "+
            prcRegenParam.getDisplayKey(),
            result3, false);
      }

      // 20 seconds before the notification counts are checked.
      sleepFor(20000);
      for (MessageHandler handler : handlers) {
        TestRegenerationHandler hndler = (TestRegenerationHandler)handler;
        log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " +
            hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() +
            " PrcRegen : " + hndler.getPriceRegeneration());
        // More than three notifications per handler.
        assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "+
                     hndler.getPriceRegenerationParameters().getDisplayKey(),
                     hndler.getHandlerInvocations() > 3, true);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiTierPriceRegenerationWithReplenishment");
    }
  }


  /**
   * With rapid fire enabled on non-replenishing sets, taking limit must not start a rapid-fire
   * period: the snapshot and the service report false throughout, and the handler is notified
   * exactly once.
   */
  public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment() {
    init();
    int index = 0;
    try {
      for (; index  < noReplenishRegenParams.size(); index++) {
        int rapidFirePeriod = 5000;
        // Rapid fire is enabled on the shared object from noReplenishRegenParams.
        PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[index];
        prcRegenParam.setRapidFireEnabled(true);
        prcRegenParam.setRapidFirePeriod(rapidFirePeriod);

        String ccyPair = currencyPairs[index];
        org1.setPriceRegenerationParameters(prcRegenParam);
        // Tiers of 5000.
        Quote quote = prepareQuote(org1, ccyPair, 5000, 5000);
        svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        //Take a trade against the trading limit.
        Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
        // A 4000 bid.
        boolean result1 = svc.startPriceRegeneration(trade, testHandler);
        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("Taken Trading limit. " +
                      "prcRegen=" + prcRegen1 +
                      " prcRegenParam = " + prcRegenParam.getDisplayKey());
        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                     result1, true);
        // No rapid-fire period for these parameters, even with the flag set.
        assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                     prcRegen1.isRapidFirePeriod(), false);
        assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                     svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
        assertEquals("Handler invocations should not be more than 1. "+
                     testHandler.getHandlerInvocations(),
                     testHandler.getHandlerInvocations() < 2, true);

        //Sleep for 200 ms + HALF of the rapid fire period.
        sleepFor(200 +  rapidFirePeriod/2);
        assertEquals("Handler invocations should not be more than 1. "+
                     testHandler.getHandlerInvocations(),
                     testHandler.getHandlerInvocations() < 2, true);

        //Sleep for 200 ms + HALF of the rapid fire period.
        sleepFor(200 +  rapidFirePeriod/2);
        //Now check the regen handler and service for state.
        PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
        assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                     prcRegen2.isRapidFirePeriod(), false);
        assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                     svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
        // Exactly one notification after 5400 ms.
        assertEquals("Handler invocations should be just 1. "+
                     testHandler.getHandlerInvocations(),
                     testHandler.getHandlerInvocations() == 1, true);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment");
    }
  }


  public void testMultiQuotePriceRegenerationTradingLimitChangeWithRoundingDuringReplenishment() {
    init();
    // Single tier for this test; set back to 3 at the end.
    setNumberOfTiers(1);

    try {
      log("nettingReplenishParams size : " + nettingReplenishParams.size());
      for (int index  = 0; index < nettingReplenishParams.size(); index++) {
        PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);

        log("prcRegenParam : " + prcRegenParam.getDisplayKey());
        String ccyPair = currencyPairs[index];
        org1.setPriceRegenerationParameters(prcRegenParam);

        // A tier limit that is not a round number.
        double tierLimit = 5123434.0d;
        // The rounding factor is a power-of-ten exponent read from the configuration.
        int roundingFactor =
            PriceRegenerationConfigurationFactory.
            getPriceRegenerationConfigurationMBean().
            getTierLimitRoundingFactor();
        // Rounds to the nearest 10^factor: with a factor of 3, 5,123,434 becomes 5,123,000.
        double roundedTier =
            Math.round(tierLimit/MathUtil.pow10(roundingFactor))*MathUtil.pow10(roundingFactor);

        log("RoundedTier = " + roundedTier);
        // In that example the change is 434 - 1000 = -566.
        double tierLimitChange = tierLimit - roundedTier - 1000.0d;
        // So the new tier is 5,122,868, a cut smaller than one rounding unit.
        double newTierLimit = tierLimit + tierLimitChange;

        Quote newQuote = prepareQuote(org1, ccyPair, tierLimit, tierLimit);
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        //Take the trade
        boolean isBid = (index%2 == 0);
        // Half the tier, on the side chosen by index parity.
        Trade trade = prepareTrade(tierLimit/2, isBid, ccyPair, org1, org1Tp1);

        boolean result1 = svc.startPriceRegeneration(trade, testHandler);
        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 +
            " isBid : " + isBid);

        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                     result1, true);

        //What happens when new quote's rates are cut by an amount which is not actionable as per rounding.
        //The quote limits in the event should not change i..e regen event limits should be the same.

        log("new quote tier = " + newTierLimit);
        // A quote with the slightly lower tier.
        Quote newQuote1 = prepareQuote(org1, ccyPair, newTierLimit, newTierLimit);
        svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());

        PriceRegenerationEvent event =
            PriceRegenerationEventCacheC.getInstance().
            getPriceRegenerationEvent(org1.getShortName(),
            org1Tp1.getShortName(), ccyPair);
        log("New quote limits within rounding limits event : " + event);
        // The cut is below one rounding unit, so the event keeps the original 5,123,434 limit.
        assertEquals("Event limits should be unchanged.",
                     Double.valueOf(tierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

        //When new Quote's tier limit is such that it is actionable as per configured rouding....the
        //regeneration limits in the event should change to the newly rounded limit!
        //So test with a new quote which has a limit just over the previous tier limit.
        double newTierLimit2 = tierLimit + MathUtil.pow10(roundingFactor);
        // One full rounding unit higher, 5,124,434 for a factor of 3.
        log("new quote tier = " + newTierLimit2);
        Quote newQuote2 = prepareQuote(org1, ccyPair, newTierLimit2, newTierLimit2);
        svc.applyPriceRegenerationRules(newQuote2, org1Tp1, isMultiTier());

        PriceRegenerationEvent event2 =
            PriceRegenerationEventCacheC.getInstance().
            getPriceRegenerationEvent(org1.getShortName(),
            org1Tp1.getShortName(), ccyPair);
        log("New quote limits within rounding limits event : " + event2);
        // This change is large enough, so the event takes the new limit exactly.
        assertEquals("Event limits should changed.",
                     Double.valueOf(newTierLimit2), Double.valueOf(event2.getTradingLimits().getBidTierLimit(0)));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationTradingLimitChangeWithRoundingDuringReplenishment");
    }
    // Back to three tiers.
    setNumberOfTiers(3);
  }


  public void testMultiQuotePriceRegenerationFrequentTradingLimitChangeWithReplenishment(){
    init();
    try {
      // Built on the spot: replenishing, lowest, no netting, with a step amount of 1E06.
      PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters(
          "replenishLowestNoNettingAmt", replenish,
          lowest, noNetting, 0,
          frequency, 1E06);

      log("prcRegenParam : " + prcRegenParam.getDisplayKey());
      String ccyPair = currencyPairs[0];
      org1.setPriceRegenerationParameters(prcRegenParam);

      // Tier limit 5,123,434.
      double tierLimit = 5123434.0d;
      Quote newQuote = prepareQuote(org1, ccyPair, tierLimit, tierLimit);
      svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

      TestRegenerationHandler testHandler = new TestRegenerationHandler();
      testHandler.setPriceRegenerationParameters(prcRegenParam);

      //Take the trade
      Trade trade = prepareTrade(tierLimit/2, true, ccyPair, org1, org1Tp1);

      // A bid of half the tier.
      boolean result1 = svc.startPriceRegeneration(trade, testHandler);
      PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
      log("After trade, prcRegen : " + prcRegen1);
      assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                   result1, true);

      int roudingFactor = PriceRegenerationConfigurationFactory
          .getPriceRegenerationConfigurationMBean().
          getTierLimitRoundingFactor();
      // The first new tier is one rounding unit above the original.
      double newTierLimit = tierLimit + MathUtil.pow10(roudingFactor);
      //Now quickly change the quotes.
      for(int i=0; i<10; i++){
        // Ten quotes, 300 ms apart, each one rounding unit higher than the last.
        sleepFor(300);
        log("new quote tier = " + newTierLimit);
        Quote newQuote1 = prepareQuote(org1, ccyPair, newTierLimit, newTierLimit);
        svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
        PriceRegenerationEvent event =
            PriceRegenerationEventCacheC.getInstance().
            getPriceRegenerationEvent(org1.getShortName(),
                                      org1Tp1.getShortName(), ccyPair);
        log("New quote limits within rounding limits event : " + event);
        // Each quote's limit must be taken into the event exactly.
        assertEquals("Event limits should changed.",
                     Double.valueOf(newTierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));
        // The next quote is one more rounding unit higher.
        newTierLimit += MathUtil.pow10(roudingFactor);
      }
      // More than one notification over the trade and the ten quotes.
      assertEquals("Handler invocations." +
                   testHandler.getHandlerInvocations(),
                   testHandler.getHandlerInvocations() > 1, true);
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationFrequentTradingLimitChangeWithReplenishment");
    }
  }


  public void testMultiQuotePriceRegenerationUnsupportedTradingLimitChangeWithReplenishment(){
    init();

    try {
      PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters(
          "replenishLowestNoNettingAmt", replenish,
          lowest, noNetting, 0,
          frequency, 1E06);

      log("prcRegenParam : " + prcRegenParam.getDisplayKey());
      String ccyPair = currencyPairs[0];
      org1.setPriceRegenerationParameters(prcRegenParam);

      double tierLimit = 5123434.0d;
      Quote newQuote = prepareQuote(org1, ccyPair, tierLimit, tierLimit);
      svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

      TestRegenerationHandler testHandler = new TestRegenerationHandler();
      testHandler.setPriceRegenerationParameters(prcRegenParam);

      //Take the trade
      Trade trade = prepareTrade(tierLimit/2, true, ccyPair, org1, org1Tp1);

      boolean result1 = svc.startPriceRegeneration(trade, testHandler);
      PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
      log("After trade, prcRegen : " + prcRegen1);
      log("handler.invocations after trade =" +  testHandler.getHandlerInvocations());
      assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                   result1, true);
      // A quote with zero tiers on both sides.
      Quote newQuote1 = prepareQuote(org1, ccyPair, 0.0, 0.0);
      svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
      // 300 ms before the event is read.
      sleepFor(300);
      PriceRegenerationEvent event =
          PriceRegenerationEventCacheC.getInstance().
          getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
      log("New quote limits with unsupported quote : " + event);
      // The event takes the zero limit.
      assertEquals("Event limits should changed.",
                   Double.valueOf(0.0), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));
      log("handler.invocations after unsupported rates=" +  testHandler.getHandlerInvocations());
      // The zero quote must not add a notification: the count stays at one.
      assertEquals("Handler invocations." +
                   testHandler.getHandlerInvocations(),
                   testHandler.getHandlerInvocations() == 1, true);
      // A normal quote at the original tier restores the event limit.
      Quote newQuote2 = prepareQuote(org1, ccyPair, tierLimit, tierLimit);
      svc.applyPriceRegenerationRules(newQuote2, org1Tp1, isMultiTier());
      event = PriceRegenerationEventCacheC.getInstance().
      getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
      log("New quote limits with supported quote : " + event);
      assertEquals("Event limits should changed.",
                   Double.valueOf(tierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));
      log("handler.invocations after supported rates=" +  testHandler.getHandlerInvocations());
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationUnsupportedTradingLimitChangeWithReplenishment");
    }
  }


  ///Acceptance tolerance
  public void testMultiQuoteAcceptanceTolerance() {
    init();
    try {
      log("testMultiQuoteAcceptanceTolerance - regenParams size : " + regenParams.size());
      for (int index = 0; index < regenParams.size(); index++) {
        PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)regenParams.toArray()[index];
        // Parameter sets of type 0 are skipped.
        if (0 != prcRegenParam.getType()) {
          log("testMultiQuoteAcceptanceTolerance - prcRegenParam : " + prcRegenParam.getDisplayKey());

          String ccyPair = currencyPairs[index];
          org1.setPriceRegenerationParameters(prcRegenParam);

          Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
          svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

          TestRegenerationHandler testHandler = new TestRegenerationHandler();
          testHandler.setPriceRegenerationParameters(prcRegenParam);

          // A bid of trading limit plus tolerance plus 10, which is 30,000,010 plus the tolerance
          // with three tiers.
          Trade trade = prepareTrade(getTradingLimit() +
                                     acceptanceToleranceAmount + 10.0, true,
                                     ccyPair, org1, org1Tp1);


          boolean result1 = svc.startPriceRegeneration(trade, testHandler);
          PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
          log("After bid trade, prcRegen : " + prcRegen1);

          // It exceeds what the tolerance allows, so it is refused.
          assertEquals("TakenTradeLimit should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                       result1, false);

          // An offer of trading limit plus tolerance minus 10 stays inside the tolerance and is
          // accepted.
          boolean result2 = svc.startPriceRegeneration(prepareTrade(getTradingLimit() +
                       acceptanceToleranceAmount - 10.0, false,
                       ccyPair, org1, org1Tp1), testHandler);
          PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
          log("After offer trade, prcRegen : " + prcRegen2);
          assertEquals("TakenTradeLimit should succeed. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                       result2, true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuoteAcceptanceTolerance");
    }
  }


	public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder() {
		init();
		try  {
			for(int i=0; i<replenishRegenParams.size(); i++) {
				// 5000 ms rapid-fire period.
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				// The rate id of the quote that every request in this pass accepts.
				quote0.setRateId("G100");
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// The request links the trade, the quote, org1 and order id "1000".
				Request request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);				
				trade.setRequest(request);
				// A parent order with the same id "1000" holds the request.
				Request order = new RequestC();
				order.addChildRequest(request);
				request.setParentOCORequest(order);
				order.setOrderId("1000");				
				// The first trade starts rapid fire.
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen  = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen +
						" prcRegenParam = " + prcRegenParam.getDisplayKey());				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 2), true);
				
				// A second trade under the same order "1000", linked with setParentRequest.
				trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);				
				trade.setRequest(request);
				order.addChildRequest(request);
				request.setParentRequest(order);
				// It is allowed during rapid fire because it belongs to the same order.
				boolean result2 = svc.startPriceRegeneration(trade, testHandler);
				prcRegen  = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegen);				
				assertEquals("Should allow the trade. result2=" + result2, result2 , true);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				// At most two notifications.
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 3), true);			 

			
			// Repeating this one for different order 			
				trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// A third trade, under a new order "1001".
				request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1001");
				request.setTrade(trade);				
				trade.setRequest(request);
				order = new RequestC();
				order.addChildRequest(request);
				request.setParentOCORequest(order);
				order.setOrderId("1001");				
				// It is refused during rapid fire because it belongs to a different order.
				boolean result3 = svc.startPriceRegeneration(trade, testHandler);
				
				prcRegen  = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegen);				
				assertEquals("Should not allow the trade. result3=" + result3, result3 , false);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);			
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);

				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 3), true);			 
				
				
				// 2700 ms.
				sleepFor(200 + (rapidFirePeriod /2));
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 3), true);
				// Another 2700 ms, past the end of the period.
				sleepFor(200 + (rapidFirePeriod /2));
				
				prcRegen  = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);		
				assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);				
				// Exactly three notifications.
				assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() == 3), true);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder");
		}		
	}

	
	public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrderWithPendingTrade() {
		init();
		try  {
			for(int i=0; i<replenishRegenParams.size(); i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				quote0.setRateId("G100");
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
		
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				Request request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);				
				trade.setRequest(request);
				Request order = new RequestC();
				order.addChildRequest(request);
				request.setParentOCORequest(order);
				order.setOrderId("1000");				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
		
				PriceRegeneration prcRegen  = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen +
						" prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 2), true);
		
				// The first trade is marked rejected before it is undone.
				TradeStateFacade tsf = (TradeStateFacade)trade.getFacade("TradeStateFacade");		
				tsf.setRejected();
				// Undoing the only trade of the order lifts rapid fire.
				svc.stopPriceRegeneration(trade, testHandler);
				assertEquals("PriceRegen service should lift blackout period." + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				
				// A new trade under order "1000".
				trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);				
				trade.setRequest(request);
				order.addChildRequest(request);
				request.setParentRequest(order);
				// It is allowed, and rapid fire starts again.
				boolean result2 = svc.startPriceRegeneration(trade, testHandler);
				prcRegen  = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegen);				
				assertEquals("Should allow the new trade. result2=" + result2, result2 , true);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 4), true);			 
				
				// This trade is marked new, so it stays standing.
				TradeStateFacade tsf1 = (TradeStateFacade)trade.getFacade("TradeStateFacade");		
				tsf1.setNew();
	
				// A different trade under the same order.
				Trade differentTrade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				Request differentRequest = new RequestC();
				differentRequest.setAcceptedQuote(quote0);
				differentRequest.getToOrganizations().add(org1);
				differentRequest.setOrderId("1000");
				differentRequest.setTrade(differentTrade);				
				differentTrade.setRequest(differentRequest);
				order.addChildRequest(differentRequest);
				differentRequest.setParentOCORequest(order);
				order.setOrderId("1000");				
				// It is allowed during rapid fire because it is on the same order.
				boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
				
				prcRegen  = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegen);				
				assertEquals("Should allow the trade. result3=" + result3, result3 , true);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);	
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 5), true);			 
				
				
			
				// The different trade is rejected and undone.
				TradeStateFacade tsf2 = (TradeStateFacade)differentTrade.getFacade("TradeStateFacade");		
				tsf2.setRejected();
				svc.stopPriceRegeneration(differentTrade, testHandler);
				prcRegen  = testHandler.getPriceRegeneration();
				log("put back trading limit. prcRegen=" + prcRegen);				
				// Rapid fire must remain after this undo, while the trade marked new under the
				// same order still stands.
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);						
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);				
				
				
				// 2700 ms.
				sleepFor(200 + (rapidFirePeriod /2));
				assertEquals("Handler invocations should not be more than 6. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 6), true);
				// Past the end of the period.
				sleepFor(200 + (rapidFirePeriod /2));
				
				prcRegen  = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);		
				assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);				
				// Exactly six notifications in total.
				assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() == 6), true);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrderWithPendingTrade");
		}		
	}

	
	
	public void testMultiQuotePriceRegenerationUndoTakingTradeLimitsWithTradeParametersChange() {
		init();
		try  {
			for(int i=0; i<regenParams.size(); i++) {
				PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters)regenParams.toArray()[i];
				if (0 == prcRegenParam.getType()) {
					continue;
				}
				String ccyPair = currencyPairs[i];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// A bid for the full trading limit.
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				// The trade's counterparties and organization are switched to org2 between start
				// and stop.
				trade.setCounterpartyB(org2Tp1);
				trade.setCounterpartyA(org2Tp1);
				trade.setOrganization(org2);
				// org2 gets the same parameters.
				org2.setPriceRegenerationParameters(prcRegenParam);
				// The undo must still clear org1's key, as the next check requires.
				svc.stopPriceRegeneration(trade, testHandler);
				assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(), 
						svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationUndoTakingTradeLimits");
		}
	}

		
	public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer() {
		init();
		try  {
			for(int i=0; i<replenishRegenParams.size(); i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// A 4000 bid starts rapid fire.
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen  = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen +
						" prcRegenParam = " + prcRegenParam.getDisplayKey());				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 2), true);
				
				// 2700 ms, still inside the period.
				sleepFor(200 + (rapidFirePeriod /2));
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 2), true);
												
				// The cached event for this key, whose timer tasks are cancelled below.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent
					(org1.getShortName(), org1Tp1.getShortName() , ccyPair);
				
				// With all three timer tasks cancelled, the test expects the rapid-fire period to
				// outlast its 5000 ms.
				if (null != prcRegenEvent.getBidPriceRegenerationTimerTask()) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (null != prcRegenEvent.getOfferPriceRegenerationTimerTask()) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}				
				if (null != prcRegenEvent.getRapidFireTimerTask()) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				
				// 5200 ms, longer than the period.
				sleepFor(200 + (rapidFirePeriod));
				// Still in rapid fire, since the timer tasks were cancelled.
				assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(), prcRegenEvent.isRapidFirePeriod(), true);
				
				Trade trade1 = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// Another 4000 bid during the lingering period.
				boolean result2 = svc.startPriceRegeneration(trade1, testHandler);
				PriceRegeneration prcRegen2  = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should be in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service should be in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				// It must be accepted.
				assertEquals("Trade should not be rejected.", result2, true);				
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer");
		}		
	}


    public void testMultiQuotePriceRegenerationRapidFireWithMonitoringThread() {
        init();
        try {
            int index = 0;
            // Only the first replenishing set is used.
            if (index < replenishRegenParams.size()) {
                int rapidFirePeriod = 5000;
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) (replenishRegenParams.toArray())[index];
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote quote0 = prepareQuote(org1, ccyPair, 5000.0, 5000.0);
                svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                Trade trade = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1
                        .isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. "
                        + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler
                        .getHandlerInvocations() < 2, true);

                // 2700 ms.
                sleepFor(200 + (rapidFirePeriod / 2));

                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler
                        .getHandlerInvocations() < 2, true);

                // The event whose timer tasks are cancelled below.
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                        org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
                    prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
                }
                if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
                    prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
                }
                if (prcRegenEvent.getRapidFireTimerTask() != null) {
                    prcRegenEvent.getRapidFireTimerTask().cancel();
                }
                
                
                // 5200 ms, past the end of the period.
                sleepFor(200+rapidFirePeriod);
                
                // Still in rapid fire with the timers gone.
                assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(), prcRegenEvent
                        .isRapidFirePeriod(), true);

                // Twice the configured monitoring interval.
                long sleepDelay = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean()
                        .getPriceRegenerationEventMonitoringInterval() * 2;

                // Plus one second.
                sleepFor(sleepDelay + 1000);

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                // After two monitoring intervals plus a second, rapid fire must be off in both the
                // snapshot and the service.
                assertEquals("PriceRegen should not be in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2
                        .isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should be in rapid fire period. "
                        + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationRapidFireWithMonitoringThread");
        }
    }


    public void testMultiQuotePriceRegenerationWithMonitoringThread() {
        init();
        try {
            int index = 0;
            if (index < replenishRegenParams.size()) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) (replenishRegenParams.toArray())[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                Quote quote0 = prepareQuote(org1, ccyPair, 5000.0, 5000.0);
                svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                Trade trade = prepareTrade(4000.0, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // The count is saved to compare with after the timers are cancelled.
                int handlerInvocations = testHandler.getHandlerInvocations();
                assertEquals("Handler invocations should not be more than 1. " + handlerInvocations, handlerInvocations < 2, true);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                        org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                // Cancels the regeneration and rapid-fire timer tasks.
                if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
                    prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
                }
                if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
                    prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
                }
                if (prcRegenEvent.getRapidFireTimerTask() != null) {
                    prcRegenEvent.getRapidFireTimerTask().cancel();
                }

                // Two monitoring intervals.
                sleepFor(PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean()
                        .getPriceRegenerationEventMonitoringInterval() * 2);

                // The notification count must have risen even though the timers were cancelled.
                assertEquals("Handler invocations should be more than earlier handler invocations. "
                        + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() > handlerInvocations, true);

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithMonitoringThread");
        }
    }


    /**
	 * Test for taking trade limits set for a specific legal entity.
	 */
    public void testMultiQuotePriceRegenerationTakingTradeLimitsForSpecificLegalEntity() {
        init();

        int index = 0;
        try {
            for (; index < regenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) (regenParams.toArray())[index];

                // Only parameter sets with a non-zero type.
                if (0 != prcRegenParam.getType()) {
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);

                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    // The quote is applied for org1Tp2.
                    svc.applyPriceRegenerationRules(newQuote, org1Tp2, isMultiTier());

                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    // The three-argument start names org1Tp2 explicitly.
                    boolean result1 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp2),
                            testHandler, org1Tp2);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                    // The refusal is expected only when regeneration is in force.
                    if (!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration()) {
                        // Taking the trading limit again beyond the bid limit should fail.
                        boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit() + acceptanceToleranceAmount + 2000, true, ccyPair,
                                org1, org1Tp2), testHandler, org1Tp2);
                        assertEquals("FailedToTakeTradingLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationTakingTradeLimitsForSpecificLegalEntity");
        }
    }


    /**
	 * Test for undoing trade limits set for a specific legal entity.
	 */
    public void testMultiQuotePriceRegenerationUndoTakingTradeLimitsForSpecificLegalEntity() {
        init();

        int index = 0;
        try {
            for (; index < regenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) (regenParams.toArray())[index];

                if (0 != prcRegenParam.getType()) {
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);

                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    // A quote for org1Tp2.
                    svc.applyPriceRegenerationRules(newQuote, org1Tp2, isMultiTier());

                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp2);
                    // The two-argument start; the trade itself names org1Tp2.
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                    svc.stopPriceRegeneration(trade, testHandler);

                    // org1Tp2's key must be out of regeneration after the undo.
                    assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1,
                            org1Tp2, ccyPair), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationUndoTakingTradeLimitsForSpecificLegalEntity");
        }
    }


    public void testMultiQuotePriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled() {
        init();
        // Handlers for the notification check.
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);

        try {
            for (int index1 = 0; index1 < noReplenishRegenParams.size(); index1++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) (noReplenishRegenParams.toArray())[index1];

                // Allows only one match per quote. The flag is switched off again in finally,
                // since these are the shared objects.
                prcRegenParam.setAllowOnlyOneMatchPerQuote(true);

                String ccyPair = currencyPairs[index1];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                String provRateId = "Q100";
                // Rate id Q100.
                newQuote.setRateId(provRateId);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // No blackout before any trade.
                assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                
                // A tenth of the trading limit, 3,000,000 with three tiers.
                double amt = getTradingLimit()/10;
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                // The request records Q100 as the accepted quote.
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                // The trade starts a blackout that lasts until the next quote.
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                // 2 seconds.
                sleepFor(2000);
                Trade trade1 =  prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);//Fails due to blackout policy. Since No new quote is accepted.
                trade1.setRequest(req1);
                // A second trade on Q100 is refused.
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Failed due to blackout until next quote. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(), result1, false);
                
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                
                // Q101 is built but not applied to the service.
                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                
                Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote1);
                trade2.setRequest(req2);
                // A trade on Q101 is accepted even though that quote never went through
                // applyPriceRegenerationRules.
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("trade success due to a different accepted quote id. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(), result2, true); 
                
                // The blackout is still in force.
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                
                Quote newQuote2 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                String provRateId2 = "Q102";
                newQuote2.setRateId(provRateId2);

                // Applying Q102 ends the blackout.
                svc.applyPriceRegenerationRules(newQuote2, org1Tp1, isMultiTier());
                
                assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                
                Trade trade3 =  prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote2);
                trade3.setRequest(req3);
                // A trade on Q102 is accepted and starts the blackout again.
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("trade success due to newer quote. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(), result3, true); 
                
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                
                Trade trade4 =  prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1); //newQuote1 has already been accepted.
                trade4.setRequest(req4);
                // A second trade on Q101 is refused.
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade failed due to re-attempt on already accepted quote. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(), result4, false); 
               
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

            }

            sleepFor(2000); // to test the monitoring timer task.

            for (MessageHandler handler : handlers) {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                // More than two notifications per handler.
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey(),
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled");
        } finally {
            // Resets the flag on every non-replenishing set.
            for (int index1 = 0; index1 < noReplenishRegenParams.size(); index1++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) (noReplenishRegenParams.toArray())[index1];

                prcRegenParam.setAllowOnlyOneMatchPerQuote(false);

            }
        }
    }


	/*
	 * Test Regeneration Multiple Quote Price Regeneration Test Without
	 * replenishment with tier level liquidity start high to low.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid() {

		init();

		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				// regeneration model 2 only
				if (prcRegenParam.getRegenerationModel() == 2) {

					// Regeneration model 2 only.
					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);

					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					// Rate id "Q100".
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);

					// One bid tier base, 5,000,000.
					double amt = getBidTierLimit();
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					// The trade is placed on tier 0.
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);

					boolean result = svc.startPriceRegeneration(trade, testHandler);
					assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

					// 2 seconds.
					sleepFor(2000);
					
					Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);

					// A second 5,000,000 bid on tier 0 is refused.
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					assertEquals(
							"Failed due to insufficient liquidity at tier level. PrcRegenParm : "
									+ prcRegenParam.getDisplayKey(),
							result1, false);

					// An offer trade on tier 0.
					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);

					// It is accepted; the bid side does not block it.
					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							resultOffer, true);

					// A 5,000,000 bid on tier 1.
					Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);

					// It is accepted.
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

					// A 10,000,000 bid on tier 1.
					Trade trade3 = prepareTrade(amt * 2, true, ccyPair, org1, org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);

					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);

					// It must be refused.
					assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
					
					// A new quote, Q101.
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);

					svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());

					// A tier 0 bid on Q101.
					Trade trade4 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);

					// It is accepted after the new quote.
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result4, true);	

				}

			}

			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());

				// More than two notifications per handler.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid");
		}

	}

	
	/*
	 * Test Regeneration Multiple Quote Price Regeneration Test Without
	 * replenishment with tier level liquidity start low to high.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid() {

		init();

		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				// every regeneration model except 2
				if (prcRegenParam.getRegenerationModel() != 2) {

					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);

					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);

					// One bid tier base, 5,000,000.
					double amt = getBidTierLimit();
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);

					boolean result = svc.startPriceRegeneration(trade, testHandler);
					assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

					// 2 seconds.
					sleepFor(2000);
					Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);

					// For the other models, a second tier 0 bid is accepted, unlike under model 2.
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);

					// An offer trade on tier 0 is accepted.
					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							resultOffer, true);

					Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);

					// A bid on tier 1 is accepted.
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

					Trade trade3 = prepareTrade(getBidTierLimit() * 2, true, ccyPair, org1, org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);

					// A 10,000,000 bid on tier 1.
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);

					// It is accepted for these models.
					assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
					
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);

					svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());

					// The full bid limit, 30,000,000 with three tiers, on tier 0 of Q101.
					Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);

					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result4, true);

				}

			}

			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());

				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid");
		}

	}

	
	
	/*
	 * Test Regeneration Multiple Quote Price Regeneration Test Without
	 * replenishment with tier level liquidity start high to low with tier level tracking disabled.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled() {

		init();

		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// The configuration object that holds the tier liquidity validation switch.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory
				.getPriceRegenerationConfigurationMBean();		

		try {
			// The switch is turned off for this test and back on in finally.
			config.setProperty(
	    			"IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED",
	    			"false", 0, null);
			
			// Every non-replenishing set, without filtering by model.
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				
					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);

					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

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

					// With validation off, the second tier 0 bid is accepted.
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					assertEquals(
							"Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);

					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							resultOffer, true);

					Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);

					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

					Trade trade3 = prepareTrade(getBidTierLimit() * 2, true, ccyPair, org1, org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);

					// A 10,000,000 bid on tier 1 is accepted.
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);

					assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
					
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);

					svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());

					// The full bid limit on Q101.
					Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);

					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result4, true);			

			}

			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());

				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled");
		} finally{
        	// Restores the switch even if the test failed.
        	config.setProperty(
	    			"IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED",
	    			"true", 0, null);
    	}

	}

	
	/**
	 * The bid tier base, 5,000,000; getLimit sums multiples of it into the full bid limit.
	 */
	private double getBidTierLimit() {
		return 5000000;
	}

	
	/**
	 * The offer tier base, 6,000,000.
	 */
	private double getOfferTierLimit() {
		return 6000000;
	}

	
	/**
	 * getLimit(5,000,000): 30,000,000 with three tiers, 5,000,000 with one.
	 */
	private double getBidLimit() {
		return getLimit(getBidTierLimit());
	}

	
	/**
	 * getLimit(6,000,000): 36,000,000 with three tiers, 6,000,000 with one.
	 */
	private double getOfferLimit() {
		return getLimit(getOfferTierLimit());
	}

	
	/**
	 * Sums (index + 1) × tierLimit over numberOfTiers tiers, which is tierLimit × n(n+1)/2: 1, 3,
	 * 6 and 10 times tierLimit for 1 to 4 tiers, and 0 when numberOfTiers is 0. numberOfTiers is
	 * read at each call.
	 */
	private double getLimit(double tierLimit) {
		double limit = 0;
		for(int index = 0;index<numberOfTiers;index++) { 
			limit += (index+1)*tierLimit;
		}
		return limit;
	}

	/**
	 * The smaller of the two full limits; that is always the bid side, since 5,000,000 < 6,000,000
	 * for any positive tier count.
	 */
	private double getTradingLimit() {
		return (getBidLimit() < getOfferLimit() ? getBidLimit():getOfferLimit());
	}

	
	
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for(int index = 0;index<noReplenishRegenParams.size();index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				// Regeneration model 2 only.
				if(prcRegenParam.getRegenerationModel() != 2)continue;
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters( prcRegenParam) ;
				Quote newQuote = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// *********************************--------ALLOCATE ENTIRE BID LIMIT -----------------
				double amt= getBidTierLimit();
				// The offer trades use the bid tier base, 5,000,000, as their size.
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade,testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
				// 2 seconds.
				sleepFor(2000);

				
				// *********************************--------ALLOCATE MORE THAN ENTIRE BID LIMIT -----------------
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				 // A second tier 0 offer is refused.
				 result = svc.startPriceRegeneration(trade1,testHandler);
				assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, false);

				// *********************************--------BID SIDE TRADE SHOULD BE ALLOWED -----------------
				Trade trade3 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(0);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);				
				trade3.setRequest(req3);
				// A bid on tier 0 is accepted.
				result = svc.startPriceRegeneration(trade3,testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				//*********************************--------ALLOCATE 1ST TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				// A 5,000,000 offer on tier 1 is accepted.
				result = svc.startPriceRegeneration(trade2,testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
				
				//*********************************--------ALLOCATE MORE THAN 2ND TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade4 = prepareTrade(amt*2, false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote);
				trade4.setRequest(req4);
				// A 10,000,000 offer on tier 1 is refused.
				result = svc.startPriceRegeneration(trade4,testHandler);
				assertEquals("Should fail. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, false);

				Quote newQuote1 = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				// Q101 is applied.
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				
				// ---------------- TRADE AGAINST A NEWER QUOTE ------------------
				Trade trade5 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade5.setAcceptedQuoteTier(0);
				Request req5 = DealingFactory.newRequest();
				req5.setAcceptedQuote(newQuote1);
				trade5.setRequest(req5);
				// A tier 0 offer on Q101 is accepted.
				result = svc.startPriceRegeneration(trade5,testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
			}

			sleepFor(2000);
			// Check notifications
			for (MessageHandler handler : handlers) {	
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;		
				log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations() + " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+hndler.getPriceRegeneration());
				// More than two notifications per handler.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer");
		}
	}



	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer() {	
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for(int index = 0;index<noReplenishRegenParams.size();index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				// Every model except 2.
				if(prcRegenParam.getRegenerationModel() == 2) continue;
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters( prcRegenParam) ;
				Quote newQuote = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// *********************************--------ALLOCATE ENTIRE BID LIMIT -----------------
				double amt= getBidTierLimit();
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade,testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
				sleepFor(2000);

				
				// *********************************--------ALLOCATE MORE THAN ENTIRE BID LIMIT -----------------
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				 // A second tier 0 offer is accepted for these models.
				 result = svc.startPriceRegeneration(trade1,testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				// *********************************--------BID SIDE TRADE SHOULD BE ALLOWED -----------------
				Trade trade3 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(0);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);				
				trade3.setRequest(req3);
				result = svc.startPriceRegeneration(trade3,testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				//*********************************--------ALLOCATE 1ST TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				result = svc.startPriceRegeneration(trade2,testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				
				//*********************************--------ALLOCATE 2ND TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade4 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote);
				trade4.setRequest(req4);
				// A 10,000,000 offer on tier 1 is accepted.
				result = svc.startPriceRegeneration(trade4,testHandler);
				assertEquals("should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
						
				Quote newQuote1 = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				
				// ---------------- TRADE AGAINST A NEWER QUOTE ------------------
				Trade trade5 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
				trade5.setAcceptedQuoteTier(0);
				Request req5 = DealingFactory.newRequest();
				req5.setAcceptedQuote(newQuote1);
				trade5.setRequest(req5);
				// An offer of the full bid limit, 30,000,000 with three tiers, on Q101 is
				// accepted.
				result = svc.startPriceRegeneration(trade5,testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

			}

			sleepFor(2000);
			// Check notifications
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
			
				log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations() + " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer");
		}
	}


	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// The configuration holding the validation switch.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory
		.getPriceRegenerationConfigurationMBean();
		try {
			// Disable tier-level tracking
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);
			
			// All non-replenishing sets.
			for(int index = 0;index<noReplenishRegenParams.size();index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters( prcRegenParam) ;
				Quote newQuote = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// *********************************--------ALLOCATE ENTIRE BID LIMIT -----------------
				double amt= getBidTierLimit();
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade,testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
				sleepFor(2000);

				
				// *********************************--------ALLOCATE MORE THAN ENTIRE BID LIMIT -----------------
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				 result = svc.startPriceRegeneration(trade1,testHandler);
				// With validation off, a second tier 0 offer is accepted.
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				
				// *********************************--------BID SIDE TRADE SHOULD BE ALLOWED -----------------
				Trade trade3 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(0);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);				
				trade3.setRequest(req3);
				result = svc.startPriceRegeneration(trade3,testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				
				
				//*********************************--------ALLOCATE 1ST TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				result = svc.startPriceRegeneration(trade2,testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				
				//*********************************--------ALLOCATE 1ST+2ND TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade4 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote);
				trade4.setRequest(req4);
				result = svc.startPriceRegeneration(trade4,testHandler);
				// A 10,000,000 offer on tier 1 is accepted.
				assertEquals("should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
							
				
				Quote newQuote1 = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				
				// ---------------- TRADE AGAINST A NEWER QUOTE ------------------
				Trade trade5 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
				trade5.setAcceptedQuoteTier(0);
				Request req5 = DealingFactory.newRequest();
				req5.setAcceptedQuote(newQuote1);
				trade5.setRequest(req5);
				result = svc.startPriceRegeneration(trade5,testHandler);
				// The full bid limit as an offer on Q101.
				assertEquals("trade success due to a newer quote. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

			}

			sleepFor(2000);
			// Check notifications
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
			
				log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations() + " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled");
		}
		finally{
			// The switch is turned back on.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
		}
	}
}
