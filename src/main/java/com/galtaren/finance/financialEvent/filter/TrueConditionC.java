package com.galtaren.finance.financialEvent.filter;

/**
 * Condition that represents the true condition.
 *
 */
public class TrueConditionC extends ObjectConditionC {

    /**
     * Returns the condition passed in.
     */
    public ObjectCondition and(ObjectCondition c) {
        // The true condition is the identity for and, so the other condition is returned unwrapped
        // and no new node is built.
        return c;
    }
    /**
     * Always returns true.
     */
    public boolean isTrueFor(Object o) {
        return true;
    }
}
