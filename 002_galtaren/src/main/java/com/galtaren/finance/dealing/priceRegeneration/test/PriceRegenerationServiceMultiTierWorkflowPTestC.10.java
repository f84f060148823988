package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.TradeStateFacade;

/**
 * Test cases for multi-tier price regeneration: rapid fire periods, trading
 * limits taken and released across orders, and the timers that drive regeneration.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {


 /**
  * Rapid fire across several trades on one order: a rejected lone trade ends rapid fire, but
  * rejecting one trade while another on the same order is still pending keeps it until the timer
  * runs out.
  */
 public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrderWithPendingTrade() {
    init();
     int i=0;
     try {
          for(;i < replenishRegenParams.size(); i++ ) {
               // Rapid fire period in milliseconds; every sleep below is worked out from it.
               int rapidFirePeriod = 5000;
              PriceRegenerationParameters prcRegenParam =
                (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
              prcRegenParam.setRapidFireEnabled(true);
              prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
              String ccyPair = currencyPairs[i];
              org1.setPriceRegenerationParameters(prcRegenParam);
              Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
              // A fixed rate id ties every request below to the same accepted quote.
              quote0.setRateId("G100");
              svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier() );
              TestRegenerationHandler testHandler = new TestRegenerationHandler();
              testHandler.setPriceRegenerationParameters(prcRegenParam);
              //Set initial trading limit
              Trade trade  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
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
              PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
              log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                prcRegen1.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              assertEquals("Handler invocations should not be more than 1. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);

              TradeStateFacade tsf = (TradeStateFacade) trade.getFacade(TradeStateFacade.class.getSimpleName());
              //mimic trade rejection externally
              tsf.setRejected();

              //release the limit as trade was rejected
              svc.stopPriceRegeneration(trade, testHandler);

              // The only taken limit belonged to the rejected trade, so stopping it must lift the
              // rapid fire blackout at once rather than wait for the timer.
              assertEquals("PriceRegen service should lift blackout period." +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);

              //take another trading limit for the new trade in the pending order
              Trade trade1  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              Request request1 = new RequestC();
              request1.setAcceptedQuote(quote0);
              request1.getToOrganizations().add(org1);
              request1.setOrderId("1000");
              request1.setTrade(trade1);
              trade1.setRequest(request1);
              order.addChildRequest(request1);
              request1.setParentRequest(order);
              // The new trade uses the same order id "1000" and is added as a child of the same
              // order, so the service sees it as a follow-on trade of the pending order.
              boolean result2 = svc.startPriceRegeneration(trade1, testHandler);
              PriceRegeneration prcRegenx = testHandler.getPriceRegeneration();
              log("Taken trading limit. prcRegen=" + prcRegenx);
              assertEquals("Should allow the new trade. result2=" + result2, result2, true);
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegenx.isRapidFirePeriod(),
                prcRegenx.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              // Each start may invoke the handler, so the allowed count grows with every trade
              // taken: below 4 here, below 5 after the third trade.
              assertEquals("Handler invocations should not be more than 2. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 4, true);

              TradeStateFacade tsf1 = (TradeStateFacade) trade1.getFacade(TradeStateFacade.class.getSimpleName());
              //mimic trade acceptance
              tsf1.setNew();

              Trade differentTrade  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              Request differentRequest = new RequestC();
              differentRequest.setAcceptedQuote(quote0);
              differentRequest.getToOrganizations().add(org1);
              differentRequest.setOrderId("1000");
              differentRequest.setTrade(differentTrade);
              differentTrade.setRequest(differentRequest);
              order.addChildRequest(differentRequest);
              // This child is linked as an OCO child, while request1 above was linked with
              // setParentRequest; both link shapes on one order are covered.
              differentRequest.setParentOCORequest(order);
              order.setOrderId("1000");
              boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
              PriceRegeneration prcRegeny = testHandler.getPriceRegeneration();
              log("Taken trading limit. prcRegen=" + prcRegeny);
              assertEquals("Should allow the trade. result3=" + result3, result3, true);
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegeny.isRapidFirePeriod(),
                prcRegeny.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              assertEquals("Handler invocations should not be more than 2. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 5, true);

              TradeStateFacade tsf2 = (TradeStateFacade) differentTrade.getFacade(TradeStateFacade.class.getSimpleName());
              //mimic trade rejection externally
              tsf2.setRejected();
              //release the limit as trade was rejected
              svc.stopPriceRegeneration(differentTrade, testHandler);
              PriceRegeneration prcRegenz = testHandler.getPriceRegeneration();
              log("put back trading limit. prcRegen=" + prcRegenz);
              // Rejecting and stopping the third trade gives back its limit but does not end rapid
              // fire here, unlike the stop after the first trade, because trade1 is still live on
              // the same order.
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegenz.isRapidFirePeriod(),
               prcRegenz.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                 svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              //sleep till within the rapid fire period
              sleepFor(200 + rapidFirePeriod/2);
              assertEquals("Handler invocations should not be more than 6. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 6, true);
              //sleep till beyond the rapid fire period
              sleepFor(200 + rapidFirePeriod/2);
              PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
              assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                prcRegen2.isRapidFirePeriod(), false);
              assertEquals("PriceRegen service not show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
              // Exactly six handler invocations are expected once the rapid fire period has
              // expired; the message text says 3 but the check is for 6.
              assertEquals("Handler invocations should be 3. " +
                testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() == 6, true);
          }
    }
    catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrderWithPendingTrade");
    }
 }
 
  /**
      * Stopping regeneration after the trade's parties were changed should restore the tier limits.
      */
     public void testMultiTierPriceRegenerationUndoTakingTradeLimitsWithTradeParametersChange() {
         init();
         int i=0;
          try {
              for(;i < regenParams.size(); i++ ) {
                   PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[i];
                   // Parameter sets with type 0 are skipped.
                   if (0 != prcRegenParam.getType()) {
                       String ccyPair = currencyPairs[i];
                       org1.setPriceRegenerationParameters(prcRegenParam);
                       Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                       svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier() );
                       TestRegenerationHandler testHandler = new TestRegenerationHandler();
                       testHandler.setPriceRegenerationParameters(prcRegenParam);
                       //Set initial trading limit
                       Trade trade  = prepareTrade(getTradingLimit(),
                                      true,
                                      ccyPair,
                                      org1,
                                      org1Tp1 );
                       boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                       PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                       log("Handler invocation price regeneration=" + prcRegen1);

                       assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                       // A buy for the full trading limit takes the whole bid side, so the bid
                       // limit must fall to zero.
                       assertEquals("Handler invocation price regen bid limit should be zero. " + prcRegen1.getBidLimit(),
                           prcRegen1.getBidLimit() == 0, true);

                       // With one tier the index is 1, not 0; otherwise it is the last index, e.g.
                       // 3 tiers gives 2.
                       int lastTier = numberOfTiers > 1 ? numberOfTiers - 1 : 1;
                       double lastOfferTier1 = prcRegen1.getOfferTierLimit(lastTier);
                       assertEquals("Trade done. Handler invocation price regen offer final tier should contain the offer limit. " +
                         lastOfferTier1,
                        lastOfferTier1 - prcRegen1.getOfferLimit() < 0.001, true);
                       trade.setCounterpartyB(org2Tp1);
                       trade.setCounterpartyA(org2Tp1);
                       trade.setOrganization(org2);

                       // The new organization gets the same parameters so that stopping under org2
                       // does not fail for want of configuration.
                       org2.setPriceRegenerationParameters(prcRegenParam);
                       //release the limit as trade was rejected
                       svc.stopPriceRegeneration(trade, testHandler);
                       PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                       log("Handler invocation price regeneration=" + prcRegen2);

                       // The check still uses org1 and org1Tp1: the regeneration started under
                       // those keys must be cleared even though the trade now names org2.
                       assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(),
                                    svc.isInPriceRegeneration(org1,org1Tp1,ccyPair),false);

                       double lastBidTier2 = prcRegen2.getBidTierLimit(lastTier);
                       assertEquals("Trade rejected. Handler invocation price regen bid final tier should contain the bid limit. " + lastBidTier2,
                         lastBidTier2 - prcRegen2.getBidLimit() < 0.001, true);
                       double lastOfferTier2 = prcRegen2.getOfferTierLimit(lastTier);
                       assertEquals("Trade rejected. Handler invocation price regen offer final tier should contain the offer limit. " + lastOfferTier2,
                        lastOfferTier2 - prcRegen2.getOfferLimit() < 0.001, true);

                    }
              }
          }
          catch(Exception e) {
               e.printStackTrace();
               fail("inside testMultiTierPriceRegenerationUndoTakingTradeLimits");
          }
     }




 /**
  * Once the timers are cancelled by hand, the event must stay in rapid fire past its period, and a
  * new trade taken then is still accepted within that period.
  */
 public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer() {

    init();
     int i=0;
     try {
          for(;i < replenishRegenParams.size(); i++ ) {
               int rapidFirePeriod = 5000;
              PriceRegenerationParameters prcRegenParam =
                (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
              prcRegenParam.setRapidFireEnabled(true);
              prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
              String ccyPair = currencyPairs[i];
              org1.setPriceRegenerationParameters(prcRegenParam);
              Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
              svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier() );
              TestRegenerationHandler testHandler = new TestRegenerationHandler();
              testHandler.setPriceRegenerationParameters(prcRegenParam);
              Trade trade  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              boolean result1 = svc.startPriceRegeneration(trade, testHandler);
              PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
              log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                prcRegen1.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              
              assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);
              // 2700 ms in, still inside the 5000 ms period, so the handler must not have run
              // again.
              sleepFor(200 + rapidFirePeriod/2);

              assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);

            // The event is keyed by organization, counterparty and currency pair short names, the
            // same keys the service queries.
            PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                                    .getPriceRegenerationEvent(org1.getShortName(),
                                                    org1Tp1.getShortName(), ccyPair);
            //cancel the regeneration and rapid fire timers
            if(prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
                prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
            }
            if(prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
                prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
            }
            if(prcRegenEvent.getRapidFireTimerTask() != null) {
                prcRegenEvent.getRapidFireTimerTask().cancel();
            }            
            
            // 5200 ms is past the 5000 ms period; with its timer cancelled, nothing here has ended
            // rapid fire.
            sleepFor(200+rapidFirePeriod);

              assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(),
                prcRegenEvent.isRapidFirePeriod(), true);
              Trade trade1  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              boolean result2 = svc.startPriceRegeneration(trade1, testHandler);

              PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
              assertEquals("PriceRegen should be in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                prcRegen2.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service should be in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              // A trade taken while the stale rapid fire flag is still set must be accepted.
              assertEquals("Trade should not be rejected.", result2, true);
          }
     }
     catch(Exception e) {
          e.printStackTrace();
          fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer");
     }
 }


 /**
  * With the timers cancelled, the event monitoring thread must still end a rapid fire period that
  * has run past its length.
  */
 public void testMultiTierPriceRegenerationRapidFireWithMonitoringThread() {

    init();
     int i=0;
      try {
          // only the first parameter set is tested
           if(i < replenishRegenParams.size()) {
               int rapidFirePeriod = 5000;
              PriceRegenerationParameters prcRegenParam =
                (PriceRegenerationParameters) replenishRegenParams.toArray()[i];
              prcRegenParam.setRapidFireEnabled(true);
              prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
              String ccyPair = currencyPairs[i];
              org1.setPriceRegenerationParameters(prcRegenParam);
              Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
              svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier() );
              TestRegenerationHandler testHandler = new TestRegenerationHandler();
              testHandler.setPriceRegenerationParameters(prcRegenParam);
              Trade trade  = prepareTrade(4000, true, ccyPair, org1, org1Tp1 );
              boolean result1 = svc.startPriceRegeneration(trade, testHandler);
              PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
              log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
              assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
              assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(),
                prcRegen1.isRapidFirePeriod(), true);
              assertEquals("PriceRegen service show in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
              assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);
              sleepFor(200 + rapidFirePeriod/2);
              assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
                testHandler.getHandlerInvocations() < 2, true);
            PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                                    .getPriceRegenerationEvent(org1.getShortName(),
                                                    org1Tp1.getShortName(), ccyPair);
            //cancel the regeneration and rapid fire timers
            if(prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
                prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
            }
            if(prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
                prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
            }
            if(prcRegenEvent.getRapidFireTimerTask() != null) {
                prcRegenEvent.getRapidFireTimerTask().cancel();
            }
            sleepFor(200+rapidFirePeriod);
              assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(),
                prcRegenEvent.isRapidFirePeriod(), true);

            // wait for the monitoring thread to end the rapid fire period
            long sleepDelay = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().
                getPriceRegenerationEventMonitoringInterval() * 2;

            sleepFor(sleepDelay + 1000);

            PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
            assertEquals("PriceRegen should not be in rapid fire period. " + prcRegen2.isRapidFirePeriod(),
                prcRegen2.isRapidFirePeriod(), false);
            // The message says "should be", but the check is that the service no longer reports
            // rapid fire.
            assertEquals("PriceRegen service should be in rapid fire period. " +
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
                svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
          }
     }
     catch(Exception e) {
          e.printStackTrace();
          fail("inside testMultiTierPriceRegenerationRapidFireWithMonitoringThread");
     }
 }

}
