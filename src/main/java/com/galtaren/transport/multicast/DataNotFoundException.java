package com.galtaren.transport.multicast;

/**
 * Generic Wrapper class when a query does not return as much as one requested value
 *
 */
public class DataNotFoundException extends Exception {
    /**
     * The message is the only detail carried; there is no cause constructor.
     */
    public DataNotFoundException(String message){
        super(message);
    }
}
