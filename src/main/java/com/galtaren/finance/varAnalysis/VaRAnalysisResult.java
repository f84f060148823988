package com.galtaren.finance.varAnalysis;

import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;

/**
 * Interface for objects that wrap the VaR result for a particular bucket.
 */

public interface VaRAnalysisResult {

	/**
	 * Method that returns the AggregationBucketIdentifier that identifies the bucket for
	 * which this result is valid.
	 * @return AggregationBucketIdentifier the bucket identifier
	 */
	public AggregationBucketIdentifier getAggregationBucketIdentifier();

	/**
	 * Number of distinct pricing results merged into this bucket; above 1 means a diversification
	 * benefit is computed.
	 */
	public int getAtomicBucketCount();

	/**
	 * Sum of each contributor's standalone VaR; stays zero when only one contributor exists.
	 */
	public double getAtomicVaRSum();

	/**
	 * Atomic VaR sum minus the combined VaR.
	 */
	public double getDiversificationBenefit();

	public double getMtm();

	/**
	 * Base value against which scenario P&L, VaR fraction and worst-case loss are measured.
	 */
	public double getRiskMtm();
	
	

	/**
	 * Method that returns the VaR result for the corresponding bucket identifier.
	 * @return double the value of VaR
	 */
	public double getVaR();

	public double getVaRFraction();

	public double getWorstCaseLoss();

	public double getWorstCaseLossFraction();

	/**
	 * Lowest scenario value seen, as a mark-to-market level rather than a difference.
	 */
	public double getWorstCaseMtm();

	public boolean hasDiversificationBenefit();

	public void setAggregationBucketIdentifier(AggregationBucketIdentifier newAggregationBucketIdentifier);

	public void setAtomicBucketCount(int count);

	public void setAtomicVaRSum(double sum);

	public void setMtm(double value);

	public void setRiskMtm(double value);
	
	public void setVaR(double value);

	public void setWorstCaseMtm(double value);

}
