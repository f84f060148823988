package com.galtaren.xml.handler;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * Outbound the request ID is written as held; inbound the value is ignored.
 */
public class RequestIDFieldHandler extends ExternalFieldHandlerImpl {
    
    /**
     * Return the request ID.
     * 
     * @param object The target object
     * @return java.lang.Object the request ID
     * @exception java.lang.IllegalStateException
     */
    public Object getValue(Object object)
    throws IllegalStateException {
    	return _defaultHandler.getValue(object);
    }
    
    /**
     * Ignores the value; the request ID is not set from the message.
     * 
     * @param object The target object
     * @param value  The value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
    }
    
}
