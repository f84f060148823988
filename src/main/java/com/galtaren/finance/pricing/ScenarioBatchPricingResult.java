package com.galtaren.finance.pricing;

/**
 * The Interface ScenarioBatchPricingResult.
 * <p>
 * Holds the results of repricing under a set of scenarios and stores the PV
 * under each scenario.
 *
 */
public interface ScenarioBatchPricingResult extends AggregatedPricingResult {
	/**
	 * Adds a PV result to the accumulated result of the given scenario.
	 * 
	 * @param result the result
	 * @param scenarioNumber the scenario number
	 * @return whether the result was added
	 */
	boolean addResult(double result, int scenarioNumber);
	
	/**
	 * Returns the mark-to-market value
	 * 
	 * @return the mtm value
	 */
	double getMtmValue();
	
	/**
	 * Returns the number of scenarios
	 * 
	 * @return the number of scenarios
	 */
	int getNumberOfScenarios();
	
	/**
	 * Returns the risk mtm value
	 * 
	 * @return the risk mtm value
	 */
	double getRiskMtmValue();
	
	/**
	 * Returns the result for the indexed scenario
	 * 
	 * @param scenarioNumber the scenario number
	 * @return the scenario result
	 */
	double getScenarioResult(int scenarioNumber);
	
	/**
	 * Returns the scenario results
	 * 
	 * @return the scenario results
	 */
	double[] getScenarioResults();
	
	/**
	 * Initializes the scenario results
	 * 
	 * @param numberOfScenarios the number of scenarios
	 */
	void initializeScenarioResults(int numberOfScenarios);
	
	/**
	 * Sets the mark-to-market value.
	 *
	 * @param aValue the new MTM value
	 */
	void setMtmValue(double aValue);
	
	/**
	 * Sets the risk mark-to-market value.
	 *
	 * @param aRiskMtmValue the new risk MTM value
	 */
	void setRiskMtmValue(double aRiskMtmValue);
}
