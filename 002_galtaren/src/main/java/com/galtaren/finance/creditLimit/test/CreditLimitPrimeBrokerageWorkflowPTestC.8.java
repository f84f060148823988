package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Prime brokerage credit workflow tests. They run on the org and counterparty fixtures inherited
 * from CreditLimitServicePTestC, with four orgs: taker, maker, taker PB and maker PB.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {
	
	/**
	 * Maker and potentially taker PBs disabled.
	 */
    public void testPrimeBrokerageCreditBothDisabled()
    {
        try
        {
            init(fiUser);

            // Clearing earlier utilization events for all four orgs makes the starting
            // availability depend only on the limits set in this test. Leftover events from other
            // tests would shift every before/after figure.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);
            
            double dailyLimit = 1000000d;
            double aggregateLimit = 1000000d;

            // Credit is enabled at the org level first. Then it is enabled on each counterparty
            // relationship, in both directions, across all four orgs. The PB legs must also be
            // enabled, or their unchanged availability would prove nothing about the PB disabling.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            
            // The maker PB is enabled toward the maker, the taker and the taker PB. Together with
            // the taker PB lines above, this covers every path a PB-routed trade could use.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            
            // The maker enables its direct line to the taker and its line to the maker PB. Only
            // the direct line receives a nonzero limit below.
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            
            Currency usd = CurrencyFactory.getCurrency("USD");
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            // Each legal limit currency is forced to USD when it is not already USD. The
            // assertions compare availability deltas directly against tradeAmt with no conversion.
            // reinitialize follows each change and runs before the limits below are set.
            if( !limitCcy0.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if( !limitCcy1.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            // The taker PB org is checked a second time for its relationship with the maker PB.
            // The call is harmless when the currency already became USD through the previous
            // block.
            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if( !limitCcy2.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if( !limitCcy3.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }
            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if( !limitCcy4.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }
            

            // Every PB leg gets a zero daily and a zero aggregate limit. Any utilization on one of
            // these legs would change the availability asserted below, so each of them must stay
            // exactly where it was when the trade is booked.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            
            // Only the direct taker-to-maker and maker-to-taker lines have room, at 1,000,000
            // each. dailyLimit feeds both calculators here, and aggregateLimit feeds both below.
            // The two values are equal, so swapping them changes nothing. If they are ever made to
            // differ, recheck which limit each line is meant to carry.
            setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);

            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);


            // The trade is small against the 1,000,000 direct limits, so the take must succeed.
            // The direct lines end with 999,000 available.
            double tradeAmt = 1000d;
            
            
            // Indexes 0 to 5 are the PB legs, and all of them are expected to stay unchanged.
            // Index 6 is taker-for-maker and index 7 is maker-for-taker, and only these two are
            // expected to drop by tradeAmt. The same index order is used for the daily readings
            // and for every later snapshot.
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            

            // This call comes after every "before" reading and before the trade. The test checks
            // that, with the PBs disabled, credit is taken only on the direct taker/maker
            // relationships. The finally block re-enables the PBs so later tests see the normal
            // setup.
            disableBothPBs();


            // The trade is booked against the maker and its counterparty for the taker, on the
            // spot date. That is the same date at which all availability is read.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
            
            
            // This is a bilateral take between the two legal entities only. A non-SUCCESS status
            // fails the test before any availability is compared.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            assertEquals("Message success status="+cwm.getStatus(),
                    cwm.getStatus(), MessageStatus.SUCCESS);
            
            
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
            
            
            // Every comparison uses CREDIT_CALCULATION_MINIMUM as the tolerance, because the
            // amounts are doubles. A PB leg passes only if its availability did not move at all.
            assertEquals( "aggregateLimitBefore0="+aggregateLimitBefore0+",aggregateLimitAfter0="+aggregateLimitAfter0+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore1="+aggregateLimitBefore1+",aggregateLimitAfter1="+aggregateLimitAfter1+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore2="+aggregateLimitBefore2+",aggregateLimitAfter2="+aggregateLimitAfter2+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore3="+aggregateLimitBefore3+",aggregateLimitAfter3="+aggregateLimitAfter3+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore4="+aggregateLimitBefore4+",aggregateLimitAfter4="+aggregateLimitAfter4+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore5="+aggregateLimitBefore5+",aggregateLimitAfter5="+aggregateLimitAfter5+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            // The direct legs must drop by exactly tradeAmt. For example, before = 1,000,000 and
            // after = 999,000 gives |1,000,000 - 999,000 - 1,000| = 0, which is below the
            // tolerance. A leg that was charged twice, or not charged at all, leaves a difference
            // of 1,000 and fails.
            assertEquals( "aggregateLimitBefore6="+aggregateLimitBefore6+",aggregateLimitAfter6="+aggregateLimitAfter6+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore7="+aggregateLimitBefore7+",aggregateLimitAfter7="+aggregateLimitAfter7+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            
            
            // The daily settlement checks follow the same pattern as the aggregate ones. Legs 0 to
            // 5 stay flat, and legs 6 and 7 drop by tradeAmt on the spot date.
            assertEquals( "dailyLimitBefore0="+dailyLimitBefore0+",dailyLimitAfter0="+dailyLimitAfter0+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore1="+dailyLimitBefore1+",dailyLimitAfter1="+dailyLimitAfter1+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore2="+dailyLimitBefore2+",dailyLimitAfter2="+dailyLimitAfter2+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore3="+dailyLimitBefore3+",dailyLimitAfter3="+dailyLimitAfter3+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore4="+dailyLimitBefore4+",dailyLimitAfter4="+dailyLimitAfter4+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore5="+dailyLimitBefore5+",dailyLimitAfter5="+dailyLimitAfter5+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore6="+dailyLimitBefore6+",dailyLimitAfter6="+dailyLimitAfter6+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore6 - dailyLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore7="+dailyLimitBefore7+",dailyLimitAfter7="+dailyLimitAfter7+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            
            
            // The undo status is only logged, never asserted. Whether the undo worked is judged
            // solely by the availability readings that follow.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit( takerLe, makerLe, trade);
            log("Message status after undo credit="+undoCwm.getStatus());
            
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
            
            
            // After the undo, each leg is compared with its pre-trade "before" value, not its
            // post-trade value. The direct legs must get tradeAmt back, and the PB legs must still
            // be untouched. The messages print the post-trade and after-undo figures to help
            // diagnose failures.
            assertEquals( "aggregateLimitAfter0="+aggregateLimitAfter0+",aggregateLimitAfterUndo0="+aggregateLimitAfterUndo0+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter1="+aggregateLimitAfter1+",aggregateLimitAfterUndo1="+aggregateLimitAfterUndo1+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter2="+aggregateLimitAfter2+",aggregateLimitAfterUndo2="+aggregateLimitAfterUndo2+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter3="+aggregateLimitAfter3+",aggregateLimitAfterUndo3="+aggregateLimitAfterUndo3+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter4="+aggregateLimitAfter4+",aggregateLimitAfterUndo4="+aggregateLimitAfterUndo4+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter5="+aggregateLimitAfter5+",aggregateLimitAfterUndo5="+aggregateLimitAfterUndo5+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter6="+aggregateLimitAfter6+",aggregateLimitAfterUndo6="+aggregateLimitAfterUndo6+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter7="+aggregateLimitAfter7+",aggregateLimitAfterUndo7="+aggregateLimitAfterUndo7+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            
            
            // The daily limits get the same restoration check against the pre-trade values, for
            // all eight legs.
            assertEquals( "dailyLimitAfter0="+dailyLimitAfter0+",dailyLimitAfterUndo0="+dailyLimitAfterUndo0+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter1="+dailyLimitAfter1+",dailyLimitAfterUndo1="+dailyLimitAfterUndo1+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter2="+dailyLimitAfter2+",dailyLimitAfterUndo2="+dailyLimitAfterUndo2+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter3="+dailyLimitAfter3+",dailyLimitAfterUndo3="+dailyLimitAfterUndo3+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter4="+dailyLimitAfter4+",dailyLimitAfterUndo4="+dailyLimitAfterUndo4+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter5="+dailyLimitAfter5+",dailyLimitAfterUndo5="+dailyLimitAfterUndo5+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter6="+dailyLimitAfter6+",dailyLimitAfterUndo6="+dailyLimitAfterUndo6+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter7="+dailyLimitAfter7+",dailyLimitAfterUndo7="+dailyLimitAfterUndo7+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);

        }
        catch (Exception e)
        {
            // Any exception during setup, the take, or the undo is printed and turned into a test
            // failure. The finally block still restores the PBs in that case.
            e.printStackTrace();
            fail();
        }
        finally
        {
            // This restoration runs on success, on assertion failure and on exception alike.
            // Removing it would leave both PBs disabled for every test that runs afterwards.
            setupBothPBs();
        }
    }

}
