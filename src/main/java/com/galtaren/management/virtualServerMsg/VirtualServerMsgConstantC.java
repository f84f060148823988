package com.galtaren.management.virtualServerMsg;

/**
 * Service names passed to handlers must match what the handler registered, or messages are
 * rejected.
 */
public class VirtualServerMsgConstantC {
	public static final String HTTP_SERVICE_NAME = "httpService"; // name of the HTTP URL Src

	public static final String JMS_SERVICE_NAME = "jmsService"; // name of the JMS Src

	public static final String JMX_SERVICE_NAME = "jmxService"; // name of the JMX Src

	
	public static final String SERVER_STATUS_COMTROL_MSG_EVENT_NAME = "serverStatusEvent"; // event name of server status control messages
	
}
