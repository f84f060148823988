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
 * Integration test of bilateral credit taken through prime brokers when only the taker side routes
 * via its prime broker and the maker side is checked directly. It covers both take and undo, with
 * a credit-limit subscription active.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {
    
    /**
     * Test prime brokerage credit workflow with LP side disabled and subscriptions.
     */
    public void testPrimeBrokerageCreditLPSideDisabledWithSubscriptions() {
        try {
            init(fiUser);

            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            double dailyLimit = 1000000;
            double aggregateLimit = 1000000;
            double dailyLimitOffset = 1000000;
            double aggregateLimitOffset = 1000000;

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

            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // The TradingPartyC class is made writable in this unit of work so that the flag
            // changes below are committed, not dropped.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
            // The taker side uses prime brokerage credit. Its utilization should land on
            // takerTpForTakerPb and takerPbTpForMaker, and not on takerTpForMaker.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
            // This turns prime brokerage credit off on the maker (LP) side, so the maker checks
            // the taker directly through makerTpForTaker. The finally block sets this back to
            // true.
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);            
            uow.commit();
            
            // Prime broker settings are removed for the whole test and restored only in the
            // finally block. An exception still leads there.
            removePrimeBrokerSettings();
            
            Currency usd = CurrencyFactory.getCurrency("USD");
            // Every checked relationship is forced to a USD limit currency, so each available
            // amount is read in the same currency as the others.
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
            // This may reinitialize takerPbOrg a second time. The earlier check on
            // takerPbTpForTaker can already have switched it to USD.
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

            // Each relationship gets a different limit, dailyLimit plus k times the offset.
            // Utilization booked on the wrong line then shows a wrong number instead of a
            // coincidental match. For example, takerPbTpForMakerPb is 1,000,000 + 2 * 1,000,000 =
            // 3,000,000.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + aggregateLimitOffset);

            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 2 * dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 2 * aggregateLimitOffset);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 3 * dailyLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 3 * aggregateLimitOffset);

            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 4 * dailyLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 4 * aggregateLimitOffset);

            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 5 * dailyLimitOffset);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 5 * aggregateLimitOffset);

            // takerPbTpForMaker and makerPbTpForTaker share offset 6. makerTpForTaker shares
            // offset 5 with makerTpForMakerPb. Distinct values hold only within one organisation's
            // lines.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 6 * dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 6 * aggregateLimitOffset);

            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 6 * dailyLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 6 * aggregateLimitOffset);

            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 5 * dailyLimitOffset);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 5 * aggregateLimitOffset);

            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            // USD/CHF is added twice on purpose, so a duplicate pair in the subscription list is
            // exercised. USD/CHF is also the pair checked in the returned limits below.
            ccyPairs.add("USD/CHF");

            // The subscription must exist before credit is taken. Otherwise the workflow message
            // would carry no dealing limit collection to compare.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);
            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
            log("subscriptions=" + subscriptions);            
            // This only checks that a subscription was registered for the taker/maker pair. It
            // does not check which pairs it holds.
            assertEquals("Subscriptions should not be null.", (subscriptions != null), true);
            
            double tradeAmt = 1000;

            // These are snapshots of all ten relationships before the trade. Indices 0 to 9 keep
            // the same relationship in the After and AfterUndo blocks, and the asserts rely on
            // that pairing.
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
            
            // This is a single-leg EUR/USD trade of 1000 at spot, booked from takerOrg against
            // takerTpForMaker.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker, bidRates[0], spotDate);
            // Credit is taken for the taker and maker legal entities in one call. Success is
            // required before any limit is read back.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);     
            assertEquals("Dealing Limit Collection should not be empty.", (cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null), true);
            // The USD/CHF limit returned in the workflow message must equal a fresh query for the
            // same pair and date. This ties the pushed subscription values to the live cache.
            FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)(cwm.getCreditLimitCollection())).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            // The final false argument is passed the same way here and after undo. The two
            // comparisons stay like for like.
            DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null", (usdChfLimit != null), true);
            // Exact equality is used here, not the tolerance. Both values come from the same cache
            // state right after the take.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));
            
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

            // The tolerance CREDIT_CALCULATION_MINIMUM absorbs rounding in the limit arithmetic.
            // Index 0 (takerTpForTakerPb) must drop by exactly the trade amount.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // This line and indices 2 to 6 and 9 must be unchanged. That covers the taker PB's
            // line to the taker, the whole maker PB chain, the direct takerTpForMaker line, and
            // the maker PB's line to the taker.
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            // Index 6 (takerTpForMaker) stays unchanged even though the trade is booked against
            // it. With prime brokerage credit on for that counterparty, credit moves to the PB
            // lines instead.
            assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
            // Index 7 (makerTpForTaker) drops by the trade amount because the maker side has prime
            // brokerage credit turned off. Index 8 (takerPbTpForMaker) drops because the taker PB
            // faces the maker.
            assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 + ",aggregateLimitAfter8=" + aggregateLimitAfter8 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore8 - aggregateLimitAfter8 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 + ",aggregateLimitAfter9=" + aggregateLimitAfter9 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore9 - aggregateLimitAfter9) < CREDIT_CALCULATION_MINIMUM);

            // The daily settlement lines follow the same pattern as the aggregate lines. Only
            // indices 0, 7 and 8 drop by 1000.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore6 - dailyLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 + ",dailyLimitAfter8=" + dailyLimitAfter8 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore8 - dailyLimitAfter8 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 + ",dailyLimitAfter9=" + dailyLimitAfter9 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore9 - dailyLimitAfter9) < CREDIT_CALCULATION_MINIMUM);

            // Undo uses the same trade object that was taken, so it reverses that specific
            // utilization.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);   
            log("undoCwm.status=" + undoCwm.getStatus() + ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
            assertEquals("Message success status=" + undoCwm.getStatus(), undoCwm.getStatus(), MessageStatus.SUCCESS);     
            assertEquals("Dealing Limit Collection should not be empty.", (undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null), true);
            // After undo, the message's USD/CHF limit must again match a fresh query. This shows
            // subscriptions are refreshed on release as well as on take.
            FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection)(undoCwm.getCreditLimitCollection())).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit after undo=" + usdChfLimit1 + "queriedUsdChfLimitAfterUndo=" + usdChfQueriedLimit1);
            assertEquals("USD/CHF limit should be not null", (usdChfLimit1 != null), true);
            assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit=" + usdChfLimit1.getBidLimit(), Double.valueOf(usdChfLimit1.getBidLimit()), Double.valueOf(usdChfQueriedLimit1.getBidLimit()));
            assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit=" + usdChfLimit1.getOfferLimit(), Double.valueOf(usdChfLimit1.getOfferLimit()), Double.valueOf(usdChfQueriedLimit1.getOfferLimit()));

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
            
            // Each value is compared with its pre-trade snapshot, not with the post-trade one
            // named in the message text. After undo, every line must be back where it started
            // within tolerance.
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 + ",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 + ",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);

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
            // Any exception, including one from the setup calls, fails the test. The finally block
            // still restores the shared fixtures.
            e.printStackTrace();
            fail();
        } finally {
            // Both counterparties are reset to use prime brokerage credit, so later tests in the
            // shared fixture start from that state. The maker side is changed from the false set
            // above.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);            
            uow.commit();
            
            // Prime broker settings are restored last, after the trading party flags have been
            // committed.
            setPrimeBrokerSettings();
        }
    }

}
