package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/**
 * Runs each regeneration mode (netting, no netting, independent; each with and without
 * replenishment) against the limits, tiers and trading limit set up by the superclass. Each test
 * loops over one parameter set per currency pair, so a parameter list must never be longer than
 * currencyPairs.
 */
public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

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
        // init() runs before the try block, so a setup failure reaches the test runner as is and
        // is not turned into the generic fail() below.
        init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            // The loop index also picks the currency pair, so each parameter set gets its own pair
            // and its own fresh regeneration state.
            for (int nettingReplParamsCnt = 0; nettingReplParamsCnt < nettingReplenishParams.size(); nettingReplParamsCnt++) {
                PriceRegenerationParameters prcRegenParam = nettingReplenishParams
                        .get(nettingReplParamsCnt);
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[nettingReplParamsCnt];

                // The parameters must be set on org1 before applyPriceRegenerationRules. That call
                // reads them when it builds the PriceRegeneration for this pair.
                org1.setPriceRegenerationParameters(prcRegenParam);

                // Row 0 holds the bid tier limits and row 1 the offer tier limits. They are passed
                // to the service in that order.
                double[][] limits = prepareQuoteLimits(getBidTierLimit(),
                        getOfferTierLimit());

                /* Apply the price regeneration rules to create PriceRegeneration objects */
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,
                        limits[0], limits[1], isMultiTier());

                // A new handler for each pass keeps the regeneration from an earlier parameter set
                // from leaking into this one.
                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                boolean isPriceRegenrationSuccess = false;
                PriceRegeneration curPrcRegen = null;
                // With several tiers the trade is a third of the total bid limit. With one tier it
                // is the tier limit minus 3000. Either way it stays below the bid limit, so the
                // offer side is untouched.
                double tradesize = (numberOfTiers > 1) ? getBidLimit() / 3
                        : getBidTierLimit() - 3000;

				/* Take a bid smaller than bid limit. This will be considered as TakenTradeLimit, offer limit will still remain intact. */
                Trade tradeOne = prepareTrade(tradesize, true, ccyPair, org1,
                        org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeOne, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // Netting cases compare with a 0.001 tolerance rather than exact Double equality,
                // because the limits can pick up rounding as they are netted and regenerated.
                assertEquals(
                        "Bid limit : " + curPrcRegen.getBidLimit(),
                        Math.abs(
                                curPrcRegen.getBidLimit()
                                        - (getBidLimit() - tradesize)) < 0.001,
                        true);
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Math.abs(curPrcRegen.getOfferLimit() - getOfferLimit()) < 0.001,
                        true);

				/* Take an offer of the same size. This will be considered as TakenTradeLimit, the bid limit is netted back and the offer limit remains intact. */
                Trade tradeTwo = prepareTrade(tradesize, false, ccyPair, org1,
                        org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // Netting: an offer of the same size as the open bid cancels it. The bid limit
                // returns to full and the offer limit stays full.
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
                Trade tradeThree = prepareTrade(tradeSizeThree, true, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeThree, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // Only the bid is open here, so the bid limit drops by the whole tradeSizeThree.
                // Example: with tradesize 7000, tradeSizeThree is 8000 and the bid limit drops by
                // 8000.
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
                Trade tradeFour = prepareTrade(tradeSizeFour, false, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeFour, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                // This value is captured now so that, after the sleep, it can be shown to have
                // grown.
                double curOfferLimit = curPrcRegen.getOfferLimit();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Math.abs(curPrcRegen.getBidLimit() - getBidLimit()) < 0.001,
                        true);
                // The offer nets off the open bid first, and only the excess reduces the offer
                // limit. Example: 10000 - 8000 leaves 2000 off the offer limit, and the bid limit
                // returns to full.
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
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("Offer limit 2 seconds ago : " + curOfferLimit
                        + " now : " + curPrcRegen.getOfferLimit());
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        curPrcRegen.getOfferLimit() > curOfferLimit, true);

				/*
				 * Sleep entire regeneration. All limits should be equal to regular
				 * trading limit.
				 */
                sleepFor(10000);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After sleeping for all regenerations, prcRegen : "
                        + curPrcRegen);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, failed assertions included, is logged and becomes this fail()
            // message, which names the test.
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
        init();
        try {
            log("noNettingReplenishParams size : "
                    + noNettingReplenishParams.size());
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

                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                PriceRegeneration curPrcRegen = null;
                boolean isPriceRegenrationSuccess = false;

				/* Take a bid smaller than the trading limit. This will be successful. */
                double tradeSizeOne = getTradingLimit() * 0.4;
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
                // Exact Double comparisons in this mode rely on the limits being reduced by plain
                // subtraction of the trade sizes.
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - tradeSizeOne));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - tradeSizeOne));

				/* Take an offer within the remaining trading limit. This will be successful. */
                double tradeSizeTwo = getTradingLimit() * 0.5;
                Trade tradeTwo = prepareTrade(tradeSizeTwo, false, ccyPair,
                        org1, org1Tp1);

                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("Successful taking trading limit on offer side. "
                        + "PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                // Both sides are reduced by the sum of the two trades. Example: at 10000 that is
                // 4000 + 5000 = 9000, leaving 1000.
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
                PriceRegeneration prcRegenAfter3Sec = testPrcRegenHadnler
                        .getPriceRegeneration();
                log("Price Regeneration after 3 seconds.  " + prcRegenAfter3Sec);
                // Both sides started the same distance below full, so after the same wait they
                // must have regenerated by exactly the same amount.
                assertEquals("bidLimit : " + prcRegenAfter3Sec.getBidLimit()
                        + " offerLimit : " + prcRegenAfter3Sec.getOfferLimit()
                        + "", Double.valueOf(prcRegenAfter3Sec.getOfferLimit()
                        - curPrcRegen.getOfferLimit()),
                        Double.valueOf(prcRegenAfter3Sec.getBidLimit()
                                - curPrcRegen.getBidLimit()));

				/* Sleep entire regeneration. All limits should be equal to regular trading limit. */
                sleepFor(26000);
                PriceRegeneration prcRegenAfter16Sec = testPrcRegenHadnler
                        .getPriceRegeneration();
                log("Price Regeneration after 16 seconds.  "
                        + prcRegenAfter16Sec);
                // The gain since the 3 second check must also be equal on both sides.
                assertEquals("Check bid and offer are equal. "
                        + "bidLimit : " + prcRegenAfter16Sec.getBidLimit() + " offerLimit : "
                        + prcRegenAfter16Sec.getOfferLimit() + "",
                        Double.valueOf(prcRegenAfter16Sec.getOfferLimit()
                                - prcRegenAfter3Sec.getOfferLimit()),
                        Double.valueOf(prcRegenAfter16Sec.getBidLimit()
                                - prcRegenAfter3Sec.getBidLimit()));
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

                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                boolean isPriceRegenrationSuccess = false;
                PriceRegeneration curPrcRegen = null;
                // With several tiers this is the bid tier limit plus 3000, so it spans more than
                // one tier. With one tier it is the tier limit minus 2000. In independent mode
                // only the bid limit drops.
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
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));

				/* Take an offer smaller than the first bid. This will be successful. */
                double tradeSizeTwo = tradeSizeOne - 2000;
                Trade tradeTwo = prepareTrade(tradeSizeTwo, false, ccyPair,
                        org1, org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradingLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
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
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After 2 seconds : " + curPrcRegen);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(), curPrcRegen
                        .getBidLimit() > (getBidLimit() - tradeSizeOne), true);
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        curPrcRegen.getOfferLimit() > (getOfferLimit() - tradeSizeTwo),
                        true);

				/* Sleep entire regeneration. All limits should be equal to regular trading limit. */
                sleepFor(12000);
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
        init();
        try {
            log("nettingNoReplenishParams size : "
                    + nettingNoReplenishParams.size());
            for (int nettingReplParamsCnt = 0; nettingReplParamsCnt < nettingNoReplenishParams
                    .size(); nettingReplParamsCnt++) {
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

                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                boolean isPriceRegenrationSuccess = false;
                PriceRegeneration curPrcRegen = null;

				/* Take a bid that equals the bid tier limit. This will be a TakenTradeLimit. */
                double amount = getBidTierLimit();
                Trade tradeOne = prepareTrade(amount, true, ccyPair, org1,
                        org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeOne, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After bid trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on bid side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - amount));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));

				/* Take an offer of the same size. This will be a TakenTradeLimit. */
                Trade tradeTwo = prepareTrade(amount, false, ccyPair, org1,
                        org1Tp1);
                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("TakenTradeLimit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit()));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit()));

				/* Take half of the bid limit. This will be a TakenTradeLimit. */
                double tradeSizeThree = getBidLimit() * .5;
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
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - (tradeSizeFour - tradeSizeThree)));

				/*
				 * Trader declines the first trade. DeclinedTradeLimit. Check netted
				 * limits are set correctly. Bid limit should not change. Offer limit
				 * will be further reduced by the size of the declined trade.
				 */
                svc.stopPriceRegeneration(tradeOne, testPrcRegenHadnler);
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
        init();
        try {
            log("noNettingNoReplenishParams size : "
                    + noNettingNoReplenishParams.size());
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

                TestRegenerationHandler testPrcRegenHadnler = new TestRegenerationHandler();
                testPrcRegenHadnler
                        .setPriceRegenerationParameters(prcRegenParam);

                PriceRegeneration curPrcRegen = null;
                boolean isPriceRegenrationSuccess = false;

				/* Take a bid that is smaller than the limit. This will be successful. */
                double tradeSizeOne = getTradingLimit() * 0.4;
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
                assertEquals("Bid limit : " + curPrcRegen.getBidLimit(),
                        Double.valueOf(curPrcRegen.getBidLimit()),
                        Double.valueOf(getBidLimit() - tradeSizeOne));
                assertEquals("Offer limit : " + curPrcRegen.getOfferLimit(),
                        Double.valueOf(curPrcRegen.getOfferLimit()),
                        Double.valueOf(getOfferLimit() - tradeSizeOne));

				/* Take an offer batch size that is within the remaining trading limit. This will be successful. */
                double tradeSizeTwo = getTradingLimit() * 0.6;
                Trade tradeTwo = prepareTrade(tradeSizeTwo, false, ccyPair,
                        org1, org1Tp1);

                isPriceRegenrationSuccess = svc.startPriceRegeneration(
                        tradeTwo, testPrcRegenHadnler);
                curPrcRegen = testPrcRegenHadnler.getPriceRegeneration();
                log("After offer trade, prcRegen : " + curPrcRegen);
                assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : "
                        + prcRegenParam.getDisplayKey(),
                        isPriceRegenrationSuccess, true);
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
}
