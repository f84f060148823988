/*
 * Stores one audit record as a persistent named entity. Four entity references sit in lazy value
 * holders, and every other attribute is a plain String; all are exposed through getters and
 * setters with no validation or defaults. Reference getters unwrap the holder and cast to the
 * declared type, while setters replace the held value but keep the holder object. Nothing in the
 * class ties the fields together, so a caller may fill any mix of references and codes. toString
 * builds a tilde-separated dump of the change, user, references, type, reason and values, ending
 * with the inherited entity text.
 */
package com.galtaren.system.property.audit;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.server.VirtualServer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Entity class implementation that represents action made to virtual servers, virtual server types,
 * {@link SystemPropertyC}, {@link JMSBrokerC} and {@link JNDIEntryC}.
 */
public class SystemPropertyAuditC extends NamedEntityC implements SystemPropertyAudit {

    /**
     * VIRTUAL_SERVER_TYPE equals the interface's TYPE_VIRTUAL_SERVER_TYPE. SYSTEM_PROPERTY_TYPE
     * ("SystemPropertyType") differs from TYPE_SYSTEM_PROP ("SystemProperty"), so those two are
     * not interchangeable in comparisons.
     */
    public static final String VIRTUAL_SERVER_TYPE = "VirtualServerType";
    public static final String SYSTEM_PROPERTY_TYPE = "SystemPropertyType";
    /**
     * Holders are created eagerly, so the reference getters never throw on a fresh record and
     * return null until set. The fields have package visibility, so classes in this package can
     * read or swap the holders directly.
     */
    ValueHolderInterface systemProperty = new ValueHolder();
    ValueHolderInterface virtualServer = new ValueHolder();
    ValueHolderInterface jmsBroker = new ValueHolder();
    ValueHolderInterface jndiEntry = new ValueHolder();
    /**
     * Plain string attributes, null until set; no setter trims, checks or defaults its argument.
     */
    String virtualServerType;
    String type;
    String reasonForChange;
    String initialValue;
    String finalValue;
    String typeOfChange;
    String auditUser;
    String machineName;
    String ipAddress;
    String assocOrg;
    String propOrJndiName;
    String topicOrQueue;
    String scope;
    String serverName;
    String serverGroup;
    String ownerDescription;
    String ownerStatus;
    String ownerNamespace;

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getVirtualServer()
    */
    @Override
    public VirtualServer getVirtualServer() {
        // Unwraps the holder; if an object of another class was stored in it, the cast throws
        // ClassCastException.
        return (VirtualServer) virtualServer.getValue();
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#setVirtualServer(com.galtaren.system.server.VirtualServer)
    */
    @Override
    public void setVirtualServer(VirtualServer virtualServer) {
        // Replaces the held value; the holder object itself stays the same.
        this.virtualServer.setValue(virtualServer);
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getJmsBroker()
    */
    @Override
    public JMSBrokerC getJmsBroker() {
        return (JMSBrokerC) jmsBroker.getValue();
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#setJmsBroker(com.galtaren.system.configuration.JMSBrokerC)
    */
    @Override
    public void setJmsBroker(JMSBrokerC jMSBroker) {
        this.jmsBroker.setValue(jMSBroker);
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getJndiEntry()
    */
    @Override
    public JNDIEntryC getJndiEntry() {
        return (JNDIEntryC) jndiEntry.getValue();
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#setJndiEntry(com.galtaren.system.configuration.JNDIEntryC)
    */
    @Override
    public void setJndiEntry(JNDIEntryC jndiEntry) {
        this.jndiEntry.setValue(jndiEntry);
    }


    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getVirtualServerType()
    */
    @Override
    public String getVirtualServerType() {
        return this.virtualServerType;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#setVirtualServerType(java.lang.String)
    */
    @Override
    public void setVirtualServerType(String virtualServerType) {
        this.virtualServerType = virtualServerType;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getSystemProperty()
    */
    @Override
    public SystemPropertyC getSystemProperty() {
        // Uses the same unwrap-and-cast pattern as the other three reference getters.
        return (SystemPropertyC) systemProperty.getValue();
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#setSystemProperty(com.galtaren.system.property.SystemPropertyC)
    */
    @Override
    public void setSystemProperty(SystemPropertyC systemProperty) {
        this.systemProperty.setValue(systemProperty);
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getType()
    */
    @Override
    public String getType() {
        return this.type;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#setType(java.lang.String)
    */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getReasonForChange()
    */
    @Override
    public String getReasonForChange() {
        return this.reasonForChange;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#setReasonForChange(java.lang.String)
    */
    @Override
    public void setReasonForChange(String reasonForChange) {
        this.reasonForChange = reasonForChange;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getInitialValue()
    */
    @Override
    public String getInitialValue() {
        return this.initialValue;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#setInitialValue(java.lang.String)
    */
    @Override
    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getFinalValue()
    */
    @Override
    public String getFinalValue() {
        return this.finalValue;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#setFinalValue(java.lang.String)
    */
    @Override
    public void setFinalValue(String finalValue) {
        this.finalValue = finalValue;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#getTypeOfChange()
    */
    @Override
    public String getTypeOfChange() {
        return this.typeOfChange;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#setTypeOfChange(java.lang.String)
    */
    @Override
    public void setTypeOfChange(String typeOfChange) {
        this.typeOfChange = typeOfChange;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#getAuditUser()
    */
    @Override
    public String getAuditUser() {
        return this.auditUser;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.galtaren.system.property.audit.SystemPropertyAudit#setAuditUser(java.lang.String)
    */
    @Override
    public void setAuditUser(String user) {
        // Stores the argument as auditUser, the field that toString prints after "User->".
        this.auditUser = user;
    }

    /**
     * @return ipAddress
     */
    @Override
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @param ipAddress
     */
    @Override
    public void setIpAddress(String ipAddress) {
        // IP address and machine name are stored as given; nothing here fills them in.
        this.ipAddress = ipAddress;
    }

    /**
     * @return machineName
     */
    @Override
    public String getMachineName() {
        return machineName;
    }

    /**
     * @param machineName
     */
    @Override
    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    /**
     * @return propOrJndiName
     */
    @Override
    public String getPropOrJndiName() {
        // One field holds either a property name or a JNDI name, and nothing here records which
        // one it is.
        return propOrJndiName;
    }

    /**
     * @param propOrJndiName
     */
    @Override
    public void setPropOrJndiName(String propOrJndiName) {
        this.propOrJndiName = propOrJndiName;
    }

    /**
     * @return topicOrQueue
     */
    @Override
    public String getTopicOrQueue() {
        return topicOrQueue;
    }

    /**
     * @param topicOrQueue
     */
    @Override
    public void setTopicOrQueue(String topicOrQueue) {
        this.topicOrQueue = topicOrQueue;
    }



    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#getScope()
    */
    @Override
    public String getScope() {
        return this.scope;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galtaren.system.property.audit.SystemPropertyAudit#setScope(java.lang.String)
    */
    @Override
    public void setScope(String scope) {
        // Scope is free text here; nothing checks it against the scope constants in
        // SystemPropertyC.
        this.scope = scope;
    }

    /**
     * get serverName
     */
    @Override
    public String getServerName() {
        return this.serverName;
    }

    /**
     * set serverName
     */
    @Override
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String getOwnerDescription() {
        return this.ownerDescription;
    }

    @Override
    public void setOwnerDescription(String ownerDescription) {
        this.ownerDescription = ownerDescription;
    }

    @Override
    public String getOwnerStatus() {
        return this.ownerStatus;
    }

    @Override
    public void setOwnerStatus(String ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    @Override
    public String getOwnerNamespace() {
        return this.ownerNamespace;
    }

    @Override
    public void setOwnerNamespace(String ownerNamespace) {
        this.ownerNamespace = ownerNamespace;
    }

    /* (non-Javadoc)
     * 
     * @see com.galtaren.system.property.audit.SystemPropertyAudit#getServerGroup() */

    @Override
    public String getServerGroup() {
        // Unlike SystemPropertyC.getServerGroup, this returns null when unset instead of "".
        return serverGroup;
    }

    /* (non-Javadoc)
     * 
     * @see com.galtaren.system.property.audit.SystemPropertyAudit#setServerGroup(java.lang.String) */
    @Override
    public void setServerGroup(String serverGroup) {
        // Stores null as given, with no conversion to "".
        this.serverGroup = serverGroup;
    }

    @Override
    public String getAssocOrg() {
        return this.assocOrg;
    }

    @Override
    public void setAssocOrg(String assocOrg) {
        this.assocOrg = assocOrg;
    }

    @Override
    public String toString() {
        // The inherited text is captured first but appended last, after the audit fields.
        String entityValue = super.toString();
        // Starts with the fully qualified class name, then adds one "~Label->value" pair per
        // field. Null fields print as "null", and references print through their own toString.
        StringBuilder sb = new StringBuilder(this.getClass().getName());
        sb.append("~TypeOfChange->").append(getTypeOfChange());
        sb.append("~User->").append(getAuditUser());
        // Calling the reference getters here unwraps each holder, so printing a record reads all
        // four references.
        sb.append("~SystemProperty->").append(getSystemProperty());
        sb.append("~VirtualServer->").append(getVirtualServer());
        sb.append("~JMSBroker->").append(getJmsBroker());
        sb.append("~JNDIEntry->").append(getJndiEntry());
        // Scope, server name, server group, owner fields, IP address, machine name, organisation,
        // property or JNDI name, topic or queue, and virtual server type are left out of this
        // text.
        sb.append("~Type->").append(getType());
        sb.append("~ReasonForChange->").append(getReasonForChange());
        sb.append("~InitialValue->").append(getInitialValue());
        sb.append("~Final Value->").append(getFinalValue());
        // Example: typeOfChange "ModifyProperty", user "admin" and everything else null give
        // "com.galtaren.system.property.audit.SystemPropertyAuditC~TypeOfChange->ModifyProperty~User->admin~SystemProperty->null~VirtualServer->null~JMSBroker->null~JNDIEntry->null~Type->null~ReasonForChange->null~InitialValue->null~Final
        // Value->null~EntityValue->" followed by the inherited text.
        sb.append("~EntityValue->").append(entityValue);

        return sb.toString();
    }
}
