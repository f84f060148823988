/*
 * Hands out one lazily built CreditAdminConfigurationMBean through the static current factory; a
 * subclass installed as current can override _newCreditAdminConfigurationMBean to supply another
 * implementation, and each factory object keeps its own cached instance.
 */
package com.galtaren.finance.creditLimit.admin.configuration;

import com.galtaren.util.Factory;

public class CreditAdminConfigurationFactory extends Factory
{
    protected static CreditAdminConfigurationFactory    current =   new CreditAdminConfigurationFactory();
    protected CreditAdminConfigurationMBean             creditAdminConfigMBean   =   null;

    protected CreditAdminConfigurationFactory()
    {
    }

    protected CreditAdminConfigurationMBean _newCreditAdminConfigurationMBean()
    {
    	return new CreditAdminConfiguration();
    }

    protected static CreditAdminConfigurationMBean newCreditAdminConfigurationMBean()
    {
    	return current._newCreditAdminConfigurationMBean();
    }

    /**
     * Builds the configuration on the first call only and returns the same object afterwards.
     */
    protected CreditAdminConfigurationMBean _getCreditAdminConfigurationMBean()
    {
    	if (creditAdminConfigMBean == null)
    	{
    		creditAdminConfigMBean = newCreditAdminConfigurationMBean();
    	}
        
    	return creditAdminConfigMBean;
    }

    public static CreditAdminConfigurationMBean getCreditAdminConfigurationMBean()
    {
    	return current._getCreditAdminConfigurationMBean();
    }
}
