package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;

public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {

    public void testMultiTierPriceRegenerationFixedAmount() {
        init();
        try {
            log("testPriceRegenerationFixedAmount - nettingRegenParams size : "
                            + fixedAmountReplenishParams.size());
            for (int index = 0; index < fixedAmountReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) fixedAmountReplenishParams
                                .get(index);
                log("testPriceRegenerationFixedAmount - prcRegenParam : "
                                + prcRegenParam.getDisplayKey());

                // currencyPairs must have at least as many entries as the parameter list, or this
                // index runs past its end.
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                // Rules are applied to a fresh quote before trading, so that the regeneration
                // state for this pair starts from the tier limits.
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                // Even indexes trade on the bid side and odd ones on the offer side, so both sides
                // are covered across the parameter list.
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double amt1 = getTradingLimit() - 1000000;
                double tradingLimit = (isBid) ? getBidLimit() : getOfferLimit();
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                // 2050 ms is one assumed two second tick plus a 50 ms margin for the scheduler;
                // the asserts below count ticks by these waits.
                sleepFor(2050);

                prcRegen = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen);
                double limit = 0;
                if (isBid)
                    limit = prcRegen.getBidLimit();
                else
                    limit = prcRegen.getOfferLimit();
                // In fixed amount mode each tick adds the fixed amount, so after one tick the
                // limit is the starting side limit minus amt1 plus amount.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit
                                + amount - amt1));

                sleepFor(2050);
                prcRegen = testHandler.getPriceRegeneration();
                if (isBid)
                    limit = prcRegen.getBidLimit();
                else
                    limit = prcRegen.getOfferLimit();

                log("After 2 more seconds : " + prcRegen);
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit
                                + amount * 2 - amt1));

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from an assert helper or a null regeneration, is turned
            // into a failure that names this test.
            this.fail("inside testMultiTierPriceRegenerationFixedAmount");
        }
    }

    public void testMultiTierPriceRegenerationFixedTime() {
        init();
        try {
            log("fixedTimeReplenishParams size : " + fixedTimeReplenishParams.size());
            for (int index = 0; index < fixedTimeReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) fixedTimeReplenishParams
                                .get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam
                                .getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double tradingLimit = (isBid) ? getBidLimit() : getOfferLimit();
                // Takes all but 1000 of the trading limit.
                double amt1 = getTradingLimit() - 1000;
                // Expected amount restored per tick: the taken amount spread over interval divided
                // by frequency ticks. With amt1 of 9000, interval 10 and frequency 2, replenishAmt
                // is 1800.
                double replenishAmt = amt1
                                / (prcRegenParam.getInterval() / facade
                                                .getPeriodicFixedTimeRegenerationFrequency());
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                sleepFor(2050);

                PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
                log("After 2 seconds : " + prcRegen);
                double limit = (isBid) ? prcRegen.getBidLimit() : prcRegen.getOfferLimit();
                assertEquals("limit : " + limit + " prcRegenParam : "
                                + prcRegenParam.getDisplayKey() + " replenishAmt : " + replenishAmt,
                                Double.valueOf(limit), Double.valueOf(tradingLimit + replenishAmt - amt1));

                sleepFor(2050);
                prcRegen = testHandler.getPriceRegeneration();
                limit = (isBid) ? prcRegen.getBidLimit() : prcRegen.getOfferLimit();
                log("After 2 more seconds : " + prcRegen);
                // After a second wait two ticks are expected in total.
                assertEquals("limit : " + limit, Double.valueOf(limit), Double.valueOf(tradingLimit
                                + replenishAmt * 2 - amt1));

            }

        } catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationFixedTime");
        }
    }

    public void testMultiTierPriceRegenerationTradingLimitIncreaseNettingInterval() {
        this.init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) nettingReplenishParams
                                .get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam
                                .getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed amount parameters are skipped here; the waits below are sized in ticks of
                // frequency seconds, which only fits interval based regeneration.
                if ((facade.isPeriodicFixedAmountRegeneration())) {
                    continue;
                }
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());

                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);

                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double offset = 2000;
                double amt1;
                // With more than one tier the trade is sized 2000 above the first tier limit so it
                // reaches into the next tier; with one tier it stays 2000 under it so it fits.
                if (numberOfTiers > 1) {
                    amt1 = (isBid) ? (getBidTierLimit() + offset) : (getOfferTierLimit() + offset);
                } else {
                    amt1 = (isBid) ? (getBidTierLimit() - offset) : (getOfferTierLimit() - offset);
                }
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                int regenCount = interval / frequency;

                // Rounds the first half up: regenCount minus its floor half gives the larger half
                // for an odd count, so the two waits together always add up to regenCount ticks.
                int initialRegenDone = (regenCount - regenCount / 2);
                double taken = frequency * 1000 * initialRegenDone;
                // Sleeps a hair past initialRegenDone ticks of frequency seconds each, so the
                // limit change below lands mid-regeneration rather than before or after it.
                sleepFor((int) taken + 100); // regeneration of half the trade

                // Raises the tier limits by 2000 while regeneration is halfway done, to check the
                // new limits are taken up.
                double newBidTierLimit = getBidTierLimit() + 2000;
                double newOfferTierLimit = getOfferTierLimit() + 2000;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // check event
                taken = frequency * 1000 * (regenCount - initialRegenDone);
                // The remaining ticks plus a margin, so the whole interval has elapsed before the
                // event is read. Shortening either margin can make the check race the regeneration
                // timer.
                sleepFor((int) taken + 150);

                // The event is looked up by org, counterparty short name and currency pair, so
                // each loop pass reads the event for its own pair only.
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                .getPriceRegenerationEvent(org1.getShortName(),
                                                org1Tp1.getShortName(), ccyPair);

                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                // After full regeneration the available limits must equal the raised tier limits
                // as mapped by getLimit, not the original ones, on both bid and offer sides.
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

                // check status of event when the deal is declined
                svc.stopPriceRegeneration(trade, testHandler);
                log("After declining the original trade. Event : " + prcRegenEvent);
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

            }

        }

        catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNettingInterval");
        }
    }

    public void testMultiTierPriceRegenerationTradingLimitDecreaseNettingInterval() {
        this.init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) nettingReplenishParams
                                .get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam
                                .getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                if ((facade.isPeriodicFixedAmountRegeneration())) {
                    continue;
                }
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double offset = 2000;
                double amt1 = 0;
                if (numberOfTiers > 1)
                    amt1 = (isBid) ? getBidTierLimit() + offset : getOfferTierLimit() + offset;
                else
                    amt1 = (isBid) ? getBidTierLimit() - offset : getOfferTierLimit() - offset;
                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                int regenCount = interval / frequency;

                int initialRegenDone = (regenCount - regenCount / 2);
                double taken = frequency * 1000 * initialRegenDone;
                sleepFor((int) taken + 100); // regeneration of half the trade

                // Lowers the tier limits by 2000 mid-regeneration. The final limits must then
                // match the lowered tiers, not the ones the trade was taken against.
                double newBidTierLimit = getBidTierLimit() - 2000;
                double newOfferTierLimit = getOfferTierLimit() - 2000;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // check event
                taken = frequency * 1000 * (regenCount - initialRegenDone);
                sleepFor((int) taken + 150);

                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                .getPriceRegenerationEvent(org1.getShortName(),
                                                org1Tp1.getShortName(), ccyPair);

                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("event : " + prcRegenEvent);

                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

                // check status of event when the deal is declined
                svc.stopPriceRegeneration(trade, testHandler);
                log("After declining the original trade. Event : " + prcRegenEvent);
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

            }
        } catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationTradingLimitDecreaseNettingInterval");
        }

    }

    public void testMultiTierPriceRegenerationTradingLimitIncreaseNettingAmount() {
        this.init();
        try {
            log("nettingReplenishParams size : " + nettingReplenishParams.size());
            for (int index = 0; index < nettingReplenishParams.size(); index++) {
                PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) nettingReplenishParams
                                .get(index);
                PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenParam
                                .getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
                // Fixed time parameters are skipped so only amount based regeneration runs here.
                if ((facade.isPeriodicFixedTimeRegeneration())) {
                    continue;
                }
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[index];
                org1.setPriceRegenerationParameters(prcRegenParam);
                // apply prc regen rules
                Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(),
                                getOfferTierLimit());
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
                testHandler.setPriceRegenerationParameters(prcRegenParam);
                boolean isBid = false;
                if (index % 2 == 0) {
                    isBid = true;
                }

                // check first trade succeeds
                double offset = 2000;
                double amt1;
                if (numberOfTiers > 1)
                    amt1 = isBid ? getBidTierLimit() + offset : getOfferTierLimit() + offset;
                else
                    amt1 = isBid ? getBidTierLimit() - offset : getOfferTierLimit() - offset;

                Trade trade = prepareTrade(amt1, isBid, ccyPair, org1, org1Tp1);
                boolean result = svc.startPriceRegeneration(trade, testHandler);
                PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
                log("After trade, prcRegen : " + prcRegen1 + " isBid : " + isBid);
                assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
                                result, true);

                int regenCount = interval / frequency;

                int initialRegenDone = (regenCount - regenCount / 2);
                double taken = frequency * 1000 * initialRegenDone;
                sleepFor((int) taken + 100); // regeneration of half the trade

                double newBidTierLimit = getBidTierLimit() + 2000;
                double newOfferTierLimit = getOfferTierLimit() + 2000;
                newQuote = prepareQuote(org1, ccyPair, newBidTierLimit, newOfferTierLimit);
                svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

                // check event
                sleepFor(20000);
                PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance()
                                .getPriceRegenerationEvent(org1.getShortName(),
                                                org1Tp1.getShortName(), ccyPair);

                double availBidLimit = prcRegenEvent.getAvailableTradingLimits().getBidLimit();
                double availOfferLimit = prcRegenEvent.getAvailableTradingLimits().getOfferLimit();
                log("After full regeneration. event : " + prcRegenEvent);
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));

                // check status of event when the deal is declined
                svc.stopPriceRegeneration(trade, testHandler);
                log("After declining the original trade. Event : " + prcRegenEvent);
                assertEquals("availBidLimit " + availBidLimit, Double.valueOf(availBidLimit),
                                getLimit(newBidTierLimit));
                assertEquals("availOfferLimit " + availOfferLimit, Double.valueOf(availOfferLimit),
                                getLimit(newOfferTierLimit));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.fail("inside testMultiTierPriceRegenerationTradingLimitIncreaseNettingAmount");
        }

    }

}
