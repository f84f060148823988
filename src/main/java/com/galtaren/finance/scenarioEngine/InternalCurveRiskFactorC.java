package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.time.DatePeriod;

/**
 * A InternalCurveRiskFactorC provides an implementation of CurveRiskFactorParameter
 * for use by Scenario Engine.  It delegates to its base CurveRiskFactorParameter.
 */
class InternalCurveRiskFactorC extends InternalRiskFactorC
            implements CurveRiskFactorParameter {
/**
 * @see com.galtaren.finance.scenarioEngine.CurrencyRiskFactorParameter#getCurrency
 */
public Currency getCurrency() {
    // The base must be a CurveRiskFactorParameter, or this cast throws ClassCastException.
    return ((CurveRiskFactorParameter)getBase()).getCurrency();
}
/**
 * @see com.galtaren.finance.scenarioEngine.CurveRiskFactorParameter#getRateType
 */
public InterestRateIndexClassification getRateType() {
    return ((CurveRiskFactorParameter)getBase()).getRateType();
}
/**
 * @see com.galtaren.finance.scenarioEngine.CurveRiskFactorParameter#getTerm
 */
public DatePeriod getTerm() {
    return ((CurveRiskFactorParameter)getBase()).getTerm();
}
public String toString() {
    // The key is formatted as IR.<currency>.<term in days>. Example: a term of 90 days gives
    // "{IR.<ccy>.90 ID# n}".
    return new String("{IR." + getCurrency().toString() + '.' + getTerm().asDays() + " ID# " + getRiskFactorID() + '}');
}
}
