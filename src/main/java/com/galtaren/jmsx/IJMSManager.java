package com.galtaren.jmsx;

import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.jms.TopicSession;
import javax.naming.NamingException;

/**
 * The JMS manager: creates, sends and listens to JMS messages on the configured brokers.
 * <p>
 * A destination is named either by its JNDI name (see {@link JNDIEntry}), whose entry gives the
 * broker, the physical name and the delivery settings, or by a broker id (the short name of a
 * {@link JMSBroker}) and a topic or queue name. A negative delivery mode, priority or time to live
 * stands for that of the destination's entry.
 * <p>
 * The non-transactional manager sends at once; the transactional one queues the messages of the
 * current transaction and sends them when it commits (see {@link JMSManagerFactory}).
 */
public interface IJMSManager {
    String getDefaultBrokerId();
    /**
     * Subscribes the listener to the destination named by its JNDI name. messageSelector filters
     * which messages are delivered.
     */
    void setMessageListenerForDestination(String destinationJndiName, MessageListener listener, String messageSelector, boolean flowToDisk) throws JMSException;
    void setMessageListenerForDestination(String destinationJndiName, MessageListener listener, String messageSelector) throws JMSException;
    void setMessageListenerForTopic(String brokerId, String topicName, MessageListener listener, String messageSelector) throws JMSException;
    void setMessageListenerForTopic(String brokerId, String topicName, MessageListener listener, String messageSelector, boolean flowToDisk) throws JMSException;
    /**
     * Removes the subscription of this listener.
     */
    void unsubscribe(MessageListener listener);
    TextMessage createTextMessage(String destination) throws JMSException;
    TextMessage createTextMessageForDestination(String jndiDestination) throws JMSException;
    TextMessage createTextMessageForTopic(String brokerId, String topicName) throws JMSException;
    TextMessage createTextMessageForQueue(String brokerId, String queueName) throws JMSException;
    ObjectMessage createObjectMessage(String destinationJndiName) throws JMSException;
    ObjectMessage createObjectMessageForTopic(String brokerId, String topicName) throws JMSException;
    ObjectMessage createObjectMessageForQueue(String brokerId, String queueName) throws JMSException;
    MapMessage createMapMessage(String destinationJndiName) throws JMSException;
    MapMessage createMapMessageForTopic(String brokerId, String topicName) throws JMSException;
    MapMessage createMapMessageForQueue(String brokerId, String queueName) throws JMSException;
    void sendMessage(String destinationJndiName, String message) throws JMSException;
    /**
     * Unlike the payload overloads below, these take an already created Message and also declare
     * InvalidTransactionException.
     */
    void sendMessageToQueue(String brokerId, String queueName, Message message) throws JMSException, InvalidTransactionException;
    void sendMessageToTopic(String brokerId, String topicName, Message message) throws JMSException, InvalidTransactionException;
    /**
     * A negative delivery mode, priority or time to live means the value of the destination's JNDI
     * entry is used.
     */
    void sendMessageToDestination(String destinationJndiName, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException, InvalidTransactionException;
    void sendMessage(String destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException, InvalidTransactionException;
    /**
     * Sends to an already resolved Destination; brokerId selects the broker whose connection is
     * used.
     */
    void sendMessage(String brokerId, Destination d, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException, InvalidTransactionException;
    /**
     * Declares no checked exception. MessageDescriptor carries handleError to deal with a send
     * that fails.
     */
    void sendMessage(MessageDescriptor messageDescriptor);
    void sendMessage(String destinationJndiName, Message message) throws JMSException, InvalidTransactionException;
    String getTopicSeparatorForDefaultBroker();
    String getTopicSeparatorForBroker(String brokerId);
    String getTopicWildcardForBroker(String brokerId);
    String getTopicWildcardForDefaultBroker();
    void sendMessageToSubTopic(String destinationJndiName, String subTopicName, Message message) throws JMSException, InvalidTransactionException;
    /**
     * Returns the JNDI entry for the name, giving its broker, physical name and delivery settings.
     */
    JNDIEntry getDestinationInfo(String destination);
    Destination getDestination(String jndiName) throws NamingException;
    /**
     * Each overload below sends a String, Object, Map or byte[] body with the given message
     * properties. The same negative-means-entry rule applies to the delivery settings.
     */
    void sendMessage(String destinationJndiName, String message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessage(String brokerId, Destination destination, String message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessage(String brokerId, Destination destination, Object message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessage(String brokerId, Destination destination, byte[] message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessage(String brokerId, Destination destination, Map message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessage(String destinationJndiName, Object message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessage(String destinationJndiName, Map message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessage(String destinationJndiName, byte[] message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessageToTopic(String brokerId, String topic, String message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessageToTopic(String brokerId, String topic, Object message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessageToTopic(String brokerId, String topic, Map message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessageToTopic(String brokerId, String topic, byte[] message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessageToQueue(String brokerId, String queue, String message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessageToQueue(String brokerId, String queue, Object message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessageToQueue(String brokerId, String queue, Map message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    void sendMessageToQueue(String brokerId, String queue, byte[] message, Map properties, int deliveryMode, int priority, long timeToLive) throws JMSException;
    /**
     * Sends on the caller's TopicSession, with the broker and topic taken from the given entry.
     */
    void sendTextMessageToTopic(JNDIEntry jndiEntry, String message, Map<String, String> properties, TopicSession ts) throws JMSException;
    /**
     * reason is a free-text cause for the reset. The queue and topic variants below reset only one
     * kind of connection.
     */
    void resetConnections(String brokerId, String reason);
    void resetQueueConnections(String brokerId, String reason);
    void resetTopicConnections(String brokerId, String reason);
    Map resetListenersForBroker(String brokerId);
}
