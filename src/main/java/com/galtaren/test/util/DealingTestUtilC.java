package com.galtaren.test.util;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSSPTrade;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.netting.NettingPortfolioState;
import com.galtaren.netting.model.NettingPortfolio;
import com.galtaren.netting.model.NettingPortfolioC;
import com.galtaren.netting.model.NettingTradeRequest;
import com.galtaren.netting.model.NettingTradeRequestC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.WorkflowFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds the dealing objects that the test cases work on: FX trades (single leg, swap, SSP),
 * the requests for them, quotes and netting portfolios. The objects are new and not registered
 * in a transaction; currencies are read from the reference data.
 * <p>
 * Sides are given from the maker's point of view: a bid is the maker buying the base currency,
 * so the taker (counterparty A, the trading party) sells it.
 */
public class DealingTestUtilC {

    /**
     * Source of unique transaction ids within the process.
     */
    private static final AtomicLong txIdSequence = new AtomicLong(System.currentTimeMillis());

    /**
     * Currency pairs of a generated netting portfolio, one per size argument.
     */
    private static final String[] NETTING_CCY_PAIRS = { "EUR/USD", "USD/JPY", "GBP/USD" };

    /**
     * The amount of the first request per pair. Request n of a pair is NETTING_AMOUNT * (n + 1):
     * 1000000, 2000000, 3000000, ...
     */
    private static final double NETTING_AMOUNT = 1000000.0;

    /**
     * @return the base currency of a pair written as "EUR/USD", e.g. "EUR"
     */
    public static String getBaseCurrency(String ccyPair) {
        // If there is no '/', indexOf gives -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        return ccyPair.substring(0, ccyPair.indexOf('/'));
    }

    /**
     * @return the term (variable) currency of a pair written as "EUR/USD", e.g. "USD"
     */
    public static String getTermCurrency(String ccyPair) {
        // If there is no '/', indexOf gives -1, so this returns the whole string.
        return ccyPair.substring(ccyPair.indexOf('/') + 1);
    }

    /**
     * A single leg trade on the value date at the given rate.
     *
     * @param amt amount, in the base currency when isBaseAmt, else in the term currency
     * @param isBid whether the maker buys the base currency
     * @param isDealtAmt whether the amount is in the dealt currency (else the dealt currency is
     *        the other one)
     */
    public static FXSingleLeg createTestSingleLegTrade(double amt, boolean isBid, boolean isBaseAmt,
            boolean isDealtAmt, String ccyPair, Organization org, TradingParty tp, double rate,
            IdcDate valueDate) {
        // No fixing date or tenor, so the result is a plain single leg.
        return createTestSingleLegTrade(amt, isBid, isBaseAmt, isDealtAmt, ccyPair, org, tp, rate,
                valueDate, null, null);
    }

    /**
     * A single leg trade with a fixing date and tenor (an NDF when they are given).
     */
    public static FXSingleLeg createTestSingleLegTrade(double amt, boolean isBid, boolean isBaseAmt,
            boolean isDealtAmt, String ccyPair, Organization org, TradingParty tp, double rate,
            IdcDate valueDate, IdcDate fixingDate, Tenor fixingTenor) {
        FXSingleLeg trade = FXFactory.newFXSingleLeg();
        setupTrade(trade, org, tp);
        FXPaymentParameters fxPmt = trade.getFXLeg().getFXPayment();
        populatePayment(fxPmt, amt, isBid, isBaseAmt, isDealtAmt, ccyPair, rate, valueDate);
        // Set even when null, so a trade without fixing values has none set on its payment.
        fxPmt.setFixingDate(fixingDate);
        fxPmt.setFixingTenor(fixingTenor);
        return trade;
    }

    /**
     * A swap trade; each leg has its own amount, side, rate and value date.
     */
    public static FXSwap createTestSwapTrade(double nearAmt, double farAmt, boolean isNearBid,
            boolean isFarBid, boolean isNearBaseAmt, boolean isFarBaseAmt, boolean isNearDealtAmt,
            boolean isFarDealtAmt, String ccyPair, Organization org, TradingParty tp,
            double nearRate, double farRate, IdcDate nearDate, IdcDate farDate) {
        FXSwap trade = FXFactory.newFXSwap();
        setupTrade(trade, org, tp);
        // The legs take independent sides here, unlike updateTestSwapTradeAmount, which puts the
        // far leg opposite the near one.
        populatePayment(trade.getNearLeg().getFXPayment(), nearAmt, isNearBid, isNearBaseAmt,
                isNearDealtAmt, ccyPair, nearRate, nearDate);
        populatePayment(trade.getFarLeg().getFXPayment(), farAmt, isFarBid, isFarBaseAmt,
                isFarDealtAmt, ccyPair, farRate, farDate);
        return trade;
    }

    /**
     * An SSP trade: one leg per entry of the arrays, named by its tenor, each at the spot rate
     * plus its forward points (in pips). The fixing arrays may be null.
     */
    public static FXSSPTrade createTestFXSSPTrade(double[] amt, boolean[] isBid, boolean[] isBaseAmt,
            boolean[] isDealtAmt, String ccyPair, Organization org, TradingParty tp,
            double spotRate, double[] fwdPoints, IdcDate[] valueDate, Tenor[] tenor,
            IdcDate[] fixingDate, Tenor[] fixingTenor) {
        FXSSPTrade trade = FXFactory.newFXSSPTrade();
        setupTrade(trade, org, tp);
        // Every array except the fixing ones must have at least amt.length entries, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < amt.length; i++) {
            FXLeg leg = FXFactory.newFXLeg();
            leg.setName(tenor[i].getName());
            FXPaymentParameters fxPmt = leg.getFXPayment();
            populatePayment(fxPmt, amt[i], isBid[i], isBaseAmt[i], isDealtAmt[i], ccyPair,
                    spotRate, valueDate[i]);
            // populatePayment has already worked out both amounts from the spot rate, before the
            // forward points are set here.
            fxPmt.getFXRate().setForwardPips(fwdPoints[i]);
            fxPmt.setTenor(tenor[i]);
            if (fixingDate != null) fxPmt.setFixingDate(fixingDate[i]);
            if (fixingTenor != null) fxPmt.setFixingTenor(fixingTenor[i]);
            trade.getTradeLegs().add(leg);
        }
        return trade;
    }

    /**
     * Moves the value date of the trade by the given number of days.
     */
    public static void updateTestSingleLegTradeValueDate(FXSingleLeg trade, int addNoOfDays) {
        FXPaymentParameters fxPmt = trade.getFXLeg().getFXPayment();
        // The shifted date is set back on the payment; other fields, including the amounts, are
        // not changed.
        fxPmt.setValueDate(fxPmt.getValueDate().addDays(addNoOfDays));
    }

    /**
     * Sets a new amount and side on the trade, at its rate.
     */
    public static void updateTestSingleLegTradeAmount(FXSingleLeg trade, double newAmt,
            boolean isBid, boolean isBaseAmt) {
        // The amounts are worked out again at the rate already on the payment.
        updateAmount(trade.getFXLeg().getFXPayment(), newAmt, isBid, isBaseAmt);
    }

    /**
     * Sets new near and far amounts on a swap, the far leg on the other side of the near one.
     */
    public static void updateTestSwapTradeAmount(Trade trade, double newNearAmt, double newFarAmt,
            boolean isBid, boolean isBaseAmt) {
        // Any trade that is not an FXSwap throws ClassCastException here.
        FXSwap swap = (FXSwap) trade;
        updateAmount(swap.getNearLeg().getFXPayment(), newNearAmt, isBid, isBaseAmt);
        // Both legs use the same isBaseAmt, so the two amounts are in the same currency.
        updateAmount(swap.getFarLeg().getFXPayment(), newFarAmt, !isBid, isBaseAmt);
    }

    /**
     * The request that the trade was done on: the trade's organization, counterparty and
     * transaction id, with one request price for its leg.
     */
    public static Request createTestSingleLegRequest(FXSingleLeg trade) {
        // newRequest links the trade and the request both ways.
        Request request = newRequest(trade);
        addRequestPrice(request, trade.getFXLeg());
        return request;
    }

    /**
     * The request that the swap was done on, with one request price for each leg.
     */
    public static Request createTestSwapRequest(FXSwap trade) {
        Request request = newRequest(trade);
        addRequestPrice(request, trade.getNearLeg());
        addRequestPrice(request, trade.getFarLeg());
        return request;
    }

    /**
     * A two-way spot quote with one bid and one offer at the given rates.
     */
    public static Quote createTestSingleLegQuote(Organization org, String ccyPair, double bidRate,
            double offerRate) {
        CurrencyPair cp = getCurrencyPair(ccyPair);
        // The limits are 0 and the price type is a quote, not multi-tier.
        return createTestMultipleTierSpotQuote(org, cp.getBaseCurrency(), cp.getVariableCurrency(),
                new double[] { bidRate }, new double[] { offerRate }, new double[] { 0 },
                new double[] { 0 }, false);
    }

    /**
     * A spot quote with one dealing price per bid and per offer rate, each for its limit. Tier 0
     * is named "BID" / "OFFER", the others "BID1", "OFFER1", ...; bids are in group 0, offers in
     * group 1.
     *
     * @param isMultiTier multi-tier prices when true, else a multi-quote
     */
    public static Quote createTestMultipleTierSpotQuote(Organization org, Currency ccy1,
            Currency ccy2, double[] bidRates, double[] offerRates, double[] bidLimits,
            double[] offerLimits, boolean isMultiTier) {
        CurrencyPair cp = CurrencyFactory.getCurrencyPair(ccy1, ccy2);
        Quote quote = DealingFactory.newQuote();
        quote.setOrganization(org);
        quote.setCurrencyPair(cp);
        quote.setTransactionID(newTransactionId());
        quote.setPriceType(isMultiTier ? Quote.PRICE_TYPE_MULTI_TIER : Quote.PRICE_TYPE_QUOTES);
        Collection<FXLegDealingPrice> prices = new ArrayList<FXLegDealingPrice>();
        // bidLimits and offerLimits must be at least as long as their rate arrays. All bids are
        // added before any offer.
        for (int i = 0; i < bidRates.length; i++) {
            prices.add(newQuotePrice(quote, cp, DealingPrice.BID, i, bidRates[i], bidLimits[i]));
        }
        for (int i = 0; i < offerRates.length; i++) {
            prices.add(newQuotePrice(quote, cp, DealingPrice.OFFER, i, offerRates[i], offerLimits[i]));
        }
        quote.setQuotePrices(prices);
        return quote;
    }

    /**
     * A draft netting portfolio of the organization's default dealing entity, to the given
     * organizations. The three counts give the number of input requests in EUR/USD, USD/JPY and
     * GBP/USD.
     */
    public static NettingPortfolio createTestNettingPortfolio(String name, String portfolioId,
            Organization org, Collection<Organization> toOrgs, int count1, int count2, int count3) {
        NettingPortfolio np = newNettingPortfolio(name, portfolioId, org, toOrgs);
        // Every request goes to one fund, the organization's default dealing entity.
        addNettingRequests(np, Collections.<Counterparty>singletonList(org.getDefaultDealingEntity()),
                count1, count2, count3);
        return np;
    }

    /**
     * A draft netting portfolio whose input requests go round the given legal entities as funds;
     * the portfolio belongs to the organization of the first one.
     */
    public static NettingPortfolio createTestNettingPortfolio(String name, String portfolioId,
            Collection<LegalEntity> les, Collection<Organization> toOrgs, int count1, int count2,
            int count3) {
        // les must not be empty, or next() throws NoSuchElementException. Iteration order decides
        // which fund each request gets.
        LegalEntity first = les.iterator().next();
        NettingPortfolio np = newNettingPortfolio(name, portfolioId, first.getOrganization(), toOrgs);
        np.setLegalEntity(first);
        addNettingRequests(np, new ArrayList<Counterparty>(les), count1, count2, count3);
        return np;
    }

    ////
    // helpers
    ////

    private static String newTransactionId() {
        // incrementAndGet keeps ids unique across threads. With a seed S, the first id is "FXI" +
        // (S + 1).
        return "FXI" + txIdSequence.incrementAndGet();
    }

    private static CurrencyPair getCurrencyPair(String ccyPair) {
        return CurrencyFactory.getCurrencyPair(getBaseCurrency(ccyPair), getTermCurrency(ccyPair));
    }

    /**
     * The organization, namespace, counterparties, trade date, transaction id and workflow state
     * of a new trade: counterparty A is the trading party (the taker), B the organization's
     * default dealing entity (the maker).
     */
    private static void setupTrade(FXTrade trade, Organization org, TradingParty tp) {
        trade.setOrganization(org);
        trade.setNamespace(org.getNamespace());
        trade.setCounterpartyA(tp);
        trade.setCounterpartyB(org.getDefaultDealingEntity());
        trade.setTakerCounterparty(tp);
        trade.setMakerCounterparty(org.getDefaultDealingEntity());
        trade.setTradeDate(EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate());
        trade.setTransactionID(newTransactionId());
        trade.setWorkflowStateMap(WorkflowFactory.newWorkflowStateMap());
    }

    private static void populatePayment(FXPaymentParameters fxPmt, double amt, boolean isBid,
            boolean isBaseAmt, boolean isDealtAmt, String ccyPair, double rate, IdcDate valueDate) {
        CurrencyPair cp = getCurrencyPair(ccyPair);
        FXRate fxRate = FXFactory.newFXRate();
        fxRate.setCurrencyPair(cp);
        fxRate.setSpotRate(rate);
        fxRate.setRate(rate);
        fxPmt.setFXRate(fxRate);
        fxPmt.setCurrency1(cp.getBaseCurrency());
        fxPmt.setCurrency2(cp.getVariableCurrency());
        // Currency 1 is dealt when the amount is base and dealt, or term and not dealt. A base
        // amount that is not dealt makes currency 2 the dealt one.
        fxPmt.setDealtCurrency1(isBaseAmt == isDealtAmt);
        fxPmt.setValueDate(valueDate);
        // updateAmount reads the rate from fxPmt, so setFXRate must run first.
        updateAmount(fxPmt, amt, isBid, isBaseAmt);
    }

    /**
     * The other currency's amount follows from the rate of the payment.
     */
    private static void updateAmount(FXPaymentParameters fxPmt, double amt, boolean isBid,
            boolean isBaseAmt) {
        double rate = fxPmt.getFXRate().getRate();
        // For example, at 1.25 a base amount of 1000000 gives 1250000 in the term currency, and a
        // term amount of 1250000 gives 1000000 in the base. A rate of 0 with a term amount gives
        // Infinity.
        fxPmt.setCurrency1Amount(isBaseAmt ? amt : amt / rate);
        fxPmt.setCurrency2Amount(isBaseAmt ? amt * rate : amt);
        // the taker sells the base currency when the maker bids for it
        fxPmt.setBuyingCurrency1(!isBid);
    }

    private static Request newRequest(Trade trade) {
        Request request = DealingFactory.newRequest();
        request.setOrganization(trade.getOrganization());
        request.setNamespace(trade.getNamespace());
        // Counterparty A is the taker, as set in setupTrade.
        request.setCounterparty(trade.getCounterpartyA());
        request.setTransactionID(trade.getTransactionID());
        request.setTrade(trade);
        // Links the trade back to its request.
        trade.setRequest(request);
        return request;
    }

    /**
     * The price asked for one leg: its dealt amount and currency, value date, and the side that
     * the taker takes (the offer when it buys the base currency).
     */
    private static void addRequestPrice(Request request, FXLeg leg) {
        FXPaymentParameters fxPmt = leg.getFXPayment();
        boolean dealtCcy1 = fxPmt.isDealtCurrency1();
        FXLegDealingPrice dp = FXDealingFactory.newFXLegDealingPrice();
        dp.setName(leg.getName());
        dp.setFXLeg(leg);
        // When currency 1 is dealt, it and its amount are the dealt side and currency 2 is the
        // settled side; otherwise they swap.
        dp.setDealtCurrency(dealtCcy1 ? fxPmt.getCurrency1() : fxPmt.getCurrency2());
        dp.setSettledCurrency(dealtCcy1 ? fxPmt.getCurrency2() : fxPmt.getCurrency1());
        dp.setDealtAmount(dealtCcy1 ? fxPmt.getCurrency1Amount() : fxPmt.getCurrency2Amount());
        dp.setSettledAmount(dealtCcy1 ? fxPmt.getCurrency2Amount() : fxPmt.getCurrency1Amount());
        dp.setValueDate(fxPmt.getValueDate());
        // A taker that buys the base currency takes the maker's offer; otherwise it takes the bid.
        dp.setBidOfferMode(fxPmt.isBuyingCurrency1() ? DealingPrice.OFFER : DealingPrice.BID);
        dp.setRequest(request);
        request.setRequestPrice(leg.getName(), dp);
    }

    private static FXLegDealingPrice newQuotePrice(Quote quote, CurrencyPair cp, int bidOfferMode,
            int tier, double rate, double limit) {
        FXRate fxRate = FXFactory.newFXRate();
        fxRate.setCurrencyPair(cp);
        fxRate.setSpotRate(rate);
        fxRate.setRate(rate);
        FXPrice fxPrice = FXPriceFactory.newFXPrice();
        if (bidOfferMode == DealingPrice.BID) {
            fxPrice.setBidFXRate(fxRate);
        } else {
            fxPrice.setOfferFXRate(fxRate);
        }
        FXDealingPriceElement dpe = FXDealingFactory.newFXDealingPriceElement();
        dpe.setPrice(fxPrice);
        FXLegDealingPrice dp = FXDealingFactory.newFXLegDealingPrice();
        dp.setPriceElement(dpe);
        dp.setBidOfferMode(bidOfferMode);
        String side = bidOfferMode == DealingPrice.BID ? "BID" : "OFFER";
        // Tier 0 takes the bare side name, and tier 2 of an offer becomes "OFFER2".
        dp.setName(tier == 0 ? side : side + tier);
        dp.setTier(tier);
        // The limit is stored as the dealt amount of the price.
        dp.setDealtAmount(limit);
        dp.setGroupIndex(bidOfferMode == DealingPrice.BID ? 0 : 1);
        dp.setQuote(quote);
        return dp;
    }

    private static NettingPortfolio newNettingPortfolio(String name, String portfolioId,
            Organization org, Collection<Organization> toOrgs) {
        NettingPortfolioC np = new NettingPortfolioC();
        np.setName(name);
        np.setPortfolioID(portfolioId);
        np.setOrganization(org);
        np.setNamespace(org.getNamespace());
        np.setState(NettingPortfolioState.Draft.getId());
        np.setTradeDate(EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate());
        np.setReportingCcy(CurrencyFactory.getCurrency("USD"));
        np.setToOrganizations(toOrgs);
        return np;
    }

    /**
     * Requests of growing amounts, buying and selling by turns, for spot value, the funds taken
     * round in order.
     */
    private static void addNettingRequests(NettingPortfolio np, List<Counterparty> funds, int... counts) {
        Currency usd = CurrencyFactory.getCurrency("USD");
        // Spot is the trade date plus two days as given by addDays.
        IdcDate valueDate = np.getTradeDate().addDays(2);
        Collection<NettingTradeRequest> requests = new ArrayList<NettingTradeRequest>();
        int seq = 0;
        // Only three pairs exist, so a fourth count throws ArrayIndexOutOfBoundsException.
        for (int p = 0; p < counts.length; p++) {
            CurrencyPair cp = getCurrencyPair(NETTING_CCY_PAIRS[p]);
            for (int n = 0; n < counts[p]; n++) {
                // Funds are taken in turn by seq, which runs over all pairs. With 2 funds and
                // counts 3, 2, requests go to funds 0, 1, 0, 1, 0. Empty funds with a positive
                // count causes an ArithmeticException.
                Counterparty fund = funds.get(seq % funds.size());
                // seq starts at 0 and its string one higher, so the first request gets 0 and "1".
                // The flag is true for n = 0, 2, 4, and amounts restart at NETTING_AMOUNT for each
                // pair.
                NettingTradeRequestC ntr = new NettingTradeRequestC(seq, String.valueOf(seq + 1),
                        fund.getShortName(), n % 2 == 0, cp, cp.getBaseCurrency(),
                        NETTING_AMOUNT * (n + 1), null, valueDate, usd);
                ntr.setFund(fund);
                ntr.setNettingPortfolio(np);
                requests.add(ntr);
                seq++;
            }
        }
        np.setInputRequestPojos(requests);
    }
}
