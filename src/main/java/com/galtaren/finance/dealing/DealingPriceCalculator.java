package com.galtaren.finance.dealing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.pricing.PricingDataMap;

/**
 * An extension of calculator interface for DealingPrice Element calculator.
 *
 */
public interface DealingPriceCalculator extends Calculator {
 
    /**
     * Computes the element's price from pdm and stores it on the element.
     */
    void calculatePrice(DealingPriceElement element, PricingDataMap pdm);
}
