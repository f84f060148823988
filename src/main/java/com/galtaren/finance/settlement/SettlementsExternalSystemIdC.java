package com.galtaren.finance.settlement;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

/**
 * External system id for settlements entities.
 */
public class SettlementsExternalSystemIdC extends ExternalSystemIdC implements ExternalSystemId {
    /**
     * Constructor for SettlementsExternalSystemIdC
     */
    public SettlementsExternalSystemIdC() {
        // Used by SettlementsFactory, which builds ids with no name.
        super();
    }

    /**
     * Usual constructor for SettlementsExternalSystemIdC
     * @param aName External system name
     */
    public SettlementsExternalSystemIdC(String aName) {
        // The name goes to ExternalSystemIdC unchanged.
        super(aName);
    }
}
