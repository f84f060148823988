/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.galtaren.session;

public class IdcSessionException extends RuntimeException {
	public IdcSessionException(String s) {
		super(s);
	}
}
