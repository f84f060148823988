package com.galtaren.finance.riskFactor;

import java.util.ArrayList;
import java.util.ListIterator;

/**
  * The SimulationRiskFactorSet is a {@link RiskFactorSet} 
  * that defines a collection of {@link SimulationRiskFactorContext SimulationRiskFactorContexts}, each either constant or perturbed.
  */
public class SimulationRiskFactorSetC extends RiskFactorSetC implements SimulationRiskFactorSet {
public SimulationRiskFactorSetC() {
    super();
}
/**
 * Returns the {@link ListIterator} of constant {@link SimulationRiskFactorContext RiskFactorContexts}.
 */
public ListIterator getConstantRiskFactorContexts() {
    // Builds a new list on each call, so the returned iterator walks a copy: add, remove or set
    // through it leaves this set unchanged.
    return getRiskFactorContexts(true, false);
}
/**
 * Returns an {@link ListIterator} of the constant {@link RiskFactor RiskFactors} held by this RiskFactorSet.
 */
public ListIterator getConstantRiskFactors() {
    return getRiskFactorContexts(true, true);
}
/**
 * Returns the {@link ListIterator} of perturbed {@link SimulationRiskFactorContext RiskFactorContexts}.
 */
public ListIterator getPerturbedRiskFactorContexts() {
    return getRiskFactorContexts(false, false);
}
/**
 * Returns an {@link ListIterator} of the perturbed {@link RiskFactor RiskFactors} held by this RiskFactorSet.
 */
public ListIterator getPerturbedRiskFactors() {
    return getRiskFactorContexts(false, true);
}
/**
 * Collects, in order, the constant or the perturbed contexts of this set, or their risk factors. A context that is
 * neither (a child of a perturbed context) is in neither list.
 */
private ListIterator getRiskFactorContexts(boolean constant, boolean riskFactors) {
    ArrayList result = new ArrayList();
    ListIterator contexts = getRiskFactorContexts();
    while (contexts.hasNext()) {
        // Every context held by this set must be a SimulationRiskFactorContext, or this cast
        // throws ClassCastException.
        SimulationRiskFactorContext aContext = (SimulationRiskFactorContext) contexts.next();
        if (constant ? aContext.isConstant() : aContext.isPerturbed())
            result.add(riskFactors ? aContext.getRiskFactor() : aContext);
    }
    return result.listIterator();
}
}
