/*
 * Supplies a drift of zero for every risk factor. setRiskFactors must be called first to fix the
 * length of the drift vector; both calculateDrift forms check this and throw
 * MethodPrecedenceException if it was skipped. getSessionInstance hands out a reset copy that
 * needs the same setup before use.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;

/**
 * Offers a drift calculation that leaves all RiskFactor's unchanged.
 */
public class ZeroDriftCalculatorC
extends 	CalculatorC
implements 	DriftCalculator
{

    /**
     * Transient, so a deserialized instance comes back uninitialized and needs setRiskFactors
     * again.
     */
    private transient boolean isInitialized = false;
    private transient int numRiskFactors;

    /**
     * setRiskFactors
     */
    public void setRiskFactors (RiskFactorParameter[] riskFactors)
    {
        if (riskFactors==null)
        {
            throw new IdcIllegalArgumentException (
        	    "riskFactors==null");
        }

	isInitialized = true;
	// Only the count is kept; the factors themselves, the vcv matrix and the drift table never
	// affect the result. For example, three factors make calculateDrift return {0.0, 0.0, 0.0}.
	numRiskFactors = riskFactors.length;
        
    }

    /**
     * setVcvMatrix
     */
    public void setVcvMatrix (VcvMatrixParameter vcvMatrix)
    {
    }

    /**
     * setDriftRateTypeTable
     */
    public void setDriftRateTypeTable (DriftRateTypeTable table)
    {
    }

    /**
     * calculateDrift
     */
    public double[] calculateDrift 
    (double[] currentRiskFactorValues) throws ScenarioEngineException
    {

	if ( !isInitialized )
	{
	    throw new MethodPrecedenceException 
		("setRiskFactors", "calculateDrift");
	}

        double[] drifts = new double[numRiskFactors];
        for (int riskFactorIndex=0; riskFactorIndex<numRiskFactors; riskFactorIndex++) 
        {
            drifts[riskFactorIndex] = 0.0D;
        }
        return drifts;
    }

    /**
     * calculateDrift into
     */
    public void calculateDrift (double[] currentRiskFactorValues, double[] output) throws ScenarioEngineException
    {
	if ( !isInitialized )
	{
	    throw new MethodPrecedenceException 
		("setRiskFactors", "calculateDrift");
	}

        // Writes only the first numRiskFactors slots and ignores the input values. output must be
        // at least that long, or an ArrayIndexOutOfBoundsException is thrown.
        for (int riskFactorIndex=0; riskFactorIndex<numRiskFactors; riskFactorIndex++) 
        {
            output[riskFactorIndex] = 0.0D;
        }
    }

    /**
     * Must define. Must be reset.
     */
    public Calculator getSessionInstance()
    {
	ZeroDriftCalculatorC temp = null;
	try
	{
	    temp = (ZeroDriftCalculatorC) super.clone();
	}
	catch (CloneNotSupportedException e)
	{
	    throw new IdcIllegalResultException(e);
	}
	// The clone copies the initialized flag and the count, so reset clears both. The copy must
	// then get its own setRiskFactors call before calculateDrift.
	temp.reset();

	return temp;
    }

    /**
     * reset
     */
    protected void reset()
    {
	isInitialized = false;
	numRiskFactors = 0;
    }

    /**
     * toString
     */
    public String toString()
    {
        return new String ("ZeroDriftCalculatorC{size=" 
            +numRiskFactors +'}');
    }
}
