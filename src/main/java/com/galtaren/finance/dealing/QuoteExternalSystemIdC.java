package com.galtaren.finance.dealing;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

/**
 * External Systems and the identifier of the entity within the system.
 */
public class QuoteExternalSystemIdC extends ExternalSystemIdC implements
        ExternalSystemId
{
    /**
     * Default Constructor
     */
    public QuoteExternalSystemIdC()
    {
        // Leaves the name unset so the persistence layer can fill it when reading a stored
        // identifier.
        super();
    }

    /**
     * Constructor with name
     */
    public QuoteExternalSystemIdC(String aName)
    {
        // The name is passed straight to the base class with no checks here.
        super(aName);
    }


}
