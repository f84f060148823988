/*
 * Checked exception that holds a denominator; the no-argument form records 0.0.
 */
package com.galtaren.finance.riskMetrics;

public class RiskMetricsZeroDivideException
   extends Exception
{
   protected double denominator;

   RiskMetricsZeroDivideException()
   {
      this(0.0);
   }

   RiskMetricsZeroDivideException(double value)
   {
      denominator = value;
   }
}
