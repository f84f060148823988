/*
 * Pricing result holding a FixedInterestRate, read and replaced through a getter and setter.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.interestRate.FixedInterestRate;

public interface FixedInterestRatePricingResult
    extends PricingResult {
  FixedInterestRate getFixedInterestRate();

  void setFixedInterestRate(FixedInterestRate fixedInterestRate);
}
