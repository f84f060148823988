package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;

public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

	static String name = "Credit Limit Prime Brokerage Workflow  Test";

	public CreditLimitPrimeBrokerageWorkflowPTestC(String name) {
		super(name);
	}


	/**
	 * Takes bilateral credit for one trade, then moves its value date out two days and registers a
	 * 900 cover trade. It checks that each leg's aggregate and daily limits move by the expected
	 * amount.
	 */
	public void testPBCoverAmountUpdateForTransparentPBValueDateChange() {
		try {
			// Checks the credit on the prime brokerage legs when a transparent PB trade's value date
			// changes and a cover trade with a different amount is registered.
			boolean createExternalTx = true;

			// Any utilization events left over from earlier runs are removed first. Otherwise the
			// before and after differences would include trades that belong to other tests.
			init(fiUser);
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);


			// Credit is enabled here for the taker, maker and taker PB organizations only.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);

			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);		
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

			// Each relationship gets both a gross aggregate and a gross daily limit of 2E07, which
			// is 20,000,000. That leaves the 1000 and 900 trades far below the limit, so no check
			// can fail for lack of credit.
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);

			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);

			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);


			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);


			// Sets up prime brokerage on the taker side only, so the trade is split into
			// taker-to-PB and PB-to-maker legs.
			setupTakerPBOnly();

			// These snapshots are taken after setup and before any trade. Every later assertion
			// measures its change against them.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			double tradeAmt = 1000.00;		
			// The first trade is 1000 EUR/USD on spotDate, so both the aggregate limits and the
			// spot-date daily limits are affected.
			Trade takerMakerTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, takerMakerTrade);
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// Limit values are doubles, so the checks compare differences against
			// CREDIT_CALCULATION_MINIMUM rather than testing exact equality. Legs 0, 2 and 4
			// should drop by exactly tradeAmt. Legs 1, 3 and 5 should stay unchanged.
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore0 - aggregateLimitAfter0) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// The taker PB to taker leg is expected to stay unchanged after the initial take.
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore1 - aggregateLimitAfter1)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore2 - aggregateLimitAfter2) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore3 - aggregateLimitAfter3)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore4 - aggregateLimitAfter4) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore5 - aggregateLimitAfter5)) < CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore0 - dailyLimitAfter0)- tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore1 - dailyLimitAfter1)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore2 - dailyLimitAfter2) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore3 - dailyLimitAfter3)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore4 - dailyLimitAfter4) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore5 - dailyLimitAfter5)) < CREDIT_CALCULATION_MINIMUM);


			//Test that on value date change, the prime brokerage legs and cover trade amount are updated correctly
			IdcTransaction tx = null;
			// The value date change and the utilization update run in one external transaction. It
			// is committed before any limits are read again, so the reads see the updated
			// utilization.
			if (createExternalTx) {
				tx = initTransaction(true);
			}

			//Value Date of takerMaker trade has been pushed out 2 days.
			takerMakerTrade.setCounterpartyB(takerPbLe);
			updateTradeValueDate(takerMakerTrade, 2);

			double pbTradeAmt = 900.00;

			// The cover is created against the maker PB organization on spotDate with amount 900.
			// The difference from 1000 shows which legs follow the cover amount.
			Trade pbMakerTrade = prepareSingleLegTrade(pbTradeAmt, true, false, "EUR/USD", makerPbOrg, makerTpForTakerPb, bidRates[0], spotDate);
			// The cover trade's id is the original transaction id with the char 'C' appended. Java
			// string concatenation adds it as a character, for example "FXI123" becomes "FXI123C".
			pbMakerTrade.setTransactionID(takerMakerTrade.getTransactionID() + 'C');
			// This links the original trade to its cover, so the update can find the cover amount
			// through the id.
			takerMakerTrade.setCoverTradeTxIds(pbMakerTrade.getTransactionID());
			// Both trades go into the trade cache before the update call, because the update looks
			// the cover up by id. If the cover is not cached, it cannot be resolved.
			TradeCacheC.getInstance().add(pbMakerTrade);
			TradeCacheC.getInstance().add(takerMakerTrade);

			// The argument order here is maker first, then taker, which is the reverse of the
			// initial takeBilateralCredit call.
			CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(makerLe, takerLe, takerMakerTrade);
			assertEquals("Message success status=" + updateCwm.getStatus(), updateCwm.getStatus(), MessageStatus.SUCCESS);

			if (createExternalTx) {
				commitTransaction(tx);
			}

			double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			getAvailableCreditLimit(takerTpForTakerPb, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);


			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfterUpdate0=" + aggregateLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore0 - aggregateLimitAfterUpdate0) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfterUpdate1=" + aggregateLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore1 - aggregateLimitAfterUpdate1)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfterUpdate2=" + aggregateLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore2 - aggregateLimitAfterUpdate2) - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfterUpdate3=" + aggregateLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore3 - aggregateLimitAfterUpdate3)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfterUpdate4=" + aggregateLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore4 - aggregateLimitAfterUpdate4) - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfterUpdate5=" + aggregateLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore5 - aggregateLimitAfterUpdate5)) < CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdate0=" + dailyLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore0 - dailyLimitAfterUpdate0) ) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfterUpdate1=" + dailyLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore1 - dailyLimitAfterUpdate1)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfterUpdate2=" + dailyLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore2 - dailyLimitAfterUpdate2) - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfterUpdate3=" + dailyLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore3 - dailyLimitAfterUpdate3) ) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfterUpdate4=" + dailyLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore4 - dailyLimitAfterUpdate4) - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfterUpdate5=" + dailyLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore5 - dailyLimitAfterUpdate5) ) < CREDIT_CALCULATION_MINIMUM);
		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}


}
