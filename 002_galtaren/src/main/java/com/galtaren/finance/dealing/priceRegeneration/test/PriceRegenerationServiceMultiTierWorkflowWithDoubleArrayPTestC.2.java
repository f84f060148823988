package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/**
 * Multi-tier price regeneration tests that run netting, no-netting, independent and
 * non-replenishing workflows, checking bid and offer limits after each trade.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {


    /**
     * Netting with replenishment: an offer trade of equal size cancels an earlier bid trade, so
     * both limits return to full. After both trades, replenishment raises the reduced side back to
     * the full limit over time.
     */
    public void testMultiTierPriceRegenerationNettingWithReplenishment() {
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // With more than one tier the trade is a third of the whole bid limit. Otherwise
                // it is the single tier limit less 3,000,000, so one trade stays inside the only
                // tier.
                double amt = numberOfTiers > 1 ? getBidLimit() / 3 : getBidTierLimit() - 3000000;
                //Taking bid limit
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                // Limits are doubles derived by division, so they are compared within 0.001 rather
                // than exactly.
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Math.abs(prcRegen1.getBidLimit() - (getBidLimit() - amt)) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Math.abs(prcRegen1.getOfferLimit() - getOfferLimit()) < 0.001, true);

                //Taking offer trading limit
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // The equal offer trade nets off the bid trade, so the bid side is back to the
                // full bid limit and the offer side is never touched.
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Math.abs(prcRegen2.getBidLimit() - (getBidLimit())) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Math.abs(prcRegen2.getOfferLimit() - getOfferLimit()) < 0.001, true);

                //Step 2 -Taking second trade to reduce buy side limit
                double amt1 = amt + 1000;
                boolean result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), testHandler);
                //Assert that bid limit is reduced by amount1.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen3);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
                // The bid side drops by the full amt1, because no offer amount is left to net
                // against it.
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), Math.abs(prcRegen3.getBidLimit() - (getBidLimit() - amt1)) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), Math.abs(prcRegen3.getOfferLimit() - (getOfferLimit())) < 0.001, true);

                // amt2 exceeds amt1 by 2000. Netting therefore fully restores the bid side and
                // takes only the 2000 excess from the offer side.
                double amt2 = amt1 + 2000;
                //Step 3 - Taking offer trade to reduce sell side limit
                boolean result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                //Assert that trading limit sell is reduced by (amount2 - amount1).
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
                // The offer limit is captured here so that the check after the short sleep can
                // prove replenishment has started.
                double offerLimit = prcRegen4.getOfferLimit();
                log("After offer trade, prcRegen : " + prcRegen4);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
                assertEquals("Bid limit : " + prcRegen4.getBidLimit(), Math.abs(prcRegen4.getBidLimit() - getBidLimit()) < 0.001, true);
                assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), Math.abs(prcRegen4.getOfferLimit() - (getOfferLimit() - (amt2 - amt1))) < 0.001, true);

                // 2.5 seconds is long enough for replenishment to begin but not to finish, so the
                // offer limit must be strictly above the captured value.
                sleepFor(2500L);     //sleeping for pre regeneration.
                PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();
                log("Offer limit 2 seconds ago : " + offerLimit + " now : " + prcRegen5.getOfferLimit());
                assertEquals("Offer limit : " + prcRegen5.getOfferLimit(), prcRegen5.getOfferLimit() > offerLimit, true);

                //Sleep until price regeneration
                sleepFor(10000L);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After sleeping for all regenerations, prcRegen : " + prcRegen);
                // After the long sleep both sides must be back at their full limits exactly, so
                // this uses exact Double equality rather than a tolerance.
                assertEquals("Bid limit : " + prcRegen.getBidLimit(), Double.valueOf(prcRegen.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + prcRegen.getOfferLimit(), Double.valueOf(prcRegen.getOfferLimit()), Double.valueOf(getOfferLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationNettingWithReplenishment");
        }
    }

    /**
     * No netting: each trade reduces the bid and offer limits by the same amount, whatever its
     * side. Both sides then replenish together.
     */
    public void testMultiTierPriceRegenerationNoNettingWithReplenishment() {
        init();
        try {
            log("noNettingReplenishParams size : " + noNettingReplenishParams.size());
            for (int index = 0; index < noNettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = noNettingReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                // 40% of the trading limit, followed by 50% below, keeps the combined 90% under
                // the limit, so both trades are accepted.
                double amt1 = getTradingLimit() * .4;

                //Taking bid trading limit
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                // Without netting, a bid trade also lowers the offer limit by the same amount.
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit() - amt1));

                //Taking offer trading limit
                double amt2 = getTradingLimit() * .5;
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("Successful taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // Both trade amounts accumulate on both sides: each limit drops by amt1 + amt2,
                // which is 90% of the trading limit.
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - (amt1 + amt2)));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt1 + amt2)));

                sleepFor(3000L);    //sleeping for post limit regeneration.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("Price Regeneration after 3 seconds.  " + prcRegen3);
                // Both sides replenish in step, so the growth since the last snapshot must be
                // identical on bid and offer.
                assertEquals("bidLimit : " + prcRegen3.getBidLimit() + " offerLimit : " + prcRegen3.getOfferLimit(), Double.valueOf(prcRegen3.getOfferLimit() - prcRegen2.getOfferLimit()), Double.valueOf(prcRegen3.getBidLimit() - prcRegen2.getBidLimit()));

                //Sleep until price regeneration
                sleepFor(26000L);
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
                log("Price Regeneration after 16 seconds.  " + prcRegen4);
                assertEquals("Check bid and offer are equal. bidLimit : " + prcRegen4.getBidLimit() + " offerLimit : " + prcRegen4.getOfferLimit(), Double.valueOf(prcRegen4.getOfferLimit() - prcRegen3.getOfferLimit()), Double.valueOf(prcRegen4.getBidLimit() - prcRegen3.getBidLimit()));
                assertEquals("Check bidLimit is trading limit are equal.", Double.valueOf(prcRegen4.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Check offerLimit is trading limit are equal.", Double.valueOf(prcRegen4.getOfferLimit()), Double.valueOf(getOfferLimit()));

            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationNoNettingWithReplenishment");
        }
    }

    /**
     * Independent mode: bid and offer limits are reduced and replenished separately, and an offer
     * trade never restores the bid side.
     */
    public void testMultiTierPriceRegenerationIndependentWithReplenishment() {
        init();
        try {
            log("independentReplenishParams size : " + independentReplenishParams.size());
            //Running the test for each parameter.
            for (int index = 0; index < independentReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = independentReplenishParams.get(index);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                //Taking bid trade based on the bid tier limit
                double amt1 = numberOfTiers > 1 ? getBidTierLimit() + 3000000 : getBidTierLimit() - 2000000;
                Trade trade = prepareTrade(amt1, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));

                //Taking offer trade smaller than the bid trade
                double amt2 = amt1 - 2000000;
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

                // The bid side still shows the full amt1 reduction, because the offer trade does
                // not offset it.
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit() - amt2));
                sleepFor(2500L);     //sleeping for pre regeneration.
                //Checking if the bid and offer side regeneration has started.
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen3);
                // After 2.5 seconds each side must have started replenishing, so each must be
                // strictly above its post-trade value.
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), prcRegen3.getBidLimit() > (getBidLimit() - amt1), true);
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), prcRegen3.getOfferLimit() > (getOfferLimit() - amt2), true);

                //Sleep until price regeneration
                sleepFor(12000L);
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();


                log("Price Regeneration after 12 seconds.  " + prcRegen4);
                assertEquals("Check bidLimit is trading limit are equal.", Double.valueOf(prcRegen4.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Check offerLimit is trading limit are equal.", Double.valueOf(prcRegen4.getOfferLimit()), Double.valueOf(getOfferLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationIndependentWithReplenishment");
        }
    }

    /**
     * Netting without replenishment: limits change only through netting between trades or by
     * stopping a trade, never over time, so this test does not sleep.
     */
    public void testMultiTierPriceRegenerationNettingWithoutReplenishment() {
        init();
        try {
            log("nettingNoReplenishParams size : " + nettingNoReplenishParams.size());
            for (int index = 0; index < nettingNoReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = nettingNoReplenishParams.get(index);
                log("testPriceRegenerationNettingWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                //Step 1 - Taking bid tier limit
                double amt = getBidTierLimit();
                Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
                boolean result1 = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen1);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
                assertEquals("Bid limit : " + prcRegen1.getBidLimit(), Double.valueOf(prcRegen1.getBidLimit()), Double.valueOf(getBidLimit() - amt));
                assertEquals("Offer limit : " + prcRegen1.getOfferLimit(), Double.valueOf(prcRegen1.getOfferLimit()), Double.valueOf(getOfferLimit()));

                //Step 2 - Taking offer tier limit.
                boolean result2 = svc.startPriceRegeneration(prepareTrade(amt, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen2);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
                // The equal offer trade nets the bid trade completely, so both sides are at their
                // full limits again.
                assertEquals("Bid limit : " + prcRegen2.getBidLimit(), Double.valueOf(prcRegen2.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + prcRegen2.getOfferLimit(), Double.valueOf(prcRegen2.getOfferLimit()), Double.valueOf(getOfferLimit()));

                //Step 3 - Taking bid limit/2
                double amt1 = getBidLimit() * .5;
                boolean result3 = svc.startPriceRegeneration(prepareTrade(amt1, true, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + prcRegen3);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
                assertEquals("Bid limit : " + prcRegen3.getBidLimit(), Double.valueOf(prcRegen3.getBidLimit()), Double.valueOf(getBidLimit() - amt1));
                assertEquals("Offer limit : " + prcRegen3.getOfferLimit(), Double.valueOf(prcRegen3.getOfferLimit()), Double.valueOf(getOfferLimit()));

                //Step 4 - Taking offer (bid limit/2 + bid limit/5), reducing sell side limit by bid limit/5
                double amt2 = amt1 + getBidLimit() * .2;
                boolean result4 = svc.startPriceRegeneration(prepareTrade(amt2, false, ccyPair, org1, org1Tp1), testHandler);
                PriceRegeneration prcRegen4 = testHandler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + prcRegen4);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
                assertEquals("Bid limit : " + prcRegen4.getBidLimit(), Double.valueOf(prcRegen4.getBidLimit()), Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + prcRegen4.getOfferLimit(), Double.valueOf(prcRegen4.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt2 - amt1)));

                //Step 5 - Declining first trade
                svc.stopPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen5 = testHandler.getPriceRegeneration();
                log("After declining first trade. prcRegen : " + prcRegen5);
                assertEquals("Bid limit : " + prcRegen5.getBidLimit(), Double.valueOf(prcRegen5.getBidLimit()), Double.valueOf(getBidLimit()));
                // For example, with a tier limit of 10M and a bid limit of 30M, amt is 10M and the
                // step 4 excess is 6M, so the offer limit becomes offerLimit - 16M while the bid
                // side stays full.
                assertEquals("Offer limit : " + prcRegen5.getOfferLimit(), Double.valueOf(prcRegen5.getOfferLimit()), Double.valueOf(getOfferLimit() - (amt + (amt2 - amt1))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("inside testMultiTierPriceRegenerationNettingWithoutReplenishment");
        }
    }

}
