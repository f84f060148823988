package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;

// Multi-tier price regeneration test cases that run trades against the regeneration service
// and check the resulting bid and offer limits for each tier.
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends
		PriceRegenerationServicePTestC {

	
	
	/**
	 * Runs the no-netting, no-replenishment parameter sets. Each trade must reduce both the bid
	 * and the offer limit by its full amount. Declining a trade must give back only that trade's
	 * amount.
	 */
	public void testMultiTierPriceRegenerationNoNettingWithoutReplenishment(){
		init();
		try{ 			
			log("noNettingNoReplenishParams size : " + noNettingNoReplenishParams.size());			
			// j picks both the parameter set and currencyPairs[j], so each parameter set is tested
			// on its own currency pair. The parameter list must not be longer than currencyPairs.
			for (int j = 0; j < noNettingNoReplenishParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = noNettingNoReplenishParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				// Rules are applied for the pair before any trade is started, so
				// startPriceRegeneration has quote limits to take from.
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				// A new handler for every parameter set, so regeneration state from one pair does
				// not carry into the next.
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// The two trades are 40% and 60% of the trading limit, which adds up to the whole
				// limit. With a trading limit of 1,000,000 they are 400,000 and 600,000, and both
				// sides end at the full limit minus 1,000,000.
				double tradeAmt1 = getTradingLimit() * 0.40d;
				Trade trade = prepareTrade(tradeAmt1, true, currencyPair, org1, org1Tp1);
				
				boolean b = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						b, true);
				
				// Without netting, a bid trade also lowers the offer limit by the same amount.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), prcRegen.getBidLimit(),
						getBidLimit() - tradeAmt1);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), prcRegen.getOfferLimit(),
						getOfferLimit() - tradeAmt1);
				
				double tradeAmt2 = getTradingLimit() * 0.60d;
				b = svc.startPriceRegeneration(prepareTrade(tradeAmt2, false, currencyPair, org1, org1Tp1),
						testHandler);
				
				prcRegen = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen);
				
				assertEquals("Succeeded taking trading limit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						b, true);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), prcRegen.getBidLimit(),
						getBidLimit() - (tradeAmt1 + tradeAmt2));
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), prcRegen.getOfferLimit(),
						getOfferLimit() - (tradeAmt1 + tradeAmt2));				
				
				//Now declining the first trade.
				svc.stopPriceRegeneration(trade, testHandler);
				
				prcRegen = testHandler.getPriceRegeneration();
				log("After decline trade, prcRegen : " + prcRegen);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), prcRegen.getBidLimit(),
						getBidLimit() - tradeAmt2);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), prcRegen.getOfferLimit(),
						getOfferLimit() - tradeAmt2);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationNoNettingWithoutReplenishment");
		}
	}
	
	/**
	 * Runs the independent parameter sets. A trade lowers only its own side, and declining it
	 * restores only that side.
	 */
	public void testMultiTierPriceRegenerationIndependentWithoutReplenishment(){
		init();
		try{ 			
			log("independentNoReplenishParams size : " + independentNoReplenishParams.size());	
			for (int j = 0; j < independentNoReplenishParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = independentNoReplenishParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());	
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				//Taking a trade of amount > 1st tier bid limit when tiered
				double tradeAmt1 = numberOfTiers > 1 ? getBidTierLimit() + 3000 : getBidTierLimit() - 1000;
				Trade trade = prepareTrade(tradeAmt1, true, currencyPair, org1, org1Tp1);
				
				boolean b = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						b, true);
				
				// Compared within 0.001 instead of exactly, so floating-point rounding in the tier
				// sums does not fail the check.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), 
						Math.abs(prcRegen.getBidLimit() - (getBidLimit() - tradeAmt1)) < 0.001, true);
						
				// The offer side is untouched by the bid trade, because the sides are independent.
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), 
						Math.abs(prcRegen.getOfferLimit() - getOfferLimit()) < 0.001, true);
				
				//Taking an offer trade of amount < bid tier taken
				double tradeAmt2 = tradeAmt1 - 2000;
				b = svc.startPriceRegeneration(prepareTrade(tradeAmt2, false, currencyPair, org1, org1Tp1),
						testHandler);
				
				prcRegen = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen);
				
				assertEquals("TakenTradingLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
						b, true);
				
				assertEquals("Bid limit : " + prcRegen.getBidLimit(), 
						Math.abs(prcRegen.getBidLimit() - (getBidLimit() - tradeAmt1)) < 0.001, true);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(), 
						Math.abs(prcRegen.getOfferLimit() - (getOfferLimit() - tradeAmt2)) < 0.001, true);

				
				//Now declining the bid trade of amount tradeAmt1.
				svc.stopPriceRegeneration(trade, testHandler);
				
				prcRegen = testHandler.getPriceRegeneration();
				log("After declining trade, prcRegen : " + prcRegen);
				
				// After the decline the bid side is back at its full limit, while the offer trade
				// stays deducted.
				assertEquals("Bid limit : " + prcRegen.getBidLimit(),
						Math.abs(prcRegen.getBidLimit() - (getBidLimit())) < 0.001, true);
						
				assertEquals("Offer limit : " + prcRegen.getOfferLimit(),
						Math.abs(prcRegen.getOfferLimit() - (getOfferLimit() - tradeAmt2)) < 0.001, true);

			}
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationIndependentWithoutReplenishment");
		}
	}
	

	
	/**
	 * Only meaningful with exactly three tiers. With any other tier count the test returns early
	 * and passes without asserting anything.
	 */
	public void testMultiTierPriceRegenerationFromLowestTier(){
		init();
		try{
			if(numberOfTiers != 3)
				return;
			
			log("lowestParams size : " + lowestParams.size());	
			
			if(numberOfTiers != 3)
				return;
			
			for (int j = 0; j < lowestParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = lowestParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());	
				//Making quotes for the currency pair.
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// Even indices trade the bid side and odd indices trade the offer side, so each
				// side is covered by alternate parameter sets.
				if(j % 2 == 0){
					//even trade - bid
					//taking trade more than bid tier limit
					double tradeAmt1 = getBidTierLimit() * 3 + 1000;
					Trade trade = prepareTrade(tradeAmt1, true, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					// When taken from the lowest tier, tier 1 is expected to stay at its full tier
					// limit. Tiers 2 and 3 are expected to end at the same value, getBidLimit(2) -
					// 1000.
					assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0),
							getBidTierLimit());	
					
					assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1),
							getBidLimit(2) - 1000);		
					
					assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2),
							getBidLimit(2) - 1000);		
				}else{
					//odd trade - offer
					//taking trade more than offer tier limit
					double tradeAmt1 = getOfferTierLimit() * 3 + 1000;
					Trade trade = prepareTrade(tradeAmt1, false, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0),
							getOfferTierLimit());	
					
					assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1),
							getOfferLimit(2) - 1000);		
					
					assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2),
							getOfferLimit(2) - 1000);					
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromLowestTier");
		}
	}
	
	/**
	 * Uses the highest-tier parameter sets, and also needs exactly three tiers to assert anything.
	 */
	public void testMultiTierPriceRegenerationFromHighestTier(){
		init();
		try{
			log("highestParams size : " + highestParams.size());	
			if(numberOfTiers != 3)
				return;
			
			for (int j = 0; j < highestParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = highestParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());	
				//Making quotes for the currency pair.
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				if(j % 2 == 0){
					// even trade - bid
					// taking trade more than bid tier limit
					double tradeAmt1 = getBidTierLimit() * 3 + 2000;
					Trade trade = prepareTrade(tradeAmt1, true, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0),
							0d);	
					
					assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1),
							0d);		
					
					assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2),
							getBidTierLimit() * 3 - 2000);		
				}else{
					//odd trade - offer
					//taking trade more than offer tier limit
					double tradeAmt1 = getOfferTierLimit() * 3 + 2000;
					Trade trade = prepareTrade(tradeAmt1, false, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					assertEquals("Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0),
							0d);	
					
					assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1),
							0d);		
					
					assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2),
							getOfferTierLimit() * 3 - 2000);					
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromHighestTier");
		}
	}
	
	
	
	
	/**
	 * Lowest-tier parameter sets that include replenishment. The limits are checked right after
	 * the trade and again after a wait.
	 */
	public void testMultiTierPriceRegenerationFromLowestTierWithReplenishment(){
		init();
		try{
			log("lowestReplenishParams size : " + lowestReplenishParams.size());
			if(numberOfTiers != 3)
				return;
			for (int j = 0; j < lowestReplenishParams.size(); j++) {
				PriceRegenerationParameters prcRegenParam = lowestReplenishParams.get(j);
				log("prcRegenParam : " + prcRegenParam.getDisplayKey());
				String currencyPair = currencyPairs[j];
				org1.setPriceRegenerationParameters(prcRegenParam);

				double[][] qLimitAmt1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());	
				//Making quotes for the currency pair.
				svc.applyPriceRegenerationRules(org1, org1Tp1, currencyPair, qLimitAmt1[0], qLimitAmt1[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				// Four tier limits plus 2,000,000 is far more than three tiers hold. With a tier
				// limit of 10,000 the trade is 2,040,000, so tiers 2 and 3 go down to
				// getBidLimit() - 2,040,000.
				double tradeAmt = getBidTierLimit() * 4 + 2e+06;
				double ofrTradeAmt = getOfferTierLimit() * 4 + 2e+06;

				if(j % 2 == 0){
					//even trade means bid
					Trade trade = prepareTrade(tradeAmt, true, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After bid trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on bid side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					// Tier 1 is still expected at its full tier limit even after this oversized
					// trade.
					assertEquals("Tier1 bid limit : " + prcRegen.getBidTierLimit(0), prcRegen.getBidTierLimit(0),
							getBidTierLimit());
					
					assertEquals("Tier2 bid limit : " + prcRegen.getBidTierLimit(1), prcRegen.getBidTierLimit(1),
							getBidLimit() - tradeAmt);	
					
					assertEquals("Tier3 bid limit : " + prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(2),
							getBidLimit() - tradeAmt);						
				}else{
					//odd trade means offer
					Trade trade = prepareTrade(ofrTradeAmt, false, currencyPair, org1, org1Tp1);
					
					boolean b = svc.startPriceRegeneration(trade, testHandler);
					
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After offer trade, prcRegen : " + prcRegen);
					
					assertEquals("TakenTradeLimit on offer side. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							b, true);
					
					assertEquals("offer limit : " + prcRegen.getOfferTierLimit(0), prcRegen.getOfferTierLimit(0),
							getOfferTierLimit());
					
					assertEquals("Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), prcRegen.getOfferTierLimit(1),
							getOfferLimit() - ofrTradeAmt);	
					
					assertEquals("Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(2),
							getOfferLimit() - ofrTradeAmt);						
				}
				
				//waiting 2.2 seconds for regeneration
				sleepFor(2200L);
				
				if(j % 2 == 0){
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After 2 seconds of regen, prcRegen : " + prcRegen);
					
					assertEquals("After first regen, Tier1 bid limit : " + prcRegen.getBidTierLimit(0), 
							prcRegen.getBidTierLimit(0), getBidTierLimit());
					
					assertEquals("After first regen, Tier2 bid limit : " + prcRegen.getBidTierLimit(1), 
							prcRegen.getBidTierLimit(1) > getBidLimit() - tradeAmt, true);	
					
					// Tiers 2 and 3 are expected to move together, so after regeneration they must
					// still be equal.
					assertEquals("After first regen, Tier3 bid limit : " + prcRegen.getBidTierLimit(2), 
							prcRegen.getBidTierLimit(2), prcRegen.getBidTierLimit(1));						
				}else{
					PriceRegeneration prcRegen = testHandler.getPriceRegeneration();
					log("After 2 seconds of regen, prcRegen : " + prcRegen);
					
					assertEquals("After first regen, Tier1 offer limit : " + prcRegen.getOfferTierLimit(0), 
							prcRegen.getOfferTierLimit(0), getOfferTierLimit());
					
					assertEquals("After first regen, Tier2 offer limit : " + prcRegen.getOfferTierLimit(1), 
							prcRegen.getOfferTierLimit(1) > getOfferLimit() - ofrTradeAmt, true);	
					
					assertEquals("After first regen, Tier3 offer limit : " + prcRegen.getOfferTierLimit(2), 
							prcRegen.getOfferTierLimit(2), prcRegen.getOfferTierLimit(1));						
				}

			}
		}catch(Exception e){
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationFromLowestTierWithReplenishment");
		}
	}
	
}
