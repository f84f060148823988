/*
 * Holds multi-provider quote filter settings as a persistent entity and derives, per currency
 * pair, the values the filters use. The rate filter definition and the per-pair override
 * collection sit behind lazy-loading value holders, and the override collection is wrapped once in
 * an owned-entity collection. Per-pair lookups scan the overrides in collection order and take the
 * first one matching the pair by name or by group, else the global value, then cache the result by
 * pair name. The caches and the filter list are dropped only by reloadInMemory or resetTransients,
 * so setters and collection edits reach already-cached pairs only after one of those calls.
 */
package com.galtaren.broker.model;

import com.galtaren.broker.filter.FilterFactory;
import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MultiProviderRateFilterParamsC extends EntityC implements MultiProviderRateFilterParams {
    /**
     * Lazy-loading holder created empty, so getValue yields null until a definition is set or
     * loaded.
     */
    private ValueHolderInterface rateFilterDefinition;

    private boolean isStalenessCheckEnabled;
    private boolean isOffmarketCheckEnabled;

    /**
     * Starts at the int sentinel widened to long, so an unconfigured pair with no global value set
     * resolves to Integer.MIN_VALUE.
     */
    private long stalenessCheckInterval = MultiProviderRateFilterParams.DEFAULT_VALUE;
    private int offMarketMinProviders = MultiProviderRateFilterParams.DEFAULT_VALUE;
    private int offMarketMaxProviders = MultiProviderRateFilterParams.DEFAULT_VALUE;
    /**
     * A double holding Integer.MIN_VALUE; comparisons with DEFAULT_VALUE still match because the
     * int widens to the same double.
     */
    private double offMarketMaxInverseSpread = MultiProviderRateFilterParams.DEFAULT_VALUE;

    private ValueHolderInterface multiProviderRateFilterCcyPairParams;
    /**
     * Wrapper around the held collection, built on first access and set back to null by
     * resetTransients so it is rebuilt from the holder.
     */
    private transient OwnedEntityCollectionC oMultiProviderRateFilterCcyPairParams;

    /**
     * Null until getRateFilters builds it; setting it back to null forces a rebuild on the next
     * call.
     */
    private transient List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> rateFilters = null;

    /**
     * Caches are keyed by CurrencyPair.getName(); the inverted-rate tolerance cache also by the
     * allow-zero flag. ConcurrentHashMap lets readers on several
     * threads fill the caches at once.
     */
    private transient Map<String, Long> ccyPairStaleNessCheckInterval = new ConcurrentHashMap<String, Long>();
    private transient Map<String, Double> ccyPairMaxInverseSpread = new ConcurrentHashMap<String, Double>();
    private transient Map<String, Double> ccyPairInvertedRateTolerance = new ConcurrentHashMap<String, Double>();

    /**
     * Defaults on, while the staleness and off-market switches default to false, so a fresh
     * instance's filter list holds only the inverted-rate filter.
     */
    private boolean invertedRateFilterCheckEnabled = true;
    private double invertedRateTolerance = 0;
    // constructors


    public MultiProviderRateFilterParamsC() {
        super();
        rateFilterDefinition = new ValueHolder();
        // Starts with an empty TreeSet, so overrides added to it must be mutually comparable, as
        // TreeSet requires.
        multiProviderRateFilterCcyPairParams = new ValueHolder(new TreeSet());
    }


    public void resetTransients() {
        // Parent transients are reset first; then the collection wrapper, the filter list and all
        // three caches are cleared so they are rebuilt from persisted state.
        super.resetTransients();

        oMultiProviderRateFilterCcyPairParams = null;
        rateFilters = null;
        ccyPairStaleNessCheckInterval.clear();
        ccyPairMaxInverseSpread.clear();
        ccyPairInvertedRateTolerance.clear();
    }

    /**
     * Returns the rateFilterDefinition
     *
     * @return RateFilterDefinition
     */
    public RateFilterDefinition getRateFilterDefinition() {
        return ((RateFilterDefinition) rateFilterDefinition.getValue());
    }

    /**
     * Sets the rateFilterDefinition
     *
     * @param rateFilterDefinition The rateFilterDefinition to set
     */
    public void setRateFilterDefinition(RateFilterDefinition rateFilterDefinition) {
        this.rateFilterDefinition.setValue(rateFilterDefinition);
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#isStalenessCheckEnabled
    * ()
    */
    public boolean isStalenessCheckEnabled() {
        return isStalenessCheckEnabled;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#setStalenessCheckEnabled
    * (boolean)
    */
    public void setStalenessCheckEnabled(boolean enabled) {
        this.isStalenessCheckEnabled = enabled;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#getStalenessCheckInterval
    * ()
    */
    public long getStalenessCheckInterval() {
        return this.stalenessCheckInterval;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#setStalenessCheckInterval
    * (long)
    */
    public void setStalenessCheckInterval(long stalenessCheckInterval) {
        this.stalenessCheckInterval = stalenessCheckInterval;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#isOffmarketCheckEnabled
    * ()
    */
    public boolean isOffmarketCheckEnabled() {
        return isOffmarketCheckEnabled;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#setOffmarketCheckEnabled
    * (boolean)
    */
    public void setOffmarketCheckEnabled(boolean enabled) {
        this.isOffmarketCheckEnabled = enabled;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#getOffMarketMinProviders
    * ()
    */
    public int getOffMarketMinProviders() {
        return offMarketMinProviders;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#setOffMarketMinProviders
    * (int)
    */
    public void setOffMarketMinProviders(int offMarketMinProviders) {
        this.offMarketMinProviders = offMarketMinProviders;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#getOffMarketMaxProviders
    * ()
    */
    public int getOffMarketMaxProviders() {
        return offMarketMaxProviders;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#setOffMarketMaxProviders
    * (int)
    */
    public void setOffMarketMaxProviders(int offMarketMaxProviders) {
        this.offMarketMaxProviders = offMarketMaxProviders;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#getOffMarketMaxInverseSpread
    * ()
    */
    public double getOffMarketMaxInverseSpread() {
        return offMarketMaxInverseSpread;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#setOffMarketMaxInverseSpread
    * (double)
    */
    public void setOffMarketMaxInverseSpread(double offMarketMaxInverseSpread) {
        this.offMarketMaxInverseSpread = offMarketMaxInverseSpread;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#getMultiProviderRateFilterCcyPairParams
    * ()
    */
    public Collection<MultiProviderRateFilterCcyPairParams> getMultiProviderRateFilterCcyPairParams() {
        // Created on the first call and reused by every later call until resetTransients clears
        // it.
        if (oMultiProviderRateFilterCcyPairParams == null) {
            oMultiProviderRateFilterCcyPairParams = new OwnedEntityCollectionC(this,
                    (Collection) multiProviderRateFilterCcyPairParams.getValue(), true);
        }

        return oMultiProviderRateFilterCcyPairParams;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#setMultiProviderRateFilterCcyPairParams
    * (java.util.Collection)
    */
    public void setMultiProviderRateFilterCcyPairParams(
            Collection<MultiProviderRateFilterCcyPairParams> allCcyPairParams) {
        // Replaces the contents in place rather than swapping the collection; a null argument just
        // empties it. Cached per-pair results are not cleared here.
        getMultiProviderRateFilterCcyPairParams().clear();
        if (allCcyPairParams != null) {
            getMultiProviderRateFilterCcyPairParams().addAll(allCcyPairParams);
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#addMultiProviderRateFilterCcyPairParams
    * (com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams)
    */
    public void addMultiProviderRateFilterCcyPairParams(MultiProviderRateFilterCcyPairParams ccyPairParams) {
        if (ccyPairParams != null) {
            // Removing first means an existing element equal to ccyPairParams is replaced by the
            // given instance instead of being kept; a null argument is ignored.
            getMultiProviderRateFilterCcyPairParams().remove(ccyPairParams);
            getMultiProviderRateFilterCcyPairParams().add(ccyPairParams);
        }
    }

    @Override
    public List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> getRateFilters() {
        // Built lazily and reused, and the three enabled flags are read only at build time.
        // Toggling a flag has no effect until reloadInMemory or resetTransients clears the list.
        if (null == rateFilters) {
            ArrayList<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> newRateFilters =
                    new ArrayList<MultiProviderQuoteFilter<Quote, RateFilterDefinition>>();
            // The list order is fixed: staleness, then inverted rate, then off-market. With all
            // three switches off, the list is empty, not null.
            if (isStalenessCheckEnabled()) {
                newRateFilters.add(FilterFactory.getInstance().getStaleQuoteFilter());
            }

            if (isInvertedRateFilterCheckEnabled()) {
                newRateFilters.add(FilterFactory.getInstance().getMultiProviderInvertedRateFilter());
            }

            if (isOffmarketCheckEnabled()) {
                newRateFilters.add(FilterFactory.getInstance().getOffMarketQuoteFilter());
            }

            rateFilters = newRateFilters;
        }

        // Returns the cached list instance itself, the same object on each call until it is
        // cleared.
        return rateFilters;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#getStalenessCheckInterval
    * (com.galtaren.finance.currency.CurrencyPair)
    */
    public long getStalenessCheckInterval(CurrencyPair ccyPair) {
        // ccyPair must be non-null, since its name is the cache key.
        Long interval = ccyPairStaleNessCheckInterval.get(ccyPair.getName());

        if (null == interval) {
            // Scans overrides in iteration order, and the first whose exact pair name matches, or
            // whose group contains the pair, wins. An exact-pair entry does not outrank a group
            // entry met earlier. For example, a group entry with 5000 that comes before a pair
            // entry with 2000 gives 5000.
            for (MultiProviderRateFilterCcyPairParams ccyPairParam : getMultiProviderRateFilterCcyPairParams()) {
                // Overrides left at the sentinel are ignored, so they never shadow a matching
                // later entry or the global value.
                if (ccyPairParam.getStalenessCheckInterval() == MultiProviderRateFilterParams.DEFAULT_VALUE) {
                    continue;
                }

                if ((null != ccyPairParam.getCurrencyPair())
                        && ccyPairParam.getCurrencyPair().getName().equals(ccyPair.getName())) {
                    interval = ccyPairParam.getStalenessCheckInterval();
                } else if ((null != ccyPairParam.getCurrencyPairGroup())
                        && ccyPairParam.getCurrencyPairGroup().contains(ccyPair)) {
                    interval = ccyPairParam.getStalenessCheckInterval();
                }

                if (null != interval) {
                    break;
                }
            }

            // With no match, this falls back to the global interval, which may itself still be the
            // sentinel; either way the result is cached under the pair name.
            interval = null != interval ? interval.longValue() : getStalenessCheckInterval();

            ccyPairStaleNessCheckInterval.put(ccyPair.getName(), interval);
        }

        return interval;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#getOffMarketMaxInverseSpread
    * (com.galtaren.finance.currency.CurrencyPair)
    */
    public double getOffMarketMaxInverseSpread(CurrencyPair ccyPair) {
        // Same resolution as the staleness lookup: cache by pair name, skip sentinel overrides,
        // take the first pair-or-group match, else use the global spread.
        Double spread = ccyPairMaxInverseSpread.get(ccyPair.getName());

        if (null == spread) {
            for (MultiProviderRateFilterCcyPairParams ccyPairParam : getMultiProviderRateFilterCcyPairParams()) {
                if (ccyPairParam.getOffMarketMaxInverseSpread() == MultiProviderRateFilterParams.DEFAULT_VALUE) {
                    continue;
                }

                if ((null != ccyPairParam.getCurrencyPair())
                        && ccyPairParam.getCurrencyPair().getName().equals(ccyPair.getName())) {
                    spread = ccyPairParam.getOffMarketMaxInverseSpread();
                } else if ((null != ccyPairParam.getCurrencyPairGroup())
                        && ccyPairParam.getCurrencyPairGroup().contains(ccyPair)) {
                    spread = ccyPairParam.getOffMarketMaxInverseSpread();
                }

                if (null != spread) {
                    break;
                }
            }

            // The fallback is cached too, so a later change of the global spread is not seen for
            // this pair until the cache is cleared.
            spread = null != spread ? spread.doubleValue() : getOffMarketMaxInverseSpread();

            ccyPairMaxInverseSpread.put(ccyPair.getName(), spread);
        }

        return spread;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#reloadInMemory()
    */
    public void reloadInMemory() {
        // Clears only derived state. The persisted fields, the override collection and its wrapper
        // are kept.
        ccyPairStaleNessCheckInterval.clear();
        ccyPairMaxInverseSpread.clear();
        ccyPairInvertedRateTolerance.clear();
        rateFilters = null;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#isInvertedRateFilterCheckEnabled
    * ()
    */
    public boolean isInvertedRateFilterCheckEnabled() {
        return invertedRateFilterCheckEnabled;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.broker.model.MultiProviderRateFilterParams#setInvertedRateFilterCheckEnabled
    * (boolean)
    */
    public void setInvertedRateFilterCheckEnabled(boolean invertedRateFilterCheckEnabled) {
        this.invertedRateFilterCheckEnabled = invertedRateFilterCheckEnabled;
    }

    /* (non-Javadoc)
    * @see com.galtaren.broker.model.MultiProviderRateFilterParams#getInvertedRateTolerance()
    */
    public double getInvertedRateTolerance() {
        return invertedRateTolerance;
    }

    /* (non-Javadoc)
    * @see com.galtaren.broker.model.MultiProviderRateFilterParams#setInvertedRateTolerance(double)
    */
    public void setInvertedRateTolerance(double invertedRateTolerance) {
        this.invertedRateTolerance = invertedRateTolerance;
    }

    /**
     * This method returns the value of inverted rate tolerance percentage for quote filtering.
     *
     * @param ccyPair                     the currency pair
     * @param allowZeroInvertedRateTolerance if true, a zero tolerance configured for the pair is used, otherwise it is ignored
     * @return the invertedRateTolerance the value of inverted rate tolerance percentage for quote filtering
     */
    public double getInvertedRateTolerance(CurrencyPair ccyPair, boolean allowZeroInvertedRateTolerance) {
        // The cache key includes allowZeroInvertedRateTolerance, so each flag keeps its own value.
        String cacheKey = ccyPair.getName() + ":" + allowZeroInvertedRateTolerance;
        // A pair named N is cached separately under "N:true" and "N:false", since the two flag
        // values can resolve to different entries.
        Double invertedRateTolerance = ccyPairInvertedRateTolerance.get(cacheKey);

        if (null == invertedRateTolerance) {
            // Unlike the other two lookups, there is no sentinel skip; the test below decides
            // which entries qualify.
            for (MultiProviderRateFilterCcyPairParams ccyPairParam : getMultiProviderRateFilterCcyPairParams()) {

                // a zero tolerance counts as configured only when allowZeroInvertedRateTolerance is true
                if ((allowZeroInvertedRateTolerance && ccyPairParam.getInvertedRateTolerance() >= 0)
                        || ccyPairParam.getInvertedRateTolerance() != 0) {

                    // With the flag false, an entry is skipped only when its tolerance is exactly
                    // 0, so negative values still qualify; with the flag true, every entry
                    // qualifies. Example: matching entries 0 then 0.5 give 0.5 with false and 0
                    // with true.
                    if ((null != ccyPairParam.getCurrencyPair())
                            && ccyPairParam.getCurrencyPair().getName().equals(ccyPair.getName())) {
                        invertedRateTolerance = ccyPairParam.getInvertedRateTolerance();
                    } else if ((null != ccyPairParam.getCurrencyPairGroup())
                            && ccyPairParam.getCurrencyPairGroup().contains(ccyPair)) {
                        invertedRateTolerance = ccyPairParam.getInvertedRateTolerance();
                    }

                    if (null != invertedRateTolerance) {
                        break;
                    }
                }
            }

            // With no qualifying match, this falls back to the global tolerance, which starts at
            // 0.
            invertedRateTolerance = null != invertedRateTolerance ? invertedRateTolerance.doubleValue() : getInvertedRateTolerance();

            ccyPairInvertedRateTolerance.put(cacheKey, invertedRateTolerance);
        }

        return invertedRateTolerance;
    }

    /**
     * Returns the MultiProviderRateFilterCcyPairParams for the given the ccypair
     * @param ccyPair
     * @return MultiProviderRateFilterCcyPairParams
     */
    public MultiProviderRateFilterCcyPairParams getMultiProviderRateFilterCcyPairParams(String ccyPair){
        // Matches only on the entry's own pair, ignoring case, and never on groups. It returns the
        // first match or null and does not touch the caches.
        for(MultiProviderRateFilterCcyPairParams ccyPairParams : getMultiProviderRateFilterCcyPairParams()){
            if(null != ccyPairParams.getCurrencyPair()
                    && ccyPairParams.getCurrencyPair().getName().equalsIgnoreCase(ccyPair)){
                return ccyPairParams;
            }
        }
        return null;
    }

}
