package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.marketData.MarketDataSessionMementoC;
import com.galtaren.finance.riskFactor.RiskFactorSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PerturbedMarketDataSessionMementoC extends MarketDataSessionMementoC implements PerturbedMarketDataSessionMemento
{

	/**
	 * Held in a value holder so the persistence layer can load the set lazily.
	 */
	private ValueHolderInterface riskFactorSet = new ValueHolder() ;
/**
 * Returns the risk factor set held by this memento.
 */
public RiskFactorSet getRiskFactorSet() 
{
	// Reading the value may trigger loading through the value holder.
	return (RiskFactorSet) riskFactorSet.getValue();
}
/**
 * Sets the risk factor set held by this memento.
 */
public void setRiskFactorSet(RiskFactorSet rfs)  
{
	riskFactorSet.setValue(rfs);
}
}
