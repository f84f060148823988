package com.galtaren.util;

/**
 * This interface defines the equals() method. Allows different implementations of the equals() method on the same class.
 */
public interface EqualityCheck<T> {

    /**
     * Implementations decide how nulls are handled; the factory versions treat two nulls as equal
     * except the identity, false and true checks.
     */
    boolean isEqual(T a, T b);
}
