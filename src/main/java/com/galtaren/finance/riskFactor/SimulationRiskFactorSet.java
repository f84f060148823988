package com.galtaren.finance.riskFactor;

import java.util.ListIterator;

/**
  * The SimulationRiskFactorSet is a {@link RiskFactorSet} 
  * that defines a collection of {@link SimulationRiskFactorContext SimulationRiskFactorContexts}.
  */
public interface SimulationRiskFactorSet extends RiskFactorSet {
/**
 * Returns the {@link ListIterator} of constant {@link SimulationRiskFactorContext RiskFactorContexts}.
 * @return {@link ListIterator}
 */
public ListIterator getConstantRiskFactorContexts();
/**
 * Returns an {@link ListIterator} of the constant {@link RiskFactor RiskFactors} held by this RiskFactorSet.
 * @return {@link ListIterator}
 */
public ListIterator getConstantRiskFactors();
/**
 * Returns the {@link ListIterator} of perturbed {@link SimulationRiskFactorContext RiskFactorContexts}.
 * @return {@link ListIterator}
 */
public ListIterator getPerturbedRiskFactorContexts();
/**
 * Returns an {@link ListIterator} of the perturbed {@link RiskFactor RiskFactors} held by this RiskFactorSet.
 * @return {@link ListIterator}
 */
public ListIterator getPerturbedRiskFactors();
}
