package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.time.IdcDate;

/**
 * Return true if the financial event begins on or after and ends before the specified date.
 *
 */
public class FinancialEventBeginsOnOrAfterAndEndsBeforeDateC extends ObjectConditionC {
    IdcDate aDate;

    /**
     * Creates a instance of an condition that is true if a financial event begins on or after and ends before
     * the specified date.
     *
     * @param aDate the specified date.
     */
    public FinancialEventBeginsOnOrAfterAndEndsBeforeDateC(IdcDate aDate) {
        this.aDate = aDate;
    }

    /**
     * Returns true if the financial event begins on or after and ends before the specified date.
     */
    public boolean isTrueFor(Object o) {
        // A null date makes the condition match only a null object, never an event.
        if (aDate == null) {
            return o == null;
        }
        else {
            FinancialEvent f = (FinancialEvent)o;
            // Compares with aDate as receiver; the test accepts beginCmp >= 0 and endCmp < 0. For
            // example, with aDate 10, begin 8 and end 12, the event passes.
            int beginCmp = aDate.compare(f.getBeginDate());
            int endCmp = aDate.compare(f.getEndDate());
            return (beginCmp == 0 || (beginCmp > 0)) && endCmp < 0;
        }
    }
}
