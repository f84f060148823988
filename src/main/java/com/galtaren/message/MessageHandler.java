package com.galtaren.message;

import com.galtaren.exception.IdcException;

/**
 * Interface for msg handlers.
 */

public interface MessageHandler {

    /**
     * Process msg.
     * @param msg the message to process.
     * @return the resulting message.
     * @throws IdcException if processing fails.
     */
    Message handle(Message msg) throws IdcException;

}
