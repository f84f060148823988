package com.galtaren.exception;

/**
 * Appropriate exception to throw when a method is called with invalid arguments.
 */
public class IdcIllegalArgumentException extends IdcUnexpectedObjectException {
    /**
     * Creates a new instance.
     */
    protected IdcIllegalArgumentException() {}

    /**
     * Creates a new instance.
     * @param originatingException Reference to the exception that triggered this exception.
     */
    public IdcIllegalArgumentException(Exception originatingException) {
        // Stores the originating exception as nested; its text is the single parameter.
        super(originatingException);
        setMessageParameter(originatingException.toString());
    }

    /**
     * Creates a new instance.
     * @param comment
     *          exception message.
     */
    public IdcIllegalArgumentException(String comment) {
        // The implicit parent constructor gives the default key, this concrete class name.
        setMessageParameter(comment);
    }

    /**
     * Creates a new instance.
     * @param originatingException
     *          referenced exception that triggered this exception.
     * @param comment
     *          exception message.
     */
    public IdcIllegalArgumentException(String comment, Exception originatingException) {
        // The comment replaces the originating exception's text as the parameter.
        super(originatingException);
        setMessageParameter(comment);
    }
}
