package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;

import java.util.Collection;
import java.util.Map;

/**
 * This class is the local in memory cache of the various credit utilization events
 * that stretches across multiple credit provider organizations.
 *
 */
public interface CreditUtilizationCache {

    /**
     * Returns an entry in the cache.
     * @param providerLe
     * @param tradingParty
     * @param date
     * @return the cache entry
     */
    public CreditUtilizationCacheEntry getCreditUtilizationCacheEntry(LegalEntity providerLe,TradingParty tradingParty,IdcDate date);
    
    /**
     * Adds an entry to the cache.
     * @param providerLe
     * @param tradingParty
     * @param date
     * @param cuce
     */
    public void addCreditUtilizationCacheEntry(LegalEntity providerLe,TradingParty tradingParty,IdcDate date,CreditUtilizationCacheEntry cuce);

    /**
     * Remove all existing credit utilizations for a credit utilization cache key.
     */
    public void removeTradingPartyCreditUtilizations(Organization player,TradingParty tp);
    
    /**
     * Remove all existing credit utilizations for a player, counterparty organization pair
     */
    public void removeCounterpartyOrganizationCreditUtilizations(Organization player,Organization cpo);

    /**
     * Remove all existing credit utilizations for a player
     */
    public void removeProviderOrganizationCreditUtilizations(Organization player);

    /**
     * Remove all existing credit utilizations
     */
    public void removeAllCreditUtilizations();

    /**
     * Remove all existing non-aggregated credit utilizations for a player, counterparty pair
     */
    public void removeCounterpartyOrganizationNonAggregateCreditUtilizations(Organization player,Organization cpo);

    /**
     * Remove and rebuild all existing credit utilizations for a credit utilization cache key.
     */
    public void resetTradingPartyCreditUtilizations(Organization player,TradingParty tp);
    
    /**
     * Remove and rebuild all existing credit utilizations for a player, counterparty organization pair
     */
    public void resetCounterpartyOrganizationCreditUtilizations(Organization player,Organization cpo);

    /**
     * Remove and rebuild all existing credit utilizations for a player
     */
    public void resetProviderOrganizationCreditUtilizations(Organization player);

    /**
     * Remove and rebuild all existing credit utilizations
     */
    public void resetAllCreditUtilizations();

    /**
     * Rebuild all existing credit utilization entries in cache
     */
    public void rebuildAllCreditUtilizations();

    /**
     * Rebuild all existing credit utilization entries in cache, but with a delay
     */
    public void rebuildAllCreditUtilizationsWithDelay(long delay);

    /**
     * Set the status of all credit utilization entries in cache to stale
     */
    public void setAllCreditUtilizationsStale();

    /**
     * Size of CreditUtilizationCache  
     */
    public int size();

    /**
     * Return whether credit is enabled
     */
    public boolean isCreditEnabled(Organization player,TradingParty cpo);

    /**
     * Return credit status
     */
    public int getCreditStatus(Organization player,TradingParty cpo);

    /**
     * Resets the credit enabled state of this relationship
     */
    public void resetCreditEnabled(Organization organization, TradingParty counterparty);

    /**
     * Return all local entities in credit utilization cache
     */
    public Collection<CreditUtilization> getAllCreditUtilizations();
    
    /**
     * Return all local entities for the given aggregation in the credit utilization cache
     */
    public Collection<CreditUtilization> getAllAggregateCreditUtilizations(boolean bAggregate);

    /**
     * Get credit limit subscriptions for entity and trading party.
     */
    public DealingLimitCollection getCreditLimitSubscriptions(LegalEntity providerLegalEntity,TradingParty cp, Organization org);

    /**
     * Get credit limit counterparty entity subscriptions for entity and counterparty legal entity.
     */
    public DealingLimitCollection getCreditLimitSubscriptions(LegalEntity providerLegalEntity,LegalEntity cpLe);

    /**
     * Add credit limit subscriptions for provider entity and trading party for the given currency pairs.
     */
    public void addCreditLimitSubscriptions(LegalEntity providerLegalEntity,TradingParty cp, Organization org, Collection<String> currencyPairs);

    /**
     * Add a credit limit subscription for entity, trading party and currency pair
     */
    public void addCrediLimitSubscription(LegalEntity providerLegalEntity,TradingParty cp, Organization org, Currency baseCcy, Currency quoteCcy);

    /**
     * Remove a credit limit subscription for entity, trading party and currency pair
     */
    public void removeCreditLimitSubscription(LegalEntity providerLegalEntity,TradingParty cp, Organization org, Currency baseCcy, Currency quoteCcy);

    /**
     * Remove credit limit subscriptions for provider entity and trading party for the given currency pairs.
     */
    public void removeCreditLimitSubscriptions(LegalEntity providerLegalEntity,TradingParty cp, Organization org, Collection<String> currencyPairs);

    /**
     * Getting the subscription details map that keeps the subscribed details against credit identifier
     */
    public Map<String, CreditRelationSubscriptionInfo> getCreditLimitSubscriptionMap();
    
    /**
     * Getting the subscription details map that keeps the Enable credit against credit identifier
     */
    public Map getCreditEnableMap();
    
    /**
     * Getting the subscription details map that keeps all the credit dealing limit currency pairs available only
     */
    public Map getCreditDealingLimitsMap();
    
    /**
     * Get cache entry for the specified organization.
     * @param org - the organization for which to get an entry.
     * @return CreditUtilizationCacheEntry
     */
    public CreditUtilizationCacheEntry getAggregateCreditUtilizationCacheEntry(Organization org);

    /**
     * Add cache entry for the specified organization.
     * @param entry - the cache entry.
     * @param org - the organization of interest.
     */
    public void addAggregateCreditUtilizationCacheEntry(CreditUtilizationCacheEntry entry, Organization org);

    /**
     * Performed credit dealing limit subscription lookup.
     * bAggregate indicates aggregate entry. Else it's provider organization source entry.
     */
    public CreditDealingLimitSubscriptionInfo getCreditDealingLimitSubInfo(LegalEntity providerLegalEntity, LegalEntity cpLe, boolean bAggregate);

    /**
     * Get credit dealing limit for entity, counterparty legal entity and currency pair
     */
    public FXDealingLimit getCreditDealingLimit(LegalEntity providerLegalEntity, LegalEntity cpLe, boolean bAggregate, Currency baseCcy, Currency quoteCcy, IdcDate date);

    /**
     * Add a credit dealing limit subscription for entity, counterparty legal entity and currency pair
     */
    public void addCreditDealingLimitSubscription(LegalEntity providerLegalEntity, LegalEntity cpLe, boolean bAggregate, Currency baseCcy, Currency quoteCcy, IdcDate date);

    /**
     * Remove a credit dealing limit subscription for entity, counterparty legal entity and currency pair
     */
    public void removeCreditDealingLimitSubscription(LegalEntity providerLegalEntity, LegalEntity cpLe, boolean bAggregate, Currency baseCcy, Currency quoteCcy, IdcDate date);
    
    /**
     * Remove all credit dealing limit subscriptions.
     */
    public void resetAllCreditDealingLimitSubscriptions();
    
    /**
     * Set the status of all credit utilization entries for a player to stale.
     */
    public void setProviderOrganizationCreditUtilizationsStale(Organization player);

    /**
     * Set the status of all credit utilization entries for a player and counterparty organization to stale.
     */
    public void setCounterpartyOrganizationCreditUtilizationsStale(Organization player,Organization cpo);

    /**
     * Set the status of all credit utilization entries for a player and trading party to stale.
     */
    public void setTradingPartyCreditUtilizationsStale(Organization player,TradingParty tp);

    /**
     * Removes all stale entries for a player.
     */
    public void removeProviderOrganizationStaleEntries(Organization player);

    /**
     * Return all entries in credit utilization cache
     */
    public Collection<CreditUtilizationCacheEntry> getAllCreditUtilizationCacheEntries();
    
    /**
     * Rebuild all existing credit utilizations for a credit utilization cache key.
     */
    public void rebuildTradingPartyCreditUtilizations(Organization player,TradingParty tp,String ruleSet);
    
    /**
     * Rebuild all existing credit utilizations for a player, counterparty organization pair
     */
    public void rebuildCounterpartyOrganizationCreditUtilizations(Organization player,Organization cpo,String ruleSet);

    /**
     * Rebuild all existing credit utilizations for a player
     */
    public void rebuildProviderOrganizationCreditUtilizations(Organization player,String ruleSet);

    /**
     * Rebuild all stale entries
     */
    public void rebuildAllStaleEntries();

    /**
     * BILATERAL CREDIT ONLY - Returns the active CounterpartyCreditLimitRule for the provider and counterparty.
     */
    public CounterpartyCreditLimitRule getActiveCounterpartyCreditLimitRule(Organization provider, TradingParty cpty);

    /**
     * BILATERAL CREDIT ONLY - Returns the CounterpartyCreditLimitRule that is associated with
     * an organization default rule.
     */
    public CounterpartyCreditLimitRule getOrgLevelCounterpartyCreditLimitRule(Organization provider, TradingParty cpty);

    /**
     * BILATERAL CREDIT ONLY - Resets the counterparty rules of the credit provider.
     */
    public void resetCreditProviderCptyRules(Organization provider);

    /**
     * BILATERAL CREDIT ONLY - Resets the counterparty rules for a counterparty organization.
     */
    public void resetCreditCounterpartyOrgCptyRules(Organization provider, Organization cpty);

    /**
     * BILATERAL CREDIT ONLY - Resets the counterparty rules for a trading party.
     */
    public void resetCreditCounterpartyCptyRules(Organization provider, TradingParty cpty);

    /**
     * Clear all subscription data.
     */
    public void clearAllSubscriptionData();
    
    /**
     * Load credit exemption list to cache.
     */
    public void updateTradingPartyCreditExemptionList(Organization player,TradingParty tp);
    
    /**
     * Load credit exemption list to cache for the combination of provider organization and counterparty organization.
     */
    public void updateCounterpartyOrganizationCreditExemptionList(Organization player,Organization cpo);
    
    /**
     * Load credit exemption list to cache based on provider organization.
     */
    public void updateProviderOrganizationCreditExemptionList(Organization player);
    
    /**
     * Load credit exemption list to cache.
     */
    public void updateCreditExemptionList(CurrencyPairGroup cpg);

}  //  End of CreditUtilizationCache interface
