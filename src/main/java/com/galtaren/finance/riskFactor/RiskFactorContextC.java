package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.scenario.Scenario;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
  * The RiskFactorContext is a mapping between {@link RiskFactor RiskFactors} and {@link RiskFactorSet RiskFactorSets} 
  * that provides additional information about a RiskFactor or RiskFactorSet.
  */
public class RiskFactorContextC extends EntityC implements RiskFactorContext {
	/**
	 * Both links start as empty ValueHolders, so the getters return null until set.
	 */
	private ValueHolderInterface riskFactor = new ValueHolder();
	private ValueHolderInterface riskFactorSet = new ValueHolder();

public RiskFactorContextC() {
    super();
}
/**
 * Returns this {@link RiskFactorContext RiskFactor Context's} value modifier. The returned value is a 
 * double that represents a percentage that is either a perturbation for non-constant factors or a the multiplier in constant markets.
 * 
 * @return a double value that is represents this {@link RiskFactorContext}'s modifier.
 */
public double getModifierValue(Scenario aScenario) {
    // The scenario decides the modifier for this context's risk factor, so aScenario must not be
    // null.
    return aScenario.getModifierValue(this.getRiskFactor());
}
/**
 * Returns this {@link RiskFactorContext RiskFactor Context's} RiskFactor.
 * @return a {@link RiskFactor}.
 */
public RiskFactor getRiskFactor() {
    return (RiskFactor) this.riskFactor.getValue();
}
/**
 * Returns this {@link RiskFactorContext RiskFactor Context's} RiskFactorSet.
 * @return a {@link RiskFactorSet}.
 */
public RiskFactorSet getRiskFactorSet() {
    return (RiskFactorSet) this.riskFactorSet.getValue();
}
/**
 * Determines if this {@link RiskFactorContext} is associated with a specific {@link com.galtaren.finance.marketData.MarketDataElement}.
 * @return true if this {@link RiskFactorContext} applies to the passed in {@link com.galtaren.finance.marketData.MarketDataElement} .
 */
public boolean isAssociated(MarketDataElement aMarketDataElement) {
    // Throws NullPointerException if no risk factor has been set.
    return this.getRiskFactor().isAssociated(aMarketDataElement);
}
/**
 * Tests this {@link RiskFactorContext RiskFactor Context} for equality to the passed in {@link RiskFactorContext RiskFactor Context}
 * basing its test of the {@link RiskFactor} attribute of the two contexts. If the {@link RiskFactor} of both {@link RiskFactorContext RiskFactor Contexts}
 * are the same, than this method returns true.
 * 
 * @param aContext is the {@link RiskFactorContext RiskFactor Context} to match against.
 * @return true if equal, else false. 
 */
public boolean matches(RiskFactorContext aContext) {
    // A null context never matches.
    if (aContext == null)
        return false;
    // Identity is decided by the risk factor alone, so two contexts with the same factor match
    // even when their sets differ; a context without a risk factor throws here.
    if (aContext.getRiskFactor().isSameAs(this.getRiskFactor()))
        return true;
    else
        return false;
}
/**
 * Set  this {@link RiskFactorContext RiskFactor Context's} RiskFactor.
 * @param aRiskFactor is a {@link RiskFactor}. 
 */
public void setRiskFactor(RiskFactor aRiskFactor) {
    // Changing the risk factor changes how matches and contains see this context, including in any
    // set that already holds it.
    this.riskFactor.setValue(aRiskFactor);
}
/**
 * Sets this {@link RiskFactorContext RiskFactor Context} to be associated with the passed in {@link RiskFactorSet RiskFactorSet}.
 * Only the RiskFactorSet back pointer is set; this context is not added to the RiskFactorSet's list of RiskFactorContexts.
 */
public void setRiskFactorSet(RiskFactorSet aRiskFactorSet) {
    // Only the back pointer is set; adding to the set's list is left to
    // RiskFactorSet.addRiskFactorContext.
    this.riskFactorSet.setValue(aRiskFactorSet);
}
}
