/*
 * Integration tests for the credit-limit services, run against the counterparty fixtures and
 * helpers inherited from the parent test class. Each test follows the same path: reset state with
 * init and by clearing existing utilizations, configure calculators and limits with
 * setCalcAndLimit, drive credit workflows (take, undo, update, relationship setup) through
 * creditMgr or creditAdminSvc, then check message statuses, available limits, rules or currency
 * positions. Configuration set on the shared organizations outlives a test, so several tests turn
 * flags off or put limits back in finally blocks, leaving later tests with known settings.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheSynchronizationHandlerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserFactory;
import com.galtaren.util.Tuple;
import com.galtaren.workflow.dealing.DealingLimit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Depends on the parent class for the fixtures (fiOrg, lpOrg, ddOrg, their legal entities and
 * trading parties), the managers creditMgr and creditAdminSvc, rate arrays, spotDate and helpers
 * such as setCalcAndLimit and getAvailableCreditLimit.
 */
public class CreditLimitMiscPTestC extends CreditLimitServicePTestC {

	/**
	* Test name
	*/
	static String name = "Credit Limit Misc. Tests";
	
	public CreditLimitMiscPTestC(String name) {
		super(name);
	}	
	
	/**
	 * Runs a bilateral take and then an undo for every pairing of supported aggregate and daily
	 * netting methodologies. Each time it replays the reply message's event snapshot through the
	 * cache synchronization handler, which mimics a second VM receiving the update. The saved
	 * positions must then match the copies. With 3 aggregate and 2 daily methodologies the body
	 * runs 6 times, and fixed sleeps add about 4 seconds to each run.
	 */
	@SuppressWarnings("unchecked")
	public void testCreditUtilizationUpdatesOnBilateralTakeUndo(){
		try{
			init(fiUser);
			// Turned on for the whole loop and turned off again in finally, so the setting still
			// goes back even when an iteration throws.
			creditMgr.setSendCreditUtilizationUpdates(true);
			
			// Both collections come from CreditUtilC, so the number of iterations follows whatever
			// methodologies it reports as supported.
			Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			
			for(CreditUtilizationCalculator aggCalc : aggCalcs){
				for(CreditUtilizationCalculator dailyCalc : dailyCalcs){
					
					//Remove utilizations
					removeExistingCreditUtilizationEvents(fiOrg);
					// Both sides are cleared at the start of each combination, so one pairing's
					// utilizations are never carried into the next.
					removeExistingCreditUtilizationEvents(lpOrg);

					//Set calcs and limits for orgs
					setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000d);
					// A limit of 100,000,000 on both classifications and both sides is far above
					// the 1000 trade amount, so the take should not fail for lack of credit under
					// any calculator.
					setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000d);
				
					setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000d);
					setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000d);

					//Do take credit
					double tradeAmt = 1000.0;
					// Trade of 1000 EUR/GBP at the first bid rate for the spot date, booked
					// against the lp trading party for the fi side.
					Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);
					// Gives each iteration's trade its own transaction id. The same id is later
					// handed to applyUtilizationEvents for both the take and the undo replay.
					trade1.setTransactionID("FXI"+System.nanoTime());
					CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade1);
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					// Keyed by utilization object id. For each utilization touched by the take,
					// first is the live position collection and second is a copy made right after
					// the take.
					Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection,CurrencyPositionCollection>>();
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();
						CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// copy(false) is called on the collection the utilization currently holds,
						// so the copy reflects the positions after the take.
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
						cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
					}
					
					// Fixed one-second pause between the take and reading its reply message.
					sleepFor(1000);

					//Simulate multiple VMs by sending the updates to the other VM using the updates needed
					CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
					// The snapshot is read from parameter "es" and cast to String. Any other type
					// throws ClassCastException, and the catch block reports that as a test
					// failure.
					String eventSnapshot = (String) replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					
					//Swap in the copied currency positions before applying the events
					for(CreditUtilizationEvent cue : cues){
						// The cast is needed because setCurrencyPositions is called on
						// CreditUtilizationC. A utilization of another class would throw here and
						// fail the test.
						CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
					}
					// Replays the take from its event name, snapshot, transaction id and trade
					// date. While the replay runs, each utilization holds its copied positions, so
					// the replay writes into the copies.
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
					
					for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						// For every utilization in the map, the positions saved from the local
						// take must match the copy the replay worked on. The warn log above prints
						// both sides and the calculator pair for diagnosis.
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}
					
					//Now Do undo Credit					
					CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(lpLe, fiLe, trade1);
					
					sleepFor(1000);
					
					CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
					String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
					String event1 = replyMsg1.getEventName();
					IdcDate tradeDate1 = replyMsg1.getTradeDate();
					
					//Swap back the original currency positions before applying the events
					for(CreditUtilizationEvent cue : cues){
						// Now the first collection is installed, so the undo replay writes into
						// the positions saved from the take.
						CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
					}
					
					// Uses the undo reply's own event, snapshot and trade date, but the
					// transaction id of the original trade.
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

					for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						// Same position comparison as after the take, now after the undo replay.
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}
					
					//Clean up the cache
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();

					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					
					// Together with the two one-second pauses, each pairing waits 4 seconds.
					sleepFor(2000);
				}
			}
		}catch (Exception e){
			// Any exception fails the test with its name and the exception. The finally block
			// still turns the update flag off.
			fail("testCreditUtilizationUpdatesOnBilateralTakeUndo", e);
		}finally{
			creditMgr.setSendCreditUtilizationUpdates(false);
		}
		
	}
	
	/**
	 * Turns on applying P&L and updating the balance with P&L for gross notional on both sides,
	 * runs the shared credit workflows, then recalculates all aggregate utilizations for the
	 * current trade date. It asserts nothing itself, so it passes as long as nothing throws.
	 */
	@SuppressWarnings("unchecked")
	public void testEndOfDayPLUpdate(){
		try{
			//Reset state
			init(fiUser);
			
			//Remove utilizations
			removeExistingCreditUtilizationEvents(fiOrg);
			removeExistingCreditUtilizationEvents(lpOrg);

			//Set calcs and limits
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000d);
			// The lp side uses the net open position calculator for gross notional, while the fi
			// side uses gross aggregate. The two sides are therefore set up differently under the
			// same P&L flags.
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 1000000d);
			setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000d);
			setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000d);
			
			//Now enable P&L application and balance update with P&L
			creditAdminSvc.setApplyPandL(lpOrg, lpTpForFi, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, true);
			creditAdminSvc.setApplyPandL(fiOrg, fiTpForLp, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, true);
			creditAdminSvc.setUpdateBalanceWithPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, true);
			creditAdminSvc.setUpdateBalanceWithPL(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, true);
			
			//Take Credit
			executeCreditWorkflows(lpOrg, lpLe, fiOrg, lpTpForFi);

			
			// The recalculation is given the end-of-day service's current trade date, not
			// spotDate.
			CreditUtilizationManagerC.getInstance().recalculateAllAggregateCreditUtilizations(EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate());
			
		}catch (Exception e){
			// The stack trace is printed before fail() because fail() here is given no message.
			e.printStackTrace();
			fail();
		}finally{
			// Runs whether or not the test failed, putting all four P&L flags back to false.
			creditAdminSvc.setApplyPandL(lpOrg, lpTpForFi, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, false);
			creditAdminSvc.setApplyPandL(fiOrg, fiTpForLp, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, false);
			creditAdminSvc.setUpdateBalanceWithPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, false);
			creditAdminSvc.setUpdateBalanceWithPL(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, false);
		}
	}
	
	
	/**
	 * The test verifies that if the available credit limit is 0 and a take credit has happened for reducing the existing
	 * credit utilization, then a offer deal for amount equal to the Update Credit for bid side (negative) deal
	 * should be successful.
	 */
	public void testUpdateCreditAmountsResultingBreach(){
		// The lp gross-notional limit is only 1000, while every other limit is 1,000,000. Three
		// 900 trades are taken, the first with the second argument true and the next two with it
		// false, and each must succeed. The first trade is then updated. After the update the bid
		// limit must be exactly zero and the offer limit positive. A trade equal to the offer
		// limit must then succeed, and a trade ten times the remaining bid limit must fail.
		try{
			// set up.
			init(lpUser);
			
			//Remove utilizations
			removeExistingCreditUtilizationEvents(lpOrg);
			// Both sides are cleared, because the bilateral takes below update utilizations for
			// both organizations.
			removeExistingCreditUtilizationEvents(fiOrg);
			
			// Set the Gross Daily Settlement Calc
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);
			// Set the Gross Notional Netting - NOP Calc
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 1000);
			
			// Set the Gross Daily Settlement Calc
			setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);
			// Set the Gross Aggregate Calc
			setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
			// EUR and USD are the base and variable currencies passed to every dealing-limit
			// lookup, matching the EUR/USD trades.
			Currency eur = CurrencyFactory.getCurrency("EUR");
			Currency usd = CurrencyFactory.getCurrency("USD");

			// take a deal of 900.
			double tradeAmt = 900.0;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			// Note the argument order fiLe, lpLe. The first test in this class calls
			// takeBilateralCredit with lpLe first.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
			
			// The available limit and dealing limit are only logged after each take. Only the
			// message status is asserted.
			double availableLimit = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("availableLimit=" + availableLimit);
			
			DealingLimit dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, eur, usd, false);
			log("availableDL=" + dl);
			
			// The status is included in the message, so a failure report shows what came back.
			assertEquals("success=" + cwm.getStatus(), MessageStatus.SUCCESS, cwm.getStatus());
			
			// take an opposite side deal of 900.
			double tradeAmt1 = 900.0;
			Trade trade1 = prepareSingleLegTrade(tradeAmt1, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			// Second 900 trade, with the second argument false, against the same limits.
			CreditWorkflowMessage cwm1 = creditMgr.takeBilateralCredit(fiLe, lpLe, trade1);
			
			double availableLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("availableLimit1=" + availableLimit1);
			
			DealingLimit dl1 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, eur, usd, false);
			log("availableDL1=" + dl1);
			
			assertEquals("success=" + cwm1.getStatus(), MessageStatus.SUCCESS, cwm1.getStatus());
			
			double tradeAmt2 = 900.0;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			// Third 900 trade, with the same arguments as the second.
			CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(fiLe, lpLe, trade2);
			
			double availableLimit2 = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("availableLimit2=" + availableLimit2);
			
			DealingLimit dl2 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, eur, usd, false);
			log("availableDL2=" + dl2);
			
			assertEquals("success=" + cwm2.getStatus(), MessageStatus.SUCCESS, cwm2.getStatus());
			
			// Changes the first trade's leg in place: currency1 goes from 900 to 450.
			FXLeg trdLeg = ((FXSingleLeg)trade).getFXLeg();
			trdLeg.getFXPayment().setCurrency1Amount(trdLeg.getFXPayment().getCurrency1Amount()/2);
			// currency2 is set from the new currency1 amount, so 450 / 2 = 225. It is not derived
			// from the previous currency2 amount.
			trdLeg.getFXPayment().setCurrency2Amount(trdLeg.getFXPayment().getCurrency1Amount()/2);
			// Updates the existing utilization for the changed trade object. No new trade is
			// created.
			CreditWorkflowMessage cwm3 = creditMgr.updateBilateralCreditUtilizationAmount(fiLe, lpLe, trade);
			double availableLimit3 = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("availableLimit3=" + availableLimit3);
			DealingLimit dl3 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, eur, usd, false);
			log("availableDL3=" + dl3);
			assertEquals(MessageStatus.SUCCESS, cwm3.getStatus());
			// The exact 0.0 comparison expects the bid side to be fully used after the update. The
			// offer side must still have room.
			assertEquals(dl3.getBidLimit(), 0.0);
			assertTrue(dl3.getOfferLimit() > 0.0);

			// now take a deal for amount equal to the offer limit.
			double tradeAmt4 = dl3.getOfferLimit();
			Trade trade4 = prepareSingleLegTrade(tradeAmt4, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm4 = creditMgr.takeBilateralCredit(fiLe, lpLe, trade4);
			
			double availableLimit4 = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("availableLimit4=" + availableLimit4);
			
			DealingLimit dl4 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, eur, usd, false);
			log("availableDL4=" + dl4);
			
			assertEquals("success=" + cwm4.getStatus(), MessageStatus.SUCCESS, cwm4.getStatus());
			
			// now take a deal for amount equal to 10 times the available bid limit; it should fail.
			double tradeAmt5 = dl4.getBidLimit() * 10;
			Trade trade5 = prepareSingleLegTrade(tradeAmt5, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm5 = creditMgr.takeBilateralCredit(fiLe, lpLe, trade5);
			
			double availableLimit5 = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("availableLimit5=" + availableLimit5);
			
			DealingLimit dl5 = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, eur, usd, false);
			log("availableDL5=" + dl5);
			
			// This is the only take in the sequence expected to return FAILURE.
			assertEquals("success=" + cwm5.getStatus(), MessageStatus.FAILURE, cwm5.getStatus());
			
		}
		catch (Exception e) {
			// Logs the exception with the test name before failing. The finally block still sets
			// the limits back.
			log.error("testUpdateCreditAmountsResultingBreach", e);
			fail();
		}
		finally {
			// now restore the calcs and limits
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);
			// Set the Gross Notional Netting - NOP Calc
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 1000000);
			
			// Set the Gross Daily Settlement Calc
			setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);
			// Set the Gross Aggregate Calc
			setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
		}		
	}
	
	
	/**
	 * Inside a transaction started by the test, creates a new organization with its namespace,
	 * legal entity, business center and a trading party for the dd legal entity. It sets the
	 * organization up as a credit provider with org-level exposure and commits. It then
	 * establishes the credit relationship and checks the active rule and its limit. After the
	 * relationship is removed, the org-level rule must still be active and keep its child rules.
	 */
	public void testSetCreditRelationshipAtOrgLevelExternalTx(){
		try{
			init(adminUser);
			IdcTransaction tx = initTransaction(false);
			// Taking these classes off the unit of work's read-only list lets it write the new and
			// changed objects of these types on commit.
			tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
			tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
			tx.getUOW().removeReadOnlyClass(BusinessCenterC.class);
			tx.getUOW().removeReadOnlyClass(OrganizationC.class);
			tx.getUOW().removeReadOnlyClass(TradingPartyC.class);
			tx.getUOW().removeReadOnlyClass(CounterpartyCreditLimitRuleC.class);
			tx.getUOW().removeReadOnlyClass(CreditLimitRuleC.class);
			tx.getUOW().removeReadOnlyClass(CreditLimitRuleSetC.class);
			tx.getUOW().removeReadOnlyClass(CreditLimitOrgFunctionC.class);
			
			//Create a new organization with its namespace, legal entity and business center
			Organization org1 = UserFactory.newOrganization();
			// Edits below are made on the registered copies tracked by the transaction. After
			// commit the test uses org1 and tp, the objects created outside it.
			Organization registeredOrg = (Organization) org1.getRegisteredObject();
			Organization registeredDdOrg = (Organization) ddOrg.getRegisteredObject();
			// The millisecond suffix keeps short names distinct between runs against the same
			// store.
			registeredOrg.setShortName("NewOrg" + System.currentTimeMillis());
			registeredOrg.setLongName("LongName");
			Namespace ns = (Namespace) EntityFactory.newNamespace().getRegisteredObject();
			ns.setShortName("NewNs" + System.currentTimeMillis());
			ns.setDescription("FI");
			registeredOrg.setNamespace(ns);
			LegalEntity le = (LegalEntity) CounterpartyFactory.newLegalEntity().getRegisteredObject();
			le.setShortName("NewLEe" + System.currentTimeMillis());
			le.setNamespace(registeredOrg.getNamespace());
			le.setOrganization(registeredOrg);
			registeredOrg.getLegalEntities().add(le);
			// Stores the new legal entity under this custom-field key on the organization.
			registeredOrg.putCustomField("DirectFX_DefaultDealingEntity", le);
			BusinessCenter bs = (BusinessCenter) BusinessCenterFactory.newBusinessCenter().getRegisteredObject();
			// The business center takes the legal entity's short name and a USD reporting
			// currency.
			bs.setShortName(le.getShortName());
			bs.setReportingCurrency(CurrencyFactory.getCurrency("USD"));
			le.setBusinessCenter(bs);
			
			//Create a trading party for the dd legal entity
			TradingParty tp = CounterpartyFactory.newTradingParty();
			TradingParty registeredTp = (TradingParty) tp.getRegisteredObject();
			LegalEntity registeredDdLe = (LegalEntity) ddLe.getRegisteredObject();
			registeredTp.setLegalEntity(registeredDdLe);
			// The trading party's short name copies the dd legal entity's.
			registeredTp.setShortName(ddLe.getShortName());
			registeredTp.setOrganization(registeredOrg);
			registeredTp.setNamespace(registeredOrg.getNamespace());
			registeredOrg.getTradingParties().add(registeredTp);
			
			//Set up credit provider with org level exposure
			creditAdminSvc.setupCreditProvider(registeredOrg, staticMds);
			CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(registeredOrg);
			// Org-level exposure is the one setting that separates this test from the
			// trading-party-level one below.
			orgFunc.setOrgLevelCreditExposure(true);
			// Committed before the relationship is set up, so establishCreditRelationship runs
			// outside this transaction against committed objects.
			commitTransaction(tx);
			
			creditAdminSvc.establishCreditRelationship(org1, tp);
			log("le=" + le);
			log("org=" + org1);
			log("tp=" + tp);
			// The active rule must be enabled-state active and have at least one child rule.
			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(org1, tp);
			log("cclr=" + cclr + ",cclr.enabled=" + cclr.isEnabled() + ",status=" + cclr.getStatus());
			assertEquals("cclr is not null", cclr != null, true);
			assertEquals("cclr active ", cclr.isActive(), true);
			log("children rules=" + cclr.getChildrenRules());
			assertEquals("cclr children rules not empty", cclr.getChildrenRules().isEmpty(), false);
			
			Double limit = CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(le, tp, tp.getLegalEntityOrganization(), spotDate);
			log("spot date limit=" + limit);
			// Whether a limit is expected depends on the credit configuration bean: a non-null
			// limit when the credit provider is enabled, null otherwise.
			if (CreditConfigurationFactory.getCreditConfigurationMBean().isCreditProviderEnabled()){
				assertEquals("limit is not null. ", limit != null, true);
			}else{
				assertEquals("limit will be null.", limit == null, true);
			}
			
			//Remove the relationship; the org level rule remains
			creditAdminSvc.removeCreditRelationship(org1, tp);
			// Looked up at org level after removal. The rule must still exist with its child
			// rules.
			CounterpartyCreditLimitRule cclr1 = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(org1, tp);
			log("cclr1=" + cclr1 + ",cclr1.enabled=" + cclr1.isEnabled() + ",status=" + cclr1.getStatus());
			assertEquals("cclr1 is not null", cclr1 != null, true);
			assertEquals("cclr1 active ", cclr.isActive(), true);
			log("children rules=" + cclr1.getChildrenRules());
			assertEquals("cclr1 children rules not empty", cclr1.getChildrenRules().isEmpty(), false);
			// sanityCheck comes from the parent class and must return true for the new
			// organization.
			assertEquals("checkSanity", sanityCheck(org1), true);
		}catch (Exception e){
			// Any exception, including one from a null rule dereferenced in a log line, ends here
			// as a test failure.
			e.printStackTrace();
			fail();
		}
	}
	
	
	/**
	 * Same setup as the org-level test but without org-level exposure, and the relationship is
	 * established with the registered organization. After removal, the trading-party-level rule
	 * must still exist with its child rules but must be inactive.
	 */
	public void testSetCreditRelationshipAtTradingPartyLevelExternalTx(){
		try{
			init(adminUser);
			IdcTransaction tx = initTransaction(false);
			tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
			tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
			tx.getUOW().removeReadOnlyClass(OrganizationC.class);
			tx.getUOW().removeReadOnlyClass(TradingPartyC.class);
			tx.getUOW().removeReadOnlyClass(BusinessCenterC.class);
			// Unlike the org-level test, this one also marks CurrencyC read-only in this unit of
			// work, alongside the classes it unlocks.
			tx.getUOW().addReadOnlyClass(CurrencyC.class);
			
			//Create a new organization with its namespace, legal entity and business center
			Organization org1 = UserFactory.newOrganization();
			Organization registeredOrg = (Organization) org1.getRegisteredObject();
			Organization registeredDdOrg = (Organization) ddOrg.getRegisteredObject();
			registeredOrg.setShortName("NewOrg" + System.currentTimeMillis());
			registeredOrg.setLongName("LongName");
			Namespace ns = (Namespace) EntityFactory.newNamespace().getRegisteredObject();
			ns.setShortName("NewNs" + System.currentTimeMillis());
			ns.setDescription("FI");
			registeredOrg.setNamespace(ns);
			LegalEntity le = (LegalEntity) CounterpartyFactory.newLegalEntity().getRegisteredObject();
			le.setShortName("NewLEe" + System.currentTimeMillis());
			le.setNamespace(registeredOrg.getNamespace());
			le.setOrganization(registeredOrg);
			registeredOrg.getLegalEntities().add(le);
			registeredOrg.putCustomField("DirectFX_DefaultDealingEntity", le);
			BusinessCenter bs = (BusinessCenter) BusinessCenterFactory.newBusinessCenter().getRegisteredObject();
			bs.setShortName(le.getShortName());
			bs.setReportingCurrency(CurrencyFactory.getCurrency("USD"));
			le.setBusinessCenter(bs);
			
			//Create a trading party for the dd legal entity
			TradingParty tp = (TradingParty) CounterpartyFactory.newTradingParty().getRegisteredObject();
			LegalEntity registeredDdLe = (LegalEntity) ddLe.getRegisteredObject();
			tp.setLegalEntity(registeredDdLe);
			tp.setShortName(ddLe.getShortName());
			tp.setOrganization(registeredOrg);
			tp.setNamespace(registeredOrg.getNamespace());
			registeredOrg.getTradingParties().add(tp);
			
			creditAdminSvc.setupCreditProvider(registeredOrg, staticMds);
			commitTransaction(tx);
			
			// The relationship is established with registeredOrg, while the rule lookups that
			// follow pass org1.
			creditAdminSvc.establishCreditRelationship(registeredOrg, tp);
			log("le=" + le);
			log("org=" + org1);
			log("tp=" + tp);
			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(org1, tp);
			log("cclr=" + cclr + ",cclr.enabled=" + cclr.isEnabled() + ",status=" + cclr.getStatus());
			assertEquals("cclr is not null", cclr != null, true);
			assertEquals("cclr active ", cclr.isActive(), true);
			log("children rules=" + cclr.getChildrenRules());
			assertEquals("cclr children rules not empty", cclr.getChildrenRules().isEmpty(), false);
			
			Double limit = CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(le, tp, tp.getLegalEntityOrganization(), spotDate);
			log("spot date limit=" + limit);
			if (CreditConfigurationFactory.getCreditConfigurationMBean().isCreditProviderEnabled()){
				assertEquals("limit is not null. ", limit != null, true);
			}else{
				// Written as limit != null being false, which is the same expectation of a null
				// limit when the provider is disabled.
				assertEquals("limit is null. ", limit != null, false);
			}
			
			//Remove the relationship; the trading party level rule becomes inactive
			creditAdminSvc.removeCreditRelationship(org1, tp);
			CounterpartyCreditLimitRule cclr1 = CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(org1, tp);
			log("cclr1=" + cclr1 + ",cclr1.enabled=" + cclr1.isEnabled() + ",status=" + cclr1.getStatus());
			assertEquals("cclr1 is not null", cclr1 != null, true);
			// The key difference from the org-level case: the rule survives removal but is no
			// longer active.
			assertEquals("cclr1 active ", cclr1.isActive(), false);
			log("children rules=" + cclr1.getChildrenRules());
			assertEquals("cclr1 children rules not empty", cclr1.getChildrenRules().isEmpty(), false);
			assertEquals("checkSanity", sanityCheck(org1), true);
		}catch (Exception e){
			e.printStackTrace();
			fail();
		}
	}
	
	
	/**
	 * The test validates that settlement of P&R also causes frees up the aggregate net credit currency positions
	 */
	public void testAggregateNetPRSettlementUndoCredit(){
		// Sequence and expected limits: a 1000 GBP/JPY bid trade must lower the gross-notional
		// limit by the sum of both legs in the limit currency. A matching offer trade must bring
		// it back to the starting value. Undoing the offer must return it to the value after the
		// bid.
		try{
			//Reset state
			init(lpUser);
			
			//Remove utilizations
			removeExistingCreditUtilizationEvents(lpOrg);
			
			//Set limit currency
			Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
			// The default limit currency is changed to USD only when it differs, and reinitialize
			// then applies it. The conversions by getLimitCurrencyAmount below depend on the limit
			// currency.
			if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))){
				creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
				creditAdminSvc.reinitialize(lpOrg);
			}
			
			//Set the Gross Daily Settlement Calc
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			
			//Set the Aggregate Net PR Settlement Exposure Calc
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000d);
			
			// Every limit in this test is read for the gross-notional classification on the spot
			// date.
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			//Now take credit on a bid GBP/JPY trade
			double tradeAmt = 1000.0;
			// Uses the fifth bid rate. The JPY leg is tradeAmt times that rate, so a rate of 150
			// gives a JPY amount of 150,000.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);

			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			// Each leg is converted into the limit currency separately. GBP is given the trade
			// amount and JPY the amount times the rate.
			double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
			double jpyAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", tradeAmt * bidRates[4], false);
			
			// The expected use is the sum of absolute leg values. For example, legs worth 1,250
			// and 1,240 USD give 2,490, so the limit should drop from 10,000 to 7,510.
			double utilizedAmt = Math.abs(jpyAmt1) + Math.abs(gbpAmt1);
			
			log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + utilizedAmt);
			
			// Compared within CREDIT_CALCULATION_MINIMUM, not for exact equality, so small
			// floating-point differences in conversion do not fail the check.
			assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt, 
					true, Math.abs((limit0 - limit1) - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

			// Parent-class helper that checks the utilization events carried by the message.
			validateCreditUtilizationEvents(cwm);
			
			//Now take an offer deal for the same amount as the bid trade
			Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
			// Same amount, pair and rate as the bid trade, with the side flag false.
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);
			
			//Potential exposure/pnr exposure should be netted out
			assertEquals("before limit=" + limit1 + ",limit after=" + limit2, 
					true, Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
			
			//Now undo the second trade
			CreditWorkflowMessage cwm2 = creditMgr.undoCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			log("Credit limit after second offer trade undo Credit : " + limit3 + " success : " + cwm2.getStatus());
			// After the undo, the limit must match the value seen after the bid trade alone.
			assertEquals("before limit=" + limit2 + ",limit after=" + limit3, 
					true, Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);

			// Checked with equals on the status object, and the status name is added to the
			// message.
			assertEquals("Message Status=" + cwm2.getStatusName(), (((cwm2.getStatus()).equals(MessageStatus.SUCCESS))), true);
			
			validateCreditUtilizationEvents(cwm2);
		}catch (Exception e){
			// The stack trace is printed first because fail() is called with no message.
			e.printStackTrace();
			fail();
		}
		
	}
	
	
}
