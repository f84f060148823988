package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.math.MathUtil;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class PriceRegenerationServiceWorkflowPTestC
    extends PriceRegenerationServicePTestC {
  public void testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitChange() {
    init();

    // The list keeps every handler so that all of them can be checked after the final wait. The
    // capacity of 15 is only an initial size.
    List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
    try {
      for (int index  = 0; index < replenishRegenParams.size(); index++) {
        // toArray() is rebuilt on each pass. The index also selects currencyPairs[index], so
        // currencyPairs must hold at least as many entries as replenishRegenParams.
        PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)replenishRegenParams.toArray()[index];
        String ccyPair = currencyPairs[index];
        org1.setPriceRegenerationParameters(prcRegenParam);

        Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);
        handlers.add(testHandler);

        Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
        //Make the next quote exceed the currentTradingLimit by a large amount.
        Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit()+10000, getOfferTierLimit()+10000);

        boolean result1 = svc.startPriceRegeneration(trade, testHandler);
        assertEquals("TakenTradeLimit. PrcRegenParm : " +
                     prcRegenParam.getDisplayKey(),
                     result1, true);

        //Change the trading limits
        svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
        PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().
            getPriceRegenerationEvent(org1.getShortName(), org1Tp1.getShortName(), ccyPair);

        PriceRegeneration prcRegen = preparePriceRegeneration(prcRegenEvent);
        assertEquals("Check quote with price regeneration values.",
                     checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen), true);

        // The 2100 ms wait lets replenishment restore enough of the limit for the 1e6 trade below
        // to be accepted.
        sleepFor(2100);

        boolean result2 = svc.startPriceRegeneration(prepareTrade(1e6, true, ccyPair, org1, org1Tp1),
                                                     testHandler);
        assertEquals("Able take trading limit. PrcRegenParm : "+
                     prcRegenParam.getDisplayKey(),
                     result2, true);

        // Returning to the base tier limits lowers the trading limit again. The original trade is
        // then expected to be refused.
        Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
        svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());

        //Now with the quote having lower limits, lower trades should fail!
        boolean result3 = svc.startPriceRegeneration(trade, testHandler);
        assertEquals(
            "Next quote comes with the same limits. Should fail now. PrcRegenParm : "+
            prcRegenParam.getDisplayKey(),
            result3, false);
      }

      // The 20 s wait lets replenishment keep running for every handler collected above before
      // their invocation counts are checked.
      sleepFor(20000);
      for (MessageHandler handler : handlers) {
        TestRegenerationHandler hndler = (TestRegenerationHandler)handler;
        log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " +
            hndler.getHandlerInvocations() + " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() +
            " PrcRegen : " + hndler.getPriceRegeneration());
        // The assertion checks for more than 3 invocations, even though the message text says
        // fewer than 2.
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

  public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment() {
    init();
    int index = 0;
    try {
      for (; index  < noReplenishRegenParams.size(); index++) {
        // With rapid fire enabled for 5000 ms, the checks below sleep for 200 + 2500 ms twice,
        // which is 5400 ms in total. The second check therefore falls past the end of the rapid
        // fire period.
        int rapidFirePeriod = 5000;
        PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[index];
        prcRegenParam.setRapidFireEnabled(true);
        prcRegenParam.setRapidFirePeriod(rapidFirePeriod);

        String ccyPair = currencyPairs[index];
        org1.setPriceRegenerationParameters(prcRegenParam);
        Quote quote = prepareQuote(org1, ccyPair, 5000, 5000);
        svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        //Take a trade against the trading limit.
        Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
        boolean result1 = svc.startPriceRegeneration(trade, testHandler);
        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("Taken Trading limit. " +
                      "prcRegen=" + prcRegen1 +
                      " prcRegenParam = " + prcRegenParam.getDisplayKey());
        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                     result1, true);
        // In this no-replenishment setup the regeneration is expected never to report a rapid fire
        // period, either on the PriceRegeneration or through the service.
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
        // By the end of the rapid fire window the handler must have been invoked exactly once.
        // Without replenishment, no later invocation is expected.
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
    // A single tier is used so that only tier 0 is compared. Line 228 sets it back to 3, but only
    // when no exception reaches fail first.
    setNumberOfTiers(1);

    try {
      log("nettingReplenishParams size : " + nettingReplenishParams.size());
      for (int index  = 0; index < nettingReplenishParams.size(); index++) {
        PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);

        log("prcRegenParam : " + prcRegenParam.getDisplayKey());
        String ccyPair = currencyPairs[index];
        org1.setPriceRegenerationParameters(prcRegenParam);

        // Worked rounding example: if the rounding factor is 3, pow10 gives 1000, so 5123434 /
        // 1000 rounds to 5123 and roundedTier is 5123000. The change is then 434 - 1000 = -566,
        // which is smaller than one rounding step.
        double tierLimit = 5123434.0d;
        int roundingFactor =
            PriceRegenerationConfigurationFactory.
            getPriceRegenerationConfigurationMBean().
            getTierLimitRoundingFactor();
        double roundedTier =
            Math.round(tierLimit/MathUtil.pow10(roundingFactor))*MathUtil.pow10(roundingFactor);

        log("RoundedTier = " + roundedTier);
        // The change is the remainder below the rounding step minus 1000, so the new quote limit
        // moves by less than one rounding unit. That makes the move non-actionable, and the event
        // limit is expected to stay at tierLimit.
        double tierLimitChange = tierLimit - roundedTier - 1000.0d;
        double newTierLimit = tierLimit + tierLimitChange;

        Quote newQuote = prepareQuote(org1, ccyPair, tierLimit, tierLimit);
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        //Take the trade
        boolean isBid = (index%2 == 0);
        // Trading half the tier limit leaves a regeneration event in the cache for the later
        // lookups to inspect.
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
        Quote newQuote1 = prepareQuote(org1, ccyPair, newTierLimit, newTierLimit);
        svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());

        PriceRegenerationEvent event =
            PriceRegenerationEventCacheC.getInstance().
            getPriceRegenerationEvent(org1.getShortName(),
            org1Tp1.getShortName(), ccyPair);
        log("New quote limits within rounding limits event : " + event);
        assertEquals("Event limits should be unchanged.",
                     Double.valueOf(tierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));

        //When new Quote's tier limit is such that it is actionable as per configured rouding....the
        //regeneration limits in the event should change to the newly rounded limit!
        //So test with a new quote which has a limit just over the previous tier limit.
        double newTierLimit2 = tierLimit + MathUtil.pow10(roundingFactor);
        log("new quote tier = " + newTierLimit2);
        Quote newQuote2 = prepareQuote(org1, ccyPair, newTierLimit2, newTierLimit2);
        svc.applyPriceRegenerationRules(newQuote2, org1Tp1, isMultiTier());

        PriceRegenerationEvent event2 =
            PriceRegenerationEventCacheC.getInstance().
            getPriceRegenerationEvent(org1.getShortName(),
            org1Tp1.getShortName(), ccyPair);
        log("New quote limits within rounding limits event : " + event2);
        assertEquals("Event limits should changed.",
                     Double.valueOf(newTierLimit2), Double.valueOf(event2.getTradingLimits().getBidTierLimit(0)));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationTradingLimitChangeWithRoundingDuringReplenishment");
    }
    setNumberOfTiers(3);
  }

  public void testMultiQuotePriceRegenerationFrequentTradingLimitChangeWithReplenishment(){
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
      assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                   result1, true);

      int roudingFactor = PriceRegenerationConfigurationFactory
          .getPriceRegenerationConfigurationMBean().
          getTierLimitRoundingFactor();
      double newTierLimit = tierLimit + MathUtil.pow10(roudingFactor);
      //Now quickly change the quotes.
      for(int i=0; i<10; i++){
        // Quotes arrive 300 ms apart, 3 seconds over the ten passes. This gives replenishment time
        // to fire the handler more than once, which the final assertion requires.
        sleepFor(300);
        log("new quote tier = " + newTierLimit);
        Quote newQuote1 = prepareQuote(org1, ccyPair, newTierLimit, newTierLimit);
        svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
        PriceRegenerationEvent event =
            PriceRegenerationEventCacheC.getInstance().
            getPriceRegenerationEvent(org1.getShortName(),
                                      org1Tp1.getShortName(), ccyPair);
        log("New quote limits within rounding limits event : " + event);
        assertEquals("Event limits should changed.",
                     Double.valueOf(newTierLimit), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));
        // Each pass raises the quote limit by one more rounding unit, so every quote differs from
        // the previous event limit by an actionable amount. This keeps the event limit tracking
        // newTierLimit on each iteration.
        newTierLimit += MathUtil.pow10(roudingFactor);
      }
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
      // A quote with zero bid and offer limits is pushed mid-regeneration. The event limit is
      // expected to follow it down to 0.0, while the handler count stays at the single post-trade
      // invocation.
      Quote newQuote1 = prepareQuote(org1, ccyPair, 0.0, 0.0);
      svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
      // The pause lets any scheduled handler invocation run before the count is checked. Otherwise
      // the "== 1" assertion could pass only because it ran too early.
      sleepFor(300);
      PriceRegenerationEvent event =
          PriceRegenerationEventCacheC.getInstance().
          getPriceRegenerationEvent(org1.getShortName(),
                                    org1Tp1.getShortName(), ccyPair);
      log("New quote limits with unsupported quote : " + event);
      assertEquals("Event limits should changed.",
                   Double.valueOf(0.0), Double.valueOf(event.getTradingLimits().getBidTierLimit(0)));
      log("handler.invocations after unsupported rates=" +  testHandler.getHandlerInvocations());
      assertEquals("Handler invocations." +
                   testHandler.getHandlerInvocations(),
                   testHandler.getHandlerInvocations() == 1, true);
      // A normal quote restores the original limit, and the event is expected to return to
      // tierLimit after the zero-limit quote.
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
        // Parameters whose type is 0 are skipped, since only the other types are exercised against
        // the acceptance tolerance.
        if (0 != prcRegenParam.getType()) {
          log("testMultiQuoteAcceptanceTolerance - prcRegenParam : " + prcRegenParam.getDisplayKey());

          String ccyPair = currencyPairs[index];
          org1.setPriceRegenerationParameters(prcRegenParam);

          Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
          svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

          TestRegenerationHandler testHandler = new TestRegenerationHandler();
          testHandler.setPriceRegenerationParameters(prcRegenParam);

          // The amount is set 10 above the trading limit plus tolerance, so the bid trade must be
          // rejected. The offer trade below uses 10 under that bound and must be accepted. These
          // two amounts bracket the tolerance edge from both sides.
          Trade trade = prepareTrade(getTradingLimit() +
                                     acceptanceToleranceAmount + 10.0, true,
                                     ccyPair, org1, org1Tp1);


          boolean result1 = svc.startPriceRegeneration(trade, testHandler);
          PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
          log("After bid trade, prcRegen : " + prcRegen1);

          assertEquals("TakenTradeLimit should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                       result1, false);

          // The same handler is reused for the offer trade, so getPriceRegeneration reflects the
          // most recent start call.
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
}
