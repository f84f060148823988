package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;

/**
 * Predicate that returns true if a financial event is built from parameters, otherwise returns
 * false (if the object passed in is null).
 *
 */
public class FinancialEventIsBuiltFromParametersC extends ObjectConditionC {

    /**
     * Creates a instance of a predicate that returns true if a financial event is built from parameters,
     * otherwise returns false (if the object passed in is null).
     */
    public FinancialEventIsBuiltFromParametersC() {
        super();
    }

    /**
     * Returns true if the financial event is built from parameters, otherwise returns
     * false (if the object passed in is null or financial event is not built from parameters).
     */
    public boolean isTrueFor(Object o) {
        // Explicit null guard; unlike the collections predicate, null yields false instead of
        // NullPointerException.
        if (o == null) {
            return false;
        }
        else {
            // A non-FinancialEvent argument still throws ClassCastException.
            return ((FinancialEvent) o).isBuiltFromParameters();
        }
    }
}
