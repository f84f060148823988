package com.galtaren.rtdata;

import java.util.List;
import java.util.Map;

/**
 * Represents a named deployment of handler controllers and the data source
 * references they use.<p>
 *
 *
 */
public interface Deployment
extends RTDataEntity
{
	String getDescription();
	void setDescription(String aDescription);

	/**
	 * Lifecycle calls: deploy and start may throw, but stop is declared without checked
	 * exceptions.
	 */
	void deploy() throws Exception;

	void start() throws Exception;

	void stop();

	DeploymentGroup getDeploymentGroup();

	/**
	 * The map is keyed by controller name, so two controllers with the same name cannot both be
	 * held.
	 */
	Map getHandlerControllers(); // key=Name, value=HandlerController

	HandlerController getHandlerController(String aName);

	void addHandlerController(HandlerController aController);

	void removeHandlerController(HandlerController aController);


        /**
         * Add an outside reference used by handlers within this
         * Deployment.
         */
        void addDataSourceRef(DataSourceRef aRef);

        /**
         * Remove an outside reference used by handlers within this
         * Deployment.
         */
	void removeDataSourceRef(DataSourceRef aRef);

        /**
         * Return the List of DataSourceRef objects in use by
         * this Deployment.
         */
        List getDataSourceReferences();

        /**
         * Set a DataSourceRef for this Deployment.
         */
	void setDataSourceRef(DataSourceRef aRef);

        /**
         * Set all DataSourceRef objects.
         */
	void setAllDataSourceReferences(List aVector);

}
