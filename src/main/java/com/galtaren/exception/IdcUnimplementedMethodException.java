package com.galtaren.exception;

/**
 * Used to indicate that a part of a Service that should have already been implemented has not been.
 */

public class IdcUnimplementedMethodException extends IdcRuntimeException {

	public IdcUnimplementedMethodException() {
		// A call with no arguments reports the fixed text as the method name.
		this("Unimplemented Method.");
	}
	
	/**
	 * Constructs an exception where the incomplete method is indicated in the description of the problem.
	 */
	public IdcUnimplementedMethodException(String messageName) {
		Object[] messageParameters = new Object[1];
		messageParameters[0] = messageName;
		// The single parameter array holds the method name as its only message parameter.
		setMessageParameters(messageParameters);
	}
	
	public IdcUnimplementedMethodException(String messageName, Exception e) {
		super(e);
		Object[] messageParameters = new Object[1];
		messageParameters[0] = messageName;
		setMessageParameters(messageParameters);
	}

}
