/*
 * Holds management settings read from configuration properties under the name passed to the
 * superclass, and serves them through the ManagementMBean getters. initialize fills every field
 * from its property. Each getter only returns what initialize stored, so before initialize runs
 * the getters give Java defaults: null, false or 0. main builds an instance and prints its
 * properties.
 */
package com.galtaren.management.util;

import com.galtaren.system.configuration.IdcMBeanC;

public class ManagementMBeanC extends IdcMBeanC implements ManagementMBean {

	protected ManagementMBeanC() {
		super("IdcManagementMBean");
	}

	/**
	 * Prints the configured properties.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		ManagementMBeanC mbean = new ManagementMBeanC();
		mbean.printProperties();
	}

	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly;
	 * it stays null until initialize sets it.
	 */
	String monitoringTopic = null;
	private boolean mgmtMonitoringEnabled;
	private String fromAddress;
	private String toAddress;
	private String CCAddress;
	private String subject;
	
	private String messageSendModes;
	private String serverControlMessageTopic;
	private String serverControlMessageHttpURL;
	private int serverControlFurtureTaskPoolMinSize;
	private int serverControlFurtureTaskPoolMaxSize;
	private int serverControlTaskPoolMinSize;
	private int serverControlTaskPoolMaxSize;
	private int serverControlHttpSenderTimeout;
	private int serverControlJMXTimeout;
	private int serverControlJMSTimeout;
	
	/**
	 * Runs the superclass initialization before any property is read. The second argument of each
	 * property call is the fallback used when the property is not set.
	 */
	public void initialize() {
		super.initialize();
		
		// Monitoring stays off, and the email fields stay null, unless they are configured.
		mgmtMonitoringEnabled = getBooleanProperty("IDC.management.monitoring.isEnabled", false);
		fromAddress = getStringProperty("IDC.management.monitoring.Email.fromAddress", null);
		toAddress = getStringProperty("IDC.management.monitoring.Email.ToAddress", null);
		CCAddress = getStringProperty("IDC.management.monitoring.Email.CCAddress", null);
		subject = getStringProperty("IDC.management.monitoring.Email.subject", null);
		
		// Comma-separated list of channels, with all three by default; the getter returns this raw
		// string without splitting it.
		messageSendModes = getStringProperty("IDC.management.serverControl.message.mode", "JMS,HTTP,JMX");
		
		// Defaults to the control topic constant from ManagementMBean.
		serverControlMessageTopic = getStringProperty("IDC.management.serverControl.message.TOPIC", TOPIC_MANAGEMENT_SERVER_WORKFLOW_CONTROL);

		serverControlMessageHttpURL = getStringProperty("IDC.management.serverControl.HTTP.URL", "/VirtualServerMsgHttp");
		
		monitoringTopic = getStringProperty("IDC.management.monitoring.topic", "TOPIC.MANAGEMENT");
		
		// The future-task pool defaults to a range of 5 to 200 and the general task pool to 5 to
		// 400; nothing here checks min against max.
		serverControlFurtureTaskPoolMinSize = getIntProperty("IDC.management.serverControl.taskPool.futureTask.minSize", 5);
		serverControlFurtureTaskPoolMaxSize = getIntProperty("IDC.management.serverControl.taskPool.futureTask.maxSize", 200);
		
		serverControlTaskPoolMinSize = getIntProperty("IDC.management.serverControl.taskPool.minSize", 5);
		serverControlTaskPoolMaxSize = getIntProperty("IDC.management.serverControl.taskPool.maxSize", 400);

		// All three channel timeouts default to 5, and this class attaches no unit to them.
		serverControlHttpSenderTimeout = getIntProperty("IDC.management.serverControl.HTTP.Timeout", 5);
		
		serverControlJMXTimeout = getIntProperty("IDC.management.serverControl.JMX.Timeout", 5);

		serverControlJMSTimeout = getIntProperty("IDC.management.serverControl.JMS.Timeout", 5);
	}

	public String getMonitoringTopic() {
		return monitoringTopic;
	}

	public boolean isMgmtMonitoringEnabled() {
		return mgmtMonitoringEnabled;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public String getCCAddress() {
		return CCAddress;
	}

	public String getSubject() {
		return subject;
	}

	public String getServerControlMessageSendModes() {
		return messageSendModes;
	}

	public String getServerControlMessageTopic() {
		return serverControlMessageTopic;
	}

	public String getServerControlMessageHttpURL() {
		return serverControlMessageHttpURL;
	}
	
	public int getServerControlFurtureTaskPoolMinSize() {
		return serverControlFurtureTaskPoolMinSize;
	}

	public int getServerControlFurtureTaskPoolMaxSize() {
		return serverControlFurtureTaskPoolMaxSize;
	}

	public int getServerControlTaskPoolMinSize() {
		return serverControlTaskPoolMinSize;
	}

	public int getServerControlTaskPoolMaxSize() {
		return serverControlTaskPoolMaxSize;
	}
	
	public int getServerControlHttpSenderTimeout() {
		return serverControlHttpSenderTimeout;
	}

	public int getServerControlJMXTimeout() {
		return serverControlJMXTimeout;
	}

	public int getServerControlJMSTimeout() {
		return serverControlJMSTimeout;
	}
}
