package com.galtaren.finance.varAnalysis;

import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;

/**
 * Concrete implementation of VaRAnalysisResult interface
 */

public class VaRAnalysisResultC implements VaRAnalysisResult {

	private double var = 0.;
	private double mtm = 0.;
	private double riskMtm = 0.;
	private double worstCaseMtm = 0.;
	private AggregationBucketIdentifier aggregationBucketIdentifier;
	private double atomicVaRSum = 0.;
	private int atomicBucketCount = 0;

	/**
	 *  Default constructor, creates an VaRAnalysisResultC object with no AggregationBucketIdentifier.
	 */
	public VaRAnalysisResultC() {
		super();
	}

	/**
	 * Constructor takes an AggregationBucketIdentifier as attribute.
	 */
	public VaRAnalysisResultC(AggregationBucketIdentifier anAggregationBucketIdentifer) {
		this();
		aggregationBucketIdentifier = anAggregationBucketIdentifer;
	}
	
	
	/**
	 * Returns the aggregationBucketIdentifier.
	 * @return 	AggregationBucketIdentifier
	 */
	public AggregationBucketIdentifier getAggregationBucketIdentifier() {
		return aggregationBucketIdentifier;
	}
	
	public int getAtomicBucketCount() {
		return atomicBucketCount;
	}

	public double getAtomicVaRSum() {
		return atomicVaRSum;
	}

	/**
	 * Meaningful only when hasDiversificationBenefit is true; otherwise the sum is zero and this
	 * is minus the VaR.
	 */
	public double getDiversificationBenefit() {
		return this.getAtomicVaRSum() - this.getVaR();
	}
	
	public double getMtm() {
		return mtm;
	}

	public double getRiskMtm() {
		return riskMtm;
	}

	/**
	 * Returns the VaR value calculated (with standard interpolation) from SortedDifferenceArray at a specific
	 * ConfidenceLevel.		
	 * @return double
	 */
	public double getVaR() {
		return var;
	}
	
	public double getVaRFraction() {
		// Divides by the risk mark-to-market, so a zero value gives infinity or NaN rather than an
		// exception.
		return this.getVaR()/this.getRiskMtm();
	}
	
	public double getWorstCaseLoss() {
		// Normally zero or negative, since the worst scenario is at or below the risk base unless
		// every scenario gains.
		return this.getWorstCaseMtm() - this.getRiskMtm();
	}

	public double getWorstCaseLossFraction() {
		return this.getWorstCaseLoss()/this.getRiskMtm();
	}
	
	/**
	 * Returns the worstCaseMtm.
	 * @return double
	 */
	public double getWorstCaseMtm() {
		return worstCaseMtm;
	}

	public boolean hasDiversificationBenefit() {
		// Depends only on the count of contributors, not on whether the benefit is positive.
		return (atomicBucketCount > 1);
	}
	
	/**
	 * Sets the aggregationBucketIdentifier.
	 * @param newAggregationBucketIdentifier The aggregationBucketIdentifier to
	 * set
	 */
	public void setAggregationBucketIdentifier(AggregationBucketIdentifier newAggregationBucketIdentifier) {
		this.aggregationBucketIdentifier = newAggregationBucketIdentifier;
	}

	public void setAtomicBucketCount(int count) {
		this.atomicBucketCount = count;
	}

	public void setAtomicVaRSum(double sum) {
		this.atomicVaRSum = sum;
	}
	
	public void setMtm(double value) {
		this.mtm = value;
	}
	
	public void setRiskMtm(double value) {
		this.riskMtm = value;
	}
	
	/**
	 * Sets the VaR value.
	 * @param VaR
	 */
	public void setVaR(double VaR) {
		this.var = VaR;
	}
	
	/**
	 * Sets the worstCaseMtm.
	 * @param worstCaseMtm The worstCase to set
	 */
	public void setWorstCaseMtm(double worstCaseMtm) {
		this.worstCaseMtm = worstCaseMtm;
	}

}
