/*
 * Implements the Monte Carlo configuration by keeping each object-valued setting inside an
 * EclipseLink value holder, with plain fields for the scenario count, random seed and statistical
 * data date rule. Value getters and setters read and write the value inside the current holder,
 * while the Holder setters swap the holder itself. Horizons live in a Vector inside their holder,
 * and addHorizon and removeHorizon compare candidates with Horizon.matches rather than by
 * identity. The statistical data effective date is delegated to the inherited date calculation
 * using the stored rule.
 */
package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.scenarioEngine.DriftCalculator;
import com.galtaren.finance.scenarioEngine.MonteCarloScenarioEngine;
import com.galtaren.finance.statisticalData.StatisticalDataMap;
import com.galtaren.finance.statisticalData.VcvMatrixGenerator;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MonteCarloConfigurationC extends MethodologyConfigurationC implements MonteCarloConfiguration
{
	private ValueHolderInterface driftCurveMap;
	private ValueHolderInterface driftCalculator;
	private ValueHolderInterface horizons;
	/**
	 * Both numeric settings are zero until set, and their setters store any int without a range
	 * check, including zero or negative values.
	 */
	private int numberOfScenarios = 0;
	private int randomSeed = 0;
	private String statisticalDataDateRule;
	private ValueHolderInterface statisticalDataMap;
	private ValueHolderInterface vcvMatrixGenerator;
	private ValueHolderInterface monteCarloScenarioEngine;
	private ValueHolderInterface modifierType;
/** 
 * Default constructor
 * */
public MonteCarloConfigurationC()
{
	super();
	// Every holder starts empty except horizons, which starts holding an empty Vector so the
	// horizon methods can cast and use its value without a null check.
	driftCurveMap = new ValueHolder();
	driftCalculator = new ValueHolder();
	this.horizons = new ValueHolder(new Vector());
	statisticalDataMap = new ValueHolder();
	vcvMatrixGenerator = new ValueHolder();
	monteCarloScenarioEngine = new ValueHolder();
	modifierType = new ValueHolder();
}
/**
 * Adds a Horizon to this configuration
 * @link aggregation
 * @stereotype contains
 */
public boolean addHorizon(Horizon aHorizon)
{
	// Duplicates are judged by Horizon.matches through contains, so a horizon that matches one
	// already present is rejected, is not linked to this configuration and leaves the list
	// unchanged.
	if (!contains(aHorizon))
	{
		// The back-reference to this configuration is set before the horizon joins the list.
		aHorizon.setMethodologyConfiguration(this);
		( (Vector) getHorizonsHolder().getValue() ).addElement(aHorizon);
		return true;
	}
	else
	{
		return false;
	}
}
/**
 * Does this Methodology Configuration contain the specified Horizon
 * @link aggregation
 * @stereotype contains
 */
public boolean contains(Horizon aHorizon)
{
	ListIterator horizonElements = this.getHorizons();
	while (horizonElements.hasNext())
	{
		// The argument's matches is called with each stored horizon in turn; with an empty list
		// false is returned without calling matches at all.
		if ( aHorizon.matches( (Horizon) horizonElements.next() ) )
			return true;
	};
	return false;
}
/**
 * @link aggregation
 * @supplierCardinality 0..1
 * @label calculated from
 * @poseidon-type com.galtaren.finance.scenarioEngine.DriftCalculator
 */
public DriftCalculator getDriftCalculator()
{
	return (DriftCalculator) getDriftCalculatorHolder().getValue();
}
/**
 * DriftCalculator property holder accessor method
 * @link aggregation
 * @supplierCardinality 0..1
 * @label calculated from
 * @poseidon-type com.galtaren.finance.scenarioEngine.DriftCalculator
 */
public ValueHolderInterface getDriftCalculatorHolder()
{
	return this.driftCalculator;
}
public DriftCurveMap getDriftCurveMap()
{
	return (DriftCurveMap) this.getDriftCurveMapHolder().getValue();
}

public ValueHolderInterface getDriftCurveMapHolder()
{
	return this.driftCurveMap;
}

/**
 * @link aggregation
 * @supplierCardinality 0..*
 * @label contains
 * @poseidon-type com.galtaren.finance.methodologyConfiguration.Horizon
 */
public ListIterator getHorizons()
{
	Vector horizonVector = ((Vector) this.getHorizonsHolder().getValue());
	return IdcUtilC.getListIteratorFromJUVector(horizonVector);
}
public ValueHolderInterface getHorizonsHolder()
{
	return this.horizons;
}
public ModifierType getModifierType()
{
	// Reads the field directly rather than through a holder accessor; setModifierType writes into
	// the same holder, and no setter replaces the modifier type holder.
	return (ModifierType) this.modifierType.getValue();
}
public MonteCarloScenarioEngine getMonteCarloScenarioEngine()
{
	return (MonteCarloScenarioEngine) this.getMonteCarloScenarioEngineHolder().getValue();
}

public ValueHolderInterface getMonteCarloScenarioEngineHolder()
{
	return this.monteCarloScenarioEngine;
}

/**
 * Returns the total number of Horizons
 * @return int
 */
public int getNumberOfHorizons()
{
	// Counts the Vector directly, so it reflects every stored horizon without iterating.
	return ( (Vector) getHorizonsHolder().getValue() ).size();	
}
public int getNumberOfScenarios()
{
	return numberOfScenarios;
}
public int getRandomSeed()
{
	return this.randomSeed;
}
public String getStatisticalDataDateRule()
{
	return this.statisticalDataDateRule;
}
/**
 * Gets the Statistical Data date for a business center and date using the statistical data date rule
 */
public IdcDate getStatisticalDataEffectiveDate(BusinessCenter aBusinessCenter,
        IdcDate aDate)
{
	// The stored rule string is passed unchanged to the inherited getCalculatedEffectiveDate,
	// which does the actual date derivation.
	return getCalculatedEffectiveDate(aBusinessCenter, aDate, this.getStatisticalDataDateRule());
}
public StatisticalDataMap getStatisticalDataMap()
{
	return (StatisticalDataMap) this.getStatisticalDataMapHolder().getValue();
}

public ValueHolderInterface getStatisticalDataMapHolder()
{
	return this.statisticalDataMap;
}

public VcvMatrixGenerator getVcvMatrixGenerator()
{
	return (VcvMatrixGenerator) this.getVcvMatrixGeneratorHolder().getValue();
}

public ValueHolderInterface getVcvMatrixGeneratorHolder()
{
	return this.vcvMatrixGenerator;
}

/**
 * Removes a Horizon from this configuration
 * @link aggregation
 * @stereotype contains
 */
public boolean removeHorizon(Horizon aHorizon)
{
	ListIterator horizonList = this.getHorizons();
	while (horizonList.hasNext()) 
	{
		Horizon containedHorizon = (Horizon) horizonList.next();
		// Matching is tested from the stored horizon's side, the opposite direction to contains.
		if (containedHorizon.matches(aHorizon))
		{
			( (Vector) getHorizonsHolder().getValue() ).removeElement(containedHorizon);
			// Returns right after the first removal, so at most one matching horizon is removed
			// per call and the iterator is not advanced after the Vector changes.
			return true;
		}
	}
	return false;
}
public void setDriftCalculator(DriftCalculator aCalculator)
{
	getDriftCalculatorHolder().setValue(aCalculator);
}

/**
 * Replaces the holder object itself, so a value set earlier through setDriftCalculator on the
 * previous holder is no longer seen; the other Holder setters behave the same way.
 */
public void setDriftCalculatorHolder(ValueHolderInterface newValue)
{
	this.driftCalculator = newValue;
}
public void setDriftCurveMap(DriftCurveMap aMap)
{
	getDriftCurveMapHolder().setValue(aMap);
}
public void setDriftCurveMapHolder(ValueHolderInterface newValue)
{
	this.driftCurveMap = newValue;
}

/**
 * @param newValue
 */
public void setHorizonsHolder(ValueHolderInterface newValue)
{
	this.horizons = newValue;
}
public void setModifierType(ModifierType aType)
{
	this.modifierType.setValue(aType);
}
public void setMonteCarloScenarioEngine(MonteCarloScenarioEngine aMonteCarloScenarioEngine)
{
	this.getMonteCarloScenarioEngineHolder().setValue(aMonteCarloScenarioEngine);
}
public void setMonteCarloScenarioEngineHolder(ValueHolderInterface newValue)
{
	this.monteCarloScenarioEngine = newValue;
}
public void setNumberOfScenarios(int newValue)
{
	numberOfScenarios = newValue;
}
public void setRandomSeed(int newValue)
{
	this.randomSeed = newValue;
}
public void setStatisticalDataDateRule(String aDateRule)
{
	this.statisticalDataDateRule = aDateRule;
}
public void setStatisticalDataMap(StatisticalDataMap aStatisticalDataMap)
{
	this.getStatisticalDataMapHolder().setValue(aStatisticalDataMap);
}

public void setStatisticalDataMapHolder(ValueHolderInterface newValue)
{
	this.statisticalDataMap = newValue;
}

public void setVcvMatrixGenerator(VcvMatrixGenerator aVcvMatrixGenerator)
{
	this.getVcvMatrixGeneratorHolder().setValue(aVcvMatrixGenerator);
}

public void setVcvMatrixGeneratorHolder(ValueHolderInterface newValue)
{
	this.vcvMatrixGenerator = newValue;
}

}
