package com.galtaren.broker.filter;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.util.Factory;

/**
 * Holds and returns shared filterC instances.
 */
public class FilterFactory extends Factory {
	/** Stores current FilterFactory instance. */
	protected static FilterFactory current = new FilterFactory();

	/** Stores instance of StaleQuoteFilterC. */
	private StaleQuoteFilterC staleQuoteFilter = new StaleQuoteFilterC();

	/** Stores instance of OffMarketQuoteFilterC. */
	private OffMarketQuoteFilterC offMarketQuoteFilter = new OffMarketQuoteFilterC();

	/** Stores instance of MaxPipsDeviationFilterC. */
	private MaxPipsDeviationFilterC maxPipsDeviationFilter = new MaxPipsDeviationFilterC();

	/** Stores instance of MaxPercentPipsDeviationFilterC. */
	private MaxPipsDeviationFilterC maxPercentPipsDeviationFilter = new MaxPercentPipsDeviationFilterC();

	/** Stores instance of MaxAbsolutePipsDeviationFilterC. */
	private MaxPipsDeviationFilterC maxAbsolutePipsDeviationFilter = new MaxAbsolutePipsDeviationFilterC();

	/** Stores instance of MaxSpreadFilterC. */
	private MaxSpreadFilterC maxSpreadFilter = new MaxSpreadFilterC();

	/** Stores instance of SingleProviderInvertedRateFilterC. */
	private SingleProviderInvertedRateFilterC singleProviderInvertedRateFilter = new SingleProviderInvertedRateFilterC();

	/** Stores instance of SingleProviderOneSidedRateFilterC. */
	private SingleProviderOneSidedRateFilterC singleProviderOneSidedRateFilter = new SingleProviderOneSidedRateFilterC();

	/** Stores instance of MultiProviderInvertedRateFilterC. */
	private MultiProviderInvertedRateFilterC multiProviderInvertedRateFilter = new MultiProviderInvertedRateFilterC();

	/**
	 * Prevents object instantiation.
	 */
	private FilterFactory() {
		// Empty private constructor.
	}

	/**
	 * @return instance of FilterFactory singleton.
	 */
	public static FilterFactory getInstance() {
		// Created eagerly when the class loads, so every caller shares one factory and one set of
		// filter instances.
		return current;
	}

	/**
	 * @return instance of StaleQuoteFilterC.
	 */
	public StaleQuoteFilterC  getStaleQuoteFilter () {
		// The same instance is returned on every call, so any state it holds is shared by all
		// callers.
		return staleQuoteFilter;
	}

	/**
	 * @return instance of OffMarketQuoteFilterC.
	 */
	public OffMarketQuoteFilterC  getOffMarketQuoteFilter () {
		return offMarketQuoteFilter;
	}

	/**
	 * @return instance of MaxPipsDeviationFilterC.
	 */
	public MaxPipsDeviationFilterC  getMaxPipsDeviationQuoteFilter () {
		return maxPipsDeviationFilter;
	}

	/**
	 * @return instance of MaxAbsolutePipsDeviationFilterC.
	 */
	public MaxPipsDeviationFilterC  getMaxAbsolutePipsDeviationQuoteFilter () {
		// Declared as the base type, so the subclass overrides of isDeviated decide the result.
		return maxAbsolutePipsDeviationFilter;
	}

	/**
	 * @return instance of MaxPercentPipsDeviationFilterC.
	 */
	public MaxPipsDeviationFilterC  getMaxPercentPipsDeviationFilter () {
		// Declared as the base type, so callers reach percent deviation only through the subclass
		// overrides.
		return maxPercentPipsDeviationFilter;
	}

	/**
	 * @return instance of MaxSpreadFilterC.
	 */
	public MaxSpreadFilterC  getMaxSpreadFilter () {
		return maxSpreadFilter;
	}

	/**
	 * @return instance of SingleProviderInvertedRateFilterC.
	 */
	public SingleProviderInvertedRateFilterC getSingleProviderInvertedRateFilter() {
		return singleProviderInvertedRateFilter;
	}

	/**
	 * @return instance of SingleProviderOneSidedRateFilterC.
	 */
	public SingleProviderOneSidedRateFilterC getSingleProviderOneSidedRateFilter() {
		return singleProviderOneSidedRateFilter;
	}

	/**
	 * @return instance of MultiProviderInvertedRateFilterC.
	 */
	public MultiProviderQuoteFilter<Quote, RateFilterDefinition> getMultiProviderInvertedRateFilter() {
		// The declared return type is the interface, so callers see only the multi-provider filter
		// contract, unlike the other getters, which return concrete classes.
		return multiProviderInvertedRateFilter;
	}
}
