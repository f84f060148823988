package com.galtaren.finance.scenarioEngine;

/**
 * A node in a risk factor hierarchy; the engine simulates the bottom node of each chain.
 */
public interface RiskFactorParameter {

    /**
     * This is one level up on the risk factor hiearachry.  It could be 
     * thought of as the "father".  If it is unique, then it will always 
     * return the same reference.
     * @return  maybe the father of the risk factor
     */
    public RiskFactorParameter getParentRiskFactorParameter();

    /**
    * Indicates whether or not this risk factor is a "simulated" risk factor, that 
    * is, a risk factor that the scenario engine simulates to the horizon(s)
    * of the scenario.
    * @return true indicates that this is the bottom risk factor in the hierarchy
    */
    public boolean isSimulated();
}
