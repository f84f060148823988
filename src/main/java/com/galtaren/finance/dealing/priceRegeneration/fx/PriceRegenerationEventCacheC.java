package com.galtaren.finance.dealing.priceRegeneration.fx;

import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventMonitorTaskC;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The <code>PriceRegenerationEventCache</code> stores an instance of <code>PriceRegenerationEvent</code> object for the
 * execution of the price regeneration strategy against the particular organization, trading party, currency pair combination.
 *
 * <P>The default implementation uses a 3-level <code>ConcurrentHashMap</code> to store events:
 * provider name, then customer name, then currency pair, mapping to the {@link PriceRegenerationEvent}.
 *</P>
  */

public class PriceRegenerationEventCacheC implements PriceRegenerationEventCache {

    /**
     * Eager singleton. When event monitoring is enabled, building this instance during class
     * loading also starts the monitor thread.
     */
    private static PriceRegenerationEventCache _priceRegenerationCache = new PriceRegenerationEventCacheC();
    private PriceRegenerationEventMonitorTaskC monitorTask = new PriceRegenerationEventMonitorTaskC();
    private Map<String, Map<String, Map<String, PriceRegenerationEvent>>> providerMap = new ConcurrentHashMap<String, Map<String, Map<String, PriceRegenerationEvent>>>(10);
    private Log log = LogFactory.getLog(getClass());


    private PriceRegenerationEventCacheC() {
        if (PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean().isPriceRegenerationEventMonitoringEnabled()) {
            Thread monitorThread = new Thread(monitorTask);
            // Set as a daemon so the monitor thread does not keep the JVM running at shutdown.
            monitorThread.setDaemon(true);
            monitorThread.start();
        }
    }

    public static PriceRegenerationEventCache getInstance() {
        return _priceRegenerationCache;
    }

    /**
     * Retrieves the <code>PriceRegenerationEvent</code> object from the cache
     *
     * @param provider provider name
     * @param customer customer name
     * @param ccyPair currency pair
     * @return the cached event, or <code>null</code> if none is found
     */

    @Override
    public PriceRegenerationEvent getPriceRegenerationEvent(String provider, String customer, String ccyPair) {
        Map<String, Map<String, PriceRegenerationEvent>> tpMap = providerMap.get(provider);
        if (tpMap != null) {
            Map<String, PriceRegenerationEvent> ccyPairMap = tpMap.get(customer);
            if (ccyPairMap != null) {
                return ccyPairMap.get(ccyPair);
            }
        }

        return null;
    }

    /**
     * Caches the <code>PriceRegenerationEvent</code> object against the provider name, customer name
     * and the currency pair.
     *
     * @param provider the organization for whom PriceRegeneration is being applied
     * @param customer the customer name
     * @param ccyPair the currency pair
     * @param prcRegenEvent  the price regeneration event to cache
     */

    @Override
    public synchronized void addPriceRegenerationEvent(final String provider, final String customer, final String ccyPair, final PriceRegenerationEvent prcRegenEvent) {
        // Getting then putting is not atomic on its own, so adds are synchronized to keep two
        // threads from each creating an inner map for the same new provider or customer.
        Map<String, Map<String, PriceRegenerationEvent>> tpMap = providerMap.get(provider);
        if (tpMap == null) {
            tpMap = new ConcurrentHashMap<String, Map<String, PriceRegenerationEvent>>(10);
            providerMap.put(provider, tpMap);
        }

        Map<String, PriceRegenerationEvent> ccyPairMap = tpMap.get(customer);
        if (ccyPairMap == null) {
            ccyPairMap = new ConcurrentHashMap<String, PriceRegenerationEvent>(20);
            tpMap.put(customer, ccyPairMap);
        }

        ccyPairMap.put(ccyPair, prcRegenEvent);
    }

    /**
     * Suspends all the events and clears them from cache.
     * <p/>
     * This method is used to reset the state of the whole cache.
     */
    @Override
    public void removeAllEvents() {
        log.warn("PriceRegenerationEventCacheC.removeAllEvents.WARN : Suspending all events and clearing event cache. "
                + "ProviderMap : " + this.providerMap);
        if (!providerMap.isEmpty()) {
            // Events are suspended before being removed, so no timer keeps replenishing an event
            // that is no longer reachable through the cache.
            for (Map<String, Map<String, PriceRegenerationEvent>> orgMap : providerMap.values()) {
                for (Map<String, PriceRegenerationEvent> map : orgMap.values()) {
                    for (PriceRegenerationEvent evt : map.values()) {
                        evt.getBidPriceRegenerationEventParameters().suspend();
                        evt.getOfferPriceRegenerationEventParameters().suspend();
                    }
                }
            }
            providerMap.clear();
        }
    }


    /**
     * @return Set of provider names in cache entered
     */
    @Override
    public Collection getProviders() {
        // Returns the live key view of the map, which changes as providers are added or removed;
        // there is no copy.
        return providerMap.keySet();
    }

    /**
     * @param provider is a provider name
     * @return Set of Trading party names in cache entered against the specified provider
     */
    @Override
    public Collection getTradingParties(String provider) {
        Map orgMap = providerMap.get(provider);
        // Returns null, not an empty collection, when the provider is unknown.
        return orgMap != null ? orgMap.keySet() : null;
    }

    /**
     * @param provider is a provider name
     * @param tp    is a Trading party name
     * @return Set of currency pairs in cache entered against the specified provider and trading party
     */
    @Override
    public Collection getCurrencyPairs(String provider, String tp) {
        Map orgmMap = providerMap.get(provider);
        if (orgmMap != null) {
            Map tpMap = (Map) orgmMap.get(tp);
            if (tpMap != null) {
                return tpMap.keySet();
            }
        }

        return null;
    }

    @Override
    public void removeAllProviderEvents(String provider) {
        Map<String, Map<String, PriceRegenerationEvent>> orgMap = providerMap.get(provider);
        if (orgMap != null) {
            for (Map<String, PriceRegenerationEvent> map : orgMap.values()) {
                for (PriceRegenerationEvent evt : map.values()) {
                    evt.getBidPriceRegenerationEventParameters().suspend();
                    evt.getOfferPriceRegenerationEventParameters().suspend();
                }
            }
            providerMap.remove(provider);
        }
    }

    @Override
    public void removeAllTradingPartyEvents(String provider, String customer) {

        Map<String, Map<String, PriceRegenerationEvent>> orgMap = providerMap.get(provider);
        if (orgMap != null) {
            Map<String, PriceRegenerationEvent> ccyPairMap = orgMap.get(customer);
            if (ccyPairMap != null) {
                for (PriceRegenerationEvent evt : ccyPairMap.values()) {
                    evt.getBidPriceRegenerationEventParameters().suspend();
                    evt.getOfferPriceRegenerationEventParameters().suspend();
                }
            }

            // The customer entry is removed even when it had no currency-pair map.
            orgMap.remove(customer);
        }

    }

    @Override
    public void removeCurrencyPairEvent(String provider, String customer, String ccyPair) {
        Map<String, Map<String, PriceRegenerationEvent>> orgMap = providerMap.get(provider);
        if (orgMap != null) {
            Map<String, PriceRegenerationEvent> ccyPairMap = orgMap.get(customer);
            if (ccyPairMap != null) {
                PriceRegenerationEvent prcEvent = ccyPairMap.get(ccyPair);
                if (prcEvent != null) {
                    prcEvent.getBidPriceRegenerationEventParameters().suspend();
                    prcEvent.getOfferPriceRegenerationEventParameters().suspend();
                    // Empty customer and provider maps are left in place after the last event is
                    // removed.
                    ccyPairMap.remove(ccyPair);
                }
            }

        }

    }


    @Override
    public Collection<PriceRegenerationEvent> getAllPriceRegenerationEvents() {
        // Builds a new list, so later changes to the cache do not show up in it; the events
        // themselves are still shared.
        Collection<PriceRegenerationEvent> events = new ArrayList<PriceRegenerationEvent>();
        if (providerMap != null) {
            for (Map<String, Map<String, PriceRegenerationEvent>> tpMap : providerMap.values()) {
                for (Map<String, PriceRegenerationEvent> ccyPairMap : tpMap.values()) {
                    events.addAll(ccyPairMap.values());
                }
            }
        }

        return events;
    }

    public Map<String, Map<String, Map<String, PriceRegenerationEvent>>> getProviderMap() {
        return providerMap;
    }
}
