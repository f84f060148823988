/*
 * Holds one persisted configuration of a price stream: its currency pair group, products, quote
 * filters, provider organizations, tiers, spreads, execution rules and many scalar pricing and
 * execution settings. Persistent relations sit in EclipseLink value holders and are read through
 * typed getters. Collections are exposed through transient OwnedEntityCollectionC wrappers that
 * are built on first access. Provider views such as getProviders, getAllOrderProviders and
 * getAllPriceProviders are cached lists or sets derived from those wrappers; the provider setters,
 * setHiddenProviders, setSpreadProviders and resetTransients null the caches so the next getter
 * rebuilds them. initTransients forces the lazy holders to load, and persistableCopy builds a
 * detached copy with fresh collections and copied owned children.
 */
package com.galtaren.broker.model;

import com.galtaren.broker.aggregate.QuoteAggregator;
import com.galtaren.broker.filter.QuoteFilter;
import com.galtaren.broker.filter.QuoteFilterFactory;
import com.galtaren.broker.sort.PriceSorter;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.persistence.SortedRelationship;
import com.galtaren.user.Organization;
import com.galtaren.user.UserFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Enum-valued settings are kept as enum names (Strings) or integer ids rather than enum objects.
 * Their getters convert back with valueOf and, where wrapped in try/catch, log and return null
 * when the stored value no longer matches a constant. Their setters call name() or getId() on the
 * argument, so a null argument throws and leaves the field unchanged.
 */
public class ConfigurationC extends NamedEntityC implements Configuration{ 

    /**
     * Holder for the owning stream. getOwner reads this holder, not the superclass owner, so
     * setOwner copies a Stream owner into it.
     */
    private ValueHolderInterface stream = new ValueHolder();

    /**
     * Primary ordering key used by compareTo; ties fall back to hash codes.
     */
    private int sortOrder = 0;
    
    /**
     * Supplies the currency pairs and the FX rate convention. contains, getCurrencyPairs,
     * getRateBasis and persistableCopy dereference it without a null check, so it must be set
     * before any of them is called.
     */
    private ValueHolderInterface currencyPairGroup = new ValueHolder();

    /**
     * The set of currency pairs served by this Stream.
     */
     private ValueHolderInterface products = new ValueHolder(new ArrayList());

 /** The method used to auto-aggregate prices */

    private ValueHolderInterface quoteAggregator = new ValueHolder();
    
    /**
     * Read and written only through the plain accessors; defaults to disabled.
     */
    private boolean customerFullFillEnabled = false;
    
    /**
     * Stored as the enum constant's name and defaulted to Always. getCustomerFullFillType turns it
     * back into the enum.
     */
    private String customerFullFillType = FullFillConditionType.Always.name();
    
    /**
     * Stored as a constant name and defaulted to TwentyFivePercentage, with the same valueOf
     * conversion on read.
     */
    private String customConditionForCustomerFullFill = CustomConditionForFullFill.TwentyFivePercentage.name();
    
    /**
     * ESP method name, defaulted to LimitIOC. getExecutionMethod and setExecutionMethod are
     * aliases that read and write this field.
     */
    private String espExecutionMethod = ExecutionMethod.LimitIOC.name();
    
    /**
     * ESP rule holder. initTransients loads its conditions, and persistableCopy requires it to be
     * set.
     */
    private ValueHolderInterface espExecutionRule = new ValueHolder();
    
    /**
     * Optional rule. persistableCopy copies it only when present, and initTransients loads its
     * conditions only when present.
     */
    private ValueHolderInterface autoCoverExecutionRule = new ValueHolder();
    
    private boolean marketRangeEnabledForEspExecution = false;
    
    /**
     * Range value kept apart from its enabling flag; the flag is not consulted when it is read or
     * written.
     */
    private double marketRangeForEspExecution = 0;
    
    private boolean marketRangeEnabledForRfsExecution = false;
    
    private double marketRangeForRfsExecution = 0;
    
    /**
     * RFS method name, defaulted to LimitFOK. It is independent of the ESP method field.
     */
    private String rfsExecutionMethod = ExecutionMethod.LimitFOK.name();
    
    /**
     * RFS rule holder. Like the ESP rule, persistableCopy dereferences it without a null check.
     */
    private ValueHolderInterface rfsExecutionRule = new ValueHolder();

    /**
     * Sorter holder. getPriceComparator dereferences it, so a sorter must be set before
     * comparators are requested.
     */
    private ValueHolderInterface priceSorter = new ValueHolder();
 /** Available filters */
 
    private ValueHolderInterface quoteFilters = new ValueHolder(new TreeSet());

 /** The time (in millis) to wait for prices before they are deemed stale */

    private long stalenessInterval = 0;

 /** Broker slippage */
 
 private double brokerSlippage = 0;
 
 /** Broker slippage allowed flag*/
 
 private boolean isBrokerSlippageAllowed;
 
 /** RFS spread preserved flag*/
 
 private boolean isRFSSpreadPreserved;

 /** Set of organizations subscribed to price stream */
 
    private ValueHolderInterface priceProviders = new ValueHolder(new ArrayList());

 /** Set of organizations subscribed to RFS order stream */
 
    private ValueHolderInterface orderProviders = new ValueHolder(new TreeSet());
    
    /**
     * Base currency shared by all tiers. A null value makes getTierCurrency(CurrencyPair) fall
     * back to the pair's base currency.
     */
    private ValueHolderInterface tierCurrency = new ValueHolder();

 /** The market data set */
 
    private ValueHolderInterface marketDataSet = new ValueHolder();

    /**
     * Backing collection for getTiers. Its initial value is an empty TreeSet, replaced when the
     * holder is loaded.
     */
    private ValueHolderInterface tiers = new ValueHolder(new TreeSet());

    /**
     * ESP minimum spread; whether it applies is governed by isSpreadMinimumEnabled, which defaults
     * to true.
     */
    private double spreadMinimum = 0;

    /**
     * ESP maximum spread; its enabling flag isSpreadMaximumEnabled defaults to false.
     */
    private double spreadMaximum = 0;
 /** The spread minimum bias */
  
    private int spreadBias = SpreadBias.Bid.getId();
    
 /** The spread maximum bias */
  
    private int maxSpreadBias = SpreadBias.Bid.getId();
    
    /**
     * Exposed as isChannelOverrideEnabled and setChannelOverrideEnabled.
     */
    private boolean overrideChannels = false;
    
    private boolean rfsEnabled = false;
    
    private boolean espEnabled = false;
    
    private long requestExpiry = 0;
    
    /**
     * Plain field rather than a value holder. setMaximumTenor stores a fresh Tenor here, and
     * resetTransients also resets this tenor's transient state.
     */
    private Tenor maximumTenor;

    /**
     * Optional spread holders. persistableCopy deep-copies each one only when it holds a value.
     */
    private ValueHolderInterface spotSpread = new ValueHolder();

    private ValueHolderInterface espSpread = new ValueHolder();
    
    private ValueHolderInterface swapSpread = new ValueHolder();
    
    /**
     * The minimum check is on by default, while the maximum check that follows is off by default.
     */
    private boolean isSpreadMinimumEnabled = true;

    private boolean isSpreadMaximumEnabled = false;
    
    /**
     * Defaults to true and is exposed as getApplyFixedSpreadsLast.
     */
    private boolean applyFixedSpreadsLast = true;

	/**
	 * Package-private, unlike most fields, and defaults to false.
	 */
	boolean useOrderAmountToDerivePostTradeSpread=false;

    /**
     * Raw integer with no enum conversion; any int is stored and returned as is.
     */
    private int spreadType = 0;

    private boolean isOverrideESPUpdateInterval;

    private long espFullUpdateInterval;
    
    private long espBestBidOfferInterval;
    
    private boolean isOverrideRFSUpdateInterval;

    private long rfsFullUpdateInterval;
    
    /**
     * RFS best-bid-offer interval, read and written through getRsfBestBidOfferInterval and
     * setRsfBestBidOfferInterval.
     */
    private long rsfBestBidOfferInterval;
    private boolean isOverrideRFSParameters;

    /**
     * Backing collections for the outright and swap tenor spreads, each wrapped lazily by its
     * getter.
     */
    private ValueHolderInterface outrightTenorSpreads = new ValueHolder(new TreeSet());
    
    private ValueHolderInterface swapTenorSpreads = new ValueHolder(new TreeSet());
    
    /**
     * Stored as a SpreadType id, defaulted to DISABLED. getTenorSpreadType converts it back.
     */
    private int tenorSpreadType = SpreadType.DISABLED.getId();
    
    /**
     * When true, both effective swap calculation bases come from the OTR getters, which always
     * return PIPS.
     */
    private boolean swapTenorSpreadOverride = true;
    
    /**
     * Stored as CalculationBasis ids, both defaulted to PIPS.
     */
    private int calculationBasisTenorSwap = CalculationBasis.PIPS.getId();
    
    private int postCalculationBasisTenorSwap = CalculationBasis.PIPS.getId();
    
    private boolean tenorSpreadInterpolationEnabled = true;
    
    private boolean multiFillEnabled;

    private boolean noTimeout;
    
    private boolean espExternalPricingEnabled=false;
    
    private boolean rfsExternalPricingEnabled=false;
    
    private String pricingSource;

    /**
     * Plain fields rather than value holders. Their getters substitute empty immutable collections
     * while they are null, and their setters store the given collection itself.
     */
    private List<Organization> hiddenProviders;

    private Collection<Organization> excludedProviders;
    
    private List<Organization> spreadProviders;
    
    private Set<Integer> randomLogic;

 
    /**
     * Drops every wrapper and derived provider cache so that the next getter rebuilds it from the
     * value holders. persistableCopy calls it after swapping in fresh holders so that the copy's
     * wrappers are rebuilt over its own new collections.
     */
    @Override
    public void resetTransients() {
        // Superclass transient state is reset first, before this class's own caches.
        super.resetTransients();

        /** The set of currency pairs served by this Stream. */
        oProducts = null;

     /** Available filters */
        
        oQuoteFilters = null;

     /** The set of organizations that we provide prices to */

        oPriceProviders = null;

     /** The set of organizations that we provide RFQ pricing to */
     
        oOrderProviders = null;

        oTiers = null;

    // The maximum tenor is optional, so a null one is skipped.
    if(maximumTenor!=null){
    	maximumTenor.resetTransients();
    }

        // These caches are derived from the collections above, so they are cleared here as well as
        // in the provider setters.
        oOutrightSpreads = null;
        oSwapSpreads = null;
        orderProvidersList = null;
        providers = null;

        allOrderProviders = null;
        allPriceProviders = null;
        allProviders = null;

    }

    @Override
    public Stream getStream() {
        return (Stream) stream.getValue();
    }

    @Override
    public void setStream(Stream stream) {
        this.stream.setValue(stream);
    }

    /**
     * Only a Stream owner is copied into the stream holder. Any other owner type reaches the
     * superclass only, and getOwner then still reports the stream holder's value.
     */
    @Override
    public void setOwner(Entity e) {
        super.setOwner(e);
        if (e instanceof Stream) {
            setStream((Stream)e);
        }
    }

    /**
     * Returns null until a Stream owner has been set or setStream has been called, whatever the
     * superclass holds.
     */
    @Override
    public Entity getOwner() {
        return this.getStream();
    }
    
    /**
     * @return int - the sortOrder
     */
    @Override
    public int getSortOrder() {
        return sortOrder;
    }
    
    /**
     * @param i - the sortOrder to set
     */
    @Override
    public void setSortOrder(int i) {
        sortOrder = i;
    }
    /**
     * Compares this configuration with another configuration for order.
     * Configurations are sorted by sort order, then by hash code.
     * @param anotherConfiguration the configuration to be compared with.
     * @return negative integer,zero,or a positive int...
     */
    @Override
    public int compareTo(Configuration anotherConfiguration) {
        // Example: sort orders 2 and 5 give 2 - 5 = -3, so the first sorts before the second. With
        // equal sort orders the hash code difference decides, so two objects that share both the
        // sort order and the hash code compare as 0.
        if(this.getSortOrder()==anotherConfiguration.getSortOrder()){
            return this.hashCode()-anotherConfiguration.hashCode();
        }
        return this.getSortOrder()-anotherConfiguration.getSortOrder();
    }

    /**
     * @return CurrencyPairGroup - the currencyPairGroup
     */
    @Override
    public CurrencyPairGroup getCurrencyPairGroup() {
        return (CurrencyPairGroup) currencyPairGroup.getValue();
    }

    /**
     * @param currencyPairGroup - the CurrencyPairGroup to set
     */
    @Override
    public void setCurrencyPairGroup(final CurrencyPairGroup currencyPairGroup) {
        this.currencyPairGroup.setValue(currencyPairGroup);
    }

    /**
     * Resolves the basis through the group's FX rate convention. A missing convention, or a pair
     * the convention does not know, yields null; that null is logged as a warning and returned, so
     * callers must handle it.
     */
    @Override
    public FXRateBasis getRateBasis(final CurrencyPair ccyPair) {

        FXRateBasis basis;

        // The group is dereferenced without a null check.
        CurrencyPairGroup group = this.getCurrencyPairGroup();
        FXRateConvention conv = group.getFXRateConvention();

        if (conv == null) {
            basis = null;
        } else {
            basis = conv.getFXRateBasis(ccyPair);
        }
        // The trace string is built only when debug logging is on, so its cost is skipped
        // otherwise.
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".getRateBasis ");
            s.append("{ stream = ").append(getStream());
            s.append(", ccyPair = ").append(ccyPair);
            s.append(", group = ").append(group);
            s.append(", conv = ").append(conv);
            s.append(", basis = ").append(basis);
            s.append('}');

            log.debug(s.toString());
        }
        if (basis == null) {
            final StringBuilder sb = new StringBuilder(100);
            sb.append(getClass()).append(".getRateBasis RateBasis is null for ")
                    .append(ccyPair).append('@').append(getShortName()).append('@').append(getStream())
                    .append(" RateConvention: ").append(conv)
                    .append(". Please check if currencypair exists in ")
                    .append(conv);
            log.warn(sb.toString());
        }
        return basis;
    }

    /**
     * Membership is delegated entirely to the currency pair group.
     */
    @Override
    public boolean contains(final CurrencyPair ccyPair) {
        CurrencyPairGroup group = this.getCurrencyPairGroup();

        return group.contains(ccyPair);
    }

    @Override
    public Collection<CurrencyPair> getCurrencyPairs() {
        CurrencyPairGroup group = this.getCurrencyPairGroup();

        return group.getCurrencyPairs();
    }

    /**
     * The set of currency pairs served by this Stream.
     */
    private transient OwnedEntityCollectionC oProducts = null;

    /**
     * The wrapper is created once over the holder's list, with this configuration as owner, and
     * reused until resetTransients clears it.
     */
    @Override
    public Collection<Product> getProducts() {
        if (oProducts == null) {
            oProducts = new OwnedEntityCollectionC(this, (List) products.getValue());
        }
        return (Collection<Product>) oProducts;
    }

    /**
     * Scans the products in list order and returns the first whose currency pair isMatch the
     * request and whose ESP flag equals isESP. For example, if only an RFS product exists for the
     * pair, asking with isESP true returns null. Null is also returned when nothing matches.
     */
    @Override
    public Product getProduct(final CurrencyPair ccyPair, final boolean isESP) {

        Iterator<Product> itr = this.getProducts().iterator();
        Product product;

        while (itr.hasNext()) {

            product = itr.next();

            if (product.getCurrencyPair().isMatch(ccyPair)) {
                // currency pair known
                // compare ESP
                if (product.isESP() == isESP) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * A null product is ignored without error.
     */
    @Override
    public void addProduct(final Product product) {

        if (product != null) {
            Collection<Product> c = this.getProducts();
            c.add(product);
        }
    }

    /**
     * Returns false for a null product or for one that is not in the collection.
     */
    @Override
    public boolean removeProduct(final Product product) {

        boolean isRemoved = false;

        if (product != null) {
            Collection<Product> c = this.getProducts();
            isRemoved = c.remove(product);
        }
        return isRemoved;
    }

    @Override
    public QuoteAggregator getQuoteAggregator() {
        return (QuoteAggregator) this.quoteAggregator.getValue();
    }

    @Override
    public void setQuoteAggregator(final QuoteAggregator quoteAggregator) {
        this.quoteAggregator.setValue(quoteAggregator);
    }
    
    /**
     * Per-instance caches for the reflectively created aggregators. resetTransients does not clear
     * them, so each instance lasts as long as this configuration object.
     */
    private transient QuoteAggregator rfsBestPriceQuoteAggregator;
    private transient QuoteAggregator swapBestPriceQuoteAggregator;
    private transient QuoteAggregator sspBestPriceQuoteAggregator;
    
    /**
     * The class is loaded by name and created through its public no-argument constructor on the
     * first successful call. Any failure is logged and null is returned; because the field stays
     * null, the next call tries again.
     */
    @Override
    public QuoteAggregator getRFSQuoteAggregator() {
        try {
            if (rfsBestPriceQuoteAggregator == null) {
                rfsBestPriceQuoteAggregator = (QuoteAggregator) Class.forName("com.galtaren.broker.aggregate.rfs.RFSBestPriceQuoteAggregatorC").getConstructor().newInstance();
            }
            return rfsBestPriceQuoteAggregator;
        } catch (Exception e) {
            log.error("Error encountered while creating RFSBestPriceQuoteAggregatorC", e);
        }
        return null;
    }
    
    /**
     * Same lazy reflective creation as the RFS aggregator, with its own cache field and the same
     * null-on-failure result.
     */
    @Override
    public QuoteAggregator getSwapRFSQuoteAggregator(){
        try {
            if (swapBestPriceQuoteAggregator == null) {
            	swapBestPriceQuoteAggregator = (QuoteAggregator) Class.forName("com.galtaren.broker.aggregate.rfs.SwapBestPriceQuoteAggregatorC").getConstructor().newInstance();
            }
            return swapBestPriceQuoteAggregator;
        } catch (Exception e) {
            log.error("Error encountered while creating RFSBestPriceQuoteAggregatorC", e);
        }
        return null;
    }
    
    /**
     * Same lazy reflective creation, cached separately; it returns null and retries on a later
     * call if creation fails.
     */
    @Override
    public QuoteAggregator getSSPRFSQuoteAggregator(){

        try {
            if (sspBestPriceQuoteAggregator == null) {
            	sspBestPriceQuoteAggregator = (QuoteAggregator) Class.forName("com.galtaren.broker.aggregate.rfs.SSPBestPriceQuoteAggregatorC").getConstructor().newInstance();
            }
            return sspBestPriceQuoteAggregator;
        } catch (Exception e) {
            log.error("Error encountered while creating SSPRFSBestPriceQuoteAggregatorC", e);
        }

        return null;
    
    }

    @Override
    public boolean isCustomerFullFillEnabled() {
        return this.customerFullFillEnabled;
    }

    @Override
    public void setCustomerFullFillEnabled(final boolean customerFullFillEnabled) {
        this.customerFullFillEnabled = customerFullFillEnabled;
    }
    
    /**
     * valueOf throws for a name that matches no constant. The exception is caught and logged
     * together with the stored name, and null is returned.
     */
    @Override
    public FullFillConditionType getCustomerFullFillType() {
        try {
            return FullFillConditionType.valueOf(this.customerFullFillType);
        } catch (Exception e) {
            final StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(" unable to get customer full fill type ").append(this.customerFullFillType);
            log.error(sb.toString(), e);
        }
        return null;
    }

    /**
     * The enum is stored by name, so renaming a constant makes the stored value unreadable by the
     * getter.
     */
    @Override
    public void setCustomerFullFillType(final FullFillConditionType customerFullFillType) {
        this.customerFullFillType = customerFullFillType.name();
    }
    
    @Override
    public CustomConditionForFullFill getCustomConditionForCustomerFullFill() {
        try {
            return CustomConditionForFullFill.valueOf(this.customConditionForCustomerFullFill);
        } catch (Exception e) {
            final StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(" unable to get custom condition for customer full fill  ").append(this.customConditionForCustomerFullFill);
            log.error(sb.toString(), e);
        }
        return null;
    }

    @Override
    public void setCustomConditionForCustomerFullFill(final CustomConditionForFullFill customConditionForCustomerFullFill) {
        this.customConditionForCustomerFullFill = customConditionForCustomerFullFill.name();
    }
    
    @Override
    public boolean isMarketRangeEnabledForEspExecution() {
        return this.marketRangeEnabledForEspExecution;
    }

    @Override
    public void setMarketRangeEnabledForEspExecution(final boolean marketRangeEnabledForEspExecution) {
        this.marketRangeEnabledForEspExecution = marketRangeEnabledForEspExecution;
    }
    
    @Override
    public double getMarketRangeForEspExecution() {
        return this.marketRangeForEspExecution;
    }

    @Override
    public void setMarketRangeForEspExecution(final double marketRangeForEspExecution) {
        this.marketRangeForEspExecution = marketRangeForEspExecution;
    }
    
    @Override
    public boolean isMarketRangeEnabledForRfsExecution() {
        return this.marketRangeEnabledForRfsExecution;
    }

    @Override
    public void setMarketRangeEnabledForRfsExecution(final boolean marketRangeEnabledForRfsExecution) {
        this.marketRangeEnabledForRfsExecution = marketRangeEnabledForRfsExecution;
    }

    
    @Override
    public double getMarketRangeForRfsExecution() {
        return this.marketRangeForRfsExecution;
    }

    @Override
    public void setMarketRangeForRfsExecution(final double marketRangeForRfsExecution) {
        this.marketRangeForRfsExecution = marketRangeForRfsExecution;
    }

    /**
     * Alias for the ESP execution method.
     */
    @Override
    public ExecutionMethod getExecutionMethod() {
        return this.getEspExecutionMethod();
    }
    
    /**
     * Converts the stored name back into the enum, logging the error and returning null when the
     * name is unknown.
     */
    @Override
    public ExecutionMethod getEspExecutionMethod() {
        try {
            return ExecutionMethod.valueOf(this.espExecutionMethod);
        } catch (Exception e) {
            final StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(" unable to get esp execution method ").append(this.espExecutionMethod);
            log.error(sb.toString(), e);
        }
        return null;
    }
    
    @Override
    public ExecutionRule getESPExecutionRule() {
        return (ExecutionRule) this.espExecutionRule.getValue();
    }

    @Override
    public void setESPExecutionRule(final ExecutionRule espExecutionRule) {
        this.espExecutionRule.setValue(espExecutionRule);
    }
    
    @Override
    public ExecutionRule getAutoCoverExecutionRule() {
        return (ExecutionRule) this.autoCoverExecutionRule.getValue();
    }

    @Override
    public void setAutoCoverExecutionRule(final ExecutionRule autoCoverExecutionRule) {
        this.autoCoverExecutionRule.setValue(autoCoverExecutionRule);
    }

    /**
     * Same conversion as the ESP method, reading the separate RFS name.
     */
    @Override
    public ExecutionMethod getRfsExecutionMethod() {
        try {
            return ExecutionMethod.valueOf(this.rfsExecutionMethod);
        } catch (Exception e) {
            final StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(" unable to get rfs execution method ").append(this.rfsExecutionMethod);
            log.error(sb.toString(), e);
        }
        return null;
    }
    
    @Override
    public ExecutionRule getRFSExecutionRule() {
        return (ExecutionRule) this.rfsExecutionRule.getValue();
    }

    @Override
    public void setRFSExecutionRule(final ExecutionRule rfsExecutionRule) {
        this.rfsExecutionRule.setValue(rfsExecutionRule);
    }

    /**
     * Alias that writes the ESP method.
     */
    @Override
    public void setExecutionMethod(final ExecutionMethod method) {
        this.setEspExecutionMethod(method);
    }
    
    @Override
    public void setEspExecutionMethod(final ExecutionMethod method) {
        this.espExecutionMethod = method.name();
    }

    @Override
    public void setRfsExecutionMethod(final ExecutionMethod method) {
        this.rfsExecutionMethod = method.name();
    }

    
    @Override
    public PriceSorter getPriceSorter() {
        return (PriceSorter)priceSorter.getValue();
    }

    
    @Override
    public void setPriceSorter(PriceSorter priceSorter) {
        this.priceSorter.setValue(priceSorter);
    }

    
    /**
     * The sorter builds a comparator that receives this configuration. A missing sorter throws
     * here.
     */
    @Override
    public Comparator<FXLegDealingPrice> getPriceComparator() {
        return getPriceSorter().getComparator(this);
    }
    
    
    /**
     * Same as the plain variant, but also passes unSpreadedMatch through to the sorter.
     */
    @Override
    public Comparator<FXLegDealingPrice> getPriceComparator(boolean unSpreadedMatch) {
        return getPriceSorter().getComparator(this,unSpreadedMatch);
    }

    /*
     * persistence implememntaiton
     */

    /** Available filters */
    private transient OwnedEntityCollectionC oQuoteFilters;

    /**
     * Filters are kept as SortedRelationship entries keyed by position, not as bare filters. The
     * wrapper over the holder's collection is created on first use.
     */
    private Collection<SortedRelationship<QuoteFilter>> getQuoteFilterRelationships() {

        if (oQuoteFilters == null) {
            oQuoteFilters = new OwnedEntityCollectionC(this, (Collection) quoteFilters.getValue());
        }
        return oQuoteFilters;
    }

    /**
     * The factory pairs the position key with the filter.
     */
    private void addQuoteFilterRelationship(final int key, final QuoteFilter value) {

        SortedRelationship<QuoteFilter> relationship = QuoteFilterFactory.getInstance().newSortedQuoteFilter(key, value);

        this.getQuoteFilterRelationships().add(relationship);
    }

    /**
     * Returns a list of QuoteFilters for this Configuration.
     */
    @Override
    public List<QuoteFilter> getQuoteFilters() {

        // Unwraps the values in the relationship collection's iteration order into a new read-only
        // list. The result is rebuilt on every call and is not cached.
        Collection<SortedRelationship<QuoteFilter>> relationships = this.getQuoteFilterRelationships();
        List<QuoteFilter> orgs = new ArrayList<QuoteFilter>(relationships.size());

        for (SortedRelationship<QuoteFilter> relationship : relationships) {
            orgs.add(relationship.getValue());
        }
        return Collections.<QuoteFilter>unmodifiableList(orgs);
    }

    /**
     * Clears all existing entries and then re-adds the filters with keys 0..n-1; for example [F,
     * G] becomes (0, F), (1, G). A null list throws after the clear, leaving no filters.
     */
    @Override
    public void setQuoteFilters(final List<QuoteFilter> filters) {

        getQuoteFilterRelationships().clear();

        int i = 0;
        for (QuoteFilter filter : filters) {
            this.addQuoteFilterRelationship(i++, filter);
        }
    }

    @Override
    public long getStalenessInterval() {
        return this.stalenessInterval;
    }

    @Override
    public void setStalenessInterval(final long interval) {
        this.stalenessInterval = interval;
    }

    /**
     * Unlike the other wrappers, this one is built with a false third argument.
     */
    private transient OwnedEntityCollectionC oPriceProviders;

    /**
     * Price providers are stored as bare organizations, without the position keys used for order
     * providers.
     */
    @Override
    public Collection<Organization> getPriceProviders() {

        if (oPriceProviders == null) {
            oPriceProviders = new OwnedEntityCollectionC(this, (Collection) this.priceProviders.getValue(), false);
        }
        return oPriceProviders;
    }

    /**
     * Replaces the contents through clear and addAll, then invalidates providers,
     * allPriceProviders and allProviders, the three caches that read price providers.
     * allOrderProviders is kept because it does not read them.
     */
    @Override
    public void setPriceProviders(final Collection<Organization> providers) {

        this.getPriceProviders().clear();
        this.getPriceProviders().addAll(providers);
        this.providers = null;
        allPriceProviders = null;
        allProviders = null;
    }

    /*
     * RFS order providers
     */

    private transient OwnedEntityCollectionC oOrderProviders;

    /**
     * Uses the same position-keyed relationship scheme as the quote filters.
     */
    private Collection<SortedRelationship<Organization>> getOrderProviderRelationships() {

        if (oOrderProviders == null) {
            oOrderProviders = new OwnedEntityCollectionC(this, (Collection) orderProviders.getValue());
        }
        return oOrderProviders;
    }

    /**
     * UserFactory builds the keyed relationship for the organization.
     */
    private void addOrderProviderRelationship(final int key, final Organization value) {

        SortedRelationship<Organization> relationship = UserFactory.newSortedOrganization(key, value);

        this.getOrderProviderRelationships().add(relationship);
    }

    /**
     * Returns a list of Organizations subscribed to this Configuration's RFS
     * stream.
     */

 /**
      * The set of organizations that we provide RFQ pricing to
      *
      * <p>We use a list as order is important</p>
      */
     List<Organization> orderProvidersList;

    /**
     * The list is cached after the first call. setOrderProviders and resetTransients clear this
     * cache and the derived provider caches.
     */
    @Override
    public List<Organization> getOrderProviders() {

        if (orderProvidersList == null) {
            Collection<SortedRelationship<Organization>> orderProviderRelationships = this.
                    getOrderProviderRelationships();
            ArrayList<Organization> list = new ArrayList<Organization>(orderProviderRelationships.size());
            for (SortedRelationship<Organization> orderProviderRelationship : orderProviderRelationships) {
                list.add(orderProviderRelationship.getValue());
            }
            orderProvidersList = Collections.<Organization>unmodifiableList(list);
        }

        return orderProvidersList;
    }

    /**
     * Keys 0..n-1 record the list order. All four caches that read order providers are then
     * cleared so that they pick up the new list.
     */
    @Override
    public void setOrderProviders(final List<Organization> providers) {

        getOrderProviderRelationships().clear();

        int i = 0;
        for (Organization provider : providers) {
            this.addOrderProviderRelationship(i++, provider);
        }
        orderProvidersList = null;
        this.providers = null;
        allOrderProviders = null;
        allProviders = null;
    }

    @Override
    public FXMarketDataSet getMarketDataSet() {
        return (FXMarketDataSet) this.marketDataSet.getValue();
    }

    @Override
    public void setMarketDataSet(final FXMarketDataSet marketDataSet) {
        this.marketDataSet.setValue(marketDataSet);
    }

  /**
      * Returns the base-currency used for ALL the tiers.
      */
  @Override
     public Currency getTierCurrency() {
        return (Currency) tierCurrency.getValue();
     }

  /**
      * Sets the base-currency used for ALL the tiers.
      */
  @Override
     public void setTierCurrency(final Currency currency) {
       tierCurrency.setValue(currency);
     }


     /*
      * This method accounts for null-values of the tier-currency. Returns the
      * cpair's base-currency if user has chosen null.
      */

  @Override
     public Currency getTierCurrency(final CurrencyPair ccyPair) {
     // Example: with no tier currency set and a pair whose base currency is EUR, EUR is returned.
     Currency ccy = getTierCurrency();
     if(ccy==null) ccy = ccyPair.getBaseCurrency();

     return ccy;
    }

    private transient OwnedEntityCollectionC oTiers;

    /**
     * The wrapper is created once and reused until resetTransients clears it.
     */
    @Override
    public Collection<Tier> getTiers() {

        if (oTiers == null) {
            oTiers = new OwnedEntityCollectionC(this, (Collection) this.tiers.getValue());
        }
        return oTiers;
    }

    /**
     * A null argument simply leaves the tiers empty.
     */
    @Override
    public void setTiers(final Collection<Tier> tiers) {

        this.getTiers().clear();
        if (tiers != null) {
            this.getTiers().addAll(tiers);
        }
    }

    @Override
    public double getSpreadMinimum() {
        return this.spreadMinimum;
    }

    @Override
    public void setSpreadMinimum(final double spread) {
        this.spreadMinimum = spread;
    }

    @Override
    public double getSpreadMaximum() {
        return this.spreadMaximum;
    }

    @Override
    public void setSpreadMaximum(final double spreadMaximum) {
        this.spreadMaximum = spreadMaximum;
    }
    
    /**
     * Alias: the minimum bias is the spreadBias field, and the maximum bias lives in
     * maxSpreadBias.
     */
    @Override
    public SpreadBias getSpreadMinimumBias() {
        return this.getSpreadBias();
    }

    @Override
    public SpreadBias getSpreadBias() {
        return this.getSpreadBiasFromID(this.spreadBias, "minimum");
    }

    @Override
    public void setSpreadMinimumBias(final SpreadBias spreadBias) {
        this.setSpreadBias(spreadBias);
    }

    @Override
    public void setSpreadBias(final SpreadBias spreadBias) {
        this.spreadBias = spreadBias.getId();
    }

    @Override
    public SpreadBias getSpreadMaximumBias() {
        return this.getMaxSpreadBias();
    }

    @Override
    public SpreadBias getMaxSpreadBias() {
        return this.getSpreadBiasFromID(this.maxSpreadBias, "maximum");
    }

    @Override
    public void setSpreadMaximumBias(final SpreadBias spreadBias) {
        this.setMaxSpreadBias(spreadBias);
    }
    
    @Override
    public void setMaxSpreadBias(final SpreadBias maxSpreadBias) {
        this.maxSpreadBias = maxSpreadBias.getId();
    }
    
    /**
     * usage only labels the log message. An id that SpreadBias.valueOf rejects is logged and
     * turned into null.
     */
    public SpreadBias getSpreadBiasFromID(final int biasID, final String usage) {
        try {
            return SpreadBias.valueOf(biasID);
        } catch (Exception e) {
            final StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(" unable to get ").append(usage).append(" spread bias ").append(biasID);
            log.error(sb.toString(), e);
        }
        return null;
    }
    
    /**
     * The RFS minimum spread, its bias and its enabling flag are separate from the ESP minimum
     * settings above.
     */
    private double rfsSpreadMinimum = 0;
    @Override
    public double getRFSSpreadMinimum(){
        return this.rfsSpreadMinimum;
    }
    
    @Override
    public void setRFSSpreadMinimum(final double spread){
        this.rfsSpreadMinimum = spread;
    }
    
    private int rfsSpreadMinimumBias = SpreadBias.Bid.getId();
    
 @Override
    public SpreadBias getRFSSpreadMinimumBias() {
        // Converts the stored id through getSpreadBiasFromID, so an unknown id yields null.
        return this.getSpreadBiasFromID(this.rfsSpreadMinimumBias, "RFS Minimum");  
    }
 
 @Override
    public void setRFSSpreadMinimumBias(final SpreadBias spreadMinimumBias) {
        this.rfsSpreadMinimumBias = spreadMinimumBias.getId();
    }
    
    private boolean isRFSSpreadMinimumEnabled = true;
 @Override
    public boolean isRFSSpreadMinimumEnabled(){
        return this.isRFSSpreadMinimumEnabled;
    }
 
 @Override
    public void setRFSSpreadMinimumEnabled(final boolean isRFSSpreadMinimumEnabled){
        this.isRFSSpreadMinimumEnabled = isRFSSpreadMinimumEnabled;
    }
    
    /**
     * RFS maximum spread. Its enabling flag defaults to false, as the ESP maximum's flag does.
     */
    private double rfsSpreadMaximum = 0;
 @Override
    public double getRFSSpreadMaximum(){
        return this.rfsSpreadMaximum;
    }
 
 @Override
    public void setRFSSpreadMaximum(final double spread){
        this.rfsSpreadMaximum = spread;
    }
    
    private int rfsSpreadMaximumBias = SpreadBias.Bid.getId();
 @Override
    public SpreadBias getRFSSpreadMaximumBias() {
        return this.getSpreadBiasFromID(this.rfsSpreadMaximumBias, "RFS Maximum");  
    }
 @Override
    public void setRFSSpreadMaximumBias(final SpreadBias spreadMaximumBias) {
        this.rfsSpreadMaximumBias = spreadMaximumBias.getId();
    }
    
    private boolean isRFSSpreadMaximumEnabled = false;
 @Override
    public boolean isRFSSpreadMaximumEnabled(){
        return this.isRFSSpreadMaximumEnabled;
    }
  
 @Override
    public void setRFSSpreadMaximumEnabled(final boolean isRFSSpreadMaximumEnabled){
        this.isRFSSpreadMaximumEnabled = isRFSSpreadMaximumEnabled;
    }
    
 @Override
    public boolean isChannelOverrideEnabled() {
        return this.overrideChannels;
    }

 @Override
    public void setChannelOverrideEnabled(final boolean overrideChannels) {
        this.overrideChannels = overrideChannels;
    }
    
 @Override
    public boolean isRFSEnabled() {
        return this.rfsEnabled;
    }

 @Override
    public void setRFSEnabled(final boolean rfsEnabled) {
        this.rfsEnabled = rfsEnabled;
    }
    
 @Override
    public boolean isESPEnabled() {
        return this.espEnabled;
    }

 @Override
    public void setESPEnabled(final boolean espEnabled) {
        this.espEnabled = espEnabled;
    }
    
 @Override
    public long getRequestExpiry() {
        return this.requestExpiry;
    }

 @Override
    public void setRequestExpiry(final long requestExpiry) {
        this.requestExpiry = requestExpiry;
    }
    
 @Override
    public Tenor getMaximumTenor() {
        return this.maximumTenor;
    }
 @Override
    public void setMaximumTenor(final Tenor aTenor) {
        // A new Tenor is built from the given one's string form, so the stored object is not the
        // caller's. resetTransients then clears every cached wrapper and provider view, not only
        // the tenor's state.
        this.maximumTenor = aTenor!=null?new Tenor(aTenor.toString()):null;
        resetTransients();
    }

 @Override
    public Spread getSpotSpread(){
        return (Spread) this.spotSpread.getValue();
    }

 @Override
    public void setSpotSpread(final Spread spotSpread){
        this.spotSpread.setValue(spotSpread);
    }

 @Override    
  public Spread getESPSpread(){
        return (Spread) this.espSpread.getValue();
  }

 @Override
  public void setESPSpread(final Spread espSpread){
        this.espSpread.setValue(espSpread);
    }
    
 @Override
  public Spread getSwapSpread() {
        return (Spread) this.swapSpread.getValue();
  }

    
 @Override
  public void setSwapSpread(final Spread swapSpread){
        this.swapSpread.setValue(swapSpread);
    }

 @Override
    public boolean isSpreadMinimumEnabled(){
        return this.isSpreadMinimumEnabled;
    }
    
 @Override
    public void setSpreadMinimumEnabled(final boolean isSpreadMinimumEnabled){
        this.isSpreadMinimumEnabled = isSpreadMinimumEnabled;
    }
    
 @Override
    public boolean isSpreadMaximumEnabled(){
        return this.isSpreadMaximumEnabled;
    }
    
    @Override
    public void setSpreadMaximumEnabled(final boolean spreadMaximumEnabled){
        this.isSpreadMaximumEnabled = spreadMaximumEnabled;
    }
    
 @Override
    public int getSpreadType() {
        return this.spreadType;
    }

 @Override
    public void setSpreadType(final int spreadType) {
        this.spreadType = spreadType;
    }
    
 /**
  * Cache for getProviders. Changes made directly to the collections returned by getPriceProviders
  * do not clear it; only the provider setters and resetTransients do.
  */
 Set<Organization> providers; 

    /**
     * The union of RFS order providers and price providers. Order is not kept, and duplicates
     * collapse. The set is cached until a provider setter or resetTransients clears it.
     */
    @Override
    public Set<Organization> getProviders() {

        if (this.providers == null) {

            List<Organization> orderProvidersRFS = getOrderProviders();
            Collection<Organization> priceProviders = this.getPriceProviders();

       // Sized for the case where the two groups do not overlap.
       HashSet<Organization>set = new HashSet<Organization>(orderProvidersRFS.size()+priceProviders.size());

            set.addAll(orderProvidersRFS);
            set.addAll(priceProviders);
            this.providers = Collections.<Organization>unmodifiableSet(set);
        }
        return this.providers;
    }


    @Override
    public double getBrokerSlippage() {
        return brokerSlippage;
    }


    @Override
    public void setBrokerSlippage(double brokerSlippage) {
        this.brokerSlippage = brokerSlippage;
    }


    @Override
    public boolean isBrokerSlippageAllowed() {
        return isBrokerSlippageAllowed;
    }


    @Override
    public void setBrokerSlippageAllowed(boolean brokerSlippageAllowed) {
        this.isBrokerSlippageAllowed = brokerSlippageAllowed;
    }


    @Override
    public boolean isRFSSpreadPreserved() {
        return isRFSSpreadPreserved;
    }


    @Override
    public void setRFSSpreadPreserved(boolean isRFSSpreadPreserved) {
        this.isRFSSpreadPreserved = isRFSSpreadPreserved;
    }

 /**
  * Lazily created wrappers for the two tenor spread collections, both cleared by resetTransients.
  */
 private transient OwnedEntityCollectionC oOutrightSpreads;
 
    @Override
    public Collection<TenorSpread> getOutrightTenorSpreads(){
        if(oOutrightSpreads==null){
            oOutrightSpreads = new OwnedEntityCollectionC(this, (Collection)outrightTenorSpreads.getValue());
        }
        return oOutrightSpreads;        
    }
    
    /**
     * A null argument leaves the outright tenor spreads empty.
     */
    @Override
    public void setOutrightTenorSpreads(final Collection<TenorSpread> outrightTenorSpreads){
        this.getOutrightTenorSpreads().clear();
        if(outrightTenorSpreads!=null){
            this.getOutrightTenorSpreads().addAll(outrightTenorSpreads);
        }
    }

 private transient OwnedEntityCollectionC oSwapSpreads;
    @Override
    public Collection<TenorSpread> getSwapTenorSpreads(){
        if(oSwapSpreads==null){
            oSwapSpreads = new OwnedEntityCollectionC(this, (Collection)swapTenorSpreads.getValue());
        }
        return oSwapSpreads;    
    }

    /**
     * A null argument leaves the swap tenor spreads empty.
     */
    @Override
    public void setSwapTenorSpreads(final Collection<TenorSpread> swapTenorSpreads){
        this.getSwapTenorSpreads().clear();
        if(swapTenorSpreads!=null){
            this.getSwapTenorSpreads().addAll(swapTenorSpreads);
        }
    }
    
    /**
     * Converts the stored id back into a SpreadType, logging and returning null when the id is
     * unknown.
     */
    @Override
    public SpreadType getTenorSpreadType() {
        try {
            return SpreadType.valueOf(this.tenorSpreadType);
        } catch (Exception e) {
            final StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(" unable to get spread type ").append(this.tenorSpreadType);
            log.error(sb.toString(), e);
        }
        return null;
    }

    @Override
    public void setTenorSpreadType(final SpreadType tenorSpreadType) {
        this.tenorSpreadType = tenorSpreadType.getId();
    }
    
 @Override
    public boolean isSwapTenorSpreadOverride() {
        return this.swapTenorSpreadOverride;
    }

 @Override
    public void setSwapTenorSpreadOverride(final boolean swapTenorSpreadOverride) {
        this.swapTenorSpreadOverride = swapTenorSpreadOverride;
    }
    
 @Override
 public boolean getApplyFixedSpreadsLast(){
    return this.applyFixedSpreadsLast;
 }
 @Override
 public void setApplyFixedSpreadsLast(final boolean b){
    this.applyFixedSpreadsLast = b;
 }
 
/**
 * Package-private, defaulted to SpreadPriority.Default, and not converted to a name or id.
 */
SpreadPriority spreadPriority=SpreadPriority.Default;

@Override
public SpreadPriority getSpreadPriority() {
return spreadPriority;
}

@Override
public void setSpreadPriority(SpreadPriority so) {
spreadPriority=so;
}

@Override
public boolean getUseOrderAmountToDerivePostTradeSpread(){
	return this.useOrderAmountToDerivePostTradeSpread;
 }
 @Override
 public void setUseOrderAmountToDerivePostTradeSpread(final boolean b){
	this.useOrderAmountToDerivePostTradeSpread = b;
 }


    /**
     * Fixed at PIPS whatever is stored; the swap override relies on this.
     */
    @Override
    public CalculationBasis getCalculationBasisTenorOTR() {
        return CalculationBasis.PIPS;
    }

    @Override
    public CalculationBasis getPostCalculationBasisTenorOTR() {
        return CalculationBasis.PIPS;
    }
     
    /**
     * Converts the stored id through CalculationBasis.valueOf, with no try/catch around it.
     */
    @Override
    public CalculationBasis getCalculationBasisTenorSwap() {
        return CalculationBasis.valueOf(this.calculationBasisTenorSwap);
    }
    
    /**
     * Example: with the override on, the result is PIPS from the OTR getter. With it off, the
     * result is whatever basis was last passed to setCalculationBasisTenorSwap.
     */
    @Override
    public CalculationBasis getEffectiveCalculationBasisTenorSwap(){
    	return isSwapTenorSpreadOverride()?getCalculationBasisTenorOTR():getCalculationBasisTenorSwap();    	
    }
    
    @Override
    public void setCalculationBasisTenorSwap(final CalculationBasis calculationBasisTenorSwap) {
        this.calculationBasisTenorSwap = calculationBasisTenorSwap.getId();
    }

    @Override
    public CalculationBasis getPostCalculationBasisTenorSwap() {
        return CalculationBasis.valueOf(postCalculationBasisTenorSwap);
    }

    
    @Override
    public CalculationBasis getEffectivePostCalculationBasisTenorSwap(){
    	// Same choice as the pre-trade variant, reading the post-trade swap basis when the
    	// override is off.
    	return isSwapTenorSpreadOverride()?getPostCalculationBasisTenorOTR():getPostCalculationBasisTenorSwap();
    }

    
    @Override
    public void setPostCalculationBasisTenorSwap(final CalculationBasis postCalculationBasisTenorSwap) {
        this.postCalculationBasisTenorSwap = postCalculationBasisTenorSwap.getId();
    }
    
    @Override
    public boolean isTenorSpreadInterpolationEnabled() {
        return this.tenorSpreadInterpolationEnabled;
    }

 @Override
    public void setTenorSpreadInterpolationEnabled(final boolean b) {
        this.tenorSpreadInterpolationEnabled = b;
    }
    
    @Override
    public boolean isMultiFillEnabled() {
        return this.multiFillEnabled;
    }

 @Override
    public void setMultiFillEnabled(final boolean multiFillEnabled) {
        this.multiFillEnabled = multiFillEnabled;
    }
    
    @Override
    public boolean isNoTimeout() {
        return this.noTimeout;
    }

 @Override
    public void setNoTimeout(final boolean noTimeout) {
        this.noTimeout = noTimeout;
    }

    @Override
    public boolean isOverrideESPUpdateInterval() {
        return this.isOverrideESPUpdateInterval;
    }

 @Override
    public void setOverrideESPUpdateInterval(final boolean overrideESPUpdateInterval) {
        isOverrideESPUpdateInterval = overrideESPUpdateInterval;
    }

    @Override
    public long getEspFullUpdateInterval() {
        return this.espFullUpdateInterval;
    }

    @Override
    public void setEspFullUpdateInterval(final long espFullUpdateInterval) {
        this.espFullUpdateInterval = espFullUpdateInterval;
    }

    @Override
    public long getEspBestBidOfferInterval() {
        return this.espBestBidOfferInterval;
    }

    @Override
    public void setEspBestBidOfferInterval(final long espBestBidOfferInterval) {
        this.espBestBidOfferInterval = espBestBidOfferInterval;
    }

 @Override
    public boolean isOverrideRFSUpdateInterval() {
        return this.isOverrideRFSUpdateInterval;
    }

 @Override
    public void setOverrideRFSUpdateInterval(final boolean overrideRFSUpdateInterval) {
        isOverrideRFSUpdateInterval = overrideRFSUpdateInterval;
    }

    @Override
    public long getRfsFullUpdateInterval() {
        return this.rfsFullUpdateInterval;
    }

    @Override
    public void setRfsFullUpdateInterval(final long rfsFullUpdateInterval) {
        this.rfsFullUpdateInterval = rfsFullUpdateInterval;
    }

    @Override
    public long getRsfBestBidOfferInterval() {
        return this.rsfBestBidOfferInterval;
    }

    @Override
    public void setRsfBestBidOfferInterval(final long rsfBestBidOfferInterval) {
        this.rsfBestBidOfferInterval = rsfBestBidOfferInterval;
    }

    @Override
    public boolean isOverrideRFSParameters() {
        return isOverrideRFSParameters;
    }
    @Override
    public void setOverrideRFSParameters(final boolean overrideRFSParameters) {
        isOverrideRFSParameters = overrideRFSParameters;
    }

 @Override
    /*
     * @see com.galtaren.persistence.EntityC#initTransients()
     */
        
     public void initTransients() {

        // Superclass transients are initialized first, before this class loads its holders.
        super.initTransients();

        // The getters are called only for their side effect of loading each holder; their results
        // are discarded.
        this.getStream();
        // The group's currency pairs are loaded too, but only when a group is present.
        CurrencyPairGroup cpg = this.getCurrencyPairGroup();
        if (cpg != null) {
            cpg.getCurrencyPairs();
        }
        this.getPriceProviders();
        this.getOrderProviders();

        this.getSpotSpread();

        this.getTiers();
        this.getTierCurrency();

        this.getQuoteAggregator();
        
        // Each execution rule that is present also has its conditions loaded.
        ExecutionRule espRule = this.getESPExecutionRule();
        if (espRule != null) {
            espRule.getExecutionRuleConditions();
        }
        ExecutionRule rfsRule = this.getRFSExecutionRule();
        if (rfsRule != null) {
            rfsRule.getExecutionRuleConditions();
        }
        this.getMarketDataSet();
        
        ExecutionRule acRule = this.getAutoCoverExecutionRule();
        if (acRule != null) {
            acRule.getExecutionRuleConditions();
        }
    }

    @Override
    public ConfigurationC persistableCopy() throws CloneNotSupportedException {

    // After the clone, the copy still refers to this object's holders, so each one is replaced
    // before anything is written into the copy.
    ConfigurationC c = (ConfigurationC)super.clone();
    
    // break links
    c.stream = new ValueHolder();
    c.currencyPairGroup = new ValueHolder();
    
    c.products = new ValueHolder(new ArrayList());
 
    // The aggregator and sorter go into new holders but remain the same objects as in the
    // original.
    c.quoteAggregator = new ValueHolder(quoteAggregator.getValue());
    c.priceSorter = new ValueHolder(priceSorter.getValue());
    c.quoteFilters = new ValueHolder(new TreeSet());
    c.priceProviders = new ValueHolder(new ArrayList());
    c.orderProviders = new ValueHolder(new TreeSet());
    tierCurrency = new ValueHolder(tierCurrency.getValue());
    marketDataSet = new ValueHolder(marketDataSet.getValue());
    c.tiers = new ValueHolder(new TreeSet());
    c.outrightTenorSpreads = new ValueHolder(new TreeSet());
    c.swapTenorSpreads = new ValueHolder(new TreeSet());
    c.spotSpread = new ValueHolder();
    c.espSpread = new ValueHolder();
    c.swapSpread = new ValueHolder();

    // Reset after the holder swap so that the copy's wrappers are rebuilt over its new empty
    // collections rather than reused.
    c.resetTransients();

    // currencyPairGroup
    c.currencyPairGroup = new ValueHolder(this.getCurrencyPairGroup().persistableCopy());

    // The same organization objects are added to the copy; the organizations themselves are not
    // copied.
    c.setPriceProviders(this.getPriceProviders());

    // copy execution rules
    ExecutionRule espER = this.getESPExecutionRule().persistableCopy();
    // The ESP rule must be present. Its copy is pointed back at the new configuration before being
    // stored.
    espER.setConfiguration(c);
    c.setESPExecutionRule(espER);

    // The auto-cover rule is optional and copied only when set.
    if(this.getAutoCoverExecutionRule() != null) {
        ExecutionRule autoCoverER = this.getAutoCoverExecutionRule().persistableCopy();
        autoCoverER.setConfiguration(c);
        c.setAutoCoverExecutionRule(autoCoverER);
    }

    // The RFS rule is also required and re-pointed at the copy.
    ExecutionRule rfsER = this.getRFSExecutionRule().persistableCopy();
    rfsER.setConfiguration(c);
    c.setRFSExecutionRule(rfsER);

    // map link
    // remap order needs to match orig.
    Iterator<SortedRelationship<Organization>> i = this.getOrderProviderRelationships().iterator();
    // The original keys are reused so that the copy keeps the same provider order.
    while (i.hasNext()) {
        SortedRelationship<Organization> sro = i.next();
        c.addOrderProviderRelationship(sro.getKey(), sro.getValue());
   }

        // Each tier is deep-copied with persistableCopy, which requires every element to be a
        // TierC.
        Iterator<Tier> ti = this.getTiers().iterator();
        Collection<Tier> cts = c.getTiers();
        while (ti.hasNext()) {
            TierC aT = (TierC) ti.next();
            aT = aT.persistableCopy();
            cts.add(aT);
        }
        // copy original products
    
                Iterator<Product> pi = this.getProducts().iterator();
                // Each product is deep-copied into the copy's fresh list.
                while (pi.hasNext()) {
                    Product p = pi.next();
                    p = p.persistableCopy();
                    c.getProducts().add(p);
                }
            
    
        // Spreads are copied only when set; otherwise the copy's holder stays empty.
        if(spotSpread.getValue()!=null) {
            c.setSpotSpread(getSpotSpread().persistableCopy());
        }
    
        if(espSpread.getValue()!=null) {
            c.setESPSpread(getESPSpread().persistableCopy());
        }
    
        if(swapSpread.getValue()!=null) {
            c.setSwapSpread(getSwapSpread().persistableCopy());               
        }
    
        // Each tenor spread is deep-copied, which requires every element to be a TenorSpreadC.
        Iterator<TenorSpread> otsi = this.getOutrightTenorSpreads().iterator();
        Collection<TenorSpread>  cotss = c.getOutrightTenorSpreads();
        while(otsi.hasNext()){
            TenorSpreadC aOTS = (TenorSpreadC)otsi.next();
            cotss.add(aOTS.persistableCopy());
        }
        
        Iterator<TenorSpread> stsi = this.getSwapTenorSpreads().iterator();
        Collection<TenorSpread>  cstss = c.getSwapTenorSpreads();
        while(stsi.hasNext()){
            TenorSpreadC aTS = (TenorSpreadC)stsi.next();
            aTS = aTS.persistableCopy();
            cstss.add(aTS);
        }
    return c;
    }

    @Override
    public List<Organization> getHiddenProviders() {
        // Returns an empty immutable list while unset; otherwise it returns the list exactly as it
        // was given to the setter.
        return hiddenProviders==null?Collections.<Organization>emptyList():hiddenProviders;
    }

    @Override
    public void setHiddenProviders(final List<Organization> hiddenProviders) {
        // Clears the three caches that read hidden providers. providers is kept because
        // getProviders does not read them.
        this.hiddenProviders = hiddenProviders;
        allOrderProviders = null;
        allProviders = null;
        allPriceProviders = null;
    }

   @Override
    public Collection<Organization> getExcludedProviders() {
        return excludedProviders==null?Collections.<Organization>emptySet():excludedProviders;
    }

   @Override
    public void setExcludedProviders(final Collection<Organization> excludedProviders) {
        // No cache is cleared because none of the derived views reads excluded providers.
        this.excludedProviders = excludedProviders;
    }

    @Override
    public List<Organization> getSpreadProviders() {
        return spreadProviders==null?Collections.<Organization>emptyList():spreadProviders;
    }

    @Override
    public void setSpreadProviders(final List<Organization> spreadProviders) {
        // Clears allOrderProviders and allProviders, the only views that include spread providers.
        this.spreadProviders = spreadProviders;
        allOrderProviders = null;
        allProviders = null;
    }
    
    @Override
    public Set<Integer> getRandomLogic() {
        return randomLogic==null?Collections.<Integer>emptySet():randomLogic;
    }

    @Override
    public void setRandomLogic(final Set<Integer> randomLogic) {
        this.randomLogic = randomLogic;
    }

    List<Organization> allOrderProviders;
    
    // spread providers first, then hidden providers, then the remaining order providers
    @Override
    public List<Organization> getAllOrderProviders() {
        // Example: spread [A], hidden [B, A] and order [C, B] give [A, B, C]. The spread list is
        // added as is, without removing duplicates, while hidden and order providers are appended
        // only if they are not already in the list.
        if(allOrderProviders==null) {
            List<Organization> spreadProvidersRFS = getSpreadProviders();
            List<Organization> hiddenProviders = getHiddenProviders();
            List<Organization> orderProvidersRFS = getOrderProviders();
            
            
            ArrayList<Organization> list = new ArrayList<Organization>(spreadProvidersRFS.size()+hiddenProviders.size()+orderProvidersRFS.size());
            
            if(!spreadProvidersRFS.isEmpty()) {                
                list.addAll(spreadProvidersRFS);
            }

            if(!hiddenProviders.isEmpty()) {                
                for(Organization org:hiddenProviders) {
                    if(!list.contains(org)) {
                        list.add(org);
                    }
                }
            }
            
            for(Organization org:orderProvidersRFS) {
                if(!list.contains(org)) {
                    list.add(org);
                }
            }
            allOrderProviders = Collections.unmodifiableList(list);
        }
        return allOrderProviders;
    }
    
    Set<Organization> allProviders;
    
    @Override
    public Set<Organization> getAllProviders() {
        // The union of price, order, spread and hidden providers, with duplicates collapsed.
        // Hidden providers are included here, unlike in getAllPriceProviders, and excluded
        // providers are not removed.
        if(allProviders==null) {
            List<Organization> spreadProvidersRFS = getSpreadProviders();
            List<Organization> orderProvidersRFS = getOrderProviders();
            List<Organization> hiddenProvidersRFS = getHiddenProviders();
            Collection<Organization> priceProviders = getPriceProviders();
            
            HashSet<Organization> set = new HashSet<Organization>(spreadProvidersRFS.size()+orderProvidersRFS.size()+priceProviders.size());
            set.addAll(priceProviders);
            set.addAll(orderProvidersRFS);
            set.addAll(spreadProvidersRFS);
            set.addAll(hiddenProvidersRFS);
            allProviders = Collections.unmodifiableSet(set);
        }
        return allProviders;
    }
    
    Set<Organization> allPriceProviders;
    
    /* 
     * All price providers except the hidden providers.
     */

    @Override
    public Set<Organization> getAllPriceProviders() {
        
        // Example: price providers {A, B, C} with hidden [B] give {A, C}. The result stays cached
        // until setPriceProviders, setHiddenProviders or resetTransients clears it.
        if(allPriceProviders==null) {
            HashSet<Organization> set =new HashSet<Organization>();
            Collection<Organization> priceProviders = getPriceProviders(); 
            List<Organization> hiddenProviders = getHiddenProviders();
            set.addAll(priceProviders);
            set.removeAll(hiddenProviders);
            
            allPriceProviders = Collections.unmodifiableSet(set);
            
        }
        
        return allPriceProviders;
    }

	
    @Override
    public boolean isEspExternalPricingEnabled() {
        // The result comes from pricingSource, being true when the source is non-null and not
        // empty; the field written by setEspExternalPricingEnabled is not read here.
        boolean isExternalPricingEnabled = pricingSource!=null && !"".equals(pricingSource);
        return isExternalPricingEnabled;
    }


    @Override
    public void setEspExternalPricingEnabled(
            boolean espExternalPricingEnabled) {
        this.espExternalPricingEnabled = espExternalPricingEnabled;
        
    }


    @Override
    public boolean isRfsExternalPricingEnabled() {
        // Unlike the ESP check, this returns the stored flag directly.
        return this.rfsExternalPricingEnabled;
    }


    @Override
    public void setRfsExternalPricingEnabled(boolean rfsExternalPricingEnabled) {
        this.rfsExternalPricingEnabled = rfsExternalPricingEnabled;        
    }


    @Override
    public void setPricingSource(String pricingSource) {
        this.pricingSource = pricingSource;
        
    }


    @Override
    public String getPricingSource() {
        return this.pricingSource;
    }
}
