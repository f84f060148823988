/*
 * Callback that receives a committed notification's full property map.
 */
package com.galtaren.transaction.remote;

import java.util.HashMap;

public interface RemoteNotificationMessageHandler {
	public void handle(HashMap properties);
}
