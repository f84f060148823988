package com.galtaren.exception;

/**
 * Appropriate exception to throw when a method is called with an invalid argument because of its length.
 */
public class IdcIllegalStringLengthException extends IdcIllegalArgumentException {
    /**
     * Creates a new instance.
     */
    protected IdcIllegalStringLengthException() {}

    /**
     * Creates a new instance.
     * @param validLength Zero or more characters.
     * @param argumentLength Zero or more characters.
     */
    public IdcIllegalStringLengthException(int validLength, int argumentLength) {
        // Both lengths are passed as strings, valid length first, then actual length, matching
        // placeholders {0} and {1}.
        setMessageParameters("" + validLength, "" + argumentLength);
    }
}
