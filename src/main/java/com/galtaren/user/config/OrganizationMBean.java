package com.galtaren.user.config;

import com.galtaren.system.configuration.IdcNamedEntityMBean;

/**
 * <h2>Description</h2>
 * JMX Bean interface for
 * <code>Organization</code>
 *
 * @see com.galtaren.user.Organization 
 */
public interface OrganizationMBean
    extends IdcNamedEntityMBean
{
    /**
     * Returns 0 when the organization has no set id.
     */
    int getOrganizationSetID();
}
