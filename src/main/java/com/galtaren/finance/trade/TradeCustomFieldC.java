package com.galtaren.finance.trade;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Trade implementation of CustomField. This class is to link CustomField Object to Trade. tables. 
 * Clients employed with domain-specific needs to provide a domain specific CustomField. 
 */
public class TradeCustomFieldC extends CustomFieldC implements CustomField {
    // CONSTRUCTORS
    public TradeCustomFieldC() {
        super();
    }

    /**
     * Key and value are passed through unchanged to the CustomFieldC constructor.
     */
    public TradeCustomFieldC(String aKey, Object aValue) {
        super(aKey,aValue);
    }
}
