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

/**
 * Price regeneration workflow tests that exercise trade limits, replenishment, netting and
 * independent bid/offer liquidity.
 */
public class PriceRegenerationServiceWorkflowPTestC
                    extends PriceRegenerationServicePTestC
{
    static String name = "Price Regen Service workflow Test";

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
        init();

        int index = 0;
        try
        {
            for(;index<regenParams.size();index++)
            {
                // Calling toArray() on each pass copies the collection every time, and the
                // position lines up with currencyPairs only if the collection keeps a stable
                // iteration order.
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];

                // Parameters of type 0 are skipped, so their currency pair is never traded in this
                // test.
                if(0 == prcRegenParam.getType())
                {
                    continue;
                }

                // Pairs are picked by the same index as the parameters, so currencyPairs must have
                // at least as many entries as regenParams.
                String ccyPair = currencyPairs[index];

                org1.setPriceRegenerationParameters( prcRegenParam );

                Quote newQuote = prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules( newQuote, org1Tp1, isMultiTier() );

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters( prcRegenParam );

                boolean result1 = svc.startPriceRegeneration( prepareTrade( getTradingLimit(), true, ccyPair, org1, org1Tp1 ), testHandler );
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // When no regeneration is configured there is no limit to go over, so the failing
                // trade is only checked when regeneration is active.
                if ( ! getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration() )
                {
                    // The amount is above the bid limit by more than the acceptance tolerance, so
                    // this trade has to be refused even after tolerance is allowed for.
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
     * Assign a test handler and a price regen param for each ccy and make a trade spread over all tiers on each and
     * check for successful trade; a further trade above the bid limit must fail.
     */
    public void testMultiQuoteMultiplePriceRegenerationTakingTradeLimits()
    {
        init();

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

                Map< Integer, Double > tierAcceptedAmounts =
                    new HashMap< Integer, Double >( numberOfTiers );

                // Prepare a trading limit and fill in tiers to be taken in the tier matched amount
                double amt = 0;

                // 3 is the tier increment. Check prepareQuote()
                for ( int i=0; i<numberOfTiers; i++ )
                {
                    // The nested ternary binds as isMultiTier() ? (i*3 != 0 ? i*3 : 1) : i + 1, so
                    // multi-tier multipliers run 1, 3, 6, 9 and single-tier ones run 1, 2, 3; tier
                    // 0 would get zero without the guard.
                    multiplier = isMultiTier() ? i*3!=0?i*3:1 : i + 1;

                    // Each tier amount is the bid tier limit times its multiplier, e.g. a tier
                    // limit of 1000 with multi-tier on gives 1000, 3000, 6000 for three tiers.
                    double tierAmt = getBidTierLimit() * multiplier;

                    // The trade amount is the sum of all tier amounts, so the trade and the tier
                    // matched map stay consistent; with the example above amt is 10000.
                    amt += tierAmt;

                    tierAcceptedAmounts.put( i, tierAmt );
                }

                FXSingleLeg trade = prepareTrade( amt, true, ccyPair, org1, org1Tp1 );
                // The service reads the per-tier split from this map, so its keys must be tier
                // indexes from 0 to numberOfTiers - 1 and its values must add up to the trade
                // amount.
                trade.setTierMatchedAmount( tierAcceptedAmounts );

                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                if ( ! getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration() )
                {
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

                Trade trade =  prepareTrade( getTradingLimit(), true, ccyPair, org1, org1Tp1 );

                boolean result1 = svc.startPriceRegeneration( trade, testHandler );
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Stopping the regeneration for the same trade and handler must clear the
                // in-regeneration state for this org, provider and pair.
                svc.stopPriceRegeneration( trade, testHandler );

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

        // Handlers are kept until every pair has been traded so their invocation counts can be
        // checked after the final wait.
        List< MessageHandler > handlers = new ArrayList< MessageHandler >( 15 );

        try
        {
            for(int index =0; index < noReplenishRegenParams.size(); index++)
            {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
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
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Wait a couple of seconds.
                sleepFor( 2000 );

                // Attempt and fail to take the trading limit
                boolean result2 = svc.startPriceRegeneration( prepareTrade( getBidLimit() - getTradingLimit() + 2000 + acceptanceToleranceAmount, true, ccyPair, org1, org1Tp1 ), testHandler );
                assertEquals( "Failed to take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, false );

                Quote qot =  prepareQuote( org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );
                // A fresh quote is what restores the limits when no reset period is configured.
                svc.applyPriceRegenerationRules( qot, org1Tp1, isMultiTier() );

                // Next quote replenishes the limit
                boolean  result3 = svc.startPriceRegeneration( trade , testHandler );
                assertEquals( "TakenTradeLimit after next quote replenishes the limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true );
            }

            // The long wait gives any timed callbacks a chance to fire, so an unexpected periodic
            // reset would show up as extra handler invocations.
            sleepFor( 20000 );

            // Check the invocations to test handler.
            for(MessageHandler handler : handlers)
            {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log( "TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration() );
                // Without replenishment the handler must have been called at least once and at
                // most twice; more calls would mean the limits were reset on a timer.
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

        List< MessageHandler > handlers = new ArrayList< MessageHandler >( 15 );

        try
        {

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
                assertEquals( "TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Let the limits be replenished.
                sleepFor( 2100 );

                // This should pass and not fail for limits reached.
                boolean result2 = svc.startPriceRegeneration( prepareTrade( amount, true, ccyPair, org1, org1Tp1 ), testHandler );
                assertEquals( "Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true );

                Quote qot =  prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit() );
                svc.applyPriceRegenerationRules( qot, org1Tp1, isMultiTier() );

                // Next quote comes with the same limits. Should fail now.
                boolean  result3 = svc.startPriceRegeneration( trade , testHandler );
                assertEquals( "Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false );
            }

            sleepFor( 20000 );

            // Check the invocations to test handler.
            for(MessageHandler handler : handlers)
            {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log( "testMultiQuotePriceRegenerationWithReplenishment - handler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration() );
                // With replenishment the handler has to be called more than three times during the
                // waits, which shows that periodic resets are taking place.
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
            log( "testMultiQuotePriceRegenerationWithNetting - nettingRegenParams size : " + nettingRegenParams.size() );

            for ( int index =0; index < nettingRegenParams.size(); index++ )
            {
                // Netting parameters are read by list index, so they must line up with
                // currencyPairs.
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
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log( "After bid trade, prcRegen : " + prcRegen1 );

                assertEquals( "TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                // Exact double comparison works here because the trade amount equals the limit, so
                // the subtraction gives exactly zero.
                assertEquals( "Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0 );
                assertEquals( "Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit() );

                // Consume trading limits on OFFER side

                boolean result2 = svc.startPriceRegeneration( prepareTrade( getBidLimit(), false, ccyPair, org1, org1Tp1 ), testHandler );

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log( "After offer trade, prcRegen : " + prcRegen2 );

                assertEquals( "TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true );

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
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log( "After bid trade, prcRegen : " + prcRegen1 );

                assertEquals( "TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                assertEquals( "Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), getBidLimit() - getTradingLimit() );
                assertEquals( "Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit() - getTradingLimit() );

                // Consume trading limits on OFFER side

                boolean result2 = svc.startPriceRegeneration( prepareTrade( getTradingLimit(), false, ccyPair, org1, org1Tp1 ), testHandler );

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log( "After offer trade, prcRegen : " + prcRegen2 );

                assertEquals( "Failed taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, false );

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
                boolean result1 = svc.startPriceRegeneration( trade, testHandler );

                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log( "After bid trade, prcRegen : " + prcRegen1 );

                assertEquals( "TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true );

                assertEquals( "Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0 );
                assertEquals( "Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit() );

                // Consume trading limits on OFFER side

                boolean result2 = svc.startPriceRegeneration( prepareTrade( getOfferLimit(), false, ccyPair, org1, org1Tp1 ), testHandler );

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log( "After offer trade, prcRegen : " + prcRegen2 );

                assertEquals( "TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true );

                assertEquals( "Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), 0.0 );
                assertEquals( "Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), 0.0 );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            fail( "inside testMultiQuotePriceRegenerationIndependentBidOfferLiquidity" );
        }
    }


}
