package com.galtaren.finance.financialEvent.collections;

import com.galtaren.finance.financialEvent.FinancialEvent;

import org.apache.commons.collections.Predicate;

/**
 * Predicate that returns true if a financial event is custom.
 *
 */
public class IsCustomC implements Predicate {

    /**
     * Tests if a financial event is custom.
     *
     * @return true if the financial event is custom, false otherwise.
     */
    public boolean evaluate(Object o) {
        // Null throws NullPointerException and a non-FinancialEvent throws ClassCastException;
        // there is no false fallback for them.
        return ((FinancialEvent) o).isCustom();
    }
}
