package com.galtaren.finance.riskMetrics;

/**
 * <p>A <code>RiskMetricsIllConditionedException</code> occurs when the RiskMetrics covariance
 * matrix is ill-conditioned.  It shouldn't happen.
 *
 */
class RiskMetricsIllConditionedException extends Exception
{
  //
  // The product of the roots of the characteristic equation.
  //
  protected double rootProduct;

  RiskMetricsIllConditionedException()
  {
    // A root product of 0.0 stands for "not supplied".
    this(0.0);
  }

  RiskMetricsIllConditionedException(double rootProduct)
  {
    // Kept for inspection only; it does not affect the message.
    this.rootProduct = rootProduct;
  }
}
