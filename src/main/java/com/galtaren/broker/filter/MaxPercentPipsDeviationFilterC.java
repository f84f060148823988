package com.galtaren.broker.filter;

import com.galtaren.broker.cache.DeviationFilterReferenceRateC;
import com.galtaren.broker.cache.ProviderPrice;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.dealing.Quote;

/**
 * Checks if the quote has deviated from last sent pips. If it returns true
 * quote is processed.
 * 
 */
public class MaxPercentPipsDeviationFilterC
        extends
        MaxPipsDeviationFilterC {

    /** Name of the filter. */
    public static final String name = "PercentPipsDeviation";

    /**
     * Checks if each price component is deviated based on maximum percentage
     * pips check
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

        // Percent check only, whatever flags are enabled in the params.
        if (isDeviated(oldRate, newRate, oldProviderPrice, rateFilterDefinition)) {
            notifyOffmarket(quote, rateFilterDefinition);

            RateFilterLogger.getInstance().logDeviatedRate(name, quote, oldProviderPrice, 
                    newBid,
                    newOffer,
                    getMaxPisPercentDeviation(oldProviderPrice.getCurrencyPair(), rateFilterDefinition));

            // The old price is handed back to the cache factory only when the quote is reported as
            // deviated.
            cacheFactory.releasePrice(oldProviderPrice);
            return true;
        }

        return false;
    }

    /**
     * @param oldRate
     * @param newRate
     * @param oldProviderPrice
     * @return whether the rate has deviated.
     */
    protected boolean isDeviated(double oldRate,
            double newRate,
            ProviderPrice oldProviderPrice,
            RateFilterDefinition rateFilterDefinition) {

        // The relative change is divided by the old rate and compared with the configured percent
        // over 100, e.g. 1.1000 to 1.1022 gives 0.002, which fails at 0.1 percent.
        return super.isPercentDeviated(oldRate, newRate, oldProviderPrice, rateFilterDefinition);
    }

    /**
     * Checks if each price component is deviated based on maximum percentage
     * pips check
     * 
     * @param quote
     * @param rateFilterDefinition
     * @param avgRate
     * @param oldRate
     * @param newBid
     * @param newOffer
     * @return whether the given price has deviated.
     */
    protected boolean isDeviated(Quote quote,
            RateFilterDefinition rateFilterDefinition,
            DeviationFilterReferenceRateC avgRate,
            double newRate,
            double oldRate,
            double newBid,
            double newOffer) {

        // No release step here, since the average reference rate is not a pooled price.
        if (isDeviated(oldRate, newRate, quote, rateFilterDefinition)) {
            notifyOffmarket(quote, rateFilterDefinition);

            RateFilterLogger.getInstance().logDeviatedRate(name, quote, avgRate, 
                    newBid,
                    newOffer,
                    getMaxPisPercentDeviation(quote.getCurrencyPair(), rateFilterDefinition));
            return true;
        }

        return false;
    }

    /**
     * @param oldRate
     * @param newRate
     * @param quote
     * @return whether the rate has deviated.
     */
    protected boolean isDeviated(double oldRate,
            double newRate,
            Quote quote,
            RateFilterDefinition rateFilterDefinition) {

        // Returns false when either rate is zero, so an inactive side never counts as deviated.
        return super.isPercentDeviated(oldRate, newRate, quote, rateFilterDefinition);
    }
}
