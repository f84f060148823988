package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.FinancialEvent;

/**
 * Predicate that returns true is the financial event classification is instance of finEventClassificationClass,
 * otherwise returns false.
 *
 */
public class FinancialEventClassificationIsInstanceOfC extends ObjectConditionC {
    Class finEventClassificationClass;

    /**
     * Creates a instance of an condition that returns true is the financial event classification is instance of
     * finEventClassificationClass.
     *
     * @param finEventClassificationClass the class of a financial event classification.
     */
    public FinancialEventClassificationIsInstanceOfC(Class finEventClassificationClass) {
        this.finEventClassificationClass = finEventClassificationClass;
    }

    /**
     * Returns true is the financial event classification is instance of finEventClassificationClass, otherwise
     * returns false.
     */
    public boolean isTrueFor(Object o) {
        // A null class matches only a null object. Class.isInstance returns false for a null
        // classification, so such events never match.
        if (finEventClassificationClass == null) {
            return o == null;
        }
        else {
            return finEventClassificationClass.isInstance(((FinancialEvent) o).getFinancialEventClassification());
        }
    }
}
