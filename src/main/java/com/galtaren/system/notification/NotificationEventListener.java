package com.galtaren.system.notification;

import java.util.EventListener;

/**
 * Represents the type of interface that classes must implement in order to handle notifications.
 */
public interface NotificationEventListener extends EventListener {

	/**
	 * Called by the server for each event whose filter matches this listener's profile.
	 */
	public void handleNotification(NotificationEvent event);
	
	/**
	 * The profile carries both the match object and the delivery transport.
	 */
	public ListenerProfile getProfile();
	
	public void setProfile(ListenerProfile profile);
}
