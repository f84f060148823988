package com.galtaren.rtdata;

/**
 * A reference to a controller in a Deployment.
 *
 *
 */
public interface HandlerDataSourceRef
extends DataSourceRef
{
	String getDeploymentGroupName();
	String getDeploymentName();
	String getHandlerControllerName();

	void setDeploymentGroupName(String aName);
	void setDeploymentName(String aName);
	/**
	 * The setter is named setControllerName, but the matching getter is getHandlerControllerName.
	 */
	void setControllerName(String aName);

}
