/*
 * Builds organization MBeans: the static newOrganizationMBean delegates to the instance in
 * current, which wraps the given organization in an Organization.
 */
package com.galtaren.user.config;

import com.galtaren.util.Factory;

public class UserConfigFactory
    extends Factory
{
    /**
     * Every static call goes through whichever instance this field holds.
     */
    protected static UserConfigFactory current = new UserConfigFactory();

    protected OrganizationMBean _newOrganizationMBean(com.galtaren.user.Organization org)
    {
        return new Organization(org);
    }

    public static OrganizationMBean newOrganizationMBean(com.galtaren.user.Organization org)
    {
        return current._newOrganizationMBean(org);
    }

}
