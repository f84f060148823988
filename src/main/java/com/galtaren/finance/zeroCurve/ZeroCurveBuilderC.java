/*
 * Abstract calculator base that leaves building a zero curve's discount points to subclasses.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.calculator.CalculatorC;

public abstract class ZeroCurveBuilderC
        extends CalculatorC {
    public abstract void buildDiscountPoints(ZeroCurve aZeroCurve);
}
