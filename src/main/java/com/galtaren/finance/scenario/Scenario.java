package com.galtaren.finance.scenario;

import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.finance.riskFactor.RiskFactor;
import com.galtaren.persistence.Entity;

import java.util.Iterator;

/**
 * A single scenario of risk factor modifiers, belonging to a scenario batch.
 * 
 */
public interface Scenario extends Entity
{
	
	/**
	 * The kind of modifier the values of this scenario are drawn with.
	 */
	public ModifierType getModifierType();
	
	/**
	 * Returns the value for a given risk factor. The returned value should be drawn
	 * using the modifier type of the scenario.
	 * 
	 * @return the modifier value for the risk factor.
	 */
	public double getModifierValue(RiskFactor modifier);
	
	/**
	 * Returns all values for a scenario. Each of the elements returned should be drawn
	 * using the modifier type of the scenario.
	 * 
	 * @return the modifier values for the scenario.
	 */
	public Iterator getModifierValues();

	/**
	 * Returns the values for the given risk factors. The returned elements should
	 * be drawn using the modifier type of the scenario.
	 * 
	 * @return the modifier values for the given risk factors.
	 */
	public double[] getModifierValues(RiskFactor[] modifiers);
	
	/**
	 * Iterator over the ids of the risk factors that have a modifier in this scenario.
	 */
	public Iterator getRiskFactorIds();
	
	/**
	 * The batch this scenario belongs to; ScenarioBatch.addScenario sets it.
	 */
	public ScenarioBatch getScenarioBatch();
	
	/**
	 * Sets a shock scenario for a given risk factor
	 * @param riskFactor
	 * @param shockValue
	 */
	public void setModifier(RiskFactor riskFactor, double shockValue);
	
	/**
	 * Sets a shock scenario for a given set of risk factors
	 * @param riskFactors
	 * @param shockValues
	 */	
	public void setModifiers(RiskFactor[] riskFactors, double[] shockValues);
	
	
	/**
	 * Sets the modifier type used to draw this scenario's values.
	 */
	public void setModifierType(ModifierType type);
	
	/**
	 * Sets the parent scenario batch for the scenario.
	 *  
	 * @param	aScenarioBatch	the new scenario batch
	 */
	public void setScenarioBatch(ScenarioBatch aScenarioBatch);
	
}
