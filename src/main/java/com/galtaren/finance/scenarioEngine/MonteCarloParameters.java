/*
 * Holds the settings for a Monte Carlo run: risk factor parameters, a covariance matrix parameter,
 * a drift calculator and an integer random seed, each with its own setter and getter. It also
 * takes on every member of DriftRateTypeTable.
 */
package com.galtaren.finance.scenarioEngine;

public interface MonteCarloParameters extends DriftRateTypeTable {

    //  Risk factors-------------------------------------------------------------------
    public void setRiskFactorParameters( RiskFactorParameter[] riskFactorParameters );
    public RiskFactorParameter[] getRiskFactorParameters();

    //  Covariance matrix--------------------------------------------------------------
    public void setVcvMatrixParameter( VcvMatrixParameter vcvMatrix );
    public VcvMatrixParameter getVcvMatrixParameter();

    //  Drift calculator---------------------------------------------------------------
    public void setDriftCalculator( DriftCalculator theDriftCalculator );
    public DriftCalculator getDriftCalculator();

    //  Random seed--------------------------------------------------------------------
    public void setRandomSeed( int randomSeed );
    public int getRandomSeed();

}
