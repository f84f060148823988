package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;

import org.eclipse.persistence.sessions.UnitOfWork;

public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * Checks how a taker-to-maker trade's credit is re-booked when it becomes a transparent prime
     * brokerage trade with a cover trade and a later value date. Suffix 0 is takerTpForTakerPb, 1
     * takerPbTpForTaker, 2 takerPbTpForMaker, 3 makerTpForTakerPb, 4 makerTpForTaker and 5
     * takerTpForMaker. Each limit is read before the trade, after it and after the update.
     */
    public void testPBCoverAmountUpdateForTransparentPBValueDateChange() {
        try {
            boolean createExternalTx = true;
            init(fiUser);
            // Earlier utilization events for all four organizations are cleared, so each available
            // limit starts from the configured amount.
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

            // Every limit is 2E07 (20,000,000), far above the 1000 and 900 amounts, so no check
            // here can fail because credit ran out.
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

            // Taker tp for maker uses prime brokerage credit; maker tp for taker does not
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is normally read-only in this session. Without this call the prime
            // brokerage flag changes below would not be written on commit.
            uow.removeReadOnlyClass(TradingPartyC.class);

            // Only the registered clones can be changed. Setting the flag on takerTpForMaker
            // itself would not be persisted.
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);

            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);

            uow.commit();

            // temporarily remove pb info
            removePrimeBrokerSettings();

            // These snapshots are taken after the prime broker settings are removed. All later
            // deltas are measured from this state, not from the configured limits.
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

            // Do a simple non-pb trade
            double tradeAmt = 1000.0;
            Trade takerMakerTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
            // With the prime broker settings removed, this books plain bilateral credit. Only
            // takerTpForTakerPb, takerPbTpForMaker and makerTpForTaker drop by the trade amount;
            // the other three stay unchanged.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, takerMakerTrade);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // Check that trade amount is correctly included in aggregate and daily numbers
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

            // Available amounts are doubles, so each comparison allows an error below
            // CREDIT_CALCULATION_MINIMUM instead of requiring exact equality.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // Index 1 (takerPbTpForTaker), index 3 (makerTpForTakerPb) and index 5
            // (takerTpForMaker) must stay unchanged here and after the update.
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

            // Now change the trade to be a transparent pb trade with a later value date and a cover trade.
            IdcTransaction tx = null;
            // The amendment, cover trade set-up and credit update run inside one transaction. The
            // commit happens only after the update has reported success.
            if (createExternalTx)
                tx = initTransaction(true);

            // Making the taker prime broker the counterparty turns the existing trade into a
            // transparent prime brokerage trade. Its transaction id and credit bookings stay the
            // same.
            takerMakerTrade.setCounterpartyB(takerPbLe);
            // The value date moves by two days, which matches the spotDate.addDays(2) read used
            // for the daily check below.
            updateTradeValueDate(takerMakerTrade, 2);

            double pbTradeAmt = 900;
            Trade pbMakerTrade = prepareSingleLegTrade(pbTradeAmt, true, false, "EUR/USD", takerPbOrg, takerPbTpForMaker, bidRates[0], spotDate);
            // The cover trade's id is the original transaction id with the character 'C' appended,
            // so "T1" becomes "T1C". Both trades are linked through setCoverTradeTxIds.
            pbMakerTrade.setTransactionID(takerMakerTrade.getTransactionID() + 'C');
            takerMakerTrade.setCoverTradeTxIds(pbMakerTrade.getTransactionID());
            // Both trades go into the trade cache so the cover trade and the amended trade can be
            // found by transaction id during the utilization update.
            TradeCacheC.getInstance().add(pbMakerTrade);
            TradeCacheC.getInstance().add(takerMakerTrade);

            // Maker and taker entities come in the reverse order from the take call above. The
            // expected deltas below depend on this call re-booking the existing utilization, not
            // adding a second one.
            CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(makerLe, takerLe, takerMakerTrade);

            assertEquals("Message success status=" + updateCwm.getStatus(), updateCwm.getStatus(), MessageStatus.SUCCESS);

            if (createExternalTx)
                commitTransaction(tx);

            double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // This extra read on the new value date is the only one not taken on spotDate.
            double dailyLimitAfterUpdateForNextDay0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Check the limits after the update
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfterUpdate0=" + aggregateLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUpdate0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfterUpdate1=" + aggregateLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
            // After the update, takerPbTpForMaker carries the 900 cover amount instead of the 1000
            // first booked. With 20,000,000 before, it must read 19,999,100, not 19,999,000.
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfterUpdate2=" + aggregateLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUpdate2 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfterUpdate3=" + aggregateLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
            // makerTpForTaker also moves from the 1000 trade amount to the 900 cover amount. This
            // shows the maker side is re-measured against the cover trade, not the original.
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfterUpdate4=" + aggregateLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUpdate4 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfterUpdate5=" + aggregateLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);

            // The daily settlement limit is keyed by value date. Once the trade moves off
            // spotDate, that day's usage must go back to its value before the trade.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdate0=" + dailyLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUpdate0) < CREDIT_CALCULATION_MINIMUM);
            // The moved value date books the full original amount on spotDate plus two days. With
            // 20,000,000 available before the trade, that day must show 19,999,000 while spotDate
            // is back to its starting value.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdateForNextDay0=" + dailyLimitAfterUpdateForNextDay0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUpdateForNextDay0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfterUpdate1=" + dailyLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfterUpdate2=" + dailyLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUpdate2 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfterUpdate3=" + dailyLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfterUpdate4=" + dailyLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore4 - dailyLimitAfterUpdate4 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfterUpdate5=" + dailyLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore5 - dailyLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // This restores the prime broker settings removed before the snapshots, even when an
            // assertion or exception ends the test early. Without it, later tests would start
            // without prime broker configuration.
            setPrimeBrokerSettings();
        }
    }
}
