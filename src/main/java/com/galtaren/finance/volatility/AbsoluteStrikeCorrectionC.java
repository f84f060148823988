package com.galtaren.finance.volatility;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.pricing.OptionPricingParameter;

/**
 * Strike correction quoted as the absolute strike itself, so the ATM strike passed in has no
 * effect on the result.
 */
public class AbsoluteStrikeCorrectionC extends CalculatorC implements VolatilityCorrectionCalculator {

	/**
     * Returns the absolute strike as the strike correction.
     *
     * @return double
     *
     * @param optionParam finance.pricing.OptionPricingParameter
     * @param atmStrikePrice double
     */
    public double computeStrikeCorrectionValue(OptionPricingParameter optionParam, double atmStrikePrice) {
        // The ATM strike argument is ignored here, so a surface using this calculator looks up
        // corrections directly by strike.
        return optionParam.getX();
    }
}
