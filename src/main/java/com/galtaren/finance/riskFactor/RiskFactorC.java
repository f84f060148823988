package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.scenarioEngine.RiskFactorParameter;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A RiskFactor, defined for a location on a {@link com.galtaren.finance.marketData.MarketDataComponent} and its {@link com.galtaren.finance.marketData.MarketDataElement MarketDataElements}. 
 * In the simplest terms, a RiskFactor represents a location in a "scenario space" (e.g. a single point on a curve, surface or matrix). It should be thought of as a specifc slice in a time series space.
 */
public abstract class RiskFactorC extends NamedEntityC implements RiskFactor, RiskFactorParameter {
	/**
	 * Starts empty, so the classification is null until set or loaded.
	 */
	private ValueHolderInterface riskFactorClassification = new ValueHolder();
public RiskFactorC() {
    super();
}
/*************************************************************************
 * Methods required to fulfill the RiskFactorParameter contract
 *************************************************************************/
public RiskFactorParameter getParentRiskFactorParameter() {
    // A plain risk factor is a top-level parameter with no parent.
    return null;
}
/** 
 * Returns this {@link RiskFactor}'s {@link RiskFactorClassification}.
 * @return the {@link RiskFactorClassification} defined on this {@link RiskFactor}.
 */
public RiskFactorClassification getRiskFactorClassification() {
    // Reads through the holder getter, so a holder swapped in by setRiskFactorClassificationHolder
    // is used.
    return (RiskFactorClassification) getRiskFactorClassificationHolder().getValue();
}
/** 
 * Returns the ValueHolder for this {@link RiskFactor}'s {@link RiskFactorClassification}.
 * @return the ValueHolder holding the {@link RiskFactorClassification} of this {@link RiskFactor}.
 */
public ValueHolderInterface getRiskFactorClassificationHolder() {
    return riskFactorClassification;
}
/**
 * At this level no factor is tied to any element; subclasses that can match elements override
 * this.
 */
public boolean isAssociated(MarketDataElement aMarketDataElement) {
    return false;
}
/**
 * Every risk factor counts as simulated unless a subclass overrides this.
 */
public boolean isSimulated() {
    return true;
}
/**
 * Set  this {@link RiskFactor}'s {@link RiskFactorClassification}.
 * @param newValue is the {@link RiskFactorClassification} that is assigned to this {@link RiskFactor}. 
 */
public void setRiskFactorClassification(RiskFactorClassification newValue) {
    getRiskFactorClassificationHolder().setValue(newValue);
}
/**
 * Sets the ValueHolder for this {@link RiskFactor}'s {@link RiskFactorClassification}.
 * @param newValue is the ValueHolder holding the {@link RiskFactorClassification} of this {@link RiskFactor}. 
 */
public void setRiskFactorClassificationHolder(ValueHolderInterface newValue) {
    // Replaces the holder itself, as done by the persistence layer; the previous value is dropped.
    this.riskFactorClassification = newValue;
}
}
