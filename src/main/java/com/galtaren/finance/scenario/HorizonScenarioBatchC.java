package com.galtaren.finance.scenario;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.methodologyConfiguration.Horizon;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfiguration;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.finance.methodologyConfiguration.MonteCarloConfiguration;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A collection of arbitrary scenarios used for calculating risk metrics. Each
 * collection has an effective date.
 * 
 */
public class HorizonScenarioBatchC extends ScenarioBatchC implements HorizonScenarioBatch
{
	
	/**
	 * The effective date of the statistical data. May be null.
	 */	
	private IdcDate statisticalDataEffectiveDate;
	
	/**
	 * A set of co-variance parameters on which to base the scenarios
	 */
	private ValueHolderInterface statisticalDataSet = new ValueHolder();
	/**
	 * Holder for the Horizon; read and written through getValue and setValue.
	 */
	private ValueHolderInterface horizon = new ValueHolder();
	
	/**
	 * Constructor to set up vector to hold scenarios, and set scenario batch date to today.
	 */
	public HorizonScenarioBatchC()
	{
		super();
	}
	
	/* (non-Javadoc)
	 * @see HorizonScenarioBatch#getHorizon()
	 */	
	public Horizon getHorizon()
	{
		return (Horizon) horizon.getValue();
	}
	
	/**
	 * Lazily takes the modifier type from the Monte Carlo methodology configuration.
	 */
	public ModifierType getModifierType()
	{
		// Cached after the first call; requires the methodology configuration to be a
		// MonteCarloConfiguration, otherwise the cast throws ClassCastException. Later
		// configuration changes are not reflected until the cache is reset.
		if(modifierType == null){
			modifierType = ((MonteCarloConfiguration)getMethodologyConfiguration()).getModifierType();
		}
		return modifierType;
	}

	/* (non-Javadoc)
	 * @see HorizonScenarioBatch#getStatisticalDataEffectiveDate()
	 */	
	public IdcDate getStatisticalDataEffectiveDate()
	{	
		return statisticalDataEffectiveDate;
	}
	
	/* (non-Javadoc)
	 * @see HorizonScenarioBatch#getStatisticalDataSet()
	 */	
	public StatisticalDataSet getStatisticalDataSet()
	{
		// Goes through the holder getter so a holder installed by setStatisticalDataSetHolder is
		// used.
		return (StatisticalDataSet)getStatisticalDataSetHolder().getValue();
	}
	
	/**
	 * Exposes the holder itself so it can be read or replaced without unwrapping the value.
	 */
	public ValueHolderInterface  getStatisticalDataSetHolder()
	{
		return statisticalDataSet;
	}
	
	/* (non-Javadoc)
	 * @see HorizonScenarioBatch#set(Currency, IdcDate, MarketDataSet, MethodologyConfiguration, IdcDate, StatisticalDataSet)
	 */	
	public void set(Currency aCurrency, IdcDate aMarketDataEffectiveDate,
			MarketDataSet aMds,
			MethodologyConfiguration aScenarioConfiguration,
			IdcDate aStatisticalDataEffectiveDate,
			StatisticalDataSet aStatisticalDataSet)
	{
		set(aCurrency, aMarketDataEffectiveDate, aMds, aScenarioConfiguration);		
		// The base fields are set first by the four-argument set; these two are then added on top.
		this.statisticalDataEffectiveDate = aStatisticalDataEffectiveDate;
		this.statisticalDataSet.setValue(aStatisticalDataSet);
	}
	
	/* (non-Javadoc)
	 * @see HorizonScenarioBatch#setHorizon(Horizon)
	 */
	public void setHorizon(Horizon newValue) {
		horizon.setValue(newValue);
	}
	
	/* (non-Javadoc)
	 * @see HorizonScenarioBatch#setStatisticalDataEffectiveDate(IdcDate)
	 */	
	public void setStatisticalDataEffectiveDate(IdcDate newValue)
	{
		this.statisticalDataEffectiveDate = newValue;
	}
	
	/* (non-Javadoc)
	 * @see HorizonScenarioBatch#setStatisticalDataSet(StatisticalDataSet)
	 */	
	public void setStatisticalDataSet(StatisticalDataSet aStatisticalDataSet)
	{
		getStatisticalDataSetHolder().setValue(aStatisticalDataSet);
	}	
	
	/**
	 * Replaces the holder object itself; any value held by the previous holder is no longer
	 * reachable here.
	 */
	public void  setStatisticalDataSetHolder(ValueHolderInterface newValue)
	{
		this.statisticalDataSet = newValue;
	}
}
