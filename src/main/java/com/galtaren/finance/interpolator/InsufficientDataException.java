package com.galtaren.finance.interpolator;

import com.galtaren.exception.IdcRuntimeException;

/**
 * Thrown when there is not enough data to interpolate.
 */
public class InsufficientDataException 
    extends IdcRuntimeException
{
    /** Property for Insufficient Data Error */
    private static String ERROR_INSUFFICIENT_DATA 
        = "INSUFFICIENT_DATA";

    /**
     * Creates the exception without message parameters.
     */
    public InsufficientDataException() 
    {
        // Every constructor uses the same INSUFFICIENT_DATA key; they differ only in the message
        // parameters passed along.
        super( ERROR_INSUFFICIENT_DATA );
    }

    /**
     * Creates the exception with a single message parameter.
     * @param msgParam java.lang.String
     */
    public InsufficientDataException( String msgParam ) 
    {
        // A single string is wrapped as the only element of the parameter array.
        super( ERROR_INSUFFICIENT_DATA, 
               new Object[] { msgParam } );
    }

    /**
     * Creates the exception with the given message parameters.
     * @param msgParameters java.lang.Object[ ]
     */
    public InsufficientDataException( Object[] msgParameters ) 
    {
        super( ERROR_INSUFFICIENT_DATA, 
               msgParameters );
    }
}
