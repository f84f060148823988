/*
 * Exercises CurrencyPositionCollection dealing-limit calculations while a currency margin template
 * is attached to the gross notional limit. setUp installs limits for the lpOrg/lpTpForDd
 * relationship, builds and commits a template with per-currency leverage factors, and attaches it;
 * tearDown detaches it again. Every test links a collection to the aggregate credit utilization
 * and requests an FXDealingLimit for a currency pair. It then books both legs of a trade sized at
 * the bid or offer limit, and asserts that the limit amount minus the resulting exposure lies
 * within a small tolerance of zero. The collection, the rate map and every booked amount carry
 * over between steps inside a test, so the order of bookings, offsets and recomputations decides
 * what each limit sees.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CurrencyMargin;
import com.galtaren.finance.creditLimit.CurrencyMarginC;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.CurrencyPositionCollectionC;
import com.galtaren.finance.creditLimit.Margin;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.MarginTemplateC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Test case whose fixtures are all declared in CreditLimitServicePTestC rather than here. These
 * include lpOrg, lpTpForDd, lpLe, lpUser, tradeDate, spotDate, staticMds and creditAdminSvc, the
 * classification and calculator constants, and helpers such as init, log and setCalcAndLimit.
 */
public class CurrencyPositionCollectionMarginTemplateTestC extends
        CreditLimitServicePTestC {

    static String name = "Credit Limit Currency Position Collection using Margin Template Test";

    /**
     * Common multiplier applied to the per-currency factor in every addCurrencyAmount call of this
     * class. At 1.0 the factors actually passed are exactly 5, 10 and 20.
     */
    static double leverageFactor = 1.0;

    /**
     * Factor passed with every EUR and GBP leg, giving 1.0 * 5 = 5.0. These per-currency values go
     * straight to addCurrencyAmount and are independent of the leverage factors stored in the
     * template built in setUp.
     */
    private static double EUR_GBP_LeverageFactor = 5;

    /**
     * Factor passed with USD legs, giving 10.0 after the common multiplier.
     */
    private static double USD_LeverageFactor = 10;

    /**
     * One factor shared by CHF and JPY legs, giving 20.0 after the common multiplier.
     */
    private static double CHF_JPY_LeverageFactor = 20;

    /**
     * JUnit 3 constructor taking the test name; it only hands the name to the base test case.
     */
    public CurrencyPositionCollectionMarginTemplateTestC(String name) {
        super(name);
    }

    /**
     * Lets the class be launched as a plain Java program by running whatever suite() returns with
     * JUnit's text runner.
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public static Test suite() {
        TestSuite suite = new TestSuite();
        return suite;
    }

    /**
     * The base setUp runs before anything else, because every later step in this method works on
     * inherited fixtures such as lpOrg, lpTpForDd and creditAdminSvc.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Existing credit utilization events for lpOrg are removed before the limits are reset, so
        // the limits below are applied to an organisation with no recorded utilization events.
        removeExistingCreditUtilizationEvents(lpOrg);
        // Gross notional limit of 100,000,000 with the aggregate calculator. The first test uses
        // this same figure as its limitAmt, while the other tests pass 100,000 to the collection
        // instead.
        setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION,
                AGGREGATE_LIMIT_CALCULATOR, 100000000.0);
        // Daily settlement limit of 1,000,000, set with a null calculator argument.
        setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION,
                null, 1000000.0);

        // The template is persisted through an EclipseLink unit of work: objects registered in it
        // are written when commit is called.
        UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
        MarginTemplate template = new MarginTemplateC();
        // Appending the current time in milliseconds gives each setUp run a different short name
        // for its template.
        template.setShortName("TestCCyMargin-" + System.currentTimeMillis());
        template.setLongName("Test currencies template");
        // registerObject returns the unit of work's working copy, and the local reference is
        // replaced with it. The margins added below therefore attach to the registered copy, which
        // is the object the commit writes.
        template = (MarginTemplate) uow.registerObject(template);

        // Three currency margins follow, each holding a single currency: EUR at leverage 10, USD
        // at 15 and GBP at 20. JPY and CHF, which several tests book positions in, receive no
        // margin in this template.
        CurrencyMargin margin = new CurrencyMarginC();
        margin.setLeverageFactor(10d);
        margin.addCurrency(CurrencyFactory.getCurrency("EUR"));
        // The cast lets the CurrencyMargin be handed to addMargin, which takes the Margin type.
        template.addMargin((Margin) margin);

        // The local variable is reused, but each CurrencyMarginC is a new object, so the margin
        // already added for EUR is not altered by the USD settings.
        margin = new CurrencyMarginC();
        margin.setLeverageFactor(15d);
        margin.addCurrency(CurrencyFactory.getCurrency("USD"));
        template.addMargin((Margin) margin);

        margin = new CurrencyMarginC();
        margin.setLeverageFactor(20d);
        margin.addCurrency(CurrencyFactory.getCurrency("GBP"));
        template.addMargin((Margin) margin);

        // The commit comes before the template is attached below, so the service is given a
        // template the unit of work has already written.
        uow.commit();
        // Attaches the committed working copy to the lpOrg/lpTpForDd relationship for the gross
        // notional classification only.
        creditAdminSvc.setMarginTemplate(lpOrg, lpTpForDd,
                CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, template);

    }

    @Override
    public void tearDown() {
        // Base teardown runs first. The template is then detached by setting it to null for the
        // same relationship and classification, undoing the attachment made in setUp.
        super.tearDown();
        creditAdminSvc.setMarginTemplate(lpOrg, lpTpForDd,
                CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, null);
    }

    /**
     * Gross-limit case starting with no positions. The bid and the offer are each checked on a
     * freshly built collection with a freshly fetched utilization, so the offer step never sees
     * the bid trade.
     */
    public void testCurrencyPositionCollectionForAggregateGrossLimitNoCcyAdded() {
        try {
            // Every test calls init with lpUser first, before any collection is built or queried.
            init(lpUser);
            // Equals the 100,000,000 gross notional limit installed in setUp. The figure is passed
            // to each limit request and is also the base of the available-amount check.
            double limitAmt = 100000000.0;

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency usd = CurrencyFactory.getCurrency("USD");
            // Empty collection of aggregate.
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            // Links the collection to the aggregate utilization of lpLe against lpTpForDd on
            // tradeDate. The next line sets tradeDate as the base date; both are in place before
            // any amount is booked or queried.
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe,
                    lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);

            // One map instance is handed to every collection call in this test. Anything a call
            // stores in it therefore carries over to the following calls.
            Map rateMap = new HashMap();
            boolean isMaker = true;
            // Sign applied to every trade leg: +1 when isMaker is true, -1 when false. With +1, a
            // 50,000 bid limit is booked as +50,000 EUR and -gbpAmt GBP; the offer books the
            // mirror image.
            int multiple = isMaker ? 1 : -1;

            // Net amounts are computed first, with USD as the currency argument, and passed into
            // getNetReceivableDealingLimit. The array reflects the positions only as of this call.
            double[] netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            // EUR/GBP dealing limit at spotDate against limitAmt. The cast to FXDealingLimit gives
            // access to getBidLimit and getOfferLimit.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);
            // The bid limit is treated as a EUR amount: it is booked on the EUR leg and converted
            // with eur as the source currency.
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            // GBP leg of the trade. The EUR/GBP spot rate from staticMds converts the EUR bid
            // limit, so both legs are equal in value at that rate.
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpBidLimit, eur);
            // Books the bid trade at spotDate, with EUR taking the sign of multiple and GBP the
            // opposite sign. In this gross family the final flag is true on the EUR leg and false
            // on the GBP leg, whereas the netting families pass true on both legs.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit,
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), false);

            // Net amounts must be recomputed here, because the earlier array predates the two legs
            // just booked. Reusing it would request the limit as if no trade had happened.
            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);

            // This after-trade limit is only logged; the assertion below checks the exposure
            // through getNetReceivableAmount instead.
            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);
            // Available amount equals limitAmt minus the net receivable in USD, using the same
            // rate map with flags true and false. Example: a 100,000,000 limit and a net
            // receivable of 99,999,950 give 50, which passes the check below.
            double availableLimitAfterBid = limitAmt
                    - pos.getNetReceivableAmount(usd, staticMds, rateMap,
                            true, false);
            log("Available amount after bid=" + availableLimitAfterBid);
            // Compares the boolean |available| < 100 with true, and the message carries the actual
            // value. JUnit assertion failures are Errors, so they pass through the
            // catch(Exception) block below unchanged.
            assertEquals(
                    "Available should be close to zero. availableLimitAfterBid="
                            + availableLimitAfterBid, Math
                            .abs(availableLimitAfterBid) < 100,
                    true);

            //	Now try with offer limit.
            pos = new CurrencyPositionCollectionC();
            // The offer check uses a new collection with a freshly fetched aggregate utilization
            // and the same base date. The bid trade booked above plays no part in it.
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe,
                    lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);

            // Net amounts of the new, still-empty collection are computed before the offer limit
            // is requested.
            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            // Offer side of the same limit object type, again treated as a EUR amount when the GBP
            // leg is derived below.
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpOfferLimit, eur);
            // The offer trade mirrors the bid: with multiple 1 the EUR leg is negative and the GBP
            // leg positive. The final flag is now false on the EUR leg and true on the GBP leg.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), false);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            // Recomputed so that the net amounts include both legs of the offer trade.
            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos=" + pos);
            // Same available check as after the bid, now on the offer collection. Only the
            // magnitude is compared, so a result of -80 passes just as +80 would.
            double availableLimitAfterOffer = limitAmt
                    - pos.getNetReceivableAmount(usd, staticMds, rateMap,
                            true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterOffer="
                            + availableLimitAfterOffer, Math
                            .abs(availableLimitAfterOffer) < 100,
                    true);
        }
        catch (Exception e) {
            // Any Exception is printed and then turned into a test failure via fail(). Setup,
            // lookup or calculation exceptions therefore surface as failures rather than as JUnit
            // errors.
            e.printStackTrace();
            fail();
        }

    }
    
    /**
     * Daily-aggregate netting case starting with no positions. Unlike the gross case, a single
     * collection is used throughout: the bid trade is booked and checked, then offset before the
     * offer limit is requested.
     */
    public void testCurrencyPositionCollForAggregateLimitMarginNoCcyAdded(){
            try {
                init(lpUser);
                // A limit of 100,000, well below the 100,000,000 gross limit set in setUp. Both
                // the dealing limits and the available check are measured against this figure.
                double limitAmt = 100000;

                Currency eur = CurrencyFactory.getCurrency("EUR");
                Currency gbp = CurrencyFactory.getCurrency("GBP");
                Currency usd = CurrencyFactory.getCurrency("USD");
                // Empty collection of aggregate.
                CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
                // The utilization is fetched once into cu and linked to the collection before the
                // base date and the flags are set.
                CreditUtilization cu = getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate);
                pos.setCreditUtilization(cu);
                pos.setBaseDate(tradeDate);
                // Daily aggregation and netting are both switched on; the gross-limit tests do not
                // set either flag.
                pos.setDailyAggregate(true);
                pos.setNetting(true);

                Map rateMap = new HashMap();
    			boolean isMaker = true;
    			int multiple = isMaker ? 1 : -1;
                
                // Net amounts of the still-empty collection, fed into the first limit request.
                double[] netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
                FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                        .getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
                log("eurGbpLimit=" + eurGbpLimit + ",pos="+pos);
                double eurGbpBidLimit = eurGbpLimit.getBidLimit();
                double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpBidLimit, eur);
                // Books the bid trade, +bid EUR and -gbpAmt GBP for multiple 1, with the final
                // flag true on both legs.
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
                
                // Refreshed after the bid trade, so the next limit request and the exposure check
                // see both new legs.
                netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
                
                FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos
                .getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
                log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos="+pos);
                // Available amount after the bid must be within 100 of zero. The bid trade is
                // therefore expected to use almost the whole 100,000.
                double availableLimitAfterBid = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
                log("Available amount after bid=" + availableLimitAfterBid);
                assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
                        .abs(availableLimitAfterBid) < 100, true);
                
                //	Now try with offer limit.
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit), eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
                // Together with the line above, books the exact negation of both bid legs: -bid
                // EUR and +gbpAmt GBP. The offer limit below is therefore computed with the bid
                // trade offset rather than stacked on top of it.
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
                
                // Net amounts after the offset, used for the offer limit request.
                netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
                FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                        .getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
                double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
                // GBP amount for the offer, converted from the EUR offer limit at the EUR/GBP spot
                // rate in the same way as for the bid.
                double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpOfferLimit, eur);
                // Offer trade: -offer EUR and +gbpAmt1 GBP for multiple 1, both legs with the
                // final flag true.
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit), eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
                
                netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
                FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
                .getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
                log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="+pos);
                // After the offer, the available amount must again lie within 100 of zero.
                double availableLimitAfterOffer = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
                log("Available amount after offer=" + availableLimitAfterOffer);
                assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
                        .abs(availableLimitAfterOffer) < 100, true);
            } catch (Exception e) {
            	e.printStackTrace();
            	fail();
            } 
    }

    /**
     * Case with no starting positions, daily aggregation off and netting on. Limits come from
     * getNetAmountDealingLimit, which takes no precomputed net-amount array, so this family never
     * calls getNetAmounts.
     */
    public void testCurrencyPositionCollectionForNOPMarginNoCcyAdded() {
        try {
            init(lpUser);
            double limitAmt = 100000;

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency usd = CurrencyFactory.getCurrency("USD");
            boolean isMaker = true;
            int multiple = isMaker?1:-1;
            // Empty collection of aggregate.
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe,
                    lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            // Daily aggregation is explicitly off and netting on; this flag pair separates this
            // family from the daily-aggregate tests.
            pos.setDailyAggregate(false);
            pos.setNetting(true);

            Map rateMap = new HashMap();
            // No net-amount array is passed. The limit is requested from the collection's current
            // positions, with USD, staticMds, spotDate, the shared rate map and isMaker.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpBidLimit, eur);
            // Bid trade: +bid EUR and -gbpAmt GBP for multiple 1, both legs flagged true.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit,
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            // The limit after the bid is requested again, but it is only logged.
            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);
            // Exposure here comes from getNetAmount rather than getNetReceivableAmount, with flags
            // true and false; the result must be within 100 of the limit.
            double availableLimitAfterBid = limitAmt
                    - pos.getNetAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterBid="
                            + availableLimitAfterBid, Math
                            .abs(availableLimitAfterBid) < 100,
                    true);

            // Negates both bid legs before the offer limit is requested, so the offer is measured
            // with the bid trade offset.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            // Offer limit taken on the offset position.
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpOfferLimit, eur);
            // Offer trade: -offer EUR and +gbpAmt1 GBP for multiple 1.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="
                    + pos);
            // Available amount after the offer, again through getNetAmount, must lie within 100 of
            // zero.
            double availableLimitAfterOffer = limitAmt
                    - pos.getNetAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterOffer="
                            + availableLimitAfterOffer, Math
                            .abs(availableLimitAfterOffer) < 100,
                    true);
        }
        catch (Exception e) {
        	e.printStackTrace();
        	fail();
        }
    }
    
    /**
     * Chained case with no starting positions and isMaker false. EUR/GBP, then EUR/USD, then
     * USD/JPY are each given a bid check and an offer check on a single collection using
     * getAggregateNetAmountDealingLimit. Each pair's trades are offset before the next pair
     * starts.
     */
    public void testCurrencyPositionCollectionForAggregateNetPRSettlementMarginNoCcyAdded(){
    	try {
            init(lpUser);
            double limitAmt = 100000;

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency usd = CurrencyFactory.getCurrency("USD");
            // isMaker false makes multiple -1, so every booked leg takes the opposite sign to the
            // maker tests. For example, a 30,000 EUR bid limit is booked as -30,000 EUR and
            // +gbpAmt GBP. isMaker is also passed into every limit request.
            boolean isMaker = false;
            int multiple = isMaker?1:-1;
            
            // Empty collection of aggregate.
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.setDailyAggregate(false);
            pos.setNetting(true);
            // These two flags exclude current-date and limit-currency positions; only the four
            // tests using getAggregateNetAmountDealingLimit set them.
            pos.setIgnoreCurrentDatePositions(true);
            pos.setIgnoreLimitCurrencyPositions(true);

            Map rateMap = new HashMap();
            // First EUR/GBP limit, requested from the empty collection with limitAmt 100,000.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpBidLimit, eur);
            // Bid booking with multiple -1: the EUR leg becomes -bid and the GBP leg +gbpAmt.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit,
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimitAfterBid = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterBid=" + eurGbpLimitAfterBid + ",pos=" + pos);
            // Exposure comes from getAggregateNetAmount with both flags true, unlike the false
            // second flag used by the other families. The tolerance for the EUR/GBP steps is
            // widened to 200.
            double availableLimitAfterBid = limitAmt
                    - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterBid="
                            + availableLimitAfterBid, Math
                            .abs(availableLimitAfterBid) < 200,
                    true);

            // Offsets the bid trade leg by leg before the offer limit is requested.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            // Offer limit on the offset EUR/GBP position.
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpOfferLimit, eur);
            // With multiple -1 this books +offer EUR and -gbpAmt1 GBP.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="
                    + pos);
            // Available amount after the EUR/GBP offer, with the same 200 tolerance as the bid.
            double availableLimitAfterOffer = limitAmt
                    - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterOffer="
                            + availableLimitAfterOffer, Math
                            .abs(availableLimitAfterOffer) < 200,
                    true);

            // **************************************************************
            // EUR/USD
            // **************************************************************
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (eurGbpOfferLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            // Together with the line above, this negates the EUR/GBP offer trade. The bid, its
            // offset, the offer and this offset now sum to zero on each leg before the EUR/USD
            // limit is requested.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt1), gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            // Second pair, EUR/USD. USD is now both the quote currency of the pair and the
            // currency argument passed first.
            FXDealingLimit eurUsdLimit = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                    spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimit=" + eurUsdLimit + ",pos=" + pos);
            double eurUsdBidLimit = eurUsdLimit.getBidLimit();
            // USD leg converted from the EUR bid limit at the EUR/USD spot rate.
            double usdAmt = staticMds.getSpotMarketDataElement(eur, usd, true)
                    .getFXRate().getAmount(eurUsdBidLimit, eur);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurUsdBidLimit,
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            // The USD leg carries the USD factor of 10 while the EUR leg keeps 5, so the two legs
            // of one trade are booked with different factors.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdAmt), usd,
                    (leverageFactor * USD_LeverageFactor), true);

            FXDealingLimit eurUsdLimitAfterBid = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimitAfterBid=" + eurUsdLimitAfterBid + ",pos=" + pos);
            // Tolerance returns to 100 for the EUR/USD bid.
            availableLimitAfterBid = limitAmt
                    - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterBid="
                            + availableLimitAfterBid, Math
                            .abs(availableLimitAfterBid) < 100,
                    true);

            // Offsets the EUR/USD bid on both legs before the offer limit.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurUsdBidLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdAmt, usd,
                    (leverageFactor * USD_LeverageFactor), true);

            FXDealingLimit eurUsdLimit1 = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, usd, rateMap, isMaker);
            // EUR/USD offer limit, treated as EUR and converted to USD below.
            double eurUsdOfferLimit = eurUsdLimit1.getOfferLimit();
            double usdAmt1 = staticMds.getSpotMarketDataElement(eur, usd, true)
                    .getFXRate().getAmount(eurUsdOfferLimit, eur);
            // With multiple -1 this books +offer EUR and -usdAmt1 USD.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurUsdOfferLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdAmt1, usd,
                    (leverageFactor * USD_LeverageFactor), true);

            FXDealingLimit eurUsdLimitAfterOffer = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimitAfterOffer=" + eurUsdLimitAfterOffer + ",pos="
                    + pos);
            // Tolerance of 150 for the EUR/USD offer check.
            availableLimitAfterOffer = limitAmt
                    - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterOffer="
                            + availableLimitAfterOffer, Math
                            .abs(availableLimitAfterOffer) < 150,
                    true);

            // **************************************************************
            // USD/JPY
            // **************************************************************
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (eurUsdOfferLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            // Together with the line above, this negates the EUR/USD offer trade, so both EUR
            // pairs are fully offset before USD/JPY.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdAmt1), usd,
                    (leverageFactor * USD_LeverageFactor), true);

            // Third pair, USD/JPY. USD is now the base currency, so the bid limit is a USD amount
            // and the JPY leg is derived from it.
            FXDealingLimit usdJpyLimit = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                    spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimit=" + usdJpyLimit + ",pos=" + pos);
            double usdJpyBidLimit = usdJpyLimit.getBidLimit();

            // JPY leg converted from the USD bid limit with the USD/JPY spot rate, using usd as
            // the source currency.
            double jpyAmt = staticMds.getSpotMarketDataElement(usd, jpy, true)
                    .getFXRate().getAmount(usdJpyBidLimit, usd);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdJpyBidLimit,
                    usd, (leverageFactor * USD_LeverageFactor), true);
            // The JPY leg uses the shared CHF/JPY factor of 20, while the USD leg uses 10.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-jpyAmt), jpy,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);

            FXDealingLimit usdJpyLimitAfterBid = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                    spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimitAfterBid=" + usdJpyLimitAfterBid + ",pos=" + pos);
            // Available amount after the USD/JPY bid must be within 100 of zero.
            availableLimitAfterBid = limitAmt
            - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterBid="
                            + availableLimitAfterBid, Math
                            .abs(availableLimitAfterBid) < 100,
                    true);

            
            // Offsets the USD/JPY bid before the offer limit is requested.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdJpyBidLimit),
                    usd, (leverageFactor * USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * jpyAmt, jpy,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);

            // USD/JPY offer limit on the offset position.
            FXDealingLimit usdJpyLimit1 = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                    spotDate, usd, jpy, rateMap, isMaker);
            double usdJpyOfferLimit = usdJpyLimit1.getOfferLimit();
            double jpyAmt1 = staticMds.getSpotMarketDataElement(usd, jpy, true)
            .getFXRate().getAmount(usdJpyOfferLimit, usd);
            // With multiple -1 this books +offer USD and -jpyAmt1 JPY.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdJpyOfferLimit),
                    usd, (leverageFactor * USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * jpyAmt1, jpy,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);

            FXDealingLimit usdJpyLimitAfterOffer = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                    spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimitAfterOffer=" + usdJpyLimitAfterOffer + ",pos="
                    + pos);
            // Available amount after the USD/JPY offer, with tolerance 100.
            availableLimitAfterOffer = limitAmt
            - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterOffer="
                            + availableLimitAfterOffer, Math
                            .abs(availableLimitAfterOffer) < 100,
                    true);

            
            // Negates the USD/JPY offer trade. No check follows; afterwards every pair's trades
            // are offset in the collection.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (usdJpyOfferLimit),
                    usd, (leverageFactor * USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-jpyAmt1), jpy,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);
        }
        catch (Exception e) {
        	// Exceptions are printed and then turned into a failure.
        	e.printStackTrace();
        	fail();
        }
    }

    /**
     * Gross-limit case with one existing EUR position. The same 9,000 EUR is booked on each of the
     * two fresh collections before a limit is requested, so the bid and the offer are computed
     * around that position.
     */
    public void testCurrencyPositionCollectionForAggregateGrossLimitOneCcyAdded() {
        try {
            init(lpUser);
            // These amounts are gross
            double limitAmt = 100000;
            // Only the first entry, 9,000, is booked, as a EUR position.
            double[] amt = { 9000, -19000, -10000, 45450, -2300 };

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency usd = CurrencyFactory.getCurrency("USD");

            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos
                    .setCreditUtilization(getAggregateCreditUtilization(
                            lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);

            // Existing EUR position of 9,000 at spotDate, leverage 5.0, flag true, booked before
            // any limit query.
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            Map rateMap = new HashMap();
            boolean isMaker = true;
            int multiple = isMaker?1:-1;
            
            // Net amounts now include the 9,000 EUR position and feed the bid limit request.
            double[] netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpBidLimit, eur);
            // Bid trade: +bid EUR flagged true and -gbpAmt GBP flagged false, as in the empty
            // gross case.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit,
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), false);

            // Recomputed so the exposure check sees the 9,000 EUR plus both bid legs.
            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);
            // Available amount after the bid, covering both the existing position and the trade,
            // must be within 100 of zero.
            double availableLimitAfterBid = limitAmt
                    - pos.getNetReceivableAmount(usd, staticMds, rateMap,
                            true, false);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterBid="
                            + availableLimitAfterBid, Math
                            .abs(availableLimitAfterBid) < 100,
                    true);

            // Fresh collection and utilization for the offer, so the bid trade is excluded.
            pos = new CurrencyPositionCollectionC();
            pos
                    .setCreditUtilization(getAggregateCreditUtilization(
                            lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);

            // The 9,000 EUR position is booked again, so the offer limit starts from the same
            // position as the bid did.
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpOfferLimit, eur);

            // Offer trade: -offer EUR flagged false and +gbpAmt1 GBP flagged true.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), false);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="
                    + pos);
            // Available amount after the offer on the second collection, with tolerance 100.
            double availableLimitAfterOffer = limitAmt
                    - pos.getNetReceivableAmount(usd, staticMds, rateMap,
                            true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterOffer="
                            + availableLimitAfterOffer, Math
                            .abs(availableLimitAfterOffer) < 100,
                    true);

        }
        catch (Exception e) {
        	e.printStackTrace();
        	fail();
        }
    }

    /**
     * Daily-aggregate netting case with one existing EUR position on a single collection. The bid
     * trade is offset before the offer limit is requested, leaving the 9,000 EUR in place
     * throughout.
     */
    public void testCurrencyPositionCollForAggregateLimitMarginOneCcyAdded(){
            try {
                init(lpUser);
                // These amounts are gross
                double limitAmt = 100000;
                // Only amt[0], 9,000, is booked, as EUR.
                double[] amt = { 9000, -19000, -10000, 45450, -2300 };

                Currency eur = CurrencyFactory.getCurrency("EUR");
                Currency gbp = CurrencyFactory.getCurrency("GBP");
                Currency usd = CurrencyFactory.getCurrency("USD");
				// Empty collection of aggregate.
                CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
                CreditUtilization cu = getAggregateCreditUtilization(lpLe,lpTpForDd, tradeDate);
                pos.setCreditUtilization(cu);
                pos.setBaseDate(tradeDate);
                pos.setDailyAggregate(true);
                pos.setNetting(true);
                
                // The 9,000 EUR position is booked after the netting flags are set and before the
                // first net-amount calculation.
                pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
                
                Map rateMap = new HashMap();
    			boolean isMaker = true;
    			int multiple = isMaker ? 1 : -1;
    			
                // Net amounts including the 9,000 EUR, passed into the bid limit request.
                double[] netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
                FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                        .getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
                log("eurGbpLimit=" + eurGbpLimit + ",pos="+pos);
                double eurGbpBidLimit = eurGbpLimit.getBidLimit();
                double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpBidLimit, eur);
                // Bid trade on both legs with flag true, on top of the existing 9,000 EUR.
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
                
                netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
                
                FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos
                .getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
                log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos="+pos);
                // Available amount after the bid; the existing position and the trade together
                // should use the 100,000 limit.
                double availableLimitAfterBid = limitAmt
                - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
                log("Available amount after bid=" + availableLimitAfterBid);
                assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
                        .abs(availableLimitAfterBid) < 100, true);

                
                // Negates the bid trade; with the next line, the collection returns to an offset
                // position holding only the 9,000 EUR plus the cancelled legs.
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit), eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
                
                // Net amounts after the offset, used for the offer limit.
                netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
                FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                        .getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
                double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
                double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpOfferLimit, eur);
                // Offer trade: -offer EUR and +gbpAmt1 GBP for multiple 1.
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit), eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
                
                netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
                FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
                .getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
                log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="+pos);
                // Available amount after the offer, with tolerance 100.
                double availableLimitAfterOffer = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
                log("Available amount after offer=" + availableLimitAfterOffer);
                assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
                        .abs(availableLimitAfterOffer) < 100, true);
            } catch (Exception e) {
            	e.printStackTrace();
            	fail();
            } 
    }

    /**
     * Case with one existing EUR position, daily aggregation off, netting on and
     * getNetAmountDealingLimit. The bid trade is offset before the offer limit is requested.
     */
    public void testCurrencyPositionCollectionForNOPMarginOneCcyAdded() {
        try {
            init(lpUser);
            // These amounts are gross
            double limitAmt = 100000;
            // Signs are flipped relative to the gross and daily-aggregate arrays, but only amt[0],
            // +9,000, is booked, so the starting EUR position matches those tests.
            double[] amt = { 9000, 19000, 10000, -45450, 2300 };

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency usd = CurrencyFactory.getCurrency("USD");
            
            // Empty collection of aggregate.
            boolean isMaker = true;
            int multiple = isMaker?1:-1;
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.setDailyAggregate(false);
            pos.setNetting(true);

            // 9,000 EUR booked at spotDate before the first limit query.
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
            
            Map rateMap = new HashMap();
            // Limit computed from the collection holding the 9,000 EUR; no net-amount array is
            // involved.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos="+pos);
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpBidLimit, eur);
            // Bid trade: +bid EUR and -gbpAmt GBP for multiple 1.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
            
            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos
            .getNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos="+pos);
            // Exposure via getNetAmount after the bid must be within 100 of the limit.
            double availableLimitAfterBid = limitAmt
            - pos.getNetAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
                    .abs(availableLimitAfterBid) < 100, true);
            
            // Negates the bid trade on both legs before the offer limit is requested.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit), eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpOfferLimit, eur);
            // Offer trade: -offer EUR and +gbpAmt1 GBP.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit), eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
            .getNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="+pos);
            // Available amount after the offer, with tolerance 100.
            double availableLimitAfterOffer = limitAmt
            - pos.getNetAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
                    .abs(availableLimitAfterOffer) < 100, true);
            
        }
        catch (Exception e) {
        	e.printStackTrace();
        	fail();
        }
    }

    /**
     * Chained EUR/GBP, EUR/USD and USD/JPY case with isMaker false and one existing EUR position
     * of -9,000. Trades are offset between steps on a single collection, using
     * getAggregateNetAmountDealingLimit.
     */
    public void testCurrencyPositionCollectionForAggregateNetPRSettlementMarginOneCcyAdded(){
    	try {
            init(lpUser);
            // These amounts are gross
            double limitAmt = 100000;
            // The first entry is -9,000 here and is the only one booked, as a negative EUR
            // position.
            double[] amt = {-9000, -19000, -10000, 45450, -2300};

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency usd = CurrencyFactory.getCurrency("USD");
            
            // Empty collection of aggregate.
            boolean isMaker = false;
            // multiple is -1, so every trade leg below is booked with the opposite sign to the
            // maker tests.
            int multiple = isMaker?1:-1;
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.setDailyAggregate(false);
            pos.setNetting(true);
            // Current-date and limit-currency positions are excluded, as in the other
            // getAggregateNetAmount tests.
            pos.setIgnoreCurrentDatePositions(true);
            pos.setIgnoreLimitCurrencyPositions(true);

            // The -9,000 EUR position is booked before the first limit query.
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
            
            Map rateMap = new HashMap();
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos="+pos);
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpBidLimit, eur);
            // With multiple -1 the bid books -bid EUR and +gbpAmt GBP, adding to the existing
            // -9,000 EUR.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
            
            FXDealingLimit eurGbpLimitAfterBid = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterBid=" + eurGbpLimitAfterBid + ",pos="+pos);
            // Exposure via getAggregateNetAmount with both flags true; the tolerance is 200 for
            // EUR/GBP.
            double availableLimitAfterBid = limitAmt
            - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
                    .abs(availableLimitAfterBid) < 200, true);
            
            // Offsets the bid trade before the offer limit is requested.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit), eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpOfferLimit, eur);
            // With multiple -1 this books +offer EUR and -gbpAmt1 GBP.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit), eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="+pos);
            // Available amount after the EUR/GBP offer, with tolerance 200.
            double availableLimitAfterOffer = limitAmt
            - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
                    .abs(availableLimitAfterOffer) < 200, true);
            
            //**************************************************************
            //  EUR/USD
            //**************************************************************
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (eurGbpOfferLimit), eur, 
            		(leverageFactor*EUR_GBP_LeverageFactor), true);
            // Together with the line above, this negates the EUR/GBP offer trade, leaving only the
            // -9,000 EUR plus offset legs before EUR/USD.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt1), gbp, 
            		(leverageFactor*EUR_GBP_LeverageFactor), true);
            
            // EUR/USD limit on the collection after all EUR/GBP trades have been offset.
            FXDealingLimit eurUsdLimit = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimit=" + eurUsdLimit + ",pos="+pos);
            double eurUsdBidLimit = eurUsdLimit.getBidLimit();
            double usdAmt = staticMds.getSpotMarketDataElement(eur, usd, true).getFXRate().getAmount(eurUsdBidLimit, eur);
            // EUR leg of the EUR/USD bid at factor 5; the USD leg on the next line uses factor 10.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurUsdBidLimit, eur, 
            		(leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdAmt), usd, 
            		(leverageFactor*USD_LeverageFactor), true);
            
            FXDealingLimit eurUsdLimitAfterBid = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimitAfterBid=" + eurUsdLimitAfterBid + ",pos="+pos);
            // Available amount after the EUR/USD bid, with tolerance 100.
            availableLimitAfterBid = limitAmt
            - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
                    .abs(availableLimitAfterBid) < 100, true);
            
            // Offsets the EUR/USD bid before the offer limit.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurUsdBidLimit), eur, 
            		(leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdAmt, usd,
            		(leverageFactor*USD_LeverageFactor), true);

            FXDealingLimit eurUsdLimit1 = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, usd, rateMap, isMaker);
            double eurUsdOfferLimit = eurUsdLimit1.getOfferLimit();
            double usdAmt1 = staticMds.getSpotMarketDataElement(eur, usd, true).getFXRate().getAmount(eurUsdOfferLimit, eur);
            // With multiple -1 this books +offer EUR and -usdAmt1 USD.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurUsdOfferLimit), eur, 
            		(leverageFactor*EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdAmt1, usd, 
            		(leverageFactor*USD_LeverageFactor), true);

            FXDealingLimit eurUsdLimitAfterOffer = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimitAfterOffer=" + eurUsdLimitAfterOffer + ",pos="+pos);
            // Available amount after the EUR/USD offer, with tolerance 150.
            availableLimitAfterOffer = limitAmt
            - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
                    .abs(availableLimitAfterOffer) < 150, true);
            
            //**************************************************************
            //  USD/JPY	
            //**************************************************************
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (eurUsdOfferLimit), eur, 
            		(leverageFactor*EUR_GBP_LeverageFactor), true);
            // Together with the line above, this negates the EUR/USD offer trade before the
            // USD/JPY limit is requested.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdAmt1), usd,
            		(leverageFactor*USD_LeverageFactor), true);

            // USD/JPY limit; USD is the base currency here, so the bid limit is a USD amount.
            FXDealingLimit usdJpyLimit = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimit=" + usdJpyLimit + ",pos="+pos);
            double usdJpyBidLimit = usdJpyLimit.getBidLimit();
            
            // JPY leg converted from the USD bid limit at the USD/JPY spot rate.
            double jpyAmt = staticMds.getSpotMarketDataElement(usd, jpy, true).getFXRate().getAmount(usdJpyBidLimit, usd);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdJpyBidLimit, usd, 
            		(leverageFactor*USD_LeverageFactor), true);
            // JPY leg at the CHF/JPY factor of 20; the USD leg above uses 10.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-jpyAmt), jpy, 
            		(leverageFactor*CHF_JPY_LeverageFactor), true);

            FXDealingLimit usdJpyLimitAfterBid = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimitAfterBid=" + usdJpyLimitAfterBid + ",pos="+pos);
            // Available amount after the USD/JPY bid, with tolerance 100.
            availableLimitAfterBid = limitAmt
            - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
                    .abs(availableLimitAfterBid) < 100, true);
            
            // Offsets the USD/JPY bid before the offer limit.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdJpyBidLimit), usd, 
            		(leverageFactor*USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * jpyAmt, jpy, 
            		(leverageFactor*CHF_JPY_LeverageFactor), true);

            FXDealingLimit usdJpyLimit1 = (FXDealingLimit) pos
                    .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, usd, jpy, rateMap, isMaker);
            double usdJpyOfferLimit = usdJpyLimit1.getOfferLimit();
            double jpyAmt1 = staticMds.getSpotMarketDataElement(usd, jpy, true).getFXRate().getAmount(usdJpyOfferLimit, usd);
            // With multiple -1 this books +offer USD and -jpyAmt1 JPY.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdJpyOfferLimit), usd, 
            		(leverageFactor *USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * jpyAmt1, jpy, 
            		(leverageFactor *CHF_JPY_LeverageFactor), true);

            FXDealingLimit usdJpyLimitAfterOffer = (FXDealingLimit) pos
            .getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimitAfterOffer=" + usdJpyLimitAfterOffer + ",pos="+pos);
            // Available amount after the USD/JPY offer, with tolerance 100.
            availableLimitAfterOffer = limitAmt
            - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
                    .abs(availableLimitAfterOffer) < 100, true);
            
            // Negates the USD/JPY offer trade; no check follows it.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (usdJpyOfferLimit), usd, 
            		(leverageFactor *USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-jpyAmt1), jpy, 
            		(leverageFactor *CHF_JPY_LeverageFactor), true);

        }
        catch (Exception e) {
        	e.printStackTrace();
        	fail();
        }
    }

    /**
     * Gross-limit case with five existing positions. The same five are booked on each of two fresh
     * collections, one for the bid check and one for the offer check.
     */
    public void testCurrencyPositionCollectionForAggregateGrossLimitAllCcyAdded() {
        try {
            init(lpUser);
            // These amounts are gross
            double limitAmt = 100000;
            // Booked in order as EUR 9,000, USD -19,000, JPY -10,000, CHF 45,450 and GBP -2,300,
            // each with its own currency's factor.
            double[] amt = { 9000, -19000, -10000, 45450, -2300 };

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos
                    .setCreditUtilization(getAggregateCreditUtilization(
                            lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);

            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);
            // USD and GBP positions are booked at spotDate.addDays(1), one day after the spotDate
            // used for the dealing limits, while EUR, JPY and CHF sit on spotDate.
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[1], usd,
                    (leverageFactor * USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[4], gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            Map rateMap = new HashMap();
            boolean isMaker = true;
            int multiple = isMaker?1:-1;
            
            // Net amounts across all five positions, with USD as the currency argument, feed the
            // bid limit.
            double[] netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpBidLimit, eur);
            // The factor is written as EUR_GBP_LeverageFactor * leverageFactor; the product is the
            // same 5.0 as elsewhere.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit,
                    eur, (EUR_GBP_LeverageFactor * leverageFactor), true);
            // The GBP leg is flagged false, as in the other gross tests.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp,
                    (EUR_GBP_LeverageFactor * leverageFactor), false);

            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);
            // Available amount after the bid, covering all five positions and the trade, must be
            // within 100 of zero.
            double availableLimitAfterBid = limitAmt
                    - pos.getNetReceivableAmount(usd, staticMds, rateMap,
                            true, false);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterBid="
                            + availableLimitAfterBid, Math
                            .abs(availableLimitAfterBid) < 100,
                    true);

            // Fresh collection and utilization for the offer check.
            pos = new CurrencyPositionCollectionC();
            pos
                    .setCreditUtilization(getAggregateCreditUtilization(
                            lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);

            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);
            // The five positions are rebuilt with the same dates, so the offer starts where the
            // bid did, with USD and GBP again one day after spot.
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[1], usd,
                    (leverageFactor * USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[4], gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpOfferLimit, eur);

            // Offer trade: -offer EUR flagged false and +gbpAmt1 GBP flagged true.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit),
                    eur, (EUR_GBP_LeverageFactor * leverageFactor), false);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp,
                    (EUR_GBP_LeverageFactor * leverageFactor), true);

            netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
                    .getNetReceivableDealingLimit(limitAmt, netAmounts,
                            usd, staticMds, spotDate, eur, gbp, rateMap,
                            isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="
                    + pos);
            // Available amount after the offer, with tolerance 100.
            double availableLimitAfterOffer = limitAmt
                    - pos.getNetReceivableAmount(usd, staticMds, rateMap,
                            true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterOffer="
                            + availableLimitAfterOffer, Math
                            .abs(availableLimitAfterOffer) < 100,
                    true);

        }
        catch (Exception e) {
        	e.printStackTrace();
        	fail();
        }
    }

    /**
     * Daily-aggregate netting case with five existing positions on a single collection. The bid
     * trade is offset before the offer limit is requested.
     */
    public void testCurrencyPositionCollForAggregateLimitMarginAllCcyAdded(){
            try {
                init(lpUser);
                // These amounts are gross
                double limitAmt = 100000;
                double[] amt = { 9000, -19000, -10000, 45450, -2300 };

                Currency eur = CurrencyFactory.getCurrency("EUR");
                Currency gbp = CurrencyFactory.getCurrency("GBP");
                Currency jpy = CurrencyFactory.getCurrency("JPY");
                Currency chf = CurrencyFactory.getCurrency("CHF");
                Currency usd = CurrencyFactory.getCurrency("USD");
                
                // Empty collection of aggregate.
                CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
                CreditUtilization cu = getAggregateCreditUtilization(lpLe,lpTpForDd, tradeDate);
                pos.setCreditUtilization(cu);
                pos.setBaseDate(tradeDate);
                pos.setDailyAggregate(true);
                pos.setNetting(true);
                
                // Unlike the gross all-currency test, all five positions go on spotDate: EUR
                // 9,000, USD -19,000, JPY -10,000, CHF 45,450 and GBP -2,300.
                pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, (leverageFactor*EUR_GBP_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, amt[1],usd, (leverageFactor*USD_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, amt[2],jpy, (leverageFactor*CHF_JPY_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, amt[3],chf, (leverageFactor*CHF_JPY_LeverageFactor), true);
                pos.addCurrencyAmount(tradeDate, spotDate, amt[4],gbp, (leverageFactor*EUR_GBP_LeverageFactor), true);
    			
    			Map rateMap = new HashMap();
    			boolean isMaker = true;
    			int multiple = isMaker ? 1 : -1;
    			// Net amounts across the five positions feed the bid limit request.
    			double[] netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
    			FXDealingLimit eurGbpLimit = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds,
    					spotDate, eur, gbp, rateMap, isMaker);
    			log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);
    			double eurGbpBidLimit = eurGbpLimit.getBidLimit();
    			double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpBidLimit, eur);
    			// Bid trade: +bid EUR and -gbpAmt GBP, both flagged true.
    			pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
    			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp, (leverageFactor * EUR_GBP_LeverageFactor), true);

    			netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);

    			FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds,
    					spotDate, eur, gbp, rateMap, isMaker);
    			log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);
    			// Available amount after the bid, with tolerance 100.
    			double availableLimitAfterBid = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
    			log("Available amount after bid=" + availableLimitAfterBid);
    			assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
    					.abs(availableLimitAfterBid) < 100, true);
    			
    			// Together with the next line, negates the bid trade so the offer limit sees the
    			// five positions with the bid offset.
    			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit), eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
    			pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, (leverageFactor * EUR_GBP_LeverageFactor), true);
    			
    			netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
    			FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts, usd, staticMds,
    					spotDate, eur, gbp, rateMap, isMaker);
    			double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
    			double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpOfferLimit, eur);
    			// Offer trade: -offer EUR and +gbpAmt1 GBP.
    			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit), eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
    			pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, (leverageFactor * EUR_GBP_LeverageFactor), true);
    			
    			netAmounts = pos.getNetAmounts(usd, staticMds, rateMap);
    			FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts, usd,
    					staticMds, spotDate, eur, gbp, rateMap, isMaker);
    			log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos=" + pos);
    			// Available amount after the offer, with tolerance 100.
    			double availableLimitAfterOffer = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
    			log("Available amount after offer=" + availableLimitAfterOffer);
    			assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
    					.abs(availableLimitAfterOffer) < 100, true);
            } catch (Exception e) {
            	e.printStackTrace();
            	fail();
            } 

    }
    
    
    /**
     * Case with five existing positions, daily aggregation off, netting on and
     * getNetAmountDealingLimit. The bid is offset before the offer on one collection.
     */
    public void testCurrencyPositionCollectionForNOPMarginAllCcyAdded() {
        try {
            init(lpUser);
            // These amounts are gross
            double limitAmt = 100000;
            // Signs differ from the other all-currency tests: EUR 9,000, USD 19,000, JPY 10,000,
            // CHF -45,450 and GBP 2,300.
            double[] amt = { 9000, 19000, 10000, -45450, 2300 };

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            // Empty collection of aggregate.
            boolean isMaker = true;
            int multiple = isMaker?1:-1;
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos
                    .setCreditUtilization(getAggregateCreditUtilization(
                            lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.setDailyAggregate(false);
            pos.setNetting(true);

            // All five positions are booked on spotDate before any limit query.
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[1], usd,
                    (leverageFactor * USD_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf,
                    (leverageFactor * CHF_JPY_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[4], gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            Map rateMap = new HashMap();
            // Limit computed directly from the five positions; no net-amount array is passed.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpBidLimit, eur);
            // Bid trade: +bid EUR and -gbpAmt GBP for multiple 1.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit,
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);
            // Exposure via getNetAmount after the bid must be within 100 of the limit.
            double availableLimitAfterBid = limitAmt
                    - pos.getNetAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after bid=" + availableLimitAfterBid);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterBid="
                            + availableLimitAfterBid, Math
                            .abs(availableLimitAfterBid) < 100,
                    true);

            // Negates both bid legs before the offer limit is requested.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (gbpAmt), gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true)
                    .getFXRate().getAmount(eurGbpOfferLimit, eur);
            // Offer trade: -offer EUR and +gbpAmt1 GBP.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit),
                    eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp,
                    (leverageFactor * EUR_GBP_LeverageFactor), true);

            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos
                    .getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos="
                    + pos);
            // Available amount after the offer, with tolerance 100.
            double availableLimitAfterOffer = limitAmt
                    - pos.getNetAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);
            assertEquals(
                    "Available should be close to zero. availableLimitAfterOffer="
                            + availableLimitAfterOffer, Math
                            .abs(availableLimitAfterOffer) < 100,
                    true);

        }
        catch (Exception e) {
        	e.printStackTrace();
        	fail();
        }
    }

    /**
     * Chained EUR/GBP, EUR/USD and USD/JPY case with isMaker false and five existing positions.
     * Each pair's trades are offset before the next pair starts, using
     * getAggregateNetAmountDealingLimit.
     */
    public void testCurrencyPositionCollectionForAggregateNetPRSettlementMarginAllCcyAdded() {
		try {
			init(lpUser);
			// These amounts are gross
			double limitAmt = 100000;
			// Booked as EUR -9,000, USD -19,000, JPY -10,000, CHF 45,450 and GBP -2,300, all on
			// spotDate.
			double[] amt = { -9000, -19000, -10000, 45450, -2300 };

			Currency eur = CurrencyFactory.getCurrency("EUR");
			Currency gbp = CurrencyFactory.getCurrency("GBP");
			Currency jpy = CurrencyFactory.getCurrency("JPY");
			Currency chf = CurrencyFactory.getCurrency("CHF");
			Currency usd = CurrencyFactory.getCurrency("USD");

			// Empty collection of aggregate.
			boolean isMaker = false;
			// multiple -1 reverses the sign of every trade leg booked below.
			int multiple = isMaker ? 1 : -1;
			CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
			pos.setCreditUtilization(getAggregateCreditUtilization(
							lpLe, lpTpForDd, tradeDate));
			pos.setBaseDate(tradeDate);
			pos.setDailyAggregate(false);
			pos.setNetting(true);
			// Current-date and limit-currency positions are excluded, as in the other chained
			// tests.
			pos.setIgnoreCurrentDatePositions(true);
            pos.setIgnoreLimitCurrencyPositions(true);

			// The five existing positions are booked before the first limit query.
			pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur,
							(leverageFactor * EUR_GBP_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, amt[1], usd,
							(leverageFactor * USD_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy,
							(leverageFactor * CHF_JPY_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf,
							(leverageFactor * CHF_JPY_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, amt[4], gbp,
							(leverageFactor * EUR_GBP_LeverageFactor), true);

			Map rateMap = new HashMap();
			FXDealingLimit eurGbpLimit = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur, gbp,
							rateMap, isMaker);
			log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);
			double eurGbpBidLimit = eurGbpLimit.getBidLimit();
			double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpBidLimit, eur);
			// With multiple -1 the bid books -bid EUR and +gbpAmt GBP.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt), gbp, (leverageFactor * EUR_GBP_LeverageFactor), true);

			FXDealingLimit eurGbpLimitAfterBid = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate,
							eur, gbp, rateMap, isMaker);
			log("eurGbpLimitAfterBid=" + eurGbpLimitAfterBid + ",pos=" + pos);
			// Exposure via getAggregateNetAmount with both flags true; the tolerance is 200 for
			// EUR/GBP.
			double availableLimitAfterBid = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
			log("Available amount after bid=" + availableLimitAfterBid);
			assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
							.abs(availableLimitAfterBid) < 200, true);

			// Offsets the bid before the offer limit is requested.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpBidLimit), eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, (leverageFactor * EUR_GBP_LeverageFactor), true);

			FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur,
							gbp, rateMap, isMaker);
			double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
			double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate().getAmount(eurGbpOfferLimit, eur);
			// With multiple -1 this books +offer EUR and -gbpAmt1 GBP.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurGbpOfferLimit), eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, (leverageFactor * EUR_GBP_LeverageFactor), true);

			FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
							spotDate, eur, gbp, rateMap, isMaker);
			log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos=" + pos);
			// Available amount after the EUR/GBP offer, with tolerance 200.
			double availableLimitAfterOffer = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
			log("Available amount after offer=" + availableLimitAfterOffer);
			assertEquals("Available should be close to zero. availableLimitAfterOffer="
											+ availableLimitAfterOffer, Math.abs(availableLimitAfterOffer) < 200, true);

			// **************************************************************
			// EUR/USD
			// **************************************************************
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (eurGbpOfferLimit), eur,
							(leverageFactor * EUR_GBP_LeverageFactor), true);
			// Together with the line above, this negates the EUR/GBP offer trade before the
			// EUR/USD limit.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-gbpAmt1), gbp,
							(leverageFactor * EUR_GBP_LeverageFactor), true);

			FXDealingLimit eurUsdLimit = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur,
							usd, rateMap, isMaker);
			log("eurUsdLimit=" + eurUsdLimit + ",pos=" + pos);
			double eurUsdBidLimit = eurUsdLimit.getBidLimit();
			double usdAmt = staticMds.getSpotMarketDataElement(eur, usd, true).getFXRate().getAmount(eurUsdBidLimit, eur);
			// EUR leg of the EUR/USD bid at factor 5, with the USD leg at 10.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurUsdBidLimit, eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdAmt), usd, (leverageFactor * USD_LeverageFactor), true);

			FXDealingLimit eurUsdLimitAfterBid = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate,
							eur, usd, rateMap, isMaker);
			log("eurUsdLimitAfterBid=" + eurUsdLimitAfterBid + ",pos=" + pos);
			// Available amount after the EUR/USD bid, with tolerance 100.
			availableLimitAfterBid = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
			log("Available amount after bid=" + availableLimitAfterBid);
			assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
							.abs(availableLimitAfterBid) < 100, true);

			// Offsets the EUR/USD bid before the offer limit.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurUsdBidLimit), eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdAmt, usd, (leverageFactor * USD_LeverageFactor), true);

			FXDealingLimit eurUsdLimit1 = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, eur,
							usd, rateMap, isMaker);
			double eurUsdOfferLimit = eurUsdLimit1.getOfferLimit();
			double usdAmt1 = staticMds.getSpotMarketDataElement(eur, usd, true).getFXRate().getAmount(eurUsdOfferLimit, eur);
			// With multiple -1 this books +offer EUR and -usdAmt1 USD.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-eurUsdOfferLimit), eur, (leverageFactor * EUR_GBP_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdAmt1, usd, (leverageFactor * USD_LeverageFactor), true);

			FXDealingLimit eurUsdLimitAfterOffer = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
							spotDate, eur, usd, rateMap, isMaker);
			log("eurUsdLimitAfterOffer=" + eurUsdLimitAfterOffer + ",pos=" + pos);
			// Available amount after the EUR/USD offer, with tolerance 150.
			availableLimitAfterOffer = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
			log("Available amount after offer=" + availableLimitAfterOffer);
			assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
							.abs(availableLimitAfterOffer) < 150, true);

			// **************************************************************
			// USD/JPY
			// **************************************************************
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (eurUsdOfferLimit), eur,
							(leverageFactor * EUR_GBP_LeverageFactor), true);
			// Together with the line above, this negates the EUR/USD offer trade before USD/JPY.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdAmt1), usd, (leverageFactor * USD_LeverageFactor), true);

			FXDealingLimit usdJpyLimit = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, usd, jpy,
							rateMap, isMaker);
			log("usdJpyLimit=" + usdJpyLimit + ",pos=" + pos);
			double usdJpyBidLimit = usdJpyLimit.getBidLimit();

			// JPY leg converted from the USD bid limit, since USD is the base currency of this
			// pair.
			double jpyAmt = staticMds.getSpotMarketDataElement(usd, jpy, true).getFXRate().getAmount(usdJpyBidLimit, usd);
			// USD leg at factor 10 and JPY leg at 20, both signed by multiple -1.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdJpyBidLimit, usd, (leverageFactor * USD_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-jpyAmt), jpy, (leverageFactor * CHF_JPY_LeverageFactor), true);

			FXDealingLimit usdJpyLimitAfterBid = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
							spotDate, usd, jpy, rateMap, isMaker);
			log("usdJpyLimitAfterBid=" + usdJpyLimitAfterBid + ",pos=" + pos);
			// Available amount after the USD/JPY bid, with tolerance 100.
			availableLimitAfterBid = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
			log("Available amount after bid=" + availableLimitAfterBid);
			assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid, Math
							.abs(availableLimitAfterBid) < 100, true);

			// Offsets the USD/JPY bid before the offer limit.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdJpyBidLimit), usd, (leverageFactor * USD_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * jpyAmt, jpy, (leverageFactor * CHF_JPY_LeverageFactor), true);

			FXDealingLimit usdJpyLimit1 = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds, spotDate, usd,
							jpy, rateMap, isMaker);
			double usdJpyOfferLimit = usdJpyLimit1.getOfferLimit();
			double jpyAmt1 = staticMds.getSpotMarketDataElement(usd, jpy, true).getFXRate().getAmount(usdJpyOfferLimit, usd);
			// With multiple -1 this books +offer USD and -jpyAmt1 JPY.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-usdJpyOfferLimit), usd, (leverageFactor * USD_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * jpyAmt1, jpy, (leverageFactor * CHF_JPY_LeverageFactor), true);

			FXDealingLimit usdJpyLimitAfterOffer = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
							spotDate, usd, jpy, rateMap, isMaker);
			log("usdJpyLimitAfterOffer=" + usdJpyLimitAfterOffer + ",pos=" + pos);
			// Available amount after the USD/JPY offer, with tolerance 100.
			availableLimitAfterOffer = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, true, true);
			log("Available amount after offer=" + availableLimitAfterOffer);
			assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer, Math
							.abs(availableLimitAfterOffer) < 100, true);

			// Negates the USD/JPY offer trade; it is the last step and nothing is checked after
			// it.
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (usdJpyOfferLimit), usd, (leverageFactor * USD_LeverageFactor), true);
			pos.addCurrencyAmount(tradeDate, spotDate, multiple * (-jpyAmt1), jpy, (leverageFactor * CHF_JPY_LeverageFactor), true);

		} catch (Exception e) {
			// Exceptions are printed and then reported as a test failure through fail().
			e.printStackTrace();
			fail();
		}
	}


}
