package com.galtaren.exception;

/**
 * thrown when an object does not have the necessary state or is an incorrect type.
 *
 */

public class IdcUnexpectedObjectException extends IdcRuntimeException {

	
	
	protected IdcUnexpectedObjectException() {
	}
	
	public IdcUnexpectedObjectException(Exception originatingException) {
		super(originatingException);
		// Unlike the checked variants, this is a runtime exception, so callers need not declare
		// it.
		setMessageParameter(originatingException.toString());
	}

	/**
	 * @see IdcException#IdcException(String)
	 */
	public IdcUnexpectedObjectException(String comment) {
		super();
		// No cause is attached; the comment is the only message parameter.
		setMessageParameter(comment);
	}
	
	/**
	 * @see IdcException#IdcException(String, Exception)
	 */
	public IdcUnexpectedObjectException(String comment, Exception originatingException) {
		super(originatingException);
		setMessageParameter(comment);
	}
}
