package com.galtaren.finance.riskMetrics;

/**
 * This is used to signify that there is no RiskMetrics data for the present currency.
 */
public class NoRiskMetricsDataException extends Exception
{
  /**
   * Stays null when the no-argument constructor is used; getCurrency then reports "<NULL>".
   */
  String currency = null;

  public NoRiskMetricsDataException()
  {}

  public NoRiskMetricsDataException(String currencyName)
  {
    super(currencyName);
    currency = currencyName;
  }

  public String getCurrency()
  {
    // Never returns null, so callers can put the result straight into messages.
    return (currency == null) ? "<NULL>" : currency;
  }
}
