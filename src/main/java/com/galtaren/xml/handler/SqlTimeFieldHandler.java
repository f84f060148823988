package com.galtaren.xml.handler;

import com.galtaren.xml.mapping.MappingFactory;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

public class SqlTimeFieldHandler extends ExternalFieldHandlerImpl {

    /**
     * One shared formatter is used for both output and parsing, with the time format read once
     * when the class loads.
     */
    private static SimpleDateFormat defaultTimeParsingFormat;
    
    static {
        String timeFormat = MappingFactory.getXMLMappingMBean().getTimeFormat();
        defaultTimeParsingFormat = new SimpleDateFormat(timeFormat);        
    }
    
    /**
     * Get the Time object as string
     *
     * @param object The target object.
     * @return java.lang.Object
     * @exception java.lang.IllegalStateException
     */
    public Object getValue(Object object)
    throws IllegalStateException {
        Time time = (Time)_defaultHandler.getValue(object);

        if(null != time) {
            // A null time is written as null rather than as an empty string.
            synchronized (defaultTimeParsingFormat) {
                return defaultTimeParsingFormat.format(time);
            }
        }
        
        return null;
    }
    
    /**
     * Set the time represented in String format to the equivalent java Time type.
     * 
     * @param object The target object.
     * @param value  The value - String representation of Time in the configured time format.
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
        try
        {
            // The value must be a String in the configured format; a null or a non-String value
            // throws before parsing.
            Date dt;
            synchronized (defaultTimeParsingFormat) {
                dt = defaultTimeParsingFormat.parse((String)value);
            }
            // Only the time of day matters, but the full millisecond value from the parse is kept.
            Time time = new Time(dt.getTime());
            _defaultHandler.setValue(object, time);
        }
        catch(ParseException pe) {
            throw new IllegalArgumentException("Error in parsing the time string "+(String)value+' '+pe.getMessage());
        }
    }      
}
