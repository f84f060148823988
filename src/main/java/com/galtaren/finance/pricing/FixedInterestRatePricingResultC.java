/*
 * Stores a FixedInterestRate as a pricing result, starting with a new rate from the interest rate
 * factory. copy clones the rate, so the copy and the original do not share it.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateFactory;

public class FixedInterestRatePricingResultC
    extends PricingResultC implements FixedInterestRatePricingResult {
  FixedInterestRate rate = InterestRateFactory.newFixedInterestRate();

  public FixedInterestRatePricingResultC() {
  }

  /**
   * Priceable, objective and a copy of the rate are carried over to the new result.
   */
  public PricingResult copy() {
    FixedInterestRatePricingResult copy =
        PricingFactory.newFixedInterestRatePricingResult();
    copy.setPriceable(getPriceable());
    copy.setObjective(getObjective());
    copy.setFixedInterestRate((FixedInterestRate) rate.clone());
    return copy;
  }

  public FixedInterestRate getFixedInterestRate() {
    return rate;
  }

  /**
   * Does nothing, so resetting this result keeps whatever rate it already holds.
   */
  public void initialize() {
  }

  public void setFixedInterestRate(FixedInterestRate fixedInterestRate) {
    // Keeps the given reference itself, so later changes to that rate object show through this
    // result.
    rate = fixedInterestRate;
  }

  public String toString() {
    return super.toString() + "Rate: " + rate;
  }
}
