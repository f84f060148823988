package com.galtaren.rtdata;

import com.galtaren.persistence.NamedEntity;

import java.util.List;

/**
 * A reference to an external data source which realtime application message pushes data via.
 *
 *
 */
public interface ExternalDataSource
extends NamedEntity
{
	/**
	 * Start listening for incoming data.
	 */
	void start();

	/**
	 * Stop listening for incoming data.
	 */
	void stop();

	/**
	 * Add an RTMessageListener which listens to data.
	 */
	void addListener(RTMessageListener aListener);

	/**
	 * Remove a previously added RTMessageListener.
	 */
	void removeListener(RTMessageListener aListener);

    /**
     * Returns a list of all RTMessageListener objects.
     */
    List getAllListeners();
}
