package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.zeroCurve.ZeroCurve;

/**
 * The DiscountRiskFactor is a {@link ZeroCurveRiskFactor} that is used to model <i>pillar</i> points on the discount curve aka discount factor risk 
 * (discount factor for time 'T'). The DiscountRiskFactor represents the discount factor at a specific date or time represented by a {@link DatePeriod} 
 * (term) off the discount curve. For example: a FedFunds DiscountRiskFactor with a term of 1M represents the one month discount risk point on the FedFunds 
 * {@link DiscountCurve}. The {@link ZeroCurve} that this DiscountRiskFactor is associated with depends on the {@link MarketDataElement} that is 
 * associated with this {@link RiskFactor} ({@link ZeroCurveRiskFactor} extends {@link MarketDataRiskFactor}).
 */
public class DiscountRiskFactorC extends ZeroCurveRiskFactorC {
public DiscountRiskFactorC() {
    super();
}
/**
 * @param object the {@link ZeroCurve} to read the discount factor at this risk factor's term from.
 */
public double getRiskFactorValue(Object object) {
    // The argument must be both a MarketDataElement and a ZeroCurve, or a ClassCastException
    // follows.
    MarketDataElement aZeroCurve = (MarketDataElement) object;
    // The pillar date is the curve's effective date moved forward by this factor's term, e.g. an
    // effective date plus a 1M term gives the date one month later.
    return ((ZeroCurve) aZeroCurve).getDiscountFactor(aZeroCurve.getEffectiveDate().addDatePeriod(getTerm()));
}
}
