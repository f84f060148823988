package com.galtaren.exception;

/**
 * Appropriate exception to throw when an invalid argument is provided in the context of a business operation.
 */
public class IdcInvalidArgumentException extends IdcException {
    /**
     * Creates a new instance.
     */
    protected IdcInvalidArgumentException() {}

    /**
     * Creates a new instance.
     * @param originatingException Reference to the exception that triggered this exception.
     */
    public IdcInvalidArgumentException(Exception originatingException) {
        // Nested exception text becomes the parameter; a null exception throws.
        super(originatingException);
        setMessageParameter(originatingException.toString());
    }

    /**
     * Creates a new instance.
     * @param comment
     *          exception message.
     */
    public IdcInvalidArgumentException(String comment) {
        // Uses the default key, the concrete class name.
        setMessageParameter(comment);
    }

    /**
     * Creates a new instance.
     * @param originatingException
     *          referenced exception that triggered this exception.
     * @param comment
     *          exception message.
     */
    public IdcInvalidArgumentException(String comment, Exception originatingException) {
        // The comment replaces the originating exception's text.
        super(originatingException);
        setMessageParameter(comment);
    }
    
    /**
     * Creates a new instance using a message key and a parameter
     */
    public IdcInvalidArgumentException(String key, Object param) {
        // The given key replaces the default key; param is the sole message parameter, "null" if
        // null.
        super(key, new Object[] { param });
    }
}
