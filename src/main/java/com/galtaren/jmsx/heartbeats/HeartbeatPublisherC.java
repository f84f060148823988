package com.galtaren.jmsx.heartbeats;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.heartbeats.exception.HeartbeatInitializationExceptionC;
import com.galtaren.jmsx.heartbeats.exception.InvalidDependentParametersC;

import java.util.Enumeration;

import javax.jms.TextMessage;

/**
 * Publishes the heartbeat of this virtual server: every period it sends a text message
 * "topic,virtualServer,message" to the heartbeat topic (a JNDI destination), through the JMS
 * manager, which the {@link HeartbeatSubscriber}s take as a tick of that server.
 * <p>
 * Dependent parameters can hold the heartbeat back: while any of them is Boolean.FALSE no
 * heartbeat is sent.
 */
public class HeartbeatPublisherC extends HeartbeatBaseC implements HeartbeatPublisher {

	/**
	 * A value of 0 or less is sent as -1, which leaves the time to live to the JMS manager.
	 */
	private long timeToLive = 0;

	private Object[] dependentParameters = null;

	/**
	 * @param topicName the JNDI name of the heartbeat topic
	 * @param period the time between heartbeats in milliseconds
	 * @param message the text sent with each heartbeat
	 * @throws HeartbeatInitializationExceptionC when the topic is not a JMS destination of this
	 * server
	 */
	public HeartbeatPublisherC(String topicName, long period, String message) throws HeartbeatInitializationExceptionC {
		super(topicName, period, message);
		init();
		regShutdownHook();
	}

	protected void init() throws HeartbeatInitializationExceptionC {
		jmsManager = JMSManager.getInstance();
		// Checked here so that a wrong topic name fails at construction rather than on the first
		// send.
		if (topicName == null || jmsManager.getDestinationInfo(topicName) == null) {
			throw new HeartbeatInitializationExceptionC("Heartbeat topic " + topicName + " is not a JMS destination of this server");
		}
	}

	/**
	 * Stops the publisher when the JVM shuts down.
	 */
	protected void regShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// Clearing run ends the loop at its next check. The stopped event still fires
				// after the loop ends.
				HeartbeatPublisherC.this.run = false;
				interruptProcess();
			}
		});
	}

	public void run() {
		fireHeartbeatPublisherStarted();
		try {
			while (run) {
				// While process is false or a dependency holds it back, the loop keeps sleeping
				// one period at a time without sending. The period is the sleep between checks, so
				// the time spent sending adds to it.
				if (process && fireDependency()) {
					TextMessage msg = jmsManager.createTextMessage(topicName);
					// Example: topic HB, server vs1 and message alive give the text HB,vs1,alive.
					msg.setText(topicName + ',' + serverMB.getVirtualServerName() + ',' + message);
					jmsManager.sendMessage(topicName, msg, -1, -1, timeToLive > 0 ? timeToLive : -1L);
					fireHeartbeatSent();
				}
				Thread.sleep(period);
			}
		} catch (InterruptedException e) {
			log.debug("HeartbeatPublisherC.run : interrupted");
		} catch (Exception e) {
			// Any other exception ends the loop for good. Listeners are told of the exception, and
			// then the stopped event fires.
			fireHeartbeatPublisherException(e);
		}
		fireHeartbeatPublisherStopped();
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}

	public void fireHeartbeatPublisherStopped() {
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			((HeartbeatPublisherListener) e.nextElement()).notifyHeartbeatPublisherStopped();
		}
	}

	public void fireHeartbeatPublisherStarted() {
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			((HeartbeatPublisherListener) e.nextElement()).notifyHeartbeatPublisherStarted();
		}
	}

	public void fireHeartbeatPublisherException(Exception exception) {
		log.error("HeartbeatPublisherC : heartbeat on " + topicName + " failed", exception);
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			((HeartbeatPublisherListener) e.nextElement()).notifyHeartbeatPublisherException(exception, this);
		}
	}

	public void fireHeartbeatSent() {
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			((HeartbeatPublisherListener) e.nextElement()).notifyHeartbeatPublisherHeartbeatSent();
		}
	}

	/**
	 * @return false while a dependent parameter is Boolean.FALSE
	 */
	public boolean fireDependency() {
		if (dependentParameters != null) {
			for (Object parameter : dependentParameters) {
				// Only a Boolean false holds the heartbeat back; null or any other value does not.
				if (Boolean.FALSE.equals(parameter)) {
					return false;
				}
			}
		}
		return true;
	}

	public void setDependentParameters(Object[] parameters) throws InvalidDependentParametersC {
		// An empty array is accepted and never holds the heartbeat back. The array itself is kept,
		// so later changes to its elements apply from the next period.
		if (parameters == null) {
			throw new InvalidDependentParametersC("No dependent parameters");
		}
		dependentParameters = parameters;
	}
}
