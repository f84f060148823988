package com.galtaren.finance.volatility;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.pricing.OptionPricingParameter;

/**
 * The correction is quoted as the ratio of the strike to the ATM strike, minus one. For example, X
 * = 1.10 with ATM = 1.00 gives 0.10, and the ATM strike itself gives 0. An ATM strike of zero
 * gives infinity or NaN.
 */
public class PercentageStrikeCorrectionC extends CalculatorC implements VolatilityCorrectionCalculator {

	/**
     * Computes the strike relative to the atm strike, minus one.
     *
     * @return double
     * @param optionParam finance.pricing.OptionPricingParameter
     * @param atmStrikePrice double
     */
    public double computeStrikeCorrectionValue(OptionPricingParameter optionParam, double atmStrikePrice) {
        return optionParam.getX() / atmStrikePrice - 1.0;
    }
}
