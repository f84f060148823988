package com.galtaren.rtdata;

import com.galtaren.facade.EntityFacade;

/**
 * Exposes the DeploymentGroup to the client as a facade.
 *
 *
 * @clientCloneable
 * @clientExclude
 */
public interface DeploymentGroupFacade
extends EntityFacade
{
	/**
	 * The lookup is by object ID, not by name, unlike DeploymentGroup.getDeployment.
	 */
	Deployment getDeployment(Object aDeploymentID) throws RTDataException;
}
