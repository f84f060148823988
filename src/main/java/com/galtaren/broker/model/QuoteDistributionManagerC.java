package com.galtaren.broker.model;

import com.galtaren.broker.cache.ProviderPrice;
import com.galtaren.broker.cache.SingleTierProviderPriceC;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the latest price of each price provider and currency pair of a brokerage function, keeps
 * which providers and currency pairs are stopped, and hands each distributed price to the price
 * listeners. Providers are keyed by organization short name, currency pairs by name.
 */
public class QuoteDistributionManagerC implements QuoteDistributionManager {

    private static final Log log = LogFactory.getLog(QuoteDistributionManagerC.class);

    /**
     * Listener told of each provider price that is distributed and of each set of aggregated
     * quotes.
     */
    public interface PriceListener {

        void priceReceived(ProviderPrice price);

        void quotesAggregated(Collection<Quote> quotes);
    }

    private BrokerOrganizationFunction brokerOrganizationFunction;

    /**
     * provider -> currency pair -> latest price
     */
    private final Map<String, ConcurrentMap<String, ProviderPrice>> quotes = new ConcurrentHashMap<String, ConcurrentMap<String, ProviderPrice>>();

    /**
     * provider -> stopped currency pairs
     */
    private final ConcurrentMap<String, Set<String>> stopped = new ConcurrentHashMap<String, Set<String>>();

    private final List<PriceListener> listeners = new CopyOnWriteArrayList<PriceListener>();

    public BrokerOrganizationFunction getBrokerOrganizationFunction() {
        return brokerOrganizationFunction;
    }

    public void setBrokerOrganizationFunction(BrokerOrganizationFunctionC brokerOrganizationFunction) {
        this.brokerOrganizationFunction = brokerOrganizationFunction;
    }

    public Map<String, ConcurrentMap<String, ProviderPrice>> getQuotes() {
        return quotes;
    }

    /**
     * @return currency pair -> provider -> price, each inner map ordered by bid price, highest
     *         first
     */
    public Map<String, Map<String, ProviderPrice>> getSortedQuotes() {
        Map<String, List<ProviderPrice>> byCcyPair = new HashMap<String, List<ProviderPrice>>();
        for (Map<String, ProviderPrice> prices : quotes.values()) {
            for (Map.Entry<String, ProviderPrice> e : prices.entrySet()) {
                byCcyPair.computeIfAbsent(e.getKey(), k -> new ArrayList<ProviderPrice>()).add(e.getValue());
            }
        }
        Map<String, Map<String, ProviderPrice>> sorted = new HashMap<String, Map<String, ProviderPrice>>();
        for (Map.Entry<String, List<ProviderPrice>> e : byCcyPair.entrySet()) {
            // Bids are read while sorting; the result holds the live price objects, whose rates
            // may change afterwards.
            e.getValue().sort(Comparator.comparingDouble(ProviderPrice::getBid).reversed());
            Map<String, ProviderPrice> ordered = new LinkedHashMap<String, ProviderPrice>();
            for (ProviderPrice price : e.getValue()) {
                // Insertion order of the LinkedHashMap keeps the descending bid order when
                // iterating.
                ordered.put(price.getOrganization().getShortName(), price);
            }
            sorted.put(e.getKey(), ordered);
        }
        return sorted;
    }

    /**
     * Also turns back on the prices of the provider that were set inactive.
     */
    public void start(String provider) {
        stopped.remove(provider);
        Map<String, ProviderPrice> prices = quotes.get(provider);
        if (prices != null) {
            for (ProviderPrice price : prices.values()) {
                price.setTurnedOff(false);
            }
        }
    }

    public void stop(String provider) {
        Set<String> pairs = stoppedPairs(provider);
        Map<String, ProviderPrice> prices = quotes.get(provider);
        if (prices != null) {
            // Only pairs that have a price now are stopped; a pair first quoted after this call
            // still gets through. The empty set is created even when there are no prices.
            pairs.addAll(prices.keySet());
        }
    }

    public void start(String currencyPair, String provider) {
        Set<String> pairs = stopped.get(provider);
        if (pairs != null) {
            // An emptied set stays in the map; isStopped then answers false for every pair of the
            // provider.
            pairs.remove(currencyPair);
        }
        ProviderPrice price = getPrice(provider, currencyPair);
        if (price != null) {
            price.setTurnedOff(false);
        }
    }

    public void stop(String currencyPair, String provider) {
        // The stored price is not turned off; it keeps its last rates while later quotes for the
        // pair are dropped.
        stoppedPairs(provider).add(currencyPair);
    }

    public void start() {
        for (String provider : quotes.keySet()) {
            start(provider);
        }
        // Cleared after the loop, which also drops the stopped pairs of providers that have no
        // prices.
        stopped.clear();
    }

    public void stop() {
        for (String provider : quotes.keySet()) {
            // Providers without an entry in quotes are not stopped.
            stop(provider);
        }
    }

    public void reinit() {
        // Listeners and the broker organization function are kept.
        quotes.clear();
        stopped.clear();
    }

    public boolean isStopped(String provider, String currencyPair) {
        Set<String> pairs = stopped.get(provider);
        return pairs != null && pairs.contains(currencyPair);
    }

    /**
     * A quote of a stopped provider and currency pair is dropped.
     */
    public void quoteReceived(Quote quote) {
        // The quote's organization and currency pair must not be null; their names key both maps.
        String provider = quote.getOrganization().getShortName();
        String currencyPair = quote.getCurrencyPair().getName();
        if (isStopped(provider, currencyPair)) {
            if (log.isDebugEnabled()) {
                log.debug("QuoteDistributionManagerC.quoteReceived: dropped quote " + quote.getGUID() + " of stopped " + provider + ' ' + currencyPair);
            }
            return;
        }
        ConcurrentMap<String, ProviderPrice> prices = quotes.computeIfAbsent(provider, k -> new ConcurrentHashMap<String, ProviderPrice>());
        // One price object per provider and pair is created once and refilled in place; listeners
        // receive that shared object, not a copy.
        ProviderPrice price = prices.computeIfAbsent(currencyPair, k -> SingleTierProviderPriceC.getCacheFactory().newPrice());
        price.populate(quote);
        // The copy-on-write list is iterated over a snapshot, so a listener added or removed
        // during dispatch takes effect from the next quote.
        for (PriceListener listener : listeners) {
            listener.priceReceived(price);
        }
    }

    public void quoteOffmarket(Quote quote) {
        ProviderPrice price = getPrice(quote.getOrganization().getShortName(), quote.getCurrencyPair().getName());
        if (price != null) {
            // No price is created for a pair never received; the flag is set only on an existing
            // one.
            price.setOffmarket(true);
        }
    }

    public void quoteAggregated(Collection<Quote> quote) {
        for (PriceListener listener : listeners) {
            listener.quotesAggregated(quote);
        }
    }

    /**
     * A stale price keeps its provider and currency pair but loses its rates.
     */
    public void quoteStale(String provider, String currencyPair) {
        ProviderPrice price = getPrice(provider, currencyPair);
        if (price != null) {
            price.resetPrice();
        }
    }

    public void quotesUnsubscribed(String provider, String currencyPair) {
        Map<String, ProviderPrice> prices = quotes.get(provider);
        if (prices != null) {
            // The next quote for the pair creates a new price object; a listener holding the
            // removed one sees no further updates from here.
            prices.remove(currencyPair);
        }
    }

    public void providerInactive(String provider, String currencyPair) {
        ProviderPrice price = getPrice(provider, currencyPair);
        if (price != null) {
            price.setTurnedOff(true);
        }
    }

    public void addPriceListener(PriceListener listener) {
        listeners.add(listener);
    }

    public boolean removePriceListener(PriceListener listener) {
        return listeners.remove(listener);
    }

    private ProviderPrice getPrice(String provider, String currencyPair) {
        Map<String, ProviderPrice> prices = quotes.get(provider);
        return prices == null ? null : prices.get(currencyPair);
    }

    private Set<String> stoppedPairs(String provider) {
        return stopped.computeIfAbsent(provider, k -> ConcurrentHashMap.newKeySet());
    }
}
