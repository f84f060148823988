package com.galtaren.jmsx.heartbeats.exception;

/** Thrown when heartbeats are improperly initialized.
 */
public class HeartbeatInitializationExceptionC extends Exception {

	/**
	 * Checked exception, so every caller must handle or declare it.
	 */
	public HeartbeatInitializationExceptionC() {
		super();
	}
	public HeartbeatInitializationExceptionC(String message) {
		super(message);
	}
}
