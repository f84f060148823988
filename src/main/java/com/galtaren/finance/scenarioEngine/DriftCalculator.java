package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.calculator.Calculator;

/**
 * This interface defines an object which can calculate drift for input random variables.
 * To perform calculation, drift calculator requires:
 * 1. information about risk factors (RiskFactorParameter)
 * 2. information about potential dependencies between risk factors (VcvMatrixParameter)
 * 3. information about rate type for drift model (DriftRateTypeTable)
 */

public interface DriftCalculator extends Calculator {

/**
 * Set the risk factors before calling calculateDrift. The output arrays follow their order.
 */
void setRiskFactors(RiskFactorParameter[] riskFactors) throws ScenarioEngineException;

void setVcvMatrix(VcvMatrixParameter vcvMatrix);

void setDriftRateTypeTable(DriftRateTypeTable driftRateTypeTable);

/**
 * Method returns random variables corrected for drift effect
 * @param randomVariables double[] - Input random variables
 * @return double[] - Scaled random variables
 */
double[] calculateDrift(double[] randomVariables) throws ScenarioEngineException;

/**
 * Method calculates random variables corrected for drift effect
 * @param randomVariables double[] - Input random variables
 * @param drift double[] - Variables with removed drift
 */
void calculateDrift(double[] randomVariables, double[] drift) throws ScenarioEngineException;

}
