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
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Prime broker credit test built on the fixtures of CreditLimitServicePTestC: four organizations
 * (taker, maker and a prime broker for each) and the trading parties that link them. The checked
 * indices 0 to 9 below always refer to the same relationships: 0 T->TPB, 1 TPB->T, 2 TPB->MPB, 3
 * MPB->TPB, 4 MPB->M, 5 M->MPB, 6 T->M, 7 M->T, 8 TPB->M and 9 MPB->T.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * Sets up prime broker credit relationships with different credit limits, disables prime brokerage credit for the
     * taker's trading party, then takes and undoes credit for a trade. The USD/CHF limit in the workflow message should
     * match the queried limit.
     */
    public void testPrimeBrokerageCreditFISideDisabledWithSubscriptions() {
        // All setup is inside the try block, so the finally block restores the flags and prime
        // broker settings even when setup itself throws.
        try {
            
            /* Prepare test logic */
            
            // Initialize.
            init(fiUser);
            
            // Clean up any existing credit utilization events.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);
            
            // Base limits and offsets.
            double dailyLimit = 1000000.0;
            double aggregateLimit = 1000000.0;
            double dailyLimitOffset = 1000000.0;
            double aggregateLimitOffset = 1000000.0;
            
            // Enable credit for all organizations and trading parties.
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
            
            // Disable prime brokerage credit used indicator for takerTpForMaker and enable it for makerTpForTaker.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is read-only in this session, so without this call changes to the
            // registered clones would not be committed. The flag changes below would then have no
            // effect.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            // takerTpForMaker is set to not use prime brokerage credit and makerTpForTaker is set
            // to use it. These opposite settings decide which relationships the trade reduces
            // further down.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
            
            // Remove all the prime broker settings.
            removePrimeBrokerSettings();
            
            // Make USD the default credit limit currency for each organization/trading party combination.
            Currency usd = CurrencyFactory.getCurrency("USD");
            
            // Each check reads the limit currency for one relationship and switches the owning
            // organization to USD only when it differs. All limits below are plain USD amounts, so
            // they are only comparable to the USD trade amount when this holds.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if (!limitCcy0.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                // The organization is reinitialized after its default currency changes, so the new
                // currency applies before the limits are set.
                creditAdminSvc.reinitialize(takerOrg);
            }
            
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy1.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            
            // This repeats the check for takerPbOrg through another trading party. If the earlier
            // check already switched it to USD, this branch is skipped.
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
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            
            // AGG_LIMIT TPB -> T : 2.0M, DL:2.0M
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset);
            
            // AGG_LIMIT TPB->MPB : 3.0M, DL:3.0M
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*2));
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
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*6));
            
            // MPB -> T
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*6));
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
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            // USD/CHF is added a second time. The ArrayList keeps both entries, so the
            // subscription call receives it twice.
            ccyPairs.add("USD/CHF");
            // The subscription is made before the trade, so the credit workflow message can carry
            // limits for the subscribed pairs, USD/CHF among them.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);

            // Get subscriptions.
            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
            log("subscriptions=" + subscriptions);
            // This only checks that a collection exists. It does not check its size or its pairs.
            assertEquals("Subscriptions should not be null.", subscriptions != null, true);
            
            // Set trade amount.
            double tradeAmt = 1000.0;
            
            /* Get all limits before trade. */
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Validate USD/CHF limit. Take credit.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate);   
            // The take must report SUCCESS. Otherwise the utilization checks below would compare
            // against a trade that was never booked.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            assertEquals("Dealing Limit Collection should not be empty.", cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null, true);
            // The cast assumes an FX collection. A ClassCastException, like any other exception
            // here, reaches the catch block and fails the test.
            FXDealingLimit usdChfLimit = ((FXDealingLimitCollection) cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF")); 
            DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            // The null check comes before any use of usdChfLimit's getters, so a missing USD/CHF
            // entry fails with this message rather than a NullPointerException.
            assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);
            // The limit carried in the message must equal a fresh query for the same legal
            // entities and date, on both the bid and the offer side.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(), usdChfLimit.getBidLimit(), usdChfQueriedLimit.getBidLimit());
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), usdChfLimit.getOfferLimit(), usdChfQueriedLimit.getOfferLimit());
            
            // Get all limits after the trade.
            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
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

            // Verify that only the limits 5, 6 and 9 are reduced by the trade amount, for daily as well as for aggregate limits.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0-aggregateLimitAfter0)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfter1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfter2)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfter3)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfter4)<CREDIT_CALCULATION_MINIMUM);
            // For relationships 5, 6 and 9, before minus after minus the trade amount must be
            // close to zero. For example, if 6,000,000 was available before, 5,999,000 must be
            // available after taking 1,000 in credit.
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfter5-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore6-aggregateLimitAfter6-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            // Relationship 7 (makerTpForTaker) has its prime brokerage flag set to true and must
            // stay unchanged. Relationship 6 (takerTpForMaker) has the flag set to false and is
            // reduced.
            assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore7-aggregateLimitAfter7)<CREDIT_CALCULATION_MINIMUM);        
            // Relationship 8 (TPB -> M) must stay unchanged, while relationship 9 (MPB -> T) is
            // reduced.
            assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 + ",aggregateLimitAfter8=" + aggregateLimitAfter8 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore8-aggregateLimitAfter8)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 + ",aggregateLimitAfter9=" + aggregateLimitAfter9 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore9-aggregateLimitAfter9-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            
            // The daily checks expect the same pattern as the aggregate ones: only indices 5, 6
            // and 9 move by the trade amount.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0-dailyLimitAfter0)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1-dailyLimitAfter1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2-dailyLimitAfter2)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3-dailyLimitAfter3)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4-dailyLimitAfter4)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5-dailyLimitAfter5-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore6-dailyLimitAfter6-tradeAmt)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore7-dailyLimitAfter7)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 + ",dailyLimitAfter8=" + dailyLimitAfter8 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore8-dailyLimitAfter8)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 + ",dailyLimitAfter9=" + dailyLimitAfter9 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore9-dailyLimitAfter9-tradeAmt)<CREDIT_CALCULATION_MINIMUM);
            
            // Undo credit and validate limits.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("undoCwm.status=" + undoCwm.getStatus() + ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
            assertEquals("Message success status=" + undoCwm.getStatus(), undoCwm.getStatus(), MessageStatus.SUCCESS);
            assertEquals("Dealing Limit Collection should not be empty.", undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null, true);
            // After the undo, the USD/CHF limit in the undo message must again match a fresh
            // query.
            FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection) undoCwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF")); 
            DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit after undo=" + usdChfLimit1 + "queriedUsdChfLimitAfterUndo=" + usdChfQueriedLimit1);
            assertEquals("USD/CHF limit should be not null", usdChfLimit1 != null, true);
            assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit=" + usdChfLimit1.getBidLimit(), usdChfLimit1.getBidLimit(), usdChfQueriedLimit1.getBidLimit());
            assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit=" + usdChfLimit1.getOfferLimit(), usdChfLimit1.getOfferLimit(), usdChfQueriedLimit1.getOfferLimit());
            
            // Get all limits after the undo.
            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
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
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfterUndo1)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfterUndo2)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfterUndo3)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfterUndo4)<CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfterUndo5)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore6-aggregateLimitAfterUndo6)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore7-aggregateLimitAfterUndo7)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 + ",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore8-aggregateLimitAfterUndo8)<CREDIT_CALCULATION_MINIMUM);        
            assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 + ",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore9-aggregateLimitAfterUndo9)<CREDIT_CALCULATION_MINIMUM);        
           
            // Daily limits must also return to their before-trade values. This confirms the undo
            // reverses both the daily and the aggregate utilization.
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
            e.printStackTrace();
            fail();
        } finally {
            // Restore prime brokerage credit used indicator for both trading parties and the prime broker settings.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            // Setting takerTpForMaker back to true assumes true was its state before the test.
            // That state is not read at the start.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
            // This runs after the commit, so the restored flags are already persisted when the
            // prime broker settings come back.
            setPrimeBrokerSettings();
        }        
    }   
}
