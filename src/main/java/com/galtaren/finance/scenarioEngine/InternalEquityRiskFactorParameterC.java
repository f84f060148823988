package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.currency.Currency;

/**
 * A InternalEquityRiskFactorParameterC wraps an EquityRiskFactorParameter
 * for use by Scenario Engine.
 */
class InternalEquityRiskFactorParameterC extends InternalRiskFactorC {
/**
 * @see com.galtaren.finance.scenarioEngine.CurrencyRiskFactorParameter#getCurrency
 */
public Currency getCurrency() {
    // This class does not implement EquityRiskFactorParameter. It only reads its base as one.
    return ((EquityRiskFactorParameter)getBase()).getCurrency();
}
public String toString() {
    // The key is formatted as SE.<currency>. A null base currency throws NullPointerException.
    return new String("{SE." + getCurrency().toString() + " ID# " + getRiskFactorID() + '}');
}
}
