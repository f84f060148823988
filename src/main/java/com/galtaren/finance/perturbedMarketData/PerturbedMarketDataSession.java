package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.marketData.MarketDataSession;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.finance.scenario.Scenario;

/**
 * Perturbed market data session.
 *
 */
public interface PerturbedMarketDataSession extends MarketDataSession
{
/**
 * Applies the given scenario to the session; null means the base scenario.
 */
public void apply(Scenario aScenario);
/**
 * Used for persistence
 * @return RiskFactorSet
 */
public RiskFactorSet getRiskFactorSet();
/**
 * @return The associated scenario.
 */
public Scenario getScenario();
/**
 * Used for persistence
 * @param newValue RiskFactorSet
 */
public void setRiskFactorSet(RiskFactorSet newValue);
}
