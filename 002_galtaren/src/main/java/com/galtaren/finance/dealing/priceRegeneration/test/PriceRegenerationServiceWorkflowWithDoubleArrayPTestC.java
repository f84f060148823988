package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {
   static String name = "Price Regen Service workflow With Double Arrays Test";
   
   public PriceRegenerationServiceWorkflowWithDoubleArrayPTestC(String name_) {
      super(name_);
      
   }
   
   public void testMultiQuotePriceRegenerationTakingTradeLimits() {
      init();
      try {
         for(int arrayIndex = 0; arrayIndex < regenParams.size(); ++arrayIndex) {
            // toArray() is rebuilt on every iteration so the collection can be indexed in step
            // with currencyPairs. This relies on the collection giving a stable iteration order.
            PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[arrayIndex];
            // Parameters whose type is 0 are skipped. The loop index also selects the currency
            // pair, so each parameter set runs against its own pair and currencyPairs must have at
            // least as many entries as the parameter collection.
            if(0 != prcRegenParam.getType()) {
               String ccyPair = currencyPairs[arrayIndex];
               org1.setPriceRegenerationParameters(prcRegenParam);
               // Quoting the tier limits sets up the limits that the following trades consume.
               // Rules must be applied before startPriceRegeneration, or there is no limit to
               // take.
               double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
               svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
               
               TestRegenerationHandler testHandler = new TestRegenerationHandler();
               testHandler.setPriceRegenerationParameters(prcRegenParam);
               boolean result = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1), testHandler);
               // Every test fails on any exception and prints its stack trace, so an unexpected
               // error shows up as a test failure and not as an error result.
               assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
               
               // a trade beyond the bid limit must fail to take the limit
               if(!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration()) {
                  // The amount exceeds the full bid limit by the acceptance tolerance plus 2000,
                  // so it cannot fit even before the first trade is counted.
                  boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit()+acceptanceToleranceAmount+2000, true, ccyPair, org1, org1Tp1), testHandler);
                  assertEquals("FailedToTakeTradingLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);
               }
            }
         }
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationTakingTradeLimits");
      }
   }
   
   public void testMultiQuotePriceRegenerationUndoTakingTradeLimits() {
      init();
      try {
         for(int arrayIndex = 0; arrayIndex < regenParams.size(); ++arrayIndex) {
            PriceRegenerationParameters  prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[arrayIndex];
            if(0 != prcRegenParam.getType()) {
               String ccyPair = currencyPairs[arrayIndex];
               org1.setPriceRegenerationParameters(prcRegenParam);
               double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
               svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
               
               TestRegenerationHandler testHandler = new TestRegenerationHandler();
               testHandler.setPriceRegenerationParameters(prcRegenParam);
               
               Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
               boolean result = svc.startPriceRegeneration(trade, testHandler);
               assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
               // Stopping regeneration for the same trade and handler must clear the
               // in-regeneration state for this organization, counterparty and pair, as the next
               // assertion checks.
               svc.stopPriceRegeneration(trade, testHandler);
               
               // check if price regeneration is false
               assertEquals("IsInPriceRegen. PrcRegenParam : "+prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);
            }
         }
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationUndoTakingTradeLimits");
      }
   }
   
   public void testMultiQuotePriceRegenerationWithoutReplenishment() {
      init();
      // Handlers are kept so their invocation counts can be checked after all pairs have run and
      // the timers have had time to fire.
      List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
      try {
         for(int arrayIndex = 0; arrayIndex < noReplenishRegenParams.size(); ++arrayIndex) {
            PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[arrayIndex];
            String ccyPair = currencyPairs[arrayIndex];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            
            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            handlers.add(testHandler);
            
            Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            
            sleepFor(2000);
            
            // The amount is the bid limit left after the first trade (bid limit minus trading
            // limit) plus the acceptance tolerance plus 2000, so it exceeds what remains even with
            // the tolerance. With these parameters nothing is replenished during the 2 second
            // wait, so this trade must be rejected.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit()-getTradingLimit()+2000+acceptanceToleranceAmount, true, ccyPair, org1, org1Tp1), testHandler);
            assertEquals("Failed to take trading limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);
            
            // A new quote with the same tier limits acts as replenishment for the next step.
            double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
            
            // The same trade object as the first call is reused. After the fresh quote restores
            // the tier limits, the original trading-limit amount must be accepted again.
            boolean result3 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit after next quote replenishes the limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, true);
         }
         
         // The long wait gives the regeneration callbacks time to reach the handlers before they
         // are counted.
         sleepFor(20000);
         
         for(MessageHandler handler : handlers) {
            TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
            log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations() +
               " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+
               " PrcRegen : "+hndler.getPriceRegeneration());
         
            // Pass only when each handler fired once or twice after the trades and the 20 second
            // wait, so a handler that never fired or kept firing fails the test.
            assertEquals("Handler Invocation should be less than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), 
                  hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations()<3, true);
         }
         
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationWithoutReplenishment");
      }
   }
   
   public void testMultiQuotePriceRegenerationWithReplenishment() {
      init();
      List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
      try {
         for(int arrayIndex = 0; arrayIndex < replenishRegenParams.size(); ++arrayIndex) {
            PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[arrayIndex];
            String ccyPair = currencyPairs[arrayIndex];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            
            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            handlers.add(testHandler);
            
            Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            
            sleepFor(2100);
            
            // After 2.1 seconds replenishment must have put back enough for a trade of the
            // base-class amount. The wait is slightly longer than the 2000 ms used in the
            // no-replenishment test.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(amount, true, ccyPair, org1, org1Tp1), testHandler);
            assertEquals("Able take trading limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
            
            // for next quote to bring back the similar bid offer amounts
            double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
            
            // The new quote brings back the same limits while regeneration state from the earlier
            // trades is still in force, so reusing the first trade is expected to fail here. This
            // is the reverse of the no-replenishment case.
            boolean result3 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, false);
         }
         
         // The same wait as in the no-replenishment test, so that handlers can accumulate their
         // invocations.
         sleepFor(20000);
         
         for(MessageHandler handler : handlers) {
            TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
            log("testMultiQuotePriceRegenerationWithReplenishment - handler invocations : "+hndler.getHandlerInvocations() +
               " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+
               " PrcRegen : "+hndler.getPriceRegeneration());
               // Pass only when each handler fired more than three times, which the test treats as
               // proof that regeneration kept running; the message text says "less than 2" but the
               // check is "> 3".
               assertEquals("testMultiQuotePriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "
                                 +hndler.getPriceRegenerationParameters().getDisplayKey(), 
                                       hndler.getHandlerInvocations() > 3, true);
         }
         
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationWithReplenishment");
      }
   }
   
   public void testMultiQuotePriceRegenerationWithNetting() {
      init();
      try {
         log("testMultiQuotePriceRegenerationWithNetting - nettingRegenParams size : "+nettingRegenParams.size());
         for(int arrayIndex = 0; arrayIndex < nettingRegenParams.size(); ++arrayIndex) {
            // These parameter lists are accessed with get(index), unlike the collections above,
            // which are accessed through toArray().
            PriceRegenerationParameters prcRegenParam = nettingRegenParams.get(arrayIndex);
            log("testMultiQuotePriceRegenerationWithNetting - prcRegenParam : "+prcRegenParam.getDisplayKey());
            String ccyPair = currencyPairs[arrayIndex];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            
            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            
            // The trade takes the entire bid limit, so afterwards the bid side must read exactly
            // 0.0 while the offer side stays untouched.
            Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After bid trade, prcRegen : "+prcRegen);
            assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            assertEquals("Bid limit : "+prcRegen.getBidLimit(), prcRegen.getBidLimit(), 0.0D);
            assertEquals("Offer limit : "+prcRegen.getOfferLimit(), prcRegen.getOfferLimit(), getOfferLimit());
            
            // An offer-side trade of the same size nets against the earlier bid trade, so both
            // limits are expected to return to their full quoted values instead of the offer side
            // dropping.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1), testHandler);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            log("After offer trade, prcRegen : "+prcRegen1);
            assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
            assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), getBidLimit());
            assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit());
            
         }
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationWithNetting");
      }
   }
   
   public void testMultiQuotePriceRegenerationWithoutNetting() {
      init();
      try {
         log("testMultiQuotePriceRegenerationWithoutNetting - nettingRegenParams size : "+noNettingRegenParams.size());
         for(int arrayIndex = 0; arrayIndex < noNettingRegenParams.size(); ++arrayIndex) {
            PriceRegenerationParameters prcRegenParam = noNettingRegenParams.get(arrayIndex);
            log("testMultiQuotePriceRegenerationWithoutNetting - prcRegenParam : "+prcRegenParam.getDisplayKey());
            String ccyPair = currencyPairs[arrayIndex];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            
            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            
            // Without netting, one trade reduces both sides by the trading limit. For example,
            // with bid and offer limits of 5M and a 1M trade, each side should read 4M.
            Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After bid trade, prcRegen : "+prcRegen);
            assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            assertEquals("Bid limit : "+prcRegen.getBidLimit(), prcRegen.getBidLimit(), getBidLimit()-getTradingLimit());
            assertEquals("Offer limit : "+prcRegen.getOfferLimit(), prcRegen.getOfferLimit(), getOfferLimit()-getTradingLimit());
            
            // The opposite-side trade does not net back, so it is rejected and both limits must
            // stay at their reduced values.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), false, ccyPair, org1, org1Tp1), testHandler);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            log("After offer trade, prcRegen : "+prcRegen1);
            assertEquals("Failed taking trading limit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);
            assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), getBidLimit()-getTradingLimit());
            assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit()-getTradingLimit());
            
         }
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationWithoutNetting");
      }
   }
   
   public void testMultiQuotePriceRegenerationIndependentBidOfferLiquidity() {
      init();
      try {
         log("testMultiQuotePriceRegenerationIndependentBidOfferLiquidity - nettingRegenParams size : "+independentRegenParams.size());
         for(int arrayIndex = 0; arrayIndex < independentRegenParams.size(); ++arrayIndex) {
            PriceRegenerationParameters prcRegenParam = independentRegenParams.get(arrayIndex);
            log("testMultiQuotePriceRegenerationIndependentBidOfferLiquidity - prcRegenParam : "+prcRegenParam.getDisplayKey());
            String ccyPair = currencyPairs[arrayIndex];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            
            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            
            // With independent liquidity, taking the full bid limit empties only the bid side.
            Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After bid trade, prcRegen : "+prcRegen);
            assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            assertEquals("Bid limit : "+prcRegen.getBidLimit(), prcRegen.getBidLimit(), 0.0D);
            assertEquals("Offer limit : "+prcRegen.getOfferLimit(), prcRegen.getOfferLimit(), getOfferLimit());
            
            // Taking the full offer limit then empties the offer side as well, and the earlier bid
            // trade gives nothing back, so both sides end at 0.0.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(getOfferLimit(), false, ccyPair, org1, org1Tp1), testHandler);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            log("After offer trade, prcRegen : "+prcRegen1);
            assertEquals("TakenTradingLimit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
            assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0D);
            assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), 0.0D);
            
         }
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationIndependentBidOfferLiquidity");
      }
   }

}
