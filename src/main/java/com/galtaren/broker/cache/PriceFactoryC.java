/*
 * Hands out ProviderPrice objects, either made directly by a FilterPoolFactory or borrowed from an
 * ArrayListObjectPool built on that factory. Objects borrowed through pooledPrice,
 * pooledPrice(quote) or clone go back through releasePrice. getKey1 and getKey2 derive a quote's
 * keys from its currency pair name and its provider organization's short name.
 */
package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.pool.ArrayListObjectPool;

public class PriceFactoryC implements PriceFactory<ProviderPrice, Quote> {
    protected Log log = LogFactory.getLog(this.getClass());

    protected ArrayListObjectPool<ProviderPrice> providerPriceObjectPool = null;
    protected FilterPoolFactory<ProviderPrice> poolFactory = null;

    public PriceFactoryC(FilterPoolFactory<ProviderPrice> poolFactory) {
        this.poolFactory = poolFactory;
        this.providerPriceObjectPool = new ArrayListObjectPool<ProviderPrice>(poolFactory, 30);
    }

    /**
     * Built directly by the pool factory rather than taken from the pool.
     */
    public ProviderPrice newPrice() {
        return poolFactory.make();
    }

    public ProviderPrice newPrice(CurrencyPair currencyPair, RateFilterDefinition definition) {
        return poolFactory.make(currencyPair, definition);
    }

    public ProviderPrice pooledPrice() {
        ProviderPrice price = providerPriceObjectPool.syncBorrowObject();

        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(200);
            sb.append(this).append(".pooledPrice ");
            sb.append("{ price = ").append(price);
            sb.append(", pool available size = ").append(providerPriceObjectPool.getSize());
            sb.append('}');
            log.debug(sb.toString());
        }

        return price;
    }

    /**
     * Borrows first, then fills the object from the quote, overwriting whatever populate sets.
     */
    public ProviderPrice pooledPrice(Quote quote) {
        ProviderPrice price = pooledPrice();
        price.populate(quote);
        return price;
    }

    public void populate(ProviderPrice price, Quote quote) {
        price.populate(quote);
    }

    /**
     * Always returns true after handing the object back to the pool.
     */
    public boolean releasePrice(ProviderPrice price) {
        providerPriceObjectPool.syncReturnObject(price);

        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(200);
            sb.append(this).append(".releasePrice ");
            sb.append("{ price = ").append(price);
            sb.append(", pool available size = ").append(providerPriceObjectPool.getSize());
            sb.append('}');
            log.debug(sb.toString());
        }

        return true;
    }

    /**
     * Clears the price through its own reset without returning it to the pool.
     */
    public void reset(ProviderPrice price) {
        price.reset();
    }

    public CurrencyPair getCurrencyPairObj(Quote quote) {
        return quote.getCurrencyPair();
    }

    /**
     * The copy is a pooled object filled through getCopy, so it too goes back through
     * releasePrice.
     */
    public ProviderPrice clone(ProviderPrice price) {
        ProviderPrice copy = pooledPrice();
        copy.getCopy(price);
        return copy;
    }

    public String getKey1(Quote quote) {
        return getCurrencyPair(quote);
    }

    public String getKey2(Quote quote) {
        return getProvider(quote);
    }

    private String getCurrencyPair(Quote quote) {
        return quote.getCurrencyPair().getName();
    }

    private String getProvider(Quote quote) {
        return quote.getOrganization().getShortName();
    }
}
