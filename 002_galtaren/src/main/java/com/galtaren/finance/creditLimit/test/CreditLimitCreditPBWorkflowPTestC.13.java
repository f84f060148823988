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
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPB(boolean bCreateTransaction) {
        try {
            init(fiUser);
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
            /*
             * Enable gross trade limits
             */
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            /*
             * Taker uses prime brokerage credit, maker does not
             */
            UnitOfWork unitOfWork = getPersistenceSession().acquireUnitOfWork();
            // The unit of work treats TradingPartyC as read-only by default, so this class has to
            // be removed from the read-only set before the prime-brokerage flags on the registered
            // copies can be changed and committed.
            unitOfWork.removeReadOnlyClass(TradingPartyC.class);
            // Only the registered clone is modified. Writing to takerTpForMaker directly would not
            // be tracked by the unit of work and would not reach the commit.
            TradingParty registeredTakerTp = (TradingParty) unitOfWork.registerObject(takerTpForMaker);
            registeredTakerTp.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTp = (TradingParty) unitOfWork.registerObject(makerTpForTaker);
            registeredMakerTp.setPrimeBrokerageCreditUsed(false);
            unitOfWork.commit();
            // Prime broker settings are removed here and restored with setPrimeBrokerSettings in
            // the finally block. Any later step that throws would otherwise leave them removed for
            // tests that run afterwards.
            removePrimeBrokerSettings();
            // Available limits are snapshotted before any trade, so every assertion below compares
            // deltas rather than absolute values. With the 2E07 limits that are set above, the
            // values read here need not equal 2E07, because earlier utilization may already be
            // present.
            double aggregateLimitBeforeAlready0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBeforeAlready1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBeforeAlready2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBeforeAlready3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBeforeAlready4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBeforeAlready5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            // Check daily settlement limits
            double dailyLimitBeforeAlready0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBeforeAlready1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBeforeAlready2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBeforeAlready3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBeforeAlready4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBeforeAlready5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            /*
             * Perform trade and check credit utilization is populated for all
             * parties involved for taker LE - maker LE transaction
             */
            double requestAmount = 1000.0;
            // The trade is built against lpOrg and lpTpForFi, but credit is taken between takerLe
            // and makerLe. The utilization therefore lands on the taker/maker relationships
            // checked below, not on the LP's own relationships.
            Trade trd = prepareSingleLegTrade(requestAmount, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0],
                    spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trd);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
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
            // Check daily settlement limits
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
            // Expected effect of the 1000 trade is a drop of requestAmount on relationships 0, 2
            // and 4, and no change on 1, 3 and 5. For example, 2E07 available before the trade
            // should read 19,999,000 after it. Each check allows a difference below
            // CREDIT_CALCULATION_MINIMUM to absorb floating-point error.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBeforeAlready0 + ",aggregateLimitAfter0="
                    + aggregateLimitAfter0 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready0
                    - aggregateLimitAfter0 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBeforeAlready1 + ",aggregateLimitAfter1="
                    + aggregateLimitAfter1 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready1
                    - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBeforeAlready2 + ",aggregateLimitAfter2="
                    + aggregateLimitAfter2 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready2
                    - aggregateLimitAfter2 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBeforeAlready3 + ",aggregateLimitAfter3="
                    + aggregateLimitAfter3 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready3
                    - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBeforeAlready4 + ",aggregateLimitAfter4="
                    + aggregateLimitAfter4 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready4
                    - aggregateLimitAfter4 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBeforeAlready5 + ",aggregateLimitAfter5="
                    + aggregateLimitAfter5 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready5
                    - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            // The daily settlement checks use the same pattern as the aggregate ones:
            // relationships 0, 2 and 4 drop by requestAmount and the rest stay unchanged.
            assertEquals("dailyLimitBefore0=" + dailyLimitBeforeAlready0 + ",dailyLimitAfter0=" + dailyLimitAfter0
                    + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready0 - dailyLimitAfter0
                    - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBeforeAlready1 + ",dailyLimitAfter1=" + dailyLimitAfter1
                    + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBeforeAlready2 + ",dailyLimitAfter2=" + dailyLimitAfter2
                    + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready2 - dailyLimitAfter2
                    - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBeforeAlready3 + ",dailyLimitAfter3=" + dailyLimitAfter3
                    + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBeforeAlready4 + ",dailyLimitAfter4=" + dailyLimitAfter4
                    + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready4 - dailyLimitAfter4
                    - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBeforeAlready5 + ",dailyLimitAfter5=" + dailyLimitAfter5
                    + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            /*
             * Tag a cover trade to the above trade and perform an update
             * utilization amount.
             */
            IdcTransaction tx = null;
            // When bCreateTransaction is true, the update runs inside an explicit IdcTransaction
            // that is committed only after the update reports success. When it is false, no
            // transaction is opened and commitTransaction is never called.
            if (bCreateTransaction) {
                tx = initTransaction(true);
            }
            // Point counterparty B of the trade at the taker PB legal entity
            trd.setCounterpartyB(takerPbLe);
            double coverRequestAmount = 900.0;
            Trade coverTrade = prepareSingleLegTrade(coverRequestAmount, true, false, "EUR/USD", takerPbOrg,
                    takerPbTpForMaker, bidRates[0], spotDate);
            // The cover trade's id is the original transaction id with 'C' appended. For example,
            // a trade "T1" gets cover "T1C". The original then points to this id through
            // setCoverTradeTxIds.
            coverTrade.setTransactionID(trd.getTransactionID() + 'C');
            trd.setCoverTradeTxIds(coverTrade.getTransactionID());
            // Both trades are placed in TradeCacheC before the update call. The cover trade is
            // linked to the original only by its transaction id, so it must be in the cache when
            // the update runs.
            TradeCacheC.getInstance().add(coverTrade);
            TradeCacheC.getInstance().add(trd);
            // The legal entities are passed as maker, taker here, which is the reverse of the
            // order used in the earlier takeBilateralCredit call.
            CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(makerLe, takerLe, trd);
            assertEquals("Message success status=" + updateCwm.getStatus(), updateCwm.getStatus(),
                    MessageStatus.SUCCESS);
            if (bCreateTransaction) {
                commitTransaction(tx);
            }
            double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            // Check daily settlement limits
            double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            // After the update, relationships 0 and 5 remain reduced by the original requestAmount
            // of 1000. Relationships 2 and 4 are now reduced by coverRequestAmount instead. For
            // example, 2E07 available before the trade should read 19,999,100 after the update.
            // Relationships 1 and 3 remain unchanged from the snapshot taken before the trade.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBeforeAlready0 + ",aggregateLimitAfterUpdate0="
                    + aggregateLimitAfterUpdate0 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready0 - aggregateLimitAfterUpdate0 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBeforeAlready1 + ",aggregateLimitAfterUpdate1="
                    + aggregateLimitAfterUpdate1 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready1 - aggregateLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBeforeAlready2 + ",aggregateLimitAfterUpdate2="
                    + aggregateLimitAfterUpdate2 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready2 - aggregateLimitAfterUpdate2 - coverRequestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBeforeAlready3 + ",aggregateLimitAfterUpdate3="
                    + aggregateLimitAfterUpdate3 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready3 - aggregateLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBeforeAlready4 + ",aggregateLimitAfterUpdate4="
                    + aggregateLimitAfterUpdate4 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready4 - aggregateLimitAfterUpdate4 - coverRequestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBeforeAlready5 + ",aggregateLimitAfterUpdate5="
                    + aggregateLimitAfterUpdate5 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready5 - aggregateLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);
            // The daily settlement checks after the update follow the same mapping as the
            // aggregate ones: relationship 0 is reduced by requestAmount, relationships 2 and 4 by
            // coverRequestAmount, and 1, 3 and 5 are unchanged.
            assertEquals("dailyLimitBefore0=" + dailyLimitBeforeAlready0 + ",dailyLimitAfterUpdate0="
                    + dailyLimitAfterUpdate0 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready0
                    - dailyLimitAfterUpdate0 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBeforeAlready1 + ",dailyLimitAfterUpdate1="
                    + dailyLimitAfterUpdate1 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready1
                    - dailyLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBeforeAlready2 + ",dailyLimitAfterUpdate2="
                    + dailyLimitAfterUpdate2 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready2
                    - dailyLimitAfterUpdate2 - coverRequestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBeforeAlready3 + ",dailyLimitAfterUpdate3="
                    + dailyLimitAfterUpdate3 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready3
                    - dailyLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBeforeAlready4 + ",dailyLimitAfterUpdate4="
                    + dailyLimitAfterUpdate4 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready4
                    - dailyLimitAfterUpdate4 - coverRequestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBeforeAlready5 + ",dailyLimitAfterUpdate5="
                    + dailyLimitAfterUpdate5 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready5
                    - dailyLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
            return;
        } finally {
            // This restore sets both trading parties to use prime brokerage credit, even though
            // the setup above left makerTpForTaker at false. It then reinstates the prime broker
            // settings that were removed earlier, so later tests start from that state.
            UnitOfWork unitOfWork = getPersistenceSession().acquireUnitOfWork();
            unitOfWork.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTp = (TradingParty) unitOfWork.registerObject(takerTpForMaker);
            registeredTakerTp.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTp = (TradingParty) unitOfWork.registerObject(makerTpForTaker);
            registeredMakerTp.setPrimeBrokerageCreditUsed(true);
            unitOfWork.commit();
            setPrimeBrokerSettings();
        }
    }
}
