package com.galtaren.finance.scenario;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.methodologyConfiguration.Horizon;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfiguration;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.time.IdcDate;

/**
 * A collection of arbitrary scenarios used for calculating risk metrics. Each
 * collection has an effective date.
 * 
 */
public interface HorizonScenarioBatch extends ScenarioBatch
{

	/**
	 * @return the holding period modifiers applied to historical scenario engines.
	 */
	public Horizon getHorizon();
	
	/**
	 * For historical scenario engines this is the effective date of the sequence
	 * of returns being used (if valueDateScenarios is false, this effectively
	 * locates the historic batch). 
	 * 
	 * @return Get batch effective date.
	 */
	public IdcDate getStatisticalDataEffectiveDate();
	
	/**
	 * Returns the StatisticalDataSet that contain the mean changes and co-variances for the scenarios.
	 * For historical MethodologyConfiguration, it returns the historical returns dataset, 
	 * containing batches of returns for each year. It should return null for scenario-based MethodologyConfigurations
	 * 
	 * @return StatisticalDataSet containing the co-variances matrices.
	 */
	public StatisticalDataSet getStatisticalDataSet();
	
	/**
	 * Sets the parameters so they can be used for subsequent calculations/queries.
	 * 
	 * @param baseCurrency
	 * @param marketDataEffectiveDate	
	 * @param marketDataSet	 
	 * @param methodologyConfiguration
	 * @param statisticalDataEffectiveDate
	 * @param StatisticalDataSet
	 */ 
	public void set(Currency baseCurrency, IdcDate marketDataEffectiveDate,
			MarketDataSet marketDataSet,
			MethodologyConfiguration methodologyConfiguration,
			IdcDate statisticalDataEffectiveDate,
			StatisticalDataSet StatisticalDataSet);
	
	
	/**
	 * @param newValue
	 */
	public void setHorizon(Horizon newValue);
	
	/**
	 * For historical scenario engines this is the effective date of the sequence
	 * of returns being used (if valueDateScenarios is false, this effectively
	 * locates the historic batch). 
	 * 
	 * @param newValue Set batch effective date.
	 */
	public void setStatisticalDataEffectiveDate(IdcDate newValue);
	
	
	/**
	 * Sets the StatisticalDataSet for the scenarios
	 * For historical MethodologyConfiguration, it sets the historical returns dataset, 
	 * containing batches of returns for each year. It should set null for scenario-based MethodologyConfigurations
	 * 
	 * @param StatisticalDataSet
	 */
	public void setStatisticalDataSet(StatisticalDataSet StatisticalDataSet);
}
