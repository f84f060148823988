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

/**
 * Price regeneration workflow tests that drive multi-quote regeneration with tier
 * liquidity checks, in both bid directions and with tier tracking switched off.
 */
public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends
		PriceRegenerationServicePTestC {

	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			// Each pass takes the parameter set at this index and trades the currency pair at the
			// same index, so currencyPairs must have at least as many entries as
			// noReplenishRegenParams. toArray() is rebuilt on every pass, so the order of the
			// collection has to stay stable from pass to pass.
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				// Only regeneration model 2 is exercised here.
				if (prcRegenParam.getRegenerationModel() != 2) {
					continue;
				}
				String ccyPair = currencyPairs[index];
				// Todo: Modify Quote Limits
				org1.setPriceRegenerationParameters(prcRegenParam);

				// Create a new quote.
				Quote newQuote = prepareQuote(org1, ccyPair,
						getBidTierLimit(), getOfferTierLimit());
				// The quote is given rate id Q100 here, and a second quote later uses Q101, so
				// that the later rule application counts as a newer quote.
				final String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(),
						getOfferTierLimit());

				// Apply a new quote which essentially initalizes the quote
				// limits
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
						limits[0], limits[1], isMultiTier());

				// One handler is kept per parameter set. They are all collected and checked only
				// after the loop has finished, because regeneration reports back to them
				// asynchronously.
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// Take out entire quote limit
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				// Trades carry their tier index and an accepted quote through a Request;
				// startPriceRegeneration judges tier liquidity against that quote.
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result, true);

				sleepFor(2000);

				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				// Under model 2 the first trade already took the whole bid tier 0 limit, so a
				// second trade of the same size on tier 0 must be rejected; the 2 second sleep
				// before it does not give back any liquidity.
				assertEquals("Failed due to insufficient liquidity at tier level. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result1, false);

				Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				tradeOffer.setAcceptedQuoteTier(0);
				Request reqOffer = DealingFactory.newRequest();
				reqOffer.setAcceptedQuote(newQuote);
				// Tier limits are tracked per side: the bid side at tier 0 is already used up, yet
				// an offer trade of the same amount on tier 0 is still expected to succeed.
				tradeOffer.setRequest(reqOffer);
				boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
				assertEquals("offer trade should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), resultOffer, true);

				// Second Trade on tier 1
				Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result2, true);

				// Third Trade on tier 1 of twice the tier limit
				Trade trade3 = prepareTrade(amt*2, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				// With tier checks on under model 2, a tier 1 bid of twice the tier limit,
				// following a full tier limit trade on tier 1, is expected to fail.
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("Should fail. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result3, false);

				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(),
						getOfferTierLimit());
				final String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

				// Apply a new quote which essentially will result in quote limits getting reinitialized
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,true, limits1[0], limits1[1], isMultiTier());

				// Fourth Trade immediately after a new quote is received
				Trade trade4 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result4, true);
			}			
			// This final sleep gives pending regeneration callbacks time to reach their handlers
			// before the invocation counts are checked.
			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : "
						+ hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				// Each handler must have been invoked at least 3 times; the "> 0" part of the
				// condition is implied by "> 2".
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey(), hndler.getHandlerInvocations() > 0
						&& hndler.getHandlerInvocations() > 2, true);

			}			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid");
		}
	}
	
	/**
	 * This is the mirror of the model 2 test for every other regeneration model. Here the repeat
	 * trades on tier 0 and tier 1 are expected to succeed.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				// Regeneration model 2 is skipped here.
				if (prcRegenParam.getRegenerationModel() == 2) {
					continue;
				}
				String ccyPair = currencyPairs[index];
				// Todo: Modify Quote Limits
				org1.setPriceRegenerationParameters(prcRegenParam);

				// Create a new quote.
				Quote newQuote = prepareQuote(org1, ccyPair,
						getBidTierLimit(), getOfferTierLimit());
				final String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(),
						getOfferTierLimit());

				// Apply a new quote which essentially initalizes the quote
				// limits
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
						limits[0], limits[1], isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// Take out entire quote limit
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result, true);

				sleepFor(2000);

				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				// For every model other than 2, a second full tier 0 bid trade after the sleep is
				// expected to succeed, the opposite of the model 2 expectation in the high to low
				// test.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result1, true);

				Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				tradeOffer.setAcceptedQuoteTier(0);
				Request reqOffer = DealingFactory.newRequest();
				reqOffer.setAcceptedQuote(newQuote);
				tradeOffer.setRequest(reqOffer);
				boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
				assertEquals("offer trade should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), resultOffer, true);

				// Second Trade on tier 1
				Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result2, true);

				// Third Trade on tier 1 of twice the tier limit
				Trade trade3 = prepareTrade(getBidTierLimit()*2, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				// For models other than 2, the same double sized tier 1 trade is expected to
				// succeed.
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result3, true);

				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(),
						getOfferTierLimit());
				final String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

				// Apply a new quote which essentially will result in quote limits getting reinitialized
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,true, limits1[0], limits1[1], isMultiTier());

				// Fourth Trade immediately after a new quote is received
				Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result4, true);
			}			
			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : "
						+ hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey(), hndler.getHandlerInvocations() > 0
						&& hndler.getHandlerInvocations() > 2, true);

			}			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid");
		}
	}	
	
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// The configuration is fetched before the try block so that the finally block can always
		// restore the property.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration)PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
		try {
			// Disable tier level liquidity tracking.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0,  null);
			// No model is skipped here; every parameter set runs and every trade, including the
			// double sized tier 1 trade, is expected to succeed once tier checks are off.
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];
				String ccyPair = currencyPairs[index];
				// Todo: Modify Quote Limits
				org1.setPriceRegenerationParameters(prcRegenParam);

				// Create a new quote.
				Quote newQuote = prepareQuote(org1, ccyPair,
						getBidTierLimit(), getOfferTierLimit());
				final String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(),
						getOfferTierLimit());

				// Apply a new quote which essentially initalizes the quote
				// limits
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true,
						limits[0], limits[1], isMultiTier());

				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				// Take out entire quote limit
				double amt = getBidTierLimit();
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result, true);

				sleepFor(2000);

				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result1, true);

				Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				tradeOffer.setAcceptedQuoteTier(0);
				Request reqOffer = DealingFactory.newRequest();
				reqOffer.setAcceptedQuote(newQuote);
				tradeOffer.setRequest(reqOffer);
				boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
				assertEquals("offer trade should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), resultOffer, true);

				// Second Trade on tier 1
				Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result2, true);

				// Third Trade on tier 1 of twice the tier limit
				Trade trade3 = prepareTrade(getBidTierLimit()*2, true, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				// With tier liquidity validation off, a trade of twice the tier limit is not
				// rejected at tier level.
				assertEquals("should be successful. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result3, true);

				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(),
						getOfferTierLimit());
				final String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());

				// Apply a new quote which essentially will result in quote limits getting reinitialized
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair,true, limits1[0], limits1[1], isMultiTier());

				// Fourth Trade immediately after a new quote is received
				Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : "
						+ prcRegenParam.getDisplayKey(), result4, true);
			}			
			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : "
						+ hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters()
								.getDisplayKey(), hndler.getHandlerInvocations() > 0
						&& hndler.getHandlerInvocations() > 2, true);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled");
		}
		finally{
			//Enable tier level liquidity tracking back.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0,  null);
		}			
	}	
}
