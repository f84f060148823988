/*
 * Default handler whose handle only logs an error; subclasses are expected to override it.
 */
package com.galtaren.transaction.remote;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.HashMap;

public class RemoteNotificationMessageHandlerC implements RemoteNotificationMessageHandler {

	private String eventName = "";
	private Log log = LogFactory.getLog(RemoteNotificationMessageHandler.class);

	@Override
	public void handle(HashMap properties) {
		// Logged at error level so that a handler registered without an override shows up in the
		// logs.
		log.error("RemoteNotificationMessageHandlerC.handle: Child classes please override this method!!");
	}

}
