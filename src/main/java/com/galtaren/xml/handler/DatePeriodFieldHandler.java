package com.galtaren.xml.handler;

import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * A custom field handler for handling conversion between strings and DatePeriod
 * objects. Invoke this handler from the mapping file.
 */

public class DatePeriodFieldHandler extends ExternalFieldHandlerImpl {

    /**
     * Returns the value of the field (DatePeriod) as a string. Gets the
     * DatePeriod object from the object passed in and converts it to a string.
     * 
     */
    public Object getValue(Object object) throws IllegalStateException {

        // The field may hold something other than a DatePeriod; that value is passed through
        // unchanged, and null comes back as null.
        Object dp = _defaultHandler.getValue(object);
        if (null != dp && dp instanceof DatePeriod) {
            // The false argument picks one of the DatePeriod string forms; the form written here
            // must be one newDatePeriod can read back in setValue.
            return ((DatePeriod) dp).toString(false);
        } else {
            return dp;
        }
    }

    /**
     * Sets the value of the field (DatePeriod) from a string. Creates a
     * DatePeriod from the string passed in and set it on the object passed in.
     * 
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        // Any failure while parsing or assigning, including a non-String value, is reported as
        // IllegalArgumentException naming the input.
        try {
            DatePeriod dp = DateTimeFactory.newDatePeriod((String) value);
            _defaultHandler.setValue(object, dp);
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "Cannot convert the following string to a DatePeriod object "
                            + (String) value);
        }
    }
}
