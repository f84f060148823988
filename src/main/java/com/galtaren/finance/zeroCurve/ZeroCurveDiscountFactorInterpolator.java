package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.time.IdcDate;

/**
 * An interpolator for ZeroCurve subtypes.
 */
public interface ZeroCurveDiscountFactorInterpolator extends Calculator {
/**
 * addDiscountPoint allows you to inform the interpolator about points
 * that should influence its discount factor answer.  Points may be added
 * arbitrarily (in time).
 * @param date IdcDate
 * @param discountFactor double
 */
void addDiscountPoint(IdcDate date, double discountFactor);
/**
 * beginAddingDiscountPoints indicates that a curve is about to
 * be built.  If the interpolator maintains a cache related to
 * the building of the curve, it can prepare for the build here.
 * @param aZeroCurve ZeroCurve
 */
void beginAddingDiscountPoints(ZeroCurve aZeroCurve);
/**
 * endAddingDiscountPoints indicates that a curve is now complete.
 * If the interpolator is in any way caching intermediate information
 * about the construction of the curve, it can now use that cache to precompute
 * a more efficient data object that allows fast lookup.  This is usually
 * called in direct association with beginAddingDiscountPoints.
 * @param aZeroCurve ZeroCurve
 */
void endAddingDiscountPoints(ZeroCurve aZeroCurve);
/**
 * @return IdcDate
 */
IdcDate getBeginDate();
/**
 * getDiscountFactor on date must be such that the following identities hold.
 * (v=discountFactor; t=yearFraction; r=zeroRate)
 *
 * v(now)=1, t(now)=0
 *
 * d1 > now -> v(d1) < 1 -> r(d1) > 0
 * t(d1)>0
 *
 * d2 > d1 -> v(d2) < v(d1), t(d2) > t(d1)
 * @param date IdcDate
 * @return double
 */
double getDiscountFactor(IdcDate date);
/**
 * initialize allows the interpolator to acquire any data it needs once it knows
 * to which curve it has been assigned.
 * @param aZeroCurve ZeroCurve
 */
void initialize(ZeroCurve aZeroCurve);
/**
 * @param date IdcDate
 */
void setBeginDate(IdcDate date);
}
