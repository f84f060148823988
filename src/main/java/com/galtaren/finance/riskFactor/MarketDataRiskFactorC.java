package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The MarketDataRiskFactor is defined by a {@link MarketDataElementAlias}, thus linking this {@link RiskFactor} to a {@link MarketDataComponent}
 * and its {@link MarketDataElement MarketDataElements} (manifestations).
 */
public abstract class MarketDataRiskFactorC extends RiskFactorC {
	/**
	 * Starts as an empty ValueHolder, so the classification is null until set.
	 */
	private ValueHolderInterface marketDataElementClassification = new ValueHolder();

	/**
	 * Cached mask derived from this factor's attributes; it is transient, so it is not persisted
	 * and is rebuilt after loading.
	 */
	protected transient MarketDataElementMask mdeMask;
public MarketDataRiskFactorC() {
    super();
}
/** 
 * Returns this {@link MarketDataRiskFactor}'s {@link MarketDataElementClassification}.
 * @return the {@link MarketDataElementClassification} defined on this {@link MarketDataRiskFactor}.
 */
public MarketDataElementClassification getMarketDataElementClassification() {
    return (MarketDataElementClassification) marketDataElementClassification.getValue();
}
/**
 * Gets a {@link MarketDataElementMask} that is used to locate {@link RiskFactorContext RiskFactorContexts} and {@link Trade Trades} that hold a {@link MarketDataRiskFactor}
 * by searching based on the attributes the {@link MarketDataRiskFactor} ({@link MarketDataRiskFactor}) defines.
 * @return the {@link MarketDataElementMask} for this {@link MarketDataRiskFactor}.
 */
public abstract MarketDataElementMask getMarketDataElementMask();
/**
 * Determines if this {@link MarketDataRiskFactor} is associated with a specific {@link com.galtaren.finance.marketData.MarketDataElement} by matching the other 
 * {@link com.galtaren.finance.marketData.MarketDataElement}'s attributes to this {@link MarketDataRiskFactor}'s MDE Mask.
 * 
 * @param aMarketDataElement is the {@link com.galtaren.finance.marketData.MarketDataElement} that is being tested. 
 * @return true if other {@link com.galtaren.finance.marketData.MarketDataElement} is matched by this {@link MarketDataRiskFactor}'s MDE Mask.
 */
public boolean isAssociated(MarketDataElement aMarketDataElement) {
    // Throws NullPointerException if the mask is null, so getMarketDataElementMask must rebuild it
    // after a setter clears it.
    return getMarketDataElementMask().matches(aMarketDataElement);
}
/**
 * Set  this {@link MarketDataRiskFactor}'s {@link MarketDataElementClassification}.
 * @param mdeC is the {@link MarketDataElementClassification} that is assigned to this {@link MarketDataRiskFactor}. 
 */
public void setMarketDataElementClassification(MarketDataElementClassification mdeC) {
    // The classification is part of what the mask matches, so the cached mask is cleared after the
    // change.
    marketDataElementClassification.setValue(mdeC);
    setMarketDataElementMask(null);
}
/**
 * Sets this {@link MarketDataRiskFactor}'s {@link MarketDataElementMask}. This method is used by extending object that are responsible 
 * for keeping the MDE Mask in synch with the other attributes of this {@link MarketDataRiskFactor} thas make up the mask.
 */
protected void setMarketDataElementMask(MarketDataElementMask newMDEMask) {
    // Null means the cache is invalid; each setter of a mask attribute passes null here.
    this.mdeMask = newMDEMask;
}
}
