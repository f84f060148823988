/*
 * Exception for a system problem; each public constructor stores one message parameter, taken from
 * the comment or from the cause's text, and chains the cause when given.
 */
package com.galtaren.exception;

public class IdcSystemProblemException extends IdcIllegalResultException {
	
	
	protected IdcSystemProblemException() {}


  public IdcSystemProblemException(Exception originatingException) {
    super(originatingException);
    setMessageParameter(originatingException.toString());
  }


  /**
	 * @see com.galtaren.exception.IdcException#IdcException(String)
	 */
	public IdcSystemProblemException(String comment) {
		// No explicit super call, so the superclass's no-argument constructor runs and no cause is
		// chained.
		setMessageParameter(comment);
	}


	/**
	 * @see com.galtaren.exception.IdcException#IdcException(String, Exception)
	 */
	public IdcSystemProblemException(String comment, Exception originatingException) {
		super(originatingException);
		setMessageParameter(comment);
	}
}
