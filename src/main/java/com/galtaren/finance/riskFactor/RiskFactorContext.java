package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.scenario.Scenario;
import com.galtaren.persistence.Entity;

/**
  * The RiskFactorContext is a mapping between {@link RiskFactor RiskFactors} and {@link RiskFactorSet RiskFactorSets} 
  * that provides additional information about a RiskFactor or RiskFactorSet.
  */
public interface RiskFactorContext extends Entity {
/**
 * Returns this {@link RiskFactorContext RiskFactor Context's} value modifier. The returned value is a 
 * double that represents a percentage that is either a perturbation for non-constant factors or a the multiplier in constant markets.
 * 
 * @return a double value that is represents this {@link RiskFactorContext}'s modifier.
 */
public double getModifierValue(Scenario aScenario);
/**
 * Returns this {@link RiskFactorContext RiskFactor Context's} RiskFactor.
 * @return a {@link RiskFactor}.
 */
public RiskFactor getRiskFactor();
/**
 * Returns this {@link RiskFactorContext RiskFactor Context's} RiskFactorSet.
 * @return a {@link RiskFactorSet}.
 */
public RiskFactorSet getRiskFactorSet();
/**
 * Determines if this {@link RiskFactorContext} is associated with a specific {@link com.galtaren.finance.marketData.MarketDataElement}.
 * @return true if this {@link RiskFactorContext} applies to the passed in {@link com.galtaren.finance.marketData.MarketDataElement} .
 */
public boolean isAssociated(MarketDataElement marketDataElement);
/**
 * Tests this {@link RiskFactorContext RiskFactor Context} for equality to the passed in {@link RiskFactorContext RiskFactor Context} 
 * basing its test of the {@link RiskFactor} attribute of the two contexts. If the {@link RiskFactor} of both {@link RiskFactorContext RiskFactor Contexts} 
 * are the same, than this method returns true. 
 * 
 * @param aRiskFactorContext is the {@link RiskFactorContext RiskFactor Context} to match against.
 * @return true if equal, else false. 
 */
public boolean matches(RiskFactorContext aRiskFactorContext);
/**
 * Set  this {@link RiskFactorContext RiskFactor Context's} RiskFactor.
 * @param aRiskFactor is a {@link RiskFactor}. 
 */
public void setRiskFactor(RiskFactor aRiskFactor);
/**
 * Sets this {@link RiskFactorContext RiskFactor Context} to be associated with the passed in {@link RiskFactorSet RiskFactorSet}. 
 * Only the RiskFactorSet back pointer is set; this context is not added to the RiskFactorSet's list of RiskFactorContexts.
 */
public void setRiskFactorSet(RiskFactorSet aRiskFactorSet);
}
