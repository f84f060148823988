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

/**
 * Multi-tier price regeneration tests for rapid fire, monitoring-thread recovery and
 * blackout-until-next-quote; each test takes its fixtures (service, organizations, parameter sets,
 * currency pairs) from init() in the superclass.
 */
public class PriceRegenerationServiceMultiTierWorkflowWithDoubleArrayPTestC 
		extends PriceRegenerationServicePTestC {
	
	/**
	 * Checks that cancelling the bid, offer and rapid fire timer tasks leaves the event stuck in
	 * its rapid fire period, and that a second trade taken in that state is still accepted rather
	 * than rejected.
	 */
	public  void testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer() {
		init();
		
		// Declared outside the loop so the index is in scope for the whole try block; every
		// replenishing parameter set is exercised, each paired with the currency pair at the same
		// index.
		int i = 0;
		try{
			for (; i<replenishRegenParams.size(); i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = 
						(PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = (String) currencyPairs[i]; 
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				double bidAvail = 5000;
				double offerAvail = 5000;
				// Row 0 is passed as bid limits and row 1 as offer limits; this step loads both
				// sides before any trade is taken.
				double[][] avails = prepareQuoteLimits(bidAvail, offerAvail);
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						avails[0], avails[1], isMultiTier());
		        
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				Trade trade = null;
				
				// 4000 against 5000 available on the bid side takes most of the limit without
				// exhausting it, which is what should open the rapid fire period.
				double trdAmount = 4000;
				trade = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen="+prcRegen1 +
						" prcRegenParam = "+prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " +
						prcRegen1.isRapidFirePeriod(), 
						prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " +
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				//Check Regen handler update
				assertEquals("Handler invocations should not be more than 1. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() < 2, true);
				
				// Waits 2700 ms for a 5000 ms period, about halfway, so the period has not yet
				// ended and the handler must still have fired at most once.
				sleepFor(200+(rapidFirePeriod/2));
				//Check Regen handler update
				assertEquals("Handler invocations should not be more than 1. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() < 2, true);
				
				PriceRegenerationEvent prcRegenEvent =
					(PriceRegenerationEvent) PriceRegenerationEventCacheC.getInstance()
						.getPriceRegenerationEvent(org1.getShortName(), 
								org1Tp1.getShortName(), ccyPair);
				// Each task is null-checked before cancel because a side that was not touched may
				// have no scheduled task.
				if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				
				// Cancelling the rapid fire task removes the only shown timer that would end the
				// period, so after the following full-period wait the event is expected to remain
				// in rapid fire.
				if (prcRegenEvent.getRapidFireTimerTask() != null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				
				// 5200 ms is longer than the whole 5000 ms period; without the cancellation above,
				// the period would be expected to have ended by now.
				sleepFor(200+rapidFirePeriod);
				//Check if event still in rapid fire period
				assertEquals("PriceRegen should be still in rapid fire period. " +
						prcRegenEvent.isRapidFirePeriod(), 
						prcRegenEvent.isRapidFirePeriod(), true);
				
				//take another trade while the timer tasks are cancelled
				trade = prepareTrade(trdAmount, true, ccyPair, org1, org1Tp1);
				boolean result2 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
								
				//Check if event still in rapid fire period
				assertEquals("PriceRegen should be in rapid fire period. " +
						prcRegen2.isRapidFirePeriod(), 
						prcRegen2.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service should be in rapid fire period. " +
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				//No rejection should happen
				assertEquals("Trade should not be rejected.", result2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer");
		}
	}
	
	/**
	 * Same suspended-timer setup as the previous test, but then expects the event monitoring
	 * thread to pull the event out of rapid fire on its own. Only the first parameter set is used
	 * because of the long waits.
	 */
	public void testMultiTierPriceRegenerationRapidFireWithMonitoringThread() {
		init();
		
		try{
			for (int i=0; i<replenishRegenParams.size() && i<1; i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam = 
						(PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = (String)currencyPairs[i]; 
				org1.setPriceRegenerationParameters(prcRegenParam);
				// Uses the tier limits from the subclass hooks rather than a fixed 5000.
				double bidAvail = getBidTierLimit();
				double offerAvail = getOfferTierLimit();
				double[][] avails = prepareQuoteLimits(bidAvail, offerAvail);
				
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						avails[0], avails[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				
				double trdAmount = 4000;
				Trade trade = null;
				
				//take trade to enable rapid fire period
				trade = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen="+prcRegen1 +
						" prcRegenParam = "+prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " +
						prcRegen1.isRapidFirePeriod(), 
						prcRegen1.isRapidFirePeriod(), true);
				assertEquals("PriceRegen service show in rapid fire period. " +
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				//Check Regen handler update
				assertEquals("Handler invocations should not be more than 1. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() < 2, true);
				
				sleepFor(200+(rapidFirePeriod/2));
				//Check Regen handler update
				assertEquals("Handler invocations should not be more than 1. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() < 2, true);
				
				PriceRegenerationEvent prcRegenEvent =
					(PriceRegenerationEvent) PriceRegenerationEventCacheC.getInstance()
						.getPriceRegenerationEvent(org1.getShortName(), 
								org1Tp1.getShortName(), ccyPair);
				if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				
				if (prcRegenEvent.getRapidFireTimerTask() != null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				
				sleepFor(200+rapidFirePeriod);
				//Check if event still in rapid fire period
				assertEquals("PriceRegen should be still in rapid fire period. " +
						prcRegenEvent.isRapidFirePeriod(), 
						prcRegenEvent.isRapidFirePeriod(), true);
				
				//wait for two monitoring intervals so the monitoring thread runs
				long pricingDelay = PriceRegenerationConfigurationFactory
						.getPriceRegenerationConfigurationMBean()
							.getPriceRegenerationEventMonitoringInterval();
				
				// Two monitoring intervals plus one second of slack; for example an interval of
				// 3000 ms gives 7000 ms. One interval alone could end just before the monitor's
				// next run.
				sleepFor(2 * pricingDelay+1000);
				
				//Check that the event is no longer in rapid fire period
				PriceRegeneration prcRegen2 = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not be in rapid fire period. " +
						prcRegen2.isRapidFirePeriod(), 
						prcRegen2.isRapidFirePeriod(), false);
				// Asserts false, so the service must report that the rapid fire period is over.
				assertEquals("PriceRegen service should be in rapid fire period. " +
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);		
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationRapidFireWithMonitoringThread");
		}
	}
	
	/**
	 * Without rapid fire, cancelling the regeneration timers should not stop updates: the
	 * monitoring thread is expected to invoke the handler again within two intervals.
	 */
	public void testMultiTierPriceRegenerationWithMonitoringThread() {
		init();
		
		try{
			for (int i=0; i<replenishRegenParams.size() && i<1; i++) {
				PriceRegenerationParameters prcRegenParam = 
						(PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				String ccyPair = (String)currencyPairs[i]; 
				org1.setPriceRegenerationParameters(prcRegenParam);
				double bidAvail = 5000;
				double offerAvail = 5000;
				double[][] avails = prepareQuoteLimits(bidAvail, offerAvail);
				
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						avails[0], avails[1], isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);

				double trdAmount = 4000;
				
				Trade trade = null;
				
				trade = prepareTrade(trdAmount, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen1 = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen="+prcRegen1 +
						" prcRegenParam = "+prcRegenParam.getDisplayKey());
				
				assertEquals("TakenTradeLimit. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result1, true);
				
				// Records the count before the timers are cancelled so the final assertion can
				// show that new invocations came from the monitor.
				int handlerInvocations = testHandler.getHandlerInvocations();
				assertEquals("Handler invocations should not be more than 1. " +
						handlerInvocations, 
						handlerInvocations < 2, true);
				
				PriceRegenerationEvent prcRegenEvent =
					(PriceRegenerationEvent) PriceRegenerationEventCacheC.getInstance()
						.getPriceRegenerationEvent(org1.getShortName(), 
								org1Tp1.getShortName(), ccyPair);
				if (prcRegenEvent.getBidPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (prcRegenEvent.getOfferPriceRegenerationTimerTask() != null) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}
				
				if (prcRegenEvent.getRapidFireTimerTask() != null) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				
				//wait for two monitoring intervals so the monitoring thread runs
				long pricingDelay = PriceRegenerationConfigurationFactory
						.getPriceRegenerationConfigurationMBean()
							.getPriceRegenerationEventMonitoringInterval();
				
				sleepFor(2 * pricingDelay);
				
				assertEquals("Handler invocations should be more than earlier handler invocations. " +
						testHandler.getHandlerInvocations(), 
						testHandler.getHandlerInvocations() > handlerInvocations, 
						true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenerationWithMonitoringThread");
		}
	}	
	
	
	/**
	 * With only one match allowed per quote, a trade on an already accepted quote must be
	 * rejected, while a trade on a different rate id, or a fresh application of the rules, must
	 * succeed. The parameter flag is reset in the finally block because the parameter objects
	 * outlive this test.
	 */
	public void testMultiTierPriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled() {
		init();
		
		int i =0;
		PriceRegenerationParameters prcRegenParam;
		// Initial capacity only; the list holds one handler per parameter set and is checked after
		// the loop.
		List<MessageHandler> handlers = new ArrayList<MessageHandler>(5 * 3);
		try{
			for (i=0; i < noReplenishRegenParams.size(); i++) {
				prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[i];
				prcRegenParam.setAllowOnlyOneMatchPerQuote(true);
				String ccyPair = (String)currencyPairs[i]; 
				org1.setPriceRegenerationParameters(prcRegenParam);
				
				//prepare a Quote
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId = "Q100";
				newQuote.setRateId(provRateId);
				double bidAvail = getBidTierLimit();
				double offerAvail = getOfferTierLimit();
				double[][] avails = prepareQuoteLimits(bidAvail, offerAvail);
				
				// Passing true here causes this rule application to leave
				// blackout-until-next-quote cleared, as the next assertion requires.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						true, avails[0], avails[1], isMultiTier());
				
				assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				handlers.add(testHandler);
				
				
				// A tenth of the trading limit, so several trades fit without the limit itself
				// causing a rejection.
				double trdAmount =
					getTradingLimit()/10;
				Trade trade = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				
				Request req = DealingFactory.newRequest();
				req.setAcceptedQuote(newQuote);
				trade.setRequest(req);
				
				boolean result = svc.startPriceRegeneration(trade, testHandler);
						
				//first trade should not be rejected
				assertEquals("TakenTradeLimit. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result, true);
				
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
				// The 2 second pause shows that the rejection depends on the quote already being
				// accepted, not on elapsed time.
				sleepFor(2 * 1000);
				Trade trade1 = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				
				Request req1 = DealingFactory.newRequest();
				req1.setAcceptedQuote(newQuote);
				trade1.setRequest(req1);
				
				// Same rate id "Q100" as the trade just accepted, so this trade is expected to be
				// rejected.
				boolean result1 = svc.startPriceRegeneration(trade1, testHandler);
				
				assertEquals("Failed due to blackout until next quote. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result1, false);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
								
				Quote newQuote1 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId1 = "Q101";
				newQuote1.setRateId(provRateId1);
				
				Trade trade2 = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				Request req2 = DealingFactory.newRequest();
				req2.setAcceptedQuote(newQuote1);
				trade2.setRequest(req2);
				// Rate id "Q101" has not been matched yet, so the trade succeeds even though the
				// blackout is still active.
				boolean result2 = svc.startPriceRegeneration(trade2, testHandler);
				
				assertEquals("trade success due to a different accepted quote id. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result2, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
				//prepare a Quote
				Quote newQuote2 = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				String provRateId2 = "Q102";
				newQuote2.setRateId(provRateId2);
				double bidAvail2 = getBidTierLimit();
				double offerAvail2 = getOfferTierLimit();
				double[][] avails2 = prepareQuoteLimits(bidAvail2, offerAvail2);
				
				// A new rule application stands in for the arrival of the next quote and clears
				// the blackout.
				svc.applyPriceRegenerationRules(org1, org1Tp1, ccyPair, 
						true, avails2[0], avails2[1], isMultiTier());
				
				assertFalse(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
				Trade trade3 = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				Request req3 = DealingFactory.newRequest();
				req3.setAcceptedQuote(newQuote2);
				trade3.setRequest(req3);
				boolean result3 = svc.startPriceRegeneration(trade3, testHandler);
				
				assertEquals("trade success due to newer quote. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result3, true);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				

				Trade trade4 = prepareTrade(trdAmount, true, ccyPair, 
						org1, org1Tp1);
				Request req4 = DealingFactory.newRequest();
				// Reuses "Q101", which was already matched before the new rules were applied;
				// rejection shows that accepted rate ids are still remembered after the blackout
				// is cleared.
				req4.setAcceptedQuote(newQuote1);
				trade4.setRequest(req4);
				boolean result4 = svc.startPriceRegeneration(trade4, testHandler);
								
				assertEquals("trade failed due to re-attempt on already accepted quote. PrcRegenParm : " +
						prcRegenParam.getDisplayKey(), result4, false);
				assertTrue(testHandler.getPriceRegeneration().isBlackoutUntilNextQuote());
				assertTrue(svc.isInBlackoutUntilNextQuote(org1, org1Tp1, ccyPair));
				
			}
			
			// Lets the asynchronous handler updates settle before the invocation counts are
			// checked.
			sleepFor(2 * 1000);
			
			for (MessageHandler handler : handlers) {
				TestRegenerationHandler hndler = (TestRegenerationHandler)handler;
				log("TestRegenerationHandler invocations : "+
						hndler.getHandlerInvocations()+
						" PrcRegenParam : "+
						hndler.getPriceRegenerationParameters().getDisplayKey()+
						" PrcRegen : "+
						hndler.getPriceRegeneration());
				
				// The first condition is implied by the second; in effect every handler needs at
				// least three invocations.
				assertEquals("Handler Invocation should be greater than 2. PrcRegenParam : " +
						hndler.getPriceRegenerationParameters().getDisplayKey(), 
						(hndler.getHandlerInvocations() > 0 && 
								hndler.getHandlerInvocations() > 2), 
						true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail("inside testMultiTierPriceRegenWithoutReplenishmentAndBlackoutUntilNextQuoteEnabled");
		} finally {
			// Runs even when an assertion fails, so that later tests sharing these parameter
			// objects do not inherit the one-match-per-quote setting.
			for (int j=0; j<noReplenishRegenParams.size(); j++) {
				prcRegenParam = (PriceRegenerationParameters)noReplenishRegenParams.toArray()[j];
				prcRegenParam.setAllowOnlyOneMatchPerQuote(false);
			}
		}
	}

}
