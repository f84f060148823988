/*
 * Checked before each delivery; the factory skips a listener whose filter returns false.
 */
package com.galtaren.management;

import java.io.Serializable;

public interface NotificationFilter extends Serializable {
	public boolean isNotificationEnabled(Notification notification);
}
