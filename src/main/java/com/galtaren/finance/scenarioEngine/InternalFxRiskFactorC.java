package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.currency.Currency;

/**
 * A InternalFxRiskFactorC provides an implementation of FxRiskFactorParameter
 * for use by Scenario Engine.  It delegates to its base FxRiskFactorParameter.
 */
class InternalFxRiskFactorC extends InternalRiskFactorC implements FxRiskFactorParameter {
/**
 * @see com.galtaren.finance.scenarioEngine.CurrencyRiskFactorParameter#getCurrency
 */
public Currency getCurrency() {
    // The base must be an FxRiskFactorParameter, or this cast throws ClassCastException.
    return ((FxRiskFactorParameter)getBase()).getCurrency();
}
public String toString() {
    // The key is formatted as FX.<currency>. A null currency throws NullPointerException.
    return new String("{FX." + getCurrency().toString() + " ID# " + getRiskFactorID() + '}');
}
}
