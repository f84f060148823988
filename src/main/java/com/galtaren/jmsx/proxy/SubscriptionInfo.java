package com.galtaren.jmsx.proxy;

import java.io.Serializable;

/**
 * What a client subscribes to through its message proxy: a JNDI destination, or a topic of a
 * broker named by the destination between a start and an end part, with an optional message
 * selector. The subscription id names the subscription within the client's session.
 */
public class SubscriptionInfo implements Serializable {

	private final String subscriptionId;
	private final String destination;
	private final String brokerName;
	private final String startTopic;
	private final String endTopic;
	private final String messageSelector;

	public SubscriptionInfo(String subscriptionId, String destination, String brokerName, String startTopic,
			String endTopic, String messageSelector) {
		this.subscriptionId = subscriptionId;
		this.destination = destination;
		this.brokerName = brokerName;
		this.startTopic = startTopic;
		this.endTopic = endTopic;
		this.messageSelector = messageSelector;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public String getDestination() {
		return destination;
	}

	public String getBrokerName() {
		return brokerName;
	}

	/**
	 * @return the topic on the broker: the start part, the destination and the end part
	 */
	public String getTopicName() {
		// A missing start or end part counts as empty, e.g. start "a.", destination "b", end ".c"
		// gives "a.b.c". A null destination appears as "null".
		return (startTopic != null ? startTopic : "") + destination + (endTopic != null ? endTopic : "");
	}

	public String getMessageSelector() {
		return messageSelector;
	}

	public String toString() {
		// Gives id:broker/topic for a broker subscription and id:destination otherwise.
		return subscriptionId + ':' + (brokerName != null ? brokerName + '/' + getTopicName() : destination);
	}
}
