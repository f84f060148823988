package com.galtaren.jmsx;

import com.galtaren.persistence.Entity;

/**
 * The JNDI binding of a JMS destination: the JNDI name that the code sends to or listens on, the
 * physical JMS name of the queue or topic on its broker, and the delivery settings of the
 * messages sent to it.
 */
public interface JNDIEntry extends Entity {

	/**
	 * The JNDI name is the key used by getDestination, the MDB document and JMSMessageSender.
	 */
	String getJndiName();

	String getJmsName();

	JMSBroker getJmsBroker();

	/**
	 * The broker is set after the entry is made; JMSXMLMBeanC resolves it from the Broker element.
	 */
	void setJmsBroker(JMSBroker jmsBroker);

	boolean isQueueEntry();

	String getScope();

	String getMonitorEntry();

	boolean isMonitorEntry();

	long getTimeToLive();

	int getPriority();

	int getDeliveryMode();

	String getProperty(String key);

	String toString(char delimiter);
}
