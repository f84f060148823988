/*
 * Persistent customer provisioning record holding an organization and JSON configuration text;
 * transient setup defers wholly to the entity base class.
 */
package com.galtaren.admin.provisioning;

import com.galtaren.persistence.EntityC;
import com.galtaren.user.Organization;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CustomerProvisioningC extends EntityC implements CustomerProvisioning
{
	public void resetTransients()
	{
		super.resetTransients();
	}

	public void initTransients()
	{
		super.initTransients();
	}

	/**
	 * The organization is kept in an EclipseLink value holder; the getter casts the held value,
	 * which is null until set.
	 */
	private ValueHolderInterface org_ = new ValueHolder();
	public Organization getOrganization()
	{
		return (Organization)org_.getValue();
	}
	public void setOrganization(Organization org)
	{
		org_.setValue(org);
	}

	private String jsonConfig_ = "";
	public String getJsonConfig()
	{
		return jsonConfig_;
	}
	public void setJsonConfig(String jsonConfig)
	{
		jsonConfig_ = jsonConfig;
	}
}
