/*
 * Operations exposed through JMX: delivering a control message with its event name, plus lifecycle
 * calls.
 */
package com.galtaren.management.virtualServerMsg;

public interface VirtualServerMsgJMXListenerMBean {
	
	public void onMessage(String message, String event);
	
	void create() throws Exception;

	void start() throws Exception;

	void stop();

}
