/*
 * Receives each notification with the handback object given at registration.
 */
package com.galtaren.management;

import java.util.EventListener;

public interface NotificationListener extends EventListener {
	public void handleNotification(Notification notification, Object handback);
}
