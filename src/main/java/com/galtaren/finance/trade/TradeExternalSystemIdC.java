package com.galtaren.finance.trade;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

/**
 * Trade implementation of ExternalSystemId. This class is to link ExternalSystemId Object to Trade. tables. 
 * Clients employed with domain-specific needs to provide a domain specific ExternalSystemId. 
 */
public class TradeExternalSystemIdC extends ExternalSystemIdC implements ExternalSystemId {
    // CONSTRUCTORS
    public TradeExternalSystemIdC() {
        super();
    }

    /**
     * The name is passed through unchanged to the ExternalSystemIdC constructor.
     */
    public TradeExternalSystemIdC(String aName) {
        super(aName);
    }
}
