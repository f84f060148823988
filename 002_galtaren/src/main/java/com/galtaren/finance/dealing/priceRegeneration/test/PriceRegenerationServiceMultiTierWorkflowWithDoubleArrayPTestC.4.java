package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

/**
 * Multi-tier price regeneration test cases that check bid and offer tier limits
 * after trades are taken, declined and replenished.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends
        PriceRegenerationServicePTestC {

    public void testMultiTierPriceRegenerationFromHighestTierWithReplenishment()
    {
        init() ;
        try
        {

            log("highestReplenishParams size : " + highestReplenishParams.size()) ;
            if (numberOfTiers != 3)
                return ;

            for (int i = 0; i < highestReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = highestReplenishParams.get(i) ;
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[i] ;

                org1.setPriceRegenerationParameters(prcRegenParam) ;
                double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit()) ;
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier()) ;

                // keep a regeneration handler in the test case to verify BIDs/OFRs after trades
                TestRegenerationHandler testHandler = new TestRegenerationHandler() ;
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                double offset = 2000000;

                if (i % 2 == 0)
                {
                    Trade trade = prepareTrade(getBidTierLimit() * 4 + offset, true, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;

                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), 0d) ;
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), 0d) ;
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), getBidTierLimit() * 2 - offset) ;

                }
                else
                {
                    Trade trade = prepareTrade(getOfferTierLimit() * 4 + offset, false, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;

                     assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), 0d) ;
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), 0d) ;
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), getOfferTierLimit() * 2 - offset) ;
                }

                sleepFor(2200) ;

                if (i % 2 == 0)
                {
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);

                    assertEquals("After first regen, Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), 0d) ;
                    assertEquals("After first regen, Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), 0d) ;
                    assertEquals("After first regen, Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2) > getBidTierLimit() * 2 - offset, true) ;
                }
                else
                {
                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After 2 seconds of regen, prcRegen : " + prcRegen1);

                    assertEquals("After first regen, Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), 0d) ;
                    assertEquals("After first regen, Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), 0d) ;
                    assertEquals("After first regen, Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2) > getOfferTierLimit() * 2 - offset, true) ;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace() ;
            fail("inside testMultiTierPriceRegenerationFromHighestTierWithReplenishment") ;
        }
    }


    public void testMultiTierPriceRegenerationFromLowestTierWithoutReplenishment()
    {
        init() ;
        try
        {
            log("lowestNoReplenishParams size : " + lowestNoReplenishParams.size()) ;

            // only handle this kind of tests when number of tiers are three
            if (numberOfTiers != 3)
                return;

            for (int i = 0; i < lowestNoReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = lowestNoReplenishParams.get(i) ;
                log("prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[i] ;

                org1.setPriceRegenerationParameters(prcRegenParam) ;
                double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit()) ;
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier()) ;

                // keep a regeneration handler in the test case to verify BIDs/OFRs after trades
                TestRegenerationHandler testHandler = new TestRegenerationHandler() ;
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                double offset = 3000;
                double bidAmt = getBidTierLimit() * 3 + offset ;
                double offerAmt = getOfferTierLimit() * 3 + offset ;

                if (i % 2 == 0)
                {
                    Trade trade1 = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After bid trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;

                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), getBidTierLimit()) ;
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), getBidLimit() - bidAmt) ;
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), getBidLimit() - bidAmt) ;

                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1) ;
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler) ;

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration() ;
                    log("After  second bid trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true) ;

                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0), prcRegen2.getBidTierLimit(0), getBidTierLimit()) ;
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1), prcRegen2.getBidTierLimit(1), getBidLimit() - bidAmt - getBidTierLimit()) ;  // second trade
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2), prcRegen2.getBidTierLimit(2), getBidLimit() - bidAmt - getBidTierLimit()) ;

                    svc.stopPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration() ;
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0), prcRegen3.getBidTierLimit(0), getBidTierLimit()) ;
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1), prcRegen3.getBidTierLimit(1), getBidLimit(2)) ;
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2), prcRegen3.getBidTierLimit(2), getBidLimit() - getBidTierLimit()) ;
                }
                else
                {
                    Trade trade1 = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;

                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), getOfferTierLimit()) ;
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), getOfferLimit() - offerAmt) ;
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), getOfferLimit() - offerAmt) ;

                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1) ;
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler) ;

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration() ;
                    log("After  second offer trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true) ;

                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0), prcRegen2.getOfferTierLimit(0), getOfferTierLimit()) ;
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1), prcRegen2.getOfferTierLimit(1), getOfferLimit() - offerAmt - getOfferTierLimit()) ;  // second trade
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2), prcRegen2.getOfferTierLimit(2), getOfferLimit() - offerAmt - getOfferTierLimit()) ;

                    svc.stopPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration() ;
                    log("After declining first offer trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0), prcRegen3.getOfferTierLimit(0), getOfferTierLimit()) ;
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1), prcRegen3.getOfferTierLimit(1), getOfferLimit(2)) ;
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2), prcRegen3.getOfferTierLimit(2), getOfferLimit() - getOfferTierLimit()) ;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace() ;
            fail("inside testMultiTierPriceRegenerationFromLowestTierWithoutReplenishment") ;
        }
    }


    public void testMultiTierPriceRegenerationFromHighestTierWithoutReplenishment()
    {
        init() ;
        try
        {
            log("highestNoReplenishParams size : " + highestNoReplenishParams.size()) ;

            // only handle this kind of tests when number of tiers are three
            if (numberOfTiers != 3)
                return;

            for (int i = 0; i < highestNoReplenishParams.size(); i++)
            {
                PriceRegenerationParameters prcRegenParam = highestNoReplenishParams.get(i) ;
                log("testPriceRegenerationFromHighestTierWithoutReplenishment - prcRegenParam : " + prcRegenParam.getDisplayKey());
                String ccyPair = currencyPairs[i] ;

                org1.setPriceRegenerationParameters(prcRegenParam) ;
                double [][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit()) ;
                svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier()) ;

                // keep a regeneration handler in the test case to verify BIDs/OFRs after trades
                TestRegenerationHandler testHandler = new TestRegenerationHandler() ;
                testHandler.setPriceRegenerationParameters(prcRegenParam);

                double offset = getBidTierLimit() - 2000;
                double bidAmt = getBidTierLimit() * 3 + offset ;
                double offerAmt = getOfferTierLimit() * 3 + offset ;

                if (i % 2 == 0)
                {
                     Trade trade1 = prepareTrade(bidAmt, true, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After bid trade, prcRegen : " + prcRegen1);
                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;
                    assertEquals("Tier1 bid limit : " + prcRegen1.getBidTierLimit(0), prcRegen1.getBidTierLimit(0), 0d) ;
                    assertEquals("Tier2 bid limit : " + prcRegen1.getBidTierLimit(1), prcRegen1.getBidTierLimit(1), 0d) ;
                    assertEquals("Tier3 bid limit : " + prcRegen1.getBidTierLimit(2), prcRegen1.getBidTierLimit(2), getBidTierLimit() * 3 - offset) ;


                    Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1) ;
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler) ;

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration() ;
                    log("After  second bid trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true) ;
                    assertEquals("Tier1 bid limit : " + prcRegen2.getBidTierLimit(0), prcRegen2.getBidTierLimit(0), 0d) ;
                    assertEquals("Tier2 bid limit : " + prcRegen2.getBidTierLimit(1), prcRegen2.getBidTierLimit(1), 0d) ;
                    assertEquals("Tier3 bid limit : " + prcRegen2.getBidTierLimit(2), prcRegen2.getBidTierLimit(2), getBidTierLimit() * 2 - offset) ;

                    svc.stopPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration() ;
                    log("After declining first bid trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 bid limit : " + prcRegen3.getBidTierLimit(0), prcRegen3.getBidTierLimit(0), 0d) ;
                    assertEquals("Tier2 bid limit : " + prcRegen3.getBidTierLimit(1), prcRegen3.getBidTierLimit(1), getBidTierLimit() * 2) ;
                    assertEquals("Tier3 bid limit : " + prcRegen3.getBidTierLimit(2), prcRegen3.getBidTierLimit(2), getBidTierLimit() * 5) ;
                }
                else
                {
                    Trade trade1 = prepareTrade(offerAmt, false, ccyPair, org1, org1Tp1) ;
                    boolean result1 = svc.startPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration() ;
                    log("After offer trade, prcRegen : " + prcRegen1);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true) ;
                    assertEquals("Tier1 offer limit : " + prcRegen1.getOfferTierLimit(0), prcRegen1.getOfferTierLimit(0), 0d) ;
                    assertEquals("Tier2 offer limit : " + prcRegen1.getOfferTierLimit(1), prcRegen1.getOfferTierLimit(1), 0d) ;
                    assertEquals("Tier3 offer limit : " + prcRegen1.getOfferTierLimit(2), prcRegen1.getOfferTierLimit(2), getOfferTierLimit() * 3 - offset) ;


                    Trade trade2 = prepareTrade(getOfferTierLimit(), false, ccyPair, org1, org1Tp1) ;
                    boolean result2 = svc.startPriceRegeneration(trade2, testHandler) ;

                    PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration() ;
                    log("After  second offer trade, prcRegen : " + prcRegen2);

                    assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true) ;
                    assertEquals("Tier1 offer limit : " + prcRegen2.getOfferTierLimit(0), prcRegen2.getOfferTierLimit(0), 0d) ;
                    assertEquals("Tier2 offer limit : " + prcRegen2.getOfferTierLimit(1), prcRegen2.getOfferTierLimit(1), 0d) ;
                    assertEquals("Tier3 offer limit : " + prcRegen2.getOfferTierLimit(2), prcRegen2.getOfferTierLimit(2), getOfferTierLimit() * 2 - offset) ;

                    svc.stopPriceRegeneration(trade1, testHandler) ;

                    PriceRegeneration prcRegen3 = testHandler.getPriceRegeneration() ;
                    log("After declining first offer trade, prcRegen : " + prcRegen3);

                    assertEquals("Tier1 offer limit : " + prcRegen3.getOfferTierLimit(0), prcRegen3.getOfferTierLimit(0), 0d) ;
                    assertEquals("Tier2 offer limit : " + prcRegen3.getOfferTierLimit(1), prcRegen3.getOfferTierLimit(1), getOfferTierLimit() * 2) ;
                    assertEquals("Tier3 offer limit : " + prcRegen3.getOfferTierLimit(2), prcRegen3.getOfferTierLimit(2), getOfferTierLimit() * 5) ;

                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace() ;
            fail("inside testMultiTierPriceRegenerationFromHighestTierWithoutReplenishment") ;
        }
    }

}
