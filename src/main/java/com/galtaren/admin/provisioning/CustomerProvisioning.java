/*
 * Persistent entity contract that pairs an owning organization with provisioning configuration
 * held as JSON text.
 */
package com.galtaren.admin.provisioning;

import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

public interface CustomerProvisioning extends Entity
{
	public Organization getOrganization();
	public void setOrganization(Organization org);

	public String getJsonConfig();
	public void setJsonConfig(String jsonConfig);
}
