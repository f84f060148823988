package com.galtaren.xml.handler;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.text.DecimalFormat;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;

/**
 * Formats an fx rate as a string.
 */
public class RateFormatFieldHandler extends ExternalFieldHandlerImpl {
    
    /** The logger */
    private Log log = LogFactory.getLog(getClass());
    
    /**
     * Internal representation of the format to be used depending on the string
     * passed in the XML mapping (none, rate, spotRate or forwardPoints respectively).
     */
    private static final int NONE = 0;
    private static final int RATE = 1;
    private static final int SPOTRATE = 2;
    private static final int FORWARDPOINTS = 3;
    
    /**
     * The format to be used.
     */
    private int formatIdentifier;
    
    /**
     * Initialize the handler for the fieldType and the declaring class.
     * 
     * @param fieldBelongsToClass The class to which this field belongs
     * @param handler  A field handler
     * @param returnTypeClass A class for the new return value
     * @param param Optional parameter for a return value
     * @exception org.exolab.castor.mapping.MappingException
     */
    public void initialize(Class fieldBelongsToClass, FieldHandler handler, Class returnTypeClass, String param)
    throws MappingException {
        super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);
        // The parameter is matched ignoring case, so "SpotRate" and "spotrate" both select
        // SPOTRATE.
        if (0 == "rate".compareToIgnoreCase(_param)) {
            formatIdentifier = RateFormatFieldHandler.RATE;
        }
        else if (0 == "spotRate".compareToIgnoreCase(_param)) {
            formatIdentifier = RateFormatFieldHandler.SPOTRATE;
        }
        else if (0 == "forwardPoints".compareToIgnoreCase(_param)) {
            formatIdentifier = RateFormatFieldHandler.FORWARDPOINTS;
        }
        else {
            MappingException me = new MappingException("Invalid parameter specified - " + _param);
            if (log.isDebugEnabled()) { log.debug("RateFormatFieldHandler: mapping exception: invalid parameter specified - " + _param, me); }
            throw me;
        }
        
    }
    
    /**
     * Return the Fx rate as a string as given by the format.
     * 
     * @param object The target object
     * @return java.lang.Object
     * @exception java.lang.IllegalStateException
     */
    public Object getValue(Object object)
    throws IllegalStateException {
        // The raw value is read first so that non-rate targets and a missing format both return it
        // unformatted.
        Object value = _defaultHandler.getValue(object);
        if (object instanceof FXRate) {
            FXRate fxrate = (FXRate) object;
            DecimalFormat df = null;
            
            switch (formatIdentifier) {
                case RateFormatFieldHandler.RATE:
                    // The null argument is cast to Object to pick that overload of the format
                    // getter.
                    df = fxrate.getRateFormat((Object) null);
                    break;
                case RateFormatFieldHandler.SPOTRATE:
                    df = fxrate.getSpotRateFormat((Object) null);
                    break;
                case RateFormatFieldHandler.FORWARDPOINTS:
                    df = fxrate.getForwardPointsFormat((Object) null);
                    break;
                default:
                    break;
            }
            if (null != df) {
                return df.format(value);
            }
        }
        return value;
    }
    
    /**
     * Set the value of the string for an fxrate. 
     * 
     * @param object The target object
     * @param value  The string value
     * @exception java.lang.IllegalStateException
     * @exception java.lang.IllegalArgumentException
     */
    public void setValue(Object object, Object value)
    throws IllegalArgumentException, IllegalStateException {
        // Only formatting on output is customised; incoming values are stored as given.
        _defaultHandler.setValue(object, value);
    }
}
