package com.galtaren.finance.varAnalysis;

import com.galtaren.finance.aggregationRule.AggregationAttributeRule;
import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;
import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.pricing.PricingResultSet;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.finance.scenario.ScenarioBatch;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.time.IdcDate;

import java.util.List;

import org.eclipse.persistence.sessions.Session;

/**
 * Interface for objects that perform VaR analysis.
 * <p>
 * An instance of the class that implements this interface wraps the result of a single Monte Carlo 
 * revaluation (encapsulated as the PricingResultSet associated with that Monte Carlo revaluation).  
 * This object takes that result (supplied upon construction or with setPricingResultSet(...)) and 
 * uses that to do VaR (and related) calculations. 
 * <p> 
 * Once created, instances of this interface cache all calculation results.  Setting a different
 * pricing result set or confidence level discards the cached results.
 */

public interface VaRAnalysis {

	/**
	 * Defines the reporting aggregation.  The aggregation specified in this style of VaR analysis 
	 * is defined by the pricing result set (specifically the portfolio bucket identifier associated 
	 * the pricing session defined in the pricing result set).  This method returns without doing
	 * anything.
	 * @param bucketId bucket identifier defining the aggregation
	 */
	public void defineAggregation(AggregationBucketIdentifier bucketId);	
	
	/**
	 * Taken from the pricing session of the current pricing result set.
	 */
	public AggregationRule getAggregationRule();

	/**
	 * Fraction such as 0.99; must lie strictly between 0 and 1 for the VaR index to stay in range.
	 */
	public double getConfidenceLevel();

	public IdcDate getMarketDataEffectiveDate();

	public MarketDataSet getMarketDataSet();

	public PricingResultSet getPricingResultSet();

	public Currency getReportingCurrency();

	/**
	 * Returns the VaR analysis result for a particular bucket.
	 * @param bucketId identifies the bucket
	 * @return VaRAnalysisResult the VaR analysis result
	 */
	public VaRAnalysisResult getResultForBucket(AggregationBucketIdentifier bucketId);

	public RiskFactorSet getRiskFactorSet();

	public ScenarioBatch getScenarioBatch();

	public Session getSession();

	public StatisticalDataSet getStatisticalDataSet();
	
	/*
	 * VaR specific Utility APIs.
	 */

	public IdcDate getValuationDate();

	/**
	 * Returns each distinct attribute value once, over every result in the pricing result set.
	 */
	public List getValuesForRule(AggregationAttributeRule aggregationAttributeRule);

	/**
	 * Same as above but limited to results included in the given bucket.
	 */
	public List getValuesForRuleInBuckets(AggregationAttributeRule aggregationAttributeRule,
			AggregationBucketIdentifier aggregationBucketIdentifer);

	/**
	 * Changing the level discards all cached results; setting the same level keeps them.
	 */
	public void setConfidenceLevel(double level);

	/**
	 * Setting a different result set discards all cached results.
	 */
	public void setPricingResultSet(PricingResultSet resultSet);

	/**
	 * Stored only; the calculations do not depend on it.
	 */
	public void setSession(Session s);

}
