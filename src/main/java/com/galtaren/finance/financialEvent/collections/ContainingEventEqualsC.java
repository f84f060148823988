package com.galtaren.finance.financialEvent.collections;

import com.galtaren.finance.financialEvent.FinancialEvent;

import org.apache.commons.collections.Predicate;

/**
 * Predicate that returns true if the containing financial event equals a specified event.
 *
 */
public class ContainingEventEqualsC implements Predicate {
    private FinancialEvent event;

    /**
     * Creates a ContainingEventEquals predicate with the specified event.
     */
    public ContainingEventEqualsC(FinancialEvent e) {
        event = e;
    }

    /**
     * Tests if the containing financial event equals the given one.
     *
     * @return true if the containing financial event equals, false otherwise.
     */
    public boolean evaluate(Object o) {
        // Compares by reference, not equals, so an equal but distinct event does not match. A null
        // event matches top-level events; a non-FinancialEvent argument throws ClassCastException.
        return ((FinancialEvent) o).getContainingFinancialEvent() == event;
    }
}
