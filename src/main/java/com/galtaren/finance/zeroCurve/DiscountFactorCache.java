/*
 * Contract for a date-indexed discount factor lookup that is filled from curve points, updated per
 * date, queried and reset.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.time.IdcDate;

public interface DiscountFactorCache {
void addDiscountFactor(IdcDate aDate, double discountFactor);
void build(DateDoubleCurvePointCollection discountFactorPoints);
void clear();
double getDiscountFactor(IdcDate aDate);
boolean isExceptional(double aNumber);
}
