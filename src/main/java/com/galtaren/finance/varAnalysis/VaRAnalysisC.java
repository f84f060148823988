package com.galtaren.finance.varAnalysis;

import com.galtaren.finance.aggregationRule.AggregationAttributeRule;
import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;
import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.pricing.AggregatingPricingSession;
import com.galtaren.finance.pricing.PricingFactory;
import com.galtaren.finance.pricing.PricingResultSet;
import com.galtaren.finance.pricing.ScenarioBatchPricingResult;
import com.galtaren.finance.pricing.ScenarioBatchPricingSession;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.finance.scenario.HorizonScenarioBatch;
import com.galtaren.finance.scenario.ScenarioBatch;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.time.IdcDate;
import com.galtaren.util.FastQSortAlgorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.persistence.sessions.Session;

/**
 * Concrete implementation of a VaR analysis.
 * <p>
 * An instance of this class wraps the result of a single Monte Carlo revaluation (encapsulated as the 
 * PricingResultSet associated with that Monte Carlo revaluation).  This object takes that result 
 * (supplied upon construction or with setPricingResultSet(...)) and uses that to do VaR (and
 * related) calculations.
 * <p>
 * Once created, instances of this class cache all calculation results.  Setting a different
 * pricing result set or confidence level discards the cached results.
 */

public class VaRAnalysisC implements VaRAnalysis {
	
	/**
	 * Persistence session held for callers; no calculation here uses it.
	 */
	private Session session;	
	private PricingResultSet pricingResultSet;
	/**
	 * Starts at 0, which the VaR calculation cannot use, so a level must be set before results are
	 * requested.
	 */
	private double confidenceLevel = 0.;
	/**
	 * Cache of results keyed by bucket identifier, replaced whenever inputs change.
	 */
	private HashMap analysisResults;
	
	/**
	 * Default constructor for class.
	 */
	public VaRAnalysisC() {
		super();
		initialize();
	}
	
	/**
	 * Constructor
	 * @param aPricingResultSet present pricing result set
	 */
	public VaRAnalysisC(PricingResultSet aPricingResultSet) {
		this();
		setPricingResultSet(aPricingResultSet);
	}
	
	/**
	 * Internal method to cache a single result for a bucket and return it.
	 * @param bucketId a bucket identifier
	 * @return VaRAnalysisResult output VaR analysis result object
	 * 
	 */

	private VaRAnalysisResult cacheAnalysisResultForBucket(AggregationBucketIdentifier bucketId) {
		
		// find all contributing pricing results in PricingResultSet

		List resultsOfInterest = pricingResultsContributingToBucket(bucketId);
		// merge resultsOfInterest in a single pricing result object
		ScenarioBatchPricingResult totalPricingResult = createMergedPricingResultFrom(resultsOfInterest);
		// calculate VaR from merged pricing result
		VaRAnalysisResult analysisResult = createAnalysisResultFromPricingResult(totalPricingResult,
				resultsOfInterest);
		analysisResult.setAggregationBucketIdentifier(bucketId);
		// store VaRAnalysisResult
		analysisResults.put(bucketId, analysisResult);
		return analysisResult;

	}

	/**
	 *  Internal method to calculate Value at Risk
	 *  @param varValues the array of physical values used for VaR calculation.
	 *  @return the VaR value.
	 */
	private double calculateVaR(double[] varValues) {
		
		// The array must already be sorted ascending, so the largest losses sit at the low
		// indexes; an empty array fails below with an index error.
		int numberOfScenarios = varValues.length;

		// confidenceLevel of 0.99 leads to n'=(1-.99)*numberOfScenarios
		double nprime = (1 - confidenceLevel) * numberOfScenarios;

		// k is initialVaRPos, k+1 is nextVaRPos and r is difference between
		// n' and k
		int initialVaRPos = (int) nprime;
		int nextVaRPos;

		// make sure that k is the second to last element of array
		// so that k+1 doesn't try to access the last element+1 and get an
		// error

		if (initialVaRPos == numberOfScenarios - 1) {
			nextVaRPos = initialVaRPos;
		} else {
			nextVaRPos = initialVaRPos + 1;
		}
		// linear interpolation between k and k+1: x_k+(x_(k+1)-x_k)*r
		double var = (varValues[initialVaRPos] + (varValues[nextVaRPos] - varValues[initialVaRPos])
				* (nprime - initialVaRPos));

		// change sign of VaRLoss, so VaR is a positive number
		var = var * -1;

		// if VaR calculated has a negative value, set VaR=0
		if (var < 0) {
			var = 0;
		}
		return var;

	}

	/**
	 * Internal method to create a result that includes VaR and related data (this will generate a
	 * diversification analysis if the associated bucket contains components).
	 * @param pricingResult the mark-to-market resulting from revaluation
	 * @param contributingResults components of the pricing result
	 * @return VaRAnalysisResult the VaR analysis result
	 */
	private VaRAnalysisResult createAnalysisResultFromPricingResult(ScenarioBatchPricingResult pricingResult,
			List contributingResults) {
		
		double mtmValue = pricingResult.getMtmValue();
		double riskMtmValue = pricingResult.getRiskMtmValue();
		double worstCase = 0.;

		int numberOfScenarios = pricingResult.getNumberOfScenarios();

		//this array contains the P&L of each scenario relative to the risk
		//mark-to-market value.  This will be sorted and VaR calculated from it.
		double differenceArray[] = new double[numberOfScenarios];
		VaRAnalysisResult analysisResult = VaRAnalysisFactory.newVaRAnalysisResult(pricingResult
				.getAggregationBucketIdentifier());
		analysisResult.setAtomicBucketCount(contributingResults.size());
		analysisResult.setMtm(mtmValue);
		analysisResult.setRiskMtm(riskMtmValue);

		for (int scenarioIndex = 0; scenarioIndex < numberOfScenarios; scenarioIndex++) {
			// Each scenario's P&L is measured against the risk mark-to-market, not the plain
			// mark-to-market, so VaR and the worst case share that base.
			differenceArray[scenarioIndex] = pricingResult.getScenarioResult(scenarioIndex) - riskMtmValue;
			if (scenarioIndex == 0) {
				worstCase = differenceArray[scenarioIndex];
			} else {
				worstCase = Math.min(worstCase, differenceArray[scenarioIndex]);
			}
		}
		// The worst case is taken before sorting; after the sort it would equal element 0 as well,
		// so the loop minimum and the sort must agree.
		new FastQSortAlgorithm().sort(differenceArray);
		analysisResult.setVaR(calculateVaR(differenceArray));
		// Stored as a mark-to-market level again by adding back the risk value that was subtracted
		// per scenario.
		analysisResult.setWorstCaseMtm(worstCase + riskMtmValue);
		// For a composite bucket, the atomic VaR sum is built by asking for each contributor's own
		// result, which computes and caches it as a side effect; the difference to the combined
		// VaR is the diversification benefit.
		if (analysisResult.getAtomicBucketCount() > 1) {
			ListIterator bucketIterator = contributingResults.listIterator();
			while (bucketIterator.hasNext()) {
				analysisResult.setAtomicVaRSum(analysisResult.getAtomicVaRSum()
						+ this.getResultForBucket(((ScenarioBatchPricingResult) bucketIterator.next())
								.getAggregationBucketIdentifier()).getVaR());
			}
		}
		return analysisResult;

	}

	/**
	 * Internal method to combine pricing results by summing the P&L for each scenario, creating a
	 * virtual pricing result to allow for resummation of contributions.
	 * @param pricingResults the collection of PricingResults to be merged.
	 * @return ScenarioBatchPricingResult the merged pricing result.
	 */

	private ScenarioBatchPricingResult createMergedPricingResultFrom(List pricingResults) {
		ScenarioBatchPricingResult mergedPricingResult;

		// Takes the scenario count from the first result, so an empty list throws here, and all
		// results are assumed to have the same count.
		int numberOfScenarios = ((ScenarioBatchPricingResult) pricingResults.listIterator().next())
				.getNumberOfScenarios();

		ListIterator resultsIterator = pricingResults.listIterator();

		// A single contributor is returned as is rather than copied, so the bucket's result is
		// built directly on that pricing result.
		if (pricingResults.size() == 1) {
			mergedPricingResult = ((ScenarioBatchPricingResult) resultsIterator.next());
		} else {
			mergedPricingResult = PricingFactory.newScenarioBatchPricingResult(numberOfScenarios);
			while (resultsIterator.hasNext()) {
				ScenarioBatchPricingResult pricingResult = (ScenarioBatchPricingResult) resultsIterator.next();
				mergedPricingResult.setMtmValue(mergedPricingResult.getMtmValue() + pricingResult.getMtmValue());
				mergedPricingResult.setRiskMtmValue(mergedPricingResult.getRiskMtmValue()
						+ pricingResult.getRiskMtmValue());
				for (int scenarioIndex = 0; scenarioIndex < numberOfScenarios; scenarioIndex++) {
					// The new result starts empty and each contributor's scenario value is added
					// into the same index, giving summed P&L per scenario.
					mergedPricingResult.addResult(pricingResult.getScenarioResult(scenarioIndex), scenarioIndex);
				}
			}

		}
		return mergedPricingResult;

	}

	/**
	 * Intentionally empty: the aggregation comes from the pricing session of the pricing result
	 * set.
	 */
	public void defineAggregation(AggregationBucketIdentifier bucketId) {
	}

	public AggregationRule getAggregationRule() {
		// All these accessors cast the pricing session to a specific session type and fail with a
		// cast error if another kind is set; they also fail if no pricing result set is set.
		return ((ScenarioBatchPricingSession)pricingResultSet.getPricingSession()).getAggregationRule();
	}
	
	public double getConfidenceLevel() {
		return confidenceLevel;
	}

	public IdcDate getMarketDataEffectiveDate() {
		return ((ScenarioBatchPricingSession)pricingResultSet.getPricingSession()).getScenarioBatch().getMarketDataEffectiveDate();
	}

	public MarketDataSet getMarketDataSet() {
		return pricingResultSet.getPricingSession().getMarketDataSession().getMarketDataSet();
	}

	public PricingResultSet getPricingResultSet() {
		return pricingResultSet;
	}
	
	public Currency getReportingCurrency() {
		return ((AggregatingPricingSession)pricingResultSet.getPricingSession()).getValuationCurrency();
	}

	/**
	 * Method that returns the result of a calculation for a specific bucket.
	 * <p>
	 * Returns the cached result for the bucket, calculating and caching it on first request from
	 * the contributions of the Pricing Result Set to the specified bucket.
	 * @param bucketId identifies the bucket
	 * @return VaRAnalysisResult result object concrete instance of class implementing VaRAnalysisResult
	 */
	public VaRAnalysisResult getResultForBucket(AggregationBucketIdentifier bucketId) {

		VaRAnalysisResult result = null;
		// Cache lookup; results stay valid until the confidence level or pricing result set
		// changes, which replaces the map.
		if (analysisResults.containsKey(bucketId)) {
			result = (VaRAnalysisResult) analysisResults.get(bucketId);
		} else {
			result = cacheAnalysisResultForBucket(bucketId);
		}
		return result;
	}

	public RiskFactorSet getRiskFactorSet() {
		return ((ScenarioBatchPricingSession)pricingResultSet.getPricingSession()).getScenarioBatch().getMethodologyConfiguration().getRiskFactorSet();
	}

	public ScenarioBatch getScenarioBatch() {
		return ((ScenarioBatchPricingSession)pricingResultSet.getPricingSession()).getScenarioBatch();
	}

	public Session getSession() {
		return session;
	}

	public StatisticalDataSet getStatisticalDataSet() {
		// Also requires the scenario batch to be a horizon scenario batch.
		return ((HorizonScenarioBatch)((ScenarioBatchPricingSession) pricingResultSet.getPricingSession()).getScenarioBatch()).getStatisticalDataSet();
	}

	public IdcDate getValuationDate() {
		return pricingResultSet.getPricingSession().getValuationDate();
	}
	
	/**
	 * API that returns the possible values of this aggregation rule's related aggregation bucket identifier attribute.
	 * <p>
	 * Identifies the possible values for that attribute over all buckets in the result set.
	 * @param rule
	 * @return List list containing possible attribute values
	 * 
	 */
	public List getValuesForRule(AggregationAttributeRule rule) {
		
		ListIterator resultIterator = pricingResultSet.getPricingResults();

		// iterate over pricingResults, get related AggregationBucketIdentifierAttribute and add it
		// to values.

		HashSet values = new HashSet();
		AggregationBucketIdentifier tempBucketId;
		while (resultIterator.hasNext()) {
			tempBucketId = ((ScenarioBatchPricingResult) resultIterator.next()).getAggregationBucketIdentifier();
			values.add(rule.getRelatedAggregationBucketIdentifierAttribute(tempBucketId));
		}
		List answer = new ArrayList();
		answer.addAll(values);
		return answer;

	}
	
	/**
	 * api that returns possible values for this aggregation rule's related aggregation bucket
	 * identifier attribute over specified buckets
	 * @param rule aggretation rule
	 * @param bucketId aggregation bucket identifier identifier
	 * @return List list containing possible attribute values
	 */
	public List getValuesForRuleInBuckets(AggregationAttributeRule rule, AggregationBucketIdentifier bucketId) {
		
		ListIterator resultsIterator = pricingResultSet.getPricingResults();

		// limit resultsIterator to results that are included in bucketId
		ScenarioBatchPricingResult result;
		List resultsOfInterest = new ArrayList();

		while (resultsIterator.hasNext()) {
			result = ((ScenarioBatchPricingResult) resultsIterator.next());
			if (bucketId.includes(result.getAggregationBucketIdentifier())) {
				resultsOfInterest.add(result);
			}
		}

		// iterate over resultsOfInterest, get related AggregationBucketIdentifierAttribute and add
		// it to values
		HashSet values = new HashSet();
		AggregationBucketIdentifier tempBucketId;
		resultsIterator = resultsOfInterest.listIterator();
		while (resultsIterator.hasNext()) {
			tempBucketId = ((ScenarioBatchPricingResult) resultsIterator.next()).getAggregationBucketIdentifier();
			values.add(rule.getRelatedAggregationBucketIdentifierAttribute(tempBucketId));
		}
		List answer = new ArrayList();
		answer.addAll(values);
		return answer;
	}
	
	/**
	 * Internal method to initialize the object.
	 */
	private void initialize() {
		analysisResults = new HashMap();
	}
	
	/**
	 * Internal method to find all PricingResults in the instance PricingResultSet that contribute to
	 * the specified bucketId, returning these as a list.
	 * @param bucketId the bucket of interest
	 * @return List list containing all the contributing pricing results
	 */
	private List pricingResultsContributingToBucket(AggregationBucketIdentifier bucketId) {
		// A set is used so a result matched twice is counted once; the atomic bucket count then
		// reflects distinct contributors.
		HashSet contributingResults = new HashSet();
		ListIterator resultsIterator = pricingResultSet.getPricingResults();
		ScenarioBatchPricingResult pricingResult;
		while (resultsIterator.hasNext()) {
			pricingResult = (ScenarioBatchPricingResult) resultsIterator.next();
			if (bucketId.includes(pricingResult.getAggregationBucketIdentifier())) {
				contributingResults.add(pricingResult);
			}
		}
		List resultList = new ArrayList();
		resultList.addAll(contributingResults);
		return resultList;
	}
	
	public void setConfidenceLevel(double level) {
		// Only a real change clears the cache, so setting the same level again keeps computed
		// results.
		if (this.confidenceLevel != level) {
			confidenceLevel = level;
			initialize();
		}		
	}

	public void setPricingResultSet(PricingResultSet resultSet) {
		// Compared by reference: a different but equal result set still clears the cache.
		if (this.pricingResultSet != resultSet) {
			this.pricingResultSet = resultSet;
			initialize();
		}			
	}
	
	public void setSession(Session s) {
		this.session = s;		
	}
}
