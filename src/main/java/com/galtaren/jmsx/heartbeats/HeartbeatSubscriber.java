package com.galtaren.jmsx.heartbeats;

/**
 * Receives the heartbeats that the virtual servers publish on the heartbeat topic and tells its
 * {@link HeartbeatSubscriberListener}s when a server's heartbeat fails and when it resumes.
 */
public interface HeartbeatSubscriber {

	/**
	 * @return true while heartbeats of the virtual server arrive
	 */
	public boolean isConnected(String virtualServer);

	public void fireHeartbeatSubscriberStarted();

	public void fireHeartbeatSubscriberStopped();

	public void fireHeartbeatReceived(String virtualServer);

	/**
	 * After a failure, fireHeartbeatResumed follows for the same server once its heartbeats arrive
	 * again.
	 */
	public void fireHeartbeatFailed(String virtualServer);

	public void fireHeartbeatResumed(String virtualServer);

	public void fireHeartbeatSubscriberException(Exception exception);
}
