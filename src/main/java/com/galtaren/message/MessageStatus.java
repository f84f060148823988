package com.galtaren.message;

/**
 * MessageStatuses that are situation or message normalized.
 * One situation might create multiple messages
 * that have the same MessageStatus.
 */

public interface MessageStatus {

    /* normalized StatusCodes, any transport/transaction can use.
    */

    MessageStatus SUCCESS       = MessageFactory.newMessageStatus("SUCCESS");
    /**
     * Obtained from the factory cache, so newMessageStatus("FAILURE") returns this same instance.
     */
    MessageStatus FAILURE       = MessageFactory.newMessageStatus("FAILURE");

    /**
     * Retrieve the status name.
     * @return the status name.
     */
    String getName();
}
