/*
 * Contract for a server entity: its name, enabled flag and deployment groups, plus the
 * ServerController that starts and stops those groups.
 */
package com.galtaren.rtdata.server;

import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.RTDataEntity;

import java.util.Collection;

public interface RTDataServer extends RTDataEntity
{
	public void setServerName(String name);

	public String getServerName();

	public void setDeploymentGroups(Collection dgList);

	public Collection getDeploymentGroups();

	public void setServerEnabled(boolean enable);

	public boolean getServerEnabled();

	/**
	 * RTDataServerC adds the group, as addDeploymentGroup does, without removing others.
	 */
	public void setDeploymentGroup(DeploymentGroup dg);

	public void addDeploymentGroup(DeploymentGroup dg);

	public void removeDeploymentGroup(DeploymentGroup dg);

	public ServerController getServerController();
}
