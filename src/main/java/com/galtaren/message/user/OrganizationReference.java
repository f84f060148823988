package com.galtaren.message.user;

import com.galtaren.message.EntityReference;
import com.galtaren.user.Organization;

/**
 * Entity reference whose entity is an Organization.
 */
public interface OrganizationReference extends EntityReference{
	Organization getOrganization();
	void setOrganization(Organization org);

    /**
     *Check whether the Provider Organization support RFS.
     * @return boolean
     */
    boolean getRFSSuported();

    /**
     * Same value as the organization's own index.
     */
    int getIndex();
}
