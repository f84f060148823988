package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;

/**
 * Predicate that returns true if the financial event is not owned by a trade leg, otherwise returns
 * false (also if the object passed in is null).
 *
 */
public class IsTradeLevelFinancialEventC extends ObjectConditionC {
    /**
     * Returns true if the financial event has no containing trade leg, otherwise returns
     * false (if the object passed in is null, or the financial event is contained in a trade leg).
     */
    public boolean isTrueFor(Object o) {
        // Null yields false instead of true, so null is never treated as trade level.
        if (o == null) {
            return false;
        } else {
            // Only the trade leg link is checked; events nested in another event but without a leg
            // still match.
            return ((FinancialEvent) o).getContainingTradeLeg() == null;
        }
    }
}
