package com.galtaren.broker.model;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Default implementation of {@link ExecutionRule}
 */
public class ExecutionRuleC extends NamedEntityC  implements ExecutionRule {

	/**
     * A collection of execution rule conditions belonging to the execution rule
     */
	private ValueHolderInterface executionRuleConditions = new ValueHolder(new TreeSet<>());
	/**
	 * A wrapper that tracks ownership over the persisted set. It is rebuilt lazily and dropped by
	 * resetTransients.
	 */
	private transient OwnedEntityCollectionC oExecutionRuleConditions;

	/**
	 * Lazily loaded through an EclipsePersistence value holder. The getter casts the value to
	 * BrokerOrganizationFunctionC.
	 */
	private ValueHolderInterface brokerOrganizationFunction = new ValueHolder();

	private ValueHolderInterface configuration = new ValueHolder();

	/** A map for efficiency with key as the currency pair */
    private transient Map<String,ExecutionRuleCondition> ccyPairRuleConditions;

    /** The default rule condition */
    private transient ExecutionRuleCondition defaultRuleCondition;

    /**
     * The transient caches start empty and are filled on first use.
     */
    public ExecutionRuleC() {
		this.oExecutionRuleConditions = null;
	    this.defaultRuleCondition = null;
	}

	@Override
	public void resetTransients() {
	        // The cache fields must be cleared together. Otherwise lookups after a reload would
	        // return conditions from the stale collection.
	        super.resetTransients();
	        this.oExecutionRuleConditions = null;
	        this.ccyPairRuleConditions = null;
	        this.defaultRuleCondition = null;
	}

    @Override
    public void initTransients() {
        super.initTransients();
        // Called for its side effect of rebuilding the owned wrapper after load.
        getExecutionRuleConditions(); // to recreate the ownedCollection
    }


    /**
     * @return the ruleConditions
     */
    @Override
	public Collection<ExecutionRuleCondition> getExecutionRuleConditions() {
		if (oExecutionRuleConditions == null) {
            // The underlying TreeSet orders conditions by their compareTo. The wrapper keeps the
            // owner link on each condition.
            oExecutionRuleConditions = new OwnedEntityCollectionC(this, 
                    (Collection) executionRuleConditions.getValue(), true);
        }
        return oExecutionRuleConditions;
	}


	/**
     * @param executionRuleConditions the execution rule conditions to set
     */
    @Override
	public void setExecutionRuleConditions(
    		Collection<ExecutionRuleCondition> executionRuleConditions) {
        // Passing null leaves the rule with no conditions. Changes made here clear
        // ccyPairRuleConditions and defaultRuleCondition, so earlier lookups are not reused.
        getExecutionRuleConditions().clear();
        clearRuleConditionCaches();
        if (executionRuleConditions != null) {
        	getExecutionRuleConditions().addAll(executionRuleConditions);
        }
    }


    /**
     * @param ruleCondition the execution rule condition to remove
     */
    @Override
	public void removeExecutionRuleCondition(
    		ExecutionRuleCondition ruleCondition) {
        if (ruleCondition != null) {
        	getExecutionRuleConditions().remove(ruleCondition);
        	clearRuleConditionCaches();
        }
    }


    /**
     * @param ruleCondition the execution rule condition to add
     */
    @Override
	public void addExecutionRuleCondition(ExecutionRuleCondition ruleCondition) {
        if (ruleCondition != null) {
        	// Remove first so that an equal condition already in the set is replaced
        	getExecutionRuleConditions().remove(ruleCondition);
        	// In a TreeSet, equality means compareTo returns 0. Adding without the removal would
        	// keep the old element.
        	getExecutionRuleConditions().add(ruleCondition);
        	clearRuleConditionCaches();
        }
    }


    @Override
	public void clearExecutionRuleConditions() {
        getExecutionRuleConditions().clear();
        clearRuleConditionCaches();
    }


    /**
     * @return the brokerOrganizationFunction
     */
    @Override
	public BrokerOrganizationFunction getBrokerOrganizationFunction() {
        // The cast fails if a different BrokerOrganizationFunction implementation was set.
        return (BrokerOrganizationFunctionC) brokerOrganizationFunction.getValue();
    }


    /**
     * @param brokerOrganizationFunction the brokerOrganizationFunction to set
     */
    @Override
	public void setBrokerOrganizationFunction(BrokerOrganizationFunction brokerOrganizationFunction) {
        this.brokerOrganizationFunction.setValue(brokerOrganizationFunction);
    }


	@Override
	public Configuration getConfiguration()
	{
		// The cast fails if a different Configuration implementation was set.
		return (ConfigurationC) configuration.getValue();
	}


	@Override
	public void setConfiguration(Configuration configuration)
	{
		this.configuration.setValue(configuration);
	}


	/**
	 * A cache from pair name to resolved condition. It is invalidated by resetTransients and
	 * whenever the rule conditions are changed through this rule.
	 */
	private Map<String,ExecutionRuleCondition> getCcyPairRuleConditions() {
	    if(null == ccyPairRuleConditions) {
	        ccyPairRuleConditions = new HashMap<String, ExecutionRuleCondition>(10);
	    }
	    return ccyPairRuleConditions;
	}


	private void clearRuleConditionCaches() {
	    this.ccyPairRuleConditions = null;
	    this.defaultRuleCondition = null;
	}


	/* (non-Javadoc)
	 * @see com.galtaren.broker.model.ExecutionRule#getExecutionRuleCondition(com.galtaren.finance.currency.CurrencyPair)
	 */
	@Override
	public ExecutionRuleCondition getExecutionRuleCondition(CurrencyPair ccyPair) {
	    // With a null pair there is nothing to key the cache on, so the method returns null.
	    if(null == ccyPair) {
	        return null;
	    }
	    ExecutionRuleCondition ruleCondition = getCcyPairRuleConditions().get(ccyPair.getName());
        if(null == ruleCondition){
            // Conditions are walked in TreeSet order, and the first one that matches by exact pair
            // name or by group membership wins. Sort order therefore decides priority between a
            // pair condition and a group condition.
            for(ExecutionRuleCondition condition : getExecutionRuleConditions()) {
                if(null != condition.getCurrencyPair()
                        && condition.getCurrencyPair().getName().equals(ccyPair.getName())) {
                    ruleCondition = condition;
                } else if(null != condition.getCurrencyPairGroup()
                        && condition.getCurrencyPairGroup().contains(ccyPair)) {
                    ruleCondition = condition;
                }
                if(null != ruleCondition) {
                    getCcyPairRuleConditions().put(ccyPair.getName(), condition);
                    return condition;
                }
            }
            // This may be null when no default condition exists. The null result is cached, but a
            // null hit still triggers the scan again.
            ruleCondition = getDefaultExecutionRuleCondition();
            getCcyPairRuleConditions().put(ccyPair.getName(), ruleCondition);
        }
        return ruleCondition;
	}


	/* (non-Javadoc)
	 * @see com.galtaren.broker.model.ExecutionRule#getDefaultExecutionRuleCondition()
	 */
	@Override
	public ExecutionRuleCondition getDefaultExecutionRuleCondition() {
	    // A default condition has neither a pair nor a group. The first such condition in sort
	    // order is cached.
	    if(null == defaultRuleCondition) {
	        for(ExecutionRuleCondition condition : getExecutionRuleConditions()) {
	            if(null == condition.getCurrencyPair() && null == condition.getCurrencyPairGroup()) {
	                defaultRuleCondition = condition;
	                break;
	            }
	        }
	    }
	    return defaultRuleCondition;
	}


	/*
	 * (non-Javadoc)
	 * @see com.galtaren.broker.model.ExecutionRule#persistableCopy()
	 */
	@Override
	public ExecutionRule persistableCopy() {
		// The copy does not carry over the configuration.
		ExecutionRule e = ModelFactory.getInstance().newExecutionRule();
        e.setBrokerOrganizationFunction(getBrokerOrganizationFunction());
        e.setNamespace(this.getNamespace());
        Collection<ExecutionRuleCondition> conditions = getExecutionRuleConditions();
        for (ExecutionRuleCondition condition : conditions) {
            // Each condition is copied by value and linked back to the new rule rather than to
            // this one.
            ExecutionRuleCondition c = condition.persistableCopy();
            e.addExecutionRuleCondition(c);
            c.setExecutionRule(e);
        }
	    return e;
	}
}
