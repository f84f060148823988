package com.galtaren.finance.positions.exception;

/**
 * Checked exception of the positions data service; it wraps the failure of a data load or update,
 * or carries the message of a trade event that could not be applied.
 */
public class DataServiceException extends Exception {

	public DataServiceException(String s) {
		super(s);
	}
	/**
	 * The detail message is taken from the cause's toString, or is null when the cause is null.
	 */
	public DataServiceException(Throwable e) {
		super(e);
	}
}
