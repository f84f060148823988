/*
 * Holds a named rate-filter configuration whose owner is either a broker or a taker organization
 * function. It keeps value-holder references to single- and multi-provider parameter objects, and
 * the filter lists it returns are taken from those objects. The parameter objects must therefore
 * be set before the filter getters or either resetFilters overload is called. It also keeps an
 * integer filtering mode, plus an in-memory off-market quote observer whose presence turns
 * notification on. Both resets walk the single-provider filters and clear only those that are
 * quote caches.
 */
package com.galtaren.broker.model;

import com.galtaren.broker.cache.QuoteCache;
import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.broker.filter.SingleProviderQuoteFilter;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.taker.TakerOrganizationFunction;
import com.galtaren.taker.TakerOrganizationFunctionC;

import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class RateFilterDefinitionC extends NamedEntityC implements RateFilterDefinition {

    /**
     * Each reference is read and written through getValue/setValue on its holder, and the
     * constructor sets every holder, so the holders themselves are never null.
     */
    private ValueHolderInterface singleProviderRateFilterParams;

    private ValueHolderInterface brokerOrganizationFunction;

    private ValueHolderInterface takerOrganizationFunction;

    private ValueHolderInterface multiProviderRateFilterParams;

    /**
     * Held per definition; setting it on one instance does not affect any other.
     */
    private transient OffMarketQuoteObserver offMarketQuoteObserver;

    // 0 = automatic, 1 = manual
    private int rateFileringMode = 0;

    public RateFilterDefinitionC() {
        // Empty ValueHolders are created here so that each getter returns null, rather than
        // failing on a missing holder, until a value is set.
        super();
        this.singleProviderRateFilterParams = new ValueHolder();
        this.multiProviderRateFilterParams = new ValueHolder();
        this.brokerOrganizationFunction = new ValueHolder();
        this.takerOrganizationFunction = new ValueHolder();
    }

    public void resetTransients() {
        super.resetTransients();
    }

    /**
     * @return the broker organization function
     */
    public BrokerOrganizationFunction getBrokerOrganizationFunction() {
        // The cast means the held object must be a BrokerOrganizationFunctionC or null, even
        // though the setter accepts any BrokerOrganizationFunction.
        return (BrokerOrganizationFunctionC) brokerOrganizationFunction.getValue();
    }

    /**
     * @param brokerOrganizationFunction the broker organization function to set
     */
    public void setBrokerOrganizationFunction(BrokerOrganizationFunction brokerOrganizationFunction) {
        this.brokerOrganizationFunction.setValue(brokerOrganizationFunction);
    }

    /**
     * @return the takerOrganizationFunction
     */
    public TakerOrganizationFunction getTakerOrganizationFunction() {
        // As with the broker side, the held value must be a TakerOrganizationFunctionC or null for
        // this cast to succeed.
        return (TakerOrganizationFunctionC) takerOrganizationFunction.getValue();
    }

    /**
     * @param takerOrganizationFunction the takerOrganizationFunction to set
     */
    public void setTakerOrganizationFunction(TakerOrganizationFunction takerOrganizationFunction) {
        this.takerOrganizationFunction.setValue(takerOrganizationFunction);
    }

    /**
     * @return the singleProviderRateFilterParams
     */
    public SingleProviderRateFilterParams getSingleProviderRateFilterParams() {
        return (SingleProviderRateFilterParams) singleProviderRateFilterParams.getValue();
    }

    /**
     * @param singleProviderRateFilterParams the singleProviderRateFilterParams to set
     */
    public void setSingleProviderRateFilterParams(SingleProviderRateFilterParams singleProviderRateFilterParams) {
        this.singleProviderRateFilterParams.setValue(singleProviderRateFilterParams);
    }

    /**
     * @return the multiProviderRateFilterParams
     */
    public MultiProviderRateFilterParams getMultiProviderRateFilterParams() {
        return (MultiProviderRateFilterParams) multiProviderRateFilterParams.getValue();
    }

    /**
     * @param multiProviderRateFilterParams the multiProviderRateFilterParams to set
     */
    public void setMultiProviderRateFilterParams(MultiProviderRateFilterParams multiProviderRateFilterParams) {
        this.multiProviderRateFilterParams.setValue(multiProviderRateFilterParams);
    }

    @Override
    public void setOwner(Entity e) {
        super.setOwner(e);
        // The broker check comes first, so an owner that implements both interfaces is stored only
        // as the broker function. An owner of any other type reaches only the superclass.
        if (e instanceof BrokerOrganizationFunction) {
            setBrokerOrganizationFunction((BrokerOrganizationFunction) e);
        } else if (e instanceof TakerOrganizationFunction) {
            setTakerOrganizationFunction((TakerOrganizationFunction) e);
        }
    }

    @Override
    public int getRateFileringMode() {

        return rateFileringMode;
    }

    @Override
    public void setRateFileringMode(int rateFileringMode) {
        this.rateFileringMode = rateFileringMode;
    }

    @Override
    public boolean isManualRateFiltering() {

        // The mode is not range-checked, so a value other than 0 or 1 makes both
        // isManualRateFiltering and isAutomaticRateFiltering return false.
        return rateFileringMode == 1;
    }

    @Override
    public boolean isAutomaticRateFiltering() {
        return rateFileringMode == 0;
    }

    @Override
    public boolean isOffmarketNotificationRequired() {

        // True once an observer has been registered on this definition.
        return offMarketQuoteObserver != null;
    }

    @Override
    public void setOffmarketQuoteObserver(OffMarketQuoteObserver offmarketQuoteObserver, boolean isAsync) {
        // Passing null removes the observer, so isOffmarketNotificationRequired returns false
        // afterwards.
        offMarketQuoteObserver = offmarketQuoteObserver;
    }

    @Override
    public OffMarketQuoteObserver getOffMarketQuoteObserver() {

        return offMarketQuoteObserver;
    }

    @Override
    public List<SingleProviderQuoteFilter<Quote, RateFilterDefinition>> getSingleProviderRateFilters() {

        // If no single-provider params have been set, the holder returns null and this call fails.
        // The multi-provider getter below has the same precondition.
        return getSingleProviderRateFilterParams().getRateFilters();
    }

    @Override
    public List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> getMultiProviderRateFilters() {

        return getMultiProviderRateFilterParams().getRateFilters();
    }

    @Override
    public void resetFilters() {
        // Filters that are not QuoteCache instances are left untouched. A definition whose filters
        // include no caches resets nothing.
        for (SingleProviderQuoteFilter singleProviderQuoteFilter : getSingleProviderRateFilters()) {
            if (singleProviderQuoteFilter instanceof QuoteCache) {
                QuoteCache quoteCache = (QuoteCache) singleProviderQuoteFilter;
                quoteCache.reset();
            }
        }

    }

    @Override
    public void resetFilters(String ccyPair, String organization) {
        // The currency pair and organization are passed unchanged to each cache's reset, so only
        // the entries matching them are cleared.
        for (SingleProviderQuoteFilter singleProviderQuoteFilter : getSingleProviderRateFilters()) {
            if (singleProviderQuoteFilter instanceof QuoteCache) {
                QuoteCache quoteCache = (QuoteCache) singleProviderQuoteFilter;
                quoteCache.reset(ccyPair, organization);
            }
        }
    }

}
