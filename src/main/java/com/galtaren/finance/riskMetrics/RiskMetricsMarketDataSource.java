package com.galtaren.finance.riskMetrics;

import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;

/**
 * <p>RiskMetricsMarketDataSource is an interface defining the interaction with a RiskMetrics
 * market data source.
 *
 */
public interface RiskMetricsMarketDataSource
{
  /**
   * Returns true iff the RiskMetricsMarketDataSource contains a RiskMetrics
   * chain of risk factors for currency.
   */
  public boolean containsRiskFactorForCurrency(Currency currency);

  /**
   * Returns an array of two risk-factor id's <b>{</b>L,U} which bracket the
   * given rateTerm on the currency "curve".  U is the first available risk factor
   * whose term is >= rateTerm, L the nearest available one below it.
   * <p>
   * If rateTerm equals the term of U, then L == U.  A missing bound is -1;
   * {-1,-1} is returned for a negative rateTerm or a null currency.
   */
  public int[] getBracketingRiskFactors(Currency currency, int rateTerm);

  /**
   * Returns an array of two risk-factor id's <b>{</b>L,U} which bracket the
   * given rateTerm on the currency "curve".  U is the first available risk factor
   * whose term is >= rateTerm, L the nearest available one below it.
   * <p>
   * If rateTerm equals the term of U, then L == U.  A missing bound is -1;
   * {-1,-1} is returned for a negative rateTerm.
   */
  public int[] getBracketingRiskFactors(String currencyName, int rateTerm);

  /**
   * The correlation between riskFactorId1 and riskFactorId2, i.e.:
   * <p>
   *   correl12 = vcv[rf1][rf2]/sqrt(vcv[rf1][rf1]*vcv[rf2][rf2])
   */
  public double getCorrelation(int riskFactorId1, int riskFactorId2);

  /**
   * The Currency object for the given name.
   */
  public Currency getCurrencyForName(String currencyName);

  /**
   * The date for this data source.
   */
  public IdcDate getDate();

  /**
   * Computes the discount factor between term1 and term2 (units are in days).
   *
   * @param currency the currency of the curve.
   *
   * @exception VARCalculatorException - for invalid arguments.
   */
  public double getDiscountFactorOver(Currency currency, int term1, int term2)
    throws VARCalculatorException;

  /**
   * Computes the discount factor between term1 and term2 (units are in days).
   *
   * @param currencyName is a three letter ISO standard currency name, e.g., "DEM" or "USD".
   *
   * @exception VARCalculatorException - for invalid arguments.
   */
  public double getDiscountFactorOver(String currencyName, int term1, int term2)
    throws VARCalculatorException;

  /**
   * Returns the risk factor id of the fx rate market-data associated with
   * the currency.  If the currency is unknown, -1 is returned.
   *
   * @see #getFXRiskFactorId(String currencyName)
   */
  public int getFXRiskFactorId(Currency currency);

  /**
   * Returns the risk factor id of the fx rate market-data associated with
   * the currency.  If the currency is unknown, -1 is returned.
   *
   * @see #getFXRiskFactorId(Currency)
   */
  public int getFXRiskFactorId(String currencyName);

  /**
   * Returns the risk-factor id of the RiskMetrics rf which has:
   * [1] the same currency as the given currency
   * [2] the smallest term such that term >= rateTerm.
   * If no such rf is available, -1 is returned.
   *
   * @see #getIRRiskFactorId(String currencyName, int rateTerm)
   */
  public int getIRRiskFactorId(Currency currency, int rateTerm);

  /**
   * Returns the risk-factor id of the RiskMetrics rf which has:
   * [1] the same currency as the given currency
   * [2] the smallest term such that term >= rateTerm.
   * If no such rf is available, -1 is returned.
   *
   * @see #getIRRiskFactorId(Currency, int rateTerm)
   */
  public int getIRRiskFactorId(String currencyName, int rateTerm);

  /**
   * Returns the spot rate (continuously compounded) for the given riskFactorId
   */
  public double getSpot(int riskFactorId);

  /**
   * The term in days for a (fx, ir, macro) risk factor id.
   */
  public int getTerm(int riskFactorId);

  /**
   * The full variance-covariance matrix.
   */
  public double[][] getVCVMatrix();

  /**
   * The volatility of riskFactorId is the square-root of the appropriate
   * element of the vcv matrix, i.e.:
   * <p>
   *   volatility = sqrt(vcv[riskFactorId][riskFactorId])
   */
  public double getVolatility(int riskFactorId);

  /**
   * Computes the `average yearly' volatility between term1 and term2 (units
   * are in days).
   * <p>
   * If a single risk factor brackets both terms, its volatility is returned.
   * Otherwise the variances of the bracketing risk factors are weighted by the
   * number of days each covers between term1 and term2, and the square root of
   * their average is returned.
   */
  public double getVolatilityOver(Currency currency, int term1, int term2);

  /**
   * Computes the `average yearly' volatility between term1 and term2 (units
   * are in days).
   * <p>
   * If a single risk factor brackets both terms, its volatility is returned.
   * Otherwise the variances of the bracketing risk factors are weighted by the
   * number of days each covers between term1 and term2, and the square root of
   * their average is returned.
   */
  public double getVolatilityOver(String currencyName, int term1, int term2);
}
