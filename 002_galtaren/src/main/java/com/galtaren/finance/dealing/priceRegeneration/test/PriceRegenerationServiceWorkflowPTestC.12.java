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
 * Workflow tests for price regeneration without replenishment: each case replays the same sequence
 * of bid and offer trades against one regenerated quote and checks which trades the service
 * accepts once the tier-level liquidity is used up.
 */
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {

	/*
	 * Test Regeneration Multiple Quote Price Regeneration Test Without
	 * replenishment with tier level liquidity start high to low.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid() {

		init();

		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				// The index selects both the parameter set and its currency pair, so currencyPairs
				// must hold at least as many entries as noReplenishRegenParams.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				// regeneration model 2 only
				if (prcRegenParam.getRegenerationModel() == 2) {

					String ccyPair = currencyPairs[index];
					// The parameters are set on the organization before the quote is prepared and
					// regenerated, so that the quote picks up this parameter set.
					org1.setPriceRegenerationParameters(prcRegenParam);

					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

					// Each parameter set gets its own handler, so its invocation count reflects
					// only the trades from this pass of the loop.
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

					// The pause lets the regeneration started by the first trade run before the
					// next trade is checked against what liquidity is left.
					sleepFor(2000);
					
					Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);

					// Tier 0 was fully taken by the first trade of the tier limit amount and
					// nothing is replenished, so under model 2 a second full-size bid on the same
					// quote must be rejected.
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					assertEquals(
							"Failed due to insufficient liquidity at tier level. PrcRegenParm : "
									+ prcRegenParam.getDisplayKey(),
							result1, false);

					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);

					// Bid and offer liquidity are tracked apart, so using up the bid side of tier
					// 0 must not block an offer trade on that tier.
					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							resultOffer, true);

					Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);

					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

					// Twice the tier limit on tier 1, after one tier-limit amount has already been
					// taken there, goes past what the quote offers and must fail.
					Trade trade3 = prepareTrade(amt * 2, true, ccyPair, org1, org1Tp1);
					trade3.setAcceptedQuoteTier(1);
					Request req3 = DealingFactory.newRequest();
					req3.setAcceptedQuote(newQuote);
					trade3.setRequest(req3);

					boolean result3 = svc.startPriceRegeneration(trade3, testHandler);

					assertEquals("Should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
					
					// A fresh quote with a different rate id is regenerated so the next trade is
					// checked against new liquidity rather than what the earlier trades used up.
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);

					svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());

					// The same tier 0 amount that failed on the old quote must now succeed,
					// showing that tier usage is kept per quote.
					Trade trade4 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);

					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result4, true);	

				}

			}

			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());

				// Only the second condition matters here: a count above 2 is already above 0. The
				// check runs after the final sleep so that asynchronous handler callbacks have had
				// time to arrive.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBid");
		}

	}
	
	/*
	 * Test Regeneration Multiple Quote Price Regeneration Test Without
	 * replenishment with tier level liquidity start low to high.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid() {

		init();

		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				// every regeneration model except 2
				if (prcRegenParam.getRegenerationModel() != 2) {

					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);

					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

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

					// The same pause as in the high-to-low case, giving the first regeneration
					// time to run before the later trades are checked.
					sleepFor(2000);
					Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
					trade1.setAcceptedQuoteTier(0);
					Request req1 = DealingFactory.newRequest();
					req1.setAcceptedQuote(newQuote);
					trade1.setRequest(req1);

					// For models other than 2 a second full tier-limit bid on tier 0 is still
					// accepted, the opposite of the high-to-low case where it fails.
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);

					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							resultOffer, true);

					Trade trade2 = prepareTrade(getBidTierLimit(), true, ccyPair, org1, org1Tp1);
					trade2.setAcceptedQuoteTier(1);
					Request req2 = DealingFactory.newRequest();
					req2.setAcceptedQuote(newQuote);
					trade2.setRequest(req2);

					boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
					assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

					// Unlike the model 2 case, twice the tier limit on tier 1 is expected to pass
					// for these models.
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

					svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());

					// This trade uses the overall bid limit rather than the tier limit.
					Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);

					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result4, true);

				}

			}

			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());

				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighBid");
		}

	}
	
	
	/*
	 * Test Regeneration Multiple Quote Price Regeneration Test Without
	 * replenishment with tier level liquidity start high to low with tier level tracking disabled.
	 */
	public void testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled() {

		init();

		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		// The configuration is fetched before the try block so that the finally block can reset
		// the property even when the test fails.
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory
				.getPriceRegenerationConfigurationMBean();		

		try {
			// Tier liquidity validation is switched off for the whole run; the finally block
			// switches it back on so that later tests see the usual setting.
			config.setProperty(
	    			"IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED",
	    			"false", 0, null);
			
			// With validation disabled every regeneration model is exercised, including model 2,
			// and every trade is expected to succeed.
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {

				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams
						.toArray()[index];

				
					String ccyPair = currencyPairs[index];
					org1.setPriceRegenerationParameters(prcRegenParam);

					Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId = "Q" + 100;
					newQuote.setRateId(provRateId);
					svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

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

					// With validation off, the second full tier 0 bid that fails under model 2
					// when validation is on must pass here.
					boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
					assertEquals(
							"Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

					Trade tradeOffer = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
					tradeOffer.setAcceptedQuoteTier(0);
					Request reqOffer = DealingFactory.newRequest();
					reqOffer.setAcceptedQuote(newQuote);
					tradeOffer.setRequest(reqOffer);

					boolean resultOffer = svc.startPriceRegeneration(tradeOffer, testHandler);
					assertEquals("offer trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							resultOffer, true);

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

					// Even twice the tier limit on tier 1 passes, because tier-level amounts are
					// not checked while validation is disabled.
					assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
					
					Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
					String provRateId1 = "Q" + 101;
					newQuote1.setRateId(provRateId1);

					svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());

					Trade trade4 = prepareTrade(getBidLimit(), true, ccyPair, org1, org1Tp1);
					trade4.setAcceptedQuoteTier(0);
					Request req4 = DealingFactory.newRequest();
					req4.setAcceptedQuote(newQuote1);
					trade4.setRequest(req4);

					boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
					assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(),
							result4, true);			

			}

			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());

				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowBidWithTierLevelTrackingDisabled");
		} finally{
        	// Runs whether the test passes or fails, so a failed assertion cannot leave tier
        	// validation disabled for other tests.
        	config.setProperty(
	    			"IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED",
	    			"true", 0, null);
    	}

	}
}
