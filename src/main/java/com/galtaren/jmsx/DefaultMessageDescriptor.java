package com.galtaren.jmsx;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import javax.jms.Destination;
import javax.jms.Message;

/**
 * A {@link MessageDescriptor} that holds the message and its destination as given; a send error
 * is logged.
 */
public class DefaultMessageDescriptor implements MessageDescriptor {
	protected static Log log = LogFactory.getLog(DefaultMessageDescriptor.class);

	private final String jndiDestination;
	private final String brokerId;
	private final String topic;
	private final String queue;
	private final String subTopic;
	/**
	 * Null when built from names. jndiDestination, topic, queue and subTopic are null when built
	 * from a Destination.
	 */
	private final Destination destination;
	private final Message message;
	private final int deliveryMode;
	private final int priority;
	private final long timeToLive;

	/**
	 * A message sent with the delivery settings of its destination.
	 */
	public DefaultMessageDescriptor(String jndiDestination, String brokerId, String topic, String queue,
			String subTopic, Message message) {
		// Each -1 is negative, which IJMSManager treats as "use the destination entry's delivery
		// mode, priority and time to live".
		this(jndiDestination, brokerId, topic, queue, subTopic, message, -1, -1, -1L);
	}

	public DefaultMessageDescriptor(String jndiDestination, String brokerId, String topic, String queue,
			String subTopic, Message message, int deliveryMode, int priority, long timeToLive) {
		this.jndiDestination = jndiDestination;
		this.brokerId = brokerId;
		this.topic = topic;
		this.queue = queue;
		this.subTopic = subTopic;
		this.destination = null;
		this.message = message;
		this.deliveryMode = deliveryMode;
		this.priority = priority;
		this.timeToLive = timeToLive;
	}

	public DefaultMessageDescriptor(Destination destination, String brokerId, Message message,
			int deliveryMode, int priority, long timeToLive) {
		this.jndiDestination = null;
		this.brokerId = brokerId;
		this.topic = null;
		this.queue = null;
		this.subTopic = null;
		this.destination = destination;
		this.message = message;
		this.deliveryMode = deliveryMode;
		this.priority = priority;
		this.timeToLive = timeToLive;
	}

	public Destination getDestination() {
		return destination;
	}

	public String getJndiDestination() {
		return jndiDestination;
	}

	public String getSubTopic() {
		return subTopic;
	}

	public String getBrokerId() {
		return brokerId;
	}

	public String getTopic() {
		return topic;
	}

	public String getQueue() {
		return queue;
	}

	public Message getJMSMessage() {
		return message;
	}

	public int getDeliveryMode() {
		return deliveryMode;
	}

	public int getPriority() {
		return priority;
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	/**
	 * The message is not sent again; only the broker and destination fields reach the log, through
	 * toString.
	 */
	public void handleError(Exception e) {
		log.error("DefaultMessageDescriptor.handleError : message not sent to " + this, e);
	}

	/**
	 * Only non-null destination fields are printed. The broker is always printed, even when null,
	 * and the message body is never printed.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(100).append("broker=").append(brokerId);
		if (destination != null) sb.append(" destination=").append(destination);
		if (jndiDestination != null) sb.append(" jndi=").append(jndiDestination);
		if (subTopic != null) sb.append(" subTopic=").append(subTopic);
		if (topic != null) sb.append(" topic=").append(topic);
		if (queue != null) sb.append(" queue=").append(queue);
		return sb.toString();
	}
}
