package com.galtaren.broker.filter;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.SingleProviderRateFilterParams;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.MathUtilC;

/**
 * Checks if quote spread is greater than given maximum spread
 * 
 */
public class MaxSpreadFilterC implements SingleProviderQuoteFilter<Quote, RateFilterDefinition> {

    /** Name of the filter. */
    public static final String name = "MaxSpread";

    /** Stores log instance. */
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Creates the filter.
     */
    protected MaxSpreadFilterC() {
        // Empty default constructor
    }

    /**
     * Returns true if the quote passes the filter, false if it is dropped.
     */
    @Override
    public boolean isFiltered(Quote quote,
            RateFilterDefinition rateFilterDefinition) {

        // Price type 2 is never dropped for spread.
        if (isOrderType(quote))
            return true;

        SingleProviderRateFilterParams params = rateFilterDefinition.getSingleProviderRateFilterParams();

        CurrencyPair currencyPair = quote.getCurrencyPair();

        // The configured value here is the maximum spread in pips.
        double spread = params.getMaxSpread(currencyPair);

        double bid = getRate(quote, true);
        double offer = getRate(quote, false);

        double pipsFactor = quote.getFXRateBasis().getPipsFactor();

        // The spread is checked only when both sides are active, and a quote passes at exactly the
        // maximum, e.g. 1.1000/1.1003 at factor 10000 gives 3 pips, which fails only when the
        // maximum is under 3.
        if (bid > 0 && offer > 0
                && Math.abs(MathUtilC.subtract(offer, bid)) * pipsFactor > spread) {

            if (rateFilterDefinition.isOffmarketNotificationRequired()) {
                rateFilterDefinition.getOffMarketQuoteObserver().notifyOffMarket(quote);
            }

            // Log the dropped quote information
            RateFilterLogger.getInstance().logRateDropped(name, quote, bid, offer, spread);
            // The quote is dropped after notifying observers, if required, and logging.
            return false;
        }

        return true;
    }

    @Override
    public boolean isFiltered(Quote quote,
            RateFilterDefinition rateFilterDefinition,
            QuoteFilterConfiguration config) {
        // The configuration argument is ignored.
        return isFiltered(quote, rateFilterDefinition);
    }

    /**
     * @param quote
     * @return whether the given quote is order type.
     */
    protected boolean isOrderType(Quote quote) {
        return quote.getPriceType() == 2;
    }

    /**
     * Extracts bid or offer rate
     * 
     * @param quote
     * @param isBid
     * @return the active rate, or 0.0 if the price is inactive.
     */
    private double getRate(Quote quote, boolean isBid) {
        double rate = 0.0;
        // Only index 0 of each side is considered.
        FXLegDealingPrice fxLegPrice = isBid ? (FXLegDealingPrice) quote
                .getBidQuotePriceAtIndex(0) : (FXLegDealingPrice) quote
                .getOfferQuotePriceAtIndex(0);

        if (fxLegPrice.isActive()) {
            rate = fxLegPrice.getRate();
        }

        return rate;
    }
}
