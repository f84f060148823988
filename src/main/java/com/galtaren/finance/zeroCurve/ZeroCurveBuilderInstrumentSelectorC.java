/*
 * Abstract calculator base for the instrument selector contract. selectFrom and sortFrom are left
 * to subclasses, and it adds no state or behaviour of its own.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.calculator.CalculatorC;

import java.util.List;

public abstract class ZeroCurveBuilderInstrumentSelectorC
        extends CalculatorC
        implements ZeroCurveBuilderInstrumentSelector {

    public abstract List selectFrom(List theInstruments);

    public abstract List sortFrom(List theInstruments);


}
