package com.galtaren.exception;

/**
 * Appropriate exception to throw when detecting that a user is trying to perform
 * an operation for which he / she is not authorized.
 */
public class IdcAccessDeniedException extends IdcIllegalResultException {
    /**
     * Creates a new instance.
     */
    protected IdcAccessDeniedException() {}

    /**
     * Creates a new instance.
     * 
     * @param originatingException
     *          referenced exception that triggered this exception.
     */
    public IdcAccessDeniedException(Exception originatingException) {
        // The parent keeps the originating exception as nested; its text becomes the single
        // message parameter.
        super(originatingException);
        // Throws a NullPointerException if originatingException is null, after the parent has
        // already stored it.
        setMessageParameter(originatingException.toString());
    }

    /**
     * Creates a new instance.
     * 
     * @param comment
     *          exception message.
     */
    public IdcAccessDeniedException(String comment) {
        // The implicit no-argument parent constructor runs first, so the message key is the
        // default key, the concrete class name.
        setMessageParameter(comment);
    }

    /**
     * Creates a new instance.
     * 
     * @param comment
     *          exception message.
     * @param originatingException
     *          referenced exception that triggered this exception.
     */
    public IdcAccessDeniedException(String comment, Exception originatingException) {
        // The comment replaces the originating exception's text as the message parameter.
        super(originatingException);
        setMessageParameter(comment);
    }
}
