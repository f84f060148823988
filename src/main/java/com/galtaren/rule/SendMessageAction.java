package com.galtaren.rule;

import java.util.Collection;

/**
 * An action that sends a JMS message
 */
public interface SendMessageAction extends RuleAction
{
    /** JMS XML message type */
    String MESSAGE_TYPE_XML = "xml";
    /** JMS Text message type */
    String MESSAGE_TYPE_TEXT = "text";
    /** JMS Map message type */
    String MESSAGE_TYPE_MAP = "map";
    /* -------------------------------------- */
    /* -- Integral Specific Message Properties -- */
    /* -------------------------------------- */
    /** Integral Message Reference ID */
    String MSG_REFERENCEID = "com_galtaren_message_referenceId";
    /** To Class Name */
    String MSG_TO_CLASSNAME = "com_galtaren_message_to_className";
    /** To Namespace */
    String MSG_TO_NAMESPACE = "com_galtaren_message_to_namespace";
    /** To Short Name */
    String MSG_TO_SHORTNAME = "com_galtaren_message_to_shortName";
    /** From Class Name */
    String MSG_FROM_CLASSNAME = "com_galtaren_message_from_className";
    /** From Namespace */
    String MSG_FROM_NAMESPACE = "com_galtaren_message_from_namespace";
    /** From Short Name */
    String MSG_FROM_SHORTNAME = "com_galtaren_message_from_shortName";
    /** XML Message Mapping Name (for pojo to xml) */
    String MSG_XML_MAPPING = "com_galtaren_message_xml_mappingName";
    /** XML Message Style Sheet (for xml to pojo) */
    String MSG_XML_STYLESHEET = "com_galtaren_message_xml_styleSheet";


    /**
     * Get the action to set the message properties
     *
     * @return PropertyActions collection
     */
    Collection getPropertyActions();

    /**
     * Set the action to set the message properties
     *
     * @param actions PropertyActions collection
     */
    void setPropertyActions(Collection actions);

    /**
     * Get the constant associated with this action
     *
     * @return The AttributeConstant or null if not used
     */
    AttributeConstant getConstant();

    /**
     * Set the constant associated with this action
     *
     * @param aconst The AttributeConstant or null if not used
     */
    void setConstant(AttributeConstant aconst);

    /**
     * Get the message type that should be sent.
     *
     * @return The messageType
     */
    String getMessageType();

    /**
     * Set the message type that should be sent.<br>
     * Where: <br>
     * <i>xml</i> - XML Document
     * <i>text</i> - String
     * <i>map</i> - Map
     *
     * @param messageType The message type
     */
    void setMessageType(String messageType);

    /**
     * Get the property name that is validated.
     *
     * @return The propertyName
     */
    String getPropertyName();

    /**
     * Set the property name that is validated.
     *
     * @param propertyName The name of the property to be validated.
     */
    void setPropertyName(String propertyName);

    /**
     * Get the name of the destination to send the message to.
     *
     * @return The destination
     */
    String getDestination();

    /**
     * Set the name of the destination to send the message to.
     *
     * @param destination The destination
     */
    void setDestination(String destination);

    /**
     * Get the value of the name of the destination to send the message to.
     *
     * @param subject the subject of the rule
     *
     * @return The value of the destination
     */
    String getDestinationValue(Object subject);

    /**
     * Get the name of the topic to send the message to.
     *
     * @return The topic
     */
    String getTopic();

    /**
     * Set the name of the topic to send the message to.
     *
     * @param topic The topic
     */
    void setTopic(String topic);

    /**
     * Get the value of the name of the topic to send the message to.
     *
     * @param subject the subject of the rule
     *
     * @return The value of the topic
     */
    String getTopicValue(Object subject);

    /**
     * Get the mapping name to use on XML conversion
     *
     * @return mapping name
     */
    String getMapping();

    /**
     * Set the mapping name to use on XML conversion
     *
     * @param name mapping name
     */
    void setMapping(String name);

    /**
     * Get the stylesheet to use on XML conversion
     *
     * @return stylesheet name (full path)
     */
    String getStylesheet();

    /**
     * Set the stylesheet to use on XML conversion
     *
     * @param name stylesheet name (full path)
     */
    void setStylesheet(String name);
}
