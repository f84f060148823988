/*
 * Declares the broker adaptor's persisted settings: a default quote tier with per-provider
 * overrides, limits on how many providers off-market exclusion may drop, and a default maximum
 * inverse spread with per-currency-pair overrides. Each override lookup falls back to its matching
 * default when the provider or pair has no entry. Per-pair entries sit in a map keyed by pair
 * name, so lookups by CurrencyPair and by String reach the same entries.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Map;

public interface BrokerAdaptorConfiguration extends  Entity {

    int DEFAULT_QUOTE_TIER                          = 0;
    int DEFAULT_OFF_MARKET_EXCLUDE_MIN_PROVIDERS    = 2;
    int DEFAULT_OFF_MARKET_EXCLUDE_MAX_PROVIDERS    = 0;
    int DEFAULT_OFF_MARKET_EXCLUDE_MAX_INVERSE_SPREAD = 10;
    
    /**
     * Keyed by the pair's name as a String, not by CurrencyPair.
     */
    Map<String, CurrencyPairMaxInverseSpread> getCurrencyPairMaxInverseSpreadMap();
    java.util.Collection<CurrencyPairMaxInverseSpread> getCurrencyPairMaxInverseSpreads();
    public void addCurrencyPairMaxInverseSpread(CurrencyPairMaxInverseSpread ccyPairSpread) ;
    void setCurrencyPairMaxInverseSpreadMap(Map<String, CurrencyPairMaxInverseSpread> utils);
    
    /**
     * Returns the pair's configured spread, or the default spread when the pair has no entry.
     */
    Integer getMaxInverseSpread(CurrencyPair ccyPair);
    
    Map<Organization, ProviderQuoteTier> getProviderQuoteTierMap();
    java.util.Collection<ProviderQuoteTier> getProviderQuoteTiers();
    public void addProvidrQuoteTier(ProviderQuoteTier quoteTier) ;
    void setProviderQuoteTierMap(Map<Organization, ProviderQuoteTier> utils);
    
    /**
     * Returns the provider's tier, or the default quote tier when the provider has no entry.
     */
    Integer getProviderQuoteTier(Organization provider);
    
    /**
     * The no-argument form returns only the default, while the provider form returns that
     * provider's override if one exists.
     */
    int getQuoteTier();
    int getQuoteTier(Organization provider);
    void setQuoteTier(int quoteTier);
    
    int getOffMarketExcludeMinProviders();
    void setOffMarketExcludeMinProviders(int offMarketExcludeMinProviders);
    
    int getOffMarketExcludeMaxProviders();
    void setOffMarketExcludeMaxProviders(int offMarketExcludeMaxProviders);

    int getOffMarketExcludeMaxInverseSpread();
    void setOffMarketExcludeMaxInverseSpread(int offMarketExcludeMaxInverseSpread);
    
    /**
     * Both per-pair forms fall back to the no-argument value when the pair has no entry.
     */
    int getOffMarketExcludeMaxInverseSpread(CurrencyPair ccyPair);
    int getOffMarketExcludeMaxInverseSpread(String ccyPair);

}
