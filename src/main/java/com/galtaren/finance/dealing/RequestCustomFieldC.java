package com.galtaren.finance.dealing;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Concrete CustomField implementation for requests
 * 
 *
 */
public class RequestCustomFieldC extends CustomFieldC implements CustomField
{
    /**
     * Instantiates a new RequestCustomFieldC
     */
    public RequestCustomFieldC() {}

    /**
     * Creates a new RequestCustomFieldC with the aKey, and aValue
     * 
     * @param aKey
     *            the specified key
     * @param aValue
     *            the specified value
     */
    public RequestCustomFieldC(String aKey, Object aValue)
    {
        // The CustomFieldC constructor takes the key and value; this class adds no state of its
        // own.
        super(aKey, aValue);
    }
}
