package com.galtaren.exception;

import java.util.Collection;
import java.util.Iterator;

/**
 * Exception wrapping the underlying exception of a failed invocation.
 */
public class IdcInvocationTargetException extends IdcException {
    /**
     * Creates a new instance.
     */
    public IdcInvocationTargetException() {}

    /**
     * Creates a new instance.
     * @param exception Underlying exception.
     */
    public IdcInvocationTargetException(Exception exception) {
        // Nested exceptions are listed by getMessage below.
        super(exception);
    }
    
    /**
     * This implementation appends all nested exceptions's messages to super() defined exception messages.
     */
    public String getMessage() {
        final Collection nested = getNestedExceptions();
        // Null or empty nested list gives the plain message.
        if ( nested == null || nested.isEmpty() ) {
            return super.getMessage();
        }
        StringBuilder msg = new StringBuilder(200);
        msg.append(super.getMessage());
        Iterator it = nested.iterator();
        while ( it.hasNext() ) {
            // Each nested exception is written with toString, followed by ", ".
            msg.append(it.next()).append(", ");
        }
        // Removes only the comma of the final ", ", leaving a trailing space. Example: "msgA, B, "
        // becomes "msgA, B ".
        msg.delete(msg.length()-2, msg.length()-1);
        return msg.toString();
    }
}
