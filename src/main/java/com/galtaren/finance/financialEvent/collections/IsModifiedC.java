package com.galtaren.finance.financialEvent.collections;

import com.galtaren.finance.financialEvent.FinancialEvent;

import org.apache.commons.collections.Predicate;

/**
 * Predicate that returns true if a financial event is modified.
 *
 */
public class IsModifiedC implements Predicate {

    /**
     * Tests if a financial event is modified.
     *
     * @return true if the financial event is modified, false otherwise.
     */
    public boolean evaluate(Object o) {
        // Null throws NullPointerException and a non-FinancialEvent throws ClassCastException;
        // callers must filter the collection beforehand.
        return ((FinancialEvent) o).isModified();
    }
}
