package com.galtaren.broker.filter;

import com.galtaren.broker.cache.DeviationFilterReferenceRateC;
import com.galtaren.broker.cache.PriceFactory;
import com.galtaren.broker.cache.ProviderPrice;
import com.galtaren.broker.cache.QuoteCacheC;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.SingleProviderRateFilterParams;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.MathUtilC;

/**
 * Checks if the quote has deviated from last sent pips. If it returns true
 * quote is processed.
 * 
 */
public class MaxPipsDeviationFilterC
        extends
        QuoteCacheC<ProviderPrice, Quote, PriceFactory<ProviderPrice, Quote>>
        implements
        SingleProviderQuoteFilter<Quote, RateFilterDefinition> {

    /** Stores log instance. */
    protected Log log = LogFactory.getLog(this.getClass());

    /** Stores current cache factory of DeviationFilterReferenceRateC. */
    protected PriceFactory<ProviderPrice, Quote> cacheFactory = 
            DeviationFilterReferenceRateC.getCacheFactory();

    /**
     * Registers the reference rate cache factory.
     */
    protected MaxPipsDeviationFilterC() {
        // Registers the reference rate factory with the cache, so that get() below returns
        // DeviationFilterReferenceRateC entries.
        setFactory(cacheFactory);
    }

    /**
     * Returns true if the quote passes the filter, false if it is dropped.
     */
    @Override
    public boolean isFiltered(Quote quote,
            RateFilterDefinition rateFilterDefinition) {

        // Quotes of price type 2 skip the deviation check entirely and always pass.
        if (isOrderType(quote))
            return true;

        // Looks up the reference rate kept for this quote's stream; it must be present, since it
        // is dereferenced at once.
        DeviationFilterReferenceRateC filterReferenceRate = get(quote,
                rateFilterDefinition);
        double referenceBid = filterReferenceRate.getAvgBidRate();
        double referenceOffer = filterReferenceRate.getAvgOfferRate();

        // An inactive side reads as 0.0, which makes the deviation checks skip that side.
        double newBid = getRate(quote, true);
        double newOffer = getRate(quote, false);

        // set(quote) is still called before returning false, so the cache is updated even for
        // dropped quotes.
        if (isDropped(filterReferenceRate, quote, newBid, newOffer, rateFilterDefinition)) {
            set(quote);
            return false;
        }

        // Bid is compared with the reference bid, then offer with the reference offer; the first
        // that deviates short-circuits the other.
        if (isDeviated(quote, rateFilterDefinition, filterReferenceRate, newBid,
                referenceBid, newBid, newOffer)
                || isDeviated(quote, rateFilterDefinition, filterReferenceRate,
                        newOffer, referenceOffer, newBid, newOffer)) {

            set(quote);
            return false;
        }

        // Logging only; the pips threshold is preferred when both checks are enabled.
        if (rateFilterDefinition.getSingleProviderRateFilterParams()
                .isMaxPipsDeviationCheckEnabled()) {
            RateFilterLogger.getInstance().logUnFilteredRate("UnFilteredRate",
                    quote, filterReferenceRate, newBid, newOffer, 
                    getMaxPisDeviation(quote.getCurrencyPair(),rateFilterDefinition));
        } else if (rateFilterDefinition.getSingleProviderRateFilterParams()
                .isMaxPercentDeviationCheckEnabled()) {
            RateFilterLogger.getInstance().logUnFilteredRate("UnFilteredRate",
                    quote, filterReferenceRate, newBid, newOffer, 
                    getMaxPisPercentDeviation(quote.getCurrencyPair(),rateFilterDefinition));
        }

        set(quote);
        return true;
    }

    @Override
    public boolean isFiltered(Quote quote,
            RateFilterDefinition rateFilterDefinition,
            QuoteFilterConfiguration config) {
        return isFiltered(quote, rateFilterDefinition);
    };
    
    /**
     * Checks if the quote is dropped by the parameters of filter.
     * 
     * @param avgRate
     * @param quote
     * @param newBid
     * @param newOffer
     * @return whether the quote is dropped.
     */
    private boolean isDropped(
    				DeviationFilterReferenceRateC avgRate,
    				Quote quote,
    				double newBid,
    				double newOffer, 
    				RateFilterDefinition rateFilterDefinition) {

        SingleProviderRateFilterParams singleProviderParams = rateFilterDefinition.getSingleProviderRateFilterParams();

        // Both branches return the same doDrop() value; the flags only pick which threshold is
        // written to the log.
        if (singleProviderParams.isMaxPipsDeviationCheckEnabled()) {

            if (avgRate.doDrop()) {
            	RateFilterLogger.getInstance().logDeviatedRate("DeviationFilterReferenceRate", quote, avgRate, newBid, 
            			newOffer, getMaxPisDeviation(quote.getCurrencyPair(), rateFilterDefinition));
            }

            return avgRate.doDrop();
        }
        else if (singleProviderParams.isMaxPercentDeviationCheckEnabled()){

            if (avgRate.doDrop()) {
            	RateFilterLogger.getInstance().logDeviatedRate("DeviationFilterReferenceRate", quote, avgRate, newBid, 
            			newOffer, getMaxPisPercentDeviation(quote.getCurrencyPair(), rateFilterDefinition));
            }
            
            return avgRate.doDrop();
        }

        // With neither check enabled, the result still comes from the reference rate's drop flag.
        return avgRate.doDrop();
    }

    /**
     * Extracts current bid or offer rate.
     * 
     * @param quote
     * @param isBid
     * @return rate.
     */
    private double getRate(Quote quote, boolean isBid) {
        // 0.0 marks an inactive side; callers treat zero as "no rate".
        double rate = 0.0;
        // Only the first price tier on each side is read.
        FXLegDealingPrice fxLegPrice = isBid ? (FXLegDealingPrice) quote
                .getBidQuotePriceAtIndex(0) : (FXLegDealingPrice) quote
                .getOfferQuotePriceAtIndex(0);

        if (fxLegPrice.isActive()) {
            rate = fxLegPrice.getRate();
        }

        return rate;
    }

    /**
     * Checks if each price component is deviated based on maximum pips check
     * 
     * @param quote
     * @param rateFilterDefinition
     * @param avgRate
     * @param oldRate
     * @param newBid
     * @param newOffer
     * @return whether the given price has deviated.
     */
    protected boolean isDeviated(Quote quote,RateFilterDefinition rateFilterDefinition, DeviationFilterReferenceRateC avgRate,
            double newRate, double oldRate, double newBid, double newOffer) {

        // The pips check has priority; the percent check runs only when pips is disabled or does
        // not fire.
        SingleProviderRateFilterParams singleProviderParams = rateFilterDefinition.getSingleProviderRateFilterParams();

        if (singleProviderParams.isMaxPipsDeviationCheckEnabled() && isDeviated(oldRate, newRate, quote, rateFilterDefinition)) {
            notifyOffmarket(quote, rateFilterDefinition);

            RateFilterLogger.getInstance().logDeviatedRate("AbsolutePipsDeviation", quote, avgRate, newBid, 
            		newOffer, getMaxPisDeviation(quote.getCurrencyPair(), rateFilterDefinition));
            return true;
        }
        else if (singleProviderParams.isMaxPercentDeviationCheckEnabled() && isPercentDeviated(oldRate, newRate, quote, rateFilterDefinition)) {
            notifyOffmarket(quote, rateFilterDefinition);

            RateFilterLogger.getInstance().logDeviatedRate("PercentPipsDeviation", quote, avgRate, newBid, 
            		newOffer, getMaxPisPercentDeviation(quote.getCurrencyPair(), rateFilterDefinition));
            return true;
        }

        return false;
    }

    /**
     * Checks if each price component is deviated based on maximum pips check
     * 
     * @param quote
     * @param rateFilterDefinition
     * @param oldProviderPrice
     * @param oldRate
     * @param newBid
     * @param newOffer
     * @return whether the given price has deviated.
     */
    protected boolean isDeviated(Quote quote,
            RateFilterDefinition rateFilterDefinition,
            ProviderPrice oldProviderPrice,
            double newRate,
            double oldRate,
            double newBid,
            double newOffer) {

        // Same order as the reference-rate overload, but the pips factor comes from the cached
        // provider price.
        SingleProviderRateFilterParams singleProviderParams = rateFilterDefinition.getSingleProviderRateFilterParams();

        if (singleProviderParams.isMaxPipsDeviationCheckEnabled() && isDeviated(oldRate, newRate, oldProviderPrice, rateFilterDefinition)) {
            notifyOffmarket(quote, rateFilterDefinition);

            RateFilterLogger.getInstance().logDeviatedRate("AbsolutePipsDeviation", quote, oldProviderPrice, newBid, 
            		newOffer, getMaxPisDeviation(oldProviderPrice.getCurrencyPair(), rateFilterDefinition));
            // Return the old price to the cache factory.
            cacheFactory.releasePrice(oldProviderPrice);
            return true;
        }
        else if (singleProviderParams.isMaxPercentDeviationCheckEnabled() && isPercentDeviated(oldRate, newRate, oldProviderPrice, rateFilterDefinition)) {
            notifyOffmarket(quote, rateFilterDefinition);

            RateFilterLogger.getInstance().logDeviatedRate("PercentPipsDeviation", quote, oldProviderPrice, newBid, 
            		newOffer, getMaxPisPercentDeviation(oldProviderPrice.getCurrencyPair(), rateFilterDefinition));
            // Return the old price to the cache factory.
            cacheFactory.releasePrice(oldProviderPrice);

            return true;
        }

        return false;
    }

    /**
     * Notifies an event to offmarket quote observers.
     * 
     * @param quote
     * @param rateFilterDefinition
     */
    protected void notifyOffmarket(Quote quote, RateFilterDefinition rateFilterDefinition) {
        // notify offmarket quote to the observers.
        if (rateFilterDefinition.isOffmarketNotificationRequired()) {
            // The observer is called only when notification is required, so it need not be set
            // otherwise.
            rateFilterDefinition.getOffMarketQuoteObserver().notifyOffMarket(quote);
        }
    }

    /**
     * Gives the maximum percentage pips from Single provider filter parameters
     * 
     * @param currencyPair
     * @param rateFilterDefinition
     * @return the maximum percentage pips for the given currency pair.
     */
    
	protected double getMaxPisPercentDeviation(CurrencyPair currencyPair, RateFilterDefinition rateFilterDefinition) {

		SingleProviderRateFilterParams params = rateFilterDefinition.getSingleProviderRateFilterParams();

		// Config holds a percent; dividing by 100 gives a fraction, e.g. 0.5 becomes 0.005.
		return params.getMaxPercentDeviation(currencyPair) / 100.0;
	}

    /**
     * @param oldRate
     * @param newRate
     * @param oldProviderPrice
     * @param rateFilterDefinition
     * @return whether the rate has deviated.
     */
	
    protected boolean isDeviated(double oldRate, double newRate,
            ProviderPrice oldProviderPrice,
            RateFilterDefinition rateFilterDefinition) {

        // Skip the check when either rate is missing.
        if (oldRate == 0.0 || newRate == 0.0)
            return false;

        double maxPipsDeviation = getMaxPisDeviation(oldProviderPrice.getCurrencyPair(), rateFilterDefinition);

        // The absolute rate gap is scaled to pips, e.g. 0.0015 times a pips factor of 10000 is 15
        // pips, and it must be strictly greater than the maximum to count.
        return Math.abs(MathUtilC.subtract(oldRate, newRate))
                * oldProviderPrice.getPipsFactor() > maxPipsDeviation;
    }

    /**
     * @param oldRate
     * @param newRate
     * @param quote
     * @return whether the rate has deviated.
     */
    protected boolean isDeviated(double oldRate, double newRate, Quote quote, RateFilterDefinition rateFilterDefinition) {

        // Skip the check when either rate is missing.
        if (oldRate == 0.0 || newRate == 0.0)
            return false;

        double maxPipsDeviation = getMaxPisDeviation(quote.getCurrencyPair(), rateFilterDefinition);

        return Math.abs(MathUtilC.subtract(oldRate, newRate))
                * quote.getFXRateBasis().getPipsFactor() > maxPipsDeviation;
    }

    /**
     * Gives the maximum pips deviation from Single provider filter parameters.
     * 
     * @param currencyPair
     * @param rateFilterDefinition
     * @return the maximum pips deviation for the given currency pair.
     */
    protected double getMaxPisDeviation(CurrencyPair currencyPair, RateFilterDefinition rateFilterDefinition) {

        SingleProviderRateFilterParams params = rateFilterDefinition.getSingleProviderRateFilterParams();

        return params.getMaxPipsDeviation(currencyPair);
    }

    /**
     * @param oldRate
     * @param newRate
     * @param oldProviderPrice
     * @param rateFilterDefinition
     * @return whether the rate has deviated.
     */
    protected boolean isPercentDeviated(double oldRate,
    		double newRate,
    		ProviderPrice oldProviderPrice,
    		RateFilterDefinition rateFilterDefinition) {

        // Skip the check when either rate is missing.
        if (oldRate == 0.0 || newRate == 0.0)
            return false;

        double maxPercentDeviation = getMaxPisPercentDeviation(oldProviderPrice.getCurrencyPair(), 
        		rateFilterDefinition);

        // The relative change uses the old rate as the base; the zero guard above keeps this from
        // dividing by zero.
        return (Math.abs(MathUtilC.subtract(oldRate, newRate)) / oldRate) > maxPercentDeviation;
    }

    /**
     * @param oldRate
     * @param newRate
     * @param quote
     * @return whether the rate has deviated.
     */
    protected boolean isPercentDeviated(double oldRate,
    		double newRate,
    		Quote quote,
    		RateFilterDefinition rateFilterDefinition) {

        // Skip the check when either rate is missing.
        if (oldRate == 0.0 || newRate == 0.0)
            return false;

        double maxPercentDeviation = getMaxPisPercentDeviation(quote.getCurrencyPair(), rateFilterDefinition);

        return (Math.abs(MathUtilC.subtract(oldRate, newRate)) / oldRate) > maxPercentDeviation;
    }

    /**
     * Checks if the quote is of order type
     * 
     * @param quote
     * @return whether the given quote is order type.
     */
    protected boolean isOrderType(Quote quote) {
        // Price type 2 is exempt from these filters.
        return quote.getPriceType() == 2;
    }
}
