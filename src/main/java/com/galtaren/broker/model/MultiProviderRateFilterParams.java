/*
 * Declares the persisted settings for filtering quotes gathered from several providers. These
 * settings are a rate filter definition, switches for the staleness, off-market and inverted-rate
 * checks, global threshold values, and a collection of per-currency-pair overrides. Callers use
 * the getters that take a CurrencyPair, which resolve an override or fall back to the global
 * value. getRateFilters yields the filters enabled by the switches.
 */
package com.galtaren.broker.model;

import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.persistence.Entity;

import java.util.Collection;
import java.util.List;

public interface MultiProviderRateFilterParams extends Entity {

    /**
     * Sentinel meaning "not set". Per-pair lookups skip an override holding it, and the numeric
     * fields in the implementation start at it.
     */
    int DEFAULT_VALUE = Integer.MIN_VALUE;
    int DEFAULT_ZERO_VALUE = 0;

    RateFilterDefinition getRateFilterDefinition();

    void setRateFilterDefinition(RateFilterDefinition rateFilterDefinition);

    boolean isStalenessCheckEnabled();

    void setStalenessCheckEnabled(boolean enabled);

    long getStalenessCheckInterval();

    void setStalenessCheckInterval(long stalenessCheckInterval);

    boolean isOffmarketCheckEnabled();

    void setOffmarketCheckEnabled(boolean enabled);

    int getOffMarketMinProviders();

    void setOffMarketMinProviders(int offMarketMinProviders);

    int getOffMarketMaxProviders();

    void setOffMarketMaxProviders(int offMarketMaxProviders);

    double getOffMarketMaxInverseSpread();

    void setOffMarketMaxInverseSpread(double offMarketMaxInverseSpread);

    Collection<MultiProviderRateFilterCcyPairParams> getMultiProviderRateFilterCcyPairParams();

    void setMultiProviderRateFilterCcyPairParams(Collection<MultiProviderRateFilterCcyPairParams> allCcyPairParams);

    List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> getRateFilters();

    long getStalenessCheckInterval(CurrencyPair ccyPair);

    double getOffMarketMaxInverseSpread(CurrencyPair ccyPair);

    void addMultiProviderRateFilterCcyPairParams(MultiProviderRateFilterCcyPairParams ccyPairParams);

    /**
     * Clears the cached per-pair results and the filter list, so later reads see changed settings.
     */
    void reloadInMemory();

    boolean isInvertedRateFilterCheckEnabled();

    void setInvertedRateFilterCheckEnabled(boolean b);

    double getInvertedRateTolerance();

    void setInvertedRateTolerance(double invertedRateTolerance);

    double getInvertedRateTolerance(CurrencyPair ccyPair, boolean allowZeroInvertedRateTolerance);

    MultiProviderRateFilterCcyPairParams getMultiProviderRateFilterCcyPairParams(String ccyPair);
}
