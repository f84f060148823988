package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;

/**
 * Predicate that returns true if the financial event is top level, otherwise returns
 * false (if the object passed in is null).
 *
 */
public class IsTopLevelFinancialEventC extends ObjectConditionC {
    /**
     * Returns true if the financial event is top level, otherwise returns
     * false (if the object passed in is null or another financial event containing the object is found).
     */
    public boolean isTrueFor(Object o) {
        // Null counts as not top level and yields false.
        if (o == null) {
            return false;
        } else {
            // Checks only the direct containing event, so an event with no parent is top level
            // even if it has a containing trade leg.
            return ((FinancialEvent) o).getContainingFinancialEvent() == null;
        }
    }
}
