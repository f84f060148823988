/*
 * Builds the scenario engine's concrete objects behind the library's interface types: Monte Carlo
 * parameters and engines, zero and risk-neutral drift calculators, correlated random number
 * generators and internal risk factors. One instance is created in the static initializer and kept
 * in current. Each public static newX method forwards to the matching protected _newX instance
 * method on that instance, so a subclass that assigns current changes what every caller gets. Risk
 * factor creation works differently: it is static and picks its class directly from the
 * parameter's runtime type.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.util.Factory;

import java.util.Hashtable;

/**
 * Singleton factory to assure that all instantiations from this library
 * are from the local package.
 */
public class ScenarioEngineFactory extends Factory
{

    /**
     * Shared by every static creation method that delegates. It is set once when the class loads,
     * and because it is protected and not final, package code or a subclass can reassign it.
     */
    protected static ScenarioEngineFactory current;
    static
    {
        current = new ScenarioEngineFactory();
    }

    protected MonteCarloParameters _newMonteCarloParameters (DriftRateTypeTable table)
    {
        MonteCarloParametersC params = new MonteCarloParametersC();
        // The table is stored under the key "DriftRateTypeTable" in the parameter map, so readers
        // of these parameters must look it up under that exact name.
        params.put ("DriftRateTypeTable", table);
        return params;
    }

    protected MonteCarloScenarioEngine _newMonteCarloScenarioEngine (MonteCarloParameters config)
    throws ScenarioEngineException
    {
        MonteCarloScenarioEngineC engine = new MonteCarloScenarioEngineC();
        engine.setMonteCarloParameters(config);
        return engine;
    }

    /**
     * Same as the typed overload, but takes a raw Hashtable of settings and hands it to the
     * engine's Hashtable overload of setMonteCarloParameters.
     */
    protected MonteCarloScenarioEngine _newMonteCarloScenarioEngine
    (Hashtable config) throws ScenarioEngineException
    {
        MonteCarloScenarioEngineC engine = new MonteCarloScenarioEngineC();
        engine.setMonteCarloParameters(config);
        return engine;
    }

    protected MonteCarloScenarioEngine _newMonteCarloScenarioEngine()
    throws ScenarioEngineException
    {

        // Unlike the other two overloads, no parameters are applied to the engine here.
        MonteCarloScenarioEngineC engine = new MonteCarloScenarioEngineC();
        return engine;
    }

    protected DriftCalculator _newZeroDriftCalculator()
    {
        return new ZeroDriftCalculatorC();
    }

    protected DriftCalculator _newRiskNeutralDriftCalculator()
    {
        return new RiskNeutralDriftCalculatorC ();
    }

    protected CorrelatedRandomNumberGenerator 
        _newCorrelatedRandomNumberGenerator ()
    {
        return new CorrelatedRandomVectorGeneratorC();
    }

    /**
     * getInstance
     */
    public static ScenarioEngineFactory getInstance()
    {
        return current;
    }

    /**
     * newMonteCarloParameters
     */
    public static MonteCarloParameters newMonteCarloParameters
        (DriftRateTypeTable table)
    {
        return current._newMonteCarloParameters(table);
    }

    /**
     * newMonteCarloScenarioEngine
     */
    public static MonteCarloScenarioEngine newMonteCarloScenarioEngine
    (MonteCarloParameters configuration) throws ScenarioEngineException
    {
        MonteCarloScenarioEngine engine =
            current._newMonteCarloScenarioEngine(configuration);
        return engine;
    }

    /**
     * newMonteCarloScenarioEngine
     */
    public static MonteCarloScenarioEngine newMonteCarloScenarioEngine
    (java.util.Hashtable configuration) throws ScenarioEngineException
    {
        MonteCarloScenarioEngine engine = current._newMonteCarloScenarioEngine
            (configuration);
        return engine;
    }

    /**
     * newMonteCarloScenarioEngine
     */
    public static MonteCarloScenarioEngine newMonteCarloScenarioEngine()
    throws ScenarioEngineException
    {
        MonteCarloScenarioEngine engine =
            current._newMonteCarloScenarioEngine();
        return engine;
    }

    /**
     * newZeroDriftCalculator
     */
    public static DriftCalculator newZeroDriftCalculator()
    {
        return current._newZeroDriftCalculator();
    }

    /**
     * newRiskNeutralDriftCalculator
     */
    public static DriftCalculator newRiskNeutralDriftCalculator()
    {
        return current._newRiskNeutralDriftCalculator();
    }

    /**
     * newRiskFactor
     */
    protected static InternalRiskFactorC newRiskFactor (RiskFactorParameter rf)
    throws ScenarioEngineException
    {
        // The tests run in this order, so a parameter matching more than one type gets the first
        // match: FX before curve, curve before equity. A null parameter fails every instanceof
        // test and falls through to the exception, whose message then ends in "for null".
        if (rf instanceof FxRiskFactorParameter)
        {
            return new InternalFxRiskFactorC();
        }
        else if (rf instanceof CurveRiskFactorParameter)
        {
            return new InternalCurveRiskFactorC();
        }
        else if (rf instanceof EquityRiskFactorParameter)
        {
            return new InternalEquityRiskFactorParameterC();
        }
        throw new RiskFactorException ("unknown risk factor type for "+rf);
    }

    /**
     * newCorrelatedRandomNumberGenerator
     */
    protected static CorrelatedRandomNumberGenerator 
        newCorrelatedRandomNumberGenerator ()
    {
        return current._newCorrelatedRandomNumberGenerator ();
    }

    /**
     * toString
     */
    public String toString()
    {
        return new String("ScenarioEngineFactory{}");
    }

}
