package com.galtaren.xml.handler;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

/**
 * A class used for handling fields that should be printed as part of CDATA.
 */
public class CDATAFieldHandler extends ExternalFieldHandlerImpl
{
    /**
     * Identifies a field that needs to be output as CDATA.
     * 
     * @return true
     */
    public boolean isCDATA()
    {
        return true;
    }
    
    public Object getValue(Object object) throws IllegalStateException
    {
        return _defaultHandler.getValue(object);
    }
    
    public void setValue(Object object, Object value)
        throws IllegalArgumentException, IllegalStateException
    {
        _defaultHandler.setValue(object, value);
    }
}
