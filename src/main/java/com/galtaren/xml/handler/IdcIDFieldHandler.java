package com.galtaren.xml.handler;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * A custom field handler for generating id attributes of IFS objects. This
 * class is then used in the mapping.xml file. The object is keyed off the JVM's
 * hashcode.
 *  
 */

public class IdcIDFieldHandler extends ExternalFieldHandlerImpl {

    /**
     * Returns the "N"+object.hashcode.
     * 
     * @param object
     *            -- the object for which the id attribute is to be retrieved
     * 
     * @return The value of the id attribute.
     * 
     * @exception IllegalStateException
     *                When the object is null.
     */
    public Object getValue(Object object) throws IllegalStateException {
        if (null != object) {
            // For example, hash code 42 gives "N42". Hash codes are not unique, so two objects may
            // get the same id.
            return "N" + object.hashCode();
        } else {
            // A null owner is rejected instead of producing "Nnull".
            throw new IllegalStateException("Cannot generate id for null object");
        }
    }

    /**
     * This method does nothing
     * 
     * @param object
     *            -- object on which id needs to be set.
     * 
     * @param value
     *            -- a String containing the id value
     * 
     * @exception IllegalArgumentException
     *                When the supplied value is invalid.
     * 
     * @exception IllegalStateException
     *                When the object is in an invalid state.
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
    }
}
