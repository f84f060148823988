package com.galtaren.message;

import com.galtaren.exception.IdcException;

/**
 * Checked exception for message handling, carrying an optional cause through IdcException.
 */
public class MessageException extends IdcException {

    /**
     * Create a new MessageException object.
     */
    public MessageException() {
        super();
    }

    /**
     * Create a new MessageException object.
     * @param cause the underlying cause of this exception.
     */
    public MessageException(Exception cause) {
        super(cause);
    }
}
