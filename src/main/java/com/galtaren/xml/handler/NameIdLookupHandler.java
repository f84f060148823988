/*
 * During unmarshalling, swaps the object being built for one fetched from its parent object,
 * through a public one-String-argument method whose name is the handler parameter. That method is
 * found once by reflection and cached in _lookupMethod. If nothing is found, a localized error
 * message is built. The handler then either keeps the new object and sets the value on it through
 * the default handler, when the createIfNotFound attribute is true, or throws
 * IllegalStateException.
 */
package com.galtaren.xml.handler;

import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;

import java.lang.reflect.Method;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.UnmarshalState;

/**
 * This class is responsible for looking up NamedObjects and their IDs.
 */
public class NameIdLookupHandler extends DBLookupHandler {
    
    /**
     * The lookup method for the parent class.
     */
    private Method _lookupMethod = null; 
    
    /**
     * Lookup the value of the Named Object.  
     * 
     * @param object The target object
     * @param value  The value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
        // The target is the unmarshal state itself. With no parent, or no parent object, the call
        // returns without doing anything.
        UnmarshalState state = (UnmarshalState) object;
        UnmarshalState parent = state.getParentState();
        if (null == parent || null == parent.getObject()) {
            return;
        }
        
        // This must run before invoke. The method is resolved from the first parent class seen and
        // then reused by every later call on this handler.
        cacheLookupMethod(parent);
        
        Object lookedupObject = null;
        try {
            if (null != _lookupMethod) {
                // A value that is not a String makes invoke throw, and the catch below turns that
                // into a failed lookup.
                lookedupObject = _lookupMethod.invoke(parent.getObject(), value);
            }
        }
        catch (Exception e) {
            log.error("Caught exception while getting named object.", e);
            lookedupObject = null;
        }
        
        if (null == lookedupObject) {
            ErrorMessage emsg = MessageFactory.newErrorMessage();
            emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
            emsg.setCode("NAMEDOBJECT_LOOKUP_FAILED");
            Object[] params = new Object[2];
            params[0] = _fieldBelongsToClass.getName();
            params[1] = value;
            emsg.setParameters(params);
            // The state is set just for this attribute read and cleared straight after.
            setUnmarshalState(state);
            String create = getAttributeValue("createIfNotFound");
            setUnmarshalState(null);
			// Only a case-insensitive "true" keeps the new object. For example, "TRUE" passes,
			// while "yes" or a missing attribute falls through to the throw.
			if(null != create && 0 == "true".compareToIgnoreCase(create)){
			    if (log.isInfoEnabled()) {
			        log.info("NameIdLookupHandler - " + emsg.getUserMessage() + " Using newly created object.");
			    }
				_defaultHandler.setValue(state.getObject(), value);
				return;
			}	            
            throw new IllegalStateException(emsg.getUserMessage());
        }
        // The object created by the unmarshaller is unregistered before the found object replaces
        // it in the state.
        unregisterObject(state.getObject());
        state.setObject(lookedupObject);
        if (log.isDebugEnabled()) {
            log.debug("looked up object is of type " + lookedupObject.getClass().getName());
        }
    }
    
    /**
     * Caches the parent class's lookup method named by the handler parameter.
     * 
     * @param parent The state specific to unmarshalling for the parent's class
     */
    public void cacheLookupMethod(UnmarshalState parent) {
        if (null != _lookupMethod) {
            return;
        }
        
        // getMethod sees only public methods. If it fails, the error is logged and the field stays
        // null, so the next call tries again.
        Class parentObjectClass = parent.getClassDescriptor().getJavaClass();
        try { 
            Class[] args = {String.class};
            _lookupMethod = parentObjectClass.getMethod(_param, args);
            if (_lookupMethod == null) {
                MappingException me = new MappingException("mapping.accessorNotFound", _param,
                _fieldBelongsToClass.getName(), parentObjectClass.getName());
                log.error("NameIdLookupHandler: mapping exception: caught exception while caching get method.", me);
            }
        }
        catch (NoSuchMethodException nme)
        {
            _lookupMethod = null;
            MappingException me = new MappingException("mapping.accessorNotAccessible", _param,
            parentObjectClass.getName());
            log.error("NameIdLookupHandler: mapping exception: caught exception while caching get method.", me);
        }
    }
    
    
}
