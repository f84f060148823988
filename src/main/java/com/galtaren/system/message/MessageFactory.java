package com.galtaren.system.message;

import com.galtaren.util.Factory;

import java.text.MessageFormat;

/**
 * A creation Factory for a Message interface implementation.
 * 
 * Extends the base class <code>Factory</code>
 */
public class MessageFactory extends Factory {

	/**
	 * The current messageFactory.
	 */
	protected static MessageFactory current = new MessageFactory();

	/**
	 * Protected instance methods let a subclass assigned to current replace what every static
	 * creator below produces.
	 */
	protected Message _newMessageFromKey(String key, Object[] msgParameters) {
		return new LocalizableMessageC(key, msgParameters);
	}

	protected Message _newMessageFromKey(String key, Object[] msgParameters, String resourceFileName) {
		return new LocalizableMessageC(key, msgParameters, resourceFileName);
	}

	protected Message _newMessageFromMessageFormat(MessageFormat messageFormat, Object[] msgParameters) {
		return new StringMessageC(messageFormat, msgParameters);
	}
	
	protected Message _newMessageFromMessages(Message[] messageList) {
		return new CompositeMessageC(messageList);
	}
	
	protected Message _newMessageFromString(String message) {
		return new StringMessageC(message);
	}
	
	protected Message _newMessageFromTemplate(String template, Object[] msgParameters) {
		return new StringMessageC(template, msgParameters);
	}
	
	/**
	 * Creates a new <code>LocalizableMessageC</code> instance.
	 * @param  key	The key to the localized message in the resource.
	 * @param  msgParameters	The optional parameters for the message.
	 * 
	 * @return Message	newMessage
	 */
	public static Message newMessageFromKey(String key, Object[] msgParameters) {
		// All static creators delegate through current, so their result types depend on which
		// factory instance is installed.
		return current._newMessageFromKey(key, msgParameters);
	}

	/**
	 * Creates a new <code>LocalizableMessageC</code> instance.
	 * @param  key	The key to the localized message in the specific resource.
	 * @param  msgParameters	The optional parameters for the message.
	 * @param  resourceFileName	Any properties file can be used as a resource for the message.
	 * 
	 * @return Message	newMessage
	 */
	public static Message newMessageFromKey(String key, Object[] msgParameters, String resourceFileName) {
		return current._newMessageFromKey(key, msgParameters, resourceFileName);
	}

	/**
	 * Creates a new <code>StringMessageC</code> instance.
	 * @param  messageFormat	The format used to expand the message.
	 * @param	msgParameters	The optional parameters for the message.
	 * 
	 * @return Message	newMessage
	 */
	public static Message newMessageFromMessageFormat(MessageFormat messageFormat, Object[] msgParameters) {
		return current._newMessageFromMessageFormat(messageFormat, msgParameters);
	}
	
	/**
	 * Creates a new <code>CompositeMessageC</code> instance.
	 * @param	messageList	An array of <code>Message</code> instances.
	 * 
	 * @return Message	newMessage
	 */
	public static Message newMessageFromMessages(Message[] messageList) {
		return current._newMessageFromMessages(messageList);
	}

	/**
	 * Creates a new <code>StringMessageC</code> instance.
	 * @param	message	A message string.
	 * 
	 * @return Message	newMessage
	 */
	public static Message newMessageFromString(String message) {
		return current._newMessageFromString(message);
	}

	/**
	 * Creates a new <code>StringMessageC</code> instance.
	 * @param	messageTemplate	A string template.
	 * @param	msgParameters	The optional parameters for the message.
	 * 
	 * @return Message	newMessage
	 */
	public static Message newMessageFromTemplate(String messageTemplate, Object[] msgParameters) {
		return current._newMessageFromTemplate(messageTemplate, msgParameters);
	}

	/**
	 * Creates a new <code>AuditMessage</code> instance.<br>
	 * @param key			Unique key for the message.
	 * @param action		Name of the action
	 * @param userID		ID of the user creating the event
	 * @param userName		Name of the user creating the event
	 * @param namespaceID	ID of the namespace the event occurs in
	 * @param namespaceName	Name of the namespace the event occurs in
	 * @param entityID		ID of the entity the event occurs to
	 * @param entityName	Name of the entity the event occurs to
	 * @param entityVersion	Version of the entity the event occurs to
	 * @param entityType	Type of the entity the event occurs to 	
	 * @param entityTradeType	Trade type of the entity the event occurs to
	 * 
	 * @return AuditMessage	newAuditMessage
	 */
	public static AuditMessage newAuditMessage(
			String key, 
			String action, 
			Long userID, String userName,
			Long namespaceID, String namespaceName,
			Long entityID, String entityName, String entityVersion, String entityType, String entityTradeType
		) {
		// The parameter order here, user before namespace, differs from the slot order
		// AuditMessageC stores them in; pass them by this signature.
		return current._newAuditMessage(key, action, userID, userName, namespaceID, namespaceName, entityID, entityName, entityVersion, entityType, entityTradeType);
	}

	protected AuditMessage _newAuditMessage(
			String key, 
			String action, 
			Long userID, String userName,
			Long namespaceID, String namespaceName,
			Long entityID, String entityName, String entityVersion, String entityType, String entityTradeType
		) {
		return new AuditMessageC(key, action, userID, userName, namespaceID, namespaceName, entityID, entityName, entityVersion, entityType, entityTradeType);
	}

	public static Message newDebugMessageFromKey(String key, Object[] msgParameters) {
		return current._newDebugMessageFromKey(key, msgParameters);
	}

	public Message _newDebugMessageFromKey(String key, Object[] msgParameters) {
		// Goes through the static creator, so the message comes from current, not necessarily from
		// this instance.
		Message msg = newMessageFromKey(key, msgParameters);
		// The type is set after creation because every key-based message starts as INFO; the other
		// typed creators follow the same pattern.
		msg.setType(MessageType.DEBUG);
		return msg;
	}

	public static Message newInfoMessageFromKey(String key, Object[] msgParameters) {
		return current._newInfoMessageFromKey(key, msgParameters);
	}

	public Message _newInfoMessageFromKey(String key, Object[] msgParameters) {
		Message msg = newMessageFromKey(key, msgParameters);
		msg.setType(MessageType.INFO);
		return msg;
	}

	public static Message newWarningMessageFromKey(String key, Object[] msgParameters) {
		return current._newWarningMessageFromKey(key, msgParameters);
	}

	public Message _newWarningMessageFromKey(String key, Object[] msgParameters) {
		Message msg = newMessageFromKey(key, msgParameters);
		msg.setType(MessageType.WARNING);
		return msg;
	}

	public static Message newErrorMessageFromKey(String key, Object[] msgParameters) {
		return current._newErrorMessageFromKey(key, msgParameters);
	}

	public Message _newErrorMessageFromKey(String key, Object[] msgParameters) {
		Message msg = newMessageFromKey(key, msgParameters);
		msg.setType(MessageType.ERROR);
		return msg;
	}

	public static Message newSecurityMessageFromKey(String key, Object[] msgParameters) {
		return current._newSecurityMessageFromKey(key, msgParameters);
	}

	public Message _newSecurityMessageFromKey(String key, Object[] msgParameters) {
		Message msg = newMessageFromKey(key, msgParameters);
		msg.setType(MessageType.SECURITY);
		return msg;
	}
}
