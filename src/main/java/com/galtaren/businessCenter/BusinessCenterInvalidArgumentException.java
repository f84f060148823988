package com.galtaren.businessCenter;

/**
 * This exception is thrown to indicate that a method has been passed an
 * invalid argument (e.g. <code>null</code> where an invalid argument is
 * required).
 */
public class BusinessCenterInvalidArgumentException extends BusinessCenterException {
    /**
     * Constructs a new exception with the specified message with
     * message parameters.
     *  
     * @param className The class name
     */
    public BusinessCenterInvalidArgumentException(String className) {
        // The message is built from parameters, not text; the single parameter names the argument
        // that was rejected, such as "currency".
        super();
        Object [] messageParameters = { className };
        this.setMessageParameters(messageParameters);
    }
}
