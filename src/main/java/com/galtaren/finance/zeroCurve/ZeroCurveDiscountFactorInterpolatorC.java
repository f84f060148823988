package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.time.IdcDate;

/**
 * An abstract interpolator for subtypes which interpolate over discount factors.
 */
public abstract class ZeroCurveDiscountFactorInterpolatorC extends CalculatorC {
protected transient IdcDate beginDate;
/**
 * @return IdcDate
 */
public IdcDate getBeginDate() {
    return beginDate;
}
/**
 * getSessionInstance returns a shallow copy of this instance with the begin date cleared.
 * @return Calculator
 */
public Calculator getSessionInstance() {
    ZeroCurveDiscountFactorInterpolatorC tempCopy = null;
    try {
        // A shallow clone: fields other than the begin date are shared with the original.
        tempCopy = (ZeroCurveDiscountFactorInterpolatorC) super.clone();
    } catch (CloneNotSupportedException e) {
    }
    // If clone failed, tempCopy is still null and this line throws a NullPointerException.
    tempCopy.beginDate = null;
    return tempCopy;
}
/**
 * initialize takes the begin date from the effective date of the curve.
 * @param aZeroCurve ZeroCurve
 */
public void initialize(ZeroCurve aZeroCurve) {
    // The curve effective date becomes the begin date, the point where the discount factor is 1.
    beginDate = aZeroCurve.getEffectiveDate();
}
/**
 * @param aDate IdcDate
 */
public void setBeginDate(IdcDate aDate) {
    beginDate = aDate;
}
}
