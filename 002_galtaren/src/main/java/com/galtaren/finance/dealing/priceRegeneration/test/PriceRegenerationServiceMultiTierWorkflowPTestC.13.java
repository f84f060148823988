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
 * Multi-tier workflow tests for price regeneration. They run against the shared fixtures of the
 * parent test (org1, org1Tp1, svc, noReplenishRegenParams, currencyPairs), and isMultiTier() is
 * forced to true.
 */
public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {
	

	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		try {
			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				// toArray() is rebuilt on every pass, and the index is also used into
				// currencyPairs. So currencyPairs must hold at least as many entries as
				// noReplenishRegenParams.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];

				// regeneration model 2 is skipped in this test
				if(prcRegenParam.getRegenerationModel() == 2)
					continue;

				String ccyPair = currencyPairs[index];
				// The parameters must be set on org1 before the quote is built and the rules are
				// applied. Otherwise the quote is regenerated under the previous pass's
				// parameters.
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId="Q100";
				newQuote.setRateId(provRateId);
				// Registers quote Q100 with the service. Every trade below except trade4 accepts
				// this same quote, so they all draw on one quote's tier liquidity.
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				double amt = getBidTierLimit();

				// Trade 1
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				// Tier index is zero-based: 0 is the first tier, and 1 further down is the second.
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				// wait so trade is processed
				sleepFor(2000);

				// Trade 2
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// Trade another side
				Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				tradeBid.setAcceptedQuoteTier(0);
				Request reqBid = DealingFactory.newRequest();
				reqBid.setAcceptedQuote(newQuote);
				tradeBid.setRequest(reqBid);
				boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultBid, true);

				// trade on tier 2
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);



				// trade double tier limit on higher tier 2
				Trade trade3 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);


				// fully take out tier level limits after a LP quote
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1="Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				// Amount is getBidLimit(), which depends on numberOfTiers. For example, with 3
				// tiers it is 5,000,000 * 2 * 3 = 30,000,000.
				Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);

			}
			// Gives asynchronous regeneration time to call the handlers before their invocation
			// counts are read.
			sleepFor(2000);
			// check if handler has been invoked more than twice (at initial quote and on trades)
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityLowToHighOffer");
		}
	}


	public void testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		PriceRegenerationConfiguration config = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory
				.getPriceRegenerationConfigurationMBean();
		try {
			// Turns off tier liquidity validation for the whole loop. Unlike the first test, no
			// regeneration model is skipped here.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "false", 0, null);

			for (int index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId="Q100";
				newQuote.setRateId(provRateId);
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				PriceRegenerationServicePTestC.TestRegenerationHandler testHandler = new PriceRegenerationServicePTestC.TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);

				double amt = getBidTierLimit();

				// Trade 1
				Trade trade = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade.setAcceptedQuoteTier(0);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);

				// wait so trade is processed
				sleepFor(2000);

				// Trade 2
				Trade trade1 = prepareTrade(amt, false, ccyPair, org1, org1Tp1);
				trade1.setAcceptedQuoteTier(0);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);

				// Trade another side
				Trade tradeBid = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				tradeBid.setAcceptedQuoteTier(0);
				Request reqBid = DealingFactory.newRequest();
				reqBid.setAcceptedQuote(newQuote);
				tradeBid.setRequest(reqBid);
				boolean resultBid = svc.startPriceRegeneration(tradeBid, testHandler);
				assertEquals("bid trade should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), resultBid, true);

				// trade on tier 2
				Trade trade2 = prepareTrade(getBidTierLimit(), false, ccyPair, org1, org1Tp1);
				trade2.setAcceptedQuoteTier(1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote);
				trade2.setRequest(req2);
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("Taken trade limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);



				// trade double tier limit on higher tier 2
				Trade trade3 = prepareTrade(getBidTierLimit() * 2, false, ccyPair, org1, org1Tp1);
				trade3.setAcceptedQuoteTier(1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("should be successful. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);


				// fully take out tier level limits after a LP quote
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1="Q101";
				newQuote1.setRateId(provRateId1);
				svc.applyPriceRegenerationRules(newQuote1, org1Tp1, isMultiTier());
				Trade trade4 = prepareTrade(getBidLimit(), false, ccyPair, org1, org1Tp1);
				trade4.setAcceptedQuoteTier(0);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade success due to a newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, true);

			}
			sleepFor(2000);
			// check if handler has been invoked more than twice (at initial quote and on trades)
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : "
						+ hndler.getPriceRegeneration());
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey(),
						hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentTierLevelLiquidityHighToLowOfferWithTierLevelTrackingDisabled");
		} finally {
			// Restores validation even on failure, so that later tests sharing the configuration
			// MBean are not affected.
			config.setProperty("IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED", "true", 0, null);
		}
	}



	// Tier limits
	private double getBidTierLimit() {
		return 5e6;
	}

	private double getOfferTierLimit() {
		return 6e6;
	}

	private double getBidLimit() {
		// Tier count minus one, with a floor of 1. For example, numberOfTiers 1 or 2 gives 1, and
		// 4 gives 3.
		int tiers = numberOfTiers > 1? numberOfTiers - 1: 1;
		// Total limit is three times the tier limit per counted tier. With 4 tiers this is
		// 5,000,000 * 3 * 3 = 45,000,000.
		return getBidTierLimit() * tiers * 3;
	}

	private double getOfferLimit() {
		int tiers = numberOfTiers > 1? numberOfTiers - 1: 1;
		return getOfferTierLimit() * tiers * 3;
	}

	private double getBidLimit(int tier) {
		// Same rule as getBidLimit() but for a given tier count. tier 0 or 1 gives 1, so the
		// result is 15,000,000.
		int tiers = tier > 1? tier - 1: 1;
		return getBidTierLimit() * tiers * 3;
	}


	private double getOfferLimit(int tier) {
		// For example, tier 3 gives 6,000,000 * 2 * 3 = 36,000,000.
		int tiers = tier > 1? tier - 1: 1;
		return getOfferTierLimit() * tiers * 3;
	}

	/**
	 * Applies the same tier-count rule to any per-tier limit passed in.
	 */
	private double getLimit(double tierLimit) {
		int tiers = numberOfTiers > 1? numberOfTiers - 1: 1;
		return tiers * 3 * tierLimit;
	}

	private double getTradingLimit() {
		// The smaller of the two side totals. Since the bid tier limit is below the offer tier
		// limit, this always equals getBidLimit().
		return getBidLimit() < getOfferLimit()? getBidLimit() : getOfferLimit();
	}

	@Override
	protected boolean isMultiTier() {
		return true;
	}

}
