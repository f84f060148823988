package com.galtaren.finance.pricing;

import com.galtaren.finance.scenario.ScenarioBatch;

/**
 * The Interface ScenarioBatchPricingSession.
 */
public interface ScenarioBatchPricingSession extends AggregatingPricingSession {

	/**
	 * Returns the scenario batch
	 * 
	 * @return the ScenarioBatch
	 */
	ScenarioBatch getScenarioBatch();
	
	/**
	 * Sets the scenario batch.
	 *
	 * @param scenarioBatch the new scenario batch
	 */
	void setScenarioBatch(ScenarioBatch scenarioBatch);
}
