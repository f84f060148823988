package com.galtaren.management;

import java.util.EventObject;

/**
 * A notification sent by a management object (its source) to the listeners registered with its
 * factory.
 */
public class Notification extends EventObject {

	/**
	 * Only a ManagementObject can be the source, and the cast in
	 * ManagementObjectFactory.handleNotification relies on that.
	 */
	public Notification(ManagementObject source) {
		super(source);
	}
}
