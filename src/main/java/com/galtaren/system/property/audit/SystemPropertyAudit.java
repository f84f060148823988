/*
 * Defines an audit record for configuration changes. It records who made the change (user, IP
 * address, machine name) and what changed (type of change, entity type, initial and final value,
 * reason). It also records the subject, held as a system property, virtual server, JMS broker or
 * JNDI entry reference, or as a virtual server type name. Further string attributes record scope,
 * server name, server group, owner details, an associated organisation, the property or JNDI name,
 * and a topic or queue. The String constants are fixed codes, and comparisons against them must
 * use the exact spelling.
 */
package com.galtaren.system.property.audit;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.server.VirtualServer;

/**
 * Interface that represents any changes made to System Property, Virtual Server and Virtual Server Type.
 */

public interface SystemPropertyAudit extends NamedEntity {
    /**
     * Codes for system property changes. The *_IMPORT pair marks imported variants of add and
     * modify, and copy uses the short form "CopySP".
     */
    public static final String SYSTEM_PROPERTY_ADD = "AddProperty";
    public static final String SYSTEM_PROPERTY_MODIFY = "ModifyProperty";
    public static final String SYSTEM_PROPERTY_ADD_IMPORT = "AddPropertyImported";
    public static final String SYSTEM_PROPERTY_MODIFY_IMPORT = "ModifyPropertyImported";
    public static final String SYSTEM_PROPERTY_DELETE = "DeleteProperty";
    public static final String SYSTEM_PROPERTY_COPY = "CopySP";
    public static final String SYSTEM_PROPERTY_INACTIVATE = "InactivateProperty";
    public static final String SYSTEM_PROPERTY_ACTIVATE = "ActivateProperty";
    /**
     * Codes for virtual server and JMS broker changes; the copy codes use short forms such as
     * "CopyVS".
     */
    public static final String VIRTUAL_SERVER_ADD = "AddVirtualServer";
    public static final String VIRTUAL_SERVER_COPY = "CopyVS";
    public static final String JMSBROKER_COPY = "CopyJMSBroker";
    public static final String VIRTUAL_SERVER_MODIFY = "ModifyVirtualServer";
    public static final String VIRTUAL_SERVER_INACTIVATE = "InactivateVirtualServer";
    public static final String VIRTUAL_SERVER_ACTIVATE = "ActivateVirtualServer";
    /**
     * Used as it stands. Its value puts the verb last ("VirtualServerDelete"), unlike the
     * neighbouring codes.
     */
    public static final String Virtual_server_DELETE = "VirtualServerDelete";
    public static final String VIRTUAL_SERVER_UPDATE_ASSOCORG = "VirtualServerUpdateAssocOrg";
    /**
     * The start and shutdown codes carry no VirtualServer prefix in their values.
     */
    public static final String VIRTUAL_SERVER_START = "ServerStart";
    public static final String VIRTUAL_SERVER_SHUTDOWN = "ServerShutdown";
    public static final String JMSBROKER_INACTIVATE = "InactivateJMSBroker";
    public static final String JMSBROKER_ACTIVATE = "ActivateJMSBroker";
    public static final String JMSBROKER_DELETE = "DeleteJMSBroker";
    public static final String VIRTUAL_SERVER_TYPE_ADD = "AddVirtualServerType";
    public static final String VIRTUAL_SERVER_TYPE_ACTIVATE = "ActivateVirtualServerType";
    /**
     * The value is spelled "InActivate" with a capital A, unlike "InactivateVirtualServer" and
     * "InactivateJMSBroker", so case-sensitive comparisons must match it exactly.
     */
    public static final String VIRTUAL_SERVER_TYPE_INACTIVATE = "InActivateVirtualServerType";
    /**
     * Entity type codes. TYPE_VIRTUAL_SERVER_TYPE has the same value as
     * SystemPropertyAuditC.VIRTUAL_SERVER_TYPE.
     */
    public static final String TYPE_SYSTEM_PROP = "SystemProperty";
    public static final String TYPE_VIRTUAL_SERVER = "VirtualServer";
    public static final String TYPE_BROKER_SERVER = "JMSBroker";
    public static final String TYPE_VIRTUAL_SERVER_TYPE = "VirtualServerType";
    public static final String TYPE_JNDIENTRY = "JNDIEntry";
    public static final String JNDIENTRY_ADD = "AddJNDIEntry";
    /**
     * The JNDI modify codes use the word "Update" in their values, not "Modify".
     */
    public static final String JNDIENTRY_MODIFY = "UpdateJNDIEntry";
    public static final String JNDIENTRY_ADD_IMPORT = "AddJNDIEntryImported";
    public static final String JNDIENTRY_MODIFY_IMPORT = "UpdateJNDIEntryImported";
    public static final String JNDIENTRY_DELETE = "DeleteJNDIEntry";

    /**
     * @return String
     */
    public String getAuditUser();

    /**
     * @param user
     */
    public void setAuditUser(String user);

    /**
     * @return VirtualServer
     */
    public VirtualServer getVirtualServer();

    /**
     * @param virtualServer
     */
    public void setVirtualServer(VirtualServer virtualServer);

    /**
     * @return JMSBrokerC
     */
    public JMSBrokerC getJmsBroker();

    /**
     * @param jmsBroker
     */
    public void setJmsBroker(JMSBrokerC jmsBroker);

    /**
     * @return JNDIEntryC
     */
    public JNDIEntryC getJndiEntry();

    /**
     * @param jndiEntry
     */
    public void setJndiEntry(JNDIEntryC jndiEntry);

    /**
     * @return virtualServerType
     */
    public String getVirtualServerType();

    /**
     * @param virtualServerType
     */
    public void setVirtualServerType(String virtualServerType);

    /**
     * @return SystemPropertyC
     */
    public SystemPropertyC getSystemProperty();

    /**
     * @param systemProperty
     */
    public void setSystemProperty(SystemPropertyC systemProperty);

    /**
     * @return String
     */
    public String getType();

    /**
     * @param type
     */
    public void setType(String type);

    /**
     * @return reasonForChange String
     */
    public String getReasonForChange();

    /**
     * @param reasonForChange
     */
    public void setReasonForChange(String reasonForChange);

    /**
     * @return String
     */
    public String getInitialValue();

    /**
     * @param initialValue
     */
    public void setInitialValue(String initialValue);

    /**
     * @return String
     */
    public String getFinalValue();

    /**
     * @param finalValue
     */
    public void setFinalValue(String finalValue);

    /**
     * @return String
     */
    public String getTypeOfChange();

    /**
     * @param typeOfChange
     */
    public void setTypeOfChange(String typeOfChange);

    /**
     * @return String
     */
    public String getIpAddress();

    /**
     * @param ipAddress
     */
    public void setIpAddress(String ipAddress);

    /**
     * @return String
     */
    public String getMachineName();

    /**
     * @param machineName
     */
    public void setMachineName(String machineName);

    /**
     * @return String
     */
    public String getPropOrJndiName();

    /**
     * @param propOrJndiName
     */
    public void setPropOrJndiName(String propOrJndiName);

    /**
     * @return String
     */
    public String getTopicOrQueue();

    /**
     * @param topicOrQueue
     */
    public void setTopicOrQueue(String topicOrQueue);

    /**
     * @return String
     */
    public String getScope();

    /**
     * @param scope
     */
    public void setScope(String scope);

    /**
     * @return String
     */
    public String getServerName();

    /**
     * @param serverName
     */
    public void setServerName(String serverName);

    /**
     * Owner description, status and namespace are plain strings, separate from the entity
     * references above.
     */
    String getOwnerDescription();

    void setOwnerDescription(String ownerDescription);

    String getOwnerStatus();

    void setOwnerStatus(String ownerStatus);

    String getOwnerNamespace();

    void setOwnerNamespace(String ownerNamespace);

    /**
     * @return serverGroup
     */
    String getServerGroup();

    /**
     * @param serverGroup
     */
    void setServerGroup(String serverGroup);

    /**
     * Associated organisation, kept as plain text.
     */
    String getAssocOrg();

    void setAssocOrg(String assocOrg);

    /**
     * Redeclaring toString does not oblige implementers to override it, since every class inherits
     * one from Object; SystemPropertyAuditC does provide its own.
     */
    @Override
    String toString();
}
