package com.galtaren.finance.scenarioGenerator;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSession;
import com.galtaren.finance.methodologyConfiguration.MonteCarloConfiguration;
import com.galtaren.finance.statisticalData.VcvMatrix;
import com.galtaren.time.IdcDate;

import java.util.ListIterator;

/**
 * The ScenarioGenerator is the interface that must be implemented in order to
 * write a concrete ScenarioGenerator. 
 */
 public interface ScenarioGenerator 
 {

  /**
   * generateScenarioBatch
   */
  void generateScenarioBatch();

  /**
   * getBaseCurrency
   */
  Currency getBaseCurrency();

  /**
   * getBaseScenario
   */
  double[] getBaseScenario();

  /**
   * getGeneratedScenarioBatches
   */
  ListIterator getGeneratedScenarioBatches();


  /**
   * getGenerationStatus
   */
  GenerationStatus getGenerationStatus();

 /**
   * getMarketDataSession
   */
  MarketDataSession getMarketDataSession();

  /**
   * getMonteCarloConfiguration
   */
  MonteCarloConfiguration getMonteCarloConfiguration();

  /**
   * getRelativeDate
   */
  IdcDate getRelativeDate();

  /**
   * getStatisticalDataEffectiveDate
   */
  IdcDate getStatisticalDataEffectiveDate();

  /**
   * getVcvMatrix
   */
  VcvMatrix getVcvMatrix();

  /**
   * isCompleted
   */
  boolean isCompleted();

  /**
   * saveScenarios
   */
  boolean saveScenarios();

  /**
   * setBaseCurrency
   */
  void setBaseCurrency(Currency newBaseCurrency);

  /**
   *  setMarketDataSession
   *  Local market data set to use for the creation of risk factors.
   */
  void setMarketDataSession(MarketDataSession marketDataSession);

  /**
   * setMonteCarloConfiguration
   */
  void setMonteCarloConfiguration(MonteCarloConfiguration mcConfiguration);

  /**
   * setRelativeDate
   */
  void setRelativeDate(IdcDate relativeDate);

  /**
   *setSaveScenarios
   * If true, saves the scenarios.
   */
  void setSaveScenarios(boolean flag);

  /**
   * setStatisticalDataEffectiveDate
   * Indicates the timestamp of the requested statistical data.
   */
  void setStatisticalDataEffectiveDate(IdcDate asOf);
}
