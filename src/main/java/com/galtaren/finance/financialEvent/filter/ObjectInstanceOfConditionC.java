package com.galtaren.finance.financialEvent.filter;

/**
 * Predicate that returns true if the object passed in is instance of a specified class,
 * otherwise returns false.
 *
 */
public class ObjectInstanceOfConditionC extends ObjectConditionC {
    Class aClass;

    /**
     * Creates a instance of an object condition that returns true if the object passed in is instance of aClass,
     * returns false otherwise.
     */
    public ObjectInstanceOfConditionC(Class aClass) {
        this.aClass = aClass;
    }

    /**
     * Returns true if the object passed in is instance of aClass, returns false otherwise.
     */
    public boolean isTrueFor(Object o) {
        // A null class rejects every object, including null.
        if (aClass == null) {
            return false;
        }
        else {
            // Class.isInstance returns false for null, so null input never matches.
            return aClass.isInstance(o);
        }
    }
}
