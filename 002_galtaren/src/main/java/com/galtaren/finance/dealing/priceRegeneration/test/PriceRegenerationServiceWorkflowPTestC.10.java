package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.TradeStateFacade;

/**
 * Workflow tests for rapid-fire price regeneration. They cover trades on the same order versus a
 * different order, a rejected (pending) trade releasing the block, changing trade parties before
 * undo, and timers cancelled while the rapid-fire flag is still set.
 */
public class PriceRegenerationServiceWorkflowPTestC extends PriceRegenerationServicePTestC {

	public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder() {
		init();
		try  {
			for(int i=0; i<replenishRegenParams.size(); i++) {
				int rapidFirePeriod = 5000;
				// The parameter set is picked by loop index and paired with currencyPairs[i].
				// currencyPairs therefore needs at least as many entries as replenishRegenParams.
				PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				// Rapid fire is switched on for each parameter set, so the first taken trade opens
				// a 5000 ms period.
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				org1.setPriceRegenerationParameters(prcRegenParam);
				// The quote is sized 5000/5000 so that a 4000 trade fits within one quote.
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				quote0.setRateId("G100");
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				Request request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);				
				trade.setRequest(request);
				Request order = new RequestC();
				// The request is linked to a parent order carrying the same order id. The service
				// relates later trades to this order.
				order.addChildRequest(request);
				request.setParentOCORequest(order);
				order.setOrderId("1000");				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				
				PriceRegeneration prcRegen  = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen +
						" prcRegenParam = " + prcRegenParam.getDisplayKey());				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 2), true);
				
				trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);				
				trade.setRequest(request);
				order.addChildRequest(request);
				request.setParentRequest(order);
				// This second trade hangs under the same order "1000" as the first. Trades on the
				// same order are expected to be accepted during rapid fire.
				boolean result2 = svc.startPriceRegeneration(trade, testHandler);
				prcRegen  = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegen);				
				assertEquals("Should allow the trade. result2=" + result2, result2 , true);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 3), true);			 

			
			// Repeating this one for different order 			
				trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1001");
				request.setTrade(trade);				
				trade.setRequest(request);
				order = new RequestC();
				order.addChildRequest(request);
				request.setParentOCORequest(order);
				order.setOrderId("1001");				
				boolean result3 = svc.startPriceRegeneration(trade, testHandler);
				
				prcRegen  = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegen);				
				// A trade under order "1001" arrives while order "1000" holds the rapid-fire
				// period, so it must be refused. Only further trades on the same order pass.
				assertEquals("Should not allow the trade. result3=" + result3, result3 , false);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, false);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);			
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);

				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 3), true);			 
				
				
				// Two waits of 200 + 5000/2 = 2700 ms each add up to 5400 ms, which passes the
				// 5000 ms rapid-fire period. The check between them runs at about 2700 ms, while
				// the period is still active.
				sleepFor(200 + (rapidFirePeriod /2));
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 3), true);
				sleepFor(200 + (rapidFirePeriod /2));
				
				prcRegen  = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);		
				assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);				
				// Once the period has expired, the handler must have been called exactly 3 times
				// for this parameter set.
				assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() == 3), true);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrder");
		}		
	}
	
	public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrderWithPendingTrade() {
		init();
		try  {
			for(int i=0; i<replenishRegenParams.size(); i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				quote0.setRateId("G100");
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
		
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				Request request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);				
				trade.setRequest(request);
				Request order = new RequestC();
				order.addChildRequest(request);
				request.setParentOCORequest(order);
				order.setOrderId("1000");				
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
		
				PriceRegeneration prcRegen  = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen +
						" prcRegenParam = " + prcRegenParam.getDisplayKey());
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 2), true);
		
				TradeStateFacade tsf = (TradeStateFacade)trade.getFacade("TradeStateFacade");		
				// The trade is marked rejected before stop, so stopping counts as a reject. The
				// next assertion expects that to lift the rapid-fire period at once.
				tsf.setRejected();
				svc.stopPriceRegeneration(trade, testHandler);
				assertEquals("PriceRegen service should lift blackout period." + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);
				
				trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				request = new RequestC();
				request.setAcceptedQuote(quote0);
				request.getToOrganizations().add(org1);
				request.setOrderId("1000");
				request.setTrade(trade);				
				trade.setRequest(request);
				order.addChildRequest(request);
				request.setParentRequest(order);
				// The period was lifted, so this trade starts a fresh rapid-fire period under the
				// same order.
				boolean result2 = svc.startPriceRegeneration(trade, testHandler);
				prcRegen  = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegen);				
				assertEquals("Should allow the new trade. result2=" + result2, result2 , true);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result2, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 4), true);			 
				
				TradeStateFacade tsf1 = (TradeStateFacade)trade.getFacade("TradeStateFacade");		
				// The trade is kept in the new (pending) state, so the following trade on the same
				// order arrives while this one is still open.
				tsf1.setNew();
	
				Trade differentTrade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				Request differentRequest = new RequestC();
				differentRequest.setAcceptedQuote(quote0);
				differentRequest.getToOrganizations().add(org1);
				differentRequest.setOrderId("1000");
				differentRequest.setTrade(differentTrade);				
				differentTrade.setRequest(differentRequest);
				order.addChildRequest(differentRequest);
				differentRequest.setParentOCORequest(order);
				order.setOrderId("1000");				
				// A different trade on the same order "1000" is expected to be allowed while the
				// earlier trade is pending.
				boolean result3 = svc.startPriceRegeneration(differentTrade, testHandler);
				
				prcRegen  = testHandler.getPriceRegeneration();
				log("Taken trading limit. prcRegen=" + prcRegen);				
				assertEquals("Should allow the trade. result3=" + result3, result3 , true);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result3, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);	
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 2. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 5), true);			 
				
				
			
				TradeStateFacade tsf2 = (TradeStateFacade)differentTrade.getFacade("TradeStateFacade");		
				// Rejecting the second trade here must not lift the period. The first trade on the
				// order is still pending, so rapid fire stays in force.
				tsf2.setRejected();
				svc.stopPriceRegeneration(differentTrade, testHandler);
				prcRegen  = testHandler.getPriceRegeneration();
				log("put back trading limit. prcRegen=" + prcRegen);				
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);						
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);				
				
				
				// Same two-step wait as above: 2700 ms + 2700 ms = 5400 ms, which passes the 5000
				// ms period.
				sleepFor(200 + (rapidFirePeriod /2));
				assertEquals("Handler invocations should not be more than 6. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 6), true);
				sleepFor(200 + (rapidFirePeriod /2));
				
				prcRegen  = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should not show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), false);		
				assertEquals("PriceRegen service not show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), false);				
				// After expiry this scenario requires exactly 6 handler invocations.
				assertEquals("Handler invocations should be 3. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() == 6), true);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitOnSameOrderWithPendingTrade");
		}		
	}
	
	
	public void testMultiQuotePriceRegenerationUndoTakingTradeLimitsWithTradeParametersChange() {
		init();
		try  {
			for(int i=0; i<regenParams.size(); i++) {
				PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters)regenParams.toArray()[i];
				// Parameter sets of type 0 are skipped. Only the other types are exercised for
				// undo.
				if (0 == prcRegenParam.getType()) {
					continue;
				}
				String ccyPair = currencyPairs[i];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote newQuote = prepareQuote(org1, ccyPair, getBidTierLimit(), getOfferTierLimit());
				svc.applyPriceRegenerationRules(newQuote, org1Tp1, isMultiTier());
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				// The trade takes the full trading limit, so start is expected to put org1 into
				// price regeneration.
				Trade trade = prepareTrade(getTradingLimit(), true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				// Organization and counterparties are moved to org2 after start. The assertion
				// after stop checks org1, so undo must release the state taken at start, not the
				// trade's current parties.
				trade.setCounterpartyB(org2Tp1);
				trade.setCounterpartyA(org2Tp1);
				trade.setOrganization(org2);
				// org2 gets the same parameters, so the changed trade still resolves to a
				// configured organization during stop.
				org2.setPriceRegenerationParameters(prcRegenParam);
				svc.stopPriceRegeneration(trade, testHandler);
				assertEquals("IsInPriceRegen. PrcRegenParam : " + prcRegenParam.getDisplayKey(), 
						svc.isInPriceRegeneration(org1, org1Tp1, ccyPair), false);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationUndoTakingTradeLimits");
		}
	}
		
	public void testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer() {
		init();
		try  {
			for(int i=0; i<replenishRegenParams.size(); i++) {
				int rapidFirePeriod = 5000;
				PriceRegenerationParameters prcRegenParam =  (PriceRegenerationParameters)replenishRegenParams.toArray()[i];
				prcRegenParam.setRapidFireEnabled(true);
				prcRegenParam.setRapidFirePeriod(rapidFirePeriod);
				String ccyPair = currencyPairs[i];
				org1.setPriceRegenerationParameters(prcRegenParam);
				Quote quote0 = prepareQuote(org1, ccyPair, 5000, 5000);
				svc.applyPriceRegenerationRules(quote0, org1Tp1, isMultiTier());
				
				TestRegenerationHandler testHandler = new TestRegenerationHandler();
				testHandler.setPriceRegenerationParameters(prcRegenParam);
				Trade trade = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				boolean result1 = svc.startPriceRegeneration(trade, testHandler);
				PriceRegeneration prcRegen  = testHandler.getPriceRegeneration();
				log("Taken Trading limit. prcRegen=" + prcRegen +
						" prcRegenParam = " + prcRegenParam.getDisplayKey());				
				assertEquals("TakenTradeLimit. PrcRegenParm : " + prcRegenParam.getDisplayKey(), result1, true);
				assertEquals("PriceRegen should show in rapid fire period. " + prcRegen.isRapidFirePeriod(), prcRegen.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service show in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 2), true);
				
				// This wait of 2700 ms stays inside the 5000 ms period, and the handler must not
				// have fired again yet.
				sleepFor(200 + (rapidFirePeriod /2));
				assertEquals("Handler invocations should not be more than 1. " + testHandler.getHandlerInvocations(),
						 (testHandler.getHandlerInvocations() < 2), true);
												
				// The event cached for org1, org1Tp1 and this currency pair is the one whose
				// timers drive regeneration and the end of rapid fire.
				PriceRegenerationEvent prcRegenEvent = PriceRegenerationEventCacheC.getInstance().getPriceRegenerationEvent
					(org1.getShortName(), org1Tp1.getShortName() , ccyPair);
				
				// Each timer is null-checked before cancel, because an event may not have
				// scheduled every timer.
				if (null != prcRegenEvent.getBidPriceRegenerationTimerTask()) {
					prcRegenEvent.getBidPriceRegenerationTimerTask().cancel();
				}
				if (null != prcRegenEvent.getOfferPriceRegenerationTimerTask()) {
					prcRegenEvent.getOfferPriceRegenerationTimerTask().cancel();
				}				
				// With the rapid-fire timer cancelled, nothing is left to clear the flag when the
				// period runs out.
				if (null != prcRegenEvent.getRapidFireTimerTask()) {
					prcRegenEvent.getRapidFireTimerTask().cancel();
				}
				
				// The wait of 5200 ms passes the configured period. The flag is still expected to
				// be set because its timer never ran.
				sleepFor(200 + (rapidFirePeriod));
				assertEquals("PriceRegen should be still in rapid fire period. " + prcRegenEvent.isRapidFirePeriod(), prcRegenEvent.isRapidFirePeriod(), true);
				
				Trade trade1 = prepareTrade(4000, true, ccyPair, org1, org1Tp1);
				// While the flag stays set, a further trade is still expected to be accepted
				// rather than rejected.
				boolean result2 = svc.startPriceRegeneration(trade1, testHandler);
				PriceRegeneration prcRegen2  = testHandler.getPriceRegeneration();
				assertEquals("PriceRegen should be in rapid fire period. " + prcRegen2.isRapidFirePeriod(), prcRegen2.isRapidFirePeriod(), true);		
				assertEquals("PriceRegen service should be in rapid fire period. " + svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), 
						svc.isInRapidFirePeriod(org1, org1Tp1, ccyPair), true);
				
				assertEquals("Trade should not be rejected.", result2, true);				
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			fail("inside testMultiQuotePriceRegenerationWithRapidFireTakingTradingLimitWithSuspendedTimer");
		}		
	}

}
