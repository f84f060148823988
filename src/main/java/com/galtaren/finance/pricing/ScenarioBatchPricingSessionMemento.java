package com.galtaren.finance.pricing;

import com.galtaren.finance.scenario.ScenarioBatch;

/**
 *
 * An interface representing a memento of a ScenarioBatchPricingSession
 *
 */
public interface ScenarioBatchPricingSessionMemento extends AggregatingPricingSessionMemento
{
/**
 *  getScenarioBatch
 *
 *  @return  the scenario batch associated with the ScenarioBatchPricingSession
 */
ScenarioBatch getScenarioBatch();
/**
 *  setScenarioBatch
 *
 *  @param newScenarioBatch the scenario batch to associate with the ScenarioBatchPricingSession
 */
void setScenarioBatch(ScenarioBatch newScenarioBatch);
}
