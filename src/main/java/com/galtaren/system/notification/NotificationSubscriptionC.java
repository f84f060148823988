package com.galtaren.system.notification;

/**
 * The subscription of a listener to the notification server: its id and its type (1 for all
 * events, 2 for status events). Subscriptions with the same id and type are equal.
 */
public class NotificationSubscriptionC implements NotificationSubscription {

	private final String id;
	private final int type;

	public NotificationSubscriptionC(String id, int type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	/**
	 * This matches any NotificationSubscription implementation with the same id and type. A null
	 * id makes equals throw.
	 */
	public boolean equals(Object obj) {
		return obj instanceof NotificationSubscription && ((NotificationSubscription) obj).getType() == type
				&& id.equals(((NotificationSubscription) obj).getId());
	}

	public int hashCode() {
		// For example, id "a" (hash 97) with type 1 gives 97 * 31 + 1 = 3008.
		return id.hashCode() * 31 + type;
	}

	public String toString() {
		return "NotificationSubscription[" + id + ',' + type + ']';
	}
}
