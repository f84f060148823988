/*
 * Unchecked exception that addSubscription throws when a key is already cached.
 */
package com.galtaren.priceprovision;

/**
 * Runtime subscription exception
 */
public class SubscriptionException extends RuntimeException
{
	public SubscriptionException() {
		
	}
	public SubscriptionException(String message) {
		super(message);
	}
}
