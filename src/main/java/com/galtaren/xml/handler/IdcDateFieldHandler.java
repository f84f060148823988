package com.galtaren.xml.handler;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.text.ParseException;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * A custom field handler for handling conversion between strings and Date
 * objects. Invoke this handler from the mapping file.
 *  
 */

public class IdcDateFieldHandler extends ExternalFieldHandlerImpl {

    /**
     * A string representing the default date format pattern.
     */
    private String defaultDateParsingFormatStr = "yyyy-MM-dd";

    /**
     * Returns the value of the field (Date) as a string by getting a Date from
     * the object that is passed in. Converts the date to a string.
     */
    public Object getValue(Object object) throws IllegalStateException {

        IdcDate date = (IdcDate) _defaultHandler.getValue(object);
        if (null != date) {
            // The argument 10 selects a date format from IdcDate; it must stay readable by the
            // "yyyy-MM-dd" parse in setValue.
            return date.getFormattedDate(10);
        } else {
            return null;
        }
    }

    public Object newInstance(Object parent) throws IllegalStateException {
        // Gives Castor a placeholder date before setValue replaces it.
        return DateTimeFactory.newDate();
    }

    /**
     * Sets the value of the Date field from the string. Creates a Date object
     * set on the object that is passed in.
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        try {

            IdcDate date = null;
            // A null value clears the field instead of failing.
            if (value != null) {
                // The value must match "yyyy-MM-dd", e.g. "2004-03-15"; a non-String value causes
                // ClassCastException, which is not wrapped.
                date = DateTimeFactory.newDate((String) value,
                        defaultDateParsingFormatStr);
            }

            _defaultHandler.setValue(object, date);
        } catch (ParseException pe) {
            throw new IllegalArgumentException(
                    "Error in parsing the date string " + value + ' '
                            + pe.getMessage());
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(
                    "Error in parsing the date string " + value + ' '
                            + nfe.getMessage());
        }
    }

}
