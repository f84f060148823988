package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.currency.Currency;

/**
 * A CurrencyRiskFactorParameter is a type of RiskFactorParameter which
 * supplies a read-only interface to parameters of currency level risk factors.
 */

public interface CurrencyRiskFactorParameter extends RiskFactorParameter {
/**
 * Return the currency associated with the risk factor.
 */
Currency getCurrency();
}
