package com.galtaren.finance.financialEvent.collections;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.trade.TradeLeg;

import org.apache.commons.collections.Predicate;

/**
 * Predicate that returns true if the containing trade leg of a financial event equals a specified trade leg.
 *
 */
public class TradeLegEqualsC implements Predicate {
    private TradeLeg tradeLeg;

    /**
     * Creates a TradeLegEquals predicate with the specified trade leg.
     */
    public TradeLegEqualsC(TradeLeg leg) {
        tradeLeg = leg;
    }

    /**
     * Tests if the containing trade leg equals the given one.
     *
     * @return true if the containing trade leg equals, false otherwise.
     */
    public boolean evaluate(Object o) {
        // Compares by reference, not isSameAs as the filter package does. A null leg matches
        // events with no containing trade leg; null input throws NullPointerException.
        return ((FinancialEvent) o).getContainingTradeLeg() == tradeLeg;
    }
}
