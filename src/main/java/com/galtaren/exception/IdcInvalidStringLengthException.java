package com.galtaren.exception;

/**
 * Appropriate exception to throw when a method is called with an invalid argument because of its length.
 */
public class IdcInvalidStringLengthException extends IdcException {
    /**
     * Creates a new instance.
     */
    protected IdcInvalidStringLengthException() {}

    /**
     * Creates a new instance.
     * @param validLength Zero or more characters.
     * @param argumentLength Zero or more characters.
     */
    public IdcInvalidStringLengthException(int validLength, int argumentLength) {
        // Valid length first, then actual length, both as strings.
        setMessageParameters("" + validLength, "" + argumentLength);
    }
}
