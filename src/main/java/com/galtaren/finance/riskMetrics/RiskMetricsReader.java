package com.galtaren.finance.riskMetrics;

import com.galtaren.time.IdcDate;

import java.util.Hashtable;

/**
 * <p>Reads RiskMetrics data for use by a RiskMetricsMarketDataSource.
 *
 */
public interface RiskMetricsReader
{
  /**
   * The date of the data last read.
   */
  public IdcDate getDate();

  /**
   * Maps keys of the form "<currency>.<suffix>" (e.g. "USD.R360", "USD.XS") to Integer risk factor
   * ids.
   */
  public Hashtable getRiskFactorMap();

  public double[] getSpots();

  /**
   * Days per risk factor id. Must agree with rfTerms for exact-match bracketing to work.
   */
  public int[] getTerms();

  /**
   * Returns the full variance-covariance matrix, indexed by risk factor id.
   */
  public double[][] getVCV();

  /**
   * Returns true iff no errors occurred reading the risk-metrics files,
   * and the parsing was successful.
   */
  public boolean isFinished();

  /**
   * Reads the RiskMetrics data files.
   */
  public void readRiskMetricsFiles();

  /**
   * Sets the date for which RiskMetrics data is to be read.
   *
   * The date returned is the date for which data will actually be read.
   *
   * @see RiskMetricsFactory
   */
  public IdcDate setDate(IdcDate date) throws RiskMetricsMarketDataException;
}
