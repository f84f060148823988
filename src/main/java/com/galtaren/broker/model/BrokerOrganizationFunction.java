/*
 * Declares the broker organization function: the broker's streams and default stream, on/off
 * switches for price making and order execution, disabled providers, execution rules, rate filter
 * definitions with one active definition, the adaptor configuration and the quote distribution
 * manager. Rate filtering hangs on the active definition: filter lists and filter resets come from
 * it. Streams can be looked up by name, with the default stream used for an empty name.
 */
package com.galtaren.broker.model;

import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.broker.filter.SingleProviderQuoteFilter;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationFunction;

import java.util.Collection;
import java.util.List;

/**
 * Interface for broker
 */
public interface BrokerOrganizationFunction extends OrganizationFunction {
    /**
     * Function name that BrokerOrganizationFunctionC passes to its superclass constructor.
     */
    String ORG_FUNC_NAME = "BROKER";
    
    /**
     * Returns collection of application streams.
     * @return Collection of application streams.
     */
    Collection<Stream> getStreams();
   
    void setStreams(Collection<Stream> newStreams);
    
    boolean isPriceMakingActive();
    void setPriceMakingActive(boolean isActive);
    
    boolean isOrderExecutionActive();
    void setOrderExecutionActive(boolean isActive);
    
    Collection<Organization> getDisabledProviders();
	void setDisabledProviders(Collection<Organization> providers);

	Collection<ExecutionRule> getExecutionRules();
    void setExecutionRules(Collection<ExecutionRule> executionRules);
    void removeExecutionRule(ExecutionRule executionRule);
    void addExecutionRule(ExecutionRule executionRule);
    void clearExecutionRules();
    
    /**
     * In BrokerOrganizationFunctionC this is true exactly when an active rate filter definition is
     * set.
     */
    public boolean isRateFilteringEnabled();
    public RateFilterDefinition getActiveRateFilterDefinition();
    public void setActiveRateFilterDefinition(RateFilterDefinition rateFilterDefinition);
    public Collection<RateFilterDefinition> getRateFilterDefinitions();
    public void setRateFilterDefinitions(Collection<RateFilterDefinition> rateFilterDefinitions);
    public void removeRateFilterDefinition(RateFilterDefinition removeDefinition);
    public void addRateFilterDefinition(RateFilterDefinition addRateFilterDefinition);
    
    BrokerAdaptorConfiguration getConfiguration();
    void setConfiguration(BrokerAdaptorConfiguration config);
    
    Stream getDefaultStream();
    void setDefaultStream(Stream defaultStream);
  
    /**
     * In BrokerOrganizationFunctionC a null or blank name gives the default stream; otherwise the
     * first stream with that short name, or null if none matches.
     */
    Stream getStream(String streamName);
    
    /**
     * In BrokerOrganizationFunctionC both filter lists are empty when no definition is active.
     */
    public List<SingleProviderQuoteFilter<Quote, RateFilterDefinition>> getSingleProviderRateFilters();
    public List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> getMultiProviderRateFilters();
    
    QuoteDistributionManager getQuoteDistributionManager();
    
    /**
     * In BrokerOrganizationFunctionC both reset forms hand off to the active definition and do
     * nothing without one.
     */
    public void resetFilters();
    public void resetFilters(String ccyPair, String organization);
    
    String getDefaultVirtualServerName();
    void setDefaultVirtualServerName(String virtualServerName);
    
}
