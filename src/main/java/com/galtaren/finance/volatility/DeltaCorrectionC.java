package com.galtaren.finance.volatility;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.pricing.OptionPricingParameter;
import com.galtaren.finance.pricing.OptionPricingParameterC;

/**
 * Expresses the strike correction of a volatility surface in terms of delta.
 */
public class DeltaCorrectionC extends CalculatorC implements VolatilityCorrectionCalculator {

	/**
     * Computes the option's delta relative to the at-the-money delta, minus one.
     *
     * @return double
     * @param optionParam
     * @param atmStrikePrice
     */
    public double computeStrikeCorrectionValue(OptionPricingParameter optionParam, double atmStrikePrice) {
        // The option's own N(d1) is taken before a second, at-the-money parameter set is built
        // from the same inputs.
        double delta1 = optionParam.getNOfD1();

        // The forward is passed as both the first and second argument, so this parameter set
        // describes an option struck at the forward, with the same rates, dates, day count and
        // sigma.
        OptionPricingParameter atmOptionParam = new OptionPricingParameterC(optionParam.getF(), optionParam.getF(),
                optionParam.getQ(), optionParam.getRf(), optionParam.getStartDate(), optionParam.getEndDate(), optionParam.getDayCount(),
                optionParam.getSigma());
        // The valuation date is copied over so the ATM delta is measured over the same period as
        // the option's delta.
        atmOptionParam.setValuationDate(optionParam.getValuationDate());
        double deltaATM = atmOptionParam.getNOfD1();
        // A ratio minus one, so an option whose delta equals the ATM delta maps to a correction of
        // 0. For example, 0.55 / 0.50 - 1.0 gives 0.10. If the ATM N(d1) is zero, the division
        // gives infinity or NaN.
        return delta1 / deltaATM - 1.0;
    }
}
