package com.galtaren.system.notification;

import java.io.Serializable;

/**
 * Represents the type of interface that a classes must implement in order expose information about a subscription.
 */
public interface NotificationSubscription extends Serializable {
	
	/**
	 * Decimal string of the server's sequential counter.
	 */
	public String getId();
	
	/**
	 * 1 for all-event subscriptions, 2 for status subscriptions.
	 */
	public int getType();
}
