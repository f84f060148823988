/*
 * Status-change listener that only adds its own debug log line, then leaves delivery unchanged to
 * the base listener.
 */
package com.galtaren.system.notification;

public class StatusChangeEventListenerC extends NotificationEventListenerC {
	public void handleNotification(NotificationEvent event) {
		if(log.isDebugEnabled()) {
			log.debug("StatusChangeEventListenerC.handleNotification.DEBUG : Event : " + event);
		}
		super.handleNotification(event);
	}
}
