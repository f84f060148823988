/*
 * Declares a market data element derived from an original element under a scenario: it holds that
 * original element, the risk factor contexts tied to it and a modifier type, and apply recomputes
 * its values.
 */
package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.finance.scenario.Scenario;
import com.galtaren.persistence.NamedEntity;

import java.util.ListIterator;

public interface PerturbedMarketDataElement extends NamedEntity
{
	/**
	 * Applies the given scenario to this element.
	 * @param aScenario
	 */
	public void apply(Scenario aScenario);
	
	public  ModifierType getModifierType() ;
	public  MarketDataElement getOriginalMarketDataElement() ;
	public  ListIterator getRiskFactorContexts() ;
	public  void setModifierType(ModifierType newValue) ;
	public  void setOriginalMarketDataElement(MarketDataElement newValue) ;
	/**
	 * PerturbedMarketDataSessionC sets the contexts before calling apply, because apply reads them
	 * to compute the modifiers.
	 */
	public  void setRiskFactorContexts(ListIterator riskFactorContexts);

}
