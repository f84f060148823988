package com.galtaren.exception;

/**
 * Appropriate exception to throw when a required argument is missing.
 */
public class IdcMissingArgumentException extends IdcException {
    /**
     * Creates a new instance.
     * @param key The message key.
     */
    public IdcMissingArgumentException(String key) {
        // The key may be null, leaving no message key.
        super(key);
    }

    /**
     * Creates a new instance.
     * @param messageKey The established (& internationalized) message key.
     * @param messageParameters The localized parameter values.
     */
    public IdcMissingArgumentException(String messageKey, Object[] messageParameters) {
        // Null parameter entries become "null"; a null array throws.
        super(messageKey, messageParameters);
    }
}
