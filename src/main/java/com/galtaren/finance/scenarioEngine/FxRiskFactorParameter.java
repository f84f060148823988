package com.galtaren.finance.scenarioEngine;

/**
 * A FxRiskFactorParameter is a type of CurrencyRiskFactorParameter which
 * supplies a read-only interface to Fx risk factor parameters.
 */

public interface FxRiskFactorParameter extends CurrencyRiskFactorParameter {
}
