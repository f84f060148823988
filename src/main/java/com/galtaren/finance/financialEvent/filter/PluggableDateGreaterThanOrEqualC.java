package com.galtaren.finance.financialEvent.filter;

import com.galtaren.time.IdcDate;
import com.galtaren.util.ArbitraryFunction;

/**
 * Pluggable date greater than or equal condition.
 * @see ObjectCondition
 */
public class PluggableDateGreaterThanOrEqualC extends ObjectConditionC {
    IdcDate aDate;
    ArbitraryFunction f;

    /**
     * Create a PluggableDateGreaterThanOrEqualCondition on the function f.
     */
    public PluggableDateGreaterThanOrEqualC(ArbitraryFunction f, IdcDate aDate) {
        this.f = f;
        this.aDate = aDate;
    }

    /**
     * Returns true if aDate compares as less than or equal to the date computed by f for the object.
     */
    public boolean isTrueFor(Object o) {
        // f is always evaluated, and its result must be an IdcDate or null.
        IdcDate fofo = (IdcDate) f.value(o);
        if (this.aDate == null) {
            return fofo == null;
        }
        else {
            // True when the computed date is on or after aDate. For example, with aDate 5,
            // computed dates 5 and 6 pass and 4 fails.
            return 0 >= this.aDate.compare(fofo);
        }
    }
}
