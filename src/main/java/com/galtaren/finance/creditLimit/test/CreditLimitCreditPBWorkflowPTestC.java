/*
 * Integration tests for bilateral credit between a taker and a maker legal entity, where each side
 * may route credit through its prime broker (PB) organization. Most tests follow the same order.
 * They clear utilization events, enable credit, commit the primeBrokerageCreditUsed flags on
 * takerTpForMaker and makerTpForTaker, detach the PB links with removePrimeBrokerSettings, force
 * USD limit currencies and set limits. They then snapshot available daily-settlement and
 * gross-notional limits, act, and snapshot again. The two flags decide which relationships the
 * assertions expect to move. Finally blocks restore the links, and in most tests the flags too.
 * Every numeric comparison allows a tolerance of CREDIT_CALCULATION_MINIMUM.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditRelationship;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.OrganizationC;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Inherits from CreditLimitServicePTestC the organizations, legal entities, trading parties,
 * spotDate, the rate arrays, creditMgr, creditAdminSvc and helpers such as setCalcAndLimit and
 * getAvailableCreditLimit. Trading-party names read owner then counterparty. For example,
 * takerPbTpForMaker is always passed together with takerPbOrg as its owning organization in
 * setCreditEnabled and setCalcAndLimit.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {
    static String name = "Credit Limit Credit PB Workflow  Test";

    /**
     * These six fields hold the prime broker trading parties of the six direct trading parties and
     * are read once, when the instance is constructed. That is before any test method runs
     * removePrimeBrokerSettings, which sets those links to null. setPrimeBrokerSettings rebuilds
     * the links from these fields, so they must keep the pre-test values for the restore to put
     * the fixture back as it was.
     */
    TradingParty takerTpForMakerPB = takerTpForMaker.getPrimeBrokerTradingParty();
    TradingParty makerTpForTakerPB = makerTpForTaker.getPrimeBrokerTradingParty();
    TradingParty takerTpForLpPB = takerTpForLp.getPrimeBrokerTradingParty();
    TradingParty lpTpForTakerPB = lpTpForTaker.getPrimeBrokerTradingParty();
    TradingParty makerTpForLpPB = makerTpForLp.getPrimeBrokerTradingParty();
    TradingParty lpTpForMakerPB = lpTpForMaker.getPrimeBrokerTradingParty();

    /**
     * Passes the test name to the superclass. Java runs the six field initializers above right
     * after this super call returns, so the inherited trading parties must already be set by then.
     */
    public CreditLimitCreditPBWorkflowPTestC(final String name) {
        super(name);
    }

    /**
     * Both flags are true, so credit for a 1,000 EUR/USD trade is expected to come off all six
     * chain relationships, in both classifications. The chain runs taker→takerPb, takerPb→taker,
     * takerPb→makerPb, makerPb→takerPb, makerPb→maker and maker→makerPb. Undo must put every value
     * back. The test ends by checking isCreditEnabled with all relationships off and then with
     * only the maker PB side switched on.
     */
    public void testSimplePrimeBrokerageCredit() {
        try {
            // Superclass setup as fiUser comes first in every test in this class; the credit calls
            // that follow run after it.
            init(fiUser);

            // Utilization events are cleared on all four organizations involved. The before
            // snapshots then start from the limits set in this test, and the asserted drops can be
            // compared to this test's trade amount alone.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Both limits are 1,000,000, a thousand times the 1,000 trade, so the take is not
            // expected to hit a limit on any relationship.
            double dailyLimit = 1E06;
            double aggregateLimit = 1E06;

            //enable credit 
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Credit is switched on at two levels. The one-argument calls act on an organization.
            // The ten two-argument calls act on a trading party within an organization and cover
            // every relationship this test reads or later disables.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            // The direct taker/maker relationships and the cross ones (takerPb→maker,
            // makerPb→taker) are enabled too, although this test only asserts on the chain. The
            // disable step later switches them off again.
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

            //set daily and aggregate limits
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            // Together with the call above, each of the six chain relationships gets a daily
            // settlement limit with the gross daily calculator and a gross notional limit with the
            // gross aggregate calculator. That makes twelve calls, all at 1,000,000.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            // The takerPb organization owns two chain relationships, towards the taker and towards
            // the maker PB, and each is given its own pair of limits.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            //enable prime brokerage credit
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // removeReadOnlyClass makes TradingPartyC editable in this unit of work.
            // registerObject returns the working copy, so the flag is set on the returned object
            // rather than on the field, and nothing is written until commit.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
            // With both flags true, the assertions in this test expect the chain relationships,
            // not the direct taker/maker ones, to be utilized.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            // The commit runs before removePrimeBrokerSettings opens its own transaction on the
            // same trading parties.
            uow.commit();

            // Detaches the PB links of the six direct trading parties; the trading parties facing
            // the PBs, such as takerTpForTakerPb, are not touched. The finally block of this test
            // restores the links.
            removePrimeBrokerSettings();

            //set the credit limit currency as USD
            Currency usd = CurrencyFactory.getCurrency("USD");

            // Reads the limit currency of the taker→takerPb relationship. If it is not USD, the
            // organization's default is set to USD and the organization is reinitialized before
            // any limit is read. The asserted drops equal the numeric tradeAmt only when every
            // checked relationship reports its limits in one currency.
            Currency limitCcy0 =
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if (!limitCcy0.isSameAs(usd)) {
                //set the currency as usd if it is not as stated without which the test will fail
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);

            }

            // The same check for takerPb→taker, owned by takerPbOrg.
            Currency limitCcy1 =
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy1.isSameAs(usd)) {
                //               set the currency as usd if it is not as stated without which the test will fail
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);

            }

            Currency limitCcy2 =
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            // takerPbOrg is checked a second time, for its relationship with the maker PB. The
            // default is set per organization, so this branch only acts if this relationship still
            // reports a currency other than USD.
            if (!limitCcy2.isSameAs(usd)) {
                //               set the currency as usd if it is not as stated without which the test will fail
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);

            }

            Currency limitCcy3 =
                CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if (!limitCcy3.isSameAs(usd)) {
                //               set the currency as usd if it is not as stated without which the test will fail
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);

            }

            Currency limitCcy4 =
                CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if (!limitCcy4.isSameAs(usd)) {
                //               set the currency as usd if it is not as stated without which the test will fail
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);

            }


            // tradeAmt is both the notional given to prepareSingleLegTrade and the amount each
            // affected limit must drop by. Snapshot suffixes 0–5 follow the chain from the taker
            // end: 0 taker for takerPb, 1 takerPb for taker, 2 takerPb for makerPb, 3 makerPb for
            // takerPb, 4 makerPb for maker, 5 maker for makerPb.
            double tradeAmt = 1000.0;

            //get the available aggregate notional limits before execution of deal
            double aggregateLimitBefore0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // All snapshots use spotDate, the same date the trade is prepared with, so the daily
            // settlement values read here are for the date the trade settles on.
            double aggregateLimitBefore1 =
                getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 =
                getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 =
                getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 =
                getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 =
                getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            //get the available daily credit limits before execution of the deal
            double dailyLimitBefore0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Daily-settlement snapshot for the same six relationships, in the same index order as
            // the aggregate one.
            double dailyLimitBefore1 =
                getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 =
                getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 =
                getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 =
                getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 =
                getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            //set up a single leg trade that we will try to execute
            Trade trade =
                prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0],
                                      spotDate);

            //execute the trade to trigger the credit usage
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            // The take must report SUCCESS before the drop checks mean anything; a rejected take
            // would leave every limit unchanged and each drop assertion would fail.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            //get limits after execution of the trade
            double aggregateLimitAfter0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The after snapshot re-reads the same twelve values in the same order, right after
            // the take and before the undo.
            double aggregateLimitAfter1 =
                getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 =
                getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 =
                getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 =
                getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 =
                getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfter0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Index 2 (takerPb→makerPb) and index 3 (makerPb→takerPb) are the PB-to-PB pair. Both
            // are expected to drop, because both flags route through the PBs.
            double dailyLimitAfter1 =
                getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 =
                getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 =
                getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 =
                getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 =
                getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            //confirm that all limits are changed
            //assert and validate the aggregate notional limits
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" +
                         aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            // As in the check above, each assertion passes when availability fell by exactly
            // tradeAmt within tolerance. For example, 1,000,000 before and 999,000 after gives
            // |1,000,000 − 999,000 − 1,000| = 0, which is below CREDIT_CALCULATION_MINIMUM. A drop
            // of 2,000 would give 1,000 and fail.
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" +
                         aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" +
                         aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" +
                         aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" +
                         aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" +
                         aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);

            //assert and validate the daily limits

            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 +
                         ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            // The daily checks use the same rule. The daily and aggregate limits were both set to
            // 1,000,000, so the same numbers apply.
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 +
                         ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 +
                         ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 +
                         ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 +
                         ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 +
                         ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) <
                         CREDIT_CALCULATION_MINIMUM);

            //cancel trade and hope to get back credit usage
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            // The undo status is logged but not asserted in this test. The assertions that follow
            // compare against the before snapshot, so a partial restore on any relationship is
            // still caught.
            log("Message status after undo credit=" + undoCwm.getStatus());
            double aggregateLimitAfterUndo0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The undo snapshot reads the six aggregate and six daily values again, in the same
            // order, for the restore checks.
            double aggregateLimitAfterUndo1 =
                getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 =
                getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 =
                getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 =
                getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 =
                getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfterUndo0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 =
                getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 =
                getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 =
                getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 =
                getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 =
                getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            //assert and validate the aggregate notional limits
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" +
                         aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) <
                         CREDIT_CALCULATION_MINIMUM);
            // The restore rule is |before − afterUndo| < tolerance. For example, 1,000,000 before
            // and 1,000,000 after undo gives 0. The message text shows the after-take and
            // after-undo values, but the comparison uses before.
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" +
                         aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" +
                         aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" +
                         aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" +
                         aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" +
                         aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) <
                         CREDIT_CALCULATION_MINIMUM);

            //assert and validate the daily limits

            assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" +
                         dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) <
                         CREDIT_CALCULATION_MINIMUM);
            // Daily values must likewise return to their before values. A daily bucket left at
            // 999,000 would make this fail by 1,000.
            assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" +
                         dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" +
                         dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" +
                         dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" +
                         dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) <
                         CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" +
                         dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) <
                         CREDIT_CALCULATION_MINIMUM);

            // Disable credit
            creditAdminSvc.setCreditEnabled(takerOrg, false);
            // Switches credit off on all four organizations and all ten trading-party
            // relationships, in the same pattern used to enable them.
            creditAdminSvc.setCreditEnabled(makerOrg, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, false);
            // Disabling the trading-party relationships as well as the organizations means the
            // false result below does not depend on just one level being off.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, false);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, false);

            // try to check verify if credit is enabled
            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            // With everything off, isCreditEnabled for the taker/maker pair is expected to be
            // false.
            log("enabled1=" + enabled1);
            assertEquals("enabled1 should be false. enabled1=" + enabled1, enabled1, false);

            // Enable credit for the maker prime broker only
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            // Only the maker PB organization and its relationship towards the taker PB are
            // switched back on. The test expects that this single relationship is enough for
            // isCreditEnabled(takerLe, makerLe) to report true, while the flags are still true and
            // the PB links are still detached.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled2=" + enabled2);
            // The check is exact boolean equality, so both results are asserted, not just logged.
            assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);

        } catch (Exception e) {
            // Any Exception thrown in the body, from setup, the credit calls or the limit reads,
            // is printed and reported through fail().
            e.printStackTrace();
            fail();
        } finally {
            // Enable credit after running test
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Runs whether the body passed or not. The body may have stopped while everything was
            // disabled, so all four organizations and all ten relationships are switched back on
            // here.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            // Same ten trading-party relationships as at the start of the test, all set back to
            // true.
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

            // Puts back the six PB links removed in the body. The primeBrokerageCreditUsed flags
            // stay as the body set them, which here is true for both.
            setPrimeBrokerSettings();
        }
    }

    /**
     * Restores the prime broker trading party on the six direct trading parties (taker/maker,
     * taker/lp and maker/lp, each in both directions) from the fields captured at construction.
     * Changes go on the objects returned by getRegisteredObject inside the transaction from
     * initTransaction, and commitTransaction saves them. Any exception is logged and not rethrown,
     * so the calling test, usually from a finally block, carries on even if the restore fails.
     */
    private void setPrimeBrokerSettings() {
        try {
            // initTransaction supplies the unit of work that getUOW returns below.
            IdcTransaction tx = initTransaction();

            // The legal entity, organization and trading-party classes are made editable in this
            // unit of work before any registered object is changed.
            tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
            tx.getUOW().removeReadOnlyClass(OrganizationC.class);
            tx.getUOW().removeReadOnlyClass(TradingPartyC.class);

            // getRegisteredObject supplies the object to edit; setting the link on the plain field
            // object instead would not be part of this transaction.
            TradingParty registerdTakerTpForMaker = (TradingParty)takerTpForMaker.getRegisteredObject();
            // Both ends of the link come from getRegisteredObject, so the new reference points at
            // an object from the same transaction.
            registerdTakerTpForMaker.setPrimeBrokerTradingParty((TradingParty)takerTpForMakerPB.getRegisteredObject());

            TradingParty registeredMakerTpForTaker = (TradingParty)makerTpForTaker.getRegisteredObject();
            registeredMakerTpForTaker.setPrimeBrokerTradingParty((TradingParty)makerTpForTakerPB.getRegisteredObject());

            // The taker/lp and maker/lp pairs are restored as well, although these tests only
            // trade taker against maker. removePrimeBrokerSettings clears all six, so all six must
            // be set back.
            TradingParty registerdTakerTpForLp = (TradingParty)takerTpForLp.getRegisteredObject();
            registerdTakerTpForLp.setPrimeBrokerTradingParty((TradingParty)takerTpForLpPB.getRegisteredObject());

            TradingParty registeredLpTpForTaker = (TradingParty)lpTpForTaker.getRegisteredObject();
            registeredLpTpForTaker.setPrimeBrokerTradingParty((TradingParty)lpTpForTakerPB.getRegisteredObject());

            TradingParty registeredMakerTpForLp = (TradingParty)makerTpForLp.getRegisteredObject();
            registeredMakerTpForLp.setPrimeBrokerTradingParty((TradingParty)makerTpForLpPB.getRegisteredObject());

            TradingParty registeredLpTpForMaker = (TradingParty)lpTpForMaker.getRegisteredObject();
            registeredLpTpForMaker.setPrimeBrokerTradingParty((TradingParty)lpTpForMakerPB.getRegisteredObject());

            // A single commit saves all six links. If an earlier line throws, the catch below logs
            // it and none of the links are committed.
            commitTransaction(tx);
        }
        catch (Exception e) {
            // The error is logged under a key naming the class and method; nothing is rethrown.
            log.error(
                "CreditLimitCreditPBWorkflowPTestC.setPrimeBrokerSettings.ERROR", e);
        }

    }

    /**
     * Counterpart of setPrimeBrokerSettings. It sets the prime broker trading party of the same
     * six trading parties to null in one transaction. Tests call it after committing the flags and
     * before the limit-currency checks. Exceptions are logged and not rethrown, so a test keeps
     * running even if the links stay in place.
     */
    private void removePrimeBrokerSettings() {
        try {
            // Opens the transaction that getUOW and commitTransaction below work on.
            IdcTransaction tx = initTransaction();

            tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
            tx.getUOW().removeReadOnlyClass(OrganizationC.class);
            tx.getUOW().removeReadOnlyClass(TradingPartyC.class);

            // Only the registered object is modified. The original link value survives in the
            // matching ...PB field, such as takerTpForMakerPB, for the later restore.
            TradingParty registerdTakerTpForMaker = (TradingParty)takerTpForMaker.getRegisteredObject();
            // A null link detaches the prime broker from this trading party until
            // setPrimeBrokerSettings runs.
            registerdTakerTpForMaker.setPrimeBrokerTradingParty(null);

            TradingParty registeredMakerTpForTaker = (TradingParty)makerTpForTaker.getRegisteredObject();
            registeredMakerTpForTaker.setPrimeBrokerTradingParty(null);

            // The lp-side trading parties are detached too, which keeps the set of links cleared
            // here identical to the set restored later.
            TradingParty registerdTakerTpForLp = (TradingParty)takerTpForLp.getRegisteredObject();
            registerdTakerTpForLp.setPrimeBrokerTradingParty(null);

            TradingParty registeredLpTpForTaker = (TradingParty)lpTpForTaker.getRegisteredObject();
            registeredLpTpForTaker.setPrimeBrokerTradingParty(null);

            TradingParty registeredMakerTpForLp = (TradingParty)makerTpForLp.getRegisteredObject();
            registeredMakerTpForLp.setPrimeBrokerTradingParty(null);

            TradingParty registeredLpTpForMaker = (TradingParty)lpTpForMaker.getRegisteredObject();
            registeredLpTpForMaker.setPrimeBrokerTradingParty(null);

            // Commits all six null links together. If an earlier line throws, the catch below logs
            // it and none of the changes are committed.
            commitTransaction(tx);
        }
        catch (Exception e) {
            // Logged, not rethrown; the calling test proceeds with whatever link state the
            // database holds.
            log.error(
                "CreditLimitCreditPBWorkflowPTestC.removePrimeBrokerSettings.ERROR", e);
        }

    }
	/**
	 * for prime broker use single leg trades.   
	 */
	public void testPrimeBrokerageCreditBothSidesEnabledWithSubscriptions()
	{
		// Enable credit on all trading parties
		
		try
		{
			// Same chain as testSimplePrimeBrokerageCredit, but each relationship gets its own
			// limit, and a bilateral limit subscription is registered before trading. The test
			// checks two things. The USD/CHF entry returned with the credit message must equal a
			// fresh bilateral query. The take and the undo must each move all six chain limits by
			// exactly the trade amount.
			init(fiUser);
			// Utilization on the four organizations is cleared before any limit is set.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
			
			////////////////////////////////////////////////////////
			// Set all limits
			double dailyLimit = 1000000;
			// The offsets give every chain relationship a distinct limit, from 1,000,000 on
			// taker→takerPb up to 1,000,000 + 5 × 1,000,000 = 6,000,000 on maker→makerPb, so no
			// two chain relationships share a starting value.
			double dailyLimitOffset = 1000000;
			double aggregateLimit = 1000000;
			double aggregateLimitOffset = 1000000;
			
			// taker→takerPb keeps the base values: 1,000,000 daily and 1,000,000 aggregate.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			
			// takerPb→taker: 1,000,000 + 1,000,000 = 2,000,000 in both classifications.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + dailyLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + aggregateLimitOffset);
			
			// takerPb→makerPb: 1,000,000 + 2 × 1,000,000 = 3,000,000.
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 2 * dailyLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 2 * aggregateLimitOffset);
			
			// makerPb→takerPb: 1,000,000 + 3 × 1,000,000 = 4,000,000.
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 3 * dailyLimitOffset);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 3 * aggregateLimitOffset);
			
			// makerPb→maker: 1,000,000 + 4 × 1,000,000 = 5,000,000.
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 4 * dailyLimitOffset);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 4 * aggregateLimitOffset);
			
			// maker→makerPb: 1,000,000 + 5 × 1,000,000 = 6,000,000, the largest in this test.
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 5 * dailyLimitOffset);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 5 * aggregateLimitOffset);
			
			// Enable all makers and takers
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			// In this test the limits are set before credit is enabled, the reverse of
			// testSimplePrimeBrokerageCredit. All four organizations and ten relationships still
			// end up enabled before any credit is taken.
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			
			// Enable all the Trading Parties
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
			
			// Set trading parties to use prime brokerage
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			// TradingPartyC must be editable in this unit of work before registerObject hands back
			// copies whose flag can be changed.
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty uwTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
			uwTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
			TradingParty uwMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
			uwMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
			// The flags are written at this point. removePrimeBrokerSettings then changes other
			// fields of the same trading parties in a later transaction.
			uow.commit();
			
			
			// remove prime broker settings
			removePrimeBrokerSettings();
			
			
			
			{ // Ensure default Credit currency is USD for all trading parties
				// A bare block scopes usd and ccy to these five checks; ccy is reassigned for each
				// relationship in turn.
				Currency usd = CurrencyFactory.getCurrency("USD");
				// Same USD enforcement as in the first test. It runs after the limits were set
				// here, and reinitialize follows each default change.
				Currency ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						takerOrg, takerPbOrg, takerTpForTakerPb);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
					creditAdminSvc.reinitialize(takerOrg);
				}
				ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						takerPbOrg, takerOrg, takerPbTpForTaker);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
					creditAdminSvc.reinitialize(takerPbOrg);
				}
				// takerPbOrg appears twice because it owns two chain relationships; its default is
				// only reset if this second relationship still reports another currency.
				ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
					creditAdminSvc.reinitialize(takerPbOrg);
				}
				ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
					creditAdminSvc.reinitialize(makerPbOrg);
				}
				ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						makerOrg, makerPbOrg, makerTpForMakerPb);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
					creditAdminSvc.reinitialize(makerOrg);
				}
			}
			
			////////////////////////////////////////////////////////
			// Make subscription
			Collection<String> ccyPairs = new ArrayList<String>();
			// Currency pairs for the taker/maker bilateral subscription. USD/CHF, one of them, is
			// the entry looked up from the limit collection returned with the take.
			ccyPairs.add("EUR/USD");
			ccyPairs.add("EUR/GBP");
			ccyPairs.add("USD/CHF");
			ccyPairs.add("CAD/JPY");
			ccyPairs.add("USD/CHF");
			// Registers the pairs for the takerLe/makerLe subscription. It must happen before the
			// take, since the take's message is then expected to carry a limit collection.
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
					takerLe, makerLe, ccyPairs);
			
			// The subscription is read back from the utilization cache with the same legal-entity
			// order used to register it.
			DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance()
					.getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
			log("subscriptions=" + subscriptions);
			// A null lookup would mean the subscription was not registered, and the test fails
			// here before any trade is placed.
			assertEquals("Subscriptions should not be null.", (subscriptions != null), true);
			
			////////////////////////////////////////////////////////
			// single leg EUR/USD trade amount
			double tradeAmt = 1000.0;
			
			////////////////////////////////////////////////////////
			// query individual limits before taking credit
			double aggregateLimitBefore0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// The before snapshot uses the same index scheme, 0 to 5 along the chain from the
			// taker end, for the aggregate values.
			double aggregateLimitBefore1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			// Daily-settlement before snapshot, read for spotDate like every other read in this
			// test.
			double dailyLimitBefore0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			////////////////////////////////////////////////////////
			// prepare the trade and take credit
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", 
					takerOrg, takerTpForMaker, bidRates[0], spotDate);

			// Credit is taken with takerLe first and makerLe second; the subscription and the
			// bilateral queries below use the same order.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
			
			// The log shows the status and the whole returned limit collection, which helps when
			// the USD/CHF comparison below fails.
			log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
			// SUCCESS is required here; the failure test further down expects FAILURE with the
			// same kind of setup.
			assertEquals("Message success status=" + cwm.getStatus(), 
						cwm.getStatus(), MessageStatus.SUCCESS);
			// The message must carry a limit collection with a non-null list of dealing limits.
			// The cast to FXDealingLimitCollection on the next statement depends on the collection
			// being present.
			assertEquals("Dealing Limit Collection should not be empty.",
					(cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null), true);
			
			////////////////////////////////////////////////////////
			// USD/CHF limit should be same as the queried bilateral limit
			FXDealingLimit usdChfLimit = 
					((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(
							CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
			// A fresh bilateral query for USD/CHF with the same legal entities, date and false
			// flag. The entry carried in the message must match it exactly.
			DealingLimit usdChfQueriedLimit 
					= CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(
							takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), 
							CurrencyFactory.getCurrency("CHF"), false);
			
			log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
			
			// The not-null check runs before the bid and offer comparisons, whose message strings
			// would otherwise call getBidLimit on a null entry.
			assertEquals("USD/CHF limit should be not null",
					(usdChfLimit != null), true);
			// Double.valueOf wraps both sides, so equality is exact with no tolerance. For
			// example, 2,999,000.0 against 2,999,000.0 passes, but 2,999,000.0 against
			// 2,999,000.01 fails.
			assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(),
					Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
			assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(),
					Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

			
			////////////////////////////////////////////////////////
			// query individual limits after taking credit
			double aggregateLimitAfter0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// The after snapshot is taken after the USD/CHF checks, so those checks see the state
			// right after the take.
			double aggregateLimitAfter1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfter0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			////////////////////////////////////////////////////////
			// check these six limits reduced properly
			assertEquals("aggregateLimitBefore0=" 
					+ aggregateLimitBefore0
					+ ",aggregateLimitAfter0=" + aggregateLimitAfter0
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			// Every chain relationship, indexes 0 to 5, must show a drop of exactly 1,000 in both
			// classifications. With distinct limits, index 3 for example goes from 4,000,000 to
			// 3,999,000.
			assertEquals("aggregateLimitBefore1=" 
					+ aggregateLimitBefore1
					+ ",aggregateLimitAfter1=" + aggregateLimitAfter1
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" 
					+ aggregateLimitBefore2
					+ ",aggregateLimitAfter2=" + aggregateLimitAfter2
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" 
					+ aggregateLimitBefore3
					+ ",aggregateLimitAfter3=" + aggregateLimitAfter3
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" 
					+ aggregateLimitBefore4
					+ ",aggregateLimitAfter4=" + aggregateLimitAfter4
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" 
					+ aggregateLimitBefore5
					+ ",aggregateLimitAfter5=" + aggregateLimitAfter5
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			// The daily checks follow the same rule. Index 5 would go from 6,000,000 to 5,999,000.
			assertEquals("dailyLimitBefore0=" 
					+ dailyLimitBefore0
					+ ",dailyLimitAfter0=" + dailyLimitAfter0
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" 
					+ dailyLimitBefore1
					+ ",dailyLimitAfter1=" + dailyLimitAfter1
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" 
					+ dailyLimitBefore2
					+ ",dailyLimitAfter2=" + dailyLimitAfter2
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" 
					+ dailyLimitBefore3
					+ ",dailyLimitAfter3=" + dailyLimitAfter3
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" 
					+ dailyLimitBefore4
					+ ",dailyLimitAfter4=" + dailyLimitAfter4
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" 
					+ dailyLimitBefore5
					+ ",dailyLimitAfter5=" + dailyLimitAfter5
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			
			////////////////////////////////////////////////////////
			// undo this trade and ensure the credit limits are restored
			CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
			
			// Unlike testSimplePrimeBrokerageCredit, the undo status and its limit collection are
			// asserted here, not only logged.
			log("undoCwm.status=" + undoCwm.getStatus() 
					+ ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
			// The undo must report SUCCESS before the restore checks run.
			assertEquals("Message success status=" + undoCwm.getStatus(), 
					undoCwm.getStatus(), MessageStatus.SUCCESS);
			// The undo message must also carry a limit collection with a non-null list of dealing
			// limits, as the take message did.
			assertEquals("Dealing Limit Collection should not be empty.",
					(undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null), true);
			
			////////////////////////////////////////////////////////
			// query individual limits after undoing credit
			double aggregateLimitAfterUndo0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// The undo snapshot reads the same relationships in the same order as before and after
			// the take.
			double aggregateLimitAfterUndo1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfterUndo0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			////////////////////////////////////////////////////////
			// limit value after undo should be same as before take action
			assertEquals("aggregateLimitAfter0=" 
					+ aggregateLimitAfter0
					+ ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) 
						< CREDIT_CALCULATION_MINIMUM);
			// The restore checks compare against the before values. For index 1, 2,000,000 before
			// and 2,000,000 after undo gives 0.
			assertEquals("aggregateLimitAfter1=" 
					+ aggregateLimitAfter1
					+ ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter2=" 
					+ aggregateLimitAfter2
					+ ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter3=" 
					+ aggregateLimitAfter3
					+ ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter4=" 
					+ aggregateLimitAfter4
					+ ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter5=" 
					+ aggregateLimitAfter5
					+ ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) 
						< CREDIT_CALCULATION_MINIMUM);
			
			// Each daily value must likewise be back to its before value within tolerance.
			assertEquals("dailyLimitAfter0=" 
					+ dailyLimitAfter0
					+ ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter1=" 
					+ dailyLimitAfter1
					+ ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter2=" 
					+ dailyLimitAfter2
					+ ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter3=" 
					+ dailyLimitAfter3
					+ ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter4=" 
					+ dailyLimitAfter4
					+ ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter5=" 
					+ dailyLimitAfter5
					+ ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) 
						< CREDIT_CALCULATION_MINIMUM);
				
		} catch (Exception e) {
			// An Exception anywhere in the body is printed and turned into fail(); the finally
			// block still runs.
			e.printStackTrace();
			fail();
		} finally {
			// Only the PB links are restored here. The body set both flags to true, which is also
			// their usual state elsewhere in this class, so nothing else needs resetting.
			setPrimeBrokerSettings();
		} 
	}

	/**
	 * assert that prime brokerage credit is taken on every leg of the chain while a subscription exists,
	 * and that an opposite trade nets the utilization back.
	 */
	public void testPrimeBrokerageCreditBothSidesEnabledWithNettingAndSubscriptions() {
		// Takes credit for a 1,000 USD/CHF trade booked from the maker organization against
		// makerTpForTaker and checks that all six chain relationships drop by 1,000. It then takes
		// credit for a second trade that differs only in the second prepareSingleLegTrade
		// argument, and expects every limit to be back at its starting value. No undo is used: the
		// second trade alone must offset the first.
		try {
			// Fields are referenced through this here. They are the same inherited fields the
			// other tests use unqualified.
			init(this.fiUser);

			// Utilization is cleared first, so the netting result below is not mixed with earlier
			// trades.
			removeExistingCreditUtilizationEvents(this.takerOrg);
			removeExistingCreditUtilizationEvents(this.makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
						
			// The base limits and offsets are the same as in the subscription test: 1,000,000
			// each, giving 1,000,000 to 6,000,000 along the chain.
			double dailyLimit = 1.0E6;
			double aggregateLimit = 1.0E6;
			double dailyLimitOffset = 1.0E6;
			double aggregateLimitOffset = 1.0E6;
			
			// Organizations are enabled first, then the ten trading-party relationships, before
			// the flags are committed.
			creditAdminSvc.setCreditEnabled(this.takerOrg, true);
			creditAdminSvc.setCreditEnabled(this.makerOrg, true);
			creditAdminSvc.setCreditEnabled(this.takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(this.makerPbOrg, true);
			// enable credit for each trading party relationship
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			// The trading-party relationships are enabled in the same set as the other tests,
			// including taker→takerPb, which is index 0 here.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
	
			// set the taker and maker trading parties to use prime brokerage credit.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			// Both flags are set to true; this is the configuration in which all six chain
			// relationships are expected to move.
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
			registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
			TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
			registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
			uow.commit();

			// remove the prime broker settings from test data default... 
			removePrimeBrokerSettings();
			
			// The limit-currency checks come before setCalcAndLimit in this test, so limits are
			// set after any reinitialize of an organization.
			Currency usd = CurrencyFactory.getCurrency("USD");
			// The same five relationship checks as in the other tests; each org default is reset
			// to USD only when needed.
			Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg,takerTpForTakerPb);
			if (!limitCcy0.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
				creditAdminSvc.reinitialize(takerOrg);
			}
			
			Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!limitCcy1.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			
			// takerPbOrg's relationship with makerPb is checked separately from its relationship
			// with the taker.
			Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg,takerPbTpForMakerPb);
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
		
			//taker/taker_b_takerPb
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit);
			// This test uses DAILY_SETTLEMENT_LIMIT_CALCULATOR and AGGREGATE_LIMIT_CALCULATOR
			// rather than the GROSS_ calculators used elsewhere in this class. Its last block of
			// assertions expects the second, opposite trade to return every limit to its starting
			// value.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			//takerpb/takerpb_b_taker
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset);
			// takerPb→taker: 1,000,000 + 1,000,000 = 2,000,000 in both classifications.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset);
			
			//takerpb/takerpb_b_makerpb
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*2.0);
			// takerPb→makerPb: 1,000,000 + 2.0 × 1,000,000 = 3,000,000.
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*2.0);

			//makerPb/makerPb_b_takerPb
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*3.0);
			// makerPb→takerPb: 1,000,000 + 3.0 × 1,000,000 = 4,000,000.
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*3.0);
		
			//makerPb/makerPb_b_Maker
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*4.0);
			// makerPb→maker: 1,000,000 + 4.0 × 1,000,000 = 5,000,000.
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*4.0);
		
			//maker/maker_b_makerPb
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*5.0);
			// maker→makerPb: 1,000,000 + 5.0 × 1,000,000 = 6,000,000. Limits are set after the
			// currency checks, so the amounts are USD.
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*5.0);
		
			// ccy-pairs 
			Collection<String> ccyPairs = new ArrayList<>();
			// The same five pairs as the other subscription tests; USD/CHF is the entry looked up
			// from the take's message.
			ccyPairs.add("EUR/USD");
			ccyPairs.add("EUR/GBP");
			ccyPairs.add("USD/CHF");
			ccyPairs.add("CAD/JPY");
			ccyPairs.add("USD/CHF");
			
			// subscribe 
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.takerLe, this.makerLe, ccyPairs);
			// Reads the subscription back for takerLe/makerLe. It must exist before either trade
			// is taken.
			DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(this.takerLe, this.makerLe);
			log("subscriptions=" + subscriptions);
            // A null collection here stops the test before any credit is taken.
            assertEquals("Subscriptions should not be null.", (subscriptions != null), true);
			
			// The int literal 1000 is widened to 1000.0. The same amount is used for both trades,
			// which is what lets the second one offset the first exactly.
			double tradeAmt = 1000;

			// available limits before the trade.
			double aggregateLimitBefore0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// The before snapshot uses the chain index scheme from the other tests, 0 to 5.
			double aggregateLimitBefore1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// The daily values for spotDate, which is also the value date passed to both trades.
			double dailyLimitBefore0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			// takerLe = taker , makerLe = maker			
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "USD/CHF", makerOrg, this.makerTpForTaker  ,this.bidRates[8],spotDate);

			// take credit for the trade
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(this.takerLe, this.makerLe, trade);
			// The trade is prepared from the maker organization and makerTpForTaker with
			// bidRates[8]. Credit is still taken with takerLe first and makerLe second, as in the
			// other tests.
			log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
           // The first trade must succeed before its utilization can be measured.
           assertEquals("Message success status=" + cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
         
			// assert that a non-null dealing limit collection is associated with this message.
               assertEquals("Dealing Limit Collection should not be empty.", (cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null), true);

			// The USD/CHF entry is taken from the message of the first take.
			FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            // This query swaps the legal-entity order to makerLe, takerLe and passes true as the
            // last argument, unlike the (takerLe, makerLe, …, false) queries elsewhere. The entry
            // carried in the message must still match it exactly.
            DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.makerLe,this.takerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), true);
			log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            // The entry must exist before its bid and offer are compared.
            assertEquals("USD/CHF limit should be not null", (usdChfLimit != null), true);

            // The bid and offer of the message entry and of the fresh query must match exactly,
            // through Double.valueOf equality.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

			// The after snapshot is taken once, between the two trades.
			double aggregateLimitAfter0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			// Daily values between the two trades.
			double dailyLimitAfter0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// assertions for credit used
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt + ",bidOfferRates=" + this.bidRates[8] + "/" + this.offerRates[8], true, 
													StrictMath.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

			// StrictMath.abs returns the same value as Math.abs here. The rule is unchanged: each
			// chain relationship must be down by exactly tradeAmt after the first trade. Index 1,
			// for example, goes from 2,000,000 to 1,999,000.
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			
			// Daily checks between the two trades, using the same drop-by-tradeAmt rule.
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
					
			// trade1 repeats every argument of trade except the second, which becomes false
			// instead of true. This test treats it as the same amount and pair in the opposite
			// direction.
			Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "USD/CHF", makerOrg, this.makerTpForTaker  ,this.bidRates[8],spotDate);

			// take credit for the same trade but in opposite direction
			CreditWorkflowMessage cwm1 = creditMgr.takeBilateralCredit(this.takerLe, this.makerLe, trade1);
			// Logs the second take's status and its limit collection.
			log("cwm1.status=" + cwm1.getStatus() + ",dealingLimitCollection=" + cwm1.getCreditLimitCollection());
          // The opposite trade must also be accepted; a rejection would leave the first trade's
          // 1,000 in place and the netting checks would fail by exactly that amount.
          assertEquals("Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.SUCCESS);

			// assert that a non-null dealing limit collection is associated with this message.
           assertEquals("Dealing Limit Collection should not be empty.", (cwm1.getCreditLimitCollection() != null && cwm1.getCreditLimitCollection().getDealingLimits() != null), true)
           ;
                 
			// Both utilizations remain booked, since no undo follows. Any restore of availability
			// has to come from the two trades offsetting each other.
			double aggregateLimitAfterOppositeTrade0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			// Daily values after the opposite trade.
			double dailyLimitAfterOppositeTrade0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// netting should bring the available limits back to their initial values
			assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterOppositeTrade0=" + aggregateLimitAfterOppositeTrade0 + ",tradeAmt=" + tradeAmt, true, 
			                        StrictMath.abs(aggregateLimitBefore0 - aggregateLimitAfterOppositeTrade0) < CREDIT_CALCULATION_MINIMUM);
			
			// Compares with the before snapshot. For example, 2,000,000 before, 1,999,000 after
			// the first trade and 2,000,000 after the second gives |2,000,000 − 2,000,000| = 0.
			assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterOppositeTrade1=" + aggregateLimitAfterOppositeTrade1 + ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore1 - aggregateLimitAfterOppositeTrade1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterOppositeTrade2=" + aggregateLimitAfterOppositeTrade2+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore2 - aggregateLimitAfterOppositeTrade2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterOppositeTrade3=" + aggregateLimitAfterOppositeTrade3+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore3 - aggregateLimitAfterOppositeTrade3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterOppositeTrade4=" + aggregateLimitAfterOppositeTrade4+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore4 - aggregateLimitAfterOppositeTrade4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterOppositeTrade5=" + aggregateLimitAfterOppositeTrade5+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore5 - aggregateLimitAfterOppositeTrade5) < CREDIT_CALCULATION_MINIMUM);
			
			
			// The daily values must net back in the same way, on the same spotDate bucket.
			assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterOppositeTrade0=" + dailyLimitAfterOppositeTrade0 + ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore0 - dailyLimitAfterOppositeTrade0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterOppositeTrade1=" + dailyLimitAfterOppositeTrade1 + ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore1 - dailyLimitAfterOppositeTrade1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterOppositeTrade2=" + dailyLimitAfterOppositeTrade2+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore2 - dailyLimitAfterOppositeTrade2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterOppositeTrade3=" + dailyLimitAfterOppositeTrade3+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore3 - dailyLimitAfterOppositeTrade3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterOppositeTrade4=" + dailyLimitAfterOppositeTrade4+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore4 - dailyLimitAfterOppositeTrade4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterOppositeTrade5=" + dailyLimitAfterOppositeTrade5+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore5 - dailyLimitAfterOppositeTrade5) < CREDIT_CALCULATION_MINIMUM);		
			
		} catch (Exception e) {
           // Exceptions are printed and reported through fail(); the finally block still restores
           // the links.
           e.printStackTrace();
           fail();
		} finally {
			// The flags stay true as set in the body; only the PB links are put back.
			setPrimeBrokerSettings();
		}
	}

    /**
     * Test a failed bilateral credit take with prime brokerage credit used on both sides and a credit limit
     * subscription, asserting that the returned limits match the queried ones and that no credit is utilized.
     */
    public void testPrimeBrokerageCreditBothSidesEnabledFailureWithNettingAndSubscriptions() {
        // Limits shrink along the chain from 6,000,000 to 1,000,000, and the trade is 2,000,000,
        // larger than the smallest of them. The take must return FAILURE, still carry a limit
        // collection whose USD/CHF entry matches a fresh query, and leave every limit exactly as
        // it was.
        try {
            // Same setup sequence as the passing subscription test. Only the limit amounts and the
            // trade size differ.
            init(fiUser);
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Both base limits are 6,000,000, the largest value in this test; the chain
            // relationships step down from there.
            double dailyLimit = 6000000.00;
            double aggregateLimit = 6000000.00;
            // The offsets are subtracted here. Chain relationship k gets 6,000,000 − k ×
            // 1,000,000, so maker→makerPb, with k = 5, ends at 1,000,000.
            double dailyLimitOffset = 1000000.00;
            double aggregateLimitOffset = 1000000.00;

            // enable all
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Organization-level enablement for all four organizations, followed by the ten
            // trading-party relationships.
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

            // set pb tps
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // Both flags are set to true, so every chain relationship is part of the check and the
            // smallest one decides.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);

            // The flags are committed before the links are removed, the same order as the other
            // tests.
            uow.commit();

            // The links are detached here and restored in the finally block.
            removePrimeBrokerSettings();

            // The USD default is enforced on the same five relationships before any limit is set.
            Currency usd = CurrencyFactory.getCurrency("USD");
            // A single limitCcy variable is reassigned for each of the five relationships.
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if (!limitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }

            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            // takerPbOrg is checked again for its relationship with makerPb.
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if (!limitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if (!limitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if (!limitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }

            // set basic credit limits
            // Taker for takerPb
            setCalcAndLimit(takerOrg, takerTpForTakerPb,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            // taker→takerPb: 6,000,000 in both classifications, three times the 2,000,000 trade.
            setCalcAndLimit(takerOrg, takerTpForTakerPb,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            // TakerPb for taker
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset);
            // takerPb→taker: 6,000,000 − 1,000,000 = 5,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset);

            // TakerPb for makerPb
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset * 2);
            // takerPb→makerPb: 6,000,000 − 2 × 1,000,000 = 4,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset * 2);

            // MakerPb for takerPb
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset * 3);
            // makerPb→takerPb: 6,000,000 − 3 × 1,000,000 = 3,000,000.
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset * 3);


            // MakerPb for maker
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset * 4);
            // makerPb→maker: 6,000,000 − 4 × 1,000,000 = 2,000,000, exactly the trade size.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset * 4);

            // Maker for makerPb
            setCalcAndLimit(makerOrg, makerTpForMakerPb,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset * 5);
            // maker→makerPb: 6,000,000 − 5 × 1,000,000 = 1,000,000, half of the 2,000,000 trade
            // and the smallest limit on the chain.
            setCalcAndLimit(makerOrg, makerTpForMakerPb,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset * 5);

            // test subscription
            Collection<String> ccyPairs = new ArrayList<String>();
            // The same five pairs as the passing test; the returned message is expected to carry a
            // USD/CHF entry even on failure.
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");
            // The subscription is registered before the failing take, as in the passing case.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);
            // The cache lookup is split over several lines but is the same call as in the other
            // tests.
            DealingLimitCollection subscriptions =
                    CreditUtilizationManagerC.getInstance()
                            .getCreditUtilizationCache()
                            .getCreditLimitSubscriptions(takerLe, makerLe);

            log("subscriptions=" + subscriptions);
            // The subscription must exist before the trade is attempted.
            assertEquals("Subscriptions should not be null.", subscriptions!=null,true);

            // 2,000,000 exceeds the 1,000,000 maker→makerPb limit but fits within the 6,000,000
            // taker→takerPb limit.
            double tradeAmt = 2000000;
            // The before snapshot uses the chain index scheme, 0 to 5.
            double aggregateLimitBefore0 = getAvailableCreditLimit
                    (takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit
                    (takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit
                    (takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit
                    (makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit
                    (makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit
                    (makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // Daily before values. At most 1,000,000 of daily room is available on maker→makerPb.
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // The trade is a single-leg EUR/USD from the taker organization against
            // takerTpForMaker at bidRates[0], as in the passing tests, but with the larger amount.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker,
                    bidRates[0], spotDate);
            // This take is expected to be rejected.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
            // The status must be FAILURE.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);
            // Even a rejected take must return a limit collection with a non-null list of dealing
            // limits.
            assertEquals("Dealing Limit Collection should not be empty.",
                         cwm.getCreditLimitCollection()!=null && cwm.getCreditLimitCollection().getDealingLimits()!=null,true);

            // The USD/CHF entry from the failure message is compared with a fresh bilateral query,
            // exactly as on success.
            FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            // The query uses takerLe, makerLe and false, the same form as in the passing
            // subscription test.
            DealingLimit usdChfQueriedLimit =
                    CreditUtilizationManagerC.getInstance().
                            getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate,
                                                                         CurrencyFactory.getCurrency("USD"),CurrencyFactory.getCurrency("CHF"),false);
            log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null",
                         usdChfLimit!=null,true);
            // Exact equality through Double.valueOf on the bid, then the offer.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(),
                    Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(),
                    Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

            // The after snapshot is read once the failed take has returned.
            double aggregateLimitAfter0 = getAvailableCreditLimit
                    (takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit
                    (takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit
                    (takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit
                    (makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit
                    (makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit
                    (makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // None of these checks has a tradeAmt term: each compares before with after. A
            // rejected take must leave no partial utilization on any relationship, including the
            // ones it could have afforded, such as taker→takerPb at 6,000,000.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 +
                    ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 +
                    ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 +
                    ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 +
                    ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 +
                    ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 +
                    ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

            // The daily values must be unchanged too, even where the 2,000,000 would have fitted,
            // as on takerPb→taker with its 5,000,000.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 +
                    ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore0 - dailyLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 +
                    ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 +
                    ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 +
                    ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 +
                    ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 +
                    ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

        } catch (Exception e) {
            // Exceptions are printed and reported through fail(); the finally block restores the
            // links either way.
            e.printStackTrace();
            fail();
        } finally {
            // The flags stay true as set in the body; only the PB links are restored.
            setPrimeBrokerSettings();
        }
    }
    
    /**
     * Test prime brokerage credit workflow with LP side disabled and subscriptions.
     */
    public void testPrimeBrokerageCreditLPSideDisabledWithSubscriptions() {
        // The taker side uses prime brokerage and the maker side does not. The take must hit
        // taker→takerPb (index 0), maker→taker (7) and takerPb→maker (8), and leave the other
        // seven relationships alone. Undo must restore all ten. The USD/CHF entries returned with
        // both the take and the undo must match fresh queries.
        try {
            init(fiUser);

            // Utilization is cleared on all four organizations, including makerPbOrg even though
            // its relationships are expected to stay untouched.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Base limits and offsets of 1,000,000, as in the passing subscription test.
            double dailyLimit = 1000000;
            double aggregateLimit = 1000000;
            double dailyLimitOffset = 1000000;
            double aggregateLimitOffset = 1000000;

            // All four organizations are enabled, so any relationship that stays unchanged does so
            // because of the flags, not because credit is off.
            creditAdminSvc.setCreditEnabled(takerOrg, true);     
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);     
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            
            // Ten trading-party relationships are enabled, including the direct and cross ones
            // this test reads as indexes 6 to 9.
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

            // Flag change in its own unit of work; the finally block reverts it in another one.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
            // takerTpForMaker keeps prime brokerage credit on.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
            // makerTpForTaker is set to false here; the finally block sets it back to true before
            // restoring the links.
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);            
            // Both flags are committed together before removePrimeBrokerSettings.
            uow.commit();
            
            // The links are detached; the flags alone now decide the routing that the assertions
            // expect.
            removePrimeBrokerSettings();
            
            // USD is enforced on the five chain relationships, the same set as in the other tests.
            Currency usd = CurrencyFactory.getCurrency("USD");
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
            // The second relationship owned by takerPbOrg, towards makerPb, is checked too.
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

            // The chain limits are set as in the passing subscription test: 1,000,000 up to
            // 6,000,000.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            // takerPb→taker: 2,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + aggregateLimitOffset);

            // takerPb→makerPb: 3,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 2 * dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 2 * aggregateLimitOffset);

            // makerPb→takerPb: 4,000,000.
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 3 * dailyLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 3 * aggregateLimitOffset);

            // makerPb→maker: 5,000,000.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 4 * dailyLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 4 * aggregateLimitOffset);

            // maker→makerPb: 6,000,000.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 5 * dailyLimitOffset);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 5 * aggregateLimitOffset);

            // takerPb→maker, index 8 and one of the three expected to move, gets 1,000,000 + 6 ×
            // 1,000,000 = 7,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 6 * dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 6 * aggregateLimitOffset);

            // makerPb→taker, index 9, also gets 7,000,000; it is expected not to move in this
            // test.
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 6 * dailyLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 6 * aggregateLimitOffset);

            // maker→taker, index 7, gets 1,000,000 + 5 × 1,000,000 = 6,000,000. taker→maker, index
            // 6, is given no limit in this test and is only expected to stay unchanged.
            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 5 * dailyLimitOffset);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 5 * aggregateLimitOffset);

            // The same five currency pairs as the other subscription tests.
            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");

            // The subscription is for takerLe/makerLe even though the maker side is not using
            // prime brokerage.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);
            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
            log("subscriptions=" + subscriptions);            
            assertEquals("Subscriptions should not be null.", (subscriptions != null), true);
            
            // The 1,000 trade amount is well inside every limit set above.
            double tradeAmt = 1000;

            // The before snapshot uses the chain indexes 0 to 5 as in the other tests.
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Indexes 6 to 9 extend the snapshot to the direct and cross relationships: 6 taker
            // for maker, 7 maker for taker, 8 takerPb for maker, 9 makerPb for taker.
            double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // Daily before values for all ten relationships, for spotDate.
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Daily values for the direct and cross relationships use the same index meanings as
            // the aggregate ones.
            double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            // A taker-side EUR/USD trade, as in the first two tests.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate);
            // Credit is taken in takerLe, makerLe order.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
            // The take must succeed; its limit collection is checked on the next line.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);     
            assertEquals("Dealing Limit Collection should not be empty.", (cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null), true);
            // The USD/CHF entry is taken from the take message. The outer parentheses around the
            // getter are only grouping for the cast.
            FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)(cwm.getCreditLimitCollection())).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            // Fresh bilateral query in takerLe, makerLe order with false, the usual form.
            DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null", (usdChfLimit != null), true);
            // Exact equality of the bid and the offer between the message entry and the query.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));
            
            // The after snapshot of all ten relationships.
            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Indexes 6 to 9 after the take. Of these, 7 and 8 are expected to move.
            double aggregateLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Only indexes 0, 7 and 8 carry a tradeAmt term; the rest must be unchanged. These are
            // the three relationships that testCreditRelationsForTransparentPB expects
            // getCreditRelationsBetween2Les to list when only the taker flag is true.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // takerPb→taker must stay put. For example, 2,000,000 before and 2,000,000 after gives
            // 0.
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
            // maker→taker, index 7, starts at 6,000,000 and should read 5,999,000.
            assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // takerPb→maker, index 8, starts at 7,000,000 and should read 6,999,000.
            assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 + ",aggregateLimitAfter8=" + aggregateLimitAfter8 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore8 - aggregateLimitAfter8 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 + ",aggregateLimitAfter9=" + aggregateLimitAfter9 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore9 - aggregateLimitAfter9) < CREDIT_CALCULATION_MINIMUM);

            // The daily checks follow the same selection: drops on 0, 7 and 8 only.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore6 - dailyLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 7 drops by 1,000 and index 9 stays unchanged, mirroring the aggregate
            // checks.
            assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 + ",dailyLimitAfter8=" + dailyLimitAfter8 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore8 - dailyLimitAfter8 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 + ",dailyLimitAfter9=" + dailyLimitAfter9 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore9 - dailyLimitAfter9) < CREDIT_CALCULATION_MINIMUM);

            // The undo uses the same legal entities and trade object as the take.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);   
            log("undoCwm.status=" + undoCwm.getStatus() + ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
            // The undo must succeed and, on the next line, must carry a limit collection.
            assertEquals("Message success status=" + undoCwm.getStatus(), undoCwm.getStatus(), MessageStatus.SUCCESS);     
            assertEquals("Dealing Limit Collection should not be empty.", (undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null), true);
            // A separate USD/CHF entry is taken from the undo message and compared with a new
            // query made after the undo.
            FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection)(undoCwm.getCreditLimitCollection())).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            // This query runs after the undo, so both sides reflect the restored state.
            DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit after undo=" + usdChfLimit1 + "queriedUsdChfLimitAfterUndo=" + usdChfQueriedLimit1);
            assertEquals("USD/CHF limit should be not null", (usdChfLimit1 != null), true);
            // Exact bid and offer equality for the post-undo entry.
            assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit=" + usdChfLimit1.getBidLimit(), Double.valueOf(usdChfLimit1.getBidLimit()), Double.valueOf(usdChfQueriedLimit1.getBidLimit()));
            assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit=" + usdChfLimit1.getOfferLimit(), Double.valueOf(usdChfLimit1.getOfferLimit()), Double.valueOf(usdChfQueriedLimit1.getOfferLimit()));

            // The undo snapshot of all ten relationships.
            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker,  spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker,  spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker,  spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker,  spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            // Each of the ten relationships must return to its before value, whether or not it
            // moved. Index 0, for example, goes back from 999,000 to 1,000,000.
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            // Indexes 6 to 9 are checked for restoration too, which catches an undo that releases
            // credit on a relationship the take never used.
            assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 + ",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 + ",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);

            // The daily restore checks cover the same ten relationships.
            assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1 )< CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 + ",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 + ",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter8=" + dailyLimitAfter8 + ",dailyLimitAfterUndo8=" + dailyLimitAfterUndo8 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore8 - dailyLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter9=" + dailyLimitAfter9 + ",dailyLimitAfterUndo9=" + dailyLimitAfterUndo9 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore9 - dailyLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);
        }
        catch (Exception e) {
            // Exceptions are printed and reported through fail(); the finally block still reverts
            // the flag and the links.
            e.printStackTrace();
            fail();
        } finally {
            // Reverts makerTpForTaker to true (and keeps takerTpForMaker true) before the links
            // are restored, so later tests start with both flags on.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);            
            // The flag commit comes before setPrimeBrokerSettings opens its own transaction.
            uow.commit();
            
            // Restores the six PB links removed in the body.
            setPrimeBrokerSettings();
        }
    }

    /**
     * Sets up prime broker credit relationships with different credit limits, disables prime brokerage credit for the
     * taker's trading party, then takes and undoes credit for a trade. The USD/CHF limit in the workflow message should
     * match the queried limit.
     */
    public void testPrimeBrokerageCreditFISideDisabledWithSubscriptions() {
        // Mirror of the LP-side test, with the taker's flag false and the maker's true. The take
        // must hit only maker→makerPb (5), taker→maker (6) and makerPb→taker (9). These match the
        // third case of testCreditRelationsForTransparentPB. Undo must restore all ten.
        try {
            
            /* Prepare test logic */
            
            // Initialize.
            init(fiUser);
            
            // Clean up any existing credit utilization events.
            removeExistingCreditUtilizationEvents(takerOrg);
            // The other three organizations are cleared as well, so every one of the ten
            // relationships starts without utilization.
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);
            
            // Base limits and offsets.
            double dailyLimit = 1000000.0;
            // Base limits and offsets of 1,000,000, giving the 1.0M to 6.0M chain values listed
            // below.
            double aggregateLimit = 1000000.0;
            double dailyLimitOffset = 1000000.0;
            double aggregateLimitOffset = 1000000.0;
            
            // Enable credit for all organizations and trading parties.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // All four organizations are enabled before the ten relationships.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            
            // All ten trading-party relationships are enabled, so any relationship that stays
            // unchanged does so because of the flags.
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
            
            // Disable prime brokerage credit used indicator for takerTpForMaker and enable it for makerTpForTaker.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is made editable for this unit of work.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            // Taker side off: the taker's credit is expected to go directly to the maker.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            // Maker side on: the maker's credit is expected to pass through makerPb.
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
            
            // Remove all the prime broker settings.
            removePrimeBrokerSettings();
            
            // Make USD the default credit limit currency for each organization/trading party combination.
            Currency usd = CurrencyFactory.getCurrency("USD");
            
            // Same five USD checks as the other tests.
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
            
            // takerPbOrg's relationship with makerPb is checked again, as elsewhere.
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
            
            /* Set credit aggregate and daily limits. */
                        
            // AGG_LIMIT T -> TPB : 1.0M, DL:1.0M
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            // The gross aggregate limit for taker→takerPb matches its daily limit: 1,000,000 each.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            
            // AGG_LIMIT TPB -> T : 2.0M, DL:2.0M
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset);
            // takerPb→taker: 1,000,000 + 1,000,000 = 2,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset);
            
            // AGG_LIMIT TPB->MPB : 3.0M, DL:3.0M
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*2));
            // takerPb→makerPb: 1,000,000 + 2 × 1,000,000 = 3,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*2));
            
            // AGG_LIMIT MPB -> TPB : 4.0M, DL:4.0M
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*3));
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*3));
            
            // AGG_LIMIT MPB -> M : 5.0M, DL:5.0M
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*4));
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*4));
            
            // AGG_LIMIT M -> MPB : 6.0M, DL:6.0M
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*5));
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*5));
            
            // Set TPB -> M
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*6));
            // takerPb→maker, index 8, gets 1,000,000 + 6 × 1,000,000 = 7,000,000 and is expected
            // to stay unchanged here.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*6));
            
            // MPB -> T
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*6));
            // makerPb→taker, index 9, also gets 7,000,000 and is one of the three relationships
            // expected to move.
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*6));
            
            // M -> T (bilateral directly between maker and taker).
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            
            // T -> M (bilateral directly between taker and maker).
            setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            
            // M -> T (bilateral directly between maker and taker).
            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, aggregateLimit);
            
            // T -> M (bilateral directly between taker and maker).
            setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, aggregateLimit);
                       
            // Subscribe.
            Collection<String> ccyPairs = new ArrayList<String>();
            // All four direct maker/taker limits above use aggregateLimit, 1,000,000, including
            // the daily ones. These are the same five subscription pairs as the other tests.
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");
            // The subscription is registered before the take.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);

            // Get subscriptions.
            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
            // The subscription lookup is logged and must not be null.
            log("subscriptions=" + subscriptions);
            assertEquals("Subscriptions should not be null.", subscriptions != null, true);
            
            // Set trade amount.
            double tradeAmt = 1000.0;
            
            /* Get all limits before trade. */
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Aggregate before values for indexes 0 to 9, using the index meanings of the LP-side
            // test.
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Daily before values in the same order.
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Daily indexes 6 to 9 extend the snapshot to the direct and cross relationships.
            double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Validate USD/CHF limit. Take credit.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate);   
            // A taker-side EUR/USD take of 1,000 in takerLe, makerLe order.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            // The take message must carry a limit collection with a non-null list of dealing
            // limits.
            assertEquals("Dealing Limit Collection should not be empty.", cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null, true);
            // The USD/CHF entry from the take message.
            FXDealingLimit usdChfLimit = ((FXDealingLimitCollection) cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF")); 
            // Fresh bilateral query in takerLe, makerLe order with false.
            DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);
            // Here the bid and offer values are passed as plain doubles rather than through
            // Double.valueOf as in the other tests.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(), usdChfLimit.getBidLimit(), usdChfQueriedLimit.getBidLimit());
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), usdChfLimit.getOfferLimit(), usdChfQueriedLimit.getOfferLimit());
            
            // Get all limits after the trade.
            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The after snapshot of all ten relationships.
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Daily after values, same order.
            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Verify that only the limits 5, 6 and 9 are reduced by the trade amount, for daily as well as for aggregate limits.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0-aggregateLimitAfter0)<CREDIT_CALCULATION_MINIMUM);
            // takerPb→taker, index 1, must read the same before and after, for example 2,000,000
            // both times.
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfter1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfter2)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfter3)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfter4)<CREDIT_CALCULATION_MINIMUM);
            // Index 5 starts at 6,000,000, so with no earlier utilization it should read 5,999,000
            // after the 1,000 take.
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfter5-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            // taker→maker, index 6, starts at 1,000,000 and should read 999,000.
            assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore6-aggregateLimitAfter6-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore7-aggregateLimitAfter7)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 + ",aggregateLimitAfter8=" + aggregateLimitAfter8 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore8-aggregateLimitAfter8)<CREDIT_CALCULATION_MINIMUM);        
            // makerPb→taker, index 9, starts at 7,000,000 and should read 6,999,000.
            assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 + ",aggregateLimitAfter9=" + aggregateLimitAfter9 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore9-aggregateLimitAfter9-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            
            // The daily checks follow the aggregate pattern: only 5, 6 and 9 carry tradeAmt.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0-dailyLimitAfter0)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1-dailyLimitAfter1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2-dailyLimitAfter2)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3-dailyLimitAfter3)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4-dailyLimitAfter4)<CREDIT_CALCULATION_MINIMUM);
            // Daily index 5 drops by tradeAmt, as its aggregate value does.
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5-dailyLimitAfter5-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore6-dailyLimitAfter6-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore7-dailyLimitAfter7)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 + ",dailyLimitAfter8=" + dailyLimitAfter8 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore8-dailyLimitAfter8)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 + ",dailyLimitAfter9=" + dailyLimitAfter9 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore9-dailyLimitAfter9-tradeAmt)<CREDIT_CALCULATION_MINIMUM);
            
            // Undo credit and validate limits.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            // The undo status is logged and then asserted.
            log("undoCwm.status=" + undoCwm.getStatus() + ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
            assertEquals("Message success status=" + undoCwm.getStatus(), undoCwm.getStatus(), MessageStatus.SUCCESS);
            assertEquals("Dealing Limit Collection should not be empty.", undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null, true);
            // The USD/CHF entry from the undo message, compared with a query made after the undo.
            FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection) undoCwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF")); 
            DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit after undo=" + usdChfLimit1 + "queriedUsdChfLimitAfterUndo=" + usdChfQueriedLimit1);
            assertEquals("USD/CHF limit should be not null", usdChfLimit1 != null, true);
            assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit=" + usdChfLimit1.getBidLimit(), usdChfLimit1.getBidLimit(), usdChfQueriedLimit1.getBidLimit());
            assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit=" + usdChfLimit1.getOfferLimit(), usdChfLimit1.getOfferLimit(), usdChfQueriedLimit1.getOfferLimit());
            
            // Get all limits after the undo.
            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The undo snapshot of all ten relationships.
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Verify that all daily and aggregate limits are back to their values before the trade.
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0-aggregateLimitAfterUndo0)<CREDIT_CALCULATION_MINIMUM);
            // Each relationship must return to its before value. Index 5 goes back from 5,999,000
            // to 6,000,000.
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfterUndo1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfterUndo2)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfterUndo3)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfterUndo4)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfterUndo5)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore6-aggregateLimitAfterUndo6)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore7-aggregateLimitAfterUndo7)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 + ",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore8-aggregateLimitAfterUndo8)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 + ",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore9-aggregateLimitAfterUndo9)<CREDIT_CALCULATION_MINIMUM);        
           
            // Daily values must likewise return to their before values.
            assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0-dailyLimitAfterUndo0)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1-dailyLimitAfterUndo1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2-dailyLimitAfterUndo2)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3-dailyLimitAfterUndo3)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4-dailyLimitAfterUndo4)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5-dailyLimitAfterUndo5)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 + ",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore6-dailyLimitAfterUndo6)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 + ",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore7-dailyLimitAfterUndo7)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitAfter8=" + dailyLimitAfter8 + ",dailyLimitAfterUndo8=" + dailyLimitAfterUndo8 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore8-dailyLimitAfterUndo8)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitAfter9=" + dailyLimitAfter9 + ",dailyLimitAfterUndo9=" + dailyLimitAfterUndo9 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore9-dailyLimitAfterUndo9)<CREDIT_CALCULATION_MINIMUM);        
        } catch (Exception e) { 
            // Exceptions are printed and reported through fail(); the finally block still runs.
            e.printStackTrace();
            fail();
        } finally {
            // Restore prime brokerage credit used indicator for both trading parties and the prime broker settings.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is made editable again so both flags can be set back to true.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
            // The links are restored after the flag commit.
            setPrimeBrokerSettings();
        }        
    }

	/**
	 * Neither side uses prime brokerage. All six chain limits are set to zero, and only the direct
	 * taker→maker and maker→taker limits are 1,000,000. A successful take must therefore move only
	 * indexes 6 and 7, the direct relationships, and leave the zero-limit chain untouched. Undo
	 * must restore all eight values.
	 */
	public void testPrimeBrokerageCreditBothDisabled() {
		
		try {
			// Superclass setup as fiUser, as in the other tests.
			init(fiUser);
			
			// Utilization is cleared on all four organizations, so the zero chain limits start
			// with no usage.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			// 1000.0 × 1000.0 = 1,000,000.
			double dailyLimit = 1000.0 * 1000.0;
			// The same 1,000,000 is used for the maker→taker limits below.
			double aggregateLimit = 1000.0 * 1000.0;
	
			// make sure credit is enabled at both levels, Org and TP
			
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			// The remaining organizations are enabled; credit must be on at both levels for the
			// direct take.
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			
			// The taker's direct and PB relationships are enabled.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			
			// Three relationships owned by takerPb are enabled, although their limits are zero or
			// unset.
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			
			// Three relationships owned by makerPb are enabled.
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
			
			// The maker's two relationships are enabled.
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);		
			
			// The USD checks come before the flags change in this test.
			Currency usd = CurrencyFactory.getCurrency("USD");
			
			// Same USD enforcement on the five chain relationships, even though their limits are
			// zero here.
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
			
			// takerPbOrg's relationship with makerPb is checked separately.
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
			// Every chain relationship gets 0.0 in both classifications. The assertions below
			// expect their available values not to move at all when the 1,000 trade is taken.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			// takerPb→taker: zero in both classifications.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			// takerPb→makerPb: zero.
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0);
			
			
			// taker→maker, index 6, gets 1,000,000 daily.
			setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			// The gross notional limit for taker→maker also uses dailyLimit; both variables hold
			// 1,000,000.
			setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);
			
			// maker→taker, index 7, gets 1,000,000 in both classifications.
			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, aggregateLimit);
			// The aggregate limit for maker→taker is the same 1,000,000.
			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
						
			
			// The 1,000 trade fits in the 1,000,000 direct limits but not in the zero chain
			// limits.
			double tradeAmt = 1000.0;
			
			// The before snapshot is taken before the flags are changed to false and before
			// removePrimeBrokerSettings. Both of those steps only write trading-party fields, not
			// limits or utilization. Indexes 0 to 5 are the chain and 6 and 7 the direct
			// relationships.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// Index 6 is taker→maker and index 7 is maker→taker. This test does not read indexes 8
			// and 9.
			double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);						
			double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			// Daily before values for the eight relationships.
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
			// TradingPartyC is made editable for the flag change.
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
			// Both flags are set to false in the same unit of work.
			registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
			TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
			registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
			uow.commit();
			
			// The links are detached after the flags are committed, as in the other tests.
			removePrimeBrokerSettings();
			
			// single leg trade - taker vs maker
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate);
			
			// Credit is taken in takerLe, makerLe order.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
			// The take must succeed even though every chain limit is zero.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
			
			// The after snapshot of all eight relationships.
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
								
			// The chain relationships must not move: with a zero limit, before and after must both
			// read the same value.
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
			// Only indexes 6 and 7, the direct relationships, drop by tradeAmt, from 1,000,000 to
			// 999,000. These are the two relationships testCreditRelationsForTransparentPB expects
			// when both flags are false.
			assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// maker→taker must drop by the same 1,000 as taker→maker.
			assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

			// Daily chain values must be unchanged as well.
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
			// Daily indexes 6 and 7 drop by tradeAmt, like the aggregate ones.
			assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore6 - dailyLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
						
			// The undo uses the same legal entities and trade.
			CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
			// The undo status is only logged here; the restore checks below compare every value
			// with its before value.
			log("Message status after undo credit=" + undoCwm.getStatus());

			// The undo snapshot of the eight relationships.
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
			
			// Each value must return to its before value; for the chain this simply means it never
			// changed.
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
			// Index 6 must return from 999,000 to 1,000,000.
			assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, 
					true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);

			// Daily values must likewise return to their before values.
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
			// Exceptions are printed and reported through fail().
			e.printStackTrace();
			fail();
		} finally {
			// Both flags were set to false in the body, so both are set back to true here before
			// the links are restored.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
			registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
			TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
			registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
			uow.commit();
			
			// The links go back after the flags are committed.
			setPrimeBrokerSettings();
		}
	}

    /**
     * The taker uses prime brokerage and the maker does not. Before trading, the test checks that
     * the bilateral USD/CHF limit equals the smallest of the three relationship limits on that
     * path. After the take it expects drops on indexes 0, 7 and 8, and after the undo a full
     * restore. Finally, isCreditEnabled must turn false when those three relationships are off and
     * true again once taker→takerPb alone is back on.
     */
    public void testSimplePrimeBrokerageCreditLPSideDisabled() {
        try {
            // Superclass setup as fiUser.
            init(fiUser);
            // Utilization is cleared on all four organizations.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // These 1,000,000 values only scale some limits below; most relationships get a
            // literal 100,000.
            double dailyLimit = 1000000;
            double aggregateLimit = 1000000;

            // isEnabled is true throughout and feeds the fourteen setCreditEnabled calls below.
            boolean isEnabled = true;
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerPbOrg, isEnabled);
            // The ten trading-party relationships, written with explicit this.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForMaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMakerPb, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForTaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerPbOrg, this.makerPbTpForMaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerPbOrg, this.makerPbTpForTaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerPbOrg, this.makerPbTpForTakerPb, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForMakerPb, isEnabled);

            // 移除prime broker设置
            removePrimeBrokerSettings();

            // The USD checks run before any limit is set in this test.
            Currency usd = CurrencyFactory.getCurrency("USD");
            // The same five chain relationships are checked, with limitCcy reassigned each time.
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.takerOrg, this.takerPbOrg, this.takerTpForTakerPb);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.takerOrg, usd);
                this.creditAdminSvc.reinitialize(this.takerOrg);
            }
            // takerPb→taker: reset the takerPbOrg default if needed.
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.takerPbOrg, this.takerOrg, this.takerPbTpForTaker);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.takerPbOrg, usd);
                this.creditAdminSvc.reinitialize(this.takerPbOrg);
            }
            // takerPbOrg's relationship with makerPb is checked too.
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.takerPbOrg, this.makerPbOrg, this.takerPbTpForMakerPb);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.takerPbOrg, usd);
                this.creditAdminSvc.reinitialize(this.takerPbOrg);
            }
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.makerPbOrg, this.takerPbOrg, this.makerPbTpForTakerPb);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.makerPbOrg, usd);
                this.creditAdminSvc.reinitialize(this.makerPbOrg);
            }
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.makerOrg, this.makerPbOrg, this.makerTpForMakerPb);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.makerOrg, usd);
                this.creditAdminSvc.reinitialize(this.makerOrg);
            }

            // 设定信用规则.
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            // Most relationships get 100,000, while makerPb→maker gets 3,000,000, maker→makerPb
            // 2,000,000 and taker→maker 1,000,000. The three relationships on the taker-PB path,
            // taker→takerPb, takerPb→maker and maker→taker, are all 100,000.
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            // takerPb→taker: 100,000 in both classifications.
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            // makerPb→maker: 1,000,000 × 3 = 3,000,000.
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit * 3);
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit * 3);

            // maker→makerPb: 1,000,000 × 2 = 2,000,000.
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit * 2);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit * 2);

            // taker→maker: 1,000,000 daily.
            setCalcAndLimit(this.takerOrg, this.takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            // The gross notional limit for taker→maker also uses dailyLimit, 1,000,000.
            setCalcAndLimit(this.takerOrg, this.takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);

            // maker→taker, on the taker-PB path: 100,000.
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            // takerPb→maker, on the taker-PB path: 100,000.
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            // makerPb→taker: 100,000; not on the path for these flags.
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            // The 1,000 trade fits within every 100,000 limit.
            double tradeAmt = 1000;

            // check credit
            // check aggregate limit
            double aggregateLimitBefore0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The before snapshot of indexes 0 to 9, with the same meanings as in the subscription
            // tests.
            double aggregateLimitBefore1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Indexes 6 to 9: taker for maker, maker for taker, takerPb for maker, makerPb for
            // taker.
            double aggregateLimitBefore6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // check daily limit
            double dailyLimitBefore0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Daily before values for the same ten relationships.
            double dailyLimitBefore1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // 设置takerTpForMaker和makerTpForTaker的prime broker是否使用信用.
            UnitOfWork uow = this.getPersistenceSession().acquireUnitOfWork();
            // The flags are changed after the before snapshot but before the limit queries and the
            // take.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty newTakerTpForMaker = (TradingParty) uow.registerObject(this.takerTpForMaker);
            // Taker side on.
            newTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty newMakerTpForTaker = (TradingParty) uow.registerObject(this.makerTpForTaker);
            // Maker side off.
            newMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
            // Committed before the limit queries, so those queries see the new flags.
            uow.commit();

            // CHF is the second currency of the USD/CHF pair used in the limit queries below.
            Currency chf = CurrencyFactory.getCurrency("CHF");
            //校验可用信用额度
            DealingLimit dealingLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.takerLe, this.makerLe, this.spotDate, usd, chf, false);
            // Queries taker→takerPb with the provider legal entity, its trading party and the
            // counterparty organization, for the same date, pair and flag as the bilateral query.
            DealingLimit takerCreditForTakerPb = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(this.takerLe, this.takerTpForTakerPb, this.takerPbOrg, this.spotDate, usd, chf, false);
            // takerPb→maker, queried through the taker PB's legal entity.
            DealingLimit takerPbCreditForMaker = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(this.takerPbLe, this.takerPbTpForMaker, this.makerOrg, this.spotDate, usd, chf, false);
            // maker→taker, queried through the maker's legal entity.
            DealingLimit makerCreditForTaker = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(this.makerLe, this.makerTpForTaker, this.takerOrg, this.spotDate, usd, chf, false);
            // Logs all four limits, so a mismatch in the min-of-three check can be traced to one
            // relationship.
            log("dealingLimit=" + dealingLimit + ",takerCreditForTakerPb=" + takerCreditForTakerPb + ",takerPbCreditForMaker=" + takerPbCreditForMaker + ",makerCreditForTaker" + makerCreditForTaker);
            // Two nested ternaries give the minimum of three. If the bids were 100,000, 80,000 and
            // 90,000, the first ternary picks 80,000 and the second keeps it, since 80,000 is not
            // above 90,000. Equal values pass through unchanged.
            double minBidLimit = takerCreditForTakerPb.getBidLimit() > takerPbCreditForMaker.getBidLimit() ? takerPbCreditForMaker.getBidLimit() : takerCreditForTakerPb.getBidLimit();
            // Second step of the bid minimum: compare with the maker→taker bid.
            minBidLimit = minBidLimit > makerCreditForTaker.getBidLimit() ? makerCreditForTaker.getBidLimit() : minBidLimit;
            // The offer minimum is computed the same way as the bid minimum.
            double minOfferLimit = takerCreditForTakerPb.getOfferLimit() > takerPbCreditForMaker.getOfferLimit() ? takerPbCreditForMaker.getOfferLimit() : takerCreditForTakerPb.getOfferLimit();
            minOfferLimit = minOfferLimit > makerCreditForTaker.getOfferLimit() ? makerCreditForTaker.getOfferLimit() : minOfferLimit;
            // The bilateral bid must equal the minimum exactly, with no tolerance.
            this.assertEquals("bid limit should be equal to min of three limits.", Double.valueOf(dealingLimit.getBidLimit()), Double.valueOf(minBidLimit));
            // The bilateral offer must equal the offer minimum exactly.
            this.assertEquals("offer limit should be equal to min of three limits.", Double.valueOf(dealingLimit.getOfferLimit()), Double.valueOf(minOfferLimit));

            // check trade is allowed as credit available
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", this.takerOrg, this.takerTpForMaker, this.bidRates[0], this.spotDate);

            // Taken after the bilateral limit check, with the same legal-entity order.
            CreditWorkflowMessage cwm = this.creditMgr.takeBilateralCredit(this.takerLe, this.makerLe, trade);
            // The take must succeed; no limit collection is checked in this test.
            this.assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // check credit after taking the credit
            double aggregateLimitAfter0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The after snapshot of all ten relationships.
            double aggregateLimitAfter1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // Daily after values.
            double dailyLimitAfter0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // verify aggregate limit after taking
            this.assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            // takerPb→taker, index 1, must not move, because the taker-PB path goes to the maker
            // directly.
            this.assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6) < this.CREDIT_CALCULATION_MINIMUM);
            // maker→taker, index 7, starts at 100,000 and should read 99,000.
            this.assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            // takerPb→maker, index 8, starts at 100,000 and should read 99,000.
            this.assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 + ",aggregateLimitAfter8=" + aggregateLimitAfter8 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore8 - aggregateLimitAfter8 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 + ",aggregateLimitAfter9=" + aggregateLimitAfter9 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore9 - aggregateLimitAfter9) < this.CREDIT_CALCULATION_MINIMUM);

            // verify daily limit after taking
            this.assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            // Daily checks with the same selection: drops on 0, 7 and 8 only.
            this.assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore6 - dailyLimitAfter6) < this.CREDIT_CALCULATION_MINIMUM);
            // Daily index 7 drops by tradeAmt.
            this.assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            // Daily index 8 drops by tradeAmt.
            this.assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 + ",dailyLimitAfter8=" + dailyLimitAfter8 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore8 - dailyLimitAfter8 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 + ",dailyLimitAfter9=" + dailyLimitAfter9 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore9 - dailyLimitAfter9) < this.CREDIT_CALCULATION_MINIMUM);

            // undo
            CreditWorkflowMessage undoCwm = this.creditMgr.undoBilateralCredit(this.takerLe, this.makerLe, trade);
            // The status is logged and then asserted as SUCCESS on the next line.
            log("Message status after undo credit=" + undoCwm.getStatus());
            // A boolean comparison is used here instead of comparing the status values directly.
            this.assertEquals("Message status after undo credit should be success.", undoCwm.getStatus() == MessageStatus.SUCCESS, true);

            // The undo snapshot of the ten relationships.
            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // Daily undo values.
            double dailyLimitAfterUndo0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // verify aggregate limit after undo
            this.assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < this.CREDIT_CALCULATION_MINIMUM);
            // Each value must return to its before value.
            this.assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 + ",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 + ",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < this.CREDIT_CALCULATION_MINIMUM);

            // verify daily limit after undo
            this.assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < this.CREDIT_CALCULATION_MINIMUM);
            // The daily values must return to their before values too.
            this.assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 + ",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 + ",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter8=" + dailyLimitAfter8 + ",dailyLimitAfterUndo8=" + dailyLimitAfterUndo8 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore8 - dailyLimitAfterUndo8) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter9=" + dailyLimitAfter9 + ",dailyLimitAfterUndo9=" + dailyLimitAfterUndo9 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore9 - dailyLimitAfterUndo9) < this.CREDIT_CALCULATION_MINIMUM);
            // 禁用信用后校验双边credit是否可用.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, false);
            // With taker→takerPb switched off above, this switches off the other two relationships
            // on the taker-PB path used by the take.
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, false);
            // maker→taker is the third relationship on the path.
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, false);
            // With all three path relationships off, isCreditEnabled for the pair is expected to
            // be false.
            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(this.takerLe, this.makerLe);
            log("enabled1=" + enabled1);
            // The assertion requires false; the message text is informational only.
            this.assertEquals("enabled1 should be true. enabled1=" + enabled1, enabled1, false);
            // Re-enabling only taker→takerPb is expected to make isCreditEnabled true again, while
            // takerPb→maker and maker→taker stay off.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, true);
            // The second check runs with one of the three path relationships enabled.
            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(this.takerLe, this.makerLe);
            log("enabled2=" + enabled2);
            this.assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);
            // Restores the remaining two inside the try. The finally block repeats all three, so
            // they are back on even if something above throws.
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, true);
        } catch (Exception e) {
            // Exceptions are printed and reported through fail().
            e.printStackTrace();
            fail();
        } finally {
            // Re-enables the three path relationships whether or not the body reached its own
            // restore.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, true);
            // The flags are left as the body set them, taker true and maker false. Only the PB
            // links are restored.
            setPrimeBrokerSettings();
        }
    }
    /**
     * Same flag setup as the previous test, but with taker→takerPb credit disabled from the start.
     * It checks only that the take and the undo both report SUCCESS, then repeats the
     * isCreditEnabled checks on the taker-PB path.
     */
    public void testSimplePrimeBrokerageUndoCreditLPSideDisabled(){

        try {
            // Superclass setup as fiUser.
            init(fiUser);

            // Utilization is cleared on all four organizations.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // These values only scale the makerPb→maker and maker→makerPb limits and the
            // taker→maker limit.
            double dailyLimit = 1000000d;
            double aggregateLimit = 1000000d;

            // Organization-level enablement comes first.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            // taker→takerPb starts disabled in this test; every other relationship is enabled.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
            // The remaining trading-party relationships are enabled.
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);

            // Force removal of existing prime broker settings
            removePrimeBrokerSettings();

            // USD is enforced as in the other tests.
            Currency usd = CurrencyFactory.getCurrency("USD");

            // The taker→takerPb currency is checked even though that relationship is disabled.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if(!limitCcy0.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }

            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if(!limitCcy1.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if(!limitCcy2.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if(!limitCcy3.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }

            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if(!limitCcy4.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }

            // Limits match the previous test: 100,000 on the taker-PB path and on the PB-to-PB
            // relationships.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);

            // takerPb→taker and takerPb→makerPb: 100,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);
            // makerPb→maker: 3,000,000.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit * 3);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit * 3);

            // maker→makerPb: 2,000,000.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit * 2);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit * 2);

            // taker→maker: 1,000,000 in both classifications.
            setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);

            // maker→taker: 100,000.
            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);

            // takerPb→maker: 100,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);

            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);


            // No before or after limits are read in this test; tradeAmt is used only to build the
            // trade.
            double tradeAmt = 1000d;

            // Bilateral credit workflow
            //
            // Setting prime broker flag manually
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is made editable for the flag change.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
            // Taker side on.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
            // Maker side off, the same as in testSimplePrimeBrokerageCreditLPSideDisabled.
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
            // Committed before the trade is prepared.
            uow.commit();

            // A taker-side EUR/USD single-leg trade, as in the other tests.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
                    takerOrg, takerTpForMaker, bidRates[0], spotDate);

            // The take is made while taker→takerPb is disabled.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);

            // The take must report SUCCESS even with taker→takerPb disabled.
            assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // The undo runs straight after the take, with no limit reads in between.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());
            // The undo must report SUCCESS.
            assertEquals("Message status after undo credit should be success.", (undoCwm.getStatus() == MessageStatus.SUCCESS), true);

            // taker→takerPb is already off from setup; this call keeps it so, and the next two
            // switch off the rest of the taker-PB path.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, false);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, false);

            // With the three path relationships off, isCreditEnabled is expected to be false.
            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled1="+enabled1);
            // The assertion requires false.
            assertEquals("enabled1 should be false. enabled1="+ enabled1, enabled1, false);

            // Re-enabling taker→takerPb alone is expected to make isCreditEnabled true.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

            // Second check, with one path relationship enabled.
            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled2="+enabled2);
            assertEquals("enabled2 should be true. enabled2="+ enabled2, enabled2, true);

            // The remaining two path relationships are re-enabled inside the try.
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

        }
        catch(Exception e){
            // Exceptions are printed and reported through fail().
            e.printStackTrace();
            fail();
        }
        finally {
            // Turns all three path relationships back on, including taker→takerPb, which this test
            // began with off.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            // The flags are left as the body set them; only the PB links are restored.
            setPrimeBrokerSettings();
        }

    } 
	
    // takes and undoes bilateral credit between taker and maker with prime brokers set up on both
    // sides, checks the available limits of every relationship, then checks credit enablement.
    public void testSimplePrimeBrokerageCreditFISideDisabled() {

        // The taker's flag is false and the maker's true, so the path is maker→makerPb,
        // makerPb→taker and taker→maker. The bilateral USD/CHF limit must be the minimum of those
        // three. The take must drop indexes 5, 6 and 9, and undo must restore all ten. Disabling
        // the three path relationships must make isCreditEnabled false, until maker→makerPb alone
        // is re-enabled.
        try {

            // Superclass setup as fiUser.
            init(fiUser);

            // remove existing credit utilization events.
            removeExistingCreditUtilizationEvents(takerOrg);
            // Utilization is cleared on the remaining three organizations.
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // These two values only scale limits below: makerPb→maker gets 3,000,000,
            // maker→makerPb 2,000,000 and taker→maker 1,000,000. The traded amount is tradeAmount,
            // 1,000.
            final double tradeAmountBase = 1000000;
            // tradeAmountTerm scales the gross notional limits, while tradeAmountBase scales the
            // daily ones.
            final double tradeAmountTerm = 1000000;

            // 1. enabled the relationship
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Organization-level enablement for the other three organizations.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            // The ten trading-party relationships.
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

            // remove previous setting for prime broker
            removePrimeBrokerSettings();


            //┌────────────────────────────────────────────────────────┐
            //│ set limit currency for the orgs involved in this test. │
            //└────────────────────────────────────────────────────────┘
            // so we configure limit currency to USD for all related orgs
            Currency usd = CurrencyFactory.getCurrency("USD");

            // The same five USD checks as the other tests.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(
                takerOrg, takerPbOrg, takerTpForTakerPb);
            if (!limitCcy0.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }

            // takerPb→taker currency check.
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(
                takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy1.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(
                takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if (!limitCcy2.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(
                makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if (!limitCcy3.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }

            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(
                makerOrg, makerPbOrg, makerTpForMakerPb);
            if (!limitCcy4.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }



            //┌─────────────────────────────────────────┐
            //│ 2. set maximum limit for each bilateral │
            //└─────────────────────────────────────────┘
            // set for takerOrg, takerTpForTakerPb.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            // taker→takerPb: 100,000 in both classifications; not on the path for these flags.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            // set for takerPbOrg, takerPbTpForTaker.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            // takerPb→taker: 100,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            // set for takerPbOrg, takerPbTpForMakerPb.
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            // set for makerPbOrg, makerPbTpForTakerPb.
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            // set for makerPbOrg, makerPbTpForMaker.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, tradeAmountBase  * 3);
            // makerPb→maker gross notional: 1,000,000 × 3 = 3,000,000.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, tradeAmountTerm * 3);

            // set for makerOrg, makerTpForMakerPb.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, tradeAmountBase  * 2);
            // maker→makerPb, on the path: 2,000,000 in both classifications.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, tradeAmountTerm * 2);

            // set for takerOrg, takerTpForMaker.
            setCalcAndLimit(takerOrg, takerTpForMaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, tradeAmountBase);
            // taker→maker, on the path: 1,000,000 in both classifications.
            setCalcAndLimit(takerOrg, takerTpForMaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, tradeAmountTerm);


            // set for makerOrg, makerTpForTaker.
            setCalcAndLimit(makerOrg, makerTpForTaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            // maker→taker: 100,000; not on the path.
            setCalcAndLimit(makerOrg, makerTpForTaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);


            // set for takerPbOrg, takerPbTpForMaker.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            // takerPb→maker: 100,000; not on the path.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);


            // set for makerPbOrg, makerPbTpForTaker.
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            // makerPb→taker, on the path: 100,000, the smallest of the three path limits.
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);


            // tradeAmount, 1,000, fits within every limit set above.
            double tradeAmount = 1000.0;


            // get available limits b4.
            double aggregateLimit_b4_0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The before snapshot of indexes 0 to 9, with the meanings used in the other tests.
            double aggregateLimit_b4_1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_b4_2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_b4_3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_b4_4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_b4_5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_b4_6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_b4_7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_b4_8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_b4_9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // get available limits b4.
            double dailyLimit_b4_0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Daily before values.
            double dailyLimit_b4_1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_b4_2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_b4_3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_b4_4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_b4_5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_b4_6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_b4_7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_b4_8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_b4_9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            //┌──────────────────────────────────────────────────────┐
            //│ set prime brokerage credit usage on the taker and    │
            //│ maker trading parties                                │
            //└──────────────────────────────────────────────────────┘
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is made editable for the flag change.
            uow.removeReadOnlyClass(TradingPartyC.class);
            // The working copy of takerTpForMaker is edited, not the field itself.
            TradingParty takerTp = (TradingParty) uow.
                registerObject(takerTpForMaker);
            // Taker side off.
            takerTp.setPrimeBrokerageCreditUsed(false);
            TradingParty makerTp = (TradingParty) uow.
                registerObject(makerTpForTaker);
            // Maker side on.
            makerTp.setPrimeBrokerageCreditUsed(true);
            // Committed before the limit queries.
            uow.commit();


            //┌──────────────────────────────────────────────────────┐
            //│ check limits set from the org-org, TP-TP, and the PB │
            //└──────────────────────────────────────────────────────┘
            Currency baseCurrency = CurrencyFactory.getCurrency("CHF");
            // The pair arguments are usd then baseCurrency, which holds CHF, so this is the same
            // USD/CHF query as in the LP-side test.
            DealingLimit dealingLimit = CreditUtilizationManagerC.getInstance().
                getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, usd, baseCurrency,  false);

            // available credit limit between maker and prime broker
            DealingLimit makerCreditForMakerPb = CreditUtilizationManagerC.getInstance().
                getAvailableBaseCurrencyCreditLimit(
                    makerLe, makerTpForMakerPb, makerPbOrg, spotDate, usd, baseCurrency, false);

            // available credit limit between prime broker and taker
            DealingLimit makerPbCreditForTaker = CreditUtilizationManagerC.getInstance().
                getAvailableBaseCurrencyCreditLimit(
                    makerPbLe, makerPbTpForTaker, takerOrg, spotDate, usd, baseCurrency, false);

            // available credit limit between taker and maker
            DealingLimit takerCreditForMaker = CreditUtilizationManagerC.getInstance().
                getAvailableBaseCurrencyCreditLimit(
                    takerLe, takerTpForMaker, makerOrg, spotDate, usd, baseCurrency, false);

            // Logs the bilateral limit and the three path limits used in the minimum below.
            log("dealingLimit=" + dealingLimit 
                + ",makerCreditForMakerPb=" + makerCreditForMakerPb
                + ",makerPbCreditForTaker=" + makerPbCreditForTaker
                + ",takerCreditForMaker" + takerCreditForMaker);

            // The minimum of the first two path bids, maker→makerPb and makerPb→taker.
            double bidLimit_0 = 
                makerCreditForMakerPb.getBidLimit() > makerPbCreditForTaker.getBidLimit()
                ? makerPbCreditForTaker.getBidLimit() : makerCreditForMakerPb.getBidLimit();
            // Folds in the taker→maker bid. For example, bids of 2,000,000, 100,000 and 1,000,000
            // give 100,000 after the first step and still 100,000 after this one.
            double bidLimit_1 = 
                bidLimit_0 > takerCreditForMaker.getBidLimit() ? takerCreditForMaker.getBidLimit(): bidLimit_0;

            // The same two-step minimum for the offer side.
            double offerLimit_0 = 
                makerCreditForMakerPb.getOfferLimit() > makerPbCreditForTaker.getOfferLimit()
                ? makerPbCreditForTaker.getOfferLimit() : makerCreditForMakerPb.getOfferLimit();
            // Second step of the offer minimum.
            double offerLimit_1 = 
                offerLimit_0 > takerCreditForMaker.getOfferLimit() ? takerCreditForMaker.getOfferLimit(): offerLimit_0;

            // the bilateral dealing limit is the minimum of the three limits above.
            assertEquals(
                "bid limit should be equal to min of three limits.",
                Double.valueOf(dealingLimit.getBidLimit()),
                Double.valueOf(bidLimit_1)
            );

            // The bilateral offer must equal the offer minimum exactly.
            assertEquals(
                "offer limit should be equal to min of three limits.",
                Double.valueOf(dealingLimit.getOfferLimit()),
                Double.valueOf(offerLimit_1)
            );


            // A taker-side EUR/USD trade of 1,000.
            Trade trade = prepareSingleLegTrade( 
                tradeAmount, true, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate);

            // take credit
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);

            // assert success for taking credit.
            assertEquals(
                "Message success status=" + cwm.getStatus(), 
                cwm.getStatus(), 
                MessageStatus.SUCCESS);

            // get available limits after.
            double aggregateLimit_after_0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The after snapshot of all ten relationships.
            double aggregateLimit_after_1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // get available limits after.
            double dailyLimit_after_0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Daily after values.
            double dailyLimit_after_1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // assert credit utilization/available credit change
            // after credit is transfered through prime broker.
            assertEquals(
                "aggregateLimitBefore0=" + aggregateLimit_b4_0 
                + ",aggregateLimitAfter0=" + aggregateLimit_after_0 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_0 - aggregateLimit_after_0) < CREDIT_CALCULATION_MINIMUM);
            // takerPb→taker, index 1, must not move for these flags.
            assertEquals(
                "aggregateLimitBefore1=" + aggregateLimit_b4_1 
                + ",aggregateLimitAfter1=" + aggregateLimit_after_1 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_1 - aggregateLimit_after_1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitBefore2=" + aggregateLimit_b4_2 
                + ",aggregateLimitAfter2=" + aggregateLimit_after_2 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_2 - aggregateLimit_after_2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitBefore3=" + aggregateLimit_b4_3 
                + ",aggregateLimitAfter3=" + aggregateLimit_after_3 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_3 - aggregateLimit_after_3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitBefore4=" + aggregateLimit_b4_4 
                + ",aggregateLimitAfter4=" + aggregateLimit_after_4 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_4 - aggregateLimit_after_4) < CREDIT_CALCULATION_MINIMUM);
            // Index 5, maker→makerPb, starts at 2,000,000, so with no earlier utilization it
            // should read 1,999,000 after the take.
            assertEquals(
                "aggregateLimitBefore5=" + aggregateLimit_b4_5 
                + ",aggregateLimitAfter5=" + aggregateLimit_after_5 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_5 - aggregateLimit_after_5 - tradeAmount) < 
                CREDIT_CALCULATION_MINIMUM);
            // taker→maker, index 6, starts at 1,000,000 and should read 999,000.
            assertEquals(
                "aggregateLimitBefore6=" + aggregateLimit_b4_6 
                + ",aggregateLimitAfter6=" + aggregateLimit_after_6 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_6 - aggregateLimit_after_6 - tradeAmount) < 
                CREDIT_CALCULATION_MINIMUM);
            // maker→taker, index 7, must not move. The maker's credit goes through makerPb
            // instead.
            assertEquals(
                "aggregateLimitBefore7=" + aggregateLimit_b4_7 
                + ",aggregateLimitAfter7=" + aggregateLimit_after_7 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_7 - aggregateLimit_after_7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitBefore8=" + aggregateLimit_b4_8 
                + ",aggregateLimitAfter8=" + aggregateLimit_after_8 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_8 - aggregateLimit_after_8) < CREDIT_CALCULATION_MINIMUM);
            // makerPb→taker, index 9, starts at 100,000 and should read 99,000.
            assertEquals(
                "aggregateLimitBefore9=" + aggregateLimit_b4_9 
                + ",aggregateLimitAfter9=" + aggregateLimit_after_9 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_9 - aggregateLimit_after_9 - tradeAmount) < 
                CREDIT_CALCULATION_MINIMUM);

            // The daily checks use the same selection: drops on 5, 6 and 9 only.
            assertEquals(
                "dailyLimitBefore0=" + dailyLimit_b4_0 
                + ",dailyLimitAfter0=" + dailyLimit_after_0 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_0 - dailyLimit_after_0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitBefore1=" + dailyLimit_b4_1 
                + ",dailyLimitAfter1=" + dailyLimit_after_1 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_1 - dailyLimit_after_1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitBefore2=" + dailyLimit_b4_2 
                + ",dailyLimitAfter2=" + dailyLimit_after_2 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_2 - dailyLimit_after_2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitBefore3=" + dailyLimit_b4_3 
                + ",dailyLimitAfter3=" + dailyLimit_after_3 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_3 - dailyLimit_after_3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitBefore4=" + dailyLimit_b4_4 
                + ",dailyLimitAfter4=" + dailyLimit_after_4 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_4 - dailyLimit_after_4) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 5 drops by tradeAmount.
            assertEquals(
                "dailyLimitBefore5=" + dailyLimit_b4_5 
                + ",dailyLimitAfter5=" + dailyLimit_after_5 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_5 - dailyLimit_after_5 - tradeAmount) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 6 drops by tradeAmount.
            assertEquals(
                "dailyLimitBefore6=" + dailyLimit_b4_6 
                + ",dailyLimitAfter6=" + dailyLimit_after_6 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_6 - dailyLimit_after_6 - tradeAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitBefore7=" + dailyLimit_b4_7 
                + ",dailyLimitAfter7=" + dailyLimit_after_7 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_7 - dailyLimit_after_7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitBefore8=" + dailyLimit_b4_8 
                + ",dailyLimitAfter8=" + dailyLimit_after_8 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_8 - dailyLimit_after_8) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 9 drops by tradeAmount.
            assertEquals(
                "dailyLimitBefore9=" + dailyLimit_b4_9 
                + ",dailyLimitAfter9=" + dailyLimit_after_9 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_9 - dailyLimit_after_9 - tradeAmount) < CREDIT_CALCULATION_MINIMUM);

            // undo transfer
            CreditWorkflowMessage undoCreditMsg = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            // The undo status is only logged; restoration is judged from the limits.
            log("Message status after undo credit=" + undoCreditMsg.getStatus());

            // get available limits after.
            double aggregateLimit_after_undo_0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The undo snapshot of aggregate values.
            double aggregateLimit_after_undo_1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_undo_2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_undo_3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_undo_4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_undo_5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_undo_6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_undo_7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_undo_8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimit_after_undo_9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // get available limits after.
            double dailyLimit_after_undo_0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // The undo snapshot of daily values.
            double dailyLimit_after_undo_1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_undo_2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_undo_3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_undo_4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_undo_5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_undo_6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_undo_7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_undo_8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit_after_undo_9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // assert credit utilization.
            assertEquals(
                "aggregateLimitAfter0=" + aggregateLimit_after_0 
                + ",aggregateLimitAfterUndo0=" + aggregateLimit_after_undo_0 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_0 - aggregateLimit_after_undo_0) < 
                CREDIT_CALCULATION_MINIMUM);

            // Each value must equal its before value within tolerance.
            assertEquals(
                "aggregateLimitAfter1=" + aggregateLimit_after_1 
                + ",aggregateLimitAfterUndo1=" + aggregateLimit_after_undo_1 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_1 - aggregateLimit_after_undo_1) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitAfter2=" + aggregateLimit_after_2 
                + ",aggregateLimitAfterUndo2=" + aggregateLimit_after_undo_2 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_2 - aggregateLimit_after_undo_2) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitAfter3=" + aggregateLimit_after_3 
                + ",aggregateLimitAfterUndo3=" + aggregateLimit_after_undo_3 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_3 - aggregateLimit_after_undo_3) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitAfter4=" + aggregateLimit_after_4 
                + ",aggregateLimitAfterUndo4=" + aggregateLimit_after_undo_4 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_4 - aggregateLimit_after_undo_4) < 
                CREDIT_CALCULATION_MINIMUM);
            // Index 5 must be back from 1,999,000 to 2,000,000.
            assertEquals(
                "aggregateLimitAfter5=" + aggregateLimit_after_5 
                + ",aggregateLimitAfterUndo5=" + aggregateLimit_after_undo_5 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_5 - aggregateLimit_after_undo_5) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitAfter6=" + aggregateLimit_after_6 
                + ",aggregateLimitAfterUndo6=" + aggregateLimit_after_undo_6 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_6 - aggregateLimit_after_undo_6) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitAfter7=" + aggregateLimit_after_7 
                + ",aggregateLimitAfterUndo7=" + aggregateLimit_after_undo_7 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_7 - aggregateLimit_after_undo_7) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitAfter8=" + aggregateLimit_after_8 
                + ",aggregateLimitAfterUndo8=" + aggregateLimit_after_undo_8 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_8 - aggregateLimit_after_undo_8) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "aggregateLimitAfter9=" + aggregateLimit_after_9 
                + ",aggregateLimitAfterUndo9=" + aggregateLimit_after_undo_9 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(aggregateLimit_b4_9 - aggregateLimit_after_undo_9) < 
                CREDIT_CALCULATION_MINIMUM);

            // Daily values must also be restored.
            assertEquals(
                "dailyLimitAfter0=" + dailyLimit_after_0 
                + ",dailyLimitAfterUndo0=" + dailyLimit_after_undo_0 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_0 - dailyLimit_after_undo_0) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter1=" + dailyLimit_after_1 
                + ",dailyLimitAfterUndo1=" + dailyLimit_after_undo_1 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_1 - dailyLimit_after_undo_1) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter2=" + dailyLimit_after_2 
                + ",dailyLimitAfterUndo2=" + dailyLimit_after_undo_2 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_2 - dailyLimit_after_undo_2) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter3=" + dailyLimit_after_3 
                + ",dailyLimitAfterUndo3=" + dailyLimit_after_undo_3 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_3 - dailyLimit_after_undo_3) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter4=" + dailyLimit_after_4 
                + ",dailyLimitAfterUndo4=" + dailyLimit_after_undo_4 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_4 - dailyLimit_after_undo_4) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter5=" + dailyLimit_after_5 
                + ",dailyLimitAfterUndo5=" + dailyLimit_after_undo_5 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_5 - dailyLimit_after_undo_5) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter6=" + dailyLimit_after_6 
                + ",dailyLimitAfterUndo6=" + dailyLimit_after_undo_6 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_6 - dailyLimit_after_undo_6) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter7=" + dailyLimit_after_7 
                + ",dailyLimitAfterUndo7=" + dailyLimit_after_undo_7 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_7 - dailyLimit_after_undo_7) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter8=" + dailyLimit_after_8 
                + ",dailyLimitAfterUndo8=" + dailyLimit_after_undo_8 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_8 - dailyLimit_after_undo_8) < 
                CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                "dailyLimitAfter9=" + dailyLimit_after_9 
                + ",dailyLimitAfterUndo9=" + dailyLimit_after_undo_9 
                + ",tradeAmt=" + tradeAmount,
                true, 
                Math.abs(dailyLimit_b4_9 - dailyLimit_after_undo_9) < 
                CREDIT_CALCULATION_MINIMUM);

            //┌─────────────────────────────────────────────┐
            //│ disable credit for the maker to taker side  │
            //└─────────────────────────────────────────────┘
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, false);
            // Together with the call above, this disables two of the three path relationships;
            // taker→maker is the third.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, false);

            // *** validate ***

            boolean enabled1 = CreditUtilizationManagerC.getInstance().
                isCreditEnabled(takerLe, makerLe);
            // Logged, then asserted false on the next statement.
            log("enabled1=" + enabled1);
            // With all three path relationships off, isCreditEnabled must be false.
            assertEquals(
                "enabled1 should be false. enabled1=" + enabled1,
                enabled1,
                false);

            // Only maker→makerPb is re-enabled before the second check.
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);

            // The second check runs with maker→makerPb back on and the other two still off.
            boolean enabled2 = CreditUtilizationManagerC.getInstance().
                isCreditEnabled(takerLe, makerLe);
            log("enabled2=" + enabled2);
            // The test expects this to be true.
            assertEquals(
                "enabled2 should be true. enabled2=" + enabled2,
                enabled2,
                true);

            // The remaining two path relationships are restored inside the try.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);


        } catch (Exception e) { 
            // Exceptions are printed and reported through fail().
            e.printStackTrace();
            fail();        

        } finally {

            // enabled the relationship
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            // Re-enables the three path relationships whether or not the body reached its own
            // restore.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);

            // set back the original setting for prime broker
            setPrimeBrokerSettings();
        }
    }

    /**
     * Runs the shared cover-trade scenario with bCreateTransaction true, so the utilization update
     * runs inside an IdcTransaction that the scenario opens and commits.
     */
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPBExternalTx () {
        try {
			testPBCoverCreditUtilizationAmountUpdateForTransparentPB(true);
		} catch (Exception e) {
			// The scenario catches its own Exceptions and calls fail(); anything reaching this
			// catch comes from outside that, such as its finally block.
			log.error("testPBCoverCreditUtilizationAmountUpdateForTransparentPBExternalTx",e);
			fail();
		}
    }

    /**
     * Same cover-trade scenario, with the update made without an outer transaction.
     */
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPBNoExternalTx () {
        try {
			testPBCoverCreditUtilizationAmountUpdateForTransparentPB(false);
		} catch (Exception e) {
			// Logged under this test's name, then reported through fail().
			log.error("testPBCoverCreditUtilizationAmountUpdateForTransparentPBNoExternalTx",e);
			fail();
		}
    }


    /**
     * Checks the ordered list of credit relationships that CreditLimitSubscriptionManagerC returns
     * for takerLe/makerLe under the four combinations of the two flags. Both true gives 6 entries,
     * taker only 3, maker only 3, and neither 2. No limits or trades are involved. Each case
     * commits the flags in its own unit of work before the query.
     */
    public void testCreditRelationsForTransparentPB () {
        try {
        	// Superclass setup as fiUser.
        	init(fiUser);

        	//remove existing credit utilization events
        	removeExistingCreditUtilizationEvents(takerOrg);
          	// Utilization is cleared although this test only reads relationship lists.
          	removeExistingCreditUtilizationEvents(makerOrg);  
          	removeExistingCreditUtilizationEvents(takerPbOrg);  
          	removeExistingCreditUtilizationEvents(makerPbOrg);  

    		//enable credit for the orgs and their tps
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Only three organizations are enabled at organization level here.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            // makerPbOrg and its trading parties are not enabled in this test. The six-entry list
            // below still includes makerPb relationships when both flags are true.
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            // Five trading-party relationships are enabled, all on the taker, taker PB and maker
            // side.
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);        	
        	
        	
        	//make taker tp for maker and maker tp for taker transparent
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is made editable for the flag change.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            // Both flags are committed as true for the first case.
            uow.commit();
            
        	// The links are detached before the first query, as in the other tests.
        	removePrimeBrokerSettings();       	

        	// The raw ArrayList cast requires the returned collection to be an ArrayList. The
        	// order of get(i) is asserted: the taker side first, then the maker side, then the two
        	// PB-to-PB relationships at indexes 4 and 5.
        	ArrayList<CreditRelationship> creditRelations = (ArrayList) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
        	// Six entries are expected when both flags are true: the full chain of six
        	// relationships.
        	assertEquals(creditRelations.size(),6);
        	// Entry 0: taker as provider with its trading party for takerPb.
        	assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
        	assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForTakerPb);
        	assertEquals(creditRelations.get(1).getCreditProviderLe(), takerPbLe);
        	assertEquals(creditRelations.get(1).getCreditCounterparty(), takerPbTpForTaker);
        	assertEquals(creditRelations.get(2).getCreditProviderLe(), makerLe);
        	assertEquals(creditRelations.get(2).getCreditCounterparty(), makerTpForMakerPb);
        	assertEquals(creditRelations.get(3).getCreditProviderLe(), makerPbLe);
        	assertEquals(creditRelations.get(3).getCreditCounterparty(), makerPbTpForMaker);
        	// Entry 4 is takerPb→makerPb, after the four relationships that reach into each side.
        	assertEquals(creditRelations.get(4).getCreditProviderLe(), takerPbLe);
        	assertEquals(creditRelations.get(4).getCreditCounterparty(), takerPbTpForMakerPb);
        	// Entry 5 is makerPb→takerPb, the last in the list.
        	assertEquals(creditRelations.get(5).getCreditProviderLe(), makerPbLe);
        	assertEquals(creditRelations.get(5).getCreditCounterparty(), makerPbTpForTakerPb);

        	
        	//make maker tp for taker non-transparent
        	uow = getPersistenceSession().acquireUnitOfWork();
            // A new unit of work for the second case.
            uow.removeReadOnlyClass(TradingPartyC.class);
            registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
            // Taker true, maker false.
            uow.commit();
        	
        	// The query is repeated after each commit, so the list reflects the new flags.
        	creditRelations = (ArrayList) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
        	// Three entries: taker→takerPb, takerPb→maker and maker→taker. These are the same
        	// three relationships the LP-side tests expect to be utilized.
        	assertEquals(creditRelations.size(),3);
        	assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
        	assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForTakerPb);
        	assertEquals(creditRelations.get(1).getCreditProviderLe(), takerPbLe);
        	// Entry 1 is takerPb's relationship for the maker, not for makerPb, because the maker
        	// side is not using a PB.
        	assertEquals(creditRelations.get(1).getCreditCounterparty(), takerPbTpForMaker);
        	assertEquals(creditRelations.get(2).getCreditProviderLe(), makerLe);
        	// Entry 2 is the maker's direct relationship with the taker.
        	assertEquals(creditRelations.get(2).getCreditCounterparty(), makerTpForTaker);


        	//make taker tp for maker non-transparent and maker tp for taker transparent
        	uow = getPersistenceSession().acquireUnitOfWork();
            // A new unit of work for the third case.
            uow.removeReadOnlyClass(TradingPartyC.class);
            registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
            registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
        	
        	// Taker false, maker true.
        	creditRelations = (ArrayList) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
        	assertEquals(creditRelations.size(),3);
        	// In this case the maker side is listed first: maker→makerPb, then makerPb→taker.
        	assertEquals(creditRelations.get(0).getCreditProviderLe(), makerLe);
        	assertEquals(creditRelations.get(0).getCreditCounterparty(), makerTpForMakerPb);
        	assertEquals(creditRelations.get(1).getCreditProviderLe(), makerPbLe);
        	assertEquals(creditRelations.get(1).getCreditCounterparty(), makerPbTpForTaker);
        	// Entry 2 is the taker's direct relationship with the maker.
        	assertEquals(creditRelations.get(2).getCreditProviderLe(), takerLe);
        	assertEquals(creditRelations.get(2).getCreditCounterparty(), takerTpForMaker);
        	
        	//make both non-transparent
        	uow = getPersistenceSession().acquireUnitOfWork();
            // A new unit of work for the last case.
            uow.removeReadOnlyClass(TradingPartyC.class);
            registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
            registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
            uow.commit();
        	
        	// Both flags false.
        	creditRelations = (ArrayList) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
        	// Only the two direct relationships, taker first, matching the both-disabled take
        	// test.
        	assertEquals(creditRelations.size(),2);
        	assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
        	assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForMaker);
        	assertEquals(creditRelations.get(1).getCreditProviderLe(), makerLe);
        	assertEquals(creditRelations.get(1).getCreditCounterparty(), makerTpForTaker);
        	
        } catch (Exception e) {
            // Reported through a fail overload that takes a message and the exception.
            fail("testCreditRelationsForTransparentPB", e);
        }  
        finally {
        	//make both transparent again
        	UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // Both flags are set back to true.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
            
            // The PB links are restored after the flags are committed.
            setPrimeBrokerSettings();
        }
    }
    /**
     * Takes credit for a 1,000 trade with the taker using prime brokerage and the maker not. It
     * then links a 900 cover trade booked by takerPbOrg, points the original trade's counterparty
     * B at the taker PB, and calls updateBilateralCreditUtilizationAmount. taker→takerPb must keep
     * its 1,000 while takerPb→maker and maker→taker change from 1,000 to 900. The other three
     * relationships must stay untouched throughout. bCreateTransaction decides whether the update
     * runs inside an explicit transaction.
     */
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPB(boolean bCreateTransaction) {
        try {
            // Superclass setup as fiUser.
            init(fiUser);
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);
            // makerPbOrg is not enabled here; only the taker, the taker PB and the maker are.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            // Five trading-party relationships are enabled, all on the taker-PB path or the direct
            // taker/maker relationships.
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
            // Every limit in this test is 2E07, that is 20,000,000, which leaves ample room for
            // both the 1,000 and the 900 amounts.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            // maker→taker, index 4 below, gets 20,000,000 in both classifications.
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            // takerPb→taker, index 1, gets 20,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            // takerPb→maker, index 2, gets 20,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            /*
             * Taker uses prime brokerage credit, maker does not
             */
            UnitOfWork unitOfWork = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is made editable for the flag change.
            unitOfWork.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTp = (TradingParty) unitOfWork.registerObject(takerTpForMaker);
            // Taker side on.
            registeredTakerTp.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTp = (TradingParty) unitOfWork.registerObject(makerTpForTaker);
            // Maker side off, so the expected path is taker→takerPb, takerPb→maker and
            // maker→taker.
            registeredMakerTp.setPrimeBrokerageCreditUsed(false);
            unitOfWork.commit();
            // The links are detached right after the flag commit.
            removePrimeBrokerSettings();
            // The indexes here differ from the chain tests: 0 taker→takerPb, 1 takerPb→taker, 2
            // takerPb→maker, 3 maker→takerPb, 4 maker→taker, 5 taker→maker.
            double aggregateLimitBeforeAlready0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            // Index 1, takerPb→taker, is expected to stay untouched through both steps.
            double aggregateLimitBeforeAlready1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            // Index 2, takerPb→maker, is the one whose utilization the cover trade later changes.
            double aggregateLimitBeforeAlready2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            // Index 3, maker for takerPb. No limit is set on it in this test and it is expected
            // not to move.
            double aggregateLimitBeforeAlready3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            // Index 4, maker→taker, also changes with the cover update.
            double aggregateLimitBeforeAlready4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            // Index 5, taker→maker, is not on the path for these flags.
            double aggregateLimitBeforeAlready5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
                    GROSS_NOTIONAL_CLASSIFICATION);
            // Check daily settlement limits
            double dailyLimitBeforeAlready0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            // Daily before values, in the same index order.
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
            // A 1,000 EUR/USD single-leg trade prepared from lpOrg and lpTpForFi at bidRates[0];
            // the credit call below is for takerLe against makerLe.
            Trade trd = prepareSingleLegTrade(requestAmount, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0],
                    spotDate);
            // The take is made with takerLe first.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trd);
            // The take must succeed before the update step.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            // The after-take snapshot.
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
            // Index 0 must be down 1,000. With 20,000,000 at the start it should read 19,999,000.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBeforeAlready0 + ",aggregateLimitAfter0="
                    + aggregateLimitAfter0 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready0
                    - aggregateLimitAfter0 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBeforeAlready1 + ",aggregateLimitAfter1="
                    + aggregateLimitAfter1 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready1
                    - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            // Index 2 must also be down 1,000 after the take.
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBeforeAlready2 + ",aggregateLimitAfter2="
                    + aggregateLimitAfter2 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready2
                    - aggregateLimitAfter2 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBeforeAlready3 + ",aggregateLimitAfter3="
                    + aggregateLimitAfter3 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready3
                    - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            // Index 4 must be down 1,000 after the take.
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBeforeAlready4 + ",aggregateLimitAfter4="
                    + aggregateLimitAfter4 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready4
                    - aggregateLimitAfter4 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            // Index 5, taker→maker, must not move.
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBeforeAlready5 + ",aggregateLimitAfter5="
                    + aggregateLimitAfter5 + ",tradeAmt=" + requestAmount, true, Math.abs(aggregateLimitBeforeAlready5
                    - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            // The daily values follow the same pattern: 0, 2 and 4 drop by 1,000.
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
            // With bCreateTransaction true, an IdcTransaction is opened here and committed after
            // the update succeeds. Otherwise tx stays null and commitTransaction is never called.
            if (bCreateTransaction) {
                // initTransaction is called with true in this branch.
                tx = initTransaction(true);
            }
            // Point counterparty B of the trade at the taker PB legal entity
            trd.setCounterpartyB(takerPbLe);
            // The cover amount is 900, smaller than the 1,000 original, so the update has to lower
            // utilization on the relationships it touches.
            double coverRequestAmount = 900.0;
            // The cover trade is booked from takerPbOrg against takerPbTpForMaker, with the same
            // pair, rate and date as the original.
            Trade coverTrade = prepareSingleLegTrade(coverRequestAmount, true, false, "EUR/USD", takerPbOrg,
                    takerPbTpForMaker, bidRates[0], spotDate);
            // The cover trade's id is the original id with the char 'C' appended by string
            // concatenation; an id of T1, for example, becomes T1C.
            coverTrade.setTransactionID(trd.getTransactionID() + 'C');
            // The original trade records the cover trade's id as its cover trade id.
            trd.setCoverTradeTxIds(coverTrade.getTransactionID());
            // Both trades are added to TradeCacheC before the update call.
            TradeCacheC.getInstance().add(coverTrade);
            TradeCacheC.getInstance().add(trd);
            // The legal-entity order here is makerLe, takerLe, the reverse of the take call.
            CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(makerLe, takerLe, trd);
            // The update must report SUCCESS.
            assertEquals("Message success status=" + updateCwm.getStatus(), updateCwm.getStatus(),
                    MessageStatus.SUCCESS);
            // The external transaction, if one was opened, is committed only after the update
            // returned SUCCESS.
            if (bCreateTransaction) {
                commitTransaction(tx);
            }
            // The after-update snapshot, read after any commit.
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
            // Index 0 keeps the full 1,000 drop. The update does not touch taker→takerPb.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBeforeAlready0 + ",aggregateLimitAfterUpdate0="
                    + aggregateLimitAfterUpdate0 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready0 - aggregateLimitAfterUpdate0 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBeforeAlready1 + ",aggregateLimitAfterUpdate1="
                    + aggregateLimitAfterUpdate1 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready1 - aggregateLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
            // Index 2 now reflects the cover amount. With 20,000,000 at the start, 19,999,000
            // after the take becomes 19,999,100 after the update, so 20,000,000 − 19,999,100 − 900
            // gives 0.
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBeforeAlready2 + ",aggregateLimitAfterUpdate2="
                    + aggregateLimitAfterUpdate2 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready2 - aggregateLimitAfterUpdate2 - coverRequestAmount) < CREDIT_CALCULATION_MINIMUM);
            // Index 3 must still equal its starting value.
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBeforeAlready3 + ",aggregateLimitAfterUpdate3="
                    + aggregateLimitAfterUpdate3 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready3 - aggregateLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
            // Index 4, maker→taker, also moves from a 1,000 drop to a 900 drop.
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBeforeAlready4 + ",aggregateLimitAfterUpdate4="
                    + aggregateLimitAfterUpdate4 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready4 - aggregateLimitAfterUpdate4 - coverRequestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBeforeAlready5 + ",aggregateLimitAfterUpdate5="
                    + aggregateLimitAfterUpdate5 + ",tradeAmt=" + requestAmount, true, Math
                    .abs(aggregateLimitBeforeAlready5 - aggregateLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 0 keeps the 1,000 drop.
            assertEquals("dailyLimitBefore0=" + dailyLimitBeforeAlready0 + ",dailyLimitAfterUpdate0="
                    + dailyLimitAfterUpdate0 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready0
                    - dailyLimitAfterUpdate0 - requestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBeforeAlready1 + ",dailyLimitAfterUpdate1="
                    + dailyLimitAfterUpdate1 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready1
                    - dailyLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 2 reflects the 900 cover amount.
            assertEquals("dailyLimitBefore2=" + dailyLimitBeforeAlready2 + ",dailyLimitAfterUpdate2="
                    + dailyLimitAfterUpdate2 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready2
                    - dailyLimitAfterUpdate2 - coverRequestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBeforeAlready3 + ",dailyLimitAfterUpdate3="
                    + dailyLimitAfterUpdate3 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready3
                    - dailyLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 4 reflects the 900 cover amount.
            assertEquals("dailyLimitBefore4=" + dailyLimitBeforeAlready4 + ",dailyLimitAfterUpdate4="
                    + dailyLimitAfterUpdate4 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready4
                    - dailyLimitAfterUpdate4 - coverRequestAmount) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBeforeAlready5 + ",dailyLimitAfterUpdate5="
                    + dailyLimitAfterUpdate5 + ",tradeAmt=" + requestAmount, true, Math.abs(dailyLimitBeforeAlready5
                    - dailyLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception ex) {
            // The exception is printed and reported through fail().
            ex.printStackTrace();
            fail();
            // The finally block below still runs after this return.
            return;
        } finally {
            // Both flags are set back to true, since the body set the maker's to false.
            UnitOfWork unitOfWork = getPersistenceSession().acquireUnitOfWork();
            unitOfWork.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTp = (TradingParty) unitOfWork.registerObject(takerTpForMaker);
            registeredTakerTp.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTp = (TradingParty) unitOfWork.registerObject(makerTpForTaker);
            registeredMakerTp.setPrimeBrokerageCreditUsed(true);
            unitOfWork.commit();
            // The links are restored after the flags are committed.
            setPrimeBrokerSettings();
        }
    }

    /**
     * Like the cover-trade scenario with an external transaction, but the original trade's value
     * date is also changed with updateTradeValueDate(…, 2) before the update. Afterwards,
     * taker→takerPb's daily limit on spotDate must be back to its starting value, while the same
     * limit read for spotDate plus two days shows the 1,000 drop. The aggregate values follow the
     * cover-trade scenario.
     */
    public void testPBCoverAmountUpdateForTransparentPBValueDateChange() {
        try {
            // Fixed to true, so the update always runs inside an IdcTransaction in this test.
            boolean createExternalTx = true;
            // Superclass setup as fiUser.
            init(fiUser);
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Enablement matches the cover-trade scenario: makerPbOrg stays off.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

            // All limits are 20,000,000, as in the cover-trade scenario.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            // maker→taker, index 4, gets 20,000,000.
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);

            // Taker tp for maker uses prime brokerage credit; maker tp for taker does not
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is made editable for the flag change.
            uow.removeReadOnlyClass(TradingPartyC.class);

            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);

            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            // Maker side off.
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);

            // Both flags are committed before the links are removed.
            uow.commit();

            // temporarily remove pb info
            removePrimeBrokerSettings();

            // The indexes are the same as in the cover-trade scenario: 0 taker→takerPb, 1
            // takerPb→taker, 2 takerPb→maker, 3 maker→takerPb, 4 maker→taker, 5 taker→maker.
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // Daily before values, all for spotDate.
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Do a simple non-pb trade
            double tradeAmt = 1000.0;
            // A 1,000 trade prepared from lpOrg and lpTpForFi for spotDate.
            Trade takerMakerTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
            // Credit is taken in takerLe, makerLe order.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, takerMakerTrade);
            // The take must succeed.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // Check that trade amount is correctly included in aggregate and daily numbers
            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The after-take snapshot.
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

            // Index 0 must be down 1,000. With 20,000,000 at the start it should read 19,999,000.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            // Index 2 must be down 1,000.
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            // Index 4 must be down 1,000.
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

            // Daily index 0 must be down 1,000 for spotDate at this point.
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
            // The transaction is opened before the trade is modified, so all the changes and the
            // update happen inside it.
            if (createExternalTx)
                tx = initTransaction(true);

            // Counterparty B of the original trade is pointed at the taker PB's legal entity.
            takerMakerTrade.setCounterpartyB(takerPbLe);
            // Called with 2 while the trade is already utilized. The assertions below expect the
            // daily utilization to move from spotDate to spotDate plus two days.
            updateTradeValueDate(takerMakerTrade, 2);

            // The cover amount of 900 is smaller than the original 1,000.
            double pbTradeAmt = 900;
            // The cover trade is prepared for spotDate. Only the original trade's value date is
            // moved.
            Trade pbMakerTrade = prepareSingleLegTrade(pbTradeAmt, true, false, "EUR/USD", takerPbOrg, takerPbTpForMaker, bidRates[0], spotDate);
            // The cover trade's id is the original id plus the char 'C'.
            pbMakerTrade.setTransactionID(takerMakerTrade.getTransactionID() + 'C');
            takerMakerTrade.setCoverTradeTxIds(pbMakerTrade.getTransactionID());
            // The cover trade is added to TradeCacheC first, then the modified original.
            TradeCacheC.getInstance().add(pbMakerTrade);
            TradeCacheC.getInstance().add(takerMakerTrade);

            // The update is called in makerLe, takerLe order, as in the cover-trade scenario.
            CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(makerLe, takerLe, takerMakerTrade);

            // The update must report SUCCESS before the transaction is committed.
            assertEquals("Message success status=" + updateCwm.getStatus(), updateCwm.getStatus(), MessageStatus.SUCCESS);

            // Commits the transaction opened above.
            if (createExternalTx)
                commitTransaction(tx);

            // The after-update snapshot of aggregate values.
            double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            // The daily value for index 0 on spotDate.
            double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // The same relationship read for spotDate.addDays(2), the date where the test expects
            // the moved daily utilization.
            double dailyLimitAfterUpdateForNextDay0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);
            // The remaining daily values are all read for spotDate.
            double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Check the limits after the update
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfterUpdate0=" + aggregateLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUpdate0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // Index 1 must still equal its starting value.
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfterUpdate1=" + aggregateLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
            // Index 2 shows the 900 cover amount: with 20,000,000 at the start it should read
            // 19,999,100.
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfterUpdate2=" + aggregateLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUpdate2 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfterUpdate3=" + aggregateLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
            // Index 4 also shows the 900 cover amount.
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfterUpdate4=" + aggregateLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUpdate4 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfterUpdate5=" + aggregateLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);

            // The spotDate bucket for index 0 must be back at its starting value, since its 1,000
            // should have moved to the later date.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdate0=" + dailyLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUpdate0) < CREDIT_CALCULATION_MINIMUM);
            // The later date's bucket must be down by the full 1,000. With 20,000,000 available
            // there, it should read 19,999,000.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdateForNextDay0=" + dailyLimitAfterUpdateForNextDay0 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUpdateForNextDay0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfterUpdate1=" + dailyLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 2 on spotDate shows 900, matching the cover trade, which kept spotDate.
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfterUpdate2=" + dailyLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUpdate2 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfterUpdate3=" + dailyLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
            // Daily index 4 on spotDate also shows the 900 cover amount.
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfterUpdate4=" + dailyLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore4 - dailyLimitAfterUpdate4 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfterUpdate5=" + dailyLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt,
                         true, Math.abs(dailyLimitBefore5 - dailyLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);

        } catch (Exception e) {
            // Exceptions are printed and reported through fail().
            e.printStackTrace();
            fail();
        } finally {
            // Restores the PB links removed at the start of the test.
            setPrimeBrokerSettings();
        }
    }

}
