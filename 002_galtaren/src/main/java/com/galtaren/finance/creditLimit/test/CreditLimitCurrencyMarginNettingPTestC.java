package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.PersistenceFactory;

import java.util.Iterator;

/**
 * Test cases that check how daily settlement credit limits are netted when trades are taken
 * and reserved in a currency margin setup.
 */
public class CreditLimitCurrencyMarginNettingPTestC extends CreditLimitServicePTestC {


    static String name = "Credit Limit Currency Margin Test";

    /**
     * The name is passed to the base test case.
     */
    public CreditLimitCurrencyMarginNettingPTestC(String name) {
        super(name);
    }

    public void testSimpleDailySettlementNetting() {
        try {
            // set up LP tp credit line for gross notional and daily settlement classifications,
            // switching the applyPandL attribute in between.
            double limit0, limit1, limit2;
            init(lpUser);
            // Utilization events from earlier runs are cleared first, so limit0 starts from a
            // known state and the deltas asserted below are exact.
            removeExistingCreditUtilizationEvents(lpOrg);
            /* Set Daily Settlement Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
            /* Set Gross Notional Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, null, 1000000);
            // A leverage factor of 100 on daily settlement is what produces the tradeAmt / 100
            // figures below. The finally block sets it back to 1.0.
            creditAdminSvc.setLeverageFactor(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, 100.0);
            creditAdminSvc.setApplyPandL(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, false);

            limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit before first bid trade take Credit : " + limit0);

            double tradeAmt = 100000;
            // Test that amount withdraws from limit
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus());
            // With P&L off, the spot-date limit must drop by exactly the trade amount, within
            // CREDIT_CALCULATION_MINIMUM.
            assertEquals("before limit=" + limit0 + ",limitAfter=" + limit1, true,
                    Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // and another test that they appear again when the credit is handed back.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);

            // After an offer of the same amount, the position nets to flat, so the available limit
            // must return to limit0 rather than only to limit1.
            assertEquals("before limit=" + limit1 + ",after limit=" + limit2, true,
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);

            // Rates are set up before P&L is switched on, so the trades below are valued with
            // these rates. The finally block switches them back with false.
            initCurrencyPairRates(true);
            // From here on, the daily settlement utilization includes P&L, while the first pair of
            // trades ran with P&L off.
            creditAdminSvc.setApplyPandL(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, true);

            Trade trade2 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // Dividing the USD amount by the EUR/USD bid rate gives the EUR leg. For example,
            // 100000 / 1.25 = 80000 EUR.
            double eurAmt = tradeAmt / bidRates[0];
            double netPayable = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", eurAmt, false);
            // P&L is measured from the counterparty's side: what it pays in limit currency minus
            // the USD it receives. For example, if netPayable came to 100200, the P&L would be
            // 200.
            double pandLFromCptyPerspective = netPayable - tradeAmt;
            log("netReceivable=" + tradeAmt + ",netPayable=" + netPayable + ",pandL from counterparty perspective=" + pandLFromCptyPerspective);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit3 + " success : " + cwm2.getStatus());
            validateCreditUtilizationEvents(cwm);
            // The pause comes before reading each utilization through a fresh persistence session
            // and refreshObject. Without it, the values read may not yet reflect the take above.
            sleepFor(2000);
            for (Iterator iterator = cwm.getCreditUtilizationEvents().iterator(); iterator.hasNext(); ) {
                CreditUtilizationEvent cue = (CreditUtilizationEvent)iterator.next();
                CreditUtilization cu = (CreditUtilization)PersistenceFactory.newSession().refreshObject(cue.getCreditUtilization());
                // The leverage factor of 100 set earlier means the expected utilization is
                // notional divided by 100 (100000 / 100 = 1000), adjusted by the counterparty's
                // P&L. The check passes only when the used amount is at least that figure minus
                // the P&L, within the calculation tolerance.
                double sum = (((tradeAmt / 100) - cu.getUsedAmount()) - pandLFromCptyPerspective);
                log("cu.usedAmt="+ cu.getUsedAmount() +",availableAmt="+cu.getAvailableMarginReserveAmount()+",sum="+sum);
                assertEquals("In this case counterparty had profit.", sum<CREDIT_CALCULATION_MINIMUM, true);
            }

            // and another test that they appear again when the credit is handed back.
            Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit4 + " success : " + cwm3.getStatus());
            validateCreditUtilizationEvents(cwm3);
            // Limit4 is compared with limit2, the flat position after the first bid/offer pair.
            // That pair was taken with P&L off.
            assertEquals("before limit="+limit3+",after limit="+limit4, true, Math.abs(limit4-limit2) < CREDIT_CALCULATION_MINIMUM);

            Trade trade4 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            double eurAmt1 = tradeAmt / bidRates[0];
            // The true flag here differs from the false used for trade2. Both compute the EUR leg
            // in limit currency for the loss case.
            double netPayable1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", eurAmt1, true);
            double pandLFromCptyPerspective1 = netPayable1 - tradeAmt;
            log("netReceivable1=" + tradeAmt + ",netPayable1=" + netPayable1 + ",pandL1 from counterparty perspective=" + pandLFromCptyPerspective1);
            CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade4, lpLe, ddOrg, lpTpForDd);
            double limit5 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit5 + " success : " + cwm4.getStatus());
            validateCreditUtilizationEvents(cwm);
            // The pause is needed for the same reason as above, before re-reading utilizations
            // from a new session.
            sleepFor(2000);
            for (Iterator iterator = cwm.getCreditUtilizationEvents().iterator(); iterator.hasNext(); ) {
                CreditUtilizationEvent cue = (CreditUtilizationEvent)iterator.next();
                CreditUtilization cu = (CreditUtilization)PersistenceFactory.newSession().refreshObject(cue.getCreditUtilization());
                // This is the reverse-direction case, so the P&L is added instead of subtracted.
                // The base figure is still 100000 / 100 = 1000 under the leverage factor of 100.
                double sum = (((tradeAmt / 100) - cu.getUsedAmount()) + pandLFromCptyPerspective);
                log("cu.usedAmt="+ cu.getUsedAmount() +",availableAmt="+cu.getAvailableMarginReserveAmount()+",sum="+sum);
                assertEquals("In this case counterparty had a loss.", sum<CREDIT_CALCULATION_MINIMUM, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed credit call, fails the test rather than being
            // swallowed.
            fail();
        }
        finally {
            creditAdminSvc.setLeverageFactor(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, 1.0);
            initCurrencyPairRates(false);
            /* Set Gross Notional Limit back*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
        }
    }

    public void testDailySettlementNettingWithDifferentValueDates() {
        try {
            double limit0, limit1, limit2, limit3;
            init(lpUser);
            // Earlier events are cleared so the starting limits on both spot and spot+1 are
            // unaffected by previous tests.
            removeExistingCreditUtilizationEvents(lpOrg);
            /* Set Daily Settlement Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000);
            /* Set Gross Notional Limit*/
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000);

            limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("On Spot date, credit limit before take Credit : " + limit0);
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("On spot date, credit limit after take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true,
                    Math.abs(limit0 - limit1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // test for utilization on next value date(spot+1)
            limit2 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("On spot/next date, credit limit before take Credit : " + limit2);
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            limit3 = getAvailableCreditLimit(lpTpForDd, spotDate.addDays(1), DAILY_SETTLEMENT_CLASSIFICATION);
            log("On spot/next date, credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            // The take on spot+1 must reduce only that date's limit, by the trade amount.
            assertEquals("before limit=" + limit2 + ",limit after=" + limit3, true,
                    Math.abs(limit2 - limit3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm1);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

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
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Because the trade is prepared with the third flag true, the expected utilization is
            // the amount converted from EUR into the limit currency, not the raw trade amount.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus()+",utilizedAmt="+usedAmt1);

            assertEquals("before limit=" + limit0 + ",limit after=" + limit1+",usedAmt="+usedAmt1, true,
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // and another test that they appear again when the credit is handed back.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            validateCreditUtilizationEvents(cwm1);

            // Offsetting the converted bid with an equal offer must bring the available limit back
            // to limit0.
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true,
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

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
            // The pair here is EUR/GBP, so the expected usage is the EUR amount converted to the
            // limit currency.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1+",usedAmt="+usedAmt1, true,
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            validateCreditUtilizationEvents(cwm);

            // and another test that they appear again when the credit is handed back.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after second offer trade take Credit : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            validateCreditUtilizationEvents(cwm1);

            // The equal offer must net the EUR/GBP position, so the limit returns to its starting
            // value.
            assertEquals("before limit=" + limit1 + ",limit after=" + limit2, true,
                    Math.abs(limit0 - limit2) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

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
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // A reserve works on a Request built from the trade, not on the trade itself.
            Request request = prepareSingleLegRequest(trade);

            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "EUR", tradeAmt, true);
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus() + ",utilizedAmt=" + usedAmt1);
            printCurrencyPositions(cwm);
            // A reserve must consume the limit the same way a take does, by the converted EUR
            // amount.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1+",usedAmt="+usedAmt1, true,
                    Math.abs(limit0 - limit1 - usedAmt1) < CREDIT_CALCULATION_MINIMUM);
            // Both the amount change and a SUCCESS status are required, so a partial or failed
            // reserve cannot pass.
            assertEquals("success="+cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), true);

            validateCreditUtilizationEvents(cwm);

            // undoing the reserve hands the credit back.
            CreditWorkflowMessage cwm1 = creditMgr.undoReserve(request, lpLe, ddOrg, lpTpForDd);
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after undoing reserve : " + limit2 + " success : " + cwm1.getStatus());
            printCurrencyPositions(cwm1);
            // Undoing the reserve must release everything it held, leaving the limit at limit0.
            assertEquals("Reserve amount should be zero. ", true, Math.abs(limit2 - limit0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("success="+cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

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

            // The amount exceeds the available limit by 100000, so the reserve is bound to breach
            // the daily settlement limit.
            double tradeAmt = limit0 + 100000;
            // Test that a reserve above the available limit fails and leaves the limit unchanged
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Request request = prepareSingleLegRequest(trade);

            CreditWorkflowMessage cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
            limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            log("Credit limit after first reserve Credit : " + limit1 + " success : " + cwm.getStatus()+",before="+limit0);
            printCurrencyPositions(cwm);
            // A failed reserve must leave the available limit unchanged.
            assertEquals("before limit=" + limit0 + ",limit after=" + limit1, true,
                    Math.abs(limit0 - limit1) < CREDIT_CALCULATION_MINIMUM);
            // The status must not be SUCCESS, since the requested amount is over the limit.
            assertEquals("success="+cwm.getStatusName(), cwm.getStatus().equals(MessageStatus.SUCCESS), false);
            validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

}
