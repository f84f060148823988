/*
 * Tests currency pair group exemption in the credit service. With an exemption group set on the
 * organisations, prequalified quote sizes must come back untouched and a trade's credit take must
 * leave the available limit unchanged. Without it, limits trim quotes and trades consume credit.
 * Cases cover a direct two-party relationship and maker/taker setups where both sides, only the
 * taker or only the maker use prime brokerage credit. Each test sets small limits, measures, then
 * restores large limits and clears exemptions in its finally block, because the organisations,
 * trading parties and services are shared state inherited from the parent class.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.currency.CurrencyPairGroupC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.Assert;

/**
 * This is comprehensive JUNIT for CurrencyPair Exemption Functionality
 *
 */
public class CreditLimitCurrencyPairExemptionPTestC extends CreditLimitServicePTestC {

    static String name = "Credit Limit Currency Pair exemption  Test";

    /**
     * Hands the test name on to the parent constructor; nothing else is prepared here, since each
     * test sets up its own state through init and the credit admin service.
     */
    public CreditLimitCurrencyPairExemptionPTestC(String name) {
        super(name);
    }

    /**
     * Checks EUR/USD prequalification between the LP and FI legal entities in three phases: no
     * exemption, where amounts must be trimmed; G7 exemption on both organisations, where amounts
     * must come back as quoted; exemption on the FI only, where amounts must be trimmed again. The
     * assertions therefore require the exemption on both sides, and they rely on EUR/USD being a
     * member of the group named G7.
     */
    public void testCurrencyPairExemptionFILPOnCreditPreQualification() {
        final Currency EUR = CurrencyFactory.getCurrency("EUR");
        final Currency USD = CurrencyFactory.getCurrency("USD");
        // Milliseconds to pause after each subscribe call before the available limit is queried.
        int SLEEP_TIME = 100;
        try {
            // Prepares the test context for the LP user before any credit settings are changed.
            init(this.lpUser);
            // Clears earlier utilization on both organisations so credit consumed by other tests
            // does not lower the amounts measured here.
            removeExistingCreditUtilizationEvents(this.lpOrg);
            removeExistingCreditUtilizationEvents(this.fiOrg);

            // Drops any leftover limit update subscriptions in both directions so the subscribe
            // calls below start from nothing.
            removeCreditLimitSubscriptions(this.lpLe, this.lpTpForFi);
            removeCreditLimitSubscriptions(this.fiLe, this.fiTpForLp);

            // Credit is switched on at two levels for each side, the organisation and its trading
            // party for the other side, so both credit lines take part in the checks below.
            this.creditAdminSvc.setCreditEnabled(this.lpOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.lpOrg, this.lpTpForFi, true);
            this.creditAdminSvc.setCreditEnabled(this.fiOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.fiOrg, this.fiTpForLp, true);

            // Setup Credit Limit
            this.creditAdminSvc.setCreditLimit(this.lpOrg, this.lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 200,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(this.lpOrg, this.fiOrg, this.lpTpForFi));
            // This and the previous call give both classifications a limit of 200 in the
            // counterparty's limit currency, far below the 100000 quote used below, so without an
            // exemption the returned amount has to differ from the quote.
            this.creditAdminSvc.setCreditLimit(this.lpOrg, this.lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 200,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(this.lpOrg, this.fiOrg, this.lpTpForFi));

            // Uses the EUR/USD spot date from CreditUtilC and falls back to the test's own
            // spotDate when that lookup returns null; when it succeeds the lookup runs twice.
            IdcDate eurUSDSpotDate = CreditUtilC.getSpotDate(EUR, USD) == null ? this.spotDate : CreditUtilC.getSpotDate(EUR, USD);

            // -------------------- validate available Credit...............
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.lpLe, this.fiLe, EUR, USD, true, true);
            // Pause so the new subscription is in place before limits are queried.
            Thread.sleep(SLEEP_TIME);

            // One-element arrays act as in/out parameters: the quoted size goes in and the call
            // writes the available amount back into element 0.
            double[] bidLimit = new double[]{100000.00};
            double[] offerLimit = new double[]{100000.00};
            // Copies of the quoted sizes, kept so the result can still be compared after the call
            // overwrites the arrays.
            double origBidLimit = bidLimit[0];
            double origOfferLimit = offerLimit[0];
            // Writes the bid and offer amounts that credit allows for EUR/USD between the two
            // legal entities on the spot date back into the arrays.
            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.lpLe, this.fiLe, eurUSDSpotDate, EUR, USD, true, bidLimit,
                    offerLimit, true);

            // Passes only if the bid amount changed: with 200 limits and no exemption the 100000
            // quote is expected to come back reduced, and the message prints both values for
            // diagnosis.
            Assert.assertEquals("The available bid limit for EUR/USD should be same as quote limits. bidLimit=" + bidLimit[0] + ",offerLimit=" + offerLimit[0], origBidLimit != bidLimit[0],
                    true);
            // Same check for the offer side, which must also differ from 100000.
            Assert.assertEquals("The available offer limit for EUR/USD should be same as quote limits.", origOfferLimit != offerLimit[0], true);

            // turn on currency pair group exemption on lp.
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.lpOrg, getCurrencyPairGroup("G7"));

            // -------------------- validate available Credit...............
            bidLimit = new double[]{100000.00};
            // New arrays reset to 100000, because the previous query overwrote the old ones.
            offerLimit = new double[]{100000.00};
            origBidLimit = bidLimit[0];
            origOfferLimit = offerLimit[0];

            // turn on currency pair group exemption on both lp and fi and check credit prequalification.
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.fiOrg, getCurrencyPairGroup("G7"));

            // Repeats the subscribe-and-wait step now that both organisations carry the G7
            // exemption.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.lpLe, this.fiLe, EUR, USD, true, true);
            Thread.sleep(SLEEP_TIME);

            // Both organisations are exempt, so the arrays are expected to keep their quoted
            // 100000.
            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.lpLe, this.fiLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit,
                    true);
            // Exact equality is required, so any trimming at all by either side's limit fails the
            // test.
            Assert.assertEquals("The available bid limit for EUR/USD should be same as quote limits.", origBidLimit == bidLimit[0], true);
            Assert.assertEquals("The available offer limit for EUR/USD should be same as quote limits.", origOfferLimit == offerLimit[0], true);

            // turn off currency pair group exemption on lp and check credit prequalification.

            bidLimit = new double[]{100000.00};
            // Arrays reset again before the last phase.
            offerLimit = new double[]{100000.00};
            origBidLimit = bidLimit[0];
            origOfferLimit = offerLimit[0];

            // turn off from lp..
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.lpOrg, null);

            // Only the FI organisation is exempt now, since the LP exemption was set to null just
            // above.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.lpLe, this.fiLe, EUR, USD, true, true);
            Thread.sleep(SLEEP_TIME);

            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.lpLe, this.fiLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit,
                    true);

            // Expects the amounts to be trimmed again, so the test requires that an exemption on
            // one side alone does not lift the LP's 200 limits.
            Assert.assertEquals("The available bid limit for EUR/USD should be same as quote limits.", origBidLimit != bidLimit[0], true);
            Assert.assertEquals("The available offer limit for EUR/USD should be same as quote limits.", origOfferLimit != offerLimit[0], true);

        } catch (Exception e) {
            // Reports any exception as a failure tagged with the test name; the finally block
            // still runs and restores the state.
            fail("testCurrencyPairExemptionFILPOnCreditPreQualification", e);
        } finally {
            // reset the state
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(this.lpLe, this.fiLe, EUR, USD, true, true);
            // Cleanup mirrors setup: subscriptions removed, credit left enabled, limits raised to
            // 1000000 daily and 2000000 gross so later tests are not blocked by the 200 limits,
            // then exemptions cleared.
            removeCreditLimitSubscriptions(this.lpLe, this.lpTpForFi);
            removeCreditLimitSubscriptions(this.fiLe, this.fiTpForLp);
            this.creditAdminSvc.setCreditEnabled(this.lpOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.lpOrg, this.lpTpForFi, true);
            this.creditAdminSvc.setCreditEnabled(this.fiOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.fiOrg, this.fiTpForLp, true);
            // Setup Credit Limit
            this.creditAdminSvc.setCreditLimit(this.lpOrg, this.lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(this.lpOrg, this.fiOrg, this.lpTpForFi));
            this.creditAdminSvc.setCreditLimit(this.lpOrg, this.lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(this.lpOrg, this.fiOrg, this.lpTpForFi));
            // Clears the exemption at organisation level and through the overload that also takes
            // a trading party, for both organisations, so neither form of exemption carries over.
            this.creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, lpTpForFi, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(fiOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(fiOrg, fiTpForLp, null);
        }
    }

    /**
     * Checks credit taking for a 1000 EUR/USD trade from the FI toward the LP. With the G7
     * exemption on both organisations, the take succeeds and the FI's available limit does not
     * move. After the exemptions are removed, a second take succeeds and lowers the limit by
     * exactly the trade amount.
     */
    public void testCurrencyPairExemptionFILPOnTrade() {
        final Currency EUR = CurrencyFactory.getCurrency("EUR");
        final Currency USD = CurrencyFactory.getCurrency("USD");
        int SLEEP_TIME = 100;
        try {
            // take credit with the TPs on no specified sides
            init(this.lpUser);
            // Removes prior utilization so the before and after readings reflect only this test's
            // trades.
            removeExistingCreditUtilizationEvents(this.lpOrg);
            removeExistingCreditUtilizationEvents(this.fiOrg);

            removeCreditLimitSubscriptions(this.lpLe, this.lpTpForFi);
            removeCreditLimitSubscriptions(this.fiLe, this.fiTpForLp);

            this.creditAdminSvc.setCreditEnabled(this.lpOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.lpOrg, this.lpTpForFi, true);
            this.creditAdminSvc.setCreditEnabled(this.fiOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.fiOrg, this.fiTpForLp, true);

            // Setup Credit Limit
            this.creditAdminSvc.setCreditLimit(this.lpOrg, this.lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 200,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(this.lpOrg, this.fiOrg, this.lpTpForFi));
            // Same 200 limits on the LP's line for the FI as in the prequalification test.
            this.creditAdminSvc.setCreditLimit(this.lpOrg, this.lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 200,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(this.lpOrg, this.fiOrg, this.lpTpForFi));

            // Exemption is turned on for both organisations before the first trade is placed.
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.lpOrg, getCurrencyPairGroup("G7"));
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.fiOrg, getCurrencyPairGroup("G7"));

            // Baseline available limit on the FI's trading party for the LP at the spot date.
            double limit0 = getAvailableCreditLimit(this.fiTpForLp, this.spotDate);
            log("credit limit  before take Credit : " + limit0);

            double tradeAmt = 1000;
            // Single-leg EUR/USD trade of 1000 priced at the first bid rate, booked for the FI
            // organisation against its trading party for the LP.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", this.fiOrg, this.fiTpForLp, this.bidRates[0], this.spotDate);
            // Takes credit for the trade; the returned workflow message carries the status checked
            // below.
            CreditWorkflowMessage cwm = this.creditMgr.takeCredit(trade, this.fiLe, this.lpOrg, this.fiTpForLp);
            // Waits three seconds so any utilization from the take is reflected before the limit
            // is read again.
            sleepFor(3000);

            double limit1 = getAvailableCreditLimit(this.fiTpForLp, this.spotDate);
            log("credit limit  after take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("success=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            // Exempt trade: the limit must stay within 0.00001 of the baseline. For example,
            // limit0 = 5000 requires limit1 to lie between 4999.99999 and 5000.00001.
            assertEquals("no credit amount was taken :", true, Math.abs(limit0 - limit1) < 0.00001);

            // now remove exemption and check credit take
            Thread.sleep(SLEEP_TIME);
            // Both exemptions are removed, with a short pause before and after so the change is in
            // effect before the next reading.
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.lpOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.fiOrg, null);
            Thread.sleep(SLEEP_TIME);

            // Fresh baseline for the non-exempt take, read after the exemption change.
            double limit2 = getAvailableCreditLimit(this.fiTpForLp, this.spotDate);
            log("credit limit  before take Credit : " + limit2);

            // Same trade shape as the first one, now without any exemption.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", this.fiOrg, this.fiTpForLp, this.bidRates[0], this.spotDate);
            // Second take on the same relationship; its status and effect on the limit are checked
            // below.
            CreditWorkflowMessage cwm1 = this.creditMgr.takeCredit(trade1, this.fiLe, this.lpOrg, this.fiTpForLp);
            sleepFor(3000);

            double limit3 = getAvailableCreditLimit(this.fiTpForLp, this.spotDate);
            log("credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            assertEquals("success=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.SUCCESS);
            // Requires the drop to equal the trade amount: limit2 = 5000 and limit3 = 4000 give
            // 5000 - 4000 - 1000 = 0, within the tolerance, while a drop of 999 or of nothing
            // fails.
            assertEquals("credit amount was taken :", true, Math.abs(limit2 - limit3 - tradeAmt) < 0.00001);
            // Checks the utilization events recorded for the non-exempt take; the exempt take is
            // not checked this way.
            validateCreditUtilizationEvents(cwm1);

        } catch (Exception e) {
            fail("testCurrencyPairExemptionFILPOnTrade", e);
        } finally {
            // reset the state
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(this.lpLe, this.fiLe, EUR, USD, true, true);
            // Same restore sequence as in the prequalification test: subscriptions, credit
            // enablement, large limits and cleared exemptions.
            removeCreditLimitSubscriptions(this.lpLe, this.lpTpForFi);
            removeCreditLimitSubscriptions(this.fiLe, this.fiTpForLp);
            this.creditAdminSvc.setCreditEnabled(this.lpOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.lpOrg, this.lpTpForFi, true);
            this.creditAdminSvc.setCreditEnabled(this.fiOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.fiOrg, this.fiTpForLp, true);
            // Setup Credit Limit
            this.creditAdminSvc.setCreditLimit(this.lpOrg, this.lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(this.lpOrg, this.fiOrg, this.lpTpForFi));
            this.creditAdminSvc.setCreditLimit(this.lpOrg, this.lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(this.lpOrg, this.fiOrg, this.lpTpForFi));
            this.creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, lpTpForFi, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(fiOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(fiOrg, fiTpForLp, null);
        }
    }

    /**
     * Checks USD/JPY prequalification between maker and taker when both use prime brokerage
     * credit. With limits of 1000 on every relationship, a 10000 quote must be trimmed. Once all
     * four organisations, including both prime brokers, carry the G7 exemption, a 100000 quote
     * must come back unchanged.
     */
    public void testCurrencyPairExemptionWithBothPBOnCreditPreQualification() {

        final Currency USD = CurrencyFactory.getCurrency("USD");
        final Currency JPY = CurrencyFactory.getCurrency("JPY");
        int SLEEP_TIME = 100;
        try {
            init(this.lpUser);
            // Utilization cleared on the maker, taker and both prime broker organisations.
            removeExistingCreditUtilizationEvents(this.makerOrg);
            removeExistingCreditUtilizationEvents(this.takerOrg);
            removeExistingCreditUtilizationEvents(this.takerPbOrg);
            removeExistingCreditUtilizationEvents(this.makerPbOrg);

            // Credit is enabled for the taker, the maker and the taker's prime broker; the maker's
            // prime broker organisation is not enabled here.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, true);

            // Trading-party credit is enabled on the taker's lines to the maker and to its prime
            // broker, the prime broker's lines to the maker and the taker, and the maker's line to
            // the taker.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForTaker, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, true);

            // make taker and maker have Prime brokers
            setupBothPBs();

            // setCalcAndLimit pairs each classification with a calculator, gross notional with the
            // gross aggregate calculator and daily settlement with the gross daily calculator, all
            // at a limit of 1000, across the maker, taker and prime broker relationships.
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            // Three-second pause after the limit changes before anything is measured.
            sleepFor(3000);

            // Despite the variable name, this holds the USD/JPY spot date, falling back to
            // spotDate when the lookup returns null.
            IdcDate eurUSDSpotDate = CreditUtilC.getSpotDate(USD, JPY) == null ? this.spotDate : CreditUtilC.getSpotDate(USD, JPY);

            // -------------------- validate available Credit...............
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, USD, JPY, true, true);
            // Wait for the USD/JPY subscription to be in place.
            Thread.sleep(SLEEP_TIME);

            // Quoted 10000, ten times the 1000 limits, so trimming is expected while no exemption
            // is set.
            double[] bidLimit = new double[]{10000.0};
            double[] offerLimit = new double[]{10000.0};
            double origBidLimit = bidLimit[0];
            double origOfferLimit = offerLimit[0];
            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.makerLe, this.takerLe, eurUSDSpotDate, USD, JPY, true, bidLimit, offerLimit,
                    true);
            // the limit should be less than the quote since both firms have prime brokers
            Assert.assertEquals(
                    "The available bid limit for USD/JPY should be less than quote limits. provisionedBidLimit=" + bidLimit[0] + ",origBidLimit=" + origBidLimit, origBidLimit != bidLimit[0],
                    true);
            // The offer side must also differ from the quoted 10000.
            Assert.assertEquals("The available offer limit for EUR/USD should be less than quote limits. provisionedOfferLimit=" + offerLimit[0] + ",origOfferLimit=" + origOfferLimit,
                    origOfferLimit != offerLimit[0], true);

            // Group fetched once and applied to all four organisations, prime brokers included.
            CurrencyPairGroup g7 = getCurrencyPairGroup("G7");
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, g7);

            // Re-subscribe and wait now that the exemptions have changed.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, USD, JPY, true, true);
            Thread.sleep(SLEEP_TIME);

            // Larger 100000 quote for the exempt phase; an exempt query is expected to return it
            // as is despite the 1000 limits.
            bidLimit = new double[]{100000.00};
            offerLimit = new double[]{100000.00};
            origBidLimit = bidLimit[0];
            origOfferLimit = offerLimit[0];
            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.makerLe, this.takerLe, eurUSDSpotDate, USD, JPY, true, bidLimit, offerLimit,
                    true);
            // with the exemption the limits should stay as quoted
            Assert.assertEquals("The available bid limit for USD/JPY should be same as quote limits.", origBidLimit == bidLimit[0], true);
            // Both sides must equal their quotes exactly.
            Assert.assertEquals("The available offer limit for USD/JPY should be same as quote limits.", origOfferLimit == offerLimit[0], true);

        } catch (Exception e) {
            // Reports any exception as a failure tagged with the test name before cleanup runs.
            fail("testCurrencyPairExemptionWithBothPBOnCreditPreQualification", e);
        } finally {

            // Unsubscribes the USD/JPY limit updates that this test subscribed to.
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, USD, JPY, true, true);

            // reset the state
            removeCreditLimitSubscriptions(this.makerLe, this.makerTpForTaker);
            removeCreditLimitSubscriptions(this.takerLe, this.takerTpForMaker);

            // Limits raised to 20000000 on every relationship so later tests are not held back by
            // the 1000 limits.
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);

            // Exemptions cleared on all four organisations; the prime brokerage flags set by
            // setupBothPBs are left in place.
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, null);

        }
    }

    /**
     * Takes bilateral credit for a 1000 EUR/USD trade between the taker and maker while both use
     * prime brokerage. With all four organisations exempt, the available bilateral limit must not
     * change. Without exemptions, the second take must lower it by some amount.
     */
    public void testCurrencyPairExemptionWithBothPBOnTrade() {

        // take credit with the TPs on no specified sides
        final Currency USD = CurrencyFactory.getCurrency("USD");
        // USD and JPY appear only in the unsubscribe call in the finally block; the trades below
        // are EUR/USD.
        final Currency JPY = CurrencyFactory.getCurrency("JPY");
        int SLEEP_TIME = 100;
        try {
            // Prepares the context for the LP user, as the other tests do.
            init(this.lpUser);
            removeExistingCreditUtilizationEvents(this.makerOrg);
            removeExistingCreditUtilizationEvents(this.takerOrg);
            removeExistingCreditUtilizationEvents(this.takerPbOrg);
            removeExistingCreditUtilizationEvents(this.makerPbOrg);

            this.creditAdminSvc.setCreditEnabled(this.takerOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, true);

            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForTaker, true);

            // Maker's trading party for the taker is enabled as well, so credit is active on both
            // directions of the bilateral relationship.
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, true);

            // make taker and maker have Prime brokers
            setupBothPBs();

            // Same 1000 limits and calculator pairing as the prime broker prequalification test.
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            sleepFor(3000);

            // Exemption set on all four organisations before the first trade.
            CurrencyPairGroup g7 = getCurrencyPairGroup("G7");
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, g7);

            // *******************************************************************************
            // This part of the test just set the exemption on both firms and see if credit
            // taking is successful.
            // *******************************************************************************

            double limit0 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimit(this.takerLe, this.makerLe, this.spotDate);
            log("credit limit  before take Credit : " + limit0);

            double tradeAmt = 1000;
            // Trade booked for the taker organisation against its trading party for the maker,
            // priced at the first bid rate.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", this.takerOrg, this.takerTpForMaker, this.bidRates[0], this.spotDate);
            // Bilateral take between the taker and maker legal entities; unlike takeCredit, it
            // takes no trading party or organisation argument.
            CreditWorkflowMessage cwm = this.creditMgr.takeBilateralCredit(this.takerLe, this.makerLe, trade);
            sleepFor(3000);

            // Available bilateral limit read again for the same pair of legal entities and date as
            // the baseline.
            double limit1 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimit(this.takerLe, this.makerLe, this.spotDate);
            log("credit limit  after take Credit : " + limit1 + " success : " + cwm.getStatus());
            assertEquals("success=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            // Exempt take: the limit must stay within 0.00001 of the baseline.
            assertEquals("no credit amount was taken :", true, Math.abs(limit0 - limit1) < 0.00001);

            // *******************************************************************************
            // This part of the test removes the exemption on both firms and see if credit
            // taking is successful.
            // *******************************************************************************

            // now remove exemption and check credit take
            Thread.sleep(SLEEP_TIME);
            // All four exemptions removed, between two short pauses.
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, null);
            Thread.sleep(SLEEP_TIME);

            // Baseline for the non-exempt take.
            double limit2 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimit(this.takerLe, this.makerLe, this.spotDate);
            log("credit limit  before take Credit : " + limit2);

            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", this.takerOrg, this.takerTpForMaker, this.bidRates[0], this.spotDate);
            // Same bilateral take as before, now without exemptions.
            CreditWorkflowMessage cwm1 = this.creditMgr.takeBilateralCredit(this.takerLe, this.makerLe, trade1);
            sleepFor(3000);

            double limit3 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimit(this.takerLe, this.makerLe, this.spotDate);
            log("credit limit  after take Credit : " + limit3 + " success : " + cwm1.getStatus());
            assertEquals("success=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.SUCCESS);
            // Requires only some movement greater than 0.00001, not a drop of exactly the trade
            // amount as in the two-party trade test.
            assertEquals("credit amount was taken :", true, Math.abs(limit2 - limit3) > 0.00001);

        } catch (Exception e) {
            fail("testCurrencyPairExemptionWithBothPBOnTrade", e);
        } finally {

            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, USD, JPY, true, true);

            // reset the state
            removeCreditLimitSubscriptions(this.makerLe, this.makerTpForTaker);
            removeCreditLimitSubscriptions(this.takerLe, this.takerTpForMaker);

            // Same 20000000 restore as the prime broker prequalification test, followed by
            // clearing the exemptions.
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);

            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, null);
        }
    }

    /**
     * Checks EUR/USD prequalification when only the taker uses prime brokerage. Without exemption,
     * both sides must be trimmed. With the G7 exemption on all four organisations, a 10000 quote
     * must come back as is.
     */
    public void testCurrencyPairExemptionWithTakerPBOnlyOnCreditPreQualification() {

        final Currency EUR = CurrencyFactory.getCurrency("EUR");
        final Currency USD = CurrencyFactory.getCurrency("USD");

        int SLEEP_TIME = 100;
        try {
            init(this.lpUser);
            removeExistingCreditUtilizationEvents(this.makerOrg);
            removeExistingCreditUtilizationEvents(this.takerOrg);
            removeExistingCreditUtilizationEvents(this.takerPbOrg);
            removeExistingCreditUtilizationEvents(this.makerPbOrg);

            this.creditAdminSvc.setCreditEnabled(this.takerOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, true);

            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForTaker, true);

            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, true);

            // Flags the taker's trading party as using prime brokerage and clears the flag on the
            // maker's.
            setupTakerPBOnly();

            // The same ten 1000 limits as in the other prime broker tests are applied, including
            // the maker's line to its prime broker.
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            sleepFor(3000);

            IdcDate eurUSDSpotDate = CreditUtilC.getSpotDate(EUR, USD) == null ? this.spotDate : CreditUtilC.getSpotDate(EUR, USD);

            // -------------------- validate available Credit...............
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, EUR, USD, true, true);
            Thread.sleep(SLEEP_TIME);

            // Bid and offer start from different quotes, 1000000 and 100000; both are far above
            // the 1000 limits, so each is expected to be trimmed.
            double[] bidLimit = new double[]{1000000.0};
            double[] offerLimit = new double[]{100000.0};
            double origBidLimit = bidLimit[0];
            double origOfferLimit = offerLimit[0];
            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.makerLe, this.takerLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit,
                    true);
            // the limit should be less than the quote since taker has prime brokers
            Assert.assertEquals(
                    "The available bid limit for EUR/USD should be same as quote limits. provisionedBidLimit=" + bidLimit[0] + ",origBidLimit=" + origBidLimit, origBidLimit != bidLimit[0],
                    true);
            Assert.assertEquals("The available offer limit for EUR/USD should be same as quote limits. provisionedOfferLimit=" + offerLimit[0] + ",origOfferLimit=" + origOfferLimit,
                    origOfferLimit != offerLimit[0], true);
            // Group fetched once and set on all four organisations.
            CurrencyPairGroup g7 = getCurrencyPairGroup("G7");
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, g7);

            // Re-subscribe and wait after the exemption change, before the second query.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, EUR, USD, true, true);
            Thread.sleep(SLEEP_TIME);

            // 10000 quotes for the exempt phase, expected to come back unchanged.
            bidLimit = new double[]{10000.0};
            offerLimit = new double[]{10000.0};
            origBidLimit = bidLimit[0];
            origOfferLimit = offerLimit[0];
            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.makerLe, this.takerLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit,
                    true);
            // with the exemption the limits should stay as quoted
            Assert.assertEquals("The available bid limit for EUR/USD should be same as quote limits.", origBidLimit == bidLimit[0], true);
            Assert.assertEquals("The available offer limit for EUR/USD should be same as quote limits.", origOfferLimit == offerLimit[0], true);

        } catch (Exception e) {
            fail("testCurrencyPairExemptionWithTakerPBOnlyOnCreditPreQualification", e);
        } finally {

            // Unsubscribes the EUR/USD limit updates subscribed to above.
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, EUR, USD, true, true);

            // reset the state
            removeCreditLimitSubscriptions(this.makerLe, this.makerTpForTaker);
            removeCreditLimitSubscriptions(this.takerLe, this.takerTpForMaker);

            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);

            // Turns the maker's prime brokerage flag back on through setupBothPBs, undoing the
            // taker-only setup of this test.
            setupBothPBs();
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, null);
        }
    }

    /**
     * Runs the same two-phase EUR/USD prequalification check with only the maker using prime
     * brokerage. The quotes are 10000 in both phases, and the pauses last a full second.
     */
    public void testCurrencyPairExemptionWithMakerPBOnly() {

        final Currency EUR = CurrencyFactory.getCurrency("EUR");
        final Currency USD = CurrencyFactory.getCurrency("USD");
        // Longer 1000 ms pause than the other tests use.
        int SLEEP_TIME = 1000;
        try {
            init(this.lpUser);
            removeExistingCreditUtilizationEvents(this.makerOrg);
            removeExistingCreditUtilizationEvents(this.takerOrg);
            removeExistingCreditUtilizationEvents(this.takerPbOrg);
            removeExistingCreditUtilizationEvents(this.makerPbOrg);

            this.creditAdminSvc.setCreditEnabled(this.takerOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, true);

            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForTaker, true);

            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, true);

            // Flags the maker's trading party for prime brokerage and clears the flag on the
            // taker's.
            setupMakerPBOnly();

            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000);
            sleepFor(3000);

            IdcDate eurUSDSpotDate = CreditUtilC.getSpotDate(EUR, USD) == null ? this.spotDate : CreditUtilC.getSpotDate(EUR, USD);

            // -------------------- validate available Credit...............
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, EUR, USD, true, true);
            Thread.sleep(SLEEP_TIME);

            double[] bidLimit = new double[]{10000.0};
            double[] offerLimit = new double[]{10000.0};
            double origBidLimit = bidLimit[0];
            double origOfferLimit = offerLimit[0];
            // Without exemption, the maker's prime broker path is expected to trim both 10000
            // quotes.
            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.makerLe, this.takerLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit,
                    true);
            // the limit should be less than the quote since maker has prime brokers
            Assert.assertEquals(
                    "The available bid limit for EUR/USD should be same as quote limits. provisionedBidLimit=" + bidLimit[0] + ",origBidLimit=" + origBidLimit, origBidLimit != bidLimit[0],
                    true);
            Assert.assertEquals("The available offer limit for EUR/USD should be same as quote limits. provisionedOfferLimit=" + offerLimit[0] + ",origOfferLimit=" + origOfferLimit,
                    origOfferLimit != offerLimit[0], true);
            CurrencyPairGroup g7 = getCurrencyPairGroup("G7");
            // Exemption applied to all four organisations, both prime brokers included.
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, g7);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, g7);

            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, EUR, USD, true, true);
            Thread.sleep(SLEEP_TIME);

            bidLimit = new double[]{10000.0};
            offerLimit = new double[]{10000.0};
            origBidLimit = bidLimit[0];
            origOfferLimit = offerLimit[0];
            // Exempt query; both arrays must still hold 10000 afterwards.
            CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.makerLe, this.takerLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit,
                    true);
            // with the exemption the limits should stay as quoted
            Assert.assertEquals("The available bid limit for EUR/USD should be same as quote limits.", origBidLimit == bidLimit[0], true);
            Assert.assertEquals("The available offer limit for EUR/USD should be same as quote limits.", origOfferLimit == offerLimit[0], true);

        } catch (Exception e) {
            fail("testCurrencyPairExemptionWithMakerPBOnlyOnCreditPreQualification", e);
        } finally {

            // Unsubscribes the EUR/USD updates before the rest of the cleanup.
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(this.makerLe, this.takerLe, EUR, USD, true, true);

            // reset the state
            removeCreditLimitSubscriptions(this.makerLe, this.makerTpForTaker);
            removeCreditLimitSubscriptions(this.takerLe, this.takerTpForMaker);

            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 20000000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);

            // Restores both prime brokerage flags after the maker-only setup.
            setupBothPBs();
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.takerPbOrg, null);
            this.creditAdminSvc.setCurrencyPairGroupExemption(this.makerPbOrg, null);
        }
    }

    /**
     * Makes both the taker's trading party for the maker and the maker's trading party for the
     * taker use prime brokerage credit. It writes through a unit of work only when the CreditUtilC
     * lookup does not already find a credit prime broker for both.
     */
    protected void setupBothPBs() {

        // Early exit avoids a database write when the state already matches; the check goes
        // through the prime broker lookup rather than reading the flag that is set below.
        if (CreditUtilC.getCreditPrimeBrokerTradingparty(this.takerTpForMaker) != null && CreditUtilC.getCreditPrimeBrokerTradingparty(this.makerTpForTaker) != null) {
            return;
        }

        // Fresh unit of work from the persistence session; nothing is written until commit.
        UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
        // If TradingPartyC is read-only in this unit of work, EclipseLink neither clones nor
        // writes its objects, so removing it from the read-only set lets the flag changes below be
        // committed.
        uow.removeReadOnlyClass(TradingPartyC.class);
        // registerObject returns the working copy; the flag must be set on that copy, because the
        // unit of work does not track changes to the original fixture object.
        TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(this.takerTpForMaker);
        registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
        TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(this.makerTpForTaker);
        registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
        // Commit writes both flag changes together.
        uow.commit();
    }

    /**
     * Sets the taker's trading party to use prime brokerage and the maker's not to, skipping the
     * write when the lookup already shows that arrangement.
     */
    protected void setupTakerPBOnly() {

        // Skip condition: the taker has a credit prime broker and the maker has none.
        if (CreditUtilC.getCreditPrimeBrokerTradingparty(this.takerTpForMaker) != null && CreditUtilC.getCreditPrimeBrokerTradingparty(this.makerTpForTaker) == null) {
            return;
        }

        UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
        TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(this.takerTpForMaker);
        registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
        TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(this.makerTpForTaker);
        // Maker's flag is explicitly cleared, undoing what setupBothPBs set.
        registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
        uow.commit();
    }

    /**
     * Sets the maker's trading party to use prime brokerage and the taker's not to, skipping the
     * write when the lookup already shows that arrangement.
     */
    protected void setupMakerPBOnly() {

        // Skip condition: the taker has no credit prime broker and the maker has one.
        if (CreditUtilC.getCreditPrimeBrokerTradingparty(this.takerTpForMaker) == null && CreditUtilC.getCreditPrimeBrokerTradingparty(this.makerTpForTaker) != null) {
            return;
        }

        UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
        TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(this.takerTpForMaker);
        // Taker's flag is explicitly cleared, undoing what setupBothPBs set.
        registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
        TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(this.makerTpForTaker);
        registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
        uow.commit();
    }

    /**
     * Looks up a currency pair group by short name in the reference data cache; every test here
     * passes G7. The result of the generic entity lookup is cast to CurrencyPairGroup.
     */
    protected CurrencyPairGroup getCurrencyPairGroup(String name) {
        return (CurrencyPairGroup) ReferenceDataCacheC.getInstance().getEntityByShortName(name, CurrencyPairGroupC.class, null, null);
    }

}
