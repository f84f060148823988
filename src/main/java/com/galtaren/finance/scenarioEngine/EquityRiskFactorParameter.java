package com.galtaren.finance.scenarioEngine;

/**
 * A EquityRiskFactorParameter is a type of CurrencyRiskFactorParameter which
 * supplies a read-only interface to equity risk factor parameters.
 */

public interface EquityRiskFactorParameter extends CurrencyRiskFactorParameter {
/**
 * This is the dividend for the equity risk factor, read only.
 */
double getDividend();
}
