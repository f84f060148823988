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
import java.util.List;

public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {
	
	private double getBidTierLimit() {
		return 5000000;
	}
	
	private double getOfferTierLimit() {
		return 6000000;
	}
	
	private double getBidLimit() {
		return getLimit(getBidTierLimit());
	}
	
	private double getOfferLimit() {
		return getLimit(getOfferTierLimit());
	}
	
	/**
	 * Sums each tier's capacity, where tier n (counting from 1) holds n times the tier limit. With
	 * numberOfTiers = 3 and a bid tier limit of 5,000,000, this gives 5,000,000 * (1+2+3) =
	 * 30,000,000. Zero tiers gives 0.
	 */
	private double getLimit(double tierLimit) {
		double limit = 0;
		for(int index = 0;index<numberOfTiers;index++) { 
			limit += (index+1)*tierLimit;
		}
		return limit;
	}
	private double getTradingLimit() {
		return (getBidLimit() < getOfferLimit() ? getBidLimit():getOfferLimit());
	}
	
	
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for(int index = 0;index<noReplenishRegenParams.size();index++) {
				// The same index also picks currencyPairs[index], so currencyPairs must have at
				// least as many entries as noReplenishRegenParams. Each parameter set therefore
				// trades its own pair.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				// Only regeneration model 2 is exercised here. The low-to-high test below skips
				// exactly this model, so together the two tests cover every no-replenish parameter
				// set.
				if(prcRegenParam.getRegenerationModel() != 2)continue;
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters( prcRegenParam) ;
				Quote newQuote = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				// The quote is run through the regeneration rules before any trade references it,
				// so the service has tier state for rate id Q100 when trades arrive.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// *********************************--------ALLOCATE ENTIRE BID LIMIT -----------------
				double amt= getBidTierLimit();
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				// Tier 0 is the first tier of the accepted quote. Its amount equals one bid tier
				// limit, so this trade consumes that tier completely.
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade,testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
				// The pause lets the service act on the first allocation before further trades hit
				// the same quote.
				sleepFor(2000);

				
				// *********************************--------ALLOCATE MORE THAN ENTIRE BID LIMIT -----------------
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				 result = svc.startPriceRegeneration(trade1,testHandler);
				// Under model 2, tier 0 of Q100 is already exhausted, so a second full-size trade
				// on it must be rejected.
				assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, false);

				// *********************************--------BID SIDE TRADE SHOULD BE ALLOWED -----------------
				Trade trade3 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(0);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);				
				trade3.setRequest(req3);
				result = svc.startPriceRegeneration(trade3,testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				//*********************************--------ALLOCATE 1ST TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade2 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				result = svc.startPriceRegeneration(trade2,testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
				
				//*********************************--------ALLOCATE MORE THAN 2ND TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade4 = prepareTrade(amt*2, false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote);
				trade4.setRequest(req4);
				result = svc.startPriceRegeneration(trade4,testHandler);
				assertEquals("Should fail. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, false);

				// A second quote with rate id Q101 gets fresh tier liquidity. Trades against it
				// are not limited by what Q100 has already used.
				Quote newQuote1 = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				
				// ---------------- TRADE AGAINST A NEWER QUOTE ------------------
				Trade trade5 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade5.setAcceptedQuoteTier(0);
				Request req5 = DealingFactory.newRequest();
				req5.setAcceptedQuote(newQuote1);
				trade5.setRequest(req5);
				result = svc.startPriceRegeneration(trade5,testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
			}

			// The pause gives asynchronous handler notifications time to arrive before their
			// counts are checked.
			sleepFor(2000);
			// Check notifications
			for (MessageHandler handler : handlers) {	
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;		
				log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations() + " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+hndler.getPriceRegeneration());
				// At least three notifications are expected per handler, across the accepted
				// trades made with that handler's parameters.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOffer");
		}
	}


	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer() {	
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for(int index = 0;index<noReplenishRegenParams.size();index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				// Every model except 2 is exercised here. These models accept repeat tier-0 trades
				// on the same quote, as the assertion after the second trade shows.
				if(prcRegenParam.getRegenerationModel() == 2) continue;
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters( prcRegenParam) ;
				Quote newQuote = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// *********************************--------ALLOCATE ENTIRE BID LIMIT -----------------
				double amt= getBidTierLimit();
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade,testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
				sleepFor(2000);

				
				// *********************************--------ALLOCATE MORE THAN ENTIRE BID LIMIT -----------------
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				 result = svc.startPriceRegeneration(trade1,testHandler);
				// Unlike model 2, a second full tier-0 trade on Q100 succeeds under these models.
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				// *********************************--------BID SIDE TRADE SHOULD BE ALLOWED -----------------
				Trade trade3 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(0);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);				
				trade3.setRequest(req3);
				result = svc.startPriceRegeneration(trade3,testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				//*********************************--------ALLOCATE 1ST TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				result = svc.startPriceRegeneration(trade2,testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				
				//*********************************--------ALLOCATE 2ND TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade4 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote);
				trade4.setRequest(req4);
				result = svc.startPriceRegeneration(trade4,testHandler);
				assertEquals("should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
						
				Quote newQuote1 = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				
				// ---------------- TRADE AGAINST A NEWER QUOTE ------------------
				Trade trade5 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
				trade5.setAcceptedQuoteTier(0);
				Request req5 = DealingFactory.newRequest();
				req5.setAcceptedQuote(newQuote1);
				trade5.setRequest(req5);
				result = svc.startPriceRegeneration(trade5,testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

			}

			sleepFor(2000);
			// Check notifications
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
			
				log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations() + " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer");
		}
	}

	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// The configuration is obtained outside the try block so the finally block can restore the
		// property even if the test fails.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory
		.getPriceRegenerationConfigurationMBean();
		try {
			// Disable tier-level tracking
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);
			
			// No regeneration-model filter is applied here, because validation is disabled and
			// every parameter set is expected to accept all trades.
			for(int index = 0;index<noReplenishRegenParams.size();index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters( prcRegenParam) ;
				Quote newQuote = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// *********************************--------ALLOCATE ENTIRE BID LIMIT -----------------
				double amt= getBidTierLimit();
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade,testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
				sleepFor(2000);

				
				// *********************************--------ALLOCATE MORE THAN ENTIRE BID LIMIT -----------------
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				 result = svc.startPriceRegeneration(trade1,testHandler);
				// This passes only because tier validation is disabled. With validation on, model
				// 2 rejects this same trade.
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				
				// *********************************--------BID SIDE TRADE SHOULD BE ALLOWED -----------------
				Trade trade3 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(0);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);				
				trade3.setRequest(req3);
				result = svc.startPriceRegeneration(trade3,testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				
				
				//*********************************--------ALLOCATE 1ST TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				result = svc.startPriceRegeneration(trade2,testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

				
				//*********************************--------ALLOCATE 1ST+2ND TIER LIQUDITY ON OFFER SIDE -----------------
				Trade trade4 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote);
				trade4.setRequest(req4);
				result = svc.startPriceRegeneration(trade4,testHandler);
				// Model 2 rejects this trade when validation is on. Here it must succeed.
				assertEquals("should be successful. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);
							
				
				Quote newQuote1 = prepareQuote(org1, ccyPair,getBidTierLimit(),getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				
				// ---------------- TRADE AGAINST A NEWER QUOTE ------------------
				Trade trade5 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
				trade5.setAcceptedQuoteTier(0);
				Request req5 = DealingFactory.newRequest();
				req5.setAcceptedQuote(newQuote1);
				trade5.setRequest(req5);
				result = svc.startPriceRegeneration(trade5,testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "+ prcRegenParam.getDisplayKey() , result, true);

			}

			sleepFor(2000);
			// Check notifications
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
			
				log("TestRegenerationHandler invocations : "+hndler.getHandlerInvocations() + " PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey()+" PrcRegen : "+hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "+hndler.getPriceRegenerationParameters().getDisplayKey(), (hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled");
		}
		finally{
			// Validation is switched back on so tests run later in the same JVM see the enabled
			// setting.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
		}
	}

	
	
}
