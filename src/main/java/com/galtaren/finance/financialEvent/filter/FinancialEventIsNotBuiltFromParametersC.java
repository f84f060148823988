package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;

/**
 * Predicate that returns true if a financial event is not built from parameters, otherwise returns
 * false (if the object passed in is null).

 */
public class FinancialEventIsNotBuiltFromParametersC extends ObjectConditionC {

    /**
     * Creates a instance of a predicate that returns true if the financial event is not built from parameters,
     * otherwise returns false (if the object passed in is null).
     */
    public FinancialEventIsNotBuiltFromParametersC() {
        super();
    }

    /**
     * Returns true if a financial event is not built from parameters, otherwise returns
     * false (if the object passed in is null or financial event is built from parameters).
     */
    public boolean isTrueFor(Object o) {
        // Null yields false here as well, so this is not the exact negation of
        // FinancialEventIsBuiltFromParametersC, which is also false for null.
        if (o == null) {
            return false;
        }
        else {
            // A non-FinancialEvent argument throws ClassCastException.
            return !((FinancialEvent) o).isBuiltFromParameters();
        }
    }
}
