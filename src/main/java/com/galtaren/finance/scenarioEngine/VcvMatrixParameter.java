package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.currency.Currency;

/**
 * A matrix of values from which the variance and
 * covariance of a set of RiskFactorParameterC's or
 * CalculatorParameterC's can be retrieved.
 */
public interface VcvMatrixParameter
{

    /**
     * getBaseCurrency
     */
    public Currency getBaseCurrency();

    /**
     * getCovariance
     */
    public double getCovariance (RiskFactorParameter rf1, RiskFactorParameter rf2);

}
