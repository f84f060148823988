package com.galtaren.exception;

/**
 * Appropriate exception to throw when a method is called with a null argument.
 */
public class IdcNullArgumentException extends IdcIllegalArgumentException {
    /**
     * Creates a new instance.
     * @param expectedType Reference to the class of the missing object.
     */
    public IdcNullArgumentException(Class expectedType) {
        // Throws a NullPointerException if expectedType is null.
        setMessageParameter(expectedType.getName());
    }
}
