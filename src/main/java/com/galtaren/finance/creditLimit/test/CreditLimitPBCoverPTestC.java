/*
 * Tests credit checking between a taker and a masked liquidity provider that is reached through
 * prime brokers. initMaskedOrg links the masked LP org to the real maker org and sets trade
 * configuration properties. The masked tests then clear utilization events, enable credit, set
 * gross daily and aggregate limits, set the prime brokerage credit flag on the two trading parties
 * and run a credit workflow, comparing available limits within CREDIT_CALCULATION_MINIMUM. The
 * snapshot tests instead replay each reply's event snapshot onto copied currency positions, once
 * for every aggregate and daily calculator pair. tearDown removes what initMaskedOrg set.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditRelationship;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheSynchronizationHandlerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Tuple;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.sessions.UnitOfWork;

/*
 * Test for credit limits with prime brokerage cover. Checks which credit
 * relations exist between two legal entities when prime brokerage credit usage
 * is switched on and off for the trading parties.
 */
public class CreditLimitPBCoverPTestC extends CreditLimitServicePTestC {
    static String name = "Credit Limit PB Cover Test";

    /**
     * Passes the given name to CreditLimitServicePTestC. The fields used throughout (orgs, trading
     * parties, legal entities, creditAdminSvc, creditMgr, spotDate, bidRates) are not declared in
     * this class, and neither are helpers such as setCalcAndLimit and getAvailableCreditLimit.
     * They all come from the superclass chain, so their setup happens there and in init rather
     * than here.
     */
    public CreditLimitPBCoverPTestC(String name) {
        super(name);
    }
    /**
     * Checks the list from getCreditRelationsBetween2Les for the four combinations of the prime
     * brokerage credit flags on takerTpForLp and lpTpForTaker. The expected sizes are 6 with both
     * flags on, 4 with only the taker flag, 4 with only the LP flag and 0 with both off. Each
     * entry's provider legal entity and counterparty are checked by index, so the order of the
     * returned list is part of what is tested. No limits are set because only which relations
     * exist is examined.
     */
    public void testCreditRelationsForMaskedPB() {
    	// Runs before init, so lpOrg already has makerOrg as its real LP when init runs and when
    	// the relations between takerLe and lpLe are looked up below.
    	initMaskedOrg();
        init(fiUser);
        // Clears stored utilization events for all four orgs in the chain (taker, maker and both
        // prime brokers), so utilization left over from earlier tests does not affect this test.
        removeExistingCreditUtilizationEvents(takerOrg);
        removeExistingCreditUtilizationEvents(makerOrg);
        removeExistingCreditUtilizationEvents(takerPbOrg);
        removeExistingCreditUtilizationEvents(makerPbOrg);
        // Credit is enabled at org level first and then for ten provider/counterparty pairs. Each
        // pair names one org and one of its trading parties, and every pair lies among the taker,
        // taker PB, maker PB and maker orgs. None of the switches names lpOrg as a provider, and
        // no assertion below expects lpOrg as a provider either.
        this.creditAdminSvc.setCreditEnabled(takerOrg,true);
        this.creditAdminSvc.setCreditEnabled(makerOrg,true);
        this.creditAdminSvc.setCreditEnabled(takerPbOrg,true);
        this.creditAdminSvc.setCreditEnabled(makerPbOrg,true);
        this.creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb ,true);
        this.creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForMaker ,true);
        this.creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForMakerPb ,true);
        this.creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker ,true);
        this.creditAdminSvc.setCreditEnabled(makerPbOrg,makerPbTpForMaker ,true);
        this.creditAdminSvc.setCreditEnabled(makerPbOrg,makerPbTpForTaker ,true);
        this.creditAdminSvc.setCreditEnabled(makerPbOrg,makerPbTpForTakerPb ,true);
        this.creditAdminSvc.setCreditEnabled(makerOrg,makerTpForTaker ,true);
        this.creditAdminSvc.setCreditEnabled(makerOrg,makerTpForMakerPb ,true);
        this.creditAdminSvc.setCreditEnabled(makerOrg,makerTpForTakerPb ,true);
        
        // Changes to the persisted TradingPartyC objects go through a unit of work.
        // removeReadOnlyClass lets this unit of work edit that class, registerObject returns the
        // working copy that must be modified, and commit writes the change back. Setting the flag
        // on takerTpForLp directly would bypass this commit.
        UnitOfWork uow = this.getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
    	TradingParty registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
    	// Case one: both sides use prime brokerage credit.
    	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);
    	TradingParty registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
    	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(true);
    	// The commit happens before the lookup, so the shared objects already carry the new flags
    	// when the credit relations are computed.
    	uow.commit();
    	// The unchecked cast to ArrayList depends on the manager returning that concrete class. If
    	// it returns another collection type, the cast throws ClassCastException before any
    	// assertion runs.
    	ArrayList<CreditRelationship> creditRelations = (ArrayList<CreditRelationship>) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe,lpLe);
    	// With both flags on, six relations are expected in this order: taker and taker PB towards
    	// each other (0, 1), maker and maker PB towards each other (2, 3), and the two prime
    	// brokers towards each other (4, 5). No relation names lpLe's org as a provider.
    	assertEquals(creditRelations.size(),6);
    	assertEquals(creditRelations.get(0).getCreditProviderLe(),takerLe);
    	assertEquals(creditRelations.get(0).getCreditCounterparty(),takerTpForTakerPb);
    	assertEquals(creditRelations.get(1).getCreditProviderLe(),takerPbLe);
    	assertEquals(creditRelations.get(1).getCreditCounterparty(),takerPbTpForTaker);
    	assertEquals(creditRelations.get(2).getCreditProviderLe(),makerLe);
    	assertEquals(creditRelations.get(2).getCreditCounterparty(),makerTpForMakerPb);
    	assertEquals(creditRelations.get(3).getCreditProviderLe(),makerPbLe);
    	assertEquals(creditRelations.get(3).getCreditCounterparty(),makerPbTpForMaker);
    	assertEquals(creditRelations.get(4).getCreditProviderLe(),takerPbLe);
    	assertEquals(creditRelations.get(4).getCreditCounterparty(),takerPbTpForMakerPb);
    	assertEquals(creditRelations.get(5).getCreditProviderLe(),makerPbLe);
    	assertEquals(creditRelations.get(5).getCreditCounterparty(),makerPbTpForTakerPb);
    	
    	// Case two: only the taker side uses prime brokerage. A fresh unit of work is acquired for
    	// each case instead of reusing the one that was already committed.
    	uow = this.getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
    	registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
    	// Both flags are written again in every case, including the taker flag that is unchanged
    	// here. Each case therefore sets its full state itself and does not depend on what the
    	// previous commit left.
    	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);
    	registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
    	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
    	uow.commit();
    	creditRelations = (ArrayList<CreditRelationship>) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe,lpLe);
    	// Only four relations remain: taker and taker PB towards each other, then maker towards
    	// taker PB and taker PB towards maker. The maker faces the taker's broker directly, and
    	// the maker PB drops out of the list.
    	assertEquals(creditRelations.size(),4);
    	assertEquals(creditRelations.get(0).getCreditProviderLe(),takerLe);
    	assertEquals(creditRelations.get(0).getCreditCounterparty(),takerTpForTakerPb);
    	assertEquals(creditRelations.get(1).getCreditProviderLe(),takerPbLe);
    	assertEquals(creditRelations.get(1).getCreditCounterparty(),takerPbTpForTaker);
    	assertEquals(creditRelations.get(2).getCreditProviderLe(),makerLe);
    	assertEquals(creditRelations.get(2).getCreditCounterparty(),makerTpForTakerPb);
    	assertEquals(creditRelations.get(3).getCreditProviderLe(),takerPbLe);
    	assertEquals(creditRelations.get(3).getCreditCounterparty(),takerPbTpForMaker);
    	
    	// Case three mirrors case two: only the LP side uses prime brokerage. The taker faces the
    	// maker PB directly (0, 1), the maker and its PB face each other (2, 3), and the taker PB
    	// no longer appears.
    	uow = this.getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
    	registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
    	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(false);
    	registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
    	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(true);
    	uow.commit();
    	creditRelations = (ArrayList<CreditRelationship>) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe,lpLe);
    	assertEquals(creditRelations.size(),4);
    	assertEquals(creditRelations.get(0).getCreditProviderLe(),takerLe);
    	assertEquals(creditRelations.get(0).getCreditCounterparty(),takerTpForMakerPb);
    	assertEquals(creditRelations.get(1).getCreditProviderLe(),makerPbLe);
    	assertEquals(creditRelations.get(1).getCreditCounterparty(),makerPbTpForTaker);
    	assertEquals(creditRelations.get(2).getCreditProviderLe(),makerLe);
    	assertEquals(creditRelations.get(2).getCreditCounterparty(),makerTpForMakerPb);
    	assertEquals(creditRelations.get(3).getCreditProviderLe(),makerPbLe);
    	assertEquals(creditRelations.get(3).getCreditCounterparty(),makerPbTpForMaker);
    	
    	// Case four: neither side uses prime brokerage. The test expects no relations at all, even
    	// though direct switches such as makerTpForTaker were turned on above.
    	uow = this.getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
    	registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
    	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(false);
    	registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
    	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
    	uow.commit();
    	creditRelations = (ArrayList<CreditRelationship>) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe,lpLe);
    	// An empty list is expected, not null. A null return would make size() throw
    	// NullPointerException, so the test would stop with an error instead of a failed
    	// assertion.
    	assertEquals(creditRelations.size(),0);
    }

    /**
     * With both prime brokerage flags on, takes bilateral credit for a 1000 USD/CHF trade between
     * fiLe and lpLe. Each of the six relations from case one of the relation test must lose 1000
     * in both its gross aggregate and its daily settlement available limit. After undo, each must
     * be back at its starting value. Any exception prints its stack trace and fails the test
     * without a message.
     */
    public void testMaskedLPTakeCreditWithBothPBEnabled() {
        try {
            initMaskedOrg();
            init(fiUser);

            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Both limits are 1e6, far above the 1000 trade, so the take cannot fail for lack of
            // limit and each available amount simply drops by the trade size.
            double dailyLimit = 1e6;
            double aggregateLimit = 1e6;

            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTakerPb, true);
            // Only the six relations that the assertions read get a calculator and limit. The
            // daily settlement classification gets the gross daily calculator and the gross
            // notional classification gets the gross aggregate calculator, matching the
            // classification each getAvailableCreditLimit call reads back.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
                            dailyLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            aggregateLimit);

            // Both flags on, as in case one of the relation test. The six relations limited above
            // are exactly that case's six.
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForLp = (TradingParty)uow.registerObject(takerTpForLp);
            registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);

            TradingParty registeredLpTpForTaker = (TradingParty)uow.registerObject(lpTpForTaker);
            registeredLpTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();

            // Each relation's limit currency is forced to USD when it differs. The assertions
            // compare the change in available limit directly with tradeAmt, with no currency
            // conversion. Changing the org's default limit currency and then calling reinitialize
            // on that org is how each switch is applied.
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
            // takerPbOrg is checked a second time, for its other counterparty. The default is set
            // again only if this relation's currency still differs from USD after the first check.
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
            // Before-trade snapshots cover the six relations in both classifications, all read at
            // spotDate, the same date that is passed to prepareSingleLegTrade below.
            double tradeAmt = 1000;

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

            // The trade is built from lpOrg through lpTpForFi at bidRates[8], for 1000 in the
            // USD/CHF pair.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "USD/CHF", lpOrg, lpTpForFi, bidRates[8], spotDate);
            // fiLe is passed as the first legal entity and lpLe as the second. lpLe belongs to the
            // masked lpOrg, yet none of the relations read below has lpOrg as a provider. The
            // assertions expect the utilization to appear on the real maker and the two brokers.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

            // The two-second pause comes before the status check and the limit reads. Any
            // utilization that finishes after takeBilateralCredit returns therefore has time to
            // appear in the readings.
            sleepFor(2000L);

            // A status other than SUCCESS fails the test here, before any limit is compared.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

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

            // Each check passes when before - after - tradeAmt is within
            // CREDIT_CALCULATION_MINIMUM. For example, 1,000,000 before and 999,000 after gives 0.
            // A relation the take skipped would give |1,000,000 - 1,000,000 - 1000| = 1000 and
            // fail.
            assertEquals(
                         "aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0="
                                 + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1="
                                 + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2="
                                 + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3="
                                 + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4="
                                 + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5="
                                 + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // The same check is applied to the daily settlement bucket at spotDate, which is
            // expected to drop by the full 1000 as well.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

            // Undo uses the same legal entities in the same order and the same trade object. Its
            // status is only logged, never asserted, so this part of the test relies on the limit
            // readings alone.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());

            // A second two-second pause, matching the one after the take, before the after-undo
            // readings.
            sleepFor(2000L);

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

            // Each after-undo value must equal its before value within tolerance. The message
            // prints the after-take value for context, but the comparison is with the before
            // snapshot. For example, 1,000,000 before, 999,000 after the take and 1,000,000 after
            // undo passes.
            assertEquals(
                         "aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0="
                                 + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1="
                                 + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2="
                                 + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3="
                                 + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4="
                                 + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals(
                         "aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5="
                                 + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5
                                 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            // The stack trace is printed before fail(), because fail() here carries no message or
            // cause.
            e.printStackTrace();
            fail();
        }
    }
	
	/**
	 * Only the taker side uses prime brokerage. A 1000 EUR/USD trade is taken, and twelve
	 * relations are read in both classifications. The four from case two of the relation test
	 * (indices 0, 1, 8 and 10) must drop by 1000, and the other eight must stay unchanged. After
	 * undo, all twelve must match their before values.
	 */
	public void testMaskedLPTakeCreditWithTakerPBOnlyEnabled(
		)
	{
		
		try
		{

			initMaskedOrg();

			init(fiUser);
			
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
			
			// Create credit data
			
			final double tradeDailyLimit = 1000000;
			// The chained finals give all three limit values the same 1,000,000.
			final double dailyLimit = tradeDailyLimit;
			final double aggregateLimit = dailyLimit;
			
			// All four orgs are enabled first. The party-level switches that follow are grouped by
			// provider org.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			
			// Bilateral Relationship
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			
			// Taker PB Relationship
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			// The taker PB gets switches towards the maker, the maker PB and the taker. These are
			// the three counterparties it faces among the relations read below (indices 8, 2 and
			// 1).
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

			// Maker PB Relationship
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);

			// Bilateral Relationship
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
			
			// Taker Limits for Taker PB
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// Taker PB Limits
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// Maker PB Limits
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			
			// Maker Limits
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setCalcAndLimit(makerOrg, makerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(makerOrg, makerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// Taker Limits for Maker PB
			setCalcAndLimit(takerOrg, takerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
				GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerOrg, takerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
				GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// Taker flag on, LP flag off: the case-two configuration, in which four relations are
			// expected to carry the trade.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty tpu = (TradingParty) uow.registerObject(takerTpForLp);
			tpu.setPrimeBrokerageCreditUsed(true);
			// tpu is reused for the second working copy. The first copy stays registered in the
			// unit of work, so its change is still written by commit.
			tpu = (TradingParty) uow.registerObject(lpTpForTaker);
			tpu.setPrimeBrokerageCreditUsed(false);
			uow.commit();
			
			// Make sure available credit is in USD since the trades done will be in that currency.
			
			Currency usdCurrency = CurrencyFactory.getCurrency("USD");
			
			// The lookup takes the provider org, the counterparty org and the trading party. A
			// mismatch changes the provider org's default limit currency, not only this one
			// relation's currency, and reinitialize is called on that org right after.
			Currency currency0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
			if (!currency0.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usdCurrency);
				creditAdminSvc.reinitialize(takerOrg);
			}
			Currency currency1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!currency1.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usdCurrency);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			Currency currency2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
			if (!currency2.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usdCurrency);
				creditAdminSvc.reinitialize(takerPbOrg);
			}			
			Currency currency3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
			if (!currency3.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usdCurrency);
				creditAdminSvc.reinitialize(makerPbOrg);
			}
			Currency currency4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
			if (!currency4.isSameAs(usdCurrency))
			{
				creditAdminSvc.setDefaultLimitCurrency(makerOrg, usdCurrency);
				creditAdminSvc.reinitialize(makerOrg);
			}
						
			// Start of testing workflows
			
			// FI take limit. First get available limits
			double tradeAmt = 1000.0;
			
			// Each name encodes the relation's role, and its trailing number is the index used in
			// the matching assertion message below.
			double tpULtoTPaggr0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoTPaggr2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoMaggr4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoTPaggr5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoULaggr6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoULaggr7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoTPaggr10 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpaggr11 = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			// The daily readings use the same twelve relations in the same order, so number n in
			// the aggregate group and in the daily group refers to one relation.
			double tpULtoTPdaily0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoTPdaily2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoMdaily4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoTPdaily5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoULdaily6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoULdaily7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoTPdaily10 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpdaily11 = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// This is a EUR/USD trade at bidRates[0], unlike the USD/CHF trades of the other
			// masked tests. The assertions still expect each affected relation to move by exactly
			// 1000.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false,
				 "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);		
			// With only the taker flag on, the expected path for the credit is taker to taker PB,
			// then taker PB to the maker behind the masked LP. That is why indices 8 and 10 drop
			// and the maker PB relations do not.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
			
			// There is no pause between the take and these readings. The assertions therefore
			// expect the utilization to be visible as soon as takeBilateralCredit returns.
			double tpULtoTPaggr0After = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr1After = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoTPaggr2After = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr3After = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoMaggr4After = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoTPaggr5After = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoULaggr6After = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoULaggr7After = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr8After = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr9After = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoTPaggr10After = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpaggr11After = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double tpULtoTPdaily0After = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily1After = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoTPdaily2After = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily3After = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoMdaily4After = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoTPdaily5After = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoULdaily6After = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoULdaily7After = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily8After = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily9After = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoTPdaily10After = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpdaily11After = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// ULtoTP maker to FI decrease that match trade
			assertEquals("aggregateLimitBefore0=" + tpULtoTPaggr0 + ",aggregateLimitAfter0=" + tpULtoTPaggr0After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPaggr0 - tpULtoTPaggr0After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI decrease that match trade
			assertEquals("aggregateLimitBefore1=" + tpPBtoUaggr1 + ",aggregateLimitAfter1=" + tpPBtoUaggr1After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUaggr1 - tpPBtoUaggr1After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing change
			assertEquals("aggregateLimitBefore2=" + tpPBtoTPaggr2 + ",aggregateLimitAfter2=" + tpPBtoTPaggr2After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoTPaggr2 - tpPBtoTPaggr2After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing change
			assertEquals("aggregateLimitBefore3=" + tpPBtoUaggr3 + ",aggregateLimitAfter3=" + tpPBtoUaggr3After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUaggr3 - tpPBtoUaggr3After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing change
			assertEquals("aggregateLimitBefore4=" + tpULtoMaggr4 + ",aggregateLimitAfter4=" + tpULtoMaggr4After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoMaggr4 - tpULtoMaggr4After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing change
			assertEquals("aggregateLimitBefore5=" + tpMLtoTPaggr5 + ",aggregateLimitAfter5=" + tpMLtoTPaggr5After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoTPaggr5 - tpMLtoTPaggr5After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitBefore6=" + tpULtoULaggr6 + ",aggregateLimitAfter6=" + tpULtoULaggr6After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoULaggr6 - tpULtoULaggr6After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitBefore7=" + tpMLtoULaggr7 + ",aggregateLimitAfter7=" + tpMLtoULaggr7After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoULaggr7 - tpMLtoULaggr7After) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI decrease that match trade
			assertEquals("aggregateLimitBefore8=" + tpPBtoPBaggr8 + ",aggregateLimitAfter8=" + tpPBtoPBaggr8After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBaggr8 - tpPBtoPBaggr8After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitBefore9=" + tpPBtoPBaggr9 + ",aggregateLimitAfter9=" + tpPBtoPBaggr9After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBaggr9 - tpPBtoPBaggr9After) < CREDIT_CALCULATION_MINIMUM);
			// ULtoTP maker to FI decrease that match trade
			assertEquals("aggregateLimitBefore10=" + tpULtoTPaggr10 + ",aggregateLimitAfter10=" + tpULtoTPaggr10After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPaggr10 - tpULtoTPaggr10After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitBefore11=" + tpaggr11 + ",aggregateLimitAfter11=" + tpaggr11After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpaggr11 - tpaggr11After) < CREDIT_CALCULATION_MINIMUM);


			// ULtoTP maker to FI decrease that match trade
			assertEquals("dailyLimitBefore0=" + tpULtoTPdaily0 + ",dailyLimitAfter0=" + tpULtoTPdaily0After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPdaily0 - tpULtoTPdaily0After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI decrease that match trade
			assertEquals("dailyLimitBefore1=" + tpPBtoUdaily1 + ",dailyLimitAfter1=" + tpPBtoUdaily1After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUdaily1 - tpPBtoUdaily1After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// PBtoTP "taker" to "maker" nothing
			assertEquals("dailyLimitBefore2=" + tpPBtoTPdaily2 + ",dailyLimitAfter2=" + tpPBtoTPdaily2After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoTPdaily2 - tpPBtoTPdaily2After) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU "maker" to "taker" nothing
			assertEquals("dailyLimitBefore3=" + tpPBtoUdaily3 + ",dailyLimitAfter3=" + tpPBtoUdaily3After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUdaily3 - tpPBtoUdaily3After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore4=" + tpULtoMdaily4 + ",dailyLimitAfter4=" + tpULtoMdaily4After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoMdaily4 - tpULtoMdaily4After) < CREDIT_CALCULATION_MINIMUM);
			// MLtoTP "taker" to "maker" nothing
			assertEquals("dailyLimitBefore5=" + tpMLtoTPdaily5 + ",dailyLimitAfter5=" + tpMLtoTPdaily5After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoTPdaily5 - tpMLtoTPdaily5After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore6=" + tpULtoULdaily6 + ",dailyLimitAfter6=" + tpULtoULdaily6After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoULdaily6 - tpULtoULdaily6After) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore7=" + tpMLtoULdaily7 + ",dailyLimitAfter7=" + tpMLtoULdaily7After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoULdaily7 - tpMLtoULdaily7After) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI decrease that match trade
			assertEquals("dailyLimitBefore8=" + tpPBtoPBdaily8 + ",dailyLimitAfter8=" + tpPBtoPBdaily8After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBdaily8 - tpPBtoPBdaily8After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore9=" + tpPBtoPBdaily9 + ",dailyLimitAfter9=" + tpPBtoPBdaily9After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBdaily9 - tpPBtoPBdaily9After) < CREDIT_CALCULATION_MINIMUM);
			// ULtoTP maker to FI decrease that match trade
			assertEquals("dailyLimitBefore10=" + tpULtoTPdaily10 + ",dailyLimitAfter10=" + tpULtoTPdaily10After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPdaily10 - tpULtoTPdaily10After - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitBefore11=" + tpdaily11 + ",dailyLimitAfter11=" + tpdaily11After + ",tradeAmt=" + tradeAmt, true, Math.abs(tpdaily11 - tpdaily11After) < CREDIT_CALCULATION_MINIMUM);
			
			// The undo result is assigned to cwm, replacing the take message. Its status is
			// logged, not asserted, and again nothing waits before the readings.
			cwm = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
			log("Message status after undo credit=" + cwm.getStatus());
		
			// Every after-undo reading is compared with its before snapshot. A relation that was
			// reduced and then restored passes in the same way as one that never moved; the
			// after-take value appears only in the message.
			double tpULtoTPaggr0AfterUndo = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr1AfterUndo = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoTPaggr2AfterUndo = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoUaggr3AfterUndo = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoMaggr4AfterUndo = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoTPaggr5AfterUndo = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoULaggr6AfterUndo = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpMLtoULaggr7AfterUndo = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr8AfterUndo = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpPBtoPBaggr9AfterUndo = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpULtoTPaggr10AfterUndo = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double tpaggr11AfterUndo = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double tpULtoTPdaily0AfterUndo = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily1AfterUndo = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoTPdaily2AfterUndo = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoUdaily3AfterUndo = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoMdaily4AfterUndo = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoTPdaily5AfterUndo = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoULdaily6AfterUndo = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpMLtoULdaily7AfterUndo = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily8AfterUndo = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpPBtoPBdaily9AfterUndo = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpULtoTPdaily10AfterUndo = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double tpdaily11AfterUndo = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		
			// ULtoTP to FI should equal before
			assertEquals("aggregateLimitAfter0=" + tpULtoTPaggr0After + ",aggregateLimitAfterUndo0=" + tpULtoTPaggr0AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPaggr0 - tpULtoTPaggr0AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU  to FI should equal before
			assertEquals("aggregateLimitAfter1=" + tpPBtoUaggr1After + ",aggregateLimitAfterUndo1=" + tpPBtoUaggr1AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUaggr1 - tpPBtoUaggr1AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoTP "taker" to "maker" Nothing
			assertEquals("aggregateLimitAfter2=" + tpPBtoTPaggr2After + ",aggregateLimitAfterUndo2=" + tpPBtoTPaggr2AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoTPaggr2 - tpPBtoTPaggr2AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU "maker" to "taker" Nothing
			assertEquals("aggregateLimitAfter3=" + tpPBtoUaggr3After + ",aggregateLimitAfterUndo3=" + tpPBtoUaggr3AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUaggr3 - tpPBtoUaggr3AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitAfter4=" + tpULtoMaggr4After + ",aggregateLimitAfterUndo4=" + tpULtoMaggr4AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoMaggr4 - tpULtoMaggr4AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// MLtoTP "taker" to "maker" Nothing
			assertEquals("aggregateLimitAfter5=" + tpMLtoTPaggr5After + ",aggregateLimitAfterUndo5=" + tpMLtoTPaggr5AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoTPaggr5 - tpMLtoTPaggr5AfterUndo) < CREDIT_CALCULATION_MINIMUM);

			// Nothing changed
			assertEquals("aggregateLimitAfter6=" + tpULtoULaggr6After + ",aggregateLimitAfterUndo6=" + tpULtoULaggr6AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoULaggr6 - tpULtoULaggr6AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing changed
			assertEquals("aggregateLimitAfter7=" + tpMLtoULaggr7After + ",aggregateLimitAfterUndo7=" + tpMLtoULaggr7AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoULaggr7 - tpMLtoULaggr7AfterUndo) < CREDIT_CALCULATION_MINIMUM);

			// PBto PB should be reset
			assertEquals("aggregateLimitAfter8=" + tpPBtoPBaggr8After + ",aggregateLimitAfterUndo8=" + tpPBtoPBaggr8AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBaggr8 - tpPBtoPBaggr8AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBto PB BtoU - should be reset
			assertEquals("aggregateLimitAfter9=" + tpPBtoPBaggr9After + ",aggregateLimitAfterUndo9=" + tpPBtoPBaggr9AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBaggr9 - tpPBtoPBaggr9AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// ULtoTP should go back up during undo
			assertEquals("aggregateLimitAfter10=" + tpULtoTPaggr10After + ",aggregateLimitAfterUndo10=" + tpULtoTPaggr10AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPaggr10 - tpULtoTPaggr10AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("aggregateLimitAfter11=" + tpaggr11After + ",aggregateLimitAfterUndo11=" + tpaggr11AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpaggr11 - tpaggr11AfterUndo) < CREDIT_CALCULATION_MINIMUM);

			// ULtoTP maker to FI should equal before
			assertEquals("dailyLimitAfter0=" + tpULtoTPdaily0After + ",dailyLimitAfterUndo0=" + tpULtoTPdaily0AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPdaily0 - tpULtoTPdaily0AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU taker to FI should equal before
			assertEquals("dailyLimitAfter1=" + tpPBtoUdaily1After + ",dailyLimitAfterUndo1=" + tpPBtoUdaily1AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUdaily1 - tpPBtoUdaily1AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoTP "taker" to "maker" should equal before
			assertEquals("dailyLimitAfter2=" + tpPBtoTPdaily2After + ",dailyLimitAfterUndo2=" + tpPBtoTPdaily2AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoTPdaily2 - tpPBtoTPdaily2AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBtoU "maker" to "taker" Nothing
			assertEquals("dailyLimitAfter3=" + tpPBtoUdaily3After + ",dailyLimitAfterUndo3=" + tpPBtoUdaily3AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoUdaily3 - tpPBtoUdaily3AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter4=" + tpULtoMdaily4After + ",dailyLimitAfterUndo4=" + tpULtoMdaily4AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoMdaily4 - tpULtoMdaily4AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// MLtoTP "taker" to "maker" Nothing
			assertEquals("dailyLimitAfter5=" + tpMLtoTPdaily5After + ",dailyLimitAfterUndo5=" + tpMLtoTPdaily5AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoTPdaily5 - tpMLtoTPdaily5AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter6=" + tpULtoULdaily6After + ",dailyLimitAfterUndo6=" + tpULtoULdaily6AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoULdaily6 - tpULtoULdaily6AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter7=" + tpMLtoULdaily7After + ",dailyLimitAfterUndo7=" + tpMLtoULdaily7AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpMLtoULdaily7 - tpMLtoULdaily7AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// PBto PB should equal before
			assertEquals("dailyLimitAfter8=" + tpPBtoPBdaily8After + ",dailyLimitAfterUndo8=" + tpPBtoPBdaily8AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBdaily8 - tpPBtoPBdaily8AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter9=" + tpPBtoPBdaily9After + ",dailyLimitAfterUndo9=" + tpPBtoPBdaily9AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpPBtoPBdaily9 - tpPBtoPBdaily9AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// ULtoTP maker to FI should equal before
			assertEquals("dailyLimitAfter10=" + tpULtoTPdaily10After + ",dailyLimitAfterUndo10=" + tpULtoTPdaily10AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpULtoTPdaily10 - tpULtoTPdaily10AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			// Nothing
			assertEquals("dailyLimitAfter11=" + tpdaily11After + ",dailyLimitAfterUndo11=" + tpdaily11AfterUndo + ",tradeAmt=" + tradeAmt, true, Math.abs(tpdaily11 - tpdaily11AfterUndo) < CREDIT_CALCULATION_MINIMUM);
			
		}
		catch (Exception e)
		{
			// Any exception, from the setup or from the workflows, ends here and fails the test.
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * With only the taker flag on, takes 1000 of credit, then reports two fills, each linked to a
	 * prime broker cover trade, through updateBilateralMultiFillCredit. Relations on the taker
	 * side must end lower by the sum of the fills, and the relations between the taker PB and the
	 * maker must end lower by the sum of the cover trades. No credit switches are set in this
	 * test; it relies on the state that init and earlier steps provide.
	 */
	public void testMultiFillCreditUpdate()
			
	{
		try {
			
			initMaskedOrg();				
			
			// Logs in as makerUser, while the other masked tests log in as fiUser.
			init(makerUser);		
		
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
	
			// Every limit is 2.0E7; the 0.0 + does not change the value. Four relations get limits
			// in both classifications: taker to taker PB, maker to taker PB, taker PB to taker,
			// and taker PB to maker.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			
			setCalcAndLimit(makerOrg, makerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			setCalcAndLimit(makerOrg, makerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0 + 2.0E7);
	
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0 + 2.0E7);

			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0.0 + 2.0E7);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0.0 + 2.0E7);
		
			// Taker flag on and LP flag off, committed through a unit of work in the same way as
			// in the other masked tests.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			
	     	uow.removeReadOnlyClass(TradingPartyC.class);
	     	
	     	TradingParty registeredTakerTpForLp = (TradingParty)uow.registerObject(takerTpForLp);
	     	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);
	     	
	     	TradingParty registeredLpTpForTaker = (TradingParty)uow.registerObject(lpTpForTaker);
	     	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
	     	
			uow.commit();
			
			// Indices 0 and 1 are the taker and taker PB pair; indices 2 and 3 are the taker PB
			// and maker pair.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
		
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
	
			// tradeAmt is used only for the take and in the assertion messages. None of the
			// expected drops includes it, so the multi-fill update must leave the original 1000 of
			// utilization out of the final figures.
			double tradeAmt = 1000.0;
		
			Trade originalTrade = prepareSingleLegTrade(tradeAmt, 
					true, true, "USD/CHF", lpOrg, lpTpForFi, bidRates[8], spotDate);
				
			// The take must succeed before the trade is reshaped into fills.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, originalTrade);				
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);		
			
			// Original trade partially filled twice
			
			double fillAmt1 = 200.0;
			double fillAmt2 = 300.0;
			
			// updateTradeAmount sets originalTrade to the first fill amount, 200. After this call,
			// originalTrade counts as the first fill in the collection below.
			updateTradeAmount(originalTrade, fillAmt1, true, true);
			
			// Setup cover trade
			originalTrade.setCounterpartyB(takerPbLe);
			
			// The cover amounts (250 and 350) differ from the fill amounts (200 and 300). This is
			// what lets the assertions tell which relations follow the fills and which follow the
			// cover trades.
			double pbTradeAmt1 = 250.0;
			double pbTradeAmt2 = 350.0;
			
			// The first cover trade, 250, is booked by takerPbOrg against takerPbTpForMaker and
			// pairs with originalTrade.
			Trade pbOigTrade = prepareSingleLegTrade(pbTradeAmt1, 
					true, true, "USD/CHF", takerPbOrg, takerPbTpForMaker, bidRates[8], spotDate);
					
			// The cover trade's ID is the original trade's ID with 'C' appended. Because the left
			// operand is a String, + appends the character instead of adding its numeric code.
			pbOigTrade.setTransactionID(originalTrade.getTransactionID() + 'C');
			
			// originalTrade now has takerPbLe as counterparty B and names its cover trade only by
			// that ID string. Both trades are then added to the shared TradeCacheC instance, and
			// this test never removes them.
			originalTrade.setCoverTradeTxIds(pbOigTrade.getTransactionID());			
			
			TradeCacheC.getInstance().add(pbOigTrade);
			TradeCacheC.getInstance().add(originalTrade);
			
			// Prepare fill trades
			Trade fillTrade1 = prepareSingleLegTrade(fillAmt2, 
					true, true, "USD/CHF", takerPbOrg, takerPbTpForTaker, bidRates[8], spotDate);
			// The second fill, 300, is booked by takerPbOrg against takerPbTpForTaker. Its 350
			// cover trade is booked against takerPbTpForMaker.
			Trade fillPBCoverTrade1 = prepareSingleLegTrade(pbTradeAmt2, 
					true, true, "USD/CHF", takerPbOrg, takerPbTpForMaker, bidRates[8], spotDate);				
			
			// fillTrade1's ID plus 'C' names its cover trade, the same rule that was used for
			// originalTrade.
			fillPBCoverTrade1.setTransactionID(fillTrade1.getTransactionID() + 'C');			
			
			fillTrade1.setCoverTradeTxIds(fillPBCoverTrade1.getTransactionID());
			
			TradeCacheC.getInstance().add(fillTrade1);
			TradeCacheC.getInstance().add(fillPBCoverTrade1);
			
			// The fill collection holds originalTrade (now 200) and fillTrade1 (300). The expected
			// drops are therefore 200 + 300 = 500 on relations 0 and 1, and 250 + 350 = 600 on
			// relations 2 and 3, in both classifications.
			Collection<Trade> fillTradeColl = new ArrayList<Trade>();
			
			fillTradeColl.add(originalTrade);
			fillTradeColl.add(fillTrade1);				
		
			// The update passes lpLe first and fiLe second, the reverse of the take above.
			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralMultiFillCredit(lpLe, 
					fiLe, originalTrade, fillTradeColl);
				
				assertEquals("Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);
			
			// These readings are compared with the snapshots taken before the take, not with
			// after-take values. The checks therefore cover the take and the update together.
			double aggregateLimitAfterMultiFill0 = getAvailableCreditLimit(takerTpForTakerPb, 
					spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterMultiFill1 = getAvailableCreditLimit(takerPbTpForTaker, 
					spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterMultiFill2 = getAvailableCreditLimit(takerPbTpForMaker, 
					spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterMultiFill3 = getAvailableCreditLimit(makerTpForTakerPb, 
					spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfterMultiFill0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterMultiFill1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterMultiFill2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterMultiFill3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			// Worked example: with the 2.0E7 limit and no earlier utilization, relation 0 goes
			// from 20,000,000 to 19,999,500, so before - after - 500 = 0.
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 +
					",aggregateLimitAfterMultiFill0=" + aggregateLimitAfterMultiFill0 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterMultiFill0 - (fillAmt1 + fillAmt2))
					< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 +
					",aggregateLimitAfterMultiFill1=" + aggregateLimitAfterMultiFill1 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterMultiFill1 - (fillAmt1 + fillAmt2))
					< CREDIT_CALCULATION_MINIMUM);
			// Relations 2 and 3 follow the cover trades instead: 20,000,000 down to 19,999,400
			// gives before - after - 600 = 0.
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 +
					",aggregateLimitAfterMultiFill2=" + aggregateLimitAfterMultiFill2 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterMultiFill2 - (pbTradeAmt1 + pbTradeAmt2))
					< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 +
					",aggregateLimitAfterMultiFill3=" + aggregateLimitAfterMultiFill3 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterMultiFill3 - (pbTradeAmt1 + pbTradeAmt2))
					< CREDIT_CALCULATION_MINIMUM);

			// The daily settlement readings use the same sums: 500 for the two fills and 600 for
			// the two cover trades.
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 +
					",dailyLimitAfterMultiFill0=" + dailyLimitAfterMultiFill0 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(dailyLimitBefore0 - dailyLimitAfterMultiFill0 - (fillAmt1 + fillAmt2))
					< CREDIT_CALCULATION_MINIMUM);						

			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 +
					",dailyLimitAfterMultiFill1=" + dailyLimitAfterMultiFill1 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(dailyLimitBefore1 - dailyLimitAfterMultiFill1 - (fillAmt1 + fillAmt2))
					< CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 +
					",dailyLimitAfterMultiFill2=" + dailyLimitAfterMultiFill2 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(dailyLimitBefore2 - dailyLimitAfterMultiFill2 - (pbTradeAmt1 + pbTradeAmt2))
					< CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 +
					",dailyLimitAfterMultiFill3=" + dailyLimitAfterMultiFill3 +
					",tradeAmt=" + tradeAmt,
					true, Math.abs(dailyLimitBefore3 - dailyLimitAfterMultiFill3 - (pbTradeAmt1 + pbTradeAmt2))
					< CREDIT_CALCULATION_MINIMUM);

		} catch (Exception e) {
			e.printStackTrace();
			fail();			
		}				
	}		
	
	/**
	 * Runs the amount-update scenario with createExternalTx true, so the test opens a transaction
	 * around the update and commits it itself. Errors are logged with the test name before
	 * failing.
	 */
	public void testPBCoverCreditUtilizationAmountUpdateForMaskedOrgExternalTx()	
	{
		try {
			testPBCoverCreditUtilizationAmountUpdateForMaskedOrg(true);
		} catch (Exception e) {
			log.error("testPBCoverCreditUtilizationAmountUpdateForMaskedOrgExternalTx", e);			
			fail();
		}				
	}		
	
	/**
	 * The same scenario with no outer transaction opened by the test around
	 * updateBilateralCreditUtilizationAmount.
	 */
	public void testPBCoverCreditUtilizationAmountUpdateForMaskedOrgNoExternalTx()	
	{
		try {
			testPBCoverCreditUtilizationAmountUpdateForMaskedOrg(false);
		} catch (Exception e) {
			log.error("testPBCoverCreditUtilizationAmountUpdateForMaskedOrgNoExternalTx", e);			
			fail();
		}				
	}
	
	
	/**
	 * With only the taker flag on, takes 1000 of credit and checks that four relations drop by
	 * 1000. It then links a 900 cover trade and calls updateBilateralCreditUtilizationAmount.
	 * Afterwards the taker and taker PB pair still shows the 1000 drop, while the taker PB and
	 * maker pair shows 900. The flag decides whether the update runs inside a transaction the test
	 * opens.
	 */
	public void testPBCoverCreditUtilizationAmountUpdateForMaskedOrg(boolean createExternalTx) {
		try {
			// setup branch whitelabelling masked org.
			initMaskedOrg();
			// Setup to enable credit checking.
			init(fiUser);
			
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			// Only the taker, maker and taker PB orgs are enabled here; none of the four relations
			// read below has the maker PB as provider or counterparty.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            
			// Every limit is 2e7. The 1000 and 900 amounts stay far below it, so each measured
			// change is exactly one trade amount.
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
			
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
			
			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
  
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);
			
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2e7);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2e7);


			// Lets set taker_tp_for_lp credit-id flag to be prime broker used.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			uow.removeReadOnlyClass(TradingPartyC.class);
			
			// These locals shadow the fields with the same names. this.takerTpForLp is the shared
			// object, and the local is the unit of work's working copy, which is the one commit
			// writes.
			TradingParty takerTpForLp = (TradingParty)uow.registerObject(this.takerTpForLp);
			takerTpForLp.setPrimeBrokerageCreditUsed(true);

			TradingParty lpTpForTaker = (TradingParty)uow.registerObject(this.lpTpForTaker);
			lpTpForTaker.setPrimeBrokerageCreditUsed(false);

			// The commit stores the taker flag on and the LP flag off, the configuration in which
			// all four relations read below are expected to carry the trade.
			uow.commit();
			
			// Take the snapshot of the available credit limits before the trade.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			// Take bilateral credit for an FX Spot Trade
			double tradeAmt = 1000;
			// The take runs with the masked lpLe before any cover trade exists. The first set of
			// assertions confirms that all four relations carry the full 1000.
			Trade takerMakerTrade = prepareSingleLegTrade(tradeAmt, true, true, "USD/CHF", lpOrg, lpTpForFi, bidRates[8], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, takerMakerTrade);
		    assertEquals("Message success status=" + cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);   
		    
		    double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
		    
		    double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			
			
			// tx stays null when no outer transaction is requested. initTransaction(true) opens
			// one, and commitTransaction is called only on the branch that opened it.
			IdcTransaction tx = null;
			
			if (createExternalTx) {
				tx = initTransaction(true);
			}
		    
            // From here the trade has takerPbLe as counterparty B, and its 900 cover trade is
            // booked by takerPbOrg against takerPbTpForMaker.
            takerMakerTrade.setCounterpartyB(takerPbLe);
            // 900 is below the original 1000, so if the update re-bases relations 2 and 3 on the
            // cover trade, they end with a smaller drop than relations 0 and 1.
            double pbTradeAmt = 900;
		    Trade pbMakerTrade = prepareSingleLegTrade(pbTradeAmt, true, true, "USD/CHF", takerPbOrg, takerPbTpForMaker, bidRates[8], spotDate);
		    pbMakerTrade.setTransactionID(takerMakerTrade.getTransactionID() + 'C');
		    takerMakerTrade.setCoverTradeTxIds(pbMakerTrade.getTransactionID());

 	    	TradeCacheC.getInstance().add(pbMakerTrade);
 	    	TradeCacheC.getInstance().add(takerMakerTrade);
		    
		    // Now update the credit utilization amount using the prime broker cover trade.
		    
		    CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(fiLe, lpLe, takerMakerTrade);
		    // The update uses the same legal entity order as the take, fiLe then lpLe. It must
		    // succeed before the outer transaction, if there is one, is committed.
		    assertEquals("Message success status=" + updateCwm.getStatus(),updateCwm.getStatus(), MessageStatus.SUCCESS);   
		    
		    if (createExternalTx) {
		    	// The commit comes after the successful update, so the readings below run outside
		    	// that transaction.
		    	commitTransaction(tx);
		    }
		    
		    double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
		    double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
		    
            // The taker-side relations keep the original 1000: 20,000,000 before and 19,999,000
            // after the update give a difference of exactly tradeAmt.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfterUpdate0=" + aggregateLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUpdate0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfterUpdate1=" + aggregateLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUpdate1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // Relation 2 reads 19,999,100 after the update, so before - after - 900 = 0. The
            // earlier 1000 on this relation has been replaced by the cover amount, not added to
            // it.
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfterUpdate2=" + aggregateLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUpdate2 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfterUpdate3=" + aggregateLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUpdate3 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdate0=" + dailyLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUpdate0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfterUpdate1=" + dailyLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUpdate1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfterUpdate2=" + dailyLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUpdate2 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfterUpdate3=" + dailyLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUpdate3 - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
		    
		    
		} catch (Exception e ) {
			e.printStackTrace();
			fail();
		}
	}

    /**
     * Like the taker-only test, with three additions. A direct relation between the taker PB and
     * the LP org is created, bilateral limit updates are subscribed for fiLe and lpLe, and the
     * USD/CHF dealing limit in each workflow reply is compared with a fresh query. Thirteen
     * relations are read: the four of the taker-only configuration must drop by 1000, and the new
     * taker-PB-to-LP relation (index 12) must not move. The finally block removes both
     * relationships whatever the outcome.
     */
    public void testPrimeBrokerageCreditLPSideDisabledWithSubscriptions() {
        try {
            initMaskedOrg();
            init(fiUser);

            // Remove existing credit records
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            /* Set credit limits */
            final double dailyLimit = 1000000.00;
            final double aggregateLimit = 1000000.00;
            // The offsets spread the starting limits 1,000,000 apart. Taker PB to taker gets
            // 2,000,000, taker PB to maker PB 3,000,000, maker PB to taker PB 4,000,000, maker PB
            // to maker 5,000,000, maker to maker PB 6,000,000, and the two cross relations
            // 7,000,000 each. The assertions compare only differences.
            final double dailyLimitOffset = 1000000.00;
            final double aggregateLimitOffset = 1000000.00;

            // Create credit relationships
            creditAdminSvc.establishCreditRelationship(takerPbOrg, takerPbTpForLp);
            creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForTakerPb);

            // Turn on credit for the organizations
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);

            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            // takerPbTpForLp is enabled and limited at 1,000,000, yet the take below is expected
            // to leave it unchanged.
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForLp, true);

            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);

            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);

            // Set limit amounts
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + aggregateLimitOffset);

            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 2));
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 2));

            setCalcAndLimit(takerPbOrg, takerPbTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 3));
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 3));

            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 4));
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 4));

            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 5));
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 5));

            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 6));
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 6));

            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 6));
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 6));

            // takerTpForMakerPb is limited but not switched on at party level here. Its reading,
            // index 11, is expected to stay unchanged.
            setCalcAndLimit(takerOrg, takerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            // Set prime brokerage credit status
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // Taker flag on and LP flag off, the same configuration as in the taker-only test, so
            // the same four relations are expected to move.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
            registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
            registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
            uow.commit();

            // ensure the credit limit currency is USD for every credit relationship
            final Currency usd = CurrencyFactory.getCurrency("USD");
            Currency takerTpForTakerPbLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if(!takerTpForTakerPbLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency takerPbTpForTakerLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if(!takerPbTpForTakerLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency takerPbTpForMakerPbLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if(!takerPbTpForMakerPbLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency makerPbTpForTakerPbLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if(!makerPbTpForTakerPbLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }
            Currency makerTpForMakerPbLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if(!makerTpForMakerPbLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }

            // The subscription list includes USD/CHF, the pair whose dealing limit is inspected
            // after the take and after the undo, even though the trade itself is EUR/USD.
            Collection<String> ccyPairsToSubscribe = new ArrayList<String>();
            ccyPairsToSubscribe.add("EUR/USD");
            ccyPairsToSubscribe.add("EUR/GBP");
            ccyPairsToSubscribe.add("USD/CHF");
            ccyPairsToSubscribe.add("CAD/JPY");
            ccyPairsToSubscribe.add("USD/CHF");

            // Subscribe to bilateral credit limit updates
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(fiLe, lpLe, ccyPairsToSubscribe);

            // Reads back the cached subscriptions for the same pair of legal entities. Only a
            // non-null result is asserted, and the collection is logged for inspection.
            final DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(fiLe, lpLe);
            log("subscriptions="+subscriptions);

            assertEquals("Subscriptions should not be null.", subscriptions != null, true);

            double tradeAmt = 1000;
            // The suffixes 00 to 1c in these names map to indices 0 to 12 in the assertion
            // messages: 1a, 1b and 1c stand for 10, 11 and 12.
            double aggLimit00BeforeTrade = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit11BeforeTrade = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit12BeforeTrade = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit13BeforeTrade = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit14BeforeTrade = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit15BeforeTrade = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit16BeforeTrade = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit17BeforeTrade = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit18BeforeTrade = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit19BeforeTrade = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1aBeforeTrade = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1bBeforeTrade = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1cBeforeTrade = getAvailableCreditLimit(takerPbTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimit00BeforeTrade = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit11BeforeTrade = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit12BeforeTrade = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit13BeforeTrade = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit14BeforeTrade = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit15BeforeTrade = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit16BeforeTrade = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit17BeforeTrade = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit18BeforeTrade = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit19BeforeTrade = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1aBeforeTrade = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1bBeforeTrade = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1cBeforeTrade = getAvailableCreditLimit(takerPbTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Create credit event, take credit, and update
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

            final CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            log("cwm.status="+cwm.getStatus()+",dealingLimitCollection="+cwm.getCreditLimitCollection());

            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            // The reply's dealing limit collection and its list of dealing limits must both be
            // non-null, because the USD/CHF limit is taken from that collection next.
            assertEquals("Dealing Limit Collection should not be empty.", cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null, true);

            // The cast to FXDealingLimitCollection throws ClassCastException if another collection
            // type is returned. The USD/CHF limit carried in the reply is then compared with a
            // fresh getAvailableBaseCurrencyBilateralCreditLimit query for the same legal entities
            // at spotDate.
            final FXDealingLimit usdChfLimit = ((FXDealingLimitCollection) cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"),
                            CurrencyFactory.getCurrency("CHF"));
            final DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);

            log("USD/CHF limit="+usdChfLimit+"queriedUsdChfLimit="+usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);
            // Bid and offer are boxed with Double.valueOf, so assertEquals compares them with
            // Double.equals: exact equality with no tolerance. The value in the reply and the
            // queried value must therefore agree to the last bit.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit="+usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit="+usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

            // Assert the Credit Limit
            double aggLimit00AfterTrade = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit11AfterTrade = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit12AfterTrade = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit13AfterTrade = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit14AfterTrade = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit15AfterTrade = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit16AfterTrade = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit17AfterTrade = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit18AfterTrade = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit19AfterTrade = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1aAfterTrade = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1bAfterTrade = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1cAfterTrade = getAvailableCreditLimit(takerPbTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimit00AfterTrade = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit11AfterTrade = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit12AfterTrade = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit13AfterTrade = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit14AfterTrade = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit15AfterTrade = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit16AfterTrade = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit17AfterTrade = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit18AfterTrade = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit19AfterTrade = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1aAfterTrade = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1bAfterTrade = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1cAfterTrade = getAvailableCreditLimit(takerPbTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Indices 0, 1, 8 and 10 must drop by 1000. Indices 2 to 7, 9, 11 and 12 must stay
            // where they were; 12 is the new taker-PB-to-LP relation, which stays untouched even
            // though its credit is enabled.
            assertEquals("aggregateLimitBefore0=" +  aggLimit00BeforeTrade + ",aggregateLimitAfter0=" + aggLimit00AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit00BeforeTrade - aggLimit00AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore1=" + aggLimit11BeforeTrade + ",aggregateLimitAfter1=" + aggLimit11AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit11BeforeTrade - aggLimit11AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore2="+ aggLimit12BeforeTrade +",aggregateLimitAfter2="+ aggLimit12AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit12BeforeTrade - aggLimit12AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore3=" + aggLimit13BeforeTrade + ",aggregateLimitAfter3=" + aggLimit13AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit13BeforeTrade - aggLimit13AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore4=" + aggLimit14BeforeTrade + ",aggregateLimitAfter4=" + aggLimit14AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit14BeforeTrade - aggLimit14AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore5=" + aggLimit15BeforeTrade + ",aggregateLimitAfter5=" + aggLimit15AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit15BeforeTrade - aggLimit15AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore6=" + aggLimit16BeforeTrade + ",aggregateLimitAfter6=" + aggLimit16AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit16BeforeTrade - aggLimit16AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore7=" + aggLimit17BeforeTrade + ",aggregateLimitAfter7=" + aggLimit17AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit17BeforeTrade - aggLimit17AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore8=" + aggLimit18BeforeTrade + ",aggregateLimitAfter8=" + aggLimit18AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit18BeforeTrade - aggLimit18AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore9=" + aggLimit19BeforeTrade + ",aggregateLimitAfter9=" + aggLimit19AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit19BeforeTrade - aggLimit19AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore10=" + aggLimit1aBeforeTrade + ",aggregateLimitAfter10=" + aggLimit1aAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1aBeforeTrade - aggLimit1aAfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore11=" + aggLimit1bBeforeTrade + ",aggregateLimitAfter11=" + aggLimit1bAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1bBeforeTrade - aggLimit1bAfterTrade) < CREDIT_CALCULATION_MINIMUM));

            assertEquals("aggregateLimitBefore12=" + aggLimit1cBeforeTrade + ",aggregateLimitAfter12=" + aggLimit1cAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1cBeforeTrade - aggLimit1cAfterTrade) < CREDIT_CALCULATION_MINIMUM));

            assertEquals("dailyLimitBefore0=" + dailyLimit00BeforeTrade + ",dailyLimitAfter0=" + dailyLimit00AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit00BeforeTrade - dailyLimit00AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore1=" + dailyLimit11BeforeTrade + ",dailyLimitAfter1=" + dailyLimit11AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit11BeforeTrade - dailyLimit11AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore2="+ dailyLimit12BeforeTrade +",dailyLimitAfter2="+ dailyLimit12AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit12BeforeTrade - dailyLimit12AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore3="+ dailyLimit13BeforeTrade +",dailyLimitAfter3="+ dailyLimit13AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit13BeforeTrade - dailyLimit13AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore4="+ dailyLimit14BeforeTrade +",dailyLimitAfter4="+ dailyLimit14AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit14BeforeTrade - dailyLimit14AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore5="+ dailyLimit15BeforeTrade +",dailyLimitAfter5="+ dailyLimit15AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit15BeforeTrade - dailyLimit15AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore6="+ dailyLimit16BeforeTrade +",dailyLimitAfter6="+ dailyLimit16AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit16BeforeTrade - dailyLimit16AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore7="+ dailyLimit17BeforeTrade +",dailyLimitAfter7="+ dailyLimit17AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit17BeforeTrade - dailyLimit17AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore8="+ dailyLimit18BeforeTrade +",dailyLimitAfter8="+ dailyLimit18AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit18BeforeTrade - dailyLimit18AfterTrade - tradeAmt )< CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore9="+ dailyLimit19BeforeTrade +",dailyLimitAfter9="+ dailyLimit19AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit19BeforeTrade - dailyLimit19AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore10="+ dailyLimit1aBeforeTrade +",dailyLimitAfter10="+ dailyLimit1aAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1aBeforeTrade - dailyLimit1aAfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore11="+ dailyLimit1bBeforeTrade +",dailyLimitAfter11="+ dailyLimit1bAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1bBeforeTrade - dailyLimit1bAfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore12="+ dailyLimit1cBeforeTrade +",dailyLimitAfter12="+ dailyLimit1cAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1cBeforeTrade - dailyLimit1cAfterTrade) < CREDIT_CALCULATION_MINIMUM));

            // Undo the credit taken above
            final CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            log("undoCwm.status="+undoCwm.getStatus()+",dealingLimitCollection="+undoCwm.getCreditLimitCollection());

            log("Message status after undo credit=" + undoCwm.getStatus());

            // The undo status is logged but never asserted, while its dealing limit collection
            // must still be non-null.
            assertEquals("Dealing Limit Collection should not be empty.", undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null, true);

            // After undo, the USD/CHF limit in the reply must again exactly equal a fresh query,
            // now with the utilization released.
            final FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection) undoCwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"),
                            CurrencyFactory.getCurrency("CHF"));
            final DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);

            log("USD/CHF limit after undo="+usdChfLimit1+"queriedUsdChfLimitAfterUndo="+usdChfQueriedLimit1);

            assertEquals("USD/CHF limit should be not null", usdChfLimit1 != null, true);
            assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit="+usdChfLimit1.getBidLimit(), Double.valueOf(usdChfLimit1.getBidLimit()), Double.valueOf(usdChfQueriedLimit1.getBidLimit()));
            assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit="+usdChfLimit1.getOfferLimit(), Double.valueOf(usdChfLimit1.getOfferLimit()), Double.valueOf(usdChfQueriedLimit1.getOfferLimit()));

            double aggLimit00AfterUndo = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit11AfterUndo = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit12AfterUndo = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit13AfterUndo = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit14AfterUndo = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit15AfterUndo = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit16AfterUndo = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit17AfterUndo = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit18AfterUndo = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit19AfterUndo = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1aAfterUndo = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1bAfterUndo = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1cAfterUndo = getAvailableCreditLimit(takerPbTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimit00AfterUndo = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit11AfterUndo = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit12AfterUndo = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit13AfterUndo = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit14AfterUndo = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit15AfterUndo = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit16AfterUndo = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit17AfterUndo = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit18AfterUndo = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit19AfterUndo = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1aAfterUndo = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1bAfterUndo = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1cAfterUndo = getAvailableCreditLimit(takerPbTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Every relation must be back at its before value. For example, index 0 with its
            // 1,000,000 limit goes to 999,000 after the take and back to 1,000,000 after undo.
            assertEquals("aggregateLimitAfter0=" + aggLimit00AfterTrade + ",aggregateLimitAfterUndo0=" + aggLimit00AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit00BeforeTrade - aggLimit00AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter1=" + aggLimit11AfterTrade + ",aggregateLimitAfterUndo1=" + aggLimit11AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit11BeforeTrade - aggLimit11AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter2="+ aggLimit12AfterTrade +",aggregateLimitAfterUndo2="+ aggLimit12AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit12BeforeTrade - aggLimit12AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter3=" + aggLimit13AfterTrade + ",aggregateLimitAfterUndo3=" + aggLimit13AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit13BeforeTrade - aggLimit13AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter4=" + aggLimit14AfterTrade + ",aggregateLimitAfterUndo4=" + aggLimit14AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit14BeforeTrade - aggLimit14AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter5=" + aggLimit15AfterTrade + ",aggregateLimitAfterUndo5=" + aggLimit15AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit15BeforeTrade - aggLimit15AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter6=" + aggLimit16AfterTrade + ",aggregateLimitAfterUndo6=" + aggLimit16AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit16BeforeTrade - aggLimit16AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter7=" + aggLimit17AfterTrade + ",aggregateLimitAfterUndo7=" + aggLimit17AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit17BeforeTrade - aggLimit17AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter8=" + aggLimit18AfterTrade + ",aggregateLimitAfterUndo8=" + aggLimit18AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit18BeforeTrade - aggLimit18AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter9=" + aggLimit19AfterTrade + ",aggregateLimitAfterUndo9=" + aggLimit19AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit19BeforeTrade - aggLimit19AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter10=" + aggLimit1aAfterTrade + ",aggregateLimitAfterUndo10=" + aggLimit1aAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1aBeforeTrade - aggLimit1aAfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter11=" + aggLimit1bAfterTrade + ",aggregateLimitAfterUndo11=" + aggLimit1bAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1bBeforeTrade - aggLimit1bAfterUndo) < CREDIT_CALCULATION_MINIMUM));

            assertEquals("aggregateLimitAfter12=" + aggLimit1cAfterTrade + ",aggregateLimitAfterUndo12=" + aggLimit1cAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1cBeforeTrade - aggLimit1cAfterUndo) < CREDIT_CALCULATION_MINIMUM));

            assertEquals("dailyLimitAfter0=" + dailyLimit00AfterTrade + ",dailyLimitAfterUndo0=" + dailyLimit00AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit00BeforeTrade - dailyLimit00AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter1=" + dailyLimit11AfterTrade + ",dailyLimitAfterUndo1=" + dailyLimit11AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit11BeforeTrade - dailyLimit11AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter2="+ dailyLimit12AfterTrade +",dailyLimitAfterUndo2="+ dailyLimit12AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit12BeforeTrade - dailyLimit12AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter3="+ dailyLimit13AfterTrade +",dailyLimitAfterUndo3="+ dailyLimit13AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit13BeforeTrade - dailyLimit13AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter4="+ dailyLimit14AfterTrade +",dailyLimitAfterUndo4="+ dailyLimit14AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit14BeforeTrade - dailyLimit14AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter5="+ dailyLimit15AfterTrade +",dailyLimitAfterUndo5="+ dailyLimit15AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit15BeforeTrade - dailyLimit15AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter6="+ dailyLimit16AfterTrade +",dailyLimitAfterUndo6="+ dailyLimit16AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit16BeforeTrade - dailyLimit16AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter7="+ dailyLimit17AfterTrade +",dailyLimitAfterUndo7="+ dailyLimit17AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit17BeforeTrade - dailyLimit17AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter8="+ dailyLimit18AfterTrade +",dailyLimitAfterUndo8="+ dailyLimit18AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit18BeforeTrade - dailyLimit18AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter9="+ dailyLimit19AfterTrade +",dailyLimitAfterUndo9="+ dailyLimit19AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit19BeforeTrade - dailyLimit19AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter10="+ dailyLimit1aAfterTrade +",dailyLimitAfterUndo10="+ dailyLimit1aAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1aBeforeTrade - dailyLimit1aAfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter11="+ dailyLimit1bAfterTrade +",dailyLimitAfterUndo11="+ dailyLimit1bAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1bBeforeTrade - dailyLimit1bAfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter12="+ dailyLimit1cAfterTrade +",dailyLimitAfterUndo12="+ dailyLimit1cAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1cBeforeTrade - dailyLimit1cAfterUndo) < CREDIT_CALCULATION_MINIMUM));

        } catch(Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // Remove credit relationships
            creditAdminSvc.removeCreditRelationship(takerPbOrg, takerPbTpForLp);
            creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForTakerPb);
        }
    }
	
	/**
	 * Uses the DFI1, XLP and XPB fixtures instead of the masked orgs. For every pair of supported
	 * aggregate and daily calculators, it takes credit for a 1000 EUR/GBP trade and then undoes
	 * it. After each step it replays the reply's event snapshot onto one of two position
	 * collections kept per credit utilization, and asserts that the two collections match.
	 */
	public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeUndo() {
		try {
			init(fiUser);
			// Switched on for the whole test and back off in finally. The replay below reads the
			// event name and the "es" parameter from each reply message.
			creditMgr.setSendCreditUtilizationUpdates(true);
	        // These flags are set directly on the shared objects, without a unit of work. The
	        // finally block passes DFI1TpForXLP and XLPTpForDFI1 to IdcUtilC.refreshObject.
	        XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
	        DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
	        DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);
			Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			// The nested loops run the whole scenario once per aggregate and daily calculator
			// pair. Each pass starts by clearing events and reapplying switches and limits, and
			// ends by emptying the utilization cache and sleeping, so passes do not share
			// utilization.
			for(CreditUtilizationCalculator aggCalc: aggCalcs) {  
				for(CreditUtilizationCalculator dailyCalc: dailyCalcs) { 
			        removeExistingCreditUtilizationEvents(DFI1Org);
			        removeExistingCreditUtilizationEvents(XLPOrg);
					removeExistingCreditUtilizationEvents(XPBOrg);
			    
					creditAdminSvc.setCreditEnabled(DFI1Org, true);
					creditAdminSvc.setCreditEnabled(XLPOrg, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
					
					creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
					creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);
			
					// Limits of 20,000,000 go on the four broker relations (DFI1 to XPB, XPB to
					// DFI1, XLP to XPB and XPB to XLP), each with the current pass's calculators.
					// No direct DFI1/XLP relation gets a limit.
					setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					
					setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
			
					setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
	
					double tradeAmt = 1000;
					
					Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
					// Each pass gets its own ID from System.nanoTime, and that ID is what
					// applyUtilizationEvents receives with each replay in the pass.
					trade1.setTransactionID("FXI"+System.nanoTime());
						
				    // This test passes DFI1Le first and XLPLe second to the take. The later
				    // snapshot tests take with the order reversed.
				    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(DFI1Le, XLPLe, trade1);
				    
					// The events of this take provide the utilizations whose positions are
					// tracked. Each event's utilization is keyed by its object ID in the map
					// below.
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
				    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = 
				    	new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
				    for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        // For each utilization, the tuple keeps the live position collection as
				        // first and a copy made right after the take as second. HashMap.put
				        // replaces an existing entry, so two events on one utilization share a
				        // single tuple.
				        CurrencyPositionCollection cps = cu.getCurrencyPositions();  // start cps
				        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = 
				             new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
				        	cps, cps.copy(false));
				        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
				    }
					sleepFor(1000);
					
				    // The reply supplies the event name, the snapshot string under "es" and the
				    // trade date. These three, together with the trade's ID, are everything passed
				    // to applyUtilizationEvents.
				    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
				    String eventSnapshot = (String)replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					// Each utilization is pointed at its copy before the replay.
					// applyUtilizationEvents is not handed the collections, so whatever it changes
					// on these utilization objects lands in second, and first stays as the take
					// produced it.
					for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        ((CreditUtilizationC)cu).setCurrencyPositions(
				        	cuCcyPosMap.get(cu.getObjectID()).second);  // end cps
				    }
				    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot,
							trade1.getTransactionID(), tradeDate); 
				    
				    // check the start and end cps are the same
				    for(Long cuId: cuCcyPosMap.keySet()) {
				    	Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
				        log.warn("tpl.first=" + tpl.first + ",tpl.second="+tpl.second + 
				        		",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
				        // Passes when replaying the snapshot onto the copy reproduces the
				        // positions the take produced, as judged by isCurrencyPositionsMatch. The
				        // warn-level log above shows both collections and the calculators for each
				        // pass.
				        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
				    }
	
				    // now undo
				    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(DFI1Le, XLPLe, trade1);
					sleepFor(1000);
					
				    replyMsg = (CreditWorkflowMessage)cwm1.getReplyMessage();
				    eventSnapshot = (String)replyMsg.getParameterValue("es");
					event = replyMsg.getEventName();
					tradeDate = replyMsg.getTradeDate();
					// The roles swap for the undo. The utilizations held second while the undo
					// ran, and now first, which still holds the after-take positions, is put back
					// before the undo snapshot is replayed. The loop below then compares the two
					// collections again.
					for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        ((CreditUtilizationC)cu).setCurrencyPositions(
				        	cuCcyPosMap.get(cu.getObjectID()).first);   
				    }
				    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot,
							trade1.getTransactionID(), tradeDate); 
					
				    // check the start and end cps are the same
				    for(Long cuId: cuCcyPosMap.keySet()) {
				    	Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
				        log.warn("tpl.first=" + tpl.first + ",tpl.second="+tpl.second + 
				        		",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
				        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
				    }
				    
				    // Clears the cached utilizations, so the next calculator pair starts without
				    // this pass's utilization, before the two-second pause.
				    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
				    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
					sleepFor(2000);
                }
			}
		} catch(Exception e) {
	    	fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeUndo", e);
	    } finally {
	       // Runs on success or failure. It stops utilization update sending and refreshes the
	       // three orgs and the two trading parties used at the start of the test.
	       creditMgr.setSendCreditUtilizationUpdates(false);
	       IdcUtilC.refreshObject(XLPOrg);
	       IdcUtilC.refreshObject(XPBOrg);
	       IdcUtilC.refreshObject(DFI1Org);
	       IdcUtilC.refreshObject(DFI1TpForXLP);
	       IdcUtilC.refreshObject(XLPTpForDFI1);
	
	    }
	}
	  
	/**
	 * Follows the same take-and-replay pattern as the undo test, but the second step is an amount
	 * update. The trade's amounts are halved, a cover trade booked against XLPTpForXPB is linked
	 * to it, and updateBilateralCreditUtilizationAmount is called. Replaying the update snapshot
	 * onto the after-take positions must match what the update left on the utilizations.
	 */
	public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeUpdateAmount() {
		try { 
			init(fiUser);
			creditMgr.setSendCreditUtilizationUpdates(true);
	        XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
	        DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
	        DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);
			Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			for(CreditUtilizationCalculator aggCalc: aggCalcs) {  
				for(CreditUtilizationCalculator dailyCalc: dailyCalcs) { 
			        removeExistingCreditUtilizationEvents(DFI1Org);
			        removeExistingCreditUtilizationEvents(XLPOrg);
					removeExistingCreditUtilizationEvents(XPBOrg);
			    
					creditAdminSvc.setCreditEnabled(DFI1Org, true);
					creditAdminSvc.setCreditEnabled(XLPOrg, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
					creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
					
					creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
					creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);
			
					setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					
					setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
					setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
			
					setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000);
					setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000);
	
					double tradeAmt = 1000;
					
					Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
					trade1.setTransactionID("FXI"+System.nanoTime());
						
				    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(DFI1Le, XLPLe, trade1);
				    
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
				    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = 
				    	new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
				    for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        CurrencyPositionCollection cps = cu.getCurrencyPositions();  // start cps
				        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = 
				             new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
				        	cps, cps.copy(false));
				        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
				    }
					sleepFor(1000);
					
				    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
				    String eventSnapshot = (String)replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        ((CreditUtilizationC)cu).setCurrencyPositions(
				        	cuCcyPosMap.get(cu.getObjectID()).second);  // end cps
				    }
				    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot,
							trade1.getTransactionID(), tradeDate); 
				    
				    // check the start and end cps are the same
				    for(Long cuId: cuCcyPosMap.keySet()) {
				    	Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
				        log.warn("tpl.first=" + tpl.first + ",tpl.second="+tpl.second + 
				        		",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
				        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
				    }
	
				    // Now create the cover trade
					FXPaymentParameters fxPmt = ((FXSingleLeg)trade1).getFXLeg().getFXPayment();
					// The halving changes the trade's own payment object, so trade1 itself now
					// carries half its amounts. If currency 1 starts at 1000, it becomes 500.
					fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount()/2);
					fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount()/2);
					// The cover trade is first built with half of the already halved amount (for
					// example 250). Its two amounts are then overwritten with trade1's halved
					// values, so it ends with the same amounts as trade1 (for example 500).
					Trade pbCoverTrade = prepareSingleLegTrade(fxPmt.getCurrency1Amount()/2, true, false, 
							"EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
					// A single character is appended to trade1's ID to form the cover trade's ID.
					// The two trades are linked through setCoverTradeTxIds, and both are added to
					// TradeCacheC before the update runs.
					pbCoverTrade.setTransactionID(trade1.getTransactionID() + (char)67);
					trade1.setCoverTradeTxIds(pbCoverTrade.getTransactionID());
					TradeCacheC.getInstance().add(trade1);
					TradeCacheC.getInstance().add(pbCoverTrade);
					// Cover trade takes the halved amounts of the original trade
					FXPaymentParameters fxPmt1 = ((FXSingleLeg)pbCoverTrade).getFXLeg().getFXPayment();
					fxPmt1.setCurrency1Amount(fxPmt.getCurrency1Amount());
					fxPmt1.setCurrency2Amount(fxPmt.getCurrency2Amount());

				
				    // now update
				    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(XLPLe, DFI1Le, trade1);
					// The update passes XLPLe first and DFI1Le second, the reverse of the take
					// above. Its reply is read only after a one-second wait.
					sleepFor(1000);
					
				    replyMsg = (CreditWorkflowMessage)cwm1.getReplyMessage();
				    eventSnapshot = (String)replyMsg.getParameterValue("es");
					event = replyMsg.getEventName();
					tradeDate = replyMsg.getTradeDate();
					// As in the undo test, first is put back before the update snapshot is
					// replayed; second is what the utilizations held while the update ran.
					for(CreditUtilizationEvent cue: cues) {
				        CreditUtilization cu = cue.getCreditUtilization();
				        ((CreditUtilizationC)cu).setCurrencyPositions(
				        	cuCcyPosMap.get(cu.getObjectID()).first);   
				    }
				    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot,
							trade1.getTransactionID(), tradeDate); 
					
				    // check the start and end cps are the same
				    for(Long cuId: cuCcyPosMap.keySet()) {
				    	Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
				        log.warn("tpl.first=" + tpl.first + ",tpl.second="+tpl.second + 
				        		",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
				        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
				    }
	
				    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
				    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
					
					sleepFor(2000);
                }
			}
		} catch(Exception e) {
	    	fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeUpdateAmount", e);
	    } finally {
	       // Only the two trading parties changed at the start are refreshed here, while the undo
	       // test also refreshes the three orgs.
	       creditMgr.setSendCreditUtilizationUpdates(false);
	       IdcUtilC.refreshObject(XLPTpForDFI1);
	       IdcUtilC.refreshObject(DFI1TpForXLP);
	
	    }
	}

    // Below test cases check that applying the event snapshot of the credit util updates reproduces the currency positions.
    public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeAmendCpty() {
        // Runs three replay rounds per calculator pair. The first is a take with XLPLe first, the
        // second is an undo, and the third is a fresh take after the trade's counterparty B has
        // been changed to XPBLe, with DFI1Le first. Each round replays the reply snapshot onto one
        // collection and compares it with the other.
        try {
            init(fiUser); // login as fiuser.

            // Explicitly turn on the flag to enable the broadcasting of the credit utilization updates.
            creditMgr.setSendCreditUtilizationUpdates(true);

            XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);

            // Both calculator collections come from CreditUtilC, so the number of passes is the
            // product of their sizes, and every pass repeats the full setup.
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Remove all credit utilizations for the org.
                    removeExistingCreditUtilizationEvents(DFI1Org);
                    removeExistingCreditUtilizationEvents(XLPOrg);
                    removeExistingCreditUtilizationEvents(XPBOrg);

                    // Enable credit for all tps.
                    creditAdminSvc.setCreditEnabled(DFI1Org, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, true);

                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
                    creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);

                    //For Gross_notional classification
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);

                    // Add xlp and dfi trade
                    double tradeAmt = 1000.0d;

                    // Take credit on the LP side; we always transact as of spot date.
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());

                    // Call takeBilateralCredit for the trade with the necessary mgmt layer calls.
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(XLPLe, DFI1Le, trade1);

                    // Get the cues so that we can update the snapshots.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    // Get the aggregate and daily utilization status.
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    // The events come from getCreditUtilizationEventsForNotification. The same
                    // events drive every restore loop in this pass, including the one after the
                    // counterparty change, so utilizations that only the amended take uses are not
                    // in the map.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    sleepFor(1000L);

                    // For the reply
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    // Get the snapshot and event.
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Undo our workflow.
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(XLPLe, DFI1Le, trade1);
                    sleepFor(1000L);

                    // The undo reply is kept in its own variables instead of reusing the first
                    // ones. Its snapshot is replayed onto first, as in the undo test.
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Then alter trade CP.
                    LegalEntity newLPLe = XPBLe;
                    trade1.setCounterpartyB(newLPLe);

                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(DFI1Le, newLPLe, trade1);
                    // Give sometime for the updates to propagate.
                    sleepFor(1000L);

                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage) cwm2.getReplyMessage();
                    String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        // The second take ran while the utilizations held first. Now second is put
                        // back and receives the replay, and it is then compared with first.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event2, eventSnapshot2, trade1.getTransactionID(), tradeDate2);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // reset the state
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000L);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeAmendCpty", e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);//finally reset.
            IdcUtilC.refreshObject(XLPTpForDFI1);
            IdcUtilC.refreshObject(DFI1TpForXLP);
        }
    }

    /**
     * Take-and-replay for a full fill. After the 1000 take has been replayed, two 500 fills, each
     * with a 500 cover trade against XLPTpForXPB, are reported through
     * updateBilateralMultiFillCredit. Replaying that snapshot onto the after-take positions must
     * match what the update produced.
     */
    public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillFullFill() {
        try {
            init(fiUser); // login as fiuser.

            // Explicitly turn on the flag to enable the broadcasting of the credit utilization updates.
            creditMgr.setSendCreditUtilizationUpdates(true);

            XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Remove all credit utilizations for the org.
                    removeExistingCreditUtilizationEvents(DFI1Org);
                    removeExistingCreditUtilizationEvents(XLPOrg);
                    removeExistingCreditUtilizationEvents(XPBOrg);

                    // Enable credit for all tps.
                    creditAdminSvc.setCreditEnabled(DFI1Org, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, true);

                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
                    creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);

                    //For Gross_notional classification
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 2E07);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 2E07);

                    // Bootstrap the setup by adding the initial trade.
                    double tradeAmt = 1000.0d;

                    // Take credit on the LP side; we always transact as of spot date.
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());

                    // Call takeBilateralCredit for the trade with the necessary mgmt layer calls.
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(XLPLe, DFI1Le, trade1);

                    // Get the cues so that we can update the snapshots.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    // Get the aggregate and daily utilization status.
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    sleepFor(1000L);

                    // For the reply
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    // Get the snapshot and event.
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Add multiple fills that equal the total amount of the trade.
                    double fillAmt1 = 500.0d;
                    // 500 + 500 = 1000, the whole original amount, which is what makes this the
                    // full-fill case.
                    double fillAmt2 = 500.0d;

                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1, bidRates[0], spotDate);

                    // Each fill gets its own ID from a separate System.nanoTime call, and each
                    // cover trade's ID appends 'C' to its fill's ID.
                    fillTrade1.setTransactionID("FXI" + System.nanoTime());
                    fillTrade2.setTransactionID("FXI" + System.nanoTime());

                    // Create cover trades for both the fills.
                    Trade pbCoverTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
                    // Each cover trade matches its fill's 500 and is booked by XLPOrg against
                    // XLPTpForXPB instead of XLPTpForDFI1.
                    pbCoverTrade1.setTransactionID(fillTrade1.getTransactionID() + 'C');
                    fillTrade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());

                    TradeCacheC.getInstance().add(fillTrade1);
                    TradeCacheC.getInstance().add(pbCoverTrade1);

                    Trade pbCoverTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB, bidRates[0], spotDate);
                    pbCoverTrade2.setTransactionID(fillTrade2.getTransactionID() + 'C');
                    fillTrade2.setCoverTradeTxIds(pbCoverTrade2.getTransactionID());
                    TradeCacheC.getInstance().add(fillTrade2);
                    TradeCacheC.getInstance().add(pbCoverTrade2);

                    // The fill collection holds only the two fills, not trade1. trade1 is passed
                    // separately as the trade being filled, unlike the masked multi-fill test,
                    // where the original trade was itself one of the fills.
                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    // The update passes XLPLe first and DFI1Le second, the same order as this
                    // test's take.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(XLPLe, DFI1Le, trade1, fillTradeColl);
                    sleepFor(1000L);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // First restore the credit utilization statuses without applying the event updatess.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // Apply event update.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

                    // To assert if the values match.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // reset the state
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000L);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillFullFill", e);
        } finally {
            // Stops utilization update sending and refreshes the two trading parties whose flags
            // were set directly at the start.
            creditMgr.setSendCreditUtilizationUpdates(false);//finally reset.
            IdcUtilC.refreshObject(XLPTpForDFI1);
            IdcUtilC.refreshObject(DFI1TpForXLP);
        }
    }

 /**
 * Test scenario on CU updation when Trade first fills(Full fill, different LE) and then updates via a prime broker cover trade.
 */
    public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillFullFillWithSameTrade()
    {
        // Here the only fill is trade1 itself, with a 1000 cover trade linked to it. The
        // multi-fill update therefore receives the same trade both as the trade being filled and
        // as its single fill.
        try
        {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc : aggCalcs)
            {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs)
                {
                    removeExistingCreditUtilizationEvents(DFI1Org);
                    removeExistingCreditUtilizationEvents(XLPOrg);
                    removeExistingCreditUtilizationEvents(XPBOrg);
                    creditAdminSvc.setCreditEnabled(DFI1Org, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
                    creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);

                    double tradeAmt = 1000.0;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1,bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(XLPLe, DFI1Le, trade1);
                    // Uses the notification events, as the amend test does, so only utilizations
                    // named in the take's notification are tracked and restored.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<>();

                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<> (cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    
                    //Put the copied positions on each CU before the events are applied
                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    
                    //Update Cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                                                            

                    for (Long cuId : cuCcyPosMap.keySet())
                    {
                        //first : Original CU positions
                        //second : Copy of the CU positions, updated by the applied events
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first+",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    //Link the bilateral trade to its cover trade and cache both
                    Trade pbCoverTrade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB,bidRates[0], spotDate);
                    pbCoverTrade1.setTransactionID(trade1.getTransactionID()+'C');
                    trade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());
                    TradeCacheC.getInstance().add(trade1);
                    TradeCacheC.getInstance().add(pbCoverTrade1);

                    // A one-element list containing trade1 is passed as the fills.
                    Collection<Trade> fillTradeColl = new ArrayList<> ();
                    fillTradeColl.add(trade1);
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(XLPLe, DFI1Le, trade1, fillTradeColl);

                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    //Put the original positions back on each CU before the update events are applied
                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    //Update Cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

                    for (Long cuId : cuCcyPosMap.keySet())
                    {
                        //first : Original CU positions, updated by the applied events
                        //second : Copy of the CU positions
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first+",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000);
                }
            }
        }
        catch (Exception e)
        {
            fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillFullFillWithSameTrade", e);
        }
        finally
        {
            creditMgr.setSendCreditUtilizationUpdates(false);
            IdcUtilC.refreshObject(XLPTpForDFI1);
            IdcUtilC.refreshObject(DFI1TpForXLP);
        }
    }

    /**
     * Test scenario on CU updation when Trade first fills(Partial fill, different LEs) and then updates via prime broker cover trades
     */

    public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillPartialFill()
    {
        // Partial fill: fills of 100 and 500 cover only 600 of the 1000, and each has a cover
        // trade of the same amount. Replaying the update snapshot onto the after-take positions
        // must match the update's own result.
        try
        {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc : aggCalcs)
            {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs)
                {
                    removeExistingCreditUtilizationEvents(DFI1Org);
                    removeExistingCreditUtilizationEvents(XLPOrg);
                    removeExistingCreditUtilizationEvents(XPBOrg);
                    creditAdminSvc.setCreditEnabled(DFI1Org, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
                    creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);

                    double tradeAmt = 1000.0;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1,bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(XLPLe, DFI1Le, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<>();

                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<> (cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    
                    //Put the copied positions on each CU before the events are applied
                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    
                    //Update Cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet())
                    {
                        //first : Original CU positions
                        //second : Copy of the CU positions, updated by the applied events
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first+",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    //Partially fill trade with trdAmt of 100 and 500
                    double fillAmt1 = 100;
                    // 100 + 500 = 600, leaving 400 of the original 1000 unfilled; this is what
                    // separates this test from the full-fill test.
                    double fillAmt2 = 500;
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1,bidRates[0], spotDate);
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1,bidRates[0], spotDate);
                    fillTrade1.setTransactionID("FXI"+System.nanoTime());
                    fillTrade2.setTransactionID("FXI"+System.nanoTime());

                    //Link each fill trade to its cover trade and cache both
                    Trade pbCoverTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB,bidRates[0], spotDate);
                    // Each cover trade equals its fill (100 and 500), so in this case the cover
                    // and fill amounts agree.
                    pbCoverTrade1.setTransactionID(fillTrade1.getTransactionID()+'C');
                    fillTrade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());
                    TradeCacheC.getInstance().add(fillTrade1);
                    TradeCacheC.getInstance().add(pbCoverTrade1);

                    Trade pbCoverTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB,bidRates[0], spotDate);
                    pbCoverTrade2.setTransactionID(fillTrade2.getTransactionID()+'C');
                    fillTrade2.setCoverTradeTxIds(pbCoverTrade2.getTransactionID());
                    TradeCacheC.getInstance().add(fillTrade2);
                    TradeCacheC.getInstance().add(pbCoverTrade2);

                    Collection<Trade> fillTradeColl = new ArrayList<> ();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);
                    // The update receives trade1 together with only the two fills. No trade in the
                    // list accounts for the remaining 400.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(XLPLe, DFI1Le, trade1, fillTradeColl);

                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    //Put the original positions back on each CU before the update events are applied
                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    //Update Cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

                    for (Long cuId : cuCcyPosMap.keySet())
                    {
                        //first : Original CU positions, updated by the applied events
                        //second : Copy of the CU positions
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first+",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000);
                }
            }
        }
        catch (Exception e)
        {
            fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillPartialFill", e);
        }
        finally
        {
            creditMgr.setSendCreditUtilizationUpdates(false);
            IdcUtilC.refreshObject(XLPTpForDFI1);
            IdcUtilC.refreshObject(DFI1TpForXLP);
        }
    }

     /**
      * Helper to init prime broker cover trade workflow and masked org
      */

     private void initMaskedOrg()
     {
         // Sets three trade configuration properties and links lpOrg to makerOrg as its real LP.
         // tearDown removes the same three keys and clears the link, so each test that needs the
         // masked setup calls this helper itself.
         tradeConfigMBean.setProperty("Idc.PrimeBroker.EnableCoverTradeWorkflow.FICpty12", "true", 0 , null);
         tradeConfigMBean.setProperty("IDC.LP.FI2.Masked", "true", 0 , null);
         tradeConfigMBean.setProperty("IDC.LP.FI2.Masked.Name", "NORTHBANK", 0 , null);
         // setRealLP ties the masked lpOrg to makerOrg. The relation assertions above show makerLe
         // and the brokers as providers, never lpOrg.
         lpOrg.setRealLP(makerOrg);
     }

     /**
      * Delegates to the superclass and adds nothing. The masked setup happens inside the tests
      * through initMaskedOrg instead.
      */
     @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * Removes the masked org properties and the real LP link.
     */
    @Override
    protected void tearDown()
    {
        // super.tearDown runs first, then the three keys are removed and lpOrg's real LP is
        // cleared. Tests that never called initMaskedOrg still run these removals.
        super.tearDown();
        tradeConfigMBean.removeProperty("Idc.PrimeBroker.EnableCoverTradeWorkflow.FICpty12", 0);
        tradeConfigMBean.removeProperty("IDC.LP.FI2.Masked", 0);
        tradeConfigMBean.removeProperty("IDC.LP.FI2.Masked.Name", 0);
        lpOrg.setRealLP(null);
    }

}
