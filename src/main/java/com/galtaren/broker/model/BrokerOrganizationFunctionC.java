/*
 * Implements the broker organization function as a persistent entity whose collections and
 * references sit in value holders. Each collection is exposed through a lazily built
 * OwnedEntityCollectionC wrapper that resetTransients discards, while the configuration, default
 * stream and active rate filter definition are read straight from their holders. The active rate
 * filter definition decides whether filtering is on and supplies the filter lists and resets. Add
 * methods remove an equal element before adding, so an element is held once. Execution rules and
 * the active definition get a back-reference to this function when set.
 */
package com.galtaren.broker.model;

import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.broker.filter.SingleProviderQuoteFilter;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationFunctionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class BrokerOrganizationFunctionC extends OrganizationFunctionC implements BrokerOrganizationFunction {
    /**
     * Holders for persisted collections; code reaches them only through the wrapper getters below.
     */
    private ValueHolderInterface streams = new ValueHolder(new ArrayList());
    private ValueHolderInterface disabledProviders = new ValueHolder(new ArrayList());
    private ValueHolderInterface configuration = new ValueHolder();
    private boolean isPriceMakingActive = true;
    private boolean isOrderExecutionActive = true;
    /**
     * Transient wrappers, built on first getter call and cleared by resetTransients.
     */
    private transient OwnedEntityCollectionC oStreams;
    private transient OwnedEntityCollectionC oDisabledProviders;
    private ValueHolderInterface defaultStream = new ValueHolder();
    private String defaultVirtualServerName;
    
    private ValueHolderInterface executionRules = new ValueHolder(new ArrayList());
    private transient OwnedEntityCollectionC oExecutionRules;
    
    private ValueHolderInterface rateFilterDefinitions =  new ValueHolder(new ArrayList());
    private transient OwnedEntityCollectionC oRateFilterDefinitions;

    private ValueHolderInterface activeRateFilterDefinition =  new ValueHolder();
    
    /**
     * Created per instance at field initialization, which runs before the constructor body, so the
     * manager exists when the constructor links it back.
     */
    private QuoteDistributionManager quoteDistributionManager = ModelFactory.getInstance().newQuoteDistributionManager();
    
    public BrokerOrganizationFunctionC() {
        super(ORG_FUNC_NAME);
        // Gives the manager its back-reference to this function.
        quoteDistributionManager.setBrokerOrganizationFunction(this);
    }
    
    @Override
    public void resetTransients() {
        // Only collection wrappers are cleared; holder-backed single references need no
        // rebuilding.
        super.resetTransients();
        oStreams = null;
        oDisabledProviders = null;
        oExecutionRules = null;
        oRateFilterDefinitions = null;
    }
    
    @Override
    public Collection<Stream> getStreams() {
        if (oStreams == null) {
            oStreams = new OwnedEntityCollectionC(this, (Collection)streams.getValue());
        }
        return oStreams;
    }
    
    @Override
    public void setStreams(Collection<Stream> newStreams) {
        // There is no null check here, unlike setDisabledProviders, so newStreams must not be
        // null.
        getStreams().clear();
        getStreams().addAll(newStreams);
    }

    /**
     * @return the isPriceMakingActive
     */
    @Override
    public boolean isPriceMakingActive() {
        return isPriceMakingActive;
    }

    /**
     * @param isActive the isPriceMakingActive to set
     */
    @Override
    public void setPriceMakingActive(boolean isActive) {
        this.isPriceMakingActive = isActive;
    }

    /**
     * @return the isOrderExecutionActive
     */
    @Override
    public boolean isOrderExecutionActive() {
        return isOrderExecutionActive;
    }

    /**
     * @param isActive the isOrderExecutionActive to set
     */
    @Override
    public void setOrderExecutionActive(boolean isActive) {
        this.isOrderExecutionActive = isActive;
    }

    @Override
    public Collection<Organization> getDisabledProviders() {
        if ( oDisabledProviders == null ) {
            oDisabledProviders = new OwnedEntityCollectionC(this, (Collection) disabledProviders.getValue(), false);
        }
        return oDisabledProviders;
    }

    @Override
    public void setDisabledProviders(Collection<Organization> providers) {
        
        // Clears before adding, so a null argument leaves no providers disabled.
        getDisabledProviders().clear();
        if (providers != null) {
            getDisabledProviders().addAll(providers);
        }
    }

    @Override
    public Collection<ExecutionRule> getExecutionRules() {
        if ( this.oExecutionRules == null ) {
           oExecutionRules = new OwnedEntityCollectionC(this, (Collection)executionRules.getValue(), true);          
        }
        return oExecutionRules;
    }

    @Override
    public void setExecutionRules(Collection<ExecutionRule> executionRules) {
        getExecutionRules().clear();
        if ( executionRules != null ) {
            // Each rule gets its back-reference before it joins the collection, so every stored
            // rule points at this function.
            for( ExecutionRule rule : executionRules ) {
                rule.setBrokerOrganizationFunction(this);
            }
            getExecutionRules().addAll(executionRules);
        }
    }
    

    @Override
    public void removeExecutionRule(ExecutionRule executionRule) {
        if (executionRule != null ) {
            getExecutionRules().remove(executionRule);
        }
        
        
    }

    @Override
    public void addExecutionRule(ExecutionRule executionRule) {
        if (executionRule != null ) {
            // Removing an equal rule first means a re-added rule replaces the old copy instead of
            // appearing twice.
            getExecutionRules().remove(executionRule);
            executionRule.setBrokerOrganizationFunction(this);
            getExecutionRules().add(executionRule);
        }
    }

    @Override
    public void clearExecutionRules() {
        getExecutionRules().clear();
    }

    
	/**
	 * @return isRateFilteringEnabled
	 */
	@Override
	public boolean isRateFilteringEnabled() {
		// A null active definition turns filtering off, so setActiveRateFilterDefinition(null)
		// disables it.
		return getActiveRateFilterDefinition() != null;
	}

	@Override
    public RateFilterDefinition getActiveRateFilterDefinition() {
        return (RateFilterDefinition) activeRateFilterDefinition.getValue();
    }
 
	@Override
    public void setActiveRateFilterDefinition(RateFilterDefinition rateFilterDefinition) {
        if ( rateFilterDefinition != null ) {
            // Only the active definition gets a back-reference here; definitions added through
            // setRateFilterDefinitions or addRateFilterDefinition are stored as given.
            rateFilterDefinition.setBrokerOrganizationFunction(this);
        }
       
        activeRateFilterDefinition.setValue(rateFilterDefinition);
    }

	@Override
	public Collection<RateFilterDefinition> getRateFilterDefinitions() {
		if ( this.oRateFilterDefinitions == null ) {
			oRateFilterDefinitions = new OwnedEntityCollectionC(this, (Collection)this.rateFilterDefinitions.getValue(), true);          
		}
		return oRateFilterDefinitions;
	}

	@Override
	public void setRateFilterDefinitions(Collection<RateFilterDefinition> rateFilterDefinitions) {
        getRateFilterDefinitions().clear();
        if ( rateFilterDefinitions != null ) {
            getRateFilterDefinitions().addAll(rateFilterDefinitions);
        }
	}

	@Override
	public void removeRateFilterDefinition(RateFilterDefinition rateFilterDefinition) {
		if (rateFilterDefinition != null ) {
		    getRateFilterDefinitions().remove(rateFilterDefinition);
		}
	}

	@Override
	public void addRateFilterDefinition(RateFilterDefinition rateFilterDefinition) {
		if (rateFilterDefinition != null ) {
			// Remove then add keeps a single copy of an equal definition.
			getRateFilterDefinitions().remove(rateFilterDefinition);
			getRateFilterDefinitions().add(rateFilterDefinition);
		}
	}

	@Override
    public BrokerAdaptorConfiguration getConfiguration() {
        return (BrokerAdaptorConfiguration) configuration.getValue();
    }

	@Override
    public void setConfiguration(BrokerAdaptorConfiguration config) {
        configuration.setValue(config);
    }

    @Override
    public Stream getDefaultStream() {
        return (Stream) defaultStream.getValue();
    }

    @Override
    public void setDefaultStream(Stream defaultStream) {
        this.defaultStream.setValue(defaultStream);
    }

    @Override
    public Stream getStream(String name) {
        Stream stream = null;
        
        // A whitespace-only name such as "  " also selects the default stream.
        if ( name == null || name.trim().length() == 0 ) {
            stream = getDefaultStream();
        } else {
            // Linear scan where the first matching short name wins; with no match, stream stays
            // null.
            for ( Stream s : getStreams() ) {
                if ( name.equals(s.getShortName()) ) {
                    stream = s;
                    break;
                }
            }     
        }

        // The message is built only when debug logging is on, so lookups cost nothing extra
        // otherwise.
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".getStream ");
            sb.append("{ name = ").append(name);
            sb.append(", stream = ").append(stream);
            sb.append(" }");
            log.debug(sb.toString());
        }
                
        return stream;
    }
    
	@Override
	public List<SingleProviderQuoteFilter<Quote, RateFilterDefinition>> getSingleProviderRateFilters() {
	    RateFilterDefinition activeRateFilterDefinition = getActiveRateFilterDefinition();
	    // Returns an immutable empty list, not null, when no definition is active.
	    if ( !isRateFilteringEnabled() ) {
	        return Collections.emptyList();
	    }
	    return activeRateFilterDefinition.getSingleProviderRateFilters();
	}

	@Override
	public List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> getMultiProviderRateFilters() {
        RateFilterDefinition activeRateFilterDefinition = getActiveRateFilterDefinition();
        if ( !isRateFilteringEnabled() ) {
            return Collections.emptyList();
        }
		return activeRateFilterDefinition.getMultiProviderRateFilters();
	}
	
	@Override
	public QuoteDistributionManager getQuoteDistributionManager() {
	    return quoteDistributionManager;
	}

	@Override
	public void resetFilters() {
		RateFilterDefinition activeRateFilterDefinition = getActiveRateFilterDefinition();
		// Without an active definition there are no filters to reset, so this does nothing.
		if ( activeRateFilterDefinition != null ) {
		    activeRateFilterDefinition.resetFilters();
		}
	}
	
	@Override
	public void resetFilters(String ccyPair, String organization) {
	    RateFilterDefinition activeRateFilterDefinition = getActiveRateFilterDefinition();
        if ( activeRateFilterDefinition != null ) {
            activeRateFilterDefinition.resetFilters(ccyPair, organization);
        }

    }
	
	@Override
	public String getDefaultVirtualServerName() {
	    return defaultVirtualServerName;
	}
	
	@Override
	public void setDefaultVirtualServerName(String serverName) {
	    defaultVirtualServerName = serverName;
	}

	@Override
	public void initTransients() {
		super.initTransients();
		getDefaultStream();
		getStreams();
	}
	
}
