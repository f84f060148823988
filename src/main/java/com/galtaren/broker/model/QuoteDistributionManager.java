package com.galtaren.broker.model;

import com.galtaren.broker.cache.ProviderPrice;
import com.galtaren.finance.dealing.Quote;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * The Quote Distribution Manager provides the ability to manage quote
 * distribution by Price Provider. A quote distribution manager is associated
 * with a Brokerage Function.
 */
public interface QuoteDistributionManager {

	public BrokerOrganizationFunction getBrokerOrganizationFunction();

	/**
	 * This takes the concrete implementation class, although the getter returns the interface.
	 */
	public void setBrokerOrganizationFunction(
			BrokerOrganizationFunctionC brokerOrganizationFunction);

	/**
	 * @return map of provider IDs to the quotes held for each provider.
	 */
	public Map<String, ConcurrentMap<String, ProviderPrice>> getQuotes();

	/**
	 * @return Quotes sorted by quote bid price
	 */
	public Map<String, Map<String, ProviderPrice>> getSortedQuotes();

	/**
	 * A provider identifies a global switch for all enabled currency pairs for
	 * the provider.
	 * 
	 * Note: A more specific function is provided which enables a specific
	 * currency pair for a price provider.
	 * 
	 * The start method enables <i>all</i> enabled currency pairs which have
	 * been set inactive.
	 * 
	 * @param provider
	 *            a UUID representing a Provider organization on which to start
	 *            all enabled currency pairs which have been previously disabled.
	 */
	public void start(String provider);

	/**
	 * A provider identifies a global switch for all enabled currency pairs for
	 * the provider.
	 * 
	 * Note: A more specific function is provided which disables a specific
	 * currency pair for a price provider.
	 * 
	 * The stop method disables <i>all</i> enabled currency pairs for the
	 * provider.
	 * 
	 * @param provider
	 *            a UUID representing a Provider organization on which to stop
	 *            all enabled currency pairs.
	 */
	public void stop(String provider);

	/**
	 * Start a specific currency pair on a specific provider.
	 * 
	 * @param provider
	 *            a UUID representing a Provider organization.
	 * @param currencyPair
	 *            a currencyPair on which to start.
	 */
	public void start(String currencyPair, String provider);

	/**
	 * Stop a specific currency pair on a specific provider.
	 * 
	 * @param provider
	 *            a UUID representing a Provider organization.
	 * @param currencyPair
	 *            a currencyPair on which to stop.
	 */
	public void stop(String currencyPair, String provider);

	/**
	 * Enables all enabled currencyPairs on all initialized providers.
	 */
	public void start();

	/**
	 * Disables all enabled currencyPairs on all initialized providers.
	 */
	public void stop();

	/**
	 * Re-inits all supported providers for all enabled currency pairs.
	 */
	public void reinit();

	/**
	 * @param provider
	 *            a UUID representing a Provider organization.
	 * @param currencyPair
	 *            a currencyPair on which to query.
	 * @return true if quotes have been stopped for the specified provider and
	 *         currency pair
	 */
	public boolean isStopped(String provider, String currencyPair);

	/**
	 * Distributes a quote received from the quote source.
	 * 
	 * @param quote
	 *            A single quote from a single price provider.
	 */
	public void quoteReceived(Quote quote);

	/**
	 * Quote has been offmarked. Handle appropriately
	 */
	public void quoteOffmarket(Quote quote);

	/**
	 * Notifies of aggregated quotes.
	 * 
	 * @param quote
	 *            the aggregated quotes.
	 */
	public void quoteAggregated(Collection<Quote> quote);

	/**
	 * Flag a particular currency pair on a specific provider as stale.
	 * 
	 * @param provider
	 *            a UUID representing a Provider organization.
	 * @param currencyPair
	 *            a currencyPair which the provider has flagged as stale.
	 */
	public void quoteStale(String provider, String currencyPair);

	/**
	 * Unsubscribe currency pair on a specific provider
	 * 
	 * @param provider
	 *            a UUID representing a Provider organization.
	 * @param currencyPair
	 *            a currencyPair on which to stop.
	 */
	public void quotesUnsubscribed(String provider, String currencyPair);

	/**
	 * Flag a particular currency pair on a specific provider as inactive.
	 * 
	 * @param provider
	 *            a UUID representing a Provider organization.
	 * @param currencyPair
	 *            a currencyPair of the inactive provider.
	 */
	public void providerInactive(String provider, String currencyPair);

	/**
	 * Add a QuoteDistributionManagerC.PriceListener for this stream.
	 */
	void addPriceListener(QuoteDistributionManagerC.PriceListener listener);

	/**
	 * The return value reports the outcome of the removal for the given listener.
	 */
	boolean removePriceListener(QuoteDistributionManagerC.PriceListener listener);

}
