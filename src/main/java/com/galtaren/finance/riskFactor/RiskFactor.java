package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.persistence.NamedEntity;

/**
 * A RiskFactor is defined for a location on a {@link com.galtaren.finance.marketData.MarketDataComponent} and its {@link com.galtaren.finance.marketData.MarketDataElement MarketDataElements}.
 * In the simplest terms, a RiskFactor represents a location in a "scenario space" (e.g. a single point on a curve, surface or matrix). It should be thought of as a specific slice in a time series space.
 */
public interface RiskFactor extends NamedEntity {
/**
 * Flag to be used to name the ValueHolder for this {@link RiskFactor}'s {@link RiskFactorClassification}.
 */
static final String RiskFactorClassification = "riskFactorClassification";
/** 
 * Returns this {@link RiskFactor}'s {@link RiskFactorClassification}.
 * @return the {@link RiskFactorClassification} defined on this {@link RiskFactor}.
 */
public RiskFactorClassification getRiskFactorClassification();
/**
 * Returns this {@link RiskFactor}'s value (the value from the {@link com.galtaren.finance.marketData.MarketDataElement} that this RiskFactor represents). 
 * 
 * @param mde the {@link com.galtaren.finance.marketData.MarketDataElement} to retrieve the {@link RiskFactor}’s value from. 
 * @return the value that this {@link RiskFactor} represents on the passed in {@link com.galtaren.finance.marketData.MarketDataElement}.
 */
public double getRiskFactorValue(Object mde);
/**
 * Determines if this {@link RiskFactor} is associated with a specific {@link com.galtaren.finance.marketData.MarketDataElement}. 
 * @return true if this {@link RiskFactor} applies to the passed in {@link com.galtaren.finance.marketData.MarketDataElement}
 * @param marketDataElement the {@link com.galtaren.finance.marketData.MarketDataElement} to test.
 */
public boolean isAssociated(com.galtaren.finance.marketData.MarketDataElement marketDataElement);
/**
 * Set  this {@link RiskFactor}'s {@link RiskFactorClassification}.
 * @param theRiskFactorClassification is the {@link RiskFactorClassification} that is assigned to this {@link RiskFactor}. 
 */
public void setRiskFactorClassification(RiskFactorClassification theRiskFactorClassification);
}
