package com.galtaren.finance.financialEvent.collections;

import com.galtaren.finance.financialEvent.FinancialEvent;

import org.apache.commons.collections.Predicate;

/**
 * Predicate that returns true if a financial event is built from parameters.
 *
 */
public class IsBuiltFromParametersC implements Predicate {

    /**
     * Tests if a financial event is built from parameters.
     *
     * @return true if the financial event is built from parameters, false otherwise.
     */
    public boolean evaluate(Object o) {
        // Any argument that is not a FinancialEvent, including null, fails here instead of
        // yielding false: null throws NullPointerException, others ClassCastException.
        return ((FinancialEvent) o).isBuiltFromParameters();
    }
}
