package com.galtaren.finance.scenarioEngine;

import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.time.DatePeriod;

/**
 * A CurveRiskFactorParameter is a type of CurrencyRiskFactorParameter which
 * supplies a read-only interface to currency rate curve risk factor parameters.
 */

public interface CurveRiskFactorParameter extends CurrencyRiskFactorParameter {
    /**
     * Together with the currency, the rate type and term identify one point on a rate curve.
     */
    InterestRateIndexClassification getRateType();
    DatePeriod getTerm();
}
