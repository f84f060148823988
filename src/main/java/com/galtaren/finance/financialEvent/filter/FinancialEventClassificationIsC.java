package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEvent.FinancialEventClassification;

/**
 * Predicate that returns true is the financial event classification is same as aClassification, otherwise
 * returns false.
 *
 */
public class FinancialEventClassificationIsC extends ObjectConditionC {
    FinancialEventClassification aClassification;

    /**
     * Creates a instance of an condition that returns true if the financial event classification is aClassification,
     * otherwise returns false.
     *
     * @param aClassification the finanical event classification.
     */
    public FinancialEventClassificationIsC(FinancialEventClassification aClassification) {
        this.aClassification = aClassification;
    }

    /**
     * Returns true is the financial event classification is same as aClassification, otherwise returns false.
     */
    public boolean isTrueFor(Object o) {
        // A null classification matches only a null object, never an event whose classification is
        // null.
        if (aClassification == null) {
            return o == null;
        }
        else {
            // isSameAs is called on the configured classification, so the event's classification
            // may be null without throwing.
            return aClassification.isSameAs(((FinancialEvent) o).getFinancialEventClassification());
        }
    }
}
