/*
 * Defers JMS sends until a transaction commits, and passes every other messaging call straight
 * through. Each send overload builds or accepts a message, wraps it with its routing data in a
 * MessageDescriptor and appends it to a Vector stored as a property of the session's current
 * UnitOfWork, so nothing reaches a broker at that point. commit later walks such a Vector, picks a
 * send path from whichever routing field is set, and empties it. Message creation, listener
 * registration, topic syntax lookups and connection resets go at once to the non-transactional or
 * HiPerf manager, so only the send itself is deferred. Every queuing call needs a transaction with
 * a UnitOfWork in the session, or it throws InvalidTransactionException.
 */
package com.galtaren.jmsx.transactional;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.jmsx.DefaultMessageDescriptor;
import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.InvalidTransactionException;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.jmsx.MessageDescriptor;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.jms.TopicSession;
import javax.naming.NamingException;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Keeps no per-call state in its own fields; the only per-transaction data is the descriptor
 * Vector held by each UnitOfWork, which is why one shared instance can serve all threads.
 */
public class TransactionalJMSManager implements IJMSManager {

    protected static Log log = LogFactory.getLog(TransactionalJMSManager.class);

    /**
     * Each UnitOfWork holds at most one Vector under this key; _getMsgDescriptorsTable creates it
     * on the first queued send and reuses it afterwards.
     */
    public static final String MSG_DESCRIPTORS = "TRANSACTIONAL_JMS_MSG_DESCRIPTORS";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns the same
     * object on every call.
     */
    private static TransactionalJMSManager _singleton = new TransactionalJMSManager();

    /**
     * The declared InvalidTransactionException is never raised here; transaction checks happen
     * only when a send is queued.
     */
    public static TransactionalJMSManager getInstance() throws InvalidTransactionException {
        return _singleton;
    }

    /**
     * Protected rather than private, so subclasses can extend the class while other code obtains
     * the shared instance through getInstance.
     */
    protected TransactionalJMSManager() {
    }


    /**
     * This and the listener, creation and topic-syntax methods below delegate immediately to the
     * non-transactional manager; they never touch the UnitOfWork and work with no transaction in
     * the session.
     */
    public String getDefaultBrokerId() {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .getDefaultBrokerId();
    }

    public void setMessageListenerForDestination(String destinationJndiName,
            MessageListener listener, String messageSelector, boolean flowToDisk)
        throws JMSException {
        JMSManagerFactory.getNonTransactionalJMSManager()
            .setMessageListenerForDestination(destinationJndiName,
            listener, messageSelector, flowToDisk);
    }

    public void setMessageListenerForDestination(String destinationJndiName,
            MessageListener listener, String messageSelector) throws JMSException {
        JMSManagerFactory.getNonTransactionalJMSManager()
            .setMessageListenerForDestination(destinationJndiName, listener, messageSelector);
    }

    public void setMessageListenerForTopic(String brokerId, String topicName,
            MessageListener listener, String messageSelector) throws JMSException {
        JMSManagerFactory.getNonTransactionalJMSManager()
            .setMessageListenerForTopic(brokerId, topicName, listener, messageSelector);
    }

    public void setMessageListenerForTopic(String brokerId, String topicName,
            MessageListener listener, String messageSelector, boolean flowToDisk)
        throws JMSException {
        JMSManagerFactory.getNonTransactionalJMSManager()
            .setMessageListenerForTopic(brokerId, topicName, listener, messageSelector, flowToDisk);
    }

    public void unsubscribe(MessageListener listener) {
        JMSManagerFactory.getNonTransactionalJMSManager().unsubscribe(listener);
    }

    /**
     * Messages are created at once by the non-transactional manager; only their sending waits for
     * commit.
     */
    public TextMessage createTextMessage(String destination) throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager().
            createTextMessage(destination);
    }

    public TextMessage createTextMessageForDestination(String jndiDestination)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager().
            createTextMessageForDestination(jndiDestination);
    }

    public TextMessage createTextMessageForTopic(String brokerId, String topicName)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager().
            createTextMessageForTopic(brokerId, topicName);
    }

    public TextMessage createTextMessageForQueue(String brokerId, String queueName)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager().
            createTextMessageForQueue(brokerId, queueName);
    }

    public ObjectMessage createObjectMessage(String destinationJndiName)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .createObjectMessage(destinationJndiName);
    }

    public ObjectMessage createObjectMessageForTopic(String brokerId, String topicName)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .createObjectMessageForTopic(brokerId, topicName);
    }

    public ObjectMessage createObjectMessageForQueue(String brokerId, String queueName)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .createObjectMessageForQueue(brokerId, queueName);
    }

    public MapMessage createMapMessage(String destinationJndiName)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .createMapMessage(destinationJndiName);
    }

    public MapMessage createMapMessageForTopic(String brokerId, String topicName)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .createMapMessageForTopic(brokerId, topicName);
    }

    public MapMessage createMapMessageForQueue(String brokerId, String queueName)
        throws JMSException {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .createMapMessageForQueue(brokerId, queueName);
    }

    /**
     * Builds the TextMessage now and queues it through the two-argument overload, so the text goes
     * out only at commit. InvalidTransactionException is thrown by _getUOW without a throws
     * clause, so it is unchecked and still propagates here when no transaction exists.
     */
    public void sendMessage(String destinationJndiName, String message) throws JMSException {
        TextMessage txtMsg = createTextMessage(destinationJndiName);
        txtMsg.setText(message);
        sendMessage(destinationJndiName, txtMsg);
    }

    public void sendMessageToQueue(String brokerId, String queueName, Message message)
        throws JMSException, InvalidTransactionException {
        // The descriptor carries only broker and queue, so commit takes its queue branch and calls
        // sendToQueue with whatever delivery mode, priority and time to live the six-argument
        // descriptor constructor sets.
        Vector table = _getMsgDescriptorsTable();
        table.add(new DefaultMessageDescriptor(null, brokerId, null, queueName, null, message));
    }

    public void sendMessageToTopic(String brokerId, String topicName, Message message)
        throws JMSException, InvalidTransactionException {
        // With only the topic name set, commit routes this through sendToTopic on the HiPerf
        // manager.
        Vector table = _getMsgDescriptorsTable();
        table.add(new DefaultMessageDescriptor(null, brokerId, topicName, null, null, message));
    }

    public void sendMessageToDestination(String destinationJndiName, Message message,
            int deliveryMode, int priority, long timeToLive)
        throws JMSException, InvalidTransactionException {
        // Stored as a JNDI name without sub-topic, so commit sends it through the
        // non-transactional sendMessage with the given delivery mode, priority and time to live.
        Vector table = _getMsgDescriptorsTable();
        table.add(new DefaultMessageDescriptor(destinationJndiName, null, null, null, null,
            message, deliveryMode, priority, timeToLive));
    }

    public void sendMessage(String destination, Message message, int deliveryMode,
            int priority, long timeToLive)
        throws JMSException, InvalidTransactionException {
        // Builds the same descriptor as sendMessageToDestination, so both overloads follow the
        // same commit path.
        Vector table = _getMsgDescriptorsTable();
        table.add(new DefaultMessageDescriptor(destination, null, null, null, null,
            message, deliveryMode, priority, timeToLive));

    }

    public void sendMessage(String brokerId, Destination d, Message message,
            int deliveryMode, int priority, long timeToLive)
        throws JMSException, InvalidTransactionException {
        Vector table = _getMsgDescriptorsTable();
        // The Destination object is checked first in commit, so this descriptor goes to the HiPerf
        // sendMessageToDestination with its broker id even if other routing fields are set.
        table.add(new DefaultMessageDescriptor(d, brokerId, message, deliveryMode, priority,
            timeToLive));
    }

    /**
     * Assumes the MessageDescriptor is a valid object. Does nothing to verify the descriptor.
     */
    public void sendMessage(MessageDescriptor messageDescriptor) {
        // A descriptor with no destination, JNDI name, topic or queue is accepted here, and commit
        // later removes it without sending anything.
        Vector table = _getMsgDescriptorsTable();
        table.add(messageDescriptor);
    }

    public void sendMessage(String destinationJndiName, Message message)
        throws JMSException, InvalidTransactionException {
        Vector table = _getMsgDescriptorsTable();
        // Uses the six-argument descriptor constructor, so the delivery settings come from that
        // constructor rather than from the caller.
        table.add(new DefaultMessageDescriptor(destinationJndiName, null, null, null, null,
            message));
    }

    public String getTopicSeparatorForDefaultBroker() {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .getTopicSeparatorForDefaultBroker();
    }

    public String getTopicSeparatorForBroker(String brokerId) {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .getTopicSeparatorForBroker(brokerId);
    }

    public String getTopicWildcardForBroker(String brokerId) {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .getTopicWildcardForBroker(brokerId);
    }


    public String getTopicWildcardForDefaultBroker() {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .getTopicWildcardForDefaultBroker();
    }

    /**
     * The JNDI name plus sub-topic sends commit down the sub-topic path, which passes only name,
     * sub-topic and message, so delivery mode, priority and time to live are not handed on.
     */
    public void sendMessageToSubTopic(String destinationJndiName, String subTopicName,
            Message message) throws JMSException, InvalidTransactionException {
        Vector table = _getMsgDescriptorsTable();
        table.add(new DefaultMessageDescriptor(destinationJndiName, null, null, null,
            subTopicName, message));
    }

    /**
     * Looked up on the HiPerf manager directly rather than through the factory.
     */
    public JNDIEntry getDestinationInfo(String destination) {
        return HiPerfJMSManager.getInstance().getDestinationInfo(destination);
    }

    /**
     * Sends every queued descriptor through the non-transactional manager and
     * removes it from the table.
     */
    public void commit(Vector msgDes) {
        // The outer catch only logs, so commit never throws to its caller; a failure outside the
        // per-descriptor catch leaves unsent descriptors in the Vector.
        try {
            // A null Vector is treated as nothing to send and returns without logging an error.
            if (msgDes == null) {
                if (log.isDebugEnabled()) {
                    log.debug("TransactionalJMSManager.notify: " +
                        "Descriptor table is NULL - NOOP.");
                }
                return;
            }
            // Vector's own methods lock on the Vector, so holding its monitor here blocks
            // concurrent adds from send calls until the loop ends, and the iterator never sees a
            // change made by another thread.
            synchronized (msgDes) {
                for (Iterator it = msgDes.iterator(); it.hasNext(); ) {
                    MessageDescriptor descriptor = (MessageDescriptor) it.next();

                    try {
                        if (log.isDebugEnabled()) {
                            log.debug("TransactionalJMSManager.commit: " +
                                    "Sending message to --> " + descriptor.toString());
                        }

                        // Routing precedence is Destination object, then JNDI name, then topic,
                        // then queue; only the first non-null field is used. For example a
                        // descriptor holding both a JNDI name and a topic name is sent only to the
                        // JNDI name, and one with none of the four falls through every branch.
                        if (descriptor.getDestination() != null) {
                            // The cast needs JMSManager.getInstance to return a HiPerfJMSManager;
                            // otherwise the ClassCastException is caught below and reported as
                            // this descriptor's error.
                            HiPerfJMSManager jmsMgr = (HiPerfJMSManager) JMSManager.getInstance();
                            jmsMgr.sendMessageToDestination(descriptor.getBrokerId(),
                                descriptor.getDestination(), descriptor.getJMSMessage(),
                                descriptor.getDeliveryMode(), descriptor.getPriority(),
                                descriptor.getTimeToLive());
                        } else if (descriptor.getJndiDestination() != null) {
                            // A sub-topic is used only together with a JNDI name; a sub-topic on a
                            // descriptor routed by Destination, topic or queue is ignored.
                            if (descriptor.getSubTopic() != null) {
                                JMSManagerFactory.getNonTransactionalJMSManager()
                                    .sendMessageToSubTopic(
                                        descriptor.getJndiDestination(),
                                        descriptor.getSubTopic(),
                                        descriptor.getJMSMessage()
                                );
                            } else {
                                (JMSManagerFactory
                                    .getNonTransactionalJMSManager())
                                    .sendMessage(descriptor.getJndiDestination(),
                                    descriptor.getJMSMessage(),
                                    descriptor.getDeliveryMode(),
                                    descriptor.getPriority(),
                                    descriptor.getTimeToLive());
                            }
                        } else if (descriptor.getTopic() != null) {
                            ((HiPerfJMSManager) JMSManager.getInstance())
                                .sendToTopic(descriptor.getBrokerId(),
                                descriptor.getTopic(), descriptor.getJMSMessage(),
                                descriptor.getDeliveryMode(), descriptor.getPriority(),
                                descriptor.getTimeToLive());
                        } else if (descriptor.getQueue() != null) {
                            ((HiPerfJMSManager) JMSManager.getInstance())
                                .sendToQueue(descriptor.getBrokerId(),
                                descriptor.getQueue(), descriptor.getJMSMessage(),
                                descriptor.getDeliveryMode(), descriptor.getPriority(),
                                descriptor.getTimeToLive());
                        }
                    } catch (Exception e) {
                        // The per-descriptor catch keeps one failed send from stopping the rest;
                        // handleError lets the descriptor react to its own failure, and anything
                        // it throws is swallowed so the loop continues.
                        log.error("Exception: ", e);
                        try {
                            descriptor.handleError(e);
                        } catch (Exception ignore) { }
                    }
                    // Removal runs after success and failure alike, so a failed message is never
                    // retried by a later commit on the same Vector, and on normal completion the
                    // Vector ends empty.
                    it.remove();
                } // for
            } // synchronized
        } // try
        catch (Exception e) {
            log.error("Exception: ", e);
        }
    }

    public void rollback() {
    }


    // Pending descriptors are kept as a property of the current UnitOfWork.
    protected Vector _getMsgDescriptorsTable() {
        Vector table = null;
        // Throws InvalidTransactionException before any locking when the session has no
        // transaction or UnitOfWork.
        UnitOfWork uow = _getUOW();

        // Locking on the UnitOfWork makes the check and create atomic, so two threads sharing one
        // UnitOfWork get the same Vector instead of each storing its own and losing the other's
        // entries.
        synchronized (uow) {
            table = (Vector) uow.getProperty(TransactionalJMSManager.MSG_DESCRIPTORS);
            if (table == null) {
                table = new Vector();
                uow.setProperty(TransactionalJMSManager.MSG_DESCRIPTORS, table);
            } // if
        } // synchronized

        // Returns the stored Vector itself; callers add to it directly, which is how queued sends
        // reach the later commit.
        return table;
    } // _getMsgDescriptorsTable()


    protected UnitOfWork _getUOW() {
        // The transaction is looked up afresh on every call, so each send is queued on whichever
        // transaction is current in the session at that moment.
        IdcTransaction txn = IdcSessionManager.getInstance().getTransaction();

        if (txn == null) {
            throw new InvalidTransactionException("No transaction found in session.");
        }

        UnitOfWork uow = null;

        try {
            uow = txn.getUOW();
        } catch (IdcNoSuchObjectException e) {
            log.error("Exception: ", e);
            // The IdcNoSuchObjectException is logged but not chained, so the caller sees only the
            // new message.
            throw new InvalidTransactionException("No UnitOfWork found in transaction.");
        } // catch

        return uow;
    } // _getUOW()


    public Destination getDestination(String jndiName) throws NamingException {
        return JMSManagerFactory.getNonTransactionalJMSManager()
            .getDestination(jndiName);
    }

    public void sendMessage(String destinationJndiName, String message,
            Map properties,
            int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // The message is created and its properties set now; the five-argument overload queues it
        // by JNDI name for commit.
        TextMessage txtMsg = createTextMessage(destinationJndiName);
        txtMsg.setText(message);
        _applyJMSProperties(properties, txtMsg);

        sendMessage(destinationJndiName, txtMsg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String brokerId, Destination destination, String message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // Creation goes through the HiPerf manager by type constant; the six-argument Destination
        // overload then queues it, and commit sends it through sendMessageToDestination.
        HiPerfJMSManager jmsMgr = (HiPerfJMSManager) JMSManager.getInstance();
        TextMessage txtMsg = (TextMessage) jmsMgr.createMessage(brokerId, destination, HiPerfJMSManager.TEXT_MESSAGE);
        txtMsg.setText(message);
        _applyJMSProperties(properties, txtMsg);

        sendMessage(brokerId, destination, txtMsg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String brokerId, Destination destination, Object message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // Chooses the body by runtime type: a String becomes a TextMessage, a HashMap a
        // MapMessage, and anything else, including a byte[] passed as Object, an ObjectMessage,
        // because the byte[] overload is chosen only when the static type is byte[].
        if (message instanceof String) {
            sendMessage(brokerId, destination, (String) message, properties,
                deliveryMode, priority, timeToLive);
        } else if (message instanceof Map) {
            sendMessage(brokerId, destination, (Map)message, properties,
                deliveryMode, priority, timeToLive);
        } else {
            HiPerfJMSManager jmsMgr = (HiPerfJMSManager) JMSManager.getInstance();
            ObjectMessage msg = (ObjectMessage) jmsMgr.createMessage(brokerId, destination, HiPerfJMSManager.OBJECT_MESSAGE);
            // A body that is not Serializable fails with ClassCastException here, before anything
            // is queued.
            msg.setObject((Serializable) message);
            _applyJMSProperties(properties, msg);

            sendMessage(brokerId, destination, msg, deliveryMode, priority, timeToLive);
        }
    }

    public void sendMessage(String brokerId, Destination destination, byte[] message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // Same creation and queuing path as the Destination-based text overload, with a
        // BytesMessage body.
        HiPerfJMSManager jmsMgr = (HiPerfJMSManager) JMSManager.getInstance();
        BytesMessage msg = (BytesMessage) jmsMgr.createMessage(brokerId, destination, HiPerfJMSManager.BYTES_MESSAGE);
        msg.writeBytes(message);
        _applyJMSProperties(properties, msg);

        sendMessage(brokerId, destination, msg, deliveryMode, priority, timeToLive);
    }

    /**
     * Sends the entries of a Map as a javax.jms.MapMessage, e.g.
     *
     * Map properties = new HashMap();
     * Map message = new HashMap();
     * _jmsManager.sendMessage(brokerId, destination, message, properties,
     *   deliveryMode, priority, timeToLive);
     *
     * @param brokerId see other docs
     * @param destination see other docs
     * @param message javax.jms.MapMessage type message
     * @param properties see other docs
     * @param deliveryMode see other docs
     * @param priority see other docs
     * @param timeToLive see other docs
     * @exception JMSException just forward
     */
    public void sendMessage(String brokerId, Destination destination, Map message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // The Map's entries are copied into the MapMessage by _setMap, so the message argument
        // must be non-null.
        HiPerfJMSManager jmsMgr = (HiPerfJMSManager) JMSManager.getInstance();
        MapMessage msg = (MapMessage) jmsMgr.createMessage(brokerId, destination, HiPerfJMSManager.MAP_MESSAGE);
        _setMap(msg, message);
        _applyJMSProperties(properties, msg);

        sendMessage(brokerId, destination, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessage(String destinationJndiName, Object message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // The body must be Serializable, or the cast throws ClassCastException before anything is
        // queued.
        ObjectMessage msg = createObjectMessage(destinationJndiName);
        msg.setObject((Serializable) message);
        _applyJMSProperties(properties, msg);

        sendMessage(destinationJndiName, msg, deliveryMode, priority, timeToLive);
    }


    /**
     * Sends the entries of a Map as a javax.jms.MapMessage, e.g.
     *
     * <pre>
     * Map properties = new HashMap();
     * Map message = new HashMap();
     * _jmsManager.sendMessage(destination, message, properties,
     *   deliveryMode, priority, timeToLive);
     * </pre>
     *
     * @param destinationJndiName - see other docs
     * @param message - javax.jms.MapMessage type message
     * @param properties - see other docs
     * @param deliveryMode - see other docs
     * @param priority - see other docs
     * @param timeToLive - see other docs
     * @exception JMSException just forward
     */
    public void sendMessage(String destinationJndiName, Map message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // Properties and map body are separate parts of a MapMessage, so applying properties
        // before _setMap gives the same message as the reverse order used elsewhere.
        MapMessage msg = createMapMessage(destinationJndiName);
        _applyJMSProperties(properties, msg);
        _setMap(msg, message);

        sendMessage(destinationJndiName, msg, deliveryMode, priority, timeToLive);
    }


    public void sendMessage(String destinationJndiName, byte[] message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // Unlike the other JNDI-name overloads, this one creates its message through the HiPerf
        // manager rather than the factory's non-transactional manager.
        HiPerfJMSManager jmsMgr = HiPerfJMSManager.getInstance();
        BytesMessage msg = jmsMgr.createBytesMessage(destinationJndiName);
        // A null array leaves the BytesMessage body empty instead of failing.
        if (message != null) {
            msg.writeBytes(message);
        }
        _applyJMSProperties(properties, msg);

        sendMessage(destinationJndiName, msg, deliveryMode, priority, timeToLive);
    }

    public void sendMessageToTopic(String brokerId, String topic, String message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // Created and filled now; the descriptor carries broker and topic with the caller's
        // delivery settings, so commit sends it through sendToTopic.
        TextMessage msg = createTextMessageForTopic(brokerId, topic);
        msg.setText(message);
        _applyJMSProperties(properties, msg);

        _getMsgDescriptorsTable().add(new DefaultMessageDescriptor(null, brokerId, topic, null, null,
            msg, deliveryMode, priority, timeToLive));
    }

    public void sendMessageToTopic(String brokerId, String topic, Object message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        ObjectMessage msg = createObjectMessageForTopic(brokerId, topic);
        // A non-Serializable body throws ClassCastException before anything is queued.
        msg.setObject((Serializable) message);
        _applyJMSProperties(properties, msg);

        _getMsgDescriptorsTable().add(new DefaultMessageDescriptor(null, brokerId, topic, null, null,
            msg, deliveryMode, priority, timeToLive));
    }

    public void sendMessageToTopic(String brokerId, String topic, Map message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        MapMessage msg = createMapMessageForTopic(brokerId, topic);
        _applyJMSProperties(properties, msg);
        // _setMap requires a non-null map; a null one throws before the descriptor is added.
        _setMap(msg, message);

        _getMsgDescriptorsTable().add(new DefaultMessageDescriptor(null, brokerId, topic, null, null,
            msg, deliveryMode, priority, timeToLive));
    }

    /**
     * Like the other overloads, this one applies the properties map to the message.
     */
    public void sendMessageToTopic(String brokerId, String topic, byte[] message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        HiPerfJMSManager jmsManager = HiPerfJMSManager.getInstance();
        // The message is created by the HiPerf manager; a null array goes straight to writeBytes,
        // unlike the JNDI byte[] overload, which skips it.
        BytesMessage msg = jmsManager.createBytesMessageForTopic(brokerId, topic);
        msg.writeBytes(message);
        _applyJMSProperties(properties, msg);

        _getMsgDescriptorsTable().add(new DefaultMessageDescriptor(null, brokerId, topic, null, null,
            msg, deliveryMode, priority, timeToLive));
    }


    public void sendMessageToQueue(String brokerId, String queue, String message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        // The descriptor carries broker and queue, so commit routes it through sendToQueue with
        // these delivery settings.
        TextMessage msg = createTextMessageForQueue(brokerId, queue);
        msg.setText(message);
        _applyJMSProperties(properties, msg);

        _getMsgDescriptorsTable().add(new DefaultMessageDescriptor(null, brokerId, null, queue, null,
            msg, deliveryMode, priority, timeToLive));
    }

    public void sendMessageToQueue(String brokerId, String queue, Object message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        ObjectMessage msg = createObjectMessageForQueue(brokerId, queue);
        // Same Serializable requirement as the other Object overloads.
        msg.setObject((Serializable) message);
        _applyJMSProperties(properties, msg);

        _getMsgDescriptorsTable().add(new DefaultMessageDescriptor(null, brokerId, null, queue, null,
            msg, deliveryMode, priority, timeToLive));
    }

    public void sendMessageToQueue(String brokerId, String queue, Map message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        MapMessage msg = createMapMessageForQueue(brokerId, queue);
        _applyJMSProperties(properties, msg);
        // Properties first, then the map entries, as in the topic Map overload.
        _setMap(msg, message);

        _getMsgDescriptorsTable().add(new DefaultMessageDescriptor(null, brokerId, null, queue, null,
            msg, deliveryMode, priority, timeToLive));
    }

    /**
     * The properties map is applied to the message, and a null array fails in
     * writeBytes.
     */
    public void sendMessageToQueue(String brokerId, String queue, byte[] message,
            Map properties, int deliveryMode, int priority, long timeToLive)
        throws JMSException {
        HiPerfJMSManager jmsManager = HiPerfJMSManager.getInstance();
        // Created through the HiPerf manager like the topic byte[] overload.
        BytesMessage msg = jmsManager.createBytesMessageForQueue(brokerId, queue);
        msg.writeBytes(message);
        _applyJMSProperties(properties, msg);

        _getMsgDescriptorsTable().add(new DefaultMessageDescriptor(null, brokerId, null, queue, null,
            msg, deliveryMode, priority, timeToLive));
    }

    public void sendTextMessageToTopic(JNDIEntry jndiEntry, String message,
            Map<String, String> properties, TopicSession ts)
        throws JMSException {

        // The entry's broker short name and JNDI name serve as broker id and topic name, and the
        // three-argument sendMessageToTopic queues it, so delivery settings come from the
        // descriptor constructor.
        TextMessage msg = createTextMessageForTopic(jndiEntry.getJmsBroker().getShortName(),
            jndiEntry.getJndiName());
        msg.setText(message);
        _applyJMSProperties(properties, msg);
        sendMessageToTopic(jndiEntry.getJmsBroker().getShortName(), jndiEntry.getJndiName(),
            msg);
    }


    /**
     * Used to reset brokerId associated with JMS Manager.
     */
    public void resetConnections(String brokerId, String reason) {
        // Resets act on the broker immediately and are not deferred to commit. The instanceof test
        // passes for any non-null instance, so the reset is skipped only when getInstance returns
        // null.
        if (((IJMSManager) HiPerfJMSManager.getInstance()) instanceof HiPerfJMSManager) {
            HiPerfJMSManager.getInstance().resetConnections(brokerId, reason);
        }
    }

    /**
     * Used to reset brokerId queueConnection associated with JMS Manager.
     */
    public void resetQueueConnections(String brokerId, String reason) {
        // Same immediate, null-guarded delegation as resetConnections, limited to queue
        // connections.
        if (((IJMSManager) HiPerfJMSManager.getInstance()) instanceof HiPerfJMSManager) {
            HiPerfJMSManager.getInstance().resetQueueConnections(brokerId, reason);
        }
    }

    /**
     * Used to reset brokerId topicConnection associated with JMS Manager.
     */
    public void resetTopicConnections(String brokerId, String reason) {
        // Same immediate, null-guarded delegation, limited to topic connections.
        if (((IJMSManager) HiPerfJMSManager.getInstance()) instanceof HiPerfJMSManager) {
            HiPerfJMSManager.getInstance().resetTopicConnections(brokerId, reason);
        }
    }


    /**
     * Resets the connections of a particular broker.
     *
     * @param brokerId BrokerId (loginId) for which the connections are getting
     *   reset.
     * @return Collection of Message Listeners on those connections for further
     *  use.
     */
    public Map resetListenersForBroker(String brokerId) {
        // Delegates to the HiPerf manager right away; nothing here depends on a transaction.
        if (((IJMSManager) HiPerfJMSManager.getInstance()) instanceof HiPerfJMSManager) {
            return HiPerfJMSManager.getInstance().resetListenersForBroker(brokerId);
        }

        // Null is returned only when no HiPerf instance is available.
        return null;
    }


    /**
     * used to apply properties to a message.
     * @param jmsProperties properties to set on a message
     * @param jmsMsg the message to which properties are to be applied
     */
    private void _applyJMSProperties(Map jmsProperties, Message jmsMsg)
        throws JMSException {

        // A null map leaves the message unchanged, so callers may pass null for no properties.
        if (jmsProperties == null)
            return;

        Set keySet = jmsProperties.keySet();
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            // Keys and values must be Strings, or the casts throw ClassCastException; a null value
            // is passed to setStringProperty as is.
            String key = (String) it.next();
            String value = (String) jmsProperties.get(key);
            if (log.isDebugEnabled())
                log.debug("HiPerfJMSManager._applyJMSProperties: key=" + key + " value=" + value);
            jmsMsg.setStringProperty(key, value);
        }
    }


    private void _setMap(MapMessage msg, Map map)
        throws JMSException {

        // The map must be non-null; MapMessage.setObject accepts only primitive wrappers, String
        // and byte[] values and throws MessageFormatException for others, which propagates so the
        // message is never queued.
        Set keySet = map.keySet();
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object value = map.get(key);
            if (log.isDebugEnabled())
                log.debug("HiPerfJMSManager._setMap: key=" + key + " value=" + value);
            msg.setObject(key, value);
        }
    }
}
