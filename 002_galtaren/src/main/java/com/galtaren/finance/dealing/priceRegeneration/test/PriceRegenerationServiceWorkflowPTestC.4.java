package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/*
 * Workflow tests for multi-quote price regeneration across three tiers, covering replenishment
 * and non-replenishment cases, starting from the highest or lowest tier.
 */
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {

    /**
     * Each entry in highestReplenishParams is run against its own currency pair. Even indexes test
     * the bid side and odd indexes test the offer side, so a list with one entry never tests the
     * offer side.
     */
    public void testMultiQuotePriceRegenerationFromHighestTierWithReplenishment() {
        init();
        try {
            log("highestReplenishParams size : " + highestReplenishParams.size());
            // With any tier count other than three, the test returns early and passes without
            // checking anything, because every assertion below reads tier indexes 0 to 2.
            if (numberOfTiers != 3) return;

            for (int index=0;index<highestReplenishParams.size();index++){
                PriceRegenerationParameters prcRegenParam = highestReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                // currencyPairs is indexed by the same counter, so it must hold at least as many
                // pairs as the parameter list, or this throws and the catch below fails the test.
                String ccyPair = currencyPairs[index];
                //set price regeneration parm
                org1.setPriceRegenerationParameters(prcRegenParam);

                //set the quote
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                // The quote has to go through the regeneration rules before a trade is started on
                // it, so the regeneration works from this quote's tier limits.
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // A new handler is made for each parameter set, so the state read back after
                // sleeping belongs to this iteration's trade only.
                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                // The trade takes a fixed 2000 more than four tier limits, so the amount spills
                // into the last tier.
                double offset = 2000d;
                if (index%2==0){
                    // With a tier limit of 10000 the bid trade is 42000. Tiers 1 and 2 are then
                    // expected to be empty and tier 3 to hold 2 * 10000 - 2000 = 18000.
                    double amt = (getBidTierLimit() *4d)+ offset;
                    Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                    assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0), 0d);
                    assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1), 0d);
                    // The 2L - offset figure is the part of tier 3 left after the trade, taking L
                    // as the tier limit.
                    assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2), (getBidTierLimit() *2d) - offset);
                }else {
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
                // This waits just over two seconds so at least one regeneration step has run
                // before the tiers are read again. A shorter sleep would leave tier 3 at its
                // post-trade value and the strict greater-than check below would fail.
                sleepFor(2200);
                //check tiers have replenished
                if (index%2==0){
                    PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0), 0d);
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1), 0d);
                    // Only tier 3 is expected to have grown after one step. Tiers 1 and 2 must
                    // still be empty, and the check is a strict increase rather than an exact
                    // amount.
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2) > getBidTierLimit()*2d - offset, true);
                }else{
                    PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0), 0d);
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1), 0d);
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2) > getOfferTierLimit()*2d - offset, true);
                }
            }
        }catch(Exception e){
            // Any exception, including one from a missing currency pair or a null regeneration, is
            // turned into a test failure that names this method.
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTierWithReplenishment");
        }
    }

    /**
     * This test takes a large trade, then a second trade, then declines the first one, on the bid
     * or offer side depending on the index.
     */
    public void testMultiQuotePriceRegenerationFromLowestTierWithoutReplenishment() {
        init();
        try {
            log("lowestNoReplenishParams size : " + lowestNoReplenishParams.size());
            // The test is skipped silently unless there are three tiers, as in the other
            // workflows.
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

                // Here the fixed offset is 3000.
                double offset = 3000d;
                if (index%2==0){
                    // With L = 10000 the first trade is 33000. Tier 1 is expected to stay at
                    // 10000, tier 2 to drop to 17000, and tier 3 to be empty.
                    double amt = (getBidTierLimit() *3d)+ offset;
                    Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), getBidTierLimit());
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), (getBidTierLimit()*2d) - offset);
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), 0d);

                    // The second trade is exactly one tier limit. It is expected to come out of
                    // tier 2 only, leaving L - 3000, which is 7000 for L = 10000.
                    amt = getBidTierLimit();
                    Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0), prcRegen2.getBidTierLimit(0), getBidTierLimit());
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1), prcRegen2.getBidTierLimit(1), (getBidTierLimit()) - offset);
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2), prcRegen2.getBidTierLimit(2), 0d);

                    //decline first trade
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);
                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0), prcRegen3.getBidTierLimit(0), getBidTierLimit());
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1), prcRegen3.getBidTierLimit(1), getBidTierLimit() *2d);
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2), prcRegen3.getBidTierLimit(2), getBidTierLimit() *2d);

                }else {

                    // This is the offer-side mirror of the bid case, with the same amounts and the
                    // same expected tier limits.
                    double amt = (getOfferTierLimit() *3d)+ offset;
                    Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                    boolean result = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0),  getOfferTierLimit());
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), (getOfferTierLimit() *2d) - offset);
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), 0d);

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
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2), prcRegen3.getOfferTierLimit(2), getOfferTierLimit() *2d);

                }
            }
        }catch(Exception e){
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromLowestTierWithoutReplenishment");
        }
    }

    /**
     * This is the highest-tier workflow without replenishment. It takes two trades and then
     * declines the first one.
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

                // This offset grows with the tier limit: for L = 10000 it is 8000.
                double offset = getBidTierLimit() - 2000;
                if (index%2==0){
                    // With L = 10000 the first trade is 30000 + 8000 = 38000. Tiers 1 and 2 are
                    // expected to be empty and tier 3 to hold 30000 - 8000 = 22000.
                    double amt = getBidTierLimit() * 3d + offset;
                    Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), 0d);
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), 0d);
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), (getBidTierLimit() * 3d) - offset);

                    // The second trade takes a further L from tier 3 alone, leaving 2L - offset,
                    // which is 12000 for L = 10000.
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
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2), prcRegen3.getBidTierLimit(2), getBidTierLimit() *3d);

                }else {
                    // This is the offer-side mirror of the bid case. The offset is still worked
                    // out from the bid tier limit, so it only matches the bid case when the two
                    // limits are equal.
                    double amt = getOfferTierLimit() * 3d +offset;
                    Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), 0d);
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), 0d);
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), (getOfferTierLimit() * 3d) - offset);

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
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2), prcRegen3.getOfferTierLimit(2), getOfferTierLimit() *3d);

                }
            }
        }catch(Exception e){
            e.printStackTrace();
            fail("inside testMultiQuotePriceRegenerationFromHighestTierWithoutReplenishment");
        }
    }

}
