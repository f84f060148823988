package com.galtaren.finance.varAnalysis;

import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;
import com.galtaren.finance.pricing.PricingResultSet;
import com.galtaren.util.Factory;

/**
 * Factory that creates instances of VaRAnalysis and VaRAnalysisResult.
 */
public class VaRAnalysisFactory extends Factory {
	/** Singleton instance of VaRAnalysisFactory */
	protected static VaRAnalysisFactory current = new VaRAnalysisFactory();

	/**
	 * Constructor for VaRAnalysisFactory.
	 */
	protected VaRAnalysisFactory() {
		super();
	}

	/**
	 * Creates a new instance of VaRAnalysis.
	 */
	protected VaRAnalysis _newVaRAnalysis() {
		return new VaRAnalysisC();
	}

	protected VaRAnalysis _newVaRAnalysis(PricingResultSet aPricingResultSet) {
		return new VaRAnalysisC(aPricingResultSet);
	}
	
	/**
	 * Creates a new instance of VaRAnalysisResult.
	 */
	protected VaRAnalysisResult _newVaRAnalysisResult() {
		return new VaRAnalysisResultC();
	}

	/**
	 * Creates a new instance of VaRAnalysisResult with the specified BucketIdentifier.
	 */
	protected VaRAnalysisResult _newVaRAnalysisResult(AggregationBucketIdentifier anAggregationBucketIdentifer) {
		return new VaRAnalysisResultC(anAggregationBucketIdentifer);
	}

	/**
	 * Creates a new instance of VaRAnalysis.
	 */
	public static VaRAnalysis newVaRAnalysis() {
		return current._newVaRAnalysis();
	}

	/**
	 * The returned analysis already holds the result set, with an empty cache.
	 */
	public static VaRAnalysis newVaRAnalysis(PricingResultSet aPricingResultSet) {
		return current._newVaRAnalysis(aPricingResultSet);
	}

	/**
	 * Creates a new instance of VaRAnalysisResult.
	 */
	public static VaRAnalysisResult newVaRAnalysisResult() {
		return current._newVaRAnalysisResult();
	}
	
	/**
	 * Creates a new instance of VaRAnalysisResult with the specified BucketIdentifier.
	 */
	public static VaRAnalysisResult newVaRAnalysisResult(AggregationBucketIdentifier anAggregationBucketIdentifer) {
		return current._newVaRAnalysisResult(anAggregationBucketIdentifer);
	}

}
