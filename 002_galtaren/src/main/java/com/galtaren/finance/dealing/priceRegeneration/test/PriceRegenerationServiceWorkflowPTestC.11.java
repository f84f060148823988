package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Workflow tests for price regeneration: rapid fire, monitoring thread, trade limit
 * taking and undoing, and blackout-until-next-quote behaviour.
 */
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {

    /**
     * Sets a 5000 ms rapid-fire period on the first replenishing parameter set, takes a trade,
     * then cancels the event's timers to check that the rapid-fire flag stays set until the
     * monitoring thread clears it.
     */
    public void testMultiQuotePriceRegenerationRapidFireWithMonitoringThread() {
        init();
        try {
            int index = 0;
            // Only the first replenishing parameter set is used; if the collection is empty the
            // test passes without asserting anything.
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

                // Waits half the rapid-fire period plus 200 ms (2700 ms for 5000 ms), so the check
                // below still falls inside the rapid-fire period and the handler must not have
                // been invoked a second time yet.
                sleepFor(200 + (rapidFirePeriod / 2));

                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler
                        .getHandlerInvocations() < 2, true);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                        org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                // Cancelling these tasks leaves the monitoring thread as the only thing that can
                // advance the event, which is what this test exercises.
                if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
                    prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
                }
                if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
                    prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
                }
                if (prcRegenEvent.getRapidFireTimerTask() != null) {
                    prcRegenEvent.getRapidFireTimerTask().cancel();
                }
                
                
                // Both regeneration timers and the rapid-fire timer task were cancelled above, so
                // after a full rapid-fire period has passed the event must still report rapid
                // fire; only the monitoring thread may clear it now.
                sleepFor(200+rapidFirePeriod);
                
                assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(), prcRegenEvent
                        .isRapidFirePeriod(), true);

                long sleepDelay = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean()
                        .getPriceRegenerationEventMonitoringInterval() * 2;

                // Two monitoring intervals plus one second gives the monitoring thread at least
                // one full pass over the event; e.g. with a 2000 ms interval the test waits 5000
                // ms.
                sleepFor(sleepDelay + 1000);

                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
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

    /**
     * Checks that the monitoring thread, not the event's own timer tasks, calls the handler again
     * after a trade on the first replenishing parameter set.
     */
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
                int handlerInvocations = testHandler.getHandlerInvocations();
                assertEquals("Handler invocations should not be more than 1. " + handlerInvocations, handlerInvocations < 2, true);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
                        org1.getShortName(), org1Tp1.getShortName(), ccyPair);

                // With the timer tasks cancelled, any further handler invocation seen below can
                // only come from the monitoring thread.
                if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
                    prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
                }
                if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
                    prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
                }
                if (prcRegenEvent.getRapidFireTimerTask() != null) {
                    prcRegenEvent.getRapidFireTimerTask().cancel();
                }

                // Two monitoring intervals so that at least one monitoring pass runs even if the
                // first one starts just before the tasks were cancelled.
                sleepFor(PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean()
                        .getPriceRegenerationEventMonitoringInterval() * 2);

                // The count captured before the timers were cancelled is the baseline; a strictly
                // greater count proves the monitoring thread called the handler.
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

                // Parameter sets of type 0 are skipped; only the other types are checked for limit
                // taking.
                if (0 != prcRegenParam.getType()) {
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);

                    Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(newQuote, org1Tp2, isMultiTier());

                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);
                    // This overload passes org1Tp2 explicitly, so the limit is taken for that
                    // legal entity rather than resolved from the trade alone.
                    boolean result1 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp2),
                            testHandler, org1Tp2);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                    // The second, larger trade is only expected to fail when regeneration is
                    // active; with no regeneration the limit is not reduced, so the outcome is not
                    // asserted.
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
                    svc.applyPriceRegenerationRules(newQuote, org1Tp2, isMultiTier());

                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp2);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                    // Stopping regeneration for the same trade and handler must return the pair to
                    // a state where it is no longer in regeneration.
                    svc.stopPriceRegeneration(trade, testHandler);

                    assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1,
                            org1Tp2, ccyPair), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationUndoTakingTradeLimitsForSpecificLegalEntity");
        }
    }

    /**
     * For each non-replenishing parameter set with one match per quote allowed, checks that a
     * trade blacks out the pair until a new quote arrives, that an already accepted rate id is
     * refused, and that a newly applied quote lifts the blackout.
     */
    public void testMultiQuotePriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled() {
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);

        try {
            for (int index1 = 0; index1 < noReplenishRegenParams.size(); index1++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) (noReplenishRegenParams.toArray())[index1];

                // Blackout until next quote depends on this flag; the finally block resets it
                // because the parameter objects are shared with other tests.
                prcRegenParam.setAllowOnlyOneMatchPerQuote(true);

                String ccyPair = currencyPairs[index1];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                // The rate id identifies the quote; the service tells quotes apart by it, so each
                // quote in this test gets a distinct id.
                String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                
                double amt = getTradingLimit()/10;
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                sleepFor(2000);
                Trade trade1 =  prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req1 = DealingFactory.newRequest();
                // Same quote and rate id as the first accepted trade, so the blackout must refuse
                // it.
                req1.setAcceptedQuote(newQuote);//Fails due to blackout policy. Since No new quote is accepted.
                trade1.setRequest(req1);
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Failed due to blackout until next quote. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(), result1, false);
                
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                
                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                
                // newQuote1 is never applied through applyPriceRegenerationRules, yet the trade
                // succeeds because its rate id differs from the one already accepted; the blackout
                // flag stays set.
                Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote1);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("trade success due to a different accepted quote id. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(), result2, true); 
                
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                
                Quote newQuote2 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                String provRateId2 = "Q102";
                newQuote2.setRateId(provRateId2);

                // Applying a new quote is what ends the blackout, as the assertion below shows.
                svc.applyPriceRegenerationRules(newQuote2, org1Tp1, isMultiTier());
                
                assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                
                Trade trade3 =  prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote2);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("trade success due to newer quote. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(), result3, true); 
                
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
                
                // Reuses newQuote1, whose rate id was already matched by trade2, so this attempt
                // must fail.
                Trade trade4 =  prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1); //newQuote1 has already been accepted.
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade failed due to re-attempt on already accepted quote. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(), result4, false); 
               
                assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
                assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

            }

            // Gives the monitoring timer task time to run and invoke every collected handler.
            sleepFor(2000); // to test the monitoring timer task.

            for (MessageHandler handler : handlers) {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                // The first clause is implied by the second; the effective rule is more than two
                // invocations per handler.
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey(),
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled");
        } finally {
            // Runs even on failure so that later tests see the one-match-per-quote flag switched
            // off again.
            for (int index1 = 0; index1 < noReplenishRegenParams.size(); index1++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) (noReplenishRegenParams.toArray())[index1];

                prcRegenParam.setAllowOnlyOneMatchPerQuote(false);

            }
        }
    }

}
