package com.galtaren.finance.scenario;

import com.galtaren.util.Factory;

/**
 * Factory to generate Scenario data.
 */

public class ScenarioFactory extends Factory {

    /**
     * Only one instance of ScenarioFactory should be used.
     */
    protected static ScenarioFactory current = new ScenarioFactory();
/**
 * Constructor for ScenarioFactory
 */
protected ScenarioFactory() {
    super();
}
/**
 * Generate an instance of HorizonScenarioBatch.
 * 
 * 
 * @return com.galtaren.finance.scenario.HorizonScenarioBatch
 */
protected HorizonScenarioBatch _newHorizonScenarioBatch() {
    // Subclasses override these protected hooks to supply other implementations. The public static
    // methods stay the same.
    return new HorizonScenarioBatchC();
}
/**
 * Generate an instance of Scenario.
 * 
 * 
 * @return com.galtaren.finance.scenario.Scenario
 */
protected Scenario _newScenario() {
    return new ScenarioC();
}
/**
 * Generate an instance of ScenarioBatch.
 * 
 * 
 * @return com.galtaren.finance.scenario.ScenarioBatch
 */
protected ScenarioBatch _newScenarioBatch() {
    return new ScenarioBatchC();
}
/**
 * Generate an instance of HorizonScenarioBatch.
 * 
 * 
 * @return com.galtaren.finance.scenario.HorizonScenarioBatch
 */
public static HorizonScenarioBatch newHorizonScenarioBatch() {
    // Each call returns a new object and keeps no shared state.
    return current._newHorizonScenarioBatch();
}
/**
 * Generate an instance of Scenario.
 * 
 * 
 * @return com.galtaren.finance.scenario.Scenario
 */
public static Scenario newScenario() {
    return current._newScenario();
}
/**
 * Generate an instance of ScenarioBatch.
 * 
 * 
 * @return com.galtaren.finance.scenario.ScenarioBatch
 */
public static ScenarioBatch newScenarioBatch() {
    return current._newScenarioBatch();
}
}
