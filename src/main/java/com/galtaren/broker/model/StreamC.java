/*
 * Implements Stream as a persisted entity whose references to other entities sit in EclipseLink
 * value holders, which let the persistence layer defer loading until getValue() is called. The
 * configuration and schedule collections are exposed through owned-collection wrappers that are
 * built on demand and cached in transient fields. resetTransients drops those wrappers, so the
 * next getter rebuilds them over the current holder contents. initTransients forces the holders
 * and caches the user's default dealing entity, and persistableCopy clones the stream with fresh
 * holders. Product lookup walks the configurations and applies each configuration's channel
 * override before falling back to its stream's ESP and RFS flags.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.taker.TakerOrganizationFunction;
import com.galtaren.transport.multicast.MulticastAddress;
import com.galtaren.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@ClassSerializer(name="strm")
public class StreamC extends NamedEntityC implements Stream {

    /**
     * The getters cast whatever getValue() returns, so each holder must contain a value of the
     * type its getter declares.
     */
    private ValueHolderInterface brokerOrganizationFunction = new ValueHolder();
    private ValueHolderInterface user = new ValueHolder();
    private ValueHolderInterface legalEntity = new ValueHolder();
    private ValueHolderInterface sefLegalEntity = new ValueHolder();
    private ValueHolderInterface streamSchedules = new ValueHolder();
    private boolean spreadPreserved = true;
    private boolean priceFixed = false;
    private boolean instantResponse = false;
    /**
     * Starts as an empty TreeSet, so a new stream has a sorted, non-null collection, and its
     * Configuration elements must be mutually comparable.
     */
    private ValueHolderInterface configurations =
        new ValueHolder(new TreeSet<Configuration>());
    
    private ValueHolderInterface multicastAddress = new ValueHolder();
    /**
     * Defaults are ESP on, RFS off and a request expiry of 0.
     */
    private boolean rfsEnabled = false;
    private boolean espEnabled = true;
    private long requestExpiry = 0;
    private long timeInForceInterval;
    private int quoteCacheSize;
    private long marketTimeInForceInterval;
    private long quotePublicationIntervalRFS;
    private long quotePublicationCheckIntervalRFS;
    private long quotePublicationInterval;
    private long quotePublicationCheckInterval;
    private Tenor maximumTenor;
    
    private boolean isStreamEnabled;
    
    /**
     * Wrappers built lazily over the holder collections; null means the wrapper is rebuilt on the
     * next access.
     */
    private transient OwnedEntityCollectionC oConfigurations;
    private transient OwnedEntityCollectionC oStreamSchedules;
    /**
     * Written in initTransients and read by getDefaultDealingEntity. Being volatile makes the
     * write visible to other threads without locking.
     */
    private transient volatile LegalEntity defaultDealingEntity;
    
    // display names (log name defaults to short name)
    private String logDisplayName;
    private String virtualServerName;
    
    private boolean includeDOProviders = true;
    /**
     * Held directly, not through a value holder like the broker function.
     */
    private TakerOrganizationFunction takerOrganizationFunction;
    
    /**
     * Also resets the maximum tenor's own transients, which setMaximumTenor relies on.
     */
    @Override
    public void resetTransients() {
        super.resetTransients();
        oConfigurations = null;
        oStreamSchedules = null;
        if (maximumTenor != null) {
            maximumTenor.resetTransients();
        }
    }

    public BrokerOrganizationFunction getBrokerOrganizationFunction() {
        return (BrokerOrganizationFunction)brokerOrganizationFunction.getValue();
    }

    public void setBrokerOrganizationFunction(BrokerOrganizationFunction brokerOrganizationFunction) {
        this.brokerOrganizationFunction.setValue(brokerOrganizationFunction);
    }

    public TakerOrganizationFunction getTakerOrganizationFunction() {
        return takerOrganizationFunction;
    }

    public void setTakerOrganizationFunction(
            TakerOrganizationFunction takerOrganizationFunction) {
        this.takerOrganizationFunction = takerOrganizationFunction;
    }
    
    /**
     * Besides the base owner, an owner that is a BrokerOrganizationFunction is also stored in its
     * holder, and that holder is what getOwner reports back.
     */
    public void setOwner(Entity e) {
        super.setOwner(e);
        if (e instanceof BrokerOrganizationFunction) {
            setBrokerOrganizationFunction((BrokerOrganizationFunction)e);
        }
    }
    
    /**
     * Reports the broker function, not the owner kept by the base class, so an owner of another
     * type passed to setOwner is not returned here.
     */
    public Entity getOwner() {
        return getBrokerOrganizationFunction();
    }

    public User getUser() {
        return (User)user.getValue();
    }

    public void setUser(User user) {
        this.user.setValue(user);
    }

    public MulticastAddress getMulticastAddress() {
        return (MulticastAddress)multicastAddress.getValue();
    }

    public void setMulticastAddress(MulticastAddress multicastAddress) {
        this.multicastAddress.setValue(multicastAddress);
    }

    public LegalEntity getLegalEntity() {
        return (LegalEntity) legalEntity.getValue();
    }

    /**
     * Null until initTransients has run with a user present.
     */
    public LegalEntity getDefaultDealingEntity() {
        return defaultDealingEntity;
    }
    
    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity.setValue(legalEntity);
    }

    /**
     * The wrapper is built with this stream passed in and stays cached until resetTransients
     * clears it.
     */
    public Collection<StreamSchedule> getStreamSchedules() {
        if (oStreamSchedules == null) {
            oStreamSchedules = new OwnedEntityCollectionC(this, (Collection)streamSchedules.getValue());
        }
        return oStreamSchedules;
    }
    
    /**
     * Clears and refills through the owned wrapper rather than replacing the holder's value; a
     * null argument leaves the collection empty.
     */
    public void setStreamSchedules(Collection<StreamSchedule> streamSchedules) {
        getStreamSchedules().clear();
        if (streamSchedules != null) {
            getStreamSchedules().addAll(streamSchedules);
        }
    }

    public boolean isStreamEnabled() {
        return isStreamEnabled;
    }
    
    public void setStreamEnabled(boolean streamEnabled) {
        this.isStreamEnabled = streamEnabled;
    }
    
    public boolean isSpreadPreserved() {
        return this.spreadPreserved;
    }
    
    public void setSpreadPreserved(boolean spreadPreserved) {
        this.spreadPreserved = spreadPreserved;
    }
    
    public boolean isPriceFixed() {
        return this.priceFixed;
    }
    
    public void setPriceFixed(boolean priceFixed) {
        this.priceFixed = priceFixed;
    }
    
    public Collection<Configuration> getConfigurations() {
        if (oConfigurations == null){
            oConfigurations = new OwnedEntityCollectionC(this, (Collection)configurations.getValue());
        }
        return oConfigurations;
    }
    
    /**
     * Uses the same clear-then-add pattern as setStreamSchedules, so every entry passes through
     * the owned wrapper.
     */
    public void setConfigurations(Collection<Configuration> configurations) {
        getConfigurations().clear();
        if (configurations != null) {
            getConfigurations().addAll(configurations);
        }
    }
    
    /**
     * Unlike getProduct, this includes inactive configurations. Products repeated across
     * configurations collapse to one by equals and hashCode, and the set is rebuilt on every call.
     */
    public Collection<Product> getProducts() {
        Collection<Product> products = new HashSet<Product>();
        for (Configuration configuration : getConfigurations()) {
            products.addAll(configuration.getProducts());
        }
        return products;
    }
    
    /**
     * Defaults to the ESP channel.
     */
    public Product getProduct(CurrencyPair ccyPair) {
        return getProduct(ccyPair, true);
    }
    
    /**
     * Checks configurations in collection order and returns the first product that qualifies. Its
     * configuration must be active, the configuration's product for the pair must exist and be
     * active, and the channel must allow the requested mode. For example, take two active
     * configurations where the first has channel override on and ESP off. An ESP request skips the
     * first and takes the second's product if that configuration or its stream allows ESP. Returns
     * null when nothing qualifies.
     */
    public Product getProduct(CurrencyPair ccyPair, boolean espProductRequested){
        Product product = null;
        for (Configuration configuration : getConfigurations()) {
            if (!configuration.isActive()) {
                continue;
            }
           Product queriedProduct = configuration.getProduct(ccyPair, espProductRequested);
           // Guarded so the message string is built only when debug logging is on.
           if (log.isDebugEnabled()) {
               log.debug(getClass() + ".getProduct: queriedProduct " + queriedProduct + ' ' + 
                       ccyPair + ' ' + getShortName() + ' ' + configuration.getShortName() + ' ' +
                       espProductRequested);
           }
           if (queriedProduct != null && queriedProduct.isActive()) {
               if (log.isDebugEnabled()) {
                   log.debug(getClass() + ".getProduct: queriedProduct " + queriedProduct + ' ' + 
                           ccyPair + ' ' + getShortName() + ' ' + 
                           espProductRequested + ' ' + espProductRequested + ' ' + 
                           isProductESPEnabled(queriedProduct) + ' ' + isProductRFSEnabled(queriedProduct));
               }
               if ((espProductRequested && isProductESPEnabled(queriedProduct)) || 
                       (!espProductRequested && isProductRFSEnabled(queriedProduct))) {
                   product = queriedProduct;
                   break;
               }
           }
        }
        return product;
    }
    
    public boolean isRFSEnabled() {
        return rfsEnabled;
    }

    public void setRFSEnabled(boolean rfsEnabled) {
        this.rfsEnabled = rfsEnabled;
    }

    public boolean isESPEnabled() {
        return espEnabled;
    }

    public void setESPEnabled(boolean espEnabled) {
        this.espEnabled = espEnabled;
    }

    public long getRequestExpiry() {
        return requestExpiry;
    }

    public void setRequestExpiry(long requestExpiry) {
        this.requestExpiry = requestExpiry;
    }

    public long getTimeInForceInterval() {
        return timeInForceInterval;
    }

    public void setTimeInForceInterval(long timeInForceInterval) {
        this.timeInForceInterval = timeInForceInterval;
    }

    public long getMarketTimeInForceInterval() {
        return marketTimeInForceInterval;
    }

    public void setMarketTimeInForceInterval(long marketTimeInForceInterval) {
        this.marketTimeInForceInterval = marketTimeInForceInterval;
    }

    public long getQuotePublicationInterval() {
        return quotePublicationInterval;
    }

    public void setQuotePublicationInterval(long quotePublicationInterval) {
        this.quotePublicationInterval = quotePublicationInterval;
    }

    public long getQuotePublicationIntervalRFS() {
        return quotePublicationIntervalRFS;
    }

    /**
     * @param quotePublicationIntervalRFS the quotePublicationIntervalRFS to set
     */
    public void setQuotePublicationIntervalRFS(long quotePublicationIntervalRFS) {
        this.quotePublicationIntervalRFS = quotePublicationIntervalRFS;
    }

    /**
     * @return the quotePublicationCheckIntervalRFS
     */
    public long getQuotePublicationCheckIntervalRFS() {
        return quotePublicationCheckIntervalRFS;
    }

    /**
     * @param quotePublicationCheckIntervalRFS the quotePublicationCheckIntervalRFS to set
     */
    public void setQuotePublicationCheckIntervalRFS(
            long quotePublicationCheckIntervalRFS) {
        this.quotePublicationCheckIntervalRFS = quotePublicationCheckIntervalRFS;
    }
    
    public void setLogDisplayName(String logDisplayName) {
        this.logDisplayName = logDisplayName;
    }
    
    public String getLogDisplayName() {
        return this.logDisplayName == null ? getShortName() : logDisplayName;
    }

    public void setVirtualServerName(String virtualServerName) {
        this.virtualServerName = virtualServerName;
    }
    
    public String getVirtualServerName() {
        return this.virtualServerName;
    }
    
    public long getQuotePublicationCheckInterval() {
        return quotePublicationCheckInterval;
    }

    public void setQuotePublicationCheckInterval(long quotePublicationCheckInterval) {
        this.quotePublicationCheckInterval = quotePublicationCheckInterval;
    }

    /**
     * Any non-zero interval, negative values included, enables the check; the field's default of 0
     * leaves it off.
     */
    public boolean isQuotePublicationCheckEnabled() {
        return quotePublicationCheckInterval != 0;
    }

    public Tenor getMaximumTenor() {
        return maximumTenor;
    }

    /**
     * resetTransients also discards the cached configuration and schedule wrappers, which are
     * rebuilt on the next access.
     */
    public void setMaximumTenor(Tenor maximumTenor) {
        this.maximumTenor = maximumTenor;
        resetTransients();
    }
    
    /**
     * Asks the product's own configuration. With channel override enabled, that configuration's
     * ESP flag decides; otherwise its stream's flag decides, and that stream need not be this one.
     */
    protected boolean isProductESPEnabled(Product product) {
        boolean espSupported = false;
        Configuration configuration = product.getConfiguration();
        if (configuration.isChannelOverrideEnabled()) {
            espSupported = configuration.isESPEnabled();
        } else {
            espSupported = configuration.getStream().isESPEnabled();
        }
        return espSupported;
    }
    
    /**
     * Mirrors isProductESPEnabled, using the RFS flags.
     */
    protected boolean isProductRFSEnabled(Product product) {
        boolean rfsSupported = false;
        Configuration configuration = product.getConfiguration();
        if (configuration.isChannelOverrideEnabled()) {
            rfsSupported = configuration.isRFSEnabled();
        } else {
            rfsSupported = configuration.getStream().isRFSEnabled();
        }
        return rfsSupported;
    }

    public int getQuoteCacheSize() {
        return quoteCacheSize;
    }

    public void setQuoteCacheSize(int quoteCacheSize) {
        this.quoteCacheSize = quoteCacheSize;
    }
    
    // Realize transients (ie., ValueHolder references) of this Stream.
    @Override
    public void initTransients() {
        super.initTransients();
        
        // Force ValueHolders to resolve.
        getBrokerOrganizationFunction();
        
        // The user's own transients are realized as well, before its default dealing entity is
        // read below.
        User usr = getUser();
        if (usr != null)
            usr.initTransients();
        
        getLegalEntity();
        getConfigurations();
        // Called only to load each configuration's products; the returned set is discarded. The
        // SEF legal entity, schedules and multicast address are not forced here and resolve on
        // first use.
        getProducts();
        
        // Cache the user's default dealing entity.
        if (usr!=null)
            defaultDealingEntity = getUser().getDefaultDealingEntity();
    }

    /***
     * Clone an instance - with the Value Holder objects created fresh;
     * configurations and multicast address start empty.
     * @return copy of this StreamC instance
     * @throws CloneNotSupportedException
     */
    public StreamC persistableCopy() throws CloneNotSupportedException {
        StreamC c = (StreamC) super.clone();
        // Each holder is new, so the copy never shares a holder object with the original, but it
        // carries the same referenced values. Calling getValue() here loads any holder on the
        // original that has not yet resolved.
        c.brokerOrganizationFunction = new ValueHolder(brokerOrganizationFunction.getValue());
        c.user = new ValueHolder(user.getValue());
        c.legalEntity = new ValueHolder(legalEntity.getValue());
        c.sefLegalEntity = new ValueHolder(sefLegalEntity.getValue());
        // The schedule collection object is handed over as it is, so both streams point at the
        // same collection.
        c.streamSchedules = new ValueHolder(streamSchedules.getValue());
        c.configurations = new ValueHolder(new TreeSet<Configuration>());
        c.multicastAddress = new ValueHolder();
        c.maximumTenor = null;
        if (maximumTenor != null) {
            // The tenor is rebuilt from its name rather than shared with the original.
            c.maximumTenor = new Tenor(maximumTenor.getName());
        }
        // The clone copied the wrapper fields, which still point at the original's collections;
        // clearing them makes the copy build wrappers over its own holders. This call also resets
        // the new tenor's transients.
        c.resetTransients();
        return c ;
    }

    public boolean isIncludeDOProviders() {
        return includeDOProviders;
    }
    
    public void setIncludeDOProviders(boolean addDOProviders) {
        this.includeDOProviders = addDOProviders;
    }

    public boolean isInstantResponse() {
        return instantResponse;
    }

    public void setInstantResponse(boolean instantResponse) {
        this.instantResponse = instantResponse;
    }
    
    public LegalEntity getSEFLegalEntity() {
        return (LegalEntity)sefLegalEntity.getValue();
    }

    public void setSEFLegalEntity(LegalEntity legalEntity) {
        this.sefLegalEntity.setValue(legalEntity);
    }
}
