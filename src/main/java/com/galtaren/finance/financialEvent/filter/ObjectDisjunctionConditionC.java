package com.galtaren.finance.financialEvent.filter;

/**
 * Disjunction of two ObjectCondition's.
 *
 */
public class ObjectDisjunctionConditionC extends ObjectConditionC {
    ObjectCondition first;
    ObjectCondition second;

    /**
     * Creates a disjunction of the two conditions.
     */
    public ObjectDisjunctionConditionC(ObjectCondition first, ObjectCondition second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns true iff either of the conditions are true for the object
     */
    public boolean isTrueFor(Object o) {
        // Short-circuits: second runs only when first is false.
        if (first.isTrueFor(o)) {
            return true;
        }
        return second.isTrueFor(o);
    }
}
