package com.galtaren.finance.scenarioGenerator;

import com.galtaren.util.Factory;

import org.eclipse.persistence.sessions.Session;

/**
 * <FactorySummary>
 * ScenarioGeneratorFactory provides the mechanism to create the appropriate objects that are needed
 * by ScenarioGenerator, such as GenerationStatus instances and ScenarioGenerator instances.
 * </FactorySummary>
 */
public class ScenarioGeneratorFactory extends Factory {

/**
 * The actual instance of the factory.
 */
protected static ScenarioGeneratorFactory current = new ScenarioGeneratorFactory();
/**
 * Construct a factory.
 */
protected ScenarioGeneratorFactory() {

}
/**
 * _newGenerationStatus returns a new instance of GenerationStatusC;
 * GenerationStaus contains the status of the generation activity.
 *
 * @return a new instance of GenerationStatusC
 */
public GenerationStatus _newGenerationStatus () {

        // A status built without horizon and scenario totals.
        return new GenerationStatusC();
}
/**
 * _newGenerationStatus returns a new instance of GenerationStatusC.
 * GenerationStatus contains the status of the generation activity.
 *
 * @param numberOfHorizons the total number of Horizons that will be generated
 * @param numberOfScenarios the total number of Scenarios that will be generated
 *
 * return a new instance of GenerationStatusC
 */
public GenerationStatus _newGenerationStatus (int numberOfHorizons, int numberOfScenarios) {

        // The totals let the status report progress against the expected number of horizons and
        // scenarios per horizon.
        return new GenerationStatusC (numberOfHorizons, numberOfScenarios);

}
/**
 * _newScenarioGenerator returns a new instance of ScenarioGeneratorC;
 * the specific properties of the simulation are set by the setter methods.
 *
 * @return a ScenarioGeneratorC instance
 */
public ScenarioGenerator _newScenarioGenerator () {

        // A generator without a Session cannot read statistical data or save scenarios.
        return new ScenarioGeneratorC ();

}
/**
 * _newScenarioGenerator returns a new instance of ScenarioGeneratorC bound to the given Session.
 *
 * @param aSession the Session the ScenarioGeneratorC uses to access the database
 *
 * return a new instance of ScenarioGeneratorC
 */
public ScenarioGenerator _newScenarioGenerator (Session aSession) {

        return new ScenarioGeneratorC (aSession);

}
/**
 * newGenerationStatus returns a new instance of GenerationStatusC;
 * GenerationStaus contains the status of the generation activity.
 *
 * @return a new instance of GenerationStatusC
 */
public static GenerationStatus newGenerationStatus () {

        return current._newGenerationStatus();

}
/**
 * newGenerationStatus returns a new instance of GenerationStatusC.
 * GenerationStatus contains the status of the generation activity.
 *
 * @param numberOfHorizons the total number of Horizons that will be generated
 * @param numberOfScenarios the total number of Scenarios that will be generated
 *
 * return a new instance of GenerationStatusC
 */

public static GenerationStatus newGenerationStatus (int numberOfHorizons, int numberOfScenarios ) {

        return current._newGenerationStatus (numberOfHorizons, numberOfScenarios);

}
/**
 * newScenarioGenerator returns a new instance of ScenarioGeneratorC;
 * the specific properties of the simulation are set by the setter methods.
 *
 * @return a ScenarioGeneratorC instance
 */
public static ScenarioGenerator newScenarioGenerator () {

        return current._newScenarioGenerator();

}
/**
 * newScenarioGenerator returns a new instance of ScenarioGeneratorC bound to the given Session.
 *
 * @param aSession the Session the ScenarioGeneratorC uses to access the database
 *
 * return a new instance of ScenarioGeneratorC
 */
public static ScenarioGenerator newScenarioGenerator (Session aSession) {

        return current._newScenarioGenerator (aSession);

}
}
