package com.galtaren.user.config;

import com.galtaren.system.configuration.IdcNamedEntityMBeanC;

/**
 * <h2>Description</h2>
 * Configuration of an organization used as a JMX MBean. This JMX MBean lists
 * all the properties that can be configured or monitored at an organizational
 * level. Any property added here should have a corresponding <b>get</b>
 * method in <code>Organization</code> to get its current value.<br>
 *
 * @see com.galtaren.user.Organization
 */
public class Organization
    extends IdcNamedEntityMBeanC
    implements OrganizationMBean
{
    public Organization( com.galtaren.user.Organization anOrg )
    {
        super( anOrg );
    }

    protected com.galtaren.user.Organization getOrganization()
    {
        // The cast holds because the constructor only accepts this organization type.
        return ( com.galtaren.user.Organization ) getEntity();
    }

    protected com.galtaren.user.Organization getOrganizationClone()
    {
        return ( com.galtaren.user.Organization ) getEntityClone();
    }

    /**
     * Organization set id, or 0 if none is set.
     */
    public int getOrganizationSetID()
    {
        // The set id is nullable on the entity; unboxing it directly would throw.
        Integer i = getOrganization().getOrganizationSetID();
        if( i == null )
        {
            // Zero stands for "no set", so a real set id of 0 can't be told apart.
            return 0;
        }
        return i.intValue();
    }
}
