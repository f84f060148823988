package com.galtaren.finance.financialEvent.filter;

/**
 * ObjectCondition that returns true if the wrapped condition is false for the object passed in,
 * otherwise returns false.
 *
 */
public class NotObjectConditionC extends ObjectConditionC {
    ObjectCondition condition;

    /**
     * Creates a NotObjectCondition with the specified condition.
     */
    public NotObjectConditionC(ObjectCondition c) {
        condition = c;
    }

    /**
     * Returns true if the wrapped condition is false for the object passed in, otherwise returns false.
     */
    public boolean isTrueFor(Object o) {
        // Negates the wrapped result exactly, including for null input. A null wrapped condition
        // throws NullPointerException on the first evaluation.
        return !condition.isTrueFor(o);
    }
}
