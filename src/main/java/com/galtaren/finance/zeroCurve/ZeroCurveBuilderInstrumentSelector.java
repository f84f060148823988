/*
 * Calculator with two list operations on instruments: selectFrom picks a subset and sortFrom
 * orders them.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.calculator.Calculator;

import java.util.List;

public interface ZeroCurveBuilderInstrumentSelector
        extends Calculator {
    List selectFrom(List theInstruments);

    List sortFrom(List theInstruments);

}
