package com.galtaren.finance.scenario;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfiguration;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;

import java.util.ListIterator;

/**
 * A collection of arbitrary scenarios used for calculating risk metrics. Each
 * collection has an effective date.
 * 
 */
public interface ScenarioBatch extends Entity
{
	/**
	 * JavaBean property name.
 	*/
	public final static String MethodologyConfiguration = "methodologyConfiguration";

	/**
	 * Adds scenario to collection. Cannot be null. Must correspond to the
	 * currency of the scenario configuration used to construct the collection.
	 */
	public boolean addScenario(Scenario aScenario);

	/**
	 * @return Get the base currency in which scenario PVs are calculated. Never
	 * null.
 	*/
	public Currency getBaseCurrency();

	/**
	 * @return Get the marketDataEffectiveDate on which the batch is based
 	*/
	public IdcDate getMarketDataEffectiveDate();

	/**
	 * @return Get the MarketDataSet that served as seed for the scenarios. May be null.
 	*/
	public MarketDataSet getMarketDataSet();

	/**
	 * @return Configuration used to model the scenarios in this collection.
	 * Cannot be null.
 	*/
	public MethodologyConfiguration getMethodologyConfiguration();
	
	/**
	 * @return the type of of modifier the scenario represents.
	 */
	public ModifierType getModifierType();

	/**
	 * @return Get number of scenarios.
 	*/
	public int getNumberOfScenarios();

	/**
	 * @return Get iterator over scenarios.
 	*/
	public ListIterator getScenarios();

	/**
	 * Removes all scenarios.
	 */
	public boolean removeAllScenarios();

	/**
	 * Deletes scenario from collection.
 	*/
	public boolean removeScenario(Scenario aScenario);

	/**
	 * Sets the parameters so they can be used for subsequent
	 * calculations/queries .
	 * 
	 * @param baseCurrency Cannot be null.
	 * @param marketDataEffectiveDate	
	 * @param marketDataSet	May be null.
	 * @param methodologyConfiguration Cannot be null.
	 */ 
	public void set(Currency baseCurrency, IdcDate marketDataEffectiveDate,
			MarketDataSet marketDataSet,
			MethodologyConfiguration methodologyConfiguration);
	
	/**
	 * @param newValue Set the base currency in which scenario PVs are
	 * calculated. Cannot be null.
 	*/
	public void setBaseCurrency(Currency newValue);

	/**
	 * @param newValue Sets the marketDataEffectiveDate on which the batch is
	 * based
 	*/
	public void setMarketDataEffectiveDate(IdcDate newValue);

	/**
	 * @param aMarketDataSet The MarketDataSet that generated the scenarios.
	 * Cannot be null.
 	*/
	public void setMarketDataSet(MarketDataSet aMarketDataSet);

	/**
	 * @param aMethodologyConfiguration Configuration used to model the scenarios in
	 * this collection. Cannot be null.
 	*/
	public void setMethodologyConfiguration(MethodologyConfiguration aMethodologyConfiguration);
}
