package com.galtaren.finance.volatility;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.pricing.OptionPricingParameter;

/**
 * The value returned must use the same convention as the strike corrections of the surface's
 * correction points.
 */
public interface VolatilityCorrectionCalculator extends Calculator {
    /**
     * Returns the strike correction of a volatility surface according to the
     * quoting convention of the calculator.
     * @return double
     */
    public double computeStrikeCorrectionValue(OptionPricingParameter optionParam,
                                               double atmStrikePrice);

}
