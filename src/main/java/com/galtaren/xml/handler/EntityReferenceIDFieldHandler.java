package com.galtaren.xml.handler;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * A custom field handler used to put entity reference object ids into the
 * XML. Invoke this handler from the mapping file.
 *  
 */

public class EntityReferenceIDFieldHandler extends ExternalFieldHandlerImpl {

    /**
     * Gets the entity-reference object id attribute value by delegating the
     * actual work to the handler that was initialized. Acts just like a
     * pass-through.
     */
    public Object getValue(Object object) throws IllegalStateException {
        // Written unchanged so readers of the XML can see the object id.
        return _defaultHandler.getValue(object);
    }

    /**
     * This method does nothing. The XML attribute serves no purpose except to
     * denote the object id which is specified in the DB to the user reading the
     * XML.
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
    }
}
