/*
 * A calculator that picks the pricing data map for a given pricing session and priceable.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

public interface PricingDataMapResolver extends Calculator {
public PricingDataMap getPricingDataMap(PricingSession aSession, Priceable aPriceable);
}
