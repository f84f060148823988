/*
 * Calculator that fills a given zero curve's discount points.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.calculator.Calculator;

public interface ZeroCurveBuilder
        extends Calculator {
    void buildDiscountPoints(ZeroCurve aZeroCurve);
}
