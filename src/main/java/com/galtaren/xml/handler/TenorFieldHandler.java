package com.galtaren.xml.handler;

import com.galtaren.finance.trade.Tenor;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * Formats the tenor as a string.
 */
public class TenorFieldHandler extends ExternalFieldHandlerImpl {
    
    /**
     * Return the tenor as a string.
     * 
     * @param object The target object
     * @return java.lang.Object
     * @exception java.lang.IllegalStateException
     */
    public Object getValue(Object object)
    throws IllegalStateException {
        Object value = _defaultHandler.getValue(object);
        // Anything that is not a Tenor, null included, is written as an empty string.
        if (null != value && value instanceof Tenor) {
			return value.toString();
        }
		return "";
    }
    
    /**
     * Set the tenor object, converting from its string representation.
     * 
     * @param object The target object
     * @param value  The string value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
		try {
			Tenor tenor;
			// A null input clears the field instead of failing.
			if (value == null) {
				tenor = null;
			}
			else {
				tenor = new Tenor((String) value);
			}
        	_defaultHandler.setValue(object, tenor);
		}
		catch (Exception e) {
			// Any failure, whether parsing or storing, is reported as an invalid tenor.
			throw new IllegalArgumentException((String) value + " is not a valid value for tenor.");
		}
    }
}
