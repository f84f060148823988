package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.workflow.dealing.DealingLimit;

public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC
{
    /**
     * Sets up prime brokerage credit limits, takes and undoes a bilateral credit
     * and checks the available limits after each step. Then disables credit on
     * some relationships and checks the bilateral credit enabled status.
     */
    public void testSimplePrimeBrokerageCreditFISideDisabled() 
    {
        try {
            // set user to FI user for tests
            this.init(fiUser);

            // clear existing utilization events
            this.removeExistingCreditUtilizationEvents(takerOrg);
            this.removeExistingCreditUtilizationEvents(makerOrg);
            this.removeExistingCreditUtilizationEvents(takerPbOrg);
            this.removeExistingCreditUtilizationEvents(makerPbOrg);

            double dailyLimit = 1000000.0;
            double aggregateLimit = 1000000.0;
            
            // enable credit for common entity
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            // enable credit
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

            Currency usd = CurrencyFactory.getCurrency("USD");
            Currency limitCcy0 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            // Limits are forced to USD so that the drop in availability can be compared directly
            // with tradeAmt, with no conversion. Each org is reinitialized after a currency change
            // so the new default is used for the reads below.
            if(!limitCcy0.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);                
            }
            Currency limitCcy1 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if(!limitCcy1.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);                
            }
            // takerPbOrg is checked a second time for its relationship with makerPbOrg. If the
            // first block already switched it to USD, this block does nothing.
            Currency limitCcy2 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if(!limitCcy2.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);                
            }
            Currency limitCcy3 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if(!limitCcy3.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);                
            }
            Currency limitCcy4 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if(!limitCcy4.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);                
            }

            // Each relationship gets a daily settlement limit and a gross notional aggregate
            // limit. Most are 100,000, well above the 1000.0 trade, so no leg runs out of credit.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, 
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);
            
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);
            
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, 
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            // makerPbTpForMaker is given 3,000,000 (dailyLimit*3.0) on both classifications,
            // larger than any other leg.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, 
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit*3.0);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit*3.0);

            // makerTpForMakerPb is given 2,000,000 (dailyLimit*2.0) on both classifications.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit*2.0);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit*2.0);
    
            // takerTpForMaker uses dailyLimit, 1,000,000, for both the daily and the aggregate
            // limit.
            setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, 
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);

            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);
            
            // This amount is what the three consumed relationships are expected to lose, and later
            // regain on undo.
            double tradeAmt = 1000.0;

            // Availability is snapshotted on all ten relationships for spotDate before the take.
            // The numeric suffix is the same across the Before, After and AfterUndo groups.
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);

            // This call must come before the dealing limit queries and the take, because the
            // expectations below depend on the configuration it sets up.
            this.setupMakerPBOnly();

            Currency chf = CurrencyFactory.getCurrency("CHF");

            // The bilateral dealing limit is read for USD/CHF and cross checked against the three
            // single-leg limits that follow.
            DealingLimit dealingLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe,
                            spotDate, usd, chf, false);

            DealingLimit makerCreditForMakerPb = CreditUtilizationManagerC.getInstance()
                    .getAvailableBaseCurrencyCreditLimit(makerLe, makerTpForMakerPb, makerPbOrg, spotDate,
                            usd, chf, false);

            DealingLimit makerPbCreditForTaker = CreditUtilizationManagerC.getInstance()
                    .getAvailableBaseCurrencyCreditLimit(makerPbLe, makerPbTpForTaker, takerOrg, spotDate,
                            usd, chf, false);

            DealingLimit takerCreditForMaker = CreditUtilizationManagerC.getInstance()
                    .getAvailableBaseCurrencyCreditLimit(takerLe, takerTpForMaker, makerOrg, spotDate, usd,
                            chf, false);

            log("dealingLimit=" + dealingLimit + ",makerCreditForMakerPb="
                    + makerCreditForMakerPb + ",makerPbCreditForTaker="
                    + makerPbCreditForTaker + ",takerCreditForMaker"
                    + takerCreditForMaker);

            // the bilateral limit should be the least of the three legs' limits
            double minBidLimit1 = makerCreditForMakerPb.getBidLimit() > makerPbCreditForTaker.getBidLimit() ?
                makerPbCreditForTaker.getBidLimit() : makerCreditForMakerPb.getBidLimit();
            
            double minBidLimit = minBidLimit1 > takerCreditForMaker.getBidLimit() ?
                takerCreditForMaker.getBidLimit() : 
                minBidLimit1;
            
            double minOfferLimit1 = makerCreditForMakerPb.getOfferLimit() > makerPbCreditForTaker.getOfferLimit() ?
                    makerPbCreditForTaker.getOfferLimit() : makerCreditForMakerPb.getOfferLimit();
            
            double minOfferLimit = minOfferLimit1 > takerCreditForMaker.getOfferLimit() ?
                    takerCreditForMaker.getOfferLimit() : 
                    minOfferLimit1;
                        
            // This uses exact Double equality rather than a tolerance, so the bilateral limit must
            // be derived from these same leg values with no extra rounding.
            assertEquals("bid limit should be equal to min of three limits.",
                    Double.valueOf(dealingLimit.getBidLimit()),
                    Double.valueOf(minBidLimit));
            assertEquals("offer limit should be equal to min of three limits.", 
                    Double.valueOf(dealingLimit.getOfferLimit()), 
                    Double.valueOf(minOfferLimit));
            
            // The trade is a single leg EUR/USD trade booked against makerOrg and makerTpForTaker
            // at the first bid rate, with spotDate as the value date. Its date matches the date
            // used for every availability read.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, 
                    makerTpForTaker, bidRates[0], spotDate);
            
            // The bilateral take must succeed before any limit is read; the checks below assume
            // the 1000.0 trade has been booked exactly once.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade );
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(),
                    MessageStatus.SUCCESS);

            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);

            // After the take, only three relationships are expected to drop by tradeAmt:
            // makerTpForMakerPb (5), takerTpForMaker (6) and makerPbTpForTaker (9). All the others
            // must stay unchanged. Every check is a difference within CREDIT_CALCULATION_MINIMUM
            // rather than an exact match, so floating point noise in the calculators does not fail
            // the test.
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
            // Index 5 is makerTpForMakerPb. With a 2,000,000 limit, a before value of 2,000,000
            // should read 1,999,000 after the take.
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + 
                ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // Index 6 is takerTpForMaker. With a 1,000,000 limit, 1,000,000 before should be
            // 999,000 after.
            assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + 
                ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + 
                ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 + 
                ",aggregateLimitAfter8=" + aggregateLimitAfter8 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore8 - aggregateLimitAfter8) < CREDIT_CALCULATION_MINIMUM);
            // Index 9 is makerPbTpForTaker. With a 100,000 limit, 100,000 before should be 99,000
            // after.
            assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 + 
                ",aggregateLimitAfter9=" + aggregateLimitAfter9 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore9 - aggregateLimitAfter9 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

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
                Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + 
                ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore6 - dailyLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + 
                ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore7 - dailyLimitAfter7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 + 
                ",dailyLimitAfter8=" + dailyLimitAfter8 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore8 - dailyLimitAfter8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 + 
                ",dailyLimitAfter9=" + dailyLimitAfter9 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore9 - dailyLimitAfter9 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
          
            // The undo status is only logged, not asserted. The limit checks that follow are what
            // prove the undo took effect.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());

            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);

            // These checks compare against the values read before the take, not after it. A take
            // followed by an undo must leave every relationship back at its starting availability,
            // within CREDIT_CALCULATION_MINIMUM.
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + 
                    ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 +
                    ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + 
                    ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + 
                    ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + 
                    ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + 
                    ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + 
                    ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + 
                    ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 + 
                    ",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 + 
                    ",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);

            assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + 
                    ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + 
                    ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + 
                    ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + 
                    ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + 
                    ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + 
                    ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 + 
                    ",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 + 
                    ",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter8=" + dailyLimitAfter8 + 
                    ",dailyLimitAfterUndo8=" + dailyLimitAfterUndo8 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore8 - dailyLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter9=" + dailyLimitAfter9 + 
                    ",dailyLimitAfterUndo9=" + dailyLimitAfterUndo9 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore9 - dailyLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);

            // disable credit on one relationship of each leg
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, false);

            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled1=" + enabled1);
            assertEquals("enabled1 should be true. enabled1=" + enabled1, enabled1, false);

            // Only makerTpForMakerPb is re-enabled here, while makerPbTpForTaker and
            // takerTpForMaker stay disabled. The test expects bilateral credit to be enabled again
            // in this state, so it pins down which relationship governs the enabled check.
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled2=" + enabled2);
            assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);

            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
        } catch(Exception e) {
            // Any checked or runtime exception from the credit services fails the test. Assertion
            // failures are not caught here and propagate as they are.
            e.printStackTrace();
            fail();
        } finally {
            // restore credit enabled status
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
        }
    }

}
