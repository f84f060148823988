/*
 * Risk factor exception whose message parameter is the given risk factor.
 */
package com.galtaren.finance.scenarioEngine;

public class RiskFactorCurrencyException extends RiskFactorException
{
    public RiskFactorCurrencyException(RiskFactorParameter rf) {
        setMessageParameter(rf);
    }
}
