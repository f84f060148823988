package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCache;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Credit limit workflow tests covering credit utilization, limits, suspension,
 * relationship changes and breaches.
 */
public class CreditLimitServiceWorkflowPTestC extends CreditLimitServicePTestC {
	/**
	 * Check to ensure multifill work flows work as expected when the multifill
	 * update runs inside an external transaction.
	 */
	public void testMultiFillCreditUtilizationInclTradeInDealCollectionExternalTx() {
		try {
			init(lpUser);
			// Remove exisiting events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
					10000000, CreditUtilC.getCounterpartyCreditLimitCurrency(
							lpOrg, fiOrg, lpTpForFi));
			// Set Gross USD amount limits for EUR/USD and GBP/JPY subscribe with
			// both the pairs
			setCalcAndLimit(lpOrg, lpTpForFi,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
			CreditUtilizationManagerC.getInstance()
					.subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
							CurrencyFactory.getCurrency("EUR"),
							CurrencyFactory.getCurrency("USD"));
			CreditUtilizationManagerC.getInstance()
					.subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
							CurrencyFactory.getCurrency("GBP"),
							CurrencyFactory.getCurrency("JPY"));
			double tradeAmt = 1000;
			Trade originalTrade = prepareSingleLegTrade(tradeAmt, true, false,
					"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr
					.takeBilateralCredit(fiLe, lpLe, originalTrade);
			DealingLimitCollection col = cwm.getCreditLimitCollection();
			log("col=" + col);
			// Two limits are expected because the bilateral take covers both the LP and FI sides.
			assertEquals("Should have two limits.", col.getDealingLimits()
					.size() == 2, true);
			assertEquals("Message success status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.SUCCESS);
			double avaliableLpAggLimit = getAvailableCreditLimit(lpTpForFi,
					spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit = getAvailableCreditLimit(fiTpForLp,
					spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
					.getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi,
							fiOrg, spotDate);
			AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
					.getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp,
							lpOrg, spotDate);
			AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
					.getAvailableBilateralCreditLimitAmountOfInstrument(lpLe,
							fiLe, spotDate);
			log("availableLpLimit=" + availableLpLimit + ",availableFiLimit="
					+ availableFiLimit + ",availableLimit=" + availableLimit);
			log("avaliableLpAggLimit=" + avaliableLpAggLimit
					+ ",avaliableFiAggLimit=" + avaliableFiAggLimit);

			double fillAmt1 = 200;
			double fillAmt2 = 200;
			// Create multi fill trades
			updateTradeAmount(originalTrade, fillAmt1, true, false);
			Trade fillTrade1 = prepareSingleLegTrade(fillAmt2, true, false,
					"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			Collection<Trade> fillTradeColl = new ArrayList<Trade>();
			fillTradeColl.add(originalTrade);
			fillTradeColl.add(fillTrade1);
			// The multifill update runs inside a transaction opened here and committed by the
			// test, so the credit manager works within an external transaction rather than its
			// own.
			IdcTransaction tx = initTransaction(true);
			CreditWorkflowMessage cwm2 = creditMgr
					.updateBilateralMultiFillCredit(fiLe, lpLe, originalTrade,
							fillTradeColl);
			// Limits are read back only after the commit, so the post-fill figures reflect the
			// committed update.
			commitTransaction(tx);
			assertEquals("Undo Message success status=" + cwm2.getStatus(),
					cwm2.getStatus(), MessageStatus.SUCCESS);
			
			double avaliableLpAggLimit1 = getAvailableCreditLimit(lpTpForFi,
					spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit1 = getAvailableCreditLimit(fiTpForLp,
					spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
					.getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi,
							fiOrg, spotDate);
			AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
					.getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp,
							lpOrg, spotDate);
			AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
					.getAvailableBilateralCreditLimitAmountOfInstrument(lpLe,
							fiLe, spotDate);
			log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1="
					+ availableFiLimit1 + ",availableLimit1=" + availableLimit1);
			log("avaliableLpAggLimit1=" + avaliableLpAggLimit1
					+ ",avaliableFiAggLimit1=" + avaliableFiAggLimit1);
			// The first three checks only require that available limits moved by more than the
			// calculation tolerance; the exact size of the change is checked afterwards.
			assertEquals("availableLpLimit should not be same.",
					Math.abs(availableLpLimit.getAmount()
							- availableLpLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
					true);
			assertEquals("availableFiLimit should not be same.",
					Math.abs(availableFiLimit.getAmount()
							- availableFiLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
					true);
			assertEquals("availableLimit should not be same.",
					Math.abs(availableLimit.getAmount()
							- availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
					true);
			// After the fills replace the original amount, utilization drops by tradeAmt minus
			// both fills, so available limit should rise by exactly that: 1000 - 200 - 200 = 600.
			assertEquals(
					"availableLpLimit should not be same.",
					Math.abs(availableLpLimit.getAmount()
							+ (tradeAmt - fillAmt1 - fillAmt2)
							- availableLpLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
					true);
			assertEquals(
					"availableFiLimit should not be same.",
					Math.abs(availableFiLimit.getAmount()
							+ (tradeAmt - fillAmt1 - fillAmt2)
							- availableFiLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
					true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		} finally {
			// unsubscribe for bilateral limit calculation
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}
	
	/**
	 * Checks credit utilization updates depending on whether memory-only updates
	 * and periodic persistence are enabled in the configMBean.
	 */
	public void testInMemoryCreditUtilizationUpdate() {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			// Test gross exposure counterparty limit
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, 2000000);
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
					DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
			double tradeAmt = 1000;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
					lpOrg, lpTpForFi, bidRates[0], spotDate);

			CreditWorkflowMessage cwm = creditMgr
					.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
			assertEquals("Message success status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.SUCCESS);
			Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
					lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr
					.takeCredit(trade1, lpLe, fiOrg, lpTpForFi);
			assertEquals("Message success status=" + cwm1.getStatus(),
					cwm1.getStatus(), MessageStatus.SUCCESS);
			// Memory-only updates with periodic persistence are checked after two persistence
			// periods so at least one full flush has run. Memory-only without periodic persistence
			// is not checked at all.
			if (configMBean.isCreditUtilizationMemoryOnlyUpdateEnabled()) {
				if (configMBean
						.isCreditUtilizationPeriodicPersistenceEnabled()) {
					// Check persistence after twice the persistence period
					sleepFor(configMBean.getCreditUtilizationPersistencePeriod()*2L);
					for (CreditUtilizationEvent cue : cwm
							.getCreditUtilizationEvents()) {
						checkCreditUtilizationPersistence(cue);
					}
				} 
			} else {
				// Check immediately
				validateCreditUtilizationEvents(cwm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	public void testSimpleCreditWorkflow() {
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			double tradeAmt = 1000;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
					lpOrg, lpTpForFi, bidRates[0], spotDate);
			Collection<CreditUtilization> creditUtils = CreditUtilizationManagerC.getInstance()
			.getCreditUtilizations(lpLe, fiOrg, lpTpForFi, spotDate, 1);
			for (CreditUtilization cu : creditUtils) {
				log("credit util before credit take=" + cu + ",usedAmt=" + cu.getUsedAmount() + ",availableAmt=" + cu.getAvailableMarginReserveAmount());
			}
			double availableAmtBeforeCreditTake = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("creditUtils=" + creditUtils + ",availableAmtBeforeCreditTake=" + availableAmtBeforeCreditTake);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg,
					lpTpForFi);
			for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
				log("credit util from the workflow message=" + cue.getCreditUtilization() + ",usedAmt=" + cue.getCreditUtilization().getUsedAmount() + ",availableAmt=" + cue.getCreditUtilization().getAvailableMarginReserveAmount());
			}
			Collection<CreditUtilization> creditUtilsAfter = CreditUtilizationManagerC.getInstance()
			.getCreditUtilizations(lpLe, fiOrg, lpTpForFi, spotDate, 1);
			double availableAmtAfterCreditTake = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("creditUtilsAfter=" + creditUtilsAfter + ",availableAmtAfterCreditTake=" + availableAmtAfterCreditTake);
			for (CreditUtilization cu : creditUtilsAfter) {
				log("credit util after credit take=" + cu + ",usedAmt=" + cu.getUsedAmount() + ",availableAmt=" + cu.getAvailableMarginReserveAmount());
			}
			assertEquals("Message success status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.SUCCESS);
			// The sleep gives the periodic update time to run before utilizations are read again.
			sleepFor(5000);
			Collection<CreditUtilization> creditUtilsAfterPeriodicUpdate = CreditUtilizationManagerC.getInstance()
			.getCreditUtilizations(lpLe, fiOrg, lpTpForFi, spotDate, 2);
			for (CreditUtilization cu : creditUtilsAfterPeriodicUpdate) {
				log("credit util after periodic update=" + cu + ",usedAmt=" + cu.getUsedAmount() + ",availableAmt=" + cu.getAvailableMarginReserveAmount());
			}
			double availableAmtAfterPeriodicUpdate = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("creditUtilsAfterPeriodicUpdate=" + creditUtilsAfterPeriodicUpdate + ",availableAmtAfterPeriodicUpdate=" + availableAmtAfterPeriodicUpdate);
		} catch (Exception e) {
			// fail() throws, so the stack trace after it is never printed.
			fail();
			e.printStackTrace();
		}
	}

	/**
	 * Ensure that trading can be suspended with each counterparty
	 */
	public void testTradingSuspension() {
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			// Test gross exposure counterparty limit
			double newDailyLimit = 1000000;
			double newGrossLimit = 2000000;
			setCalcAndLimit(lpOrg, lpTpForFi,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, newDailyLimit);
			setCalcAndLimit(lpOrg, lpTpForFi,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, newGrossLimit);

			double newSuspensionPercentage = 90;
			creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForFi,
					newSuspensionPercentage);

			// The trade exceeds the 1,000,000 daily limit by 200, so it must be rejected no matter
			// what the suspension percentage is.
			double tradeAmt = newDailyLimit + 200;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
					lpOrg, lpTpForFi, bidRates[0], spotDate);

			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg,
					lpTpForFi);
			assertEquals("Message success status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.FAILURE);
			// A trade equal to the daily limit is expected to pass, so the limit is inclusive and
			// a 90 percent suspension does not block it here.
			double newTradeAmt = newDailyLimit;
			Trade trade1 = prepareSingleLegTrade(newTradeAmt, true, false,
					"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe,
					fiOrg, lpTpForFi);
			assertEquals("Message success status=" + cwm1.getStatus(),
					cwm1.getStatus(), MessageStatus.SUCCESS);
			// The successful take is undone so its utilization does not reduce available credit
			// for later tests.
			creditMgr.undoCredit(trade1, lpLe, fiOrg, lpTpForFi);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Test if the Credit Relationships changes works properly.
	 */
	public void testCreditRelationshipChanges() {
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			creditAdminSvc.setCreditEnabled(lpOrg, true);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
			creditAdminSvc.setCreditEnabled(fiOrg, true);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);
			// Set daily settlement and gross notional limits on both sides
			setCalcAndLimit(lpOrg, lpTpForFi,
					DAILY_SETTLEMENT_CLASSIFICATION,
					DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
			setCalcAndLimit(lpOrg, lpTpForFi,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
			setCalcAndLimit(fiOrg, fiTpForLp,
					DAILY_SETTLEMENT_CLASSIFICATION,
					DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
			setCalcAndLimit(fiOrg, fiTpForLp,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
			creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForFi);
			creditAdminSvc.removeCreditRelationship(fiOrg, fiTpForLp);
			// The cache is read directly so the test sees whether removing and re-establishing the
			// relationship changes the cached credit-enabled flag.
			CreditUtilizationCache creditCache = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache();
			boolean isCreditEnabled = creditCache.isCreditEnabled(lpOrg, lpTpForFi);
			assertEquals("With no trading relation creditEnable should be false.",
					false, isCreditEnabled);
			// Restoring only the LP side here is enough for this check; the finally block restores
			// both sides.
			creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
			boolean isCreditEnabledAfterReinit = creditCache.isCreditEnabled(
							lpOrg, lpTpForFi);
			assertEquals("After trading relation set and reinit creditEnable should be true.",
					true, isCreditEnabledAfterReinit);
		} catch (Exception e) {
			fail("testCreditRelationshipChanges", e);
		} finally {
			// Re-add the relationship
			creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
			creditAdminSvc.establishCreditRelationship(fiOrg, fiTpForLp);
		}
	}

	/**
	 * Check to ensure a breach of less severe (Gross Aggregate consider) can be succeded
	 * with the Netting calculators.
	 */
	public void testCreditSuccessWIthLessSevereBreach() {

		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			double limit = 10000000; // 10 million
			Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC
					.getSupportedAggregateNettingMethodologies();
			setCalcAndLimit(
					lpOrg,
					lpTpForFi,
					DAILY_SETTLEMENT_CLASSIFICATION,
					DAILY_SETTLEMENT_LIMIT_CALCULATOR, limit);
			for (CreditUtilizationCalculator calculator : supportedCalcs) {
				log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Test credit limit breach for " + calculator);
				// Events are cleared on each pass so exposure from the previous calculator does
				// not carry into the next.
				removeExistingCreditUtilizationEvents(lpOrg);
				removeExistingCreditUtilizationEvents(fiOrg);
				limit = 10000000; // 10 million
				setCalcAndLimit(
						lpOrg,
						lpTpForFi,
						CreditUtilC.getCreditLimitClassification(calculator),
						calculator, limit);
				// Suspension is set to 100 percent so only a real limit breach, not the suspension
				// threshold, decides whether the first 9.5 million trade passes.
				creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForFi, 100.0);
				double availableAmtBeforeCreditTake = getAvailableCreditLimit(lpTpForFi, spotDate);
				log("****************** availableAmtBeforeCreditTake="
						+ availableAmtBeforeCreditTake);
				double tradeAmt =  limit;
				Trade trade = prepareSingleLegTrade(tradeAmt*0.95, true, false,
						"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe,
						fiOrg, lpTpForFi);
				// Exposure will be 9.5 million
				assertEquals("Message success status=" + cwm.getStatus(),
						cwm.getStatus(), MessageStatus.SUCCESS);
			
				double availableAmtAfterCreditTake = getAvailableCreditLimit(
						lpTpForFi, spotDate);
				log("availableAmtAfterCreditTake="+availableAmtAfterCreditTake);
				// Lowering the limit to 8 million below the 9.5 million exposure leaves the
				// available amount negative, which is a breach already in place before the next
				// trade.
				limit = 8000000; // 8 million
				setCalcAndLimit(
						lpOrg,
						lpTpForFi,
						CreditUtilC.getCreditLimitClassification(calculator),
						calculator, limit);
				double availableAmtAfterLimitChangeBeforeCredit =  getAvailableCreditLimit(lpTpForFi, spotDate);
				log("availableAmtAfterLimitChangeBeforeCredit="+availableAmtAfterLimitChangeBeforeCredit);
				assertEquals("After the limit change, the available should be negative.",
						availableAmtAfterLimitChangeBeforeCredit < 0,
						true);
				tradeAmt =  1000000;
				// This trade is built with the opposite flag to the first one, so under a netting
				// calculator it can offset the existing exposure.
				trade = prepareSingleLegTrade(tradeAmt, true, true,
						"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
				cwm = creditMgr.takeCredit(trade, lpLe,
						fiOrg, lpTpForFi);
				double availableAmtAfterLimitChangeAfterCredit =  getAvailableCreditLimit(lpTpForFi, spotDate);
				log("availableAmtAfterLimitChangeAfterCredit="+availableAmtAfterLimitChangeAfterCredit);
				// A netting calculator must accept the trade only when it reduces the breach, seen
				// as available credit rising; otherwise it must reject it.
				if ( CreditUtilC.isNettingCalculator(calculator) ) {
					log("Nettting calculator used.");
					if (availableAmtAfterLimitChangeAfterCredit > availableAmtAfterLimitChangeBeforeCredit) {
						assertEquals("Message success status=" + cwm.getStatus(),
								cwm.getStatus(), MessageStatus.SUCCESS);
					}
					else {
						assertEquals("Message success status=" + cwm.getStatus(),
								cwm.getStatus(), MessageStatus.FAILURE);						
					}
				}
				else {
					// Gross calculators always add exposure, so any further trade during a breach
					// must be rejected.
					log("No Nettting calculator used. The trade should always reject");
					assertEquals("Message success status=" + cwm.getStatus(),
							cwm.getStatus(), MessageStatus.FAILURE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	/**
	 * Disable credit utilization rules. Test if the credit will be not be
	 * calculated.
	 */
	public void testDisabledCreditLimitRules() {
		double newDailyLimit = 1000000;
		double newGrossLimit = 2000000;
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			// Set credit utilization calculator to null
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
					null, newDailyLimit);
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,
					null, newGrossLimit);
			// Send a trade
			double tradeAmt = 1000;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false,
					"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe,
					fiOrg, lpTpForFi);
			assertEquals("Message failure status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.FAILURE);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		} finally {
			// Restore the calculators
			setCalcAndLimit(lpOrg, lpTpForFi,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, newDailyLimit);
			setCalcAndLimit(lpOrg, lpTpForFi,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, newGrossLimit);
		}
	}
}
