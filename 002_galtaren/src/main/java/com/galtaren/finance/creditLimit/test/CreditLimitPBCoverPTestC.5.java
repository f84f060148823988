package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * 
 * Testcase checks the credit limits of prime broker branch orgs like when ever the prime broker cover trades are 
 * taken into account the credit limits of the branch orgs will get updated properly
 *
 */

public class CreditLimitPBCoverPTestC extends CreditLimitServicePTestC {
	
	
	/**
	 * This takes a boolean argument, so it is not a no-arg test method. It runs only when called
	 * from another method with a chosen value for createExternalTx.
	 */
	public void testPBCoverCreditUtilizationAmountUpdateForMaskedOrg(boolean createExternalTx) {
		try {
			// setup branch whitelabelling masked org.
			initMaskedOrg();
			// Setup to enable credit checking.
			init(fiUser);
			
			// Earlier utilization events are cleared for all four orgs so that the before/after
			// differences reflect only the trades made in this test.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            
			// Every relationship checked below gets both an aggregate and a daily limit of 2e7.
			// That is far above the 1000 traded, so no check can fail because a limit is
			// exhausted.
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
			
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
			
			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
  
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);
			
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);


			// Lets set taker_tp_for_lp credit-id flag to be prime broker used.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			// TradingPartyC is read-only by default, so it must be made writable in this unit of
			// work before the prime-brokerage flags can be registered and committed.
			uow.removeReadOnlyClass(TradingPartyC.class);
			
			TradingParty takerTpForLp = (TradingParty)uow.registerObject(this.takerTpForLp);
			// The taker's trading party for the LP is flagged to use prime brokerage credit, while
			// the reverse side is not. This steers utilization through the taker prime broker's
			// relationships.
			takerTpForLp.setPrimeBrokerageCreditUsed(true);

			TradingParty lpTpForTaker = (TradingParty)uow.registerObject(this.lpTpForTaker);
			lpTpForTaker.setPrimeBrokerageCreditUsed(false);

			uow.commit();
			
			// Take the snapshot of the available credit limits before the trade.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			// Take bilateral credit for an FX Spot Trade
			double tradeAmt = 1000;
			Trade takerMakerTrade = prepareSingleLegTrade(tradeAmt, true, true, "USD/CHF", lpOrg, lpTpForFi, bidRates[8], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, takerMakerTrade);
		    // The arguments are passed as (actual, expected), which reverses the usual order. The
		    // comparison is unaffected, but a failure report will show the two values swapped.
		    assertEquals("Message success status=" + cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);   
		    
		    double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
		    
		    double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Each check requires the available limit to drop by exactly the trade amount, within
            // CREDIT_CALCULATION_MINIMUM. For example, 2e7 before and 19,999,000 after gives a
            // difference of 1000.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			
			
			IdcTransaction tx = null;
			
			// When createExternalTx is true, the update runs inside a transaction opened here and
			// committed before the limits are read again. The same expectations must hold with or
			// without an outer transaction.
			if (createExternalTx) {
				tx = initTransaction(true);
			}
		    
            // Counterparty B is changed to the taker prime broker's legal entity only after
            // bilateral credit was taken. The first utilization therefore ran against the original
            // counterparty, and only the update sees the prime broker.
            takerMakerTrade.setCounterpartyB(takerPbLe);
            double pbTradeAmt = 900;
		    Trade pbMakerTrade = prepareSingleLegTrade(pbTradeAmt, true, true, "USD/CHF", takerPbOrg, takerPbTpForMaker, bidRates[8], spotDate);
		    // The cover trade's transaction id is the original id plus the char 'C', and the
		    // original trade lists it as its cover. The update call is expected to find the cover
		    // trade through this link.
		    pbMakerTrade.setTransactionID(takerMakerTrade.getTransactionID() + 'C');
		    takerMakerTrade.setCoverTradeTxIds(pbMakerTrade.getTransactionID());

 	    	// Both trades go into the trade cache before the update call, since the update
 	    	// resolves the cover trade by id. Adding them after the call would leave the cover
 	    	// trade unseen.
 	    	TradeCacheC.getInstance().add(pbMakerTrade);
 	    	TradeCacheC.getInstance().add(takerMakerTrade);
		    
		    // Now update the credit utilization amount using the prime broker cover trade.
		    
		    CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(fiLe, lpLe, takerMakerTrade);
		    assertEquals("Message success status=" + updateCwm.getStatus(),updateCwm.getStatus(), MessageStatus.SUCCESS);   
		    
		    if (createExternalTx) {
		    	commitTransaction(tx);
		    }
		    
		    double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
		    double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    
            // The taker-to-PB side (index 0 and 1) keeps the original 1000 after the update,
            // because only the cover trade's legs are re-measured. So a 2e7 limit still reads
            // 19,999,000 available.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfterUpdate0=" + aggregateLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUpdate0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfterUpdate1=" + aggregateLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUpdate1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // After the cover update, the taker-PB-to-maker and maker-to-taker-PB sides must each
            // show 900 used (pbTradeAmt), not 1000. For example, a 2e7 limit must read 19,999,100
            // available. The failure message still prints tradeAmt, so read the expected value
            // from this line rather than from the message.
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfterUpdate2=" + aggregateLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUpdate2 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfterUpdate3=" + aggregateLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUpdate3 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdate0=" + dailyLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUpdate0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfterUpdate1=" + dailyLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUpdate1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfterUpdate2=" + dailyLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUpdate2 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfterUpdate3=" + dailyLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUpdate3 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
		    
		    
		} catch (Exception e ) {
			e.printStackTrace();
			fail();
		}
	}
}
