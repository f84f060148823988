/*
 * Contact type tied to one owning organization, which can be read and set.
 */
package com.galtaren.user;

public interface OrganizationContact extends Contact {
    //relationships
    Organization getOrganization ();
    void setOrganization (Organization anOrg);
}
