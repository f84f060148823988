package com.galtaren.jmsx.heartbeats;

import com.galtaren.jmsx.heartbeats.exception.InvalidDependentParametersC;

/**
 * HeartbeatPublisher is used to send heartbeat messages.
 */
public interface HeartbeatPublisher {

	/** status set to started for heartbeat publisher */
	int HB_STARTED = 0;

	/** status set to stopped for heartbeat publisher */
	int HB_STOPPED = 1;

	/** status set to sent for sent heartbeat message */
	int HB_SENT = 2;

	/**
	 * Returns the time to live period of the heartbeat.
	 *
	 * @return the time to live period in milliseconds.
	 */
	public long getTimeToLive();

	/**
	 * Sets the time to live period of the heartbeat. 
	 *
	 * @param timeToLive the time to live period in milliseconds.
	 */
	public void setTimeToLive(long timeToLive);
	
	
	/**
	 * Fires the heartbeat publisher stopped event.
	 */
	public void fireHeartbeatPublisherStopped();

	/**
	 * Fires the heartbeat publisher started event.
	 */
	public void fireHeartbeatPublisherStarted();

	/**
	 * Fires the heartbeat publisher exception event.
	 */
	public void fireHeartbeatPublisherException(Exception exception);
	
	/**
	 * Fires the heartbeat sent event.
	 */
	public void fireHeartbeatSent();
	
	/**
	 * Evaluates the dependency of the heartbeat publisher.
	 */
	boolean fireDependency();
	
	/**
	 * Sets the dependent parameters of the heartbeat publisher.
	 */
	void setDependentParameters(Object[] parameters) throws InvalidDependentParametersC;
}
