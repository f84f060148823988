package com.galtaren.finance.riskFactor;

import com.galtaren.finance.zeroCurve.ZeroCurve;

/**
 * The ZeroRateRiskFactor is a {@link ZeroCurveRiskFactor} whose value is the annualized zero rate of the curve at its
 * term off the curve's effective date.
 */
public class ZeroRateRiskFactorC extends ZeroCurveRiskFactorC implements ZeroRateRiskFactor {
public ZeroRateRiskFactorC() {
    super();
}
/**
 * @param object the {@link ZeroCurve} to read the zero rate at this risk factor's term from.
 */
public double getRiskFactorValue(Object object) {
    ZeroCurve aZeroCurve = (ZeroCurve) object;
    // The point is the curve's own effective date plus the term, so a 6M term reads the rate six
    // months after each curve's effective date.
    return aZeroCurve.getAnnualizedZeroRate(aZeroCurve.getEffectiveDate().addDatePeriod(getTerm())).getInterestRateAmount();
}
}
