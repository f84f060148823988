package com.galtaren.system.notification;

/**
 * Represents the type of interface that classes must implement in order provide notification services to subscribers.
 */
public interface NotificationServer{   
	/** Send the specified message to all subscribers interested in object for which 
	 *  the message was generated. */
	public void sendEvent(NotificationEvent event, NotificationEventFilter filter);
	
	/** Add generic listener */
	public NotificationSubscription addListener(NotificationEventListener listener);
	
	/** Add status change events listener */
	public NotificationSubscription addStatusEventListener(NotificationEventListener listener);
	
	/**
	 * Detaches the listener bound to the subscription from both listener lists.
	 */
	public void removeListener(NotificationSubscription subscription);
}
