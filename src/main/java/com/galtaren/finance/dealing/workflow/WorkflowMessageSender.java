package com.galtaren.finance.dealing.workflow;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.Factory;

import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * Sends workflow messages to the workflow engine using JMS.
 *
 */
public class WorkflowMessageSender extends Factory {

    public static final String DESTINATION_WORKFLOW = "workflow";

    /**
     * The workflow event name bound to a HashMap.
     */
    public static final String EVENT = "event";

    /**
     * The topic name bound to a HashMap.
     */
    public static final String TOPIC = "topic";

    /**
     * The status name bound to a HashMap.
     */
    public static final String STATUS = "status";

    /**
     * The classname of the action entity bound to a HashMap.
     */
    public static final String TO_CLASS_NAME = "toClassName";

    /**
     * The object id of the action entity (if persistent) bound to a HashMap.
     */
    public static final String TO_OBJECT_ID = "toObjectId";

    /**
     * The guid of the action entity (if persistent) bound to a HashMap.
     */
    public static final String TO_GUID = "toGuid";

    /**
     * The classname of the reply-to entity bound to a HashMap.
     */
    public static final String REPLY_TO_CLASS_NAME = "replyToClassName";

    /**
     * The object id of the reply-to entity (if persistent) bound to a HashMap.
     */
    public static final String REPLY_TO_OBJECT_ID = "replyToObjectId";

    /**
     * The guid of the reply-to entity (if persistent) bound to a HashMap.
     */
    public static final String REPLY_TO_GUID = "replyToGuid";

    /**
     * The classname of the entity bound to a HashMap.
     */
    public static final String OBJECT_CLASS_NAME = "objectClassName";

    /**
     * The object id of the entity (if persistent) bound to a HashMap.
     */
    public static final String OBJECT_OBJECT_ID = "objectObjectId";

    /**
     * The guid of the entity (if persistent) bound to a HashMap.
     */
    public static final String OBJECT_GUID = "objectGuid";


    /**
     * Shared instance used by the static entry points; every send goes through this one object.
     */
    protected static WorkflowMessageSender current = new WorkflowMessageSender();

    /**
     * Read once at class load from the default broker, so the separator cannot change while the
     * class stays loaded.
     */
    static final String topicSeparator = JMSManager.getInstance().getTopicSeparatorForDefaultBroker();


    /**
     * Publishes to the "workflow" destination under a subtopic built from the event and the
     * receiving entity.
     */
    public static void SendWorkflowMessage(WorkflowMessage workflowMessage) {
        String subTopic = current.getSubTopic(workflowMessage);
        send(workflowMessage, DESTINATION_WORKFLOW, subTopic);
    }


    public static void send(WorkflowMessage workflowMessage, String jndiDestination, String subTopic) {
        current._send(workflowMessage, jndiDestination, subTopic);
    }


    /**
     * Flattens the message into a HashMap of names, ids and GUIDs and sends that map, not the
     * entities themselves.
     */
    void _send(WorkflowMessage workFlow, String jndiDestination, String subTopic) {
        // Only entity payloads are sent; anything else is logged and dropped. A null payload
        // throws a NullPointerException inside the log call.
        if (!(workFlow.getObject() instanceof com.galtaren.persistence.Entity)) { // only entities can be published
            log.error("Received workflow message containing non-Entity =[" + workFlow.getObject().getClass().getName() + ']');
            return;
        }

        HashMap parameters = new HashMap();
        parameters.put(EVENT, workFlow.getEventName());
        parameters.put(TOPIC, workFlow.getTopic());
        parameters.put(STATUS, workFlow.getStatusName());

        com.galtaren.persistence.Entity toChannel = workFlow.getToChannel();
        // Keys for the to-channel are present only when one is set, so receivers must allow them
        // to be missing.
        if (toChannel != null) {
            parameters.put(TO_CLASS_NAME, toChannel.getClass().getName());
            parameters.put(TO_OBJECT_ID, new Long(toChannel.getObjectID()));
            parameters.put(TO_GUID, toChannel.getGUID());
        }

        com.galtaren.persistence.Entity replyToChannel = workFlow.getReplyToChannel();
        if (replyToChannel != null) {
            parameters.put(REPLY_TO_CLASS_NAME, replyToChannel.getClass().getName());
            parameters.put(REPLY_TO_OBJECT_ID, new Long(replyToChannel.getObjectID()));
            parameters.put(REPLY_TO_GUID, replyToChannel.getGUID());
        }

        Object obj = workFlow.getObject();
        // Always true here, because non-entities were rejected above.
        if (obj instanceof com.galtaren.persistence.Entity) {
            com.galtaren.persistence.Entity entity = (com.galtaren.persistence.Entity)obj;
            parameters.put(OBJECT_CLASS_NAME, entity.getClass().getName());
            parameters.put(OBJECT_OBJECT_ID, new Long(entity.getObjectID()));
            parameters.put(OBJECT_GUID, entity.getGUID());
        }


        try {
            // Both calls fetch the transactional manager, so the send is presumably tied to its
            // transaction.
            ObjectMessage objMsg = JMSManagerFactory.getTransactionalJMSManager().createObjectMessage(jndiDestination);
            objMsg.setObject(parameters);
            JMSManagerFactory.getTransactionalJMSManager().sendMessageToSubTopic(jndiDestination,
                                                                                 subTopic,
                                                                                 objMsg);
        } catch (JMSException e) {
            // A JMS failure is logged and rethrown so callers know the message was not sent.
            log.error("Failed to send workflow message", e);
            throw new IllegalStateException("Failed to send workflow message", e);
        }
    }

    /**
     * Creates subtopic for topic exchange registration.
     * Subtopic semantics is {economic event}{separator}{to entity type}{separator}{to namespace}{separator}{to name}
     * If one or more of the semantics does not have a value, then the value is represented by "na".
     * @param workflowMessage message to create the subtopic for
     * @return Semantic topic string
     */
    private String getSubTopic(WorkflowMessage workflowMessage) {

        // The 100 is only the initial capacity; longer topics still build correctly.
        StringBuilder subTopic = new StringBuilder(100);

        // Stays "na" when the to-channel is null or is not a user, organization or legal entity.
        String toEntity = "na";
        String shortname = "na";
        String namespace = "na";
        Entity toChannel = workflowMessage.getToChannel();

        // The checks run in the order user, organization, legal entity, so the first matching type
        // decides toEntity.
        if (toChannel instanceof User) {
            User user = (User)toChannel;
            shortname = user.getShortName();
            namespace = user.getNamespace().getShortName();
            toEntity = "user";
        } else if (toChannel instanceof Organization) {
            Organization org = (Organization)toChannel;
            shortname = org.getShortName();
            namespace = org.getNamespace().getShortName();
            toEntity = "org";
        }
        else if (toChannel instanceof LegalEntity) {
            LegalEntity le = (LegalEntity)toChannel;
            shortname = le.getShortName();
            namespace = le.getNamespace().getShortName();
            toEntity = "le";
        }

        // Gives event + sep + type + sep + namespace + sep + name; with separator "." and no
        // channel, event "X" gives "X.na.na.na". A null event name is appended as "null".
        subTopic.append(workflowMessage.getEventName());
        subTopic.append(topicSeparator);
        subTopic.append(toEntity);
        subTopic.append(topicSeparator);
        subTopic.append(namespace);
        subTopic.append(topicSeparator);
        subTopic.append(shortname);

        return subTopic.toString();
    }
}
