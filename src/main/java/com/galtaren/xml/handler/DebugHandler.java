package com.galtaren.xml.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * A custom field handler which logs a bunch of stuff. Invoke this handler from
 * the mapping file.
 */

public class DebugHandler extends ExternalFieldHandlerImpl {

    // A reference to the log object
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Returns the value retrieved by accessing the field, made accessible by
     * the default handler
     */
    public Object getValue(Object object) throws IllegalStateException {
        // All output is guarded, so with debug off this handler only delegates.
        if (log.isDebugEnabled()) {
            log.debug("DebugHandler - calling get method ");
            if (null != object) {
                log.debug("DebugHandler - Object of class "
                        + object.getClass().getName());
            } else {
                log.debug("DebugHandler - Object is null.");
            }
        }
        // Logging never changes the value; the call goes straight to the default handler.
        return _defaultHandler.getValue(object);
    }

    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        // Owner and value are logged separately because either may be null during unmarshalling.
        if (log.isDebugEnabled()) {
            log.debug("DebugHandler - calling set method ");
            if (null != object) {
                log.debug("DebugHandler - Owner object class "
                        + object.getClass().getName());
            } else {
                log.debug("DebugHandler - Owner object is null.");
            }
            if (null != value) {
                log.debug("DebugHandler - Value object class "
                        + value.getClass().getName());
            } else {
                log.debug("DebugHandler - Value object is null.");
            }
        }
        // The value is passed on as given, with no conversion.
        _defaultHandler.setValue(object, value);
    }
}
