package com.galtaren.test;

/**
 * An inspector walks an object graph field by field; what it does with each value (print it,
 * add up its size, ...) is up to the implementation.
 */
public interface Inspector {

    /**
     * Resets the state of a walk.
     */
    void init();

    /**
     * Inspects the target and everything that it references.
     */
    void walk(Object target);

    /**
     * Inspects the target and everything that it references, passing a context along.
     */
    void walk(Object target, Object context);
}
