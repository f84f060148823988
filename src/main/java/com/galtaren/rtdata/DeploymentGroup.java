/*
 * Declares a named group of Deployments, looked up by name, that can be started and stopped as one
 * and is linked to an RTDataServer, with add, set, get and remove operations.
 */
package com.galtaren.rtdata;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.rtdata.server.RTDataServer;

import java.util.Map;

/**
 * Represents a grouping of Deployments.
 * Used to manage Realtime applications.
 *
 *
 */
public interface DeploymentGroup extends NamedEntity
{
	String getDescription();

	void setDescription(String aDescription);

	void addDeployment(Deployment aDeployment);

	Deployment getDeployment(String aName);

	void setDeployment(Deployment aDeployment);

	void start() throws Exception;

	void stop();

	Map getDeployments();  // key=Name, value=Deployment

	RTDataServer getDataServer();
	void setDataServer(RTDataServer aServer);

	Object removeDeployment(Deployment aDeployment);
}
