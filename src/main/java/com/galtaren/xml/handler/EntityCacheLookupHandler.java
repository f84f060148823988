/*
 * Resolves an unmarshalled key to an object already held in the entity cache and makes it the
 * current UnmarshalState object, throwing IllegalArgumentException when lookupObject finds
 * nothing.
 */
package com.galtaren.xml.handler;

import org.exolab.castor.xml.UnmarshalState;

/**
 * An entity lookup handler that attempts to retrieve the non persistent entity
 * from the cache.
 *  
 */

public class EntityCacheLookupHandler extends EntityCacheHandler {

    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {

        UnmarshalState state = (UnmarshalState) object;
        // _returnType is overwritten on every call from the descriptor's Java class, so
        // lookupObject's error message names the class being unmarshalled.
        _returnType = state.getClassDescriptor().getJavaClass();

        Object lookedupObject = lookupObject(value);
        if (null != lookedupObject) {
            state.setObject(lookedupObject);
            if (log.isDebugEnabled()) {
                log.debug("Looked up object of type " + _returnType
                        + " using the value " + value);
            }
        } else {
            // This is reached for non-String values and keys not starting with "G" too, because
            // lookupObject returns null in those cases.
            String emsg = "Could not lookup object of type " + _returnType
                    + " using the value " + value;
            throw new IllegalArgumentException(emsg);
        }
    }

}
