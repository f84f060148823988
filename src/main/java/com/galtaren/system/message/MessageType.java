package com.galtaren.system.message;

/**
 * The type of a {@link Message}: how serious it is, or that it concerns security.
 */
public enum MessageType {
	/**
	 * Declaration order sets ordinal() and compareTo, so moving a constant changes both.
	 */
	DEBUG,
	INFO,
	WARNING,
	ERROR,
	SECURITY
}
