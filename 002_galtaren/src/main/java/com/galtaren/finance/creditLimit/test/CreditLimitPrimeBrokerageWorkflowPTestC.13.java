package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;

/**
 * Tests for credit limit prime brokerage workflows.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

	/**
	 * Takes bilateral credit for a taker/maker trade, then attaches a cover trade through the taker's
	 * prime broker and updates the credit utilization amount. Afterwards the prime broker's and the
	 * maker's utilization reflect the cover trade amount.
	 *
	 * @param createExternalTx whether the update runs inside an external transaction
	 */
	public void testPBCoverCreditUtilizationAmountUpdateForTransparentPB(boolean createExternalTx) {
		try {
			init(fiUser);
			// Earlier utilization events are cleared for all four organizations, so each
			// before/after difference below reflects only the trades made in this test.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			// enable credit for organizations and trading parties
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			// One limit of 2E07 (20,000,000) is used for every aggregate and daily limit. It is
			// far above the 1000 and 900 amounts, so neither the take nor the update can be
			// refused for lack of credit.
			double takerTpForTakerMakerPbLimit = 2E07;
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit); 
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);		
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit); 
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);		
			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit); 
			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);		
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);		
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);
			// This leaves only the taker side with a prime broker. The finally block puts back the
			// setup with both prime brokers, so later tests start from the usual state even when
			// this one fails.
			setupTakerPBOnly();

			// available credit limits before
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);

			// Worked numbers: after the take, parties 0, 2 and 4 each show 1000 less available.
			// After the update, party 0 still shows 1000 less, while parties 2 and 4 show 900
			// less, which means 100 has been given back to each.
			double tradeAmt = 1000;
			Trade takerMakerTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg,
					lpTpForFi, bidRates[0], spotDate);
			
			// take bilateral credit for the trade
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, takerMakerTrade);
			// If the take fails, no utilization is recorded, and every later difference would be
			// zero or wrong.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			// available credit limits after
			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);

			// the trade amount is used on trading parties 0, 2 and 4; the others are unchanged
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0="
					+ aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0-aggregateLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1="
					+ aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2="
					+ aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfter2-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3="
					+ aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4="
					+ aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfter4-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5="
					+ aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0-dailyLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1-dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2-dailyLimitAfter2-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3-dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4-dailyLimitAfter4-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5-dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

			IdcTransaction tx = null;
			// The external transaction is opened only when asked for, and it is committed only in
			// the matching branch after the update. With false, the update runs without one, so
			// both paths are covered by the same assertions.
			if (createExternalTx) {
				tx = initTransaction(true);
			}
			// attach a cover trade through the taker's prime broker
			takerMakerTrade.setCounterpartyB(takerPbLe);
			double pbTradeAmt = 900;
			Trade pbMakerTrade = prepareSingleLegTrade(pbTradeAmt, true, false, "EUR/USD", 
					makerOrg, makerTpForTakerPb, bidRates[0], spotDate);
			// Adding the char 'C' to the String id gives the cover trade id. For example, a taker
			// trade id "T1" gives "T1C". That id is then recorded on the taker trade as its cover
			// trade id.
			pbMakerTrade.setTransactionID(takerMakerTrade.getTransactionID()+'C');
			takerMakerTrade.setCoverTradeTxIds(pbMakerTrade.getTransactionID());
			// Both trades are put in the trade cache before the update call. This way the cover
			// trade id recorded on the taker trade refers to a cached trade when the update runs.
			TradeCacheC.getInstance().add(pbMakerTrade);
			TradeCacheC.getInstance().add(takerMakerTrade);

			// The legal entities are passed maker first and taker second here, which is the
			// reverse of the order used in takeBilateralCredit above.
			CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(makerLe, takerLe, takerMakerTrade);
			// The success status is checked before the commit. A failed update therefore ends the
			// test through the catch block, and the transaction is never committed.
			assertEquals("Message success status=" + updateCwm.getStatus(), updateCwm.getStatus(), MessageStatus.SUCCESS);
			if (createExternalTx) {
				commitTransaction(tx);
			}

			// available credit limits after the update
			double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// trading party 0 keeps the trade amount, parties 2 and 4 now use the cover trade amount
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfterUpdate0="
					+ aggregateLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0-aggregateLimitAfterUpdate0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfterUpdate1="
					+ aggregateLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
			// The maker-facing party of the prime broker now reflects the 900 cover trade amount
			// in place of the 1000.
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfterUpdate2="
					+ aggregateLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfterUpdate2-pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfterUpdate3="
					+ aggregateLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
			// The maker's party for the taker also moves to 900.
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfterUpdate4="
					+ aggregateLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfterUpdate4-pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Parties 1, 3 and 5 stay at their starting values after both the take and the update.
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfterUpdate5="
					+ aggregateLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdate0="
					+ dailyLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0-dailyLimitAfterUpdate0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfterUpdate1="
					+ dailyLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1-dailyLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfterUpdate2="
					+ dailyLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2-dailyLimitAfterUpdate2-pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfterUpdate3="
					+ dailyLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3-dailyLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfterUpdate4="
					+ dailyLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4-dailyLimitAfterUpdate4-pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfterUpdate5="
					+ dailyLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5-dailyLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);
			
		} catch (Exception e) {
			e.printStackTrace();
			fail();
			return;
		} finally {
			setupBothPBs();
		}
	}
		
}
