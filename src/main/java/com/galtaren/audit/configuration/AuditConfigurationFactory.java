/*
 * Lazily creates one AuditConfigurationMBean and returns that same instance on every later call.
 * The static methods delegate to the protected static current instance, so a subclass placed in
 * current can change how the bean is built by overriding the underscore-prefixed methods.
 */
package com.galtaren.audit.configuration;

import com.galtaren.util.Factory;

/**
 * AuditConfigurationFactory vends singleton instance of AuditConfigurationMBean.
 */
public class AuditConfigurationFactory extends Factory
{
	protected static AuditConfigurationFactory current = new AuditConfigurationFactory();

	protected AuditConfigurationMBean auditConfigMBean = null;

	protected AuditConfigurationFactory()
		{}

	protected AuditConfigurationMBean _newAuditConfigurationMBean()
	{
		return new AuditConfiguration();
	}

	protected static AuditConfigurationMBean newAuditConfigurationMBean()
	{
		return current._newAuditConfigurationMBean();
	}

	protected AuditConfigurationMBean _getAuditConfigurationMBean()
	{
		if (auditConfigMBean == null)
		{
			auditConfigMBean = newAuditConfigurationMBean();
		}

		return auditConfigMBean;
	}

	public static AuditConfigurationMBean getAuditConfigurationMBean()
	{
		return current._getAuditConfigurationMBean();
	}
}
