package com.galtaren.finance.riskFactor;

import java.util.ListIterator;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
  * The SimulationRiskFactorContext is a mapping between {@link RiskFactor RiskFactors} 
  * and {@link SimulationRiskFactorSet SimulationRiskFactorSets} 
  * that provides additional information about a RiskFactor or RiskFactorSet.
  */
public interface SimulationRiskFactorContext extends RiskFactorContext {
/**
 * Adds the specified {@link SimulationRiskFactorContext child_rfc} to this {@link SimulationRiskFactorContext SimulationRiskFactorContext}.
 * If this {@link SimulationRiskFactorContext} already contains the {@link SimulationRiskFactorContext}, then nothing is added and false is returned.
 * @param aChildContext to be added to this {@link SimulationRiskFactorContext}
 * @return True if {@link SimulationRiskFactorContext} was added, else false is returned.
 */
public boolean addChild(SimulationRiskFactorContext aChildContext);
/**
 * Returns a {@link ListIterator} to a collection of the {@link SimulationRiskFactorContext SimulationRiskFactorContexts} 
 * that this {@link SimulationRiskFactorContext} is parent to.
 * 
 * @return a {@link ListIterator} containing the {@link SimulationRiskFactorContext RiskFactorContexts} that this {@link SimulationRiskFactorContext} is parent to.
 */
public ListIterator getChildContexts();
/**
  * getParentContext returns this {@link SimulationRiskFactorContext}'s parent context or null if there is none.
  * @return SimulationRiskFactorContext or null if there is no parent context.
  */
public SimulationRiskFactorContext getParentContext();
/**
  * getParentContextHolder returns the parent {@link ValueHolderInterface}.
  * @return ValueHolderInterface
  */
public ValueHolderInterface getParentContextHolder();
/**
  * hasParentContext returns true if this {@link SimulationRiskFactorContext} has a parent context.
  * @return true if this context has a parent context.
  */
public boolean hasParentContext();
/**
  * isConstant is a convenience method to let us know if this {@link SimulationRiskFactorContext}
  * is a constant based on concant VS perturbed criterea.
  * @return true if the context is operating as a constant.
  */
public boolean isConstant();
/**
  * isPerturbed is a convenience method to let us know if this {@link SimulationRiskFactorContext}
  * is operating as a perturbed risk factor. The determination is based on const vs perturbed criteria.
  * @return true if the context is operating a a perturbed risk factor.
  */
public boolean isPerturbed();
/**
 * Removes the specified {@link SimulationRiskFactorContext} from the child list.
 * @param childContext is the {@link SimulationRiskFactorContext SimulationRiskFactorContext} to be removed from the child list.
 * @return True if {@link SimulationRiskFactorContext} was removed, else false is returned.
 */
public boolean removeChild(SimulationRiskFactorContext childContext);
/**
 * setConstant sets the isConstant flag in this {@link SimulationRiskFactorContext}.
 * @param newValue is the value the is is being set to.
 */
public void setConstant(boolean newValue);
/**
 * setParentContext Sets the parent context for this {@link SimulationRiskFactorContext}.
 * Thie method sets the parebnt context, does not put this context in the parent's child list.
 * @param aParentContext is the simulation risk factor context to be tracked as parent.
 */
public void setParentContext(SimulationRiskFactorContext aParentContext);
/**
 * setParentContextHolder sets the ValueHolder that is used to track the parent context.
 * @param newValue is the ValueHolder that is used to hold the parent context object.
 */
public void setParentContextHolder(ValueHolderInterface newValue);
}
