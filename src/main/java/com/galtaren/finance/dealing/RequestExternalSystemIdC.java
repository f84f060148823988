package com.galtaren.finance.dealing;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

/**
 * RequestExternalSystemIdC
 * 
 * 
 */
public class RequestExternalSystemIdC extends ExternalSystemIdC implements ExternalSystemId
{
    /**
     * Instantiates a new RequestExternalSystemIdC
     */
    public RequestExternalSystemIdC() {}

    /**
     * Creates a new RequestExternalSystemIdC with specified name
     * 
     * @param aName
     *            the name of the external system
     */
    public RequestExternalSystemIdC(String aName)
    {
        // The name of the external system is passed to ExternalSystemIdC; this class holds no
        // extra state.
        super(aName);
    }
}
