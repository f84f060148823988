/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.galtaren.finance.positions.exception;

public class PositionSubscriptionException extends Exception {

	public PositionSubscriptionException(String s, Throwable e) {
		super(s, e);
	}
	public PositionSubscriptionException(String s) {
		super(s);
	}
}
