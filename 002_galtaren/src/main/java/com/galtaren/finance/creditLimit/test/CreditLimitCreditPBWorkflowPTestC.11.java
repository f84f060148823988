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

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Prime brokerage credit workflow tests, reusing the orgs, trading parties, legal entities,
 * calculators and helpers of CreditLimitServicePTestC.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC { 
	
    // takes and undoes bilateral credit between taker and maker with prime brokers set up on both
    // sides, checks the available limits of every relationship, then checks credit enablement.
    public void testSimplePrimeBrokerageCreditFISideDisabled() {

        // Any exception fails the test. The finally block still re-enables the three relationships
        // this test switches off and restores the prime broker settings, so later tests start from
        // an enabled setup.
        try {

            init(fiUser);

            // remove existing credit utilization events.
            removeExistingCreditUtilizationEvents(takerOrg);
            // Utilization is cleared on all four orgs so the before and after readings reflect
            // only the single trade booked here.
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Both amounts are 1,000,000. They only size the limits between the maker and its
            // prime broker and between the taker and the maker, which makes those limits
            // 3,000,000, 2,000,000 and 1,000,000.
            final double tradeAmountBase = 1000000;
            final double tradeAmountTerm = 1000000;

            // 1. enabled the relationship
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Org-level and relationship-level enablement are both switched on. The checks at the
            // end depend on every relationship starting enabled.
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

            // remove previous setting for prime broker
            removePrimeBrokerSettings();


            //┌────────────────────────────────────────────────────────┐
            //│ set limit currency for the orgs involved in this test. │
            //└────────────────────────────────────────────────────────┘
            // so we configure limit currency to USD for all related orgs
            Currency usd = CurrencyFactory.getCurrency("USD");

            // Limits are compared in USD below, so each org whose limit currency differs is
            // switched to USD. The org is then reinitialized so the new default limit currency
            // takes effect before any limits are read.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(
                takerOrg, takerPbOrg, takerTpForTakerPb);
            if (!limitCcy0.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }

            // The taker prime broker is checked from both of its relationships. If either is not
            // USD, the org default is reset and reinitialized, so it may be reinitialized twice.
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
            // Each relationship gets a daily settlement limit and a gross aggregate limit. The
            // trade must pass both, and the assertions below check both.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            // set for takerPbOrg, takerPbTpForTaker.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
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
            // The limit between the maker prime broker and the maker is 3 × 1,000,000 = 3,000,000,
            // the largest in the chain.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, tradeAmountTerm * 3);

            // set for makerOrg, makerTpForMakerPb.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, tradeAmountBase  * 2);
            // The limit from the maker to its prime broker is 2 × 1,000,000 = 2,000,000.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, tradeAmountTerm * 2);

            // set for takerOrg, takerTpForMaker.
            setCalcAndLimit(takerOrg, takerTpForMaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, tradeAmountBase);
            // The direct limit from the taker to the maker is 1,000,000. All other relationships
            // get 100,000, which still covers the 1,000 trade.
            setCalcAndLimit(takerOrg, takerTpForMaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, tradeAmountTerm);


            // set for makerOrg, makerTpForTaker.
            setCalcAndLimit(makerOrg, makerTpForTaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerOrg, makerTpForTaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);


            // set for takerPbOrg, takerPbTpForMaker.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);


            // set for makerPbOrg, makerPbTpForTaker.
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);


            // This is small enough to fit under every limit above, including the 100,000 ones, so
            // the take succeeds and the exact change of 1,000 can be checked.
            double tradeAmount = 1000.0;


            // get available limits b4.
            double aggregateLimit_b4_0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // Index order, used by every snapshot below: 0 taker→takerPb, 1 takerPb→taker, 2
            // takerPb→makerPb, 3 makerPb→takerPb, 4 makerPb→maker, 5 maker→makerPb, 6 taker→maker,
            // 7 maker→taker, 8 takerPb→maker, 9 makerPb→taker.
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
            // Trading parties are read-only in this session by default. The class must be removed
            // from the read-only set or the flag changes cannot be registered and committed.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty takerTp = (TradingParty) uow.
                registerObject(takerTpForMaker);
            // The taker does not use prime brokerage credit, so its side is checked against the
            // direct taker→maker relationship (index 6).
            takerTp.setPrimeBrokerageCreditUsed(false);
            TradingParty makerTp = (TradingParty) uow.
                registerObject(makerTpForTaker);
            // The maker does use prime brokerage credit, so its side runs maker→makerPb (index 5)
            // and makerPb→taker (index 9). This choice decides which three relationships the trade
            // must consume.
            makerTp.setPrimeBrokerageCreditUsed(true);
            uow.commit();


            //┌──────────────────────────────────────────────────────┐
            //│ check limits set from the org-org, TP-TP, and the PB │
            //└──────────────────────────────────────────────────────┘
            Currency baseCurrency = CurrencyFactory.getCurrency("CHF");
            // This is the combined bilateral limit, expressed in CHF as the base currency and with
            // USD as the limit currency.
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

            log("dealingLimit=" + dealingLimit 
                + ",makerCreditForMakerPb=" + makerCreditForMakerPb
                + ",makerPbCreditForTaker=" + makerPbCreditForTaker
                + ",takerCreditForMaker" + takerCreditForMaker);

            // This is the minimum of the maker→makerPb and makerPb→taker bid limits.
            double bidLimit_0 = 
                makerCreditForMakerPb.getBidLimit() > makerPbCreditForTaker.getBidLimit()
                ? makerPbCreditForTaker.getBidLimit() : makerCreditForMakerPb.getBidLimit();
            // The running minimum is then narrowed by the taker→maker bid limit. For example, with
            // 2,000,000, 100,000 and 1,000,000, the bilateral bid limit must be 100,000.
            double bidLimit_1 = 
                bidLimit_0 > takerCreditForMaker.getBidLimit() ? takerCreditForMaker.getBidLimit(): bidLimit_0;

            double offerLimit_0 = 
                makerCreditForMakerPb.getOfferLimit() > makerPbCreditForTaker.getOfferLimit()
                ? makerPbCreditForTaker.getOfferLimit() : makerCreditForMakerPb.getOfferLimit();
            // The offer side follows the same minimum-of-three rule as the bid side.
            double offerLimit_1 = 
                offerLimit_0 > takerCreditForMaker.getOfferLimit() ? takerCreditForMaker.getOfferLimit(): offerLimit_0;

            // the bilateral dealing limit is the minimum of the three limits above.
            assertEquals(
                "bid limit should be equal to min of three limits.",
                Double.valueOf(dealingLimit.getBidLimit()),
                Double.valueOf(bidLimit_1)
            );

            assertEquals(
                "offer limit should be equal to min of three limits.",
                Double.valueOf(dealingLimit.getOfferLimit()),
                Double.valueOf(offerLimit_1)
            );


            // This is a 1,000 EUR/USD single-leg trade between the taker and the maker on the spot
            // date. The relationship passed in is takerTpForMaker, the direct relationship used on
            // the taker side.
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
            // This is the maker's own relationship with its prime broker. For example, an
            // aggregate limit that starts at 2,000,000 should read 1,999,000 afterwards.
            assertEquals(
                "aggregateLimitBefore5=" + aggregateLimit_b4_5 
                + ",aggregateLimitAfter5=" + aggregateLimit_after_5 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_5 - aggregateLimit_after_5 - tradeAmount) < 
                CREDIT_CALCULATION_MINIMUM);
            // Because the taker does not use prime brokerage credit, the trade consumes the direct
            // taker→maker limit.
            assertEquals(
                "aggregateLimitBefore6=" + aggregateLimit_b4_6 
                + ",aggregateLimitAfter6=" + aggregateLimit_after_6 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_6 - aggregateLimit_after_6 - tradeAmount) < 
                CREDIT_CALCULATION_MINIMUM);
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
            // The maker prime broker extends credit to the taker on the maker's behalf, so this
            // limit drops as well.
            assertEquals(
                "aggregateLimitBefore9=" + aggregateLimit_b4_9 
                + ",aggregateLimitAfter9=" + aggregateLimit_after_9 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(aggregateLimit_b4_9 - aggregateLimit_after_9 - tradeAmount) < 
                CREDIT_CALCULATION_MINIMUM);

            // The daily settlement limits must move in the same pattern as the aggregate ones:
            // indexes 5, 6 and 9 drop by 1,000, and all others stay unchanged.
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
            assertEquals(
                "dailyLimitBefore5=" + dailyLimit_b4_5 
                + ",dailyLimitAfter5=" + dailyLimit_after_5 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_5 - dailyLimit_after_5 - tradeAmount) < CREDIT_CALCULATION_MINIMUM);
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
            assertEquals(
                "dailyLimitBefore9=" + dailyLimit_b4_9 
                + ",dailyLimitAfter9=" + dailyLimit_after_9 
                + ",tradeAmt=" + tradeAmount,

                true, 
                Math.abs(dailyLimit_b4_9 - dailyLimit_after_9 - tradeAmount) < CREDIT_CALCULATION_MINIMUM);

            // undo transfer
            CreditWorkflowMessage undoCreditMsg = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            // The undo status is only logged. The test relies on the comparisons below to show
            // that the undo took effect.
            log("Message status after undo credit=" + undoCreditMsg.getStatus());

            // get available limits after.
            double aggregateLimit_after_undo_0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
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
            // The three relationships the trade used on the maker→taker path are switched off.
            // With all three disabled, bilateral credit between the taker and the maker must
            // report disabled.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, false);

            // *** validate ***

            boolean enabled1 = CreditUtilizationManagerC.getInstance().
                isCreditEnabled(takerLe, makerLe);
            log("enabled1=" + enabled1);
            assertEquals(
                "enabled1 should be false. enabled1=" + enabled1,
                enabled1,
                false);

            // Only maker→makerPb is switched back on, while makerPb→taker and taker→maker stay
            // disabled. Bilateral credit must then report enabled.
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);

            boolean enabled2 = CreditUtilizationManagerC.getInstance().
                isCreditEnabled(takerLe, makerLe);
            log("enabled2=" + enabled2);
            assertEquals(
                "enabled2 should be true. enabled2=" + enabled2,
                enabled2,
                true);

            // The remaining two relationships are re-enabled here on the success path. The finally
            // block repeats this in case an assertion above threw first.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);


        } catch (Exception e) { 
            // The stack trace is printed before fail(), because fail() carries no message.
            e.printStackTrace();
            fail();        

        } finally {

            // enabled the relationship
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            // Re-enabling is done whether or not the test passed, so a failure part way through
            // does not leave these relationships disabled for other tests.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);

            // set back the original setting for prime broker
            setPrimeBrokerSettings();
        }
    } 

}
