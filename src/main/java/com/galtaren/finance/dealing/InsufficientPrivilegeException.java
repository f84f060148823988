package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcRuntimeException;

/**
 * This exception is thrown to indicate inability to execute an operation due to insufficient privilege.
 */
public class InsufficientPrivilegeException extends IdcRuntimeException {

    /**
     * Constructs a new exception with no specified detail message.
     */
    public InsufficientPrivilegeException() {
    }

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param key the message key.
     */
    public InsufficientPrivilegeException(String key) {
        super(key);
    }

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param key the message key.
     * @param arg the value to format into the translated error message.
     */
    public InsufficientPrivilegeException(String key, Object arg) {
        // The key is passed as the message; the argument is kept separately for formatting the
        // translated text.
        super(key);
        Object[] messageParameters = {arg};
        setMessageParameters(messageParameters);
    }

}
