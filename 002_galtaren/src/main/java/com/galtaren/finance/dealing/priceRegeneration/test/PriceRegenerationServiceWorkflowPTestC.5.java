package com.galtaren.finance.dealing.priceRegeneration.test;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

/**
 * Tests price regeneration workflows for fixed amount, fixed time and netting replenishment.
 */
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {

  /**
   * Checks fixed-amount replenishment: after each tick of about two seconds the taken side's limit
   * should rise by the field amount.
   */
  public void testMultiQuotePriceRegenerationFixedAmount() {
    init();
    try {
      log("testPriceRegenerationFixedAmount - nettingRegenParams size : " + fixedAmountReplenishParams.size());

      // Each parameter set gets the currency pair at the same index, so currencyPairs must hold at
      // least as many entries as fixedAmountReplenishParams.
      for (int i = 0; i < fixedAmountReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = fixedAmountReplenishParams.get(i);
        log("testPriceRegenerationFixedAmount - prcRegenParam : " + prcRegenParam.getDisplayKey());

        String ccyPair = currencyPairs[i];

        // The parameters are set on the organization before the quote is prepared and the rules
        // applied, so the quote is built under this iteration's settings.
        org1.setPriceRegenerationParameters(prcRegenParam);

        Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());

        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        // A new handler for every iteration, so the regeneration read back belongs only to this
        // iteration's trade.
        TestRegenerationHandler testHandler = new TestRegenerationHandler();
        testHandler.setPriceRegenerationParameters(prcRegenParam);

        // Even indexes trade the bid side and odd indexes the offer side, so both sides are
        // covered over the loop.
        boolean isBid = i % 2 == 0 ? true : false;
        // The trade takes the whole trading limit except 1000, which leaves room for replenishment
        // to show.
        double amt1 = getTradingLimit() - 1000.0d;

        double tradingLimit = isBid ? getBidLimit() : getOfferLimit();
        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

        boolean result1 = svc.startPriceRegeneration(trade, testHandler);
        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        // 2050 ms lets exactly one two-second tick pass; the 50 ms margin covers scheduling delay
        // without reaching a second tick.
        sleepFor(2050);

        PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
        log("After 2 seconds : " + prcRegen2);
        double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit();

        // After one tick the limit is the starting limit minus the trade plus one fixed amount.
        assertEquals("limit : " + limit, limit, (tradingLimit + amount - amt1));

        // A second 2050 ms wait, so two ticks have passed in total.
        sleepFor(2050);

        PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
        limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit();
        log("After 2 more seconds : " + prcRegen3);
        assertEquals("limit : " + limit, limit, (tradingLimit + amount * 2 - amt1));
      }
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationFixedAmount");
    }
  }

  /**
   * Checks fixed-time replenishment, where the traded amount is paid back in equal parts over the
   * interval.
   */
  public void testMultiQuotePriceRegenerationFixedTime() {
    init();
    try {
      log("fixedTimeReplenishParams size : " + fixedTimeReplenishParams.size());

      for (int i = 0; i < fixedTimeReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = fixedTimeReplenishParams.get(i);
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
        double tradingLimit = isBid ? getBidLimit() : getOfferLimit();
        double amt1 = getTradingLimit() - 1000.0d;
        // Amount per tick is the traded amount split across the ticks in the interval; e.g. amt1
        // 9000 with interval 10 and frequency 2 gives 5 ticks of 1800.
        double replenishAmt = amt1 / (prcRegenParam.getInterval() / facade.getPeriodicFixedTimeRegenerationFrequency());
        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

        boolean result1 = svc.startPriceRegeneration(trade, testHandler);

        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        sleepFor(2050);

        PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
        log("After 2 seconds : " + prcRegen2);
        double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit();

        // After one tick the limit should have recovered by one per-tick share.
        assertEquals("limit : " + limit + " prcRegenParam : " + prcRegenParam.getDisplayKey() + " replenishAmt : " +
                replenishAmt, limit, (tradingLimit + replenishAmt - amt1));

        sleepFor(2050);
        PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
        limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit();

        log("After 2 more seconds : " + prcRegen3);
        // After two ticks, by two shares.
        assertEquals("limit : " + limit, limit, (tradingLimit + replenishAmt * 2 - amt1));

      }
    } catch (Exception e) {
      e.printStackTrace();
      fail("inside testMultiQuotePriceRegenerationFixedTime");
    }
  }

  /**
   * Raises the tier limits halfway through a fixed-time regeneration and expects the final
   * available limits to follow the new quote.
   */
  public void testMultiQuotePriceRegenerationTradingLimitIncreaseNettingInterval() {
    init();

    try {
      log("nettingReplenishParams size : " + nettingReplenishParams.size());

      for (int i = 0; i < nettingReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(i);
        PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                "PRICE_REGENERATION_PARAMETERS_FACADE");
        // Fixed-amount parameter sets are skipped; this test's timing is built from interval and
        // frequency only.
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
        // With several tiers the trade exceeds the top tier by 2000 so it reaches a deeper tier;
        // with one tier it stays 2000 under the tier limit so the trade fits.
        double amt1 = numberOfTiers > 1 ?
                (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
                (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
        boolean result1 = svc.startPriceRegeneration(trade, testHandler);

        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        // Integer division gives the number of ticks per interval. initialRegenDone is the larger
        // half: interval 10, frequency 2 gives 5 ticks, 3 done first, a sleep of 6100 ms.
        int regenCount = interval / frequency;
        int initialRegenDone = regenCount - (regenCount / 2);
        // The extra 100 ms puts the check just after the last tick of the first half, not on it.
        sleepFor((initialRegenDone * frequency * 1000) + 100);

        // The new quote raises both tiers by 2000 while regeneration is still running.
        double newBidTierLimit = getBidTierLimit() + 2000.0d;
        double newOfferTierLimit = getOfferTierLimit() + 2000.0d;
        newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        // Sleeps through the remaining ticks, e.g. 2 ticks of 2 s plus 150 ms, so regeneration has
        // finished.
        sleepFor(((regenCount - initialRegenDone) * frequency * 1000) + 150);
        // The event is looked up by organization, counterparty and currency pair, the same key the
        // trade used.
        PriceRegenerationEvent prcRegenEvent =
                PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                org1Tp1.getShortName(), ccyPair);
        double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
        double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

        log("After full regeneration. event : " + prcRegenEvent);
        // Once regeneration is complete, the available limits must match the limits derived from
        // the raised tiers, not the original ones.
        assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
        assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

        // Stopping regeneration for the original trade must leave the available limits at the new
        // tier values.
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
   * Same flow as the increase case, but the tiers are lowered by 2000 mid-regeneration.
   */
  public void testMultiQuotePriceRegenerationTradingLimitDecreaseNettingInterval() {
    init();
    try {
      log("nettingReplenishParams size : " + nettingReplenishParams.size());

      for (int i = 0; i < nettingReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(i);
        PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                "PRICE_REGENERATION_PARAMETERS_FACADE");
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
        double amt1 = numberOfTiers > 1 ?
           (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
           (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
        boolean result1 = svc.startPriceRegeneration(trade, testHandler);

        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        int regenCount = interval / frequency;
        int initialRegenDone = regenCount - (regenCount / 2);
        sleepFor((initialRegenDone * frequency * 1000) + 100);

        // The lowered tiers must still be reflected in full once regeneration finishes.
        double newBidTierLimit = getBidTierLimit() - 2000.0d;
        double newOfferTierLimit = getOfferTierLimit() - 2000.0d;
        newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        sleepFor(((regenCount - initialRegenDone) * frequency * 1000) + 150);
        PriceRegenerationEvent prcRegenEvent =
                PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                org1Tp1.getShortName(), ccyPair);

        double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
        double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
        log("event : " + prcRegenEvent);
        assertEquals("availBidLimit " + availBidLimit, availBidLimit, getLimit(newBidTierLimit));
        assertEquals("availOfferLimit " + availOfferLimit, availOfferLimit, getLimit(newOfferTierLimit));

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
   * Raises the tier limits during fixed-amount regeneration.
   */
  public void testMultiQuotePriceRegenerationTradingLimitIncreaseNettingAmount() {
    init();
    try {
      log("nettingReplenishParams size : " + nettingReplenishParams.size());

      for (int i = 0; i < nettingReplenishParams.size(); i++) {
        PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(i);
        PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam.getFacade(
                "PRICE_REGENERATION_PARAMETERS_FACADE");
        // Fixed-time parameter sets are skipped, so only fixed-amount sets run here.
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
        double amt1 =  numberOfTiers > 1 ?
             (isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset) :
             (isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset);

        Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

        boolean result1 = svc.startPriceRegeneration(trade, testHandler);

        PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
        log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

        assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

        // The first wait still uses the interval and frequency fields to land mid-regeneration,
        // even for fixed-amount sets.
        int regenCount = interval / frequency;
        int initialRegenDone = regenCount - (regenCount / 2);
        sleepFor((initialRegenDone * frequency * 1000) + 100);

        double newBidTierLimit = getBidTierLimit() + 2000.0d;
        double newOfferTierLimit = getOfferTierLimit() + 2000.0d;
        newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
        svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

        // A flat 20 seconds is allowed for fixed-amount replenishment to refill the limit to the
        // raised tiers.
        sleepFor(20000);
        PriceRegenerationEvent prcRegenEvent =
                PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
                org1Tp1.getShortName(), ccyPair);
        double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
        double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();

        log("After full regeneration. event : " + prcRegenEvent);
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
}
