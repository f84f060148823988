package com.galtaren.xml.handler;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.xml.mapping.MappingFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * A custom field handler for handling conversion between strings and DateTime
 * objects. Invoke this handler from the mapping file.
 *  
 */

public class IdcDateTimeFieldHandler extends ExternalFieldHandlerImpl {

    /**
     * A string representing the date time format pattern, taken from the XML
     * mapping configuration.
     */
    private String dateTimeFormat = MappingFactory.getXMLMappingMBean()
            .getDateTimeFormat();

    /**
     * Returns the value of the field (DateTime) as a string by getting a
     * DateTime from the object that is passed in. Converts the DateTime to a
     * string.
     */
    public Object getValue(Object object) throws IllegalStateException {

        IdcDateTime datetime = (IdcDateTime) _defaultHandler.getValue(object);

        if (null != datetime) {

            /*
             * Create a formatter for this object. Use the default java
             * formatting tools SimpleDateFormat.
             */
            return new SimpleDateFormat(dateTimeFormat).format(datetime
                    .asJdkDate());
        }

        else {
            return null;
        }
    }

    public Object newInstance(Object parent) throws IllegalStateException {
        return DateTimeFactory.newDateTime();
    }

    /**
     * Sets the value of the DateTime field from the string. Creates a DateTime
     * object set on the object that is passed in.
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        try {
            IdcDateTime datetime = null;
            // A null value clears the field; otherwise the text must match the same pattern used
            // for output.
            if (value != null) {

                // Format and parse use the same pattern, so values written by getValue can be read
                // back.
                datetime = DateTimeFactory.newDateTime((String) value,
                        new SimpleDateFormat(dateTimeFormat));
            }
            _defaultHandler.setValue(object, datetime);
        } catch (ParseException pe) {
            throw new IllegalArgumentException(
                    "Error in parsing the date time string " + value + ' '
                            + pe.getMessage());
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(
                    "Error in parsing the date time string " + value + ' '
                            + nfe.getMessage());
        }
    }
}
