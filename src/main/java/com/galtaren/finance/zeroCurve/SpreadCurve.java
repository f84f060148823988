/*
 * Zero curve defined by a base curve and a constant spread, from which it builds its own discount
 * points.
 */
package com.galtaren.finance.zeroCurve;

public interface SpreadCurve
        extends ZeroCurve {
    void buildDiscountPoints();

    ZeroCurve getBaseZeroCurve();

    double getSpread();


    void setBaseZeroCurve(ZeroCurve aZeroCurve);

    void setSpread(double aSpread);

}
