/*
 * Receives JMS control messages and hands each to the handler registered for its "event" string
 * property, tagged as arriving over JMS. It acts only when the runtime's server type list includes
 * this server's configured virtual server type. A missing event, a missing handler and any
 * exception raised inside the try are logged as errors rather than thrown.
 */
package com.galtaren.management.virtualServerMsg;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.virtualServerMsg.serverStatus.VirtualServerStatusC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

public class VirtualServerMsgJMSListenerC implements MessageListener {
	private Log log = LogFactory.getLog(VirtualServerMsgJMSListenerC.class);

	
	/**
	 * Read once when the class loads, so later configuration changes do not reach it.
	 */
	private static final String vType = ConfigurationFactory.getServerMBean().getVirtualServerType();

	public void onMessage(Message message) {
		if(contains(vType)){
			TextMessage tm = (TextMessage) message;
                     	try {
				String event = tm.getStringProperty("event");
				if (event == null || event.length() == 0) {
					log.error("VirtualServerMsgJMSListenerC: can not process message -- event is null.");
				} else {
					AbstractVirtualServerMsgHandlerC handler = VirtualServerMsgManagerC.getInstance().getControlMsgHandler(event);
				
					if (handler == null) {
						log.error("VirtualServerMsgJMSListenerC: Unable to process message. No handler subscribed for event : " + event);
					} else {
						// The text is parsed into a VirtualServerMsg. The JMS service name lets
						// the handler skip the same message arriving over another channel.
						handler.handle(VirtualServerStatusC.parseControlMessage(tm.getText()),VirtualServerMsgConstantC.JMS_SERVICE_NAME);
					}
				}
			} catch (Exception e) {
				log.error("VirtualServerMsgJMSListenerC: Unable to process message. ", e);
			}
		}
	}
	private boolean contains(String vtype){
			return RuntimeFactory.getServerRuntimeMBean().getServerTypeList().contains(vType);
	}
}
