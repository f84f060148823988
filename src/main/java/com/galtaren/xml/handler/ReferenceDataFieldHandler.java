package com.galtaren.xml.handler;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;

/**
 * This class is responsible for looking up reference data and their IDs.
 */
public class ReferenceDataFieldHandler extends DBLookupHandler {
    
    /**
     * Initialize the handler for the fieldType and the declaring class.
     * This goes through the parent's initialize to set up. The parent
     * variables are used here. The difference is the default get method
     * is used for populating the value.
     * 
     * @param fieldBelongsToClass The class to which this field belongs
     * @param handler  A field handler
     * @param returnTypeClass A class for the new return value
     * @param param Optional parameter for a return value
     * @exception org.exolab.castor.mapping.MappingException
     */
    public void initialize(Class fieldBelongsToClass, FieldHandler handler, Class returnTypeClass, String param)
    throws MappingException {
        super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);
        // The parameter must be non-empty; an empty one fails on charAt.
        char first = _param.charAt(0);
        String paramName;
        if (Character.isUpperCase(first)) {
            paramName = _param;
        }
        else {
            // The first letter is capitalised to form the getter name, e.g. "shortName" gives
            // "getShortName".
            paramName = Character.toUpperCase(first)+_param.substring(1);
        }
        String methodName = "get" + paramName;
        
        try {
            // The getter is looked up on the field's return type with no arguments.
            _getMethod = _returnType.getMethod(methodName);
            if (_getMethod == null) {
                MappingException me = new MappingException("mapping.accessorNotFound", methodName, Object.class, _returnType.getName());
                if (log.isDebugEnabled()) { log.debug("ReferenceDataFieldHandler: mapping exception: mapping accessor not found " + _returnType.getName() + "." + methodName + "(...)", me); }
                throw me;
            }
        }
        catch (NoSuchMethodException nme)
        {
            // A missing getter fails the mapping at initialisation instead of at unmarshal time.
            _getMethod = null;
            MappingException me = new MappingException("mapping.accessorNotAccessible", methodName, _returnType.getName());
            if (log.isDebugEnabled()) { log.debug("ReferenceDataFieldHandler: mapping exception: mapping accessor not accessible " + _returnType.getName() + "." + methodName + "(...)", me); }
            throw me;
        }
        
    }
    
    /**
     * Lookup the reference data and set it in the object. 
     * 
     * @param object The target object
     * @param value  The value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
        // The looked-up object is registered before it is stored in the target.
        Object registeredObject = lookupAndRegisterObject(value);
        _defaultHandler.setValue(object, registeredObject);
    }
}
