package com.galtaren.exception;

/**
 * Appropriate exception to throw when a method from an underlying object returns null, unexpectedly.
 */
public class IdcNullResultException extends IdcIllegalResultException {
    /**
     * Creates a new instance.
     */
    public IdcNullResultException() {

    }

    /**
     * Creates a new instance.
     * @param expectedType Reference to the class of the missing object.
     */
    public IdcNullResultException(Class expectedType) {
        // The class name becomes the message parameter, not the key.
        super(expectedType.getName());
    }
}
