package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Integration test of credit taken through prime brokers: a taker-to-maker trade must consume and
 * then release credit on six legs: taker to its PB, taker PB to taker, taker PB to maker PB, maker
 * PB to taker PB, maker PB to maker, and maker to its PB.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {
    static String name = "Credit Limit Credit PB Workflow  Test";

    /**
     * These prime-broker lookups run at field initialisation, so they read the inherited fields as
     * they stand when this instance is built, not after init() or any setting changed later in the
     * test.
     */
    TradingParty takerTpForMakerPB = takerTpForMaker.getPrimeBrokerTradingParty();
    TradingParty makerTpForTakerPB = makerTpForTaker.getPrimeBrokerTradingParty();
    TradingParty takerTpForLpPB = takerTpForLp.getPrimeBrokerTradingParty();
    TradingParty lpTpForTakerPB = lpTpForTaker.getPrimeBrokerTradingParty();
    TradingParty makerTpForLpPB = makerTpForLp.getPrimeBrokerTradingParty();
    TradingParty lpTpForMakerPB = lpTpForMaker.getPrimeBrokerTradingParty();

    public CreditLimitCreditPBWorkflowPTestC(final String name) {
        super(name);
    }

    /**
     * Sets up PB credit on all six legs, books one trade and checks each leg drops by the trade
     * amount, undoes it and checks each leg is restored, then checks how credit enablement at the
     * maker PB alone is reported.
     */
    public void testSimplePrimeBrokerageCredit() {
        try {
            init(fiUser);

            // Clears earlier utilization events for all four organisations so the before and after
            // readings start from a known state and leftovers from other runs do not disturb them.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Daily and aggregate limits are the same 1,000,000, far above the 1,000 trade, so the
            // trade always fits and no limit breach can make the take fail.
            double dailyLimit = 1E06;
            double aggregateLimit = 1E06;

            //enable credit 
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

            //set daily and aggregate limits
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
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
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();

            // Prime broker settings are removed for the test body and put back by
            // setPrimeBrokerSettings() in the finally block, so any early exit still restores
            // them.
            removePrimeBrokerSettings();

            //set the credit limit currency as USD
            Currency usd = CurrencyFactory.getCurrency("USD");

            Currency limitCcy0 =
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            // Only an organisation whose limit currency differs is changed, and it is
            // reinitialised right away so the new default currency is used by the credit
            // calculations that follow.
            if (!limitCcy0.isSameAs(usd)) {
                //set the currency as usd if it is not as stated without which the test will fail
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);

            }

            Currency limitCcy1 =
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy1.isSameAs(usd)) {
                //               set the currency as usd if it is not as stated without which the test will fail
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);

            }

            // takerPbOrg is checked a second time here because the limit currency is read per
            // counterparty relationship, and this relationship may resolve to a different currency
            // than the one to the taker.
            Currency limitCcy2 =
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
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


            // Every leg is expected to move by exactly this amount, so the limit currency and the
            // trade's dealt amount have to match.
            double tradeAmt = 1000.0;

            //get the available aggregate notional limits before execution of deal
            double aggregateLimitBefore0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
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
            // The take has to succeed, or no leg would move and every later difference check would
            // fail with a less clear message.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            //get limits after execution of the trade
            double aggregateLimitAfter0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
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
            log("Message status after undo credit=" + undoCwm.getStatus());
            double aggregateLimitAfterUndo0 =
                getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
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
            creditAdminSvc.setCreditEnabled(makerOrg, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, false);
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
            log("enabled1=" + enabled1);
            assertEquals("enabled1 should be false. enabled1=" + enabled1, enabled1, false);

            // Enable credit for the maker prime broker only
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled2=" + enabled2);
            assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);

        } catch (Exception e) {
            // Any exception, including one from setup, is printed and turned into a test failure.
            e.printStackTrace();
            fail();
        } finally {
            // Enable credit after running test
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

            setPrimeBrokerSettings();
        }
    }

}
