package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Prime brokerage credit workflow tests, reusing the org, trading party and legal entity fixtures
 * and the helpers of CreditLimitServicePTestC.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC{

	/**
	 * With prime brokerage credit turned off on both direct trading parties, a bilateral
	 * taker/maker trade may use only the two direct lines. The six prime broker lines must stay
	 * unchanged, and an undo must restore all eight lines.
	 */
	public void testPrimeBrokerageCreditBothDisabled() {
		
		try {
			init(fiUser);
			
			// Leftover utilization from earlier runs is cleared on all four orgs so the before
			// snapshots start from the configured limits.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			double dailyLimit = 1000.0 * 1000.0;
			double aggregateLimit = 1000.0 * 1000.0;
	
			// make sure credit is enabled at both levels, Org and TP
			
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
			
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);		
			
			Currency usd = CurrencyFactory.getCurrency("USD");
			
			// The assertions subtract tradeAmt without any conversion, so each limit currency is
			// forced to USD first. An org is reinitialized only when its currency actually
			// changed.
			Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
			if (!limitCcy0.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
				creditAdminSvc.reinitialize(takerOrg);
			}
			
			Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!limitCcy1.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			
			// takerPbOrg may already have been switched to USD by the check above. In that case
			// this condition is false and nothing is reset twice.
			Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
			if (!limitCcy2.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			
			Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
			if (!limitCcy3.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
				creditAdminSvc.reinitialize(makerPbOrg);
			}
				
			Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
			if (!limitCcy4.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
				creditAdminSvc.reinitialize(makerOrg);
			}
			
			
			// set credit limit for each relationship via either maker or taker			
			
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			
			// dailyLimit is passed for both daily and aggregate here, and aggregateLimit for both
			// below. Both are 1,000,000, so all four direct limits match.
			setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);
			
			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
						
			
			// Against a 1,000,000 limit, a 1,000 trade should leave 999,000 available on the two
			// direct lines (indexes 6 and 7) and leave the rest unchanged.
			double tradeAmt = 1000.0;
			
			// Snapshot of available credit before the trade. Indexes 0 to 7 follow the same
			// trading-party order in every block below, and the assertions rely on that order.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);						
			double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);						
			double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			
			// disable prime brokerage credit on both taker and maker trading parties
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			// TradingPartyC is read-only in this unit of work by default. Without this call the
			// registered clones could not be changed and committed.
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
			registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
			TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
			registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
			// The flags must be committed before the trade is booked, or the credit manager would
			// still route credit through the prime brokers.
			uow.commit();
			
			// Prime broker settings are removed here as well as the flags. The finally block puts
			// both back.
			removePrimeBrokerSettings();
			
			// single leg trade - taker vs maker
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate);
			
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
			// Booking must succeed outright. A failure here would leave all the before/after
			// deltas meaningless.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
			
			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);						
			double aggregateLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);						
			double dailyLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
								
			// Values are doubles, so equality is checked within CREDIT_CALCULATION_MINIMUM rather
			// than with ==.
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
			// Only the two direct lines should drop, and by exactly tradeAmt. For example,
			// 1,000,000 - 999,000 - 1,000 is about 0.
			assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

			// Daily settlement lines are held to the same rule as aggregate: the prime broker
			// lines stay flat and the direct lines fall by tradeAmt.
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore6 - dailyLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
						
			// The undo status is only logged. The restore checks that follow are what verify the
			// undo.
			CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
			log("Message status after undo credit=" + undoCwm.getStatus());

			double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);						
			double aggregateLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);						
			double dailyLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			// Each line is compared with its before snapshot, not its after value, so a partial
			// undo fails here. The message prints the after value only for diagnosis.
			assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 + ",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 + ",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
						
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		} finally {
			// This runs whether the test passed or failed, so later tests see prime brokerage
			// credit in use again. It always sets the flags to true, not to whatever they held
			// before.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
			registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
			TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
			registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
			uow.commit();
			
			// This must pair with removePrimeBrokerSettings above so the shared fixtures are left
			// as other tests expect.
			setPrimeBrokerSettings();
		}
	}
	

}
