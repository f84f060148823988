package com.galtaren.broker.admin;

import com.galtaren.broker.aggregate.MultiTierQuoteAggregator;
import com.galtaren.broker.aggregate.QuoteAggregator;
import com.galtaren.broker.aggregate.SingleTierQuoteAggregator;
import com.galtaren.broker.filter.QuoteFilter;
import com.galtaren.broker.model.CalculationBasis;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.CoverExecutionMethod;
import com.galtaren.broker.model.CustomConditionForFullFill;
import com.galtaren.broker.model.ExecutionMethod;
import com.galtaren.broker.model.ExecutionPricingType;
import com.galtaren.broker.model.ExecutionRangeType;
import com.galtaren.broker.model.ExecutionRuleCondition;
import com.galtaren.broker.model.ExecutionRuleConditionType;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.model.SpreadPriority;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.model.TenorSpread;
import com.galtaren.broker.model.Tier;
import com.galtaren.broker.sort.PriceSorter;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.List;

/**
 * Defines the service interface responsible for defining broker configurations.
 */
public interface ConfigurationService {

    /**
     * Returns the valid FX rate conventions.
     *
     * @see getFXRateBases
     * @see getCurrencyPairGroups
     * @see Configuration#setCurrencyPairs(CurrencyPairGroup)
     * @see Configuration#setCurrencyPairs(FXRateConvention, Collection, Collection)
     * @see Configuration#setCurrencyPairs(FXRateConvention, Collection, Collection, Collection)
     * @return the valid FX rate conventions.
    */
    public abstract Collection<FXRateConvention> getRateConventions();

    /**
     * Returns the groups of most common currency pairs.
     *
     * @see getRateConventions
     * @see getFXRateBases
     * @see Configuration#setCurrencyPairs(CurrencyPairGroup)
     * @see Configuration#setCurrencyPairs(FXRateConvention, Collection, Collection)
     * @see Configuration#setCurrencyPairs(FXRateConvention, Collection, Collection, Collection)
     * @return the groups of most common currency pairs.
    */
    public abstract Collection<CurrencyPairGroup> getCurrencyPairGroups();

    /**
     * Returns the valid FX rate bases for the specified rate convention.
     * <P>
     * To be valid in a currency pair, an rate basis must have at least one
     * piece associated with it.
     *
     * @param rateConvention the rate convention for which to return bases.
     * @see getRateConventions
     * @see getCurrencyPairGroups
     * @see Configuration#setCurrencyPairs(FXRateConvention, Collection, Collection)
     * @see Configuration#setCurrencyPairs(FXRateConvention, Collection, Collection, Collection)
     * @return the valid FX rate bases.
    */
    public abstract Collection<FXRateBasis> getFXRateBases(FXRateConvention rateConvention);

    /**
     * Returns the "good as" FX rate bases for the specified rate convention.
     * <P>
     * To be valid in a currency pair, an rate basis must have at least one
     * piece associated with it. This method returns a criteria looser than
     * having at least one piece. For example, CrossOverRate is good as Rate
     * because the FX rate basis CrossOverRate has a better FX rate precision.
     *
     * @param rateConvention the rate convention for which to return bases.
     * @see getFXRateBases
     * @see getRateConventions
     * @see getCurrencyPairGroups
     * @see Configuration#setCurrencyPairs(FXRateConvention, Collection, Collection)
     * @see Configuration#setCurrencyPairs(FXRateConvention, Collection, Collection, Collection)
     * @return the "good as" FX rate bases.
    */
    public abstract Collection<FXRateBasis> getEffectiveFXRateBases(FXRateConvention rateConvention);

    /**
     * Returns the valid quote aggregators.
     * <P>
     * The returned quote aggregators are singleton objects.
     *
     * @see QuoteAggregator
     * @see Configuration#setQuoteAggregator(QuoteAggregator)
     * @return the valid quote aggregators.
    */
    public abstract Collection<QuoteAggregator> getQuoteAggregators();

    /**
     * Returns the valid auto-execution methods for ESP.
     * <P>
     * The ESP execution methods returned by this method are intended only
     * for the ESP type of skin. Methods valid for RFS are another set of
     * constants returned by the getRfsExecutionMethods method.
     *
     * @see Configuration#setExecutionMethod(ExecutionMethod)
     * @see getRfsExecutionMethods
     * @return the valid auto-execution methods.
    */
    public abstract ExecutionMethod[] getEspExecutionMethods();

    /**
     * Returns the valid auto-execution methods for RFS.
     * <P>
     * The RFS execution methods returned by this method are intended only
     * for the RFS type of skin. Methods valid for ESP are another set of
     * constants returned by the getEspExecutionMethods method.
     *
     * @see Configuration#setExecutionMethod(ExecutionMethod)
     * @see getEspExecutionMethods
     * @return the valid auto-execution methods.
    */
    public abstract ExecutionMethod[] getRfsExecutionMethods();

    /**
     * Returns the custom conditions for full fill.
     */
    public abstract CustomConditionForFullFill[] getCustomConditionsForFullFill();

    /**
     * Returns the valid price sorters.
     * <P>
     * The returned price sorters are singleton objects.
     *
     * @see PriceSorter
     * @see Configuration#setPriceSorter(PriceSorter)
     * @return the list of price sorters.
    */
    public abstract Collection<PriceSorter> getPriceSorters();

    /**
     * Returns the valid quote filters.
     * <P>
     * The returned quote filters are singleton objects.
     *
     * @see QuoteFilter
     * @see Configuration#setQuoteFilters(List)
     * @return the list of quote filters.
    */
    public abstract Collection<QuoteFilter> getQuoteFilters();

    /**
     * Returns the valid price providers.
     * <P>
     * Providers of type Liquidities (active) and Warehouses (inactive)
     * are returned by this method.
     *
     * @param organization the organization that controls which providers are returned.
     * @see Organization
     * @see Configuration#setPriceProviders(List)
     * @see Configuration#setOrderProviders(List)
     * @return the list of providers.
    */
    public abstract Collection<Organization> getProviders(Organization organization);

    /**
     * Return a set of currencies used by tiers in provided rate convention.
     * <P>
     * The returned set is essentially comprised of base and quoted currencies
     * of the pieces defined within the rate convention.
     *
     * @param rateConvention the rate convention for which to return currencies.
     * @return the set of currencies used by tiers in provided rate convention.
    */
    public abstract Collection<Currency> getTierCurrencies(FXRateConvention rateConvention);

    /**
     * Returns the valid spread biases.
     *
     * @see Tier#bias
     * @return the valid spread biases.
    */
    public abstract SpreadBias[] getSpreadBiases();

    /**
     * Create a new configuration object in the named stream.
     *
     * @param stream the Stream for which to create a configuration.
     * @param name the name of the configuration.
     * @see Configuration#setBidConfigurationFor(Configuration)
     * @see Configuration#setAskConfigurationFor(Configuration)
     * @see #setCurrencyPairs(Configuration, CurrencyPairGroup)
     * @see #setCurrencyPairs(Configuration, FXRateConvention, Collection, Collection)
     * @see #setCurrencyPairs(Configuration, FXRateConvention, Collection, Collection, Collection)
     * @return a new Configuration object.
    */
    public abstract Configuration addConfiguration(Stream stream, String name);

    /**
     * Removes (marks as for deletion) a named configuration object from the
     * named stream.
     * <P>
     * Note that because this method does not actually remove objects from
     * the database, you cannot recreate an existing stream using the same
     * key values as the removed stream is attached to the Stream object.
     *
     * @param configuration the Configuration to be removed.
     * @return <B>false</B> if the configuration was already removed.
    */
    public abstract boolean removeConfiguration(Configuration configuration);

    /**
     * Set the configuration status.
     * The valid values are :
     * <UL>
     * <LI> Constants.STATUS_ACTIVE
     * <LI> Constants.STATUS_INACTIVE
     * </UL>
     *
     * @see Constants#STATUS_ACTIVE
     * @see Constants#STATUS_INACTIVE
     * @param configuration the Configuration for which to set the status.
     * @param status the status to be set.
    */
    public abstract void setStatus(Configuration configuration, char status);

    /**
     * Sets the configuration priority/sort order. The higher the sort order
     * number, the lower the priority of the configuration.
     *
     * @param configuration 	the configuration for which to set the sort order.
     * @param sortOrder 	the sort order to be set to the configuration.
    */
    public abstract void setSortOrder(Configuration configuration, int sortOrder);

    /**
     * Set the currency pair group for which the named configuration
     * applies.
     *
     * @param configuration the configuration for which to set the currency
     *                      pairs.
     * @param currencyPairGroup a group of the most common currency pairs.
     * @see #setCurrencyPairs(Configuration, FXRateConvention, Collection, Collection)
     * @see #setCurrencyPairs(Configuration, FXRateConvention, Collection, Collection, Collection)
    */
    public abstract void setCurrencyPairs(Configuration configuration,
                          CurrencyPairGroup currencyPairGroup);

    /**
     * Set the currency pair for which the named configuration
     * applies.
     *
     * @param configuration the configuration for which to set the currency
     *                      pairs.
     * @param rateConvention the base FX rate convention.
     * @param fromCurrencies the base currencies.
     * @param toCurrencies the terms currencies.
     * @see #setCurrencyPairs(Configuration, CurrencyPairGroup)
     * @see #setCurrencyPairs(Configuration, FXRateConvention, Collection, Collection, Collection)
    */
    public abstract void setCurrencyPairs(Configuration configuration,
                          FXRateConvention rateConvention,
                          Collection<CurrencyPairGroup> fromCurrencies,
                          Collection<FXRateBasis> toCurrencies);

    /**
     * Set the currency pair for which the named configuration
     * applies.
     *
     * @param configuration the configuration for which to set the currency
     *                      pairs.
     * @param rateConvention the base FX rate convention.
     * @param baseCurrencies the base currencies.
     * @param termsCurrencies the terms currencies.
     * @param crossOverCurrencies the cross over currencies.
     * @see #setCurrencyPairs(Configuration, CurrencyPairGroup)
     * @see #setCurrencyPairs(Configuration, FXRateConvention, Collection, Collection)
    */
    public abstract void setCurrencyPairs(Configuration configuration,
                          FXRateConvention rateConvention,
                          Collection<CurrencyPairGroup> baseCurrencies,
                          Collection<FXRateBasis> termsCurrencies,
                          Collection<FXRateBasis> crossOverCurrencies);

    /**
     * Set the single tier quote aggregator to apply to the named
     * configuration.
     * <P>
     * Must be ASK side configuration.
     *
     * @param configuration the configuration to set the quote aggregator on.
     * @param singleTierQuoteAggregator the quote aggregator to be set.
     * @param bidConfiguration the BID configuration for which the ASK spread applies.
     * @see #setSingleTierQuoteAggregator(Configuration, SingleTierQuoteAggregator, double, SpreadBias)
     * @see #setMultiTierQuoteAggregator(Configuration, MultiTierQuoteAggregator, Currency, Collection)
    */
    public abstract void setSingleTierQuoteAggregator(Configuration configuration,
                          SingleTierQuoteAggregator singleTierQuoteAggregator,
                          Configuration bidConfiguration);

    /**
     * Set the single tier quote aggregator to apply to the named
     * configuration.
     * <P>
     * Must be BID side configuration.
     *
     * @param configuration the configuration to set the quote aggregator on.
     * @param quoteAggregator the quote aggregator to be set.
     * @param spread the spread in basis points.
     * @param bias the bias to be applied to the spread.
     * @see #setSingleTierQuoteAggregator(Configuration, SingleTierQuoteAggregator, Configuration)
     * @see #setMultiTierQuoteAggregator(Configuration, MultiTierQuoteAggregator, Currency, Collection)
     * @see getSpreadBiases
    */
    public abstract void setSingleTierQuoteAggregator(Configuration configuration,
                          SingleTierQuoteAggregator quoteAggregator,
                                                      double spread,
                                                      SpreadBias bias);

    /**
     * Set the multi tier quote aggregator to apply to the named
     * configuration.
     * <P>
     * Provided currency must be one used in a provided tiers Collection. In other words,
     * the provided currency must be the quoted currency in at least one FX rate basis
     * piece of the tier pieces.
     *
     * @param configuration the configuration to set the quote aggregator on.
     * @param quoteAggregator the quote aggregator to be set.
     * @param quotedCurrency the quoted currency for which the tiers will be added.
     * @param tiers the collection of Tier objects to be associated to the aggregator.
     * @see #setSingleTierQuoteAggregator(Configuration, SingleTierQuoteAggregator, Configuration)
     * @see #setSingleTierQuoteAggregator(Configuration, SingleTierQuoteAggregator, double, SpreadBias)
     * @see getTierCurrencies
     * @see getSpreadBiases
    */
    public abstract void setMultiTierQuoteAggregator(Configuration configuration,
                          MultiTierQuoteAggregator quoteAggregator,
                          Currency quotedCurrency, Collection<Tier> tiers, Configuration bidConfiguration);
    
    /**
     * Same as the overload above but without a BID configuration argument. The tiers apply to
     * quotedCurrency, which must be the quoted currency of at least one rate basis piece in those
     * tiers.
     */
    public abstract void setMultiTierQuoteAggregator(Configuration configuration, 
			MultiTierQuoteAggregator quoteAggregator, Currency quotedCurrency, Collection<Tier> tiers);

    /**
     * Set the execution method to be applied for ESP skin.
     * <P>
     *  Must be ASK side configuration.
     *
     * @param configuration the configuration for which to set the execution method.
     * @param executionMethod the execution method to be set.
     * @see getEspExecutionMethods
    */
    public abstract void setEspExecutionMethod(Configuration configuration,
                          ExecutionMethod executionMethod);

    /**
     * Set the market range enablement for Esp execution method.
     * <P>
     * Must be ASK side configuration.
     * <P>
     *
     * @param configuration the configuration for which to set the execution method.
     * @param marketRange the market range enablement.
    */
    public abstract void setMarketRangeEnabledForEspExecution(Configuration configuration,
                          boolean marketRange);

    /**
     * Set the market range value for Esp execution method, if the market range is
     * enabled.
     * <P>
     * Must be ASK side configuration.
     * <P>
     *
     * @param configuration the configuration for which to set the execution method.
     * @param marketRange the market range value to be set.
    */
    public abstract void setMarketRangeForEspExecution(Configuration configuration,
                          double marketRange);

    /**
     * Set the execution method to be applied for RFS skin.
     * <P>
     *  Must be ASK side configuration.
     *
     * @param configuration the configuration for which to set the execution method.
     * @param executionMethod the execution method to be set.
     * @see getRfsExecutionMethods
    */
    public abstract void setRfsExecutionMethod(Configuration configuration,
                          ExecutionMethod executionMethod);

    /**
     * Set the price sorter to be applied when building streamed quotes.
     * <P>
     * Note that this is required for both BID and ASK applicable
     * configurations.
     *
     * @param configuration the configuration for which to set the price sorter.
     * @param priceSorter the price sorter to be set.
     * @see getPriceSorters
    */
    public abstract void setPriceSorter(Configuration configuration,
                          PriceSorter priceSorter);

    /**
     * Indicates if named configuration (ASK only) should apply the fixed
     * spread last after market range and multi tier spreads.
     * <P>
     * false by default
     *
     * @param configuration the configuration for which to set apply fixed spread last flag.
     * @param applyLast true to apply the spreads last.
    */
    public abstract void setApplyFixedSpreadsLast(Configuration configuration,
                          boolean applyLast);

    /**
     * Set the spread priorities among methods defined to generate
     * ask prices for configurations (ASK only).
     *
     * @param configuration the configuration for which to set the spread priority.
     * @param spOrder the spread priority to be set.
     * @see #setApplyFixedSpreadsLast(Configuration, boolean)
    */
    public abstract void setSpreadPriority(Configuration configuration,
                          SpreadPriority spOrder);

    /**
     * Set the external pricing source for the named configuration.
     * <P>
     * Must be BID only configuration.
     *
     * @param configuration the configuration for which to set the pricing source.
     * @param pricingSource the external pricing source.
    */
    public abstract void setPricingSource(Configuration configuration,
                            String pricingSource);

    /**
     * Set the quote filters to be applied when streaming quotes.
     * <P>
     * Note that this is populated for both BID and ASK applicable
     * configurations.
     *
     * @param configuration the configuration for which to set the quote filters.
     * @param quoteFilters the filters to be set.
     * @see getQuoteFilters
    */
    public abstract void setQuoteFilters(Configuration configuration,
                          List<QuoteFilter> quoteFilters);

    /**
     * Set a staleness interval for all spot quotes received on this
     * configuration.
     * <P>
     *
     * @param configuration the configuration for which to set the staleness interval.
     * @param stalenessInterval the staleness interval to be set for spot quotes.
    */
    public abstract void setStalenessInterval(Configuration configuration,
                          long stalenessInterval);

    /**
     * Set the liquidity providers to be associated with the
     * configuration, enforcing the valid providers list.
     * Adding a provider to a configuration will enable the
     * aggregator to request quotes from that provider.
     * <P>
     * Note that this is mandatory for both BID and ASK configurations.
     *
     * @param configuration the configuration for which to set the price providers.
     * @param providers the list of providers to be set.
     * @see setPriceProvidersWithoutValidation(Configuration, List)
     * @see setOrderProviders(Configuration, List)
     * @see getProviders
    */
    public abstract void setPriceProviders(Configuration configuration,
                          List<Organization> providers);
    /**
     * Set the liquidity providers to be associated with the configuration
     * without validating them.
     * Adding a provider to a configuration will enable the
     * aggregator to request quotes from that provider. This operation is
     * needed when the calling context works on a detached object (e.g. from
     * web application context, in which a delete/add sequence will remove
     * all the attached children and only leaves the new ones that ignores
     * the valid providers list set on the stream object for example.)
     *
     * @param configuration the configuration for which to set the price providers.
     * @param providers the list of providers to be set.
     * @see setPriceProviders(Configuration, List)
     * @see setOrderProvidersWithoutValidation(Configuration, List)
    */
    public abstract void setPriceProvidersWithoutValidation(Configuration configuration,
                          List<Organization> providers);

    /**
     * Set the liquidity providers to which an order can be sent.
     * Setting none (null) will allow all providers to be hit.
     * Setting none will not hit direct liquidities.
     * <P>
     * Note that this is required only for ASK applicable configurations.
     *
     * @param configuration the configuration for which to set the order providers.
     * @param orderProviders the list of order providers to be set.
     * @see setPriceProviders(Configuration, List)
     * @see setPriceProvidersWithoutValidation(Configuration, List)
     * @see setOrderProvidersWithoutValidation(Configuration, List)
    */
    public abstract void setOrderProviders(Configuration configuration,
                          List<Organization> orderProviders);

    /**
     * Set the liquidity providers to which an order can be sent without validation.
     * Same as setOrderProviders, but does not validate the providers against
     * the list of supported price providers. This functionality is required
     * when dealing with the web application that RESETS the order providers
     * collection before setting it to a proper order this operation will
     * fail if there are no active price providers.
     *
     * @param configuration the configuration for which to set the order providers.
     * @param orderProviders the list of order providers to be set.
     * @see #setOrderProviders(Configuration, List)
     * @see #setPriceProvidersWithoutValidation(Configuration, List)
    */
    public abstract void setOrderProvidersWithoutValidation(Configuration configuration,
                          List<Organization> orderProviders);

    /**
     * Specifies whether the configuration is to enforce the minimum spread.
     * <P>
     * Note that this is required only for ASK applicable configurations.
     *
     * @param configuration the configuration for which to set price minimum spread.
     * @param minSpreadEnabled a flag that indicates whether to apply the
     *                         minimum spread.
     * @see Organization#setMinimumSpread
    */
    public abstract void setSpreadMinimumEnabled(Configuration configuration,
                          boolean minSpreadEnabled);

    /**
     * Set the skin specific overrides enablement when streaming quote.
     * <P>
     * Note that this is required only for ASK applicable configurations.
     *
     * @param configuration the configuration for which to set the override enablement.
     * @param overrideEnabled enablement of skin specific overrides.
     * @see #setRFSEnabled(Configuration, boolean)
     * @see #setESPEnabled(Configuration, boolean)
    */
    public abstract void setChannelOverrideEnabled(Configuration configuration,
                          boolean overrideEnabled);

    /**
     * Set the RFS enablement for the specified configuration.
     *
     * @param configuration the configuration for which to set the RFS enablement.
     * @param rfsEnabled RFS enablement flag to be set.
     * @see #setChannelOverrideEnabled(Configuration, boolean)
     * @see #setESPEnabled(Configuration, boolean)
    */
    public abstract void setRFSEnabled(Configuration configuration,
                          boolean rfsEnabled);

    /**
     * Set the ESP enablement for the specified configuration.
     *
     * @param configuration the configuration for which to set the ESP enablement.
     * @param espEnabled ESP enablement flag to be set.
     * @see #setChannelOverrideEnabled(Configuration, boolean)
     * @see #setRFSEnabled(Configuration, boolean)
    */
    public abstract void setESPEnabled(Configuration configuration,
                          boolean espEnabled);

    /**
     * Set the request expiry for the specified configuration.
     *
     * @param configuration the configuration for which to set the request expiry.
     * @param requestExpiry the value to be set.
    */
    public abstract void setRequestExpiry(Configuration configuration,
                          long requestExpiry);

    /**
     * Set the maximum tenor for the specified configuration.
     * The default is unlimited (null).
     *
     * @param configuration the configuration for which to set the maximum tenor.
     * @param maxTenor the maximum tenor to be set.
    */
    public abstract void setMaximumTenor(Configuration configuration,
                          Tenor maxTenor);

    /**
     * Set the spot spread to be applied by the configuration.
     * By default configurations have a null spot spread which means it
     * uses the default spread value as specified at the Spread page.
     * In order to restore back to default spread value please set
     * this value back to null.
     * <P>
     * Note that this is required only for ASK applicable configurations.
     *
     * @param configuration the configuration for which to set the spot spread.
     * @param spotSpread the spot spread to be set.
     * @see 	#setESPSpread(Configuration, Spread)
     * @see 	#setSwapSpread(Configuration, Spread)
    */
    public abstract void setSpotSpread(Configuration configuration, Spread spotSpread);

    /**
     * Set the ESP spread to be applied by the configuration.
     * An ESP spread is the default real-time spread applied to executable
     * spot prices.
     * <P>
     * Note that this is required only for ASK applicable configurations.
     *
     * @param configuration the configuration for which to set the ESP spread.
     * @param espSpread the ESP spread to be set.
     * @see 	#setSpotSpread(Configuration, Spread)
     * @see 	#setSwapSpread(Configuration, Spread)
    */
    public abstract void setESPSpread(Configuration configuration, Spread espSpread);

    /**
     * Set the swap spread to be applied by the configuration.
     * By default configurations have a null swap spread which means it
     * uses the default spread value as specified at the Spread page.
     * In order to restore back to default spread value please set
     * this value back to null.
     * <P>
     * Note that this is required only for ASK applicable configurations.
     *
     * @param configuration the configuration for which to set the forward spread.
     * @param fwdSpread the forward spread to be set.
     * @see 	#setSpotSpread(Configuration, Spread)
     * @see 	#setESPSpread(Configuration, Spread)
    */
    public abstract void setSwapSpread(Configuration configuration, Spread fwdSpread);

    /**
     * Sets the external pricing properties.
     * @param configuration
     * The configuration for which to set the external pricing.
     * @param enabled
     * The flag that indicates if external pricing is to be enabled.
     * @param allowOrderHit
     * The flag that indicates if trading with external pricing is allowed.
     */
    public abstract void setExternalPricing(Configuration configuration, boolean enabled, boolean allowOrderHit);

    /**
     * Set the RFS spread preservation enablement for the specified configuration.
     * <P>
     * Note that this is required only for ASK applicable configurations.
     *
     * @param configuration the configuration for which to set the RFS spread preservation.
     * @param spPreserved a boolean value to be set.
    */
    public abstract void setRFSSpreadPreserved(Configuration configuration, boolean spPreserved);

    /**
     * Set the outright tenor spreads for the specified configuration based on the tier type.<br>
     * Must be ASK side configuration.<br>
     * <br>
     *
     * @param configuration the configuration for which to set the tenor spreads.
     * @param tenorSpreads the tenor spreads collection to be set for outright.
     * @see        setOutrightTenorSpreads(Configuration configuration, Collection tenorSpreads, CalculationBasis preCalculationBasis, CalculationBasis postCalculationBasis)
    */
    public abstract void setOutrightTenorSpreads(Configuration configuration, Collection<TenorSpread> tenorSpreads);

    /**
     * Set the outright tenor spreads for the specified configuration with additional parameters to control the tiered spread calculation basis.<br>
     * Must be ASK side configuration.<br>
     * <br>
     *
     * @param configuration the configuration for which to set the tenor spreads.
     * @param tenorSpreads the tenor spreads collection to be set for outrights.
     * @param preCalculationBasis
     * 					null preCalculationBasis = TENOR calculation + tier pre-processing spread calculation
     * 					non-null preCalculationBasis = effective spread calculation
     * @param postCalculationBasis
     * 					This parameter is exclusively used for tier spread calculations
     * 					null postCalculationBasis = no tiered spread calculation
     * 					non-null postCalculationBasis = effective spread calculation + Tier based spread calculation
     * @see        setOutrightTenorSpreads(Configuration configuration, Collection tenorSpreads)
    */
    public abstract void setOutrightTenorSpreads(Configuration configuration, Collection<TenorSpread> tenorSpreads,
						CalculationBasis preCalculationBasis, CalculationBasis postCalculationBasis);

    /**
     * Set the swap tenor spreads for the specified configuration based on the tier type.<br>
     * Must be ASK side configuration.<br>
     * <br>
     *
     * @param configuration the configuration for which to set the tenor spreads.
     * @param tenorSpreads the tenor spreads collection to be set for swaps.
     * @see        setSwapTenorSpreads(Configuration configuration, Collection tenorSpreads, CalculationBasis preCalculationBasis, CalculationBasis postCalculationBasis)
    */
    public abstract void setSwapTenorSpreads(Configuration configuration, Collection<TenorSpread> tenorSpreads);

    /**
     * Set the swap tenor spreads for the specified configuration with additional parameters to control the tiered spread calculation basis.<br>
     * Must be ASK side configuration.<br>
     * <br>
     *
     * @param configuration the configuration for which to set the tenor spreads.
     * @param tenorSpreads the tenor spreads collection to be set for swaps.
     * @param preCalculationBasis
     * 					null preCalculationBasis = TENOR calculation + tier pre-processing spread calculation
     * 					non-null preCalculationBasis = effective spread calculation
     * @param postCalculationBasis
     * 					This parameter is exclusively used for tier spread calculations
     * 					null postCalculationBasis = no tiered spread calculation
     * 					non-null postCalculationBasis = effective spread calculation + Tier based spread calculation
     * @see        setSwapTenorSpreads(Configuration configuration, Collection tenorSpreads)
    */
    public abstract void setSwapTenorSpreads(Configuration configuration, Collection<TenorSpread> tenorSpreads,
		CalculationBasis preCalculationBasis, CalculationBasis postCalculationBasis);

    /**
     * To indicate whether to set Tier spreads or Tenor spreads
     *
     * @param configuration
     * 					The configuration for which to set the tier spreads type or Tenor Spreads type
     * @param type
     * 					int flag indicating the type of spreads to retrieve-
     * 					1 - Tier Spread Type
     * 					2 - Tenor Spread Type
    */
    public abstract void setTenorSpreadType(Configuration configuration, int type);

    /**
     * Override the native Swap tenor spreads associated to the Stream with tenor spreads associated to the specified configuration.<br>
     * <br>
     *
     * @param configuration the configuration for which to set the tenor spreads override.
     * @param swapTermSpreadOverride the boolean flag to indicate whether to enable override.
    */
    public abstract void setSwapTenorSpreadOverride(Configuration configuration, boolean swapTermSpreadOverride);

    /**
     * Set the Calculation basis for regular swaps.
     * <br>
     * Must be ASK side configuration.<br>
     * <br>
     *
     * @param configuration the configuration for which to set the tenor spreads.
     * @param calcBasis the calculation basis to be set.
    */
    public abstract void setCalculationBasisTenorSwap(Configuration configuration, CalculationBasis calcBasis);

    /**
     * Set the Calculation basis for volume tiered swaps.
     * <br>
     * Must be ASK side configuration.<br>
     * <br>
     *
     * @param configuration the configuration for which to set the tenor spreads.
     * @param calculationBasis the calculation basis to be set.
    */
    public abstract void setPostCalculationBasisTenorSwap(Configuration configuration, CalculationBasis calculationBasis);

    /**
     * Set the interpolation indicator of the tenor spreads for the specified configuration.<br>
     * Must be ASK side configuration.<br>
     * <br>
     *
     * @param configuration the configuration for which to set the tenor spreads.
     * @param interpolatedFlag the boolean value to be set.
    */
    public abstract void setTenorSpreadInterpolationEnabled(Configuration configuration, boolean interpolatedFlag);
    
    /**
     * Set the execution rule conditions for ESP to the configuration.
     * @param configuration
     * @param executionRuleConditions
     */
    public abstract void setESPExecutionRuleConditions(Configuration configuration, Collection<ExecutionRuleCondition> executionRuleConditions);
    
    /**
     * Set the execution rule conditions for RFS to the configuration.
     * @param configuration
     * @param executionRuleConditions
     */
    public abstract void setRFSExecutionRuleConditions(Configuration configuration, Collection<ExecutionRuleCondition> executionRuleConditions);
    
    /**
     * Sets the value for multi-fill enablement.
     * Must be ESP side.<br>
     *
     * @param configuration the configuration to set 
     * @param multiFillEnabled to enable or disable the multi-fill feature.
     * 
     */
    public abstract void setMultiFillEnabled(Configuration configuration, boolean multiFillEnabled);
    
    
    /**
     * Set the value for RFS streaming enablement.
     *
     * @param configuration the configuration to set 
     * @param noTimeout the flag whether it used for RFS streaming.
     */
    public abstract void setNoTimeout(Configuration configuration, boolean noTimeout);
    
    /**
     * Sets the value for ESP first and second update interval. The value of -1 indicates that there will not be a second update
     * Must be ESP side
     *  
     * @param configuration the configuration to set 
     * @param enabled if set to false then the update intervals are not set and thus the default value of the stream is used
     * @param firstUpdateInterval first update interval(in milliseconds) for ESP
     * @param secondUpdateInterval second update interval(in milliseconds) for ESP
     */
    public abstract void setESPUpdateInterval(Configuration configuration, boolean enabled, long firstUpdateInterval, long secondUpdateInterval);
    
    /**
     * Sets the value for RFS first and second update interval. The value of -1 indicates that there will not be a second update
     * Must be RFS side
     *  
     * @param configuration the configuration to set 
     * @param enabled if set to false then the update intervals are not set and thus the default value of the stream is used
     * @param firstUpdateInterval first update interval(in milliseconds) for RFS
     * @param secondUpdateInterval second update interval(in milliseconds) for RFS
     */
    public abstract void setRFSUpdateInterval(Configuration configuration, boolean enabled, long firstUpdateInterval, long secondUpdateInterval);
    
    /**
     * Override the RFS parameter associated to the Stream with RFS parameter associated to the specified configuration.<br>
     *
     * @param configuration the configuration for which to set the rfs override.
     * @param overrideEnabled the boolean flag to indicate whether to enable override.
     */
    public abstract void setOverrideRFSParameters(Configuration configuration, boolean overrideEnabled);
    
    /**
     * Sets the fx market data set for E-Auction
     * Must be ASK side
     *  
     * @param configuration the configuration to set 
     * @param fxMarketDataSet 
     */
    public abstract void setFXMarketDataSet(Configuration configuration, FXMarketDataSet fxMarketDataSet);
    
    /**
     * Set the market range enablement for Rfs execution method.
     * <P>
     * Must be ASK side configuration.
     * <li>
     *
     * @param configuration the configuration for which to set the execution method.
     * @param marketRange the market range enablement.
     */
    public abstract void setMarketRangeEnabledForRfsExecution(Configuration configuration, boolean marketRange);
    
    
    /**
     * Set the market range value for Rfs execution method, if the market range is
     * enabled.
     * <P>
     * Must be ASK side configuration.
     * <li>
     *
     * @param configuration the configuration for which to set the execution method.
     * @param marketRange the market range value to be set.
     */
    public abstract void setMarketRangeForRfsExecution(Configuration configuration, double marketRange);

    /**
     * Returns the valid executionMethods for AutoCover.
     */
    public abstract ExecutionMethod[] getAutoCoverExecutionMethods();
    
    /**
     * Returns the valid execution rule condition types for AutoCover.
     */
    public abstract ExecutionRuleConditionType[] getAutoCoverExecutionRuleConditionTypes();
    
    /**
     * Set the AutoCover execution rule conditions based on the order provider
     * @param configuration
     * @param executionRuleConditions
     */
    public abstract void setAutoCoverExecutionRuleConditions(Configuration configuration, Collection<ExecutionRuleCondition> executionRuleConditions);
    
    
    /**
     * Returns the list of execution methods applicable for ESP execution.
     */
    public abstract CoverExecutionMethod[] getESPCoverExecutionMethods();
    
    /**
     * Returns the list of execution methods applicable for RFS execution.
     */
    public abstract CoverExecutionMethod[] getRFSCoverExecutionMethods();
    
    /**
     * Returns the execution range type
     */
    public abstract ExecutionRangeType[] getExecutionRangeType();
    
    
    /**
     * Returns the order pricing types
     */
    public abstract ExecutionPricingType[] getExecutionPricingTypes();
    
    
    /**
     * Sets the aggregation details for tenor spreads and non-tenor spreads
     * @param configuration
     * @param otherConfiguration
     */
    public abstract void setNonTierSpreadsDetails(Configuration configuration, Configuration otherConfiguration);
   
    
}
