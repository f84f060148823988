package com.galtaren.finance.riskFactor;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.time.DatePeriod;

/**
 * The ZeroCurveRiskFactor is a {@link MarketDataRiskFactor} for one point on a zero curve: the curve is found by its
 * {@link Currency} and {@link InterestRateIndexClassification}, and the point by its term off the curve's effective date.
 */
public interface ZeroCurveRiskFactor extends MarketDataRiskFactor {
/**
 * Returns the term of this risk factor: the point on the curve is the curve's effective date plus this term.
 * @return the {@link DatePeriod} term of this risk factor.
 */
public DatePeriod getTerm();
/**
 * Sets the {@link Currency} of the zero curve that this risk factor is a point on.
 * @param newValue the {@link Currency} of the curve.
 */
public void setCurrency(Currency newValue);
/**
 * Sets the {@link InterestRateIndexClassification} (rate type) of the zero curve that this risk factor is a point on.
 * @param newValue the {@link InterestRateIndexClassification} of the curve.
 */
public void setInterestRateIndexClassification(InterestRateIndexClassification newValue);
/**
 * Sets the term of this risk factor.
 * @param newValue the {@link DatePeriod} term off the curve's effective date.
 */
public void setTerm(DatePeriod newValue);
}
