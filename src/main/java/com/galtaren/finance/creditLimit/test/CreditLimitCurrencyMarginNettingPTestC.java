/*
 * Tests credit checks that a credit manager applies to one provider organisation (lpOrg) and one
 * of its trading parties (lpTpForDd), across several calculators: daily settlement, net open
 * position, aggregate net payable/receivable settlement, aggregate limit and gross daily. Most
 * tests share one pattern. They log in, clear earlier utilization events, and set a calculator and
 * limit on the daily settlement and gross notional classifications. They then read the available
 * limit, make a takeCredit, reserveCredit, undoReserve or undoCredit call, and read the limit
 * again. Each assertion compares the difference between two readings with an expected utilization,
 * within CREDIT_CALCULATION_MINIMUM. Settings written through creditAdminSvc outlive a test, so
 * every test configures its own limits first, and some put changed settings back in a finally
 * block.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.PersistenceFactory;

import java.util.Collection;
import java.util.Iterator;

/**
 * Test cases that check how daily settlement credit limits are netted when trades are taken
 * and reserved in a currency margin setup.
 */
public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC {


    static String name = "Credit Limit Currency Margin Test";

    /**
     * Passes the test name straight to the superclass constructor; no other state is set here.
     */
    public CreditLimitCurrencyMarginNettingPTestC(String name) {
        super(name);
    }

    /**
     * Runs two rounds of bid and offer on EUR/USD at the spot date against the daily settlement
     * limit, using a leverage factor of 100. In the first round P&L is off, and the offer must
     * cancel the bid exactly. In the second round rates are initialised and P&L is on, and the
     * stored used amount is compared with a profit or loss worked out from a converted EUR amount.
     * Leverage, rates and the gross notional calculator are put back in finally, because the test
     * changes them.
     */
    public void testSimpleDailySettlementNetting() {
        try {
            // set up LP tp credit line for gross notional and daily settlement classifications,
            // switching the applyPandL attribute in between.
            double limit0, limit1, limit2;
            // Works as the provider's user; every credit call and limit reading below goes through
            // lpOrg and lpTpForDd.
            init(lpUser);
            // Called before the first reading, so limit0 is taken after earlier utilization events
            // are removed and does not carry other tests' trades.
            removeExistingCreditUtilizationEvents(lpOrg);
            /* Set Daily Settlement Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
            /* Set Gross Notional Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, null, 1000000);
            // The leverage factor is set to 100.0 on the daily settlement classification only;
            // finally sets it back to 1.0 so later tests do not inherit it.
            creditAdminSvc.setLeverageFactor(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, 100.0);
            // P&L is switched off for the first bid/offer pair, so those assertions expect the
            // full trade amount to move the limit, with no profit or loss adjustment.
            creditAdminSvc.setApplyPandL(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, false);

            // Baseline for the spot-date daily settlement limit. Every later check in this test is
            // relative to a reading like this one, so the absolute limit value never matters.
            limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            // 100000 is one tenth of the 1000000 limits set above, so the amount fits inside both
            // classifications.
            double tradeAmt = 100000;
            // Test that amount withdraws from limit
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // takeCredit gets the trade, the provider legal entity, the counterparty organisation
            // and the trading party. The returned message carries the status and the utilization
            // events used below.
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // Passes only when the limit fell by the whole trade amount. For example, if limit0
            // were 1000000, limit1 would need to be within CREDIT_CALCULATION_MINIMUM of 900000.
            // Note the argument order: the literal true is the expected value and the comparison
            // result is the actual one.
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true,
                    Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // Validation runs on the message from the call just made, after the limit has been
            // read, so a validation failure still leaves the limit logged above.
            validateCreditUtilizationEvents(cwm);

            // and another test that they appear again when the credit is handed back.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // Same amount, pair, rate and date as the bid but with the second argument false (an
            // offer, per the log text), so it is meant to offset the first trade.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);

            // Compares limit2 with the first baseline limit0, not with limit1, so the offer must
            // hand back exactly what the bid took.
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2, true,
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);

            // Rate setup is needed before P&L is switched on; finally calls the same helper with
            // false to undo it.
            initCurrencyPairRates(true);
            // From here on the daily settlement classification applies P&L, and the assertions
            // switch from comparing limit readings to checking the stored used amount.
            creditAdminSvc.setApplyPandL(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, true);

            Trade trade2 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // With the third argument false, tradeAmt is treated as the USD side and the EUR side
            // is derived by dividing by the rate. For example, 100000 / 1.25 = 80000 EUR.
            double eurAmt = tradeAmt / bidRates[0];
            // The EUR amount is converted to the limit currency with the flag false, and the
            // result is treated as the net payable for the P&L check.
            double netPayable = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", eurAmt, false);
            // P&L is the net payable minus the USD receivable. For example, a netPayable of 100200
            // against tradeAmt 100000 gives 200.
            double pandLFromCptyPerspective = netPayable - tradeAmt;
            log("netReceivable=" + tradeAmt + ",netPayable=" + netPayable + ",pandL from counterparty perspective=" + pandLFromCptyPerspective);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm);
            // Waits two seconds before the utilizations are re-read from a new persistence session
            // in the loop below.
            sleepFor(2000);
            for (Iterator iterator = cwm.getCreditUtilizationEvents().iterator(); iterator.hasNext(); ) {
                CreditUtilizationEvent cue = (CreditUtilizationEvent)iterator.next();
                // Each utilization is reloaded through a fresh session with refreshObject, so
                // getUsedAmount reads the stored state rather than the object held by the event.
                CreditUtilization cu = (CreditUtilization)PersistenceFactory.newSession().refreshObject(cue.getCreditUtilization());
                // sum = tradeAmt/100 - usedAmount - P&L. With tradeAmt 100000 the first term is
                // 1000; a used amount of 1000 and a P&L of 200 give -200.
                double sum = (((tradeAmt / 100) - cu.getUsedAmount()) - pandLFromCptyPerspective);
                log("cu.usedAmt="+ cu.getUsedAmount() +",availableAmt="+cu.getAvailableMarginReserveAmount()+",sum="+sum);
                // Expected and actual are passed the other way round here. The check passes
                // whenever sum is below CREDIT_CALCULATION_MINIMUM, and that includes any negative
                // sum.
                assertEquals("In this case counterparty had profit.", sum<CREDIT_CALCULATION_MINIMUM, true);
            }

            // and another test that they appear again when the credit is handed back.
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit4 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            // limit4 is compared with limit2, the reading after the first P&L-off pair, so the
            // second offer must return the limit to that level even with P&L on.
            assertEquals("before limit="+limit3+",after limit="+limit4, true, Math.abs(limit4-limit2) < CREDIT_CALCULATION_MINIMUM);

            // A second offer with the same inputs as trade3. It is taken on top of the balanced
            // position, so it leaves a short position for the loss case.
            Trade trade4 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            double eurAmt1 = tradeAmt / bidRates[0];
            // Here the conversion flag is true, unlike the profit case, which used false for the
            // same EUR amount.
            double netPayable1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", eurAmt1, true);
            // Same subtraction as before; a netPayable1 below tradeAmt gives a negative value,
            // logged as the counterparty's P&L.
            double pandLFromCptyPerspective1 = netPayable1 - tradeAmt;
            log("netReceivable1=" + tradeAmt + ",netPayable1=" + netPayable1 + ",pandL1 from counterparty perspective=" + pandLFromCptyPerspective1);
            CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade4, lpLe, ddOrg, lpTpForDd);
            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit5 + " success : " + cwm4.getStatus());
            validateCreditUtilizationEvents(cwm);
            sleepFor(2000);
            for (Iterator iterator = cwm.getCreditUtilizationEvents().iterator(); iterator.hasNext(); ) {
                CreditUtilizationEvent cue = (CreditUtilizationEvent)iterator.next();
                CreditUtilization cu = (CreditUtilization)PersistenceFactory.newSession().refreshObject(cue.getCreditUtilization());
                // P&L is added here instead of subtracted. For example, 1000 - 1000 + (-200) =
                // -200, which passes the check below.
                double sum = (((tradeAmt / 100) - cu.getUsedAmount()) + pandLFromCptyPerspective1);
                log("cu.usedAmt="+ cu.getUsedAmount() +",availableAmt="+cu.getAvailableMarginReserveAmount()+",sum="+sum);
                assertEquals("In this case counterparty had a loss.", sum<CREDIT_CALCULATION_MINIMUM, true);
            }
        } catch (Exception e) {
            // Any exception from setup or the credit calls is printed and turned into a test
            // failure, so the finally block still runs afterwards.
            e.printStackTrace();
            fail();
        }
        finally {
            // Restores the settings this test changed even when it stops early. This includes the
            // gross notional classification, which the test had set with a null calculator; the
            // next statement puts the gross aggregate calculator back.
            creditAdminSvc.setLeverageFactor(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, 1.0);
            // Undoes the rate setup made with true before the P&L part of the test.
            initCurrencyPairRates(false);
            /* Set Gross Notional Limit back*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
        }
    }

    /**
     * Checks that the daily settlement limit keeps value dates apart. A bid on spot lowers only
     * the spot reading, and an equal bid on spot+1 then lowers the spot+1 reading by the full
     * amount again.
     */
    public void testDailySettlementNettingWithDifferentValueDates() {
        try {
            double limit0, limit1, limit2, limit3;
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            /* Set Daily Settlement Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            /* Set Gross Notional Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);

            limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("On Spot date, credit limit before take Credit : " + limit0);
            // 1000 against a 10000 limit, so both bids fit without reaching the limit.
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("On spot date, credit limit after take Credit : " + limit1 + " success : " + cwm.getStatus());
            // With the third argument false, the expected drop is tradeAmt itself, with no
            // conversion. For example, a limit0 of 10000 should give a limit1 near 9000.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true,
                    Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // test for utilization on next value date(spot+1)
            limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : " + limit2);
            // Same bid as before but valued one day later; the limit is read on that later date
            // before and after.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("On spot/next date, credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            // The spot+1 reading falls by the full trade amount from its own baseline, limit2. So
            // the spot bid taken earlier did not already use up that date's limit.
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true,
                    Math.abs(limit2 - limit3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Same bid-then-offer cycle as the simple daily settlement test, but with the third argument
     * true. In that case the test prices the utilization as a EUR amount of tradeAmt converted to
     * the limit currency, instead of the raw trade amount.
     */
    public void testDailySettlementNettingWithFXRateConversion() {
        try {
            double limit0, limit1, limit2;
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            /* Set Daily Settlement Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            /* Set Gross Notional Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);

            limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 1000;
            // Test that amount withdraws from limit
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // The third argument true makes the test treat tradeAmt as the EUR side, as the
            // conversion below shows.
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Computed after the take; it is the expected drop, namely 1000 EUR expressed in the
            // limit currency.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus()+",utilizedAmt="+usedAmt1);

            // The limit must fall by the converted amount, not by tradeAmt. For example, if 1000
            // EUR converts to 1100, then limit0 - limit1 must be close to 1100.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1+",usedAmt="+usedAmt1, true,
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // and another test that they appear again when the credit is handed back.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // An offer with the same inputs, which offsets the bid.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);

            // The offer must restore the baseline, so netting cancels the converted amount
            // exactly.
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true,
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Runs the daily settlement bid/offer cycle on EUR/GBP, a pair in which the test converts the
     * EUR amount to the limit currency for the expected drop. Currency positions are printed after
     * each call.
     */
    public void testDailySettlementNettingWithNoCreditLimitCurrency() {
        try {
            double limit0, limit1;
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            /* Set Daily Settlement Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            /* Set Gross Notional Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);

            limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 1000;
            // Test that amount withdraws from limit
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Expected utilization is the 1000 EUR converted to the limit currency; the GBP side
            // is not used in this check.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);
            // Logging only; it prints the positions carried by the message to help diagnose a
            // failed assertion.
            printCurrencyPositions(cwm);
            // Passes when the drop equals the converted EUR amount within tolerance.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1+",usedAmt="+usedAmt1, true,
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // and another test that they appear again when the credit is handed back.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // The offsetting offer; the same currency positions are printed for it as well.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            validateCreditUtilizationEvents(cwm1);

            // After the offer, the reading must match limit0, even though this pair's currencies
            // differ from the EUR/USD tests.
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true,
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Checks reserving rather than taking. A reserve built from a bid trade must lower the daily
     * settlement limit by the converted EUR amount and succeed, and undoReserve with the same
     * request must bring the limit back and also succeed.
     */
    public void testDailySettlementReserve() {
        try {
            double limit0, limit1;
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            /* Set Daily Settlement Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            /* Set Gross Notional Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);

            limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);

            double tradeAmt = 1000;
            // Test that reserve withdraws amount from limit
            FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // The request wraps the trade; the same request object must be passed to undoReserve
            // later so that it undoes this reserve.
            Request request = prepareSingleLegRequest(trade);

            // reserveCredit takes a Request, while takeCredit takes a Trade; otherwise it has the
            // same legal entity, organisation and trading-party arguments.
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Expected drop: 1000 EUR in the limit currency, the same figure used when the credit
            // is taken.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1+",usedAmt="+usedAmt1, true,
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            // The arguments are (message, actual, expected), so this passes only when the status
            // equals MessageStatus.SUCCESS.
            assertEquals("success="+cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);

            validateCreditUtilizationEvents(cwm);

            // undoing the reserve hands the credit back.
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            // Read after undoReserve, to check that the reserved amount was released.
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            // The limit must be back at limit0, meaning nothing of the reserve remains.
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            // The undo itself must also report SUCCESS; a released limit alone would not pass the
            // test.
            assertEquals("success="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Checks that a reserve larger than the available limit is refused without moving the limit,
     * and that validation still runs on the failed message.
     */
    public void testDailySettlementReserveFailure() {
        try {
            double limit0, limit1;
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            /* Set Daily Settlement Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            /* Set Gross Notional Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);
            limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);

            // Sized from the live reading so the request amount is always 100000 above it. For
            // example, a limit0 of 10000 gives a request of 110000.
            double tradeAmt = limit0 + 100000;
            // Test that a reserve above the available limit fails and leaves the limit unchanged
            FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Request request = prepareSingleLegRequest(trade);

            // This reserve is expected to be refused; no exception is expected, and one would fail
            // the test through the catch.
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus()+",before="+limit0);
            printCurrencyPositions(cwm);
            // A refused reserve must leave the limit unchanged within tolerance.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true,
                    Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
            // Expected value false: any status other than SUCCESS passes.
            assertEquals("success="+cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            // Events are validated even for the refused reserve.
            validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Takes a bid and then an offsetting offer, and then undoes the offer. The final reading must
     * show that the bid's utilization alone remains.
     */
    public void testDailySettlementUndoCredit(){
        try{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit (lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            setCalcAndLimit (lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);

            double limit1 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before first bid trade take Credit : " + limit1);
            // With the third argument false, the utilization is tradeAmt without conversion, as
            // the assertion below expects.
            double tradeAmt = 1000.0;
            Trade trade1 = prepareSingleLegTrade (tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit (trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // The limit falls by 1000, for example from 10000 to 9000.
            assertEquals ("before limit=" + limit1 + ",limit after=" + limit2, true, Math.abs (limit1-limit2-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm1);
            
            log ("Credit limit before second offer trade take Credit : " + limit2);
            Trade trade2 = prepareSingleLegTrade (tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // The offsetting offer; the limit should return to limit1.
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            // limit3 is compared with the first reading, limit1, so netting must be exact.
            assertEquals ("before limit=" + limit2 + ",limit after=" + limit3, true, Math.abs (limit3-limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm2);
            
            // undoCredit is given the same trade object that was taken, so only the offer's effect
            // is removed.
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            // After the undo only the bid remains, so the limit sits tradeAmt below limit1. In the
            // example, 10000 → 9000 → 10000 → 9000.
            assertEquals ("before limit=" + limit3 + ",limit after=" + limit4, true, Math.abs (limit1-limit4-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm3);
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Takes three bids on different pairs with the third argument false and checks each drop on
     * its own. For these bids, the expected utilization is the term currency amount from
     * getTradeAmount, converted to the limit currency.
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesBuyTerm(){
        try{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit (lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit (lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);
            
            double limit1 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before first bid trade take Credit : " + limit1);
            double tradeAmt = 1000.0;
            // For a bid with the third argument false, the test takes the GBP (term) side as the
            // utilized currency.
            Trade trade1 = prepareSingleLegTrade (tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit (trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // getTradeAmount pulls the GBP amount from the trade itself, so the rate used when the
            // trade was built feeds the expectation.
            double usedAmt1 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "GBP", getTradeAmount (trade1, "GBP"), true);
            // Passes when the drop equals the converted GBP amount. For example, a GBP amount that
            // converts to 1260 must give limit1 - limit2 ≈ 1260.
            assertEquals ("before limit=" + limit1 + ",limit after=" + limit2 +",usedAmt="+usedAmt1, true, Math.abs (limit1-limit2-usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm1);
            
            double limit3 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit3);
            // A different pair uses bidRates[4] instead of bidRates[0]; the expected currency is
            // again the term side, JPY.
            Trade trade2 = prepareSingleLegTrade (tradeAmt, true, false, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Expected drop: the trade's JPY amount converted to the limit currency.
            double usedAmt2 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "JPY", getTradeAmount (trade2, "JPY"), true);
            log ("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            // The baseline limit3 is re-read after the first trade, so this checks only the second
            // trade's contribution.
            assertEquals ("before limit=" + limit3 + ",limit after=" + limit4 +",usedAmt="+usedAmt2, true, Math.abs (limit3-limit4-usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm2);
            
            double limit5 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit5);
            // A third pair with the same rate index; its expected currency is DKK, the term side.
            Trade trade3 = prepareSingleLegTrade (tradeAmt, true, false, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit (trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // The DKK amount from the trade, converted, is the expected drop for the third bid.
            double usedAmt3 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "DKK", getTradeAmount (trade3, "DKK"), true);
            log ("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals ("before limit=" + limit5 + ",limit after=" + limit6 +",usedAmt="+usedAmt3, true, Math.abs (limit5-limit6-usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm3);
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Takes three offers with the third argument false. For these trades the test expects the
     * utilization to be the base currency amount (EUR, CHF, AUD) from getTradeAmount, converted to
     * the limit currency. Limits and trade amounts are ten times those of the bid variant.
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesSellTerm(){
        try{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit (lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 100000.0);
            // Gross notional uses AGGREGATE_LIMIT_CALCULATOR here, where the sibling tests use
            // GROSS_AGGREGATE_LIMIT_CALCULATOR; only the daily settlement reading is checked.
            setCalcAndLimit (lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 100000.0);
            
            double limit1 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before first bid trade take Credit : " + limit1);
            double tradeAmt = 10000.0;
            // An offer, per the second argument false; the test expects the base side to be
            // utilized.
            Trade trade1 = prepareSingleLegTrade (tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit (trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // EUR amount from the trade, converted; this is the expected fall in the daily
            // settlement limit.
            double usedAmt1 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "EUR", getTradeAmount (trade1, "EUR"), true);
            assertEquals ("before limit=" + limit1 + ",limit after=" + limit2 +",usedAmt="+usedAmt1, true, Math.abs (limit1-limit2-usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm1);
            
            double limit3 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit3);
            // Second offer, on CHF/JPY; the expected currency is CHF, the base side.
            Trade trade2 = prepareSingleLegTrade (tradeAmt, false, false, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Expected drop: the trade's CHF amount converted to the limit currency.
            double usedAmt2 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "CHF", getTradeAmount (trade2, "CHF"), true);
            log ("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals ("before limit=" + limit3 + ",limit after=" + limit4 +",usedAmt="+usedAmt2, true, Math.abs (limit3-limit4-usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm2);
            
            double limit5 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade (tradeAmt, false, false, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit (trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Expected drop for the AUD/DKK offer is the converted AUD amount.
            double usedAmt3 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "AUD", getTradeAmount (trade3, "AUD"), true);
            log ("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals ("before limit=" + limit5 + ",limit after=" + limit6 +",usedAmt="+usedAmt3, true, Math.abs (limit5-limit6-usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm3);
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Takes three bids with the third argument true. The test expects each drop to equal tradeAmt
     * in the base currency (EUR, CHF, AUD), converted to the limit currency, without reading the
     * amount from the trade.
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesBuyBase(){
        try{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            
            setCalcAndLimit (lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit (lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);
            double limit1 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before first bid trade take Credit : " + limit1);
            double tradeAmt = 1000.0;
            // With the third argument true, the test treats tradeAmt as the base amount, so no
            // getTradeAmount call is needed below.
            Trade trade1 = prepareSingleLegTrade (tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit (trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // 1000 EUR converted is the expected drop for this bid.
            double usedAmt1 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            assertEquals ("before limit=" + limit1 + ",limit after=" + limit2 +",usedAmt="+usedAmt1, true, Math.abs (limit1-limit2-usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm1);
            
            double limit3 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit3);
            Trade trade2 = prepareSingleLegTrade (tradeAmt, true, true, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit (trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Expected drop: 1000 CHF converted to the limit currency.
            double usedAmt2 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log ("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus());
            assertEquals ("before limit=" + limit3 + ",limit after=" + limit4 +",usedAmt="+usedAmt2, true, Math.abs (limit3-limit4-usedAmt2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm2);
            
            double limit5 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log ("Credit limit before second bid trade take Credit : " + limit5);
            Trade trade3 = prepareSingleLegTrade (tradeAmt, true, true, "AUD/DKK", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit (trade3, lpLe, ddOrg, lpTpForDd);
            double limit6 = getAvailableCreditLimit (lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Expected drop: 1000 AUD converted to the limit currency.
            double usedAmt3 = getLimitCurrencyAmount (lpOrg, lpTpForDd, "AUD", tradeAmt, true);
            log ("Credit limit after second bid trade take Credit : " + limit6 + " success : " + cwm3.getStatus());
            assertEquals ("before limit=" + limit5 + ",limit after=" + limit6 +",usedAmt="+usedAmt3, true, Math.abs (limit5-limit6-usedAmt3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals ("Message Status="+cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents (cwm3);
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Takes three offers with the third argument true. The test expects each drop to be the term
     * currency amount (GBP, JPY, DKK) read from the trade and converted. It reuses the trade, cwm,
     * limit1 and usedAmt variables between steps, so each assertion must use the values just
     * reassigned.
     */
    public void testDailySettlementMultipleTradesWithDifferentCurrenciesSellBase() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);

            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 100000.00);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.00);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 1000.00;
            // Offer with the third argument true; the expected currency below is GBP, the term
            // side.
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                              false,
                                              true,
                                              "EUR/GBP",
                                              lpOrg,
                                              lpTpForDd,
                                              bidRates[0],
                                              spotDate);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // The trade supplies the GBP amount, because with the third argument true, tradeAmt is
            // the base amount.
            double usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", getTradeAmount(trade, "GBP"), true);
            assertEquals("before limit=" + limit0 + ",limit after="+limit1+ ",usedAmt="+usedAmt, true, Math.abs(limit0 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit2);

            // Reassigns trade; the earlier trade object is no longer used after this.
            trade = prepareSingleLegTrade(tradeAmt,
                                    false,
                                    true,
                                    "CHF/JPY",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);

            // cwm is overwritten too, so the validation below runs on this trade's message.
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // JPY from the new trade, converted; usedAmt now holds the second trade's expectation.
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", getTradeAmount(trade, "JPY"), true);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit2 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            trade = prepareSingleLegTrade(tradeAmt,
                                    false,
                                    true,
                                    "AUD/DKK",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // DKK from the third trade, converted; the baseline is limit3, read just before that
            // trade.
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "DKK", getTradeAmount(trade, "DKK"), true);
            log("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after="+limit4+",usedAmt="+usedAmt, true, Math.abs(limit3 - limit4-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
        
    }



    /**
     * Takes three bids with the third argument true and then three matching offers, all on the
     * spot date. Each bid lowers the limit by its converted base amount and each offer raises it
     * by the same amount, so the last reading equals the first.
     */
    public void testDailySettlementMultipleTradesCancelsOut() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);

            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 100000.00);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.00);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 1000.00;
            // The first bid; the expected drop is 1000 EUR converted.
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                              true,
                                              true,
                                              "EUR/GBP",
                                              lpOrg,
                                              lpTpForDd,
                                              bidRates[0],
                                              spotDate);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // Expected utilization for the EUR/GBP bid, taken as the base amount in the limit
            // currency.
            double usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            assertEquals("before limit=" + limit0 + ",limit after="+limit1+ ",usedAmt="+usedAmt, true, Math.abs(limit0 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit2);
            
            // The second bid on CHF/JPY; its offsetting offer comes after the third bid.
            trade = prepareSingleLegTrade(tradeAmt,
                                    true,
                                    true,
                                    "CHF/JPY",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);

            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit2 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit2 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit3);
            trade = prepareSingleLegTrade(tradeAmt,
                                    true,
                                    true,
                                    "AUD/DKK",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "AUD", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit3 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit3 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit4);
            // The first offer; it mirrors the EUR/GBP bid with the same amount, rate and date.
            trade = prepareSingleLegTrade(tradeAmt,
                                        false,
                                        true,
                                        "EUR/GBP",
                                        lpOrg,
                                        lpTpForDd,
                                        bidRates[0],
                                        spotDate);
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            // The order is flipped compared with the bids: the new reading limit1 must exceed
            // limit4 by usedAmt. For example, limit4 97000 plus 1000 gives limit1 98000.
            assertEquals("before limit=" + limit4 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit1 - limit4-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit5);
            trade = prepareSingleLegTrade(tradeAmt,
                                    false,
                                    true,
                                    "CHF/JPY",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);

            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            usedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "CHF", tradeAmt, true);
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // Same rise check for the CHF leg: the new reading must be above limit5 by the
            // converted CHF amount.
            assertEquals("before limit=" + limit5 + ",limit after="+limit1+",usedAmt="+usedAmt, true, Math.abs(limit1 - limit5-usedAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

            double limit6 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before second bid trade take Credit : " + limit6);
            trade = prepareSingleLegTrade(tradeAmt,
                                    false,
                                    true,
                                    "AUD/DKK",
                                    lpOrg,
                                    lpTpForDd,
                                    bidRates[4],
                                    spotDate);
            // The last offer, reversing the AUD/DKK bid.
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // No usedAmt is computed for this step; the check that follows compares the reading
            // directly with limit0.
            log("Credit limit after second bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // the opposite trades cancel out, so the limit is back at its starting value
            assertEquals("before limit=" + limit6 + ",limit after="+limit1, true, Math.abs(limit1 - limit0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Uses NET_OPEN_POSITION_CALCULATOR on the gross notional classification and reads that
     * classification. A bid must use the larger of its two currency sides, and the offsetting
     * offer must restore the baseline.
     */
    public void testSimpleNOPNetting() {
        try {
            init(lpUser);
            // Net open position replaces the usual gross calculator on gross notional; daily
            // settlement is set too, though only gross notional is read.
            setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000.00);
            setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.00);

            // Events are removed after the calculators are set, unlike most tests; limit0 is still
            // read after the removal.
            removeExistingCreditUtilizationEvents(lpOrg);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);
            double tradeAmt = 1000.00;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForDd,
                                                bidRates[0],
                                                spotDate);

            // EUR side of a USD-denominated bid: tradeAmt / rate, converted to the limit currency.
            double eurAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            // The utilization is the larger absolute side. For example, EUR converting to 1002
            // against USD 1000 gives 1002.
            double usedAmt = (Math.abs(eurAmt) > Math.abs(tradeAmt)) ? Math.abs(eurAmt): Math.abs(tradeAmt);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);

            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // The gross notional reading must fall by that larger side.
            assertEquals("before limit=" + limit0+",limitAfter="+limit1, true, Math.abs(limit0 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);

            validateCreditUtilizationEvents(cwm);

            Trade trade1 = prepareSingleLegTrade(tradeAmt,
                                                false,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForDd,
                                                bidRates[0],
                                                spotDate);
            
            // The offer nets against the bid's open position.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // The reading must return to limit0.
            assertEquals("before limit=" + limit1 + ",after limit="+limit2, true, Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * The bid is on spot and the offer on spot+1. Under the net open position calculator, the test
     * expects the spot+1 reading after the offer to equal the spot baseline, so the offer is
     * netted against the spot bid across dates.
     */
    public void testNOPNettingWithDifferentValueDates() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);

            // Daily settlement uses GROSS_DAILY_LIMIT_CALCULATOR here; it is configured before
            // gross notional and is not read by this test.
            setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.00);

            // Set after the events were cleared, so limit0 is read with this calculator in place.
            setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000.00);
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);

            log("On Spot date, credit limit before take Credit : " + limit0);
            double tradeAmt = 1000.00;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForDd,
                                                bidRates[0],
                                                spotDate);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            // EUR side derived from USD tradeAmt / rate and converted; it is computed after the
            // take and used only in the expectation.
            double eurAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            // Larger absolute side, as in the simple net open position test.
            double usedAmt = (Math.abs(eurAmt) > Math.abs(tradeAmt)) ? Math.abs(eurAmt): Math.abs(tradeAmt);

            log("On spot date, credit limit after take Credit : " + limit1 + " success : " + cwm.getStatus() + "eurAmt=" + eurAmt + ",utilizedAmt=" + usedAmt);
            assertEquals("before limit=" + limit0 + ",limit after="+limit1, true, Math.abs(limit0 - limit1-usedAmt) < CREDIT_CALCULATION_MINIMUM);

            validateCreditUtilizationEvents(cwm);

            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1),GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : " + limit2);
            
            // Offer valued on spot+1, against the spot bid.
            Trade trade1 = prepareSingleLegTrade(tradeAmt,
                                                false,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForDd,
                                                bidRates[0],
                                                spotDate.addDays(1));
            
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1),GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            // limit3 (spot+1) is compared with limit0 (spot, before any trade), not with limit2;
            // the test expects netting across the two dates.
            assertEquals("before limit=" + limit2 + ",limit after="+limit3, true, Math.abs(limit3 - limit0) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

	/* 
	 * 1. Bid EUR/USD trade for amount at rate
	 * 2. Validate utilization is the larger of the EUR and USD amounts on the spotDate
	 * 3. Offer trade for the same amount at the same rate
	 * 4. Validate credit limit is back to the original value
	 */
	public void testNOPNettingWithFXRateConversion() {
		
		try {
			// Same login, cleanup and calculator pair as the other net open position tests, so the
			// numbered steps above start from a cleared position.
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);

			double tradeAmt = 1000d;
			// With the third argument true, tradeAmt is the EUR side, so the USD side must be
			// derived below.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// USD side = EUR amount × rate. For example, 1000 × 1.25 = 1250.
			double usdAmt1 = tradeAmt * bidRates[0];
			// EUR side converted to the limit currency; the USD side above is not converted.
			double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);

			// Takes the larger absolute side. With EUR converting to 1250 and USD 1250, either
			// gives 1250.
			double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(usdAmt1)) ? Math.abs(eurAmt1) : Math.abs(usdAmt1); 
			log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt="+utilizedAmt);
			assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt, true, (Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm);
			
			// The offsetting offer, with the same third argument and rate.
			Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+limit2+ " success : " + cwm1.getStatus() );
			validateCreditUtilizationEvents(cwm1);
			// Must return to limit0 exactly within tolerance.
			assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true, (Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM));
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/* 
	 * 1. Bid EUR/GBP trade for 1000 at the first bid rate
	 * 2. Validate utilization is the larger of the EUR and GBP amounts in limit currency on the spotDate
	 * 3. Offer EUR/GBP trade for the same amount at the same rate
	 * 4. Validate credit limit is back to the original value
	 */
	public void testNOPNettingWithNoCreditLimitCurrency() {
		
		try {
			// Works as the provider user; the steps follow the numbered comment above.
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);

			double tradeAmt = 1000d;
			// The rate is kept in a local variable so that the trade and the GBP expectation use
			// the same value.
			double eurGbp = bidRates[0];
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, eurGbp, spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// With the third argument true, GBP = EUR amount × rate, converted here with the flag
			// false, unlike the EUR side.
			double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt * eurGbp, false);
			// The EUR side is converted with the flag true.
			double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);

			// The larger absolute side, as for the other net open position checks.
			double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(gbpAmt1)) ? Math.abs(eurAmt1) : Math.abs(gbpAmt1); 
			log("gbpAmt=" + gbpAmt1 + ",eurAmt=" + eurAmt1 + ",utilizedAmt=" + utilizedAmt);
			log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + utilizedAmt);
			// Logs positions before the assertion, so a failed check still shows them.
			printCurrencyPositions(cwm);
			assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + utilizedAmt,true, (Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm);
			
			// The offsetting offer uses bidRates[0] directly, which is the same value as eurGbp.
			Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+limit2+ " success : " + cwm1.getStatus() );
			printCurrencyPositions(cwm1);
			validateCreditUtilizationEvents(cwm1);
			// The baseline must be restored after the offer.
			assertEquals("before limit=" + limit1 + ",limit after=" + limit2,true, (Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM));
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	
	/**
	 * Test NOP Calculator
	 * 1. Set Credit Limits 
	 * 2. Reserve for 1000
	 * 3. Validate utilization is the EUR amount in limit currency on the spotDate
	 * 4. Undo Reserve
	 * 5. Validate credit limit is back to the original value
	 */
	public void testNOPReserve() {
		
		try {
			// Reserve path for the net open position calculator; the same request object is reused
			// by undoReserve further down.
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid reserve Credit : " + limit0);

			/* reserve credit for a trade request */
			double tradeAmt = 1000d;
			double eurGbp = bidRates[0];
			// The trade is only wrapped into a request, never taken, so the change in the limit
			// comes from the reserve alone.
			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, eurGbp, spotDate);
			// The request is kept, because undoReserve below needs this same object.
			Request request = prepareSingleLegRequest(trade);
			CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// Unlike the take tests, the expected drop here is only the converted EUR amount, not
			// the larger of the two sides.
			double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);

			log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);
			printCurrencyPositions(cwm);
			// Passes when the reserve lowers the reading by the converted EUR amount.
			assertEquals("before limit=" + limit0 + ",limit after="	+ limit1 + ",usedAmt=" + usedAmt1, true, (Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM));
			// The status is compared through Object.equals; the assertion passes when the status
			// is SUCCESS.
			assertEquals("success=" + cwm.getStatusName(),((Object)cwm.getStatus()).equals(MessageStatus.SUCCESS), true);
			validateCreditUtilizationEvents(cwm);
			
			/* undo reserve and confirm that reserve amount was removed */
			CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
			// Read after undoReserve, to confirm that the reserved amount was released.
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after undoing reserve : "+limit2+ " success : " + cwm1.getStatus() );
			printCurrencyPositions(cwm1);
			// Back at limit0 means the reserve left nothing behind.
			assertEquals("Reserve amount should be zero. ",true, (Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("success=" + cwm1.getStatusName(),((Object)cwm1.getStatus()).equals(MessageStatus.SUCCESS), true);
								   	
		} catch (Exception e) {

			e.printStackTrace();
			fail();
		}
	}

	/** 
	 * Test NOP Calculator
	 * 
	 * 1. Set Credit Limits
	 * 2. Reserve for more than the credit limit.
	 * 3. Validate reserve fails and credit limit is unchanged.
	 */
	public void testNOPReserveFailure() {
		
		try {
			// The setup matches testNOPReserve, so only the request size differs.
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid reserve Credit : " + limit0);

			// Request amount = reading + 100000. For example, 10000 becomes 110000.
			double tradeAmt = limit0+100000D;
			double eurGbp = bidRates[0];
			FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, eurGbp, spotDate);
			Request request = prepareSingleLegRequest(trade);

			// This call is expected to come back without SUCCESS rather than throw.
			CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before="	+ limit0);
			printCurrencyPositions(cwm);
			// The refused reserve must leave the reading where it was.
			assertEquals("before limit=" + limit0 + ",limit after=" + limit1,true, (Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM));
			// Expected false: any status but SUCCESS passes.
			assertEquals("success=" + cwm.getStatusName(), ((Object)cwm.getStatus()).equals(MessageStatus.SUCCESS), false);
			validateCreditUtilizationEvents(cwm);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	} 
		
	/** 
	 * Test NOP Calculator undo credit
	 * 
	 * 1. Set Credit Limits.
	 * 2. Take credit of a trade.
	 * 3. Validate credit limit 1.
	 * 4. Take credit for an offsetting trade.
	 * 5. Validate credit limit has no change.
	 * 6. Undo credit one of the trades.
	 * 7. Validate credit limit 1 as other trade is still there.
	 */

	public void testNOPUndoCredit() {
		
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);

			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d);
			// Configured after gross notional here; the order of the two setCalcAndLimit calls
			// differs between tests.
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000d);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit1);

			double tradeAmt = 1000d;
			Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// The EUR side of a USD-amount bid, as tradeAmt / rate, converted to the limit
			// currency.
			double eurAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", (tradeAmt / bidRates[0]), true);
			// The bid's utilization is the larger absolute side; it is reused later to check the
			// state after the undo.
			double utilizedAmt = (Math.abs(eurAmt1) > Math.abs(tradeAmt)) ? Math.abs(eurAmt1) : Math.abs(tradeAmt); 
			log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm.getStatus() + ",utilizedAmt="+utilizedAmt);
			printCurrencyPositions(cwm);
			assertEquals("before limit=" + limit1 + ",limit after=" + limit2 + ",usedAmt=" + utilizedAmt,true, (Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm);
			
			Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			// The offsetting offer; the assertion below expects full netting.
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+limit3+ " success : " + cwm1.getStatus() );
			printCurrencyPositions(cwm1);
			validateCreditUtilizationEvents(cwm1);
			// After netting, the reading must equal limit1, the first baseline.
			assertEquals("before limit=" + limit2 + ",limit after=" + limit3,true, (Math.abs(limit1 - limit3) < CREDIT_CALCULATION_MINIMUM));
		   	
			// Undoes only the offer, using the same trade object that was taken.
			CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade undo Credit : "+limit4+ " success : " + cwm3.getStatus() );
			// Only the bid remains, so the reading sits utilizedAmt below limit1. For example,
			// 10000 → 8998 → 10000 → 8998 with a 1002 utilization.
			assertEquals("before limit=" + limit3 + ",limit after=" + limit4,true, (Math.abs(limit1 - limit4 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("Message Status=" + cwm3.getStatusName(), ((Object)cwm3.getStatus()).equals(MessageStatus.SUCCESS), true);
			validateCreditUtilizationEvents(cwm3);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	

	/**
	 * Exercises AGGREGATE_NPR_SETTLEMENT_CALCULATOR with the limit currency forced to USD and
	 * current-date positions ignored. A trade-date bid must not move the trade-date reading. A
	 * spot EUR/USD bid must cost its converted EUR side, and its offer must restore the reading. A
	 * spot EUR/GBP bid must cost both sides added together, and its offer must restore the reading
	 * to where it was before that bid.
	 */
	public void testSimpleAggregateNetPRSettlementNetting() {
		
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			
			/* test is always performed with limit currency USD */
			Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
			// The currency is changed only when it is not already USD, so later conversions into
			// the limit currency are conversions into USD.
			if (!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
				creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
				// reinitialize follows the currency change and comes before any limit is
				// configured.
				creditAdminSvc.reinitialize(lpOrg);
			}
			
			/* set credit calculators and limits */
			setCalcAndLimit(lpOrg,lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 1000d*10);
			// Set on gross notional right after its calculator; the trade-date check below relies
			// on this flag being true.
			creditAdminSvc.setIgnoreCurrDatePositions(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, true);
			
			setCalcAndLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000d*10);

			// Read on tradeDate, not spotDate, because the first trade is valued on the trade
			// date.
			double tradeDateLimit0 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + tradeDateLimit0);

			/* 1. Bid EUR/USD trade on trade date */
			double tradeAmt = 1000d;
			// Valued on tradeDate; with current-date positions ignored, the test expects it to
			// leave that date's reading alone.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], tradeDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);

			/* current date positions are ignored, so the trade date limit is expected to be unchanged */
			double tradeDateLimit1 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit on trade date : " + tradeDateLimit1 + " success : " + cwm.getStatus());
			// Passes only when the two trade-date readings match.
			assertEquals("before limit=" + tradeDateLimit0 + ",limitAfter=" + tradeDateLimit1, true, (Math.abs(tradeDateLimit0 - tradeDateLimit1) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm);
			
			/* 2. Bid EUR/USD trade on spot date */
			double spotDateLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			// The first trade valued on spot; its cost is worked out before the take.
			Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			// Only the EUR side, tradeAmt / rate converted, is expected to count; the USD side
			// adds nothing in this assertion.
			double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt / bidRates[0], true);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			
			double spotDateLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + spotDateLimit1 + " success : " + cwm1.getStatus());
			// For example, a spot reading of 10000 with EUR converting to 1002 should fall to
			// 8998.
			assertEquals("before limit=" + spotDateLimit0 + ",limitAfter=" + spotDateLimit1, true, (Math.abs(spotDateLimit0 - spotDateLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm1);
			
			/* 3. Offsetting offer EUR/USD trade on spot date, limit is back to the spot date starting value */
			Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
			// The offer at the same spot date offsets the bid.
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			double spotDateLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+spotDateLimit2+ " success : " + cwm2.getStatus() );
			validateCreditUtilizationEvents(cwm2);
			// Compared with spotDateLimit0, the reading before the spot bid.
			assertEquals("before limit=" + spotDateLimit1 + ",after limit=" + spotDateLimit2, true, (Math.abs(spotDateLimit0 - spotDateLimit2) < CREDIT_CALCULATION_MINIMUM));

			/* 4. Bid EUR/GBP trade on spot date, utilization is the sum of the EUR and GBP amounts */
			Trade trade3 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
			// With the third argument false, tradeAmt is the GBP side and EUR = tradeAmt / rate.
			// For example, 1000 / 0.8 = 1250 EUR before conversion.
			double eurAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt / bidRates[0], true);
			// The GBP side is tradeAmt itself, converted with the flag true.
			double gbpAmt3 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);

			// Both sides count here, so the absolute values are added. For example, 1250 + 1000 =
			// 2250 in USD terms after conversion.
			double utilizedAmt3 = Math.abs(eurAmt3) + Math.abs(gbpAmt3); 
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			
			double spotDateLimit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + spotDateLimit3 + " success : " + cwm3.getStatus());
			assertEquals("before limit=" + spotDateLimit2 + ",limitAfter=" + spotDateLimit3, true, (Math.abs(spotDateLimit2 - spotDateLimit3 - utilizedAmt3) < CREDIT_CALCULATION_MINIMUM));
			validateCreditUtilizationEvents(cwm3);
			
			/* 5. Offsetting offer EUR/GBP trade on spot date, limit is back to the value before step 4 */
			Trade trade4 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
			CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade4, lpLe, ddOrg, lpTpForDd);
			
			double spotDateLimit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : "+spotDateLimit4+ " success : " + cwm4.getStatus() );
			validateCreditUtilizationEvents(cwm4);
			// The EUR/GBP offer must restore spotDateLimit2, the reading after the first pair
			// netted out.
			assertEquals("before limit=" + spotDateLimit3 + ",after limit=" + spotDateLimit4, true, (Math.abs(spotDateLimit2 - spotDateLimit4) < CREDIT_CALCULATION_MINIMUM));

		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
    /**
     * With AGGREGATE_NPR_SETTLEMENT_CALCULATOR and the limit currency forced to USD, a spot bid
     * costs its converted EUR side. An offer on spot+1 then brings the spot+1 reading back to the
     * spot baseline, limit0.
     */
    public void testAggregateNetPRSettlementWithDifferentValueDates()
    {
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		// Forces USD only when needed and reinitializes afterwards, as in the other aggregate
    		// NPR tests.
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit before credit take
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("On Spot date, credit limit before take Credit : "+limit0);
            
            //Take credit on first bid trade
            double tradeAmt = 1000.0;
            
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Expected drop: the EUR side (tradeAmt / rate) converted to USD.
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt/bidRates[0], true);
            
            log("On spot date, credit limit after take Credit : "+limit1 + " success : "+cwm.getStatus());
            assertEquals("before limit="+limit0+",limit after="+limit1, true, Math.abs(limit0-limit1-utilizedAmt)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            //Take credit on first offer trade same amount different value date
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : "+limit2);
            
            // The offer is valued one day after the bid, to test netting across value dates.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), GROSS_NOTIONAL_CLASSIFICATION);
            log("On spot/next date, credit limit  after take Credit : "+limit3 + " success : "+cwm1.getStatus());
            // limit3 (spot+1) is compared with limit0 (spot, before any trade).
            assertEquals("before limit="+limit2+",limit after="+limit3, true, Math.abs(limit3-limit0)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		// The failure is reported through this.fail(), as in the rest of the aggregate NPR
    		// tests.
    		this.fail();
    	}
    }
    
    /**
     * Under AGGREGATE_NPR_SETTLEMENT_CALCULATOR with a USD limit currency, a GBP/JPY bid built
     * with the third argument true must cost its GBP and JPY sides added together. The matching
     * offer must restore the baseline, and a further offer on the trade date must leave the
     * trade-date reading unchanged.
     */
    public void testAggregateNetPRSettlementWithFXRateConversion()
    {
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit available before any trade
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : "+limit0);
            
            //Take credit on first bid trade
            double tradeAmt = 1000.0;
            // A cross pair with bidRates[4]; with the third argument true, tradeAmt is the GBP
            // side.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The GBP side is converted with the flag true.
            double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            // JPY side = GBP amount × rate, converted with the flag false.
            double jpyAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", tradeAmt*bidRates[4], false);
            // Both sides are added. For example, GBP 1250 plus JPY worth 1260 gives 2510.
            double utilizedAmt = Math.abs(jpyAmt1) + Math.abs(gbpAmt1);
            log("Credit limit after first bid trade take Credit : "+limit1 + " success : "+cwm.getStatus()+",utilizedAmt="+utilizedAmt);
            assertEquals("before limit="+limit0+",limit after="+limit1+",usedAmt="+utilizedAmt, true,  Math.abs(limit0-limit1-utilizedAmt)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            //Take credit on sell trade, no change to credit utilization
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            // The offsetting offer on spot.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : "+limit2 + " success : "+cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // Compared with limit0, so the offer must cancel both sides.
            assertEquals("before limit="+limit1+",limit after="+limit2, true, Math.abs(limit0-limit2)<CREDIT_CALCULATION_MINIMUM);
            
            //Take credit on sell trade on trade date, no change to credit utilization
            double tradeDateLimit0 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
            // An offer valued on the trade date, with no bid on that date to offset.
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], tradeDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            // Read on tradeDate to compare with the reading taken just before this trade.
            double tradeDateLimit1 = getAvailableCreditLimit(lpTpForDd, tradeDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : "+tradeDateLimit1 + " success : "+cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            // The calculator ignores current-date positions, so the trade-date limit stays where it was.
            assertEquals("before limit="+tradeDateLimit0+",limit after="+tradeDateLimit1, true, Math.abs(tradeDateLimit0-tradeDateLimit1)<CREDIT_CALCULATION_MINIMUM);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
    
    /**
     * With a USD limit currency, a 10000 EUR/USD bid costs its converted EUR side. A GBP/USD offer
     * then adds its converted GBP side on top, so the two non-USD amounts add up rather than net.
     */
    public void testAggregateNetPRSettlementWithCreditLimitCurrency()
    {
    	try
    	{
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 100000.0);
            
            //Check credit limit available before any trade
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : "+limit0);
            
            //Take credit on first bid trade
            double tradeAmt = 10000.0;
            // With the third argument true, tradeAmt is the EUR amount, here 10000.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The EUR side converted; it is also the first term of the running total below.
            double utilizedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first bid trade take Credit : "+limit1 + " success : "+cwm.getStatus()+",utilizedAmt="+utilizedAmt1);
            assertEquals("before limit="+limit0+",limit after="+limit1+",usedAmt="+utilizedAmt1, true,  Math.abs(limit0-limit1-utilizedAmt1)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            //Take credit on sell trade in another currency pair, GBP amount adds to credit utilization
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/USD", lpOrg, lpTpForDd, bidRates[1], spotDate);
            // The GBP/USD offer's GBP side is converted with the flag false; it is worked out
            // before the take.
            double gbpAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, false);
            // Running total after both trades. For example, 11000 EUR-converted plus 12500
            // GBP-converted gives 23500.
            double utilizedAmt2 = Math.abs(utilizedAmt1) + Math.abs(gbpAmt);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : "+limit2 + " success : "+cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // Compared with the baseline limit0, so both trades' amounts must have been added.
            assertEquals("before limit="+limit1+",limit after="+limit2+",gbpAmt="+gbpAmt+",eurAmt="+utilizedAmt1, true, Math.abs(limit0-limit2-utilizedAmt2)<CREDIT_CALCULATION_MINIMUM);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
    
    public void testAggregateNetPRSettlementReserve()
    {
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit available before any trade
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : "+limit0);
            
            //Reserve credit on first bid trade
            double tradeAmt = 1000.0;
            // The trade is built inline and wrapped straight into a request; only the request is
            // kept, for the undo.
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate));
            // Reserve under the aggregate NPR calculator, with a USD limit currency.
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Only the converted EUR side is expected to be reserved for this EUR/GBP bid, not
            // both sides as when the credit is taken.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first reserve Credit : "+limit1 + " success : "+cwm.getStatus()+",utilizedAmt="+usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit="+limit0+",limit after="+limit1+",usedAmt="+usedAmt1, true,  Math.abs(limit0-limit1-usedAmt1)<CREDIT_CALCULATION_MINIMUM);
            // The reserve must succeed; status is the second argument and true is the expected
            // value.
            assertEquals("success="+cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm);
            
            //UndoReserve
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            
            // The reading after undoReserve must show the reserve released.
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after undoing reserve : "+limit2 + " success : "+cwm1.getStatus());
            printCurrencyPositions(cwm1);
            // Back at limit0 within tolerance means nothing remains reserved.
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2-limit0)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("success="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
    
    public void testAggregateNetPRSettlementReserveFailure()
    {
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
    		
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit before credit reserve
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : "+limit0);
            
            //Reserve credit on first bid trade, this will fail
            double tradeAmt = limit0 + 100000.0;
            // The request is 100000 above the reading limit0. For example, 10000 becomes 110000.
            Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate));
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            
            //Credit limit will not be changed.
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after first reserve Credit : "+limit1 + " success : "+cwm.getStatus()+",before="+limit0);
            printCurrencyPositions(cwm);
            // A refused reserve leaves the reading unchanged.
            assertEquals("before limit="+limit0+",limit after="+limit1, true,  Math.abs(limit0-limit1)<CREDIT_CALCULATION_MINIMUM);
            // Expected false: any status other than SUCCESS passes.
            assertEquals("success="+cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            validateCreditUtilizationEvents(cwm);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
    
    //tests take credit and undo credit operations
    public void testAggregateNetPRSettlementUndoCredit()
    {
    	// Take, offset, then undo of the offset under the aggregate NPR calculator with a USD
    	// limit currency; afterwards the reading must match the bid-only state.
    	try
    	{
    		init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
    		
    		//Make USD the credit limit currency of the liquidity provider
    		Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
    		if(!limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")))
    		{
    			creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
    			creditAdminSvc.reinitialize(lpOrg);
    		}
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_NPR_SETTLEMENT_CALCULATOR, 10000.0);
            
            //Check credit limit available before any trade
            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : "+limit0);
            
            //Take credit on first bid trade
            double tradeAmt = 1000.0;
            // A GBP/JPY bid with the third argument true, so both sides count, as in the FX
            // conversion test.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double gbpAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            double jpyAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", tradeAmt*bidRates[4], false);
            // Expected drop: converted GBP plus converted JPY.
            double utilizedAmt = Math.abs(jpyAmt1) + Math.abs(gbpAmt1);
            log("Credit limit after first bid trade take Credit : "+limit1 + " success : "+cwm.getStatus()+",utilizedAmt="+utilizedAmt);
            assertEquals("before limit="+limit0+",limit after="+limit1+",usedAmt="+utilizedAmt, true,  Math.abs(limit0-limit1-utilizedAmt)<CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);
            
            //Take credit on sell trade, no change to credit utilization
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "GBP/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            // The offsetting offer; it is later undone through this same trade1 object.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : "+limit2 + " success : "+cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit="+limit1+",limit after="+limit2, true, Math.abs(limit0-limit2)<CREDIT_CALCULATION_MINIMUM);
            
            //undo credit on second offer
            CreditWorkflowMessage cwm2 = creditMgr.undoCredit(trade1, lpLe, ddOrg, lpTpForDd);
            // Read after undoCredit removes the offer.
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade undo Credit : "+limit3 + " success : "+cwm2.getStatus());
            // The reading must match limit1, the state after the bid alone.
            assertEquals("before limit="+limit2+",limit after="+limit3, true, Math.abs(limit3-limit1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status="+cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		this.fail();
    	}
    }
	/**
	 * With AGGREGATE_LIMIT_CALCULATOR on gross notional, a spot EUR/USD bid built with the third
	 * argument false must lower the reading by tradeAmt itself. The matching offer must bring it
	 * back to the baseline.
	 */
	public void testSimpleAggregateLimitNetting()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);
			// Gross notional is the classification read in this test; daily settlement uses the
			// gross daily calculator.
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			// With the third argument false, tradeAmt is the USD side, and the assertion uses it
			// unconverted.
			Trade trade = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			double limit1 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + limit1 + 
					" success : " + cwm.getStatus());

			// For example, a limit0 of 10000 must drop to about 9000.
			assertEquals(
					"before limit=" + limit0 + ",limitAfter=" + limit1,
					true,
					Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM); 
			validateCreditUtilizationEvents(cwm);
			
			Trade trade1 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			// The offer nets the spot bid.
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second offer trade take Credit : " + limit2 + 
					" success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);

			// The reading must return to limit0 after the offer.
			assertEquals(
					"before limit=" + limit1 + ",after limit=" + limit2,
					true,
					Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Under AGGREGATE_LIMIT_CALCULATOR, trades on spot and spot+1 all count against the spot-date
	 * reading. With a 10000 baseline the readings should go 9000, 8000, 9000 and then 10000 as two
	 * bids and two offers are taken.
	 */
	public void testAggregateLimitWithDifferentValueDates()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			Trade trade = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			double limit1 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + limit1 + 
					" success : " + cwm.getStatus());

			assertEquals(
					"before limit=" + limit0 + ",limitAfter=" + limit1,
					true,
					Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM); 
			validateCreditUtilizationEvents(cwm);
			
			// A bid valued on spot+1, while the reading below stays on spotDate.
			Trade trade1 = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			// Still read on spotDate; the aggregate calculator is expected to include the spot+1
			// bid in it.
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second bid trade take Credit : " + limit2 + 
					" success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);

			// The spot reading drops by another tradeAmt, so both dates count toward it.
			assertEquals(
					"before limit=" + limit1 + ",after limit=" + limit2,
					true,
					Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

			// An offer valued on spot+1 that offsets the second bid.
			Trade trade2 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit3 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after third offer trade take Credit : " + limit3 + 
					" success : " + cwm2.getStatus());
			validateCreditUtilizationEvents(cwm2);

			// Back to limit1, the state with only the spot bid.
			assertEquals(
					"before limit=" + limit2 + ",after limit=" + limit3,
					true,
					Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);

			// An offer valued on spot that offsets the first bid.
			Trade trade3 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			double limit4 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after fourth offer trade take Credit : " + limit4 + 
					" success : " + cwm3.getStatus());
			validateCreditUtilizationEvents(cwm3);

			// The reading must equal the first baseline after all four trades.
			assertEquals(
					"before limit=" + limit3 + ",after limit=" + limit4,
					true,
					Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Same four-step sequence over spot and spot+1 as the previous test, but with the third
	 * argument true. Each bid costs tradeAmt as EUR converted to the limit currency.
	 */
	public void testAggregateLimitWithFXRateConversion()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			Trade trade = 
				prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			// Computed before the first take and reused for both bids, because each bid has the
			// same EUR amount.
			double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			double limit1 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + limit1 + 
					" success : " + cwm.getStatus());

			assertEquals(
					"before limit=" + limit0 + ",limitAfter=" + limit1,
					true,
					Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM); 
			validateCreditUtilizationEvents(cwm);
			
			// The second bid, on spot+1; the spot reading is expected to drop by the same
			// converted EUR amount.
			Trade trade1 = 
				prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second bid trade take Credit : " + limit2 + 
					" success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);

			// The second drop must match the first, since both bids use the same EUR amount and
			// conversion.
			assertEquals(
					"before limit=" + limit1 + ",after limit=" + limit2,
					true,
					Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

			// Offsets the spot+1 bid.
			Trade trade2 = 
				prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit3 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after third offer trade take Credit : " + limit3 + 
					" success : " + cwm2.getStatus());
			validateCreditUtilizationEvents(cwm2);

			assertEquals(
					"before limit=" + limit2 + ",after limit=" + limit3,
					true,
					Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);

			// Offsets the spot bid; after this all positions are flat.
			Trade trade3 = 
				prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			double limit4 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after fourth offer trade take Credit : " + limit4 + 
					" success : " + cwm3.getStatus());
			validateCreditUtilizationEvents(cwm3);

			// The spot reading must be back at limit0.
			assertEquals(
					"before limit=" + limit3 + ",after limit=" + limit4,
					true,
					Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Same four-step sequence on EUR/GBP with the third argument false. The test expects each bid
	 * to cost tradeAmt as GBP converted to the limit currency, and the offers to undo that.
	 */
	public void testAggregateLimitWithNoCreditLimitCurrency()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			// Gross notional is configured first here; it is the classification read in this test.
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid trade take Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			Trade trade = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			// GBP is the side the test prices: tradeAmt is the GBP amount when the third argument
			// is false.
			double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after first bid trade take Credit : " + limit1 + 
					" success : " + cwm.getStatus());

			assertEquals(
					"before limit=" + limit0 + ",limitAfter=" + limit1,
					true,
					Math.abs(limit0 - limit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM); 
			validateCreditUtilizationEvents(cwm);
			
			// The spot+1 bid; the spot-date reading should fall by the same GBP-converted amount.
			Trade trade1 = 
				prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after second bid trade take Credit : " + limit2 + 
					" success : " + cwm1.getStatus());
			validateCreditUtilizationEvents(cwm1);

			assertEquals(
					"before limit=" + limit1 + ",after limit=" + limit2,
					true,
					Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

			// Offsets the spot+1 bid.
			Trade trade2 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, 
						bidRates[0], spotDate.addDays(1));
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit3 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after third offer trade take Credit : " + limit3 + 
					" success : " + cwm2.getStatus());
			validateCreditUtilizationEvents(cwm2);

			// Back to the state after only the spot bid.
			assertEquals(
					"before limit=" + limit2 + ",after limit=" + limit3,
					true,
					Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);

			Trade trade3 = 
				prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, 
						bidRates[0], spotDate);
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			double limit4 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after fourth offer trade take Credit : " + limit4 + 
					" success : " + cwm3.getStatus());
			validateCreditUtilizationEvents(cwm3);

			// After both offers the reading must be limit0.
			assertEquals(
					"before limit=" + limit3 + ",after limit=" + limit4,
					true,
					Math.abs(limit4 - limit0) < CREDIT_CALCULATION_MINIMUM);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Under AGGREGATE_LIMIT_CALCULATOR, a reserve for a EUR/GBP bid with the third argument true
	 * must lower the reading by 1000 EUR converted and succeed. undoReserve must restore the
	 * reading and succeed.
	 */
	public void testAggregateLimitReserve()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid reserve Credit : " + limit0);
			
			double tradeAmt = 1000.0;
			// Only the request is kept, because undoReserve below needs the same object.
			Request request = 
				prepareSingleLegRequest(
						prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, 
								bidRates[0], spotDate));
			CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			// Expected reserved amount: 1000 EUR in the limit currency.
			double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
			log("Credit limit after first reserve Credit : " + limit1 + 
					" success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);
			printCurrencyPositions(cwm);

			// For example, a limit0 of 10000 with EUR converting to 1100 must give about 8900.
			assertEquals(
					"before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1,
					true,
					Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("success=" + cwm.getStatusName(), 
					cwm.getStatus().equals(MessageStatus.SUCCESS), true);
			validateCreditUtilizationEvents(cwm);

			// Releases the reserve made with the same request.
			CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
			double limit2 = 
				getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
			printCurrencyPositions(cwm1);
			// The reading must be back at limit0 after the undo.
			assertEquals(
					"Reserve amount should be zero. ",
					true,
					Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("success=" + cwm1.getStatusName(), 
					cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * A reserve larger than the aggregate limit reading must be refused, and the reading must not
	 * move.
	 */
	public void testAggregateLimitReserveFailure()
	{
		try
		{
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 
					10000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 
					10000.0);

			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("Credit limit before first bid reserve Credit : " + limit0);
			
			// Only 1000 above the reading, a smaller margin than the 100000 used in the other
			// failure tests. For example, 10000 becomes 11000.
			double tradeAmt = limit0 + 1000.0;
			Request request = 
				prepareSingleLegRequest(
						prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, 
								bidRates[0], spotDate));
			// Expected to come back without SUCCESS rather than throw.
			CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			log("Credit limit after first reserve Credit : " + limit1 + " success : " + 
					cwm.getStatus() + ",before=" + limit0);
			printCurrencyPositions(cwm);

			// The reading after the refused reserve must equal limit0.
			assertEquals(
					"before limit=" + limit0 + ",limit after=" + limit1,
					true,
					Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
			// Expected false: any status other than SUCCESS passes.
			assertEquals("success=" + cwm.getStatusName(), 
					cwm.getStatus().equals(MessageStatus.SUCCESS), false);
			validateCreditUtilizationEvents(cwm);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}

    /**
     * For every calculator that CreditUtilC reports as a supported aggregate netting methodology,
     * sets it on the fi organisation's gross notional classification with current-date positions
     * ignored. It then takes a trade-date bid and checks that the spot-date reading does not
     * change. finally puts the gross aggregate calculator back.
     */
    public void testIgnoreCurrentValueDatePositions() {
        try {
            // This test uses the fi user, organisation, legal entity and trading party instead of
            // the lp ones.
            init(fiUser);
            // The loop covers whatever this collection holds; if it is empty, the test passes
            // without taking any trade.
            Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            double tradeAmt = 1000.0;
            // tradeAmt is declared outside the loop, so every calculator is checked with the same
            // 1000.
            for (CreditUtilizationCalculator calculator : supportedCalcs) {

                // Cleared on each pass, so the trade from the previous calculator does not affect
                // this calculator's readings.
                removeExistingCreditUtilizationEvents(fiOrg);
                setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, calculator, 10000.0);

                // Leverage 100.0 is set on gross notional here; finally restores only the
                // calculator and limit, not this factor.
                creditAdminSvc.setLeverageFactor(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, 100.0);
                // With this flag true, the trade-date bid below is expected to leave the spot
                // reading alone.
                creditAdminSvc.setIgnoreCurrDatePositions(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, true);
                // Spot-date baseline for this calculator, read after its settings are applied.
                double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
                log("Credit limit before first trade take Credit for calculator type " + calculator.getShortName() + " is : " + limit0);

                // Valued on tradeDate while the reading stays on spotDate.
                Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], tradeDate);
                CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
                double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
                log("Credit limit after first trade take Credit for calculator type " + calculator.getShortName() + " is : " + limit1 + " success : " + cwm.getStatus() + ",events=" + cwm.getCreditUtilizationEvents());
                // Uses a fixed 1e-5 tolerance instead of CREDIT_CALCULATION_MINIMUM.
                assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1) < 1e-5);

            }

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // Runs whether the loop passed or failed, restoring the gross aggregate calculator
            // with a 10000 limit.
            setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);

        }
    }

    /**
     * Under AGGREGATE_LIMIT_CALCULATOR, takes a bid, then an offsetting offer, then undoes the
     * offer. The reading goes from limit1 to limit1 - tradeAmt, back to limit1, and again to
     * limit1 - tradeAmt.
     */
    public void testAggregateLimitUndoCredit() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);

            double tradeAmt = 1000.0;
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            // The third argument is false, so the bid's cost is tradeAmt unconverted.
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true, Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm1);

            log("Credit limit before second offer trade take Credit : " + limit2);
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // The offer nets the bid, so the next reading is compared with limit1.
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);

            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());

            // Full netting: the reading must equal the baseline.
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true, Math.abs(limit3 - limit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm2);

            // Undoes the offer through the same trade object.
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            // Only the bid remains, so the reading is tradeAmt below limit1. For example, 10000
            // gives 9000.
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4, true, Math.abs(limit1 - limit4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);
            validateCreditUtilizationEvents(cwm3);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Under GROSS_DAILY_LIMIT_CALCULATOR on daily settlement, a spot bid lowers the reading by
     * tradeAmt. An opposite offer on the same date lowers it again instead of restoring it, so
     * gross daily does not net the two trades.
     */
    public void testSimpleGrossDaily() {
        try {
            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 1000.0;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // For example, 10000 must drop to about 9000 after the bid.
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true, Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // The limit currency decides how the offer's cost is priced below.
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // With a USD limit currency, the offer costs tradeAmt; otherwise it costs the EUR side
            // (tradeAmt / rate) converted.
            double utilizedAmt = limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")) ? tradeAmt : getLimitCurrencyAmount(lpOrg,
                    lpTpForDd, "EUR", tradeAmt / bidRates[0], true);
            //offset by second transaction of reverse sign
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // Same amount, rate and date as the bid but opposite side.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());

            validateCreditUtilizationEvents(cwm1);
            // A further drop by utilizedAmt. With a USD limit currency, 9000 would become about
            // 8000.
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2, true, Math.abs(limit1 - limit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Under gross daily, bids on spot and spot+1 each lower their own date's reading by tradeAmt.
     * The offers on those dates lower the same readings again by utilizedAmt, which depends on the
     * limit currency.
     */
    public void testGrossDailyWithDifferentValueDates() {
        try {

            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);

            // Spot-date baseline on the daily settlement classification.
            double limitSpot0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limitSpot0);

            double tradeAmt = 1000.0;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);

            double limitSpot1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limitSpot1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limitSpot0 + ",limitAfter=" + limitSpot1, true, Math.abs(limitSpot0 - limitSpot1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // The spot+1 baseline is read after the spot bid, so it checks only the effect of the
            // spot+1 trade.
            double limitSpotNext0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limitSpotNext1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second bid trade take Credit : " + limitSpotNext1 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            // The spot+1 reading falls by the full tradeAmt.
            assertEquals("before limit=" + limitSpotNext0 + ",after limit=" + limitSpotNext1, true, Math.abs(limitSpotNext0 - limitSpotNext1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            // The spot+1 offer; under gross daily it adds to that date's usage.
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limitSpotNext2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after third offer trade take Credit : " + limitSpotNext2 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);
            //offset after second transaction is booked
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // tradeAmt if the limit currency is USD, otherwise the EUR side converted.
            double utilizedAmt = limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")) ? tradeAmt : getLimitCurrencyAmount(lpOrg,
                    lpTpForDd, "EUR", tradeAmt / bidRates[0], true);
            // The spot+1 reading must fall by utilizedAmt again after the offer.
            assertEquals("before limit=" + limitSpotNext1 + ",after limit=" + limitSpotNext2, true, Math.abs(limitSpotNext1 - limitSpotNext2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

            //offset the first transaction in this series. Here we expect to have offset the original transaction that was booked on
            //the spot date itself.
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // The spot offer; it is checked against the spot reading taken after the first bid.
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limitSpot2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after fourth offer trade take Credit : " + limitSpot2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            // The spot reading falls by utilizedAmt from limitSpot1, so both spot trades count.
            assertEquals("before limit=" + limitSpot1 + ",after limit=" + limitSpot2, true, Math.abs(limitSpot1 - limitSpot2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Gross daily sequence on spot and spot+1 with the third argument true, so tradeAmt is the EUR
     * side. With a USD limit currency each bid costs tradeAmt × rate; the two offers are checked
     * against tradeAmt × rate whatever the currency.
     */
    public void testGrossDailyWithFXRateConversion() {
        try {


            init(lpUser);
            removeExistingCreditUtilizationEvents(lpOrg);
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10000.0);
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);

            double spotLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + spotLimit0);

            double tradeAmt = 1000.0;
            // The third argument true makes 1000 the EUR amount.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // USD limit currency: the cost is the USD side, 1000 × rate, for example 1250.
            // Otherwise it is 1000 EUR converted.
            double utilizedAmt = limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")) ? tradeAmt * bidRates[0] : getLimitCurrencyAmount(lpOrg,
                    lpTpForDd, "EUR", tradeAmt, true);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);

            double spotLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + spotLimit1 + " success : " + cwm.getStatus()
                    + ",utilizedAmt=" + utilizedAmt);

            assertEquals("before limit=" + spotLimit0 + ",limitAfter=" + spotLimit1, true, Math.abs(spotLimit0 - spotLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            double spotNextLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            // The spot+1 bid is expected to cost the same utilizedAmt on its own date.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double spotNextLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second bid trade take Credit : " + spotNextLimit1 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);
            assertEquals("before limit=" + spotNextLimit0 + ",after limit=" + spotNextLimit1, true, Math.abs(spotNextLimit0 - spotNextLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

            // The spot+1 offer; the next assertion uses tradeAmt × rate directly.
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double spotNextLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after third offer trade take Credit : " + spotNextLimit2 + " success : " + cwm2.getStatus());

            validateCreditUtilizationEvents(cwm2);
            //offset after second transaction is booked
            assertEquals("before limit=" + spotNextLimit1 + ",after limit=" + spotNextLimit2, true, Math.abs(spotNextLimit1 - spotNextLimit2 - tradeAmt * bidRates[0]) < CREDIT_CALCULATION_MINIMUM);

            //offset the first transaction in this series. Here we expect to have offset the original transaction that was booked on
            //the spot date itself.
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double spotLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after fourth offer trade take Credit : " + spotLimit2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            // The spot reading must fall by tradeAmt × rate from spotLimit1 after the spot offer.
            assertEquals("before limit=" + spotLimit1 + ",after limit=" + spotLimit2, true, Math.abs(spotLimit1 - spotLimit2 - tradeAmt * bidRates[0]) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
	
	public void testGrossDailyWithNoCreditLimitCurrency()
    {
        try
        {			
            // The steps run as the provider user; limits are written for lpOrg and lpTpForDd
            // below.
            init(lpUser);
            
            // Clear past data
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set Credit Limit
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                DAILY_SETTLEMENT_CLASSIFICATION,
                GROSS_DAILY_LIMIT_CALCULATOR,
                10000);
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                GROSS_NOTIONAL_CLASSIFICATION,
                GROSS_AGGREGATE_LIMIT_CALCULATOR,
                10000);
            
            double spotLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + spotLimit0);
            
            // Trade 1 : bid trade using EURGBP 
            double tradeAmt = 1000d;
            // With the third argument false, tradeAmt is the GBP side.
            Trade  trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);            	
   
            // The bids' cost is 1000 GBP converted, computed once and reused for the spot+1 bid.
            double utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            double spotLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + spotLimit1 + " success : " + cwm.getStatus());            
            assertEquals("before limit=" + spotLimit0 + ",limitAfter=" + spotLimit1, true, Math.abs(spotLimit0 - spotLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
             // Validate credit utilization events
            validateCreditUtilizationEvents(cwm);            
            
            // Trade 2 : value date moved to the next day
            double spotNextLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            
            // The spot+1 bid; its own date's reading should fall by the same converted GBP amount.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double spotNextLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);            
            log("Credit limit after second bid trade take Credit : " + spotNextLimit1 + " success : " + cwm1.getStatus());
            
            validateCreditUtilizationEvents(cwm1);            
            // Checked against spotNextLimit0, the spot+1 reading before this bid.
            assertEquals("before limit=" + spotNextLimit0 + ",after limit=" + spotNextLimit1, true, Math.abs(spotNextLimit0 - spotNextLimit1 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
            
            // Trade 3 : Sell with same tenor
            utilizedAmt = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt / bidRates[0], true); // EUR is the base currency here
            
            // The spot+1 offer; its cost was just recomputed as the EUR side.
            Trade trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
                           
            double spotNextLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after third offer trade take Credit : " + spotNextLimit2 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm2);            
            // The spot+1 reading falls again by the converted EUR amount (tradeAmt / rate).
            assertEquals("before limit=" + spotNextLimit1 + ",after limit=" + spotNextLimit2, true, Math.abs(spotNextLimit1 - spotNextLimit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);

            //Trade 4: Trade to sell offsetting first trade
            
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // The spot offer, checked against the spot reading after the first bid.
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double spotLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after fourth offer trade take Credit : " + spotLimit2 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);            
            // The spot reading falls by the same EUR-based utilizedAmt from spotLimit1.
            assertEquals("before limit=" + spotLimit1 + ",after limit=" + spotLimit2, true, Math.abs(spotLimit1 - spotLimit2 - utilizedAmt) < CREDIT_CALCULATION_MINIMUM);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }  	
    	
     /*
    Reserve credit for a trade and check that the limit drops by the used amount.
    Undo the reserve and validate that the limit is back to its starting value.
    */
    public void testGrossDailyReserve()
    {
        // Gross daily reserve: the reserve must cost 1000 EUR converted and succeed, and
        // undoReserve with the same request must restore the reading and succeed.
        try
        {			
            init(lpUser);
            // Clear past data
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set Credit Limit
            setCalcAndLimit(
                    lpOrg,
                    lpTpForDd,
                    DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR,
                    10000);
            setCalcAndLimit(
                    lpOrg,
                    lpTpForDd,
                    GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR,
                    10000);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);

            double tradeAmt = 1000d;
            // With the third argument true, 1000 is the EUR amount.
            FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // Kept so that undoReserve can release this exact reserve.
            Request request= prepareSingleLegRequest(trade);
            
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request,lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Expected reserved amount: 1000 EUR converted to the limit currency.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);            
            printCurrencyPositions(cwm);
            
            // For example, 10000 with EUR converting to 1100 must give about 8900.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1 + ",usedAmt=" + usedAmt1, true, Math.abs(limit0 - limit1 -  usedAmt1) < CREDIT_CALCULATION_MINIMUM);
        
            // Reservation should succeed
            assertEquals("success=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);
                            
            // Validate credit utilization events
            validateCreditUtilizationEvents(cwm);
            
            // Undo the reserve and validate that the credit is reset to its starting value

            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            
            // The reading after undoReserve, compared with limit0 next.
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            
            // Limit should be back to its starting value
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            // The undo must also report SUCCESS.
            assertEquals("success=" + cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
        }        
        catch (Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }
    
    // Try to reserve more than the whole limit
  	public void testGrossDailyReserveFailure()
    {
        // Gross daily reserve refusal: an offer request far above the reading must fail and leave
        // the reading unchanged.
        try
        {
            init(lpUser);
            // Clear past data
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set Credit Limit
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                DAILY_SETTLEMENT_CLASSIFICATION,
                GROSS_DAILY_LIMIT_CALCULATOR,
                10000);
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                GROSS_NOTIONAL_CLASSIFICATION,
                GROSS_AGGREGATE_LIMIT_CALCULATOR,
                10000);

            double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid reserve Credit : " + limit0);

            // The reading plus 1000000. For example, 10000 becomes 1010000.
            double tradeAmt = limit0 + 1000000; // intentionally put a very big number

            // An EUR/USD offer with the third argument false, unlike the bid used in the other
            // reserve-failure tests.
            FXSingleLeg trade = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Request request= prepareSingleLegRequest(trade);
            
            // Expected to come back with a non-SUCCESS status.
            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",before=" + limit0);
            printCurrencyPositions(cwm);
            
            // The reading after the refusal must equal limit0.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true, Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
        
            // Reservation should fail
            assertEquals("success=" + cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), false);
                            
            // Validate credit utilization events
            validateCreditUtilizationEvents(cwm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }
    
    // Undo credit.
    public void testGrossDailyUndoCredit()
    {
        // Gross daily undo: a bid costs tradeAmt, an opposite offer costs utilizationAmt on top,
        // and undoing the offer returns the reading to limit2, the state after the bid alone.
        try
        {			
            init(lpUser);
            
            // Clear past data
            removeExistingCreditUtilizationEvents(lpOrg);
            
            // Set Credit Limit
            setCalcAndLimit(
                lpOrg,
                lpTpForDd,
                DAILY_SETTLEMENT_CLASSIFICATION,
                GROSS_DAILY_LIMIT_CALCULATOR,
                10000);
            setCalcAndLimit( 
                lpOrg,
                lpTpForDd,
                GROSS_NOTIONAL_CLASSIFICATION,
                GROSS_AGGREGATE_LIMIT_CALCULATOR,
                10000);

            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit1);
            
            // Trade 1 : bid trade using EUR/USD             
            double tradeAmt = 1000d;
            // With the third argument false, tradeAmt is the USD side and the expected drop is
            // tradeAmt unconverted.
            Trade  trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd,
                bidRates[0], spotDate);            	
            
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());            
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true, Math.abs(limit1 - limit2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm1);
            
            // The limit currency is read after the first trade to price the offer.
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            // USD limit currency: the offer costs tradeAmt; otherwise it costs the EUR side
            // (tradeAmt / rate) converted.
            double utilizationAmt = limitCcy.isSameAs(CurrencyFactory.getCurrency("USD")) ? 
                tradeAmt :
                getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt / bidRates[0], true);

            // Trade 2 : same tenor
            
            log("Credit limit before second offer trade take Credit : " + limit2);
            // The opposite offer; under gross daily it adds usage instead of netting.
            Trade  trade2 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
                           
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            // For example, with a USD limit currency, 9000 must drop to about 8000.
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true, Math.abs(limit2 - limit3 - utilizationAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);
            
            validateCreditUtilizationEvents(cwm2);

            //Undo credit.
            
            CreditWorkflowMessage cwm3 = creditMgr.undoCredit(trade2, lpLe, ddOrg, lpTpForDd);

            // Read after undoCredit has removed the offer.
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade undo Credit : " + limit4 + " success : " + cwm3.getStatus());
            // The reading must match limit2, so the undo removed exactly the offer's usage.
            assertEquals("before limit=" + limit3 + ",limit after=" + limit4, true, Math.abs(limit2 - limit4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("Message Status=" + cwm3.getStatusName(), cwm3.getStatus().equals(MessageStatus.SUCCESS), true);

            validateCreditUtilizationEvents(cwm3);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }

}
