package com.galtaren.jmsx;

import com.galtaren.persistence.NamedEntity;

/**
 * A JMS broker: the connection factories, user names and bean properties through which the JMS
 * layer connects to one message broker. Brokers are named by their short name.
 */
public interface JMSBroker extends NamedEntity {

	/**
	 * Topics and queues each have their own factory name, credentials and reliable flag, so the
	 * two sides of one broker may connect differently.
	 */
	String getTopicConnectionFactory_jndiName();

	String getQueueConnectionFactory_jndiName();

	String getTopicConnectionFactory_userName();

	String getTopicConnectionFactory_password();

	String getQueueConnectionFactory_userName();

	String getQueueConnectionFactory_password();

	boolean isTopicConnectionFactory_reliable();

	boolean isQueueConnectionFactory_reliable();

	/**
	 * Per-broker value, reached through IJMSManager by the broker's short name.
	 */
	String getTopicSeparator();

	String getTopicWildcard();

	/**
	 * @return the named property of the queue connection factory, or null
	 */
	String getQueueConnectionFactoryProperty(String key);

	/**
	 * @return the named broker bean property, e.g. "brokerURL", or null
	 */
	String getBeanProperty(String key);

	/**
	 * @return the named initial-context property of the topic connection factory, or null
	 */
	String getTopicConnectionFactory_initProperty(String key);

	/**
	 * @return the named initial-context property of the queue connection factory, or null
	 */
	String getQueueConnectionFactory_initProperty(String key);
}
