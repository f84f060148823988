package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfiguration;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Multi-tier price regeneration workflow tests driven by per-tier limit arrays.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC extends	PriceRegenerationServicePTestC {

	/**
	 * Replenishment with the tier limits switching back and forth while regeneration runs.
	 */
	public void testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitAlternating() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		Collection<PriceRegenerationParameters> params = new ArrayList<PriceRegenerationParameters>();
		// One parameter set per replenish mode: no netting, netting and independent, each with the
		// same amount of 1000.0.
		params.add(preparePriceRegenerationParameters("replenishHighestNoNettingAmt", replenish, highest, noNetting, 0, frequency, 1000.0));
		params.add(preparePriceRegenerationParameters("replenishHighestNettingAmt", replenish, highest, netting, 0, frequency, 1000.0));
		params.add(preparePriceRegenerationParameters("replenishHighestIndependentAmt", replenish, highest, indepedent, 0, frequency, 1000.0));
		try {			
			for (PriceRegenerationParameters prcRegenParam : params) {
				// Every parameter set uses the first currency pair, so each pass applies limits to
				// the same pair again.
				String ccyPair = currencyPairs[0];
				org1.setPriceRegenerationParameters(prcRegenParam);
				// Starting tier limits per side: 10000, 30000 and 60000 for tiers 0 to 2.
				double[][] lowerLimits = prepareQuoteLimits(new double[] {10000, 30000, 60000}, new double[] {10000, 30000, 60000});
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, lowerLimits[0], lowerLimits[1], false);
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
				
				// 15000 is above the 10000 first tier, so the trade reaches into the second tier.
				Trade trade = prepareTrade(15000, true, ccyPair, org1, org1Tp1);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertTrue(result);
				
				// Alternates between two limit sets, with tiers 1 and 2 as 40000/50000 and as
				// 30000/60000, while regeneration is running; tier 0 stays 10000.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 40000, 50000}, new double[] {10000, 40000, 50000}, false);
				sleepFor(100);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 30000, 60000}, new double[] {10000, 30000, 60000}, false);
				sleepFor(100);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 40000, 50000}, new double[] {10000, 40000, 50000}, false);
				
				// Each pass waits 900 ms, so the limits flip about 100 times over roughly 90
				// seconds.
				for (int i = 0; i < 100; i++) {
					sleepFor(900);
					if (i % 2 == 0) {
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 40000, 50000}, new double[] {10000, 40000, 50000}, false);
					} else {
						svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, new double[] {10000, 30000, 60000}, new double[] {10000, 30000, 60000}, false);
					}
				}
				// The long wait lets regeneration settle after the last limit change before the
				// handler counts are checked.
				sleepFor(100000);
				
				// Handlers stay in the list across passes of the outer loop, so earlier handlers
				// are checked again on every later pass.
				for (MessageHandler handler1 : handlers) {
					TestRegenerationHandler hndler = (TestRegenerationHandler)handler1;
					log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " + hndler.getHandlerInvocations() +
							" PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
					// The check is fewer than 20 invocations even though the message says 15;
					// flipping the limits must not set off a regeneration for each change.
					assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should not be more than 15. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
							hndler.getHandlerInvocations() < 20, true);
				}
			}
		} catch(Exception e) {
			// Any exception, including a failed sleep or setup, becomes a test failure that names
			// the method.
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitAlternating");
		}
	}

	/**
	 * Tier level liquidity validation without replenishment, for regeneration model 2 only.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		
		try {
			
			// Each parameter set is paired with the currency pair at the same index, so
			// currencyPairs must hold at least as many entries as noReplenishRegenParams.
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				// toArray() is called on each pass to index the collection; the order is whatever
				// the collection's iterator gives.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams
				.toArray()[index];
				
				// Only model 2 is exercised here; under it a second full tier 0 bid against the
				// same quote must be rejected.
				if (prcRegenParam.getRegenerationModel() == 2) {
					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);
					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					// The rate id marks the quote the trades accept, so the later "Q101" quote
					// counts as a different, newer quote.
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					
					double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
					
					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);
					
					double amt = getBidTierLimit();
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					// The tier index picks which tier's liquidity the trade draws on; 0 is the
					// first tier.
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);
					boolean result = svc.startPriceRegeneration(trade, testHandler);
					assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
					
					// The pause lets regeneration run on the first trade before the next trades
					// check the tier liquidity that is left.
					sleepFor(2000);
					
					Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					// The first trade already took the whole tier 0 bid amount on quote "Q100",
					// and the 2 second pause was not enough to restore it, so a repeat at tier 0
					// is refused.
					assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
					
					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);
					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					// The offer side is tracked apart from the bid side, so taking tier 0 on the
					// offer still succeeds after the bids used up tier 0.
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
					
					Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
					
					// Three times the tier 0 bid limit at tier 1 on the old quote is expected to
					// be more than that tier has left.
					Trade trade3 = prepareTrade(amt * 3, true, ccyPair, org1, org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
					assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
					
					// A fresh quote with a new rate id "Q101" and limits applied again lets the
					// next tier 0 trade succeed where the same trade against "Q100" failed.
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);
					double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
					
					Trade trade4 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					// Succeeds only because it accepts newQuote1; against the earlier quote this
					// trade would hit the exhausted tier 0.
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
				}
			}
			// One last pause so pending regeneration callbacks arrive before the invocation counts
			// are read.
			sleepFor(2000);
			for (MessageHandler handler1 : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler)handler1;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() 
						+ " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
				// The first part of the check is implied by the second; the real rule is more than
				// 2 invocations per handler.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
						(hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid");
		}
	}
		
	/**
	 * Tier level liquidity validation without replenishment, for every regeneration model except 2.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);

		try {
			
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams
				.toArray()[index];
				
				// Runs every regeneration model except 2; the model 2 case is covered by the
				// HighToLowBid test, where the same repeat bid on tier 0 is expected to fail.
				if (prcRegenParam.getRegenerationModel() != 2) {
					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);
					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					
					double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
					
					TestRegenerationHandler testHandler = new TestRegenerationHandler();
					testHandler.setPriceRegenerationParameters(prcRegenParam);
					handlers.add(testHandler);
					
					double amt = getBidTierLimit();
					Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade.setAcceptedQuoteTier(0);
					Request req = DealingFactory.newRequest();
					req.setAcceptedQuote(newQuote);
					trade.setRequest(req);
					boolean result = svc.startPriceRegeneration(trade, testHandler);
					assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
					
					sleepFor(2000);
					
					Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					// Under the models other than 2, the same repeat tier 0 bid that model 2
					// rejects is expected to go through.
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
					
					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);
					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
					
					Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);
					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
					
					// Twice the tier 0 bid limit at tier 1 is accepted here, unlike the three
					// times amount that fails under model 2.
					Trade trade3 = prepareTrade(getBidTierLimit() * 2, true, ccyPair, org1, org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);
					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
					assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
					
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);
					double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
					svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
					
					// Uses the overall bid limit, not the tier limit, and still must pass once the
					// newer quote's limits are in place.
					Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);
					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
				}
			}
			sleepFor(2000);
			for (MessageHandler handler1 : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler)handler1;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() 
						+ " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
						(hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid");
		}
	}
	
	/**
	 * Without replenishment and with tier level liquidity validation switched off for the
	 * duration of the test; it is switched back on afterwards.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled() {
		
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration)PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
		
		try {
			
			// Tier liquidity validation is switched off before any rules are applied, so every
			// model below runs without it; the finally block turns it back on even when an
			// assertion fails.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);
			
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams
				.toArray()[index];
				
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId = "Q" + 100;
				newQuote.setRateId(provRateId);
				
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
				
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
				
				sleepFor(2000);
				
				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				
				Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				tradeOffer.setAcceptedQuoteTier(0);
				Request reqOffer = DealingFactory.newRequest();
				reqOffer.setAcceptedQuote(newQuote);
				tradeOffer.setRequest(reqOffer);
				boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
				assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultOffer, true);
				
				Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				
				Trade trade3 = prepareTrade(getBidTierLimit() * 2, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
				
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1 = "Q" + 101;
				newQuote1.setRateId(provRateId1);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits1[0], limits1[1], isMultiTier());
				
				Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);
				
			}
			sleepFor(2000);
			for (MessageHandler handler1 : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler)handler1;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() 
						+ " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(), 
						(hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled");
		} finally {
			// Restores validation to "true" whatever the prior value was, so later tests in the
			// same run see it enabled.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
		} 
	}	
}
