/*
 * Validation failure carrying a message key and optional parameters, handed straight to
 * IdcException.
 */
package com.galtaren.exception;

public class IdcValidationException extends IdcException {
	
	public IdcValidationException(String key) {
		super(key);
	}
	
	public IdcValidationException(String key, Object[] msgParameters) {
		super(key, msgParameters);
	}
}
