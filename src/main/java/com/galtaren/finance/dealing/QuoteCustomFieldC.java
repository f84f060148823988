package com.galtaren.finance.dealing;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * User defined custom Key and value fields defined against Quotes and QuoteVersion
 */
public class QuoteCustomFieldC extends CustomFieldC implements CustomField
{
    /**
     * Default Constructor
     */
    public QuoteCustomFieldC()
    {
        // Leaves the key and value unset so the persistence layer can fill them when reading a
        // stored field.
        super();
    }

    /**
     * Constructor with key and value
     */
    public QuoteCustomFieldC(String aKey, Object aValue)
    {
        // The key and value are passed straight to the base class with no checks here.
        super(aKey, aValue);
    }


}
