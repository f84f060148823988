/*
 * Checks how a currency position collection turns signed amounts, each tied to a currency and a
 * value date, into used amounts and dealing limits measured against a limit in USD. Most tests
 * build a fresh collection, bind it to the aggregate credit utilization from the inherited
 * fixture, set its base date and mode flags, and add amounts. They then ask for a limit on a
 * currency pair and book the returned bid or offer as a two-legged trade at the spot rate. Next
 * they check that the headroom left is within 200 of zero, and add the opposite legs to undo the
 * trade before trying the other side. setUp clears earlier utilization events and installs
 * calculators before each test, and each test calls init(lpUser) before reading fixture fields
 * such as tradeDate, spotDate and staticMds. The last two tests check that position snapshots
 * round-trip through a string and that copies of a collection compare as expected.
 */
package com.galtaren.finance.creditLimit.test;

import static com.galtaren.finance.creditLimit.CreditLimitConstants.*;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CurrencyPosition;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.CurrencyPositionCollectionC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * PTest for CurrencyPositionCollectionC.
 */
public class CreditLimitCurrencyPositionCollectionPTestC extends CreditLimitServicePTestC {
    static String name = "Credit Limit Currency Position Collection Test";
    /**
     * Every addCurrencyAmount call in this class passes this one shared value, so changing it
     * alters the leverage input of every test at once rather than of a single test.
     */
    static double leverageFactor = 1.0d;

    /**
     * The name is passed unchanged to the superclass constructor.
     */
    public CreditLimitCurrencyPositionCollectionPTestC(String name) {
        super(name);
    }

    /**
     * Test the base currency amount utilization calculation.
     */
    public void testNetReceivableAvailableLimitCalculation() {
        // Every step sits inside one try block, so any exception, including one from a market data
        // lookup, is printed and turned into a failure. This method has no assertion of its own,
        // so it passes whenever nothing throws.
        try {

            // init is called before any fixture field is read, the same order every test in this
            // class keeps.
            init(lpUser);
            double limitAmt = 100000.00d;
            // Signed amounts for EUR, GBP, JPY and CHF, in that order. Only the JPY amount is
            // positive, and their raw sum of -63450 mixes currencies, so nothing here can be
            // compared until it is converted to USD.
            double amt[] = new double[]{-9000.00d, -19000.00d, 10000.00d, -45450.00d};
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");
            // The EUR/USD, EUR/GBP and GBP/USD spot rates are fetched once and reused for every
            // conversion below, so the trial trade, its reversal and the overshoot trade are all
            // priced at the same rates.
            FXRate eurUsdRate = staticMds.findSpotConversionMarketDataElement(eur, usd, true).getFXRate();
            FXRate eurGbpRate = staticMds.findSpotConversionMarketDataElement(eur, gbp, true).getFXRate();
            FXRate gbpUsdRate = staticMds.findSpotConversionMarketDataElement(gbp, usd, true).getFXRate();

            // A new collection starts empty. The utilization and base date are set before any
            // amount is added, as in every other test here.
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            // All four amounts share tradeDate and spotDate, so each currency holds a single
            // position on spotDate, which the getCurrencyPosition lookups below depend on.
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[1], gbp, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            // The same map instance is passed to every calculation in this method, so whatever the
            // collection puts in it is shared between the before and after figures.
            Map<String, FXPrice> rateMap = new HashMap<String, FXPrice>();
            // Used amount of the whole collection, expressed in USD. The two trailing flags are
            // true, false in every getNetReceivableAmount call in this class, so all such figures
            // are computed the same way.
            double usedAmt = pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            // Headroom is measured against the local 100000 limit, not the limits installed in
            // setUp. For example, a used amount of 30000 leaves 70000.
            double availableAmt = limitAmt - usedAmt;
            log("used amt =" + usedAmt + ",pos=" + pos);
            log("availableAmt =" + availableAmt + ",pos=" + pos);
            // Positions are looked up by currency and value date. A null result means nothing is
            // held for that pair, and it is counted as zero just below.
            CurrencyPosition eurPos = pos.getCurrencyPosition(eur, spotDate);
            CurrencyPosition gbpPos = pos.getCurrencyPosition(gbp, spotDate);
            // Each net amount is converted to USD with the EUR/USD or GBP/USD rate. The second
            // argument of getAmount names the currency the amount is already in.
            double eurPosAmtInUSD = eurPos != null ? eurUsdRate.getAmount(eurPos.getNetAmount(), eur) : 0.00d;
            double gbpPosAmtInUSD = gbpPos != null ? gbpUsdRate.getAmount(gbpPos.getNetAmount(), gbp) : 0.00d;
            log("eurPosAmtInUSD=" + eurPosAmtInUSD + ",gbpPosAmtInUSD=" + gbpPosAmtInUSD);
            // Only positive EUR or GBP values are added to the headroom; negative values leave it
            // as it is.
            double otherAvailableAmt = availableAmt;
            if (eurPosAmtInUSD > 0.00d) {
                otherAvailableAmt += eurPosAmtInUSD;
            }
            if (gbpPosAmtInUSD > 0.00d) {
                otherAvailableAmt += gbpPosAmtInUSD;
            }
            // The full GBP value is then subtracted whatever its sign, so a negative GBP position
            // raises the maximum. With headroom 50000, a negative EUR value and a GBP value of
            // -25000, otherAvailableAmt stays 50000 and maxAmtInUsd becomes 75000.
            double maxAmtInUsd = otherAvailableAmt - gbpPosAmtInUSD;
            // The USD maximum is turned into EUR with the EUR/USD rate, and that EUR amount into
            // GBP with the EUR/GBP rate, giving the two legs of one EUR/GBP trade.
            double newEurAmt = eurUsdRate.getAmount(maxAmtInUsd, usd);
            double newGbpAmt = eurGbpRate.getAmount(newEurAmt, eur);
            log("new EUR amt=" + newEurAmt + ",new GBP amt=" + newGbpAmt);
            // The trial trade is booked on spotDate as EUR paid away (negative) and GBP received
            // (positive).
            pos.addCurrencyAmount(tradeDate, spotDate, -newEurAmt, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, newGbpAmt, gbp, leverageFactor, true);
            log("After adding the new amounts pos=" + pos);
            // This is recomputed with the same flags and map as the first figure so the two can be
            // compared. The zero headroom it is expected to leave is only logged, never asserted.
            double newUsedAmt = pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            double newAvailable = limitAmt - newUsedAmt;
            log("newUsedAmt =" + newUsedAmt + ",pos=" + pos);
            log("Should be zero. newAvailable =" + newAvailable + ",pos=" + pos);

            // Adding the opposite legs undoes the trial trade. The GBP leg is reconverted from the
            // same EUR amount at the same rate, so it cancels the earlier GBP leg apart from
            // floating-point rounding.
            pos.addCurrencyAmount(tradeDate, spotDate, newEurAmt, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, eurGbpRate.getAmount(-newEurAmt, eur), gbp, leverageFactor, true);

            // A second trial overshoots the computed maximum by 1000 USD and is converted into EUR
            // and GBP the same way. Its resulting headroom is only logged.
            double newTestMax = maxAmtInUsd + 1000.00d;
            double newTestEurAmt = eurUsdRate.getAmount(newTestMax, usd);
            pos.addCurrencyAmount(tradeDate, spotDate, -newTestEurAmt, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, eurGbpRate.getAmount(newTestEurAmt, eur), gbp, leverageFactor,
                            true);
            double newTestUsedAmt = pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            double newTestAvailable = limitAmt - newTestUsedAmt;
            log("newTestUsedAmt =" + newTestUsedAmt + ",pos=" + pos);
            log("newTestAvailable =" + newTestAvailable + ",pos=" + pos);

        } catch (Exception e) {
            // The printed stack trace is the only record of the cause, because fail is called here
            // without a message.
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test limit calcs for daily settlement.
     */
    public void testCurrencyPositionCollectionForDailySettlement() {
        try {

            init(lpUser);
            double limitAmt = 100000.00d;
            // The same five values recur in most later tests. The add calls below map them to EUR
            // 9000, USD -19000, JPY -10000, CHF 45450 and GBP -2300.
            double amt[] = new double[]{9000.00d, -19000.00d, -10000.00d, 45450.00d, -2300.00d};
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            // isMaker is fixed to true, so multiple is always 1 here. Setting isMaker to false
            // would flip the sign of every booked leg, and the same flag goes to each limit call,
            // so the booked trades and the limits stay consistent.
            boolean isMaker = true;
            int multiple;
            if (isMaker) {
                multiple = 1;
            } else {
                multiple = -1;
            }
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            // Netting is on and daily aggregation is off. Both flags are set before any amount is
            // added.
            pos.setNetting(true);
            pos.setDailyAggregate(false);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            // USD, the currency the limit is expressed in, holds a position of its own in this
            // collection.
            pos.addCurrencyAmount(tradeDate, spotDate, amt[1], usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[4], gbp, leverageFactor, true);

            Map rateMap = new HashMap();
            // The net amounts are computed first and passed into getNetReceivableDealingLimit.
            // Because the limit call is given this array rather than working it out itself, it is
            // recomputed after every change to the positions.
            double netAmounts[] = pos.getNetAmounts(usd, staticMds, rateMap);
            // Requests the EUR/GBP limit on spotDate against limitAmt in USD. The result is cast
            // to FXDealingLimit so its bid and offer sides can be read.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);

            //do the bid
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            // The bid limit is treated as an EUR amount: the EUR/GBP spot rate turns it into the
            // GBP leg, with EUR named as the currency given.
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpBidLimit, eur);

            // For a maker, a bid is booked as EUR received and GBP paid. A multiple of -1 would
            // reverse both legs.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -gbpAmt, gbp, leverageFactor, true);

            // The limit after the bid is only logged. The check that follows works from the used
            // amount instead.
            double netAmountsAfter[] = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt,
                            netAmountsAfter, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);

            // Headroom after the bid comes from the same used-amount call as in the first test,
            // not from the dealing limit.
            double availableLimitAfterBid = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after bid=" + availableLimitAfterBid);

            // The assertion compares a boolean with true, so it passes while the headroom is
            // within 200 either way. A used amount of 99850 leaves 150 and passes; 99750 leaves
            // 250 and fails.
            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid,
                            Math.abs(availableLimitAfterBid) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpBidLimit, eur, leverageFactor, true);
            // The revert reuses gbpAmt instead of reconverting, so both legs of the bid are
            // cancelled by exactly the amounts that were booked.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, leverageFactor, true);

            // now do the offer
            double netAmounts1[] = pos.getNetAmounts(usd, staticMds, rateMap);
            // Fresh net amounts taken after the revert feed a new limit request, and only the
            // offer side of this result is used.
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts1, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);

            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpOfferLimit, eur);
            // An offer is booked the opposite way from a bid: for a maker, EUR is paid and GBP
            // received.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpOfferLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, leverageFactor, true);

            double netAmounts2[] = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt,
                            netAmounts2, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos=" + pos);

            // The same headroom check as after the bid, now for the offer.
            double availableLimitAfterOffer = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);

            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer,
                            Math.abs(availableLimitAfterOffer) < 200.00d, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }


    /**
     * Runs before each test. The superclass set-up runs first, then any utilization events left
     * for lpOrg are removed, so bookings from one run do not carry into the next.
     */
    @Override protected void setUp() throws Exception {
        super.setUp();
        removeExistingCreditUtilizationEvents(lpOrg);
        // Gross notional gets the aggregate limit calculator and daily settlement gets no
        // calculator, both with a limit of 1000000. The headroom the tests check is limitAmt minus
        // a collection figure, so these 1000000 values do not enter that subtraction.
        setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 1000000.00d);
        setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, null, 1000000.00d);
    }

    /**
     * Test limit calcs for aggregate limit.
     */
    public void testCurrencyPositionCollectionForAggregateLimit() {
        try {

            init(lpUser);
            double limitAmt = 100000.00d;
            double amt[] = new double[]{9000.00d, -19000.00d, -10000.00d, 45450.00d, -2300.00d};
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            // Daily aggregation is switched on here, unlike in the daily-settlement test, and
            // netting is also on.
            pos.setDailyAggregate(true);
            pos.setNetting(true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            // The USD and GBP amounts fall one day after spotDate while the others sit on
            // spotDate. The collection therefore holds positions on two value dates, although
            // every limit below is requested for spotDate.
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[1], usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[4], gbp, leverageFactor, true);

            Map rateMap = new HashMap();
            boolean isMaker = true;
            int multiple;
            if (isMaker) {
                multiple = 1;
            } else {
                multiple = -1;
            }
            // Net amounts span both value dates and are passed into the limit call, as in the
            // daily-settlement test.
            double netAmounts[] = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);

            //do the bid
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            // Converts the EUR bid limit into its GBP leg at the EUR/GBP spot rate.
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpBidLimit, eur);

            // The bid legs land on spotDate, adding to the EUR held there and placing GBP on
            // spotDate alongside the GBP already held on the following day.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -gbpAmt, gbp, leverageFactor, true);

            double netAmounts1[] = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt,
                            netAmounts1, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);

            // The used amount covers both value dates, so the headroom reflects every position in
            // the collection.
            double availableLimitAfterBid = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after bid=" + availableLimitAfterBid);

            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid,
                            Math.abs(availableLimitAfterBid) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpBidLimit, eur, leverageFactor, true);
            // The revert reuses gbpAmt, so the offer below starts from the original positions.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, leverageFactor, true);

            // now do the offer
            double netAmounts2[] = pos.getNetAmounts(usd, staticMds, rateMap);
            // A new limit is computed from net amounts fetched after the revert.
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts2, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);

            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpOfferLimit, eur);
            // Offer legs for a maker: EUR paid, GBP received, both on spotDate.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpOfferLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, leverageFactor, true);

            double netAmounts3[] = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt,
                            netAmounts3, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos=" + pos);

            // The same check as after the bid.
            double availableLimitAfterOffer = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);

            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer,
                            Math.abs(availableLimitAfterOffer) < 200.00d, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test limit calcs for aggregate gross limit.
     */
    public void testCurrencyPositionCollectionForAggregateGrossLimit() {
        try {

            init(lpUser);
            double limitAmt = 100000.00d;
            double amt[] = new double[]{9000.00d, -19000.00d, -10000.00d, 45450.00d, -2300.00d};
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            // No netting or daily-aggregation flag is set, so the collection runs with its
            // defaults. That is the only set-up difference from the aggregate test above.
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[1], usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[4], gbp, leverageFactor, true);

            Map rateMap = new HashMap();
            boolean isMaker = true;
            int multiple;
            if (isMaker) {
                multiple = 1;
            } else {
                multiple = -1;
            }
            // get limit in base
            double netAmounts[] = pos.getNetAmounts(usd, staticMds, rateMap);
            // The limit is computed from the default-mode net amounts.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);

            //do the bid
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            //get the shift amt
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpBidLimit, eur);

            // take the position for a bid
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, leverageFactor, true);
            // The GBP leg passes false as its last argument while the EUR leg passes true. The
            // offer below swaps this between the legs, so in both trades false goes with the leg
            // that is paid away.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -gbpAmt, gbp, leverageFactor, false);

            // regenerate the limit in base
            double netAmounts1[] = pos.getNetAmounts(usd, staticMds, rateMap);
            // The limit after the bid is only logged.
            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt,
                            netAmounts1, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);

            // The headroom check uses the same 200 tolerance as the netting tests.
            double availableLimitAfterBid = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after bid=" + availableLimitAfterBid);

            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid,
                            Math.abs(availableLimitAfterBid) < 200.00d, true);


            // now revert back and do the offer

            pos = new CurrencyPositionCollectionC();
            // Instead of adding reversing legs, a fresh collection is built with the same settings
            // and amounts, so the offer is tried against the original positions. The earlier
            // rateMap is kept.
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[1], usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[4], gbp, leverageFactor, true);

            // Net amounts for the rebuilt collection feed the offer-side limit.
            double netAmounts2[] = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts2, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);

            // The offer limit is treated as an EUR amount and converted to GBP at the spot rate.
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            // get the shift amt
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpOfferLimit, eur);
            // Here the EUR leg, which is paid away, carries false, and the GBP leg carries true.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpOfferLimit, eur, leverageFactor, false);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, leverageFactor, true);

            double netAmounts3[] = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt,
                            netAmounts3, usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos=" + pos);

            // The headroom check after the offer.
            double availableLimitAfterOffer = limitAmt - pos.getNetReceivableAmount(usd, staticMds, rateMap, true, false);
            log("Available amount after offer=" + availableLimitAfterOffer);

            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer,
                            Math.abs(availableLimitAfterOffer) < 200.00d, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }


    /**
     * Test get availble netting dealing limit in NOP.
     */
    public void testCurrencyPositionCollectionForNOP() {
        try {

            init(lpUser);
            double limitAmt = 100000.00d;
            // Here most amounts are positive: EUR 9000, USD 19000, JPY 10000 and GBP 2300, with
            // only CHF negative at -45450.
            double amt[] = new double[]{9000.00d, 19000.00d, 10000.00d, -45450.00d, 2300.00d};
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            boolean isMaker = true;
            int multiple;
            if (isMaker) {
                multiple = 1;
            } else {
                multiple = -1;
            }
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            // Daily aggregation is off and netting is on, as in the daily-settlement test, but the
            // limit and used-amount calls differ.
            pos.setDailyAggregate(false);
            pos.setNetting(true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[1], usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[4], gbp, leverageFactor, true);

            Map rateMap = new HashMap();
            // getNetAmountDealingLimit takes no net-amount array, so there is nothing to recompute
            // between calls in this test.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos.getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);

            //do the bid
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            // The EUR bid limit is converted to its GBP leg at the spot rate.
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpBidLimit, eur);

            // The bid is booked for a maker as EUR received and GBP paid.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -gbpAmt, gbp, leverageFactor, true);

            FXDealingLimit eurGbpLimitAfter = (FXDealingLimit) pos.getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfter=" + eurGbpLimitAfter + ",pos=" + pos);

            // In this test, headroom comes from getNetAmount with both flags false, paired with
            // getNetAmountDealingLimit, rather than from getNetReceivableAmount.
            double availableLimitAfterBid = limitAmt - pos.getNetAmount(usd, staticMds, rateMap, false, false);
            log("Available amount after bid=" + availableLimitAfterBid);

            // The same 200 tolerance applies.
            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid,
                            Math.abs(availableLimitAfterBid) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpBidLimit, eur, leverageFactor, true);
            // The revert reuses gbpAmt so the offer starts from the original positions.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, leverageFactor, true);

            // now do the offer
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos.getNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, eur, gbp, rateMap, isMaker);

            // The offer limit is read from a limit computed after the revert.
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpOfferLimit, eur);
            // Offer legs for a maker: EUR paid, GBP received.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpOfferLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, leverageFactor, true);

            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos.getNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos=" + pos);

            // The same getNetAmount figure as after the bid.
            double availableLimitAfterOffer = limitAmt - pos.getNetAmount(usd, staticMds, rateMap, false, false);
            log("Available amount after offer=" + availableLimitAfterOffer);

            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer,
                            Math.abs(availableLimitAfterOffer) < 200.00d, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test aggregate net amount calcs for PR settlement.
     */
    public void testCurrencyPositionCollectionForAggregateNetPRSettlement() {
        try {

            init(lpUser);
            double limitAmt = 100000.00d;
            // Every amount except CHF 45450 is negative here.
            double amt[] = new double[]{-9000.00d, -19000.00d, -10000.00d, 45450.00d, -2300.00d};
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            // isMaker is false, so multiple is -1 and every booked leg below has its sign flipped.
            // A bid therefore books EUR paid and GBP received, the reverse of the maker tests.
            boolean isMaker = false;
            int multiple;
            if (isMaker) {
                multiple = 1;
            } else {
                multiple = -1;
            }
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.setDailyAggregate(false);
            pos.setNetting(true);
            // Both ignore flags are switched on in this test and in no other, while all amounts
            // still sit on spotDate.
            pos.setIgnoreCurrentDatePositions(true);
            pos.setIgnoreLimitCurrencyPositions(true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[1], usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[4], gbp, leverageFactor, true);

            Map rateMap = new HashMap();
            // getAggregateNetAmountDealingLimit takes no net-amount array, and the same isMaker
            // value goes into every limit call.
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);

            //do the bid
            double eurGbpBidLimit = eurGbpLimit.getBidLimit();
            // The EUR bid limit is converted to GBP at the EUR/GBP spot rate.
            double gbpAmt = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpBidLimit, eur);

            // With multiple at -1, the bid legs come out as minus the bid in EUR and plus gbpAmt
            // in GBP.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpBidLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -gbpAmt, gbp, leverageFactor, true);

            FXDealingLimit eurGbpLimitAfterBid = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterBid=" + eurGbpLimitAfterBid + ",pos=" + pos);

            // Headroom here comes from getAggregateNetAmount with both flags false, in every check
            // of this test.
            double availableLimitAfterBid = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, false, false);
            log("Available amount after bid=" + availableLimitAfterBid);

            // The same 200 tolerance applies as in the other tests.
            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid,
                            Math.abs(availableLimitAfterBid) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpBidLimit, eur, leverageFactor, true);
            // The revert reuses gbpAmt, leaving the positions as they were before the bid.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt, gbp, leverageFactor, true);

            // now do the offer
            FXDealingLimit eurGbpLimit1 = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);

            // The offer limit is read from a limit computed after the revert.
            double eurGbpOfferLimit = eurGbpLimit1.getOfferLimit();
            double gbpAmt1 = staticMds.getSpotMarketDataElement(eur, gbp, true).getFXRate()
                            .getAmount(eurGbpOfferLimit, eur);
            // With multiple at -1, the offer legs come out as plus the offer in EUR and minus
            // gbpAmt1 in GBP.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurGbpOfferLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * gbpAmt1, gbp, leverageFactor, true);

            FXDealingLimit eurGbpLimitAfterOffer = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt,
                            usd, staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimitAfterOffer=" + eurGbpLimitAfterOffer + ",pos=" + pos);

            // The headroom check after the EUR/GBP offer.
            double availableLimitAfterOffer = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, false, false);
            log("Available amount after offer=" + availableLimitAfterOffer);

            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer,
                            Math.abs(availableLimitAfterOffer) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurGbpOfferLimit, eur, leverageFactor, true);
            // This revert after the offer, which the earlier tests do not have, returns the
            // collection to its starting state so the EUR/USD pair is tried against the same
            // positions.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -gbpAmt1, gbp, leverageFactor, true);


            // The same flow on EUR/USD, where the quoted currency is USD, the currency the limit
            // is expressed in.
            FXDealingLimit eurUsdLimit = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimit=" + eurUsdLimit + ",pos=" + pos);

            //do the bid
            double eurUsdBidLimit = eurUsdLimit.getBidLimit();
            // The EUR bid limit is converted to its USD leg at the EUR/USD spot rate.
            double usdAmt = staticMds.getSpotMarketDataElement(eur, usd, true).getFXRate()
                            .getAmount(eurUsdBidLimit, eur);

            // Taker bid legs: EUR paid, USD received.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurUsdBidLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -usdAmt, usd, leverageFactor, true);

            FXDealingLimit eurUsdLimitAfterBid = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimitAfterBid=" + eurUsdLimitAfterBid + ",pos=" + pos);

            // The headroom variables are reused for each pair; each assertion reads the value just
            // computed.
            availableLimitAfterBid = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, false, false);
            log("Available amount after bid=" + availableLimitAfterBid);

            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid,
                            Math.abs(availableLimitAfterBid) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurUsdBidLimit, eur, leverageFactor, true);
            // The revert reuses usdAmt, restoring the original positions.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdAmt, usd, leverageFactor, true);

            // now do the offer
            FXDealingLimit eurUsdLimit1 = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, eur, usd, rateMap, isMaker);

            // The EUR/USD offer limit comes from a fresh limit after the revert.
            double eurUsdOfferLimit = eurUsdLimit1.getOfferLimit();
            double usdAmt1 = staticMds.getSpotMarketDataElement(eur, usd, true).getFXRate()
                            .getAmount(eurUsdOfferLimit, eur);
            // Taker offer legs: EUR received, USD paid.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -eurUsdOfferLimit, eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdAmt1, usd, leverageFactor, true);

            FXDealingLimit eurUsdLimitAfterOffer = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt,
                            usd, staticMds, spotDate, eur, usd, rateMap, isMaker);
            log("eurUsdLimitAfterOffer=" + eurUsdLimitAfterOffer + ",pos=" + pos);

            // The headroom check for the EUR/USD offer.
            availableLimitAfterOffer = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, false, false);
            log("Available amount after offer=" + availableLimitAfterOffer);

            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer,
                            Math.abs(availableLimitAfterOffer) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * eurUsdOfferLimit, eur, leverageFactor, true);
            // Undoing the offer leaves the positions as they started, ready for USD/JPY.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -usdAmt1, usd, leverageFactor, true);

            // USD/JPY has USD as its base currency, so the code treats its bid and offer limits as
            // USD amounts and derives the JPY legs from them with USD named as the currency given.
            FXDealingLimit usdJpyLimit = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd, staticMds,
                            spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimit=" + usdJpyLimit + ",pos=" + pos);

            //do the bid
            double usdJpyBidLimit = usdJpyLimit.getBidLimit();
            // Converts the USD bid limit into JPY at the USD/JPY spot rate.
            double jpyAmt = staticMds.getSpotMarketDataElement(usd, jpy, true).getFXRate()
                            .getAmount(usdJpyBidLimit, usd);

            // Taker bid legs: USD paid, JPY received.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdJpyBidLimit, usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -jpyAmt, jpy, leverageFactor, true);

            FXDealingLimit usdJpyLimitAfterBid = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimitAfterBid=" + usdJpyLimitAfterBid + ",pos=" + pos);

            // The headroom check for the USD/JPY bid.
            availableLimitAfterBid = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, false, false);
            log("Available amount after bid=" + availableLimitAfterBid);

            assertEquals("Available should be close to zero. availableLimitAfterBid=" + availableLimitAfterBid,
                            Math.abs(availableLimitAfterBid) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -usdJpyBidLimit, usd, leverageFactor, true);
            // The revert reuses jpyAmt, restoring the positions before the offer.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * jpyAmt, jpy, leverageFactor, true);

            // now do the offer
            FXDealingLimit usdJpyLimit1 = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt, usd,
                            staticMds, spotDate, usd, jpy, rateMap, isMaker);

            // The offer limit comes from a limit computed after the revert.
            double usdJpyOfferLimit = usdJpyLimit1.getOfferLimit();
            double jpyAmt1 = staticMds.getSpotMarketDataElement(usd, jpy, true).getFXRate()
                            .getAmount(usdJpyOfferLimit, usd);
            // Taker offer legs: USD received, JPY paid.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -usdJpyOfferLimit, usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * jpyAmt1, jpy, leverageFactor, true);

            FXDealingLimit usdJpyLimitAfterOffer = (FXDealingLimit) pos.getAggregateNetAmountDealingLimit(limitAmt,
                            usd, staticMds, spotDate, usd, jpy, rateMap, isMaker);
            log("usdJpyLimitAfterOffer=" + usdJpyLimitAfterOffer + ",pos=" + pos);

            // The headroom check for the USD/JPY offer, the last check in this test.
            availableLimitAfterOffer = limitAmt - pos.getAggregateNetAmount(usd, staticMds, rateMap, false, false);
            log("Available amount after offer=" + availableLimitAfterOffer);

            assertEquals("Available should be close to zero. availableLimitAfterOffer=" + availableLimitAfterOffer,
                            Math.abs(availableLimitAfterOffer) < 200.00d, true);

            // revert back
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * usdJpyOfferLimit, usd, leverageFactor, true);
            // The final revert leaves the collection as it began, and nothing is checked after it.
            pos.addCurrencyAmount(tradeDate, spotDate, multiple * -jpyAmt1, jpy, leverageFactor, true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test get availble netting dealing limit in no netting scenarios.
     */
    public void testCurrencyPositionCollectionForNoNetting() {
        try {

            init(lpUser);
            double limitAmt = 100000.00d;
            double amt[] = new double[]{9000.00d, -19000.00d, -10000.00d, 45450.00d, -2300.00d};
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.setDailyAggregate(false);
            // Netting is switched off here, and it is the only test that does so.
            pos.setNetting(false);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[1], usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[4], gbp, leverageFactor, true);
            // An extra GBP amount of 9000 on the following day, reusing amt[0], gives GBP a second
            // value date.
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[0], gbp, leverageFactor, true);

            Map rateMap = new HashMap();
            boolean isMaker = true;
            // isMaker is passed to the limit calls, but no multiple is needed because nothing is
            // booked in this test.
            double netAmounts[] = pos.getNetAmounts(usd, staticMds, rateMap);
            FXDealingLimit eurGbpLimit = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts, usd,
                            staticMds, spotDate, eur, gbp, rateMap, isMaker);
            log("eurGbpLimit=" + eurGbpLimit + ",pos=" + pos);

            // Net amounts are fetched again although nothing was added in between, so both limits
            // start from the same figures.
            double netAmounts1[] = pos.getNetAmounts(usd, staticMds, rateMap);
            // EUR/CHF is the second pair, and its quoted currency holds the largest position in
            // the collection.
            FXDealingLimit eurChfLimit = (FXDealingLimit) pos.getNetReceivableDealingLimit(limitAmt, netAmounts1, usd,
                            staticMds, spotDate, eur, chf, rateMap, isMaker);
            log("eurChfLimit=" + eurChfLimit + ",pos=" + pos);

            // with no netting of positions, these should be same
            assertEquals("eurGbp bid and offer limits in EUR should be same.",
                            new Double(eurGbpLimit.getBidLimit()), new Double(eurGbpLimit.getOfferLimit()));
            // assertEquals on Double objects compares with Double.equals, so the two values must
            // be identical to the last bit, with no tolerance; 0.0 and -0.0 would count as
            // different.
            assertEquals("eurChf bid and offer limits in EUR should be same.",
                            new Double(eurChfLimit.getBidLimit()), new Double(eurChfLimit.getOfferLimit()));
            // without taking netting into account, the quoted ccys should be disregarded and the amounts in ccy pair should be same
            assertEquals("eurGbp limit in EUR and eurChf bid limit in EUR should be same.",
                            new Double(eurGbpLimit.getBidLimit()), new Double(eurChfLimit.getBidLimit()));
            // Together these four checks require all four EUR figures, bid and offer for both
            // pairs, to be the same value.
            assertEquals("eurGbp limit in EUR and eurChf offer limit in EUR should be same.",
                            new Double(eurGbpLimit.getOfferLimit()), new Double(eurChfLimit.getOfferLimit()));

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test building currency position collection from snapshot of ccy positions.
     */
    public void testBuildPositionsFromSnapshot() {
        try {
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            init(lpUser);

            // The round trip runs once for each aggregate netting methodology the utility reports.
            // If that collection were empty, the loop body would not run.
            Collection<CreditUtilizationCalculator> calcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            for (CreditUtilizationCalculator aggCalc : calcs) {
                // The calculator is installed on lpTpForFi, not the lpTpForDd used by the other
                // tests, with a limit of 100000.
                setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.00d);

                CreditUtilization cu = getAggregateCreditUtilization(lpLe, lpTpForFi, tradeDate);
                // Positions are reset first, so the snapshot holds only the five events added
                // below. "Test" and false are passed the same way to every reset and rebuild call
                // here.
                cu.resetCurrencyPositions("Test", false);
                CurrencyPositionCollection cps = cu.getCurrencyPositions();
                // Five events with value dates one to three days after tradeDate. Two EUR/JPY
                // events share the first day with opposite flags, and a third falls on the second
                // day, so EUR ends up on all three dates and JPY on two.
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, eur, 10000.00d, jpy, 2345676.77d, tradeDate.addDays(1), true));
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, gbp, 10000.00d, usd, 1234.55d, tradeDate.addDays(2), false));
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, chf, 56453.98d, eur, 5676.77d, tradeDate.addDays(3), true));
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, eur, 10000.00d, jpy, 3456.09d, tradeDate.addDays(1), false));
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, eur, 987.45d, jpy, 45000.00d, tradeDate.addDays(2), true));
                // getPositions gives the snapshot as a string, which is what gets stored and later
                // compared.
                String ps = cps.getPositions();
                log("position snapshot=" + ps + ",calc=" + aggCalc);
                // Holding cu's monitor keeps the reset, setPositions and rebuild together, so
                // other code that also locks cu cannot observe the positions between the reset and
                // the rebuild.
                synchronized (cu) {
                    cu.resetCurrencyPositions("Test", false);
                    cu.setPositions(ps);
                    cu.rebuildCurrencyPositionsFromSnapshot("Test", false);
                }
                // The collection is fetched from cu again after the rebuild rather than reusing
                // cps.
                CurrencyPositionCollection cpsNew = cu.getCurrencyPositions();
                String psNew = cpsNew.getPositions();
                // The strings are compared exactly, so the round trip must reproduce every amount
                // and date and the order and formatting of the text.
                assertEquals("snapshots should be same for calc=" + aggCalc, psNew, ps);
            }

            // The same round trip runs for each daily netting methodology, under daily settlement
            // and with the daily utilization for tradeDate.
            Collection<CreditUtilizationCalculator> calcs2 = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (CreditUtilizationCalculator dailyCalc : calcs2) {
                setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000.00d);
                CreditUtilization cu = getDailyCreditUtilization(lpLe, lpTpForFi, tradeDate);
                cu.resetCurrencyPositions("Test", false);
                CurrencyPositionCollection cps = cu.getCurrencyPositions();
                // The same five events are used as in the aggregate loop, so the two loops differ
                // only in calculator, classification and utilization.
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, eur, 10000.00d, jpy, 2345676.77d, tradeDate.addDays(1), true));
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, gbp, 10000.00d, usd, 1234.55d, tradeDate.addDays(2), false));
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, chf, 56453.98d, eur, 5676.77d, tradeDate.addDays(3), true));
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, eur, 10000.00d, jpy, 3456.09d, tradeDate.addDays(1), false));
                cps.addCreditUtilizationEvent(
                        createCreditUtilizationEvent(cu, eur, 987.45d, jpy, 45000.00d, tradeDate.addDays(2), true));
                String ps = cps.getPositions();
                log("position snapshot=" + ps + ",calc=" + dailyCalc);
                // The same locking of cu around reset, setPositions and rebuild as in the
                // aggregate loop.
                synchronized (cu) {
                    cu.resetCurrencyPositions("Test", false);
                    cu.setPositions(ps);
                    cu.rebuildCurrencyPositionsFromSnapshot("Test", false);
                }
                CurrencyPositionCollection cpsNew = cu.getCurrencyPositions();
                String psNew = cpsNew.getPositions();
                // Exact string equality again, now per daily methodology.
                assertEquals("snapshots should be same for calc=" + dailyCalc, psNew, ps);
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Test matching of currency position collections against their copies.
     */
    public void testCurrencyPositionCollectionComparison() {
        try {
            init(lpUser);
            double limitAmt = 100000.00d;
            double amt[] = new double[]{9000.00d, -19000.00d, -10000.00d, 45450.00d, -2300.00d};
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency gbp = CurrencyFactory.getCurrency("GBP");
            Currency jpy = CurrencyFactory.getCurrency("JPY");
            Currency chf = CurrencyFactory.getCurrency("CHF");
            Currency usd = CurrencyFactory.getCurrency("USD");

            // Daily aggregation is set before the utilization here; the other tests set their
            // flags after it.
            CurrencyPositionCollection pos = new CurrencyPositionCollectionC();
            pos.setDailyAggregate(true);
            pos.setCreditUtilization(getAggregateCreditUtilization(lpLe, lpTpForDd, tradeDate));
            pos.setBaseDate(tradeDate);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[0], eur, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[1], usd, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[2], jpy, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate, amt[3], chf, leverageFactor, true);
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(1), amt[4], gbp, leverageFactor, true);
            // GBP holds -2300 on each of the two days after spotDate, so the collection spans
            // three value dates.
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(2), amt[4], gbp, leverageFactor, true);

            // A collection must match itself before any copy is compared.
            assertTrue(pos.isCurrencyPositionsMatch(pos));

            // Three copies are made: one with true and two with false.
            CurrencyPositionCollection trueCopy = pos.copy(true);
            CurrencyPositionCollection copy2 = pos.copy(false);
            CurrencyPositionCollection copy3 = pos.copy(false);

            // only the copy made with true matches pos; the other two copies match each other
            assertTrue(pos.isCurrencyPositionsMatch(trueCopy));
            // A copy made with false does not match the original.
            assertFalse(pos.isCurrencyPositionsMatch(copy2));
            // Two copies made with false match each other, so whatever copy(false) changes, it
            // changes the same way each time.
            assertTrue(copy2.isCurrencyPositionsMatch(copy3));

            // add another amount which the copy doesn't have
            pos.addCurrencyAmount(tradeDate, spotDate.addDays(2), amt[4], gbp, leverageFactor, true);

            // After a third -2300 GBP amount is added to pos alone, trueCopy stops matching. This
            // shows the copy did not pick up a change made to the original after copying.
            assertFalse(pos.isCurrencyPositionsMatch(trueCopy));

        } catch (Exception e) {
            // Unlike the other tests, the exception is passed to fail along with the test name
            // instead of being printed first.
            fail("testCurrencyPositionCollectionComparison", e);
        }
    }


}
