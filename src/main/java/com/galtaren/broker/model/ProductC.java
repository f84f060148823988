/*
 * Stores one tradable product (a currency pair under an owning Configuration) as a persistent
 * entity, and runs quote filtering and aggregation for it. The configuration and both currencies
 * sit in EclipseLink value holders, and the currency pair is a cache rebuilt from the two
 * currencies whenever it is cleared. Callers normally pass quotes through filterQuotes and hand
 * the result to aggregateQuotes, which builds a PriceBook with the configuration's aggregator. The
 * enablement checks walk product, configuration, stream and broker organization function, and need
 * each link to be present and active.
 */
package com.galtaren.broker.model;

import com.galtaren.broker.aggregate.FilterConfigFactory;
import com.galtaren.broker.aggregate.QuoteAggregator;
import com.galtaren.broker.aggregate.QuoteAggregatorFactory;
import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.broker.filter.QuoteFilter;
import com.galtaren.broker.filter.QuoteFilterFactory;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.taker.TakerOrganizationFunction;

import java.util.Collection;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ProductC extends EntityC implements Product {
	/**
	 * Holds the owning Configuration; getOwner reads from this holder, so setOwner has to fill it
	 * for the owner to be reported back.
	 */
	private ValueHolderInterface configuration = new ValueHolder();
	/**
	 * Derived from the base and variable currency holders; the single-currency setters null it so
	 * the next getCurrencyPair rebuilds it from the holders.
	 */
	private CurrencyPair currencyPair;

	private boolean isPriceMakingActive = true;
	private boolean isOrderExecutionActive = true;
	/**
	 * Marked transient, so this and the size fields below are not carried by Java serialization
	 * and start at zero after it.
	 */
	private transient long pricePublished = 0L;
	private boolean isESP = true;
	private double subscriptionSize;

	private transient double minTradeSize;
	private transient double minQuoteSize;

	private ValueHolderInterface baseCurrency = new ValueHolder();
	private ValueHolderInterface variableCurrency = new ValueHolder();
	
	/**
	 * Selects whether filterQuotes takes its rate filter definition and filter list from the taker
	 * organization function (true) or the broker organization function (false).
	 */
	private boolean isAggExecutionRuleEnabled;
	
	protected transient Object aggLogger;

	@Override
	public void setOwner(Entity e) {
		super.setOwner(e);
		// Only a Configuration owner is copied into the configuration holder; any other owner type
		// reaches only the superclass.
		if (e instanceof Configuration) {
			setConfiguration((Configuration) e);
		}
	}

	@Override
	public Entity getOwner() {
		// Because the owner comes from the configuration holder, an owner set through setOwner
		// that is not a Configuration is not returned here.
		return getConfiguration();
	}

	@Override
	public void resetTransients() {
		super.resetTransients();
		getCurrencyPair().resetTransients();
	}

	@Override
	public Configuration getConfiguration() {
		return (Configuration) configuration.getValue();
	}

	@Override
	public void setConfiguration(Configuration configuration) {
		this.configuration.setValue(configuration);
	}

	@Override
	public CurrencyPair getCurrencyPair() {
		// lazily built from the persisted base and variable currencies
		if (currencyPair == null && getBaseCurrency() != null
				&& getVariableCurrency() != null)
			currencyPair = CurrencyFactory.getCurrencyPair(getBaseCurrency(),
					getVariableCurrency());
		return currencyPair;
	}

	@Override
	public void setCurrencyPair(CurrencyPair ccyPair) {
		// Keeps the cached pair and both currency holders consistent; a null pair clears both
		// currencies.
		currencyPair = ccyPair;
		baseCurrency
				.setValue(ccyPair != null ? ccyPair.getBaseCurrency() : null);
		variableCurrency.setValue(ccyPair != null ? ccyPair
				.getVariableCurrency() : null);
	}

	@Override
	public FXRateBasis getRateBasis() {
		// The rate basis is looked up per currency pair on the configuration, so a configuration
		// and a pair are both needed here.
		return getConfiguration().getRateBasis(getCurrencyPair());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Quote> filterQuotes(Collection<Quote> all,
			FilterConfigFactory filterFactory) {
		// The product-level filter runs first; each multi-provider filter then receives the
		// previous output, in list order. For example, 10 quotes narrowed to 8 by the product
		// filter and then to 5 by the first filter leave the second filter working on those 5.
		QuoteFilter productQuoteFilter = QuoteFilterFactory.getInstance()
				.getProductQuoteFilter();
		all = productQuoteFilter.filter(all, this);
		// The definition and the filter list come from the same organization function, so every
		// filter is applied with that function's active definition.
		RateFilterDefinition d = isAggExecutionRuleEnabled ? getTakerOrganizationFunction()
				.getActiveRateFilterDefinition() : getBrokerOrganizationFunction()
				.getActiveRateFilterDefinition();
		List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> filters = isAggExecutionRuleEnabled ? getTakerOrganizationFunction()
				.getMultiProviderRateFilters()
				: getBrokerOrganizationFunction().getMultiProviderRateFilters();
		for (MultiProviderQuoteFilter<Quote, RateFilterDefinition> filter : filters) {
			all = filter.filter(all, d, filterFactory);
		}
		return all;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PriceBook aggregateQuotes(Collection<Quote> quotes,
			QuoteAggregatorFactory factory) {
		QuoteAggregator aggregator = getConfiguration().getQuoteAggregator();
		PriceBook pb = aggregator.aggregate(quotes, this, factory);

		return pb;
	}

	@Override
	public boolean isPriceMakingActive() {
		return isPriceMakingActive;
	}

	@Override
	public void setPriceMakingActive(boolean isActive) {
		isPriceMakingActive = isActive;
	}

	@Override
	public boolean isPriceMakingEnabled() {
		// Each gap between nanoTime readings is divided by 1000 and logged in microseconds; a step
		// taking 2500 ns logs as 2. The message is built only when debug logging is on.
		try {
			long nt1 = System.nanoTime();
			boolean isProductActive = isActive() && isPriceMakingActive();
			long nt2 = System.nanoTime();
			Configuration config = getConfiguration();
			long nt3 = System.nanoTime();
			boolean isConfigActive = config != null && config.isActive();
			long nt4 = System.nanoTime();
			// When config is null this dereference throws, and so does the next step when stream
			// is null; the catch below turns either case into false.
			Stream stream = config.getStream();
			long nt5 = System.nanoTime();
			boolean isStreamActive = stream != null && stream.isActive();
			long nt6 = System.nanoTime();
			BrokerOrganizationFunction function = stream
					.getBrokerOrganizationFunction();
			long nt7 = System.nanoTime();
			boolean isFunctionActive = function != null
					&& function.isActive() && function.isPriceMakingActive();
			long nt8 = System.nanoTime();
			if(log.isDebugEnabled()) log.debug(new StringBuilder(
					"ProductC.isPriceMakingEnabled() Time taken in different steps ")
					.append((nt2 - nt1) / 1000).append(' ').append(
							(nt3 - nt2) / 1000).append(' ').append(
							(nt4 - nt3) / 1000).append(' ').append(
							(nt5 - nt4) / 1000).append(' ').append(
							(nt6 - nt5) / 1000).append(' ').append(
							(nt7 - nt6) / 1000).append(' ').append(
							(nt8 - nt7) / 1000).toString());
			// Price making is enabled only when the product, its configuration, its stream and the
			// stream's broker function are all active, and the function itself has price making
			// active.
			return isProductActive && isConfigActive && isStreamActive
					&& isFunctionActive;
		} catch (NullPointerException e) {
			// A NullPointerException anywhere in the chain is logged at info level and reported as
			// not enabled instead of propagating.
			log.info(this + ".isPriceMakingEnabled ", e);
			return false;
		}
	}

	@Override
	public boolean isOrderExecutionActive() {
		return isOrderExecutionActive;
	}

	@Override
	public void setOrderExecutionActive(boolean isActive) {
		isOrderExecutionActive = isActive;
	}

	@Override
	public boolean isOrderExecutionEnabled() {
		try {
			// Same chain of checks as isPriceMakingEnabled, but using the order-execution flags of
			// the product and the broker function.
			boolean isProductActive = isActive() && isOrderExecutionActive();

			Configuration config = getConfiguration();
			boolean isConfigActive = config != null && config.isActive();

			Stream stream = config.getStream();
			boolean isStreamActive = stream != null && stream.isActive();

			BrokerOrganizationFunction function = stream
					.getBrokerOrganizationFunction();
			boolean isFunctionActive = function != null
					&& function.isActive() && function.isOrderExecutionActive();

			return isProductActive && isConfigActive && isStreamActive
					&& isFunctionActive;
		} catch (NullPointerException e) {
			log.info(this + ".isOrderExecutionEnabled ", e);
			return false;
		}
	}

	@Override
	public long getPricePublished() {
		return pricePublished;
	}

	@Override
	public void setPricePublished(long pricePublished) {
		this.pricePublished = pricePublished;
	}

	@Override
	public String toString() {
		// Appends the currency pair after the superclass text, separated by a dot.
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append('.').append(getCurrencyPair());
		return sb.toString();
	}

	@Override
	public boolean isESP() {
		return isESP;
	}

	@Override
	public void setESP(boolean isESP) {
		this.isESP = isESP;
	}

	@Override
	public double getSubscriptionSize() {
		return subscriptionSize;
	}

	@Override
	public void setSubscriptionSize(double subscriptionSize) {
		this.subscriptionSize = subscriptionSize;
	}

	public BrokerOrganizationFunction getBrokerOrganizationFunction() {
		// Walks configuration, then stream, then broker function; a missing link throws instead of
		// returning null.
		return getConfiguration().getStream().getBrokerOrganizationFunction();
	}

	public ProviderOrgFunction getProviderOrgFunction() {
		return getBrokerOrganizationFunction().getOrganization()
				.getProviderOrgFunction();
	}

	public TakerOrganizationFunction getTakerOrganizationFunction() {
		return getConfiguration().getStream().getTakerOrganizationFunction();
	}

	@Override
	public Currency getBaseCurrency() {
		return (Currency) baseCurrency.getValue();
	}

	@Override
	public void setBaseCurrency(Currency base) {
		baseCurrency.setValue(base);
		// Clearing the cache makes the next getCurrencyPair combine the new base currency with the
		// current variable currency.
		currencyPair = null;
	}

	@Override
	public Currency getVariableCurrency() {
		return (Currency) variableCurrency.getValue();
	}

	@Override
	public void setVariableCurrency(Currency var) {
		variableCurrency.setValue(var);
		currencyPair = null;
	}

	@Override
	public double getMinTradeSize() {
		return minTradeSize;
	}

	@Override
	public void setMinTradeSize(double size) {
		minTradeSize = size;
	}

	@Override
	public double getMinQuoteSize() {
		return minQuoteSize;
	}

	@Override
	public void setMinQuoteSize(double size) {
		minQuoteSize = size;
	}

	@Override
	public void initTransients() {
		super.initTransients();
		// Warms the lazy values; the pair is built first because getRateBasis looks up by that
		// pair.
		getCurrencyPair();
		getConfiguration();
		getRateBasis();
	}

	@Override
	public ProductC persistableCopy() throws CloneNotSupportedException {
		// The shallow clone shares the original's holders, so each one is replaced. The copy gets
		// an empty configuration holder and fresh holders carrying the same currencies.
		ProductC c = (ProductC) super.clone();
		c.configuration = new ValueHolder();
		c.baseCurrency = new ValueHolder(getBaseCurrency());
		c.variableCurrency = new ValueHolder(getVariableCurrency());

		c.resetTransients();
		return c;
	}

	@Override
	public Object getAggLogger() {
		return aggLogger;
	}

	@Override
	public void setAggLogger(Object aggLogger) {
		this.aggLogger = aggLogger;
	}

	@Override
	public boolean isAggExecutionRuleEnabled() {
		return isAggExecutionRuleEnabled;
	}

	@Override
	public void setAggExecutionRuleEnabled(boolean aggExecutionRuleEnabled) {
		this.isAggExecutionRuleEnabled = aggExecutionRuleEnabled;
	}
}
