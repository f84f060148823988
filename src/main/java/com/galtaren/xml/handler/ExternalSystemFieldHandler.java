package com.galtaren.xml.handler;

import com.galtaren.persistence.ExternalSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.util.IteratorEnumeration;

/**
 * Field handler for the external system object belonging to an ExternalSystemID
 * object.
 *  
 */

public class ExternalSystemFieldHandler extends DBLookupHandler {

    /**
     * Holds the namespace only while a single setValue runs, for getNamespaceString. Shared
     * instance state, so concurrent setValue calls would conflict.
     */
    private String namespaceStr;

    /**
     * Gets the namespace-qualified shortName of the external system held by
     * the target object.
     * 
     * @param target
     *            -- the object from which the ExternalSystem is retrieved
     * 
     * @return the namespace path and shortName of the ExternalSystem as a
     *         String, joined by '.'
     */
    @Override
    public Object getValue(Object target) throws IllegalStateException {

        // Call the default handler to retrieve the object
        Object defaultHandlerReturnedObject = _defaultHandler.getValue(target);

        // A null field is written as null.
        if (null == defaultHandlerReturnedObject) {
            return defaultHandlerReturnedObject;

        } else if (defaultHandlerReturnedObject instanceof Enumeration) {

            // If the handler returned a collection of external system objects,
            // need to return the qualified name for each of the external
            // systems.

            Collection theCollection = new ArrayList();

            Enumeration elements = (Enumeration) defaultHandlerReturnedObject;

            while (elements.hasMoreElements()) {
                Object item = elements.nextElement();
                // Null entries and other types are left out of the returned list.
                if (null != item && item instanceof ExternalSystem) {
                    ExternalSystem tmp = (ExternalSystem) item;
                    // For example, namespace path "A.B" and short name "X" give "A.B.X". This call
                    // fails if the namespace is null.
                    String extSys = tmp.getNamespace().getPath() + '.'
                            + tmp.getShortName();
                    theCollection.add(extSys);
                }

            }
            // An Enumeration is returned again so the caller receives the same shape it gave.
            return new IteratorEnumeration(theCollection.iterator());

        } else if (defaultHandlerReturnedObject instanceof ExternalSystem) {

            // The handler has returned an external system object. Return the
            // qualified name
            ExternalSystem tmp = (ExternalSystem) defaultHandlerReturnedObject;
            String extSys = tmp.getNamespace().getPath() + '.'
                    + tmp.getShortName();
            return extSys;
        } else {

            return defaultHandlerReturnedObject;
        }

    }

    @Override
    public void initialize(Class fieldBelongsToClass, FieldHandler handler,
            Class returnTypeClass, String param) throws MappingException {

        // Note: The 'Class' here is explicitly set to ExternalSystem as this
        // handler is to be used with ExternalSystem.
        super.initialize(ExternalSystem.class, handler, returnTypeClass, param);
    }

    /**
     * Sets the external system object by using the BaseLookupHandler class to
     * look up the external system object based on the String retrieved from
     * the XML.
     * 
     * @param object
     *            -- the ExternalSystemID object on which the ExternalSystem
     *            needs to be set
     * @param value
     *            -- a String containing the shortName of the external system,
     *            optionally prefixed with its namespace and a '.'
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {

        // Cleared first so an earlier call's namespace cannot leak into this lookup.
        namespaceStr = null;
        String shortName = null;
        
        String tmpStr = (String) value;
        // lastIndexOf splits only at the final dot, so "A.B.X" gives namespace "A.B" and short
        // name "X". A leading dot (idx 0) counts as having no namespace.
        int idx = tmpStr.lastIndexOf('.');
        if (idx > 0) {
            // First one is the namespace
            namespaceStr = tmpStr.substring(0, idx);
            shortName = tmpStr.substring(idx + 1);
        } else {
            shortName = (String) value;
        }
        
        // Look up the external system by its short name and assign it through
        // the default handler.
        Object registeredObject = lookupAndRegisterObject(shortName);
        _defaultHandler.setValue(object, registeredObject);
        // Cleared again afterwards; if the lookup throws, the value remains until the next call.
        namespaceStr = null;
    }

    @Override
    protected String getNamespaceString() {
        return namespaceStr;
    }

}
