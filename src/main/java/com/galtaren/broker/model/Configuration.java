package com.galtaren.broker.model;

import com.galtaren.broker.aggregate.QuoteAggregator;
import com.galtaren.broker.filter.QuoteFilter;
import com.galtaren.broker.sort.PriceSorter;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This interface defines the configuration for quote management, pricing
 * calculations, and market data.
 */
public interface Configuration
        extends NamedEntity, Comparable<Configuration> {
    /**
     * Spread type codes; only these three int values are defined, for use with getSpreadType and
     * setSpreadType.
     */
    public static final int SPREAD_TYPE_DISABLED = 0;
    public static final int SPREAD_TYPE_MINIMUM = 1;
    public static final int SPREAD_TYPE_MAXIMUM = 2;

    /**
     * Returns the stream associated with this configuration.
     * 
     * @return
     */
    Stream getStream();

    /**
     * Sets the stream returned by getStream.
     */
    void setStream(Stream stream);

    /**
     * Returns the sort order associated with this configuration.
     * 
     * @return
     */
    int getSortOrder();

    /**
     * Sets the sort order; the type is also Comparable, so this value may take part in ordering.
     */
    void setSortOrder(int sortOrder);

    /**
     * Returns the currency pair group for this configuration.
     * 
     * @return
     */
    CurrencyPairGroup getCurrencyPairGroup();

    /**
     * Replacing the group can change what getCurrencyPairs and contains report.
     */
    void setCurrencyPairGroup(CurrencyPairGroup currencyPairGroup);

    /**
     * Returns rate basis for this currency pair.
     * 
     * @param pair
     * @return
     */
    FXRateBasis getRateBasis(CurrencyPair pair);

    /**
     * Returns true if the currency pair belongs to this configuration.
     * 
     * @param pair
     * @return
     */
    boolean contains(CurrencyPair pair);

    /**
     * Returns the currency pairs of this configuration.
     * 
     * @return
     */
    Collection<CurrencyPair> getCurrencyPairs();

    /**
     * Returns the products held by this configuration, one per currency pair as far as getProduct
     * implies.
     */
    Collection<Product> getProducts();

    /**
     * Looks up the product for the pair; the add flag asks for one to be created when none exists.
     */
    Product getProduct(CurrencyPair pair, boolean add);

    /**
     * Adds a product to the collection returned by getProducts.
     */
    void addProduct(Product product);

    /**
     * Returns true only if the product was held and has been removed.
     */
    boolean removeProduct(Product product);

    /**
     * Returns the quote aggregator to be used by this configuration.
     * 
     * @return
     */
    QuoteAggregator getQuoteAggregator();
    
    /**
     * Returns the aggregator used for RFS quotes, kept apart from the ESP aggregator.
     */
    QuoteAggregator getRFSQuoteAggregator();

    /**
     * Returns the swap RFS quote aggregator to be used by this configuration.
     * 
     * @return
     */
    QuoteAggregator getSwapRFSQuoteAggregator();

    
    /**
     * Returns the aggregator for SSP RFS quotes, apart from the plain and swap RFS aggregators.
     */
    QuoteAggregator getSSPRFSQuoteAggregator();

    /**
     * Sets only the main aggregator; no setters are declared for the RFS variants.
     */
    void setQuoteAggregator(QuoteAggregator aggregator);

    /**
     * Returns true if customer full fill is enabled.
     * 
     * @return
     */
    public boolean isCustomerFullFillEnabled();

    /**
     * Turns customer full fill on or off; the type and custom condition below refine it.
     */
    public void setCustomerFullFillEnabled(boolean fullOrFoK);

    /**
     * Returns the customer full fill condition type.
     * 
     * @return
     */
    public FullFillConditionType getCustomerFullFillType();

    /**
     * Sets which full fill condition applies while customer full fill is enabled.
     */
    public void setCustomerFullFillType(
            FullFillConditionType conditionType);

    /**
     * Returns the custom condition for customer full fill.
     * 
     * @return
     */
    public CustomConditionForFullFill getCustomConditionForCustomerFullFill();

    /**
     * Sets the custom condition used with customer full fill.
     */
    public void setCustomConditionForCustomerFullFill(
            CustomConditionForFullFill condition);

    /**
     * Returns true if the market range applies to ESP execution.
     */
    boolean isMarketRangeEnabledForEspExecution();

    /**
     * Turns the ESP market range on or off; the range value is kept separately.
     */
    void setMarketRangeEnabledForEspExecution(boolean marketRangeEnabled);

    /**
     * Returns the ESP market range value; it matters only while the range is enabled.
     */
    double getMarketRangeForEspExecution();

    /**
     * Sets market range value for the esp execution method.
     * 
     * @param marketRange
     */
    void setMarketRangeForEspExecution(double marketRange);

    /**
     * @return global execution method.
     */
    ExecutionMethod getExecutionMethod();

    /**
     * @return ESP leg execution method.
     */
    ExecutionMethod getEspExecutionMethod();

    /**
     * @return ESP leg execution method rule.
     */
    ExecutionRule getESPExecutionRule();

    /**
     * Sets ESP execution rule
     * 
     * @param espExecutionRule
     */
    void setESPExecutionRule(ExecutionRule espExecutionRule);

    /**
     * @return RFS leg execution method.
     */
    ExecutionMethod getRfsExecutionMethod();

    /**
     * @return RFS leg execution method rule.
     */
    ExecutionRule getRFSExecutionRule();

    /**
     * Sets RFS execution rule.
     * 
     * @param rfsExecutionRule
     */
    void setRFSExecutionRule(ExecutionRule rfsExecutionRule);

    /**
     * Sets the global method; ESP and RFS leg methods are set separately below.
     */
    void setExecutionMethod(ExecutionMethod method);

    /**
     * Sets the ESP leg method; ExecutionMethod.espValues lists the methods offered for ESP.
     */
    void setEspExecutionMethod(ExecutionMethod method);

    /**
     * Sets the RFS leg method; ExecutionMethod.rfsValues lists the methods offered for RFS.
     */
    void setRfsExecutionMethod(ExecutionMethod method);

    /**
     * Returns the sorter used to order prices.
     */
    PriceSorter getPriceSorter();

    /**
     * Sets the sorter used to order prices.
     */
    void setPriceSorter(PriceSorter priceSorter);

    /**
     * Returns a comparator that can be used to sort dealing prices.
     * 
     * @return
     */
    Comparator<FXLegDealingPrice> getPriceComparator();

    /**
     * The flag selects between the user comparator and the default one.
     */
    Comparator<FXLegDealingPrice> getPriceComparator(boolean isUserComparator);

    /**
     * Returns the filters applied to quotes, in list order.
     */
    List<QuoteFilter> getQuoteFilters();

    /**
     * Replaces the quote filters; list order is the order kept.
     */
    void setQuoteFilters(List<QuoteFilter> filters);

    /**
     * Returns the interval after which a quote counts as stale.
     */
    long getStalenessInterval();

    /**
     * Sets the staleness interval; the unit is not fixed by this interface.
     */
    void setStalenessInterval(long staleness);

    /**
     * Returns the price providers to be used by this configuration.
     * 
     * @return
     */
    Collection<Organization> getPriceProviders();

    /**
     * Replaces the price provider collection.
     */
    void setPriceProviders(Collection<Organization> organizations);

    /**
     * Returns a list of order providers to be used by this configuration.
     * 
     * @return
     */
    List<Organization> getOrderProviders();

    /**
     * Replaces the order provider list; the order is kept.
     */
    void setOrderProviders(List<Organization> organizations);

    /**
     * Returns the currency to be used for tiering.
     * 
     * @return
     */
    Currency getTierCurrency();

    /**
     * Sets the default tier currency; getTierCurrency(pair) may pick a different one per pair.
     */
    void setTierCurrency(Currency currency);

    /**
     * Returns the currency to be used for tiering for the currency pair.
     * 
     * @param pair
     * @return
     */
    Currency getTierCurrency(CurrencyPair pair);

    /**
     * Returns the default tiers.
     * 
     * @return
     */
    Collection<Tier> getTiers();

    /**
     * Replaces the default tiers.
     */
    void setTiers(Collection<Tier> tiers);

    /**
     * Returns the minimum spread.
     * 
     * @return
     */
    double getSpreadMinimum();

    /**
     * Sets the minimum spread, used while the minimum is enabled.
     */
    void setSpreadMinimum(double spread);

    /**
     * Returns the maximum spread.
     * 
     * @return
     */
    double getSpreadMaximum();

    /**
     * Sets the maximum spread, used while the maximum is enabled.
     */
    void setSpreadMaximum(double spread);

    /**
     * Returns the spread bias.
     * 
     * @return
     */
    SpreadBias getSpreadBias();

    /**
     * Sets the bias applied with the spread.
     */
    void setSpreadBias(SpreadBias bias);

    /**
     * Returns the maximum spread bias.
     * 
     * @return
     */
    SpreadBias getMaxSpreadBias();

    /**
     * Sets the bias applied with the maximum spread.
     */
    void setMaxSpreadBias(SpreadBias bias);

    /**
     * Returns true if the channels is overridden by configuration.
     * 
     * @return
     */
    boolean isChannelOverrideEnabled();

    /**
     * Turns channel override by this configuration on or off.
     */
    void setChannelOverrideEnabled(boolean override);

    /**
     * Returns true if RFS is enabled.
     * 
     * @return
     */
    boolean isRFSEnabled();

    /**
     * Turns RFS on or off for this configuration.
     */
    void setRFSEnabled(boolean enabled);

    /**
     * Returns true if ESP is enabled.
     * 
     * @return
     */
    boolean isESPEnabled();

    /**
     * Turns ESP on or off for this configuration.
     */
    void setESPEnabled(boolean enabled);

    /**
     * Returns the request expiry.
     * 
     * @return
     */
    long getRequestExpiry();

    /**
     * Sets how long a request lives before it expires.
     */
    void setRequestExpiry(long expiry);

    /**
     * Returns the maximum tenor for the configuration.
     * 
     * @return
     */
    Tenor getMaximumTenor();

    /**
     * Sets the longest tenor this configuration allows.
     */
    void setMaximumTenor(Tenor tenor);

    /**
     * Returns the spot spread.
     * 
     * @return
     */
    Spread getSpotSpread();

    /**
     * Sets the spot spread.
     * 
     * @param pricing
     */
    void setSpotSpread(Spread pricing);

    /**
     * Returns the ESP spread.
     * 
     * @return
     */
    Spread getESPSpread();

    /**
     * Sets the spread used for ESP pricing.
     */
    void setESPSpread(Spread espspread);

    /**
     * Returns the swap spreads
     * 
     * @return
     */
    Spread getSwapSpread();

    /**
     * Sets the spread used for swap pricing.
     */
    void setSwapSpread(Spread pricing);

    /**
     * Returns true if spread minimum is enabled.
     * 
     * @return
     */
    boolean isSpreadMinimumEnabled();

    /**
     * Turns the minimum spread on or off.
     */
    void setSpreadMinimumEnabled(boolean enabled);

    /**
     * Returns true if spread maximum is enabled.
     * 
     * @return
     */
    boolean isSpreadMaximumEnabled();

    /**
     * Turns the maximum spread on or off.
     */
    void setSpreadMaximumEnabled(boolean isEnabled);

    /**
     * Returns the spread type.
     * 
     * @return
     */
    int getSpreadType();

    /**
     * Expects one of the SPREAD_TYPE_ constants; nothing in this interface rejects other values.
     */
    void setSpreadType(int type);

    /**
     * Returns the broker slippage value.
     * 
     * @return
     */
    double getBrokerSlippage();

    /**
     * Sets the slippage amount, used while slippage is allowed.
     */
    void setBrokerSlippage(double slippage);

    /**
     * Returns true if broker slippage is allowed.
     * 
     * @return
     */
    boolean isBrokerSlippageAllowed();

    /**
     * @param allowSlippage the allowSlippage to set
     */
    void setBrokerSlippageAllowed(boolean allowSlippage);

    /**
     * Returns true if RFS spread is to be preserved.
     * 
     * @return
     */
    boolean isRFSSpreadPreserved();

    /**
     * Sets whether the RFS spread is preserved.
     */
    void setRFSSpreadPreserved(boolean preserved);

    /**
     * Returns the minimum spread to be applied on RFS.
     * 
     * @return
     */
    double getRFSSpreadMinimum();

    /**
     * Sets the RFS minimum spread, used while the RFS minimum is enabled.
     */
    void setRFSSpreadMinimum(double spread);

    /**
     * Returns the spread bias for the minimum spread in RFS.
     * 
     * @return
     */
    SpreadBias getRFSSpreadMinimumBias();

    /**
     * Sets the bias applied with the RFS minimum spread.
     */
    void setRFSSpreadMinimumBias(SpreadBias bias);

    /**
     * Returns true if the minimum spread to be applied in RFS.
     * 
     * @return
     */
    boolean isRFSSpreadMinimumEnabled();

    /**
     * Turns the RFS minimum spread on or off.
     */
    void setRFSSpreadMinimumEnabled(boolean enabled);

    /**
     * Returns the maximum spread to be applied in RFS.
     * 
     * @return
     */
    double getRFSSpreadMaximum();

    /**
     * Sets the RFS maximum spread, used while the RFS maximum is enabled.
     */
    void setRFSSpreadMaximum(double spread);

    /**
     * Returns the spread bias for the maximum spread in RFS.
     * 
     * @return
     */
    SpreadBias getRFSSpreadMaximumBias();

    /**
     * Sets the bias applied with the RFS maximum spread.
     */
    void setRFSSpreadMaximumBias(SpreadBias bias);

    /**
     * Returns true if the maximum spread is to be applied in RFS.
     * 
     * @return
     */
    boolean isRFSSpreadMaximumEnabled();

    /**
     * Turns the RFS maximum spread on or off.
     */
    void setRFSSpreadMaximumEnabled(boolean enabled);

    /**
     * Returns the spread bias for the minimum spread.
     * 
     * @return
     */
    SpreadBias getSpreadMinimumBias();

    /**
     * Sets the bias applied with the minimum spread.
     */
    void setSpreadMinimumBias(SpreadBias bias);

    /**
     * Returns the spread bias for the maximum spread.
     * 
     * @return
     */
    SpreadBias getSpreadMaximumBias();

    /**
     * Sets the bias applied with the maximum spread.
     */
    void setSpreadMaximumBias(SpreadBias bias);

    /**
     * Returns the tenor spreads to be applied on outright pricings.
     * 
     * @return Collection <TenorSpread>
     */
    Collection<TenorSpread> getOutrightTenorSpreads();

    /**
     * Returns the tenor spreads to be applied on swap pricings.
     * 
     * @return Collection <TenorSpread>
     */
    Collection<TenorSpread> getSwapTenorSpreads();

    /**
     * Replaces the tenor spreads used for outright pricing.
     */
    void setOutrightTenorSpreads(Collection<TenorSpread> tenorSpreads);

    /**
     * Replaces the tenor spreads used for swap pricing.
     */
    void setSwapTenorSpreads(Collection<TenorSpread> tenorSpreads);

    /**
     * Returns the type of spread to be applied on the tenor pricings.
     * 
     * @return
     */
    SpreadType getTenorSpreadType();

    /**
     * Sets the type of spread to be applied on the tenor pricings.
     * 
     * @param type
     */
    void setTenorSpreadType(SpreadType type);

    /**
     * Returns true if swap tenor spread override is enabled.
     * 
     * @return
     */
    boolean isSwapTenorSpreadOverride();

    /**
     * Turns the swap tenor spread override on or off.
     */
    void setSwapTenorSpreadOverride(boolean override);

    /**
     * Returns whether fixed spreads are applied last.
     * 
     * @return
     */
    boolean getApplyFixedSpreadsLast();

    /**
     * Sets whether fixed spreads are applied after the others.
     */
    void setApplyFixedSpreadsLast(boolean setting);

    /**
     * Returns the spread priority.
     * 
     * @return
     */
    SpreadPriority getSpreadPriority();

    /**
     * Sets the priority that decides which spread wins.
     */
    void setSpreadPriority(SpreadPriority priority);

    /**
     * Returns the calculation basis for the OTR tenor spreads.
     * 
     * @return
     */
    CalculationBasis getCalculationBasisTenorOTR();

    /**
     * Returns the post-trade calculation basis for outright tenor spreads.
     */
    CalculationBasis getPostCalculationBasisTenorOTR();

    /**
     * Returns the calculation basis for the SWAP tenor spreads.
     * 
     * @return
     */
    CalculationBasis getCalculationBasisTenorSwap();

    /**
     * Returns the effective calculation basis for the SWAP tenor spreads.
     * 
     * @return
     */
    CalculationBasis getEffectiveCalculationBasisTenorSwap();

    /**
     * Sets the swap tenor basis; the effective basis getter may report a different value.
     */
    void setCalculationBasisTenorSwap(CalculationBasis basis);

    /**
     * Returns the post calculation basis for the SWAP tenor spreads.
     * 
     * @return
     */
    CalculationBasis getPostCalculationBasisTenorSwap();

	/**
	 * Returns the post calculation basis actually used for swap tenor spreads.
	 */
	public CalculationBasis getEffectivePostCalculationBasisTenorSwap();

    /**
     * Sets the swap tenor post basis; the effective getter may report a different value.
     */
    void setPostCalculationBasisTenorSwap(CalculationBasis basis);

    /**
     * Returns true if interpolation of tenor spreads is enabled.
     * 
     * @return
     */
    boolean isTenorSpreadInterpolationEnabled();

    /**
     * Turns interpolation of tenor spreads on or off.
     */
    void setTenorSpreadInterpolationEnabled(boolean enabled);

    /**
     * Returns the setting whether order amount is to be used to calculation the
     * post trade spread value.
     * 
     * @return
     */
    boolean getUseOrderAmountToDerivePostTradeSpread();

    /**
     * Sets whether the order amount is used to derive the post-trade spread.
     */
    void setUseOrderAmountToDerivePostTradeSpread(boolean setOrUnsetFlag);

    /**
     * Returns a persistable copy of this configuration.
     * 
     * @return
     * @throws CloneNotSupportedException
     */
    Configuration persistableCopy()
            throws CloneNotSupportedException;

    /**
     * Indicates whether multi fill is enabled for this configuration or not.
     * 
     * @return
     */
    boolean isMultiFillEnabled();

    /**
     * Turns multi fill on or off.
     */
    void setMultiFillEnabled(boolean isAllowed);

    /**
     * Returns true if no timeout is enabled.
     * 
     * @return
     */
    boolean isNoTimeout();

    /**
     * Turns no timeout on or off.
     */
    void setNoTimeout(boolean isEnabled);

    /**
     * Returns true if the ESP update intervals below replace the defaults.
     */
    boolean isOverrideESPUpdateInterval();

    /**
     * Turns the ESP interval override on or off.
     */
    void setOverrideESPUpdateInterval(boolean overrideESPSUpdateInterval);

    /**
     * Returns the ESP full update interval, used while the override is on.
     */
    long getEspFullUpdateInterval();

    /**
     * Sets the ESP full update interval.
     */
    void setEspFullUpdateInterval(long espFullUpdateInterval);

    /**
     * Returns the ESP best bid/offer interval, used while the override is on.
     */
    long getEspBestBidOfferInterval();

    /**
     * Sets the ESP best bid/offer interval.
     */
    void setEspBestBidOfferInterval(long espBestBidOfferInterval);

    /**
     * Returns true if the RFS update intervals below replace the defaults.
     */
    boolean isOverrideRFSUpdateInterval();

    /**
     * Turns the RFS interval override on or off.
     */
    void setOverrideRFSUpdateInterval(boolean overrideRFSUpdateInterval);

    /**
     * Returns the RFS full update interval, used while the override is on.
     */
    long getRfsFullUpdateInterval();

    /**
     * Sets the RFS full update interval.
     */
    void setRfsFullUpdateInterval(long rfsFullUpdateInterval);

    /**
     * Returns the RFS best bid/offer interval; the name is spelled Rsf.
     */
    long getRsfBestBidOfferInterval();

    /**
     * Sets the RFS best bid/offer interval.
     */
    void setRsfBestBidOfferInterval(long rsfBestBidOfferInterval);

    /**
     * Returns true if RFS parameters here replace the defaults.
     */
    boolean isOverrideRFSParameters();

    /**
     * Turns the RFS parameter override on or off.
     */
    void setOverrideRFSParameters(boolean isOverrideRFSParameters);

    /**
     * Returns the hidden provider list.
     */
    List<Organization> getHiddenProviders();

    /**
     * Replaces the hidden provider list.
     */
    void setHiddenProviders(List<Organization> hiddenProviders);

    /**
     * Returns the providers excluded from this configuration.
     */
    Collection<Organization> getExcludedProviders();

    /**
     * Replaces the excluded providers.
     */
    void setExcludedProviders(Collection<Organization> excludedProviders);

    /**
     * Returns the spread providers.
     */
    List<Organization> getSpreadProviders();

    /**
     * Replaces the spread providers.
     */
    void setSpreadProviders(List<Organization> spreadProviders);

    /**
     * Returns the random logic settings as distinct integer codes.
     */
    Set<Integer> getRandomLogic();

    /**
     * Replaces the random logic settings; duplicates collapse in the set.
     */
    void setRandomLogic(Set<Integer> randomSettings);

    /**
     * Returns all order providers, which may go beyond getOrderProviders.
     */
    List<Organization> getAllOrderProviders();

    /**
     * Returns every provider as a set, with no duplicates.
     */
    Set<Organization> getAllProviders();

    /**
     * Returns the providers as a set.
     */
    Set<Organization> getProviders();

    /**
     * Returns all price providers as a set.
     */
    Set<Organization> getAllPriceProviders();
    
    /**
     * @return fxMarketDataSet
     */
    FXMarketDataSet getMarketDataSet();

    /**
     * Sets the market data set.
     */
    void setMarketDataSet(FXMarketDataSet fxMarketDataSet);

    
    /**
     * Returns true if the market range applies to RFS execution.
     */
    boolean isMarketRangeEnabledForRfsExecution();

    /**
     * Turns the RFS market range on or off; the range value is kept separately.
     */
    void setMarketRangeEnabledForRfsExecution(
            boolean marketRangeEnabledForRfsExecution);

    /**
     * Returns the RFS market range value; it matters only while the range is enabled.
     */
    double getMarketRangeForRfsExecution();

    /**
     * Sets market range value for the rfs execution method.
     * 
     * @param marketRange
     */
    void setMarketRangeForRfsExecution(double marketRange);

    /**
     * @return Auto Cover Execution rule.
     */
    ExecutionRule getAutoCoverExecutionRule();

    /**
     * Sets Auto Cover Execution rule.
     * 
     * @param autoCoverExecutionRule
     */
    void setAutoCoverExecutionRule(ExecutionRule autoCoverExecutionRule);
    
    /**
     * Returns true if ESP external pricing is enabled.
     * 
     * @return
     */
	boolean isEspExternalPricingEnabled();
	
    /**
     * Sets ESP external pricing Enabled.
     * 
     * @param espExternalPricingEnabled
     */
	void setEspExternalPricingEnabled(boolean espExternalPricingEnabled);
	
	/**
     * Returns true if RFS external pricing is enabled.
     * 
     * @return
     */
	boolean isRfsExternalPricingEnabled();
	
	/**
     * Sets RFS external pricing Enabled.
     * 
     * @param rfsExternalPricingEnabled
     */
	void setRfsExternalPricingEnabled(boolean rfsExternalPricingEnabled);
	
	/**
	 * Sets PricingSource
	 * @param pricingSource
	 */
	void setPricingSource(String pricingSource);
	
	/**
	 * Get pricing source
	 * @return pricingSource
	 */
	String getPricingSource();
	
	
}
