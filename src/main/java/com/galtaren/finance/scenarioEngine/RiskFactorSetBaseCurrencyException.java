/*
 * Risk factor set exception that carries both currencies, in argument order, as message
 * parameters.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.currency.Currency;

public class RiskFactorSetBaseCurrencyException
extends RiskFactorSetException
{
    public RiskFactorSetBaseCurrencyException( Currency c1, Currency c2 ) {
        setMessageParameters(c1,c2);
    }
}
