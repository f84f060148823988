/*
 * Holds the settings for filtering quotes from a single provider: global on/off switches and
 * thresholds, plus a persisted collection of per-currency-pair override entries. Each per-pair
 * getter checks a cache keyed by pair name, then scans the overrides for the first entry that
 * matches the pair by name or by group membership and holds a non-sentinel value, and falls back
 * to the global value. getRateFilters turns the global switches into a list of filter instances
 * once and keeps it. reloadInMemory or resetTransients must be called after switches, thresholds
 * or overrides change, because until then the cached lookups and filter list keep their old
 * values.
 */
package com.galtaren.broker.model;

import com.galtaren.broker.filter.FilterFactory;
import com.galtaren.broker.filter.SingleProviderQuoteFilter;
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

/**
 * Default implementation of {@link SingleProviderRateFilterParams}
 */
public class SingleProviderRateFilterParamsC extends EntityC implements SingleProviderRateFilterParams
{
    /**
     * Only the spread, percent-deviation and pips-deviation flags, together with the inverted and
     * one-sided flags further down, decide which filters getRateFilters builds; the time-limit
     * flag is only returned by the time-limit getters.
     */
    private boolean isMaxPipsDeviationCheckEnabled;
    private boolean isMaxPercentDeviationCheckEnabled;
    private boolean isMaxSpreadCheckEnabled;
    private boolean isTimeLimitForAverageCheckEnabled;
    /**
     * Integer.MIN_VALUE marks a threshold as unset; the per-pair lookups skip override entries
     * holding exactly this value, and return it unchanged as the fallback if the global threshold
     * was never set.
     */
    private double maxPipsDeviation = Integer.MIN_VALUE;
    private double maxPercentDeviation = Integer.MIN_VALUE;
    private double maxSpread = Integer.MIN_VALUE;
    /**
     * The default of 5 also acts as the unset marker in getNumberOfRatesForAverage(CurrencyPair),
     * so an override entry set to 5 is skipped: with a global value of 10 and a matching override
     * of 5, the lookup returns 10.
     */
    private int numberOfRatesForAverage = 5;
    private int timeLimitForAverage = Integer.MIN_VALUE;
    
    /**
     * EclipseLink value holder; the getter and setter read and write the definition only through
     * getValue and setValue.
     */
    private ValueHolderInterface rateFilterDefinition = new ValueHolder();
    
    /**
     * Raw persisted collection of override entries; when created through the constructor it is a
     * TreeSet, so iteration follows the entries' sort order, and that order decides which of
     * several matching overrides wins.
     */
    private ValueHolderInterface singleProviderRateFilterCcyPairParams;
    /**
     * View over the raw collection, built on first use by getSingleProviderRateFilterCcyPairParams
     * and dropped by resetTransients.
     */
    private transient OwnedEntityCollectionC oSingleProviderRateFilterCcyPairParams;
    
    /**
     * Cached filter list; null means getRateFilters rebuilds it on the next call.
     */
    private transient List<SingleProviderQuoteFilter<Quote, RateFilterDefinition>> rateFilters = null; 
    
    /**
     * Per-pair caches keyed by CurrencyPair name; each lookup stores the value it resolved,
     * fallback included, so an entry stays until reloadInMemory or resetTransients clears the map.
     */
    private transient Map<String, Double> ccyPairMaxPipsDeviation = new ConcurrentHashMap<String, Double>();
    private transient Map<String, Double> ccyPairMaxPercentDeviation = new ConcurrentHashMap<String, Double>();
    private transient Map<String, Double> ccyPairMaxSpread = new ConcurrentHashMap<String, Double>();
    private transient Map<String, Double> ccyPairInvertedRateTolerance = new ConcurrentHashMap<String, Double>();
    private transient Map<String, Integer> ccyPairNumberOfRatesForAverage = new ConcurrentHashMap<String, Integer>();
    private transient Map<String, Integer> ccyPairTimeLimitForAverage = new ConcurrentHashMap<String, Integer>();

    /**
     * Defaults: the inverted-rate check starts on and the one-sided check off; a tolerance of 0.0
     * is also the marker that getInvertedRateTolerance(CurrencyPair) treats as "no override".
     */
    private boolean invertedRateFilterCheckEnabled = true;
    private boolean oneSidedRateFilterCheckEnabled = false;
    private double invertedRateTolerance = 0.0;
    

    /**
     * Creates a new instance
     */
    public SingleProviderRateFilterParamsC()
    {
        // Seeds the holder with an empty sorted set so the collection view has something to wrap
        // before any persisted data is loaded.
        this.singleProviderRateFilterCcyPairParams = new ValueHolder(new TreeSet());
    }

    @Override
    public void resetTransients()
    {
        // Drops every derived value so that the next access rebuilds the collection view, the
        // filter list and the per-pair values from persisted state.
        super.resetTransients();
        oSingleProviderRateFilterCcyPairParams = null;
        rateFilters = null;
        ccyPairMaxPipsDeviation.clear();
        ccyPairMaxPercentDeviation.clear();
        ccyPairMaxSpread.clear();
        ccyPairInvertedRateTolerance.clear();
        ccyPairNumberOfRatesForAverage.clear();
        ccyPairTimeLimitForAverage.clear();
    }

    @Override
    public RateFilterDefinition getRateFilterDefinition()
    {
        return (RateFilterDefinition) rateFilterDefinition.getValue();
    }

    @Override
    public void setRateFilterDefinition(RateFilterDefinition rateFilterDefinition)
    {
        this.rateFilterDefinition.setValue(rateFilterDefinition);
    }

    @Override
    public boolean isMaxPipsDeviationCheckEnabled()
    {
        return isMaxPipsDeviationCheckEnabled;
    }

    @Override
    public void setMaxPipsDeviationCheckEnabled(boolean maxPipsDeviationCheckEnabled)
    {
        isMaxPipsDeviationCheckEnabled = maxPipsDeviationCheckEnabled;
    }

    @Override
    public double getMaxPipsDeviation()
    {
        return maxPipsDeviation;
    }

    @Override
    public void setMaxPipsDeviation(double maxPipsDeviation)
    {
        this.maxPipsDeviation = maxPipsDeviation;
    }

    @Override
    public boolean isMaxPercentDeviationCheckEnabled()
    {
        return isMaxPercentDeviationCheckEnabled;
    }

    @Override
    public void setMaxPercentDeviationCheckEnabled(boolean maxPercentDeviationCheckEnabled)
    {
        isMaxPercentDeviationCheckEnabled = maxPercentDeviationCheckEnabled;
    }

    @Override
    public double getMaxPercentDeviation()
    {
        return maxPercentDeviation;
    }

    @Override
    public void setMaxPercentDeviation(double maxPercentDeviation)
    {
        this.maxPercentDeviation = maxPercentDeviation;
    }

    @Override
    public boolean isMaxSpreadCheckEnabled()
    {
        return isMaxSpreadCheckEnabled;
    }

    @Override
    public void setMaxSpreadCheckEnabled(boolean maxSpreadCheckEnabled)
    {
        isMaxSpreadCheckEnabled = maxSpreadCheckEnabled;
    }

    @Override
    public double getMaxSpread()
    {
        return maxSpread;
    }

    @Override
    public void setMaxSpread(double maxSpread)
    {
        this.maxSpread = maxSpread;
    }

    @Override
    public Collection<SingleProviderRateFilterCcyPairParams> getSingleProviderRateFilterCcyPairParams()
    {
        // The view is created once and reused, so every caller works on the same wrapper over the
        // holder's collection until resetTransients sets it back to null.
        if(oSingleProviderRateFilterCcyPairParams == null)
        {
            oSingleProviderRateFilterCcyPairParams = new OwnedEntityCollectionC(this, (Collection)this.singleProviderRateFilterCcyPairParams.getValue(), true);
        }
        return oSingleProviderRateFilterCcyPairParams;
    }

    @Override
    public void setSingleiProviderRateFilterCcyPairParams(Collection<SingleProviderRateFilterCcyPairParams>
            singleProviderRateFilterCcyPairParams)
    {
        // Clears first, so a null argument leaves the collection empty; the per-pair caches are
        // not touched here and keep old values until reloadInMemory runs.
        getSingleProviderRateFilterCcyPairParams().clear();
        if (singleProviderRateFilterCcyPairParams != null)
        {
            getSingleProviderRateFilterCcyPairParams().addAll(singleProviderRateFilterCcyPairParams);
        }
    }

    @Override
    public void addSingleiProviderRateFilterCcyPairParams(SingleProviderRateFilterCcyPairParams
            singleProviderRateFilterCcyPairParams)
    {
        if (singleProviderRateFilterCcyPairParams != null)
        {
            // Removing before adding swaps an equal existing entry for the new instance; an add
            // alone would leave the old entry in the set. A null argument changes nothing.
            getSingleProviderRateFilterCcyPairParams().remove(singleProviderRateFilterCcyPairParams);
            getSingleProviderRateFilterCcyPairParams().add(singleProviderRateFilterCcyPairParams);
        }
    }
    
    @Override
    public List<SingleProviderQuoteFilter<Quote, RateFilterDefinition>> getRateFilters()
    {
        // Filters are added in a fixed order (spread, deviation, inverted rate, one-sided) and
        // chosen only from the global flags, never from per-pair overrides.
        if(null == rateFilters)
        {
            List<SingleProviderQuoteFilter<Quote, RateFilterDefinition>> newRateFilter = 
                new ArrayList<SingleProviderQuoteFilter<Quote, RateFilterDefinition>>();
            
            if(isMaxSpreadCheckEnabled())
            {
                SingleProviderQuoteFilter<Quote, RateFilterDefinition> filter = FilterFactory.getInstance().getMaxSpreadFilter();
                newRateFilter.add(filter);
            }
            
            // Both deviation checks share one filter: with percent enabled and pips disabled, the
            // pips deviation filter is still added once.
            if(isMaxPercentDeviationCheckEnabled() || isMaxPipsDeviationCheckEnabled())
            {
                SingleProviderQuoteFilter<Quote, RateFilterDefinition> filter = FilterFactory.getInstance().getMaxPipsDeviationQuoteFilter();
                newRateFilter.add(filter);
            }
            
            if(isInvertedRateFilterCheckEnabled())
            {
                SingleProviderQuoteFilter<Quote, RateFilterDefinition> filter = FilterFactory.getInstance().getSingleProviderInvertedRateFilter();
                newRateFilter.add(filter);
            }

            if(isOneSidedRateFilterCheckEnabled())
            {
                newRateFilter.add(FilterFactory.getInstance().getSingleProviderOneSidedRateFilter());
            }

            // The field is assigned only after the list is fully built, so a non-null value always
            // holds every enabled filter.
            rateFilters = newRateFilter;
        }
       return rateFilters;
    }

    @Override
    public double getMaxPipsDeviation(CurrencyPair ccyPair)
    {
        // Worked case: overrides [group containing EUR/USD, pips MIN_VALUE] and [pair EUR/USD,
        // pips 3]. The first entry is skipped as unset, the second matches by name, 3.0 is cached
        // under "EUR/USD" and returned. Later calls for that name return the cached value at once.
        Double deviation = ccyPairMaxPipsDeviation.get(ccyPair.getName());
        
        if(null == deviation)
        {
            for(SingleProviderRateFilterCcyPairParams params : getSingleProviderRateFilterCcyPairParams())
            {
                // The unset marker is checked before matching, so an entry that matches the pair
                // but has no pips value lets the scan continue to later entries.
                if(params.getMaxPipsDeviation() != Integer.MIN_VALUE)
                {
                    // Pairs are compared by name; an entry's group is consulted only when the
                    // entry has no pair or names a different one.
                    if(null != params.getCurrencyPair() && params.getCurrencyPair().getName().equals(ccyPair.getName()))
                    {
                        deviation = params.getMaxPipsDeviation();
                    }
                    else if(null != params.getCurrencyPairGroup() 
                            && params.getCurrencyPairGroup().contains(ccyPair))
                    {
                        deviation = params.getMaxPipsDeviation();
                    }
                }
                // The scan stops at the first entry that yields a value, so entry order, not
                // closeness of match, picks between a pair entry and a group entry.
                if(null != deviation)
                {
                    break;
                }
            }
            // With no usable override the global value is used, and it is cached as well, so
            // changing the global threshold later has no effect for this pair until the caches are
            // cleared.
            deviation = null != deviation ? deviation.doubleValue() : getMaxPipsDeviation();
            
            ccyPairMaxPipsDeviation.put(ccyPair.getName(), deviation);
        }
        
        return deviation;
    }
    
    @Override
    public boolean isOneSidedRateFilterCheckEnabled(CurrencyPair ccyPair)
    {
        // Nothing is cached and no marker applies: the first entry matching the pair decides, even
        // when its flag is false, and the global flag is used only when no entry matches.
        for(SingleProviderRateFilterCcyPairParams params : getSingleProviderRateFilterCcyPairParams())
        {
            if((null != params.getCurrencyPair() && params.getCurrencyPair().getName().equals(ccyPair.getName())) ||
                (null != params.getCurrencyPairGroup() && params.getCurrencyPairGroup().contains(ccyPair)))
            {
                return params.isOneSidedRateFilterCheckEnabled();
            }
        }
        return isOneSidedRateFilterCheckEnabled();
    }

    @Override
    public double getMaxPercentDeviation(CurrencyPair ccyPair)
    {
        // Same scan as the pips lookup, applied to percent deviation and with Integer.MIN_VALUE as
        // the unset marker.
        Double deviation = ccyPairMaxPercentDeviation.get(ccyPair.getName());
        
        if(null == deviation)
        {
            for(SingleProviderRateFilterCcyPairParams params : getSingleProviderRateFilterCcyPairParams())
            {
                if(params.getMaxPercentDeviation() != Integer.MIN_VALUE)
                {
                    if(null != params.getCurrencyPair() && params.getCurrencyPair().getName().equals(ccyPair.getName()))
                    {
                        deviation = params.getMaxPercentDeviation();
                    }
                    else if(null != params.getCurrencyPairGroup() 
                            && params.getCurrencyPairGroup().contains(ccyPair))
                    {
                        deviation = params.getMaxPercentDeviation();
                    }
                }
                if(null != deviation)
                {
                    break;
                }
            }
            deviation = null != deviation ? deviation.doubleValue() : getMaxPercentDeviation();
            
            ccyPairMaxPercentDeviation.put(ccyPair.getName(), deviation);
        }
        
        return deviation;
    }

    @Override
    public double getMaxSpread(CurrencyPair ccyPair)
    {
        // Same scan as the pips lookup for maximum spread; a pair with no usable override gets the
        // global spread, which is Integer.MIN_VALUE if never set.
        Double spread = ccyPairMaxSpread.get(ccyPair.getName());
        
        if(null == spread)
        {
            for(SingleProviderRateFilterCcyPairParams params : getSingleProviderRateFilterCcyPairParams())
            {
                if(params.getMaxSpread() != Integer.MIN_VALUE)
                {
                    if(null != params.getCurrencyPair() && params.getCurrencyPair().getName().equals(ccyPair.getName()))
                    {
                        spread = params.getMaxSpread();
                    }
                    else if(null != params.getCurrencyPairGroup() 
                            && params.getCurrencyPairGroup().contains(ccyPair))
                    {
                        spread = params.getMaxSpread();
                    }
                }
                if(null != spread)
                {
                    break;
                }
            }
            
            spread = null != spread ? spread.doubleValue() : getMaxSpread();
            ccyPairMaxSpread.put(ccyPair.getName(), spread);
        }
       return spread;
    }

    @Override
    public void reloadInMemory()
    {
        // Clears the same derived state as resetTransients apart from the collection view and the
        // superclass reset; callers use it after changing settings so that lookups and the filter
        // list are rebuilt.
        ccyPairMaxPipsDeviation.clear();
        ccyPairMaxPercentDeviation.clear();
        ccyPairMaxSpread.clear();
        ccyPairInvertedRateTolerance.clear();
        ccyPairNumberOfRatesForAverage.clear();
        ccyPairTimeLimitForAverage.clear();
        rateFilters = null;
    }
    
    @Override
    public boolean isInvertedRateFilterCheckEnabled()
    {
        return invertedRateFilterCheckEnabled;
    }

    @Override
    public void setInvertedRateFilterCheckEnabled(boolean invertedRateFilterCheckEnabled)
    {
        this.invertedRateFilterCheckEnabled = invertedRateFilterCheckEnabled;
    }
    
    @Override
    public boolean isOneSidedRateFilterCheckEnabled()
    {
        return oneSidedRateFilterCheckEnabled;
    }

    @Override
    public void setOneSidedRateFilterCheckEnabled(boolean enabled)
    {
        this.oneSidedRateFilterCheckEnabled = enabled;
    }

    @Override
    public double getInvertedRateTolerance()
    {
        return invertedRateTolerance;
    }

    @Override
    public void setInvertedRateTolerance(double invertedRateTolerance)
    {
        this.invertedRateTolerance = invertedRateTolerance;
    }

    @Override
    public double getInvertedRateTolerance(CurrencyPair ccyPair)
    {
        // Zero is the unset marker here, so an override of 0 cannot lower a non-zero global value:
        // with a global tolerance of 0.5 and a matching override of 0, the result is 0.5.
        Double invertedRateTolerance = ccyPairInvertedRateTolerance.get(ccyPair.getName());
        if(null == invertedRateTolerance)
        {
            for(SingleProviderRateFilterCcyPairParams params : getSingleProviderRateFilterCcyPairParams())
            {
                if(params.getInvertedRateTolerance() != 0)
                {
                    if(null != params.getCurrencyPair() && params.getCurrencyPair().getName().equals(ccyPair.getName()))
                    {
                        invertedRateTolerance = params.getInvertedRateTolerance();
                    }
                    else if(null != params.getCurrencyPairGroup()
                            && params.getCurrencyPairGroup().contains(ccyPair))
                    {
                        invertedRateTolerance = params.getInvertedRateTolerance();
                    }
                }

                if(null != invertedRateTolerance)
                {
                    break;
                }
            }
            
            invertedRateTolerance = null != invertedRateTolerance ? invertedRateTolerance.doubleValue() : getInvertedRateTolerance();
            ccyPairInvertedRateTolerance.put(ccyPair.getName(), invertedRateTolerance);
        }
        return invertedRateTolerance;
    }

    @Override
    public int getNumberOfRatesForAverage()
    {
        return numberOfRatesForAverage;
    }

    @Override
    public void setNumberOfRatesForAverage(int numberOfRatesForAverage)
    {
        this.numberOfRatesForAverage = numberOfRatesForAverage;
    }
    
    @Override
    public int getTimeLimitForAverage()
    {
        return timeLimitForAverage;
    }

    @Override
    public void setTimeLimitForAverage(int timeLimitForAverage)
    {
        this.timeLimitForAverage = timeLimitForAverage;
    }

    @Override
    public int getNumberOfRatesForAverage(CurrencyPair ccyPair)
    {
        // Same scan pattern with 5 as the unset marker; the result is stored as an Integer.
        Integer numberOfRates = ccyPairNumberOfRatesForAverage.get(ccyPair.getName());
        if (null == numberOfRates)
        {
            for(SingleProviderRateFilterCcyPairParams params : getSingleProviderRateFilterCcyPairParams())
            {
                if(params.getNumberOfRatesForAverage() != 5)
                {
                    if(null != params.getCurrencyPair() && params.getCurrencyPair().getName().equals(ccyPair.getName()))
                    {
                        numberOfRates = params.getNumberOfRatesForAverage();
                    }
                    else if(null != params.getCurrencyPairGroup()
                            && params.getCurrencyPairGroup().contains(ccyPair))
                    {
                        numberOfRates = params.getNumberOfRatesForAverage();
                    }
                }

                if(null != numberOfRates)
                {
                    break;
                }
            }
            numberOfRates = null != numberOfRates ? numberOfRates.intValue() : getNumberOfRatesForAverage();
            ccyPairNumberOfRatesForAverage.put(ccyPair.getName(), numberOfRates);
        }
        return numberOfRates;
    }

    @Override
    public int getTimeLimitForAverage(CurrencyPair ccyPair)
    {
        // Same scan pattern as the other per-pair lookups, with Integer.MIN_VALUE marking an
        // entry's time limit as unset.
        Integer timeLimitForAverage = ccyPairTimeLimitForAverage.get(ccyPair.getName());
        if (null == timeLimitForAverage)
        {
            for(SingleProviderRateFilterCcyPairParams params : getSingleProviderRateFilterCcyPairParams())
            {
                if(params.getTimeLimitForAverage() != Integer.MIN_VALUE)
                {
                    if(null != params.getCurrencyPair() && params.getCurrencyPair().getName().equals(ccyPair.getName()))
                    {
                        timeLimitForAverage = params.getTimeLimitForAverage();
                    }
                    else if(null != params.getCurrencyPairGroup()
                            && params.getCurrencyPairGroup().contains(ccyPair))
                    {
                        timeLimitForAverage = params.getTimeLimitForAverage();
                    }
                }
                if (null != timeLimitForAverage)
                {
                    break;
                }
            }
            timeLimitForAverage = null != timeLimitForAverage ? timeLimitForAverage.intValue() : getTimeLimitForAverage();
            ccyPairTimeLimitForAverage.put(ccyPair.getName(), timeLimitForAverage);
        }
        return timeLimitForAverage;
    }
    
    @Override
    public void setTimeLimitForAverageCheckEnabled(
            boolean isTimeLimitForAverageCheckEnabled)
    {
        this.isTimeLimitForAverageCheckEnabled = isTimeLimitForAverageCheckEnabled;
    }

    @Override
    public boolean isTimeLimitForAverageCheckEnabled()
    {
        return isTimeLimitForAverageCheckEnabled;
    }

    @Override
    public boolean isTimeLimitForAverageCheckEnabled(
            CurrencyPair ccyPair)
    {
        // Like the one-sided lookup: uncached, and the first entry matching by pair name or group
        // returns its own flag; the global flag applies only when no entry matches.
        for(SingleProviderRateFilterCcyPairParams params : getSingleProviderRateFilterCcyPairParams())
        {
            if((null != params.getCurrencyPair() && params.getCurrencyPair().getName().equals(ccyPair.getName())) ||
                (null != params.getCurrencyPairGroup() && params.getCurrencyPairGroup().contains(ccyPair)))
            {
                return params.isTimeLimitForAverageCheckEnabled();
            }
        }
        
        return isTimeLimitForAverageCheckEnabled();
    }
}
