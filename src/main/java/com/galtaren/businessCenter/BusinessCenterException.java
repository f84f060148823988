package com.galtaren.businessCenter;

import com.galtaren.exception.IdcException;

/**
 * Thrown to indicates that a BusinessCenter is invalid.
 */
public class BusinessCenterException extends IdcException {
    /**
     * Creates a new <code>BusinessCenterException</code>.
     *  
     */
    public BusinessCenterException() {
        // Base for business center errors; no message is set here, so subclasses add message
        // parameters.
        super();
    }

    /**
     * Creates a new <code>BusinessCenterException</code> created to wrap the
     * specified exception.
     * 
     * @param e
     */
    public BusinessCenterException(Exception e) {
        // Keeps the wrapped exception as the cause.
        super(e);
    }
}
