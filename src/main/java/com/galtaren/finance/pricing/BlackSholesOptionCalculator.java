/*
 * Contract for a Black-Scholes calculator that returns prices and Greeks as doubles, each computed
 * from a single OptionPricingParameter.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;

/**
 * Calculator for the Black-Scholes option pricing model
 *
 */
public interface BlackSholesOptionCalculator extends Calculator{

    public double computeCallOptionPrice(OptionPricingParameter anOptionParam);
    
    public double computePutOptionPrice(OptionPricingParameter anOptionParam);
    
    public double computeCallOptionDelta(OptionPricingParameter anOptionParam);    

    /**
     * Gamma has no call or put variant because in Black-Scholes it is the same for both.
     */
    public double computeGamma(OptionPricingParameter anOptionParam);
    
    public double computePutOptionDelta(OptionPricingParameter anOptionParam);
    
    /**
     * Vega likewise has a single method, as it is shared by calls and puts.
     */
    public double computeVega(OptionPricingParameter anOptionParam);
    
    public double computeThetaForCallOption(OptionPricingParameter anOptionParam);
    
    public double computeThetaForPutOption(OptionPricingParameter anOptionParam);
    
    public double computeRhoForCallOption(OptionPricingParameter anOptionParam);
    
    public double computeRhoForPutOption(OptionPricingParameter anOptionParam);
    
    

}
