package com.galtaren.finance.riskFactor;

/**
 * The ZeroRateRiskFactor is a {@link ZeroCurveRiskFactor} whose value is the annualized zero rate of the curve at its term.
 */
public interface ZeroRateRiskFactor extends ZeroCurveRiskFactor {
}
