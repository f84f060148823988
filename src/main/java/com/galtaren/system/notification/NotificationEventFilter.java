package com.galtaren.system.notification;

import java.io.Serializable;

/**
 * Represents the type of interface that a classes must implement in order accept in order to act as a class that can uniquely 
 * identify an object.
 */
public interface NotificationEventFilter extends Serializable {
	
	/**
	 * Returns true when the subscriber object matches the filter's stored object.
	 */
	public boolean isNotificationEnabled(Object obj);
	
	/**
	 * The stored object the filter matches against.
	 */
	public Object getObject();
	
	public void setObject(Object obj);	 
}
