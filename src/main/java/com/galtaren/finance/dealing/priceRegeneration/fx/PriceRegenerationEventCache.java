package com.galtaren.finance.dealing.priceRegeneration.fx;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;

import java.util.Collection;

/**
 * Interface for storing and accessing price regeneration events.
 */
public interface PriceRegenerationEventCache {
    /**
     * Retrieves the <code>PriceRegenerationEvent</code> object from the cache
     *
     * @param provider provider name
     * @param customer customer name
     * @param ccyPair currency pair
     * @return the cached event, or <code>null</code> if none is found
     */

    PriceRegenerationEvent getPriceRegenerationEvent(String provider, String customer, String ccyPair);

    /**
     * Caches the <code>PriceRegenerationEvent</code> object against the provider name, customer name
     * and the currency pair.
     *
     * @param provider the organization for whom PriceRegeneration is being applied
     * @param customer the customer name
     * @param ccyPair the currency pair
     * @param prcRegenEvent  the price regeneration event to cache
     */

    void addPriceRegenerationEvent(String provider, String customer, String ccyPair, PriceRegenerationEvent prcRegenEvent);

    /**
     * Clear all the events from cache.
     * <p/>
     * This method is used to reset the state of the whole cache.
     */
    void removeAllEvents();

    /**
     * @return Set of provider names in cache entered
     */
    Collection getProviders();

    /**
     * @param provider is a provider name
     * @return Set of Trading party names in cache entered against the specified provider
     */
    Collection getTradingParties(String provider);

    /**
     * @param provider is a provider name
     * @param tp    is a Trading party name
     * @return Set of currency pairs in cache entered against the specified provider and trading party
     */
    Collection getCurrencyPairs(String provider, String tp);

    /**
     * Remove all the cached price regeneration events against the specified Provider.
     *
     * @param provider is a provider name
     */
    public void removeAllProviderEvents(String provider);

    /**
     * Suspends and removes every event cached for this provider and customer.
     */
    public void removeAllTradingPartyEvents(String provider, String customer);

    /**
     * Suspends and removes a single event; nothing happens if none is cached.
     */
    public void removeCurrencyPairEvent(String provider, String customer, String ccyPair);

    /**
     * Gives a snapshot collection of every cached event.
     */
    public Collection<PriceRegenerationEvent> getAllPriceRegenerationEvents();

}
