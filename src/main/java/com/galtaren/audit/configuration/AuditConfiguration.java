/*
 * Loads audit settings from configuration properties, under the keys named in
 * AuditConfigurationMBean, and caches them in fields when initialize runs. The getters only return
 * those cached values, so before initialize they hold Java field defaults (false, null, zero).
 */
package com.galtaren.audit.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

import progress.message.jclient.DeliveryMode;

/**
 * AuditConfiguration visits the audit configuration mbean to obtain startup time configuration properties.
 * It provides methods to query these properties (flags identifying auditing characteristics to implement).
 */
public class AuditConfiguration extends IdcMBeanC implements AuditConfigurationMBean
{
	private boolean		databaseCommitEnabled;
	private boolean		jmsMessageSendEnabled;
	private String		jmsMessageDestination;
	private int			jmsMessagePriority;
	private int			jmsMessageTimeToLive;
	private int			jmsMessageDeliveryMode;

	protected AuditConfiguration()
	{
		// The interface's fully qualified name is handed to the superclass.
		super("com.galtaren.audit.configuration.AuditConfigurationMBean");
	}

	@Override
	public void initialize()
	{
		// The superclass initialize runs before any property is read here.
		super.initialize();

		// Defaults when a key is absent: database commit on, JMS send off, destination
		// TOPIC.AUDIT, priority 4, time to live 0, delivery mode DeliveryMode.DISCARDABLE.
		databaseCommitEnabled = getBooleanProperty(DATABASE_COMMIT_ENABLED, true);
		jmsMessageSendEnabled = getBooleanProperty(JMS_MESSAGE_SEND_ENABLED, false);
		jmsMessageDestination = getStringProperty(JMS_MESSAGE_DESTINATION, JMS_MESSAGE_TOPIC_AUDIT);
		jmsMessagePriority = getIntProperty(JMS_MESSAGE_PRIORITY, 4);
		jmsMessageTimeToLive = getIntProperty(JMS_MESSAGE_TIMETOLIVE, 0);
		jmsMessageDeliveryMode = getIntProperty(JMS_MESSAGE_DELIVERY_MODE, DeliveryMode.DISCARDABLE);
	}

	public boolean isDatabaseCommitEnabled()
	{
		return databaseCommitEnabled;
	}

	public boolean isJMSMessageSendEnabled()
	{
		return jmsMessageSendEnabled;
	}

	public String getJMSMessageDestination()
	{
		return jmsMessageDestination;
	}

	public int getJMSMessagePriority()
	{
		return jmsMessagePriority;
	}

	public int getJMSMessageTimeToLive()
	{
		return jmsMessageTimeToLive;
	}

	public int getJMSMessageDeliveryMode()
	{
		return jmsMessageDeliveryMode;
	}
}
