package com.galtaren.jmsx.hp;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSPropertiesMBeanC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.jmsx.MessageDescriptor;
import com.galtaren.jmsx.jndi.JmsJndiInit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicSession;
import javax.naming.NamingException;

/**
 * The JMS manager over javax.jms. For each broker of the JMS configuration it looks up the topic
 * and queue connection factories in the broker's JNDI context ({@link JmsJndiInit}), keeps one
 * topic and one queue connection, one sending session on each, and one session per listener.
 * Destinations named by JNDI name are looked up in the same context; topics and queues named by
 * broker and name are made by the session.
 * <p>
 * Sending sessions are shared: each send locks its session. A send that fails drops the session,
 * so the next send opens a new one.
 */
public class HiPerfJMSManager extends JMSManager {

    /** Message types of createMessage. */
    public static final int TEXT_MESSAGE = 0;
    public static final int OBJECT_MESSAGE = 1;
    public static final int MAP_MESSAGE = 2;
    public static final int BYTES_MESSAGE = 3;

    /** Connection factories per broker id and kind. */
    private final Map<String, ConnectionFactory> factories = new ConcurrentHashMap<String, ConnectionFactory>();

    /** Connections per broker id and kind. */
    private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

    /** Sending sessions and their producers per broker id and kind. */
    private final Map<String, Sender> senders = new ConcurrentHashMap<String, Sender>();

    /** Destinations looked up by JNDI name. */
    private final Map<String, Destination> destinations = new ConcurrentHashMap<String, Destination>();

    /** The subscriptions of each listener. */
    private final Map<MessageListener, List<Subscription>> subscriptions = new ConcurrentHashMap<MessageListener, List<Subscription>>();

    /**
     * Binds the brokers and the destinations of this server and looks up the connection
     * factories of each broker.
     */
    public HiPerfJMSManager() {
        // The steps run in this order: system properties first, then brokers, then destinations,
        // and the factory lookups last. Each lookup therefore comes after the brokers and
        // destinations have been handed to JmsJndiInit.
        JMSMBeanC mbean = JMSMBeanC.getInstance();
        if (mbean == null) {
            throw new IllegalStateException("HiPerfJMSManager : no JMS configuration (JMSMBeanC)");
        }
        // Existing system properties with the same names are replaced.
        System.getProperties().putAll(mbean.getSystemProperties());
        for (JMSBroker broker : mbean.getBrokerList()) {
            JmsJndiInit.getInstance().handleBroker(broker);
        }
        for (JNDIEntry jndiEntry : mbean.getDestinationList()) {
            if (jndiEntry.isQueueEntry()) {
                JmsJndiInit.getInstance().handleQueueDestination(jndiEntry);
            } else {
                JmsJndiInit.getInstance().handleTopicDestination(jndiEntry);
            }
        }
        for (JMSBroker broker : mbean.getBrokerList()) {
            initConnectionFatcoriesForBroker(broker);
        }
    }

    /**
     * @return the JMS manager
     */
    public static HiPerfJMSManager getInstance() {
        // Throws ClassCastException if the installed JMSManager is of another class.
        return (HiPerfJMSManager) JMSManager.getInstance();
    }

    // ------------------------------------------------------------------ brokers and connections

    /**
     * Looks up the topic and queue connection factories of the broker in its JNDI context and
     * closes its connections, which are opened again on their next use.
     */
    public void initConnectionFatcoriesForBroker(JMSBroker broker) {
        // A null JNDI name leaves any factory already stored for that kind in place. A failed
        // lookup is only logged, and a topic factory found before a failing queue lookup is kept.
        String brokerId = broker.getShortName();
        try {
            if (broker.getTopicConnectionFactory_jndiName() != null) {
                factories.put(key(brokerId, false), (ConnectionFactory) JmsJndiInit.getInstance().getContext(brokerId)
                    .lookup(broker.getTopicConnectionFactory_jndiName()));
            }
            if (broker.getQueueConnectionFactory_jndiName() != null) {
                factories.put(key(brokerId, true), (ConnectionFactory) JmsJndiInit.getInstance().getContext(brokerId)
                    .lookup(broker.getQueueConnectionFactory_jndiName()));
            }
        } catch (NamingException e) {
            log.error("HiPerfJMSManager.initConnectionFatcoriesForBroker : cannot look up the connection factories of broker " + brokerId, e);
        }
        // Closing here makes the next connection() use the factory just looked up. Closing a JMS
        // connection also closes its sessions, so listeners on them stop receiving until they are
        // reset.
        closeConnection(key(brokerId, false));
        closeConnection(key(brokerId, true));
    }

    private static String key(String brokerId, boolean queue) {
        // Example: broker B1 gives B1#Q for its queue side and B1#T for its topic side. The same
        // keys index factories, connections and senders.
        return brokerId + (queue ? "#Q" : "#T");
    }

    private JMSBroker broker(String brokerId) throws JMSException {
        JMSBroker broker = JMSMBeanC.getInstance().getBroker(brokerId);
        if (broker == null) {
            throw new JMSException("Unknown JMS broker " + brokerId);
        }
        return broker;
    }

    /**
     * Synchronized on the manager, so two threads never open two connections for one key; sender()
     * and closeConnection hold the same lock. The connection is started before it is stored, so
     * consumers on it receive at once.
     */
    private synchronized Connection connection(String brokerId, boolean queue) throws JMSException {
        String key = key(brokerId, queue);
        Connection connection = connections.get(key);
        if (connection == null) {
            ConnectionFactory factory = factories.get(key);
            if (factory == null) {
                throw new JMSException("No " + (queue ? "queue" : "topic") + " connection factory for JMS broker " + brokerId);
            }
            JMSBroker broker = broker(brokerId);
            String user = queue ? broker.getQueueConnectionFactory_userName() : broker.getTopicConnectionFactory_userName();
            String password = queue ? broker.getQueueConnectionFactory_password() : broker.getTopicConnectionFactory_password();
            // An empty or null user name connects without explicit credentials.
            connection = (user != null && user.length() > 0) ? factory.createConnection(user, password) : factory.createConnection();
            connection.start();
            connections.put(key, connection);
        }
        return connection;
    }

    private synchronized void closeConnection(String key) {
        // The sender is closed first because its session belongs to the connection closed below.
        Sender sender = senders.remove(key);
        if (sender != null) {
            sender.close();
        }
        Connection connection = connections.remove(key);
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException e) {
                log.warn("HiPerfJMSManager : error closing connection " + key, e);
            }
        }
    }

    private Sender sender(String brokerId, boolean queue) throws JMSException {
        String key = key(brokerId, queue);
        Sender sender = senders.get(key);
        // The first check runs without the lock; the map is concurrent, so a hit needs no locking.
        // The second check, under the lock, keeps two threads from each creating a session for the
        // same key.
        if (sender == null) {
            synchronized (this) {
                sender = senders.get(key);
                if (sender == null) {
                    sender = new Sender(connection(brokerId, queue).createSession(false, Session.AUTO_ACKNOWLEDGE));
                    senders.put(key, sender);
                }
            }
        }
        return sender;
    }

    /**
     * Closes the topic and queue connections of the broker and sets its listeners again on new
     * ones.
     */
    public void resetConnections(String brokerId, String reason) {
        // Connections are closed before listeners are reset, so every subscription opens again on
        // a new connection.
        log.warn("HiPerfJMSManager.resetConnections : broker " + brokerId + " : " + reason);
        closeConnection(key(brokerId, false));
        closeConnection(key(brokerId, true));
        resetListenersForBroker(brokerId);
    }

    public void resetQueueConnections(String brokerId, String reason) {
        log.warn("HiPerfJMSManager.resetQueueConnections : broker " + brokerId + " : " + reason);
        closeConnection(key(brokerId, true));
        // Only the broker's queue subscriptions are reset; its topic subscriptions keep their
        // sessions.
        resetListeners(brokerId, null, true);
    }

    public void resetTopicConnections(String brokerId, String reason) {
        log.warn("HiPerfJMSManager.resetTopicConnections : broker " + brokerId + " : " + reason);
        closeConnection(key(brokerId, false));
        resetListeners(brokerId, null, false);
    }

    public void stop() {
        // Iterates over copies of the key sets, because unsubscribe and closeConnection remove
        // entries. Listeners are closed before connections.
        for (MessageListener listener : new ArrayList<MessageListener>(subscriptions.keySet())) {
            unsubscribe(listener);
        }
        for (String key : new ArrayList<String>(connections.keySet())) {
            closeConnection(key);
        }
    }

    // ------------------------------------------------------------------ destinations

    public JNDIEntry getDestinationInfo(String destination) {
        return JMSMBeanC.getInstance().getDestination(destination);
    }

    private JNDIEntry destinationInfo(String jndiName) throws JMSException {
        JNDIEntry entry = getDestinationInfo(jndiName);
        if (entry == null) {
            throw new JMSException("Unknown JMS destination " + jndiName);
        }
        if (entry.getJmsBroker() == null) {
            throw new JMSException("JMS destination " + jndiName + " has no broker");
        }
        return entry;
    }

    public Destination getDestination(String jndiName) throws NamingException {
        // Lookups are cached per JNDI name. A failed lookup is not cached, so the next call tries
        // again. removeDestination and resetListeners(String) clear an entry.
        Destination destination = destinations.get(jndiName);
        if (destination == null) {
            JNDIEntry entry = getDestinationInfo(jndiName);
            if (entry == null || entry.getJmsBroker() == null) {
                throw new NamingException("Unknown JMS destination " + jndiName);
            }
            destination = (Destination) JmsJndiInit.getInstance().getContext(entry.getJmsBroker().getShortName()).lookup(jndiName);
            destinations.put(jndiName, destination);
        }
        return destination;
    }

    private Destination destination(String jndiName) throws JMSException {
        try {
            return getDestination(jndiName);
        } catch (NamingException e) {
            // The NamingException is kept as the cause, because JMSException has no constructor
            // that takes a cause.
            JMSException jmsException = new JMSException("Cannot look up JMS destination " + jndiName + ": " + e.getMessage());
            jmsException.initCause(e);
            throw jmsException;
        }
    }

    /**
     * Forgets the destination looked up under the JNDI name and its binding.
     */
    public void removeDestination(String jndiName) {
        destinations.remove(jndiName);
        JmsJndiInit.getInstance().removeDestination(jndiName);
    }

    /**
     * @return the JNDI entries of this server that are monitor entries
     */
    public Collection<JNDIEntry> getMonitorDestinations() {
        Collection<JNDIEntry> monitors = new ArrayList<JNDIEntry>();
        for (JNDIEntry jndiEntry : JMSMBeanC.getInstance().getDestinationList()) {
            if (jndiEntry.isMonitorEntry()) {
                monitors.add(jndiEntry);
            }
        }
        return monitors;
    }

    public String getDefaultBrokerId() {
        JMSBroker broker = JMSMBeanC.getInstance().getDefaultBroker();
        return broker != null ? broker.getShortName() : JMSPropertiesMBeanC.getInstance().getDefaultBrokerName();
    }

    public String getTopicSeparatorForBroker(String brokerId) {
        JMSBroker broker = JMSMBeanC.getInstance().getBroker(brokerId);
        return broker != null && broker.getTopicSeparator() != null ? broker.getTopicSeparator()
            : JMSPropertiesMBeanC.getInstance().getDefaultTopicSeperator();
    }

    public String getTopicSeparatorForDefaultBroker() {
        return getTopicSeparatorForBroker(getDefaultBrokerId());
    }

    public String getTopicWildcardForBroker(String brokerId) {
        JMSBroker broker = JMSMBeanC.getInstance().getBroker(brokerId);
        return broker != null && broker.getTopicWildcard() != null ? broker.getTopicWildcard()
            : JMSPropertiesMBeanC.getInstance().getDefaultTopicWildCard();
    }

    public String getTopicWildcardForDefaultBroker() {
        return getTopicWildcardForBroker(getDefaultBrokerId());
    }

    // ------------------------------------------------------------------ messages

    /**
     * Creates a message of the given type (TEXT_MESSAGE, OBJECT_MESSAGE, MAP_MESSAGE or
     * BYTES_MESSAGE) for a destination of the broker.
     */
    public Message createMessage(String brokerId, Destination destination, int type) throws JMSException {
        return createMessage(sender(brokerId, destination instanceof Queue), type);
    }

    private Message createMessage(Sender sender, int type) throws JMSException {
        // Locked because a JMS session may be used by only one thread at a time; send() takes the
        // same lock.
        synchronized (sender) {
            switch (type) {
            case OBJECT_MESSAGE:
                return sender.session.createObjectMessage();
            case MAP_MESSAGE:
                return sender.session.createMapMessage();
            case BYTES_MESSAGE:
                return sender.session.createBytesMessage();
            // Any other type value also creates a text message.
            default:
                return sender.session.createTextMessage();
            }
        }
    }

    private Message createForDestination(String jndiName, int type) throws JMSException {
        JNDIEntry entry = destinationInfo(jndiName);
        return createMessage(sender(entry.getJmsBroker().getShortName(), entry.isQueueEntry()), type);
    }

    public TextMessage createTextMessage(String destination) throws JMSException {
        return (TextMessage) createForDestination(destination, TEXT_MESSAGE);
    }

    public TextMessage createTextMessageForDestination(String jndiDestination) throws JMSException {
        return (TextMessage) createForDestination(jndiDestination, TEXT_MESSAGE);
    }

    public TextMessage createTextMessageForTopic(String brokerId, String topicName) throws JMSException {
        // The topic name plays no part here: a message made by the broker's topic sending session
        // can be sent to any topic.
        return (TextMessage) createMessage(sender(brokerId, false), TEXT_MESSAGE);
    }

    public TextMessage createTextMessageForQueue(String brokerId, String queueName) throws JMSException {
        return (TextMessage) createMessage(sender(brokerId, true), TEXT_MESSAGE);
    }

    public ObjectMessage createObjectMessage(String destinationJndiName) throws JMSException {
        return (ObjectMessage) createForDestination(destinationJndiName, OBJECT_MESSAGE);
    }

    public ObjectMessage createObjectMessageForTopic(String brokerId, String topicName) throws JMSException {
        return (ObjectMessage) createMessage(sender(brokerId, false), OBJECT_MESSAGE);
    }

    public ObjectMessage createObjectMessageForQueue(String brokerId, String queueName) throws JMSException {
        return (ObjectMessage) createMessage(sender(brokerId, true), OBJECT_MESSAGE);
    }

    public MapMessage createMapMessage(String destinationJndiName) throws JMSException {
        return (MapMessage) createForDestination(destinationJndiName, MAP_MESSAGE);
    }

    public MapMessage createMapMessageForTopic(String brokerId, String topicName) throws JMSException {
        return (MapMessage) createMessage(sender(brokerId, false), MAP_MESSAGE);
    }

    public MapMessage createMapMessageForQueue(String brokerId, String queueName) throws JMSException {
        return (MapMessage) createMessage(sender(brokerId, true), MAP_MESSAGE);
    }

    public BytesMessage createBytesMessage(String destinationJndiName) throws JMSException {
        return (BytesMessage) createForDestination(destinationJndiName, BYTES_MESSAGE);
    }

    public BytesMessage createBytesMessageForTopic(String brokerId, String topicName) throws JMSException {
        return (BytesMessage) createMessage(sender(brokerId, false), BYTES_MESSAGE);
    }

    public BytesMessage createBytesMessageForQueue(String brokerId, String queueName) throws JMSException {
        return (BytesMessage) createMessage(sender(brokerId, true), BYTES_MESSAGE);
    }

    // ------------------------------------------------------------------ sending

    /**
     * Sends a message to a destination of the broker; a negative delivery mode, priority or time
     * to live takes the JMS default.
     */
    public void sendMessageToDestination(String brokerId, Destination destination, Message message,
            int deliveryMode, int priority, long timeToLive) throws JMSException {
        send(brokerId, destination instanceof Queue, destination, message, deliveryMode, priority, timeToLive);
    }

    private void send(String brokerId, boolean queue, Destination destination, Message message,
            int deliveryMode, int priority, long timeToLive) throws JMSException {
        Sender sender = sender(brokerId, queue);
        try {
            synchronized (sender) {
                // A delivery mode of 0 or below, or a negative priority or time to live, takes the
                // JMS default. A time to live of 0 is passed as is, and JMS treats it as no
                // expiry.
                sender.producer.send(destination, message,
                    deliveryMode > 0 ? deliveryMode : Message.DEFAULT_DELIVERY_MODE,
                    priority >= 0 ? priority : Message.DEFAULT_PRIORITY,
                    timeToLive >= 0 ? timeToLive : Message.DEFAULT_TIME_TO_LIVE);
            }
        } catch (JMSException e) {
            String key = key(brokerId, queue);
            // The sender is removed only if it is still the one stored, so a sender another thread
            // has already replaced is kept. Only the thread that removed it closes it, and the
            // next send opens a new session.
            if (senders.remove(key, sender)) {
                sender.close();
            }
            throw e;
        }
    }

    /**
     * Sends to a JNDI destination; a negative delivery mode, priority or time to live takes that
     * of its JNDI entry.
     */
    public void sendMessage(String destination, Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        JNDIEntry entry = destinationInfo(destination);
        // Example: deliveryMode -1 with an entry mode of 2 sends with 2; with an entry mode of 0
        // it sends NON_PERSISTENT. Priority and time to live fall back to the entry's values with
        // no further default.
        send(entry.getJmsBroker().getShortName(), entry.isQueueEntry(), destination(destination), message,
            deliveryMode > 0 ? deliveryMode : (entry.getDeliveryMode() > 0 ? entry.getDeliveryMode() : DeliveryMode.NON_PERSISTENT),
            priority >= 0 ? priority : entry.getPriority(),
            timeToLive >= 0 ? timeToLive : entry.getTimeToLive());
    }

    public void sendMessage(String destinationJndiName, Message message) throws JMSException {
        sendMessage(destinationJndiName, message, -1, -1, -1L);
    }

    public void sendMessageToDestination(String destinationJndiName, Message message, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        sendMessage(destinationJndiName, message, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String brokerId, Destination d, Message message, int deliveryMode, int priority,
            long timeToLive) throws JMSException {
        sendMessageToDestination(brokerId, d, message, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String destinationJndiName, String message) throws JMSException {
        TextMessage txtMsg = createTextMessage(destinationJndiName);
        txtMsg.setText(message);
        sendMessage(destinationJndiName, txtMsg);
    }

    /**
     * Sends the message of the descriptor at once, to its Destination object, JNDI destination
     * (and sub-topic), topic or queue; a failure goes to the descriptor's handleError.
     */
    public void sendMessage(MessageDescriptor descriptor) {
        // Checked in this order: Destination, JNDI destination, topic, queue. If none is set,
        // nothing is sent and handleError is not called. Only a JMSException reaches handleError.
        try {
            if (descriptor.getDestination() != null) {
                sendMessageToDestination(descriptor.getBrokerId(), descriptor.getDestination(), descriptor.getJMSMessage(),
                    descriptor.getDeliveryMode(), descriptor.getPriority(), descriptor.getTimeToLive());
            } else if (descriptor.getJndiDestination() != null) {
                if (descriptor.getSubTopic() != null) {
                    sendMessageToSubTopic(descriptor.getJndiDestination(), descriptor.getSubTopic(), descriptor.getJMSMessage());
                } else {
                    sendMessage(descriptor.getJndiDestination(), descriptor.getJMSMessage(), descriptor.getDeliveryMode(),
                        descriptor.getPriority(), descriptor.getTimeToLive());
                }
            } else if (descriptor.getTopic() != null) {
                sendToTopic(descriptor.getBrokerId(), descriptor.getTopic(), descriptor.getJMSMessage(),
                    descriptor.getDeliveryMode(), descriptor.getPriority(), descriptor.getTimeToLive());
            } else if (descriptor.getQueue() != null) {
                sendToQueue(descriptor.getBrokerId(), descriptor.getQueue(), descriptor.getJMSMessage(),
                    descriptor.getDeliveryMode(), descriptor.getPriority(), descriptor.getTimeToLive());
            }
        } catch (JMSException e) {
            log.error("HiPerfJMSManager.sendMessage : cannot send " + descriptor, e);
            descriptor.handleError(e);
        }
    }

    public void sendMessageToTopic(String brokerId, String topicName, Message message) throws JMSException {
        sendToTopic(brokerId, topicName, message, -1, -1, -1L);
    }

    public void sendToTopic(String brokerId, String topicName, Message message, int deliveryMode, int priority,
            long timeToLive) throws JMSException {
        Sender sender = sender(brokerId, false);
        Destination topic;
        synchronized (sender) {
            topic = sender.session.createTopic(topicName);
        }
        send(brokerId, false, topic, message, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToQueue(String brokerId, String queueName, Message message) throws JMSException {
        sendToQueue(brokerId, queueName, message, -1, -1, -1L);
    }

    public void sendToQueue(String brokerId, String queueName, Message message, int deliveryMode, int priority,
            long timeToLive) throws JMSException {
        Sender sender = sender(brokerId, true);
        Destination queue;
        synchronized (sender) {
            queue = sender.session.createQueue(queueName);
        }
        send(brokerId, true, queue, message, deliveryMode, priority, timeToLive);
    }

    /**
     * Sends to the sub-topic of a JNDI topic: the topic's JMS name, the broker's topic separator
     * and the sub-topic name.
     */
    public void sendMessageToSubTopic(String destinationJndiName, String subTopicName, Message message) throws JMSException {
        JNDIEntry entry = destinationInfo(destinationJndiName);
        String brokerId = entry.getJmsBroker().getShortName();
        Sender sender = sender(brokerId, false);
        Destination topic;
        synchronized (sender) {
            // Example: JMS name prices, separator "." and sub-topic EUR give the topic prices.EUR.
            // Delivery mode, priority and time to live come only from the entry.
            topic = sender.session.createTopic(entry.getJmsName() + getTopicSeparatorForBroker(brokerId) + subTopicName);
        }
        send(brokerId, false, topic, message, entry.getDeliveryMode() > 0 ? entry.getDeliveryMode() : DeliveryMode.NON_PERSISTENT,
            entry.getPriority(), entry.getTimeToLive());
    }

    public void sendMessage(String destinationJndiName, String message, Map properties, int deliveryMode, int priority,
            long timeToLive) throws JMSException {
        TextMessage msg = createTextMessage(destinationJndiName);
        msg.setText(message);
        _applyJMSProperties(properties, msg);
        sendMessage(destinationJndiName, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String destinationJndiName, Object message, Map properties, int deliveryMode, int priority,
            long timeToLive) throws JMSException {
        ObjectMessage msg = createObjectMessage(destinationJndiName);
        msg.setObject((Serializable) message);
        _applyJMSProperties(properties, msg);
        sendMessage(destinationJndiName, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String destinationJndiName, Map message, Map properties, int deliveryMode, int priority,
            long timeToLive) throws JMSException {
        MapMessage msg = createMapMessage(destinationJndiName);
        _applyJMSProperties(properties, msg);
        _setMap(msg, message);
        sendMessage(destinationJndiName, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String destinationJndiName, byte[] message, Map properties, int deliveryMode, int priority,
            long timeToLive) throws JMSException {
        BytesMessage msg = createBytesMessage(destinationJndiName);
        // A null array sends an empty bytes message.
        if (message != null) {
            msg.writeBytes(message);
        }
        _applyJMSProperties(properties, msg);
        sendMessage(destinationJndiName, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String brokerId, Destination destination, String message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        TextMessage msg = (TextMessage) createMessage(brokerId, destination, TEXT_MESSAGE);
        msg.setText(message);
        _applyJMSProperties(properties, msg);
        sendMessageToDestination(brokerId, destination, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String brokerId, Destination destination, Object message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        // String, Map and byte[] go to their own message types. Anything else must be
        // Serializable, or the cast fails.
        if (message instanceof String) {
            sendMessage(brokerId, destination, (String) message, properties, deliveryMode, priority, timeToLive);
        } else if (message instanceof Map) {
            sendMessage(brokerId, destination, (Map) message, properties, deliveryMode, priority, timeToLive);
        } else if (message instanceof byte[]) {
            sendMessage(brokerId, destination, (byte[]) message, properties, deliveryMode, priority, timeToLive);
        } else {
            ObjectMessage msg = (ObjectMessage) createMessage(brokerId, destination, OBJECT_MESSAGE);
            msg.setObject((Serializable) message);
            _applyJMSProperties(properties, msg);
            sendMessageToDestination(brokerId, destination, msg, deliveryMode, priority, timeToLive);
        }
    }

    public void sendMessage(String brokerId, Destination destination, byte[] message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        BytesMessage msg = (BytesMessage) createMessage(brokerId, destination, BYTES_MESSAGE);
        msg.writeBytes(message);
        _applyJMSProperties(properties, msg);
        sendMessageToDestination(brokerId, destination, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String brokerId, Destination destination, Map message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        MapMessage msg = (MapMessage) createMessage(brokerId, destination, MAP_MESSAGE);
        _setMap(msg, message);
        _applyJMSProperties(properties, msg);
        sendMessageToDestination(brokerId, destination, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToTopic(String brokerId, String topic, String message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        TextMessage msg = createTextMessageForTopic(brokerId, topic);
        msg.setText(message);
        _applyJMSProperties(properties, msg);
        sendToTopic(brokerId, topic, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToTopic(String brokerId, String topic, Object message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        ObjectMessage msg = createObjectMessageForTopic(brokerId, topic);
        msg.setObject((Serializable) message);
        _applyJMSProperties(properties, msg);
        sendToTopic(brokerId, topic, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToTopic(String brokerId, String topic, Map message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        MapMessage msg = createMapMessageForTopic(brokerId, topic);
        _applyJMSProperties(properties, msg);
        _setMap(msg, message);
        sendToTopic(brokerId, topic, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToTopic(String brokerId, String topic, byte[] message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        BytesMessage msg = createBytesMessageForTopic(brokerId, topic);
        msg.writeBytes(message);
        _applyJMSProperties(properties, msg);
        sendToTopic(brokerId, topic, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToQueue(String brokerId, String queue, String message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        TextMessage msg = createTextMessageForQueue(brokerId, queue);
        msg.setText(message);
        _applyJMSProperties(properties, msg);
        sendToQueue(brokerId, queue, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToQueue(String brokerId, String queue, Object message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        ObjectMessage msg = createObjectMessageForQueue(brokerId, queue);
        msg.setObject((Serializable) message);
        _applyJMSProperties(properties, msg);
        sendToQueue(brokerId, queue, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToQueue(String brokerId, String queue, Map message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        MapMessage msg = createMapMessageForQueue(brokerId, queue);
        _applyJMSProperties(properties, msg);
        _setMap(msg, message);
        sendToQueue(brokerId, queue, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToQueue(String brokerId, String queue, byte[] message, Map properties, int deliveryMode,
            int priority, long timeToLive) throws JMSException {
        BytesMessage msg = createBytesMessageForQueue(brokerId, queue);
        msg.writeBytes(message);
        _applyJMSProperties(properties, msg);
        sendToQueue(brokerId, queue, msg, deliveryMode, priority, timeToLive);
    }

    /**
     * Sends a text message to the topic of the JNDI entry; the topic session argument is not
     * used, the manager's own session sends.
     */
    public void sendTextMessageToTopic(JNDIEntry jndiEntry, String message, Map<String, String> properties, TopicSession ts)
            throws JMSException {
        TextMessage msg = createTextMessage(jndiEntry.getJndiName());
        msg.setText(message);
        _applyJMSProperties(properties, msg);
        sendMessage(jndiEntry.getJndiName(), msg);
    }

    /**
     * Opens the connection and the sending session of a JNDI destination, so that its first send
     * does not wait for them.
     */
    public void warmup(String destinationJndiName) throws JMSException {
        JNDIEntry entry = destinationInfo(destinationJndiName);
        sender(entry.getJmsBroker().getShortName(), entry.isQueueEntry());
        destination(destinationJndiName);
    }

    /**
     * Opens the connection and the sending session of a destination of the broker; the message,
     * if any, is not sent.
     */
    public void warmup(String brokerId, Destination destination, Message message) throws JMSException {
        sender(brokerId, destination instanceof Queue);
    }

    /**
     * A null map sets no properties. Keys and values must be Strings, or the casts throw
     * ClassCastException.
     */
    private void _applyJMSProperties(Map jmsProperties, Message jmsMsg) throws JMSException {
        if (jmsProperties == null) {
            return;
        }
        for (Iterator it = jmsProperties.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            jmsMsg.setStringProperty(key, (String) jmsProperties.get(key));
        }
    }

    private void _setMap(MapMessage msg, Map map) throws JMSException {
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            // JMS accepts only primitive wrappers, String and byte[] as map values; any other
            // value raises MessageFormatException.
            msg.setObject(key, map.get(key));
        }
    }

    // ------------------------------------------------------------------ listeners

    public void setMessageListenerForDestination(String destinationJndiName, MessageListener listener, String messageSelector)
            throws JMSException {
        JNDIEntry entry = destinationInfo(destinationJndiName);
        subscribe(new Subscription(listener, entry.getJmsBroker().getShortName(), entry.isQueueEntry(), destinationJndiName, null,
            messageSelector));
    }

    /**
     * As the three-argument form; flow to disk, a broker feature for slow subscribers, is left
     * to the broker's own policy.
     */
    public void setMessageListenerForDestination(String destinationJndiName, MessageListener listener, String messageSelector,
            boolean flowToDisk) throws JMSException {
        setMessageListenerForDestination(destinationJndiName, listener, messageSelector);
    }

    public void setMessageListenerForTopic(String brokerId, String topicName, MessageListener listener, String messageSelector)
            throws JMSException {
        // Throws JMSException for an unknown broker before anything is subscribed.
        broker(brokerId);
        subscribe(new Subscription(listener, brokerId, false, null, topicName, messageSelector));
    }

    public void setMessageListenerForTopic(String brokerId, String topicName, MessageListener listener, String messageSelector,
            boolean flowToDisk) throws JMSException {
        setMessageListenerForTopic(brokerId, topicName, listener, messageSelector);
    }

    private void subscribe(Subscription subscription) throws JMSException {
        // Opened before it is recorded, so a failed open leaves no subscription behind. A listener
        // may hold several subscriptions.
        subscription.open();
        List<Subscription> list = subscriptions.get(subscription.listener);
        if (list == null) {
            list = new CopyOnWriteArrayList<Subscription>();
            subscriptions.put(subscription.listener, list);
        }
        list.add(subscription);
    }

    /**
     * Closes every subscription of the listener.
     */
    public void unsubscribe(MessageListener listener) {
        List<Subscription> list = subscriptions.remove(listener);
        if (list != null) {
            for (Subscription subscription : list) {
                subscription.close();
            }
        }
    }

    /**
     * Sets the listeners of a JNDI destination again, on its current binding.
     */
    public void resetListeners(String jndiName) {
        // The cached Destination is dropped so that each reopened subscription looks the name up
        // again.
        destinations.remove(jndiName);
        resetListeners(null, jndiName, null);
    }

    /**
     * Sets the listeners of the broker again on new sessions.
     *
     * @return the listeners that could not be set again, with their subscriptions, for
     * setListeners
     */
    public Map resetListenersForBroker(String brokerId) {
        return resetListeners(brokerId, null, null);
    }

    private Map<MessageListener, List<Subscription>> resetListeners(String brokerId, String jndiName, Boolean queue) {
        Map<MessageListener, List<Subscription>> failed = new ConcurrentHashMap<MessageListener, List<Subscription>>();
        for (Map.Entry<MessageListener, List<Subscription>> e : subscriptions.entrySet()) {
            for (Subscription subscription : e.getValue()) {
                // A null filter matches everything: broker, JNDI name and kind each narrow the
                // match only when given.
                if ((brokerId == null || brokerId.equals(subscription.brokerId))
                    && (jndiName == null || jndiName.equals(subscription.jndiName))
                    && (queue == null || queue.booleanValue() == subscription.queue)) {
                    // Closed first, so an open that fails leaves the subscription with no session.
                    // It stays in subscriptions and is also returned in the failed map.
                    subscription.close();
                    try {
                        if (subscription.jndiName != null) {
                            // JNDI subscriptions take their broker and kind from the current
                            // entry, so a destination moved to another broker, or between queue
                            // and topic, is followed.
                            JNDIEntry entry = destinationInfo(subscription.jndiName);
                            subscription.brokerId = entry.getJmsBroker().getShortName();
                            subscription.queue = entry.isQueueEntry();
                        }
                        subscription.open();
                    } catch (JMSException ex) {
                        log.error("HiPerfJMSManager.resetListeners : cannot set listener " + e.getKey() + " again on " + subscription, ex);
                        List<Subscription> list = failed.get(e.getKey());
                        if (list == null) {
                            list = new ArrayList<Subscription>();
                            failed.put(e.getKey(), list);
                        }
                        list.add(subscription);
                    }
                }
            }
        }
        return failed;
    }

    /**
     * Sets again the listeners that resetListenersForBroker could not set.
     *
     * @return those that still could not be set
     */
    public Map setListeners(Map listeners) {
        Map<MessageListener, List<Subscription>> failed = new ConcurrentHashMap<MessageListener, List<Subscription>>();
        // The map must come from resetListenersForBroker, whose values are lists of Subscription;
        // anything else makes the casts fail.
        for (Iterator it = listeners.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            for (Object o : (List) e.getValue()) {
                Subscription subscription = (Subscription) o;
                try {
                    // Closed first so that a subscription that has already reopened does not end
                    // up with two sessions, since open() does not close the previous one.
                    subscription.close();
                    subscription.open();
                } catch (JMSException ex) {
                    log.error("HiPerfJMSManager.setListeners : cannot set listener " + e.getKey() + " on " + subscription, ex);
                    List<Subscription> list = failed.get(e.getKey());
                    if (list == null) {
                        list = new ArrayList<Subscription>();
                        failed.put((MessageListener) e.getKey(), list);
                    }
                    list.add(subscription);
                }
            }
        }
        return failed;
    }

    /**
     * A sending session with its producer, which sends to any destination.
     */
    private static class Sender {
        final Session session;
        final MessageProducer producer;

        Sender(Session session) throws JMSException {
            this.session = session;
            // The producer has no destination; each send names its own, so one producer serves
            // every topic or queue of the broker. Closing the session also closes the producer.
            this.producer = session.createProducer(null);
        }

        void close() {
            try {
                session.close();
            } catch (JMSException e) {
                log.warn("HiPerfJMSManager : error closing a sending session", e);
            }
        }
    }

    /**
     * One listener on one destination: a JNDI destination, or a topic named on a broker.
     */
    private class Subscription {
        final MessageListener listener;
        /**
         * Not final, because resetListeners updates broker and kind from the JNDI entry.
         */
        String brokerId;
        boolean queue;
        final String jndiName;
        final String topicName;
        final String selector;
        Session session;

        Subscription(MessageListener listener, String brokerId, boolean queue, String jndiName, String topicName, String selector) {
            this.listener = listener;
            this.brokerId = brokerId;
            this.queue = queue;
            this.jndiName = jndiName;
            this.topicName = topicName;
            this.selector = selector;
        }

        synchronized void open() throws JMSException {
            // With AUTO_ACKNOWLEDGE a message is acknowledged when the listener returns normally.
            // The session is stored only after the consumer is set up; on failure it is closed,
            // and the previous session field is left unchanged.
            Session s = connection(brokerId, queue).createSession(false, Session.AUTO_ACKNOWLEDGE);
            try {
                Destination d = jndiName != null ? destination(jndiName) : s.createTopic(topicName);
                MessageConsumer consumer = s.createConsumer(d, selector);
                consumer.setMessageListener(listener);
            } catch (JMSException e) {
                s.close();
                throw e;
            }
            session = s;
        }

        synchronized void close() {
            if (session != null) {
                try {
                    session.close();
                } catch (JMSException e) {
                    log.warn("HiPerfJMSManager : error closing the session of " + this, e);
                }
                session = null;
            }
        }

        public String toString() {
            return "broker=" + brokerId + (jndiName != null ? " jndi=" + jndiName : " topic=" + topicName);
        }
    }
}
