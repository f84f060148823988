package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.trade.TradeLeg;

/**
 * Predicate that returns true if the financial event passed in is owned by the specified trade leg.
 *
 */
public class FinancialEventBelongsToTradeLegC extends ObjectConditionC {
    TradeLeg aTradeLeg;

    /**
     * Creates a instance of a predicate that returns true if the trade leg that owns the financial event is aTradeLeg,
     * otherwise returns false.
     *
     * @param aTradeLeg the specified trade leg.
     */
    public FinancialEventBelongsToTradeLegC(TradeLeg aTradeLeg) {
        this.aTradeLeg = aTradeLeg;
    }

    /**
     * Returns true if the trade leg that owns the financial event is same as aTradeLeg, otherwise returns false.
     */
    public boolean isTrueFor(Object o) {
        // Reads the leg before the null check, so a null or non-FinancialEvent argument throws
        // even when aTradeLeg is null.
        TradeLeg containingTradeLeg = ((FinancialEvent) o).getContainingTradeLeg();
        if (aTradeLeg == null) {
            // A null trade leg selects events that have no containing trade leg.
            return containingTradeLeg == null;
        }
        else {
            return aTradeLeg.isSameAs(containingTradeLeg);
        }
    }
}
