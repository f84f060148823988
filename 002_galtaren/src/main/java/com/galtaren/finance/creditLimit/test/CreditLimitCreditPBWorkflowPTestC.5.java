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
 * Test credit limit workflow integration with credit services for prime brokerage.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * Test a failed bilateral credit take with prime brokerage credit used on both sides and a credit limit
     * subscription, asserting that the returned limits match the queried ones and that no credit is utilized.
     */
    public void testPrimeBrokerageCreditBothSidesEnabledFailureWithNettingAndSubscriptions() {
        try {
            init(fiUser);
            // Utilization events left from earlier tests are cleared for all four organizations.
            // Otherwise the before and after availability could include leftover usage.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Each hop in the chain gets a limit one offset lower than the one before, so each leg
            // has a separate value. The daily and aggregate limits use the same figures.
            double dailyLimit = 6000000.00;
            double aggregateLimit = 6000000.00;
            double dailyLimitOffset = 1000000.00;
            double aggregateLimitOffset = 1000000.00;

            // enable all
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            // Credit must be enabled both at the organization level and for every counterparty
            // relationship in the taker, taker PB, maker PB, maker chain. A disabled link could
            // skip that leg's check.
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
            // TradingPartyC is read-only in this session by default. It must be made writable
            // before registration, or the prime brokerage flag changes will not be written on
            // commit.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            // The taker-maker relationship is marked as using prime brokerage credit in both
            // directions. This routes the bilateral take through the PB legs, not the direct
            // taker-maker limits.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);

            uow.commit();

            // Prime broker settings are cleared for the run and restored in the finally block. The
            // restore happens even when an assertion or exception ends the test early, so later
            // tests see the usual settings.
            removePrimeBrokerSettings();

            Currency usd = CurrencyFactory.getCurrency("USD");
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            // All limits below are given as plain USD amounts. Any organization whose counterparty
            // limit currency is not USD gets USD as its default, then is reinitialized so the new
            // currency takes effect before the limits are set.
            if (!limitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }

            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            // The taker PB is checked a second time against the maker PB. The first check only
            // covered its relationship with the taker.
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
            setCalcAndLimit(takerOrg, takerTpForTakerPb,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            // TakerPb for taker
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset);

            // TakerPb for makerPb
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset * 2);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset * 2);

            // MakerPb for takerPb
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset * 3);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset * 3);


            // MakerPb for maker
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset * 4);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset * 4);

            // Maker for makerPb
            setCalcAndLimit(makerOrg, makerTpForMakerPb,
                    DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset * 5);
            setCalcAndLimit(makerOrg, makerTpForMakerPb,
                    GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit -
                            aggregateLimitOffset * 5);

            // test subscription
            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            // USD/CHF is added twice on purpose, so the subscription is exercised with a duplicate
            // pair.
            ccyPairs.add("USD/CHF");
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);
            DealingLimitCollection subscriptions =
                    CreditUtilizationManagerC.getInstance()
                            .getCreditUtilizationCache()
                            .getCreditLimitSubscriptions(takerLe, makerLe);

            log("subscriptions=" + subscriptions);
            // Checks that the subscription was registered in the utilization cache before the
            // trade is attempted.
            assertEquals("Subscriptions should not be null.", subscriptions!=null,true);

            double tradeAmt = 2000000;
            // Available limits are captured for all six legs before the take, so the test can
            // confirm the failed take changed none of them.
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

            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", takerOrg, takerTpForMaker,
                    bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
            // The take is expected to fail, because the limits get smaller along the chain: 6M,
            // then 5M, 4M, 3M, 2M and 1M for maker for makerPb. A 2M trade cannot pass the 1M
            // maker-side limit, so a status other than FAILURE means the chain limits were not
            // applied.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);
            // A failed take must still return a dealing limit collection with its limits filled
            // in.
            assertEquals("Dealing Limit Collection should not be empty.",
                         cwm.getCreditLimitCollection()!=null && cwm.getCreditLimitCollection().getDealingLimits()!=null,true);

            // USD/CHF is checked because it was subscribed. It is not the traded pair, so the
            // returned collection must carry limits for subscribed pairs even when the take fails.
            FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            DealingLimit usdChfQueriedLimit =
                    CreditUtilizationManagerC.getInstance().
                            getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate,
                                                                         CurrencyFactory.getCurrency("USD"),CurrencyFactory.getCurrency("CHF"),false);
            log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null",
                         usdChfLimit!=null,true);
            // The limits returned by the failed take must equal a fresh query with the same legal
            // entities, spot date and currency pair. So the failure path reports current
            // availability, not a stale or partial figure.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(),
                    Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(),
                    Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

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

            // On failure no leg of the chain may keep a utilization. Each available limit has to
            // match its pre-trade value within CREDIT_CALCULATION_MINIMUM, not by exact double
            // equality.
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
            e.printStackTrace();
            // Any exception fails the test. The stack trace is printed first so the cause can be
            // seen.
            fail();
        } finally {
            setPrimeBrokerSettings();
        }
    }

}
