/*
 * Holds one double as a pricing result. copy builds a fresh result from the factory carrying the
 * same priceable, objective and value.
 */
package com.galtaren.finance.pricing;

public class DoublePricingResultC
    extends PricingResultC implements DoublePricingResult {
  double value;

  public PricingResult copy() {
    DoublePricingResult copy = PricingFactory.newDoublePricingResult();
    copy.setPriceable(getPriceable());
    copy.setObjective(getObjective());
    copy.setValue(getValue());

    return copy;
  }

  public double getValue() {
    return value;
  }

  /**
   * Resets the stored value to zero. Priceable and objective are left as they are.
   */
  public void initialize() {
    value = 0;
  }

  public void setValue(double newValue) {
    value = newValue;
  }

  public String toString() {
    return super.toString() + "value: " + value;
  }
}
