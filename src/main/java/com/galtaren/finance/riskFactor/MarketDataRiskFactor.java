package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;

/**
 * The MarketDataRiskFactor is defined by a {@link MarketDataElementAlias}, thus linking this {@link RiskFactor} to a {@link MarketDataComponent}
 * and its {@link MarketDataElement MarketDataElements} (manifestations).
 */
public interface MarketDataRiskFactor extends RiskFactor {
/** 
 * Returns this {@link MarketDataRiskFactor}'s {@link MarketDataElementClassification}.
 * @return the {@link MarketDataElementClassification} defined on this {@link MarketDataRiskFactor}.
 */
public com.galtaren.finance.marketData.MarketDataElementClassification getMarketDataElementClassification();
/**
 * Gets a {@link MarketDataElementMask} that is used to locate {@link RiskFactorContext RiskFactorContexts} and {@link Trade Trades} that hold a {@link MarketDataRiskFactor}
 * by searching based on the attributes the {@link MarketDataRiskFactor} ({@link MarketDataRiskFactor}) defines.
 * @return the {@link MarketDataElementMask} for this {@link MarketDataRiskFactor}.
 */
public abstract MarketDataElementMask getMarketDataElementMask();
/**
 * Set this {@link MarketDataRiskFactor}'s {@link MarketDataElementClassification}.
 * @param mdeC the {@link MarketDataElementClassification} to be defined on this {@link MarketDataRiskFactor}.
 */
public void setMarketDataElementClassification(com.galtaren.finance.marketData.MarketDataElementClassification mdeC);
}
