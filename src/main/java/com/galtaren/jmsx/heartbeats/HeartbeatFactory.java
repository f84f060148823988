package com.galtaren.jmsx.heartbeats;

import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;

/**
 * A factory class for the creation of the Heartbeat objects.
 */
public class HeartbeatFactory {

	/** This variable representing a instance of HeartbeatPublisher object reference. */
	static HeartbeatPublisherC heartbeatPublisher = null;

	/** This variable representing a instance of HeartbeatSubscriber object reference. */
	static HeartbeatSubscriber heartbeatSubscriber = null;

	/** ServerMBean instance used to determine heartbeat parameters of server.*/
	static ServerMBean serverMB = ConfigurationFactory.getServerMBean();

	/** This variable representing the topic JNDI name for heartbeat publishing and subscribing.*/
	static String topicJNDI = serverMB.getHeartbeatPublishTopicJNDI();

	protected static HeartbeatFactory current;

	/**
	 * Accessor for the current HeartbeatFactory.
	 *
	 * @return the current <code>HeartbeatFactory</code>
	 */
	public static HeartbeatFactory getHeartbeatFactory() {
		// The static field current is dereferenced before _getHeartbeatFactory runs, so current
		// must already be set by then.
		return current._getHeartbeatFactory();
	}

	protected HeartbeatFactory _getHeartbeatFactory() {
		// Double-checked creation of the shared factory, synchronized on the calling instance.
		if (current == null) {
			synchronized (this) {
				if (current == null) {
					current = new HeartbeatFactory();
				}
			}
		}
		return current;
	}

	/**
	 * This method is used to set the instance a HeartbeatSubscriber class.
	 *
	 * @param hbsub the heartbeat subscriber
	 */
	public static void setHeartbeatSubscriber(HeartbeatSubscriber hbsub) {
		heartbeatSubscriber = hbsub;
	}

	/**
	 * This method is used to get a instance of HeartbeatSubscriber.
	 *
	 * @return HeartbeatSubscriber
	 */
	public static HeartbeatSubscriber getHeartbeatSubscriberInstance() {
		return heartbeatSubscriber;
	}

	/**
	 * This method is used to get a instance of HeartbeatPublisher.
	 *
	 * @return HeartbeatPublisher
	 */
	public static HeartbeatPublisherC getHeartbeatPublisherInstance() {
		// A publisher that was never created or whose thread has ended is replaced by starting a
		// new one.
		if (heartbeatPublisher == null || !heartbeatPublisher.isAlive()) {
			startHeartbeatPublisher();
		}
		return heartbeatPublisher;
	}

	/**
	 * Used to start the {@link HeartbeatPublisher}.
	 */
	protected static void startHeartbeatPublisher() {
		if (heartbeatPublisher == null || !heartbeatPublisher.isAlive()) {

			// The interval is read from server configuration on every restart, so a changed
			// setting applies to the next publisher.
			int heartBeatInterval = serverMB.getHeartbeatPublishInterval();

			try {
				HeartbeatPublisherC hbp =
					new HeartbeatPublisherC(
						topicJNDI,
						heartBeatInterval,
						serverMB.getVirtualServerName() + " " + "Heartbeat Start!");
				LogFactory
					.getLog("com.galtaren.jmsx.heartbeat.service")
					.debug("HeartbeatFactory:startHeartBeatPublisher: heart beat publisher initialized");

				// As a daemon thread the publisher does not keep the JVM alive at shutdown.
				hbp.setDaemon(true);

				hbp.start();
				// The field is set only after a successful start, so a failed construction leaves
				// the old reference and the error is only logged.
				heartbeatPublisher = hbp;
				LogFactory
					.getLog("com.galtaren.jmsx.heartbeat.service")
					.debug("HeartbeatFactory:startHeartBeatPublisher: hbp thread started = " + hbp);

			} catch (Exception e) {
				LogFactory
					.getLog("com.galtaren.jmsx.heartbeat.service")
					.error("HeartbeatFactory.startHeartBeatPublisher - can not be started - " + "Exception: ", e);
			}
		}
	}

}
