package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.message.MessageStatus;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Credit tests for prime-brokerage cover trades; the limits, orgs and trading parties used here
 * come from the parent test class.
 */
public class CreditLimitPBCoverPTestC extends CreditLimitServicePTestC {

	public void testMultiFillCreditUpdate()
			
	{
		try {
			
			initMaskedOrg();				
			
			init(makerUser);		
		
			// Clearing earlier utilization events for all four orgs makes the before/after
			// differences below reflect only this test's trades.
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
	
			// Each relationship gets a 20,000,000 gross aggregate and daily limit, far above every
			// amount traded here, so no step should fail for lack of credit.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			
			setCalcAndLimit(makerOrg, makerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			setCalcAndLimit(makerOrg, makerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0 + 2.0E7);
	
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0 + 2.0E7);

			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0 + 2.0E7);
		
			// The trading parties are read-only in the shared session; a unit of work without that
			// restriction is needed to change and commit them.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			
	     	uow.removeReadOnlyClass(TradingPartyC.class);
	     	
	     	TradingParty registeredTakerTpForLp = (TradingParty)uow.registerObject(takerTpForLp);
	     	// The taker uses prime-brokerage credit toward the LP and the LP does not, so only the
	     	// taker side is routed through its prime broker.
	     	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);
	     	
	     	TradingParty registeredLpTpForTaker = (TradingParty)uow.registerObject(lpTpForTaker);
	     	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
	     	
			uow.commit();
			
			// Available amounts are captured after all setup commits so the deltas checked later
			// are measured from a settled state.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
		
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
	
			double tradeAmt = 1000.0;
		
			Trade originalTrade = prepareSingleLegTrade(tradeAmt, 
					true, true, "USD/CHF", lpOrg, lpTpForFi, bidRates[8], spotDate);
				
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, originalTrade);				
			// Credit must be taken on the full trade first; the multi-fill update below adjusts
			// utilization that already exists.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);		
			
			// Original trade partially filled twice
			
			double fillAmt1 = 200.0;
			double fillAmt2 = 300.0;
			
			// Cuts the original 1000 down to the first fill of 200; the asserts expect only the
			// fill amounts to stay used.
			updateTradeAmount(originalTrade, fillAmt1, true, true);
			
			// Setup cover trade
			originalTrade.setCounterpartyB(takerPbLe);
			
			double pbTradeAmt1 = 250.0;
			double pbTradeAmt2 = 350.0;
			
			Trade pbOigTrade = prepareSingleLegTrade(pbTradeAmt1, 
					true, true, "USD/CHF", takerPbOrg, takerPbTpForMaker, bidRates[8], spotDate);
					
			// The cover trade id is the original id with 'C' appended, and the original records it
			// as its cover; these links tie each fill to its cover below.
			pbOigTrade.setTransactionID(originalTrade.getTransactionID() + 'C');
			
			originalTrade.setCoverTradeTxIds(pbOigTrade.getTransactionID());			
			
			// Both trades go into the trade cache so the multi-fill update can look up each cover
			// by the id recorded on its trade.
			TradeCacheC.getInstance().add(pbOigTrade);
			TradeCacheC.getInstance().add(originalTrade);
			
			// Prepare fill trades
			Trade fillTrade1 = prepareSingleLegTrade(fillAmt2, 
					true, true, "USD/CHF", takerPbOrg, takerPbTpForTaker, bidRates[8], spotDate);
			Trade fillPBCoverTrade1 = prepareSingleLegTrade(pbTradeAmt2, 
					true, true, "USD/CHF", takerPbOrg, takerPbTpForMaker, bidRates[8], spotDate);				
			
			fillPBCoverTrade1.setTransactionID(fillTrade1.getTransactionID() + 'C');			
			
			fillTrade1.setCoverTradeTxIds(fillPBCoverTrade1.getTransactionID());
			
			TradeCacheC.getInstance().add(fillTrade1);
			TradeCacheC.getInstance().add(fillPBCoverTrade1);
			
			Collection<Trade> fillTradeColl = new ArrayList<Trade>();
			
			fillTradeColl.add(originalTrade);
			fillTradeColl.add(fillTrade1);				
		
			// The collection holds the reduced original plus the new fill, so the update has to
			// account for both fills and their covers together.
			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralMultiFillCredit(lpLe, 
					fiLe, originalTrade, fillTradeColl);
				
				assertEquals("Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);
			
			double aggregateLimitAfterMultiFill0 = getAvailableCreditLimit(takerTpForTakerPb, 
					spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterMultiFill1 = getAvailableCreditLimit(takerPbTpForTaker, 
					spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterMultiFill2 = getAvailableCreditLimit(takerPbTpForMaker, 
					spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterMultiFill3 = getAvailableCreditLimit(makerTpForTakerPb, 
					spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfterMultiFill0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterMultiFill1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterMultiFill2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterMultiFill3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 +
					",aggregateLimitAfterMultiFill0=" + aggregateLimitAfterMultiFill0 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterMultiFill0 - (fillAmt1 + fillAmt2))
					< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 +
					",aggregateLimitAfterMultiFill1=" + aggregateLimitAfterMultiFill1 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterMultiFill1 - (fillAmt1 + fillAmt2))
					< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 +
					",aggregateLimitAfterMultiFill2=" + aggregateLimitAfterMultiFill2 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterMultiFill2 - (pbTradeAmt1 + pbTradeAmt2))
					< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 +
					",aggregateLimitAfterMultiFill3=" + aggregateLimitAfterMultiFill3 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterMultiFill3 - (pbTradeAmt1 + pbTradeAmt2))
					< CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 +
					",dailyLimitAfterMultiFill0=" + dailyLimitAfterMultiFill0 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(dailyLimitBefore0 - dailyLimitAfterMultiFill0 - (fillAmt1 + fillAmt2))
					< CREDIT_CALCULATION_MINIMUM);						

			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 +
					",dailyLimitAfterMultiFill1=" + dailyLimitAfterMultiFill1 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(dailyLimitBefore1 - dailyLimitAfterMultiFill1 - (fillAmt1 + fillAmt2))
					< CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 +
					",dailyLimitAfterMultiFill2=" + dailyLimitAfterMultiFill2 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(dailyLimitBefore2 - dailyLimitAfterMultiFill2 - (pbTradeAmt1 + pbTradeAmt2))
					< CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 +
					",dailyLimitAfterMultiFill3=" + dailyLimitAfterMultiFill3 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(dailyLimitBefore3 - dailyLimitAfterMultiFill3 - (pbTradeAmt1 + pbTradeAmt2))
					< CREDIT_CALCULATION_MINIMUM);

		} catch (Exception e) {
			e.printStackTrace();
			fail();			
		}				
	}		
	
	/**
	 * Runs the shared masked-org cover scenario with the external-transaction flag set to true.
	 */
	public void testPBCoverCreditUtilizationAmountUpdateForMaskedOrgExternalTx()	
	{
		try {
			testPBCoverCreditUtilizationAmountUpdateForMaskedOrg(true);
		} catch (Exception e) {
			log.error("testPBCoverCreditUtilizationAmountUpdateForMaskedOrgExternalTx", e);			
			fail();
		}				
	}		
	
	/**
	 * Same scenario with the flag set to false, so both paths are covered.
	 */
	public void testPBCoverCreditUtilizationAmountUpdateForMaskedOrgNoExternalTx()	
	{
		try {
			testPBCoverCreditUtilizationAmountUpdateForMaskedOrg(false);
		} catch (Exception e) {
			log.error("testPBCoverCreditUtilizationAmountUpdateForMaskedOrgNoExternalTx", e);			
			fail();
		}				
	}		
	
}
