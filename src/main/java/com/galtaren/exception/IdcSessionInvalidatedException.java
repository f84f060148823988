/*
 * Exception for an invalidated session, built from a cause, a comment, or both; every public
 * constructor stores one message parameter, the comment or else the cause's text.
 */
package com.galtaren.exception;

public class IdcSessionInvalidatedException extends IdcIllegalResultException {
	
	
	
	protected IdcSessionInvalidatedException() { 
	}


	public IdcSessionInvalidatedException(Exception originatingException) {
		super(originatingException);
		// The cause's toString() becomes the parameter, so a null cause here throws
		// NullPointerException.
		setMessageParameter(originatingException.toString());
	}


	/**
	 * @see com.galtaren.exception.IdcException#IdcException(String)
	 */
	public IdcSessionInvalidatedException(String comment) {
		super();
		setMessageParameter(comment);
	}


	/**
	 * @see com.galtaren.exception.IdcException#IdcException(String, Exception) 
	 */
	public IdcSessionInvalidatedException(String comment, Exception originatingException) {
		super(originatingException);
		setMessageParameter(comment);
	}
}
