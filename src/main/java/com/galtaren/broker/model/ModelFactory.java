/*
 * A central factory for broker model objects. Each method returns a new instance of the matching
 * implementation class, typed as its interface, so callers such as ExecutionRuleConditionC depend
 * only on the interfaces. One factory is created when the class loads and is reached through
 * getInstance. The private constructor stops other instances from being made outside the class.
 */
package com.galtaren.broker.model;

import com.galtaren.primebroker.PrimeBrokerOrganizationFunction;
import com.galtaren.primebroker.PrimeBrokerOrganizationFunctionC;
import com.galtaren.util.Factory;

/**
 * Custom Model Factory class
 */
public class ModelFactory extends Factory {

	/**
	 * Assigned once in the static block when the class loads, before any getInstance call can run,
	 * so getInstance does not return null.
	 */
	protected static ModelFactory current;
	static {
		current = new ModelFactory();
	}

	private ModelFactory() {
		super();
	}

	public static ModelFactory getInstance() {
		return current;
	}

	public BrokerOrganizationFunction newBrokerOrganizationFunction() {
		return new BrokerOrganizationFunctionC();
	}

	public PrimeBrokerOrganizationFunction newPrimeBrokerOrganizationFunction() {
		return new PrimeBrokerOrganizationFunctionC();
	}	
	public Stream newStream() {
		return new StreamC();
	}

	public Product newProduct() {
		return new ProductC();
	}

	public Configuration newConfiguration() {
		return new ConfigurationC();
	}

	public Tier newTier() {
		return new TierC();
	}

	public Spread newSpread() {
		return new SpreadC();
	}

	public ExecutionRule newExecutionRule() {
		return new ExecutionRuleC();
	}

	/**
	 * Used by ExecutionRuleConditionC.persistableCopy to start each copy from a fresh condition
	 * with constructor defaults.
	 */
	public ExecutionRuleCondition newExecutionRuleCondition() {
		return new ExecutionRuleConditionC();
	}

	public RateFilterDefinition newRateFilterDefination() {
		return new RateFilterDefinitionC();
	}

	public SingleProviderRateFilterParams newSingleProviderRateFilterParams() {
		return new SingleProviderRateFilterParamsC();
	}

	public MultiProviderRateFilterParams newMultiProviderRateFilterParams() {
		return new MultiProviderRateFilterParamsC();
	}

	public MultiProviderRateFilterCcyPairParams newMultiProviderRateFilterCcyPairParams() {
		return new MultiProviderRateFilterCcyPairParamsC();
	}

	public SingleProviderRateFilterCcyPairParams newSingleProviderRateFilterCcyPairParams() {
		return new SingleProviderRateFilterCcyPairParamsC();
	}

	public QuoteDistributionManager newQuoteDistributionManager() {
		return new QuoteDistributionManagerC();
	}

	public StreamSchedule newStreamSchedule() {
		return new StreamScheduleC();
	}

	/**
	 * Despite the get prefix, each call builds a new TODCutoffTimingC, like the new-prefixed
	 * methods.
	 */
	public TODCutoffTiming getTODCutoffTiming() {
		return new TODCutoffTimingC();
	}

	/**
	 * Called by the lazy parameter getters in ExecutionRuleConditionC; each call returns a
	 * separate object.
	 */
	public ExecutionMethodParameters newExecutionMethodParameters() {
		return new ExecutionMethodParametersC();
	}
	
	public ExecutionPricingParameters newExecutionPricingParameters() {
		return new ExecutionPricingParametersC();
	}
}
