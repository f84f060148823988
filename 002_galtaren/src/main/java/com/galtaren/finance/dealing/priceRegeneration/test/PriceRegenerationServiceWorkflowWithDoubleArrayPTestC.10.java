package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class PriceRegenerationServiceWorkflowWithDoubleArrayPTestC extends PriceRegenerationServicePTestC {

	/*
	 * Test cases for Rapid Fire feature.
	 */

	/*
	 * The test case verifies following scenarios
	 * 1. When rapid fire flag is set to enable on price regen parameter,
	 *    at the time of price regen start, rapid fire timer is created.
	 * 2. When the timers of the price regen event are cancelled,
	 *    the event stays in rapid fire period and further trades are accepted.
	 */
    public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer() {
		init();
		int index = 0;
		try {
			for (; index < replenishRegenParams.size(); index++) {
				final int rapidFirePeriod = 5*1000;  //5 seconds
				// toArray() is rebuilt on every pass, so the index only stays in step with
				// currencyPairs if the collection's iteration order stays stable between calls.
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				// Both bid and offer limits are 5000, and each trade below takes 4000. The second
				// trade is therefore above what is left, and it is accepted only because rapid
				// fire is still active.
				double[][] limits = prepareQuoteLimits(5000, 5000);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				// Take bid trading limit
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
				// The 200 ms on top of half the period, 2700 ms for a 5000 ms period, keeps the
				// check inside the rapid fire period while allowing for scheduling delay. The
				// handler must still have been called at most once by then.
				sleepFor(200+rapidFirePeriod/2); //waiting for half of rapid fire period
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
							org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// cancel timers
				if (prcRegenEvent.getBidPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getRapidFireTimerTask()!=null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				// All three timer tasks were cancelled above, so nothing ends the rapid fire
				// period when it expires. The flag asserted below stays true only because of that
				// cancellation; if the cancels are removed, this sleep lets the rapid fire timer
				// fire and the assertion fails.
				sleepFor(200+rapidFirePeriod); // rapid fire period is still not over
				assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(), prcRegenEvent.isRapidFirePeriod(), true);
				// Take bid trading limit
				trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// Accepting this second 4000 trade against the 1000 left over shows that the rapid
				// fire period, not the remaining limit, decides acceptance.
				boolean result2 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should be in rapid fire period. "  + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service should be in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Trade should not be rejected.", result2, true);

			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer");
		}
    }

	/*
	 * The test case verifies following scenario
	 * After the timers of the price regen event are cancelled and the rapid fire
	 * period is over, the monitoring thread ends the rapid fire period.
	 */
    public void testMultiQuotePriceRegenerationRapidFireWithMonitoringThread() {
		init();
		try {
			int index = 0;
			// Only the first parameter set is exercised, because each pass waits for several
			// monitoring intervals.
			if (index < replenishRegenParams.size()) {
				final int rapidFirePeriod = 5*1000;  //5 seconds
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				double[][] limits = prepareQuoteLimits(5000, 5000);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
	
				// Take bid trading limit
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen1.isRapidFirePeriod(), prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
				sleepFor(200+rapidFirePeriod/2); // waiting for half of rapid fire period
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() < 2, true);
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
							org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// cancel timers
				if (prcRegenEvent.getBidPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getRapidFireTimerTask()!=null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				sleepFor(200+rapidFirePeriod); // rapid fire period is still not over
				assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(), prcRegenEvent.isRapidFirePeriod(), true);

				// The wait is twice the monitoring interval, so that at least one full monitoring
				// pass runs after the rapid fire period has run out, whichever point in its cycle
				// the thread was at. The extra 1000 ms below is headroom for that pass to finish.
				long sleepDelay = 
					PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().
						getPriceRegenerationEventMonitoringInterval()*2;
				sleepFor(sleepDelay+1000); // rapid fire period is over and monitoring thread has to clean up rapid fire timer
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not be in rapid fire period. "  + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), false);
				assertEquals("PriceRegen service should be in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
	
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationRapidFireWithMonitoringThread");
		}
    }

	/*
	 * The test case verifies following scenario
	 * The active price regeneration is deleted by monitoring thread
	 */
    public void testMultiQuotePriceRegenerationWithMonitoringThread() {
		init();
		try {
			int index = 0;
			if (index < replenishRegenParams.size()) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) replenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				double[][] limits = prepareQuoteLimits(5000, 5000);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, limits[0], limits[1], isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
	
				// Take bid trading limit
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen1 + " prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				int handlerInvocations = testHandler.getHandlerInvocations();
				assertEquals("Handler invocations should not be more than 1. " + handlerInvocations, handlerInvocations < 2, true);
	
				PriceRegenerationEvent prcRegenEvent =
					PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent(
							org1.getShortName(), org1Tp1.getShortName(), ccyPair);
				// cancel timers
				if (prcRegenEvent.getBidPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask()!=null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getRapidFireTimerTask()!=null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				// With every timer cancelled, a rise in handler invocations after two monitoring
				// intervals can only come from the monitoring thread removing the active price
				// regeneration.
				sleepFor(
						PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().
							getPriceRegenerationEventMonitoringInterval()*2); // waiting for the monitoring thread
				// The count read right after the trade is the baseline. Any strictly larger count
				// shows a later callback, not the one from the original trade.
				assertEquals("Handler invocations should be more than earlier handler invocations. " + testHandler.getHandlerInvocations(), testHandler.getHandlerInvocations() > handlerInvocations, true);
	
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithMonitoringThread");
		}
    }

	/*
	 * The test case verifies following scenario
	 * After taking trading limit, applying the rules again without
	 * registering limits leaves the bid limits at zero.
	 */
    public void testMultiQuotePriceRegenerationWithoutReplenishmentWithoutRegisteringLimits() {
		init();
		int index = 0;
		try {
			for (; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
	
				// Take bid trading limit
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				// The wait gives any timer a chance to act. With no replenishment configured, the
				// bid limit should still be zero afterwards.
				sleepFor(2*1000);
				double[][] limits1 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				// Passing false re-applies the rules without registering the limits again. The
				// arrays are filled in place, and the bid side must come back all zero because no
				// replenishment ran after the bid limit was taken.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, false, limits1[0], limits1[1], isMultiTier());
				for (int i = 0; i < limits1[0].length; i++)
					assertTrue(limits1[0][i] == 0.0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithoutReplenishmentWithoutRegisteringLimits");
		}
    }

	/*
	 * Test case: Blackout-until-next-quote can be applied at the time of 
	 * when price-regeneration start to work on trading limit. 
	 * - Also within blackout-until-next-quote period, requests for the same
	 * update rate id are rejected.
	 * - Requests for other update rate id will be accepted, but soon after
	 * they get traded blackout-until-next-quote will kick in again.
	 */
    public void testMultiQuotePriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled() {
		init();
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(15);
		int index = 0;
		try {
			for (; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				// One match per quote is what turns on blackout until next quote. It is reset in
				// the finally block because the parameter objects are shared with other tests.
				prcRegenParam.setAllowOnlyOneMatchPerQuote(true);
				String ccyPair = currencyPairs[index];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double[][] limits = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits[0], limits[1], isMultiTier());
				assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				final TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
	
				// Take bid trading limit
				double amt = getTradingLimit()/10.0f;
				Trade trade = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				boolean result = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				sleepFor(2*1000);

				// at this stage applying the blackout, any request for the given organization-tp selecting this accepted
				// quote will be rejected.
				// attempt to trade with a trade with the same accepted quote.
				Trade trade1 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				// This uses the same accepted quote, rate id Q100, as the first trade. The
				// blackout rejects it even though the limit is not exhausted.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				assertEquals("Failed due to blackout until next quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, false);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				// attempt to trade with a trade with a different accepted quote, will
				// be successful.
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				Trade trade2 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote1);
				trade2.setRequest(req2);
				// A quote with a rate id not yet matched is accepted during the blackout, and the
				// blackout stays in force afterwards.
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				assertEquals("trade success due to a different accepted quote id. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				// Refresh/update the price regeneration limits with new quote and apply to the same registered handler
				Quote newQuote2 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId2 = "Q102";
				newQuote2.setRateId(provRateId2);
				double[][] limits2 = prepareQuoteLimits(getBidTierLimit(), getOfferTierLimit());
				// Applying the rules again stands for the arrival of a new quote and clears the
				// blackout, as the next assertion checks.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, true, limits2[0], limits2[1], isMultiTier());
				assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				Trade trade3 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote2);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				assertEquals("trade success due to newer quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));

				Trade trade4 = prepareTrade(amt, true, ccyPair, org1, org1Tp1);
				Request req4 = DealingFactory.newRequest();
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				// Q101 was already matched before the refresh, so it is still refused after the
				// blackout has been cleared and set again.
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
				assertEquals("trade failed due to re-attempt on already accepted quote. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result4, false);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
	
			}
			// The pause gives callbacks still pending for every handler time to arrive before the
			// counts are checked.
			sleepFor(2000);
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler =(TestRegenerationHandler)handler;
				log("TestRegenerationHandler invocations : " + hndler.getHandlerInvocations()
						+ " PrcRegenParam : " + hndler.getPriceRegenerationParameters().getDisplayKey()
						+ " PrcRegen : " + hndler.getPriceRegeneration());
				// Each handler saw three accepted trades. The check expects more than two
				// invocations, so at least one callback per accepted trade. The "> 0" part is
				// already implied by "> 2".
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : "
						+ hndler.getPriceRegenerationParameters().getDisplayKey(), 
							hndler.getHandlerInvocations() > 0 && hndler.getHandlerInvocations() > 2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled");
		} finally {
			// This runs even on failure, so that the flag set above does not leak into later tests
			// that share these parameter objects.
			for (index = 0; index < noReplenishRegenParams.size(); index++) {
				PriceRegenerationParameters prcRegenParam = (PriceRegenerationParameters) noReplenishRegenParams.toArray()[index];
				prcRegenParam.setAllowOnlyOneMatchPerQuote(false);
			}
		}
    }

}
