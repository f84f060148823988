/*
 * Exercises the price regeneration service with several quotes in a row. Each test sets a
 * parameter set on org1, applies quoted tier limits for org1, org1Tp1 and a currency pair, then
 * starts or stops regeneration for prepared trades through a fresh TestRegenerationHandler.
 * Assertions read the accepted flag, the PriceRegeneration the handler last holds, or the event
 * kept in PriceRegenerationEventCacheC. Loop index i pairs parameter set i with currencyPairs[i].
 * Expected amounts come from the private helpers at the end: 5,000,000 bid and 6,000,000 offer per
 * tier, with tier n weighted by n. Timed checks sleep through the regeneration schedule, so they
 * depend on wall-clock timing.
 */
package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import java.util.Collection;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfiguration;

/**
 * Adds no instance state of its own. The service svc, org1 and org2 with their trading parties,
 * the parameter lists, currencyPairs, numberOfTiers, interval, frequency, amount and
 * acceptanceToleranceAmount are all declared outside this class and used here as inherited
 * members.
 */
public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {
   /**
    * Suite display name; the constructor does not use it and passes its own name argument up
    * instead.
    */
   static String name = "Price Regen Service workflow With Double Arrays Test";
   
   /**
    * Hands the test name straight to the superclass constructor; nothing else is initialised here.
    */
   public PriceRegenerationServiceWorkflowWithDoubleArrayPTestC(String name_) {
      super(name_);
      
   }
   
   /**
    * For every parameter set whose type is not 0, a bid for the full trading limit must be
    * accepted. Unless the facade reports no price regeneration for that set, a second bid past the
    * whole bid limit must then be refused.
    */
   public void testMultiQuotePriceRegenerationTakingTradeLimits() {
      // init() is the first call in every test, before any inherited field such as regenParams,
      // svc or org1 is read.
      init();
      try {
         // regenParams is walked by position: toArray() is called again on each pass and indexed
         // by the counter. The same counter picks currencyPairs[arrayIndex], so that array needs
         // at least as many entries as regenParams.
         for(int arrayIndex = 0; arrayIndex < regenParams.size(); ++arrayIndex) {
            PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[arrayIndex];
            // Parameter sets with type 0 are skipped whole, so no quote is applied and no trade is
            // made for their currency pair.
            if(0 != prcRegenParam.getType()) {
               String ccyPair = currencyPairs[arrayIndex];
               // org1 carries the parameter set under test and is overwritten on each pass, so
               // every iteration runs against its own parameters only.
               org1.setPriceRegenerationParameters(prcRegenParam);
               // prepareQuoteLimits returns two arrays: element 0 holds the bid tier amounts and
               // element 1 the offer tier amounts, the order in which the next call takes them.
               double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
               // This call stands for a quote arriving. The file's own comments say it creates the
               // PriceRegeneration objects, so it has to come before any startPriceRegeneration
               // for the same org1, org1Tp1 and pair.
               svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
               
               // A new handler for each parameter set keeps invocation counts and the last
               // PriceRegeneration apart between iterations.
               TestRegenerationHandler testHandler = new TestRegenerationHandler();
               testHandler.setPriceRegenerationParameters(prcRegenParam);
               // getTradingLimit() is the smaller of the two side totals. With three tiers that is
               // min(30,000,000, 36,000,000) = 30,000,000, so this bid takes the whole bid side.
               // The boolean true marks a bid, as the isBid variables in later tests show.
               boolean result = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1), testHandler);
               assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
               
               // a trade beyond the bid limit must fail to take the limit
               if(!getPriceRegenerationParametersFacade(prcRegenParam).isNoPriceRegeneration()) {
                  // The size is the whole bid limit plus the acceptance tolerance plus 2000. With
                  // three tiers that is 30,002,000 plus the tolerance, which even a full bid side
                  // could not cover after the first trade took everything.
                  boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit()+acceptanceToleranceAmount+2000, true, ccyPair, org1, org1Tp1), testHandler);
                  assertEquals("FailedToTakeTradingLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);
               }
            }
         }
      } catch(Exception e) {
         // Any exception is printed and turned into a failure naming this test, so the loop stops
         // at the first parameter set that throws.
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationTakingTradeLimits");
      }
   }
   
   /**
    * For every parameter set whose type is not 0, the full trading limit is taken and then undone
    * at once with stopPriceRegeneration. The service must then report org1, org1Tp1 and the pair
    * as no longer in price regeneration.
    */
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
               
               // The Trade is kept in a local variable because the undo below must be given the
               // same object that started the regeneration.
               Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
               boolean result = svc.startPriceRegeneration(trade, testHandler);
               assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
               // Stops with the same trade and the same handler. The check that follows queries by
               // org1, org1Tp1 and ccyPair, the key the trade was prepared with.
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
   
   /**
    * For each no-replenish set: take the full trading limit, check that a further bid is refused,
    * then re-apply the same quote and check that the first trade's size fits again. The handlers
    * are collected so that, after a long wait, each can be checked for one or two invocations.
    */
   public void testMultiQuotePriceRegenerationWithoutReplenishment() {
      init();
      // 15 is only the initial capacity; the list grows if more handlers are added.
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
            
            // A full trading-limit bid: 30,000,000 with three tiers, leaving the bid side empty.
            Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            
            // Two seconds pass before the second attempt, so any timer work in that gap has run
            // before the refusal is checked.
            sleepFor(2000);
            
            // Size = bid limit - trading limit + 2000 + tolerance. With three tiers that is
            // 30,000,000 - 30,000,000 + 2000 = 2000 beyond the tolerance, which the emptied bid
            // side cannot supply without replenishment.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(getBidLimit()-getTradingLimit()+2000+acceptanceToleranceAmount, true, ccyPair, org1, org1Tp1), testHandler);
            assertEquals("Failed to take trading limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);
            
            // Re-applying the same tier limits stands for the next quote. The assertion below
            // expects this quote to make the first trade's size available again even though these
            // sets do not replenish.
            double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
            
            // The same Trade object is submitted a second time; the test expects the refreshed
            // quote to accept it.
            boolean result3 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit after next quote replenishes the limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, true);
         }
         
         // Twenty seconds give every timer started in the loop time to fire before the handler
         // counts are read.
         sleepFor(20000);
         
         // Each handler is cast back from MessageHandler to read its counters. Every element was
         // added as a TestRegenerationHandler, so the cast holds.
         for(MessageHandler handler : handlers) {
            TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
            log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations() +
               " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+
               " PrcRegen : "+hndler.getPriceRegeneration());
         
            // The condition accepts exactly 1 or 2 invocations: greater than 0 and less than 3.
            assertEquals("Handler Invocation should be less than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), 
                  hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations()<3, true);
         }
         
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationWithoutReplenishment");
      }
   }
   
   /**
    * The replenishing counterpart of the previous test. After 2.1 seconds a trade of the inherited
    * amount must fit. A fresh quote with unchanged limits must then leave no room for the original
    * full-size trade. After twenty more seconds each handler must have been invoked more than
    * three times.
    */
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
            
            // The full trading limit, 30,000,000 with three tiers, is taken on the bid side.
            Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            
            // 2100 ms is just past two seconds; the next assertion expects regeneration to have
            // restored at least the inherited amount by then.
            sleepFor(2100);
            
            // amount is an inherited field; this bid must fit within what has been regenerated so
            // far.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(amount, true, ccyPair, org1, org1Tp1), testHandler);
            assertEquals("Able take trading limit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
            
            // for next quote to bring back the similar bid offer amounts
            double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            // The same tier limits quoted again; the original trade is then re-submitted against
            // them.
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
            
            // After the amount trade and a quote with the same limits, the full-size original
            // trade must now be refused.
            boolean result3 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result3, false);
         }
         
         sleepFor(20000);
         
         for(MessageHandler handler : handlers) {
            TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
            log("testMultiQuotePriceRegenerationWithReplenishment - handler invocations : "+hndler.getHandlerInvocations() +
               " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+
               " PrcRegen : "+hndler.getPriceRegeneration());
               // The condition requires more than three invocations, at least four, from the
               // trades and the regeneration updates during the wait.
               assertEquals("testMultiQuotePriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "
                                 +hndler.getPriceRegenerationParameters().getDisplayKey(), 
                                       hndler.getHandlerInvocations() > 3, true);
         }
         
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationWithReplenishment");
      }
   }
   
   /**
    * For netting sets, a bid for the whole bid limit drains the bid side to zero and leaves the
    * offer side untouched. An offer of the same size then restores the bid side to full, while the
    * offer side still reads its full limit.
    */
   public void testMultiQuotePriceRegenerationWithNetting() {
      init();
      try {
         // nettingRegenParams is a List read with get(), unlike the collections above that go
         // through toArray().
         log("testMultiQuotePriceRegenerationWithNetting - nettingRegenParams size : "+nettingRegenParams.size());
         for(int arrayIndex = 0; arrayIndex < nettingRegenParams.size(); ++arrayIndex) {
            PriceRegenerationParameters prcRegenParam = nettingRegenParams.get(arrayIndex);
            log("testMultiQuotePriceRegenerationWithNetting - prcRegenParam : "+prcRegenParam.getDisplayKey());
            String ccyPair = currencyPairs[arrayIndex];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            
            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            
            // With three tiers getBidLimit() is 5,000,000 × (1 + 2 + 3) = 30,000,000, the whole
            // bid side.
            Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            
            // The handler is read right after the call, so the test depends on the updated
            // PriceRegeneration reaching the handler before startPriceRegeneration returns.
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After bid trade, prcRegen : "+prcRegen);
            assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            // Exact comparison: 30,000,000 - 30,000,000 must give 0.0, and the offer side must
            // still be 36,000,000.
            assertEquals("Bid limit : "+prcRegen.getBidLimit(), prcRegen.getBidLimit(), 0.0D);
            assertEquals("Offer limit : "+prcRegen.getOfferLimit(), prcRegen.getOfferLimit(), getOfferLimit());
            
            // An offer of the bid-limit size nets against the open bid. The asserted result is bid
            // back at 30,000,000 and offer still at 36,000,000, so netting returns liquidity
            // rather than taking any from the offer side.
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
   
   /**
    * Without netting each trade reduces both sides. With three tiers, a 30,000,000 bid leaves bid
    * 0 and offer 6,000,000. A following 30,000,000 offer must then be refused with both limits
    * unchanged.
    */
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
            
            // A full trading-limit bid: 30,000,000 with three tiers.
            Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After bid trade, prcRegen : "+prcRegen);
            assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            // getBidLimit() - getTradingLimit() is 0, and getOfferLimit() - getTradingLimit() is
            // 6,000,000 with three tiers.
            assertEquals("Bid limit : "+prcRegen.getBidLimit(), prcRegen.getBidLimit(), getBidLimit()-getTradingLimit());
            assertEquals("Offer limit : "+prcRegen.getOfferLimit(), prcRegen.getOfferLimit(), getOfferLimit()-getTradingLimit());
            
            // The offer needs 30,000,000 but only 6,000,000 remains on the offer side, so it must
            // fail.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(getTradingLimit(), false, ccyPair, org1, org1Tp1), testHandler);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            log("After offer trade, prcRegen : "+prcRegen1);
            assertEquals("Failed taking trading limit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, false);
            // A refused trade must leave both sides exactly where the bid trade left them.
            assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), getBidLimit()-getTradingLimit());
            assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), getOfferLimit()-getTradingLimit());
            
         }
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationWithoutNetting");
      }
   }
   
   /**
    * Independent liquidity: a bid for the whole bid limit empties only the bid side. An offer for
    * the whole offer limit then empties only the offer side, leaving both at zero.
    */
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
            
            // 30,000,000 with three tiers, the whole bid side.
            Trade trade = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
            boolean result = svc.startPriceRegeneration(trade, testHandler);
            
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After bid trade, prcRegen : "+prcRegen);
            assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result, true);
            assertEquals("Bid limit : "+prcRegen.getBidLimit(), prcRegen.getBidLimit(), 0.0D);
            assertEquals("Offer limit : "+prcRegen.getOfferLimit(), prcRegen.getOfferLimit(), getOfferLimit());
            
            // getOfferLimit() is 36,000,000 with three tiers, the full offer side, which the bid
            // did not touch.
            boolean result2 = svc.startPriceRegeneration(prepareTrade(getOfferLimit(), false, ccyPair, org1, org1Tp1), testHandler);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            log("After offer trade, prcRegen : "+prcRegen1);
            assertEquals("TakenTradingLimit on offer side. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result2, true);
            // Neither side has been restored: the bid stays at 0 after the offer, unlike in the
            // netting test above.
            assertEquals("Bid limit : "+prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), 0.0D);
            assertEquals("Offer limit : "+prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), 0.0D);
            
         }
      } catch(Exception e) {
         e.printStackTrace();
         fail("inside testMultiQuotePriceRegenerationIndependentBidOfferLiquidity");
      }
   }


    /**
     * Tests the traders taking multiple quotes for the same currency pair in
     * netting WITH replenishment scenario.
     * 
     * 1. Bid. Take less than bid limit ==> Expect TakenLimitOnBid 
     * 2. Offer. Take the same size as the first bid.  ==> Expect TakenLimitOnOffer 
     * 3. Bid. Take 1000 more than the first bid. ==> Expect TakenLimitOnBid 
     * 4. Offer. Take 2000 more than the second bid ==> Expect TakenLimitOnOffer 
     * 5. Sleep. Wait a few seconds and check offer limit starts to be replenished 
     * 6. Sleep. Wait until all regenerations finish.	
     */
    public void testMultiQuotePriceRegenerationNettingWithReplenishment() {
        // Netting with replenishment, with three tiers: bid 10,000,000, offer 10,000,000, bid
        // 10,001,000, offer 10,003,000. Afterwards the bid side is full and the offer side is down
        // by 2000. The offer side must then grow within 2.5 seconds and both sides must be full
        // after 10 more seconds.
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            // Index i also picks currencyPairs[i], so currencyPairs must be at least as long as
            // nettingReplenishParams.
            for (int nettingReplParamsCnt = 0; nettingReplParamsCnt < nettingReplenishParams.size(); nettingReplParamsCnt++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams
                        .get(nettingReplParamsCnt);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[nettingReplParamsCnt];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(),
                        getOfferTierLimit());

                /* Apply the price regeneration rules to create PriceRegeneration objects */
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                        limits[0], limits[1], isMultiTier());

                // A fresh handler per parameter set; every limit read below comes from this
                // handler's last PriceRegeneration.
                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                boolean isPriceRegenrationSuccess = false;
                PriceRegeneration curPrcRegen = null;
                // With more than one tier the size is a third of the bid limit: 30,000,000 / 3 =
                // 10,000,000 for three tiers. With one tier it is 5,000,000 - 3000 = 4,997,000,
                // kept inside the single tier.
                double tradesize = (numberOfTiers > 1) ? getBidLimit() / 3
                        : getBidTierLimit() - 3000;

				/* Take a bid smaller than bid limit. This will be considered as TakenTradeLimit, offer limit will still remain intact. */
                Trade tradeOne = prepareTrade(tradesize, true, ccyPair, org1,
                        org1Tp1);
                // The result flag is reassigned on every step, so each assertion checks only the
                // trade just submitted.
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeOne, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // Compared within 0.001 rather than exactly, since tradesize comes from a division
                // and the subtraction may not land on a whole number. Expected bid for three
                // tiers: 30,000,000 - 10,000,000 = 20,000,000.
                assertEquals(
                        "Bid limit : " + curPrcRegen.getBidLimit(),
                        Math.abs(
                                curPrcRegen.getBidLimit()
                                        - (getBidLimit() - tradesize)) < 0.001,
                        true);
                // A bid must not reduce the offer side under netting: it stays at 36,000,000 with
                // three tiers.
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Math.abs(curPrcRegen.getOfferLimit() - getOfferLimit()) < 0.001,
                        true);

				/* Take an offer of the same size. This will be considered as TakenTradeLimit, the bid limit is netted back and the offer limit remains intact. */
                Trade tradeTwo = prepareTrade(tradesize, false, ccyPair, org1,
                        org1Tp1);
                // The offer is the same size as the bid, so netting should cancel the open bid
                // completely.
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // After the equal offer nets against the bid, the bid side must be back at
                // 30,000,000 and the offer side still at 36,000,000.
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Math.abs(curPrcRegen.getBidLimit() - getBidLimit()) < 0.001,
                        true);
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Math.abs(curPrcRegen.getOfferLimit() - getOfferLimit()) < 0.001,
                        true);

				/*
				 * Take another bid slightly larger than the first bid batch. This
				 * bid will also be considered as TakenTradeLimit.
				 */
                double tradeSizeThree = tradesize + 1000;
                // 10,001,000 with three tiers; the expected bid left is 30,000,000 - 10,001,000 =
                // 19,999,000.
                Trade tradeThree = prepareTrade(tradeSizeThree, true, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeThree, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // The bid side falls by the whole new bid, because the earlier pair already netted
                // to zero.
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Math.abs(curPrcRegen.getBidLimit()
                                - (getBidLimit() - tradeSizeThree)) < 0.001,
                        true);
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Math.abs(curPrcRegen.getOfferLimit() - getOfferLimit()) < 0.001,
                        true);

				/*
				 * Take another offer slightly larger than the first offer batch. This
				 * offer will also be considered as TakenTradeLimit.
				 */
                double tradeSizeFour = tradeSizeThree + 2000;
                // tradeSizeFour exceeds tradeSizeThree by 2000. Netting absorbs 10,001,000 of the
                // offer against the open bid, restoring the bid side, and only the 2000 excess
                // reduces the offer side: 36,000,000 - 2000 = 35,998,000.
                Trade tradeFour = prepareTrade(tradeSizeFour, false, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeFour, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                // The offer limit is saved now so the check after the sleep can show growth
                // without knowing the size of a regeneration step.
                double curOfferLimit = curPrcRegen.getOfferLimit();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Math.abs(curPrcRegen.getBidLimit() - getBidLimit()) < 0.001,
                        true);
                // The expected offer is full offer limit minus (tradeSizeFour - tradeSizeThree),
                // that is minus the 2000 that netting could not absorb.
                assertEquals(
                        "Offer limit : " + curPrcRegen.getOfferLimit(),
                        Math.abs(curPrcRegen.getOfferLimit()
                                - (getOfferLimit() - (tradeSizeFour - tradeSizeThree))) < 0.001,
                        true);

				/*
				 * Sleep for 2.5 seconds. The offer limit should have started to
				 * regenerate.
				 */
                sleepFor(2500);
                // A fresh read from the handler; curOfferLimit still holds the value from before
                // the sleep, so any regeneration step shows as a larger number.
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("Offer limit 2 seconds ago : " + curOfferLimit
                        + " now : " + curPrcRegen.getOfferLimit());
                // Only strict growth is required, not a particular amount, so any regeneration
                // model in nettingReplenishParams can pass.
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        curPrcRegen.getOfferLimit() > curOfferLimit, true);

				/*
				 * Sleep entire regeneration. All limits should be equal to regular
				 * trading limit.
				 */
                sleepFor(10000);
                // After 12.5 seconds in all, the handler's latest state must show both sides
                // exactly at their full limits.
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After sleeping for all regenerations, prcRegen : "
                        + curPrcRegen);
                // Boxed with Double.valueOf, so the comparison is exact equality of the two
                // values; a leftover fraction from regeneration steps would fail it.
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationNettingWithReplenishment");
        }
    }


    /**
     * Tests the traders taking multiple quotes for the same currency pair in
     * no netting WITH replenishment scenario.
     * 
     * 1. Bid. Take less than bid limit. ==> Expect SuccessfulOnBid 
     * 2. Offer. Take within remaining trading limit. ==> Expect SuccessfulOnOffer 
     * 3. Sleep. Wait a few seconds and check both limits are replenished by the same amount 
     * 4. Sleep. Wait until all regenerations finish.	
     */
    public void testMultiQuotePriceRegenerationNoNettingWithReplenishment() {
        // Without netting each trade reduces both sides. With three tiers, a 12,000,000 bid and a
        // 15,000,000 offer (0.4 and 0.5 of 30,000,000) leave bid 3,000,000 and offer 9,000,000.
        // Regeneration must then add the same amount to both sides and bring both back to full.
        init();
        try {
            log("noNettingReplenishParams size : "
                    + noNettingReplenishParams.size());
            // Index i also picks currencyPairs[i] for this parameter set.
            for (int noNettingReplParamsCnt = 0; noNettingReplParamsCnt < noNettingReplenishParams
                    .size(); noNettingReplParamsCnt++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams
                        .get(noNettingReplParamsCnt);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[noNettingReplParamsCnt];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(),
                        getOfferTierLimit());

                /* Apply the price regeneration rules to create PriceRegeneration objects */
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                        limits[0], limits[1], isMultiTier());

                // A fresh handler, so the limits read below reflect only this iteration's trades.
                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                PriceRegeneration curPrcRegen = null;
                boolean isPriceRegenrationSuccess = false;

				/* Take a bid smaller than the trading limit. This will be successful. */
                double tradeSizeOne = getTradingLimit() * 0.4;
                // 12,000,000 with three tiers; afterwards the bid is 18,000,000 and the offer
                // 24,000,000.
                Trade tradeOne = prepareTrade(tradeSizeOne, true, ccyPair,
                        org1, org1Tp1);

                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeOne, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + curPrcRegen);
                assertEquals(
                        "TakenTradeLimit on bid side. PrcRegenParm : "
                                + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess,
                        true);
                // Exact comparison of boxed doubles: 30,000,000 - 12,000,000 on the bid,
                // 36,000,000 - 12,000,000 on the offer.
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - tradeSizeOne));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - tradeSizeOne));

				/* Take an offer within the remaining trading limit. This will be successful. */
                double tradeSizeTwo = getTradingLimit() * 0.5;
                // An offer of 15,000,000. Together the trades have taken 27,000,000 from each
                // side, leaving bid 3,000,000 and offer 9,000,000.
                Trade tradeTwo = prepareTrade(tradeSizeTwo, false, ccyPair,
                        org1, org1Tp1);

                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("Successful taking trading limit on offer side. "
                        + "PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // The bid side also falls by the offer, to 30,000,000 - 27,000,000 = 3,000,000,
                // because the sides are not netted.
                assertEquals(
                        "Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit()
                                - (tradeSizeOne + tradeSizeTwo)));
                assertEquals(
                        "Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()
                                - (tradeSizeOne + tradeSizeTwo)));

				/*
				 * Sleep for 3 seconds. Bid and offer limits should be regenerated by
				 * the same amount.
				 */
                sleepFor(3000);
                // Captured as a separate object, so the two later comparisons can measure growth
                // from this reading.
                PriceRegeneration prcRegenAfter3Sec = testPrcRegenHadnler
                        .getPriceRegeneration();
                log("Price Regeneration after 3 seconds.  " + prcRegenAfter3Sec);
                // Growth, not level, is compared: offer gain since the trades must equal bid gain,
                // because both sides regenerate by the same step.
                assertEquals("bidLimit : " + prcRegenAfter3Sec.getBidLimit()
                        + " offerLimit : " + prcRegenAfter3Sec.getOfferLimit()
                        + "", Double.valueOf(prcRegenAfter3Sec.getOfferLimit()
                        - curPrcRegen.getOfferLimit()),
                        Double.valueOf(prcRegenAfter3Sec.getBidLimit()
                                - curPrcRegen.getBidLimit()));

				/* Sleep entire regeneration. All limits should be equal to regular trading limit. */
                sleepFor(26000);
                // After 26 more seconds the gains since the three-second reading must still match,
                // and each side must be exactly at its full limit.
                PriceRegeneration prcRegenAfter16Sec = testPrcRegenHadnler
                        .getPriceRegeneration();
                log("Price Regeneration after 16 seconds.  "
                        + prcRegenAfter16Sec);
                assertEquals("Check bid and offer are equal. "
                        + "bidLimit : " + prcRegenAfter16Sec.getBidLimit() + " offerLimit : "
                        + prcRegenAfter16Sec.getOfferLimit() + "",
                        Double.valueOf(prcRegenAfter16Sec.getOfferLimit()
                                - prcRegenAfter3Sec.getOfferLimit()),
                        Double.valueOf(prcRegenAfter16Sec.getBidLimit()
                                - prcRegenAfter3Sec.getBidLimit()));
                // Exact equality: regeneration has to stop at the full limit, neither short of it
                // nor past it.
                assertEquals("Check bidLimit is trading limit are equal.",
                        Double.valueOf(prcRegenAfter16Sec.getBidLimit()), Double
                                .valueOf(getBidLimit()));
                assertEquals("Check offerLimit is trading limit are equal.",
                        Double.valueOf(prcRegenAfter16Sec.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationNoNettingWithReplenishment");
        }
    }


    /**
     * Tests the traders taking multiple quotes for the same currency pair in
     * independent WITH replenishment scenario.
     * 
     * 1. Bid. Take a bid near the bid tier limit. ==> Expect TakenLimitOnBid. bid limit will be reduced by the bid size to be taken, offer limit remains intact. 
     * 2. Offer. Take less than offer limit. ==> Expect TakenLimitOnOffer 
     * 3. Sleep for few seconds. See if the limits are regenerated. Both bid limit and offer 
     * limit should increase a little according to the rules in the price regen model. 
     * 4. Sleep until all limits replenish. Expect limits equal to trading limits.
     */
    public void testMultiQuotePriceRegenerationIndependentWithReplenishment() {
        // Independent sides with replenishment. The bid and the offer are taken separately, and
        // each side regenerates on its own. After 2.5 seconds both sides must be above their
        // values just after the trades, and 12 seconds later both must be full.
        init();
        try {
            log("independentReplenishParams size : "
                    + independentReplenishParams.size());
            for (int independentReplParamsCnt = 0; independentReplParamsCnt < independentReplenishParams
                    .size(); independentReplParamsCnt++) {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams
                        .get(independentReplParamsCnt);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[independentReplParamsCnt];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(),
                        getOfferTierLimit());

                /* Apply the price regeneration rules to create PriceRegeneration objects */
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                        limits[0], limits[1], isMultiTier());

                // A fresh handler per parameter set; its last PriceRegeneration is the only state
                // read below.
                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                boolean isPriceRegenrationSuccess = false;
                PriceRegeneration curPrcRegen = null;
                // With more than one tier the bid is 5,003,000, reaching past the first tier. With
                // one tier it is 4,998,000, staying inside it. The expected bid with three tiers
                // is 30,000,000 - 5,003,000 = 24,997,000.
                double tradeSizeOne = (numberOfTiers > 1) ? getBidTierLimit()
                        + 3000 : getBidTierLimit() - 2000;

				/* Take a bid above the bid tier limit with several tiers, below it otherwise. This will be successful. */
                Trade tradeOne = prepareTrade(tradeSizeOne, true, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeOne, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                assertEquals(
                        "Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - tradeSizeOne));
                // Independent sides: the bid must leave the offer side at exactly its full limit.
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));

				/* Take an offer smaller than the first bid. This will be successful. */
                double tradeSizeTwo = tradeSizeOne - 2000;
                // tradeSizeTwo is 2000 less than the bid, 5,001,000 with three tiers, so the offer
                // side goes to 36,000,000 - 5,001,000 = 30,999,000 while the bid side stays put.
                Trade tradeTwo = prepareTrade(tradeSizeTwo, false, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // The offer must not touch the bid side: it stays at 30,000,000 - tradeSizeOne.
                assertEquals(
                        "Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - tradeSizeOne));
                assertEquals(
                        "Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - tradeSizeTwo));

				/*
				 * Sleep a few seconds. Limits should regenerate a bit of the difference,
				 * but not completely.
				 */
                sleepFor(2500);
                // The checks below are strict: any regeneration on each side within 2.5 seconds
                // passes, but no growth at all fails.
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After 2 seconds : " + curPrcRegen);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(), curPrcRegen
                        .getBidLimit() > (getBidLimit() - tradeSizeOne), true);
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        curPrcRegen.getOfferLimit() > (getOfferLimit() - tradeSizeTwo),
                        true);

				/* Sleep entire regeneration. All limits should be equal to regular trading limit. */
                sleepFor(12000);
                // 12 more seconds, 14.5 in all since the trades; both sides must be back at
                // exactly their full limits.
                PriceRegeneration prcRegenAfter12Sec = testPrcRegenHadnler
                        .getPriceRegeneration();
                log("Price Regeneration after 12 seconds.  "
                        + prcRegenAfter12Sec);
                assertEquals("Check bidLimit is trading limit are equal.",
                        Double.valueOf(prcRegenAfter12Sec.getBidLimit()), Double
                                .valueOf(getBidLimit()));
                assertEquals("Check offerLimit is trading limit are equal.",
                        Double.valueOf(prcRegenAfter12Sec.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationIndependentWithReplenishment");
        }
    }


    /**
     * Tests the traders taking multiple quotes for the same currency pair in
     * netting WITHOUT replenishment scenario.
     * 
     * 1. Bid. Take size of bid tier limit. ==> Expect TakenLimitOnBid 
     * 2. Offer. Take the same size. ==> Expect TakenLimitOnOffer. The bid limit is netted back to its full value. 
     * 3. Bid. Take half of bid limit. ==> Expect TakenLimitOnBid 
     * 4. Offer. Take a fifth of the bid limit more than the third trade ==> Expect TakenLimitOnOffer. The bid limit is netted back, the offer limit drops by the excess. 
     * 5. First bid. Trader declines the first trade. ==> Expect a DeclinedTradeLimit. 
     * The bid limit stays, the offer limit drops further by the size of the declined trade. 
     */
    public void testMultiQuotePriceRegenerationNettingWithoutReplenishment() {
        // Netting without replenishment, with three tiers: bid 5,000,000, equal offer, bid
        // 15,000,000, then offer 21,000,000. This leaves bid 30,000,000 and offer 30,000,000.
        // Declining the first bid then brings the offer side down to 25,000,000 while the bid side
        // stays full.
        init();
        try {
            log("nettingNoReplenishParams size : "
                    + nettingNoReplenishParams.size());
            for (int nettingReplParamsCnt = 0; nettingReplParamsCnt < nettingNoReplenishParams
                    .size(); nettingReplParamsCnt++) {
                // Index i also picks currencyPairs[i] for this parameter set.
                PriceRegenerationParameters prcRegenParam = nettingNoReplenishParams
                        .get(nettingReplParamsCnt);
                log("testPriceRegenerationNettingWithoutReplenishment - prcRegenParam : "
                        + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[nettingReplParamsCnt];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(),
                        getOfferTierLimit());

                /* Apply the price regeneration rules to create PriceRegeneration objects */
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                        limits[0], limits[1], isMultiTier());

                // A fresh handler per parameter set; all later reads use its last
                // PriceRegeneration.
                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                boolean isPriceRegenrationSuccess = false;
                PriceRegeneration curPrcRegen = null;

				/* Take a bid that equals the bid tier limit. This will be a TakenTradeLimit. */
                double amount = getBidTierLimit();
                // amount here is a local holding one bid tier limit, 5,000,000, and it hides the
                // inherited field of the same name within this method.
                Trade tradeOne = prepareTrade(amount, true, ccyPair, org1,
                        org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeOne, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // Bid left is 30,000,000 - 5,000,000 = 25,000,000; the offer side is not touched.
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - amount));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));

				/* Take an offer of the same size. This will be a TakenTradeLimit. */
                Trade tradeTwo = prepareTrade(amount, false, ccyPair, org1,
                        org1Tp1);
                // The same 5,000,000 on the offer side; netting should cancel it against the open
                // bid.
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // Netting the equal offer restores the bid side to 30,000,000, and the offer side
                // is not reduced.
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));

				/* Take half of the bid limit. This will be a TakenTradeLimit. */
                double tradeSizeThree = getBidLimit() * .5;
                // Half the bid limit, 15,000,000, which leaves 15,000,000 on the bid side.
                Trade tradeThree = prepareTrade(tradeSizeThree, true, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeThree, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - tradeSizeThree));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));

				/*
				 * Take a larger offer batch. This will be a TakenTradeLimit.
				 */
                double tradeSizeFour = tradeSizeThree + getBidLimit() * .2;
                // 15,000,000 + 0.2 × 30,000,000 = 21,000,000. 15,000,000 nets against the open bid
                // and the 6,000,000 excess comes off the offer side: 36,000,000 - 6,000,000 =
                // 30,000,000.
                Trade tradeFour = prepareTrade(tradeSizeFour, false, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeFour, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit()));
                // The expected offer subtracts only the unnetted excess, tradeSizeFour -
                // tradeSizeThree.
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - (tradeSizeFour - tradeSizeThree)));

				/*
				 * Trader declines the first trade. DeclinedTradeLimit. Check netted
				 * limits are set correctly. Bid limit should not change. Offer limit
				 * will be further reduced by the size of the declined trade.
				 */
                svc.stopPriceRegeneration(tradeOne, testPrcRegenHadnler);
                // The first bid was 5,000,000 and the bid side is already full. The asserted
                // result keeps the bid at 30,000,000 and takes the offer to 36,000,000 -
                // (5,000,000 + 6,000,000) = 25,000,000.
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After declining first trade. prcRegen : " + curPrcRegen);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - (amount + (tradeSizeFour - tradeSizeThree))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationNettingWithoutReplenishment");
        }
    }


    /**
     * Tests the traders taking multiple quotes for the same currency pair in
     * no netting WITHOUT replenishment scenario.
     * 
     * 1. Bid. Take batch size that is less than trading limit. ==> Expect SuccessfulTradingLimitOnBid 
     * 2. Offer. Take batch size that's less than trading limit including the first bid. ==> Expect SuccessfulTradingLimitOnOffer 
     * 3. Bid. Decline the first bid. ==> Expect DeclinedTradeLimit to equal remaining trading limit.
     */
    public void testMultiQuotePriceRegenerationNoNettingWithoutReplenishment() {
        // Without netting or replenishment, with three tiers: a 12,000,000 bid and an 18,000,000
        // offer leave bid 0 and offer 6,000,000. Declining the bid returns its 12,000,000 to both
        // sides, leaving bid 12,000,000 and offer 18,000,000.
        init();
        try {
            log("noNettingNoReplenishParams size : "
                    + noNettingNoReplenishParams.size());
            // Index i also picks currencyPairs[i] for this parameter set.
            for (int noNettingNoReplParamsCnt = 0; noNettingNoReplParamsCnt < noNettingNoReplenishParams
                    .size(); noNettingNoReplParamsCnt++) {
                PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams
                        .get(noNettingNoReplParamsCnt);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[noNettingNoReplParamsCnt];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(),
                        getOfferTierLimit());

                /* Apply the price regeneration rules to create PriceRegeneration objects */
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                        limits[0], limits[1], isMultiTier());

                // A fresh handler per parameter set; all later reads use its last
                // PriceRegeneration.
                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                PriceRegeneration curPrcRegen = null;
                boolean isPriceRegenrationSuccess = false;

				/* Take a bid that is smaller than the limit. This will be successful. */
                double tradeSizeOne = getTradingLimit() * 0.4;
                // 0.4 × 30,000,000 = 12,000,000 with three tiers.
                Trade tradeOne = prepareTrade(tradeSizeOne, true, ccyPair,
                        org1, org1Tp1);

                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeOne, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + curPrcRegen);
                assertEquals(
                        "TakenTradeLimit on bid side. PrcRegenParm : "
                                + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess,
                        true);
                // Both sides fall by the bid, because the sides are not netted.
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - tradeSizeOne));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - tradeSizeOne));

				/* Take an offer batch size that is within the remaining trading limit. This will be successful. */
                double tradeSizeTwo = getTradingLimit() * 0.6;
                // 0.6 of the trading limit, 18,000,000. The two trades together use the full
                // 30,000,000, so the bid side reaches exactly 0.
                Trade tradeTwo = prepareTrade(tradeSizeTwo, false, ccyPair,
                        org1, org1Tp1);

                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // Expected bid is 30,000,000 - (12,000,000 + 18,000,000) = 0, and expected offer
                // is 36,000,000 - 30,000,000 = 6,000,000.
                assertEquals(
                        "Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit()
                                - (tradeSizeOne + tradeSizeTwo)));
                assertEquals(
                        "Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()
                                - (tradeSizeOne + tradeSizeTwo)));

				/*
				 * Trader declines the first trade. DeclinedTradeLimit. Both limits
				 * get the declined amount back and are only reduced by the second
				 * trade.
				 */
                svc.stopPriceRegeneration(tradeOne, testPrcRegenHadnler);

                // After the decline only tradeSizeTwo stays deducted: bid 30,000,000 - 18,000,000
                // and offer 36,000,000 - 18,000,000.
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After decline trade, prcRegen : " + curPrcRegen);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - tradeSizeTwo));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - tradeSizeTwo));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationNoNettingWithoutReplenishment");
        }
    }


    /**
     * Independent sides without replenishment: a bid and a smaller offer each reduce only their
     * own side. Declining the bid restores the bid side in full, while the offer deduction stays.
     */
    public void testMultiQuotePriceRegenerationIndependentWithoutReplenishment() {
        init();
        try {
            log("independentNoReplenishParams size : " + independentNoReplenishParams.size());
            // Index i also picks currencyPairs[i] for this parameter set.
            for (int i = 0; i < independentNoReplenishParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = independentNoReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // With more than one tier the bid is 5,003,000, with one tier 4,999,000. amt2 is
                // 2000 less. With three tiers the bid side drops to 24,997,000 and later the offer
                // side to 30,999,000.
                final double amt1 = (numberOfTiers > 1) ? getBidTierLimit() + 3000 : getBidTierLimit() - 1000;
                final Trade trade =
                    prepareTrade(amt1, true, ccyPair, org1,
                            org1Tp1);
                boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                    tradeTakenLimitCheck, true);
                // Compared within 0.001 instead of exactly; the offer side must be untouched by
                // the bid.
                assertEquals("Bid limit : " + prcRegen.getBidLimit(),
                    Math.abs(prcRegen.getBidLimit() - (getBidLimit() - amt1)) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
                    Math.abs(prcRegen.getOfferLimit() - getOfferLimit()) < 0.001, true);

                final double amt2 = amt1 - 2000;
                final Trade trade1 =
                    prepareTrade(amt2, false, ccyPair, org1,
                            org1Tp1);
                // The result flag is reused, so this assertion checks only the offer trade.
                tradeTakenLimitCheck = svc.startPriceRegeneration(trade1, testHandler);

                prcRegen = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen);
                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                    tradeTakenLimitCheck, true);
                assertEquals("Bid limit : " + prcRegen.getBidLimit(),
                    Math.abs(prcRegen.getBidLimit() - (getBidLimit() - amt1)) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
                    Math.abs(prcRegen.getOfferLimit() - (getOfferLimit() - amt2)) < 0.001, true);

                // Only the bid trade is declined. The offer trade trade1 stays booked, so the
                // offer side must remain at getOfferLimit() - amt2.
                svc.stopPriceRegeneration(trade, testHandler);

                prcRegen = testHandler.getPriceRegeneration();
                log("After declining trade, prcRegen : " + prcRegen);
                // The bid side must return to exactly its full limit, by the whole amt1.
                assertEquals("Bid limit : " + prcRegen.getBidLimit(),
                    Math.abs(prcRegen.getBidLimit() - getBidLimit()) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
                    Math.abs(prcRegen.getOfferLimit() - (getOfferLimit() - amt2)) < 0.001, true);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationIndependentWithoutReplenishment");
        }

    }


    /**
     * Only meaningful with exactly three tiers; any other count returns at once and the test
     * passes without assertions. Even indexes trade bids and odd ones offers, each for three tier
     * limits plus 1000. The per-tier limits then show which tiers were drawn first.
     */
    public void testMultiQuotePriceRegenerationFromLowestTier() {
        init();
        try {
            // The tier guard runs before the loop, so with another tier count no parameter set is
            // tested.
            if (numberOfTiers != 3) {
                return;
            }

            log("lowestParams size : " + lowestParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            // Index i also picks currencyPairs[i]; i also decides the side below.
            for (int i = 0; i < lowestParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = lowestParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // The side alternates by index parity, so each parameter set is tried on one side
                // only.
                if (i % 2 == 0) { // bid trade
                    final double diff = 1000;
                    // With a 5,000,000 tier limit the bid is 15,001,000. The asserted tiers are
                    // 5,000,000, 9,999,000 and 0. These fit tier n starting at n × 5,000,000, as
                    // getLimit assumes: the third tier is used up first and the last 1000 comes
                    // out of the second.
                    final double amt1 = (getBidTierLimit() * 3) + diff;
                    final Trade trade =
                        prepareTrade(amt1, true, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    // Tier index 0 is the first tier; it must still hold its full 5,000,000.
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // 2 × 5,000,000 - 1000 = 9,999,000 is left in the second tier.
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf((getBidTierLimit() * 2) - diff));
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf(0));
                } else {
                    // offer trade
                    final double diff = 1000;
                    // The offer mirrors the bid with a 6,000,000 tier limit: a trade of 18,001,000
                    // must leave 6,000,000, 11,999,000 and 0.
                    final double amt1 = (getOfferTierLimit() * 3) + diff;
                    final Trade trade =
                        prepareTrade(amt1, false, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf((getOfferTierLimit() * 2) - diff));
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf(0));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromLowestTier");
        }

    }


    /**
     * The same three-tier guard and side alternation as the lowest-tier test, with a trade of
     * three tier limits plus 2000. Here the low-index tiers empty first. For bids, 15,002,000
     * empties tiers 1 and 2 (5,000,000 and 10,000,000) and takes the remaining 2000 from tier 3.
     */
    public void testMultiQuotePriceRegenerationFromHighestTier() {
        init();
        try {
            log("highestParams size : " + highestParams.size());
            // Checked after the log line, so the size is logged even when the test ends here
            // without assertions.
            if (numberOfTiers != 3) {
                return;
            }
            for (int i = 0; i < highestParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = highestParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);
                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                if (i % 2 == 0) { // bid trade
                    final double diff = 2000;
                    // 15,002,000 for bids with a 5,000,000 tier limit.
                    final double amt1 = (getBidTierLimit() * 3) + diff;
                    final Trade trade =
                        prepareTrade(amt1, true, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(0));
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf(0));
                    // Tier 3 keeps 3 × 5,000,000 - 2000 = 14,998,000.
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf((getBidTierLimit() * 3) - diff));
                } else {
                    final double diff = 2000;
                    // The offer is 18,002,000 against tiers of 6,000,000, 12,000,000 and
                    // 18,000,000, leaving 0, 0 and 17,998,000.
                    final double amt1 = (getOfferTierLimit() * 3) + diff;
                    final Trade trade =
                        prepareTrade(amt1, false, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(0));
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf(0));
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf((getOfferTierLimit() * 3) - diff));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTier");
        }

    }


    /**
     * Three tiers only. The trade is four tier limits plus 2000, 20,002,000 for bids: tier 3
     * empties (15,000,000) and tier 2 gives up 5,002,000, leaving 4,998,000. After 2.2 seconds
     * only tier 2 must have grown; tier 1 stays full and tier 3 stays empty.
     */
    public void testMultiQuotePriceRegenerationFromLowestTierWithReplenishment() {
        init();
        try {
            log("lowestReplenishParams size : " + lowestReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            // Index i also picks currencyPairs[i]; even i trades a bid and odd i an offer.
            for (int i = 0; i < lowestReplenishParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = lowestReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // diff is shared by both branches and by the checks after the sleep.
                final double diff = 2000;
                if (i % 2 == 0) {

                    // 4 × 5,000,000 + 2000 = 20,002,000.
                    final double amt1 = (getBidTierLimit() * 4) + diff;
                    final Trade trade =
                        prepareTrade(amt1, true, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // The second tier keeps 10,000,000 - 5,002,000 = 4,998,000, the tier limit
                    // less diff.
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf(getBidTierLimit() - diff));
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf(0));
                } else {

                    // Offer: 24,002,000 takes 18,000,000 from tier 3 and 6,002,000 from tier 2's
                    // 12,000,000, leaving 5,998,000, the tier limit less diff.
                    final double amt1 = (getOfferTierLimit() * 4) + diff;
                    final Trade trade =
                        prepareTrade(amt1, false, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf(getOfferTierLimit() - diff));
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf(0));
                }

                // 2.2 seconds, so at least one regeneration step is expected to have run before
                // the tiers are read again.
                sleepFor(2200);

                // Parity is tested again to pick the side that was traded above.
                if (i % 2 == 0) { // bid side second tier will come up
                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // Regeneration is expected to start on the partly used tier: tier 2 grows past
                    // 4,998,000 while the emptied tier 3 stays at 0 after the first step.
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        prcRegen.getBidTierLimit(1) > (getBidTierLimit() - diff), true);
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf(0));
                } else { // offer side second tier will come up
                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    // Same check on the offer side: tier 2 above 5,998,000, tier 3 still 0.
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        prcRegen.getOfferTierLimit(1) > (getOfferTierLimit() - diff), true);
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf(0));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromLowestTierWithReplenishment");
        }
    }


    /**
     * Three tiers only. Bids of 20,002,000 empty tiers 1 and 2 (15,000,000) and take 5,002,000
     * from tier 3, leaving 9,998,000. After 2.2 seconds tier 3 must have grown while tiers 1 and 2
     * stay at 0.
     */
    public void testMultiQuotePriceRegenerationFromHighestTierWithReplenishment() {
        init();
        try {
            log("highestReplenishParams size : " + highestReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            // Index i also picks currencyPairs[i]; even i trades a bid and odd i an offer.
            for (int i = 0; i < highestReplenishParams.size(); i++) {
                final PriceRegenerationParameters prcRegenParam = highestReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                final String ccyPair = currencyPairs[i];
                org1.setPriceRegenerationParameters(prcRegenParam);

                final double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                final double diff = 2000;
                if (i % 2 == 0) {
                    // 4 × 5,000,000 + 2000 = 20,002,000.
                    final double amt1 = (getBidTierLimit() * 4) + diff;
                    final Trade trade =
                        prepareTrade(amt1, true, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(0));
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf(0));
                    // Tier 3 keeps 15,000,000 - 5,002,000 = 9,998,000, written here as 2 × tier
                    // limit - diff.
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        Double.valueOf(prcRegen.getBidTierLimit(2)), Double.valueOf((getBidTierLimit() * 2) - diff));
                } else {
                    // Offers of 24,002,000 against 6,000,000, 12,000,000 and 18,000,000 leave 0, 0
                    // and 11,998,000.
                    final double amt1 = (getOfferTierLimit() * 4) + diff;
                    final Trade trade =
                        prepareTrade(amt1, false, ccyPair, org1,
                                org1Tp1);
                    boolean tradeTakenLimitCheck = svc.startPriceRegeneration(trade, testHandler);

                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        tradeTakenLimitCheck, true);
                    assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(0));
                    assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf(0));
                    assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        Double.valueOf(prcRegen.getOfferTierLimit(2)), Double.valueOf((getOfferTierLimit() * 2) - diff));
                }

                // 2.2 seconds, so at least one regeneration step is expected before the second
                // read.
                sleepFor(2200);

                if (i % 2 == 0) { // bid side third tier will come up
                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen.getBidTierLimit(0),
                        Double.valueOf(prcRegen.getBidTierLimit(0)), Double.valueOf(0));
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen.getBidTierLimit(1),
                        Double.valueOf(prcRegen.getBidTierLimit(1)), Double.valueOf(0));
                    // Regeneration is expected to go to the partly used tier 3 first; the emptied
                    // tiers 1 and 2 stay at 0 after the first step.
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen.getBidTierLimit(2),
                        prcRegen.getBidTierLimit(2) > (getBidTierLimit() * 2) - diff, true);
                } else { // offer side third tier will come up
                    final PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen.getOfferTierLimit(0),
                        Double.valueOf(prcRegen.getOfferTierLimit(0)), Double.valueOf(0));
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen.getOfferTierLimit(1),
                        Double.valueOf(prcRegen.getOfferTierLimit(1)), Double.valueOf(0));
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen.getOfferTierLimit(2),
                        prcRegen.getOfferTierLimit(2) > (getOfferTierLimit() * 2) - diff, true);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTierWithReplenishment");
        }
    }


    /**
     * Three tiers only, no replenishment, regeneration from the lowest tier. A first trade of
     * three tier limits plus 3000 and a second of one tier limit are taken. Declining the first
     * must hand its amount back into the tiers up to the caps the asserts show.
     */
    public void testMultiQuotePriceRegenerationFromLowestTierWithoutReplenishment() {
        init();
        try {
            log("lowestNoReplenishParams size : " + lowestNoReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }

            // Index i also picks currencyPairs[i]; even i trades bids and odd i offers.
            for (int i = 0; i < lowestNoReplenishParams.size(); i++) {

                PriceRegenerationParameters prcRegenParam = lowestNoReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // offset is 3000, so the first bid is 15,003,000 and the first offer 18,003,000.
                double offset = 3 * 1000;
                if (i % 2 == 0) {
                    // 3 × 5,000,000 + 3000 = 15,003,000.
                    double amt = 3 * getBidTierLimit() + offset;
                    Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);

                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // Tier 2 keeps 10,000,000 - 3000 = 9,997,000 after tier 3 is emptied.
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(2 * getBidTierLimit() - offset));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(0D));



                    // A second bid of one tier limit, 5,000,000, taken from what is left in tier
                    // 2.
                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);

                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2,
                            true);

                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0),
                            Double.valueOf(prcRegen2.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    // 9,997,000 - 5,000,000 = 4,997,000, the tier limit less offset.
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1),
                            Double.valueOf(prcRegen2.getBidTierLimit(1)), Double.valueOf(getBidTierLimit() - offset));
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2),
                            Double.valueOf(prcRegen2.getBidTierLimit(2)), Double.valueOf(0D));


                    // Declining trade1 hands back 15,003,000. Tier 2 rises by 5,003,000 to
                    // 10,000,000 and the other 10,000,000 goes into tier 3. The total 5,000,000 +
                    // 4,997,000 + 15,003,000 = 25,000,000 matches the asserted 5,000,000,
                    // 10,000,000 and 10,000,000. Tier 3 stays below its starting 15,000,000
                    // because trade2 is still booked.
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0),
                            Double.valueOf(prcRegen3.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1),
                            Double.valueOf(prcRegen3.getBidTierLimit(1)), Double.valueOf(2 * getBidTierLimit()));
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2),
                            Double.valueOf(prcRegen3.getBidTierLimit(2)), Double.valueOf(2 * getBidTierLimit()));
                } else {
                    // Offer: 18,003,000 leaves 6,000,000, 11,997,000 and 0. The second offer of
                    // 6,000,000 leaves 5,997,000 in tier 2.
                    double amt = 3 * getOfferTierLimit() + offset;
                    Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);

                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(2 * getOfferTierLimit() - offset));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(0D));


                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1);

                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second offer trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result2, true);

                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0),
                            Double.valueOf(prcRegen2.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1),
                            Double.valueOf(prcRegen2.getOfferTierLimit(1)), Double.valueOf(getOfferTierLimit() - offset));
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2),
                            Double.valueOf(prcRegen2.getOfferTierLimit(2)), Double.valueOf(0D));


                    // Declining the first offer returns 18,003,000: 5,997,000 + 18,003,000 +
                    // 6,000,000 = 30,000,000, which matches the asserted 6,000,000, 12,000,000 and
                    // 12,000,000.
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first offer trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0),
                            Double.valueOf(prcRegen3.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1),
                            Double.valueOf(prcRegen3.getOfferTierLimit(1)), Double.valueOf(2 * getOfferTierLimit()));
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2),
                            Double.valueOf(prcRegen3.getOfferTierLimit(2)), Double.valueOf(2 * getOfferTierLimit()));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromLowestTierWithoutReplenishment");
        }
    }


    /**
     * Three tiers only, no replenishment, regeneration from the highest tier. A large first trade
     * and a one-tier second trade are taken, and then the first is declined. The tier figures show
     * tier 1 and tier 2 drained first and refilled from the top down.
     */
    public void testMultiQuotePriceRegenerationFromHighestTierWithoutReplenishment() {
        init();
        try {
            log("highestNoReplenishParams size : " + highestNoReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            // Index i also picks currencyPairs[i]; even i trades bids and odd i offers.
            for (int i = 0; i < highestNoReplenishParams.size(); i++) {

                PriceRegenerationParameters prcRegenParam = highestNoReplenishParams.get(i);
                log("testPriceRegenerationFromHighestTierWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);


                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // offset is 5,000,000 - 2000 = 4,998,000, based on the bid tier limit for both
                // branches. Bids are therefore 19,998,000 and offers 22,998,000.
                double offset = getBidTierLimit() - 2 * 1000;
                if (i % 2 == 0) {
                    // 15,000,000 + 4,998,000 = 19,998,000. Tiers 1 and 2 give 15,000,000 and tier
                    // 3 gives the last 4,998,000, leaving 10,002,000.
                    double amt = 3 * getBidTierLimit() + offset;
                    Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);

                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0D));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0D));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(3 * getBidTierLimit() - offset));


                    // A second bid of 5,000,000, which can only come out of tier 3.
                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);

                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0),
                            Double.valueOf(prcRegen2.getBidTierLimit(0)), Double.valueOf(0.0));
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1),
                            Double.valueOf(prcRegen2.getBidTierLimit(1)), Double.valueOf(0D));
                    // 10,002,000 - 5,000,000 = 5,002,000, written as 2 × tier limit - offset.
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2),
                            Double.valueOf(prcRegen2.getBidTierLimit(2)), Double.valueOf(2 * getBidTierLimit() - offset));


                    // Declining trade1 returns 19,998,000: 5,002,000 + 19,998,000 = 25,000,000,
                    // asserted as tier 1 at 0, tier 2 at 10,000,000 and tier 3 at 15,000,000. Tier
                    // 1 stays empty because trade2 is still booked.
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0),
                            Double.valueOf(prcRegen3.getBidTierLimit(0)), Double.valueOf(0.0));
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1),
                            Double.valueOf(prcRegen3.getBidTierLimit(1)), Double.valueOf(2 * getBidTierLimit()));
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2),
                            Double.valueOf(prcRegen3.getBidTierLimit(2)), Double.valueOf(3 * getBidTierLimit()));
                } else {
                    // 18,000,000 + 4,998,000 = 22,998,000. Tiers 1 and 2 (18,000,000) empty and
                    // tier 3 keeps 18,000,000 - 4,998,000 = 13,002,000.
                    double amt = 3 * getOfferTierLimit() + offset;
                    Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);



                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0D));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0D));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf( 3 * getOfferTierLimit() - offset));


                    // A second offer of one tier limit, 6,000,000, taken from tier 3, which leaves
                    // 7,002,000.
                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1);

                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second offer trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result2, true);


                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0),
                            Double.valueOf(prcRegen2.getOfferTierLimit(0)), Double.valueOf(0D));
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1),
                            Double.valueOf(prcRegen2.getOfferTierLimit(1)), Double.valueOf(0D));
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2),
                            Double.valueOf(prcRegen2.getOfferTierLimit(2)), Double.valueOf(2 * getOfferTierLimit() - offset));


                    // Declining the first offer returns 22,998,000: 7,002,000 + 22,998,000 =
                    // 30,000,000, asserted as 0, 12,000,000 and 18,000,000.
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first offer trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0),
                            Double.valueOf(prcRegen3.getOfferTierLimit(0)), Double.valueOf(0D));
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1),
                            Double.valueOf(prcRegen3.getOfferTierLimit(1)), Double.valueOf(2 * getOfferTierLimit()));
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2),
                            Double.valueOf(prcRegen3.getOfferTierLimit(2)), Double.valueOf(3 * getOfferTierLimit()));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTierWithoutReplenishment");
        }
    }



    /**
     * Fixed-amount regeneration. Each parameter set takes 1000 less than the trading limit on one
     * side. That side must then grow by exactly the inherited amount per step: full - amt1 +
     * amount after about 2 seconds, and full - amt1 + 2 × amount after about 4.
     */
    public void testMultiQuotePriceRegenerationFixedAmount() {
        init();
        try {
            log("testPriceRegenerationFixedAmount - nettingRegenParams size : " + fixedAmountReplenishParams.size());
            // Index i also picks currencyPairs[i]; even i trades a bid and odd i an offer.
            for (int i = 0; i < fixedAmountReplenishParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam = fixedAmountReplenishParams.get(i);
                log("testPriceRegenerationFixedAmount - prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);


                // Even indexes trade bids, odd ones offers.
                boolean isBid = i % 2 == 0;
                // 29,999,000 with three tiers. A bid leaves 30,000,000 - 29,999,000 = 1000; an
                // offer leaves 36,000,000 - 29,999,000 = 6,999,000.
                double amt1 = getTradingLimit() - 1000;
                // tradingLimit here is the full limit of the traded side, not getTradingLimit();
                // regenerated amounts are added to this base.
                double tradingLimit =  isBid ? getBidLimit() : getOfferLimit();

                //Make the first Trade
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                //After 2 Seconds
                sleepFor(2050L);
                // Read 50 ms past two seconds, so the first step has had time to land; exact
                // equality then requires exactly one step of amount.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen2);

                // Only the traded side is checked; the other side is not read.
                double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit() ;

                // For example, a bid with an amount of 1,000,000 would expect 30,000,000 +
                // 1,000,000 - 29,999,000 = 1,001,000.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit + amount - amt1));

                //After another 2 Seconds
                sleepFor(2050L);
                // Another 2050 ms later; two steps must have run in total.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit() ;

                log("After 2 more seconds : " + prcRegen3);

                // Exactly two steps of amount: full - amt1 + 2 × amount.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit + amount * 2 - amt1));

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFixedAmount");
        }
    }




    /**
     * Fixed-time regeneration spreads the traded amount evenly over the regeneration interval.
     * replenishAmt = amt1 / (interval / frequency), and the checks after about 2 and 4 seconds
     * expect one and then two such steps on the traded side.
     */
    public void testMultiQuotePriceRegenerationFixedTime() {
        init();
        try {

            log("fixedTimeReplenishParams size : " + fixedTimeReplenishParams.size());
            // Index i also picks currencyPairs[i]; even i trades a bid and odd i an offer.
            for (int i = 0; i < fixedTimeReplenishParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam = fixedTimeReplenishParams.get(i);
                // The facade is fetched by its string key and cast; its fixed-time frequency sets
                // the step length used in replenishAmt.
                PriceRegenerationParametersFacade prcRegenParamFacade =
                    (PriceRegenerationParametersFacade) prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);


                boolean isBid = i % 2 == 0;
                // The full limit of the traded side, the base for the expected values.
                double tradingLimit =  isBid ? getBidLimit() : getOfferLimit();
                // 29,999,000 with three tiers.
                double amt1 = getTradingLimit() - 1000;
                // The number of steps is the interval divided by the frequency. For example, an
                // interval of 10 and a frequency of 2 give 5 steps, so each step returns
                // 29,999,000 / 5 = 5,999,800.
                double replenishAmt = amt1 / (prcRegenParam.getInterval() / prcRegenParamFacade.getPeriodicFixedTimeRegenerationFrequency());

                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                //After 2 Seconds
                sleepFor(2050L);
                // Read 50 ms past two seconds; exactly one step must have been added.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen2);

                double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit() ;

                // With the example step, a bid would read 30,000,000 + 5,999,800 - 29,999,000 =
                // 5,999,800.
                assertEquals("limit : " + limit + " prcRegenParam : " + prcRegenParam.getDisplayKey() + " replenishAmt : " + replenishAmt, Double.valueOf(limit), Double.valueOf(tradingLimit + replenishAmt - amt1));

                //After another 2 Seconds
                sleepFor(2050L);
                // Another 2050 ms; two steps must have been added.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit() ;

                log("After 2 more seconds : " + prcRegen3);

                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit + replenishAmt * 2 - amt1));

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFixedTime");
        }
    }

	
	/**
	 * Periodic fixed-amount sets are skipped. For the rest: a trade is taken, about half the
	 * regeneration steps run, and then the quoted tier limits are raised by 2000. After the
	 * remaining steps, the cached event's available limits must equal the full limits of the new
	 * tiers, both before and after the trade is declined.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNettingInterval() {
		init();
		try {
			log("nettingReplenishParams size : "+ nettingReplenishParams.size());
			// Index also picks currencyPairs[index]; even indexes trade bids and odd ones offers.
			for (int index = 0; index < nettingReplenishParams.size(); index++) {
				
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				
				// getFacade returns a general type, hence the cast; a facade of another type would
				// throw and fail the test through the catch below.
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-amount regeneration does not follow the interval timing this test sleeps
				// by, so those sets are left out.
				if(facade.isPeriodicFixedAmountRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;
				double offset = 2000;
				// With more than one tier the trade is tier limit + 2000 (5,002,000 bid or
				// 6,002,000 offer), reaching into a second tier. With one tier it is tier limit -
				// 2000, staying inside the only tier.
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				// Integer division. With interval 10 and frequency 2, regenCount is 5 and
				// initialRegenDone is 5 - 5/2 = 3, the larger half. The first sleep is then 3 × 2
				// × 1000 + 100 = 6100 ms.
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);
				
				// Raised tier limits of 5,002,000 and 6,002,000. With three tiers getLimit turns
				// them into expected totals of 30,012,000 and 36,012,000.
				double newBidTierLimit = getBidTierLimit() + 2000;
				double newOfferTierLimit = getOfferTierLimit() + 2000;

				//APPLY THE RULES WITH SOME HIGHER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				// The raised quote arrives while regeneration is only about half done.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				
				// Read from the shared event cache by org1 and org1Tp1 short names plus the pair,
				// not from the handler.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("After full regeneration. event : " + prcRegenEvent);
				// The available limits must already equal the full new limits, showing the raise
				// is carried through regeneration.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));

				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNettingInterval");
		}
	}


	
	/**
	 * The mirror of the increase test: tier limits are lowered by 2000 halfway through
	 * regeneration. With three tiers the available limits must end at getLimit(4,998,000) =
	 * 29,988,000 and getLimit(5,998,000) = 35,988,000.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNettingInterval() {
		init();
		try {
			log("nettingReplenishParams size : "+ nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {
				
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-amount sets are skipped, as in the increase test.
				if(facade.isPeriodicFixedAmountRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];				
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;
				double offset = 2000;
				// The same sizing as above: tier limit ± 2000 depending on the tier count and
				// side.
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				// Integer division; initialRegenDone is regenCount minus its floor half, for
				// example 3 of 5 steps.
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);
				
				// Lowered tier limits, 4,998,000 and 5,998,000.
				double newBidTierLimit = getBidTierLimit() - 2000;
				double newOfferTierLimit = getOfferTierLimit() - 2000;

				//APPLY THE RULES WITH SOME LOWER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				
				// The event is read from the shared cache by the same key the rules were applied
				// with.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("event : " + prcRegenEvent);

				//ASSERT THE AVAILABLE LIMITS IN THE EVENT				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
				
				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);
				log("After declining the original trade. Event : " + prcRegenEvent);				
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNettingInterval");
		}
	}

	
	/**
	 * The amount-based variant with raised limits. Fixed-time sets are skipped. After the raise,
	 * the test waits a flat 20 seconds instead of the computed remainder, then expects the full
	 * new limits.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNettingAmount() {
		init();
		try {
			log("nettingReplenishParams size : "+ nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {		
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Only fixed-time sets are excluded here, the opposite filter to the interval
				// tests.
				if(facade.isPeriodicFixedTimeRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];				
				org1.setPriceRegenerationParameters(prcRegenParam);			
				
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;			
				double offset = 2000;
				// The same sizing: tier limit + 2000 with several tiers, tier limit - 2000 with
				// one.
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);				
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				// Integer division, as in the interval tests, used only to time the first sleep.
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);

				// Raised tier limits of 5,002,000 and 6,002,000, which give 30,012,000 and
				// 36,012,000 with three tiers.
				double newBidTierLimit = getBidTierLimit() + 2000;
				double newOfferTierLimit = getOfferTierLimit() + 2000;

				//APPLY THE RULES WITH SOME HIGHER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor(1000 * 20);
				
				// Read after the flat 20-second wait; regeneration is expected to have finished by
				// then.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("After full regeneration. event : " + prcRegenEvent);
				// The full new limits are expected once regeneration completes.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
				
				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);				
				log("After declining the original trade. Event : " + prcRegenEvent);
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNettingAmount");
		}
	}


	/**
	 * The amount-based variant with lowered limits. Fixed-time sets are skipped, tier limits drop
	 * by 2000 halfway through regeneration, and after 20 seconds the available limits must equal
	 * getLimit of the lowered tiers.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNettingAmount() {
		init();
		try {
			log("nettingReplenishParams size : "+ nettingReplenishParams.size());
			for (int index = 0; index < nettingReplenishParams.size(); index++) {		
				PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-time sets are skipped.
				if(facade.isPeriodicFixedTimeRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];				
				org1.setPriceRegenerationParameters(prcRegenParam);			
				
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;			
				double offset = 2000;
				// Tier limit ± 2000, as in the tests above.
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);				
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				// Times only the first sleep; the second is a flat 20 seconds.
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);

				// Lowered tier limits, 4,998,000 and 5,998,000.
				double newBidTierLimit = getBidTierLimit() - 2000;
				double newOfferTierLimit = getOfferTierLimit() - 2000;

				//APPLY THE RULES WITH SOME LOWER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor(1000 * 20);
				
				// The shared cache entry for org1, org1Tp1 and the pair.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("After full regeneration. event : " + prcRegenEvent);
				// With three tiers the expected available limits are 29,988,000 and 35,988,000.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
				
				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);				
				log("After declining the original trade. Event : " + prcRegenEvent);
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNettingAmount");
		}
	}

	
	/**
	 * The no-netting version of the interval increase test. Fixed-amount sets are skipped, the
	 * tier limits are raised by 2000 halfway through regeneration, and after the remaining steps
	 * the event must show the full raised limits.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingInterval() {
		
		init();
		try {
			log("noNettingReplenishParams size : "+ noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {		
				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
				
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-amount sets are skipped.
				if(facade.isPeriodicFixedAmountRegeneration()){
					continue;
				}
				
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String ccyPair = currencyPairs[index];				
				org1.setPriceRegenerationParameters(prcRegenParam);			
				
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();				
				testHandler.setPriceRegenerationParameters(prcRegenParam);				
				
				//TAKE THE TRADE
				boolean isBid = index%2==0;			
				double offset = 2000;
				// Tier limit ± 2000 by tier count and side, as in the netting variants.
				double amt1 = (numberOfTiers>1)? (isBid? getBidTierLimit()+offset : getOfferTierLimit()+offset): (isBid? getBidTierLimit()-offset : getOfferTierLimit()-offset);
				Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();				
				
				log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);				
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				// Integer division; the two sleeps together cover regenCount steps plus 250 ms.
				int regenCount = interval / frequency;
				int initialRegenDone = regenCount - regenCount / 2;
				
				//SLEEP FOR HALF REGEN INTERVAL
				sleepFor((initialRegenDone * frequency) * 1000 + 100);

				// Raised tier limits, 5,002,000 and 6,002,000.
				double newBidTierLimit = getBidTierLimit() + 2000;
				double newOfferTierLimit = getOfferTierLimit() + 2000;

				//APPLY THE RULES WITH SOME HIGHER LIMITS
				limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				
				//SLEEP FOR SOME TIME
				sleepFor((regenCount - initialRegenDone) * frequency * 1000 + 150);
				
				// Shared cache lookup by short names and pair.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);				
				
				double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
				double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
				
				log("After full regeneration. event : " + prcRegenEvent);
				// With three tiers, 30,012,000 and 36,012,000 are expected.
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
				
				//DECLINE THE TRADE
				svc.stopPriceRegeneration(trade, testHandler);				
				log("After declining the original trade. Event : " + prcRegenEvent);
				
				assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit), Double.valueOf(getLimit(newBidTierLimit)));
				assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit), Double.valueOf(getLimit(newOfferTierLimit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingInterval");
		}
	}


	/**
	 * Test Multi Quote price regeneration when Trading Limits are decreased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingInterval(){
		// init() first, as in every test.
		init();

		try	{			
			log("noNettingReplenishParams size : "+noNettingReplenishParams.size());
			// Index also picks currencyPairs[index]; even indexes trade bids and odd ones offers.
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);

				// Cast to reach the fixed-amount check on the facade.
				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// Fixed amount regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// The ternary restates index % 2 == 0.
				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				// Tier limit + 2000 with several tiers, tier limit - 2000 with one.
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						// With regenCount 5 this is 3, the larger half, so the first sleep covers
						// three steps plus 100 ms.
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						// Lowered tier limits, 4,998,000 and 5,998,000.
						double newBidTierLimit = getBidTierLimit()-2000;
						double newOfferTierLimit = getOfferTierLimit()-2000;

						// Decrease the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						// Passed while about half the steps remain.
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// Sleeps the remaining steps plus 150 ms before reading the event.
						sleepFor(((regenCount - initialRegenDone)*frequency*1000)+150);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						// The (Double) casts box the primitives, so both sides are compared as
						// Double objects, which is exact equality.
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						// Declines the trade taken at the start of this iteration.
						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingInterval");
		}
	}


	/**
	 * Test Multi Quote price regeneration when Trading Limits are increased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingAmount(){
		// The no-netting amount variant with raised limits. Fixed-time sets are skipped, the
		// limits rise by 2000 halfway through, and after a flat 20 seconds the event must show the
		// full raised limits.
		init();

		try	{			
			log("noNettingReplenishParams size : "+noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-time sets are excluded.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// Fixed time regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				// Tier limit ± 2000 by tier count and side.
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						// The larger half of regenCount, used only for the first sleep.
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						// Raised tier limits, 5,002,000 and 6,002,000.
						double newBidTierLimit = getBidTierLimit()+2000;
						double newOfferTierLimit = getOfferTierLimit()+2000;

						// Increase the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// A flat 20 seconds instead of the computed remainder.
						sleepFor(20000);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						// With three tiers, 30,012,000 and 36,012,000 are expected.
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseNoNettingAmount");
		}
	}


	/**
	 * Test Multi Quote price regeneration when Trading Limits are decreased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingAmount(){
		// The no-netting amount variant with lowered limits. Fixed-time sets are skipped, the tier
		// limits drop by 2000 halfway through, and after 20 seconds the event must show getLimit
		// of the lowered tiers.
		init();

		try	{			
			log("noNettingReplenishParams size : "+noNettingReplenishParams.size());
			for (int index = 0; index < noNettingReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-time sets are excluded.
				if (facade.isPeriodicFixedTimeRegeneration()) {
					// Fixed time regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				// Tier limit ± 2000 by tier count and side.
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						// The larger half of regenCount, for example 3 of 5.
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						// Lowered tier limits, 4,998,000 and 5,998,000.
						double newBidTierLimit = getBidTierLimit()-2000;
						double newOfferTierLimit = getOfferTierLimit()-2000;

						// Decrease the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// A flat 20-second wait before reading the event.
						sleepFor(20000);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						// With three tiers, 29,988,000 and 35,988,000 are expected.
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseNoNettingAmount");
		}
	}


	/**
	 * Test Multi Quote price regeneration when Trading Limits are increased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentInterval(){
		// The independent-liquidity interval variant with raised limits. Fixed-amount sets are
		// skipped, the tier limits rise by 2000 halfway through regeneration, and after the
		// remaining steps the event must show the full raised limits.
		init();

		try	{			
			log("independentReplenishParams size : "+independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-amount sets are excluded.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// Fixed amount regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				// Tier limit ± 2000 by tier count and side.
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						// The larger half of regenCount, used for the first sleep.
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						// Raised tier limits, 5,002,000 and 6,002,000.
						double newBidTierLimit = getBidTierLimit()+2000;
						double newOfferTierLimit = getOfferTierLimit()+2000;

						// Increase the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// The remaining steps plus 150 ms.
						sleepFor(((regenCount - initialRegenDone)*frequency*1000)+150);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						// With three tiers, 30,012,000 and 36,012,000 are expected.
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentInterval");
		}
	}



	/**
	 * Test Multi Quote price regeneration when Trading Limits are decreased prior to Full Price Regeneration.
	 * This test case is used both for Number Of Tiers = 1 and for Number Of Tiers > 1.
	 */
	public void testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentInterval(){
		// The independent interval variant with lowered limits. Fixed-amount sets are skipped, the
		// limits drop by 2000 halfway through, and after the remaining steps the event must show
		// getLimit of the lowered tiers.
		init();

		try	{			
			log("independentReplenishParams size : "+independentReplenishParams.size());
			for (int index = 0; index < independentReplenishParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);

				PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
				// Fixed-amount sets are excluded.
				if (facade.isPeriodicFixedAmountRegeneration()) {
					// Fixed amount regeneration is not covered by this test.
					continue;
				}

				log("prcRegenParam : "+prcRegenParam.getDisplayKey());

				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				boolean isBid = (index%2 == 0) ? true: false;
				double offset = 2000;
				// Tier limit ± 2000 by tier count and side.
				double amt1 = (numberOfTiers > 1) ?
						(isBid ? getBidTierLimit()+offset : getOfferTierLimit()+offset) :
							(isBid ? getBidTierLimit()-offset : getOfferTierLimit()-offset);

						Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

						boolean result1 = svc.startPriceRegeneration(trade, testHandler);
						PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();

						log("After trade, prcRegen : "+prcRegen1+ " isBid : "+isBid);

						assertEquals("TakenTradeLimit. PrcRegenParm : "+prcRegenParam.getDisplayKey(), result1, true);

						// Let half the regeneration happen
						int regenCount = (interval/frequency);
						// The larger half of regenCount, for example 3 of 5.
						int initialRegenDone = regenCount - (regenCount/2);
						sleepFor(initialRegenDone*frequency*1000+100);

						// Lowered tier limits, 4,998,000 and 5,998,000.
						double newBidTierLimit = getBidTierLimit()-2000;
						double newOfferTierLimit = getOfferTierLimit()-2000;

						// Decrease the Trading Limits before the regeneration has finished.
						double [][] limits1 = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());

						// The remaining steps plus 150 ms before the event is read.
						sleepFor(((regenCount - initialRegenDone)*frequency*1000)+150);
						PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
						double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
						double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
						log("After full regeneration. event : "+prcRegenEvent);
						// With three tiers, 29,988,000 and 35,988,000 are expected.
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));

						svc.stopPriceRegeneration(trade, testHandler);
						log("After declining the original trade. Event : "+prcRegenEvent);
						assertEquals("availBidLimit "+availBidLimit,(Double) availBidLimit, (Double)getLimit(newBidTierLimit));						
						assertEquals("availOfferLimit "+availOfferLimit, (Double) availOfferLimit, (Double)getLimit(newOfferTierLimit));
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentInterval");
		}
	}


    /**
     * The independent amount variant with raised limits. The whole body sits inside the if, so
     * fixed-time sets are skipped without a continue. After the raise it waits 20 seconds and
     * expects the full raised limits.
     */
    public void testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentAmount() {
        init();
        try {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            for (int index = 0; index < independentReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
                PriceRegenerationParametersFacade facade =
                    (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                        "PRICE_REGENERATION_PARAMETERS_FACADE");
                // Runs for every set that is not fixed-time.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index % 2 == 0; // Even numbered indexes are bid side trades
                    double offset = 2000d; // Difference between the tier limit and the traded amount

                    // Take a trading limit
                    double limitAmount;
                    // With several tiers the trade reaches 2000 into a second tier; with one tier
                    // it stays 2000 inside it.
                    if (numberOfTiers > 1) {
                        limitAmount = isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset);
                    } else {
                        limitAmount = isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset);
                    }

                    Trade trade = prepareTrade(limitAmount, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                    // Wait for about half of the regenerations, then raise the limits

                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);

                    sleepFor((initialRegenDone * frequency) * 1000 + 100);
                    // Raised tier limits, 5,002,000 and 6,002,000.
                    double newBidTierLimit = getBidTierLimit() + 2000d;
                    double newOfferTierLimit = getOfferTierLimit() + 2000d;

                    // Apply the raised limits
                    limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                    // A flat 20 seconds for the rest of the regeneration.
                    sleepFor(20000);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // With three tiers, 30,012,000 and 36,012,000 are expected.
                    assertEquals("availBidLimit " + availBidLimit,
                        availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit,
                        getLimit(newOfferTierLimit));

                    // Decline the original trade
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit,
                        availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit,
                        getLimit(newOfferTierLimit));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationTradingLimitIncreaseIndependentAmount");
        }
    }


    /**
     * The independent amount variant with lowered limits: fixed-time sets are skipped, the tier
     * limits drop by 2000 halfway through, and after 20 seconds the event must show getLimit of
     * the lowered tiers.
     */
    public void testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentAmount() {
        init();
        try {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            for (int index = 0; index < independentReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
                PriceRegenerationParametersFacade facade =
                    (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                        "PRICE_REGENERATION_PARAMETERS_FACADE");
                // Runs for every set that is not fixed-time.
                if (!facade.isPeriodicFixedTimeRegeneration()) {
                    log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                    String ccyPair = currencyPairs[index];
                    org1.setPriceRegenerationParameters(prcRegenParam);
                    double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                    TestRegenerationHandler testHandler = new TestRegenerationHandler();
                    testHandler.setPriceRegenerationParameters(prcRegenParam);

                    boolean isBid = index % 2 == 0; // Even numbered indexes are bid side trades
                    double offset = 2000d; // Difference between the tier limit and the traded amount

                    // Take a trading limit
                    double limitAmount;
                    // Tier limit ± 2000, by tier count, on the side picked by index parity.
                    if (numberOfTiers > 1) {
                        limitAmount = isBid ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset);
                    } else {
                        limitAmount = isBid ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset);
                    }

                    Trade trade = prepareTrade(limitAmount, isBid, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                    assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                    // Wait for about half of the regenerations, then lower the limits

                    int regenCount = (interval / frequency);
                    int initialRegenDone = regenCount - (regenCount / 2);

                    sleepFor((initialRegenDone * frequency) * 1000 + 100);
                    // Lowered tier limits, 4,998,000 and 5,998,000.
                    double newBidTierLimit = getBidTierLimit() - 2000d;
                    double newOfferTierLimit = getOfferTierLimit() - 2000d;

                    // Apply the lowered limits
                    limits = prepareQuoteLimits(newBidTierLimit, newOfferTierLimit);
                    svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                    // A flat 20-second wait before reading the event.
                    sleepFor(20000);
                    PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().
                        getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                    double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                    double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

                    log("After full regeneration. event : " + prcRegenEvent);
                    // With three tiers, 29,988,000 and 35,988,000 are expected.
                    assertEquals("availBidLimit " + availBidLimit,
                        availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit,
                        getLimit(newOfferTierLimit));

                    // Decline the original trade
                    svc.stopPriceRegeneration(trade, testHandler);

                    log("After declining the original trade. Event : " + prcRegenEvent);
                    assertEquals("availBidLimit " + availBidLimit,
                        availBidLimit, getLimit(newBidTierLimit));
                    assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit,
                        getLimit(newOfferTierLimit));


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationTradingLimitDecreaseIndependentAmount");
        }
    }

    
    /**
     * Builds one parameter set on the spot with a regeneration amount of 1E7, larger than the bid
     * taken. A single regeneration step must be pending right after the trade, and both sides must
     * be full after 20 seconds.
     */
    public void testMultiQuotePriceRegenerationWithGreaterAmount() {
        init();
        try {
            log("Inside testMultiQuotePriceRegenerationWithGreaterAmount");
            // Independent replenishment with a regeneration amount of 1E7
            PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters(
                "test", replenish, lowest, indepedent, 0, frequency, 1E7);
            
            // Only the first currency pair is used; there is no loop in this test.
            String ccyPair = currencyPairs[0];
            org1.setPriceRegenerationParameters(prcRegenParam);
            double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

            TestRegenerationHandler testHandler = new TestRegenerationHandler();
            testHandler.setPriceRegenerationParameters(prcRegenParam);
            // offset is 2,000,000. With several tiers the bid is 7,000,000 (three tiers), with one
            // tier 3,000,000; both are below the 1E7 step.
            double offset = 2000000d;
            // Take a trading limit
            double limitAmount;
            if (numberOfTiers > 1 ) {
                limitAmount = getBidTierLimit() + offset;
            } else {
                limitAmount = getBidTierLimit() - offset;
            }

            Trade trade = prepareTrade(limitAmount, true, ccyPair, org1, org1Tp1);
            boolean result1 = svc.startPriceRegeneration(trade, testHandler);
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
            PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
            // new Integer boxes both sides, so the comparison uses Integer.equals. Exactly 1 is
            // expected because one step of 10,000,000 covers 7,000,000.
            assertEquals("Check regen count. It should be at least one. " + prcRegen1.getPendingRegenerations(),
            new Integer(1), new Integer(prcRegen1.getPendingRegenerations()));

            // After twenty seconds the limits should be fully regenerated
            sleepFor(20000);
            // After 20 seconds the one step must have run and left both sides at exactly their
            // full limits.
            PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
            log("prcRegen after 20 seconds. " + prcRegen2);
            assertEquals("availBidLimit " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), getBidLimit());
            assertEquals("availOfferLimit " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(), getOfferLimit());
            
            
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithGreaterAmount");
        }
    }


    /**
     * Without replenishment no regeneration steps may be queued: a bid of one tier limit must
     * leave getPendingRegenerations() at 0. The trade's accepted flag is not asserted.
     */
    public void testMultiQuotePriceRegenerationPendingRegenerationsCountWithoutReplenishment() {
        init();
        try {
            log("nettingRegenParams size : " + noNettingRegenParams.size());
            // Walks noReplenishRegenParams by position, also picking currencyPairs[index].
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam =
                    (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];

                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // One bid tier limit, 5,000,000.
                Trade trade = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                // Zero pending steps is the whole check for each set.
                assertEquals("Pending Regenerations count should be zero.  " + prcRegen1.getPendingRegenerations(),
                    new Integer(0), new Integer(prcRegen1.getPendingRegenerations()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationPendingRegenerationsCountWithoutReplenishment");
        }
    }


    /**
     * Fixed-amount step counting. For five pairs of regeneration and replenish amounts, the
     * pending count right after the trade must equal ceil((replenish - 0.001) / step). After that
     * many periods plus 100 ms, no step may remain and neither side may exceed its full limit by
     * more than 0.001.
     */
    public void testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount() {
        init();
        // Paired by index with replenishAmounts; both arrays hold five values, and currencyPairs
        // needs at least five entries for this loop.
        double[] regenAmounts = {1122.34, 2300.56, 3000d, 4000d, 7878.98};
        double[] replenishAmounts = {3456.66, 4567.77, 3000.02, 4000.01, 4678.9};
        try {
            for (int index = 0; index < regenAmounts.length; index++) {
                log("Inside testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount");
                double regenAmt = regenAmounts[index];
                double replenishAmt = replenishAmounts[index];
                // Built per pair, with regenAmt as the amount passed in the last position.
                PriceRegenerationParameters prcRegenParam = preparePriceRegenerationParameters(
                    "test", replenish, lowest, indepedent, 0, frequency, regenAmt);
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // The 0.001 lets a remainder of 0.001 or less count as no extra step. For example:
                // 3456.66 / 1122.34 → 4; 4567.77 / 2300.56 → 2; 3000.02 / 3000 → 2, since 0.02 is
                // above the allowance; 4678.9 / 7878.98 → 1.
                int regenCount = (int) Math.ceil((replenishAmt - 0.001)/ regenAmt);
                log("Calculated regen count : " + regenCount
                    + " replenishAmt : " + replenishAmt + " regenAmt : " + regenAmt);
                // The bid is the replenish amount, so it must be restored in regenCount steps.
                Trade trade = prepareTrade(replenishAmt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                // The pending count must match the computed regenCount exactly.
                assertEquals("Check regen count. " + prcRegen1.getPendingRegenerations(), new Integer(regenCount),
                new Integer(prcRegen1.getPendingRegenerations()));
                // One frequency period per step plus 100 ms, in milliseconds. For example, 4 steps
                // with a 2-second frequency give 8100 ms.
                sleepFor(regenCount * frequency * 1000 + 100);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("prcRegen after 20 seconds. " + prcRegen2);
                // Only an upper bound is checked: the bid may sit below full, but not more than
                // 0.001 above it.
                assertEquals("availBidLimit " + prcRegen2.getBidLimit(), true, (prcRegen2.getBidLimit() -
                    getBidLimit()) <= 0.001);
                assertEquals("availOfferLimit " +
                    prcRegen2.getOfferLimit(), true, (prcRegen2.getOfferLimit() - getOfferLimit()) <= 0.001);
                // All steps must have run.
                assertEquals("Check regen count. " + prcRegen2.getPendingRegenerations(), new Integer(0),
                    new Integer(prcRegen2.getPendingRegenerations()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFixedAmountPendingRegenerationsCount");
        }
    }


    /**
     * Quotes every currency pair for org1/org1Tp1 and for org2/org2Tp1, each with its own
     * parameter set. It then checks the event cache's view: two providers, one trading party for
     * org1, and one entry per currency pair for each counterparty pair.
     */
    public void testMultiQuotePriceRegenerationEventCache() {
        init();
        try {
            // size is the number of currency pairs and also the expected count for each
            // counterparty pair below.
            int size = currencyPairs.length;
            for (int index = 0; index < size; index++) {
                String ccyPair = currencyPairs[index];
                // The same parameter set goes on org1 on every pass; only the pair changes.
                org1.setPriceRegenerationParameters(noReplenishHighestNettingInterval);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            }

            for (int index = 0; index < size; index++) {
                String ccyPair = currencyPairs[index];
                // org2 gets a different parameter set from org1.
                org2.setPriceRegenerationParameters(noReplenishHighestNettingAmt);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org2, org2Tp1, ccyPair, limits[0], limits[1], isMultiTier());
            }

            // Collections from the cache are used raw; only their sizes are checked.
            Collection providers = PriceRegenerationEventCacheC.getInstance().getProviders();
            log("providers : " + providers);
            assertEquals("Number of providers", new Integer(2), new Integer(providers.size()));

            // Trading parties are looked up by the provider's short name.
            Collection tradingParties = PriceRegenerationEventCacheC.getInstance().getTradingParties(org1.getShortName());
            log("trading parties : " + tradingParties);
            assertEquals("trading parties", new Integer(1), new Integer(tradingParties.size()));

            // Currency pairs are looked up by provider and trading party short names; both
            // counterparty pairs must list every quoted pair.
            Collection org1CcyPairs = PriceRegenerationEventCacheC.getInstance().
                getCurrencyPairs(org1.getShortName(), org1Tp1.getShortName());
            Collection org2CcyPairs = PriceRegenerationEventCacheC.getInstance().
                getCurrencyPairs(org2.getShortName(), org2Tp1.getShortName());
            log("org1CcyPairs : " + org1CcyPairs + " org2CcyPairs : " + org2CcyPairs);
            assertEquals("Number of org1CcyPairs", new Integer(size), new Integer(org1CcyPairs.size()));
            assertEquals("Number of org2CcyPairs", new Integer(size), new Integer(org2CcyPairs.size()));
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationEventCache");
        }
    }


    /**
     * One tier, 1E7 quoted per side, no netting and no replenishment. A 4E6 bid leaves both sides
     * at 6E6, a further 2E6 bid leaves 4E6, and a 3E6 offer leaves 1E6. Declining the first bid
     * returns its 4E6 to both sides, giving 5E6.
     */
    public void testMultiQuotePriceRegenerationSingleTierNoNettingWithoutReplenishment() {
        init();
        // The tier count changes for this test only and is set back to 3 at the end; the expected
        // values here come from the local limit, not from getLimit.
        setNumberOfTiers(1);
        try {
            log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());
            // Index also picks currencyPairs[index] for this parameter set.
            for (int index = 0; index < noNettingNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(index);

                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                // 1E7 is the per-tier quote on both sides; with one tier it is also each side's
                // total.
                double limit = 1E7;
                double[][] limits = prepareQuoteLimits(limit, limit);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                //deduct 4 million from one side
                double amt1 = 4E6;
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);

                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                    result1, true);
                // Without netting the bid reduces both sides: 1E7 - 4E6 = 6E6.
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), prcRegen1.getBidLimit(), (limit - amt1));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), prcRegen1.getOfferLimit(), (limit - amt1));


                //Now deduct another 2 million from bid side
                double amt2 = 2E6;
                // A second bid of 2E6 leaves 4E6 on each side.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, true, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                    result2, true);
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), prcRegen2.getBidLimit(), (limit - amt1 - amt2));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), prcRegen2.getOfferLimit(),
                    (limit - amt1 - amt2));

                //deduct 3 million from offer
                double amt3 = 3E6;
                // An offer of 3E6 also reduces both sides, leaving 1E6.
                boolean result3 = svc.startPriceRegeneration(prepareTrade(amt3, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen3);
                assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : "
                    + prcRegenParam.getDisplayKey(), result3, true);
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), prcRegen3.getBidLimit(), (limit - (amt1 + amt2 + amt3)));
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), prcRegen3.getOfferLimit(), (limit - (amt1 + amt2 + amt3)));

                // Only the first 4E6 bid is declined; the 2E6 bid and the 3E6 offer stay booked.
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
                log("After decline trade, prcRegen : " + prcRegen4);
                // 1E7 - 2E6 - 3E6 = 5E6 on each side.
                assertEquals("Bid limit : " + prcRegen4.getBidLimit(), prcRegen4.getBidLimit(), (limit - amt2 - amt3));
                assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), prcRegen4.getOfferLimit(), (limit - amt2 - amt3));

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationSingleTierNoNettingWithoutReplenishment");
        }
        // Puts the tier count back to the three tiers that the tier-specific tests in this class
        // check for.
        setNumberOfTiers(3);
    }


    /**
     * Test that a new quote with lower limits does not invoke the handler again while regeneration is pending.
     */
    public void testMultiQuotePriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit() {
        // A quote at 5000 per tier, a 2000 bid, then a quote at 3000 per tier while regeneration
        // is pending. The handler must have been called exactly once after the trade and still
        // exactly once after the lower quote.
        init();
        // Three tiers are set explicitly before any quote is built.
        setNumberOfTiers(3);
        int index = 0;
        try {
            // Walks replenishRegenParams by position, also picking currencyPairs[index].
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
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
            
                
                /*
                 * 2. A trade takes 2000.
                 */
                Trade trade = prepareTrade(2000d, /*Mine=*/true, ccyPair,org1,org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
                // One handler call after the trade.
                assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(), new Integer(testHandler.getHandlerInvocations()),new Integer(1));
                // Regeneration must be pending, so the later quote arrives mid-regeneration.
                assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(), testHandler.getPriceRegeneration().getPendingRegenerations() > 0, true);
               
                /*
                 * 3. New Quote comes with lower limits. e.g. 3000.
                 */
                double[][] limits1 = prepareQuoteLimits(3000d, 3000d);
                // The lower quote arrives while steps are still pending.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits1[0], limits1[1], isMultiTier());
                assertEquals("Handler pending regens. " + testHandler.getPriceRegeneration().getPendingRegenerations(), testHandler.getPriceRegeneration().getPendingRegenerations() > 0, true);
                // Still exactly one call: the lower quote must not notify the handler by itself.
                assertEquals("Handler invocations. " + testHandler.getHandlerInvocations(),new Integer(testHandler.getHandlerInvocations()),new Integer(1));
          
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithReplenishment_HandlerInvocationOnLowerNewTradingLimit");
        } 
        // Sets three tiers again; outside a finally, so it runs only when the method reaches the
        // end normally.
        setNumberOfTiers(3);
    }


    /**
     * Test that the event keeps matching tier counts in trading and available limits when the number of tiers changes.
     */
    public void testMultiQuotePriceRegenerationWithReplenishment_TierChangeDuringPriceRegeneration() {
        // While regeneration is active, the tier count changes to 2 and then 4 between quotes.
        // After each quote the cached event must have as many bid and offer tiers in its available
        // limits as in its trading limits.
        init();
        setNumberOfTiers(3);
        int index = 0;
        try {
            // Walks replenishRegenParams by position, also picking currencyPairs[index].
            for(;index < replenishRegenParams.size();index++) {
                /*
                 * 1. 1st Quote comes. Bid Limit = 5000. Offer Limit = 5000.
                 * 2. A trade takes 4000.
                 * 3. Another Quote comes with a different number of tiers.
                 */
                
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // First quote at 5000 per tier with three tiers.
                double[][] limits = prepareQuoteLimits(5000d, 5000d);
                // 1st Quote comes.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
            
                
                /*
                 * 2. A trade takes 4000.
                 */
                Trade trade = prepareTrade(4000d, /*Mine=*/true, ccyPair,org1,org1Tp1);
                // A 4000 bid starts regeneration before the tier count changes.
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
               
                /*
                 * 3. New Quote comes with the number of tiers changed to 2.
                 */

                // Re-Apply Trading limits again.
                setNumberOfTiers(2);
                // This quote is built after the switch to two tiers.
                double[][] limits1 = prepareQuoteLimits(4000d, 4000d);
                svc.applyPriceRegenerationRules(org1, org1Tp1,ccyPair, limits1[0], limits1[1], isMultiTier());
                // Re-read from the shared cache after each quote, since the check is on the event
                // itself.
                PriceRegenerationEvent prcRegenEvent1 = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                // Check that the tiers is changed correctly.
                assertEquals("event should have exact number of bid tiers in trading and available.", prcRegenEvent1.getTradingLimits().getBidTiers().length, prcRegenEvent1.getAvailableTradingLimits().getBidTiers().length);
                assertEquals("event should have exact number of offer tiers in trading and available.", prcRegenEvent1.getTradingLimits().getOfferTiers().length, prcRegenEvent1.getAvailableTradingLimits().getOfferTiers().length);
                
                /*
                 * 4. New Quote comes with the number of tiers changed to 4.
                 */
                // Re-Apply Trading limits again.
                setNumberOfTiers(4);
                // This quote is built after the switch to four tiers, at 3000 per tier.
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
            // In finally, so three tiers are restored even after an exception or an assertion
            // failure.
            setNumberOfTiers(3);
        }
    }

    
    /**
     * Turns on a 5000 ms rapid-fire window for each replenishing set. A 4000 bid against
     * 5000-per-tier limits must start the window with the handler called at most once. Only after
     * the window closes may a second call arrive, making exactly two.
     */
    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit() {
        init();
        int index = 0;
        try {
            // Walks replenishRegenParams by position, also picking currencyPairs[index].
            for(;index < replenishRegenParams.size();index++) {
                int rapidFirePeriod = 5000;
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                // These setters change the parameter object held in replenishRegenParams itself,
                // so the rapid-fire settings stay on it after this test.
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
                // The flag is checked both on the handler's PriceRegeneration and through the
                // service query for the same key.
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
                // At most one call so far: notifications are held back during the window.
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Wait for that rapid fire period should be half done.
                sleepFor(200 + (rapidFirePeriod/2));
                // 200 ms past half the window, the count must not have grown.
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Wait for that rapid fire period should be over.
                sleepFor(200 + (rapidFirePeriod/2));
                // Read again 5.4 seconds after the trade (2 × (200 + 2500) ms), past the 5-second
                // window.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // Exactly two calls once the window has closed.
                assertEquals("Handler invocations should not be 2. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit");
        }
    }

    
    /**
     * The same 5000 ms window, with 5,000,000-per-tier limits and a 4,000,000 bid. Undoing the
     * trade halfway through the window must end rapid fire at once and bring the handler count to
     * exactly two.
     */
    public void testMultiQuotePriceRegenerationWithRapidFireUndoTakingTradingLimit() {
        init();
        int index = 0;
        try {
            for(;index < replenishRegenParams.size();index++) {
                int rapidFirePeriod = 5000;
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                // Changes the shared parameter object, as in the previous test.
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
                // At most one call while the window is open.
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Wait for that rapid fire period should be half done.
                sleepFor(200 + (rapidFirePeriod/2));
                // Halfway through the window the count must not have grown.
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Undo the Trade
                svc.stopPriceRegeneration(trade, testHandler);
                // Read straight after the undo, without waiting for the window to expire.
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("Undo Taking Trading limit. " + "prcRegen=" + prcRegen2 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // Exactly two calls: the undo ends the window and notifies at once.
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
        // Takes the full trading limit, then quotes tier limits 10,000 higher and checks through
        // checkQuoteLimitsAfterApplyingRegeneratedLimits that the quote matches the regenerated
        // limits. After 2.1 seconds a 1,000,000 bid must fit, and a quote back at the original
        // limits must then leave no room for the original trade. Finally every handler needs more
        // than three calls after 20 seconds.
        init();
        List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            // Walks replenishRegenParams by position, also picking currencyPairs[index].
            for(int index = 0;index < replenishRegenParams.size();index++) {
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();	
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // Kept for the invocation check after the loop.
                handlers.add(testHandler);
            
                // The full trading limit, 30,000,000 with three tiers.
                Trade trade = prepareTrade(getTradingLimit(), /*Mine=*/true, ccyPair,org1,org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result1,true);                          
               
                // Next quote comes with higher limits.
                double[][] limits1 = prepareQuoteLimits(getBidTierLimit() + 10*1000, getOfferTierLimit() + 10*1000);
                svc.applyPriceRegenerationRules(org1, org1Tp1,ccyPair, limits1[0], limits1[1], isMultiTier());
                
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                // Builds a PriceRegeneration from the cached event so the quote arrays can be
                // compared with it.
                PriceRegeneration prcRegen = preparePriceRegeneration(prcRegenEvent);
                // The helper's boolean result must be true.
                assertEquals("Check quote with price regeneration values.", checkQuoteLimitsAfterApplyingRegeneratedLimits(limits1, prcRegen),true);
                
                // Wait for 2 Seconds.
                sleepFor(2100);
                // The total limit should be back by now. So that we can take another trade.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(1000000, /*Mine=*/true, ccyPair,org1,org1Tp1), testHandler);
                // The test expects at least 1,000,000 to be available again after 2.1 seconds.
                assertEquals("Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                
                double[][] limits2 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                // The original tier limits quoted again.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits2[0], limits2[1], isMultiTier());
                // The full-size original trade must now be refused.
                boolean result3 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(),result3,false);                          
            }  
            // Check to see the number of handler invocations.
            sleepFor(20000);
            for(MessageHandler handler : handlers) {
                TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
                log("testMultiQuotePriceRegenerationWithReplenishmentWithTradingLimitChange - handler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
                // More than three calls, at least four, per handler after the 20-second wait.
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
        // Rapid fire enabled on the no-replenish sets. After a 4000 bid, neither the handler's
        // PriceRegeneration nor the service may report a rapid-fire period, and the handler must
        // be called exactly once across the whole 5.4 seconds.
        init();
        int index = 0;
        try {
            // Walks noReplenishRegenParams by position, also picking currencyPairs[index].
            for(;index < noReplenishRegenParams.size();index++) {
                int rapidFirePeriod = 5000;
                PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                // Changes the shared parameter object in noReplenishRegenParams.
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
                // No window is opened for these sets even with the flag on.
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // Half the nominal window plus 200 ms.
                sleepFor(200 + (rapidFirePeriod/2));
                assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
                
                // The full nominal window has passed by this point.
                sleepFor(200 + (rapidFirePeriod/2));
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // Exactly one call: nothing is held back and nothing is sent later.
                assertEquals("Handler invocations should be just 1. " + testHandler.getHandlerInvocations(),testHandler.getHandlerInvocations() == 1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment");
        }
    }


    /**
     * Test price regeneration trading limit change with rounding during replenishment.
     */
    public void testMultiQuotePriceRegenerationTradingLimitChangeWithRoundingDuringReplenishment() {
        // Quotes 5,123,434 with one tier, takes half on one side, then sends two new quotes. The
        // first differs by less than the rounding step and must leave the event's trading limit
        // unchanged. The second is one full rounding step higher and must replace it.
        init();
        // One tier, so the event's first bid tier limit holds the whole quoted amount.
        setNumberOfTiers(1);
        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;
        try {
            //test only replenish params       
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            // Walks nettingReplenishParams, also picking currencyPairs[i].
            for (int i = 0; i < nettingReplenishParams.size(); i++) {

                prcRegenParam = nettingReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                // set price regen parameters
                org1.setPriceRegenerationParameters(prcRegenParam);

                // set trading limit
                double tierLimit = 5123434.00d;
                // The rounding factor comes from the live configuration, so the expected values
                // follow whatever it is set to.
                int roundingFactor = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().getTierLimitRoundingFactor();
                // For example, if pow10(roundingFactor) is 1000, then 5,123,434 / 1000 rounds to
                // 5123 and roundedTier is 5,123,000.
                double roundedTier = (Math.round(tierLimit / MathUtil.pow10(roundingFactor)) * MathUtil.pow10(roundingFactor));
                log("RoundedTier = " + roundedTier);
                // The change is (5,123,434 - 5,123,000) - 1000 = -566 in that example, so
                // newTierLimit is 5,122,868. It rounds to the same 5,123,000 and must leave the
                // event unchanged.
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
                // Half the tier, 2,561,717, on the side picked by parity.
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
                // The event still holds the raw 5,123,434 first quoted, not a rounded figure.
                assertEquals("Event limits should be unchanged.", Double.valueOf(tierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

                //New limit outside rounding limit boundaries
                newTierLimit = tierLimit + MathUtil.pow10(roundingFactor);
                // One full step higher, 5,124,434 in the example, which rounds to 5,124,000 and so
                // must replace the event's trading limit.
                log("new quote tier = " + newTierLimit);
                newDealableLimits = prepareQuoteLimits(newTierLimit, newTierLimit);
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], newDealableLimits[1], isMultiTier());

                //as replenishment is in place, new limits should skip the old one and be set at newTierLimit
                event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
                log("New quote limits within rounding limits event : " + event);
                // The event must now hold the unrounded new quote.
                assertEquals("Event limits should changed.", Double.valueOf(newTierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationTradingLimitChangeWithRoundingDuringReplenishment");
        }
        // Sets three tiers again after the loop.
        setNumberOfTiers(3);
    }


    /**
     * Test price regeneration frequent trading limit change with replenishment.
     */
    public void testMultiQuotePriceRegenerationFrequentTradingLimitChangeWithReplenishment() {
        // Ten quotes 300 ms apart, each one rounding step above the last, arrive during
        // replenishing regeneration. Each must replace the event's trading limit, and the handler
        // must be called more than once in all.
        init();

        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;

        try {

            // Built here with a regeneration amount of 1,000,000 in the last position, the same
            // position that carries 1E7 and the fixed amounts in other tests.
            prcRegenParam = preparePriceRegenerationParameters("replenishLowestNoNettingAmt", replenish, lowest, noNetting, 0, frequency, 1000000d);
            log("prcRegenParam : " + prcRegenParam.getDisplayKey());

            // Only the first currency pair is used.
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

            // Half of 5,123,434, a bid of 2,561,717.
            Trade trade = prepareTrade(tierLimit / 2d, true, ccyPair, org1, org1Tp1);

            boolean result = svc.startPriceRegeneration(trade, testHandler);
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After trade, prcRegen : " + prcRegen);
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

            // Read from the live configuration, as in the rounding test.
            int roudingFactor = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().getTierLimitRoundingFactor();

            // Starts one rounding step above the first quote, so every quote in the loop is
            // outside the rounding band of the one before.
            double newTierLimit = tierLimit + MathUtil.pow10(roudingFactor);

            // set trading limit change
            // change the quote, should allow it and raise a new event
            for (int i = 0; i < 10; i++) {
                // 300 ms between quotes, about 3 seconds across the loop.
                sleepFor(300);

                log("new quote tier = " + newTierLimit);
                double[][] newDealableLimits = prepareQuoteLimits(newTierLimit, newTierLimit);

                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], newDealableLimits[1], isMultiTier());

                //as replenishment is in place, new limits should be applicable
                PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1
                        .getShortName(), ccyPair);
                log("New quote limits within rounding limits event : " + event);
                // Each new quote must replace the event's trading limit exactly.
                assertEquals("Event limits should changed.", Double.valueOf(newTierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

                // One more step for the next pass.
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
        // During replenishing regeneration a quote with 0 on the bid tiers arrives. The event must
        // record 0 as its trading limit and the handler must not be called for it. A quote back at
        // the original limit then restores the event's limit.
        init();

        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;

        try {

            // The same locally built parameter set as the frequent-change test.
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

            // Half of 5,123,434 on the bid side.
            Trade trade = prepareTrade(tierLimit / 2d, true, ccyPair, org1, org1Tp1);

            boolean result = svc.startPriceRegeneration(trade, testHandler);
            PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
            log("After trade, prcRegen : " + prcRegen);
            log("handler.invocations after trade =" + testHandler.getHandlerInvocations());
            assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

            // start price regeneration. Replenishment is in place.
            // Unsupported limits, 0 tier limit
            double[][] newDealableLimits = prepareQuoteLimits(0d, 0d);
            // Only the bid array carries zeros; the offer side is passed the original
            // dealableLimits[1].
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], dealableLimits[1], isMultiTier());

            // 300 ms for the zero quote to settle before the event is read.
            sleepFor(300);

            PriceRegenerationEvent event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
            log("New quote limits with unsupported quote : " + event);
            // The zero bid quote is stored as the event's trading limit.
            assertEquals("Event limits should changed.", Double.valueOf(0d), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

            log("handler.invocations after unsupported rates=" + testHandler.getHandlerInvocations());

            // number of invocations should one, one trade.
            assertEquals("Handler invocations." + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 1, true);

            newDealableLimits = prepareQuoteLimits(tierLimit, tierLimit);
            // The original limits quoted again.
            svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, newDealableLimits[0], newDealableLimits[1], isMultiTier());

            event = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);
            log("New quote limits with supported quote : " + event);
            // The event's trading limit is back at 5,123,434.
            assertEquals("Event limits should changed.", Double.valueOf(tierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

            log("handler.invocations after supported rates=" + testHandler.getHandlerInvocations());

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationUnsupportedTradingLimitChangeWithReplenishment");
        }
    }


    /**
     * Checks the edge of the acceptance tolerance. A bid 10 above trading limit + tolerance is
     * refused, and an offer 10 below it is accepted.
     */
    public void testMultiQuoteAcceptanceTolerance() {
        init();

        try {
            PriceRegenerationParameters prcRegenParam;
            TestRegenerationHandler testHandler;

            log("testMultiQuoteAcceptanceTolerance - regenParams size : " + this.regenParams.size());
            // Walks regenParams by position, also picking currencyPairs[i].
            for (int i = 0; i < this.regenParams.size(); i++) {

                prcRegenParam = (PriceRegenerationParameters)this.regenParams.toArray()[i];
                // Type-0 sets are skipped, as in the first test.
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
                    // Refused, so the bid side keeps its full limit.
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


    /**
     * With a 5000 ms rapid-fire window, two 4000 bids sharing order id 1000 must both be accepted.
     * A third bid under order 1001 must be refused while the window is open. Once the window
     * closes the handler count must be exactly three.
     */
    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder() {
        init();

        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;

        try {

            for (int i = 0; i < replenishRegenParams.size(); i++) {

                // The window in milliseconds, passed to setRapidFirePeriod below.
                int rapidFirePeriod = 5000; // 5 seconds
                prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[i];
                // Changes the shared parameter object in replenishRegenParams.
                prcRegenParam.setRapidFireEnabled(true);
                prcRegenParam.setRapidFirePeriod(rapidFirePeriod);

                String ccyPair = currencyPairs[i];

                // set price regen parameters
                org1.setPriceRegenerationParameters(prcRegenParam);

                // set trading limit
                double[][] dealableLimits = prepareQuoteLimits(5000, 5000);
                // 5000 quoted per tier on each side.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, dealableLimits[0], dealableLimits[1], isMultiTier());

                // Test the reservation of the Trade Limit
                testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // A single quote, with rate id G100, is accepted by all three trades below.
                Quote q = DealingFactory.newQuote();
                q.setRateId("G100");

                // Take trade from limit first trade with same orderId
                Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                // The first request carries order id 1000 and is linked both ways with its trade
                // and with a parent order of the same id through setParentOCORequest.
                Request request = new RequestC();
                request.setAcceptedQuote(q);
                request.setOrderId("1000");
                request.setTrade(trade);
                trade.setRequest(request);
                Request order = new RequestC();
                order.addChildRequest(request);
                request.setParentOCORequest(order);
                order.setOrderId("1000");

                // The first 4000 bid opens the window.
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
                // The second request joins the same parent order, this time through
                // setParentRequest, with the same order id 1000.
                request = new RequestC();
                request.setAcceptedQuote(q);
                request.setOrderId("1000");
                request.setTrade(trade);
                trade.setRequest(request);
                order.addChildRequest(request);
                request.setParentRequest(order);

                // A second 4000 bid inside the window, under the same order.
                result = svc.startPriceRegeneration(trade, testHandler);
                prcRegen = testHandler.getPriceRegeneration();
                log("Taken trading limit. prcRegen=" + prcRegen);
                assertEquals("Should allow the trade. result2=" + result, result, true);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

                // check rapid fire
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(
                        org1, org1Tp1, ccyPair), true);

                // Fewer than three calls after two trades.
                assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(), testHandler
                        .getHandlerInvocations() < 3, true);

                // Take trade from limit third trade with different order id
                // this should fail, system in rapid fire
                Trade differentTrade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
                // The third trade has its own parent order with id 1001.
                Request differentRequest = new RequestC();
                differentRequest.setAcceptedQuote(q);
                differentRequest.setOrderId("1001");
                differentRequest.setTrade(differentTrade);
                differentTrade.setRequest(differentRequest);
                Request differentOrder = new RequestC();
                differentOrder.addChildRequest(differentRequest);
                differentRequest.setParentOCORequest(differentOrder);
                differentOrder.setOrderId("1001");

                // A different order inside the window must be refused.
                boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("Taken trading limit. prcRegen=" + prcRegen3);
                assertEquals("Should not allow the trade. result3=" + result3, result3, false);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);

                // check rapid fire
                assertEquals("PriceRegen should show in rapid fire period. " + prcRegen3.isRapidFirePeriod(), prcRegen3.isRapidFirePeriod(), true);
                assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(
                        org1, org1Tp1, ccyPair), true);
                // The refused trade must not add calls beyond two.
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
                // After 5.4 seconds the window must be over on both views.
                assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);
                assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc
                        .isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
                // Exactly three calls in all once the window has closed.
                assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() == 3, true);



            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimit");
        }
    }


    /**
     * After the full trading limit is taken, the trade's counterparties and organization are
     * switched to org2 before it is undone. The assertion then expects org1/org1Tp1 to be out of
     * price regeneration for the pair.
     */
    public void testMultiQuotePriceRegenerationUndoTakingTradeLimitsWithTradeParametersChange() {
        init();

        PriceRegenerationParameters prcRegenParam;
        TestRegenerationHandler testHandler;

        try {
            // Walks regenParams by position, also picking currencyPairs[i].
            for (int i = 0; i < this.regenParams.size(); i++) {

                prcRegenParam = (PriceRegenerationParameters)this.regenParams.toArray()[i];

                // replenish not allowed for undo
                if (0 == prcRegenParam.getType()) {
                    // Type-0 sets are skipped.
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

                // The full trading limit must be taken before the undo.
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

                // Undo Trade limit

                trade.setCounterpartyB(org2Tp1);
                // Both counterparties are set to org2Tp1 and the organization to org2.
                trade.setCounterpartyA(org2Tp1);
                trade.setOrganization(org2);
                // org2 gets the same parameter set, so the changed trade refers to an organization
                // that has parameters.
                org2.setPriceRegenerationParameters(prcRegenParam);

                // The undo is given the altered trade; the check below still asks about the
                // original org1 key.
                svc.stopPriceRegeneration(trade, testHandler);

                assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(), svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationUndoTakingTradeLimits");
        }
    }


	/*
	 * Test cases for Rapid Fire feature.
	 */

	/*
	 * The test case verifies following scenarios
	 * 1. When rapid fire flag is set to enable on price regen parameter,
	 *    at the time of price regen start, rapid fire timer is created.
	 * 2. When the timers of the price regen event are cancelled,
	 *    the event stays in rapid fire period and further trades are accepted.
	 */
    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer() {
		// For each replenishing set with a 5000 ms window, takes a 4000 bid and waits half the
		// window. It then cancels the event's three timer tasks directly, so nothing timer-driven
		// ends the period; 5.2 seconds later the event must still report rapid fire, and a further
		// 4000 bid must be accepted.
		init();
		int index = 0;
		try {
			for (; index < replenishRegenParams.size(); index++) {
				final int rapidFirePeriod = 5*1000;  //5 seconds
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				// Changes the shared parameter object in replenishRegenParams.
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				double[][] limits = prepareQuoteLimits(5000, 5000);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// Take bid trading limit
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
				// 200 ms past half the window.
				sleepFor(200+rapidFirePeriod/2); //waiting for half of rapid fire period
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
				// The cached event owns the timer tasks that are cancelled below.
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
							org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// cancel timers
				if (prcRegenEvent.getBidPriceRegenerationTimerTask()!=null) {
					// Each task is cancelled only if the event holds one.
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getRapidFireTimerTask()!=null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				// Well past the nominal window; with the timers cancelled the period must not have
				// ended.
				sleepFor(200+rapidFirePeriod); // rapid fire period is still not over
				assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(), prcRegenEvent.isRapidFirePeriod(), true);
				// Take bid trading limit
				trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// A new trade while the period is still marked as open.
				boolean result2 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should be in rapid fire period. "  + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service should be in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				// Accepted, because it is treated as part of the open rapid-fire period.
				assertEquals("Trade should not be rejected.", result2, true);

			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer");
		}
    }


	/*
	 * The test case verifies following scenario
	 * After the timers of the price regen event are cancelled and the rapid fire
	 * period is over, the monitoring thread ends the rapid fire period.
	 */
    public void testMultiQuotePriceRegenerationRapidFireWithMonitoringThread() {
		// Runs for the first replenishing set only; it is an if, not a loop. After the timers are
		// cancelled and the window has passed, it waits twice the configured monitoring interval
		// plus one second and expects rapid fire to have been cleared.
		init();
		try {
			int index = 0;
			// Skipped entirely when replenishRegenParams is empty.
			if (index < replenishRegenParams.size()) {
				final int rapidFirePeriod = 5*1000;  //5 seconds
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				double[][] limits = prepareQuoteLimits(5000, 5000);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
	
				// Take bid trading limit
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
				sleepFor(200+rapidFirePeriod/2); // waiting for half of rapid fire period
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
							org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// cancel timers
				if (prcRegenEvent.getBidPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getRapidFireTimerTask()!=null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				sleepFor(200+rapidFirePeriod); // rapid fire period is still not over
				// Still open at this point, because the timers were cancelled.
				assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(), prcRegenEvent.isRapidFirePeriod(), true);

				// Twice the configured monitoring interval is taken as the wait.
				long sleepDelay = 
					PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().
						getPriceRegenerationEventMonitoringInterval()*2;
				// The extra 1000 gives the monitor time for a pass after the window has ended.
				sleepFor(sleepDelay+1000); // rapid fire period is over and monitoring thread has to clean up rapid fire timer
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				// Rapid fire must now be off on both views.
				assertEquals("PriceRegen should not be in rapid fire period. "  + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should be in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
	
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationRapidFireWithMonitoringThread");
		}
    }


	/*
	 * The test case verifies following scenario
	 * The active price regeneration is deleted by monitoring thread
	 */
    public void testMultiQuotePriceRegenerationWithMonitoringThread() {
		// For the first replenishing set only: after a 4000 bid, all three of the event's timer
		// tasks are cancelled. Waiting two monitoring intervals must then produce more handler
		// calls than were counted just after the trade.
		init();
		try {
			int index = 0;
			if (index < replenishRegenParams.size()) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				double[][] limits = prepareQuoteLimits(5000, 5000);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
	
				// Take bid trading limit
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				// Baseline count taken before the timers are cancelled.
				int handlerInvocations = testHandler.getHandlerInvocations();
				assertEquals("Handler invocations should not be more than 1. " + handlerInvocations, handlerInvocations < 2, true);
	
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
							org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// cancel timers
				if (prcRegenEvent.getBidPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getRapidFireTimerTask()!=null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				// Two monitoring intervals, the same wait the previous test uses.
				sleepFor(
						PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().
							getPriceRegenerationEventMonitoringInterval()*2); // waiting for the monitoring thread
				// Strictly more calls than the baseline.
				assertEquals("Handler invocations should be more than earlier handler invocations. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() > handlerInvocations, true);
	
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithMonitoringThread");
		}
    }


	/*
	 * The test case verifies following scenario
	 * After taking trading limit, applying the rules again without
	 * registering limits leaves the bid limits at zero.
	 */
    public void testMultiQuotePriceRegenerationWithoutReplenishmentWithoutRegisteringLimits() {
		// For each no-replenish set: a first quote with the boolean argument true, a full
		// trading-limit bid, then after 2 seconds a second quote with false. The loop then asserts
		// every entry of the second bid array is 0, which requires the call to write into the
		// array it was given.
		init();
		int index = 0;
		try {
			for (; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				// The overload with an extra boolean before the limit arrays; true here, false for
				// the second quote.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
	
				// Take bid trading limit
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				sleepFor(2*1000);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				// limits1 is not reassigned after this call, so the check below reads the same
				// array objects that were passed in.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, false, limits1[0], limits1[1], isMultiTier());
				for (int i = 0; i < limits1[0].length; i++)
					assertTrue(limits1[0][i] == 0.0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithoutReplenishmentWithoutRegisteringLimits");
		}
    }


	/*
	 * Test case: Blackout-until-next-quote can be applied at the time of 
	 * when price-regeneration start to work on trading limit. 
	 * - Also within blackout-until-next-quote period, requests for the same
	 * update rate id are rejected.
	 * - Requests for other update rate id will be accepted, but soon after
	 * they get traded blackout-until-next-quote will kick in again.
	 */
    public void testMultiQuotePriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled() {
		// For each no-replenish set with one-match-per-quote on: the first trade on quote Q100
		// starts a blackout. A repeat on Q100 is refused, a trade on Q101 is accepted, and a new
		// quote clears the blackout. A trade on Q102 then restarts it, and a repeat on Q101 is
		// refused. Each handler must end with more than two calls.
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		int index = 0;
		try {
			for (; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				// Changes the shared parameter object; the finally block sets it back to false for
				// every entry in noReplenishRegenParams.
				prcRegenParam.setAllowOnlyOneMatchPerQuote(true);
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				// The quote object carries the rate id that the blackout is checked against.
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
				// No blackout right after a quote.
				assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
	
				// Take bid trading limit
				double amt = getTradingLimit()/10.0f;
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				// The request links the trade to the accepted quote Q100.
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
				// The first match opens the blackout, seen both on the handler and through the
				// service.
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				sleepFor(2*1000);

				// at this stage applying the blackout, any request for the given organization-tp selecting this accepted
				// quote will be rejected.
				// attempt to trade with a trade with the same accepted quote.
				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				// The same quote again: refused during the blackout.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Failed due to blackout until next quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				// attempt to trade with a trade with a different accepted quote, will
				// be successful.
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote1);
				trade2.setRequest(req2);
				// A trade on a different rate id, Q101, is accepted and the blackout stays on.
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("trade success due to a different accepted quote id. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				// Refresh/update the price regeneration limits with new quote and apply to the same registered handler
				Quote newQuote2 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId2 = "Q102";
				newQuote2.setRateId(provRateId2);
				double[][] limits2 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				// Applying a new quote clears the blackout.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits2[0], limits2[1], isMultiTier());
				assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				Trade trade3 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote2);
				trade3.setRequest(req3);
				// A trade on Q102 after the refresh is accepted and opens the blackout again.
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("trade success due to newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				Trade trade4 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				// Q101 was already matched before the refresh, so this repeat is refused.
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade failed due to re-attempt on already accepted quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, false);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
	
			}
			// Two seconds before the handler counts are read.
			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler =(TestRegenerationHandler)handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations()
						+ " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey()
						+ " PrcRegen : " + hndler.getPriceRegeneration());
				// The combined condition reduces to more than two calls.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(), 
							hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled");
		} finally {
			// Runs even if the test failed, so no parameter object in the list keeps the flag.
			for (index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				prcRegenParam.setAllowOnlyOneMatchPerQuote(false);
			}
		}
    }


	/**
	 * Only parameter sets whose getRegenerationModel() is 2 run here. For them, a second tier-0
	 * bid of one tier limit against the same quote is refused and a tier-0 offer still fits. A
	 * tier-1 bid of one tier limit fits, a tier-1 bid of two tier limits is refused, and after a
	 * new quote a tier-0 bid succeeds again.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			// Walks noReplenishRegenParams by position, also picking currencyPairs[index].
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				// Only regeneration model 2 is exercised here.
				if (prcRegenParam.getRegenerationModel() != 2) {
					continue;
				}
				String ccyPair = currencyPairs[index];
				// Todo: Modify Quote Limits
				org1.setPriceRegenerationParameters(prcRegenParam);

				// Create a new quote.
				Quote newQuote = prepareQuote(org1, ccyPair,
						getBidTierLimit(), getOfferTierLimit());
				final String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(),
						getOfferTierLimit());

				// Apply a new quote which essentially initalizes the quote
				// limits
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
						limits[0], limits[1], isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// Take out entire quote limit
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				// The accepted tier is set on the trade, so the service can check liquidity tier
				// by tier.
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result, true);

				// Two seconds before the repeat on the same tier.
				sleepFor(2000);

				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				// Tier 0 is already used up for this quote, so the repeat must fail.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result1, false);

				Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				tradeOffer.setAcceptedQuoteTier(0);
				Request reqOffer = DealingFactory.newRequest();
				reqOffer.setAcceptedQuote(newQuote);
				tradeOffer.setRequest(reqOffer);
				// The offer side's tier 0 is untouched by the bids.
				boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
				assertEquals("offer trade should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), resultOffer, true);

				// Second Trade on tier 1
				Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				// Tier 1 still has room for one tier limit.
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result2, true);

				// Third Trade on tier 1 of twice the tier limit
				Trade trade3 = prepareTrade(amt*2, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				// Twice the tier limit on tier 1 after it already gave one tier limit: refused.
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("Should fail. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result3, false);

				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(),
						getOfferTierLimit());
				final String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

				// Apply a new quote which essentially will result in quote limits getting reinitialized
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,true, limits1[0], limits1[1], isMultiTier());

				// Fourth Trade immediately after a new quote is received
				Trade trade4 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				// Tier 0 on the new quote accepts a full tier limit again.
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result4, true);
			}			
			// Two seconds before the handler counts are read.
			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : "
						+ hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				// More than two calls per handler.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey(), hndler.getHandlerInvocations() > 0
						&& hndler.getHandlerInvocations() > 2, true);

			}			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid");
		}
	}

	
	/**
	 * The complement of the previous test: sets whose getRegenerationModel() is 2 are skipped. For
	 * every other set, all trades are accepted, including the repeated tier-0 bid and the
	 * double-size tier-1 bid. The final bid after the new quote is the whole bid limit.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			// Walks noReplenishRegenParams by position, also picking currencyPairs[index].
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				// Regeneration model 2 is skipped here.
				if (prcRegenParam.getRegenerationModel() == 2) {
					continue;
				}
				String ccyPair = currencyPairs[index];
				// Todo: Modify Quote Limits
				org1.setPriceRegenerationParameters(prcRegenParam);

				// Create a new quote.
				Quote newQuote = prepareQuote(org1, ccyPair,
						getBidTierLimit(), getOfferTierLimit());
				final String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(),
						getOfferTierLimit());

				// Apply a new quote which essentially initalizes the quote
				// limits
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
						limits[0], limits[1], isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// Take out entire quote limit
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result, true);

				sleepFor(2000);

				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				// The repeat on tier 0 must be accepted for these models.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result1, true);

				Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				tradeOffer.setAcceptedQuoteTier(0);
				Request reqOffer = DealingFactory.newRequest();
				reqOffer.setAcceptedQuote(newQuote);
				tradeOffer.setRequest(reqOffer);
				boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
				assertEquals("offer trade should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), resultOffer, true);

				// Second Trade on tier 1
				Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result2, true);

				// Third Trade on tier 1 of twice the tier limit
				Trade trade3 = prepareTrade(getBidTierLimit()*2, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				// Twice the tier limit on tier 1 must also be accepted.
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result3, true);

				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(),
						getOfferTierLimit());
				final String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

				// Apply a new quote which essentially will result in quote limits getting reinitialized
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,true, limits1[0], limits1[1], isMultiTier());

				// Fourth Trade immediately after a new quote is received
				Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result4, true);
			}			
			// Two seconds before the handler counts are read.
			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : "
						+ hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				// More than two calls per handler.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey(), hndler.getHandlerInvocations() > 0
						&& hndler.getHandlerInvocations() > 2, true);

			}			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid");
		}
	}
	
	
	/**
	 * The high-to-low bid sequence for every no-replenish set, run with tier-level liquidity
	 * validation switched off in the configuration. Every trade must be accepted. finally sets the
	 * property back to true so later tests run with validation on.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// The MBean is cast to PriceRegenerationConfiguration to reach setProperty.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration)PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
		try {
			// Disable tier level liquidity tracking.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0,  null);
			// All models run here, with no filter on getRegenerationModel().
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];
				String ccyPair = currencyPairs[index];
				// Todo: Modify Quote Limits
				org1.setPriceRegenerationParameters(prcRegenParam);

				// Create a new quote.
				Quote newQuote = prepareQuote(org1, ccyPair,
						getBidTierLimit(), getOfferTierLimit());
				final String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(),
						getOfferTierLimit());

				// Apply a new quote which essentially initalizes the quote
				// limits
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
						limits[0], limits[1], isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// Take out entire quote limit
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result, true);

				sleepFor(2000);

				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				// With validation off, the repeat on tier 0 is accepted.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result1, true);

				Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				tradeOffer.setAcceptedQuoteTier(0);
				Request reqOffer = DealingFactory.newRequest();
				reqOffer.setAcceptedQuote(newQuote);
				tradeOffer.setRequest(reqOffer);
				boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
				assertEquals("offer trade should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), resultOffer, true);

				// Second Trade on tier 1
				Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result2, true);

				// Third Trade on tier 1 of twice the tier limit
				Trade trade3 = prepareTrade(getBidTierLimit()*2, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				// Twice the tier limit on tier 1 is accepted.
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result3, true);

				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(),
						getOfferTierLimit());
				final String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

				// Apply a new quote which essentially will result in quote limits getting reinitialized
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,true, limits1[0], limits1[1], isMultiTier());

				// Fourth Trade immediately after a new quote is received
				Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result4, true);
			}			
			// Two seconds before the handler counts are read.
			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : "
						+ hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey(), hndler.getHandlerInvocations() > 0
						&& hndler.getHandlerInvocations() > 2, true);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled");
		}
		finally{
			//Enable tier level liquidity tracking back.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0,  null);
		}			
	}


    /**
     * The offer-side mirror of the high-to-low bid test, for regeneration model 2 only. A repeated
     * tier-0 offer is refused, a tier-0 bid fits, a tier-1 offer of one tier limit fits, a
     * double-size tier-1 offer is refused, and a new quote lets a tier-0 offer through.
     */
    public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer() {
        init();
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                // Only regeneration model 2 runs here.
                if (prcRegenParam.getRegenerationModel() != 2) {
                    continue;
                }
                final String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                        limits[0]/*bidQuotedLimitAmounts*/,
                        limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                // One bid tier limit, 5,000,000, used as the offer size.
                double amt = getBidTierLimit();
                // false marks an offer.
                Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                final Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result/* actual */,
                        true/* expected */);
                sleepFor(2000);

                final Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                final Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                // Tier 0 on the offer side is already used up for this quote.
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result1/* actual */,
                        false/* expected */);
                final Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                tradeBid.setAcceptedQuoteTier(0);
                final Request reqBid = DealingFactory.newRequest();
                reqBid.setAcceptedQuote(newQuote);
                tradeBid.setRequest(reqBid);
                // The bid side's tier 0 is untouched by the offers.
                boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
                assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, resultBid/* actual */,
                        true/* expected */);

                final Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                final Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result2/* actual */,
                        true/* expected */);

                final Trade trade3 = prepareTrade(amt * 2, false, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                final Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                // Twice the size on tier 1 after one tier limit has been taken: refused.
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result3/* actual */,
                        false/* expected */);

                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                // A fresh quote resets the quote-level limits.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                        limits[0]/*bidQuotedLimitAmounts*/,
                        limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final Trade trade4 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                final Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                // Tier 0 accepts a full offer again on the new quote.
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result4/* actual */, true/* expected */);            
            }

            sleepFor(2000);

            for (MessageHandler handler1 : handlers) {
                final TestRegenerationHandler hndler = (TestRegenerationHandler) handler1;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
                        + hndler.getPriceRegeneration());
                // More than two calls per handler.
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
                            + hndler.getPriceRegenerationParameters().getDisplayKey()/* message */,
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2 /* actual */,
                        true/* expected */);                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer");
        }
    }


    /**
     * The offer-side mirror of the low-to-high bid test. Model 2 is skipped, every offer,
     * including the repeats, must be accepted, and the final offer after the new quote is the
     * whole bid limit.
     */
    public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer() {
        init();
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
        try {
            for (int index = 0; index < noReplenishRegenParams.size(); index++) {
                final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
                // Regeneration model 2 is covered by the previous test.
                if (prcRegenParam.getRegenerationModel() == 2) {
                    continue;
                }
                final String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                final Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result/* actual */, true/* expected */);
                sleepFor(2000);

                final Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                final Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                // The repeat on tier 0 must be accepted for these models.
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result1/* actual */,
                true/* expected */);
                final Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                tradeBid.setAcceptedQuoteTier(0);
                final Request reqBid = DealingFactory.newRequest();
                reqBid.setAcceptedQuote(newQuote);
                tradeBid.setRequest(reqBid);
                boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
                assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, resultBid/* actual */,
                true/* expected */);

                final Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                final Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result2/* actual */,
                true/* expected */);

                final Trade trade3 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                final Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                // Twice the tier limit on tier 1 is accepted.
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result3/* actual */,
                true/* expected */);

                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                // An offer the size of the whole bid limit, 30,000,000 with three tiers, against
                // the new quote.
                final Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                final Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result4/* actual */, true/* expected */);            
            }

            sleepFor(2000);

            for (MessageHandler handler1 : handlers) {
                final TestRegenerationHandler hndler = (TestRegenerationHandler) handler1;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
                        + hndler.getPriceRegeneration());
                // More than two calls per handler.
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
                            + hndler.getPriceRegenerationParameters().getDisplayKey()/* message */,
                        hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2 /* actual */,
                        true/* expected */);                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer");
        }
    }


    /**
     * The high-to-low offer sequence with tier-level liquidity validation switched off. Every set
     * runs and every trade must be accepted. The property is set back to true in finally.
     */
    public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled() {
        init();
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15); 
        final PriceRegenerationConfiguration confi =
                (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean(); 
        try {
            // Switched off before the loop, so it applies to every set tested here.
            confi.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);
            for (int index =0; index < noReplenishRegenParams.size(); index++) {
                final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[index];
                final String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId = "Q100";
                newQuote.setRateId(provRateId);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade.setAcceptedQuoteTier(0);
                final Request req = DealingFactory.newRequest();
                req.setAcceptedQuote(newQuote);
                trade.setRequest(req);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                
                sleepFor(2000);

                final Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                trade1.setAcceptedQuoteTier(0);
                final Request req1 = DealingFactory.newRequest();
                req1.setAcceptedQuote(newQuote);
                trade1.setRequest(req1);
                boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                // With validation off, the repeat on tier 0 is accepted.
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                
                final Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                tradeBid.setAcceptedQuoteTier(0);
                final Request reqBid = DealingFactory.newRequest();
                reqBid.setAcceptedQuote(newQuote);
                tradeBid.setRequest(reqBid);
                boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
                assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, resultBid/* actual */,
                true/* expected */);

                final Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
                trade2.setAcceptedQuoteTier(1);
                final Request req2 = DealingFactory.newRequest();
                req2.setAcceptedQuote(newQuote);
                trade2.setRequest(req2);
                boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                
                final Trade trade3 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
                trade3.setAcceptedQuoteTier(1);
                final Request req3 = DealingFactory.newRequest();
                req3.setAcceptedQuote(newQuote);
                trade3.setRequest(req3);
                boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
                // The double-size tier-1 offer is accepted.
                assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
                
                Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                final String provRateId1 = "Q101";
                newQuote1.setRateId(provRateId1);
                limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, isMultiTier());
                // The whole bid limit offered after the new quote.
                final Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
                trade4.setAcceptedQuoteTier(0);
                final Request req4 = DealingFactory.newRequest();
                req4.setAcceptedQuote(newQuote1);
                trade4.setRequest(req4);
                boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
                assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);            
            }
            
            sleepFor(2000);

            for (MessageHandler handler1 : handlers) {
                final TestRegenerationHandler hndler = (TestRegenerationHandler) handler1;
                log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
                        + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
                        + hndler.getPriceRegeneration());
                assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2 /* actual */, true /* expected */);                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled");
        }
        finally {
            // Runs even when the test fails, so the configuration is left with validation on.
            confi.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
        }
    }


    //testing price type change
    public void testPriceRegenerationWithPriceTypeChange()
    {
        // Quotes tiers of 10,000, 20,000 and 30,000 per side with the multi-tier argument false,
        // then takes a 10,000 bid. After 2.1 seconds the same tiers are quoted with the argument
        // true, and a 50,000 bid must be refused; the assertion text gives 30,000 as the total
        // then available.
        init();
        final List<MessageHandler> handlers = new ArrayList<MessageHandler>(15); 
        try {
            // Walks replenishRegenParams by position, also picking currencyPairs[index].
            for (int index =0; index < replenishRegenParams.size(); index++) {
                final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[index];
                final String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // This overload of prepareQuoteLimits takes explicit tier arrays instead of a tier
                // size.
                double[][] limits = prepareQuoteLimits(new double[] {10000.00, 20000.00, 30000.00}, 
                        new double[] {10000.00, 20000.00, 30000.00});
                // false is passed directly instead of isMultiTier().
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, false);
                
                final TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                handlers.add(testHandler);
                double amt = 10000.00;
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */, result1/* actual */, true/* expected */);
                
                // Just past two seconds before the second quote.
                sleepFor(2100L);
                
                limits = prepareQuoteLimits(new double[] {10000.00, 20000.00, 30000.00}, 
                        new double[] {10000.00, 20000.00, 30000.00});
                // The same tiers, now quoted with true as the last argument.
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                    limits[0]/*bidQuotedLimitAmounts*/,
                    limits[1]/*offerQuotedLimitAmounts*/, true);
                
                final Trade trade1 = prepareTrade(50000.00, true, ccyPair, org1, org1Tp1);
                // 50,000 is more than any amount the assertion text allows, so it must be refused.
                boolean result2 = svc.startPriceRegeneration(trade1, testHandler);
                assertEquals("should be rejected as there is only 30k total available. PrcRegenParm : " + prcRegenParam.getDisplayKey()/* message */,
                        result2/* actual */, false/* expected */);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("inside testPriceRegenerationWithPriceTypeChange");
        }
    }


    /**
     * The fixed per-tier bid size, 5,000,000; every bid expectation in this class is derived from
     * it.
     */
    private double getBidTierLimit() {
        return 5000000;
    }


    /**
     * The fixed per-tier offer size, 6,000,000, larger than the bid tier.
     */
    private double getOfferTierLimit() {
        return 6000000;
    }


    /**
     * The full bid side for the current tier count, 30,000,000 with three tiers.
     */
    private double getBidLimit() {
        return getLimit(getBidTierLimit());
    }


    /**
     * The full offer side for the current tier count, 36,000,000 with three tiers.
     */
    private double getOfferLimit() {
        return getLimit(getOfferTierLimit());
    }


    /**
     * Weights tier n, counting from 1, by n: limit = tierLimit × (1 + 2 + ... + numberOfTiers).
     * Three tiers give 6 × tierLimit; one tier gives the tier limit itself; zero or fewer tiers
     * skip the loop and return 0. numberOfTiers is read on each call, so the result follows its
     * current value.
     */
    private double getLimit(double tierLimit) {
        double limit = 0;
        for (int index = 0; index < numberOfTiers; index ++) {
            limit += (index + 1) * tierLimit;
        }
        return limit;
    }


    /**
     * The smaller side. With these tier sizes and a positive tier count it is the bid limit:
     * 30,000,000 against 36,000,000 with three tiers, 5,000,000 against 6,000,000 with one.
     */
    private double getTradingLimit() {
        return getBidLimit() < getOfferLimit() ? getBidLimit() : getOfferLimit();
    }
}
