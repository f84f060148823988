package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.trade.Trade;

/**
 * Runs the price regeneration workflow with tier limits passed as double arrays. The service,
 * org1, org1Tp1, the parameter lists, currencyPairs and the tier limits all come from the shared
 * fixtures that init() sets up in the parent test.
 */
public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

    public void testMultiQuotePriceRegenerationFromLowestTierWithoutReplenishment() {
        init();
        try {
            log("lowestNoReplenishParams size : " + lowestNoReplenishParams.size());
            // Every assertion below reads tiers 0, 1 and 2. With any other tier count the test
            // returns early and passes without checking anything.
            if (numberOfTiers != 3) {
                return;
            }

            // Each parameter set uses currencyPairs[i], so currencyPairs needs at least as many
            // entries as the list. Otherwise the loop throws, and the catch turns that into a
            // failure.
            for (int i = 0; i < lowestNoReplenishParams.size(); i++) {

                PriceRegenerationParameters prcRegenParam = lowestNoReplenishParams.get(i);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                // The parameters go on the organization before the rules are applied, so that
                // applyPriceRegenerationRules picks them up for this currency pair.
                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                // A new handler is made on each pass so regeneration state from one parameter set
                // does not carry into the next.
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // The offset pushes the first trade just past three full tiers. With a tier limit
                // of 1,000,000 the trade is 3,003,000.
                double offset = 3 * 1000;
                // Even indexes test the bid side and odd indexes test the offer side. The two
                // branches assert the same tier shape.
                if (i % 2 == 0) {
                    double amt = 3 * getBidTierLimit() + offset;
                    Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);

                    // Regeneration from the lowest tier is expected to leave tier 1 whole and tier
                    // 3 at zero. Tier 2 is left at 2 * limit - offset, which is 1,997,000 with a
                    // 1,000,000 limit. All assertEquals calls compare boxed Doubles exactly, so
                    // the expected arithmetic must come out with no rounding.
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(2 * getBidTierLimit() - offset));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(0D));



                    // The second trade is exactly one tier limit. It should come entirely off tier
                    // 2 and leave tiers 1 and 3 unchanged.
                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);

                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2,
                            true);

                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0),
                            Double.valueOf(prcRegen2.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1),
                            Double.valueOf(prcRegen2.getBidTierLimit(1)), Double.valueOf(getBidTierLimit() - offset));
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2),
                            Double.valueOf(prcRegen2.getBidTierLimit(2)), Double.valueOf(0D));


                    // Stopping the first trade while the second is still open should return tier 2
                    // to 2 * limit and tier 3 to 2 * limit.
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
            // Any exception, including one from a short currencyPairs array or a null regeneration
            // from the handler, is printed and then reported as a failure named after this test.
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromLowestTierWithoutReplenishment");
        }
    }

    public void testMultiQuotePriceRegenerationFromHighestTierWithoutReplenishment() {
        init();
        try {
            log("highestNoReplenishParams size : " + highestNoReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int i = 0; i < highestNoReplenishParams.size(); i++) {

                PriceRegenerationParameters prcRegenParam = highestNoReplenishParams.get(i);
                log("testPriceRegenerationFromHighestTierWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);


                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // Here the offset depends on the tier limit. With a limit of 1,000,000 the offset
                // is 998,000 and the first trade is 3,998,000.
                double offset = getBidTierLimit() - 2 * 1000;
                if (i % 2 == 0) {
                    double amt = 3 * getBidTierLimit() + offset;
                    Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);

                    // Regeneration from the highest tier is expected to leave tiers 1 and 2 at
                    // zero. Tier 3 is left at 3 * limit - offset, which is 2,002,000 in the
                    // example above.
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0D));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0D));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(3 * getBidTierLimit() - offset));


                    // The second trade of one tier limit should lower only tier 3, to 2 * limit -
                    // offset. That is 1,002,000 in the example.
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
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2),
                            Double.valueOf(prcRegen2.getBidTierLimit(2)), Double.valueOf(2 * getBidTierLimit() - offset));


                    // Stopping the first trade should leave tier 1 at zero, set tier 2 to 2 *
                    // limit, and set tier 3 to 3 * limit.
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
                    double amt = 3 * getOfferTierLimit() + offset;
                    Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);



                    // The offer side repeats the bid expectations with the offer tier limit.
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0D));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0D));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf( 3 * getOfferTierLimit() - offset));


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


    public void testMultiQuotePriceRegenerationFixedAmount() {
        init();
        try {
            log("testPriceRegenerationFixedAmount - nettingRegenParams size : " + fixedAmountReplenishParams.size());
            for (int i = 0; i < fixedAmountReplenishParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam = fixedAmountReplenishParams.get(i);
                log("testPriceRegenerationFixedAmount - prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[i];

                org1.setPriceRegenerationParameters(prcRegenParam);

                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);


                // Unlike the tiered tests, this one does not check numberOfTiers. It asserts only
                // the aggregate bid or offer limit.
                boolean isBid = i % 2 == 0;
                // The trade is 1000 below the trading limit, so it can be taken in full.
                double amt1 = getTradingLimit() - 1000;
                // The expected values are measured against the side's full limit before the trade.
                double tradingLimit =  isBid ? getBidLimit() : getOfferLimit();

                //Make the first Trade
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                //After 2 Seconds
                sleepFor(2050L);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen2);

                double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit() ;

                // After one step the limit should be the starting limit minus the trade plus one
                // fixed amount. For example, a limit of 5,000,000, a trade of 4,999,000 and an
                // amount of 100,000 give 101,000 available before the step and 201,000 after it.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit + amount - amt1));

                //After another 2 Seconds
                sleepFor(2050L);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                limit = isBid ? prcRegen3.getBidLimit() : prcRegen3.getOfferLimit() ;

                log("After 2 more seconds : " + prcRegen3);

                // A second step adds the fixed amount again, giving tradingLimit - amt1 + 2 *
                // amount.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit + amount * 2 - amt1));

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFixedAmount");
        }
    }



    public void testMultiQuotePriceRegenerationFixedTime() {
        init();
        try {

            log("fixedTimeReplenishParams size : " + fixedTimeReplenishParams.size());
            for (int i = 0; i < fixedTimeReplenishParams.size(); i++) {
                PriceRegenerationParameters prcRegenParam = fixedTimeReplenishParams.get(i);
                // The facade supplies the regeneration frequency used to work out the size of each
                // step.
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
                double tradingLimit =  isBid ? getBidLimit() : getOfferLimit();
                double amt1 = getTradingLimit() - 1000;
                // The trade amount is spread evenly over interval / frequency steps. With an
                // interval of 10 and a frequency of 2, that is 5 steps, and each step gives back
                // amt1 / 5.
                double replenishAmt = amt1 / (prcRegenParam.getInterval() / prcRegenParamFacade.getPeriodicFixedTimeRegenerationFrequency());

                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);

                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);

                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

                //After 2 Seconds
                sleepFor(2050L);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen2);

                double limit = isBid ? prcRegen2.getBidLimit() : prcRegen2.getOfferLimit() ;

                // One step after the trade, the limit should have recovered by replenishAmt. The
                // message includes the parameter key and the step size to help diagnose a
                // mismatch.
                assertEquals("limit : " + limit + " prcRegenParam : " + prcRegenParam.getDisplayKey() + " replenishAmt : " + replenishAmt, Double.valueOf(limit), Double.valueOf(tradingLimit + replenishAmt - amt1));

                //After another 2 Seconds
                sleepFor(2050L);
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

}
