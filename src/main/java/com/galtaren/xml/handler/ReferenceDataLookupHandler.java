package com.galtaren.xml.handler;

import com.galtaren.persistence.Entity;

import org.exolab.castor.xml.UnmarshalState;

/**
 * This class is responsible for looking up an object for update. The lookup
 * of the object is performed based on whether the ID associated with the
 * object is zero. If the ID is 0 then it is assumed that a new object is to
 * be created and this afterwards registered. If the id is not 0, then the
 * object is looked-up using this ID.
 */
public class ReferenceDataLookupHandler extends DBLookupHandler {
    
    /**
     * Lookup the Object for Reference Data using the ID.
     * 
     * @param object The target object
     * @param value  The value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
        // This handler receives the unmarshal state, and the target class comes from its
        // descriptor on every call.
        UnmarshalState state = (UnmarshalState) object;
        setUnmarshalState(state);
        _returnType = state.getClassDescriptor().getJavaClass();
        Object registeredObject = null;
        // The -1 default means a value that is null or not numeric is looked up rather than
        // created.
        long v1 = -1L;
        try {
            v1 = Long.parseLong(value.toString());
        }
        catch (NumberFormatException e) {
        }
        catch (NullPointerException e1) {
        }
        // An ID of exactly 0 means a new object is created and registered instead of looked up.
        if (v1 == 0L) {
            try {
                Object obj = _returnType.newInstance();
                registeredObject = registerObject(obj);
            }
            catch (Exception e) {
                // Any creation failure is reported as an illegal argument; the cause is dropped.
                throw new IllegalArgumentException("Cannot create object of class " + _returnType.getName());
            }
        }
        else {
            registeredObject = lookupAndRegisterObject(value);
        }
        if (null != registeredObject) {
            if (log.isDebugEnabled()) { log.debug("Looked up object of type " + registeredObject.getClass().getName() + " using the value " + value); }
            // Only an entity already held in the state is unregistered before it is replaced.
            if (null != state.getObject() && state.getObject() instanceof Entity) {
                if (log.isDebugEnabled()) { log.debug("Unregistering object of type " + state.getObject().getClass().getName()); }
                unregisterObject(state.getObject());
            }
            state.setObject(registeredObject);
        }
        else {
            // A failed lookup always throws; no replacement object is kept.
            throw new IllegalArgumentException("Could not lookup object of type " + _returnType + " using the value " + value);
        }
    }
}
