/*
 * External system id type for organizations; both constructors defer to ExternalSystemIdC, and the
 * one-argument form passes the name through.
 */
package com.galtaren.user;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

public class OrganizationExternalSystemIdC extends ExternalSystemIdC implements ExternalSystemId {

    public OrganizationExternalSystemIdC() {
        super();
    }

    public OrganizationExternalSystemIdC(String aName) {
        super (aName);
    }
}
