/*
 * Risk factor exception; its currency constructor passes a null message, then records the currency
 * as a parameter.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.currency.Currency;

public class RiskFactorSetException
extends RiskFactorException
{
    public RiskFactorSetException () { }
    public RiskFactorSetException ( Currency c ) {
        super((String)null);
        setMessageParameter(c);
    }
    
}
