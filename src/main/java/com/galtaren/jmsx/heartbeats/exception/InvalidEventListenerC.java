/*
 * Checked exception carrying only an optional message, with no extra state.
 */
package com.galtaren.jmsx.heartbeats.exception;

public class InvalidEventListenerC extends Exception {

	public InvalidEventListenerC() {
		super();
	}
	public InvalidEventListenerC(String message) {
		super(message);
	}
}
