package com.galtaren.rtdata;

/**
 * A reference to a data source.
 */
public interface DataSourceRef
extends RTDataEntity
{
	/**
	 * Connect to the referenced data source.
	 */
	void connect() throws Exception;

	/**
	 * Disconnect from the referenced data source.
	 */
	void disconnect();

	/**
	 * Get the connected status of this reference.
	 */
	boolean isConnected();

	/**
	 * Set the next HandlerController which is connected to this
	 * DataSourceRef.
	 */
	void setNextHandlerController(HandlerController aController);

	/**
	 * Get the next HandlerController which is connected to this
	 * DataSourceRef.
	 */
	HandlerController getNextHandlerController();

    /**
     * Get the Deployment of this DataSourceRef.
     */
    Deployment getDeployment();

}
