package com.galtaren.rtdata.handler;

import com.galtaren.persistence.CustomFieldC;

/**
 * CustomField type used for DataHandler custom fields; adds nothing to CustomFieldC.
 */
public class DataHandlerCustomFieldC
    extends CustomFieldC
     {
    /**
     * Constructor.
     */
    public DataHandlerCustomFieldC() {
    }

    /**
     * Constructor.
     * @param aKey String
     * @param aValue Object
     */
    public DataHandlerCustomFieldC(String aKey, Object aValue) {
    	// Stores the key and value through CustomFieldC.
    	super(aKey, aValue);
    }
}
