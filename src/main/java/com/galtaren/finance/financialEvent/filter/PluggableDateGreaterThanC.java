package com.galtaren.finance.financialEvent.filter;

import com.galtaren.time.IdcDate;
import com.galtaren.util.ArbitraryFunction;

/**
 * Pluggable date Greater Than Condition.
 * @see ObjectCondition
 */
public class PluggableDateGreaterThanC extends ObjectConditionC {
    IdcDate aDate;
    ArbitraryFunction f;

    /**
     * Create a PluggableDateGreaterThanCondition on the function f.
     */
    public PluggableDateGreaterThanC(ArbitraryFunction f, IdcDate aDate) {
        this.f = f;
        this.aDate = aDate;
    }

    /**
     * Returns true if aDate compares as less than the date computed by f for the object.
     */
    public boolean isTrueFor(Object o) {
        // f is applied first, even when aDate is null, so f must accept every object it is given.
        IdcDate fofo = (IdcDate) f.value(o);
        if (this.aDate == null) {
            return fofo == null;
        }
        else {
            // True when aDate precedes the computed date, that is, when the computed date is
            // strictly later.
            return 0 > this.aDate.compare(fofo);
        }

    }
}
