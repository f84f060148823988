package com.galtaren.exception;

/**
 * <code>IdcOptimisticLockException</code> is a runtime exception for locking data errors.
 */
public class IdcOptimisticLockException extends IdcRuntimeException {
    /**
     * Default constructor.
     */
    public IdcOptimisticLockException() {}
    
    /**
     * A constructor with a nested <code>Exception</code>.
     * 
     * @param e nested <code>Exception</code>.
     */
    public IdcOptimisticLockException(Exception e) {
        // Uses the default key, the class name; the nested text is the parameter.
        super(e);
    }
    
    /**
     * A constructor with a key, and a nested <code>Exception</code>.
     * 
     * @param key key for exception message resource.
     * @param e nested <code>Exception</code>.
     */
    public IdcOptimisticLockException(String key, Exception e) {
        // The nested exception is also logged at debug level.
        super(key, e);
    }
    
    /**
     * A constructor with a key.
     * 
     * @param key key for exception message resource.
     */
    public IdcOptimisticLockException(String key) {
        // A null key leaves the key null.
        super(key);
    }
}
