/*
 * Declares the configuration of a price stream: the broker or taker function, user and legal
 * entities it belongs to, its schedules and configurations, its ESP and RFS switches, and the
 * timing and cache settings used when quotes are published. StreamC is the persisted
 * implementation, and persistableCopy returns that concrete type.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.taker.TakerOrganizationFunction;
import com.galtaren.transport.multicast.MulticastAddress;
import com.galtaren.user.User;

import java.util.Collection;

public interface Stream extends NamedEntity {

    BrokerOrganizationFunction getBrokerOrganizationFunction();

    void setBrokerOrganizationFunction(BrokerOrganizationFunction brokerOrganizationFunction);
    
    TakerOrganizationFunction getTakerOrganizationFunction();
    
    void setTakerOrganizationFunction(TakerOrganizationFunction takerOrganizationFunction);

    User getUser();

    void setUser(User user);

    LegalEntity getLegalEntity();

    void setLegalEntity(LegalEntity legalEntity);
    
    /**
     * A second legal entity, kept apart from getLegalEntity; StreamC stores it in its own holder.
     */
    LegalEntity getSEFLegalEntity();

    void setSEFLegalEntity(LegalEntity legalEntity);

    Collection<StreamSchedule> getStreamSchedules();

    void setStreamSchedules(Collection<StreamSchedule> streamSchedules);
    
    boolean isStreamEnabled();
    
    void setStreamEnabled(boolean streamEnabled);
    
    boolean isSpreadPreserved();
    
    void setSpreadPreserved(boolean spreadPreserved);
    
    boolean isPriceFixed();
    
    void setPriceFixed(boolean priceFixed);
    
    Collection<Configuration> getConfigurations();
    
    void setConfigurations(Collection<Configuration> configurations);
    
    Collection<Product> getProducts();
    
    /**
     * StreamC treats this as a request for the ESP product, the same as the two-argument form with
     * true.
     */
    Product getProduct(CurrencyPair ccyPair);
    
    /**
     * In StreamC, the first active product from an active configuration whose channel allows the
     * requested mode wins, and null comes back when none matches.
     */
    Product getProduct(CurrencyPair ccyPair, boolean espProductRequested);
    
    boolean isRFSEnabled();

    void setRFSEnabled(boolean rfsEnabled);

    /**
     * StreamC starts with ESP on and RFS off. A configuration with channel override enabled uses
     * its own flags instead of these.
     */
    boolean isESPEnabled();

    void setESPEnabled(boolean espEnabled);

    long getRequestExpiry();

    void setRequestExpiry(long requestExpiry);
    
    Tenor getMaximumTenor(); 

    void setMaximumTenor(Tenor tenor);

    long getTimeInForceInterval();

    void setTimeInForceInterval(long timeInForceInterval);

    long getMarketTimeInForceInterval();

    void setMarketTimeInForceInterval(long marketTimeInForceInterval);

    long getQuotePublicationInterval();

    void setQuotePublicationInterval(long quotePublicationInterval);
    
    long getQuotePublicationCheckInterval();

    void setQuotePublicationCheckInterval(long quotePublicationCheckInterval);
    
    /**
     * Has no setter: StreamC derives it from a non-zero check interval.
     */
    boolean isQuotePublicationCheckEnabled();
    
    void setQuoteCacheSize(int quoteCacheSize);
    
    int getQuoteCacheSize();
    
    MulticastAddress getMulticastAddress();

    void setMulticastAddress(MulticastAddress multicastAddress);
    
    /**
     * Read-only here. StreamC caches it from the user while realizing transients, so it is null
     * before that step.
     */
    LegalEntity getDefaultDealingEntity();

    StreamC persistableCopy() throws CloneNotSupportedException;

    /**
     * @return the quotePublicationIntervalRFS
     */
    long getQuotePublicationIntervalRFS();

    /**
     * @param quotePublicationIntervalRFS the quotePublicationIntervalRFS to set
     */
    void setQuotePublicationIntervalRFS(long quotePublicationIntervalRFS);

    /**
     * @return the quotePublicationCheckIntervalRFS
     */
    long getQuotePublicationCheckIntervalRFS();

    /**
     * @param quotePublicationCheckIntervalRFS the quotePublicationCheckIntervalRFS to set
     */
    void setQuotePublicationCheckIntervalRFS(
        long quotePublicationCheckIntervalRFS);
    
    /**
     * StreamC falls back to the short name when no log display name is set.
     */
    String getLogDisplayName();
    void setLogDisplayName(String logDisplayName);

    void setVirtualServerName(String virtualServerName);
    String getVirtualServerName();

    boolean isIncludeDOProviders();
    void setIncludeDOProviders(boolean addDOProviders);

    boolean isInstantResponse();
    
    void setInstantResponse(boolean instantResponse);
}
