package com.galtaren.xml.handler;

import org.exolab.castor.xml.UnmarshalState;

/**
 * A lookup handler that looks up an IFS object from the db based on the given
 * value and sets it on the UnmarshalState object.
 *  
 */

public class IFSObjectLookupFieldHandler extends DBLookupHandler {

    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {

        UnmarshalState state = (UnmarshalState) object;
        // _returnType is replaced on every call with the class of the element being unmarshalled.
        _returnType = state.getClassDescriptor().getJavaClass();

        Object registeredObject = lookupAndRegisterObject(value);
        if (null != registeredObject) {
            if (log.isDebugEnabled()) {
                log.debug("Looked up object of type " + _returnType
                        + " using the value " + value);
            }
            // Replaces the object Castor is building with the one found in the database.
            state.setObject(registeredObject);
        } else {
            String emsg = "Could not lookup object of type " + _returnType
                    + " using the value " + value;
            // A failed lookup stops unmarshalling instead of leaving a new object in place.
            throw new IllegalArgumentException(emsg);
        }
    }

}
