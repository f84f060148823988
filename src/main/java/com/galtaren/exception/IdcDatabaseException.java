package com.galtaren.exception;

/**
 * <code>IdcDatabaseException</code> is a runtime exception wrapper for generic database exceptions.
 * Primarily used for persistence service runtime exceptions.
 */
public class IdcDatabaseException extends IdcRuntimeException {
    /**
     * A default constructor.
     */
    public IdcDatabaseException() {}

    /**
     * A constructor with a nested <code>Exception</code>.
     * 
     * @param e nested <code>Exception</code>.
     */
    public IdcDatabaseException(Exception e) {
        // The nested exception's text becomes the message parameter, with the default key of this
        // class name.
        super(e);
    }

    /**
     * A constructor with a key, and a nested <code>Exception</code>.
     * 
     * @param key key for exception message resource.
     * @param e nested <code>Exception</code>.
     */
    public IdcDatabaseException(String key, Exception e) {
        // The parent also logs the nested exception at debug level.
        super(key, e);
    }

    /**
     * A constructor with a key.
     * 
     * @param key key for exception message resource.
     */
    public IdcDatabaseException(String key) {
        super(key);
    }
}
