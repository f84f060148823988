/*
 * Declares read-only management settings: the monitoring switch, topic and email fields, plus how
 * server control messages are sent, meaning send modes, topic, HTTP URL, two task pool size ranges
 * and per-channel timeouts.
 */
package com.galtaren.management.util;

import com.galtaren.system.configuration.IdcMBean;

public interface ManagementMBean extends IdcMBean {
	String TOPIC_MANAGEMENT_SERVER_WORKFLOW_CONTROL = "TOPIC.MANAGEMENT.SERVER.WORKFLOW.CONTROL";
	
	/**
	 * Channel names a control message can go over.
	 */
	String MESSAGE_SEND_MODE_HTTP = "HTTP";
	String MESSAGE_SEND_MODE_JMS  = "JMS";
	String MESSAGE_SEND_MODE_JMX  = "JMX";
	
	String getMonitoringTopic();

	boolean isMgmtMonitoringEnabled();

	String getFromAddress();

	String getToAddress();

	String getCCAddress();

	String getSubject();
	
	String getServerControlMessageSendModes();

	String getServerControlMessageTopic();
	
	String getServerControlMessageHttpURL();
	
	int getServerControlFurtureTaskPoolMinSize();
	
	int getServerControlFurtureTaskPoolMaxSize();
	
	int getServerControlTaskPoolMinSize();
	
	int getServerControlTaskPoolMaxSize();
	
	int getServerControlHttpSenderTimeout();
	
	int getServerControlJMXTimeout();
	
	int getServerControlJMSTimeout();
}
