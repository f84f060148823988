package com.galtaren.finance.riskMetrics;

/**
 * <p>A <code>RiskMetricsImaginaryRootException</code> occurs when the RiskMetrics covariance
 * matrix has a characteristic equation with imaginary roots.  It shouldn't happen.
 *
 */
public class RiskMetricsImaginaryRootException extends Exception
{
  //
  // The determinant of the characteristic equation.
  //
  protected double determinant;

  RiskMetricsImaginaryRootException()
  {
    // A determinant of 0.0 stands for "not supplied".
    this(0.0);
  }

  RiskMetricsImaginaryRootException(double determinant)
  {
    // Stored on the exception for inspection only; it does not feed into the message.
    this.determinant = determinant;
  }
}
