/*
 * Adds the risk factor set to persisted session state, so rebuilt perturbed sessions regain their
 * risk factors.
 */
package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.marketData.MarketDataSessionMemento;
import com.galtaren.finance.riskFactor.RiskFactorSet;

public interface PerturbedMarketDataSessionMemento extends MarketDataSessionMemento
{

	public RiskFactorSet getRiskFactorSet();
 	public void setRiskFactorSet(RiskFactorSet riskFactorSet);

}
