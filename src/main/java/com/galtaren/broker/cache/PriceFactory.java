package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.currency.CurrencyPair;

/**
 * <code>PriceFactory</code> interface for
 * <code>ProviderPrice</code> objects
 */
public interface PriceFactory<T, J> {

    /**
     * It allocates a new <code>ProviderPrice</code> object
     *
     * @return a new <code>ProviderPrice</code> instance.
     */
    T newPrice();

    /**
     * Makes a price sized from the filter settings for the pair.
     */
    T newPrice(CurrencyPair currencyPair, RateFilterDefinition definition);

    /**
     * It allocates a new <code>ProviderPrice</code> object
     *
     * @return a new <code>ProviderPrice</code> instance.
     */
    T pooledPrice();

    /**
     * Takes a price from the pool and fills it from the quote.
     */
    T pooledPrice(J quote);

    void populate(T price, J quote);

    String getKey1(J quote);

    String getKey2(J quote);

    /**
     * Returns a pooled price carrying the state copied from the given one.
     */
    T clone(T price);

    /**
     * It releases a <code>ProviderPrice</code> object.
     *
     * @param price the <code>ProviderPrice</code> instance to release.
     * @return true
     */
    boolean releasePrice(T price);

    void reset(T price);

    CurrencyPair getCurrencyPairObj(J quote); 
}
