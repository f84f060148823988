package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculator;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculatorFactory;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.fx.FXTradeC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PriceRegenerationServiceMultiTierWorkflowPTestC extends PriceRegenerationServicePTestC {

	public void testMultiTierPriceRegenerationWithReplenishmentWithTradingLimitChange() {
		init();
		List<MessageHandler> handlers = new ArrayList<>(15);
		try {
			for (int index = 0; index < replenishRegenParams.size(); index++) {
				// Each parameter set is paired with the currency pair at the same index, so
				// currencyPairs must have at least as many entries as replenishRegenParams. A
				// separate pair per set also keeps the regeneration events cached per pair from
				// overlapping between iterations.
				final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				final String ccyPair = currencyPairs[index];
				// Creating a Quote for which regeneration
				// rules is to be applied.
				org1.setPriceRegenerationParameters(prcRegenParam);
				final Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				// A new handler per parameter set keeps invocation counts separate. Each one is
				// kept in the list so it can be checked only after the long pause below.
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
				// Test1 : Call with a Trade which takes up complete trading limits. 
				final Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				// This quote's tiers are 10000 above the configured tier limits. It is used to
				// check that applying the rules brings the quote back to the regenerated limits
				// rather than the raw amounts.
				final Quote quote = prepareQuote(org1, ccyPair, getBidTierLimit() + 10000, getOfferTierLimit() + 10000);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				svc.applyPriceRegenerationRules(quote, org1Tp1, isMultiTier());
				// The event is looked up by organization short name, counterparty short name and
				// currency pair. These must match the values used to prepare the trade.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(org1.getShortName(),
						org1Tp1.getShortName(), ccyPair);
				PriceRegeneration prcRegen = preparePriceRegeneration(prcRegenEvent);
				assertEquals("Check quote with price regeneration values.",
						checkQuoteAfterApplyingRegeneratedLimits(quote, prcRegen), true);
				// The second trade depends on the state reached after this pause, not the state
				// straight after the first trade.
				sleepFor(2100);
				boolean result2 = svc.startPriceRegeneration(prepareTrade(1000000, true, ccyPair, org1, org1Tp1), testHandler);
				assertEquals("Able take trading limit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);

				final Quote qot = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(qot, org1Tp1, isMultiTier());
				// The same full-limit trade is sent again after a new quote with unchanged tier
				// limits, and it must now be rejected.
				boolean result3 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("Next quote comes with the same limits. Should fail now. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
			}
			// Waits long enough for every handler's regeneration callbacks to fire before the
			// counts are read. All parameter sets share this one wait, at the end.
			sleepFor(20000);
			for (MessageHandler handler : handlers) {
				final TestRegenerationHandler hndler = (TestRegenerationHandler) handler;
				log("testMultiTierPriceRegenerationWithReplenishment - handler invocations : " + hndler.getHandlerInvocations() + " PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey() + " PrcRegen : " + hndler.getPriceRegeneration());
				assertEquals("testMultiTierPriceRegenerationWithReplenishment - Handler Invocation should be less than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(), hndler.getHandlerInvocations() > 3, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithReplenishment");
		}
	}

	public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment() {
		init();
		int index = 0;
		try {
			for (; index < noReplenishRegenParams.size(); index++) {
				// With a 5000 ms period, the two waits below are each 200 + 2500 = 2700 ms, 5400
				// ms in total. That puts the final checks just past the end of the period.
				final int rapidFirePeriod = 5000;
				final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				// This changes the shared parameter object in place, so later tests that use
				// noReplenishRegenParams see rapid fire turned on.
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				final String ccyPair = currencyPairs[index];
				// Creating a Quote for which regeneration
				// rules is to be applied.
				org1.setPriceRegenerationParameters(prcRegenParam);
				// The quote is sized 5000 per side so that the 4000 trade below takes only part of
				// the bid side.
				final Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Test1 : Call with a Trade to any one side (say bid).
				final Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 2, true);
				// About halfway through the period the handler must still have run no more than
				// once.
				sleepFor(200 + (rapidFirePeriod / 2));
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 2, true);
				// By now the total wait is past rapidFirePeriod, so neither the regeneration nor
				// the service may report the rapid fire period.
				sleepFor(200 + (rapidFirePeriod / 2));
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				assertEquals("Handler invocations should be just 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() == 1, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitForWithoutReplenishment");
		}
	}

	public void testMultiTierAcceptanceTolerance() {
		init();
		try {
			log("testMultiTierAcceptanceTolerance - regenParams size : " + regenParams.size());
			for (int index = 0; index < regenParams.size(); index++) {
				final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) regenParams.toArray()[index];
				// Parameters of type 0 are skipped.
				if (0 == prcRegenParam.getType()) {
					continue;
				}
				log("testMultiTierAcceptanceTolerance - prcRegenParam : " + prcRegenParam.getDisplayKey());
				final String ccyPair = currencyPairs[index];
				// Creating a Quote for which regeneration
				// rules is to be applied.
				org1.setPriceRegenerationParameters(prcRegenParam);
				final Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());

				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// Test1: Test CLIENT_BUY .. 
				final Trade trade = prepareTrade(getTradingLimit() + (acceptanceToleranceAmount) + 10, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("After bid trade, prcRegen : " + prcRegen1);
				assertEquals("TakenTradeLimit should fail. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
				// Test2: Test CLIENT_SELL
				boolean result2 = svc.startPriceRegeneration(prepareTrade(getTradingLimit() + (acceptanceToleranceAmount) - 10, false, ccyPair, org1, org1Tp1), testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				log("After offer trade, prcRegen : " + prcRegen2);
				assertEquals("TakenTradeLimit should succeed. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierAcceptanceTolerance");
		}
	}

	/**
	 * Tests the conversion of a multi-tier quote into a <code>PriceRegeneration</code>.
	 */
	public void testMultiTierQuoteConversion() {
		init();
		// Test1 : When netting is enabled. Regenerate netting tiers.	
		try {
			// Only the first netting parameter set is used, together with the first currency pair.
			org1.setPriceRegenerationParameters((PriceRegenerationParameters) nettingRegenParams.toArray()[0]);
			final Quote newQuote = prepareQuote(org1, currencyPairs[0], getBidTierLimit(), getOfferTierLimit());
			final PriceRegenerationCalculator prcRegenCalc = PriceRegenerationCalculatorFactory.getPriceRegenerationCalculator(newQuote.getOrganization(),
					org1Tp1, FXTradeC.class);
			PriceRegeneration prcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
			log("prcRegen=" + prcRegen);

			Collection dps = newQuote.getQuotePrices();
			// The quote holds one bid and one offer price per tier, so half the price count gives
			// the number of tiers. Prices are found by names such as "BID0" and "OFFER0".
			int tierSize = dps.size() / 2;
			FXLegDealingPrice lastBidTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("BID" + (tierSize - 1));
			// A last tier with a zero amount must still give regenerated tiers that are all
			// non-negative.
			lastBidTierPrice.setDealtAmount(0);
			FXLegDealingPrice lastOfferTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("OFFER" + (tierSize - 1));
			lastOfferTierPrice.setDealtAmount(0);
			PriceRegeneration newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
			log("newPrcRegen=" + newPrcRegen);
			double bids[] = newPrcRegen.getBidTiers();
			for (double aBids : bids) {
				assertEquals("tier size should be positive. tierSize=" + aBids, aBids >= 0, true);
			}
			double offers[] = newPrcRegen.getOfferTiers();
			for (double anOffers : offers) {
				assertEquals("tier size should be positive. tierSize=" + anOffers, anOffers >= 0, true);
			}

			// The last tier is set 1000 below the level returned by getBidLimit(2) /
			// getOfferLimit(2). No regenerated tier may go negative.
			lastBidTierPrice.setDealtAmount(getBidLimit(2) - 1000);
			lastOfferTierPrice.setDealtAmount(getOfferLimit(2) - 1000);
			newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
			log("newPrcRegen=" + newPrcRegen);
			bids = newPrcRegen.getBidTiers();
			for (double aBids : bids) {
				assertEquals("tier size should be positive. tierSize=" + aBids, aBids >= 0, true);
			}
			offers = newPrcRegen.getOfferTiers();
			for (double anOffers : offers) {
				assertEquals("tier size should be positive. tierSize=" + anOffers, anOffers >= 0, true);
			}

			lastBidTierPrice.setDealtAmount(getBidLimit());
			lastOfferTierPrice.setDealtAmount(getOfferLimit());
			// The name uses tierSize - 2, so the quote must have at least two tiers per side.
			final FXLegDealingPrice lastButOneBidTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("BID" + (tierSize - 2));
			final FXLegDealingPrice lastButOneOfferTierPrice = (FXLegDealingPrice) newQuote.getQuotePrice("OFFER" + (tierSize - 2));
			// The last tier gets the full limit and the tier before it gets the tier limit. This
			// checks conversion when the dealt amounts add up to more than a single tier.
			lastButOneBidTierPrice.setDealtAmount(getBidTierLimit());
			lastButOneOfferTierPrice.setDealtAmount(getOfferTierLimit());
			newPrcRegen = prcRegenCalc.getPriceRegeneration(newQuote, isMultiTier());
			log("newPrcRegen=" + newPrcRegen);
			bids = newPrcRegen.getBidTiers();
			for (double aBids : bids) {
				assertEquals("tier size should be positive. tierSize=" + aBids, aBids >= 0, true);
			}
			offers = newPrcRegen.getOfferTiers();
			for (double anOffers : offers) {
				assertEquals("tier size should be positive. tierSize=" + anOffers, anOffers >= 0, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	public void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder() {
		init();
		int index = 0;
		try {
			for (; index < replenishRegenParams.size(); index++) {
				final int rapidFirePeriod = 5000;
				final PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				final String ccyPair = currencyPairs[index];
				// Creating a Quote for which regeneration rules is to be applied.
				org1.setPriceRegenerationParameters(prcRegenParam);
				final Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				// The rate id is set after the rules are applied. Every request below accepts this
				// same quote, so all three trades refer to one quote.
				quote0.setRateId("G100");
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// Test1 : Call with a Trade to any one side (say bid).
				final Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				final Request request = new RequestC();
				request.setAcceptedQuote(quote0);
				// Each trade is linked both ways to its request, and the request to a parent order
				// with the same order id. Regeneration can then tell whether a later trade belongs
				// to the same order.
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);
				trade.setRequest(request);
				final Request order = new RequestC();
				order.addChildRequest(request);
				request.setParentOCORequest(order);
				order.setOrderId("1000");

				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				final PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				// A partial take while rapid fire is enabled on a replenishing set must start the
				// rapid fire period.
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 2, true);

				// Test2 : respond with same quote.
				final Trade trade1 = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				final Request request1 = new RequestC();
				request1.setAcceptedQuote(quote0);
				request1.getToOrganizations().add(org1);
				request1.setOrderId("1000");
				request1.setTrade(trade1);
				trade1.setRequest(request1);
				// The second child is added to the existing order "1000" and linked with
				// setParentRequest. It counts as the same order, so it is allowed during the rapid
				// fire period.
				order.addChildRequest(request1);
				request1.setParentRequest(order);

				boolean result2 = svc.startPriceRegeneration(trade1, testHandler);
				PriceRegeneration prcRegenx = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegenx);
				assertEquals("Should allow the trade. result2=" + result2, result2, true);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegenx.isRapidFirePeriod(), prcRegenx.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 3, true);

				// Test3 : respond with same quote but different order.
				final Trade differentTrade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				final Request differentRequest = new RequestC();
				differentRequest.setAcceptedQuote(quote0);
				differentRequest.getToOrganizations().add(org1);
				// Order id "1001" is a different order on the same quote. It must be rejected
				// while the rapid fire period is active.
				differentRequest.setOrderId("1001");
				differentRequest.setTrade(differentTrade);
				differentTrade.setRequest(differentRequest);
				final Request differentOrder = new RequestC();
				differentOrder.addChildRequest(differentRequest);
				differentRequest.setParentOCORequest(differentOrder);
				differentOrder.setOrderId("1001");

				final boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
				final PriceRegeneration prcRegeny = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegeny);
				assertEquals("Should not allow the trade. result3=" + result3, result3, false);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegeny.isRapidFirePeriod(), prcRegeny.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 3, true);

				// The two waits total 5400 ms, which is past the 5000 ms period. Afterwards the
				// period must have ended, and the handler must have run exactly three times.
				sleepFor(200 + (rapidFirePeriod / 2));
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() < 3, true);
				sleepFor(200 + (rapidFirePeriod / 2));
				final PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair),
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(),
						testHandler.getHandlerInvocations() == 3, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder");
		}
	}
}
