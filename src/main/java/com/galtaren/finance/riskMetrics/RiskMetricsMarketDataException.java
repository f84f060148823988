package com.galtaren.finance.riskMetrics;

import com.galtaren.exception.IdcException;

/**
 * <p>A <code>RiskMetricsMarketDataException</code> is used to signify that the "default" risk-metrics
 * data (a RiskMetricsMarketDataSource as returned by getDailyRiskMetricsMarketDataSource() or
 * getMonthlyRiskMetricsMarketDataSource()) is not available.
 *
 */
public class RiskMetricsMarketDataException extends IdcException
{
  public RiskMetricsMarketDataException(String info)
  {
    // The text goes in as a message parameter, not through a superclass message constructor.
    setMessageParameter(info);
  }
}
