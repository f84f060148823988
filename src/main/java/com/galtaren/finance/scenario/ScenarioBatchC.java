package com.galtaren.finance.scenario;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfiguration;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A collection of arbitrary scenarios used for calculating risk metrics. Each
 * collection has an effective date.
 * 
 */
public class ScenarioBatchC extends EntityC implements ScenarioBatch
{
	/**
	 * The currency of the scenario PVs. Cannot be null.
	 */
	private ValueHolderInterface baseCurrency = new ValueHolder();

	/**
	 * The market data set used as a base for calculating the scenario PVs.
	 * Cannot be null.
	 */
	private ValueHolderInterface marketDataSet = new ValueHolder();

	/**
	 * The day this scenario batch reflects.
	 */
	private IdcDate marketDataEffectiveDate = DateTimeFactory.timeNow();
	
	/**
	 * A modifier type that describes all included
	 * scenarios.
	 */
	protected transient ModifierType modifierType = null;

	/**
	 * The set of parameters on which to base the scenarios
	 * This may be back testing (historical) parameters
	 */
	private ValueHolderInterface methodologyConfiguration = new ValueHolder();

	/**
	 * Starts as an empty Vector, so the count and iterator work before any scenario is added.
	 */
	private ValueHolderInterface scenarios = new ValueHolder(new Vector());

	/**
	 * Constructs an empty scenario collection.
	 */
	public ScenarioBatchC()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#addScenario(com.galtaren.finance.scenario.Scenario)
	 */
	public boolean addScenario(Scenario aScenario)
	{
		// Note that this also sets the parent of the 
		// scenario to this scenario collection.
		aScenario.setScenarioBatch(this);
		((Vector)getScenariosHolder().getValue()).addElement(aScenario);
		// Always reports true; duplicates are appended again, not rejected.
		return true;
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#getBaseCurrency()
	 */
	public Currency getBaseCurrency()
	{
		return (Currency)this.baseCurrency.getValue();
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#getMarketDataEffectiveDate()
	 */
	public IdcDate getMarketDataEffectiveDate()
	{
		return marketDataEffectiveDate;
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#getMarketDataSet()
	 */
	public MarketDataSet getMarketDataSet()
	{
		return (MarketDataSet)getMarketDataSetHolder().getValue();
	}
	
	public ValueHolderInterface getMarketDataSetHolder()
	{
		return marketDataSet;
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#getMethodologyConfiguration()
	 */
	public MethodologyConfiguration getMethodologyConfiguration()
	{
		return (MethodologyConfiguration)getMethodologyConfigurationHolder().getValue();
	}
	
	public ValueHolderInterface getMethodologyConfigurationHolder()
	{
		return this.methodologyConfiguration;
	}
	
	/* (non-Javadoc)
	 * @see ScenarioBatch#getModifierType()
	 */
	public ModifierType getModifierType()
	{
		return modifierType;
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#getNumberOfScenarios()
	 */
	public int getNumberOfScenarios()
	{
		// Casts the holder value to Vector; a holder set through setScenariosHolder must hold a
		// Vector.
		return ((Vector)getScenariosHolder().getValue()).size();
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#getScenarios()
	 */
	public ListIterator getScenarios()
	{
		Vector scenarioVector = (Vector)getScenariosHolder().getValue();
		// Iterates the live Vector, so changes made through the iterator affect the batch.
		return IdcUtilC.getListIteratorFromJUVector(scenarioVector);
	}

	public ValueHolderInterface getScenariosHolder()
	{
		return scenarios;
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#removeAllScenarios()
	 */
	public boolean removeAllScenarios()
	{
		// Swaps in a new Vector; removed scenarios keep their back reference to this batch.
		getScenariosHolder().setValue(new Vector());
		return true;
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#removeScenario(com.galtaren.finance.scenario.Scenario)
	 */
	public boolean removeScenario(Scenario aScenario)
	{
		// Removes only the first equal element and leaves the scenario's batch reference
		// unchanged.
		return((Vector)getScenariosHolder().getValue()).removeElement(aScenario);
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#set(Currency, IdcDate, MarketDataSet, MethodologyConfiguration)
	 */
	public void set(Currency aCurrency, IdcDate aMarketDataEffectiveDate, MarketDataSet aMds,
			MethodologyConfiguration aScenarioConfiguration)
	{
		this.baseCurrency.setValue(aCurrency);		
		// Overwrites the default of timeNow set at construction.
		this.marketDataEffectiveDate = aMarketDataEffectiveDate;
		this.marketDataSet.setValue(aMds);
		this.methodologyConfiguration.setValue(aScenarioConfiguration);
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#setBaseCurrency(Currency)
	 */
	public void setBaseCurrency(Currency newValue)
	{
		this.baseCurrency.setValue(newValue);
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#setMarketDataEffectiveDate(IdcDate)
	 */
	public void setMarketDataEffectiveDate(IdcDate newValue)
	{
		this.marketDataEffectiveDate = newValue;
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#setMarketDataSet(MarketDataSet)
	 */
	public void setMarketDataSet(MarketDataSet aMarketDataSet)
	{
		getMarketDataSetHolder().setValue(aMarketDataSet);
	}
	
	/**
	 * Replaces the holder itself, not just the value it holds.
	 */
	public void setMarketDataSetHolder(ValueHolderInterface newValue)
	{
		this.marketDataSet = newValue;
	}

	/* (non-Javadoc)
	 * @see ScenarioBatch#setMethodologyConfiguration(MethodologyConfiguration)
	 */
	public void setMethodologyConfiguration(MethodologyConfiguration aScenarioConfiguration)
	{
		getMethodologyConfigurationHolder().setValue(aScenarioConfiguration);
	}
	
	/**
	 * Replaces the holder itself, not just the value it holds.
	 */
	public void setMethodologyConfigurationHolder(ValueHolderInterface newValue)
	{
		this.methodologyConfiguration = newValue;
	}

	/**
	 * The field is transient, so this value is not kept across serialization.
	 */
	public void setModifierType(ModifierType newValue)
	{
		this.modifierType = newValue;
	}
	
	/**
	 * The new holder must contain a Vector; the scenario methods cast its value to Vector.
	 */
	public void setScenariosHolder(ValueHolderInterface newValue)
	{
		this.scenarios = newValue;
	}
}
