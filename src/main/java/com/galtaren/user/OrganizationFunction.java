/*
 * Contract for a function record attached to an organization. It links back to the organization
 * and exposes a name, an MBean and a dynamic-provisioning flag. It also carries a provider virtual
 * server and a string of virtual server names recorded during dynamic provisioning.
 */
package com.galtaren.user;

import com.galtaren.persistence.Entity;
import com.galtaren.system.configuration.IdcEntityMBean;
import com.galtaren.system.server.VirtualServer;

public interface OrganizationFunction extends Entity {

    Organization getOrganization();

    void setOrganization(Organization organization);

    String getName();

    IdcEntityMBean getMBean();
    
    boolean isDynamicProvisioned();

    void setDynamicProvisioned(boolean isDynamicProvisioned);

    VirtualServer getProviderVirtualServer();

    void setProviderVirtualServer(VirtualServer providerVirtualServer);

    String getVirtualServersSetDuringDynamicProvisioning();

    void setVirtualServersSetDuringDynamicProvisioning(String virtualServersSetDuringDynamicProvisioning);
}
