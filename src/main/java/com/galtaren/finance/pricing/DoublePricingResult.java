/*
 * Pricing result carrying one double value, read and replaced through a getter and setter.
 */
package com.galtaren.finance.pricing;

public interface DoublePricingResult extends PricingResult{

  double getValue();

  void setValue(double value);
}
