package com.galtaren.xml.handler;

import com.galtaren.finance.fx.FXRateBasis;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * Field handler for the FXRateBasisC classes
 */

public class FXRateBasisFieldHandler extends ExternalFieldHandlerImpl {

    /**
     * Returns the FXRateBasis only if it has no FXRateConvention; otherwise
     * returns null.
     */
    public Object getValue(Object object) throws IllegalStateException {
        // The basis is written only when it has no FXRateConvention; any other value is written as
        // null.
        Object t = _defaultHandler.getValue(object);
        if (null != t && t instanceof FXRateBasis) {
            FXRateBasis rateBasis = (FXRateBasis) t;
            if (null == rateBasis.getFXRateConvention()) {
                return t;
            }
        }
        return null;
    }

    /**
     * Sets the value of the FXRateBasis
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        // Unmarshalling sets the value unchanged.
        _defaultHandler.setValue(object, value);
    }

}
