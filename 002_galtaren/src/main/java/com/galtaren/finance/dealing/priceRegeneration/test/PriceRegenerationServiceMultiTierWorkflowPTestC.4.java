package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/*
 * Multi-tier price regeneration workflow tests, which drive trades against the tier limits and
 * check the regenerated tier limits on both sides.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {

    public void testMultiTierPriceRegenerationFromHighestTierWithReplenishment() {
        init();
        try {
            log("highestReplenishParams size : " + highestReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int index = 0; index < highestReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = highestReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                double offset = 2e6;

                if (index % 2 == 0) {
                    Trade trade = prepareTrade(4 * getBidTierLimit() + offset, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0d));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(2 * getBidTierLimit() - offset));
                }
                else {
                    Trade trade = prepareTrade(4 * getOfferTierLimit() + offset, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0d));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(2 * getOfferTierLimit() - offset));

                }

                sleepFor(2200L); // waiting 2.2 secs should cause some replenishment
                if (index % 2 == 0) {
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);
                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0d));
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0d));
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            prcRegen1.getBidTierLimit(2) > (2 * getBidTierLimit() - offset), true);
                }
                else {
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);
                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0d));
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            prcRegen1.getOfferTierLimit(2) > (2 * getOfferTierLimit() - offset), true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFromHighestTierWithReplenishment");
        }
    }

    public void testMultiTierPriceRegenerationFromLowestTierWithoutReplenishment() {
        init();
        try {
            log("lowestNoReplenishParams size : " + lowestNoReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int index = 0; index < lowestNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = lowestNoReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                double offset = 3e3;
                double bidAmt = getBidTierLimit() * 3 + offset;
                double offerAmt = getOfferTierLimit() * 3 + offset;

                if (index % 2 == 0) { // bids

                    Trade trade1 = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(getBidLimit() - bidAmt));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(getBidLimit() - bidAmt));

                    // re-use testHandler to avoid overriding earlier data

                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);

                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0),
                            Double.valueOf(prcRegen2.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1),
                            Double.valueOf(prcRegen2.getBidTierLimit(1)), Double.valueOf(getBidLimit() - bidAmt - getBidTierLimit()));
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2),
                            Double.valueOf(prcRegen2.getBidTierLimit(2)), Double.valueOf(getBidLimit() - bidAmt - getBidTierLimit()));

                    // decline first bid trade

                    svc.stopPriceRegeneration(trade1, testHandler);

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0),
                            Double.valueOf(prcRegen3.getBidTierLimit(0)), Double.valueOf(getBidTierLimit()));

                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1),
                            Double.valueOf(prcRegen3.getBidTierLimit(1)), Double.valueOf(getBidLimit(2)));

                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2),
                            Double.valueOf(prcRegen3.getBidTierLimit(2)), Double.valueOf(getBidLimit() - getBidTierLimit()));
                }
                else { // offers
                    Trade trade1 = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1);

                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(getOfferLimit() - offerAmt));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(getOfferLimit() - offerAmt));

                    // re-use testHandler to avoid overriding earlier data

                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1);

                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second offer trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result2, true);
                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0),
                            Double.valueOf(prcRegen2.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1),
                            Double.valueOf(prcRegen2.getOfferTierLimit(1)), Double.valueOf(getOfferLimit() - offerAmt - getOfferTierLimit()));
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2),
                            Double.valueOf(prcRegen2.getOfferTierLimit(2)), Double.valueOf(getOfferLimit() - offerAmt - getOfferTierLimit()));

                    // decline first offer trade
                    svc.stopPriceRegeneration(trade1, testHandler);

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first offer trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0),
                            Double.valueOf(prcRegen3.getOfferTierLimit(0)), Double.valueOf(getOfferTierLimit()));
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1),
                            Double.valueOf(prcRegen3.getOfferTierLimit(1)), Double.valueOf(getOfferLimit(2)));
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2),
                            Double.valueOf(prcRegen3.getOfferTierLimit(2)), Double.valueOf(getOfferLimit() - getOfferTierLimit()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFromLowestTierWithoutReplenishment");
        }
    }

    public void testMultiTierPriceRegenerationFromHighestTierWithoutReplenishment() {
        init();
        try {
            log("highestNoReplenishParams size : " + highestNoReplenishParams.size());
            if (numberOfTiers != 3) {
                return;
            }
            for (int index = 0; index < highestNoReplenishParams.size(); index++) {

                PriceRegenerationParameters prcRegenParam = highestNoReplenishParams.get(index);
                log("testPriceRegenerationFromHighestTierWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                double offset = getBidTierLimit() - 2e3;
                double bidAmt = getBidTierLimit() * 3 + offset;
                double offerAmt = getOfferTierLimit() * 3 + offset;

                if (index % 2 == 0) { // bids

                    Trade trade1 = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0),
                            Double.valueOf(prcRegen1.getBidTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1),
                            Double.valueOf(prcRegen1.getBidTierLimit(1)), Double.valueOf(0d));
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2),
                            Double.valueOf(prcRegen1.getBidTierLimit(2)), Double.valueOf(3 * getBidTierLimit() - offset));

                    // re-use testHandler to avoid overriding earlier data

                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second bid trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2,
                            true);
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0),
                            Double.valueOf(prcRegen2.getBidTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1),
                            Double.valueOf(prcRegen2.getBidTierLimit(1)), Double.valueOf(0d));

                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2),
                            Double.valueOf(prcRegen2.getBidTierLimit(2)), Double.valueOf(2 * getBidTierLimit() - offset));

                    // decline first bid trade

                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0),
                            Double.valueOf(prcRegen3.getBidTierLimit(0)), Double.valueOf(0d));

                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1),
                            Double.valueOf(prcRegen3.getBidTierLimit(1)), Double.valueOf(2 * getBidTierLimit()));

                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2),
                            Double.valueOf(prcRegen3.getBidTierLimit(2)), Double.valueOf(5 * getBidTierLimit()));
                }
                else { // offers

                    Trade trade1 = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1);
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                    log("After offer trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result1, true);
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0),
                            Double.valueOf(prcRegen1.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1),
                            Double.valueOf(prcRegen1.getOfferTierLimit(1)), Double.valueOf(0d));
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2),
                            Double.valueOf(prcRegen1.getOfferTierLimit(2)), Double.valueOf(3 * getOfferTierLimit() - offset));

                    // re-use testHandler to avoid overriding earlier data

                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1);

                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler);

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                    log("After  second offer trade, prcRegen : " + prcRegen2);
                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                            result2, true);
                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0),
                            Double.valueOf(prcRegen2.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1),
                            Double.valueOf(prcRegen2.getOfferTierLimit(1)), Double.valueOf(0d));

                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2),
                            Double.valueOf(prcRegen2.getOfferTierLimit(2)), Double.valueOf(2 * getOfferTierLimit() - offset));

                    // decline first offer trade
                    svc.stopPriceRegeneration(trade1, testHandler);
                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                    log("After declining first offer trade, prcRegen : " + prcRegen3);
                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0),
                            Double.valueOf(prcRegen3.getOfferTierLimit(0)), Double.valueOf(0d));
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1),
                            Double.valueOf(prcRegen3.getOfferTierLimit(1)), Double.valueOf(2 * getOfferTierLimit()));
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2),
                            Double.valueOf(prcRegen3.getOfferTierLimit(2)), Double.valueOf(5 * getOfferTierLimit()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationFromHighestTierWithoutReplenishment");
        }
    }

}
