package com.galtaren.finance.riskFactor;

import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The SimulationRiskFactorContext is a mapping between {@link RiskFactor RiskFactors}
 * and {@link SimulationRiskFactorSet SimulationRiskFactorSets}
 * that provides additional information about a RiskFactor or RiskFactorSet. 
 */
public class SimulationRiskFactorContextC extends RiskFactorContextC implements SimulationRiskFactorContext {
	/**
	 * Own flag only; isConstant defers to the parent when there is one, so this value is ignored
	 * while a parent is set.
	 */
	private boolean isConstant = false;
	/**
	 * Starts empty, so a new context is a root with no parent.
	 */
	private ValueHolderInterface parentContext = new ValueHolder();
	/**
	 * Children are kept in a Vector inside a ValueHolder for lazy loading; the list starts empty,
	 * not null.
	 */
	private ValueHolderInterface childContexts = new ValueHolder(new Vector());
public SimulationRiskFactorContextC() {
    super();
}
/**
 * Adds the specified {@link SimulationRiskFactorContext child_rfc} to this {@link SimulationRiskFactorContext SimulationRiskFactorContext}.
 * If this {@link SimulationRiskFactorContext} already contains the {@link SimulationRiskFactorContext}, then nothing is added and false is returned.
 * @param aChildContext to be added to this {@link SimulationRiskFactorContext}
 * @return True if {@link SimulationRiskFactorContext} was added, else false is returned.
 */
public boolean addChild(SimulationRiskFactorContext aChildContext) {
    // A context whose risk factor is the same as this one's cannot be its own child.
    if (aChildContext.matches(this))
        return false;

    // A child is rejected if its risk factor matches an existing child's; only direct children are
    // checked, not deeper levels.
    ListIterator children = getChildContexts();
    while (children.hasNext())
        if (aChildContext.matches((SimulationRiskFactorContext) children.next()))
            return false;

    // The parent link is set on the child before it is added to the list, and only when it is
    // really added. A child that already has another parent is not removed from that parent's
    // list.
    aChildContext.setParentContext(this);
    ((Vector) this.childContexts.getValue()).addElement(aChildContext);
    return true;
}
/**
 * Returns a {@link ListIterator} to a collection of the {@link SimulationRiskFactorContext SimulationRiskFactorContexts}
 * that this {@link SimulationRiskFactorContext} is parent to.
 * 
 * @return a {@link ListIterator} containing the {@link SimulationRiskFactorContext RiskFactorContexts} that this {@link SimulationRiskFactorContext} is parent to.
 */
public ListIterator getChildContexts() {
    // The caller gets an iterator built from the live Vector by the utility.
    Vector contextsVector = (Vector) this.getChildContextsHolder().getValue();
    return IdcUtilC.getListIteratorFromJUVector(contextsVector);
}
/**
 * Returns the ValueHolder for the collection of the child {@link SimulationRiskFactorContext SimulationRiskFactorContexts} of this context.
 * 
 * @return the ValueHolder holding a {@link Vector} of the child {@link SimulationRiskFactorContext SimulationRiskFactorContexts}.
 */
public ValueHolderInterface getChildContextsHolder() {
    return childContexts;
}
/**
  * getIsConstant tells if this {@link SimulationRiskFactorContext} is constant or not.
  * @return true if the context is constant and false otherwise.
  */
public boolean getIsConstant() {
    // Returns the raw flag, unlike isConstant, which inherits from the parent.
    return isConstant;
}
/**
  * getParentContext returns this {@link SimulationRiskFactorContext}'s parent context or null if there is none.
  * @return SimulationRiskFactorContext or null if there is no parent context.
  */
public SimulationRiskFactorContext getParentContext() {
    return (SimulationRiskFactorContext) getParentContextHolder().getValue();
}
/**
  * getParentContextHolder returns the parent {@link ValueHolderInterface}.
  * @return ValueHolderInterface
  */
public ValueHolderInterface getParentContextHolder() {
    return parentContext;
}
/**
  * hasParentContext returns true if this {@link SimulationRiskFactorContext} has a parent context.
  * @return true if this context has a parent context.
  */
public boolean hasParentContext() {
    // Evaluates the holder, which may trigger a lazy load of the parent.
    return (getParentContextHolder().getValue() != null);
}
/**
  * isConstant is a convenience method to let us know if this {@link SimulationRiskFactorContext}
  * is a constant based on concant VS perturbed criterea.
  * @return true if the context is operating as a constant.
  */
public boolean isConstant() {
    // A child inherits constancy from its parent, recursively up to the root, so setConstant on a
    // child has no effect while it has a parent.
    if (hasParentContext())
        return getParentContext().isConstant();
    else
        return isConstant;
}
/**
  * isPerturbed is a convenience method to let us know if this {@link SimulationRiskFactorContext}
  * is operating as a perturbed risk factor. The determination is based on const vs perturbed criteria.
  * @return true if the context is operating a a perturbed risk factor.
  */
public boolean isPerturbed() {
    // Only a root can be perturbed: a child is never perturbed, whatever its own or its parent's
    // flag says.
    return (!hasParentContext() && !isConstant());
}
/**
 * Removes the specified {@link SimulationRiskFactorContext} from the child list.
 * @param aChildContext is the {@link SimulationRiskFactorContext SimulationRiskFactorContext} to be removed from the child list.
 * @return True if {@link SimulationRiskFactorContext} was removed, else false is returned.
 */
public boolean removeChild(SimulationRiskFactorContext aChildContext) {
    // Mirrors addChild: a context matching this one is never one of its children.
    if (aChildContext.matches(this))
        return false;

    SimulationRiskFactorContext child = null;

    ListIterator children = getChildContexts();
    while (children.hasNext()) {
        child = (SimulationRiskFactorContext) children.next();
        if (aChildContext.matches(child)) {
            // Clears the parent link of the stored child, which may be a different object from the
            // argument, through its holder; then removes it.
            child.getParentContextHolder().setValue(null);
            ((Vector) this.childContexts.getValue()).removeElement(child);
            // Returns right after the first match; at most one child is removed, since addChild
            // keeps children unique.
            return true;
        }
    }
    // false if nothing is removed.  This is normal.
    return false;
}
/**
 * Sets the {@link ValueHolderInterface} for the collection of {@link SimulationRiskFactorContext child contexts}.
 * @param anInterface the ValueHolderInterface holding the child contexts of this {@link SimulationRiskFactorContext}.
 */
public void setChildContextsHolder(ValueHolderInterface anInterface) {
    // Replacing the holder drops the current children, and their parent links are left unchanged;
    // the new holder must hold a Vector.
    childContexts = anInterface;
}
/**
 * setConstant sets the isConstant flag in this {@link SimulationRiskFactorContext}.
 * @param newValue is the value the is is being set to.
 */
public void setConstant(boolean newValue) {
    // Has an effect only while this context has no parent; it then also applies to all
    // descendants.
    this.isConstant = newValue;
}
/**
 * setParentContext Sets the parent context for this {@link SimulationRiskFactorContext}.
 * Thie method sets the parebnt context, does not put this context in the parent's child list.
 * @param aParentContext is the simulation risk factor context to be tracked as parent.
 */
public void setParentContext(SimulationRiskFactorContext aParentContext) {
    // Sets only this side of the link; it does not add this context to the parent's child list.
    // addChild calls it on the child.
    getParentContextHolder().setValue(aParentContext);
}
/**
 * setParentContextHolder sets the ValueHolder that is used to track the parent context.
 * @param newValue is the ValueHolder that is used to hold the parent context object.
 */
public void setParentContextHolder(ValueHolderInterface newValue) {
    parentContext = newValue;
}
}
