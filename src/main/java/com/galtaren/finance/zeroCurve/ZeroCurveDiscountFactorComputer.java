package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.persistence.Dependent;
import com.galtaren.time.IdcDate;

/**
 * ZeroCurveDiscountFactorComputer holds onto the discountFactorPoints of a zero curve
 * and answers discount factors for arbitrary dates.
 */
public interface ZeroCurveDiscountFactorComputer extends Dependent {
/**
 * addDiscountPoint adds the point to our discount factor point collection
 * and passes it on to the interpolator.
 * @param date IdcDate
 * @param discountFactor double
 */
void addDiscountPoint(IdcDate date, double discountFactor);
/**
 * Let's just clear out our various data objects in preparation for building
 * the curve.  This includes a discountFactor cache.
 * @param aZeroCurve ZeroCurve
 */
void beginAddingDiscountPoints(ZeroCurve aZeroCurve);
/**
 * Inform the discount factor cache that the building of the curve is
 * complete.  Allow it to precompute an internal data object that allows
 * fast discount factor lookups.
 * @param aZeroCurve ZeroCurve
 */
void endAddingDiscountPoints(ZeroCurve aZeroCurve);
/**
 * Return the date of the last discountFactor point added.
 * @return IdcDate
 */
IdcDate getDateOfLastDiscountPoint();
/**
 * getDiscountFactor will answer the discount factor for the provided date.
 * First it consults its internal discount factor cache.
 *
 * If no appropriate discount factor can be found, then it will consult
 * its interpolator to get us a discount factor and cache the result.
 * @param date IdcDate
 * @param zeroCurve ZeroCurve
 * @return double
 */
double getDiscountFactor(IdcDate date, ZeroCurve zeroCurve);
/**
 * @return ZeroCurveDiscountFactorInterpolator
 */
ZeroCurveDiscountFactorInterpolator getDiscountFactorInterpolator();
/**
 * @return DateDoubleCurvePointCollection
 */
DateDoubleCurvePointCollection getDiscountPoints();
/**
 * If we have not yet gotten an interpolator, then get one from the definition
 * of the zeroCurve, initialize it with the curve and keep it as our interpolator.
 * @param aZeroCurve ZeroCurve
 */
void initializeDiscountFactorInterpolatorIfNecessary(ZeroCurve aZeroCurve);
/**
 * @param newDiscountFactorInterpolator ZeroCurveDiscountFactorInterpolator
 */
void setDiscountFactorInterpolator(ZeroCurveDiscountFactorInterpolator newDiscountFactorInterpolator);
/**
 * @param newDiscountPoints DateDoubleCurvePointCollection
 */
void setDiscountPoints(DateDoubleCurvePointCollection newDiscountPoints);
}
