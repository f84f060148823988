package com.galtaren.xml.handler;

import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.Instrument;

import java.text.DecimalFormat;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * Formats the quantity of an instrument as a string.
 */
public class InstrumentAmountFormatFieldHandler extends ExternalFieldHandlerImpl {
    
    /**
     * Return the quantity of the instrument as a string.
     * 
     * @param object The target object
     * @return java.lang.Object
     * @exception java.lang.IllegalStateException
     */
    public Object getValue(Object object)
    throws IllegalStateException {
        // The raw value is read before the type check so that non-instrument targets still get it
        // back unchanged.
        Object value = _defaultHandler.getValue(object);
        if (object instanceof AmountOfInstrument) {
            Instrument ins = ((AmountOfInstrument) object).getInstrument();
            // The pattern passed in is handed to the instrument; if it yields no format the
            // unformatted value is returned.
            DecimalFormat df = ins.getDecimalFormat("#.#");
            if (null != df) {
                return df.format(value);
            }
        }
        return value;
    }
    
    /**
     * Set the value of the quantity. 
     * 
     * @param object The target object
     * @param value  The value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
        _defaultHandler.setValue(object, value);
    }
}
