package com.galtaren.jmsx;

import javax.jms.Destination;
import javax.jms.Message;

/**
 * Describes a JMS message to be sent later, when its transaction commits: the message and where
 * it goes, either a Destination object on a broker, a JNDI destination (with an optional
 * sub-topic), or a topic or queue named on a broker.
 */
public interface MessageDescriptor {

	Destination getDestination();

	String getJndiDestination();

	/**
	 * The sub-topic applies only together with a JNDI destination.
	 */
	String getSubTopic();

	/**
	 * The broker ID is paired with getTopic or getQueue to name a destination on that broker.
	 */
	String getBrokerId();

	String getTopic();

	String getQueue();

	Message getJMSMessage();

	/**
	 * @return the delivery mode, or a negative value for that of the destination
	 */
	int getDeliveryMode();

	/**
	 * @return the priority, or a negative value for that of the destination
	 */
	int getPriority();

	/**
	 * @return the time to live, or a negative value for that of the destination
	 */
	long getTimeToLive();

	/**
	 * Called when the message could not be sent.
	 */
	void handleError(Exception e);
}
