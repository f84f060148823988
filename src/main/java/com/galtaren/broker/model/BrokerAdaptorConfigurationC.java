/*
 * Holds the broker adaptor's persisted settings: scalar defaults plus two override maps, provider
 * to quote tier and pair name to maximum inverse spread. Each map sits in a persistence value
 * holder and is reached through a cached OwnedEntityMapC wrapper, which resetTransients drops so
 * the next getter builds it again. Adding an entry sets the entry's owner and back-reference to
 * this configuration, and the map setters clear and then re-add through the add methods. Lookups
 * by provider or pair return the entry's value or, with no entry, the matching default field.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityMapC;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class BrokerAdaptorConfigurationC extends EntityC implements BrokerAdaptorConfiguration {
    
    /** Default quote tier score for all providers **/
    private int quoteTier = DEFAULT_QUOTE_TIER;
    
    /** Minimum number of providers that must not be excluded due to off market **/
    private int offMarketExcludeMinProviders = DEFAULT_OFF_MARKET_EXCLUDE_MIN_PROVIDERS;
    
    /** Maximum number of providers that will be excluded due to off market **/
    private int offMarketExcludeMaxProviders = DEFAULT_OFF_MARKET_EXCLUDE_MAX_PROVIDERS; 
    
    /** Default value for inverse spread **/
    private int offMarketExcludeMaxInverseSpread = DEFAULT_OFF_MARKET_EXCLUDE_MAX_INVERSE_SPREAD;
    
    /** map of provider to tier */
    private ValueHolderInterface providerQuoteTierMap = new ValueHolder((new HashMap(20)));
    
    /** currency pair to max inverse spread map */
    private ValueHolderInterface ccyPairMaxInverseSpreadMap = new ValueHolder(new HashMap(50));
    
    /**
     * Transient wrappers are built on first access from the holders' maps and cached; they are not
     * persisted.
     */
    private transient OwnedEntityMapC oProviderQuoteTierMap;
    private transient OwnedEntityMapC oCcyPairMaxInverseSpreadMap;
    
    @Override
    public void resetTransients() {
        // Nulling the wrappers forces getCurrencyPairMaxInverseSpreadMap and
        // getProviderQuoteTierMap to wrap the holders' current maps again on next use.
        super.resetTransients();
        oProviderQuoteTierMap = null;
        oCcyPairMaxInverseSpreadMap = null;
    }
    
    @Override
    public Map<String, CurrencyPairMaxInverseSpread> getCurrencyPairMaxInverseSpreadMap() {
        if (oCcyPairMaxInverseSpreadMap == null) {
            oCcyPairMaxInverseSpreadMap = new OwnedEntityMapC(this, (HashMap)ccyPairMaxInverseSpreadMap.getValue(), false);
        }
        return oCcyPairMaxInverseSpreadMap;
    }

    @Override
    public Collection<CurrencyPairMaxInverseSpread> getCurrencyPairMaxInverseSpreads() {
        return getCurrencyPairMaxInverseSpreadMap().values();
    }

    @Override
    public void addCurrencyPairMaxInverseSpread(CurrencyPairMaxInverseSpread ccyPairSpread) {
        // A null entry is ignored, not stored.
        if ( ccyPairSpread == null ) {
            return;
        }
        // The key is the entry's own pair, so adding a second entry for the same pair replaces the
        // first under the Map contract.
        getCurrencyPairMaxInverseSpreadMap().put(ccyPairSpread.getCurrencyPair(), ccyPairSpread);
        ccyPairSpread.setOwner(this);
        ccyPairSpread.setBrokerAdaptorConfiguration(this);
    }

    @Override
    public void setCurrencyPairMaxInverseSpreadMap(Map<String, CurrencyPairMaxInverseSpread> utils) {
        // Clearing first drops pairs absent from utils, and a null utils leaves the map empty.
        // Only the values of utils are used; each is re-keyed by its own pair.
        getCurrencyPairMaxInverseSpreadMap().clear();
        if (utils != null) {
            for (CurrencyPairMaxInverseSpread cu: utils.values()) {
                addCurrencyPairMaxInverseSpread(cu);
            }
        }
    }


    /**
     * Never returns null; a missing pair yields the default inverse spread.
     */
    public Integer getMaxInverseSpread(String ccyPair) {
    
        CurrencyPairMaxInverseSpread spread =getCurrencyPairMaxInverseSpreadMap().get(ccyPair);
        // Example: with no entry for "EUR/USD" and the default left at 10, this returns 10; with
        // an entry holding 4, it returns 4.
        return (spread != null) ? spread.getMaxInversespread().intValue() : getOffMarketExcludeMaxInverseSpread();  
    }

    @Override
    public Integer getMaxInverseSpread(CurrencyPair ccyPair) {
        // Delegates by name so CurrencyPair and String lookups hit the same String-keyed map.
        return getMaxInverseSpread(ccyPair.getName());
    }

    @Override
    public Map<Organization, ProviderQuoteTier> getProviderQuoteTierMap() {
        if (oProviderQuoteTierMap == null) {
            oProviderQuoteTierMap = new OwnedEntityMapC(this, (HashMap)providerQuoteTierMap.getValue(), false);
        }
        return oProviderQuoteTierMap;
    }


    @Override
    public Collection<ProviderQuoteTier> getProviderQuoteTiers() {
        return getProviderQuoteTierMap().values();
    }

    @Override
    public void addProvidrQuoteTier(ProviderQuoteTier quoteTier) {
        if ( quoteTier == null ) {
            return;
        }
        // Keyed by the tier's provider; a later tier for the same provider replaces the earlier
        // one.
        getProviderQuoteTierMap().put(quoteTier.getProvider(), quoteTier);
        quoteTier.setOwner(this);
        quoteTier.setBrokerAdaptorConfiguration(this);
    }

    @Override
    public void setProviderQuoteTierMap(Map<Organization, ProviderQuoteTier> utils) {
        // Clears first, so providers missing from utils lose their override; only the values of
        // utils are used.
        getProviderQuoteTierMap().clear();
        if (utils != null) {
            for (ProviderQuoteTier qt: utils.values()) {
                addProvidrQuoteTier(qt);
            }
        }
    }

    /**
     * Never returns null; a provider without an entry yields the default quote tier.
     */
    @Override
    public Integer getProviderQuoteTier(Organization provider) {
    
        ProviderQuoteTier tier = getProviderQuoteTierMap().get(provider);
        // Example: with quoteTier 0 and no entry for a provider this gives 0, while a provider
        // mapped to tier 3 gives 3.
        return (tier != null) ? tier.getQuoteTier().intValue() : getQuoteTier();  
    }

    @Override
    public int getQuoteTier() {
        return quoteTier;
    }

    /**
     * getProviderQuoteTier never returns null, so this returns the mapped tier or the default
     * quoteTier.
     */
    @Override
    public int getQuoteTier(Organization provider) {
        Integer tier = getProviderQuoteTier(provider);
        if (null == tier) {
            return getQuoteTier();
        }
        return tier;
    }

    @Override
    public void setQuoteTier(int quoteTier) {
        this.quoteTier = quoteTier;
    }

    @Override
    public int getOffMarketExcludeMinProviders() {
        return this.offMarketExcludeMinProviders;
    }

    @Override
    public void setOffMarketExcludeMinProviders(int offMarketExcludeMinProviders) {
        this.offMarketExcludeMinProviders = offMarketExcludeMinProviders;
    }

    @Override
    public int getOffMarketExcludeMaxProviders() {
        return offMarketExcludeMaxProviders;
    }

    @Override
    public void setOffMarketExcludeMaxProviders(int offMarketExcludeMaxProviders) {
        this.offMarketExcludeMaxProviders = offMarketExcludeMaxProviders;
    }

    @Override
    public int getOffMarketExcludeMaxInverseSpread() {
        return offMarketExcludeMaxInverseSpread;
    }

    @Override
    public void setOffMarketExcludeMaxInverseSpread(int offMarketExcludeMaxInverseSpread) {
        this.offMarketExcludeMaxInverseSpread  = offMarketExcludeMaxInverseSpread;
    }


    /**
     * getMaxInverseSpread never returns null, so an unmapped pair gives the configured default.
     */
    @Override
    public int getOffMarketExcludeMaxInverseSpread(String ccyPair) {
        Integer spread = getMaxInverseSpread(ccyPair);
        if (null == spread) {
            return getOffMarketExcludeMaxInverseSpread();
        }
        return spread;
    }

    @Override
    public int getOffMarketExcludeMaxInverseSpread(CurrencyPair ccyPair) {
        // Uses the pair's name so it hits the same map as the String form.
        return getOffMarketExcludeMaxInverseSpread(ccyPair.getName());
    }

}
