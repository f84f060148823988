package com.galtaren.xml.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.text.DecimalFormat;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;

/**
 * A custom field handler which calls {@link java.text.DecimalFormat} for
 * Double and Float values provided in the current locale. This handler is for
 * use from the mapping.xml.
 */

public class DecimalFormatFieldHandler extends ExternalFieldHandlerImpl {

    /**
     * A decimal format object. Initialial value is set in the initialize()
     * method below
     */
    private DecimalFormat df;

    /**
     * The LOG object (logger)
     */
    private Log log = LogFactory.getLog(getClass());

    // Override the initialized method
    @Override
    public void initialize(Class fieldBelongsToClass, FieldHandler handler,
            Class returnTypeClass, String param) throws MappingException {

        // The base class must run first because it fills _param, which is read next.
        super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);
        // The format pattern is mandatory; mapping fails at load time, not on first use.
        if (null != _param) {
            df = new DecimalFormat(_param);
        } else {
            // The format string is required.
            MappingException me = new MappingException(
                    "No decimal format string specified.");
            if (log.isDebugEnabled()) {
                log.debug(
                        "DecimalFormatFieldHandler: mapping exception: no decimal format string specified.",
                        me);
            }
            // The exception is always thrown, whether or not debug logging is on.
            throw me;
        }

    }

    public Object getValue(Object object) throws IllegalStateException {
        Object t = _defaultHandler.getValue(object);
        // Only Double and Float are formatted; other types, including null, pass through
        // unchanged.
        if (null != df && ((t instanceof Double) || (t instanceof Float))) {
            synchronized (df) {
                return df.format(t);
            }
        }
        return t;
    }

    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        // Input is not parsed back through the format, so formatted output may not read back the
        // same way.
        _defaultHandler.setValue(object, value);
    }
}
