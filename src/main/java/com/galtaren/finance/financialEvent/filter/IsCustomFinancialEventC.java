package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;

/**
 * Predicate that returns true if the financial event is custom, otherwise returns
 * false (if the object passed in is null).
 *
 */
public class IsCustomFinancialEventC extends ObjectConditionC {
    /**
     * Returns true if the financial event is custom, otherwise returns
     * false (if the object passed in is null. Otherwise true is returned if the financial event
     * custom flag is set).
     */
    public boolean isTrueFor(Object o) {
        // Null yields false; a non-FinancialEvent argument throws ClassCastException.
        if (o == null) {
            return false;
        } else {
            return ((FinancialEvent) o).isCustom();
        }
    }
}
