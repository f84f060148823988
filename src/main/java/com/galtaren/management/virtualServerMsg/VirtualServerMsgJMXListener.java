/*
 * Receives control messages over JMX as a string body plus an event name. It finds the handler
 * registered for that event and passes it the parsed message, tagged as arriving over JMX. Unlike
 * the JMS listener, it applies no server type check, and its lifecycle methods only log.
 */
package com.galtaren.management.virtualServerMsg;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.virtualServerMsg.serverStatus.VirtualServerStatusC;

public class VirtualServerMsgJMXListener implements
		VirtualServerMsgJMXListenerMBean {
	private final Log log = LogFactory.getLog(VirtualServerMsgJMXListener.class);

	public void start() throws Exception {
		log.warn("VirtualServerMsgJMXListener: Starting VirtualServerMsg JMX Listener.");
	}

	public void create() throws Exception {
		log.warn("VirtualServerMsgJMXListener: Creating service.");
	}

	public void stop() {
		log.warn("VirtualServerMsgJMXListener: Calling stopService method.");
	}
	
	public void onMessage(String message, String event) {
		try {
			// An empty event is treated like a null one, and nothing is dispatched.
			if (event == null || event.length() == 0) {
				log.error("VirtualServerMsgJMXListener: can not process message -- event is null.");
			} else {
				AbstractVirtualServerMsgHandlerC handler = VirtualServerMsgManagerC.getInstance().getControlMsgHandler(event);

				if (handler == null) {
					log.error("VirtualServerMsgJMXListener: Unable to process message. No handler subscribed for event : " + event);
				} else {
					handler.handle(VirtualServerStatusC.parseControlMessage(message), VirtualServerMsgConstantC.JMX_SERVICE_NAME);
				}
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed here, so the JMX caller never receives it.
			log.error("VirtualServerMsgJMXListener: Unable to process message. ", e);
		}
	}
}
