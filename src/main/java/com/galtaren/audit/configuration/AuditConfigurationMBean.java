/*
 * Declares the property keys and read-only getters for audit settings; AuditConfiguration reads
 * each key during initialize and uses its own default when the key is absent.
 */
package com.galtaren.audit.configuration;

import com.galtaren.system.configuration.IdcMBean;

/**
 * AuditConfigurationMBean
 */
public interface AuditConfigurationMBean extends IdcMBean
{
	public final static String	DATABASE_COMMIT_ENABLED					= "IDC.AUDIT.DATABASE.COMMIT.ENABLED";
	public final static String	JMS_MESSAGE_SEND_ENABLED				= "IDC.AUDIT.JMS.MESSAGE.SEND.ENABLED";
	public final static String	JMS_MESSAGE_DESTINATION					= "IDC.AUDIT.JMS.MESSAGE.DESTINATION";
	public final static String	JMS_MESSAGE_PRIORITY					= "IDC.AUDIT.JMS.MESSAGE.PRIORITY";
	public final static String	JMS_MESSAGE_TIMETOLIVE					= "IDC.AUDIT.JMS.MESSAGE.TIMETOLIVE";
	public final static String	JMS_MESSAGE_DELIVERY_MODE				= "IDC.AUDIT.JMS.MESSAGE.DELIVERY.MODE";
	/**
	 * A value, not a key: AuditConfiguration uses it as the default JMS destination.
	 */
	public final static String	JMS_MESSAGE_TOPIC_AUDIT					= "TOPIC.AUDIT";

    public boolean isDatabaseCommitEnabled();

    public boolean isJMSMessageSendEnabled();

    public String getJMSMessageDestination();

    public int getJMSMessagePriority();

    public int getJMSMessageTimeToLive();

    public int getJMSMessageDeliveryMode();
}
