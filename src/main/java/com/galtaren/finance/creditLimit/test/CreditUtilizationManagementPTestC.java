/*
 * Drives the credit utilization manager instance, its cache and the credit admin service against
 * the organizations, trading parties and legal entities held by the CreditLimitServicePTestC base
 * class. Many tests call init for a user and set calculators and limits with setCalcAndLimit. They
 * then run take, undo, update, subscribe or check operations and compare available limits, cache
 * entry times, subscription counts or currency positions. The manager, its cache and the admin
 * settings outlive each test, so several tests restore enabled flags, statuses, tenors, limits and
 * subscriptions in finally blocks. The update tests loop over every aggregate and daily
 * methodology pair and replay reply snapshots onto copied positions.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditDealingLimitSubscriptionInfo;
import com.galtaren.finance.creditLimit.CreditDealingLimitSubscriptionInfoC;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditRelationship;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCacheEntry;
import com.galtaren.finance.creditLimit.CreditUtilizationCacheFetchFromSubscriptionsC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.creditLimit.RealtimeCreditUtilization;
import com.galtaren.finance.creditLimit.admin.CreditRegenerationScheduleFunctorC;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfiguration;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheSynchronizationHandlerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.netting.model.NettingPortfolio;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.Rule;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Tuple;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXWorkflowFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Tests specifically for credit utilization entity management.
 */

public class CreditUtilizationManagementPTestC extends CreditLimitServicePTestC {
    static String name = "Credit Utilization Management Test";

    /**
     * Passes the JUnit test name to CreditLimitServicePTestC. The fields used throughout (lpOrg,
     * fiOrg, ddOrg, lpTpForDd, lpTpForFi, spotDate, creditMgr, creditAdminSvc and the rest) are
     * not declared here and come from that base class.
     */
    public CreditUtilizationManagementPTestC(String name) {
        super(name);
    }


    /**
     * Test single rule credit revaluation on mark to market, take credit,
     * clear credit utilizations
     * to validate credit utilization revaluation, fetching, caching...
     */
    public void testSingleRuleCreditRevaluationWithoutNetting() {
        // Takes credit for two spot trades in different pairs against lpTpForDd. After each trade
        // it checks that the available limit fell by the paid-currency amount returned by
        // getLimitCurrencyAmount, to within 1e-5. A final check ties the remaining limit to the
        // utilization's adjusted limit and its net currency positions.
        try {
            init(lpUser);

            // Removes lpOrg's earlier utilization events so positions left by other tests do not
            // feed into the utilization read back at the end of this test.
            removeExistingCreditUtilizationEvents(lpOrg);

            // The market data set is only used near the end, to value the utilization's currency
            // positions in the utilization's own currency.
            FXMarketDataSet fxMds = (FXMarketDataSet) CreditUtilC.getMarketDataSet(lpOrg);

            // set daily limit
            setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);

            // set gross limit
            setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            // check available credit for a take credit message
            double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate);

            log("Credit limit before first bid trade take Credit : " + limit1);

            // The same 1000 is used for both trades, so each expected deduction is that amount in
            // the currency paid on the trade.
            double tradeAmt = 1000;
            // trade1: single leg EUR/GBP trade, buy EUR for spot date, we pay GBP and receive EUR
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // takeCredit books trade1 against lpTpForDd for lpLe and ddOrg. The returned message
            // carries the status and the credit utilization events that are checked below.
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);

            // check available credit again
            double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate);

            log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm1.getStatus());

            // The expected deduction is the 1000 GBP leg turned into a limit amount by
            // getLimitCurrencyAmount. The assertion requires limit1 - limit2 - usedAmt1 to be
            // under 1e-5 in absolute value, for example 100000 - 98800 - 1200 = 0.
            double usedAmt1 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "GBP", tradeAmt, true);
            
            // compare two limits, should be same as trade amount
            assertEquals("Trade amount taken is usedAmt="+usedAmt1+",limit1="+limit1 +",limit2="+limit2, true, Math.abs(limit1 - limit2 - usedAmt1) < 1e-5);

            // message status should be success
            assertEquals("Message Status=" + cwm1.getStatusName(), cwm1.getStatus().equals(MessageStatus.SUCCESS), true);

            // Checks the events on cwm1 before the second trade is taken, so any fault in them is
            // not masked by trade2's events.
            validateCreditUtilizationEvents(cwm1);

            // trade2: single leg CHF/JPY trade, buy CHF for spot date, we pay JPY and receive CHF
            //check available credit again
            double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate);

            // limit3 is read again rather than reusing limit2, so the second delta is measured
            // from the state just before trade2.
            log("Credit limit before second bid trade take Credit : " + limit3);

            // A CHF/JPY trade with bidRates[4]. JPY is the paid currency, so the second deduction
            // comes from a JPY amount rather than GBP.
            Trade trade2 = prepareSingleLegTrade(tradeAmt, true, false, "CHF/JPY", lpOrg, lpTpForDd, bidRates[4], spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);

            double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate);
            // JPY is passed because it is the currency paid on trade2, matching the trade comment
            // above.
            double usedAmt2 = getLimitCurrencyAmount(lpOrg, lpTpForDd, "JPY", tradeAmt, true);

            log("Credit limit after second bid trade take Credit : " + limit4 + " success : " + cwm2.getStatus() + "usedAmt2=" + usedAmt2);

            // compare two limits, should be same as trade amount
            assertEquals("Trade amount taken is ", true, Math.abs(limit3 - limit4 - usedAmt2) < 1e-5);

            // message status should be success
            assertEquals("Message Status=" + cwm2.getStatusName(), cwm2.getStatus().equals(MessageStatus.SUCCESS), true);

            // Reads only the utilization behind the first event of cwm2. Which of the daily or
            // aggregate utilizations comes first depends on the iteration order of the event
            // collection.
            CreditUtilization cu = cwm2.getCreditUtilizationEvents().iterator().next().getCreditUtilization();
            double limitAmt = cu.getAdjustedLimit();
            // Nets all currency positions into a single receivable valued in cu's currency through
            // fxMds. The empty HashMap and the two false flags are passed through as they are.
            double ccyPosAmt = cu.getCurrencyPositions().getNetReceivableAmount(cu.getCurrency(), fxMds, new HashMap(), false, false);
            log("currency position net amount = " + ccyPosAmt + ",cu limit amount=" + limitAmt + ",availableLimit=" + limit4);
            // Adjusted limit minus net position must equal the available limit read after trade2.
            // For example, an adjusted limit of 100000 with positions netting to 2000 must leave
            // limit4 at 98000, within 1e-5.
            assertEquals("ccyAmt pos amt should be used amount", Math.abs(limitAmt - ccyPosAmt-limit4)<1e-5, true);
            validateCreditUtilizationEvents(cwm2);
        } catch (Exception e) {
            // Any exception is printed and turned into a bare failure, so the console stack trace
            // is the only detail of what went wrong.
            e.printStackTrace();
            fail();
        }

    }

    /**
     * Test basic credit limit subscription functions..
     */
    public void testCreditLimitSubscriptions() {
        // Walks lpLe's subscriptions towards lpTpForDd and ddOrg through five steps: add by pair
        // names, add by currencies, remove by currencies, remove by names and remove all. The
        // dealing limit count in the cache is checked after each step.
        try {
            init(lpUser);

            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");//dup
            // The list holds USD/CHF twice. The HashSet copy drops the duplicate, so the expected
            // count is four distinct pairs.
            Collection<String> ccyPairSet = new HashSet<String>(ccyPairs);

            // Subscribes with the list, duplicate included, not with the set. The size check
            // therefore shows that the manager keeps one dealing limit per pair.
            CreditUtilizationManagerC.getInstance().subscribe(lpLe, lpTpForDd, ddOrg,ccyPairs);

            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("set should equal to subscriptions.",ccyPairSet.size()==subscriptions.getDealingLimits().size(), true);

            // add a subscription
            int size = subscriptions.getDealingLimits().size();
            // Adding AED/AUD, which is not in the list, must raise the count by one from the size
            // just recorded, for example from 4 to 5.
            CreditUtilizationManagerC.getInstance().subscribe(lpLe, lpTpForDd, ddOrg,
                    CurrencyFactory.getCurrency("AED"), CurrencyFactory.getCurrency("AUD"));
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be added by one.", subscriptions.getDealingLimits().size()==size+1, true);


            // remove a subscription
            CreditUtilizationManagerC.getInstance().unsubscribe(lpLe, lpTpForDd, ddOrg,
                    CurrencyFactory.getCurrency("AED"), CurrencyFactory.getCurrency("AUD"));
            // After unsubscribing AED/AUD the count returns to size, for example from 5 back to 4.
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be less by one.", subscriptions.getDealingLimits().size()==size, true);

            // remove some subscriptions
            Collection<String> ccyPairsRemoved = new ArrayList<String>();
            // The removal list mixes two subscribed pairs with BHD/INR, which was never
            // subscribed. The expected drop of exactly two shows that an unknown pair is passed
            // over without effect or exception.
            ccyPairsRemoved.add("EUR/USD");
            ccyPairsRemoved.add("EUR/GBP");
            ccyPairsRemoved.add("BHD/INR");

            // Removes by pair name. With size 4, only USD/CHF and CAD/JPY remain, giving 2.
            CreditUtilizationManagerC.getInstance().unsubscribe(lpLe, lpTpForDd, ddOrg, ccyPairsRemoved);
            
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);
            
            assertEquals("Now it should be less by 2.", subscriptions.getDealingLimits().size()==size-2, true);

            // remove all the subscriptions
            CreditUtilizationManagerC.getInstance().unsubscribe(lpLe, lpTpForDd, ddOrg, null);
            // unsubscribe with a null collection removes every pair. The cache then returns null
            // for this key rather than an empty collection.
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("subscriptions should be null.", subscriptions == null, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // finally clears lpLe's subscriptions towards lpTpForDd even when an assertion fails
            // midway, so the next subscription test starts from none.
            removeCreditLimitSubscriptions(lpLe,lpTpForDd);
        }
    }

    /**
     * Test bilateral credit limit subscription functions..
     */
    public void testBilateralCreditLimitSubscriptions() {
        // Repeats the subscription steps through subscribeBilateralCreditLimitUpdate on lpLe and
        // fiLe. The cache must hold mirrored entries, one keyed by lpLe, lpTpForFi and fiOrg and
        // one keyed by fiLe, fiTpForLp and lpOrg, and both are checked after every step.
        try {
            init(lpUser);

            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");//dup
            Collection<String> ccyPairSet = new HashSet<String>(ccyPairs);

            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
                    lpLe,fiLe,ccyPairs);

            // First direction: lpLe's subscriptions towards fiOrg through lpTpForFi.
            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().
                    getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("set should equal to subscriptions.",ccyPairSet.size()==subscriptions.getDealingLimits().size(), true);

            // Second direction: fiLe's subscriptions towards lpOrg through fiTpForLp. It must hold
            // the same four distinct pairs as the first.
            DealingLimitCollection subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().
                    getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("set should equal to subscriptions2.",ccyPairSet.size()==subscriptions2.getDealingLimits().size(), true);


            // add a subscription
            int size = subscriptions.getDealingLimits().size();
            // size is taken from the first direction only but is also used for the mirror side, so
            // both directions must start with the same count.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
                    lpLe,fiLe, CurrencyFactory.getCurrency("AED"), CurrencyFactory.getCurrency("AUD"));
            
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be added by one.", subscriptions.getDealingLimits().size()==size+1, true);

            // The mirror side must grow by the same one pair from a single bilateral subscribe
            // call.
            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("Now it should be added by one.", subscriptions2.getDealingLimits().size()==size+1, true);
            
            // remove a subscription
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(
                    lpLe,fiLe,
                    CurrencyFactory.getCurrency("AED"), CurrencyFactory.getCurrency("AUD"));

            // A single bilateral unsubscribe of AED/AUD must shrink both directions back to size.
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be less by one.", subscriptions.getDealingLimits().size()==size, true);
            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("Now it should be less by one.", subscriptions2.getDealingLimits().size()==size, true);

            // remove some subscriptions
            Collection<String> ccyPairsRemoved = new ArrayList<String>();
            // As in the unilateral test, BHD/INR was never subscribed, so only the two EUR pairs
            // count towards the expected drop.
            ccyPairsRemoved.add("EUR/USD");
            ccyPairsRemoved.add("EUR/GBP");
            ccyPairsRemoved.add("BHD/INR");

            // Both directions must lose exactly the two subscribed pairs, for example 4 down to 2.
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(
                    lpLe,fiLe,
                    ccyPairsRemoved);

            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be less by 2.", subscriptions.getDealingLimits().size()==size-2, true);
            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("Now it should be less by 2.", subscriptions2.getDealingLimits().size()==size-2, true);

            // remove all the subscriptions
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe,fiLe, null);
            // A null collection removes everything on both sides, and each key must then return
            // null.
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("subscriptions should be null.", subscriptions == null, true);

            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("subscriptions2 should be null.", subscriptions2 == null, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // Each direction is cleared separately, because the bilateral subscribe wrote an entry
            // for each.
            removeCreditLimitSubscriptions(lpLe,lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    /**
     * Test bilateral credit limit subscription functions with one org dealing credit not setup yet
     */
    public void testBilateralCreditLimitSubscriptionsWithOneOrgCreditNotSetup() {
        // Bilateral subscription between lpLe and ddLe in which only lpLe's side gets an entry.
        // Every lookup on the ddLe, ddTpForLp, lpOrg key must return null, while lpLe's side
        // follows the usual counts.
        try {
            init(lpUser);

            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");//dup
            Collection<String> ccyPairSet = new HashSet<String>(ccyPairs);

            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
                    lpLe,ddLe,ccyPairs);

            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().
                    getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("set should equal to subscriptions.",ccyPairSet.size()==subscriptions.getDealingLimits().size(), true);

            DealingLimitCollection subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().
                    getCreditLimitSubscriptions(ddLe, ddTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            // assertEquals compares the collection itself with null, so the reverse direction must
            // not exist at all; an empty collection would fail.
            assertEquals("set should equal to subscriptions2.",subscriptions2, null);

            // add a subscription
            int size = subscriptions.getDealingLimits().size();
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
                    lpLe,ddLe, CurrencyFactory.getCurrency("AED"), CurrencyFactory.getCurrency("AUD"));

            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be added by one.", subscriptions.getDealingLimits().size()==size+1, true);

            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(ddLe, ddTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            // Adding a pair still must not create the reverse direction.
            assertEquals("Now it should be added by one.", subscriptions2, null);
            
            // remove a subscription
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(
                    lpLe,ddLe,
                    CurrencyFactory.getCurrency("AED"), CurrencyFactory.getCurrency("AUD"));

            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be less by one.", subscriptions.getDealingLimits().size()==size, true);
            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(ddLe, ddTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("Now it should be less by one.", subscriptions2, null);

            // remove some subscriptions
            Collection<String> ccyPairsRemoved = new ArrayList<String>();
            ccyPairsRemoved.add("EUR/USD");
            ccyPairsRemoved.add("EUR/GBP");
            ccyPairsRemoved.add("BHD/INR");

            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(
                    lpLe,ddLe,
                    ccyPairsRemoved);

            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be less by 2.", subscriptions.getDealingLimits().size()==size-2, true);
            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(ddLe, ddTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("Now it should be less by 2.", subscriptions2, null);

            // remove all the subscriptions
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe,ddLe, null);
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            assertEquals("subscriptions should be null.", subscriptions == null, true);

            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(ddLe, ddTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("subscriptions2 should be null.", subscriptions2, null);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // Only lpLe's side is cleared, since the reverse key was asserted null at every step.
            removeCreditLimitSubscriptions(lpLe,lpTpForDd);
        }
    }

    /**
     * Test bilateral credit limit subscription functions with one org credit disabled
     */
    public void testBilateralCreditLimitSubscriptionsWithOneOrgDisabled() {
        // Turns lpOrg's credit off while fiOrg and its relationship to lpOrg are on, then repeats
        // the bilateral steps with lpLe and fiLe. Both directions are still expected to carry the
        // subscriptions at every step.
        try {
            init(lpUser);

            // The enable and disable calls come before any subscribe, so every count below is
            // measured with lpOrg's credit off.
            creditAdminSvc.setCreditEnabled(lpOrg,false);
            creditAdminSvc.setCreditEnabled(fiOrg,true);
            creditAdminSvc.setCreditEnabled(fiOrg,fiTpForLp,true);

            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");//dup
            Collection<String> ccyPairSet = new HashSet<String>(ccyPairs);

            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
                    lpLe,fiLe,ccyPairs);

            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().
                    getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("set should equal to subscriptions.",ccyPairSet.size()==subscriptions.getDealingLimits().size(), true);

            DealingLimitCollection subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().
                    getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("set should equal to subscriptions2.",ccyPairSet.size()==subscriptions2.getDealingLimits().size(), true);


            // add a subscription
            int size = subscriptions.getDealingLimits().size();
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
                    lpLe,fiLe, CurrencyFactory.getCurrency("AED"), CurrencyFactory.getCurrency("AUD"));

            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be added by one.", subscriptions.getDealingLimits().size()==size+1, true);

            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("Now it should be added by one.", subscriptions2.getDealingLimits().size()==size+1, true);

            // remove a subscription
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(
                    lpLe,fiLe, CurrencyFactory.getCurrency("AED"), CurrencyFactory.getCurrency("AUD"));

            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be less by one.", subscriptions.getDealingLimits().size()==size, true);
            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("Now it should be less by one.", subscriptions2.getDealingLimits().size()==size, true);

            // remove some subscriptions
            Collection<String> ccyPairsRemoved = new ArrayList<String>();
            ccyPairsRemoved.add("EUR/USD");
            ccyPairsRemoved.add("EUR/GBP");
            ccyPairsRemoved.add("BHD/INR");

            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(
                    lpLe,fiLe,
                    ccyPairsRemoved);

            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("Now it should be less by 2.", subscriptions.getDealingLimits().size()==size-2, true);
            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("Now it should be less by 2.", subscriptions2.getDealingLimits().size()==size-2, true);

            // remove all the subscriptions
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe,fiLe, null);
            subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForFi, fiOrg);

            log("subscriptions="+subscriptions);

            assertEquals("subscriptions should be null.", subscriptions == null, true);

            subscriptions2 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(fiLe, fiTpForLp, lpOrg);

            log("subscriptions2="+subscriptions2);

            assertEquals("subscriptions2 should be null.", subscriptions2 == null, true);


            creditAdminSvc.setCreditEnabled(lpOrg,true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // finally turns lpOrg's credit back on before removing both directions' subscriptions,
            // so later tests do not start with lpOrg disabled.
            creditAdminSvc.setCreditEnabled(lpOrg,true);
            removeCreditLimitSubscriptions(lpLe,lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    /**
     * Test the recalculate aggregate credit utlizations for all providers
     * This is for the case of revaluation of the whole world.
     */
    public void testRecalculateAllAggregateCreditUtilizations() {
        // Revalues aggregate utilizations for the trade date taken from the end-of-day service.
        // Nothing is asserted on the outcome, so the test fails only if an exception escapes.
        try {
            CreditUtilizationManagerC.getInstance().recalculateAllAggregateCreditUtilizations(EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate());

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test the delete settled credit utlizations
     */
    public void testDeleteSettledCreditUtilizationEvents() {
        // Deletes settled utilization events relative to tradeDate. The 10, true and null are
        // passed through unchanged, and only the absence of an exception is checked.
        try {
            // execute the delete function
            CreditUtilizationManagerC.getInstance().deleteSettledCreditUtilizationEvents(tradeDate, 10, true, null);
        } catch (Exception e) {
            fail("testDeleteSettledCreditUtilizationEvents",e);
        }
    }

    /**
     * Test the credit regeneration on weekend
     */
    public void testWeekendCreditRegeneration() {
        try {
            // The MBean from the factory is cast to CreditAdminConfiguration to reach setProperty.
            CreditAdminConfiguration adminConfig = (CreditAdminConfiguration) CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean();

            // Both properties are set before execute, so the single direct run of the regeneration
            // functor sees regeneration on and a sleep period of 1.
            adminConfig.setProperty("IDC.CREDIT.ADMIN.REGENERATION.ENABLED", "true", 0, null);
            adminConfig.setProperty("IDC.CREDIT.ADMIN.REGENERATION.SLEEP.PERIOD", "1", 0, null);

            // Runs the functor once with a fresh workflow message. Nothing is asserted, so only an
            // exception fails the test.
            new CreditRegenerationScheduleFunctorC().execute(MessageFactory.newWorkflowMessage());
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test the credit mapping - converting a workflow message to XML file
     */
    public void testCreditMapping() {

        // Round-trips two objects through XML with the "Credit" mapping. One is a credit workflow
        // message from a real take with an error added. The other is a hand-built FX dealing limit
        // collection whose USD/CHF bid and offer limits must come back unchanged.
        try {
            init(lpUser);

            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");//dup

            // Subscriptions are created before the take. The converted message's credit limit
            // collection is logged later but not asserted.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
                    lpLe,ddLe,ccyPairs);

            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                    .getCreditLimitSubscriptions(lpLe, lpTpForDd, ddOrg);

            log("subscriptions="+subscriptions);

            // The third boolean is true here, while the other single leg trades in this class pass
            // false there.
            Trade trade = prepareSingleLegTrade(1000,true, true, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);

            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade,lpLe,ddOrg,lpTpForDd);

            // An error is added before serializing, so the XML carries an error entry alongside
            // the take result.
            cwm.addError("INSUFFICIENT_RESERVE", null);

            String xml = convertToXML(cwm, "Credit");

            log("xml output="+xml);


            // The converted message is only logged and never compared with cwm, so this half of
            // the test fails only if conversion throws.
            CreditWorkflowMessage wm = (CreditWorkflowMessage) convertFromXML(xml, "Credit");

            log("converted object from xml message="+wm+",dlc="+wm.getCreditLimitCollection());


            // now test fxdealingcollection

            double bidLimit = 1000;
            // The bid and offer use distinct values, 1000 and 2000, so the assertions would catch
            // the two being swapped during conversion.
            double offerLimit = 2000;

            FXDealingLimitCollection fxDlc = FXWorkflowFactory.newFXDealingLimitCollection();

            FXDealingLimit fxDl = FXWorkflowFactory.newFXDealingLimit();

            fxDl.setBaseCurrency(CurrencyFactory.getCurrency("USD"));
            fxDl.setVariableCurrency(CurrencyFactory.getCurrency("CHF"));
            fxDl.setBidLimit(bidLimit);
            fxDl.setOfferLimit(offerLimit);

            fxDlc.addDealingLimit(fxDl);

            String dlcStr = convertToXML(fxDlc, "Credit");

            log("xml output for dlc="+dlcStr);

            FXDealingLimitCollection dlc1 = (FXDealingLimitCollection) convertFromXML(dlcStr, "Credit");

            log("converted object="+dlc1+",dlc1="+dlc1);

            assertEquals("converted dealing limit collection should not be null", dlc1!=null,true);
            
            // Looks the limit up with USD as base and CHF as variable, the same order used to
            // build it; a null result fails the next assertion.
            FXDealingLimit fxDl1 = dlc1.getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            assertEquals("dealing limit for currency pair check", fxDl1!=null,true);

            // Boxing with Double.valueOf makes assertEquals compare the values as objects, so the
            // match must be exact with no tolerance.
            assertEquals("bid limit check.",Double.valueOf(fxDl1.getBidLimit()),Double.valueOf(bidLimit));

            assertEquals("offer limit check.",Double.valueOf(fxDl1.getOfferLimit()),Double.valueOf(offerLimit));


        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // Removes the lpLe subscriptions made at the start, including when the test fails.
            removeCreditLimitSubscriptions(lpLe,lpTpForDd);
        }
    }

    /**
     * Test available credit limit amount of instrument upon disabling both methodologies
     */
    public void testAvailableCreditLimitAmountOfInstrumentUponDisablingBothMethodologies() {
        // Passing null as the calculator for both classifications on both sides leaves no netting
        // methodology on either relationship. With credit still enabled, the bilateral available
        // amount must then be null rather than a zero amount.
        try {
            init(lpUser);

            // set daily limit
            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, null, 10000.0);
            
            // set gross limit
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, null, 10000.0);

            // set daily limit
            setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, null, 10000.0);

            // set gross limit
            setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, null, 10000.0);


            // Credit is switched on at org and relationship level on both sides, so the null
            // result is not down to disabled credit.
            creditAdminSvc.setCreditEnabled(lpOrg,true);

            creditAdminSvc.setCreditEnabled(lpOrg,lpTpForFi,true);
            creditAdminSvc.setCreditEnabled(fiOrg,true);

            creditAdminSvc.setCreditEnabled(fiOrg,fiTpForLp,true);

            // test available credit limit for aoi
            AmountOfInstrument aoi = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(lpLe,fiLe,spotDate);

            log("limit aoi="+aoi);

            assertEquals("limit aoi should be null", aoi ==null,true);


        } catch (Exception e) {
            // Whatever the outcome, the finally block puts back daily settlement and gross
            // aggregate calculators with 10000 limits on all four rules, since the test left them
            // with no calculator.
            e.printStackTrace();
            fail();
        } finally {
            // set daily limit
            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.0);
            // set gross limit
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);
            // set daily limit
            setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.0);
            // set gross limit
            setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.0);
        }
    }
        /**
     * Test bilateral credit enabled
     */
    public void testBilateralCreditEnabled() {
        // isCreditEnabled for lpLe and fiLe must be true while at least one org has credit on and
        // false once both are off. The three cases are true/true giving true, false/true giving
        // true, and false/false giving false.
        try {
            init(lpUser);

            creditAdminSvc.setCreditEnabled(lpOrg,true);
            creditAdminSvc.setCreditEnabled(fiOrg,true);

            // check bilateral credit enabled
            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(lpLe,fiLe);

            log("enabled1="+enabled1);

            assertEquals("enabled1 should be true. enabled1="+enabled1,enabled1,true);

            // now disable one side
            creditAdminSvc.setCreditEnabled(lpOrg,false);

            boolean enabled2 =  CreditUtilizationManagerC.getInstance().isCreditEnabled(lpLe,fiLe);

            
            log("enabled2="+enabled2);

            // With only lpOrg disabled the pair still reports enabled, because fiOrg stays on.
            assertEquals("enabled2 should be true. enabled2="+enabled2,enabled2,true);

            // now disable the other side as well
            creditAdminSvc.setCreditEnabled(fiOrg,false);

            boolean enabled3 =  CreditUtilizationManagerC.getInstance().isCreditEnabled(lpLe,fiLe);


            log("enabled3="+enabled3);

            // Only after fiOrg is also turned off does the pair report disabled.
            assertEquals("enabled3 should be false. enabled3="+enabled3,enabled3,false);

            // enable both org dealing credit
            creditAdminSvc.setCreditEnabled(lpOrg,true);
            creditAdminSvc.setCreditEnabled(fiOrg,true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // enable both org dealing credit
            creditAdminSvc.setCreditEnabled(lpOrg,true);
            // finally turns both orgs back on, because a failed assertion would otherwise leave
            // credit off for lpOrg and fiOrg.
            creditAdminSvc.setCreditEnabled(fiOrg,true);
        }
    }

    /**
     * Test provider aggregate credit utilization query and cache entry
     */
    public void testAggregateCreditUtilizationQuery() {
        // Checks four things in turn. Aggregate utilizations read for lpOrg must be non-daily and
        // active along their rule chain. The manager's cache entry must hold the same count. A
        // disabled org must give an empty entry once its cache is dropped. After one
        // relationship's utilizations are loaded, the two aggregate collections must differ by
        // one.
        try {
            init(lpUser);

            creditAdminSvc.setCreditEnabled(lpOrg,true);
            creditAdminSvc.setCreditEnabled(lpOrg,lpTpForFi,true);
            // A gross aggregate calculator with a 1000000 limit gives lpOrg at least one aggregate
            // utilization for the non-empty check.
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);

            Collection<CreditUtilization> creditUtils = CreditUtilC.getAggregateCreditUtilizations(lpOrg);

            log("creditUtils for lpOrg="+creditUtils);

            assertEquals("credit utils collection is not empty. size="+creditUtils.size(), creditUtils.size() > 0,true);

            // check each one of them
            for (CreditUtilization cu : creditUtils) {
                CreditLimitRule clr = cu.getCreditLimitRule();
                // The parent rule is cast to CounterpartyCreditLimitRule; any other parent type
                // would end the test with a ClassCastException caught as a failure.
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) clr.getParentRule();

                // The aggregate query must return no DailyCreditUtilization instances.
                assertEquals("cu date should be null.", cu instanceof DailyCreditUtilization,false);
                // check if the credit utilization and related is active
                assertEquals("cu status is active", cu.isActive(), true);
                assertEquals("credit limit rule active", clr.isActive(), true);
                assertEquals("credit limit rule calc should not be null.", clr.getCreditUtilizationCalculator()!=null, true);
                assertEquals("cclr should be active.", cclr.isActive(), true);
                // The chain checked is the utilization, its limit rule (active and with a
                // calculator), the counterparty rule and that rule's trading party organization,
                // all of which must be active.
                assertEquals("cclr.tpOrg should be active.", cclr.getTradingPartyOrganization().isActive(), true);

            }

            // Fetching through the manager yields the cache entry, which must be of aggregate type
            // and hold as many utilizations as the direct query returned.
            CreditUtilizationCacheEntry cce = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("cce="+cce);

            assertEquals("cce should be aggregate type.", cce.isAggregateCreditUtilizationCacheEntry(), true);
            assertEquals("cce.cu size should be equal.", cce.getCreditUtilizations().size() == creditUtils.size(), true);

            // turn off dealing credit
            creditAdminSvc.setCreditEnabled(lpOrg,false);

            // now remove the cache entry for provider org
            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeProviderOrganizationCreditUtilizations(lpOrg);

            // The order matters here. Credit is turned off first and the cached entry dropped, so
            // this fetch builds the entry under disabled credit. It must be of aggregate type with
            // zero utilizations.
            CreditUtilizationCacheEntry cce1 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("cce1="+cce1);

            assertEquals("cce1 should be aggregate type.", cce1.isAggregateCreditUtilizationCacheEntry(), true);
            assertEquals("cce1.cu size should be zero.", cce1.getCreditUtilizations().size() == 0, true);

            // turn on dealing credit
            creditAdminSvc.setCreditEnabled(lpOrg,true);

            // now setup an aggregate and a daily credit limit
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 1000000);

            // set daily limit
            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);

            // lpOrg's cache is dropped again, so the next load reflects the aggregate and daily
            // calculators just set.
            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeProviderOrganizationCreditUtilizations(lpOrg);

            // Loads utilizations for lpLe towards fiOrg through lpTpForFi on spotDate, with 0x0003
            // passed as it is. The return value is discarded; only the cache contents read next
            // are checked.
            CreditUtilizationManagerC.getInstance().getCreditUtilizations(lpLe, fiOrg, lpTpForFi, spotDate, 0x0003);
            
            // The true and false flags give the two collections whose sizes must differ by exactly
            // one, for example 3 and 4.
            Collection<CreditUtilization> providerCus =   CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getAllAggregateCreditUtilizations(true);
            Collection<CreditUtilization> allAggregates = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getAllAggregateCreditUtilizations(false);


            log("providerCus.size="+providerCus.size()+",allAggregates.size="+allAggregates.size());

            assertEquals("providerCus should be one less entry than allAggregateCus.",allAggregates.size() - providerCus.size()==1, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {

            // re-enable org and counterparty dealing credit
            creditAdminSvc.setCreditEnabled(lpOrg,true);
            // finally re-enables lpOrg and its lpTpForDd relationship, since the test turned
            // lpOrg's credit off partway through.
            creditAdminSvc.setCreditEnabled(lpOrg,lpTpForDd,true);
        }
    }

    /**
     * Test aggregate credit utilization cache entry in an irregular case
     */
    public void testAggregateCreditUtilizationCacheEntry() {
        // Tracks the created and modified times of lpOrg's aggregate cache entry across a series
        // of admin changes. A repeat fetch keeps the created time, and an exposure level toggle
        // gives a later one. Limit and suspension percentage changes must leave the modified time
        // where it was. Each leverage, P&L, current date position and enabled change must push it
        // past the last recorded value.
        try {
            init(lpUser);
            // now setup an aggregate and a daily credit limit
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 1000000);

            // set daily limit
            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);


            Collection<CreditUtilization> creditUtils = CreditUtilC.getAggregateCreditUtilizations(lpOrg);

            log("creditUtils for lpOrg="+creditUtils);

            assertEquals("credit utils collection is not empty. size="+creditUtils.size(), creditUtils.size() > 0,true);

            CreditUtilizationCacheEntry cce = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            // Baseline created time; the next two checks compare against it, and later ones
            // against lastModifiedTime.
            long createdTime = cce.getCreatedTime();

            Collection<CreditUtilization> creditUtilsFromCache = cce.getCreditUtilizations();

            log("creditUtils from cache for lpOrg="+creditUtilsFromCache+",createdTime="+createdTime);
            
            // secondly get cache entry again..
            CreditUtilizationCacheEntry cce0 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            // A second fetch with nothing changed in between must return an entry with the same
            // created time.
            assertEquals("cce0 should be same.",cce0.getCreatedTime()==createdTime,true);
            // toggle the exposure level and get the cache entry again
            boolean isOrg = CreditUtilC.isOrgLevelCredit(lpOrg,fiOrg);
            if(!isOrg) {
                creditAdminSvc.setOrganizationExposureLevel(lpOrg,fiOrg);
            } else {
                creditAdminSvc.setLegalEntityExposureLevel(lpOrg,fiOrg);
            }

            // now get cache entry again..
            CreditUtilizationCacheEntry cce1 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin action, creditUtils from cache for lpOrg="+cce1.getCreditUtilizations()+","
                    +"createdTime="+cce1.getCreatedTime()+",modified="+cce1.getModifiedTime());

            // Strictly greater: the entry after the exposure change must have a later created time
            // than the baseline.
            assertEquals("cce1 should be new.", cce1.getCreatedTime()>createdTime, true);

            // now update a limit
            double currentLimit = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION);
            // The current limit currency is read and passed back, so the update changes only the
            // amount, raised by 100.
            Currency limitCcy = creditAdminSvc.getCreditLimitCurrency(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION);
            // now update the credit limit
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, currentLimit+100, limitCcy);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce2 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin limit setting, creditUtils from cache for lpOrg="+cce2.getCreditUtilizations()+","
                    +"createdTime="+cce2.getCreatedTime()+",modified="+cce2.getModifiedTime());

            // After the limit update, the entry's modified time must equal its created time.
            // lastModifiedTime carries that value into the next comparison.
            long lastModifiedTime = cce2.getModifiedTime();
            assertEquals("cce2 should be modified.", lastModifiedTime==cce2.getCreatedTime(), true);

            // now update a limit
            double currentLimit1 = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, tradeDate);

            // now update the credit limit
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, currentLimit1+100, limitCcy, tradeDate);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce3 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin limit on date setting, creditUtils from cache for lpOrg="+cce3.getCreditUtilizations()+","
                    +"createdTime="+cce3.getCreatedTime()+",modified="+cce3.getModifiedTime());

            // Raising the date-specific limit on tradeDate by 100 must leave the modified time
            // unchanged, for example 1000 stays 1000.
            assertEquals("cce3 should be new.", cce3.getModifiedTime()==lastModifiedTime, true);

            // lastModifiedTime is reassigned after every check, so each step is compared only with
            // the step just before it.
            lastModifiedTime = cce3.getModifiedTime();

            // now change some org level methodology params

            double suspensionPercent = CreditUtilC.getCreditLimitRuleSet(lpOrg).getSuspensionPercentage();

            // Raises the org-level suspension percentage by 0.05; the next assertion expects the
            // modified time to stay the same.
            creditAdminSvc.setSuspensionPercentage(lpOrg, suspensionPercent+0.05);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce4 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin org level suspension percentage setting, creditUtils from cache for lpOrg="+cce4.getCreditUtilizations()+","
                    +"createdTime="+cce4.getCreatedTime()+",modified="+cce4.getModifiedTime());

            assertEquals("cce4 should be new.", cce4.getModifiedTime()==lastModifiedTime, true);
            lastModifiedTime = cce4.getModifiedTime();

            // now change some cpty level methodology params
            Double suspensionPercent1 =
                    CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd).getSuspensionPercentage();
            // When the counterparty rule has no suspension percentage, 90 is used instead, giving
            // 90.05; otherwise the stored value plus 0.05 is set.
            creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForDd,
                    (suspensionPercent1!=null?suspensionPercent1:90)+0.05);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce5 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin cpty level suspension percentage setting, creditUtils from cache for lpOrg="+cce5.getCreditUtilizations()+","
                    +"createdTime="+cce5.getCreatedTime()+",modified="+cce5.getModifiedTime());

            // The counterparty-level suspension change must also leave the modified time
            // unchanged.
            assertEquals("cce5 should be new.", cce5.getModifiedTime()==lastModifiedTime, true);
            lastModifiedTime = cce5.getModifiedTime();

            // now change some org level methodology params - leverage factor
           Double leverage = creditAdminSvc.getDefaultLeverageFactor(lpOrg);
            

            // When the org has no default leverage factor, 90 is used, giving 90.05.
            creditAdminSvc.setDefaultLeverageFactor(lpOrg, (leverage!=null?leverage:90)+0.05);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce6 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin org level leverage factor setting, creditUtils from cache for lpOrg="+cce6.getCreditUtilizations()+","
                    +"createdTime="+cce6.getCreatedTime()+",modified="+cce6.getModifiedTime());

            // From this step on, each change must move the modified time strictly forward.
            assertEquals("cce6 should be new.", cce6.getModifiedTime()>lastModifiedTime, true);
            lastModifiedTime = cce6.getModifiedTime();

            // now change some cpty level methodology params
            Double leverage1 =creditAdminSvc.getLeverageFactor(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION);
            // Counterparty leverage for the gross notional classification, with the same fallback
            // of 90 plus 0.05.
            creditAdminSvc.setLeverageFactor(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION,(leverage1!=null?leverage1:90)+0.05);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce7 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin cpty level leverage factor setting, creditUtils from cache for lpOrg="+cce7.getCreditUtilizations()+","
                    +"createdTime="+cce7.getCreatedTime()+",modified="+cce7.getModifiedTime());



            assertEquals("cce7 should be new.", cce7.getModifiedTime()>lastModifiedTime, true);
            lastModifiedTime = cce7.getModifiedTime();

             // now change some org level methodology params - apply P&L
           Boolean applyPandL = creditAdminSvc.isDefaultApplyPandL(lpOrg);

            // Writes the negation of the stored org default, or true when none is stored, so the
            // value written always differs from the one read.
            creditAdminSvc.setDefaultApplyPandL(lpOrg, applyPandL!=null?!applyPandL:true);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce8 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin org level applyPandL setting, creditUtils from cache for lpOrg="+cce8.getCreditUtilizations()+","
                    +"createdTime="+cce8.getCreatedTime()+",modified="+cce8.getModifiedTime());

            assertEquals("cce8 should be new.", cce8.getModifiedTime()>lastModifiedTime, true);
            lastModifiedTime = cce8.getModifiedTime();

            // now change some cpty level methodology params
            Boolean applyPandL1 =creditAdminSvc.isApplyPandL(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION);
            // The same flip for the counterparty's gross notional apply P&L setting.
            creditAdminSvc.setApplyPandL(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION,applyPandL1!=null?!applyPandL1:true);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce9 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin cpty level applyPandL setting, creditUtils from cache for lpOrg="+cce9.getCreditUtilizations()+","
                    +"createdTime="+cce9.getCreatedTime()+",modified="+cce9.getModifiedTime());

            assertEquals("cce9 should be new.", cce9.getModifiedTime()>lastModifiedTime, true);
            lastModifiedTime = cce9.getModifiedTime();


            // now change some org level methodology params - ignore current date positions
            Boolean ignoreCurrDatePos = creditAdminSvc.isDefaultIgnoreCurrDatePositions(lpOrg);

            // Flips the org default for ignoring current date positions, using true when the
            // default is unset.
            creditAdminSvc.setDefaultIgnoreCurrDatePositions(lpOrg, ignoreCurrDatePos!=null?!ignoreCurrDatePos:true);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce12 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin org level ignoreValueDate setting, creditUtils from cache for lpOrg="+cce12.getCreditUtilizations()+","
                    +"createdTime="+cce12.getCreatedTime()+",modified="+cce12.getModifiedTime());

            assertEquals("cce12 should be new.", cce12.getModifiedTime()>lastModifiedTime, true);
            lastModifiedTime = cce12.getModifiedTime();

            // now change some cpty level methodology params
            Boolean ignoreCurrDatePos1 =creditAdminSvc.isIgnoreCurrDatePositions(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION);
            // The counterparty-level flip of the same setting for the gross notional
            // classification.
            creditAdminSvc.setIgnoreCurrDatePositions(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION,ignoreCurrDatePos1!=null?!ignoreCurrDatePos1:true);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce13 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin cpty level ignoreValueDate setting, creditUtils from cache for lpOrg="+cce13.getCreditUtilizations()+","
                    +"createdTime="+cce13.getCreatedTime()+",modified="+cce13.getModifiedTime());

            assertEquals("cce13 should be new.", cce13.getModifiedTime()>lastModifiedTime, true);
            lastModifiedTime = cce13.getModifiedTime();


            // modify org level enabled
            boolean enabled = CreditUtilC.getCreditLimitRuleSet(lpOrg).isEnabled();

            // Toggles the org enabled flag from the rule set's current value. This can leave
            // lpOrg's credit off, which finally corrects.
            creditAdminSvc.setCreditEnabled(lpOrg, !enabled);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce10 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin org level enabled setting, creditUtils from cache for lpOrg="+cce10.getCreditUtilizations()+","
                    +"createdTime="+cce10.getCreatedTime()+",modified="+cce10.getModifiedTime());
            assertEquals("cce10 should be new.", cce10.getModifiedTime()>lastModifiedTime, true);
            lastModifiedTime = cce10.getModifiedTime();

            // modify cpty level enabled
            boolean enabled1 = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd).isEnabled();
            // Toggles the enabled flag on the counterparty rule for lpTpForDd; finally sets it
            // back to true.
            creditAdminSvc.setCreditEnabled(lpOrg, lpTpForDd, !enabled1);

            // now get cache entry again..
            CreditUtilizationCacheEntry cce11 = CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(lpOrg);

            log("After admin cpty level enabled setting, creditUtils from cache for lpOrg="+cce11.getCreditUtilizations()+","
                    +"createdTime="+cce11.getCreatedTime()+",modified="+cce11.getModifiedTime());
            assertEquals("cce11 should be new.", cce11.getModifiedTime()>lastModifiedTime, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {

            // re-enable org and counterparty dealing credit
            creditAdminSvc.setCreditEnabled(lpOrg,true);

            // lpTpForDd is re-enabled because the test toggled that relationship; lpOrg is
            // re-enabled just above.
            creditAdminSvc.setCreditEnabled(lpOrg,lpTpForDd,true);
        }
    }

    /**
     * Test revaluation time on large number of orgs
     */
    public void testRevaluationPerformance() {
        // Loads the aggregate cache entry for each organization that has a credit limit rule set,
        // counts those organizations, calls sleepFor(1000*6), logs the count and calls
        // sleepFor(30). Nothing is asserted.
        try {
            // Reads every Organization through a new persistence session; the loop keeps only
            // those with a rule set.
            Collection<Organization> orgs = PersistenceFactory.newSession().readAllObjects(Organization.class);

            int orgSize = 0;

            for (Organization org : orgs) {
                if (CreditUtilC.getCreditLimitRuleSet(org)!=null) {
                    orgSize++;
                    // The returned entry is discarded; only the call for each provider org is
                    // exercised.
                    CreditUtilizationManagerC.getInstance().getAggregateCreditUtililzations(org);
                }
            }

            sleepFor(1000*6);

            log("credit provider org size="+orgSize);

            sleepFor(30);
            
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test credit utilization realtime hashcode
     */
    public void testCreditUtilizationRealtime() {
        // Checks that the realtime object of a utilization keeps the same hashCode after the
        // utilization is registered, updated and committed in a unit of work, and again after it
        // is refreshed from the store.
        try {
            // Takes the first utilization for lpLe towards ddOrg through lpTpForDd on spotDate,
            // with 0x0004 passed as it is. An empty result would end the test with a
            // NoSuchElementException from next().
            Collection<CreditUtilization> creditUtils = CreditUtilizationManagerC.getInstance().getCreditUtilizations(lpLe, ddOrg, lpTpForDd, spotDate, 0x0004);

            CreditUtilization cu = creditUtils.iterator().next();

            RealtimeCreditUtilization realtimeCu = cu.getRealtimeCreditUtilization();

            // Baseline hash code, taken before any persistence work.
            int hashcode = realtimeCu.hashCode();

            log("cu hash code="+cu.hashCode()+",cu="+cu+",realtimeCu.hashCode="+hashcode);
            UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
            // registerObject returns the unit of work's working clone. update is called on that
            // clone, and commit merges the changes back into the shared object.
            CreditUtilization registeredCu = (CreditUtilization) uow.registerObject(cu);
            registeredCu.update();

            uow.commit();

            // get hash code again
            RealtimeCreditUtilization realtimeCu1 = cu.getRealtimeCreditUtilization();

            // Read from the original cu, not from registeredCu, so the check covers the shared
            // object after the commit.
            int hashcode1 = realtimeCu1.hashCode();

            log("committed u hash code="+cu.hashCode()+",cu="+cu+",realtimeCu1.hashCode="+hashcode1);

            assertEquals("cu hashcode should be the same.",(hashcode1==hashcode),true);

            // refreshObject re-reads cu from the database; the realtime object of the refreshed
            // utilization must still hash the same as the baseline.
            cu = (CreditUtilization) PersistenceFactory.newSession().refreshObject(cu);

            RealtimeCreditUtilization realtimeCu2 = cu.getRealtimeCreditUtilization();

            int hashcode2 = realtimeCu2.hashCode();

            log("refreshed cu hash code="+cu.hashCode()+",cu="+cu+",realtimeCu2.hashCode="+hashcode2);

            assertEquals("cu hashcode should be the same.",(hashcode2==hashcode),true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test cache fetch from synthetic subscriptions
     */
    public void testSyntheticSubscription() {
        // If no cache entry exists for lpLe and lpTpForDd on spotDate, runs a subscription-based
        // fetch directly and requires the entry to exist afterwards. When an entry is already
        // cached, the test passes without running the fetch.
        try {
            CreditUtilizationCacheEntry cce = CreditUtilizationManagerC.getInstance()
                    .getCreditUtilizationCache().getCreditUtilizationCacheEntry(lpLe, lpTpForDd, spotDate);

            if (cce == null) {
                // lpLe and ddLe with false form the subscription the fetch works from.
                CreditDealingLimitSubscriptionInfo subscriptionInfo =
                    new CreditDealingLimitSubscriptionInfoC(lpLe, ddLe, false);
                // The subscription info and a Long of 0 are handed to the fetch constructor in
                // that order, together with 3, all passed as they are.
                Object[] params = new Object[] {subscriptionInfo, Long.valueOf(0)};

                CreditUtilizationCacheFetchFromSubscriptionsC cacheFetch =
                    new CreditUtilizationCacheFetchFromSubscriptionsC(3, params);
                // run is called directly, and the lookup that follows must then find the entry.
                cacheFetch.run();

                cce = CreditUtilizationManagerC.getInstance()
                        .getCreditUtilizationCache().getCreditUtilizationCacheEntry(lpLe, lpTpForDd, spotDate);
                assertNotNull(cce);
            }
        } catch (Exception e) {
            fail("testSyntheticSubscription",e);
        }
    }

    /**
     * Test subscription key delimiter for legal entity shortName containing special
     * character "_".
     */
    public void testSubscriptionKeyDelimiter() {
        // Appends "_XXX" to lpLe's short name, adds a EUR/USD subscription for lpLe, lpTpForFi and
        // fiOrg, and fetches utilizations for lpOrg and fiOrg. The cache entry must then be found,
        // so an underscore in the short name does not break the subscription key.
        try {
            lpLe.setShortName(lpLe.getShortName()+"_XXX");
            // Writes the subscription straight into the cache with EUR as base and USD as
            // variable, without going through the manager's subscribe.
            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().addCrediLimitSubscription(
                    lpLe,lpTpForFi,fiOrg,
                    CurrencyFactory.getCurrency("EUR"),
                    CurrencyFactory.getCurrency("USD"));
            new CreditUtilizationCacheFetchFromSubscriptionsC().fetchCreditUtilizations(lpOrg,fiOrg);

            CreditUtilizationCacheEntry cce = CreditUtilizationManagerC.getInstance()
                    .getCreditUtilizationCache().getCreditUtilizationCacheEntry(lpLe, lpTpForFi, spotDate);

            assertNotNull(cce);
        } catch (Exception e) {
            fail("testSubscriptionKeyDelimiter", e);
        } finally {
            // Re-reads lpLe so the appended short name does not stay on the shared legal entity
            // for later tests.
            IdcUtilC.refreshObject(lpLe);
        }
    }

    /**
     * Test portfolio credit check with simple trade scenario - no follow-up
     */
    public void testPortfolioCreditCheckSanityTest() {
        // Runs checkPortfolioCredit over 125 portfolios in each of four loops (5 x 5 x 5), with
        // 100000000 limits on both sides. The first two loops build from fiOrg and only log error
        // codes. The last two build from a list holding fiLe and require every result to be null.
        try {
            init(fiUser);
            removeExistingCreditUtilizationEvents(fiOrg);
            removeExistingCreditUtilizationEvents(lpOrg);

            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR,
                    100000000);

            // set gross limit
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000000);
            // set daily limit
            setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR,
                    100000000);

            // set gross limit
            setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000000);
            
            // lpOrg is the only target organization for every portfolio.
            Collection<Organization> toOrgs = new ArrayList<Organization>();
            toOrgs.add(lpOrg);

            for (int i=1;i<6;i++) {
                for (int j=0;j<5;j++) {
                    for (int k=0;k<5;k++) {
                        // i, j and k are passed in that order, so the first numeric argument runs
                        // from 1 to 5 and the last from 0 to 4.
                        NettingPortfolio np = DealingTestUtilC.createTestNettingPortfolio("test", "FXI1000",fiOrg, toOrgs,i,j,k);
                        CreditWorkflowMessage cwm = CreditUtilizationManagerC.getInstance().checkPortfolioCredit(np);
                        if(cwm!=null) log("cwm.errorcode="+cwm.getErrorCode());
                    }
                }
            }

            for (int i=1;i<6;i++) {
                for (int j=0;j<5;j++) {
                    for (int k=0;k<5;k++) {
                        // The order is swapped to k, j, i: the first numeric argument now runs
                        // from 0 to 4 and the last from 1 to 5, starting with (0,0,1).
                        NettingPortfolio np = DealingTestUtilC.createTestNettingPortfolio("test", "FXI1000",fiOrg, toOrgs,k,j,i);
                        CreditWorkflowMessage cwm = CreditUtilizationManagerC.getInstance().checkPortfolioCredit(np);
                        if(cwm!=null) log("cwm.errorcode="+cwm.getErrorCode());
                    }
                }
            }

            // The later loops build portfolios from this legal entity list instead of from fiOrg.
            Collection<LegalEntity> les = new ArrayList<LegalEntity>();
            les.add(fiLe);

            for (int i=1;i<6;i++) {
                for (int j=0;j<5;j++) {
                    for (int k=0;k<5;k++) {
                        NettingPortfolio np = DealingTestUtilC.createTestNettingPortfolio("test", "FXI1000",les, toOrgs,i,j,k);
                        CreditWorkflowMessage cwm = CreditUtilizationManagerC.getInstance().checkPortfolioCredit(np);
                        if(cwm!=null) log("cwm.errorcode="+cwm.getErrorCode());
                        // A null message means the portfolio passed. With 100000000 limits, none
                        // of these 125 may fail.
                        assertNull(cwm);
                    }
                }
            }

            for (int i=1;i<6;i++) {
                for (int j=0;j<5;j++) {
                    for (int k=0;k<5;k++) {
                        NettingPortfolio np = DealingTestUtilC.createTestNettingPortfolio("test", "FXI1000",les, toOrgs,k,j,i);
                        CreditWorkflowMessage cwm = CreditUtilizationManagerC.getInstance().checkPortfolioCredit(np);
                        if(cwm!=null) log("cwm.errorcode="+cwm.getErrorCode());
                        // The same rule applies with the argument order reversed.
                        assertNull(cwm);
                    }
                }
            }

        } catch (Exception e) {
            fail("testPortfolioCreditCheck",e);
        }
    }

    /**
     * Test portfolio credit check against suspended rules
     */
    public void testPortfolioCreditCheckOnSuspended() {
        // Makes sure lpOrg has a relationship with lpTpForFi, then checks one portfolio under
        // three status settings. Org status 2 must give a FAILURE message, org status 1 must give
        // null, and counterparty status 2 with org status 1 must give FAILURE again.
        try {
            init(fiUser);
            removeExistingCreditUtilizationEvents(fiOrg);
            removeExistingCreditUtilizationEvents(lpOrg);

            CounterpartyCreditLimitRule cptyRule =
                CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi);

            if (null == cptyRule) {
                // Only called when no active counterparty rule was found, so that setCalcAndLimit
                // below has a rule to configure.
                creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi, false);
            }

            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR,
                    100000000);

            // set gross limit
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000000);
            // set daily limit
            setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR,
                    100000000);

            // set gross limit
            setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000000);

            Collection<Organization> toOrgs = new ArrayList<Organization>();
            toOrgs.add(lpOrg);

            // org level status 2: credit check is expected to fail
            creditAdminSvc.setCreditStatus(lpOrg, Integer.valueOf(2));
            NettingPortfolio np = DealingTestUtilC.createTestNettingPortfolio("test", "FXI1000",fiOrg, toOrgs,1,1,1);
            CreditWorkflowMessage cwm = CreditUtilizationManagerC.getInstance().checkPortfolioCredit(np);
            // cwm must be non-null here; a null would throw a NullPointerException that the catch
            // turns into a failure.
            assertTrue(cwm.getStatus() == MessageStatus.FAILURE);

            // Setting the org status back to 1 lifts the org-level block, so a fresh portfolio
            // with the same arguments passes and the check returns null.
            creditAdminSvc.setCreditStatus(lpOrg, Integer.valueOf(1));
            NettingPortfolio np1 = DealingTestUtilC.createTestNettingPortfolio("test", "FXI1000",fiOrg, toOrgs,1,1,1);
            CreditWorkflowMessage cwm1 = CreditUtilizationManagerC.getInstance().checkPortfolioCredit(np1);
            assertNull(cwm1);

            // The counterparty-level status of 2 alone must also fail the check while the org is
            // at 1.
            creditAdminSvc.setCreditStatus(lpOrg, lpTpForFi, Integer.valueOf(2));
            NettingPortfolio np2 = DealingTestUtilC.createTestNettingPortfolio("test", "FXI1000",fiOrg, toOrgs,1,1,1);
            CreditWorkflowMessage cwm2 = CreditUtilizationManagerC.getInstance().checkPortfolioCredit(np2);
            assertTrue(cwm2.getStatus() == MessageStatus.FAILURE);
            
        } catch (Exception e) {
            fail("testPortfolioCreditCheck",e);
        } finally {
            // finally resets both the org and the counterparty status to 1, wherever the test
            // stopped.
            creditAdminSvc.setCreditStatus(lpOrg, Integer.valueOf(1));
            creditAdminSvc.setCreditStatus(lpOrg, lpTpForFi, Integer.valueOf(1));
        }
    }

    /**
     * Test credit utilization update from FI on unilateral credit take/undo for different scenarios-
     * across different netting methodologies - we verify that Lp credit utilization matches the
     * Fi credit utilization
     */
    public void testCreditUtilizationUpdatesOnUnilateralCreditTakeUndo() {
        // For each pairing of aggregate and daily methodologies, takes unilateral credit and then
        // undoes it. The reply of each operation is replayed through the cache synchronization
        // handler onto the position collection the real operation did not run on, and the original
        // and the copy must then match.
        try {
            init(fiUser);
            // Update sending is on for the whole test, and the replies read below come from
            // operations made while it is on; finally turns it off.
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs =
                    CreditUtilC.getSupportedAggregateNettingMethodologies();

            Collection<CreditUtilizationCalculator> dailyCalcs =
                    CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc:dailyCalcs) {

                    // Events are cleared on every iteration, so positions from the previous
                    // methodology pair do not mix into this one.
                    removeExistingCreditUtilizationEvents(lpOrg);
                    
                    // set daily limit
                    setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    double tradeAmt = 1000;
                    // trade1: single leg EUR/GBP trade, buy EUR for spot date, we pay GBP and receive EUR
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
                    // A nanoTime-based transaction id keeps each iteration's trade distinct. The
                    // same id is passed to applyUtilizationEvents, which ties each replay to this
                    // trade.
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    // This takeCredit overload receives true, true, null and true after the usual
                    // arguments, all passed as they are.
                    CreditWorkflowMessage cwm = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd,true,true,null, true);

                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();

                    // Keyed by utilization object id. first is the live collection and second a
                    // copy(false) taken right after the take, so the two start equal.
                    Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple =
                            new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
                    }

                    // Pauses before the reply message is read from cwm.
                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    // From the reply, the snapshot string under "es", the event name and the trade
                    // date are taken; together with the transaction id they are what the replay
                    // needs.
                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // The copy is installed on each utilization before the take replay, so the
                    // original keeps the result of the real take.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // Replays the take reply through the cache synchronization handler.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(),tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        // Original and copy must match; a mismatch means the replayed events did
                        // not reproduce the real take.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // The undo runs while the copy is still installed on each utilization.
                    CreditWorkflowMessage cwm1 = creditMgr.undoCredit(trade1, lpLe, ddOrg, lpTpForDd);

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();

                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // The original is reinstalled, so the undo replay is applied to the collection
                    // the real undo did not run on.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(),tradeDate1);


                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        // Both collections must match again after the undo replay.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clears every cached utilization, so the next methodology pair starts with
                    // entries loaded under its own calculators.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnUnilateralCreditTakeUndo",e);
        } finally {
            // Update sending is turned off even if an iteration failed, because creditMgr is
            // shared across tests.
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }

    /**
     * Test credit utilization update from FI on unilateral credit take/update amount for different scenarios-
     * across different netting methodologies - we verify that Lp credit utilization matches the
     * Fi credit utilization
     */
    public void testCreditUtilizationUpdatesOnUnilateralCreditTakeUpdateAmount() {
        // Uses the same replay check as the take and undo test. The second operation halves both
        // payment amounts of trade1 and calls updateCreditUtilizationAmount, so a 1000 EUR leg
        // becomes 500 with its GBP amount halved alongside.
        try {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs =
                    CreditUtilC.getSupportedAggregateNettingMethodologies();

            Collection<CreditUtilizationCalculator> dailyCalcs =
                    CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc:dailyCalcs) {
                    // Clears lpOrg's events per iteration so each methodology pair starts from no
                    // positions.
                    removeExistingCreditUtilizationEvents(lpOrg);

                    // set daily limit
                    setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    double tradeAmt = 1000;
                    // trade1: single leg EUR/GBP trade, buy EUR for spot date, we pay GBP and receive EUR
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    // The same four extra arguments as in the take and undo test are passed
                    // through unchanged.
                    CreditWorkflowMessage cwm = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd,true,true,null, true);

                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();

                    Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();

                    // Each tracked utilization gets its live collection and a copy taken right
                    // after the take.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple =
                            new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // The copy is installed, so the take replay acts on it while the original
                    // holds the real result.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(),tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Casts to FXSingleLeg to reach the payment. Both currency amounts are halved
                    // together, so the rate is kept; for example 1000 and 850 become 500 and 425.
                    FXPaymentParameters fxPmt = ((FXSingleLeg) trade1).getFXLeg().getFXPayment();
                    fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount() / 2);
                    fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount() / 2);

                    // The amount update runs with the copy still installed.
                    CreditWorkflowMessage cwm1 = creditMgr.updateCreditUtilizationAmount(trade1, lpLe, lpTpForDd);

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();

                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // The original is reinstalled to receive the amount update replay.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(),tradeDate1);


                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        // Original and copy must agree after the amount update replay.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }



                    // Clears the cache before the next methodology pair.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnUnilateralCreditTakeUpdateAmount",e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }

    /**
     * Test credit utilization update from FI on bilateral take/update amount for different scenarios-
     * across different netting methodologies - we verify that Lp credit utilization matches the
     * Fi credit utilization
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUpdateAmount() {
        // Bilateral version of the amount update check. Calculators and limits are set on lpOrg
        // towards lpTpForFi and on fiOrg towards fiTpForLp. Credit is taken with
        // takeBilateralCredit for lpLe and fiLe, and the update uses
        // updateBilateralCreditUtilizationAmount.
        try {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs =
                    CreditUtilC.getSupportedAggregateNettingMethodologies();

            Collection<CreditUtilizationCalculator> dailyCalcs =
                    CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc:dailyCalcs) {
                    // Both orgs are cleared because both sides' limits are configured below.
                    removeExistingCreditUtilizationEvents(fiOrg);
                    removeExistingCreditUtilizationEvents(lpOrg);
                    
                    // set daily limit
                    setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    // set daily limit
                    setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    double tradeAmt = 1000;
                    // trade1: single leg EUR/GBP trade, buy EUR for spot date, we pay GBP and receive EUR
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    // takeBilateralCredit receives the two legal entities before the trade.
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade1);

                    // Uses getCreditUtilizationEvents, while the amend and multi-fill tests below
                    // use getCreditUtilizationEventsForNotification.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();

                    Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple =
                            new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // The take reply is replayed onto the copies.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(),tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Halves both currency amounts of trade1 in place before the bilateral amount
                    // update.
                    FXPaymentParameters fxPmt = ((FXSingleLeg) trade1).getFXLeg().getFXPayment();
                    fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount() / 2);
                    fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount() / 2);

                    // The bilateral amount update runs with the copies installed, for lpLe and
                    // fiLe.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(lpLe, fiLe, trade1);

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();

                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // The update reply is replayed onto the originals, which were reinstalled just
                    // above.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(),tradeDate1);


                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clears all cached utilizations before the next methodology pair.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeUpdateAmount",e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }

    /**
     * Test credit utilization update from FI on bilateral take/amend cpty for different scenarios-
     * across different netting methodologies - we verify that Lp credit utilization matches the
     * Fi credit utilization
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeAmendCpty() {
        // Takes bilateral credit, replays and checks, then undoes and checks. It then moves
        // counterparty A of the same trade to the legal entity named FI1-le2 and takes bilateral
        // credit again, replaying that reply onto the copies.
        try {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs =
                    CreditUtilC.getSupportedAggregateNettingMethodologies();

            Collection<CreditUtilizationCalculator> dailyCalcs =
                    CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc:dailyCalcs) {
                    removeExistingCreditUtilizationEvents(fiOrg);
                    removeExistingCreditUtilizationEvents(lpOrg);
                    
                    // set daily limit
                    setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    // set daily limit
                    setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    double tradeAmt = 1000;
                    // trade1: single leg EUR/GBP trade, buy EUR for spot date, we pay GBP and receive EUR
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade1);

                    // Notification events give the utilizations whose positions are tracked
                    // through all three operations.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple =
                                new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(),tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // undoBilateralCredit reverses the first take while the copies are installed.
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(lpLe, fiLe, trade1);

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();

                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // The undo reply is replayed onto the reinstalled originals.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(),tradeDate1);


                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }


                    // Looks up the legal entity named FI1-le2 and makes it counterparty A of
                    // trade1. The transaction id stays the same, so the retake is an amended
                    // trade1.
                    LegalEntity newFILe = (LegalEntity) namedEntityReader.execute(LegalEntityC.class,"FI1-le2");
                    trade1.setCounterpartyA(newFILe);

                    // The retake uses the new legal entity, but the tracked utilizations are still
                    // those from the first take's events.
                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(lpLe, newFILe, trade1);

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage) cwm2.getReplyMessage();

                    String eventSnapshot2 = (String)replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();

                    // The copies are installed again for the third replay, as after the first
                    // take.
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event2, eventSnapshot2, trade1.getTransactionID(),tradeDate2);

                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        // Original and copy must match after the amended retake replay.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeAmendCpty",e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }

    /**
     * Test credit utilization update from FI on bilateral take/multi-fill full fill for different scenarios-
     * across different netting methodologies - we verify that Lp credit utilization matches the
     * Fi credit utilization
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFill() {
        // After the bilateral take and its replay, two fills of 500 each, totalling the original
        // 1000, go to updateBilateralMultiFillCredit. The reply is replayed onto the originals.
        try {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs =
                    CreditUtilC.getSupportedAggregateNettingMethodologies();

            Collection<CreditUtilizationCalculator> dailyCalcs =
                    CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc:dailyCalcs) {
                    removeExistingCreditUtilizationEvents(fiOrg);
                    removeExistingCreditUtilizationEvents(lpOrg);
                    
                    // set daily limit
                    setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    // set daily limit
                    setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    double tradeAmt = 1000;
                    // trade1: single leg EUR/GBP trade, buy EUR for spot date, we pay GBP and receive EUR
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade1);

                    // Notification events select the utilizations tracked through the take and the
                    // fill.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple =
                                new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // The take reply is replayed onto the installed copies.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(),tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Each fill is half of tradeAmt, and 500 + 500 = 1000 makes a full fill of
                    // trade1.
                    double fillAmt1 = tradeAmt/2;
                    double fillAmt2 = tradeAmt/2;

                    // The fills share trade1's pair, side, rate and date but are given no
                    // transaction id in this test.
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);

                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    // fiLe is passed first and lpLe second, the reverse of the take call, along
                    // with the original trade and its fills.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(fiLe, lpLe, trade1, fillTradeColl);
                    
                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();

                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // The multi-fill reply is replayed onto the reinstalled originals.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(),tradeDate1);


                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // Clears the cache before the next methodology pair.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFill",e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }

    /**
     * Test credit utilization update from FI on bilateral take/multi-fill full fill with same trade for different scenarios-
     * across different netting methodologies - we verify that Lp credit utilization matches the
     * Fi credit utilization
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillWithSameTrade() {
        // Like the full fill test, but the fill collection holds trade1 itself, so the single fill
        // has the same transaction id and amount as the original.
        try {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs =
                    CreditUtilC.getSupportedAggregateNettingMethodologies();

            Collection<CreditUtilizationCalculator> dailyCalcs =
                    CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc:dailyCalcs) {
                    removeExistingCreditUtilizationEvents(fiOrg);
                    removeExistingCreditUtilizationEvents(lpOrg);
                    
                    // set daily limit
                    setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    // set daily limit
                    setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    double tradeAmt = 1000;
                    // trade1: single leg EUR/GBP trade, buy EUR for spot date, we pay GBP and receive EUR
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade1);

                    // Notification events pick the utilizations tracked for this trade.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple =
                                new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // The take reply is replayed onto the copies.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(),tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }


                    //now fill with the same trade

                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();

                    // trade1 is its own single fill, 1000 of 1000.
                    fillTradeColl.add(trade1);

                    //trade with the same transaction id.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(fiLe, lpLe, trade1, fillTradeColl);

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();

                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // The fill reply is replayed onto the originals, which must then match the
                    // copies.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(),tradeDate1);


                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clears the cache before the next methodology pair.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillWithSameTrade",e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }

    /**
     * Test credit utilization update from FI on bilateral take/multi-fill partial fill for different scenarios-
     * across different netting methodologies - we verify that Lp credit utilization matches the
     * Fi credit utilization
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFill() {
        // The fills total 100 + 500 = 600 of the original 1000, leaving 400 unfilled, and the
        // replay check must still hold.
        try {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs =
                    CreditUtilC.getSupportedAggregateNettingMethodologies();

            Collection<CreditUtilizationCalculator> dailyCalcs =
                    CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc:dailyCalcs) {
                    removeExistingCreditUtilizationEvents(fiOrg);
                    removeExistingCreditUtilizationEvents(lpOrg);
                    
                    // set daily limit
                    setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    // set daily limit
                    setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000000);

                    // set gross limit
                    setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000000);

                    double tradeAmt = 1000;
                    // trade1: single leg EUR/GBP trade, buy EUR for spot date, we pay GBP and receive EUR
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade1);

                    // Notification events pick the tracked utilizations, as in the other
                    // multi-fill tests.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple =
                                new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();

                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // The take reply is replayed onto the copies before the partial fill.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(),tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // fillAmt1 is fixed at 100 while fillAmt2 is half the trade, so the fills do
                    // not add up to tradeAmt.
                    double fillAmt1 = 100;
                    double fillAmt2 = tradeAmt/2;

                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", lpOrg, lpTpForFi, bidRates[0], spotDate);

                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    // fiLe is passed first and lpLe second, as in the full fill tests.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(fiLe, lpLe, trade1, fillTradeColl);

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();

                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    // The partial fill reply is replayed onto the reinstalled originals.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(),tradeDate1);


                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clears the cache before the next methodology pair.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFill",e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }

    /**
     * Test query UOW for credit utilization from join on credit limit rule
     * The query should return correct result for given take 
     */
    public void testQueryCreditUtilizationsWithCreditLimitRulesAttributes() {
        // Builds three expressions over CreditUtilizationC and reads each through a new session.
        // Two filter on the linked credit limit rule (its currency of GBP, its calculator) and one
        // on the utilization date. Only the sizes are logged, so the test checks that the queries
        // run.
        try {
          ExpressionBuilder eb = new ExpressionBuilder();
          
          // get on creditLimitRule joins each utilization to its rule before the rule's currency
          // is compared with GBP.
          Expression expr = eb.get("creditLimitRule").get("currency").equal(CurrencyFactory.getCurrency("GBP"));

            Collection cus = PersistenceFactory.newSession().readAllObjects(CreditUtilizationC.class,expr);

            // The calculator comparison uses the AGGREGATE_NPR_SETTLEMENT_CALCULATOR constant.
            Expression expr1 = eb.get("creditLimitRule").get("creditUtilizationCalculator").equal(CreditLimitConstants.AGGREGATE_NPR_SETTLEMENT_CALCULATOR);
            Collection cus1 = PersistenceFactory.newSession().readAllObjects(CreditUtilizationC.class,expr1);

            // One ExpressionBuilder serves all three expressions, and each read is given only its
            // own expression.
            Expression expr2 = eb.get("date").equal(spotDate);

            Collection cus2 = PersistenceFactory.newSession().readAllObjects(CreditUtilizationC.class,expr2);

            log("cus.size="+cus.size()+",cus1.size="+cus1.size()+",cus2.size="+cus2.size());
            


        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }

    }


    /**
     * Test query counterparty credit limit rules
     * The query should return correct result for given take
     */
    public void testQueryCounterpartyCreditLimitRulesForBothExposuresWithInactivatedLegalEntity() {
        // Sets lpOrg's exposure to fiOrg at organization level and reads the counterparty credit
        // limit rules whose trading party is null or whose trading party's legal entity has status
        // 'A'. It logs the rules, then sets the exposure to legal entity level.
        try {
            init(lpUser);
            creditAdminSvc.setOrganizationExposureLevel(lpOrg, fiOrg);
            ExpressionBuilder eb = new ExpressionBuilder();

            Expression nullTpExpr = eb.get("tradingParty").isNull();
            // getAllowingNull makes this an outer join, so rules without a trading party survive
            // the join and can match the null check in the or.
            Expression noNullTpExpr = eb.getAllowingNull("tradingParty").get("legalEntity").get("status").equal('A');
            
            Expression expr = nullTpExpr.or(noNullTpExpr);

            Collection cus = PersistenceFactory.newSession().readAllObjects(CounterpartyCreditLimitRuleC.class,expr);

            log("cus="+cus);

            // Sets legal entity level exposure for lpOrg towards fiOrg after the read.
            creditAdminSvc.setLegalEntityExposureLevel(lpOrg, fiOrg);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test credit relationship
     */
    public void testCreditRelationships() {
        // Reads credit relationships for four legal entity pairs, each in both argument orders,
        // and prints them to standard output. Nothing is asserted, so only an exception fails the
        // test.
        try {
            Collection<CreditRelationship> relations1 = CreditUtilC.getCreditRelationships(takerLe, makerLe);
            System.out.println("relations1="+relations1);
            Collection<CreditRelationship> relations2 = CreditUtilC.getCreditRelationships(makerLe, takerLe);
            System.out.println("relations2="+relations2);

            Collection<CreditRelationship> relations3 = CreditUtilC.getCreditRelationships(lpLe, ddLe);
            System.out.println("relations3="+relations3);
            Collection<CreditRelationship> relations4 = CreditUtilC.getCreditRelationships(ddLe, lpLe);
            System.out.println("relations4="+relations4);

            Collection<CreditRelationship> relations5 = CreditUtilC.getCreditRelationships(lpLe, takerLe);
            System.out.println("relations5="+relations5);
            Collection<CreditRelationship> relations6 = CreditUtilC.getCreditRelationships(takerLe, lpLe);
            System.out.println("relations6="+relations6);
            Collection<CreditRelationship> relations7 = CreditUtilC.getCreditRelationships(lpLe, makerLe);
            System.out.println("relations7="+relations7);
            Collection<CreditRelationship> relations8 = CreditUtilC.getCreditRelationships(makerLe, lpLe);
            System.out.println("relations8="+relations8);
        } catch (Exception e) {
            fail("testCreditRelationships",e);
        }
    }

    /**
     * Test available bilateral credit limit with prime brokerage credit disabled on both trading parties
     */
    public void testBilateralAvailableCreditLimits() {
        // With prime brokerage credit off on both trading parties, checks the bilateral values
        // against the unilateral ones. For lpLe and fiLe the bilateral available amount and
        // dealing limits must be the smaller of the two sides. For lpLe and ddLe they must equal
        // lpLe's side, and ddLe's side must be null. The bilateral amount must be in the limit
        // currency of the entity passed first.
        try {
            // disable primebrokerage for both sides
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // Removing TradingPartyC from the unit of work's read-only classes lets changes to the
            // registered trading parties be tracked and committed.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForLp = (TradingParty) uow.registerObject(fiTpForLp);
            // The flag is set on the registered clones, not on fiTpForLp and lpTpForFi directly,
            // and takes effect on commit.
            registeredTakerTpForLp.setPrimeBrokerageCreditUsed(false);

            // now modify the other side
            TradingParty registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForFi);
            registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);

            uow.commit();

            AmountOfInstrument lpCreditForFiAoi =
                    CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi,fiOrg,spotDate);

            log("lp credit for fi. lpCreditForFiAoi="+lpCreditForFiAoi);

            AmountOfInstrument fiCreditForLpAoi =
                    CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);

            log("fi credit for lp. fiCreditForLpAoi="+fiCreditForLpAoi);

            AmountOfInstrument bilateralCreditAoi =
                     CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("bilateral credit between fi and lp. bilateralCreditAoi="+bilateralCreditAoi);

            // The expected value is the smaller of the two amounts: lpCreditForFiAoi is picked
            // when fi's amount is larger, so 8000 and 5000 give 5000.
            assertEquals("BilateralCredit should be minimum of the two. BilateralCredit="+bilateralCreditAoi,
                    bilateralCreditAoi.getAmount(),
                    (fiCreditForLpAoi.getAmount()>lpCreditForFiAoi.getAmount())?
                    lpCreditForFiAoi.getAmount():fiCreditForLpAoi.getAmount());

            // now do the same testing with dealing limits


            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");

            // The last argument is true for lpLe's side and false for fiLe's side, and the
            // bilateral call passes true with lpLe first.
            DealingLimit lpCreditForFiDealingLimit =
                    CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(lpLe, lpTpForFi,fiOrg,spotDate,eur,gbp, true);

            log("lp credit for fi. lpCreditForFiDealingLimit="+lpCreditForFiDealingLimit);

            DealingLimit fiCreditForLpDealingLimit =
                    CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(fiLe, fiTpForLp, lpOrg, spotDate,eur,gbp, false);

            log("fi credit for lp. fiCreditForLpDealingLimit="+fiCreditForLpDealingLimit);

            DealingLimit bilateralCreditDealingLimit =
                     CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, spotDate,eur,gbp, true);

            log("bilateral credit between fi and lp. bilateralCreditDealingLimit="+bilateralCreditDealingLimit);

            // Bid and offer are each compared with their own minimum, so the two can come from
            // different sides.
            assertEquals("BilateralCredit bid limit should be minimum of the two. BilateralCredit="+bilateralCreditDealingLimit,
                    bilateralCreditDealingLimit.getBidLimit(),
                    (fiCreditForLpDealingLimit.getBidLimit()>lpCreditForFiDealingLimit.getBidLimit())?
                    lpCreditForFiDealingLimit.getBidLimit():fiCreditForLpDealingLimit.getBidLimit());

            assertEquals("BilateralCredit offer limit should be minimum of the two. BilateralCredit="+bilateralCreditDealingLimit,
                    bilateralCreditDealingLimit.getOfferLimit(),
                    (fiCreditForLpDealingLimit.getOfferLimit()>lpCreditForFiDealingLimit.getOfferLimit())?
                    lpCreditForFiDealingLimit.getOfferLimit():fiCreditForLpDealingLimit.getOfferLimit());

            // test now for available aoi and dealing limits with central counterparty.

            AmountOfInstrument lpCreditForDdAoi =
                    CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(lpLe, lpTpForDd,ddOrg,spotDate);

            log("lp credit for dd. lpCreditForDdAoi="+lpCreditForDdAoi);

            AmountOfInstrument ddCreditForLpAoi =
                    CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(ddLe, ddTpForLp, lpOrg, spotDate);

            log("dd credit for lp. ddCreditForLpAoi="+ddCreditForLpAoi);

            AmountOfInstrument bilateralCreditDdLpAoi =
                     CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, ddLe, spotDate);

            log("bilateral credit between dd and lp. bilateralCreditDdLpAoi="+bilateralCreditDdLpAoi);

            // With ddLe, the bilateral amount equals lpLe's side, and the next assertion requires
            // ddLe's own side to be null.
            assertEquals("BilateralCredit should be just lp credit. BilateralCredit="+bilateralCreditDdLpAoi,
                    bilateralCreditDdLpAoi.getAmount(),lpCreditForDdAoi.getAmount());

            assertEquals("dd credit for lp should be null. ddCreditForLpAoi="+ddCreditForLpAoi,
                    ddCreditForLpAoi,null);

            DealingLimit lpCreditForDdDealingLimit =
                    CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(lpLe, lpTpForDd,ddOrg,spotDate,eur,gbp, true);

            log("lp credit for dd. lpCreditForDdDealingLimit="+lpCreditForDdDealingLimit);

            DealingLimit ddCreditForLpDealingLimit =
                    CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(ddLe, ddTpForLp, lpOrg, spotDate,eur,gbp, false);

            log("dd credit for lp. ddCreditForLpDealingLimit="+ddCreditForLpDealingLimit);

            DealingLimit bilateralCreditDdLpDealingLimit =
                     CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, ddLe, spotDate,eur,gbp, true);

            log("bilateral credit between dd and lp. bilateralCreditDdLpDealingLimit="+bilateralCreditDdLpDealingLimit);

            // ddLe's dealing limit towards lpOrg must also be null, and the bilateral bid and
            // offer must equal lpLe's.
            assertEquals("dd credit for lp should be null. ddCreditForLpDealingLimit="+ddCreditForLpDealingLimit,
                    ddCreditForLpDealingLimit,null);

            assertEquals("BilateralCredit bid limit should be just lp credit. BilateralCredit="+bilateralCreditDdLpDealingLimit,
                    bilateralCreditDdLpDealingLimit.getBidLimit(),
                    lpCreditForDdDealingLimit.getBidLimit());

            assertEquals("BilateralCredit offer limit should bejust lp credit. BilateralCredit="+bilateralCreditDdLpDealingLimit,
                    bilateralCreditDdLpDealingLimit.getOfferLimit(),
                    lpCreditForDdDealingLimit.getOfferLimit());

            // test bilateral credit aoi
            AmountOfInstrument bilateralCreditAoiInFILimitCcy =
                     CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(fiLe, lpLe, spotDate);

            // Each side's limit currency is read for its own relationship. The bilateral amount
            // must be in the currency of the entity passed first, fiLe here and lpLe below.
            Currency fiLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(fiOrg, lpOrg, fiTpForLp);

            log("available limit="+bilateralCreditAoiInFILimitCcy+",limitCcy="+fiLimitCcy);

            assertEquals("available limit should be in FI limit currency.", fiLimitCcy, bilateralCreditAoiInFILimitCcy.getInstrument());

            AmountOfInstrument bilateralCreditAoiInLPLimitCcy =
                     CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            Currency lpLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi);

            log("available limit="+bilateralCreditAoiInLPLimitCcy+",limitCcy="+lpLimitCcy);

            assertEquals("available limit should be in LP limit currency.", lpLimitCcy, bilateralCreditAoiInLPLimitCcy.getInstrument());

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Test max tenor exceed on dealing limit
     */
    public void testBilateralAvailableMaxTenorExceeded() {
        // Sets a 5D maximum tenor on lpOrg towards lpTpForFi and asks for limits dated spotDate
        // plus 15 days. lpLe's bid and offer must be zero, while the bilateral limits must still
        // be the minimum of the two sides; finally clears the tenor with null.
        try {
            // disable primebrokerage for both sides
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // As in the previous test, prime brokerage credit is turned off on both trading
            // parties through a unit of work.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForLp = (TradingParty) uow.registerObject(fiTpForLp);
            registeredTakerTpForLp.setPrimeBrokerageCreditUsed(false);

            // now modify the other side
            TradingParty registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForFi);
            registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
            uow.commit();
            
            // set max tenor to 5D
            creditAdminSvc.setMaximumTenor(lpOrg,lpTpForFi,new Tenor("5D"));

            // Fifteen days past spot lies beyond the 5D maximum, which is why lpLe's side must
            // report zero for both bid and offer.
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");

            // get spot date + 15 days as settlement date
            DealingLimit lpCreditForFiDealingLimit =
                    CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(lpLe, lpTpForFi,fiOrg,spotDate.addDays(15),eur,gbp, true);

            log("lp credit for fi. lpCreditForFiDealingLimit="+lpCreditForFiDealingLimit);

            assertEquals("Bid limit should be zero due to tenor exceed. lpCreditForFiDealingLimit="+lpCreditForFiDealingLimit,
                    lpCreditForFiDealingLimit.getBidLimit(),0.0);
            assertEquals("Offer limit should be zero due to tenor exceed. lpCreditForFiDealingLimit="+lpCreditForFiDealingLimit,
                    lpCreditForFiDealingLimit.getOfferLimit(),0.0);

            DealingLimit fiCreditForLpDealingLimit =
                    CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(fiLe, fiTpForLp, lpOrg, spotDate.addDays(15),eur,gbp, false);

            log("fi credit for lp. fiCreditForLpDealingLimit="+fiCreditForLpDealingLimit);

            // The bilateral result for the same date must equal the smaller side, which includes
            // lpLe's zeros.
            DealingLimit bilateralCreditDealingLimit =
                     CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, spotDate.addDays(15),eur,gbp, true);

            log("bilateral credit between fi and lp. bilateralCreditDealingLimit="+bilateralCreditDealingLimit);

            assertEquals("BilateralCredit bid limit should be minimum of the two. BilateralCredit="+bilateralCreditDealingLimit,
                    bilateralCreditDealingLimit.getBidLimit(),
                    (fiCreditForLpDealingLimit.getBidLimit()>lpCreditForFiDealingLimit.getBidLimit())?
                    lpCreditForFiDealingLimit.getBidLimit():fiCreditForLpDealingLimit.getBidLimit());

            assertEquals("BilateralCredit offer limit should be minimum of the two. BilateralCredit="+bilateralCreditDealingLimit,
                    bilateralCreditDealingLimit.getOfferLimit(),
                    (fiCreditForLpDealingLimit.getOfferLimit()>lpCreditForFiDealingLimit.getOfferLimit())?
                    lpCreditForFiDealingLimit.getOfferLimit():fiCreditForLpDealingLimit.getOfferLimit());

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
             creditAdminSvc.setMaximumTenor(lpOrg,lpTpForFi,null);
        }
    }
    
    /**
     * Test min tenor exceed on dealing limit
     */
    public void testBilateralAvailableMinTenorExceeded() {
        // Mirrors the maximum tenor test with a 5D minimum tenor on lpOrg towards lpTpForFi.
        // spotDate itself must give zero bid and offer on lpLe's side, the bilateral limits stay
        // the minimum of the two sides, and finally clears the tenor.
        try {
            // disable primebrokerage for both sides
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForLp = (TradingParty) uow.registerObject(fiTpForLp);
            registeredTakerTpForLp.setPrimeBrokerageCreditUsed(false);

            // now modify the other side
            TradingParty registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForFi);
            registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
            uow.commit();
            
            // set min tenor to 5D
            creditAdminSvc.setMinimumTenor(lpOrg,lpTpForFi,new Tenor("5D"));

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");

            // get spot date as settlement date
            DealingLimit lpCreditForFiDealingLimit =
                    CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(lpLe, lpTpForFi,fiOrg,spotDate,eur,gbp, true);

            log("lp credit for fi. lpCreditForFiDealingLimit="+lpCreditForFiDealingLimit);

            assertEquals("Bid limit should be zero due to tenor exceed. lpCreditForFiDealingLimit="+lpCreditForFiDealingLimit,
                    lpCreditForFiDealingLimit.getBidLimit(),0.0);
            assertEquals("Offer limit should be zero due to tenor exceed. lpCreditForFiDealingLimit="+lpCreditForFiDealingLimit,
                    lpCreditForFiDealingLimit.getOfferLimit(),0.0);

            DealingLimit fiCreditForLpDealingLimit =
                    CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(fiLe, fiTpForLp, lpOrg, spotDate,eur,gbp, false);

            log("fi credit for lp. fiCreditForLpDealingLimit="+fiCreditForLpDealingLimit);

            DealingLimit bilateralCreditDealingLimit =
                     CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, spotDate,eur,gbp, true);

            log("bilateral credit between fi and lp. bilateralCreditDealingLimit="+bilateralCreditDealingLimit);

            assertEquals("BilateralCredit bid limit should be minimum of the two. BilateralCredit="+bilateralCreditDealingLimit,
                    bilateralCreditDealingLimit.getBidLimit(),
                    (fiCreditForLpDealingLimit.getBidLimit()>lpCreditForFiDealingLimit.getBidLimit())?
                    lpCreditForFiDealingLimit.getBidLimit():fiCreditForLpDealingLimit.getBidLimit());

            assertEquals("BilateralCredit offer limit should be minimum of the two. BilateralCredit="+bilateralCreditDealingLimit,
                    bilateralCreditDealingLimit.getOfferLimit(),
                    (fiCreditForLpDealingLimit.getOfferLimit()>lpCreditForFiDealingLimit.getOfferLimit())?
                    lpCreditForFiDealingLimit.getOfferLimit():fiCreditForLpDealingLimit.getOfferLimit());

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
             creditAdminSvc.setMinimumTenor(lpOrg,lpTpForFi,null);
        }
    }

    /**
     * Test available limit calculation
     */
    public void testAvailableLimit() {
        // Logs sanity results for lpOrg and fiOrg, the available limit, the enabled flag, the
        // exposure level, and every limit rule and utilization under lpOrg's active rule for
        // lpTpForDd. It then sets a 20000 daily settlement limit and logs the new available limit;
        // nothing is asserted.
        try {
            init(lpUser);

            boolean sanity = sanityCheck(lpOrg);
            log("sanity on lporg="+sanity);
            
            boolean fiSanity = sanityCheck(fiOrg);
            log("sanity on fiorg="+fiSanity);

            double limit = getAvailableCreditLimit(lpTpForDd,spotDate);

            log("limit="+limit);

            boolean enabled = CreditUtilizationManagerC.getInstance().isCreditEnabled(lpOrg,lpTpForDd);

            log("enabled="+enabled);

            boolean isOrgLevel = CreditUtilC.isOrgLevelCredit(lpOrg,ddOrg);

            log("isOrgLevel="+isOrgLevel);

            CounterpartyCreditLimitRule cclr =
                 CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg,lpTpForDd);

            log("cclr="+cclr);

            // The counterparty rule's children are each cast to CreditLimitRule and their
            // utilizations listed.
            Collection<Rule> rules = cclr.getChildrenRules();

            for (Rule rule : rules) {
                CreditLimitRule clr = (CreditLimitRule) rule;
                log("clr limit="+clr.getLimitAmount()+",clr="+clr);

                Collection<CreditUtilization> creditUtils = clr.getCreditUtilizations();

                for (CreditUtilization cu : creditUtils) {
                    log("credit util limit amt="+cu.getLimitAmount()+",cu.getLimit="
                            +cu.getLimit()+",available="+cu.getAvailableMarginReserveAmount()+"cu="+cu);
                    // Reads utilizedPercentage by bean property name through commons-beanutils,
                    // which calls the matching getter on the utilization's class.
                    Object utilPercentage = PropertyUtils.getProperty(cu,"utilizedPercentage");
                    log("utilization percentage is "+utilPercentage);
                }
            }
            
            double newLimit = 20000;

            // The limit currency is read from the counterparty relationship and passed back, so
            // only the amount changes, to 20000.
            creditAdminSvc.setCreditLimit(lpOrg,lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, newLimit,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg,ddOrg,lpTpForDd));

            double checkLimit = getAvailableCreditLimit(lpTpForDd,spotDate);

            log("new limit set is "+checkLimit);
            

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }


     /**
     * Test fx swap available credit
     */
    public void testFXSwapAvailableCreditCheck() {
        // Sets 1000000 limits on both sides and checks EUR/USD swaps with legs dated spotDate and
        // spotDate plus 2 days. Under gross calculators a swap of 600000 per leg must fail and one
        // of 300000 must pass. If both legs count in full, 1200000 exceeds 1000000 while 600000
        // fits. Four loops over every supported aggregate methodology then vary the four booleans
        // given to prepareSwapTrade.
        try {
            init(fiUser);

            removeExistingCreditUtilizationEvents(fiOrg);
            removeExistingCreditUtilizationEvents(lpOrg);
            // set daily limit
            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);

            // set gross limit
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);

            // set daily limit
            setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);

            // set gross limit
            setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
            
            // method to call is checkMultiLegFXTradeCredit, it should either return null or a workflow message
            // with insufficient amount of credit, the message may not indicate the limit type.
            //Case 1 - gross daily and gross aggregate limits

            FXSwap trade = prepareSwapTrade(600000, 600000, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));

            // The check is run for lpLe and fiLe on the large swap; it must return a message with
            // at least one error.
            CreditWorkflowMessage cwm = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade, lpLe, fiLe);

            // assert a failure message should return
            assertNotNull(cwm);
            assertTrue(cwm.getErrors().size() > 0);
            log("cwm.errorCode="+cwm.getErrorCode());

            // smaller amount should pass the check
            FXSwap trade1 = prepareSwapTrade(300000, 300000, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));

            // Half the size per leg must pass and return null.
            CreditWorkflowMessage cwm1 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade1, lpLe, fiLe);
            assertNull(cwm1);

             // Case 2 - each supported aggregate netting methodology

            Collection<CreditUtilizationCalculator> aggCalcs =
                    CreditUtilC.getSupportedAggregateNettingMethodologies();

            // Only the gross notional calculator changes per iteration; the daily calculators stay
            // gross daily from the setup above.
            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                // set gross limit
                setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 1000000);

                // set gross limit
                setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 1000000);

                FXSwap trade2 = prepareSwapTrade(600000, 600000, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
                CreditWorkflowMessage cwm2 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade2, lpLe, fiLe);
                // isSameAs picks the expectation. Under the aggregate or gross aggregate
                // calculator the 600000 swap must fail with errors; under any other methodology it
                // must pass with null.
                if (!aggCalc.isSameAs(CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR) &&
                        !aggCalc.isSameAs(CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR)){
                    assertNull(cwm2);
                } else {
                    // assert a failure message should return
                   assertNotNull(cwm2);
                   assertTrue(cwm2.getErrors().size() > 0);
                   log("cwm.errorCode="+cwm2.getErrorCode());
                }

                FXSwap trade3 = prepareSwapTrade(300000, 300000, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
                CreditWorkflowMessage cwm3 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade3, lpLe, fiLe);
                // The 300000 swap must pass under every methodology.
                assertNull(cwm3);
            }

            // some netting - swap netting
            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                // set gross limit
                setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 1000000);

                // set gross limit
                setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 1000000);

                // The first two booleans are swapped to false and true relative to the previous
                // loop, and the expectations per calculator are unchanged.
                FXSwap trade2 = prepareSwapTrade(600000, 600000, false, true, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
                CreditWorkflowMessage cwm2 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade2, lpLe, fiLe);
                if (!aggCalc.isSameAs(CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR) &&
                        !aggCalc.isSameAs(CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR)){
                    assertNull(cwm2);
                } else {
                    // assert a failure message should return
                   assertNotNull(cwm2);
                   assertTrue(cwm2.getErrors().size() > 0);
                   log("cwm.errorCode="+cwm2.getErrorCode());
                }

                FXSwap trade3 = prepareSwapTrade(300000, 300000, false, true, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
                CreditWorkflowMessage cwm3 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade3, lpLe, fiLe);
                assertNull(cwm3);
            }

            // some netting - receive and pay
            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                // set gross limit
                setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 1000000);

                // set gross limit
                setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 1000000);

                // The third and fourth booleans are set to true, with the first two as in the
                // first loop.
                FXSwap trade2 = prepareSwapTrade(600000, 600000, true, false, true, true, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
                CreditWorkflowMessage cwm2 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade2, lpLe, fiLe);
                if (!aggCalc.isSameAs(CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR) &&
                        !aggCalc.isSameAs(CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR)){
                    assertNull(cwm2);
                } else {
                    // assert a failure message should return
                   assertNotNull(cwm2);
                   assertTrue(cwm2.getErrors().size() > 0);
                   log("cwm.errorCode="+cwm2.getErrorCode());
                }

                FXSwap trade3 = prepareSwapTrade(300000, 300000, true, false, true, true, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
                CreditWorkflowMessage cwm3 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade3, lpLe, fiLe);
                assertNull(cwm3);
            }

            // some netting & some gross netting
            for (CreditUtilizationCalculator aggCalc: aggCalcs) {
                // set gross limit
                setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 1000000);

                // set gross limit
                setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 1000000);

                // The second, third and fourth booleans are all true, with the same expectation
                // rule per calculator.
                FXSwap trade2 = prepareSwapTrade(600000, 600000, false, true, true, true, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
                CreditWorkflowMessage cwm2 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade2, lpLe, fiLe);
                if (!aggCalc.isSameAs(CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR) &&
                        !aggCalc.isSameAs(CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR)){
                    assertNull(cwm2);
                } else {
                    // assert a failure message should return
                   assertNotNull(cwm2);
                   assertTrue(cwm2.getErrors().size() > 0);
                   log("cwm.errorCode="+cwm2.getErrorCode());
                }

                // The small swap here uses false, true, false, false, the flags of the second loop
                // rather than those of the large swap above it.
                FXSwap trade3 = prepareSwapTrade(300000, 300000, false, true, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
                CreditWorkflowMessage cwm3 = CreditUtilizationManagerC.getInstance().checkMultiLegFXTradeCredit(trade3, lpLe, fiLe);
                assertNull(cwm3);
            }

        } catch (Exception e) {
            // After the failure, the finally block resets both sides to gross daily and gross
            // aggregate calculators with 1000000 limits, because the loops left the last
            // methodology in place.
            fail("testFXSwapAvailableCreditCheck",e);
        } finally {
            // set daily limit
            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);
            // set gross limit
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
            // set daily limit
            setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);
            // set gross limit
            setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
        }
    }
}
