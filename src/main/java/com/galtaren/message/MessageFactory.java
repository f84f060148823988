package com.galtaren.message;

import com.galtaren.util.Factory;

import java.util.HashMap;

/**
 * Special purpose message factory for creating messages that don't
 * typically need to persist.
 */
public class MessageFactory extends Factory {

    /**
     * Single shared instance used by every static creator; a subclass can replace it to change the
     * types created.
     */
    protected static MessageFactory current = null;

    static {
        current = new MessageFactory();
    }

    protected MessageFactory() {
        super();
    }
    
    public static Message newMessage() {
        return current.newMessage_();
    }
    protected Message newMessage_() {
        return new MessageC();
    }


   public static WorkflowMessage newWorkflowMessage() {
        return current._newWorkflowMessage();
    }
    public static WorkflowMessage newWorkflowMessage(javax.jms.Message jmsMessage) {
        return current._newWorkflowMessage(jmsMessage);
    }
    protected WorkflowMessage _newWorkflowMessage() {
        return new WorkflowMessageC();
    }
    protected WorkflowMessage _newWorkflowMessage(javax.jms.Message jmsMessage) {
        return new WorkflowMessageC(jmsMessage);
    }

    public static TransactionMessage newTransactionMessage() {
        return current._newTransactionMessage();
    }

    protected TransactionMessage _newTransactionMessage() {
        return new TransactionMessageC();
    }

    public static XMLTransactionMessage newXMLTransactionMessage() {
        return current._newXMLTransactionMessage();
    }

    protected XMLTransactionMessage _newXMLTransactionMessage() {
        return new XMLTransactionMessageC();
    }

    public static ErrorMessage newErrorMessage() {
        return current.newErrorMessage_();
    }

    protected ErrorMessage newErrorMessage_() {
        return new ErrorMessageC();
    }

    public static MessageEvent newMessageEvent(String name) {
        return current.newMessageEvent_(name);
    }

    protected MessageEvent newMessageEvent_(String name) {
        return new MessageEventC(name);
    }

    public static MessageStatus newMessageStatus(String name) {
        return current.newMessageStatus_(name);
    }

    /**
     * Statuses are cached by name so the same name returns the same instance; events are not
     * cached. The HashMap is guarded by this factory's lock.
     */
    protected HashMap statusCache = new HashMap(5);
    protected synchronized MessageStatus newMessageStatus_(String name) {
        MessageStatus status = (MessageStatus)statusCache.get(name);
        if(status == null) {
            status = new MessageStatusC(name);
            statusCache.put(name,status);
        }
        return status;
    }

    /**
     * Create a reference to an entity.
     * @return an entity reference.
     */
    public static EntityReference newEntityReference() {
        return current.newEntityReference_();
    }

    protected EntityReference newEntityReference_() {
        return new EntityReferenceC();
    }

    /**
     * Create a reference to a namespace.
     * @return a namespace reference.
     */
    public static ObjectReference newNamespaceReference() {
        return current.newNamespaceReference_();
    }

    protected ObjectReference newNamespaceReference_() {
        return new NamespaceReferenceC();
    }
    
    /**
     * Create a new WorkflowMessageBatch.
     * @return a new WorkflowMessageBatch.
     */
    public static WorkflowMessageBatch newWorkflowMessageBatch() {
        return current._newWorkflowMessageBatch();
    }
    
    protected WorkflowMessageBatch _newWorkflowMessageBatch() {
		return new WorkflowMessageBatchC();
	}

    /**
     * Convenience method for creating Workflow Messages.
     * Returns new workflow message with object, topic and event already set and status of SUCCESS.
     * @return workflow message with object, topic and event.
     */
    public static WorkflowMessage newWorkflowMessage(Object obj, MessageEvent event, String topic) {
        // The status is always set to SUCCESS; the caller must change it for a failure.
        WorkflowMessage wfMessage = newWorkflowMessage();
        wfMessage.setEvent(event);
        wfMessage.setTopic(topic);
        wfMessage.setStatus(MessageStatus.SUCCESS);
        wfMessage.setObject(obj);
        return wfMessage;
    }
}
