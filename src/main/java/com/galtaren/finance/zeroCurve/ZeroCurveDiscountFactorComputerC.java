package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.CurveFactory;
import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.persistence.DependentC;
import com.galtaren.time.IdcDate;

public class ZeroCurveDiscountFactorComputerC extends DependentC implements ZeroCurveDiscountFactorComputer {
    protected DateDoubleCurvePointCollection discountFactorPoints = CurveFactory.newDateDoubleCurvePointCollection();
    /**
     * Transient, so the cache and interpolator are not persisted and are rebuilt on demand after
     * loading.
     */
    protected transient DiscountFactorCache discountFactorCache = ZeroCurveFactory.newDiscountFactorCache();
    protected transient ZeroCurveDiscountFactorInterpolator discountFactorInterpolator;
/**
 * addDiscountPoint adds the point to our discount factor point collection
 * and passes it on to the interpolator.
 * @param date IdcDate
 * @param discountFactor double
 */
public void addDiscountPoint(IdcDate date, double discountFactor) {
    basicAddDiscountPoint(date, discountFactor);
    // The point is stored locally first, then passed to the interpolator, so both views of the
    // curve stay in step; getDiscountFactorInterpolator is null until beginAddingDiscountPoints or
    // a lookup has created one.
    getDiscountFactorInterpolator().addDiscountPoint(date, discountFactor);
}
/**
 * basicAddDiscountPoint adds the point to our discount factor point collection.
 * @param date IdcDate
 * @param discountFactor double
 */
public void basicAddDiscountPoint(IdcDate date, double discountFactor) {
    getDiscountPoints().put(date, discountFactor);
}
/**
 * Let's just clear out our various data objects in preparation for building
 * the curve.  This includes a discountFactor cache.
 * @param aZeroCurve ZeroCurve
 */
public void beginAddingDiscountPoints(ZeroCurve aZeroCurve){
    // Points and cache are cleared before a rebuild so values from an earlier build of the curve
    // cannot leak into the new one.
    resetDiscountPoints();
    resetDiscountFactorCache();

    // The interpolator is kept across rebuilds; it is created only on first use and then told a
    // build is starting.
    initializeDiscountFactorInterpolatorIfNecessary(aZeroCurve);
    getDiscountFactorInterpolator().beginAddingDiscountPoints(aZeroCurve);
}
/**
 * Inform the discount factor cache that the building of the curve is
 * complete.  Allow it to precompute an internal data object that allows
 * fast discount factor lookups.
 * @param aZeroCurve ZeroCurve
 */
public void endAddingDiscountPoints(ZeroCurve aZeroCurve){
    // The cache is built from the finished point set before the interpolator is told the build has
    // ended.
    getDiscountFactorCache().build(getDiscountPoints());

    getDiscountFactorInterpolator().endAddingDiscountPoints(aZeroCurve);
}
/**
 * Return the date of the last discountFactor point added.
 * @return IdcDate
 */
public IdcDate getDateOfLastDiscountPoint() {
    return getDiscountPoints().getLastDate();
}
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
public double getDiscountFactor(IdcDate date, ZeroCurve zeroCurve) {
    DiscountFactorCache cache = getDiscountFactorCache();
    double discountFactor = cache.getDiscountFactor(date);
    // A value the cache marks as exceptional means no entry; the interpolator is then asked and
    // its answer cached, so later lookups for that date skip interpolation.
    if (cache.isExceptional(discountFactor)) {
        initializeDiscountFactorInterpolatorIfNecessary(zeroCurve);
        discountFactor = getDiscountFactorInterpolator().getDiscountFactor(date);
        cache.addDiscountFactor(date, discountFactor);
    }
    return discountFactor;
}
/**
 * @return DiscountFactorCache
 */
protected DiscountFactorCache getDiscountFactorCache() {
    return discountFactorCache;
}
/**
 * @return ZeroCurveDiscountFactorInterpolator
 */
public ZeroCurveDiscountFactorInterpolator getDiscountFactorInterpolator() {
    return discountFactorInterpolator;
}
/**
 * @return DateDoubleCurvePointCollection
 */
public DateDoubleCurvePointCollection getDiscountPoints() {
    return discountFactorPoints;
}
/**
 * If we have not yet gotten an interpolator, then get one from the definition
 * of the zeroCurve, initialize it with the curve and keep it as our interpolator.
 * @param aZeroCurve ZeroCurve
 */
public void initializeDiscountFactorInterpolatorIfNecessary(ZeroCurve aZeroCurve) {
    if (discountFactorInterpolator == null) {
        ZeroCurveDiscountFactorInterpolator newCopy = null;
        // A session copy of the definition's interpolator is used so each computer has its own
        // begin date and state rather than changing the shared one.
        newCopy = (ZeroCurveDiscountFactorInterpolator) aZeroCurve.getZeroCurveDefinition().getDiscountFactorInterpolator().getSessionInstance();

        // The copy is initialized with the curve before it is stored, so it is never visible
        // uninitialized.
        newCopy.initialize(aZeroCurve);
        setDiscountFactorInterpolator(newCopy);
    }

}
/**
 * Clear the discount factor cache.
 */
protected void resetDiscountFactorCache() {
    discountFactorCache.clear();
}
/**
 * Clear the discount factor points.
 */
protected void resetDiscountPoints() {
    getDiscountPoints().clear();

}
/**
 * @param newDiscountFactorInterpolator ZeroCurveDiscountFactorInterpolator
 */
public void setDiscountFactorInterpolator(ZeroCurveDiscountFactorInterpolator newDiscountFactorInterpolator) {
    discountFactorInterpolator = newDiscountFactorInterpolator;
}
/**
 * @param newDiscountPoints DateDoubleCurvePointCollection
 */
public void setDiscountPoints(DateDoubleCurvePointCollection newDiscountPoints) {
    discountFactorPoints = newDiscountPoints;
}
}
