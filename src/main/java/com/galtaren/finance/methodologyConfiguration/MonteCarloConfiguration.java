/*
 * Defines the contract for a Monte Carlo methodology configuration: the horizons it holds, how
 * many scenarios to generate and with which random seed, and the collaborators used to build them,
 * such as drift, covariance and statistical data sources and the scenario engine. Horizons are
 * managed through add, remove and contains calls that report their outcome as a boolean. The
 * statistical data effective date is worked out for a business center and date from a stored date
 * rule.
 */
package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.scenarioEngine.DriftCalculator;
import com.galtaren.finance.scenarioEngine.MonteCarloScenarioEngine;
import com.galtaren.finance.statisticalData.StatisticalDataMap;
import com.galtaren.finance.statisticalData.VcvMatrixGenerator;
import com.galtaren.time.IdcDate;

import java.util.ListIterator;

public interface MonteCarloConfiguration extends MethodologyConfiguration
{
	public boolean addHorizon(Horizon aHorizon);	
	public boolean contains(Horizon aHorizon);
	public DriftCalculator getDriftCalculator();	
	public DriftCurveMap getDriftCurveMap();	
	public ListIterator getHorizons();
	public ModifierType getModifierType();
	public MonteCarloScenarioEngine getMonteCarloScenarioEngine();
	public int getNumberOfHorizons();
	public int getNumberOfScenarios();
	public int getRandomSeed();
	public String getStatisticalDataDateRule();
	public IdcDate getStatisticalDataEffectiveDate(BusinessCenter aBusinessCenter, IdcDate aDate);
	public StatisticalDataMap getStatisticalDataMap();
	public VcvMatrixGenerator getVcvMatrixGenerator();
	public boolean removeHorizon(Horizon aHorizon);	
	public void setDriftCalculator(DriftCalculator aCalculator);
	public void setDriftCurveMap(DriftCurveMap aMap);
	public void setModifierType(ModifierType aType);
	public void setMonteCarloScenarioEngine(MonteCarloScenarioEngine aMonteCarloScenarioEngine);
	public void setNumberOfScenarios(int newValue);
	public void setRandomSeed(int newValue);
	public void setStatisticalDataDateRule(String aDateRule);
	public void setStatisticalDataMap(StatisticalDataMap aStatisticalDataMap);
	public void setVcvMatrixGenerator(VcvMatrixGenerator aVcvMatrixGenerator);
}
