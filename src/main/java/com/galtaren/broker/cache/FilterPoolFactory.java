package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.pool.PoolFactory;

/**
 * <code>PoolFactory</code> interface for <code>ProviderPrice</code> objects
 */
public interface FilterPoolFactory<T> extends PoolFactory<T> {
    /**
     * <P>It allocates a new <code>ProviderPrice</code> object</P>
     *
     * @return a new <code>ProviderPrice</code> instance.
     */
    T make(CurrencyPair currencyPair, RateFilterDefinition definition);
}
