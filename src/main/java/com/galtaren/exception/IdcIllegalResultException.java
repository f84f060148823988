package com.galtaren.exception;

/**
 * Appropriate exception to throw when a method returns an object or value with an unexpected value.
 */
public class IdcIllegalResultException extends IdcUnexpectedObjectException {
    /**
     * Creates a new instance.
     */
    protected IdcIllegalResultException() {}

    /**
     * Creates a new instance.
     * @param originatingException Reference to the exception that triggered this exception.
     */
    public IdcIllegalResultException(Exception originatingException) {
        // The originating exception is nested; its text becomes the message parameter.
        super(originatingException);
        setMessageParameter(originatingException.toString());
    }

    /**
     * Creates a new instance.
     * @param comment
     *          exception message.
     */
    public IdcIllegalResultException(String comment) {
        // The default key is the concrete class name, such as a subclass's name.
        setMessageParameter(comment);
    }

    /**
     * Creates a new instance.
     * @param originatingException
     *          referenced exception that triggered this exception.
     * @param comment
     *          exception message.
     */
    public IdcIllegalResultException(String comment, Exception originatingException) {
        // The comment replaces the originating text set by the parent.
        super(originatingException);
        setMessageParameter(comment);
    }
}
