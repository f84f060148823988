/*
 * Refers to a user Organization through the entity slot of EntityReferenceC. The constructor fixes
 * the class name to Organization's, and the typed getter and setter cast to and from the stored
 * entity.
 */
package com.galtaren.message.user;

import com.galtaren.message.EntityReferenceC;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.user.Organization;

/**
 * Entity Reference for Organization.
 */
public class OrganizationReferenceC extends EntityReferenceC implements OrganizationReference {

    boolean isRFSEnabled;

    public OrganizationReferenceC() {
        this.setClassName(Organization.class.getName());
    }

    public Organization getOrganization() {
        return (Organization)this.getEntity();
    }

    public void setOrganization(Organization org) {
        this.setEntity(org);
    }

    /**
     * True only when the organization has a provider function that is RFS-enabled; if
     * getOrganization() returns null, this throws NullPointerException.
     */
    public boolean getRFSSuported() {
        ProviderOrgFunction prOF = getOrganization().getProviderOrgFunction();
        return (prOF != null && prOF.isRFSEnabled());
    }

    @Override
    public int getIndex() {
        return getOrganization().getIndex();
    }
}
