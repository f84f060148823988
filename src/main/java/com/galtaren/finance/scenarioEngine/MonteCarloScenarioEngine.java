package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.calculator.Calculator;

/**
* An interface to a scenario calculator that performs Monte Carlo simulation.
*/
public interface MonteCarloScenarioEngine extends Calculator {
	
	/**
	 * These parameters supply the risk factors, covariance matrix, drift and seed used by the
	 * simulate methods.
	 */
	public void setMonteCarloParameters( MonteCarloParameters monteCarloParameters ) throws
			ScenarioEngineException;
    
    /**
     * Return the RiskFactorParameters simulated by this engine with the simulated
     * risk factors loaded into the array in order starting with the first element of
     * the returned array.  All non-simulated risk factors shall be skipped over and
     * left null in the array.<P>
     *
     * Note that the returned array will have the same length as the array of risk
     * factor parameters provided when setRiskFactorParameters was called, but 
     * potentially may include an arbitrary number of null entries, depending on which
     * risk factors are to be simulated.
     */
    public RiskFactorParameter[] getRiskFactors() throws ScenarioEngineException;

    /**
     * This method projects the scenario forward from the calculation time for a
     * single holding period.<P>
     *
     * @param   initialRiskFactorValues Time zero values for all risk factors.  The
     *                                  array must include values for ALL risk factors
     *                                  and must include them in the same order as the
     *                                  original collection of risk factor parameters
     *                                  used by setRiskFactorParameters(...) including
     *                                  derived risk factors.  However, the returned array 
     *                                  will only have values for simulated risk factors.
     * @param   timeInYears             The holding period over which the risk factors
     *                                  should be projected.<P>
     *
     * @return  An array of projected values for all the risk factors.  This return
     *          array will have the same number of elements as the array of risk
     *          factors passed into setRiskFactorParameters.
     */
    public double[] simulate( double[] initialRiskFactorValues, double timeInYears ) 
    	throws ScenarioEngineException;


    /**
     * This method projects the scenario forward for a single holding period multiple
     * times, i.e. it generates each simulation over a single holding horizon.
     *
     * @param   initialRiskFactorValues Time zero values for all risk factors.  The
     *                                  array must include values for ALL risk factors
     *                                  and must include them in the same order as the
     *                                  original collection of risk factor parameters
     *                                  used by setRiskFactorParameters(...) including
     *                                  derived risk factors.  However, the returned array 
     *                                  will only have values for simulated risk factors.
     * @param   timeInYears             The HORIZON TIME from the calculation time
     *                                  to which the risk factors should be projected.
     * @param   numReplications         Number of replications (the first dimension of
     *                                  the return value).
     *
     * @return  The projected values for all the risk factors, where
     *          return[i][j] = the ith replication of the jth risk factor.<P>
     */
    public double[][] simulateMultipleReplications( 
    		int numReplications, double[] initialRiskFactorValues, double timeInYears ) 
    	throws ScenarioEngineException;


    /**
     * This method projects the scenario forward for multiple holding periods once each.
     *
     * @param   initialRiskFactorValues Time zero values for all risk factors.  The
     *                                  array must include values for ALL risk factors
     *                                  and must include them in the same order as the
     *                                  original collection of risk factor parameters
     *                                  used by setRiskFactorParameters(...) including
     *                                  derived risk factors.  However, the returned array 
     *                                  will only have values for simulated risk factors.
     * @param   horizonTimes            The horizon times from the calculation time
     *                                  to which the risk factors should be projected (the 
     *                                  first dimension of the returned value).<P>
     *
     * @return  The projected values for all the risk factors, where
     *          return[i][j] = the i'th horizon of the j'th risk factor.
     */
    public double[][] simulateMultipleHorizons( double[] initialRiskFactorValues,
    	double[] horizonTimes ) 
    	throws ScenarioEngineException;


}
